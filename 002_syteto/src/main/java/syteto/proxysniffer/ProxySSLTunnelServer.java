package syteto.proxysniffer;

import iaik.security.ssl.SSLSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTPS side of the recording proxy, on port port (7997). A browser opens a tunnel to a web server
 * with "CONNECT host:port"; the proxy answers it, takes the browser's SSL handshake itself with the
 * certificate of its own key store (so the browser must accept that certificate), and hands the
 * decrypted connection with the tunnel's target to a ProxySSLServerThread, which records and
 * forwards its request. The key store, KEY_STORE_FILE_NAME in the working directory, holds a
 * self-signed certificate; the JDK's keytool makes it at the first start.
 */
class ProxySSLTunnelServer extends Thread {

  /**
   * The port of the HTTPS proxy, read when the server starts.
   */
  static int port=7997;

  static final String KEY_STORE_FILE_NAME="prxsniff.tunnel.p12";
  private static final char [] KEY_STORE_PASSWORD="prxsniff".toCharArray();
  private static final int MAX_CONNECT_HEADER_SIZE=16*1024;

  private ProxySnifferListenerHandler listenerHandler;
  private boolean enableHttp11;
  private volatile ServerSocket serverSocket=null;

  //############################################################################
  public ProxySSLTunnelServer(ProxySnifferListenerHandler listenerHandler,boolean enableHttp11){
    this.listenerHandler=listenerHandler;
    this.enableHttp11=enableHttp11;
  }

  //############################################################################
  public void interrupt(){
    super.interrupt();
    try{
      if(serverSocket!=null){
        serverSocket.close();
      }
    }
    catch(IOException ioException){
      // ignored
    }
  }

  //############################################################################
  public void run(){
    Thread.currentThread().setName("ssl tunnel");
    SSLSocketFactory sslSocketFactory;
    try{
      sslSocketFactory=createSslContext().getSocketFactory();
      serverSocket=new ServerSocket(port,20);
    }
    catch(Exception exception){
      Stdout.log("*** error: unable to start the https proxy on port "+port);
      Stdout.log(exception);
      return;
    }
    Stdout.log("https proxy ready on port "+port);
    while(isInterrupted()==false){
      try{
        final Socket clientSocket=serverSocket.accept();
        final SSLSocketFactory factory=sslSocketFactory;
        Thread connectThread=new Thread(){
          public void run(){
            openTunnel(clientSocket,factory);
          }
        };
        connectThread.setDaemon(true);
        connectThread.start();
      }
      catch(IOException ioException){
        if(isInterrupted()==false){
          Stdout.log("*** error: unable to accept https proxy client");
          Stdout.log(ioException);
        }
      }
    }
    try{
      serverSocket.close();
    }
    catch(IOException ioException){
      // ignored
    }
  }

  //############################################################################
  /**
   * Reads the CONNECT request, answers it, and serves the SSL connection inside the tunnel.
   */
  private void openTunnel(Socket clientSocket,SSLSocketFactory sslSocketFactory){
    try{
      String [] requestLine=readConnectHeader(clientSocket.getInputStream()).split(" ");
      OutputStream out=clientSocket.getOutputStream();
      if(requestLine.length<2 || requestLine[0].equalsIgnoreCase("CONNECT")==false){
        out.write("HTTP/1.0 405 Method Not Allowed\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
        out.flush();
        clientSocket.close();
        return;
      }
      String target=requestLine[1];
      int colon=target.lastIndexOf(':');
      String host=colon<0?target:target.substring(0,colon);
      int port=colon<0?443:Integer.parseInt(target.substring(colon+1));
      out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
      out.flush();
      if(ProxySnifferSettings.debugSSLTunnel){
        Stdout.log("ssl tunnel to "+host+":"+port);
      }
      javax.net.ssl.SSLSocket sslSocket=(javax.net.ssl.SSLSocket)sslSocketFactory.createSocket(clientSocket,clientSocket.getInetAddress().getHostAddress(),clientSocket.getPort(),true);
      sslSocket.setUseClientMode(false);
      sslSocket.startHandshake();
      new ProxySSLServerThread(new SSLSocket(sslSocket),new ProxySSLServerData(host,port),listenerHandler,enableHttp11,ProxySniffer.getProxyRecoderSettings()).start();
    }
    catch(Exception exception){
      Stdout.log("*** error: unable to open ssl tunnel");
      Stdout.log(exception);
      try{
        clientSocket.close();
      }
      catch(IOException ioException){
        // ignored
      }
    }
  }

  //############################################################################
  /**
   * Reads the header of the CONNECT request up to its empty line and returns its first line.
   */
  private static String readConnectHeader(InputStream in) throws IOException{
    ByteArrayOutputStream header=new ByteArrayOutputStream();
    int last4=0;
    while(last4!=0x0D0A0D0A){
      int c=in.read();
      if(c<0 || header.size()>MAX_CONNECT_HEADER_SIZE){
        throw new IOException("invalid CONNECT request");
      }
      header.write(c);
      last4=(last4<<8)|c;
    }
    String text=header.toString("ISO-8859-1");
    return text.substring(0,text.indexOf("\r\n")).trim();
  }

  //############################################################################
  private static SSLContext createSslContext() throws Exception{
    File keyStoreFile=new File(KEY_STORE_FILE_NAME);
    if(keyStoreFile.exists()==false){
      createKeyStore(keyStoreFile);
    }
    KeyStore keyStore=KeyStore.getInstance("PKCS12");
    FileInputStream in=new FileInputStream(keyStoreFile);
    try{
      keyStore.load(in,KEY_STORE_PASSWORD);
    }
    finally{
      in.close();
    }
    KeyManagerFactory keyManagerFactory=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagerFactory.init(keyStore,KEY_STORE_PASSWORD);
    SSLContext sslContext=SSLContext.getInstance("TLS");
    sslContext.init(keyManagerFactory.getKeyManagers(),null,null);
    return sslContext;
  }

  //############################################################################
  private static void createKeyStore(File keyStoreFile) throws IOException,InterruptedException{
    String keytool=System.getProperty("java.home")+File.separator+"bin"+File.separator+"keytool";
    Process process=new ProcessBuilder(keytool,"-genkeypair","-alias","prxsniff","-keyalg","RSA","-keysize","2048",
        "-validity","3650","-dname","CN=Proxy Sniffer Recording Proxy","-storetype","PKCS12",
        "-keystore",keyStoreFile.getPath(),"-storepass",new String(KEY_STORE_PASSWORD)).redirectErrorStream(true).start();
    process.getInputStream().readAllBytes();
    if(process.waitFor()!=0){
      throw new IOException("keytool could not make the key store "+keyStoreFile.getPath());
    }
  }

}
