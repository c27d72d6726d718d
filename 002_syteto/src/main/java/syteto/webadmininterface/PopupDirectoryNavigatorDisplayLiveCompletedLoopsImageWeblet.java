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

/**
* Display completed loops per minute diagram for a popup window.<p>
*/

public class PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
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
		long endMillis = ExecAgentPerformanceData.getTestEndDate();
		for(int i = 0; i < performanceSnapshots.length; i++)
		{
			long millis = performanceSnapshots[i].getSnapshotDate().getTime();
			if(millis > endMillis) endMillis = millis;
		}

// resize diagram size

		resize(request);

// create image

		ServerImage serverImage = new ServerImage("RealTimeCompletedLoopsDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

// draw border

		serverImage.drawImageBorder(ServerImageColor.black());

// draw title

		drawTitle(serverImage, "Completed Loops per Minute   " + ExecAgentPerformanceData.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(execAgentConnectDataItem.getDescription(), 16, "..") + " - Job " + jobId + ")");

		int seconds = Math.round((endMillis - startMillis) / 1000.0f);
		drawSubTitle(serverImage, ExecAgentPerformanceData.getInfoText() + " started at " + ZoneTime.dateToShortString(new java.util.Date(startMillis + execAgentDeltaTime), false) + "  (" + Lib.formatElapsedSeconds(seconds) + " elapsed)");		// draw sub title

// draw x time scale

		long numberOfSeconds = Math.round((endMillis - startMillis) / 1000.0d) + 1L;
		drawXTimeScale(serverImage, numberOfSeconds);

// calculate average loops per minute for whole period

		float averageLoopsPerMinute = -1.0f;
		if(ExecAgentPerformanceData.getPassedLoops() > 0)
		{
			// The average uses the exact run length in minutes; for example, 150000 ms
			// gives 2.5, and 1200 loops / 2.5 = 480 per minute. A run of zero length
			// gets no average.
			float minutes = (endMillis - startMillis) / 60000.0f;
			if(minutes > 0) averageLoopsPerMinute = (float)ExecAgentPerformanceData.getPassedLoops() / minutes;
		}

// calculate loops per minute

		Vector sampleMillisVector = new Vector();
		Vector sampleLoopsPerMinuteVector = new Vector();
		// The series starts with a point at 0 ms and 0 loops per minute, so the curve begins at
		// the origin; it matches the zero baseline of lastMillis and lastPassedLoops.
		sampleMillisVector.addElement(new Long(0));
		sampleLoopsPerMinuteVector.addElement(new Float(0.0f));

		// don't take smaller samples than 80% into account

		long minimumSamplingRate = Math.round(ExecAgentPerformanceData.getSamplingInterval() * 1000.0d * 0.8d); 

		// minimumSamplingRate keeps samples spaced too closely from producing jumpy rates; for
		// example, a 10 second interval gives 8000 ms.
		long lastMillis = 0;
		long lastPassedLoops = 0;
		for(int i = 0; i < performanceSnapshots.length; i++)
		{

// get second offset and data value

			long millis = performanceSnapshots[i].getSnapshotDate().getTime() - startMillis;
			long passedLoops = performanceSnapshots[i].getPassedLoops();
			// An equal offset is skipped to avoid dividing by a zero delta, and a negative loop
			// count is skipped entirely.
			if(millis != lastMillis && passedLoops >= 0)
			{

// calculate loops per minute

				float deltaMillis = millis - lastMillis; 
				// Rate = delta loops / delta ms * 60000; for example, 50 loops over 10000 ms gives
				// 300 per minute.
				float loopsPerMinute = (passedLoops - lastPassedLoops) / deltaMillis * 1000.0f * 60.0f;   				

// support larger samples only and only positive loop rates

				if(deltaMillis > minimumSamplingRate && loopsPerMinute >= 0)
				{
					// The baseline only moves when a sample is accepted, so a short interval is
					// merged into the next one. A negative rate also leaves the baseline
					// unchanged, so later samples are measured from the older baseline.
					sampleMillisVector.addElement(new Long(millis));
					sampleLoopsPerMinuteVector.addElement(new Float(loopsPerMinute));
					lastMillis = millis;
					lastPassedLoops = passedLoops;
				}
			}
		}

// calculate maximum loops per minute

		float maximumLoopsPerMinute = 0.0f;
		for(int i = 0; i < sampleLoopsPerMinuteVector.size(); i++)
		{
			float loopsPerMinute = ((Float)sampleLoopsPerMinuteVector.elementAt(i)).floatValue();
			if(loopsPerMinute > maximumLoopsPerMinute) maximumLoopsPerMinute = loopsPerMinute;
		}

		// The scale is raised to at least the average so that the average mark stays inside the
		// diagram.
		if(averageLoopsPerMinute > maximumLoopsPerMinute) maximumLoopsPerMinute = averageLoopsPerMinute;

// minimum loops or sessions per minute = 10

		if(maximumLoopsPerMinute < 10.0f) maximumLoopsPerMinute = 10.0f;

// draw y value scale

		drawYValueScaleVerySmall(serverImage, "number of successful completed loops per minute (sessions per minute)", maximumLoopsPerMinute);

		int usageX0 = -1, usageY0 = -1;
		long lastSeconds = -1;
		float lastLoopsPerMinute = -1.0f;
		for(int i = 0; i < sampleLoopsPerMinuteVector.size(); i++)
		{

// get second offset and data value

			long seconds2 = Math.round(((Long)sampleMillisVector.elementAt(i)).longValue() / 1000.0d);
			float loopsPerMinute = ((Float)sampleLoopsPerMinuteVector.elementAt(i)).floatValue();
			// Accepted samples that round to the same second as the last drawn point are skipped.
			if(seconds2 != lastSeconds)
			{

// get coordinates

				int usageX = transformX(seconds2);
				int usageY = transformY(loopsPerMinute);
				lastLoopsPerMinute = loopsPerMinute;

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
					// The star limit counts raw snapshots, not accepted samples.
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

		if(lastLoopsPerMinute >= 0.0f) serverImage.draw5x7Text(syteto.utils.Lib.formatFloat(lastLoopsPerMinute, 1), usageX0 + 7, usageY0 - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());

// draw average loops per minute

		if(averageLoopsPerMinute > 0.0f)
		{
			// The average is shown as a 5 pixel tick at time zero, with its value printed beside
			// it.
			int averageX = transformX(0.0f);
			int averageY = transformY(averageLoopsPerMinute);
			serverImage.setDefaultColor(ServerImageColor.red());
			serverImage.drawLine(averageX, averageY, averageX + 5, averageY);
			serverImage.draw5x7Text(syteto.utils.Lib.formatFloat(averageLoopsPerMinute, 1), averageX + 8, averageY - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		}

// set gif content

		response.setContent(serverImage.getImageBytes());

// set no browser caching

		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");

// set content type

		response.setContentType("IMAGE/GIF");

	}

}
