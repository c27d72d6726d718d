/*
 * Renders a GIF percentile chart of response times for one page, chosen by urlTargetIndex from the
 * record cached under "key". It returns the chart inline or as a download named after the upload
 * file and page number. execute draws a 0 to 100% X scale and a millisecond Y scale, adds an
 * average label and an optional red max-acceptable line, then plots the curve and marks 80, 90 and
 * 95%. getTitle and getDownloadNamePart provide the title text and the page part of the file name.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Percentile;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

public class AnalyseLoadtestResultPagePercentileImageWeblet extends GenericPercentileDiagram implements HttpdWebletInterface
	{

    
	public void execute(HttpRequest httpRequest,HttpResponse httpResponse,HttpdProperties httpdProperties) throws Exception
		{

    	
    	
    	boolean smallImageBool=(httpRequest.getParameterAsInt("smallImage")==1);
    	
    	
    	String keyStr=httpRequest.getParameter("key");
    	PerformanceData performanceDataObj=AnalyseLoadtestResultCache.getItem(keyStr).getPerformanceData();
    	PerformanceDataRecord[] pdrArray=performanceDataObj.getPerformanceDataRecord();  
    	int urlTargetIndex=httpRequest.getParameterAsInt("urlTargetIndex"); 

    	
		resize(httpRequest);

		ServerImage img=new ServerImage("AvNetworkConnectTime",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		
		drawTitle(img,getTitle(performanceDataObj));
		
		if ( !smallImageBool)
			{
			// urlTargetIndex indexes pdrArray directly, so it must be a valid record index for
			// this performance data.
			drawSubTitle   (img,"["+ urlTargetIndex +"] "+pdrArray[urlTargetIndex].getInfoText());
			}
		else
			{
			drawSubTitleBold   (img,pdrArray[urlTargetIndex].getInfoText());
			}
			
		
		if ( !smallImageBool)
			{
			drawInfo(img,performanceDataObj.getTestParameterInfoText());
			}
		else
			{
			drawInfo(img,performanceDataObj.getTestParameterInfoTextSmall());
			}
			
		// draw  scale in X axes and info
		drawXPercentScale(img);

		Percentile percentileObj=pdrArray[urlTargetIndex].getPercentile();
		// The rounded scale top decides below whether the max-acceptable line fits on the chart.
		long yMaxScaleMillisInt=Math.round(drawYValueScale(img,"milliseconds",percentileObj.getMaxValue()));
		
		// average
		drawYinfoValue(img,percentileObj.getAverage(),"av");
		
		// max acceptable response time
		if ( pdrArray[urlTargetIndex].getMaxAcceptableResponseTime()>=0 && pdrArray[urlTargetIndex].getMaxAcceptableResponseTime() <= yMaxScaleMillisInt )
			{
			drawYdottedInfoLine(img,ServerImageColor.red(),pdrArray[urlTargetIndex].getMaxAcceptableResponseTime(),"Max Acceptable");
			}
		
		img.setDefaultColor(ServerImageColor.blue());
		
		int oldPixelX=-1;
		int oldPixelY=-1;
		
		// Joins 101 points, one per percent. When getPercent throws for a percent, the line
		// continues flat at the previous height.
		for ( int percent=0; percent <= 100; percent++ )
			{
			try{
				int pixelX=transformX(percent);
				int pixelY=transformY(percentileObj.getPercent(percent));
				if (oldPixelX != -1 ) img.drawLine(oldPixelX,oldPixelY,pixelX,pixelY);
				oldPixelX=pixelX;
				oldPixelY=pixelY;
				}catch(ArrayIndexOutOfBoundsException e)
				{ // no value for this percent: continue the line horizontally
				int pixelX=transformX(percent);
				img.drawLine(oldPixelX,oldPixelY,pixelX,oldPixelY);
				oldPixelX=pixelX;
				}
			}
		
		// Only multiples of 5 are checked. Of these, only 80, 90 and 95 get a star with their
		// value; percents with no value are skipped.
		for ( int percent=0; percent <= 100; percent+=5 )
			{
			try {
				int pixelX=transformX(percent);
				int pixelY=transformY(percentileObj.getPercent(percent));
				if ( percent == 80 || percent == 90 || percent == 95 )
					{
					img.setDefaultColor(ServerImageColor.red());
					img.draw9x9Star(pixelX,pixelY);
					img.draw5x7Text(""+percentileObj.getPercent(percent),pixelX+5,pixelY+6);
					img.setDefaultColor(ServerImageColor.blue());
					}
				
			}catch(ArrayIndexOutOfBoundsException e) { }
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
			String testReportFilenameStr=AnalyseLoadtestResultCache.getItem(keyStr).getShortUploadFilename();
			int lastDotIndexInt=testReportFilenameStr.lastIndexOf(".");
			String testReportFilenameWithoutExtensionStr=(lastDotIndexInt >= 0) ? testReportFilenameStr.substring(0,lastDotIndexInt) : testReportFilenameStr;
			
			// Example: upload "test.xml" and the second page break give
			// "test_Page_2_Percentile.gif".
			String imgFilenameStr=testReportFilenameWithoutExtensionStr+getDownloadNamePart(performanceDataObj,urlTargetIndex)+"_Percentile.gif";
			httpResponse.setContentType("application/force-download; name=\""+imgFilenameStr+"\"");
			httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			httpResponse.setAdditionalHeaderField("Content-Disposition",   "attachment; filename=\""+imgFilenameStr+"\"");
			}
		
		return;
		}

	/** the title of the diagram */
	String getTitle(PerformanceData performanceDataObj)
		{
		// Example: a page sampling rate of 10 gives "Page Response Time Percentile - 10% Sampling
		// Rate".
		return "Page Response Time Percentile - "+performanceDataObj.getPercentilePageSamplingRate()+"% Sampling Rate";
		}

	/** the part of the download file name that names the item: the page number */
	String getDownloadNamePart(PerformanceData performanceDataObj,int urlTargetIndex)
		{
		// Finds urlTargetIndex in the page break list; its position plus one is the page number.
		// Example: {0,4,9} with index 4 gives "_Page_2". An index not in the list gives "_Page_-".
		int[] pageBreakIndexes=performanceDataObj.getPageBreakIndexes();
		String assignedPageNumberStr="-";
		for ( int i=0;i < pageBreakIndexes.length; i++)
			{
			if ( pageBreakIndexes[i] == urlTargetIndex )
				{
				assignedPageNumberStr=""+(i+1);
				break;
				}
			}
		return "_Page_"+assignedPageNumberStr;
		}
	

	}
