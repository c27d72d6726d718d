/*
 * Serves a popup page that replaces the recorded body of one HTTP request with the content of an
 * uploaded file. execute finds the record by displayIndex in the session's DisplayListCache. When
 * action is doUpload, it may check the upload with isValidUrlencoded, sends it to the proxy
 * through ProxyAdminNetCmd, and reloads the cache so the page shows the new state. Each response
 * is written as htmlHeader, then the page body, then htmlFooter. The form on the page posts back
 * to the same request path with action=doUpload, which starts the upload branch on the next call.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;

import java.io.IOException;

/**
 *** Weblet - Replace HTTP Request Content.
 **/
public class DataRecordEditReplaceHttpRequestContentPopupWeblet
    implements HttpdWebletInterface
{

    /**
     * Builds the whole response in one pass. Upload results are only collected in htmlInfo at
     * first and printed after the header, so the header always comes before any status text.
     */
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties)
        throws Exception
    {

        // displayIndex is the record's position in the cached display list, not the record id. The
        // id is sent separately as the hidden dataRecordId field, because the proxy command
        // addresses records by id.
        int displayIndex = httpRequest.getParameterAsInt("displayIndex");
        String action = httpRequest.getParameterString("action");
        // htmlInfo starts as a non-breaking space so the 20-pixel status cell keeps its height
        // when there is nothing to report. newValues becomes true only after a successful replace
        // and controls whether the opener refresh script is written.
        String htmlInfo = "&nbsp;";
        boolean newValues = false;

        //
        // get data from cache
        //
        DisplayListCache displayListCache = new DisplayListCache();
        // The cache is restored from the HTTP session, so the index refers to the list the user
        // last saw. An index no longer present in that list gives null below.
        displayListCache.getFromSession(httpRequest);
        DisplayListCacheItem displayListCacheItem = displayListCache.get(displayIndex);

        // A missing item still gets a complete page (header, warning, footer). The method returns
        // before any record access, since proxyDataRecord would otherwise be taken from null.
        if (displayListCacheItem == null) {
            this.htmlHeader(httpRequest, httpResponse, displayIndex);
            httpResponse.println("<FONT COLOR=\"RED\"><B>Warning: This item is no longer valid.</B></FONT>");
            this.htmlFooter(httpResponse);
            return;
        }

        ProxyDataRecord proxyDataRecord = displayListCacheItem.getProxyDataRecord();
        proxyDataRecord.getHttpRequest();

        if (action.equalsIgnoreCase("doUpload")) {
            HttpUploadFile httpUploadFile = httpRequest.getUploadFile("uploadFile");
            if (httpUploadFile != null) {
                long dataRecordId = httpRequest.getParameterAsLong("dataRecordId");

                // perform upload
                byte dataContent[] = httpUploadFile.getData();

                //
                // validate data
                //
                boolean invalidFormat = false;
                // The check applies only when the recorded request exists and its Content-Type
                // contains x-www-form-urlencoded in any letter case, e.g.
                // 'application/x-www-form-urlencoded; charset=UTF-8'. Content of any other type is
                // passed on unchecked.
                if (proxyDataRecord.hasHttpRequest()) {
                    String contentType = proxyDataRecord.getHttpRequest().getHeaderField("Content-Type");
                    if ((contentType != null) && (contentType.toLowerCase().indexOf("x-www-form-urlencoded") >= 0)) {
                        invalidFormat = !isValidUrlencoded(dataContent);
                    }
                }

                // replace in proxy-sniffer cache
                if (invalidFormat) {
                    // Data that fails the check is not sent to the proxy. Only the message
                    // changes, and the form is shown again for the same record.
                    htmlInfo = "<FONT COLOR=\"RED\"><B>Invalid Data Format:</B> " +
                               "The request content of a HTML form requires URL-encoded data - " +
                               " special characters such blanks, CR or LF are not allowed.</FONT>";
                } else
                if (!(new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort)
                    .replaceRequestContent(dataRecordId, dataContent))) {
                    // Reached when the admin command to WebAdmin.adminHost and WebAdmin.adminPort
                    // returns false. The session cache is not reloaded in this case.
                    htmlInfo = "<FONT COLOR=\"RED\"><B>Error:</B> Replace of request content failed.</FONT>";
                } else {
                    // reload the cache from Proxy Sniffer
                    displayListCache.reloadCacheFromProxySniffer();
                    // After reloading from the proxy, the item is looked up again by the same
                    // displayIndex. This way the page below and the form's dataRecordId come from
                    // the replaced record, not the copy read before the upload.
                    displayListCacheItem = displayListCache.get(displayIndex);
                    proxyDataRecord = displayListCacheItem.getProxyDataRecord();
                    proxyDataRecord.getHttpRequest();
                    newValues = true;
                    // The message reports the uploaded byte count. For example, a 37-byte file
                    // gives 'was set to 37 (bytes)'.
                    htmlInfo = "<FONT COLOR=\"BLUE\"><B>Ok:</B> The request content was " +
                               "successfully replaced. The request header field &quot;Content-Length&quot; " +
                               "was set to " + dataContent.length + " (bytes).</B></FONT>";
                }

            } else {
                // Reached when the multipart request has no file part named uploadFile.
                htmlInfo = "<FONT COLOR=\"RED\"><B>Input Error:</B> No File selected !</FONT>";
            }
        }

        // Written for both the plain display and the after-upload case. It defines
        // RefreshUrlDetailsWindow, which the script below calls, so the header must come first.
        this.htmlHeader(httpRequest, httpResponse, displayIndex);     // display header

        // refresh "URL Details" window after a successful replace
        if (newValues) {
            // Points the opener at the details page for this displayIndex so it shows the new
            // content. It then calls window.focus() on this popup after a 1500 ms delay.
            httpResponse.println("<script type=\"text/javascript\">");
            httpResponse.println("<!--");
            httpResponse.println("RefreshUrlDetailsWindow('" + displayIndex + "');");
            httpResponse.println("window.setTimeout(\"window.focus()\", 1500);");
            httpResponse.println("// -->");
            httpResponse.println("</script>");
        }

        // information text
        httpResponse.println("<B><FONT COLOR=\"RED\">Hint:</FONT></B> in contrast to the most other menus " +
            "of Proxy Sniffer, using this menu allows you to modify directly the recorded data.");
        httpResponse.println("Please note that only static modifications can be done here. If you require that some data of the request content are dynamically");
        httpResponse.println("modified during the execution of a load test you can use the corresponding ");
        httpResponse.println("Var Assigner Icons <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" " +
                             "WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"\"> in the &quot;URL Details / Var Handler&quot; ");
        httpResponse.println("menu.<BR>");


        httpResponse.println("<HR SIZE=1>");

        // informational
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" + 
            "<TR><TD HEIGHT=20>" + htmlInfo + "</TD></TR></TABLE>");

        // -----------------
        // Upload from File  
        // -----------------
        httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" " +
                             "METHOD=\"POST\" ENCTYPE=\"multipart/form-data\">");
        // These hidden fields carry state into the next POST: displayIndex finds the cache item,
        // dataRecordId addresses the proxy command, and action=doUpload selects the upload branch
        // in execute.
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + proxyDataRecord.getId() + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doUpload\">");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP><B>Load from File:&nbsp;&nbsp;</B></TD>");
        // The field name uploadFile must match the name passed to getUploadFile in execute.
        httpResponse.println("<TD NOWRAP><INPUT TYPE=FILE SIZE=80 MAXLENGTH=52428800 NAME=\"uploadFile\" ACCEPT=\"*/*\"></TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Replace HTTP Request Content\"></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</FORM>");

        // footer
        this.htmlFooter(httpResponse);

    }

    // ------------------------------------------------------------------------

    private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, 
        int displayIndex)
        throws IOException
    {

        // Writes the document head, the body tag, the popup's JavaScript helpers, and the title
        // bar with Help, Refresh and Close icons, ending with a rule. The caller writes the page
        // content after it and finishes with htmlFooter.
        httpResponse.println("<HTML>");
        httpResponse.println("<HEAD>");
        httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        httpResponse.println("<TITLE>PRX: Replace HTTP Request Content</TITLE>");
        httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResponse.println("</HEAD>");

        // html body
        httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));

        // JavaScript
        httpResponse.println("<script type=\"text/javascript\">");
        httpResponse.println("<!--");
        // make sure we are the top window
        httpResponse.println("window.focus();");
        // popup browser window: About 
        httpResponse.println("function PopupWindowAboutProxySniffer() {");
        httpResponse.println("F = window.open(" +
            "\"/syteto/webadmininterface/PopupAboutProxySniffer\", " +
            "\"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        // popup browser window: Help 
        httpResponse.println("function PopupHelp() {");
        httpResponse.println("F = window.open(" +
            "\"/syteto/webadmininterface/htdocs/helpReplaceRequestContentData.html\", " +
            "\"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        // popup browser window: Not Implemented
        httpResponse.println("function PopupNotImplemented() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html" + 
            "\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        httpResponse.println("}");
        // JavaScript: close (this) popup
        httpResponse.println("function PopupWindowClose() {");
        // return focus to 'window.opener' before closing ourself.
        httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        httpResponse.println("window.close();");
        httpResponse.println("}");
        // refresh "URL Details" window
        httpResponse.println("function RefreshUrlDetailsWindow(displayIndex) {");
        // Does nothing when the opener is missing or already closed. Otherwise it loads the
        // details page for the given index into the opener.
        httpResponse.println("if (window.opener && !window.opener.closed) { " + 
            "window.opener.location.href = '/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex=' + displayIndex; }");
        httpResponse.println("}");
        // end JavaScript
        httpResponse.println("// -->");
        httpResponse.println("</script>");


        // title
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\">" + 
                             "<IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" " + 
                             "WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\">" + 
                             "<B>Item " + displayIndex + ": Replace HTTP Request Content</B></FONT></TD>");
        httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        // menu icons (close, help ...)
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\">" +
                             "<IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
        // Refresh requests this weblet again with only displayIndex, so the record is shown again
        // without a new upload.
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() + "?displayIndex=" + displayIndex + "\">" +
                             "<IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\">" +
                             "<IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        // menu icons (close, help ...)
        httpResponse.println("</TD>");
        httpResponse.println("</TR></TABLE>");

        // horizontal line separator
        httpResponse.println("<HR SIZE=1>");

    }

    private void htmlFooter(HttpResponse httpResponse)
    {
        // Closes the body and HTML elements begun in htmlHeader. Both the invalid-item path and
        // the normal path of execute end here.
        httpResponse.println("</BODY>");
        httpResponse.println("</HTML>");
    }

    /**
     *** Checks that the data contains only characters allowed in URL-encoded content
     *** (no control characters, blanks, non-ASCII or unsafe characters).
     **/
    public static boolean isValidUrlencoded(byte dataContent[])
    {
        // A character fails if it is a control character or blank (c <= ' '), DEL or beyond ASCII
        // (c >= 0x7f), or one of the listed characters; the blank in the list is already caught by
        // the first test. Percent escapes pass, so 'a=1&b=x%20y' is valid, while 'a=1 b' fails at
        // the blank and a trailing CR LF fails at the CR. Empty data passes because the loop never
        // runs.
        char invalidChars[] = {' ', '<', '>', '#', '{', '}', '|', '\\', '^', '~', '[', ']', '`'};
        // Bytes are decoded with the platform default charset. In ASCII-compatible charsets, any
        // byte above 0x7e decodes to a char at or above 0x7f and is rejected.
        String content = new String(dataContent);
        for (int x = 0; x < content.length(); x++) {
            char c = content.charAt(x);
            if (c <= ' ') {
                return false;
            }
            if (c >= '\u007f') {
                return false;
            }
            for (int y = 0; y < invalidChars.length; y++) {
                if (c == invalidChars[y]) {
                    return false;
                }
            }
        }
        return true;
    }

}
