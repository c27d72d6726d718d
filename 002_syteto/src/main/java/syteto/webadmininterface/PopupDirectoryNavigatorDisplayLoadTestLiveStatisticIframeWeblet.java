/*
 * Renders, for an iframe, the live statistic of a load test job that is still running on an exec
 * agent. The single entry point execute reads the job coordinates from the request and writes the
 * HTML head and the popup scripts. It then asks the agent for the job's performance data records
 * and its user thread step snapshot, and turns them into a per-page summary table plus the URL
 * rows of one selected page. When the agent returns no records, the page ends with a note that the
 * job has completed. The private helpers build icon links, form attributes, encoded parameters and
 * page numbers for execute.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Renders the real time statistic of a running load test job inside an iframe.
 */

public class PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet implements HttpdWebletInterface {

	// Refresh every 5 seconds
	private static final int REFRESH_SECONDS = 5;

	/**
	 * Writes the whole page in one pass. The head and script block are emitted before the agent is
	 * queried, so the end-of-job branch can still close BODY and HTML and can use the help popup
	 * functions.
	 */
	public void execute(HttpRequest request,HttpResponse response,
			HttpdProperties properties)	throws Exception {

		String filePathB64 = request.getParameter("filePathB64");
		// Decodes the Base64 file path parameter; the original encoded value filePathB64 is still
		// the one passed on in every link and form below.
		String fullPath = new Base64Decoder(filePathB64,true).processString();
		String parentAction = request.getParameterString("parentAction");
		String tmpDummy = request.getParameter("execAgentId");
		long execAgentId = -1;
		// Without an execAgentId parameter the id stays -1; a non-numeric value makes Long.valueOf
		// throw NumberFormatException.
		if (tmpDummy != null) execAgentId =  Long.valueOf(tmpDummy);
		int jobId = request.getParameterAsInt("jobId");
		String programParamsB64 =  request.getParameterString("programParamsB64");
		String programParams = new Base64Decoder(programParamsB64,true).processString();
        File dirEntry = new File(fullPath);
		String fileName = dirEntry.getName();
		String className = fileName;
		// For a zipped load test program the class name comes from the archive; otherwise the file
		// name itself is taken as the class file name.
		if (PopupDirectoryNavigatorMime.isZipFile(fileName))
			className = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(dirEntry).getClassName();
		// Assumes a name ending in ".class", e.g. "MyTest.class" becomes "MyTest"; a name shorter
		// than six characters makes substring throw StringIndexOutOfBoundsException.
		className = className.substring(0,className.length()-6); // 6 = ".class".length()
		int autoRefresh = request.getParameterAsInt("autoRefresh");
		int pageIndex = request.getParameterAsInt("pageIndex");
		// A pageIndex of -1 is mapped to 0, the index of the first data record.
		if (pageIndex == -1) pageIndex = 0; // first page (page 0)

		// Common query string for the reload URL, the page selection links and the error popups.
		// The Base64 values are URL-encoded because Base64 text may contain '+', '/' and '='.
		// pageIndex is left out so that each link can append its own.
		String baseParams = "?filePathB64=" + encodeUrlParam(filePathB64) +
				            "&execAgentId=" + execAgentId +
				            "&jobId=" + jobId +
				            "&programParamsB64=" + encodeUrlParam(programParamsB64) +
				            "&autoRefresh=" + autoRefresh;

		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		// Extra BODY attributes handed to SssiGetHtmlBody, which writes the BODY tag.
		String htmlBody = "LINK=\"#0000FF\" VLINK=\"#0000FF\" "; // blue (internal)
		htmlBody += "MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ";
		response.println(SssiGetHtmlBody.htmlBody(htmlBody,request));

		// Auto refresh requires both the checkbox value 1 and the live statistic being enabled for
		// this agent and job in PopupDirectoryNavigatorDisplayLoadTestWeblet.
		if ((autoRefresh == 1) && (PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled(execAgentId,jobId))) {
			// javascript: reload the page after the refresh interval plus two seconds
			String reloadUrl = request.getRequest()+baseParams+
			                         "&pageIndex="+pageIndex+"&dummy="+System.currentTimeMillis();
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			// The timeout is (5 + 2) * 1000 = 7000 ms. The dummy timestamp makes each reload URL
			// unique, so the browser fetches a new copy instead of reusing a cached one.
			response.println("window.setTimeout(\"window.location.href='"+reloadUrl+"'\","+((REFRESH_SECONDS+2)*1000)+");");
			response.println("// -->");
			response.println("</script>");
		}


		// Client-side popup functions. PopupDisplayLiveError is used by the failure icons,
		// PopupDisplayLiveResponseTimeOfUrl by the URL links, and PopupHelpAnalyse and
		// PopupHelpAcquire by the end-of-job note.
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function PopupDisplayStatisticsOverview(jobId,params) {");
		// The window name contains the job id, so each job gets one overview window, and opening
		// it again for the same job reuses that window.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet\" + params," +
				                        "\"DisplayJob\" + jobId + \"LiveStatisticsOverview\"," +
				                        "\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupDisplayErrorOverview(jobId,params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet\" + params," +
				                        "\"DisplayJob\" + jobId + \"LiveErrorOverview\"," +
				                        "\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupDisplayLiveError(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorWeblet\" + params, \"DisplayLiveError\", \"width=850,height=750,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupHelpAnalyse() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpAcquire() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringLoadtestResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupDisplayLiveResponseTimeOfUrl(params,popupId) {");
		// popupId becomes the window name; callers pass an anchor unique per agent, job and
		// record, so each URL opens its own window.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet\" + params,popupId,\"width=1120,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");



		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");


		// Get the ExecAgent connect data
		ExecAgentConnectDataItem execAgentConnectDataItem =
			WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);

