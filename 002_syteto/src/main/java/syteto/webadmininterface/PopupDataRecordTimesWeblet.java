package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * Popup of the main recorder view showing the measured times of the recorded URL at
 * "displayIndex": its start offset in the page ("timeOffset", ms), the time to open the network
 * connection, to send the request, to receive the response header and the content, and the total.
 */
public class PopupDataRecordTimesWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		long timeOffset = request.getParameterAsLong("timeOffset");

		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);

		PopupDeleteUrlWeblet.htmlHeader(request, response, "Item " + displayIndex + " / Measured Times");

		if (!dlc.indexIsValid(displayIndex)) {
			response.println("<B><FONT COLOR=\"RED\">Recorded item no longer valid !</FONT></B>");
			PopupDeleteUrlWeblet.htmlFooter(response);
			return;
		}
		ProxyDataRecord dataRecord = dlc.get(displayIndex).getProxyDataRecord();
		syteto.proxysniffer.HttpRequest httpRequest = dataRecord.getHttpRequest();
		syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();

		response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 WIDTH=100%>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP COLSPAN=2>&nbsp;<B>" + Lib.toHtmlText(httpRequest.getHttpMethod()) + " "
				+ Lib.toHtmlText(httpRequest.getUrl()) + "</B>&nbsp;</TD></TR>");
		timeRow(response, "Start Offset in Page", timeOffset);
		timeRow(response, "Network Connect Time", httpRequest.getSocketOpenTime());
		timeRow(response, "Request Transmit Time", httpRequest.getRequestTransmitTime());
		if (httpResponse != null) {
			timeRow(response, "Response Header Receive Time", httpResponse.getHeaderReceiveTime());
			timeRow(response, "Response Content Wait Time", httpResponse.getContentWaitTime());
			timeRow(response, "Response Content Receive Time", httpResponse.getContentReceiveTime());
			if (httpRequest.getRequestStartDate() != null && httpResponse.getResponseEndDate() != null)
				timeRow(response, "Total Time", httpResponse.getResponseEndDate().getTime() - httpRequest.getRequestStartDate().getTime());
		}
		response.println("</TABLE>");
		PopupDeleteUrlWeblet.htmlFooter(response);
	}

	private static void timeRow(HttpResponse response, String label, long millis) {
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;" + label + "&nbsp;</TD><TD NOWRAP ALIGN=RIGHT>&nbsp;"
				+ (millis < 0 ? "-" : Lib.formatInt((int) millis) + " ms") + "&nbsp;</TD></TR>");
	}
}
