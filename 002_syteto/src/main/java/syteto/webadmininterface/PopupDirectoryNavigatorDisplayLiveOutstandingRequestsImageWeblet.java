/*
 * Renders a GIF line diagram of how many requests await a response at each snapshot, over elapsed
 * test time, for one exec agent and job. execute takes the performance data and snapshots out of
 * WebAdminHashtable using cache ids from the request, and extends the end time to the newest
 * snapshot. It then draws the title, subtitle and x scale through the inherited GenericTimeDiagram
 * helpers. The y scale comes from the largest snapshot value, the curve is plotted directly from
 * the snapshot values, and the average is marked on the y axis. The image bytes are sent with
 * no-cache headers.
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

public class PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface{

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
    ServerImage serverImage = new ServerImage("RealTimeOutstandingRequestsDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());

    //draw title of the diagram
    drawTitle(serverImage, "Users Waiting For Response" + "   " + execAgentPerformanceData.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(xADCDI.getDescription(), 16,"..") + " - Job " + jobId + ")");

    //draw short info text line below of the diagram
    float elapsedTime = (testEndDate - testStartDate)/1000.0f;
    // The elapsed time is rounded to whole seconds for the subtitle; 62400 ms is shown as 62
    // seconds.
    int elapsedTimeI = Math.round(elapsedTime);
    drawSubTitle(serverImage,execAgentPerformanceData.getInfoText()+" started at "+ ZoneTime.dateToShortString(new Date(testStartDate+EXEC_AGENT_DELTA_TIME),false)+"  (" + Lib.formatElapsedSeconds(elapsedTimeI) + " elapsed)");

    //draw x scale
    drawXTimeScale(serverImage, Math.round((testEndDate - testStartDate)/1000.0) + 1L);

    //calc average and max value for y scale
    long maxValue = 0;
    long sumValue = 0;
    for(int i=0;i<performanceDataSnapshots.length;i++){
      if(performanceDataSnapshots[i].getOutstandingRequests() > maxValue) maxValue = performanceDataSnapshots[i].getOutstandingRequests();
      sumValue += performanceDataSnapshots[i].getOutstandingRequests();
    }
    // Small peaks are scaled to at least 10, so a maximum of 3 still gets a 0 to 10 axis.
    if(maxValue < 10) maxValue = 10;
    // -1 stays as the value for an empty snapshot array, which avoids dividing by zero. Values 2,
    // 4 and 6 give 12 / 3 = 4.0.
    float averageValue = -1;
    if(performanceDataSnapshots.length > 0) averageValue = ((float)sumValue)/(float)performanceDataSnapshots.length;

    //draw y scale
    drawYValueScaleVerySmall(serverImage, "number of users waiting for response from the web server", maxValue);

    //draw outstanding requests curve
    int oldX = -1;
    int oldY = -1;
    long oldValue = -1;
    long oldSec = -1;
    // Unlike a curve seeded at the origin, the first point here is the first snapshot itself.
    // Times are rounded to whole seconds, and a later snapshot in the same second is skipped;
    // snapshots at 1200 ms and 1400 ms both round to second 1.
    for(int i=0;i<performanceDataSnapshots.length;i++){
      long sec = Math.round((performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate)/1000.0);
      long value = performanceDataSnapshots[i].getOutstandingRequests();
      if(sec != oldSec){
        int newX = transformX(sec);
        int newY = transformY(value);
        // Holds the last drawn value for the red label placed at the curve's end.
        oldValue = value;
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
    PerformanceDataRealTimeComment currentTimeRealTimeComment = new PerformanceDataRealTimeComment(testEndDate-testStartDate,"Current Time");
    // Marks the current end of the time span, including any extension from newer snapshots.
    drawRealTimeComment(serverImage, currentTimeRealTimeComment, ServerImageColor.darkgrey(),-9);

    //draw last y value
    if(oldValue >= 0){
      serverImage.draw5x7Text(Lib.formatLong(oldValue), oldX+7, oldY-5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
    }

    //draw y value of average value
    if(averageValue > 0){
      int yAxisXStart = transformX(0.0f);
      int yAxisYStart = transformY(averageValue);
      serverImage.setDefaultColor(ServerImageColor.red());
      serverImage.drawLine(yAxisXStart,yAxisYStart,yAxisXStart + 5,yAxisYStart);
      serverImage.draw5x7Text(Lib.formatFloat(averageValue, 1), yAxisXStart + 8,yAxisYStart-8,ServerImageColor.red(),ServerImageColor.prxLightgrey());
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
