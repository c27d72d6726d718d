/*
 * Collects one cluster member's data on a separate thread: the job's performance data records and
 * a current performance snapshot, both fetched through one ExecAgentNetCmd. run shifts every
 * timestamp by the member's clock delta and only then publishes both results. Readers use
 * hasValidResult before the two result getters. The connection, delta and job id getters let a
 * caller tell which member a finished thread belongs to.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.utils.PerformanceDataRecord;

public class PopupClusterGetPerformanceDataRecordThread extends Thread {

    private ExecAgentConnectDataItem execAgentConnectDataItem = null;
    /**
     * Clock offset of this member, applied to every record and to the snapshot.
     */
    private long execAgentDeltaTime = 0;
    private int execAgentJobId = -1;
    /**
     * Flags passed unchanged to the agent calls to choose which optional data is sent back; the
     * first four go to the record query and the last one to the snapshot query.
     */
    private boolean includeScreenshotImage = false;
    private boolean includeDataTicks = false;
    private boolean includeBasicFailureMap = false;
    private boolean includeFailureInfo = false;
    private boolean includeActiveThreadCount = false;

    /**
     * Volatile, so values written at the end of run are visible to the thread that reads them.
     * Both stay null until run gets to its final assignments.
     */
    private volatile PerformanceDataRecord[] performanceDataRecords = null;
    private volatile ExecAgentPerformanceData performanceData = null;

    public PopupClusterGetPerformanceDataRecordThread(ExecAgentConnectDataItem execAgentConnectDataItem,
                                               long execAgentDeltaTime,
                                               int execAgentJobId,
                                               boolean includeScreenshotImage,
                                               boolean includeDataTicks,
                                               boolean includeBasicFailureMap,
                                               boolean includeFailureInfo,
                                               boolean includeActiveThreadCount
                                              ) {
        this.execAgentConnectDataItem = execAgentConnectDataItem;
        this.execAgentDeltaTime = execAgentDeltaTime;
        this.execAgentJobId = execAgentJobId;
        this.includeScreenshotImage = includeScreenshotImage;
        this.includeDataTicks = includeDataTicks;
        this.includeBasicFailureMap = includeBasicFailureMap;
        this.includeFailureInfo = includeFailureInfo;
        this.includeActiveThreadCount = includeActiveThreadCount;
    }

    public ExecAgentConnectDataItem getExecAgentConnectDataItem() {
        return execAgentConnectDataItem;
    }

    public long getExecAgentDeltaTime() {
        return execAgentDeltaTime;
    }

    public int getExecAgentJobId() {
        return execAgentJobId;
    }

    public boolean hasValidResult() {
        // Valid only when both parts arrived. If one call returned null, the other result may
        // still be set, but this reports false.
        return (performanceDataRecords != null && performanceData != null);
    }

    public PerformanceDataRecord[] getPerformanceDataRecords() {
        return performanceDataRecords;
    }

    public ExecAgentPerformanceData getExecAgentPerformanceData() {
        return performanceData;
    }

    public void run() {
        try {
            ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
            // Records are requested first and the snapshot second on the same command object.
            PerformanceDataRecord[] jobPerformanceDataRecords = execAgentNetCmd.getJobPerformanceDataRecords(execAgentJobId, includeScreenshotImage, includeDataTicks, includeBasicFailureMap, includeFailureInfo);
            ExecAgentPerformanceData jobPerformanceSnapshot = execAgentNetCmd.getJobPerformanceSnapshot(execAgentJobId, includeActiveThreadCount);

            // correct the time offset of the cluster member
            if (jobPerformanceDataRecords != null) {
                for (int i = 0; i < jobPerformanceDataRecords.length; i++) {
                    // Each record is corrected in place before the array is published.
                    jobPerformanceDataRecords[i].correctClusterMemberTime(execAgentDeltaTime);
                }
            }
            if (jobPerformanceSnapshot != null)
                jobPerformanceSnapshot.correctClusterMemberTime(execAgentDeltaTime);

            // publish the results
            performanceDataRecords = jobPerformanceDataRecords;
            performanceData = jobPerformanceSnapshot;
        } catch (Exception e) {
            // Errors are printed and dropped; callers detect them only through hasValidResult.
            e.printStackTrace();
        }

    }
}
