package syteto.utils;

public class URLImportReaderPageBreakItem extends URLImportReaderItem
	{
	}
