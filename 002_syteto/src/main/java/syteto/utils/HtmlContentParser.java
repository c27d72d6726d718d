package syteto.utils;

import java.nio.charset.StandardCharsets;

/**
 * Parses the content of an HTML document for its forms (FORM tags outside of comments).
 */
public class HtmlContentParser
	{
	private HtmlParserFormTable formTable = new HtmlParserFormTable();

	/**
	 * @param content the HTML document
	 * @param logObject a LogVectorInterface that receives a line about the parsing, or null
	 */
	public HtmlContentParser(byte[] content, Object logObject)
		{
		String html = new String(content, StandardCharsets.ISO_8859_1);
		String lower = html.toLowerCase();
		int pos = 0;
		while (pos < lower.length())
			{
			int tag = lower.indexOf('<', pos);
			if (tag < 0)
				break;
			if (lower.startsWith("<!--", tag))
				{
				int end = lower.indexOf("-->", tag + 4);
				if (end < 0)
					break;
				pos = end + 3;
				continue;
				}
			int end = lower.indexOf('>', tag);
			if (end < 0)
				break;
			if (lower.startsWith("<form", tag) && ((tag + 5 == end) || Character.isWhitespace(lower.charAt(tag + 5))))
				formTable.addForm(html.substring(tag, end + 1));
			pos = end + 1;
			}
		if (logObject != null)
			((LogVectorInterface) logObject).log("<<< html content parsed: " + formTable.size() + " form(s)");
		}

	public boolean hasForms()
		{
		return formTable.size() > 0;
		}

	public HtmlParserFormTable getFormTable()
		{
		return formTable;
		}
	}
