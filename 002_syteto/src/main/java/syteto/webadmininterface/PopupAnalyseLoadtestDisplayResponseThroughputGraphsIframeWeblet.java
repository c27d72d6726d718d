/*
 * Builds an HTML page that shows, for one URL target of a cached loadtest result, every passed
 * sample tick in date and time order. Each sample gets one table row: a throughput chart image
 * served by a separate weblet, and a small table that breaks the response time into its measured
 * parts with a total. The `key` and `targetIndex` request parameters pick the cached result and
 * the target. The cache is looked up first, and if it is missing a placeholder page is sent. Each
 * image URL passes the session key, the target index and the sample's position in the sorted tick
 * array to the chart weblet.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;
import syteto.utils.PerformanceDataTickExtension;

/**
 * Holds no instance state; only the static constants are shared, and `execute` is the single entry
 * point, which never reads its `properties` argument.
 */
public class PopupAnalyseLoadtestDisplayResponseThroughputGraphsIframeWeblet implements HttpdWebletInterface {
    
    /**
     * Caps the rows rendered, so with 750 ticks only the first 500 in sorted time order are shown
     * and the rest are silently omitted.
     */
    private static int LOAD_MAX_CHARTS = 500; // maximum number of charts shown in this display
    
    // arrows for the response time durations
    private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
    private static String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";
    

