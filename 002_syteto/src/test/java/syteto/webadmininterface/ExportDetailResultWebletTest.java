package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;

/** Export the page, URL and sampling data of a loaded result. */
public class ExportDetailResultWebletTest {

  private static final String EXPORT = "/syteto/webadmininterface/ExportDetailResultWeblet";
  private final ResultPagesTestServer server = new ResultPagesTestServer();

  @Before
  public void start() throws Exception {
    server.start();
    server.loadResult("K1", 3);
  }

  @After
  public void stop() throws Exception {
    server.stop();
    ProxySnifferSettings.key = null;
  }

  private static String body(String response) {
    return response.substring(response.indexOf("\r\n\r\n") + 4);
  }

  /** posts the export form and fetches the file that the page hands out for the download target */
  private String export(String form) throws Exception {
    String page = server.post(EXPORT, "application/x-www-form-urlencoded", "key=K1&action=export&exportOptionTarget=1&exportOptionFilename=shop&" + form);
    String url = "/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64=" + Base64Encoder.encodeForCGI("shop") + "&exportTarget=1";
    assertTrue(page, page.replace("\\u0026", "&").contains(url));
    String file = server.get(url);
    assertTrue(file, file.contains("Content-Disposition: attachment; filename=\"shop\""));
    return body(file);
  }

  @Test
  public void exportsTheChosenColumnsAsCsv() throws Exception {
    // behind the licence check only
    assertTrue(server.get(EXPORT + "?key=K1").contains("<B>Invalid GUI License Key</B>"));
    ProxySnifferSettings.key = new Key("test key");

    String csv = export("exportType=2&exportUrlColumnDescriptions=1&exportUrlPassedCalls=1&exportUrlFailedCalls=1&exportUrlCall=1"
        + "&exportOptionFieldSeperator=59&exportOptionDecimalPointChar=46&exportOptionLineCommentChar=0");
    String[] lines = csv.split("\r?\n");
    assertEquals(csv, "URL Nr.;Passed Calls;Failed Calls;URL Call", lines[0]);
    assertTrue(csv, lines[1].startsWith("1;5;0;GET http://127.0.0.1:") && lines[1].endsWith("/ok"));
    assertTrue(csv, lines[2].startsWith("2;0;1;GET http://127.0.0.1:") && lines[2].endsWith("/missing"));

    // a page with a URL that never passed has no page time and writes no line
    csv = export("exportType=1&exportPageColumnDescriptions=1&exportPageDescription=1&exportPagePassedCalls=1&exportPageFailedCalls=1"
        + "&exportOptionFieldSeperator=44&exportOptionDecimalPointChar=46&exportOptionLineCommentChar=0");
    assertEquals(csv, "Page Nr.,Page Description,Passed Calls,Failed Calls", csv.trim());

    // the form shows the choices of the last export
    String page = server.get(EXPORT + "?key=K1");
    assertTrue(page, page.contains("NAME=\"exportOptionFilename\" VALUE=\"shop\"") && page.contains("VALUE=\"44\" SELECTED"));
    assertTrue(page, page.contains("NAME=\"exportPageDescription\" VALUE=\"1\" CHECKED") && page.contains("NAME=\"exportPageAvResponseTime\" VALUE=\"1\">"));
    page = server.get(EXPORT + "?key=K1&action=setDefaults");
    assertTrue(page, page.contains("NAME=\"exportPageAvResponseTime\" VALUE=\"1\" CHECKED"));
  }
}
