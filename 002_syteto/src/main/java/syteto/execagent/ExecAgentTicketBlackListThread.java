package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The service provider tickets whose jobs this exec agent refuses, kept in
 * ExecAgentTicketBlackList.dat of the working directory (one ticket id per line). The thread
 * reads the file again every RELOAD_INTERVAL_MILLIS, so ids can also be added by editing it; ids
 * added without writing to disk are kept.
 */
public class ExecAgentTicketBlackListThread extends Thread
{
	static final String BLACKLIST_FILE = "ExecAgentTicketBlackList.dat";
	static final long RELOAD_INTERVAL_MILLIS = 60000;

	private HashSet<Integer> blacklist = new HashSet<Integer>();
	private HashSet<Integer> notWritten = new HashSet<Integer>();

	public ExecAgentTicketBlackListThread()
	{
		setName("ExecAgentTicketBlackListThread");
		load();
	}

	private static File getFile()
	{
		return new File(System.getProperty("user.dir"), BLACKLIST_FILE);
	}

	private synchronized void load()
	{
		File file = getFile();
		if (!file.exists())
			return;
		HashSet<Integer> loaded = new HashSet<Integer>();
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			try
			{
				String line;
				while ((line = in.readLine()) != null)
					if (line.trim().length() > 0)
						loaded.add(Integer.valueOf(line.trim()));
			}
			finally
			{
				in.close();
			}
			loaded.addAll(notWritten);
			blacklist = loaded;
		}
		catch (Exception e)
		{
			Stdout.log("*** error: unable to read " + file.getPath() + ": " + e + " ***");
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(RELOAD_INTERVAL_MILLIS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			load();
		}
	}

	public synchronized void addTicketToBlackList(int ticketId, boolean writeToDisk)
	{
		blacklist.add(ticketId);
		if (!writeToDisk)
		{
			notWritten.add(ticketId);
			return;
		}
		try
		{
			PrintWriter out = new PrintWriter(new FileWriter(getFile()));
			int[] ids = getTicketBlacklist();
			for (int i = 0; i < ids.length; i++)
				out.println(ids[i]);
			out.close();
		}
		catch (Exception e)
		{
			Stdout.log("*** error: unable to write " + getFile().getPath() + ": " + e + " ***");
		}
	}

	public synchronized boolean ticketInBlackList(int ticketId)
	{
		return blacklist.contains(ticketId);
	}

	public synchronized int[] getTicketBlacklist()
	{
		int[] ids = new int[blacklist.size()];
		int i = 0;
		for (Iterator<Integer> it = blacklist.iterator(); it.hasNext();)
			ids[i++] = it.next().intValue();
		Arrays.sort(ids);
		return ids;
	}
}
