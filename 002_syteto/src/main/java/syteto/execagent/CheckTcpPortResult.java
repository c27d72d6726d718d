package syteto.execagent;

public class CheckTcpPortResult
{
}
