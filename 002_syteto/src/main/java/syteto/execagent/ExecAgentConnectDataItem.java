package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.Base64Encoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * How to reach one exec agent: host, port, protocol (1 = plain, 2 = http, 3 = https), the
 * username/password of the agent, an optional proxy for http(s), the load factor inside clusters
 * and an optional service provider ticket. Read and written as a block of "name=value" lines in
 * text files, and through ObjectTransfer on the wire.
 */
public class ExecAgentConnectDataItem
{
	private static final String BLOCK_START = "[ExecAgent]";
	private static final String BLOCK_END = "[End]";

	private long id = System.currentTimeMillis();
	private String description = "";
	private String agentHost = "";
	private int agentPort = 7993;
	private int protocol = 1;
	private String username = null;
	private String password = null;
	private String proxyHost = null;
	private int proxyPort = -1;
	private String proxyAuthUsername = null;
	private String proxyAuthPassword = null;
	private float loadFactor = 1.0f;
	private short clusterMemberLocalId = -1;
	private int clusterJobId = -1;
	private ExecAgentTicket serviceProviderTicket = null;

	public ExecAgentConnectDataItem()
	{
	}

	public ExecAgentConnectDataItem(String description, String agentHost, int agentPort, int protocol, String username, String password)
	{
		this.description = description;
		this.agentHost = agentHost;
		this.agentPort = agentPort;
		this.protocol = protocol;
		this.username = emptyToNull(username);
		this.password = emptyToNull(password);
	}

	public ExecAgentConnectDataItem(ExecAgentConnectDataItem other)
	{
		id = other.id;
		description = other.description;
		agentHost = other.agentHost;
		agentPort = other.agentPort;
		protocol = other.protocol;
		username = other.username;
		password = other.password;
		proxyHost = other.proxyHost;
		proxyPort = other.proxyPort;
		proxyAuthUsername = other.proxyAuthUsername;
		proxyAuthPassword = other.proxyAuthPassword;
		loadFactor = other.loadFactor;
		clusterMemberLocalId = other.clusterMemberLocalId;
		clusterJobId = other.clusterJobId;
		serviceProviderTicket = other.serviceProviderTicket;
	}

	private static String emptyToNull(String s)
	{
		if (s == null || s.length() == 0)
			return null;
		return s;
	}

