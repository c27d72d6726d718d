/*
 * Renders the cluster jobs popup page and carries out the job commands its own links and forms
 * post back. Each call first acts on the "action" parameter: it either emits a redirect page and
 * returns, or sends delete, cleanup or abort commands through a JobControllerNetCmd. Only after
 * those commands does it fetch the job list, so the table shows their effect. The page is framed
 * by htmlHeader, which also defines the JavaScript functions the rows call, and htmlFooter. Each
 * row's status code picks the detail link, the hint text, the background colour and whether an
 * abort or a delete link is shown.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobListItem;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Date;

//**************************************************************************************************

public class PopupDirectoryNavigatorDisplayClusterJobsWeblet implements HttpdWebletInterface
{
    
    //*********************************************************************

    public void execute(
        HttpRequest httpRequest,
        HttpResponse httpResponse,
        HttpdProperties httpdProperties) throws Exception
    {
        String action = httpRequest.getParameterString("action");
        
        JobControllerNetCmd jobControllerNetCmd = new JobControllerNetCmd();
        
        // This branch writes a complete page holding only a script that moves the window to the
        // exec agent jobs weblet, and it returns before any job list is fetched.
        if (action.equalsIgnoreCase("displayExecAgentJobs"))
        {
            htmlHeader(httpRequest, httpResponse);
            httpResponse.println("<script type=\"text/javascript\">");
            httpResponse.println("<!--");
            httpResponse.println("window.location.href = \"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\";");
            httpResponse.println("//-->");
            httpResponse.println("</script>");
            htmlFooter(httpResponse);
            return;
        }
        
        // The delete and cleanup commands run before the header is printed and before the list is
        // fetched further down, so the rendered table already reflects them.
        if (action.equalsIgnoreCase("deleteClusterJob"))
        {
            int clusterJobId = httpRequest.getParameterAsInt("jobId");
            jobControllerNetCmd.deleteClusterJob(clusterJobId);
        }

        if (action.equalsIgnoreCase("cleanupAllNonRunningJobs"))
        {
            jobControllerNetCmd.cleanupAllNonRunningJobs();
        }

        if (action.equalsIgnoreCase("cleanupOldCompletedJobs"))
        {
            jobControllerNetCmd.cleanupOldCompletedJobs();
        }

        htmlHeader(httpRequest, httpResponse);

        httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        httpResponse.println("<FORM style=\"display: inline\" ACTION=\"\" METHOD=GET>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // This radio carries an empty action value and is checked by default, so "Update Display"
        // sends an action that matches no branch and only redraws the list.
        httpResponse.println("<TD><INPUT TYPE=RADIO NAME=\"action\" VALUE=\"\" CHECKED></TD>");
        httpResponse.println("<TD NOWRAP><B>Display Cluster Jobs</B>&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD><INPUT TYPE=RADIO NAME=\"action\" VALUE=\"displayExecAgentJobs\" onclick =\"this.form.submit();\"></TD>");
        httpResponse.println("<TD NOWRAP>Display Exec Agent Jobs&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD><INPUT TYPE=\"SUBMIT\" VALUE=\"Update Display\" class=\"smallFormText\"></TD>");
        httpResponse.println("</TR></TABLE>");
        httpResponse.println("</FORM>");
        httpResponse.println("<HR SIZE=1>");

        // display warning dialog to abort a cluster job
        
        if (action.equalsIgnoreCase("abortClusterJob"))
        {
            // This action does not abort anything; it only shows a confirmation form that posts
            // back with action doAbortJob, the same jobId and the chosen abortOption.
            int jobId = httpRequest.getParameterAsInt("jobId");
            
            httpResponse.println("<TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 BGCOLOR=\"#DDDDDD\"><TR><TD>");
            httpResponse.println("<FORM style=\"display: inline\" ACTION=\"\" METHOD=POST>");
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doAbortJob\">");
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + jobId + "\">");
            httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
            httpResponse.println("<TR><TD NOWRAP><B><FONT COLOR=\"RED\">Warning:</FONT></B></TD><TD NOWRAP COLSPAN=3><B>this function aborts a running cluster job.</B></TD></TR>");
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP><B>Action:</B></TD>");
            httpResponse.print(  "<TD NOWRAP><SELECT NAME=\"abortOption\" SIZE=\"\">");
            httpResponse.print(  "<OPTION SELECTED VALUE=\"abortBySignal\">send abort signal and save collected data</OPTION>");
            httpResponse.print(  "<OPTION VALUE=\"terminateImmediately\">terminate immediately</OPTION>");
            httpResponse.println("</SELECT></TD>");
            httpResponse.println("<TD>&nbsp;</TD>");
            httpResponse.println("<TD><INPUT TYPE=\"SUBMIT\" VALUE=\"Abort Job " + jobId + "\" class=\"smallFormText\"></TD>");
            httpResponse.println("</TR>");
            httpResponse.println("</TABLE>");
            httpResponse.println("</FORM>");
            httpResponse.println("</TD></TR></TABLE>");
            httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
        }
        
        // The abort command runs after the header but before the list is fetched, so the job's new
        // status appears in this same response; an abortOption other than the two known values
        // sends no command.
        if (action.equalsIgnoreCase("doAbortJob"))
        {
            int jobId = httpRequest.getParameterAsInt("jobId");
            String abortOption = httpRequest.getParameterString("abortOption");
            if (abortOption.equalsIgnoreCase("abortBySignal"))
            {
                jobControllerNetCmd.abortClusterJob(jobId);
            }
            if (abortOption.equalsIgnoreCase("terminateImmediately"))
            {
                jobControllerNetCmd.abortClusterJobImmediately(jobId);
            }
        }
        
        ClusterJobListItem clusterJobListItemArray[] = jobControllerNetCmd.getClusterJobsList(-1);
        ClusterJobListItem.sortReverseByClusterJobId(clusterJobListItemArray);
        
        // number of completed jobs
        int numberOfCompletedJobs = 0;
        // Jobs with status 5 are counted because that count decides whether the second cleanup
        // button is offered.
        for (int i = 0; i < clusterJobListItemArray.length; i++)
        {
            if (clusterJobListItemArray[i].getClusterJobStatus().getStatus() == 5)
            {
                numberOfCompletedJobs = numberOfCompletedJobs + 1;
            }
        }
 
        // cleanup jobs
        
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        
        httpResponse.println("<TD>");
        // The form posts back to this weblet's own request address, so the cleanup is handled by
        // the branches at the top of execute on the next call.
        httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
        httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"cleanupAllNonRunningJobs\">");
        httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Clean Up: Delete All Non-Running Jobs\" class=\"smallFormText\">");
        httpResponse.println("</FORM>");
        httpResponse.println("</TD>");
        
        // The second button appears only when more than one job has status 5; with exactly one
        // such job, only the first button is shown.
        if (numberOfCompletedJobs > 1)
        {
            httpResponse.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
            httpResponse.println("<TD>");
            httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"cleanupOldCompletedJobs\">");
            httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Clean Up: Delete Old Completed Jobs\" class=\"smallFormText\">");
            httpResponse.println("</FORM>");
            httpResponse.println("</TD>");
        }
        
        httpResponse.println("</TR></TABLE>");
        

        // display the cluster jobs list
        
        httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

        // The header row has six columns, and every job row below must emit the same six cells,
        // the second one holding a nested table.
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
        httpResponse.println("<TR BGCOLOR=\"#AAAAAA\">");
        httpResponse.println("<TD NOWRAP>&nbsp;<B>Cluster</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;<B>Job</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;<B>State</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;<B>Date</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;<B>Load Test Program &amp; Arguments</B>&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpProgramArguments()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;<B>Released from GUI (IP)</B>&nbsp;</TD>");
        httpResponse.println("</TR>");
        
        for (int i = 0; i < clusterJobListItemArray.length; i++)
        {
            httpResponse.println("<TR BGCOLOR=\"#DDDDDD\">");
            httpResponse.println("<TD NOWRAP>&nbsp;" + clusterJobListItemArray[i].getClusterName() + "&nbsp;</TD>");

            // This is the detail link for any status not changed by the switch below; for job 42
            // it reads
            // "...PopupClusterStartFinalWeblet?jobId=42&action=resetLiveStatistic&resizeWindow=1".
            String url = "/syteto/webadmininterface/PopupClusterStartFinalWeblet?" + "jobId=" + clusterJobListItemArray[i].getClusterJobId() + "&action=resetLiveStatistic" + "&resizeWindow=1";
            String box = "";
            boolean jobIsScheduled = false;
            
            int displayStatus = clusterJobListItemArray[i].getClusterJobStatus().getStatus();

            // Statuses 1 and 2 link to the start configuration page and count as scheduled when a
            // schedule time other than -1 is set; status 3 keeps the default link with autoRefresh
            // added; status 5 links to acquiring the final aggregate; every other status keeps the
            // default link.
            switch(displayStatus)
            {
                case 1:
                case 2:
                    url = "/syteto/webadmininterface/PopupClusterStartConfigUsersWeblet?" + "jobId=" + clusterJobListItemArray[i].getClusterJobId();
                    if (clusterJobListItemArray[i].getClusterJobInputFile().getScheduleTime() != -1)
                    {
                        box = " BGCOLOR=\"#C3DEF5\"";
                        jobIsScheduled = true;
                    }
                    break;

                case 3:
                    url = url + "&autoRefresh=1";
                    box = " BGCOLOR=\"#64BDE6\"";
                    break;

                case 5:
                    url = "/syteto/webadmininterface/PopupClusterAcquireLoadTestWeblet?" + "action=acquireFinalAggregate" + "&jobId=" + clusterJobListItemArray[i].getClusterJobId() + "&resizeWindow=1";
                    break;

                default:
            }

            // The hash of "clusterId:jobId", for example "3:42", becomes the popup window name, so
            // clicking the same job again reuses its own window while different jobs open separate
            // windows.
            MD5 md5 = new MD5("" + clusterJobListItemArray[i].getClusterId() + ":" + clusterJobListItemArray[i].getClusterJobId());
            md5.calc();
            String md5String = md5.toString();
            
            httpResponse.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            httpResponse.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + clusterJobListItemArray[i].getClusterJobId() + "&nbsp;</TD>");
            httpResponse.println("<TD>&nbsp;</TD>");
            
            // The hint defaults to acquiring the result and is replaced for status 3 and for
            // statuses 1 and 2, matching the links chosen in the switch.
            String seeHint = "Acquire Job Result";
            if (displayStatus == 3) seeHint = "Reconnect to Real Time Display of Running Job";
            if ((displayStatus == 1) || (displayStatus == 2)) seeHint = "Start or Schedule Job";
            
            httpResponse.println("<TD><A HREF=\"javascript:PopupJobDetailsWeblet(\'" + url + "\',\'" + md5String + "\')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + seeHint + "\"></A></TD>");
            
            httpResponse.println("<TD>&nbsp;&nbsp;</TD>");
            
            // Status 3 jobs get a link to the abort confirmation form, while all others get a link
            // that deletes the job directly on the next request.
            if (displayStatus == 3)
            {
                String deleteAction = httpRequest.getRequest() + "?action=abortClusterJob" + "&jobId=" + clusterJobListItemArray[i].getClusterJobId();
                httpResponse.println("<TD><A HREF=\"" + deleteAction + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Abort Job\"></A></TD>");
            }
            else
            {
                String deleteAction = httpRequest.getRequest() + "?action=deleteClusterJob" + "&jobId=" + clusterJobListItemArray[i].getClusterJobId();
                httpResponse.println("<TD><A HREF=\"" + deleteAction + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Job\"></A></TD>");
            }
            httpResponse.println("<TD>&nbsp;</TD>");
            
            httpResponse.println("</TR></TABLE></TD>");
            
            String jobStatusString = ClusterJobStatus.statusToString(displayStatus);
            // A scheduled job shows the word "scheduled" instead of the text that statusToString
            // gives for status 1 or 2.
            if (jobIsScheduled == true) jobStatusString = "scheduled";
            
            httpResponse.println("<TD NOWRAP" + box + ">&nbsp;" + jobStatusString + "&nbsp;</TD>");
            
            String tsString = "---";
            // A timestamp of -1 leaves the cell as "---".
            long ts = clusterJobListItemArray[i].getClusterJobStatus().getTimestamp();
            if (ts != -1) tsString = ZoneTime.dateToShortString(new Date(ts), false);
            // For scheduled jobs, the date cell is replaced: a future schedule time is shown as a
            // date (now plus the remaining time, which is the schedule time), and a past one is
            // shown as elapsed time.
            if (jobIsScheduled == true)
            {
                long remainingTimeToScheduleJob = clusterJobListItemArray[i].getClusterJobInputFile().getScheduleTime() - System.currentTimeMillis();
                if (remainingTimeToScheduleJob >= 0)
                {
                    tsString = ZoneTime.dateToShortString(new Date(System.currentTimeMillis() + remainingTimeToScheduleJob), false);
                }
                else
                {
                    // The remaining time is negative here, so negating it and dividing by 1000.0f
                    // gives float seconds that are then rounded; 2500 ms overdue gives 2.5, which
                    // rounds to 3 seconds.
                    int seconds = Math.round(remainingTimeToScheduleJob * -1 / 1000.0f);  // number of seconds
                    
                    tsString = "pending since " + Lib.formatElapsedSeconds(seconds);
                }
            }
            httpResponse.println("<TD NOWRAP>&nbsp;" + tsString + "&nbsp;</TD>");  // job time or schedule date as string

            String argumentsString = "---";
            ClusterJobInputFile clusterJobInputFile = clusterJobListItemArray[i].getClusterJobInputFile();
            // The argument text is built only when the input file, its file name and its arguments
            // are all present; if either string is null, the cell stays "---".
            if (clusterJobInputFile != null)
            {
                String loadTestFilename = clusterJobInputFile.getLoadTestFilename();
                String loadTestFileArguments = clusterJobInputFile.getLoadTestArgs();
                if ((loadTestFilename != null) && (loadTestFileArguments != null))
                {
                    argumentsString = loadTestFilename + " " + loadTestFileArguments;
                }
            }
            // The program name and its arguments are passed through Lib.toHtmlText before being
            // written into the cell.
            httpResponse.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(argumentsString) + "&nbsp;</TD>");

            String releaseName = "---";
            if ((clusterJobInputFile != null) && (clusterJobInputFile.getLoadedFromIP() != null))
            {
                // Concatenating with "" turns the returned value into its string form for the
                // cell.
                releaseName = clusterJobInputFile.getLoadedFromIP() + "";
            }
            httpResponse.println("<TD NOWRAP>&nbsp;" + releaseName + "&nbsp;</TD>");

            httpResponse.println("</TR>");
        }
        if (clusterJobListItemArray.length == 0)
        {
            // An empty list still gets one placeholder row, spanning all six header columns, so
            // the table is never left empty.
            httpResponse.println("<TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP COLSPAN=6>&nbsp;[No Jobs]&nbsp;</TD></TR>");
        }
        httpResponse.println("</TABLE>");
        
        // htmlFooter closes the BODY and HTML tags opened by htmlHeader, so each path that writes
        // the header must also write the footer.
        htmlFooter(httpResponse);
    }

    //*********************************************************************

    private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException
    {
        httpResponse.println("<HTML>");
        httpResponse.println("<HEAD>");
        httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        // EXPIRES 0 asks the browser not to serve this page from its cache, so each visit shows
        // the current job states.
        httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        httpResponse.println("<TITLE>PRX: Jobs</TITLE>");
        httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResponse.println("</HEAD>");
        // The BODY tag comes from SssiGetHtmlBody, which receives the link colour attributes and
        // the request.
        httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
        
        // java script
        httpResponse.println("<script type=\"text/javascript\">");
        httpResponse.println("<!--");
        // The page brings its window to the front each time it loads, including after it posts
        // back to itself.
        httpResponse.println("window.focus();");
        httpResponse.println("function PopupWindowAboutProxySniffer() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("function PopupHelp() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        // The Help icon in the table's arguments column calls this function, so it must be defined
        // before the table is written.
        httpResponse.println("function PopupHelpProgramArguments() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadTestProgramArguments.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("function PopupNotImplemented() {");
        httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        httpResponse.println("}");
        httpResponse.println("");
        httpResponse.println("function PopupWindowClose() {");
        // Closing the popup returns focus to the window that opened it, but only if that window
        // still exists and is not closed.
        httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        httpResponse.println("window.close();");
        httpResponse.println("return false;");
        httpResponse.println("}");
        // Every job row's detail icon calls this function, passing the target URL and the hash
        // window name built in execute.
        httpResponse.println("function PopupJobDetailsWeblet(href, windowId) {");
        httpResponse.println("F = window.open(href, windowId, \"width=790,height=450,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("");
        httpResponse.println("// -->");
        httpResponse.println("</script>");
        
        // display the page heading        
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Cluster Jobs</SPAN></TD>");
        httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
            httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
            // The Refresh icon links to this weblet's own request address, taken from
            // httpRequest.getRequest().
            httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
            httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        httpResponse.println("<TR>");
            httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
            httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
            httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</TD>");
        httpResponse.println("</TR></TABLE>");
        httpResponse.println("<HR SIZE=1>");
    }
    
    //*********************************************************************

    private void htmlFooter(HttpResponse httpResponse)
    {
        // finish HTML page
        httpResponse.println("</BODY>");
        // No closing HEAD or script tags are written here; those are already closed inside
        // htmlHeader.
        httpResponse.println("</HTML>");
    }

    //*********************************************************************

}

//**************************************************************************************************
