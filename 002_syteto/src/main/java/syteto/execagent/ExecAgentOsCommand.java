package syteto.execagent;

public class ExecAgentOsCommand
{
}
