package syteto.execagent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * The exec agents known to the web admin (or to one cluster job of the job controller). The list
 * of the web admin is kept in the file ExecAgentConnectData.txt of the working directory; every
 * add, update and delete writes it back at once. When no list is stored yet, it holds the
 * "Local Exec Agent" on 127.0.0.1, port 7993, plain protocol.
 */
public class ExecAgentConnectDataList
{
	private static final String DISK_FILE_NAME = "ExecAgentConnectData.txt";
	private static final String LOCAL_EXEC_AGENT = "Local Exec Agent";

	private Vector<ExecAgentConnectDataItem> items = new Vector<ExecAgentConnectDataItem>();
	private File file = null;		// the file that add/update/delete write to, null = none

	public ExecAgentConnectDataList()
	{
	}

	private static File getDiskFile()
	{
		return new File(System.getProperty("user.dir"), DISK_FILE_NAME);
	}

	/**
	 * Fills the list from the web admin's file, creating that file with the local exec agent when
	 * it does not exist yet.
	 */
	public static void readFromDisk(ExecAgentConnectDataList list) throws IOException
	{
		File diskFile = getDiskFile();
		list.file = diskFile;
		if (!diskFile.exists())
		{
			list.items.removeAllElements();
			ExecAgentConnectDataItem local = new ExecAgentConnectDataItem(LOCAL_EXEC_AGENT, "127.0.0.1", 7993, 1, null, null);
			list.items.addElement(local);
			list.writeToTextFile();
			return;
		}
		list.readFromTextFile(diskFile);
		list.file = diskFile;
	}

	public void readFromTextFile(File inFile) throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(inFile));
		try
		{
			items.removeAllElements();
			ExecAgentConnectDataItem item;
			while ((item = ExecAgentConnectDataItem.readFromTextFile(in)) != null)
				items.addElement(item);
		}
		finally
		{
			in.close();
		}
	}

	public void writeToTextFile(File outFile) throws IOException
	{
		BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
		try
		{
			for (int i = 0; i < items.size(); i++)
				items.elementAt(i).writeToTextFile(out);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Writes the list back to the file it was read from (the web admin's file by default).
	 */
	public void writeToTextFile() throws IOException
	{
		writeToTextFile(file != null ? file : getDiskFile());
	}

	private void save() throws IOException
	{
		if (file != null)
			writeToTextFile();
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
			items.elementAt(i).writeObject(dos);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		items.removeAllElements();
		int n = dis.readInt();
		for (int i = 0; i < n; i++)
		{
			ExecAgentConnectDataItem item = new ExecAgentConnectDataItem();
			item.readObject(dis);
			items.addElement(item);
		}
	}

	public synchronized ExecAgentConnectDataItem[] getDataItemList()
	{
		return items.toArray(new ExecAgentConnectDataItem[items.size()]);
	}

	public synchronized ExecAgentConnectDataItem getDataItem(long id)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getId() == id)
				return items.elementAt(i);
		return null;
	}

	/**
	 * The item with this description, or else the one with this host; null if none.
	 */
	public synchronized ExecAgentConnectDataItem getDataItem(String descriptionOrHost)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getDescription().compareTo(descriptionOrHost) == 0)
				return items.elementAt(i);
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getAgentHost().compareTo(descriptionOrHost) == 0)
				return items.elementAt(i);
		return null;
	}

	/**
	 * The items whose description matches the pattern; * and ? are wildcards.
	 */
	public synchronized ExecAgentConnectDataItem[] getDataItems(String pattern)
	{
		String regex = toRegex(pattern);
		Vector<ExecAgentConnectDataItem> found = new Vector<ExecAgentConnectDataItem>();
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getDescription().matches(regex))
				found.addElement(items.elementAt(i));
		return found.toArray(new ExecAgentConnectDataItem[found.size()]);
	}

	static String toRegex(String pattern)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*')
				sb.append(".*");
			else if (c == '?')
				sb.append('.');
			else if (Character.isLetterOrDigit(c))
				sb.append(c);
			else
				sb.append('\\').append(c);
		}
		return sb.toString();
	}

	/**
	 * The "Local Exec Agent", else the first item; an empty list gets the local exec agent.
	 */
	public synchronized ExecAgentConnectDataItem getDefaultDataItem()
	{
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getDescription().compareTo(LOCAL_EXEC_AGENT) == 0)
				return items.elementAt(i);
		if (items.size() == 0)
			items.addElement(new ExecAgentConnectDataItem(LOCAL_EXEC_AGENT, "127.0.0.1", 7993, 1, null, null));
		return items.elementAt(0);
	}

	public synchronized HashMap getDataItemListIdMap()
	{
		HashMap map = new HashMap();
		for (int i = 0; i < items.size(); i++)
			map.put(new Long(items.elementAt(i).getId()), items.elementAt(i));
		return map;
	}

	public synchronized HashMap getDataItemListDescriptionMap()
	{
		HashMap map = new HashMap();
		for (int i = 0; i < items.size(); i++)
			map.put(items.elementAt(i).getDescription(), items.elementAt(i));
		return map;
	}

	private void makeIdUnique(ExecAgentConnectDataItem item)
	{
		while (getDataItem(item.getId()) != null)
			item.setId(item.getId() + 1);
	}

	public synchronized void addDataItem(ExecAgentConnectDataItem item) throws IOException
	{
		makeIdUnique(item);
		items.addElement(item);
		save();
	}

	/**
	 * Adds the item right after the item with the given id (at the end if there is none).
	 */
	public synchronized void addDataItem(ExecAgentConnectDataItem item, long afterId) throws IOException
	{
		makeIdUnique(item);
		int pos = items.size();
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getId() == afterId)
				pos = i + 1;
		items.insertElementAt(item, pos);
		save();
	}

	/**
	 * Replaces the item that has the same id.
	 */
	public synchronized void updateDataIten(ExecAgentConnectDataItem item) throws IOException
	{
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getId() == item.getId())
			{
				items.setElementAt(item, i);
				save();
				return;
			}
	}

	public synchronized void deleteDataItem(long id) throws IOException
	{
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i).getId() == id)
			{
				items.removeElementAt(i);
				save();
				return;
			}
	}

	public synchronized void deleteDataItems(long[] ids) throws IOException
	{
		for (int j = 0; j < ids.length; j++)
			for (int i = 0; i < items.size(); i++)
				if (items.elementAt(i).getId() == ids[j])
				{
					items.removeElementAt(i);
					break;
				}
		save();
	}

	public synchronized void deleteAllDataItems() throws IOException
	{
		items.removeAllElements();
		save();
	}

	public synchronized void setClusterMemberLocalId(long id, short localId)
	{
		ExecAgentConnectDataItem item = getDataItem(id);
		if (item != null)
			item.setClusterMemberLocalId(localId);
	}

	public synchronized void setClusterJobId(long id, int clusterJobId)
	{
		ExecAgentConnectDataItem item = getDataItem(id);
		if (item != null)
			item.setClusterJobId(clusterJobId);
	}
}
