package syteto.execagent;

import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;

/**
 * The RSA key pair of this exec agent, made at start. A client fetches the public key (base64 of
 * its X.509 encoding) and encrypts the secret strings of a command with it; only this exec agent
 * can decrypt them. Strings longer than one RSA block are encrypted block by block.
 */
public class ExecAgentKeyPair
{
	private static final int KEY_BITS = 2048;
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	private static KeyPair keyPair = null;

	public static synchronized void init()
	{
		if (keyPair != null)
			return;
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(KEY_BITS);
			keyPair = generator.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new RuntimeException("unable to create the exec agent key pair: " + e);
		}
	}

	public static String getPublicKey()
	{
		init();
		return Base64Encoder.encode(keyPair.getPublic().getEncoded());
	}

	/**
	 * Encrypts the UTF-8 bytes of the string with the given base64 public key.
	 */
	public static byte[] encryptString(String publicKeyB64, String value) throws IOException
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Decoder.decodeToBytes(publicKeyB64)));
			int blockBytes = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
			byte[] plain = value.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int pos = 0; pos < plain.length || pos == 0; pos += blockBytes)
			{
				out.write(cipher.doFinal(plain, pos, Math.min(blockBytes, plain.length - pos)));
				if (plain.length == 0)
					break;
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("unable to encrypt: " + e);
		}
	}

	/**
	 * Decrypts what encryptString() made with this exec agent's public key.
	 */
	public static String decryptString(byte[] encrypted) throws IOException
	{
		init();
		try
		{
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			int blockBytes = ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() / 8;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int pos = 0; pos < encrypted.length; pos += blockBytes)
				out.write(cipher.doFinal(encrypted, pos, Math.min(blockBytes, encrypted.length - pos)));
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			throw new IOException("unable to decrypt: " + e);
		}
	}
}
