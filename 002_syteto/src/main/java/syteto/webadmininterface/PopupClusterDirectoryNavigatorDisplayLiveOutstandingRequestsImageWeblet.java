/*
 * Renders a GIF chart of how many users are waiting for a web server response, one point per
 * second, for a single cluster job. The request supplies the job id, the base64 program name, the
 * sampling interval, start and end times in epoch milliseconds, and the keys of the snapshot and
 * comment arrays in WebAdminHashtable. A first pass finds the maximum for the y-axis and the
 * arithmetic mean of all snapshots; a second pass draws blue lines between points up to
 * testEndDate. Comments, a current-time marker, the last value and a mean tick are added before
 * the image is returned with no-cache headers.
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
 * Display the performance data for "Outstanding Requests" over the time.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {
	//-------------------------------------------------------------------------
	/**
	 * Display the performance data for "Outstanding Requests" over the time.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// gather request parameters
		int clusterJobId = httpRequest.getParameterAsInt("clusterJobId");
		String clusterNameB64 = httpRequest.getParameterString("clusterNameB64");
		Base64Decoder.decodeForCGI(clusterNameB64);
		String loadTestProgramNameB64 = httpRequest.getParameterString("loadTestProgramNameB64");
		// The decoded name appears only in the subtitle.
		String loadTestProgramName = Base64Decoder.decodeForCGI(loadTestProgramNameB64);
		int samplingInterval = httpRequest.getParameterAsInt("samplingInterval");
		long testStartDate = httpRequest.getParameterAsLong("testStartDate");
		long testEndDate = httpRequest.getParameterAsLong("testEndDate");
		// Keys for arrays cached in WebAdminHashtable.
		String performanceDataSnapshotsCacheId = httpRequest.getParameterString("performanceDataSnapshotsCacheId");
		String realTimeCommentsCacheId = httpRequest.getParameterString("realTimeCommentsCacheId");

		// gather performance data
		PerformanceDataSnapshot[] performanceDataSnapshots = (PerformanceDataSnapshot[])(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
		PerformanceDataRealTimeComment[] realTimeComments = (PerformanceDataRealTimeComment[])(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(realTimeCommentsCacheId);
		
		// initialize diagram
		resize(httpRequest);
		// Width and height come from the base class once resize(httpRequest) has run.
		ServerImage graph = new ServerImage("RealTimeOutstandingRequestsDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		graph.drawImageBorder(ServerImageColor.black());
		drawTitle(graph, "Users Waiting For Response" + "   " + samplingInterval + " Sec. Sampling Interval" + "   (Cluster Job " + clusterJobId + ")");
		// draw sub title
		int actualTestDuration = Math.round((testEndDate - testStartDate) / 1000.0f);
		// Elapsed time in whole seconds, e.g. 45 500 ms rounds to 46.
		String durationText = Lib.formatElapsedSeconds(actualTestDuration);
		drawSubTitle(graph, loadTestProgramName + " started at " + ZoneTime.dateToShortString(new Date(testStartDate), false) + "  (" + durationText + " elapsed)");
		// draw x time scale
		drawXTimeScale(graph, Math.round((testEndDate  - testStartDate)/1000.0) + 1);
		// The maximum sets the top of the y-axis, and the sum feeds the mean.
		long maxOutstandingRequests = 0;
		long sumOutstandingRequests = 0;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			if (performanceDataSnapshots[i].getOutstandingRequests() > maxOutstandingRequests) maxOutstandingRequests = performanceDataSnapshots[i].getOutstandingRequests();
			// The sum includes every snapshot, also those after testEndDate that are not drawn.
			sumOutstandingRequests += performanceDataSnapshots[i].getOutstandingRequests();
		}
		// The floor of 10 keeps the axis readable at low load.
		if (maxOutstandingRequests < 10) maxOutstandingRequests = 10;
		// -1 stays when there are no snapshots, so no division by zero happens and the mean tick
		// is skipped.
		float avgOutstandingRequests = -1;
		// The mean is over all snapshots, e.g. values 4, 6 and 11 give 21 / 3 = 7.0.
		if (performanceDataSnapshots.length > 0) avgOutstandingRequests = (float)sumOutstandingRequests / performanceDataSnapshots.length;
		drawYValueScaleVerySmall(graph, "number of users waiting for response from the web server", maxOutstandingRequests);
		// data rendering
		int prevX = -1;
		// -1 means no point has been drawn yet.
		int prevY = -1;
		long prevSeconds = -1;
		long prevValue = -1;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			// The offset is rounded to whole seconds; a snapshot on the same second as the last
			// drawn point is not drawn.
			long seconds = Math.round((performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate)/1000.0);
			long value = performanceDataSnapshots[i].getOutstandingRequests();
			// draw data point if second changed
			if ((seconds != prevSeconds) && (performanceDataSnapshots[i].getSnapshotDate().getTime() <= testEndDate)) {
				// data point
				int newX = transformX(seconds);
				int newY = transformY(value);
				// Setting prevValue here gives the label below the last value drawn.
				prevValue = value;
				// draw abscissa
				if ((prevX >= 0) && (prevY >= 0)) {
					// Lines are always blue in this chart.
					graph.setDefaultColor(ServerImageColor.blue());
					graph.drawLine(prevX, prevY, newX, newY);
				}
				// draw data star
				if (performanceDataSnapshots.length <= 50) {
					// Stars are shown only when the array has at most 50 snapshots; the previous
					// star is redrawn so the new line leaves it visible.
					graph.setDefaultColor(ServerImageColor.red());
					graph.draw5x5Star(newX, newY);
					if ((prevX >= 0) && (prevY >= 0))
						graph.draw5x5Star(prevX, prevY);
				}
				// remember previous data
				prevX = newX;
				prevY = newY;
				prevSeconds = seconds;
			}
		}
		// draw real time comments line
		drawRealTimeComments(graph, realTimeComments);
		// draw current time marker
		PerformanceDataRealTimeComment currentTimeRealTimeComment = new PerformanceDataRealTimeComment((testEndDate - testStartDate), "Current Time");
		// The current-time marker is drawn at the end offset, followed by the last value as text
		// beside its point.
		drawRealTimeComment(graph, currentTimeRealTimeComment, ServerImageColor.darkgrey(), -9);
		// draw current value text
		if (prevValue >= 0)
			graph.draw5x7Text(Lib.formatLong(prevValue), prevX + 7, prevY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		// draw average marker and value displayed of associated session average
		if (avgOutstandingRequests > 0) {
			// The red tick at time 0 marks the mean on the y-axis, labelled with one decimal.
			int x1 = transformX(0.0f);
			int y1 = transformY(avgOutstandingRequests);
			graph.setDefaultColor(ServerImageColor.red());
			graph.drawLine(x1, y1, x1 + 5, y1);
			graph.draw5x7Text(Lib.formatFloat(avgOutstandingRequests, 1), x1 + 8, y1 - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		}
		// write gif file contents
		httpResponse.setContent(graph.getImageBytes());
		// The headers stop caching so each refresh redraws the chart.
		httpResponse.setAdditionalHeaderField("Expires", "0");
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		httpResponse.setContentType("IMAGE/GIF");
	}
	//-------------------------------------------------------------------------
}
