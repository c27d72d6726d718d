/*
 * Renders an HTML popup page that lists the jobs stored on one chosen Exec Agent and lets the user
 * open, reconnect to, start or delete them. execute picks the agent from the request or from the
 * value remembered in WebAdminHashtable. It then carries out any requested action (acquire a job
 * result, delete one job, delete a batch), reads the agent's working directory, keeps the
 * job_<number> folders, queries each job's status once and writes the clean-up forms and the job
 * table. htmlHeader and htmlFooter wrap every exit path, including the licence error, the cluster
 * redirect and the lookup failure. The public static helpers keep no state and can be called
 * without an instance.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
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
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Weblet with no fields; every value it needs is read from the request, the shared WebAdmin tables
 * or the Exec Agent on each call to execute.
 */
public class PopupDirectoryNavigatorDisplayJobsWeblet implements HttpdWebletInterface {

    /**
     * Runs in a fixed order: validate the key, resolve the agent, possibly redirect, write the
     * selector form, perform the action, then list jobs, so deletions made in this request are
     * already gone from the listing below.
     */
    public void execute(HttpRequest req, HttpResponse out, HttpdProperties properties) throws Exception {
        // Without a GUI licence key the page shows only an error message between header and
        // footer, and no agent is contacted.
        Key k = ProxySnifferSettings.key;

        if (k == null) {
            htmlHeader(req, out, null);
            out.println("<B>Invalid GUI License Key</B>");
            htmlFooter(out);
            return;
        }
        
        // --------------------------------------------------------------------
        // Detect chosen Exec Agent

        long selectedExecAgentId = -1;

        // An explicit execAgentId parameter wins and is remembered, so a later visit without the
        // parameter (for example, the refresh link) reopens the same agent.
        String eaid = req.getParameter("execAgentId");
        if (eaid != null) {
            selectedExecAgentId = Long.valueOf(eaid);
            WebAdminHashtable.putLong("LoadTestExecAgentId", selectedExecAgentId);
        } else {
            // Jump into a last selected environment
            selectedExecAgentId = WebAdminHashtable.getLong(
                 "LoadTestExecAgentId", 
                 WebAdmin.getExecAgentConnectDataList().getDefaultDataItem().getId()
            );
        }
        
        // The remembered id may belong to an agent that was removed from the list since, so a null
        // lookup falls back to the default entry below.
        ExecAgentConnectDataItem dataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(selectedExecAgentId);
        
        // point to default if item not found
        if (dataItem == null) {
            selectedExecAgentId = WebAdmin.getExecAgentConnectDataList().getDefaultDataItem().getId();
            dataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(selectedExecAgentId);
        }

        // --------------------------------------------------------------------
        // Check if cluster jobs should be displayed
        String displayType = req.getParameterString("displayType");
        // The cluster radio button submits the form with displayType=clusterJobs; this branch
        // answers with a page that only redirects the browser to the cluster jobs weblet.
        if (displayType.equalsIgnoreCase("clusterJobs")) {
             // Start new page
             htmlHeader(req, out, dataItem);
             // Tell the client page to navigate to cluster jobs
             out.println("<script type=\"text/javascript\">");
             out.println("<!--");
             out.println("window.location.href = \"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet\";");
             out.println("//-->");
             out.println("</script>");
             // Display basic html footer
             htmlFooter(out);
             return;
        }
        
        // Not cluster jobs, so simple Exec Agent Jobs are acquired or listed.
        
        // --------------------------------------------------------------------
        
        ExecAgentNetCmd ea = new ExecAgentNetCmd(dataItem);

        // action is read before any output but acted on only after the selector form is written,
        // so the form appears even when the action opens a popup.
        String action = req.getParameterString("action");

        // Start new page
        htmlHeader(req,out,dataItem);
        
        // A 1 by 4 pixel image gives a small vertical gap under the header.
        out.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
        // ---------------------------------------------------------------------

        out.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=POST>");
        
        // The form posts back to this same weblet; changing the select box submits at once with
        // the new execAgentId, and the first radio button keeps displayType at execAgentJobs.
        out.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        
        out.println("<TD><INPUT TYPE=RADIO NAME=\"displayType\" VALUE=\"execAgentJobs\" CHECKED></TD>");
        out.println("<TD NOWRAP>&nbsp;<B>Display Exec Agent Jobs of:</B>&nbsp;</TD>");
        
        out.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"execAgentId\" SIZE=\"1\" onchange=\"this.form.submit();\">");
        // Options are sorted by description and the entry matching selectedExecAgentId is marked
        // SELECTED.
        displayExecAgentOptions(out, WebAdmin.getExecAgentConnectDataList(), selectedExecAgentId, k);
        out.println("</SELECT>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");

