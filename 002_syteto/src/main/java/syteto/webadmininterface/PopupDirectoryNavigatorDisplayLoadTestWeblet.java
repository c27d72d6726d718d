/*
 * Builds the popup HTML page for one running load test job. The page holds a form for adding a
 * real-time comment, an iframe with the overall statistic and, when enabled, a second iframe with
 * the live statistic. A non-empty realTimeComment parameter starts a
 * PopupDirectoryNavigatorDisplayLoadTestWebletThread that sends the comment to the agent in the
 * background, so the page is written without waiting for it. Whether the live statistic is shown
 * is kept per agent and job in WebAdminHashtable. htmlHeader switches that flag on or off from the
 * resizeWindow parameter, and execute reads it later when it decides on the live iframe. All
 * values placed into markup or URLs pass through escapeHtml.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;

import java.io.File;
import java.io.IOException;

// Display Live-Statistic Frame Set

public class PopupDirectoryNavigatorDisplayLoadTestWeblet implements HttpdWebletInterface {

	/**
	 * The request must carry filePathB64, jobId and programParamsB64; execAgentId is optional and
	 * defaults to -1.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpProperties) throws Exception {
		String		ls_servletPath = "/syteto/webadmininterface/";

		String actJob_browserFilePathB64 = request.getParameter("filePathB64");
		// The file path and the program parameters arrive Base64 encoded and are decoded for
		// display. The encoded forms are passed on unchanged in every link and iframe URL built
		// below.
		String actJob_browserFilePath	 = (new Base64Decoder(actJob_browserFilePathB64, true)).processString();
		String actJob_browserAction      = request.getParameterString("action");
		long   actJob_execAgentId        = -1L;
		String tmpVal_for_ExecAgentId    = request.getParameter("execAgentId");
		if (tmpVal_for_ExecAgentId != null) {
			// A non-numeric execAgentId makes Long.valueOf throw NumberFormatException, which ends
			// the request.
			actJob_execAgentId        = Long.valueOf(tmpVal_for_ExecAgentId).longValue();
		}
		int    actJob_execAgentJobId     = request.getParameterAsInt("jobId");
		String actJob_ProgramParamsB64   = request.getParameterString("programParamsB64");
		String actJob_ProgramParams      = (new Base64Decoder(actJob_ProgramParamsB64, true)).processString();
		String actJob_ClassName2Display = null;
		
		// if ZIP File, then retrieve Class Name from ZIP File (open like jar/zip file)
		File fLoadTestProg = new File(actJob_browserFilePath);
		// The displayed class name is the file name, or for a ZIP file the class name read from
		// inside the archive. In both cases the last six characters are cut off, e.g.
		// "MyTest.class" becomes "MyTest". A name shorter than six characters makes substring
		// throw.
		actJob_ClassName2Display = fLoadTestProg.getName();
		if (PopupDirectoryNavigatorMime.isZipFile(actJob_ClassName2Display)) {
			PopupDirectoryNavigatorMimeZippedLoadTestProgram mimeZipLoadTestProg = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(fLoadTestProg);
			actJob_ClassName2Display = mimeZipLoadTestProg.getClassName();
		}
		actJob_ClassName2Display = actJob_ClassName2Display.substring(0, actJob_ClassName2Display.length()-6);
		// remove ".class"
				
		String actJob_realTimeComment = request.getParameterString("realTimeComment").trim();
		// Only a comment that is non-empty after trimming is sent. The thread runs on its own, so
		// the page below does not show whether the comment was stored.
		if (actJob_realTimeComment.length() > 0) {
			// add new realtime comment
			String actJob_jobPerformanceKey = ExecAgentPerformanceSet.getKey(actJob_execAgentJobId, WebAdmin.getExecAgentConnectDataList().getDataItem(actJob_execAgentId));
			PopupDirectoryNavigatorDisplayLoadTestWebletThread addRealTimeCommentThread = new PopupDirectoryNavigatorDisplayLoadTestWebletThread(actJob_execAgentId, actJob_execAgentJobId, actJob_jobPerformanceKey, actJob_realTimeComment);
			addRealTimeCommentThread.start();
		} 
		// The parameter is removed after the thread is started so that the comment is not carried
		// into the hidden fields below and a resubmitted form does not add it again.
		request.removeParameter("realTimeComment");
		
		// htmlHeader must run before isLiveStatisticEnabled is checked below, because it may
		// switch the live statistic flag for this agent and job.
		htmlHeader(request, response, actJob_browserFilePathB64, actJob_browserAction, actJob_execAgentId, actJob_execAgentJobId, actJob_ProgramParamsB64);

		// realTimeComment-Input Form
		    response.println("<FORM style=\"display: inline\" name=\"realTimeCommentForm\" ACTION=\"" + escapeHtml(request.getRequest()) + "\" METHOD=\"GET\">");
			String[] xlatedParmNames = request.getParameterNames();
			for (int i = 0; i < xlatedParmNames.length; i++) {
				if (! xlatedParmNames[i].equalsIgnoreCase("realTimeComment")) {
					response.println("<INPUT TYPE=HIDDEN NAME=\"" + escapeHtml(xlatedParmNames[i]) + "\" VALUE=\"" + escapeHtml(request.getParameter(xlatedParmNames[i])) + "\">");
				}
			}
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
				response.println("<TD NOWRAP class=\"blackBorderSmallText\" WIDTH=15%>&nbsp;<B>" + WebAdmin.getExecAgentConnectDataList().getDataItem(actJob_execAgentId).getDescription() + "</B>&nbsp;</TD>");
				response.println("<TD NOWRAP class=\"blackBorderSmallText\" WIDTH=7%>&nbsp;<B>Job " + actJob_execAgentJobId + "</B>&nbsp;</TD>");
				response.println("<TD NOWRAP class=\"blackBorderSmallText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");
				response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;Real-Time Comment:&nbsp;</TD>");
				// MAXLENGTH limits the comment to 80 characters in the browser only; the server
				// side does not check the length.
				response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT class=\"smallFormTextInputPlain\" NAME=\"realTimeComment\" SIZE=\"40\" MAXLENGTH=\"80\"></TD>");
				response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;</TD>");
				response.println("<TD NOWRAP><INPUT TYPE=\"IMAGE\" ID=\"rtCommentSubmit\" SRC=\"/syteto/webadmininterface/htdocs/transpAddButton.gif\" TITLE=\"Add Real-Time Comment\"></TD>");
				response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\">");
			    // The job parameter line shows the decoded class name and program parameters, both
			    // escaped.
			    response.println("<TD NOWRAP HEIGHT=18 COLSPAN=3 class=\"smallFormText\">&nbsp;&nbsp;Job Parameter:&nbsp;" + escapeHtml(actJob_ClassName2Display) + " " + escapeHtml(actJob_ProgramParams) + "&nbsp;</TD>");
			response.println("</TR>");
			response.println("</TABLE>");

			response.println("</FORM>");

		// Frame Statistics (Overall Statistic)
		response.println("<IMG SRC=\"" + ls_servletPath + "htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

				// The overall statistic iframe gets the same job parameters, still Base64 encoded.
				// The whole URL is escaped when it is written as the SRC attribute.
				String requestLiveDataOverallStatistic = ls_servletPath + "PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" +
														 "?filePathB64=" + actJob_browserFilePathB64 +
														 "&action=" + actJob_browserAction +
														 "&execAgentId=" + actJob_execAgentId +
														 "&jobId=" + actJob_execAgentJobId + 
														 "&programParamsB64=" + actJob_ProgramParamsB64;
				response.println("<IFRAME SRC=\"" + escapeHtml(requestLiveDataOverallStatistic) + "\" WIDTH=\"750\" HEIGHT=\"290\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"OverallStatisicIframeWeblet\"></IFRAME><BR>");
			
		// Frame Statistics (Live Statistic)
		if (isLiveStatisticEnabled(actJob_execAgentId, actJob_execAgentJobId)) {
			response.println("<IMG SRC=\"" + ls_servletPath + "htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1><BR>");

				// Here the action is passed as parentAction rather than action, and autoRefresh=1
				// is added.
				String requestLiveDataLiveStatistic = ls_servletPath + "PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet" +
													  "?filePathB64=" + actJob_browserFilePathB64 +
													  "&parentAction=" + actJob_browserAction +
													  "&execAgentId=" + actJob_execAgentId +
													  "&jobId=" + actJob_execAgentJobId +
													  "&programParamsB64=" + actJob_ProgramParamsB64 +
													  "&autoRefresh=1";
				response.println("<IFRAME SRC=\"" + escapeHtml(requestLiveDataLiveStatistic) + "\" WIDTH=\"98%\" HEIGHT=\"48%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"LiveStatisicIframeWeblet\"></IFRAME>");
		}

		// set focus to realTimeComment input Field
		response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			// Focus goes to the comment field; this script must come after the form so that the
			// field exists when it runs.
			response.println("document.realTimeCommentForm.realTimeComment.focus();");
			response.println("// -->");
		response.println("</script>");
		
		htmlFooter(response);
	}
	
	
	/**
	 * Writes the page head, the body start, the JavaScript helpers and the top menu. It also
	 * switches the live statistic flag when resizeWindow is "up" or "down" and resizes the window
	 * to match, 890 or 515 pixels high.
	 */
	private  void htmlHeader(HttpRequest request, HttpResponse response, String actJob_browserFilePathB64, String actJob_browserAction, long actJob_execAgentId, int actJob_execAgentJobId, String actJob_ProgramParamsB64) throws IOException {
		
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Job " + actJob_execAgentJobId + "</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		// java script for window handling
		response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("window.focus();");
			if (request.getParameterString("resizeWindow").equalsIgnoreCase("up")) {
				// enable live statistic
				enableLiveStatistic(actJob_execAgentId, actJob_execAgentJobId);
				response.println("window.resizeTo(800,890);");
			}
			if (request.getParameterString("resizeWindow").equalsIgnoreCase("down")) {
				// disable live statistic
				disableLiveStatistic(actJob_execAgentId, actJob_execAgentJobId);
				response.println("window.resizeTo(800,515);");
			}
			// The Refresh link rebuilds the URL from the job parameters only. Because resizeWindow
			// and realTimeComment are left out, a refresh neither toggles the live statistic again
			// nor adds the comment again.
			String requestLogTailRefersh = request.getRequest() +
										   "?filePathB64=" + actJob_browserFilePathB64   +
										   "&action=" + actJob_browserAction +
										   "&execAgentId=" + actJob_execAgentId +
										   "&jobId=" + actJob_execAgentJobId +
										   "&programParamsB64=" + actJob_ProgramParamsB64;

			response.println("function PopupWindowAboutProxySniffer() {");
				response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
			response.println("}");

			response.println("function PopupHelp() {");
				response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpTemporaryStatistic.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
			response.println("}");

			response.println("function PopupNotImplemented() {");
				response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
			response.println("}");

			response.println("");
			response.println("function PopupDisplayJobs() {");
			response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
			response.println("}");
			response.println("");

			response.println("function PopupWindowClose() {");
				response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
				response.println("window.close();");
				response.println("return false;");
			response.println("}");

			// The script function triggerNearEndOfTest disables and hides the comment input and
			// its submit button. It depends on the form name realTimeCommentForm and the id
			// rtCommentSubmit written in execute.
			response.println("function triggerNearEndOfTest() {");
			response.println("document.realTimeCommentForm.realTimeComment.disabled = true;");
			response.println("document.realTimeCommentForm.realTimeComment.style.backgroundColor = \"#DDDDDD\";");
			response.println("document.realTimeCommentForm.realTimeComment.style.display = \"none\";");
			response.println("document.getElementById(\"rtCommentSubmit\").style.display = \"none\";");
			response.println("}");
			
			response.println("// -->");
		response.println("</script>");

		// Up-Menu
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Execute Load Test</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Display Load Test Jobs\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"" + escapeHtml(requestLogTailRefersh) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
		// Menu End
		
	}


	/**
	 * Closes the body and html elements opened in htmlHeader.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	// escape text for output inside HTML content or attribute values
	private static String escapeHtml(String text) {
		// String.valueOf turns null into the text "null". The ampersand is replaced first so that
		// the entities added afterwards are not escaped again, e.g. a<"b" becomes
		// a&lt;&quot;b&quot;.
		String value = String.valueOf(text);
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public static void  enableLiveStatistic(long actJob_execAgentId, int actJob_execAgentJobId) {
		// The key has the form LiveStatisticEnabled:<agentId>:<jobId>, e.g.
		// LiveStatisticEnabled:3:17, so each agent and job pair has its own flag.
		WebAdminHashtable.putString("LiveStatisticEnabled" + ":" + actJob_execAgentId + ":" + actJob_execAgentJobId, "on");
	}

	public static void disableLiveStatistic(long actJob_execAgentId, int actJob_execAgentJobId) {
		WebAdminHashtable.putString("LiveStatisticEnabled" + ":" + actJob_execAgentId + ":" + actJob_execAgentJobId, "off");
	}

	public static boolean isLiveStatisticEnabled(long actJob_execAgentId, int actJob_execAgentJobId) {
		// A key that was never set reads as the default "", so the live statistic is off until it
		// is enabled; the comparison ignores case.
		return WebAdminHashtable.getString("LiveStatisticEnabled" + ":" + actJob_execAgentId + ":" + actJob_execAgentJobId, "").equalsIgnoreCase("on");
	}

}
