package syteto.execagent;

public class ExecAgentResponseTimeQuanta
{
}
