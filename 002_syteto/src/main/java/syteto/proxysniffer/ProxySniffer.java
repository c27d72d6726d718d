/*
 * Holds the recorder's shared state in static fields and starts the proxy servers from main. A
 * list of records, split into pages by type 2 records, is edited by many static methods, most of
 * which lock on that list. Two alternate slots can hold serialized copies of the list, which can
 * later be copied back. Socket pools, client certificates and the NTLM, Kerberos and PKCS#11
 * settings are built from, or read from and written to, files in the working directory. main
 * applies command-line and startup options, checks the license key, starts daemon threads, and
 * then blocks while the admin thread is alive.
 */
package syteto.proxysniffer;

import syteto.utils.ZoneTime;
import syteto.keymanager.common.TestKey;
import syteto.utils.HttpSocketPool;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;
import syteto.utils.ParseArgs;
import syteto.utils.SSLInit;
import syteto.utils.SSLSessionCacheStatistic;
import syteto.utils.ScreenshotImage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JWindow;

//##########################################################################################
//class ProxySniffer
//
//##########################################################################################
public class ProxySniffer {

  /**
   * Supplies fallback values for options missing from the command line. main consults it after
   * ParseArgs returns null for -tz, -dgs, -largeCodeUrlPerSubpage, -port, -guitimeout, -jobdir and
   * -clusterjobdir.
   */
  private static ProxySnifferOptions startupOptions=new ProxySnifferOptions();

  /**
   * Loaded from prxsniff.recorder in main when that file exists. setProxyRecoderSettings replaces
   * this object and rewrites the file. Both socket pool factories read their SSL protocol, cache
   * and compatibility flags from it.
   */
  private static ProxyRecoderSettings proxyRecoderSettings=new ProxyRecoderSettings();
  /**
   * One handler instance is passed to the window thread, the HTTP proxy thread and the SSL tunnel
   * server, so all three report to the same listeners.
   */
  private static ProxySnifferListenerHandler listenerHandler=new ProxySnifferListenerHandler();

  /**
   * Set only when -window is given and the splash class could be built. It stays null otherwise,
   * which is why every use checks it first.
   */
  private static JWindow splashScreenWindow=null;

  /**
   * Replaced by a new container in getPkcs12container. It is also read at startup when the key
   * enables SSL and is not a demo key.
   */
  public static PKCS12Container pkcs12Container=null;

  /**
   * The PKCS#11 certificate chosen by getPKCS11Config, or null when no device certificate was
   * selected. makeNewTunnelSocketPool reads it to install client credentials on a new tunnel pool.
   */
  public static PKCS11ConfigCertificateItem pkcs11ConfigCertificateItem=null;

  /**
   * Pool for plain proxied connections. It is null until makeNewSocketPool runs, which main does
   * before starting the HTTP proxy thread.
   */
  private static HttpSocketPool socketPool=null;
  /**
   * Pool for the HTTPS tunnel. It is created only when the license key enables SSL, so it can stay
   * null, and getPKCS11Config checks it before use.
   */
  private static HttpSocketPool tunnelSocketPool=null;

  /**
   * Counts new and reused SSL sessions of the tunnel pool. It is created together with a session
   * cache and set to null when caching is disabled.
   */
  private static SSLSessionCacheStatistic tunnelSSLSessionCacheStatistic=null;

  /**
   * Loaded from file once in main if still null. It is public so other classes share the same
   * defaults.
   */
  public static ResponseVerificationDefaults responseVerificationDefaults=null;

  //############################################################################
  public final static int RECORD_STATE_STOPPED=0;
  /**
   * recordStateToString maps these two values to text and any other value to an error string.
   */
  public final static int RECORD_STATE_STARTED=1;
  
  /**
   * Written by startRecord and stopRecord without locking, and read by getRecordState.
   */
  private static int recordState=RECORD_STATE_STOPPED;

  /**
   * The main record list. Methods lock on whatever instance this field refers to at call time.
   * clearRecord, setRecordVector and deletePages swap in a new instance, after which later callers
   * lock the new one.
   */
  static Vector recordVector=new Vector();
  
  /**
   * These three handlers belong to the current recording. clearRecord replaces all three with
   * empty ones whenever it replaces the record list.
   */
  static ProxySnifferVarSourceHandler varSourceHandler=new ProxySnifferVarSourceHandler();
  static ProxySnifferVarHandler varHandler=new ProxySnifferVarHandler();
  static ProxyDataDumpSessionFilter sessionFilter=new ProxyDataDumpSessionFilter();

  // alternate data record vectors
  static Vector [] alternateRecordVector=new Vector[2];