	private static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}

	public static String protocolToString(int protocol)
	{
		switch (protocol)
		{
			case 1: return "plain";
			case 2: return "http";
			case 3: return "https";
			default: return "unknown";
		}
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAgentHost() { return agentHost; }
	public int getAgentPort() { return agentPort; }
	public int getProtocol() { return protocol; }
	public String getUsername() { return nullToEmpty(username); }
	public void setUsername(String username) { this.username = emptyToNull(username); }
	public String getPassword() { return nullToEmpty(password); }
	public void setPassword(String password) { this.password = emptyToNull(password); }
	public float getLoadFactor() { return loadFactor; }
	public void setLoadFactor(float loadFactor) { this.loadFactor = loadFactor; }
	public short getClusterMemberLocalId() { return clusterMemberLocalId; }
	public void setClusterMemberLocalId(short clusterMemberLocalId) { this.clusterMemberLocalId = clusterMemberLocalId; }
	public void setClusterJobId(int clusterJobId) { this.clusterJobId = clusterJobId; }
	public ExecAgentTicket getServiceProviderTicket() { return serviceProviderTicket; }
	public void setServiceProviderTicket(ExecAgentTicket ticket) { this.serviceProviderTicket = ticket; }

	/**
	 * The base64 form of "username:password" that opens each connection, or null when the agent
	 * is not protected.
	 */
	public String getAgentAuthorization()
	{
		if (username == null || password == null)
			return null;
		return Base64Encoder.encode(username + ":" + password);
	}

	public void setProxy(String proxyHost, int proxyPort, String proxyAuthUsername, String proxyAuthPassword)
	{
		this.proxyHost = emptyToNull(proxyHost);
		this.proxyPort = proxyPort;
		this.proxyAuthUsername = emptyToNull(proxyAuthUsername);
		this.proxyAuthPassword = emptyToNull(proxyAuthPassword);
	}

	public boolean hasProxy() { return proxyHost != null; }
	public String getProxyHost() { return nullToEmpty(proxyHost); }
	public int getProxyPort() { return proxyPort; }
	public String getProxyAuthUsername() { return nullToEmpty(proxyAuthUsername); }
	public String getProxyAuthPassword() { return nullToEmpty(proxyAuthPassword); }

	public static void sortByDescriptionIgnoreCase(ExecAgentConnectDataItem[] items)
	{
		Arrays.sort(items, new Comparator<ExecAgentConnectDataItem>()
		{
			public int compare(ExecAgentConnectDataItem a, ExecAgentConnectDataItem b)
			{
				return a.getDescription().compareToIgnoreCase(b.getDescription());
			}
		});
	}

	public static void sortByAgentHostIgnoreCase(ExecAgentConnectDataItem[] items)
	{
		Arrays.sort(items, new Comparator<ExecAgentConnectDataItem>()
		{
			public int compare(ExecAgentConnectDataItem a, ExecAgentConnectDataItem b)
			{
				return a.getAgentHost().compareToIgnoreCase(b.getAgentHost());
			}
		});
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeLong(id);
		ObjectTransfer.writeObjectString(dos, description);
		ObjectTransfer.writeObjectString(dos, agentHost);
		dos.writeInt(agentPort);
		dos.writeInt(protocol);
		ObjectTransfer.writeObjectString(dos, username);
		ObjectTransfer.writeObjectString(dos, password);
		ObjectTransfer.writeObjectString(dos, proxyHost);
		dos.writeInt(proxyPort);
		ObjectTransfer.writeObjectString(dos, proxyAuthUsername);
		ObjectTransfer.writeObjectString(dos, proxyAuthPassword);
		dos.writeFloat(loadFactor);
		dos.writeShort(clusterMemberLocalId);
		dos.writeInt(clusterJobId);
		dos.writeBoolean(serviceProviderTicket != null);
		if (serviceProviderTicket != null)
			serviceProviderTicket.writeObject(dos, true);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		id = dis.readLong();
		description = ObjectTransfer.readObjectString(dis);
		agentHost = ObjectTransfer.readObjectString(dis);
		agentPort = dis.readInt();
		protocol = dis.readInt();
		username = ObjectTransfer.readObjectString(dis);
		password = ObjectTransfer.readObjectString(dis);
		proxyHost = ObjectTransfer.readObjectString(dis);
		proxyPort = dis.readInt();
		proxyAuthUsername = ObjectTransfer.readObjectString(dis);
		proxyAuthPassword = ObjectTransfer.readObjectString(dis);
		loadFactor = dis.readFloat();
		clusterMemberLocalId = dis.readShort();
		clusterJobId = dis.readInt();
		serviceProviderTicket = null;
		if (dis.readBoolean())
		{
			serviceProviderTicket = new ExecAgentTicket();
			serviceProviderTicket.readObject(dis, true);
		}
	}

	/**
	 * Writes the item as a block of lines: a start line, one "name=value" line per set value,
	 * and an end line.
	 */
	public void writeToTextFile(BufferedWriter out) throws IOException
	{
		out.write(BLOCK_START); out.newLine();
		writeLine(out, "id", String.valueOf(id));
		writeLine(out, "description", description);
		writeLine(out, "agentHost", agentHost);
		writeLine(out, "agentPort", String.valueOf(agentPort));
		writeLine(out, "protocol", String.valueOf(protocol));
		writeLine(out, "username", username);
		writeLine(out, "password", password);
		writeLine(out, "proxyHost", proxyHost);
		writeLine(out, "proxyPort", String.valueOf(proxyPort));
		writeLine(out, "proxyAuthUsername", proxyAuthUsername);
		writeLine(out, "proxyAuthPassword", proxyAuthPassword);
		writeLine(out, "loadFactor", String.valueOf(loadFactor));
		writeLine(out, "clusterMemberLocalId", String.valueOf(clusterMemberLocalId));
		writeLine(out, "clusterJobId", String.valueOf(clusterJobId));
		if (serviceProviderTicket != null)
			writeLine(out, "serviceProviderTicket", serviceProviderTicket.writeToB64String());
		out.write(BLOCK_END); out.newLine();
	}

	private static void writeLine(BufferedWriter out, String name, String value) throws IOException
	{
		if (value == null)
			return;
		out.write(name + "=" + value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n"));
		out.newLine();
	}

	private static String unescape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Reads the next block written by writeToTextFile(); returns null at the end of the file.
	 */
	public static ExecAgentConnectDataItem readFromTextFile(BufferedReader in) throws IOException
	{
		String line = in.readLine();
		while (line != null && line.trim().compareTo(BLOCK_START) != 0)
			line = in.readLine();
		if (line == null)
			return null;
		ExecAgentConnectDataItem item = new ExecAgentConnectDataItem();
		while ((line = in.readLine()) != null && line.trim().compareTo(BLOCK_END) != 0)
		{
			int eq = line.indexOf('=');
			if (eq <= 0)
				continue;
			String name = line.substring(0, eq);
			String value = unescape(line.substring(eq + 1));
			if (name.equals("id")) item.id = Long.parseLong(value);
			else if (name.equals("description")) item.description = value;
			else if (name.equals("agentHost")) item.agentHost = value;
			else if (name.equals("agentPort")) item.agentPort = Integer.parseInt(value);
			else if (name.equals("protocol")) item.protocol = Integer.parseInt(value);
			else if (name.equals("username")) item.username = value;
			else if (name.equals("password")) item.password = value;
			else if (name.equals("proxyHost")) item.proxyHost = value;
			else if (name.equals("proxyPort")) item.proxyPort = Integer.parseInt(value);
			else if (name.equals("proxyAuthUsername")) item.proxyAuthUsername = value;
			else if (name.equals("proxyAuthPassword")) item.proxyAuthPassword = value;
			else if (name.equals("loadFactor")) item.loadFactor = Float.parseFloat(value);
			else if (name.equals("clusterMemberLocalId")) item.clusterMemberLocalId = Short.parseShort(value);
			else if (name.equals("clusterJobId")) item.clusterJobId = Integer.parseInt(value);
			else if (name.equals("serviceProviderTicket"))
			{
				item.serviceProviderTicket = new ExecAgentTicket();
				item.serviceProviderTicket.readFromB64String(value);
			}
		}
		return item;
	}
}
