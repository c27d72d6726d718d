package syteto.execagent;

import java.security.MessageDigest;

/**
 * Measures how much load this machine can generate, relative to a reference machine: a fixed
 * amount of hashing runs on one processor, its speed against REFERENCE_MILLIS is multiplied by
 * the number of processors. A factor of 1.0 is the reference machine with one processor.
 */
public class ExecAgentMeasureSystemPower
{
	/** the time the reference machine needs for the work of one measurement */
	static final long REFERENCE_MILLIS = 500;
	static final int ROUNDS = 400;

	private float speedFactor = 1.0f;

	public void execute()
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] data = new byte[64 * 1024];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) i;
			digest.update(data);		// warm up
			long start = System.nanoTime();
			for (int i = 0; i < ROUNDS; i++)
			{
				digest.update(data);
				data[i % data.length] ^= digest.digest()[0];
			}
			long elapsedMillis = Math.max(1, (System.nanoTime() - start) / 1000000);
			float factor = (float) REFERENCE_MILLIS / elapsedMillis * Runtime.getRuntime().availableProcessors();
			speedFactor = Math.max(0.01f, Math.round(factor * 100f) / 100f);
		}
		catch (Exception e)
		{
			speedFactor = 1.0f;
		}
	}

	public float getSpeedFactor()
	{
		return speedFactor;
	}
}
