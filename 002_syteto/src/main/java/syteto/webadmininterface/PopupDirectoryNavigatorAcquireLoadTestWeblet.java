/*
 * Renders a popup page for a finished remote load-test job: it lists the job's files on the exec
 * agent and copies the ones the user ticked into the local project directory. Each submit of the
 * page's form posts back to the same URL with the original parameters in hidden fields, so execute
 * runs again. On that run acquireFiles copies the checked files before the listing is redrawn.
 * htmlHeader supplies the JavaScript helpers that the listing's links call.
 * getMergePatternProposal and getCombinedFileNameProposal share one extension list to prefill the
 * cluster-level merge fields that CombineAtClusterLevel sends to the opener window. Rendering ends
 * by removing the job's entry from WebAdmin.jobPerformanceTable.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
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

/**
 * Web Administration Configuration Interface (Proxy Sniffer, Fast Parallel Test and Analyse Load-Test Tool)<br>
 * PRX Admin GUI - Javascript Part "Acquire Load Test Result" Weblet<br>
 */
public class PopupDirectoryNavigatorAcquireLoadTestWeblet implements HttpdWebletInterface {
  // files whose extension matches this list can be manually merged at cluster level
  private static final String[] manuallyMergeClusterFilesExtension = new String[] {
    ".log", ".txt", ".out", ".err", ".dat", ".cvs"
  };

  /**
   * Constructor PopupDirectoryNavigatorAcquireLoadTestWeblet
   */
  public PopupDirectoryNavigatorAcquireLoadTestWeblet() {
    super();
  }

