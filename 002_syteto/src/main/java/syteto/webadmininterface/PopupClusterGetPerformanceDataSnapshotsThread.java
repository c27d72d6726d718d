/*
 * Fetches one exec agent's list of performance snapshots and its current performance data for a
 * job on a separate thread, then shifts the times of both by a delta before publishing them. A
 * caller builds it with the connection item, time delta and job id, starts it, and reads the
 * results through the getters once the thread has ended. The two volatile result fields are the
 * only state shared with that caller. They stay null until run completes without an exception, so
 * hasValidResult is the check to make before reading them.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.utils.PerformanceDataSnapshot;

public class PopupClusterGetPerformanceDataSnapshotsThread extends Thread
{
    private ExecAgentConnectDataItem execAgentConnectDataItem = null;
    private long execAgentDeltaTime = 0;
    private int execAgentJobId = -1;

    /**
     * Both result fields are assigned only at the end of run, after the time correction, so a
     * reader never sees uncorrected values; any failure leaves them null.
     */
    private volatile PerformanceDataSnapshot[] performanceDataSnapshots = null;
    private volatile ExecAgentPerformanceData performanceData = null;

    public PopupClusterGetPerformanceDataSnapshotsThread(ExecAgentConnectDataItem execAgentConnectDataItem, long execAgentDeltaTime, int execAgentJobId)
    {
        this.execAgentConnectDataItem = execAgentConnectDataItem;
        this.execAgentDeltaTime = execAgentDeltaTime;
        this.execAgentJobId = execAgentJobId;
    }
    
    public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgentConnectDataItem; }
    public long getExecAgentDeltaTime() { return execAgentDeltaTime; }
    public int getExecAgentJobId() { return execAgentJobId; }

    /**
     * True only when both fetches returned non-null; if just one call returned null, the other
     * result is still stored but this returns false.
     */
    public boolean hasValidResult() { return performanceDataSnapshots != null && performanceData != null; }
    public PerformanceDataSnapshot[] getPerformanceDataSnapshots() { return performanceDataSnapshots; }
    /**
     * Returns the last element of the snapshot array, or null when there is no array or it is
     * empty; with three snapshots it returns index 2.
     */
    public PerformanceDataSnapshot getLatestPerformanceDataSnapshot()
    {
        if (performanceDataSnapshots == null) return null;
        if (performanceDataSnapshots.length == 0) return null;

        return performanceDataSnapshots[performanceDataSnapshots.length - 1];
    }
    
    public ExecAgentPerformanceData getExecAgentPerformanceData() { return performanceData; }
    
    public void run()
    {
        try
        {
            ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
            
            // Results are held in locals first so the volatile fields receive already corrected
            // data, one after the other.
            PerformanceDataSnapshot[] performanceDataSnapshots = execAgentNetCmd.getJobPerformanceDataSnapshots(execAgentJobId);
            ExecAgentPerformanceData performanceData = execAgentNetCmd.getJobPerformanceSnapshot(execAgentJobId, false);
            
            if (performanceDataSnapshots != null)
            {
                // Every snapshot gets the same delta as the single performance data object below,
                // so all returned times share one correction.
                for (int ind = 0; ind < performanceDataSnapshots.length; ind++)
                    performanceDataSnapshots[ind].correctClusterMemberTime(execAgentDeltaTime);
            }
            
            if (performanceData != null)
                performanceData.correctClusterMemberTime(execAgentDeltaTime);
        
            this.performanceDataSnapshots = performanceDataSnapshots;
            this.performanceData = performanceData;
        }
        catch(Exception exc)
        {
            // An exception from either network call or from the correction skips both assignments
            // above, so hasValidResult stays false.
            exc.printStackTrace();
        }
    }
}
