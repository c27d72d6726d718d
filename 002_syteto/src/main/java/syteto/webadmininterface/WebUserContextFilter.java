package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdSession;

/**
* Finds the WebUserContext of the user of a request: it is kept in the request's session, or,
* for a request without session, in one context shared by all such requests.
*/
public class WebUserContextFilter {

  public static final String SESSION_ATTRIBUTE_NAME = "WebUserContext";

  private static final WebUserContext contextWithoutSession = new WebUserContext();


  public static WebUserContext getWebUserContext(HttpRequest request) {
    HttpdSession session = request.getSession();
    if (session == null)
      return contextWithoutSession;
    synchronized (session) {
      WebUserContext context = (WebUserContext)session.getAttribute(SESSION_ATTRIBUTE_NAME);
      if (context == null) {
        context = new WebUserContext();
        session.setAttribute(SESSION_ATTRIBUTE_NAME, context);
      }
      return context;
    }
  }

}
