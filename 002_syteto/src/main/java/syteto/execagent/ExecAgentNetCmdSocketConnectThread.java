package syteto.execagent;

public class ExecAgentNetCmdSocketConnectThread
{
}
