package syteto.execagent;

public class ExecAgentFailureInfoList
{
}
