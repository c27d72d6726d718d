package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A named cluster of exec agents. Stored as a block of lines in text files (see
 * writeToTextFile()) and sent through ObjectTransfer to the job controller.
 */
public class ExecAgentClusterData
{
	private static final String BLOCK_START = "[Cluster]";
	private static final String BLOCK_END = "[End]";

	private long clusterId = -1;
	private String clusterName = "";
	private Vector<ExecAgentClusterDataMember> members = new Vector<ExecAgentClusterDataMember>();

	public ExecAgentClusterData()
	{
	}

	public ExecAgentClusterData(long clusterId, String clusterName)
	{
		this.clusterId = clusterId;
		this.clusterName = clusterName;
	}

	public long getClusterId() { return clusterId; }

	public void setClusterId(long clusterId) { this.clusterId = clusterId; }

	public String getClusterName() { return clusterName; }
	public void setClusterName(String clusterName) { this.clusterName = clusterName; }

	public synchronized ExecAgentClusterDataMember[] getMembers()
	{
		return members.toArray(new ExecAgentClusterDataMember[members.size()]);
	}

	public synchronized ExecAgentClusterDataMember getMember(long execAgentId)
	{
		for (int i = 0; i < members.size(); i++)
			if (members.elementAt(i).getExecAgentId() == execAgentId)
				return members.elementAt(i);
		return null;
	}

	public boolean isMember(long execAgentId)
	{
		return getMember(execAgentId) != null;
	}

	/**
	 * Adds the member unless its exec agent is already a member.
	 */
	public synchronized void addMember(ExecAgentClusterDataMember member)
	{
		if (isMember(member.getExecAgentId()))
			return;
		members.addElement(member);
	}

	public synchronized void removeMember(long execAgentId)
	{
		ExecAgentClusterDataMember member = getMember(execAgentId);
		if (member != null)
			members.removeElement(member);
	}

	public synchronized void removeAllMembers()
	{
		members.removeAllElements();
	}

	public synchronized float getMembersLoadFactorSum()
	{
		float sum = 0f;
		for (int i = 0; i < members.size(); i++)
			sum += members.elementAt(i).getLoadFactor();
		return sum;
	}

	/**
	 * The member's load factor as a percentage of the sum of all load factors (0 if it is no
	 * member or the sum is 0).
	 */
	public synchronized float getLoadFactorPercent(long execAgentId)
	{
		ExecAgentClusterDataMember member = getMember(execAgentId);
		float sum = getMembersLoadFactorSum();
		if (member == null || sum <= 0f)
			return 0f;
		return 100f * member.getLoadFactor() / sum;
	}

	public synchronized int getTotalConcurrentUsers()
	{
		int sum = 0;
		for (int i = 0; i < members.size(); i++)
			sum += members.elementAt(i).getConcurrentUsers();
		return sum;
	}

	public synchronized void updateConcurrentUsers(long execAgentId, int concurrentUsers)
	{
		ExecAgentClusterDataMember member = getMember(execAgentId);
		if (member != null)
			member.setConcurrentUsers(concurrentUsers);
	}

	/**
	 * Splits the users over the members in proportion to their load factors (equally when all
	 * load factors are 0). The parts add up to the given total; the users left over after rounding
	 * down go one by one to the members with the largest remainders, the first member winning a
	 * tie. Returns one entry per member, in member order.
	 */
	public synchronized int[] splitUsers(int totalUsers)
	{
		int n = members.size();
		int[] result = new int[n];
		if (n == 0 || totalUsers <= 0)
			return result;
		float sum = getMembersLoadFactorSum();
		double[] exact = new double[n];
		int assigned = 0;
		for (int i = 0; i < n; i++)
		{
			double share = sum > 0f ? members.elementAt(i).getLoadFactor() / sum : 1.0 / n;
			exact[i] = totalUsers * share;
			result[i] = (int) Math.floor(exact[i] + 1e-9);
			assigned += result[i];
		}
		while (assigned < totalUsers)
		{
			int best = 0;
			double bestRest = -1.0;
			for (int i = 0; i < n; i++)
			{
				double rest = exact[i] - result[i];
				if (rest > bestRest + 1e-9)
				{
					best = i;
					bestRest = rest;
				}
			}
			result[best]++;
			exact[best] = result[best];		// one extra user per member at most
			assigned++;
		}
		return result;
	}

	public static void sortByClusterNameIgnoreCase(ExecAgentClusterData[] clusters)
	{
		Arrays.sort(clusters, new Comparator<ExecAgentClusterData>()
		{
			public int compare(ExecAgentClusterData a, ExecAgentClusterData b)
			{
				return a.getClusterName().compareToIgnoreCase(b.getClusterName());
			}
		});
	}

	public synchronized void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeLong(clusterId);
		ObjectTransfer.writeObjectString(dos, clusterName);
		dos.writeInt(members.size());
		for (int i = 0; i < members.size(); i++)
		{
			ExecAgentClusterDataMember m = members.elementAt(i);
			dos.writeLong(m.getExecAgentId());
			dos.writeFloat(m.getLoadFactor());
			dos.writeInt(m.getConcurrentUsers());
		}
	}

	public synchronized void readObject(DataInputStream dis) throws IOException
	{
		clusterId = dis.readLong();
		clusterName = ObjectTransfer.readObjectString(dis);
		members.removeAllElements();
		int n = dis.readInt();
		for (int i = 0; i < n; i++)
		{
			ExecAgentClusterDataMember m = new ExecAgentClusterDataMember(clusterId, dis.readLong(), dis.readFloat());
			m.setConcurrentUsers(dis.readInt());
			members.addElement(m);
		}
	}

	/**
	 * Writes a start line, "id=", "name=" and one "member=execAgentId;loadFactor;users" line per
	 * member, and an end line.
	 */
	public synchronized void writeToTextFile(BufferedWriter out) throws IOException
	{
		out.write(BLOCK_START); out.newLine();
		out.write("id=" + clusterId); out.newLine();
		out.write("name=" + clusterName.replace("\r", " ").replace("\n", " ")); out.newLine();
		for (int i = 0; i < members.size(); i++)
		{
			ExecAgentClusterDataMember m = members.elementAt(i);
			out.write("member=" + m.getExecAgentId() + ";" + m.getLoadFactor() + ";" + m.getConcurrentUsers());
			out.newLine();
		}
		out.write(BLOCK_END); out.newLine();
	}

	/**
	 * Reads the next block written by writeToTextFile(); returns null at the end of the file.
	 */
	public static ExecAgentClusterData readFromTextFile(BufferedReader in) throws IOException
	{
		String line = in.readLine();
		while (line != null && line.trim().compareTo(BLOCK_START) != 0)
			line = in.readLine();
		if (line == null)
			return null;
		ExecAgentClusterData data = new ExecAgentClusterData();
		while ((line = in.readLine()) != null && line.trim().compareTo(BLOCK_END) != 0)
		{
			if (line.startsWith("id="))
				data.clusterId = Long.parseLong(line.substring(3).trim());
			else if (line.startsWith("name="))
				data.clusterName = line.substring(5);
			else if (line.startsWith("member="))
			{
				String[] parts = line.substring(7).split(";");
				ExecAgentClusterDataMember m = new ExecAgentClusterDataMember(data.clusterId, Long.parseLong(parts[0].trim()), Float.parseFloat(parts[1].trim()));
				if (parts.length > 2)
					m.setConcurrentUsers(Integer.parseInt(parts[2].trim()));
				data.members.addElement(m);
			}
		}
		return data;
	}
}
