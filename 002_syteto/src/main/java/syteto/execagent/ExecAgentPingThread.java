package syteto.execagent;

public class ExecAgentPingThread
{
}
