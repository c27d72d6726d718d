package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;

/**
 * Shows the recorded HTML response content of one record as a web page in its own browser window.
 * The record is selected by "id" (unique id of the record in the proxy) or by "displayIndex"
 * (display list of the session).
 */
public class DataRecordResponseContentDisplayBrowserWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		ProxyDataRecord dataRecord;
		long id = request.getParameterAsLong("id");
		if (id != -1) {
			ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			dataRecord = pc.getRecordVectorElementById(id);
		}
		else {
			DisplayListCache dlc = new DisplayListCache();
			dlc.getFromSession(request);
			dataRecord = dlc.get(request.getParameterAsInt("displayIndex")).getProxyDataRecord();
		}

		syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();
		String contentType = httpResponse.getHeaderField("Content-Type");
		response.setContentType(contentType != null ? contentType : "text/html");
		response.setContent(httpResponse.hasContent() ? httpResponse.getDecompressedContent() : new byte[0]);
	}
}
