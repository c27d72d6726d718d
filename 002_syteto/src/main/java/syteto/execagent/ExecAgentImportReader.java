package syteto.execagent;

import syteto.utils.Base64Decoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads (and writes) the text file that imports (exports) the exec agents and clusters of the web
 * admin. One command per line; lines starting with # are comments; names are in double quotes:
 * <pre>
 * delete all
 * delete ExecAgent "&lt;description&gt;"          (* and ? are wildcards)
 * delete Cluster "&lt;name&gt;"                   (* and ? are wildcards)
 * add ExecAgent "&lt;description&gt;" -host &lt;host&gt; [-port &lt;n&gt;] [-protocol plain|http|https] [-loadFactor &lt;f&gt;]
 *     [-auth &lt;base64(user:password)&gt;] [-proxyHost &lt;host&gt;] [-proxyPort &lt;n&gt;] [-proxyAuth &lt;base64(user:password)&gt;]
 * add Cluster "&lt;name&gt;" contains "&lt;exec agent description 1&gt;" .. "&lt;exec agent description N&gt;"
 * </pre>
 * A cluster member gets the load factor of the exec agent of that description in the same file,
 * else 1.
 */
public class ExecAgentImportReader
{
	private BufferedReader reader;
	private boolean doDeleteAll = false;
	private Vector deleteExecAgentVector = new Vector();
	private Vector deleteClusterVector = new Vector();
	private Vector addExecAgentVector = new Vector();
	private HashMap addClusterMap = new HashMap();

	public ExecAgentImportReader(Reader reader)
	{
		this.reader = new BufferedReader(reader);
	}

	public boolean getDoDeleteAll() { return doDeleteAll; }
	public Vector getDeleteExecAgentVector() { return deleteExecAgentVector; }
	public Vector getDeleteClusterVector() { return deleteClusterVector; }
	public Vector getAddExecAgentVector() { return addExecAgentVector; }
	/** cluster name to a HashMap of exec agent description to its load factor (Float) */
	public HashMap getAddClusterMap() { return addClusterMap; }

	public void close() throws IOException
	{
		reader.close();
	}

