package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Kerberos authentication settings: active flag, username and password, and the web server host
 * names (full DNS names) for which Kerberos is applied, each with additional IP addresses and aliases.
 * Also holds the templates of the krb5.conf and krb5LoginModule.conf files.
 */
public class KerberosConfig
	{
	/**
	 * name of the entry of krb5LoginModule.conf used by KerberosClient.
	 */
	public static final String LOGIN_MODULE_ENTRY = "com.sun.security.jgss.krb5.initiate";

	/**
	 * template of krb5.conf (one line per element).
	 */
	public static final String[] KRB5_TEMPLATE =
		{
		"[libdefaults]",
		"    default_realm = EXAMPLE.COM",
		"    dns_lookup_realm = false",
		"    dns_lookup_kdc = false",
		"    ticket_lifetime = 24h",
		"    forwardable = true",
		"",
		"[realms]",
		"    EXAMPLE.COM = {",
		"        kdc = kdc.example.com",
		"        admin_server = kdc.example.com",
		"    }",
		"",
		"[domain_realm]",
		"    .example.com = EXAMPLE.COM",
		"    example.com = EXAMPLE.COM",
		};

	/**
	 * template of krb5LoginModule.conf (one line per element).
	 */
	public static final String[] KRB5_LOGIN_MODULE_TEMPLATE =
		{
		LOGIN_MODULE_ENTRY + " {",
		"    com.sun.security.auth.module.Krb5LoginModule required",
		"    useTicketCache=false",
		"    storeKey=false",
		"    doNotPrompt=false;",
		"};",
		};

	private static final int DATA_FORMAT_VERSION = 1;

	private boolean active = false;
	private String username = "";
	private String password = "";
	private Vector dnsHostnames = new Vector();		// String
	private Vector ipAddresses = new Vector();		// String, same index as dnsHostnames

	/**
	 * creates inactive, empty settings.
	 */
	public KerberosConfig()
		{
		}

	/**
	 * copy constructor.
	 */
	public KerberosConfig(KerberosConfig other)
		{
		active = other.active;
		username = other.username;
		password = other.password;
		dnsHostnames = new Vector(other.dnsHostnames);
		ipAddresses = new Vector(other.ipAddresses);
		}

	public boolean isActive()
		{
		return active;
		}

	public void setActive(boolean active)
		{
		this.active = active;
		}

	public String getUsername()
		{
		return username;
		}

	public String getPassword()
		{
		return password;
		}

	public void setUsernameAndPassword(String username, String password)
		{
		this.username = (username == null) ? "" : username;
		this.password = (password == null) ? "" : password;
		}

	/**
	 * returns the web server host names for which Kerberos is applied.
	 */
	public synchronized String[] getDnsHostnames()
		{
		String[] result = new String[dnsHostnames.size()];
		dnsHostnames.copyInto(result);
		return result;
		}

	/**
	 * adds a web server host name (ignored if empty or already there, any case).
	 */
	public synchronized void addDnsHostname(String dnsHostname)
		{
		if ((dnsHostname == null) || (dnsHostname.trim().length() == 0) || (indexOf(dnsHostname) >= 0))
			return;
		dnsHostnames.addElement(dnsHostname.trim());
		ipAddresses.addElement("");
		}

	public synchronized void removeDnsHostname(String dnsHostname)
		{
		int index = indexOf(dnsHostname);
		if (index < 0)
			return;
		dnsHostnames.removeElementAt(index);
		ipAddresses.removeElementAt(index);
		}

	/**
	 * sets the additional IP addresses and aliases of a web server host name, separated by blanks, commas or semicolons.
	 */
	public synchronized void setIpAddressesToDnsHostname(String dnsHostname, String addresses)
		{
		int index = indexOf(dnsHostname);
		if (index < 0)
			return;
		ipAddresses.setElementAt((addresses == null) ? "" : addresses.trim(), index);
		}

	/**
	 * returns the additional IP addresses and aliases of a web server host name, or null if the host name is not configured.
	 */
	public synchronized String getIpAddressesForDnsHostname(String dnsHostname)
		{
		int index = indexOf(dnsHostname);
		if (index < 0)
			return null;
		return (String) ipAddresses.elementAt(index);
		}

	/**
	 * returns the configured DNS host name if Kerberos applies to the host (given as host name, alias or IP address),
	 * or null if not.
	 */
	public synchronized String applyKerberosForHostnameOrIp(String hostnameOrIp)
		{
		if (hostnameOrIp == null)
			return null;
		String host = hostnameOrIp.trim();
		for (int i = 0; i < dnsHostnames.size(); i++)
			{
			String dnsHostname = (String) dnsHostnames.elementAt(i);
			if (dnsHostname.equalsIgnoreCase(host))
				return dnsHostname;
			StringTokenizer st = new StringTokenizer((String) ipAddresses.elementAt(i), " ,;\t");
			while (st.hasMoreTokens())
				if (st.nextToken().equalsIgnoreCase(host))
					return dnsHostname;
			}
		return null;
		}

	/**
	 * writes the settings to a stream; read them with readObject().
	 */
	public synchronized void writeObject(DataOutputStream out) throws IOException
		{
		out.writeInt(DATA_FORMAT_VERSION);
		out.writeBoolean(active);
		out.writeUTF(username);
		out.writeUTF(password);
		out.writeInt(dnsHostnames.size());
		for (int i = 0; i < dnsHostnames.size(); i++)
			{
			out.writeUTF((String) dnsHostnames.elementAt(i));
			out.writeUTF((String) ipAddresses.elementAt(i));
			}
		}

	/**
	 * reads settings written by writeObject().
	 */
	public synchronized void readObject(DataInputStream in) throws IOException
		{
		int version = in.readInt();
		if (version != DATA_FORMAT_VERSION)
			throw new IOException("unknown data format of Kerberos settings: " + version);
		boolean newActive = in.readBoolean();
		String newUsername = in.readUTF();
		String newPassword = in.readUTF();
		int count = in.readInt();
		Vector newDnsHostnames = new Vector();
		Vector newIpAddresses = new Vector();
		for (int i = 0; i < count; i++)
			{
			newDnsHostnames.addElement(in.readUTF());
			newIpAddresses.addElement(in.readUTF());
			}
		active = newActive;
		username = newUsername;
		password = newPassword;
		dnsHostnames = newDnsHostnames;
		ipAddresses = newIpAddresses;
		}

	/**
	 * writes the settings to a file (replaces the file).
	 */
	public void writeObjectToFile(File file) throws IOException
		{
		writeObjectToFile(file, false);
		}

	/**
	 * writes the settings to a file (replaces the file).
	 * @param createDirectories true: create the missing parent directories of the file first
	 */
	public void writeObjectToFile(File file, boolean createDirectories) throws IOException
		{
		if (createDirectories && (file.getAbsoluteFile().getParentFile() != null))
			file.getAbsoluteFile().getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try
			{
			writeObject(out);
			}
		finally
			{
			out.close();
			}
		}

	/**
	 * reads settings written by writeObjectToFile().
	 */
	public void readObjectFromFile(File file) throws IOException
		{
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try
			{
			readObject(in);
			}
		finally
			{
			in.close();
			}
		}

	private int indexOf(String dnsHostname)
		{
		if (dnsHostname == null)
			return -1;
		String name = dnsHostname.trim();
		for (int i = 0; i < dnsHostnames.size(); i++)
			if (((String) dnsHostnames.elementAt(i)).equalsIgnoreCase(name))
				return i;
		return -1;
		}
	}
