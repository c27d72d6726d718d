package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentTicket;
import syteto.execagent.ExecAgentTicketLoader;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

// Popup weblet of the web admin interface for the exec agent network configuration
public class PopupDirectoryNavigatorExecAgentConfigWeblet implements HttpdWebletInterface {

  /**
   * Holds the key referenced when this weblet is constructed; a later reassignment of
   * ProxySnifferSettings.key is not seen here, while displayProtocolOptions reads the static field
   * on every call.
   */
  Key key = ProxySnifferSettings.key;

  /**
   * Writes everything from the document start through the header table and rule; the caller must
   * later close the page with htmlFooter.
   */
  private void htmlHeader(HttpRequest i, HttpResponse o) throws IOException {
    o.println("<HTML>");
    o.println("<HEAD>");
    o.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    o.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    o.println("<TITLE>PRX: Exec Agent Network Configuration</TITLE>");
    o.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    o.println("</HEAD>");
    o.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", i));
    o.println("<script type=\"text/javascript\">");
    o.println("<!--");
    // With a non-empty "tsp" parameter the popup does not pull focus to itself.
    if (i.getParameterString("tsp").length() == 0) {
      o.println("window.focus();");
    }
    o.println("function PopupWindowAboutProxySniffer() {");
    o.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function PopupHelp() {");
    o.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentConfig.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function PopupHelpUploadLicense() {");
    o.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentUploadLicense.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function PopupNotImplemented() {");
    o.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    o.println("}");
    o.println("");
    o.println("function PopupEC2Config() {");
    o.println("F = window.open(\"/syteto/webadmininterface/EC2ConfigWeblet\", \"EC2Config\", \"width=1120,height=760,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function MonitorInstance(amiDnsName) {");
    String s = "GenericRedirectWeblet?target=http://"
            + "\" + amiDnsName + escape(\"" + "/index.html?timePeriodSeconds=300&timeZone=GMT&autoUpdate=1" + "\")"
            + ", \"MonitorInstance" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\"";
    o.println("F = window.open(\"/syteto/webadmininterface/" + s + ");");
    o.println("}");
    o.println("");
    o.println("function PopupWindowClose() {");
    o.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    o.println("window.close();");
    o.println("}");
    o.println("function PopupGCL() {");
    // The target travels Base64 encoded as targetB64, so its characters are not taken as part of
    // this query string.
    String targetB64 = Base64Encoder.encodeForCGI("http://www.loadgen-rental.example");
    o.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + targetB64 + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    o.println("}");
    o.println("// -->");
    o.println("</script>");

    // header table
    o.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    // logo
    o.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    o.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    // main title
    o.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Exec Agent Network Configuration</SPAN></TD>");
    // cloud rental logo, demo key only
    if (key.isOnlyDemo()) {
      o.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      o.println("<TD NOWRAP><A HREF=\"javascript:PopupGCL()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/GCLlogo_92x35.gif\" WIDTH=92 HEIGHT=35 BORDER=0 TITLE=\"Further Information about renting Load Generators in the Cloud\"></A></TD>");
    }
    // control buttons
    o.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    {
      // control table for standard action buttons
      o.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      // icons
      o.println("<TR>");
      // icon help
      o.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=28 HEIGHT=1></TD>");
      // icon file upload
      o.println("<TD ALIGN=CENTER><A HREF=\"" + i.getRequest() + "?action=askImport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Network Configuration\"></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
      // icon file download
      o.println("<TD ALIGN=CENTER><A HREF=\"" + i.getRequest() + "?action=askExport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileDownload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export Network Configuration\"></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      // icon EC2
      o.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupEC2Config()\" style=\"text-decoration:none; color:#FF9900; font-weight:bold;font-size:14pt;\">EC2</A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // icon refresh
      o.println("<TD ALIGN=CENTER><A HREF=\"" + i.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // icon close
      o.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // end icons row
      o.println("</TR>");

      // spacing pixel line
      o.println("<TR><TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

      // The label row must keep the same 12 cells as the icon row (six items, six spacers) so each
      // label sits under its icon and matches COLSPAN=12 above.
      o.println("<TR>");
      // help text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // import text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Import</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // export text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Export</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // EC2 text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Amazon EC2</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // refresh text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // close text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      o.println("</TR>");
      // end control table for standard action buttons
      o.println("</TABLE>");
    }
    o.println("</TD>");
    // end header table
    o.println("</TR></TABLE>");
    o.println("<HR SIZE=1>");
  }

  private void htmlFooter(HttpResponse o) {
    o.println("</BODY>");
    o.println("</HTML>");
  }

  /**
   * Posts option values 1, 2 and 3. If activeProtocol is 3 and the key does not enable SSL, no
   * option is marked selected and the browser falls back to the first one.
   */
  private void displayProtocolOptions(HttpResponse o, int activeProtocol) {
    o.println("<OPTION VALUE=\"1\"" + this.selected(activeProtocol == 1) + ">" + ExecAgentConnectDataItem.protocolToString(1) + "</OPTION>");
    o.println("<OPTION VALUE=\"2\"" + this.selected(activeProtocol == 2) + ">" + ExecAgentConnectDataItem.protocolToString(2) + "</OPTION>");
    // the third protocol is only offered if the key enables SSL
    if (ProxySnifferSettings.key.isSslEnabled()) {
      o.println("<OPTION VALUE=\"3\"" + this.selected(activeProtocol == 3) + ">" + ExecAgentConnectDataItem.protocolToString(3) + "</OPTION>");
    }
  }

  /**
   * Renders one type 1 ticket as a self-contained HTML table with CRLF line ends. Any other ticket
   * type throws a RuntimeException. calendarNow is the reference time for the start and end date
   * checks.
   */
  private String displayStandardTicket(ExecAgentTicket t, GregorianCalendar calendarNow) {
    if (t.getTicketType() != 1) {
      throw new RuntimeException("no standard ticket");
    }
    StringBuffer sb = new StringBuffer(2048);
    String backColor = "#DDDDDD";
    // highlight tickets without an end date
    if (!t.hasRestrictTicketEndDate()) {
      backColor = "#FDD963";
    }
    sb.append("<TABLE CELLPADDING=0 CELLSPACING=0 BORDER=0 class=\"blackBorderTable\" BGCOLOR=\"" + backColor + "\">\r\n");
    ZoneTime.dateToShortString(new Date(t.getTicketCreationTime()), false);
    // row1: ticket ID, max prx version
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP COLSPAN=2 class=\"blackBorderSmallText\"><B>Ticket ID:</B> " + t.getTicketNumber() + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Prx Version:</B> " + t.getMaxMajorPrxVersion() + "." + t.getMaxMinorPrxVersion() + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row2: ticket type, accept remote jobs, accept free edition
    String tType = "standard license";
    String acceptRemoteJobs = "yes";
    // Flag 1 makes the ticket a starter package that refuses remote jobs. Flag 2 independently
    // allows the free edition.
    if (t.hasTicketFlag(1)) {
      tType = "starter package";
      acceptRemoteJobs = "no";
    }
    String acceptFreeEdition = "no";
    if (t.hasTicketFlag(2)) {
      acceptFreeEdition = "yes";
    }
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Ticket Type:</B> " + tType + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Accept Remote Jobs:</B> " + acceptRemoteJobs + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Accept Free Edition:</B> " + acceptFreeEdition + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row3: ticket start date, ticket end date
    String dateStart = "[no start date]";
    String bgColorStart = "";
    if (t.hasRestrictTicketStartDate()) {
      // The month value is used directly as an index into MONTH_SHORT_STRING, so it must lie
      // within that array.
      dateStart = "" + t.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[t.getTicketStartMonth()] + " " + t.getTicketStartYear();
      // The date is marked red only when it is restricted and fails the check against calendarNow.
      // An unrestricted start date is never marked.
      if (!ExecAgentTicketLoader.ticketStartDateValid(t, calendarNow)) {
        bgColorStart = " BGCOLOR=\"#EEA9A9\"";
      }
    }
    String dateEnd = "never";
    String bgColorEnd = "";
    if (t.hasRestrictTicketEndDate()) {
      dateEnd = "" + t.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[t.getTicketEndMonth()] + " " + t.getTicketEndYear();
      if (!ExecAgentTicketLoader.ticketEndDateValid(t, calendarNow)) {
        bgColorEnd = " BGCOLOR=\"#EEA9A9\"";
      }
    }
    sb.append("<TR>\r\n");
    // Free-text values are escaped with toHtmlText. The limit values in the next row are not
    // escaped, because they may carry FONT markup.
    sb.append("<TD NOWRAP" + bgColorStart + " class=\"blackBorderSmallText\"><B>Ticket Start Date:</B> " + Lib.toHtmlText(dateStart) + "</TD>\r\n");
    sb.append("<TD NOWRAP COLSPAN=2" + bgColorEnd + " class=\"blackBorderSmallText\"><B>Ticket End Date:</B> " + Lib.toHtmlText(dateEnd) + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row4: max users, max test duration, max traffic
    // exec agent host and port (computed, but not shown in the table)
    String maxUsersWho = "&quot;" + Lib.toHtmlText(t.getExecAgentIpOrHost()) + "&quot;";
    if (t.getExecAgentIpOrHost().length() == 0) {
      maxUsersWho = "<FONT COLOR=\"RED\">generic</FONT>";
    }
    String execAgentPort = "" + t.getExecAgentPort();
    if (t.getExecAgentPort() == -1) {
      execAgentPort = "<FONT COLOR=\"RED\">any port(s)</FONT>";
    }
    // max users
    String maxUsers = "" + t.getMaxUsers();
    // Only -1 means unlimited. Any other value, including 0, is shown as a number.
    if (t.getMaxUsers() == -1) {
      maxUsers = "<FONT COLOR=\"RED\">unlimited</FONT>";
    }
    // max test duration
    String maxTestDuration = "unlimited";
    if (t.getMaxTestDuration() != -1) {
      // The value is shown divided by 60 as minutes, for example 3600 gives "60 minutes per job".
      // Only -1 counts as unlimited here.
      maxTestDuration = "" + (t.getMaxTestDuration() / 60) + " minutes per job";
    }
    // max cumulated traffic
    String maxTraffic = "unlimited";
    // Unlike the other limits, any traffic value of zero or below reads as unlimited.
    if (t.getMaxCumulatedTraffic() > 0.0f) {
      maxTraffic = "" + t.getMaxCumulatedTraffic() + " MB";
    }
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Users:</B> " + maxUsers + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Test Duration:</B> " + maxTestDuration + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Cumulated Traffic:</B> " + maxTraffic + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row: Issued for company
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP COLSPAN=3 class=\"blackBorderSmallText\"><B>Issued For Company:</B> " + Lib.toHtmlText(t.getIssuedForCompany()) + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row: Ticket Comment
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP COLSPAN=3 class=\"blackBorderSmallText\"><B>Ticket Comment:</B> " + Lib.toHtmlText(t.getComment()) + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // end
    sb.append("</TABLE>\r\n");
    return sb.toString();
  }

  // end class
}
