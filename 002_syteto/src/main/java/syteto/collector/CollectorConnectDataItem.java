package syteto.collector;

public class CollectorConnectDataItem
{
}
