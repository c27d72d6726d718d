/*
 * Serves a popup page for editing the Java compiler, interpreter, source editor and PDF report
 * branding settings, and for storing them. execute first writes the page header. When the posted
 * action is "store", it builds a new WebAdminJavaSetup from the request, may replace its exec
 * agent IP list with the local host's addresses, and installs it through
 * WebAdmin.setWebAdminJavaSetup. It then renders the form from whichever setup object it holds.
 * The form posts back to the same path with action=store, so each Apply passes through execute
 * again. htmlHeader opens the document and htmlFooter closes it, while disabled and selected
 * return attribute fragments that are spliced into tags.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Pop-Up Menu which will allow to enter for "Java Setup and Report Branding"
 * parameters like path to javac, java and so on.
 *
 */

public class PopupDirectoryNavigatorJavaSetupWeblet implements HttpdWebletInterface
{

  /**
   * Writes the complete page in a fixed order: header, optional store step, four settings tables,
   * the Apply row with the result message, and footer. The form is always filled from o, so after
   * a successful store it shows the values just installed rather than the previous ones.
   */
  public void execute(HttpRequest  request,
                      HttpResponse response,
                      HttpdProperties httpdProperties) throws Exception
  {
    htmlHeader (request, response);

    // Get JavaSetup Source Object
    WebAdminJavaSetup o = WebAdmin.getWebAdminJavaSetup();

    // Read the request parameters
    String action = request.getParameterString("action");
    // The message can come straight from the request and is later printed raw inside the page, so
    // it is escaped here before any use.
    String actionMessage = Lib.toHtmlText(request.getParameterString("actionMessage"));

    // Only the store action, matched in any letter case, changes settings. Any other value just
    // shows the current settings with the passed-in message.
    if (action.equalsIgnoreCase("store") )
    {
      // Any exception from building the setup, resolving the host or installing it is caught and
      // shown as the red message. If the failure comes after the constructor succeeded, o is the
      // new object but is not installed, so the form redisplays the submitted values.
      try
      {
        // **********************************************************************
        // (1) Get the data from the request
        // **********************************************************************
        o = new WebAdminJavaSetup (request);

        // True only when the Auto Detect checkbox was ticked, since that box posts the value 1
        // (see its INPUT below).
        if (request.getParameterAsInt("ipAutoDetect") == 1)
        {
          InetAddress [] g = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
          StringBuffer b = new StringBuffer(512);
          for (int i=0; i<g.length; i++)
          {
            if (i>0) b.append(", ");
            b.append(g[i].getHostAddress());
          }
          // Overwrites whatever was typed into the IP address field, so auto-detection takes
          // precedence over manual input.
          o.javaVirtualIpAddresses = b.toString();

        }


        // **********************************************************************
        // (2) Set Object as the new "current" database for the entry
        // **********************************************************************
        WebAdmin.setWebAdminJavaSetup(o);

        // The demo (free) edition gets a message without "Report Branding", which is consistent
        // with the branding table being marked as not supported for that edition.
        if (ProxySnifferSettings.key.isOnlyDemo() == false)
        {
          // This text holds the entity &trade; and is printed raw, so it must not be passed
          // through Lib.toHtmlText.
          actionMessage = "Java&trade; Setup and Report Branding saved to file " +
                          WebAdmin.getWebAdminJavaSetup().getLastFilePath();
        }
        else
        {
          actionMessage = "Java&trade; Setup saved to file " +
                          WebAdmin.getWebAdminJavaSetup().getLastFilePath();
        }
      }
      catch (Exception e)
      {
        // Uses the exception's string form, escaped for the same reason as the incoming message,
        // because it is printed raw in the Apply row.
        actionMessage = Lib.toHtmlText(e + "");
      }
    }

    // Height in pixels of a 1-pixel-wide spacer image used for vertical spacing. It is set to 12
    // for the spacer after the form.
    int h = 14;
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+h+"><BR>");
    // Posts back to the escaped current request path, so the submit returns to this same weblet.
    response.println("<FORM style=\"display: inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"POST\">");
    // Every submit of this form therefore takes the store branch above.
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"store\">");

    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    response.println("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>Java&trade; Compiler</B>&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Java Compiler Invocation (Path)&nbsp;</TD>");;
    // Each INPUT NAME is a request parameter that the submitted form carries back into new
    // WebAdminJavaSetup(request). Values are escaped so that quotes or angle brackets in a path
    // cannot end the VALUE attribute early.
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javacPath\" VALUE=\""+Lib.toHtmlText(o.javacPath)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;CLASSPATH&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javacClasspath\" VALUE=\""+Lib.toHtmlText(o.javacClasspath)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;Compiler Options&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javacOptions\" VALUE=\""+Lib.toHtmlText(o.javacOptions)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("<P>");
    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    response.println("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>Java&trade; Interpreter</B>&nbsp;&nbsp;&nbsp;(used by local Exec Agent)&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Java Interpreter Invocation (Path)&nbsp;</TD>");;
    // Same pattern as the compiler fields, for the interpreter used by the local Exec Agent.
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaPath\" VALUE=\""+Lib.toHtmlText(o.javaPath)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;CLASSPATH&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaClasspath\" VALUE=\""+Lib.toHtmlText(o.javaClasspath)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;-Xbootclasspath/p:&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaBootclasspath\" VALUE=\""+Lib.toHtmlText(o.javaBootclasspath)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;-Xmx (Megabytes)&nbsp;&sup1;&nbsp;</TD>");;
    // Heap size choices, with -1 meaning the JRE default. If the stored value is not in the list,
    // for example 300, no option gets SELECTED and the browser shows the first one. The next Apply
    // would then submit -1.
    response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"javaXmx\" SIZE=\"1\">");
    response.println("<OPTION VALUE=\"-1\""+selected(o.javaXmx == -1)+">JRE default (not recommended)</OPTION>");
    response.println("<OPTION VALUE=\"256\""+selected(o.javaXmx == 256)+">256</OPTION>");
    response.println("<OPTION VALUE=\"512\""+selected(o.javaXmx == 512)+">512</OPTION>");
    response.println("<OPTION VALUE=\"640\""+selected(o.javaXmx == 640)+">640</OPTION>");
    response.println("<OPTION VALUE=\"768\""+selected(o.javaXmx == 768)+">768</OPTION>");
    response.println("<OPTION VALUE=\"1024\""+selected(o.javaXmx == 1024)+">1024</OPTION>");
    response.println("<OPTION VALUE=\"1500\""+selected(o.javaXmx == 1500)+">1500</OPTION>");
    response.println("<OPTION VALUE=\"2048\""+selected(o.javaXmx == 2048)+">2048 (64-bit JRE only)</OPTION>");
    response.println("<OPTION VALUE=\"4096\""+selected(o.javaXmx == 4096)+">4096 (64-bit JRE only)</OPTION>");
    response.println("</SELECT>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;Interpreter Options&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaOptions\" VALUE=\""+Lib.toHtmlText(o.javaOptions)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;Local Exec Agent IP Addresses&nbsp;&sup2;&nbsp;</TD>");;
    // Uses print rather than println to build a nested one-row table, so the IP text field,
    // checkbox and label sit side by side in one cell.
    response.print  ("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    // Disabled in the demo edition. Browsers do not submit disabled fields, so in that edition the
    // IP list is absent from the posted request.
    response.print  ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=90 MAXLENGTH=4096 NAME=\"javaVirtualIpAddresses\"" +
                                                                                 " VALUE=\""+Lib.toHtmlText(o.javaVirtualIpAddresses)+"\""+
                                                                                 disabled(ProxySnifferSettings.key) +
                                                                                ">&nbsp;</TD>");

    // Posts 1 only when ticked, which is the value checked by the auto-detect test in the store
    // branch. It is disabled under the same condition as the text field.
    response.print  ("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"ipAutoDetect\" VALUE=\"1\""+disabled(ProxySnifferSettings.key)+"></TD>");
    response.print  ("<TD NOWRAP>Auto Detect&nbsp;&nbsp;</TD>");
    response.println("</TR></TABLE></TD>");

    response.println("</TR>");
    response.println("</TABLE>");
    response.println("&sup1; <SMALL>Increase this value if you get a java.lang.OutOfMemory Exception when executing a load test.</SMALL><BR>");
    // The documented format uses ", " as separator, the same separator the auto-detect loop
    // writes.
    response.println("&sup2; <SMALL>Default: leave blank. Enter only values if the local Exec Agent can use multiple own (client) IP addresses when executing a load test.<BR>&nbsp;&nbsp;Format: &#060;ip addr 1&#062;, &#060;ip addr 2&#062;, &#060;ip addr 3&#062; ... Start in such a case the load test program with the additional option \"-multihomed\" </SMALL> ");

    response.println("<P>");
    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    response.println("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>Source Code Editor</B>&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Java Editor (Path)&nbsp;</TD>");;
    // The editor path field follows the same escaped-value pattern as the other text fields.
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaEditor\" VALUE=\""+Lib.toHtmlText(o.javaEditor)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("<P>");
    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    // Stays empty unless a key exists and marks the demo edition. In that case a red notice is
    // appended to the branding header.
    String demoX="";
    if( ProxySnifferSettings.key != null )
    {
      if( ProxySnifferSettings.key.isOnlyDemo() ) demoX = "<B><FONT COLOR=\"RED\"> - Not Supported by Free Edition</FONT></B>&nbsp;";
    }
    response.println("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">&nbsp;<B>PDF Report Branding</B>&nbsp;" +
                     demoX +
                     "</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Logo (*.gif: 350 x 300 pixels)&nbsp;&sup3;&nbsp;</TD>");
    // Branding fields use a 2048-character limit for the logo location and 512 for the title and
    // footer texts.
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"reportLogo\" VALUE=\""+Lib.toHtmlText(o.reportLogo)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Footer on First Page&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportFirstPageFooter\" VALUE=\""+Lib.toHtmlText(o.reportFirstPageFooter)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Detail Report Title&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportDetailTitle\" VALUE=\""+Lib.toHtmlText(o.reportDetailTitle)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Load Curves Report Title&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportSummaryTitle\" VALUE=\""+Lib.toHtmlText(o.reportSummaryTitle)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Comparison Report Title&nbsp;</TD>");;
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportComparisonTitle\" VALUE=\""+Lib.toHtmlText(o.reportComparisonTitle)+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("&sup3; <SMALL>Enter URL for image. Windows example to set a local image: file:///C:/images/LoadTestReportLogo.gif</SMALL>");

    response.println("<P>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD WIDTH=200><INPUT TYPE=SUBMIT VALUE=\"Apply\"></TD>");
    // Printed without escaping, so every value assigned to actionMessage above is either escaped
    // or fixed markup. It is empty on a plain first display unless the request carried an
    // actionMessage parameter.
    response.println("<TD NOWRAP><FONT COLOR=RED>"+actionMessage+"</FONT></TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("</FORM>");

    h = 12;
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+h+"><BR>");
    // Tells the user that clearing a field restores its default value.
    response.println("<I>Hint: default values are applied by entering an empty/blank value into the input fields.</I><BR>");
    htmlFooter(response);
  }


  /**
   * Reads the dynaTrace setup from disk on every call to choose the toolbar icon, then writes the
   * head, the body tag, the popup helper scripts and the title bar with its Help, dynaTrace and
   * Close icons. It must run before any body content is written.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response)

    throws IOException
  {
    String normalIcon = "/syteto/webadmininterface/htdocs/dynaTraceActiveIcon.gif";
    String grayIcon   = "/syteto/webadmininterface/htdocs/dynaTraceInactiveIcon.gif";

    // Re-read on each request, so a change made in the dynaTrace popup shows in the icon after the
    // next reload of this page.
    WebAdminDynaTraceSetup o = WebAdminDynaTraceSetup.readFromDisk();
    String icon = normalIcon;
    // The gray icon shows that dynaTrace is disabled for the GUI.
    if( o.getEnableDynaTraceOnGUI() == false )  icon = grayIcon;

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // An expiry of 0 asks the browser not to reuse a cached copy, so reopening the page shows
    // current settings.
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Java&trade; Setup and Report Branding</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody with link colours passed in, and it is closed by
    // htmlFooter.
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Brings the popup to the front each time the page loads, including after Apply.
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJavaSetup.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");

    response.println("");

    response.println("function PopupWindowClose() {");
    // Returns focus to the opening window only if it still exists, then closes the popup.
    // Returning false stops the link from navigating.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");

    response.println("function PopupWindowDynaTraceSetup() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDynaTraceSetupWeblet\", \"DynaTraceSetup\", \"width=820,height=570,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("// -->");
    response.println("</script>");

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Java&trade; Setup and Report Branding</SPAN></TD>");

    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    // The icon opens the dynaTrace setup popup. Its image was chosen above from the enable flag.
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDynaTraceSetup()\"><IMG SRC=\""+icon+"\" NAME=\"dynaTraceIcon\" TITLE=\"dynaTrace Setup\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");

    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // COLSPAN=6 spans all six cells of the icon row, so this spacer row lines up with the icons
    // and the labels below them.
    response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">dynaTrace</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");
  }


  /**
   * Closes the BODY and HTML elements opened through htmlHeader, so it must be called last.
   */
  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }


  /**
   * Returns an attribute fragment with a leading space so it can be appended directly after the
   * previous attribute. A null key gives "" and leaves fields enabled; a demo key gives "
   * DISABLED".
   */
  private String disabled(Key userKey)
  {
    // Input fields are disabled for the free (demo) edition
    if( userKey == null ) return ("");
    if( userKey.isOnlyDemo() )
    {
      return (" DISABLED");
    }
    else
    {
      return ("");
    }
  }


  /**
   * Returns " SELECTED" for the option that matches the current value and "" otherwise. Its
   * leading space lets it follow the VALUE attribute directly.
   */
  private String selected(boolean bool)
  {
    if( bool )
    {
      return (" SELECTED");
    }
    else
    {
      return ("");
    }
  }

}
