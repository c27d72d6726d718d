package syteto.execagent;

public class ExecAgentJobAlertThread
{
}
