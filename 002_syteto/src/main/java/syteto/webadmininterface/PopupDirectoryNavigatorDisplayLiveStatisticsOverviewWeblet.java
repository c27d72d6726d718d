/*
 * Builds the HTML popup page that gives a live response-time overview of one job running on one
 * exec agent. execute reads the request parameters and fetches three things through one
 * ExecAgentNetCmd: a performance snapshot, the per-record performance data and a response-time
 * quanta set. The snapshot and the quanta set are stored in WebAdminHashtable under time-stamped
 * ids for 120 seconds, and those ids are put into each chart IMG URL so the image weblet can read
 * the same data. For each page break record, the page gets a chart image plus a column table of
 * the valid URL records that follow it. If any of the three fetches returns null, a message is
 * written and the page ends early; the header and tail are written on every path.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentResponseTimeQuantaSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Stateless weblet with no fields: every value lives in local variables of one execute call, and
 * the static helpers work only on their arguments.
 */
public class PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet implements HttpdWebletInterface {

	/**
	 * The header is written before any data is fetched, so each early return only has to add the
	 * tail to finish a well-formed page.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		int jobId = httpRequest.getParameterAsInt("jobId");
		long execAgentId = httpRequest.getParameterAsLong("execAgentId");
		String filePathB64 = httpRequest.getParameterString("filePathB64");
		String programParamsB64 = httpRequest.getParameterString("programParamsB64");
		// The period defaults to 1 minute when the parameter is blank after trimming; non-numeric
		// text makes Integer.valueOf throw NumberFormatException, which leaves execute because it
		// declares Exception.
		int timePeriodMinutes = 1;
		{
			String timePeriodMinutesS = httpRequest.getParameterString("timePeriodMinutes").trim();
			if (timePeriodMinutesS.length() > 0) timePeriodMinutes = Integer.valueOf(timePeriodMinutesS);
		}
		int timeQuantResultType = httpRequest.getParameterAsInt("timeQuantResultType");
		// A value of -1 becomes 2, the average-values type, which is also the first option offered
		// by selectTimeQuantResultType.
		if (timeQuantResultType == -1) timeQuantResultType = 2;	// average values

		// The connect data item is looked up by the agent id from the request; the one
		// ExecAgentNetCmd built from it serves all three fetches below.
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);

		// ---- HTML Header ----
		this.htmlHeader(httpRequest, httpResponse, execAgentConnectDataItem, jobId, filePathB64, programParamsB64, timePeriodMinutes, timeQuantResultType);

		// Get test start and end time
		ExecAgentPerformanceData execAgentPerformanceData = execAgentNetCmd.getJobPerformanceSnapshot(jobId, false);
		// A null snapshot means the agent has no real-time data for this job yet; only the header,
		// this message and the tail are written.
		if (execAgentPerformanceData == null) {
			// No real-time data yet
			httpResponse.println("<B>[no real-time data]</B>");
			this.htmlTail(httpResponse);
			return;
		}
		
		// The millisecond suffix gives each request its own key; the key travels in every chart
		// IMG URL, so the image weblet has to be called within the 120 seconds before the entry is
		// removed.
		String execAgentPerformanceDataCacheId = "liveResponseTimeExecAgentPerfDataCache" + System.currentTimeMillis();
		WebAdminHashtable.setAttribute(execAgentPerformanceDataCacheId, execAgentPerformanceData);
		WebAdminHashtable.removeDelayed(execAgentPerformanceDataCacheId, 120); // remove data delayed (after 120 seconds)

		// Elapsed time is rounded to whole seconds and then rounded up to whole minutes; for
		// example start 0 and end 125400 ms give 125 seconds, 125 / 60 = 2 and remainder 5, so
		// testDurationMinutes is 3.
		int elapsedSeconds = Math.round((execAgentPerformanceData.getTestEndDate() - execAgentPerformanceData.getTestStartDate()) / 1000.0f);
		int testDurationMinutes = elapsedSeconds / 60;
		if ((elapsedSeconds % 60) > 0) testDurationMinutes++;
		
		// Check if test-start is still in scale
		boolean testStartInScale = testStartInScale(timePeriodMinutes, testDurationMinutes);

		// Select Form
		httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"GET\">");
		// The hidden fields carry the job and agent context, so a form submit, which either select
		// list triggers on change, reloads this page with only the period or result type changed.
		httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
		httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">"); 
		// The values are HTML-escaped because they are written inside double-quoted attribute
		// values.
		httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + htmlAttributeValue(filePathB64) + "\">");
		httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + htmlAttributeValue(programParamsB64) + "\">"); 
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>"); 
		httpResponse.println("<TD NOWRAP>Response Time:&nbsp;</TD>");
		// testDurationMinutes is passed so that periods longer than the test has run so far are
		// shown in red.
		httpResponse.println("<TD NOWRAP>" + this.selectTimePeriodMinutes(timePeriodMinutes, testDurationMinutes) + "</TD>");
		httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Time Bars:&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP>" + this.selectTimeQuantResultType(timeQuantResultType) + "</TD>");
		// The elapsed time shown is the snapshot's end minus start, not the rounded-up minute
		// count used for the scale.
		httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Elapsed Time:&nbsp;" + Lib.formatElapsedSeconds(elapsedSeconds) + "</TD>");
		httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=70 HEIGHT=1></TD>");
		httpResponse.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Display\"></TD>");
		httpResponse.println("</TR></TABLE>");
		httpResponse.println("</FORM><BR>");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

		// write page
		PerformanceDataRecord[] allPerformanceDataRecords = execAgentNetCmd.getJobPerformanceDataRecords(jobId, false, false, false, false);
		// These records are fetched after the form is written, so when they are null the page
		// still shows the form above the message.
		if (allPerformanceDataRecords == null) {
			// No real-time data yet
			httpResponse.println("<B>[no real-time data (2)]</B>");
			this.htmlTail(httpResponse);
			return;
		}
		
		// Search for PerformanceDataRecords of type "PAGE_INFORMATION" (data type 0)
		Vector pageBreaksOnly = new Vector();
		// Collects the array index of every data type 0 record; position i in pageBreaksOnly is
		// page number i+1. For example types [0,1,1,0,1] give [0,3].
		for (int i=0; i < allPerformanceDataRecords.length; i++) {
			if (allPerformanceDataRecords[i].getDataType() == 0) {
				pageBreaksOnly.addElement(new Integer(i));
			}
		}
		
		// Aggregate Response Time-Quanta Data across "line charts" of each PerformanceDataRecord
		ExecAgentResponseTimeQuantaSet allResponseTimeQuantaSet = execAgentNetCmd.getResponseTimeQuantaSet(jobId, pageBreaksOnly, timePeriodMinutes, Math.round(232.0f), timeQuantResultType);
		// The quanta set is requested with the page break indices, the chosen period, the value
		// 232 and the result type; a null result ends the page with its own message.
		if (allResponseTimeQuantaSet == null) {
			// No real-time data yet
			httpResponse.println("<B>[no real-time data (3)]</B>");
			this.htmlTail(httpResponse);
			return;
		}

		// Same time-stamped caching scheme as the snapshot, so the image weblet can fetch this
		// quanta set by id for 120 seconds.
		String responseTimeQuantaSetCacheId = "liveResponseTimeQuantaSetCache" + System.currentTimeMillis();
		WebAdminHashtable.setAttribute(responseTimeQuantaSetCacheId, allResponseTimeQuantaSet);
		WebAdminHashtable.removeDelayed(responseTimeQuantaSetCacheId, 120); // remove data delayed (after 120 seconds)
		
		// Print response-time-image with list of all URLs
		for (int i=0; i < allResponseTimeQuantaSet.getResponseTimeQuantaVector().size(); i++) {
			// The anchor Page{n}Anch is the fragment target of the chart's link, so clicking a
			// chart reloads the page and scrolls back to that chart. The index i is used both into
			// the quanta vector and into pageBreaksOnly, so one quanta entry per page break is
			// expected.
			httpResponse.println("<A NAME=\"Page" + (i+1) + "Anch\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A><BR>");
			// The vertical spacer goes between page tables only, not above the first one.
			if (i > 0) {
				httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=13><BR>");
			}

			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

			// Response Time Graphic Image
			{ 
				// Left cell of the page row holds the clickable chart image.
				httpResponse.println("<TD NOWRAP VALIGN=TOP>"); // open TD container
				// ---- image .. aggregation of all response times per page
				
				long pageTime = getPageTime(allPerformanceDataRecords, this.getPageBreakIndex(allPerformanceDataRecords, i+1));
				
				// W, TB, H and BB are fixed at 580, 66, 60 and 26; both cache ids and
				// testStartInScale are passed along, and averageResponseTime carries the summed
				// page time from getPageTime, which is -1 when it has no value.
				final String imgSRC = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet?W=580&TB=66&H=60&BB=26&jobId="
					+ jobId + "&execAgentId=" + execAgentId + "&pageNumber=" + (i+1) + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType
					+ "&execAgentPerformanceDataCacheId=" + execAgentPerformanceDataCacheId + "&responseTimeQuantaSetCacheId=" + responseTimeQuantaSetCacheId + "&testStartInScale=" + testStartInScale + "&averageResponseTime=" + pageTime;
				// The tag width is the image weblet's default width moved by how far the requested
				// W differs from its default W. For example, if the default width were 600 and the
				// default W were 500, the tag width would be 600 + 80 = 680.
				int imgWidth = PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet.getDefaultWidth() + ( 580 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet.getDefaultW() );
				// The height is adjusted the same way, adding the differences of TB, H and BB from
				// their defaults to the default height.
				int imgHeight =
				PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet.getDefaultHeight() +
					( 66 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet.getDefaultTB() ) +
					( 60 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet.getDefaultH() ) +
					( 26 - PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet.getDefaultBB() )
					;
				// The t parameter makes the link URL differ on each render, and the fragment
				// returns the view to this page's chart after the reload.
				final String href = httpRequest.getRequest() + "?t=" + System.currentTimeMillis() + "&jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + urlParameterValue(filePathB64) + "&programParamsB64=" + urlParameterValue(programParamsB64) + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType + "#Page" + (i+1) + "Anch";
				httpResponse.println("<A HREF=\"" + href + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + imgSRC + "\" WIDTH=" + imgWidth + " HEIGHT=" + imgHeight + " BORDER=0></A>");

				// ---- /image
				httpResponse.println("</TD>");
			}

			// List of URLs of a page ..
			{
				// Holds the record indices listed for this page: the records after its page break
				// up to the next type 0 record, keeping only those that report valid performance
				// data.
				Vector urlTestsOnly = new Vector();
				{
					// Starts just after this page's break record; the inner loop stops at the next
					// break or at the end of the array for the last page.
					final int startIndex = ((Integer)(pageBreaksOnly.elementAt(i))).intValue() + 1;
					for (int j=startIndex; j < allPerformanceDataRecords.length; j++) {
						if (allPerformanceDataRecords[j].getDataType() == 0) break;
						if (allPerformanceDataRecords[j].isValidPerformanceData()) {
							urlTestsOnly.addElement(new Integer(j));
						}
					}
				}
				// When a page has no valid URL records, neither the spacer nor the list cell is
				// written, so the row holds only the chart.
				if (urlTestsOnly.size() > 0) {
					httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
	
					httpResponse.println("<TD NOWRAP VALIGN=TOP>"); // open TD container
					// ---- list of referenced URLs .. bullet-point-text
					int rowsPerColumn = 8;
					// Ceiling division of the record count by 8 rows. For example 19 records give
					// 19 / 8 = 2 plus 1 for the remainder 3, so 3 columns.
					int columnCount = ( urlTestsOnly.size() / rowsPerColumn ) + ( (urlTestsOnly.size() % rowsPerColumn) > 0 ? 1 : 0 );
					httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					for (int c=0; c < columnCount; c++) {
						httpResponse.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 CLASS=\"blackBorderTable\">");
						for (int r=0; r < rowsPerColumn; r++) {
							// Entries fill the table column by column: column c, row r shows entry
							// c * 8 + r, so c = 1 and r = 2 shows entry 10.
							int urlTestsOnlyIndex = ( c * rowsPerColumn ) + r;
							if (urlTestsOnlyIndex < urlTestsOnly.size()) {
								int dataRecordIndex = ((Integer)(urlTestsOnly.elementAt(urlTestsOnlyIndex))).intValue();
								String infoText = "URL Test-Index [" + dataRecordIndex + "] = " + allPerformanceDataRecords[dataRecordIndex].getInfoText();
								// The -1 start value stays for any result type other than 1, 2 or
								// 3, and it is shown as "--- ms", as is any negative time from the
								// record.
								long responseTimeMilliSeconds = -1;
								switch(timeQuantResultType) {
									case 1:	// min. values
										responseTimeMilliSeconds = allPerformanceDataRecords[dataRecordIndex].getMinTime();
										break;
									case 2:	// average values
										responseTimeMilliSeconds = allPerformanceDataRecords[dataRecordIndex].getAverageTime();
										break;
									case 3:	// max. values
										responseTimeMilliSeconds = allPerformanceDataRecords[dataRecordIndex].getMaxTime();
										break;
									default:
										break;
								}
								String responseTime = "--- ms";
								if (responseTimeMilliSeconds >= 0) {
									responseTime = Lib.formatLong(responseTimeMilliSeconds) + " ms";
								}
								// Without failures the cell keeps the default background; any
								// failed count sets the failure color, and failure action type 1
								// replaces it with a second color.
								String bgcolor = "";
								if (allPerformanceDataRecords[dataRecordIndex].getFailedCount() > 0) {
									// This URL failed - Paint "red"
									bgcolor = " BGCOLOR=\"#EEA9A9\"";
									if (allPerformanceDataRecords[dataRecordIndex].getFailureActionType() == 1) {
										bgcolor = " BGCOLOR=\"#FCF398\"";
									}
								}

								// This query string is handed to the JavaScript popup function;
								// the string values are URL-encoded and carry the page number and
								// record index of the clicked entry.
								String urlParam = "?jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + urlParameterValue(filePathB64) +
									"&programParamsB64=" + urlParameterValue(programParamsB64) + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType +
									"&pageNumber=" + (i+1) + "&dataRecordIndex=" + dataRecordIndex;
								// The window name is made from agent, job and record index, so
								// each URL record gets its own popup window, and clicking it again
								// reuses that window.
								String urlTargetId = "realTimeUrlRespTime_" + execAgentId + "_" + jobId + "_" + dataRecordIndex;
								// The response-time text is the link; clicking it calls
								// PopupDisplayLiveResponseTimeOfUrl, written in htmlHeader.
								String urlHref = "<A HREF=\"javascript:PopupDisplayLiveResponseTimeOfUrl('" + dataRecordIndex + "','" + urlParam + "','" + urlTargetId + "')\" class=\"smallFormText\">" + responseTime + "</A>";
								
								httpResponse.print("<TR>");
								// The ID urlIndexId{n} is what the JavaScript function looks up to
								// shade the index cell after a click; infoText is escaped with
								// Lib.toHtmlText because it sits in a TITLE attribute.
								httpResponse.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"blackBorderSmallText\" TITLE=\"" + Lib.toHtmlText(infoText) + "\" ID=\"urlIndexId" + dataRecordIndex + "\">[" + dataRecordIndex + "]</TD>");
								httpResponse.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"blackBorderSmallText\" TITLE=\"" + Lib.toHtmlText(infoText) + "\"" + bgcolor + ">" + urlHref + "</TD>");
								httpResponse.print("<TD NOWRAP CLASS=\"blackBorderSmallTextNoBorder\">&nbsp;</TD>");
								httpResponse.println("</TR>");
							}
							else {
								// Padding rows give every column exactly 8 rows, so the last,
								// partly filled column lines up with the others.
								httpResponse.println("<TR><TD NOWRAP CLASS=\"blackBorderSmallTextNoBorder\" COLSPAN=3>&nbsp;</TD></TR>");
							}
						}
						httpResponse.println("</TABLE></TD>");
					}
					httpResponse.println("</TR></TABLE>");
					// ---- /list
					httpResponse.println("</TD>"); // close TD container
				}
			}
	
			// Each page gets its own one-row table holding the chart cell and, if present, the URL
			// list cell.
			httpResponse.println("</TR></TABLE>");

		}

		// Normal end of the page; each early return above writes the same tail.
		this.htmlTail(httpResponse);
	}

	/**
	 * Writes the document head, the BODY tag from SssiGetHtmlBody, the script block with the popup
	 * functions and the title bar with Help, Refresh and Close icons. The EXPIRES value of 0 asks
	 * the browser not to reuse a stored copy of this live page.
	 */
	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, ExecAgentConnectDataItem execAgentConnectDataItem, int jobId,
		String filePathB64, String programParamsB64, int timePeriodMinutes, int timeQuantResultType) throws IOException {
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		httpResponse.println("<TITLE>PRX: Job " + jobId + " Response Time Overview</TITLE>");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
	    
		{
			httpResponse.println("<script type=\"text/javascript\">");
			httpResponse.println("<!--");
			// The popup comes to the front each time the page loads, including after a refresh.
			httpResponse.println("window.focus();");
			httpResponse.println("");
			httpResponse.println("function PopupWindowAboutProxySniffer() {");
			final String about = "width=620,height=680,resizable=yes,scrollbars=yes";
			httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"" + about + "\");");
			httpResponse.println("}");
			httpResponse.println("function PopupHelp() {");
			final String help = "width=530,height=590,resizable=yes,scrollbars=yes";
			httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeResponseTimeOverview.html\", \"Help\", \"" + help + "\");");
			httpResponse.println("}");
			httpResponse.println("function PopupNotImplemented() {");
			final String notImplemented = "width=400,height=200,resizable=yes";
			httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"" + notImplemented + "\");");
			httpResponse.println("}");

			httpResponse.println("");
			httpResponse.println("function PopupWindowClose() {");
			// Closing returns focus to the opener window if that window is still open.
			httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
			httpResponse.println("window.close();");
			httpResponse.println("return false;");
			httpResponse.println("}");
			httpResponse.println("");
			// Opens the per-URL weblet with the given query string in the named window, then
			// shades the clicked index cell; the null check skips the shading when no element has
			// that id.
			httpResponse.println("function PopupDisplayLiveResponseTimeOfUrl(urlIndexId,params,popupId) {");
			final String liveResponseTimeOfUrl = "width=1120,height=700,resizable=yes,scrollbars=yes";
			httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet" +
			                     "\" + params,popupId,\"" + liveResponseTimeOfUrl + "\");");			
			
			httpResponse.println("var tabRowElement = document.getElementById('urlIndexId' + urlIndexId);");
			httpResponse.println("if (tabRowElement)");
			httpResponse.println("  tabRowElement.style.backgroundColor = '#EEEEEE';");
			
			httpResponse.println("}");
			httpResponse.println("");
			httpResponse.println("// -->");
			httpResponse.println("</script>");
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
			httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
			// The agent description is cut to 29 characters with ".." and HTML-escaped before
			// being shown in the title.
			httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"" + "tit" + "\">Response Time Overview (Real-Time) - " + Lib.toHtmlText(Lib.truncateString(execAgentConnectDataItem.getDescription(), 29, "..")) + " - Job " + jobId + "</SPAN></TD>");
			httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
			// The Refresh link rebuilds the query from the current settings, without the t
			// parameter and without a page anchor, so the reloaded page starts at the top.
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() + "?jobId=" + jobId + "&execAgentId=" + execAgentConnectDataItem.getId() + "&filePathB64=" + urlParameterValue(filePathB64) + "&programParamsB64=" + urlParameterValue(programParamsB64) + "&timePeriodMinutes=" + timePeriodMinutes + "&timeQuantResultType=" + timeQuantResultType + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("</TR>");
			httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"" + "icontext" + "\">Help</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"" + "icontext" + "\">Refresh</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"" + "icontext" + "\">Close</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("</TR>");
			httpResponse.println("</TABLE>");
			httpResponse.println("</TD>");
			httpResponse.println("</TR></TABLE>");
			httpResponse.println("<HR SIZE=1>");
		}
	}

	/**
	 * Closes the BODY and HTML tags opened by htmlHeader; execute calls it once on each of its
	 * exit paths.
	 */
	private void htmlTail(HttpResponse httpResponse) {
		httpResponse.println("</BODY>");
	    httpResponse.println("</HTML>");
	}

	/**
	 * Builds a fixed list of periods from 1 to 1440 minutes whose change event submits the
	 * enclosing form. If the selected value is not in the list, no option is marked SELECTED and
	 * the browser shows the first option.
	 */
	public static String selectTimePeriodMinutes(int selected, int testDurationMinutes) {
		StringBuffer buffer = new StringBuffer(256);
		
		buffer.append("<SELECT NAME=\"timePeriodMinutes\" CLASS=\"smallFormText\" SIZE=\"1\" onchange =\"this.form.submit();\">");
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"1\"" + selected(selected==1) + styleColor(1, testDurationMinutes) + ">Last Minute</OPTION>");               //    1 Minute
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"2\"" + selected(selected==2) + styleColor(2, testDurationMinutes) + ">Last 2 Minutes</OPTION>");             //    2 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"3\"" + selected(selected==3) + styleColor(3, testDurationMinutes) + ">Last 3 Minutes</OPTION>");             //    3 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"5\"" + selected(selected==5) + styleColor(5, testDurationMinutes) + ">Last 5 Minutes</OPTION>");             //    5 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"10\"" + selected(selected==10) + styleColor(10, testDurationMinutes) + ">Last 10 Minutes</OPTION>");           //   10 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"15\"" + selected(selected==15) + styleColor(15, testDurationMinutes) + ">Last 15 Minutes</OPTION>");           //   15 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"20\"" + selected(selected==20) + styleColor(20, testDurationMinutes) + ">Last 20 Minutes</OPTION>");           //   20 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"30\"" + selected(selected==30) + styleColor(30, testDurationMinutes) + ">Last 30 Minutes</OPTION>");           //   30 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"45\"" + selected(selected==45) + styleColor(45, testDurationMinutes) + ">Last 45 Minutes</OPTION>");           //   45 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"60\"" + selected(selected==60) + styleColor(60, testDurationMinutes) + ">Last Hour</OPTION>");              //   60 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"90\"" + selected(selected==90) + styleColor(90, testDurationMinutes) + ">Last 1&frac12; Hours</OPTION>");  //   90 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"120\"" + selected(selected==120) + styleColor(120, testDurationMinutes) + ">Last 2 Hours</OPTION>");           //  120 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"180\"" + selected(selected==180) + styleColor(180, testDurationMinutes) + ">Last 3 Hours</OPTION>");         //  180 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"240\"" + selected(selected==240) + styleColor(240, testDurationMinutes) + ">Last 4 Hours</OPTION>");          //  240 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"300\"" + selected(selected==300) + styleColor(300, testDurationMinutes) + ">Last 5 Hours</OPTION>");         //  300 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"360\"" + selected(selected==360) + styleColor(360, testDurationMinutes) + ">Last 6 Hours</OPTION>");          //  360 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"480\"" + selected(selected==480) + styleColor(480, testDurationMinutes) + ">Last 8 Hours</OPTION>");         //  480 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"600\"" + selected(selected==600) + styleColor(600, testDurationMinutes) + ">Last 10 Hours</OPTION>");       //  600 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"720\"" + selected(selected==720) + styleColor(720, testDurationMinutes) + ">Last 12 Hours</OPTION>");         //  720 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"900\"" + selected(selected==900) + styleColor(900, testDurationMinutes) + ">Last 15 Hours</OPTION>");        //  900 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"1080\"" + selected(selected==1080) + styleColor(1080, testDurationMinutes) + ">Last 18 Hours</OPTION>");      // 1080 Minutes
		buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"1440\"" + selected(selected==1440) + styleColor(1440, testDurationMinutes) + ">Last 24 Hours</OPTION>");     // 1440 Minutes
		buffer.append("</SELECT>");

		return buffer.toString();
	}

	private static String styleColor(int value, int testDurationMinutes) {
		// Periods up to the test duration get no style; for example with a duration of 3 minutes
		// the options 1, 2 and 3 are plain and 5 and above are red.
		if (value <= testDurationMinutes) return "";
		return " style=\"color:red\"";
	}
	
	/**
	 * True when the chosen period covers the whole test run so far; period 5 with duration 3 gives
	 * true, period 1 with duration 3 gives false. execute passes the result to the image weblet.
	 */
	public static boolean testStartInScale(int timePeriodMinutes, int testDurationMinutes) {
		return (timePeriodMinutes >= testDurationMinutes); 
	}

	/**
	 * Offers only types 2 and 3; type 1 is handled by execute's switch only when it comes in as a
	 * request parameter.
	 */
	public static String selectTimeQuantResultType(int selected) {
		StringBuffer buffer = new StringBuffer(256);
		
		buffer.append("<SELECT NAME=\"timeQuantResultType\" CLASS=\"smallFormText\" SIZE=\"1\" onchange =\"this.form.submit();\">");
		{ buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"2\"" + selected(selected==2) + ">Average Values</OPTION>"); }
		{ buffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"3\"" + selected(selected==3) + ">Max. Values</OPTION>"); }
		
		buffer.append("</SELECT>");

		return buffer.toString();
	}

	/**
	 * Returns the SELECTED attribute text, with its leading space, only for the chosen option.
	 */
	private static String selected(boolean doIt) {
		if (doIt) return " SELECTED";
		return "";
	}
	
	private static String checked(boolean doIt) {
		if (doIt) return " CHECKED";
		return "";
	}

	/**
	 * Null becomes an empty string; other values are form-encoded as UTF-8, so a space becomes '+'
	 * and reserved characters become percent escapes.
	 */
	private static String urlParameterValue(String value) throws UnsupportedEncodingException {
		if (value == null) return "";
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Escapes the five characters that could end or break a quoted attribute value; for example
	 * a"b becomes a&quot;b, and null becomes an empty string.
	 */
	private static String htmlAttributeValue(String value) {
		if (value == null) return "";
		StringBuffer buffer = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				case '\'': buffer.append("&#39;"); break;
				default: buffer.append(c); break;
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the array index of the pageNumber-th data type 0 record, counting from 1, or -1 when
	 * there are fewer breaks. For example types [0,1,0,1] with pageNumber 2 give index 2.
	 */
	private static int getPageBreakIndex(PerformanceDataRecord[] performanceDataRecordArray, int pageNumber) {
		int pageBreakCount = 0;
		for (int i=0; i < performanceDataRecordArray.length; i++) {
			if (performanceDataRecordArray[i].getDataType() == 0) {
				pageBreakCount++;
				if (pageBreakCount == pageNumber) return i;
			}
		}
		return -1;
	}

	/**
	 * Adds up the average times of the type 1 records between the given break and the next one and
	 * returns -1 when nothing was added. It returns -1 at once for a record that failed with no
	 * pass and has failure action type 2. For example averages 120, -1 and 80 give 200.
	 */
	private static long getPageTime(PerformanceDataRecord[] performanceDataRecordArray, int pageBreakIndex) {
		long pageTime = -1;
		for (int i=pageBreakIndex+1; i < performanceDataRecordArray.length; i++) {
			PerformanceDataRecord r = performanceDataRecordArray[i];
			if (r.getDataType() == 0) break;	// next page break
			if (r.getDataType() == 1) {	// URL test
				if ( (r.getFailedCount() > 0) && (r.getPassedCount() <= 0) &&
					 (r.getFailureActionType() == 2) ) {
					// -- failed --
					return -1;
				}
				else {
					long responseTime = r.getAverageTime();
					if (responseTime >= 0) {
						// The -1 marker turns into 0 only at the first non-negative time, so a
						// page whose times are all negative still returns -1.
						if (pageTime == -1) pageTime = 0;
						pageTime += responseTime;
					}
				}
			}
		}
		return pageTime;
	}

}
