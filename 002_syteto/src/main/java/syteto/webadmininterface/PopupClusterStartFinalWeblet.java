/*
 * Serves the cluster job execution popup: it reads the job id and flags from the request, runs the
 * requested action against the job controller, and renders a page that embeds the live statistics
 * iframe. A performance set keyed by job id and job controller host is created in the shared
 * WebAdmin table when missing, and replaced on "resetLiveStatistic". A non-empty real-time comment
 * is handed to a background PopupClusterStartFinalWebletThread, and the page is rendered without
 * waiting for it. On "startJob" the exec agent directories, input and job file are prepared before
 * the agents start, optionally after a dynaTrace recording is started. Without live statistics it
 * prints a self-closing confirmation and returns early; htmlHeader and htmlFooter wrap every page.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.IOException;

public class PopupClusterStartFinalWeblet implements HttpdWebletInterface 
{
    /**
     * Each action is tested in its own if, and a single action string can match at most one of
     * them. Apart from the early return after a start without live statistics, every request ends
     * by rendering the live view.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties prop) throws Exception   
    {
        // get parameters ...

        final int clusterJobId = request.getParameterAsInt("jobId");
        final String action = request.getParameterString("action");
        final int iResizeWindow = request.getParameterAsInt("resizeWindow");
        // Only the value 1 turns a flag on; any other number, such as 0 or 2, leaves it off.
        final boolean resizeWindow = ((iResizeWindow == 1) ? true : false);
        final int iAutoRefresh = request.getParameterAsInt("autoRefresh");
        final boolean autoRefresh = ((iAutoRefresh == 1) ? true : false);

        // create performance table entry if it does not yet exist ...
        
        if (!WebAdmin.clusterJobPerformanceTable.hasPerformanceSet(clusterJobId, ProxySnifferSettings.jobControllerHost))
            WebAdmin.clusterJobPerformanceTable.createPerformanceSet(clusterJobId, ProxySnifferSettings.jobControllerHost);

            // process action request from "Execute Job" screen ...

        JobControllerNetCmd jobControllerNetCmd = new JobControllerNetCmd();

        // The three create calls prepare the subdirectories, the job input and the job file in
        // this order, before startExecAgentJobs is called further down. The split definition is
        // built from this request's own parameters.
        if (action.equalsIgnoreCase("startJob"))
        {
            jobControllerNetCmd.createExecAgentSubdirectories(clusterJobId);
            jobControllerNetCmd.createExecAgentJobInput(clusterJobId);
            jobControllerNetCmd.createExecAgentJobFile(clusterJobId, new PopupClusterStartSplitDefinition(request));

            // dynaTrace ...

            final int iStartDynaTraceRecording = request.getParameterAsInt("startDynaTraceRecording");
            // Uses the same 1-means-on rule as the flags read at the top.
            final boolean startDynaTraceRecording = ((iStartDynaTraceRecording == 1) ? true : false);

            if (startDynaTraceRecording)
            {
                final String dynaTraceProfileB64 = request.getParameterString("dynaTraceProfileB64");
                final String dynaTraceSessionName = request.getParameterString("dynaTraceSessionName");

                // The profile arrives Base64-encoded for CGI use and is decoded here; the session
                // name is trimmed so that an all-blank entry counts as no name.
                final String dynaTraceProfile = Base64Decoder.decodeForCGI(dynaTraceProfileB64);
                final String sessionName = dynaTraceSessionName.trim();

                        // execute command line tool to start dynaTrace recording

                final ExecDynaTraceCommandlineTool dynaTraceCommandlineTool = new ExecDynaTraceCommandlineTool(3);
                dynaTraceCommandlineTool.setRecordingProfile(dynaTraceProfile);

                // An empty name after trimming is not passed on, leaving the tool's own naming in
                // effect. The name actually used is read back after execute and stored with the
                // cluster job only when it is non-null.
                if (sessionName.length() > 0)
                    dynaTraceCommandlineTool.setSessionName(sessionName);

                dynaTraceCommandlineTool.execute();
                final String realSessionName = dynaTraceCommandlineTool.getRealSessionName();

                if (realSessionName != null)
                    jobControllerNetCmd.setDynaTraceSessionName(clusterJobId, realSessionName);

                        // write setup ...

                final WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
                // The profile just used is saved as the command tool's default in the setup read
                // from disk, so the next read of the setup returns it.
                dynaTraceSetup.setCmdToolDefaultProfile(dynaTraceProfile);
                dynaTraceSetup.writeToDisk();
            }
            // dynaTrace ...

            jobControllerNetCmd.startExecAgentJobs(clusterJobId);
 
            final int iDisplayRealTimeStatistic = request.getParameterAsInt("displayRealTimeStatistic");
            final boolean displayRealTimeStatistic = ((iDisplayRealTimeStatistic == 1) ? true : false);

            // With live statistics off, a confirmation is printed and the method returns, so no
            // comment handling, job data or iframe follows. With them on, control falls through
            // and the live view is rendered below.
            if (!displayRealTimeStatistic)
            {
                // Passes false for resizing and auto refresh, so this short page neither resizes
                // the window nor carries autoRefresh in its Refresh link.
                htmlHeader(request, response, clusterJobId, false, false);

                response.println("<P><FONT COLOR=\"RED\"><B>");
                response.println("Cluster job " + clusterJobId + " successfully started - this window will be automatically closed in 10 seconds.<BR>");
                response.println("Use the \"Jobs\" menu <A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A> in Project Navigator and select \"Display Cluster Jobs\" to acquire the test result.");
                response.println("</B></FONT>");

                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                // 10000 ms is the 10 seconds promised in the text above; PopupWindowClose is the
                // function that htmlHeader defines.
                response.println("  window.setTimeout(\"PopupWindowClose()\", 10000);");
                response.println("// -->");
                response.println("</script>");
                     
                     
                htmlFooter(response);
                return;
            }
        }

        if (action.equalsIgnoreCase("resetLiveStatistic"))
        {
            // Removes the old set under its key before a new one is created for the same job and
            // host, so the live statistics are replaced by a freshly created set.
            if (WebAdmin.clusterJobPerformanceTable.hasPerformanceSet(clusterJobId, ProxySnifferSettings.jobControllerHost))
            {
                final String performanceSetKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(clusterJobId, ProxySnifferSettings.jobControllerHost);
                WebAdmin.clusterJobPerformanceTable.remove(performanceSetKey);
            }
            
            WebAdmin.clusterJobPerformanceTable.createPerformanceSet(clusterJobId, ProxySnifferSettings.jobControllerHost);
        }

        if (action.equalsIgnoreCase("abortJob"))
        {
            // Only sends the abort to the job controller; the page is then rendered exactly as for
            // any other action.
            jobControllerNetCmd.abortClusterJob(clusterJobId);
        }

        final String realTimeComment = request.getParameterString("realTimeComment").trim();

        // start returns at once, so the page below cannot show whether the comment reached an
        // agent. The thread records the outcome in the performance table, where a later render can
        // pick it up.
        if (realTimeComment.length() > 0)
        {
            PopupClusterStartFinalWebletThread addRealTimeCommentThread = new PopupClusterStartFinalWebletThread(clusterJobId, realTimeComment);
            addRealTimeCommentThread.start();
        }

        // Removed from the request before htmlHeader and the form below are built from it.
        request.removeParameter("realTimeComment");
        
        // The header is written only after every action has run; the live view is always rendered
        // with the request's resize and auto refresh flags.
        htmlHeader(request, response, clusterJobId, resizeWindow, autoRefresh);

        // get further information to display ...

        final ExecAgentClusterData clusterData = jobControllerNetCmd.getClusterData(clusterJobId);

        // Fetched through PopupClusterStartFinalIframeWeblet's static helper with this request's
        // net command. Its load test file name and arguments fill the "Job Parameter" row further
        // down.
        ClusterJobInputFile clusterJobInputFile = PopupClusterStartFinalIframeWeblet.hashgetClusterJobInputFile(clusterJobId, jobControllerNetCmd);

        // real-time comment ...
        
        response.println("<FORM style=\"display: inline\" name=\"realTimeCommentForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
        // The form submits back to this weblet by GET with the job id and, if set, autoRefresh,
        // but with no action parameter. A comment submission therefore only queues the comment and
        // renders the page again, and resizeWindow is not carried over.
        response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
        
        if (autoRefresh)
            response.println("<INPUT TYPE=HIDDEN NAME=\"autoRefresh\" VALUE=\"1\">");

       
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");

        // The cluster name, like the job parameter text below, goes through Lib.toHtmlText before
        // it is output.
        response.println("<TD NOWRAP WIDTH=1% class=\"blackBorderSmallText\">&nbsp;<B>" + Lib.toHtmlText(clusterData.getClusterName()) + "</B>&nbsp;</TD>");
        response.println("<TD NOWRAP WIDTH=1% class=\"blackBorderSmallText\">&nbsp;<B>Cluster Job " + clusterJobId + "</B>&nbsp;</TD>");
        response.println("<TD NOWRAP WIDTH=98% class=\"blackBorderSmallText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;Real-Time Comment:&nbsp;</TD>");
        response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT class=\"smallFormTextInputPlain\" NAME=\"realTimeComment\" SIZE=\"40\" MAXLENGTH=\"80\"></TD>");
        response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;</TD>");
        // The image input carries the id rtCommentSubmit, which triggerNearEndOfTest hides
        // together with the text field.
        response.println("<TD NOWRAP><INPUT TYPE=\"IMAGE\" ID=\"rtCommentSubmit\" SRC=\"/syteto/webadmininterface/htdocs/transpAddButton.gif\" TITLE=\"Add Real-Time Comment\"></TD>");
        response.println("</TR></TABLE></TD>");

        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                
        // The file name and arguments are joined with one space before escaping; file "a" with
        // arguments "b c" gives "a b c".
        String actionText = clusterJobInputFile.getLoadTestFilename() + " " + clusterJobInputFile.getLoadTestArgs();
        actionText = Lib.toHtmlText(actionText);

        // COLSPAN=3 spans all three cells of the row above.
        response.println("<TD NOWRAP COLSPAN=3 HEIGHT=18 class=\"smallFormText\">&nbsp;&nbsp;Job Parameter:&nbsp;" + actionText + "&nbsp;</TD>");

        response.println("</TR>");
        response.println("</TABLE>"); 
    
        response.println("</FORM>");
    
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>"); // to give it a little margin ...

        // runners table of performance data ...
        
        String iframeUrl = "/syteto/webadmininterface/PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId;

        // The iframe URL carries only the job id and the autoRefresh flag; job 7 with auto refresh
        // gives
        // "/syteto/webadmininterface/PopupClusterStartFinalIframeWeblet?jobId=7&autoRefresh=1".
        if (autoRefresh)
            iframeUrl += "&autoRefresh=1";
        
        response.println("<IFRAME SRC=\"" + iframeUrl + "\" WIDTH=\"100%\" HEIGHT=\"82%\" SCROLLING=\"auto\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" " +
        "NAME=\"ClusterStartFinalIframe\"></IFRAME><BR>");
        
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        // Puts the cursor in the comment field on load; the script relies on the form printed
        // above it, so it has to follow the form.
        response.println("document.realTimeCommentForm.realTimeComment.focus();");
        response.println("// -->");
        response.println("</script>");
    
        htmlFooter(response);
    }

    /**
     * Writes the head, opens the body through SssiGetHtmlBody, defines the JavaScript helpers used
     * by this page's links and timer, and draws the title bar. The body tag comes from
     * SssiGetHtmlBody, while htmlFooter closes it.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response, int clusterJobId, boolean resizeWindow, boolean autoRefresh) throws IOException
    {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Cluster Job " + clusterJobId + " - Execute Load Test</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    
        // Built from the job id and autoRefresh only, so Refresh reloads the view without an
        // action and never repeats startJob, resetLiveStatistic or abortJob.
        String refreshUrl = request.getRequest() + "?jobId=" + clusterJobId;

        if (autoRefresh)
            refreshUrl += "&autoRefresh=1";

        response.println("</HEAD>");        
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        
        response.println("window.focus();");
    
        // Resizes only for resizeWindow=1 in the request; the early confirmation page always
        // passes false.
        if (resizeWindow)
            response.println("window.resizeTo(860, 705);");
    
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpTemporaryClusterStatistic.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupHelpProjectNavigatorJobs() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
 
        response.println("");
        response.println("function PopupDisplayJobs() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet\", \"DisplayNavJobs\", " +
                         "\"width=920,height=320,resizable=yes,scrollbars=yes\");");
        response.println("}");

       
        response.println("");
        // Returns focus to the opener window if it is still open, then closes this popup; the
        // Close icon and the 10-second timer both call it.
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("return false;");
        response.println("}");

        // Disables, greys out and hides the comment field and hides its submit image.
        response.println("function triggerNearEndOfTest() {");
        response.println("document.realTimeCommentForm.realTimeComment.disabled = true;");
        response.println("document.realTimeCommentForm.realTimeComment.style.backgroundColor = \"#DDDDDD\";");
        response.println("document.realTimeCommentForm.realTimeComment.style.display = \"none\";");
        response.println("document.getElementById(\"rtCommentSubmit\").style.display = \"none\";");
        response.println("}");

        response.println("// -->");
        response.println("</script>");
   
        // In the right-hand table the first row holds the Help, Jobs, Refresh and Close icons
        // separated by spacer images. The third row holds their labels in the same column order,
        // and the row between is a 2-pixel spacer spanning all eight columns.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Cluster Job " + clusterJobId + " - Execute Load Test</SPAN></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"" + refreshUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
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
    }    
    
    /**
     * Closes the body and html elements opened by htmlHeader; both paths that render a page call
     * it last.
     */
    private void htmlFooter(HttpResponse response)
    {
        response.println("</BODY>");
        response.println("</HTML>");
    }
}
