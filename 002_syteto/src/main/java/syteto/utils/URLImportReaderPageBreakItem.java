package syteto.utils;

// a page break of an imported list of url calls
public class URLImportReaderPageBreakItem extends URLImportReaderItem {

	public int getDataType() {
		return DATA_TYPE_PAGE_BREAK;
	}
}
