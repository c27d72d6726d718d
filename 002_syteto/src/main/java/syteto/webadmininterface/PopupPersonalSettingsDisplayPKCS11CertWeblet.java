/*
 * Serves a popup page that shows one PKCS#11 certificate chain chosen by index. On each request it
 * asks the proxy admin connection for the current PKCS#11 configuration, writes the page header,
 * prints the selected chain as text blocks, and closes the page. The header and footer are written
 * whatever the index is, so an index with no matching entry gives a complete page with an empty
 * body.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
*
* Display PKCS11 Certificate
*
*/

public class PopupPersonalSettingsDisplayPKCS11CertWeblet implements HttpdWebletInterface {
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpProperties) throws Exception {

        // Index into the configuration's certificate items; only 0 up to length minus 1 selects an
        // entry, and it is checked further down, not here.
        int pkcs11CertIndex = httpRequest.getParameterAsInt("pkcs11CertIndex");

        // A new admin connection object is built per request from the shared WebAdmin host and
        // port, so the page always reflects the proxy's configuration at request time.
        ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
        PKCS11Config pkcs11Config = proxyAdminNetCmd.getPKCS11Config(true);


        htmlHeader(httpRequest, httpResponse);

        PKCS11ConfigCertificateItem[] pkcs11ConfigCertItems=pkcs11Config.getCertificateItems();
        // A null item array, a negative index, or an index at or past the end skips all output
        // between header and footer; for example, with 2 items an index of 2 shows an empty page.
        if (pkcs11ConfigCertItems!=null && pkcs11CertIndex>=0 && pkcs11CertIndex<pkcs11ConfigCertItems.length) {
            X509Certificate[] x509certChain = pkcs11ConfigCertItems[pkcs11CertIndex].getX509CertificateChain();
            String keyUsage = pkcs11ConfigCertItems[pkcs11CertIndex].getKeyUsageAsString();
            // Element 0 of the chain is the certificate itself, labelled "Certificate"; each later
            // element is labelled "Issuer [i]" and separated by a rule, so a chain of 3 gives
            // Certificate, Issuer [1], Issuer [2].
            for (int i=0; i<x509certChain.length; i++) {
                if (i==0) {httpResponse.println("<B>Certificate</B><BR>");}
                else {httpResponse.println("<HR SIZE=1>");httpResponse.println("<B>Issuer ["+i+"]</B><BR>");}
                httpResponse.print("<PRE>");
                // The certificate is rendered with its own toString text and printed without a
                // line break, so the key usage line for the first element lands inside the same
                // PRE block.
                httpResponse.print(""+x509certChain[i]);
                // Key usage belongs to the selected item, so it is printed once, after the first
                // certificate only.
                if (i==0) {
                    httpResponse.println("Key Usage: "+keyUsage);
                }
                httpResponse.println("</PRE>");
            }
        }

        // Closes the BODY and HTML elements opened by the header, which SssiGetHtmlBody started.
        htmlFooter(httpResponse);
    }

    /**
     * Writes the document head, the body tag from SssiGetHtmlBody, the popup scripts and the
     * toolbar with logo, title, Help and Close icons; it must run before any page content.
     */
    private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
        httpResponse.println("<HTML>");
        httpResponse.println("<HEAD>");
        httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        httpResponse.println("<TITLE>PRX: PKCS#11 Certificate</TITLE>");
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
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpDeleteUrl.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("function PopupNotImplemented() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        httpResponse.println("}");
        httpResponse.println("");
        // Returns focus to the window that opened this popup, when it still exists, before closing
        // the popup itself.
        httpResponse.println("function PopupWindowClose() {");
        httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        httpResponse.println("window.close();");
        httpResponse.println("return false;");
        httpResponse.println("}");
        httpResponse.println("// -->");
        httpResponse.println("</script>");
        // Toolbar layout: logo, spacer, title, then a right-aligned inner table whose first row
        // holds the icons and whose third row holds their labels.
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">PKCS#11 Certificate</SPAN></TD>");
        httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        // A two-pixel spacer row spanning the four cells of the icon rows.
        httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</TD>");
        httpResponse.println("</TR></TABLE>");
        httpResponse.println("<HR SIZE=1>");
    }

    /**
     * Only ends the document; nothing is flushed or closed here.
     */
    private void htmlFooter(HttpResponse httpResponse) {
        httpResponse.println("</BODY>");
        httpResponse.println("</HTML>");
    }
}
