// Stand-in for outside code: the IAIK JCE provider, which no package registry serves. It offers
// the one engine that the product asks of the provider "IAIK", the RSA/ECB/PKCS1Padding cipher,
// on the JDK's own implementation.
package iaik.security.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class IAIK extends Provider
{
	public IAIK()
	{
		super("IAIK", "1.0", "Stand-in of the IAIK provider: RSA/ECB/PKCS1Padding on the JDK");
		put("Cipher.RSA/ECB/PKCS1Padding", RsaCipher.class.getName());
	}

	public static class RsaCipher extends CipherSpi
	{
		private final Cipher cipher;

		public RsaCipher() throws GeneralSecurityException
		{
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		}

		protected void engineSetMode(String mode) throws NoSuchAlgorithmException
		{
			if (!mode.equalsIgnoreCase("ECB"))
				throw new NoSuchAlgorithmException(mode);
		}

		protected void engineSetPadding(String padding) throws NoSuchPaddingException
		{
			if (!padding.equalsIgnoreCase("PKCS1Padding"))
				throw new NoSuchPaddingException(padding);
		}

		protected int engineGetBlockSize()
		{
			return cipher.getBlockSize();
		}

		protected int engineGetOutputSize(int inputLen)
		{
			return cipher.getOutputSize(inputLen);
		}

		protected byte[] engineGetIV()
		{
			return cipher.getIV();
		}

		protected AlgorithmParameters engineGetParameters()
		{
			return cipher.getParameters();
		}

		protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
		{
			cipher.init(opmode, key, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException
		{
			cipher.init(opmode, key, params, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException
		{
			cipher.init(opmode, key, params, random);
		}

		protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
		{
			return cipher.update(input, inputOffset, inputLen);
		}

		protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
		{
			return cipher.update(input, inputOffset, inputLen, output, outputOffset);
		}

		protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException
		{
			return cipher.doFinal(input, inputOffset, inputLen);
		}

		protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
		{
			return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
		}
	}
}
