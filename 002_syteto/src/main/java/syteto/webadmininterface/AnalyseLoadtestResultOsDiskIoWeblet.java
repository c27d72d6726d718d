package syteto.webadmininterface;

public class AnalyseLoadtestResultOsDiskIoWeblet extends GenericTimeDiagram
{
}
