package syteto.webadmininterface;

import com.room4me.xml.SmallXMLParserHTML;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

/**
 * Iframe page of the XML response content popup: the XML response content of the record at
 * "displayIndex", parsed and indented, next to line numbers. Each element and attribute links to
 * callXmlVarExtractor of the popup.
 */
public class DataRecordResponseXmlContentIframeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpResponse httpResponse = dlc.get(displayIndex).getProxyDataRecord().getHttpResponse();

		DataRecordRequestHeaderIframeWeblet.printIframeHeader(request, response);
		printXml(response, httpResponse.getContentString(), "javascript:parent.callXmlVarExtractor('{$params}')");
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * Prints the XML as a table of line numbers and the parsed, linked document; XML that does not
	 * parse is shown as text below a warning.
	 */
	static void printXml(HttpResponse response, String xml, String linkTemplate) {
		SmallXMLParserHTML xmlParser;
		String xmlAsHtmlText;
		try {
			xmlParser = new SmallXMLParserHTML(xml, linkTemplate);
			xmlAsHtmlText = xmlParser.getXMLAsText();
		}
		catch (Exception e) {
			response.print("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
			response.println("<TR BGCOLOR=\"#EEA9A9\"><TD NOWRAP><B>Proxy Sniffer Warning: invalid XML Data Format</B></TD></TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + Lib.toHtmlText(xml) + "</TD></TR>");
			response.print("</TABLE>");
			return;
		}

		response.print("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
		response.print("<TR BGCOLOR=\"#EEEEEE\">");

		int lineCount = xmlParser.getNewLineCount() + 1;
		int lineCountLen = ("" + lineCount).length();
		response.print("<TD NOWRAP VALIGN=TOP><SPAN STYLE=\"font-family:monospace\">");
		for (int i=1; i < lineCount; ++i) {
			String lineNo = "" + i;
			while (lineNo.length() < lineCountLen)
				lineNo = " " + lineNo;
			response.print(Lib.toHtmlText(lineNo, true) + "<BR>");
		}
		response.print("</SPAN></TD>");

		response.print("<TD NOWRAP VALIGN=TOP><SPAN STYLE=\"font-family:monospace\">");
		response.print(xmlAsHtmlText);
		response.print("</SPAN></TD>");
		response.print("</TR></TABLE>");
	}
}
