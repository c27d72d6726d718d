package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Load-test programs started outside the exec agent register their virtual users here for a
 * time (in seconds), so that they count against the licensed users of this exec agent. A
 * registration ends when it is deregistered or when its time runs out without an extension.
 */
public class ExecAgentTicketStandAloneUserTable
{
	private static class Registration
	{
		int users;
		long expiresMillis;
	}

	private final HashMap<String, Registration> programs = new HashMap<String, Registration>();
	private boolean debugMode;
	private long counter = 0;

	public ExecAgentTicketStandAloneUserTable(boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	private void removeExpired()
	{
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<String, Registration>> it = programs.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Registration> entry = it.next();
			if (entry.getValue().expiresMillis < now)
			{
				if (debugMode)
					Stdout.log("stand-alone program " + entry.getKey() + " expired");
				it.remove();
			}
		}
	}

	/**
	 * Registers a program with its users; returns its id, or null when the users do not fit.
	 */
	public String registerNewProgram(int users, int registrationSeconds)
	{
		synchronized (ExecAgentTicketWatchdog.class)
		{
			synchronized (this)
			{
				removeExpired();
				if (users <= 0 || !ExecAgent.ticketManager.hasFreeVirtualUsers(users, null))
					return null;
				Registration registration = new Registration();
				registration.users = users;
				registration.expiresMillis = System.currentTimeMillis() + registrationSeconds * 1000L;
				String programId = "P" + System.currentTimeMillis() + "_" + (++counter);
				programs.put(programId, registration);
				if (debugMode)
					Stdout.log("stand-alone program " + programId + " registered with " + users + " users");
				return programId;
			}
		}
	}

	public synchronized boolean extendRegistrationTime(String programId, int registrationSeconds)
	{
		removeExpired();
		Registration registration = programs.get(programId);
		if (registration == null)
			return false;
		registration.expiresMillis = System.currentTimeMillis() + registrationSeconds * 1000L;
		return true;
	}

	public synchronized boolean deregisterProgram(String programId)
	{
		return programs.remove(programId) != null;
	}

	synchronized int getRegisteredUsers()
	{
		removeExpired();
		int total = 0;
		for (Iterator<Registration> it = programs.values().iterator(); it.hasNext();)
			total += it.next().users;
		return total;
	}
}
