package syteto.proxysniffer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Test helper for tests outside this package: starts the recording proxy and the admin port on
 * the ports of the settings (ProxySnifferSettings proxy port, WebAdmin.adminPort), as
 * ProxySnifferTest does, and stops them with an empty recording. sendThroughTunnel() starts the
 * HTTPS tunnel too (on a free port, behind a key with SSL) on its first use.
 */
public class RecordingProxyTestThreads {

  private ProxyMainThread proxyMainThread;
  private ProxyAdminThread proxyAdminThread;
  private ProxySSLTunnelServer tunnel;
  private int tunnelPort;
  private boolean tunnelKeyStoreExisted;

  public void start() throws Exception {
    ProxySniffer.makeNewSocketPool();
    // the two sessions of the session cutter, as ProxySniffer.main creates them
    ProxySniffer.clearAlternateRecordVector(0);
    ProxySniffer.clearAlternateRecordVector(1);
    proxyMainThread = new ProxyMainThread(new ProxySnifferListenerHandler(), true);
    proxyMainThread.setDaemon(true);
    proxyMainThread.start();
    proxyAdminThread = new ProxyAdminThread();
    proxyAdminThread.setDaemon(true);
    proxyAdminThread.start();
  }

  public void stop() {
    if (proxyMainThread != null) proxyMainThread.interrupt();
    if (proxyAdminThread != null) proxyAdminThread.interrupt();
    if (tunnel != null) {
      tunnel.interrupt();
      ProxySSLTunnelServer.port = tunnelPort;
      if (!tunnelKeyStoreExisted) new File(ProxySSLTunnelServer.KEY_STORE_FILE_NAME).delete();
    }
    ProxySniffer.stopRecord();
    ProxySniffer.clearRecord();
  }

  /**
   * Sends a GET of the path to the HTTPS server through the HTTPS tunnel, as a browser does (CONNECT, then SSL, the
   * tunnel's certificate accepted), and returns the whole response.
   */
  public String sendThroughTunnel(String host, int port, String path) throws Exception {
    if (tunnel == null) {
      tunnelPort = ProxySSLTunnelServer.port;
      tunnelKeyStoreExisted = new File(ProxySSLTunnelServer.KEY_STORE_FILE_NAME).exists();
      try (ServerSocket free = new ServerSocket(0)) {
        ProxySSLTunnelServer.port = free.getLocalPort();
      }
      ProxySniffer.makeNewTunnelSocketPool();
      tunnel = new ProxySSLTunnelServer(new ProxySnifferListenerHandler(), true);
      tunnel.setDaemon(true);
      tunnel.start();
    }
    Socket socket = null;
    for (long end = System.currentTimeMillis() + 30000; socket == null; ) {
      try {
        socket = new Socket("127.0.0.1", ProxySSLTunnelServer.port);
      } catch (java.net.ConnectException notYetBound) {
        if (System.currentTimeMillis() > end) throw notYetBound;
        Thread.sleep(50);
      }
    }
    try (Socket plain = socket) {
      plain.setSoTimeout(20000);
      plain.getOutputStream().write(("CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
      StringBuilder answer = new StringBuilder();
      while (!answer.toString().endsWith("\r\n\r\n")) {
        int c = plain.getInputStream().read();
        if (c < 0) return answer.toString();
        answer.append((char) c);
      }
      SSLContext trustAll = SSLContext.getInstance("TLS");
      trustAll.init(null, new TrustManager[] {new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
      }}, null);
      try (SSLSocket ssl = (SSLSocket) trustAll.getSocketFactory().createSocket(plain, host, port, true)) {
        ssl.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: " + host + ":" + port + "\r\n\r\n").getBytes("ISO-8859-1"));
        ssl.getOutputStream().flush();
        return new String(ssl.getInputStream().readAllBytes(), "ISO-8859-1");
      }
    }
  }
}
