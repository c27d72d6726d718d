package syteto.utils;

import java.util.LinkedHashMap;

/**
 * The WebDAV locks that the url calls of one loop of a user hold: the lock token of each locked
 * resource (url), as a LOCK response gave it and until an UNLOCK releases it. The url calls of the
 * loop share the table (HttpTestURL.setWebDavLockTokenTable), so that the locks still held when a
 * loop fails are known and can be released.
 */
public class WebDavLockTokenTable
	{
	private LinkedHashMap<String, String> lockTokens = new LinkedHashMap<String, String>();

	public synchronized void addLockToken(String url, String lockToken)
		{
		lockTokens.put(url, lockToken);
		}

	public synchronized void removeLockToken(String url)
		{
		lockTokens.remove(url);
		}

	/**
	 * The lock token of the url, or null when it is not locked.
	 */
	public synchronized String getLockToken(String url)
		{
		return lockTokens.get(url);
		}

	/**
	 * The locked urls, in the order they were locked.
	 */
	public synchronized String[] getLockedUrls()
		{
		return lockTokens.keySet().toArray(new String[0]);
		}
	}
