package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.HttpTestURL;

/**
 * The request content of an error snapshot of a loaded result, or one fragment
 * (multipartFragmentNr) of its multipart content, in the contentType the error page names:
 * inline with direct=1, else as download.
 */
public class AnalyseLoadtestDownloadRequestContentWeblet implements HttpdWebletInterface
{

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		HttpTestURL httpTestURL = AnalyseLoadtestDownloadContentWeblet.getFailedUrl(request);
		if (httpTestURL == null)
		{
			response.println("[no content available]");
			return;
		}
		byte[] content = httpTestURL.getRequestContent();
		int multipartFragmentNr = request.getParameterAsInt("multipartFragmentNr");
		if (multipartFragmentNr != -1)
			content = (byte[]) new RequestDispositionBuffer(content).getFragmentVector().elementAt(multipartFragmentNr);
		AnalyseLoadtestDownloadContentWeblet.sendContent(response, content, "download", request.getParameter("contentType"), request.getParameterAsInt("direct") == 1);
	}

}
