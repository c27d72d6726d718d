package syteto.execagent;

/**
 * One exec agent in a cluster: its id, its load factor (its share of the users relative to the
 * other members) and, for a cluster job, the users it runs.
 */
public class ExecAgentClusterDataMember
{
	private long clusterId;
	private long execAgentId;
	private float loadFactor;
	private int concurrentUsers = 0;

	public ExecAgentClusterDataMember(long clusterId, long execAgentId, float loadFactor)
	{
		this.clusterId = clusterId;
		this.execAgentId = execAgentId;
		this.loadFactor = loadFactor;
	}

	public long getExecAgentId() { return execAgentId; }
	public float getLoadFactor() { return loadFactor; }
	public void setLoadFactor(float loadFactor) { this.loadFactor = loadFactor; }
	public int getConcurrentUsers() { return concurrentUsers; }
	public void setConcurrentUsers(int concurrentUsers) { this.concurrentUsers = concurrentUsers; }
}
