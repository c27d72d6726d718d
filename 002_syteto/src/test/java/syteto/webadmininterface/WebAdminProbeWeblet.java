package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
* Test weblet of WebAdminSessionTest: sets the background colour cookie (bgColor) and the
* user's project directory (dir) when given, and shows the page's BODY tag and the directory.
*/
public class WebAdminProbeWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    if (request.getParameter("bgColor") != null)
      ServerCookie.setCookie(response, request.getParameter("bgColor"));
    WebUserContext context = WebUserContextFilter.getWebUserContext(request);
    if (request.getParameter("dir") != null)
      context.setCurrentProjectDirectory(request.getParameter("dir"));
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\"", request));
    response.println("dir=" + context.getCurrentProjectDirectory());
  }

}
