/*
 * Renders a GIF line chart of the number of active threads in each performance snapshot, plotted
 * against the seconds elapsed since the test start. The snapshot and comment arrays are not built
 * here; they are read from WebAdminHashtable under cache ids passed as request parameters. execute
 * reads the parameters and sizes the canvas. It draws the titles and then both scales, so the y
 * range is known before any point is placed. It then plots the curve, overlays the real-time
 * comments and a "Current Time" marker, and returns the image bytes with no-cache headers.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.util.Date;

/**
 * This class produces the real-time diagram of concurrent users.
 * This page is shown in an iframe popup window.
 *
*/

public class PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  public void execute (HttpRequest req,HttpResponse response,HttpdProperties prop)
  throws Exception {


    int clusterJobId=req.getParameterAsInt("clusterJobId");
    String clusterName=Base64Decoder.decodeForCGI(req.getParameterString("clusterNameB64"));
    String loadTestProgramName=Base64Decoder.decodeForCGI(req.getParameterString("loadTestProgramNameB64"));
    int samplingInterval=req.getParameterAsInt("samplingInterval");
    long testStartDate=req.getParameterAsLong("testStartDate");
    long testEndDate=req.getParameterAsLong("testEndDate");
    String performanceDataSnapshotsCacheId=req.getParameterString("performanceDataSnapshotsCacheId");
    String realTimeCommentsCacheId=req.getParameterString("realTimeCommentsCacheId");

    // Both arrays come from the shared WebAdminHashtable by the ids the caller supplied; this
    // method only reads them.
    PerformanceDataSnapshot[] snapa=(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
    PerformanceDataRealTimeComment[] realTimeComments=(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(realTimeCommentsCacheId);

    int i;
    int maxValue;
    // A value of -1 means no point has been placed yet, so the first accepted snapshot gets a star
    // but no connecting line.
    int lastX=-1;
    int lastY=-1;
    int x,y;
    long secondsSinceTestStart;
    long lastSecondsSinceTestStart=-1;
    long value;
    long lastValue=-1;


    // Runs before the ServerImage is created, because the canvas size is taken from getWidth and
    // getHeight on the next line.
    resize(req);

    ServerImage img=new ServerImage("RealTimeActiveUsersDiagram",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
    img.drawImageBorder(ServerImageColor.black());

    int testDurationSeconds;



    // Title
    drawTitle(img,"Concurrent Users"+"   "+samplingInterval+" Sec. Sampling Interval"+"   (Cluster Job "+clusterJobId+")");

    // Elapsed time is rounded to whole seconds for the subtitle; for example, 90400 ms gives 90.
    testDurationSeconds=Math.round((testEndDate-testStartDate)/1000F);
    drawSubTitle(img,loadTestProgramName+" started at "+ZoneTime.dateToShortString(new Date(testStartDate),false)+"  ("+Lib.formatElapsedSeconds(testDurationSeconds)+" elapsed)");

    // x time scale
    drawXTimeScale(img,Math.round((testEndDate-testStartDate)/1000D)+1);

    // y value scale
    maxValue=0;
    // The largest active thread count sets the top of the y axis.
    for (i=0;i<snapa.length;i++) {
      if (snapa[i].getActiveThreadCount()>maxValue)
        maxValue=snapa[i].getActiveThreadCount();
    }
    // The axis never spans less than 0 to 10, so a test with 3 users still gets a readable scale.
    if (maxValue<10)
      maxValue=10;
    drawYValueScaleVerySmall(img,"number of concurrent users",maxValue);

    // Snapshot curve
    for (i=0;i<snapa.length;i++) {
      // Snapshot time is rounded to whole seconds; for example, a snapshot taken 12600 ms after
      // the start lands on second 13.
      secondsSinceTestStart=Math.round((snapa[i].getSnapshotDate().getTime()-testStartDate)/1000D);
      value=snapa[i].getActiveThreadCount();
      // When two snapshots round to the same second, only the first is plotted. Snapshots later
      // than testEndDate are dropped by the next check.
      if (secondsSinceTestStart!=lastSecondsSinceTestStart)
        if (snapa[i].getSnapshotDate().getTime()<=testEndDate) { // skip values out of range
          x=this.transformX(secondsSinceTestStart);
          y=this.transformY(value);
          // Tracks the last plotted value for the red label; it stays -1 when nothing was plotted,
          // and then no label is drawn.
          lastValue=value;
          if ((lastX>=0) && (lastY>=0)) {
            img.setDefaultColor(ServerImageColor.blue());
            img.drawLine(lastX,lastY,x,y);
          }
          // Stars are drawn only for small data sets. The previous point's star is drawn again
          // because the blue line just drawn starts on it.
          if (snapa.length<=50) {
            img.setDefaultColor(ServerImageColor.red());
            img.draw5x5Star(x,y);
            if ((lastX>=0) && (lastY>=0))
              img.draw5x5Star(lastX,lastY);
          }
          lastX=x;
          lastY=y;
          lastSecondsSinceTestStart=secondsSinceTestStart;
        }
    }

    // Draw real-time comments
    this.drawRealTimeComments(img,realTimeComments);
    // Marks the current end of the data at the full elapsed offset in milliseconds, in dark grey.
    this.drawRealTimeComment(img,new PerformanceDataRealTimeComment(testEndDate-testStartDate,"Current Time"),ServerImageColor.darkgrey(),-9);

    // Draw latest snapshot value text
    if (lastValue>=0)
      img.draw5x7Text(Lib.formatLong(lastValue),lastX+7,lastY-5,ServerImageColor.red(),ServerImageColor.prxLightgrey());


    response.setContent(img.getImageBytes());
    // These three headers keep browsers and proxies from caching, so each request of the popup
    // fetches a freshly drawn chart.
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");
    response.setContentType("IMAGE/GIF");
  }

}
