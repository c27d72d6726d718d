package syteto.report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import syteto.femtowebserver.httpd.Httpd;
import syteto.utils.HttpTestURL;
import syteto.utils.HttpLoadTest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.webadmininterface.AnalyseLoadtestResultCache;

/**
 * Test helper of the result analysis pages: a web admin server on a loopback port, and a small
 * result (one page "Login Page" with five passed calls of /ok, each answered after 20 ms, enough for its
 * percentile, and a 404 of /missing, run against a loopback target) written to a file, read back and loaded into AnalyseLoadtestResultCache.
 */
public class ResultPagesTestServer {

  private Httpd httpd;
  private int port;
  private File resultFile;

  public void start() throws Exception {
    resultFile = File.createTempFile("result", ".prxres");
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    Httpd.setLogStream(null);
    httpd = new Httpd();
    httpd.setServerName("127.0.0.1");
    httpd.setBindAddress("127.0.0.1");
    httpd.setServerPort(port);
    httpd.setRequestTimeout(20);
    httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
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

  public void stop() throws Exception {
    httpd.interrupt();
    httpd.join(5000);
    Httpd.setLogStream(System.out);
    AnalyseLoadtestResultCache.clear();
    resultFile.delete();
  }

  public String get(String path) throws Exception {
    return send("GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
  }

  public String post(String path, String contentType, String body) throws Exception {
    return send("POST " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.getBytes(StandardCharsets.ISO_8859_1).length + "\r\n\r\n" + body);
  }

  private String send(String request) throws Exception {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      socket.setSoTimeout(20000);
      OutputStream out = socket.getOutputStream();
      out.write(request.getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      in.transferTo(response);
      return response.toString(StandardCharsets.ISO_8859_1);
    }
  }

  /** Runs the calls of a result of that many users, writes it to its file and loads the file read back under the key. */
  public PerformanceData loadResult(String key, int users) throws Exception {
    PerformanceData result = new PerformanceData(1, 2, users, 60, 0, "HTTP/1.0", 0, 5, 10, 100, 100, 11);
    result.setStartDate();
    result.setInfoText("Shop Test");
    result.setPageBreak(0, "Login Page", 0);
    try (ServerSocket target = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
      Thread server = new Thread() {
        public void run() {
          for (int a = 0; a < 6; a++) {
            try (Socket socket = target.accept()) {
              InputStream in = socket.getInputStream();
              StringBuffer request = new StringBuffer();
              int b;
              while (!request.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1)
                request.append((char) b);
              if (request.toString().startsWith("GET /ok"))
                Thread.sleep(20);
              String response = request.toString().startsWith("GET /ok") ? "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: 5\r\n\r\nhello"
                  : "HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\nContent-Length: 9\r\n\r\nnot found";
              socket.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
              return;
            }
          }
        }
      };
      server.start();
      int targetPort = target.getLocalPort();
      for (int a = 0; a < 5; a++) {
        HttpTestURL passed = new HttpTestURL("http", "127.0.0.1", targetPort, "GET /ok HTTP/1.0\r\n\r\n", null, 5, null, null, null);
        passed.execute();
        result.setInfoTextAndDataType(1, passed, 1000);
        result.setPassed(1, passed);
      }
      HttpTestURL failed = new HttpTestURL("http", "127.0.0.1", targetPort, "GET /missing HTTP/1.0\r\n\r\n", null, 5, null, null, null);
      failed.execute();
      result.setInfoTextAndDataType(2, failed, -1);
      // the log of the user's thread, which empties it when it starts its next loop
      HttpLoadTest user = new HttpLoadTest();
      user.log("unexpected status");
      result.setFailed(2, HttpTestURL.STATUS_TYPE_HTTP_STATUS, "bad status", failed, user);
      user.clearLog();
      user.log("--- next loop ---");
      server.join(5000);
    }
    result.addPassedLoop();
    result.addPassedLoop();
    result.addFailedLoop();
    result.addRealTimeComment(new PerformanceDataRealTimeComment(0, "ramp up"));
    result.addSnapshot();
    result.writeObjectToFile(resultFile.getPath());
    PerformanceData read = new PerformanceData();
    read.readObjectFromFile(resultFile.getPath());
    AnalyseLoadtestResultCache.add(resultFile.getPath(), read, key);
    return read;
  }
}
