package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.util.Vector;

/**
 * The session cutter, shown in the main page instead of the recorded session while the
 * WebAdminHashtable flag "sessionCutter" is set: the pages of the recorded session (session 0) and
 * of the two sessions loaded beside it (1 and 2, the alternate record vectors of the proxy), each
 * loaded by PopupLoadDataWeblet. action=copyPage appends page "pageNr" of session "sessionIndex"
 * to the recorded session, action=deletePage deletes it from its session, action=close leaves the
 * session cutter.
 */
public class SessionCutterIframeWeblet implements HttpdWebletInterface {

	private static final String[] SESSION_NAMES = {"Recorded Session", "Session 1", "Session 2"};

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		String action = request.getParameterString("action");
		int sessionIndex = request.getParameterAsInt("sessionIndex");
		int pageNr = request.getParameterAsInt("pageNr");
		ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);

		DataRecordRequestHeaderIframeWeblet.printIframeHeader(request, response);
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function PopupLoadData(sessionIndex) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupLoadDataWeblet?sessionIndex=\" + sessionIndex, \"LoadData\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");

		if (action.equalsIgnoreCase("close")) {
			WebAdminHashtable.removeAttribute("sessionCutter");
			response.println("<script type=\"text/javascript\">");
			response.println("parent.location.href = \"/\";");
			response.println("</script>");
			response.println("</BODY>");
			response.println("</HTML>");
			return;
		}

		if (action.equalsIgnoreCase("copyPage") && sessionIndex > 0 && pageNr > 0) {
			Vector page = pc.getAlternatePage(sessionIndex - 1, pageNr);
			int pages = pc.getRecordPageBreakNumber();
			if (pages == 0)
				pc.setRecordVector(page);
			else
				pc.addPages(page, pages, false);
		}
		if (action.equalsIgnoreCase("deletePage") && pageNr > 0) {
			Vector pages = new Vector();
			pages.addElement(Integer.valueOf(pageNr));
			if (sessionIndex == 0)
				pc.deletePages(pages);
			else
				pc.deleteAlternatePages(sessionIndex - 1, pages);
		}

		response.println("<TABLE BORDER=0 CELLPADDING=4 CELLSPACING=0 WIDTH=100%><TR>");
		for (int s = 0; s < SESSION_NAMES.length; s++) {
			Vector records = (s == 0) ? pc.getRecordVector() : pc.getAlternateRecordVector(s - 1);
			response.println("<TD VALIGN=TOP WIDTH=33%>");
			printSession(request, response, s, records);
			response.println("</TD>");
		}
		response.println("</TR></TABLE>");
		response.println("&nbsp;<A HREF=\"" + request.getRequest() + "?action=close\"><B>Close Session Cutter</B></A>");
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * The table of the pages of a session (page number, description and number of URLs) with the
	 * links to delete a page and, for sessions 1 and 2, to copy it to the recorded session.
	 */
	private static void printSession(HttpRequest request, HttpResponse response, int sessionIndex, Vector records) {
		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
		response.println("<TR BGCOLOR=\"#A0A0A0\"><TD NOWRAP COLSPAN=3>&nbsp;<B>" + SESSION_NAMES[sessionIndex] + "</B>&nbsp;&nbsp;"
				+ "<A HREF=\"javascript:PopupLoadData(" + sessionIndex + ")\">Load</A>&nbsp;</TD></TR>");
		int pageNr = 0;
		String comment = null;
		int urls = 0;
		for (int i = 0; i <= records.size(); i++) {
			ProxyDataRecord record = (i < records.size()) ? (ProxyDataRecord) records.elementAt(i) : null;
			if (record == null || record.isDataTypePageBreak()) {
				if (pageNr > 0) {
					String url = request.getRequest() + "?sessionIndex=" + sessionIndex + "&pageNr=" + pageNr + "&action=";
					response.print("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><A HREF=\"" + url + "deletePage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete Page\"></A></TD>");
					response.print("<TD NOWRAP WIDTH=100%>&nbsp;Page #" + pageNr + ": " + Lib.toHtmlText(comment == null ? "" : comment) + " (" + urls + " URLs)&nbsp;</TD>");
					response.println("<TD NOWRAP>" + (sessionIndex > 0 ? "<A HREF=\"" + url + "copyPage\" TITLE=\"Copy Page to Recorded Session\">Copy</A>" : "&nbsp;") + "</TD></TR>");
				}
				if (record == null)
					break;
				pageNr++;
				comment = record.getHttpPageBreak().getComment();
				urls = 0;
			}
			else if (record.isDataTypeHttpData())
				urls++;
		}
		response.println("</TABLE>");
	}
}
