package syteto.utils;

public class ExternalMeasuringDataTemplate
	{
	}
