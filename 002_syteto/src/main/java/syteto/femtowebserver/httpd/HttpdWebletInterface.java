package syteto.femtowebserver.httpd;

/**
 * A weblet: the server makes a new instance for each request to /package/path/ClassName and
 * calls execute, which writes the page into the response.
 */
public interface HttpdWebletInterface
  {
    public void execute (HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception;
  }
