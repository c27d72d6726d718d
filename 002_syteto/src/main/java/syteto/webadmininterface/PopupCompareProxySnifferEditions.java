/*
 * Renders a fixed popup page that compares a free and a professional edition of the product, as a
 * weblet called by the embedded web server. execute writes the whole response in one pass.
 * htmlHeader opens the document, writes the HEAD, the BODY tag and a script block of popup
 * functions, then draws a title bar. execute then writes the comparison table, its footnotes, a
 * purchase box and a contact table, and htmlFooter closes BODY and HTML. The request is used only
 * to build the BODY tag and the properties are never read, so apart from the timestamped window
 * names in the script every call writes the same markup.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;

import java.io.IOException;

/**
 * Holds no per-request state; all output goes straight to the response passed into execute, so one
 * instance can serve any number of requests.
 */
public class PopupCompareProxySnifferEditions implements HttpdWebletInterface {

    /**
     * Written twice in the contact row, once inside the mailto: href and once as the visible link
     * text, so changing it here updates both.
     */
    private static String MAILTO = "support@loadtest-vendor.example";

    /**
     * Has nothing to initialise; execute works only from its arguments and MAILTO.
     */
    public PopupCompareProxySnifferEditions ( ) {
    }


    /**
     * The order of calls matters: htmlHeader must run first because it opens HTML and BODY and
     * defines the JavaScript functions (PopupCloudOfferTop, PopupHowToBuy, PopupProductPage,
     * PopupWindowClose) that the links below call, and htmlFooter must run last to close the
     * document. An IOException from htmlHeader ends the call before any table markup is written.
     */
    public void execute (
        HttpRequest request,
        HttpResponse response,
        HttpdProperties properties
    ) throws Exception {

        // HTML Header
        htmlHeader( request, response );

        // content

        response.println ( "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 class=\"blackBorderTable\">" );

        // Header row: the feature and free-edition headings use the orange style and the
        // professional heading the blue one. Every later row keeps the same three cells in the
        // same order: feature, free edition, professional edition.
        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorderBgOrange\"><B>" + "Functionality</B></TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorderBgOrange\"><B>Free Edition V4.6-Z</B></TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorderBgBlue\"><B>Professional Edition V4.6-Z</B></TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Maximum number of simulated web users</TD>" );
        // The superscript markers &sup1;, &sup2; and &sup3; in the cells refer to the footnotes
        // written after the table, so a new marker needs a matching footnote line there.
        // PopupCloudOfferTop is defined in the script block that htmlHeader writes.
        response.println ( "<TD NOWRAP class=\"blackBorder\"><B>20 local</B>&nbsp;&nbsp;[ <A HREF=\"javascript:PopupCloudOfferTop()\">+ 100..20,000 from Cloud</A> &sup2;] </TD>" );
        // PopupHowToBuy is also called from the purchase box, so renaming it in the header script
        // means changing both links.
        response.println ( "<TD NOWRAP class=\"blackBorder\"><B><A HREF=\"javascript:PopupHowToBuy()\">200..200,000 local</A></B> &sup1;&nbsp;&nbsp;[+ 100..200,000 from Cloud &sup2;]</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Maximum run duration per load test job</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\"><B>10 minutes local</B>&nbsp;&nbsp;[+ unlimited from Cloud &sup2;]</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\"><B>unlimited</B></TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Support for encrypted connections (HTTPS)</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        // All three cells in this row use VALIGN=TOP because the two lists have different heights
        // (four items against seven); without it the shorter cells would be centred vertically.
        response.println ( "<TD NOWRAP class=\"blackBorder\" VALIGN=TOP>Supported Authentication Methods</TD>" );
        // These cells are built with print so the list markup stays on one output line, and only
        // the closing TD ends the line with println. Both cells repeat the same inline UL style,
        // which keeps the two lists indented the same way.
        response.print ( "<TD NOWRAP class=\"blackBorder\" VALIGN=TOP>" );
        response.print ( "<UL style=\"margin-top:0px; margin-bottom:0px; margin-left:8px; padding-left:8px; padding-top:0px\">" );
        response.print ( "<LI>HTML Form-Based Login</LI>" );
        response.print ( "<LI>HTTP Basic Authentication</LI>" );
        response.print ( "<LI>HTTP Digest Authentication</LI>" );
        response.print ( "<LI>NTLM</LI>" );
        response.print ( "</UL>" );
        response.println ( "</TD>" );
        // Repeats the four methods of the free-edition list and adds three more, which makes this
        // the tallest cell in the row.
        response.print ( "<TD NOWRAP class=\"blackBorder\" VALIGN=TOP>" );
        response.print ( "<UL style=\"margin-top:0px; margin-bottom:0px; margin-left:8px; padding-left:8px; padding-top:0px\">" );
        response.print ( "<LI>HTML Form-Based Login</LI>" );
        response.print ( "<LI>HTTP Basic Authentication</LI>" );
        response.print ( "<LI>HTTP Digest Authentication</LI>" );
        response.print ( "<LI>NTLM</LI>" );
        response.print ( "<LI>Kerberos</LI>" );
        response.print ( "<LI>SSL Authentication using X509 Client<BR>Certificates in PKCS#12 format</LI>" );
        response.print ( "<LI>SSL Authentication using Smart Cards<BR>and HSMs (PKCS#11 security devices)</LI>" );
        response.print ( "</UL>" );
        response.println ( "</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Maximum number of recorded web pages</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">unlimited</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">unlimited</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Maximum number of web pages by using the Web Crawler</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">20</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">unlimited</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Configurable user's think time per web page</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes, 3 - 30 seconds</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes, freely selectable</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Scheduling of load test jobs at predefined times</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">no</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Remote execution of load test jobs</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">only for load generators in the Amazon Cloud</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes &sup1;</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Cluster technology (load releasing clusters)</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">only for load generators in the Amazon Cloud</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes &sup1;</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Number of load generators per cluster</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">max. 20 (Amazon only)</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">up to 100 (local systems) &sup1;, plus 20 (Amazon)</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Branding of PDF reports &amp; own report templates</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">no</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Starting of load tests jobs from the operating system prompt</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">no, only via the GUI</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Starting Proxy Sniffer as a Windows service or as a Unix daemon</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">no</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Sending of SMS and e-mail alert notifications during the load test execution</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">no</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">All other product functionalities</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">fully available</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">fully available</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        // The two &nbsp;<BR> pairs pad the label to three lines so it lines up with the three-line
        // cells beside it.
        response.println ( "<TD NOWRAP class=\"blackBorder\">Supported operating systems<BR>&nbsp;<BR>&nbsp;</TD>" );
        // Both operating-system cells break into exactly three lines with two BR tags. The padding
        // on the label beside them matches that count, so if the number of lines changes here the
        // label padding has to change too.
        response.println ( "<TD NOWRAP class=\"blackBorder\">Windows XP / Vista / 7,<BR>Mac OS X from Version 10.4,<BR>Ubuntu</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Windows XP / Vista / 7 / 2003 / 2008,<BR>as well as all Unix-like systems such as<BR>Solaris, Mac OS X, Linux ...</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">Services: Support and on-site Training</TD>" );
        response.println ( "<TD NOWRAP class=\"blackBorder\">no</TD>" );
        // &sup3; refers to the third footnote, services at extra cost.
        response.println ( "<TD NOWRAP class=\"blackBorder\">yes &sup3;</TD>" );
        response.println ( "</TR>" );

        response.println ( "</TABLE>" );

        // A spacer image stretched by its WIDTH and HEIGHT attributes creates fixed gaps: 8 pixels
        // here before the footnotes, and 20 pixels before and after the purchase box.
        response.println ( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>" );
        response.println ( "<SPAN class=\"foot\">" );
        // The footnote lines follow the order of the markers: &sup1; for rows that depend on the
        // license, &sup2; for the cloud load generators rented per hour, &sup3; for services at
        // extra cost.
        response.println ( "&sup1; Functionality depends on the purchased license<BR>" );
        response.println ( "&sup2; Additional load generators can be rented per hour in the Amazon Data Centers (EC2)<BR>" );
        response.println ( "&sup3; Available at extra cost<BR>" );
        response.println ( "</SPAN>" );

        response.println ( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>" );

        // Single-column purchase box that reuses the blue style of the professional column.
        response.println ( "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 class=\"blackBorderTable\">" );
        response.println ( "<TR>" );
        response.println ( "<TD NOWRAP class=\"blackBorderBgBlue\"><B>Purchase Professional Edition of Proxy Sniffer</B></TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        // The cell content is written with print so the whole box stays on one output line. Spacer
        // images 4 pixels high separate the three sentences.
        response.print ( "<TD NOWRAP class=\"blackBorderBgBlue\">" );
        response.print ( "<FONT COLOR=\"RED\"><B>We are sure to give you one of the best price/performance ratio ever seen for a professional web load and stress testing tool.</B></FONT><BR>" );
        response.print ( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" );
        // Both links call functions from the header script, so they open in new windows through
        // the redirect weblet instead of navigating this popup away.
        response.print ( "Visit our website <A HREF=\"javascript:PopupProductPage()\">www.loadtest-vendor.example</A> and " );
        response.print ( "take a look at <A HREF=\"javascript:PopupHowToBuy()\">How to Buy</A><BR>" );
        response.print ( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" );
        response.print ( "Professional licenses are available for a competitive price." );
        response.println ( "</TD>" );
        response.println ( "</TR>" );

        response.println ( "</TABLE>" );

        response.println ( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>" );

        // The contact table drops the bordered style and uses CELLSPACING=4, so it reads as plain
        // text. The run of &nbsp; after the first label widens the label column so the values line
        // up in one column.
        response.println ( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>" );
        response.println ( "<TR>" );
        response.println ( "<TD VALIGN=TOP NOWRAP><B>Manufacturer:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</B></TD>" );
        response.print ( "<TD VALIGN=TOP NOWRAP>" );
        response.print ( "<A HREF=\"javascript:PopupProductPage()\">http://www.loadtest-vendor.example</A><BR>" );
        response.print ( "Example Engineering Ltd., Switzerland<BR>" );
        response.println ( "</TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        // A spacer row spanning both columns puts a 4-pixel gap between the manufacturer and
        // contact rows.
        response.println ( "<TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD>" );
        response.println ( "</TR>" );

        response.println ( "<TR>" );
        response.println ( "<TD VALIGN=TOP NOWRAP><B>Contact:</B></TD>" );
        response.println ( "<TD VALIGN=TOP NOWRAP><A HREF=\"mailto:" + MAILTO + "\">" + MAILTO + "</A> (Support and Sales)</TD>" );
        response.println ( "</TR>" );

        response.println ( "</TABLE>" );

        // HTML Footer
        htmlFooter( response );
    }


    /**
     * Writes everything before the page content: the HEAD with charset, expiry, title and
     * stylesheet, the BODY tag, the popup script, and a title bar with logo, heading and close
     * button, followed by a rule and an 8-pixel gap. It leaves BODY open for execute, and
     * htmlFooter closes it.
     */
    private void htmlHeader (
        HttpRequest request,
        HttpResponse response
    ) throws IOException {

        response.println ( "<HTML>" );
        response.println ( "<HEAD>" );

        // The page declares ISO-8859-1, so text outside Latin-1 must be written as HTML entities,
        // as the table does with &nbsp; and &sup1;.
        response.println ( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">" );
        // An EXPIRES value of 0 marks the page as already expired, so browsers fetch it again
        // instead of showing a cached copy.
        response.println ( "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">" );
        response.println ( "<TITLE>PRX: Compare Editions</TITLE>" );
        response.println ( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">" );

        response.println ( "</HEAD>" );
        // The BODY tag is the line returned by SssiGetHtmlBody.htmlBody, which receives the link
        // colour attributes (the same blue for unvisited and visited links) and the request.
        response.println ( SssiGetHtmlBody.htmlBody (
            "LINK=\"#0000FF\" VLINK=\"#0000FF\"",
             request
        ) );

        // JavaScript
        response.println ( "<script type=\"text/javascript\">" );
        // The script body sits inside an HTML comment, so browsers without script support do not
        // print it as page text.
        response.println ( "<!--" );
        // Brings the popup to the front, which matters when it is reused while hidden behind
        // another window.
        response.println ( "window.focus();" );
        response.println ( "function PopupWindowAboutProxySniffer() {" );
        // F has no var declaration, so it is a global that every popup function overwrites with
        // the window it opened last.
        response.println ( "F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");" );
        response.println ( "}" );
        response.println ( "function PopupHelp() {" );
        response.println ( "F = window.open(\"/syteto/webadmininterface/htdocs/helpInsertPageBreak_2.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");" );
        response.println ( "}" );
        response.println ( "function PopupNotImplemented() {" );
        response.println ( "F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");" );
        response.println ( "}" );
        response.println ( "" );
        // Returns focus to the window that opened this popup if that window still exists, then
        // closes this one. The close button in the title bar calls it.
        response.println ( "function PopupWindowClose() {" );
        response.println ( "if (window.opener && !window.opener.closed) window.opener.focus();" );
        response.println ( "window.close();" );
        response.println ( "}" );
        response.println ( "function PopupProductPage() {" );
        // Each external link goes through GenericRedirectWeblet, with the target URL encoded by
        // Base64Encoder.encodeForCGI into the targetB64 query parameter.
        // System.currentTimeMillis() is appended to the window name when the page is rendered.
        // Each render therefore uses its own name, so a click opens a fresh window instead of
        // reusing one opened from an earlier render of the page.
        response.println ( "F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI ( "http://www.loadtest-vendor.example" ) + "\", \"ProductWebSite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");" );
        response.println ( "}" );
        response.println ( "function PopupCloudOfferTop() {" );
        response.println ( "F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI ( "http://www.loadtest-vendor.example/cloud" ) + "\", \"CloudOfferTop" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");" );
        response.println ( "}" );
        response.println ( "function PopupGCL() {" );
        response.println ( "F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI ( "http://www.cloud-partner.example" ) + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");" );
        response.println ( "}" );
        response.println ( "function PopupHowToBuy() {" );
        response.println ( "F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI ( "http://www.loadtest-vendor.example/purchase_en.html" ) + "\", \"HowToBuyWebSite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");" );
        response.println ( "}" );
        response.println ( "// -->" );
        response.println ( "</script>" );

        // header of the HTML page

        response.println ( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>" );

        response.println ( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0></TD>" );

        // A spacer 40 pixels wide separates the 135-pixel logo from the heading.
        response.println ( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>" );

        response.println ( "<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Proxy Sniffer - Compare Editions</B></FONT></TD>" );

        // close button right

        response.println ( "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>" );
        // The enclosing cell has WIDTH=100% and ALIGN=RIGHT, so it takes up the leftover width and
        // this nested table sits at the right edge. The table stacks the close icon, a 2-pixel gap
        // and the word Close, each row ending in an 8-pixel spacer.
        response.println ( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" );
        response.println ( "<TR>" );
        // Calls PopupWindowClose from the header script.
        response.println ( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>" );
        response.println ( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
        response.println ( "</TR>" );
        response.println ( "<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>" );
        response.println ( "<TR>" );
        response.println ( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>" );
        response.println ( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
        response.println ( "</TR>" );
        response.println ( "</TABLE>" );
        response.println ( "</TD>" );

        response.println ( "</TR></TABLE>" );

        // A thin rule followed by an 8-pixel gap separates the title bar from the content that
        // execute writes next.
        response.println ( "<HR SIZE=1>" );

        response.println ( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>" );
    }


    /**
     * Closes the BODY and HTML elements that htmlHeader opened; call it only after all content has
     * been written.
     */
    private void htmlFooter ( HttpResponse response ) {

        response.println ( "</BODY>" );
        response.println ( "</HTML>" );
    }
}
