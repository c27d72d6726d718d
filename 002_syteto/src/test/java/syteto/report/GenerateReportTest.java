package syteto.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.femtowebserver.httpd.Httpd;
import syteto.utils.HttpTestURL;
import syteto.utils.LogVector;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.AnalyseLoadtestResultCache;

public class GenerateReportTest {

  private Httpd httpd;
  private int port;
  private File resultFile;

  /** a result of passed and failed loops and one page, written to a file and read back into the result analysis */
  private void loadResult(String key, int passed, int failed, String pageName) throws Exception {
    PerformanceData result = new PerformanceData(1, 0, 5, 60, 0, "HTTP/1.1", 0, 30, 10);
    result.setPageBreak(0, pageName, 0);
    for (int i = 0; i < passed; i++) result.addPassedLoop();
    for (int i = 0; i < failed; i++) result.addFailedLoop();
    result.writeObjectToFile(resultFile.getPath());
    PerformanceData read = new PerformanceData();
    read.readObjectFromFile(resultFile.getPath());
    AnalyseLoadtestResultCache.add(resultFile.getPath(), read, key);
  }

  private String get(String path) throws Exception {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      socket.setSoTimeout(10000);
      OutputStream out = socket.getOutputStream();
      out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      in.transferTo(response);
      return response.toString(StandardCharsets.ISO_8859_1);
    }
  }

  @Before
  public void startServer() throws Exception {
    resultFile = File.createTempFile("result", ".prxres");
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    Httpd.setLogStream(null);
    httpd = new Httpd();
    httpd.setServerName("127.0.0.1");
    httpd.setBindAddress("127.0.0.1");
    httpd.setServerPort(port);
    httpd.setRequestTimeout(10);
    httpd.setDaemon(true);
    httpd.start();
    for (int i = 0; i < 50; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
  }

  @After
  public void stopServer() throws Exception {
    httpd.interrupt();
    httpd.join(5000);
    Httpd.setLogStream(System.out);
    AnalyseLoadtestResultCache.clear();
    resultFile.delete();
  }

  @Test
  public void reportPageShowsTheSectionsWithTheResultsFigures() throws Exception {
    loadResult("K1", 7, 2, "Login Page");
    String page = get("/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0=K1");
    assertTrue(page, page.startsWith("HTTP/1.1 200"));
    assertTrue(page, page.contains("<td>7</td>"));
    assertTrue(page, page.contains("bgcolor=\"EE825A\">2</td>"));
    assertTrue(page, page.contains("Login Page"));
    assertTrue(page, !page.contains("<!--SSSI"));

    // a key that names no loaded result shows errors in place of the sections
    page = get("/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0=unknown");
    assertTrue(page, page.contains("[SSSI error: ") && page.contains("key_0=unknown") && !page.contains("<td>7</td>"));
  }

  @Test
  public void comparisonPageShowsEachResult() throws Exception {
    loadResult("K1", 7, 2, "Login Page");
    loadResult("K2", 3, 0, "Login Page");
    String page = get("/syteto/report/GenerateReportComparisonResultWeblet?key_0=K1&key_1=K2");
    assertTrue(page, page.startsWith("HTTP/1.1 200"));
    assertTrue(page, page.contains(">7 / 2</td>"));
    assertTrue(page, page.contains(">3 / 0</td>"));
    assertTrue(page, page.contains("AnalyseLoadtestResultErrorTypesImageWeblet?key_0=K2"));
  }

  @Test
  public void errorSnapshotShowsEachLineOfACutLogOnce() throws Exception {
    PerformanceData result = new PerformanceData(1, 1, 1, 60, 0, "HTTP/1.0", 0, 5, 10);
    result.setStartDate();
    result.setPageBreak(0, "Login Page", 0);
    try (ServerSocket target = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
      Thread server = new Thread() {
        public void run() {
          try (Socket socket = target.accept()) {
            InputStream in = socket.getInputStream();
            StringBuffer request = new StringBuffer();
            int b;
            while (!request.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1)
              request.append((char) b);
            socket.getOutputStream().write("HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\nContent-Length: 9\r\n\r\nnot found".getBytes(StandardCharsets.ISO_8859_1));
          } catch (Exception e) {
          }
        }
      };
      server.start();
      HttpTestURL failed = new HttpTestURL("http", "127.0.0.1", target.getLocalPort(), "GET /missing HTTP/1.0\r\n\r\n", null, 5, null, null, null);
      failed.execute();
      result.setInfoTextAndDataType(1, failed, -1);
      // a little longer than the 500 lines the report shows before its notice and the last lines
      LogVector log = new LogVector();
      for (int i = 1; i <= 520; i++) log.log("log entry " + i);
      result.setFailed(1, HttpTestURL.STATUS_TYPE_HTTP_STATUS, "bad status", failed, log);
      server.join(5000);
    }
    result.addFailedLoop();
    result.writeObjectToFile(resultFile.getPath());
    PerformanceData read = new PerformanceData();
    read.readObjectFromFile(resultFile.getPath());
    AnalyseLoadtestResultCache.add(resultFile.getPath(), read, "K3");

    String page = get("/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0=K3");
    assertTrue(page, page.contains("log entry 520<"));
    assertEquals(1, page.split("log entry 480<", -1).length - 1);
    assertEquals(1, page.split("log entry 501<", -1).length - 1);
  }
}
