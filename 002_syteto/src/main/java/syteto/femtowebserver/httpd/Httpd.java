package syteto.femtowebserver.httpd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ServerSocketFactory;

import syteto.utils.ZoneTime;

/**
 * A small HTTP/1.0 and HTTP/1.1 server thread.
 * <ul>
 * <li>A request for /a/b/ClassName runs the weblet a.b.ClassName: a new instance of a class that
 * implements HttpdWebletInterface.</li>
 * <li>Other paths are files read from the class path; "/" serves the welcome page. In an .html
 * file each tag <code>&lt;!--SSSI a.b.ClassName arg1 arg2 ...--&gt;</code> is replaced by the text
 * that a new instance of a.b.ClassName (an HttpdSssiInterface) returns for these args.</li>
 * <li>The filters (addFilter) run around every request, in the order they were added.</li>
 * <li>Each browser gets a session cookie (HTTPDSESSIONID); HttpRequest.getSession returns the
 * session once the browser sends the cookie back.</li>
 * </ul>
 * The thread runs until it is interrupted or its server socket fails.
 */
public class Httpd extends Thread
  {
    static final String SSSI_TAG_START = "<!--SSSI ";
    static final String SSSI_TAG_END = "-->";
    static final String SESSION_COOKIE = "HTTPDSESSIONID";
    /** Sessions without a request for this time are dropped. */
    private static final long SESSION_IDLE_MILLIS = 12L * 3600L * 1000L;

    private static PrintStream logStream = System.out;
    private static String timeZone = null;

    private final HttpdProperties properties = new HttpdProperties ();
    private final Vector<Object[]> filters = new Vector<Object[]> ();      // {class, String[] params}
    private String connectionAdapterClass = null;
    private final Hashtable<String, HttpdSession> sessions = new Hashtable<String, HttpdSession> ();
    private final SecureRandom random = new SecureRandom ();

    public Httpd ()
      {
        super ("Httpd");
      }

    // --- configuration ---

    /** The time zone of the time stamps in the log. */
    public static void setTimeZone (String timeZoneName)
      {
        timeZone = timeZoneName;
      }

    /** Where each request is logged; null logs nothing. */
    public static void setLogStream (PrintStream stream)
      {
        logStream = stream;
      }

    /** The page that "/" serves. */
    public void setWelcomePage (String welcomePage)
      {
        properties.welcomePage = welcomePage;
      }

    /** Serves only the files of web pages (html, css, js, images, txt) from the class path. */
    public void setRestrictedMimeMapping ()
      {
        properties.mimeMapping = HttpdProperties.RESTRICTED_MIME_MAPPING;
      }

    /** The host name that requests without Host header are taken to address. */
    public void setServerName (String serverName)
      {
        properties.serverName = serverName;
      }

    public void setServerPort (int serverPort)
      {
        properties.serverPort = serverPort;
      }

    /** Seconds that a connection may wait for a request. */
    public void setRequestTimeout (int seconds)
      {
        properties.requestTimeout = seconds;
      }

    /** The local address to listen on (default: all). */
    public void setBindAddress (String bindAddress)
      {
        properties.bindAddress = bindAddress;
      }

    /**
     * Names a javax.net.ServerSocketFactory subclass with a public no-argument constructor that
     * makes the server socket (for example one for SSL).
     */
    public void setConnectionAdapterClass (String className)
      {
        connectionAdapterClass = className;
      }

    public void addFilter (String className) throws Exception
      {
        addFilter (className, new String [0]);
      }

    /** Adds a filter class (a subclass of HttpdFilter); its instances get these parameters. */
    public void addFilter (String className, String[] params) throws Exception
      {
        Class<?> filterClass = Class.forName (className);
        if (! HttpdFilter.class.isAssignableFrom (filterClass))
          throw new IllegalArgumentException (className + " is no HttpdFilter");
        filters.add (new Object[] {filterClass, (params == null) ? new String [0] : params.clone ()});
      }

    public void removeFilter (String className)
      {
        synchronized (filters)
          {
            for (Iterator<Object[]> i = filters.iterator (); i.hasNext (); )
              {
                if (((Class<?>) i.next () [0]).getName ().equals (className))
                  i.remove ();
              }
          }
      }

    // --- the server ---

    public void run ()
      {
        ServerSocket serverSocket = null;
        try
          {
            InetAddress bindAddress = (properties.bindAddress == null) ? null : InetAddress.getByName (properties.bindAddress);
            ServerSocketFactory factory = ServerSocketFactory.getDefault ();
            if (connectionAdapterClass != null)
              factory = (ServerSocketFactory) Class.forName (connectionAdapterClass).getDeclaredConstructor ().newInstance ();
            serverSocket = factory.createServerSocket (properties.serverPort, 50, bindAddress);
            serverSocket.setSoTimeout (1000);     // to look at interrupt () once a second
            log ("listening on port " + properties.serverPort);

            while (! isInterrupted ())
              {
                final Socket socket;
                try
                  {
                    socket = serverSocket.accept ();
                  }
                catch (SocketTimeoutException e)
                  {
                    continue;
                  }
                Thread connection = new Thread ("Httpd connection " + socket.getInetAddress ().getHostAddress ())
                  {
                    public void run ()
                      {
                        serve (socket);
                      }
                  };
                connection.setDaemon (true);
                connection.start ();
              }
          }
        catch (Exception e)
          {
            log ("*** server stopped: " + e);
          }
        finally
          {
            try
              {
                if (serverSocket != null)
                  serverSocket.close ();
              }
            catch (IOException e)
              {
              }
          }
      }

    /** Answers the requests of one connection until it closes or times out. */
    private void serve (Socket socket)
      {
        try
          {
            socket.setSoTimeout (properties.requestTimeout * 1000);
            InputStream in = new BufferedInputStream (socket.getInputStream ());
            OutputStream out = new BufferedOutputStream (socket.getOutputStream ());
            while (true)
              {
                HttpRequest request = HttpRequest.read (in, socket, properties.serverName);
                if (request == null)
                  break;
                String connectionField = request.getHeaderField ("Connection");
                boolean keepAlive = request.getHttpVersion ().equals ("HTTP/1.1")
                  ? (connectionField == null || ! connectionField.equalsIgnoreCase ("close"))
                  : (connectionField != null && connectionField.equalsIgnoreCase ("keep-alive"));

                HttpResponse response = handle (request);
                response.write (out, request.getMethod ().equals ("HEAD"), keepAlive, "Httpd");
                log (request.getRemoteAddress () + " \"" + request.getMethod () + " " + request.getRequest () + "\" " + response.getStatus ());
                if (! keepAlive)
                  break;
              }
          }
        catch (SocketTimeoutException e)
          {
            // idle connection
          }
        catch (Exception e)
          {
            log ("*** connection from " + socket.getInetAddress ().getHostAddress () + ": " + e);
          }
        finally
          {
            try
              {
                socket.close ();
              }
            catch (IOException e)
              {
              }
          }
      }

    /** Runs the filters and the page or weblet of a request and returns the response to send. */
    private HttpResponse handle (HttpRequest request)
      {
        HttpResponse response = new HttpResponse ();

        // session
        String newSessionId = null;
        String sessionId = request.getCookieValue (SESSION_COOKIE);
        HttpdSession session = (sessionId == null) ? null : sessions.get (sessionId);
        if (session != null && session.isValid () && System.currentTimeMillis () - session.getLastAccess () <= SESSION_IDLE_MILLIS)
          {
            session.touch ();
            request.setSession (session);
          }
        else
          newSessionId = newSession ();

        if (request.getRequest ().equals ("/"))
          request.setRequestFile (properties.welcomePage);

        try
          {
            Vector<HttpdFilter> filterInstances = new Vector<HttpdFilter> ();
            Object[][] filterList = filters.toArray (new Object [0][]);
            HttpResponse abortResponse = null;
            for (int i = 0; i < filterList.length && abortResponse == null; i++)
              {
                HttpdFilter filter = (HttpdFilter) ((Class<?>) filterList [i][0]).getDeclaredConstructor ().newInstance ();
                filter.parameters = ((String[]) filterList [i][1]).clone ();
                filter.filterRequest (request, response);
                abortResponse = filter.getAbortResponse ();
                filterInstances.add (filter);
              }
            if (abortResponse != null)
              response = abortResponse;
            else
              {
                serveRequest (request, response);
                for (HttpdFilter filter : filterInstances)
                  filter.filterResponse (request, response);
              }
          }
        catch (Throwable e)
          {
            log ("*** error on " + request.getRequest () + ": " + e);
            if (logStream != null)
              e.printStackTrace (logStream);
            response = errorResponse (500, "Internal Server Error", e.toString ());
          }

        if (newSessionId != null)
          response.setTransientCookie (SESSION_COOKIE, newSessionId, "/", false);
        return response;
      }

    /** Runs the weblet of the path, or serves the file of the path from the class path. */
    private void serveRequest (HttpRequest request, HttpResponse response) throws Exception
      {
        String path = request.getRequestFile ();
        if (path.contains ("..") || path.contains ("\\") || ! path.startsWith ("/"))
          {
            setError (response, 404, "Not Found", path);
            return;
          }

        String lastSegment = path.substring (path.lastIndexOf ('/') + 1);
        if (lastSegment.length () > 0 && lastSegment.indexOf ('.') < 0)
          {
            Class<?> webletClass = loadClass (path.substring (1).replace ('/', '.'));
            if (webletClass != null && HttpdWebletInterface.class.isAssignableFrom (webletClass))
              {
                HttpdWebletInterface weblet = (HttpdWebletInterface) webletClass.getDeclaredConstructor ().newInstance ();
                weblet.execute (request, response, properties);
                return;
              }
          }

        String mimeType = properties.getMimeType (path);
        InputStream in = (mimeType == null || path.endsWith ("/")) ? null : Httpd.class.getResourceAsStream (path);
        if (in == null)
          {
            setError (response, 404, "Not Found", path);
            return;
          }
        byte[] data;
        try
          {
            data = in.readAllBytes ();
          }
        finally
          {
            in.close ();
          }
        response.setContentType (mimeType);
        if (path.endsWith (".html") || path.endsWith (".htm"))
          response.setContent (replaceSssi (new String (data, StandardCharsets.ISO_8859_1), request).getBytes (StandardCharsets.ISO_8859_1));
        else
          response.setContent (data);
      }

    /** Replaces each SSSI tag of the page by the text of its SSSI class. */
    private String replaceSssi (String page, HttpRequest request)
      {
        StringBuilder result = new StringBuilder (page.length () + 4096);
        int pos = 0;
        int tag;
        while ((tag = page.indexOf (SSSI_TAG_START, pos)) >= 0)
          {
            int end = page.indexOf (SSSI_TAG_END, tag);
            if (end < 0)
              break;
            result.append (page, pos, tag);
            String[] words = page.substring (tag + SSSI_TAG_START.length (), end).trim ().split ("\\s+");
            String[] args = new String [words.length - 1];
            System.arraycopy (words, 1, args, 0, args.length);
            try
              {
                Class<?> sssiClass = loadClass (words [0]);
                if (sssiClass == null || ! HttpdSssiInterface.class.isAssignableFrom (sssiClass))
                  throw new ClassNotFoundException (words [0] + " is no SSSI class");
                HttpdSssiInterface sssi = (HttpdSssiInterface) sssiClass.getDeclaredConstructor ().newInstance ();
                String text = sssi.execute (args, request, properties);
                result.append (text == null ? "" : text);
              }
            catch (Throwable e)
              {
                log ("*** SSSI " + words [0] + ": " + e);
                if (logStream != null)
                  e.printStackTrace (logStream);
                result.append ("[SSSI error: ").append (escape (e.toString ())).append (']');
              }
            pos = end + SSSI_TAG_END.length ();
          }
        result.append (page, pos, page.length ());
        return result.toString ();
      }

    /** Loads a class without running its static initializers (so a path can name any class). */
    private static Class<?> loadClass (String name)
      {
        try
          {
            return Class.forName (name, false, Httpd.class.getClassLoader ());
          }
        catch (ClassNotFoundException | LinkageError e)
          {
            return null;
          }
      }

    private String newSession ()
      {
        long now = System.currentTimeMillis ();
        synchronized (sessions)
          {
            for (Iterator<HttpdSession> i = sessions.values ().iterator (); i.hasNext (); )
              {
                HttpdSession s = i.next ();
                if (! s.isValid () || now - s.getLastAccess () > SESSION_IDLE_MILLIS)
                  i.remove ();
              }
            byte[] b = new byte [16];
            random.nextBytes (b);
            StringBuilder id = new StringBuilder (32);
            for (byte x : b)
              id.append (String.format ("%02x", x & 0xff));
            sessions.put (id.toString (), new HttpdSession (id.toString ()));
            return id.toString ();
          }
      }

    private static HttpResponse errorResponse (int status, String reason, String detail)
      {
        HttpResponse response = new HttpResponse ();
        setError (response, status, reason, detail);
        return response;
      }

    private static void setError (HttpResponse response, int status, String reason, String detail)
      {
        response.setStatus (status, reason);
        response.setContentType ("text/html");
        response.setContent (("<HTML><BODY><H3>" + status + " " + reason + "</H3>" + escape (detail) + "</BODY></HTML>\r\n").getBytes (StandardCharsets.ISO_8859_1));
      }

    private static String escape (String s)
      {
        return s.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;").replace ("\"", "&quot;");
      }

    private static void log (String text)
      {
        PrintStream stream = logStream;
        if (stream == null)
          return;
        String time = (timeZone == null) ? ZoneTime.dateToShortString (new Date (), true) : ZoneTime.dateToShortString (new Date (), timeZone, true);
        stream.println ("[Httpd " + time + "] " + text);
      }
  }
