package syteto.proxysniffer;

/**
 * The web server that an HTTPS tunnel (a CONNECT request) leads to: the requests read from the
 * tunnel get their URL's host and port from it.
 */
public class ProxySSLServerData {

  private String targetServerName;
  private int targetServerPort;

  //############################################################################
  public ProxySSLServerData(String targetServerName,int targetServerPort){
    this.targetServerName=targetServerName;
    this.targetServerPort=targetServerPort;
  }

  //############################################################################
  public String getTargetServerName(){
    return targetServerName;
  }

  public int getTargetServerPort(){
    return targetServerPort;
  }

}
