package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The network traffic that the jobs of each service provider ticket have used, in bytes, kept in
 * ExecAgentTicketTraffic.dat of the exec agent's working directory ("ticketId bytes" per line).
 */
public class ExecAgentTicketMaxTrafficTable
{
	static final String TRAFFIC_FILE = "ExecAgentTicketTraffic.dat";

	private final HashMap<Integer, Long> trafficBytes = new HashMap<Integer, Long>();

	public ExecAgentTicketMaxTrafficTable()
	{
		File file = getFile();
		if (!file.exists())
			return;
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() >= 2)
					trafficBytes.put(Integer.valueOf(st.nextToken()), Long.valueOf(st.nextToken()));
			}
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("*** exec agent not started - unable to read " + file.getPath() + ": " + e + " ***");
		}
	}

	private static File getFile()
	{
		return new File(ExecAgent.getWorkingDirectory() != null ? ExecAgent.getWorkingDirectory() : System.getProperty("user.dir"), TRAFFIC_FILE);
	}

	/**
	 * Adds the bytes to the ticket's traffic; writeToDisk stores the whole table at once.
	 */
	public synchronized void addTraffic(int ticketId, long bytes, boolean writeToDisk) throws IOException
	{
		Long old = trafficBytes.get(ticketId);
		trafficBytes.put(ticketId, (old == null ? 0L : old.longValue()) + Math.max(0, bytes));
		if (writeToDisk)
		{
			PrintWriter out = new PrintWriter(new FileWriter(getFile()));
			Integer[] tickets = getTicketList();
			for (int i = 0; i < tickets.length; i++)
				out.println(tickets[i] + " " + trafficBytes.get(tickets[i]));
			out.close();
		}
	}

	/**
	 * The ticket's traffic in megabytes (1 MB = 1024 * 1024 bytes), 0 for an unknown ticket.
	 */
	public synchronized float getTrafficMb(int ticketId)
	{
		Long bytes = trafficBytes.get(ticketId);
		return bytes == null ? 0f : bytes.longValue() / (1024f * 1024f);
	}

	public synchronized Integer[] getTicketList()
	{
		return trafficBytes.keySet().toArray(new Integer[trafficBytes.size()]);
	}

	public static void sortTicketList(Integer[] ticketList)
	{
		Arrays.sort(ticketList);
	}
}