	/**
	 * Splits a line into words; a part in double quotes is one word (without the quotes).
	 */
	static Vector<String> tokenize(String line)
	{
		Vector<String> words = new Vector<String>();
		int i = 0;
		while (i < line.length())
		{
			char c = line.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '"')
			{
				int end = line.indexOf('"', i + 1);
				if (end < 0)
					end = line.length();
				words.addElement(line.substring(i + 1, end));
				i = end + 1;
			}
			else
			{
				int end = i;
				while (end < line.length() && !Character.isWhitespace(line.charAt(end)))
					end++;
				words.addElement(line.substring(i, end));
				i = end;
			}
		}
		return words;
	}

	private static String[] decodeAuth(String base64)
	{
		String decoded = new Base64Decoder(base64).processString();
		int colon = decoded.indexOf(':');
		String user = colon < 0 ? decoded : decoded.substring(0, colon);
		String pwd = colon < 0 ? "" : decoded.substring(colon + 1);
		return new String[] { user, pwd };
	}

	/**
	 * Parses the whole file; lines that are no valid command are ignored.
	 */
	public void execute() throws IOException
	{
		HashMap<String, Vector<String>> clusterMembers = new HashMap<String, Vector<String>>();
		HashMap<String, Float> loadFactors = new HashMap<String, Float>();
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			Vector<String> w = tokenize(line);
			if (w.size() >= 2 && w.elementAt(0).equalsIgnoreCase("delete") && w.elementAt(1).equalsIgnoreCase("all"))
				doDeleteAll = true;
			else if (w.size() >= 3 && w.elementAt(0).equalsIgnoreCase("delete") && w.elementAt(1).equalsIgnoreCase("ExecAgent"))
				deleteExecAgentVector.addElement(w.elementAt(2));
			else if (w.size() >= 3 && w.elementAt(0).equalsIgnoreCase("delete") && w.elementAt(1).equalsIgnoreCase("Cluster"))
				deleteClusterVector.addElement(w.elementAt(2));
			else if (w.size() >= 3 && w.elementAt(0).equalsIgnoreCase("add") && w.elementAt(1).equalsIgnoreCase("ExecAgent"))
			{
				ExecAgentConnectDataItem item = parseExecAgent(w);
				if (item != null)
				{
					addExecAgentVector.addElement(item);
					loadFactors.put(item.getDescription(), new Float(item.getLoadFactor()));
				}
			}
			else if (w.size() >= 4 && w.elementAt(0).equalsIgnoreCase("add") && w.elementAt(1).equalsIgnoreCase("Cluster") && w.elementAt(3).equalsIgnoreCase("contains"))
			{
				Vector<String> members = new Vector<String>();
				for (int i = 4; i < w.size(); i++)
					members.addElement(w.elementAt(i));
				clusterMembers.put(w.elementAt(2), members);
			}
		}
		for (String clusterName : clusterMembers.keySet())
		{
			HashMap members = new HashMap();
			for (String description : clusterMembers.get(clusterName))
			{
				Float factor = loadFactors.get(description);
				members.put(description, factor != null ? factor : new Float(1.0f));
			}
			addClusterMap.put(clusterName, members);
		}
	}

	private static ExecAgentConnectDataItem parseExecAgent(Vector<String> w)
	{
		String description = w.elementAt(2);
		String host = "";
		int port = 7993;
		int protocol = 1;
		float loadFactor = 1.0f;
		String[] auth = null;
		String proxyHost = null;
		int proxyPort = -1;
		String[] proxyAuth = null;
		try
		{
			for (int i = 3; i + 1 < w.size(); i += 2)
			{
				String option = w.elementAt(i);
				String value = w.elementAt(i + 1);
				if (option.equalsIgnoreCase("-host")) host = value;
				else if (option.equalsIgnoreCase("-port")) port = Integer.parseInt(value);
				else if (option.equalsIgnoreCase("-protocol"))
					protocol = value.equalsIgnoreCase("https") ? 3 : value.equalsIgnoreCase("http") ? 2 : 1;
				else if (option.equalsIgnoreCase("-loadFactor")) loadFactor = Float.parseFloat(value);
				else if (option.equalsIgnoreCase("-auth")) auth = decodeAuth(value);
				else if (option.equalsIgnoreCase("-proxyHost")) proxyHost = value;
				else if (option.equalsIgnoreCase("-proxyPort")) proxyPort = Integer.parseInt(value);
				else if (option.equalsIgnoreCase("-proxyAuth")) proxyAuth = decodeAuth(value);
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		ExecAgentConnectDataItem item = new ExecAgentConnectDataItem(description, host, port, protocol, auth == null ? null : auth[0], auth == null ? null : auth[1]);
		item.setLoadFactor(loadFactor);
		if (proxyHost != null && proxyPort > 0)
			item.setProxy(proxyHost, proxyPort, proxyAuth == null ? null : proxyAuth[0], proxyAuth == null ? null : proxyAuth[1]);
		return item;
	}

	/**
	 * Writes the import commands for all exec agents and clusters (exportOption 1) or for one
	 * cluster and its exec agents (2), the exec agents sorted by description (sortOrder 1) or by
	 * host (2); with addComment, a comment line before each exec agent names its clusters.
	 */
	public static void writeExportFile(PrintWriter out, ExecAgentConnectDataList dataList, ExecAgentClusterList clusterList,
			int exportOption, long clusterId, int sortOrder, boolean addComment)
	{
		ExecAgentClusterData[] clusters = clusterList.getClusters();
		if (exportOption == 2)
		{
			ExecAgentClusterData cluster = clusterList.getCluster(clusterId);
			clusters = cluster == null ? new ExecAgentClusterData[0] : new ExecAgentClusterData[] { cluster };
		}
		ExecAgentClusterData.sortByClusterNameIgnoreCase(clusters);

		ExecAgentConnectDataItem[] items = dataList.getDataItemList();
		if (exportOption == 2)
		{
			Vector<ExecAgentConnectDataItem> members = new Vector<ExecAgentConnectDataItem>();
			for (int i = 0; i < items.length; i++)
				if (clusters.length > 0 && clusters[0].isMember(items[i].getId()))
					members.addElement(items[i]);
			items = members.toArray(new ExecAgentConnectDataItem[members.size()]);
		}
		if (sortOrder == 2)
			ExecAgentConnectDataItem.sortByAgentHostIgnoreCase(items);
		else
			ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(items);

		for (int i = 0; i < items.length; i++)
		{
			ExecAgentConnectDataItem item = items[i];
			if (addComment)
			{
				StringBuffer names = new ExecAgentClusterNames(clusterList.getClusters(), item.getId()).text;
				out.println("# member of clusters: " + (names.length() == 0 ? "-" : names.toString()));
			}
			StringBuffer sb = new StringBuffer();
			sb.append("add ExecAgent \"" + item.getDescription() + "\" -host " + item.getAgentHost() + " -port " + item.getAgentPort()
					+ " -protocol " + ExecAgentConnectDataItem.protocolToString(item.getProtocol()) + " -loadFactor " + item.getLoadFactor());
			if (item.getAgentAuthorization() != null)
				sb.append(" -auth " + item.getAgentAuthorization());
			if (item.hasProxy())
			{
				sb.append(" -proxyHost " + item.getProxyHost() + " -proxyPort " + item.getProxyPort());
				if (item.getProxyAuthUsername().length() > 0)
					sb.append(" -proxyAuth " + syteto.utils.Base64Encoder.encode(item.getProxyAuthUsername() + ":" + item.getProxyAuthPassword()));
			}
			out.println(sb.toString());
		}

		for (int i = 0; i < clusters.length; i++)
		{
			StringBuffer sb = new StringBuffer("add Cluster \"" + clusters[i].getClusterName() + "\" contains");
			ExecAgentClusterDataMember[] members = clusters[i].getMembers();
			for (int j = 0; j < members.length; j++)
			{
				ExecAgentConnectDataItem item = dataList.getDataItem(members[j].getExecAgentId());
				if (item != null)
					sb.append(" \"" + item.getDescription() + "\"");
			}
			out.println(sb.toString());
		}
	}

	/**
	 * The names of the clusters that have an exec agent as member, comma separated.
	 */
	private static class ExecAgentClusterNames
	{
		StringBuffer text = new StringBuffer();

		ExecAgentClusterNames(ExecAgentClusterData[] clusters, long execAgentId)
		{
			for (int i = 0; i < clusters.length; i++)
				if (clusters[i].isMember(execAgentId))
				{
					if (text.length() > 0)
						text.append(", ");
					text.append(clusters[i].getClusterName());
				}
		}
	}
}
