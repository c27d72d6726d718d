package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/*
* this class represents the object for a complete performance current data 
* of a HTTP TestURL and is used by a HTTP-TestCase to save there all data
* related to one single URL response time request
*/

public class  PerformanceDataRecord  {

  public final static int TYPE_NO_TYPE =             -1; // no type available
  public final static int TYPE_PAGE_BREAK =           0;
  public final static int TYPE_PERFORMANCE_DATA =     1;
  
  // general values
  private int                       threadStep = -1;
  private PerformanceData performanceData = null;
  private int    percentilePagePassedTrigger = 0;
  private int     percentileUrlPassedTrigger = 0;
  
  // info text values
  private int                      dataType = 
                                    TYPE_NO_TYPE; // type of data in record
  private String                 infoText = null;
  private long     maxAcceptableResponseTime = -1;
  /**
   * Value 2 is treated as the default when merging cluster records. Any other value from a member
   * replaces it.
   */
  private int                failureActionType = 2;
  private ScreenshotImage screenshotImage = null;
  
  // summary values
  private volatile long totalPageBreakDelay =  0;  
  private volatile long totalPageBreakCount =  0;
  private volatile long         passedCount =  0;
  private volatile long         failedCount =  0;
  private volatile long           totalTime =  0;
  private volatile long             minTime = -1;
  private volatile long             maxTime = -1;
  private volatile long           totalSize =  0;
  private volatile String firstReceivedMimeType = null;
  
  // page and URL tick vector
  private Vector<PerformanceDataTick> dataTickVector = new Vector<PerformanceDataTick>(128);
  
  // basic map with information about URL failures
  private PerformanceDataRecordBasicFailureMap basicFailureMap = new PerformanceDataRecordBasicFailureMap();
  
  // detail information about URL failures
  private Vector failureVector = new Vector(64);
  
  // failed URL hashtable
  private PerformanceDataRecordFailureUrlHashtable failureUrlHashtable = new PerformanceDataRecordFailureUrlHashtable();
  
  // extended timing totals
  private volatile long         totalNetworkEstablishTimeSummary =  -1;
  private volatile long         totalNetworkEstablishCount =        0;
  private volatile long         totalRequestTransmitTime =         -1;
  private volatile long         totalResponseHeaderWaitTime =      -1;
  private volatile long         totalResponseHeaderReceiveTime =   -1;
  private volatile long         totalResponseContentReceiveTime =  -1;
  
  // other values
  private volatile long         lastValidUrlResponseTime =         -1;       
  private volatile long         lastNetworkEstablishTime =         -1;       

  /**
   * constructor 
   */
  public PerformanceDataRecord() {}
    
  /**
   * constructor 
   * @param threadStep 
   * @param performanceData 
   */
  public PerformanceDataRecord (int threadStep, PerformanceData performanceData) {
    this.threadStep = threadStep;
    this.performanceData = performanceData;
    calcPercentilePassedTrigger();
  }

  /**
   * constructor 
   * @param performanceData 
   */
  PerformanceDataRecord (PerformanceData performanceData) {
    this.performanceData = performanceData;
    calcPercentilePassedTrigger();
  }

  private void calcPercentilePassedTrigger() {
    if (performanceData.getPercentilePageSamplingRate() <= 0) {
      percentilePagePassedTrigger = 0;
    }
    else if (performanceData.getPercentilePageSamplingRate() >= 100) {
      percentilePagePassedTrigger = 1;
    } 
    else {
      // The sampling rate is a percentage, turned into "record every Nth call". A rate of 25 gives
      // 4, and a rate of 30 gives round(3.33) = 3. A rate of 1 gives 100. The branches above map 0
      // or less to "no ticks" and 100 or more to "every call".
      percentilePagePassedTrigger = Math.round (100.0F / performanceData.getPercentilePageSamplingRate());
    }
    if (performanceData.getPercentileUrlSamplingRate() <= 0) {
      percentileUrlPassedTrigger = 0;
    }
    else if (performanceData.getPercentileUrlSamplingRate() >= 100) {
      percentileUrlPassedTrigger = 1;
    } 
    else {
      percentileUrlPassedTrigger = Math.round (100.0F / performanceData.getPercentileUrlSamplingRate());
    }
  }
  
  /**
   * get thread step
   * @return thread step
   */
  int getThreadStep() {return this.threadStep;}

  /**
   * get performance data object
   * @return performance data object
   */
  public PerformanceData getPerformanceDataObject() {
    return performanceData;
  }
  
  /**
   * get data type
   * @return data type, TYPE_PERFORMANCE_DATA or TYPE_PAGE_BREAK
   */
  public int getDataType() {return this.dataType;}

  /**
   * set data type
   * @param dataType data type, TYPE_PERFORMANCE_DATA or TYPE_PAGE_BREAK
   */
  void setDataType (int dataType) {
    this.dataType = dataType;
  }
  
  /**
   * is valid performance current data (without errors)
   * @return true if it is a valid performance data (without errors)
   */
  public boolean isValidPerformanceData() {
    
    // A record is valid performance data only if it is typed as such and has at least one passed
    // or failed call.
    if (this.dataType != TYPE_PERFORMANCE_DATA)
      return false;
    return (passedCount > 0 || failedCount > 0);
  }

  /**
   * is valid page break data
   * @return true if it is a valid page break data
   */
  public boolean isValidPageBreak() {
    
    if (this.dataType != TYPE_PAGE_BREAK)
      return false;
    return (totalPageBreakCount > 0);
  }

