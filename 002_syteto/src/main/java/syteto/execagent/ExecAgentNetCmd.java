/*
 * Runs remote commands on an execution agent, opening a new transport for each command and
 * releasing it afterwards. Each command method calls connect with a read timeout in seconds. When
 * the item's protocol is 1 it passes the socket's data streams to the inherited overload of the
 * same name, otherwise the HTTP call object, then calls disconnect and returns the overload's
 * result. Before any command bytes, connect writes a prologue: on the socket an optional
 * authorization string, then on either transport a ticket flag and the ticket. The transport sits
 * in instance fields, so overlapping calls on one instance would overwrite each other's.
 */
package syteto.execagent;

import syteto.collector.CollectorConnectDataItem;
import syteto.execagent.checkurl.CheckUrlResult;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.LogVector;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * Every command method here follows one shape: connect, branch on the protocol value, delegate to
 * an overload taking either (dout, din) or the HTTP call, then disconnect. A new command must keep
 * that order so the prologue written by connect precedes its own bytes.
 */
public class ExecAgentNetCmd extends ExecAgentHttpCmd {

    /**
     * Holds the host, port, protocol, authorization and service provider ticket read by connect,
     * disconnect and the command methods; the protocol value is read again on every call.
     */
    private ExecAgentConnectDataItem connectDataItem = null;
    /**
     * Socket and the two stream fields are set only for protocol 1, between connect and
     * disconnect; they are null otherwise.
     */
    private Socket agentSocket = null;
    private DataOutputStream dout = null;
    private DataInputStream din = null;
    /**
     * Set only for protocols other than 1. Disconnect cleans it up but does not clear the field,
     * so the accessors near the end still reach the most recent call object.
     */
    private ExecAgentHttpCall httpCall = null;


    public ExecAgentNetCmd(ExecAgentConnectDataItem connectDataItem) {
        // Keeps a new item built from the argument rather than the caller's reference.
        this.connectDataItem = new ExecAgentConnectDataItem(connectDataItem);
    }


    public ExecAgentConnectDataItem getExecAgentConnectDataItem() {
        // Returns the stored item itself, so changes made through it, such as to protocol or
        // ticket, affect every later connect.
        return connectDataItem;
    }


    public boolean hasAuthorization()
            throws IOException {
        // Thirty seconds becomes the socket read timeout, or the HTTP request timeout on the other
        // transport.
        connect(30);
        boolean ret;
        // Protocol 1 means a raw socket carrying DataOutputStream/DataInputStream traffic; any
        // other value uses the HTTP call.
        if (connectDataItem.getProtocol() == 1) {
            ret = hasAuthorization(dout, din);
        }
        else {
            ret = hasAuthorization(httpCall);
        }
        // Reached only when the overload returns; if it throws, the transport stays open until the
        // next connect on this instance releases it.
        disconnect();
        return ret;
    }


