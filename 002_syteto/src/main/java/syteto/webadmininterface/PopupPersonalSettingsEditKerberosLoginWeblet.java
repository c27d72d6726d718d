/*
 * Serves a popup page for viewing and editing the krb5LoginModule.conf text file, which it reads
 * and writes over a ProxyAdminNetCmd connection to the admin host. execute reads the file's lines
 * first, then either swaps the displayed text for a built-in template or writes posted text back
 * and rereads it, depending on the action parameter. It then renders three POST forms that all
 * target the same request path. htmlHeader must run before the forms and htmlFooter after them,
 * because the header opens the document and body and the footer closes them.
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

public class PopupPersonalSettingsEditKerberosLoginWeblet implements HttpdWebletInterface {

  
  /**
   * Handles every request to this popup; the action parameter picks the branch: "saveFile" writes
   * and rereads, "copyTemplateToInput" shows the template, and any other value shows the file as
   * read.
   */
  public void execute(HttpRequest httpRequest,HttpResponse httpResponse,HttpdProperties httpdProperties) throws Exception {
    
    // One connection object serves every read and write made during this request.
    ProxyAdminNetCmd netcmd = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
    
    // Only filled in the save branch, from the posted textarea content.
    String dataText = "";
    // The file is always read first, even when a later branch replaces the buffer with other text.
    Vector data =  netcmd.readAsciiTextFile("krb5LoginModule.conf");
    StringBuffer buffer = new StringBuffer();
    for(int c=0;c<data.size();c++) {
      String line = (String)data.elementAt(c);
      // Each line goes through Lib.toHtmlText and gets a newline, so the lines "a" and "b" become
      // two textarea lines, "a\nb\n".
      buffer.append(Lib.toHtmlText(line) + "\n");
    }

    // The comparisons below use equalsIgnoreCase, so "SAVEFILE" selects the same branch as
    // "saveFile".
    String action=httpRequest.getParameterString("action");
    // Only the displayed text changes here; nothing is written until the user presses Save on the
    // resulting form.
    if(action.equalsIgnoreCase("copyTemplateToInput")) {
      buffer = new StringBuffer();
      for(int i=0;i<KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE.length;i++) {
        buffer.append(Lib.toHtmlText(KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE[i]) + "\n");
      }
    }    
    
    // Stays false unless the save branch runs, and it is only read under that same saveFile
    // condition further down.
    boolean storedStatus = false;
    if(action.equalsIgnoreCase("saveFile")) {
      dataText = httpRequest.getParameterString("fileTextInput");
      
      Vector dataNew = new Vector();
      // BufferedReader.readLine accepts \n, \r or \r\n and drops the terminator, so browser CRLF
      // text becomes plain lines and a trailing newline adds no empty last element.
      BufferedReader in = new BufferedReader(new StringReader(dataText));
      String line = in.readLine();
      while (line != null) {
        dataNew.addElement(line);
        line = in.readLine();
      }
      in.close();

      // store edited text data
      storedStatus = netcmd.writeAsciiTextFile("krb5LoginModule.conf",dataNew);

      // reload stored file
      Vector data2 =  netcmd.readAsciiTextFile("krb5LoginModule.conf");
      // The buffer is rebuilt from the file as reread, so the form shows what is actually stored,
      // including the previous content when the write returned false.
      buffer = new StringBuffer();
      for(int c=0;c<data2.size();c++) {
        String line2 = (String)data2.elementAt(c);
        buffer.append(Lib.toHtmlText(line2) + "\n");
      }
    }
    

    htmlHeader(httpRequest,httpResponse);
    // Posts back to this same path with the hidden action saveFile, carrying the edited textarea
    // as fileTextInput.
    httpResponse.println("<FORM style=\"display:inline\"  ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
    httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"saveFile\">");
    httpResponse.println("<TEXTAREA NAME=\"fileTextInput\" COLS=115 ROWS=26 style=\"border-width: 1px; border-color:#666666; border-style: solid;\">"+buffer.toString()+"</TEXTAREA><BR>");
    httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Save\" style=\"margin-top:6px\">");
    httpResponse.println("</FORM>");
    // This form sends no action field, so neither branch runs on submit and the file is simply
    // shown again as read.
    httpResponse.println("<FORM style=\"display:inline;margin-left:20px\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
    httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Reload\" style=\"margin-top:6px\">");
    httpResponse.println("</FORM>");
    // Sends action copyTemplateToInput, which fills the textarea with
    // KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE without saving it.
    httpResponse.println("<FORM style=\"display:inline;margin-left:20px\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
    httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"copyTemplateToInput\">");
    httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Copy Template to Input Form\" style=\"margin-top:6px\">");
    httpResponse.println("</FORM>");

    // The save result appears only after a save request, as a timestamped success line or as an
    // error pointing to the console output.
    if(action.equalsIgnoreCase("saveFile")) {
      if(storedStatus == true) {    
        httpResponse.println("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">File Saved - " + ZoneTime.dateToShortString(false) + "</FONT><BR>");
      } else {
        httpResponse.println("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">Error: File Not Saved. Hint: Check Output of Proxy Sniffer Console</FONT><BR>");
      }
    }
    htmlFooter(httpResponse);
    
  }
  
  
  
  /**
   * Writes the head, the inline script helpers and the toolbar table, ending with a horizontal
   * rule above the forms that execute prints next.
   */
  private void htmlHeader(HttpRequest httpRequest,HttpResponse httpResponse) throws IOException {
    
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResponse.println("<TITLE>PRX: Edit Kerberos Configuration</TITLE>");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    // The body tag comes from SssiGetHtmlBody rather than being printed here, and htmlFooter later
    // closes it.
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",httpRequest));
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    // Brings the popup to the front each time the page loads, including after every form submit.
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
    // Returns focus to the opening window, when it is still open, before closing this popup.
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
    httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Edit Kerberos Configuration (krb5LoginModule.conf)</SPAN></TD>");
    httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    // The Refresh icon is a plain link to the request path with no action parameter, so it behaves
    // like the Reload form.
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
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
   * Closes the body and document opened in htmlHeader; it must be the last output of execute.
   */
  private void htmlFooter(HttpResponse httpResponse) {
    
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }

}