  /**
   * set description info text
   * @param infoText description
   */
  protected void setInfoText (String infoText) {
    
    // The first non-null text wins. Later calls and null arguments are ignored, and
    // replaceInfoText is the way to overwrite.
    if (this.infoText != null || infoText == null)
      return;
    synchronized (this) {
      this.infoText = new String (infoText);
    }
  }

  /**
   * set description info text from an HttpTestURL instance
   * @param url test URL
   */
  protected void setInfoText (HttpTestURL url) {
    
    // The failure action type is taken from the URL only when its info text is taken as well.
    if (this.infoText != null)
      return;
    String infoText = url.getRequestInfoText ();
    if (infoText != null) {
      synchronized (this) {
        this.infoText = new String (infoText);
        this.failureActionType = url.getFailureActionType ();
      }
    }
  }

  /**
   * replace (modify) description info text
   * @param infoText description
   */
  protected void replaceInfoText (String infoText) {
    
    if (infoText == null)
      return;
    synchronized (this) {
      this.infoText = new String (infoText);
    }
  }

  /**
   * set description info text
   * @param dataType data type
   * @param infoText description
   */
  void setInfoText (int dataType, String infoText) {
    
    // The first type assigned sticks. Later calls change only the info text, and only if none is
    // set yet.
    if (this.dataType == TYPE_NO_TYPE) {
      this.dataType = dataType;
    }
    this.setInfoText (infoText);
  }
  
  /**
   * get description info text
   * @return description
   */
  public String getInfoText() {return this.infoText;}

  /**
   * set maximum acceptable response time
   * @param maxResponseTime maximum acceptable response time in milliseconds
   */
  public void setMaxAcceptableResponseTime (long maxResponseTime) {
    // Any value below -1 is normalised to -1, which means "no limit set". Merging relies on -1
    // meaning exactly that.
    if (maxResponseTime < -1)
      this.maxAcceptableResponseTime = -1;
    else
      this.maxAcceptableResponseTime = maxResponseTime;
  }
  
  /**
   * get maximum acceptable response time
   * @return maximum acceptable response time in milliseconds
   */
  public long getMaxAcceptableResponseTime() {return this.maxAcceptableResponseTime;}  

  /**
   * modify failure action type
   * @param failureActionType failure action type
   */
  public void modifyFailureActionType (int failureActionType) {
    this.failureActionType = failureActionType;
  }

  /**
   * get failure action type
   * @return failure action type
   */
  public int getFailureActionType() {
    return failureActionType;
  }
  
  /**
   * set screenshot image
   * @param screenshotImage screenshot image
   */
  public void setScreenshotImage (ScreenshotImage screenshotImage) {
    this.screenshotImage = screenshotImage;
  }
  
  /**
   * does it has a screenshot image?
   * @return has screenshot
   */
  public boolean hasScreenshotImage () {
    return (screenshotImage != null);
  }
  
  /**
   * get screenshot image
   * @return screenshot image or null if there is not one
   */
  public ScreenshotImage getScreenshotImage () {
    return screenshotImage;
  }
    
  /**
   * add page break delay value
   * @param delay delay in milliseconds
   */
  void addPageBreak (long delay) {
    
    synchronized (this) {
      // The first page break fixes the record's type if no type was set yet.
      if (this.dataType == TYPE_NO_TYPE)
        this.dataType = TYPE_PAGE_BREAK;
      this.totalPageBreakDelay += delay;
      this.totalPageBreakCount ++;
    }
  }
  
  /**
   * add page break tick
   * @param dataAndTime current date and time in milliseconds since January 1, 1970 GMT.
   * @param responseTime page break response time
   */
  void addPageBreakPerformanceDataTick (long dataAndTime, int responseTime) {
    
    if (percentilePagePassedTrigger > 0) {
      if (percentilePagePassedTrigger == 1) {  // every time
        PerformanceDataTick pft = new PerformanceDataTick (dataAndTime, responseTime, true);
        dataTickVector.addElement (pft);
      } 
      else if ((totalPageBreakCount - 1) % percentilePagePassedTrigger == 0) {
        PerformanceDataTick pft = new PerformanceDataTick (dataAndTime, responseTime, true);
        dataTickVector.addElement (pft);
      }
    } 
  }
  
  /**
   * get average page break delay
   * @return delay in milliseconds or -1 if there is no total page break count
   */
  public long getAveragePageBreakDelay() {
    if (totalPageBreakCount <= 0)
      return -1;
    else
      return (totalPageBreakDelay / totalPageBreakCount);
  }
  
