package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * Iframe page of the XML request content popup: the XML request content of the record at
 * "displayIndex", parsed and indented, next to line numbers. Each element and attribute links to
 * callXmlVarAssigner of the popup.
 */
public class DataRecordRequestXmlContentIframeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpRequest httpRequest = dlc.get(displayIndex).getProxyDataRecord().getHttpRequest();

		DataRecordRequestHeaderIframeWeblet.printIframeHeader(request, response);
		DataRecordResponseXmlContentIframeWeblet.printXml(response, httpRequest.getContentString(), "javascript:parent.callXmlVarAssigner('{$params}')");
		response.println("</BODY>");
		response.println("</HTML>");
	}
}
