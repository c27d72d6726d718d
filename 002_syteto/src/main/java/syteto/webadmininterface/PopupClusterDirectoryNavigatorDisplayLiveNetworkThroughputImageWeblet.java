/*
 * Renders a GIF line chart of network throughput for one cluster job from snapshots cached in
 * WebAdminHashtable. The request supplies the job id, the base64 program name, the sampling
 * interval, start and end times in epoch milliseconds, and the two cache keys. Every throughput
 * value is multiplied by 8 and divided by 1000 before it is scaled or plotted, and the same factor
 * is applied to the running average. A first pass finds the y-axis top and an average derived from
 * cumulative size, and a second pass plots one point per second in blue. Real-time comments, a
 * current-time marker, the last value and the average tick follow.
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
 * Display the performance data for "Network Throughput" over the time.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {
	//-------------------------------------------------------------------------
	/**
	 * Display the performance data for "Network Throughput" over the time.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// gather request parameters
		int clusterJobId = httpRequest.getParameterAsInt("clusterJobId");
		String clusterNameB64 = httpRequest.getParameterString("clusterNameB64");
		Base64Decoder.decodeForCGI(clusterNameB64);
		String loadTestProgramNameB64 = httpRequest.getParameterString("loadTestProgramNameB64");
		// The decoded program name is used only in the subtitle.
		String loadTestProgramName = Base64Decoder.decodeForCGI(loadTestProgramNameB64);
		int samplingInterval = httpRequest.getParameterAsInt("samplingInterval");
		long testStartDate = httpRequest.getParameterAsLong("testStartDate");
		long testEndDate = httpRequest.getParameterAsLong("testEndDate");
		// Cache keys for arrays stored in WebAdminHashtable; both are only read here.
		String performanceDataSnapshotsCacheId = httpRequest.getParameterString("performanceDataSnapshotsCacheId");
		String realTimeCommentsCacheId = httpRequest.getParameterString("realTimeCommentsCacheId");

		// gather performance data
		PerformanceDataSnapshot[] performanceDataSnapshots = (PerformanceDataSnapshot[])(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
		PerformanceDataRealTimeComment[] realTimeComments = (PerformanceDataRealTimeComment[])(PerformanceDataRealTimeComment[])WebAdminHashtable.getAttribute(realTimeCommentsCacheId);

		// initialize diagram
		resize(httpRequest);
		// Width and height come from the base class after resize(httpRequest).
		ServerImage graph = new ServerImage("RealTimeNetworkThroughputDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		graph.drawImageBorder(ServerImageColor.black());
		drawTitle(graph, "Network Throughput" + "   " + samplingInterval + " Sec. Sampling Interval" + "   (Cluster Job " + clusterJobId + ")");
		// draw sub title
		int actualTestDuration = Math.round((testEndDate - testStartDate) / 1000.0f);
		// Duration in whole seconds, e.g. 61 600 ms rounds to 62.
		String durationText = Lib.formatElapsedSeconds(actualTestDuration);
		drawSubTitle(graph, loadTestProgramName + " started at " + ZoneTime.dateToShortString(new Date(testStartDate), false) + "  (" + durationText + " elapsed)");
		// draw x time scale
		drawXTimeScale(graph, Math.round((testEndDate  - testStartDate)/1000.0) + 1);
		// Both are kept in the same scaled unit as the plotted values, so they share one axis.
		float maxNetworkThroughput = 0.0f;
		float avgNetworkThroughput = 0.0f;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			// multiply by 8 to get bits
			float networkThroughput = performanceDataSnapshots[i].getNetworkThroughput() * 8.0f / 1000.0f;
			// Each snapshot value is scaled, e.g. 250 becomes 250 × 8 / 1000 = 2.0.
			if (networkThroughput > maxNetworkThroughput) maxNetworkThroughput = networkThroughput;
			// Only snapshots at or before testEndDate with a non-negative total size count toward
			// the average, and the last such snapshot wins.
			if ((performanceDataSnapshots[i].getSnapshotDate().getTime() <= testEndDate)  &&  (performanceDataSnapshots[i].getTotalSizeSum() >= 0)) {
				// compute average value
				long elapsedTime = performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate;
				// Snapshots at or before the start time are skipped, which avoids dividing by a
				// zero elapsed time.
				if (elapsedTime > 0) {
					// Average = total size / elapsed milliseconds, e.g. 5 000 000 over 20 000 ms
					// gives 250, which is then scaled to 2.0.
					avgNetworkThroughput = ((float)performanceDataSnapshots[i].getTotalSizeSum() / elapsedTime);
					avgNetworkThroughput = avgNetworkThroughput * 8.0f / 1000.0f;
				}
			}
		}
		// The axis is widened when the average lies above every sampled value.
		if (avgNetworkThroughput > maxNetworkThroughput) maxNetworkThroughput = avgNetworkThroughput;
		// A floor of 1 keeps the axis usable for idle or empty data.
		if (maxNetworkThroughput < 1) maxNetworkThroughput = 1;
		// draw y value scale
		drawYValueScaleVerySmall(graph, "overall network throughput in megabits per second", maxNetworkThroughput);
		// data rendering
		int prevX = -1;
		// -1 marks that no point has been drawn yet.
		int prevY = -1;
		long prevSeconds = -1;
		float prevValue = -1.0f;
		for (int i=0; i < performanceDataSnapshots.length; i++) {
			// The offset is rounded to whole seconds; a snapshot on the same second as the last
			// drawn point is skipped.
			long seconds = Math.round((performanceDataSnapshots[i].getSnapshotDate().getTime() - testStartDate)/1000.0);
			// multiply by 8 to get bits
			float value = performanceDataSnapshots[i].getNetworkThroughput() * 8.0f / 1000.0f;
			// draw data point if second changed
			if ((seconds != prevSeconds) && (performanceDataSnapshots[i].getSnapshotDate().getTime() <= testEndDate)) {
				// data point
				int newX = transformX(seconds);
				// Points after testEndDate are never mapped, so the line ends at the current time.
				int newY = transformY(value);
				// draw abscissa
				if ((prevX >= 0) && (prevY >= 0)) {
					// Throughput lines are always blue; there is no error colouring in this chart.
					graph.setDefaultColor(ServerImageColor.blue());
					graph.drawLine(prevX, prevY, newX, newY);
				}
				// draw data star
				if (performanceDataSnapshots.length <= 50) {
					// Stars appear only when the array holds 50 snapshots or fewer; the previous
					// star is redrawn over the end of the new line.
					graph.setDefaultColor(ServerImageColor.red());
					graph.draw5x5Star(newX, newY);
					if ((prevX >= 0) && (prevY >= 0))
						graph.draw5x5Star(prevX, prevY);
				}
				// remember previous data
				prevX = newX;
				prevY = newY;
				prevSeconds = seconds;
				// prevValue stays -1.0 until a point is drawn, which suppresses the value label
				// for an empty chart.
				prevValue = value;
			}
		}
		// draw real time comments line
		drawRealTimeComments(graph, realTimeComments);
		// draw current time marker
		PerformanceDataRealTimeComment currentTimeRealTimeComment = new PerformanceDataRealTimeComment((testEndDate - testStartDate), "Current Time");
		// The current-time marker is drawn at the end offset in milliseconds, and then the last
		// value is labelled with one decimal.
		drawRealTimeComment(graph, currentTimeRealTimeComment, ServerImageColor.darkgrey(), -9);
		// draw current value text
		if (prevValue >= 0)
			graph.draw5x7Text(Lib.formatFloat(prevValue, 1), prevX + 7, prevY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		// draw average marker and value displayed of associated session average
		if (avgNetworkThroughput > 0) {
			// The average tick sits at time 0 on the y-axis with its value printed beside it, and
			// is shown only when the average is above zero.
			int x1 = transformX(0.0f);
			int y1 = transformY(avgNetworkThroughput);
			graph.setDefaultColor(ServerImageColor.red());
			graph.drawLine(x1, y1, x1 + 5, y1);
			graph.draw5x7Text(Lib.formatFloat(avgNetworkThroughput, 1), x1 + 8, y1 - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		}
		// write gif file contents
		httpResponse.setContent(graph.getImageBytes());
		// No-cache headers make the browser fetch a freshly drawn chart each time.
		httpResponse.setAdditionalHeaderField("Expires", "0");
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		httpResponse.setContentType("IMAGE/GIF");
	}
	//-------------------------------------------------------------------------
}
