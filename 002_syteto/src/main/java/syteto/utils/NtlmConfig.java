package syteto.utils;

/**
 * NTLM authentication settings (protocol version 1 or 2, domain, username and password).
 * The settings travel and are stored as one line of text: getObjectString() / setObjectString().
 */
public class NtlmConfig
	{
	private static final String OBJECT_STRING_TAG = "NtlmConfig.v4";

	private int protocol = 1;
	private String domain = "";
	private String username = "";
	private String password = "";
	private boolean active = false;

	/**
	 * creates inactive, empty settings (NTLM v1).
	 */
	public NtlmConfig()
		{
		}

	public NtlmConfig(int protocol, String domain, String username, String password, boolean active)
		{
		setProtocol(protocol);
		setDomain(domain);
		setUsername(username);
		setPassword(password);
		setActive(active);
		}

	public int getProtocol()
		{
		return protocol;
		}

	public void setProtocol(int protocol)
		{
		this.protocol = protocol;
		}

	public String getDomain()
		{
		return domain;
		}

	public void setDomain(String domain)
		{
		this.domain = (domain == null) ? "" : domain;
		}

	public String getUsername()
		{
		return username;
		}

	public void setUsername(String username)
		{
		this.username = (username == null) ? "" : username;
		}

	public String getPassword()
		{
		return password;
		}

	public void setPassword(String password)
		{
		this.password = (password == null) ? "" : password;
		}

	public boolean isActive()
		{
		return active;
		}

	public void setActive(boolean active)
		{
		this.active = active;
		}

	/**
	 * true if the settings can be used for an authentication: protocol 1 or 2 and a username.
	 */
	public boolean isValid()
		{
		return ((protocol == 1) || (protocol == 2)) && (username.trim().length() > 0);
		}

	/**
	 * returns the settings as one line of text (no line breaks).
	 */
	public String getObjectString()
		{
		return OBJECT_STRING_TAG + " " + protocol + " " + active + " " + Base64Encoder.encodeForCGI(domain) + " " + Base64Encoder.encodeForCGI(username) + " " + Base64Encoder.encodeForCGI(password);
		}

	/**
	 * sets the settings from a text made by getObjectString().
	 * @throws IllegalArgumentException if the text is not in that format
	 */
	public void setObjectString(String objectString)
		{
		if (objectString == null)
			throw new IllegalArgumentException("no NTLM settings");
		String[] fields = objectString.split(" ", -1);
		if ((fields.length != 6) || !fields[0].equals(OBJECT_STRING_TAG))
			throw new IllegalArgumentException("unknown data format of NTLM settings");
		int newProtocol = Integer.parseInt(fields[1]);
		boolean newActive = Boolean.valueOf(fields[2]).booleanValue();
		String newDomain = Base64Decoder.decodeForCGI(fields[3]);
		String newUsername = Base64Decoder.decodeForCGI(fields[4]);
		String newPassword = Base64Decoder.decodeForCGI(fields[5]);
		protocol = newProtocol;
		active = newActive;
		domain = newDomain;
		username = newUsername;
		password = newPassword;
		}
	}
