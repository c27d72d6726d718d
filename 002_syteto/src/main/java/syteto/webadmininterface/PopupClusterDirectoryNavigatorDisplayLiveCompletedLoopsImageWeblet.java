/*
 * Renders a GIF chart of completed loops per minute. The rates are derived from the cumulative
 * passed-loop counters of successive performance snapshots, and a short red mark shows the overall
 * average. execute first turns the cached snapshots into two parallel Vectors: elapsed
 * milliseconds in v1 and rate in v2, seeded with a point at (0, 0). From these it computes the
 * average and a y scale covering both the peak rate and the average. It then plots the points the
 * same way as the active-users chart. Comments, the "Current Time" marker and no-cache headers
 * follow.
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
import java.util.Vector;

/**
 * This class produces the real-time diagram of successfully completed loops per minute.
 * This page is shown in an iframe popup window.
 *
*/

public class PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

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

    PerformanceDataSnapshot[] snapa=(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
    PerformanceDataRealTimeComment[] realTimeComments=(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(realTimeCommentsCacheId);

    int i;
    float maxValue;
    int lastX=-1;
    int lastY=-1;
    int x,y;
    long secondsSinceTestStart;
    long lastSecondsSinceTestStart=-1;
    float value;
    float lastValue=-1;

    // v1 and v2 are always grown together, so index i in both describes one plotted point.
    Vector v1=new Vector();
    Vector v2=new Vector();
    float f1,f2;
    long l1,l2;
    long lastTime=0;
    long lastPassedLoops=0;
    // For a 10-second sampling interval this is 8000 ms; only gaps strictly longer than that
    // produce a rate.
    long minimumIntervalSeconds=Math.round(samplingInterval*1000D*0.8D); // 80% of the sampling interval, in milliseconds
    float overallCompletedLoopsPerMinute;
    float testDurationMinutes;
    float floatNumber1;


    resize(req);

    ServerImage img=new ServerImage("RealTimeCompletedLoopsDiagram",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
    img.drawImageBorder(ServerImageColor.black());

    int testDurationSeconds;



    // Title
    drawTitle(img,"Completed Loops per Minute"+"   "+samplingInterval+" Sec. Sampling Interval"+"   (Cluster Job "+clusterJobId+")");

    testDurationSeconds=Math.round((testEndDate-testStartDate)/1000F);
    drawSubTitle(img,loadTestProgramName+" started at "+ZoneTime.dateToShortString(new Date(testStartDate),false)+"  ("+Lib.formatElapsedSeconds(testDurationSeconds)+" elapsed)");

    // x time scale
    drawXTimeScale(img,Math.round((testEndDate-testStartDate)/1000D)+1);


    // collect values
    v1.addElement(new Long(0)); // start point 
    v2.addElement(new Float(0F));
    // Each accepted snapshot yields a rate measured against the previously accepted one, not
    // against its direct predecessor.
    for (i=0;i<snapa.length;i++) {
      // Elapsed milliseconds since test start; a snapshot with the same elapsed time as the last
      // accepted one is skipped.
      l1=snapa[i].getSnapshotDate().getTime()-testStartDate;
      l2=snapa[i].getPassedLoops();
      if (l1!=lastTime)  // don't produce double values
        if (l2>=0) {
          f1=l1-lastTime;
          f2=l2-lastPassedLoops;
          // Loops per millisecond scaled to per minute; for example, 50 loops over 10000 ms gives
          // 50 / 10000 * 60000 = 300.
          floatNumber1=f2/(f1)*1000F*60F;
          // A gap that is too short, or a counter that went down, is rejected without moving
          // lastTime and lastPassedLoops. The next snapshot is therefore measured over the longer
          // span.
          if ((f1>minimumIntervalSeconds) && (floatNumber1>=0)) {
            v1.addElement(new Long(l1));
            v2.addElement(new Float(floatNumber1));
            lastTime=l1;
            lastPassedLoops=l2;
          }
        }
    }



    // average completed loops per minute
    overallCompletedLoopsPerMinute=-1;
    // The average uses the counter of the last accepted snapshot and the exact duration in
    // minutes. For example, 600 loops over 5 minutes gives 120. A test of zero length gets no
    // average.
    if (lastPassedLoops>0) {
      testDurationMinutes=(testEndDate-testStartDate)/(1000F*60);
      if (testDurationMinutes>0) {
        overallCompletedLoopsPerMinute=(float)lastPassedLoops/testDurationMinutes;
      }
    }


    // y value scale
    maxValue=0;
    // The y scale also includes the average, so the average mark always falls inside the axis.
    for (i=0;i<v2.size();i++) {
      if (((Float)v2.elementAt(i)).floatValue()>maxValue)
        maxValue=((Float)v2.elementAt(i)).floatValue();
    }
    if (overallCompletedLoopsPerMinute>maxValue)
      maxValue=overallCompletedLoopsPerMinute;
    if (maxValue<10)
      maxValue=10;
    drawYValueScaleVerySmall(img,"number of successful completed loops per minute (sessions per minute)",maxValue);



    // Snapshot curve
    for (i=0;i<v2.size();i++) {
      // v1 holds milliseconds; the x position uses rounded seconds, just as the snapshot times do
      // in the active-users chart.
      secondsSinceTestStart=Math.round(((Long)v1.elementAt(i)).longValue()/1000D);
      value=((Float)v2.elementAt(i)).floatValue();
      if (secondsSinceTestStart!=lastSecondsSinceTestStart)
        if ((testStartDate+((Long)v1.elementAt(i)).longValue())<=testEndDate) { // skip values out of range
          x=this.transformX(secondsSinceTestStart);
          y=this.transformY(value);
          lastValue=value;
          if ((lastX>=0) && (lastY>=0)) {
            img.setDefaultColor(ServerImageColor.blue());
            img.drawLine(lastX,lastY,x,y);
          }
          // The star threshold counts raw snapshots, not accepted points; for example, 60
          // snapshots reduced to 40 points still get no stars.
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
    this.drawRealTimeComment(img,new PerformanceDataRealTimeComment(testEndDate-testStartDate,"Current Time"),ServerImageColor.darkgrey(),-9);

    // Draw latest snapshot value text
    if (lastValue>=0)
      img.draw5x7Text(Lib.formatFloat(lastValue,1),lastX+7,lastY-5,ServerImageColor.red(),ServerImageColor.prxLightgrey());

    // Draw overall average value line
    if (overallCompletedLoopsPerMinute>0) {
      // transformX(0F) is the left edge of the time axis. A 5-pixel tick is drawn at the average's
      // height, with its value printed to the right.
      x=transformX(0F);  // 0 = the beginning
      y=transformY(overallCompletedLoopsPerMinute);
      img.setDefaultColor(ServerImageColor.red());
      img.drawLine(x,y,x+5,y);
      img.draw5x7Text(Lib.formatFloat(overallCompletedLoopsPerMinute,1),x+8,y-8,ServerImageColor.red(),ServerImageColor.prxLightgrey());
    }


    // Same no-cache header set as the other live charts, so the popup image is always redrawn.
    response.setContent(img.getImageBytes());
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");
    response.setContentType("IMAGE/GIF");
  }

}
