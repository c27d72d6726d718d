/*
 * Serves a popup page that removes the alert configuration held on one exec agent or, when the id
 * is -999, on every exec agent in the WebAdmin connection list. The page works in two steps on one
 * URL. A request without an action shows a confirmation form that posts back with action=doDelete
 * and the same execAgentId. The second request prints a hint to refresh the local alert
 * configuration window, then calls deleteExecAgentAlertConfig per agent and maps each returned
 * integer code to a message. Every path that returns normally writes the header first and the
 * footer last.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Implements the weblet interface, so the server calls execute once per request.
 */
public class PopupPersonalSettingsAlertConfigurationDeleteConfOnExecAgentWeblet implements HttpdWebletInterface {

	/**
	 * Dispatches on the action parameter: empty shows the confirmation, doDelete performs the
	 * deletion, and any other value produces only header and footer.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties props)throws Exception {
		/* ARGUMENT:
		 * look in request string for "?execAgentId=<id>"
		 */
		long execAgentId = request.getParameterAsLong("execAgentId");
		/* HTML header */
		htmlHeader(request, response, execAgentId);
		/* workflow  */
		String action = request.getParameterString("action");
		// An empty action is the first visit; no agent is contacted before the user confirms.
		if (action.length() == 0) {
			/* show confirmation question */
			ExecAgentConnectDataItem execAgentDataItem = null;
			String execAgentDescription;
			// -999 selects all agents, so the confirmation names no specific agent and skips the
			// id lookup.
			if (execAgentId == -999L) {
				execAgentDescription = "[All Exec Agents]";
			}
			else {
				execAgentDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
				// An unknown id ends the page after the error and footer, so no delete form is
				// offered for it.
				if (execAgentDataItem == null) {
					response.println("<B>Error: Invalid Exec Agent, ID = "+execAgentId+"</B><BR>");
					htmlFooter(response);
					return;
				}
				// Quoted here and escaped once when printed in the form row.
				execAgentDescription = "\""+execAgentDataItem.getDescription()+"\"";
			}
			// Posts back to the same path; the hidden fields route the second request into the
			// doDelete branch. For example, id 3 posts action=doDelete and execAgentId=3.
			response.println("<FORM style=\"display:inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"POST\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doDelete\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
			response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
			response.println("<TR>");
			response.println("<TD NOWRAP><B>Delete Alert Configuration on Exec Agent "+Lib.toHtmlText(execAgentDescription)+"&nbsp;?</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Confirm Delete: Continue\"></TD>");
			response.println("</TR>");
			response.println("</TABLE>");
			response.println("</FORM>");
			/* HTML footer */
			htmlFooter(response);
			return;
		}
		else if (action.equalsIgnoreCase("doDelete")) {
			// The hint is printed before any agent is contacted, so it appears even if every
			// deletion fails.
			response.println("<B><FONT COLOR=\"RED\">Hint: you should now click on the Refresh Icon in the \"Alert Notifications - Local Alert Configuration\" window.</FONT></B><BR>");
			response.println("<HR SIZE=1>"); 
			// A single id is validated again inside the helper, because the posted value may no
			// longer match a known agent.
			if (execAgentId != -999L) {
				deleteAlertConfigurationOnExecAgent(request, response, execAgentId);
			}
			else {
				/* delete on all exec agents */
				ExecAgentConnectDataItem[] execAgentConnectDataListItems = WebAdmin.getExecAgentConnectDataList().getDataItemList();
				// Agents are processed in list order. Each call reports its own errors, so a
				// failure on one agent does not stop the others, and an empty list prints only the
				// hint.
				for (int i=0; i < execAgentConnectDataListItems.length; i++) {
					// Separators go only between agents, so two agents give one extra rule after
					// the hint's rule.
					if (i > 0) response.println("<HR SIZE=1>"); 
					deleteAlertConfigurationOnExecAgent(request, response, execAgentConnectDataListItems[i].getId());
				}
			}
		}
		/* HTML footer */
		htmlFooter(response);
	}

	/**
	 * Builds the same page frame as the copy popup, with a delete-specific title and heading; the
	 * Help icon opens the alert notifications help page.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response, long execAgentId) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Delete Alert Configuration</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAlertNotifications.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println(""); /* EMPTY LINE */
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		/* page header */
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Delete Alert Configuration on Exec Agent</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		// The refresh link carries only execAgentId and no action, so reloading shows the
		// confirmation again rather than repeating the delete.
		response.println("<TD ALIGN=CENTER><A HREF=\""+Lib.toHtmlText(request.getRequest())+"?execAgentId="+execAgentId+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
	}
	
	/**
	 * Closes the elements opened by the header; each exit path of execute calls it exactly once.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * Looks up the agent, prints a heading, asks a new ExecAgentNetCmd to delete its alert
	 * configuration and translates the integer result into a message, reporting problems as HTML
	 * instead of throwing.
	 */
	private void deleteAlertConfigurationOnExecAgent(HttpRequest request, HttpResponse response, long execAgentId) {
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		if (execAgentConnectDataItem == null) {
			response.println("<B>Error: Invalid Exec Agent, ID = "+execAgentId+"</B><BR>");
			return;
		}
		/* now, delete on selected exec agent */
		response.println("<B>Delete Alert Configuration on Exec Agent \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\"</B> ...<BR>");
		response.println("&nbsp;<BR>");
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		// -1 is only an initial value: the call either overwrites it or throws, and the exception
		// path returns before the switch.
		int delAlertConfigurationStatus = -1;
		try {
			delAlertConfigurationStatus = execAgentNetCmd.deleteExecAgentAlertConfig();
		}
		catch (Exception execAgentException) {
			response.println("Error: Communication with Exec Agent \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\" failed.<BR>");
			response.println(Lib.toHtmlText(""+execAgentException)+"<BR>");
			return;
		}
		// Code 0 is success, 1 means nothing was stored and is shown as acceptable, 2 is a failed
		// delete, and any other value is printed raw as an internal error.
		switch (delAlertConfigurationStatus) {
		case 0:
			response.println("... successfully deleted.<BR>");
			break;
		case 1:
			response.println("... no alert configuration data found on \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\" (ok).<BR>");
			break;
		case 2:
			response.println("Error: unable to delete alert configuration data on \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\".<BR>");
			break;
		default:
			response.println("Internal Error: delete status = "+delAlertConfigurationStatus+"<BR>");
		}

	}

}
