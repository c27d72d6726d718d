/*
 * Renders an HTML popup page that cuts a part out of the URI of each recorded HTTP request, using
 * a left and a right boundary text, and lists the results. execute reads six filter settings from
 * the request. Where a parameter is absent it falls back to the value kept in WebAdminHashtable,
 * then writes all six back so the next call starts from them. It then fetches the var handler over
 * the admin connection and takes the display list from the session. For each HTTP request record
 * it runs Lib.filterString on the URI and links any result that equals a var's recorded value.
 * htmlHeader opens the document and defines the JavaScript that the later links call, and
 * htmlFooter closes it, so they run first and last.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The class has no fields, so every setting that carries over between calls lives in
 * WebAdminHashtable, not in the weblet instance.
 */
public class DataRecordVarFinderConfigPathFilterPopupWeblet implements syteto.femtowebserver.httpd.HttpdWebletInterface {

    public DataRecordVarFinderConfigPathFilterPopupWeblet() {
    }

    /**
     * For each setting, whether the parameter is present decides its source, not its value; the
     * result is then clamped, stored and used both for the form and for the filtering below.
     */
    @Override
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties sysprops) throws Exception {

        // Left-sided boundary settings
        String leftSidedBoundaryText="";
        {
            // A submitted parameter wins even when it is an empty string, so clearing the text
            // field and applying replaces the stored boundary with an empty one.
            if (request.getParameter("leftSidedBoundaryText")!=null)
                leftSidedBoundaryText=request.getParameterString("leftSidedBoundaryText");
            else
                leftSidedBoundaryText=WebAdminHashtable.getString("varFinderPathFilter.leftSidedBoundaryText","");
        }
        int leftSidedBoundaryMatch=0;
        {
            if (request.getParameter("leftSidedBoundaryMatch")!=null)
                leftSidedBoundaryMatch=request.getParameterAsInt("leftSidedBoundaryMatch");
            else
                leftSidedBoundaryMatch=WebAdminHashtable.getInt("varFinderPathFilter.leftSidedBoundaryMatch",0);
            // A negative match index becomes 0, which the select list shows as "last match"; for
            // example -3 from the request is stored and used as 0.
            if (leftSidedBoundaryMatch<0) leftSidedBoundaryMatch=0;
        }

        // Right-sided boundary settings
        String rightSidedBoundaryText="";
        {
            if (request.getParameter("rightSidedBoundaryText")!=null)
                rightSidedBoundaryText=request.getParameterString("rightSidedBoundaryText");
            else
                rightSidedBoundaryText=WebAdminHashtable.getString("varFinderPathFilter.rightSidedBoundaryText","");
        }
        // Defaults to 1 ("first match"), unlike the left side, which defaults to 0.
        int rightSidedBoundaryMatch=1;
        {
            if (request.getParameter("rightSidedBoundaryMatch")!=null)
                rightSidedBoundaryMatch=request.getParameterAsInt("rightSidedBoundaryMatch");
            else
                rightSidedBoundaryMatch=WebAdminHashtable.getInt("varFinderPathFilter.rightSidedBoundaryMatch",1);
            // Here a negative value resets to 1, not 0, so -1 means "last match" on the left side
            // but "first match" on the right side.
            if (rightSidedBoundaryMatch<0) rightSidedBoundaryMatch=1;
        }

        // Suppress non-matching results and/or show only results.
        int supressNonMatchingResults=0;
        {
            // Only the value 1 turns suppression on, because every later check compares with == 1;
            // a value such as 2 is stored but acts as off.
            if (request.getParameter("supressNonMatchingResults")!=null)
                supressNonMatchingResults=request.getParameterAsInt("supressNonMatchingResults");
            else
                supressNonMatchingResults=WebAdminHashtable.getInt("varFinderPathFilter.supressNonMatchingResults",0);
            if (supressNonMatchingResults<0) supressNonMatchingResults=0;
        }
        // Same rule as above: only 1 switches to results-only output, and any other non-negative
        // value is stored unchanged but acts as off.
        int showResultsOnly=0;
        {
            if (request.getParameter("showResultsOnly")!=null)
                showResultsOnly=request.getParameterAsInt("showResultsOnly");
            else
                showResultsOnly=WebAdminHashtable.getInt("varFinderPathFilter.showResultsOnly",0);
            if (showResultsOnly<0) showResultsOnly=0;
        }

        // store parameters in WebAdminHashtable
        WebAdminHashtable.putString("varFinderPathFilter.leftSidedBoundaryText",leftSidedBoundaryText);
        // Together with the text stored just above, these writes keep even fallback values, so a
        // later call that sends none of these parameters renders the same settings.
        WebAdminHashtable.putInt   ("varFinderPathFilter.leftSidedBoundaryMatch",leftSidedBoundaryMatch);
        WebAdminHashtable.putString("varFinderPathFilter.rightSidedBoundaryText",rightSidedBoundaryText);
        WebAdminHashtable.putInt   ("varFinderPathFilter.rightSidedBoundaryMatch",rightSidedBoundaryMatch);
        WebAdminHashtable.putInt   ("varFinderPathFilter.supressNonMatchingResults",supressNonMatchingResults);
        WebAdminHashtable.putInt   ("varFinderPathFilter.showResultsOnly",showResultsOnly);

        // Get Vars
        ProxyAdminNetCmd proxyAdminNetCmd=new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
        // The var handler is fetched before any HTML is written, so if the admin connection fails
        // the exception leaves execute with no partial page sent.
        ProxySnifferVarHandler varHandler=proxyAdminNetCmd.getVarHandler();

        // Must run before any other output: it writes HEAD and BODY and defines
        // SubmitPathFilterFormAction and the popup functions that the form and links below refer
        // to.
        htmlHeader(request,response);
        // The form posts back to the current request path, escaped for the attribute, and onsubmit
        // copies the checkbox states into the hidden fields before sending.
        response.println("<FORM style=\"display: inline\" NAME=\"pathFilterForm\" ACTION=\""+htmlAttribute(request.getRequest())+"\" METHOD=\"POST\" onsubmit=\"return SubmitPathFilterFormAction();\">");
        // The visible checkboxes carry other names, so the server only reads these hidden fields.
        // Under HTML rules an unchecked box is not submitted, which would make the parameter
        // absent and restore the stored value; the hidden field always sends an explicit 0 or 1.
        response.println("<INPUT TYPE=HIDDEN NAME=\"supressNonMatchingResults\" VALUE=\"0\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"showResultsOnly\" VALUE=\"0\">");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
        {
            response.println("<TR>");
            response.println("<TD NOWRAP>Left-Sided Boundary Text:</TD>");
            response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=256 NAME=\"leftSidedBoundaryText\" VALUE=\""+htmlAttribute(leftSidedBoundaryText)+"\"></TD>");
            // selectTextMatch marks the option equal to the current value; a value above 4 matches
            // no option, so the browser shows the first one.
            response.println("<TD NOWRAP>"+selectTextMatch("leftSidedBoundaryMatch",leftSidedBoundaryMatch)+"</TD>");
            // CHECKED appears only for exactly 1, matching how the value is tested during
            // filtering.
            response.println("<TD NOWRAP style=\"padding-left:27px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"localFormSupressNonMatchingResults\" VALUE=\"1\""+checked(supressNonMatchingResults==1)+"></TD>");
            response.println("<TD NOWRAP>supress non-matching results</TD>");
            response.println("<TD NOWRAP style=\"padding-left:20px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"localFormShowResultsOnly\" VALUE=\"1\""+checked(showResultsOnly==1)+"></TD>");
            response.println("<TD NOWRAP>show results only</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP>Right-Sided Boundary Text:</TD>");
            response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=256 NAME=\"rightSidedBoundaryText\" VALUE=\""+htmlAttribute(rightSidedBoundaryText)+"\"></TD>");
            response.println("<TD NOWRAP>"+selectTextMatch("rightSidedBoundaryMatch",rightSidedBoundaryMatch)+"</TD>");
            // COLSPAN=4 covers the two checkbox and two label cells of the first row, so both rows
            // span seven columns.
            response.println("<TD NOWRAP style=\"padding-left:30px\" COLSPAN=4><INPUT TYPE=\"Submit\" VALUE=\"Apply Path Filter\"></TD>");
            response.println("</TR>");
        }
        response.println("</TABLE>");
        response.println("</FORM>");
        response.println("<HR SIZE=1>");

        // Output filter results
        {
            // Each output row has three cells: the display index, a label and the value.
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
            // Counts records whose filter gave a non-empty result, whether or not suppression is
            // on; it feeds the total line after the table.
            int matchCounter=0;
            DisplayListCache dlCache=new DisplayListCache();
            // The display list comes from the session, and its item order sets the order of the
            // result rows.
            dlCache.getFromSession(request);
            // Vars are read once here and reused for every record in the loop below.
            ProxySnifferVar[] vars=varHandler.getVars();
            DisplayListCacheItem[] dlCacheItems=dlCache.getItemList();
            for (int dlIndex=0;dlIndex<dlCacheItems.length;dlIndex++) {
                ProxyDataRecord dataRecord=dlCacheItems[dlIndex].getProxyDataRecord();
                // Items without a data record produce no row.
                if (dataRecord!=null) {
                    switch (dataRecord.getDataType()) {
                        // Only records of data type 10 are filtered; every other type writes
                        // nothing and is not counted.
                        case 10: { // HTTP request
                            syteto.proxysniffer.HttpRequest httpRequest=dataRecord.getHttpRequest();
                            if (httpRequest!=null) {
                                String testUri=httpRequest.getUri();
                                // A null or empty URI skips the record entirely, so it does not
                                // even appear as a "[no match]" row.
                                if (testUri!=null && testUri.length()>0) {
                                    // check leftSided and rightSided boundary and extract value identified by those ...
                                    boolean filterChainOk=false;
                                    String filterResult="[no match]";
                                    // A null or empty return counts as no match: filterResult
                                    // stays "[no match]" and the counter is not raised.
                                    String lastFilter=Lib.filterString(testUri,leftSidedBoundaryText,leftSidedBoundaryMatch,
                                                                               rightSidedBoundaryText,rightSidedBoundaryMatch);
                                    if (lastFilter!=null && lastFilter.length()>0) {
                                        filterChainOk=true;
                                        filterResult=lastFilter;
                                        matchCounter++;
                                    }
                                    ProxySnifferVar boundMatchMappedVar=null;
                                    // check if value 'lastFilter' matches with existing var
                                    if (filterChainOk==true) {
                                        // The labeled break leaves both loops at the first
                                        // extractor whose recorded value equals the result exactly
                                        // (case-sensitive); if vars A and B both recorded "abc", A
                                        // is the one linked because it comes first in the array.
                                        exitLoopA:
                                        for (int varIndex=0;varIndex<vars.length;varIndex++) {
                                            ProxySnifferVarExtractorDataInstance[] extractors=vars[varIndex].getVarExtractors();
                                            for (int vExtrIndex=0;vExtrIndex<extractors.length;vExtrIndex++) {
                                                // Get Recorded Value
                                                String recordedValue=extractors[vExtrIndex].getRecordedValue();
                                                // Extractors with no recorded value are passed over,
                                                // never matched.
                                                if (recordedValue!=null && recordedValue.equals(lastFilter)) {
                                                    boundMatchMappedVar=vars[varIndex];
                                                    break exitLoopA;
                                                }
                                            }
                                        }
                                    }
                                    // If 'supressNonMatchingResults' then skip this item
                                    if (filterChainOk==false && supressNonMatchingResults==1) continue;
                                    // item details link
                                    String varInRecordLink="javascript:PopupWindowItemDetails('?displayIndex="+dlCacheItems[dlIndex].getDisplayIndex()+"')";
                                    // The suppression check above runs before any output for the
                                    // record, so a suppressed record writes no rows at all; when
                                    // showResultsOnly is 1, each kept record gives only its result
                                    // row.
                                    if (showResultsOnly!=1) {
                                        // output full path
                                        response.println("<TR>");
                                        // The cache item's display index is both the link text and
                                        // the parameter that the item details popup receives.
                                        response.println("<TD NOWRAP class=\"blackBorderBgBlue\" ALIGN=RIGHT><A HREF=\""+varInRecordLink+"\" TITLE=\"URL Details\">"+dlCacheItems[dlIndex].getDisplayIndex()+"</A></TD>");
                                        response.println("<TD NOWRAP class=\"blackBorderBgBlue\">Full Path</TD>");
                                        // The raw URI goes through Lib.toHtmlText before being
                                        // written into the cell.
                                        response.println("<TD NOWRAP class=\"blackBorderBgBlue\">"+Lib.toHtmlText(testUri)+"</TD>");
                                        response.println("</TR>");
                                    }
                                    {
                                        // output filtered path
                                        response.println("<TR>");
                                        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT><A HREF=\""+varInRecordLink+"\" TITLE=\"URL Details\">"+dlCacheItems[dlIndex].getDisplayIndex()+"</A></TD>");
                                        // A nested table keeps "Result", the search icon and any
                                        // var link together in the second cell.
                                        response.print("<TD NOWRAP class=\"blackBorder\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                                        response.print("<TD NOWRAP>Result</TD>");
                                        if (filterChainOk==true) {
                                            // The name joins the current time in milliseconds with
                                            // the loop index, so two records handled in the same
                                            // millisecond still differ; at time 5000 and index 3
                                            // it is varFinderSearchTextId2_5000_3. The search
                                            // popup then receives the text by this
                                            // WebAdminHashtable name instead of inside the URL.
                                            String searchAttributeName="varFinderSearchTextId2_"+System.currentTimeMillis()+"_"+dlIndex;
                                            WebAdminHashtable.putString(searchAttributeName,lastFilter);
                                            // Get Search Parameter
                                            boolean matchCase=true;
                                            boolean includeUrlEncoded=true;
                                            boolean searchRequestHeader=true;
                                            boolean searchRequestContent=true;
                                            boolean searchResponseHeader=true;
                                            boolean searchResponseContent=true;
                                            boolean searchNotInReferer=true;
                                            boolean searchNotInCookie=false;
                                            // The string begins with "?" because
                                            // PopupWindowSearchInsideRecordedData appends it
                                            // directly to the search weblet path.
                                            String searchInsideRecordedDataParam="?action=search&searchTextWebAdminHashtableAttributeName="+searchAttributeName+"&matchCase="+(matchCase?"1":"0")+"&includeUrlEncoded="+(includeUrlEncoded?"1":"0")+"&searchRequestHeader="+(searchRequestHeader?"1":"0")+"&searchRequestContent="+(searchRequestContent?"1":"0")+"&searchResponseHeader="+(searchResponseHeader?"1":"0")+"&searchResponseContent="+(searchResponseContent?"1":"0")+"&searchNotInReferer="+(searchNotInReferer?"1":"0")+"&searchNotInCookie="+(searchNotInCookie?"1":"0");
                                            String javaScriptPopupSearch="javascript:PopupWindowSearchInsideRecordedData('"+searchInsideRecordedDataParam+"')";
                                            response.print("<TD NOWRAP style=\"padding-left:6px\"><A HREF=\""+javaScriptPopupSearch+"\" TITLE=\"Search Value in Recorded Session\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
                                            // Check if Var exists ...
                                            if (boundMatchMappedVar!=null) {
                                                // Link to Var
                                                String jsLink="javascript:PopupWindowItemDetails('?displayIndex="+dlCacheItems[dlIndex].getDisplayIndex()+"&jumpToVarHandlerVarName="+URLEncoder.encode(boundMatchMappedVar.getName(),"UTF-8")+"')";
                                                // The var name is URL-encoded as UTF-8 for the query
                                                // part and HTML-escaped for the title attribute and
                                                // the link text.
                                                response.print("<TD NOWRAP style=\"padding-left:6px\"><A HREF=\""+jsLink+"\" TITLE=\"Var "+htmlAttribute(boundMatchMappedVar.getName())+"\">"+Lib.toHtmlText(boundMatchMappedVar.getName())+"</A></TD>");
                                            }
                                        }
                                        // Closes the nested table opened for the result label cell
                                        // before the value cell is written.
                                        response.println("</TR></TABLE></TD>");
                                        // Check if Var exists ...
                                        if (boundMatchMappedVar==null)
                                            response.println("<TD NOWRAP class=\"blackBorder\">"+Lib.toHtmlText(filterResult)+"</TD>");
                                        else {
                                            // Link to Var
                                            String jsLink="javascript:PopupWindowItemDetails('?displayIndex="+dlCacheItems[dlIndex].getDisplayIndex()+"&jumpToVarHandlerVarName="+URLEncoder.encode(boundMatchMappedVar.getName(),"UTF-8")+"')";
                                            // When a var matched, the value cell itself links to
                                            // the item details popup and jumps to that var;
                                            // otherwise the cell above shows the escaped result,
                                            // or "[no match]".
                                            response.println("<TD NOWRAP class=\"blackBorder\"><A HREF=\""+jsLink+"\" TITLE=\"Var "+htmlAttribute(boundMatchMappedVar.getName())+"\">"+Lib.toHtmlText(filterResult)+"</A></TD>");
                                        }
                                        // Closes the result row, which is written for every record
                                        // that is not suppressed.
                                        response.println("</TR>");
                                        // output blank line
                                        if (showResultsOnly!=1)
                                            response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12></TD></TR>");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The total is written after the table is closed, so it appears below all rows.
            response.println("</TABLE>");
            // Check if no data ...
            if (matchCounter==0)
                response.println("<B>[no results]</B><BR>");
            else
                response.println("<B>Total Results: "+matchCounter+"</B><BR>");
        }
        
        // Html Footer
        htmlFooter(response);
    }

    /**
     * Writes everything up to the page title bar: the document head, the body tag, the JavaScript
     * helpers and the help, refresh and close buttons.
     */
    private void htmlHeader(HttpRequest request,HttpResponse response) throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: URL Path Filter</TITLE>");
        // Styles
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // SssiGetHtmlBody supplies the opening BODY tag with the link colours; htmlFooter writes
        // the matching close.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));
        // JavaScript
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        // Runs on every load, so a reused popup window comes to the front.
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarFinderPathFilter.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("}");
        // Always returns true, so the form is sent after the hidden fields have been set from the
        // checkboxes.
        response.println("function SubmitPathFilterFormAction() {");
        response.println("if (document.pathFilterForm.localFormSupressNonMatchingResults.checked == true)");
        response.println("  document.pathFilterForm.supressNonMatchingResults.value = '1';");
        response.println("else");
        response.println("  document.pathFilterForm.supressNonMatchingResults.value = '0';");
        response.println("if (document.pathFilterForm.localFormShowResultsOnly.checked == true)");
        response.println("  document.pathFilterForm.showResultsOnly.value = '1';");
        response.println("else");
        response.println("  document.pathFilterForm.showResultsOnly.value = '0';");
        response.println("return true;");
        response.println("}");
        response.println("function PopupWindowSearchInsideRecordedData(params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
        response.println("}");
        // window.open with a fixed window name reuses one "ItemDetails" window for repeated
        // clicks; the search and help popups do the same with their own names.
        response.println("function PopupWindowItemDetails(params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("// -->");
        response.println("</script>");
        // Title
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Var Finder - URL Path Filter</B>&nbsp;&nbsp;&nbsp;(Post-Processing of Encrypted URL Paths)</FONT></TD>");
        // print (?,Refresh,Close) Buttons
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
        // The refresh link is a plain request without form fields, so unless the request path
        // carries them, the reload shows the settings last stored in WebAdminHashtable.
        response.println("<TD ALIGN=CENTER><A HREF=\""+htmlAttribute(request.getRequest())+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        // COLSPAN=6 matches the six cells of the button and label rows.
        response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        response.println("<HR SIZE=1>");
    }
    
    /**
     * Closes the BODY and HTML elements opened by htmlHeader, so it must be the last output of
     * execute.
     */
    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }

    /**
     * The leading space lets the result be appended directly after the last attribute of the INPUT
     * tag.
     */
    private static String checked(boolean checked) {
        if (checked)
            return(" CHECKED");
        else
            return("");
    }

    /**
     * Same pattern as checked: returns " SELECTED" with a leading space, or an empty string.
     */
    private static String selected(boolean selected) {
        if (selected)
            return(" SELECTED");
        else
            return("");
    }

    // escapes a value for use inside a double-quoted HTML attribute
    private static String htmlAttribute(String value) {
        // A null value is returned unchanged, and string concatenation in the callers then writes
        // the text "null".
        if (value==null)
            return(value);
        // The "&" must be replaced first, or the entities added by the later replacements would be
        // escaped again. For example, "a<b" gives "a&lt;b"; replacing "&" last would turn that
        // into "a&amp;lt;b".
        return(value.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;"));
    }

    /**
     * Builds a select list with five options: match positions 1 to 4 and 0 for "last match". Only
     * the option equal to intValue is marked SELECTED, and any other value leaves all of them
     * unmarked.
     */
    private String selectTextMatch(String name,int intValue) {
        StringBuffer sb=new StringBuffer();
        sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\">");
        {
            sb.append("<OPTION VALUE=\"1\""+selected(intValue==1)+">1. first match</OPTION>");
            sb.append("<OPTION VALUE=\"2\""+selected(intValue==2)+">2. second match</OPTION>");
            sb.append("<OPTION VALUE=\"3\""+selected(intValue==3)+">3. third match</OPTION>");
            sb.append("<OPTION VALUE=\"4\""+selected(intValue==4)+">4. fourth match</OPTION>");
            sb.append("<OPTION VALUE=\"0\""+selected(intValue==0)+">last match</OPTION>");
        }
        sb.append("</SELECT>");
        return(sb.toString());
    }

}
