package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Counts the virtual users of the running jobs, in total and per service provider ticket, the
 * users of registered stand-alone programs included. Its thread checks once a minute that the
 * local ticket is still valid and, in debug mode, logs the counts.
 */
public class ExecAgentTicketWatchdog extends Thread
{
	private static final long CHECK_INTERVAL_MILLIS = 60000;

	private static final HashMap<Integer, Integer> jobUsers = new HashMap<Integer, Integer>();
	private static final HashMap<Integer, HashMap<Integer, Integer>> ticketJobUsers = new HashMap<Integer, HashMap<Integer, Integer>>();

	private boolean debugMode;

	public ExecAgentTicketWatchdog(boolean debugMode)
	{
		this.debugMode = debugMode;
		setName("ExecAgentTicketWatchdog");
	}

	public static synchronized void addJob(int jobId, int users)
	{
		jobUsers.put(jobId, users);
	}

	public static synchronized void addJob(int ticketId, int jobId, int users)
	{
		HashMap<Integer, Integer> jobs = ticketJobUsers.get(ticketId);
		if (jobs == null)
		{
			jobs = new HashMap<Integer, Integer>();
			ticketJobUsers.put(ticketId, jobs);
		}
		jobs.put(jobId, users);
	}

	public static synchronized void removeJob(int jobId)
	{
		jobUsers.remove(jobId);
	}

	public static synchronized void removeJob(int ticketId, int jobId)
	{
		HashMap<Integer, Integer> jobs = ticketJobUsers.get(ticketId);
		if (jobs == null)
			return;
		jobs.remove(jobId);
		if (jobs.isEmpty())
			ticketJobUsers.remove(ticketId);
	}

	private static int sum(HashMap<Integer, Integer> jobs)
	{
		int total = 0;
		if (jobs != null)
			for (Iterator<Integer> it = jobs.values().iterator(); it.hasNext();)
				total += it.next().intValue();
		return total;
	}

	/**
	 * The users of all running jobs and of the registered stand-alone programs.
	 */
	public static synchronized int getTotalRunningUsers()
	{
		int total = sum(jobUsers);
		if (ExecAgent.standAloneUserTable != null)
			total += ExecAgent.standAloneUserTable.getRegisteredUsers();
		return total;
	}

	/**
	 * The users of the running jobs started with this service provider ticket.
	 */
	public static synchronized int getTotalRunningUsers(int ticketId)
	{
		return sum(ticketJobUsers.get(ticketId));
	}

	public void run()
	{
		boolean expiryLogged = false;
		while (true)
		{
			try
			{
				Thread.sleep(CHECK_INTERVAL_MILLIS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			ExecAgentTicket ticket = ExecAgent.ticketManager.getLocalTicket();
			if (ticket != null && !ExecAgentTicketLoader.ticketEndDateValid(ticket))
			{
				if (!expiryLogged)
					Stdout.log("*** exec agent license ticket " + ticket.getTicketNumber() + " has expired - new jobs are refused ***");
				expiryLogged = true;
			}
			else
				expiryLogged = false;
			if (debugMode)
				Stdout.log("ticket watchdog: running virtual users = " + getTotalRunningUsers() + ", max = " + ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers());
		}
	}
}
