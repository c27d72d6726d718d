/*
 * Renders a GIF chart of failed loops per snapshot for one cluster job, taking the snapshot and
 * comment arrays from WebAdminHashtable by the keys given in the request. Start and end times in
 * epoch milliseconds fix the x-axis in seconds, and the largest failure count, floored at 10,
 * fixes the y-axis. One pass draws a point per distinct second up to testEndDate and colours each
 * segment red whenever either end has failures. The comments, a current-time marker and the last
 * value are drawn before the GIF is written with no-cache headers; unlike the other charts, this
 * one draws no average tick.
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
 * Display the performance data for "Failed Loops Delta (Session Failures)" over the time.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {
	//-------------------------------------------------------------------------
	/**
	 * Display the performance data for "Failed Loops Delta (Session Failures)" over the time.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// gather request parameters
		int clusterJobId = httpRequest.getParameterAsInt("clusterJobId");
		String clusterNameB64 = httpRequest.getParameterString("clusterNameB64");
		Base64Decoder.decodeForCGI(clusterNameB64);
		String loadTestProgramNameB64 = httpRequest.getParameterString("loadTestProgramNameB64");
		// The decoded name is used only in the subtitle.
		String loadTestProgramName = Base64Decoder.decodeForCGI(loadTestProgramNameB64);
		int samplingInterval = httpRequest.getParameterAsInt("samplingInterval");
		long testStartDate = httpRequest.getParameterAsLong("testStartDate");
		long testEndDate = httpRequest.getParameterAsLong("testEndDate");
		// Keys for the cached arrays in WebAdminHashtable.
		String performanceDataSnapshotsCacheId = httpRequest.getParameterString("performanceDataSnapshotsCacheId");
		String realTimeCommentsCacheId = httpRequest.getParameterString("realTimeCommentsCacheId");

		// gather performance data
		PerformanceDataSnapshot[] performanceDataSnapshots = (PerformanceDataSnapshot[])(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
		PerformanceDataRealTimeComment[] realTimeComments = (PerformanceDataRealTimeComment[])(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(realTimeCommentsCacheId);
		
		// initialize diagram
		resize(httpRequest);
		// Width and height come from the base class after resize(httpRequest).
		ServerImage graph = new ServerImage("RealTimeSessionFailuresDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		graph.drawImageBorder(ServerImageColor.black());
		drawTitle(graph, "Session Failures" + "   " + samplingInterval + " Sec. Sampling Interval" + "   (Cluster Job " + clusterJobId + ")");
		// draw sub title
		int actualTestDuration = Math.round((testEndDate - testStartDate) / 1000.0f);
		// Elapsed time in whole seconds, e.g. 30 499 ms rounds to 30.
		String durationText = Lib.formatElapsedSeconds(actualTestDuration);
		drawSubTitle(graph, loadTestProgramName + " started at " + ZoneTime.dateToShortString(new Date(testStartDate), false) + "  (" + durationText + " elapsed)");
		// draw x time scale
		drawXTimeScale(graph, Math.round((testEndDate  - testStartDate)/1000.0) + 1);
		// The largest delta over all snapshots, including any after testEndDate.
		long maxFailedLoopsDelta = 0;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			if (performanceDataSnapshots[i].getFailedLoopsDelta() > maxFailedLoopsDelta) maxFailedLoopsDelta = performanceDataSnapshots[i].getFailedLoopsDelta();
		}
		// The floor of 10 gives a readable axis when there are few or no failures.
		if (maxFailedLoopsDelta < 10) maxFailedLoopsDelta = 10;
		drawYValueScaleVerySmall(graph, "number of failed loops (failed sessions)", maxFailedLoopsDelta);
		// data rendering
		int prevX = -1;
		// -1 means no point has been drawn yet.
		int prevY = -1;
		long prevSeconds = -1;
		long prevValue = -1;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			// The offset is rounded to whole seconds; a snapshot on the same second as the last
			// drawn point is skipped.
			long seconds = Math.round((performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate)/1000.0);
			long value = performanceDataSnapshots[i].getFailedLoopsDelta();
			// draw data point if second changed
			if ((seconds != prevSeconds) && (performanceDataSnapshots[i].getSnapshotDate().getTime() <= testEndDate)) {
				// data point
				int newX = transformX(seconds);
				int newY = transformY(value);
				// draw abscissa
				if ((prevX >= 0) && (prevY >= 0)) {
					// A segment is blue only when both ends are zero; e.g. 0 to 0 is blue, while 0
					// to 2 and 2 to 0 are red, so each failure shows on both sides.
					if ((value == 0) && (prevValue <= 0))
						graph.setDefaultColor(ServerImageColor.blue());
					else
						graph.setDefaultColor(ServerImageColor.red());
					graph.drawLine(prevX, prevY, newX, newY);
				}
				// draw data star
				if (performanceDataSnapshots.length <= 50) {
					// Stars only when the array holds at most 50 snapshots; the previous star is
					// redrawn above the new line.
					graph.setDefaultColor(ServerImageColor.red());
					graph.draw5x5Star(newX, newY);
					if ((prevX >= 0) && (prevY >= 0))
						graph.draw5x5Star(prevX, prevY);
				}
				// remember previous data
				prevX = newX;
				prevY = newY;
				prevSeconds = seconds;
				// prevValue stays -1 when nothing is drawn, which suppresses the value label.
				prevValue = value;
			}
		}
		// draw real time comments line
		drawRealTimeComments(graph, realTimeComments);
		// draw current time marker
		PerformanceDataRealTimeComment currentTimeRealTimeComment = new PerformanceDataRealTimeComment((testEndDate - testStartDate), "Current Time");
		// The current-time marker sits at the end offset in milliseconds; the last plotted count
		// is then printed beside its point.
		drawRealTimeComment(graph, currentTimeRealTimeComment, ServerImageColor.darkgrey(), -9);
		// draw current value text
		if (prevValue >= 0)
			graph.draw5x7Text(Lib.formatLong(prevValue), prevX + 7, prevY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		// write gif file contents
		httpResponse.setContent(graph.getImageBytes());
		// No-cache headers make each request fetch a newly drawn chart.
		httpResponse.setAdditionalHeaderField("Expires", "0");
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		httpResponse.setContentType("IMAGE/GIF");
	}
	//-------------------------------------------------------------------------
}
