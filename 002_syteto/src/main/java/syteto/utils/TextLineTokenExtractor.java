package syteto.utils;

import java.util.Vector;

/**
 * Extracts tokens from the text lines of a response (the trimmed lines of
 * HttpTestURL.getTrimmedContentStringVector) for the TextLineTokenExtractorItems added to it.
 */
public class TextLineTokenExtractor
	{
	private String[] lines;
	private Vector<TextLineTokenExtractorItem> items = new Vector<TextLineTokenExtractorItem>();

	public TextLineTokenExtractor(Vector lines)
		{
		this.lines = new String[lines.size()];
		for (int i = 0; i < this.lines.length; i++)
			this.lines[i] = (String) lines.elementAt(i);
		}

	public void addTokenExtractorItem(TextLineTokenExtractorItem item)
		{
		items.addElement(item);
		}

	/**
	 * Sets the result token of each item; an item that finds none throws when its token is read.
	 */
	public void extractTokens()
		{
		for (int i = 0; i < items.size(); i++)
			items.elementAt(i).extract(lines);
		}
	}
