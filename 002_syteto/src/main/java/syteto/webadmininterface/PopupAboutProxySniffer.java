/*
 * Builds the HTML for the "Manufacturer, Version and License" popup of the web admin interface,
 * with one weblet method that writes the whole page straight to the HTTP response. execute either
 * emits a short error page when no GUI license key is loaded, or writes the full page:
 * manufacturer and contact rows, JVM memory figures with a garbage-collection link, the request
 * timeout, the GUI license details, the local exec agent ticket, an optional purchase box and the
 * acknowledgements list. htmlHeader writes the head, the JavaScript popup helpers and the title
 * bar, and htmlFooter closes the document. Every page written through execute opens with
 * htmlHeader and ends with htmlFooter.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentTicket;
import syteto.execagent.ExecAgentTicketLoader;
import syteto.execagent.ExecAgentTicketManager;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferLicense;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;

/**
 * Weblet with no instance fields: each call to execute reads shared static settings and license
 * state, or loads the ticket file, and writes the page fresh.
 */
public class PopupAboutProxySniffer implements HttpdWebletInterface {
  
  /**
   * Image path used throughout as a spacer, sized by the WIDTH and HEIGHT attributes at each use.
   */
  private static String IMG_TRANSP = "/syteto/webadmininterface/htdocs/XXXXXX.gif";

  private static String IMG_GERMAN = "/syteto/webadmininterface/htdocs/HomepageGerman.gif";
  private static String IMG_ENGLISH = "/syteto/webadmininterface/htdocs/HomepageEnglish.gif";

  private static String HOME_ENGLISH = "http://www.maker.example/index_en.html";
  
  // URI of the product website
  private static String PRODUCT_ENGLISH = "http://www.product.example";
  
  /**
   * Address printed in the contact row both as the mailto target and as the visible link text.
   */
  private static String MAILTO = "direct@maker.example";
  
