package syteto.execagent;

public class ExecAgentDispatcherThread
{
}
