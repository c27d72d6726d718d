package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.pkcs.pkcs11.provider.SoftHsmTestToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PKCS11ConfigTest {

  @Test
  public void acquiresTheTokenCertificateAndSendsItOverTheAdminStream() throws Exception {
    int slot = SoftHsmTestToken.create();
    // the device library is a file name in the working directory
    File library = new File("libsofthsm2-test.so");
    Files.deleteIfExists(library.toPath());
    Files.createSymbolicLink(library.toPath(), new File(SoftHsmTestToken.LIBRARY).toPath());
    try {
      PKCS11Config config = new PKCS11Config();
      config.setActive(true);
      config.setDeviceLibraryFileName(library.getName());
      config.setSlotNumber(slot);
      config.setPin(SoftHsmTestToken.PIN);
      config.setSelectCertIndex(0);
      assertTrue(PKCS11Config.isLibraryFileNameWithoutPath(library.getName()));
      assertTrue(!PKCS11Config.isLibraryFileNameWithoutPath("/usr/lib/" + library.getName()));

      config.acquireCertificateItems();
      PKCS11ConfigCertificateItem[] items = config.getCertificateItems();
      assertEquals(1, items.length);
      assertEquals(SoftHsmTestToken.certificate(), items[0].getX509CertificateChain()[0]);
      assertNotNull(items[0].getPrivateKey());

      // what the personal settings page gets through the admin port
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      config.writeObject(new DataOutputStream(bytes));
      PKCS11Config read = new PKCS11Config();
      read.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      assertEquals(SoftHsmTestToken.certificate(), read.getCertificateItems()[0].getX509CertificateChain()[0]);
      assertNull(read.getCertificateItems()[0].getPrivateKey());
      assertEquals(items[0].getKeyUsageAsString(), read.getCertificateItems()[0].getKeyUsageAsString());
      assertEquals(slot, read.getSlotNumber());
      assertEquals(library.getName(), read.getDeviceLibraryFileName());
    } finally {
      Files.deleteIfExists(library.toPath());
    }
  }
}
