package syteto.femtowebserver.httpd;

/**
 * A server side include of an .html page: the server makes a new instance for each tag and puts
 * the returned text in the place of the tag.
 */
public interface HttpdSssiInterface
  {
    public String execute (String[] args, HttpRequest request, HttpdProperties properties) throws Exception;
  }
