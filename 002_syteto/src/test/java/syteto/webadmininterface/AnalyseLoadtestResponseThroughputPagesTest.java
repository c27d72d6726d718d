package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Response throughput charts, maximum acceptable response times, real-time comments and
 * the import of external measured data into a loaded result.
 */
public class AnalyseLoadtestResponseThroughputPagesTest {

  private static final String PAGES = "/syteto/webadmininterface/";
  private static final String FORM = "application/x-www-form-urlencoded";

  private final ResultPagesTestServer server = new ResultPagesTestServer();
  private PerformanceData result;

  @Before
  public void start() throws Exception {
    ProxySnifferSettings.key = new Key("test key");
    server.start();
    result = server.loadResult("K1", 3);
  }

  @After
  public void stop() throws Exception {
    server.stop();
    ProxySnifferSettings.key = null;
  }

  @Test
  public void throughputChartsAndMaxAcceptableResponseTimes() throws Exception {
    PerformanceDataRecord[] records = result.getPerformanceDataRecord();
    String page = server.post(PAGES + "PopupAnalyseLoadtestDisplayResponseThroughputGraphsWeblet", FORM,
        "key=K1&targetIndex=1&dataTickIndex=-1&action=modify&enableAcceptableResponseTime=1&maxAcceptableResponseTime=60000");
    assertEquals(60000, records[1].getMaxAcceptableResponseTime());
    assertTrue(page, page.contains("NAME=\"maxAcceptableResponseTime\" VALUE=\"60000\""));
    assertTrue(page, page.contains("PopupAnalyseLoadtestDisplayResponseThroughputGraphsIframeWeblet?key=K1&targetIndex=1&dataTickIndex=-1"));

    // one chart per sampled call (5); the total time is within the limit (blue)
    page = server.get(PAGES + "PopupAnalyseLoadtestDisplayResponseThroughputGraphsIframeWeblet?key=K1&targetIndex=1&dataTickIndex=-1");
    assertTrue(page, page.contains("Sample No. 1") && page.contains("<TR BGCOLOR=\"#D1DFF5\">\r\n<TD NOWRAP class=\"blackBorderStandard\"><B>Total:</B>"));
    assertEquals(5, AnalyseLoadtestResultPagesTest.checkDiagrams(server, page));
    page = server.get(PAGES + "PopupAnalyseLoadtestDisplayResponseThroughputSummaryIframeWeblet");
    assertTrue(page, page.contains("Number of Loaded Charts:</TD>\r\n<TD NOWRAP class=\"blackBorderStandard2\">5</TD>"));
    assertTrue(page, page.contains("Maximum Acceptable Response Time Exceeded:</TD>\r\n<TD NOWRAP class=\"blackBorderStandard2\">0.0%</TD>"));

    // "apply for all" sets the limit of every URL (not of the page); "accept any" clears it
    server.post(PAGES + "PopupAnalyseLoadtestDetailsModifyMaxAcceptableResponseTimeIframeWeblet", FORM,
        "key=K1&targetIndex=2&action=modify&enableAcceptableResponseTime=1&maxAcceptableResponseTime=250&applyForAll=1");
    assertEquals(-1, records[0].getMaxAcceptableResponseTime());
    assertEquals(250, records[1].getMaxAcceptableResponseTime());
    assertEquals(250, records[2].getMaxAcceptableResponseTime());
    page = server.get(PAGES + "PopupAnalyseLoadtestDetailsListMaxAcceptableResponseTimeIframeWeblet?key=K1&targetIndex=1");
    assertTrue(page, page.contains("250 ms"));
    server.post(PAGES + "PopupAnalyseLoadtestDetailsModifyMaxAcceptableResponseTimeIframeWeblet", FORM,
        "key=K1&targetIndex=1&action=modify&enableAcceptableResponseTime=0&maxAcceptableResponseTime=250&applyForAllPattern=1&applyForAllPatternText=/missing");
    assertEquals(-1, records[1].getMaxAcceptableResponseTime());
    assertEquals(-1, records[2].getMaxAcceptableResponseTime());
  }