  /**
   * add total time and size
   * @param     time time in milliseconds
   * @param     size size in bytes
   */
  void addTotalTimeAndSize (long time, long size) {
    
    if (dataType == TYPE_NO_TYPE)
      dataType = TYPE_PERFORMANCE_DATA;
    this.totalTime += time;
    // Non-positive sizes are ignored. This method changes no counters, so averages still divide by
    // passedCount only.
    if (size > 0)
      this.totalSize += size;
  }
  
  
  
/**
 * modify data: add passed count
 * @param     passed delta count values
 */
  void modPassed (int passed) {
    
    // This adjusts the counter only. Totals, min/max and ticks stay unchanged.
    this.passedCount += passed;
 }
 
/**
 * add a passed call: update min, max and total time and size of the PerformanceDataRecord
 * @param     time execution time in ms
 * @param     size size in bytes
  * @param      url url with uncommited data
 * @exception IOException if there are problems with the hashtable or disc
 */
  private void addPassed (long time, long size, HttpTestURL url) throws IOException {
    
    // Negative times are clamped to 0 so they cannot lower the totals or reach minTime.
    if (time < (long)0) time = 0;
    if (dataType == TYPE_NO_TYPE)
      dataType = TYPE_PERFORMANCE_DATA;
    this.totalTime += time;
    if (time > maxTime)
      maxTime = time;
    // -1 marks "no minimum yet", so the first passed time always becomes the minimum.
    if (minTime == -1)
      minTime = time;
    if (time < minTime)
      minTime = time;
    if (size > 0)
      this.totalSize += size;
    // save first received content MIME type
    if (firstReceivedMimeType == null) {
      String mimeType = url.getHeaderField ("Content-Type");
      if (mimeType != null)
        firstReceivedMimeType = new String (mimeType);
    }
    if (percentileUrlPassedTrigger > 0) {
      if (percentileUrlPassedTrigger == 1) { // every time
        PerformanceDataTick pft = 
          new PerformanceDataTick (System.currentTimeMillis(), (int)time, true);
        // add some percentile sampling rate extensions?
        if (performanceData.getPercentileUrlSamplingRateAddOption() > 0) {
          pft.addDataTickExtension 
            (new PerformanceDataTickExtension (url, true, performanceData.getPercentileUrlSamplingRateAddOption())); // compressed           
        }
        dataTickVector.addElement (pft);
      } 
      else if (passedCount % (long)percentileUrlPassedTrigger == 0) {
        PerformanceDataTick pft = 
          new PerformanceDataTick (System.currentTimeMillis(), (int)time, true);
        // add some percentile sampling rate extensions?
        if (performanceData.getPercentileUrlSamplingRateAddOption() > 0) {
          pft.addDataTickExtension 
            (new PerformanceDataTickExtension (url, true, performanceData.getPercentileUrlSamplingRateAddOption())); // compressed           
        }
        dataTickVector.addElement (pft);
      }
    } 
    // Incrementing last keeps the sampling test above zero-based. Moving this line up would shift
    // which calls are sampled.
    passedCount ++;
    this.lastValidUrlResponseTime = time;
  }
  
/**
 * add a passed call: update min, max, total and extended timing values of the PerformanceDataRecord
 * @param     url url object containing persistent data
 * @exception IOException if there are problems with the hashtable or disc
 */
  void addPassed (HttpTestURL url) throws IOException {
    
    long time;
    long size;
    synchronized (this) {
      time = url.getTotalTime();
      size = url.getTotalSize();
      addPassed (time, size, url);
      // save extended values
      if (url.getNetworkEstablishTime () >= 0) {
        // Each extended total stays -1 until the first non-negative sample. It is then reset to 0
        // so the sentinel is not added into the sum.
        if (this.totalNetworkEstablishTimeSummary == -1)
          this.totalNetworkEstablishTimeSummary = 0;
        this.totalNetworkEstablishTimeSummary += url.getNetworkEstablishTime ();
        totalNetworkEstablishCount ++;
      }
      // This is recorded even when negative, so a later read may return a value below 0 for the
      // last call.
      this.lastNetworkEstablishTime = url.getNetworkEstablishTime ();
      if (url.getRequestTransmitTime () >= 0) {
        if (this.totalRequestTransmitTime == -1)
          this.totalRequestTransmitTime = 0;
        this.totalRequestTransmitTime += url.getRequestTransmitTime ();
      }
      if (url.getResponseHeaderWaitTime () >= 0) {
        if (this.totalResponseHeaderWaitTime == -1)
          this.totalResponseHeaderWaitTime = 0;
        this.totalResponseHeaderWaitTime += url.getResponseHeaderWaitTime ();
      }
      if (url.getResponseHeaderReceiveTime () >= 0) {
        if (this.totalResponseHeaderReceiveTime == -1)
          this.totalResponseHeaderReceiveTime = 0;
        this.totalResponseHeaderReceiveTime += url.getResponseHeaderReceiveTime ();
      }
      if (url.getResponseContentReceiveTime () >= 0) {
        if (this.totalResponseContentReceiveTime == -1)
          this.totalResponseContentReceiveTime = 0;
        this.totalResponseContentReceiveTime += url.getResponseContentReceiveTime ();
      }

    }
  }
  
  /**
   * modify data: add failed count
   * @param     failed delta count values
   */
  void modFailed (int failed) {
    
    this.failedCount += failed;
  }
  
/**
 * add a failed PerformanceDataRecord failure info object to the internal Vector list
 * @param     statusType status type, set on the URL if its status type is still unknown
 * @param     title description title
 * @param     url url with failure data
 * @param     videoBuffer video buffer content
 * @param     algorithms current capture and comparing algorithms
 * @exception IOException if there are problems with the hashtable or disc
 */
  void addFailed (int statusType, String title, HttpTestURL url, LogVector videoBuffer,
                  Object[] algorithms) throws IOException {
    
    this.lastNetworkEstablishTime = url.getNetworkEstablishTime ();
    long failureDateTime = -1;
    // was the flag statusType set correctly?
    synchronized (failureVector) {
      // The caller's status type is applied only while the URL still carries status type 1. An
      // already classified URL keeps its own type.
      if (url.getStatusType() == 1)
        url.setStatusType(statusType);
      PerformanceDataRecordFailureInfo failureInfo = null;
      synchronized (this) {
        if (dataType == TYPE_NO_TYPE)
          dataType = TYPE_PERFORMANCE_DATA;
        failedCount ++;
      }
      // A limit of 0 means the number of stored failure snapshots is unlimited.
      if (performanceData.getMaxErrorSnapshots() == 0 || failureVector.size() < performanceData.getMaxErrorSnapshots()) {
        // create and add only to the vector if the maximum is not reached
        // no more memory for detail failure information: count the failure only
        if (performanceData.getMaxErrorSnapshotsMemory() != -1 && !performanceData.hasMoreErrorSnapshotMemory (failureActionType)) {
          basicFailureMap.addFailureEntry (url.getStatusType(), url.getStatus(), System.currentTimeMillis());
          return;
        }
        String urlHashKey = failureUrlHashtable.put (url); 
        long approxSize = failureUrlHashtable.getApproximateSize (urlHashKey);
        failureInfo = new PerformanceDataRecordFailureInfo (this, title, urlHashKey, videoBuffer, algorithms);
        failureVector.addElement (failureInfo);
        approxSize += failureInfo.getApproximateSize ();
        // The estimated size of both the stored URL and the failure info is charged against the
        // shared error snapshot budget checked above.
        performanceData.addToErrorSnapshotMemory (approxSize);
        failureDateTime = failureInfo.getFailureDate ().getTime ();
      }
    } // end of exclusive failureVector access
    // Every call adds exactly one basic map entry. It uses the stored failure's date when a
    // snapshot was kept, otherwise the current time.
    if (failureDateTime != -1)
      basicFailureMap.addFailureEntry (url.getStatusType(), url.getStatus(), failureDateTime);
    else
      basicFailureMap.addFailureEntry (url.getStatusType(), url.getStatus(), System.currentTimeMillis());
  }
  
