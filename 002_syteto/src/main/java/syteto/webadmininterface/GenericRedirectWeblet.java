package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;

/**
 * Redirects the browser window it was opened in to another site: to "targetB64" (the url Base64
 * encoded for CGI) or to "target" (the plain url).
 */
public class GenericRedirectWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		String target = request.getParameter("target");
		String targetB64 = request.getParameter("targetB64");
		if (targetB64 != null)
			target = Base64Decoder.decodeForCGI(targetB64);
		if (target == null) {
			response.setStatus(400, "Bad Request");
			response.println("no target");
			return;
		}
		response.setStatus(302, "Found");
		response.setAdditionalHeaderField("Location", target);
	}
}
