package syteto.utils;

import java.io.IOException;
import java.util.Vector;

/**
 * The hyperlinks of an HTML document, in document order. The links that carry CGI parameters are
 * found by their key: the file path of the link, '?' and the names of its parameters separated by
 * '&' ("/shop/list.jsp?sid&page"), as the web admin records it for a var.
 */
public class HtmlParserHyperlinkTable
	{
	private Vector links = new Vector();		// String, entities decoded

	void addHyperlink(String link)
		{
		links.addElement(link);
		}

	/**
	 * The first hyperlink with the key.
	 *
	 * @throws IOException if the document has none
	 */
	public HtmlParserHyperlink getUniqueHttpCgiHyperlink(String fileAndParameterNameKey) throws IOException
		{
		for (int i = 0; i < links.size(); i++)
			{
			String link = (String) links.elementAt(i);
			if (fileAndParameterNameKey.equals(getFileAndParameterNameKey(link)))
				return new HtmlParserHyperlink(link);
			}
		throw new IOException("no hyperlink " + fileAndParameterNameKey);
		}

	/**
	 * The key of the link, or null when it has no query.
	 */
	private static String getFileAndParameterNameKey(String link)
		{
		int query = link.indexOf('?');
		if (query == -1)
			return null;
		int fragment = link.indexOf('#', query);
		String[] params = link.substring(query + 1, (fragment == -1) ? link.length() : fragment).split("&");
		StringBuffer key = new StringBuffer(link.substring(0, query) + "?");
		for (int i = 0; i < params.length; i++)
			{
			int eq = params[i].indexOf('=');
			if (i > 0)
				key.append('&');
			key.append((eq == -1) ? params[i] : params[i].substring(0, eq));
			}
		return key.toString();
		}
	}
