package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Own texts for the status types of failed tests (see HttpTestURL.statusTypeToString()).
 */
public class ErrorStatusTypeTranslationTable
	{
	private TreeMap table = new TreeMap();		// Integer -> String

	/**
	 * sets the text of a status type; returns false if the table already had this text for it.
	 */
	public synchronized boolean put(int statusType, String translation)
		{
		Object old = table.put(Integer.valueOf(statusType), translation);
		return !translation.equals(old);
		}

	/**
	 * removes the text of a status type; returns false if there was none.
	 */
	public synchronized boolean remove(int statusType)
		{
		return table.remove(Integer.valueOf(statusType)) != null;
		}

	/**
	 * returns the text of a status type, or null.
	 */
	public synchronized String get(int statusType)
		{
		return (String) table.get(Integer.valueOf(statusType));
		}

	/**
	 * adds the texts of another table for the status types this table has no text for.
	 */
	public synchronized void mergeAdditionalTable(ErrorStatusTypeTranslationTable other)
		{
		Iterator it = other.table.entrySet().iterator();
		while (it.hasNext())
			{
			Map.Entry entry = (Map.Entry) it.next();
			if (!table.containsKey(entry.getKey()))
				table.put(entry.getKey(), entry.getValue());
			}
		}

	/**
	 * writes the table to a stream; read it with readObject().
	 */
	public synchronized void writeObject(DataOutputStream out) throws IOException
		{
		out.writeInt(table.size());
		Iterator it = table.entrySet().iterator();
		while (it.hasNext())
			{
			Map.Entry entry = (Map.Entry) it.next();
			out.writeInt(((Integer) entry.getKey()).intValue());
			out.writeUTF((String) entry.getValue());
			}
		}

	/**
	 * reads a table written by writeObject().
	 */
	public synchronized void readObject(DataInputStream in) throws IOException
		{
		int size = in.readInt();
		TreeMap newTable = new TreeMap();
		for (int i = 0; i < size; i++)
			{
			int statusType = in.readInt();
			newTable.put(Integer.valueOf(statusType), in.readUTF());
			}
		table = newTable;
		}
	}