  /**
   * Builds the whole page in one pass: parameters, header, acquire of posted files, file table,
   * optional license box, optional dynaTrace selector, buttons and directory info, then footer. It
   * returns early with only a notice when the agent has no job input.
   */
  public void execute(HttpRequest req, HttpResponse res, HttpdProperties httpdConfig)
    throws Exception
  {
    // Read from disk on every request; it is used only to decide whether the dynaTrace
    // stop-recording row is shown and which profile is preselected.
    WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();

    // parse parameters
    // ----------------
    // determine the file path
    String filePathB64 = req.getParameter("filePathB64");
    // The encoded value is also echoed unchanged in a hidden form field, so a resubmit decodes the
    // same path again.
    String filePath = (new Base64Decoder(filePathB64, true)).processString();

    // probably not necessary
    String action = req.getParameterString("action");
    // determine the exec agent and the job
    long execAgentId = -1;
    // When the parameter is absent the id stays -1; a non-numeric value makes Long.valueOf throw,
    // which aborts the request.
    String execAgentIdString = req.getParameter("execAgentId");
    if (execAgentIdString != null)
      execAgentId = Long.valueOf(execAgentIdString).longValue();
    int jobId = req.getParameterAsInt("jobId");
    // cluster job ID is -1 if the job was run at single level
    // a job ID different from -1 means it was submitted at cluster level and thus it is part of a cluster job
    int clusterJobId = req.getParameterAsInt("clusterJobId");

    // Passed back untouched through a hidden field so the parameters survive every round trip of
    // the form.
    String programParamsB64 = req.getParameterString("programParamsB64");
    String programParams    = (new Base64Decoder(programParamsB64, true)).processString();

    // determine the program class name from the file name
    String baseName = new File(filePath).getName();
    // in case of a zip-file, we must load the zip-file and extract the manifest class property
    if (PopupDirectoryNavigatorMime.isZipFile(baseName)) {
      // A zipped program carries its class name in its manifest, so that name replaces the zip
      // file's own name before the suffix is cut off.
      PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(new File(filePath));
      baseName = zippedProgram.getClassName();
    }
    // Cuts the last six characters, the length of ".class", so the base name must be at least six
    // characters long or substring throws.
    String programName = baseName.substring(0, baseName.length() - 6); // remove .class from e.g. TestProgram1.class
    // The header is written before any agent call, so the page has its title and script functions
    // even when the job data turns out to be missing.
    htmlHeader(req, res, jobId);

    ExecAgentConnectDataList connectDataList = WebAdmin.getExecAgentConnectDataList();
    // build the part-of-cluster job text (if it is any)
    String partOfClusterText = "";
    if (clusterJobId != -1) {
      partOfClusterText = "&nbsp;&nbsp;(Part of Cluster Job " + clusterJobId + ")";
    }
    // Only the program name is HTML-escaped here; the agent description and ids are inserted as
    // they are.
    res.println("<SPAN CLASS=\"subtit\">" + Lib.toHtmlText(programName) + ": Test Completed&nbsp;&nbsp;-&nbsp;&nbsp;" + connectDataList.getDataItem(execAgentId).getDescription() + " / Job " + jobId + partOfClusterText + "</SPAN><BR>");
    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

    // The same connect item serves the table, the license ticket and the performance-table key
    // further down.
    ExecAgentConnectDataItem connectData = connectDataList.getDataItem(execAgentId);
    ExecAgentNetCmd agentNetCmd = new ExecAgentNetCmd(connectData);
    // get the job description
    ExecAgentJob jobInput = agentNetCmd.getJobInput(jobId);
    // Without job input there is nothing to list or acquire, so acquireFiles is skipped and the
    // page is closed at once.
    if (jobInput == null) {
      res.println("[no job data]<BR>");
      htmlFooter(res);
      return;
    }

    // get the directory lookup and the time difference to the remote system
    ExecAgentJobFileItem dirLookup[] = agentNetCmd.getJobDirectoryLookup(jobId);
    // The difference between local and agent clocks is added to every remote timestamp. Example:
    // local 1000005000 ms, agent 1000000000 ms gives delta 5000, so a file stamped 999990000 on
    // the agent is shown as 999995000.
    long serverSystemTime = agentNetCmd.getSystemTime();
    long delta = System.currentTimeMillis() - serverSystemTime;

    // The checkbox is only sent when ticked, and only the value 1 counts as set.
    boolean loadPrxFile = (req.getParameterAsInt("loadPrxFileToAnalyseLoadTest") == 1);
    // acquire files (if any)
    File localDir = new File(filePath).getParentFile();
    // Runs before the table is printed, so the acquired-files count and any scripts it writes
    // appear in this response. A request without acquireFile_ parameters copies nothing and
    // returns 0.
    int files = acquireFiles(req, res, execAgentId, jobId, localDir, loadPrxFile);

    // Posts back to the same request path; the hidden fields below replay the parameters, so the
    // next request rebuilds the same job view.
    res.println("<FORM style=\"display: inline\" NAME=\"listFileForm\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"remoteJobCompleted\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + Lib.toHtmlText(programParamsB64) + "\">");

    // Outer table that places the file list and the license box next to each other.
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); // side by side
    res.println("<TD NOWRAP VALIGN=TOP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
    res.println("<TR BGCOLOR=\"#CCCCCC\">");
    res.println("<TD NOWRAP class=\"blackBorderBlack3\">&nbsp;</TD>");
    res.println("<TD NOWRAP class=\"blackBorderBlack3\"><B>File</B></TD>");
    res.println("<TD NOWRAP class=\"blackBorderBlack3\"><B>Size</B></TD>");
    res.println("<TD NOWRAP class=\"blackBorderBlack3\"><B>Modified</B></TD>");
    // this is for a cluster job
    if ((jobInput.getClusterMemberLocalId() != -1) && (clusterJobId != -1)) {
      // The two cluster columns appear only when the job is a local cluster member and a cluster
      // job id was given; the same test at the row level keeps cells aligned with these headers.
      res.println("<TD NOWRAP class=\"blackBorderBlack3\"><B>Cluster-Wide File Pattern</B></TD>");
      res.println("<TD NOWRAP class=\"blackBorderBlack3\"><B>Combined File on Cluster Level</B></TD>");
    }
    res.println("</TR>");
    // One table row per entry in the agent's directory lookup, in the order the agent returned
    // them.
    for (int i = 0; i < dirLookup.length; i++) {
      // content viewer
      StringBuffer blockViewUrl = new StringBuffer();
      // Each file's view link downloads it through the exec agent using agent id, job id and the
      // URL-encoded file name.
      blockViewUrl.append("/syteto/execagent/ExecAgentDownloadJobFileWeblet"); // general access to download file (from exec agent)
      blockViewUrl.append("?execAgentId=" + execAgentId);
      blockViewUrl.append("&jobId=" + jobId);
      blockViewUrl.append("&fileName=" + URLEncoder.encode(dirLookup[i].getFileName()));
      // class files and result files get no display link
      boolean linkToDisplay = true;
      // Compiled classes and binary result files are shown without a view link, because showing
      // them in a browser window is of no use.
      if (
           dirLookup[i].getFileName().endsWith(".class")
        || dirLookup[i].getFileName().endsWith(".prxres")
      )
         linkToDisplay = false;
      res.println("<TR BGCOLOR=\"#EEEEEE\">");
      // The checkbox name only needs a unique suffix, since acquireFiles finds the boxes by the
      // "acquireFile_" prefix and uses the value as the file name. Performance data files start
      // out ticked.
      res.println("<TD NOWRAP class=\"blackBorderBlack3\"><INPUT TYPE=\"CHECKBOX\" NAME=\"acquireFile_" + i + "\" VALUE=\"" + dirLookup[i].getFileName() + "\"" + isChecked(PopupDirectoryNavigatorMime.isPerformanceData(dirLookup[i].getFileName())) + "></TD>");
      if (linkToDisplay) {
        // Hashing the download URL gives a window name that differs per file and stays the same
        // for the same file, so clicking a file again reuses its window.
        MD5 md5 = new MD5(blockViewUrl.toString());
        md5.calc();
        String windowName = "target" + md5.toString(); // the target window name must be unique
        String blockViewer = "javascript:PopupDisplayFileInWebBrowser('" + blockViewUrl.toString() + "','" + windowName + "')";
        res.println("<TD NOWRAP class=\"blackBorderBlack3\"><A HREF=\"" + blockViewer + "\">" + dirLookup[i].getFileName() + "</A></TD>");
      } else {
        // Result files are the main output of a test and are highlighted in bold on a blue
        // background.
        if (dirLookup[i].getFileName().endsWith(".prxres"))
          res.println("<TD NOWRAP class=\"blackBorderBlack3\" BGCOLOR=\"#7ACBF0\"><B>" + dirLookup[i].getFileName() + "</B></TD>");
        else
          res.println("<TD NOWRAP class=\"blackBorderBlack3\">" + dirLookup[i].getFileName() + "</TD>");
      }
      // Size is shown as the agent reports it, formatted by Lib.formatLong.
      res.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBlack3\">" + Lib.formatLong(dirLookup[i].getFileSize()) + "</TD>");
      // convert to local time
      res.println("<TD NOWRAP class=\"blackBorderBlack3\">" + ZoneTime.dateToShortString(new Date(dirLookup[i].getLastModified() + delta), false) + "</TD>");
      // this is for a cluster job
      String defaultClusterWidePattern = null;
      // These stay null unless the cluster condition holds, so non-cluster jobs never call the
      // proposal methods.
      String defaultClusterWideCombinedFileName = null;
      // Proposals come from the file extension; for example "agent.log" in cluster job 7 yields
      // "*.log" and "combined_cluster_job_7.log".
      if ((jobInput.getClusterMemberLocalId() != -1) && (clusterJobId != -1)) { // do the same test as for the column headers
        defaultClusterWidePattern = getMergePatternProposal(dirLookup[i]);
        defaultClusterWideCombinedFileName = getCombinedFileNameProposal(dirLookup[i], clusterJobId);
        // Both proposals use the same extension test, so they are either both set or both null.
        if ((defaultClusterWidePattern != null) && (defaultClusterWideCombinedFileName != null)) {
          // pattern
          res.println("<TD NOWRAP class=\"blackBorderBlack3\"><INPUT TYPE=TEXT NAME=\"mergePattern_" + i + "\" VALUE=\"" + Lib.toHtmlText(defaultClusterWidePattern) + "\" class=\"smallFormText\" SIZE=16 MAXLENGTH=256></TD>");
          // combined file name
          res.println("<TD NOWRAP class=\"blackBorderBlack3\"><INPUT TYPE=TEXT NAME=\"combinedFileName_" + i + "\" VALUE=\"" + Lib.toHtmlText(defaultClusterWideCombinedFileName) + "\" class=\"smallFormText\" SIZE=25 MAXLENGTH=256><A HREF=\"javascript:CombineAtClusterLevel('" + clusterJobId + "',document.listFileForm.mergePattern_" + i + ".value,document.listFileForm.combinedFileName_" + i + ".value)\" TITLE=\"Combine all Exec Agent Files on Cluster Level\"><IMG SRC=\"/syteto/webadmininterface/htdocs/combineCluster.gif\" WIDTH=20 HEIGHT=11 BORDER=0 style=\"margin-left:5px;margin-right:5px\"></A></TD>");
        } else {
          // Blank cells keep the row's column count equal to the header for files that cannot be
          // merged.
          res.println("<TD NOWRAP class=\"blackBorderBlack3\">&nbsp;</TD>");
          res.println("<TD NOWRAP class=\"blackBorderBlack3\">&nbsp;</TD>");
        }
      }
      res.println("</TR>");
    }
    res.println("</TABLE></TD>"); // end table files to download

