package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import syteto.keymanager.common.Key;
import syteto.utils.NtlmConfig;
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
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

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

  @Test
  public void ntlmLoginOnTheWayIsRecorded() throws Exception {
    // behind the licence check: a key built in the test
    Key key = ProxySnifferSettings.key;
    ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
    int adminPort = WebAdmin.adminPort;
    int proxyPort = ProxySnifferSettings.getProxyServerPort();
    File ntlmFile = new File("prxsniff.ntlmauth");
    byte[] ntlmFileBefore = ntlmFile.exists() ? java.nio.file.Files.readAllBytes(ntlmFile.toPath()) : null;
    byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
    int[] protocol = new int[1];
    Type2Message[] type2 = new Type2Message[1];
    InetSocketAddress[] type1Connection = new InetSocketAddress[1];

    // a web server that demands NTLM: type 1 -> type 2 challenge, type 3 checked before the page
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ntlm", exchange -> {
      String authorization = exchange.getRequestHeaders().getFirst("Authorization");
      String wrong = null;
      if (authorization == null || !authorization.startsWith("NTLM ")) {
        exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
      } else {
        byte[] message = java.util.Base64.getDecoder().decode(authorization.substring(5));
        if (message[8] == 1) {
          type2[0] = new Type2Message(new Type1Message(message), challenge, "TESTDOM");
          type1Connection[0] = exchange.getRemoteAddress();
          exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + java.util.Base64.getEncoder().encodeToString(type2[0].toByteArray()));
        } else {
          Type3Message type3 = new Type3Message(message);
          byte[] nt = type3.getNTResponse();
          boolean ntOk;
          if (protocol[0] == 1) {
            ntOk = Arrays.equals(Type3Message.getNTResponse(type2[0], "secret"), nt);
          } else { // NTLMv2: HMAC-MD5 of the challenge and the client's blob, keyed with the NTOWFv2
            try {
              Mac hmac = Mac.getInstance("HmacMD5");
              hmac.init(new SecretKeySpec(NtlmPasswordAuthentication.nTOWFv2("TESTDOM", "tester", "secret"), "HmacMD5"));
              hmac.update(challenge);
              hmac.update(nt, 16, nt.length - 16);
              ntOk = Arrays.equals(hmac.doFinal(), Arrays.copyOf(nt, 16));
            } catch (java.security.GeneralSecurityException e) {
              throw new java.io.IOException(e);
            }
          }
          if (!"tester".equals(type3.getUser()) || !"TESTDOM".equals(type3.getDomain()) || !ntOk
              || !exchange.getRemoteAddress().equals(type1Connection[0])) {
            wrong = "wrong type 3 message: " + type3;
          }
          byte[] body = (wrong == null ? "ntlm page" : wrong).getBytes("ISO-8859-1");
          exchange.sendResponseHeaders(wrong == null ? 200 : 403, body.length);
          exchange.getResponseBody().write(body);
          exchange.close();
          return;
        }
      }
      exchange.sendResponseHeaders(401, -1);
      exchange.close();
    });
    server.start();
    RecordingProxyTestThreads proxy = new RecordingProxyTestThreads();
    try {
      WebAdmin.adminPort = freePort();
      ProxySnifferSettings.setProxyServerPort(freePort());
      proxy.start();
      ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      assertTrue(admin.isAlive());
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ntlm";

      // protocol 1: the NTLM message classes; protocol 2: NtlmResponder (NTLMv2)
      for (protocol[0] = 1; protocol[0] <= 2; protocol[0]++) {
        admin.setNtlmAuthentication(new NtlmConfig(protocol[0], "TESTDOM", "tester", "secret", true));
        // the set command reads no answer: wait until the admin server has stored the settings
        for (int i = 0; admin.getNtlmAuthentication().getProtocol() != protocol[0]; i++) {
          assertTrue("NTLM settings not stored", i < 100);
          Thread.sleep(50);
        }
        admin.clearRecord();
        admin.startRecord();
        String response = sendThroughProxy("GET " + url + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
        assertTrue(response, response.contains(" 200 ") && response.endsWith("ntlm page"));
        ProxyDataRecord found = null;
        Vector records = admin.getRecordVector();
        for (int i = 0; i < records.size(); i++) {
          ProxyDataRecord record = (ProxyDataRecord) records.elementAt(i);
          if (record.isDataTypeHttpData() && record.getHttpRequest().getUrl().equals(url)) {
            found = record;
          }
        }
        assertNotNull("protocol " + protocol[0], found);
        assertEquals(200, found.getHttpResponse().getStatus());
        assertEquals("ntlm page", found.getHttpResponse().getContentString());
      }
    } finally {
      proxy.stop();
      server.stop(0);
      if (ntlmFileBefore != null) {
        java.nio.file.Files.write(ntlmFile.toPath(), ntlmFileBefore);
      } else {
        ntlmFile.delete();
      }
      WebAdmin.adminPort = adminPort;
      ProxySnifferSettings.setProxyServerPort(proxyPort);
      ProxySnifferSettings.key = key;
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
