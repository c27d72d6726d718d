/*
 * Renders a GIF line chart of one external data collection sequence from the first cached load
 * test result over the test's time axis, and optionally builds an HTML image map with a value
 * popup for each pixel column. execute picks the sequence by index from the title-sorted list,
 * trims its items to the test's start and end, draws titles, scales, secondary users and real-time
 * comments through GenericTimeDiagram, then plots the line. While plotting it records the maximum
 * value per horizontal pixel and a per-second aggregate curve; the map loop reads both, so
 * plotting must come first. The finished map is stored in WebAdminHashtable under the requested
 * name, and getFloatItems and getYAxisLabel supply the data and label to execute.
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
import syteto.utils.DataCollectionFloatItem;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.net.URLEncoder;
import java.util.Date;

public class AnalyseLoadtestResultExternalDataImageWeblet 
		extends GenericTimeDiagram 
		implements HttpdWebletInterface 
{
	public AnalyseLoadtestResultExternalDataImageWeblet(){
		super();
	}
//------------------------------------------------------------------------------
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		// Parameters:
		// --------------------------------------------------------------
		String prmImgAltTagMapName = request.getParameter("imageMapName");
		// When set, map entries use onmouseover to write the date and elapsed time into this HTML
		// element instead of relying only on the alt text.
		String prmInnerHtmlValueElementName = request.getParameter("innerHtmlValueElementName");
		
		int prmDataCollectionIndex = 0;
		
		
		// --------------------------------------------------------------
		// Load Performance Data Records of report to display from cache
		// --------------------------------------------------------------
		String[] performanceDataKeys = getPerformanceDataKeysFromCache(request);
		PerformanceData[] perfDataArr = getPerformanceDataFromCache(request);
		DataCollectionSet dcSet = perfDataArr[0].getDataCollectionSet();
		DataCollectionSequence[] dcSeqArr = dcSet.getDataCollectionSequences();
		// The dataCollectionIndex parameter counts positions in this title-sorted order.
		DataCollectionSet.sortDataCollectionSequencesByTitle(dcSeqArr);
				
		// --------------------------------------------------------------
		// Load snapshots from cache
		// --------------------------------------------------------------
		PerformanceDataSnapshot[] snapshots = perfDataArr[0].getSnapshots();
		
		// select a specific datacollectionsequence
		prmDataCollectionIndex = request.getParameterAsInt("dataCollectionIndex");
		// Out-of-range indexes are clamped, e.g. 7 with three sequences selects index 2; with no
		// sequences the index ends at -1 and the array access throws.
		if (prmDataCollectionIndex < 0){			
			prmDataCollectionIndex = 0;
		}
		if (prmDataCollectionIndex > dcSeqArr.length-1){		
			prmDataCollectionIndex = dcSeqArr.length-1;
		}

		DataCollectionSequence dcSequence = dcSeqArr[prmDataCollectionIndex];		
			
		// prepare the data
		// ----------------
		DataCollectionFloatItem[] items = getFloatItems(request, dcSequence);
		DataCollectionSequence.sortByTimeStamp(items);									// always sort
		items = DataCollectionSequence.cutMinTimeStamp(items, perfDataArr[0].getStartDate());	// always remove the data outside the testing time range
		items = DataCollectionSequence.cutMaxTimeStamp(items, perfDataArr[0].getEndDate());		// always remove the data outside the testing time range
		
		
		// --------------------------------------------------------------
		// Draw the diagram areas and texts
		// --------------------------------------------------------------
		resize(request);
		
		ServerImage im = new ServerImage("externalData", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		im.drawImageBorder(ServerImageColor.black());
		
		// draw the titles
		// ---------------
		drawTitle(im, dcSequence.getDiagramTitle());
		// The subtitle is drawn only when it has non-blank text.
		if (dcSequence.getDiagramSubTitle().trim().length() > 0){
			drawSubTitle(im, dcSequence.getDiagramSubTitle());
		}
				
		drawInfo(im, perfDataArr[0].getTestParameterInfoText());

		long totalSeconds = Math.round(perfDataArr[0].getTestDurationMillis() / 1000.0f)+1;
		// The returned span in seconds is needed later to turn each map pixel column back into an
		// elapsed time.
		long XWidthSeconds = drawXTimeScale(im, totalSeconds);
		
		// draw the count of secondary users
		// ---------------------------------
		drawSecondaryUsers(im, perfDataArr[0], snapshots, false);
		
		// --------------------------------------------------------------
		// Draw the diagram value scale (baseline identifier, lines etc.)
		// --------------------------------------------------------------
		float max = DataCollectionSequence.getFloatItemsMaxValue(items);
		// A maximum of zero would give an empty value range, so the scale falls back to 0..10.
		float maxArrowValue = max;
		if (maxArrowValue == 0.0f){
			maxArrowValue = 10.0f;
		}
		String yaxisLabel = getYAxisLabel(request, dcSequence);
		if (yaxisLabel == null){
			yaxisLabel = "";
		}
		drawYValueScale(im, yaxisLabel, maxArrowValue);
		// draw the maximum value if the max is < 100000 and if max > 0
		if (max < 100000.0f){
					
			if (max > 0.0f){		
				drawYinfoValue(im, max, 1, "ma");		// draw maximum
			}
			
			float av = DataCollectionSequence.getFloatItemsAverageValue(items);
			// The average is shown only when positive and below 90 % of the maximum, e.g. max 100
			// and average 95 draws only the maximum.
			if (av > 0.0f && av < max*0.9f){
				drawYinfoValue(im, av, 1, "av");		// draw average
			}
		}

		// draw the real time comment lines
		// ----------------------------------
		// allways also draw the real time comment lines
		drawRealTimeComments(im, perfDataArr[0].getRealTimeComments());

		long zeroMillis;
		long realMillisPos;
		float value = 0;
		int oldXpix = -1;
		int oldYpix = -1;
		AggregateCourveList aggreCurve = new AggregateCourveList();
		MaxValueArray popupMaxValueArray = new MaxValueArray(getW(),-1.0f);	
		
		zeroMillis = 0L;
		for (int a=0; a<items.length; a++){
		
			// If the first item precedes the test start, every position is shifted by that gap so
			// the first point lands at zero.
			if (a==0 && ((items[0].getTimeStamp() - perfDataArr[0].getStartDate()) < 0)){
				zeroMillis = Math.abs(items[0].getTimeStamp() - perfDataArr[0].getStartDate());
			}
			realMillisPos = (items[a].getTimeStamp() - perfDataArr[0].getStartDate()) + zeroMillis;
			value = items[a].getFloatValue();
			
			// The aggregate curve is keyed by whole seconds and serves map pixels that received no
			// data point.
			aggreCurve.addItem(new AggregateItem(Math.round(realMillisPos/1000.0f), value));				
			
			int xpix = transformX(realMillisPos/1000.0f);		// number of pixel x of the current value data point 
			int ypix = transformY(value);						// number of pixel y of the current value data point
			// The array is indexed from the plot's left border and starts at -1, so pixels without
			// a point keep a negative value.
			popupMaxValueArray.setMaxValue(xpix -  getLB(), value);	// save the maximum value for each horizontal pixel
				
			// Old coordinates of -1 mean no previous point, so lines start only from the second
			// item.
			if ((oldXpix >= 0) && (oldYpix >= 0)){
				im.setDefaultColor(ServerImageColor.blue());
				im.drawLine(oldXpix, oldYpix, xpix, ypix);
			}
			// Point stars are drawn only for sparse series: 9x9 up to 30 items, 5x5 up to 80, none
			// above; the previous point is redrawn so the new line does not cover its star.
			if (items.length <= 30){										
				im.setDefaultColor(ServerImageColor.red());
				im.draw9x9Star(xpix, ypix);																	
				if ((oldXpix >= 0) && (oldYpix >= 0)){
					im.draw9x9Star(oldXpix, oldYpix);
				}
			} else if (items.length <= 80){						// draw star on every position 
				im.setDefaultColor(ServerImageColor.red());
				im.draw5x5Star(xpix, ypix);
				if ((oldXpix >= 0) && (oldYpix >= 0)){
					im.draw5x5Star(oldXpix, oldYpix);
				}
			}			
			oldXpix = xpix;
			oldYpix = ypix;
		}
		
		if (prmImgAltTagMapName != null){
			for (int px=0; px<getW(); px++){
					
				// calculate the corresponding elapsed time position for the current pixel position [px]
				int elapsedSeconds = Math.round( (px * XWidthSeconds)/(float)getW() );
	             
				float popupValue = 0.0f;
				// A point drawn in this column takes precedence; otherwise the aggregate curve is
				// read, whose -1 default means no value and skips the entry.
				if (popupMaxValueArray.getMaxValue(px) >= 0.0f){
					popupValue = popupMaxValueArray.getMaxValue(px);
				} else {
					// get the value (aggreCurve is in relation to "real seconds": aka elapsedSeconds)
					popupValue = aggreCurve.getValue(elapsedSeconds, -1.0f);
				}
									
				if (popupValue >= 0.0f){
					String popupValueStr = "";
					// Values below 10 keep one decimal; larger ones are rounded to a whole number.
					if (popupValue < 10.0){
						popupValueStr = Lib.formatFloat(popupValue,1);
					} else {
						popupValueStr = "" + Math.round(popupValue);
					}
						
					String date = ZoneTime.dateToShortString(new Date(perfDataArr[0].getStartDate() + elapsedSeconds*1000L), false);
					String elapsedTimeStr = Lib.formatElapsedSeconds(elapsedSeconds);
					String alt = popupValueStr + " " + yaxisLabel; // e.g. "25 kBytes/sec"
																							
					// The href passes the result key, the elapsed seconds and the URL-encoded
					// short value text to the page's JavaScript function.
					String href = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('" +
								performanceDataKeys[0] + "','" +
								elapsedSeconds + "','" +																								
								URLEncoder.encode(alt) + "','" +								
								"1')";
							
					// alt is rebuilt only after href is built, so the href keeps the short text
					// while the tooltip also shows date and elapsed time.
					alt = date + " / " + elapsedTimeStr + " elapsed / " + popupValueStr + " " + yaxisLabel;		
					if (prmInnerHtmlValueElementName == null){
						// Each entry is a one-pixel-wide column covering the full plot height.
						im.addRectMapEntry(getLB()+px -1, getTB(),
								getLB()+px, getTB() + getH(),
								href, null, alt);
					} else {							
						
						String innerOverlibTextHtml = "document.getElementById('" + jsStringContent(prmInnerHtmlValueElementName) + "').innerHTML='" + date + "<BR>" + elapsedTimeStr + " elapsed" + "'";
						String javaScriptCode = "onmouseover=\"" + innerOverlibTextHtml + "\"";
						
						im.addRectMapEntryJavaScript(
							getLB() + px - 1, getTB(),
							getLB() + px    , getTB()+getH()-1,
							javaScriptCode,
							href, alt);
					}
				}
			} // for (int px=0; px<getW(); px++){
			
			// clear the value element on the areas around the diagram
			// --------------------------------------------------------
			if (prmInnerHtmlValueElementName != null){		
				// These four rectangles cover the left, top, right and bottom margins and reset
				// the element to a blank when the pointer leaves the plot.
				String innerOverlibTextHtml = "document.getElementById('" + jsStringContent(prmInnerHtmlValueElementName) + "').innerHTML='" + "&nbsp;" + "'";						
				String javaScriptCode = "onmouseover=\"" + innerOverlibTextHtml + "\"";
				im.addRectMapEntryJavaScriptNoHref(
								0, 0,
								getLB() -1, getTB()+getH()+getBB()-1,
								javaScriptCode);
				im.addRectMapEntryJavaScriptNoHref(
								getLB(), 0,
								getLB()+getW()-1, getTB()-1,
								javaScriptCode);
				im.addRectMapEntryJavaScriptNoHref(
								getLB()+getW(), 0,
								getLB()+getW()+getRB()-1, getTB()+getH()+getBB()-1,
								javaScriptCode);
				im.addRectMapEntryJavaScriptNoHref(
								getLB(), getTB()+getH(),
								getLB()+getW()-1, getTB()+getH()+getBB()-1,
								javaScriptCode);								
			}
					
			// The page fetches the map from this table by the same name it passed in imageMapName.
			WebAdminHashtable.putString(prmImgAltTagMapName, im.getMap(prmImgAltTagMapName));
		}


		// --------------------------------------------------------------
		// Send image-bytestream to the client
		// --------------------------------------------------------------
		response.setContent(im.getImageBytes());
	   	response.setAdditionalHeaderField("Expires", "0");
	   	response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
	   	response.setAdditionalHeaderField("Pragma","no-cache");

	   	boolean downloadImage = (request.getParameterAsInt("download") == 1)? true : false;
		if (downloadImage == false){
		   	response.setContentType("IMAGE/GIF");		   	
		} else {
			response.setContent(im.getImageBytes());
			String pdKeyStr = getPerformanceDataKeysFromCache(request)[0];
			String uploadFileName = AnalyseLoadtestResultCache.getItem(pdKeyStr).getShortUploadFilename();
			// Without a dot the whole upload name is kept, e.g. "run1.xml" with index 0 gives
			// "run1_ExternalData_1.gif", since the file number is one-based.
			int dotPos = uploadFileName.lastIndexOf(".");
			if (dotPos < 0){
				dotPos = uploadFileName.length();
			}
			String downloadFileName = uploadFileName.substring(0,dotPos) + "_ExternalData_" + (prmDataCollectionIndex+1) + ".gif";
			response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
		   	response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
		   	response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+downloadFileName + "\"");
		}
		return;
	}	
//------------------------------------------------------------------------------
	// the values drawn over the test time
	DataCollectionFloatItem[] getFloatItems(HttpRequest request, DataCollectionSequence dcSequence){
		return dcSequence.getFloatItems();
	}
//------------------------------------------------------------------------------
	// the label of the value axis
	String getYAxisLabel(HttpRequest request, DataCollectionSequence dcSequence){
		return dcSequence.getYAxisLabel();
	}
//------------------------------------------------------------------------------
	// writes a value as content of a quoted JavaScript string inside an HTML attribute
	private static String jsStringContent(String s){
		StringBuffer sb = new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-'){
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Pads the hex digits to four, since a char never exceeds 0xffff, e.g. "2e"
				// becomes "002e".
				for (int p=hex.length(); p<4; p++){
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
//------------------------------------------------------------------------------
}
