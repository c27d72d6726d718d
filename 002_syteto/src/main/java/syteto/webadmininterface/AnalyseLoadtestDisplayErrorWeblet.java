/*
 * Renders an HTML frame page for one stored error snapshot of a load test result: a test summary,
 * the failed URL's request line and status, the request header and body, the response header and
 * body, the error log, and per-record thread counts at the moment of failure. execute reads the
 * selection (cache key, record index and failure index) from the request, looks the result up in
 * AnalyseLoadtestResultCache, and writes everything through response.print/println between
 * htmlHeader and htmlFooter. Navigation state (back, previous/next, selectAll, sortByDate) arrives
 * as request parameters, partly Base64-encoded. That state is passed back into links and into the
 * hidden fields of the response search form, so a search reloads the same view. htmlHeader also
 * defines the JavaScript popup functions that the generated links call.
 */
package syteto.webadmininterface;

import com.room4me.xml.SmallXMLParser;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.ParseUrlCgi;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.XmlContentParser;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Weblet run by the embedded web server; it declares no fields, so each call works only from its
 * parameters and the shared result cache.
 */
public class AnalyseLoadtestDisplayErrorWeblet implements HttpdWebletInterface {

    /**
     * Writes a complete HTML document on every path, including the early returns, each of which
     * ends with htmlFooter. The detail view needs a non-null key and two non-negative indices;
     * both indices are used directly as array indices, so a value beyond the stored arrays raises
     * an exception from the array access rather than printing a placeholder.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
        
        // The header goes out before any parameter check, so even the "no error detail selected"
        // page carries the popup script functions and an opened body.
        htmlHeader(request, response);
        
        // key identifies the uploaded result in AnalyseLoadtestResultCache and is also copied into
        // every generated link and popup call, so all sub-views refer to the same result.
        String key = request.getParameter("key");
        // Both indices count as unset when negative; dataRecordIndex picks a record of the
        // performance data and failureInfoIndex picks one stored failure snapshot of that record.
        int dataRecordIndex = request.getParameterAsInt("dataRecordIndex"); // url 
        int failureInfoIndex = request.getParameterAsInt("failureInfoIndex"); // error (in url)
        // backContext stays Base64-encoded for reuse in the previous/next links and the search
        // form; only the back link uses its decoded form.
        String backContext = request.getParameter("backContext");
        // The two flags are true only for the integer value 1; they are not used for display here
        // but are forwarded to the previous/next links and the search form.
        boolean selectAll = request.getParameterAsInt("selectAll") == 1;
        boolean sortByDate = request.getParameterAsInt("sortByDate") == 1;
        // Previous/next contexts are Base64 strings; when present, each decodes to a query
        // fragment that is appended to the selection weblet URL.
        String prevDetailsContext = request.getParameter("prevDetailsContext");
        String nextDetailsContext = request.getParameter("nextDetailsContext");        
        
        String backQuery = null;
        // The literal text "null" is treated like a missing parameter, so a link that carried the
        // string form of a null value shows no back button.
        if (backContext != null && !backContext.equalsIgnoreCase("null")) {
            backQuery = (new Base64Decoder(backContext, true)).processString();
        }
        
        // Fallback when no single snapshot is selected. If a key and record index are given but
        // the record has failures without any stored snapshot, a diagram of that URL's error types
        // replaces the detail view. Every other incomplete selection ends with a short placeholder
        // line.
        if (key == null || dataRecordIndex < 0 || failureInfoIndex < 0) {
            AnalyseLoadtestResultCacheItem item = null;
            // The cache is only consulted when the record index is usable, because the next step
            // uses it as an array index.
            if (key != null && dataRecordIndex >= 0) {
                item = AnalyseLoadtestResultCache.getItem(key);
            }
            if (item != null) {
                // The record index is used unchecked here; a failure index is not needed in this
                // branch.
                PerformanceDataRecord dataRecord = item.getPerformanceData().getPerformanceDataRecord()[dataRecordIndex];                
                // Example: a record with getFailedCount() 5 and an empty failure-info array gets
                // the replacement diagram; with 0 failures, or with at least one snapshot, control
                // falls through to the placeholder text.
                if (dataRecord.getFailedCount() > 0 && dataRecord.getFailureInfo().length == 0) {
                    // no error snapshot data - replace by URL basic error data view (all occurred errors)
                    response.println("<B>[No Error Snapshot Data - Not Enough Memory for collecting more Error Snapshots during Test Execution]</B><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
                    // The record index is printed zero-based in brackets, the same way as in the
                    // detail heading further down.
                    response.println("<B>Replacement: Basic Error Data for URL [" + dataRecordIndex + "]&nbsp;&nbsp;(all occurred errors)</B><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
                    // Diagram request with width parameter W 580, RB 440 and diagram type 1; the
                    // same URL plus download=1 becomes the link target, so clicking the image
                    // saves it.
                    String imageUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet?key_0=" + key
                        		      + "&W=580"
                        			  + "&RB=440" 
                        		      + "&dataRecordIndex=" + dataRecordIndex 
                        		      + "&errorTypesDiagramType=" + 1;                            
                    String imageUrl2 = imageUrl + "&download=1";
                    // Displayed width is the diagram's default width, adjusted by how far the
                    // requested W and RB differ from their defaults. Example: with defaults of
                    // width 600, W 500 and RB 400 it would be 600 + 80 + 40 = 720 pixels. The
                    // height stays at the default.
                    int w = AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet.getDefaultWidth() 
                            + (580 - AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet.getDefaultW())
                            + (440 - AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet.getDefaultRB());                        
                    int h = AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet.getDefaultHeight();
                    response.println("<A HREF=\"" + imageUrl2 + "\"><IMG SRC=\"" + imageUrl + "\" WIDTH=" + w + " HEIGHT=" + h + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
                    htmlFooter(response);
                    return;
                }
            }                        
            // Reached when key is null, an index is negative, the item is missing from the cache,
            // or the record has no failures or does have snapshots.
            response.println("[no error detail selected]");
            htmlFooter(response);
            return;
        }
        // Blank or whitespace-only search text is turned into null, which later means "no search"
        // for HtmlSearchResult and for the jump script at the end of the page.
        String searchString = request.getParameter("searchString");
        if (searchString != null) {
            searchString = searchString.trim();
            if (searchString.length() == 0) {
                searchString = null;
            }
        }
        // matchCount stays 0 unless the text response-content branch runs the search.
        int matchCount = 0;
        boolean searchFormActive = request.getParameterAsInt("searchFormActive") == 1;
        // The cache may not hold the key (again), so the page prints a placeholder instead of
        // failing.
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
        if (item == null) {
            response.println("[no error detail available]");
            htmlFooter(response);
            return;
        }
        // PerformanceData supplies the header info, the translation table, the cluster flag and
        // the record array that the thread statistic table below walks by index.
        PerformanceData data = item.getPerformanceData();
        PerformanceDataRecord[] dataRecord = data.getPerformanceDataRecord();
        PerformanceDataRecord dataRecordUrl = dataRecord[dataRecordIndex];
        // failureInfoIndex is used unchecked on the record's snapshot array; an index past its end
        // throws here.
        PerformanceDataRecordFailureInfo errorInfo = dataRecordUrl.getFailureInfo()[failureInfoIndex];
        // url may be null. Every later section that needs request or response data checks it and
        // prints a placeholder otherwise.
        HttpTestURL url = dataRecordUrl.getFailedUrl(errorInfo);
        
        // find pageData (data type 0 = page)
        PerformanceDataRecord dataRecordPage = null;
        // Walks back from the URL record to the nearest earlier record of data type 0, the page it
        // belongs to. If none exists, for example at index 0, dataRecordPage stays null and the
        // Page row is left out.
        for (int i=dataRecordIndex-1; i>=0; i--) {
            if (dataRecord[i].getDataType() == 0) {
                dataRecordPage = dataRecord[i];
                break;
            }
        }
        
        // The error type text comes from the result's translation table. It is used in the heading
        // and in the default text of the temporary comment popup.
        String errorTypeString = (url != null) ? url.getErrorTypeString(data.getErrorStatusTypeTranslationTable()) : "[no data]";
        
        // The "topOfPage" anchor is the target of every "top of page" link further down.
        response.println("<A NAME=\"topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1 BORDER=0></A><BR>");
        // first row info data
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%><TR><TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
        // The test description and upload file name pass through Lib.toHtmlText before output; the
        // user count is printed as a number.
        response.println("<TD NOWRAP><B>Test:</B> " + Lib.toHtmlText(data.getInfoText()) + "</TD>");
        // The start date is stored as epoch milliseconds. The duration is divided by 1000 into
        // whole seconds, so fractions are cut off: 90 500 ms is formatted as 90 seconds.
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> " + ZoneTime.dateToShortString(new Date(data.getStartDate()), false) + "</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> " + data.getParallelUsers() + "</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> " + Lib.formatElapsedSeconds((int) (data.getTestDurationMillis() / 1000)) + " </TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>File:</B> " + Lib.toHtmlText(item.getShortUploadFilename()) + "</TD>");
        response.println("</TR></TABLE>");
        response.println("</TD></TR></TABLE>");        
        response.println("</TD><TD ALIGN=RIGHT>");
         // backQuery -> statistics page
        if (backQuery != null) {
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            // The decoded back query is attached straight after the weblet name, escaped for the
            // attribute, and opened in the top frame so the statistics page replaces the whole
            // frame set.
            response.println("<TR><TD ALIGN=CENTER><A HREF=\"PopupAnalyseLoadtestDetailsWeblet" + toHtmlAttributeValue(backQuery) + "\" TARGET=\"_top\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" TITLE=\"Back to Statistics and Diagrams\" WIDTH=20 HEIGHT=14 BORDER=0></A></TD></TR>");
            response.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD></TR>");
            response.println("<TR><TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Back</FONT></TD></TR>");            
            response.println("</TABLE>");
        } else {
            response.println("&nbsp;");
        }
        // The trailing narrow cell keeps a fixed gap at the right edge of the header row.
        response.println("</TD><TD>"); 
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1>");
        response.println("</TD></TR></TABLE>");
        response.println("<P>");
        
        // previousDetailsLink
        String previousDetailsLink = null;
        // The previous and next links lead to AnalyseLoadtestSelectErrorWeblet in the
        // "AnalyseLoadtestSelectError" frame, not back to this weblet. The decoded context is
        // added as-is after key, the still-encoded backContext and the flags, so any parameter
        // separator must come from the context itself. The whole URL is then escaped for use as an
        // attribute.
        if (prevDetailsContext != null) {            
            String prevDetailsContextDecoded = (new Base64Decoder(prevDetailsContext, true)).processString();
            previousDetailsLink = "/syteto/webadmininterface/AnalyseLoadtestSelectErrorWeblet?key=" + key
                                  + "&backContext=" + backContext;
            if (selectAll) {
                previousDetailsLink += "&selectAll=1";
            }
            if (sortByDate) {
                previousDetailsLink += "&sortByDate=1";
            }
            previousDetailsLink += prevDetailsContextDecoded;
            previousDetailsLink = toHtmlAttributeValue(previousDetailsLink);
        }
        // nextDetailsLink
        String nextDetailsLink = null;
        // Built the same way as the previous link; the two blocks must stay in step so both
        // directions keep the same selection and sort flags.
        if (nextDetailsContext != null) {      
            String nextDetailsContextDecoded = (new Base64Decoder(nextDetailsContext, true)).processString();
            nextDetailsLink = "/syteto/webadmininterface/AnalyseLoadtestSelectErrorWeblet?key=" + key
                              + "&backContext=" + backContext;
            if (selectAll) {
                nextDetailsLink += "&selectAll=1";
            }
            if (sortByDate) {
                nextDetailsLink += "&sortByDate=1";
            }
            nextDetailsLink += nextDetailsContextDecoded;
            nextDetailsLink = toHtmlAttributeValue(nextDetailsLink);
        }
        
        // Heading row in four cells: title, help link, previous/next navigation, and a fixed-width
        // right margin.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
        response.print("<TD><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>");
        // The record index is shown zero-based and the error number one-based: dataRecordIndex 4
        // with failureInfoIndex 0 reads "URL [4], Error 1". The same label format is reused for
        // the comment popup text and the header-field popup.
        response.print("URL [" + dataRecordIndex + "], Error " + (failureInfoIndex+1));
        response.print(": " + errorTypeString);
		response.println("</B></FONT></TD>");                       
        response.println("<TD NOWRAP>"); // help
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\"></TD>");
        // Passes key and both indices to PopupHelpErrorExplanation from htmlHeader, which opens
        // the help page in the shared "Help" window.
        response.println("<TD NOWRAP>&nbsp;<B>Help</B>: <A HREF=\"javascript:PopupHelpErrorExplanation('" + key + "','" + dataRecordIndex + "','" + failureInfoIndex + "'" + ")\"><B><FONT COLOR=\"RED\">Error Explanation</FONT></B></A></TD>");
        response.println("</TR></TABLE>");
        response.println("</TD>");
        // The first row only carries fixed-width images (65 and 45 pixels) that fix the widths of
        // the previous and next cells below.
        response.println("<TD ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"); // prev/next links (navigation)
        response.println("<TR>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=65 HEIGHT=1></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=45 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR>");
        // A missing navigation link still gets an empty cell, so the two columns keep their layout
        // when only one direction exists.
        if (previousDetailsLink != null) {
            response.print("<TD>");
            response.print("<A HREF=\"" + previousDetailsLink + "\" TARGET=\"AnalyseLoadtestSelectError\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Previous Error\"></A>");
            response.print("&nbsp;<A HREF=\"" + previousDetailsLink + "\" TARGET=\"AnalyseLoadtestSelectError\">previous</A>");
            response.println("</TD>");
        } else {
            response.println("<TD>&nbsp;</TD>");
        }        
        if (nextDetailsLink != null) {
            response.print("<TD ALIGN=RIGHT>");
            response.print("<A HREF=\"" + nextDetailsLink + "\" TARGET=\"AnalyseLoadtestSelectError\">next</A>");
            response.print("&nbsp;<A HREF=\"" + nextDetailsLink + "\" TARGET=\"AnalyseLoadtestSelectError\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Next Error\"></A>");
            response.println("</TD>");
        } else {
            response.println("<TD>&nbsp;</TD>");
        }
        response.println("</TR>");        
        response.println("</TABLE></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
        response.println("</TR></TABLE>");
        // From here on, the info table lists one label/value row per known fact about the
        // snapshot; rows without data are left out.
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        // info table
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 BGCOLOR=\"#F0C9C9\" style=\"border-collapse: collapse\">");
        // Shared border and padding style for both cells of every info table row.
        String style = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
        // str is reused: first for the URL cell text, later for each formatted content line.
        String str;
        // place (cluster member)
        if (data.isClusterDataCollection()) {
            response.println("<TR>");
            response.println("<TD NOWRAP " + style + ">&nbsp;Cluster Member:&nbsp;</TD>");
            response.println("<TD NOWRAP " + style + ">&nbsp;<B>" + Lib.toHtmlText(errorInfo.getExecAgentDescription()) + "</B>"
            					+ " (" + Lib.toHtmlText(errorInfo.getExecAgentIpAddress()) + ")&nbsp;</TD>");
            response.println("</TR>");            
        }
        // page
        if (dataRecordPage != null) {
            response.println("<TR>");
            response.println("<TD NOWRAP " + style + ">&nbsp;Page:&nbsp;</TD>");
            // The page row takes the info text of the record found by the backward search above.
            response.println("<TD NOWRAP " + style + ">&nbsp;<B>" + Lib.toHtmlText(dataRecordPage.getInfoText()) + "</B>&nbsp;</TD>");
            response.println("</TR>");
        }
        // error date        
        long startTime = data.getStartDate();
        // The failure offset from the test start is in milliseconds and is rounded to whole
        // seconds with float division: 12 600 ms gives 13. The same rounded value is passed to the
        // comment popup as its default elapsed time.
        long errorTime = errorInfo.getFailureDate().getTime();
        long errorOffset = errorTime - startTime;
        // The URL-encoded heading text is the default comment in the popup; the one-argument
        // URLEncoder.encode uses the platform default charset.
        String encodedErrorText = URLEncoder.encode("URL [" + dataRecordIndex + "], Error " + (failureInfoIndex+1) + ": " + errorTypeString);
        response.println("<TR>");
        response.println("<TD NOWRAP " + style + ">&nbsp;Error Date:&nbsp;</TD>");
        response.println("<TD NOWRAP " + style + ">"
	                        + "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"
	                    	+ "<TD NOWRAP>&nbsp;" + ZoneTime.dateToShortString(errorInfo.getFailureDate(), false)
	                    	+ "&nbsp;&nbsp;&nbsp;(" + Lib.formatElapsedSeconds(Math.round(errorOffset / 1000f)) + " after start date)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>"
	                    	+ "<TD NOWRAP><A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet('" + key + "','" + Math.round(errorOffset / 1000f)+ "','" + encodedErrorText + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addRealTimeCommentIcon.gif\" WIDTH=16 HEIGHT=15 BORDER=0 TITLE=\"Add Temporary Comment to all Time Diagrams\"></A></TD>"
	                    	+ "</TR></TABLE></TD>");
        response.println("</TR>");        
        // thread name
        response.println("<TR>");
        response.println("<TD NOWRAP " + style + ">&nbsp;Current Thread:&nbsp;</TD>");
        // The thread name is printed as stored.
        response.println("<TD NOWRAP " + style + ">&nbsp;" + errorInfo.getFailureThreadName() + "&nbsp;</TD>");
        response.println("</TR>");
        // page/url + url request line + status code type/status
        response.println("<TR>");
        response.println("<TD " + style + ">"
                                + "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // The label cell repeats the zero-based record index next to the word URL.
        response.println("<TD NOWRAP>&nbsp;URL&nbsp;</TD>"
                                + "<TD NOWRAP>[" + dataRecordIndex + "]&nbsp;</TD>"
                                + "</TR></TABLE>"
                                + "</TD>"); // page or url
        // The record's info text is the default for the URL cell. It is replaced by a rebuilt
        // request line when the stored request header has a target path, and isUrlRequestData
        // records which of the two was shown.
        str = dataRecordUrl.getInfoText();
        boolean isUrlRequestData = false;
        if (url != null) {
            HttpRequestHeader requestHeaderObject = url.getRequestHeaderObject();
            if (requestHeaderObject != null && requestHeaderObject.getTargetPath() != null) {
                StringBuffer buffer = new StringBuffer(128);
                if (requestHeaderObject.isHttpProxyRequest() == false) {
                    buffer.append(requestHeaderObject.getHttpRequestMethod() + " ");
                    buffer.append("http");
                    if (requestHeaderObject.useSSL()) {
                        buffer.append("s");
                    }
                    buffer.append("://");
                    buffer.append(requestHeaderObject.getTargetHost());
                    buffer.append(":");
                    buffer.append(requestHeaderObject.getTargetPort());
                    buffer.append(requestHeaderObject.getTargetPath());
                } else {
                    // normal HTTP-proxy-mode
                    buffer.append(requestHeaderObject.getHttpRequestMethod() + " ");                    
                    buffer.append(requestHeaderObject.getTargetPath());
                }
                str = buffer.toString();        
                isUrlRequestData = true;
            }
        }
        response.print("<TD NOWRAP " + style + ">&nbsp;<B>" + Lib.toHtmlText(str) + "</B>");
        // The red star marks that the cell shows the record's description rather than the real
        // request line; the note after the table explains it.
        if (isUrlRequestData == false) {
            response.print("&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" WIDTH=9 HEIGHT=8>");
        }
        // The status part appears only with URL data: an arrow, the code and the text from
        // httpStatusToString.
        if (url != null) {
            response.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
            // The status is a plain number by default; only status type 10 turns it into a link to
            // the status code help popup.
            String statusText = "" + url.getStatus();
            // status type 10: HTTP status code received
            if (url.getStatusType() == 10) {
                statusText = "<A HREF=\"javascript:PopupHelpHttpStatusCode('" + url.getStatus() + "')\" TITLE=\"Received HTTP Status Code - Help\"><B>" + url.getStatus() + "</B></A>";
            }
            response.print("&nbsp;" + statusText + "&nbsp;(" + HttpTestURL.httpStatusToString(url.getStatus()) + ")");
        }
        response.println("&nbsp;</TD>");
        response.println("</TR>");
        // thread info (page / url execution step)
        if (url != null) {
            response.println("<TR>");
            response.println("<TD NOWRAP " + style + ">&nbsp;URL Exec Step:&nbsp;</TD>");
            // The execution step name is lower-cased for display, and a help icon beside it opens
            // the shared help window.
            String executionStepText = HttpTestURL.executionStepToString(url.getExecutionStep()).toLowerCase();
            response.println("<TD NOWRAP " + style + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;" + executionStepText + "&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP><A HREF=\"javascript:PopupHelpUrlExecStep()\"><IMG SRC=\"" 
                        + "/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"URL Exec Step - Help\"></A></TD>");
            response.println("</TR></TABLE></TD>");
            response.println("</TR>");
        }
        // error message (error log)
        if (errorInfo.getErrorText() != null) {
        
            // The background is red by default and yellow when the URL's failure action type is 1;
            // the thread statistic table uses the same rule to mark this record's row.
            String bgErrColor = "#EEA9A9";
            
            // failure action type 1: warning only
            if (url != null && url.getFailureActionType() == 1) {
                bgErrColor = "#FCF398";
            }
            
            response.println("<TR>");
            response.println("<TD NOWRAP " + style + ">&nbsp;<A HREF=\"#errorLog\">Error Log</A>"
                            + "&nbsp;<A HREF=\"#errorLog\"><IMG SRC=\""  
                            + "/syteto/webadmininterface/htdocs/arrowBlueDown.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"Error Log\"></A>&nbsp;</TD>");
            response.println("<TD NOWRAP " + style + " BGCOLOR=\"" + bgErrColor + "\">&nbsp;<B>" 
                            + Lib.toHtmlText(errorInfo.getErrorText()) + "</B>&nbsp;</TD>");
            response.println("</TR>");
        }
        response.println("</TABLE>");
        
        // The footnote explains the red star from the URL cell and is printed only when the
        // rebuilt request line was not available.
        if (isUrlRequestData == false) {
            response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
            response.print("&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" WIDTH=9 HEIGHT=8>");
            response.print("&nbsp;real value: see first line of following HTTP Request Header<BR>");            
        }
        
        // display response in web browser
        if (url != null && url.getStatus() == 200 && url.hasContent() 
            && url.getContentType() != null 
            && (url.getContentType().toLowerCase().startsWith("text/html") || url.getContentType().toLowerCase().startsWith("image"))) {
            // The window name is built from key and both indices, so each snapshot reuses its own
            // popup window.
            String target = "err" + key + "x" + dataRecordIndex + "x" + failureInfoIndex;            
            String windowParams = "?key=" + key
                              + "&dataRecordIndex=" + dataRecordIndex
                              + "&failureInfoIndex=" + failureInfoIndex
                              + "&direct=1"
                              ;
            String url2 = "javascript:PopupDisplayHtmlResponseContent('" + windowParams + "','" + target + "')";
            response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
            response.println("&nbsp;<A HREF=\"" + url2 + "\" CLASS=\"smallFormText\">Display Response in Web Browser</A><BR>");            
        }
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
        response.println("<HR SIZE=1>");
        
        // A narrower border style for the numbered-line tables of headers and contents.
        final String styleMini = "style=\"border-width: 1px; border-color: #999999; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 1px; padding-right: 1px;\"";
        if (url != null) {
            // request
            String multipartBoundaryString = null;
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            response.println("<TR BGCOLOR=\"#BBBBBB\">");
            response.println("<TD NOWRAP HEIGHT=18>&nbsp;&nbsp;<B>HTTP Request Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
            String headerEncoding = null;
            byte[] requestHeader = url.getRequestHeader();
            // A missing header gives a single placeholder row; headerEncoding and the boundary
            // then stay null, so the body is shown undecoded and not split as multipart.
            if (requestHeader == null) {
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD NOWRAP " + styleMini + ">[no data available]</TD>");
                response.println("</TR>");
            } else {
                // The header bytes are decoded with the platform default charset and split on CR
                // and LF. StringTokenizer drops empty tokens, so blank lines get no number, and
                // the first printed line (the request line) is bold.
                StringTokenizer stok = new StringTokenizer(new String(requestHeader), "\r\n");
                int cnt = 0;
                while(stok.hasMoreTokens()) {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + (cnt+1) + "&nbsp;</TD>");
                    response.print("<TD NOWRAP " + styleMini + ">&nbsp;");
                    if (cnt == 0) {
                        response.print("<B>");
                    }
                    String line = stok.nextToken();
			        response.print(Lib.toHtmlText(line));
                    if (cnt == 0) {
			            response.print("</B>");
                    }
                    response.println("&nbsp;</TD>");
                    response.println("</TR>");  
                    String lineLC = line.toLowerCase();
                    // minimum position of multipart/form-data in the line
                    int cm = 10;
                    // A multipart body is recognised only when a Content-Type line contains
                    // multipart/form-data past position 10. The boundary is the token after
                    // "boundary" once the rest of the line is split on '=', ';' and '"'. Example:
                    // 'Content-Type: multipart/form-data; boundary="abc"' yields abc. Only its
                    // non-null value matters below; the fragments come from
                    // RequestDispositionBuffer.
                    if (lineLC.startsWith("content-type") && lineLC.indexOf("multipart/form-data") > cm) {
                        int b = lineLC.indexOf("boundary");
                        if (b != -1) {                                
                            line = line.substring(b);
                            StringTokenizer stok2 = new StringTokenizer(line, "=;\"");
                            stok2.nextToken(); // skip "boundary"
                            if (stok2.hasMoreTokens()) {
                                multipartBoundaryString = stok2.nextToken().trim();
                            }
                        }
                    }
                    
                    // The Content-Encoding value is lower-cased and trimmed; if the header holds
                    // several such lines, the last one wins.
                    if (lineLC.startsWith("content-encoding")) {
                        // example: Content-Encoding: x-gzip
                        int k=lineLC.indexOf(":");
                        if (k>0) {
                            headerEncoding = lineLC.substring(k+1).trim();
                        }
                    }
                    
                    // cnt counts printed lines, so the bold formatting and the numbering depend on
                    // the token order, not on the raw byte layout.
                    cnt++;
                }
            }
            response.println("</TABLE></TD></TR>");
            response.println("</TABLE>");   
            // request content           
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            // The stored request body may be null, in which case the whole request content table
            // is left out.
            byte[] requestContent = url.getRequestContent();
            if (requestContent != null) {
                // gzip, x-gzip and deflate bodies are unpacked with the Lib helpers before
                // display; any other encoding is shown as stored.
                if (headerEncoding != null) {
                    if (headerEncoding.equalsIgnoreCase("gzip") || headerEncoding.equalsIgnoreCase("x-gzip")) {
                        requestContent = Lib.gunzip(requestContent);
                    }
                    if (headerEncoding.equalsIgnoreCase("deflate")) {
                        requestContent = Lib.inflate(requestContent);
                    }
                }                
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                response.println("<TR BGCOLOR=\"#BBBBBB\">");
                response.println("<TD NOWRAP HEIGHT=18>&nbsp;&nbsp;<B>HTTP Request Content</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
                response.println("</TR>");                
                // Non-multipart bodies: XML requests are pretty-printed one numbered row per line.
                // If the request is not XML or parsing throws, ok stays false and the body is
                // shown as form parameters instead.
                if (multipartBoundaryString == null) {
                    // check for Xml data
                    boolean ok = false;
                    if (url.isXmlRequest()) {
                        try {
                            // The body is decoded with the platform default charset before it is
                            // given to SmallXMLParser.
                            String str2 = new String(requestContent);
                            str2 = new SmallXMLParser(str2).getXMLAsText(); // prettyprinted
                            response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");  
                            StringTokenizer stok = new StringTokenizer(str2, "\r\n");
                            int nr = 0;
                            while(stok.hasMoreTokens()) {
                                nr++;
                                String s = stok.nextToken();
                                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                                response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + nr + "&nbsp;</TD>");
                                response.println("<TD NOWRAP " + styleMini + ">&nbsp;" + Lib.toHtmlText(s, true) + "&nbsp;</TD>");
                                response.println("</TR>");
                            }
                            response.println("</TABLE></TD></TR>");                
                            ok = true;
                        } catch (Exception e) {
                            // not parseable: show parameters instead (see below)
                        }
                    }
                    if (ok == false) {
                        // request content (parameters)
                        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");  
                        // The body is decoded with the platform default charset and parsed as CGI
                        // parameters. Name and value vectors are read at the same index, so they
                        // are expected to have equal length; rows are numbered from 1.
                        HttpCgiParamHandler httpCgiParamHandler = new HttpCgiParamHandler(new String(requestContent));                            
                        Vector vParamName = httpCgiParamHandler.getParamNameVector();
                        Vector vParamValue = httpCgiParamHandler.getParamValueVector();
                        for (int i=0; i<vParamName.size(); i++) {                                
                            String line = (String) vParamName.elementAt(i) + " = " + (String) vParamValue.elementAt(i);
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
                            // Each "name = value" line passes through
                            // SssiGetDataRecordDetails.htmlToHtml rather than Lib.toHtmlText.
                            response.println("<TD NOWRAP " + styleMini + ">&nbsp;" + SssiGetDataRecordDetails.htmlToHtml(line, false) + "&nbsp;</TD>");  
                            response.println("</TR>");  
                        }
                        response.println("</TABLE></TD></TR>");                
                    }
                } else {
                    // multipart, binary/ascii data
                    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");  
                    // Multipart body: RequestDispositionBuffer splits the bytes into fragments.
                    // Empty fragments print an empty numbered row, ASCII fragments print as text,
                    // and binary fragments get an inline image or a download link. lastStr keeps
                    // the latest ASCII fragment, so a Content-Type line right before a binary part
                    // can give that part its type.
                    RequestDispositionBuffer requestDispositionBuffer = new RequestDispositionBuffer(requestContent);
                    Vector fileData = requestDispositionBuffer.getFragmentVector();
                    String lastStr = null;
                    for (int i=0; i<fileData.size(); i++) {
                        byte[] byteData = (byte[]) fileData.elementAt(i);
                        if (byteData.length == 0) {
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
                            response.println("<TD " + styleMini + ">&nbsp;</TD>");
                            response.println("</TR>");                    
                        } else if (Lib.isAsciiContent(byteData)) {
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
                            lastStr = new String(byteData);
                            response.println("<TD NOWRAP " + styleMini + ">&nbsp;" + Lib.toHtmlText(lastStr) + "&nbsp;</TD>");
                            response.println("</TR>");                    
                        } else {
                            // binary
                            String dataPartType = null;
                            // Example: lastStr "Content-Type: image/gif" split on space, colon and
                            // semicolon gives IMAGE/GIF as its second token, which starts with
                            // IMAGE and is shown inline. If the latest ASCII fragment is not a
                            // Content-Type line, the type stays unknown and the part is offered as
                            // a download with its byte count.
                            if (lastStr != null && lastStr.toLowerCase().startsWith("content-type")) {
                                // example: Content-Type: image/gif
                                StringTokenizer stok = new StringTokenizer(lastStr, " :;");
                                stok.nextToken();
                                if (stok.hasMoreTokens()) {
                                    dataPartType = stok.nextToken().toUpperCase();
                                }
                            }
                            // The zero-based fragment index i identifies the part for the download
                            // weblet, while the row label shows i+1. The upper-cased type is
                            // passed along when known.
                            String imageSrc = "/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet?key=" + key
                                              + "&dataRecordIndex=" + dataRecordIndex 
                                              + "&failureInfoIndex=" + failureInfoIndex 
                                              + "&multipartFragmentNr=" + i 
                                              ;
                            if (dataPartType != null) {
                                imageSrc += "&contentType=" + dataPartType;
                            }
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
                            // Only parts typed IMAGE get direct=1 and an inline IMG; every other
                            // binary part gets exactly one download cell instead.
                            boolean displayAsGif = dataPartType != null && dataPartType.startsWith("IMAGE");
                            if (displayAsGif) {
                                imageSrc += "&direct=1";
                                response.println("<TD " + styleMini + "><IMG SRC=\"" + imageSrc + "\"></TD>");
                            } 
                            if (displayAsGif == false) {
                                response.print("<TD NOWRAP " + styleMini + ">&nbsp;<A HREF=\"" + imageSrc + "\"><B>[download binary data]</B></A>&nbsp;(");
                                if (dataPartType != null) {
                                    response.print(Lib.toHtmlText(dataPartType) + "&nbsp;");
                                }
                                response.print("" + Lib.formatInt(byteData.length) + " bytes)");                                
                                response.println("&nbsp;</TD>");
                            }
                            response.println("</TR>");                    
                        }                        
                    }                    
                    response.println("</TABLE></TD></TR>");                
                }
                response.println("</TABLE>");            
            }
            // response
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
            // Response section. The setup object is read from disk on every page build; when its
            // GUI flag is set, a response header line whose field name matches the checked name,
            // ignoring case, becomes a popup link instead of plain text.
            String bgHttpResponseHeader = "#EEEEEE";
            WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
            response.println("<TR BGCOLOR=\"#BBBBBB\">");
            response.println("<TD NOWRAP HEIGHT=18>&nbsp;<B>HTTP Response Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10></TD>");
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"" + bgHttpResponseHeader + "\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");            
            Vector header = url.getHeader();
            // A null header vector means no response header was stored; the content section below
            // is written regardless.
            if (header == null) {
                response.println("<TR BGCOLOR=\"" + bgHttpResponseHeader + "\">");
                response.println("<TD NOWRAP " + styleMini + ">[no response header data received]</TD>");
                response.println("</TR>");
            } else {          
                // Response header lines are numbered from 1, and the first line (the status line)
                // is bold. A line is split at its first colon, and only when that colon is not at
                // position 0.
                for (int i=0; i<header.size(); i++) {
                    String line = (String) header.elementAt(i); 
                    String dynaTraceenabledString = null;
                    if (dynaTraceSetup.getEnableDynaTraceOnGUI()) {
                        int k=line.indexOf(":");
                        if (k>0) {
                            String headerFieldName = line.substring(0, k).trim();
                            String headerFieldValue = line.substring(k+1).trim();
                            // startDynaTraceClientCommand parameter
                            if (headerFieldName.equalsIgnoreCase("dynaTrace")) {
                                // The header value is Base64-encoded for CGI use and passed, with
                                // the error label and the URL's total time, to the popup defined
                                // in htmlHeader; the visible link text is the HTML-escaped value.
                                dynaTraceenabledString = Base64Encoder.encodeForCGI(headerFieldValue);
                                String errorIndexString = "URL [" + dataRecordIndex + "], Error " + (failureInfoIndex + 1);
                                dynaTraceenabledString = "dynaTrace: <A HREF=\"javascript:PopupStartDynaTraceClientCommand('" 
                                                         + errorIndexString + "','" + url.getTotalTime() + "','" + dynaTraceenabledString + "')\" TITLE=\"Call dynaTrace Diagnostics Client\">" 
                                                         + Lib.toHtmlText(headerFieldValue) + "</A>";                                                     
                            }
                        }
                    }
                    
                    response.println("<TR BGCOLOR=\"" + bgHttpResponseHeader + "\">");
                    response.println("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
			        response.print("<TD NOWRAP " + styleMini + ">&nbsp;");
                    if (i==0) {
			            response.print("<B>");
			        }
                    if (dynaTraceenabledString == null) {
                        response.print(Lib.toHtmlText(line));
                    } else {
                        response.print(dynaTraceenabledString);
                    }
                    if (i==0) {
			            response.print("</B>");
                    }
                    response.println("&nbsp;</TD>");
                    response.println("</TR>");
                }
            }
            response.println("</TABLE></TD></TR>");                
            response.println("</TABLE>");
            // response content 
            response.println("<A NAME=\"httpResponseContent\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6 BORDER=0></A><BR>");
            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
            response.println("<TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#BBBBBB\">");
            response.print("<TD NOWRAP>");
            response.print("&nbsp;<B>HTTP Response Content</B>&nbsp;");       
            response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
            // The byte count is shown only when content exists; the same condition gates the
            // search form and the download links.
            if (url.hasContent()) {
                response.print("&nbsp;(" + url.getContentLength() + " Bytes)&nbsp;");
            }  
            response.println("</TD>");
            if (url.hasContent()) {
                response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
                // search form
                String serverName = request.getRequestFile();
                String searchStringText = "";
                if (searchString != null) {
                    // escaped for use inside the attribute value
                    searchStringText = searchString.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
                }                
                response.println("<TD NOWRAP>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");                  
                response.println("<form method=\"GET\" style=\"display: inline\" action=\"" + toHtmlAttributeValue(serverName) + "\">");                                   
                response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + toHtmlAttributeValue(key) + "\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordIndex\" VALUE=\"" + dataRecordIndex + "\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"failureInfoIndex\" VALUE=\"" + failureInfoIndex + "\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"searchFormActive\" VALUE=\"1\">");
                if (backContext != null) {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"backContext\" VALUE=\"" + toHtmlAttributeValue(backContext) + "\">");
                }
                if (selectAll) {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"selectAll\" VALUE=\"1\">");
                }
                if (sortByDate) {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"sortByDate\" VALUE=\"1\">");
                }
                if (prevDetailsContext != null) {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"prevDetailsContext\" VALUE=\"" + toHtmlAttributeValue(prevDetailsContext) + "\">");
                }
                if (nextDetailsContext != null) {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"nextDetailsContext\" VALUE=\"" + toHtmlAttributeValue(nextDetailsContext) + "\">");
                }
                response.println("<TR><TD>");
                response.println("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" bgcolor=\"#BBBBBB\"><tr><td>");
                response.println("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" bgcolor=\"#BBBBBB\"><tr><td>");
                response.println("<table width=\"150\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
                response.println("<tr>");
	            response.println("<td bgcolor=\"#BBBBBB\"><div class=\"ctrCnt\"><input type=\"text\" size=\"20\" name=\"searchString\" maxlength=\"120\" value=\"" + searchStringText + "\" class=\"ctrCnt\"></div></TD>");
                response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
	            response.println("<TD bgcolor=\"#BBBBBB\"><div class=\"ctrCnt\"><INPUT TYPE=\"SUBMIT\" VALUE=\"search\" class=\"sub\" style=\"color:red; font-weight:bold\"></div></td>");
	            response.println("</tr>");
		        response.println("</table>");
		        response.println("</td></tr></table></td></tr></table></TD></TR></form>");   
                response.println("</TABLE>");
                response.println("</TD>");                                                    
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");                
                // The inline "Display in Web Browser" link appears only when the stored content
                // type begins with the upper-case text TEXT/HTML; this test is case-sensitive.
                if (url.getContentType() != null && url.getContentType().startsWith("TEXT/HTML")) {
                    String target = "err" + key + "x" + dataRecordIndex + "x" + failureInfoIndex;
                    String windowParams = "?key=" + key
                                      + "&dataRecordIndex=" + dataRecordIndex
                                      + "&failureInfoIndex=" + failureInfoIndex
                                      + "&direct=1"
                                      ;
                    String urlPopup = "javascript:PopupDisplayHtmlResponseContent('" + windowParams + "','" + target + "')";
                    response.println("<TD NOWRAP><A HREF=\"" + urlPopup 
                                        + "\" TITLE=\"Display Received Content in Web Browser\"><B>Display in Web Browser</B></A></TD>");  
                    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");            
                }
                // download content                 
                String urlDownload = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + key 
                                     + "&dataRecordIndex=" + dataRecordIndex
                                     + "&failureInfoIndex=" + failureInfoIndex
                                     ;
                response.println("<TD NOWRAP><A HREF=\"" + urlDownload  
                                    + "\" TITLE=\"Download Received Content\"><B>Download Content</B></A></TD>");                            
            }
            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>"); 
            // top of page
            response.println("<TD NOWRAP><A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>"
                            + "&nbsp;<A HREF=\"#topOfPage\">top of page</A></TD>");
            response.println("</TR></TABLE>");
            response.println("</TD></TR>");
            // Three content cases: no content gives a placeholder; non-ASCII content is shown as
            // an image, an embedded plugin object or a "[binary content data]" note; ASCII content
            // is listed line by line with search highlighting.
            if (url.hasContent() == false) {
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD NOWRAP>[no response content data received]&nbsp;</TD>");
                response.println("</TR>");
            } else if (url.isAsciiContent() == false) {
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                // binary
                boolean isImage = false;
                boolean isFlash = false;
                String contentType = url.getContentType();
                // A content type starting with IMAGE is shown inline. A type containing SHOCKWAVE,
                // or else a request file whose parsed path ends in .swf, is embedded as a plugin
                // object. The type tests compare upper-case text.
                if (contentType != null) {
                    if (contentType.startsWith("IMAGE")) {
                        isImage = true;
                    } else if (contentType.indexOf("SHOCKWAVE") >= 0) {
                        isFlash = true;
                    } else {
                        // example: [...]/abc.swf
                        String serverName = url.getRequestFile();
                        ParseUrlCgi parseUrlCgi = new ParseUrlCgi(serverName);
                        if (parseUrlCgi.isValid() && parseUrlCgi.getFile().endsWith(".swf")) {
                            isFlash = true;
                        }
                    }
                }
                if (isImage || isFlash) {
                    // Flash: <object> tag plus an <embed> tag written by script when the Flash plugin is present
                    String url2 = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + key 
	                                                          + "&dataRecordIndex=" + dataRecordIndex
	                                                          + "&failureInfoIndex=" + failureInfoIndex
	                                                          + "&direct=1"
	                                                          ;
                    if (isImage) {
                        response.println("<TD NOWRAP><IMG SRC=\"" + url2 + "\" BORDER=0></TD>");
                    }
                    if (isFlash) {
                        response.print("<TD NOWRAP>");
                        // The object element carries the content URL as its movie parameter. The
                        // script then writes a 300x180 embed element only when the browser lists a
                        // plugin for application/x-shockwave-flash whose version, parsed from the
                        // plugin description, is at least 4.
                        response.print("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n"
                                        + "<param name=\"movie\" value=\"" + url2 + "\">\r\n"
                                        + "<param name=\"quality\" value=\"high\">\r\n"
                                        + "</object>\r\n");
                        response.print("<script language=JavaScript>\r\n<!--\r\n"
                                        + "var plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\n"
                                        + "if (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n"
                                        + "{\r\n"
                                        + "   document.write('<embed src=\"" + url2 + "\" quality=high');\r\n"
                                        + "   document.write(' width=300 height=180');\r\n"
                                        + "   document.write(' type=\"application/x-shockwave-flash\" >');\r\n"
                                        + "}\r\n"
                                        + "//-->\r\n</script>\r\n");
                        response.println("</TD>");
                    }
                } else {
                    // Any other binary type gets only a note; the download link in the bar above
                    // still offers the bytes.
                    response.println("<TD NOWRAP>[binary content data]</TD>");
                }
                response.println("</TR>");
            } else {
                response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>");
                // For text content, an XML response of at most 3 lines is re-parsed and
                // pretty-printed into one vector entry per line; a parse exception keeps the
                // original lines.
                Vector v = url.getContentStringVector();
                if (v.size() <= 3 && url.isXmlResponse()) {
                    try {
                        String str2 = new XmlContentParser(url, null).getXMLAsText(); // prettyprinted
                        StringTokenizer stok = new StringTokenizer(str2, "\r\n");
                        Vector v2 = new Vector();
                        while(stok.hasMoreTokens()) {
                            v2.addElement(stok.nextToken());
                        }
                        v = v2;
                    } catch (Exception e) {
                        // not parseable: show default content data
                    }
                }
                // HtmlSearchResult formats the lines and marks matches for searchString, where
                // null means no search. matchCount feeds the jump script at the end of the page.
                HtmlSearchResult searchResult = new HtmlSearchResult(v, searchString);
                Vector formattedContentData = searchResult.getFormattedResult();
                matchCount = searchResult.getMatchCount();
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");                
                String bgColor = "#EEEEEE";
                response.println("<TR BGCOLOR=\"" + bgColor + "\">");                
                response.print("<TD NOWRAP " + styleMini + " ALIGN=RIGHT>");
                // Line numbers fill one cell and formatted lines a second cell, each separated by
                // BR, so the numbers line up only when the formatted vector has one entry per line
                // of v. Matching lines get red bold numbers.
                for (int i=0; i<v.size(); i++) {
                    response.print("&nbsp;");
                    if (searchResult.matchLine(i)) {
                        response.print("<B><FONT COLOR=\"RED\">");
                    }
                    response.print("" + (i+1));
                    if (searchResult.matchLine(i)) {
                        response.print("</B></FONT>");
                    }
                    response.print("&nbsp;<BR>");
                }
                response.println("</TD>");
                response.print("<TD NOWRAP " + styleMini + ">");
                for (int i=0; i<formattedContentData.size(); i++) {
                    str = (String) formattedContentData.elementAt(i);
                    response.print(str);
                    response.println("<BR>");
                }
                response.println("</TD>");
                response.println("</TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
            }
            response.println("</TABLE>");             
        } else {
            // Printed when the snapshot has no URL object; the request and response sections are
            // skipped, but the error log and thread table still follow.
            response.println("&nbsp;<BR>[no URL data available]<BR>");
        }
        
        // error log
        response.println("<HR SIZE=1>");
        response.print("<A NAME=\"errorLog\"><B>Error Log :</B></A>");
        response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1>");
        response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>"
                        + "&nbsp;<A HREF=\"#topOfPage\">top of page</A><BR>");
        // All log lines go into one PRE block. PRE opens before the first line, every line except
        // the last ends with a newline, and the last closes the block. An empty log prints nothing
        // at all, not even the placeholder.
        LogVector logVector = errorInfo.getLogVector();
        if (logVector != null) {
            Vector log = logVector.getLog();
            for (int i=0; i<log.size(); i++) {
                if (i==0) {
                    response.print("<PRE>");
                }
                response.print(Lib.toHtmlText((String) log.elementAt(i)));
                if (i<log.size()-1) {
                    response.println();
                } else {
                    response.println("</PRE>");
                }
            }
            
        } else {
            response.println("&nbsp;<BR>[no error log available]<BR>");
        }
        
        // thread info
        if (errorInfo.getThreadStepCounts() != null && errorInfo.getNoStepCount() >= 0) {
            response.println("<HR SIZE=1>");   
            String  header = "Thread Statistic at Error Time";
            if (data.isClusterDataCollection()) {
                // On clusters the heading names the member the counts were taken from, matching
                // the cluster row of the info table.
                header += " - on Cluster Member '" + Lib.toHtmlText(errorInfo.getExecAgentDescription() + "'");
            }
            response.println("<B>" + header + ":</B><BR>&nbsp;<BR>");
            int[] threadCounts = errorInfo.getThreadStepCounts();
            int noStepCount = errorInfo.getNoStepCount();
            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP>");
            final String style2 = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
            response.println("<TR BGCOLOR=\"#BBBBBB\">");
            response.println("<TD NOWRAP " + style2 + " COLSPAN=2>&nbsp;<B>Index</B>&nbsp;</TD>");
            response.println("<TD NOWRAP " + style2 + ">&nbsp;<B>No&nbsp;of&nbsp;Users</B>&nbsp;</TD>");
            response.println("<TD NOWRAP " + style2 + ">&nbsp;<B>#&nbsp;Passed</B>&nbsp;</TD>");
            response.println("<TD NOWRAP " + style2 + ">&nbsp;<B>#&nbsp;Failed</B>&nbsp;</TD>");            
            response.println("<TD NOWRAP " + style2 + ">&nbsp;<B>AV&nbsp;Time</B>&nbsp;</TD>");            
            response.println("<TD NOWRAP " + style2 + ">&nbsp;<B>Thread&nbsp;Step</B>&nbsp;</TD>");
            response.println("</TR>");
            // The loop runs one step past the last record; that extra pass prints only the
            // separator and the inactive row.
            for (int i=0; i<threadCounts.length + 1; i++) {
                String bgColor = "#EEEEEE";
                // The failing record's row is highlighted with the same red/yellow rule as the
                // error text row.
                if (i==dataRecordIndex) {
                    bgColor = "#EEA9A9";
                    // error is warning only?
                    if (url != null && url.getFailureActionType() == 1) {
                        bgColor = "#FCF398";
                    }
                }
                response.print("<TR BGCOLOR=\"" + bgColor + "\">");
                if (i < threadCounts.length) {
                    String header2b = "";
                    String txt = null;
                    String txt2 = null;
                    String dataTypeText;
                    // Data types -1, 0 (page) and 1 (URL) get labels; any other value prints an
                    // internal-error label instead of throwing.
                    switch (dataRecord[i].getDataType()) {
                        case -1:
                            dataTypeText = "---";
                            break;
                        case 0:
                            dataTypeText = "Page";
                            break;
                        case 1:
                            dataTypeText = "URL";
                            break;
                        default:
                            dataTypeText = "-- internal error --";
                            break;
                    }
                    response.print("<TD NOWRAP " + style2 + ">&nbsp;" + dataTypeText + "&nbsp;</TD>");
                    // The index cell shows the zero-based record position in brackets, matching
                    // the "URL [n]" labels above.
                    txt = "" + i;
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;[" + txt + "]&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + ">&nbsp;<B>" + threadCountToString(threadCounts[i]) + "</B>&nbsp;</TD>");   
                    // passed/failed (URL records only)
                    txt = "";
                    txt2 = "";
                    String avTime = "---";
                    // Passed and failed counts are filled only for URL records and stay blank for
                    // pages. The average time shows "---" when the stored value is negative.
                    if (dataRecord[i].getDataType() == 1) {                        
                        txt = "" + errorInfo.getTotalPassed()[i];
                        txt2 = "" + errorInfo.getTotalFailed()[i];
                    }
                    if (errorInfo.getAverageTime()[i] >= 0) {
                        avTime = Lib.formatLong(errorInfo.getAverageTime()[i]) + " ms";
                    }
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;" + txt + "&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;" + txt2 + "&nbsp;</TD>");                    
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;" + avTime + "&nbsp;</TD>");                    
                    // page or url text
                    txt = dataRecord[i].getInfoText();
                    // A missing info text is replaced before escaping; page rows and the failing
                    // URL's row are printed in bold.
                    if (txt == null) {
                        txt = "[no data]";
                    }
                    txt = Lib.toHtmlText(txt);
                    if (dataRecord[i].getDataType() == 0 || i == dataRecordIndex) {
                        txt = "<B>" + txt + "</B>";
                    }
                    response.print("<TD NOWRAP " + style2 + ">&nbsp;" + txt + "&nbsp;</TD>");                    
                } 
                if (i == threadCounts.length) {
                    response.println("</TR>");
                    response.print("<TD COLSPAN=7 " + style2 + "><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");                    
                    response.print("<TR BGCOLOR=\"#EEEEEE\">");
                    response.print("<TD NOWRAP " + style2 + ">&nbsp;<B>" + "inactive" + "</B>&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;[--]&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + ">&nbsp;<B>" + threadCountToString(noStepCount) + "</B>&nbsp;</TD>");                    
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;" + "---" + "&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;" + "---" + "&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + " ALIGN=RIGHT>&nbsp;" + "---" + "&nbsp;</TD>");
                    response.print("<TD NOWRAP " + style2 + ">&nbsp;" + "---" + "&nbsp;</TD>");
                }
                response.println("</TR>");
            }
            response.println("</TABLE>");
            response.println("</TD></TR></TABLE>");
        }        
        // End of the content: a final "top of page" link, then the optional jump script.
        response.println("<P>");
        response.println("<P>");
        response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>"
                        + "&nbsp;<A HREF=\"#topOfPage\">top of page</A><BR>");
        // javascript-jump to (first) search result
        if (searchFormActive) {
            if (searchString != null) {
                if (matchCount > 0) {
                    response.print(HtmlSearchResult.javaScriptJumpToFirstMatch());                
                } else {
                    response.print(HtmlSearchResult.javaScriptJumpToHrefTarget("#httpResponseContent"));                    
                }
            } else {
                response.print(HtmlSearchResult.javaScriptJumpToHrefTarget("#httpResponseContent"));                
            }
        }
        htmlFooter(response);
    }
    
    /**
     * Writes the head with the ISO-8859-1 content type, an expires value of 0 and the style sheet,
     * opens the body through SssiGetHtmlBody, and defines every popup function that links in
     * execute call. The three help popups share the window name "Help" and reuse one window. The
     * content popup takes its window name from the caller, and the command and comment popups each
     * use a fixed name of their own.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response)
                throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Analyse Load Test Display Error (Frame)</TITLE>");
        response.println("<STYLE TYPE=\"text/css\">");
        response.println("<!--"); 
        response.println("body,p,a,ul,li,table,tr,td,form,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
        response.println("input { width:120px; font-size: 8pt; font-family: Arial, Helvetica; }");
        response.println(".ctrCnt { font-size: 8pt; font-family: Arial, Helvetica; }");
        response.println(".sub { width:60px; font-size: 8pt; font-family: Arial, Helvetica; }");
        response.println("//-->");
        response.println("</STYLE>");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("function PopupHelpErrorExplanation(key, dataRecordIndex, failureInfoIndex) {");
        response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestErrorExplanation.html?key=\" + key + \"&dataRecordIndex=\" + dataRecordIndex"
                    + " + \"&failureInfoIndex=\" + failureInfoIndex,"
                    + " \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpHttpStatusCode(statusCode) {");
        response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestHttpStatusCodes.html?statusCode=\" + statusCode,"
                           + " \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpUrlExecStep() {");
        response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestUrlExecStep.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");          
        // params must already start with "?" because it is attached straight after the weblet
        // path; execute builds it that way.
        response.println("function PopupDisplayHtmlResponseContent(params, target) {");
        response.println("  F = window.open(\"/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet\""
                         + " + params, target, \"width=700,height=500,resizable=yes,scrollbars=yes\");");
        response.println("}");
        // The caller passes the header value already Base64-encoded for CGI use, with the error
        // label and response time in milliseconds.
        response.println("function PopupStartDynaTraceClientCommand(errorIndexString,responseTimeMs,responseHeaderFieldValueB64) {");
        response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?inputDataOption=1" // one item
                            + "&errorIndexString=\" + errorIndexString"
                            + " + \"&responseTimeMs=\" + responseTimeMs"
                            + " + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64"
                            + ",\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
        response.println("}");         
        
        // Opens the real-time comments popup prefilled with the rounded error offset in seconds
        // and the URL-encoded heading text.
        response.println("function PopupTempModifyRealTimeCommentsWeblet(key,elapsedTimeSecondsDefault,realTimeCommentDefault) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=\""
                            + " + key + \"&elapsedTimeSecondsDefault=\" + elapsedTimeSecondsDefault"
                            + " + \"&realTimeCommentDefault=\" + realTimeCommentDefault"
                            + ", \"TempModifyRealTimeComments\", \"width=900,height=360,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("// -->");        
        response.println("</script>");
    }
    
    /**
     * Closes the body and the document; each return path of execute calls it exactly once.
     */
    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }
    
    /**
     * Escapes &, ", < and > for double-quoted attribute values. The & is replaced first, so
     * entities made by the later replacements are not escaped twice. Example: a&"b becomes
     * a&amp;&quot;b. Null is returned as null.
     */
    private static String toHtmlAttributeValue(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    /**
     * Formats a user count: 0 gives "0", 1 gives "1 User", and every other value, negatives
     * included, gives the number followed by " Users".
     */
    private String threadCountToString (int cnt) {
        if (cnt == 0) {
            return "0";
        } else if (cnt==1) {
            return "1 User";
        }
        return "" + cnt + " Users";
    }
    
}
