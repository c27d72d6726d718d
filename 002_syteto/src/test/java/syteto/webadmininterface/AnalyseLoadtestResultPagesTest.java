package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;
import syteto.utils.PerformanceData;

/** The result list and the details pages of a loaded result, with the diagrams they show. */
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
    assertTrue(page, page.contains("16.7 %</A>"));                  // 1 of 6 url calls failed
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
    // the percentile of the URL's five passed calls
    page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=K1&action=percentile&urlTargetIndex=1");
    assertTrue(page, page.contains("<IMG SRC=\"/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=K1&urlTargetIndex=1\""));
    String image = server.get("/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=K1&urlTargetIndex=1&download=1");
    assertTrue(image, image.matches("(?s).*filename=\"result[0-9]+_URL_1_Percentile\\.gif\".*"));

    page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=none");
    assertTrue(page, page.contains("[no loadtest result details]"));
    // dropping the result empties the list
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=dropItem&key=K1");
    assertFalse(page, page.contains("Shop Test"));
    assertEquals(0, AnalyseLoadtestResultCache.getCache().length);
  }

  /** the picture of a diagram weblet's answer */
  static BufferedImage image(String response) throws Exception {
    return ImageIO.read(new ByteArrayInputStream(body(response).getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  public void averagePageTimeChartDrawsTheBarOfThePage() throws Exception {
    server.loadResult("K1", 3);
    // the default view: the page's bar, at the sum of its URL averages (here that of /ok, 20 ms or more)
    String page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=K1&action=sessionTimePerPageDiagram");
    Matcher bar = Pattern.compile("<AREA SHAPE=\"rect\" COORDS=\"([0-9]+),([0-9]+),([0-9]+),([0-9]+)\"[^>]*Page #1").matcher(page);
    assertTrue(page, bar.find());
    String src = links(page, "<IMG SRC=\"(/syteto/webadmininterface/SessionTimePerPageBarChartImageWeblet[^\"]*)\"").iterator().next();
    BufferedImage image = image(server.get(src));
    ServerImageColor color = ServerImageBarChartItemSeries.COLOR_LIST[0];
    int x = (Integer.parseInt(bar.group(1)) + Integer.parseInt(bar.group(3))) / 2;
    int y = (Integer.parseInt(bar.group(2)) + Integer.parseInt(bar.group(4))) / 2;
    assertEquals(color.r << 16 | color.g << 8 | color.b, image.getRGB(x, y) & 0xFFFFFF);
  }

  @Test
  public void percentileDiagramComesAtTheSizeItsPageShows() throws Exception {
    server.loadResult("K1", 3);
    String page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=K1&action=percentile&urlTargetIndex=1");
    Matcher img = Pattern.compile("<IMG SRC=\"(/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet[^\"]*)\" ID=\"percentileImgId\" WIDTH=([0-9]+) HEIGHT=([0-9]+)").matcher(page);
    assertTrue(page, img.find());
    BufferedImage image = image(server.get(img.group(1)));
    assertEquals(img.group(2) + "x" + img.group(3), image.getWidth() + "x" + image.getHeight());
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
      assertEquals(6, AnalyseLoadtestResultCache.getItem(key).getPerformanceData().getTotalPassed() + AnalyseLoadtestResultCache.getItem(key).getPerformanceData().getTotalFailed());

      // the popup that the acquire page opens loads the file into its result frame
      server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=clearFromCommand");
      String popup = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64=" + Base64Encoder.encodeForCGI(file.getPath()));
      Set<String> frame = links(popup, "<IFRAME SRC=\"([^\"]*)\" NAME=\"AnalyseLoadtestResult\"");
      String page = server.get(frame.iterator().next());
      assertTrue(page, page.contains("Shop Test</A>") && page.contains("loadtestResultSelect.gif") && page.contains("VALUE=\"" + key + "\""));
      // and its form uploads a result file into that frame
      assertTrue(popup, popup.contains("ACTION=\"/syteto/webadmininterface/AnalyseLoadtestResultWeblet\" TARGET=\"AnalyseLoadtestResult\" METHOD=\"POST\" ENCTYPE=\"multipart/form-data\""));
      server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=clearFromCommand");
      String content = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
      page = server.post("/syteto/webadmininterface/AnalyseLoadtestResultWeblet", "multipart/form-data; boundary=XyZ",
          "--XyZ\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nload\r\n"
          + "--XyZ\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"up.prxres\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n");
      assertTrue(page, page.contains("Shop Test</A>") && page.contains("loadtestResultSelect.gif"));
      assertEquals("up.prxres", AnalyseLoadtestResultCache.getItem(key).getShortUploadFilename());

      // a file that is no result
      java.nio.file.Files.write(file.toPath(), "no result".getBytes("ISO-8859-1"));
      assertEquals("-1", body(server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=loadFileFromCommand&loadFileB64=" + Base64Encoder.encodeForCGI(file.getPath()))).trim());
    } finally {
      file.delete();
    }
  }

  @Test
  public void diagramsOfAResultFileWithoutExtensionDownload() throws Exception {
    File file = File.createTempFile("loaded", ".prxres");
    try {
      server.loadResult("K1", 3).writeObjectToFile(file.getPath());
      server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet?action=clearFromCommand");
      String content = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
      server.post("/syteto/webadmininterface/AnalyseLoadtestResultWeblet", "multipart/form-data; boundary=XyZ",
          "--XyZ\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nload\r\n"
          + "--XyZ\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"run\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n");
      String key = AnalyseLoadtestResultCache.getCache()[0].getKey();
      Set<String> downloads = new LinkedHashSet<String>();
      for (String view : links(server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=" + key), "HREF=\"(/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet\\?key=" + key + "&action=[A-Za-z_0-9]+)\""))
        downloads.addAll(links(server.get(view).replace("&#047;", "/"), "HREF=\"(/syteto/webadmininterface/[A-Za-z]+Weblet\\?[^\"]*download=1[^\"]*)\""));
      int named = 0;
      for (String download : downloads) {
        String r = server.get(download);
        assertTrue(download + "\n" + r.substring(0, Math.min(r.length(), 500)), r.startsWith("HTTP/1.1 200") && (!r.contains("filename=") || r.contains("filename=\"run_")));
        named += r.contains("filename=") ? 1 : 0;
      }
      assertTrue(downloads.toString(), named > 10);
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

    // the "Compare" button: the load curves of the chosen results, their points open the details
    String compare = "/syteto/webadmininterface/AnalyseLoadtestResultDiagramWeblet?action=display";
    String page = server.get(compare + "&key_0=K1&key_1=K2&suggestFinalDiagramType=1");
    assertEquals(5, checkDiagrams(server, page));
    assertTrue(page, page.contains("usemap=\"#ImageMapCompareSessionTime\"") && page.contains("HREF=\"javascript:PopupWindowAnalyseLoadtestAvSessTimeDetails('K2')\""));
    assertTrue(page, page.contains("function PopupWindowAnalyseLoadtestAvSessTimeDetails(itemKey) { PopupWindowAnalyseLoadtestDetails(itemKey, \"avSessionTimeDiagram\"); }"));
    // the result list keeps the choice
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet");
    assertTrue(page, page.contains("VALUE=\"K1\" CHECKED") && page.contains("VALUE=\"K2\" CHECKED") && page.contains("VALUE=\"1\" CHECKED"));
    // the comparison side by side: the time diagrams of each chosen result
    page = server.get(compare + "&key_1=K2&suggestFinalDiagramType=2");
    assertEquals(6, checkDiagrams(server, page));
    assertTrue(page, page.contains("Test [1]: ") && !page.contains("Test [2]: ") && page.contains("40 User"));
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestResultWeblet");
    assertTrue(page, !page.contains("VALUE=\"K1\" CHECKED") && page.contains("VALUE=\"K2\" CHECKED") && page.contains("VALUE=\"2\" CHECKED"));
    assertTrue(server.get(compare).contains("[no load test result selected]"));
  }

  @Test
  public void externalYzDataShowsItsThreeDiagrams() throws Exception {
    PerformanceData result = server.loadResult("K1", 3);
    // one sequence of y/z pairs (display hint 0: all three diagrams), in the form results store it
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(1);
    out.writeInt(0);
    ObjectTransfer.writeObjectString(out, "Database");
    ObjectTransfer.writeObjectString(out, "Queries");
    out.writeInt(0);
    ObjectTransfer.writeObjectString(out, "Rows");
    ObjectTransfer.writeObjectString(out, "Time");
    out.writeInt(-1);
    ObjectTransfer.writeObjectString(out, null);
    out.writeInt(0);
    out.writeInt(3);
    for (int i = 0; i < 3; i++) {
      out.writeLong(result.getStartDate() + i);
      out.writeFloat(10 * i);
      out.writeFloat(5 * i);
    }
    out.writeInt(0);
    result.getDataCollectionSet().readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

    String page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=K1&action=dataCollectionSequence&dataCollectionIndex=0");
    assertEquals(3, checkDiagrams(server, page));
    assertTrue(page, page.contains("AnalyseLoadtestResultExternalDataYZImageWeblet?key_0=K1&dataCollectionIndex=0&xyzGuiDisplayHint=2&imageMapName=ImageMapExternalData_0_XZ"));
    // the z values (at most 10, where the y values reach 20) over the time
    String map = WebAdminHashtable.getString("ImageMapExternalData_0_XZ", "");
    assertTrue(map, map.contains(" elapsed / 10 Time\"") && !map.contains(" elapsed / 20 "));
    String image = server.get("/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?key_0=K1&dataCollectionIndex=0&xyzGuiDisplayHint=3&download=1");
    assertTrue(image, image.matches("(?s).*filename=\"result[0-9]+_ExternalData_1_YZ\\.gif\".*"));
  }
}
