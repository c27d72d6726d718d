package syteto.keymanager.common;

import syteto.utils.Lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Checks the license key of this installation, read from the first line of the file prxsniff.key
 * in the working directory. The key must have the form of a key, cover this version, not be
 * expired, be bound to this host if it is bound at all, and carry a valid signature of the key
 * maker. The signature can be verified only with the key maker's own verification key, which this
 * build does not have: so every key is refused, after the checks above have said what else is
 * wrong with it. Each step is written to a log that callers show to the user.
 */
public class TestKey {

  public static final String KEY_FILE_NAME="prxsniff.key";

  /**
   * The version of this product as the keys state it: V4.6.
   */
  static final int PRODUCT_VERSION=46;

  public static final int KEY_OK=0;
  public static final int KEY_ERR_NO_KEY=1;
  public static final int KEY_ERR_FORMAT=2;
  public static final int KEY_ERR_SIGNATURE=4;
  public static final int KEY_ERR_EXPIRED=5;
  public static final int KEY_ERR_HOST=6;
  public static final int KEY_ERR_VERSION_NOT_COVERED=8;

  private String keyString="";
  private int keyErr=KEY_ERR_NO_KEY;
  private Vector log=new Vector();
  private boolean printLog=false;

  //############################################################################
  /**
   * Checks the key of the key file.
   *
   * @param printLog also print each log line to standard output as it is written
   * @param checkHostBinding refuse a key bound to another host
   * @return true if the key is valid
   */
  public boolean validate(boolean printLog,boolean checkHostBinding){
    this.printLog=printLog;
    keyString="";
    log=new Vector();
    keyErr=check(checkHostBinding);
    if(keyErr!=KEY_OK){
      log("license key not valid (error "+keyErr+")");
      return false;
    }
    return true;
  }

  //############################################################################
  private int check(boolean checkHostBinding){
    log("checking license key of file "+KEY_FILE_NAME+" ...");
    File keyFile=new File(KEY_FILE_NAME);
    if(keyFile.exists()==false){
      log("error: no license key: file "+keyFile.getAbsolutePath()+" not found");
      return KEY_ERR_NO_KEY;
    }
    try{
      BufferedReader in=new BufferedReader(new FileReader(keyFile));
      try{
        String line=in.readLine();
        keyString=line==null?"":line.trim();
      }
      finally{
        in.close();
      }
    }
    catch(IOException ioException){
      log("error: unable to read file "+keyFile.getAbsolutePath()+": "+ioException);
      return KEY_ERR_NO_KEY;
    }
    Key checkKey=new Key(keyString);
    if(checkKey.isFormalValid()==false){
      log("error: \""+keyString+"\" is not a license key (five groups of four letters or digits, separated by '-')");
      return KEY_ERR_FORMAT;
    }
    if(checkKey.getMaxProductVersion()<PRODUCT_VERSION){
      log("error: the license key covers versions up to V"+(checkKey.getMaxProductVersion()/10)+"."+(checkKey.getMaxProductVersion()%10)+" only");
      return KEY_ERR_VERSION_NOT_COVERED;
    }
    if(checkKey.neverExpires()==false){
      GregorianCalendar today=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      if(today.after(lastMoment(checkKey.getExpiryDate()))){
        log("error: the license key has expired");
        return KEY_ERR_EXPIRED;
      }
    }
    if(checkHostBinding && checkKey.isBoundToHost()){
      String hostName=Lib.getLocalHostName();
      if(checkKey.getHostCode()!=Key.getHostCode(hostName)){
        log("error: the license key is bound to another host than "+hostName);
        return KEY_ERR_HOST;
      }
    }
    log("error: unable to verify the signature of the license key: this build has no verification key of the key maker");
    return KEY_ERR_SIGNATURE;
  }

  //############################################################################
  private static GregorianCalendar lastMoment(GregorianCalendar day){
    day.add(GregorianCalendar.DAY_OF_MONTH,1);
    day.add(GregorianCalendar.MILLISECOND,-1);
    return day;
  }

  //############################################################################
  private void log(String text){
    log.addElement(text);
    if(printLog){
      System.out.println(text);
    }
  }

  //############################################################################
  /**
   * The key that passed validate: none does (see the class comment), so null.
   */
  public Key getKey(){
    return null;
  }

  //############################################################################
  /**
   * The key text read from the key file ("" if none).
   */
  public String getKeyString(){
    return keyString;
  }

  //############################################################################
  /**
   * KEY_OK or the KEY_ERR code of the first check that failed.
   */
  public int getKeyErr(){
    return keyErr;
  }

  //############################################################################
  public Vector getLog(){
    return log;
  }

  //############################################################################
  public void dumpLog(PrintStream out){
    for(int i=0;i<log.size();i++){
      out.println(log.elementAt(i));
    }
  }

}
