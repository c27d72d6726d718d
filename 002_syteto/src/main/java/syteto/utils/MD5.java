package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 hash of a text or of bytes: calc computes it, toString gives it as 32 lower case hex digits.
 */
public class MD5
	{
	private final byte[] data;
	private byte[] hash = null;

	public MD5(String text)
		{
		this(text.getBytes(StandardCharsets.UTF_8));
		}

	public MD5(byte[] data)
		{
		this.data = data;
		}

	public void calc()
		{
		try
			{
			hash = MessageDigest.getInstance("MD5").digest(data);
			}
		catch (NoSuchAlgorithmException e)
			{
			throw new IllegalStateException(e);
			}
		}

	/**
	 * @return the hash in hex, or an empty string before calc
	 */
	public String toString()
		{
		if (hash == null)
			return "";
		StringBuffer buf = new StringBuffer(32);
		for (byte b : hash)
			buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		return buf.toString();
		}
	}
