package syteto.utils;

public class URLImportReaderURLItem extends URLImportReaderItem
	{
	}
