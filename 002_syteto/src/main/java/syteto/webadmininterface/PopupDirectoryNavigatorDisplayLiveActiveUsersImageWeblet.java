/*
 * Renders a GIF line chart of concurrent active users over a test run, using performance data and
 * snapshots fetched from WebAdminHashtable under cache ids taken from the request. The code first
 * widens the run's end time to the latest snapshot. It then sizes the diagram from the request
 * with the inherited GenericTimeDiagram helpers, before getWidth and getHeight are read, and draws
 * the scales before any point is mapped with transformX and transformY. The image bytes go into
 * the response with headers that stop browser caching.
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

/**
* Display Active Users Diagram for a popup window.<p>
*/

public class PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
{

/**
* execute weblet.<p>
* 
* @param request HTTP request
* @param response HTTP response
* @param httpdProperties HTTP server properties
* @exception Exception if an error occurs
*/

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{

// get parameters

		int jobId = request.getParameterAsInt("jobId");
		long execAgentId = request.getParameterAsLong("execAgentId");
		// This offset is added to the start time only for the subtitle text; every plotted
		// position is measured from the unshifted start.
		long execAgentDeltaTime = request.getParameterAsLong("execAgentDeltaTime");
		String execAgentPerformanceDataCacheId = request.getParameterString("execAgentPerformanceDataCacheId");
		String performanceDataSnapshotsCacheId = request.getParameterString("performanceDataSnapshotsCacheId");

// generate exec agent object

		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		new ExecAgentNetCmd(execAgentConnectDataItem);

// get performance data

		ExecAgentPerformanceData ExecAgentPerformanceData = (ExecAgentPerformanceData)WebAdminHashtable.getAttribute(execAgentPerformanceDataCacheId);
		PerformanceDataSnapshot[] performanceSnapshots = (PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);

// calculate sub title

		long startMillis = ExecAgentPerformanceData.getTestStartDate();
		// A snapshot taken after the recorded test end pushes the end forward, so the time axis
		// still covers every point; for example, an end of 10,000 ms and a snapshot at 12,000 ms
		// give an end of 12,000 ms.
		long endMillis = ExecAgentPerformanceData.getTestEndDate();
		for(int i = 0; i < performanceSnapshots.length; i++)
		{
			long millis = performanceSnapshots[i].getSnapshotDate().getTime();
			if(millis > endMillis) endMillis = millis;
		}

// resize diagram size

		resize(request);

// create image

		ServerImage serverImage = new ServerImage("RealTimeActiveUsersDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

// draw border

		serverImage.drawImageBorder(ServerImageColor.black());

// draw title

		drawTitle(serverImage, "Concurrent Users   " + ExecAgentPerformanceData.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(execAgentConnectDataItem.getDescription(), 26, "..") + " - Job " + jobId + ")");

		// The float division rounds to whole seconds, so a span of 12,400 ms is shown as 12
		// seconds elapsed.
		int seconds = Math.round((endMillis - startMillis) / 1000.0f);
		drawSubTitle(serverImage, ExecAgentPerformanceData.getInfoText() + " started at " + ZoneTime.dateToShortString(new java.util.Date(startMillis + execAgentDeltaTime), false) + "  (" + Lib.formatElapsedSeconds(seconds) + " elapsed)");		// draw sub title

// draw x time scale

		long numberOfSeconds = Math.round((endMillis - startMillis) / 1000.0d) + 1L;
		drawXTimeScale(serverImage, numberOfSeconds);

// get maximum count of active users

		int maxActiveThreadCount = 0;
		for(int i = 0; i < performanceSnapshots.length; i++)
		{
			if(performanceSnapshots[i].getActiveThreadCount() > maxActiveThreadCount) maxActiveThreadCount = performanceSnapshots[i].getActiveThreadCount();
		}

// minimum active threads = 10

		if(maxActiveThreadCount < 10) maxActiveThreadCount = 10;

// draw y value scale

		drawYValueScaleVerySmall(serverImage, "number of concurrent users", maxActiveThreadCount);

		// A value of -1 means no point has been plotted yet, so the first point gets no line and
		// lastDataValue stays negative if nothing is plotted.
		int usageX0 = -1, usageY0 = -1;
		long lastSeconds = -1, lastDataValue = -1;
		// A snapshot is plotted only if its rounded second differs from the last plotted one;
		// snapshots at 3.2 s and 3.4 s both round to 3, so only the first is drawn. The check
		// compares only with the previous plotted point.
		for(int i = 0; i < performanceSnapshots.length; i++)
		{

// second offset and data value

			long seconds2 = Math.round((performanceSnapshots[i].getSnapshotDate().getTime() - startMillis) / 1000.0d);
			long dataValue = performanceSnapshots[i].getActiveThreadCount();
			if(seconds2 != lastSeconds)
			{

// get coordinates

				int usageX = transformX(seconds2);
				int usageY = transformY(dataValue);
				// The value is recorded only for plotted points, so the label drawn after the loop
				// matches the last point on the chart.
				lastDataValue = dataValue;

// draw line

				if(usageX0 >= 0 && usageY0 >= 0)
				{
					serverImage.setDefaultColor(ServerImageColor.blue());
					serverImage.drawLine(usageX0, usageY0, usageX, usageY);
				}

// draw star

				if(performanceSnapshots.length <= 50)
				{
					serverImage.setDefaultColor(ServerImageColor.red());
					// Markers are drawn only for 50 or fewer snapshots. The previous point's
					// marker is drawn again because the line just drawn from it passes over the
					// marker it got on the last pass.
					serverImage.draw5x5Star(usageX, usageY);
					if(usageX0 >= 0 && usageY0 >= 0)
					{
						serverImage.draw5x5Star(usageX0, usageY0);
					}
				}

// remember transformed coordinates

				usageX0 = usageX;
				usageY0 = usageY;
				lastSeconds = seconds2;
			}
		}

// draw comments

		drawRealTimeComments(serverImage, ExecAgentPerformanceData.getRealTimeComments());

// draw current time comment

		drawRealTimeComment(serverImage, new syteto.utils.PerformanceDataRealTimeComment(endMillis - startMillis, "Current Time"), ServerImageColor.darkgrey(), -9);

// draw current value

		if(lastDataValue >= 0) serverImage.draw5x7Text(syteto.utils.Lib.formatLong(lastDataValue), usageX0 + 7, usageY0 - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());

// set gif content

		response.setContent(serverImage.getImageBytes());

// set no browser caching

		response.setAdditionalHeaderField("Expires", "0");
		// These three headers, along with Expires 0, make each request fetch a fresh chart instead
		// of a cached image.
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");

// set content type

		response.setContentType("IMAGE/GIF");

	}

}
