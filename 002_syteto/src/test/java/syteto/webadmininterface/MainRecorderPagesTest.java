package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.RecordingTestServer;
import syteto.utils.Lib;

/** The main recorder view of a session recorded through the proxy: list, filter, collapse, page breaks. */
public class MainRecorderPagesTest {

  private RecordingTestServer server;

  @Before
  public void setUp() throws Exception {
    server = new RecordingTestServer();
    server.start();
    server.record();
  }

  @After
  public void tearDown() throws Exception {
    WebAdminHashtable.removeAttributeStartsWith("filter");
    WebAdminHashtable.removeAttribute("viewMode");
    WebAdminHashtable.removeAttribute("sessionCutter");
    server.stop();
  }

  @Test
  public void listsPagesFiltersAndCollapses() throws Exception {
    String index = server.get("/");
    assertTrue(index, index.contains("<B>Recorded Session</B>"));
    String frame = server.get(iframe(index));
    assertTrue(frame, frame.contains("Page #1: Login&nbsp;Page"));
    assertTrue(frame, frame.contains("Page #2: Shop&nbsp;Page"));
    for (String path : new String[] {"/login.html", "/style.css", "/shop/data.xml", "/shop/cart.json"})
      assertTrue(frame, frame.contains(shown(path)));
    // the response time bar of each item links to its times
    assertTrue(frame, frame.contains("PopupDataRecordTimes('?displayIndex=2&timeOffset="));
    assertTrue(frame, frame.contains("FF0000.gif"));

    // the filter form of the page: only HTML, no CSS or JS
    index = server.get("/syteto/webadmininterface/htdocs/index.html?applyFilter=1&filterNoHtmlText=1&filterCache=1&filterHost=");
    frame = server.get(iframe(index));
    assertTrue(frame, frame.contains(shown("/login.html")));
    assertFalse(frame, frame.contains(shown("/style.css")));

    // collapse the first page by its link: its items are hidden, the page break stays
    Matcher collapse = Pattern.compile("HREF=\"([^\"]*&collapse=1&cIndex=0)\"").matcher(frame);
    assertTrue(frame, collapse.find());
    frame = server.get(collapse.group(1));
    assertTrue(frame, frame.contains("Page #1: Login&nbsp;Page"));
    assertFalse(frame, frame.contains(shown("/login.html")));
    assertTrue(frame, frame.contains("&collapse=0&cIndex=0"));
    assertTrue(frame, frame.contains("Page #2: Shop&nbsp;Page"));
    assertTrue(frame, frame.contains("&collapse=1&cIndex=3"));
  }

  @Test
  public void popupsOfItemsDeleteInsertAndShowTimes() throws Exception {
    String W = "/syteto/webadmininterface/";
    String index = server.get("/");
    String frame = server.get(iframe(index));

    // the times of item 2, by the link of its response time bar
    Matcher times = Pattern.compile("PopupDataRecordTimes\\('(\\?displayIndex=2&timeOffset=\\d+)'\\)").matcher(frame);
    assertTrue(frame, times.find());
    String page = server.get(W + "PopupDataRecordTimesWeblet" + times.group(1));
    assertTrue(page, page.contains(shown("/style.css")));
    assertTrue(page, page.contains("Total Time"));

    // a page break before item 5, then delete item 2 and the page "Shop Page" with its URLs
    long cart = server.item(5).getId();
    page = server.get(W + "PopupManageUrlItemWeblet?dataRecordId=" + cart);
    assertTrue(page, page.contains("VALUE=\"addPageBreak\""));
    page = server.post(W + "PopupManageUrlItemWeblet", "action=addPageBreak&dataRecordId=" + cart + "&addPageBreakAction=before&comment=Cart&delay=2&randomization=0");
    assertTrue(page, page.contains("<B>Page Break inserted</B>"));
    assertEquals("Cart", server.item(5).getHttpPageBreak().getComment());
    assertEquals(cart, server.item(6).getId());

    long css = server.item(2).getId();
    page = server.get(W + "PopupDeleteUrlWeblet?startDataRecordId=" + css);
    assertTrue(page, page.contains(shown("/style.css")));
    page = server.post(W + "PopupDeleteUrlWeblet", "action=delete&startDataRecordId=" + css);
    assertTrue(page, page.contains("<B>URL deleted</B>"));
    assertEquals(6, server.itemCount());

    frame = server.get(iframe(index));
    long shop = server.item(2).getId();
    page = server.get(W + "PopupDeletePageWeblet?startDataRecordId=" + shop);
    assertTrue(page, page.contains("Page #2: Shop Page</B>&nbsp;(1 URLs)"));
    assertTrue(page, page.contains(shown("/shop/data.xml")));
    page = server.post(W + "PopupDeletePageWeblet", "action=delete&startDataRecordId=" + shop);
    assertTrue(page, page.contains("<B>Page deleted</B>"));
    assertEquals(4, server.itemCount());
    assertEquals("Cart", server.item(2).getHttpPageBreak().getComment());
    // the deleted page is gone from the list: its popup says so
    server.get(iframe(index));
    page = server.get(W + "PopupDeletePageWeblet?startDataRecordId=" + shop);
    assertTrue(page, page.contains("Recorded item no longer valid !"));

    // the view mode switch of the main page
    page = server.get(W + "SetViewModeWeblet?viewMode=compiler");
    assertTrue(page, page.startsWith("HTTP/1.0 302") || page.startsWith("HTTP/1.1 302"));
    assertTrue(page, page.contains("Location: /\r\n"));
    assertTrue(iframe(server.get("/")).contains("viewMode=compiler"));

    // a link of the frame to another site goes there through the redirect
    Matcher redirect = Pattern.compile("\"(/syteto/webadmininterface/GenericRedirectWeblet\\?targetB64=[^\"]*)\"").matcher(frame);
    assertTrue(frame, redirect.find());
    page = server.get(redirect.group(1));
    assertTrue(page, page.contains("Location: http://www.cloud-portal.example\r\n"));
  }

