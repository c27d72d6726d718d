/*
 * Serves an admin popup for setting the maximum acceptable response time of one recorded request.
 * It can also apply that time to every recorded URL, or to all URLs with a chosen status code and
 * content type. On the first call execute looks up the record in the session's display list cache
 * and renders a form that posts back to the same request path. When that post arrives with action
 * "apply", it reads the form values and sends one setMaxAcceptableResponseTime command over a
 * ProxyAdminNetCmd built from WebAdmin.adminHost and WebAdmin.adminPort. It then reloads the
 * opener window and closes itself. htmlHeader, the body and htmlFooter are written in that order
 * into a single HttpResponse.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * A stateless weblet: every value it needs comes from the request, the session cache or the proxy
 * record, so one instance can serve repeated calls.
 */
public class PopupManageMaxAcceptableResponseTimeWeblet implements HttpdWebletInterface {

  /**
   * Handles both phases of the popup, form display and form submission, and tells them apart by
   * the "action" parameter; the submit phase returns early after writing its own footer.
   */
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
    // get parameters
    long dataId = httpRequest.getParameterAsLong("dataRecordId");
    String action = httpRequest.getParameterString("action");

    // get proxy record
    DisplayListCache displayListCache = new DisplayListCache();
    // The cache is rebuilt from the session on each call, so the record shown is the one the main
    // display list held when this popup was requested.
    displayListCache.getFromSession(httpRequest);
    // dataId selects both the record and its display index; the index is only used as the visible
    // "Item n" label.
    DisplayListCacheItem displayListCacheItem = displayListCache.getItem(dataId);
    ProxyDataRecord proxyDataRecord = displayListCacheItem.getProxyDataRecord();

    // print html header
    htmlHeader(httpRequest, httpResponse, dataId, displayListCacheItem.getDisplayIndex());

    // display user request
    boolean statusOk = false;
    // With no response recorded, statusOk stays false and the row is drawn in the error colour;
    // for example, a 200 gives #F0C05E, while a 404 or a missing response gives #EEA9A9.
    if (proxyDataRecord.hasHttpResponse()) {
      statusOk = (proxyDataRecord.getHttpResponse().getStatus() == 200);
    }
    httpResponse.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 WIDTH=100%>");
    httpResponse.println(statusOk ? "<TR BGCOLOR=\"#F0C05E\">" : "<TR BGCOLOR=\"#EEA9A9\">");
    syteto.proxysniffer.HttpRequest httpReq = proxyDataRecord.getHttpRequest();
    httpResponse.println(
            "<TD NOWRAP>&nbsp;<B>Item " + displayListCacheItem.getDisplayIndex() + ":&nbsp;&nbsp;" +
            Lib.toHtmlText(httpReq.getHttpMethod()) + " " + Lib.toHtmlText(httpReq.getUrl()) + "</B>&nbsp;</TD>"
            );
    httpResponse.println("</TR></TABLE>");

