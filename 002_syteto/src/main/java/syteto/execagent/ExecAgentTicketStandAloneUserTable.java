package syteto.execagent;

public class ExecAgentTicketStandAloneUserTable
{
}
