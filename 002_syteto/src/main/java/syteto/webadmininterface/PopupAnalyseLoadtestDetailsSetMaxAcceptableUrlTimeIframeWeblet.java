/*
 * Serves the modify section shown inside an iframe. It looks up a cached loadtest result by key
 * and can change the maximum acceptable response time of the record at urlTargetIndex, or of every
 * record sharing its data type. The form posts back to the same path with action=modify. That
 * request first writes the new value into the cached records, then emits a script that forces the
 * parent page to refetch two images, and then redraws the form from the updated values. A value of
 * -1 marks a threshold as unconfigured. Every display branch treats only values ≥ 0 as set. Below
 * the form, passed, exceeded and failed counts are shown for URL-type (1) or page-type (0)
 * records.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.SimplePageStatistic;
import syteto.utils.SimpleUrlStatistic;

/**
 * Web-Administration Interface: Popup-Window "Analyse Loadtest Details - Set Maximum Acceptable Response Time" - Modify Section.
 */
public class PopupAnalyseLoadtestDetailsSetMaxAcceptableUrlTimeIframeWeblet implements HttpdWebletInterface {
    public void execute(HttpRequest request, HttpResponse response,
                        HttpdProperties webletProperties) throws Exception
    {
        String key = request.getParameter("key");   // Key to AnalyseLoadtestResultCacheItem
        int urlTargetIndex = request.getParameterAsInt("urlTargetIndex"); // Index of the performance data record

        // The head has no title because the page only appears inside the parent's iframe.
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=" +
            "iso-8859-1" + "\">");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // All four margin attributes are set to 0 so the bordered table sits flush against the
        // iframe's edges.
        response.println(SssiGetHtmlBody.htmlBody(
                "LINK=\"#0000FF\" VLINK=\"#0000FF\" " +
                "MARGINWIDTH=\"" + "0" + "\" " +
                "MARGINHEIGHT=\"" + "0" + "\" " +
                "TOPMARGIN=\"" + "0" + "\" " +
                "LEFTMARGIN=\"" + "0" + "\" ",
                request));
        // --------------------------------------------------
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
        // When the key matches no cached item, the page prints a short notice, closes the document
        // and stops, so no form is rendered.
        if (item == null) {
            response.println("[no loadtest result detail]");
            response.println("</BODY>");
            response.println("</HTML>");
            return;
        }

        PerformanceData perfData = item.getPerformanceData();
        // This array is the one held by the cached item, so the setters below change the records
        // that later requests with the same key will see. The data type of the record at
        // urlTargetIndex chooses every type-specific branch below.
        PerformanceDataRecord[] perfDataRecord = perfData.getPerformanceDataRecord();


