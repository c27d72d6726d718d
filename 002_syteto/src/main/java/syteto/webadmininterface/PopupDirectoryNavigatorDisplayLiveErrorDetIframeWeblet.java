/*
 * Renders the HTML body of a frame that shows the details of one captured load-test error, all in
 * the single method `execute`. It reads agent, job, data-record and failure indices from the
 * request and fetches the failure entry from the remote agent through an `ExecAgentNetCmd`. If the
 * agent has no snapshot of that error, the page falls back to a notice plus an overview chart of
 * all errors for the URL. Otherwise it writes, in order, a summary table, the request header and
 * content, the response header and the response content, then the error log. Popup links carry the
 * same four indices to sibling weblets so they can fetch the same error again.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stateless weblet: all data comes from request parameters and remote agent calls made during
 * `execute`, so one instance can serve any request.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet implements 
HttpdWebletInterface {
  /**
   * Writes a complete HTML document to the response on every path, including the early returns,
   * each of which closes BODY and HTML itself. Missing or non-numeric integer parameters depend on
   * how the request parses them, but a non-numeric execAgentId makes Long.valueOf throw.
   */
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse,
   HttpdProperties httpdProperties) throws Exception {
    // Short alias for the response; every line of output below goes through it.
    HttpResponse O = httpResponse;
    
    // Get Input Data
    String filePathB64 = httpRequest.getParameter("filePathB64");
    String filePath =
     new Base64Decoder(filePathB64, true).processString();
     
    // A missing execAgentId parameter leaves the id at -1 and still passes it to the agent list
    // lookup.
    long execAgentId = -1;
    String execAgentIdStr = httpRequest.getParameter("execAgentId");
    if (execAgentIdStr != null) {
      execAgentId = Long.valueOf(execAgentIdStr).longValue();
    }
    int jobId = httpRequest.getParameterAsInt("jobId");

    String programParamsB64 =
     httpRequest.getParameterString("programParamsB64");
    new Base64Decoder(programParamsB64, true).processString();
     
    File inputFile = new File(filePath);
    String programName = inputFile.getName();
    if (PopupDirectoryNavigatorMime.isZipFile(programName)) {
      PopupDirectoryNavigatorMimeZippedLoadTestProgram prog =
       new PopupDirectoryNavigatorMimeZippedLoadTestProgram(inputFile);
      programName = prog.getClassName();
    }
    programName = programName.substring(0, programName.length() - 6);
    
    int dataRecordIndex = httpRequest.getParameterAsInt("dataRecordIndex");    
    int failureInfoIndex = httpRequest.getParameterAsInt("failureInfoIndex");    

    // Whitespace-only search input is normalised to null, so the content listing gets null for
    // both an absent and a blank search field.
    String searchString = httpRequest.getParameter("searchString");
    if (searchString != null) {
      searchString = searchString.trim();
      if (searchString.length() == 0) {
        searchString = null;
      }
    }
    int searchFormActive =
     httpRequest.getParameterAsInt("searchFormActive") == 1 ? 1 : 0;
    
    // The EXPIRES value of 0 tells the browser not to reuse a cached copy of this live error page.
    O.println("<HTML>");
    O.println("<HEAD>");
    O.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" " +
     "CONTENT=\"text/html;charset=iso-8859-1\">");
    O.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    O.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=" +
     "\"/syteto/webadmininterface/htdocs/format.css\">");
    O.println("</HEAD>");
    
    String bodyArgs = "LINK=\"#0000FF\" VLINK=\"#0000FF\" " +
     "MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" " +
     "TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ";
    O.println(SssiGetHtmlBody.htmlBody(bodyArgs, httpRequest));
    // These script functions are emitted before any body content because the links written later
    // call them by name. Each one opens a popup via window.open with a fixed size.
    O.println("<script type=\"text/javascript\">");
    O.println("<!--");
    // The four arguments become query parameters of the static help page, so that page can
    // identify the same error.
    O.println("function PopupHelpErrorExplanation(execAgentId, " +
     "jobId, dataRecordIndex, failureInfoIndex) {");
    O.println("  F = window.open(\"/syteto/webadmininterface/" +
     "htdocs/helpAnalyseLoadtestErrorExplanation.html" +
     "?execAgentId=\" + execAgentId + " +
     "\"&jobId=\" + jobId + " +
     "\"&dataRecordIndex=\" + dataRecordIndex + " +
     "\"&failureInfoIndex=\" + failureInfoIndex, " +
     "\"Help\", " +
     "\"width=530,height=590,resizable=yes,scrollbars=yes\");");
    O.println("}");
    O.println("function PopupHelpUrlExecStep() {");
    O.println("  F = window.open(\"/syteto/webadmininterface/" +
     "htdocs/helpAnalyseLoadtestUrlExecStep.html\", " +
     "\"Help\", " +
     "\"width=530,height=590,resizable=yes,scrollbars=yes\");");
    O.println("}");
    // Opens the status-code help page with the status passed as a query parameter. It is only
    // linked when the URL's status type is 10.
    O.println("function PopupHelpHttpStatusCode(statusCode) {");
    O.println("  F = window.open(\"/syteto/webadmininterface/" +
     "htdocs/helpAnalyseLoadtestHttpStatusCodes.html" +
     "?statusCode=\" + statusCode, " +
     "\"Help\", " +
     "\"width=530,height=590,resizable=yes,scrollbars=yes\");");
    O.println("}");
    // The first argument is a query string starting with "?", appended to the download weblet
    // path. The second argument is the window name, so reopening with the same name reuses that
    // window.
    O.println("function PopupDisplayHtmlResponseContent(params, target) {");
    O.println("  F = window.open(" +
     "\"/syteto/webadmininterface/" +
     "PopupDirectoryNavigatorDisplayLiveErrorDetDownloadWeblet\" + " +
     "params, " +
     "target, " +
     "\"width=700,height=500,resizable=yes,scrollbars=yes\");");
    O.println("}");
    // Opens the client-command weblet with inputDataOption=1 and the error label, response time
    // and a Base64 header value taken from the response-header table below.
    O.println("function PopupStartDynaTraceClientCommand" +
     "(errorIndexString,responseTimeMs,responseHeaderFieldValueB64) {");
    O.println("F = window.open(" +
     "\"/syteto/webadmininterface/" +
     "StartDynaTraceClientCommandWeblet" +
     "?inputDataOption=1" +
     "&errorIndexString=\" + errorIndexString" +
     " + \"&responseTimeMs=\" + responseTimeMs" +
     " + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64," +
     "\"DynaTraceClientCommand\",\"width=660,height=210," +
     "resizable=yes,scrollbars=yes\");");
    O.println("}");
    O.println("// -->");
    O.println("</script>");

    // Resolves the agent's connection data from the global list by id. Every later remote call in
    // this method goes through this command object.
    ExecAgentConnectDataItem execAgentConnectDataItem =
     WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
    ExecAgentNetCmd execAgentNetCmd =
     new ExecAgentNetCmd(execAgentConnectDataItem);
    
    // Get Input Data - Execute Command
    ExecAgentFailureInfoListEntry execAgentFailureInfoListEntry =
     execAgentNetCmd.getFailureInfo(jobId, dataRecordIndex,
     failureInfoIndex);
    
    // A null entry means no error snapshot exists for this job, record and failure index, so only
    // summary data for the URL can be shown.
    if (execAgentFailureInfoListEntry == null) {
      PerformanceDataRecord[] performanceDataRecord = null;
      // Start and end index are both dataRecordIndex, so at most one record is requested and
      // element [0] is the one used.
      performanceDataRecord = execAgentNetCmd.
       getSelectedDataRecords(jobId, dataRecordIndex, 
        dataRecordIndex, false, false, false, false);
      if (performanceDataRecord == null) {
        O.println("<B>[No Real-Time Data]</B>");
        O.println("</BODY>");
        O.println("</HTML>");
        return;
      }
      PerformanceDataRecord record = performanceDataRecord[0];
      String noErrorSnapshotDataText =
       "[No Error Snapshot Data - " + 
       "Not Enough Memory for collecting more Error Snapshots]";
      // A record whose failure action type is 1 gets the "50% of error memory" explanation instead
      // of the default out-of-memory text.
      if (record.getFailureActionType() == 1) {
        noErrorSnapshotDataText =
         "[No Error Snapshot Data. 50% of Error " +
         "Memory already used - full data capturing for " +
         "lightweight errors stopped]";
      }
      O.println("<B>" + noErrorSnapshotDataText + "</B><BR>");
      int errorTypesDiagramType = 1;
      // The 1x10 image only adds vertical spacing; the same spacer appears throughout the page
      // with different sizes.
      O.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
       "WIDTH=1 HEIGHT=10><BR>");
      O.println("<B>Replacement: Basic Error Data for URL [" + 
       dataRecordIndex + "]&nbsp;&nbsp;(all occurred errors)</B><BR>");
      O.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
       "WIDTH=1 HEIGHT=10><BR>");
      // The chart is drawn by another weblet with overridden geometry: W=580, RB=440, TB=60, H=220
      // and BB=56, plus the error-type diagram type 1.
      String optErrorOverviewUrlImageUrl =
       "/syteto/webadmininterface/" +
       "PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet" +
       "?W=" + 580 +
       "&RB=" + 440 +
       "&TB=" + 60 +
       "&H=" + 220 +
       "&BB=" + 56 +
       "&jobId=" + jobId +
       "&execAgentId=" + execAgentId +
       "&dataRecordIndex=" + dataRecordIndex + 
       "&errorTypesDiagramType=" + errorTypesDiagramType;
      // The IMG width is the chart's default width shifted by how far the overridden W and RB
      // differ from its defaults. For example, with a default width 600, default W 500 and default
      // RB 400, the result is 600 + 80 + 40 = 720.
      int adjustedErrorOverviewUrlImageWidth =
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultWidth() + (580 -
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultW()) + (440 - 
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultRB());
      // The height follows the same rule for H, TB and BB. The declared size then matches the
      // image actually rendered with these overrides, and the browser does not rescale it.
      int adjustedErrorOverviewUrlImageHeight =
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultHeight() + (220 -
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultH()) + (60 -
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultTB()) + (56 -
       PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet.
       getDefaultBB());
      O.println("<IMG SRC=\"" + optErrorOverviewUrlImageUrl +
       "\" WIDTH=" +
       adjustedErrorOverviewUrlImageWidth + " HEIGHT=" +
       adjustedErrorOverviewUrlImageHeight +
       " BORDER=0><BR>");
      
      O.println("</BODY>");
      O.println("</HTML>");
      return;
    }
    
    // The failure info is always used below, but the URL can be null. Every use of
    // errorHttpTestURL further on checks for null first.
    PerformanceDataRecordFailureInfo failureInfo =
     execAgentFailureInfoListEntry.getFailureInfo();
    HttpTestURL errorHttpTestURL =
     execAgentFailureInfoListEntry.getHttpTestURL();    
    
    // The performance snapshot supplies the test start date and the error-type translation table.
    // Without it the page stops with the same no-data notice as the fallback path.
    ExecAgentPerformanceData execAgentPerformanceData =
     execAgentNetCmd.getJobPerformanceSnapshot(jobId, false);
    if (execAgentPerformanceData == null) {
      O.println("<B>[No Real-Time Data]</B>");
      O.println("</BODY>");
      O.println("</HTML>");
      return;
    }
    long testStartDate = execAgentPerformanceData.getTestStartDate();    
    // Offset between local and agent clocks. For example, if the agent reports 1,000,000 ms while
    // the local clock reads 1,000,500 ms, the offset is +500, and failure dates are shifted by 500
    // ms to local time.
    long remoteTimeMillis =
     execAgentNetCmd.getSystemTime();
    long localTimeMillis = System.currentTimeMillis();
    long timeOffset = localTimeMillis - remoteTimeMillis;
  
    O.println("<A NAME=\"topOfPage\"><IMG SRC=\"/syteto/webadmininterface/" + 
     "htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A><BR>");
     
    String cellParams = "style=\"border-width: 1px; " +
     "border-color: #666666; " +
     "border-style: solid; " +
     "padding-top: 1px; " +
     "padding-bottom: 1px; " +
     "padding-left: 2px; " +
     "padding-right: 2px;\"";
    O.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
    O.println("<TR BGCOLOR=\"#F0C9C9\"><TD>" +
     "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 " +
     "style=\"border-collapse: collapse\">");
    O.println("<TR>");
    O.println("<TD NOWRAP " + cellParams +
     " CLASS=\"smallFormText\">&nbsp;Page:&nbsp;</TD>");
    O.println("<TD NOWRAP " + cellParams +
     " CLASS=\"smallFormText\">&nbsp;<B>" + 
     Lib.toHtmlText(
     execAgentFailureInfoListEntry.getPageInfoTextOfUrl()) + 
     "</B>&nbsp;</TD>");
  
    O.println("</TR>");
    long errorDateMs =
     failureInfo.getFailureDate().getTime();
    // Both the failure date and the test start come from the agent clock, so their difference
    // needs no offset correction.
    long errorDateRelativeMs =
     errorDateMs - testStartDate;
    O.println("<TR>");
    O.println("<TD NOWRAP " + cellParams +
     " CLASS=\"smallFormText\">&nbsp;Error Date:&nbsp;</TD>");
    // The absolute date is shown in local time, while the elapsed time is rounded to whole seconds
    // with Math.round. For example, 12,499 ms gives 12 s and 12,500 ms gives 13 s.
    O.println("<TD NOWRAP " + cellParams +
     " CLASS=\"smallFormText\">&nbsp;" + 
     ZoneTime.dateToShortString(
     new Date(
     failureInfo.getFailureDate().getTime() +
     timeOffset),
     false) + 
     "&nbsp;&nbsp;&nbsp;(" +
     Lib.formatElapsedSeconds(
     Math.round(errorDateRelativeMs / 1000f)) + 
     " after start date)" +
     "&nbsp;</TD>");
  
    O.println("</TR>");
    O.println("<TR>");
    // failureInfoIndex is zero-based, so it is shown plus one; index 0 is labelled "Err 1".
    O.println("<TD NOWRAP " + cellParams +
     " CLASS=\"smallFormText\">&nbsp;URL&nbsp;[" + dataRecordIndex + "]&nbsp;/" +
     "&nbsp;Err&nbsp;" + (failureInfoIndex + 1) + ":&nbsp;</TD>");
    O.print("<TD NOWRAP " + cellParams +
     " CLASS=\"smallFormText\">&nbsp;<B>" + (errorHttpTestURL == null ? "" :
     Lib.toHtmlText(
     errorHttpTestURL.getRequestHeaderObject().
     getUrlRequestInfoText(true))) + 
     "</B>");
    // The status-code part of the URL row is written only when URL data exists. The closing TD
    // after it is written in both cases, so the table stays well formed.
    if (errorHttpTestURL != null) {
      O.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      O.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" " +
       "WIDTH=11 HEIGHT=10>");
      // Only status type 10 turns the status into a link to the status-code help. Any other type
      // prints the bare number.
      if (errorHttpTestURL.getStatusType() == 10) {
        O.print("&nbsp;<A HREF=\"javascript:PopupHelpHttpStatusCode('" +
         errorHttpTestURL.getStatus() + "')\" TITLE=\"Received HTTP Status " +
         "Code - Help\" CLASS=\"smallFormText\">" +
         "<B>" + errorHttpTestURL.getStatus() +
         "</B></A>&nbsp;");
      } else {
        O.print("&nbsp;" + errorHttpTestURL.getStatus() + "&nbsp;");
      }
      O.print("(" + HttpTestURL.httpStatusToString(errorHttpTestURL.getStatus()) +
       ")");
    }
    O.println("&nbsp;</TD>");
    O.println("</TR>");
    if (errorHttpTestURL != null) {
      O.println("<TR>");
      O.println("<TD NOWRAP " + cellParams +
       " CLASS=\"smallFormText\">&nbsp;URL Exec Step:&nbsp;</TD>");
      O.print("<TD NOWRAP " + cellParams +
       " CLASS=\"smallFormText\">" +
       "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      O.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" +
       HttpTestURL.executionStepToString(errorHttpTestURL.getExecutionStep()).
       toLowerCase() + 
       "&nbsp;&nbsp;" +
       "</TD>");
      O.print("<TD NOWRAP CLASS=\"smallFormText\">" +
       "<A HREF=\"javascript:PopupHelpUrlExecStep()\">" +
       "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" " +
       "WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"URL Exec Step - Help\">" +
       "</A></TD>");
      O.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
      O.println("</TR></TABLE></TD>");
      O.println("</TR>");
    }
    // The error-text row appears only when text exists. Its cell is yellow instead of red when the
    // URL's failure action type is 1.
    if (failureInfo.getErrorText() != null) {
      String bgColor = "#EEA9A9";
      if (errorHttpTestURL != null) {
        if (errorHttpTestURL.getFailureActionType() == 1) {
          bgColor = "#FCF398";
        }
      }
      O.println("<TR>");
      // The anchor jumps to the errorLog anchor written near the end of the page.
      O.println("<TD NOWRAP " + cellParams +
       " CLASS=\"smallFormText\">&nbsp;<A HREF=\"#errorLog\" " +
       "CLASS=\"smallFormText\">Error Log</A>&nbsp;" +
       "<A HREF=\"#errorLog\">" +
       "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueDown.gif\" WIDTH=10 HEIGHT=11 " +
       "BORDER=0 TITLE=\"Error Log\">" +
       "</A>&nbsp;</TD>");
      O.println("<TD NOWRAP " + cellParams +
       " CLASS=\"smallFormText\" BGCOLOR=\"" + bgColor + "\">" +
       "&nbsp;<B>" + Lib.toHtmlText(failureInfo.getErrorText()) + "</B>" +
       "&nbsp;</TD>");
      O.println("</TR>");
    }
    O.println("</TABLE></TD></TR>");
    O.println("</TABLE>");
    O.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 " + 
     "HEIGHT=6><BR>");
    O.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    O.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;&nbsp;<B>Error Type:" + 
     "</B>&nbsp;</TD>");
    // The error type is resolved through the snapshot's translation table. With no URL data the
    // cell is left empty.
    O.println("<TD NOWRAP CLASS=\"smallFormText\"><B><FONT COLOR=RED>" +
     (errorHttpTestURL == null ? "" :
     errorHttpTestURL.getErrorTypeString(
     execAgentPerformanceData.getErrorStatusTypeTranslationTable())) +
     "</FONT></B>&nbsp;" + 
     "</TD>");
    O.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\"></TD>");
    O.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" +
     "<B>Help</B>: <A CLASS=\"smallFormText\" " +
     "HREF=\"javascript:PopupHelpErrorExplanation('" + 
     execAgentId + "','" + jobId + "','" + dataRecordIndex + "','" + 
     failureInfoIndex + 
     "')\"><B>Error Explanation</B></A></TD>");
    O.println("</TR></TABLE>");
    
    // This extra display link appears only for a status-200 response that has content and whose
    // content type starts with text/html or image (checked case-insensitively).
    if ((errorHttpTestURL != null) &&
     (errorHttpTestURL.getStatus() == 200) &&
     (errorHttpTestURL.hasContent()) &&
     (errorHttpTestURL.getContentType() != null) &&
     ((errorHttpTestURL.getContentType().toLowerCase().startsWith("text/html")) ||
     (errorHttpTestURL.getContentType().toLowerCase().startsWith("image")))) {
      String command = "?execAgentId=" + execAgentId +
       "&jobId=" + jobId +
       "&dataRecordIndex=" + dataRecordIndex + 
       "&failureInfoIndex=" + failureInfoIndex +
       "&direct=1";
      // The window name encodes all four indices. For example, agent 3, job 7, record 2 and
      // failure 0 give "rtDispErr3x7x2x0", so the same error always reopens in the same popup.
      String sessionId =
       "rtDispErr" + execAgentId + "x" +
       jobId + "x" + dataRecordIndex + "x" + failureInfoIndex;
      String cmd =
       "javascript:PopupDisplayHtmlResponseContent('" + command + "','" +
       sessionId + "')";
  
      O.println("&nbsp;&nbsp;<A HREF=\"" + cmd + "\" " +
       "CLASS=\"smallFormText\">" + 
       "Display Response in Web Browser" + 
       "</A><BR>");
    }
    if (errorHttpTestURL != null) {
      O.println("&nbsp;<BR>");
      // Set while scanning the request header. Whether it ends up non-null decides how the request
      // content is rendered below.
      String multipartBoundary = null;
      O.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
      O.println("<TR BGCOLOR=\"#BBBBBB\">");
      O.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>" +
       "HTTP Request Header" + 
       "</B>&nbsp;" +
       "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" " +
       "WIDTH=11 HEIGHT=10>" +
       "</TD>");
      O.println("</TR>");
      O.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 " + 
       "CELLPADDING=1 CELLSPACING=0>");
      // The raw header is split on CR and LF. StringTokenizer merges runs of delimiters, so CRLF
      // pairs and blank lines produce no empty rows. The first line is printed in bold.
      byte[] requestHeader = errorHttpTestURL.getRequestHeader();
      // Takes the value of the last Content-Encoding line seen, if any, and is used to decompress
      // the request body.
      String contentEncodingHeaderLowercaseStr = null;
      if (requestHeader == null) {
        O.println("<TR BGCOLOR=\"#EEEEEE\">");
        O.println("<TD NOWRAP CLASS=\"smallFormText\">[no data available]</TD>");
        O.println("</TR>");
      } else {
        StringTokenizer S =
         new StringTokenizer(new String(requestHeader), "\r\n");
        int count = 0;
        while (S.hasMoreTokens()) {
          O.println("<TR BGCOLOR=\"#EEEEEE\">");
          O.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" +
           (count + 1) + 
           "&nbsp;</TD>");
          O.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;");
          if (count == 0) {
            O.print("<B>");
          }
          String headerLine = S.nextToken();
          O.print(Lib.toHtmlText(headerLine));
          if (count == 0) {
            O.print("</B>");
          }
          O.println(
           "&nbsp;</TD>");
          O.println("</TR>");
          
          // Check if multipart message
          String headerLineLowercaseStr = headerLine.toLowerCase();
          if (headerLineLowercaseStr.startsWith("content-type")) {
            // The index must be above 10, so "multipart/form-data" only counts when it appears
            // after the header name, that is, in the value.
            if (headerLineLowercaseStr.indexOf("multipart/form-data") > 10) {
              // The boundary is cut from the original-case line, because boundary strings are
              // case-sensitive.
              int boundaryIndex = headerLineLowercaseStr.indexOf("boundary");
              if (boundaryIndex != -1) {
                String str = headerLine.substring(boundaryIndex);
                // Splitting on '=', ';' and '"' strips quotes. For example, `boundary="abc"; x=1`
                // yields "boundary" and then "abc". The first token always exists because the
                // substring starts with "boundary".
                StringTokenizer S2 = new StringTokenizer(str, "=;\"");
                S2.nextToken();
                if (S2.hasMoreTokens()) {
                  multipartBoundary = S2.nextToken().trim();
                }
              }
            }
          }
          // Only the text after the first colon is kept, trimmed and already lower-cased, e.g.
          // "Content-Encoding: GZIP" becomes "gzip".
          if (headerLineLowercaseStr.startsWith("content-encoding")) {
            int colonIndex = headerLineLowercaseStr.indexOf(":");
            if (colonIndex > 0) {
              contentEncodingHeaderLowercaseStr =
               headerLineLowercaseStr.substring(colonIndex + 1).trim();
            }
          }
          count++;
        }
      }
      O.println("</TABLE></TD></TR>");
      O.println("</TABLE>");
      O.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
       "WIDTH=1 HEIGHT=10><BR>");
      // The body is decompressed before display so that both the parameter view and the multipart
      // view work on plain bytes.
      byte[] requestContent = errorHttpTestURL.getRequestContent();
      if (requestContent != null) {
        if (contentEncodingHeaderLowercaseStr != null) {
          if (contentEncodingHeaderLowercaseStr.equalsIgnoreCase("gzip")) {
            requestContent = Lib.gunzip(requestContent);
          }
          if (contentEncodingHeaderLowercaseStr.equalsIgnoreCase("deflate")) {
            requestContent = Lib.inflate(requestContent);
          }
        }
        O.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        O.println("<TR BGCOLOR=\"#BBBBBB\">");
        O.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>" +
         "HTTP Request Content" + 
         "</B>&nbsp;" +
         "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" " +
         "WIDTH=11 HEIGHT=10>" +
         "</TD>");
        O.println("</TR>");
        // Without a multipart boundary the body is treated as a URL-encoded query string. Its name
        // and value vectors are parallel, matched by index.
        if (multipartBoundary == null) {
          O.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 " + 
           "CELLPADDING=1 CELLSPACING=0>");
          String cgiParamQueryString = new String(requestContent);
          HttpCgiParamHandler H =
           new HttpCgiParamHandler(cgiParamQueryString);
          Vector paramNameVector = H.getParamNameVector();
          Vector paramValueVector = H.getParamValueVector();
          for (int count = 0; count < paramNameVector.size(); count++) {
            String str = (String) paramNameVector.elementAt(count) + 
             " = " + (String) paramValueVector.elementAt(count);
          
            O.println("<TR BGCOLOR=\"#EEEEEE\">");
            O.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" +
             (count + 1) + 
             "&nbsp;</TD>");
            // Each row shows "name = value", passed through htmlToHtml with false rather than
            // toHtmlText.
            O.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" +
             SssiGetDataRecordDetails.htmlToHtml(str, false) + 
             "&nbsp;</TD>");
            O.println("</TR>");
          }
          O.println("</TABLE></TD></TR>");
        } else {
          O.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 " + 
           "CELLPADDING=1 CELLSPACING=0>");
          // In multipart mode each fragment becomes one numbered row: empty fragments become blank
          // cells, ASCII fragments are printed as text, and binary fragments become links.
          RequestDispositionBuffer R =
           new RequestDispositionBuffer(requestContent);
          Vector fragmentVector = R.getFragmentVector();
          // Remembers the most recent ASCII fragment, so that a following binary fragment can take
          // its type from a preceding Content-Type line.
          String lastTextFragment = null;
          for (int count = 0; count < fragmentVector.size(); count++) {
            byte[] fragment = (byte[]) fragmentVector.elementAt(count);   
            if (fragment.length == 0) {
              O.println("<TR BGCOLOR=\"#EEEEEE\">");
              O.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" +
               (count + 1) + 
               "&nbsp;</TD>");
              O.println("<TD>&nbsp;</TD>");
              O.println("</TR>");
            } else {
              if (Lib.isAsciiContent(fragment)) {
                O.println("<TR BGCOLOR=\"#EEEEEE\">");
                O.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" +
                 (count + 1) + 
                 "&nbsp;</TD>");
                lastTextFragment = new String(fragment);
                O.println("<TD NOWRAP>&nbsp;" +
                 Lib.toHtmlText(lastTextFragment) + 
                 "&nbsp;</TD>");
                O.println("</TR>");
              } else {
                // Binary Content - Extract Mime Type
                String contentType = null;
                if (lastTextFragment != null) {
                  if (lastTextFragment.toLowerCase().
                   startsWith("content-type")) {
                    // Splitting on space, colon and semicolon turns "Content-Type: image/png; x"
                    // into "Content-Type" and "image/png". The type is upper-cased to "IMAGE/PNG",
                    // which is why the image test below compares against "IMAGE".
                    StringTokenizer S =
                     new StringTokenizer(lastTextFragment, " :;");
                    S.nextToken();
                    if (S.hasMoreTokens()) {
                      contentType = S.nextToken().toUpperCase();
                    }
                  }
                }
              
                // multipartFragmentNr is the zero-based vector index, while the row number shown
                // beside it is index plus one.
                String command = "/syteto/webadmininterface/" + 
                 "PopupDirectoryNavigatorDisplayLiveErrorDetRequestWeblet" + 
                 "?execAgentId=" + execAgentId + 
                 "&jobId=" + jobId + 
                 "&dataRecordIndex=" + dataRecordIndex + 
                 "&failureInfoIndex=" + failureInfoIndex + 
                 "&multipartFragmentNr=" + count;
                if (contentType != null) {
                  command = command + "&contentType=" + contentType;
                }
                O.println("<TR BGCOLOR=\"#EEEEEE\">");
                O.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" +
                 (count + 1) + 
                 "&nbsp;</TD>");
                // Image fragments are embedded inline with direct=1. Other binary fragments get a
                // download link that states the type (when known) and the size in bytes.
                if (contentType != null && contentType.startsWith("IMAGE")) {
                  command = command + "&direct=1";
                  O.println(
                   "<TD><IMG SRC=\"" + command + "\"></TD>");
                } else {
                  O.print("<TD NOWRAP>&nbsp;" +
                   "<A HREF=\"" + command + "\">" +
                   "<B>[download binary data]</B>" + 
                   "</A>&nbsp;(");
                  if (contentType != null) {
                    O.print(Lib.toHtmlText(contentType) + "&nbsp;");
                  }
                  O.print("" +
                   Lib.formatInt(fragment.length) + " bytes)");
                  O.println("&nbsp;</TD>");
                }
                O.println("</TR>");
              }
            }
          }
          O.println("</TABLE></TD></TR>");
        }
        O.println("</TABLE>");
        O.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
         "WIDTH=1 HEIGHT=10><BR>");
      }
      // The setup is read from disk on each request. Its flag decides whether tracing-header links
      // are built in the response-header table.
      WebAdminDynaTraceSetup webAdminDynaTraceSetup =
       WebAdminDynaTraceSetup.readFromDisk();
      O.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
      O.println("<TR BGCOLOR=\"#BBBBBB\">");
      O.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>" +
       "HTTP Response Header" + 
       "</B>&nbsp;" +
       "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" " +
       "WIDTH=11 HEIGHT=10>" +
       "</TD>");
      O.println("</TR>");
      O.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 " + 
       "CELLPADDING=1 CELLSPACING=0>");
      Vector header = errorHttpTestURL.getHeader();
      if (header == null) {
        O.println("<TR BGCOLOR=\"#EEEEEE\">");
        O.println("<TD NOWRAP CLASS=\"smallFormText\">" +
         "[no response header data received]</TD>");
        O.println("</TR>");
      } else {
        for (int count = 0; count < header.size(); count++) {
          String str = (String) header.elementAt(count);
          String dynaTraceCmd = null;
          // A header line is split at its first colon, and colonIndex must be above 0. Lines with
          // no colon, or one at position 0, such as a status line "HTTP/1.1 200 OK", are always
          // printed as plain text.
          if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI()) {
            int colonIndex = str.indexOf(":");
            if (colonIndex > 0) {
              String headerFieldName = str.substring(0, colonIndex).trim();
              String headerFieldValue = str.substring(colonIndex + 1).trim();
              if (headerFieldName.equalsIgnoreCase("dynaTrace")) {
                // The header value is Base64-encoded for CGI, so it can be passed inside the
                // script call's query string. The visible link text is the HTML-escaped original
                // value.
                String headerFieldB64 =
                 Base64Encoder.encodeForCGI(headerFieldValue);
                String descr = "URL [" + dataRecordIndex + "], Error " +
                 (failureInfoIndex + 1);
                dynaTraceCmd = 
                 "dynaTrace: <A HREF=\"javascript:PopupStartDynaTraceClientCommand('" + 
                 descr + "','" +
                 errorHttpTestURL.getTotalTime() + "','" +
                 headerFieldB64 + 
                 "')\" " + 
                 "TITLE=\"Call dynaTrace Diagnostics Client\">" +
                 Lib.toHtmlText(headerFieldValue) +
                 "</A>";
              }
            }
          }
          O.println("<TR BGCOLOR=\"#EEEEEE\">");
          O.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" +
           (count + 1) + 
           "&nbsp;</TD>");
          O.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;");
          if (count == 0) {
            O.print("<B>");
          }
          if (dynaTraceCmd == null) {
            O.print(Lib.toHtmlText(str));
          } else {
            O.print(dynaTraceCmd);
          }
          if (count == 0) {
            O.print("</B>");
          }
          O.println(
           "&nbsp;</TD>");
          O.println("</TR>");
        }
      }
      O.println("</TABLE></TD></TR>");
      O.println("</TABLE>");
      O.println("<A NAME=\"httpResponseContent\">" +
       "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
       "WIDTH=1 HEIGHT=10 BORDER=0></A><BR>");
      O.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
      O.println("<TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP>");
      // The display command adds direct=1 and uses an "rtDispErr" window name. The download
      // command below omits direct and uses "rtDownErr", so the two views open in separate popups.
      String cmdUser = "?execAgentId=" + execAgentId +
       "&jobId=" + jobId +
       "&dataRecordIndex=" + dataRecordIndex + 
       "&failureInfoIndex=" + failureInfoIndex +
       "&direct=1";
      String sessionIdUser =
       "rtDispErr" + execAgentId + "x" +
       jobId + "x" + dataRecordIndex + "x" + failureInfoIndex;
      String cmdUserCommand =
       "javascript:PopupDisplayHtmlResponseContent('" + cmdUser + "','" +
       sessionIdUser + "')";
      String cmdDownload = "?execAgentId=" + execAgentId +
       "&jobId=" + jobId +
       "&dataRecordIndex=" + dataRecordIndex + 
       "&failureInfoIndex=" + failureInfoIndex;
      String sessionIdDownload =
       "rtDownErr" + execAgentId + "x" +
       jobId + "x" + dataRecordIndex + "x" + failureInfoIndex;
      String cmdDownloadCommand =
       "javascript:PopupDisplayHtmlResponseContent('" + cmdDownload + "','" +
       sessionIdDownload + "')";
      O.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0><TR BGCOLOR=\"#BBBBBB\">");
      O.print("<TD NOWRAP CLASS=\"smallFormText\">");
      O.print("&nbsp;<B>HTTP Response Content</B>&nbsp;");
      O.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" " +
       "WIDTH=11 HEIGHT=10>");
      // The byte count is shown only when the URL holds content.
      if (errorHttpTestURL.hasContent()) {
        O.print(
         "&nbsp;(" + errorHttpTestURL.getContentLength() + " Bytes)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      }
      O.println("</TD>");
      // The in-browser display link is offered only for text/html. The download link is written
      // for every response.
      String contentType = errorHttpTestURL.getContentType();
      if ((contentType != null) &&
       (contentType.toLowerCase().startsWith("text/html"))) {
        O.println("<TD CLASS=\"smallFormText\"><A HREF=\"" + cmdUserCommand + "\" " +
         "CLASS=\"smallFormText\" TITLE=\"Display Received Content in Web Browser\"><B>" +
         "Display in Web Browser" +
         "</B></A></TD>");
        O.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      }
      O.println("<TD CLASS=\"smallFormText\">&nbsp;<A HREF=\"" + cmdDownloadCommand + "\" " +
       "CLASS=\"smallFormText\" TITLE=\"Download Received Content\"><B>Download" +
       "</B></A>&nbsp;</TD>");
      O.println("</TR></TABLE>");
      O.println("</TD></TR>");
      // Content is handled in three cases: no content, non-ASCII content (inline image or
      // placeholder) and ASCII content (numbered line listing with search highlighting).
      if (!errorHttpTestURL.hasContent()) {
        O.println("<TR BGCOLOR=\"#EEEEEE\">");
        O.println("<TD NOWRAP CLASS=\"smallFormText\">" +
         "[no response content data received]</TD>");
        O.println("</TR>");
      } else if (!errorHttpTestURL.isAsciiContent()) {
        // A null content type becomes "", so it fails the image test and falls through to the
        // binary placeholder instead of throwing.
        String ctLowerCase =
         nullToBlank(
         errorHttpTestURL.getContentType()).toLowerCase();
        if (ctLowerCase.startsWith("image")) {
          // direct=1 lets the download weblet's output be used directly as the IMG source.
          String command = "/syteto/webadmininterface/" +
           "PopupDirectoryNavigatorDisplayLiveErrorDetDownloadWeblet" +
           "?execAgentId=" + execAgentId + 
           "&jobId=" + jobId + 
           "&dataRecordIndex=" + dataRecordIndex + 
           "&failureInfoIndex=" + failureInfoIndex +
           "&direct=1";
        O.println("<TR BGCOLOR=\"#EEEEEE\">");
        O.println("<TD NOWRAP><TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>" +
         "<TR><TD>" +
         "<IMG SRC=\"" + command + "\">" +
         "</TD></TR></TABLE></TD>");
        O.println("</TR>");
        } else {
          O.println("<TR BGCOLOR=\"#EEEEEE\">");
          O.println("<TD NOWRAP CLASS=\"smallFormText\">" +
           "[binary content data]</TD>");
          O.println("</TR>");
        }
      } else {
        O.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>");
        Vector contentDataVector = errorHttpTestURL.getContentStringVector();
        // Builds the listing from the content lines and the optional search string. A null search
        // string means no search term is applied.
        HtmlSearchResult htmlSearchResult =
         new HtmlSearchResult(contentDataVector, searchString);
        Vector formattedDataVector = htmlSearchResult.getFormattedResult();
        htmlSearchResult.getMatchCount();
        
        O.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
        O.println("<TR BGCOLOR=\"#EEEEEE\">");
        O.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">");
        // Line numbers and content go in two side-by-side cells, each with one BR-separated entry
        // per line. Numbers of lines where matchLine reports a hit are shown in bold red.
        for (int y = 0; y < contentDataVector.size(); y++) {
          O.print("&nbsp;");
          if (htmlSearchResult.matchLine(y)) {
            O.print("<B><FONT COLOR=\"RED\">");
          }
          O.print("" + (y + 1));
          if (htmlSearchResult.matchLine(y)) {
            O.print("</B></FONT>");
          }
          O.print("&nbsp;<BR>");
        }
        O.println("</TD>");
        O.print("<TD NOWRAP CLASS=\"smallFormText\">");
        // Entries from the formatted result are printed as-is, without escaping here. Each entry
        // is followed by a BR, matching the number column.
        for (int y = 0; y < formattedDataVector.size(); y++) {
          O.print((String) formattedDataVector.elementAt(y));
          O.println("<BR>");
        }
        O.println("</TD>");
        O.println("</TR>");
        O.println("</TABLE>");
        O.println("</TD></TR>");
      }
      O.println("</TABLE>");
    } else {
      O.println("&nbsp;<BR>[no URL data available]<BR>");
    }
    // Error Log Start
    O.println("<HR SIZE=1>");
    O.print(
     "<A NAME=\"errorLog\" CLASS=\"smallFormText\"><B>Error Log :</B></A>");
    O.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
     "WIDTH=20 HEIGHT=1>");
    O.println("<A HREF=\"#topOfPage\">" +
     "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" " +
     "WIDTH=10 HEIGHT=11 " +
     "BORDER=0 TITLE=\"top of page\">" +
     "</A>" + 
     "&nbsp;<A HREF=\"#topOfPage\" CLASS=\"smallFormText\">top of page</A><BR>");
    // The log is printed in a PRE block opened before the first line and closed after the last. An
    // empty log vector therefore prints nothing at all, not even an empty block.
    LogVector logVector = failureInfo.getLogVector();
    if (logVector != null) {
      Vector errorLogLineVector =
       logVector.getLog();
      // Print Lines

      for (int count = 0; count < errorLogLineVector.size(); count++) {
        if (count == 0) {
          O.print("<PRE CLASS=\"smallFormText\">");
        }
        String line = (String) errorLogLineVector.elementAt(count);
      
        O.print(Lib.toHtmlText(line));
        // Lines are joined with line breaks inside PRE, and the last line is followed by the
        // closing tag instead.
        if (count < errorLogLineVector.size() - 1) {
          O.println();
        } else {
          O.println("</PRE>");
        }
      }
    } else {
      O.println("&nbsp;<BR>[no error log available]<BR>");
    }
    // Error Log End
    O.println("<P>");
    O.println("</BODY>");
    O.println("</HTML>");
  }
  /**
   * Maps null to "" so that callers can safely call string methods such as toLowerCase on the
   * result.
   */
  private static String nullToBlank(String str) {
    if (str == null) {
      return "";
    }
    return str;
  }
}
