package syteto.execagent;

public class ExecAgentServiceProviderLog
{
}
