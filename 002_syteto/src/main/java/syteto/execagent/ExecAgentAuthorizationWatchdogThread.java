package syteto.execagent;

public class ExecAgentAuthorizationWatchdogThread
{
}
