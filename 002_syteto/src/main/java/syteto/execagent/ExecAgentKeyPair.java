package syteto.execagent;

public class ExecAgentKeyPair
{
}
