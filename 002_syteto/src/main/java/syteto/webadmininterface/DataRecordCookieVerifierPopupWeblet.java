/*
 * Renders the Cookie Verifier popup page, which replays the cookie traffic of the recorded proxy
 * data records held in the session's display list cache and flags cookies a client sent before it
 * had received them. The form options are stored in WebAdminHashtable under keys starting with
 * "CookieVerifier.", so they carry over between requests until a reset clears them. For each item
 * in cache order, the Cookie request headers are first checked against a CookieHandler, and then
 * the item's Set-Cookie response headers are added to that same handler. A cookie therefore only
 * counts as received for the requests of later items. The page is written in a fixed order:
 * header, form, summary placeholder, table, summary script and footer.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Cookie;
import syteto.utils.CookieHandler;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Weblet that builds the whole page in one pass. It keeps no fields, so all state lives in the
 * session cache, in WebAdminHashtable and in the locals of execute.
 */
public class DataRecordCookieVerifierPopupWeblet  implements HttpdWebletInterface
{
/**
 * Writes the complete response. The loop over the items depends on the cookie handler and the
 * warning map growing item by item, so the items must be processed in order and within a single
 * call.
 */
public void execute( HttpRequest req, HttpResponse rsp, HttpdProperties httpdProperties )
    throws Exception
    {
    // Loads the records shown in the admin list from the session; the order of this array decides
    // which cookies count as received earlier.
    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.getFromSession( req );
    DisplayListCacheItem[] items = displayListCache.getItemList();


    // ==================
    //  Get parameters
    // ==================

    String actionRequest = req.getParameterString("action");

    // Reset clears every stored option before the reads below, so those reads fall back to their
    // defaults: warnings only on, the other options off, and no filter.
    if( actionRequest.equalsIgnoreCase("resetInputForm") )
        {
        syteto.webadmininterface.WebAdminHashtable.removeAttributeStartsWith("CookieVerifier.");
        }

    // Stored values are read first, so a request with no action, such as a popup opened fresh,
    // shows the settings last saved.
    boolean displayWarningsOnly        = syteto.webadmininterface.WebAdminHashtable.getBoolean("CookieVerifier.displayWarningsOnly"        , true  );
    boolean showCookiePath             = syteto.webadmininterface.WebAdminHashtable.getBoolean("CookieVerifier.showCookiePath"             , false );
    boolean showCookieExpirationDate   = syteto.webadmininterface.WebAdminHashtable.getBoolean("CookieVerifier.showCookieExpirationDate"   , false );
    boolean showOriginalHttpHeaderLine = syteto.webadmininterface.WebAdminHashtable.getBoolean("CookieVerifier.showOriginalHttpHeaderLine" , false );
    String filterCookieName            = syteto.webadmininterface.WebAdminHashtable.getString ("CookieVerifier.filterCookieName"           , "").trim();

    // Browsers leave unchecked checkboxes out of a form post, so only an explicit value of 1 turns
    // an option on; any other value turns it off and is saved as false.
    if( actionRequest.equalsIgnoreCase("updateInputForm") )
        {
        displayWarningsOnly        = (req.getParameterAsInt("displayWarningsOnly"       ) == 1);
        syteto.webadmininterface.WebAdminHashtable.putBoolean("CookieVerifier.displayWarningsOnly", displayWarningsOnly );

        showCookiePath             = (req.getParameterAsInt("showCookiePath"            ) == 1);
        syteto.webadmininterface.WebAdminHashtable.putBoolean("CookieVerifier.showCookiePath", showCookiePath );

        showCookieExpirationDate   = (req.getParameterAsInt("showCookieExpirationDate"  ) == 1);
        syteto.webadmininterface.WebAdminHashtable.putBoolean("CookieVerifier.showCookieExpirationDate", showCookieExpirationDate );

        showOriginalHttpHeaderLine = (req.getParameterAsInt("showOriginalHttpHeaderLine") == 1);
        syteto.webadmininterface.WebAdminHashtable.putBoolean("CookieVerifier.showOriginalHttpHeaderLine", showOriginalHttpHeaderLine );
        
        // The filter is trimmed before it is stored; an empty string turns name filtering off
        // further down.
        filterCookieName = req.getParameterString("filterCookieName").trim();
        syteto.webadmininterface.WebAdminHashtable.putString("CookieVerifier.filterCookieName", filterCookieName );
        }


    // ==================
    //  Create webpage
    // ==================

    htmlHeader( req, rsp );


    // ==================
    //  Display Form
    // ==================

    rsp.println("<FORM style=\"display:inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
    // Every submit carries this action, including the automatic submit fired by each checkbox's
    // onclick, so every change goes through the update branch above.
    rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"updateInputForm\">");

    // The checkboxes post the value 1, which matches the == 1 test in the update branch.
    rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:7px\">");
    rsp.println("<TR>");
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><INPUT TYPE=\"CHECKBOX\" NAME=\"displayWarningsOnly\" VALUE=\"1\""                                                                                    + checked(displayWarningsOnly      ) + " onclick=\"this.form.submit();\"></TD>");
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Display Warnings Only</B>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><INPUT TYPE=\"CHECKBOX\" NAME=\"showCookiePath\" VALUE=\"1\""                                                                                           + checked(showCookiePath           ) + " onclick=\"this.form.submit();\"></TD>");
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;Show Cookie Path&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><INPUT TYPE=\"CHECKBOX\" NAME=\"showCookieExpirationDate\" VALUE=\"1\""                                                                                 + checked(showCookieExpirationDate ) + " onclick=\"this.form.submit();\"></TD>");
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;Show Expiration Date&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><INPUT TYPE=\"CHECKBOX\" NAME=\"showOriginalHttpHeaderLine\" VALUE=\"1\""                                                                               + checked(showOriginalHttpHeaderLine) + " onclick=\"this.form.submit();\"></TD>");
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;Show Original HTTP Header Line&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");

    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><B>Filter Cookie Name:</B>&nbsp;</TD>");
    // The filter text is escaped with Lib.toHtmlText because it is written back into an attribute
    // value.
    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\" style=\"padding-left:2px;padding-right:5px\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" SIZE=25 MAXLENGTH=2048 NAME=\"filterCookieName\" VALUE=\"" + Lib.toHtmlText(filterCookieName) + "\"></TD>");

    rsp.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\" style=\"padding-right:5px\"><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Submit\"></TD>");
    rsp.println("</TR>");
    rsp.println("</TABLE>");
    rsp.println("</FORM>");

    // Placeholder for the summary, which is known only after every row has been processed; the
    // script at the end of the page replaces its contents.
    rsp.println("<SPAN ID=\"verifierSummaryText\">In Process ... Please wait</SPAN><BR>");


    // ==================
    //   Display Table
    // ==================

    CookieHandler cookieHandler = new CookieHandler();

    // key = name of a cookie transmitted before it was received
    HashMap projectedRemovePersType1 = new HashMap();

    // The header columns that depend on an option must match the optional cells written in both
    // row branches below, or the columns will not line up.
    rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:7px\">");
    rsp.println("<TR BGCOLOR=\"#DDDDDD\">");
    rsp.println("<TD NOWRAP class=\"blackBorderStandard\" ALIGN=RIGHT><B>Item No.</B></TD>");
    rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>T/R</B></TD>");
    rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Host</B></TD>");
    if( showCookiePath           ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Path</B></TD>");
    if( showCookieExpirationDate ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Expires</B></TD>");
    rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Cookie Name</B></TD>");
    rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Cookie Value</B></TD>");
    if( showOriginalHttpHeaderLine ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\"><B>Original HTTP Header Line</B></TD>");
    rsp.println("</TR>");

    // For each item ...
    for( int itemIndex = 0; itemIndex < items.length; itemIndex++ )
        {
        // Items without a data record, or whose record has no request, add no rows and add nothing
        // to the cookie handler.
        ProxyDataRecord dataRecord = items[itemIndex].getProxyDataRecord();

        // Transmitted Cookies in HTTP Request
        if( (dataRecord != null) && dataRecord.hasHttpRequest() )
            {
            // The host, the plain path (with "/" used when it is null) and the SSL flag of the
            // request are the lookup keys for cookies received before this point.
            syteto.proxysniffer.HttpRequest request = dataRecord.getHttpRequest();
            String host = request.getHost();
            String plainUrlPath = request.getPlainFile();
            if( plainUrlPath == null ) plainUrlPath = "/";
            Vector httpHeader = request.getHeader();
            if( httpHeader != null )
                {
                for( int t = 0; t < httpHeader.size(); t++ )
                    {
                    String headerLine = (String) httpHeader.elementAt(t);
                    // A header qualifies only when the name before the colon is "cookie" (ignoring
                    // case) and at least one character follows the colon, for example "Cookie:
                    // a=1; b=2".
                    int p = headerLine.indexOf(":");
                    if( (p > 0) && headerLine.substring(0,p).trim().equalsIgnoreCase("cookie") && (p < headerLine.length()-1) )
                        {
                        // The unparsed value is kept separately because remainder is used up while
                        // the loop parses it.
                        String remainder = headerLine.substring(p+1).trim();
                        String originalHttpHeaderValue = new String(remainder);

                        // Parse Cookie rest line
                        while( remainder.trim().length() > 0 )
                            {
                            // Name and value pairs are consumed from the front of remainder until
                            // it is blank.
                            String cookieName = "???", cookieValue = "???";

                            // A pair needs a non-empty name before "=". Text with no "=", or
                            // starting with "=", ends the loop, and any pairs after it are not
                            // shown.
                            int p1 = remainder.indexOf("=");
                            if( p1 > 0 )
                                {
                                cookieName = remainder.substring(0,p1).trim();
                                remainder  = remainder.substring(p1+1);

                                String parseError = "??? [parsing error]";
                                int p2 = remainder.indexOf(";");
                                // Three cases: no ";" means this is the last pair; a ";" at the
                                // very start gives an empty value; otherwise the value runs up to
                                // the ";". Trace for "a=1; b=2": name "a", value "1", rest " b=2";
                                // next pass gives name "b", value "2", rest "".
                                if( p2 == -1 ) { cookieValue = new String(remainder.trim()); remainder = ""; }
                                else if( p2 == 0) { cookieValue = ""; remainder = remainder.substring(1); }
                                else { cookieValue = remainder.substring(0,p2); remainder = remainder.substring(p2+1); }

                                // Test if cookie was received before in a HTTP response
                                Vector dummy = cookieHandler.getMatchList( host, plainUrlPath, request.useSSL() );
                                // Becomes true when the handler holds a cookie of the same name
                                // that applies to this host, path and SSL flag. The expiry shown
                                // comes from the first such match, and stays empty when there is
                                // no match or the cookie has no expiry.
                                boolean countCookiesFoundWasIncreased = false;
                                String cookieValidity = "";
                                for( int i = 0; i < dummy.size(); i++ )
                                    {
                                    // Names are compared exactly with compareTo, so case matters.
                                    if( ((Cookie)dummy.elementAt(i)).COK_Name.compareTo( cookieName ) == 0 )
                                        {
                                        countCookiesFoundWasIncreased = true;
                                        Date expires = ((Cookie)dummy.elementAt(i)).COK_Expires;
                                        if( expires != null ) cookieValidity = ZoneTime.dateToShortString( expires, "GMT", false );
                                        break;
                                        }
                                    }

                                // An unmatched name is added as a map key, so a name sent without
                                // a match several times appears only once in the warning summary.
                                if( countCookiesFoundWasIncreased == false ) 
                                    projectedRemovePersType1.put( cookieName, "" );

                                // The filter is an exact, case-sensitive name match; filtered
                                // cookies are still checked and can still reach the warning map,
                                // but they add no row.
                                boolean isFiltered = false;
                                if( filterCookieName.length() > 0 )
                                    if( cookieName.compareTo( filterCookieName ) != 0 )
                                        isFiltered = true;

                                // Display
                                if( (isFiltered == false) && (displayWarningsOnly == false || (displayWarningsOnly == true && countCookiesFoundWasIncreased == false)) )
                                    {
                                    // Rows for unmatched cookies get a pink background, the same
                                    // colour used by the warning summary.
                                    String bgcolor = countCookiesFoundWasIncreased ? "" : " BGCOLOR=\"#EEA9A9\"";
                                    rsp.println("<TR " + bgcolor + ">" );
                                    // The item number links to the details popup defined in
                                    // htmlHeader, passing the item's display index.
                                    rsp.println("<TD NOWRAP class=\"blackBorderStandard\" ALIGN=RIGHT BGCOLOR=\"WHITE\"><A HREF=\"javascript:PopupWindowItemDetails('" + items[itemIndex].getDisplayIndex() + "')\" class=\"smallFormText\">" + items[itemIndex].getDisplayIndex() + "</A></TD>");
                                    rsp.println("<TD NOWRAP class=\"blackBorderStandard\" BGCOLOR=\"WHITE\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 TITLE=\"Transmitted in HTTP Request\"></TD>");
                                    rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(host) + "</TD>");
                                    if( showCookiePath           ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(plainUrlPath)  + "</TD>");
                                    if( showCookieExpirationDate ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookieValidity) + "</TD>");
                                    rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookieName)  + "</TD>");
                                    rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookieValue) + "</TD>");
                                    if( showOriginalHttpHeaderLine ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(originalHttpHeaderValue) + "</TD>");
                                    rsp.println("</TR>");
                                    }
                                }
                            else
                                {
                                // error, exit while parsing loop
                                break;
                                }
                            }
                        }
                    }
                }

            // Received Cookies in HTTP Response
            if( dataRecord.hasHttpResponse() )
                {
                // Response cookies are added after this item's request cookies were checked, so a
                // cookie set by an item's response never satisfies that same item's request.
                Vector responseHeader = dataRecord.getHttpResponse().getHeader();
                if( responseHeader != null )
                    {
                    for( int t = 0; t < responseHeader.size(); t++ )
                        {
                        String headerLine = (String) responseHeader.elementAt(t);
                        int p = headerLine.indexOf(":");
                        // Same header test as for requests, but for "set-cookie"; each matching
                        // line becomes one Cookie.
                        if( (p > 0) && headerLine.substring(0,p).trim().equalsIgnoreCase("set-cookie") && (p < headerLine.length()-1) )
                            {
                            headerLine = headerLine.substring(p+1).trim();
                            String originalHttpHeaderValue = new String(headerLine);

                            // Built from the header value together with the request path and host,
                            // which are passed to the Cookie constructor.
                            Cookie cookie = new Cookie( headerLine, plainUrlPath, host );
                            // Stores the cookie in the handler, where getMatchList calls for later
                            // items can find it.
                            cookieHandler.setCookie( cookie );

                            boolean isFiltered = false;
                            if( filterCookieName.length() > 0 )
                                if( cookie.COK_Name.compareTo( filterCookieName ) != 0 )
                                    isFiltered = true;

                            // Display
                            if( (isFiltered == false) && (displayWarningsOnly == false) )
                                {
                                String cookieValidity = "";
                                if( cookie.COK_Expires != null ) cookieValidity = ZoneTime.dateToShortString( cookie.COK_Expires, "GMT", false );
                                rsp.println("<TR>");
                                rsp.println("<TD NOWRAP class=\"blackBorderStandard\" ALIGN=RIGHT BGCOLOR=\"WHITE\"><A HREF=\"javascript:PopupWindowItemDetails('" + items[itemIndex].getDisplayIndex() + "')\" class=\"smallFormText\">" + items[itemIndex].getDisplayIndex() + "</A></TD>");
                                rsp.println("<TD NOWRAP class=\"blackBorderStandard\" BGCOLOR=\"WHITE\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 TITLE=\"Received in HTTP Response\"></TD>");
                                // The host column shows the cookie's domain here, not the request
                                // host used in the request rows.
                                rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookie.COK_Domain) + "</TD>");
                                if( showCookiePath           ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookie.COK_Path)  + "</TD>");
                                if( showCookieExpirationDate ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookieValidity) + "</TD>");
                                rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookie.COK_Name ) + "</TD>");
                                rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(cookie.COK_Value) + "</TD>");
                                if( showOriginalHttpHeaderLine ) rsp.println("<TD NOWRAP class=\"blackBorderStandard\">" + Lib.toHtmlText(originalHttpHeaderValue) + "</TD>");
                                rsp.println("</TR>");
                                }
                            }
                        }
                    }
                }
            }
        }

    // The table is closed before the script so that the summary is only computed once every item
    // has been processed.
    rsp.println("</TABLE>");

    rsp.println("<script type=\"text/javascript\">");
    rsp.println("<!--");
    // Default summary, kept when no cookie was sent before it was received.
    String verifierSummaryText = "<SPAN style=\"background-color:#D1DFF5\">&nbsp;<B>[Ok: No Warnings]</B>&nbsp;</SPAN>";
    if( projectedRemovePersType1.size() > 0 )
        {
        // Passing an empty array makes toArray return a new array of the right size; HashMap gives
        // no order, so the order of names in the summary is not defined.
        String[] cookieNameList = {};
        cookieNameList = (String[]) projectedRemovePersType1.keySet().toArray(cookieNameList);
        StringBuffer cookieNameBuffer = new StringBuffer();
        for( int i = 0; i < cookieNameList.length; i++ )
            {
            // Names are joined with " ; " and each is escaped and shown in bold.
            if( i > 0 ) cookieNameBuffer.append( " ; " );
            cookieNameBuffer.append( "<B>" + Lib.toHtmlText( cookieNameList[i] ) + "</B>" );
            }
        // The warning box uses the same pink as the unmatched request rows.
        String s = "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 style=\"display:inline\"><TR><TD NOWRAP BGCOLOR=\"EEA9A9\">";
        s += "<B>&nbsp;Warning:</B> The following Cookies are transmitted to the Web Server before they are received: " + cookieNameBuffer.toString() + "&nbsp;";
        verifierSummaryText = s + "</TD></TR></TABLE>";
        }
    // The summary markup is placed inside a single-quoted script string, which sets the innerHTML
    // of the placeholder span.
    rsp.println("document.getElementById('verifierSummaryText').innerHTML = '" + verifierSummaryText + "';");
    rsp.println("// -->");
    rsp.println("</script>");


    // Closes the body and html elements opened by htmlHeader.
    htmlFooter( rsp );
    }


