package syteto.execagent;

public class ExecAgentResponseTimeQuantaSet
{
}
