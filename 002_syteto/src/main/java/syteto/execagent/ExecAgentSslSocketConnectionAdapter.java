package syteto.execagent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

import syteto.proxysniffer.Stdout;

/**
 * The connection adapter of the https exec agent (ExecAgent -https, through
 * Httpd.setConnectionAdapterClass): makes SSL server sockets. The server key and certificate are
 * the Java default key store, named when the exec agent starts by the system properties
 * javax.net.ssl.keyStore, javax.net.ssl.keyStorePassword (and javax.net.ssl.keyStoreType).
 */
public class ExecAgentSslSocketConnectionAdapter extends ServerSocketFactory {

   private final ServerSocketFactory sslFactory;

   public ExecAgentSslSocketConnectionAdapter() {
      // without a key store no client could complete a handshake, so the server does not start
      if (System.getProperty("javax.net.ssl.keyStore") == null) {
         String errMsg = "*** https requires the server key: start the exec agent with -Djavax.net.ssl.keyStore=<file> -Djavax.net.ssl.keyStorePassword=<password> ***";
         Stdout.log(errMsg);
         throw new IllegalStateException(errMsg);
      }
      sslFactory = SSLServerSocketFactory.getDefault();
   }

   public ServerSocket createServerSocket(int port) throws IOException {
      return sslFactory.createServerSocket(port);
   }

   public ServerSocket createServerSocket(int port, int backlog) throws IOException {
      return sslFactory.createServerSocket(port, backlog);
   }

   public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress) throws IOException {
      return sslFactory.createServerSocket(port, backlog, bindAddress);
   }
}
