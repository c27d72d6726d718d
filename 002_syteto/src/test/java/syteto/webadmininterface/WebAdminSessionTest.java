package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.femtowebserver.httpd.Httpd;

/**
* The per-browser state of the web admin through the web server: the background colour cookie
* that every page's BODY tag uses, and the user context kept in the browser's session.
*/
public class WebAdminSessionTest {

  private Httpd httpd;
  private int port;

  @Before
  public void startServer() throws Exception {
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
      }
      catch (Exception e) {
        Thread.sleep(100);
      }
    }
  }

  @After
  public void stopServer() throws Exception {
    httpd.interrupt();
    httpd.join(5000);
    Httpd.setLogStream(System.out);
  }

  /** the response of a GET of the probe weblet with the query and the cookies */
  private String get(String query, String cookies) throws Exception {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      socket.setSoTimeout(10000);
      OutputStream out = socket.getOutputStream();
      String request = "GET /syteto/webadmininterface/WebAdminProbeWeblet?" + query + " HTTP/1.0\r\nHost: 127.0.0.1\r\n"
        + ((cookies == null) ? "" : "Cookie: " + cookies + "\r\n") + "\r\n";
      out.write(request.getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      in.transferTo(response);
      return response.toString(StandardCharsets.ISO_8859_1);
    }
  }

  private static HashMap<String,String> setCookies(String response) {
    HashMap<String,String> cookies = new HashMap<String,String>();
    for (String line : response.substring(0, response.indexOf("\r\n\r\n")).split("\r\n")) {
      if (line.toLowerCase().startsWith("set-cookie:")) {
        String pair = line.substring("set-cookie:".length()).trim().split(";")[0];
        cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
      }
    }
    return cookies;
  }

  @Test
  public void colourCookieAndUserContextFollowTheBrowser() throws Exception {
    String first = get("bgColor=00ff00&dir=/shared", null);
    HashMap<String,String> cookies = setCookies(first);
    assertEquals("00ff00", cookies.get(ServerCookie.BG_COLOR_COOKIE_NAME));
    assertTrue(first, first.contains("<BODY BGCOLOR=\"#FFFFFF\" LINK=\"#0000FF\">"));
    assertTrue(first, first.contains("dir=/shared"));
    String sessionCookie = null;
    for (String name : cookies.keySet()) {
      if (!name.equals(ServerCookie.BG_COLOR_COOKIE_NAME))
        sessionCookie = name + "=" + cookies.get(name);
    }

    String second = get("dir=/mine", sessionCookie + "; bgColor=00ff00");
    assertTrue(second, second.contains("<BODY BGCOLOR=\"#00FF00\" LINK=\"#0000FF\">"));
    assertTrue(second, second.contains("dir=/mine"));

    String third = get("x=1", sessionCookie + "; bgColor=nohex!");
    assertTrue(third, third.contains("<BODY BGCOLOR=\"#FFFFFF\""));
    assertTrue(third, third.contains("dir=/mine"));

    String otherBrowser = get("x=1", null);
    assertTrue(otherBrowser, otherBrowser.contains("dir=/shared"));
  }

}