  /**
   * Renders the popup for one request; the page content depends on ProxySnifferSettings.key, the
   * optional "action" parameter, the JVM memory state and the local exec agent ticket file.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
    
    // No valid license key available
    if (ProxySnifferSettings.key == null) {
      // Even the error page goes through htmlHeader and htmlFooter, so the browser still gets a
      // complete document with the close button and scripts.
      htmlHeader(request, response);
      response.println("<B>Invalid GUI License Key</B>");
      htmlFooter(response);
      return;
    }
    
    // Perform some administrative functions first
    if (request.getParameterString("action").equalsIgnoreCase("gc")) {
      // Requested by the "Run GC" link built below; the collection runs before the memory figures
      // are read, so the page shown after the click reflects it.
      Runtime.getRuntime().gc();
    }
      
    // Display the window now
    htmlHeader(request, response);
    
    // Display the manufacturer
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP><B>Manufacturer:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</B></TD>");
    response.println("<TD VALIGN=TOP NOWRAP>");
    response.println("<B>Beispiel Engineering GmbH, Switzerland</B>.<BR>&copy; 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011 - All Rights Reserved.<BR>");
    response.println("<A HREF=\"javascript:PopupProductPage()\"><B>http://www.product.example</B></A><BR>");
    response.println("</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP><B>Contact:</B></TD>");
    response.println("<TD VALIGN=TOP NOWRAP><A HREF=\"mailto:" + MAILTO + "\">" + MAILTO + "</A> (Support and Sales)</TD>");
    response.println("</TR>");
    response.println("<TR><TD COLSPAN=2><HR SIZE=1></TD></TR>");
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP><B>Version:</B></TD>");
    response.println("<TD VALIGN=TOP NOWRAP>");
    response.print("<B>V4.6-Z</B>&nbsp;&nbsp;(December 28, 2011)");
    
    // Converts bytes to decimal megabytes, for example 52,428,800 free bytes become 52.4288 before
    // formatting; free and total are read separately, so they may come from slightly different
    // moments.
    float free = (float)Runtime.getRuntime().freeMemory() / (float)1000000;
    float total = (float)Runtime.getRuntime().totalMemory() / (float)1000000;
    // Link points back at this request's own value from getRequest with action=gc appended, so
    // clicking it reloads the popup and triggers the collection above.
    String gcLabel = "<A HREF=\"" + request.getRequest() + "?action=gc" + "\">Run GC</A>";
    response.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
              + "Memory:&nbsp;&nbsp;Free=" + Lib.formatFloat(free,2) + " MB" + ","
              + "&nbsp;"
              + "Total=" + Lib.formatFloat(total,2) + " MB"
              + "&nbsp;&nbsp;&nbsp;"
              + gcLabel);
    
    response.println("</TD>");
    response.println("</TR>");
    
    response.println("<TR>");
    response.println("<TD NOWRAP>GUI Timeout:</TD>");
    // Shows the timeout configured in the server properties, in seconds.
    response.println("<TD NOWRAP>" + httpdProperties.getRequestTimeout() + " sec</TD>");
    response.println("</TR>");
    
    response.println("<TR><TD COLSPAN=2><HR SIZE=1></TD></TR>");
    
    // Runs before any ProxySnifferLicense static field is read below, because boundToHost,
    // licenseType, validUntil and maxProductVersion are all taken from that class after this call.
    ProxySnifferLicense.setKeyInfo();
    String licensedTo = "GUI License Key ";
    if (ProxySnifferLicense.boundToHost) {
      licensedTo += "(bound to host)";
    }
    licensedTo += ":";
    
    // Update the info about the currently used license key 
    if (ProxySnifferSettings.key.isOnlyDemo() == false) {
      licensedTo += "&nbsp;&nbsp;&nbsp;" + ProxySnifferSettings.key.toString();
    } else {
      licensedTo += "&nbsp;&nbsp;&nbsp;---";
    }
    
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP COLSPAN=2><B>" + licensedTo + "</B></TD>");
    response.println("</TR><TR>");
    response.println("<TD VALIGN=TOP COLSPAN=2>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      // The three license values are inserted into the HTML as they are, with no escaping.
      response.println("<TR><TD VALIGN=TOP NOWRAP>GUI License Type:&nbsp;</TD><TD VALIGN=TOP NOWRAP>"+ProxySnifferLicense.licenseType+"</TD></TR>");
      response.println("<TR><TD VALIGN=TOP NOWRAP>Valid Until:&nbsp;</TD><TD VALIGN=TOP NOWRAP><FONT COLOR=\"RED\">"+ProxySnifferLicense.validUntil+"</FONT></TD></TR>");
      response.println("<TR><TD VALIGN=TOP NOWRAP>Valid up to:&nbsp;</TD><TD VALIGN=TOP NOWRAP>"+ProxySnifferLicense.maxProductVersion+"</TD></TR>");
      response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR>");
    
    // This note and the purchase box further down share the same demo-key condition, so they
    // appear together or not at all.
    if (ProxySnifferSettings.key.isOnlyDemo() == true) {
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4></TD></TR>");
      response.println("<TR>");
      response.println("<TD COLSPAN=2>Note: The Free Edition cannot be combined with Load Generators (Exec Agents) of the Professional Edition, but the Free Edition supports to <A HREF=\"javascript:PopupGCL()\">rent additional Load Generators in the Amazon Cloud</A>.</TD>");
      response.println("</TR>");
    }
    response.println("<TR><TD COLSPAN=2><HR SIZE=1></TD></TR>");
    
    // Update the info about the local exec agent license ticket
    String exec_ticket_headline = "Local Exec Agent License Ticket";
    // A new loader is created on every request, so the ticket file is read again each time the
    // popup is shown.
    ExecAgentTicketLoader execTLoader = new ExecAgentTicketLoader();
    boolean loadOk = execTLoader.loadFromFile(7993);
    
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP COLSPAN=2><B>" + exec_ticket_headline + "</B></TD>");
    response.println("</TR>");
    
    // Both a successful load and a non-null ticket are required; if either fails the fallback row
    // states the restriction from ExecAgentTicketManager.V instead.
    if (loadOk == true && execTLoader.getLoadedTicket() != null) {
      ExecAgentTicket t = execTLoader.getLoadedTicket();
      response.println("<TR><TD COLSPAN=2>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR><TD NOWRAP>Ticket ID:&nbsp;</TD><TD NOWRAP>" + t.getTicketNumber() +  "</TD></TR>");
      
      // Check for max users
      if (t.getMaxUsers() == -1) {
        response.println("<TR><TD NOWRAP>Max. Virtual Users:&nbsp;</TD><TD NOWRAP>unlimited" + "</TD></TR>");
      } else {
        response.println("<TR><TD NOWRAP>Max. Virtual Users:&nbsp;</TD><TD NOWRAP>" + t.getMaxUsers() +    "</TD></TR>");
      }
      
      // Check for end date
      if (t.hasRestrictTicketEndDate() == false) {
        response.println("<TR><TD NOWRAP>Valid Until:&nbsp;</TD><TD NOWRAP><FONT COLOR=\"RED\">Infinite: No Expiration Date</FONT></TD></TR>");
      } else {
        // The end month is used directly as an index into ZoneTime.MONTH_STRING, so it must fall
        // within that array's bounds or the page fails with an exception.
        String tEndDate = 
                ZoneTime.MONTH_STRING[t.getTicketEndMonth()] + " " + t.getTicketEndDay() + ", " + t.getTicketEndYear();
        response.println("<TR><TD NOWRAP>Valid Until:&nbsp;</TD><TD NOWRAP><FONT COLOR=\"RED\">Expires " + tEndDate + "</FONT></TD></TR>");
      }
      
      // Version limit is built as "V" plus major, a dot and minor, so major 5 and minor 1 print as
      // "V5.1".
      response.println("<TR><TD VALIGN=TOP NOWRAP>Valid up to:&nbsp;</TD><TD VALIGN=TOP NOWRAP>" + 
              "V" + t.getMaxMajorPrxVersion() + "." + t.getMaxMinorPrxVersion() + "</TD></TR>");
      response.println("</TABLE>");
      response.println("</TD></TR>");
    } else {
      response.println("<TR>");
      response.println("<TD VALIGN=TOP NOWRAP COLSPAN=2>Local Exec Agent restricted to " + ExecAgentTicketManager.V + " virtual users</TD>");
      response.println("</TR>");  
    }
    
    // Closes the outer table opened after htmlHeader; all rows above, in every branch, sit inside
    // it.
    response.println("</TABLE>");
    
    response.println("<P>");
    
    // Purchase box is written only for a demo key, between the license table and the disclaimer.
    if (ProxySnifferSettings.key.isOnlyDemo() == true) {
    // Display the way how to buy the Proxy Sniffer
    response.println("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0 BGCOLOR=\"#D3DDF1\"><TR><TD>");
    response.println("<FONT COLOR=\"RED\"><B>Purchase Professional Edition of Proxy Sniffer.</B></FONT><BR>");
    response.println("<IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=6><BR>");
    response.println("<B>Visit our online shop to purchase Professional Edition licenses or ");
    response.println("mail to<BR>direct@maker.example to get a binding offer.</B><BR><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=5><BR>");
    response.println("We are sure to give you one of the best price/performance ratio ever seen for a professional web load test tool.");
    response.println("Visit our website <A HREF=\"javascript:PopupProductPage()\">www.product.example</A> and ");
    response.println("take a look at <A HREF=\"javascript:PopupHowToBuy()\">How to Buy</A>.");
    response.println("</TD></TR></TABLE>");
    response.println("<P>");
    }

    // Disclaimer is written on every page that passed the key check, whatever the license type.
    response.println("BY USING THIS PRODUCT YOU AGREE IMPLICIT, THAT THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.");
    
    response.println("<BR><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=24><BR>");
    
    // Acknowledgements table; its license links call PopupExternalLicense, defined in htmlHeader,
    // with a fixed name per library.
    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    response.println("<TR><TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Acknowledgements / Included Products&nbsp;</B></TD></TR>");
    response.println("<TR><TD NOWRAP BGCOLOR=\"#DDDDDD\">");
    response.println("&nbsp;- All PDF reports are generated by using the free iText PDF library: <A HREF=\"http://www.lowagie.com/iText\" TARGET=\"_BLANK\">http://www.lowagie.com/iText</A>&nbsp;<BR>");
    response.println("&nbsp;- This product includes the <A HREF=\"http://www.jcraft.com/jzlib/index.html\" TARGET=\"JZlib\">JZlib</A> library from JCraft: <A HREF=\"javascript:PopupExternalLicense('JZlib')\">JZlib License</A><BR>");
    response.println("&nbsp;- This product uses the SmallXMLParser by Alex Example: <A HREF=\"http://www.xmlparser.example\" TARGET=\"_BLANK\">http://www.xmlparser.example</A>&nbsp;<BR>");
    response.println("&nbsp;- This product includes software developed by Chris Example: <A HREF=\"http://www.nekohtml.example/neko/doc/html/index.html\" TARGET=\"_BLANK\">CyberNeko HTML Parser</A>&nbsp;<BR>");
    response.println("&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense('NekoHTML')\">NekoHTML License</A><BR>");
    response.println("&nbsp;- This product uses <A HREF=\"http://xstream.codehaus.org\" TARGET=\"_BLANK\">XStream</A> to serialize objects to XML and back again: <A HREF=\"javascript:PopupExternalLicense('XStream')\">XStream License</A><BR>");
    response.println("&nbsp;- This product includes software developed by the Apache Software Foundation: <A HREF=\"http://www.apache.org\" TARGET=\"_BLANK\">http://www.apache.org</A>&nbsp;<BR>");
    response.println("&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense('Apache/Xerces')\">Apache/Xerces License</A><BR>");
    response.println("&nbsp;- This product includes software developed by the Community Grid Labs. For further information&nbsp;<BR>&nbsp;&nbsp;&nbsp;&nbsp;contact the Community Grid Labs at <A HREF=\"http://communitygrids.iu.edu\" TARGET=\"_BLANK\">http://communitygrids.iu.edu</A>.&nbsp;<BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense('NaradaBrokering')\">NaradaBrokering License</A>&nbsp;<BR>");
    response.println("&nbsp;- This product includes software developed by Sam Example: <A HREF=\"http://davenport.sourceforge.net/ntlm.html\" TARGET=\"_BLANK\">http://davenport.sourceforge.net/ntlm.html</A>&nbsp;<BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense('NTLMv2')\">License</A>&nbsp;<BR>");
    response.println("&nbsp;- This product accesses at runtime an unmodified library of the <A HREF=\"http://xhtmlrenderer.dev.java.net/\" TARGET=\"_BLANK\">The Flying Saucer Project</A><BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense('LGPL')\">LGPL License</A>. On request we give you a free copy of the flying saucer source code R7.&nbsp;<BR>");
    // Relative link, so it opens a page served by the same web server that serves this popup.
    response.println("&nbsp;- This product uses a <A HREF=\"/syteto/femtowebserver/test/Welcome.html\" TARGET=\"_BLANK\">Femto Web Server</A>&nbsp;");
    
    
    response.println("</TD></TR>");
    response.println("</TABLE>");
    
    // Complete the HTML page
    htmlFooter(response);
  }
    
  /**
   * Writes everything up to and including the horizontal rule under the title bar; callers must
   * write body content afterwards and finish with htmlFooter.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
    
    response.println("<HTML>");
    response.println("<HEAD>");
    // Declares ISO-8859-1 and an immediate expiry, so the browser refetches the page and the
    // memory and license figures are current on each opening.
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Manufacturer, Version and License</TITLE>");
    
    response.println("<STYLE TYPE=\"text/css\">");
    response.println("<!--");
    response.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
    response.println("//-->");
    response.println("</STYLE>");
    
    response.println("</HEAD>");
    
    // Body tag comes from SssiGetHtmlBody, which receives the request and the link colour
    // attributes.
    response.println(syteto.webadmininterface.SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    
    response.println("window.focus();");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    
    // Function for the 'javascript:PopupWindowClose()' link
    response.println("function PopupWindowClose() {");
    // Returns focus to the window that opened the popup, but only if it still exists, before
    // closing itself.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    
    // Function for 'javascript:PopupExternalHtml()' links
    response.println("function PopupExternalHtml(windowName, windowTitleB64, htmlFileB64) {");
    // Both arguments are concatenated into the query string without further encoding, so callers
    // must pass values that are already safe in a URL.
    response.println("F = window.open(\"/syteto/webadmininterface/PopupExternalHtml?windowTitleB64=\" + windowTitleB64 + \"&htmlFileB64=\" + htmlFileB64, windowName, \"width=900,height=620,resizable=yes,scrollbars=yes\");");
    response.println("}");
    
    // Function for the 'javascript:PopupExternalLicense()' links
    response.println("function PopupExternalLicense(license) {");
    // License name from the acknowledgements links is passed as a plain query parameter to the
    // license weblet.
    response.println("F = window.open(\"/syteto/webadmininterface/PopupExternalLicenseWeblet?license=\" + license, \"ExternalLicense\", \"width=600,height=400,resizable=yes,scrollbars=yes\");");
    response.println("}");
    
    response.println("function PopupProductPage() {");
    // Target URL is Base64-encoded for CGI use and resolved by the redirect weblet; the window
    // name gets the current time in milliseconds, so each page render yields a distinct name
    // instead of reusing a window a previous page opened.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI(PRODUCT_ENGLISH) + "\", \"ProductWebSite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
    response.println("function PopupHowToBuy() {");
    // Same redirect pattern as PopupProductPage, with the purchase page as target.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.product.example/purchase_en.html") + "\", \"HowToBuyWebSite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
     response.println("function PopupGCL() {");
    // Same redirect pattern again, opening the cloud load generator site linked from the demo
    // note.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.cloudload.example") + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
    response.println("// -->");
    response.println("</script>");
    
    
    // Title bar: logo, spacer, page title and, on the right, a close button with its caption, both
    // calling PopupWindowClose.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Manufacturer, Version and License</B></FONT></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    response.println("<TD><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");

    response.println("<HR SIZE=1>");
  }
  
  /**
   * Closes the body and document opened by htmlHeader; execute calls it on both the error path and
   * the normal path.
   */
  private void htmlFooter(HttpResponse response) {
    response.println("</BODY>");
    response.println("</HTML>");
  }
  
}
