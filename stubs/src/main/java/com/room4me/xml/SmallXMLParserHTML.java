// Stand-in for outside code: the HTML view of the small XML parser of com.room4me, which no package
// registry serves. Like SmallXMLParser, but the indented document is HTML with line breaks, and each
// element and attribute name is a link built from the template: its "{$params}" becomes
// xmlPath=PATH&xmlOccurrence=N (and &xmlAttributeName=NAME for an attribute), URL-encoded.
package com.room4me.xml;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SmallXMLParserHTML extends SmallXMLParser
{
	private final String linkTemplate;
	private int newLineCount = 0;

	public SmallXMLParserHTML(String xml, String linkTemplate) throws Exception
	{
		super(xml);
		this.linkTemplate = linkTemplate;
	}

	/**
	 * The number of line breaks in the text that getXMLAsText gave last.
	 */
	public int getNewLineCount()
	{
		return newLineCount;
	}

	public String getXMLAsText()
	{
		newLineCount = 0;
		return super.getXMLAsText();
	}

	protected void line(StringBuilder out, int depth, String content)
	{
		for (int i = 0; i < depth; i++)
			out.append("&nbsp;&nbsp;");
		out.append(content).append("<BR>\r\n");
		newLineCount++;
	}

	protected String startTag(String name, String path, int occurrence)
	{
		return "&lt;" + link(html(name), "xmlPath=" + enc(path) + "&xmlOccurrence=" + occurrence);
	}

	protected String attribute(String name, String value, String path, int occurrence)
	{
		String params = "xmlPath=" + enc(path) + "&xmlOccurrence=" + occurrence + "&xmlAttributeName=" + enc(name);
		return link(html(name), params) + "=&quot;" + html(value) + "&quot;";
	}

	protected String close()
	{
		return "&gt;";
	}

	protected String closeEmpty()
	{
		return "/&gt;";
	}

	protected String text(String value)
	{
		return "<B>" + html(value) + "</B>";
	}

	protected String endTag(String name)
	{
		return "&lt;/" + html(name) + "&gt;";
	}

	private String link(String label, String params)
	{
		return "<A HREF=\"" + html(linkTemplate.replace("{$params}", params)) + "\">" + label + "</A>";
	}

	private static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
