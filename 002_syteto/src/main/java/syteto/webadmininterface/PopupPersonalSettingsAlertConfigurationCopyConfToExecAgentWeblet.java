/*
 * Serves a popup page that copies the locally stored alert configuration to one exec agent or,
 * when the id is -999, to every exec agent in the WebAdmin connection list. The page works in two
 * steps on one URL. A request without an action renders a confirmation form that posts back to the
 * same path with action=doCopy and the same execAgentId. That second request reads the
 * configuration from disk once and pushes it to each target through ExecAgentNetCmd, printing each
 * agent's outcome inline. Every path that returns normally writes the page header first and the
 * footer last.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.AlertConfig;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Implements the weblet interface, so the server calls execute once per request.
 */
public class PopupPersonalSettingsAlertConfigurationCopyConfToExecAgentWeblet implements HttpdWebletInterface {

	/**
	 * Dispatches on the action parameter: empty shows the confirmation step, doCopy performs the
	 * copy, and any other value yields a page with only header and footer.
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
		// An empty action is the first visit; nothing is sent to any agent until the user confirms
		// through the form below.
		if (action.length() == 0) {
			/* show confirmation question */
			ExecAgentConnectDataItem execAgentDataItem = null;
			String execAgentDescription;
			// -999 selects all agents, so no lookup is made and no per-id validation happens at
			// this step.
			if (execAgentId == -999L) {
				execAgentDescription = "[All Exec Agents]";
			}
			else {
				execAgentDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
				// An unknown id gets the error message and the footer, then returns early, so no
				// confirmation form is offered for it.
				if (execAgentDataItem == null) {
					response.println("<B>Error: Invalid Exec Agent, ID = "+execAgentId+"</B><BR>");
					htmlFooter(response);
					return;
				}
				// The quotes are added here and the whole string is escaped once when printed, so
				// the description is not escaped twice.
				execAgentDescription = "\""+execAgentDataItem.getDescription()+"\"";
			}
			// The form posts back to the same request path, and the hidden fields carry the action
			// and id. For example, execAgentId=7 posts action=doCopy and execAgentId=7, landing in
			// the branch below.
			response.println("<FORM style=\"display:inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"POST\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doCopy\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
			response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
			response.println("<TR>");
			response.println("<TD NOWRAP><B>Copy local Alert Configuration to Exec Agent "+Lib.toHtmlText(execAgentDescription)+"&nbsp;?</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Confirm Copy: Continue\"></TD>");
			response.println("</TR>");
			response.println("</TABLE>");
			response.println("</FORM>");
			/* HTML footer */
			htmlFooter(response);
			return;
		}
		else if (action.equalsIgnoreCase("doCopy")) {
			/* Read local alert configuration from disk */
			AlertConfig alertConfig = AlertConfig.readFromDisk();
			/* now, copy to selected exec agent */
			if (execAgentId != -999L) {
				// The helper repeats the id lookup because the posted id may no longer match a
				// known agent.
				copyAlertConfigurationToExecAgent(request, response, alertConfig, execAgentId);
			}
			else {
				/* copy to all exec agents */
				ExecAgentConnectDataItem[] execAgentConnectDataListItems = WebAdmin.getExecAgentConnectDataList().getDataItemList();
				// Each agent is handled independently; the helper reports its own errors and
				// returns, so one failing agent does not stop the rest. An empty list prints
				// nothing between header and footer.
				for (int i=0; i < execAgentConnectDataListItems.length; i++) {
					// The rule goes only between entries: three agents give two separators.
					if (i > 0) response.println("<HR SIZE=1>"); 
					copyAlertConfigurationToExecAgent(request, response, alertConfig, execAgentConnectDataListItems[i].getId());
				}
			}
		}
		/* HTML footer */
		htmlFooter(response);
	}

	/**
	 * Writes the head, the popup helper scripts and the toolbar with Help, Refresh and Close
	 * icons, ending with a horizontal rule before the page content.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response, long execAgentId) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Copy Local Alert Configuration</TITLE>");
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
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Copy Local Alert Configuration to Exec Agent</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		// The refresh link rebuilds the URL with only execAgentId and no action, so refreshing
		// returns to the confirmation step instead of repeating the copy.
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
	 * Closes the BODY and HTML elements opened by the header; each exit path of execute calls it
	 * once.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * Looks up the agent, prints a heading, sends the configuration through a fresh
	 * ExecAgentNetCmd and prints one of four outcomes: invalid id, communication failure, save
	 * failure or success. Failures are written as HTML rather than rethrown.
	 */
	private void copyAlertConfigurationToExecAgent(HttpRequest request, HttpResponse response, AlertConfig alertConfig, long execAgentId) {
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		if (execAgentConnectDataItem == null) {
			response.println("<B>Error: Invalid Exec Agent, ID = "+execAgentId+"</B><BR>");
			return;
		}
		/* now, copy to selected exec agent */
		response.println("<B>Copy Alert Configuration to Exec Agent \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\"</B> ...<BR>");
		response.println("&nbsp;<BR>");
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		// Starts as false and becomes true only when the call returns true.
		boolean setAlertConfigurationStatus = false;
		try {
			setAlertConfigurationStatus = execAgentNetCmd.setExecAgentAlertConfig(alertConfig);
		}
		catch (Exception execAgentException) {
			response.println("Error: Communication with Exec Agent \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\" failed.<BR>");
			response.println(Lib.toHtmlText(""+execAgentException)+"<BR>");
			return;
		}
		// The call returned normally but reported false, which is shown as a save failure on the
		// agent, distinct from the communication error above.
		if (!setAlertConfigurationStatus) {
			response.println("Error: Saving the Alert Configuration failed on \""+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+"\".<BR>");
			return;
		}
		response.println("... successfully completed.<BR>");
	}

}