  @Test
  public void sessionCutterCopiesAndDeletesPages() throws Exception {
    String W = "/syteto/webadmininterface/";
    // session 1 holds a copy of the recording (as when loaded from a file)
    new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).copyOrigRecordVectorToAlternate(0);
    WebAdminHashtable.putBoolean("sessionCutter", true);
    String index = server.get("/");
    Matcher src = Pattern.compile("IFRAME SRC=\"(" + W + "SessionCutterIframeWeblet)\"").matcher(index);
    assertTrue(index, src.find());
    String cutter = server.get(src.group(1));
    assertTrue(cutter, cutter.contains("Page #2: Shop Page (2 URLs)"));
    assertTrue(cutter, cutter.contains("?sessionIndex=1&pageNr=2&action=copyPage"));

    // page 2 of session 1 appended to the recorded session, then page 1 deleted from it
    server.get(W + "SessionCutterIframeWeblet?sessionIndex=1&pageNr=2&action=copyPage");
    assertEquals(9, server.itemCount());
    assertEquals("Shop Page", server.item(6).getHttpPageBreak().getComment());
    assertTrue(server.item(6).getId() != server.item(3).getId());
    cutter = server.get(W + "SessionCutterIframeWeblet?sessionIndex=0&pageNr=1&action=deletePage");
    assertEquals(6, server.itemCount());
    assertEquals("Shop Page", server.item(3).getHttpPageBreak().getComment());
    assertTrue(cutter, cutter.contains("Page #1: Login Page (2 URLs)"));

    cutter = server.get(W + "SessionCutterIframeWeblet?action=close");
    assertTrue(cutter, cutter.contains("parent.location.href = \"/\";"));
    assertTrue(iframe(server.get("/")).contains("MainRecorderIframeWeblet"));
  }

  @Test
  public void exportSessionDataButtonGivesTheItemsAsCsvAndHtml() throws Exception {
    String index = server.get("/");
    assertTrue(index, index.contains("javascript:PopupExportRecordData()"));
    Matcher popup = Pattern.compile("function PopupExportRecordData\\(\\) \\{\\s*PopupWindow\\(\"([^\"]*)\"").matcher(index);
    assertTrue(index, popup.find());
    String form = server.get(popup.group(1));
    assertTrue(form, form.contains("Display as HTML Table"));

    String csv = server.get(exported(server.post(popup.group(1), "action=export&fieldSeparator=59&target=2&filename=shop")));
    assertTrue(csv, csv.contains(Lib.toHtmlText("Page Nr.;Page Description;Method;URL;Status;Content Type;Request Size (Bytes);")));
    assertTrue(csv, csv.contains(Lib.toHtmlText("1;Login Page;GET;" + server.siteUrl("/style.css") + ";200;TEXT/CSS;0;22;")));
    assertTrue(csv, csv.contains(Lib.toHtmlText("2;Shop Page;POST;" + server.siteUrl("/shop/cart.json") + ";200;APPLICATION/JSON;" + RecordingTestServer.CART_REQUEST.length() + ";20;")));
    String html = server.get(exported(server.post(popup.group(1), "action=export&fieldSeparator=59&target=5&filename=shop")));
    assertTrue(html, html.contains("<TH NOWRAP>Page Nr.</TH>"));
    assertTrue(html, html.contains("<TD NOWRAP>" + shown("/shop/data.xml") + "</TD>"));
  }

  /** The export page replaces itself by the display of its export. */
  private static String exported(String page) {
    Matcher location = Pattern.compile("location.replace\\(\"http://[^/]*([^\"]*)\"\\)").matcher(page);
    assertTrue(page, location.find());
    return location.group(1).replace("\\u0026", "&");
  }

  private String shown(String path) {
    return Lib.toHtmlText(server.siteUrl(path));
  }

  private static String iframe(String page) {
    Matcher src = Pattern.compile("IFRAME SRC=\"(/syteto/webadmininterface/MainRecorderIframeWeblet[^\"]*)\"").matcher(page);
    assertTrue(page, src.find());
    return src.group(1);
  }
}
