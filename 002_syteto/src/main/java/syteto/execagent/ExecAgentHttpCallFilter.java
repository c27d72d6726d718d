package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;

/**
 * Added by ExecAgent when the exec agent serves http(s) without -webserver: only the weblets of the
 * exec agent (the calls under /syteto/execagent/) are answered; local web pages and the weblets of
 * other packages get 404.
 */
public class ExecAgentHttpCallFilter extends HttpdFilter {

   private static final String EXEC_AGENT_PATH = "/syteto/execagent/";

   public void filterRequest(HttpRequest request, HttpResponse response) throws Exception {
      String path = request.getRequestFile();
      String className = path.startsWith(EXEC_AGENT_PATH) ? path.substring(EXEC_AGENT_PATH.length()) : "";

      // a weblet is named by a class name without a dot and without a further path segment
      if (className.length() == 0 || className.indexOf('.') >= 0 || className.indexOf('/') >= 0) {
         HttpResponse refused = abortRequest();
         refused.setStatus(404, "Not Found");
         refused.println("<HTML><BODY><H3>404 Not Found</H3></BODY></HTML>");
      }
   }

   public void filterResponse(HttpRequest request, HttpResponse response) throws Exception {
   }
}
