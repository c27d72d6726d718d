package syteto.webadmininterface;

import java.util.LinkedHashSet;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * The list of proposed test strings of the response content test popup: the text lines of the
 * recorded response content of the item (id), without markup. Clicking one puts it into the
 * string field of the popup's form and selects the string test.
 */
public class PopupModifyContentTestStringIframeWeblet implements HttpdWebletInterface {

	private static final int MAX_PROPOSALS = 100;
	private static final int MAX_LENGTH = 120;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {
		ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		ProxyDataRecord record = admin.getRecordVectorElementById(request.getParameterAsLong("id"));

		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function SetTestString(text) {");
		response.println("parent.document.mainForm.testString.value = text;");
		response.println("parent.document.mainForm.testMethod[2].checked = true;");
		response.println("}");
		response.println("// -->");
		response.println("</script>");

		LinkedHashSet<String> proposals = new LinkedHashSet<String>();
		if (record != null && record.hasHttpResponse() && record.getHttpResponse().hasContent() && record.getHttpResponse().isAsciiContent()) {
			String text = record.getHttpResponse().getContentString()
				.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "\n")
				.replaceAll("(?s)<[^>]*>", "\n");
			String[] lines = text.split("[\r\n]+");
			for (int i = 0; i < lines.length && proposals.size() < MAX_PROPOSALS; i++) {
				String line = lines[i].replaceAll("\\s+", " ").trim();
				if (line.length() > 0 && line.length() <= MAX_LENGTH)
					proposals.add(line);
			}
		}

		if (proposals.isEmpty())
			response.println("[no text in the response content]<BR>");
		for (String proposal : proposals)
			response.println("<A HREF=\"javascript:SetTestString('" + jsStringContent(proposal) + "')\">" + Lib.toHtmlText(proposal) + "</A><BR>");
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/** The text as the content of a quoted JavaScript string: all but letters, digits and blanks as \\u escapes. */
	private static String jsStringContent(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
