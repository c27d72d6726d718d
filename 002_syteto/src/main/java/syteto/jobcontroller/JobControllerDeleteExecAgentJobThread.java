package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.Stdout;

/**
 * Deletes the job of one cluster member (and its files) on its exec agent.
 */
public class JobControllerDeleteExecAgentJobThread extends Thread {

	private ExecAgentJobStartStatus jobStartStatus;
	private ExecAgentConnectDataItem execAgent;

	public JobControllerDeleteExecAgentJobThread(ExecAgentJobStartStatus jobStartStatus, ExecAgentConnectDataItem execAgent) {
		this.jobStartStatus = jobStartStatus;
		this.execAgent = execAgent;
	}

	public void run() {
		try {
			new ExecAgentNetCmd(execAgent).deleteJob(jobStartStatus.getExecAgentJobId());
		}
		catch (Exception e) {
			Stdout.log("*** unable to delete exec agent job " + jobStartStatus.getExecAgentJobId() + " on '" + execAgent.getDescription() + "' ***");
			Stdout.log(e);
		}
	}
}
