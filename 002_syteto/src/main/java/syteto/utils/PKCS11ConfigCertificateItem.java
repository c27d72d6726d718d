package syteto.utils;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A client certificate of a PKCS#11 token: its chain and the private key that stays on the token.
 * The private key is null on the side that read the item from the admin stream.
 */
public class PKCS11ConfigCertificateItem
{
	private static final String[] KEY_USAGE_NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
	                                                  "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private final X509Certificate[] x509CertificateChain;
	private final PrivateKey privateKey;

	public PKCS11ConfigCertificateItem(X509Certificate[] x509CertificateChain, PrivateKey privateKey)
	{
		this.x509CertificateChain = x509CertificateChain;
		this.privateKey = privateKey;
	}

	public X509Certificate[] getX509CertificateChain()
	{
		return x509CertificateChain;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/**
	 * @return the key usages of the certificate, comma separated, or "any" when it names none
	 */
	public String getKeyUsageAsString()
	{
		boolean[] keyUsage = x509CertificateChain[0].getKeyUsage();
		if (keyUsage == null)
			return "any";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < keyUsage.length && i < KEY_USAGE_NAMES.length; i++)
		{
			if (keyUsage[i])
			{
				if (buf.length() > 0)
					buf.append(", ");
				buf.append(KEY_USAGE_NAMES[i]);
			}
		}
		return buf.toString();
	}
}
