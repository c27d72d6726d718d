/*
 * Renders the overall network throughput chart of a cached load test result as a GIF, with a
 * compact layout when verySmallImage=1 and an optional Base64-decoded tag label. Throughput in
 * megabits per second is first collected into parallel time and value vectors. Non-cluster data
 * derives it from differences of cumulative byte totals, while cluster data reads a per-snapshot
 * throughput. The vectors drive both the plotted curve and a per-pixel value array that the
 * optional image map reads for its tooltips. The image is returned with no-cache headers, inline
 * or as an attachment.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.MaxValueArray;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

//-----------------------------------------------------------------------------------------

public class AnalyseLoadtestResultTotalNetworkImageWeblet
	extends GenericTimeDiagram
	implements HttpdWebletInterface {
	
private static String toJsStringContent(String s) {
	StringBuilder sb = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
			sb.append(c);
		else
			sb.append(String.format("\\u%04x", (int) c));
	}
	return sb.toString();
}

public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
	String imageMapName = httpRequest.getParameter("imageMapName");
	String innerHtmlValueElementName = httpRequest.getParameter("innerHtmlValueElementName");
	if (innerHtmlValueElementName != null) innerHtmlValueElementName = toJsStringContent(innerHtmlValueElementName);

	String performanceDataKeys [] = getPerformanceDataKeysFromCache(httpRequest);		
	// The tag text is only drawn when testTaggingTextB64 is present, and its background defaults
	// to "000000" when no colour is given.
	boolean verySmallImage = httpRequest.getParameterAsInt("verySmallImage") == 1;
	String testTagging = null;
	if (httpRequest.getParameter("testTaggingTextB64") != null) testTagging = Base64Decoder.decodeForCGI(httpRequest.getParameterString("testTaggingTextB64"));
	String testTaggingBgColor = "000000";
	if (httpRequest.getParameter("testTaggingBgColor") != null) testTaggingBgColor = httpRequest.getParameterString("testTaggingBgColor");

	PerformanceData performanceData [] = getPerformanceDataFromCache(httpRequest);
	PerformanceDataSnapshot snaps [] = performanceData[0].getSnapshots();
	boolean newGraphList = performanceData[0].isClusterDataCollection();

	// Must run before the ServerImage is built, because the image size comes from getWidth() and
	// getHeight().
	resize(httpRequest);		

	
	ServerImage serverImage = new ServerImage("overallNetworkThroughput", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
	serverImage.drawImageBorder(ServerImageColor.black());
				
	if (testTagging != null) drawTestTaggingLeft(serverImage, testTagging, testTaggingBgColor);
	if (!verySmallImage) {
		drawTitle(serverImage, "Overall Network Throughput");
		drawSubTitle(serverImage, "Sampling Interval: "+performanceData[0].getSamplingInterval()+" Seconds");
	} else {
		drawTitle(serverImage, "     Overall Network Throughput");
	}
	if (!verySmallImage) {
		drawInfo(serverImage, performanceData[0].getTestParameterInfoText());
	} else {
		drawInfo(serverImage, performanceData[0].getTestParameterInfoTextVerySmall());
	}
	//--- scale X
	int testDuration = Math.round(performanceData[0].getTestDurationMillis() / 1000f) + 1;
	// The very small variant uses its own X scale routine, and both return the count of value
	// items used later to map pixel columns to seconds.
	long howManyValueItemsXAxis;
	if (!verySmallImage)
		howManyValueItemsXAxis = drawXTimeScale(serverImage, testDuration);		
	else
		howManyValueItemsXAxis = drawXTimeScaleVerySmall(serverImage, testDuration);
	drawSecondaryUsers(serverImage, performanceData[0], snaps, verySmallImage);
	//--- store data
	Vector<Long> massTimeMillies = new Vector<Long>();
	Vector<Float> massValues = new Vector<Float>();			
	//--- data with x axis is Time axis (as opposed to graphical axis!:)
	massTimeMillies.addElement(new Long(0));
	massValues.addElement(new Float(0));
	if (newGraphList == false) {
		long lastLM = 0;
		long lastSentSum = 0;
		for (int i=0; i < snaps.length; i++) {
			long currentLM = snaps[i].getSnapshotDate().getTime() - performanceData[0].getStartDate();			
			long sentSum = snaps[i].getTotalSizeSum();
			// Snapshots at the same millisecond offset as the previous kept one are skipped, which
			// also avoids dividing by zero. Snapshots with a negative byte total are skipped too.
			if (currentLM != lastLM && sentSum >= 0) {
				long sentDiffBytes = sentSum - lastSentSum;
				float sentDiffSeconds =  (currentLM - lastLM);
				// Bytes per millisecond times 8 gives kilobits per second, and dividing by 1000
				// gives megabits per second. For example, 1,250,000 bytes over 10,000 ms is 125 ×
				// 8 / 1000 = 1 Mbit/s.
				float megabits = ((sentDiffBytes / sentDiffSeconds) * 8) / 1000;
				massTimeMillies.addElement(new Long(currentLM));
				massValues.addElement(new Float(megabits));				
				lastLM = currentLM;
				lastSentSum = sentSum;
			}
		}
	}
	else {
		long lastLM = 0;
		for (int i=0; i < snaps.length; i++) {
			long currentLM = snaps[i].getSnapshotDate().getTime() - performanceData[0].getStartDate();			
			if (currentLM != lastLM) {
				// Cluster data already carries a per-snapshot throughput, which gets the same
				// 8/1000 scaling.
				float megabits = (snaps[i].getNetworkThroughput() * 8.0f) / 1000.0f;
				massTimeMillies.addElement(new Long(currentLM));
				massValues.addElement(new Float(megabits));
				lastLM = currentLM;
			}			
		}
	}
	//---
	float yMaxAchievableValue_1 = 0;
	for (int i=0; i < massValues.size(); i++) {
		float value = massValues.elementAt(i);
		if (value > yMaxAchievableValue_1) yMaxAchievableValue_1 = value;
	}
	//--- scale Y
	if (!verySmallImage)
		drawYValueScale(serverImage, "overall network throughput in megabits per second", ServerImageColor.blue(), yMaxAchievableValue_1);
	else
		drawYValueScaleSmall(serverImage, "network throughput in megabits per second", ServerImageColor.blue(), yMaxAchievableValue_1);
	//--- real time comment log
	if (!verySmallImage)
		drawRealTimeComments(serverImage, performanceData[0].getRealTimeComments());
	else
		drawRealTimeCommentsVerySmall(serverImage, performanceData[0].getRealTimeComments());
	//--- real time data: draw course
	AggregateCourveList aggregateCourveList = new AggregateCourveList();
	// Holds one value per plot column, starting at -1 to mean that nothing was recorded there.
	MaxValueArray maxValuesPerPixelX = new MaxValueArray(getW(), (float)-1);
	int lastImageX = -1;
	int lastImageY = -1;
	for (int i=0; i < massValues.size(); i++) {
		long elapsedTimeMillis = massTimeMillies.elementAt(i).longValue();
		float value = massValues.elementAt(i).floatValue();
			// The aggregate curve is keyed by rounded whole seconds, while transformX gets
			// fractional seconds for exact pixel placement.
			aggregateCourveList.addItem(new AggregateItem(Math.round(elapsedTimeMillis / 1000f), value));
			int currentImageX = transformX(elapsedTimeMillis / 1000f);
			int currentImageY = transformY(value);
			//--- find aggregated max value per IMAGE x axis position: write value to max-value array for FUTURE imagemap popups
			maxValuesPerPixelX.setMaxValue(currentImageX - getLB(), value);
			if (lastImageX >= 0 && lastImageY >= 0) {
				serverImage.setDefaultColor(ServerImageColor.blue());
				serverImage.drawLine(lastImageX, lastImageY, currentImageX, currentImageY);
			}
			//---
			if (massValues.size() <= 30 && !verySmallImage) {
				serverImage.setDefaultColor(ServerImageColor.red());
				serverImage.draw9x9Star(currentImageX, currentImageY);
				if (lastImageX >= 0 && lastImageY >= 0)	serverImage.draw9x9Star(lastImageX, lastImageY);	
			}
			else {
				int limit = 80;
				if (verySmallImage) limit = 40;
				if (massValues.size() <= limit) {
					serverImage.setDefaultColor(ServerImageColor.red());
					serverImage.draw5x5Star(currentImageX, currentImageY);
					if (lastImageX >= 0 && lastImageY >= 0)	serverImage.draw5x5Star(lastImageX, lastImageY);	
				}	
			}
			lastImageX = currentImageX;
			lastImageY = currentImageY;
	}
	//--- max value label, printed right of the last drawn point
	int labelXstart = lastImageX+6;
	// If no point was drawn, the labels start at getLB()+getW().
	if (lastImageX == -1) labelXstart = getLB()+getW();
	if (yMaxAchievableValue_1 > 0) {
		String maxString = "max";
		if (verySmallImage) maxString = "ma";
			
		// Values below 100 are labelled with one decimal, larger ones as rounded integers.
		if (yMaxAchievableValue_1 < 100) 
			drawYinfoValueCoverRed(serverImage, yMaxAchievableValue_1, 1, maxString, ServerImageColor.prxLightgrey(), labelXstart);
		else 
			drawYinfoValueCoverRed(serverImage, Math.round(yMaxAchievableValue_1), maxString, ServerImageColor.prxLightgrey(), labelXstart);
	}					
	//--- average value
	float averageThroughput = (performanceData[0].getTotalNetworkThroughput() * 8.0f) / 1000.0f;
	// The average label shares labelXstart with the max label. It is drawn only when the average
	// is positive and below 90% of the max, so with a max of 50 an average of 46 is not shown.
	if (averageThroughput > 0 && averageThroughput < yMaxAchievableValue_1 * 0.9f) {

		if (yMaxAchievableValue_1 < 100) 
			drawYinfoValueCoverRed(serverImage, averageThroughput, 1, "av", ServerImageColor.prxLightgrey(), labelXstart);
		else 
			drawYinfoValueCoverRed(serverImage, Math.round(averageThroughput), "av", ServerImageColor.prxLightgrey(), labelXstart);			
	}
	
	//--- imageMap
	if (imageMapName != null) {
		for (int x=0; x < getW(); x++) {
			int xValue;
			//--- elapsed seconds for this pixel column
			xValue = Math.round((float)(x * howManyValueItemsXAxis) / getW());
			float maxValueForThatTime = maxValuesPerPixelX.getMaxValue(x);
			// Columns with no plotted point fall back to the aggregate curve at that second. If
			// that also yields a negative value, no map entry is made.
			if (maxValueForThatTime < 0) 
				maxValueForThatTime = (float) aggregateCourveList.getValue(xValue, (float) -1);
			if (maxValueForThatTime >= 0) {
				String valueText = "";
				// Values below 10 get one decimal in the tooltip and popup text, larger ones are
				// rounded.
				if (maxValueForThatTime < 10.0f) valueText = ""+Lib.formatFloat(maxValueForThatTime, 1);
				else valueText = ""+Math.round(maxValueForThatTime);
				String dateFormat = ZoneTime.dateToShortString(new Date(performanceData[0].getStartDate() + (xValue * 1000L)), false);
				String val = Lib.formatElapsedSeconds(xValue);			
				String justAlertText = "Network Throughput = "+valueText+" Mbit/s";
				String js = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('"+performanceDataKeys[0]+"','"+xValue+"','"+URLEncoder.encode(justAlertText)+"','1')";
				String tooltip = dateFormat + " / " + val + " elapsed / Network Throughput = "+valueText+" Mbit/s";
				// Without an element name, each column gets a link and tooltip only. With one, a
				// mouseover also writes the date and elapsed time into that element.
				if (innerHtmlValueElementName == null)
					serverImage.addRectMapEntry(getLB()+x-1, getTB(), getLB()+x, getTB()+getH(), js, null, tooltip);		
				else {
					String mouseOverJs = dateFormat+"<BR>"+val+" elapsed";
					String onMouseOver = "onmouseover=\"document.getElementById('"+innerHtmlValueElementName+"').innerHTML='"+mouseOverJs+"'\"";
					serverImage.addRectMapEntryJavaScript(getLB()+x-1, getTB(), getLB()+x, getTB()+getH()-1, onMouseOver, js, tooltip);
				}
			}
		}
		// Four rectangles around the plot (left, top, right, bottom) reset the element to &nbsp;
		// when the pointer moves over them.
		if (innerHtmlValueElementName != null) {
			String noMouseOverJs = "&nbsp;";
			String onMouseOver = "onmouseover=\"document.getElementById('"+innerHtmlValueElementName+"').innerHTML='"+noMouseOverJs+"'\"";
			serverImage.addRectMapEntryJavaScriptNoHref(0, 0, getLB()-1, getTB()+getH()+getBB()-1, onMouseOver);
			serverImage.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB()+getW()-1, getTB()-1, onMouseOver);
			serverImage.addRectMapEntryJavaScriptNoHref(getLB()+getW(), 0, getLB()+getW()+getRB()-1, getTB()+getH()+getBB()-1, onMouseOver);
			serverImage.addRectMapEntryJavaScriptNoHref(getLB(), getTB()+getH(), getLB()+getW()-1, getTB()+getH()+getBB()-1, onMouseOver);
		}
		// Stored only after every column and border entry is added, under the name given in
		// imageMapName.
		WebAdminHashtable.putString(imageMapName, serverImage.getMap(imageMapName));
	}
	//--- Image
	// get image BYTE stream,response image, set expiration to 0, to avoid caching on user side
	byte imageBytes[] = serverImage.getImageBytes();
	httpResponse.setContent(imageBytes);
	httpResponse.setAdditionalHeaderField("Expires", "0");
	httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
	httpResponse.setAdditionalHeaderField("Pragma", "no-cache");

	// Only download=1 switches to an attachment. The cached item for the first key supplies the
	// upload filename used to build the attachment name.
	boolean download = httpRequest.getParameterAsInt("download") == 1;
	if (!download) {
		httpResponse.setContentType("IMAGE/GIF");
	}
	else {
		//--- binary response content
		httpResponse.setContent(imageBytes);
		AnalyseLoadtestResultCacheItem performD = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(httpRequest)[0]);
		String f = performD.getShortUploadFilename();
		// A name without a dot is used whole. For example "result.zip" gives
		// "result_OverallNetworkThroughput.gif".
		int dotPos = f.lastIndexOf(".");
		String zipFilenamePrefix = (dotPos < 0) ? f : f.substring(0, dotPos);
		String filename = zipFilenamePrefix+"_OverallNetworkThroughput.gif";	
		httpResponse.setContentType("application/force-download; name=\""+filename+"\"");
		httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
		httpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+filename+"\""); 
	}
}

}

//-----------------------------------------------------------------------------------------