		// The command object for the agent is built from the connect data found by execAgentId;
		// both agent calls below go through it.
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);

		// get the real time performance data records of the job
		PerformanceDataRecord[] dataRecords = execAgentNetCmd.getJobPerformanceDataRecords(jobId,false,false,false,false);
		// A null record array is taken as the job having completed: the explanatory note is
		// written and the page is closed early.
		if (dataRecords == null) {
			displayEndOfJobText(response);
			response.println("</BODY>");
			response.println("</HTML>");
			return;
		}
		// The snapshot is laid out as [n, step_0 … step_(n-1), …, inactive]. For example {3, 2, 0,
		// 5, 1} gives threadSteps {2, 0, 5} and inactiveStepCount 1. threadSteps is later indexed
		// by data record index, so n has to cover every record shown.
		int[] userThreadStepSnapshot =  execAgentNetCmd.getUserThreadStepSnapshot(jobId);
		int[] threadSteps = null;
		int inactiveStepCount = 0;
		if (userThreadStepSnapshot != null) {
			threadSteps =  new int[userThreadStepSnapshot[0]]; // the first element holds the number of user steps
			for (int i=0;i<userThreadStepSnapshot[0];i++)
				threadSteps[i] = userThreadStepSnapshot[i+1];
			inactiveStepCount =  userThreadStepSnapshot[userThreadStepSnapshot.length-1]; // inactive count is the last one
		}
		// LiveStatistic groups the flat record array into pages, which the summary table and the
		// failure scan read through getPageCount and getPageData.
		LiveStatistic liveStatistic = new LiveStatistic(dataRecords,threadSteps,inactiveStepCount);


		String baseParamsNo_pageIndex = "?filePathB64=" + encodeUrlParam(filePathB64) +
		            "&execAgentId=" + execAgentId +
		            "&jobId=" + jobId +
		            "&programParamsB64=" + encodeUrlParam(programParamsB64);


		// check if any page of the job has failed requests
		int failedStateDisplay = 0;
		// Stops at the first page with either kind of failure, so failedStateDisplay ends up as 1
		// if any page has failures and 0 otherwise.
		for (int i=0;i<liveStatistic.getPageCount();i++) {
			LiveStatisticPageData liveStatisticPageData = liveStatistic.getPageData(i);

			if ((liveStatisticPageData.getFailedCountAbortLoop() > 0) || (liveStatisticPageData.getFailedCountNoFailureActionPageFailed() > 0)) {
				failedStateDisplay = 1;
				break;
			}
		}

		// The performance data of this job is looked up in the shared WebAdmin table under a key
		// built from job id and agent connect data. collectStatistics becomes true only if that
		// data exists and either percentile sampling rate is positive.
		String ultraShortUserGlobalDataKey = ExecAgentPerformanceSet.getKey(jobId,execAgentConnectDataItem);
		ExecAgentPerformanceData execAgentPerformanceData =  WebAdmin.jobPerformanceTable.getPerformanceData(ultraShortUserGlobalDataKey);
		boolean collectStatistics = false;
		if (execAgentPerformanceData != null) {
			if (execAgentPerformanceData.getPercentilePageSamplingRate() > 0 || execAgentPerformanceData.getPercentileUrlSamplingRate() > 0)
				collectStatistics = true;
		}
		// Outer layout: the left cell holds the page summary table, a spacer cell follows, and the
		// right cell holds the refresh form.
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		// header
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>User</B>&nbsp;</TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Page</B>&nbsp;</TD>");
		response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>AV Time</B>&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;<B>AV Page Size</B>&nbsp;</TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;<B>Passed</B>&nbsp;</TD>");
        response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.print("<TD NOWRAP>&nbsp;<B>Failed</B>&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		// all pages
		for (int i=0;i<liveStatistic.getPageCount();i++) {
			LiveStatisticPageData liveStatisticPageData = liveStatistic.getPageData(i);
			response.println("<TR BGCOLOR=\"#EEEEEE\">");
			boolean specialTextColorDisplay = false;
			String threadStepCountText = "?";
			// User column: a negative thread step count shows "?", zero shows "-", and a positive
			// count shows the formatted number on a blue background.
			if (liveStatisticPageData.getThreadStepCount() >= 0) {
				if (liveStatisticPageData.getThreadStepCount() == 0) {
					threadStepCountText = "-";
				} else {
					threadStepCountText = Lib.formatInt(liveStatisticPageData.getThreadStepCount());
					specialTextColorDisplay = true;
				}
			}
			if (specialTextColorDisplay == false)
				response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">");
			else
				response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#64BDE6\" CLASS=\"smallFormText\">");
			response.println("&nbsp;" + threadStepCountText + "&nbsp;</TD>");
			// A page's pageIndex is the index of its page record in dataRecords. Selecting a page
			// reloads this weblet with that index, and the detail loop below then starts there.
			String pageIndexUrl = request.getRequest()+baseParams+
			                      "&pageIndex="+liveStatisticPageData.getPageIndex();
			String bgColour = "";
			// Highlights the row of the page currently shown in the detail table.
			if (liveStatisticPageData.getPageIndex() == pageIndex) bgColour = " BGCOLOR=\"#EBDDA5\"";
			response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR "+bgColour+">");
			response.println("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
			// The tooltip numbers pages from 1 by loop position, while the link itself carries the
			// record index.
			String iconDisplay = detailIcon(pageIndexUrl,"Select URLs of Page #"+(i+1),false);
			response.println("<TD CLASS=\"smallFormText\">"+iconDisplay+"</TD>");
			response.println("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">"+ Lib.toHtmlText(Lib.truncateString(liveStatisticPageData.getPageInfoText(),40,"..")) + "</TD>");
			response.println("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(liveStatisticPageData.getAverageTime()) + " ms&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(liveStatisticPageData.getAverageSize()) + " bytes&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;"+ Lib.formatInt(liveStatisticPageData.getPassedCount()) + "&nbsp;</TD>");
			// Failures
			if ((liveStatisticPageData.getFailedCountAbortLoop() > 0) || (liveStatisticPageData.getFailedCountNoFailureActionPageFailed() > 0)) {
				String bgColor = "#EEA9A9"; // red
				if (liveStatisticPageData.getFailedCountAbortLoop() == 0) bgColor = "#FCF398"; // yellow
				response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor + "\" CLASS=\"smallFormText\">");
				// The error popup receives the record range of the whole page, from its page
				// record up to its last URL record.
				String errorPageIndexUrl = "javascript:PopupDisplayLiveError('"+baseParams+
                "&dataRecordIndexStart="+liveStatisticPageData.getPageIndex()+
                "&dataRecordIndexEnd="+liveStatisticPageData.getLastUrlIndex()+"')";
				response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				response.print("<TD NOWRAP>&nbsp;</TD>");
				if (liveStatisticPageData.getFailedCountAbortLoop() == 0) {
					response.print("<TD NOWRAP CLASS=\"smallFormText\">" + Lib.formatInt(liveStatisticPageData.getFailedCountNoFailureActionPageFailed()) + "</TD>");
				} else {
					// Display the loop aborting failures, and the page failures without abort as a supplement
					// with a yellow background
					response.print("<TD NOWRAP CLASS=\"smallFormText\">");
					response.print(Lib.formatInt(liveStatisticPageData.getFailedCountAbortLoop()));
					int supplementaryFailureCount = liveStatisticPageData.getFailedCountNoFailureActionPageFailed();
					if (supplementaryFailureCount > 0)
						response.print("&nbsp;<SPAN style=\"background-color:#FCF398\">+"+Lib.formatInt(supplementaryFailureCount)+"</SPAN>");
					response.print("</TD>");
				}
				response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
				String errorDetailIcon = detailIcon(errorPageIndexUrl,"Display Error Details",false);
				response.print("<TD NOWRAP CLASS=\"smallFormText\">"+errorDetailIcon+"</TD>");
				response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
				response.print("</TR></TABLE>");
				response.println("</TD>");
			} else {
				// Pages without failures show a plain 0 with no error link.
				response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;0&nbsp;</TD>");
			}
			response.println("</TR>");
		}
		// Inactive line with the additional user thread steps
		String threadStepCountText = "?";
		// The Inactive row is only written when a snapshot was received. A count of 0 shows "-",
		// and any other count turns the whole row blue.
		if (threadSteps != null) {
			String bgColor = "#EEEEEE";
			if (inactiveStepCount == 0) {
				threadStepCountText = "-";
			} else {
				threadStepCountText = Lib.formatInt(inactiveStepCount);
				bgColor = "#64BDE6"; // blue
			}
			response.println("<TR BGCOLOR=\"" + bgColor + "\" CLASS=\"smallFormText\">");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;"+ threadStepCountText + "&nbsp;</TD>");
			response.println("<TD NOWRAP COLSPAN=5 CLASS=\"smallFormText\">&nbsp;Inactive&nbsp;</TD>");
			response.println("</TR>");
		}
		response.println("</TABLE></TD>");
		response.println("<TD>&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD VALIGN=BOTTOM>");
		// GET form back to this weblet that resends the job coordinates and the selected page. An
		// unchecked checkbox is not submitted, so autoRefresh is not 1 on the next request and the
		// timed reload stops.
		response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"GET\">");
		// Base64 values are escaped for use inside the double-quoted attribute.
		response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\""+encodeHtmlAttribute(filePathB64)+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\""+jobId+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\""+encodeHtmlAttribute(programParamsB64)+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"pageIndex\" VALUE=\""+pageIndex+"\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		// The checkbox keeps its current state across reloads through the CHECKED attribute.
		response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"autoRefresh\" VALUE=\"1\""+checked(autoRefresh == 1)+"></TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">Auto Refresh&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR><TD NOWRAP COLSPAN=2><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Apply / Refresh\"></TD></TR>");
		response.println("</TABLE>");
		response.println("</FORM>");
		response.println("</TD>");

		response.println("</TR></TABLE>");




		response.println("&nbsp;<BR>");

		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");

		// Detail table of the selected page. It starts at pageIndex, which is expected to be a
		// page record: that record writes the page header, URL records write one row each, and the
		// next page record ends the loop. Other record types write nothing, and a pageIndex at or
		// past the array end leaves the table empty.
		for (int i=pageIndex;i<dataRecords.length;i++) {

			boolean endOfRequest = false;

			switch (dataRecords[i].getDataType()) {

			case 0: // page record
				// break here only leaves the switch; the endOfRequest flag is what stops the for
				// loop after the switch.
				if (i > pageIndex) {
					endOfRequest = true;
					break;
				}
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				// threadSteps is indexed by record index i, the same position used in the snapshot
				// array.
				if (userThreadStepSnapshot != null) {
					if (threadSteps[i] == 0) {
						response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;-&nbsp;</TD>");
					} else {
						response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#64BDE6\" CLASS=\"smallFormText\">&nbsp;"+ Lib.formatInt(threadSteps[i]) + "&nbsp;</TD>");
					}
				} else {
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;?&nbsp;</TD>");
				}
				String thinkTimeText = "";
				long avPageBreakDelay = dataRecords[i].getAveragePageBreakDelay();
				// A negative delay means no think time is shown. Otherwise milliseconds are
				// rounded to seconds, e.g. 2500 gives 3 and 1499 gives 1.
				if (avPageBreakDelay >= 0L) {
					thinkTimeText = "&nbsp;&nbsp;&nbsp;( "+(Math.round(((float)avPageBreakDelay/1000.0f)))+" sec. think time)";
				}
				response.println("<TD NOWRAP COLSPAN=6 BGCOLOR=\"#EBDDA5\" CLASS=\"smallFormText\">&nbsp;<B>" +
						         Lib.toHtmlText(Lib.truncateString(dataRecords[i].getInfoText(),60,".."))+"</B>" +
						         thinkTimeText + "&nbsp;</TD>");
				response.println("</TR>");
				response.println("<TR BGCOLOR=\"#CCCCCC\">");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>User</B>&nbsp;</TD>");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Test</B>&nbsp;</TD>");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>AV Time</B>&nbsp;</TD>");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>AV Size</B>&nbsp;</TD>");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Passed</B>&nbsp;</TD>");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Failed</B>&nbsp;</TD>");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL</B>&nbsp;</TD>");
				response.println("</TR>");

				break;

			case 1: // URL record
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				if (userThreadStepSnapshot != null) {
					if (threadSteps[i] == 0) {
						response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;-&nbsp;</TD>");
					} else {
						response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#64BDE6\" CLASS=\"smallFormText\">&nbsp;"+ Lib.formatInt(threadSteps[i]) + "&nbsp;</TD>");
					}
				} else {
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;?&nbsp;</TD>");
				}
				// Shows the record index, which is also the dataRecordIndex passed to the popups.
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;[" + i + "]&nbsp;</TD>");
				long tmpAverageTime = dataRecords[i].getAverageTime();
				String averageTimeEntry = "-";
				// A negative average time is shown as "-"; the average size below follows the same
				// rule.
				if (tmpAverageTime >= 0L) averageTimeEntry = Lib.formatLong(tmpAverageTime);
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + averageTimeEntry + " ms&nbsp;</TD>");
				long tmpAverageSize = dataRecords[i].getAverageSize();
				String averageSizeEntry = "-";
				if (tmpAverageSize >= 0L) averageSizeEntry = Lib.formatLong(tmpAverageSize);
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + averageSizeEntry + " bytes&nbsp;</TD>");
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;"+ Lib.formatLong(dataRecords[i].getPassedCount()) + "&nbsp;</TD>");
				if (dataRecords[i].getFailedCount() == 0)
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;0&nbsp;</TD>");
				else {
					String bgColor = "#EEA9A9";
					// Failure action type 1 gives the yellow background, any other type red, in
					// line with the summary colours.
					if (dataRecords[i].getFailureActionType() == 1) bgColor = "#FCF398";
					// The error popup range is the single record i.
					String errorUrl = "javascript:PopupDisplayLiveError('"+baseParams+
					                     "&dataRecordIndexStart="+i+"&dataRecordIndexEnd="+i+"')";
					response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor + "\" CLASS=\"smallFormText\">");
					response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">" + Lib.formatLong(dataRecords[i].getFailedCount())+"</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
					String errorDetailIcon = detailIcon(errorUrl,"Error Detail",false);
					response.print("<TD NOWRAP CLASS=\"smallFormText\">"+errorDetailIcon+"</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
					response.print("</TR></TABLE>");
					response.println("</TD>");
				}
				// Parameters for the response time popup. pageNumber is the 1-based page from
				// getPageNumber, and dataRecordIndex is the record itself.
				String defaultDisplayUrl = "?filePathB64="+encodeUrlParam(filePathB64)+
		                             "&execAgentId="+execAgentId+
		                             "&jobId="+jobId+
		                             "&programParamsB64="+encodeUrlParam(programParamsB64)+
		                             "&pageNumber="+getPageNumber(dataRecords,i)+
		                             "&dataRecordIndex="+i;
				// Used as the popup window name, so each agent, job and record combination gets
				// its own window.
				String anchor = "realTimeUrlRespTime_"+execAgentId+"_"+jobId+"_"+i;
				String specificUrl = "javascript:PopupDisplayLiveResponseTimeOfUrl('"+defaultDisplayUrl+"','"+anchor+"')";
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<A HREF=\""+specificUrl+"\" CLASS=\"smallFormText\" TITLE=\"Display Details\">"+
						Lib.toHtmlText(dataRecords[i].getInfoText()) + "</A>&nbsp;</TD>");
				response.println("</TR>");
				break;

			}
			if (endOfRequest) break;
		}



		response.println("</TABLE>");




		response.println("</BODY>");
		response.println("</HTML>");

	}


	/**
	 * Returns an anchor wrapping a 16x13 statistics icon. displayUrl and displayMessage are
	 * inserted without escaping, so callers must pass HTML-safe text.
	 */
	private static String statisticsIcon(String displayUrl,String displayMessage,boolean displayStateDetails) {

		String tmpImg = "statisticsIcon.gif";
		String returnValue = "<A HREF=\"" + displayUrl + "\"><IMG SRC=\""+
							 "/syteto/webadmininterface/htdocs/"+tmpImg+"\" WIDTH=16 HEIGHT=13" +
							 " TITLE=\""+displayMessage+"\" BORDER=0></A>";
		return returnValue;
	}

	/**
	 * Same anchor markup as statisticsIcon, with the gray icon image.
	 */
	private static String statisticsIconGray(String displayUrl,String displayMessage,boolean displayStateDetails) {

		String tmpImg = "statisticsIconGray.gif";
		String returnValue = "<A HREF=\"" + displayUrl + "\"><IMG SRC=\""+
							 "/syteto/webadmininterface/htdocs/"+tmpImg+"\" WIDTH=16 HEIGHT=13" +
							  " TITLE=\""+displayMessage+"\" BORDER=0></A>";
		return returnValue;
	}

	/**
	 * Same anchor markup as statisticsIcon, with the gray inactive icon image.
	 */
	private static String statisticsIconGrayInactive(String displayUrl,String displayMessage,boolean displayStateDetails) {

		String tmpImg = "statisticsIconGrayInactive.gif";
		String returnValue = "<A HREF=\"" + displayUrl + "\"><IMG SRC=\""+
							 "/syteto/webadmininterface/htdocs/"+tmpImg+"\" WIDTH=16 HEIGHT=13" +
							 " TITLE=\""+displayMessage+"\" BORDER=0></A>";
		return returnValue;
	}

	/**
	 * Same anchor markup as statisticsIcon, with the red icon image.
	 */
	private static String statisticsIconRed(String displayUrl,String displayMessage,boolean displayStateDetails) {

		String tmpImg = "statisticsIconRed.gif";
		String returnValue = "<A HREF=\"" + displayUrl + "\"><IMG SRC=\""+
							 "/syteto/webadmininterface/htdocs/"+tmpImg+"\" WIDTH=16 HEIGHT=13" +
							  " TITLE=\""+displayMessage+"\" BORDER=0></A>";
		return returnValue;
	}

	/**
	 * Returns an anchor wrapping an 11x11 detail icon, with displaySelected choosing the selected
	 * image. Each call in execute passes false. URL and message are inserted unescaped.
	 */
	private static String detailIcon(String displayUrl,String displayMessage,boolean displaySelected) {

		String tmpImg = "smallDetails.gif";
		if (displaySelected)
			tmpImg = "smallDetailsSelected.gif";
		String returnValue = "<A HREF=\"" + displayUrl + "\"><IMG SRC=\""+
							 "/syteto/webadmininterface/htdocs/"+tmpImg+"\" WIDTH=11 HEIGHT=11" +
							 " TITLE=\""+displayMessage+"\" BORDER=0></A>";
		return returnValue;
	}



	/**
	 * The leading space lets the result be appended straight after the VALUE attribute; false
	 * gives an empty string.
	 */
	private static String checked(boolean checked) {
		if (checked) return " CHECKED";
		return "";
	}


	/**
	 * String.valueOf turns null into the text "null", so encode never receives null. UTF-8 is
	 * always supported, but the checked exception from URLEncoder.encode still has to be declared.
	 */
	private static String encodeUrlParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}


	/**
	 * Escapes the five characters that could end or break a quoted attribute, e.g. a"b becomes
	 * a&quot;b. Base64 characters such as '+', '/' and '=' pass through unchanged. Null becomes
	 * "null".
	 */
	private static String encodeHtmlAttribute(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Writes the completed-job note. Its links call PopupHelpAnalyse and PopupHelpAcquire, which
	 * rely on the script block that execute writes before the agent is queried.
	 */
	private static void displayEndOfJobText(HttpResponse response) {
		response.println("<SPAN CLASS=\"smallFormText\">&nbsp;<B>[No Real Time Data - Job Completed]</B></SPAN><BR>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12 BORDER=0><BR>");
		response.print("<TABLE BORDER=1 CELLPADDING=3 CELLSPACING=0><TR><TD CLASS=\"smallFormText\">");
		response.print("Note: the real time statistic of this window is directly extracted from the running load test job and no longer available ");
		response.print("when the job has been completed. The collected job statistics and the error snapshots can be displayed ");
		response.print("on the <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAnalyse()\">Analyse Load Test</A> menu ");
		response.print("after the load test result data have been <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAcquire()\">acquired</A>.");
		response.println("</TD></TR></TABLE>");
	}


    /**
     * Counts page records from the start up to and including targetIndex. For record types
     * [0,1,1,0,1], target 4 gives 2 and target 2 gives 1. It returns -1 when no page record comes
     * before the target or the target is outside the array.
     */
    private static int getPageNumber(PerformanceDataRecord[] dataRecords,int targetIndex) {
    	int pageNumber = -1;
    	for (int i=0;i<dataRecords.length;i++) {
    		if (dataRecords[i].getDataType() == 0) { // page record
    			if (pageNumber == -1)
    				pageNumber = 1;
    			else
    				pageNumber++;
    		}
    		// The check comes after counting, so a page record at targetIndex counts itself.
    		if (i == targetIndex) return pageNumber;
    	}
    	return -1; // targetIndex not found
    }


}
