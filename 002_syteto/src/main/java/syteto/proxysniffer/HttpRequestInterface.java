package syteto.proxysniffer;

/**
 * What a listener of the recording proxy (ProxySnifferListenerHandler.Listener) sees of a request
 * passing through it.
 */
public interface HttpRequestInterface {

  String getHttpMethod();

  /**
   * The full URL.
   */
  String getUrl();

  /**
   * The header lines, starting with the request line.
   */
  String [] getRequestHeader();

  byte [] getContent();

}
