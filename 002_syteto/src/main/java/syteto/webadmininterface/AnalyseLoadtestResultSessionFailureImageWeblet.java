/*
 * Renders a session-failure time diagram as a GIF for the first cached performance data set, and
 * can also build an HTML image map that is stored in WebAdminHashtable under the requested name.
 * Snapshots become two parallel vectors: elapsed milliseconds and failures per interval. Both
 * vectors start with a (0,0) point. The largest failure value sets the Y scale, and the curve is
 * drawn through transformX/transformY from GenericTimeDiagram. While drawing, per-pixel maxima go
 * into a MaxValueArray and per-second values into an AggregateCourveList, and the image map reads
 * both afterwards.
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

/**
 * generates session failure diagram
 */
public class AnalyseLoadtestResultSessionFailureImageWeblet
extends GenericTimeDiagram
implements HttpdWebletInterface
{
	

	/** @see syteto.femtowebserver.httpd.HttpdWebletInterface */
	public void execute(HttpRequest _request, HttpResponse _response, HttpdProperties _properties)
	throws Exception
	{
		String imageMapName=_request.getParameter("imageMapName");
		String innerHtmlElementName=_request.getParameter("innerHtmlValueElementName");
		// The name is escaped because it is later placed inside a single-quoted JavaScript string
		// within an onmouseover attribute.
		if(innerHtmlElementName!=null)
			innerHtmlElementName=toJavaScriptStringContent(innerHtmlElementName);
		String dataKeys[]=getPerformanceDataKeysFromCache(_request);
		boolean verySmall=_request.getParameterAsInt("verySmallImage")==1;
		
		String testTaggingText=null;
		if(_request.getParameter("testTaggingTextB64")!=null)
			testTaggingText= Base64Decoder.decodeForCGI(_request.getParameterString("testTaggingTextB64"));
		String testTaggingBgColor="000000";
		if(_request.getParameter("testTaggingBgColor")!=null)
			testTaggingBgColor= _request.getParameterString("testTaggingBgColor");

		PerformanceData perfData[]=getPerformanceDataFromCache(_request);
		// Only the first data set is used, so an empty array from the cache would throw here.
		PerformanceDataSnapshot perfDataSnapshots[]=perfData[0].getSnapshots();
		boolean isClusterData=perfData[0].isClusterDataCollection();
		
		// resize runs before getWidth()/getHeight() are read for the new image.
		resize(_request);
		ServerImage img=new ServerImage("SessionFailures",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		if(testTaggingText!=null)
			drawTestTaggingLeft(img, testTaggingText, testTaggingBgColor); 
		
		
		perfData[0].getPassedLoops();
		long failedLoops=perfData[0].getFailedLoops();
		
		if(!verySmall)
		{
			drawTitle(img,"Session Failures (Total "+failedLoops+")"); 
			drawSubTitle(img,"Sampling Interval: "+perfData[0].getSamplingInterval()+" Seconds"); 
		}
		else
			drawTitle(img,"Session Failures ("+failedLoops+")"); 
		
		if(!verySmall)
			drawInfo(img,perfData[0].getTestParameterInfoText());
		else
			drawInfo(img,perfData[0].getTestParameterInfoTextVerySmall());
		
		// Duration rounded to whole seconds plus one, e.g. 125400 ms gives 125.4, then 125, then
		// 126 seconds.
		long seconds=Math.round(perfData[0].getTestDurationMillis() / 1000f) + 1;
		long secondsDrawn = 0;
		// The seconds actually covered by the drawn scale are kept, because the image map later
		// converts pixel columns back to seconds with this value.
		if(!verySmall)
			secondsDrawn = drawXTimeScale(img,seconds);
		else
			secondsDrawn = drawXTimeScaleSmall(img,seconds);

		// secondary users
		drawSecondaryUsers(img, perfData[0], perfDataSnapshots, verySmall);
		
		
		// preparation: store data in vectors for easier data access
		long t=0;
		long v=0;
		long _t=0;
		long _v=0;
		Vector vX = new Vector();
		Vector vY = new Vector();
		// The leading (0,0) point makes the curve start at the origin.
		vX.addElement(new Long(0));
		vY.addElement(new Long(0));
		if(!isClusterData) // single VAPS data
		{
			for(int i=0;i<perfDataSnapshots.length;++i)
			{
				t=perfDataSnapshots[i].getSnapshotDate().getTime()
					- perfData[0].getStartDate();
				v=perfDataSnapshots[i].getFailedLoops();
				// Snapshots carry cumulative counts, so the per-interval value is the difference
				// from the last accepted snapshot, e.g. 12 then 15 gives 3; snapshots with a
				// repeated timestamp or a negative count are dropped without updating _v.
				if(t!=_t && v>=0) // skip duplicate timestamps
				{
					long vPers=v-_v;
					vX.addElement(t);
					vY.addElement(vPers);
					_t=t; 
					_v=v;
				}
			}
		}
		else // cluster data collection
		{
			for(int i=0;i<perfDataSnapshots.length;++i)
			{
				t=perfDataSnapshots[i].getSnapshotDate().getTime()
					- perfData[0].getStartDate();
				// Cluster snapshots already report per-interval deltas, so they are stored as they
				// are and only repeated timestamps are skipped.
				v=perfDataSnapshots[i].getFailedLoopsDelta();
				
				if(t!=_t)
				{
					vX.addElement(t);
					vY.addElement(v);
					_t=t;
				}
			}	
		}
		
		// get max value
		long vMaxY = 0;
		for(int i=0;i<vY.size();++i)
		{
			v=((Long)vY.elementAt(i)).longValue();
			if(v>vMaxY)
				vMaxY=v;
		}
		

		// prepare scale
		long scaleY = 10;
		// The Y scale is never below 10: a maximum of 4 still gives a scale of 10, while 37 gives
		// 37.
		if(vMaxY > scaleY)
			scaleY = vMaxY;
		

		// draw Y scale
		long scaleYDrawn = 0;
		if(!verySmall)
			scaleYDrawn = Math.round(drawYValueScale(img, "Number of Failed Loops (Failed Sessions)", ServerImageColor.blue(), scaleY)); // e.g. 0 30000 ...
		else
			drawYValueScaleSmall(img,"Number of Failed Loops (Failed Sessions)",ServerImageColor.blue(),scaleY);
		
		if(!verySmall)
			drawRealTimeComments(img,perfData[0].getRealTimeComments());
		else
			drawRealTimeCommentsVerySmall(img,perfData[0].getRealTimeComments());
			

		// curve
		AggregateCourveList curve=new AggregateCourveList();			
		// One slot per plot pixel column, with -1 marking columns that received no data point.
		MaxValueArray maxValues=new MaxValueArray(getW(),-1);
		int tX=-1;
		int tY=-1;
		int tX_=-1;
		int tY_=-1;
		for(int i=0; i<vY.size(); ++i)
		{
			
			t=((Long)vX.elementAt(i)).longValue();
			v=((Long)vY.elementAt(i)).longValue();
			// Times are stored in whole seconds, e.g. 2500 ms gives 2.5 and Math.round gives 3.
			curve.addItem(new AggregateItem(Math.round(t/1000f),v));
			tX=transformX(t/1000f);
			tY=transformY(v);
			// The column index is relative to the left border, matching the 0..getW()-1 range of
			// maxValues.
			maxValues.setMaxValue(tX-getLB(),v);
			// A line is drawn only from the second point on, once a previous point exists.
			if(tX_>=0 && tY_>=0)
			{
				img.setDefaultColor(ServerImageColor.blue());
				img.drawLine(tX_,tY_,tX,tY);
			}
			
			int MAXRECORDS_FOR_POINTS=30;

			// stars/dots etc
			if(vY.size()<=MAXRECORDS_FOR_POINTS && !verySmall) // < 31 records show stars
			{
				img.setDefaultColor(ServerImageColor.red());
				img.draw9x9Star(tX, tY);
				// The previous star is drawn again because the line just drawn from it would
				// otherwise cover it.
				if(tX_>=0 && tY_>=0)
					img.draw9x9Star(tX_,tY_);
			}
			else
			{
				int MAXRECORDS_FOR_POINTS_5=80;
				if(!verySmall)
					MAXRECORDS_FOR_POINTS_5=80;
				else
					MAXRECORDS_FOR_POINTS_5=40;
				
				if(vY.size()<=MAXRECORDS_FOR_POINTS_5) // up to 80 records (40 when very small) show mini stars
				{
					img.setDefaultColor(ServerImageColor.red());
					img.draw5x5Star(tX, tY);
					if(tX_>=0 && tY_>=0)
						img.draw5x5Star(tX_,tY_);
				}
			}
			tX_=tX;
			tY_=tY;
		}
		// tX becomes the x position of the max label: 6 pixels right of the last point, or the
		// right edge of the plot when no point was drawn.
		if(tX==-1) // curve with no values
			tX=getLB()+getW();
		else
			tX+=6;

		// draw data value of highest point
		if(vMaxY>0)
			drawYinfoValueCoverRed(img,vMaxY,"max",ServerImageColor.prxLightgrey(), tX); 

		// create imagemap
		if(imageMapName!=null)
		{
			// Each pixel column i maps to second i*secondsDrawn/getW(), e.g. i=100,
			// secondsDrawn=200, getW()=400 gives second 50. The column's own maximum is used when
			// present, otherwise the curve value for that second (default -1). Columns still
			// negative get no map entry.
			for(int i=0;i<getW();++i)
			{
				int perfSeconds=Math.round( i*secondsDrawn / (float)getW() );
				long perfData_=Math.round( maxValues.getMaxValue(i));
				
				if(perfData_ <0)
					perfData_ = Math.round( curve.getValue(perfSeconds, -1) );
				
				if(perfData_>=0)
				{
					// date string
					String dateStr=ZoneTime.dateToShortString(new Date(perfData[0].getStartDate()+perfSeconds*1000L), false);					
					String elapsedStr = Lib.formatElapsedSeconds(perfSeconds);
					String comment="Session Failures = "+perfData_;
					// The link opens a real-time comment popup for this data key at this second,
					// prefilled with the URL-encoded failure text.
					String href="javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('"+dataKeys[0]+"','"+perfSeconds+"','"+URLEncoder.encode(comment)+"','"
						+"1'"
						+")";
					String alt="";
					alt=""+dateStr+" / "+elapsedStr+" elapsed / Session Failures = "+perfData_;
					
					if(innerHtmlElementName==null) // use as ToolTip
					{
						// Each map rectangle is one pixel wide and spans the full plot height.
						img.addRectMapEntry(getLB()+i-1, getTB(), getLB()+i, getTB()+getH(),href,null,alt);
					}
					else // instead of tooltip use innerHTML
					{
						String txt=dateStr+"<BR>"+elapsedStr+" elapsed";
						String js="onmouseover=\"document.getElementById('"+innerHtmlElementName+"').innerHTML='"+txt+"'\"";
						img.addRectMapEntryJavaScript(getLB()+i-1, getTB(), getLB()+i, getTB()+getH()-1,js,href,alt);
					}
					     
				}
				
			}
			// define mouseover-Areas for areas around the diagram
			if(innerHtmlElementName!=null)
			{		
				String js=null;
				String ieStatusBugWorkaround="&nbsp;";
				js="onmouseover=\"document.getElementById('"+innerHtmlElementName+"').innerHTML='"+ieStatusBugWorkaround+"'\"";
				img.addRectMapEntryJavaScriptNoHref(0, 0, getLB()-1, getTB()+getH()+getBB()-1,js); // left side
				img.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB()+getW()-1, getTB()-1,js); // top side
				img.addRectMapEntryJavaScriptNoHref(getLB()+getW(), 0, getLB()+getW()+getRB()-1, getTB()+getH()+getBB()-1,js); // right side
				img.addRectMapEntryJavaScriptNoHref(getLB(), getTB()+getH(), getLB()+getW()-1, getTB()+getH()+getBB()-1,js); // bottom side
			}
			
			// The map HTML is stored under imageMapName, where it can be looked up separately from
			// the image bytes.
			String hashImageMap=img.getMap(imageMapName);
			WebAdminHashtable.putString(imageMapName, hashImageMap);
			
		}
		
		_response.setContent(img.getImageBytes());
		// These headers stop caching so each request renders fresh data.
		_response.setAdditionalHeaderField("Expires","0");
		_response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
		_response.setAdditionalHeaderField("Pragma","no-cache");
		
		boolean downloadAsFile=_request.getParameterAsInt("download")==1;
		if(!downloadAsFile)
			_response.setContentType("IMAGE/GIF");
		else
		{
			_response.setContent(img.getImageBytes());
			String baseFilename=AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(_request)[0]).getShortUploadFilename();
			// The file name replaces the upload name's extension, e.g. "run1.zip" becomes
			// "run1_SessionFailures.gif"; a name with no dot keeps all of its text.
			int i2 = baseFilename.lastIndexOf(".");
			if(i2 < 0) // filename without extension
				i2 = baseFilename.length();
			baseFilename=baseFilename.substring(0, i2) + "_SessionFailures.gif";
			// activates download prompt in browser
			_response.setContentType("application/force-download; name=\""+baseFilename+"\"");
			_response.setAdditionalHeaderField("Content-Transfer-Encoding","binary");
			_response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+baseFilename+"\"");
		}
		
		
	}

	/**
	 * encodes a value for use inside a single quoted JavaScript string within an HTML attribute
	 */
	private static String toJavaScriptStringContent(String _s)
	{
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<_s.length();++i)
		{
			char c=_s.charAt(i);
			if((c<128 && Character.isLetterOrDigit(c)) || c=='_' || c=='-')
				sb.append(c);
			else
			{
				String hex=Integer.toHexString(c);
				sb.append("\\u");
				for(int j=hex.length();j<4;++j)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

}