  /**
   * get failure description objects
   * @return array of failure description objects
   */
  public PerformanceDataRecordFailureInfo[] getFailureInfo () {
    
    PerformanceDataRecordFailureInfo[] failureInfo = null;
    synchronized (failureVector) {
      failureInfo = new PerformanceDataRecordFailureInfo[failureVector.size()];
      for (int i = 0; i < failureVector.size(); i ++) 
        failureInfo[i] = (PerformanceDataRecordFailureInfo)failureVector.elementAt(i);
    }
    return failureInfo;
  }
  
  /**
   * get failure description object
   * @param nr index of failure info element, begins with 0
   * @return failure description object or null if not available
   */
  public PerformanceDataRecordFailureInfo getFailureInfo (int nr) {
    
    // Only the upper bound is checked. A negative index is passed to Vector.elementAt.
    if (nr >= failureVector.size())
      return null;
    return (PerformanceDataRecordFailureInfo)failureVector.elementAt (nr);
  }
  
  /**
   * get (uncompressed) failed URL
   * @param failure failure info instance
   * @return failed URL or null if not available (e.g. deleted or never)
   * @exception IOException if there are problems with the hashtable or disc
   */
  public HttpTestURL getFailedUrl (PerformanceDataRecordFailureInfo failure) throws IOException {
    return failureUrlHashtable.get (failure.getUrlHashKey());
  }
  
  /**
   * get compressed failed URL
   * @param failure failure info instance
   * @return compressed form of failed URL or null if not available (e.g. deleted or never)
   */
  public byte[] getFailedUrlCompressed (PerformanceDataRecordFailureInfo failure) {
    return failureUrlHashtable.getCompressed (failure.getUrlHashKey());
  }

  /**
   * decompress a compressed failed URL
   * @param urlCompressed compressed URL
   * @return failed URL
   * @exception IOException if the compressed data cannot be read
   */
  public static HttpTestURL decompressFailedUrl (byte[] urlCompressed) throws IOException {
    
    ByteArrayInputStream  bis;
    InflaterInputStream   zis;
    DataInputStream       dis;
    
    // The bytes are deflate data wrapping an HttpTestURL in its own stream format.
    bis = new ByteArrayInputStream (urlCompressed);
    zis = new InflaterInputStream (bis);
    dis = new DataInputStream (zis);
    HttpTestURL url = new HttpTestURL();
    url.readObject (dis);
    dis.close();
    zis.close();
    bis.close();
    return url;
  }
  
/**
 * get count of passed calls
 * @return     count of passed calls
 */
  public long getPassedCount() {
    return this.passedCount;
  }
 
  /**
   * get count of failed calls
   * @return     count of failed calls
   */
  public long getFailedCount() {
    return this.failedCount;
  }
 
/**
 * get the average execution time
 * @return     the average execution time or -1 if not avail 
 */
  public long getAverageTime() {
    if (passedCount <= 0)
      return -1;
    else
      return Math.round((double) this.totalTime / (double) this.passedCount);
  }
 
/**
 * get the average maximum execution time
 * @return     the maximum execution time 
 */
  public long getMaxTime() {
    return this.maxTime;
  }
 
/**
 * get the average minimum execution time
 * @return     the minimum execution time
 */
  public long getMinTime() {
    return this.minTime;
  }
 
  /**
   * get percentile
   * @return percentile of all passed values
   */
  public Percentile getPercentile() {
    Percentile pc = new Percentile();
    for (int i = 0; i < dataTickVector.size(); i ++) {
      if (dataTickVector.elementAt(i).isPassedCall())
        pc.add (dataTickVector.elementAt(i).getResponseTime());
    }
    return pc;
  }
  
  /**
   * check if there are minCount >= 1 PerformanceDataTick passed calls
   * @param minCount count to check
   * @return true if there are minCount URL hits found
   */
  public boolean hasMinNumberOfPassedPerformanceDataTicks (int minCount) {
    // Zero or negative minimums are rejected. The scan stops at the first point where enough
    // passed ticks are found.
    if (minCount <= 0)
      throw new RuntimeException ("min. value less or equal 0 not supported");
    int hitCount = 0;
    for (int i = 0; i < dataTickVector.size(); i ++) {
      if (dataTickVector.elementAt(i).isPassedCall()) {
        hitCount ++;
        if (hitCount >= minCount)
          return true;
      }
    }
    return false;
  }
  
