package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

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
 * certificates (the token's shown to an HTTPS server while recording), Kerberos login and its
 * config file editors (the templates as the login reads them), the next proxy beside HTTPS recording.
 */
public class PersonalSettingsPagesTest {

  /** Files the proxy keeps in its working directory; the test puts back what was there. */
  private static final String[] FILES = {"prxsniff.recorder", "prxsniff.ntlmauth", "prxsniff.kerberosauth", "krb5LoginModule.conf", "krb5.conf", "prxsniff.pkcs12", "prxsniff.pkcs11auth"};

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

  /** The admin port takes a setting without an answer: the proxy may store it a moment after the page has answered. */
  private static <T> T settled(java.util.concurrent.Callable<T> read, java.util.function.Predicate<T> done) throws Exception {
    T value = read.call();
    for (int i = 0; i < 50 && !done.test(value); i++) {
      Thread.sleep(100);
      value = read.call();
    }
    return value;
  }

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
    stored.setObjectString(settled(() -> setup.admin.getNtlmAuthentication().getObjectString(), v -> v.contains("TESTDOM")));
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
      assertEquals(0, (int) settled(() -> setup.admin.getPkcs12Container().getItemCount(), n -> n == 0));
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
      // a recorded HTTPS request shows the token's certificate to the server that asks for one
      HttpsServer server = httpsServer(true);
      try {
        String response = setup.sendThroughTunnel("127.0.0.1", server.getAddress().getPort(), "/secret");
        assertTrue(response, response.startsWith("HTTP/1.") && response.endsWith("CN=Token Client"));
      } finally {
        server.stop(0);
      }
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

  @Test
  public void httpsIsRecordedDirectBesideANextProxyForHttpOnly() throws Exception {
    // a key with SSL, built in the test
    ProxySnifferSettings.key = new syteto.keymanager.common.Key("PSAL-0000-4600-0000-0000");
    try (ServerSocket nextProxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
      RecordingTestSetup.body(setup.get(PAGE + "?action=modifyNextProxy&nextProxyIsActive=1&nextProxyHttpHost=127.0.0.1&nextProxyHttpPort="
          + nextProxy.getLocalPort() + "&nextProxyHttpsHost=&nextProxyHttpsPort="));
      assertEquals(-1, setup.admin.getProxyRecoderSettings().getNextProxyConfig().getHttpsPort());
      HttpsServer server = httpsServer(false);
      try {
        String response = setup.sendThroughTunnel("127.0.0.1", server.getAddress().getPort(), "/secret");
        assertTrue(response, response.startsWith("HTTP/1.") && response.endsWith("hello"));
      } finally {
        server.stop(0);
      }
    }
  }

  /**
   * An HTTPS server on a free loopback port whose /secret answers "hello", or, if it asks for a client certificate
   * (any is taken), the subject of that certificate.
   */
  private static HttpsServer httpsServer(boolean needClientAuth) throws Exception {
    File keyStore = File.createTempFile("server", ".p12");
    keyStore.delete();
    KeyStore store = KeyStore.getInstance("PKCS12");
    try {
      String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
      Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Server",
          "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret", "-keypass", "secret")
          .redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      assertEquals(0, p.waitFor());
      try (java.io.FileInputStream in = new java.io.FileInputStream(keyStore)) {
        store.load(in, "secret".toCharArray());
      }
    } finally {
      keyStore.delete();
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(store, "secret".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), new TrustManager[] {new X509TrustManager() {
      public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {}
      public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {}
      public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
    }}, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context) {
      public void configure(HttpsParameters params) {
        SSLParameters parameters = context.getDefaultSSLParameters();
        parameters.setNeedClientAuth(needClientAuth);
        params.setSSLParameters(parameters);
      }
    });
    server.createContext("/secret", exchange -> {
      String answer = needClientAuth ? ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName() : "hello";
      byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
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

  /** the text of the page's TEXTAREA, as the browser sends it back */
  private static String textarea(String page) {
    Matcher m = Pattern.compile("<TEXTAREA[^>]*>(.*)</TEXTAREA>", Pattern.DOTALL).matcher(page);
    assertTrue(page, m.find());
    Matcher ref = Pattern.compile("&#(\\d+);").matcher(m.group(1));
    StringBuffer text = new StringBuffer();
    while (ref.find()) ref.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(ref.group(1)))));
    ref.appendTail(text);
    return text.toString().replace("&nbsp;", "\u00A0").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  private String post(String path, String body) throws Exception {
    return RecordingTestSetup.body(setup.post(path, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.ISO_8859_1)));
  }

  /** Tests the URL with Kerberos on the web tools page; returns the login request that the KDC stand-in received. */
  private String kerberosLogin(ServerSocket kdc, String url) throws Exception {
    StringBuilder request = new StringBuilder();
    Thread listener = new Thread(() -> {
      try (ServerSocket server = kdc; Socket s = server.accept()) { // then closed: no answer, no further tries
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        request.append(new String(message, StandardCharsets.ISO_8859_1));
      } catch (Exception e) {
        request.append("KDC stand-in: " + e);
      }
    });
    listener.start();
    post("/syteto/webadmininterface/PopupWebToolsWeblet", "action=testURL&httpURL=" + URLEncoder.encode(url, "UTF-8") + "&httpProtocol=1&httpMethod=GET&httpKerberosEnabled=1");
    RecordingTestSetup.body(setup.get("/syteto/webadmininterface/PopupWebToolsTestUrlWeblet"));
    listener.join(20000);
    return request.toString();
  }

  @Test
  public void kerberosTemplatesGiveALoginThatFollowsTheSavedConfig() throws Exception {
    String krb5Property = System.getProperty("java.security.krb5.conf");
    String loginEditor = "/syteto/webadmininterface/PopupPersonalSettingsEditKerberosLoginWeblet";
    String krb5Editor = "/syteto/webadmininterface/PopupPersonalSettingsEditKerberosConfigWeblet";
    // a web server that asks for Kerberos
    HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    web.createContext("/", exchange -> {
      exchange.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
      exchange.sendResponseHeaders(401, -1);
      exchange.close();
    });
    web.start();
    try (ServerSocket kdc1 = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ServerSocket kdc2 = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
      // both templates copied to the input form and saved; the user names the KDC (over TCP)
      post(loginEditor, "action=saveFile&fileTextInput=" + URLEncoder.encode(textarea(post(loginEditor, "action=copyTemplateToInput")), "ISO-8859-1"));
      String krb5 = textarea(post(krb5Editor, "action=copyTemplateToInput")).replace("[libdefaults]", "[libdefaults]\n    udp_preference_limit = 1");
      post(krb5Editor, "action=saveFile&fileTextInput=" + URLEncoder.encode(krb5.replace("kdc.example.com", "127.0.0.1:" + kdc1.getLocalPort()), "ISO-8859-1"));
      RecordingTestSetup.body(setup.get(PAGE + "?action=setKerberosAuth&kerberosIsActive=1&kerberosUsername=krbuser&kerberosPassword=krbpw"));
      RecordingTestSetup.body(setup.get(PAGE + "?action=addKerberosDnsHostname&kerberosDnsHostname=127.0.0.1"));
      String url = "127.0.0.1:" + web.getAddress().getPort() + "/";

      String login = kerberosLogin(kdc1, url);
      assertTrue(login, login.contains("krbuser") && login.contains("EXAMPLE.COM"));
      // a changed config is used at the next login
      post(krb5Editor, "action=saveFile&fileTextInput=" + URLEncoder.encode(krb5.replace("kdc.example.com", "127.0.0.1:" + kdc2.getLocalPort())
          .replace("EXAMPLE.COM", "OTHER.TEST"), "ISO-8859-1"));
      login = kerberosLogin(kdc2, url);
      assertTrue(login, login.contains("krbuser") && login.contains("OTHER.TEST"));
    } finally {
      web.stop(0);
      if (krb5Property == null) System.clearProperty("java.security.krb5.conf");
      else System.setProperty("java.security.krb5.conf", krb5Property);
    }
  }
}
