package syteto.execagent;

public class ExecAgentHousekeepingMainThread
{
}
