/*
 * Renders the concurrent-users chart of a cached load test result as a GIF. It draws the frame,
 * titles and scales, plots one point per distinct elapsed second from the first result's
 * snapshots, and labels the peak. If the request names an image map, it builds one clickable pixel
 * column per plot column and stores the map under that name. The image is returned with no-cache
 * headers, either inline or as a named attachment when download=1.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.net.URLEncoder;
import java.util.Date;

//-----------------------------------------------------------------------------------------

public class AnalyseLoadtestResultThreadImageWeblet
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

/**
 * Only element 0 of the cached keys and performance data is read. resize(httpRequest) runs before
 * the ServerImage is created because the image takes its size from getWidth() and getHeight().
 */
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
	String imageMapName = httpRequest.getParameter("imageMapName");
	String innerHtmlValueElementName = httpRequest.getParameter("innerHtmlValueElementName");
	if (innerHtmlValueElementName != null) innerHtmlValueElementName = toJsStringContent(innerHtmlValueElementName);
		
	String performanceDataKeys [] = getPerformanceDataKeysFromCache(httpRequest);		
	PerformanceData performanceData [] = getPerformanceDataFromCache(httpRequest);
	PerformanceDataSnapshot snaps [] = performanceData[0].getSnapshots();
	resize(httpRequest);		
	
	ServerImage serverImage = new ServerImage("ConcurrentUsers", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
	serverImage.drawImageBorder(ServerImageColor.black());
	drawTitle(serverImage, "Concurrent Users");

	drawSubTitle(serverImage, "Sampling Interval: "+performanceData[0].getSamplingInterval()+" Seconds");
	drawInfo(serverImage, performanceData[0].getTestParameterInfoText());
	//--- scale X
	int testDuration = Math.round(performanceData[0].getTestDurationMillis() / 1000f) + 1;
	long howManyValueItemsXAxis = drawXTimeScale(serverImage, testDuration);		
	//--- scale Y		
	int yMaxAchievableValue_1 = performanceData[0].getParallelUsers();
	// A floor of 10 keeps a usable Y scale for tests with very few parallel users.
	if (yMaxAchievableValue_1 < 10) yMaxAchievableValue_1 = 10;		
	drawYValueScale(serverImage, "number of concurrent users", ServerImageColor.blue(), yMaxAchievableValue_1);			
	//--- real time comment log
	drawRealTimeComments(serverImage, performanceData[0].getRealTimeComments());
	//---
	long peakTotalActiveThreadCount = 0;
	for (int i=0; i < snaps.length; i++) {
		long activeThreadCount = snaps[i].getActiveThreadCount();
		if (activeThreadCount > peakTotalActiveThreadCount) peakTotalActiveThreadCount = activeThreadCount;
	}	
	//--- real time data
	AggregateCourveList aggregateCourveList = new AggregateCourveList();
	int lastX = -1;
	int lastY = -1;
	long lastSec = -1;
	for (int i=0; i < snaps.length; i++) {
		// Integer division truncates to whole seconds. When consecutive snapshots fall in the same
		// second, only the first is plotted and fed into the aggregate curve.
		long elapsedSeconds = (snaps[i].getSnapshotDate().getTime() - performanceData[0].getStartDate()) / 1000;
		long activeThreadCount = snaps[i].getActiveThreadCount();
		if (elapsedSeconds != lastSec) {
			aggregateCourveList.addItem(new AggregateItem(elapsedSeconds, activeThreadCount));
			int x = transformX(elapsedSeconds);
			int y = transformY(activeThreadCount);

			// The first plotted point has no predecessor, so it gets no connecting line.
			if (lastX >= 0 && lastY >= 0) {
				serverImage.setDefaultColor(ServerImageColor.blue());
				serverImage.drawLine(lastX, lastY, x, y);
			}
			// The marker size depends on the raw snapshot count, not on how many points are
			// actually plotted. Up to 30 snapshots get 9x9 stars, up to 80 get 5x5 stars, and more
			// get none. The previous point's star is drawn again so the new line does not cover
			// it.
			if (snaps.length <= 30) {
				serverImage.setDefaultColor(ServerImageColor.red());
				serverImage.draw9x9Star(x, y);
				if (lastX >= 0 && lastY >= 0)	serverImage.draw9x9Star(lastX, lastY);	
			}
			else if (snaps.length <= 80) {
				serverImage.setDefaultColor(ServerImageColor.red());
				serverImage.draw5x5Star(x, y);
				if (lastX >= 0 && lastY >= 0)	serverImage.draw5x5Star(lastX, lastY);	
			}
			lastX = x;
			lastY = y;
			lastSec = elapsedSeconds;
		}
	}
	//--- peak value label, printed right of the last drawn point
	int labelXstart = lastX+6;
	// If no point was drawn, the label starts at getLB()+getW() instead of six pixels right of the
	// last point.
	if (lastX == -1) labelXstart = getLB()+getW();
	if (peakTotalActiveThreadCount > 0) drawYinfoValueCoverRed(serverImage, peakTotalActiveThreadCount, "max", ServerImageColor.prxLightgrey(), labelXstart);
	//--- imageMap
	if (imageMapName != null) {
		for (int x=0; x < getW(); x++) {
			int xValue;
			//--- elapsed seconds for this pixel column
			xValue = Math.round((float)(x * howManyValueItemsXAxis) / getW());
				
			// The aggregate curve returns -1 for seconds it cannot supply, and such columns get no
			// map entry.
			int numberOfActiveUsersForThatTime = Math.round((float) aggregateCourveList.getValue(xValue, -1));
			if (numberOfActiveUsersForThatTime >= 0) {
				String dateFormat = ZoneTime.dateToShortString(new Date(performanceData[0].getStartDate() + (xValue * 1000L)), false);
				String val = Lib.formatElapsedSeconds(xValue);			
				String justAlertText = "Number of Users = "+numberOfActiveUsersForThatTime;
				String js = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('"+performanceDataKeys[0]+"','"+xValue+"','"+URLEncoder.encode(justAlertText)+"','1')";				
				String tooltip = dateFormat + " / " + val + " elapsed / Concurrent Users = "+numberOfActiveUsersForThatTime;
				// Without an element name, each column links to the comment popup and shows a
				// tooltip. Otherwise, a mouseover also writes the date and elapsed time into that
				// element.
				if (innerHtmlValueElementName == null)
					serverImage.addRectMapEntry(getLB()+x-1, getTB(), getLB()+x, getTB()+getH(), js, null, tooltip);		
				else {
					String mouseOverJs = dateFormat+"<BR>"+val+" elapsed";
					String onMouseOver = "onmouseover=\"document.getElementById('"+innerHtmlValueElementName+"').innerHTML='"+mouseOverJs+"'\"";
					serverImage.addRectMapEntryJavaScript(getLB()+x-1, getTB(), getLB()+x, getTB()+getH()-1, onMouseOver, js, tooltip);
				}
			}
		}
		// These four rectangles cover the areas to the left of, above, to the right of and below
		// the plot. Moving over any of them blanks the element with &nbsp;.
		if (innerHtmlValueElementName != null) {
			String noMouseOverJs = "&nbsp;";
			String onMouseOver = "onmouseover=\"document.getElementById('"+innerHtmlValueElementName+"').innerHTML='"+noMouseOverJs+"'\"";
			serverImage.addRectMapEntryJavaScriptNoHref(0, 0, getLB()-1, getTB()+getH()+getBB()-1, onMouseOver);
			serverImage.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB()+getW()-1, getTB()-1, onMouseOver);
			serverImage.addRectMapEntryJavaScriptNoHref(getLB()+getW(), 0, getLB()+getW()+getRB()-1, getTB()+getH()+getBB()-1, onMouseOver);
			serverImage.addRectMapEntryJavaScriptNoHref(getLB(), getTB()+getH(), getLB()+getW()-1, getTB()+getH()+getBB()-1, onMouseOver);			
		}
		// The map is only complete after all columns and border rectangles are added, so it is
		// stored last under imageMapName.
		WebAdminHashtable.putString(imageMapName, serverImage.getMap(imageMapName));
	}
	//--- Image
	// get image BYTE stream,response image, set expiration to 0, to avoid caching on user side
	byte imageBytes[] = serverImage.getImageBytes();
	httpResponse.setContent(imageBytes);
	httpResponse.setAdditionalHeaderField("Expires", "0");
	httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
	httpResponse.setAdditionalHeaderField("Pragma", "no-cache");

	// When download=1, the cached item's upload filename is fetched again to name the attachment.
	boolean download = httpRequest.getParameterAsInt("download") == 1;
	if (!download) {
		httpResponse.setContentType("IMAGE/GIF");
	}
	else {
		//--- binary response content
		httpResponse.setContent(imageBytes);
		AnalyseLoadtestResultCacheItem performD = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(httpRequest)[0]);
		String f = performD.getShortUploadFilename();
		// The part before the last dot becomes the prefix; a name without a dot is used whole.
		// For example "result.zip" gives "result_ConcurrentUsers.gif".
		int dotPos = f.lastIndexOf(".");
		String zipFilenamePrefix = (dotPos < 0) ? f : f.substring(0, dotPos);
		String filename = zipFilenamePrefix+"_ConcurrentUsers.gif";	
		httpResponse.setContentType("application/force-download; name=\""+filename+"\"");
		httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
		httpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+filename+"\""); 
	}
}

}

//-----------------------------------------------------------------------------------------
