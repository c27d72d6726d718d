package syteto.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Parses the content of an HTML document (outside of comments) for its forms with their items and
 * for its hyperlinks; a load test program takes the values of vars from them.
 */
public class HtmlContentParser
	{
	private HtmlParserFormTable formTable = new HtmlParserFormTable();
	private HtmlParserHyperlinkTable hyperlinkTable = new HtmlParserHyperlinkTable();
	private String html;

	/**
	 * Parses the response content of the url call of a load test program.
	 *
	 * @param logObject a LogVectorInterface that receives a line about the parsing, or null
	 */
	public HtmlContentParser(HttpTestURL testURL, Object logObject)
		{
		this(testURL.hasContent() ? testURL.getDecompressedContent() : new byte[0], logObject);
		}

	/**
	 * @param content the HTML document
	 * @param logObject a LogVectorInterface that receives a line about the parsing, or null
	 */
	public HtmlContentParser(byte[] content, Object logObject)
		{
		html = new String(content, StandardCharsets.ISO_8859_1);
		String lower = html.toLowerCase();
		HtmlParserForm form = null;			// the form whose items follow
		HtmlParserFormItem select = null;	// the SELECT whose options follow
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
			String tagName = getTagName(lower, tag);
			String tagText = html.substring(tag, end + 1);
			if (tagName.equals("form"))
				{
				formTable.addForm(tagText);
				form = formTable.getLastForm();
				}
			else if (tagName.equals("/form"))
				form = null;
			else if (tagName.equals("a") || tagName.equals("area") || tagName.equals("frame") || tagName.equals("iframe"))
				{
				String link = getAttribute(tagText, tagName.equals("a") || tagName.equals("area") ? "href" : "src");
				if (link != null)
					hyperlinkTable.addHyperlink(link);
				}
			else if (form != null && tagName.equals("input"))
				form.addItem(new HtmlParserFormItem(getAttribute(tagText, "name"), getAttribute(tagText, "value")));
			else if (form != null && tagName.equals("textarea"))
				{
				int close = lower.indexOf("</textarea", end);
				String text = html.substring(end + 1, (close == -1) ? html.length() : close);
				form.addItem(new HtmlParserFormItem(getAttribute(tagText, "name"), decodeEntities(text)));
				}
			else if (form != null && tagName.equals("select"))
				{
				select = new HtmlParserFormItem(getAttribute(tagText, "name"), null);
				form.addItem(select);
				}
			else if (tagName.equals("/select"))
				select = null;
			else if (select != null && tagName.equals("option"))
				{
				int next = lower.indexOf('<', end);
				String text = decodeEntities(html.substring(end + 1, (next == -1) ? html.length() : next).trim());
				String value = getAttribute(tagText, "value");
				select.addOption((value != null) ? value : text, text, lower.substring(tag, end).matches("(?s).*\\sselected(\\s|=|/|$).*"));
				}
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

	/**
	 * The hyperlinks (A, AREA, FRAME, IFRAME) of the document.
	 */
	public HtmlParserHyperlinkTable getHyperlinkTable()
		{
		return hyperlinkTable;
		}

	/**
	 * The value of the first url rewrite parameter with the name in the document, as in
	 * "/shop/list.jsp;jsessionid=A1B2?x=1" (up to the next '?', '#', ';', quote, blank or '&gt;').
	 *
	 * @throws IOException if the document has none
	 */
	public String extractUrlRewriteParamValue(String paramName) throws IOException
		{
		String pattern = ";" + paramName.toLowerCase() + "=";
		int pos = html.toLowerCase().indexOf(pattern);
		if (pos == -1)
			throw new IOException("url rewrite parameter " + paramName + " not found");
		int start = pos + pattern.length();
		int end = start;
		while (end < html.length() && "?#;&\"' \t\r\n<>".indexOf(html.charAt(end)) == -1)
			end++;
		return html.substring(start, end);
		}

	/**
	 * The name of the tag at the position ("form", "/form", "input", ...), lower case.
	 */
	private static String getTagName(String lower, int tag)
		{
		int end = tag + 1;
		while (end < lower.length() && !Character.isWhitespace(lower.charAt(end)) && lower.charAt(end) != '>' && !(lower.charAt(end) == '/' && end > tag + 1))
			end++;
		return lower.substring(tag + 1, end);
		}

	/**
	 * The value of the attribute of the tag text ("...", '...' or up to the next blank), with
	 * its character entities decoded, or null when the tag has no such attribute.
	 */
	static String getAttribute(String tag, String name)
		{
		String lower = tag.toLowerCase();
		int pos = 0;
		while ((pos = lower.indexOf(name, pos)) != -1)
			{
			int after = pos + name.length();
			boolean startsWord = (pos > 0) && Character.isWhitespace(lower.charAt(pos - 1));
			int eq = after;
			while (eq < lower.length() && Character.isWhitespace(lower.charAt(eq)))
				eq++;
			if (startsWord && eq < lower.length() && lower.charAt(eq) == '=')
				{
				int start = eq + 1;
				while (start < tag.length() && Character.isWhitespace(tag.charAt(start)))
					start++;
				if (start >= tag.length())
					return "";
				char quote = tag.charAt(start);
				if (quote == '"' || quote == '\'')
					{
					int close = tag.indexOf(quote, start + 1);
					return decodeEntities((close == -1) ? tag.substring(start + 1) : tag.substring(start + 1, close));
					}
				int stop = start;
				while (stop < tag.length() && !Character.isWhitespace(tag.charAt(stop)) && tag.charAt(stop) != '>')
					stop++;
				return decodeEntities(tag.substring(start, stop));
				}
			pos = after;
			}
		return null;
		}

	/**
	 * Decodes the character entities that attribute values and texts of forms commonly hold.
	 */
	static String decodeEntities(String text)
		{
		if (text.indexOf('&') == -1)
			return text;
		return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
		}
	}
