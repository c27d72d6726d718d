package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An operating system command sent to the exec agent and, on the way back, its outcome: whether
 * it was executed, its exit code and its output. An exec agent started without
 * -enableRemoteOsCommands sends the data back unexecuted.
 */
public class ExecAgentOsCommandData
{
	private String command = null;
	private boolean executed = false;
	private int exitCode = -1;
	private String stdout = null;
	private String stderr = null;

	public ExecAgentOsCommandData()
	{
	}

	String getCommand() { return command; }

	void setOutcome(int exitCode, String stdout, String stderr)
	{
		this.executed = true;
		this.exitCode = exitCode;
		this.stdout = stdout;
		this.stderr = stderr;
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		ObjectTransfer.writeObjectString(dos, command);
		dos.writeBoolean(executed);
		dos.writeInt(exitCode);
		ObjectTransfer.writeObjectString(dos, stdout);
		ObjectTransfer.writeObjectString(dos, stderr);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		command = ObjectTransfer.readObjectString(dis);
		executed = dis.readBoolean();
		exitCode = dis.readInt();
		stdout = ObjectTransfer.readObjectString(dis);
		stderr = ObjectTransfer.readObjectString(dis);
	}
}
