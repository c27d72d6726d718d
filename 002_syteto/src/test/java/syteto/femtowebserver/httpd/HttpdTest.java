package syteto.femtowebserver.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpdTest
  {
    private Httpd httpd;
    private int port;

    @Before
    public void startServer () throws Exception
      {
        try (ServerSocket free = new ServerSocket (0))
          {
            port = free.getLocalPort ();
          }
        Httpd.setLogStream (null);
        httpd = new Httpd ();
        httpd.setServerName ("127.0.0.1");
        httpd.setBindAddress ("127.0.0.1");
        httpd.setServerPort (port);
        httpd.setRequestTimeout (10);
        httpd.setWelcomePage ("/syteto/femtowebserver/httpd/sssiPage.html");
        httpd.addFilter ("syteto.femtowebserver.httpd.DenyFilter", new String[] {"deny"});
        httpd.setDaemon (true);
        httpd.start ();
        for (int i = 0; i < 50; i++)          // wait until it listens
          {
            try (Socket s = new Socket ("127.0.0.1", port))
              {
                return;
              }
            catch (Exception e)
              {
                Thread.sleep (100);
              }
          }
      }

    @After
    public void stopServer () throws Exception
      {
        httpd.interrupt ();
        httpd.join (5000);
        Httpd.setLogStream (System.out);
      }

    /** Sends the request text (HTTP/1.0, so the server closes) and returns the whole response. */
    private String send (String request) throws Exception
      {
        try (Socket socket = new Socket ("127.0.0.1", port))
          {
            socket.setSoTimeout (10000);
            OutputStream out = socket.getOutputStream ();
            out.write (request.getBytes (StandardCharsets.ISO_8859_1));
            out.flush ();
            InputStream in = socket.getInputStream ();
            ByteArrayOutputStream response = new ByteArrayOutputStream ();
            in.transferTo (response);
            return response.toString (StandardCharsets.ISO_8859_1);
          }
      }

    private static String body (String response)
      {
        return response.substring (response.indexOf ("\r\n\r\n") + 4);
      }

    @Test
    public void webletGetsQueryFormAndMultipartParameters () throws Exception
      {
        String r = send ("GET /syteto/femtowebserver/httpd/EchoWeblet?a=x%20y&n=42&u=%C3%A4+b&l=%E4 HTTP/1.0\r\nHost: localhost\r\n\r\n");
        assertTrue (r, r.startsWith ("HTTP/1.1 200 OK\r\n"));
        assertTrue (r, r.contains ("Content-Type: text/plain\r\n"));
        assertTrue (r, r.contains ("X-Filtered: yes\r\n"));
        assertEquals ("a=x y\r\nn=42\r\nu=\u00e4 b\r\nl=\u00e4\r\nn=42 missing=-1//null\r\nsession=false\r\n", body (r));

        String form = "a=1&n=abc";
        r = send ("POST /syteto/femtowebserver/httpd/EchoWeblet?q=2 HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length () + "\r\n\r\n" + form);
        assertEquals ("q=2\r\na=1\r\nn=abc\r\nn=-1 missing=-1//null\r\nsession=false\r\n", body (r));

        String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nload\r\n"
          + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\dir\\up.txt\"\r\nContent-Type: text/plain\r\n\r\nline1\r\nline2\r\n"
          + "--XyZ--\r\n";
        r = send ("POST /syteto/femtowebserver/httpd/EchoWeblet HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=XyZ\r\nContent-Length: " + multipart.length () + "\r\n\r\n" + multipart);
        assertEquals ("action=load\r\nn=-1 missing=-1//null\r\nfile C:\\dir\\up.txt: line1\r\nline2\r\nsession=false\r\n", body (r));
      }

    @Test
    public void staticFileSssiPageWelcomePageAndNotFound () throws Exception
      {
        String r = send ("GET /syteto/femtowebserver/httpd/static.txt HTTP/1.0\r\n\r\n");
        assertTrue (r, r.startsWith ("HTTP/1.1 200 OK\r\n"));
        assertTrue (r, r.contains ("Content-Type: text/plain\r\n"));
        assertEquals ("static file\n", body (r));

        r = send ("GET /syteto/femtowebserver/httpd/sssiPage.html?p=7 HTTP/1.0\r\n\r\n");
        assertTrue (r, r.contains ("Content-Type: text/html\r\n"));
        assertEquals ("<HTML><BODY>before [one,two p=7] after</BODY></HTML>\n", body (r));

        r = send ("GET / HTTP/1.0\r\n\r\n");
        assertEquals ("<HTML><BODY>before [one,two p=null] after</BODY></HTML>\n", body (r));

        assertTrue (send ("GET /syteto/femtowebserver/httpd/missing.txt HTTP/1.0\r\n\r\n").startsWith ("HTTP/1.1 404 "));
        assertTrue (send ("GET /syteto/femtowebserver/httpd/../httpd/static.txt HTTP/1.0\r\n\r\n").startsWith ("HTTP/1.1 404 "));
        assertTrue (send ("GET /java/lang/String HTTP/1.0\r\n\r\n").startsWith ("HTTP/1.1 404 "));

        httpd.setRestrictedMimeMapping ();
        assertTrue (send ("GET /syteto/femtowebserver/httpd/HttpdTest.class HTTP/1.0\r\n\r\n").startsWith ("HTTP/1.1 404 "));
      }

    @Test
    public void filterAbortsAndSessionCookieComesBackOverKeepAlive () throws Exception
      {
        String r = send ("GET /syteto/femtowebserver/httpd/EchoWeblet?deny=1 HTTP/1.0\r\n\r\n");
        assertTrue (r, r.startsWith ("HTTP/1.1 403 Forbidden\r\n"));
        assertFalse (r, r.contains ("X-Filtered"));
        assertEquals ("denied", body (r));

        httpd.removeFilter ("syteto.femtowebserver.httpd.DenyFilter");
        r = send ("GET /syteto/femtowebserver/httpd/EchoWeblet?deny=1 HTTP/1.0\r\n\r\n");
        assertTrue (r, r.startsWith ("HTTP/1.1 200 OK\r\n"));
        int c = r.indexOf ("Set-Cookie: HTTPDSESSIONID=");
        assertTrue (r, c > 0);
        String cookie = r.substring (c + 12, r.indexOf (';', c));

        // two HTTP/1.1 requests on one connection, the second one closes it
        String get = "GET /syteto/femtowebserver/httpd/EchoWeblet HTTP/1.1\r\nHost: 127.0.0.1\r\nCookie: other=1; " + cookie + "\r\n";
        r = send (get + "\r\n" + get + "Connection: close\r\n\r\n");
        assertEquals (r, 2, r.split ("session=true", -1).length - 1);
        assertFalse (r, r.contains ("Set-Cookie"));
      }
  }
