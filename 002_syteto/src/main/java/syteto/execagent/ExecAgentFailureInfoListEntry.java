package syteto.execagent;

public class ExecAgentFailureInfoListEntry
{
}
