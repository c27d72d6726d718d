package syteto.utils;

public class URLImportReaderItem
	{
	}
