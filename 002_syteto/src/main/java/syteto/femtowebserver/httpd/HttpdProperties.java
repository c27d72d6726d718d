package syteto.femtowebserver.httpd;

/**
 * The settings of a running Httpd, passed to every weblet and SSSI.
 */
public class HttpdProperties
  {
    /**
     * File extension to MIME type. Row 0 is the type for files whose extension is not listed.
     */
    public static final String[][] EXTENDED_MIME_MAPPING =
      {
        {"",     "application/octet-stream"},
        {"html", "text/html"},
        {"htm",  "text/html"},
        {"css",  "text/css"},
        {"js",   "application/javascript"},
        {"gif",  "image/gif"},
        {"jpg",  "image/jpeg"},
        {"jpeg", "image/jpeg"},
        {"png",  "image/png"},
        {"bmp",  "image/bmp"},
        {"ico",  "image/x-icon"},
        {"svg",  "image/svg+xml"},
        {"txt",  "text/plain"},
        {"xml",  "text/xml"},
        {"json", "application/json"},
        {"pdf",  "application/pdf"},
        {"zip",  "application/zip"},
        {"jar",  "application/java-archive"},
        {"csv",  "text/csv"},
      };

    /**
     * The mapping after Httpd.setRestrictedMimeMapping: only the files of a web page are served,
     * files of other extensions are answered with 404.
     */
    static final String[][] RESTRICTED_MIME_MAPPING =
      {
        {"html", "text/html"},
        {"htm",  "text/html"},
        {"css",  "text/css"},
        {"js",   "application/javascript"},
        {"gif",  "image/gif"},
        {"jpg",  "image/jpeg"},
        {"jpeg", "image/jpeg"},
        {"png",  "image/png"},
        {"bmp",  "image/bmp"},
        {"ico",  "image/x-icon"},
        {"txt",  "text/plain"},
      };

    String serverName = "127.0.0.1";
    int serverPort = 80;
    String bindAddress = null;
    int requestTimeout = 300;           // seconds
    String welcomePage = "/index.html";
    String[][] mimeMapping = EXTENDED_MIME_MAPPING;

    /** The time in seconds that the server waits for a request of a connection. */
    public int getRequestTimeout ()
      {
        return requestTimeout;
      }

    public int getServerPort ()
      {
        return serverPort;
      }

    /** Returns the MIME type of a file name, or null if the mapping in use does not serve it. */
    String getMimeType (String fileName)
      {
        int slash = fileName.lastIndexOf ('/');
        int dot = fileName.lastIndexOf ('.');
        String extension = (dot > slash) ? fileName.substring (dot + 1).toLowerCase () : "";
        for (int i = 0; i < mimeMapping.length; i++)
          {
            if (mimeMapping [i][0].length () > 0 && mimeMapping [i][0].equals (extension))
              return mimeMapping [i][1];
          }
        if (mimeMapping [0][0].length () == 0)
          return mimeMapping [0][1];
        return null;
      }
  }
