package syteto.utils;

public class ExternalMeasuringData
	{
	}
