package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.RecordingTestServer;

/** Managing recorded items: page breaks and think times, inner loops and their conditions, max. response times, screenshots, deleting. */
public class PopupManageItemPagesTest {

  private static final String W = "/syteto/webadmininterface/";
  private static final String MANAGE = W + "PopupManageItemWeblet";

  private RecordingTestServer server;

  @Before
  public void setUp() throws Exception {
    server = new RecordingTestServer();
    server.start();
    server.record();
    frame();
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  @Test
  public void managesPageBreaksInnerLoopsAndResponseTimes() throws Exception {
    // the think time and max. response time of page 2
    String page = server.get(MANAGE + "?index=3&action=modifyPageBreak&modifyComment=Checkout&delayTypeVar=0&modifyDelay=5&modifyRandomization=10"
        + "&enableAcceptableResponseTime=1&maxAcceptableResponseTime=2500");
    assertTrue(page, page.contains("<B>Page Break modified</B>"));
    HttpPageBreak pageBreak = server.item(3).getHttpPageBreak();
    assertEquals("Checkout", pageBreak.getComment());
    assertEquals(5000L, pageBreak.getDelayMillis());
    assertEquals(10, pageBreak.getRandomization());
    assertEquals(2500L, server.item(3).getMaxAcceptableResponseTime());
    String frame = frame();
    assertTrue(frame, frame.contains("Page #2: Checkout"));
    assertTrue(frame, frame.contains(">5 seconds</A>&nbsp;&nbsp;&plusmn;10%"));

    // an inner loop over page 2, repeated 3 times, and its break condition
    String loopEnd = select(server.get(MANAGE + "?index=3"), "loopEndPageId");
    page = server.get(MANAGE + "?index=3&action=insertInnerLoop&loopDescription=basket&loopEndPageId=" + loopEnd
        + "&loopType=1&fixedIterationsCount=3&onTestTimeExceededAction=1");
    assertTrue(page, page.contains("<B>Inner Loop Created</B>"));
    PageBreakActionInnerLoop loop = loop();
    assertEquals("basket", loop.getLoopDescription());
    assertEquals(3, loop.getFixedIterationsCount());
    frame();
    Matcher conditions = Pattern.compile("PopupWindowManageInnerLoopConditions\\('(\\d+)','([^']+)','0'\\)").matcher(server.get(MANAGE + "?index=3"));
    assertTrue(conditions.find());
    String loopUrl = W + "PopupManageInnerLoopConditionsWeblet?dataRecordId=" + conditions.group(1) + "&innerLoopKey=" + conditions.group(2);
    page = server.get(loopUrl + "&action=addInnerLoopCondition&addConditionType=checkHttpStatus&conditionAction_C0=2&execType_C0=2"
        + "&testDataRecordId_C0=" + server.item(5).getId() + "&httpStatus1=500&httpStatus2=-9999");
    assertTrue(page, page.contains("New Condition added."));
    BreakInnerLoopCondition[] added = loop().getBreakInnerLoopConditions();
    assertEquals(1, added.length);
    Matcher delete = Pattern.compile("HREF=\"([^\"]*\\?action=deleteInnerLoopCondition[^\"]*)\"").matcher(page);
    assertTrue(page, delete.find());
    server.get(delete.group(1).replace("&amp;", "&"));
    assertEquals(0, loop().getBreakInnerLoopConditions().length);
    String key = conditions.group(2);
    page = server.get(MANAGE + "?index=3&action=modifyInnerLoop&uniqueKey=" + key);
    assertTrue(page, page.contains("VALUE=\"doModifyInnerLoop\""));
    page = server.get(MANAGE + "?index=3&action=doModifyInnerLoop&uniqueKey=" + key + "&loopDescription=basket+twice&loopType=1&fixedIterationsCount=2&onTestTimeExceededAction=2");
    assertEquals("basket twice", loop().getLoopDescription());
    assertEquals(2, loop().getFixedIterationsCount());

    // the max. acceptable response time of one URL
    page = server.post(W + "PopupManageMaxAcceptableResponseTimeWeblet", "action=apply&dataRecordId=" + server.item(4).getId()
        + "&enableAcceptableResponseTime=1&maxAcceptableResponseTime=800&applyForResponseCode=200&applyForContentType=TEXT%2FXML");
    assertTrue(page, page.contains("Maximum Acceptable Response Time Modified"));
    assertEquals(800L, server.item(4).getMaxAcceptableResponseTime());
    assertEquals(-1L, server.item(5).getMaxAcceptableResponseTime());

    // the first page break stays; a page break is added before item 5, item 2 deleted
    page = server.get(MANAGE + "?index=0&action=deletePageBreak");
    assertTrue(page, page.contains("Mandatory Page Break at start of session cannot be deleted"));
    page = server.get(MANAGE + "?index=5&action=addPageBreak&addPageBreakAction=before&addPageBreakIndex=5&comment=Cart&delay=2&randomization=0");
    assertTrue(page, page.contains("<B>Page Break inserted</B>"));
    assertEquals("Cart", server.item(5).getHttpPageBreak().getComment());
    assertEquals(2000L, server.item(5).getHttpPageBreak().getDelayMillis());
    page = server.get(MANAGE + "?index=2&action=deleteItem&deleteItemFrom=2&deleteItemTo=2");
    assertTrue(page, page.contains("<B>Item(s) deleted</B>"));
    assertEquals(6, server.itemCount());
    assertEquals(server.siteUrl("/shop/data.xml"), server.item(3).getHttpRequest().getUrl());
  }

  @Test
  public void deletesAnInnerLoop() throws Exception {
    String loopEnd = select(server.get(MANAGE + "?index=0"), "loopEndPageId");
    server.get(MANAGE + "?index=0&action=insertInnerLoop&loopDescription=all&loopEndPageId=" + loopEnd + "&loopType=1&fixedIterationsCount=2&onTestTimeExceededAction=1");
    frame();
    Matcher delete = Pattern.compile("HREF=\"([^\"]*action=deleteInnerLoop[^\"]*)\"").matcher(server.get(MANAGE + "?index=0"));
    assertTrue(delete.find());
    String page = server.get(delete.group(1));
    assertTrue(page, page.contains("<B>Inner Loop Deleted</B>"));
    assertEquals(0, server.item(0).getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops().length);
  }

  @Test
  public void keepsTheStartPageBreakWhenDeletingFromItemZero() throws Exception {
    int count = server.itemCount();
    server.get(MANAGE + "?index=1&action=deleteItem&deleteItemFrom=0&deleteItemTo=1");
    assertEquals(count, server.itemCount());
    assertEquals("Login Page", server.item(0).getHttpPageBreak().getComment());
  }

  @Test
  public void keepsTheScreenshotOfAPage() throws Exception {
    BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    server.post(W + "BrowserExtensionWeblet?action=addScreenshot", "image/png", png.toByteArray());
    HttpPageBreak shop = server.item(3).getHttpPageBreak();
    assertEquals(4, shop.getScreenshotImage().getWidth());

    String frame = frame();
    Matcher link = Pattern.compile("PopupWindowPageBreakScreenshot\\('(\\?pageId=" + server.item(3).getId() + "&pageNr=2)'\\)").matcher(frame);
    assertTrue(frame, link.find());
    String screenshot = W + "PopupPageBreakScreenshotWeblet" + link.group(1);
    server.get(screenshot + "&action=setScreenshotText&screenshotText=basket+view");
    assertEquals("basket view", server.item(3).getHttpPageBreak().getScreenshotImage().getTextDescription());
    // the stored screenshot shown scaled to the width of the popup, and in full size
    String popup = server.get(screenshot);
    Matcher scaled = Pattern.compile("IMG SRC=\"(" + W + "WebAdminHashtableTempScreenshotImageWeblet\\?imageIndex=2&width=(\\d+))\"").matcher(popup);
    assertTrue(popup, scaled.find());
    assertEquals(Integer.parseInt(scaled.group(2)), image(server.get(scaled.group(1))).getWidth());
    Matcher full = Pattern.compile("PopupFullTempScreenshotImageWeblet\\('(\\w+)',4,3\\)").matcher(popup);
    assertTrue(popup, full.find());
    assertEquals(4, image(server.get(W + "WebAdminHashtableTempScreenshotImageWeblet?md5=" + full.group(1))).getWidth());
    server.get(screenshot + "&action=removeScreenshot");
    assertNull(server.item(3).getHttpPageBreak().getScreenshotImage());
    // the image is taken from the clipboard; this headless test host has none: the page asks to retry
    popup = server.get(screenshot);
    assertTrue(popup, popup.contains("No Screenshot available") && popup.contains("VALUE=\"Retry Capture\""));
  }

  private static BufferedImage image(String response) throws Exception {
    assertTrue(response, response.contains("Content-Type: image/png\r\n"));
    byte[] body = response.substring(response.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
    return ImageIO.read(new ByteArrayInputStream(body));
  }

  private PageBreakActionInnerLoop loop() {
    return server.item(3).getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops()[0];
  }

  /** Reloads the main recorder frame, as the popups make the browser do. */
  private String frame() throws Exception {
    return server.get(W + "MainRecorderIframeWeblet?viewMode=recorder&filterCache=1");
  }

  private static String select(String page, String name) {
    Matcher option = Pattern.compile("<SELECT NAME=\"" + name + "\"[^>]*>\\s*<OPTION VALUE=\"([^\"]*)\"").matcher(page);
    assertTrue(page, option.find());
    return option.group(1);
  }
}
