package syteto.execagent;

public class CheckSslPort
{
}
