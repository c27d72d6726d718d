package syteto.execagent;

public class ExecAgentTicketLoaderWatchdogThread
{
}
