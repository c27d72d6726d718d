package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Iframe page extracting the forms of the HTML response content of the record at "displayIndex":
 * for each form (in document order) its start tag, then its INPUT, SELECT and TEXTAREA fields with
 * their names and values.
 */
public class DataRecordResponseFormsIframeWeblet implements HttpdWebletInterface {

	private static final Pattern FORM = Pattern.compile("(?is)(<form\\b[^>]*>)(.*?)(</form\\s*>|$)");
	private static final Pattern FIELD = Pattern.compile("(?is)<(input|select|textarea)\\b[^>]*>");

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpResponse httpResponse = dlc.get(displayIndex).getProxyDataRecord().getHttpResponse();

		DataRecordRequestHeaderIframeWeblet.printIframeHeader(request, response);

		String html = DataRecordResponseHyperlinkIframeWeblet.htmlWithoutComments(httpResponse);
		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
		Matcher form = FORM.matcher(html);
		int formNo = 0;
		while (form.find()) {
			formNo++;
			response.println("<TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP ALIGN=RIGHT>&nbsp;<B>" + formNo + "</B>&nbsp;</TD>");
			response.println("<TD NOWRAP COLSPAN=2>&nbsp;<B>" + Lib.toHtmlText(form.group(1), true) + "</B>&nbsp;</TD></TR>");
			Matcher field = FIELD.matcher(form.group(2));
			while (field.find()) {
				String tag = field.group();
				String name = DataRecordResponseHyperlinkIframeWeblet.attribute(tag, "name");
				String value = DataRecordResponseHyperlinkIframeWeblet.attribute(tag, "value");
				response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;" + field.group(1).toUpperCase() + "&nbsp;</TD>");
				response.println("<TD NOWRAP>&nbsp;" + (name != null ? Lib.toHtmlText(name, true) : "") + "&nbsp;</TD>");
				response.println("<TD NOWRAP>&nbsp;" + (value != null ? Lib.toHtmlText(value, true) : "") + "&nbsp;</TD></TR>");
			}
		}
		response.println("</TABLE>");

		response.println("</BODY>");
		response.println("</HTML>");
	}
}
