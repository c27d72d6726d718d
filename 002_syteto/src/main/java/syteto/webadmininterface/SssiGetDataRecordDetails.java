/*
 * Renders the detail view of one recorded proxy data record as an HTML fragment for the web admin
 * pages, and provides a few static formatting helpers. `execute` loads the session's
 * `DisplayListCache` and resolves `displayIndex`, recovering through `navAction` when the index is
 * stale. It can first run a multipart repair pass, then builds one large table: a summary bar,
 * request header and content panes, response header, forms, content and hyperlink panes, the
 * verification row, and the var handler column. Most panes are iframes whose URLs carry the same
 * `displayIndex`, so each sub-weblet shows the same record. `htmlToHtml` and
 * `htmlEscape256ToJavaString` convert text to and from HTML escapes, and `main` is a console
 * harness for the decoder.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.HtmlContentParser;
import syteto.utils.HtmlParserFormTable;
import syteto.utils.Lib;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The whole output of `execute` is its returned String. All other members are helpers it calls,
 * static text helpers, or the `main` harness.
 */
public class SssiGetDataRecordDetails implements HttpdSssiInterface
{

  /**
   * Pixel sizes for the left-hand grid, where two single-width panes share a row separated by a
   * 12-pixel spacer cell. `V_SPACER` sets the vertical gaps between rows, and `V_SPACER*2` (28 px)
   * is used after the request row.
   */
  final static private int IFRAME_SINGLE_WIDTH  = 340;
  final static private int IFRAME_SINGLE_HEIGHT = 122;
  final static private int H_SPACER             = 12;
  final static private int V_SPACER             = 14;

  /**
   * Width of the full-width iframes (response content and hyperlinks), which sit in rows spanning
   * three grid columns.
   */
  final static private int IFRAME_DOUBLE_WIDTH  = 702;

  /**
   * Heights of the full-width response content iframe and the hyperlink iframe.
   */
  final static private int IFRAME_CONTENT_HEIGHT      = 120;
  final static private int IFRAME_HYPERLINK_HEIGHT    = 84;

  /**
   * Not referenced by `execute`; the 2-pixel gap before the assign and extract label images is
   * passed to `xxxImg` as a literal.
   */
  final static private int H_EXTRACT_ASSIGN_SPACER    = 2;

  /**
   * Layout of the right-hand column: a 20-pixel gap, then a 370 x 626 var handler iframe.
   */
  final static private int IFRAME_VARHANDLER_H_SPACER = 20;
  final static private int IFRAME_VARHANDLER_WIDTH    = 370;
  final static private int IFRAME_VARHANDLER_HEIGHT   = 626;

  /**
   * Right-pointing arrows mark request-side rows and left-pointing arrows mark response-side rows;
   * the big ones are used in the summary bar.
   */
  private static String ARROW_BLACK_RIGHT_BIG = "/syteto/webadmininterface/htdocs/arrowBlackRightBig.gif";
  private static String ARROW_BLACK_LEFT_BIG  = "/syteto/webadmininterface/htdocs/arrowBlackLeftBig.gif";
  private static String ARROW_BLACK_RIGHT     = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
  private static String ARROW_BLACK_LEFT      = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

  //-------------------------------------------------------------------------------
  // Implementation of HttpdSssiInterface
  //-------------------------------------------------------------------------------

  public String execute(String args[], HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    // Collects the entire fragment. The only path that returns without it is the "no longer valid"
    // message when no record can be resolved.
    StringBuffer          stringBuffer = new StringBuffer(4096);

    // `response` holds the recorded HTTP request and `reply` the recorded HTTP response. Either
    // stays null when the record lacks it, and each panel below tests for null and falls back to a
    // spacer image.
    syteto.proxysniffer.HttpRequest   response     = null;
    HttpResponse          reply        = null;

    // Index of the record in the session's display list. It is repeated in every iframe and link
    // URL below so all sub-weblets address the same record.
    int                   displayIndex = httpRequest.getParameterAsInt("displayIndex");
    // The search text has up to three sources, and the last one present wins: the plain
    // `searchText` parameter, then `searchTextB64`, then the hashtable attribute named by
    // `searchTextWebAdminHashtableAttributeName`.
    String                searchText   = httpRequest.getParameterString("searchText").trim();
    boolean               searchActive = (httpRequest.getParameterAsInt("searchActive") == 1);
    boolean               searchURLencoded = (httpRequest.getParameterAsInt("searchURLencoded") == 1);
    String                jumpToVarHandlerVarName = httpRequest.getParameterString("jumpToVarHandlerVarName");

    if (httpRequest.getParameter("searchTextB64") != null)
    {
      searchText = Base64Decoder.decodeForCGI(httpRequest.getParameterString("searchTextB64"));
    }

    // The attribute name is the key this method itself stores at the "Expand Content" link further
    // down, so the popup's request fetches the text from `WebAdminHashtable` instead of carrying
    // it in the URL. A missing key yields "".
    if (httpRequest.getParameter("searchTextWebAdminHashtableAttributeName") != null)
    {
      searchText = WebAdminHashtable.getString(httpRequest.getParameterString("searchTextWebAdminHashtableAttributeName"), "");
    }

    DisplayListCache      displayListCache = new DisplayListCache();
    DisplayListCacheItem  item;
    String                varHandlerUrl;

    // The cache must be filled from the session before any lookup; until then the `get` and
    // navigation calls below have nothing to search.
    displayListCache.getFromSession(httpRequest);

    // If the index no longer names a record, a `navAction` from the prev/next links built by
    // `displayItemNaviagtion` lets the cache pick the neighbour in that direction, starting from
    // the stale index.
    item = displayListCache.get(displayIndex);
    if (item == null)
    {
      String jumpTo = httpRequest.getParameterString("navAction");
      // Only the four values `next`, `prev`, `nextHtml` and `prevHtml` (case-insensitive) are
      // matched. Any other value leaves `item` null and ends in the error message.
      if (jumpTo != null)
      {
        if (jumpTo.equalsIgnoreCase("next"))
          item = displayListCache.getNextUrlCacheItem(displayIndex);
        if (jumpTo.equalsIgnoreCase("prev"))
          item = displayListCache.getPrevUrlCacheItem(displayIndex);
        if (jumpTo.equalsIgnoreCase("nextHtml"))
          item = displayListCache.getNextHtmlStatusCacheItem(displayIndex);
        if (jumpTo.equalsIgnoreCase("prevHtml"))
          item = displayListCache.getPrevHtmlStatusCacheItem(displayIndex);

        // Adopting the neighbour's display index makes every URL built below point to the record
        // actually shown, not the stale one.
        if (item != null)
          displayIndex = item.getDisplayIndex();
      }

      if (item == null)
      {
        return "<P><B><FONT COLOR=RED>" + "Recorded item no longer valid !" + "</FONT></B>";
      }
    }

    // The cache reports -1 when no page number is known; this is clamped to 0 before it is passed
    // to `pageNav` for preselection.
    int itemPageNumber = displayListCache.getItemPageNumber(displayIndex);
    if (itemPageNumber == -1)
      itemPageNumber = 0;

    String pageComment = "[no page]";

    // The page item supplies the page break comment shown after the page selector; without one,
    // "[no page]" is shown.
    DisplayListCacheItem itemPage = displayListCache.getItemPage(displayIndex);
    if (itemPage != null)
    {
      pageComment = itemPage.getProxyDataRecord().getHttpPageBreak().getComment();
    }

    ProxyDataRecord proxyDataRecord = item.getProxyDataRecord();

    if (proxyDataRecord.hasHttpRequest())
      response = proxyDataRecord.getHttpRequest();

    if (proxyDataRecord.hasHttpResponse())
      reply = proxyDataRecord.getHttpResponse();

    // Triggered by the Repair link emitted in the request content panel. For every list record of
    // data type 10 whose request reports a malformed multipart body,
    // `repairMalformedMultipartRequest` is called. Afterwards `repairMalformedMultipartRequests`
    // is sent through `ProxyAdminNetCmd` to `WebAdmin.adminHost`/`adminPort`. This runs before any
    // markup is built, so the panels below are rendered after the local repair pass.
    if (httpRequest.getParameterString("action").equalsIgnoreCase("repairMultipartRequest"))
    {
      DisplayListCacheItem list[] = displayListCache.getItemList();

      for (int i=0; i<list.length; i++)
      {
        ProxyDataRecord listRecord = list[i].getProxyDataRecord();

        if (listRecord.getDataType() == 10)
        {
          if (listRecord.hasHttpRequest())
          {
            if (listRecord.getHttpRequest().isMalformedMultipartRequest())
            {
              listRecord.getHttpRequest().repairMalformedMultipartRequest();
            }
          }
        }
      }

      ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
      proxyAdminNetCmd.repairMalformedMultipartRequests();
    }


    // The summary bar is drawn only when a request was recorded. Row one holds the item selector,
    // page selector, page comment, and method with URL. Row two holds the prev/next navigation and
    // the one-line response summary.
    if (response != null)
    {
      stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD class=\"blackBorderBlack2\">");

      stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");

      stringBuffer.append("<TR>");
      // `itemNav` and `pageNav` each emit a small inline form with a select. The page comment and
      // URL pass through `Lib.toHtmlText` before insertion.
      stringBuffer.append("<TD NOWRAP>&nbsp;<B>" + "Item" + "</B>&nbsp;" + itemNav(httpRequest, displayIndex, displayListCache) + "&nbsp;<B>" + "on Page" + "</B>&nbsp;" + pageNav(httpRequest, itemPageNumber, displayListCache) + "<B>: " + Lib.toHtmlText(pageComment) + "</B></TD>");
      stringBuffer.append("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=20 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + ARROW_BLACK_RIGHT_BIG + "\" WIDTH=16 HEIGHT=15 TITLE=\"" + "HTTP Request" + "\"></TD>");
      stringBuffer.append("<TD NOWRAP>&nbsp;<B>" + response.getHttpMethod() + " " + Lib.toHtmlText(response.getUrl()) + "</B></TD>");
      stringBuffer.append("</TR></TABLE></TD>");
      stringBuffer.append("</TR>");

      stringBuffer.append("<TR>");
      stringBuffer.append("<TD NOWRAP>" + displayItemNaviagtion(displayListCache, displayIndex) + "</TD>");
      stringBuffer.append("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=20 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + ARROW_BLACK_LEFT_BIG + "\" WIDTH=16 HEIGHT=15 TITLE=\"" + "HTTP Response" + "\"></TD>");
      stringBuffer.append("<TD NOWRAP>&nbsp;<B>" + getShortResponse(proxyDataRecord) + "</B></TD>");
      stringBuffer.append("</TR></TABLE></TD>");
      stringBuffer.append("</TR>");

      stringBuffer.append("</TABLE>");

      stringBuffer.append("</TD></TR></TABLE>\r\n");
    }

