package syteto.appserver;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import syteto.femtowebserver.httpd.Httpd;
import syteto.utils.Base64Encoder;

public class DirectoryLookupHtmlTreeTest {

  @Test
  public void treeOpensTheDirectoriesOnTheWayToTheSelectedOne() throws Exception {
    File base = File.createTempFile("tree", "");
    base.delete();
    File top = new File(base, "MyTests");
    File selected = new File(top, "shop/checkout");
    File closed = new File(top, "other/hidden");
    File trash = new File(base, "MyTestsTrash");
    selected.mkdirs();
    closed.mkdirs();
    trash.mkdirs();
    Httpd httpd = new Httpd();
    try {
      int port;
      try (ServerSocket free = new ServerSocket(0)) {
        port = free.getLocalPort();
      }
      Httpd.setLogStream(null);
      httpd.setServerName("127.0.0.1");
      httpd.setBindAddress("127.0.0.1");
      httpd.setServerPort(port);
      httpd.setRequestTimeout(10);
      httpd.setDaemon(true);
      httpd.start();
      String path = "/syteto/appserver/DirectoryTreeTestWeblet?top=" + URLEncoder.encode(top.getPath(), "UTF-8")
          + "&select=" + URLEncoder.encode(selected.getPath(), "UTF-8") + "&trash=" + URLEncoder.encode(trash.getPath(), "UTF-8");
      String page = null;
      for (int i = 0; i < 50 && page == null; i++) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
          socket.setSoTimeout(10000);
          OutputStream out = socket.getOutputStream();
          out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
          out.flush();
          InputStream in = socket.getInputStream();
          ByteArrayOutputStream response = new ByteArrayOutputStream();
          in.transferTo(response);
          page = response.toString(StandardCharsets.ISO_8859_1);
        } catch (java.net.ConnectException e) {
          Thread.sleep(100);
        }
      }
      assertTrue(page, page.contains("<A HREF=\"/nav?selectDir=" + Base64Encoder.encodeForCGI(selected.getPath()) + "&amp;action=multiMoveDo\"><B>checkout</B></A>"));
      assertTrue(page, page.contains(">shop</A>") && page.contains(">other</A>") && page.contains(">[Trash]</A>"));
      // only the way to the selected directory is opened
      assertTrue(page, !page.contains("hidden"));
      assertTrue(page, page.indexOf(">MyTests</A>") < page.indexOf(">shop</A>") && page.indexOf(">shop</A>") < page.indexOf("checkout"));
    } finally {
      httpd.interrupt();
      httpd.join(5000);
      Httpd.setLogStream(System.out);
      closed.delete();
      closed.getParentFile().delete();
      selected.delete();
      selected.getParentFile().delete();
      top.delete();
      trash.delete();
      base.delete();
    }
  }
}
