/*
 * Serves a popup with two modes chosen by the "action" parameter: an empty action renders a file
 * picker made of two directory-navigator iframes, and "loadFile" reads the chosen .prxdat dump and
 * sends its records to the proxy admin. The file iframe gets a Base64-encoded JavaScript URL
 * template that points back to this same request path with action=loadFile and the current
 * sessionIndex, so picking a file reloads the popup in load mode. Both modes open with htmlHeader,
 * which writes the page head, the toolbar and the JavaScript functions the body calls, and end
 * with htmlFooter. Any other action value writes nothing.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class PopupLoadDataWeblet implements HttpdWebletInterface {

    public PopupLoadDataWeblet() {}

    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties prop) throws Exception {

        // sessionIndex chooses where loaded records go: 0 replaces the main recording, and 1 and 2
        // fill alternate record vectors 0 and 1. Negative values are clamped to 0. A value above 2
        // matches no case in the switch, so the file is read but nothing is sent to the admin.
        int sessionIndex     = req.getParameterAsInt   ("sessionIndex");
        if (sessionIndex < 0) sessionIndex = 0;

        String action = req.getParameterString("action");

        String dirActionB64 = "";

        if (action.equalsIgnoreCase("loadFile")) {

            String inputFileB64  = req.getParameterString  ("inputFileB64");
            // The path arrives Base64-encoded because the file navigator puts the encoded name in
            // place of the %FileNameB64% placeholder in the template built in picker mode;
            // decodeForCGI turns it back into a plain file path.
            String inputFile = Base64Decoder.decodeForCGI(inputFileB64);


            htmlHeader(req, resp, sessionIndex);
            // The path comes from the request, so it is escaped before it is written into the
            // page.
            resp.println("inputFile = " + escapeHtml(inputFile));

            ProxyDataDump proxyDataDump = new ProxyDataDump();

            // The finally block closes the stream even when readObject throws. The exception then
            // leaves execute after the header has already been written.
            DataInputStream is = new DataInputStream(new FileInputStream(inputFile));
            try {
                proxyDataDump.readObject(is);
            } finally {
                is.close();
            }

            proxyDataDump.decompressAllRequestContent();

            Vector v = proxyDataDump.getProxyData();

            // Each request builds its own admin command object from WebAdmin's static host and
            // port.
            ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);

            switch (sessionIndex) {
                case 0:
                    {
                        // Loading into slot 0 clears the main recording before the new vector is
                        // set, removes all page-break actions, resets response tests with the
                        // arguments -9999 and "[any]", and applies the session filter stored in
                        // the dump.
                        admin.clearRecord();
                        admin.setRecordVector(v);
                        admin.deleteAllPageBreakActions();
                        admin.cleanupPageBreakActions();

                        // reset [any] test
                        admin.resetAllHttpResponseTests(-9999, "[any]");
                        // set session filter and store it in the web admin hashtable
                        admin.setSessionFilter(proxyDataDump.getSessionFilter());
                        // The filter is also copied into WebAdminHashtable, and the load-test
                        // option key is removed so that no value set before this load remains
                        // stored there.
                        proxyDataDump.getSessionFilter().writeToWebAdminHashtable();
                        WebAdminHashtable.removeAttribute("PopupCreateLoadtestWeblet-optionSaveAndCompile");
                        break;
                    }
                case 1:
                    {
                        admin.setAlternateRecordVector(0, v);
                        break;
                    }
                case 2:
                    {
                        admin.setAlternateRecordVector(1, v);
                        break;
                    }
            }

            // refreshMainMenuAndClose comes from htmlHeader. It sends the opener's parent window
            // to "/" and closes this popup 2000 ms later, so the main menu shows the newly loaded
            // data.
            resp.println("<script type=\"text/javascript\">");
            resp.println("<!--");
            resp.println("refreshMainMenuAndClose();");
            resp.println("// -->");
            resp.println("</script>");

            htmlFooter(resp);
        }

        else if (action.length() == 0){

            // An empty action shows the picker: a warning box, then a table whose left cell holds
            // the directory tree and whose right cell holds the file list.
            htmlHeader(req, resp, sessionIndex);

            resp.println("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD>");
            resp.println("<B><FONT COLOR=\"RED\">Warning: the Session Cutter will not load any enhancements which have been made on the recorded session</FONT></B><BR>");
            resp.println("Variable Handler definitions, Inner Loop definitions and special Response Content Test definitions will <B>not be loaded</B>.<BR>");
            resp.println("Please use the <B>Project Navigator</B> to load all session data.");
            resp.println("</TD></TR></TABLE>");

            resp.println("<BR>&nbsp;<BR>");


            resp.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>");
            resp.println("<TR>");


            // (Top, left:) Small Directory Tree Iframe
            String dirActionFlatB64 = Base64Encoder.encodeForCGI("parent.PopupLoadDataSmallFilesIframe.location.reload();");

            // The tree iframe gets a JavaScript action that reloads the frame named
            // PopupLoadDataSmallFilesIframe. That name must match the NAME given to the file
            // iframe below, or picking a directory will not refresh the file list.
            resp.println("<TD VALIGN=TOP>");
            String QS_PARAMETER = "?javascriptSelectActionB64=" + dirActionFlatB64;
            int width = 290;
            int height = 370;
            String src = "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet" + QS_PARAMETER;
            resp.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PopupStoreDataIframe\"></IFRAME>");
            resp.println("</TD>");


            // (Top, right:) Small Files IFrame
            resp.println("<TD>");


            // Inner Table:
            resp.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");

            String QS2_PARAMETER = req.getRequest() + "?loadFileB64=%FileNameB64%";

            resp.println("<TR BGCOLOR=\"#CCCCCC\"><TD VALIGN=TOP>&nbsp;&nbsp;Saved&nbsp;<BR>&nbsp;&nbsp;Sessions:&nbsp;</TD><TD NOWRAP>");

            // The ".prxdat" extension is passed Base64-encoded as the file navigator's extension
            // filter.
            String filter = Base64Encoder.encodeForCGI(".prxdat");
            // Example: with request path P and sessionIndex 1, the template is
            // javascript:parent.location.replace('P?action=loadFile&sessionIndex=1&inputFileB64=%FileNameB64%').
            // The navigator fills the placeholder with the encoded file name. location.replace
            // swaps the popup's page without adding a history entry.
            dirActionB64 = Base64Encoder.encodeForCGI("javascript:parent.location.replace('" + req.getRequest() + "?action=loadFile&sessionIndex=" + sessionIndex + "&inputFileB64=%FileNameB64%')");

            String QS3_PARAMETER = "?fileExtensionFilterB64=" + filter + "&selectUrlHrefActionB64=" + dirActionB64;
            width = 290;
            height = 360;
            src = "/syteto/webadmininterface/DirectoryNavigatorSmallFilesIframeWeblet" + QS3_PARAMETER;
            resp.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"PopupLoadDataSmallFilesIframe\"></IFRAME>");

            resp.println("</TD></TR>");
            resp.println("<TR  BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD></TR>");
            resp.println("</TABLE>");


            resp.println("</TD>");


            resp.println("</TR>");
            resp.println("</TABLE>");

            htmlFooter(resp);
        }
    }


    // escapes text for safe output inside HTML
    private static String escapeHtml(String text) {
        // String.valueOf turns null into the text "null" instead of throwing. The ampersand is
        // replaced first so that the entities added by the later replacements are not escaped a
        // second time.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


    /**
     * Writes everything from the HTML element up to the opening body, so it must run before any
     * page content. The Refresh link carries only sessionIndex and no action parameter, so
     * refreshing returns to the picker for the same target slot.
     */
    private void htmlHeader(HttpRequest req, HttpResponse resp, int sessionIndex) throws IOException {

        String refresh = req.getRequest() + "?sessionIndex=" + sessionIndex;

        resp.println("<HTML>");
        resp.println("<HEAD>");
        resp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        resp.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        resp.println("<TITLE>PRX: Load Recorded Session</TITLE>");
        resp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        resp.println("</HEAD>");

        resp.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));


        resp.println("<script type=\"text/javascript\">");
        resp.println("<!--");
        resp.println("window.focus();");
        resp.println("function PopupWindowAboutProxySniffer() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        resp.println("}");
        resp.println("function PopupHelp() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpSessionCutter.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        resp.println("}");
        resp.println("function PopupNotImplemented() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        resp.println("}");
        resp.println("function PopupWindowClose() {");
        resp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        resp.println("window.close();");
        resp.println("return false;");
        resp.println("}");
        resp.println("function refreshMainMenuAndClose() {");
        // The opener's parent is checked first so that a closed main window is not focused or
        // redirected. The popup still schedules its own close.
        resp.println("if (window.opener.parent && !window.opener.parent.closed)");
        resp.println("{");
        resp.println("   window.opener.parent.focus();");
        resp.println("   window.opener.parent.location.href = \"/\";");
        resp.println("}");
        resp.println("window.setTimeout(\"window.close()\", 2000);");
        resp.println("}");
        resp.println("// -->");
        resp.println("</script>");

        resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        resp.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        resp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        resp.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Session Cutter - Load Recorded Session</B></FONT></TD>");

        resp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        resp.println("<TR>");
        resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        resp.println("<TD ALIGN=CENTER><A HREF=\"" + refresh + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        resp.println("</TR>");

        resp.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

        resp.println("<TR>");
        resp.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        resp.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Refresh</FONT></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        resp.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        resp.println("</TR>");
        resp.println("</TABLE>");

        resp.println("</TD>");
        resp.println("</TR></TABLE>");

        resp.println("<HR SIZE=1>");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");


    }

    /**
     * Closes the BODY opened through SssiGetHtmlBody in htmlHeader, and the HTML element.
     */
    private void htmlFooter(HttpResponse resp) {
        resp.println("</BODY>");
        resp.println("</HTML>");
    }
}
