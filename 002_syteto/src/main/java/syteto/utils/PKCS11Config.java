package syteto.utils;

import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.TokenKeyStore;
import iaik.pkcs.pkcs11.provider.TokenManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The PKCS#11 client certificate settings of the recording proxy: whether they are active, the
 * slot, the PIN, the selected certificate and the file names of the libraries, and the certificate
 * items read from the token. The device library is a file name in the working directory; it is
 * loaded by its absolute path. The OS library is the vendor's native wrapper, which this build's
 * PKCS#11 wrapper does not need, so it is only kept as a setting.
 */
public class PKCS11Config
{
	private static final int VERSION = 1;

	private boolean active = false;
	private int slotNumber = 0;
	private String pin = "";
	private int selectCertIndex = -1;
	private String osLibraryFileName = "";
	private String deviceLibraryFileName = "";
	private PKCS11ConfigCertificateItem[] certificateItems = null;

	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public int getSlotNumber() { return slotNumber; }
	public void setSlotNumber(int slotNumber) { this.slotNumber = slotNumber; }
	public String getPin() { return pin; }
	public void setPin(String pin) { this.pin = pin; }
	public int getSelectCertIndex() { return selectCertIndex; }
	public void setSelectCertIndex(int selectCertIndex) { this.selectCertIndex = selectCertIndex; }
	public String getOsLibraryFileName() { return osLibraryFileName; }
	public void setOsLibraryFileName(String osLibraryFileName) { this.osLibraryFileName = osLibraryFileName; }
	public String getDeviceLibraryFileName() { return deviceLibraryFileName; }
	public void setDeviceLibraryFileName(String deviceLibraryFileName) { this.deviceLibraryFileName = deviceLibraryFileName; }

	/**
	 * @return the certificates read by acquireCertificateItems: null when none were read
	 */
	public PKCS11ConfigCertificateItem[] getCertificateItems()
	{
		return certificateItems;
	}

	/**
	 * @return true if the name has no directory part (the libraries live in the working directory)
	 */
	public static boolean isLibraryFileNameWithoutPath(String fileName)
	{
		return fileName != null && fileName.indexOf('/') == -1 && fileName.indexOf('\\') == -1 && fileName.indexOf(':') == -1;
	}

	/**
	 * Reads the key entries of the token in the configured slot, logging in with the PIN. The
	 * token's provider is installed, so that TLS signs with the token's keys.
	 */
	public void acquireCertificateItems() throws Exception
	{
		certificateItems = null;
		String libraryPath = new File(deviceLibraryFileName).getAbsolutePath();
		TokenManager tokenManager = new TokenManager(libraryPath, slotNumber, (pin == null || pin.length() == 0) ? null : pin.toCharArray());
		IAIKPkcs11 provider = new IAIKPkcs11(tokenManager);
		Security.removeProvider(provider.getName());
		Security.addProvider(provider);
		TokenKeyStore keyStore = provider.getTokenKeyStore();
		Vector<PKCS11ConfigCertificateItem> items = new Vector<PKCS11ConfigCertificateItem>();
		for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); )
		{
			String alias = aliases.nextElement();
			if (!keyStore.isKeyEntry(alias))
				continue;
			Certificate[] chain = keyStore.getCertificateChain(alias);
			if (chain == null)
				continue;
			X509Certificate[] x509Chain = new X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++)
				x509Chain[i] = (X509Certificate) chain[i];
			items.add(new PKCS11ConfigCertificateItem(x509Chain, (PrivateKey) keyStore.getKey(alias, null)));
		}
		certificateItems = items.toArray(new PKCS11ConfigCertificateItem[items.size()]);
	}

	public void dumpConfigToStdout()
	{
		System.out.println("PKCS#11 configuration: active = " + active + ", slot = " + slotNumber
				+ ", selected certificate = " + selectCertIndex + ", OS library = " + osLibraryFileName
				+ ", device library = " + deviceLibraryFileName + ", certificates = "
				+ (certificateItems == null ? "not read" : "" + certificateItems.length));
	}

	/**
	 * Writes the settings and the certificate chains of the items (not their private keys).
	 */
	public void writeObject(DataOutputStream out) throws IOException
	{
		out.writeInt(VERSION);
		out.writeBoolean(active);
		out.writeInt(slotNumber);
		out.writeUTF(pin == null ? "" : pin);
		out.writeInt(selectCertIndex);
		out.writeUTF(osLibraryFileName);
		out.writeUTF(deviceLibraryFileName);
		if (certificateItems == null)
		{
			out.writeInt(-1);
			return;
		}
		out.writeInt(certificateItems.length);
		try
		{
			for (PKCS11ConfigCertificateItem item : certificateItems)
			{
				X509Certificate[] chain = item.getX509CertificateChain();
				out.writeInt(chain.length);
				for (X509Certificate certificate : chain)
				{
					byte[] encoded = certificate.getEncoded();
					out.writeInt(encoded.length);
					out.write(encoded);
				}
			}
		}
		catch (CertificateException e)
		{
			throw new IOException(e.toString());
		}
	}

	public void readObject(DataInputStream in) throws IOException, ClassNotFoundException
	{
		int version = in.readInt();
		if (version != VERSION)
			throw new IOException("unsupported PKCS#11 configuration version " + version);
		active = in.readBoolean();
		slotNumber = in.readInt();
		pin = in.readUTF();
		selectCertIndex = in.readInt();
		osLibraryFileName = in.readUTF();
		deviceLibraryFileName = in.readUTF();
		int itemCount = in.readInt();
		if (itemCount < 0)
		{
			certificateItems = null;
			return;
		}
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			certificateItems = new PKCS11ConfigCertificateItem[itemCount];
			for (int i = 0; i < itemCount; i++)
			{
				X509Certificate[] chain = new X509Certificate[in.readInt()];
				for (int j = 0; j < chain.length; j++)
				{
					byte[] encoded = new byte[in.readInt()];
					in.readFully(encoded);
					chain[j] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
				}
				certificateItems[i] = new PKCS11ConfigCertificateItem(chain, null);
			}
		}
		catch (CertificateException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * The file holds the settings only; the certificates are read from the token again.
	 */
	public void writeObjectToFile(File file) throws IOException
	{
		PKCS11ConfigCertificateItem[] items = certificateItems;
		certificateItems = null;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			writeObject(out);
		}
		finally
		{
			certificateItems = items;
		}
	}

	public void readObjectFromFile(File file) throws IOException, ClassNotFoundException
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			readObject(in);
		}
	}
}
