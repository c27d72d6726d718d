package syteto.femtowebserver.httpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/**
 * A request received by the Httpd: the request line, the header fields, the body, and the
 * parameters of the query string and of a form body (url-encoded or multipart/form-data).
 */
public class HttpRequest
  {
    private String method;
    private String request;             // path without the query string
    private String requestFile;         // path of what is served (the welcome page for "/")
    private String httpVersion;
    private final Vector<String[]> headerFields = new Vector<String[]> ();
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String> ();
    private final Hashtable<String, HttpUploadFile> uploadFiles = new Hashtable<String, HttpUploadFile> ();
    private byte[] content = new byte[0];
    private String remoteAddress;
    private String virtualHost;
    private int virtualPort;
    private boolean ssl;
    private HttpdSession session = null;

    private HttpRequest ()
      {
      }

    /**
     * Reads one request from the connection. Returns null when the connection ends before a
     * request line.
     */
    static HttpRequest read (InputStream in, Socket socket, String serverName) throws IOException
      {
        String requestLine = readLine (in);
        while (requestLine != null && requestLine.length () == 0)       // blank lines between requests
          requestLine = readLine (in);
        if (requestLine == null)
          return null;

        String[] part = requestLine.trim ().split (" +");
        if (part.length < 3)
          throw new IOException ("bad request line: " + requestLine);

        HttpRequest r = new HttpRequest ();
        r.method = part [0].toUpperCase ();
        r.httpVersion = part [2].toUpperCase ();
        r.remoteAddress = socket.getInetAddress ().getHostAddress ();
        r.ssl = socket instanceof SSLSocket;

        String uri = part [1];
        if (uri.startsWith ("http://") || uri.startsWith ("https://"))      // absolute form
          {
            int slash = uri.indexOf ('/', uri.indexOf ("//") + 2);
            uri = (slash < 0) ? "/" : uri.substring (slash);
          }
        String query = null;
        int q = uri.indexOf ('?');
        if (q >= 0)
          {
            query = uri.substring (q + 1);
            uri = uri.substring (0, q);
          }
        r.request = decode (uri, false);
        r.requestFile = r.request;

        String line;
        while ((line = readLine (in)) != null && line.length () > 0)
          {
            if ((line.startsWith (" ") || line.startsWith ("\t")) && r.headerFields.size () > 0)     // continued line
              {
                String[] last = r.headerFields.lastElement ();
                last [1] = last [1] + " " + line.trim ();
                continue;
              }
            int colon = line.indexOf (':');
            if (colon > 0)
              r.headerFields.add (new String[] {line.substring (0, colon).trim (), line.substring (colon + 1).trim ()});
          }

        // body
        String transferEncoding = r.getHeaderField ("Transfer-Encoding");
        if (transferEncoding != null && transferEncoding.toLowerCase ().contains ("chunked"))
          r.content = readChunked (in);
        else if (r.getHeaderField ("Content-Length") != null)
          {
            int length;
            try
              {
                length = Integer.parseInt (r.getHeaderField ("Content-Length").trim ());
              }
            catch (NumberFormatException e)
              {
                throw new IOException ("bad Content-Length: " + r.getHeaderField ("Content-Length"));
              }
            r.content = readFully (in, length);
          }

        // virtual host and port
        r.virtualHost = serverName;
        r.virtualPort = socket.getLocalPort ();
        String host = r.getHeaderField ("Host");
        if (host != null && host.length () > 0)
          {
            int portColon = host.lastIndexOf (':');
            if (portColon > host.lastIndexOf (']'))
              {
                try
                  {
                    r.virtualPort = Integer.parseInt (host.substring (portColon + 1));
                  }
                catch (NumberFormatException e)
                  {
                  }
                host = host.substring (0, portColon);
              }
            else
              r.virtualPort = r.ssl ? 443 : 80;
            r.virtualHost = host;
          }

        // parameters
        if (query != null)
          r.parseUrlEncoded (query);
        String contentType = r.getHeaderField ("Content-Type");
        if (contentType != null && r.content.length > 0)
          {
            String lower = contentType.toLowerCase ();
            if (lower.startsWith ("application/x-www-form-urlencoded"))
              r.parseUrlEncoded (new String (r.content, StandardCharsets.ISO_8859_1));
            else if (lower.startsWith ("multipart/form-data"))
              r.parseMultipart (contentType);
          }
        return r;
      }

    // --- access for the server ---

    String getMethod ()
      {
        return method;
      }

    String getHttpVersion ()
      {
        return httpVersion;
      }

    void setRequestFile (String requestFile)
      {
        this.requestFile = requestFile;
      }

    void setSession (HttpdSession session)
      {
        this.session = session;
      }

    // --- the request line and the connection ---

    /** The path of the request, without the query string. */
    public String getRequest ()
      {
        return request;
      }

    /** The path of the page or weblet that answers the request (the welcome page for "/"). */
    public String getRequestFile ()
      {
        return requestFile;
      }

    /** "http", or "https" on an SSL connection. */
    public String getProtocol ()
      {
        return ssl ? "https" : "http";
      }

    public String getRemoteAddress ()
      {
        return remoteAddress;
      }

    /** The host name that the client used (Host header), or the server name. */
    public String getVirtualHost ()
      {
        return virtualHost;
      }

    /** The port that the client used (Host header), or the local port. */
    public int getVirtualPort ()
      {
        return virtualPort;
      }

    // --- header fields, cookies, session, body ---

    /** Returns the value of the first header field of this name (case ignored), or null. */
    public String getHeaderField (String name)
      {
        for (String[] field : headerFields)
          {
            if (field [0].equalsIgnoreCase (name))
              return field [1];
          }
        return null;
      }

    /** Returns the value of the cookie of this name that the client sent, or null. */
    public String getCookieValue (String name)
      {
        for (String[] field : headerFields)
          {
            if (! field [0].equalsIgnoreCase ("Cookie"))
              continue;
            for (String cookie : field [1].split (";"))
              {
                int eq = cookie.indexOf ('=');
                if (eq > 0 && cookie.substring (0, eq).trim ().equals (name))
                  {
                    String value = cookie.substring (eq + 1).trim ();
                    if (value.length () >= 2 && value.startsWith ("\"") && value.endsWith ("\""))
                      value = value.substring (1, value.length () - 1);
                    return value;
                  }
              }
          }
        return null;
      }

    /**
     * The session of the browser, or null when the browser sent no valid session cookie (the
     * response of such a request sets a new one).
     */
    public HttpdSession getSession ()
      {
        return session;
      }

    /** The body of the request (empty when there is none). */
    public byte[] getContent ()
      {
        return content;
      }

    // --- parameters ---

    /** Returns the value of the parameter, or null when it is absent. */
    public String getParameter (String name)
      {
        return parameters.get (name);
      }

    /** Returns the value of the parameter, or "" when it is absent. */
    public String getParameterString (String name)
      {
        String value = parameters.get (name);
        return (value == null) ? "" : value;
      }

    /** Returns the value of the parameter as a number, or -1 when it is absent or no number. */
    public int getParameterAsInt (String name)
      {
        String value = parameters.get (name);
        if (value == null)
          return -1;
        try
          {
            return Integer.parseInt (value.trim ());
          }
        catch (NumberFormatException e)
          {
            return -1;
          }
      }

    /** Returns the value of the parameter as a number, or -1 when it is absent or no number. */
    public long getParameterAsLong (String name)
      {
        String value = parameters.get (name);
        if (value == null)
          return -1;
        try
          {
            return Long.parseLong (value.trim ());
          }
        catch (NumberFormatException e)
          {
            return -1;
          }
      }

    /** The names of all parameters, in the order they came. */
    public String[] getParameterNames ()
      {
        return parameters.keySet ().toArray (new String [0]);
      }

    public void removeParameter (String name)
      {
        parameters.remove (name);
      }

    /** Returns the file part of the form field of this name (its file name empty when the browser sent no file), or null when the request has no such part. */
    public HttpUploadFile getUploadFile (String name)
      {
        return uploadFiles.get (name);
      }

    // --- parsing ---

    private void parseUrlEncoded (String text)
      {
        for (String pair : text.split ("&"))
          {
            if (pair.length () == 0)
              continue;
            int eq = pair.indexOf ('=');
            String name = decode ((eq < 0) ? pair : pair.substring (0, eq), true);
            String value = (eq < 0) ? "" : decode (pair.substring (eq + 1), true);
            if (! parameters.containsKey (name))
              parameters.put (name, value);
          }
      }

    private void parseMultipart (String contentType) throws IOException
      {
        String boundary = null;
        for (String attribute : contentType.split (";"))
          {
            attribute = attribute.trim ();
            if (attribute.toLowerCase ().startsWith ("boundary="))
              boundary = unquote (attribute.substring (9));
          }
        if (boundary == null)
          throw new IOException ("multipart request without boundary");

        byte[] delimiter = ("--" + boundary).getBytes (StandardCharsets.ISO_8859_1);
        int pos = indexOf (content, delimiter, 0);
        while (pos >= 0)
          {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < content.length && content [partStart] == '-' && content [partStart + 1] == '-')
              break;                                                  // closing delimiter
            int headerStart = skipLineEnd (partStart);
            byte[] headerEnd = {'\r', '\n', '\r', '\n'};
            int headerStop = indexOf (content, headerEnd, headerStart);
            if (headerStop < 0)
              break;
            int next = indexOf (content, delimiter, headerStop + 4);
            if (next < 0)
              break;
            int dataEnd = next;
            if (dataEnd >= 2 && content [dataEnd - 2] == '\r' && content [dataEnd - 1] == '\n')
              dataEnd -= 2;
            byte[] data = new byte [Math.max (0, dataEnd - (headerStop + 4))];
            System.arraycopy (content, headerStop + 4, data, 0, data.length);

            String name = null;
            String filename = null;
            String headers = new String (content, headerStart, headerStop - headerStart, StandardCharsets.ISO_8859_1);
            for (String header : headers.split ("\r\n"))
              {
                if (! header.toLowerCase ().startsWith ("content-disposition:"))
                  continue;
                for (String attribute : header.substring (20).split (";"))
                  {
                    attribute = attribute.trim ();
                    if (attribute.toLowerCase ().startsWith ("name="))
                      name = decodeBytes (unquote (attribute.substring (5)).getBytes (StandardCharsets.ISO_8859_1));
                    else if (attribute.toLowerCase ().startsWith ("filename="))
                      filename = decodeBytes (unquote (attribute.substring (9)).getBytes (StandardCharsets.ISO_8859_1));
                  }
              }
            if (name != null)
              {
                if (filename == null)
                  {
                    if (! parameters.containsKey (name))
                      parameters.put (name, decodeBytes (data));
                  }
                else
                  uploadFiles.put (name, new HttpUploadFile (filename, data));
              }
            pos = next;
          }
      }

    private int skipLineEnd (int pos)
      {
        while (pos < content.length && (content [pos] == '\r' || content [pos] == '\n'))
          pos++;
        return pos;
      }

    private static String unquote (String s)
      {
        s = s.trim ();
        if (s.length () >= 2 && s.startsWith ("\"") && s.endsWith ("\""))
          s = s.substring (1, s.length () - 1);
        return s;
      }

    private static int indexOf (byte[] data, byte[] pattern, int from)
      {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
          {
            for (int j = 0; j < pattern.length; j++)
              {
                if (data [i + j] != pattern [j])
                  continue outer;
              }
            return i;
          }
        return -1;
      }

    /**
     * Decodes %xx escapes (and '+' in form data). The bytes are read as UTF-8 when they are
     * valid UTF-8, else as ISO-8859-1 (the charset of most pages of the web admin).
     */
    static String decode (String s, boolean plusIsSpace)
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream (s.length ());
        for (int i = 0; i < s.length (); i++)
          {
            char c = s.charAt (i);
            if (c == '+' && plusIsSpace)
              bytes.write (' ');
            else if (c == '%' && i + 2 < s.length () && isHex (s.charAt (i + 1)) && isHex (s.charAt (i + 2)))
              {
                bytes.write (Integer.parseInt (s.substring (i + 1, i + 3), 16));
                i += 2;
              }
            else if (c < 0x80)
              bytes.write (c);
            else
              {
                byte[] b = String.valueOf (c).getBytes (StandardCharsets.UTF_8);
                bytes.write (b, 0, b.length);
              }
          }
        return decodeBytes (bytes.toByteArray ());
      }

    private static boolean isHex (char c)
      {
        return Character.digit (c, 16) >= 0;
      }

    private static String decodeBytes (byte[] b)
      {
        try
          {
            return StandardCharsets.UTF_8.newDecoder ().onMalformedInput (CodingErrorAction.REPORT)
              .onUnmappableCharacter (CodingErrorAction.REPORT).decode (ByteBuffer.wrap (b)).toString ();
          }
        catch (CharacterCodingException e)
          {
            return new String (b, StandardCharsets.ISO_8859_1);
          }
      }

    // --- reading the stream ---

    private static String readLine (InputStream in) throws IOException
      {
        ByteArrayOutputStream line = new ByteArrayOutputStream (128);
        int b;
        while ((b = in.read ()) != -1)
          {
            if (b == '\n')
              break;
            line.write (b);
          }
        if (b == -1 && line.size () == 0)
          return null;
        String s = new String (line.toByteArray (), StandardCharsets.ISO_8859_1);
        return s.endsWith ("\r") ? s.substring (0, s.length () - 1) : s;
      }

    private static byte[] readFully (InputStream in, int length) throws IOException
      {
        if (length < 0)
          throw new IOException ("bad length of the request body: " + length);
        ByteArrayOutputStream data = new ByteArrayOutputStream (Math.min (length, 8192));
        byte[] buffer = new byte [8192];
        int done = 0;
        while (done < length)
          {
            int n = in.read (buffer, 0, Math.min (buffer.length, length - done));
            if (n < 0)
              throw new IOException ("connection closed after " + done + " of " + length + " bytes of the request body");
            data.write (buffer, 0, n);
            done += n;
          }
        return data.toByteArray ();
      }

    private static byte[] readChunked (InputStream in) throws IOException
      {
        ByteArrayOutputStream body = new ByteArrayOutputStream ();
        while (true)
          {
            String sizeLine = readLine (in);
            if (sizeLine == null)
              throw new IOException ("connection closed in a chunked request body");
            int semicolon = sizeLine.indexOf (';');
            int size = Integer.parseInt ((semicolon < 0 ? sizeLine : sizeLine.substring (0, semicolon)).trim (), 16);
            if (size == 0)
              break;
            body.write (readFully (in, size));
            readLine (in);
          }
        String trailer;
        while ((trailer = readLine (in)) != null && trailer.length () > 0)
          ;
        return body.toByteArray ();
      }
  }
