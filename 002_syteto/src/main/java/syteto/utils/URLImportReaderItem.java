package syteto.utils;

// an item of an imported list of url calls: a url call or a page break, from which a recorded data record is built
public abstract class URLImportReaderItem {

	public static final int DATA_TYPE_URL = 1;
	public static final int DATA_TYPE_PAGE_BREAK = 2;

	// DATA_TYPE_URL or DATA_TYPE_PAGE_BREAK
	public abstract int getDataType();
}
