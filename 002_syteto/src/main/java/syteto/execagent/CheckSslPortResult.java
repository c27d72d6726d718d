package syteto.execagent;

public class CheckSslPortResult
{
}