  /**
   * get all passed calls
   * @return all passed page breaks and URL ticks
   */
  public PerformanceDataTick[] getPassedPerformanceDataTicks() {
    ArrayList list = new ArrayList (dataTickVector.size());
    for (int i = 0; i < dataTickVector.size(); i ++) {
      if (dataTickVector.elementAt(i).isPassedCall()) {
        list.add (dataTickVector.elementAt(i));
      }
    }
    Object[] objArray = list.toArray();
    PerformanceDataTick[] pftArray = new PerformanceDataTick[objArray.length];
    for (int i = 0; i < objArray.length; i ++)
      pftArray[i] = (PerformanceDataTick)objArray[i];
    return pftArray;
  }
  
  /**
   * get all passed calls from specified point of time (on)
   * @param startMillis start date and time in milliseconds since January 1, 1970 GMT. or -1 for all
   * @param endMillis end date and time in milliseconds since January 1, 1970 GMT. or -1 for all
   * @return result object with all passed page breaks and URL ticks from specified point of time (on)
   */
  public PerformanceDataTickResult getPassedPerformanceDataTicksFromPointInTime 
                                       (long startMillis, long endMillis) {
    PerformanceDataTick pft;
    PerformanceDataTickResult resultObject =
      new PerformanceDataTickResult (startMillis);
    for (int i = 0; i < dataTickVector.size(); i ++) {
      pft = dataTickVector.elementAt(i);
      // Both bounds are inclusive, and -1 leaves that side open.
      if (pft.isPassedCall() && 
          (startMillis == -1 || pft.getDateAndTime() >= startMillis) &&
          (endMillis == -1 || pft.getDateAndTime() <= endMillis)) {
        resultObject.add (dataTickVector.elementAt(i));
      }
    }
    return resultObject;
  }
  
  /**
   * get basic failure map containing count for different status types
   * @return basic failure map
   */
  public PerformanceDataRecordBasicFailureMap getBasicFailureMap () {
    
    return basicFailureMap;
  }
  
/**
 * get the average size
 * @return     the average size
 */
  public long getAverageSize() {
    if (passedCount <= 0)
      return -1;
    else
      return Math.round((double) this.totalSize / (double) this.passedCount);
  }
 
/**
 * get the total size
 * @return     the total size
 */
  public long getTotalSize() {
    return this.totalSize;
  }
  
  /**
   * get received content type information
   * @return MIME content type in upper case or null if not available
   */
  public String getContentType() {
    
    if (this.firstReceivedMimeType == null)
      return null;
    // For "text/html; charset=UTF-8" this returns "TEXT/HTML".
    StringTokenizer st = new StringTokenizer (this.firstReceivedMimeType.trim().toUpperCase(), " ;");
    if (st.hasMoreTokens())
      return st.nextToken();
    return null;    
  }
 
  /**
   * get received content type parameter information
   * @return MIME content type parameter or null if not available
   */
  public String getContentTypeParameter() {
    
    if (this.firstReceivedMimeType == null)
      return null;
    String retValue = null;
    // Same split, without upper-casing. For "text/html; charset=UTF-8" the second token is
    // "charset=UTF-8".
    StringTokenizer st = new StringTokenizer (this.firstReceivedMimeType.trim(), " ;");
    if (st.hasMoreTokens()) {
      st.nextToken(); // skip content type information
      if (st.hasMoreTokens())
        retValue = st.nextToken();
    }
    return retValue;    
  }

  /**
   * return the last valid time of an URL response in milliseconds
   * this does not count executed page breaks
   * @return the last valid URL response time in ms or -1 if this data is not available
   */
  public long getLastValidUrlResponseTime() {
    return this.lastValidUrlResponseTime;
  }
  
  /**
   * get total network establish time sum in milliseconds
   * @return total network establish time sum in milliseconds, -1 none avail (e.g. old current data)
   */
  long getTotalNetworkEstablishTimeSum() {
    return this.totalNetworkEstablishTimeSummary;
  }
  
  /**
   * get total network establish count
   * @return total network establish count
   */
  public long getTotalNetworkEstablishCount() {
    return this.totalNetworkEstablishCount;
  }
  
  /**
   * get the average network establish time
   * @return the network establish time in ms or -1 if this data is not available
   */
  public long getAverageNetworkEstablishTime() {
    // This divides by its own establish count, not passedCount, because only calls with a
    // non-negative establish time were counted.
    if (totalNetworkEstablishTimeSummary < 0) return -1;
    if (totalNetworkEstablishCount <= 0) return -1;
    return Math.round((double) totalNetworkEstablishTimeSummary / 
                                (double) totalNetworkEstablishCount);
  }
  
  /**
   * get the last network establish time
   * @return the last network establish time in ms or -1 if this data is not available
   */
  public long getLastNetworkEstablishTime() {
    return this.lastNetworkEstablishTime;
  }
  
  /**
   * get the average HTTP request transmit time
   * @return the HTTP get hit transmit time in ms or -1 if this data is not available
   */
  public long getAverageRequestTransmitTime() {
    // The transfer phase averages divide by passedCount. -1 in a total means no call reported that
    // phase.
    if (passedCount <= 0) return -1;
    if (totalRequestTransmitTime < 0) return -1;
    return Math.round((double) totalRequestTransmitTime / 
                                (double) passedCount);
  }
  
  /**
   * get the average response header wait time
   * @return average HTTP get hit response header wait time in ms or -1 if this data is not available
   */
  public long getAverageResponseHeaderWaitTime() {
    if (passedCount <= 0) return -1;
    if (totalResponseHeaderWaitTime < 0) return -1;
    return Math.round((double) totalResponseHeaderWaitTime / 
                                (double) passedCount);
  }
  
