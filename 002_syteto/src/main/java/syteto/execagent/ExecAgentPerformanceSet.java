package syteto.execagent;

/**
 * Names the live performance data of one job on one exec agent in the web admin's tables.
 */
public class ExecAgentPerformanceSet
{
	/**
	 * The key of a job: the exec agent's host, port and job id, for example
	 * "127.0.0.1:7993/job_12".
	 */
	public static String getKey(int jobId, ExecAgentConnectDataItem execAgent)
	{
		return execAgent.getAgentHost() + ":" + execAgent.getAgentPort() + "/job_" + jobId;
	}
}
