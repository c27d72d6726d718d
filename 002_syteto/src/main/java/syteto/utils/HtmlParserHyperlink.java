package syteto.utils;

import java.io.IOException;

/**
 * A hyperlink of an HTML document with CGI parameters.
 */
public class HtmlParserHyperlink
	{
	private String link;

	HtmlParserHyperlink(String link)
		{
		this.link = link;
		}

	/**
	 * The value (as recorded, not decoded) of the parameter of the link.
	 *
	 * @throws IOException if the link has no such parameter
	 */
	public String getCgiParameter(String paramName) throws IOException
		{
		return HtmlParserForm.getQueryParam(link, paramName, "hyperlink");
		}
	}
