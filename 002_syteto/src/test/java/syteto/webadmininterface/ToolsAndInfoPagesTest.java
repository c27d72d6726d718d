package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.jobcontroller.JobPerformanceDataImageWeblet;
import syteto.jobcontroller.JobPerformanceSetItem;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;

/**
 * The web tools' encoders, URL test and HTTPS server check, the about, edition and key-error pages, the cluster job performance
 * image, and the service provider page of an exec agent over HTTP.
 */
public class ToolsAndInfoPagesTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** the web admin behind the licence check (a professional key without SSL, built in the test) and the proxy's admin port */
  private final RecordingTestSetup web = new RecordingTestSetup();

  @Before
  public void start() throws Exception {
    web.start();
  }

  @After
  public void stop() throws Exception {
    web.stop();
  }

  private String post(String path, String body) throws Exception {
    return web.post(path, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.ISO_8859_1));
  }

  @Test
  public void webToolsEncodeAndDecode() throws Exception {
    String page = "/syteto/webadmininterface/PopupWebToolsWeblet";
    String base64 = post(page, "action=base64&base64Action=to&base64Normal=user%3Apass&base64Value=");
    assertTrue(base64, base64.contains("NAME=\"base64Value\" VALUE=\"dXNlcjpwYXNz\""));
    String plain = post(page, "action=base64&base64Action=back&base64Value=aGVsbG8gd29ybGQ%3D&base64Normal=");
    assertTrue(plain, plain.contains("NAME=\"base64Normal\" VALUE=\"hello&nbsp;world\""));
    // characters outside the alphabet are skipped, the data ends at the padding
    String malformed = post(page, "action=base64&base64Action=back&base64Value=SGVs*bG8h%3Dx&base64Normal=");
    assertTrue(malformed, malformed.contains("NAME=\"base64Normal\" VALUE=\"Hello!\""));
    String escaped = post(page, "action=escapeUnescape&escapeAction=to&unescapedValue=a+b%26c&escapedValue=");
    assertTrue(escaped, escaped.contains("NAME=\"escapedValue\" VALUE=\"a+b%26c\""));
    String unescaped = post(page, "action=escapeUnescape&escapeAction=back&escapedValue=x%253Dy&unescapedValue=");
    assertTrue(unescaped, unescaped.contains("NAME=\"unescapedValue\" VALUE=\"x=y\""));
  }

  @Test
  public void webToolsUnescapeOfAPlainPercentSign() throws Exception {
    String page = post("/syteto/webadmininterface/PopupWebToolsWeblet", "action=escapeUnescape&escapeAction=back&escapedValue=100%25&unescapedValue=");
    assertTrue(page, page.contains("NAME=\"escapedValue\" VALUE=\"100%\""));
  }

  @Test
  public void webToolsImportTheBasicAuthenticationOfARecordedRequest() throws Exception {
    web.admin.clearRecord();
    web.admin.startRecord();
    try (Socket socket = new Socket("127.0.0.1", ProxySnifferSettings.getProxyServerPort())) {
      socket.setSoTimeout(10000);
      socket.getOutputStream().write(("GET " + web.loginUrl + " HTTP/1.0\r\nHost: 127.0.0.1\r\nAuthorization: Basic "
          + java.util.Base64.getEncoder().encodeToString("user:pass:word".getBytes(StandardCharsets.ISO_8859_1)) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      socket.getInputStream().readAllBytes();
    }
    web.admin.stopRecord();
    web.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterCache=1");
    String page = "/syteto/webadmininterface/PopupWebToolsWeblet";
    java.util.regex.Matcher item = java.util.regex.Pattern.compile("<OPTION VALUE=\"(\\d+)\"").matcher(web.get(page));
    assertTrue(item.find());
    String imported = post(page, "doImportItem=1&importItem=" + item.group(1));
    assertTrue(imported, imported.contains("NAME=\"httpAuthorizationUsername\" VALUE=\"user\""));
    assertTrue(imported, imported.contains("NAME=\"httpAuthorizationPassword\" VALUE=\"pass:word\""));
  }

  @Test
  public void webToolsTestAUrl() throws Exception {
    StringBuilder seen = new StringBuilder();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/echo", exchange -> {
      seen.append(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " "
          + exchange.getRequestHeaders().getFirst("User-Agent") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
      byte[] answer = "<b>tested</b>".getBytes(StandardCharsets.ISO_8859_1);
      exchange.getResponseHeaders().add("Content-Type", "text/html");
      exchange.sendResponseHeaders(201, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    server.start();
    try {
      String url = "127.0.0.1:" + server.getAddress().getPort() + "/echo?q=1";
      String tools = post("/syteto/webadmininterface/PopupWebToolsWeblet", "action=testURL&httpURL=" + URLEncoder.encode(url, "UTF-8")
          + "&httpProtocol=1&httpMethod=POST&httpUserAgent=TestAgent&httpLanguage=de&httpCookieEnabled=1&httpCookie=sid%3D7"
          + "&httpPostDataEnabled=1&httpPostData=a%3D1");
      assertTrue(tools, tools.contains("window.open(\"/syteto/webadmininterface/PopupWebToolsTestUrlWeblet\""));
      String result = web.get("/syteto/webadmininterface/PopupWebToolsTestUrlWeblet");
      assertEquals("POST /echo?q=1 sid=7 TestAgent a=1", seen.toString());
      assertTrue(result, result.contains("<B>Response: HTTP Status 201</B>"));
      assertTrue(result, result.contains(syteto.utils.Lib.toHtmlText("<b>tested</b>")));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void webToolsTestAUrlThroughTheNextProxy() throws Exception {
    File recorderFile = new File("prxsniff.recorder");
    byte[] recorderBefore = recorderFile.exists() ? java.nio.file.Files.readAllBytes(recorderFile.toPath()) : null;
    syteto.proxysniffer.ProxyRecoderSettings settings = web.admin.getProxyRecoderSettings();
    StringBuilder seen = new StringBuilder();
    HttpServer nextProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    nextProxy.createContext("/", exchange -> {
      seen.append(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    nextProxy.start();
    try {
      web.get("/syteto/webadmininterface/PopupPersonalSettingsWeblet?action=modifyNextProxy&nextProxyIsActive=1&nextProxyHttpHost=127.0.0.1&nextProxyHttpPort="
          + nextProxy.getAddress().getPort());
      post("/syteto/webadmininterface/PopupWebToolsWeblet", "action=testURL&httpURL=" + URLEncoder.encode("127.0.0.1:1/page", "UTF-8")
          + "&httpProtocol=1&httpMethod=GET&httpNextProxyEnabled=1");
      String result = web.get("/syteto/webadmininterface/PopupWebToolsTestUrlWeblet");
      assertEquals("GET http://127.0.0.1:1/page", seen.toString());
      assertTrue(result, result.contains("<B>Response: HTTP Status 204</B>"));
    } finally {
      nextProxy.stop(0);
      web.admin.setProxyRecoderSettings(settings);
      recorderFile.delete();
      if (recorderBefore != null) java.nio.file.Files.write(recorderFile.toPath(), recorderBefore);
    }
  }

  @Test
  public void webToolsExamineAnHttpsServer() throws Exception {
    File keyStore = new File(folder.getRoot(), "server.p12");
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Server",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret", "-keypass", "secret")
        .redirectErrorStream(true).start();
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (java.io.FileInputStream in = new java.io.FileInputStream(keyStore)) {
      store.load(in, "secret".toCharArray());
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(store, "secret".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context));
    server.start();
    try {
      String page = "/syteto/webadmininterface/PopupWebToolsWeblet";
      String target = "127.0.0.1:" + server.getAddress().getPort();
      // without SSL in the key the check is refused
      String refused = post(page, "action=sslTestServer&sslTestServerUrl=" + URLEncoder.encode(target, "UTF-8"));
      assertTrue(refused, refused.contains("does not support HTTPS/SSL"));
      // a key with SSL, built in the test
      ProxySnifferSettings.key = new Key("PSAL-0000-4600-0000-0000");
      String tools = post(page, "action=sslTestServer&sslTestServerUrl=" + URLEncoder.encode(target, "UTF-8") + "&sslVersion=TLS");
      String check = "/syteto/webadmininterface/SSLWebServerCheck?hostname=" + URLEncoder.encode(target) + "&sslVersion=TLS";
      assertTrue(tools, tools.contains("window.open(\"" + check + "\""));
      String result = web.get(check);
      assertTrue(result, result.contains("Protocol: TLSv1."));
      assertTrue(result, result.contains("CN=Test Server"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void aboutEditionsAndKeyErrorPages() throws Exception {
    String about = web.get("/syteto/webadmininterface/PopupAboutProxySniffer");
    assertTrue(about, about.contains("PNAL-0000-4600-0000-0000"));
    String editions = web.get("/syteto/webadmininterface/PopupCompareProxySnifferEditions");
    assertTrue(editions, editions.startsWith("HTTP/1.1 200") && editions.contains("</HTML>"));
    // a free edition key in the professional edition
    ProxySnifferSettings.key = new Key("FNAL-0000-4600-0000-0000");
    String keyError = web.get("/syteto/webadmininterface/KeyNotValidWeblet");
    assertTrue(keyError, keyError.contains("Your License Key in Not Valid for the Professional Edition"));
  }

  private static BufferedImage image(String response) throws Exception {
    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
    int body = response.indexOf("\r\n\r\n") + 4;
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes, body, bytes.length - body));
    assertNotNull(response.substring(0, body), image);
    return image;
  }

  @Test
  public void clusterJobPerformanceImage() throws Exception {
    WebAdmin.clusterJobPerformanceTable.createPerformanceSet(4711, "127.0.0.1");
    String setKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(4711, "127.0.0.1");
    try {
      WebAdmin.clusterJobPerformanceTable.putPerformanceData(setKey, new JobPerformanceSetItem(10, 0, 0, 5, 1, false));
      WebAdmin.clusterJobPerformanceTable.putPerformanceData(setKey, new JobPerformanceSetItem(40, 1, 0, 8, 2, false));
      for (int type = JobPerformanceDataImageWeblet.IMAGE_TYPE_TRANSACTION_RATE; type <= JobPerformanceDataImageWeblet.IMAGE_TYPE_CONCURRENT_USERS; type++) {
        BufferedImage image = image(web.get("/syteto/jobcontroller/JobPerformanceDataImageWeblet?jobPerformanceKey=" + setKey + "&imageType=" + type + "&refreshSeconds=5"));
        assertEquals(JobPerformanceDataImageWeblet.WIDTH, image.getWidth());
        assertEquals(JobPerformanceDataImageWeblet.HEIGHT, image.getHeight());
      }
    } finally {
      WebAdmin.clusterJobPerformanceTable.remove(setKey);
    }
  }

  @Test
  public void serviceProviderPageIsRefusedWithoutItsTicket() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    File dir = folder.getRoot();
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder builder = new ProcessBuilder(java, "-Duser.home=" + dir.getPath(), "-cp", System.getProperty("java.class.path"),
        "syteto.execagent.ExecAgent", "-nowelcome", "-bind", "127.0.0.1", "-jobdir", new File(dir, "jobs").getPath(), "-http", "" + port);
    builder.directory(dir);
    builder.redirectErrorStream(true);
    builder.redirectOutput(new File(dir, "execagent.log"));
    Process agent = builder.start();
    try {
      String response = null;
      for (int i = 0; i < 300 && response == null; i++) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
          socket.setSoTimeout(10000);
          socket.getOutputStream().write(("GET /syteto/execagent/ExecAgentServiceProviderWeblet HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
          response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (java.net.ConnectException notYet) {
          Thread.sleep(100);
        }
      }
      assertNotNull(response);
      assertTrue(response, response.startsWith("HTTP/1.1 403") || response.startsWith("HTTP/1.0 403"));

      // the logo that the job and acquire pages show for an agent: one without a service provider ticket has none
      String userDir = System.getProperty("user.dir");
      System.setProperty("user.dir", dir.getPath());
      WebAdmin.setExecAgentConnectDataList(null);
      try {
        syteto.execagent.ExecAgentConnectDataItem item = new syteto.execagent.ExecAgentConnectDataItem("http agent", "127.0.0.1", port, 2, null, null);
        WebAdmin.getExecAgentConnectDataList().addDataItem(item);
        response = web.get("/syteto/webadmininterface/ServiceProviderLogoImageWeblet?connectDataItemId=" + item.getId());
        assertTrue(response, response.startsWith("HTTP/1.1 200") && response.contains("Content-Type: IMAGE/GIF") && response.endsWith("\r\n\r\n"));
      } finally {
        WebAdmin.setExecAgentConnectDataList(null);
        System.setProperty("user.dir", userDir);
      }
    } finally {
      agent.destroy();
      agent.waitFor();
    }
  }
}
