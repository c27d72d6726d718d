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

/** Store a recording as a downloaded file and load it back (into the recording and the session cutter slots). */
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

  /** The link on the page that begins with start (up to its closing quote), unescaped. */
  private static String link(String page, String start) {
    int at = page.indexOf(start);
    assertTrue(page, at >= 0);
    return page.substring(at, page.indexOf('"', at)).replace("&amp;", "&");
  }

  @Test
  public void picksTheRecordingToLoadInTheFolderTreeAndFileList() throws Exception {
    setup.record();
    File dir = new File(WebAdmin.getMyTestsPath(), "storeLoadTest" + System.nanoTime());
    File stored = new File(dir, "session.prxdat");
    dir.mkdirs();
    try {
      Files.write(stored.toPath(), download(0).getBytes(StandardCharsets.ISO_8859_1));
      Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
      setup.admin.clearRecord();

      String page = body(setup.get("/syteto/webadmininterface/PopupLoadDataWeblet?sessionIndex=0"));
      String treeUrl = "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet";
      String tree = body(setup.get(link(page, treeUrl)));
      // the user clicks the folder: it becomes the current project folder and the file list reloads
      String folder = body(setup.get(link(tree, treeUrl + "?selectDir=" + Base64Encoder.encodeForCGI(dir.getPath()))));
      assertTrue(folder, folder.contains("parent.PopupLoadDataSmallFilesIframe.location.reload();"));
      String files = body(setup.get(link(page, "/syteto/webadmininterface/DirectoryNavigatorSmallFilesIframeWeblet")));
      assertTrue(files, files.contains(">session.prxdat</A>") && !files.contains("notes.txt"));
      String loadUrl = link(files, "/syteto/webadmininterface/PopupLoadDataWeblet?action=loadFile");
      loadUrl = loadUrl.substring(0, loadUrl.indexOf('\''));
      assertTrue(body(setup.get(loadUrl)).contains("refreshMainMenuAndClose();"));
      assertEquals(4, setup.admin.getRecordVectorSize());
    } finally {
      stored.delete();
      new File(dir, "notes.txt").delete();
      dir.delete();
    }
  }
}
