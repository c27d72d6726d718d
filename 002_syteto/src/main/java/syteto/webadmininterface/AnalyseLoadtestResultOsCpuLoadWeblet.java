package syteto.webadmininterface;

public class AnalyseLoadtestResultOsCpuLoadWeblet extends GenericTimeDiagram
{
}