    // The license box is drawn only for agents whose connect data holds a service provider ticket.
    if (connectData.getServiceProviderTicket() != null) {
      // a defined service-provider-side-ticket is present
      // draw the service providers logo and load license data
      res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>"); // spacer
      res.println("<TD NOWRAP VALIGN=TOP>");
      res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
      res.println("<IMG SRC=\"/syteto/webadmininterface/ServiceProviderLogoImageWeblet?connectDataItemId=" + connectData.getId() + "\"><BR>");
      res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
      // show license info
      ExecAgentTicket ticket = connectData.getServiceProviderTicket();
      // A maximum of 0 or less is shown as unlimited.
      String maxLicensedTrafficText = "unlimited";
      // max = 0 means unlimited
      if (ticket.getMaxCumulatedTraffic() > 0)
        maxLicensedTrafficText = "" + Lib.formatFloat(ticket.getMaxCumulatedTraffic(), 1) + " MB";
      // get the used traffic so far
      float cumulatedTraffic = agentNetCmd.getCumulatedTraffic();

      // A negative traffic value from the agent is shown as "???".
      String usedTrafficText = "???";
      if (cumulatedTraffic >= 0)
        usedTrafficText = "" + Lib.formatFloat(cumulatedTraffic, 1) + " MB";
      // The percentage is added only when both values are positive. Example: 250 MB used of 1000
      // MB gives 250 * 100 / 1000 = 25.
      String usedTrafficPercent = "";
      // calc the percent
      if ((ticket.getMaxCumulatedTraffic() > 0) && (cumulatedTraffic > 0))
        usedTrafficPercent = "&nbsp;&nbsp;(" + Lib.formatFloat(cumulatedTraffic * 100.0f / ticket.getMaxCumulatedTraffic(), 1) + "%)";
      // The ticket table uses print instead of println, so its rows come out on a single output
      // line.
      res.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" BGCOLOR=\"#95F3AD\">");
      res.print("<TR><TD NOWRAP class=\"blackBorderSmallText\"><B>License Ticket Data:</B></TD><TD NOWRAP class=\"blackBorderSmallText\">Ticket ID = " + ticket.getTicketNumber() + "</TD></TR>");
      res.print("<TR><TD NOWRAP class=\"blackBorderSmallText\">Max. Licensed Traffic:</TD><TD NOWRAP class=\"blackBorderSmallText\">" + maxLicensedTrafficText + "</TD></TR>");
      res.print("<TR><TD NOWRAP class=\"blackBorderSmallText\"><B>Total Used Traffic:</B></TD><TD NOWRAP class=\"blackBorderSmallText\">" + usedTrafficText + usedTrafficPercent + "</TD></TR>");
      res.print("</TABLE>");
      res.println("</TD>");
    } // defined service provider ticket
    // Closes the side-by-side table that was opened before the file list.
    res.println("</TR></TABLE>"); // main table (side by side)

    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
    // This warning depends only on the job being a cluster member, whether or not a cluster job id
    // was passed.
    if (jobInput.getClusterMemberLocalId() != -1) {
      res.println("<FONT COLOR=\"RED\"><I>Warning: this test result is part of a cluster job and should not be acquired on this level.<BR><B>Suggestion: acquire the combined test result on cluster job level</B>.</I></FONT><BR>");
      res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
    }
    
    // The dynaTrace row needs both the GUI switch and a non-empty start command.
    if (setup.getEnableDynaTraceOnGUI() && (setup.getStartCommandlineToolCmd().length() > 0)) {
      // -- Stop Recording Session ---------------------------------
      // query the recording state (command 1)
      ExecDynaTraceCommandlineTool stateTool = new ExecDynaTraceCommandlineTool(1);
      stateTool.execute();
      // The profile list and the stop option are offered only while a recording is active.
      if (stateTool.getRecordingState() == 1) {
        // recording is active: get the profile list (command 2) and print a popup selection here
        ExecDynaTraceCommandlineTool profileTool = new ExecDynaTraceCommandlineTool(2);
        profileTool.execute();
        String profiles[] = profileTool.getProfiles();
        res.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0><TR>");
          // Ticked by default, so a plain submit also stops the recording unless the user clears
          // it.
          res.println("<TD NOWRAP>&nbsp;<INPUT TYPE=CHECKBOX NAME=\"stopDynaTraceRecording\" VALUE=\"1\" CHECKED>&nbsp;</TD>");
          res.println("<TD NOWRAP>&nbsp;Stop dynaTrace Recording for Profile&nbsp;</TD>");
          res.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
          for (int i = 0; i < profiles.length; i++) {
            // Each profile is sent Base64-encoded and decoded again in acquireFiles. The profile
            // equal to the configured default is preselected.
            res.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" + isSelected(profiles[i].compareTo(setup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
          }
        res.println("</SELECT></TD>");
        res.println("</TR></TABLE>");
        res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
      }
    }

    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    res.println("<TR>");
    res.println("<TD NOWRAP><INPUT TYPE=SUBMIT style=\"font-weight:bold\" TITLE=\"Acquire Load Test Result\" VALUE=\"&gt;&gt; Acquire Selected Files\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    // Both options default to ticked, so acquiring normally opens result files for analysis and
    // closes this popup afterwards.
    res.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"loadPrxFileToAnalyseLoadTest\" VALUE=\"1\" CHECKED>Load *.prxres File in Analyse Load Test Menu</TD>");
    res.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"closeWindow\" VALUE=\"1\" CHECKED>Close window after acquire</TD>");
    res.println("</TR>");
    res.println("<TR>");
    res.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD>");
    res.println("</TR>");
    res.println("<TR>");
    // The count comes from acquireFiles in this same request; the project navigator does not
    // update by itself.
    if (files > 0)
      res.println("<TD COLSPAN=3 NOWRAP><FONT COLOR=RED>" + files + " File(s) acquired - click on \"Refresh\" in Project Navigator</FONT></TD>");
    else
      res.println("<TD COLSPAN=3>&nbsp;</TD>");
    res.println("</TR>");
    res.println("</TABLE>");

    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorderImgBlack\">");
    res.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");

    // The remote directory is fetched from the agent in a separate call when the page is built.
    res.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP class=\"smallFormText\"><B>&nbsp;Remote Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;" + agentNetCmd.getJobDirectory(jobId) + "&nbsp;&nbsp;(" + Lib.toHtmlText(connectDataList.getDataItem(execAgentId).getDescription()) + ")&nbsp;</TD></TR>");
    res.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP class=\"smallFormText\"><B>&nbsp;Project Navigator Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(String.valueOf(localDir)) + "&nbsp;</TD></TR>");
    res.println("</TABLE>");
    res.println("</TD></TR></TABLE>");
    res.println("</FORM>");
    // The key combines the job id and the agent's connect item. Removing it each time the page
    // renders drops the job's cached performance data.
    String hashEntryKey = ExecAgentPerformanceSet.getKey(jobId, connectDataList.getDataItem(execAgentId));
    // remove the job's performance data entry
    WebAdmin.jobPerformanceTable.remove(hashEntryKey);
    // Closes body and html, as on the early return.
    htmlFooter(res);
  }

  /**
   * Writes the head, the body tag and the script block with the popup helpers, then the title bar
   * with help, jobs and close icons. The jobId appears only in the window title.
   */
  private void htmlHeader(HttpRequest req, HttpResponse res, int jobId)
    throws IOException
  {
    res.println("<HTML>");
    res.println("<HEAD>");
    res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    res.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    res.println("<TITLE>PRX: Job " + jobId + " - Acquire Load Test Result</TITLE>");
    res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    res.println("</HEAD>");
    res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
    res.println("<script type=\"text/javascript\">");
    res.println("window.focus();");
    // A "down" value shrinks the popup to 800x515.
    if ((req.getParameterString("resizeWindow")).equalsIgnoreCase("down"))
      res.println("window.resizeTo(800,515);");
    res.println("function PopupWindowAboutProxySniffer() {");
    res.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("function PopupHelp() {");
    res.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringLoadtestResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("function PopupNotImplemented() {");
    res.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    res.println("}");
    res.println("");
    res.println("function PopupDisplayJobs() {");
    res.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("");
    // Gives focus back to the opener before closing, when the opener is still open.
    res.println("function PopupWindowClose() {");
    res.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    res.println("window.close();");
    res.println("}");
    // Used by the timed close after an acquire.
    res.println("function PopupWindowCloseOnly() {");
    // close without focusing the opener
    res.println("window.close();");
    res.println("return false;");
    res.println("}");
    res.println("function PopupDisplayFileInWebBrowser(urlOfFile, target) {");
    res.println("F = window.open(urlOfFile, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
    res.println("}");

    // add endsWith() to the String prototype
    res.println("String.prototype.endsWith = function(str)");
    // The argument is used as a regular expression anchored at the end. The result is true when
    // the matched text equals the argument, and false when nothing matches, because match then
    // gives null.
    res.println("{return (this.match(str+\"$\")==str)}");

    // Works only while the opener is the cluster-level acquire page. It rejects an empty pattern
    // or name and any name ending in one of the listed extensions, compared in lower case. It then
    // loads the merge action into the opener and closes this popup after 3 seconds.
    res.println("function CombineAtClusterLevel(clusterJobId, mergePattern, combinedFileName) {");
    // Combined names with these extensions are refused, so a merge cannot produce a class, status,
    // zip list or result file.
    res.println("var nonAcceptableCombinedFileNameExtension = new Array(\".class\", \".in\", \".status\", \".ziplist\", \".prxres\");");
    res.println("if ((!opener) || (opener.closed) || (opener.location.href.indexOf('PopupClusterAcquireLoadTestWeblet') == -1))");
    res.println("  alert('Operating Error: Unable to perform combine action. Acquire Load Test Result Window (cluster level) has been closed.');");
    res.println("else");
    res.println("  {");
    res.println("  if (mergePattern == '')");
    res.println("  {");
    res.println("    alert('Operating Error: invalid cluster file pattern');");
    res.println("    return;");
    res.println("  }");
    res.println("  if (combinedFileName == '')");
    res.println("  {");
    res.println("    alert('Operating Error: invalid combined file name');");
    res.println("    return;");
    res.println("  }");
    res.println("  for (var x = 0; x < nonAcceptableCombinedFileNameExtension.length; x++)");
    res.println("  {");
    res.println("    if (combinedFileName.toLowerCase().endsWith(nonAcceptableCombinedFileNameExtension[x]))");
    res.println("    {");
    res.println("      alert('Operating Error: non acceptable combined file name extension: *' + nonAcceptableCombinedFileNameExtension[x]);");
    res.println("      return;");
    res.println("    }");
    res.println("  }");
    // Both user-entered values are URI-encoded, because they may contain characters such as "*" or
    // spaces.
    res.println("  opener.location.href = '/syteto/webadmininterface/PopupClusterAcquireLoadTestWeblet?jobId=' + clusterJobId + '&action=doManuallyMerge&mergePattern=' + encodeURIComponent(mergePattern) + '&combinedFileName=' + encodeURIComponent(combinedFileName);");
    res.println("  window.setTimeout(\"PopupWindowClose()\",3000);");
    res.println("  }");
    res.println("}");
    res.println("// -->");
    res.println("</script>");

    // ..........................................................................
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    // Title bar: logo on the left, page title, then a right-aligned icon table whose second row
    // holds the icon captions.
    res.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    res.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Acquire Load Test Result</SPAN></TD>");
    res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    res.println("<TR>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println("</TR>");
    res.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    res.println("<TR>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println("</TR>");
    res.println("</TABLE>");
    res.println("</TD>");
    res.println("</TR></TABLE>");
    res.println("<HR SIZE=1>");
  }

  /**
   * htmlFooter
   *
   * @param  wr   the response to write to
   */
  private void htmlFooter(HttpResponse wr) {
    // Called at the end of every rendered page, including the early return when job data is
    // missing.
    wr.println("</BODY>");
    wr.println("</HTML>");
  }

  /**
   * The leading space lets the result be appended straight after an attribute value inside the
   * tag.
   */
  private static String isChecked(boolean bool) {
    if (bool)
      return " CHECKED";
    else
      return "";
  }

  /**
   * Same pattern as isChecked, for OPTION elements.
   */
  private static String isSelected(boolean bool) {
    if (!bool)
      return "";
    else
      return " SELECTED";
  }

  /**
   * acquire all checked files
   * @param execAgentId  the exec agent the job ran on
   * @param actJobId     the job ID
   * @param destination  local directory the files are written to
   * @param loadPrxFile  open acquired *.prxres files in the Analyse Load Test menu
   * @return number of acquired files
   */
  private int acquireFiles(HttpRequest req, HttpResponse res, long execAgentId, int actJobId, File destination, boolean loadPrxFile)
    throws IOException
  {
    // number of acquired files
    int actionCount            = 0;
    // Opens its own agent command object rather than sharing the one from execute.
    ExecAgentConnectDataList connectDataList = WebAdmin.getExecAgentConnectDataList();
    ExecAgentConnectDataItem connectData = connectDataList.getDataItem(execAgentId);
    ExecAgentNetCmd agentNCmd = new ExecAgentNetCmd(connectData);
    
    // stop the dynaTrace recording for the selected profile (command 4)
    if (req.getParameterAsInt("stopDynaTraceRecording") == 1) {
      // The recording is stopped before any files are copied. The profile is the Base64 value
      // chosen in the selector.
      String profile = Base64Decoder.decodeForCGI(req.getParameterString("dynaTraceProfileB64"));
      ExecDynaTraceCommandlineTool stopTool = new ExecDynaTraceCommandlineTool(4);
      stopTool.setRecordingProfile(profile);
      stopTool.execute();
    }
    
    // Browsers submit only ticked checkboxes, so every "acquireFile_" parameter found here is a
    // file the user selected.
    String[] paramaNames = req.getParameterNames();
    for (int i = 0; i < paramaNames.length; i++) {
      if (paramaNames[i].startsWith("acquireFile_")) {
        String fileName = req.getParameter(paramaNames[i]);
        // The local target is the destination directory joined with the name as it was submitted.
        File localFile = new File(destination.getPath() + WebAdmin.fileSeparator + fileName);
        // Names that resolve outside the destination, such as "../x.log", are skipped and not
        // counted.
        if (!isInsideDirectory(destination, localFile))
          continue;
        // The whole file is held in memory as one byte array before it is written.
        byte[] fileBuffer = agentNCmd.acquireJobFile(actJobId, fileName);
        // An existing local file with the same name is overwritten.
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(localFile));
        try {
          outputStream.write(fileBuffer);
        } finally {
          // The stream is closed even if writing fails; the exception then leaves execute and the
          // rest of the page is not drawn.
          outputStream.close();
        }
        actionCount++;
        // Each acquired result file opens the analysis window. All use the window name
        // "AnalyseLoadtest", so with several files the last one loaded is shown.
        if (loadPrxFile // only if set
          && PopupDirectoryNavigatorMime.isPerformanceData(fileName) // only a *.prxres file
        ) {
          String loadFileB64 = Base64Encoder.encodeForCGI(localFile.getPath());
          res.println("<script type=\"text/javascript\">");
          res.println("<!--");
          res.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64=" + loadFileB64 + "\", \"AnalyseLoadtest\", \"width=1130,height=500,resizable=yes\");");
          res.println("// -->");
          res.println("</script>");
        }
        // close this window after a delay if requested
        if (req.getParameterAsInt("closeWindow") == 1) {
          // A close script is written once per acquired file, so several 5-second timers may be
          // set; the first one to fire closes the window.
          res.println("<script type=\"text/javascript\">");
          res.println("<!--");
          res.println("window.setTimeout(\"PopupWindowCloseOnly()\", 5000);");
          res.println("// -->");
          res.println("</script>");
        }
      }
    }
    return actionCount;
  }

  /**
   * checks whether a file lies within the given directory
   */
  private static boolean isInsideDirectory(File directory, File file)
    throws IOException
  {
    // Canonical paths resolve "..", ".", and symbolic links before the comparison.
    String dirPath = directory.getCanonicalPath();
    // The trailing separator makes "/data/proj" reject "/data/project2/x.log", which a bare prefix
    // test would accept.
    if (!dirPath.endsWith(File.separator))
      dirPath = dirPath + File.separator;
    return file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * Proposes a cluster-wide merge pattern from the file extension,
   * or null for directories and files that are not merged manually.
   */
  public String getMergePatternProposal(ExecAgentJobFileItem execAgentJobFileItem) {
    // Directories are never proposed for merging.
    if (execAgentJobFileItem.isDirectory())
      return null;
    String fileName = execAgentJobFileItem.getFileName();
    // The name is compared in lower case, so "Agent.LOG" gives "*.log"; the first matching
    // extension in the list wins.
    for (int i = 0; i < manuallyMergeClusterFilesExtension.length; i++)
      if (fileName.toLowerCase().endsWith(manuallyMergeClusterFilesExtension[i]))
        return "*" + manuallyMergeClusterFilesExtension[i];
    // Any other extension, for example ".prxres" or ".class", gives no proposal.
    return null;
  }

  /**
   * Builds "combined_cluster_job_" plus the cluster job id plus the matched extension; for
   * "run.out" in cluster job 7 this is "combined_cluster_job_7.out". It uses the same tests as
   * getMergePatternProposal, so both return null for the same items.
   */
  public String getCombinedFileNameProposal(ExecAgentJobFileItem execAgentJobFileItem, int clusterJobId) {
    if (execAgentJobFileItem.isDirectory())
      return null;
    String fileName = execAgentJobFileItem.getFileName();
    for (int i = 0; i < manuallyMergeClusterFilesExtension.length; i++)
      if (fileName.toLowerCase().endsWith(manuallyMergeClusterFilesExtension[i]))
        return "combined_cluster_job_" + clusterJobId + manuallyMergeClusterFilesExtension[i];
    return null;
  }
}
