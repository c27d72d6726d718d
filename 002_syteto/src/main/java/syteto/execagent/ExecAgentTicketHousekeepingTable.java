package syteto.execagent;

import java.util.HashMap;

/**
 * The service provider tickets that clients have presented to this exec agent, by ticket id, so
 * that ExecAgentHousekeepingMainThread can find the jobs of expired tickets.
 */
public class ExecAgentTicketHousekeepingTable
{
	private final HashMap<Integer, ExecAgentTicket> tickets = new HashMap<Integer, ExecAgentTicket>();

	public ExecAgentTicketHousekeepingTable()
	{
	}

	/**
	 * Remembers the ticket; replace = false keeps an already known ticket of the same id.
	 */
	public synchronized void addTicket(ExecAgentTicket ticket, boolean replace)
	{
		if (replace || !tickets.containsKey(ticket.getTicketNumber()))
			tickets.put(ticket.getTicketNumber(), ticket);
	}

	/**
	 * Whether the ticket with this id is known and its validity (with the extra days) has ended.
	 */
	synchronized boolean isTicketExpired(int ticketId)
	{
		ExecAgentTicket ticket = tickets.get(ticketId);
		return ticket != null && !ExecAgentTicketLoader.ticketEndDateValidExtraDays(ticket);
	}
}