  /**
   * get the average response header receive time
   * @return the HTTP get hit response header receive time in ms or -1 if this data is not available
   */
  public long getAverageResponseHeaderReceiveTime() {
    if (passedCount <= 0) return -1;
    if (totalResponseHeaderReceiveTime < 0) return -1;
    return Math.round((double) totalResponseHeaderReceiveTime / 
                                (double) passedCount);
  }
  
  /**
   * get the average response content receive time
   * @return The HTTP get hit response content receive time in ms or -1 if this data is not available
   */
  public long getAverageResponseContentReceiveTime() {
    if (passedCount <= 0) return -1;
    if (totalResponseContentReceiveTime < 0) return -1;
    return Math.round((double) totalResponseContentReceiveTime / 
                      (double) passedCount);
  }
  
/**
 * get a string with the average hit text
 * @return     the complete passed values 
 */
  @Override
  public String toString() {
    
    StringBuffer sb;
    synchronized (this) {
      if (dataType == TYPE_PERFORMANCE_DATA) {
        // value text
        sb = new StringBuffer(150);
          sb.append ("passed= ");
          sb.append (passedCount);
          sb.append (", failed= ");
          sb.append (failedCount);
          sb.append (", average time= ");
          // Non-positive values print as "---", so a minimum of exactly 0 ms also shows "---".
          if (this.getAverageTime() > 0)
            sb.append (Lib.formatLong (this.getAverageTime()));
          else
            sb.append ("---");
          sb.append (" ms, min= ");
          if (this.getMinTime() > 0)
            sb.append (Lib.formatLong (this.getMinTime()));
          else
            sb.append ("---");
          sb.append (" ms, max= ");
          if (this.getMaxTime() > 0)
            sb.append (Lib.formatLong (this.getMaxTime()));
          else
            sb.append ("---");
          sb.append (" ms, size= ");
          if (this.getAverageSize() > 0)
            sb.append (Lib.formatLong (this.getAverageSize()));
          else
            sb.append ("---");
          sb.append (" bytes");
        return sb.toString();
      }
      else if (isValidPageBreak()) {
        sb = new StringBuffer (150);
        sb.append (this.getInfoText());
        sb.append (" (");
        sb.append (Lib.formatLong (this.getAveragePageBreakDelay()));
        sb.append (" ms delay)");
        return sb.toString();
      }
      else
        return "[no data]";
    }
  }
  
  /**
   * write object to stream
   * @param stream output stream
   * @exception IOException for problems while writing to the stream
   */
  public void writeObject (DataOutputStream stream) throws IOException {
    this.writeObject (stream, true, true, true, true);
  }
  
  /**
   * write object to stream with influence specification
   * @param stream             output stream
   * @param writeScreenshot    write screeshot image
   * @param writeDataTicks     write data ticks
   * @param writeBasicFailureMap write basic failure map
   * @param writeFailures      write failures
   * @exception IOException for problems while writing to the stream
   */
  public void writeObject (DataOutputStream stream, 
                           boolean writeScreenshot, boolean writeDataTicks,
                           boolean writeBasicFailureMap,
                           boolean writeFailures) throws IOException {
    
    stream.writeInt (this.threadStep);
    stream.writeInt (this.dataType);
    ObjectTransfer.writeObjectString (stream, this.infoText);
    // write here the maximum acceptable response time from V4.5-J
    stream.writeLong (this.maxAcceptableResponseTime);
    // write here the failure action type from V4.2-U
    stream.writeInt (this.failureActionType);
    // write here the screenshot image from V4.0-Y
    if (writeScreenshot) {
      // A presence flag comes before the image, so a null screenshot still occupies one boolean in
      // the stream.
      stream.writeBoolean (this.screenshotImage != null);
      if (this.screenshotImage != null)
        screenshotImage.writeObject (stream);
    }

    stream.writeLong (this.totalPageBreakDelay);
    stream.writeLong (this.totalPageBreakCount);
    stream.writeLong (this.passedCount);
    stream.writeLong (this.failedCount);
    stream.writeLong (this.totalTime);
    stream.writeLong (this.minTime);
    stream.writeLong (this.maxTime);
    stream.writeLong (this.totalSize);
    // write firstReceivedMimeType from V4.5-K
    ObjectTransfer.writeObjectString (stream, this.firstReceivedMimeType);
    // write data tick vector (from V3.8-M)
    if (writeDataTicks) {
      int count = this.dataTickVector.size();
      stream.writeInt (count);
      for (int i = 0; i < count; i ++) 
        this.dataTickVector.elementAt (i).writeObject (stream);
    }
    
    // write here the basic failure map from V 4.2-V
    if (writeBasicFailureMap)
      this.basicFailureMap.writeObject (stream);
    // write failure vector data
    if (writeFailures) {
      synchronized (failureVector) {
        // Holding the failureVector lock keeps the written count equal to the number of entries
        // that follow it.
        stream.writeInt (this.failureVector.size());
        for (int i=0; i<this.failureVector.size(); i++) 
          ((PerformanceDataRecordFailureInfo)failureVector.elementAt(i)).writeObject (stream);
        // write failure URL hashtable
        this.failureUrlHashtable.writeObject (stream);
      }
    }
    
    stream.writeLong (this.totalNetworkEstablishTimeSummary);
    stream.writeLong (this.totalNetworkEstablishCount);
    stream.writeLong (this.totalRequestTransmitTime);
    stream.writeLong (this.totalResponseHeaderWaitTime);
    stream.writeLong (this.totalResponseHeaderReceiveTime);
    stream.writeLong (this.totalResponseContentReceiveTime);    
  }
  
