package syteto.execagent;

public class ExecAgentTicketBlackListThread
{
}