  @Test
  public void realTimeCommentsAndAnnotation() throws Exception {
    String comments = PAGES + "PopupAnalyseLoadtestDetailsWebletRtComments";
    server.get(comments + "?key=K1&action=add&elapsedTimeSeconds=0&realTimeComment=peak");
    server.get(comments + "?key=K1&action=add&elapsedTimeSeconds=9&realTimeComment=after+the+end");
    server.get(comments + "?key=K1&action=modifyAnnotation&annotation=+second+run+");
    assertEquals(2, result.getRealTimeComments().length);
    assertEquals("second run", result.getExecutorsAnnotation());

    server.post(comments, FORM, "key=K1&action=modify&oldElapsedTimeMillis_1=0&oldRealTimeCommentB64_1=" + syteto.utils.Base64Encoder.encodeForCGI("peak") + "&newElapsedTimeSeconds_1=0&newRealTimeComment_1=top");
    String page = server.get(comments + "?key=K1&action=delete&elapsedTimeMillis=0&realTimeCommentB64=" + syteto.utils.Base64Encoder.encodeForCGI("ramp up"));
    assertEquals(1, result.getRealTimeComments().length);
    assertEquals("top", result.getRealTimeComments()[0].getRealTimeComment());
    assertTrue(page, page.contains("<B>Annotation:</B> second run&nbsp;") && page.contains("VALUE=\"top\"") && !page.contains("ramp up"));
  }

  @Test
  public void importExternalMeasuredData() throws Exception {
    File template = new File("ResultsTestCpu.exttpl");
    try {
      String page = server.post(PAGES + "PopupAnalyseLoadtestDetailsImportExternalDataWeblet", FORM,
          "key=K1&action=saveTemplate&templateFileName=ResultsTestCpu&diagramCaption=CPU+Load&yAxisLabel=%25&timeFormat=1&timeValueCharSeparatorDecimal=59");
      assertTrue(page, template.exists() && page.contains("Ok - New File Created"));
      // adding before any upload shows an input error and adds nothing
      WebAdminHashtable.removeAttribute("ExternalMeasuringDataPreview");
      page = server.get(PAGES + "PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key=K1&action=addToLoadTestResult&templateFileName=ResultsTestCpu");
      assertTrue(page, page.contains("No Data File Uploaded") && page.contains("</HTML>"));
      assertEquals(0, result.getDataCollectionSet().getDataCollectionSequences().length);

      long start = result.getStartDate();
      String data = start + ";2.5\nno value\n" + (start + 1) + ";4.5\n";
      String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\nK1\r\n"
          + "--XyZ\r\nContent-Disposition: form-data; name=\"templateFileName\"\r\n\r\nResultsTestCpu.exttpl\r\n"
          + "--XyZ\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nloadDataFile\r\n"
          + "--XyZ\r\nContent-Disposition: form-data; name=\"uploadFileData\"; filename=\"cpu.txt\"\r\nContent-Type: text/plain\r\n\r\n" + data + "\r\n--XyZ--\r\n";
      page = server.post(PAGES + "PopupAnalyseLoadtestDetailsImportExternalDataWeblet", "multipart/form-data; boundary=XyZ", multipart);
      assertTrue(page, page.contains("line 2&#058; separator not found - line skipped"));
      assertEquals(1, AnalyseLoadtestResultPagesTest.checkDiagrams(server, page));

      server.get(PAGES + "PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key=K1&action=addToLoadTestResult&templateFileName=ResultsTestCpu");
      assertEquals(1, result.getDataCollectionSet().getDataCollectionSequences().length);
      assertEquals(2, result.getDataCollectionSet().getDataCollectionSequences()[0].getFloatItems().length);
      page = server.get(PAGES + "PopupAnalyseLoadtestDetailsWeblet?key=K1&action=dataCollectionSequence&dataCollectionIndex=0");
      assertTrue(page, page.contains("CPU Load"));
      assertTrue(AnalyseLoadtestResultPagesTest.checkDiagrams(server, page) > 0);

      page = server.get(PAGES + "PopupAnalyseLoadtestDetailsImportExternalDataIframeWeblet?key=K1&action=deleteTemplate&fileName=ResultsTestCpu.exttpl");
      assertTrue(page, !template.exists());
    } finally {
      template.delete();
    }
  }
}