  /**
   * read object from stream
   * @param stream input stream
   * @param version version to read
   * @exception IOException for problems while reading the stream
   */
  public void readObject (DataInputStream stream, String version) throws IOException {
    this.readObject (stream, true, true, true, true, version);
  }
  
  /**
   * read object from stream with influence specification
   * @param stream input stream
   * @param readScreenshot    read screenshot object
   * @param readDataTicks     read data ticks
   * @param readBasicFailureMap read basic failure map
   * @param readFailures      read failures
   * @param version version to read
   * @exception IOException for problems while reading the stream
   */
  public void readObject (DataInputStream stream, boolean readScreenshot, 
                           boolean readDataTicks, boolean readBasicFailureMap, 
                           boolean readFailures, String version) throws IOException {
    
    this.threadStep           = stream.readInt();
    this.dataType             = stream.readInt();
    this.infoText             = ObjectTransfer.readObjectString (stream);
    // read here the maximum acceptable response time from V4.5-J
    if (version.compareTo ("V4.5-J") >= 0)
      this.maxAcceptableResponseTime = stream.readLong();
    // read here the failure action type from V4.2-U
    if (version.compareTo ("V4.2-U") >= 0)
      this.failureActionType    = stream.readInt();
    // read here the screenshot image from V4.0-Y
    if (readScreenshot && version.compareTo ("V4.0-Y") >= 0) {
      if (stream.readBoolean()) {
        this.screenshotImage = new ScreenshotImage();
        this.screenshotImage.readObject (stream);
      }
    }
    
    this.totalPageBreakDelay   = stream.readLong();
    this.totalPageBreakCount   = stream.readLong();
    this.passedCount           = stream.readLong();
    this.failedCount           = stream.readLong();
    this.totalTime             = stream.readLong();
    this.minTime               = stream.readLong();
    this.maxTime               = stream.readLong();
    this.totalSize             = stream.readLong();
    // read firstReceivedMimeType from V4.5-K
    if (version.compareTo ("V4.5-K") >= 0)
      this.firstReceivedMimeType = ObjectTransfer.readObjectString (stream);
    // read data tick vector
    if (readDataTicks && version.compareTo ("V3.8-M") >= 0) {
      int count = stream.readInt ();
      // Ticks are appended to whatever the vector already holds, whereas the basic failure map
      // below is replaced by a new instance.
      for (int i = 0; i < count; i ++) {
        PerformanceDataTick tick = new PerformanceDataTick ();
        tick.readObject (stream, version);
        this.dataTickVector.addElement (tick);
      }
    }
    
    // read here the basic failure map from V 4.2-V
    if (readBasicFailureMap && version.compareTo ("V4.2-V") >= 0) {
      this.basicFailureMap = new PerformanceDataRecordBasicFailureMap ();
      this.basicFailureMap.readObject (stream);
    }
    
    // Unlike the sections above, the failure block has no version gate. It is read whenever the
    // flag is set.
    if (readFailures) {
      // read failure vector data
      int count = stream.readInt();
      for (int i=0; i < count; i++) {
        PerformanceDataRecordFailureInfo failureInfo =
          new PerformanceDataRecordFailureInfo();
        failureInfo.readObject (stream, version);
        this.failureVector.addElement (failureInfo);
      }
      this.failureUrlHashtable.readObject (stream);
    }
    
    this.totalNetworkEstablishTimeSummary  = stream.readLong();
    this.totalNetworkEstablishCount        = stream.readLong();
    this.totalRequestTransmitTime          = stream.readLong();
    this.totalResponseHeaderWaitTime       = stream.readLong();
    this.totalResponseHeaderReceiveTime    = stream.readLong();
    this.totalResponseContentReceiveTime   = stream.readLong();
    
    // build initial basic failure map from failure vector, if something is missing
    if (readBasicFailureMap && readFailures && 
        version.compareTo ("V4.2-V") < 0 && 
        basicFailureMap.getTotalFailureCount() == 0) {
      for (int i = 0; i < failureVector.size(); i ++) {
        PerformanceDataRecordFailureInfo failureInfo = 
          (PerformanceDataRecordFailureInfo)failureVector.elementAt (i);
        HttpTestURL failedUrl = getFailedUrl (failureInfo);
        if (failedUrl != null)
          basicFailureMap.addFailureEntry (failedUrl.getStatusType(), 
                                           failedUrl.getStatus(), 
                                           failureInfo.getFailureDate().getTime());
      }
    }
  }

  /**
   * Shifts every stored timestamp by offset: the basic failure map, each failure info and each
   * data tick. Callers pass the clock difference of a cluster member so merged data share one time
   * base.
   */
  public void correctClusterMemberTime (long offset) {
    basicFailureMap.correctClusterMemberTime (offset);
    for (int i = 0; i < failureVector.size(); i ++) {
      ((PerformanceDataRecordFailureInfo)failureVector.elementAt(i)).
         correctClusterMemberTime (offset);
    }
    PerformanceDataTick pdt;
    int dataTickCount = dataTickVector.size();
    for (int i = 0; i < dataTickCount; i ++) {
      pdt = dataTickVector.elementAt (i);
      pdt.correctClusterMemberTime (offset);
    }
  }
  
