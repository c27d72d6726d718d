// Stand-in for outside code: the common part of the IAIK random generators that no package
// registry serves. Each generator hands its work to one of the JDK's SecureRandom algorithms.
package iaik.security.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

abstract class DelegatingRandom extends SecureRandom
{
	private final SecureRandom generator;
	private final String algorithm;

	DelegatingRandom(String algorithm, String jdkAlgorithm)
	{
		this.algorithm = algorithm;
		SecureRandom r;
		try
		{
			r = SecureRandom.getInstance(jdkAlgorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			r = new SecureRandom();
		}
		generator = r;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public synchronized void nextBytes(byte[] bytes)
	{
		generator.nextBytes(bytes);
	}

	public synchronized void setSeed(byte[] seed)
	{
		// the SecureRandom constructor seeds before the generator is set
		if (generator != null)
			generator.setSeed(seed);
	}

	public byte[] generateSeed(int numBytes)
	{
		return generator.generateSeed(numBytes);
	}
}
