package syteto.execagent;

public class ExecAgentImportReader
{
}
