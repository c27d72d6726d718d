package syteto.execagent;

public class ExecAgentOsCommandData
{
}
