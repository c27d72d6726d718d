/*
 * Renders a GIF line diagram of network throughput over elapsed test time for one exec agent and
 * job, as the answer to an HTTP request. execute reads cache ids from the request and pulls the
 * performance data and the snapshot array from WebAdminHashtable. It then draws the title,
 * subtitle and scales through the inherited GenericTimeDiagram helpers. Throughput for each
 * interval is derived from differences between the cumulative byte totals of successive snapshots,
 * and the curve, comment bars and labels follow. The code calls resize before reading getWidth and
 * getHeight, and it draws both scales before its first transformX or transformY call.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.util.Date;
import java.util.Vector;

public class PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface{

  public void execute(HttpRequest request,HttpResponse response,HttpdProperties props) throws Exception{

    //get request parameters
    int jobId = request.getParameterAsInt("jobId");
    long EXEC_AGENT_ID = request.getParameterAsLong("execAgentId");
    long EXEC_AGENT_DELTA_TIME = request.getParameterAsLong("execAgentDeltaTime");
    String EXEC_AGENT_PERFORMANCE_DATA_CACHE_ID = request.getParameterString("execAgentPerformanceDataCacheId");
    String PERFORMANCE_DATA_SNAPSHOTS_CACHE_ID = request.getParameterString("performanceDataSnapshotsCacheId");

    //get ExecAgent data
    ExecAgentConnectDataItem xADCDI;
    xADCDI = WebAdmin.getExecAgentConnectDataList().getDataItem(EXEC_AGENT_ID);
    ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(xADCDI);

    //get data from cache
    ExecAgentPerformanceData execAgentPerformanceData;
    // If the lookup yields null, the first method call on this object throws NullPointerException.
    execAgentPerformanceData = (ExecAgentPerformanceData)WebAdminHashtable.getAttribute(EXEC_AGENT_PERFORMANCE_DATA_CACHE_ID);

    //read performance data snapshots from cache
    PerformanceDataSnapshot [] performanceDataSnapshots;
    performanceDataSnapshots  = (PerformanceDataSnapshot[] )WebAdminHashtable.getAttribute(PERFORMANCE_DATA_SNAPSHOTS_CACHE_ID);

    //get elapsed time from PerformanceData
    long testStartDate = execAgentPerformanceData.getTestStartDate();
    long testEndDate = execAgentPerformanceData.getTestEndDate();

    //increase end date if there is a more current snapshot
    for(int i=0;i<performanceDataSnapshots.length;i++){
      long snapshotDate = performanceDataSnapshots[i].getSnapshotDate().getTime();
      if(snapshotDate > testEndDate){
        testEndDate = snapshotDate;
      }
    }

    //init image
    resize(request);
    ServerImage serverImage = new ServerImage("RealTimeNetworkThroughputDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());

    //draw title of the diagram
    drawTitle(serverImage, "Network Throughput" + "   " + execAgentPerformanceData.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(xADCDI.getDescription(), 24,"..") + " - Job " + jobId + ")");

    //draw short info text line below of the diagram
    float elapsedTime = (testEndDate - testStartDate)/1000.0f;
    // The elapsed time is rounded to whole seconds for the subtitle, so 62400 ms becomes 62.4 and
    // then 62.
    int elapsedTimeI = Math.round(elapsedTime);
    // The start time shown is shifted by the agent's delta time, while the plotted times stay
    // relative to the unshifted test start.
    drawSubTitle(serverImage,execAgentPerformanceData.getInfoText()+" started at "+ ZoneTime.dateToShortString(new Date(testStartDate+EXEC_AGENT_DELTA_TIME),false)+"  (" + Lib.formatElapsedSeconds(elapsedTimeI) + " elapsed)");

    //draw x scale
    drawXTimeScale(serverImage, Math.round((testEndDate - testStartDate)/1000.0) + 1L);

    //calc throughput
    Vector times = new Vector();
    Vector throughput = new Vector();
    times.addElement(new Long(0));
    throughput.addElement(new Float(0));
    // Both start at zero, so the first kept snapshot's throughput is its whole byte total divided
    // by its millisecond offset from the test start.
    long lastTime = 0;
    long lastNetworkSize = 0;
    float thisThroughput;
    for(int i=0;i<performanceDataSnapshots.length;i++){
      long time = performanceDataSnapshots[i].getSnapshotDate().getTime()-testStartDate;
      long networkSize = performanceDataSnapshots[i].getTotalSizeSum();
      // Skipping a snapshot with the same time as the last kept one avoids a zero divisor, which
      // would yield an infinite or NaN value. A snapshot with a negative total is also skipped,
      // and the next valid snapshot is measured against the last kept one.
      if(time != lastTime && networkSize >=0){
        // For example, 1,250,000 more bytes over 2000 ms gives 625 bytes/ms, times 8 is 5000, and
        // divided by 1000 is 5 Mbit/s.
        thisThroughput = ((float)(networkSize - lastNetworkSize))/((float)(time-lastTime)) *8 / 1000f;  //bytes per millisecond to megabits per second
        times.addElement(new Long(time));
        throughput.addElement(new Float(thisThroughput));
        lastTime = time;
        lastNetworkSize = networkSize;
      }
    }

    //calc max value for y scale
    float maxValue = 0f;
    for(int i=0;i<throughput.size();i++){
      float floatValue = ((Float)throughput.elementAt(i)).floatValue();
      if( floatValue > maxValue) maxValue = floatValue;
    }
    // The overall throughput is scaled by the same factor as the interval values, and the y scale
    // is stretched so that it stays visible even above the peak.
    float yAxisValueMin = execAgentPerformanceData.getTotalNetworkThroughput() * 8 / 1000f;
    if(yAxisValueMin > maxValue) maxValue = yAxisValueMin;
    // The floor of 1 keeps the scale non-degenerate when no traffic was measured.
    if(maxValue < 1) maxValue = 1;

    //draw y scale
    drawYValueScaleVerySmall(serverImage, "overall network throughput in megabits per second", maxValue);

    //draw throughput curve
    int oldX = -1;
    int oldY = -1;
    float oldValue = -1f;
    long oldSec = -1;
    for(int i=0;i<throughput.size();i++){
      // Times are rounded to whole seconds, and only the first point that falls in a given second
      // is drawn; points at 1200 ms and 1400 ms both map to second 1.
      long sec = Math.round(((Long)times.elementAt(i)).longValue() / 1000.0);
      float floatValue = ((Float)throughput.elementAt(i)).floatValue();
      if(sec != oldSec){
        int newX = transformX(sec);
        int newY = transformY(floatValue);
        // Remembers the last drawn value for the label placed after the loop.
        oldValue = floatValue;
        //draw line
        if(oldX >= 0 && oldY >= 0){
          serverImage.setDefaultColor(ServerImageColor.blue());
          serverImage.drawLine(oldX,oldY,newX,newY);
        }
        //draw mark
        if(performanceDataSnapshots.length <= 50){
          serverImage.setDefaultColor(ServerImageColor.red());
          serverImage.draw5x5Star(newX,newY);
          if(oldX >= 0 && oldY >= 0) serverImage.draw5x5Star(oldX,oldY);
        }
        oldX = newX;
        oldY = newY;
        oldSec = sec;
      }
    }

    drawRealTimeComments(serverImage, execAgentPerformanceData.getRealTimeComments());
    // The Current Time bar sits at the end offset, which includes any extension from newer
    // snapshots.
    PerformanceDataRealTimeComment currentTimeRealTimeComment = new PerformanceDataRealTimeComment(testEndDate-testStartDate,"Current Time");
    drawRealTimeComment(serverImage, currentTimeRealTimeComment, ServerImageColor.darkgrey(),-9);

    //draw last y value
    if(oldValue >= 0){
      serverImage.draw5x7Text(Lib.formatFloat(oldValue, 1), oldX+7, oldY-5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
    }

    //draw y value of total network throughput
    if(yAxisValueMin > 0){
      int yAxisXStart = transformX(0.0f);
      int yAxisYStart = transformY(yAxisValueMin);
      serverImage.setDefaultColor(ServerImageColor.red());
      serverImage.drawLine(yAxisXStart,yAxisYStart,yAxisXStart + 5,yAxisYStart);
      serverImage.draw5x7Text(Lib.formatFloat(yAxisValueMin, 1), yAxisXStart + 8,yAxisYStart-8,ServerImageColor.red(),ServerImageColor.prxLightgrey());
    }

    //set image content
    response.setContent(serverImage.getImageBytes());

    //set no caching http header
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");

    //set content type so the browser can identify the data
    response.setContentType("IMAGE/GIF");
  }

}
