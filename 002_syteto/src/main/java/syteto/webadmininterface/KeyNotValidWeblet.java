/*
 * Writes an HTML page that explains why the license key was rejected, picking one of four pages.
 * execute first compares the static ProxySnifferSettings.key with the edition flag; if they don't
 * match, it writes a fixed page and returns. Otherwise it validates a fresh TestKey and branches
 * on its error code to an "expired" page or an "invalid" page that lists the validation log. Every
 * branch follows the same order: htmlHeader, body, printManufacturer, htmlFooter. The
 * noHtmlPageHeader request parameter (value 1) drops the title bar and its close script.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.TestKey;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Has no fields: each page is built from static settings, the request and a TestKey created per
 * call.
 */
public class KeyNotValidWeblet implements HttpdWebletInterface {
  
  //***************
  //*** execute ***
  //***************
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
    //
    // Prepare the HTTP request parameter
    //
    boolean noHtmlPageHeader = (httpRequest.getParameterAsInt("noHtmlPageHeader") == 1);
    
    //
    // Special cases 1 and 2
    //
    if (ProxySnifferSettings.key != null) {
      // Special case 1: Free-Edition-Key in Professional Edition
      if (ProxySnifferSettings.key.isOnlyDemo() && ProxySnifferSettings.IS_PROFESSIONAL_EDITION) {
        // 1) HTML header
        htmlHeader(httpRequest, httpResponse, noHtmlPageHeader, "Invalid License Key");
        
        
        // 1) Your License Key in Not Valid for the Professional Edition of Proxy Sniffer.
        httpResponse.println("&nbsp;<B><FONT COLOR=\"RED\">Your License Key in Not Valid for the Professional Edition of Proxy Sniffer.</FONT></B><BR>");
        
        // 2) Information about buying a GUI license key
        httpResponse.println("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0 BGCOLOR=\"#D3DDF1\"><TR><TD>");

        // The same sales block is repeated word for word in the expired-key branch, so a change to
        // the wording must be made in both places.
        httpResponse.println("<FONT COLOR=\"RED\"><B>Contact us to get an offer.</B></FONT><BR>");
        // A 1x6 image adds a small vertical gap between the heading and the text.
        httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
        httpResponse.println("Please mail to <A HREF=\"mailto:sales@vendor.example\"><B>sales@vendor.example</B></A> to get an offer for the Professional Edition.<BR>");
        httpResponse.println("We are sure to give you one of the best price/performance ratio ever seen for a professional web load and stress testing tool.<BR>");
        httpResponse.println("Take a look at <A HREF=\"http://www.vendor.example/buy.html\" TARGET=\"prxBuy\">How to Buy</A> ");
        httpResponse.println("and visit our website <A HREF=\"http://www.vendor.example\" TARGET=\"prxWebsite\">www.vendor.example</A>.");

        httpResponse.println("</TD></TR></TABLE>");
        
        // 3) Manufacturer data
        httpResponse.println("<P>");
        // printManufacturer writes its own table, so the preceding paragraph tag only separates it
        // from the sales box.
        printManufacturer(httpResponse);

        // 4) Html footer
        htmlFooter(httpResponse);
        
        // Returning here skips the real key test below, so a demo key in this edition is reported
        // as invalid whether or not it would validate.
        return;
      }
      
      // Special case 2: Professional-Edition-Key in Free Edition
      if ( (!ProxySnifferSettings.key.isOnlyDemo()) && (!ProxySnifferSettings.IS_PROFESSIONAL_EDITION) ) {
        // 1) HTML header
        htmlHeader(httpRequest, httpResponse, noHtmlPageHeader, "Wrong Installation Kit");
        
        // 1) Please install the Professional Edition of Proxy Sniffer.
        httpResponse.println("<B><FONT COLOR=\"RED\">Please install the Professional Edition of Proxy Sniffer.</FONT></B><BR>");
        
        // 2) Instructions what you should do
        httpResponse.println("&nbsp;<BR>");
        // Shows the configured key's toString() in the page.
        httpResponse.println("Current GUI License Key: "+ProxySnifferSettings.key.toString()+"<BR>");
        httpResponse.println("&nbsp;<BR>");            
        httpResponse.println("<B>Instructions:</B><OL>");
        httpResponse.println("<LI>Stop Proxy Sniffer</LI>");
        httpResponse.println("<LI>Uninstall the &quot;Free Edition&quot; of Proxy Sniffer</LI>");
        httpResponse.println("<LI>If you are using Windows: reboot your system</LI> ");
        httpResponse.println("<LI>Download and install the installation kit for the &quot;Professional Edition&quot; of Proxy Sniffer</LI>");
        httpResponse.println("<LI>Enter your license data once again during the installation</LI>");
        httpResponse.println("</OL>");
        httpResponse.println("Note: Enter also the data of the &quot;Exec Agent License Ticket&quot; during the installation if you own a license for a local load generator on your system.<BR>");

        // 3) Manufacturer data
        httpResponse.println("<HR SIZE=1>");
        httpResponse.println("<P>");
        printManufacturer(httpResponse);

        // 4) Html footer
        htmlFooter(httpResponse);
        
        // Returning keeps this case from falling into the real key test, just as in the first
        // special case.
        return;
      }
    }
    
