package syteto.proxysniffer;

import syteto.femtowebserver.httpd.Httpd;

import java.net.InetAddress;

/**
 * Runs the Web Admin GUI: an Httpd on the given port (default 7990) whose welcome page is the
 * main menu, with the login filter for remote users. The thread lives as long as the server.
 */
public class ProxySnifferWebAdminThread extends Thread {

  public static final int DEFAULT_PORT = 7990;
  public static final String WELCOME_PAGE = "/syteto/webadmininterface/htdocs/index.html";

  private int port;
  private int guiTimeout = -1; // seconds; -1 keeps the default of the Httpd

  /**
   * @param port the port number as text, or null for 7990
   */
  public ProxySnifferWebAdminThread(String port) {
    super("WebAdmin");
    this.port = (port == null) ? DEFAULT_PORT : Integer.parseInt(port.trim());
  }

  /** Sets the request timeout of the Web Admin GUI in seconds. */
  public void setGuiTimeout(int guiTimeout) {
    this.guiTimeout = guiTimeout;
  }

  public int getPort() {
    return port;
  }

  public void run() {
    Httpd httpd = new Httpd();
    try {
      String serverName = "127.0.0.1";
      try {
        serverName = InetAddress.getLocalHost().getHostName();
      }
      catch (Exception e) { }
      httpd.setWelcomePage(WELCOME_PAGE);
      httpd.setServerName(serverName);
      httpd.setServerPort(port);
      if (guiTimeout > 0) {
        httpd.setRequestTimeout(guiTimeout);
      }
      httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
      httpd.setDaemon(true);
      httpd.start();
      httpd.join();
    }
    catch (InterruptedException e) {
      httpd.interrupt();
    }
    catch (Exception e) {
      System.out.println("*** Web Admin not started: " + e);
    }
  }
}
