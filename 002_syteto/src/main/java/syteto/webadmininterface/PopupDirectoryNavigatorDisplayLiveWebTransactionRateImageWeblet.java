/*
 * Renders a live chart image of a load test job's web transaction rate, in successfully passed
 * hits per second over time. execute looks up the job's performance data and its snapshot array in
 * WebAdminHashtable, using cache ids from the request. It turns the cumulative passed counts of
 * consecutive snapshots into per-second rates and plots them against seconds since test start,
 * using the sizing, scale and transform helpers of GenericTimeDiagram. Both scales are drawn
 * before any transformX or transformY call. The image bytes are returned with headers that forbid
 * caching.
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

// Display live Web Transaction Rate Diagram

public class PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpProperties) throws Exception {
		
		int		jobId					= request.getParameterAsInt("jobId");
		long	execAgentId				= request.getParameterAsLong("execAgentId");
		long	execAgentDeltaTime		= request.getParameterAsLong("execAgentDeltaTime");
		String	execAgentPerformanceDataCacheId	= request.getParameterString("execAgentPerformanceDataCacheId");
		String	performanceDataSnapshotsCacheId	= request.getParameterString("performanceDataSnapshotsCacheId");
		 
		// Each cache id must name an entry that is already in WebAdminHashtable; a missing entry
		// leaves xct_perfdata or prf_data null, and the reads below then fail.
		ExecAgentConnectDataItem	xct_agent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd				execCmd   = new ExecAgentNetCmd(xct_agent);
		
		ExecAgentPerformanceData	xct_perfdata = (ExecAgentPerformanceData)WebAdminHashtable.getAttribute(execAgentPerformanceDataCacheId);
		PerformanceDataSnapshot		prf_data[]   = (PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
		
		// The end of the chart runs to the latest snapshot date when that is later than the
		// recorded test end, so the X axis covers every plotted point.
		long	perfTestStart		= xct_perfdata.getTestStartDate();
		long	perfTestEnd			= xct_perfdata.getTestEndDate();
		for (int i = 0; i < prf_data.length; i++) {
			long nextPerfData = prf_data[i].getSnapshotDate().getTime();
			if (nextPerfData > perfTestEnd) perfTestEnd = nextPerfData;
		}
		
		resize(request);
		ServerImage si = new ServerImage("RealTimeWebTransactionRateDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		si.drawImageBorder(ServerImageColor.black());

		drawTitle(si, "Web Transaction Rate   " + xct_perfdata.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(xct_agent.getDescription(), 22, "..") + " - Job " + jobId + ")");
		
		// Milliseconds are rounded to whole seconds for the subtitle, e.g. 61500 ms becomes 62
		// seconds.
		int perfTestDuration = Math.round((float)(perfTestEnd - perfTestStart) / 1000.0f);      // in seconds
		
		// The start time is shifted by execAgentDeltaTime before it is formatted.
		drawSubTitle(si, xct_perfdata.getInfoText() + " started at " + ZoneTime.dateToShortString(new java.util.Date(perfTestStart + execAgentDeltaTime), false) + "  (" + Lib.formatElapsedSeconds(perfTestDuration) + " elapsed)");

		// One second is added so that the scale still reaches the last snapshot after rounding,
		// e.g. 59600 ms gives a scale of 61 seconds.
		drawXTimeScale(si, Math.round((double)(perfTestEnd - perfTestStart) / 1000.0) + 1);

		Vector wtrValuesTime  = new Vector();
		Vector wtrValuesData  = new Vector();

		// The curve always starts with rate 0 at time 0, so the data list is never empty.
		wtrValuesTime.addElement(new Long(0L));
		wtrValuesData.addElement(new Float(0.0f));
		
		long	prevRelPerfDataDate = 0L;
		long	prevTotalHits = 0L;
		
		for (int i = 0; i < prf_data.length; i++) {
			long lRelPerfDataDate	= prf_data[i].getSnapshotDate().getTime() - perfTestStart;
			long lTotalHits			= prf_data[i].getTotalPassed();

			// A snapshot with the same relative time as the last accepted one is skipped, because
			// the divisor below would be zero.
			if (lRelPerfDataDate != prevRelPerfDataDate) {
				// A negative total is skipped without moving the previous point, so the next valid
				// snapshot measures its rate from the last accepted one.
				if (lTotalHits >= 0) {
					// The rate is the difference in hits divided by the difference in seconds,
					// e.g. totals 40 at 5000 ms and 100 at 10000 ms give (100-40)/5 = 12 hits per
					// second.
					float fWebTransactionRate 	= (float)(lTotalHits - prevTotalHits) / ((float)(lRelPerfDataDate - prevRelPerfDataDate) / 1000.0f);
					
					wtrValuesTime.addElement(new Long(lRelPerfDataDate));
					wtrValuesData.addElement(new Float(fWebTransactionRate));
					
					prevRelPerfDataDate = lRelPerfDataDate;
					prevTotalHits = lTotalHits;				
					
				}
			}
		}
		
		// The Y scale maximum is the largest plotted rate or the job's average rate, whichever is
		// greater, but never below 5, so a flat or empty run still gets a usable axis.
		float fScaleMaxValue = 0.0f;   
		for (int i = 0; i < wtrValuesData.size(); i++) {
			float fActWebTransactionRate = ((Float)wtrValuesData.elementAt(i)).floatValue();
			if (fActWebTransactionRate > fScaleMaxValue)
				fScaleMaxValue = fActWebTransactionRate;
		}
		
		float fAverageWebTransactionRate = xct_perfdata.getAverageWebTransactionRate();
		if (fAverageWebTransactionRate > fScaleMaxValue)
			fScaleMaxValue = fAverageWebTransactionRate;

		if (fScaleMaxValue < 5.0f) fScaleMaxValue = 5.0f;
		
		// draw Y-scale
		drawYValueScaleVerySmall(si, "number of successful completed URL calls per second (hits per second)", fScaleMaxValue);

		// The value -1 marks that no point has been drawn yet, so the first point gets no
		// connecting line and no value label.
		int 	xPixel = -1, yPixel = -1;
		long 	xPixelTimeValue = -1;
		float	yPixelWtg = -1.0f;
		
		for (int i = 0; i < wtrValuesData.size(); i++) {
			// Times are rounded to whole seconds, and only the first of several points that round
			// to the same second is drawn, e.g. 4600 ms and 5200 ms both give second 5.
			long xCurPixelTimeValue = Math.round((double)((Long)wtrValuesTime.elementAt(i)).longValue() / 1000.0);
			float yCurPixelWtg = ((Float)wtrValuesData.elementAt(i)).floatValue();
			
			if (xCurPixelTimeValue != xPixelTimeValue) {
				int xPix = transformX(xCurPixelTimeValue);
				int yPix = transformY(yCurPixelWtg);
				
				xPixelTimeValue = xCurPixelTimeValue;
				yPixelWtg = yCurPixelWtg;

				if ((xPixel >= 0) && (yPixel >= 0)) {
					/* draw line */
					si.setDefaultColor(ServerImageColor.blue());
					si.drawLine(xPixel, yPixel, xPix, yPix);
				}
				// Markers are drawn only when there are at most 50 snapshots.
				if (prf_data.length <= 50) {
					// draw small red stars only if there are few snapshots
					si.setDefaultColor(ServerImageColor.red());
					si.draw5x5Star(xPix, yPix);
					if ((xPixel >= 0) && (yPixel >= 0)) {
						// The previous point's star is drawn again because the line just drawn
						// passes over it.
						si.draw5x5Star(xPixel, yPixel);
					}
				}
				
				xPixel = xPix;
				yPixel = yPix;
			}
		}

		drawRealTimeComments(si, xct_perfdata.getRealTimeComments());
		
		// draw dark grey marker for "Current Time"
		PerformanceDataRealTimeComment actRealTimeComment = new PerformanceDataRealTimeComment(perfTestEnd - perfTestStart, "Current Time");
		drawRealTimeComment(si, actRealTimeComment, ServerImageColor.darkgrey(), -9);
		

		if (yPixelWtg >= 0) {
			// The last drawn rate is printed to the right of the last point.
			si.draw5x7Text(Lib.formatFloat(yPixelWtg, 1), xPixel+7, yPixel-5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
		}

		// draw average web transaction rate
		if (fAverageWebTransactionRate > 0.0f) {
			// 0.0 seconds
			int xScaleBase = transformX(0.0f);
			int yPos = transformY(fAverageWebTransactionRate);
			
			si.setDefaultColor(ServerImageColor.red());
			si.drawLine(xScaleBase, yPos, xScaleBase + 5, yPos);
			si.draw5x7Text(Lib.formatFloat(fAverageWebTransactionRate, 1), 
						   xScaleBase+8, yPos-8,
						   ServerImageColor.red(), ServerImageColor.prxLightgrey());
		}

		
		response.setContent(si.getImageBytes());
		response.setAdditionalHeaderField("Expires",       "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma",        "no-cache");
		
		// The body is declared as a GIF image.
		response.setContentType("IMAGE/GIF");
	}

}
