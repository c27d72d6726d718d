/*
 * Renders a GIF time diagram of the failures of one URL record in a cached load test result, with
 * one colored symbol series and legend entry per failure type. execute reads the request
 * parameters, takes the first cached PerformanceData, merges that record's failure map by status
 * type, then draws the title, info text, axes, symbols and legend through the GenericTimeDiagram
 * helpers before writing the image to the response. qantTimeValues counts the failure timestamps
 * of each type into buckets of about a hundredth of the test time. The largest bucket count sets
 * the y scale, so all types are bucketed before drawYValueScale and before any symbol is placed
 * with transformY. The response always carries no-cache headers, and download=1 turns it into a
 * named attachment.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;

import java.util.Vector;

public class AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet 
		extends GenericTimeDiagram 
		implements HttpdWebletInterface 
{

	public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;
	public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;
	
	public AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet(){
		super();
	}
//------------------------------------------------------------------------------	
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		// Parameters:
		// --------------------------------------------------------------
		boolean prmVerySmallImage = false; 
		// Chosen from the request below; any value other than DIAGRAM_TYPE_ONLY_SESSION_FAILURES
		// maps to DIAGRAM_TYPE_ALL_FAILED_URL_CALLS.
		int prmDiagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;
		
		int prmDataRecordIndex = 0;
		String prmTestTaggingText = null;
		String prmTestTaggingBgColor = "000000"; // default = black color
		// --------------------------------------------------------------
		
		prmVerySmallImage = (request.getParameterAsInt("verySmallImage") == 1)? true : false;
		prmDiagramType = (request.getParameterAsInt("errorTypesDiagramType") == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)? DIAGRAM_TYPE_ONLY_SESSION_FAILURES : DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;		
		prmDataRecordIndex = request.getParameterAsInt("dataRecordIndex");
		if (request.getParameter("testTaggingTextB64") != null){
			// The tag text arrives Base64 encoded for CGI use and is only drawn when the parameter
			// is present.
			prmTestTaggingText = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
		}
		if (request.getParameter("testTaggingBgColor") != null){
			prmTestTaggingBgColor = request.getParameterString("testTaggingBgColor");
		}
		// --------------------------------------------------------------
		// Load Performance Data Records of report to display from cache
		// --------------------------------------------------------------
		PerformanceData[] perfDataArr = getPerformanceDataFromCache(request);
		// Only the first cached result is read, even if the request names several.
		PerformanceData selectedPerfData = perfDataArr[0];
		
		PerformanceDataRecordBasicFailureMap failMap = selectedPerfData.getPerformanceDataRecord(prmDataRecordIndex).getBasicFailureMap();
		// All counts, keys and failure times below come from this merged map, not from the raw
		// per-record map.
		PerformanceDataRecordBasicFailureMap mergedFailMap = failMap.getMergedStatusTypeMap();
		
		// resize must run before the image is created, because getWidth and getHeight reflect the
		// requested size.
		resize(request);
		
		ServerImage im = new ServerImage("errorTypesTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		im.drawImageBorder(ServerImageColor.black());

		if (prmTestTaggingText != null){
			drawTestTaggingLeft(im, prmTestTaggingText,prmTestTaggingBgColor);
		}

		if (prmVerySmallImage == false){
			drawTitle(im, "Time Profile of Error Types for URL [" + prmDataRecordIndex + "]");
		} else {
			drawTitle(im, "Time Profile of Error Types for URL [" + prmDataRecordIndex + "]");
		}
		
		String errTxt = "";
		// The plural "s" is added for every count except exactly one, so zero gives "0 Errors".
		if (mergedFailMap.getTotalFailureCount() != 1){
			errTxt = "s";
		}
		String statString = "["+prmDataRecordIndex+"] " + Lib.truncateString(selectedPerfData.getPerformanceDataRecord(prmDataRecordIndex).getInfoText(),80,"..") +
				"  (" + mergedFailMap.getTotalFailureCount() + " Error" + errTxt + ")";
		drawSubTitle(im, statString);
		if (prmVerySmallImage == false){
			drawInfo(im, selectedPerfData.getTestParameterInfoText());
		} else {
			drawInfo(im, selectedPerfData.getTestParameterInfoTextVerySmall());
		}

		// draw the x-axis
		// ---------------
		long totalSeconds = Math.round(selectedPerfData.getTestDurationMillis() / 1000.0f)+1;
		if (prmVerySmallImage == false){
			drawXTimeScale(im, totalSeconds);
		} else {
			drawXTimeScaleVerySmall(im, totalSeconds);
		}
		
		// Calculate number of failures of each type in 1/100 of the test time (at least 1 ms)
		// -------------------------------------------------------------------
		long stepSize = Math.max(1, Math.round(selectedPerfData.getTestDurationMillis() / 100.0));  
		// Starting at 10 keeps the y scale at least 0..10 even when every bucket holds fewer
		// failures.
		int max = 10;		
		Vector valuesPerTypeVector = new Vector();
		// Sorted by descending failure count, so the most frequent types get the first colors and
		// survive the color limit below.
		PerformanceDataRecordBasicFailureMapKey[] keyArr = mergedFailMap.getKeysSortedByReverseFailureCount();
		for (int typeCount=0; typeCount<keyArr.length; typeCount++){
			long[] failTimes = mergedFailMap.getFailureTimes(keyArr[typeCount]);
			int[] qIntArr = qantTimeValues(failTimes, selectedPerfData.getStartDate(), selectedPerfData.getEndDate(), stepSize);
			valuesPerTypeVector.addElement(qIntArr);
			for (int a=0; a<qIntArr.length; a++){
				if (qIntArr[a] > max){
					max = qIntArr[a];
				}
			}
		}		
		
		// draw the y-axis
		// ------------------
		if (prmVerySmallImage == false){
			drawYValueScale(im, "number of errors per error type", max);
		} else {
			drawYValueScaleSmall(im, "number of errors per error type", max);
		}
		
		// draw the symbols of each error type
		// --------------------------------
		Vector typeColorVector = new Vector(); // holds the color for a specific type
		Vector typeVector = new Vector();      // holds the type
		
		for (int a=0; a<keyArr.length; a++){
			int[] values = (int[])valuesPerTypeVector.elementAt(a);
			// Only as many types as COLOR_LIST has colors are drawn and listed; the break drops
			// all less frequent types.
			if (a < ServerImagePieChartItemList.COLOR_LIST.length) {
				typeVector.addElement(keyArr[a]);
				typeColorVector.addElement(ServerImagePieChartItemList.COLOR_LIST[a]);
			} else {
				break;
			}			
		
			for (int b=0; b < values.length; b++){
				if (values[b] > 0){
					// Bucket b starts at b*stepSize ms, converted to seconds because transformX
					// works in seconds.
					int xPix = transformX((b * stepSize)/1000.0f);
					int yPix = transformY(values[b]);					
					// draw symbols
					im.setDefaultColor(ServerImageColor.black());
					// A black 7x7 square under a colored 5x5 square leaves a one-pixel outline
					// centered on the data point.
					im.fillRect(xPix-3,yPix-3,7,7);
					im.setDefaultColor(ServerImagePieChartItemList.COLOR_LIST[a]);
					im.fillRect(xPix-2,yPix-2,5,5);
				}
			}
		}

		// draw the legend (type vs. color)
		// --------------------------------
		for (int a=typeVector.size()-1; a>=0; a--){
			int xp = 0;
			if (prmVerySmallImage == false){
				xp = getLB() + getW() + 40;
			} else {
				xp = getLB() + getW() + 20;
			}

			int yp = 0;
			if (prmVerySmallImage == false){
				yp = getTB() + getH() - 29 - (17*((typeVector.size()-1) - a));
			} else {
				yp = getTB() + getH() - 29 - (14*((typeVector.size()-1) - a));
			}

			im.setDefaultColor((ServerImageColor)typeColorVector.elementAt(a));
			im.fillRect(xp,yp,9,9);
			im.setDefaultColor(ServerImageColor.black());
			im.drawRect(xp,yp,9,9);
			int staType;
			int statusCode;
			PerformanceDataRecordBasicFailureMapKey failKey = (PerformanceDataRecordBasicFailureMapKey)typeVector.elementAt(a);
			staType = failKey.getStatusType();
			statusCode = failKey.getStatusCode();
			
			int failCount = mergedFailMap.getFailureCount(failKey);			
			StringBuffer errorTypeText = new StringBuffer(40);
			// Non-HTTP types are named through the result's translation table; HTTP errors are
			// named by their status code instead.
			if (staType != 10){ // 10 = HTTP error status type
				errorTypeText.append(HttpTestURL.statusTypeToString(staType, selectedPerfData.getErrorStatusTypeTranslationTable()));
			} else {
				errorTypeText.append(HttpTestURL.httpStatusToString(statusCode));
				if (statusCode > 0){
					errorTypeText.append(" - " + statusCode);
				}
				// A code of 200 counts as an HTTP success, so the status type name is appended to
				// explain why it failed.
				if (statusCode == 200){
					errorTypeText.append(" - " + HttpTestURL.statusTypeToString(staType, selectedPerfData.getErrorStatusTypeTranslationTable()));
				}
			}
			errorTypeText.append(" (" + failCount + " Error");
			// Unlike the subtitle, the plural here is used only for counts above one.
			if (failCount > 1){
				errorTypeText.append("s");
			}
			errorTypeText.append(")");
			im.draw6x8Text(errorTypeText.toString(), xp + 20, yp+2);
		}

		if (prmVerySmallImage == false){
			drawRealTimeComments(im, selectedPerfData.getRealTimeComments());
		} else {
			drawRealTimeCommentsVerySmall(im, selectedPerfData.getRealTimeComments());
		}
		
		// Send image-bytestream to the client
		// -----------------------------------
		response.setContent(im.getImageBytes());
	   	// These headers stop browsers from caching the image, so each request renders fresh data.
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
			// The download name keeps the upload name up to its last dot, or whole without a dot.
			int dotPos = uploadFileName.lastIndexOf(".");
			// E.g. upload "run1.xml" and record 3 give "run1_ErrorTypesOfUrl3TimeDiagram.gif".
			String downloadFileName = ((dotPos < 0) ? uploadFileName : uploadFileName.substring(0,dotPos)) + "_ErrorTypesOfUrl" + prmDataRecordIndex + "TimeDiagram.gif";
			response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
		   	response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
		   	response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+downloadFileName + "\"");
		}
		return;
	}
//------------------------------------------------------------------------------
	// put the long time values to 0, 1, 2, 3, ...
	private int[] qantTimeValues(long[] values, long startDate, long endDate, long stepSize)
	{
		// The bucket count is round(totalMillis/stepSize)+1 and realStepSize is recomputed from it
		// so that the buckets span exactly start to end, e.g. 1000 ms with step 10 gives 101
		// buckets of 10 ms.
		long totalMillis = endDate - startDate;
		int quantValueCount = Math.round(totalMillis/(float)stepSize);
		int[] quantIntArr = new int[quantValueCount+1];
		long realStepSize = Math.round((double)totalMillis/((double)(quantIntArr.length-1))); 		

		for (int a=0; a<quantIntArr.length; a++){
			quantIntArr[a] = 0;
		}
		for (int a=0; a<values.length; a++){
			// Each timestamp goes to its nearest bucket; one lying past endDate is clamped into
			// the last bucket.
			int pos = Math.round((values[a]-startDate)/(float)realStepSize);
			if (pos >= quantIntArr.length){
				pos = quantIntArr.length - 1;
			}
			quantIntArr[pos]++;
		}
		return quantIntArr;
	}
//------------------------------------------------------------------------------
}
