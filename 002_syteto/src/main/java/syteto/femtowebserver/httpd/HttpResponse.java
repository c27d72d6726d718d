package syteto.femtowebserver.httpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The response that a weblet, a filter or the server builds. print and println append text
 * (ISO-8859-1) to the body; setContent replaces the body with bytes. The content type is
 * text/html unless set.
 */
public class HttpResponse
  {
    private int status = 200;
    private String reasonPhrase = "OK";
    private String contentType = "text/html";
    private final Vector<String[]> headerFields = new Vector<String[]> ();
    private ByteArrayOutputStream body = new ByteArrayOutputStream ();

    public void print (String text)
      {
        byte[] b = String.valueOf (text).getBytes (StandardCharsets.ISO_8859_1);
        body.write (b, 0, b.length);
      }

    public void println (String text)
      {
        print (text);
        println ();
      }

    public void println ()
      {
        print ("\r\n");
      }

    /** Replaces the body with these bytes. */
    public void setContent (byte[] content)
      {
        body = new ByteArrayOutputStream (content.length);
        body.write (content, 0, content.length);
      }

    public void setContentType (String contentType)
      {
        this.contentType = contentType;
      }

    public void setStatus (int status, String reasonPhrase)
      {
        this.status = status;
        this.reasonPhrase = reasonPhrase;
      }

    /** Sets a header field; a field of the same name set before is replaced. */
    public void setAdditionalHeaderField (String name, String value)
      {
        for (String[] field : headerFields)
          {
            if (field [0].equalsIgnoreCase (name))
              {
                field [1] = value;
                return;
              }
          }
        headerFields.add (new String[] {name, value});
      }

    /** Sets a cookie that the browser keeps until it ends (no expiry date). */
    public void setTransientCookie (String name, String value, String path, boolean secure)
      {
        String cookie = name + "=" + value + "; Path=" + path + "; HttpOnly";
        if (secure)
          cookie = cookie + "; Secure";
        headerFields.add (new String[] {"Set-Cookie", cookie});
      }

    int getStatus ()
      {
        return status;
      }

    /** Writes status line, header fields and (unless headOnly) the body. */
    void write (OutputStream out, boolean headOnly, boolean keepAlive, String serverName) throws IOException
      {
        SimpleDateFormat httpDate = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone (TimeZone.getTimeZone ("GMT"));

        StringBuilder head = new StringBuilder (256);
        head.append ("HTTP/1.1 ").append (status).append (' ').append (reasonPhrase).append ("\r\n");
        head.append ("Date: ").append (httpDate.format (new Date ())).append ("\r\n");
        head.append ("Server: ").append (serverName).append ("\r\n");
        head.append ("Content-Type: ").append (contentType).append ("\r\n");
        head.append ("Content-Length: ").append (body.size ()).append ("\r\n");
        head.append ("Connection: ").append (keepAlive ? "keep-alive" : "close").append ("\r\n");
        for (String[] field : headerFields)
          head.append (field [0]).append (": ").append (field [1]).append ("\r\n");
        head.append ("\r\n");
        out.write (head.toString ().getBytes (StandardCharsets.ISO_8859_1));
        if (! headOnly)
          body.writeTo (out);
        out.flush ();
      }
  }
