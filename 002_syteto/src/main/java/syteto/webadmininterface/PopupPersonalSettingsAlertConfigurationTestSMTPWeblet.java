/*
 * Renders a popup page that sends a test email alert through the SMTP server device in the saved
 * alert configuration and reports the result for each Exec Agent. The flow in execute matches the
 * SMS test: it reads the configuration, writes the header and checks the device. It then sends
 * from the requested agent or, for -999, from every configured agent. sendTestMessageFromExecAgent
 * also builds an HTML body that references a GIF logo by content id. It reads that GIF from the
 * classpath into bytes and attaches it under the same id. Then it sends through the agent and
 * prints the status and transcript. If the image cannot be read, the mail is still sent, without
 * the logo.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertConfigGenericNotificationEmbeddedHtmlImage;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.Lib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PopupPersonalSettingsAlertConfigurationTestSMTPWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProps) throws Exception {
		// Reloaded on each request, and the one instance serves every agent's send.
		AlertConfig ac = AlertConfig.readFromDisk();
		
		// The value is echoed into the Refresh link by htmlHeader, so a reload repeats this exact
		// test.
		long testNotificationExecAgentId = request.getParameterAsLong("testNotificationExecAgentId"); 
		htmlHeader(request, response, testNotificationExecAgentId);
		// The page head is already written, so the error message appears inside a complete page.
		if (!ac.getNotificationDevices().getSMTPServerDevice().deviceIsReady()) {
			// Validate data for completeness and correctness
			response.println("<B>Input Error: SMTP Server device incompletely configured.</B><BR>");
			htmlFooter(response);
			return;
		}
		
		// Send test message from specified Exec Agent (real Exec Agent) or -999 (Web Admin)
		if (testNotificationExecAgentId != -999) {
			sendTestMessageFromExecAgent(request, response, ac, testNotificationExecAgentId );
		} else {
			// Send test message from WebAdmin for all specfied and defined Exec Agents
			ExecAgentConnectDataItem[] execAgentList = WebAdmin.getExecAgentConnectDataList().getDataItemList();
			// Each agent gets its own section, separated by rules. Sends run in sequence, and
			// communication errors are handled per agent.
			for (int i=0; i < execAgentList.length; i++) {
				if (i > 0) response.println("<HR SIZE=1>");
				sendTestMessageFromExecAgent(request, response, ac, execAgentList[i].getId());
			}
		}
		
		htmlFooter(response);
	}
	
	private void htmlHeader(HttpRequest request, HttpResponse response, long testNotificationExecAgentId) throws IOException {
    	response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Send Email Alert to SMTP Server</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        
        // JavaScript-Functions
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpDeleteUrl.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        response.println("");
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("}");
        response.println("// -->");
        response.println("</script>");        
        
        // Headline and icon menue
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Test: Send Email Alert to SMTP Server</SPAN></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        // Reloading through this link sends another test mail rather than only refreshing the
        // display.
        response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?testNotificationExecAgentId=" + testNotificationExecAgentId + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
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
	 * Closes the BODY opened in htmlHeader and the document.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * Prints an error line and returns early for an unknown id, a communication failure or a
	 * missing transcript, so the caller's loop continues.
	 */
	private void sendTestMessageFromExecAgent(HttpRequest request, HttpResponse response, AlertConfig ac, long agentId) throws IOException {
		// Get specified Exec Agent connect data
		ExecAgentConnectDataItem execAgt = WebAdmin.getExecAgentConnectDataList().getDataItem(agentId);
		if (execAgt == null) {
			response.println("<B>Error: Invalid Exec Agent, ID = " + agentId + "</B><BR>");
			return;
		}
		// The description is escaped for this page; the plain alert text below uses it raw.
		response.println("<SPAN class=\"subtit\">Sending SMTP Test Mail from Exec Agent \"" + Lib.toHtmlText(execAgt.getDescription()) + "\"</SPAN><BR>");
		response.println("&nbsp;<BR>");
		
		// Create AlertGenericNotificationInstance with HTML message and embedded image
		AlertGenericNotificationInstance testAlert = new AlertGenericNotificationInstance(10, "[test-message]", "Proxy Sniffer Test Message from Exec Agent \"" + execAgt.getDescription() + "\"");
		// The HTML body is built apart from the plain text given to the constructor and is stored
		// on the alert via setMessageTextHTML.
		StringBuffer htmlText = new StringBuffer();
		// cid:123 must match the "123" given to the embedded image below; change both together or
		// the logo reference finds nothing.
		htmlText.append("<img src=\"cid:123\"><br>&nbsp;<br>");
		// The headline is read back from the alert so it matches the constructor argument, escaped
		// because it goes into HTML.
		htmlText.append("<b>" + Lib.toHtmlText(testAlert.getMessageHeadline()) + "</b><br>");
		// The {$timestamp} placeholder is left as written; nothing in this method replaces it.
		htmlText.append("<b>Timestamp on \"" + Lib.toHtmlText(execAgt.getDescription()) + "\":</b> {$timestamp}<br>&nbsp;<br>");
		htmlText.append("Proxy Sniffer V4.6-Z&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"http://www.product-site.example\">www.product-site.example</a><br>");
		testAlert.setMessageTextHTML("<html><body>" + htmlText.toString() + "</body></html>");
		
		// Read GIF image from bundle as byte[] 
		BufferedInputStream bis = null; 
		ByteArrayOutputStream baos = null;
		try {
			// Loaded through the thread's context class loader, so the GIF must be on the
			// classpath at this path. If it is not found, the stream wraps null, the first read
			// throws and the catch below runs.
			bis = new BufferedInputStream(Thread.currentThread().getContextClassLoader().getResourceAsStream("syteto/webadmininterface/htdocs/ProxySnifferEmailLogo1000x70.gif")); 
			// 2048 is only the initial capacity; the buffer grows as bytes are written.
			baos = new ByteArrayOutputStream(2048);
			// Each read returns at most 1024 bytes, and only the bytesRead bytes are appended, so
			// a short final chunk adds no stale bytes. For example, a 2500-byte file could arrive
			// as 1024, 1024 and 452, then -1.
			byte[] buffer = new byte[1024]; 
			int bytesRead = bis.read(buffer, 0, buffer.length); 
			while (bytesRead != -1) { 
				byte[] data = new byte[bytesRead];
				System.arraycopy(buffer, 0, data, 0, bytesRead);
				baos.write(data); 
				bytesRead = bis.read(buffer, 0, buffer.length); 
			} 
			// Closing a ByteArrayOutputStream keeps its contents, so toByteArray below still
			// returns the full image.
			bis.close();
			baos.close();
			// Build AlertConfigGenericNotificationEmbeddedHtmlImage
			testAlert.addEmbeddedHtmlImage(new AlertConfigGenericNotificationEmbeddedHtmlImage(baos.toByteArray(), "image/gif", "ProxySnifferEmailLogo1000x70.gif", "123"));
		} catch (Exception e) {
			// Close errors are swallowed, so the original failure is the one reported.
			if (bis!=null) try { bis.close(); } catch (Exception e1) {}
			if (baos!=null) try { baos.close(); } catch (Exception e1) {}
			// The failure goes only to standard error. The method continues and sends the alert
			// without the embedded image, while the HTML still contains the cid reference.
			e.printStackTrace();
			
		}
		
		// Send test alert through the Exec Agent
		ExecAgentNetCmd netCmd = new ExecAgentNetCmd(execAgt);
		AlertConfigGenericDeviceTransmissionTranscript dti = null;
		try {
			// Any exception from the network call, for example an unreachable agent, is caught
			// below and shown escaped; only this agent's section ends.
			dti = netCmd.sendTestAlert(ac, ac.getNotificationDevices().getSMTPServerDevice().getDeviceDescription(), testAlert);
		} catch (Exception e) {
			response.println("Error: Communication with Exec Agent \"" + Lib.toHtmlText(execAgt.getDescription()) + "\" failed.<BR>");
			response.println(Lib.toHtmlText("" + e) + "<BR>");
			return;
		}

		// A call that completes but returns no transcript is reported separately from a
		// communication failure.
		if (dti == null) {
			response.println("Error: No Valid Response from Exec Agent \"" + Lib.toHtmlText(execAgt.getDescription()) + "\", no transmission transcript.<BR>");
			return;
		}
		
		// The status code is turned into text by the transcript class, then each log line is
		// escaped and printed on its own line.
		response.println("<B>TRANSMISSION STATUS = " + AlertConfigGenericDeviceTransmissionTranscript.transmissionStatusToString(dti.getTransmissionStatus()) + "</B><BR>");
		String[] dtiLog = dti.getTranscriptLog();
		for (int i=0; i < dtiLog.length; i++) {
			response.println(Lib.toHtmlText(dtiLog[i]) + "<BR>");
		}
	}
	
}
