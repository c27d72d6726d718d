package syteto.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A cookie, parsed from the value of a "Set-Cookie" response header field. Without a Domain attribute
 * the cookie belongs to the request host only; without a Path attribute to the directory of the request path.
 */
public class Cookie
	{
	/** "yy" reads a two-digit year as one within 80 years before and 20 years after today, a longer year as written */
	private static final String[] EXPIRES_FORMATS =
		{
		"EEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE, dd MMM yy HH:mm:ss zzz",
		"EEEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE MMM d HH:mm:ss yyyy",
		};

	public String COK_Name = "";
	public String COK_Value = "";
	/** the domain of the cookie (the request host if the cookie has no Domain attribute) */
	public String COK_Domain;
	public String COK_Path;
	/** the expiry date, or null for a session cookie */
	public Date COK_Expires = null;
	/** true: the cookie is sent over HTTPS only */
	public boolean COK_Secure = false;
	/** true: the cookie had no Domain attribute and is sent to the request host only */
	public boolean COK_HostOnly = true;

	/**
	 * @param setCookieValue the value of the Set-Cookie header field, for example "id=12; Path=/; Domain=.example.com"
	 * @param requestPath the path of the request whose response sets the cookie
	 * @param requestHost the host of that request
	 */
	public Cookie(String setCookieValue, String requestPath, String requestHost)
		{
		COK_Domain = requestHost;
		COK_Path = defaultPath(requestPath);
		long maxAge = Long.MIN_VALUE;
		StringTokenizer st = new StringTokenizer(setCookieValue, ";");
		boolean first = true;
		while (st.hasMoreTokens())
			{
			String part = st.nextToken().trim();
			int equals = part.indexOf('=');
			String name = (equals < 0) ? part : part.substring(0, equals).trim();
			String value = (equals < 0) ? "" : part.substring(equals + 1).trim();
			if (first)
				{
				COK_Name = name;
				COK_Value = value;
				first = false;
				}
			else if (name.equalsIgnoreCase("domain") && (value.length() > 0))
				{
				COK_Domain = value;
				COK_HostOnly = false;
				}
			else if (name.equalsIgnoreCase("path") && value.startsWith("/"))
				COK_Path = value;
			else if (name.equalsIgnoreCase("expires"))
				COK_Expires = parseDate(value);
			else if (name.equalsIgnoreCase("max-age"))
				{
				try
					{
					maxAge = Long.parseLong(value);
					}
				catch (NumberFormatException e)
					{
					}
				}
			else if (name.equalsIgnoreCase("secure"))
				COK_Secure = true;
			}
		if (maxAge != Long.MIN_VALUE)
			COK_Expires = new Date(System.currentTimeMillis() + (maxAge * 1000L));
		}

	/**
	 * true if the cookie has expired.
	 */
	public boolean isExpired()
		{
		return (COK_Expires != null) && (COK_Expires.getTime() <= System.currentTimeMillis());
		}

	/**
	 * true if the cookie is to be sent with a request to the host and path.
	 */
	public boolean matches(String host, String path, boolean ssl)
		{
		if (COK_Secure && !ssl)
			return false;
		if (!domainMatches(host))
			return false;
		return pathMatches((path == null) ? "/" : path);
		}

	private boolean domainMatches(String host)
		{
		if ((host == null) || (COK_Domain == null))
			return false;
		String h = host.toLowerCase();
		String d = COK_Domain.toLowerCase();
		if (d.startsWith("."))
			d = d.substring(1);
		if (h.equals(d))
			return true;
		return !COK_HostOnly && h.endsWith("." + d);
		}

	private boolean pathMatches(String path)
		{
		if (!path.startsWith(COK_Path))
			return false;
		if ((path.length() == COK_Path.length()) || COK_Path.endsWith("/"))
			return true;
		char next = path.charAt(COK_Path.length());
		return (next == '/') || (next == '?') || (next == ';');
		}

	/**
	 * the directory of the request path, for example "/a/b" for "/a/b/c.html?x=1".
	 */
	private static String defaultPath(String requestPath)
		{
		if ((requestPath == null) || !requestPath.startsWith("/"))
			return "/";
		int end = requestPath.length();
		int query = requestPath.indexOf('?');
		if (query >= 0)
			end = query;
		int slash = requestPath.lastIndexOf('/', end - 1);
		if (slash <= 0)
			return "/";
		return requestPath.substring(0, slash);
		}

	private static Date parseDate(String text)
		{
		for (int i = 0; i < EXPIRES_FORMATS.length; i++)
			{
			SimpleDateFormat format = new SimpleDateFormat(EXPIRES_FORMATS[i], Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = format.parse(text, new ParsePosition(0));
			if (date != null)
				return date;
			}
		return null;
		}
	}