    /**
     * Streams the whole document straight into the response. Every path, including the early
     * return, closes BODY and HTML so the page stays well formed.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {

        // HTML header
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));

        // determine the loadtest performance result we display here details for
        String sessionKey = request.getParameter("key");
        // Used directly as an array index into the performance records, so it must lie within that
        // array or an ArrayIndexOutOfBoundsException ends the page.
        int urlTargetIndex = request.getParameterAsInt("targetIndex");
        request.getParameterAsInt("dataTickIndex");
        AnalyseLoadtestResultCacheItem cachedAlrrcItem = AnalyseLoadtestResultCache.getItem(sessionKey);
        // A null item means the session key is no longer (or never was) in the cache; only a
        // placeholder text is emitted then.
        if (cachedAlrrcItem == null) { // loadtest performance evaluation not loaded anymore?
            response.println("[no loadtest result detail]");
            response.println("</BODY>");
            response.println("</HTML>");
            return;
        }
        PerformanceDataRecord[] performanceDataRecord = cachedAlrrcItem.getPerformanceData().getPerformanceDataRecord();
        
        // get the performance ticks for current url target from the performance every tick data
        PerformanceDataTick[] perfTick = performanceDataRecord[urlTargetIndex].getPassedPerformanceDataTicks();
        // sort the ticks by service date and time
        PerformanceDataTick.sortByDateAndTime(perfTick);
        
        // loop for all items provided in the loadtest log
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"); //------------------------------
        for (int i=0; (i<perfTick.length) && (i<LOAD_MAX_CHARTS); i++) {
            
            String imgCellStyle = "";
            // Only rows after the first get 14px top padding, which spaces the charts apart
            // without a gap above the first one.
            if (i>0) {
                imgCellStyle = " style=\"padding-top:14px\"";
            }
            String descriptionCellStyle = " style=\"padding-left:12px\"";
            if (i>0) {
                descriptionCellStyle = " style=\"padding-top:14px; padding-left:12px\"";
            }
        
            // print out the table row for chart image / response time description for current sampling item
            response.print("<TR>");

            // first column: graph chart of networking response time
            response.print("<TD NOWRAP VALIGN=TOP"+imgCellStyle+">");
                String imageURL = null;
                // The extension can be null for a tick; that case is handled in both columns
                // below.
                PerformanceDataTickExtension ext = perfTick[i].getDataTickExtension();
                // A chart is requested only when response content performance data exists, because
                // the image weblet charts that data.
                if ((ext != null) && (ext.getResponseContentPerformanceData() != null)) {
                    // Height, width and the LB/RB/BB values are the same for every chart. The
                    // three flag keys get the suffix `_i`, so each chart on the page uses its own
                    // distinct names.
                    imageURL = "/syteto/webadmininterface/AnalyseLoadtestResultResponseContentThroughputImageWeblet?key_0="+sessionKey+"&H=140&W=500&LB=88&RB=152&BB=72" + "&urlTargetIndex=" + urlTargetIndex + "&dataTickIndex=" + i
                            + "&throughputRateImageLoadedKey=ThroughputRateImageLoaded_" + i + "&insufficientThroughputRateKey=InsufficientThroughputRate_" + i + "&maxAcceptableResponseTimeExceededKey=MaxAcceptableResponseTimeExceeded_" + i;
                }
                if (imageURL != null) {
                    response.print("<IMG SRC=\""+imageURL+"\">");
                }
                else {
                    response.print("[No Data for Sample No. " + (i+1) + "]");
                }
            response.print("</TD>");

            // second column: response time description
            response.println("<TD NOWRAP VALIGN=TOP"+descriptionCellStyle+">");
            if (ext != null) {
                response.println("<B class=\"smallFormText\">Sample No. " + (i+1) + "</B><BR>");
                // display the response time components and their total as table
                long totalResponseTime = -1L;
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:3px\">");
                    // network connect time
                    response.println("<TR>");
                    response.println("<TD NOWRAP class=\"blackBorderStandard\"><IMG SRC=\""+ARROW_BLACK_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;Net Con:</TD>");
                    long networkEstablishTime = ext.getNetworkEstablishTime();
                    // A negative duration means the phase has no value. It is shown as "--- ms"
                    // and left out of the total.
                    if (networkEstablishTime >= 0L) {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">"+Lib.formatLong(networkEstablishTime)+" ms</TD>");
                        if (totalResponseTime == -1L) {totalResponseTime = 0L;}
                        totalResponseTime += networkEstablishTime;
                    }
                    else {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">--- ms</TD>");
                    }
                    response.println("</TR>");
                    // request transmit time
                    response.println("<TR>");
                    response.println("<TD NOWRAP class=\"blackBorderStandard\"><IMG SRC=\""+ARROW_BLACK_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;Req Trm:</TD>");
                    long requestTransmitTime = ext.getRequestTransmitTime();
                    if (requestTransmitTime >= 0L) {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">"+Lib.formatLong(requestTransmitTime)+" ms</TD>");
                        if (totalResponseTime == -1L) {totalResponseTime = 0L;}
                        totalResponseTime += requestTransmitTime;
                    }
                    else {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">--- ms</TD>");
                    }
                    response.println("</TR>");
                    // response header wait time
                    response.println("<TR>");
                    response.println("<TD NOWRAP class=\"blackBorderStandard\"><IMG SRC=\""+ARROW_BLACK_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;Wait&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>:</TD>");
                    long responseHeaderWaitTime = ext.getResponseHeaderWaitTime();
                    if (responseHeaderWaitTime >= 0L) {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">"+Lib.formatLong(responseHeaderWaitTime)+" ms</TD>");
                        if (totalResponseTime == -1L) {totalResponseTime = 0L;}
                        totalResponseTime += responseHeaderWaitTime;
                    }
                    else {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">--- ms</TD>");
                    }
                    response.println("</TR>");
                    // response header receive time
                    response.println("<TR>");
                    response.println("<TD NOWRAP class=\"blackBorderStandard\"><IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;Header Rcv:</TD>");
                    long responseHeaderReceiveTime = ext.getResponseHeaderReceiveTime();
                    if (responseHeaderReceiveTime >= 0L) {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">"+Lib.formatLong(responseHeaderReceiveTime)+" ms</TD>");
                        if (totalResponseTime == -1L) {totalResponseTime = 0L;}
                        totalResponseTime += responseHeaderReceiveTime;
                    }
                    else {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">--- ms</TD>");
                    }
                    response.println("</TR>");
                    // response content receive time
                    String bgColor = "";
                    // The row is coloured only when both the target's maximum acceptable response
                    // time and the content receive time are non-negative. It is blue within the
                    // limit and red above it. Only the content receive time is tested here, so
                    // with a limit of 150 and content 200 this row is red.
                    if ((performanceDataRecord[urlTargetIndex].getMaxAcceptableResponseTime() >= 0L) && (ext.getResponseContentReceiveTime() >= 0L)) {
                        bgColor = " BGCOLOR=\"#D1DFF5\""; // blue
                        // A strict comparison, so a time equal to the limit stays blue.
                        if (ext.getResponseContentReceiveTime() > performanceDataRecord[urlTargetIndex].getMaxAcceptableResponseTime()) {
                            bgColor = " BGCOLOR=\"#EEA9A9\""; // red
                        }
                    }
                    response.println("<TR"+bgColor+">");
                    response.println("<TD NOWRAP class=\"blackBorderStandard\"><IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;Content Rcv:</TD>");
                    long responseContentReceiveTime = ext.getResponseContentReceiveTime();
                    if (responseContentReceiveTime >= 0L) {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">"+Lib.formatLong(responseContentReceiveTime)+" ms</TD>");
                        if (totalResponseTime == -1L) {totalResponseTime = 0L;}
                        totalResponseTime += responseContentReceiveTime;
                    }
                    else {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\">--- ms</TD>");
                    }
                    response.println("</TR>");
                    // total receive time
                    bgColor = "";
                    // The same threshold is applied to the summed total. With a limit of 300 and a
                    // total of 295, the total row is blue even if one part alone is large. With a
                    // limit of 150, both content (200) and total (295) rows turn red.
                    if ((performanceDataRecord[urlTargetIndex].getMaxAcceptableResponseTime() >= 0L) && (totalResponseTime >= 0L)) {
                        bgColor = " BGCOLOR=\"#D1DFF5\""; // blue
                        if (totalResponseTime > performanceDataRecord[urlTargetIndex].getMaxAcceptableResponseTime()) {
                            bgColor = " BGCOLOR=\"#EEA9A9\""; // red
                        }
                    }
                    response.println("<TR"+bgColor+">");
                    response.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Total:</B></TD>");
                    // A total still at -1 means no component had a value, so dashes are printed
                    // instead of a number.
                    if (totalResponseTime >= 0L) {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\"><B>"+Lib.formatLong(totalResponseTime)+" ms</B></TD>");
                    }
                    else {
                        response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard\"><B>--- ms</B></TD>");
                    }
                    response.println("</TR>");
                response.println("</TABLE>");
            }
            else { // no more performance data for current service call?
                // Without an extension, neither the chart nor the timing table can be built, so
                // both columns show the same "No Data" text for this sample.
                response.print("[No Data for Sample No. " + (i+1) + "]");
            }
            response.println("</TD>");
            response.println("</TR>");
        }
        // Closes the outer table even when there are no ticks, in which case the table is empty.
        response.println("</TABLE>"); //------------------------------
        
        response.println("</BODY>");
        response.println("</HTML>");
    }
    
}
