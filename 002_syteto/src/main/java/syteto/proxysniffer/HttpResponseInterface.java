package syteto.proxysniffer;

/**
 * What a listener of the recording proxy (ProxySnifferListenerHandler.Listener) sees of a response
 * passing through it.
 */
public interface HttpResponseInterface {

  int getStatus();

  String getContentType();

  /**
   * The header lines, starting with the status line.
   */
  String [] getResponseHeader();

  byte [] getContent();

}
