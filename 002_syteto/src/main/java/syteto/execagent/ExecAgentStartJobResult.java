package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The answer to a job start: status 1 = started, 2 = failed (with the cause), the command line
 * the exec agent used to start the job's JVM.
 */
public class ExecAgentStartJobResult
{
	private String[] remoteExecCommandText = new String[0];
	private int startStatus = 0;
	private String failureExceptionString = null;

	public ExecAgentStartJobResult()
	{
	}

	public ExecAgentStartJobResult(String[] remoteExecCommandText, int startStatus)
	{
		this(remoteExecCommandText, startStatus, null);
	}

	public ExecAgentStartJobResult(String[] remoteExecCommandText, int startStatus, String failureExceptionString)
	{
		this.remoteExecCommandText = remoteExecCommandText;
		this.startStatus = startStatus;
		this.failureExceptionString = failureExceptionString;
	}

	public static String startStatusToString(int startStatus)
	{
		switch (startStatus)
		{
			case 1: return "started";
			case 2: return "failed";
			default: return "unknown (" + startStatus + ")";
		}
	}

	public int getStartStatus() { return startStatus; }
	public String getFailureExceptionString() { return failureExceptionString; }

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeInt(startStatus);
		ObjectTransfer.writeObjectStringArray(dos, remoteExecCommandText);
		ObjectTransfer.writeObjectString(dos, failureExceptionString);
		dos.flush();
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		startStatus = dis.readInt();
		remoteExecCommandText = ObjectTransfer.readObjectStringArray(dis);
		failureExceptionString = ObjectTransfer.readObjectString(dis);
	}
}
