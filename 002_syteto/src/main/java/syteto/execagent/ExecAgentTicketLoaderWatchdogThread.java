package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.io.File;

/**
 * Watches the licence ticket files (ExecAgentTicket.dat in user.home and user.dir): when one of
 * them appears, changes or disappears, the ticket is loaded again and replaces the exec agent's
 * ticket. Code that writes those files itself holds synchLock and then calls
 * updateThreadToLastState(), so that its own change does not count as one.
 */
public class ExecAgentTicketLoaderWatchdogThread extends Thread
{
	static final long CHECK_INTERVAL_MILLIS = 10000;

	public final Object synchLock = new Object();
	private String lastState;

	public ExecAgentTicketLoaderWatchdogThread()
	{
		setName("ExecAgentTicketLoaderWatchdogThread");
		setDaemon(true);
		lastState = currentState();
	}

	private static String fileState(String dir)
	{
		File file = new File(dir, ExecAgentTicketLoader.EXEC_AGENT_TICKET_FILE);
		return file.exists() ? file.getPath() + "@" + file.lastModified() + "/" + file.length() : "-";
	}

	private static String currentState()
	{
		return fileState(System.getProperty("user.home")) + ";" + fileState(System.getProperty("user.dir"));
	}

	public void updateThreadToLastState()
	{
		synchronized (synchLock)
		{
			lastState = currentState();
		}
	}

	public void run()
	{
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
			synchronized (synchLock)
			{
				String state = currentState();
				if (state.equals(lastState))
					continue;
				lastState = state;
				Stdout.log("license ticket file changed - reloading the exec agent license ticket");
				ExecAgentTicketLoader loader = new ExecAgentTicketLoader();
				loader.loadFromFile(ExecAgent.getDispatcherPort());
				loader.dumpLog(System.out);
				ExecAgent.ticketManager.replaceUploadedTicket(loader);
			}
		}
	}
}
