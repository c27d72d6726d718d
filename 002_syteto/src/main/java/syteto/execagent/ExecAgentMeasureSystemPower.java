package syteto.execagent;

public class ExecAgentMeasureSystemPower
{
}
