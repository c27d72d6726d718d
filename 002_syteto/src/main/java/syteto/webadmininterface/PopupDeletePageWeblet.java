package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Lib;

/**
 * Popup of the main recorder view: lists the URLs of the page whose page break is
 * "startDataRecordId" and on action=delete deletes the page with its URLs, then reloads the main
 * window and closes.
 */
public class PopupDeletePageWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		long id = request.getParameterAsLong("startDataRecordId");
		String action = request.getParameterString("action");

		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		DisplayListCacheItem item = dlc.getItem(id);

		PopupDeleteUrlWeblet.htmlHeader(request, response, "Delete Page");

		if (item == null || !item.getProxyDataRecord().isDataTypePageBreak()) {
			response.println("<B><FONT COLOR=\"RED\">Recorded item no longer valid !</FONT></B>");
			PopupDeleteUrlWeblet.htmlFooter(response);
			return;
		}

		if (action.equalsIgnoreCase("delete")) {
			ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			pc.deletePageById(id);
			response.println("<B>Page deleted</B><BR>");
			PopupDeleteUrlWeblet.htmlReloadMainWindowAndClose(response);
			PopupDeleteUrlWeblet.htmlFooter(response);
			return;
		}

		String comment = item.getProxyDataRecord().getHttpPageBreak().getCommentOrBlank();
		String[] urls = dlc.getUrlsOfPage(id);
		response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 WIDTH=100%>");
		response.println("<TR BGCOLOR=\"#96B3DE\"><TD NOWRAP COLSPAN=2>&nbsp;<B>Page #" + dlc.getItemPageNumber(item.getDisplayIndex()) + ": "
				+ Lib.toHtmlText(comment) + "</B>&nbsp;(" + urls.length + " URLs)</TD></TR>");
		for (int i = 0; i < urls.length; i++)
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP ALIGN=RIGHT>&nbsp;" + (i + 1) + "&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(urls[i]) + "&nbsp;</TD></TR>");
		response.println("</TABLE>");
		PopupDeleteUrlWeblet.confirmForm(request, response, id, "Delete Page");
		PopupDeleteUrlWeblet.htmlFooter(response);
	}
}
