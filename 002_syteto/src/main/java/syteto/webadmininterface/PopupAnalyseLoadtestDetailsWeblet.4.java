package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.IOException;

/**
 * Weblet for the load test result detail popup; htmlHeader writes the page head, the script of
 * popup openers and the toolbar, and leaves BODY and HTML open for the rest of the page.
 */
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface
{
	private static String jsStringContent(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Quotes and backslash would end or bend the literal; < > & keep "</script>" and
			// entities from being seen by the HTML parser; control characters and U+2028/U+2029
			// act as line breaks inside older JavaScript string literals. Each char is 16 bits, so
			// %04x always yields exactly four hex digits.
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Writes the page from HTML down to the top of the body content; the caller must write the
	 * rest and close BODY and HTML.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response,
			String key) throws IOException {
		// Escaped once here, before any use, so every literal below that embeds key gets the same
		// escaped text.
		key = jsStringContent(key);
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Result Detail</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		response.println("<script type=\"text/javascript\">");
		// The HTML comment hides the script from browsers without script support; "// -->" closes
		// it as a JavaScript comment so the marker is not parsed as code.
		response.println("<!--");
		// Brings this popup to the front when an already open window of the same name is reused.
		response.println("window.focus();");
		// ad-hoc generation of dynamic Javascript code
		// create a popup window to show the about dialog
		response.println("function PopupWindowAboutProxySniffer() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show the help
		response.println("function PopupHelp() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show the help for URL details
		response.println("function PopupHelpUrlDetails() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html#URLdetails\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show that this feature is not implemented
		response.println("function PopupNotImplemented() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		// close the popup window
		response.println("function PopupWindowClose() {");
		// Returns focus to the opener only while it still exists, then closes this popup.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");

		// create a popup window to show the report
		response.println("function PopupGenerateReportDetailResult() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0="
						+ key
						+ "\", \"GenerateReportDetailResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show the exports
		response.println("function PopupExportDetailResult() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/ExportDetailResultWeblet?key="
						+ key
						+ "\", \"ExportDetailResult\", \"width=1010,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to show a full screenshot image
		response.println("function PopupFullScreenshotImageWeblet(imageIndex,imageWidth,imageHeigt) {");
		// The window name is imageIndex, so each image index gets its own popup window.
		response.println("F = window.open(\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=\" + imageIndex,imageIndex,\"width=\" + imageWidth + \" + 30,height=\" + imageHeigt + \" + 120,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to add/modify a comment
		response.println("function PopupTempModifyRealTimeCommentsWeblet() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key="
						+ key
						+ "\", \"TempModifyRealTimeComments\", \"width=900,height=360,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to add/modify a comment with default values
		response.println("function PopupTempModifyRealTimeCommentsWebletWithDefaults(key,elapsedTimeSecondsDefault,realTimeCommentDefault,reloadParentAfterAdd) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=\" + key + \"&elapsedTimeSecondsDefault=\" + elapsedTimeSecondsDefault + \"&realTimeCommentDefault=\" + realTimeCommentDefault + \"&reloadParentAfterAdd=\" + reloadParentAfterAdd, \"TempModifyRealTimeComments\", \"width=900,height=360,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to set a new max acceptable response time for a
		// certain target
		response.println("function PopupSetMaxAcceptableResponseTimeWeblet(targetIndex) {");
		// key is fixed into the generated code on the server; targetIndex is appended in the
		// browser when the function runs.
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableResponseTimeWeblet?key="
						+ key
						+ "&targetIndex=\" + targetIndex, \"AnalyseLoadTestSetMaxAcceptableResponseTime\", \"width=960,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to display diagrams
		response.println("function PopupDisplayResponseThroughputGraphsWeblet(targetIndex, dataTickIndex) {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDisplayResponseThroughputGraphsWeblet?key="
						+ key
						+ "&targetIndex=\" + targetIndex + \"&dataTickIndex=\" + dataTickIndex, "
						+
						"\"DisplayResponseThroughputGraphs\", \"width=1000,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to choose an external comma separated text
		// file to import into this detail analyse report:
		response.println("function PopupImportExternalDataWebletWeblet() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key="
						+ key
						+ "\", \"ImportExternalData\", \"width=1010,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to analyse the response header field value of
		// this sample by dynaTrace:
		response.println("function PopupStartDynaTraceClientCommand(sampleNo,responseTimeMs,responseHeaderFieldValueB64) {");
		response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?inputDataOption=1&sampleNo=\" + sampleNo + \"&responseTimeMs=\" + responseTimeMs + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64,\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("// -->");
		response.println("</script>");

		response
				.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		// Toolbar: the first row holds the icons and the second row holds the captions below them.
		response
				.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response
				.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response
				.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Load Test Result Detail - Statistics and Diagrams</B></FONT></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response
				.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");

		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupImportExternalDataWebletWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Data\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");

		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"PDF Report\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileCsvDataExport.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");

		// COLSPAN=10 covers the five buttons plus five spacer cells in each row.
		response
				.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

		// Caption spacers repeat the icon row widths (20, 11, 11, 12, 8) in the same order so each
		// caption stays centred under its icon. Change both rows together.
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Import Data</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");

		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");

		response
				.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	}
}
