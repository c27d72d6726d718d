/*
 * Serves a popup page that shows live response time and error data for one URL record, picked by
 * its data record index, in a running job on a chosen exec agent. execute reads the request
 * parameters and writes the page head. Through one ExecAgentNetCmd it then asks the agent for a
 * response time quanta set, a performance snapshot and the selected data record, and stops with a
 * short notice if any of them comes back null. The first two objects are parked in
 * WebAdminHashtable under time-stamped ids, and those ids travel with the other parameters in the
 * query strings of two chart images. displayUrlStatistic renders the record's counts and timings
 * as a side table, and two static encoders escape values placed in attributes and JavaScript
 * strings.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentResponseTimeQuantaSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds no fields, so each call to execute works only on its own locals, the request and the
 * shared WebAdminHashtable.
 */
public class PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet implements HttpdWebletInterface {
  
  /**
   * Writes the whole page to response in one pass; the header goes out before any agent query, so
   * each early return below must still call htmlFooter to close the document.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
    // get request parameters:
    int jobId = request.getParameterAsInt("jobId");
    // execAgentId selects the agent connection below and is repeated in every form field and link,
    // so a refresh or resubmit reaches the same agent.
    long execAgentId = request.getParameterAsLong("execAgentId");
    // The two B64 values are never decoded here; they only pass through to the form, the refresh
    // links and the error popup link.
    String filePathB64 = request.getParameterString("filePathB64");
    String programParamsB64 = request.getParameterString("programParamsB64");
    // A blank timePeriodMinutes keeps the default of 1; any other text goes through
    // Integer.valueOf, which throws NumberFormatException on non-numeric input and so ends the
    // request with that exception.
    int timePeriodMinutes = 1;
    String param = request.getParameterString("timePeriodMinutes").trim();
    if (param.length() > 0) timePeriodMinutes = Integer.valueOf(param);
    int timeQuantResultType = request.getParameterAsInt("timeQuantResultType");
    // A result type of -1 is replaced by 2 before it is used for the agent query, the selector and
    // the image URL.
    if (timeQuantResultType == -1) timeQuantResultType = 2;
    int pageNumber = request.getParameterAsInt("pageNumber");
    // dataRecordIndex names the single URL record shown; it is both start and end of the record
    // range queried below and appears in titles and links.
    int dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
    
    // get execAgent
    ExecAgentConnectDataItem execAgentConnectDataItem;
    // The connection item found here feeds the agent commands below and also the title and refresh
    // link written by htmlHeader.
    execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
    
    // create a ExecAgentNetCmd object:
    ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);

    // print html header that contains html to display head of page:
    htmlHeader(request,response,execAgentConnectDataItem,jobId,filePathB64,programParamsB64,timePeriodMinutes,timeQuantResultType,pageNumber,dataRecordIndex);
    
    // request ExecAgentResponseTimeQuantaSet from ExecAgent:
    Vector dataRecordIndexVector = new Vector(1);
    // The quanta set is requested for a one-element list holding only dataRecordIndex; element 0
    // of its info text vector is shown below as the URL.
    dataRecordIndexVector.addElement(new Integer(dataRecordIndex));
    // Math.round(232f) is simply the int 232, passed as the maximum number of time quants together
    // with the period and result type.
    int maxTimeQuants = Math.round(232f);
    ExecAgentResponseTimeQuantaSet execAgentResponseTimeQuantaSet =
      execAgentNetCmd.getResponseTimeQuantaSet(jobId,dataRecordIndexVector,timePeriodMinutes,maxTimeQuants,timeQuantResultType);
    // Each of the three agent queries ends the page the same way on null: a bold notice, the
    // footer and a return, so no part of the tables is written.
    if (execAgentResponseTimeQuantaSet == null) {
      response.println("<B>[no real-time data]</B>");
      htmlFooter(response);
      return;
    }
    // store received ExecAgentResponseTimeQuantaSet in WebAdminHashtable:
    String execAgentResponseTimeQuantaSetCacheId = "liveUrlResponseTimeQuantaSetCache" + System.currentTimeMillis();
    WebAdminHashtable.setAttribute(execAgentResponseTimeQuantaSetCacheId,execAgentResponseTimeQuantaSet);
    // schedule removal of attribute from hash table:
    WebAdminHashtable.removeDelayed(execAgentResponseTimeQuantaSetCacheId,2*60);
    
    // request ExecAgentPerformanceData from ExecAgent:
    ExecAgentPerformanceData execAgentPerformanceData;
    // The snapshot supplies the test start and end dates for the elapsed time; the false argument
    // is passed to getJobPerformanceSnapshot unchanged.
    execAgentPerformanceData = execAgentNetCmd.getJobPerformanceSnapshot(jobId,false);
    if (execAgentPerformanceData == null) {
      response.println("<B>[no real-time data]</B>");
      htmlFooter(response);
      return;
    }
    // store received execAgentPerformanceData in WebAdminHashtable:
    String execAgentPerformanceDataCacheId = "liveUrlResponseTimeExecAgentPerfDataCache" + System.currentTimeMillis();
    // A prefix distinct from the quanta set key keeps the two entries apart even when both keys
    // are built in the same millisecond.
    WebAdminHashtable.setAttribute(execAgentPerformanceDataCacheId,execAgentPerformanceData);
    // schedule removal of attribute from hash table:
    WebAdminHashtable.removeDelayed(execAgentPerformanceDataCacheId,2*60);
    
    // request selected array data elements from ExecAgent:
    PerformanceDataRecord[] selectedPerformanceDataRecords = execAgentNetCmd.getSelectedDataRecords(jobId,
        dataRecordIndex,dataRecordIndex,
        false, false, false, false
      );
    // Only element 0 of the returned array is used, both for the average time in the image URL and
    // for the statistics table.
    if (selectedPerformanceDataRecords == null) {
      response.println("<B>[no real-time data]</B>");
      htmlFooter(response);
      return;
    }
    
    // start building html document:
    
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR>");

    // The left cell holds the controls, the URL heading and the response time chart; the right
    // cell gets the statistics table.
    response.println("<TD VALIGN=TOP>");

    // display control buttons and status message
    
    // determine elapsed seconds:
    int elapsedSeconds = Math.round( ( execAgentPerformanceData.getTestEndDate() - execAgentPerformanceData.getTestStartDate() ) / (1.0F * 1000) );
    
    // determine required number of time quants from given elapsed time:
    int timeQuantsRequired = elapsedSeconds / 60;
    // Rounds elapsed seconds up to whole minutes: with 125,400 ms between start and end,
    // elapsedSeconds is 125 (125.4 rounded), 125 / 60 gives 2, and the remainder 5 raises it to 3
    // quants.
    if (elapsedSeconds % 60 > 0) timeQuantsRequired++;
    // testStartInScale and the period selector both receive the chosen period and
    // timeQuantsRequired; the flag is forwarded to the image weblet in iurl.
    boolean testStartInScale = PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.testStartInScale(timePeriodMinutes,timeQuantsRequired);

    // write html form (displays time period minutes selector and time quant result type selector):
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
    // Hidden fields repeat six of the parameters, so submitting keeps the same job, agent, B64
    // values, page and record while the two selectors supply the new choices.
    response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
    // Both B64 values go through toHtmlAttributeValue so any quote or angle bracket they hold
    // cannot end the VALUE attribute early.
    response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + toHtmlAttributeValue(filePathB64) + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + toHtmlAttributeValue(programParamsB64) + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"pageNumber\" VALUE=\"" + pageNumber + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordIndex\" VALUE=\"" + dataRecordIndex + "\">");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");
    response.println("<TD NOWRAP>Response Time:&nbsp;</TD>");
    // The selectors are built by the statistics overview weblet from the current value and, for
    // the period, from timeQuantsRequired as well.
    response.println("<TD NOWRAP>" + PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.selectTimePeriodMinutes(timePeriodMinutes,timeQuantsRequired) + "</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Time Bars:&nbsp;</TD>");
    response.println("<TD NOWRAP>" + PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.selectTimeQuantResultType(timeQuantResultType) + "</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Elapsed Time:&nbsp;" + Lib.formatElapsedSeconds(elapsedSeconds) + "</TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=70 HEIGHT=1></TD>");
    response.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Display\"></TD>");
    response.println("</TR></TABLE>");
    response.println("</FORM><BR>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

    // display URL:
    String srcUrl = (String)(execAgentResponseTimeQuantaSet.getInfoTextVector().elementAt(0));
    // generate html:
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 style=\"display: inline\"><TR>");
    // Element 0 of the info text vector is cast to String, cut by Lib.truncateString with a limit
    // of 80 and a '..' marker, then HTML-escaped, which keeps a long URL from stretching the
    // heading.
    response.println("<TD NOWRAP><B>" + "URL" + " [" + dataRecordIndex + "] Response Time :&nbsp;&nbsp;" +
      Lib.toHtmlText(Lib.truncateString(srcUrl,80,"..")) + "</B></TD>");
    response.println("</TR></TABLE><BR>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

    // display Response Time Image

    // generate image url:
    String iurl;
    // W, TB, H and BB set the chart geometry requested from the image weblet; the two cache ids,
    // testStartInScale and the average time of record 0 are passed along in the same query string.
    iurl =
      "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet"
      + "?W=580&TB=66&H=60&BB=26"
      + "&jobId=" + jobId + "&execAgentId=" + execAgentId
      + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType + "&pageNumber=" + pageNumber
      + "&dataRecordIndex=" + dataRecordIndex
      + "&" + "execAgentPerformanceDataCacheId" + "=" + execAgentPerformanceDataCacheId + "&" + "responseTimeQuantaSetCacheId" + "=" + execAgentResponseTimeQuantaSetCacheId
      + "&" + "testStartInScale" + "=" + testStartInScale + "&" + "averageResponseTime" + "=" + selectedPerformanceDataRecords[0].getAverageTime()
      ;
    
    // image size:
    int outerImageWidth  = PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet.getDefaultWidth()
                      + ( 580 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet.getDefaultW() );
    // Like the width above, the height is the image weblet's default height plus the gap between
    // each requested value (TB 66, H 60, BB 26) and its default; if getDefaultWidth() were 700 and
    // getDefaultW() 500, the 580 asked for would give 700 + 80 = 780.
    int outerImageHeight = PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet.getDefaultHeight()
                      + ( 66  - PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet.getDefaultTB() )
                      + ( 60 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet.getDefaultH() )
                      + ( 26 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlImageWeblet.getDefaultBB() );

    // set url to current page:
    String currentUrl = request.getRequest() + "?"
      + "t=" + System.currentTimeMillis()
      + "&jobId=" + jobId + "&execAgentId=" + execAgentId
      + "&filePathB64=" + toHtmlAttributeValue(filePathB64) + "&programParamsB64=" + toHtmlAttributeValue(programParamsB64)
      + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType + "&pageNumber=" + pageNumber
      + "&dataRecordIndex=" + dataRecordIndex
      ;

    // write img tag:
    response.println("<A HREF=\"" + currentUrl + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + iurl + "\" WIDTH=" + outerImageWidth + " HEIGHT=" + outerImageHeight + " BORDER=0></A>");

    // Ends the left cell; a fixed-width spacer cell separates it from the statistics cell.
    response.println("</TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
    
    // query table:
    String str = displayUrlStatistic(jobId,execAgentId,filePathB64,programParamsB64,dataRecordIndex,selectedPerformanceDataRecords[0]);
    // write to stream:
    response.println("<TD VALIGN=TOP NOWRAP class=\"blackBorderBlack\">" + str + "</TD>");

    // Closes the two-cell table; the error section below runs across the full width beneath it.
    response.println("</TR></TABLE>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

    // horizontal rule
    response.println("<HR SIZE=1>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 style=\"display: inline\"><TR>");
    // The error section has no period selector; its heading states that it covers the whole test
    // up to now.
    response.println("<TD NOWRAP><B>" + "URL" + " [" + dataRecordIndex + "] Errors :&nbsp;&nbsp;From Start of Test up to Current Time</B></TD>");
    response.println("</TR></TABLE><BR>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
    
    // display Error Overview Image for current URL

    // generate image url:
    String iurlErr;

    // errorTypesDiagramType is fixed at 1 and passed as is in the error image URL; no other value
    // is chosen here.
    int errorTypesDiagramType;
    errorTypesDiagramType = 1;
      
    // single error bar:
    iurlErr = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet"
      + "?W=580&RB=440&TB=60&H=220&BB=56"
      + "&jobId=" + jobId + "&execAgentId=" + execAgentId + "&dataRecordIndex=" + dataRecordIndex
      + "&" + "errorTypesDiagramType" + "=" + errorTypesDiagramType
      ;

    // Same sizing rule as the response time image, now over RB, H, TB and BB: each term adds the
    // gap between the requested value and the error image weblet's default.
    outerImageWidth  = PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultWidth()
                      + ( 580 - PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultW() )
                      + ( 440 - PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultRB() );
    outerImageHeight = PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultHeight()
                      + ( 220 - PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultH() )
                      + (  60 - PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultTB() )
                      + (  56 - PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.getDefaultBB() );
    
    // currentUrl, whose t parameter differs on every render, wraps this image as well, so clicking
    // either chart reloads the page with the same settings.
    response.println("<A HREF=\"" + currentUrl + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + iurlErr + "\" WIDTH=" + outerImageWidth + " HEIGHT=" + outerImageHeight + " BORDER=0></A><BR>");
    
    // print html footer:
    htmlFooter(response);
  }
  
  /**
   * Returns, rather than writes, an HTML table of one record's counts and times, which execute
   * places in the right cell; any time or size below zero is shown as '---', and jobId, the agent
   * id and the B64 values serve only to build the error popup link.
   */
  private String displayUrlStatistic(int jobId, long execAgentId, String filePathB64, String programParamsB64, int dataRecordIndex, PerformanceDataRecord execAgentPerformanceData) {
    // display performance data in HTML table format.
    StringBuffer b = new StringBuffer(256);
    // Every row fills four columns, either a label plus a value with COLSPAN=3, or label, value
    // and two more cells; cl is reset to the same class before each row.
    String cl;
    b.append("<B>Measured Values - Calculated Overall URL [" + dataRecordIndex + "] Calls</B><BR>");
    b.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0><BR>");
    b.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");

    // passed count / failed count
    b.append("<TR>");
    cl = "smallFormText";
    b.append("<TD NOWRAP class=\"" + cl + "\">Total Passed URL Calls:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\" COLSPAN=3>" + Lib.formatLong(execAgentPerformanceData.getPassedCount()) + "</TD>");
    b.append("</TR>");
    {
      // style stays empty and str stays plain text when there are no failures, so the cell then
      // shows only the count.
      String style = "";
      String str = Lib.formatLong(execAgentPerformanceData.getFailedCount());
      // The colour and the link appear only when the failed count is greater than zero. A
      // failure action type of 1 swaps the red background for
      // yellow.
      if (execAgentPerformanceData.getFailedCount() > 0) {
        // at least one failed call:
        style = " BGCOLOR=\"#EEA9A9\"";
        if (execAgentPerformanceData.getFailureActionType() == 1) {
          style = " BGCOLOR=\"#FCF398\"";
        }
	// generate link to Display Live Error Weblet:
	String param = "?filePathB64=" + toJavaScriptStringContent(filePathB64)
	  + "&execAgentId=" + execAgentId
	  + "&jobId=" + jobId
	  + "&programParamsB64=" + toJavaScriptStringContent(programParamsB64)
	  ;
        // write html:
        String href =  "javascript:PopupDisplayLiveError('" + param
          + "&dataRecordIndexStart=" + dataRecordIndex
          + "&dataRecordIndexEnd=" + dataRecordIndex
	  + "')";
        // The count becomes a link calling PopupDisplayLiveError from htmlHeader; the B64 values
        // are unicode-escaped by toJavaScriptStringContent because they sit in a single-quoted
        // script string inside a double-quoted attribute, and start and end index are both
        // dataRecordIndex.
        str = "&nbsp;<A HREF=\"" + href + "\" class=\"smallFormText\">" + str + "</A>";
      }
      b.append("<TR>");
      cl = "smallFormText";
      b.append("<TD NOWRAP class=\"" + cl + "\">Total Failed URL Calls:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\"" + style + ">" + str + "</TD>" + "<TD NOWRAP class=\"" + cl + "\" COLSPAN=2>&nbsp;</TD>");
      b.append("</TR>");
    }
    
    // average size (request + response)
    {
      String averageSize = "--- bytes";
      // A negative average size means no value and shows as '--- bytes'; zero is still formatted
      // as a number.
      if (execAgentPerformanceData.getAverageSize() >= 0) {
        averageSize = Lib.formatLong(execAgentPerformanceData.getAverageSize()) + " bytes";
      }
      b.append("<TR>");
      cl = "smallFormText";
      b.append("<TD NOWRAP class=\"" + cl + "\">Average Size (Req. + Resp.):&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\" COLSPAN=3>" + averageSize + "</TD>");
      b.append("</TR>");
    }
      
    // A spacer row across all four columns separates the size figures from the times.
    b.append("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD></TR>");
    
    // performance data times section
    // max response time:
    {
      String maxResponseTime;
      maxResponseTime = "--- ms";
      // Max, average and min times follow one rule: a negative value gives '--- ms', zero or more
      // is formatted by Lib.formatLong.
      long maxTime = execAgentPerformanceData.getMaxTime();
      if (maxTime >= 0) maxResponseTime = Lib.formatLong(maxTime) + " ms";
      b.append("<TR>");
      cl = "smallFormText";
      b.append("<TD NOWRAP class=\"" + cl + "\">Max. Response Time:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\" COLSPAN=3>" + maxResponseTime + "</TD>");
      b.append("</TR>");
    }
    // average response time:
    String averageResponseTime;
    {
      // The average text is prepared here but written later, in the tall cell beside the brace,
      // not as a row of its own.
      averageResponseTime = "--- ms";
      long averageTime = execAgentPerformanceData.getAverageTime();
      if (averageTime >= 0) averageResponseTime = Lib.formatLong(averageTime) + " ms";
    }
    // min response time:
    {
      String minResponseTime;
      minResponseTime = "--- ms";
      long minTime = execAgentPerformanceData.getMinTime();
      if (minTime >= 0) minResponseTime = Lib.formatLong(minTime) + " ms";
      b.append("<TR>");
      cl = "smallFormText";
      b.append("<TD NOWRAP class=\"" + cl + "\">Min. Response Time:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\" COLSPAN=3>" + minResponseTime + "</TD>");
      b.append("</TR>");
    }
      
    b.append("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD></TR>");
    
    // network establish time:
    String networkEstablish;
    {
      // Whether the socket connect time is shown depends only on its sign, while the percent
      // beside its label depends on the counts below.
      networkEstablish = "--- ms";
      long totalTime = execAgentPerformanceData.getAverageNetworkEstablishTime();
      if (totalTime >= 0) networkEstablish = Lib.formatLong(totalTime) + " ms";
    }
    String networkEstablishPercentDisplay = "";
    // The percent appears only when both counts are positive, which also rules out dividing by a
    // zero passed count; 45 connects out of 60 passed calls gives 4500 / 60 = 75, formatted by
    // Lib.formatFloat to one decimal, while exactly 100 is written as (100%).
    if (execAgentPerformanceData.getTotalNetworkEstablishCount() > 0 && execAgentPerformanceData.getPassedCount() > 0) {
      float percent = (execAgentPerformanceData.getTotalNetworkEstablishCount() * 100f) / (float)execAgentPerformanceData.getPassedCount();
      if (percent == 100f) networkEstablishPercentDisplay = "&nbsp;(100%)";
      else networkEstablishPercentDisplay = "&nbsp;(" + Lib.formatFloat(percent,1) + "%)";
    }
    b.append("<TR>");
    cl = "smallFormText";
    // This row opens a five-row block: the brace and average cells use ROWSPAN=5 to cover it and
    // the four timing rows that follow, so adding or removing a timing row means changing both
    // ROWSPAN values.
    b.append("<TD NOWRAP class=\"" + cl + "\">Av. TCP Socket Connect Time" + networkEstablishPercentDisplay + ":&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\">" + networkEstablish + "</TD>");
    // display brace:
    b.append("<TD ROWSPAN=5 VALIGN=CENTER><IMG SRC=\"/syteto/webadmininterface/htdocs/brace80.gif\" WIDTH=28 HEIGHT=80></TD>");
    
    // add row for average response time:
    b.append("<TD ROWSPAN=5 VALIGN=CENTER NOWRAP class=\"" + cl + "\">Average<BR>Response Time<BR>" + averageResponseTime + "</TD>");
    b.append("</TR>");
    // request transmit time:
    String requestTransmit;
    {
      // Request transmit, header wait, header receive and content receive each read the matching
      // average from the record and apply the same negative-means-'---' rule; their rows hold only
      // label and value because the last two columns are already spanned.
      requestTransmit = "--- ms";
      long totalTime = execAgentPerformanceData.getAverageRequestTransmitTime();
      if (totalTime >= 0) requestTransmit = Lib.formatLong(totalTime) + " ms";
    }
    b.append("<TR>");
    cl = "smallFormText";
    b.append("<TD NOWRAP class=\"" + cl + "\">Av. Request Transmit Time:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\">" + requestTransmit + "</TD>");
    b.append("</TR>");
    // response header wait time:
    String responseHeaderWaitTime;
    {
      responseHeaderWaitTime = "--- ms";
      long totalTime = execAgentPerformanceData.getAverageResponseHeaderWaitTime();
      if (totalTime >= 0) responseHeaderWaitTime = Lib.formatLong(totalTime) + " ms";
    }
    b.append("<TR>");
    cl = "smallFormText";
    b.append("<TD NOWRAP class=\"" + cl + "\">Av. Response Header Wait Time:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\">" + responseHeaderWaitTime + "</TD>");
    b.append("</TR>");
    // response header receive time:
    String responseHeaderReceive;
    {
      responseHeaderReceive = "--- ms";
      long totalTime = execAgentPerformanceData.getAverageResponseHeaderReceiveTime();
      if (totalTime >= 0) responseHeaderReceive = Lib.formatLong(totalTime) + " ms";
    }
    b.append("<TR>");
    cl = "smallFormText";
    b.append("<TD NOWRAP class=\"" + cl + "\">Av. Response Header Receive Time:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\">" + responseHeaderReceive + "</TD>");
    b.append("</TR>");
    // response content receive:
    String responseContentReceive;
    {
      responseContentReceive = "--- ms";
      long totalTime = execAgentPerformanceData.getAverageResponseContentReceiveTime();
      if (totalTime >= 0) responseContentReceive = Lib.formatLong(totalTime) + " ms";
    }
    b.append("<TR>");
    cl = "smallFormText";
    b.append("<TD NOWRAP class=\"" + cl + "\">Av. Response Content Receive Time:&nbsp;</TD>" + "<TD NOWRAP class=\"" + cl + "\">" + responseContentReceive + "</TD>");
    b.append("</TR>");

    // close table
    b.append("</TABLE>");
    
    // The buffer starts at 256 characters and grows as rows are appended; the finished markup is
    // returned as one string.
    return b.toString();
  }
  
  
  // write head of html document:
  private void htmlHeader(HttpRequest request, HttpResponse response, ExecAgentConnectDataItem execAgentConnectDataItem,
      int jobId, String filePathB64, String programParamsB64, int timePeriodMinutes,
      int timeQuantResultType, int pageNumber, int dataRecordIndex) throws IOException {
    // Writes everything up to the first rule: head, body tag, script functions and the title bar
    // with Help, Refresh and Close; the EXPIRES value 0 marks the page as already expired for the
    // browser.
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"" + "0" + "\">");
    // The window title carries job id and record index, matching the heading written further down.
    response.println("<TITLE>PRX: Job " + jobId + " " + "URL" + " [" + dataRecordIndex + "] Overview</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    
    // get html body tag compiled by SSSI weblet:
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));

    // print section of javascript
    response.println("<script type=\"text/javascript\">");
    // The HTML comment markers around the script make browsers without script support skip its
    // text.
    response.println("<!--");
    // window.focus() brings the popup to the front each time it loads or refreshes.
    response.println("window.focus();");
    response.println("");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeUrlResponseTimeOverview.html" + "\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html" + "\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("");
    response.println("function PopupWindowClose() {");
    // PopupWindowClose returns focus to the opening window if it is still open, then closes this
    // one; returning false stops the link from navigating.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    response.println("");
    // PopupDisplayLiveError appends its argument straight to the error weblet path, so the
    // argument must already begin with '?', as the link from displayUrlStatistic does.
    response.println("function PopupDisplayLiveError(params) {");
      response.println("F = window.open(\"" + "" + "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorWeblet" + "\" + params, \"DisplayLiveError\", \"width=850,height=750,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("");
    response.println("// -->");
    response.println("</script>");

    // print section with menu:
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    // The agent description is truncated with a limit of 29 and HTML-escaped before it joins the
    // title.
    response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">" + "URL" + " [" + dataRecordIndex + "] Overview (Real-Time) - "
      + Lib.toHtmlText(Lib.truncateString(execAgentConnectDataItem.getDescription(),29,"..")) + " - "
      + "Job" + " " + jobId
      + "</SPAN></TD>");
    // display menu buttons
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    // help:
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    // The refresh link that follows rebuilds this page's URL from the same parameters, takes
    // execAgentId from the connection item and, unlike currentUrl in execute, carries no t
    // parameter.
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    // update display:
    response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest()
      + "?jobId=" + jobId + "&execAgentId=" + execAgentConnectDataItem.getId() + "&filePathB64=" + toHtmlAttributeValue(filePathB64) + "&programParamsB64=" + toHtmlAttributeValue(programParamsB64)
      + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType + "&pageNumber=" + pageNumber
      + "&dataRecordIndex=" + dataRecordIndex 
      + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    // close: 
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // The icon row has six cells (three icons, three spacers), matched by COLSPAN=6 here and by
    // six cells in the caption row below, which keeps each caption under its icon.
    response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    // help:
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    // update display:
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    // close: 
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");

    // horizontal rule
    response.println("<HR SIZE=1>");
  }
  
  // write footer of html document:
  private void htmlFooter(HttpResponse response) {
    // Closes the body written through SssiGetHtmlBody in htmlHeader and then the document; every
    // normal exit from execute calls this once.
    response.println("</BODY>");
    response.println("</HTML>");
  }
  
  // encode a value for use inside a double-quoted html attribute:
  private static String toHtmlAttributeValue(String s) {
    // null is returned as is; otherwise each of the five characters that could end or break a
    // quoted attribute becomes its entity, so a"b&c turns into a&quot;b&amp;c, one character at a
    // time, which avoids double escaping.
    if (s == null) return null;
    StringBuffer b = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
  
  // encode a value for use inside a javascript string literal within an html attribute:
  private static String toJavaScriptStringContent(String s) {
    // null is returned unchanged; letters, digits and + / = - _ . pass through, and every other
    // char is written as a backslash, the letter u and four hex digits, so the output holds no
    // quotes, ampersands or angle brackets.
    if (s == null) return null;
    StringBuffer b = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
          || c == '+' || c == '/' || c == '=' || c == '-' || c == '_' || c == '.') {
        b.append(c);
      } else {
        String hex = Integer.toHexString(c);
        b.append("\\u");
        // Integer.toHexString gives no leading zeros and a char is at most 16 bits, so padding to
        // four always yields exactly four digits: '&' gives 26, written as 0026.
        for (int j = hex.length(); j < 4; j++) b.append('0');
        b.append(hex);
      }
    }
    return b.toString();
  }

}
