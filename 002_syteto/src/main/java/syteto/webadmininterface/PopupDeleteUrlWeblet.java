package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * Popup of the main recorder view: asks to delete the recorded URL "startDataRecordId" and deletes
 * it on action=delete, then reloads the main window and closes.
 */
public class PopupDeleteUrlWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		long id = request.getParameterAsLong("startDataRecordId");
		String action = request.getParameterString("action");

		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		DisplayListCacheItem item = dlc.getItem(id);

		htmlHeader(request, response, "Delete URL");

		if (item == null) {
			response.println("<B><FONT COLOR=\"RED\">Recorded item no longer valid !</FONT></B>");
			htmlFooter(response);
			return;
		}

		if (action.equalsIgnoreCase("delete")) {
			ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			pc.deleteItemById(id);
			response.println("<B>URL deleted</B><BR>");
			htmlReloadMainWindowAndClose(response);
			htmlFooter(response);
			return;
		}

		ProxyDataRecord dataRecord = item.getProxyDataRecord();
		syteto.proxysniffer.HttpRequest httpRequest = dataRecord.getHttpRequest();
		response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 WIDTH=100%>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;<B>Item " + item.getDisplayIndex() + ":&nbsp;&nbsp;"
				+ Lib.toHtmlText(httpRequest.getHttpMethod()) + " " + Lib.toHtmlText(httpRequest.getUrl()) + "</B>&nbsp;</TD></TR>");
		response.println("</TABLE>");
		confirmForm(request, response, id, "Delete URL");
		htmlFooter(response);
	}

	/**
	 * The form that posts action=delete for the record back to the popup.
	 */
	static void confirmForm(HttpRequest request, HttpResponse response, long id, String buttonText) {
		response.println("<FORM ACTION=\"" + request.getRequest() + "\" METHOD=POST style=\"margin-top:15px\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"delete\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"startDataRecordId\" VALUE=\"" + id + "\">");
		response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"" + buttonText + "\">");
		response.println("</FORM>");
	}

	/**
	 * Head, scripts and title bar (with a close button) of the popups of the main recorder view.
	 */
	static void htmlHeader(HttpRequest request, HttpResponse response, String title) {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: " + title + "</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">" + title + "</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR><TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD></TR>");
		response.println("<TR><TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD></TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
	}

	/**
	 * Reloads the main window (the recorder view) and closes the popup after a moment.
	 */
	static void htmlReloadMainWindowAndClose(HttpResponse response) {
		response.println("&nbsp;<BR>");
		response.println("<FONT COLOR=\"RED\">[Window closes automatically]</FONT>");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("if (window.opener && !window.opener.closed) window.opener.parent.location.reload();");
		response.println("window.setTimeout(\"PopupWindowClose()\", 2000);");
		response.println("// -->");
		response.println("</script>");
	}

	static void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}
}
