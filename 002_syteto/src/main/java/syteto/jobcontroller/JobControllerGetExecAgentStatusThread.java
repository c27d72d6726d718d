package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Gets the status of the job of one cluster member. It reads the start status that the job
 * controller keeps for the member (still starting while there is none); a running job is looked up
 * on its exec agent, and once the exec agent reports it completed, the start status is changed to
 * completed for good. A running job whose exec agent does not answer stays running.
 */
public class JobControllerGetExecAgentStatusThread extends Thread {

	private int clusterJobId;
	private long execAgentId;
	private volatile ExecAgentJobStartStatus jobStatus = null;

	public JobControllerGetExecAgentStatusThread(int clusterJobId, long execAgentId) {
		this.clusterJobId = clusterJobId;
		this.execAgentId = execAgentId;
	}

	public void run() {
		String startStatusFileName = JobControllerClientThread.getExecAgentJobStartStatusFileName(clusterJobId, execAgentId);
		ExecAgentJobStartStatus status = null;
		try {
			if (new File(startStatusFileName).exists()) {
				status = JobControllerClientThread.getExecAgentJobStartStatus(clusterJobId, execAgentId);
				if (status.getFinalStatus() == 3) {
					int execAgentJobStatus = new ExecAgentNetCmd(readExecAgent()).getJobStatus(status.getExecAgentJobId());
					if (execAgentJobStatus == ExecAgentJob.JOB_STATUS_COMPLETED) {
						status.setFinalStatus(4);
						status.writeToTextFile(startStatusFileName);
					}
				}
			}
			else {
				status = new ExecAgentJobStartStatus(execAgentId, readExecAgent().getDescription(), -1, 0, 1, "");
			}
		}
		catch (Exception e) {
			if (status == null) {
				status = new ExecAgentJobStartStatus(execAgentId, "", -1, 0, 1, "");
			}
		}
		jobStatus = status;
	}

	/** The connect data of the member's exec agent, kept in its subdirectory. */
	private ExecAgentConnectDataItem readExecAgent() throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(JobControllerClientThread.getExecAgentSubdir(clusterJobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgent.dat"));
		try {
			return ExecAgentConnectDataItem.readFromTextFile(in);
		}
		finally {
			in.close();
		}
	}

	/** The status, once the thread has ended. */
	public ExecAgentJobStartStatus getJobStatus() {
		return jobStatus;
	}
}