    // check if user click on apply
    if (action.equalsIgnoreCase("apply")) {
      // read the submitted form values
      int  dataRecordEnableAcceptableResponseTime = httpRequest.getParameterAsInt("enableAcceptableResponseTime");
      long dataRecordMaxAcceptableResponseTime = httpRequest.getParameterAsLong("maxAcceptableResponseTime");
      // Both checkboxes are normalised to 0 or 1; any value other than 1, including a missing box,
      // becomes 0.
      int  dataRecordEnableApplyForOtherUrlsWithSameResponseCodeAndContentType = httpRequest.getParameterAsInt("applyForAllUrls") == 1 ? 1 : 0;
      int  dataRecordEnableApplyForOtherUrlsWithSameResponseCodeAndContentType2 = httpRequest.getParameterAsInt("applyForAllUrlsWithStatusAndContentType") == 1 ? 1 : 0;
      String dataRecordApplyForOtherUrlsWithSameResponseCode_string = httpRequest.getParameterString("applyForResponseCode").trim();
      String dataRecordApplyForOtherUrlsWithSameContentType_string = httpRequest.getParameterString("applyForContentType").trim();

      // -1 disables the limit, -9999 matches any response code
      if (dataRecordEnableAcceptableResponseTime == 0) dataRecordMaxAcceptableResponseTime = -1;
      // An empty content type selection, the "[--- no content type ---]" option, is turned into
      // null before it is sent.
      if (dataRecordApplyForOtherUrlsWithSameContentType_string.length() == 0) dataRecordApplyForOtherUrlsWithSameContentType_string = null;
      int    dataRecordMaxAcceptableResponseTimeResponseCode = -1;
      // The response code select offers only "[any]" or numeric status values, so the else branch
      // parses a number such as "404" into 404, while "[any]" becomes -9999.
      if (dataRecordApplyForOtherUrlsWithSameResponseCode_string.equalsIgnoreCase("[any]")) {
        dataRecordMaxAcceptableResponseTimeResponseCode = -9999;
      }
      else {
        dataRecordMaxAcceptableResponseTimeResponseCode = Integer.valueOf(dataRecordApplyForOtherUrlsWithSameResponseCode_string).intValue();
      }

      // assign max acceptable response time to proxy data record
      ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      // The three branches are exclusive and checked in order: "all URLs" wins over the
      // status/content type filter, and only when neither box is set is the single record
      // addressed by dataId; the first two pass -1 in place of a record id.
      if (dataRecordEnableApplyForOtherUrlsWithSameResponseCodeAndContentType != 0) {
        proxyAdminNetCmd.setMaxAcceptableResponseTime(-1, dataRecordMaxAcceptableResponseTime, true, -1, null);
      }
      else if (dataRecordEnableApplyForOtherUrlsWithSameResponseCodeAndContentType2 != 0) {
        // Here the filter values are sent as read, for example responseCode 404 and content type
        // "text/html", or -9999 and null for any code with no content type.
        proxyAdminNetCmd.setMaxAcceptableResponseTime(-1, dataRecordMaxAcceptableResponseTime, false, dataRecordMaxAcceptableResponseTimeResponseCode, dataRecordApplyForOtherUrlsWithSameContentType_string);
      }
      else {
        // In this branch the record id replaces the -1, and no status or content type filter is
        // passed.
        proxyAdminNetCmd.setMaxAcceptableResponseTime(dataId, dataRecordMaxAcceptableResponseTime, false, -1, null);
      }

      // inform user that proxy record was modified
      httpResponse.println("&nbsp;<BR>");
      httpResponse.println("<B>Maximum Acceptable Response Time Modified - Click on &quot;Refresh Display&quot; in Main Menu</B><BR>");

      // print html footer and execute popup window close
      httpResponse.println("&nbsp;<BR>");
      httpResponse.println("<FONT COLOR=\"RED\">[Window closes automatically]</FONT>");
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      // Reloading the opener first lets the main list pick up the change before the popup goes
      // away.
      httpResponse.println("opener.location.reload();");
      // PopupWindowClose is defined by the script that htmlHeader writes, so the header must
      // already have been printed for this timer to work; the delay is 3000 ms.
      httpResponse.println("window.setTimeout(\"PopupWindowClose()\", 3000);");
      httpResponse.println("// -->");
      httpResponse.println("</script>");
      htmlFooter(httpResponse);

      return;
    }

