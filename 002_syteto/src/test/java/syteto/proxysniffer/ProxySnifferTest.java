package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import syteto.keymanager.common.Key;
import syteto.webadmininterface.WebAdmin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;

public class ProxySnifferTest {

  @Test
  public void helpPrintsHelp() throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      ProxySniffer.main(new String[] {"-help"});
    } finally {
      System.setOut(stdout);
    }
    String text = out.toString();
    assertTrue(text, text.contains("Help:"));
    assertTrue(text, text.contains("-WebAdmin"));
    assertTrue(text, text.contains("-tz <timezone>"));
  }

  @Test
  public void recordsRequestThroughProxyAndAdminPort() throws Exception {
    // behind the licence check: a key built in the test (professional, no SSL, any host, lifetime)
    Key key = ProxySnifferSettings.key;
    ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
    int adminPort = WebAdmin.adminPort;
    int proxyPort = ProxySnifferSettings.getProxyServerPort();

    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/hello", exchange -> {
      byte[] body = "hello from the test server".getBytes("ISO-8859-1");
      exchange.getResponseHeaders().add("Content-Type", "text/plain");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    ProxyMainThread proxyMainThread = null;
    ProxyAdminThread proxyAdminThread = null;
    try {
      WebAdmin.adminPort = freePort();
      ProxySnifferSettings.setProxyServerPort(freePort());
      ProxySniffer.makeNewSocketPool();
      proxyMainThread = new ProxyMainThread(new ProxySnifferListenerHandler(), true);
      proxyMainThread.setDaemon(true);
      proxyMainThread.start();
      proxyAdminThread = new ProxyAdminThread();
      proxyAdminThread.setDaemon(true);
      proxyAdminThread.start();

      ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      assertTrue(admin.isAlive());
      admin.clearRecord();
      admin.startRecord();

      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
      String response = sendThroughProxy("GET " + url + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
      assertTrue(response, response.startsWith("HTTP/1.") && response.contains(" 200 "));
      assertTrue(response, response.endsWith("hello from the test server"));

      ProxyDataRecord found = null;
      Vector records = admin.getRecordVector();
      for (int i = 0; i < records.size(); i++) {
        ProxyDataRecord record = (ProxyDataRecord) records.elementAt(i);
        if (record.isDataTypeHttpData() && record.getHttpRequest().getUrl().equals(url)) {
          found = record;
        }
      }
      assertNotNull("no record of " + url + " in " + records.size() + " records", found);
      assertEquals("GET", found.getHttpRequest().getHttpMethod());
      assertEquals(200, found.getHttpResponse().getStatus());
      assertEquals("hello from the test server", found.getHttpResponse().getContentString());
      assertEquals(Integer.valueOf(200), found.getHttpContentTest().getTestHttpStatusCode());
    } finally {
      if (proxyMainThread != null) proxyMainThread.interrupt();
      if (proxyAdminThread != null) proxyAdminThread.interrupt();
      server.stop(0);
      ProxySniffer.stopRecord();
      ProxySniffer.clearRecord();
      WebAdmin.adminPort = adminPort;
      ProxySnifferSettings.setProxyServerPort(proxyPort);
      ProxySnifferSettings.key = key;
    }
  }

  @Test
  public void recordsHttpsRequestThroughTunnel() throws Exception {
    // behind the licence check: a key built in the test, with SSL
    Key key = ProxySnifferSettings.key;
    ProxySnifferSettings.key = new Key("PSAL-0000-4600-0000-0000");
    int tunnelPort = ProxySSLTunnelServer.port;
    File keyStoreFile = new File(ProxySSLTunnelServer.KEY_STORE_FILE_NAME);
    boolean keyStoreExisted = keyStoreFile.exists();
    ProxySSLTunnelServer tunnel = null;
    HttpsServer server = null;
    try {
      ProxySSLTunnelServer.port = freePort();
      ProxySniffer.makeNewTunnelSocketPool();
      tunnel = new ProxySSLTunnelServer(new ProxySnifferListenerHandler(), true);
      tunnel.setDaemon(true);
      tunnel.start();
      Socket socket = connect(ProxySSLTunnelServer.port);

      // the web server shows the certificate that the tunnel made (keytool) for itself
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (FileInputStream in = new FileInputStream(keyStoreFile)) {
        keyStore.load(in, "prxsniff".toCharArray());
      }
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keyStore, "prxsniff".toCharArray());
      SSLContext serverContext = SSLContext.getInstance("TLS");
      serverContext.init(keyManagers.getKeyManagers(), null, null);
      server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
      server.createContext("/secret", exchange -> {
        byte[] body = "secret hello".getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      });
      server.start();
      int port = server.getAddress().getPort();
      ProxySniffer.clearRecord();
      ProxySniffer.startRecord();

      socket.setSoTimeout(10000);
      socket.getOutputStream().write(("CONNECT 127.0.0.1:" + port + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
      String answer = readHeader(socket.getInputStream());
      assertTrue(answer, answer.startsWith("HTTP/1.0 200"));
      SSLContext trustAll = SSLContext.getInstance("TLS");
      trustAll.init(null, new TrustManager[] {new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
      }}, null);
      SSLSocket ssl = (SSLSocket) trustAll.getSocketFactory().createSocket(socket, "127.0.0.1", port, true);
      ssl.getOutputStream().write(("GET /secret HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes("ISO-8859-1"));
      ssl.getOutputStream().flush();
      String response = new String(ssl.getInputStream().readAllBytes(), "ISO-8859-1");
      ssl.close();
      assertTrue(response, response.startsWith("HTTP/1.") && response.endsWith("secret hello"));

      ProxyDataRecord found = null;
      synchronized (ProxySniffer.recordVector) {
        for (Object element : ProxySniffer.recordVector) {
          ProxyDataRecord record = (ProxyDataRecord) element;
          if (record.isDataTypeHttpData() && record.getHttpRequest().getUrl().equals("https://127.0.0.1:" + port + "/secret")) {
            found = record;
          }
        }
      }
      assertNotNull(found);
      assertEquals("secret hello", found.getHttpResponse().getContentString());
    } finally {
      if (tunnel != null) tunnel.interrupt();
      if (server != null) server.stop(0);
      ProxySniffer.stopRecord();
      ProxySniffer.clearRecord();
      ProxySSLTunnelServer.port = tunnelPort;
      ProxySnifferSettings.key = key;
      if (!keyStoreExisted) keyStoreFile.delete();
    }
  }

  private static Socket connect(int port) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      try {
        return new Socket("127.0.0.1", port);
      } catch (java.net.ConnectException notYetBound) {
        if (System.currentTimeMillis() > end) throw notYetBound;
        Thread.sleep(50);
      }
    }
  }

  private static String readHeader(InputStream in) throws Exception {
    StringBuilder header = new StringBuilder();
    while (!header.toString().endsWith("\r\n\r\n")) {
      int c = in.read();
      if (c < 0) break;
      header.append((char) c);
    }
    return header.toString();
  }

  private static int freePort() throws Exception {
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  /** Sends the request to the proxy (which is bound in its own thread) and reads to the end. */
  private static String sendThroughProxy(String request) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      try (Socket socket = new Socket("127.0.0.1", ProxySnifferSettings.getProxyServerPort())) {
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        out.write(request.getBytes("ISO-8859-1"));
        out.flush();
        InputStream in = socket.getInputStream();
        return new String(in.readAllBytes(), "ISO-8859-1");
      } catch (java.net.ConnectException notYetBound) {
        if (System.currentTimeMillis() > end) throw notYetBound;
        Thread.sleep(50);
      }
    }
  }
}
