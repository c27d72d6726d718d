package syteto.jobcontroller;

import syteto.proxysniffer.Stdout;

/**
 * Waits until the start thread of a cluster member has ended and writes the member's start status
 * (execAgentStart.out in its subdirectory): running, or start failed with the message of the
 * failure.
 */
public class JobControllerStartExecAgentJobStatusThread extends Thread {

	private JobControllerStartExecAgentJobThread jobStarter;

	public JobControllerStartExecAgentJobStatusThread(JobControllerStartExecAgentJobThread jobStarter) {
		this.jobStarter = jobStarter;
	}

	public void run() {
		try {
			jobStarter.join();
		}
		catch (InterruptedException e) {
			return;
		}

		int finalStatus = 3;
		String startExceptionMessage = "";
		if (jobStarter.getStartupException() != null) {
			finalStatus = 2;
			startExceptionMessage = jobStarter.getStartupException().toString();
		}

		String description = jobStarter.getExecAgentDescription();
		if (jobStarter.getExecAgentConnectDataItem() != null) {
			description = jobStarter.getExecAgentConnectDataItem().getDescription();
		}

		ExecAgentJobStartStatus status = new ExecAgentJobStartStatus(
			jobStarter.getExecAgentId(),
			description,
			jobStarter.getExecAgentJobId(),
			jobStarter.getExecAgentDeltaTime(),
			finalStatus,
			startExceptionMessage);
		try {
			status.writeToTextFile(JobControllerClientThread.getExecAgentJobStartStatusFileName(jobStarter.getClusterJobId(), jobStarter.getExecAgentId()));
		}
		catch (Exception e) {
			Stdout.log(e);
		}
	}
}