    //
    // Do true key test
    //
    TestKey key = new TestKey();
    // The validation result is read only through getKeyErr and, in the invalid branch, getLog.
    key.validate(false, true);
    // Only codes 5 and 8 lead to the expired page; any other value, whatever it is, falls into the
    // invalid-key page, because this method has no path that reports a valid key.
    int keyErr = key.getKeyErr();

    // Special case 3: Key is expired (key error codes 5 and 8)
    if (keyErr == 5 || keyErr == 8) {
      // 1) HTML header
      htmlHeader(httpRequest, httpResponse, noHtmlPageHeader, "GUI License Key Expired");
      
      // This outer one-cell table pads the whole body by 6 pixels; it stays open until just before
      // the footer.
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=6 CELLSPACING=0><TR><TD NOWRAP>");
      
      // The inner table's first row has three cells (text, a 20-pixel gap, a picture), so the
      // later rows use COLSPAN=3 to span all three.
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      
      httpResponse.println("<TD NOWRAP>");
      
      // 2) Local settings
      printLocalSettings(httpResponse);
        
      // 10) Information about buying a GUI license key
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=40><BR>");
      // The rejected key string is shown right after the message.
      httpResponse.println("<B><FONT COLOR=RED>The GUI License Key for Proxy Sniffer has expired:</B></FONT><BR>"+key.getKeyString()+"");
      httpResponse.println("</TD>");
      
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      // The picture fills the third cell of the first row, next to the text.
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/LoadtestResult.jpg\" WIDTH=520 HEIGHT=180></TD>");

      httpResponse.println("</TR>");
      
      
      // A 1x24 image in a full-width row adds vertical space before the sales box.
      httpResponse.println("<TR><TD COLSPAN=3 NOWRAP>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=24>");
      httpResponse.println("</TD></TR>");

      httpResponse.println("<TR><TD COLSPAN=3 NOWRAP>");      
      httpResponse.println("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0 BGCOLOR=\"#D3DDF1\"><TR><TD>");

      httpResponse.println("<FONT COLOR=\"RED\"><B>Contact us to get an offer.</B></FONT><BR>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      httpResponse.println("Please mail to <A HREF=\"mailto:sales@vendor.example\"><B>sales@vendor.example</B></A> to get an offer for the Professional Edition.<BR>");
      httpResponse.println("We are sure to give you one of the best price/performance ratio ever seen for a professional web load and stress testing tool.<BR>");
      httpResponse.println("Take a look at <A HREF=\"http://www.vendor.example/buy.html\" TARGET=\"prxBuy\">How to Buy</A> ");
      httpResponse.println("and visit our website <A HREF=\"http://www.vendor.example\" TARGET=\"prxWebsite\">www.vendor.example</A>.");
      
      httpResponse.println("</TD></TR></TABLE>");
      
