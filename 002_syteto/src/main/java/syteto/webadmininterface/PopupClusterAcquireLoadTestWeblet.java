/*
 * Renders a popup HTML page for one cluster job, lists the files of one of its directories, and
 * copies the files the user checks into a local project directory. Each request reads the job's
 * cluster data, exec agent list, input file and status through one JobControllerNetCmd. It then
 * runs the branch chosen by the action parameter: final aggregation, exec agent details, file
 * acquisition, or a two-request manual merge. Finally it lists the files as a POST form whose
 * hidden fields bring the next submit back with action=acquireFiles. htmlHeader must run before
 * any body output, and each of the three return points in execute calls htmlFooter to close the
 * page.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobFileItem;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.JobController;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Popup weblet which lists the files of a cluster job and acquires the
 * selected ones into the project navigator directory.
 */
public class PopupClusterAcquireLoadTestWeblet implements HttpdWebletInterface {
	/**
	 * Directory type codes, carried between requests in the directoryType parameter; the switch in
	 * execute maps each code to its own lookup call on JobControllerNetCmd.
	 */
	public static final int DIRECTORY_TYPE_JOB_MAIN = 1;
	public static final int DIRECTORY_TYPE_JOB_CLUSTER = 2;
	public static final int DIRECTORY_TYPE_JOB_EXECAGENT = 3;
	private static final boolean SIMPLE_MENU = true;

