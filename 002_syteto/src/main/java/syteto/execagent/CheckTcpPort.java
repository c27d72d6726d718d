package syteto.execagent;

public class CheckTcpPort
{
}