      httpResponse.println("<P>");
      // The logo sits below the sales box inside the same full-width cell.
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ZebraLogoBuy.gif\" WIDTH=225 HEIGHT=193><BR>");
      // Closes the full-width row that holds the sales box and the logo.
      httpResponse.println("</TD></TR>");
      
      // Closes only the inner table; the outer padding table is still open here.
      httpResponse.println("</TABLE>");

      // 20) Contact us
      httpResponse.println("<P>");
      printManufacturer(httpResponse);

      // 30) Html footer
      httpResponse.println("</TD></TR></TABLE>");
      // The extra closing tags just above this call end the outer padding table, so they must come
      // before htmlFooter closes BODY and HTML.
      htmlFooter(httpResponse);
      
      // All four pages end with a return, so exactly one page is written per request.
      return;
    } else {
      // Special case 4: key is not valid
      
      // 1) HTML header
      htmlHeader(httpRequest, httpResponse, noHtmlPageHeader, "Invalid GUI License Key");
        
      // Same outer padding table as in the expired branch; it is closed just before the footer.
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=6 CELLSPACING=0><TR><TD NOWRAP>");
      
      // 2) Reason / Detail
      Vector log = key.getLog();
      // With a null log the detail table is left out entirely; an empty log still produces the
      // table with an empty cell.
      if (log != null) {
        httpResponse.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
        
        // Head: "Error Detail"
        httpResponse.println("<TR><TD BGCOLOR=\"#DDDDDD\"><B>Error Detail</B></TD></TR>");
        
        // Log
        httpResponse.println("<TR><TD>");
        // Entries are joined with <BR> only between them, not after the last: a log of "a", "b",
        // "c" prints a<BR>b<BR>c. Each element is cast to String.
        for (int i = 0; i < log.size(); i++) {
          httpResponse.print((String)log.elementAt(i));
          if (i < (log.size() - 1)) {
            httpResponse.print("<BR>");
          }
        }
        httpResponse.println("</TD></TR>");
        
        httpResponse.println("</TABLE>");
      }
      
      // 3) Local settings
      httpResponse.println("<P>");
      printLocalSettings(httpResponse);
      
      // 4) Assistance
      httpResponse.println("<P>");
      // The assistance text asks for the error detail and local settings, which are the two tables
      // written just above.
      httpResponse.println("Please send an email to <A HREF=\"mailto:sales@vendor.example\">sales@vendor.example</A> for further assistance.<BR>We recommend that you include your contact information, the error detail and the local settings within the email.");
      
      // 5) Manufacturer data
      httpResponse.println("<P>");
      printManufacturer(httpResponse);

      // 6) Html footer
      httpResponse.println("</TD></TR></TABLE>");
      // As in the expired branch, the closing tags just above end the outer padding table and must
      // come before the footer.
      htmlFooter(httpResponse);
      
      return;
    }
  }
  
  /**
   * Opens the page: the HEAD with charset, no-cache hint, a title prefixed "PRX: " and the
   * stylesheet, then the BODY tag. It never closes BODY or HTML; htmlFooter does that, so each
   * branch must call both. When noHtmlPageHeader is false it also writes the close script and a
   * title bar with a logo, the title and a Close button.
   */
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, boolean noHtmlPageHeader, String title) throws IOException {
    httpResponse.println("<HTML>");
    
    httpResponse.println("<HEAD>");
    // Declares ISO-8859-1, so any text written by the page should stay within that character set.
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // EXPIRES 0 marks the page as already expired, so a browser reloads it rather than showing a
    // cached license state.
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");    
    httpResponse.println("<TITLE>PRX: "+title+"</TITLE>");

    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");        
    httpResponse.println("</HEAD>");

    // SssiGetHtmlBody builds the BODY tag from the link-colour attributes and the request.
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
    
    if (noHtmlPageHeader == false) {
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      // Brings the popup window to the front. PopupWindowClose returns false, so the javascript
      // link that calls it doesn't navigate.
      httpResponse.println("window.focus();");
      httpResponse.println("function PopupWindowClose() {");
      httpResponse.println("window.close();");
      httpResponse.println("return false;");
      httpResponse.println("}");
      httpResponse.println("// -->");
      httpResponse.println("</script>");
  
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      httpResponse.println("<TD NOWRAP><A HREF=\"http://www.vendor.example\" TARGET=\"prxHomePage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
      
      httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      
      // The page title appears again as the visible heading, next to the logo.
      httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>"+title+"</B></FONT></TD>");
      
      httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      
      httpResponse.println("<TR>");
      // This link calls PopupWindowClose, which is defined only in the script written just above
      // in the same block, so the two must stay together.
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");

      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("</TR></TABLE>");
      
      httpResponse.println("<HR SIZE=1>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
    }
  }
  
  /**
   * Closes only BODY and HTML; each branch closes its own tables before calling this.
   */
  private void htmlFooter(HttpResponse httpResponse) {
    //
    // End of the Html page ...
    //
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }
  
  /**
   * Writes a table with hostname, IP address, OS name and version, Java version and current time.
   * InetAddress.getLocalHost can throw UnknownHostException; it propagates out of execute after
   * part of the page has already been written.
   */
  private void printLocalSettings(HttpResponse httpResponse) throws Exception {
    InetAddress localHost = InetAddress.getLocalHost();
    
    httpResponse.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");

    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=2 BGCOLOR=\"#DDDDDD\"><B>Local Settings</B></TD>");
    httpResponse.println("</TR>");

    httpResponse.println("<TR>");
    httpResponse.println("<TD>Hostname</TD>");
    httpResponse.println("<TD>"+localHost.getHostName()+"</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("<TR>");
    httpResponse.println("<TD>IP Address</TD>");
    httpResponse.println("<TD>"+localHost.getHostAddress()+"</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("<TR>");
    httpResponse.println("<TD>Operating System</TD>");
    // The OS name and version system properties are joined with one space, e.g. "Linux 5.10".
    httpResponse.println("<TD>"+System.getProperty("os.name")+" "+System.getProperty("os.version")+"</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("<TR>");
    httpResponse.println("<TD>Java Version</TD>");
    httpResponse.println("<TD>"+System.getProperty("java.version")+"</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("<TR>");
    httpResponse.println("<TD>OS Time</TD>");
    // The date string for the default time zone is passed through Lib.toHtmlText before it is
    // written; the other rows are written without it.
    httpResponse.println("<TD>"+Lib.toHtmlText(ZoneTime.dateToShortString(ZoneTime.getDefaultTimeZone(), false))+"</TD>");
    httpResponse.println("</TR>");
    
    httpResponse.println("</TABLE>");
  }
  
  /**
   * Writes a fixed manufacturer block: a heading, a postal address, then an e-mail and website
   * table. It takes no input and declares no exceptions.
   */
  private void printManufacturer(HttpResponse httpResponse) {
    httpResponse.println("<!-- *** Manufacturer *** //-->");
    
    httpResponse.println("<B>Manufacturer / License Key Provider</B><BR>");
    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    
    httpResponse.println("<!-- address start //-->");
    httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP VALIGN=TOP WIDTH=260>");
    httpResponse.println("Sample Vendor Ltd<BR>");
    httpResponse.println("Sample Street 1<BR>");
    httpResponse.println("0000 Sampletown<BR>");
    httpResponse.println("Switzerland<BR>");
    httpResponse.println("</TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    httpResponse.println("</TR>");

    // A full-width row with a 1x10 image separates the address from the contact table.
    httpResponse.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");
    
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=2>");
    httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    httpResponse.println("<TR><TD>E-Mail:&nbsp;&nbsp;</TD><TD><A HREF=\"mailto:sales@vendor.example\">sales@vendor.example</A></TD></TR>");
    httpResponse.println("<TR><TD>Website:&nbsp;&nbsp;</TD><TD><A HREF=\"http://www.vendor.example\" TARGET=\"prxHomePage\">http://www.vendor.example</A></TD></TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("</TABLE>");
    httpResponse.println("<!-- address end //-->");
  }
}