    public boolean setAuthorization(String userName, String password)
            throws IOException {
        // Credentials travel as parameters of this command; the authorization string stored in the
        // item is still sent in the socket prologue by connect.
        connect(30);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = setAuthorization(dout, din, userName, password);
        }
        else {
            ret = setAuthorization(httpCall, userName, password);
        }
        disconnect();
        return ret;
    }


    public ExecAgentTicket getStandardTicketData()
            throws IOException {
        // Same connect, delegate, disconnect sequence with a thirty-second timeout.
        connect(30);
        ExecAgentTicket ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getStandardTicketData(dout, din);
        }
        else {
            ret = getStandardTicketData(httpCall);
        }
        disconnect();
        return ret;
    }


    public ExecAgentCmdLogResult uploadStandardTicket(String serverUrlPortPattern, ExecAgentTicket standardTicket)
            throws IOException {
        // The pattern string and ticket are handed unchanged to the chosen overload.
        connect(30);
        ExecAgentCmdLogResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = uploadStandardTicket(dout, din, serverUrlPortPattern, standardTicket);
        }
        else {
            ret = uploadStandardTicket(httpCall, serverUrlPortPattern, standardTicket);
        }
        disconnect();
        return ret;
    }


    public ExecAgentCmdLogResult installUploadedStandardTicket()
            throws IOException {
        // Thirty-second timeout; the result object comes straight from the overload.
        connect(30);
        ExecAgentCmdLogResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = installUploadedStandardTicket(dout, din);
        }
        else {
            ret = installUploadedStandardTicket(httpCall);
        }
        disconnect();
        return ret;
    }


    public boolean hasUploadedAndInstalledStandardTicket()
            throws IOException {
        // Boolean query with the same thirty-second window.
        connect(30);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = hasUploadedAndInstalledStandardTicket(dout, din);
        }
        else {
            ret = hasUploadedAndInstalledStandardTicket(httpCall);
        }
        disconnect();
        return ret;
    }


    public ExecAgentCmdLogResult uninstallUploadedStandardTicket()
            throws IOException {
        // Thirty-second timeout, as for the install counterpart above.
        connect(30);
        ExecAgentCmdLogResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = uninstallUploadedStandardTicket(dout, din);
        }
        else {
            ret = uninstallUploadedStandardTicket(httpCall);
        }
        disconnect();
        return ret;
    }


    public float getCumulatedTraffic()
            throws IOException {
        // Thirty-second read timeout for a single float result.
        connect(30);
        float ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getCumulatedTraffic(dout, din);
        }
        else {
            ret = getCumulatedTraffic(httpCall);
        }
        disconnect();
        return ret;
    }


    public String getLocalTimeZone()
            throws IOException {
        // Thirty seconds for a string result.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getLocalTimeZone(dout, din);
        }
        else {
            ret = getLocalTimeZone(httpCall);
        }
        disconnect();
        return ret;
    }


    public byte[] getServiceProviderLogo()
            throws IOException {
        // Returns the raw bytes from the overload; the thirty-second read timeout applies to each
        // blocking read, not to the whole transfer.
        connect(30);
        byte[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getServiceProviderLogo(dout, din);
        }
        else {
            ret = getServiceProviderLogo(httpCall);
        }
        disconnect();
        return ret;
    }


    public ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo()
            throws IOException {
        // Thirty-second timeout for the info result.
        connect(30);
        ExecAgentCmdVirtualUserInfoResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getVirtualUserInfo(dout, din);
        }
        else {
            ret = getVirtualUserInfo(httpCall);
        }
        disconnect();
        return ret;
    }


    public String registerVirtualUsers(String initialUserName, int countOfUsers, int millisecsRampUp)
            throws IOException {
        // Name, count and ramp-up milliseconds are forwarded untouched; the read timeout stays at
        // thirty seconds whatever the ramp-up value.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = registerVirtualUsers(dout, din, initialUserName, countOfUsers, millisecsRampUp);
        }
        else {
            ret = registerVirtualUsers(httpCall, initialUserName, countOfUsers, millisecsRampUp);
        }
        disconnect();
        return ret;
    }


    public boolean deregisterVirtualUsers(String initialUserName)
            throws IOException {
        // Thirty-second boolean command keyed by the initial user name.
        connect(30);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = deregisterVirtualUsers(dout, din, initialUserName);
        }
        else {
            ret = deregisterVirtualUsers(httpCall, initialUserName);
        }
        disconnect();
        return ret;
    }


    public String getProxySnifferVersion()
            throws IOException {
        // Version string read within thirty seconds.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getProxySnifferVersion(dout, din);
        }
        else {
            ret = getProxySnifferVersion(httpCall);
        }
        disconnect();
        return ret;
    }


    public String getExecAgentPublicKey()
            throws IOException {
        // Key string read within thirty seconds.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getExecAgentPublicKey(dout, din);
        }
        else {
            ret = getExecAgentPublicKey(httpCall);
        }
        disconnect();
        return ret;
    }


    public long getSystemTime()
            throws IOException {
        // Also called five times by getRemoteTimeOffset, each time over a freshly opened
        // transport.
        connect(30);
        long ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getSystemTime(dout, din);
        }
        else {
            ret = getSystemTime(httpCall);
        }
        disconnect();
        return ret;
    }


    public float getSystemSpeedFactor()
            throws IOException {
        // Forty-five seconds, the only fixed timeout here between thirty and sixty.
        connect(45);
        float ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getSystemSpeedFactor(dout, din);
        }
        else {
            ret = getSystemSpeedFactor(httpCall);
        }
        disconnect();
        return ret;
    }


    public String getOsType()
            throws IOException {
        // Thirty-second timeout for the OS type string.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getOsType(dout, din);
        }
        else {
            ret = getOsType(httpCall);
        }
        disconnect();
        return ret;
    }


    public int transmitJobRequest(ExecAgentJob job)
            throws IOException {
        // Minus one is passed when the item carries no service provider ticket, otherwise that
        // ticket's number.
        int serviceProviderTicketNumber = -1;
        if (connectDataItem.getServiceProviderTicket() != null) {
            serviceProviderTicketNumber = connectDataItem.getServiceProviderTicket().getTicketNumber();
        }
        // Three hundred seconds, the longest fixed timeout used here, shared with file transfer,
        // checkUrl, deleteJobs and OS commands.
        connect(300);
        int ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = transmitJobRequest(dout, din, job, serviceProviderTicketNumber);
        }
        else {
            ret = transmitJobRequest(httpCall, job, serviceProviderTicketNumber);
        }
        disconnect();
        return ret;
    }


    public boolean setDynaTraceSessionName(int jobIndex, String dynaTraceSessionName)
            throws IOException {
        // Sixty-second timeout; the job index and session name are forwarded as given.
        connect(60);
        int paramIndex = 0;
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = setDynaTraceSessionName(dout, din, jobIndex, dynaTraceSessionName);
        }
        else {
            ret = setDynaTraceSessionName(httpCall, jobIndex, dynaTraceSessionName);
        }
        disconnect();
        return ret;
    }


    public boolean setScheduleTime(String scheduleDirectory, int jobType, long modTime)
            throws IOException {
        // Besides the schedule values, the item's ticket object, possibly null, goes to the
        // overload as a parameter, in addition to the copy connect already wrote.
        connect(60);
        int paramIndex = 0;
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = setScheduleTime(dout, din, scheduleDirectory, jobType, modTime, connectDataItem.getServiceProviderTicket());
        }
        else {
            ret = setScheduleTime(httpCall, scheduleDirectory, jobType, modTime, connectDataItem.getServiceProviderTicket());
        }
        disconnect();
        return ret;
    }


    public ExecAgentStartJobResult startJob(String scheduleDirectory, int jobType)
            throws IOException {
        // Schedule-based start; the ticket object is passed to the overload as in setScheduleTime.
        connect(120);
        ExecAgentStartJobResult ret = null;
        if (connectDataItem.getProtocol() == 1) {
            ret = startJob(dout, din, scheduleDirectory, jobType, connectDataItem.getServiceProviderTicket());
        }
        else {
            ret = startJob(httpCall, scheduleDirectory, jobType, connectDataItem.getServiceProviderTicket());
        }
        disconnect();
        return ret;
    }


    public ExecAgentStartJobResult startJob(String jobDirectory, String matchingScheduleDirectory, int dateTimeRoundUpIntervalMins, String executeNow)
            throws IOException {
        // Directory-based start; unlike the overload above, no ticket object is passed as a
        // parameter, only the one in the connect prologue.
        connect(120);
        ExecAgentStartJobResult ret = null;
        if (connectDataItem.getProtocol() == 1) {
            ret = startJob(dout, din, jobDirectory, matchingScheduleDirectory, dateTimeRoundUpIntervalMins, executeNow);
        }
        else {
            ret = startJob(httpCall, jobDirectory, matchingScheduleDirectory, dateTimeRoundUpIntervalMins, executeNow);
        }
        disconnect();
        return ret;
    }


    public String getJobDirectory(int processId)
            throws IOException {
        // Sixty seconds to read the directory string for the given process id.
        connect(60);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobDirectory(dout, din, processId);
        }
        else {
            ret = getJobDirectory(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public int getJobStatus(int processId)
            throws IOException {
        // Status read with a two-minute timeout.
        connect(120);
        int ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobStatus(dout, din, processId);
        }
        else {
            ret = getJobStatus(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public ExecAgentJobFileItem[] getJobDirectoryLookup(int processId)
            throws IOException {
        // Sixty seconds for the file list of one job.
        connect(60);
        ExecAgentJobFileItem[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobDirectoryLookup(dout, din, processId);
        }
        else {
            ret = getJobDirectoryLookup(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public byte[] acquireJobFile(int processId, String relFileName)
            throws IOException {
        // Five minutes, as for the other whole-file transfers.
        connect(300);
        byte[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = acquireJobFile(dout, din, processId, relFileName);
        }
        else {
            ret = acquireJobFile(httpCall, processId, relFileName);
        }
        disconnect();
        return ret;
    }


    public ExecAgentPerformanceData getJobPerformanceSnapshot(int processId, boolean waitForLatestRTBTimeLineSnapshot)
            throws IOException {
        // The wait flag is forwarded to the overload; the sixty-second read timeout still bounds
        // each read while it waits.
        connect(60);
        ExecAgentPerformanceData ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobPerformanceSnapshot(dout, din, processId, waitForLatestRTBTimeLineSnapshot);
        }
        else {
            ret = getJobPerformanceSnapshot(httpCall, processId, waitForLatestRTBTimeLineSnapshot);
        }
        disconnect();
        return ret;
    }


    public PerformanceDataSnapshot[] getJobPerformanceDataSnapshots(int processId)
            throws IOException {
        // Two-minute timeout for the snapshot array.
        connect(120);
        PerformanceDataSnapshot[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobPerformanceDataSnapshots(dout, din, processId);
        }
        else {
            ret = getJobPerformanceDataSnapshots(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public PerformanceDataRecord[] getJobPerformanceDataRecords(int processId,
                                                                boolean latestSnapshotOnly,
                                                                boolean includePerformancePartLog,
                                                                boolean includeErrorPartLog,
                                                                boolean waitForLatestRTBTimeLineSnapshot)
            throws IOException {
        // All four flags pass through in the same order to whichever overload is chosen.
        connect(120);
        PerformanceDataRecord[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobPerformanceDataRecords(dout,
                    din,
                    processId,
                    latestSnapshotOnly,
                    includePerformancePartLog,
                    includeErrorPartLog,
                    waitForLatestRTBTimeLineSnapshot);
        }
        else {
            ret = getJobPerformanceDataRecords(httpCall,
                    processId,
                    latestSnapshotOnly,
                    includePerformancePartLog,
                    includeErrorPartLog,
                    waitForLatestRTBTimeLineSnapshot);
        }
        disconnect();
        return ret;
    }


    public String getPageInfoTextOfUrl(int processId, int urlIndex)
            throws IOException {
        // Thirty seconds for one page's info text, addressed by process id and URL index.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getPageInfoTextOfUrl(dout, din, processId, urlIndex);
        }
        else {
            ret = getPageInfoTextOfUrl(httpCall, processId, urlIndex);
        }
        disconnect();
        return ret;
    }


    public ExecAgentFailureInfoList getFailureInfoList(int processId,
                                                       int dataSnapshotIndex,
                                                       int startFailureCount,
                                                       boolean includeLogLines,
                                                       boolean includeTraces)
            throws IOException {
        // Two-minute timeout; snapshot index, start count and the two include flags are forwarded
        // unchanged.
        connect(120);
        ExecAgentFailureInfoList ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getFailureInfoList(dout, din, processId, dataSnapshotIndex, startFailureCount, includeLogLines, includeTraces);
        }
        else {
            ret = getFailureInfoList(httpCall, processId, dataSnapshotIndex, startFailureCount, includeLogLines, includeTraces);
        }
        disconnect();
        return ret;
    }


    public ExecAgentFailureInfoList getFailureInfoListDataRecordRange(int processId,
                                                                      int startDataRecordIndex,
                                                                      int endDataRecordIndex,
                                                                      int startFailureCount,
                                                                      boolean includeLogLines,
                                                                      boolean includeTraces)
            throws IOException {
        // Same as getFailureInfoList but bounded by a start and end data record index instead of a
        // snapshot index.
        connect(120);
        ExecAgentFailureInfoList ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getFailureInfoListDataRecordRange(dout, din, processId, startDataRecordIndex, endDataRecordIndex, startFailureCount, includeLogLines, includeTraces);
        }
        else {
            ret = getFailureInfoListDataRecordRange(httpCall, processId, startDataRecordIndex, endDataRecordIndex, startFailureCount, includeLogLines, includeTraces);
        }
        disconnect();
        return ret;
    }


    public ExecAgentFailureInfoListEntry getFailureInfo(int processId, int dataSnapshotIndex, int failureId)
            throws IOException {
        // Two-minute timeout for a single entry identified by snapshot index and failure id.
        connect(120);
        ExecAgentFailureInfoListEntry ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getFailureInfo(dout, din, processId, dataSnapshotIndex, failureId);
        }
        else {
            ret = getFailureInfo(httpCall, processId, dataSnapshotIndex, failureId);
        }
        disconnect();
        return ret;
    }


    public int[] getUserThreadStepSnapshot(int processId)
            throws IOException {
        // Two minutes to read the int array for the given process.
        connect(120);
        int[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getUserThreadStepSnapshot(dout, din, processId);
        }
        else {
            ret = getUserThreadStepSnapshot(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public PerformanceDataRecord[] getSelectedDataRecords(int processId,
                                                          int firstDataRecordIndex,
                                                          int lastDataRecordIndex,
                                                          boolean includePerformancePartLog,
                                                          boolean includeErrorPartLog,
                                                          boolean includeStepTimes,
                                                          boolean waitForLatestRTBTimeLineSnapshot)
            throws IOException {
        // Two-minute timeout; the index range and four flags pass through in order.
        connect(120);
        PerformanceDataRecord[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getSelectedDataRecords(dout, din, processId, firstDataRecordIndex, lastDataRecordIndex, includePerformancePartLog, includeErrorPartLog, includeStepTimes, waitForLatestRTBTimeLineSnapshot);
        }
        else {
            ret = getSelectedDataRecords(httpCall, processId, firstDataRecordIndex, lastDataRecordIndex, includePerformancePartLog, includeErrorPartLog, includeStepTimes, waitForLatestRTBTimeLineSnapshot);
        }
        disconnect();
        return ret;
    }


    public boolean abortRunningJob(int processId)
            throws IOException {
        // Sixty-second timeout; the boolean comes straight from the overload.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = abortRunningJob(dout, din, processId);
        }
        else {
            ret = abortRunningJob(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public boolean increaseErrorSnapshotMemory(int processId, int errorSnapshotMB)
            throws IOException {
        // The size in megabytes is forwarded without any range check here.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = increaseErrorSnapshotMemory(dout, din, processId, errorSnapshotMB);
        }
        else {
            ret = increaseErrorSnapshotMemory(httpCall, processId, errorSnapshotMB);
        }
        disconnect();
        return ret;
    }


    public ExecAgentResponseTimeQuantaSet getResponseTimeQuantaSet(int processId,
                                                                   Vector<Integer> percentileQuanta,
                                                                   int dataTypeConstant,
                                                                   int minDatasetSize,
                                                                   int minNumberOfSuccessfulRequests)
            throws IOException {
        // The percentile vector is forwarded as the same reference, with the data type constant
        // and both minimum sizes.
        connect(120);
        ExecAgentResponseTimeQuantaSet ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getResponseTimeQuantaSet(dout,
                    din,
                    processId,
                    percentileQuanta,
                    dataTypeConstant,
                    minDatasetSize,
                    minNumberOfSuccessfulRequests);
        }
        else {
            ret = getResponseTimeQuantaSet(httpCall,
                    processId,
                    percentileQuanta,
                    dataTypeConstant,
                    minDatasetSize,
                    minNumberOfSuccessfulRequests);
        }
        disconnect();
        return ret;
    }


    public ExecAgentJobFileItem[] getWorkingDirectoryLookup()
            throws IOException {
        // Sixty seconds for the working directory listing.
        connect(60);
        ExecAgentJobFileItem[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getWorkingDirectoryLookup(dout, din);
        }
        else {
            ret = getWorkingDirectoryLookup(httpCall);
        }
        disconnect();
        return ret;
    }


    public ExecAgentJob getJobInput(int processId)
            throws IOException {
        // Sixty seconds to read the job input object back.
        connect(60);
        ExecAgentJob ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobInput(dout, din, processId);
        }
        else {
            ret = getJobInput(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public boolean deleteJob(int processId)
            throws IOException {
        // Sixty seconds for a single deletion.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = deleteJob(dout, din, processId);
        }
        else {
            ret = deleteJob(httpCall, processId);
        }
        disconnect();
        return ret;
    }


    public boolean deleteJobs(int[] processIds)
            throws IOException {
        // Batch deletion gets three hundred seconds instead of the sixty used for one job.
        connect(300);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = deleteJobs(dout, din, processIds);
        }
        else {
            ret = deleteJobs(httpCall, processIds);
        }
        disconnect();
        return ret;
    }


    public String execDataCollectorCall(CollectorConnectDataItem connectDataItem, String dataCollectorAppName, int connectTimeoutSecs)
            throws IOException {
        // Both the read timeout and the parameter named connectDataItem come from the caller;
        // this.connectDataItem is needed to reach the field because the parameter hides it.
        connect(connectTimeoutSecs);
        String ret;
        if (this.connectDataItem.getProtocol() == 1) {
            // The collector item handed to the overload is the parameter, not the agent item used
            // for the connection.
            ret = execDataCollectorCall(dout, din, connectDataItem, dataCollectorAppName);
        }
        else {
            ret = execDataCollectorCall(httpCall, connectDataItem, dataCollectorAppName);
        }
        disconnect();
        return ret;
    }


    public boolean addRealTimeComment(int processId, long timelineTimeStamp, String comment)
            throws IOException {
        // Sixty-second timeout; time stamp and comment text are forwarded as given.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = addRealTimeComment(dout, din, processId, timelineTimeStamp, comment);
        }
        else {
            ret = addRealTimeComment(httpCall, processId, timelineTimeStamp, comment);
        }
        disconnect();
        return ret;
    }


    public String getExecAgentDefaultDirectory()
            throws IOException {
        // Sixty seconds for the default directory string.
        connect(60);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getExecAgentDefaultDirectory(dout, din);
        }
        else {
            ret = getExecAgentDefaultDirectory(httpCall);
        }
        disconnect();
        return ret;
    }


    public String getJobsDirectory()
            throws IOException {
        // Sixty seconds for the jobs directory string.
        connect(60);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getJobsDirectory(dout, din);
        }
        else {
            ret = getJobsDirectory(httpCall);
        }
        disconnect();
        return ret;
    }



    //Alerting----------------------------------------------------------------------------------------------------------

    public AlertConfig getExecAgentAlertConfig()
            throws IOException {
        // Thirty-second timeout for reading the alert configuration.
        connect(30);
        AlertConfig ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getExecAgentAlertConfig(dout, din);
        }
        else {
            ret = getExecAgentAlertConfig(httpCall);
        }
        disconnect();
        return ret;
    }


    public boolean setExecAgentAlertConfig(AlertConfig alertConfig)
            throws IOException {
        // Thirty seconds to hand over the whole configuration object.
        connect(30);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = setExecAgentAlertConfig(dout, din, alertConfig);
        }
        else {
            ret = setExecAgentAlertConfig(httpCall, alertConfig);
        }
        disconnect();
        return ret;
    }


    public int deleteExecAgentAlertConfig()
            throws IOException {
        // Int result from the overload returned as is.
        connect(30);
        int ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = deleteExecAgentAlertConfig(dout, din);
        }
        else {
            ret = deleteExecAgentAlertConfig(httpCall);
        }
        disconnect();
        return ret;
    }


    public AlertConfigGenericDeviceTransmissionTranscript sendTestAlert(AlertConfig alertConfig,
                                                                        String languageSign,
                                                                        AlertGenericNotificationInstance instance)
            throws IOException {
        // A test send runs within thirty seconds per read.
        connect(30);
        AlertConfigGenericDeviceTransmissionTranscript ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = sendTestAlert(dout, din, alertConfig, languageSign, instance);
        }
        else {
            ret = sendTestAlert(httpCall, alertConfig, languageSign, instance);
        }
        disconnect();
        return ret;
    }


    public ExecAgentOsCommandData executeOsCommand(ExecAgentOsCommandData commandData)
            throws IOException {
        // Five minutes; the command data object goes out and the overload's returned object comes
        // back.
        connect(300);
        ExecAgentOsCommandData ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = executeOsCommand(dout, din, commandData);
        }
        else {
            ret = executeOsCommand(httpCall, commandData);
        }
        disconnect();
        return ret;
    }


    public CheckTcpPortResult checkTcpPort(String serverPort, int timeout, int timeFrameMaxSeconds)
            throws IOException {
        // The agent-side time frame plus thirty seconds of margin: a frame of 60 gives 90 seconds,
        // which connect turns into 90000 ms on the socket.
        connect(timeFrameMaxSeconds + 30);
        CheckTcpPortResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = checkTcpPort(dout, din, serverPort, timeout, timeFrameMaxSeconds);
        }
        else {
            ret = checkTcpPort(httpCall, serverPort, timeout, timeFrameMaxSeconds);
        }
        disconnect();
        return ret;
    }


    public CheckSslPortResult checkSslPort(String serverPort, int timeout, String templateHosts, int timeFrameMaxSeconds)
            throws IOException {
        // Same margin rule as checkTcpPort; the template hosts string is forwarded unchanged.
        connect(timeFrameMaxSeconds + 30);
        CheckSslPortResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = checkSslPort(dout, din, serverPort, timeout, templateHosts, timeFrameMaxSeconds);
        }
        else {
            ret = checkSslPort(httpCall, serverPort, timeout, templateHosts, timeFrameMaxSeconds);
        }
        disconnect();
        return ret;
    }


    public String translateDnsNameToAddress(String hostName, int timeFrameMaxSeconds)
            throws IOException {
        // Read timeout is the lookup time frame plus thirty seconds.
        connect(timeFrameMaxSeconds + 30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = translateDnsNameToAddress(dout, din, hostName, timeFrameMaxSeconds);
        }
        else {
            ret = translateDnsNameToAddress(httpCall, hostName, timeFrameMaxSeconds);
        }
        disconnect();
        return ret;
    }


    public CheckUrlResult checkUrl(String urlToCheck,
                                   byte[] sslServerCertificate,
                                   PKCS12ContainerItem certificateContainerItem,
                                   Vector<String> userAgentHttpHeaderIpAddresses,
                                   boolean ignoreSslCertificateNameMismatch)
            throws IOException {
        // Five-minute timeout; certificate bytes, container item, address vector and mismatch flag
        // are forwarded unchanged.
        connect(300);
        CheckUrlResult ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = checkUrl(dout,
                    din,
                    urlToCheck,
                    sslServerCertificate,
                    certificateContainerItem,
                    userAgentHttpHeaderIpAddresses,
                    ignoreSslCertificateNameMismatch);
        }
        else {
            ret = checkUrl(httpCall,
                    urlToCheck,
                    sslServerCertificate,
                    certificateContainerItem,
                    userAgentHttpHeaderIpAddresses,
                    ignoreSslCertificateNameMismatch);
        }
        disconnect();
        return ret;
    }


    public String[] getDirectoryFileList(String relDirPath, boolean includeSubDirs)
            throws IOException {
        // Sixty seconds; the subdirectory flag is forwarded to the overload.
        connect(60);
        String[] ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getDirectoryFileList(dout, din, relDirPath, includeSubDirs);
        }
        else {
            ret = getDirectoryFileList(httpCall, relDirPath, includeSubDirs);
        }
        disconnect();
        return ret;
    }


    public boolean fileExists(String filePath)
            throws IOException {
        // Sixty-second existence check on the given path.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = fileExists(dout, din, filePath);
        }
        else {
            ret = fileExists(httpCall, filePath);
        }
        disconnect();
        return ret;
    }


    public boolean createDirectory(String relDirPath)
            throws IOException {
        // Sixty seconds to create the relative directory.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = createDirectory(dout, din, relDirPath);
        }
        else {
            ret = createDirectory(httpCall, relDirPath);
        }
        disconnect();
        return ret;
    }


    public boolean deleteFile(String relFilePath)
            throws IOException {
        // Sixty seconds to delete the relative file.
        connect(60);
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = deleteFile(dout, din, relFilePath);
        }
        else {
            ret = deleteFile(httpCall, relFilePath);
        }
        disconnect();
        return ret;
    }


    public String getOsFilePathSeparator()
            throws IOException {
        // Thirty seconds for the separator string.
        connect(30);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getOsFilePathSeparator(dout, din);
        }
        else {
            ret = getOsFilePathSeparator(httpCall);
        }
        disconnect();
        return ret;
    }


    public boolean uploadFile(String filePath, byte[] fileContent)
            throws IOException {
        connect(300);  //5 minutes file upload
        boolean ret;
        if (connectDataItem.getProtocol() == 1) {
            // The parentheses around the call do not change the value.
            ret = (uploadFile(dout, din, filePath, fileContent));
        }
        else {
            ret = (uploadFile(httpCall, filePath, fileContent));
        }
        disconnect();
        return ret;
    }


    public byte[] downloadFile(String filePath)
            throws IOException {
        connect(300);  //5 minutes file download
        byte[] ret;
        if (connectDataItem.getProtocol() == 1) {
            // Returns whatever byte array the overload reads back.
            ret = (downloadFile(dout, din, filePath));
        }
        else {
            ret = (downloadFile(httpCall, filePath));
        }
        disconnect();
        return ret;
    }


    //OS
    public String getOsTypeName()
            throws IOException {
        // A null timeout skips both setSoTimeout and setRequestTimeout, leaving each transport at
        // its own default; for a Java socket that default is zero, meaning reads wait without
        // limit.
        connect(null);
        String ret;
        if (connectDataItem.getProtocol() == 1) {
            ret = getOsTypeName(dout, din);
        }
        else {
            ret = getOsTypeName(httpCall);
        }
        disconnect();
        return ret;
    }


    /**
     * Opens a new transport and writes its prologue; it flushes nothing itself. Integer allows
     * null, meaning no timeout set.
     */
    private void connect(Integer timeOutSecs)
            throws IOException {
        // Releases any transport a previous command left open because it threw before reaching
        // disconnect.
        disconnect();
        if (connectDataItem.getProtocol() == 1) {
            // Socket comes from ExecAgentNetCmdSocketConnectThread.connect with the item's host
            // and port; timeOutSecs does not apply to this connection step.
            agentSocket = ExecAgentNetCmdSocketConnectThread.connect(connectDataItem.getAgentHost(),
                    connectDataItem.getAgentPort());

            if (timeOutSecs != null) {
                // Seconds to milliseconds: 30 becomes 30000. For values above 2147483 seconds the
                // int product overflows.
                agentSocket.setSoTimeout(timeOutSecs * 1000);  //msecs Timeout for UI socket reading
            }

            // Writes are held in the buffer; the prologue below goes out with the command bytes
            // once the stream is flushed or closed.
            dout = new DataOutputStream(new BufferedOutputStream(agentSocket.getOutputStream()));
            din = new DataInputStream(new BufferedInputStream(agentSocket.getInputStream()));

            String nativeBASE64Password = connectDataItem.getAgentAuthorization();
            // Wire order is one boolean byte, then, only when true, a writeUTF string (two-byte
            // length plus modified UTF-8); a reader must take the flag first.
            dout.writeBoolean(nativeBASE64Password != null);
            if (nativeBASE64Password != null) {
                dout.writeUTF(nativeBASE64Password);
            }
        }
        else {
            // A new call object per command, so no request state carries over from the previous
            // one.
            httpCall = new ExecAgentHttpCall(connectDataItem);
            if (timeOutSecs != null) {
                // Unlike the socket branch, the value is passed in seconds without multiplying by
                // 1000.
                httpCall.setRequestTimeout(timeOutSecs);
            }
        }

        //Service provider------------------------------------------------------------------------

        if (connectDataItem.getProtocol() == 1) {
            // Socket prologue continues after the authorization part: a boolean for ticket
            // presence, then the ticket serialized with writeObject(dout, false).
            dout.writeBoolean(this.connectDataItem.getServiceProviderTicket() != null);
            if (this.connectDataItem.getServiceProviderTicket() != null) {
                this.connectDataItem.getServiceProviderTicket().writeObject(dout, false);
            }
        }
        else {
            // HTTP transport carries the same ticket flag and ticket, but through the call's own
            // output stream and without an authorization field.
            httpCall.getDout().writeBoolean(this.connectDataItem.getServiceProviderTicket() != null);
            if (this.connectDataItem.getServiceProviderTicket() != null) {
                this.connectDataItem.getServiceProviderTicket().writeObject(httpCall.getDout(), false);
            }
        }
    }


    /**
     * Releases the transport after each command, and at the next connect() the one a command that
     * threw left open. Each close is attempted even if an earlier one failed, and close errors are
     * ignored, so disconnect() never throws.
     */
    private void disconnect() {
        // Which resources get released depends on the protocol value read now, so changing the
        // item's protocol while a transport is open skips the other branch's fields.
        if (connectDataItem.getProtocol() == 1) {
            if (dout != null) {
                try {
                    // Closing the DataOutputStream first flushes any bytes still buffered, then
                    // closes the socket's output stream.
                    dout.close();
                } catch (IOException ignored) {
                }
            }
            // Nulling each field makes a second disconnect skip resources already closed.
            dout = null;
            if (din != null) {
                try {
                    din.close();
                } catch (IOException ignored) {
                }
            }
            din = null;
            if (agentSocket != null) {
                try {
                    agentSocket.close();
                } catch (IOException ignored) {
                }
            }
            agentSocket = null;
        }
        else {
            // Cleanup is called but the field is kept, so the accessors below still reach this
            // call object.
            if (httpCall != null) {
                httpCall.cleanup();
            }
        }

    }


    /**
     * Reads from the most recent HTTP call; needs a prior command on a protocol other than 1 to
     * have set httpCall.
     */
    public LogVector getLogVector() {
        return httpCall.getLogVector();
    }


    @SuppressWarnings({"rawtypes"})
    public Vector getContent() {
        return httpCall.getContent();
    }


    /**
     * Failure exception of the last HTTP call, with the same precondition as getLogVector.
     */
    public Exception getFailureException() {
        return httpCall.getFailureException();
    }


    /**
     * Remote clock minus local clock in milliseconds, corrected by the mean duration of two full
     * getSystemTime calls, each including connect and disconnect.
     */
    public long getRemoteTimeOffset()
            throws IOException {
        // two warm-up calls, then the round trip time of two calls is averaged
        getSystemTime();
        getSystemTime();

        // The two timed pairs bracket whole calls.
        long t1 = System.currentTimeMillis();
        getSystemTime();
        long t2 = System.currentTimeMillis();

        long t3 = System.currentTimeMillis();
        getSystemTime();
        long t4 = System.currentTimeMillis();

        long t5 = System.currentTimeMillis();
        // t5 is taken just before this last call, so local time is read before the request starts.
        long remote = getSystemTime();

        // Example: rounds of 41 and 60 ms average to 50 after integer division; with t5 = 1000000
        // and remote = 1000120 the result is 1000120 - 50 - 1000000 = 70. The whole averaged round
        // trip is subtracted, not half of it.
        return remote - ((t2 - t1) + (t4 - t3)) / 2L - t5;
    }


}
