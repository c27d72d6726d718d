package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.Httpd;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.RecordingProxyTestThreads;

/**
 * Test helper of the recorder pages: a recording behind the web admin. Starts, behind the licence
 * check (a key built in the test), the recording proxy and its admin port on free loopback ports,
 * a loopback web server of two pages, and a web admin Httpd (with the login filter) whose
 * WebAdmin.adminHost/adminPort point at that admin port. record() records through the proxy:
 * a page break "Login Page" with GET /login (an HTML form whose hidden field "token" has the value
 * TOKEN, and a link that carries it), and a page break "Account Page" with GET /account?token=TOKEN, which sends it back.
 */
public class RecordingTestSetup {

  public static final String TOKEN = "q7Xk93LmZ2";
  public static final String LOGIN_PAGE = "<html><head><title>Login</title></head><body>\n"
      + "<form action=\"/account\" method=\"get\">\n<input type=\"hidden\" name=\"token\" value=\"" + TOKEN + "\">\n"
      + "<input type=\"submit\" value=\"Go\">\n</form>\n<a href=\"/account?token=" + TOKEN + "\">Account</a>\n</body></html>\n";
  public static final String ACCOUNT_PAGE = "<html><head><title>Account</title></head><body>Welcome to your account</body></html>\n";

  private Key key;
  private int adminPort;
  private int proxyPort;
  private HttpServer server;
  private RecordingProxyTestThreads proxy;
  private Httpd httpd;
  private int webAdminPort;
  private String sessionCookie;

  public ProxyAdminNetCmd admin;
  /** The recorded URLs of the two pages. */
  public String loginUrl;
  public String accountUrl;

  public void start() throws Exception {
    key = ProxySnifferSettings.key;
    adminPort = WebAdmin.adminPort;
    proxyPort = ProxySnifferSettings.getProxyServerPort();
    // behind the licence check: a key built in the test (professional, no SSL, any host, lifetime)
    ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");

    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/login", exchange -> reply(exchange, LOGIN_PAGE));
    server.createContext("/account", exchange -> reply(exchange, ACCOUNT_PAGE));
    server.start();
    String target = "http://127.0.0.1:" + server.getAddress().getPort();
    loginUrl = target + "/login";
    accountUrl = target + "/account?token=" + TOKEN;

    WebAdmin.adminPort = freePort();
    ProxySnifferSettings.setProxyServerPort(freePort());
    proxy = new RecordingProxyTestThreads();
    proxy.start();
    admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    for (int i = 0; i < 100 && !admin.isAlive(); i++)
      Thread.sleep(50);

    webAdminPort = freePort();
    Httpd.setLogStream(null);
    httpd = new Httpd();
    httpd.setServerName("127.0.0.1");
    httpd.setBindAddress("127.0.0.1");
    httpd.setServerPort(webAdminPort);
    httpd.setRequestTimeout(20);
    httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
    httpd.setDaemon(true);
    httpd.start();
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket("127.0.0.1", webAdminPort)) {
        break;
      } catch (Exception e) {
        Thread.sleep(50);
      }
    }
  }

  /** Records the two pages through the proxy, as a browser does while the user names the pages. */
  public void record() throws Exception {
    admin.clearRecord();
    admin.startRecord();
    admin.insertPageBreak("Login Page", 0, null, 0);
    sendThroughProxy(loginUrl);
    admin.insertPageBreak("Account Page", 0, null, 0);
    sendThroughProxy(accountUrl);
    admin.stopRecord();
  }

  public void stop() throws Exception {
    if (httpd != null) {
      httpd.interrupt();
      httpd.join(5000);
    }
    Httpd.setLogStream(System.out);
    if (proxy != null) proxy.stop();
    if (server != null) server.stop(0);
    WebAdmin.adminPort = adminPort;
    ProxySnifferSettings.setProxyServerPort(proxyPort);
    ProxySnifferSettings.key = key;
  }

  /** The record of that URL (of the last recording), or null. */
  public ProxyDataRecord find(String url) throws Exception {
    Vector records = admin.getRecordVector();
    for (int i = 0; i < records.size(); i++) {
      ProxyDataRecord record = (ProxyDataRecord) records.elementAt(i);
      if (record.isDataTypeHttpData() && record.getHttpRequest().getUrl().equals(url))
        return record;
    }
    return null;
  }

  /** Fetches a path of the web admin, as the browser on this host does; returns the whole response. */
  public String get(String path) throws Exception {
    return sendToWebAdmin("GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + webAdminPort + "\r\n\r\n", null);
  }

  public String post(String path, String contentType, byte[] body) throws Exception {
    return sendToWebAdmin("POST " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + webAdminPort + "\r\nContent-Type: " + contentType
        + "\r\nContent-Length: " + body.length + "\r\n\r\n", body);
  }

  /** The body of a whole response of the web admin, which must have status 200. */
  public static String body(String response) {
    if (!response.startsWith("HTTP/1.") || !response.substring(0, response.indexOf("\r\n")).contains(" 200"))
      throw new AssertionError(response);
    return response.substring(response.indexOf("\r\n\r\n") + 4);
  }

  /** Sends a GET of that URL through the recording proxy and returns the whole response. */
  public String sendThroughProxy(String url) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      try (Socket socket = new Socket("127.0.0.1", ProxySnifferSettings.getProxyServerPort())) {
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        out.write(("GET " + url + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
      } catch (java.net.ConnectException notYetBound) {
        if (System.currentTimeMillis() > end) throw notYetBound;
        Thread.sleep(50);
      }
    }
  }

  /** Sends a GET of the path to that HTTPS server through the HTTPS tunnel (see RecordingProxyTestThreads) and returns the whole response. */
  public String sendThroughTunnel(String host, int port, String path) throws Exception {
    return proxy.sendThroughTunnel(host, port, path);
  }

  /** Sends the request with the session cookie that the web admin set last, as a browser does. */
  private String sendToWebAdmin(String header, byte[] body) throws Exception {
    if (sessionCookie != null)
      header = header.substring(0, header.length() - 2) + "Cookie: " + sessionCookie + "\r\n\r\n";
    try (Socket socket = new Socket("127.0.0.1", webAdminPort)) {
      socket.setSoTimeout(20000);
      OutputStream out = socket.getOutputStream();
      out.write(header.getBytes(StandardCharsets.ISO_8859_1));
      if (body != null) out.write(body);
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      in.transferTo(response);
      String text = response.toString(StandardCharsets.ISO_8859_1);
      Matcher cookie = Pattern.compile("\r\nSet-Cookie: (HTTPDSESSIONID=[^;\r\n]*)").matcher(text.substring(0, Math.max(0, text.indexOf("\r\n\r\n"))));
      if (cookie.find())
        sessionCookie = cookie.group(1);
      return text;
    }
  }

  private static void reply(com.sun.net.httpserver.HttpExchange exchange, String page) throws java.io.IOException {
    byte[] body = page.getBytes(StandardCharsets.ISO_8859_1);
    exchange.getResponseHeaders().add("Content-Type", "text/html");
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
