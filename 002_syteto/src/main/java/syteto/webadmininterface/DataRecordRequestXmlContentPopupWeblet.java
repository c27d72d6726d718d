/*
 * Builds the popup page that shows the request body of one captured record, picked by the
 * displayIndex parameter from the display list cache kept in the session. execute fetches the
 * record, then calls htmlHeader for the head, scripts and title bar. It then writes a one-row
 * table whose header shows the body length, a type label and a download link, and whose body holds
 * an iframe that loads the content from another weblet with the same displayIndex. htmlFooter
 * closes the BODY and HTML that htmlHeader opened, so it must come last. htmlEncode escapes the
 * type label before it goes into the page.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.StringTokenizer;

/*****************************************************************************
 * Displays the HTTP-Request XML Content in a separate popup-window.
 * The actual request content is displayed in an iFrame.
 * 
 * This class is a stateless weblet.
 * 
 *****************************************************************************/
public class DataRecordRequestXmlContentPopupWeblet implements HttpdWebletInterface
  {
  /**
   * Path of the small arrow image shown after the table header title.
   */
  private final static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
  private final static int IFRAME_WIDTH = 500;
  /**
   * Height in pixels given to the content iframe; its width is always written as 100% of the table
   * cell.
   */
  private final static int IFRAME_HEIGHT = 500;
  
  /*--------------------------------------------------------------------------------------------
   * Main weblet entry point. Called by the Webserver to run the weblet.
   *--------------------------------------------------------------------------------------------*/
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception
    {
    /*-----------------------------------------------------------------------
     * get parameters
     *-----------------------------------------------------------------------*/
    int displayIndex = request.getParameterAsInt("displayIndex");

    /*-----------------------------------------------------------------------
     * get HTTP-Request 
     *-----------------------------------------------------------------------*/
    DisplayListCache cache = new DisplayListCache();
    // Loads the cache from this request's session before the lookup below, which then picks the
    // entry at displayIndex.
    cache.getFromSession(request);    
    // Only the HTTP request part of the stored record is needed here; the response is never read.
    syteto.proxysniffer.HttpRequest httpRequest = cache.get(displayIndex).getProxyDataRecord().getHttpRequest();
    
    /*-----------------------------------------------------------------------
     * create html response to the browser
     *-----------------------------------------------------------------------*/
    htmlHeader(request, response, displayIndex);

    // contentType may be null, and then no type label is printed; contentLength goes through
    // Lib.formatInt before it is shown.
    String contentType = httpRequest.getContentType();
    int contentLength  = httpRequest.getContentLength();
    
    response.print("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>\r\n");
    response.print("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP>");
    response.print("&nbsp;<B>HTTP Request Content</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10>");
    response.print("&nbsp;&nbsp;&nbsp;&nbsp;<B>" + Lib.formatInt(contentLength) + " Bytes</B>");
    
    // The label is the part after the first slash, upper-cased and HTML-escaped. For
    // "application/xml" the tokens are "application" and "xml", so "XML" is shown. "text/xml;
    // charset=utf-8" gives "XML; CHARSET=UTF-8", and "a/b/c" shows only "B".
    if (contentType != null)
      {
      StringTokenizer stk = new StringTokenizer(contentType, "/");
      
      // A type with no slash, or an empty type (which has zero tokens), is shown whole,
      // upper-cased.
      if (stk.countTokens() <= 1)
        {
        response.print("&nbsp;<B>" + htmlEncode(contentType.toUpperCase()) + "</B>");  
        }
      else
        {
        // Skips the main type so the next token is the subtype.
        stk.nextToken();        
        response.print("&nbsp;<B>" + htmlEncode(stk.nextToken().toUpperCase()) + "</B>");
        }
     }
    
    // The download link points at a separate weblet and passes the same displayIndex, so it
    // fetches the same record.
    response.print("&nbsp;&nbsp;&nbsp;<A HREF=\"/syteto/webadmininterface/GetDataRecordRequestContentWeblet?displayIndex=" + displayIndex + "\"><B>Download</B></A>");
    response.print("</TD></TR>\r\n");
    
    response.print("<TR><TD>\r\n");
    // The iframe weblet gets the same displayIndex, so it renders the body of the same cached
    // record this page describes.
    String url = "/syteto/webadmininterface/DataRecordRequestXmlContentIframeWeblet?displayIndex=" + displayIndex;

    // The iframe is named DataRecordRequestContentIframe and scrolls on its own, so long content
    // does not stretch this popup.
    response.print("<IFRAME SRC=\"" + url + "\" WIDTH=\"" + "100%" + "\" HEIGHT=\"" + IFRAME_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=" + 
    		           "\"DataRecordRequestContentIframe\"></IFRAME>\r\n");    
    
    response.print("</TD></TR>\r\n");
    
    response.print("</TABLE>\r\n");
    
    // Must follow the table, because it closes the BODY and HTML that htmlHeader opened.
    htmlFooter(response);
    
    }
  
  /*--------------------------------------------------------------------------------------------
   * Writes the HTML Header to the browser.
   * 
   * @param  request
   * @param  response
   * @param  displayIndex
   *--------------------------------------------------------------------------------------------*/
  private void htmlHeader(HttpRequest request, HttpResponse response, int displayIndex) throws IOException
    {
    // Writes the head, the BODY start, the page scripts and the title bar with the logo and Close
    // button, in that order; execute appends the content table after it.
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // An EXPIRES value of 0 asks the browser not to reuse a cached copy, so reopening the popup
    // shows fresh data.
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    // The title and the heading further down both carry displayIndex, so several popups can be
    // told apart.
    response.println("<TITLE>PRX: " + displayIndex + " - XML Request Content</TITLE>");

    response.println("<STYLE TYPE=\"text/css\">");
    response.println("<!--");
    response.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
    response.println(".ctrCnt { font-size: 8pt; font-family: Arial, Helvetica; }");
    response.println(".sub { width:60px; font-size: 8pt; font-family: Arial, Helvetica; }");
    response.println("//-->");
    response.println("</STYLE>");
    response.println("</HEAD>");
    
    // The BODY tag is built by SssiGetHtmlBody from these link colour attributes and the request.
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Brings the popup to the front when the browser reuses an existing window.
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");    
    // Returns focus to the opener window only if it still exists, then closes the popup; returning
    // false stops the link from navigating.
    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    
    
    response.println("");
    // Opens the record details page in a window named ItemDetails, so later calls reuse that
    // window; params is appended to the URL unchanged.
    response.println("function PopupWindowItemDetails(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
    response.println("}");

    // Builds a context string from a fixed action, varAssignerType=23 and the caller's params. It
    // URL-encodes that string and opens the details page for this displayIndex with it.
    response.println("function callXmlVarAssigner(params)  {");
    response.println("varHandlerContext = '&action=assignVarMenu&varAssignerType=23&' + params;");
    response.println("PopupWindowItemDetails('?displayIndex=" + displayIndex + "&varHandlerContextEncoded=' + encodeURIComponent(varHandlerContext));");
    response.println("}");
    
    response.println("// -->");
    response.println("</script>");
    
    // Title bar: the logo opens the About popup, a spacer image, the item heading, and a
    // right-aligned Close icon with its caption in a nested table.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");        
    response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Item " + displayIndex + ": XML Request Content</B></FONT></TD>");    

    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");        
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");        
    response.println("</TR>");    
    response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");    
    response.println("<TR>");    
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");            
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");            
    response.println("</TR>");    
    response.println("</TABLE>");    
    response.println("</TD>");    
    response.println("</TR></TABLE>");
    
    response.println("<HR SIZE=1>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    
    }
  /*--------------------------------------------------------------------------------------------
   * Displays the HTML footer
   * 
   * @param  out - Response
   *--------------------------------------------------------------------------------------------*/  
  private void htmlFooter(HttpResponse out)
    {
    // Closes the tags opened by htmlHeader; writes nothing else.
    out.println("</BODY>");
    out.println("</HTML>");
    }

  /*--------------------------------------------------------------------------------------------
   * Encodes plain text for output within HTML.
   *--------------------------------------------------------------------------------------------*/
  private static String htmlEncode(String text)
    {
    // Escapes the five characters that are significant in HTML and copies all others. The text
    // must not be null. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
      {
      char c = text.charAt(i);
      // Each character is handled on its own, so text that already holds an entity is escaped
      // again, for example &amp; becomes &amp;amp;.
      switch (c)
        {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
        }
      }
    return sb.toString();
    }
  }
