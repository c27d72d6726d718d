package syteto.webadmininterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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

  private String shown(String path) {
    return Lib.toHtmlText(server.siteUrl(path));
  }

  private static String iframe(String page) {
    Matcher src = Pattern.compile("IFRAME SRC=\"(/syteto/webadmininterface/MainRecorderIframeWeblet[^\"]*)\"").matcher(page);
    assertTrue(page, src.find());
    return src.group(1);
  }
}
