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

/**
 * This class displays the live image which shows the session time per user and loop over
 * the test duration. The average session time of the test is marked at the y axis.
 */
public class PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet
       extends GenericTimeDiagram
    implements HttpdWebletInterface
{
    public PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet()
    {
    }
    
    /**
     * The cache ids must name an ExecAgentPerformanceData and a PerformanceDataSnapshot array,
     * otherwise the casts fail.
     */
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
        PerformanceDataRealTimeComment[] rtcomments = perfdata.getRealTimeComments();
        
        long sessionStartTime = perfdata.getTestStartDate();
        long sessionEndTime = perfdata.getTestEndDate();
        
        // snapshot dates may be later than the end time of the loadtest; extend the end time
        // to ensure that the current time is always displayed on the x-scale.
        for (int i=0; i<pds.length; i++)
        {
            long time = pds[i].getSnapshotDate().getTime();
            if (time>sessionEndTime) sessionEndTime=time;
        }
        
        resize(req);
        
        ServerImage image = new ServerImage("RealTimeSessionTimePerLoopDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        image.drawImageBorder(ServerImageColor.black());
        drawTitle(image, "Session Time per User - per Loop" + "   " + perfdata.getSamplingInterval() + " Sec. Sampling Interval" + " (" + Lib.truncateString(execagent.getDescription(),10,"..") + " - Job " + jobId + ")");
        int testDuration = Math.round((sessionEndTime-sessionStartTime)/1000.0f);  // in seconds
        drawSubTitle(image, perfdata.getInfoText() + " started at " + ZoneTime.dateToShortString(new Date(sessionStartTime+execAgentDeltaTime),false)+ "  (" + Lib.formatElapsedSeconds(testDuration) + " elapsed)");
        // One second is added so that the last second still fits on the scale.
        drawXTimeScale(image, Math.round((sessionEndTime-sessionStartTime)/1000.0)+1);
        
        float sessiontimeave = -1.0f;
        
        // calculate the maximum of the session time per user per loop in order to be able to do a good scaling of the y axis
        float maxValue = 0;
        // Only snapshots with a measured session time and at least one passed loop set the scale,
        // converted from ms to seconds.
        for (int i=0; i<pds.length; i++)
        {
            if (pds[i].getActualSessionTime()<0 || 
                pds[i].getPassedLoops()<=0
               ) continue;
            float spt = pds[i].getActualSessionTime() / 1000.0f;  // collected data has session time in milliseconds resolution
            if (spt>maxValue) maxValue = spt;
        } 

        // The summary average takes part in the scaling so that its tick at the y axis fits on the
        // scale.
        if (perfdata.getSessionTime()>0 && perfdata.getPassedLoops()>0)
        {
            sessiontimeave = perfdata.getSessionTime() / 1000.0f; // the summary contains the session time also in milliseconds
            if (sessiontimeave>maxValue) maxValue=sessiontimeave;
        }
        
        // draw the y-axis scale
        if (maxValue<10) maxValue=10; // instead of having zero here we take 10 as base 
        drawYValueScaleVerySmall(image, "session time per loop in seconds", maxValue);
           
        // time series over time
        int xlast = -1;
        int ylast = -1;
        long xtimelast = -1;
        float ylast2 = -1; 
        long lastPassed = 0;
        long lastFailed = 0;
        for (int i=0; i<pds.length; i++)
        {
           if (pds[i].getActualSessionTime()==-1 || pds[i].getPassedLoops()==0) continue; // skip snapshots without measured session time or without passed loops
           // Rounded to whole seconds, e.g. 10,400 ms gives 10 s.
           long xtimeseconds = Math.round((pds[i].getSnapshotDate().getTime() - sessionStartTime)/1000.0);
           float y = pds[i].getActualSessionTime() / 1000.0f;
           // True when, since the last drawn point, the passed total is unchanged but more loops
           // failed. Such a point gets neither a line nor stars, yet it becomes the start of the
           // next segment.
           boolean _lastPassed = 
               (lastPassed==pds[i].getTotalPassed()) &&
               (pds[i].getTotalFailed()>lastFailed);
           // Skipped points leave lastPassed and lastFailed unchanged, so the next comparison is
           // against the last point that was actually kept.
           if (xtimeseconds==xtimelast) continue;
           int x = transformX(xtimeseconds);
           int yf = transformY(y);
           // This is the value shown as the label next to the last kept point.
           ylast2 = y;
           
           // draw line between two datapoints in blue color. Skip the line if within the last 
           // measurement intervall only failed loops occurred but not passed loops.
           if (xlast>=0 && ylast>=0 && !_lastPassed) 
           {
               image.setDefaultColor(ServerImageColor.blue());
               image.drawLine(xlast, ylast, x, yf);
           }
           
           // draw little crosses (unfilled star symbol) at each measured point,
           // but not when a high number of measurements was done
           if (pds.length<=50 && !_lastPassed)
           {
               image.setDefaultColor(ServerImageColor.red());
               image.draw5x5Star(x, yf); // special routine also not filling the star
               if (xlast>=0 && ylast>=0) image.draw5x5Star(xlast, ylast);
           }
           
           xlast=x;
           ylast=yf;
           xtimelast = xtimeseconds;
           lastPassed = pds[i].getTotalPassed();
           lastFailed = pds[i].getTotalFailed();
        }        
        
        drawRealTimeComments(image, rtcomments);
        
        PerformanceDataRealTimeComment lastRTC = new PerformanceDataRealTimeComment(sessionEndTime - sessionStartTime, "Current Time");
        drawRealTimeComment(image, lastRTC, ServerImageColor.darkgrey(), -9);
        // Stays -1 when no snapshot passed the filters, and then no label is drawn.
        if (ylast2>=0)
        {
            image.draw5x7Text(Lib.formatFloat(ylast2,1), xlast+7, ylast-5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }
        
        // the average session time of the test is marked with a short red tick at the y axis
        // and displayed numerically
        if (sessiontimeave>0)
        {
           int xlinestart = transformX(0.0f); // line starts right from the t-axis
           int yaverage = transformY(sessiontimeave);
           image.setDefaultColor(ServerImageColor.red());
           image.drawLine(xlinestart, yaverage, xlinestart+5, yaverage);
           
           image.draw5x7Text(Lib.formatFloat(sessiontimeave,1), xlinestart+8, yaverage-8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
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
