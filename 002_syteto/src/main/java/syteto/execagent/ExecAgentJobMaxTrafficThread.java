package syteto.execagent;

public class ExecAgentJobMaxTrafficThread
{
}
