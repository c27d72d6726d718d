package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.util.Vector;

/**
 * Iframe page showing the recorded request content of the record at "displayIndex": text content
 * line by line (the details page takes the text selected here for a var assigner), binary content
 * as its size only.
 */
public class DataRecordRequestContentIframeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpRequest httpRequest = dlc.get(displayIndex).getProxyDataRecord().getHttpRequest();

		DataRecordRequestHeaderIframeWeblet.printIframeHeader(request, response);

		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
		if (httpRequest.isAsciiContent()) {
			Vector lines = httpRequest.getContentStringVector();
			for (int i=0; i<lines.size(); ++i) {
				response.println("<TR>");
				response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" ALIGN=RIGHT VALIGN=TOP>&nbsp;"+(i+1)+"&nbsp;</TD>");
				response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;" + Lib.toHtmlText((String) lines.elementAt(i), true) + "&nbsp;</TD>");
				response.println("</TR>");
			}
		}
		else {
			response.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Binary Data: " + Lib.formatInt(httpRequest.getContentLength()) + " Bytes&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");

		response.println("</BODY>");
		response.println("</HTML>");
	}
}
