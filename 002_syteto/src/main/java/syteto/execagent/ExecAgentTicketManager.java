package syteto.execagent;

/**
 * The licence ticket of this exec agent, as ExecAgentTicketLoader finds it at start (or as an
 * uploaded ticket replaces it). Without a loaded ticket the exec agent runs at most V virtual
 * users at a time, jobs only from this host, and its ticket type is -1.
 */
public class ExecAgentTicketManager
{
	/** the virtual users an exec agent without a ticket may run at the same time */
	public static final int V = 20;

	private ExecAgentTicketLoader localTicketLoader;

	public ExecAgentTicketManager(int port)
	{
		localTicketLoader = new ExecAgentTicketLoader();
		localTicketLoader.loadFromFile(port);
		localTicketLoader.dumpLog(System.out);
	}

	public synchronized ExecAgentTicketLoader getLocalTicketLoader()
	{
		return localTicketLoader;
	}

	public synchronized ExecAgentTicket getLocalTicket()
	{
		return localTicketLoader.getLoadedTicket();
	}

	/**
	 * The type of the loaded ticket (4 = service provider meta ticket), -1 without a ticket.
	 */
	public synchronized int getLocalTicketType()
	{
		ExecAgentTicket ticket = getLocalTicket();
		return ticket == null ? -1 : ticket.getTicketType();
	}

	public synchronized void replaceUploadedTicket(ExecAgentTicketLoader ticketLoader)
	{
		localTicketLoader = ticketLoader;
	}

	/**
	 * The virtual users this exec agent may run at the same time: V without a ticket, else the
	 * ticket's limit (-1 = unlimited).
	 */
	public synchronized int getMaxConcurrentVirtualExecAgentUsers()
	{
		ExecAgentTicket ticket = getLocalTicket();
		return ticket == null ? V : ticket.getMaxUsers();
	}

	/**
	 * The longest load test allowed, in seconds, 0 for no limit: the limit of the client's service
	 * provider ticket if there is one, else that of the local ticket.
	 */
	public synchronized int getMaxLoadTestDuration(ExecAgentTicket serviceProviderTicket)
	{
		if (serviceProviderTicket != null)
			return serviceProviderTicket.getMaxTestDuration();
		ExecAgentTicket ticket = getLocalTicket();
		return ticket == null ? 0 : ticket.getMaxTestDuration();
	}

	/**
	 * Whether users more virtual users fit beside those running now, under the limit of this exec
	 * agent and under that of the client's service provider ticket (if any).
	 */
	public boolean hasFreeVirtualUsers(int users, ExecAgentTicket serviceProviderTicket)
	{
		int localMax = getMaxConcurrentVirtualExecAgentUsers();
		if (localMax != -1 && ExecAgentTicketWatchdog.getTotalRunningUsers() + users > localMax)
			return false;
		if (serviceProviderTicket != null && serviceProviderTicket.getMaxUsers() != -1
				&& ExecAgentTicketWatchdog.getTotalRunningUsers(serviceProviderTicket.getTicketNumber()) + users > serviceProviderTicket.getMaxUsers())
			return false;
		return true;
	}
}
