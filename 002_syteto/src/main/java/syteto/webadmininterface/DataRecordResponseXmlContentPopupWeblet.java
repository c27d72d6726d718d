/*
 * Writes a popup page for one recorded HTTP response whose body is XML, looked up in the session's
 * display list cache by the "displayIndex" request parameter. The page has a header bar with size,
 * content subtype, a verification link and a download link, then an iframe that loads
 * DataRecordResponseXmlContentIframeWeblet for the same displayIndex. execute relies on a fixed
 * order: htmlHeader opens html and body and defines the JavaScript functions used by the links,
 * execute adds the content table, and htmlFooter closes the document. Its callXmlVarExtractor
 * builds the variable extraction request without the extractFromJsonData flag that the JSON popup
 * adds.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.StringTokenizer;

/** Display XML (parsed) response content of one data record. */
public class DataRecordResponseXmlContentPopupWeblet implements HttpdWebletInterface {
  /**
   * Image shown after the "HTTP Response Content" label in the header bar.
   */
  private static final String ARROW_BLACK_LEFT =
    "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";
  private static final int IFRAME_WIDTH = 500;
  /**
   * Pixel height of the content iframe; its width is set to 100% of the cell instead.
   */
  private static final int IFRAME_HEIGHT = 500;

  @Override
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties)
  throws Exception {
    // Drives the cache lookup, title, headline, links and iframe URL alike, so every part of the
    // page refers to the same displayed list entry.
    int displayIndex = request.getParameterAsInt("displayIndex");

    DisplayListCache dlc = new DisplayListCache();
    // The record is reached through the session's list cache because the request carries only its
    // position in the displayed list.
    dlc.getFromSession(request);
    ProxyDataRecord pdr = dlc.get(displayIndex).getProxyDataRecord();

    // Everything below reads from the response part of the record alone.
    syteto.proxysniffer.HttpResponse hr = pdr.getHttpResponse();

    //
    // Open the html document:
    //
    htmlHeader(request, response, displayIndex);

    String contentType = hr.getContentType();
    int contentLen = hr.getContentLength();
    response.print("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>\r\n");
    response.print("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url("
                         + "/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP>");

    response.print("&nbsp;<B>HTTP Response Content</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT
                        + "\" WIDTH=11 HEIGHT=10>");
    response.print("&nbsp;&nbsp;&nbsp;&nbsp;<B>" + Lib.formatInt(contentLen) + " Bytes</B>");

    // Show the subtype of the content type (or the whole value if it has no subtype):
    if (contentType != null) {
      // With '/' as delimiter, "text/xml" yields two tokens and "xml" is printed; a value without
      // '/' such as "xml" yields one token and is printed unchanged. Anything after the subtype,
      // like "; charset=UTF-8", stays in the printed token.
      StringTokenizer st = new StringTokenizer(contentType, "/");
      if (st.countTokens() <= 1) {
        response.print("&nbsp;<B>" + Lib.toHtmlText(contentType) + "</B>");
      }
      else {
        st.nextToken();
        response.print("&nbsp;<B>" +  Lib.toHtmlText(st.nextToken()) + "</B>");
      }
    }

    // Link to the response verification popup:
    response.print("&nbsp;<A HREF=\"javascript:PopupModifyContentTest('?id="
                       + pdr.getId() + "&displayIndex=" + displayIndex
                       + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallCompilerIcon12x12.gif"
                       + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\""
                       + "Response Verification" + "\"></A>&nbsp;");

    // Download the content:
    response.print("&nbsp;&nbsp;&nbsp;"
                        + "<A HREF=\""
                        + "/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?displayIndex="
                        + displayIndex
                        +"&download=" + 1
                        + "\"><B>Download</B></A>");
    // Closes the header row before the row that holds the iframe.
    response.print("</TD></TR>\r\n");
    response.print("<TR><TD>\r\n");

    //
    // The Iframe to show the XML Response content:
    //
    String url = "/syteto/webadmininterface/DataRecordResponseXmlContentIframeWeblet"
                          + "?displayIndex=" + displayIndex;
    // Loaded by its own request, so a slow or failing content view does not stop this header bar
    // from rendering.
    response.print("<IFRAME SRC=\"" + url + "\" WIDTH=\"" + "100%"
                        + "\" HEIGHT=\"" + IFRAME_HEIGHT +
                        "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\""
                        + " frameborder=\"0\""
                        + " NAME=\"DataRecordResponseContentIframe\"></IFRAME>\r\n");

    //
    // Close the table:
    //
    response.print("</TD></TR>\r\n");
    response.print("</TABLE>\r\n");


    // Runs after the table so the closing body and html tags come last.
    htmlFooter(response);
  }

  // ----------------------------------------------------------------------------------------------
  // Writes the html head, the javascript functions and the headline table:
  // ----------------------------------------------------------------------------------------------
  private void htmlHeader(HttpRequest request, HttpResponse response, int index) throws IOException {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println(
      "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">"
    );
    // Expiry 0 asks the browser to fetch the page anew each time the popup is opened.
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    // For displayIndex 3 the title becomes "PRX: 3 - XML Response Content".
    response.println("<TITLE>PRX: " + index + " - XML Response Content</TITLE>");
    response.println("<STYLE TYPE=\"text/css\">");
    response.println("<!--");
    response.println("body,p,a,ul,li,table,tr,td,form,input,select,option "
                          + "{ font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
    response.println(".ctrCnt { font-size: 8pt; font-family: Arial, Helvetica; }");
    response.println(".sub { width:60px; font-size: 8pt; font-family: Arial, Helvetica; }");
    response.println("//-->");
    response.println("</STYLE>");
    response.println("</HEAD>");

    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

    // JavaScript:
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");

    // Raises the popup when it is reopened while already open behind other windows.
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
      response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", "
                           + "\"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
      response.println("F = window.open(" +
                         "\"/syteto/webadmininterface/htdocs/helpWebTools.html\", "
                       + "\"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
      response.println("F = window.open("
        + "\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", "
        + "\"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("function PopupWindowClose() {");
      // Focuses the opening window, if it is still open, before this popup closes.
      response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      response.println("window.close();");
      response.println("return false;");
    response.println("}");
    response.println("");
    // Opened by the verification link with the record id and displayIndex; reusing the window name
    // "ModifyContentTest" keeps a second click in the same window.
    response.println("function PopupModifyContentTest(params) {");
      response.println(
        "F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + "
                             + "params, \"ModifyContentTest\", "
                             + "\"width=1170,height=765,resizable=yes,scrollbars=yes\");"
      );
    response.println("}");
    // Used only by callXmlVarExtractor, which hands it a query string beginning with
    // "?displayIndex=".
    response.println("function PopupWindowItemDetails(params) {");
      response.println(
        "F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + "
                             + "params, \"ItemDetails\", "
                             + "\"width=1160,height=830,resizable=yes,scrollbars=yes\");"
      );
    response.println("}");

    // Combines a fixed extract action and extractor type with the caller's params, then passes the
    // result URL-encoded as one varHandlerContextEncoded value. For index 2 and params "p=1" the
    // window opens
    // dataRecordDetails.html?displayIndex=2&varHandlerContextEncoded=%26action%3DextractVarMenu%26...%26p%3D1.
    // No extractFromJsonData parameter is added here.
    response.println("function callXmlVarExtractor(params)  {");
      response.println(
        "varHandlerContext = '&action=extractVarMenu&varExtractorType="
                             + "23"
                             + "&' + params;");
      response.println(
        "PopupWindowItemDetails('?displayIndex=" + index
                             + "&varHandlerContextEncoded=' "
                             + "+ encodeURIComponent(varHandlerContext)"
                             +");"
      );
    response.println("}");
    response.println("// -->");
    response.println("</script>");

    // Headline table: -------------------------------------------------------------------------

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

      // Logo + Version:
      response.println(
        "<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\""
                             + "/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\""
                             + " WIDTH=135 HEIGHT=35 BORDER=0"
                             + " TITLE=\"About Manufacturer, Version and License ...\"></A></TD>"
      );

      // 40-pixel horizontal gap between the logo link and the headline text.
      response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/"
                           + "XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

      // Headline with the list position, e.g. "Item 3: XML Response Content".
      response.println(
        "<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, "
                                                  + "Helvetica\"><B>Item "+ index
                                                              + ": XML Response Content"
                              + "</B></FONT></TD>"
      );

      // Close button:
      response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

      // Small table that places the close icon above its "Close" caption, each with an 8-pixel
      // spacer to the right.
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
          response.println(
            "<TD ALIGN=CENTER>"
                  + "<A HREF=\"javascript:PopupWindowClose()\">"
                  + "<IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\""
                  + " TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>"
          );
          response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/"
                               + "XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/"
                             + "XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
          response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; "
                                                       + "letter-spacing:0.4pt; font-family: Arial, "
                                                                             + "Helvetica\">Close</FONT></TD>");
          response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/"
                               + "XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
      response.println("</TABLE>");

      response.println("</TD>");

    response.println("</TR></TABLE>");
    // Horizontal rule below the headline, followed by a 10-pixel vertical gap before the content
    // table.
    response.println("<HR SIZE=1>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/"
                         + "XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    // Headline table: -------------------------------------------------------------------------
  }

  /**
   * Ends the body left open by htmlHeader and then the html document.
   */
  private void htmlFooter(HttpResponse response) {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
