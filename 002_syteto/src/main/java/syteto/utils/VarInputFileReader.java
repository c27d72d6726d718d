package syteto.utils;

public class VarInputFileReader extends AbstractInputFileReader
	{
	}
