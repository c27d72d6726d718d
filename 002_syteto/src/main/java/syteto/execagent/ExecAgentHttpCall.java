package syteto.execagent;

public class ExecAgentHttpCall
{
}
