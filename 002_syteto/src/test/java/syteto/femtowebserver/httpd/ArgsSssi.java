package syteto.femtowebserver.httpd;

/** Test SSSI: returns its args and the parameter p. */
public class ArgsSssi implements HttpdSssiInterface
  {
    public String execute (String[] args, HttpRequest request, HttpdProperties properties) throws Exception
      {
        return "[" + String.join (",", args) + " p=" + request.getParameter ("p") + "]";
      }
  }
