/*
 * Renders a GIF scatter chart showing when failures of each error type occurred during a cluster
 * test. The data comes from a merged failure map cached in WebAdminHashtable. execute may push the
 * end time out to the latest failure. It then splits the time span into about 100 columns and,
 * through qantTimeValues, counts each error type's failure times per column. Non-empty columns are
 * plotted as coloured squares, one palette colour per type, and a legend is drawn with each type's
 * total. The info line comes from getTestInfo, which reads the cluster job's input file and the
 * decoded executor annotation.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Vector;

/**
 * This class produces the real-time diagram of error types.
 * This page is shown in an iframe popup window.
 *
*/

public class PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  /**
   * Values of the errorTypesDiagramType parameter; any value other than 2 falls back to all failed
   * URL calls.
   */
  public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS=1;
  public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES=2;

  public void execute (HttpRequest req,HttpResponse response,HttpdProperties prop)
  throws Exception {

    int i,i2;
    int maxValue;
    int x,y;
    String string1;
    StringBuffer sb1;


    int clusterJobId=req.getParameterAsInt("clusterJobId");
    // In this method the selected type changes only the subtitle text; the plotted data always
    // comes from the same failure map.
    int errorTypesDiagramType=DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;
    if (req.getParameterAsInt("errorTypesDiagramType")==DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
      errorTypesDiagramType=DIAGRAM_TYPE_ONLY_SESSION_FAILURES;
    long testStartDate=req.getParameterAsLong("testStartDate");
    long testEndDate=req.getParameterAsLong("testEndDate");
    String executorsAnnotationB64=req.getParameterString("executorsAnnotationB64");
    String mergedOverallBasicFailureMapCacheId=req.getParameterString("mergedOverallBasicFailureMapCacheId");
    String clusterRealTimeCommentsCacheId=req.getParameterString("clusterRealTimeCommentsCacheId");

    PerformanceDataRecordBasicFailureMap basicFailureMap=(PerformanceDataRecordBasicFailureMap)WebAdminHashtable.getAttribute(mergedOverallBasicFailureMapCacheId);

    // Extend the end date if the last error occurred later
    long latestFailureTime=basicFailureMap.getTotalLatestFailureTime();
    // A latest failure time of -1 leaves the end unchanged. Otherwise, failures recorded after
    // testEndDate widen both the x scale and the buckets so they stay in range.
    if ((latestFailureTime!=-1) && (latestFailureTime>testEndDate))
      testEndDate=latestFailureTime;


    resize(req);

    ServerImage img=new ServerImage("RealTimeClusterErrorTypesTimeDiagram",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
    img.drawImageBorder(ServerImageColor.black());

    // x time scale
    drawXTimeScale(img,Math.round((testEndDate-testStartDate)/1000D)+1);


    // Title
    drawTitle(img,"Real-Time Profile of Error Types"+"   (Cluster Job "+clusterJobId+")");

    string1="All failed URL Calls";
    if (errorTypesDiagramType==DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
      string1="Session Failures only";
    // The total failure count goes into the subtitle, with the singular form used only for exactly
    // one error.
    i=basicFailureMap.getTotalFailureCount();
    string1+=" ("+i+" Error"+(((i==1) ? ("") : ("s")))+")";
    drawSubTitle(img,string1);


    drawInfo(img,getTestInfo(clusterJobId,Math.round((testEndDate-testStartDate)/1000D),executorsAnnotationB64));

    // Determine time scale
    int pixelCount=100;
    // For example, a 250000 ms span gives 2500 ms per column. Math.max keeps the value at least 1
    // when the span is under 50 ms and would otherwise round to 0.
    long timeValueResolutionMillis=Math.max(1,Math.round((testEndDate-testStartDate)/((double)pixelCount))); // one column stands for a certain period of time

    // y value scale
    maxValue=10;
    // v2 holds one int bucket array per key, in the same order as basicFailureMapKeys.
    Vector v2=new Vector();
    int[] valueQant;
    // Keys with the most failures come first, so they receive the first palette colours and are
    // kept when the palette runs out.
    PerformanceDataRecordBasicFailureMapKey[] basicFailureMapKeys=basicFailureMap.getKeysSortedByReverseFailureCount();
    for (i=0;i<basicFailureMapKeys.length;i++) {
      long[] values=basicFailureMap.getFailureTimes(basicFailureMapKeys[i]);
      // Every key's buckets count toward maxValue, including keys that are later cut off for lack
      // of a colour.
      valueQant=qantTimeValues(values,testStartDate,testEndDate,timeValueResolutionMillis);
      v2.addElement(valueQant);
      for (i2=0;i2<valueQant.length;i2++)
        if (valueQant[i2]>maxValue)
          maxValue=valueQant[i2];

    }
    drawYValueScaleSmall(img,"number of errors per error type",maxValue);

    // Produce diagram
    Vector colorList=new Vector();
    Vector errorTypesList=new Vector();
    for (i=0;i<basicFailureMapKeys.length;i++) {
      valueQant=(int[])v2.elementAt(i);
      // Error types beyond the palette size are neither plotted nor shown in the legend.
      if (i>=ServerImagePieChartItemList.COLOR_LIST.length)
        break;
      errorTypesList.addElement(basicFailureMapKeys[i]);
      colorList.addElement(ServerImagePieChartItemList.COLOR_LIST[i]);
      for (i2=0;i2<valueQant.length;i2++) {
        if (valueQant[i2]>0) {
          // The bucket index times the column width, converted to seconds, gives the x position;
          // for example, bucket 4 at 2500 ms lands at 10 s.
          x=transformX(i2*timeValueResolutionMillis/1000F);
          y=transformY(valueQant[i2]);
          img.setDefaultColor(ServerImageColor.black());
          // A black 7x7 square under a coloured 5x5 square leaves a one-pixel black outline around
          // each point.
          img.fillRect(x-3,y-3,7,7);
          img.setDefaultColor(ServerImagePieChartItemList.COLOR_LIST[i]);
          img.fillRect(x-2,y-2,5,5);
        }
      }
    }


    // Draw legend
    int fillRectSize=9;
    // The legend sits 40 pixels to the right of the plot area.
    int fillRectXStart=this.getLB()+this.getW()+40;
    int fillRectYStart;
    for (i=errorTypesList.size()-1;i>=0;i--) {
      // Rows are stacked upward 17 pixels apart: the last entry sits lowest, so the most frequent
      // error type ends up at the top.
      fillRectYStart=this.getTB()+this.getH()-26-(errorTypesList.size()-1-i)*17;
      img.setDefaultColor((ServerImageColor)colorList.elementAt(i));
      img.fillRect(fillRectXStart,fillRectYStart,fillRectSize,fillRectSize);
      img.setDefaultColor(ServerImageColor.black());
      img.drawRect(fillRectXStart,fillRectYStart,fillRectSize,fillRectSize);
      PerformanceDataRecordBasicFailureMapKey key=(PerformanceDataRecordBasicFailureMapKey)errorTypesList.elementAt(i);
      int statusType=key.getStatusType();
      int statusCode=key.getStatusCode();
      int errorCount=basicFailureMap.getFailureCount(key);
      sb1=new StringBuffer(40);
      if (statusType!=10) { // 10 = failed HTTP status
        sb1.append(HttpTestURL.statusTypeToString(statusType,basicFailureMap.getErrorStatusTypeTranslationTable()));
      }
      else {
        // For failed HTTP statuses the label is the status text, plus the numeric code when it is
        // positive. Status 200 also gets the status type name.
        sb1.append(HttpTestURL.httpStatusToString(statusCode));
        if (statusCode>0)
          sb1.append(" - "+statusCode);
        if (statusCode==200) {
          sb1.append(" - "+HttpTestURL.statusTypeToString(statusType,basicFailureMap.getErrorStatusTypeTranslationTable()));
        }
      }
      // The count is pluralised only when there is more than one error.
      sb1.append(" ("+errorCount+" Error");if (errorCount>1) sb1.append("s");sb1.append(")");
      img.draw6x8Text(sb1.toString(),fillRectXStart+20,fillRectYStart+2);
    }




    // Draw real-time comments
    PerformanceDataRealTimeComment[] realTimeComments=(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(clusterRealTimeCommentsCacheId);
    // A missing comment array is allowed here; only the "Current Time" marker is drawn then.
    if (realTimeComments!=null) {
      this.drawRealTimeComments(img,realTimeComments);
    }
    this.drawRealTimeComment(img,new PerformanceDataRealTimeComment(testEndDate-testStartDate,"Current Time"),ServerImageColor.darkgrey(),-9);


    // No-cache headers force the popup to fetch a newly drawn image on each request.
    response.setContent(img.getImageBytes());
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");
    response.setContentType("IMAGE/GIF");
  }


  /**
   * Count the number of values per "pixelCount" (e.g. 100) time units.
  */

  private int[] qantTimeValues(long[] timeValues,long beginTime,long endTime,long timeValueResolutionMillis) {
    // Columns are sized so that a failure at the span's end still gets its own slot. For example,
    // 250000 ms at 2500 ms per column gives 101 counters.
    long timeSpan=endTime-beginTime;
    int[] newTimeValueArray=new int[Math.round((float)timeSpan/timeValueResolutionMillis)+1];
    // The column width is recomputed from the array length; 250000 / (101 - 1) gives 2500 ms
    // again.
    long timeValueResolution_Millis=Math.round(timeSpan/((double)newTimeValueArray.length-1)); // one column stands for a certain period of time
    for (int i=0;i<newTimeValueArray.length;i++) { // initialize time value array
      newTimeValueArray[i]=0;
    }
    int arrayIndex;
    long l1;
    for (int i=0;i<timeValues.length;i++) {
      l1=(timeValues[i]-beginTime);
      // A failure 11200 ms after the start maps to round(11200 / 2500) = round(4.48) = 4.
      arrayIndex=Math.round(l1/((float)timeValueResolution_Millis));
      if (arrayIndex>=newTimeValueArray.length)
        arrayIndex=newTimeValueArray.length-1; // rounding error correction
      newTimeValueArray[arrayIndex]++;
    }

    return newTimeValueArray;
  }

  private String getTestInfo(int clusterJobId,long testDurationSeconds,String executorsAnnotationB64)
  throws IOException {
    ClusterJobInputFile clusterJobInputFile;
    // The job's input file supplies the load test file name and the planned number of parallel
    // users shown in the info line.
    clusterJobInputFile=PopupClusterStartFinalIframeWeblet.hashgetClusterJobInputFile(clusterJobId,new JobControllerNetCmd());
    int testDurationSecondsSinceTestStart=(int)testDurationSeconds;

    StringBuffer sb1=new StringBuffer(128);
    sb1.append("Load Test: ");
    sb1.append(clusterJobInputFile.getLoadTestFilename());

    sb1.append("  ");
    sb1.append(ZoneTime.dateToShortString(false));

    sb1.append("  ");
    sb1.append("Elapsed Time: ");
    sb1.append(Lib.formatElapsedSeconds(testDurationSecondsSinceTestStart));

    sb1.append("  ");
    sb1.append("User: ");
    sb1.append(clusterJobInputFile.getPlannedParallelUsers());

    String userAnnotation=Base64Decoder.decodeForCGI(executorsAnnotationB64);
    // An empty annotation adds nothing. Otherwise the annotation is wrapped in quotes after
    // passing through Lib.truncateString with a limit of 40 and "..".
    if (userAnnotation.length()>0) {
      sb1.append("  ");
      sb1.append("\"");
      sb1.append(Lib.truncateString(userAnnotation,40,".."));
      sb1.append("\"");
    }
    return sb1.toString();
  }

}