    // display form for maximum acceptable response time parameters
    httpResponse.println("<FORM NAME=\"maxAcceptableForm\" style=\"display:inline\"  ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
    // The hidden "apply" action and record id are what route the POST into the apply branch for
    // the same record.
    httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"apply\">");
    httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + dataId + "\">");

    // display form for maxmimum acceptable response time
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:20px\">");
    // A record whose max time is negative counts as unconfigured, so the text field shows 3000 as
    // a starting value; for example, -1 shows 3000 with the second radio checked, while 5000 shows
    // 5000 with the first radio checked.
    String maxResponseTimeValue = "3000";
    if (proxyDataRecord.getMaxAcceptableResponseTime() >= 0) maxResponseTimeValue = "" + proxyDataRecord.getMaxAcceptableResponseTime();
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP><B>Maximum Acceptable Response Time:&nbsp;</B></TD>");
    httpResponse.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"1\"" + checked(proxyDataRecord.getMaxAcceptableResponseTime() >= 0) + "></TD>");
    // Focusing the text field selects the first radio, the enabled choice, so typing a value
    // implies enabling it.
    httpResponse.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"maxAcceptableResponseTime\" VALUE=\"" + maxResponseTimeValue + "\" MAXLENGTH=9 onFocus=\"document.maxAcceptableForm.enableAcceptableResponseTime[0].checked=true;\"></TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;<B>milliseconds</B>&nbsp;&nbsp;(numerical value: 1..21600000 ms)</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP style=\"padding-top:3px\">&nbsp;</TD>");
    // Choosing the unconfigured radio clears the text field; on submit the value is then
    // overridden with -1 anyway because the enable flag is 0.
    httpResponse.println("<TD NOWRAP style=\"padding-top:3px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"0\"" + checked(proxyDataRecord.getMaxAcceptableResponseTime() < 0) + " onclick=\"document.maxAcceptableForm.maxAcceptableResponseTime.value = ''\"></TD>");
    httpResponse.println("<TD NOWRAP style=\"padding-top:3px\" COLSPAN=2><B>unconfigured / [accept any]</B></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");

    // display form to apply acceptable response time same others urls
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:10px;margin-bottom:20px\">");
    httpResponse.println("<TR BGCOLOR=\"#96A8CB\">");
    // The two checkboxes uncheck each other on click, so at most one scope option is set by the
    // browser; if both still arrive, execute gives "all URLs" priority.
    httpResponse.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"applyForAllUrls\" VALUE=\"1\" onclick=\"document.maxAcceptableForm.applyForAllUrlsWithStatusAndContentType.checked=false;\"></TD>");
    httpResponse.println("<TD NOWRAP COLSPAN=4>&nbsp;Apply for <B>all</B> URLs</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR><TD COLSPAN=5><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    httpResponse.println("<TR BGCOLOR=\"#96A8CB\">");
    // Both selects below get an onFocus script that ticks this box and clears the "all URLs" box,
    // so picking a filter value selects this scope.
    httpResponse.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"applyForAllUrlsWithStatusAndContentType\" VALUE=\"1\" onclick=\"document.maxAcceptableForm.applyForAllUrls.checked=false;\"></TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;Apply for <B>all</B> URLs with HTTP status code&nbsp;&nbsp;</TD>");
    // ... selection code ...
    httpResponse.println("<TD NOWRAP>" + selectResponseCode(displayListCache, proxyDataRecord, "applyForResponseCode", "document.maxAcceptableForm.applyForAllUrls.checked=false;document.maxAcceptableForm.applyForAllUrlsWithStatusAndContentType.checked=true;") + "</TD>");
    // ... and content type ...
    httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;<B>AND</B> content type&nbsp;&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP style=\"padding-right:4px\">" + selectContentType(displayListCache, proxyDataRecord, "applyForContentType", "document.maxAcceptableForm.applyForAllUrls.checked=false;document.maxAcceptableForm.applyForAllUrlsWithStatusAndContentType.checked=true;", true) + "</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");

    // display apply button
    httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\">");

    // close input form
    httpResponse.println("</FORM>");

    htmlFooter(httpResponse);
  }


  /**
   * Writes the document head, the body tag from SssiGetHtmlBody and the popup's JavaScript
   * helpers, then the title bar with Help, Refresh and Close icons; itemIndex only labels the
   * title.
   */
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, long dataRecordId, int itemIndex) throws IOException {
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResponse.println("<TITLE>PRX: Max. Acceptable Response Time</TITLE>"); 
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    // The body tag is produced by SssiGetHtmlBody from the link colours and the request.
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    httpResponse.println("window.focus();");
    httpResponse.println("function PopupWindowAboutProxySniffer() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupHelp() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpManageMaxAcceptableResponseTime.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupNotImplemented() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResponse.println("}");
    httpResponse.println("");
    // Returns focus to the opener when it is still open, then closes the popup; the apply branch
    // relies on this function via its timer.
    httpResponse.println("function PopupWindowClose() {");
    httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    httpResponse.println("window.close();");    
    httpResponse.println("return;");
    httpResponse.println("}");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Item " + itemIndex + " / Set Maximum Acceptable Response Time</SPAN></TD>");
    httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    // Refresh links to the same path with only dataRecordId, without the hidden "apply" action, so
    // the form is shown again rather than resubmitted.
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() + "?dataRecordId=" + dataRecordId + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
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
   * Closes the body and html elements that htmlHeader opened; both execute paths call it last.
   */
  private void htmlFooter(HttpResponse httpResponse) {
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }


  /**
   * Builds a status code select whose first option is "[any]", followed by each code the cached
   * display list reports, each labelled with its text from HttpTestURL.httpStatusToString.
   */
  private String selectResponseCode(DisplayListCache displayListCache, ProxyDataRecord proxyDataRecord, String selectName, String onFocus) {
    StringBuffer buffer = new StringBuffer(1024);
    int[] statusCodes = displayListCache.getResposeStatusCodeList(false);
    // 200 is the preselection when the record has no response; if no listed code matches, no
    // option carries SELECTED and the browser shows the first, "[any]".
    int currResponseCode = 200;
    if (proxyDataRecord.hasHttpResponse()) currResponseCode = proxyDataRecord.getHttpResponse().getStatus();
    buffer.append("<SELECT NAME=\"" + selectName + "\"");
    if (onFocus != null) buffer.append(" onFocus=\"" + onFocus + "\"");
    buffer.append(">");
    buffer.append("<OPTION VALUE=\"[any]\">[--- any ---]</OPTION>");
    for (int i = 0; i < statusCodes.length; i++) {
      // Option values are the bare numbers, which execute parses back with Integer.valueOf.
      buffer.append("<OPTION VALUE=\"" + statusCodes[i] + "\"" + selected(statusCodes[i] == currResponseCode) + ">" + statusCodes[i] + " " + HttpTestURL.httpStatusToString(statusCodes[i]) + "</OPTION>");
    }
    buffer.append("</SELECT>");
    return buffer.toString();
  }

  /**
   * Builds a content type select in the same way as selectResponseCode; enableUnconfigured adds an
   * empty-valued option that execute later maps to null.
   */
  private String selectContentType(DisplayListCache displayListCache, ProxyDataRecord proxyDataRecord, String selectName, String onFocus, boolean enableUnconfigured) {
    StringBuffer buffer = new StringBuffer(1024);
    String[] contentTypes = displayListCache.getResposeContentTypeList();
    // A record with no response or no content type keeps the empty string, which makes the "no
    // content type" option the selected one.
    String currContentType = "";
    if (proxyDataRecord.hasHttpResponse() && proxyDataRecord.getHttpResponse().getContentType() != null) {
      currContentType = proxyDataRecord.getHttpResponse().getContentType();
    }
    buffer.append("<SELECT NAME=\"" + selectName + "\"");
    if (onFocus != null) buffer.append(" onFocus=\"" + onFocus + "\"");
    buffer.append(">");
    buffer.append("<OPTION VALUE=\"[any]\">[--- any ---]</OPTION>");
    // This option's empty VALUE is the one the apply branch detects by length 0.
    if (enableUnconfigured) buffer.append("<OPTION VALUE=\"\"" + selected(currContentType.length() == 0) + ">[--- no content type ---]</OPTION>");
    for (int i = 0; i < contentTypes.length; i++) {
      // Matching ignores case, so "Text/HTML" in the list is selected for a record whose type is
      // "text/html"; the value keeps its original case while the label is lowercased, and both are
      // escaped with Lib.toHtmlText.
      buffer.append("<OPTION VALUE=\"" + Lib.toHtmlText(contentTypes[i]) + "\"" + selected(contentTypes[i].equalsIgnoreCase(currContentType)) + ">" + Lib.toHtmlText(contentTypes[i].toLowerCase()) + "</OPTION>");
    }
    buffer.append("</SELECT>");
    return buffer.toString();
  }

  /**
   * Returns an attribute fragment with a leading space, so it can be appended directly after
   * another attribute, or nothing when false.
   */
  private static String checked(boolean value) {
    if (!value) return "";
    return " CHECKED";
  }

  /**
   * Same pattern as checked, for OPTION elements.
   */
  private static String selected(boolean value) {
    if (!value) return "";
    return " SELECTED";
  }

}
