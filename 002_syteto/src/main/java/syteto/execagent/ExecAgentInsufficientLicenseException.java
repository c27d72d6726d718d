package syteto.execagent;

public class ExecAgentInsufficientLicenseException
{
}
