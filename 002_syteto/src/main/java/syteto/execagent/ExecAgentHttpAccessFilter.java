package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;
import syteto.proxysniffer.Stdout;
import syteto.utils.Base64Encoder;

/**
 * Protects the http(s) exec agent. The parameters (see ExecAgent and ExecAgentClientThread) are
 * the user name, the password and then the IP addresses that may connect. With IP addresses given,
 * other remote addresses get 403. With a user name and a password given, a request must carry
 * them as HTTP basic authorization ("Authorization: Basic base64(user:password)"), else it gets 401.
 */
public class ExecAgentHttpAccessFilter extends HttpdFilter {

   public void filterRequest(HttpRequest request, HttpResponse response) throws Exception {
      String user = (parameters.length > 0) ? parameters[0] : "";
      String password = (parameters.length > 1) ? parameters[1] : "";

      if (parameters.length > 2) {
         boolean allowed = false;

         for (int i = 2; i < parameters.length; i++) {
            if (parameters[i].equals(request.getRemoteAddress())) {
               allowed = true;
            }
         }

         if (!allowed) {
            Stdout.log("*** security: http access from " + request.getRemoteAddress() + " denied. ip address not allowed ***");
            HttpResponse refused = abortRequest();
            refused.setStatus(403, "Forbidden");
            refused.println("<HTML><BODY><H3>403 Forbidden</H3></BODY></HTML>");
            return;
         }
      }

      if (user.length() > 0 && password.length() > 0) {
         String authorization = request.getHeaderField("Authorization");
         String expected = "Basic " + Base64Encoder.encode(user + ":" + password);

         if (authorization == null || !authorization.trim().equals(expected)) {
            Stdout.log("*** security: http access from " + request.getRemoteAddress() + " denied. " + ((authorization == null) ? "no" : "wrong") + " username/password received ***");
            HttpResponse refused = abortRequest();
            refused.setStatus(401, "Unauthorized");
            refused.setAdditionalHeaderField("WWW-Authenticate", "Basic realm=\"Exec Agent\"");
            refused.println("<HTML><BODY><H3>401 Unauthorized</H3></BODY></HTML>");
         }
      }
   }

   public void filterResponse(HttpRequest request, HttpResponse response) throws Exception {
   }
}
