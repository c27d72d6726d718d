package syteto.proxysniffer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.Httpd;
import syteto.keymanager.common.Key;
import syteto.webadmininterface.WebAdmin;

/**
 * Test helper of the recorder pages: behind the licence check (a key built here), the proxy and its
 * admin port on loopback, a web admin Httpd pointed at that admin port, and a loopback web site
 * with two pages. record() records a session of the site through the proxy as a user does with the
 * browser extension: items 0 "Login Page" (page break), 1 GET /login.html, 2 GET /style.css,
 * 3 "Shop Page" (page break), 4 GET /shop/data.xml, 5 POST /shop/cart.json.
 */
public class RecordingTestServer {

  public static final String CART_REQUEST = "item=7&qty=2";

  private Key savedKey;
  private int savedAdminPort;
  private int savedProxyPort;
  private HttpServer site;
  private RecordingProxyTestThreads proxy;
  private Httpd httpd;
  private int webPort;
  private String sessionCookie;

  public void start() throws Exception {
    savedKey = ProxySnifferSettings.key;
    savedAdminPort = WebAdmin.adminPort;
    savedProxyPort = ProxySnifferSettings.getProxyServerPort();
    ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");

    site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    page("/login.html", "text/html", "<html><body><a href=\"/shop/data.xml\">shop</a>"
        + "<form action=\"/shop/cart.json\" method=\"post\"><input name=\"item\" value=\"7\"></form></body></html>");
    page("/style.css", "text/css", "body { color: black; }");
    page("/shop/data.xml", "text/xml", "<?xml version=\"1.0\"?><order><item id=\"7\">book</item></order>");
    page("/shop/cart.json", "application/json", "{\"cart\":{\"items\":2}}");
    site.start();

    WebAdmin.adminPort = freePort();
    ProxySnifferSettings.setProxyServerPort(freePort());
    proxy = new RecordingProxyTestThreads();
    proxy.start();

    webPort = freePort();
    Httpd.setLogStream(null);
    httpd = new Httpd();
    httpd.setWelcomePage(ProxySnifferWebAdminThread.WELCOME_PAGE);
    httpd.setServerName("127.0.0.1");
    httpd.setBindAddress("127.0.0.1");
    httpd.setServerPort(webPort);
    httpd.setRequestTimeout(20);
    httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
    httpd.setDaemon(true);
    httpd.start();
    get("/syteto/webadmininterface/BrowserExtensionWeblet?action=getRecordState");
  }

  public void stop() throws Exception {
    try {
      httpd.interrupt();
      httpd.join(5000);
      site.stop(0);
    } finally {
      if (proxy != null) proxy.stop();
      Httpd.setLogStream(System.out);
      WebAdmin.adminPort = savedAdminPort;
      ProxySnifferSettings.setProxyServerPort(savedProxyPort);
      ProxySnifferSettings.key = savedKey;
    }
  }

  /** Records the two pages of the site, starting and stopping the recording from the browser extension. */
  public void record() throws Exception {
    String extension = "/syteto/webadmininterface/BrowserExtensionWeblet?action=";
    get(extension + "resetRecording");
    get(extension + "startRecording");
    get(extension + "insertPageBreak&text=Login+Page");
    throughProxy("GET " + siteUrl("/login.html") + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
    throughProxy("GET " + siteUrl("/style.css") + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
    get(extension + "insertPageBreak&text=Shop+Page");
    throughProxy("GET " + siteUrl("/shop/data.xml") + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
    throughProxy("POST " + siteUrl("/shop/cart.json") + " HTTP/1.0\r\nHost: 127.0.0.1\r\nCookie: sid=1\r\n"
        + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + CART_REQUEST.length() + "\r\n\r\n" + CART_REQUEST);
    get(extension + "stopRecording");
  }

  public String siteUrl(String path) {
    return "http://127.0.0.1:" + site.getAddress().getPort() + path;
  }

  /** The recorder's own view of the recorded items. */
  public ProxyDataRecord item(int index) {
    synchronized (ProxySniffer.recordVector) {
      return (ProxyDataRecord) ProxySniffer.recordVector.elementAt(index);
    }
  }

  public int itemCount() {
    return ProxySniffer.recordVector.size();
  }

  /** Fetches a page of the web admin in the browser's session. */
  public String get(String path) throws Exception {
    return send("GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + webPort + "\r\n" + cookie() + "\r\n", webPort);
  }

  /** Posts a form (or other content) to the web admin in the browser's session. */
  public String post(String path, String contentType, byte[] body) throws Exception {
    String header = "POST " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + webPort + "\r\n" + cookie()
        + "Content-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\n\r\n";
    ByteArrayOutputStream request = new ByteArrayOutputStream();
    request.write(header.getBytes(StandardCharsets.ISO_8859_1));
    request.write(body);
    return send(request.toString(StandardCharsets.ISO_8859_1), webPort);
  }

  public String post(String path, String form) throws Exception {
    return post(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.ISO_8859_1));
  }

  private String cookie() {
    return sessionCookie == null ? "" : "Cookie: " + sessionCookie + "\r\n";
  }

  private String throughProxy(String request) throws Exception {
    String response = send(request, ProxySnifferSettings.getProxyServerPort());
    if (!response.startsWith("HTTP/1.") || !response.contains(" 200 "))
      throw new IllegalStateException("proxy answered: " + response);
    return response;
  }

  private String send(String request, int port) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      try (Socket socket = new Socket("127.0.0.1", port)) {
        socket.setSoTimeout(20000);
        OutputStream out = socket.getOutputStream();
        out.write(request.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        String response = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher session = Pattern.compile("Set-Cookie: *(HTTPDSESSIONID=[^;\r\n]*)", Pattern.CASE_INSENSITIVE).matcher(response);
        if (port == webPort && session.find())
          sessionCookie = session.group(1);
        return response;
      } catch (java.net.ConnectException notYetBound) {
        if (System.currentTimeMillis() > end) throw notYetBound;
        Thread.sleep(50);
      }
    }
  }

  private void page(String path, String contentType, String content) {
    site.createContext(path, exchange -> {
      byte[] body = content.getBytes(StandardCharsets.ISO_8859_1);
      exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().add("Content-Type", contentType);
      if (path.equals("/login.html"))
        exchange.getResponseHeaders().add("Set-Cookie", "sid=1; path=/");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
  }

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
