package syteto.proxysniffer;

/**
 * Small helpers shared by the recorder.
 */
public class Stdlib {

  private static long lastTimeStamp=0;

  //############################################################################
  /**
   * The current time in milliseconds, made unique: a call in the same millisecond as (or, after a
   * clock step back, earlier than) the previous one gets the previous value plus one. The recorder
   * uses it as the id of a data record, which also tells when the record was made.
   */
  public static synchronized long getSaveTimeStamp(){
    long timeStamp=System.currentTimeMillis();
    if(timeStamp<=lastTimeStamp){
      timeStamp=lastTimeStamp+1;
    }
    lastTimeStamp=timeStamp;
    return timeStamp;
  }

}
