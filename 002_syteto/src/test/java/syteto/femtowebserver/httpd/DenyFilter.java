package syteto.femtowebserver.httpd;

/** Test filter: aborts requests that have a parameter named like its first filter parameter. */
public class DenyFilter extends HttpdFilter
  {
    public void filterRequest (HttpRequest request, HttpResponse response) throws Exception
      {
        if (request.getParameter (parameters [0]) != null)
          {
            HttpResponse denied = abortRequest ();
            denied.setStatus (403, "Forbidden");
            denied.print ("denied");
          }
      }

    public void filterResponse (HttpRequest request, HttpResponse response) throws Exception
      {
        response.setAdditionalHeaderField ("X-Filtered", "yes");
      }
  }
