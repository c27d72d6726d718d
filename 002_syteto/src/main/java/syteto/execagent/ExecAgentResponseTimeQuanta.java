package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The response times of one page or URL over time: one value per time quant of quantUnit
 * milliseconds, counted from the start of the set; -1 marks a quant without a value.
 */
public class ExecAgentResponseTimeQuanta
{
	private int quantUnit = 1000;
	private long[] responseTimes = new long[0];

	public ExecAgentResponseTimeQuanta()
	{
	}

	public ExecAgentResponseTimeQuanta(int quantUnit, long[] responseTimes)
	{
		this.quantUnit = quantUnit;
		this.responseTimes = responseTimes;
	}

	public int getQuantUnit() { return quantUnit; }
	public long[] getResponseTimes() { return responseTimes; }

	void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeInt(quantUnit);
		dos.writeInt(responseTimes.length);
		for (int i = 0; i < responseTimes.length; i++)
			dos.writeLong(responseTimes[i]);
	}

	void readObject(DataInputStream dis) throws IOException
	{
		quantUnit = dis.readInt();
		responseTimes = new long[dis.readInt()];
		for (int i = 0; i < responseTimes.length; i++)
			responseTimes[i] = dis.readLong();
	}
}
