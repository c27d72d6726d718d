package syteto.collector;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * How an exec agent reaches a data collector: host, port, whether it uses https, the path of
 * its data request, and the base64 "username:password" authorization (null if none).
 */
public class CollectorConnectDataItem
{
	private String host = null;
	private int port = -1;
	private boolean https = false;
	private String path = "/";
	private String authorization = null;

	public CollectorConnectDataItem()
	{
	}

	String getHost() { return host; }
	int getPort() { return port; }
	boolean isHttps() { return https; }
	String getPath() { return path; }
	String getAuthorization() { return authorization; }

	public void writeObject(DataOutputStream dos) throws IOException
	{
		ObjectTransfer.writeObjectString(dos, host);
		dos.writeInt(port);
		dos.writeBoolean(https);
		ObjectTransfer.writeObjectString(dos, path);
		ObjectTransfer.writeObjectString(dos, authorization);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		host = ObjectTransfer.readObjectString(dis);
		port = dis.readInt();
		https = dis.readBoolean();
		path = ObjectTransfer.readObjectString(dis);
		authorization = ObjectTransfer.readObjectString(dis);
	}
}
