package syteto.utils;

/**
 * Splits a URL into protocol, host, port and file (path with query). An absolute URL has the form
 * "protocol://host[:port][/file]"; any other URL is taken as relative and has only a file.
 */
public class ParseUrl
	{
	private boolean valid = false;
	private boolean absolute = false;
	private String protocol = null;
	private String host = null;
	private int port = -1;
	private String file = null;

	public ParseUrl(String url)
		{
		if (url == null)
			return;
		url = url.trim();
		int schemeEnd = url.indexOf("://");
		if ((schemeEnd <= 0) || (url.substring(0, schemeEnd).indexOf('/') >= 0) || (url.substring(0, schemeEnd).indexOf('?') >= 0))
			{
			// relative url
			file = (url.length() > 0) ? url : null;
			valid = true;
			return;
			}
		absolute = true;
		protocol = url.substring(0, schemeEnd).toLowerCase();
		String rest = url.substring(schemeEnd + 3);
		int fileStart = rest.length();
		for (int i = 0; i < rest.length(); i++)
			{
			char c = rest.charAt(i);
			if ((c == '/') || (c == '?') || (c == '#'))
				{
				fileStart = i;
				break;
				}
			}
		String hostAndPort = rest.substring(0, fileStart);
		if (fileStart < rest.length())
			file = rest.substring(fileStart);
		int at = hostAndPort.lastIndexOf('@');
		if (at >= 0)
			hostAndPort = hostAndPort.substring(at + 1);
		int colon = hostAndPort.lastIndexOf(':');
		if ((colon >= 0) && (hostAndPort.indexOf(']') < colon))
			{
			try
				{
				port = Integer.parseInt(hostAndPort.substring(colon + 1));
				}
			catch (NumberFormatException e)
				{
				return;
				}
			if ((port < 0) || (port > 65535))
				return;
			hostAndPort = hostAndPort.substring(0, colon);
			}
		if (hostAndPort.length() == 0)
			return;
		host = hostAndPort;
		valid = true;
		}

	/**
	 * returns the value of a "Host" header field: the host, followed by ":" and the port unless the port is the default port of the protocol.
	 */
	public static String reconstructHostHeaderField(String protocol, String host, int port)
		{
		if ((port <= 0) || (protocol.equalsIgnoreCase("http") && (port == 80)) || (protocol.equalsIgnoreCase("https") && (port == 443)))
			return host;
		return host + ":" + port;
		}

	/**
	 * false if the URL could not be parsed (an absolute URL without host, or with a bad port).
	 */
	public boolean isValid()
		{
		return valid;
		}

	public boolean isAbsolute()
		{
		return absolute;
		}

	/**
	 * returns the protocol in lower case, or null for a relative URL.
	 */
	public String getProtocol()
		{
		return protocol;
		}

	public String getHost()
		{
		return host;
		}

	/**
	 * returns the port given in the URL, or -1 if the URL gives none.
	 */
	public int getPort()
		{
		return port;
		}

	/**
	 * returns the file (path and query), or null if the URL has none.
	 */
	public String getFile()
		{
		return file;
		}

	/**
	 * returns the file (path and query), or "" if the URL has none.
	 */
	public String getFileOrBlank()
		{
		return (file == null) ? "" : file;
		}
	}
