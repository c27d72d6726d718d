/*
 * Fetches the failure info list of one job from one Execution Agent on its own thread, so several
 * cluster members can be queried in parallel. The constructor takes all query settings. run does
 * the network call, tags the list with its agent and job, and shifts its times by the member's
 * clock delta. The result is then read through hasValidResult and getFailureInfoListEntries, which
 * give something only after run has assigned it.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;

public class PopupClusterGetFailureInfoListThread extends Thread {

    private ExecAgentConnectDataItem execAgentConnectDataItem = null;
    /**
     * Time offset of this cluster member, passed to correctClusterMemberTime to line its times up
     * with the others.
     */
    private long execAgentDeltaTime = 0;
    private int execAgentJobId = -1;
    private int maxResultEntries = 0;
    private int failureActionType = 0;
    private boolean includeErrorSnapshotData = false;
    private boolean getReverse = false;

    /**
     * Stays null until run succeeds. A null list or any exception leaves it null, and
     * hasValidResult then reports false.
     */
    private ExecAgentFailureInfoListEntry[] result = null;

    public PopupClusterGetFailureInfoListThread(ExecAgentConnectDataItem execAgentConnectDataItem,
                                         long execAgentDeltaTime,
                                         int execAgentJobId,
                                         int maxResultEntries,
                                         int failureActionType,
                                         boolean includeErrorSnapshotData,
                                         boolean getReverse) {

        this.execAgentConnectDataItem = execAgentConnectDataItem;
        this.execAgentDeltaTime = execAgentDeltaTime;
        this.execAgentJobId = execAgentJobId;
        this.maxResultEntries = maxResultEntries;
        this.failureActionType = failureActionType;
        this.includeErrorSnapshotData = includeErrorSnapshotData;
        this.getReverse = getReverse;
    }

    public boolean hasValidResult() {
        return (result != null);
    }

    public ExecAgentFailureInfoListEntry[] getFailureInfoListEntries() {
        return result;
    }

    public void run() {
        try {
            // get the failure info list of the Execution Agent job
            ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
            ExecAgentFailureInfoList execAgentFailureInfoList =
                execAgentNetCmd.getFailureInfoList(execAgentJobId,
                                                   maxResultEntries,
                                                   failureActionType,
                                                   includeErrorSnapshotData,
                                                   getReverse);
            if (execAgentFailureInfoList != null) {
                // The list is tagged with its agent and job before the times are corrected, so
                // each entry can be traced to its source member.
                execAgentFailureInfoList.setExecAgentData(execAgentConnectDataItem, execAgentJobId);
                execAgentFailureInfoList.correctClusterMemberTime(execAgentDeltaTime);
                // result is assigned last, so a non-null result already has corrected times.
                result = execAgentFailureInfoList.getEntries();
            }
        } catch (Exception e) {
            // Failures are only printed; the caller sees them only as hasValidResult returning
            // false.
            e.printStackTrace();
        }

    }
}
