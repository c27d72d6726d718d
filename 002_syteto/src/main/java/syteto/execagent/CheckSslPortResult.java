package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Whether the exec agent completed an SSL handshake with a host and port, how long it took in
 * milliseconds, the protocol and cipher suite agreed, and the error if it failed.
 */
public class CheckSslPortResult
{
	private boolean connected = false;
	private long handshakeMillis = -1;
	private String protocol = null;
	private String cipherSuite = null;
	private String errorText = null;

	public CheckSslPortResult()
	{
	}

	CheckSslPortResult(boolean connected, long handshakeMillis, String protocol, String cipherSuite, String errorText)
	{
		this.connected = connected;
		this.handshakeMillis = handshakeMillis;
		this.protocol = protocol;
		this.cipherSuite = cipherSuite;
		this.errorText = errorText;
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeBoolean(connected);
		dos.writeLong(handshakeMillis);
		ObjectTransfer.writeObjectString(dos, protocol);
		ObjectTransfer.writeObjectString(dos, cipherSuite);
		ObjectTransfer.writeObjectString(dos, errorText);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		connected = dis.readBoolean();
		handshakeMillis = dis.readLong();
		protocol = ObjectTransfer.readObjectString(dis);
		cipherSuite = ObjectTransfer.readObjectString(dis);
		errorText = ObjectTransfer.readObjectString(dis);
	}
}
