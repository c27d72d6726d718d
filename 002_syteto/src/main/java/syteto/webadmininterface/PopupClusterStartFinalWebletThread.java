/*
 * Delivers a real-time comment to a running cluster job in the background and records the outcome
 * in the shared performance table. run asks the job controller for each agent's start status, the
 * cluster job status and the agent list. Only when the cluster job status is 3 does it try each
 * agent whose final status is 3, stopping at the first that accepts the comment. Afterwards it
 * stores either the comment or the marker "[!! comment not added]" under the job's performance set
 * key.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;

public class PopupClusterStartFinalWebletThread extends Thread
{
	private int clusterJobId = -1;
	private String realTimeComment = null;

	public PopupClusterStartFinalWebletThread(int clusterJobId, String realTimeComment)
	{
		this.clusterJobId = clusterJobId;
		// Keeps its own String instance of the comment passed in.
		this.realTimeComment = new String(realTimeComment);
	}

	public void run()
	{
		try
		{
			JobControllerNetCmd jobControllerNetCmd = new JobControllerNetCmd();
			String performanceSetKey;

			ExecAgentJobStartStatus[] execAgentJobsStartStatus = jobControllerNetCmd.getExecAgentJobsStartStatus(clusterJobId);
			ClusterJobStatus clusterJobStatus = jobControllerNetCmd.getClusterJobStatus(clusterJobId);
			ExecAgentConnectDataList execAgentList = jobControllerNetCmd.getExecAgentList(clusterJobId);

			boolean realTimeCommentAdded = false;

			// status 3: cluster job is running
			if (clusterJobStatus.getStatus() == 3)
			{
				// The offset in milliseconds from the cluster job status timestamp; a status
				// timestamp of 1,000,000 and a current time of 1,060,000 give 60000.
				final long realTimeCommentTimestamp = System.currentTimeMillis() - clusterJobStatus.getTimestamp();

				// The comment goes to at most one agent: agents whose final status is not 3 are
				// skipped, and the loop ends at the first successful add.
				for (int ind = 0; ind < execAgentJobsStartStatus.length; ind++)
				{
					int finalExecAgentReturnCode = execAgentJobsStartStatus[ind].getFinalStatus();

					// final status 3: exec agent job was started
					if (finalExecAgentReturnCode == 3)
					{
						ExecAgentConnectDataItem dataItem = execAgentList.getDataItem(execAgentJobsStartStatus[ind].getExecAgentId());
						int execAgentJobId = execAgentJobsStartStatus[ind].getExecAgentJobId();

						ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
						final boolean ok = execAgentNetCmd.addRealTimeComment(execAgentJobId, realTimeCommentTimestamp, realTimeComment);

						if (ok)
						{
							realTimeCommentAdded = true;
							break;
						}
					}
				}
			}

			// Both branches look up the same key; the marker also covers the case where the job
			// was not running.
			if (realTimeCommentAdded)
			{
				performanceSetKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(clusterJobId, ProxySnifferSettings.jobControllerHost);
				WebAdmin.clusterJobPerformanceTable.putRealTimeComment(performanceSetKey, realTimeComment);
			}
			else
			{
				performanceSetKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(clusterJobId, ProxySnifferSettings.jobControllerHost);
				WebAdmin.clusterJobPerformanceTable.putRealTimeComment(performanceSetKey, "[!! comment not added]");
			}
		}
		catch (Exception exc)
		{
			// An exception anywhere above skips the table update, so neither the comment nor the
			// marker is stored.
			exc.printStackTrace();
		}
	}
}