        // Clicking this radio button submits displayType=clusterJobs, which takes the redirect
        // branch above on the next request.
        out.println("<TD><INPUT TYPE=RADIO NAME=\"displayType\" VALUE=\"clusterJobs\" onclick =\"this.form.submit();\"></TD>");
        out.println("<TD>&nbsp;Display Cluster Jobs</TD>");

        out.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=SUBMIT VALUE=\"Update Display\" class=\"smallFormText\"></TD>");

        out.println("</TR></TABLE>");        
        out.println("</FORM>");
        
        out.println("<HR SIZE=1>");

        // ---------------------------------------------------------------------

        if (action.equalsIgnoreCase("acquireJobResult")) {
            // Reached from the details icon in the job table below; the job's input data and
            // status are fetched from the agent before deciding which popup to open.
            int jobId = req.getParameterAsInt("jobId");

            ExecAgentJob job = ea.getJobInput(jobId);
            int jobStatus = ea.getJobStatus(jobId);
            // When the agent has no input data for the job, no popup script is written and the
            // page just lists the jobs.
            if (job != null) {
            
            // Get initial directory for load test choose directory dialog
            // 
            // better: Analyze job working directory from job information from
            // Exec Agent
            
            String initialDir = null;

            // Try to detect exact directory along the load test method as Java
            // class.
            // This can fail, if the user has relocated the directory after job
            // submission or if the job was started by the command
            // automation interface, or if the load test program (module) is a
            // third party component and this component is stored in a
            // different directory (e.g. in a central libs directory).
            {
                // The job records the local path its load test class was loaded from; for
                // "/home/u/tests/proj/Load.class" the cut at the last slash gives
                // "/home/u/tests/proj".
                String lastLoadedLocalFile = job.getLoadedFromLocalPath();
                
                // Don't support inner classes, they have a $ in their name and
                // the directory is the same as for their outer class.
                
                int i = lastLoadedLocalFile.lastIndexOf("/"); // Unix, OSX               
                // Forward slashes are tried first; only if none is found is the backslash used, so
                // a path containing both is cut at its last forward slash.
                if (i == -1) i = lastLoadedLocalFile.lastIndexOf("\\"); // Windows     
                if (i != -1) {
                   // The candidate is kept only if it lies under the My Tests path and still
                   // exists on disk; otherwise the fallbacks below apply.
                   String cantidateDir = lastLoadedLocalFile.substring(0, i);
                   // Only accept directories inside my tests path.
                   // This avoids unusual deviation directory jumps
                   if (cantidateDir.startsWith(WebAdmin.getMyTestsPath()) 
                           && new File(cantidateDir).exists() ){
                       initialDir = cantidateDir;
                   }
                }
            }

            // Fallback order: job's load directory, then the web user's current project directory,
            // then the My Tests root, so initialDir is set by the end.
            if (initialDir == null) {
                // Try using "project latest directory"
                initialDir = WebUserContextFilter.getWebUserContext(req).getCurrentProjectDirectory();
            }

            if (initialDir == null) {
             // Use default working directory for My Tests
             initialDir = WebAdmin.getMyTestsPath();
            }

            // Builds the expected class file location from the chosen directory and the job's load
            // test name, Base64 encoded so separators and special characters pass safely in the
            // query string.
            String filePathB64 = Base64Encoder.encodeForCGI(initialDir + WebAdmin.fileSeparator + job.getLoadTestFilename() + ".class");

            long startTime = job.getExecStartTime();

            // special characters encoded
            String programArguments = job.getLoadTestArgs();
            // The program arguments are encoded the same way so that spaces and other special
            // characters survive the URL.
            String programParametersB64 = Base64Encoder.encodeForCGI(programArguments);

            // Default target for completed or unknown jobs is the acquire weblet; the status
            // checks below replace it for running and configured jobs.
            String acquireUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet?filePathB64=" + filePathB64
                    + "&execAgentId=" + selectedExecAgentId + "&jobId=" + jobId + "&startTime=" + startTime + "&programParamsB64=" + programParametersB64;

            // job in progress
            if (jobStatus == 0) {
                // A running job (status 0) opens the load test display in waitRemoteEnd mode
                // instead of acquiring a finished result.
                acquireUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet?filePathB64=" + filePathB64
                        + "&action=waitRemoteEnd"
                        + "&execAgentId=" + selectedExecAgentId
                        + "&jobId=" + jobId
                        + "&startTime=" + startTime
                        + "&programParamsB64=" + programParametersB64;
                
                // --------------------------------------------------------------------
                // Reconnect loaded job
                // Mind command tracer for already collected data of current connect to exec agent
                String jobKey = ExecAgentPerformanceSet.getKey(jobId, dataItem);
                // The performance set for this agent and job is removed and created again, so the
                // reconnected display collects data from a fresh set rather than one left from an
                // earlier connection.
                WebAdmin.jobPerformanceTable.remove(jobKey);
                WebAdmin.jobPerformanceTable.createPerformanceSet(jobId, dataItem); 
                // ---
            }
            
            // job configured
            if (jobStatus == -2) {
                // A configured job (status -2) opens the start configuration popup; this check
                // runs after the running check, so it overrides the URL only for configured jobs.
                acquireUrl = "/syteto/webadmininterface/PopupExecAgentStartConfigWeblet?execAgentId=" 
                    + selectedExecAgentId + "&jobId=" + jobId;
            }
            
            // make "unique" ID for popup window, as the window to start 
            // execution needs an unique name
            MD5 md5 = new MD5("" + selectedExecAgentId + ":" + jobId);
            // Hashing "agentId:jobId" gives a window name fixed per agent and job, so each job
            // gets its own popup and a repeated click reuses that window instead of opening
            // another.
            md5.calc();
            String md5Hash = md5.toString();

            // call popup window and prepared directory index there
            out.println("<script type=\"text/javascript\">");
            out.println("<!--");
            // The popup opens as soon as the browser parses this script, while the job list is
            // still being written below.
            out.println("F = window.open(\"" + acquireUrl + "\", \"StartLoadTest" + md5Hash + "\", \"width=800,height=515,resizable=yes,scrollbars=yes\");");
            out.println("// -->");
            out.println("</script>");
            }
        }

        // --------------------------------------------------------------------

        if (action.equalsIgnoreCase("deleteJob")) {
            // Single deletion comes from the per-row delete icon, which is only a link for jobs
            // that are not running.
            int jobId = req.getParameterAsInt("jobId");
            ea.deleteJob(jobId);
        }

        
        // --------------------------------------------------------------------

        if (action.equalsIgnoreCase("deleteJobs")) {
            // Batch deletion reads every parameter named deleteJob<id>, as written by the clean-up
            // forms below; the "action" parameter itself does not match the prefix.
            Vector vJobIds = new Vector();
            String[] params = req.getParameterNames();
            for (int i = 0; i < params.length; i++) {
                if (params[i].startsWith("deleteJob")) {
                    vJobIds.addElement(new Integer(req.getParameterAsInt(params[i])));
                }
            }

            // With no matching parameters the agent is not called at all.
            if (vJobIds.size() > 0) {
                int[] jobIds = new int[vJobIds.size()];
                for (int i = 0; i < vJobIds.size(); i++) {
                    jobIds[i] = ((Integer) vJobIds.elementAt(i)).intValue();
                }

                ea.deleteJobs(jobIds);
            }
        }
        
        // --------------------------------------------------------------------
        // Insert infos about service provider's ticket

        // Check if Service provider's ticket exists
        if (dataItem.getServiceProviderTicket() != null) {
            // Ticket details are shown only for agents reached through a service provider ticket.
            displayServiceProviderTicketRealTimeData(req, out, dataItem);
            
            out.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
        }
        
        // --------------------------------------------------------------------

        ExecAgentJobFileItem[] dirItems = null;
        
        // A failed directory lookup ends the page with the error text; the header, selector form
        // and any action above have already been carried out.
        try {
            dirItems = ea.getWorkingDirectoryLookup();
        } catch (Exception ex) {
            // Show a distinct error message and end the page
            out.println("<B>Error: unable to get jobs from \"" + Lib.toHtmlText(dataItem.getDescription(),false) + "\":</B><BR>");
            out.println("<FONT COLOR=RED>" + ex + "<FONT><P>");
            htmlFooter(out);
            return;
        }

        Vector v2 = new Vector();
        // Only folders named job_<number> are kept; each kept item gets its parsed id stored so
        // the sort and the table can read it back.
        for (int i = 0; i < dirItems.length; i++) {
            if (isJobDirectory(dirItems[i])) {
                int jobId = getJobId(dirItems[i]);
                if (jobId != -1) {
                    dirItems[i].setJobId(jobId);
                    v2.addElement(dirItems[i]);
                }
            }
        }
        
        ExecAgentJobFileItem[] jobDirs = new ExecAgentJobFileItem[v2.size()];
        for (int i = 0; i < v2.size(); i++) {
            jobDirs[i] = (ExecAgentJobFileItem) v2.elementAt(i);
        }

        // Sorting by descending id puts the newest job first, which the old-completed clean-up
        // relies on to keep the most recent completed job.
        ExecAgentJobFileItem.sortReverseByJobId(jobDirs);
        
        // Counts completed jobs; the second clean-up button appears only when there are at least
        // two, since the newest one is always kept.
        int countOldCompletedJobs = 0;

        // For each job analyze its job status
        // (status: -2 = configured, -1 = unknown, 0 = in progress, 1 = completed)
        int[][] jobStatus = new int[jobDirs.length][2];
        for (int i = 0; i < jobDirs.length; i++) {
            int jobId = jobDirs[i].getJobId();
            jobStatus[i][0] = jobId;
            jobStatus[i][1] = ea.getJobStatus(jobId);
            if (jobStatus[i][1] == 1) {
                countOldCompletedJobs++;
            }
        }

        out.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        
        out.println("<TD>");
        // ---------------------------------------------------------------------
        // Display operation buttons
           
        // create dynamic delete form to delete not-selective jobs
        out.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=POST>");        
        // The hidden execAgentId keeps the same agent selected after the form posts back.
        out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\"" + selectedExecAgentId + "\">");
        out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"deleteJobs\">");
        // Lists every job except running ones, and except configured jobs that have a schedule
        // time; so completed, unknown and unscheduled configured jobs are deleted by this button.
        for (int i = 0; i < jobStatus.length; i++) {
            if (jobStatus[i][1] != 0) {
              // Don't allow to delete scheduled waiting jobs
              if (jobStatus[i][1] != -2 ||
                  ea.getJobInput(jobStatus[i][0]).getScheduleTime() == -1) {
                  // The parameter name carries the id so that the deleteJobs handler above can
                  // find each job by the deleteJob prefix.
                  out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"deleteJob" + jobStatus[i][0] + "\" VALUE=\"" + jobStatus[i][0] + "\">");
              }
            }
        }
        out.println("<INPUT TYPE=SUBMIT VALUE=\"Clean Up: Delete All Non-Running Jobs\" class=\"smallFormText\">");
        out.println("</FORM>");
        out.println("</TD>");
        
        if (countOldCompletedJobs > 1) {
            out.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
            // create dynamic form to delete not-selective jobs
            out.println("<TD>");
            out.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=POST>");
            out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\"" + selectedExecAgentId + "\">");
            out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"deleteJobs\">");
            // only delete old completed jobs
            boolean lastCompletedJobFound = false;
            // Walks jobs newest first: the first completed job found is skipped and every later
            // completed job is added; for completed ids 12, 9 and 5 only 9 and 5 are deleted.
            for (int i = 0; i < jobStatus.length; i++) {
                if (jobStatus[i][1] == 1) {
                    if (!lastCompletedJobFound) {
                        lastCompletedJobFound = true;
                        // don't delete last completed job
                    } else {
                        // delete every other completed job (except job configured, job in progress)
                        out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"deleteJob" + jobStatus[i][0] + "\" VALUE=\"" + jobStatus[i][0] + "\">");
                    }
                }
            }
            out.println("<INPUT TYPE=SUBMIT VALUE=\"Clean Up: Delete Old Completed Jobs\" class=\"smallFormText\">");
            out.println("</FORM>");
            out.println("</TD>");
        }
        
        out.println("</TR></TABLE>");
        
        out.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

        // ---------------------------------------------------------------------

        out.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");

        // Header row spans seven columns in total: three for Job (id, details icon, delete icon)
        // plus four more.
        out.println("<TR BGCOLOR=\"#AAAAAA\">");
        out.println("<TD NOWRAP COLSPAN=3>&nbsp;<B>Job</B>&nbsp;</TD>");
        out.println("<TD NOWRAP>&nbsp;<B>State</B>&nbsp;</TD>");
        out.println("<TD NOWRAP>&nbsp;<B>Date</B>&nbsp;</TD>");
        out.println("<TD NOWRAP>&nbsp;<B>Load Test Program &amp; Arguments</B>&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpProgramArguments()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");
        out.println("<TD NOWRAP>&nbsp;<B>Released from GUI (IP)</B>&nbsp;</TD>");
        out.println("</TR>");

        for (int i = 0; i < jobDirs.length; i++) {
            int jobId = jobDirs[i].getJobId();

            ExecAgentJob job = ea.getJobInput(jobId);
            
            // True only for configured jobs that carry a schedule time; such rows are shown as
            // scheduled and their date shows the planned start instead of the folder time.
            boolean jobWasConfigured = (jobStatus[i][1] == -2) && (job.getScheduleTime() != -1);

            out.println("<TR BGCOLOR=\"#DDDDDD\">");
            out.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatInt(jobId) + "&nbsp;</TD>");
            // Tooltip follows the status: acquire for completed or unknown jobs, reconnect for
            // running ones, start or schedule for configured ones, matching the popup chosen in
            // acquireJobResult.
            String tt = "Acquire Job Result";
            if (jobStatus[i][1] == 0) {
                tt = "Reconnect to Real Time Display of Running Job";
            }
            if (jobStatus[i][1] == -2) {
                tt = "Start or Schedule Job";
            }
            // The details link re-enters this weblet with action=acquireJobResult, so the popup is
            // opened by the branch above on the next request.
            String detailsUrl = req.getRequest()
                    + "?action=acquireJobResult"
                    + "&execAgentId=" + selectedExecAgentId
                    + "&jobId=" + jobId;
            out.println("<TD NOWRAP>&nbsp;<A HREF=\"" + detailsUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + tt + "\"></A>&nbsp;</TD>");
            
            // Running jobs get a greyed icon without a link, so they cannot be deleted from the
            // row; other statuses, scheduled ones included, get a live delete link.
            if (jobStatus[i][1] != 0) {
                // let Delete label and icon in non running mode
                String deleteUrl = req.getRequest()
                        + "?action=deleteJob"
                        + "&execAgentId=" + selectedExecAgentId
                        + "&jobId=" + jobId;
                out.println("<TD NOWRAP>&nbsp;<A HREF=\"" + deleteUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Job\"></A>&nbsp;</TD>");
            } else {
                // let Delete label and icon in running mode
                out.println("<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDeleteInactive.gif\" WIDTH=11 HEIGHT=11 BORDER=0>&nbsp;</TD>");
            }
            
            String clusterMsg = "";
            // A cluster member local id other than -1 marks the job as part of a cluster job,
            // which is appended to the state text.
            if (job != null && (job.getClusterMemberLocalId() != -1)) {
                clusterMsg = "/&nbsp;part&nbsp;of&nbsp;cluster&nbsp;job&nbsp;";
            }
            
            // Statuses map to cell text: -2 configured or scheduled, -1 "???", 0 running and 1
            // completed, with running and scheduled given their own background colours.
            switch (jobStatus[i][1]) {
                case -2: // configured
                    if (jobWasConfigured == false) {
                       out.println("<TD NOWRAP>&nbsp;configured&nbsp;" + clusterMsg + "</TD>");
                    } else {
                       out.println("<TD NOWRAP BGCOLOR=\"#C3DEF5\">&nbsp;scheduled&nbsp;" + clusterMsg + "</TD>");
                    }
                    break;
                case -1: // unknown status
                    out.println("<TD NOWRAP>&nbsp;???&nbsp;" + clusterMsg + "</TD>");
                    break;
                case 0: // in progress
                    out.println("<TD NOWRAP BGCOLOR=\"#64BDE6\">&nbsp;running&nbsp;" + clusterMsg + "</TD>");
                    break;
                case 1: // completed
                    out.println("<TD NOWRAP>&nbsp;completed&nbsp;" + clusterMsg + "</TD>");
                    break;
            }
            
            // The agent's clock is read so that its file times can be shifted onto the local clock
            // of this server.
            long dateClusterJava = ea.getSystemTime();
            long jobLastModified = jobDirs[i].getLastModified();
            // Adds the offset between local and agent clocks: with the folder changed at 1000000
            // on the agent, agent time 1500000 and local time 1380000, the shown time is 880000,
            // still 500 seconds ago.
            long jobLastModifiedFromExecAgent = jobLastModified + System.currentTimeMillis() - dateClusterJava;
            String jobLastModifiedStr = ZoneTime.dateToShortString(new Date(jobLastModifiedFromExecAgent), false);
            
            if (jobWasConfigured) {
                // Correct display in the case that job was only scheduled (starttime in future) and was not yet started.
                long msToStartTime = job.getScheduleTime() - dateClusterJava;
                // A future start is shown as a date; a start time already passed shows how long
                // the job has waited, for example -90500 ms gives 91 seconds after rounding.
                if (msToStartTime >= 0) {
                    jobLastModifiedStr = ZoneTime.dateToShortString(new Date(System.currentTimeMillis() + msToStartTime), false);
                } else {
                    // pending job
                    jobLastModifiedStr = "pending since " + Lib.formatElapsedSeconds(Math.round((msToStartTime * -1.0f) / 1000.0f));
                }
            }
            
            out.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + jobLastModifiedStr + "&nbsp;</TD>");

            if (job != null) {
                // Filename and arguments go through HTML escaping because arguments are user input
                // and may contain markup characters.
                out.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(job.getLoadTestFilename() + " " + job.getLoadTestArgs()) + "&nbsp;</TD>");
            } else {
                out.println("<TD NOWRAP>&nbsp;[no job data]&nbsp;</TD>");
            }
            
            if (job != null) {
                out.println("<TD NOWRAP>&nbsp;" + job.getLoadedFromIP() + "&nbsp;</TD>");
            } else {
                out.println("<TD NOWRAP>&nbsp;[no job data]&nbsp;</TD>");
            }

            out.println("</TR>");
        }

        // An empty job list still shows one row spanning all seven columns.
        if (jobDirs.length == 0) {
            out.println("<TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP COLSPAN=7>&nbsp;[No Jobs]&nbsp;</TD></TR>");
        }

        out.println("</TABLE>");

        // ---------------------------------------------------------------------

        htmlFooter(out);
    }

    /**
     * context may be null only on the licence error path; then the refresh link has no execAgentId
     * and the title shows "???".
     */
    private void htmlHeader(HttpRequest req, HttpResponse out, ExecAgentConnectDataItem context) throws IOException {
        String refreshPageUrl = req.getRequest();
        if (context != null) {
            refreshPageUrl = refreshPageUrl + "?execAgentId=" + context.getId();
        }
        
        String ealabel = "???";
        if (context != null) {
            ealabel = context.getDescription();
        }

        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        out.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        out.println("<TITLE>PRX: Jobs</TITLE>");
        out.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        out.println("</HEAD>");
        // htmlFooter later closes the BODY and HTML opened here, so every exit path of execute
        // must call both.
        out.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",req));
        
        // ------------------------
        // JavaScript
        
        out.println("<script type=\"text/javascript\">");
        
        out.println("<!--");
        
        // Windows in ProxySniffer have to apply for "Focus" on loading.
        // This way they will have focus in every case, even if client has
        // not given them focus by click or access them by menu.
        out.println("window.focus();"); // auto focus window
        
        out.println("function PopupWindowAboutProxySniffer() {");
        out.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        out.println("}");

        out.println("function PopupHelp() {");
        out.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        out.println("}");
        
        out.println("function PopupHelpProgramArguments() {");
        out.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadTestProgramArguments.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        out.println("}");
        
        out.println("function PopupNotImplemented() {");
        out.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        out.println("}");

        out.println("");
        out.println("function PopupWindowClose() {");
        // Gives focus back to the opening window, if it is still open, before this popup closes.
        out.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        out.println("window.close();");
        out.println("return false;");
        out.println("}");
        
        out.println("// -->");
        out.println("</script>");  
        
        // ---------------------
        
        out.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        out.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        out.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        // The agent description is HTML escaped before being placed into the page title area.
        out.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Exec Agent Jobs - " + Lib.toHtmlText(ealabel) + "</SPAN></TD>");
        out.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        
        out.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        out.println("<TR>");
        out.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        out.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        // Refresh reloads this weblet with the current agent id, and no action parameter, so no
        // action is repeated.
        out.println("<TD ALIGN=CENTER><A HREF=\"" + refreshPageUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        out.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        out.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        out.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        out.println("</TR>");
        
        out.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        out.println("<TR>");
        out.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        out.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        out.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
        out.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        out.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        out.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        out.println("</TR>");
        out.println("</TABLE>");
        
        out.println("</TD>");
        
        out.println("</TR></TABLE>");
        out.println("<HR SIZE=1>");
    }

    /**
     * Closes the BODY and HTML tags opened by htmlHeader.
     */
    private void htmlFooter(HttpResponse out) {
        out.println("</BODY>");
        out.println("</HTML>");
    }

    // -------------------------------------------------------------------------
    
    public static boolean isJobDirectory(ExecAgentJobFileItem item) {
        // A job directory is any directory whose name starts with "job_"; getJobId must still
        // confirm that the suffix is a number.
        if (item.isDirectory() == false) {
            return false;
        }

        if (item.getFileName().startsWith("job_") == false) {
            return false;
        }

        return true;
    }

    /**
     * Returns the integer after the last underscore: "job_42" gives 42, "job_x_7" gives 7, and
     * "job_" or "job_abc" give -1 because the parse fails.
     */
    public static int getJobId(ExecAgentJobFileItem item) {
        String s = item.getFileName();

        int i = s.lastIndexOf("_");
        // A name without an underscore, or with one only at position 0, has no id part and returns
        // -1.
        if (i <= 0) {
            return -1;
        }

        s = s.substring(i + 1);

        int jobId = -1;
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException ex) {
        }

        return jobId;
    }

    /**
     * Writes one OPTION per configured agent, sorted by description ignoring case, with the
     * current id marked so the select box shows it.
     */
    private void displayExecAgentOptions(HttpResponse out, ExecAgentConnectDataList list, long current, Key k) {
        ExecAgentConnectDataItem[] items = list.getDataItemList();

        ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(items);

        for (int i = 0; i < items.length; i++) {
            // The description is HTML escaped; the option value is the numeric id that execute
            // reads back as execAgentId.
            out.println("<OPTION VALUE=\"" + items[i].getId() + "\"" + selected(items[i].getId() == current) + " >" + Lib.toHtmlText(items[i].getDescription(),false) + "</OPTION>");
        }
    }

    /**
     * Returns the SELECTED attribute text, with its leading space, for the matching option, or an
     * empty string.
     */
    private String selected(boolean b) {
        if (b) {
            return " SELECTED";
        } else {
            return "";
        }
    }
    
    // -------------------------------------------------------------------------

    public static void displayServiceProviderTicketRealTimeData(HttpRequest req, HttpResponse out, ExecAgentConnectDataItem item) throws IOException {
        ExecAgentTicket ticket = item.getServiceProviderTicket();
        
        // Returns without output when the agent has no ticket, so callers need not check first.
        if (ticket == null) return;
        
        ExecAgentNetCmd agent = new ExecAgentNetCmd(item);
        
        String comment = ticket.getComment();

        String ticketStartDateStr = "[no start date]";
        if (ticket.hasRestrictTicketStartDate()) {
            ticketStartDateStr = "" + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear();
        }

        String ticketEndDateStr = "[no end date]";
        if (ticket.hasRestrictTicketEndDate()) {
            ticketEndDateStr = "" + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear();
        }
        
        // A maximum of -1 users means no limit and is shown as unlimited.
        String maxLicUsersStr = "" + ticket.getMaxUsers();
        if (ticket.getMaxUsers() == -1) maxLicUsersStr = "unlimited";

        String maxTestDurationStr = "unlimited";
        if (ticket.getMaxTestDuration() != -1) {
            // The limit is divided by 60 before being labelled minutes, so 5400 becomes 90; -1
            // keeps the unlimited text.
            maxTestDurationStr = "" + ticket.getMaxTestDuration() / 60 + " minutes";
        }
        
        String maxLicCumTrafficStr = "unlimited";
        // Only a positive traffic limit is shown as megabytes; zero or negative counts as
        // unlimited.
        if (ticket.getMaxCumulatedTraffic() > 0) {
            maxLicCumTrafficStr = "" + Lib.formatFloat(ticket.getMaxCumulatedTraffic(), 1) + " MB";
        }
        
        ExecAgentCmdVirtualUserInfoResult uir = agent.getVirtualUserInfo();
        String maxCurrUsersStr = "???";
        // -1 from the agent means the user count is not available and shows as "???".
        if (uir.getRunningVirtualUsers() != -1) {
            maxCurrUsersStr = "" + uir.getRunningVirtualUsers();
        }
        
        String cumTrafficUsedStr = "???";
        float trafficMB = agent.getCumulatedTraffic();
        // A negative traffic value from the agent shows as "???"; zero is shown as 0.0 MB.
        if (trafficMB >= 0) {
            cumTrafficUsedStr = "" + Lib.formatFloat(trafficMB, 1) + " MB";
        }

        String percentUsed = "";
        if (ticket.getMaxCumulatedTraffic() > 0 && trafficMB > 0) {
            // Percentage only when both limit and used traffic are positive, which also avoids
            // dividing by zero: 25.0 MB of 200 gives 12.5%.
            percentUsed = "&nbsp;&nbsp;(" + Lib.formatFloat((100 * trafficMB) / ticket.getMaxCumulatedTraffic(), 1) + "%)";
        }
        
        // --------------------------------
        out.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
         
        out.println("<TR>");
        
                // Service Provider Logo
                out.print("<TD VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/ServiceProviderLogoImageWeblet?connectDataItemId="+ item.getId() + "\"></TD>");
                out.print("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");

                
                out.println("<TD NOWRAP VALIGN=TOP class=\"smallFormText\" BGCOLOR=\"#95F3AD\">");
                out.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
                
                out.print("<TR><TD NOWRAP class=\"blackBorderSmallText\" COLSPAN=4><B>License Ticket Data:</B>");
                // The ticket comment appears only when it is not blank, and is HTML escaped.
                if (comment.trim().length() > 0) {
                     out.print("&nbsp;&nbsp;(" + Lib.toHtmlText(comment) + ")");
                }
                out.print("&nbsp;&nbsp;Ticket ID = " + ticket.getTicketNumber());            
                out.print("</TD></TR>");
                
                
                // The right-hand cells span two rows, so the next row has only two cells and the
                // usage columns start on the licensed users row.
                out.print("<TR><TD NOWRAP class=\"blackBorderSmallText\">Ticket Validity Period:</TD><TD NOWRAP class=\"blackBorderSmallText\">" + ticketStartDateStr + " - " + ticketEndDateStr + "</TD><TD NOWRAP class=\"blackBorderSmallText\" COLSPAN=2 ROWSPAN=2>&nbsp;</TD></TR>");

                out.print("<TR><TD NOWRAP class=\"blackBorderSmallText\">Max. Test Duration per Job:</TD><TD NOWRAP class=\"blackBorderSmallText\">" + maxTestDurationStr + "</TD></TR>");
                
                out.print("<TR><TD NOWRAP class=\"blackBorderSmallText\">Max. Licensed Users:</TD><TD NOWRAP class=\"blackBorderSmallText\">" + maxLicUsersStr + "</TD><TD NOWRAP class=\"blackBorderSmallText\"><B>Running Users on Exec Agent:</B></TD><TD NOWRAP class=\"blackBorderSmallText\">" + maxCurrUsersStr + "</TD></TR>");
                // Used traffic is followed by the percentage of the licensed traffic, when one was
                // computed above.
                out.print("<TR><TD NOWRAP class=\"blackBorderSmallText\">Max. Licensed Traffic:</TD><TD NOWRAP class=\"blackBorderSmallText\">" + maxLicCumTrafficStr + "</TD><TD NOWRAP class=\"blackBorderSmallText\"><B>Total Used Traffic:</B></TD><TD NOWRAP class=\"blackBorderSmallText\">" + cumTrafficUsedStr + percentUsed + "</TD></TR>");

                out.print("</TABLE>");
                out.println("</TD>");
     
        out.println("</TR>");
        
        out.println("</TABLE>");        
    }
}
