package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.util.Date;
import java.util.Vector;

/**
 * Renders a GIF line diagram of failed loops per snapshot interval over the whole test, built from
 * cached performance data and snapshots.
 */
public class PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet
       extends GenericTimeDiagram
    implements HttpdWebletInterface
{
    public PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet()
    {
    }
    
    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties httpdprops) throws Exception
    {
        int jobId = req.getParameterAsInt("jobId");
        long execAgentId = req.getParameterAsLong("execAgentId");
        // Added to the test start only for the start time shown in the subtitle.
        long execAgentDeltaTime = req.getParameterAsLong("execAgentDeltaTime");
        String execAgentPerformanceDataCacheId = req.getParameterString("execAgentPerformanceDataCacheId");
        String performanceDataSnapshotsCacheId = req.getParameterString("performanceDataSnapshotsCacheId");
        
        ExecAgentConnectDataItem execagent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
        new ExecAgentNetCmd(execagent);
        ExecAgentPerformanceData perfdata = (ExecAgentPerformanceData)WebAdminHashtable.getAttribute(execAgentPerformanceDataCacheId);
        PerformanceDataSnapshot[] pds = (PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);
                
        long sessionStartTime = perfdata.getTestStartDate();
        long sessionEndTime = perfdata.getTestEndDate();
        
        // snapshot dates may be later than the end time of the loadtest; extend the end time
        // to ensure that the current time is always displayed on the x-scale
        for (int i=0; i<pds.length; i++)
        {
            long time = pds[i].getSnapshotDate().getTime();
            if (time>sessionEndTime) sessionEndTime=time;
        }
        
        resize(req);
        
        ServerImage image = new ServerImage("RealTimeSessionFailuresDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        image.drawImageBorder(ServerImageColor.black());
        drawTitle(image, "Session Failures" + "   " + perfdata.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(execagent.getDescription(),26,"..") + " - Job " + jobId + ")");
        int testDuration = Math.round((sessionEndTime-sessionStartTime)/1000.0f);  // in seconds
        drawSubTitle(image, perfdata.getInfoText() + " started at " + ZoneTime.dateToShortString(new Date(sessionStartTime+execAgentDeltaTime),false)+ "  (" + Lib.formatElapsedSeconds(testDuration) + " elapsed)");
        // One second is added so that the last second still fits on the scale.
        drawXTimeScale(image, Math.round((sessionEndTime-sessionStartTime)/1000.0)+1);
              
        // create the time series of failed sessions per snapshot interval
        Vector<Long> times = new Vector<Long>();
        Vector<Long> failed = new Vector<Long>();
        times.addElement(new Long(0));  // it is required to show the 0,0 value .. always
        failed.addElement(new Long(0)); // it is required to show the 0,0 value .. always
        long previoustimeseconds = 0;
        long previousfailed = 0;
        for (int i=0; i<pds.length; i++)
        {
            // Despite its name this is milliseconds since test start. A snapshot is skipped when
            // its time equals the previous kept one (including a first snapshot at 0) or when its
            // failed counter is negative.
            long timeseconds = pds[i].getSnapshotDate().getTime()-sessionStartTime;
            long curfailed = pds[i].getFailedLoops();
            if (timeseconds==previoustimeseconds ||
                curfailed<0 
               ) continue;
            times.addElement(new Long(timeseconds));
            // Failed loops are cumulative, so only the growth since the last kept snapshot is
            // stored, e.g. 5 then 8 gives 3.
            failed.addElement(new Long(curfailed-previousfailed));
            previoustimeseconds = timeseconds;
            previousfailed = curfailed;
        }
        
        // calculate the largest value of the time series
        long largest = 0;
        Long l = 0L; 
        for (int i=0; i<failed.size(); i++)
        {
            l = (Long)failed.elementAt(i);
            if (l>largest) largest = l;
        }
        if (largest<10) largest=10; // instead of having zero here we take 10 as base
        // draw the y-axis scale
        drawYValueScaleVerySmall(image, "number of failed loops (failed sessions)", largest);
         
        // time series over time
        int xlast = -1;
        int ylast = -1;
        long xtimelast = -1;
        long ylonglast = -1;
        for (int i=0; i<times.size(); i++)
        {
           Long xtime = (Long)times.elementAt(i);
           // Points that round to the same second as the previous point are skipped, e.g. 10,400
           // ms and 10,499 ms both give 10 s.
           long xtimeseconds = Math.round(xtime.longValue()/1000.0);
           l = failed.elementAt(i);
           long y = l.longValue();
           if (xtimeseconds==xtimelast) continue;
           int x = transformX(xtimeseconds);
           int yf = transformY(y);
           // The first point only sets the start of the line.
           if (xlast>=0 && ylast>=0) 
           {
               // red line for interval failures, otherwise blue line
               if (y==0 && ylonglast<=0) // no new failures, red otherwise
                   image.setDefaultColor(ServerImageColor.blue());
               else 
                   image.setDefaultColor(ServerImageColor.red());
               image.drawLine(xlast, ylast, x, yf);
           }
           // draw little crosses (unfilled star symbol) at each measured point,
           // but not when a high number of measurements was done
           if (pds.length<=50)
           {  
               image.setDefaultColor(ServerImageColor.red());
               image.draw5x5Star(x, yf);
               if (xlast>=0 && ylast>=0) image.draw5x5Star(xlast, ylast);
           }
           xlast=x;
           ylast=yf;
           xtimelast = xtimeseconds;
           ylonglast = y;
        }        
        
        PerformanceDataRealTimeComment[] rtcomments = perfdata.getRealTimeComments();
        drawRealTimeComments(image, rtcomments);
        PerformanceDataRealTimeComment lastRTC = new PerformanceDataRealTimeComment(sessionEndTime - sessionStartTime, "Current Time");
        drawRealTimeComment(image, lastRTC, ServerImageColor.darkgrey(), -9);
        // The leading 0,0 point is always drawn, so a last value always exists.
        if (ylonglast>=0)
        {
            image.draw5x7Text(Lib.formatLong(ylonglast), xlast+7, ylast-5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }
        
        // instead of writing the gif image in a file, return it to the requesting client 
        // the HTTP response header must be modified, otherwise the browser caches the image
        // even if the image page has the META tag not-cache.
        resp.setContent(image.getImageBytes());
        resp.setAdditionalHeaderField("Expires", "0");
        resp.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        resp.setAdditionalHeaderField("Pragma", "no-cache");
        resp.setContentType("IMAGE/GIF");            
    }

}
