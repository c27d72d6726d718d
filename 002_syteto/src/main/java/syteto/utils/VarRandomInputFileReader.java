package syteto.utils;

public class VarRandomInputFileReader extends AbstractInputFileReader
	{
	}
