package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * How many virtual users an exec agent runs now, how many it may run at most and the longest
 * load test it allows, in minutes (-1 = no limit).
 */
public class ExecAgentCmdVirtualUserInfoResult
{
	private int runningVirtualUsers = 0;
	private int maxConcurrentVirtualUsers = -1;
	private int maxTestDurationMinutes = -1;

	public ExecAgentCmdVirtualUserInfoResult()
	{
	}

	public ExecAgentCmdVirtualUserInfoResult(int runningVirtualUsers, int maxConcurrentVirtualUsers, int maxTestDurationMinutes)
	{
		this.runningVirtualUsers = runningVirtualUsers;
		this.maxConcurrentVirtualUsers = maxConcurrentVirtualUsers;
		this.maxTestDurationMinutes = maxTestDurationMinutes;
	}

	public int getRunningVirtualUsers() { return runningVirtualUsers; }
	public int getMaxConcurrentVirtualUsers() { return maxConcurrentVirtualUsers; }

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeInt(runningVirtualUsers);
		dos.writeInt(maxConcurrentVirtualUsers);
		dos.writeInt(maxTestDurationMinutes);
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		runningVirtualUsers = dis.readInt();
		maxConcurrentVirtualUsers = dis.readInt();
		maxTestDurationMinutes = dis.readInt();
	}
}
