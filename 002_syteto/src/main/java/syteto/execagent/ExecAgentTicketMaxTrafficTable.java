package syteto.execagent;

public class ExecAgentTicketMaxTrafficTable
{
}
