package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Checks whether the exec agent of a cluster member answers (asks it for its system time).
 */
public class ExecAgentCheckKeepAliveThread extends Thread {

	private ExecAgentConnectDataItem execAgent;
	private volatile ExecAgentKeepAliveItem execAgentKeepAliveItem = null;

	public ExecAgentCheckKeepAliveThread(ExecAgentConnectDataItem execAgent) {
		this.execAgent = execAgent;
	}

	public void run() {
		boolean alive = false;
		try {
			new ExecAgentNetCmd(execAgent).getSystemTime();
			alive = true;
		}
		catch (Exception e) {
			alive = false;
		}
		execAgentKeepAliveItem = new ExecAgentKeepAliveItem(execAgent.getId(), alive);
	}

	/** The result of the check, once the thread has ended. */
	public ExecAgentKeepAliveItem getExecAgentKeepAliveItem() {
		return execAgentKeepAliveItem;
	}
}
