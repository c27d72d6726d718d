package syteto.femtowebserver.httpd;

/**
 * A filter that the Httpd runs around every request (Httpd.addFilter names its class). The server
 * makes a new instance per request. filterRequest runs before the page or weblet; if it calls
 * abortRequest, the response that abortRequest returned is sent instead and the page or weblet
 * does not run. filterResponse runs after the page or weblet and may change its response.
 */
public abstract class HttpdFilter
  {
    /** The parameters given with Httpd.addFilter (className, params), or an empty array. */
    protected String[] parameters = new String [0];

    private HttpResponse abortResponse = null;

    public abstract void filterRequest (HttpRequest request, HttpResponse response) throws Exception;

    public abstract void filterResponse (HttpRequest request, HttpResponse response) throws Exception;

    /** Stops the request: returns a new, empty response that the server sends instead. */
    protected HttpResponse abortRequest ()
      {
        abortResponse = new HttpResponse ();
        return abortResponse;
      }

    HttpResponse getAbortResponse ()
      {
        return abortResponse;
      }
  }
