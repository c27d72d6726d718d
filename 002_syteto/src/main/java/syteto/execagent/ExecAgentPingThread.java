package syteto.execagent;

/**
 * Asks one exec agent for its product version and its virtual user figures, in a thread of its
 * own so that several agents are asked at once. The version stays null if the agent cannot be
 * reached; the exception then tells why.
 */
public class ExecAgentPingThread extends Thread
{
	private ExecAgentConnectDataItem execAgentConnectDataItem;
	private volatile String remotePrxVersion = null;
	private volatile ExecAgentCmdVirtualUserInfoResult virtualUserInfoResult = null;
	private volatile Exception exception = null;

	public ExecAgentPingThread(ExecAgentConnectDataItem execAgentConnectDataItem)
	{
		this.execAgentConnectDataItem = execAgentConnectDataItem;
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			ExecAgentNetCmd netCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
			remotePrxVersion = netCmd.getProxySnifferVersion();
			virtualUserInfoResult = netCmd.getVirtualUserInfo();
		}
		catch (Exception e)
		{
			exception = e;
		}
	}

	public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgentConnectDataItem; }
	public String getRemotePrxVersion() { return remotePrxVersion; }
	public ExecAgentCmdVirtualUserInfoResult getVirtualUserInfoResult() { return virtualUserInfoResult; }
	public Exception getException() { return exception; }
}
