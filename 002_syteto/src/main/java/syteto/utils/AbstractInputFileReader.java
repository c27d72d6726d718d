package syteto.utils;

public class AbstractInputFileReader
	{
	}
