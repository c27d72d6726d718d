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

/**
 * Renders a GIF time diagram of TCP connect times for a running job. The data comes from objects
 * cached in WebAdminHashtable by the calling page.
 */
public class PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
{

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties staticProperties) throws Exception
  {
    int jobId = request.getParameterAsInt("jobId");
    long execAgentId = request.getParameterAsLong("execAgentId");
    // This offset is applied only to the start time shown in the subtitle. All plotted times stay
    // relative to testStartDate.
    long execAgentDeltaTime = request.getParameterAsLong("execAgentDeltaTime");
    String execAgentPerformanceDataCacheId = request.getParameterString("execAgentPerformanceDataCacheId");
    String performanceDataSnapshotsCacheId = request.getParameterString("performanceDataSnapshotsCacheId");

    ExecAgentConnectDataItem execagent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
    ExecAgentNetCmd loadtestProgram = new ExecAgentNetCmd(execagent);

    // Both objects must already be stored under these cache ids when the image is requested.
    ExecAgentPerformanceData execAgentPerformanceData = (ExecAgentPerformanceData) WebAdminHashtable.getAttribute(execAgentPerformanceDataCacheId);
    PerformanceDataSnapshot[] performanceDataSnapshots = (PerformanceDataSnapshot[]) WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);

    // get the loadtest data
    long testStartDate = execAgentPerformanceData.getTestStartDate();
    long testEndDate = execAgentPerformanceData.getTestEndDate();

    // extend the end time up to the latest snapshot
    for (int i=0; i<performanceDataSnapshots.length; i++)
    {
      long t = performanceDataSnapshots[i].getSnapshotDate().getTime();
      if (t > testEndDate)
      {
        testEndDate = t;
      }
    }

    // if required, set the new resolution of the image
    resize(request);

    // make time diagram
    ServerImage sg = new ServerImage("RealTimeNetworkEstablishTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

    // top, bottom, left and right border ...
    sg.drawImageBorder(ServerImageColor.black());
    //
    // title
    drawTitle(sg, "TCP Socket Connect Time" + "   " + execAgentPerformanceData.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(execagent.getDescription(), 19, "..") + " - Job " + jobId + ")");
    //
    // subtitle with start time and elapsed time
    int certainSeconds = Math.round((testEndDate - testStartDate) / 1000f);
    drawSubTitle(sg, execAgentPerformanceData.getInfoText() + " started at " + ZoneTime.dateToShortString(new Date(testStartDate + execAgentDeltaTime), false) + "  (" + Lib.formatElapsedSeconds(certainSeconds) + " elapsed)");

    // x time scale depends on the test's runtime ...
    drawXTimeScale(sg, Math.round((testEndDate - testStartDate) / 1000d) + 1);

    // maximum of the actual values
    long maxValue = 0;
    // Failed connects are stored as -1, so they never raise the maximum.
    for (int i=0; i<performanceDataSnapshots.length; i++)
    {
      if (performanceDataSnapshots[i].getActualNetworkEstablishTime() > maxValue)
      {
        maxValue = performanceDataSnapshots[i].getActualNetworkEstablishTime();
      }
    }

    // the average can be more than the actual values
    long averageNetworkEstablishTime = execAgentPerformanceData.getAverageNetworkEstablishTime();
    // The average is included so that its axis mark, drawn below, stays inside the scale.
    if (averageNetworkEstablishTime > maxValue)
    {
      maxValue = averageNetworkEstablishTime;
    }

    // the scale covers at least 10 milliseconds
    if (maxValue < 10)
    {
      maxValue = 10;
    }

    // y value scale is the time in milliseconds
    drawYValueScaleVerySmall(sg, "time to establish a tcp network connection to the web server in milliseconds", maxValue);

    // plot the data points of the highlighted line
    int actualX, actualY, lastActualX = -1, lastActualY = -1;
    long actualRoundTime;
    long actualEstablishTime;
    long lastRoundTime = -1;
    long lastEstablishTime = -1;
    boolean isCurrentFailure;
    boolean isLastFailure = false;

    // rounds
    for (int i = 0; i < performanceDataSnapshots.length; i++)
    {

      // round
      actualRoundTime = Math.round((performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate) / 1000d);

      // snapshots of the round
      actualEstablishTime = performanceDataSnapshots[i].getActualNetworkEstablishTime();

      // only one data point per second
      if (actualRoundTime != lastRoundTime)
      {

        // failure without any successful connect before? skip it
        isCurrentFailure = (actualEstablishTime == -1);
        if (isCurrentFailure)
        {
          boolean noSuccessTillNow = true;
          // Failures before the first successful connect are never plotted.
          for (int ii = i - 1; ii >= 0; ii--)
          {
            long actualEstablishTimeTemp = performanceDataSnapshots[ii].getActualNetworkEstablishTime();
            if (actualEstablishTimeTemp != -1)
            {
              noSuccessTillNow = false;
              break;
            }
          }

          // no success yet?
          if (noSuccessTillNow)
          {
            continue;
          }

          // use 0 milliseconds
          actualEstablishTime = 0;
        }

        // scale data points
        actualX = transformX(actualRoundTime);
        actualY = transformY(actualEstablishTime);

        // any data point available already?
        if ((lastActualX >= 0) && (lastActualY >= 0))
        {
          // 200 milliseconds define the visual "maximum good enough network time" before a network
          // time warning starts
          if ((actualEstablishTime < 200) && (lastEstablishTime < 200) && !isCurrentFailure)
          {
            sg.setDefaultColor(ServerImageColor.blue());
          }
          else
          {
            // two failures in sequence: paint vertical failure bar in failure color
            if (isCurrentFailure && isLastFailure)
            {
              sg.setDefaultColor(ServerImageColor.prxFailure());
              sg.fillRect(lastActualX, getTB(), actualX - lastActualX, getH());
            }

            // warning color (network connect times >= 200 milliseconds or failure)
            sg.setDefaultColor(ServerImageColor.red());
          }

          // paint the line
          sg.drawLine(lastActualX, lastActualY, actualX, actualY);
        }

        // display the sampling marks only if not too many sampling points available
        if (performanceDataSnapshots.length <= 50)
        {

          // sampling marks in red
          sg.setDefaultColor(ServerImageColor.red());

          // draw a single mark for the actual data point that is visible in this sample
          sg.draw5x5Star(actualX, actualY);

          // draw a single mark for the last data point that is visible in the last sample
          if ((lastActualX >= 0) && (lastActualY >= 0))
          {
            // The previous mark is drawn again because the line just drawn from it may cover it.
            sg.draw5x5Star(lastActualX, lastActualY);
          }
        }

        // relations for the next loop
        lastActualX = actualX;
        lastActualY = actualY;
        lastRoundTime = actualRoundTime;
        lastEstablishTime = actualEstablishTime;
        isLastFailure = isCurrentFailure;
      }
    }

    // real time comments ...
    drawRealTimeComments(sg, execAgentPerformanceData.getRealTimeComments());

    // draw the timestamp for the actual execution time on the plotter object
    drawRealTimeComment(sg, new PerformanceDataRealTimeComment(testEndDate - testStartDate, "Current Time"), ServerImageColor.darkgrey(), -9);

    // label the last plotted value in milliseconds
    if (lastEstablishTime >= 0)
    {
      sg.draw5x7Text(Lib.formatLong(lastEstablishTime), lastActualX + 7, lastActualY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
    }

    // mark the overall average network establish time on the y axis
    if (averageNetworkEstablishTime > 0)
    {
      // The average is marked as a short tick at the x position of time 0.
      int averageAxisX = transformX(0f);
      int averageAxisY = transformY(averageNetworkEstablishTime);
      sg.setDefaultColor(ServerImageColor.red());
      sg.drawLine(averageAxisX, averageAxisY, averageAxisX + 5, averageAxisY);
      sg.draw5x7Text(Lib.formatLong(averageNetworkEstablishTime), averageAxisX + 8, averageAxisY - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
    }

    // response
    response.setContent(sg.getImageBytes());
    // The image changes with every sample, so these headers ask HTTP 1.0 and 1.1 clients and
    // proxies not to cache it.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate"); // relevant for http 1.1 (and above) clients
    response.setAdditionalHeaderField("Pragma", "no-cache"); // relevant for http 1.0 (and above) clients
    response.setContentType("IMAGE/GIF");
  }
}
