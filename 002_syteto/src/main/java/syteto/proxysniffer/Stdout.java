package syteto.proxysniffer;

import syteto.utils.ZoneTime;

import java.util.Vector;

/**
 * The program's log: each entry goes to standard output, headed by the time and the name of the
 * thread that writes it.
 */
public class Stdout {

  //############################################################################
  public static synchronized void log(String text){
    System.out.println(ZoneTime.dateToShortString(true)+" ["+Thread.currentThread().getName()+"] "+text);
  }

  //############################################################################
  /**
   * Logs an empty entry.
   */
  public static synchronized void log(){
    log("");
  }

  //############################################################################
  /**
   * Logs an exception with its stack trace.
   */
  public static synchronized void log(Throwable throwable){
    log(throwable.toString());
    throwable.printStackTrace(System.out);
  }

  //############################################################################
  /**
   * Logs each element of a vector (for example a transmit or receive log) as its own line.
   */
  public static synchronized void log(Vector lines){
    if(lines==null){
      return;
    }
    synchronized(lines){
      for(int i=0;i<lines.size();i++){
        log(String.valueOf(lines.elementAt(i)));
      }
    }
  }

}
