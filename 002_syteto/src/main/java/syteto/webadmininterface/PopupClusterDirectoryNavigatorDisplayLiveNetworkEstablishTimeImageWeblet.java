/*
 * Renders a GIF line chart of TCP connect time per snapshot for one cluster job and returns it as
 * the HTTP response body. The request supplies the job id, a base64 program name, the sampling
 * interval, start and end times in epoch milliseconds, and two keys under which the snapshot and
 * real-time comment arrays are looked up in WebAdminHashtable. GenericTimeDiagram supplies the
 * sizing, the scales and the transformX/transformY mapping; the scale calls here come before any
 * point is mapped. A first pass over the snapshots fixes the y-axis top and the session average,
 * and a second pass draws the connected points with error handling. Markers, labels and no-cache
 * headers finish the response.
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
 * Display the performance data for "Network Establish Time" over the time.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {
	//-------------------------------------------------------------------------
	/**
	 * Display the performance data for "Network Establish Time" over the time.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// gather request parameters
		int clusterJobId = httpRequest.getParameterAsInt("clusterJobId");
		String clusterNameB64 = httpRequest.getParameterString("clusterNameB64");
		Base64Decoder.decodeForCGI(clusterNameB64);
		String loadTestProgramNameB64 = httpRequest.getParameterString("loadTestProgramNameB64");
		// The decoded program name is used only in the subtitle text.
		String loadTestProgramName = Base64Decoder.decodeForCGI(loadTestProgramNameB64);
		int samplingInterval = httpRequest.getParameterAsInt("samplingInterval");
		// Both dates are epoch milliseconds, as new Date(testStartDate) below shows, and every x
		// position is measured in seconds from testStartDate.
		long testStartDate = httpRequest.getParameterAsLong("testStartDate");
		long testEndDate = httpRequest.getParameterAsLong("testEndDate");
		// These keys name arrays placed in WebAdminHashtable elsewhere; the weblet only reads
		// them.
		String performanceDataSnapshotsCacheId = httpRequest.getParameterString("performanceDataSnapshotsCacheId");
		String realTimeCommentsCacheId = httpRequest.getParameterString("realTimeCommentsCacheId");

		// gather performance data
		PerformanceDataSnapshot[] performanceDataSnapshots = (PerformanceDataSnapshot[])(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
		PerformanceDataRealTimeComment[] realTimeComments = (PerformanceDataRealTimeComment[])(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(realTimeCommentsCacheId);
		
		// initialize diagram
		resize(httpRequest);
		// Width and height come from the base class after resize(httpRequest) has applied the
		// request's size.
		ServerImage graph = new ServerImage("RealTimeNetworkEstablishTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		graph.drawImageBorder(ServerImageColor.black());
		drawTitle(graph, "TCP Socket Connect Time" + "   " + samplingInterval + " Sec. Sampling Interval" + "   (Cluster Job " + clusterJobId + ")");
		// draw sub title
		int actualTestDuration = Math.round((testEndDate - testStartDate) / 1000.0f);
		// The elapsed time is rounded to whole seconds, e.g. 90 400 ms gives 90.4, which rounds to
		// 90.
		String durationText = Lib.formatElapsedSeconds(actualTestDuration);
		drawSubTitle(graph, loadTestProgramName + " started at " + ZoneTime.dateToShortString(new Date(testStartDate), false) + "  (" + durationText + " elapsed)");
		// draw x time scale
		drawXTimeScale(graph, Math.round((testEndDate  - testStartDate)/1000.0) + 1);
		// maxNetworkLatencyTime becomes the top of the y-axis; since it starts at 0, -1 error
		// values never raise it.
		long maxNetworkLatencyTime = 0;
		long avgNetworkEstablishTime = 0;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			if (performanceDataSnapshots[i].getActualNetworkEstablishTime() > maxNetworkLatencyTime) maxNetworkLatencyTime = performanceDataSnapshots[i].getActualNetworkEstablishTime();
			// Each qualifying snapshot overwrites the previous one, so the result is the average
			// reported by the last snapshot at or before testEndDate that does not carry -1.
			if ((performanceDataSnapshots[i].getSnapshotDate().getTime() <= testEndDate)  &&  (performanceDataSnapshots[i].getAverageNetworkEstablishTime() != -1)) {
				avgNetworkEstablishTime = performanceDataSnapshots[i].getAverageNetworkEstablishTime();
			}
		}
		// The average can exceed every actual value, so the axis is widened to keep the average
		// marker inside the plot.
		if (avgNetworkEstablishTime > maxNetworkLatencyTime) maxNetworkLatencyTime = avgNetworkEstablishTime;
		// The 10 ms floor keeps a usable axis when all values are small or there are no snapshots,
		// e.g. a maximum of 3 gives an axis up to 10.
		if (maxNetworkLatencyTime < 10) maxNetworkLatencyTime = 10;
		drawYValueScaleVerySmall(graph, "time to establish a tcp network connection to the web server" + " in milliseconds", maxNetworkLatencyTime);
		// data rendering
		int prevX = -1;
		// -1 in the prev fields means no point has been drawn yet, which suppresses the first
		// connecting line and the previous star.
		int prevY = -1;
		long prevSeconds = -1;
		long prevValue = -1;
		boolean prevErrorPoint = false;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			// Offsets are rounded to whole seconds; a snapshot whose second equals that of the
			// last drawn point is skipped, so only the first of them is plotted.
			long seconds = Math.round((performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate)/1000.0);
			long value = performanceDataSnapshots[i].getActualNetworkEstablishTime();
			// draw data point if second changed
			if (seconds != prevSeconds) {
				// check for error
				boolean errorPoint = (value == -1);
				// An error point with no valid value anywhere before it is dropped; any later
				// error point is plotted at 0 so it shows as a drop to the baseline.
				if (errorPoint) {
					// skip error data points at the beginning of the graph
					boolean skip = true;
					// Scans backwards from the previous snapshot to the first and stops at the
					// first valid value it finds.
					for (int ii=i-1; ii >= 0; ii--) {
						if (performanceDataSnapshots[ii].getActualNetworkEstablishTime() != -1) {
							skip = false;
							break;
						}
					}
					// continue leaves all prev fields unchanged, so the next valid point starts
					// the line afresh.
					if (skip) continue;
					value = 0;
				}
				// Snapshots taken after testEndDate are ignored for drawing.
				if (performanceDataSnapshots[i].getSnapshotDate().getTime() <= testEndDate) {
					// data point
					int newX = transformX(seconds);
					int newY = transformY(value);
					// draw abscissa
					if ((prevX >= 0) && (prevY >= 0)) {
						// Blue only when both ends are below 200 ms and the new point is no error;
						// e.g. 150 to 250 ms is drawn red.
						if ((value < 200) && (prevValue < 200) && (!errorPoint)) {
							graph.setDefaultColor(ServerImageColor.blue());
						}
						else {
							// error data point
							// draw background in failure color if the previous data point was also an error
							if ((errorPoint) && (prevErrorPoint)) {
								// With two errors in a row, the column between the previous and
								// the new x is filled in the failure colour over the full plot
								// height, starting at getTB().
								graph.setDefaultColor(ServerImageColor.prxFailure());
								graph.fillRect(prevX, getTB(), newX - prevX, getH());
							}
							graph.setDefaultColor(ServerImageColor.red());
						}
						// The line is drawn after the fill so it stays visible on top of it.
						graph.drawLine(prevX, prevY, newX, newY);
					}
					// draw data star
					if (performanceDataSnapshots.length <= 50) {
						// Stars are drawn only when the whole array holds 50 snapshots or fewer;
						// the previous star is redrawn so the new line does not cover it.
						graph.setDefaultColor(ServerImageColor.red());
						graph.draw5x5Star(newX, newY);
						if ((prevX >= 0) && (prevY >= 0))
							graph.draw5x5Star(prevX, prevY);
					}
					// remember previous data
					prevX = newX;
					prevY = newY;
					prevSeconds = seconds;
					prevValue = value;
					// Remembering the error flag lets the next point detect a run of errors.
					prevErrorPoint = errorPoint;
				}
			}
		}
		// draw real time comments line
		drawRealTimeComments(graph, realTimeComments);
		// draw current time marker
		PerformanceDataRealTimeComment currentTimeRealTimeComment = new PerformanceDataRealTimeComment((testEndDate - testStartDate), "Current Time");
		// The marker sits at testEndDate minus testStartDate milliseconds, with -9 passed to the
		// base class's drawRealTimeComment. Afterwards the last plotted value is printed beside
		// its point; when nothing was plotted, prevValue stays -1 and no text appears.
		drawRealTimeComment(graph, currentTimeRealTimeComment, ServerImageColor.darkgrey(), -9);
		// draw current value text
		if (prevValue >= 0)
			graph.draw5x7Text(Lib.formatLong(prevValue), prevX + 7, prevY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		// draw average marker and value displayed of associated session average
		if (avgNetworkEstablishTime > 0) {
			// A 5-pixel red tick at time 0 marks the average on the y-axis, with its number
			// printed just to the right.
			int x1 = transformX(0.0f);
			int y1 = transformY(avgNetworkEstablishTime);
			graph.setDefaultColor(ServerImageColor.red());
			graph.drawLine(x1, y1, x1 + 5, y1);
			graph.draw5x7Text(Lib.formatLong(avgNetworkEstablishTime), x1 + 8, y1 - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		}
		// write gif file contents
		httpResponse.setContent(graph.getImageBytes());
		// The three headers keep browsers and proxies from caching the chart, so every request
		// draws it anew from the current cache data.
		httpResponse.setAdditionalHeaderField("Expires", "0");
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		httpResponse.setContentType("IMAGE/GIF");
	}
	//-------------------------------------------------------------------------
}
