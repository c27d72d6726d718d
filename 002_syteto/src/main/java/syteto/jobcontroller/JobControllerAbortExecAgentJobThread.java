package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.Stdout;

/**
 * Aborts the running job of one cluster member on its exec agent.
 */
public class JobControllerAbortExecAgentJobThread extends Thread {

	private ExecAgentJobStartStatus jobStartStatus;
	private ExecAgentConnectDataItem execAgent;

	public JobControllerAbortExecAgentJobThread(ExecAgentJobStartStatus jobStartStatus, ExecAgentConnectDataItem execAgent) {
		this.jobStartStatus = jobStartStatus;
		this.execAgent = execAgent;
	}

	public void run() {
		try {
			new ExecAgentNetCmd(execAgent).abortRunningJob(jobStartStatus.getExecAgentJobId());
			Stdout.log("exec agent job " + jobStartStatus.getExecAgentJobId() + " on '" + execAgent.getDescription() + "' aborted");
		}
		catch (Exception e) {
			Stdout.log("*** unable to abort exec agent job " + jobStartStatus.getExecAgentJobId() + " on '" + execAgent.getDescription() + "' ***");
			Stdout.log(e);
		}
	}
}
