/*
 * Renders a GIF scatter diagram of average session time in seconds (Y) against parallel users (X)
 * for every cached performance data set. Each set gets a red star and a value label, both linked
 * to a details popup. A spline is drawn through the points, and a line joins the page-break delay
 * sums of sets that have one. execute computes max_scale_users and max_scale_sessions before any
 * drawing. drawSessionsSpline reads those fields, so the call order matters, and the scales are
 * kept as per-request state on the weblet instance.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.splines.Spline;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * generates the session time diagram
 */
public class AnalyseLoadtestResultSessionImageWeblet
extends GenericDiagram
implements HttpdWebletInterface
{
	/**
	 * Floor for the Y scale in seconds; getScaleSessions also uses it to detect that no set
	 * exceeded it.
	 */
	private static final int MIN_SCALE_SESSIONS=5;
	
	private int max_scale_sessions=MIN_SCALE_SESSIONS; // changed later


	/** @see syteto.femtowebserver.httpd.HttpdWebletInterface */
	public void execute(HttpRequest _request, HttpResponse _response, HttpdProperties _properties)
	throws Exception
	{
		PerformanceData perfData[]=getPerformanceDataFromCache(_request);
		String imageMapName=_request.getParameter("imageMapName");

		ServerImage img=new ServerImage("AverageSessionTime",WIDTH,HEIGHT,ServerImageColor.prxLightgrey());
		drawTitle(img,"Average Session Time per User - per Loop"); 

		img.drawImageBorder(ServerImageColor.black());
		
		// The user scale must be set before drawSessionsSpline and transformX read it.
		max_scale_users=getScaleUsers(perfData);
		drawUserScaleX(img,max_scale_users);
		
		
		max_scale_sessions=getScaleSessions(perfData);
		drawSessionScaleY(img,max_scale_sessions);
		// The spline is drawn before the stars so the stars stay on top.
		drawSessionsSpline(img,ServerImageColor.blue(),perfData);

		// draw stars for user-values and session time values
		int tX_      = -1;
		int tY_      = -1;
		for(int i=0;i<perfData.length;++i)
		{
			int users            = perfData[i].getParallelUsers();
			float sessionSeconds = perfData[i].getSessionTime() / 1000f;
			
			int tX                   = transformX(users,max_scale_users);
			int tY                   = transformY(sessionSeconds,max_scale_sessions); 
			
			// The key index matches the data index, so key i must belong to perfData[i].
			String href="javascript:PopupWindowAnalyseLoadtestAvSessTimeDetails('"+getPerformanceKeys(_request)[i]+"')";
			String alt="";
			alt=""+Lib.formatFloat(sessionSeconds ,1)+" sec / "+users+" User - Click to Display Details";
			
			// draw star and text, example: 3.7 Seconds
			drawStarMap(img,ServerImageColor.red(),tX,tY,href,null,alt);
			// Below 10 seconds the label shows one decimal, e.g. 3.74 gives "3.7"; otherwise it is
			// rounded, e.g. 12.6 gives "13".
			if(sessionSeconds<10)
				img.draw5x7TextMap(Lib.formatFloat(sessionSeconds ,1), tX-10, tY-15,href,null,alt,ServerImageColor.red(),ServerImageColor.prxLightgrey());
			else
				img.draw5x7TextMap(""+Math.round(sessionSeconds), tX-10, tY-15,href,null,alt,ServerImageColor.red(),ServerImageColor.prxLightgrey());
			   
			
			// draw pagebreak delay time value of this loop
			if(perfData[i].getPageBreakDelaySum()> 0)
			{
				int tY2=transformY(perfData[i].getPageBreakDelaySum()/1000f,max_scale_sessions);    
				if(tX_>0 && tY_>0)
					img.drawLine(tX_,tY_,tX,tY2);
				else // startup
					img.draw5x7Text("think time",tX,tY2+4);
				tX_=tX;
				tY_=tY2;
			}
		}
		
		if(imageMapName!=null)
		{
			String hashImageMap=img.getMap(imageMapName);
			WebAdminHashtable.putString(imageMapName, hashImageMap);
		}

		_response.setContent(img.getImageBytes());
		_response.setAdditionalHeaderField("Expires","0");
		_response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
		_response.setAdditionalHeaderField("Pragma","no-cache");
		boolean downloadAsFile=_request.getParameterAsInt("download")==1;
		if(!downloadAsFile)
			_response.setContentType("IMAGE/GIF");
		else
		{
			String baseFilename=img.getImageName()+".gif";
			// activates download prompt in browser
			_response.setContentType("application/force-download; name=\""+baseFilename+"\"");
			_response.setAdditionalHeaderField("Content-Transfer-Encoding","binary");
			_response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+baseFilename+"\"");
		}
		
		
	}

	/**
	 * gets maximum scale for Y axis
	 */
	private int getScaleSessions(PerformanceData _perfData[])
	{
		// The maximum session time in seconds, but at least 5, is rounded up to a tidy value.
		// Example: 23.4 rounds to 23, plus 1 gives 24, rounding to a multiple of 5 gives 25, and
		// since that lies in 11..50 it becomes 30. Another: 73.2 gives 74, then 75, then 100 from
		// the 50 step.
		float scale=MIN_SCALE_SESSIONS;
		for(int i=0;i<_perfData.length;++i)
			if(_perfData[i].getSessionTime()/1000f > scale)
				scale=_perfData[i].getSessionTime()/1000f;
		
		// correct scale
		if(scale==MIN_SCALE_SESSIONS)
			return MIN_SCALE_SESSIONS;

		int scale2=Math.round(scale)+1;
		if(scale2%5!=0) scale2+=5-scale2%5; // make scale use round value of 5
		if(scale2>10 && scale2<=50 && scale2%10!=0) scale2+=10-scale2%10; // make scale use round value of 10
		if(scale2>50 && scale2<=100 && scale2%50!=0) scale2+=50-scale2%50; // make scale use round value of 50
		if(scale2>100 && scale2%100!=0) scale2+=100-scale2%100; // make scale use round value of 100

		return scale2;
	}
	
	/**
	 * Y axis
	 */
	private void drawSessionScaleY(ServerImage _img, int _maxScaleY)
	{
		float maxSessionTime = _maxScaleY; 
		
		_img.setDefaultColor(ServerImageColor.black());
		for(int i=0;i<=5;++i) //0%, 20%, 40% ...
		{
			// Six levels 32 pixels apart, from baseline y=218 up to y=58, labelled max/5*i, e.g. a
			// scale of 30 gives 0, 6, 12, 18, 24, 30.
			int yGraphic = Math.round(32f*i);
			int yData      =Math.round(maxSessionTime/5f*i);
			if(i==0) // values 0%
			{
				_img.drawLine(40, 218, 40+384, 218);
				drawXarrow(_img,ServerImageColor.black(),40+384+1,218-3);
			}
			else
			{
				for(int xi=0;xi<380;++xi)
				{
					// Every third pixel is set, giving dotted grid lines.
					if(xi%3==0)
						_img.drawPoint(40+xi,218-yGraphic);
				}
			}
			// Labels are left-padded with spaces to three characters, e.g. "6" becomes "  6".
			String yRestoValues = ""+yData; // left-padded to 3 characters
			for(;yRestoValues.length()<3;)
				yRestoValues=" "+yRestoValues;
			_img.draw5x7Text(""+yRestoValues,20,218-yGraphic-4);
		}
		_img.draw5x7Text("session time in seconds",20,35);
		
	}

	private void drawSessionsSpline(ServerImage _img, ServerImageColor _color, PerformanceData _perfData[])
	{
		// Fewer than two sets give no spline.
		if(_perfData.length<2)
			return;
		

		float X_i[] = new float[_perfData.length];
		float Y_i[] = new float[_perfData.length];
		
		for(int i=0;i<_perfData.length;++i)
		{
			int users            = _perfData[i].getParallelUsers();
			float sessionSeconds = _perfData[i].getSessionTime() / 1000f;
			int tX                   = transformX(users,max_scale_users);
			int tY                   = transformY(sessionSeconds,max_scale_sessions); 
			
			X_i[i]     = tX;
			Y_i[i] = tY;
		}
			
		// The spline is fitted in pixel coordinates and sampled at each integer x from the first
		// point to the last one. Values are clamped to 5..218 so the curve stays between the top
		// margin and the baseline.
		Spline spline=new Spline(X_i,Y_i,_perfData.length);
		
		_img.setDefaultColor(_color);
		for(int i=Math.round(X_i[0]);i<=X_i[_perfData.length-1];++i)
		{
			float j=spline.CalcValue(i);
			if(j>218) j=218;
			if(j<5) j=5;
			drawMiniStar(_img,_color,i,Math.round(j));
		}
		
	}
}
