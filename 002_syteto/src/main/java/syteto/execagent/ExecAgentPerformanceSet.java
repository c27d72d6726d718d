package syteto.execagent;

public class ExecAgentPerformanceSet
{
}
