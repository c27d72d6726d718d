package syteto.webadmininterface;

public class AnalyseLoadtestResultOsFreeMemoryWeblet extends GenericTimeDiagram
{
}
