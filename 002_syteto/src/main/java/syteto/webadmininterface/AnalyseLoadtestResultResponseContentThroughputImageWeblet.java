package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpResponseContentPerformanceData;
import syteto.utils.HttpResponseContentPerformanceDataReceiveSegmentInfo;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;
import syteto.utils.PerformanceDataTickExtension;
import syteto.utils.ZoneTime;

import java.util.Date;

/**
** generates an image from HTTP response content performance data highlighting 
** the mismatches between required throughput and response data throughput.
** <p>
** if a user does not define a max. acceptable response time then the required throughput
** cannot be calculated, because we need a total cost for the content throughput. 
** Without a required throughput time we cannot detect mismatches between required and 
** real performance. 
** <p>The following parameters should be defined by the Http-Request-URI-path to generate 
** the image:
** <br><u>Http-Request-URI-path parameter:</u>&nbsp;<code>dataTickIndex</code>
** <br>&nbsp;&nbsp;<u>Interface:</u> int
** <br>&nbsp;&nbsp;<u>Description:</u> index of the sample in the sorted passed performance data ticks.
** <p>
** <br><u>Http-Request-URI-path parameter:</u>&nbsp;<code>urlTargetIndex</code>
** <br>&nbsp;&nbsp;<u>Interface:</u> int
** <br>&nbsp;&nbsp;<u>Description:</u> index for the load tests result data of a tested URL. 
** <p>
** <br><u>Http-Request-URI-path parameter:</u>&nbsp;<code>throughputRateImageLoadedKey</code>
** <br>&nbsp;&nbsp;<u>Interface:</u> String
** <br>&nbsp;&nbsp;<u>Description:</u> Name of Hashtable value, which is set to true when the throughput rate image has been loaded.
** <p>
** <br><u>Http-Request-URI-path parameter:</u>&nbsp;<code>insufficientThroughputRateKey</code>
** <br>&nbsp;&nbsp;<u>Interface:</u> String
** <br>&nbsp;&nbsp;<u>Description:</u> Name of Hashtable value, which receives the insufficient throughput rate in percent (only if a target is used with a max. acceptable response time).
** <p>
** <br><u>Http-Request-URI-path parameter:</u>&nbsp;<code>maxAcceptableResponseTimeExceededKey</code>
** <br>&nbsp;&nbsp;<u>Interface:</u> String
** <br>&nbsp;&nbsp;<u>Description:</u> Name of Hashtable value, which is set to true when the max. acceptable response time has been exceeded.
*/
public class AnalyseLoadtestResultResponseContentThroughputImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface 
	{

	/**
	** generates the response content throughput image
	*/
	public void execute(HttpRequest request,HttpResponse response,HttpdProperties properties) throws Exception
		{      
		// These keys name WebAdminHashtable entries that are written further down.
		String throughputRateImageLoadedKey=request.getParameterString("throughputRateImageLoadedKey");
		String insufficientThroughputRateKey=request.getParameterString("insufficientThroughputRateKey");
		String maxAcceptableResponseTimeExceededKey=request.getParameterString("maxAcceptableResponseTimeExceededKey");

		PerformanceData[] performanceDataFromCache=getPerformanceDataFromCache(request);    
		int urlTargetIndex=request.getParameterAsInt("urlTargetIndex");
		// Only the first cached performance data set is used, for the URL target selected by
		// urlTargetIndex.
		PerformanceDataRecord performanceDataRecord=performanceDataFromCache[0].getPerformanceDataRecord(urlTargetIndex);

		int dataTickIndex=request.getParameterAsInt("dataTickIndex");
		PerformanceDataTick[] passedPerformanceDataTicks=performanceDataRecord.getPassedPerformanceDataTicks();
		// Sorting happens in place before indexing, so dataTickIndex counts samples in
		// date-and-time order; an index outside the passed ticks throws.
		PerformanceDataTick.sortByDateAndTime(passedPerformanceDataTicks);
		PerformanceDataTick tick=passedPerformanceDataTicks[dataTickIndex];

		// get the performance data of the request with the index dataTickIndex
		PerformanceDataTickExtension dataTickExtension=tick.getDataTickExtension();
		HttpResponseContentPerformanceData responseContentPerformanceData=dataTickExtension.getResponseContentPerformanceData();
		// The last segment is used for the total time, so an empty segment array throws here.
		HttpResponseContentPerformanceDataReceiveSegmentInfo[] receiveSegmentInfoListArray=
				responseContentPerformanceData.getReceiveSegmentInfoListArray();
		// time from before the first byte until the end of the last received segment
		long totalResponseNanos=receiveSegmentInfoListArray[receiveSegmentInfoListArray.length-1].getAbsoluteNanoTime()+
				receiveSegmentInfoListArray[receiveSegmentInfoListArray.length-1].getDeltaNanoTime()-
				responseContentPerformanceData.getNanoTimeBeforeFirstByte();
		// Integer division truncates, so adding 1 makes the time scale cover the whole receive
		// time; e.g. 2,400,000 ns gives 2+1 = 3 ms.
		long totalResponseMillis=(totalResponseNanos/1000000)+1;
		
		// Must run before the image is created, because getWidth and getHeight give the image
		// size.
		resize(request);
		ServerImage image=new ServerImage("ResponseContentThroughput_"+(dataTickIndex+1),getWidth(),getHeight(),ServerImageColor.prxLightgrey());       

		image.drawImageBorder(ServerImageColor.black());

		// draw some annotations
		String title="Response Content Throughput - Sample No. "+(dataTickIndex+1);
		// A negative max. acceptable response time means none is defined; the green line, its
		// legend and the mismatch rate depend on this.
		if(performanceDataRecord.getMaxAcceptableResponseTime()>=0)
			title=title+" - Max. Acceptable Response Time = "+Lib.formatLong(performanceDataRecord.getMaxAcceptableResponseTime())+" ms";
		drawTitle(image,title);
		drawSubTitle(image,"["+urlTargetIndex+"] "+performanceDataRecord.getInfoText());
		drawInfoLower(image,"Load Test: "+performanceDataFromCache[0].getInfoText()+
				"   Request Start Time: "+ZoneTime.dateToShortString(new Date(tick.getDateAndTime()),false));
		// draw the X time scale
		long drawXTimeScaleAbsMillis=drawXTimeScaleAbsMillis(image,totalResponseMillis+1,"time [milliseconds]");
		// draw the Y value scale
		Math.round(drawYValueScale(image,"total Bytes",responseContentPerformanceData.getTotalSegentSize())); 
		
		// draw the legend
		int userDataLegendY=getTB()+getH()-38;
		image.setDefaultColor(ServerImageColor.red());
		image.fillRect(getLB()+getW()+10,userDataLegendY-1,8,8);
		image.draw5x7Text("user data",getLB()+getW()+22,userDataLegendY);
		
		int chunkLegendY=getTB()+getH()-26;
		image.setDefaultColor(ServerImageColor.blue());
		image.fillRect(getLB()+getW()+10,chunkLegendY-1,8,8);
		image.draw5x7Text("chunk protocol",getLB()+getW()+22,chunkLegendY);
		
		int requiredLegendY=getTB()+getH()-14;
		if(performanceDataRecord.getMaxAcceptableResponseTime()>=0)
			{
			image.setDefaultColor(ServerImageColor.forestgreen());
			image.fillRect(getLB()+getW()+10,requiredLegendY-1,8,8);
			image.draw5x7Text("required throughput",getLB()+getW()+22,requiredLegendY);
			}

		// draw a dot line under the X value line for orientation 
		image.setDefaultColor(ServerImageColor.black());
		// Only even rows are drawn, giving a dotted line.
		for(int loopY=getTB()+getH()+18;loopY<getTB()+getH()+getBB()-20;loopY++)
			if(loopY%2==0) image.drawPoint(getLB(),loopY);
		
		// get the total response time in milli seconds and format it
		float receiveMillis=nanosToMillis(totalResponseNanos);    // total time to receive response content		
		// Up to 20 ms the time keeps one decimal, above that it is rounded to whole milliseconds.
		String receiveMillisText;
		// format the time in milliseconds
		if(receiveMillis<=20)
			receiveMillisText=Lib.formatFloat(receiveMillis,1);
		else
			receiveMillisText=Lib.formatInt(Math.round(receiveMillis));
		
		// draw the annotation for the time to receive the response content
		int dataY=getTB()+getH()+26;

		image.drawRect(getLB()-2,dataY,5,5);
		image.drawLine(getLB()+2,dataY+2,getLB()+10,dataY+2);
		image.drawXarrow(getLB()+10,dataY-1);
		image.draw5x7Text("time to receive the response content",getLB()+20,dataY-1); 

		// draw time before start of receiving the response content 
		int elapsedBeforeY=dataY+11;
		// Only positive phase times are added, so a phase time of zero or below never reduces the
		// sum.
		long elapsedBeforeReceive=0;
		// add the network connection establish time
		if(dataTickExtension.getNetworkEstablishTime()>0)
			elapsedBeforeReceive=elapsedBeforeReceive+dataTickExtension.getNetworkEstablishTime();
		// add the request transmit time
		if(dataTickExtension.getRequestTransmitTime()>0)
			elapsedBeforeReceive=elapsedBeforeReceive+dataTickExtension.getRequestTransmitTime();
		// add the response header wait time
		if(dataTickExtension.getResponseHeaderWaitTime()>0)
			elapsedBeforeReceive=elapsedBeforeReceive+dataTickExtension.getResponseHeaderWaitTime();
		// add the response header receive time 
		if(dataTickExtension.getResponseHeaderReceiveTime()>0)
			elapsedBeforeReceive=elapsedBeforeReceive+dataTickExtension.getResponseHeaderReceiveTime();
		String elapsedBeforeText=""+Lib.formatLong(elapsedBeforeReceive)+" ms";
		int textWidth5x7=image.get5x7TextWidth(elapsedBeforeText); 
		// Right-aligned so that the text ends 20 pixels left of the diagram's left border, left of
		// the arrow.
		image.draw5x7Text(elapsedBeforeText,getLB()-(20+textWidth5x7),elapsedBeforeY);

		image.drawRect(getLB()-2,elapsedBeforeY+1,5,5);
		image.drawLine(getLB()-13,elapsedBeforeY+3,getLB()-3,elapsedBeforeY+3);
		image.drawXarrowLeft(getLB()-17,elapsedBeforeY);
		image.draw5x7Text("elapsed time before start of receiving the response content",getLB()+20,elapsedBeforeY); 

		image.setDefaultColor(ServerImageColor.black());

		// draw a vertical time line behind the end of the response content
		long xLineAbs1=transformXabsMillis(receiveMillis);
		// The line is drawn one pixel right of the end point, so it does not cover the last
		// content pixel.
		image.drawLine((int)xLineAbs1+1,getTB()-6,(int)xLineAbs1+1,getTB()+getH()+7);
		
		// draw the response time
		image.draw5x7Text(receiveMillisText+" ms"+" (+"+elapsedBeforeText+")",((int)xLineAbs1)-1,getTB()-15);
		
		// draw the total number of received bytes on the Y axis
		drawYinfoValueFormatLong(image,ServerImageColor.black(),responseContentPerformanceData.getTotalSegentSize(),"bytes");
		
		// remember the pixel width of the time to receive the response content
		int wResponseNetto=transformXabsMillis(receiveMillis)-transformXabsMillis(0.0F)+1; 
		
		// remember whether the max. acceptable response time has been exceeded
		if(performanceDataRecord.getMaxAcceptableResponseTime()>=0)
			if(elapsedBeforeReceive+receiveMillis>performanceDataRecord.getMaxAcceptableResponseTime())
				WebAdminHashtable.putBoolean(maxAcceptableResponseTimeExceededKey,true);

		// Pixel width after the required line has reached 100% of the content; it is added to the
		// mismatch columns in the final rate.
		int wTooLate=0;
		// if defined: get the maximum acceptable response time and check if it should be drawn		
		if(performanceDataRecord.getMaxAcceptableResponseTime()>=0)
			{
			// there is a max. acceptable response time for this target - draw also a green line with the required throughput
			image.setDefaultColor(ServerImageColor.forestgreen());
			
			// the elapsed time before receiving already reaches the max. acceptable response time?
			if(elapsedBeforeReceive>=performanceDataRecord.getMaxAcceptableResponseTime())	
				{
				// indicate complete failure of the throughput
				image.replaceColorInRect(getLB(),getTB(),getW(),getH(),ServerImageColor.prxLightgrey(),ServerImageColor.prxFailure());
				// The whole receive width counts as too late, because the time was used up before
				// the first content byte.
				wTooLate=wResponseNetto;
				}
			else
				{
				// check whether the content is received within the max. acceptable response time
				if(elapsedBeforeReceive+receiveMillis<=performanceDataRecord.getMaxAcceptableResponseTime())
					{
					// draw the green line for the required throughput - the required byte size grows linearly
					// with the elapsed time and reaches the total byte size at the max. acceptable response time
					// point 1: start of receiving the content
					float xTime1=0;
					// Here elapsedBeforeReceive is below the max. acceptable time and never
					// negative, so that time is above zero and the division is defined. Example:
					// 10,000 bytes, 200 ms elapsed before receiving and 1,000 ms acceptable give a
					// required 2,000 bytes at the start of receiving.
					float yValue1=(float)responseContentPerformanceData.getTotalSegentSize()*elapsedBeforeReceive/performanceDataRecord.getMaxAcceptableResponseTime();
					// point 2: end of receiving the content
					float xTime2=receiveMillis;
					float yValue2=responseContentPerformanceData.getTotalSegentSize()*(elapsedBeforeReceive+receiveMillis)/performanceDataRecord.getMaxAcceptableResponseTime();
					// draw a line from (xTime1,yValue1) to the (xTime2,yValue2) with green
					image.drawLine(transformXabsMillis(xTime1),transformY(yValue1),transformXabsMillis(xTime2),transformY(yValue2));					
					}
				else
					{  
					// draw the required throughput line point by point until 100% of the content size is reached
					// and indicate the remaining time span by the failure color
					for(int xAbs=0;xAbs<getW();xAbs++)
						{
						// upper limit 'drawXTimeScaleAbsMillis'
						float xTime1=((float)drawXTimeScaleAbsMillis*xAbs)/getW();
						// required throughput time is used to calculate the required transmitted data size
						float yValue1=(float)responseContentPerformanceData.getTotalSegentSize()*(elapsedBeforeReceive+xTime1)/(float)performanceDataRecord.getMaxAcceptableResponseTime();
						
						// Once the required size passes the total content size, the rest of the
						// receive time up to its end is marked as too late and the loop stops.
						if(yValue1<=responseContentPerformanceData.getTotalSegentSize())
							{
							image.drawPoint(transformXabsMillis(xTime1),transformY(yValue1));
							}
						else
							{
							// indicate the mismatch in a different color
							// calculate the pixel width of the filling rect up to the end of the response content
							wTooLate=transformXabsMillis(receiveMillis)-transformXabsMillis(xTime1)+1;
							// Only light grey background pixels are recoloured, so lines already
							// drawn stay visible.
							image.replaceColorInRect(getLB()+xAbs,getTB(),wTooLate,getH(),ServerImageColor.prxLightgrey(),ServerImageColor.prxFailure());
							break;
							}
						}
					}				   							
				}
			}					
		
		// prepare drawing the content data
		float startTimeMillis=0;
		// Delay from before to after the first byte, measured from the same base as the segments.
		float startDeltaValidationEndTimeMillis=startTimeMillis+nanosToMillis(responseContentPerformanceData.getNanoTimeAfterFirstByte()-responseContentPerformanceData.getNanoTimeBeforeFirstByte());

		// scaled bytes always=0 at startTime (start chart)	
		float yValue=0;
		float xTime1=startTimeMillis;
		float yValue1=yValue;

		// first byte was received after the delta between before and after the first byte
		float xTime2=startDeltaValidationEndTimeMillis;
		// The first byte is drawn as 1 byte, and lastSum starts at 1, so the segment sizes are
		// stacked on top of it.
		float yValue2=1;
		image.drawLine(transformXabsMillis(xTime1),transformY(yValue1),transformXabsMillis(xTime2),transformY(yValue2));	
		// current end point of drawn series
		float lastXend=startDeltaValidationEndTimeMillis;
		float lastSum=1;

		for(int segmentIndex=0;segmentIndex<receiveSegmentInfoListArray.length;segmentIndex++)
			{
			// draw the receive progress line over time, relative to the time before the first byte
			// set colors for chunks
			if(receiveSegmentInfoListArray[segmentIndex].isChunkIdentifierData())
				image.setDefaultColor(ServerImageColor.blue());	// protocol overhead for chunk transfer
			else
				image.setDefaultColor(ServerImageColor.red());  // user delivered data
			// start time of receiving the segment
			xTime1=nanosToMillis(receiveSegmentInfoListArray[segmentIndex].getAbsoluteNanoTime()-responseContentPerformanceData.getNanoTimeBeforeFirstByte());
			// Each segment starts at the running byte sum and adds its own size, so the line only
			// rises.
			yValue1=lastSum;
			// draw a horizontal line from the last end point to the start of the segment
			image.drawLine(transformXabsMillis(lastXend),transformY(lastSum),transformXabsMillis(xTime1),transformY(lastSum));
			xTime2=nanosToMillis(receiveSegmentInfoListArray[segmentIndex].getAbsoluteNanoTime()+receiveSegmentInfoListArray[segmentIndex].getDeltaNanoTime()-responseContentPerformanceData.getNanoTimeBeforeFirstByte());
			yValue2=yValue1+receiveSegmentInfoListArray[segmentIndex].getSegmentSize();		
			// draw the segment line from (xTime1,yValue1) to the (xTime2,yValue2)           
			image.drawLine(transformXabsMillis(xTime1),transformY(yValue1), transformXabsMillis(xTime2),transformY(yValue2));
			lastSum=yValue2;
			lastXend=xTime2;
			}

		// count the columns in which the required throughput line lies above the received content line
		int entireMismatchWidth=0;
		int sumGreenYabs;
		int sumTextMagentaYabs;
		// The failure colour is set before the column scan so that drawPoint below fills the gaps
		// with it.
		image.setDefaultColor(ServerImageColor.prxFailure());
		// only if a maximum acceptable response time has been defined
		if(performanceDataRecord.getMaxAcceptableResponseTime()>=0)
			for(int columnLB=getLB();columnLB<=getLB()+getW();columnLB++)
				{
				sumGreenYabs=-1;
				sumTextMagentaYabs=-1;
				for(int rowTB=getTB();rowTB<=getTB()+getH();rowTB++)
					{  
					// Rows grow downwards, so the first matching row is the highest point of each
					// line in this column.
					if(image.hasColor(columnLB,rowTB,ServerImageColor.forestgreen())) if(sumGreenYabs==-1) sumGreenYabs=rowTB;
					// identify red or blue points drawn into the diagram - remember the first valid point in column
					if(image.hasColor(columnLB,rowTB,ServerImageColor.red())||image.hasColor(columnLB,rowTB,ServerImageColor.blue())) if(sumTextMagentaYabs==-1) sumTextMagentaYabs=rowTB;
					// check whether both values are set 
					if(sumGreenYabs!=-1&&sumTextMagentaYabs!=-1) break;
					}
				// check whether both values are set
				if(sumGreenYabs!=-1&&sumTextMagentaYabs!=-1)
					// collision check - the green line lies above the content line
					if(sumGreenYabs<sumTextMagentaYabs)
						{
						// A column counts only when it holds both the green line and the red or
						// blue content line, and green is higher, meaning more bytes were required
						// than received.
						entireMismatchWidth++;
						// fill the space between both lines, leaving a gap to each line for better reading
						if(sumTextMagentaYabs-sumGreenYabs>=5)
							for(int y=sumGreenYabs+2;y<=sumTextMagentaYabs-2;y++)
								// only for pixels which are light grey from the background of the image 
								if(image.hasColor(columnLB,y,ServerImageColor.prxLightgrey()))
									image.drawPoint(columnLB,y);
						}
				}
		
		// final report for the throughput rate image - calculate the mismatch of the number of columns with respect to the width
		if(performanceDataRecord.getMaxAcceptableResponseTime()>=0&&wResponseNetto>0)
			{
			// Both widths can overlap, so the rate may pass 100 before it is clamped; e.g. 30
			// mismatch columns plus 20 too-late columns over 200 columns give 25%.
			float insufficientThroughputRate=((float)(entireMismatchWidth+wTooLate)*100)/wResponseNetto;
			// make sure the range is between 0.0% and 100%
			if(insufficientThroughputRate<0.0F) insufficientThroughputRate=0.0F;
			if(insufficientThroughputRate>100.0F) insufficientThroughputRate=100.0F;

			// string representation
			String formatedInsufficientThroughputRateRate;  
			formatedInsufficientThroughputRateRate=" "+Lib.formatFloat(insufficientThroughputRate,1)+"%";
			String calculatedText="Insufficient Throughput Rate ="; 
			int insufficientThroughputRateTextWidth=image.get6x8TextWidth(calculatedText);
			int valueWidth=image.get6x8TextWidth(formatedInsufficientThroughputRateRate);			
			// draw a box with the insufficient throughput rate to the image
			int throughputRateTextX=getLB()+getW()-82;
			int throughputRateTextY=getTB()+getH()+29;
			
			image.setDefaultColor(ServerImageColor.blackgrey());
			image.drawRect(throughputRateTextX-4,throughputRateTextY-4,insufficientThroughputRateTextWidth+valueWidth+8,15);
			image.setDefaultColor(ServerImageColor.prxFailure());
			image.fillRect(throughputRateTextX-3,throughputRateTextY-3,insufficientThroughputRateTextWidth+valueWidth+6,13);
			// for rates up to 20% use a light background behind the label text
			if(insufficientThroughputRate<=20.0F)
				{
				// Very bright blue.
				image.setDefaultColor(new ServerImageColor(209,223,245)); 	// very bright blue color
				image.fillRect(throughputRateTextX-3,throughputRateTextY-3,insufficientThroughputRateTextWidth+6,13);
				}
			image.setDefaultColor(ServerImageColor.black());			
			image.draw6x8Text(calculatedText+formatedInsufficientThroughputRateRate,throughputRateTextX,throughputRateTextY);
			
			// Written only when a max. acceptable response time exists and the receive width is
			// positive.
			WebAdminHashtable.putFloat(insufficientThroughputRateKey,insufficientThroughputRate);
			}
						
		// remember that the throughput rate image has been loaded
		WebAdminHashtable.putBoolean(throughputRateImageLoadedKey,true);			
				
		// write generated image to the client
		response.setContent(image.getImageBytes());
		// These headers stop browsers from caching the generated image.
		response.setAdditionalHeaderField("Expires","0");
		response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma","no-cache");		  

		boolean download=(request.getParameterAsInt("download")==1)?true:false; 	
		if(download==false)
			{
			// write generated image as inline data to the browser view
			response.setContentType("IMAGE/GIF");  
			}
		else
			{
			// set image as content - this will be the download file
			response.setContent(image.getImageBytes());
			// find the short upload filename as basis of the download filename
			String sourceFilename=AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]).getShortUploadFilename();
			// The text after the last dot is dropped; a name without a dot is used as it is.
			int dotIndex=sourceFilename.lastIndexOf(".");
			String baseFilename=(dotIndex>=0)?sourceFilename.substring(0,dotIndex):sourceFilename;
			// The sample number is 1-based, as in the title and the image name.
			String downloadFilename=baseFilename+"_ResponseContentThroughput_"+((int)(dataTickIndex+1))+".gif";
			// send the image to client as download
			response.setContentType("application/force-download; name=\""+downloadFilename+"\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding","binary"); 
			response.setAdditionalHeaderField("Content-Disposition","attachment; filename=\""+downloadFilename+"\"");     
			}  
		}	

	// converts nanoseconds to milliseconds
	private static float nanosToMillis(long nanos)
		{
		// Float division keeps fractions; e.g. 1,500,000 ns give 1.5 ms.
		return (float)nanos/1000000;
		}
	}
