package syteto.execagent;

public class ExecAgentTicketManager
{
}
