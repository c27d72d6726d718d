package syteto.execagent;

public class ExecAgentPerformanceData
{
}
