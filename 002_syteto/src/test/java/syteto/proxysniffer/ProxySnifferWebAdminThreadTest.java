package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import syteto.femtowebserver.httpd.Httpd;

public class ProxySnifferWebAdminThreadTest
  {
    private static HttpURLConnection get (int port, String path) throws Exception
      {
        HttpURLConnection c = (HttpURLConnection) new URL ("http://127.0.0.1:" + port + path).openConnection ();
        c.setConnectTimeout (5000);
        c.setReadTimeout (30000);
        return c;
      }

    private static String body (HttpURLConnection c) throws Exception
      {
        try (InputStream in = c.getInputStream ())
          {
            ByteArrayOutputStream b = new ByteArrayOutputStream ();
            in.transferTo (b);
            return b.toString (StandardCharsets.ISO_8859_1);
          }
      }

    @Test
    public void servesTheWebAdminPagesUntilInterrupted () throws Exception
      {
        int port;
        try (ServerSocket free = new ServerSocket (0))
          {
            port = free.getLocalPort ();
          }
        Httpd.setLogStream (null);
        ProxySnifferWebAdminThread webAdmin = new ProxySnifferWebAdminThread ("" + port);
        assertEquals (port, webAdmin.getPort ());
        webAdmin.setGuiTimeout (20);
        webAdmin.setDaemon (true);
        webAdmin.start ();
        try
          {
            HttpURLConnection c = null;
            for (int i = 0; i < 50; i++)          // until it listens
              {
                try
                  {
                    c = get (port, "/syteto/webadmininterface/htdocs/format.css");
                    assertEquals (200, c.getResponseCode ());
                    break;
                  }
                catch (java.net.ConnectException e)
                  {
                    Thread.sleep (100);
                  }
              }
            assertEquals ("text/css", c.getContentType ());

            c = get (port, "/");
            assertEquals (200, c.getResponseCode ());
            String page = body (c);
            assertTrue (page, page.contains ("id=\"MainMenuPieChart\"") || page.contains ("ID=\"MainMenuPieChart\""));
            assertTrue (page, ! page.contains ("<!--SSSI"));

            c = get (port, "/syteto/webadmininterface/htdocs/XXXXXX.gif");
            assertEquals ("image/gif", c.getContentType ());
          }
        finally
          {
            webAdmin.interrupt ();
            webAdmin.join (5000);
            Httpd.setLogStream (System.out);
          }
        assertTrue (! webAdmin.isAlive ());
      }
  }
