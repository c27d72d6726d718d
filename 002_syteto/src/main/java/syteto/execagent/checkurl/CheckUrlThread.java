package syteto.execagent.checkurl;

public class CheckUrlThread
{
}
