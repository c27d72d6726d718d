package syteto.utils;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Settings of the next (outgoing) proxy server: HTTP and HTTPS proxy host and port, basic
 * authentication, the hosts that are reached without the proxy, and whether the proxy's cache is bypassed.
 * A port of -1 means "not set".
 */
public class NextProxyConfig implements Serializable
	{
	private static final long serialVersionUID = 1L;

	private boolean active = false;
	private boolean disabledHttpProxyCache = false;
	private String httpHost = "";
	private int httpPort = -1;
	private String httpsHost = "";
	private int httpsPort = -1;
	private String authUsername = null;
	private String authPassword = null;
	private String noNextProxy = "";
	private transient KerberosConfig temporaryKerberosConfig = null;

	/**
	 * creates an inactive configuration.
	 */
	public NextProxyConfig()
		{
		}

	/**
	 * copy constructor (the temporary Kerberos configuration is shared).
	 */
	public NextProxyConfig(NextProxyConfig other)
		{
		active = other.active;
		disabledHttpProxyCache = other.disabledHttpProxyCache;
		httpHost = other.httpHost;
		httpPort = other.httpPort;
		httpsHost = other.httpsHost;
		httpsPort = other.httpsPort;
		authUsername = other.authUsername;
		authPassword = other.authPassword;
		noNextProxy = other.noNextProxy;
		temporaryKerberosConfig = other.temporaryKerberosConfig;
		}

	/**
	 * @param proxyAuthorization the base 64 encoded "username:password" of the basic authentication, or null
	 * @param noNextProxy hosts that are reached without proxy, see isNoNextProxy()
	 */
	public NextProxyConfig(boolean active, boolean disabledHttpProxyCache, String httpHost, int httpPort, String httpsHost, int httpsPort, String proxyAuthorization, String noNextProxy)
		{
		this.active = active;
		this.disabledHttpProxyCache = disabledHttpProxyCache;
		setHttpHost(httpHost);
		this.httpPort = httpPort;
		setHttpsHost(httpsHost);
		this.httpsPort = httpsPort;
		setNoNextProxy(noNextProxy);
		if (proxyAuthorization != null)
			{
			String userAndPassword = new Base64Decoder(proxyAuthorization).processString();
			int colon = userAndPassword.indexOf(':');
			if (colon < 0)
				authUsername = userAndPassword;
			else
				{
				authUsername = userAndPassword.substring(0, colon);
				authPassword = userAndPassword.substring(colon + 1);
				}
			}
		}

	public boolean isActive()
		{
		return active;
		}

	public void setActive()
		{
		active = true;
		}

	public void setActive(boolean active)
		{
		this.active = active;
		}

	public boolean isDisabledHttpProxyCache()
		{
		return disabledHttpProxyCache;
		}

	public void disableHttpProxyCache(boolean disabled)
		{
		disabledHttpProxyCache = disabled;
		}

	public String getHttpHost()
		{
		return httpHost;
		}

	public void setHttpHost(String httpHost)
		{
		this.httpHost = (httpHost == null) ? "" : httpHost;
		}

	public int getHttpPort()
		{
		return httpPort;
		}

	public void setHttpPort(int httpPort)
		{
		this.httpPort = httpPort;
		}

	public String getHttpsHost()
		{
		return httpsHost;
		}

	public void setHttpsHost(String httpsHost)
		{
		this.httpsHost = (httpsHost == null) ? "" : httpsHost;
		}

	public int getHttpsPort()
		{
		return httpsPort;
		}

	public void setHttpsPort(int httpsPort)
		{
		this.httpsPort = httpsPort;
		}

	public String getAuthUsername()
		{
		return authUsername;
		}

	public void setAuthUsername(String authUsername)
		{
		this.authUsername = authUsername;
		}

	public String getAuthPassword()
		{
		return authPassword;
		}

	public void setAuthPassword(String authPassword)
		{
		this.authPassword = authPassword;
		}

	/**
	 * returns the hosts that are reached without proxy, as set.
	 */
	public String getNoNextProxy()
		{
		return noNextProxy;
		}

	/**
	 * sets the hosts that are reached without proxy, separated by commas, semicolons or blanks.
	 */
	public void setNoNextProxy(String noNextProxy)
		{
		this.noNextProxy = (noNextProxy == null) ? "" : noNextProxy;
		}

	/**
	 * true if the host is reached without proxy: it is equal (any case) to an entry of the no-proxy list,
	 * or ends with an entry that starts with "*" or "." (for example "*.example.com"); "*" alone matches any host.
	 */
	public boolean isNoNextProxy(String host)
		{
		if (host == null)
			return false;
		String h = host.trim().toLowerCase();
		StringTokenizer st = new StringTokenizer(noNextProxy.toLowerCase(), ",; \t");
		while (st.hasMoreTokens())
			{
			String entry = st.nextToken();
			if (entry.equals("*") || entry.equals(h))
				return true;
			if (entry.startsWith("*"))
				entry = entry.substring(1);
			if (entry.startsWith(".") && (h.endsWith(entry) || h.equals(entry.substring(1))))
				return true;
			}
		return false;
		}

	/**
	 * sets the Kerberos configuration used for this proxy instead of the default one (not stored).
	 */
	public void setTemporaryKerberosConfig(KerberosConfig kerberosConfig)
		{
		temporaryKerberosConfig = kerberosConfig;
		}

	public KerberosConfig getTemporaryKerberosConfig()
		{
		return temporaryKerberosConfig;
		}
	}
