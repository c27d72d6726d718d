package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.util.Vector;

/**
 * Iframe page listing the recorded request line (bold) and header fields of the record at
 * "displayIndex" as a numbered table.
 */
public class DataRecordRequestHeaderIframeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpRequest httpRequest = dlc.get(displayIndex).getProxyDataRecord().getHttpRequest();

		printIframeHeader(request, response);

		// the request line, then the header fields
		Vector vHeader = httpRequest.getHeader();
		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
		String requestLine = httpRequest.getHttpMethod() + " " + httpRequest.getUri() + " " + httpRequest.getHttpProtocolVersion();
		response.println("<TR>");
		response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" ALIGN=RIGHT>&nbsp;1&nbsp;</TD>");
		response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>" + Lib.toHtmlText(requestLine, true) + "</B>&nbsp;</TD>");
		response.println("</TR>");
		for (int i=0; vHeader != null && i<vHeader.size(); ++i) {
			response.println("<TR>");
			response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" ALIGN=RIGHT>&nbsp;"+(i+2)+"&nbsp;</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;" + Lib.toHtmlText((String) vHeader.elementAt(i), true) + "&nbsp;</TD>");
			response.println("</TR>");
		}
		response.println("</TABLE>");

		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * The head and body start of the iframe pages of the record details (no margins).
	 */
	static void printIframeHeader(HttpRequest request, HttpResponse response) {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));
	}
}
