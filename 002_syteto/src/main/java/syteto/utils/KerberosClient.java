package syteto.utils;

import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Acquires a Kerberos service ticket (as SPNEGO token for the "Authorization: Negotiate" header) for a service principal name,
 * by a login to the KDC with username and password. Errors are collected in the log vector; getTktB64() is then null.
 */
public class KerberosClient
	{
	private static final String SPNEGO_OID = "1.3.6.1.5.5.2";
	private static final String KRB5_PRINCIPAL_NAME_OID = "1.2.840.113554.1.2.2.1";

	private LogVector logVector = new LogVector();
	private String tktB64 = null;
	private int lifetime = 0;
	private long loginTimeMillis = 0;
	private long ticketAcquireTimeMillis = 0;

	/**
	 * logs in to the KDC and acquires the ticket.
	 *
	 * @param krb5ConfFile path of the krb5.conf file (see KerberosConfig.KRB5_TEMPLATE)
	 * @param loginModuleConfFile path of the JAAS login configuration (see KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE)
	 * @param spn service principal name, for example "HTTP/www.example.com"
	 */
	public void createTicket(String krb5ConfFile, String loginModuleConfFile, final String username, final String password, final String spn)
		{
		tktB64 = null;
		try
			{
			System.setProperty("java.security.krb5.conf", new File(krb5ConfFile).getAbsolutePath());
			final javax.security.auth.login.Configuration fileConfig = new com.sun.security.auth.login.ConfigFile(new File(loginModuleConfFile).toURI());
			// the JDK keeps the krb5.conf that it read first: the login module reads it again, so that a changed file is used
			javax.security.auth.login.Configuration loginConfig = new javax.security.auth.login.Configuration()
				{
				public AppConfigurationEntry[] getAppConfigurationEntry(String name)
					{
					AppConfigurationEntry[] entries = fileConfig.getAppConfigurationEntry(name);
					for (int i = 0; entries != null && i < entries.length; i++)
						{
						Map<String, Object> options = new HashMap<String, Object>(entries[i].getOptions());
						options.put("refreshKrb5Config", "true");
						entries[i] = new AppConfigurationEntry(entries[i].getLoginModuleName(), entries[i].getControlFlag(), options);
						}
					return entries;
					}
				};
			CallbackHandler callbackHandler = new CallbackHandler()
				{
				public void handle(Callback[] callbacks) throws UnsupportedCallbackException
					{
					for (int i = 0; i < callbacks.length; i++)
						{
						if (callbacks[i] instanceof NameCallback)
							((NameCallback) callbacks[i]).setName(username);
						else if (callbacks[i] instanceof PasswordCallback)
							((PasswordCallback) callbacks[i]).setPassword(password.toCharArray());
						else
							throw new UnsupportedCallbackException(callbacks[i]);
						}
					}
				};

			logVector.log("login to KDC, username = " + username + " ...");
			long startTime = System.currentTimeMillis();
			LoginContext loginContext = new LoginContext(KerberosConfig.LOGIN_MODULE_ENTRY, new Subject(), callbackHandler, loginConfig);
			loginContext.login();
			loginTimeMillis = System.currentTimeMillis() - startTime;
			logVector.log("... login done (" + loginTimeMillis + " ms)");

			logVector.log("acquire ticket, SPN = " + spn + " ...");
			startTime = System.currentTimeMillis();
			byte[] token = (byte[]) Subject.doAs(loginContext.getSubject(), new PrivilegedExceptionAction()
				{
				public Object run() throws Exception
					{
					GSSManager manager = GSSManager.getInstance();
					GSSName serverName = manager.createName(spn, new Oid(KRB5_PRINCIPAL_NAME_OID));
					GSSContext context = manager.createContext(serverName, new Oid(SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
					context.requestMutualAuth(false);
					context.requestCredDeleg(false);
					byte[] result = context.initSecContext(new byte[0], 0, 0);
					lifetime = context.getLifetime();
					context.dispose();
					return result;
					}
				});
			ticketAcquireTimeMillis = System.currentTimeMillis() - startTime;
			loginContext.logout();
			tktB64 = Base64Encoder.encode(token);
			logVector.log("... ticket acquired (" + ticketAcquireTimeMillis + " ms), lifetime = " + lifetime + " sec");
			}
		catch (Exception e)
			{
			logVector.log("*** error: unable to acquire Kerberos ticket, SPN = " + spn + ", username = " + username + " ***");
			logVector.log(e.toString());
			if (e.getCause() != null)
				logVector.log(e.getCause().toString());
			}
		}

	/**
	 * returns the base 64 encoded ticket, or null if none was acquired.
	 */
	public String getTktB64()
		{
		return tktB64;
		}

	/**
	 * returns the lifetime of the ticket in seconds.
	 */
	public int getLifetime()
		{
		return lifetime;
		}

	public long getLoginTimeMillis()
		{
		return loginTimeMillis;
		}

	public long getTicketAcquireTimeMillis()
		{
		return ticketAcquireTimeMillis;
		}

	public LogVector getLogVector()
		{
		return logVector;
		}
	}
