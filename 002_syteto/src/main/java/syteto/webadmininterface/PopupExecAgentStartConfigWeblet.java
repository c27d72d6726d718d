/*
 * Renders and drives the popup page for one load-test job on a remote exec agent: it shows the
 * job's state and arguments, and lets the user start the job now, schedule it for later, or cancel
 * a schedule. `execute` reads the agent id, job id and action from the request and applies any
 * schedule change to the agent first. Only then does it read back the job status and input, so the
 * page shows the result of that change. `htmlHeader` and `htmlFooter` wrap every page, including
 * each early error return. The private helpers build option lists and HTML attribute fragments for
 * the forms.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.ParseJobArgs;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PopupExecAgentStartConfigWeblet implements HttpdWebletInterface
{
    /**
     * Above this number of concurrent users, the start form shows a warning that recommends a
     * cluster job. For example, 2401 users triggers it and 2400 does not.
     */
    public static final int MAX_RECOMMENDED_USERS = 2400;


    public PopupExecAgentStartConfigWeblet()
    { }



    /**
     * One request runs these steps in order: handle `cancelSchedule` or `scheduleJob`, fetch the
     * job status, render the info table, and optionally query the external recording tool. Next it
     * handles `startJobNow`, then renders the start and schedule forms if the job still waits for
     * start. An agent error during the schedule steps or the status fetch prints a message, closes
     * the page and returns. Exceptions from `getJobInput` and the start call are not caught here
     * and reach the caller.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception 
    {
        // License key, consulted only near the end to disable the schedule button for a demo-only
        // key.
        Key Key = ProxySnifferSettings.key;

        long execAgentId = request.getParameterAsLong("execAgentId");
        int jobId = request.getParameterAsInt("jobId");
        String action = request.getParameterString("action");

        // The recording-tool setup is read from disk on every request and may be written back
        // after a start with recording.
        WebAdminDynaTraceSetup DynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();

        // The agent's connection data is looked up by the id from the request. The same item feeds
        // the header, the command channel and the performance set created at start.
        ExecAgentConnectDataList list = WebAdmin.getExecAgentConnectDataList();
        ExecAgentConnectDataItem execAgentConfig = list.getDataItem(execAgentId);

        htmlHeader(request, response, execAgentConfig, jobId);

        // Every agent call below goes through this command object, so all of them reach the agent
        // chosen by `execAgentId`.
        ExecAgentNetCmd cmd = new ExecAgentNetCmd(execAgentConfig);

        //
        // Cancel the schedule time of the job
        //
        if (action.equalsIgnoreCase("cancelSchedule")) {
            try {
                // A schedule time of -1 clears the schedule. The status display and the start
                // button's disabled state both treat -1 as "not scheduled".
                cmd.setScheduleTime(cmd.getExecAgentPublicKey(), jobId, -1);
            }
            catch(Exception ex) {
                response.println("<P><FONT COLOR=RED>");
                response.println("<B>Communication Error with Exec Agent:</B><BR>");
                response.println(Lib.toHtmlText("" + ex) + "<BR>");
                response.println("</FONT>");
                htmlFooter(response);
                return;
            }
        }

        //
        // Schedule the job
        //
        boolean scheduledInPast = false;
        if (action.equalsIgnoreCase("scheduleJob")) {
            try {
                // The three values come from the day, hour and minute selects of the schedule
                // form. The day is an offset of 0 to 8 from today.
                int scheduleDayOffset = request.getParameterAsInt("scheduleDayOffset");
                int scheduleHour = request.getParameterAsInt("scheduleHour");
                int scheduleMinute = request.getParameterAsInt("scheduleMinute");

                // The calendar starts at the current time in ZoneTime's zone. Hour and minute are
                // overwritten, seconds are zeroed and the day offset is added. The hour and minute
                // selects are pre-selected from the same zone, so they match.
                GregorianCalendar scheduledCal = ZoneTime.getGregorianCalendar();
                scheduledCal.set(Calendar.HOUR_OF_DAY, scheduleHour);
                scheduledCal.set(Calendar.MINUTE, scheduleMinute);
                scheduledCal.set(Calendar.SECOND, 0);
                scheduledCal.add(Calendar.DATE, scheduleDayOffset);

                // The agent receives a relative delay in whole seconds, not an absolute time.
                // Example: at 14:30:20, choosing tomorrow 09:00 gives 34180 s to midnight plus
                // 32400 s, which is 66580. Choosing today 14:00 gives -1820, which is negative, so
                // nothing is sent.
                long scheduledTime_t = Math.round((scheduledCal.getTimeInMillis() - System.currentTimeMillis()) / 1000.0F);

                if (scheduledTime_t >= 0) {
                    cmd.setScheduleTime(cmd.getExecAgentPublicKey(), jobId, scheduledTime_t);
                }
                else {
                    // The flag sends no command and only adds an input error to the schedule form
                    // rendered further down.
                    scheduledInPast = true;
                }
            }
            catch(Exception ex) {
                response.println("<P><FONT COLOR=RED>");
                response.println("<B>Communication Error with Exec Agent:</B><BR>");
                response.println(Lib.toHtmlText("" + ex) + "<BR>");
                response.println("</FONT>");
                htmlFooter(response);
                return;
            }
        }

        //
        // Get the job status and input and display PRX:Project Navigator like form to
        // display the job status and parameters.
        //
        int jobStatus = -1;
        try {
            // The status is read after any schedule change above, so the page reflects the new
            // state. A status of -2 decides whether the start and schedule forms appear at all.
            jobStatus = cmd.getJobStatus(jobId);
        }
        catch(Exception ex) {
            response.println("<P><FONT COLOR=RED>");
            response.println("<B>Communication Error with Exec Agent:</B><BR>");
            response.println(Lib.toHtmlText("" + ex) + "<BR>");
            response.println("</FONT>");
            htmlFooter(response);
            return;
        }

        ExecAgentJob agentJob = cmd.getJobInput(jobId);
        // The job's argument string is parsed once here. It supplies the concurrent users, planned
        // duration and max loops shown in the table, and the user-count warning.
        ParseJobArgs args = new ParseJobArgs(agentJob.getLoadTestArgs());

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");    // small space under window header

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% class=\"blackBorderTable\">");

        response.println(
             "<TR><TD NOWRAP class=\"blackBorderImgBlack\" HEIGHT=18 BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">" +
             "&nbsp;Exec Agent: <B>" + Lib.toHtmlText(execAgentConfig.getDescription()) + "</B>" +
             "&nbsp;&nbsp;&ndash;&nbsp;&nbsp;Job: <B>" + jobId + "</B>&nbsp;" +
             "</TD></TR>");

        response.println("</TABLE>");

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");   // small space between header and loadtest info

        response.println(
             "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorderImgBlack\">");


        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;<B>Job State:</B>&nbsp;</TD>");

        String bgColorTd = "";
        // This plain text is used unless the job waits for start with a schedule set. In that case
        // it is replaced by the richer HTML built below.
        String webDisplayJobStatus = ExecAgentJob.jobStatusToString(jobStatus);
        String webDisplayJobStatusHtml;

        // job status -2: waiting for start
        if ((jobStatus == -2) && (agentJob.getScheduleTime() != -1)) {
            // The schedule time is compared against the agent's own clock, not the local one. The
            // difference is then added to local current time, so a clock offset between the hosts
            // does not shift the displayed date.
            long agentTime = cmd.getSystemTime();
            long timesinceSchedule = (agentJob.getScheduleTime() - agentTime);

            String scheduledTimeText;
            // A non-negative difference is a future start. Example: a difference of 90000 ms shows
            // the date 90 s from now and formats 90 elapsed seconds.
            if (timesinceSchedule >= 0) {
                int ago_t = Math.round(timesinceSchedule / 1000.0F);
                scheduledTimeText =
                    "scheduled for " +
                    ZoneTime.dateToShortString(new Date(System.currentTimeMillis() + timesinceSchedule), false) +
                    "&nbsp;&nbsp;&nbsp;(" + Lib.formatElapsedSeconds(ago_t) + ")";
            }
            else {
                // A negative difference means the scheduled moment has passed while the job still
                // waits. Its magnitude is shown as how long the start has been pending.
                int ago_t = Math.round((timesinceSchedule * -1.0F) / 1000.0F);
                scheduledTimeText =
                    "scheduled: pending since " + Lib.formatElapsedSeconds(ago_t);
            }

            // This link re-requests this page with `action=cancelSchedule`, which clears the
            // schedule before the status is fetched again.
            String cancelScheduleLink =
                request.getRequest() +
                "?execAgentId=" + execAgentId + "&jobId=" + jobId + "&action=cancelSchedule";

            StringBuffer statusHtml = new StringBuffer();
            statusHtml.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");

            statusHtml.append("<TD>&nbsp;</TD>");
            statusHtml.append("<TD><A HREF=\"" + cancelScheduleLink + "\" TITLE=\"Cancel Schedule\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
            statusHtml.append("<TD>&nbsp;</TD>");
            statusHtml.append("<TD NOWRAP>" + scheduledTimeText + "</TD>");

            statusHtml.append("</TR></TABLE>");

            webDisplayJobStatusHtml = statusHtml.toString();
            bgColorTd = " BGCOLOR=\"#C3DEF5\"";
        }
        else {
            webDisplayJobStatusHtml = "&nbsp;" + webDisplayJobStatus + "&nbsp;";
        }

        // Status 0 gets its own cell colour. It cannot clash with the scheduled colour set above,
        // which needs status -2.
        if (jobStatus == 0)
            bgColorTd = " BGCOLOR=\"#64BDE6\"";

        response.println("<TD NOWRAP" + bgColorTd + ">" + webDisplayJobStatusHtml + "</TD>");

        response.println("</TR>");



        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;<B>Test:</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText(agentJob.getLoadTestFilename()) + "</B>&nbsp;</TD>");
        response.println("</TR>");

        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;<B>Test Arguments:</B>&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpProgramArguments()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(agentJob.getLoadTestArgs()) + "&nbsp;</TD>");
        response.println("</TR>");

        response.println(
            "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD COLSPAN=2>" +
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");


        response.println("<TR BGCOLOR=\"#DDDDDD\">");
        response.println("<TD NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;" + args.getConcurrentUsers() + "&nbsp;</TD>");
        response.println("</TR>");

        int plannedTestDuration = args.getPlannedTestDuration();
        response.println("<TR BGCOLOR=\"#DDDDDD\">");
        response.println("<TD NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");

        // A planned duration of 0 is shown as unlimited. Any other value is treated as seconds and
        // formatted as elapsed time.
        if (plannedTestDuration == 0)
            response.println("<TD NOWRAP>&nbsp;unlimited&nbsp;</TD>");
        else
            response.println("<TD NOWRAP>&nbsp;" + Lib.formatElapsedSeconds(plannedTestDuration) + "&nbsp;</TD>");

        response.println("</TR>");

        int maxLoops = args.getMaxLoops();
        response.println("<TR BGCOLOR=\"#DDDDDD\">");
        response.println("<TD NOWRAP>&nbsp;Max. Loops per User:&nbsp;</TD>");

        // Like the duration, 0 max loops means unlimited.
        if (maxLoops == 0)
            response.println("<TD NOWRAP>&nbsp;unlimited&nbsp;</TD>");
        else
            response.println("<TD NOWRAP>&nbsp;" + maxLoops + "&nbsp;</TD>");

        response.println("</TR>");

        response.println("</TABLE>");

        response.println("</TD></TR></TABLE>");


        int enableDynaTrace = 0;
        int dynaTrace_RecordingState = -1;
        // Recording support appears only when the GUI flag is on and a start command is
        // configured. The integer flag is reused later to add the profile row and widen the button
        // row.
        if (DynaTraceSetup.getEnableDynaTraceOnGUI() && DynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {
            enableDynaTrace = 1;
            // request 1: get the recording state
            ExecDynaTraceCommandlineTool DynaTrace = new ExecDynaTraceCommandlineTool(1);
            DynaTrace.execute();
            // The recording state is kept so the start form can pre-check the recording checkbox
            // when the state is 0.
            dynaTrace_RecordingState = DynaTrace.getRecordingState();

            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            response.println("&nbsp;&nbsp;dynaTrace Recording:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + DynaTrace.getRecordingStateToString() + "<BR>");    
        }

        // A ticket on the agent config makes this page also render the real-time data via the
        // job-list weblet's static helper.
        if (execAgentConfig.getServiceProviderTicket() != null) {
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
            PopupDirectoryNavigatorDisplayJobsWeblet.displayServiceProviderTicketRealTimeData(request, response, execAgentConfig);
        }

        //
        // Process start job confirmation if any
        //
        if (action.equalsIgnoreCase("startJobNow")) {
            // A start is attempted only if the freshly read status is still -2. Otherwise the page
            // just shows the current state and no start form, because that form also requires -2.
            if (jobStatus == -2) {
                ExecAgentConnectDataList execAgentConnectDataList = WebAdmin.getExecAgentConnectDataList();
    
                //
                // Create a table entry for the performance data monitor
                //
                WebAdmin.jobPerformanceTable.createPerformanceSet(jobId, execAgentConnectDataList.getDataItem(execAgentId));
    
                //
                // Start the dynaTrace commandline tool if enabled/supported
                //
                if (request.getParameterAsInt("startDynaTraceRecording") == 1) {
                    // The profile arrives CGI-Base64-encoded, exactly as the option values of the
                    // profile select were written by the start form.
                    String recordingProfile = Base64Decoder.decodeForCGI(request.getParameterString("dynaTraceProfileB64"));
                    String sessionName = request.getParameterString("dynaTraceSessionName");
                    sessionName = sessionName.trim();

                    // request 3: start the recording
                    ExecDynaTraceCommandlineTool DynaTrace = new ExecDynaTraceCommandlineTool(3);
                    DynaTrace.setRecordingProfile(recordingProfile);

                    // A blank session name, after trimming, is not passed on, so the tool's own
                    // name is used. The name actually used is read back afterwards.
                    if (sessionName.length() > 0)
                        DynaTrace.setSessionName(sessionName);

                    DynaTrace.execute();
                    
                    String dynaTraceSessionName = DynaTrace.getRealSessionName();
                    if (dynaTraceSessionName != null) {
                        cmd.setDynaTraceSessionName(jobId, dynaTraceSessionName);
                    }

                    // save the recording profile as the default profile for future invocations
                    DynaTraceSetup.setCmdToolDefaultProfile(recordingProfile);
                    DynaTraceSetup.writeToDisk();
                }
    
                //
                // Start the load test remote job
                //
                ExecAgentStartJobResult startResult = cmd.startJob(cmd.getExecAgentPublicKey(), jobId);
                // Half a second passes after the start call before any result is rendered.
                Thread.currentThread().sleep(500);
    
                // Start status 1 is the success case. Any other value shows the failure cause and
                // a Continue form.
                if (startResult.getStartStatus() == 1) {
                    boolean gotoRealTimeStatistic = (request.getParameterAsInt("displayRealTimeStatistic") == 1);
                    
                    // With the real-time box unchecked, the popup only confirms the start and
                    // closes itself after 7000 ms via `PopupWindowClose`.
                    if (!gotoRealTimeStatistic) {
                        //
                        // Display Job successfully started only
                        //
                        response.println("<P><FONT COLOR=RED>");
                        response.println("Job successfully started - this window will be automatically closed in 7 seconds.<BR>");
                        response.println("Use the \"Jobs\" menu <A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A> in Project Navigator to acquire the test result.");
                        response.println("</FONT>");
    
                        response.println("<script type=\"text/javascript\">");
                        response.println("<!--");
                        response.println("  window.setTimeout(\"PopupWindowClose()\", 7000);");
                        response.println("// -->");
                        response.println("</script>");
    
                        htmlFooter(response);
                        return;
                    }
    
                    // Goto real-time statistic window submitting a form.
    
                    // Preload the local loadtest path if possible from local running job
                    String gotoProjectPath = null;
                    // The project directory is derived from the path the test was loaded from. '/'
                    // is tried first and '\' second, so both path styles work. Example:
                    // "/x/MyTests/shop/Load.class" gives "/x/MyTests/shop".
                    String loadedFromLocalPath = agentJob.getLoadedFromLocalPath();
                    int xx = loadedFromLocalPath.lastIndexOf ("/");
                    if (xx == -1)
                        xx = loadedFromLocalPath.lastIndexOf ("\\");
                    if (xx != -1) {
                        gotoProjectPath = loadedFromLocalPath.substring(0, xx);
                        // The derived directory is kept only if it lies under the MyTests path and
                        // exists locally. Otherwise the fallbacks below apply.
                        if (!gotoProjectPath.startsWith(WebAdmin.getMyTestsPath()) || !new File(gotoProjectPath).exists())
                            gotoProjectPath = null;
                    }
    
                    // The fallback order is the user's current project directory from the web
                    // context, then the MyTests root itself.
                    if (gotoProjectPath == null) {
                        // preload last used project path instead
                        WebUserContext context = WebUserContextFilter.getWebUserContext(request);
                        gotoProjectPath = context.getCurrentProjectDirectory();
                    }
    
                    if (gotoProjectPath == null) {
                        gotoProjectPath = WebAdmin.getMyTestsPath();
                    }
    
                    // The full path of the compiled test class and the argument string are
                    // CGI-Base64-encoded, so they can travel as hidden form values.
                    String filePathB64 = Base64Encoder.encodeForCGI(gotoProjectPath + WebAdmin.fileSeparator + agentJob.getLoadTestFilename() + ".class");
                    String programParamsB64 = Base64Encoder.encodeForCGI(agentJob.getLoadTestArgs());
    
                    // This form is submitted by the script right after it, with no user click. It
                    // hands the job to the load-test display weblet in `waitRemoteEnd` mode.
                    response.println("<FORM NAME=\"gotoRealTimeForm\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet\" METHOD=\"GET\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64 + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"waitRemoteEnd\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + programParamsB64 + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"down\">");
                    response.println("</FORM>");
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("  document.gotoRealTimeForm.submit();");
                    response.println("// -->");
                    response.println("</script>");
                }
                else {
                    response.println("<P><FONT COLOR=RED>");
                    response.println("<B>Error: job not started.</B><BR>");
                    response.println(Lib.toHtmlText("Cause: " + startResult.getFailureExceptionString())+"<BR>");
                    response.println("</FONT>");
    
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");  // small space between error msg
                    response.println("Hint: click on the Jobs icon to display a list of all running and all completed load test jobs.<BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");  // small space between error msg
    
                    // Continue reloads this page without an action parameter, so the failed start
                    // is not retried.
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                    response.println("</FORM>");
    
                    htmlFooter(response);
                    return;
                }
            }
        }


        //
        // Display the start job form if job is waiting for start
        //
        if (jobStatus == -2) {
            // The start and schedule forms appear only while the job waits for start, whether or
            // not a start attempt has just happened.
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");    // small space between loadtest info and start form

            // The start form posts back to this same weblet with `action=startJobNow`. Its
            // checkbox and profile fields are read by the start branch above.
            response.println("<FORM style=\"display: inline\" NAME=\"startLoadTestForm\" ACTION=\"" + request.getRequest() + "\" METHOD=GET>");
            response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startJobNow\">");

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

            if (enableDynaTrace == 1) {
                // request 2: get the recording profiles
                ExecDynaTraceCommandlineTool DynaTrace = new ExecDynaTraceCommandlineTool(2);
                DynaTrace.execute();
                String[] profiles = DynaTrace.getProfiles();

                response.println("<TR>");
                response.println("<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
                // The recording row holds 7 table columns: a blank cell spanning two, the
                // checkbox, a label, the select, a label and the text input.
                response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"startDynaTraceRecording\" VALUE=\"1\"" + checked(dynaTrace_RecordingState == 0) + "></TD>");
                response.println("<TD NOWRAP>&nbsp;Start dynaTrace Recording for Profile&nbsp;</TD>");
                response.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
                for (int i=0; i < profiles.length; i++) {
                    // Each profile value is CGI-Base64-encoded for transport. The option whose
                    // name equals the saved default profile exactly is pre-selected.
                    response.print(
                        "<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" +
                        selected(profiles[i].compareTo(DynaTraceSetup.getCmdToolDefaultProfile()) == 0) +
                        ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
                }
                response.println("</SELECT></TD>");

                response.println("<TD NOWRAP>&nbsp;&nbsp;Session Name:&nbsp;</TD>");
                response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"dynaTraceSessionName\" SIZE=32 MAXLENGTH=128></TD>");

                response.println("</TR>");
            }

            response.println("<TR>");
            // The start button is disabled while a schedule time is set, so a scheduled job cannot
            // also be started by hand until the schedule is cancelled.
            response.println(
                "<TD NOWRAP><INPUT TYPE=SUBMIT style=\"font-weight:bold\" NAME=\"startLoadTestJobButton\" VALUE=\"&#062;&#062;&nbsp;&nbsp;Start Load Test Job\"" + disabled(agentJob.getScheduleTime() != -1) + "></TD>");

            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
            response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX CHECKED NAME=\"displayRealTimeStatistic\" VALUE=\"1\"></TD>");

            // With the recording row present, the label spans 4 columns. The button, spacer,
            // checkbox and label then cover the same 7 columns as the recording row. Without it,
            // the row has 4 columns.
            int colspan = 1;
            if (enableDynaTrace == 1)
                colspan = 4;

            response.println("<TD NOWRAP COLSPAN=" + colspan + ">&nbsp;Display Real-Time Statistic</TD>");
            response.println("</TR>");
            response.println("</TABLE>");

            response.println("</FORM>");

            // displayScheduleForm
            response.println("<HR SIZE=1>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

            // The schedule form posts back here with `action=scheduleJob`. It carries the day
            // offset, hour and minute fields read at the top of `execute`.
            response.println("<FORM style=\"display: inline\" NAME=\"scheduleJobForm\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
            response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"scheduleJob\">");

            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
            response.println("<TR>");
            response.println("<TD NOWRAP>Schedule Job " + jobId + " for&nbsp;&nbsp;&nbsp;&nbsp;Day:&nbsp;</TD>");

            response.print("<TD NOWRAP>");
            response.print("<SELECT NAME=\"scheduleDayOffset\" SIZE=1 class=\"smallFormText\">");
            response.print(displayScheduleDayOptions());
            response.print("</SELECT>");
            response.println("</TD>");

            response.println("<TD NOWRAP>&nbsp;&nbsp;Time (Hour:Minute):&nbsp;</TD>");

            response.print("<TD NOWRAP>");
            response.print("<SELECT NAME=\"scheduleHour\" SIZE=1 class=\"smallFormText\">");
            response.print(displayScheduleHourOptions());
            response.print("</SELECT>");
            response.println("</TD>");
            response.println("<TD NOWRAP>:</TD>");

            response.print("<TD NOWRAP>");
            response.print("<SELECT NAME=\"scheduleMinute\" SIZE=1 class=\"smallFormText\">");
            response.print(displayScheduleMinuteOptions());
            response.print("</SELECT>");
            response.println("</TD>");

            response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");

            // A demo-only license key renders the schedule button disabled, with a notice.
            if (!Key.isOnlyDemo())
                response.println("<TD NOWRAP><INPUT TYPE=SUBMIT NAME=\"scheduleJobButton\" VALUE=\"Schedule Job\"></TD>");
            else
                response.println("<TD NOWRAP><INPUT TYPE=SUBMIT NAME=\"scheduleJobButton\" VALUE=\"Schedule Job\" DISABLED>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"#FF7777\">(Not Supported by Free Edition)</FONT></TD>");

            // The past-time error appears beside the schedule button on the same page that
            // rejected the input.
            if (scheduledInPast) {
                response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
                response.println("<TD NOWRAP><FONT COLOR=\"RED\">Input Error: selected schedule time is in the past.</FONT></TD>");
            }

            response.println("</TR>");
            response.println("</TABLE>");
            

            response.println("</FORM>");


            // The warning depends only on the parsed concurrent-user count and the class constant.
            if (args.getConcurrentUsers() > MAX_RECOMMENDED_USERS) {
                response.println("<HR SIZE=1>");
                response.println("<FONT COLOR=\"RED\"><B>Warning:</B></FONT> Simulating more than " + MAX_RECOMMENDED_USERS + " users <U>per Exec Agent load test job</U> is not recommended.");
                response.println("The job may get stuck in a blocked state - even if the underlying operating system has enough free CPU resources.<BR>&nbsp;<BR>");

                response.println("<B>Workaround:</B> Form a load generating cluster and start this job as a Cluster Job. Hint: as long as the CPU of an Exec Agent is not overloaded");
                response.println("you can register the same Exec Agent several times inside the <A HREF=\"javascript:PopupHelpExecAgentConfig()\">Exec Agent Network Configuration</A> menu - and form a virtual load generating cluster");
                response.println("by using the same real Exec Agent(s) several times. This has the effect that each real Exec Agent will create several load test jobs for one cluster job.");
                response.println("Example of configuration:<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/helpStartExecAgentJob3.gif\" WIDTH=750 HEIGHT=188 style=\"margin-top:6px\" TITLE=\"Example of Configuration\"><BR>");
            }

            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            // Focus is placed on the start button, so the keyboard can start the job directly.
            response.println("document.startLoadTestForm.startLoadTestJobButton.focus();");
            response.println("// -->");
            response.println("</script>");
        }

        htmlFooter(response);
    }


    /**
     * Writes the document head, the body tag from SssiGetHtmlBody, and the script functions that
     * later markup calls. `PopupWindowClose` serves the auto-close timer and the close icon, and
     * `PopupDisplayJobs` serves both Jobs icons. The title bar shows the job id and the agent
     * description, shortened by `Lib.truncateString` to a limit of 27 with a ".." marker.
     */
    private void htmlHeader (HttpRequest request, HttpResponse response, ExecAgentConnectDataItem execAgentConfig, int jobId) throws IOException
    {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Start Job " + jobId + "</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");

        response.println(SssiGetHtmlBody.htmlBody(
            "LINK=\"#0000FF\" VLINK=\"#0000FF\"",
            request));

        response.println("<script type=\"text/javascript\">");
        response.println("<!--");

        // The popup brings itself to the front on every load, including reloads caused by form
        // submits.
        response.println("window.focus();");

        response.println("function PopupWindowAboutProxySniffer() {");
          response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupHelp() {");
          response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpStartExecAgentJob.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupHelpExecAgentConfig() {");
          response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentConfig.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupHelpProgramArguments() {");
          response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadTestProgramArguments.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupNotImplemented() {");
          response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");

        response.println("function PopupDisplayJobs() {");
          response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("");
        response.println("function PopupWindowClose() {");
        // Focus returns to the opening window only if it still exists, and this window closes
        // itself.
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("return false;");
        response.println("}");

        response.println("// -->");
        response.println("</script>");

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");


        response.println("<TD NOWRAP VALIGN=BOTTOM CLASS=\"tit\">Start Job " + jobId + " on " + Lib.toHtmlText(Lib.truncateString(execAgentConfig.getDescription(), 27, "..")) + "</TD>");

        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Display Load Test Jobs\"></A></TD>"); 
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        // The refresh link carries only the agent and job ids, never an action. Reloading the page
        // therefore never repeats a start, schedule or cancel.
        response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?execAgentId=" + execAgentConfig.getId() + "&jobId=" + jobId + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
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
     * Closes the body and document opened by `htmlHeader`. Each exit path of `execute` calls it
     * once.
     */
    private void htmlFooter (HttpResponse response)
    {
        response.println("</BODY>");
        response.println("</HTML>");
    }


    // HTML OPTION elements of today (0) + 8 days (8)
    private String displayScheduleDayOptions()
    {
        StringBuffer result = new StringBuffer();

        // The option values are day offsets added to the date via `Calendar.DATE` in `execute`.
        // Today is pre-selected.
        result.append("<OPTION class=\"smallFormText\" VALUE=\"0\" SELECTED>today</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"1\">tomorrow</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"2\">+ 2 days</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"3\">+ 3 days</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"4\">+ 4 days</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"5\">+ 5 days</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"6\">+ 6 days</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"7\">+ 7 days</OPTION>");
        result.append("<OPTION class=\"smallFormText\" VALUE=\"8\">+ 8 days</OPTION>");

        return result.toString();
    }


    // HTML OPTION elements of the hours 0..23, current hour selected
    private String displayScheduleHourOptions()
    {
        // The current hour is read from ZoneTime's calendar, the same zone `execute` uses to apply
        // the chosen hour.
        int now = ZoneTime.getGregorianCalendar().get(Calendar.HOUR_OF_DAY);
        StringBuffer result = new StringBuffer();

        for (int i=0; i <= 23; ++i) {
            result.append("<OPTION class=\"smallFormText\" VALUE=\"" + (i) + "\"" + selected(i == now) + ">" +  (i) + "</OPTION>");
        }

        return result.toString();
    }


    // HTML OPTION elements of the minutes 00..59, current minute selected
    private String displayScheduleMinuteOptions()
    {
        // The current minute is pre-selected, so today plus the defaults gives a time in the
        // current minute. Because seconds are reset to 0, that time usually lies slightly in the
        // past.
        int now = ZoneTime.getGregorianCalendar().get(Calendar.MINUTE);
        StringBuffer result = new StringBuffer();

        for (int i=0; i <= 59; ++i) {
            String zero = "";
            // Single-digit minutes get a leading zero only in the visible text. For example, i=5
            // shows "05" while the submitted value stays "5".
            if ((""+i).length() < 2)
                zero = "0";

            result.append("<OPTION class=\"smallFormText\" VALUE=\"" + (i) + "\"" + selected(i == now) + ">" +  zero + (i) + "</OPTION>");
        }

        return result.toString();
    }


    // HTML helper fct
    private String checked(boolean cond)
    {
        // Returns the attribute with a leading space, or an empty string, so it can be appended
        // directly after other tag attributes.
        if (!cond)
            return "";

        return " CHECKED";
    }


    // HTML helper fct
    private String selected(boolean cond)
    {
        // Same pattern as `checked`, used for the profile, hour and minute options.
        if (!cond)
            return "";

        return " SELECTED";
    }


    // HTML helper fct
    private String disabled(boolean cond)
    {
        // Same pattern as `checked`, used to lock the start button while a schedule is set.
        if (!cond)
            return "";

        return " DISABLED";
    }
}