    // A 16-pixel vertical gap between the summary bar and the panel grid.
    stringBuffer.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=16><BR>\r\n");

    // Outer layout has one row: the left grid of request and response panes, a 20-pixel gap, and
    // the var handler column. Each left grid row holds a pane, a 12-pixel spacer, a second pane, a
    // 2-pixel spacer and a vertical label cell.
    stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    stringBuffer.append("<TR><TD VALIGN=TOP>\r\n");
    stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>\r\n");
    stringBuffer.append("<TR><TD>\r\n");

    {
      String   printText;
      boolean  doShowIframe = false;

      if (response != null)
      {
        // The request header pane appears only when the recorded request has a header; otherwise a
        // spacer of the same width keeps the second column in place.
        if (response.getHeader() != null)
        {
          String actionUrl;
          String googleUrl;

          // Both links load the var assignment menu into the iframe named
          // `DataRecordVarHandlerIframe` (created at the end of `execute`) rather than navigating
          // the page. They differ only in `varAssignerType`.
          actionUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=18" + "&displayIndex=" + displayIndex;

          googleUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=22" + "&displayIndex=" + displayIndex;

          // A JavaScript popup call with the display index as a quoted string argument.
          String editHeaderFieldsUrl = "javascript:PopupWindowEditHttpRequestHeaderFields('"+displayIndex+"')";

          doShowIframe = true;

          stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>\r\n");

          stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP COLSPAN=2>&nbsp;");

          stringBuffer.append("<B>" + "HTTP Request Header" + "</B>" + "&nbsp;");

          stringBuffer.append("<A HREF=\"" + actionUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandler12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Assign Var to HTTP Header Field" + "\"></A>");

          stringBuffer.append("&nbsp;");

          stringBuffer.append("<A HREF=\"" + googleUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandler12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Assign Var to HTTP Header Field Text Pattern" + "\"></A>");

          stringBuffer.append("&nbsp;");

          // Records marked as nonexecutable show a caution icon instead of the normal edit icon.
          // Both open the same header field popup.
          if (proxyDataRecord.isMarkedAsNonexecutable())
            stringBuffer.append("<A HREF=\"" + editHeaderFieldsUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/caution16x13.gif" + "\" WIDTH=16 HEIGHT=13 BORDER=0 style=\"margin-left:1px\" TITLE=\"" + "Edit Special Options and HTTP Request Header Fields" + "\"></A>");
          else
            stringBuffer.append("<A HREF=\"" + editHeaderFieldsUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallEditIcon.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 style=\"margin-left:1px\" TITLE=\"" + "Edit HTTP Request Header Fields" + "\"></A>");

          stringBuffer.append("&nbsp;<IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10>");

          printText = response.getHost() + ":" + response.getPort();
          if (printText.length() > 21)
          {
            int strLen = printText.length();
            printText = "..." + printText.substring(strLen - 18 - 1);
          }

          stringBuffer.append("&nbsp;&nbsp;<B>" + printText + "</B>&nbsp;");

          // Protocol, host and port are passed as plain query values, followed by the display
          // index, so the assign menu knows which endpoint is meant.
          actionUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=17" + "&protocol=" + response.getProtocol() + "&host=" + response.getHost() + "&port=" + response.getPort();

          String protocolHostUrl = actionUrl + "&displayIndex=" + displayIndex;

          stringBuffer.append("<A HREF=\"" + protocolHostUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandler12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Assign Var to Protocol / Host / Port" + "\"></A>");

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("<TR><TD>\r\n");

          // The header listing is served by a separate weblet inside a scrolling iframe of fixed
          // single-pane size.
          String iframeUrl = "/syteto/webadmininterface/DataRecordRequestHeaderIframeWeblet?displayIndex=" + displayIndex;

          stringBuffer.append("<IFRAME SRC=\"" + iframeUrl + "\" WIDTH=\"" + IFRAME_SINGLE_WIDTH + "\" HEIGHT=\"" + IFRAME_SINGLE_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordRequestHeaderIframe\"></IFRAME>\r\n");

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("</TABLE>\r\n");
        }
      }

      // A 1-pixel-high spacer of pane width stands in for the missing pane, so the column keeps
      // its width.
      if (!doShowIframe)
      {
        stringBuffer.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + IFRAME_SINGLE_WIDTH + " HEIGHT=1>");
      }
    }

    // Closes the first column and inserts the 12-pixel spacer cell before the request content
    // pane.
    stringBuffer.append("</TD><TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=12 HEIGHT=1></TD><TD>\r\n");

    {
      boolean  doShowIframe = false;

      if (response != null)
      {
        // The request content pane is shown only for a positive content length; a zero or negative
        // length gets the spacer below.
        if (response.getContentLength() > 0)
        {
          doShowIframe = true;

          stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>\r\n");

          String   postDataUrl;

          postDataUrl = "/syteto/webadmininterface/GetDataRecordRequestContentWeblet?displayIndex=" + displayIndex;

          stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP>&nbsp;<B>" + "HTTP Request Content" + "</B>&nbsp;");

          String multipartValue;
          // A missing `Content-Type` is treated as empty, so such bodies are handled like
          // non-multipart ones and get the pattern assign link. `multipart/form-data` bodies (any
          // case) do not.
          multipartValue = response.getHeaderField("Content-Type");
          if (multipartValue == null)
            multipartValue = "";

          if (!multipartValue.toLowerCase().startsWith("multipart/form-data"))
          {
            String googleUrl;
            googleUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=13" +"&displayIndex=" + displayIndex;

            // The `onClick` handler runs before the link loads into the var handler iframe. It
            // calls `getRequestContentIframeSelectedTextForReplace()`.
            stringBuffer.append("<A HREF=\"" + googleUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandler12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Assign Var to Request-Content Pattern" + "\" onClick=\"getRequestContentIframeSelectedTextForReplace()\"></A>&nbsp;");
          }

          if (response.isXmlRequest())
          {
            String editXmlUrl = "javascript:PopupWindowXmlRequestContent('?displayIndex="+displayIndex+"')";

            stringBuffer.append("&nbsp;<A HREF=\"" + editXmlUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandlerXML32x12.gif" + "\" WIDTH=32 HEIGHT=12 BORDER=0 TITLE=\"" + "Assign Var to XML data" + "\"></A>&nbsp;&nbsp;");
          }

          // The Repair link points back to the current request path with
          // `action=repairMultipartRequest`, which triggers the repair block near the start of
          // `execute` on the next render.
          if (response.isMalformedMultipartRequest())
          {
            String malformedUrl = httpRequest.getRequest() + "?displayIndex=" + displayIndex + "&action=repairMultipartRequest";

            stringBuffer.append("&nbsp;<A HREF=\"" + malformedUrl + "\"><B>" + "Repair" + "</B></A>&nbsp;&nbsp;&nbsp;");
          }

          {
            String replaceUrl;
            replaceUrl = "javascript:PopupWindowEditReplaceHttpRequestContent('"+displayIndex+"')";

            stringBuffer.append("<A HREF=\"" + replaceUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/fileUploadSmall.gif" + "\" WIDTH=13 HEIGHT=12 BORDER=0 TITLE=\"" + "Replace HTTP Request Content - Load From File" + "\"></A>&nbsp;&nbsp;&nbsp;");

            stringBuffer.append("<IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10>");

            stringBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"" + postDataUrl + "\" TITLE=\"" + "Save HTTP Request Content to File" + "\"><B>" + "Download" + "</B></A>");
          }

          stringBuffer.append("&nbsp;</TD></TR>\r\n");

          stringBuffer.append("<TR><TD>\r\n");

          {
            String iframeUrl;
            // The content listing itself comes from its own weblet, again keyed only by
            // `displayIndex`.
            iframeUrl = "/syteto/webadmininterface/DataRecordRequestContentIframeWeblet?displayIndex=" + displayIndex;

            stringBuffer.append("<IFRAME SRC=\"" + iframeUrl  + "\" WIDTH=\"" + IFRAME_SINGLE_WIDTH + "\" HEIGHT=\"" + IFRAME_SINGLE_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordRequestContentIframe\"></IFRAME>\r\n");
          }

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("</TABLE>\r\n");
        }
      }

      if (!doShowIframe)
      {
        stringBuffer.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + IFRAME_SINGLE_WIDTH + " HEIGHT=1>");
      }
    }

    // Ends the request row with a 2-pixel spacer and a red cell holding the vertical "assign"
    // label image.
    stringBuffer.append("</TD><TD>" + xxxImg(2,1) + "</TD><TD BGCOLOR=\"RED\">" + assignVarImg() + "</TD>");

    stringBuffer.append("</TR>\r\n");

    // A 28-pixel gap (`V_SPACER*2`) that spans all five grid columns.
    stringBuffer.append("<TR><TD COLSPAN=5><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=" + (V_SPACER*2) + "></TD></TR>\r\n");
    stringBuffer.append("<TR><TD>\r\n");

    {
      boolean  doShowIframe = false;

      if (reply != null)
      {
        if (reply.getHeader() != null)
        {
          String actionUrl;

          // The response header pane offers a single extract link, `varExtractorType=25`, which
          // loads the extract menu into the var handler iframe.
          actionUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType=25" + "&displayIndex=" + displayIndex;

          doShowIframe = true;

          stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>\r\n");

          stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP COLSPAN=2>&nbsp;");

          stringBuffer.append("<B>" + "HTTP Response Header" + "</B>" + "&nbsp;");

          stringBuffer.append("<A HREF=\"" + actionUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Extract Var from HTTP Header Field" + "\"></A>");

          stringBuffer.append("&nbsp;");

          stringBuffer.append("<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>");

          stringBuffer.append("&nbsp;</TD></TR>\r\n");

          stringBuffer.append("<TR><TD>\r\n");

          String iframeUrl;
          iframeUrl = "/syteto/webadmininterface/DataRecordResponseHeaderIframeWeblet?displayIndex=" + displayIndex;

          stringBuffer.append("<IFRAME SRC=\"" + iframeUrl + "\" WIDTH=\"" + IFRAME_SINGLE_WIDTH + "\" HEIGHT=\"" + IFRAME_SINGLE_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseHeaderIframe\"></IFRAME>\r\n");

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("</TABLE>\r\n");
        }
      }

      // Without a response header, the placeholder is pane-wide and 150 pixels high (122 + 2*14),
      // so the row below keeps its vertical position.
      if (!doShowIframe)
      {
        stringBuffer.append(xxxImg(IFRAME_SINGLE_WIDTH,IFRAME_SINGLE_HEIGHT+2*V_SPACER));
      }
    }

    stringBuffer.append("</TD><TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=12 HEIGHT=1></TD><TD>\r\n");

    {
      String iframeUrl;
      boolean doShowIframe = false;

      if (reply != null)
      {
        // The forms pane parses the decompressed response body with `HtmlContentParser` on every
        // render. It appears only when the parser finds at least one form.
        if (reply.containsHtmlContent())
        {
          HtmlContentParser  htmlParser;

          htmlParser = new HtmlContentParser(reply.getDecompressedContent(), null);

          if (htmlParser.hasForms())
          {
            HtmlParserFormTable formTable = htmlParser.getFormTable();

            doShowIframe = true;

            stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>\r\n");

            stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP COLSPAN=2>&nbsp;");

            stringBuffer.append("<B>" + "HTTP Response Content" + "</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;&nbsp;<B>" + "Forms Extract" + "</B>&nbsp;&nbsp;");

            // Shows the form count with a plural suffix, for example "(1 Form)" or "(3 Forms)".
            stringBuffer.append("(");
            stringBuffer.append(formTable.size());
            stringBuffer.append(" " + "Form");
              if (formTable.size() > 1)
                stringBuffer.append("s");

            stringBuffer.append(")&nbsp;</TD></TR>\r\n");

            stringBuffer.append("<TR><TD>\r\n");

            iframeUrl = "/syteto/webadmininterface/DataRecordResponseFormsIframeWeblet?displayIndex=" + displayIndex;

            stringBuffer.append("<IFRAME SRC=\"" + iframeUrl + "\" WIDTH=\"" + IFRAME_SINGLE_WIDTH + "\" HEIGHT=\"" + IFRAME_SINGLE_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseFormsIframe\"></IFRAME>\r\n");

            stringBuffer.append("</TD></TR>\r\n");

            stringBuffer.append("</TABLE>\r\n");
          }
        }
      }

      if (!doShowIframe)
      {
        stringBuffer.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + IFRAME_SINGLE_WIDTH + " HEIGHT=1>");
      }
    }

    // `ROWSPAN=7` covers this row and the six below it (gap, content, gap, hyperlinks, gap,
    // verification). The blue cell holds the vertical "extract" label for the whole response side.
    stringBuffer.append("</TD><TD ROWSPAN=7>" + xxxImg(2,1) + "</TD><TD ROWSPAN=7 BGCOLOR=\"BLUE\">" + extractVarImg() + "</TD>");

    stringBuffer.append("</TR>\r\n");

    stringBuffer.append("<TR><TD COLSPAN=3><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=" + (V_SPACER) + "></TD></TR>\r\n");

    stringBuffer.append("<TR><TD COLSPAN=3>\r\n");

    {
      boolean  doShowIframe = false;

      if (reply != null)
      {
        // The full-width response content pane needs only `hasContent()`. The length, ASCII, XML
        // and JSON checks below decide which tools its header offers.
        if (reply.hasContent())
        {
          doShowIframe = true;

          String contentType = reply.getContentType();
          int    contentLength = (int)reply.getContentLength();
          boolean  asciiContent;

          // Content counts as text if the reply says so, or if the type equals `text/html` or
          // `text/plain` exactly, ignoring case. For example, "text/html; charset=utf-8" does not
          // match this test.
          asciiContent = reply.isAsciiContent();
          if (!asciiContent)
          {
            if (contentType != null)
            {
              if (contentType.equalsIgnoreCase("text/html"))
                asciiContent = true;

              if (contentType.equalsIgnoreCase("text/plain"))
                asciiContent = true;
            }
          }

          boolean isXmlResponseContent = false;

          // XML detection runs only for non-empty text content. A type containing "xml" but not
          // "html" decides directly, so "application/soap+xml" qualifies and
          // "application/xhtml+xml" does not. Otherwise, when the type is missing or lacks "html",
          // the first entry of `getTrimmedContentStringVector(1,true)` must start with "<?xml" or
          // "<?XML".
          if (contentLength > 0 && asciiContent)
          {
            if (contentType != null)
            {
              isXmlResponseContent = ((contentType.toLowerCase().indexOf("xml") >= 0) && (contentType.toLowerCase().indexOf("html") == -1));
            }

            if (!isXmlResponseContent)
            {
              boolean seemsToBeXml = true;

              if (contentType != null)
              {
                if (contentType.toLowerCase().indexOf("html") >= 0)
                  seemsToBeXml = false;
              }

              if (seemsToBeXml)
              {
                Vector list;
                String firstLine;

                list = reply.getTrimmedContentStringVector(1,true);
                if (list.size() > 0)
                {
                  firstLine = (String)list.elementAt(0);
                  isXmlResponseContent = firstLine.startsWith("<?xml") || firstLine.startsWith("<?XML");
                }
              }
            }
          }

          boolean isJSonResponseContent = false;

          // JSON needs a type ending in "/json" or "/json-rpc" (case-insensitive) and a positive
          // length. Because the test is `endsWith`, "application/json; charset=utf-8" is not
          // detected here.
          if (contentType != null)
          {
            if (contentType.toLowerCase().endsWith("/json") || contentType.toLowerCase().endsWith("/json-rpc"))
            {
              if (contentLength > 0)
              {
                isJSonResponseContent = true;
              }
            }
          }

          stringBuffer.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=1>\r\n");

          stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP COLSPAN=2>");

          stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>\r\n");

          stringBuffer.append("<TR><TD NOWRAP>&nbsp;");

          stringBuffer.append("<B>" + "HTTP Response Content" + "</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>");

          // Shows the length in bytes as formatted by `Lib.formatInt`.
          stringBuffer.append("&nbsp;&nbsp;&nbsp;<B>" + Lib.formatInt(contentLength) + " " + "Bytes" + "</B>");

          if (contentType != null)
          {
            // Only the subtype is shown: "text/html" yields "html". A type without a slash is
            // shown whole, and "a/b/c" shows "b", the second token.
            StringTokenizer st = new StringTokenizer(contentType,"/");
            if (st.countTokens() <= 1)
              stringBuffer.append("&nbsp;<B>" + Lib.toHtmlText(contentType) + "</B>");
            else
            {
              st.nextToken();
              stringBuffer.append("&nbsp;<B>" + Lib.toHtmlText(st.nextToken()) + "</B>");
            }
          }

          stringBuffer.append("&nbsp;&nbsp;");

          // The text-line pattern extractor is offered only for content judged to be text. Its
          // `onClick` first reads the selection in the content iframe.
          if (asciiContent)
          {
            String extractUrl;

            extractUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType=21" + "&displayIndex=" + displayIndex;

            stringBuffer.append("&nbsp;<A HREF=\"" + extractUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Extract Var from Text Line Pattern" + "\" onClick=\"getResponseContentIframeSelectedText()\"></A>&nbsp;");
          }

          if (isXmlResponseContent)
          {
            String editXmlUrl = "javascript:PopupWindowXmlResponseContent('?displayIndex="+displayIndex+"')";

            stringBuffer.append("&nbsp;<A HREF=\"" + editXmlUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandlerExtractXML32x12.gif" + "\" WIDTH=32 HEIGHT=12 BORDER=0 TITLE=\"" + "Extract Var from XML data" + "\"></A>&nbsp;");
          }

          if (isJSonResponseContent)
          {
            String jsonUrl = "javascript:PopupWindowJsonResponseContent('?displayIndex="+displayIndex+"')";

            stringBuffer.append("&nbsp;<A HREF=\"" + jsonUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandlerExtractJSON43x12.gif" + "\" WIDTH=43 HEIGHT=12 BORDER=0 TITLE=\"" + "Extract Var from JSON data" + "\"></A>&nbsp;");
          }

          {
            String extractUrl;

            // The whole-content extractor (`varExtractorType=27`) is offered for every response
            // with content, whatever its type.
            extractUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType=27" + "&displayIndex=" + displayIndex;

            stringBuffer.append("&nbsp;<A HREF=\"" + extractUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif" + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Extract Whole Response Content to Var. Option: Save Content in File" + "\"></A>&nbsp;");
          }

          // Before building the popup link, all older `WebAdminHashtable` entries with this prefix
          // are removed and the current search text is stored under a fresh key with a millisecond
          // suffix. Only one such entry therefore remains after each render.
          if (!isXmlResponseContent && !isJSonResponseContent)
          {
            String editResponseContentUrl;

            WebAdminHashtable.removeAttributeStartsWith("dataRecordResponseContentPopupWindowSearchTextId");
            String dataRecordResponseContentPopupWindowSearchTextValueId = "dataRecordResponseContentPopupWindowSearchTextId" + "_" + System.currentTimeMillis();
            WebAdminHashtable.putString(dataRecordResponseContentPopupWindowSearchTextValueId,searchText);

            editResponseContentUrl = "javascript:PopupWindowResponseContent('?displayIndex="+displayIndex;

            // The popup is told about the search only when it is active and non-empty. It then
            // reads the text back through the hashtable lookup at the top of `execute`.
            if (searchActive && searchText.length() > 0)
              editResponseContentUrl += "&searchActive=1&searchTextWebAdminHashtableAttributeName=" + dataRecordResponseContentPopupWindowSearchTextValueId;

            editResponseContentUrl += "')";

            stringBuffer.append("&nbsp;<A HREF=\"" + editResponseContentUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallDetails.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + "Expand Content" + "\"></A>&nbsp;");
          }

          {
            // Download goes to the binary content weblet with `download=1`. The Display link below
            // uses the same index with `download=0`.
            stringBuffer.append("&nbsp;&nbsp;&nbsp;<A HREF=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?displayIndex=" + displayIndex + "&download=1" + "\" TITLE=\"" + "Save HTTP Response Content to File" + "\"><B>" + "Download" + "</B></A>");
          }

          if (contentType != null)
          {
            // Here `startsWith` is used, so "text/html; charset=utf-8" does get the Display link.
            if (contentType.toLowerCase().startsWith("text/html"))
            {
              String jsId;
              // Per-record id passed as the second popup argument, for example "dispWebIndex7" for
              // `displayIndex` 7.
              jsId = "dispWebIndex" + displayIndex;

              String jsUrl;

              jsUrl = "javascript:PopupDisplayHtmlResponseContentInWebBrowser('?displayIndex="+displayIndex+"&download=0','" + jsId + "')";

              stringBuffer.append("&nbsp;&nbsp;&nbsp;<A HREF=\"" + jsUrl + "\" TITLE=\"" + "Display Response Content in Web Browser" + "\"><B>" + "Display" + "</B></A>");
            }
          }

          stringBuffer.append("&nbsp;</TD><TD NOWRAP>");

          stringBuffer.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1>");

          stringBuffer.append("</TD>");

          stringBuffer.append("<TD NOWRAP ALIGN=RIGHT HEIGHT=20>");

          // The search form posts into the content iframe through its `TARGET`, so only that pane
          // reloads. The hidden fields supply the display index and `searchActive=1`, and the
          // current text is escaped into the input value.
          if (asciiContent)
          {
            stringBuffer.append("<FORM method=\"POST\" style=\"display: inline\" TARGET=\"DataRecordResponseContentIframe\" action=\"");
            stringBuffer.append("/syteto/webadmininterface/DataRecordResponseContentIframeWeblet");
            stringBuffer.append("\">");

            stringBuffer.append("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
            stringBuffer.append("<INPUT TYPE=HIDDEN NAME=\"searchActive\" VALUE=\"" + 1 + "\">");

            stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            stringBuffer.append("<TD bgcolor=\"#BBBBBB\" class=\"smallFormText\"><input type=\"text\" class=\"smallFormText\" size=\"20\" " + "name=\"searchText\" maxlength=\"65536\" value=\"" + Lib.toHtmlText(searchText) + "\"></TD>");
            stringBuffer.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
            stringBuffer.append("<TD bgcolor=\"#BBBBBB\" class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\"search\"" + " class=\"smallFormText\" style=\"color:red; font-weight:bold\"></TD>");
            stringBuffer.append("<TD class=\"smallFormText\">&nbsp;</TD>");
            stringBuffer.append("</TR></TABLE>");

            stringBuffer.append("</FORM>");
          }
          else
            stringBuffer.append("&nbsp;");

          stringBuffer.append("</TD>");
          stringBuffer.append("</TR></TABLE>\r\n");

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("<TR><TD>\r\n");

          {
            String iframeUrl;

            iframeUrl = "/syteto/webadmininterface/DataRecordResponseContentIframeWeblet?displayIndex=" + displayIndex;

            // On the initial render, an active non-empty search is passed to the content iframe in
            // its URL. With `searchURLencoded=1` the text is encoded twice: "a b" becomes "a+b",
            // then "a%2Bb".
            if (searchActive && searchText.length() > 0)
            {
              iframeUrl += "&searchActive=1";

              if (!searchURLencoded)
              {
                iframeUrl += "&searchText=" + URLEncoder.encode(searchText);
              }
              else
              {
                iframeUrl += "&searchText=" + URLEncoder.encode(URLEncoder.encode(searchText));
              }
            }

            stringBuffer.append("<IFRAME SRC=\"" + iframeUrl  + "\" WIDTH=\"" + IFRAME_DOUBLE_WIDTH + "\" HEIGHT=\"" + IFRAME_CONTENT_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseContentIframe\"></IFRAME>\r\n");
          }

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("</TABLE>\r\n");
        }
      }

      if (!doShowIframe)
      {
        // Placeholder sized 710 x 156 that holds the space of the missing content pane.
        stringBuffer.append(xxxImg(710,156));
      }
    }

    stringBuffer.append("</TD></TR>\r\n");
    stringBuffer.append("<TR><TD COLSPAN=3><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=" + (V_SPACER) + "></TD></TR>\r\n");

    stringBuffer.append("<TR><TD COLSPAN=3>\r\n");

    {
      boolean  doShowIframe = false;

      if (reply != null)
      {
        // The unique hyperlinks pane is shown only for HTML content; otherwise a 710 x 113
        // placeholder follows.
        if (reply.containsHtmlContent())
        {
          doShowIframe = true;

          stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>\r\n");

          stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP>&nbsp;<B>" + "HTTP Response Content" + "</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>");

          stringBuffer.append("&nbsp;&nbsp;&nbsp;<B>" + "Unique Hyperlinks Extract" + "</B>&nbsp;</TD></TR>\r\n");

          stringBuffer.append("<TR><TD>\r\n");

          String   hyperlinkUrl;

          hyperlinkUrl = "/syteto/webadmininterface/DataRecordResponseHyperlinkIframeWeblet?displayIndex=" + displayIndex;

          stringBuffer.append("<IFRAME SRC=\"" + hyperlinkUrl + "\" WIDTH=\"" + IFRAME_DOUBLE_WIDTH + "\" HEIGHT=\"" + IFRAME_HYPERLINK_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseHyperlinkIframe\"></IFRAME>\r\n");

          stringBuffer.append("</TD></TR>\r\n");

          stringBuffer.append("</TABLE>\r\n");
        }
      }

      if (!doShowIframe)
      {
        stringBuffer.append(xxxImg(710,113));
      }
    }

    stringBuffer.append("</TD></TR>\r\n");


    stringBuffer.append("<TR><TD COLSPAN=3><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=" + (V_SPACER) + "></TD></TR>\r\n");

    stringBuffer.append("<TR><TD COLSPAN=3>\r\n");

    // The verification row is always present, even without a response, in which case
    // `displayContentTest` returns a red note instead of the table.
    stringBuffer.append(displayContentTest(proxyDataRecord,displayIndex));

    stringBuffer.append("</TD></TR>\r\n");

    stringBuffer.append("</TABLE>\r\n");

    stringBuffer.append("</TD>");

    stringBuffer.append("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + IFRAME_VARHANDLER_H_SPACER + " HEIGHT=1></TD>");

    stringBuffer.append("<TD VALIGN=TOP>");

    // Base URL of the var handler iframe. The header links append an action to it, and the iframe
    // itself may append a context below.
    varHandlerUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?displayIndex=" + displayIndex;

    stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>\r\n");

    stringBuffer.append("<TR BGCOLOR=\"#999999\"><TD>");
    stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"width:100%\"><TR>");
      stringBuffer.append("<TD NOWRAP HEIGHT=19>&nbsp;<B>" + "Var Handler" + "</B>" + "&nbsp;</TD>");


      // Each header icon except the Var Finder popup loads its action into the var handler iframe
      // by name. Only the iframe reloads, and the surrounding page stays as it is.
      String vhPos = "&jumpToVarHandlerBottom=1";
      String actionUrl = varHandlerUrl + vhPos;
      stringBuffer.append("<TD NOWRAP BGCOLOR=\"#DDDDDD\"><A HREF=\"" + actionUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerScrollDown.gif\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"" + "Scroll Down to Input Files, User Input Fields and Plug-Ins" + "\" style=\"margin-left:3px; margin-right:3px\"></A></TD>");

      stringBuffer.append("<TD ALIGN=RIGHT NOWRAP style=\"width:100%\">&nbsp;</TD>");


      actionUrl = "javascript:PopupWindowVarFinder()";
      stringBuffer.append("<TD ALIGN=RIGHT NOWRAP BGCOLOR=\"#DDDDDD\"><A HREF=\"" + actionUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varFinder12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Var Finder" + "\" style=\"margin-left:6px; margin-right:3px\"></A></TD>");


      actionUrl = varHandlerUrl + "&action=askUrlRewriting";
      stringBuffer.append("<TD ALIGN=RIGHT NOWRAP BGCOLOR=\"#DDDDDD\"><A HREF=\"" + actionUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addUrlRewrite.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Enable dynamic URL rewriting" + "\" style=\"margin-left:3px; margin-right:3px\"></A></TD>");


      actionUrl = varHandlerUrl + "&action=askCreateNewVar";
      stringBuffer.append("<TD ALIGN=RIGHT NOWRAP BGCOLOR=\"#DDDDDD\"><A HREF=\"" + actionUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varNeu12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + "Define New Stand-Alone Var" + "\" style=\"margin-left:3px; margin-right:3px\"></A></TD>");


      actionUrl = varHandlerUrl + "&action=askDeleteAllVars";
      stringBuffer.append("<TD ALIGN=RIGHT NOWRAP BGCOLOR=\"#DDDDDD\"><A HREF=\"" + actionUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + "Delete All Vars" + "\" style=\"margin-left:3px; margin-right:3px\"></A></TD>");


    stringBuffer.append("</TR></TABLE>");
    stringBuffer.append("</TD></TR>");

    String varHandlerContext;

    // The context is chosen in this order: `varHandlerContextB64` is decoded and appended, else
    // `varHandlerContextEncoded` is appended as it is, else a `jumpToVarHandlerVarName` is
    // URL-encoded and appended. Appended contexts are added verbatim after "?displayIndex=N", so
    // they must already be a query fragment beginning with "&".
    varHandlerContext = httpRequest.getParameter("varHandlerContextB64");
    if (varHandlerContext != null)
    {
      Base64Decoder base64Decoder = new Base64Decoder(varHandlerContext,true);
      varHandlerContext = base64Decoder.processString();

      varHandlerUrl += varHandlerContext;
    }
    else
    {
      varHandlerContext = httpRequest.getParameter("varHandlerContextEncoded");

      if (varHandlerContext != null)
        varHandlerUrl += varHandlerContext;
      else
      {
        if (jumpToVarHandlerVarName.length() > 0)
        {
          varHandlerUrl += "&jumpToVarHandlerVarName=" + URLEncoder.encode(jumpToVarHandlerVarName);
        }
      }
    }

    stringBuffer.append("<TR><TD>\r\n");
    // The URL is HTML-escaped because it is placed inside an attribute. The iframe name is the
    // `TARGET` of every var handler link emitted above.
    stringBuffer.append("<IFRAME SRC=\"" + Lib.toHtmlText(varHandlerUrl) + "\" WIDTH=\"" + IFRAME_VARHANDLER_WIDTH + "\" HEIGHT=\"" + IFRAME_VARHANDLER_HEIGHT + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordVarHandlerIframe\"></IFRAME>\r\n");
    stringBuffer.append("</TD></TR>\r\n");

    stringBuffer.append("</TABLE>\r\n");

    stringBuffer.append("</TD></TR></TABLE>");

    return stringBuffer.toString();
  }

  /**
   * Returns either a red note when the record has no response, or a one-row table naming the
   * response verification method with a link to its edit popup. The text starts as "None" and is
   * replaced for methods 1 and 2; any other method keeps "None".
   */
  private String displayContentTest(ProxyDataRecord proxyDataRecord, int displayIndex)
  {
    String printText;

    if (!proxyDataRecord.hasHttpResponse())
      return "&nbsp;<FONT COLOR=\"RED\"><B>" + "Note: this URL call will not flow into the load test program!" + "</B></FONT>&nbsp;";

    StringBuffer stringBuffer = new StringBuffer(1024);
    HttpContentTest httpContentTest = proxyDataRecord.getHttpContentTest();

    // Each variant of `printText` ends with "</B>", which closes the bold tag opened in the header
    // cell built below.
    printText = "[<A HREF=\"javascript:PopupModifyContentTest('?id=" +proxyDataRecord.getId() +"&displayIndex=" + (displayIndex)+"')\" TITLE=\"" + "Modify Response Verification" + "\">" + "None" + "</A>]</B>";

    switch(httpContentTest.getTestMethod())
    {
      // test string(s)
      case 1:
      {
        printText = "\"" + httpContentTest.getTestString() + "\"";

        // A second test string is appended with OR for operator 1 and AND for operator 2. For
        // example, "Welcome" and "Logout" with operator 2 give "\"Welcome\" AND \"Logout\"". Any
        // other operator joins the two quoted strings with nothing between them.
        if (httpContentTest.getTestString2().length() > 0)
        {
          if (httpContentTest.getTestStringOp1() == 1)
            printText += " OR ";

          if (httpContentTest.getTestStringOp1() == 2)
            printText += " AND ";

          printText += "\"" + httpContentTest.getTestString2() + "\"";
        }

        // The combined test text is cut to 50 characters with " ..." by `Lib.truncateString` and
        // then HTML-escaped, so quotes in the test strings cannot break the markup.
        printText = "[<A HREF=\"javascript:PopupModifyContentTest('?id=" +proxyDataRecord.getId() +"&displayIndex=" + (displayIndex)+"')\" TITLE=\"" + "Modify Response Verification" + "\">" + "Test String" + "</A>]</B> = " + Lib.toHtmlText(Lib.truncateString(printText,50," ..."));
        break;
      }

      // test size
      case 2:
      {
        // Shows the allowed size deviation as a percentage, for example "Test Size ±10%".
        printText = "[<A HREF=\"javascript:PopupModifyContentTest('?id=" +proxyDataRecord.getId() +"&displayIndex=" + (displayIndex)+"')\" TITLE=\"" + "Modify Response Verification" + "\">" + "Test Size" + "</A> &plusmn;" + httpContentTest.getTestSizeDeviation() + "%]</B>";
        break;
      }

      default:
        break;
    }

    stringBuffer.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");

    stringBuffer.append("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
    stringBuffer.append("<TD NOWRAP>&nbsp;<B>" + "HTTP Response Content" + "&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;&nbsp;" + "Verification Algorithm" + ": " + printText + "</TD>");
    stringBuffer.append("</TR>");

    stringBuffer.append("</TABLE>");

    return stringBuffer.toString();
  }

  /**
   * Builds the four navigation controls: previous and next HTML/status item, and previous and next
   * URL call. The cache returns -1 when no neighbour exists. Each link returns to
   * `dataRecordDetails.html` with the neighbour's index and a `navAction`, which lets `execute`
   * recover if that index has gone stale by the time it is clicked.
   */
  private static String displayItemNaviagtion(DisplayListCache displayListCache, int displayIndex)
  {
    StringBuffer stringBuffer = new StringBuffer(1024);
    String       nextHtmlUrl = null;
    String       nextUrl = null;
    String       prevUrl = null;
    String       prevHtmlUrl = null;

    int nextHtmlStatusDisplayIndex = displayListCache.getNextHtmlStatusDisplayIndex(displayIndex);
    int nextUrlDisplayIndex        = displayListCache.getNextUrlDisplayIndex(displayIndex);
    int prevUrlDisplayIndex        = displayListCache.getPrevUrlDisplayIndex(displayIndex);
    int prevHtmlStatusDisplayIndex = displayListCache.getPrevHtmlStatusDisplayIndex(displayIndex);

    if (prevHtmlStatusDisplayIndex != -1)
      prevHtmlUrl = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+prevHtmlStatusDisplayIndex + "&navAction=prevHtml";

    if (prevUrlDisplayIndex != -1)
      prevUrl = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+prevUrlDisplayIndex + "&navAction=prev";

    if (nextUrlDisplayIndex != -1)
      nextUrl = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+nextUrlDisplayIndex + "&navAction=next";

    if (nextHtmlStatusDisplayIndex != -1)
      nextHtmlUrl = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+nextHtmlStatusDisplayIndex + "&navAction=nextHtml";

    stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    stringBuffer.append("<TR>");

    stringBuffer.append("<TD>&nbsp;</TD>");

    // A missing control is replaced by spacer images of the same total width (12 px, or 13 + 26 px
    // for prev/next), so the remaining arrows do not shift between records.
    if (prevHtmlUrl != null)
    {
      stringBuffer.append("<TD NOWRAP><A HREF=\"" + prevHtmlUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/prevHtml.gif" + "\" WIDTH=12 HEIGHT=15 BORDER=0 TITLE=\"" + "Previous HTML Page or Status != 200 ok" + "\"></A></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=4 HEIGHT=1></TD>");
    }
    else
    {
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=12 HEIGHT=15></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=4 HEIGHT=1></TD>");
    }

    if (prevUrl == null)
    {
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=13 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=26 HEIGHT=1></TD>");
    }
    else
    {
      stringBuffer.append("<TD NOWRAP><A HREF=\"" + prevUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif" + "\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"" + "Previous URL Call" + "\"></A></TD>");
      stringBuffer.append("<TD NOWRAP>&nbsp;<A HREF=\"" + prevUrl + "\">prev</A>&nbsp;</TD>");
    }

    if (nextUrl == null)
    {
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=13 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=26 HEIGHT=1></TD>");
    }
    else
    {
      stringBuffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"" + nextUrl + "\">next</A>&nbsp;</TD>");
      stringBuffer.append("<TD NOWRAP><A HREF=\"" + nextUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/arrowBlueRight13x15.gif" + "\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"" + "Next URL Call" + "\"></A></TD>");
    }

    if (nextHtmlUrl != null)
    {
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=4 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP><A HREF=\"" + nextHtmlUrl + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/nextHtml.gif" + "\" WIDTH=12 HEIGHT=15 BORDER=0 TITLE=\"" + "Next HTML Page or Status != 200 ok" + "\"></A></TD>");
    }
    else
    {
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=4 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=12 HEIGHT=15></TD>");
    }

    stringBuffer.append("</TR>");
    stringBuffer.append("</TABLE>");

    return stringBuffer.toString();
  }

  /**
   * Escapes text for display in HTML. `&`, quotes and apostrophes become entities, a space becomes
   * `&nbsp;`, and a tab four `&nbsp;`. With `htmlTags` true, the escaped `<` and `>` and the
   * braces are wrapped in blue bold font. Characters below 256 pass through, and others become
   * decimal references. For example, "<a>" without tags gives "&#060;a&#062;", and the euro sign
   * (8364) gives "&#8364;".
   */
  public static String htmlToHtml(String input, boolean htmlTags)
  {
    StringBuffer output = new StringBuffer(512);
    int          n = input.length();
    char         ch;

    for (int i=0; i<n; i++)
    {
      ch = input.charAt(i);

      switch(ch)
      {
        case '&':
          output.append("&amp;");
          break;

        case '<':
          if (htmlTags)
            output.append("<FONT COLOR=BLUE><B>");
          output.append("&#060;");
          if (htmlTags)
            output.append("</B></FONT>");
          break;

        case '>':
          if (htmlTags)
            output.append("<FONT COLOR=BLUE><B>");
          output.append("&#062;");
          if (htmlTags)
            output.append("</B></FONT>");
          break;

        case '{':
          if (htmlTags)
            output.append("<FONT COLOR=BLUE><B>");
          output.append('{');
          if (htmlTags)
            output.append("</B></FONT>");
          break;

        case '}':
          if (htmlTags)
            output.append("<FONT COLOR=BLUE><B>");
          output.append('}');
          if (htmlTags)
            output.append("</B></FONT>");
          break;

        case '"':
          output.append("&quot;");
          break;

        case '\t':
          output.append("&nbsp;&nbsp;&nbsp;&nbsp;");
          break;

        case ' ':
          output.append("&nbsp;");
          break;

        case '\'':
          output.append("&#039;");
          break;

        default:
        {
          // Characters from 0 to 255, including Latin-1 letters such as é, are copied literally.
          // Only higher code units are turned into numeric references.
          if ((int)ch < 256)
            output.append(ch);
          else
            output.append("&#" + ((int)ch) + ";");
          break;
        }
      }
    }

    return output.toString();
  }

  /**
   * Decodes decimal character references of value 256 and above back into characters and leaves
   * everything else as written. For example, "&#233;&#8364;" becomes "&#233;€". `n` collects the
   * digits of the reference being read, `ch` always holds the next character still to be handled,
   * and the outer loop ends at -1.
   */
  public static String htmlEscape256ToJavaString(String input) throws IOException
  {
    StringBuffer   output = new StringBuffer(512);
    int            ch;
    StringBuffer   n = new StringBuffer();

    StringReader sr = new StringReader(input);
    ch = sr.read();

    while(ch != -1)
    {
      if ((char)ch != '&')
      {
        output.append((char)ch);
        n = new StringBuffer();
        ch = sr.read();
        continue;
      }

      int ch2 = sr.read();
      // A trailing "&" at the end of input is kept as it is.
      if (ch2 == -1)
      {
        output.append('&');
        break;
      }

      if ((char)ch2 != '#')
      {
        output.append('&');
        output.append((char)ch2);
        n = new StringBuffer();
        ch = sr.read();
        continue;
      }

      // Reads digits until ";" or another character. Input ending inside a reference, such as
      // "&#12", is copied back unchanged.
      while(true)
      {
        ch = sr.read();

        if (ch == -1)
        {
          output.append('&');
          output.append('#');
          output.append(n);
          n = new StringBuffer();
          break;
        }

        if ((ch < '0' || ch > '9') && ch != ';')
        {
          // no numeric entity: keep the text read so far and process the current character again
          output.append('&');
          output.append('#');
          output.append(n);
          n = new StringBuffer();
          break;
        }

        if (ch >= '0' && ch <= '9')
          n.append((char)ch);
        else
          if (ch == ';')
          {
            // "&#;" has no digits and is copied through literally.
            if (n.length() == 0)
            {
              output.append('&');
              output.append('#');
              output.append(';');

              ch = sr.read();
              break;
            }

            // References with more than six digits are copied back as text. The limit keeps the
            // parsed value at most 999999, which is below the highest code point 1114111, so
            // neither `Integer.valueOf` nor `appendCodePoint` gets an out-of-range number.
            if (n.length() > 6)
            {
              output.append('&');
              output.append('#');
              output.append(n);
              output.append(';');

              n = new StringBuffer();
              ch = sr.read();
              break;
            }

            int ix = Integer.valueOf(n.toString()).intValue();

            // Values from 256 up are emitted as the character, with supplementary code points
            // becoming surrogate pairs. Smaller values are written back as "&#n;" so the output
            // mirrors the escaping done by `htmlToHtml`.
            if (ix >= 256)
            {
              output.appendCodePoint(ix);
            }
            else
            {
              output.append('&');
              output.append('#');
              output.append(n);
              output.append(';');
            }

            n = new StringBuffer();
            ch = sr.read();
            break;
          }
          else
            throw new RuntimeException("internal error in method");
      }
    }

    return output.toString();
  }

  /**
   * Builds the one-line response summary for the summary bar, for example "200 (OK) \"text/html\"
   * (N bytes)". The status text and content type are XML-escaped. The type and length part appears
   * only when the response has content, and a missing type is shown as "--- no content type ---".
   */
  public static String getShortResponse(ProxyDataRecord proxyDataRecord)
  {
    StringBuffer stringBuffer = new StringBuffer(128);

    if (proxyDataRecord.hasHttpResponse())
    {
      HttpResponse    httpResponse= proxyDataRecord.getHttpResponse();
      String          responseText;

      stringBuffer.append((int)httpResponse.getStatus());

      responseText = httpResponse.getStatusText();
      if (responseText != null)
        stringBuffer.append(" " + "(" + Lib.escapeXmlString(responseText) + ")");

      if (httpResponse.hasContent())
      {
        stringBuffer.append(" ");
        responseText = httpResponse.getContentType();
        if (responseText != null)
          stringBuffer.append("\"" + Lib.escapeXmlString(responseText) + "\"");
        else
          stringBuffer.append("\"" + "--- no content type ---" + "\"");

        stringBuffer.append(" (" + Lib.formatInt((int)(httpResponse.getContentLength())) + " " + "bytes" + ")");
      }
    }
    else
    {
      stringBuffer.append( "[--- " + "no http response data" + " ---]");
    }

    return stringBuffer.toString();
  }

  /**
   * Returns the response content type, or the fixed "--- no content type ---" text when there is
   * no response or it has no type.
   */
  public static String getResponseContentType(ProxyDataRecord proxyDataRecord)
  {
    if (proxyDataRecord.hasHttpResponse())
    {
      HttpResponse httpResponse = proxyDataRecord.getHttpResponse();
      String strValue = httpResponse.getContentType();
      if (strValue != null)
        return strValue;
    }

    return "--- " + "no content type" + " ---";
  }

  /**
   * Builds embed markup for non-text response content. An `IMG` tag is produced when the type
   * starts with "IMAGE". A Flash object plus a script is produced when the type contains
   * "SHOCKWAVE" or the request file ends in ".swf". All other cases return "". The content is
   * addressed by `dataRecordIndex` through the binary content weblet's `index` parameter.
   */
  private static String getBinaryContentInfo(int dataRecordIndex, ProxyDataRecord proxyDataRecord)
  {
    String  value;

    StringBuffer stringBuffer = new StringBuffer(256);

    if (proxyDataRecord.hasHttpResponse())
    {
      syteto.proxysniffer.HttpRequest  response     = proxyDataRecord.getHttpRequest();
      HttpResponse    reply        = proxyDataRecord.getHttpResponse();

      if (reply.hasContent())
      {
        value = reply.getContentType();
        if (value != null)
        {
          if (!reply.isAsciiContent())
          {
            if (value.startsWith("IMAGE"))
            {
              stringBuffer.append("<IMG SRC=\"" + "/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?index="+dataRecordIndex + "\" TITLE=\"" + "HTTP Response Data (Content)" + "\">");
            }
            else
            {
              if (value.indexOf("SHOCKWAVE") >= 0 || response.getPlainFile().endsWith(".swf"))
              {
                stringBuffer.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n");
                stringBuffer.append("<param name=\"movie\" value=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?index="+dataRecordIndex+"\">\r\n");
                stringBuffer.append("<param name=\"quality\" value=\"high\">\r\n");
                stringBuffer.append("</object>\r\n");

                stringBuffer.append("<script language=JavaScript>\r\n");
                stringBuffer.append("<!--\r\n");
                // The script writes an embed tag only if the browser lists a Flash plugin whose
                // description shows version 4 or higher.
                stringBuffer.append("var plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\n");
                stringBuffer.append("if (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n");
                stringBuffer.append("{\r\n");
                stringBuffer.append("   document.write('<embed src=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?index="+dataRecordIndex+"\" quality=high');\r\n");
                stringBuffer.append("   document.write(' width=300 height=180');\r\n");
                stringBuffer.append("   document.write(' type=\"application/x-shockwave-flash\" >');\r\n");
                stringBuffer.append("}\r\n");
                stringBuffer.append("//-->\r\n");
                stringBuffer.append("</script>\r\n");
              }
            }
          }
        }
      }
    }

    return stringBuffer.toString();
  }

  /**
   * Returns the XXXXXX.gif image stretched to the given width and height. `execute` uses it to pad
   * cells and to hold the space of hidden panes.
   */
  private static String xxxImg(int iw, int ih)
  {
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + iw + " HEIGHT=" + ih + " BORDER=0 ALT=\"\">";
  }

  /**
   * Vertical label images, 14 pixels wide, placed in the red (assign) and blue (extract) cells at
   * the right edge of the grid.
   */
  private static String assignVarImg()
  {
    return "<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varAssignText.gif" + "\" WIDTH=14 HEIGHT=74 BORDER=0 ALT=\"\">";
  }

  private static String extractVarImg()
  {
    return "<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/varExtractText.gif" + "\" WIDTH=14 HEIGHT=77 BORDER=0 ALT=\"\">";
  }

  /**
   * Lists every cached item that is HTTP data with both a request and a response, using its
   * display index as value and label, and preselects `index`. Records without a response therefore
   * cannot be chosen here. Selecting an entry navigates by the `onChange` script, not by
   * submitting the form.
   */
  private String itemNav(HttpRequest httpRequest, int index, DisplayListCache displayListCache)
  {
    StringBuffer  stringBuffer = new StringBuffer(1024);
    ProxyDataRecord   proxyDataRecord;
    DisplayListCacheItem  list[] = displayListCache.getItemList();

    stringBuffer.append("<FORM style=\"display: inline\" NAME=\"displayIndexForm\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">\r\n");
    stringBuffer.append("<SELECT class=\"smallFormText\" NAME=\"displayIndex\" onChange=\"window.location.href = '/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex=' + displayIndexForm.displayIndex.value\">\r\n");

    for (int i=0; i<list.length; i++)
    {
      proxyDataRecord = list[i].getProxyDataRecord();

      if (proxyDataRecord != null)
      {
        if (proxyDataRecord.isDataTypeHttpData())
        {
          if (proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse())
          {
            stringBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"" + list[i].getDisplayIndex() + "\"" + selected(index == list[i].getDisplayIndex()) + ">" + list[i].getDisplayIndex() + "</OPTION>\r\n");
          }
        }
      }
    }

    stringBuffer.append("</SELECT>\r\n");
    stringBuffer.append("</FORM>\r\n");

    return stringBuffer.toString();
  }

  /**
   * Adds one option per page break that is directly followed by an HTTP item with both request and
   * response. The value is that following item's display index and the label is its page number.
   * The option whose page number equals `index` is preselected. A page break in the last list
   * position is skipped by the bounds check.
   */
  private String pageNav(HttpRequest httpRequest, int index, DisplayListCache displayListCache)
  {
    StringBuffer  stringBuffer = new StringBuffer(1024);
    ProxyDataRecord   proxyDataRecord;
    DisplayListCacheItem  list[] = displayListCache.getItemList();

    stringBuffer.append("<FORM style=\"display: inline\" NAME=\"displayPageForm\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">\r\n");
    stringBuffer.append("<SELECT class=\"smallFormText\" NAME=\"displayIndex\" onChange=\"window.location.href = '/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex=' + displayPageForm.displayIndex.value\">\r\n");

    for (int i=0; i<list.length; i++)
    {
      proxyDataRecord = list[i].getProxyDataRecord();
      if (proxyDataRecord != null)
      {
        if (proxyDataRecord.isDataTypePageBreak())
        {
          if (i < list.length - 1)
          {
            int pageNo = displayListCache.getItemPageNumber(list[i+1].getDisplayIndex());

            proxyDataRecord = list[i+1].getProxyDataRecord();
            if (proxyDataRecord.isDataTypeHttpData())
            {
              if (proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse())
              {
                stringBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"" + list[i+1].getDisplayIndex() + "\"" + selected(index == pageNo) + ">" + pageNo + "</OPTION>\r\n");
              }
            }
          }
        }
      }
    }

    stringBuffer.append("</SELECT>\r\n");
    stringBuffer.append("</FORM>\r\n");

    return stringBuffer.toString();
  }

  /**
   * Yields the `SELECTED` attribute text for the chosen option, or "" otherwise.
   */
  private static String selected(boolean b)
  {
    if (b)
      return " SELECTED";

    return "";
  }

  /**
   * Console check for `htmlEscape256ToJavaString`: prints each character of the first argument
   * with its code, decodes the argument, and prints the result the same way. A missing argument
   * raises an exception that the catch block prints.
   */
  public static void main(String args[])
  {
    try
    {
      for (int i=0; i<args[0].length(); i++)
      {
        char ch = args[0].charAt(i);
        System.out.println("" + i + ": " + (int)ch + ", '"+ch+"'");
      }

      System.out.println();

      String decoded;
      decoded = htmlEscape256ToJavaString(args[0]);

      for (int i=0; i<decoded.length(); i++)
      {
        char ch = decoded.charAt(i);
        System.out.println("" + i + ": " + (int)ch + ", '"+ch+"'");
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

}