/**
 * Writes the head, the body tag and the client-side popup functions the rows depend on, plus the
 * title bar with its icons; it must run before any content.
 */
private void htmlHeader( HttpRequest req, HttpResponse rsp )
    throws IOException
    {
    rsp.println("<HTML>");
    rsp.println("<HEAD>");
    rsp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    rsp.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    rsp.println("<TITLE>PRX: Cookie Verifier</TITLE>");
    rsp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    rsp.println("</HEAD>");
    // The opening body tag comes from SssiGetHtmlBody, with the link colours passed in and the
    // request supplied as context.
    rsp.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",req));

    rsp.println("<script type=\"text/javascript\">");
    rsp.println("<!--");
    // Brings the popup to the front each time the page loads.
    rsp.println("window.focus();");
    rsp.println("function PopupWindowAboutProxySniffer() {");
    rsp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    rsp.println("}");
    rsp.println("function PopupHelp() {");
    rsp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpCookieVerifier.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    rsp.println("}");
    rsp.println("function PopupNotImplemented() {");
    rsp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    rsp.println("}");
    rsp.println("");
    // Called by the item number links in both kinds of row; it opens the details page for the
    // given display index.
    rsp.println("function PopupWindowItemDetails(displayIndex) {");
    rsp.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex=\" + displayIndex, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
    rsp.println("}");
    rsp.println("function PopupWindowSearchInsideRecordedData(params) {");
    rsp.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
    rsp.println("}");
    rsp.println("function PopupWindowClose() {");
    // Returns focus to the opening window when it is still open, then closes this popup.
    rsp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    rsp.println("window.close();");
    rsp.println("}");
    rsp.println("// -->");
    rsp.println("</script>");

    rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    rsp.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    rsp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    rsp.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Cookie Verifier</B></FONT></TD>");
    rsp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    rsp.println("<TR>");
    rsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    rsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowSearchInsideRecordedData('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/recordSearchLight.gif\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Search\"></A></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    // The Refresh icon sends resetInputForm, so refreshing also puts all stored options back to
    // their defaults.
    rsp.println("<TD ALIGN=CENTER><A HREF=\"" + req.getRequest() + "?action=resetInputForm\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    rsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    rsp.println("</TR>");
    // Spacer row spanning all eight cells of the icon row above it.
    rsp.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    rsp.println("<TR>");
    rsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    rsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Search<BR>&nbsp;</SPAN></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    rsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    rsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");
    rsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    rsp.println("</TR>");
    rsp.println("</TABLE>");

    rsp.println("</TD>");
    rsp.println("</TR></TABLE>");
    rsp.println("<HR SIZE=1>");
    }


/**
 * Counterpart of htmlHeader; it is called last in execute.
 */
private void htmlFooter( HttpResponse rsp )
    {
    rsp.println("</BODY>");
    rsp.println("</HTML>");
    }


/**
 * Returns the CHECKED attribute, with its leading space, for a true option, and an empty string
 * for false.
 */
private static String checked( boolean x ) { return x ? " CHECKED" : ""; }

}
