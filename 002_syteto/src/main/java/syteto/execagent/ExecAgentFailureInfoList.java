package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The failures of a running job, as its JVM reports them.
 */
public class ExecAgentFailureInfoList
{
	private ExecAgentFailureInfoListEntry[] entries = new ExecAgentFailureInfoListEntry[0];

	public ExecAgentFailureInfoList()
	{
	}

	public ExecAgentFailureInfoList(ExecAgentFailureInfoListEntry[] entries)
	{
		this.entries = entries;
	}

	public ExecAgentFailureInfoListEntry[] getEntries() { return entries; }

	/**
	 * Marks every entry as coming from this exec agent and job.
	 */
	public void setExecAgentData(ExecAgentConnectDataItem execAgentConnectDataItem, int execAgentJobId)
	{
		for (int i = 0; i < entries.length; i++)
			entries[i].setExecAgentData(execAgentConnectDataItem, execAgentJobId);
	}

	public void correctClusterMemberTime(long deltaMillis)
	{
		for (int i = 0; i < entries.length; i++)
			if (entries[i].getFailureInfo() != null)
				entries[i].getFailureInfo().correctClusterMemberTime(deltaMillis);
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeInt(entries.length);
		for (int i = 0; i < entries.length; i++)
			entries[i].writeObject(dos);
		dos.flush();
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		entries = new ExecAgentFailureInfoListEntry[dis.readInt()];
		for (int i = 0; i < entries.length; i++)
		{
			entries[i] = new ExecAgentFailureInfoListEntry();
			entries[i].readObject(dis);
		}
	}
}