	/**
	 * Handles every request to the popup, in this order: header, remote queries, the action
	 * branches, then the file table and the form. Later steps read state the earlier ones set,
	 * such as acquiredCount and tryMergeFileName.
	 */
	public void execute(HttpRequest request, HttpResponse response,
			HttpdProperties properties) throws Exception {
		// Read from disk on every request; used only near the end, to decide whether to show the
		// recording controls and which profile to preselect.
		WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();
		// params
		int jobId = request.getParameterAsInt("jobId");
		// A value of -1 is treated as missing and falls back to the main job directory. This
		// fallback is what makes links that carry only jobId, such as the up-link and the merge
		// redirect, land on the main directory.
		int directoryType = request.getParameterAsInt("directoryType");
		if (directoryType == -1)
			directoryType = DIRECTORY_TYPE_JOB_MAIN;
		// Only meaningful for the exec agent directory type and the details popup; otherwise it is
		// just carried through to the hidden field and the download URLs.
		long execAgentId = request.getParameterAsLong("execAgentId");
		JobControllerNetCmd cmd = new JobControllerNetCmd();
		// The header goes out before any remote query, so the early return for missing job data
		// still yields a complete page.
		htmlHeader(request, response, jobId);
		ExecAgentClusterData clusterData = cmd.getClusterData(jobId);
		ExecAgentConnectDataList list = cmd.getExecAgentList(jobId);
		ClusterJobInputFile jobInputFile = cmd.getJobInputFile(jobId);
		// Without the job input file there is no target directory to resolve, so the page ends
		// here with only a note.
		if (jobInputFile == null) {
			response.println("[no job data]<BR>");
			htmlFooter(response);
			return;
		}
		// Resolved once per request; used both as the save location for acquired files and in the
		// navigator refresh link and the info table.
		String projectNavigatorDirectory = getProjectNavigatorDirectory(
				jobInputFile, request);
		String action = request.getParameterString("action");
		// Runs before the status query below, so the row colouring and the "no data available"
		// labels reflect an aggregate started by this same request.
		if (action.equalsIgnoreCase("acquireFinalAggregate")) {
			// Acquire final aggregate
			cmd.doJobPerformanceDataAggregate(jobId);
		}
		ClusterJobStatus clusterJobStatus = cmd.getClusterJobStatus(jobId);
		// Exec Agent Details Popup
		if (action.equalsIgnoreCase("openExecAgentPopup")) {
			// query job id of Exec Agent
			int execAgentJobId = cmd.getExecAgentJobId(jobId, execAgentId);
			ExecAgentConnectDataItem item = list.getDataItem(execAgentId);
			try {
				// An IOException from the details display becomes a browser alert instead of a
				// failed page. The Java escapes produce \" inside the single-quoted JavaScript
				// string, so the description appears in double quotes.
				PopupClusterStartFinalIframeWeblet.doDisplayExecAgentDetails(request,
						response, execAgentId, execAgentJobId, item, jobId);
			} catch (IOException e) {
				// Exec Agent not reachable
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				response.println("alert('Exec Agent \\\""
						+ Lib.toHtmlText(item.getDescription())
						+ "\\\" not reachable.');");
				response.println("// -->");
				response.println("</script>");
			}
		}
		// Counts only files written and closed without an exception; it selects between the
		// success message and the empty progress cell at the bottom of the page.
		int acquiredCount = 0;
		if (request.getParameterString("action").equalsIgnoreCase("acquireFiles")) {
			// The recording is stopped before any file is fetched. The checkbox and profile list
			// that submit these fields are only rendered when the tool reported recording state 1.
			if (request.getParameterAsInt("stopDynaTraceRecording") == 1) {
				// The profile arrives Base64-encoded because the option values written in the
				// select below are encoded with encodeForCGI.
				String profile = Base64Decoder.decodeForCGI(request
						.getParameterString("dynaTraceProfileB64"));
				ExecDynaTraceCommandlineTool cmdTool = new ExecDynaTraceCommandlineTool(4);
				cmdTool.setRecordingProfile(profile);
				cmdTool.execute();
			}
			boolean doLoadFile = (request.getParameterAsInt("loadPrxFileToAnalyseLoadTest") == 1);
			boolean refreshProjectNavigator = false;
			// Browsers submit only checked checkboxes, so this picks up exactly the selected
			// files. For example, a checked row 3 for result.prxres arrives as
			// acquireFile_3=result.prxres, and the value is collected while the index in the name
			// is ignored.
			String[] paramNames = request.getParameterNames();
			Vector acquireFileVec = new Vector();
			for (int i = 0; i < paramNames.length; i++)
				if (paramNames[i].startsWith("acquireFile_"))
					acquireFileVec.addElement(request.getParameter(paramNames[i]));
			for (int i = 0; i < acquireFileVec.size(); i++) {
				String fileToAcquire = (String) acquireFileVec.elementAt(i);
				// Names containing a path separator or equal to "." or ".." are skipped, so every
				// save path stays a direct child of projectNavigatorDirectory.
				if (!isPlainFileName(fileToAcquire))
					continue;
				byte[] data = cmd.acquireJobFile(jobId, directoryType,
						execAgentId, fileToAcquire);
				String saveToFileName = projectNavigatorDirectory
						+ JobController.FILE_SEPARATOR + fileToAcquire;
				// Only non-performance-data files trigger the navigator refresh; performance data
				// files are opened in the analyse window instead, if requested.
				if (!PopupDirectoryNavigatorMime.isPerformanceData(fileToAcquire))
					refreshProjectNavigator = true;
				BufferedOutputStream fos = null;
				// acquiredCount is incremented only after write and close both succeed. If either
				// throws, the catch closes the stream and the loop moves on to the next file
				// without counting this one.
				try {
					fos = new BufferedOutputStream(new FileOutputStream(
							saveToFileName));
					fos.write(data);
					fos.close();
					acquiredCount++;
					// Opens the analyse window with the saved path Base64-encoded in loadFileB64,
					// once for each acquired performance-data file when the load checkbox was
					// submitted.
					if (doLoadFile
							&& (PopupDirectoryNavigatorMime
									.isPerformanceData(fileToAcquire))) {
						String saveToFileNameb64 = Base64Encoder
								.encodeForCGI(saveToFileName);
						response.println("<script type=\"text/javascript\">");
						response.println("<!--");
						response
								.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64="
										+ saveToFileNameb64
										+ "\", \"AnalyseLoadtest\", \"width=1130,height=500,resizable=yes\");");
						response.println("// -->");
						response.println("</script>");
					} // if
					// Schedules the popup to close itself after 5000 ms through
					// PopupWindowCloseOnly, defined in the header script.
					if (request.getParameterAsInt("closeWindow") == 1) {
						response.println("<script type=\"text/javascript\">");
						response.println("<!--");
						response.println("window.setTimeout(\"PopupWindowCloseOnly()\", 5000);");
						response.println("// -->");
						response.println("</script>");
					} // if
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null)
						try {
							fos.close();
						} catch (Exception e2) {
						}
				} // catch
			} // for i
			// refresh project navigator
			if (refreshProjectNavigator) {
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				response
						.println("window.setTimeout(\"PopupWindowDirectoryNavigator('?selectDir="
								+ Base64Encoder
										.encodeForCGI(projectNavigatorDirectory)
								+ "')\", 1000);");
				response.println("// -->");
				response.println("</script>");
			} // if
		} // if
		response.println("<SPAN CLASS=\"subtit\">"
				+ jobInputFile.getLoadTestFilename()
				+ ": Test Completed&nbsp;&nbsp;-&nbsp;&nbsp;Cluster: "
				+ Lib.toHtmlText(clusterData.getClusterName())
				+ " / Cluster Job " + jobId + "</SPAN><BR>");
		response
				.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
		// manually merge file?
		if (request.getParameterString("action").equalsIgnoreCase(
				"doManuallyMerge")) {
			String mergePattern = request.getParameter("mergePattern");
			String combinedFileName = request.getParameter("combinedFileName");
			// progress
			response
					.println("<FONT COLOR=\"RED\"><B>Please Wait:</B></FONT> combining Exec Agent files <FONT COLOR=\"RED\"><B>"
							+ Lib.toHtmlText(mergePattern)
							+ "</B></FONT> to cluster file <FONT COLOR=\"RED\"><B>"
							+ Lib.toHtmlText(combinedFileName)
							+ "</B></FONT> ...<BR>");
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("window.location.href = '" + request.getRequest()
					+ "?jobId=" + jobId
					+ "&action=performManuallyMerge&mergePattern="
					+ URLEncoder.encode(mergePattern) + "&combinedFileName="
					+ URLEncoder.encode(combinedFileName) + "';");
			response.println("// -->");
			response.println("</script>");
			htmlFooter(response);
			return;
		} // if
		// Stays empty unless the merge below succeeds; it is then used to pre-check the checkbox
		// of the combined file in the listing.
		String tryMergeFileName = "";
		if (request.getParameterString("action").equalsIgnoreCase(
				"performManuallyMerge")) {
			String mergePattern = request.getParameter("mergePattern");
			String combinedFileName = request.getParameter("combinedFileName");
			JobControllerNetCmd cmd2 = new JobControllerNetCmd();
			// A result of zero or more counts as success; a negative result prints the error line
			// and leaves tryMergeFileName empty.
			int result = cmd2.getCombinedClusterFile(jobId, mergePattern,
					combinedFileName);
			if (result >= 0)
				tryMergeFileName = combinedFileName;
			if (result >= 0)
				response.println("Combined cluster file <FONT COLOR=\"RED\"><B>"
						+ Lib.toHtmlText(combinedFileName)
						+ "</B></FONT> created.<BR>");
			else
				response.println("<FONT COLOR=\"RED\"><B>Error:</B> combining cluster file <B>"
						+ Lib.toHtmlText(combinedFileName)
						+ "</B> failed!</FONT><BR>");
		} // if
		ClusterJobFileItem[] files = null;
		switch (directoryType) {
		case DIRECTORY_TYPE_JOB_MAIN:
			files = cmd.getJobDirectoryLookup(jobId);
			break;
		case DIRECTORY_TYPE_JOB_CLUSTER:
			files = cmd.getJobClusterSubdirectoryLookup(jobId);
			break;
		case DIRECTORY_TYPE_JOB_EXECAGENT:
			files = cmd.getJobExecAgentSubdirectoryLookup(jobId, execAgentId);
			break;
		} // switch
		// ACTION is empty, so the form posts back to this weblet. The hidden fields keep the
		// current jobId, directoryType and execAgentId and force action=acquireFiles, which lands
		// in the acquire branch above.
		response
				.println("<FORM style=\"display: inline\" ACTION=\"\" METHOD=\"POST\""
						+ " onsubmit=\"return DisplayAcquireFeedback();\""
						+ ">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\""
				+ jobId + "\">");
		response
				.println("<INPUT TYPE=\"HIDDEN\" NAME=\"directoryType\" VALUE=\""
						+ directoryType + "\">");
		response
				.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\""
						+ execAgentId + "\">");
		response
				.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"acquireFiles\">");
		response
				.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
		// file lookup view
		{
			String tableTextStart = "<TD NOWRAP class=\"blackBorderBlack3\">";
			String tableTextEnd = "</TD>";
			String tableRowClass = "";
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
			// The first header cell holds an up-link only in the sub-directories. The link carries
			// just jobId, so the missing directoryType falls back to the main directory.
			if (directoryType == DIRECTORY_TYPE_JOB_MAIN)
				response.println("<TD class=\"blackBorderBlack3\">&nbsp;" + tableTextEnd);
			else {
				String linkBackToMain = request.getRequest() + "?jobId="
						+ jobId;
				response
						.println("<TD ALIGN=CENTER class=\"blackBorderBlack3\">"
								+ "<A HREF=\""
								+ linkBackToMain
								+ "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDirectoryUp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Back to Top Directory\"></A>"
								+ "</TD>");
			} // else
			String dirType = "<B>File</B>";
			if (directoryType == DIRECTORY_TYPE_JOB_CLUSTER)
				dirType += "&nbsp;&nbsp;&nbsp;(Cluster: "
						+ Lib.toHtmlText(clusterData.getClusterName()) + ")";
			if (directoryType == DIRECTORY_TYPE_JOB_EXECAGENT)
				dirType += "&nbsp;&nbsp;&nbsp;(Exec Agent: "
						+ Lib.toHtmlText(list.getDataItem(execAgentId)
								.getDescription()) + ")";
			response.println("<TD class=\"blackBorderBlack3\">" + dirType + tableTextEnd);
			response.println("<TD class=\"blackBorderBlack3\"><B>Size</B>"
					+ tableTextEnd);
			response.println("<TD class=\"blackBorderBlack3\"><B>Modified</B>"
					+ tableTextEnd);
			response.println("</TR>");
			// Each entry becomes one row: a directory stands for an exec agent and gets a details
			// link, while a plain file gets a checkbox, an optional download link, and its size.
			for (int i = 0; i < files.length; i++) {
				// get aggregate status
				tableRowClass = "#EEEEEE";
				if (clusterJobStatus.getAggregatePerformanceDataStatus() != 1) {
					if (files[i].isDirectory()
							&& (!files[i].getFileName().equalsIgnoreCase(
									"cluster")))
						if (clusterJobStatus
								.aggregatePerformanceDataSuccessful(Long
										.valueOf(files[i].getFileName()
												.substring(
														files[i]
																.getFileName()
																.indexOf("_") + 1))) == false) {
							tableRowClass = "#EEA9A9";
						} // if
				} // if
				response.println("<TR BGCOLOR=\"" + tableRowClass + "\">");
				long execAgentId2 = -1L;
				if (files[i].isDirectory()) {
					if (files[i].getFileName().equalsIgnoreCase("cluster")) {
						continue;
					}
					// Parsed the same way as in the colouring step; the id feeds the details link
					// and the lookups for concurrent users and description below.
					execAgentId2 = Long.valueOf(files[i].getFileName()
							.substring(files[i].getFileName().indexOf("_") + 1));
					String accessLink = "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Exec Agent Job Details\">";
					// Reloads this weblet in the current directory with action=openExecAgentPopup
					// and the row's agent id in execAgentId, which selects the details branch near
					// the top.
					final String accessUrl = request.getRequest() + "?jobId=" + jobId + "&directoryType="
							+ directoryType + "&execAgentId=" + execAgentId2
							+ "&action=openExecAgentPopup";
					accessLink = "<A HREF=\"" + accessUrl + "\">"
							+ accessLink + "</A>";
					response
							.println("<TD ALIGN=CENTER HEIGHT=22 class=\"blackBorderBlack3\">"
									+ accessLink + "</TD>");
				} else {
					String selected = "";
					// Pre-checked for .prxres files in the main directory, and for the file just
					// produced by a successful manual merge.
					if (((directoryType == DIRECTORY_TYPE_JOB_MAIN) && (files[i]
							.getFileName().endsWith(".prxres")))
							|| (tryMergeFileName.compareTo(files[i]
									.getFileName()) == 0))
						selected = " CHECKED";
					// The row index i makes each checkbox name unique. Only the value, the raw
					// file name, is used by the acquire loop.
					response
							.println("<TD NOWRAP ALIGN=CENTER class=\"blackBorderBlack3\">"
									+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"acquireFile_"
									+ i
									+ "\" VALUE=\""
									+ files[i].getFileName() + "\" " + selected
									+ ">" + "</TD>");
				} // else
				String showFileName = Lib.toHtmlText(files[i].getFileName());
				String downLoadUrl = null;
				if (files[i].isDirectory()) {
					// Agent rows show the member's concurrent user count with a plural suffix for
					// any count other than 1, e.g. "1 user" but "0 users" and "5 users".
					int concurentUsers = clusterData.getMember(execAgentId2).getConcurrentUsers();
					String cu = "" + concurentUsers + " user";
					if (concurentUsers != 1)
						cu += "s";
					showFileName = "Exec Agent&nbsp;<B>"
							+ Lib.toHtmlText(list.getDataItem(execAgentId2).getDescription())
							+ "</B>: " + cu;
					if (clusterJobStatus.aggregatePerformanceDataSuccessful(execAgentId2) == false)
						showFileName += "&nbsp;&nbsp;<B>[no data available]</B>";
				} // if
				else {
					// Main-directory .prxres files are highlighted and get no download link. Among
					// the other plain files, those not ending in .class or .prxres get a URL to
					// the job controller download weblet; directories get none.
					if ((directoryType == DIRECTORY_TYPE_JOB_MAIN)
							&& (files[i].getFileName().endsWith(".prxres")))
						showFileName = "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#7ACBF0\" style=\"padding-left:2px;padding-right:2px\"><TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/loadtestResultSelect.gif\" WIDTH=6 HEIGHT=14 BORDER=0 TITLE=\"Cluster Job Test Result\"></TD><TD><B>"
								+ showFileName + "</B></TD></TR></TABLE>";
					else {
						if (!files[i].getFileName().endsWith(".class")) {
							if (!files[i].getFileName().endsWith(".prxres")) {
								StringBuffer url = new StringBuffer();
								url
										.append("/syteto/jobcontroller/JobControllerDownloadJobFileWeblet");
								url.append("?jobId=" + jobId);
								url.append("&directoryType=" + directoryType);
								url.append("&execAgentId=" + execAgentId);
								url.append("&fileName="
										+ URLEncoder.encode(files[i].getFileName()));
								downLoadUrl = url.toString();
							} // if
						} // if
					} // else
				} // else
				if (downLoadUrl == null)
					response.println(tableTextStart + showFileName
							+ tableTextEnd);
				else {
					// open file in web browser
					MD5 md5 = new MD5(downLoadUrl);
					md5.calc();
					String uniqueTargetName = "target" + md5.toString();
					String jsLinkHref = "javascript:PopupDisplayFileInWebBrowser('"
							+ downLoadUrl + "','" + uniqueTargetName + "')";
					response.println(tableTextStart + "<A HREF=\""
							+ jsLinkHref + "\">" + showFileName + "</A>"
							+ tableTextEnd);
				} // else
				// Directories get an empty size cell, so every row keeps the four columns of the
				// header row.
				if (files[i].isDirectory())
					response
							.println("<TD NOWRAP class=\"blackBorderBlack3\">&nbsp;</TD>");
				else
					response
							.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBlack3\">"
									+ Lib.formatLong(files[i].getFileSize())
									+ "</TD>");
				response.println(tableTextStart
						+ ZoneTime.dateToShortString(
								new Date(files[i].getLastModified()), false)
						+ tableTextEnd);
				response.println("</TR>");
			} // for i
		} // file lookup view
		response.println("</TABLE>");
		response
				.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
		// The recording controls appear only when the feature is enabled in setup, a start command
		// is configured, and the tool run with argument 1 reports recording state 1; tool argument
		// 2 then supplies the profile list.
		if (setup.getEnableDynaTraceOnGUI()) {
			if (setup.getStartCommandlineToolCmd().length() > 0) {
				ExecDynaTraceCommandlineTool cmdTool = new ExecDynaTraceCommandlineTool(1);
				cmdTool.execute();
				if (cmdTool.getRecordingState() == 1) {
					// get profile list
					ExecDynaTraceCommandlineTool c = new ExecDynaTraceCommandlineTool(2);
					c.execute();
					String[] profiles = c.getProfiles();
					response
							.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR>");
					response
							.println("<TD NOWRAP class=\"blackBorderBlack3\"><INPUT TYPE=CHECKBOX NAME=\"stopDynaTraceRecording\" VALUE=\"1\" CHECKED></TD>");
					response
							.println("<TD NOWRAP class=\"blackBorderBlack3\">Stop dynaTrace Recording for Profile</TD>");
					response.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
					for (int i = 0; i < profiles.length; i++) {
						// Option values are Base64-encoded profile names, decoded at the top of
						// the acquire branch. The configured default profile is preselected
						// through selected().
						response
								.print("<OPTION VALUE=\""
										+ Base64Encoder
												.encodeForCGI(profiles[i])
										+ "\""
										+ selected((profiles[i]
												.compareTo(setup
														.getCmdToolDefaultProfile()) == 0))
										+ ">" + Lib.toHtmlText(profiles[i])
										+ "</OPTION>");
					}
					response.println("</SELECT></TD>");
					response.println("</TR></TABLE>");
					response
							.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
				}
			}
		}
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		// Both option checkboxes start checked, so by default a submit opens acquired performance
		// data and then closes the window.
		response
				.println("<TD NOWRAP><INPUT TYPE=SUBMIT style=\"font-weight:bold\" TITLE=\"Acquire Load Test Result\" VALUE=\"&gt;&gt; Acquire Selected Files\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		response
				.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"loadPrxFileToAnalyseLoadTest\" VALUE=\"1\" CHECKED>Load *.prxres File in Analyse Load Test Menu</TD>");
		response
				.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"closeWindow\" VALUE=\"1\" CHECKED>Close window after acquire</TD>");
		response.println("</TR>");
		response.println("<TR>");
		response
				.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD>");
		response.println("</TR>");
		response.println("<TR>");
		// After an acquire the cell shows the count. Otherwise it is left empty with the id
		// acquireInProgress, whose first child DisplayAcquireFeedback swaps for the progress text
		// when the form is submitted.
		if (acquiredCount > 0)
			response.println("<TD COLSPAN=3 NOWRAP><FONT COLOR=RED><B>"
					+ acquiredCount
					+ " File(s) acquired - click on &quot;Refresh&quot; in Project Navigator"
					+ "</B></FONT></TD>");
		else
			response.println("<TD COLSPAN=3 ID=\"acquireInProgress\" style=\"color:red; font-weight:bold\">&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response
				.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
		response
				.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorderImgBlack\">");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		// Shows the job directory name as reported by the job controller next to the local target
		// directory, both unescaped.
		response
				.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP class=\"smallFormText\"><B>&nbsp;Cluster Job Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;"
						+ cmd.getJobDirectoryName(jobId, directoryType,
								execAgentId) + "&nbsp;</TD></TR>");
		response
				.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP class=\"smallFormText\"><B>&nbsp;Project Navigator Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;"
						+ projectNavigatorDirectory + "&nbsp;</TD></TR>");
		response.println("</TABLE>");
		response.println("</TD></TR></TABLE>");
		response.println("</FORM>");
		htmlFooter(response);
	}

	/**
	 * Writes the document head, the JavaScript helpers the body relies on, and the title bar with
	 * Help, Jobs and Close icons. resizeWindow=1 adds a resize to 860 by 705 pixels.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response,
			int jobId) throws IOException {
		boolean resizeWindow = (request.getParameterAsInt("resizeWindow") == 1);
		response.println("<HTML>");
		response.println("<HEAD>");
		response
				.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Cluster Job " + jobId
				+ " - Acquire Load Test Result</TITLE>");
		response
				.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response
				.println(SssiGetHtmlBody
						.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		if (resizeWindow)
			response.println("window.resizeTo(860, 705);");
		response.println("function PopupWindowAboutProxySniffer() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringClusterResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpProjectNavigatorJobs() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupDisplayJobs() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupWindowClose() {");
		response
				.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");
		response.println("function PopupWindowCloseOnly() {");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");
		// The target argument is a window name: reusing it loads the URL into the same window,
		// which is why the caller passes a name derived from the URL.
		response.println("function PopupDisplayFileInWebBrowser(urlOfFile, target) {");
		response
				.println("F = window.open(urlOfFile, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// Replaces the placeholder text node of the progress cell and returns true, so the
		// onsubmit handler never blocks the form submission.
		response.println("function DisplayAcquireFeedback() {");
		response.println("var Textknoten = document.createTextNode(\"Acquire in progress - please wait ...\");");
		response.println("document.getElementById(\"acquireInProgress\").replaceChild(Textknoten, document.getElementById(\"acquireInProgress\").firstChild);");
		response.println("return true;");
		response.println("}");
		// params is appended verbatim to the URL, e.g. "?selectDir=" plus Base64 text as built in
		// the refresh step of the acquire branch.
		response.println("function PopupWindowDirectoryNavigator(params) {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\" + params, \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response
				.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response
				.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response
				.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Acquire Load Test Result</SPAN></TD>");
		// Help Icon Buttons
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response
				.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
	}

	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * Picks the save directory in three tiers. First the canonical parent of loadedFromLocalPath,
	 * if it is an existing writable directory. Next the web user's current project directory, if
	 * it passes the same checks. Last the my-tests path. An exception in either of the first two
	 * tiers is printed and falls through to the next tier.
	 */
	private String getProjectNavigatorDirectory(ClusterJobInputFile jobInputFile, HttpRequest request) {
		String loadedFromLocalPath = jobInputFile.getItemValue("loadedFromLocalPath");
		if (loadedFromLocalPath != null) {
			try {
				File i = new File(loadedFromLocalPath);
				if ((i != null) && (i.getParentFile() != null) && (i.getParentFile().exists())
						&& (i.getParentFile().isDirectory())
						&& (i.getParentFile().canWrite()))
					return i.getParentFile().getCanonicalPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // if
		String currentProjectDirectory = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
		if (currentProjectDirectory != null) {
			try {
				File i = new File(currentProjectDirectory);
				if (i != null)
					if (i.exists() == true)
						if (i.isDirectory())
							if (i.canWrite())
								return currentProjectDirectory;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // if
		return WebAdmin.getMyTestsPath();
	}

	/**
	 * Accepts only a bare file name. Null, empty, "." and ".." are rejected, as is any name
	 * containing / or \. The last check also rejects any name that File.getName would shorten, so
	 * "a.prxres" passes while "../a" and "dir\\a" fail.
	 */
	private static boolean isPlainFileName(String fileName) {
		if ((fileName == null) || (fileName.length() == 0)
				|| fileName.equals(".") || fileName.equals(".."))
			return false;
		if ((fileName.indexOf('/') >= 0) || (fileName.indexOf('\\') >= 0))
			return false;
		return new File(fileName).getName().equals(fileName);
	}

	/**
	 * Returns the HTML attribute text for a pre-checked checkbox, or an empty string when ok is
	 * false.
	 */
	private static String checked(boolean ok) {
		if (ok)
			return " CHECKED";
		else
			return "";
	}

	/**
	 * Builds the option attribute for the profile select: " SELECTED" for the profile matching the
	 * configured default, otherwise an empty string.
	 */
	private static String selected(boolean ok) {
		if (ok == false)
			return "";
		else
			return " SELECTED";
	}
} // class
