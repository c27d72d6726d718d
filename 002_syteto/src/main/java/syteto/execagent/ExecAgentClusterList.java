package syteto.execagent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * The clusters of exec agents defined in the web admin, kept in the file
 * ExecAgentClusterData.txt of the working directory. Changes are written by writeToTextFile().
 */
public class ExecAgentClusterList
{
	private static final String DISK_FILE_NAME = "ExecAgentClusterData.txt";

	private Vector<ExecAgentClusterData> clusters = new Vector<ExecAgentClusterData>();

	public ExecAgentClusterList()
	{
	}

	private static File getDiskFile()
	{
		return new File(System.getProperty("user.dir"), DISK_FILE_NAME);
	}

	/**
	 * Fills the list from the disk file; no file gives an empty list.
	 */
	public static void readFromDisk(ExecAgentClusterList list) throws IOException
	{
		synchronized (list)
		{
			list.clusters.removeAllElements();
			File file = getDiskFile();
			if (!file.exists())
				return;
			BufferedReader in = new BufferedReader(new FileReader(file));
			try
			{
				ExecAgentClusterData data;
				while ((data = ExecAgentClusterData.readFromTextFile(in)) != null)
					list.clusters.addElement(data);
			}
			finally
			{
				in.close();
			}
		}
	}

	public synchronized void writeToTextFile() throws IOException
	{
		BufferedWriter out = new BufferedWriter(new FileWriter(getDiskFile()));
		try
		{
			for (int i = 0; i < clusters.size(); i++)
				clusters.elementAt(i).writeToTextFile(out);
		}
		finally
		{
			out.close();
		}
	}

	public synchronized ExecAgentClusterData[] getClusters()
	{
		return clusters.toArray(new ExecAgentClusterData[clusters.size()]);
	}

	/**
	 * The clusters whose name matches the pattern; * and ? are wildcards.
	 */
	public synchronized ExecAgentClusterData[] getClusters(String pattern)
	{
		String regex = ExecAgentConnectDataList.toRegex(pattern);
		Vector<ExecAgentClusterData> found = new Vector<ExecAgentClusterData>();
		for (int i = 0; i < clusters.size(); i++)
			if (clusters.elementAt(i).getClusterName().matches(regex))
				found.addElement(clusters.elementAt(i));
		return found.toArray(new ExecAgentClusterData[found.size()]);
	}

	public synchronized ExecAgentClusterData getCluster(long clusterId)
	{
		for (int i = 0; i < clusters.size(); i++)
			if (clusters.elementAt(i).getClusterId() == clusterId)
				return clusters.elementAt(i);
		return null;
	}

	public synchronized ExecAgentClusterData getCluster(String clusterName)
	{
		for (int i = 0; i < clusters.size(); i++)
			if (clusters.elementAt(i).getClusterName().compareTo(clusterName) == 0)
				return clusters.elementAt(i);
		return null;
	}

	public synchronized void addCluster(ExecAgentClusterData cluster)
	{
		clusters.addElement(cluster);
	}

	public synchronized void removeCluster(long clusterId)
	{
		ExecAgentClusterData cluster = getCluster(clusterId);
		if (cluster != null)
			clusters.removeElement(cluster);
	}

	public synchronized void removeAllClusters()
	{
		clusters.removeAllElements();
	}

	public synchronized void removeExecAgentFromClusters(long execAgentId)
	{
		for (int i = 0; i < clusters.size(); i++)
			clusters.elementAt(i).removeMember(execAgentId);
	}

	public synchronized void updateExecAgentLoadFactorOnClusters(long execAgentId, float loadFactor)
	{
		for (int i = 0; i < clusters.size(); i++)
		{
			ExecAgentClusterDataMember member = clusters.elementAt(i).getMember(execAgentId);
			if (member != null)
				member.setLoadFactor(loadFactor);
		}
	}
}
