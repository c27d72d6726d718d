package syteto.utils;

import java.util.Vector;

/**
 * The cookie store of a (simulated) browser: keeps the cookies received, replaces a cookie with the same name,
 * domain and path, drops expired ones, and returns the cookies to be sent with a request.
 */
public class CookieHandler
	{
	private Vector cookies = new Vector();		// Cookie
	private LogVectorInterface logVectorInterface = null;

	/**
	 * sets the log that receives a line for each cookie deleted from the store (null: no log).
	 */
	public void setLogVectorInterface(LogVectorInterface logVectorInterface)
		{
		this.logVectorInterface = logVectorInterface;
		}

	/**
	 * stores a cookie received in the "Set-Cookie" header field of the response to a request for the host and path.
	 */
	public void setHttpCookie(String setCookieValue, String requestHost, String requestPath)
		{
		setCookie(new Cookie(setCookieValue, requestPath, requestHost));
		}

	/**
	 * stores a cookie; it replaces a stored cookie with the same name, domain and path. An expired cookie deletes that stored cookie.
	 */
	public synchronized void setCookie(Cookie cookie)
		{
		for (int i = 0; i < cookies.size(); i++)
			{
			Cookie stored = (Cookie) cookies.elementAt(i);
			if (stored.COK_Name.equals(cookie.COK_Name) && stored.COK_Domain.equalsIgnoreCase(cookie.COK_Domain) && stored.COK_Path.equals(cookie.COK_Path))
				{
				cookies.removeElementAt(i);
				break;
				}
			}
		if (cookie.isExpired())
			{
			if (logVectorInterface != null)
				logVectorInterface.log("*** cookie deleted: " + cookie.COK_Name + " (domain = " + cookie.COK_Domain + ", path = " + cookie.COK_Path + ")");
			return;
			}
		cookies.addElement(cookie);
		}

	/**
	 * returns the cookies (Cookie) to be sent with a request to the host and path, those with longer paths first.
	 */
	public synchronized Vector getMatchList(String host, String path, boolean ssl)
		{
		Vector result = new Vector();
		for (int i = 0; i < cookies.size(); i++)
			{
			Cookie cookie = (Cookie) cookies.elementAt(i);
			if (cookie.isExpired() || !cookie.matches(host, path, ssl))
				continue;
			int pos = 0;
			while ((pos < result.size()) && (((Cookie) result.elementAt(pos)).COK_Path.length() >= cookie.COK_Path.length()))
				pos++;
			result.insertElementAt(cookie, pos);
			}
		return result;
		}
	}
