package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxyRecoderSettings;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.ZoneTime;

/**
 * The personal settings pages behind the web admin, stored through the proxy's admin port: next
 * proxy, time zone and number format, NTLM, PKCS#12 and PKCS#11 (SoftHSM2 token) client
 * certificates, Kerberos login and its
 * config file editor.
 */
public class PersonalSettingsPagesTest {

  /** Files the proxy keeps in its working directory; the test puts back what was there. */
  private static final String[] FILES = {"prxsniff.recorder", "prxsniff.ntlmauth", "prxsniff.kerberosauth", "krb5LoginModule.conf", "prxsniff.pkcs12", "prxsniff.pkcs11auth"};

  private RecordingTestSetup setup = new RecordingTestSetup();
  private Map<String, byte[]> filesBefore = new HashMap<String, byte[]>();
  private String timeZone;
  private char separator;
  private ProxyRecoderSettings recorderSettings;
  private String ntlm;
  private KerberosConfig kerberos;

  @Before
  public void start() throws Exception {
    for (String name : FILES) {
      File file = new File(name);
      filesBefore.put(name, file.exists() ? Files.readAllBytes(file.toPath()) : null);
    }
    timeZone = ZoneTime.getDefaultTimeZone();
    separator = ProxySnifferSettings.defaultNumberGroupingSeparator;
    setup.start();
    recorderSettings = setup.admin.getProxyRecoderSettings();
    kerberos = setup.admin.getKerberosConfig();
  }

  @After
  public void stop() throws Exception {
    try {
      setup.admin.setProxyRecoderSettings(recorderSettings);
      setup.admin.setKerberosConfig(kerberos);
      setup.admin.setNtlmAuthentication(new NtlmConfig());
    } finally {
      setup.stop();
      ZoneTime.setDefaultTimeZone(timeZone);
      ProxySnifferSettings.setTimeZone(timeZone);
      ProxySnifferSettings.defaultNumberGroupingSeparator = separator;
      for (String name : FILES) {
        File file = new File(name);
        file.delete();
        if (filesBefore.get(name) != null) Files.write(file.toPath(), filesBefore.get(name));
      }
    }
  }

  private static final String PAGE = "/syteto/webadmininterface/PopupPersonalSettingsWeblet";

  @Test
  public void settingsAreStoredInTheProxy() throws Exception {
    String page = RecordingTestSetup.body(setup.get(PAGE));
    assertTrue(page, page.contains("NAME=\"NextProxyForm\""));

    // next proxy (this key has no SSL: the HTTPS port is refused with a notice)
    String next = RecordingTestSetup.body(setup.get(PAGE + "?action=modifyNextProxy&nextProxyIsActive=1&nextProxyHttpHost=127.0.0.1"
        + "&nextProxyHttpPort=3128&nextProxyHttpsHost=127.0.0.1&nextProxyHttpsPort=3129&nextProxyAuthUsername=proxyuser"
        + "&nextProxyAuthPassword=pw&noNextProxy=localhost"));
    assertTrue(next, next.contains("does not include SSL/TLS support"));
    NextProxyConfig nextProxy = setup.admin.getProxyRecoderSettings().getNextProxyConfig();
    assertTrue(nextProxy.isActive());
    assertEquals("127.0.0.1", nextProxy.getHttpHost());
    assertEquals(3128, nextProxy.getHttpPort());
    assertEquals(-1, nextProxy.getHttpsPort());
    assertEquals("proxyuser", nextProxy.getAuthUsername());
    assertTrue(nextProxy.isNoNextProxy("localhost"));

    // time zone and number format; a wrong colour falls back to white
    String modified = RecordingTestSetup.body(setup.get(PAGE + "?action=modify&bgColor=XYZ&defaultNumberGroupingSeparator=.&timeZone=utc"));
    assertTrue(modified, modified.contains("document.bgColor = \"#FFFFFF\";"));
    assertEquals("UTC", ZoneTime.getDefaultTimeZone());
    assertEquals('.', ProxySnifferSettings.defaultNumberGroupingSeparator);

    // NTLM
    RecordingTestSetup.body(setup.get(PAGE + "?action=setNtlmAuth&ntlmProtocol=2&ntlmIsActive=1&ntlmDomain=TESTDOM&ntlmUsername=tester&ntlmPassword=secret"));
    NtlmConfig stored = new NtlmConfig();
    stored.setObjectString(setup.admin.getNtlmAuthentication().getObjectString());
    assertTrue(stored.isActive());
    assertEquals("TESTDOM", stored.getDomain());
    assertEquals("tester", stored.getUsername());

    // Kerberos login and a host that uses it
    RecordingTestSetup.body(setup.get(PAGE + "?action=setKerberosAuth&kerberosIsActive=1&kerberosUsername=krbuser&kerberosPassword=krbpw"));
    RecordingTestSetup.body(setup.get(PAGE + "?action=addKerberosDnsHostname&kerberosDnsHostname=intranet.test"));
    KerberosConfig kerberosConfig = setup.admin.getKerberosConfig();
    assertTrue(kerberosConfig.isActive());
    assertEquals("krbuser", kerberosConfig.getUsername());
    assertTrue(Arrays.asList(kerberosConfig.getDnsHostnames()).contains("intranet.test"));
  }

