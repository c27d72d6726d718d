/*
 * Serves a popup page for viewing and editing the krb5.conf file held by the proxy, reached
 * through ProxyAdminNetCmd read and write calls. Each request first reads the stored file; the
 * action parameter then decides what fills the text area: "copyTemplateToInput" swaps in
 * KerberosConfig.KRB5_TEMPLATE without saving, "saveFile" writes the submitted text and reads it
 * back, and any other value shows the file as stored. The page then offers Save, Reload and
 * template forms that all post back to the same request, plus a status line after a save attempt.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
*
* Display and edit krb5.conf.
*
*/

public class PopupPersonalSettingsEditKerberosConfigWeblet implements HttpdWebletInterface {
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpProperties) throws Exception {

        ProxyAdminNetCmd pnc = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
        // The file is read on every request, even when a later branch replaces the text shown.
        Vector<String> file = pnc.readAsciiTextFile("krb5.conf");

        StringBuffer fileText=new StringBuffer();
        // Each line goes through Lib.toHtmlText and gets a trailing newline before it is placed in
        // the TEXTAREA; a 3-line file yields 3 newline-terminated lines.
        for(int i=0; i<file.size(); i++) {fileText.append(Lib.toHtmlText(file.elementAt(i))+"\n");}


        String action=httpRequest.getParameterString("action");

        // Matching ignores case, so "CopyTemplateToInput" works too; only the displayed text
        // changes, the stored file stays as it was until Save is pressed.
        if (action.equalsIgnoreCase("copyTemplateToInput")) {
            fileText=new StringBuffer();
            for(int i=0; i<KerberosConfig.KRB5_TEMPLATE.length; i++) {fileText.append(Lib.toHtmlText(KerberosConfig.KRB5_TEMPLATE[i])+"\n");}
        }

        // Stays false unless the save branch sets it; it is only reported when the action is
        // saveFile.
        boolean saved=false;
        if (action.equalsIgnoreCase("saveFile")) {
            String resourceFromForm=httpRequest.getParameterString("fileTextInput");
            Vector<String> fileFromForm=new Vector<String>();

            // BufferedReader splits on \n, \r or \r\n, so browser line endings are stripped:
            // "a\r\n\r\nb" becomes the lines "a", "" and "b", and an empty submission gives zero
            // lines.
            BufferedReader br=new BufferedReader(new StringReader(resourceFromForm));
            String line=br.readLine();
            while(line!=null) {
                fileFromForm.addElement(line);
                line=br.readLine();
            }
            br.close();

            // After writing, the file is read again so the text area shows what the proxy actually
            // holds rather than the submitted text.
            saved=pnc.writeAsciiTextFile("krb5.conf", fileFromForm);
            Vector<String> fileFromProxy=pnc.readAsciiTextFile("krb5.conf");

            fileText=new StringBuffer();
            for(int i=0; i<fileFromProxy.size(); i++) {fileText.append(Lib.toHtmlText(fileFromProxy.elementAt(i))+"\n");}
        }

        // The header is written only after all proxy calls, so an exception from them leaves no
        // partial page from this method.
        htmlHeader(httpRequest, httpResponse);


        // The Save form posts the text area back to this same request URL, escaped for the
        // attribute, with action=saveFile.
        httpResponse.println("<FORM style=\"display:inline\"  ACTION=\""+toHtmlAttribute(httpRequest.getRequest())+"\" METHOD=POST>");
        httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"saveFile\">");
        httpResponse.println("<TEXTAREA NAME=\"fileTextInput\" COLS=115 ROWS=26 style=\"border-width: 1px; border-color:#666666; border-style: solid;\">"+fileText.toString()+"</TEXTAREA><BR>");
        httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Save\" style=\"margin-top:6px\">");
        httpResponse.println("</FORM>");

        // The Reload form sends no action field, so execute takes neither branch and simply shows
        // the stored file.
        httpResponse.println("<FORM style=\"display:inline;margin-left:20px\" ACTION=\""+toHtmlAttribute(httpRequest.getRequest())+"\" METHOD=POST>");
        httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Reload\" style=\"margin-top:6px\">");
        httpResponse.println("</FORM>");

        // Posts only action=copyTemplateToInput; the current text area content is not sent and is
        // replaced by the template.
        httpResponse.println("<FORM style=\"display:inline;margin-left:20px\" ACTION=\""+toHtmlAttribute(httpRequest.getRequest())+"\" METHOD=POST>");
        httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"copyTemplateToInput\">");
        httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Copy Template to Input Form\" style=\"margin-top:6px\">");
        httpResponse.println("</FORM>");

        // The status line appears only after a save attempt; a success carries the short time from
        // ZoneTime.dateToShortString(false).
        if (action.equalsIgnoreCase("saveFile")) {
            if (saved) {
                httpResponse.println("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">File Saved - "+ZoneTime.dateToShortString(false)+"</FONT><BR>");
            } else {
                httpResponse.println("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">Error: File Not Saved. Hint: Check Output of Proxy Sniffer Console</FONT><BR>");
            }
        }
        
        htmlFooter(httpResponse);
    }

    /**
     * Same layout as the other popup headers, with an extra Refresh icon and a help link to the
     * kerberosAuth section.
     */
    private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
        httpResponse.println("<HTML>");
        httpResponse.println("<HEAD>");
        httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        httpResponse.println("<TITLE>PRX: Edit Kerberos Configuration</TITLE>");
        httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResponse.println("</HEAD>");
        httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",httpRequest));
        httpResponse.println("<script type=\"text/javascript\">");
        httpResponse.println("<!--");
        httpResponse.println("window.focus();");
        httpResponse.println("function PopupWindowAboutProxySniffer() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("function PopupHelp() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html#kerberosAuth\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("function PopupNotImplemented() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        httpResponse.println("}");
        httpResponse.println("");
        httpResponse.println("function PopupWindowClose() {");
        httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        httpResponse.println("window.close();");
        httpResponse.println("return false;");
        httpResponse.println("}");
        httpResponse.println("// -->");
        httpResponse.println("</script>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Edit Kerberos Configuration (krb5.conf)</SPAN></TD>");
        httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        // Refresh is a plain link to the current request URL, so it reloads without any action and
        // discards unsaved edits.
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+toHtmlAttribute(httpRequest.getRequest())+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        // The spacer row spans all six cells of the icon rows, which hold Help, Refresh and Close
        // with their spacers.
        httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</TD>");
        httpResponse.println("</TR></TABLE>");
        httpResponse.println("<HR SIZE=1>");
    }

    /**
     * Only ends the document opened by htmlHeader and SssiGetHtmlBody.
     */
    private void htmlFooter(HttpResponse httpResponse) {
        httpResponse.println("</BODY>");
        httpResponse.println("</HTML>");
    }

    /**
     * Escapes the five characters that can end or break a quoted HTML attribute; all other
     * characters pass through unchanged, and null gives "". For example, /x?a="1"&b becomes
     * /x?a=&quot;1&quot;&amp;b.
     */
    private static String toHtmlAttribute(String value) {
        if (value == null) {return "";}
        // The initial capacity is the input length; each escape grows the buffer beyond it, for
        // example one '&' adds 4 characters.
        StringBuilder sb = new StringBuilder(value.length());
        // Works one char at a time, so surrogate pairs and all other non-escaped characters are
        // copied unchanged.
        for (int i=0; i<value.length(); i++) {
            char c = value.charAt(i);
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
