package syteto.execagent;

public class ExecAgentTicketWatchdog
{
}
