package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Whether the exec agent could open a TCP connection to a host and port, how long that took in
 * milliseconds, and the error if it could not.
 */
public class CheckTcpPortResult
{
	private boolean connected = false;
	private long connectMillis = -1;
	private String errorText = null;

	public CheckTcpPortResult()
	{
	}

	CheckTcpPortResult(boolean connected, long connectMillis, String errorText)
	{
		this.connected = connected;
		this.connectMillis = connectMillis;
		this.errorText = errorText;
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeBoolean(connected);
		dos.writeLong(connectMillis);
		ObjectTransfer.writeObjectString(dos, errorText);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		connected = dis.readBoolean();
		connectMillis = dis.readLong();
		errorText = ObjectTransfer.readObjectString(dis);
	}
}
