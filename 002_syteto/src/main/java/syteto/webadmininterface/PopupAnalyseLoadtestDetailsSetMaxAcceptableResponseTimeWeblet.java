/*
 * Renders a popup page with two iframes side by side: a 600×400 list view on the left and a
 * 300×400 modify view on the right. Both iframes get the request's key and targetIndex parameters.
 * htmlHeader must run first. It writes the head, the popup helper scripts and the icon bar, and it
 * opens the body. execute then writes the iframe table, and htmlFooter closes the body and html
 * tags opened by the header.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.IOException;

/**
 * Web-Administration Interface: Popup-Window "Analyse Loadtest Details - Set Maximum Acceptable Response Time".
 */
public class PopupAnalyseLoadtestDetailsSetMaxAcceptableResponseTimeWeblet implements HttpdWebletInterface {
    /**
     * The page reads key and targetIndex but does no lookup itself. It only forwards them to the
     * iframes and to the Refresh link, so what the page shows depends entirely on the two iframe
     * weblets.
     */
    public void execute(HttpRequest request, HttpResponse response,
                        HttpdProperties webletProperties) throws Exception
    {
        // key is HTML-escaped every time it is put into a URL below, because each URL ends up
        // inside a double-quoted attribute.
        String key = request.getParameter("key");
        int targetIndex = request.getParameterAsInt("targetIndex");
        htmlHeader(request, response, key, targetIndex);
        // A single table row holds both iframes as separate cells with VALIGN=TOP, so their top
        // edges line up.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // List
        String iframeURL = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsListMaxAcceptableResponseTimeIframeWeblet?key="
                + escapeHtml(key) + "&targetIndex=" + targetIndex;
        // The NAME attribute gives the left frame a fixed name, ListMaxAcceptIframe, which scripts
        // or link targets can address.
        String iframeElement = "<IFRAME SRC=\"" + iframeURL
                + "\" WIDTH=\"600\" HEIGHT=\"400\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"ListMaxAcceptIframe\" style=\"margin-top:0px; border-width:1px; border-color:#000000; border-style:solid\"></IFRAME>";
        response.println("<TD VALIGN=TOP>" + iframeElement + "</TD>");
        // Modify Settings
        iframeURL = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsModifyMaxAcceptableResponseTimeIframeWeblet?key="
                + escapeHtml(key) + "&targetIndex=" + targetIndex;
        // The right frame is half as wide with scrolling off, and an 18px left margin separates it
        // from the list frame.
        iframeElement = "<IFRAME SRC=\"" + iframeURL
                + "\" WIDTH=\"300\" HEIGHT=\"400\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"ModifyMaxAcceptIframe\" style=\"margin-left:18px\"></IFRAME>";
        response.println("<TD VALIGN=TOP>" + iframeElement + "</TD>");
        response.println("</TR></TABLE>");
        // The footer must come last because the header leaves the BODY element open.
        htmlFooter(response);
    }

    /**
     * Writes everything from the opening HTML tag up to the start of the content area. The body
     * tag comes from SssiGetHtmlBody.htmlBody, and the Refresh link is rebuilt from the current
     * request.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response, String key, int targetIndex) throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        // An EXPIRES value of 0 tells the browser not to reuse a cached copy, so reopening the
        // popup fetches fresh content.
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Modify Max. Acceptable Response Time</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        // Popup Windows
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        // The inline script brings the popup to the front whenever it is loaded or reloaded.
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        // Before closing, the script returns focus to the window that opened the popup, but only
        // if that opener still exists and is open.
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("}");
        response.println("// -->");
        response.println("</script>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // Icons bar
        String imgHrefHelp =
                "<A HREF=\"javascript:PopupHelp()\">" +
                "<IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\">" + "</A>";
        String imgHrefClose =
                "<A HREF=\"javascript:PopupWindowClose()\">" +
                "<IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0>" + "</A>";
        // Refresh points to request.getRequest() with only key and targetIndex appended, so a
        // reload keeps those two parameters and drops any others.
        String imgHrefReload =
                "<A HREF=\"" + request.getRequest() + "?key=" + escapeHtml(key) +
                     "&targetIndex=" + targetIndex + "\">" +
                "<IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0>" + "</A>";
        String versionText =
                "<A HREF=\"javascript:PopupWindowAboutProxySniffer()\">" +
                "<IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\">" + "</A>";
        response.println("<TD NOWRAP>" + versionText + "</TD>");
        // A 40×1 image sets the horizontal gap between the logo and the title.
        response.println("<TD NOWRAP>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0>" + "</TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: " +
                "Arial, Helvetica" + "\"><B>" +
                "Modify Maximum Acceptable Response Time" + "</B></FONT></TD>");
        // WIDTH=100% with ALIGN=RIGHT pushes the icon table to the right edge of the header row.
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        // The icon row and the label row below both have six cells in the same order (icon, gap,
        // icon, gap, icon, gap). Keep the two rows in step when adding or moving icons, or the
        // labels will no longer sit under their icons.
        response.println("<TD ALIGN=CENTER>" + imgHrefHelp + "</TD>");
        response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>" + "</TD>");
        response.println("<TD ALIGN=CENTER>" + imgHrefReload + "</TD>");
        response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1>" + "</TD>");
        response.println("<TD ALIGN=CENTER>" + imgHrefClose + "</TD>");
        response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1>" + "</TD>");
        response.println("</TR>");
        // A spacer row spanning all six columns adds 2px between the icons and their labels.
        response.println("<TR><TD COLSPAN=6>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2>" + "</TD></TR>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER>" + "<SPAN CLASS=\"icontext\">" + "Help" + "</SPAN>" + "</TD>");
        response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>" + "</TD>");
        response.println("<TD ALIGN=CENTER>" + "<SPAN CLASS=\"icontext\">" + "Refresh" + "</SPAN>" + "</TD>");
        response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1>" + "</TD>");
        response.println("<TD ALIGN=CENTER>" + "<SPAN CLASS=\"icontext\">" + "Close" + "</SPAN>" + "</TD>");
        response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1>" + "</TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        // A thin rule plus a 3px-high image separates the header from the iframe table that
        // execute writes next.
        response.println("<HR SIZE=1>");
        response.println("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
    }

    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }

    /**
     * Returns " CHECKED" with a leading space so it can be concatenated straight into an INPUT
     * tag. It returns an empty string when the condition is false.
     */
    private static String checked(boolean condition) {
        if (condition) return " CHECKED";
        else return "";
    }

    /**
     * Escapes the five characters that could end a quoted attribute or start markup. Example:
     * a"b<c becomes a&quot;b&lt;c. A null input gives null, which string concatenation prints as
     * "null". The buffer starts at the input length and grows as entities expand it.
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
