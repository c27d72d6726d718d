package syteto.execagent;

public class ExecAgentTicketHousekeepingTable
{
}
