package syteto.proxysniffer;

/**
 * The -httpWebServer option: the proxy then acts as the web server itself and forwards each
 * request to the web server at forwardIPAddress:forwardPort, with the host name forwardDnsHostName
 * in its URL.
 */
public class HttpClientWebServerSettings {

  private static boolean active=false;
  private static String forwardIPAddress=null;
  private static String forwardDnsHostName=null;
  private static int forwardPort=80;

  //############################################################################
  /**
   * Turns the proxy into an intermediate web server; a port of -1 stands for port 80.
   */
  public static synchronized void setActive(String ipAddress,String dnsHostName,int port){
    forwardIPAddress=ipAddress;
    forwardDnsHostName=dnsHostName==null?ipAddress:dnsHostName;
    forwardPort=port==-1?80:port;
    active=true;
  }

  //############################################################################
  public static boolean isActive(){
    return active;
  }

  public static String getForwardIPAddress(){
    return forwardIPAddress;
  }

  public static String getForwardDnsHostName(){
    return forwardDnsHostName;
  }

  public static int getForwardPort(){
    return forwardPort;
  }

}
