/*
 * Builds the popup page for one URL target of a cached load-test result. It first clears three
 * groups of WebAdminHashtable attributes, matched by name prefix, and writes the page header and
 * toolbar. It then looks up the result by the key parameter. When the request posts action=modify,
 * it stores the posted maximum acceptable response time on the target's record and asks the opener
 * window to reload its iframe. The rest of the page is the target's info line, a form that posts
 * back to this same weblet, a summary iframe that reads the cleared attributes, and a graphs
 * iframe that gets the same key, targetIndex and dataTickIndex.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopupAnalyseLoadtestDisplayResponseThroughputGraphsWeblet implements HttpdWebletInterface {

  private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
  private static String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

  /**
   * targetIndex is used directly as an index into the result's performance records, so it must lie
   * inside that array. dataTickIndex is only passed on to the form, the refresh link and the
   * graphs iframe.
   */
  public void execute(HttpRequest         request,
                      HttpResponse        response,
                      HttpdProperties     htdocsConfig ) throws Exception {

    // get parameter
    String key            = request.getParameter("key");
    int    targetIndex    = request.getParameterAsInt("targetIndex");
    int    dataTickIndex  = request.getParameterAsInt("dataTickIndex");

    // check if previously loaded images must be reloaded again
    WebAdminHashtable.removeAttributeStartsWith("ThroughputRateImageLoaded_");
    WebAdminHashtable.removeAttributeStartsWith("InsufficientThroughputRate_");
    WebAdminHashtable.removeAttributeStartsWith("MaxAcceptableResponseTimeExceeded_");

    // The header is written before the cache lookup, so even the missing-result message appears
    // inside a complete page with its toolbar.
    htmlHeader(request, response, key, targetIndex, dataTickIndex);

    // fetch loadtest result from cache
    AnalyseLoadtestResultCacheItem loadtestResult = AnalyseLoadtestResultCache.getItem(key);
    // An unknown or expired key gives only a short message and the footer, and nothing else is
    // rendered.
    if(loadtestResult == null) {
      response.println("[no loadtest result detail]");
      htmlFooter(response);
      return;
    }

    // fetch content throughput data for key and urlTarget index
    PerformanceDataRecord[] urlTargets = loadtestResult.getPerformanceData().getPerformanceDataRecord();

    // update max acceptable response time
    if(request.getParameterString("action").equalsIgnoreCase("modify") == true) {
      // The radio group sends 1 when the text field is chosen and 0 for the accept-any option.
      int enableAcceptableResponseTime  = request.getParameterAsInt("enableAcceptableResponseTime");
      long maxAcceptableResponseTimeMs = request.getParameterAsLong("maxAcceptableResponseTime");
      // For example, posting enableAcceptableResponseTime=0 together with a time of 5000 stores
      // -1. Because the value is negative, the accept-any radio is selected when the page is drawn
      // again.
      if(enableAcceptableResponseTime == 0) {
        // no accept time means [accept any] response time
        maxAcceptableResponseTimeMs = -1;
      }
      // The record is changed in place inside the cached result, so later requests with the same
      // key see the new limit.
      urlTargets[targetIndex].setMaxAcceptableResponseTime(maxAcceptableResponseTimeMs);

      // update the opener window only if it is still open
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // The opener may already be closed or gone, so its iframe is reloaded only when it still
      // exists.
      response.println("if (opener && (!(opener.closed)))");
      // The jststamp value is the current time, which makes each iframe URL distinct so the
      // browser fetches it again instead of reusing a cached copy.
      response.println("  opener.MaxAcceptIframe.location.href = '/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableUrlTimeIframeWeblet?key="+ encodeParam(key) +"&urlTargetIndex="+ targetIndex +"&jststamp="+ System.currentTimeMillis() +"';");
      response.println("// -->");
      response.println("</script>");
    }

  // line 1: urlTarget text summary
  String infoTextCssClass = "blackBorderSmallTextBgOrange";
  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
  response.println("<TD NOWRAP class=\""+ infoTextCssClass +"\">["+ targetIndex +"]</TD>");
  response.println("<TD NOWRAP class=\""+ infoTextCssClass +"\">"+  Lib.toHtmlText(urlTargets[targetIndex].getInfoText()) +"</TD>");
  response.println("</TR></TABLE>");

  // line 2: modify max accept response time and summary
  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

  // response max accept time form
  response.println("<TD NOWRAP VALIGN=TOP>");
  response.println("<SPAN class=\"smallFormText\"><B>Maximum Acceptable Response Time</B> in Milliseconds:</SPAN>");
  // The form posts back to the same request path. Its hidden fields keep the target and tick
  // selection and set action=modify, so submitting runs the update branch and then redraws the
  // same target.
  response.println("<FORM NAME=\"maxAcceptableForm\" style=\"display:inline\" ACTION=\""+ request.getRequest() +"\" METHOD=POST>");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\""+ htmlAttr(key) +"\">");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"targetIndex\" VALUE=\""+ targetIndex +"\">");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"dataTickIndex\" VALUE=\""+ dataTickIndex +"\">");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"modify\">");
  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
  // The field shows the limit if one is configured, otherwise the target's maximum measured time,
  // otherwise 3000. For example, maxTime 1200 with limit -1 shows 1200, and a limit of 800 shows
  // 800 whatever the maxTime is.
  String inputMaxAcceptResponseTimeMs = "3000";
  if(urlTargets[targetIndex].getMaxTime() >= 0) {
    inputMaxAcceptResponseTimeMs = ""+ urlTargets[targetIndex].getMaxTime();
  }
  if(urlTargets[targetIndex].getMaxAcceptableResponseTime() >= 0) {
    inputMaxAcceptResponseTimeMs = ""+ urlTargets[targetIndex].getMaxAcceptableResponseTime();
  }

  // ...response max accept time
  response.println("<TR>");
  // The first radio is checked when a limit is set. Focusing the text field selects it, as index 0
  // of the group.
  response.println("<TD NOWRAP style=\"padding-top:6px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"1\""+ checked(urlTargets[targetIndex].getMaxAcceptableResponseTime() >= 0) +"></TD>");
  response.println("<TD NOWRAP style=\"padding-top:6px\" COLSPAN=2 class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"maxAcceptableResponseTime\" VALUE=\""+ inputMaxAcceptResponseTimeMs +"\" MAXLENGTH=9 onFocus=\"document.maxAcceptableForm.enableAcceptableResponseTime[0].checked=true;\"></TD>");
  response.println("</TR>");

  // ...[accept any] response time
  response.println("<TR>");
  // This condition is the exact complement of the first radio's, so exactly one option starts
  // checked. Clicking accept-any empties the text field.
  response.println("<TD NOWRAP style=\"padding-top:3px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"0\""+ checked(urlTargets[targetIndex].getMaxAcceptableResponseTime() < 0) +" onclick=\"document.maxAcceptableForm.maxAcceptableResponseTime.value = ''\"></TD>");
  response.println("<TD NOWRAP style=\"padding-top:3px\" class=\"smallFormText\">unconfigured / [accept any]</TD>");
  response.println("<TD NOWRAP style=\"padding-top:3px; padding-left:16px\" class=\"smallFormText\"><INPUT class=\"smallFormText\" TYPE=SUBMIT VALUE=\"Apply\"></TD>");
  response.println("</TR>");

  response.println("</TABLE>");
  response.println("</FORM>");
  response.println("</TD>");

  // summarize
  String iframeSrcUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDisplayResponseThroughputSummaryIframeWeblet";
  // The summary iframe gets no parameters, because it reads only the shared attributes that were
  // cleared at the start of this request.
  response.println("<TD VALIGN=TOP style=\"padding-left:60px\">"+ "<IFRAME SRC=\""+ iframeSrcUrl +"\" WIDTH=\"300\" HEIGHT=\"65\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DisplayResponseThroughputSummaryIframe\" style=\"margin-top:3px\"></IFRAME>"+ "</TD>");

  response.println("</TR></TABLE>");

    // download image iframe
    iframeSrcUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDisplayResponseThroughputGraphsIframeWeblet" +"?key="+ encodeParam(key) +"&targetIndex="+ targetIndex +"&dataTickIndex="+ dataTickIndex;
    String thrroughputIframe = "<IFRAME SRC=\""+          iframeSrcUrl +
                               "\" WIDTH=\"950\" HEIGHT=\"620\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DisplayResponseThroughputGraphsIframe\" style=\"margin-top:10px; border-width:1px; border-color:#000000; border-style:solid\"></IFRAME>";

    // full page
    response.println("<TD VALIGN=TOP>"+ thrroughputIframe +"</TD>");

    // Every path through this method ends in the footer, which closes BODY and HTML.
    htmlFooter(response);

  }

  // ------------------------------ private ----------------------------------

  private void htmlHeader(HttpRequest request, HttpResponse response, String key, int targetIndex, int dataTickIndex) throws IOException {
    // Writes the document head, the body tag built by SssiGetHtmlBody, the popup helper scripts
    // and a toolbar with Help, Refresh and Close.
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Response Content Throughput Charts</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request) );
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // window.focus() brings this popup to the front when an already open window is reused.
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpResponseThroughputGraphs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("function PopupWindowClose() {");
    // Focus returns to the opener only if it still exists, and then the popup closes.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");
    response.println("// -->");
    response.println("</script>");

    // (1) header line page header
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Response Content Throughput Charts</B></FONT></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    // Toolbar Icons
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    // The Refresh link rebuilds the URL from key, targetIndex and dataTickIndex without action, so
    // refreshing never applies the last posted change again.
    response.println("<TD ALIGN=CENTER><A HREF=\"" +request.getRequest() +"?key="+ encodeParam(key) +"&targetIndex="+ targetIndex +"&dataTickIndex="+ dataTickIndex +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // Toolbar Titles
    response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");

  }

  private void htmlFooter(HttpResponse response) {
    response.println("</BODY>");
    response.println("</HTML>");
  }

  /**
   * The leading space lets the result be appended directly after the previous attribute. A false
   * condition adds nothing.
   */
  private static String checked(boolean condition) {
    if(condition) return " CHECKED";
    else return "";
  }

  /**
   * Encodes with ISO-8859-1 to match the charset declared in the page head, so "a b&c" becomes
   * "a+b%26c". A null value becomes the text null. Every Java platform supports ISO-8859-1, so the
   * empty-string fallback does not occur in practice.
   */
  private static String encodeParam(String value) {
    if(value == null) return "null";
    try {
      return URLEncoder.encode(value, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  /**
   * Replaces the five characters that can end or alter a quoted HTML attribute with entities, so
   * a"b becomes a&quot;b. A null value becomes the text null. The builder starts at the input
   * length and grows as entities are added.
   */
  private static String htmlAttr(String value) {
    if(value == null) return "null";
    StringBuilder sb = new StringBuilder(value.length());
    for(int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch(c) {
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
