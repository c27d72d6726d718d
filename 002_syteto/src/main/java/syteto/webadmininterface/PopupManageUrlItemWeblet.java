package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Lib;

/**
 * Popup of the main recorder view for the recorded URL "dataRecordId": inserts a page break
 * (page description, user's think time and its randomness) before or after the URL on
 * action=addPageBreak, then reloads the main window and closes.
 */
public class PopupManageUrlItemWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		long id = request.getParameterAsLong("dataRecordId");
		String action = request.getParameterString("action");

		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		DisplayListCacheItem item = dlc.getItem(id);

		PopupDeleteUrlWeblet.htmlHeader(request, response, "Insert Page Break");

		if (item == null) {
			response.println("<B><FONT COLOR=\"RED\">Recorded item no longer valid !</FONT></B>");
			PopupDeleteUrlWeblet.htmlFooter(response);
			return;
		}

		if (action.equalsIgnoreCase("addPageBreak")) {
			boolean before = request.getParameterString("addPageBreakAction").equalsIgnoreCase("before");
			String comment = request.getParameterString("comment").trim();
			long delayMillis = request.getParameterAsInt("delay") * 1000L;
			int randomization = request.getParameterAsInt("randomization");
			ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			pc.addPageBreakById(id, before, comment, delayMillis, null, randomization);
			WebAdminHashtable.putLong("PageBreakDelayMillis", delayMillis);
			WebAdminHashtable.putInt("PageBreakRandomisation", randomization);
			response.println("<B>Page Break inserted</B><BR>");
			PopupDeleteUrlWeblet.htmlReloadMainWindowAndClose(response);
			PopupDeleteUrlWeblet.htmlFooter(response);
			return;
		}

		syteto.proxysniffer.HttpRequest httpRequest = item.getProxyDataRecord().getHttpRequest();
		response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 WIDTH=100%>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;<B>Item " + item.getDisplayIndex() + ":&nbsp;&nbsp;"
				+ Lib.toHtmlText(httpRequest.getHttpMethod()) + " " + Lib.toHtmlText(httpRequest.getUrl()) + "</B>&nbsp;</TD></TR>");
		response.println("</TABLE>");

		long delaySeconds = WebAdminHashtable.getLong("PageBreakDelayMillis", 0L) / 1000;
		int randomization = WebAdminHashtable.getInt("PageBreakRandomisation", 35);
		response.println("<FORM ACTION=\"" + request.getRequest() + "\" METHOD=POST style=\"margin-top:15px\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addPageBreak\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + id + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
		response.println("<TR><TD NOWRAP>Insert Page Break&nbsp;&nbsp;<SELECT NAME=\"addPageBreakAction\" SIZE=\"1\">"
				+ "<OPTION VALUE=\"before\" SELECTED>before<OPTION VALUE=\"after\">after</SELECT>&nbsp;&nbsp;Item " + item.getDisplayIndex() + "</TD></TR>");
		response.println("<TR><TD NOWRAP>Page Description:</TD></TR>");
		response.println("<TR><TD NOWRAP><INPUT TYPE=TEXT NAME=\"comment\" SIZE=30 MAXLENGTH=80></TD></TR>");
		response.print("<TR><TD NOWRAP>User's Think Time:&nbsp;&nbsp;<SELECT NAME=\"delay\" SIZE=\"1\">");
		for (int i = 0; i <= 900; i += (i < 20 ? 1 : i < 60 ? 5 : i < 300 ? 30 : 60))
			response.print("<OPTION " + (i == delaySeconds ? "SELECTED " : "") + "VALUE=\"" + i + "\">" + i + "</OPTION>");
		response.println("</SELECT> seconds</TD></TR>");
		response.print("<TR><TD NOWRAP>User's Think Time Randomness:&nbsp;&nbsp;<SELECT NAME=\"randomization\" SIZE=\"1\">");
		for (int i = 0; i <= 100; i += 5)
			response.print("<OPTION " + (i == randomization ? "SELECTED " : "") + "VALUE=\"" + i + "\">&plusmn;" + i + "%</OPTION>");
		response.println("</SELECT></TD></TR>");
		response.println("</TABLE>");
		response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Insert Page Break\">");
		response.println("</FORM>");
		PopupDeleteUrlWeblet.htmlFooter(response);
	}
}
