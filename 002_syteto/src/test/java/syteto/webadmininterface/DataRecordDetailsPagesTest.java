package syteto.webadmininterface;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.RecordingTestServer;
import syteto.utils.Lib;

/** A recorded item's details: request and response header and content, JSON and XML views, cookies. */
public class DataRecordDetailsPagesTest {

  private static final String W = "/syteto/webadmininterface/";

  private RecordingTestServer server;

  @Before
  public void setUp() throws Exception {
    server = new RecordingTestServer();
    server.start();
    server.record();
    // the main recorder frame lists the items (and keeps their list in the browser's session)
    server.get(W + "MainRecorderIframeWeblet?viewMode=recorder&filterCache=1");
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  @Test
  public void showsRequestResponseJsonXmlAndCookies() throws Exception {
    String details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=5");
    assertTrue(details, details.contains("<B>: Shop Page</B>"));
    assertTrue(details, details.contains("<B>POST " + Lib.toHtmlText(server.siteUrl("/shop/cart.json")) + "</B>"));
    assertTrue(details, details.contains("200 (OK) \"APPLICATION/JSON\" (20 bytes)"));
    assertTrue(details, details.contains("<B>HTTP Request Header</B>"));
    assertTrue(details, details.contains("<B>HTTP Request Content</B>"));

    String header = server.get(frame(details, "DataRecordResponseHeaderIframeWeblet"));
    assertTrue(header, header.contains("Content-type&#058;&nbsp;application&#047;json"));

    // the JSON view shows the content as XML elements
    String json = server.get(popup(details, "PopupWindowJsonResponseContent", "DataRecordResponseJsonContentPopupWeblet"));
    String tree = server.get(frame(json, "DataRecordResponseJsonContentIframeWeblet"));
    assertTrue(tree, tree.contains("xmlPath=%2FJSON%2Fcart%2Fitems&amp;xmlOccurrence=1')\">items</A>&gt;<B>2</B>"));

    // the XML item links its XML view
    details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=4");
    String xml = server.get(popup(details, "PopupWindowXmlResponseContent", "DataRecordResponseXmlContentPopupWeblet"));
    assertTrue(xml, xml.contains("<B>60 Bytes</B>&nbsp;<B>XML</B>"));

    // the HTML content, searched
    details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=1");
    String content = server.get(frame(details, "DataRecordResponseContentIframeWeblet") + "&searchActive=1&searchText=form");
    assertTrue(content, content.contains("<A NAME=\"searchMark\"></A><SPAN style=\"background-color:#FFFF00\"><B>form</B></SPAN>"));

    // the cookie received in item 1 and sent in item 5
    String cookies = server.post(W + "DataRecordCookieVerifierPopupWeblet", "action=updateInputForm&showOriginalHttpHeaderLine=1&filterCookieName=sid");
    assertTrue(cookies, cookies.contains("PopupWindowItemDetails('1')"));
    assertTrue(cookies, cookies.contains("sid=1&#059; path=&#047;"));
    assertTrue(cookies, cookies.contains("PopupWindowItemDetails('5')"));
    assertTrue(cookies, cookies.contains("[Ok: No Warnings]"));
  }

  @Test
  public void showsRequestPartsFormsLinksAndDownloads() throws Exception {
    // the POST: its request header and content, and the content as a file
    String details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=5");
    String header = server.get(frame(details, "DataRecordRequestHeaderIframeWeblet"));
    assertTrue(header, header.contains("<B>POST&nbsp;&#047;shop&#047;cart.json&nbsp;HTTP&#047;1.0</B>"));
    assertTrue(header, header.contains("Cookie&#058;&nbsp;sid=1"));
    String content = server.get(frame(details, "DataRecordRequestContentIframeWeblet"));
    assertTrue(content, content.contains("&nbsp;item=7&amp;qty=2&nbsp;"));
    Matcher download = Pattern.compile("HREF=\"(" + W + "GetDataRecordRequestContentWeblet\\?[^\"]*)\"").matcher(details);
    assertTrue(details, download.find());
    String file = server.get(download.group(1));
    assertTrue(file, file.contains("Content-Disposition: attachment; filename=\"request-cart.json.dat\""));
    assertTrue(file, file.endsWith("\r\n\r\n" + RecordingTestServer.CART_REQUEST));
    // a request content that is no XML shows as text below a warning
    String xml = server.get(W + "DataRecordRequestXmlContentIframeWeblet?displayIndex=5");
    assertTrue(xml, xml.contains("invalid XML Data Format"));

    // the XML response: parsed, each element links to the var extractor of the popup
    details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=4");
    String popup = server.get(popup(details, "PopupWindowXmlResponseContent", "DataRecordResponseXmlContentPopupWeblet"));
    xml = server.get(frame(popup, "DataRecordResponseXmlContentIframeWeblet"));
    assertTrue(xml, xml.contains("callXmlVarExtractor('xmlPath=%2Forder%2Fitem&amp;xmlOccurrence=1')\">item</A>"));

    // the HTML page: its form and hyperlinks extracted, the content downloaded and displayed
    details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=1");
    String forms = server.get(frame(details, "DataRecordResponseFormsIframeWeblet"));
    assertTrue(forms, forms.contains("action=&quot;&#047;shop&#047;cart.json&quot;"));
    assertTrue(forms, forms.contains("INPUT&nbsp;</TD>\r\n<TD NOWRAP>&nbsp;item&nbsp;</TD>\r\n<TD NOWRAP>&nbsp;7&nbsp;</TD>"));
    String links = server.get(frame(details, "DataRecordResponseHyperlinkIframeWeblet"));
    assertTrue(links, links.contains("&nbsp;1&nbsp;</TD>\r\n<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;&#047;shop&#047;data.xml&nbsp;"));
    file = server.get(W + "GetDataRecordBinaryContentWeblet?displayIndex=1&download=1");
    assertTrue(file, file.contains("filename=\"login.html\""));
    assertTrue(file, file.endsWith("</form></body></html>"));
    Matcher display = Pattern.compile("javascript:PopupDisplayHtmlResponseContentInWebBrowser\\('([^']*)'").matcher(details);
    assertTrue(details, display.find());
    String page = server.get(W + "DataRecordResponseContentDisplayBrowserWeblet" + display.group(1));
    assertTrue(page, page.contains("Content-Type: text/html\r\n"));
    assertTrue(page, page.endsWith("\r\n\r\n<html><body><a href=\"/shop/data.xml\">shop</a>"
        + "<form action=\"/shop/cart.json\" method=\"post\"><input name=\"item\" value=\"7\"></form></body></html>"));
  }

  @Test
  public void itemOutsideTheListIsNoLongerValid() throws Exception {
    String details = server.get(W + "htdocs/dataRecordDetails.html?displayIndex=9");
    assertTrue(details, details.contains("Recorded item no longer valid !"));
  }

  private static String frame(String page, String weblet) {
    Matcher src = Pattern.compile("SRC=\"(" + W + weblet + "\\?[^\"]*)\"").matcher(page);
    assertTrue(page, src.find());
    return src.group(1);
  }

  private static String popup(String page, String function, String weblet) {
    Matcher params = Pattern.compile("javascript:" + function + "\\('([^']*)'\\)").matcher(page);
    assertTrue(page, params.find());
    return W + weblet + params.group(1);
  }
}
