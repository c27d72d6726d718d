package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The response times over time of several pages or URLs of a running job, between a start and
 * an end date: per page or URL an info text and an ExecAgentResponseTimeQuanta, at the same
 * index.
 */
public class ExecAgentResponseTimeQuantaSet
{
	private long startDate = 0;
	private long endDate = 0;
	private long largestResponseTime = 0;
	private Vector infoTextVector = new Vector();
	private Vector responseTimeQuantaVector = new Vector();

	public ExecAgentResponseTimeQuantaSet()
	{
	}

	public ExecAgentResponseTimeQuantaSet(long startDate, long endDate, Vector infoTextVector, Vector responseTimeQuantaVector)
	{
		this.startDate = startDate;
		this.endDate = endDate;
		this.infoTextVector = infoTextVector;
		this.responseTimeQuantaVector = responseTimeQuantaVector;
		for (int i = 0; i < responseTimeQuantaVector.size(); i++)
		{
			long[] times = ((ExecAgentResponseTimeQuanta) responseTimeQuantaVector.elementAt(i)).getResponseTimes();
			for (int j = 0; j < times.length; j++)
				largestResponseTime = Math.max(largestResponseTime, times[j]);
		}
	}

	public long getStartDate() { return startDate; }
	public long getEndDate() { return endDate; }
	public long getLargestResponseTime() { return largestResponseTime; }
	public Vector getInfoTextVector() { return infoTextVector; }
	public Vector getResponseTimeQuantaVector() { return responseTimeQuantaVector; }

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeLong(startDate);
		dos.writeLong(endDate);
		dos.writeLong(largestResponseTime);
		ObjectTransfer.writeObjectStringVector(dos, infoTextVector);
		dos.writeInt(responseTimeQuantaVector.size());
		for (int i = 0; i < responseTimeQuantaVector.size(); i++)
			((ExecAgentResponseTimeQuanta) responseTimeQuantaVector.elementAt(i)).writeObject(dos);
		dos.flush();
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		startDate = dis.readLong();
		endDate = dis.readLong();
		largestResponseTime = dis.readLong();
		infoTextVector = ObjectTransfer.readObjectStringVector(dis);
		if (infoTextVector == null)
			infoTextVector = new Vector();
		int n = dis.readInt();
		responseTimeQuantaVector = new Vector(n);
		for (int i = 0; i < n; i++)
		{
			ExecAgentResponseTimeQuanta quanta = new ExecAgentResponseTimeQuanta();
			quanta.readObject(dis);
			responseTimeQuantaVector.addElement(quanta);
		}
	}
}
