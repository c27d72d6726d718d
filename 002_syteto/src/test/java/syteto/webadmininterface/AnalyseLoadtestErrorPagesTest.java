package syteto.webadmininterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;

/** The errors of a loaded result, their snapshot and the explanation help pages. */
public class AnalyseLoadtestErrorPagesTest {

  private final ResultPagesTestServer server = new ResultPagesTestServer();

  @Before
  public void start() throws Exception {
    ProxySnifferSettings.key = new Key("test key");
    server.start();
    server.loadResult("K1", 3);
  }

  @After
  public void stop() throws Exception {
    server.stop();
    ProxySnifferSettings.key = null;
  }

  @Test
  public void errorSnapshotShowsTheFailedCallAndTheHelpExplainsIt() throws Exception {
    String back = Base64Encoder.encodeForCGI("?key=K1&action=urlOverview&urlTargetIndex=2");
    String page = server.get("/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key=K1&dataRecordIndex=2&sortByDate=1&backContext=" + back);
    assertTrue(page, page.contains("<FRAME SRC=\"/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet?key=K1&backContext=" + back + "&dataRecordIndex=2&sortByDate=1\""));

    page = server.get("/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet?key=K1&dataRecordIndex=2&failureInfoIndex=0&sortByDate=1&backContext=" + back);
    assertTrue(page, page.startsWith("HTTP/1.1 200") && page.contains("<B>Test:</B> Shop Test"));
    assertTrue(page, page.contains("HREF=\"PopupAnalyseLoadtestDetailsWeblet?key=K1&amp;action=urlOverview&amp;urlTargetIndex=2\""));
    assertTrue(page, page.contains("bad status") && page.contains("unexpected status") && page.contains("404"));
    // the log of the failing loop, not of the user's next one
    assertFalse(page, page.contains("--- next loop ---"));

    // the time profile of the URL's error types (shown where no snapshot was kept)
    String r = server.get("/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesOfUrlDiagramImageWeblet?key_0=K1&W=580&RB=440&dataRecordIndex=2&errorTypesDiagramType=1");
    assertTrue(r, r.startsWith("HTTP/1.1 200") && r.contains("Content-Type: IMAGE/GIF"));

    // the top frame lists the errors of all URLs and shows the first one in the lower frame
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestSelectErrorWeblet?key=K1&backContext=" + back + "&selectAll=1&sortByDate=1");
    assertTrue(page, page.contains("<TR BGCOLOR=\"#F0C9C9\">") && page.contains("URL&nbsp;[2], Error 1") && page.contains("&#047;missing</TD>"));
    String details = AnalyseLoadtestResultPagesTest.links(page, "parent\\.AnalyseLoadtestDisplayError\\.location\\.href = \"([^\"]*)\"").iterator().next();
    assertTrue(details, details.startsWith("/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet?key=K1&dataRecordIndex=2&failureInfoIndex=0&backContext="));
    page = server.get(details);
    assertTrue(page, page.contains("bad status") && page.contains("HREF=\"PopupAnalyseLoadtestDetailsWeblet?key=K1&amp;action=urlOverview&amp;urlTargetIndex=2\""));
    // its "Download Content" link: the received content under the name of the URL's file
    assertTrue(page, page.contains("HREF=\"/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=K1&dataRecordIndex=2&failureInfoIndex=0\""));
    String r2 = server.get("/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=K1&dataRecordIndex=2&failureInfoIndex=0");
    assertTrue(r2, r2.contains("Content-Disposition: attachment; filename=\"missing.html\"") && r2.endsWith("\r\n\r\nnot found"));
    // and "Display in Web Browser": the content in its own type, sandboxed
    assertTrue(page, page.contains("PopupDisplayHtmlResponseContent('?key=K1&dataRecordIndex=2&failureInfoIndex=0&direct=1'"));
    r2 = server.get("/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=K1&dataRecordIndex=2&failureInfoIndex=0&direct=1");
    assertTrue(r2, r2.contains("Content-Security-Policy: sandbox") && r2.toLowerCase().contains("content-type: text/html") && r2.endsWith("\r\n\r\nnot found"));

    // with no error chosen, or a result that is not loaded
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet?key=K1&dataRecordIndex=2");
    assertTrue(page, page.contains("[no error detail selected]"));
    page = server.get("/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet?key=none&dataRecordIndex=2&failureInfoIndex=0");
    assertTrue(page, page.contains("[no error detail available]"));

    page = server.get("/syteto/webadmininterface/htdocs/helpAnalyseLoadtestErrorExplanation.html?key=K1&dataRecordIndex=2&failureInfoIndex=0");
    assertTrue(page, page.contains("HTTP Status Code 404: Not Found</B>") && page.contains("has not found anything matching the Request-URL.<P>") && page.contains("status code which is checked by the load test program.<P>bad status"));
    page = server.get("/syteto/webadmininterface/htdocs/helpAnalyseLoadtestErrorExplanation.html?key=none");
    assertTrue(page, page.contains("[no error detail available]"));

    page = server.get("/syteto/webadmininterface/htdocs/helpAnalyseLoadtestHttpStatusCodes.html");
    assertTrue(page, page.contains("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT>10</TD><TD NOWRAP VALIGN=TOP>Bad HTTP Status Code or Network Failure</TD>"));
    assertTrue(page, !page.contains("***") && !page.contains("<!--SSSI"));
  }
}
