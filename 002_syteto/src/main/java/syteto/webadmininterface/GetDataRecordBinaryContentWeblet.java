package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;

/**
 * Sends the recorded response content of one record (uncompressed) with its content type, for an
 * IMG or EMBED of the details pages, or as a file to save when download=1. The record is selected
 * by "index" (record of the proxy) or by "displayIndex" (display list of the session).
 */
public class GetDataRecordBinaryContentWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		ProxyDataRecord dataRecord = null;
		int index = request.getParameterAsInt("index");
		if (index != -1) {
			ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			dataRecord = pc.getRecordVectorElement(index);
		}
		int displayIndex = request.getParameterAsInt("displayIndex");
		if (index == -1 && displayIndex != -1) {
			DisplayListCache dlc = new DisplayListCache();
			dlc.getFromSession(request);
			dataRecord = dlc.get(displayIndex).getProxyDataRecord();
		}

		syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();
		byte[] content = httpResponse.hasContent() ? httpResponse.getDecompressedContent() : new byte[0];

		if (request.getParameterAsInt("download") == 1) {
			setDownload(response, downloadFileName(dataRecord.getHttpRequest(), "response.dat"));
		}
		else {
			String contentType = httpResponse.getHeaderField("Content-Type");
			response.setContentType(contentType != null ? contentType : "application/octet-stream");
		}
		response.setContent(content);
	}

	/**
	 * The last part of the path of the recorded url, or the default when the path ends with '/'.
	 */
	static String downloadFileName(syteto.proxysniffer.HttpRequest httpRequest, String defaultName) {
		String file = httpRequest.getPlainFile();
		if (file == null || file.endsWith("/"))
			return defaultName;
		return file.substring(file.lastIndexOf('/') + 1);
	}

	/**
	 * Header fields that make the browser save the content as a file.
	 */
	static void setDownload(HttpResponse response, String fileName) {
		response.setContentType("application/force-download; name=\"" + fileName + "\"");
		response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
		response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");
	}
}