        // Modify Settings
        // -----------------------------
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorder\">");

        // The update runs only when the posted action equals "modify", ignoring case. A plain
        // request just shows the current state.
        if (request.getParameterString("action").equalsIgnoreCase("modify")) {
            int enableAcceptableResponseTime = request.getParameterAsInt("enableAcceptableResponseTime");
            long maxAcceptableResponseTime = request.getParameterAsLong("maxAcceptableResponseTime");
            // Choosing the "unconfigured" radio (value 0) discards any typed number and stores -1,
            // the marker that the display code reads as not set.
            if (enableAcceptableResponseTime == 0) maxAcceptableResponseTime = -1L;
            // The checkbox is rendered only for type-0 records. A browser sends nothing for an
            // unchecked box, so in that case only the target record changes.
            boolean applyForAll = (request.getParameterAsInt("applyForAll") == 1);
            if (!applyForAll) {
                // Apply only for the selected record
                perfDataRecord[urlTargetIndex].setMaxAcceptableResponseTime(maxAcceptableResponseTime);
            }
            else {
                // Apply for all records of the same data type
                for (int i = 0; i < perfDataRecord.length; i++) {
                    // Each record's type is compared with the target's type, and the target
                    // matches itself. Example: with types [0,1,0] and target 0, records 0 and 2
                    // get the new value and record 1 keeps its own.
                    if (perfDataRecord[urlTargetIndex].getDataType() ==
                            perfDataRecord[i].getDataType())
                    {
                        perfDataRecord[i].setMaxAcceptableResponseTime(maxAcceptableResponseTime);
                    }
                }
            }
            // ------------------------------------------------------------------

            // Make the modifications visible in the Parent-Window --> reload its images
            // (a timestamp parameter is appended so that cached images are not reused)
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("var date = new Date();");
            String dataTickImgId = "dataTickImgId";
            response.println("var imgDataTickSrc = parent.document.getElementById(\"" + dataTickImgId + "\").src;");
            response.println("imgDataTickSrc = imgDataTickSrc + '&jstsp=' + date.getTime();");
            response.println("parent.document.getElementById(\"" + dataTickImgId + "\").src = imgDataTickSrc;");
            String percentileImgId = "percentileImgId";
            response.println("var imgPercentileSrc = parent.document.getElementById(\"" + percentileImgId + "\").src;");
            response.println("imgPercentileSrc = imgPercentileSrc + '&jstsp=' + date.getTime();");
            response.println("parent.document.getElementById(\"" + percentileImgId + "\").src = imgPercentileSrc;");
            response.println("// -->");
            response.println("</script>");
            // ------------------------------------------------------------------
        }


        // Process value
        long dispMaxAcceptableResponseTime = 3000L;
        if (perfDataRecord[urlTargetIndex].getDataType() == 1) {
            // URL record: default to the measured max. response time
            if (perfDataRecord[urlTargetIndex].getMaxTime() >= 0L) {
                dispMaxAcceptableResponseTime = perfDataRecord[urlTargetIndex].getMaxTime();
            }
        }
        // Fixed maximum acceptable response time (user configured)
        if (perfDataRecord[urlTargetIndex].getMaxAcceptableResponseTime() >= 0L) {
            dispMaxAcceptableResponseTime = perfDataRecord[urlTargetIndex].getMaxAcceptableResponseTime();
        }


        // Modify Settings (Form)
        response.println("<SPAN class=\"smallFormText\"><B>" + "Maximum Acceptable Response Time" + "</B>" +
            " in Milliseconds:" + "</SPAN>");
        // The form posts to this same path. The hidden key, urlTargetIndex and action=modify
        // fields make the submit take the update branch above for the same record.
        response.println("<FORM NAME=\"maxAcceptableForm\" style=\"display:inline\" " +
            "ACTION=\"" + request.getRequest() +"\" METHOD=POST>");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\"" + escapeHtml(key) + "\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"urlTargetIndex\" VALUE=\"" + urlTargetIndex + "\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"modify\">");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                String disp_MaxAcceptableResponseTime = Long.toString(dispMaxAcceptableResponseTime);
                response.println("<TR>");
                    // The first radio (value 1) is checked when a threshold is configured, and the
                    // second radio (value 0) when it is not. Their conditions are complementary,
                    // so exactly one radio starts checked.
                    response.println("<TD NOWRAP style=\"padding-top:6px\">" +
                        "<INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"1\"" +
                        checked(perfDataRecord[urlTargetIndex].getMaxAcceptableResponseTime() >= 0L) + ">" +
                        "</TD>");
                    // Focusing the text field selects enableAcceptableResponseTime[0], which is
                    // the first radio in document order, so the two radios must keep their order.
                    // MAXLENGTH=9 caps the field at nine characters.
                    response.println("<TD NOWRAP style=\"padding-top:6px\" class=\"smallFormText\">" +

                        "<INPUT TYPE=\"TEXT\" class=\"smallFormText\" " +
                            "NAME=\"maxAcceptableResponseTime\" " +
                            "VALUE=\"" + disp_MaxAcceptableResponseTime + "\" " +
                            "MAXLENGTH=9 " +
                            "onFocus=\"document.maxAcceptableForm.enableAcceptableResponseTime[0].checked=true;\">" +
                        "</TD>");
                response.println("</TR>");

                response.println("<TR>");
                    // Clicking this radio clears the text field in the browser. The server ignores
                    // the number anyway when this radio's value 0 arrives.
                    response.println("<TD NOWRAP style=\"padding-top:3px\">" +
                        "<INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"0\"" +
                        checked(perfDataRecord[urlTargetIndex].getMaxAcceptableResponseTime() < 0L) +
                        " onclick=\"document.maxAcceptableForm.maxAcceptableResponseTime.value = ''\"" +
                        ">" +
                        "</TD>");
                    response.println("<TD NOWRAP style=\"padding-top:3px\" class=\"smallFormText\">" +
                        "unconfigured / [accept any]" + "</TD>");
                response.println("</TR>");

                // The "apply for all" option is offered only for type-0 records, so type-1 changes
                // always affect a single record.
                if (perfDataRecord[urlTargetIndex].getDataType() == 0) {
                    // Show checkbox "Apply for all pages" only if we're working with a webpage
                    response.println("<TR>");
                        response.println("<TD NOWRAP style=\"padding-top:4px\">" +
                            "<INPUT TYPE=\"CHECKBOX\" NAME=\"applyForAll\" VALUE=\"1\">" +
                            "</TD>");
                        response.println("<TD NOWRAP style=\"padding-top:4px\" class=\"smallFormText\">" +
                            "&nbsp;Apply for <B>all</B> pages" +
                            "</TD>");
                    response.println("</TR>");
                }

                response.println("<TR>");
                    response.println("<TD NOWRAP style=\"padding-top:6px\" COLSPAN=2 class=\"smallFormText\">" +
                        "<INPUT class=\"smallFormText\" TYPE=SUBMIT VALUE=\"Apply\">" + "</TD>");
                response.println("</TR>");
            response.println("</TABLE>");

        response.println("</FORM>");


        // The flag becomes true when the relevant sampling rate lies strictly between 0 and 100.
        // When set, it adds a red asterisk to the exceeded count and prints a footnote after the
        // table.
        boolean percentileSampling = false;     // Show "extrapolated" marker?
        // Show PassedStatistic - for information only
        // ---------------------------------------------------------------------
        response.println("<HR SIZE=1>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:6px\">");
        // URL Passed Statistic
        if (perfDataRecord[urlTargetIndex].getDataType() == 1) {
            // These statistics are built after the modify branch in the same request.
            SimpleUrlStatistic url = new SimpleUrlStatistic(perfData, urlTargetIndex);

            int urlPercentileSamplingRate = perfData.getPercentileUrlSamplingRate();
            // Example: a rate of 50 sets the marker, while rates of 100 or 0 leave it off.
            if (urlPercentileSamplingRate < 100 && urlPercentileSamplingRate > 0) percentileSampling = true;

            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + "+ passed:" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + Lib.formatLong(url.getPassedCalls()) + "&nbsp;" + "</TD>");
            response.println("</TR>");
            String str_responseTimeExceededCalls_extrapolatedSuffix     = "";
            if (percentileSampling) {
                str_responseTimeExceededCalls_extrapolatedSuffix     = "&nbsp;<FONT COLOR=\"RED\">*</FONT>";
            }
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + "&ndash; " + "resp. time exceeded:" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" +
                     Lib.formatLong(url.getResponseTimeExceededCalls()) +
                     str_responseTimeExceededCalls_extrapolatedSuffix +
                     "&nbsp;" + "</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + "&ndash; " + "failed:" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + Lib.formatLong(url.getFailedCalls()) + "&nbsp;" + "</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\">" + "&nbsp;" + "<B>" + "Acceptable:" + "</B>" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\">" + "&nbsp;" + "<B>" +
                             Lib.formatFloat(url.getAcceptableCallsPercentage(), 1) + "%" + "</B>" + "&nbsp;" + "</TD>");
            response.println("</TR>");
        }
        // Page Passed Statistic
        if (perfDataRecord[urlTargetIndex].getDataType() == 0) {
            SimplePageStatistic page = new SimplePageStatistic(perfData, urlTargetIndex);

            int pagePercentileSamplingRate = perfData.getPercentilePageSamplingRate();
            if (pagePercentileSamplingRate < 100 && pagePercentileSamplingRate > 0) percentileSampling = true;

            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + "+ passed:" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + Lib.formatLong(page.getTotalPassedPageCalls()) + "&nbsp;" + "</TD>");
            response.println("</TR>");
            String str_responseTimeExceededCalls_extrapolatedSuffix     = "";
            if (percentileSampling) {
                str_responseTimeExceededCalls_extrapolatedSuffix     = "&nbsp;<FONT COLOR=\"RED\">*</FONT>";
            }
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + "&ndash; " + "resp. time exceeded:" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" +
                     Lib.formatLong(page.getTotalResponseTimeExceededPageCalls()) +
                     str_responseTimeExceededCalls_extrapolatedSuffix +
                     "&nbsp;" + "</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + "&ndash; " + "failed:" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">" + "&nbsp;" + Lib.formatLong(page.getTotalFailedPageCalls()) + "&nbsp;" + "</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\">" + "&nbsp;" + "<B>" + "Acceptable:" + "</B>" + "&nbsp;" + "</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\">" + "&nbsp;" + "<B>" +
                             Lib.formatFloat(page.getAcceptablePageCallsPercentage(), 1) + "%" + "</B>" + "&nbsp;" + "</TD>");
            response.println("</TR>");
        }
        response.println("</TABLE>");

        if (percentileSampling) {
            response.println("<SPAN class=\"smallFormText\"><FONT COLOR=\"RED\">* extrapolated value</FONT></SPAN>");
        }
        // ---------------------------------------------------------------------

        response.println("</TD></TR></TABLE>");

        // The focus script is emitted only when a threshold is configured. Focusing the field also
        // fires its onFocus handler, which keeps the first radio selected.
        if (perfDataRecord[urlTargetIndex].getMaxAcceptableResponseTime() >= 0L) {
            // Set focus to the response time input field
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.maxAcceptableForm.maxAcceptableResponseTime.focus();");
            response.println("// -->");
            response.println("</script>");
        }

        response.println("</BODY>");
        response.println("</HTML>");
    }


   /**
    * Returns " CHECKED" with a leading space for direct concatenation into an INPUT tag, or an
    * empty string when the condition is false.
    */
   private static String checked(boolean b) {
       if (b) {
           return " CHECKED";
       }
       else {
           return "";
       }
    }

    /**
     * Escapes & < > " ' for attribute context. Example: x'y becomes x&#39;y. A null input returns
     * null.
     */
    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
