package syteto.execagent;

/**
 * What ExecAgentClientThread's job start gives back: the result sent to the client and the job
 * thread it started (null if the start failed).
 */
public class ExecAgentClientThreadStartJobResult
{
	private ExecAgentStartJobResult execAgentStartJobResult;
	private ExecAgentJobThread jobThread;

	public ExecAgentClientThreadStartJobResult(ExecAgentStartJobResult execAgentStartJobResult, ExecAgentJobThread jobThread)
	{
		this.execAgentStartJobResult = execAgentStartJobResult;
		this.jobThread = jobThread;
	}

	public ExecAgentStartJobResult getExecAgentStartJobResult() { return execAgentStartJobResult; }
}
