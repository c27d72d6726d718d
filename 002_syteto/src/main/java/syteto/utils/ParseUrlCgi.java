package syteto.utils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits a URL into the file (all before "?") and the CGI parameters of its query ("name=value" pairs separated by "&").
 * Names and values are kept as they are in the URL (not decoded).
 */
public class ParseUrlCgi
	{
	private boolean valid = false;
	private String file = null;
	private String[] parameterNames = new String[0];
	private String[] parameterValues = new String[0];

	public ParseUrlCgi(String url)
		{
		if (url == null)
			return;
		int question = url.indexOf('?');
		if (question < 0)
			{
			file = url;
			valid = true;
			return;
			}
		file = url.substring(0, question);
		String query = url.substring(question + 1);
		int hash = query.indexOf('#');
		if (hash >= 0)
			query = query.substring(0, hash);
		Vector names = new Vector();
		Vector values = new Vector();
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens())
			{
			String pair = st.nextToken();
			int equals = pair.indexOf('=');
			if (equals < 0)
				{
				names.addElement(pair);
				values.addElement("");
				}
			else
				{
				names.addElement(pair.substring(0, equals));
				values.addElement(pair.substring(equals + 1));
				}
			}
		parameterNames = new String[names.size()];
		names.copyInto(parameterNames);
		parameterValues = new String[values.size()];
		values.copyInto(parameterValues);
		valid = true;
		}

	public boolean isValid()
		{
		return valid;
		}

	/**
	 * returns the URL without its query.
	 */
	public String getFile()
		{
		return file;
		}

	/**
	 * true if the URL has at least one CGI parameter.
	 */
	public boolean hasCgiParameter()
		{
		return parameterNames.length > 0;
		}

	public String[] getParameterNames()
		{
		return parameterNames;
		}

	/**
	 * returns the value of the first CGI parameter of the name, or null if the URL has none of the name.
	 */
	public String getParameter(String name)
		{
		for (int i = 0; i < parameterNames.length; i++)
			if (parameterNames[i].equals(name))
				return parameterValues[i];
		return null;
		}

	/**
	 * returns the value of the URL rewrite parameter of the file ("/shop/cart.jsp;jsessionid=ABC" gives "ABC"), or null
	 * if the file has none.
	 */
	public String getRewriteParameterValue()
		{
		int semicolon = (file == null) ? -1 : file.indexOf(';');
		int equals = (semicolon == -1) ? -1 : file.indexOf('=', semicolon);
		if (equals == -1)
			return null;
		int end = equals + 1;
		while (end < file.length() && file.charAt(end) != ';' && file.charAt(end) != '#')
			end++;
		return file.substring(equals + 1, end);
		}

	/**
	 * returns the values, in the order of getParameterNames().
	 */
	public String[] getParameterValues()
		{
		return parameterValues;
		}
	}
