package syteto.proxysniffer;

import java.util.Vector;

/**
 * Tells the listeners of the recording proxy (for example the -window option's window) of each
 * request and response that passes through it. A request and its response carry the same id.
 */
public class ProxySnifferListenerHandler {

  /**
   * A listener of the recording proxy.
   */
  public interface Listener {

    void requestReceived(HttpRequestInterface httpRequest,int requestId);

    void responseReceived(HttpResponseInterface httpResponse,int requestId);

  }

  private Vector<Listener> listeners=new Vector<Listener>();
  private int lastRequestId=0;

  //############################################################################
  public void addListener(Listener listener){
    listeners.addElement(listener);
  }

  //############################################################################
  /**
   * A new id for a request: 1, 2, 3, ...
   */
  public synchronized int getNextRequestId(){
    lastRequestId++;
    return lastRequestId;
  }

  //############################################################################
  /**
   * Calls each listener; one that fails is logged and the others are still called.
   */
  public void callRequestListeners(HttpRequest httpRequest,int requestId){
    Object [] all=listeners.toArray();
    for(int i=0;i<all.length;i++){
      try{
        ((Listener)all[i]).requestReceived(httpRequest,requestId);
      }
      catch(RuntimeException runtimeException){
        Stdout.log(runtimeException);
      }
    }
  }

  //############################################################################
  public void callResponseListeners(HttpResponse httpResponse,int requestId){
    Object [] all=listeners.toArray();
    for(int i=0;i<all.length;i++){
      try{
        ((Listener)all[i]).responseReceived(httpResponse,requestId);
      }
      catch(RuntimeException runtimeException){
        Stdout.log(runtimeException);
      }
    }
  }

}
