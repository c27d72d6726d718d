package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * Sends the recorded request content of the record at "displayIndex" (display list of the session)
 * as a file to save.
 */
public class GetDataRecordRequestContentWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpRequest httpRequest = dlc.get(displayIndex).getProxyDataRecord().getHttpRequest();

		byte[] content = httpRequest.getContent();
		GetDataRecordBinaryContentWeblet.setDownload(response, "request-" + GetDataRecordBinaryContentWeblet.downloadFileName(httpRequest, "content") + ".dat");
		response.setContent(content != null ? content : new byte[0]);
	}
}
