/*
 * Renders the iframe page for editing the maximum acceptable response time of one record in a
 * cached loadtest result. The record is picked by the "key" and "targetIndex" request parameters.
 * When the request carries action=modify, the new limit is written before any output is built, so
 * everything rendered afterwards sees the new value. The limit goes to the target record and, if
 * asked, to other records of the same data type. A script then reloads the sibling
 * ListMaxAcceptIframe in the parent window. The page then shows the record header, its average
 * time, a form that posts back to this same weblet, and pass/exceed/fail statistics from
 * SimpleUrlStatistic or SimplePageStatistic. It ends with a link that sends the opener window to
 * the response time graph, and the formula for the acceptable percentage.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.SimplePageStatistic;
import syteto.utils.SimpleUrlStatistic;

import java.net.URLEncoder;
import java.util.StringTokenizer;

public class PopupAnalyseLoadtestDetailsModifyMaxAcceptableResponseTimeIframeWeblet implements HttpdWebletInterface {

    /**
     * Handles both the first display and the form post-back in one pass; the only difference
     * between them is the modify block, which runs before any record data is rendered.
     */
    public void execute(HttpRequest httpd_req, HttpResponse httpd_resp, HttpdProperties prop) throws Exception {
        String session_key=httpd_req.getParameter("key");
        // Used directly as an index into the record array everywhere below, so the caller must
        // pass a value within the array's range.
        int iTargetIndex=httpd_req.getParameterAsInt("targetIndex");

        httpd_resp.println("<HTML>");
        httpd_resp.println("<HEAD>");
        httpd_resp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpd_resp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpd_resp.println("</HEAD>");
        httpd_resp.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", httpd_req));

        httpd_resp.println("<script type=\"text/javascript\">");
        httpd_resp.println("<!--");
        // Emits a script helper that navigates the popup's opener window rather than this iframe;
        // the graph links further down call it, and it alerts when the opener is gone.
        httpd_resp.println("function DisplayResponseTimeGraph(hrefPath) {");
        httpd_resp.println("if (parent.opener && !parent.opener.closed)");
        httpd_resp.println("\tparent.opener.location.href = hrefPath;");
        httpd_resp.println("else");
        httpd_resp.println("\talert('Error: opener window closed by user!');");
        httpd_resp.println("}");
        httpd_resp.println("// -->");
        httpd_resp.println("</script>");

        // A missing cache entry, for example an unknown or expired key, yields a short placeholder
        // page that is closed properly before returning, so nothing below runs without performance
        // data.
        AnalyseLoadtestResultCacheItem cacheItem=AnalyseLoadtestResultCache.getItem(session_key);
        if (cacheItem==null) {
            httpd_resp.println("[no loadtest result detail]");
            httpd_resp.println("</BODY>");
            httpd_resp.println("</HTML>");
            return;
        }
        // The key is URL-encoded once here for the hrefs built later; the hidden form field
        // instead uses the raw key escaped as HTML text.
        String sKeyUrlParam=URLEncoder.encode(session_key, "ISO-8859-1");
        PerformanceData performanceData=cacheItem.getPerformanceData();
        PerformanceDataRecord performanceDataRecord[]=performanceData.getPerformanceDataRecord();

        // MODIFY ?
        if (httpd_req.getParameterString("action").equalsIgnoreCase("modify")) {
            // A missing or non-numeric time is harmless when the "accept any" radio was chosen,
            // because the value is discarded in that case.
            int iEnableAcceptableResponseTime=httpd_req.getParameterAsInt("enableAcceptableResponseTime");
            long lMaxAcceptableResponseTime=httpd_req.getParameterAsLong("maxAcceptableResponseTime");
            // Choosing "accept any" (radio value 0) stores -1, the sentinel that every check in
            // this class treats as unconfigured, since they all test for >= 0; for example
            // enable=0 with time 5000 stores -1.
            if (iEnableAcceptableResponseTime==0) {
                lMaxAcceptableResponseTime=-1l;
            }
            // Both flags become strictly 0 or 1; an unchecked box is not submitted at all, so
            // anything other than 1 counts as off.
            int iApplyForAll=(httpd_req.getParameterAsInt("applyForAll")==1) ? 1 : 0;
            int iApplyForAllPattern=(httpd_req.getParameterAsInt("applyForAllPattern")==1) ? 1 : 0;
            String sApplyForAllPatternText=httpd_req.getParameterString("applyForAllPatternText").trim();
            
            // The target record always gets the new value; the loops below assign it again to the
            // target, because it matches its own data type, which does no harm.
            performanceDataRecord[iTargetIndex].setMaxAcceptableResponseTime(lMaxAcceptableResponseTime);
            
            // APPLY FOR ALL ?
            if (iApplyForAll!=0) {
                // Pages and URLs are never mixed: only records whose data type equals the target's
                // are changed, so "apply for all URLs" leaves page records untouched.
                for (int ix=0; ix<performanceDataRecord.length; ix++) {
                    if (performanceDataRecord[iTargetIndex].getDataType()==performanceDataRecord[ix].getDataType()) {
                        performanceDataRecord[ix].setMaxAcceptableResponseTime(lMaxAcceptableResponseTime);
                    }
                }
            }
            
            // APPLY FOR ALL PATTERN ?
            if (iApplyForAllPattern!=0 && sApplyForAllPatternText.length()>0) {
                // Runs only with a non-empty trimmed fragment; the match is a case-sensitive
                // substring test on the info text, so ".gif" matches any record whose text
                // contains ".gif" anywhere.
                for (int ix=0; ix<performanceDataRecord.length; ix++) {
                    if (performanceDataRecord[iTargetIndex].getDataType()==performanceDataRecord[ix].getDataType() && performanceDataRecord[ix].getInfoText().indexOf(sApplyForAllPatternText)>=0) {
                        performanceDataRecord[ix].setMaxAcceptableResponseTime(lMaxAcceptableResponseTime);
                    }
                }
            }
            
            // INFORM PARENT WINDOW --> REBUILD OTHER IFRAME
            httpd_resp.println("<script type=\"text/javascript\">");
            httpd_resp.println("<!--");
            // Reloads the neighbouring list iframe with the same key and index so it shows the
            // updated limits.
            httpd_resp.println("parent.ListMaxAcceptIframe.location.href = '/syteto/webadmininterface/PopupAnalyseLoadtestDetailsListMaxAcceptableResponseTimeIframeWeblet?key="+sKeyUrlParam+"&targetIndex="+iTargetIndex+"';");
            httpd_resp.println("// -->");
            httpd_resp.println("</script>");
        }

        // data type 0 = page, 1 = url
        String sBorderAndBackgroundColorClassName="blackBorderSmallTextBgOrange";
        // Data type 0 (page) gets the blue style and every other type the orange default.
        if (performanceDataRecord[iTargetIndex].getDataType()==0) {
            sBorderAndBackgroundColorClassName="blackBorderSmallTextBgBlue";
        }
        

        httpd_resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:3px\"><TR>");
        httpd_resp.println("<TD NOWRAP class=\""+sBorderAndBackgroundColorClassName+"\">["+iTargetIndex+"]</TD>");
        // The info text is escaped with Lib.toHtmlText before it is placed into the cell.
        httpd_resp.println("<TD NOWRAP class=\""+sBorderAndBackgroundColorClassName+"\">"+Lib.toHtmlText(performanceDataRecord[iTargetIndex].getInfoText())+"</TD>");
        httpd_resp.println("</TR></TABLE>");

        // AVERAGE TIME
        String sAverageTime="---";
        // URLs take their average from the record itself, while pages take it from
        // performanceData.getPageTime; a negative value in either case leaves "---".
        if (performanceDataRecord[iTargetIndex].getDataType()==1 && performanceDataRecord[iTargetIndex].getAverageTime()>=0l) {
            sAverageTime=Lib.formatLong(performanceDataRecord[iTargetIndex].getAverageTime())+" ms";
        }
        if (performanceDataRecord[iTargetIndex].getDataType()==0 && performanceData.getPageTime(iTargetIndex)>=0l) {
            sAverageTime=Lib.formatLong(performanceData.getPageTime(iTargetIndex))+" ms";
        }
        httpd_resp.println("<SPAN class=\"smallFormText\">Average Response Time: "+sAverageTime+"</SPAN><BR>");

        // A 1x8 transparent spacer image adds vertical space.
        httpd_resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

        httpd_resp.println("<SPAN class=\"smallFormText\"><B>Maximum Acceptable Response Time</B> in Milliseconds:</SPAN>");

        // Posting to the current request path brings the submitted values back into this same
        // execute method, where action=modify triggers the update block.
        httpd_resp.println("<FORM NAME=\"maxAcceptableForm\" style=\"display:inline\" ACTION=\""+httpd_req.getRequest()+"\" METHOD=POST>");
        httpd_resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\""+Lib.toHtmlText(session_key)+"\">");
        httpd_resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"targetIndex\" VALUE=\""+iTargetIndex+"\">");
        httpd_resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"modify\">");
        httpd_resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        // The prefilled value is resolved in three steps, each overriding the last: 3000 by
        // default, then the observed maximum time for URL records, then the configured limit if
        // there is one. For example, a URL with max time 4200 and no limit shows 4200, and with a
        // limit of 2500 it shows 2500.
        String sMaxAcceptableResponseTime="3000";
        if (performanceDataRecord[iTargetIndex].getDataType()==1 && performanceDataRecord[iTargetIndex].getMaxTime()>=0l) {
            sMaxAcceptableResponseTime=""+performanceDataRecord[iTargetIndex].getMaxTime();
        }
        if (performanceDataRecord[iTargetIndex].getMaxAcceptableResponseTime()>=0l) {
            sMaxAcceptableResponseTime=""+performanceDataRecord[iTargetIndex].getMaxAcceptableResponseTime();
        }
        httpd_resp.println("<TR>");
        // The two radio conditions (>= 0 and < 0) are complementary, so exactly one is checked on
        // load; focusing the text field selects this first radio.
        httpd_resp.println("<TD NOWRAP style=\"padding-top:6px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"1\""+checked(performanceDataRecord[iTargetIndex].getMaxAcceptableResponseTime()>=0l)+"></TD>");
        httpd_resp.println("<TD NOWRAP style=\"padding-top:6px\" class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"maxAcceptableResponseTime\" VALUE=\""+sMaxAcceptableResponseTime+"\" MAXLENGTH=9 onFocus=\"document.maxAcceptableForm.enableAcceptableResponseTime[0].checked=true;\"></TD>");
        httpd_resp.println("</TR>");
        httpd_resp.println("<TR>");
        // Choosing "accept any" empties the text field; the server side ignores the field's value
        // in that case anyway.
        httpd_resp.println("<TD NOWRAP style=\"padding-top:3px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"0\""+checked(performanceDataRecord[iTargetIndex].getMaxAcceptableResponseTime()<0l)+" onclick=\"document.maxAcceptableForm.maxAcceptableResponseTime.value = ''\"></TD>");
        httpd_resp.println("<TD NOWRAP style=\"padding-top:3px\" class=\"smallFormText\">unconfigured / [accept any]</TD>");
        httpd_resp.println("</TR>");
        if (performanceDataRecord[iTargetIndex].getDataType()==1) {
            httpd_resp.println("<TR>");
            // The two URL checkboxes switch each other off on click, so a user submits at most one
            // scope; the pattern field's onFocus does the same.
            httpd_resp.println("<TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"applyForAll\" VALUE=\"1\" onclick=\"document.maxAcceptableForm.applyForAllPattern.checked=false;\"></TD>");
            httpd_resp.println("<TD NOWRAP style=\"padding-top:5px\" class=\"smallFormText\">&nbsp;Apply for all URLs</TD>");
            httpd_resp.println("</TR>");
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"applyForAllPattern\" VALUE=\"1\" onclick=\"document.maxAcceptableForm.applyForAll.checked=false;\"></TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Apply for all URL-paths containing the text-fragment:</TD>");
            httpd_resp.println("</TR>");
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
            // The pattern field is prefilled with the URL's file suffix from
            // getDefaultTextSegement, for example ".gif", so a single click can apply the limit to
            // all URLs of that file type.
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:3px\"><INPUT TYPE=\"TEXT\" SIZE=40 class=\"smallFormText\" NAME=\"applyForAllPatternText\" VALUE=\""+Lib.toHtmlText(getDefaultTextSegement(performanceDataRecord[iTargetIndex]))+"\" onFocus=\"document.maxAcceptableForm.applyForAllPattern.checked=true; document.maxAcceptableForm.applyForAll.checked=false;\"></TD>");
            httpd_resp.println("</TR>");
        }
        // Page records get only the "apply for all" option; the pattern option is offered for URLs
        // alone.
        if (performanceDataRecord[iTargetIndex].getDataType()==0) {
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"applyForAll\" VALUE=\"1\"></TD>");
            httpd_resp.println("<TD NOWRAP style=\"padding-top:5px\" class=\"smallFormText\">&nbsp;Apply for all pages</TD>");
            httpd_resp.println("</TR>");
        }
        httpd_resp.println("<TR><TD NOWRAP style=\"padding-top:8px\" COLSPAN=2 class=\"smallFormText\"><INPUT class=\"smallFormText\" TYPE=SUBMIT VALUE=\"Apply\"></TD></TR>");
        httpd_resp.println("</TABLE>");
        httpd_resp.println("</FORM>");

        httpd_resp.println("<HR SIZE=1>");
        
        httpd_resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:6px\">");
        
        // GET STAT
        if (performanceDataRecord[iTargetIndex].getDataType()==1) {
            // The statistic is built after the modify step, so it is computed from the record in
            // its current state.
            SimpleUrlStatistic simpleUrlStatistic=new SimpleUrlStatistic(performanceData, iTargetIndex);
    
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:1px\">P:&nbsp;&nbsp;+ passed:&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.formatLong(simpleUrlStatistic.getPassedCalls())+"&nbsp;</TD>");
            httpd_resp.println("</TR>");

            String sIsSampledSign="";
            // The red star and footnote appear only for a sampling rate strictly between 0 and
            // 100; a rate of 0 or 100 shows plain numbers.
            if (performanceData.getPercentileUrlSamplingRate()<100 && performanceData.getPercentileUrlSamplingRate()>0) {
                sIsSampledSign="&nbsp;<FONT COLOR=\"RED\">*</FONT>";
            }
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:1px\">E:&nbsp;&nbsp;&ndash; resp. time exceeded:&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.formatLong(simpleUrlStatistic.getResponseTimeExceededCalls())+sIsSampledSign+"&nbsp;</TD>");
            httpd_resp.println("</TR>");

            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:1px\">F:&nbsp;&nbsp;&ndash; failed:&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.formatLong(simpleUrlStatistic.getFailedCalls())+"&nbsp;</TD>");
            httpd_resp.println("</TR>");

            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\"><B>Acceptable:</B>&nbsp;</TD>");
            // Shows the percentage with one decimal via Lib.formatFloat.
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\" WIDTH=100%>&nbsp;<B><U>"+Lib.formatFloat(simpleUrlStatistic.getAcceptableCallsPercentage(),1)+"%</U></B>&nbsp;</TD>");
            httpd_resp.println("</TR>");
            if (sIsSampledSign.length()>0) {
                httpd_resp.println("<TR>");
                httpd_resp.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:8px\" class=\"smallFormText\"><FONT COLOR=\"RED\">* E-value from "+performanceData.getPercentileUrlSamplingRate()+"% sampling rate extrapolated to 100%</FONT></TD>");
                httpd_resp.println("</TR>");
            }

            // DISPLAY PERCENTILE GRAPH
            String sBacklinkB64=Base64Encoder.encodeForCGI("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key="+sKeyUrlParam+"&action=urlOverview&urlTargetIndex="+iTargetIndex+"#"+"urlTargetIndex"+iTargetIndex);
            String sRef="/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?dataTickOutputFormat=1&action=percentile&subAction=displayDataTicks&key="+sKeyUrlParam+"&urlTargetIndex="+iTargetIndex+"&backlinkB64="+sBacklinkB64+"#"+"urlTargetIndex"+iTargetIndex;
            httpd_resp.println("<TR>");
            // The href calls the DisplayResponseTimeGraph script helper, so the graph opens in the
            // opener window and this popup stays open.
            httpd_resp.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:5px\"><A HREF=\"javascript:DisplayResponseTimeGraph('"+sRef+"')\" class=\"smallFormText\">Display Response Time Graph</A></TD>");
            httpd_resp.println("</TR>");
        }
        if (performanceDataRecord[iTargetIndex].getDataType()==0) {
            // Mirrors the URL branch using the page totals; the choice between the two branches
            // depends only on the target's data type.
            SimplePageStatistic simplePageStatistic=new SimplePageStatistic(performanceData, iTargetIndex);
    
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:1px\">P:&nbsp;&nbsp;+ passed:&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.formatLong(simplePageStatistic.getTotalPassedPageCalls())+"&nbsp;</TD>");
            httpd_resp.println("</TR>");

            String sIsSampledSign="";
            // Pages use their own sampling rate, getPercentilePageSamplingRate, with the same
            // strict 0 to 100 range test as URLs.
            if (performanceData.getPercentilePageSamplingRate()<100 && performanceData.getPercentilePageSamplingRate()>0) {
                sIsSampledSign="&nbsp;<FONT COLOR=\"RED\">*</FONT>";
            }
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:1px\">E:&nbsp;&nbsp;&ndash; resp. time exceeded:&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.formatLong(simplePageStatistic.getTotalResponseTimeExceededPageCalls())+sIsSampledSign+"&nbsp;</TD>");
            httpd_resp.println("</TR>");

            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-left:1px\">F:&nbsp;&nbsp;&ndash; failed:&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.formatLong(simplePageStatistic.getTotalFailedPageCalls())+"&nbsp;</TD>");
            httpd_resp.println("</TR>");

            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\"><B>Acceptable:</B>&nbsp;</TD>");
            httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:1px\" WIDTH=100%>&nbsp;<B><U>"+Lib.formatFloat(simplePageStatistic.getAcceptablePageCallsPercentage(),1)+"%</U></B>&nbsp;</TD>");
            httpd_resp.println("</TR>");
            if (sIsSampledSign.length()>0) {
                httpd_resp.println("<TR>");
                httpd_resp.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:8px\" class=\"smallFormText\"><FONT COLOR=\"RED\">* E-value from "+performanceData.getPercentilePageSamplingRate()+"% sampling rate extrapolated to 100%</FONT></TD>");
                httpd_resp.println("</TR>");
            }

            // DISPLAY PERCENTILE GRAPH
            String sBacklinkB64=Base64Encoder.encodeForCGI("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key="+sKeyUrlParam+"&action=urlOverview&urlTargetIndex="+iTargetIndex+"#"+"urlTargetIndex"+iTargetIndex);
            String sRef="/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?dataTickOutputFormat=1&action=percentile&subAction=displayDataTicks&key="+sKeyUrlParam+"&urlTargetIndex="+iTargetIndex+"&backlinkB64="+sBacklinkB64+"#"+"urlTargetIndex"+iTargetIndex;
            httpd_resp.println("<TR>");
            httpd_resp.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:5px\"><A HREF=\"javascript:DisplayResponseTimeGraph('"+sRef+"')\" class=\"smallFormText\">Display Response Time Graph</A></TD>");
            httpd_resp.println("</TR>");
        }

        httpd_resp.println("</TABLE>");

        httpd_resp.println("<HR SIZE=1>");

        // The formula table reads 100 - (F + E) * 100 / (P + F); for example P=90, F=10, E=5 gives
        // 100 - 1500/100 = 85 percent.
        httpd_resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpd_resp.println("<TR><TD NOWRAP COLSPAN=3 class=\"smallFormText\">Calculation Formula:</TD></TR>");
        httpd_resp.println("<TR>");
        httpd_resp.println("<TD NOWRAP ROWSPAN=3 class=\"smallFormText\">100&nbsp;&nbsp;&ndash;&nbsp;&nbsp;</TD>");
        httpd_resp.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:4px; padding-bottom:1px\" ALIGN=CENTER>(F + E) * 100</TD>");
        httpd_resp.println("<TD NOWRAP ROWSPAN=3 class=\"smallFormText\">&nbsp;&nbsp;=&nbsp;&nbsp;Result (Acceptable %)</TD>");
        httpd_resp.println("</TR>");
        httpd_resp.println("<TR><TD NOWRAP BGCOLOR=\"#000000\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=80 HEIGHT=1></TD></TR>");
        httpd_resp.println("<TR><TD NOWRAP class=\"smallFormText\" style=\"padding-top:2px\" ALIGN=CENTER>P + F</TD></TR>");
        httpd_resp.println("</TABLE>");

        // Puts the cursor in the time field only when a limit is configured; with "accept any"
        // selected the field stays unfocused, since focusing it would re-check the first radio.
        if (performanceDataRecord[iTargetIndex].getMaxAcceptableResponseTime()>=0l) {
            httpd_resp.println("<script type=\"text/javascript\">");
            httpd_resp.println("<!--");
            httpd_resp.println("document.maxAcceptableForm.maxAcceptableResponseTime.focus();");
            httpd_resp.println("// -->");
            httpd_resp.println("</script>");
        }

        httpd_resp.println("</BODY>");
        httpd_resp.println("</HTML>");
    }
    
    /**
     * Returns the file suffix of the URL path to be used as default text fragment. Otherwise, an empty string is returned.
     */
    private String getDefaultTextSegement(PerformanceDataRecord performanceDataRecord) {
        // Only URL records (data type 1) yield a fragment; page records and every shape that does
        // not fit return the empty string.
        if (performanceDataRecord.getDataType()!=1) {
            return "";
        }
        String infoText=performanceDataRecord.getInfoText();
        if (infoText==null) {
            return "";
        }
        // Tokens are split on spaces only; the first token is skipped and the second is taken as
        // the URL.
        StringTokenizer stringTokenizer=new StringTokenizer(infoText, " ");
        if (!stringTokenizer.hasMoreTokens()) {
            return "";
        }
        // skip first token
        stringTokenizer.nextToken();
        // get url
        if (stringTokenizer.hasMoreTokens()) {
            String urlFragment=stringTokenizer.nextToken();
            // trim prefix
            int tempIndex=urlFragment.indexOf("//");
            if (tempIndex>0) {
                urlFragment=urlFragment.substring(tempIndex+2);
            }
            tempIndex=urlFragment.indexOf("/");
            if (tempIndex>=0) {
                urlFragment=urlFragment.substring(1+tempIndex);
            }
            // trim suffix
            tempIndex=urlFragment.indexOf("?");
            // The query and then the anchor are cut off, each only when its marker is not the
            // first character.
            if (tempIndex>0) {
                urlFragment=urlFragment.substring(0, tempIndex);
            }
            tempIndex=urlFragment.indexOf("#");
            if (tempIndex>0) {
                urlFragment=urlFragment.substring(0, tempIndex);
            }
            // return file suffix
            tempIndex=urlFragment.lastIndexOf(".");
            if (tempIndex>0) {
                return urlFragment.substring(tempIndex);
            }
        }
        return "";
    }

    /**
     * Returns the HTML attribute text, with its leading space, for checked radio buttons, or
     * nothing.
     */
    private static String checked(boolean b) {
        if (b) {
            return " CHECKED";
        }
        return "";
    }
    
}
