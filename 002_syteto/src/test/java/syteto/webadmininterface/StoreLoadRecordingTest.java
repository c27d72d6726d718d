package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Encoder;

/** Job 15: store a recording as a downloaded file and load it back (into the recording and the session cutter slots). */
public class StoreLoadRecordingTest {

  private final RecordingTestSetup setup = new RecordingTestSetup();
  private File file;

  @Before
  public void start() throws Exception {
    setup.start();
    file = File.createTempFile("session", ".prxdat");
  }

  @After
  public void stop() throws Exception {
    file.delete();
    setup.stop();
  }

  private String download(int sessionIndex) throws Exception {
    // the main menu asks for the file name only (session 0); the session cutter adds its slot
    String response = setup.get("/syteto/webadmininterface/DownloadStoreDataWeblet?filename=session.prxdat"
        + (sessionIndex > 0 ? "&sessionIndex=" + sessionIndex : ""));
    String body = body(response);
    assertTrue(response, response.contains("attachment; filename=\"session.prxdat\""));
    assertTrue(response, response.contains("Prx-IntegrityCheckBytes: " + body.length()));
    return body;
  }

  private String load(int sessionIndex) throws Exception {
    return body(setup.get("/syteto/webadmininterface/PopupLoadDataWeblet?action=loadFile&sessionIndex=" + sessionIndex
        + "&inputFileB64=" + Base64Encoder.encodeForCGI(file.getPath())));
  }

  @Test
  public void storesDownloadsAndLoadsARecording() throws Exception {
    setup.record();
    Files.write(file.toPath(), download(0).getBytes(StandardCharsets.ISO_8859_1));
    setup.admin.clearRecord();
    assertEquals(0, setup.admin.getRecordVectorSize());

    String page = load(0);
    assertTrue(page, page.contains("refreshMainMenuAndClose();"));
    Vector records = setup.admin.getRecordVector();
    assertEquals(4, records.size());
    assertEquals("Login Page", ((ProxyDataRecord) records.elementAt(0)).getHttpPageBreak().getComment());
    ProxyDataRecord login = setup.find(setup.loginUrl);
    assertEquals(RecordingTestSetup.LOGIN_PAGE, login.getHttpResponse().getContentString());
    assertEquals(setup.accountUrl, ((ProxyDataRecord) records.elementAt(3)).getHttpRequest().getUrl());
    assertTrue(WebAdmin.getProxyDataDumpInfo() != null);

    // the session cutter's second slot: loaded there, stored from there
    setup.admin.clearRecord();
    load(2);
    assertEquals(0, setup.admin.getRecordVectorSize());
    assertEquals(4, setup.admin.getAlternateRecordVector(1).size());
    Files.write(file.toPath(), download(2).getBytes(StandardCharsets.ISO_8859_1));
    load(0);
    assertEquals(4, setup.admin.getRecordVectorSize());
  }
}