  /**
   * add cluster member data record
   * @param record cluster member data record instance
   * @param clusterMemberName   cluster member name instance
   * @param clusterMemberId     cluster member id instance
   * @exception IOException if there are problems with the hashtable or disc
   */
  public void addClusterMemberDataRecord (PerformanceDataRecord record,
                                          String clusterMemberName, 
                                          String clusterMemberId) throws IOException {
    
    // Merges a cluster member's record into this one. Records that never got a type are ignored
    // entirely. For descriptive fields the first non-default value wins. Counters and totals are
    // added, and the -1 sentinels are combined so that "not available" never enters a sum.
    HttpTestURL failedUrl;
    String urlHashKey;
    if (record.dataType == TYPE_NO_TYPE)
      return;
    if (this.dataType == TYPE_NO_TYPE && record.dataType != TYPE_NO_TYPE)
      this.dataType = record.dataType;
    if (this.infoText == null && record.infoText != null)
      this.infoText = new String (record.infoText);
    // take over the maximum acceptable response time if not yet set
    if (this.maxAcceptableResponseTime == -1 && record.maxAcceptableResponseTime >= 0)
      this.maxAcceptableResponseTime = record.maxAcceptableResponseTime;
    // take over a non-default failure action type
    if (this.failureActionType == 2 && 
        record.failureActionType != 2)
      this.failureActionType = record.failureActionType;
    // This takes the image reference itself, so both records point at one screenshot object.
    if (this.screenshotImage == null && record.screenshotImage != null)
      this.screenshotImage = record.screenshotImage;
    totalPageBreakDelay += record.totalPageBreakDelay;  
    totalPageBreakCount += record.totalPageBreakCount;
    passedCount += record.passedCount;
    failedCount += record.failedCount;
    if (record.totalTime > 0)
      totalTime += record.totalTime;
    // minTime and maxTime use -1 as "no passed call yet". A source value of -1 is skipped, and a
    // -1 here is replaced outright. For example, min -1 merged with 40 gives 40, and 40 merged
    // with 25 gives 25.
    if (record.minTime >= 0) {
      if (minTime == -1) 
        minTime = record.minTime;
      else if (record.minTime < minTime)
        minTime = record.minTime;
    }
    if (record.maxTime >= 0) {
      if (maxTime == -1) 
        maxTime = record.maxTime;
      else if (record.maxTime > maxTime)
        maxTime = record.maxTime;
    }
    if (record.totalSize > 0)
      totalSize += record.totalSize;
    if (this.firstReceivedMimeType == null && record.firstReceivedMimeType != null)
      this.firstReceivedMimeType = new String (record.firstReceivedMimeType);
    // add exact copies of the data tick objects into this record
    int dataTickCount = record.dataTickVector.size();
    for (int i = 0; i < dataTickCount; i ++) {
      // The same tick instances are added to this record's vector, so they are shared with the
      // source record rather than copied. correctClusterMemberTime on either record therefore
      // shifts both.
      dataTickVector.addElement (record.dataTickVector.elementAt(i));
    }
    // add to basic failure map
    basicFailureMap.addClusterMemberData (record.basicFailureMap);
    // add all failure info objects as exact copies
    PerformanceDataRecordFailureInfo[] failureInfoArray = record.getFailureInfo();
    for (int i = 0; i < failureInfoArray.length; i ++) {
      // Each failed URL is stored again in this record's hashtable and gets a new key here. The
      // failure info is rebuilt with that key plus the member name and id, so it resolves against
      // this record's table and not the source's.
      failedUrl = record.getFailedUrl (failureInfoArray[i]);
      urlHashKey = failureUrlHashtable.put (failedUrl);
      PerformanceDataRecordFailureInfo pdrfi = 
        new PerformanceDataRecordFailureInfo (failureInfoArray[i], urlHashKey, 
                                              clusterMemberName, clusterMemberId);
      failureVector.addElement (pdrfi);
    }
    // The extended totals start at -1 for "no data". A non-negative source value replaces -1 or is
    // added to an existing sum. For example, -1 plus 300 gives 300, and 300 plus 200 gives 500.
    if (record.totalNetworkEstablishTimeSummary >= 0) {
      if (this.totalNetworkEstablishTimeSummary == -1)
        this.totalNetworkEstablishTimeSummary = record.totalNetworkEstablishTimeSummary;
      else
        this.totalNetworkEstablishTimeSummary += record.totalNetworkEstablishTimeSummary;
    }
    if (record.totalNetworkEstablishCount >= 0) {
      if (this.totalNetworkEstablishCount == -1)
        this.totalNetworkEstablishCount = record.totalNetworkEstablishCount;
      else
        this.totalNetworkEstablishCount += record.totalNetworkEstablishCount;
    }
    if (record.totalRequestTransmitTime >= 0) {
      if (this.totalRequestTransmitTime == -1)
        this.totalRequestTransmitTime = record.totalRequestTransmitTime;
      else
        this.totalRequestTransmitTime += record.totalRequestTransmitTime;
    }
    if (record.totalResponseHeaderWaitTime >= 0) {
      if (this.totalResponseHeaderWaitTime == -1)
        this.totalResponseHeaderWaitTime = record.totalResponseHeaderWaitTime;
      else
        this.totalResponseHeaderWaitTime += record.totalResponseHeaderWaitTime;
    }
    if (record.totalResponseHeaderReceiveTime >= 0) {
      if (this.totalResponseHeaderReceiveTime == -1)
        this.totalResponseHeaderReceiveTime = record.totalResponseHeaderReceiveTime;
      else
        this.totalResponseHeaderReceiveTime += record.totalResponseHeaderReceiveTime;
    }
    if (record.totalResponseContentReceiveTime >= 0) {
      if (this.totalResponseContentReceiveTime == -1)
        this.totalResponseContentReceiveTime = record.totalResponseContentReceiveTime;
      else
        this.totalResponseContentReceiveTime += record.totalResponseContentReceiveTime;
    }
  }
}