  @Test
  public void pkcs12ClientCertificateIsLoadedActivatedAndDeleted() throws Exception {
    // a key with SSL, built in the test
    ProxySnifferSettings.key = new syteto.keymanager.common.Key("PSAL-0000-4600-0000-0000");
    PKCS12Container before = setup.admin.getPkcs12Container();
    File keyStore = File.createTempFile("client", ".p12");
    keyStore.delete();
    try {
      String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
      Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Client",
          "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret", "-keypass", "secret")
          .redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      assertEquals(0, p.waitFor());

      String wrong = RecordingTestSetup.body(upload(Files.readAllBytes(keyStore.toPath()), "wrong"));
      assertTrue(wrong, wrong.contains("invalid PKCS#12 file or wrong password."));
      RecordingTestSetup.body(upload(Files.readAllBytes(keyStore.toPath()), "secret"));
      PKCS12ContainerItem[] items = setup.admin.getPkcs12Container().getItemList();
      assertEquals(1, items.length);
      assertEquals("client.p12", items[0].getFilename()); // the path of the browser is dropped
      long id = items[0].getId();
      String display = RecordingTestSetup.body(setup.get(PAGE + "?action=displayPKCS12&id=" + id));
      assertTrue(display, display.contains("\"/syteto/webadmininterface/PopupPKCS12ClientCertInfo?id=" + id + "\""));
      String info = RecordingTestSetup.body(setup.get("/syteto/webadmininterface/PopupPKCS12ClientCertInfo?id=" + id));
      assertTrue(info, info.contains("CN=Test Client"));
      RecordingTestSetup.body(setup.get(PAGE + "?action=activePKCS12&id=" + id));
      assertTrue(setup.admin.getPkcs12Container().getActiveItem().getId() == id);
      RecordingTestSetup.body(setup.get(PAGE + "?action=inactivePKCS12&id=" + id));
      assertTrue(!setup.admin.getPkcs12Container().hasActiveItem());
      RecordingTestSetup.body(setup.get(PAGE + "?action=deletePKCS12&id=" + id));
      assertEquals(0, setup.admin.getPkcs12Container().getItemCount());
    } finally {
      keyStore.delete();
      setup.admin.setPkcs12Container(before);
    }
  }

  @Test
  public void pkcs11TokenCertificateIsShownAndSelected() throws Exception {
    int slot = iaik.pkcs.pkcs11.provider.SoftHsmTestToken.create();
    // a key with SSL, built in the test
    ProxySnifferSettings.key = new syteto.keymanager.common.Key("PSAL-0000-4600-0000-0000");
    // both libraries are file names in the working directory
    File osLibrary = new File("libpkcs11os-test.so");
    File deviceLibrary = new File("libsofthsm2-settings-test.so");
    try {
      Files.createSymbolicLink(osLibrary.toPath(), new File(iaik.pkcs.pkcs11.provider.SoftHsmTestToken.LIBRARY).toPath());
      Files.createSymbolicLink(deviceLibrary.toPath(), new File(iaik.pkcs.pkcs11.provider.SoftHsmTestToken.LIBRARY).toPath());
      RecordingTestSetup.body(setup.get(PAGE + "?action=setPKCS11Auth&pkcs11IsActive=1&pkcs11OsLibraryFileName=" + osLibrary.getName()
          + "&pkcs11DeviceLibraryFileName=" + deviceLibrary.getName() + "&pkcs11Pin=" + iaik.pkcs.pkcs11.provider.SoftHsmTestToken.PIN
          + "&pkcs11SlotNumber=" + slot));
      String certificate = RecordingTestSetup.body(setup.get("/syteto/webadmininterface/PopupPersonalSettingsDisplayPKCS11CertWeblet?pkcs11CertIndex=0"));
      assertTrue(certificate, certificate.contains("CN=Token Client"));
      RecordingTestSetup.body(setup.get(PAGE + "?action=activePKCS11Cert&pkcs11CertIndex=0"));
      assertEquals(0, setup.admin.getPKCS11Config(false).getSelectCertIndex());
      RecordingTestSetup.body(setup.get(PAGE + "?action=inactivePKCS11Cert"));
      assertEquals(-1, setup.admin.getPKCS11Config(false).getSelectCertIndex());
      // a library name with a path is not taken
      RecordingTestSetup.body(setup.get(PAGE + "?action=setPKCS11Auth&pkcs11IsActive=1&pkcs11OsLibraryFileName=" + osLibrary.getName()
          + "&pkcs11DeviceLibraryFileName=%2Fusr%2Flib%2Fsofthsm%2Flibsofthsm2.so&pkcs11Pin=1234&pkcs11SlotNumber=" + slot));
      assertEquals("", setup.admin.getPKCS11Config(false).getDeviceLibraryFileName());
    } finally {
      Files.deleteIfExists(osLibrary.toPath());
      Files.deleteIfExists(deviceLibrary.toPath());
    }
  }

  /** the upload form of a PKCS#12 file, as the browser sends it (multipart) */
  private String upload(byte[] file, String password) throws Exception {
    String boundary = "----testboundary";
    java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nloadPKCS12\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pkcs12File\"; filename=\"C:\\certs\\" + "client.p12" + "\"\r\n"
        + "Content-Type: application/x-pkcs12\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    body.write(file);
    body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"pkcs12Password\"\r\n\r\n" + password + "\r\n--" + boundary + "--\r\n")
        .getBytes(StandardCharsets.ISO_8859_1));
    return setup.post(PAGE, "multipart/form-data; boundary=" + boundary, body.toByteArray());
  }

  @Test
  public void kerberosLoginModuleFileIsEditedThroughTheProxy() throws Exception {
    String editor = "/syteto/webadmininterface/PopupPersonalSettingsEditKerberosLoginWeblet";
    String template = RecordingTestSetup.body(setup.post(editor, "application/x-www-form-urlencoded", "action=copyTemplateToInput".getBytes(StandardCharsets.ISO_8859_1)));
    assertTrue(template, template.contains(syteto.utils.Lib.toHtmlText(KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE[0])));
    String text = "KrbLogin {\r\n  com.sun.security.auth.module.Krb5LoginModule required;\r\n};\r\n";
    String saved = RecordingTestSetup.body(setup.post(editor, "application/x-www-form-urlencoded",
        ("action=saveFile&fileTextInput=" + URLEncoder.encode(text, "ISO-8859-1")).getBytes(StandardCharsets.ISO_8859_1)));
    assertTrue(saved, saved.contains("File Saved - "));
    assertEquals(Arrays.asList("KrbLogin {", "  com.sun.security.auth.module.Krb5LoginModule required;", "};"),
        Files.readAllLines(new File("krb5LoginModule.conf").toPath()));
  }
}
