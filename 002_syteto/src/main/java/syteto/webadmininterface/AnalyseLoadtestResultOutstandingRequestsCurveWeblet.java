/*
 * Renders a GIF chart of the average number of outstanding requests against the number of parallel
 * users, with one point per cached performance record, and returns it either inline or as a
 * download. execute sets the inherited max_scale_users and this class's max_scale_requests and
 * draws both axes. It then draws the spline and the per-record stars and labels.
 * drawRequestsSpline reads both scale fields, so execute must set them before calling it.
 */
package syteto.webadmininterface;

import syteto.appserver.IntXyDataPoint;
import syteto.appserver.IntXyDataPointList;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.splines.Spline;
import syteto.utils.PerformanceData;

public class AnalyseLoadtestResultOutstandingRequestsCurveWeblet extends GenericDiagram implements HttpdWebletInterface
	{
	
	/**
	 * Only the starting value of max_scale_requests; execute replaces it on each request with the
	 * value from getScaleRequests.
	 */
	private static final int MIN_SCALE_REQUESTS=10;
	private int max_scale_requests=MIN_SCALE_REQUESTS;
	
	public AnalyseLoadtestResultOutstandingRequestsCurveWeblet()
		{
		}
	
	public void execute(HttpRequest httpRequest,HttpResponse httpResponse,HttpdProperties httpdProperties) throws Exception
		{
		
		PerformanceData[] sortedPerfDataArray=getPerformanceDataFromCache(httpRequest);
		
		String imageMapNameStr=httpRequest.getParameter("imageMapName");
		ServerImage img=new ServerImage("UsersWaitingForResponse",WIDTH,HEIGHT,ServerImageColor.prxLightgrey());
		drawTitle(img,"Users Waiting for Response");
		img.drawImageBorder(ServerImageColor.black());
		
		
		// X-Scale with users
		max_scale_users=getScaleUsers(sortedPerfDataArray);
		drawUserScaleX(img,max_scale_users);

			
		// Prepare Scale Y
		max_scale_requests=getScaleRequests(sortedPerfDataArray);
			
		// Y-Scale mit Users zeichnen
		drawRequestScaleY(img,max_scale_requests);

		// Points are drawn only if there is at least one record and the first record's version
		// string sorts at or after "V4.1-H" under String.compareTo, which compares character by
		// character. Otherwise the chart shows "[no data]".
		if ( sortedPerfDataArray.length > 0 && sortedPerfDataArray[0].getPrxVersion().compareTo("V4.1-H") >=0  )
			{
			drawRequestsSpline(img,ServerImageColor.blue(),sortedPerfDataArray);
			
			for ( int i=0; i < sortedPerfDataArray.length; i++ )
				{
				// calc transformed values
				int x=sortedPerfDataArray[i].getParallelUsers();
				int y=sortedPerfDataArray[i].getAverageOutstandingRequests();
				// -1 marks a record without this value. It gets no star, label or map entry, just
				// as drawRequestsSpline leaves it out of the curve.
				if ( y == -1 ) continue; // no data
				int xPixel=transformX(x,max_scale_users);
				int yPixel=transformY(y,max_scale_requests);
				// The key array is indexed with i, so its order must match sortedPerfDataArray, or
				// a star would open another record's details.
				String imagemapReason="javascript:PopupWindowAnalyseLoadtestOutstandingRequestsWeblet('"+getPerformanceKeys(httpRequest)[i]+"')";
				String imagemapTarget=null;
				String imagemapDescription="" + y + " users waiting for response / " + x + " User - Click to Display Details";
				drawStarMap(img,ServerImageColor.red(),xPixel,yPixel,imagemapReason,imagemapTarget,imagemapDescription);
				img.draw5x7TextMap(""+y,xPixel-10,yPixel-15,imagemapReason,imagemapTarget,imagemapDescription,ServerImageColor.red(),ServerImageColor.prxLightgrey());
				}
			
			// The clickable map is kept in WebAdminHashtable under the requested name, and only
			// when a name was given.
			if ( imageMapNameStr != null ) WebAdminHashtable.putString(imageMapNameStr,img.getMap(imageMapNameStr));
			}
		else
			{
			// no data
			String noDataTextStr="[no data]";
			int x=getWidth()/2-img.get8x8TextWidth(noDataTextStr)/2;
			img.setDefaultColor(ServerImageColor.red());
			img.draw8x8Text(noDataTextStr,x,48);
			}
		
		// send way to the browser
		httpResponse.setContent(img.getImageBytes());
		
		// These three headers make the browser fetch the chart again each time instead of reusing
		// a cached copy.
		httpResponse.setAdditionalHeaderField("Expires", "0"); 
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate"); 
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		
		// download=1 sends the image as an attachment named getImageName() plus ".gif". Any other
		// value shows it inline.
		boolean downloadBool=(httpRequest.getParameterAsInt("download")==1);
		if ( !downloadBool )
			{
			httpResponse.setContentType("IMAGE/GIF");
			}
		else
			{
			String imgFilenameStr=img.getImageName()+".gif";
			httpResponse.setContentType("application/force-download; name=\""+imgFilenameStr+"\"");
			httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			httpResponse.setAdditionalHeaderField("Content-Disposition",   "attachment; filename=\""+imgFilenameStr+"\"");
			}
		
		return;
		}
	
	/**
	 * Returns the Y scale top: the largest value, at least 10, rounded up to a multiple of 5, then
	 * rounded again when above 50 and when above 100. Example: 37 gives 40. 63 gives 65, which is
	 * above 50, so it becomes 65+(50-15)=100; that is not above 100, so 100 is returned.
	 */
	private int getScaleRequests(PerformanceData[] sortedPerfDataArray)
		{
		// get absolute max
		int absMax=10;
		for ( int i=0; i < sortedPerfDataArray.length; i++ )
			{
			if ( sortedPerfDataArray[i].getAverageOutstandingRequests()>absMax ) absMax=sortedPerfDataArray[i].getAverageOutstandingRequests();
			}
		
		int max=absMax;
		
		// round up to nearest 5 factor value
		if ( max%5 != 0 ) max=max+(5-max%5);
		
		if ( max > 50  ) // round up to the next multiple of 50
			{
			max=max+(50-max%50);
			}
		
		if ( max > 100 )
			{
			max=max+(100-max%100);
			}
		
		return max;
		}
	
	
	/**
	 * Draws six labels, 0 to medianRequests, at 32-pixel steps above the baseline y=218. For
	 * example, 40 gives 0, 8, 16, 24, 32 and 40. Row 0 carries the solid X axis and its arrow; the
	 * other rows get a dotted line, one point every three pixels.
	 */
	private void drawRequestScaleY(ServerImage img,int medianRequests)
		{
		img.setDefaultColor(ServerImageColor.black());
		
		for ( int i=0; i <= 5; i++ )
			{
			int yScaleAbstandPixelInt=Math.round(32.0F*(float)i);
			int requestsInt=Math.round(((float)medianRequests/5.0F)*(float)i);
			if ( i == 0 )
				{
				img.drawLine(40,218,424,218);
				drawXarrow(img,ServerImageColor.black(),425,215);
				}
			else
				{
				for ( int j=0; j < 380; j++ )
					{
					if ( j%3 == 0 ) img.drawPoint(40+j,218-yScaleAbstandPixelInt);
					}
				}
			String requestsStr=""+requestsInt;
			while ( requestsStr.length() < 3 ) requestsStr=" "+requestsStr;
			// Labels are left-padded to three characters so that they line up on the right.
			img.draw5x7Text(""+requestsStr,20,218-yScaleAbstandPixelInt-4);
			}

		img.draw5x7Text("Number of Users Waiting for Response from the Web Server",20,35);	
		}
	
	
	
	private void drawRequestsSpline(ServerImage img,ServerImageColor col,PerformanceData[] sortedPerfDataArray)
		{
		
		IntXyDataPointList dpl=new IntXyDataPointList();
		
		for ( int i=0; i < sortedPerfDataArray.length; i++ )
			{
			// calc transformed values
			int x=sortedPerfDataArray[i].getParallelUsers();
			int y=sortedPerfDataArray[i].getAverageOutstandingRequests();
			
			if ( y != -1 )
				{
				int xPixel=transformX(x,max_scale_users);
				int yPixel=transformY(y,max_scale_requests);
				dpl.addDataPoint(xPixel,yPixel);
				}
			}
		
		IntXyDataPoint[] dp=dpl.getDataPoints();
		
		// A spline needs at least two points, so with fewer nothing is drawn.
		if  ( dp.length < 2  ) return; // no data to process
		
		Spline spline=new Spline(dpl);
		
		img.setDefaultColor(col);
		int startX=dp[0].getXvalue();
		int endX=dp[dp.length-1].getXvalue();
		for ( int x=startX; x < endX; x++ ) // only between the first and the last data point
			{
			float yFloatVal=spline.CalcValue(x);
			// Clamps the interpolated pixel Y between 5 and the baseline 218, so overshoot between
			// points stays inside the plot.
			if ( yFloatVal > 218.0F ) yFloatVal=218.0F;
			if ( yFloatVal < 5.0F  ) yFloatVal=5.0F;
			int yInt=Math.round(yFloatVal);
			drawMiniStar(img,col,x,yInt);
			}
		}

	}