  //############################################################################
  static HashMap getDataRecordIdMap(){
    // Builds a lookup from record id, boxed as Long, to the record itself, taken as a snapshot
    // under the list lock. The delete methods pass it to the variable handler so it can drop
    // references to ids that are no longer present.
    HashMap idMap=new HashMap(recordVector.size());
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        idMap.put(new Long( ( (ProxyDataRecord) recordVector.elementAt(i)).getId() ), recordVector.elementAt(i) );
      }
    }
    return idMap;
  }
  

  //############################################################################
  static void startRecord(){
    // Only flips the flag; no records are touched. A stopped recording keeps its list until
    // clearRecord is called.
    recordState=RECORD_STATE_STARTED;
  }

  //############################################################################
  static void stopRecord(){
    recordState=RECORD_STATE_STOPPED;
  }

  //############################################################################
  static void clearRecord(){
    // Replaces the list rather than emptying it, so a caller still holding the Vector from
    // getRecordVector keeps the old records. Variable sources, variables and the session filter
    // are reset as well, because they refer to records of the old list.
    synchronized(recordVector){
      recordVector=new Vector();
    }
    varSourceHandler=new ProxySnifferVarSourceHandler();
    varHandler=new ProxySnifferVarHandler();
    sessionFilter=new ProxyDataDumpSessionFilter();
  }

  //############################################################################
  static void deleteItem(int itemNumberFrom,int itemNumberTo){
    synchronized(recordVector){
      // Always removes at itemNumberFrom, because each removal shifts the following elements down
      // by one. For example, from 3 to 5 removes the elements originally at indices 3, 4 and 5. An
      // index past the end makes Vector throw ArrayIndexOutOfBoundsException.
      for(int i=itemNumberFrom;i<=itemNumberTo;i++){
        recordVector.removeElementAt(itemNumberFrom);
      }
    }
  }

  //############################################################################
  static void deleteItemById(long dataRecordId,boolean doCleanup){
    // Removes the first record with the given id. With doCleanup, three passes follow: the
    // variable handler drops references to ids missing from the fresh id map, page breaks lose
    // think-time variables that no longer exist, and inner loop actions are cleaned. Bulk callers
    // pass false and clean up once at the end.
    synchronized(recordVector){
      boolean done=false;
      // done ends the loop after the first match, so the index shift caused by the removal is
      // never walked over.
      for(int i=0;i<recordVector.size() && done==false;i++){
        if(((ProxyDataRecord)recordVector.elementAt(i)).getId()==dataRecordId){
          recordVector.removeElementAt(i);
          done=true;
          if(doCleanup){
            varHandler.cleanupInvalidDataRecordId(getDataRecordIdMap(),varSourceHandler);
            cleanupPageBreakActionsVarUsersThinkTime();
            cleanupPageBreakActionsInnerLoops();
          }
        }
      }
    }
  }

  //############################################################################
  static void deleteItemsById(long [] dataRecordIdArr,boolean doCleanup){
    // Deletes each id without cleanup, then runs the three cleanup passes once, and only when at
    // least one id was passed. Ids that are not found are skipped silently. The nested lock taken
    // by deleteItemById is reentrant, so holding the lock here is allowed.
    synchronized(recordVector){
      for(int i=0;i<dataRecordIdArr.length;i++){
        deleteItemById(dataRecordIdArr[i],false);
      }
      if(doCleanup==true && dataRecordIdArr.length>0){
        varHandler.cleanupInvalidDataRecordId(getDataRecordIdMap(),varSourceHandler);
        cleanupPageBreakActionsVarUsersThinkTime();
        cleanupPageBreakActionsInnerLoops();
      }
    }
  }

  //############################################################################
  static void deletePageById(long dataRecordId,boolean doCleanup){
    // Deletes a whole page: the type 2 record with the given id plus every following record up to,
    // but not including, the next type 2 record. If the id belongs to a record of another type,
    // nothing happens.
    synchronized(recordVector){
      boolean done=false;
      for(int i=0;i<recordVector.size() && done==false;i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.getId()==dataRecordId && dataRecord.getDataType()==2){
          // Ids are collected first and deleted afterwards, because removing while scanning
          // forward would shift the indices. Example: with types [2,10,10,2] and the first
          // record's id, three records are deleted and the second type 2 record stays.
          Vector dataRecordsToDelete=new Vector();
          dataRecordsToDelete.addElement(new Long(dataRecordId));
          for(int k=i+1; k<recordVector.size(); k++){
            ProxyDataRecord dataRecord_=(ProxyDataRecord)recordVector.elementAt(k);
            if(dataRecord_.getDataType()==2){
              break;
            }
            dataRecordsToDelete.addElement(new Long(dataRecord_.getId()));
          }
          for(int l=0;l<dataRecordsToDelete.size();l++){
            // Each deleteItemById call rescans the list from the start, so the cost grows with
            // page length times list length.
            deleteItemById(((Long)dataRecordsToDelete.elementAt(l)).longValue(), false);
          }
          done=true;
          if(doCleanup){
            varHandler.cleanupInvalidDataRecordId(getDataRecordIdMap(),varSourceHandler);
            cleanupPageBreakActionsVarUsersThinkTime();
            cleanupPageBreakActionsInnerLoops();
          }
        }
      }
    }
  }

  //############################################################################
  static ProxyRecoderSettings getProxyRecoderSettings(){
    return proxyRecoderSettings;
  }

  //############################################################################
  static void setProxyRecoderSettings(ProxyRecoderSettings proxyRecoderSettingsNew){
    // Writes the new settings to prxsniff.recorder at once, the file main reads at startup, so
    // changes survive a restart. Existing socket pools keep the old values until makeNewSocketPool
    // or makeNewTunnelSocketPool builds new pools.
    proxyRecoderSettings=proxyRecoderSettingsNew;
    proxyRecoderSettings.writeObjectToFile("prxsniff.recorder");
  }

  //############################################################################
  static HttpSocketPool getSocketPool(){
    return socketPool;
  }

  //############################################################################
  static HttpSocketPool getTunnelSocketPool(){
    return tunnelSocketPool;
  }

  //############################################################################
  static void makeNewSocketPool(){
    // Before the pool is replaced, prints how many connections the old pool created and reused.
    // The old pool is not closed here.
    if(socketPool!=null){
      System.out.println();
      System.out.println("### proxy recorder http socket pool statistic: new connections = "+socketPool.getCreateCount()+", re-used connections = "+socketPool.getReuseCount());
      System.out.println();    	
    }
    Object sslSessionCache=null;
    // With caching enabled, the new pool gets a fresh session cache using the configured timeout.
    // SSL sessions from the previous pool are therefore not carried over.
    if(proxyRecoderSettings.getSslCacheEnabled()){
      sslSessionCache=SSLInit.getNewSslSessionCache(proxyRecoderSettings.getSslCacheTimeout());
      socketPool=new HttpSocketPool(proxyRecoderSettings.getSslProtocolVersion(), sslSessionCache, proxyRecoderSettings.getSslApplyCompatibilityBugfix());
    }
    else{
      socketPool=new HttpSocketPool(proxyRecoderSettings.getSslProtocolVersion(),proxyRecoderSettings.getSslApplyCompatibilityBugfix());
    }
  	
  }

  //############################################################################
  static void makeNewTunnelSocketPool(){
    // When the license key does not enable SSL, no tunnel pool is built and tunnelSocketPool keeps
    // its previous value, which is null at startup.
    if(ProxySnifferSettings.key.isSslEnabled()==false){
      return;
    }
    if(tunnelSocketPool!=null){
      System.out.println();
      System.out.println("### proxy recorder https socket pool statistic: new connections = "+tunnelSocketPool.getCreateCount()+", re-used connections = "+tunnelSocketPool.getReuseCount());
      // Session numbers are printed only when the previous pool was built with a cache, since only
      // then was a statistic object attached.
      if(tunnelSSLSessionCacheStatistic!=null){
        System.out.println("### proxy recorder ssl session cache statistic: new sessions = "+tunnelSSLSessionCacheStatistic.getNewSSLSessionCount()+", re-used sessions = "+tunnelSSLSessionCacheStatistic.getReusedSSLSessionCount());
      }
      System.out.println();
    }
    Object tunnelSslSessionCache=null;
    // Only the cached variant gets a statistic object and client credentials. A PKCS#11
    // certificate selected earlier is installed; otherwise any credentials are cleared.
    if(proxyRecoderSettings.getSslCacheEnabled()){
      tunnelSslSessionCache=SSLInit.getNewSslSessionCache(proxyRecoderSettings.getSslCacheTimeout());
      tunnelSSLSessionCacheStatistic=new SSLSessionCacheStatistic();
      tunnelSocketPool=new HttpSocketPool(proxyRecoderSettings.getSslProtocolVersion(),tunnelSslSessionCache,tunnelSSLSessionCacheStatistic, proxyRecoderSettings.getSslApplyCompatibilityBugfix());
      if(pkcs11ConfigCertificateItem!=null){
        tunnelSocketPool.setClientCredentials(pkcs11ConfigCertificateItem.getX509CertificateChain(),pkcs11ConfigCertificateItem.getPrivateKey());
      }
      else{
        tunnelSocketPool.clearAllClientCredentials();
      }
    }
    else{
      // Setting the statistic to null keeps the next rebuild from printing session counts for a
      // pool that had no cache.
      tunnelSSLSessionCacheStatistic=null;
      tunnelSocketPool=new HttpSocketPool(proxyRecoderSettings.getSslProtocolVersion(), proxyRecoderSettings.getSslApplyCompatibilityBugfix());
    }
  }

  //############################################################################
  static void insertPageBreak(String name, long delayMillisecondsOrNegativeDefault, String delaySecondsVarName, int delaySecondsRndMilliseconds){
    if(delayMillisecondsOrNegativeDefault<-1000){
      // below -1000: the delay is derived from the time elapsed since the last record,
      // below -2000 the value is additionally added as a correction
      if(recordVector.size()>0){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.lastElement(); 
        // The last record's id is subtracted from the current time in milliseconds, so ids are
        // treated as timestamps here. Example: -1500 with the id 7400 ms in the past gives 7400,
        // which rounds to 7000. -2500 first subtracts 2500, giving 4900, which rounds to 5000.
        // Values from -1000 upward skip this block unchanged.
        long delay=System.currentTimeMillis()-dataRecord.getId();
        if(delayMillisecondsOrNegativeDefault<-2000){
          delay+=delayMillisecondsOrNegativeDefault;
        }
        // A correction larger than the elapsed time would make the delay negative, so it is
        // clamped to zero before rounding.
        if(delay<0){
          delay=0;
        }
        // Rounds to whole seconds, half up: 2500 ms becomes 3 seconds and 2499 ms becomes 2.
        int delaySec=Math.round((float)delay/1000); 
        if(ProxySnifferSettings.key.isOnlyDemo()){
          // demo mode: limit the delay to 3..30 seconds
          if(delaySec<3) delaySec=3;
          if(delaySec>30) delaySec=30;
        }
        // After this step the delay is always a whole number of seconds expressed in milliseconds,
        // including the demo clamp where it applies.
        delayMillisecondsOrNegativeDefault=delaySec*1000;
      }
      else{
        // With no record to measure from, the page break gets a fixed 3000 ms.
        delayMillisecondsOrNegativeDefault=3000;
      }
    }
    // The page break is built outside the lock; only the append is synchronized. A new page break
    // always goes to the end of the list.
    HttpPageBreak httpPageBreak=new HttpPageBreak(name, delayMillisecondsOrNegativeDefault, delaySecondsVarName, delaySecondsRndMilliseconds);
    synchronized(recordVector){
      recordVector.addElement(new ProxyDataRecord(httpPageBreak));
    }
  }

  //############################################################################
  static void modifyPageBreak(int itemNumber, String name, long delayMilliseconds, String delaySecondsVarName, int delaySecondsRndMilliseconds){
    synchronized(recordVector){
      // Works by list index: the caller must pass the position of a page break record. The record
      // is updated in place, so it keeps its id and position.
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(itemNumber);
      HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
      httpPageBreak.update(name,delayMilliseconds,delaySecondsVarName,delaySecondsRndMilliseconds);
    }
  }

  //############################################################################
  static void setPageBreakScreenshot(long id,ScreenshotImage screenshotImage){
    // Finds the page break by id and stops at the first match. If no page break has that id,
    // nothing changes.
    synchronized(recordVector){
      for(int i = 0; i < recordVector.size(); i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.isDataTypePageBreak() && dataRecord.getId()==id){
          dataRecord.getHttpPageBreak().setScreenshotImage(screenshotImage);
          break;
        }
      }
    }
  }

  //############################################################################
  static long setLastPageBreakScreenshot(ScreenshotImage screenshotImage){
    // Walks backwards to attach the image to the most recent page break. Returns that page break's
    // id, or -1 when the list has no page break.
    long id=-1;
    synchronized(recordVector){
      for(int i=recordVector.size()-1;i>=0;i--){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.isDataTypePageBreak()){
          dataRecord.getHttpPageBreak().setScreenshotImage(screenshotImage);
          id=dataRecord.getId();
          break;
        }
      }
    }
    return id;
  }

  //############################################################################
  static void setPageBreakScreenshotText(long id,String text){
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.isDataTypePageBreak() && dataRecord.getId()==id){
          HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
          // The text is stored on the image itself, so it is dropped silently when the page break
          // has no screenshot yet.
          if(httpPageBreak.getScreenshotImage()!=null){
            httpPageBreak.getScreenshotImage().setTextDescription(text);
          }
          break;
        }
      }
    }
  }

  //############################################################################
  static void removePageBreakScreenshot(long id){
    synchronized(recordVector){
      for(int i = 0; i < recordVector.size(); i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.isDataTypePageBreak() && dataRecord.getId()==id){
          // Removal means setting the image to null, which setPageBreakScreenshotText then treats
          // as having no screenshot.
          dataRecord.getHttpPageBreak().setScreenshotImage(null);
          break;
        }
      }
    }
  }

  //############################################################################
  static void modifyPageBreakDelayAll(long delayMilliseconds, String delaySecondsVarName, int delaySecondsRndMilliseconds){
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        // Only a page break at index 0 keeps its settings. If the list starts with a different
        // record, every page break is changed, including the first one.
        if(dataRecord.isDataTypePageBreak() && i!=0){ //do not change first pagebreak at the beginning
          HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
          httpPageBreak.setDelayMillis(delayMilliseconds);
          httpPageBreak.setDelaySecondsVarName(delaySecondsVarName);
          httpPageBreak.setRandomization(delaySecondsRndMilliseconds);
        }
      }
    }
  }

  //############################################################################
  static void addPageBreak(int itemNumber,boolean insertBefore,String name, long delayMilliseconds,String delaySecondsVarName,int delaySecondsRndMilliseconds){
    // itemNumber is a list index. insertBefore puts the new page break at that index; otherwise it
    // goes directly after it, so index 4 with insertBefore false inserts at 5.
    HttpPageBreak httpPageBreak=new HttpPageBreak(name,delayMilliseconds,delaySecondsVarName,delaySecondsRndMilliseconds);
    ProxyDataRecord dataRecord=new ProxyDataRecord(httpPageBreak);
    synchronized(recordVector){
      if(insertBefore==true){
        recordVector.insertElementAt(dataRecord,itemNumber);
      }
      else{
        recordVector.insertElementAt(dataRecord,itemNumber+1);
      }
    }
  }

  //############################################################################
  static void addPageBreakById(long dataRecordId,boolean insertBefore,String name, long delayMilliseconds,String delaySecondsVarName,int delaySecondsRndMilliseconds){
    HttpPageBreak httpPageBreak=new HttpPageBreak(name,delayMilliseconds,delaySecondsVarName,delaySecondsRndMilliseconds);
    ProxyDataRecord dataRecord=new ProxyDataRecord(httpPageBreak);
    // Same as addPageBreak, but the position is found by record id. If no record has the id, the
    // new page break is built and then dropped without being inserted.
    synchronized(recordVector){
      for(int i = 0; i < recordVector.size(); i++){
        ProxyDataRecord dataRecord_=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord_.getId()==dataRecordId){
          if(insertBefore==true){
            recordVector.insertElementAt(dataRecord,i);
          }
          else{
            recordVector.insertElementAt(dataRecord,i+1);
          }
          break;
        }
      }
    }
  }

  //############################################################################
  static void setCollapsedPageBreak(int itemNumber,boolean collapsed){
    // Collapse and selection are flags on the page break at the given list index. The index must
    // point to a page break record.
    synchronized(recordVector){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(itemNumber);
      HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
      httpPageBreak.setCollapsed(collapsed);
    }
  }

  //############################################################################
  static boolean isCollapsedPageBreak(int itemNumber){
    // Reads the flag under the lock, so the index lookup and the read see the same list.
    synchronized(recordVector){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(itemNumber);
      HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
      return httpPageBreak.isCollapsed();
    }
  }

  //############################################################################
  static void setSelectedPageBreak(int itemNumber,boolean selected){
    synchronized(recordVector){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(itemNumber);
      HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
      httpPageBreak.setSelected(selected);
    }
  }

  //############################################################################
  static boolean isSelectedPageBreak(int itemNumber){
    synchronized(recordVector){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(itemNumber);
      HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
      return httpPageBreak.isSelected();
    }
  }

  //############################################################################
  static void updatePageBreakActionHandler(int itemNumber, PageBreakActionHandler pageBreakActionHandler){
    // Replaces the whole action handler of the page break at the given index, discarding all of
    // its previous actions.
    synchronized(recordVector){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(itemNumber);
      HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
      httpPageBreak.setPageBreakActionHandler(pageBreakActionHandler);
    }
  }

  //############################################################################
  static void updatePageBreakAction(long dataRecordId, PageBreakActionDataInstance pageBreakActionDataInstance){
    // Looks the record up by id and hands the instance to its page break's action handler, so the
    // record must be a page break. A missing id only prints an error and changes nothing.
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    synchronized(recordVector){
      if(dataRecord!=null){
        PageBreakActionHandler pageBreakActionHandler=dataRecord.getHttpPageBreak().getPageBreakActionHandler();
        pageBreakActionHandler.updatePageBreakAction(pageBreakActionDataInstance);
      }
      else{
        System.out.println("Error in updatePageBreakAction(): dataRecordId "+dataRecordId+" not found");
      }
    }
  }

  //############################################################################
  static int cleanupPageBreakActionsInnerLoops(){
    // Collects the ids of all page breaks and the names of all current variables, and passes both
    // arrays to each page break's action handler. The counts the handlers return are added up and
    // returned. The user-defined break conditions are then cleaned against the whole list.
    int cleanupCount=0;
    synchronized(recordVector){

      Vector pageBreakIdVector=new Vector();
      for(int i = 0; i < recordVector.size(); i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.isDataTypePageBreak()==true){
          pageBreakIdVector.addElement(new Long(dataRecord.getId()));
        }
      }   
      // The boxed ids are unboxed into a plain array once, so every handler receives the same
      // snapshot.
      long [] pageBreakIdArr=new long[pageBreakIdVector.size()];
      for(int i=0;i<pageBreakIdVector.size();i++){
        pageBreakIdArr[i]=((Long)pageBreakIdVector.elementAt(i)).longValue();
      }
      
      // Variable names are taken from the current variable handler, so a handler installed by
      // setVarHandler or clearRecord changes what counts as valid.
      ProxySnifferVar [] vars=varHandler.getVars();
      String [] varsStrArr=new String[vars.length];
      for(int i=0;i<vars.length;i++){
        varsStrArr[i]=vars[i].getName(); 
      }

      for(int i = 0; i < recordVector.size(); i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.isDataTypePageBreak()==true){
          PageBreakActionHandler pageBreakActionHandler=dataRecord.getHttpPageBreak().getPageBreakActionHandler();
          cleanupCount+=pageBreakActionHandler.cleanupPageBreakActionsInnerLoops(pageBreakIdArr,varsStrArr);
        }
      }
      
      //special user defined condition in Inner Loops
      PageBreakActionHandler.cleanupBreakInnerLoopConditions(recordVector,varsStrArr);
      
    }
    return cleanupCount;
  }

  //############################################################################
  static int cleanupPageBreakActionsVarUsersThinkTime(){
    // Clears the think-time variable name of every page break whose name matches no current
    // variable, and returns how many were cleared. The comparison uses compareTo, so matching is
    // case-sensitive. Page breaks without a variable name are left alone. No lock is taken here;
    // the delete methods call it while they already hold the list lock.
    int cleanupCount=0;
    ProxySnifferVar [] vars=varHandler.getVars();
    String [] varsStrArr=new String[vars.length];
    for(int i=0;i<vars.length;i++){
      varsStrArr[i]=vars[i].getName(); 
    }
    for(int i = 0; i < recordVector.size(); i++){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
      if(dataRecord.isDataTypePageBreak()==true){
        HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
        String varName=httpPageBreak.getDelaySecondsVarName();
        if(varName!=null){
          boolean found=false;
          for(int k=0;k<varsStrArr.length && found==false;k++){
            if(varsStrArr[k].compareTo(varName)==0){
              found=true;
            }
          }
          if(found==false){
            httpPageBreak.setDelaySecondsVarName(null);
            cleanupCount++;
          }
        }
      }
    }
    return cleanupCount;
  }

  //############################################################################
  static void deleteAllPageBreakActions(){
    // Gives every page break a new, empty action handler, which discards all of its actions and
    // inner loops at once.
    for(int i = 0; i < recordVector.size(); i++){
      ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
      if(dataRecord.isDataTypePageBreak()==true){
        dataRecord.getHttpPageBreak().setPageBreakActionHandler(new PageBreakActionHandler());
      }
    }
  }

  //############################################################################
  static long addBreakInnerLoopCondition(long dataRecordId, String innerLoopName, BreakInnerLoopCondition breakInnerLoopCondition){
    // Returns -1 when the record id or the inner loop name is not found. Otherwise it adds the
    // condition and returns the id that the condition object reports.
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    if(dataRecord==null){
      return -1;
    }
    PageBreakActionHandler pageBreakActionHandler=dataRecord.getHttpPageBreak().getPageBreakActionHandler();
    PageBreakActionInnerLoop pageBreakActionInnerLoop=pageBreakActionHandler.getPageBreakActionInnerLoop(innerLoopName);
    if(pageBreakActionInnerLoop==null){
      return -1;
    }
    pageBreakActionInnerLoop.addBreakInnerLoopCondition(breakInnerLoopCondition);
    
    return breakInnerLoopCondition.getConditionId();
  }

  //############################################################################
  static boolean deleteBreakInnerLoopCondition(long dataRecordId, String innerLoopName, long conditionId){
    // Returns false only when the record or the inner loop is missing. True does not confirm that
    // a condition with conditionId existed.
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    if(dataRecord==null){
      return false;
    }
    PageBreakActionHandler pageBreakActionHandler=dataRecord.getHttpPageBreak().getPageBreakActionHandler();
    PageBreakActionInnerLoop pageBreakActionInnerLoop=pageBreakActionHandler.getPageBreakActionInnerLoop(innerLoopName);
    if(pageBreakActionInnerLoop==null){
      return false;
    }
    pageBreakActionInnerLoop.deleteBreakInnerLoopCondition(conditionId);
    return true;
  }


  //############################################################################
  static int getRecordState(){
    return recordState;
  }

  //############################################################################
  static int getRecordVectorSize(){
    // Reads the size without locking, so the value can change before the caller uses it.
    return recordVector.size();
  }

  //############################################################################
  static int getRecordPageBreakNumber(){
    // Counts type 2 records; for example, types [2,10,10,2,10] give 2.
    int pageBreakNumber=0;
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        int dataType=((ProxyDataRecord)recordVector.elementAt(i)).getDataType();
        if(dataType==2){
          pageBreakNumber++;
        }
      }
    }
    return pageBreakNumber;
  }

  //############################################################################
  static Vector getRecordVector(){
    // Returns the live list, not a copy. Callers that iterate it should lock on it like the
    // methods here. It stops reflecting the recording once clearRecord, setRecordVector or
    // deletePages replaces the field.
    return recordVector;
  }

  //############################################################################
  static Vector getRecordVectorPages(){
    // Returns a new Vector that holds the type 2 record objects themselves, so changing those
    // records changes the recording.
    Vector pageVector=new Vector();
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord proxyDataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(proxyDataRecord.getDataType()==2){
          pageVector.addElement(proxyDataRecord);
        }
      }
    }
    return pageVector;
  }

  //############################################################################
  static ProxyDataRecord getDataRecord(long dataRecordId){
    // Linear search by id that returns the first match, or null. setHttpContentTest,
    // resetSingleHttpResponseTest and setResponseTestFailureAction use the result directly, so
    // they need an id that exists.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord proxyDataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(proxyDataRecord.getId()==dataRecordId){
          return proxyDataRecord;
        }
      }
    }
    return null;
  }

  //############################################################################
  static void setRecordVector(Vector recordVectorNew){
    // Installs the given list as it is, without resetting the variable handlers or the session
    // filter, which clearRecord does reset.
    recordVector=recordVectorNew;
  }

  //############################################################################
  static void repairMalformedMultipartRequests() throws IOException{
    // Only type 10 records whose request is flagged as malformed multipart are repaired. The
    // number in the log message is the list index, not the record id.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord)recordVector.elementAt(i);
        if(dataRecord.getDataType()==10){
          HttpRequest httpRequest=dataRecord.getHttpRequest();
          if(httpRequest!=null && httpRequest.isMalformedMultipartRequest()){
            Stdout.log("=== INFO: malformed multipart request content repaired for data record "+i+" ===");
            httpRequest.repairMalformedMultipartRequest();
          }
        }
      }
    }
  }

  //############################################################################
  static void setHttpContentTest(long dataRecordId,HttpContentTest httpContentTest){
    // The id must exist, because the looked-up record is used without a null check.
    getDataRecord(dataRecordId).setHttpContentTest(httpContentTest);
  }
  
  //############################################################################
  static void applySecondaryStatusForAllPrimaryStatus(int primaryStatus, int secondaryStatus){
    // For every type 10 record with a content test whose expected status equals primaryStatus,
    // sets the alternate status code. A secondaryStatus of -9999 removes the alternate code
    // instead. Example: primary 302 and secondary 200 gives every test that expects 302 an
    // alternate code of 200.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpContentTest()==true){
            if(dataRecord.getHttpContentTest().getTestHttpStatusCode()!=null && dataRecord.getHttpContentTest().getTestHttpStatusCode().intValue()==primaryStatus){
              if(secondaryStatus!=-9999){
                dataRecord.getHttpContentTest().setAlternateHttpStatusCode(new Integer(secondaryStatus));
              }
              else{
                dataRecord.getHttpContentTest().setAlternateHttpStatusCode(null);                
              }
            }
          }
        }
      }
    }
  }

  //############################################################################
  static void resetSingleHttpResponseTest(long dataRecordId){
    // Rebuilds the test from the recorded response, which discards any edits made to the old test.
    // The id must exist.
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    dataRecord.setHttpContentTest(new HttpContentTest(dataRecord.getHttpResponse()));
  }

  //############################################################################
  static void resetAllHttpResponseTests(int status, String mimeType){
    // Rebuilds the content tests of type 10 records that have a response and match a filter. A
    // status of -9999 matches any status. A mimeType of "[any]" matches any content type; null
    // matches only responses without a content type; any other value must equal the response type,
    // ignoring case. Example: 200 with "text/html" rebuilds only the tests of 200 text/html
    // responses.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true){
            boolean statusOK=false;
            boolean mimeTypeOK=false;
            if(status==-9999 || dataRecord.getHttpResponse().getStatus()==status){
              statusOK=true;
            }
            if(mimeType!=null){
              if(mimeType.equalsIgnoreCase("[any]")==true){
                mimeTypeOK=true;
              }
              else if(dataRecord.getHttpResponse().getContentType()!=null){
                if(dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)==true){
                  mimeTypeOK=true;
                }
              }
            }
            else if(dataRecord.getHttpResponse().getContentType()==null){
              mimeTypeOK=true;
            }
             if(statusOK==true && mimeTypeOK==true){
              dataRecord.setHttpContentTest(new HttpContentTest(dataRecord.getHttpResponse()));
            }
          }
        }
      }
    }
  }



  //############################################################################
  static void disableAllMimeTypeTests(String mimeType){
    // Clears the mime type check of content tests. "[any]" clears it on every test; any other
    // value clears only tests whose expected mime type equals it, ignoring case. Unlike the status
    // filters, this compares the test's expected type, not the response's content type. A null
    // argument changes nothing.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          // The second if is the body of the first, so the null check on mimeType is only reached
          // for records that have a content test.
          if(dataRecord.hasHttpContentTest()==true) if(mimeType!=null){
            if(mimeType.equalsIgnoreCase("[any]")==true){
              dataRecord.getHttpContentTest().setTestMimeType(null);
            }
            else if(dataRecord.getHttpContentTest().getTestMimeType()!=null){
              if(dataRecord.getHttpContentTest().getTestMimeType().equalsIgnoreCase(mimeType)==true){
                dataRecord.getHttpContentTest().setTestMimeType(null);
              }
            }
          }
          
        }
      }
    }
  }


  //############################################################################
  static void disableAllHttpContentTests(){
    // Switches every type 10 record that has both a response and a content test to no test, with
    // no filtering.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
            dataRecord.getHttpContentTest().applyNoTest();
          }
        }
      }
    }
  }

  //############################################################################
  static void disableAllHttpContentTestsStatusAndMime(int status, String mimeType){
    // Uses the same status and mime type filter as resetAllHttpResponseTests, but only touches
    // records that already have a content test.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
            boolean statusOK=false;
            boolean mimeTypeOK=false;
            if(status==-9999 || dataRecord.getHttpResponse().getStatus()==status){
              statusOK=true;
            }
            if(mimeType!=null){
              if(mimeType.equalsIgnoreCase("[any]")==true){
                mimeTypeOK=true;
              }
              else if(dataRecord.getHttpResponse().getContentType()!=null){
                if(dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)==true){
                  mimeTypeOK=true;
                }
              }
            }
            else if(dataRecord.getHttpResponse().getContentType()==null){
              mimeTypeOK=true;
            }
             if(statusOK==true && mimeTypeOK==true){
              dataRecord.getHttpContentTest().applyNoTest();
            }
          }
        }
      }
    }
  }

  //############################################################################
  static void setSizeAllHttpContentTests(int testMode){
    // Applies a size test with the given mode to every type 10 record that has both a response and
    // a content test.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
            dataRecord.getHttpContentTest().applySizeTest(testMode);
          }
        }
      }
    }
  }

  //############################################################################
  static void setSizeAllHttpContentTestsStatusAndMime(int testMode, int status, String mimeType){
    // Applies the size test only to records that pass the status and mime type filter, where -9999
    // and "[any]" match everything.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
            boolean statusOK=false;
            boolean mimeTypeOK=false;
            if(status==-9999 || dataRecord.getHttpResponse().getStatus()==status){
              statusOK=true;
            }
            if(mimeType!=null){
              if(mimeType.equalsIgnoreCase("[any]")==true){
                mimeTypeOK=true;
              }
              else if(dataRecord.getHttpResponse().getContentType()!=null){
                if(dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)==true){
                  mimeTypeOK=true;
                }
              }
            }
            else if(dataRecord.getHttpResponse().getContentType()==null){
              mimeTypeOK=true;
            }
             if(statusOK==true && mimeTypeOK==true){
              dataRecord.getHttpContentTest().applySizeTest(testMode);
            }
          }
        }
      }
    }
  }

  //############################################################################
  static void replaceStringAllHttpContentTests(String oldTestString, String newTestString, String oldTestString2, String newTestString2){
    // Replaces the test strings only where both current strings equal the old pair exactly. For
    // example, an old pair ("a","b") does not match a test holding ("a","c"). compareTo is
    // case-sensitive and is called on both current strings.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
            HttpContentTest httpContentTest=dataRecord.getHttpContentTest();
            if(httpContentTest.getTestString().compareTo(oldTestString)==0 && httpContentTest.getTestString2().compareTo(oldTestString2)==0){
              httpContentTest.setTestString(newTestString);
              httpContentTest.setTestString2(newTestString2);
            }
          }
        }
      }
    }
  }

  //############################################################################
  static void setResponseTestFailureAction(long dataRecordId, int failureAction){
    // Single-record variant. The id must exist, and a record without a content test is left
    // unchanged.
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    if(dataRecord.hasHttpContentTest()==true){
      dataRecord.getHttpContentTest().setFailureAction(failureAction);
    }
  }

  //############################################################################
  static void setResponseTestFailureActionStatusAndMime(int failureAction, int status, String mimeType){
    // Sets the failure action on every record with a response and a content test that passes the
    // status and mime type filter.
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
            boolean statusOK=false;
            boolean mimeTypeOK=false;
            if(status==-9999 || dataRecord.getHttpResponse().getStatus()==status){
              statusOK=true;
            }
            if(mimeType!=null){
              if(mimeType.equalsIgnoreCase("[any]")==true){
                mimeTypeOK=true;
              }
              else if(dataRecord.getHttpResponse().getContentType()!=null){
                if(dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)==true){
                  mimeTypeOK=true;
                }
              }
            }
            else if(dataRecord.getHttpResponse().getContentType()==null){
              mimeTypeOK=true;
            }
             if(statusOK==true && mimeTypeOK==true){
              dataRecord.getHttpContentTest().setFailureAction(failureAction);
            }
          }
        }
      }
    }
  }

  //############################################################################
  static void setResponseTestMaxStoredContentSize(long hexLength, long dataRecordId, int status, String mimeType){
    // Any id other than -1 targets that one record. With -1, every type 10 record with a response
    // and a content test that passes the status and mime type filter is updated. hexLength is
    // passed through unchanged.
    if(dataRecordId!=-1){
      ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
      if(dataRecord.hasHttpContentTest()==true){
        dataRecord.getHttpContentTest().setMaxStoredResponseContentSize(hexLength);
      }
    }
    else{
      synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
          ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
          if(dataRecord.getDataType()==10){
            if(dataRecord.hasHttpResponse()==true && dataRecord.hasHttpContentTest()==true){
              boolean statusOK=false;
              boolean mimeTypeOK=false;
              if(status==-9999 || dataRecord.getHttpResponse().getStatus()==status){
                statusOK=true;
              }
              if(mimeType!=null){
                if(mimeType.equalsIgnoreCase("[any]")==true){
                  mimeTypeOK=true;
                }
                else if(dataRecord.getHttpResponse().getContentType()!=null){
                  if(dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)==true){
                    mimeTypeOK=true;
                  }
                }
              }
              else if(dataRecord.getHttpResponse().getContentType()==null){
                mimeTypeOK=true;
              }
               if(statusOK==true && mimeTypeOK==true){
                dataRecord.getHttpContentTest().setMaxStoredResponseContentSize(hexLength);
              }
            }
          }
        }
      }
    }
  }

  //############################################################################
  static void setMaxAcceptableResponseTime(long dataRecordId, long maxAcceptableResponseTimeMillis, boolean applyAll, int status, String mimeType){
    // Three modes. With applyAll, every type 10 record is set, whatever the filter. Otherwise an
    // id other than -1 sets that one record, and only if it is type 10. Otherwise the status and
    // mime type filter chooses among records with a response. Unlike the content test methods, a
    // missing content test does not matter here.
    if(applyAll==true){
      synchronized(recordVector){
         for(int i=0;i<recordVector.size();i++){
          ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
          if(dataRecord.getDataType()==10){
            dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTimeMillis);
          }
        }
      }      
    }
    else if(dataRecordId!=-1){
      ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
      if(dataRecord!=null){
        if(dataRecord.getDataType()==10){
          dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTimeMillis);
        }
      }
    }
    else{
      synchronized(recordVector){
         for(int i=0;i<recordVector.size();i++){
          ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
          if(dataRecord.getDataType()==10){
            if(dataRecord.hasHttpResponse()==true){
              boolean statusOK=false;
              boolean mimeTypeOK=false;
              if(status==-9999 || dataRecord.getHttpResponse().getStatus()==status){
                statusOK=true;
              }
              if(mimeType!=null){
                if(mimeType.equalsIgnoreCase("[any]")==true){
                  mimeTypeOK=true;
                }
                else if(dataRecord.getHttpResponse().getContentType()!=null){
                  if(dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)==true){
                    mimeTypeOK=true;
                  }
                }
              }
              else if(dataRecord.getHttpResponse().getContentType()==null){
                mimeTypeOK=true;
              }
              if(statusOK==true && mimeTypeOK==true){
                dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTimeMillis);
              }
            }
          }
        }
      }      
    }
  }  

  //############################################################################
  static void setMaxAcceptableResponseTimeForPage(long dataRecordId, long maxAcceptableResponseTimeMillis, boolean applyAll) throws IOException{
    // Page-level counterpart that acts on type 2 records, either all of them or one by id. With
    // applyAll false and an id of -1, nothing happens.
    if(applyAll==true){
      synchronized(recordVector){
        for(int i=0;i<recordVector.size();i++){
          ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
          if(dataRecord.getDataType()==2){
            dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTimeMillis);
          } 
        }
      }
    }
    else if(dataRecordId!=-1){
      ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
      if(dataRecord!=null){
        if(dataRecord.getDataType()==2){
          dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTimeMillis);
        }
      }
    }
  }



  //############################################################################
  static PKCS12Container getPkcs12container(){
    // Always creates and returns a new container and stores it in the public field. A failed read
    // is ignored, so the caller gets whatever state the constructor left.
    pkcs12Container=new PKCS12Container();
    try{
      pkcs12Container.readFromFile();
    }
    catch(IOException ioException){}
    return pkcs12Container;
  }

  //############################################################################
  static void setPkcs12container(PKCS12Container pkcs12ContainerNew){
    try {
      // Writes the given container to its file but does not assign it to the field. The field
      // changes only the next time getPkcs12container runs.
      pkcs12ContainerNew.writeToFile();
    }
    catch(IOException ioException) {
      Stdout.log(ioException);
    }
    return;
  }

  //############################################################################
  static String getNtlmAuthentication(){
    try{
      // Returns the single line stored in prxsniff.ntlmauth. A missing file yields the string form
      // of a default NtlmConfig. An empty file yields null from readLine. A read error is logged
      // and falls back to the default, and null is returned only if building that default also
      // throws.
      File file=new File("prxsniff.ntlmauth");
      if(file.exists()==false){
        NtlmConfig ntlmConfig=new NtlmConfig();
        return ntlmConfig.getObjectString();
      }
      BufferedReader in=new BufferedReader(new FileReader(file));
      String ntlmAuthReadLine=in.readLine();
      in.close();
      return ntlmAuthReadLine;
    }
    catch(Exception exception){
      Stdout.log(exception);
      NtlmConfig ntlmConfig=new NtlmConfig();
      try {
        return ntlmConfig.getObjectString();
      }
      catch(Exception ex1) {
      }
    }
    return null;
  }

  //############################################################################
  static void setNtlmAuthentication(String ntlmAuthentication){
    try {
      // Overwrites prxsniff.ntlmauth with one line. Errors are logged and not thrown, so callers
      // cannot tell whether saving failed.
      PrintWriter out=new PrintWriter(new FileWriter("prxsniff.ntlmauth"));
      out.println(ntlmAuthentication);
      out.close();
    }
    catch(IOException ioException) {
      Stdout.log(ioException);
    }
    return;
  }

  //#################################################################################################
  static KerberosConfig getKerberosConfig()
  {
    // A missing file gives the default config. If reading fails, the error is logged and a fresh
    // default is returned instead of the partly filled instance.
    KerberosConfig kerberosConfig=new KerberosConfig();
    try
    {
      File file=new File("prxsniff.kerberosauth");
      if(file.exists()==false)
      {
        return kerberosConfig; // returns the default config
      }
      kerberosConfig.readObjectFromFile(file);
      return kerberosConfig;
    }
    catch(Exception exception)
    {
      Stdout.log(exception);
    }
    return new KerberosConfig(); // returns the default config
  }

  //#################################################################################################
  static void setKerberosConfig(KerberosConfig kerberosConfig)
  {
    try
    {
      // Write errors are only logged, so the caller sees no failure.
      kerberosConfig.writeObjectToFile(new File("prxsniff.kerberosauth"));
    }
    catch(IOException ioException)
    {
      Stdout.log(ioException);
    }
    return;
  }

  //#################################################################################################
  /**
  * Returns the PKCS#11 configuration and storage device certificates if the parameter "acquireCertificates" is true.
  * If "acquireCertificates" is false, the certificates are not read from the hardware device.
  */
  static PKCS11Config getPKCS11Config(boolean acquireCertificates)
  {
    PKCS11Config pkcs11Config=new PKCS11Config();
    try
    {
      // Forgets the current certificate and strips the credentials from the tunnel pool before
      // anything else. Any early return or failure, and any call with acquireCertificates false,
      // therefore leaves recording without a client certificate.
      pkcs11ConfigCertificateItem=null;
      if(tunnelSocketPool!=null){
        tunnelSocketPool.clearAllClientCredentials();
      }

      File file=new File("prxsniff.pkcs11auth");
      if(file.exists()==false)
      {
        return pkcs11Config; // returns the default config
      }
      pkcs11Config.readObjectFromFile(file);
      
      if(acquireCertificates==true){
      
        // Four conditions must all hold: the config is active, both library names are non-empty,
        // both are given without a path, and the slot number is zero or more. Otherwise the config
        // is returned without touching the device.
        if(pkcs11Config.isActive()==true)
        if(pkcs11Config.getOsLibraryFileName().length()>0 && pkcs11Config.getDeviceLibraryFileName().length()>0)
        if(PKCS11Config.isLibraryFileNameWithoutPath(pkcs11Config.getOsLibraryFileName())==true && PKCS11Config.isLibraryFileNameWithoutPath(pkcs11Config.getDeviceLibraryFileName())==true)
        if(pkcs11Config.getSlotNumber()>=0)
        {
          try
          {
            // The library files are looked up in the working directory, which the message reports.
            // A missing file throws into the catch below, which logs the error and dumps the
            // config.
            if(new File(pkcs11Config.getOsLibraryFileName()).exists()==false){
              throw new RuntimeException("PKCS#11 configuration error: file "+pkcs11Config.getOsLibraryFileName()+" not found in Proxy Sniffer working directory "+System.getProperty("user.dir"));
            }
            if(new File(pkcs11Config.getDeviceLibraryFileName()).exists()==false){
              throw new RuntimeException("PKCS#11 configuration error: file "+pkcs11Config.getDeviceLibraryFileName()+" not found in Proxy Sniffer working directory "+System.getProperty("user.dir"));
            }
            pkcs11Config.acquireCertificateItems();
            PKCS11ConfigCertificateItem [] pkcs11CertificateItemArr=pkcs11Config.getCertificateItems();
            // A null array and an empty array are reported differently, but both leave no
            // certificate selected.
            if(pkcs11CertificateItemArr==null)
            {
              Stdout.log("--- PKCS#11 device not available ---");
              pkcs11Config.dumpConfigToStdout();
            }
            else if(pkcs11CertificateItemArr.length==0)
            {
              Stdout.log("--- no certificate(s) available in PKCS#11 device (empty array) ---");
              pkcs11Config.dumpConfigToStdout();
            }
            else
            {
              // Each certificate's leaf, which is the first element of its chain, is logged
              // together with its key usage, so the user can choose an index.
              for(int i=0;i<pkcs11CertificateItemArr.length;i++)
              {
                Stdout.log();
                Stdout.log("PKCS#11 Certificate["+i+"]");
                Stdout.log("----------------------");
                Stdout.log(""+pkcs11CertificateItemArr[i].getX509CertificateChain()[0]);
                Stdout.log("key usage = "+pkcs11CertificateItemArr[i].getKeyUsageAsString());

              }
              // The configured index must lie within the array; an index outside it silently
              // leaves no certificate active.
              if(pkcs11Config.getSelectCertIndex()<pkcs11CertificateItemArr.length && pkcs11Config.getSelectCertIndex()>=0)
              {
                pkcs11ConfigCertificateItem=pkcs11CertificateItemArr[pkcs11Config.getSelectCertIndex()];
                String serNumString=""+pkcs11ConfigCertificateItem.getX509CertificateChain()[0].getSerialNumber();
                // Pads the serial number to 24 characters so the right border of the printed box
                // lines up. A longer serial number pushes the border out.
                while(serNumString.length()<24)
                {
                  serNumString+=" ";
                }
                System.out.println("+--------------------------------------+");             
                System.out.println("| Active PKCS#11 Client Certificate    |");
                System.out.println("| Configured for Recording.            |");
                System.out.println("| Serial No. = "+serNumString+"|");
                System.out.println("+--------------------------------------+");             
                // At startup the tunnel pool does not exist yet. The credentials reach it later
                // through makeNewTunnelSocketPool, which reads pkcs11ConfigCertificateItem.
                if(tunnelSocketPool!=null){
                  tunnelSocketPool.setClientCredentials(pkcs11ConfigCertificateItem.getX509CertificateChain(),pkcs11ConfigCertificateItem.getPrivateKey());
                }
              }
            }
          }
          catch(Exception exception)
          {
            Stdout.log("*** error: unable to read certificate(s) from PKCS#11 device ---");
            pkcs11Config.dumpConfigToStdout();
            Stdout.log(exception);
          }
          catch(Error error) /*NoClassDefFoundError or UnsatisfiedLinkError*/
          {
            System.out.println("*** error: unable to read certificate(s) from PKCS#11 device ---");
            pkcs11Config.dumpConfigToStdout();
            error.printStackTrace();
          }
        }
      }
      // Returned even after a device failure, because the inner catches handle it. Only a failure
      // while reading the file ends in a fresh default.
      return pkcs11Config;
    }
    catch(Exception exception)
    {
      Stdout.log(exception);
    }
    return new PKCS11Config(); // returns the default config
  }

  //#################################################################################################
  static void setPKCS11Config(PKCS11Config pkcs11Config)
  {
    try
    {
      // Write errors are only logged.
      pkcs11Config.writeObjectToFile(new File("prxsniff.pkcs11auth"));
    }
    catch(IOException ioException)
    {
      Stdout.log(ioException);
    }
    return;
  }

  //#################################################################################################
  static Vector<String> readAsciiTextFile(String fileName){
    // A missing file gives an empty vector; a read error gives null after the reader is closed.
    // Callers can therefore tell an absent file from an unreadable one.
    BufferedReader in=null;
    try{
      File file=new File(fileName);
      if(file.exists()==false){
        return new Vector<String>();
      }
      Vector<String> stringVector=new Vector<String>();
      in=new BufferedReader(new FileReader(file));
      String str=in.readLine();
      while(str!=null){
        stringVector.addElement(str);
        str=in.readLine();
      }
      in.close();
      return stringVector;
    }
    catch(Exception exception){
      Stdout.log(exception);
      if(in!=null){
        try{
          in.close();
        }
        catch(Exception ex){}
      }
    }
    return null;
  }

  //#################################################################################################
  static boolean writeAsciiTextFile(String fileName, Vector<String> stringVector){
    PrintWriter out=null;
    try{
      // Truncates the file and rewrites it line by line. Any exception is logged and the method
      // returns false.
      out=new PrintWriter(new FileWriter(fileName));
      for(int i=0;i<stringVector.size();i++){
        out.println(stringVector.elementAt(i));
      }
      out.close();
    }
    catch(Exception exception){
      Stdout.log(exception);
      if(out!=null){
        try{
          out.close();
        }
        catch(Exception ex){}
      }
      return false;
    }
    return true;
  }

  //############################################################################
  static ProxySnifferVarSourceHandler getVarSourceHandler(){
    return varSourceHandler;
  }

  //############################################################################
  static void setVarSourceHandler(ProxySnifferVarSourceHandler varSourceHandlerNew){
    varSourceHandler=varSourceHandlerNew;
  }

  //############################################################################
  static ProxySnifferVarHandler getVarHandler(){
    return varHandler;
  }

  //############################################################################
  static void setVarHandler(ProxySnifferVarHandler varHandlerNew){
    varHandler=varHandlerNew;
  }


  //############################################################################
  static void setAlternateRecordVector(int x,Vector recordVectorNew){
    // Installs the list in slot x (main creates slots 0 and 1) and normalizes the given records in
    // place rather than copying them. Page breaks lose their actions and think-time variable. Type
    // 10 records with a response get a content test rebuilt from that response.
    alternateRecordVector[x]=recordVectorNew;
    
    // data record normalization
    for(int i=0;i<alternateRecordVector[x].size();i++){
      ProxyDataRecord dataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i); 
      if(dataRecord.getDataType()==2){
        HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
        httpPageBreak.setPageBreakActionHandler(new PageBreakActionHandler());
        httpPageBreak.setDelaySecondsVarName(null);
      }
      
      if(dataRecord.getDataType()==10){
        if(dataRecord.hasHttpResponse()==true){
          dataRecord.setHttpContentTest(new HttpContentTest(dataRecord.getHttpResponse()));      
        }
      }
    }
  }

  //############################################################################
  static Vector getAlternateRecordVector(int x){
    // Returns the live list in the slot, not a copy.
    return alternateRecordVector[x];
  }

  //############################################################################
  static void clearAlternateRecordVector(int x){
    alternateRecordVector[x]=new Vector();
  }

  //############################################################################
  static void copyOrigRecordVectorToAlternate(int x) throws IOException{
    // Deep-copies the main list into slot x one record at a time: each record is written to a byte
    // buffer and read back into a new record, so the slot holds new objects. The slot is cleared
    // first. On an IOException the streams are closed, the slot keeps the records copied so far,
    // and the exception is rethrown.
    ByteArrayOutputStream byteArrayOutputStream=null;
    DataOutputStream dataOutputStream=null;
    ByteArrayInputStream byteArrayInputStream=null;
    DataInputStream dataInputStream=null;
    clearAlternateRecordVector(x);
    try{
      // The main list is read here without taking its lock.
      for(int i=0;i<recordVector.size();i++){
        // 1024 is only the starting capacity of the buffer; ByteArrayOutputStream grows as needed.
        byteArrayOutputStream=new ByteArrayOutputStream(1024);
        dataOutputStream=new DataOutputStream(byteArrayOutputStream);
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i);
        dataRecord.writeObject(dataOutputStream);
        dataOutputStream.flush();
        byteArrayOutputStream.flush();
        dataOutputStream.close();
        byteArrayOutputStream.close();
        ProxyDataRecord newRec=new ProxyDataRecord();
        // toByteArray is read after close, which works because closing a ByteArrayOutputStream has
        // no effect.
        byteArrayInputStream=new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        dataInputStream=new DataInputStream(byteArrayInputStream);
        newRec.readObject(dataInputStream);
        dataInputStream.close();
        byteArrayInputStream.close();
        alternateRecordVector[x].addElement(newRec);
      }
    }
    catch(IOException ioException){
      if(byteArrayOutputStream!=null){
        try {
          byteArrayOutputStream.close();
        }
        catch(Exception e) {}
      }
      if(dataOutputStream!=null){
        try {
          dataOutputStream.close();
        }
        catch(Exception e) {}
      }
      if(byteArrayInputStream!=null){
        try {
          byteArrayInputStream.close();
        }
        catch(Exception e) {}
      }
      if(dataInputStream!=null){
        try {
          dataInputStream.close();
        }
        catch(Exception e) {}
      }
      throw ioException;
    }
  }

  //############################################################################
  static void copyAlternateRecordVectorToOrig(int x) throws IOException{
    ByteArrayOutputStream byteArrayOutputStream=null;
    DataOutputStream dataOutputStream=null;
    ByteArrayInputStream byteArrayInputStream=null;
    DataInputStream dataInputStream=null;
    // clearRecord runs first, which also resets the variable handlers and the session filter. Slot
    // x is then deep-copied into the new main list in the same way as
    // copyOrigRecordVectorToAlternate. If copying fails, the main list stays partly filled.
    clearRecord();
    try{
      for(int i=0;i<alternateRecordVector[x].size();i++){
        byteArrayOutputStream=new ByteArrayOutputStream(1024);
        dataOutputStream=new DataOutputStream(byteArrayOutputStream);
        ProxyDataRecord dataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i);
        dataRecord.writeObject(dataOutputStream);
        dataOutputStream.flush();
        byteArrayOutputStream.flush();
        dataOutputStream.close();
        byteArrayOutputStream.close();
        ProxyDataRecord newRec=new ProxyDataRecord();
        byteArrayInputStream=new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        dataInputStream=new DataInputStream(byteArrayInputStream);
        newRec.readObject(dataInputStream);
        dataInputStream.close();
        byteArrayInputStream.close();
        recordVector.addElement(newRec);
      }
    }
    catch(IOException ioException){
      if(byteArrayOutputStream!=null){
        try {
          byteArrayOutputStream.close();
        }
        catch(Exception e) {}
      }
      if(dataOutputStream!=null){
        try {
          dataOutputStream.close();
        }
        catch(Exception e) {}
      }
      if(byteArrayInputStream!=null){
        try {
          byteArrayInputStream.close();
        }
        catch(Exception e) {}
      }
      if(dataInputStream!=null){
        try {
          dataInputStream.close();
        }
        catch(Exception e) {}
      }
      throw ioException;
    }
  }

  //############################################################################
  static void copyAlternateRecordVectorToAlternate(int fromIndex,int toIndex) throws IOException{
    // Deep-copies slot fromIndex into slot toIndex. If both indices are the same, the slot is
    // cleared before the loop reads it, so it ends up empty.
    ByteArrayOutputStream byteArrayOutputStream=null;
    DataOutputStream dataOutputStream=null;
    ByteArrayInputStream byteArrayInputStream=null;
    DataInputStream dataInputStream=null;
    clearAlternateRecordVector(toIndex);
    try{
      for(int i=0;i<alternateRecordVector[fromIndex].size();i++){
        byteArrayOutputStream=new ByteArrayOutputStream(1024);
        dataOutputStream=new DataOutputStream(byteArrayOutputStream);
        ProxyDataRecord dataRecord=(ProxyDataRecord) alternateRecordVector[fromIndex].elementAt(i);
        dataRecord.writeObject(dataOutputStream);
        dataOutputStream.flush();
        byteArrayOutputStream.flush();
        dataOutputStream.close();
        byteArrayOutputStream.close();
        ProxyDataRecord newRec=new ProxyDataRecord();
        byteArrayInputStream=new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        dataInputStream=new DataInputStream(byteArrayInputStream);
        newRec.readObject(dataInputStream);
        dataInputStream.close();
        byteArrayInputStream.close();
        alternateRecordVector[toIndex].addElement(newRec);
      }
    }
    catch(IOException ioException){
      if(byteArrayOutputStream!=null){
        try {
          byteArrayOutputStream.close();
        }
        catch(Exception e) {}
      }
      if(dataOutputStream!=null){
        try {
          dataOutputStream.close();
        }
        catch(Exception e) {}
      }
      if(byteArrayInputStream!=null){
        try {
          byteArrayInputStream.close();
        }
        catch(Exception e) {}
      }
      if(dataInputStream!=null){
        try {
          dataInputStream.close();
        }
        catch(Exception e) {}
      }
      throw ioException;
    }
  }

  //############################################################################
  static void deletePages(Vector pageNumVector){
    // Rebuilds the list without the given pages. Pages are numbered from 1 by counting page
    // breaks, and each page runs from its page break to the next one. Records before the first
    // page break are never removed. Example: [x,P1,a,P2,b,P3] with pages {2} leaves [x,P1,a,P3].
    // No lock is taken, and afterwards the field points to a new Vector.
    int pageNum=0;
    boolean remove=false;
    Vector pageVector=new Vector();
    for(int i=0;i<recordVector.size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        pageNum++;
        remove=false;
        // Page numbers are Integer objects compared by value. Duplicates and numbers that do not
        // exist have no extra effect.
        for(int p=0;p<pageNumVector.size();p++){
          if(((Integer)pageNumVector.elementAt(p)).intValue()==pageNum){
            remove=true;
          }
        }
      }
      if(remove==false){
        pageVector.addElement(proxyDataRecord);
      }
    }
    recordVector=pageVector;
  }

  //############################################################################
  static Vector getPage(int pageNum){
    // Returns the page break with number pageNum, counted from 1, plus the records after it up to
    // the next page break. The records are the same objects, not copies. A number of 0, a negative
    // number or one past the last page gives an empty vector.
    Vector pageVector=new Vector();
    int index=0;
    for(int i=0;i<recordVector.size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        index++;
        if(index==pageNum){
          pageVector.addElement(recordVector.elementAt(i));
          for(int p=i+1;p<recordVector.size();p++){
            proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(p);
            if(proxyDataRecord.isDataTypePageBreak()==true){
              return pageVector;
            }
            pageVector.addElement(recordVector.elementAt(p));
          }
          return pageVector;
        }
      }
    }
    return pageVector;
  }

  //############################################################################
  static void addPages(Vector pageVectorToInsert,int addAfterPageNum,boolean insertTonPageBegin){
    // Inserts the given records at page addAfterPageNum. With insertTonPageBegin they go directly
    // before that page break, so they come ahead of the page; otherwise they go after its last
    // record. Each inserted record first gets a new id. A page number that does not exist inserts
    // nothing.
    int pageNum=0;
    for(int i=0;i<recordVector.size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        pageNum++;
        if(pageNum==addAfterPageNum){
          if(insertTonPageBegin==true){
            // Inserting in reverse at one fixed index keeps the original order: for [A,B] at index
            // i, B goes to i and then A goes to i, giving A,B.
            for(int p=pageVectorToInsert.size()-1;p>=0;p--){
              ((ProxyDataRecord)pageVectorToInsert.elementAt(p)).setNewId();
              recordVector.insertElementAt(pageVectorToInsert.elementAt(p),i);
            }
            break;
          }
          // writeIndex ends on the last record of the target page; for example, [P1,a,b,P2] with
          // page 1 gives index 2.
          int writeIndex=i;
          for(int p=i+1;p<recordVector.size();p++){
            proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(p);
            if(proxyDataRecord.isDataTypePageBreak()==true){
              break;
            }
            writeIndex=p;
          }
          // When the target is the last page, appending keeps the order without any index
          // arithmetic.
          if(writeIndex==(recordVector.size()-1)){
            for(int p=0;p<pageVectorToInsert.size();p++){
              ((ProxyDataRecord)pageVectorToInsert.elementAt(p)).setNewId();
              recordVector.addElement(pageVectorToInsert.elementAt(p));
            }
            break;
          }
          // Reverse insertion at writeIndex+1 again keeps the inserted records in their original
          // order.
          for(int p=pageVectorToInsert.size()-1;p>=0;p--){
            ((ProxyDataRecord)pageVectorToInsert.elementAt(p)).setNewId();
            recordVector.insertElementAt(pageVectorToInsert.elementAt(p),writeIndex+1);
          }
          break;
        }
      }
    }      
  }

  //############################################################################
  static void movePages(Vector pageNumVector,int addAfterPageNum,boolean insertTonPageBegin){
    // Removes the target page from the pages to move, then collects the records of the remaining
    // pages in the order given. It remembers the target page break by id, deletes the moved pages,
    // and then finds the target again, because its number may have dropped. Example: pages 1 to 5,
    // moving {2,4} after 5: after deletion, page 5 is page 3, so addPages receives 3. A page
    // listed twice is collected twice.
    Vector pageNumVectorShorted=new Vector();
    for(int i=0;i<pageNumVector.size();i++){
      int pageVal=((Integer)pageNumVector.elementAt(i)).intValue();
      if(pageVal!=addAfterPageNum){
        pageNumVectorShorted.add(new Integer(pageVal));
      }
    }
    if(pageNumVectorShorted.size()==0){
      return;
    }
    Vector moveRecordsRdy=new Vector();
    for(int i=0;i<pageNumVectorShorted.size();i++){
      int pageToCopy=((Integer)pageNumVectorShorted.elementAt(i)).intValue();
      Vector pageVector=getPage(pageToCopy);
      for(int p=0;p<pageVector.size();p++){
        moveRecordsRdy.addElement(pageVector.elementAt(p));
      }
    }
    Vector targetPageVector=getPage(addAfterPageNum);
    // A missing target page stops the move before anything is deleted.
    if(targetPageVector.size()==0){
      return;
    }
    ProxyDataRecord proxyDataRecord=(ProxyDataRecord)targetPageVector.elementAt(0);
    if(proxyDataRecord.isDataTypePageBreak()==false){
      return;
    }
    long targetId=((ProxyDataRecord)targetPageVector.elementAt(0)).getId();
    
    // Deleting renumbers every page after the removed ones, which is why the target is located
    // again by id below.
    deletePages(pageNumVectorShorted);
    
    int pageNum=0;
    for(int i=0;i<recordVector.size();i++){
      
      proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        pageNum++;
        
        proxyDataRecord=(ProxyDataRecord) recordVector.elementAt(i);
        // Matching by id rather than by the old number is what keeps the renumbering from
        // deletePages harmless.
        if(proxyDataRecord.getId()==targetId){
          addPages(moveRecordsRdy,pageNum,insertTonPageBegin);
          return;
        }
        
      }
    }      
  }

  //############################################################################
  static ProxyDataDumpSessionFilter getSessionFilter(){
    return sessionFilter;
  }

  //############################################################################
  static void setSessionFilter(ProxyDataDumpSessionFilter sessionFilterNew){
    sessionFilter=sessionFilterNew;
  }    

  //############################################################################
  static long [] addRequestHeaderField(long dataRecordId,String headerField,String headerFieldValue,String searchPattern){
    // With an id other than -1, one record is changed. An empty array comes back if the record is
    // missing, is not HTTP data or has no request, or if a search pattern is given and no header
    // value matches it; otherwise the field is added or replaced and the id returned. With -1,
    // every type 10 record with a request is treated the same way, and the changed ids are
    // returned in list order.
    boolean ok=false;
    if(dataRecordId!=-1){
      ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
      if(dataRecord==null){
        return new long[0]; 
      }    
      if(dataRecord.isDataTypeHttpData()==false){
        return new long[0];   
      }
      if(dataRecord.hasHttpRequest()==false){
        return new long[0];
      }
      if(searchPattern==null){
        dataRecord.getHttpRequest().addOrReplaceHeaderField(headerField,headerFieldValue);
        long [] idRet=new long[1];
        idRet[0]=dataRecordId;
        return idRet;
      }
      if(dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(searchPattern)==false){
        return new long[0];

      }
      dataRecord.getHttpRequest().addOrReplaceHeaderField(headerField,headerFieldValue);
      long [] idRet=new long[1];
      idRet[0]=dataRecordId;
      return idRet;
    }
    Vector idRetVector=new Vector();
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpRequest()==true){
            ok=true;
            if(searchPattern!=null){
              ok=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(searchPattern);
            }
             if(ok==true){    
              dataRecord.getHttpRequest().addOrReplaceHeaderField(headerField,headerFieldValue);            
              idRetVector.addElement(new Long(dataRecord.getId()));
            }
          }
        }
      }
    }
    // The boxed ids are copied into a primitive array. An empty array means no record was changed.
    long [] idRet=new long[idRetVector.size()];
    for(int i=0;i<idRetVector.size();i++){
      idRet[i]=((Long)idRetVector.elementAt(i)).longValue(); 
    }
    return idRet;
  }

  //############################################################################
  static long [] modifyRequestHeaderFieldValue(long dataRecordId,String headerField,String headerFieldValue,String searchPattern){
    // Selects records in the same way as addRequestHeaderField, but only records for which
    // replaceHeaderField returns true are changed and reported. A record that lacks the field is
    // therefore neither modified nor listed.
    boolean ok=false;
    if(dataRecordId!=-1){
      ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
      if(dataRecord==null){
        return new long[0]; 
      }    
      if(dataRecord.isDataTypeHttpData()==false){
        return new long[0];   
      }
      if(dataRecord.hasHttpRequest()==false){
        return new long[0];
      }
      ok=true;
      if(searchPattern!=null){
        ok=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(searchPattern);
      }
      boolean replaced=false;
      if(ok==true){
        replaced=dataRecord.getHttpRequest().replaceHeaderField(headerField,headerFieldValue);
      }
      if(replaced==true){
        long [] idRet=new long[1];
        idRet[0]=dataRecordId;
        return idRet;
      }
      return new long[0];
    }
    Vector idRetVector=new Vector();
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpRequest()==true){
            ok=true;
            if(searchPattern!=null){
              ok=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(searchPattern);
            }
            boolean replaced=false;
             if(ok==true){    
              replaced=dataRecord.getHttpRequest().replaceHeaderField(headerField,headerFieldValue);            
            }
            if(replaced==true){
              idRetVector.addElement(new Long(dataRecord.getId()));
            }
          }
        }
      }
    }
    long [] idRet=new long[idRetVector.size()];
    for(int i=0;i<idRetVector.size();i++){
      idRet[i]=((Long)idRetVector.elementAt(i)).longValue(); 
    }
    return idRet;
  }

  //############################################################################
  static long [] deleteRequestHeaderField(long dataRecordId,String headerField,String searchPattern){
    // Uses the same selection as modifyRequestHeaderFieldValue. An id is returned only when
    // stripHeaderField reports that it removed the field.
    boolean ok=false;
    if(dataRecordId!=-1){
      ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
      if(dataRecord==null){
        return new long[0]; 
      }    
      if(dataRecord.isDataTypeHttpData()==false){
        return new long[0];   
      }
      if(dataRecord.hasHttpRequest()==false){
        return new long[0];
      }
      ok=true;
      if(searchPattern!=null){
        ok=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(searchPattern);
      }
      boolean removed=false;
      if(ok==true){
        removed=dataRecord.getHttpRequest().stripHeaderField(headerField);
      }
      if(removed==true){
        long [] idRet=new long[1];
        idRet[0]=dataRecordId;
        return idRet;
      }
      return new long[0];
    }
    Vector idRetVector=new Vector();
    synchronized(recordVector){
      for(int i=0;i<recordVector.size();i++){
        ProxyDataRecord dataRecord=(ProxyDataRecord) recordVector.elementAt(i); 
        if(dataRecord.getDataType()==10){
          if(dataRecord.hasHttpRequest()==true){
            ok=true;
            if(searchPattern!=null){
              ok=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(searchPattern);
            }
            boolean removed=false;
             if(ok==true){    
              removed=dataRecord.getHttpRequest().stripHeaderField(headerField);            
            }
            if(removed==true){
              idRetVector.addElement(new Long(dataRecord.getId()));
            }
          }
        }
      }
    }
    long [] idRet=new long[idRetVector.size()];
    for(int i=0;i<idRetVector.size();i++){
      idRet[i]=((Long)idRetVector.elementAt(i)).longValue(); 
    }
    return idRet;
  }

  //############################################################################
  static boolean replaceRequestContent(long dataRecordId, byte [] contentNew){
    // Rejects null content, unknown ids, records that are not HTTP data or have no request, and
    // requests that had no content. Otherwise the body is swapped and Content-Length is set to the
    // new byte count: a 512-byte array sets "512", and an empty array is accepted and sets "0".
    if(contentNew==null){
      return false;
    }
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    if(dataRecord==null){
      return false; 
    }    
    if(dataRecord.isDataTypeHttpData()==false){
      return false;   
    }
    if(dataRecord.hasHttpRequest()==false){
      return false;
    }
    if(dataRecord.getHttpRequest().getContent()==null){
      return false;
    }
    synchronized(recordVector){
      dataRecord.getHttpRequest().setContent(contentNew);
      dataRecord.getHttpRequest().addOrReplaceHeaderField("Content-Length", ""+contentNew.length);
    }
    return true;
  }

  //############################################################################
  static void setDataRecordSpecialOptions(long dataRecordId, boolean nonexecutable){
    // Marks a record as nonexecutable or executable again; an unknown id is ignored.
    ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
    if(dataRecord!=null){
      dataRecord.setAsNonexecutable(nonexecutable);
    }
  }

  //############################################################################
  static Vector getAlternateRecordVectorPages(int x){
    // Slot version of getRecordVectorPages. It returns the type 2 records of slot x without
    // locking.
    Vector pageVector=new Vector();
    for(int i=0;i<alternateRecordVector[x].size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord)alternateRecordVector[x].elementAt(i);
      if(proxyDataRecord.getDataType()==2){
        pageVector.addElement(proxyDataRecord);
      }
    }
    return pageVector;
  }

  //############################################################################
  static void deleteAlternatePages(int x,Vector pageNumVector){
    // Same algorithm as deletePages, applied to slot x. The slot receives a new Vector.
    int pageNum=0;
    boolean remove=false;
    Vector pageVector=new Vector();
    for(int i=0;i<alternateRecordVector[x].size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        pageNum++;
        remove=false;
        for(int p=0;p<pageNumVector.size();p++){
          if(((Integer)pageNumVector.elementAt(p)).intValue()==pageNum){
            remove=true;
          }
        }
      }
      if(remove==false){
        pageVector.addElement(proxyDataRecord);
      }
    }
    alternateRecordVector[x]=pageVector;
  }

  //############################################################################
  static Vector getAlternatePage(int x,int pageNum){
    // Same algorithm as getPage, applied to slot x; pages are numbered from 1 and the records are
    // not copied.
    Vector pageVector=new Vector();
    int index=0;
    for(int i=0;i<alternateRecordVector[x].size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        index++;
        if(index==pageNum){
          pageVector.addElement(alternateRecordVector[x].elementAt(i));
          for(int p=i+1;p<alternateRecordVector[x].size();p++){
            proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(p);
            if(proxyDataRecord.isDataTypePageBreak()==true){
              return pageVector;
            }
            pageVector.addElement(alternateRecordVector[x].elementAt(p));
          }
          return pageVector;
        }
      }
    }
    return pageVector;
  }

  //############################################################################
  static void addAlternatePages(int x,Vector pageVectorToInsert,int addAfterPageNum,boolean insertTonPageBegin){
    // Same algorithm as addPages, applied to slot x, except that the inserted records keep their
    // ids because setNewId is not called.
    int pageNum=0;
    for(int i=0;i<alternateRecordVector[x].size();i++){
      ProxyDataRecord proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        pageNum++;
        if(pageNum==addAfterPageNum){
          if(insertTonPageBegin==true){
            for(int p=pageVectorToInsert.size()-1;p>=0;p--){
              alternateRecordVector[x].insertElementAt(pageVectorToInsert.elementAt(p),i);
            }
            break;
          }
          int writeIndex=i;
          for(int p=i+1;p<alternateRecordVector[x].size();p++){
            proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(p);
            if(proxyDataRecord.isDataTypePageBreak()==true){
              break;
            }
            writeIndex=p;
          }
          if(writeIndex==(alternateRecordVector[x].size()-1)){
            for(int p=0;p<pageVectorToInsert.size();p++){
              alternateRecordVector[x].addElement(pageVectorToInsert.elementAt(p));
            }
            break;
          }
          for(int p=pageVectorToInsert.size()-1;p>=0;p--){
            alternateRecordVector[x].insertElementAt(pageVectorToInsert.elementAt(p),writeIndex+1);
          }
          break;
        }
      }
    }      
  }

  //############################################################################
  static void moveAlternatePages(int x,Vector pageNumVector,int addAfterPageNum,boolean insertTonPageBegin){
    // Same steps as movePages for slot x: the target is found again by id after the moved pages
    // are deleted, and the alternate helpers do the work.
    Vector pageNumVectorShorted=new Vector();
    for(int i=0;i<pageNumVector.size();i++){
      int pageVal=((Integer)pageNumVector.elementAt(i)).intValue();
      if(pageVal!=addAfterPageNum){
        pageNumVectorShorted.add(new Integer(pageVal));
      }
    }
    if(pageNumVectorShorted.size()==0){
      return;
    }
    Vector moveRecordsRdy=new Vector();
    for(int i=0;i<pageNumVectorShorted.size();i++){
      int pageToCopy=((Integer)pageNumVectorShorted.elementAt(i)).intValue();
      Vector pageVector=getAlternatePage(x,pageToCopy);
      for(int p=0;p<pageVector.size();p++){
        moveRecordsRdy.addElement(pageVector.elementAt(p));
      }
    }
    Vector targetPageVector=getAlternatePage(x,addAfterPageNum);
    if(targetPageVector.size()==0){
      return;
    }
    ProxyDataRecord proxyDataRecord=(ProxyDataRecord)targetPageVector.elementAt(0);
    if(proxyDataRecord.isDataTypePageBreak()==false){
      return;
    }
    long targetId=((ProxyDataRecord)targetPageVector.elementAt(0)).getId();
    
    deleteAlternatePages(x,pageNumVectorShorted);
    
    int pageNum=0;
    for(int i=0;i<alternateRecordVector[x].size();i++){
      
      proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i); 
      if(proxyDataRecord.isDataTypePageBreak()==true){
        pageNum++;
        
        proxyDataRecord=(ProxyDataRecord) alternateRecordVector[x].elementAt(i);
        if(proxyDataRecord.getId()==targetId){
          addAlternatePages(x,moveRecordsRdy,pageNum,insertTonPageBegin);
          return;
        }
        
      }
    }      
  }


  //############################################################################
  public static String recordStateToString(int state){
    // Unknown values give an error text instead of an exception.
    if(state==ProxySniffer.RECORD_STATE_STOPPED){
      return "stopped";
    }
    if(state==ProxySniffer.RECORD_STATE_STARTED){
      return "started";
    }
    return "*** error: invalid record state "+state;
  }


  //############################################################################
  public static void main(String[] arg){


    // The alternate slots exist only from this point on, so the alternate accessors rely on main
    // having run.
    alternateRecordVector[0]=new Vector();
    alternateRecordVector[1]=new Vector();

    String logName=ParseArgs.getString(arg, "-redirectLog");
    if(logName!=null){
      try {
        // Appends to the log file with auto-flush and sends both stdout and stderr there. If the
        // file cannot be opened, the process exits with status 1 before anything else starts.
        PrintStream ps=new PrintStream(new FileOutputStream(logName,true),true);
        System.setOut(ps);
        System.setErr(ps);
      }
      catch(Exception e) {
        e.printStackTrace();
        System.exit(1);
      }
    }



    String windowName=ParseArgs.getString(arg, "-window");
    if(windowName!=null){
      try {
        ProxySnifferWindowThread proxySnifferWindowThread=new ProxySnifferWindowThread(windowName,listenerHandler,arg);
        proxySnifferWindowThread.setDaemon(true);
        proxySnifferWindowThread.start();
        Thread.currentThread().sleep(500);
        splashScreenWindow=showSplashScreen("/buhl/prx/gui/PrxLogo3.gif");
        System.out.println("Proxy Sniffer V4.6-Z");
        System.out.println("");
        System.out.println("Welcome to the Proxy Sniffer Web Load and Stress Testing Tool");
        System.out.println("Copyright by Example Software Ltd");
        System.out.println("http://www.product.example");
        System.out.println("All Rights Reserved");
        System.out.println("");
      }
      catch(Exception e) {
        // Exceptions and errors from the window and splash screen path are printed, and startup
        // continues without them.
        e.printStackTrace();
      }
      catch(Error e){
        e.printStackTrace();
      }
    }
    else{
      System.out.println("");
      System.out.println("+----------------------------------------------------------------+");
      System.out.print(  "| Proxy Sniffer V4.6-Z");
      
      // Pads the first banner line with spaces, based on the length of the version text, so its
      // right border lines up with the lines below.
      int spaceLength=49-"V4.6-Z".length();
      for(int i=0;i<spaceLength;i++){
        System.out.print(" ");
      } 
      System.out.println("|");
      
      System.out.println("| Welcome to the HTTP/HTTPS recording Proxy Server               |");
      System.out.println("| Copyright by Example Software Ltd                              |");
      System.out.println("| http://www.product.example                                     |");
      System.out.println("| All Rights Reserved                                            |");
      System.out.println("+----------------------------------------------------------------+");
      System.out.println("");
    }
    // Help is printed after the banner, and main then returns without starting any thread.
    if(ParseArgs.hasOption(arg,"-h") || ParseArgs.hasOption(arg,"-help")){
      System.out.println("Help:");
      System.out.println("");
      System.out.print(  "-tz <timezone>                    ->> set time zone. valid values are: ");
      // Prints the second column of each time zone entry, separated by commas, and wraps the list
      // after entries 2, 13 and 24.
      for(int i=0;i<syteto.utils.ZoneTime.timeZoneArray.length;i++){
        if(i<syteto.utils.ZoneTime.timeZoneArray.length-1){
          System.out.print(syteto.utils.ZoneTime.timeZoneArray[i][1]+", ");
        }
        else{
          System.out.println(syteto.utils.ZoneTime.timeZoneArray[i][1]);
        }
        if(i==2 || i==13 || i==24){
          System.out.println("");
          System.out.print("                                  ");
        }
	    }
      System.out.println(    "-dgs a|c                          ->> set number format (decimal group separator) a = '  c = ,");
      System.out.println(    "-largeCodeUrlPerSubpage <number>  ->> set number of max URL calls per sub-page when generating code (large code model)");
      System.out.println(    "-WebAdmin                         ->> start additionally the Web Admin server on port 7990");  
      System.out.println(    "-ExecAgent                        ->> start additionally the Exec Agent server on port 7993");  
      System.out.println(    "-JobController                    ->> start additionally the Job Controller server on port 7995");  
      System.out.println(    "-jobdir <directory>               ->> set the working directory of the Exec Agent");
      System.out.println(    "-clusterjobdir <directory>        ->> set the working directory of the Job Controller");
      System.out.println(    "-enableRemoteOsCommands           ->> enable the execution of remotely feed in os commands by the Exec Agent server");  
      System.out.println(    "-guitimeout <seconds>             ->> set the request timeout for the Web Admin GUI");
      System.out.println(    "-dh                               ->> debug HTTP/S headers");  
      System.out.println(    "-dcontent                         ->> debug HTTP/S content");  
      System.out.println(    "-di                               ->> debug internal statistics");  
      System.out.println(    "-ssl <version>                    ->> set SSL version: possible options are \"all\", \"v2\", \"v3\" or \"tls\"");  
      System.out.println(    "-ssltunneloption a|b              ->> set SSL tunnel option to a or b");  
      System.out.println(    "-ssltunneltimeout <sec>           ->> set SSL tunnel timeout in seconds");  
      System.out.println(    "-redirectLog <log file>           ->> redirects stdout and stderr to a log file, new output will be appended if the file already exists)");  
      System.out.println("");  
      System.out.println("-h                                ->> display this help text");  
      System.out.println("-help                             ->> display this help text");
      System.out.println("");
      return;
    }

    Thread.currentThread().setName("main      ");

    // A -tz argument updates only the settings. A value from the startup options also sets the
    // default zone of ZoneTime. An empty startup value is ignored.
    String tz=ParseArgs.getString(arg, "-tz");
    if(tz!=null){
      ProxySnifferSettings.setTimeZone(tz);
    }
    else{
      tz=startupOptions.getParameter("-tz");
      if(tz!=null){
        if(tz.length()>0){
          ZoneTime.setDefaultTimeZone(tz);
          ProxySnifferSettings.setTimeZone(tz);
        }
      }
    }

    // The command line wins over the startup options. "a" selects an apostrophe and "c" a comma as
    // the grouping separator; any other value leaves the default.
    String dgs=ParseArgs.getString(arg, "-dgs");
    if(dgs==null){
      dgs=startupOptions.getParameter("-dgs");
    }
    if(dgs!=null){
      if(dgs.equalsIgnoreCase("a")){
        ProxySnifferSettings.defaultNumberGroupingSeparator='\'';
      }
      if(dgs.equalsIgnoreCase("c")){
        ProxySnifferSettings.defaultNumberGroupingSeparator=',';
      }
    }

    String largeCode=ParseArgs.getString(arg, "-largeCodeUrlPerSubpage");
    if(largeCode==null){
      largeCode=startupOptions.getParameter("-largeCodeUrlPerSubpage");
    }
    if(largeCode!=null){
      // A non-numeric value throws NumberFormatException, which no try block here catches, so main
      // ends.
      ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE=Integer.valueOf(largeCode).intValue();
    }

    

    // The saved recorder settings are loaded before the SSL and next-proxy options below. Those
    // command-line values therefore override the file for this run, and they are not written back
    // unless setProxyRecoderSettings is called.
    if((new File("prxsniff.recorder")).exists()==true){
      proxyRecoderSettings.readObjectFromFile("prxsniff.recorder");
    }

    String longHeaderFields=startupOptions.getParameter("-longHeaderFields");
    if(longHeaderFields!=null){
      // Only "yes", ignoring case, turns the option on; any other value turns it off.
      HttpRequest.RFC822_LONG_HEADER_FIELDS=longHeaderFields.equalsIgnoreCase("yes")?true:false;
    }


    // The debug flags are matched case-insensitively by scanning every argument, unlike the
    // options read through ParseArgs.
    for(int i=0;i<arg.length;i++){
      if(arg[i].toLowerCase().compareTo("-dh")==0){
        ProxySnifferSettings.debugLog=true;   
      }
      if(arg[i].toLowerCase().compareTo("-dcontent")==0){
        ProxySnifferSettings.debugContent=true;   
      }
      if(arg[i].toLowerCase().compareTo("-di")==0){
        ProxySnifferSettings.debugInternal=true;     
      }
    }

    String sslTunnelOption=ParseArgs.getString(arg, "-ssltunneloption");
    if(sslTunnelOption!=null){        
      // Only a or b, in either case, is accepted. The first character is stored as typed, so "B"
      // stores 'B'.
      if(sslTunnelOption.toLowerCase().compareTo("b")==0 || sslTunnelOption.toLowerCase().compareTo("a")==0){
        ProxySnifferSettings.sslTunnelOption=sslTunnelOption.charAt(0);
      }
    }

    Integer sslTunnelTimeout=ParseArgs.getInteger(arg,"-ssltunneltimeout");
    if(sslTunnelTimeout!=null){
      // Zero or negative timeouts are ignored, so the value from file or the default stays in
      // effect.
      if(sslTunnelTimeout.intValue()>0){
        proxyRecoderSettings.setSslTunnelTimeout(sslTunnelTimeout);
      }
    }

    // SSL TLS Version
    // ---------------------------------------------------------------------------------------
    String sslProtocolVersion=ParseArgs.getString(arg, "-ssl");
    if(sslProtocolVersion!=null){
      // Only the four listed versions are accepted, ignoring case, and the value is stored as
      // typed.
      if(sslProtocolVersion.equalsIgnoreCase("v2") || sslProtocolVersion.equalsIgnoreCase("v3") || sslProtocolVersion.equalsIgnoreCase("TLS") || sslProtocolVersion.equalsIgnoreCase("all")){
        proxyRecoderSettings.setSslProtocolVersion(sslProtocolVersion);   
      }
    }
    // ---------------------------------------------------------------------------------------

    ProxySnifferSettings.debugSSLTunnel=ParseArgs.hasOption(arg,"-debugssltunnel");

    Integer httpPort=ParseArgs.getInteger(arg,"-httpPort");
    if(httpPort!=null){
      ProxySnifferSettings.setProxyServerPort(httpPort.intValue());
    }

    // Takes up to three colon-separated tokens: target address, DNS host name and port, for
    // example hostA:nameB:8080. With fewer tokens the missing parts stay null or -1. A non-numeric
    // port throws NumberFormatException.
    String httpWebServer=ParseArgs.getString(arg, "-httpWebServer");    
    if(httpWebServer!=null){
      String targetIPAddress=null;
      String dnsHostName=null;
      int port=-1;
      StringTokenizer stringTokenizer=new StringTokenizer(httpWebServer,":");
      if(stringTokenizer.hasMoreTokens()){
        targetIPAddress=stringTokenizer.nextToken().trim();
        if(stringTokenizer.hasMoreTokens()){
          dnsHostName=stringTokenizer.nextToken().trim();
          if(stringTokenizer.hasMoreTokens()){
            port=Integer.valueOf(stringTokenizer.nextToken().trim()).intValue();
          }
        }
      }
      HttpClientWebServerSettings.setActive(targetIPAddress,dnsHostName,port);
    }


    String nextProxy=ParseArgs.getString(arg,"-nextProxy");
    // A blank -nextProxy value is treated as absent.
    if(nextProxy!=null){
      String nextProxyHost=nextProxy.trim();
      if(nextProxyHost.length()==0){
        nextProxyHost=null;
      }
      if(nextProxyHost!=null){
        NextProxyConfig nextProxyConfig=new NextProxyConfig();
        Integer httpPortNextProxy=ParseArgs.getInteger(arg, "-nextHttpPort");
        if(httpPortNextProxy!=null){
          // Ports outside 0 to 65535 are discarded as if they had not been given.
          if(httpPortNextProxy.intValue()<0 || httpPortNextProxy.intValue()>65535){
            httpPortNextProxy=null;
          }
        }
        Integer httpsPortNextProxy=ParseArgs.getInteger(arg, "-nextHttpsPort");
        if(httpsPortNextProxy!=null){
          if(httpsPortNextProxy.intValue()<0 || httpsPortNextProxy.intValue()>65535){
            httpsPortNextProxy=null;
          }
        }
        boolean calculatedOk=false;
        // At least one valid port is required. If only one is given it is used for both HTTP and
        // HTTPS, so -nextHttpPort 3128 alone sets both to 3128. Without a valid port, a config
        // that was never activated is still stored, replacing any next proxy loaded from file.
        if(httpPortNextProxy!=null || httpsPortNextProxy!=null){
          calculatedOk=true;
        }
        if(calculatedOk==true){
          nextProxyConfig.setHttpHost(nextProxyHost);
          nextProxyConfig.setHttpsHost(nextProxyHost);
          if(httpPortNextProxy!=null){
            nextProxyConfig.setHttpPort(httpPortNextProxy.intValue());
          }
          if(httpsPortNextProxy!=null){
            nextProxyConfig.setHttpsPort(httpsPortNextProxy.intValue());
          }
          if(httpsPortNextProxy==null){
            nextProxyConfig.setHttpsPort(httpPortNextProxy.intValue());
          }
          if(httpPortNextProxy==null){
            nextProxyConfig.setHttpPort(httpsPortNextProxy.intValue());
          }
          String noNextProxy=ParseArgs.getString(arg,"-noNextProxyFor");
          if(noNextProxy!=null){
            nextProxyConfig.setNoNextProxy(noNextProxy.trim());
          }
          nextProxyConfig.setActive();
        }
        proxyRecoderSettings.setNextProxyConfig(nextProxyConfig);
      }
    }

    // Checked after -nextProxy, so -noNextProxy replaces whatever was set there with a new default
    // config when both are given.
    boolean nextProxyMustB=ParseArgs.hasIgnoreCaseOption(arg,"-noNextProxy");
    if(nextProxyMustB==true){
      NextProxyConfig nextProxyConfig=new NextProxyConfig();
      proxyRecoderSettings.setNextProxyConfig(nextProxyConfig);
    }


    //-------------------------------------------------------------------------------------------------------------
    // license key check
    TestKey testKey=new TestKey();
    // With an invalid license key, the splash screen is hidden after two seconds. Without
    // -webadmin the key log is printed and the process exits with status 0. With -webadmin only
    // the web admin server runs, through startWebAmin, and main returns when it stops.
    if(testKey.validate(false,true)==false){
      if(splashScreenWindow!=null){
        try{
          Thread.currentThread().sleep(2000);
        }
        catch(InterruptedException iEx){}
        splashScreenWindow.setVisible(false);
      }
      boolean useWebAdmin=ParseArgs.hasIgnoreCaseOption(arg,"-webadmin");
      if(useWebAdmin==false){
        testKey.dumpLog(System.out);
        System.exit(0);
      }
      else{
        startWebAmin(arg);
        return;
      }
    }
    // The key must be set before the SSL steps below and before makeNewTunnelSocketPool, since
    // both read ProxySnifferSettings.key.
    ProxySnifferSettings.key=testKey.getKey();
    //-------------------------------------------------------------------------------------------------------------

    displayStartupSettings();

    if(ProxySnifferSettings.key.isSslEnabled()==true){
      // SSL initialisation runs before any PKCS#12 or PKCS#11 work and before the socket pools are
      // built.
      SSLInit.execute();
    }

    //###################### PKCS12 ##########################################
    if(ProxySnifferSettings.key.isSslEnabled()==true){
      if(ProxySnifferSettings.key.isOnlyDemo()==false){
        try{
          // PKCS#12 loading is skipped for demo keys. A read error is ignored, and the new
          // container stays in the field.
          pkcs12Container=new PKCS12Container();
          pkcs12Container.readFromFile();
        }
        catch(IOException ioException){}
      }
    }
    //###################### end of PKCS12 ##########################################

    //###################### PKCS11 ##########################################
    if(ProxySnifferSettings.key.isSslEnabled()==true){
      if(ProxySnifferSettings.key.isOnlyDemo()==false){
        // Reading the PKCS#11 config here, while tunnelSocketPool is still null, only selects the
        // certificate; makeNewTunnelSocketPool installs it later.
        getPKCS11Config(true);
      }
    }
    //###################### end of PKCS11 ##########################################

    //###################### begin of response verification defaults ############################
    if(responseVerificationDefaults==null){
      // Loaded only when no other code has set the defaults yet.
      responseVerificationDefaults=new ResponseVerificationDefaults();
      responseVerificationDefaults.readFromFile();
    }
    //###################### end of response verification defaults ############################

    ProxyMainThread proxyMainThread;
    ProxyAdminThread proxyAdminThread;

    try{
      // The plain socket pool must exist before the HTTP proxy thread starts.
      makeNewSocketPool();

      // Every server thread started here is a daemon, so none of them keeps the process alive
      // after main returns.
      proxyMainThread=new ProxyMainThread(listenerHandler,true);
      proxyMainThread.setDaemon(true);
      proxyMainThread.start();

      proxyAdminThread=new ProxyAdminThread();
      proxyAdminThread.setDaemon(true);
      proxyAdminThread.start();

      //start https proxy
      if(ProxySnifferSettings.key.isSslEnabled()==true){
        // The tunnel pool is built just before the SSL tunnel server starts.
        makeNewTunnelSocketPool();

        ProxySSLTunnelServer proxySSLTunnelServerThread=new ProxySSLTunnelServer(listenerHandler,true);
        proxySSLTunnelServerThread.setDaemon(true);
        proxySSLTunnelServerThread.start();

      }

      //WebAdmin via cmd.args.
      ProxySnifferWebAdminThread proxySnifferWebAdminThread=null;
      boolean webAdmin=ParseArgs.hasIgnoreCaseOption(arg,"-webadmin");
      if(webAdmin==true){
        // -port and -guitimeout fall back to the startup options. A non-numeric startup timeout
        // throws NumberFormatException, which the outer catch logs before exiting with -1.
        String port=ParseArgs.getString(arg, "-port");
        if(port==null){
          port=startupOptions.getParameter("-port");
        }
        Integer guiTimeout=ParseArgs.getInteger(arg, "-guitimeout");
        if(guiTimeout==null){
          String guiTimeoutStr=startupOptions.getParameter("-guitimeout");
          if(guiTimeoutStr!=null){
            guiTimeout=new Integer(guiTimeoutStr);
          }
        }
        proxySnifferWebAdminThread=new ProxySnifferWebAdminThread(port);
        if(guiTimeout!=null){
          proxySnifferWebAdminThread.setGuiTimeout(guiTimeout.intValue());
        }
        proxySnifferWebAdminThread.setDaemon(true);
        proxySnifferWebAdminThread.start();
      }

      //Exec Agent
      ProxySnifferExecAgentThread proxySnifferExecAgentThread=null;
      boolean execAgent=ParseArgs.hasIgnoreCaseOption(arg,"-execagent");
      if(execAgent==true){
        String jobdir=ParseArgs.getString(arg, "-jobdir");
        if(jobdir==null){
          jobdir=startupOptions.getParameter("-jobdir");
        }
        // Remote OS commands are enabled if either the command line or the startup options ask for
        // them.
        boolean enableRemoteOsCommands=ParseArgs.hasIgnoreCaseOption(arg,"-enableRemoteOsCommands");
        if(enableRemoteOsCommands==false){
          enableRemoteOsCommands=startupOptions.hasParameter("-enableRemoteOsCommands");
        }
        proxySnifferExecAgentThread=new ProxySnifferExecAgentThread(jobdir,enableRemoteOsCommands);
        proxySnifferExecAgentThread.setDaemon(true);
        proxySnifferExecAgentThread.start();

      }

      //Load Job Controller
      ProxySnifferJobControllerThread proxySnifferJobControllerThread=null;
      boolean jobController=ParseArgs.hasIgnoreCaseOption(arg,"-jobcontroller");
      if(jobController==true){
        String clusterjobdir=ParseArgs.getString(arg, "-clusterjobdir");
        if(clusterjobdir==null){
          clusterjobdir=startupOptions.getParameter("-clusterjobdir");
        }
        proxySnifferJobControllerThread=new ProxySnifferJobControllerThread(clusterjobdir);
        proxySnifferJobControllerThread.setDaemon(true);
        proxySnifferJobControllerThread.start();
      }

      
      //Kerberos krb5.conf
      if(ProxySnifferSettings.key.isOnlyDemo()==false){
        // The Kerberos template is written only when the file is missing, so an edited file is
        // kept; demo keys skip this step. Write errors are logged and startup continues.
        File filePathConf=new File("krb5.conf");
        if(filePathConf.exists()==false){
          PrintWriter out=null;
          try{
            out=new PrintWriter(new FileWriter(filePathConf));
            for(int i=0;i<KerberosConfig.KRB5_TEMPLATE.length;i++){
              out.println(KerberosConfig.KRB5_TEMPLATE[i]);
            }
            out.close();
          }
          catch(Exception exception){
            Stdout.log(exception);
            if(out!=null){
              try{
                out.close();
              }
              catch(Exception ex){}
            }
          }
        }
      }

      //Kerberos krb5LoginModule.conf
      if(ProxySnifferSettings.key.isOnlyDemo()==false){
        // Same rule as for krb5.conf: the login module template is written only when the file is
        // missing, and errors are logged.
        File filePathConf=new File("krb5LoginModule.conf");
        if(filePathConf.exists()==false){
          PrintWriter out=null;
          try{
            out=new PrintWriter(new FileWriter(filePathConf));
            for(int i=0;i<KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE.length;i++){
              out.println(KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE[i]);
            }
            out.close();
          }
          catch(Exception exception){
            Stdout.log(exception);
            if(out!=null){
              try{
                out.close();
              }
              catch(Exception ex){}
            }
          }
        }
      }

      
      // keep the splash screen visible for a while
      Thread.currentThread().sleep(4500);
      // The splash screen stays up for about 4.5 seconds, and the ready message follows about 4.5
      // seconds after that.
      if(splashScreenWindow!=null){
        splashScreenWindow.setVisible(false);
      }
      Thread.currentThread().sleep(4500);

      System.out.println("");
      System.out.println("Proxy Sniffer ready");
      if(proxySnifferWebAdminThread!=null){
        System.out.println("Web Admin GUI ready - http://127.0.0.1:"+proxySnifferWebAdminThread.getPort());
      }
      System.out.println("");

      // main blocks here while the admin thread is alive and returns once it ends. An interrupt
      // exits with status 1; any exception during startup is logged and exits with -1.
      while(proxyAdminThread.isAlive()==true){
        try{
          Thread.currentThread().sleep(1000);
        }
        catch(InterruptedException iEx){
          Stdout.log("Proxy Sniffer stopped");
          System.exit(1);
        }
      }
    }
    catch(Exception e){
      Stdout.log(e);
      System.exit(-1);
    }
  }


  //############################################################################
  private static void displayStartupSettings(){
    // Prints the settings in effect after all options are applied. The HTTPS port and the start of
    // the tunnel port range are fixed texts, not read from the settings.
    System.out.println();
    System.out.println(  "### [proxy sniffer startup settings]");
    System.out.println(  "###");
    System.out.println(  "### http proxy port = "+ProxySnifferSettings.getProxyServerPort());
    System.out.println(  "### https proxy port = 7997");
    System.out.println(  "###");
    System.out.println(  "### ssl tunnel protocol version = "+proxyRecoderSettings.getSslProtocolVersion());
    System.out.println(  "### ssl tunnel ssl cache enabled = "+proxyRecoderSettings.getSslCacheEnabled());
    if(proxyRecoderSettings.getSslCacheEnabled()){
      System.out.println("### ssl tunnel ssl cache timeout = "+proxyRecoderSettings.getSslCacheTimeout()+" seconds");
    }
    System.out.println("### ssl tunnel enhanced compatibility mode = "+proxyRecoderSettings.getSslApplyCompatibilityBugfix());
    
    System.out.println(  "### ssl tunnel local server port-range start = 15000");
    System.out.println(  "### ssl tunnel option = "+ProxySnifferSettings.sslTunnelOption);
    System.out.println(  "### ssl tunnel https response timeout = "+proxyRecoderSettings.getSslTunnelTimeout()+" seconds");
    System.out.println(  "### debug ssl tunnel = "+ProxySnifferSettings.debugSSLTunnel);
    System.out.println("###");
    System.out.println(  "### time zone = "+ProxySnifferSettings.getTimeZone());
    System.out.println(  "### long header fields option = "+HttpRequest.RFC822_LONG_HEADER_FIELDS);
    System.out.println(  "### debug http headers = "+ProxySnifferSettings.debugLog);
    System.out.println(  "### debug http content = "+ProxySnifferSettings.debugContent);
    System.out.println("###");
    if(HttpClientWebServerSettings.isActive()){
      System.out.println(  "### HTTP proxy turned to intermediate web server. DNS name = "+HttpClientWebServerSettings.getForwardDnsHostName());
      System.out.println(  "### HTTP proxy turned to intermediate web server. Target web server IP address = "+HttpClientWebServerSettings.getForwardIPAddress());
      System.out.println(  "### HTTP proxy turned to intermediate web server. Target web server IP port = "+HttpClientWebServerSettings.getForwardPort());
      System.out.println("###");
    }
    // The next-proxy block is printed only when the stored config was activated, for example by
    // -nextProxy with a valid port.
    if(proxyRecoderSettings.getNextProxyConfig().isActive()){
      System.out.println(  "### next http proxy host= "+proxyRecoderSettings.getNextProxyConfig().getHttpHost());
      System.out.println(  "### next http proxy port = "+proxyRecoderSettings.getNextProxyConfig().getHttpPort());
      System.out.println(  "### next https proxy host= "+proxyRecoderSettings.getNextProxyConfig().getHttpsHost());
      System.out.println(  "### next https proxy port = "+proxyRecoderSettings.getNextProxyConfig().getHttpsPort());
      if(proxyRecoderSettings.getNextProxyConfig().getNoNextProxy().length()>0){
        System.out.println("### no next proxy for = "+proxyRecoderSettings.getNextProxyConfig().getNoNextProxy());
      }
      System.out.println("###");
    }

    System.out.println(  "### [end of proxy sniffer startup settings]");
    System.out.println();
  }

  //############################################################################
  private static JWindow showSplashScreen(String splashImageName){
    // Loads the splash window class by name through reflection and calls its String constructor
    // with the image name. If the class or constructor cannot be found or built, the checked
    // exception is swallowed and null is returned, which callers treat as no splash screen. Errors
    // such as NoClassDefFoundError are not caught here; main's catch for Error handles them.
    JWindow window=null;
    Class splashScreenClass=null;
    boolean useConstructorWithName=true;
    try{
      splashScreenClass=Class.forName("buhl.prx.gui.ProxySnifferSplashScreen");
      if(useConstructorWithName==false){
        try{
          window=(JWindow)splashScreenClass.newInstance();
        }
        catch(InstantiationException iEx){}
        catch(IllegalAccessException iAEx){}
      }
      else{
        Class [] noparams={String.class};
        Constructor constructor=null;
        try {
          constructor = splashScreenClass.getConstructor(noparams);
          String [] parameters={splashImageName};
          try {
            window=(JWindow)constructor.newInstance(parameters);
          }
          catch(IllegalArgumentException iaEx) {
          }
          catch(InstantiationException iEx){}
          catch(IllegalAccessException iAEx){}
          catch(InvocationTargetException iTEx) {
          }
        }
        catch(SecurityException sEx) {
        }
        catch(NoSuchMethodException nsmEx) {
        }
      }
    }
    catch(ClassNotFoundException cNFEx) {
    }
    return window;
  }


  //############################################################################
  private static void startWebAmin(String [] arg){
    // Starts only the web admin thread, taking the port from the command line or the startup
    // options, and blocks while that thread is alive. An interrupt exits with status 1; any other
    // exception is logged and exits with -1.
    try{
      ProxySnifferWebAdminThread proxySnifferWebAdminThread;
      String port=ParseArgs.getString(arg, "-port");
      if(port==null){
        port=startupOptions.getParameter("-port");
      }
      proxySnifferWebAdminThread=new ProxySnifferWebAdminThread(port);
      proxySnifferWebAdminThread.setDaemon(true);
      proxySnifferWebAdminThread.start();

      while(proxySnifferWebAdminThread.isAlive()==true){
        try{
          Thread.currentThread().sleep(1000);
        }
        catch(InterruptedException iEx){
          Stdout.log("Proxy Sniffer stopped");
          System.exit(1);
        }
      }
    }
    catch(Exception e){
      Stdout.log(e);
      System.exit(-1);
    }
  }

}
