/*
 * Sends one real-time comment for a job in the background. run asks the agent for a fresh
 * performance snapshot, and when the job has a positive elapsed runtime it sends the comment
 * stamped with that time. When the agent accepts it, the comment is also stored in the local job
 * performance table under the given key. If any step fails or is skipped, an error marker is
 * stored there instead.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;

public class PopupDirectoryNavigatorDisplayLoadTestWebletThread extends Thread {

	long   execAgentId = -1L;
	int    jobId = -1;
	String jobPerformanceKey = null;
	String realTimeComment = null;
	
	public PopupDirectoryNavigatorDisplayLoadTestWebletThread(long _execAgentId, int _jobId, String _jobPerformanceKey, String _realTimeComment) {
		super();
		execAgentId = _execAgentId;
		jobId = _jobId;
		jobPerformanceKey = new String(_jobPerformanceKey);
		realTimeComment = new String(_realTimeComment);
	}
	
	public void run() {
		boolean commentAdded = false;
		ExecAgentConnectDataItem	xct_agent;
		ExecAgentNetCmd			    execAgentNetCmd;
		
		xct_agent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		execAgentNetCmd = new ExecAgentNetCmd(xct_agent);
		try {
			ExecAgentPerformanceData actPerfData = execAgentNetCmd.getJobPerformanceSnapshot(jobId, true);
			if (actPerfData != null) {
				// The elapsed runtime is the snapshot timestamp minus the test start, e.g. 90000 -
				// 30000 = 60000. A value of zero or less sends nothing, and the error marker is
				// stored.
				long elapsedRuntime = actPerfData.getTimeStamp() - actPerfData.getTestStartDate();
				if (elapsedRuntime > 0) {
					commentAdded = execAgentNetCmd.addRealTimeComment(jobId, elapsedRuntime, realTimeComment);
					if (commentAdded) {
						WebAdmin.jobPerformanceTable.putRealTimeComment(jobPerformanceKey, realTimeComment);
					}
				}
			}
		} catch (Exception e) {
			commentAdded = false;
		}	
		// The error marker goes under the same key as a successful comment would, so the failure
		// appears in the comment list; any exception while storing it is ignored.
		if (! commentAdded) {
			String error = "[!! comment not added]";
			try {
				WebAdmin.jobPerformanceTable.putRealTimeComment(jobPerformanceKey, error);
			} catch (Exception e1) {
			}
		}
	}
	
}
