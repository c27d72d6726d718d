package iaik.pkcs.pkcs11.provider;

import static org.junit.Assume.assumeTrue;

import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Makes a SoftHSM2 token for the tests, once a JVM: an EC key with a self-signed certificate
 * under the label ENTRY. SoftHSM2 reads its configuration from SOFTHSM2_CONF, which the build sets
 * for the test JVM; the token lives in a scratch folder beside that file. Tests are skipped where
 * SoftHSM2 is not installed.
 */
public class SoftHsmTestToken {

  public static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
  public static final String LABEL = "testtoken";
  public static final String ENTRY = "client";
  public static final String PIN = "1234";

  private static X509Certificate certificate_;
  private static int slotIndex_ = -1;

  /** @return the certificate of the token's key entry */
  public static X509Certificate certificate() {
    return certificate_;
  }

  /** @return the index of the token's slot among the slots that hold a token */
  public static synchronized int create() throws Exception {
    String conf = System.getenv("SOFTHSM2_CONF");
    assumeTrue("SoftHSM2 is not installed", new File(LIBRARY).exists() && conf != null);
    if (slotIndex_ >= 0) {
      return slotIndex_;
    }
    File dir = new File(conf).getAbsoluteFile().getParentFile();
    File tokens = new File(dir, "softhsm-tokens");
    deleteTree(tokens);
    tokens.mkdirs();
    try (FileWriter w = new FileWriter(conf)) {
      w.write("directories.tokendir = " + tokens.getPath() + "\nobjectstore.backend = file\nlog.level = ERROR\n");
    }
    run("softhsm2-util", "--init-token", "--free", "--label", LABEL, "--pin", PIN, "--so-pin", "5678");

    File p12 = new File(dir, "softhsm-client.p12");
    p12.delete();
    run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keyalg", "EC",
        "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA", "-dname", "CN=Token Client", "-alias", ENTRY,
        "-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-validity", "30");
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(p12)) {
      keyStore.load(in, "changeit".toCharArray());
    }
    PrivateKey key = (PrivateKey) keyStore.getKey(ENTRY, "changeit".toCharArray());
    certificate_ = (X509Certificate) keyStore.getCertificate(ENTRY);
    File pem = new File(dir, "softhsm-client-key.pem");
    try (FileWriter w = new FileWriter(pem)) {
      w.write("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
          + "\n-----END PRIVATE KEY-----\n");
    }
    run("softhsm2-util", "--import", pem.getPath(), "--token", LABEL, "--label", ENTRY, "--id", "01",
        "--pin", PIN, "--no-public-key");

    // the certificate object, through the wrapper
    iaik.pkcs.pkcs11.Module module = iaik.pkcs.pkcs11.Module.getInstance(LIBRARY);
    try {
      module.initialize(new DefaultInitializeArgs());
    } catch (PKCS11Exception e) {
      if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
        throw e;
      }
    }
    Slot[] slots = module.getSlotList(true);
    for (int i = 0; i < slots.length; i++) {
      Token token = slots[i].getToken();
      if (token.getTokenInfo().getLabel().trim().equals(LABEL)) {
        Session session = token.openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RW_SESSION, null, null);
        session.login(Session.UserType.USER, PIN.toCharArray());
        X509PublicKeyCertificate template = new X509PublicKeyCertificate();
        template.getToken().setBooleanValue(Boolean.TRUE);
        template.getLabel().setCharArrayValue(ENTRY.toCharArray());
        template.getId().setByteArrayValue(new byte[] { 1 });
        template.getSubject().setByteArrayValue(certificate_.getSubjectX500Principal().getEncoded());
        template.getIssuer().setByteArrayValue(certificate_.getIssuerX500Principal().getEncoded());
        template.getValue().setByteArrayValue(certificate_.getEncoded());
        session.createObject(template);
        session.logout();
        session.closeSession();
        slotIndex_ = i;
      }
    }
    return slotIndex_;
  }

  private static void run(String... command) throws Exception {
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    Process process = builder.start();
    String output = new String(process.getInputStream().readAllBytes());
    if (process.waitFor() != 0) {
      throw new IllegalStateException(String.join(" ", command) + ": " + output);
    }
  }

  private static void deleteTree(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteTree(child);
      }
    }
    file.delete();
  }
}
