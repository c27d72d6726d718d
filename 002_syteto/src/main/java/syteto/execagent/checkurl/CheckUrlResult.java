package syteto.execagent.checkurl;

public class CheckUrlResult
{
}
