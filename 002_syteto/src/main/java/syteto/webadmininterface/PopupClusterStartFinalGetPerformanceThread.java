/*
 * Fetches one exec agent's current performance data for a job on a separate thread, optionally
 * including the active thread count. The result starts as an empty ExecAgentPerformanceData and is
 * replaced only by a non-null reply. A null reply or an exception therefore leaves the caller with
 * that empty object rather than null.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;

public class PopupClusterStartFinalGetPerformanceThread extends Thread
{
    private ExecAgentConnectDataItem execAgentConnectDataItem = null;
    private int execAgentJobId = -1;
    private boolean includeActiveThreadCount = false;
        
    /**
     * Volatile so that the value written by run is visible to the thread that reads it after the
     * fetch.
     */
    private volatile ExecAgentPerformanceData result = new ExecAgentPerformanceData();

    public PopupClusterStartFinalGetPerformanceThread(ExecAgentConnectDataItem execAgentConnectDataItem, int execAgentJobId, boolean includeActiveThreadCount)
    {
        this.execAgentConnectDataItem = execAgentConnectDataItem;
        this.execAgentJobId = execAgentJobId;
        this.includeActiveThreadCount = includeActiveThreadCount;
    }
    
    public int getExecAgentJobId() { return execAgentJobId; }
    public long getExecAgentId() { return execAgentConnectDataItem.getId(); }
    public ExecAgentPerformanceData getExecAgentPerformanceData() { return result; }
    
    public void run()
    {
        try
        {
            ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
            ExecAgentPerformanceData performanceData = execAgentNetCmd.getJobPerformanceSnapshot(execAgentJobId, includeActiveThreadCount);
            
            // A null reply keeps the empty default object in place.
            if (performanceData != null)
                result = performanceData;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
