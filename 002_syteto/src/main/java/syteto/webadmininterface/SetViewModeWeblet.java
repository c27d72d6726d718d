package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * Switches the main recorder view between "recorder" and "compiler" ("viewMode") and shows the
 * main page again.
 */
public class SetViewModeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		String viewMode = request.getParameterString("viewMode");
		if (viewMode.equalsIgnoreCase(SssiGetRecordVector.VIEW_MODE_RECORDER) || viewMode.equalsIgnoreCase(SssiGetRecordVector.VIEW_MODE_COMPILER))
			WebAdminHashtable.setAttribute("viewMode", viewMode.toLowerCase());
		response.setStatus(302, "Found");
		response.setAdditionalHeaderField("Location", "/");
	}
}
