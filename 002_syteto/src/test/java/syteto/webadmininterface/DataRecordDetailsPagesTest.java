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
