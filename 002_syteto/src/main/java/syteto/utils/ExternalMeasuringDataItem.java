package syteto.utils;

public class ExternalMeasuringDataItem
	{
	}
