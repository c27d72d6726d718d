/*
 * Renders a GIF time chart of outstanding requests, meaning users waiting for a response, over the
 * snapshots of the first cached performance record, and returns it inline or as a download.
 * execute draws the frame, the optional tag, the titles and the scales. It then plots one point
 * per elapsed second and feeds each into an AggregateCourveList and a per-pixel MaxValueArray.
 * Those two structures then supply the value for each column of the optional image map.
 * encodeJavaScriptString escapes the element name that the map's mouse-over script writes into.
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

public class AnalyseLoadtestResultOutstandingRequestsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
	{
	
	public void execute(HttpRequest httpRequest,HttpResponse httpResponse,HttpdProperties httpdProperties) throws Exception
		{
		String imageMapNameStr=httpRequest.getParameter("imageMapName");
		String innerHtmlValueElementNameStr=httpRequest.getParameter("innerHtmlValueElementName");
		// Escaped because the name is put inside a quoted JavaScript string in the mouse-over
		// attributes.
		if ( innerHtmlValueElementNameStr != null ) innerHtmlValueElementNameStr=encodeJavaScriptString(innerHtmlValueElementNameStr);
		
		String[] keys=getPerformanceDataKeysFromCache(httpRequest);
		boolean verySmallImage=(httpRequest.getParameterAsInt("verySmallImage")==1);
		
		String reportNameStr=null;
		if ( httpRequest.getParameter("testTaggingTextB64") != null )
			{
			reportNameStr=Base64Decoder.decodeForCGI(httpRequest.getParameterString("testTaggingTextB64"));
			}

		String bgColor="000000";
		if ( httpRequest.getParameter("testTaggingBgColor") != null )
			{
			bgColor=httpRequest.getParameterString("testTaggingBgColor");
			}
		
		PerformanceData[] performanceDataArray=getPerformanceDataFromCache(httpRequest);
		// Only the first record in the array is charted; everything below reads from index 0.
		PerformanceDataSnapshot[] perfDataSnapshotArray=performanceDataArray[0].getSnapshots();
		
		resize(httpRequest);
		
		ServerImage img=new ServerImage("UsersWaitingForResponse",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		
		// test report tagging if necessary
		if ( reportNameStr != null  ) drawTestTaggingLeft(img,reportNameStr,bgColor);
		
		if (!verySmallImage ) 
			{
			drawTitle(img,"Users Waiting for Response");
			drawSubTitle(img,"Sampling Interval: "+performanceDataArray[0].getSamplingInterval()+" Seconds");
			}
		else
			{
			drawTitle(img,"     Users Waiting for Response");
			}
		
		if (!verySmallImage ) drawInfo(img,performanceDataArray[0].getTestParameterInfoText());
		else drawInfo(img,performanceDataArray[0].getTestParameterInfoTextVerySmall());
		
		// Rounds the duration to whole seconds and adds one. Example: 59400 ms gives 59+1 = 60
		// seconds for the time scale.
		long luetSeconds=Math.round(((float)performanceDataArray[0].getTestDurationMillis())/1000F)+1;
		long xScaleTime;
		
		if (!verySmallImage ) xScaleTime=drawXTimeScale(img,luetSeconds);
		else xScaleTime=drawXTimeScaleVerySmall(img,luetSeconds);
		
		// draw the secondary users (special events)
		drawSecondaryUsers(img,performanceDataArray[0],perfDataSnapshotArray,verySmallImage);

		
		// Starts at 10, so that a test with few or no outstanding requests still gets a Y scale of
		// at least 10.
		long maxRequests=10;
		for ( int i=0; i < perfDataSnapshotArray.length; i++ )
			{
			long ourRequests=perfDataSnapshotArray[i].getOutstandingRequests();
			if ( ourRequests>maxRequests ) maxRequests=ourRequests;
			}
		
		long max_yScaleMAX=0;
		
		// The returned scale top is used below for the 5% threshold of the max label.
		if (!verySmallImage ) max_yScaleMAX=Math.round(drawYValueScale(img,"number of users waiting for response from the web server",ServerImageColor.blue(),maxRequests));
		else max_yScaleMAX=Math.round(drawYValueScaleSmall(img,"number of users waiting for response",ServerImageColor.blue(),maxRequests));
		
		AggregateCourveList courveList=new AggregateCourveList(); // values per elapsed second
		// Holds one slot per plot pixel column, all starting at -1, which means no value; columns
		// are indexed from the left border (pixelX-getLB()).
		MaxValueArray  maxValueArray=new MaxValueArray(getW(),-1F); // an array which gets a cross-sectional maximum value per X value
		
		if ( performanceDataArray[0].getPrxVersion().compareTo("V4.1-H") >= 0 )
			{
			if (!verySmallImage ) drawRealTimeComments(img,performanceDataArray[0].getRealTimeComments());
			else drawRealTimeCommentsVerySmall(img,performanceDataArray[0].getRealTimeComments());
			
			int oldPixelX=-1;
			int oldPixelY=-1;
			long oldSecondElapsedTime=-1;

			for ( int i=0; i < perfDataSnapshotArray.length; i++ )
				{
				// Whole seconds since the test start, so several snapshots in the same second
				// share one value.
				long snapshotSecondElapsedTime=(perfDataSnapshotArray[i].getSnapshotDate().getTime()-performanceDataArray[0].getStartDate())/1000L;
				long yValue=perfDataSnapshotArray[i].getOutstandingRequests();
				
				// Only the first snapshot of each elapsed second is plotted and recorded. Later
				// snapshots in that second are skipped.
				if ( snapshotSecondElapsedTime != oldSecondElapsedTime )
					{
					courveList.addItem(new AggregateItem(snapshotSecondElapsedTime,yValue));
					int pixelX=transformX(snapshotSecondElapsedTime);
					int pixelY=transformY(yValue);
					maxValueArray.setMaxValue(pixelX-getLB(),yValue);
					if ( oldPixelX >= 0 && oldPixelY >= 0 )
						{
						img.setDefaultColor(ServerImageColor.blue());
						img.drawLine(oldPixelX,oldPixelY,pixelX,pixelY);
						}
					
					// Snapshot count picks the marker. Up to 30 snapshots get 9x9 stars on the
					// normal image. Up to 80, or 40 on the very small image, get 5x5 stars. Beyond
					// that there is only the line.
					if ( perfDataSnapshotArray.length <= 30 && !verySmallImage)
						{
						img.setDefaultColor(ServerImageColor.red());
						img.draw9x9Star(pixelX,pixelY);
						// The line just drawn passes over the previous star, so that star is
						// painted again on top.
						if ( oldPixelX >= 0 && oldPixelY >= 0 ) img.draw9x9Star(oldPixelX,oldPixelY); // overhang, rePaint
						}
					else // many snapshots -> small stars only up to maxStarCount snapshots
						{
						int maxStarCount=80;
						if ( verySmallImage) maxStarCount=40;
						if ( perfDataSnapshotArray.length <= maxStarCount )
								{
								img.setDefaultColor(ServerImageColor.red());
								img.draw5x5Star(pixelX,pixelY);
								if ( oldPixelX >= 0 && oldPixelY >= 0 ) img.draw5x5Star(oldPixelX,oldPixelY); // overhang, rePaint
								}
						}
					
					oldPixelX=pixelX;
					oldPixelY=pixelY;
					oldSecondElapsedTime=snapshotSecondElapsedTime;
					}
				}
			
			// now, calculate average and max and write values accordingly on the Y axis
			int yInfoValuePixel=oldPixelX+6;
			
			// oldPixelX stays -1 when no snapshot was plotted, so the labels move to the right
			// edge of the plot area.
			if ( oldPixelX == -1 ) // no data, mark
				{
				yInfoValuePixel=getLB()+getW();
				}
			
			long totalMax=0;
			long totalSum=0;
			for ( int i=0; i < perfDataSnapshotArray.length; i++ )
				{
				long sumValue=perfDataSnapshotArray[i].getOutstandingRequests();
				if ( sumValue > totalMax ) totalMax=sumValue;
				totalSum+=sumValue;
				}
			
			// max value over X Axes
			int ignoreYMaxBorder=Math.round(max_yScaleMAX*0.05F);
			if ( perfDataSnapshotArray.length>2 && totalMax >= ignoreYMaxBorder) // more than two snapshots and the max value reaches at least 5% of the scale
				{
				// max 
				if (!verySmallImage ) drawYinfoValueCoverRed(img,totalMax,"max",ServerImageColor.prxLightgrey(),yInfoValuePixel);
				else drawYinfoValueCoverRed(img,totalMax,"ma",ServerImageColor.prxLightgrey(),yInfoValuePixel);
				
				// av
				float totalAverage=(float) totalSum/(float)perfDataSnapshotArray.length;
				// The average is shown only if it is below 90% of the max, the max is at least 2
				// and the average is positive. Below 10 it is passed as a float with the extra
				// argument 1; otherwise it is rounded to a whole number.
				if ( totalAverage < ((float)totalMax) * .9  && totalMax >= 2 && totalAverage > 0 )
					{
					if ( totalAverage < 10 )
						{
						drawYinfoValueCoverRed(img,totalAverage,1,"av",ServerImageColor.prxLightgrey(),yInfoValuePixel);
						}
					else
						{
						drawYinfoValueCoverRed(img,Math.round(totalAverage),"av",ServerImageColor.prxLightgrey(),yInfoValuePixel);
						}
					}
				}
			}
		else
			{
			// no data
			String msgStr="[no data]";
			int msgInfoX=getWidth()/2-img.get8x8TextWidth(msgStr)/2;
			img.setDefaultColor(ServerImageColor.red());
			img.draw8x8Text(msgStr,msgInfoX,53);
			}
		
		// now prepare image map
		if ( performanceDataArray[0].getPrxVersion().compareTo("V4.1-H") >= 0 && imageMapNameStr != null  )
			{
			// Adds one map column per plot pixel. The second is x*xScaleTime/W, rounded. Example:
			// W=600, xScaleTime=300, x=150 gives second 75.
			for ( int screenXposition=0; screenXposition < getW(); screenXposition++ )
				{
				int elapsedSeconds=Math.round((float)(screenXposition*xScaleTime)/(float)getW());
				long upwValue=Math.round(maxValueArray.getMaxValue(screenXposition));
				// A column with no plotted value falls back to the curve list's value for that
				// second, with -1 as the default. Only values of 0 or more produce a map entry.
				if ( upwValue < 0 ) upwValue=Math.round(courveList.getValue(elapsedSeconds,-1f));
				if ( upwValue >= 0 )
					{
					String dateInfoStr=ZoneTime.dateToShortString(new Date(performanceDataArray[0].getStartDate()+(elapsedSeconds*1000L)),false);
					String timeElapsedInfoStr=Lib.formatElapsedSeconds(elapsedSeconds);
					
					String taTextStr="Users Waiting for Response = "+upwValue;
					// Clicking opens a comment popup for this record and second, prefilled with
					// the URL-encoded value text.
					String urlStr="javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('" + keys[0] + "','" + elapsedSeconds + "','" + URLEncoder.encode(taTextStr) + "','1')";
					String imgMapInfoTextStr=dateInfoStr+" / "+timeElapsedInfoStr+" elapsed / Users Waiting for Response = "+upwValue;
					
					// Each entry is a one-pixel-wide rectangle spanning the full plot height.
					if ( innerHtmlValueElementNameStr == null ) img.addRectMapEntry(getLB()+screenXposition-1,getTB(),getLB()+screenXposition,getTB()+getH(),urlStr,null,imgMapInfoTextStr);
					else
						{
						String innerHtmlTextStr=dateInfoStr+"<BR>"+timeElapsedInfoStr+" elapsed";
						String onMouseOver="onmouseover=\"document.getElementById('"+innerHtmlValueElementNameStr+"').innerHTML='"+innerHtmlTextStr+"'\"";
						img.addRectMapEntryJavaScript(getLB()+screenXposition-1,getTB(),getLB()+screenXposition,getTB()+getH()-1,onMouseOver,urlStr,imgMapInfoTextStr);
						}
					}
				}
			// Four rectangles over the left, top, right and bottom margins reset the element to a
			// blank space when the mouse leaves the plot area.
			if ( innerHtmlValueElementNameStr != null )
				{
				String innerHtmlTextStr="&nbsp;";
				String onMouseOver="onmouseover=\"document.getElementById('"+innerHtmlValueElementNameStr+"').innerHTML='"+innerHtmlTextStr+"'\"";
				img.addRectMapEntryJavaScriptNoHref(0,0,getLB()-1,getTB()+getH()+getBB()-1,onMouseOver);
				img.addRectMapEntryJavaScriptNoHref(getLB(),0,getLB()+getW()-1,getTB()-1,onMouseOver);
				img.addRectMapEntryJavaScriptNoHref(getLB()+getW(),0,getLB()+getW()+getRB()-1,getTB()+getH()+getBB()-1,onMouseOver);
				img.addRectMapEntryJavaScriptNoHref(getLB(),getTB()+getH(),getLB()+getW()-1,getTB()+getH()+getBB()-1,onMouseOver);
				}
			
			WebAdminHashtable.putString(imageMapNameStr,img.getMap(imageMapNameStr));
			}
		
		// send way to the browser
		httpResponse.setContent(img.getImageBytes());
		
		httpResponse.setAdditionalHeaderField("Expires", "0"); 
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate"); 
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		
		boolean downloadBool=(httpRequest.getParameterAsInt("download")==1);
		if ( !downloadBool )
			{
			httpResponse.setContentType("IMAGE/GIF");
			}
		else
			{
			httpResponse.setContent(img.getImageBytes());
			// The download name is the upload file name up to its last dot, plus a suffix.
			// Example: "test.xml" becomes "test_UsersWaitingForResponse.gif". A name without a dot
			// is kept whole.
			String testReportFilenameStr=AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(httpRequest)[0]).getShortUploadFilename();
			int lastDotIndexInt=testReportFilenameStr.lastIndexOf(".");
			String testReportFilenameWithoutExtensionStr=( lastDotIndexInt >= 0 ) ? testReportFilenameStr.substring(0,lastDotIndexInt) : testReportFilenameStr;
			
			String imgFilenameStr=testReportFilenameWithoutExtensionStr+"_UsersWaitingForResponse.gif";
			
			httpResponse.setContentType("application/force-download; name=\""+imgFilenameStr+"\"");
			httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			httpResponse.setAdditionalHeaderField("Content-Disposition",   "attachment; filename=\""+imgFilenameStr+"\"");
			}
		
		return;
		}
	
	private static String encodeJavaScriptString(String s)
		{
		StringBuffer sb=new StringBuffer(s.length());
		for ( int i=0; i < s.length(); i++ )
			{
			char c=s.charAt(i);
			if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ) sb.append(c);
			else
				{
				String hex=Integer.toHexString(c);
				sb.append("\\u");
				for ( int j=hex.length(); j < 4; j++ ) sb.append('0');
				sb.append(hex);
				}
			}
		return sb.toString();
		}

	}
