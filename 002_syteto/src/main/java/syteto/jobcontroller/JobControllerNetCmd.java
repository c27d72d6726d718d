/*
 * Gives the job-controller commands a network form. Each public method opens a new TCP connection
 * to the host and port held in ProxySnifferSettings. It then passes the buffered data streams to
 * the same-named JobControllerCmd method, which carries out the exchange, closes the connection
 * and returns that method's result. The socket and both streams live in instance fields that
 * connect fills and disconnect clears, so an instance carries one exchange at a time and each call
 * must end before the next begins. Read timeouts come from JobController.jobControllerProperties,
 * one per request type, except the session-name call, which uses a fixed value.
 */
package syteto.jobcontroller;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class JobControllerNetCmd extends JobControllerCmd {
    /**
     * Socket of the exchange in progress; it is null between calls, set by connect and cleared by
     * disconnect.
     */
    private Socket clientSocket = null;
    /**
     * Buffered input side of clientSocket; the inherited exchange methods read the replies through
     * it.
     */
    private DataInputStream din = null;
    /**
     * Buffered output side of clientSocket; request bytes gather here and reach the network only
     * when the stream is flushed or closed.
     */
    private DataOutputStream dout = null;

    public JobControllerNetCmd() {
    }
    
    /**
     * Sends a cluster job with its cluster data and exec-agent list and returns the int the
     * inherited exchange produces. It is the one wrapper whose close runs inside finally, so an
     * IOException from connect or from the exchange still leaves the fields cleared.
     */
    public int transmitJobRequest(
            ClusterJob job, 
            ExecAgentClusterData es, 
            ExecAgentConnectDataList alist) throws IOException {
        
        // Every wrapper below follows this pattern: open with the timeout configured for this
        // request type, run the exchange, close, then return the result. The close only happens
        // once the exchange has finished, so the result is fully read before the socket goes away.
        try {
            connect(JobController.jobControllerProperties.getTransmitJobRequestTimeout());
            return transmitJobRequest(dout, din, job, es, alist);
        } finally {
            disconnect();
        }
    }

    public boolean setDynaTraceSessionName(        
            int jobId, 
            String sessionName) throws IOException {

        // The timeout here is a fixed 60 seconds, not a configured property, so connect sets a
        // read timeout of 60000 ms for this exchange.
        connect(60);
        boolean res = setDynaTraceSessionName(dout, din, jobId, sessionName);
        disconnect();
        return res;
    }

    /**
     * Sends the schedule time for job id together with its split definition, then returns the
     * boolean the inherited exchange reads back.
     */
    public boolean setScheduleTime(
            int id, 
            long scheduleTime, 
            PopupClusterStartSplitDefinition splitdef) throws IOException {

        connect(JobController.jobControllerProperties.getSetScheduleTimeTimeout());
        boolean res = setScheduleTime(dout, din, id, scheduleTime, splitdef);
        disconnect();
        return res;
    }

    public PopupClusterStartSplitDefinition getScheduleSplitFileDefinition(
            int id) throws IOException {
      
        connect(JobController.jobControllerProperties.getGetScheduleSplitFileDefinitionTimeout());
        PopupClusterStartSplitDefinition res = getScheduleSplitFileDefinition(dout, din, id);
        disconnect();
        return res;
    }

    public ClusterJobInputFile getJobInputFile(
            int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetJobInputFileTimeout());
        ClusterJobInputFile res = getJobInputFile(dout, din, id);
        disconnect();
        return res;
    }

    /**
     * Returns the names array exactly as the inherited exchange builds it; nothing is filtered or
     * copied here.
     */
    public String[] getJobFileZiplist(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetJobFileZiplistTimeout());
        String[] res = getJobFileZiplist(dout, din, id);
        disconnect();
        return res;
    }

    public SplitInputFile splitInputFileVirtual(        
            int id, 
            String fileName,
            String splitType) throws IOException {
        
        connect(JobController.jobControllerProperties.getSplitInputFileVirtualTimeout());
        SplitInputFile res = splitInputFileVirtual(dout, din, id, fileName, splitType);
        disconnect();
        return res;
    }

    public ExecAgentClusterData getClusterData(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetClusterDataTimeout());
        ExecAgentClusterData res = getClusterData(dout, din, id);
        disconnect();
        return res;
    }

    /**
     * Void wrappers such as this one return no answer, so a failure shows only as an IOException.
     * When that happens, the disconnect in this method does not run and the connection stays open
     * until the next connect closes it.
     */
    public void setClusterData(
            int id, 
            ExecAgentClusterData cd) throws IOException {
        
        connect(JobController.jobControllerProperties.getSetClusterDataTimeout());
        setClusterData(dout, din, id, cd);
        disconnect();
    }

    public ExecAgentConnectDataList getExecAgentList(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetExecAgentListTimeout());
        ExecAgentConnectDataList res = getExecAgentList(dout, din, id);
        disconnect();
        return res;
    }

    public void createExecAgentSubdirectories(int id) throws IOException {

        connect(JobController.jobControllerProperties.getCreateExecAgentSubdirectoriesTimeout());
        createExecAgentSubdirectories(dout, din, id);
        disconnect();
    }

    public void createExecAgentJobInput(int id) throws IOException {

        connect(JobController.jobControllerProperties.getCreateExecAgentJobInputTimeout());
        createExecAgentJobInput(dout, din, id);
        disconnect();
    }
    
    public void createExecAgentJobFile(int id, PopupClusterStartSplitDefinition splitdef) throws IOException {

        connect(JobController.jobControllerProperties.getCreateExecAgentJobFileTimeout());
        createExecAgentJobFile(dout, din, id, splitdef);
        disconnect();
    }

    public void startExecAgentJobs(
            int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getStartExecAgentJobsTimeout());
        startExecAgentJobs(dout, din, id);
        disconnect();
    }

    public ExecAgentJobStartStatus[] getExecAgentJobsStartStatus(            
            int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetExecAgentJobsStartStatusTimeout());
        ExecAgentJobStartStatus[] res = getExecAgentJobsStartStatus(dout, din, id);
        disconnect();
        return res;
    }
    
    /**
     * Passes two different identifiers, the int job id and the long cluster id, and returns the
     * int the exchange reads.
     */
    public int getExecAgentJobId(
            int jobId, 
            long clusterId) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetExecAgentJobIdTimeout());
        int res = getExecAgentJobId(dout, din, jobId, clusterId);
        disconnect();
        return res;
    }

    public ClusterJobStatus getClusterJobStatus(
            int id) throws IOException {

        connect(JobController.jobControllerProperties.getGetClusterJobStatusTimeout());
        ClusterJobStatus res = getClusterJobStatus(dout, din, id);
        disconnect();
        return res;
    }

    /**
     * Keyed by a long userId rather than a job id; the returned items are the ones the inherited
     * exchange builds.
     */
    public ClusterJobListItem[] getClusterJobsList(
            long userId) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetClusterJobsListTimeout());
        ClusterJobListItem[] res = getClusterJobsList(dout, din, userId);
        disconnect();
        return res;
    }
    
    public boolean checkExecAgentKeepAlive(
            int id,
            long execAgentId) throws IOException {
        
        connect(JobController.jobControllerProperties.getCheckExecAgentKeepAliveTimeout());
        boolean res = checkExecAgentKeepAlive(dout, din, id, execAgentId);
        disconnect();
        return res;
    }

    public ExecAgentKeepAliveItem[] checkClusterExecAgentsKeepAlive(
            int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getCheckClusterExecAgentsKeepAliveTimeout());
        ExecAgentKeepAliveItem[] res = checkClusterExecAgentsKeepAlive(dout, din, id);
        disconnect();
        return res;
    }
    
    public void abortClusterJob(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getAbortClusterJobTimeout());
        abortClusterJob(dout, din, id);
        disconnect();
    }

    /**
     * Uses the same pattern as abortClusterJob but its own configured timeout, so the two kinds of
     * abort can wait different lengths of time for a reply.
     */
    public void abortClusterJobImmediately(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getAbortClusterJobImmediatelyTimeout());
        abortClusterJobImmediately(dout, din, id);
        disconnect();
    }
        
    public void deleteClusterJob(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getDeleteClusterJobTimeout());
        deleteClusterJob(dout, din, id);
        disconnect();
    }
    
    /**
     * Carries no id at all; only the two streams go to the inherited method.
     */
    public void cleanupOldCompletedJobs() throws IOException {
        
        connect(JobController.jobControllerProperties.getCleanupOldCompletedJobsTimeout());
        cleanupOldCompletedJobs(dout, din);
        disconnect();
    }
    
    public void cleanupAllNonRunningJobs() throws IOException {
        
        connect(JobController.jobControllerProperties.getCleanupAllNonRunningJobsTimeout());
        cleanupAllNonRunningJobs(dout, din);
        disconnect();
    }

    public void doJobPerformanceDataAggregate(int id) throws IOException {
        
        connect(JobController.jobControllerProperties.getDoJobPerformanceDataAggregateTimeout());
        doJobPerformanceDataAggregate(dout, din, id);
        disconnect();
    }

    /**
     * Returns an int from the exchange, not the combined file itself; the file name and split name
     * are sent as given.
     */
    public int getCombinedClusterFile(
            int id, 
            String fileName,
            String splitName) throws IOException {
        
        connect(JobController.jobControllerProperties.getCombinedClusterFileTimeout());
        int res = getCombinedClusterFile(dout, din, id, fileName, splitName);
        disconnect();
        return res;
    }
    
    /**
     * The whole file comes back as a byte array, held in memory and assigned before the socket is
     * closed.
     */
    public byte[] getClusterJobFile(
            int id,
            String fileName) throws IOException {
       
        connect(JobController.jobControllerProperties.getClusterJobFileTimeout());
        byte[] res = getClusterJobFile(dout, din, id, fileName);
        disconnect();
        return res;
    }

    public ClusterJobFileItem[] getJobDirectoryLookup(
            int jobId) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetJobDirectoryLookupTimeout());
        ClusterJobFileItem[] res = getJobDirectoryLookup(dout, din, jobId);
        disconnect();
        return res;
    }

    public ClusterJobFileItem[] getJobClusterSubdirectoryLookup(
            int jobId) throws IOException {

        connect(JobController.jobControllerProperties.getGetJobClusterSubdirectoryLookupTimeout());
        ClusterJobFileItem[] res = getJobClusterSubdirectoryLookup(dout, din, jobId);
        disconnect();
        return res;
    }

    public ClusterJobFileItem[] getJobExecAgentSubdirectoryLookup(
            int jobId,
            long execAgentId) throws IOException {
        
        connect(JobController.jobControllerProperties.getGetJobExecAgentSubdirectoryLookupTimeout());
        ClusterJobFileItem[] res = getJobExecAgentSubdirectoryLookup(dout, din, jobId, execAgentId);
        disconnect();
        return res;
    }
    
    /**
     * The dirType and execAgentId pair sent here is the same kind of pair that acquireJobFile
     * sends as directoryType and execAgentId.
     */
    public String getJobDirectoryName(
            int jobId, 
            int dirType, 
            long execAgentId) throws IOException {
                
        connect(JobController.jobControllerProperties.getGetJobDirectoryNameTimeout());
        String res = getJobDirectoryName(dout, din, jobId, dirType, execAgentId);
        disconnect();
        return res;
    }

    public byte[] acquireJobFile(
            int jobId, 
            int directoryType,
            long execAgentId,
            String fileName) throws IOException {
        
        connect(JobController.jobControllerProperties.getAcquireJobFileTimeout());
        byte[] res = acquireJobFile(dout, din, jobId, directoryType, execAgentId, fileName);
        disconnect();
        return res;
    }

    /**
     * Opens the connection for the next exchange. The timeout is in seconds: a configured value of
     * 30 becomes setSoTimeout(30000), and a read that waits longer throws SocketTimeoutException,
     * which is an IOException the caller sees.
     */
    private void connect(int timeout) throws IOException {
        // Closes any socket and streams still held, for example from a call whose exchange threw
        // before its own disconnect ran, so the old connection is closed before its fields are
        // overwritten.
        disconnect();
        // Host and port are read from static settings on every call, so a change to them takes
        // effect at the next request.
        clientSocket = new Socket(ProxySnifferSettings.jobControllerHost, ProxySnifferSettings.jobControllerPort);
        // timeout is given in seconds; a value of zero or less keeps the default
        if (timeout > 0) clientSocket.setSoTimeout(timeout*1000);
        // Both streams wrap the single socket, so each request and reply pair travels over its own
        // connection and nothing carries over between calls.
        dout = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
        din = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
    }

    /**
     * Closes output, input, then the socket, ignores every close error and sets each field to
     * null. It can therefore run when nothing is open, and running it twice is harmless.
     */
    private void disconnect() {
        // Closing the output stream first flushes any bytes left in its buffer. Closing a socket
        // stream also closes the socket, so the later closes may find it already closed, and their
        // errors are swallowed.
        if (dout != null) try { dout.close(); } catch(Exception d) { } dout = null;
        if (din != null) try { din.close(); } catch(Exception d) { } din = null;
        // Setting clientSocket to null puts the instance back in the state it had right after
        // construction.
        if (clientSocket != null) try { clientSocket.close(); } catch(Exception d) { } clientSocket = null;
    }
}
