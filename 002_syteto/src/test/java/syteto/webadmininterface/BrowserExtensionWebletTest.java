package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.ScreenshotImage;

/** The browser extension starts, stops and resets the recording, adds page breaks and screenshots. */
public class BrowserExtensionWebletTest {

  private static final String WEBLET = "/syteto/webadmininterface/BrowserExtensionWeblet?action=";

  private final RecordingTestSetup setup = new RecordingTestSetup();

  @Before
  public void start() throws Exception {
    setup.start();
  }

  @After
  public void stop() throws Exception {
    setup.stop();
  }

  @Test
  public void controlsTheRecording() throws Exception {
    setup.record();
    assertEquals("0 4", body(setup.get(WEBLET + "getRecordState")));
    assertEquals("0 0", body(setup.get(WEBLET + "resetRecording")));
    assertEquals("0", body(setup.get(WEBLET + "startRecording")));
    assertEquals("1", body(setup.get(WEBLET + "getPlainRecordState")));

    // the first screenshot makes a "Start Page" break for itself; a later one goes to the last break
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
    assertEquals("true", body(setup.post(WEBLET + "addScreenshot", "image/png", png.toByteArray())));
    setup.sendThroughProxy(setup.loginUrl);
    assertEquals("1 3", body(setup.get(WEBLET + "insertPageBreak&text=Account+Page")));
    assertEquals("false", body(setup.post(WEBLET + "addScreenshot", "image/png", png.toByteArray())));
    setup.sendThroughProxy(setup.accountUrl);
    assertEquals("4", body(setup.get(WEBLET + "stopRecording")));
    assertEquals("0 4", body(setup.get(WEBLET + "getRecordState")));
    assertEquals("", body(setup.get(WEBLET + "unknown")));

    Vector records = setup.admin.getRecordVector();
    ProxyDataRecord start = (ProxyDataRecord) records.elementAt(0);
    ProxyDataRecord account = (ProxyDataRecord) records.elementAt(2);
    assertEquals("Start Page", start.getHttpPageBreak().getComment());
    assertEquals("Account Page", account.getHttpPageBreak().getComment());
    assertEquals(3000, account.getHttpPageBreak().getDelayMillis());
    ScreenshotImage screenshot = account.getHttpPageBreak().getScreenshotImage();
    assertNotNull(screenshot);
    assertEquals(4, screenshot.getWidth());
    assertNotNull(start.getHttpPageBreak().getScreenshotImage());
    assertEquals(setup.accountUrl, ((ProxyDataRecord) records.elementAt(3)).getHttpRequest().getUrl());
  }
}
