package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentResponseTimeQuanta;
import syteto.execagent.ExecAgentResponseTimeQuantaSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.ZoneTime;

import java.util.Vector;

/**
 * Renders a GIF bar diagram of one URL's response time per time quantum for a live load test. The
 * data comes from objects cached under ids passed in the request. With download=1 the image is
 * sent as a file attachment instead of inline.
 */
public class PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet
       extends GenericTimeDiagram
    implements HttpdWebletInterface
{
    public PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet()
    {
    }
    
    /**
     * The two cache ids must name an ExecAgentPerformanceData and an
     * ExecAgentResponseTimeQuantaSet, otherwise the casts fail. The quanta set must hold at least
     * one quanta entry and one info text.
     */
    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties httpdprops) throws Exception
    {
        boolean _download;
        
        int jobId = req.getParameterAsInt("jobId");
        long execAgentId = req.getParameterAsLong("execAgentId");
        int timeQuantResultType = req.getParameterAsInt("timeQuantResultType");
        req.getParameterAsInt("pageNumber");
        int dataRecordIndex = req.getParameterAsInt("dataRecordIndex");
        String execAgentPerformanceDataCacheId = req.getParameterString("execAgentPerformanceDataCacheId");
        String responseTimeQuantaSetCacheId = req.getParameterString("responseTimeQuantaSetCacheId");
        boolean testStartInScale = req.getParameterString("testStartInScale").equalsIgnoreCase("true");
        long averageResponseTime = req.getParameterAsLong("averageResponseTime");
         
        ExecAgentConnectDataItem execagent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
        new ExecAgentNetCmd(execagent);
        ExecAgentPerformanceData perfdata = (ExecAgentPerformanceData)WebAdminHashtable.getAttribute(execAgentPerformanceDataCacheId);
        ExecAgentResponseTimeQuantaSet rtqs = (ExecAgentResponseTimeQuantaSet)WebAdminHashtable.getAttribute(responseTimeQuantaSetCacheId);
       
        // the ResponseTimeQuantaSet contains either the min, average or max response times, depending
        // on the requested timeQuantResultType. Only the first response time quantum is read.
        ExecAgentResponseTimeQuanta rtq = (ExecAgentResponseTimeQuanta)rtqs.getResponseTimeQuantaVector().elementAt(0); 
        // Rounded to whole seconds, e.g. 90,400 ms gives 90 s.
        int testDuration = Math.round((perfdata.getTestEndDate()-perfdata.getTestStartDate())/1000.0f);  // in seconds
        
        resize(req);
             
        ServerImage image = new ServerImage("RealTimeResponseTimesOfUrl"+dataRecordIndex+"Diagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        image.drawImageBorder(ServerImageColor.black());
        drawTitle(image, "URL [" + dataRecordIndex + "] Response Time" + "   " + perfdata.getPercentileUrlSamplingRate() + "% Sampling Rate" + "   (" + Lib.truncateString(execagent.getDescription(),25,"..") + " - Job " + jobId + ")");
        // Stays "???" for any timeQuantResultType other than 1, 2 or 3.
        String resultType = "???";
        switch (timeQuantResultType) {
          case 1: resultType="Min. Values"; break;
          case 2: resultType="Average Values"; break;
          case 3: resultType="Max. Values"; break;
        }
        drawSubTitle(image, Lib.truncateString((String)rtqs.getInfoTextVector().elementAt(0),40,"..") + "    " + resultType +"    " + ZoneTime.dateToShortString(false)+ "  (" + Lib.formatElapsedSeconds(testDuration) + " elapsed)");

        // With a zero sampling rate the notice is drawn just above the plot baseline, and the rest
        // of the diagram is still drawn.
        if (perfdata.getPercentileUrlSamplingRate()<=0)
        {
            String noRTsMsg = "Sampling Rate per URL Call = 0%  No Detailed Response Time Data Available";
            int x = getWidth()/2 - image.get8x8TextWidth(noRTsMsg)/2;
            image.setDefaultColor(ServerImageColor.red());
            image.draw8x8Text(noRTsMsg, x, getTB()+getH() - 9);
        } 
        
        long rtqsStartDateMillis = rtqs.getStartDate();
        long rtqsEndDateMillis = rtqs.getEndDate();
        // The x-axis covers only the quanta set's own window, e.g. 12,600 ms gives 13 s.
        long rtqsSessionTimeSeconds = Math.round((rtqsEndDateMillis - rtqsStartDateMillis)/1000.0);
        
        // diagram scaling
        drawXTimeScaleRelative(image, rtqsSessionTimeSeconds);
        int largestResponseTimeInt = (int)rtqs.getLargestResponseTime(); // value in milliseconds
        // A floor of 10 ms keeps the y scale from having a zero range when nothing or only tiny
        // values were measured.
        if (largestResponseTimeInt < 10)
        {
            largestResponseTimeInt = 10;
        }
        drawYValueScaleVerySmall(image, "response time in milliseconds", largestResponseTimeInt);
        
        // display diagram data
        image.setDefaultColor(ServerImageColor.blue());
        // -1 means no valid quantum was found, so the value label at the end is not drawn.
        long lastResponseTime = -1;
        int xlast = -1;
        int ylast = -1;
        
        long[] responseTimes = rtq.getResponseTimes();
        for (int i=0; i<responseTimes.length; i++)
        {
           if (responseTimes[i]<0) continue; // negative values identify not yet measured time quanta
           // The x position is the quantum index times the quantum length in ms, converted to
           // seconds. For example, index 3 with a 500 ms quantum is plotted at 1.5 s.
           int xnew = transformX(i*rtq.getQuantUnit() / 1000.0f);
           int ynew = transformY(responseTimes[i]);
           // Each quantum is a vertical bar from its value down to the plot baseline.
           image.drawLine(xnew, ynew, xnew, getTB()+getH()-1 );
           
           xlast = xnew;
           ylast = ynew;
           lastResponseTime = responseTimes[i];
        }       
        
        // display "interesting events for this test session", ie. comments from the test
        PerformanceDataRealTimeComment[] rtcomments = perfdata.getRealTimeComments();
        Vector<PerformanceDataRealTimeComment> prtcstop = new Vector<PerformanceDataRealTimeComment>();
        for (int i=0; i<rtcomments.length; i++)
        {
           // Comment times are relative to the test start, so they are shifted to be relative to
           // the quanta set start. For example, a comment at 70,000 ms with the set starting
           // 60,000 ms into the test lands at 10,000 ms. Comments at or before the set start are
           // dropped.
           long difftime = rtcomments[i].getElapsedTimeMillis() - (rtqsStartDateMillis - perfdata.getTestStartDate());
           if (difftime>0 )
               prtcstop.addElement(new PerformanceDataRealTimeComment(difftime, rtcomments[i].getRealTimeComment()));                    
        }
        PerformanceDataRealTimeComment[] prtc = new PerformanceDataRealTimeComment[prtcstop.size()];
        for (int i=0; i<prtcstop.size(); i++)
            prtc[i] = (PerformanceDataRealTimeComment)prtcstop.elementAt(i);
        drawRealTimeComments(image, prtc); 
        
        // the end time of the loadtest
        PerformanceDataRealTimeComment lastRTC = new PerformanceDataRealTimeComment(rtqsEndDateMillis - rtqsStartDateMillis, Lib.formatElapsedSeconds(testDuration));
        drawRealTimeComment(image, lastRTC, ServerImageColor.darkgrey(), -9);
        if (testStartInScale)
            drawRealTimeCommentNoBar(image, new PerformanceDataRealTimeComment(0, "Start"), ServerImageColor.darkgrey(), -1);
        else
        {
            // subtract the relative additional time from the start to the end of the loadtest,
            // because the end of the loadtest is displayed as absolute time
            int difftime = Math.round((perfdata.getTestEndDate() - perfdata.getTestStartDate())/1000.0f) - (int)rtqsSessionTimeSeconds;
            drawRealTimeCommentNoBar(image, new PerformanceDataRealTimeComment(0, Lib.formatElapsedSeconds(difftime)), ServerImageColor.darkgrey(), -1);
        }
               
        // display the value of the last valid response time
        if (lastResponseTime>=0)
        {
            image.draw5x7Text(Lib.formatLong(lastResponseTime), xlast+8, ylast-10, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }
      
        // in case of the display of the AVERAGE values:
        // mark the average of all values (of all measured time quanta) with a short red tick
        // at the y axis and display this value numerically.
        if (averageResponseTime>=0 &&
            timeQuantResultType==2 &&
            averageResponseTime<=largestResponseTimeInt
           )
        {
           int xlinestart = transformX(0.0f); // line starts right from the t-axis
           int yaverage = transformY(averageResponseTime);
           image.setDefaultColor(ServerImageColor.red());
           image.drawLine(xlinestart, yaverage, xlinestart+5, yaverage);
           
           image.draw5x7Text(Lib.formatLong(averageResponseTime), xlinestart+8, yaverage-8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }
       
        // instead of writing the gif image in a file, return it to the requesting client 
        // the HTTP response header must be modified, otherwise the browser caches the image
        // even if the image page has the META tag not-cache.
        resp.setContent(image.getImageBytes());       
        resp.setAdditionalHeaderField("Expires", "0");
        resp.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        resp.setAdditionalHeaderField("Pragma", "no-cache");
        
        // Any value other than 1 returns the image inline.
        int download = req.getParameterAsInt("download");
        _download=false;
        if (download==1) _download=true;   
        if(_download==false){       
            resp.setContentType("IMAGE/GIF");          
        }
        else{
        	resp.setContent(image.getImageBytes());
        	
        	// Everything from the last dot on is replaced, e.g. "test.dat" with index 4 becomes
        	// "test_ResponseTimesOfUrl4.gif"; a name without a dot is kept whole.
        	String performanceDataCacheidkeys[] = getPerformanceDataKeysFromCache(req);
            String uploadFilename = AnalyseLoadtestResultCache.getItem(performanceDataCacheidkeys[0]).getShortUploadFilename();
            int i = uploadFilename.lastIndexOf(".");
            String downloadFileName = (i < 0 ? uploadFilename : uploadFilename.substring(0,i))+"_ResponseTimesOfUrl"+dataRecordIndex+".gif";
        	
        	resp.setContentType("application/force-download; name=\""+downloadFileName+"\"");
            resp.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
            resp.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+downloadFileName+"\"");  
        }
    }

}
