package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;

/** Job 21: the result list and the details pages of a loaded result, with the diagrams they show. */
public class AnalyseLoadtestResultPagesTest {

  private final ResultPagesTestServer server = new ResultPagesTestServer();

  @Before
  public void start() throws Exception {
    ProxySnifferSettings.key = new Key("test key");
    server.start();
  }

  @After
  public void stop() throws Exception {
    server.stop();
    ProxySnifferSettings.key = null;
  }

  private static String body(String response) {
    return response.substring(response.indexOf("\r\n\r\n") + 4);
  }

  /** every distinct match of group 1 of the pattern in the page, &amp; made & */
  static Set<String> links(String page, String pattern) {
    Set<String> links = new LinkedHashSet<String>();
    Matcher m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(page);
    while (m.find())
      links.add(m.group(1).replace("&amp;", "&"));
    return links;
  }

  /** fetches each diagram weblet that the page shows and checks that it answers a picture; returns how many */
  static int checkDiagrams(ResultPagesTestServer server, String page) throws Exception {
    int count = 0;
    for (String src : links(page.replace("&#047;", "/"), "<IMG[^>]* SRC=\"(/syteto/webadmininterface/[A-Za-z]+Weblet\\?[^\"]*)\"")) {
      String r = server.get(src);
      assertTrue(src + "\n" + r, r.startsWith("HTTP/1.1 200") && r.toLowerCase().contains("content-type: image/"));
      count++;
    }
    return count;
  }

  @Test
  public void resultListShowsTheFiguresAndEachDetailsViewAnswers() throws Exception {
    server.loadResult("K1", 3);
    String page = server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?selectKey=K1");
    assertTrue(page, page.startsWith("HTTP/1.1 200"));
    assertTrue(page, page.contains("&nbsp;&nbsp;Shop Test</A>"));
    assertTrue(page, page.contains("ALIGN=RIGHT>3</TD>"));           // users
    assertTrue(page, page.contains("33.3 %</A>"));                  // 1 of 3 loops failed
    assertTrue(page, page.contains("20.0 %</A>"));                  // 1 of 5 url calls failed
    assertTrue(page, page.contains("loadtestResultSelect.gif"));

    page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=K1");
    assertTrue(page, page.contains("Results per URL Call (Overview)") && page.contains("&#047;ok&nbsp;") && page.contains("&#047;missing&nbsp;"));
    Set<String> views = links(page, "HREF=\"(/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet\\?key=K1&action=[A-Za-z_0-9]+)\"");
    assertTrue(views.toString(), views.size() > 15);
    views.add("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=K1&action=urlDetails&urlTargetIndex=2");
    for (String view : views) {
      page = server.get(view);
      assertTrue(view + "\n" + page, page.startsWith("HTTP/1.1 200") && page.endsWith("</HTML>\r\n"));
      checkDiagrams(server, page);
      // and each diagram type that the view offers
      for (String type : links(page, "<INPUT TYPE=RADIO NAME=\"([A-Za-z]+DiagramType\" VALUE=\"[0-9])\"")) {
        page = server.get(view + "&" + type.replace("\" VALUE=\"", "="));
        assertTrue(view + type + "\n" + page, page.startsWith("HTTP/1.1 200") && page.endsWith("</HTML>\r\n"));
        checkDiagrams(server, page);
      }
    }

    // a key that names no loaded result
    page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=none");
    assertTrue(page, page.contains("[no loadtest result details]"));
    // dropping the result empties the list
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=dropItem&key=K1");
    assertFalse(page, page.contains("Shop Test"));
    assertEquals(0, AnalyseLoadtestResultCache.getCache().length);
  }

  @Test
  public void resultFileLoadsByCommand() throws Exception {
    File file = File.createTempFile("loaded", ".prxres");
    try {
      server.loadResult("K1", 3).writeObjectToFile(file.getPath());
      assertEquals("0", body(server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=clearFromCommand")).trim());
      String key = body(server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=loadFileFromCommand&loadFileB64=" + Base64Encoder.encodeForCGI(file.getPath()))).trim();
      assertTrue(key, key.matches("[0-9a-fA-F]{32}"));
      assertEquals(key, body(server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=getAllKeysFromCommand")).trim());
      assertEquals(file.getName(), AnalyseLoadtestResultCache.getItem(key).getShortUploadFilename());
      assertEquals(5, AnalyseLoadtestResultCache.getItem(key).getPerformanceData().getTotalPassed() + AnalyseLoadtestResultCache.getItem(key).getPerformanceData().getTotalFailed());

      // a file that is no result
      java.nio.file.Files.write(file.toPath(), "no result".getBytes("ISO-8859-1"));
      assertEquals("-1", body(server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=loadFileFromCommand&loadFileB64=" + Base64Encoder.encodeForCGI(file.getPath()))).trim());
    } finally {
      file.delete();
    }
  }

  @Test
  public void comparisonDiagramsPlaceEachResultAtItsUsers() throws Exception {
    server.loadResult("K1", 3);
    server.loadResult("K2", 40);
    // x axis: 0 users at x = 40, 50 users (40 rounded up to 10, 20, 50, ...) at x = 400
    String[] diagrams = { "AnalyseLoadtestResultSessionImageWeblet", "AnalyseLoadtestResultErrorImageWeblet",
        "AnalyseLoadtestResultNetworkImageWeblet", "AnalyseLoadtestResultNumberOfLoopsCurveWeblet" };
    for (String diagram : diagrams) {
      String r = server.get("/syteto/webadmininterface/" + diagram + "?key_0=K1&key_1=K2&imageMapName=MapOf" + diagram);
      assertTrue(r, r.startsWith("HTTP/1.1 200") && r.contains("Content-Type: IMAGE/GIF"));
      String map = WebAdminHashtable.getString("MapOf" + diagram, "");
      assertTrue(map, map.matches("(?s).*<AREA SHAPE=\"poly\" COORDS=\"62,[^\"]*\" HREF=\"javascript:[A-Za-z]+\\('K1'\\)\" ALT=\"[^\"]* / 3 User - Click to Display Details\".*"));
      assertTrue(map, map.matches("(?s).*<AREA SHAPE=\"poly\" COORDS=\"328,[^\"]*\" HREF=\"javascript:[A-Za-z]+\\('K2'\\)\" ALT=\"[^\"]* / 40 User - Click to Display Details\".*"));
    }
    assertTrue(WebAdminHashtable.getString("MapOfAnalyseLoadtestResultErrorImageWeblet", "").contains("ALT=\"33.3 % / 3 User"));
  }
}
