package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The result of an exec agent command that reports success or failure together with the log
 * lines the command wrote.
 */
public class ExecAgentCmdLogResult
{
	private boolean cmdResultStatus = false;
	private Vector cmdLogVector = new Vector();

	public ExecAgentCmdLogResult()
	{
	}

	public ExecAgentCmdLogResult(boolean cmdResultStatus, String logLine)
	{
		this.cmdResultStatus = cmdResultStatus;
		addLog(logLine);
	}

	public void addLog(String logLine)
	{
		cmdLogVector.addElement(logLine);
	}

	public void addLog(Vector logLines)
	{
		for (int i = 0; i < logLines.size(); i++)
			cmdLogVector.addElement(String.valueOf(logLines.elementAt(i)));
	}

	public Vector getCmdLogVector() { return cmdLogVector; }
	public boolean getCmdResultStatus() { return cmdResultStatus; }
	public void setCmdResultStatus(boolean cmdResultStatus) { this.cmdResultStatus = cmdResultStatus; }

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeBoolean(cmdResultStatus);
		ObjectTransfer.writeObjectStringVector(dos, cmdLogVector);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		cmdResultStatus = dis.readBoolean();
		cmdLogVector = ObjectTransfer.readObjectStringVector(dis);
		if (cmdLogVector == null)
			cmdLogVector = new Vector();
	}
}
