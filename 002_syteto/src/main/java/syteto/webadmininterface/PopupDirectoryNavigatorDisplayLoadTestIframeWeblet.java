/*
 * Renders a small status page, embedded in a parent frame, that follows a load test job running on
 * a remote exec agent. Each request reads the file path, agent id, job id and program parameters,
 * then asks the agent for the job status. While the job runs, the page emits a meta refresh that
 * calls this weblet again every REFRESH_SECONDS seconds. It also fetches a performance snapshot,
 * stores it in WebAdmin.jobPerformanceTable under a job-and-agent key, and shows chart images,
 * counters, an abort button and a progress bar. Once the job is done it shows the last stored
 * snapshot and a form to acquire the result, and notifies the parent frame through
 * parent.triggerNearEndOfTest().
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Weblet answering one HTTP request per call; all per-request state lives in local variables of
 * execute, so the only shared state is the static WebAdmin tables and the live statistic flags
 * kept by PopupDirectoryNavigatorDisplayLoadTestWeblet.
 */
public class PopupDirectoryNavigatorDisplayLoadTestIframeWeblet implements HttpdWebletInterface {

    /**
     * Used both as the meta refresh interval of this page and as the refreshSeconds parameter
     * passed to the three chart image URLs, so page and images poll at the same rate.
     */
    public final static int REFRESH_SECONDS = 5;

    /**
     * Builds the whole HTML document in a fixed order: head (with an optional refresh), popup
     * scripts, the statistics block when a snapshot exists, then either the running-job controls
     * or the completion form, depending on the local action value that the status check may
     * rewrite.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {

        // get parameters
        String filePathB64 = request.getParameter("filePathB64");
        // The Base64 file path is decoded here only to derive the file name below; the encoded
        // form is what gets passed on in every link and form.
        String filePath = new Base64Decoder(filePathB64, true).processString();

        String action = request.getParameterString("action");

        // Stays -1 when the request has no execAgentId; a non-numeric value makes Long.valueOf
        // throw NumberFormatException out of execute.
        long execAgentId = -1;
        String execAgentIdString = request.getParameter("execAgentId");
        if (execAgentIdString != null) {
            execAgentId = Long.valueOf(execAgentIdString);
        }

        int jobId = request.getParameterAsInt("jobId");

        String programParamsB64 = request.getParameterString("programParamsB64");
        new Base64Decoder(programParamsB64, true).processString();

        // Two encodings of the same raw values: the URL forms go into query strings (refresh URL,
        // popup parameters), the HTML forms into hidden input VALUE attributes, so a quote or
        // ampersand cannot break the surrounding markup.
        String filePathB64Url = encodeUrlParam(filePathB64);
        String programParamsB64Url = encodeUrlParam(programParamsB64);
        String filePathB64Html = encodeHtmlAttribute(filePathB64);
        String programParamsB64Html = encodeHtmlAttribute(programParamsB64);

        // determine class name
        File file = new File(filePath);
        String fileName = file.getName();

        // For a zip file the name is replaced by the class name read from the zipped program
        // wrapper.
        if (PopupDirectoryNavigatorMime.isZipFile(fileName)) {
            PopupDirectoryNavigatorMimeZippedLoadTestProgram ziplrc = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file);
            fileName = ziplrc.getClassName();
        }

        fileName.substring(0, fileName.length() - 6);

        // create html
        response.println("<HTML>");
        response.println("<HEAD>");

        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">"); // no cache

        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");

        // The agent entry is looked up by id once; the net command built from it serves the status
        // query, the snapshot, the clock reading and the abort.
        ExecAgentConnectDataList execAgentConnectDataList = WebAdmin.getExecAgentConnectDataList();
        ExecAgentConnectDataItem execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentId);

        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);

        // Reads the request parameter again rather than the local action, so only a request that
        // really asked for waitRemoteEnd triggers the status query.
        if (request.getParameterString("action").equalsIgnoreCase("waitRemoteEnd")) {

            int jobStatus = execAgentNetCmd.getJobStatus(jobId);
            // Only status value 1 counts as finished; any other value keeps the page refreshing.
            boolean jobDone = (jobStatus == 1);

            if (!jobDone) {

                // The refresh URL carries every parameter needed to repeat this check, with the
                // Base64 values URL-encoded, but not abortJob, so an automatic refresh never
                // resends an abort.
                String refreshUrl = request.getRequest() +
                        "?filePathB64=" + filePathB64Url +
                        "&action=" + "waitRemoteEnd" +
                        "&execAgentId=" + execAgentId +
                        "&jobId=" + jobId +
                        "&programParamsB64=" + programParamsB64Url +
                        "&focus=" + "off";

                response.println("<meta http-equiv=\"refresh\" content=\"" + REFRESH_SECONDS + "; URL=" + refreshUrl + "\">");

            } else {
                // Rewriting the local action switches all later blocks from the running view to
                // the completion view within this same response.
                action = "waitRemoteEndDone";
            }
        }

        response.println("</HEAD>");
        // The body tag is produced by SssiGetHtmlBody from the given attribute string and the
        // request.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", request));

        //
        // java script
        //
        response.println("<script type=\"text/javascript\">");
        // Each popup opener builds its window name from the job id, so repeated clicks for one job
        // reuse the same window while different jobs get separate windows.
        response.println("<!--");

        // display statistics overview
        response.println("function PopupDisplayStatisticsOverview(jobId,params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet\" + params,\"DisplayJob\" + jobId + \"LiveResponseTimesOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("");

        // display error overview
        response.println("function PopupDisplayErrorOverview(jobId,params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet\" + params,\"DisplayJob\" + jobId + \"LiveErrorOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("");

        // display statistics curves
        response.println("function PopupDisplayStatisticCurves(jobId,params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet\" + params,\"DisplayJob\" + jobId + \"LiveStatisticsOverview\",\"width=800,height=780,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("");

        response.println("// -->");
        response.println("</script>");

        // get job performance data
        String perfKey = ExecAgentPerformanceSet.getKey(jobId, execAgentConnectDataList.getDataItem(execAgentId));
        // perfKey joins this job and agent to both the entries in WebAdmin.jobPerformanceTable and
        // the jobPerformanceKey read by the chart image weblet; perfData stays null unless one of
        // the two branches below finds data.
        ExecAgentPerformanceData perfData = null;

        if (action.equalsIgnoreCase("waitRemoteEnd")) {

            // A fresh snapshot is fetched only while the job runs; storing it in the table is what
            // lets the completion branch further down still show figures after the agent reports
            // the job as done.
            perfData = execAgentNetCmd.getJobPerformanceSnapshot(jobId, true);
            if (perfData != null) {

                // add to job table
                WebAdmin.jobPerformanceTable.putPerformanceData(perfKey, perfData);

                // is near end?
                if (perfData.isNearEndOfTest()) {

                    // Tells the parent frame that the snapshot flagged the test as near its end;
                    // the completion branch sends the same call once the job is finished.
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("parent.triggerNearEndOfTest();");
                    response.println("// -->");
                    response.println("</script>");
                }
            }

        }

        // job ended
        if (action.equalsIgnoreCase("waitRemoteEndDone")) {
            // No snapshot is fetched once the job is done; the page falls back to whatever the
            // last running request stored under perfKey, which may be null if none was stored.
            perfData = WebAdmin.jobPerformanceTable.getPerformanceData(perfKey); // use latest performance data collected
        }

        // With no performance data the whole statistics block is skipped, and the running-job
        // controls further down are skipped too.
        if (perfData != null) {

            // get offset time agent compared to webadmin time
            long timeDifAgentToAdmin = 0L;

            // The offset is admin time minus agent time; if the agent call throws, the offset
            // stays 0 and the start time is shown uncorrected. Example: admin clock 1,002,000 ms,
            // agent clock 1,000,000 ms gives +2,000 ms added to the start date.
            try {
                long agentTime = execAgentNetCmd.getSystemTime();
                timeDifAgentToAdmin = System.currentTimeMillis() - agentTime;
            } catch (Exception ex) {
            }

            // The agent-side start date plus the offset is shown in the web admin's default time
            // zone.
            response.print("<SPAN CLASS=\"icontext\">" + "Test started at " + ZoneTime.dateToShortString(new Date(perfData.getTestStartDate() + timeDifAgentToAdmin), false) + "&nbsp;" + ZoneTime.getDefaultTimeZone() + "&nbsp;&nbsp;" + "/" + "&nbsp;&nbsp;");

            // A planned duration of zero or less is shown as unlimited.
            String plannedTestDuration = "unlimited";

            if (perfData.getPlannedTestDuration() > 0) {
                plannedTestDuration = Lib.formatElapsedSeconds(perfData.getPlannedTestDuration());
            }

            response.println("Planned test duration " + plannedTestDuration + "&nbsp;&nbsp;" + "/" + "&nbsp;&nbsp;");

            // The loop limit is printed only when a positive per-user loop count was planned.
            if (perfData.getPlannedLoopsPerUser() > 0) {
                response.println("Max. loops per user " + Lib.formatInt(perfData.getPlannedLoopsPerUser()) + "&nbsp;&nbsp;" + "/" + "&nbsp;&nbsp;");
            }

            String elapsedText = "";
            // Elapsed time is snapshot time minus start date; a zero or negative result leaves the
            // text empty.
            long elapsedMilliSeconds = perfData.getTimeStamp() - perfData.getTestStartDate();

            if (elapsedMilliSeconds > 0) {
                // Milliseconds are rounded to whole seconds before formatting, e.g. 12,600 ms
                // becomes 12.6 and then 13 seconds.
                String elapsedFormat = Lib.formatElapsedSeconds(Math.round(elapsedMilliSeconds / 1000F));
                elapsedText = "" + elapsedFormat + " elapsed";
            }

            response.println("" + elapsedText + "</SPAN>" + "<SPAN CLASS=\"icontext\">" + "<BR>" + "&nbsp;" + "<BR>" + "</SPAN>");

            //
            // images
            //
            int imageWidth = 239;
            int imageHeight = 158;
            // All three charts share this base URL and differ only in imageType (1, 2, 3) and
            // extra parameters.
            String baseUrl = "/syteto/execagent/ExecAgentPerformanceDataImageWeblet?jobPerformanceKey=" + perfKey;
            // Horizontal gap in pixels between the chart cells and between the counter columns,
            // produced by a 1-pixel-high image of this width.
            int imageEmptyHspace = 16;

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

            // row 1
            response.println("<TR>");

            // link to statistics overview
            String responseTimePopupParms = "?jobId=" + jobId + "&" + "execAgentId=" + execAgentId + "&" + "filePathB64=" + filePathB64Url + "&" + "programParamsB64=" + programParamsB64Url;
            // The anchor calls the PopupDisplayStatisticsOverview script function defined in the
            // head, passing the job id and a ready-made query string.
            String responseTimeAnchorUrl = "javascript:" + "PopupDisplayStatisticsOverview" + "(" + "'" + jobId + "'" + "," + "'" + responseTimePopupParms + "'" + ")";
            String responseTimeImageUrl = baseUrl + "&imageType=" + 1 + "&refreshSeconds=" + REFRESH_SECONDS;

            // icon: response time
            response.println("<TD>");
            response.println("<A HREF=\"" + responseTimeAnchorUrl + "\" TITLE=\"Click on Image to Display Response Time Overview\">" + "<IMG SRC=\"" + responseTimeImageUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>" + "</A>");
            response.println("</TD>");

            // empty
            response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + imageEmptyHspace + " HEIGHT=1>" + "</TD>");

            // link to error overview
            String errorPopupParms = "?jobId=" + jobId + "&" + "execAgentId=" + execAgentId + "&" + "filePathB64=" + filePathB64Url + "&" + "programParamsB64=" + programParamsB64Url;
            String errorAnchorUrl = "javascript:" + "PopupDisplayErrorOverview" + "(" + "'" + jobId + "'" + "," + "'" + errorPopupParms + "'" + ")";
            // Error and statistics charts add minYvalue=5 to their URLs; the response time chart
            // does not.
            String errorImageUrl = baseUrl + "&imageType=" + 2 + "&refreshSeconds=" + REFRESH_SECONDS + "&minYvalue=5";

            // icon: error curves
            response.println("<TD>");
            response.println("<A HREF=\"" + errorAnchorUrl + "\" TITLE=\"Click on Image to Display Error Overview\">" + "<IMG SRC=\"" + errorImageUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>" + "</A>");
            response.println("</TD>");

            // empty
            response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + imageEmptyHspace + " HEIGHT=1>" + "</TD>");

            // link to statistical curves
            String statisticsParams = "?jobId=" + jobId + "&" + "execAgentId=" + execAgentId + "&" + "filePathB64=" + filePathB64Url + "&" + "programParamsB64=" + programParamsB64Url + "&" + "autoUpdate=0";
            // Same parameters as the other two popups plus autoUpdate=0.
            String statisticsAnchorUrl = "javascript:" + "PopupDisplayStatisticCurves" + "(" + "'" + jobId + "'" + "," + "'" + statisticsParams + "'" + ")";
            String statisticsImageUrl = baseUrl + "&imageType=" + 3 + "&refreshSeconds=" + REFRESH_SECONDS + "&minYvalue=5";

            // icon: statistical curves
            response.println("<TD>");
            response.println("<A HREF=\"" + statisticsAnchorUrl + "\" TITLE=\"Click on Image to Display Statistical Overview\">" + "<IMG SRC=\"" + statisticsImageUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>" + "</A>");
            response.println("</TD>");

            // end row 1
            response.println("</TR>");

            // row 2
            response.println("<TR>");
            // Row 2 is a 4-pixel vertical gap spanning all five cells of row 1 (three charts and
            // two gaps).
            response.println("<TD COLSPAN=5>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4>" + "</TD>");
            response.println("</TR>");

            // row 3
            response.println("<TR>");

            // column 1
            response.println("<TD>");
            // Row 3 holds three nested two-column tables of label and value, separated by the same
            // gap cells as the charts above.
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
            response.println("<TR>");

            // passed URLs
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Total Passed URL Calls:" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatLong(perfData.getPassedUrlCalls()) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // failed URLs
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Total Failed URL Calls:" + "&nbsp;" + "</SPAN>" + "</TD>");
            // The failed count adds the failures handled as errors and those with errors ignored,
            // so both kinds appear in one total.
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatLong(perfData.getFailedUrlCallsHandleAsError() + perfData.getFailedUrlCallsIgnoreError()) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // keep alive
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "HTTP Keep-Alive Efficiency (%):" + "&nbsp;" + "</SPAN>" + "</TD>");
            // Formatted with one decimal place.
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatFloat(perfData.getRecycledNetworkConnectionRate(), 1) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // web transaction rate
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "AV Web Trans. Rate (URL calls/sec):" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatFloat(perfData.getAverageWebTransactionRate(), 1) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("</TABLE>");
            response.println("</TD>");

            // empty
            response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + imageEmptyHspace + " HEIGHT=1>" + "</TD>");

            // column 2
            response.println("<TD>");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
            response.println("<TR>");

            // passed loops
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Total Passed Loops:" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatLong(perfData.getPassedLoops()) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // failed loops
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Total Failed Loops:" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatLong(perfData.getFailedLoops()) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // think time
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "&Sigma; User's Think Time per Loop (sec):" + "&nbsp;" + "</SPAN>" + "</TD>");
            // Think time is kept in milliseconds and shown in seconds, e.g. 4,500 becomes 4.5.
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatFloat(perfData.getUserThinkTime() / 1000F, 1) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // total session time
            long actualSessionTime = perfData.getActualSessionTime();
            String actualSessionTimeString = "";

            // Session time is shown only when the agent reports a value other than -1 and at least
            // one loop has passed; otherwise a dash appears.
            if (actualSessionTime != -1 && perfData.getPassedLoops() != 0) {

                actualSessionTimeString = Lib.formatFloat(actualSessionTime / 1000F, 1);

            } else { // not available
                actualSessionTimeString = "-";
            }

            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Session Time per Loop (sec):" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + actualSessionTimeString + "</SPAN>" + "</TD>");

            response.println("</TR>");

            // kerberos info
            if (perfData.getKerberosTotalTickets() > 0) {
                // This row appears only when at least one ticket was created.
                response.println("<TR>");

                // kerberos tickets
                response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Total Created Kerberos Tickets:" + "&nbsp;" + "</SPAN>" + "</TD>");

                // Active tickets are total minus expired, e.g. 50 created with 8 expired prints
                // "42 (+ 8)".
                String active = Lib.formatLong(perfData.getKerberosTotalTickets() - perfData.getKerberosTotalTicketsExpired());
                String expired = Lib.formatLong(perfData.getKerberosTotalTicketsExpired());

                response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + active + " (+ " + expired + ")" + "</SPAN>" + "</TD>");

                response.println("</TR>");
            }

            response.println("</TABLE>");
            response.println("</TD>");

            // empty
            response.println("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + imageEmptyHspace + " HEIGHT=1>" + "</TD>");

            // column 3
            response.println("<TD>");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
            response.println("<TR>");

            // user waiting for response
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Users Waiting For Response:" + "&nbsp;" + "</SPAN>" + "</TD>");
            // Shown as outstanding requests of active threads, e.g. "3 of 20".
            String usersWaitForResponse = Lib.formatInt(perfData.getOutstandingRequests()) + " of " + Lib.formatInt(perfData.getActiveThreads());
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + usersWaitForResponse + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // socket connection time
            long actualNetworkestablishTime = perfData.getActualNetworkEstablishTime();
            String actualNetworkestablishTimeString = "";

            // -1 marks an unavailable connect time and is printed as a dash.
            if (actualNetworkestablishTime == -1) { // not available
                actualNetworkestablishTimeString = "-";
            } else {
                actualNetworkestablishTimeString = Lib.formatLong(actualNetworkestablishTime);
            }

            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "TCP Socket Connect Time (ms):" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + actualNetworkestablishTimeString + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // network throughput
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "AV Network Throughput (Mbit/s):" + "&nbsp;" + "</SPAN>" + "</TD>");
            // The throughput value is multiplied by 8 and divided by 1000 for the Mbit/s label,
            // e.g. 1,250 gives 10.0.
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatFloat(perfData.getTotalNetworkThroughput() * 8F / 1000F) + "</SPAN>" + "</TD>");

            response.println("</TR>");
            response.println("<TR>");

            // total network size
            response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Total Transmitted Bytes:" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + Lib.formatLong(perfData.getTotalSize()) + "</SPAN>" + "</TD>");

            response.println("</TR>");

            // kerberos info
            if (perfData.getKerberosActualLoginTime() >= 0 && perfData.getKerberosActualTicketAcquireTime() >= 0) {
                // The row needs both the login time and the ticket acquire time to be zero or
                // more; each part is printed separately with a plus sign between them.
                response.println("<TR>");

                // kerberos login time
                response.println("<TD NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Kerberos Ticket Creation Time (ms):" + "&nbsp;" + "</SPAN>" + "</TD>");

                String kerberosLoginTime = Lib.formatLong(perfData.getKerberosActualLoginTime()) + " + " + Lib.formatLong(perfData.getKerberosActualTicketAcquireTime());

                response.println("<TD NOWRAP ALIGN=RIGHT>" + "<SPAN CLASS=\"icontext\">" + kerberosLoginTime + "</SPAN>" + "</TD>");

                response.println("</TR>");
            }

            response.println("</TABLE>");
            response.println("</TD>");

            // end row 3
            response.println("</TR>");

            // end table images
            response.println("</TABLE>");
        }

        //
        // waiting for remote end?
        //
        if (action.equalsIgnoreCase("waitRemoteEnd") && perfData != null) {

            // space
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12 BORDER=0><BR>");

            // These controls appear only while the job runs and a snapshot exists.
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" + "<TR>");

            // === left: button
            response.println("<TD WIDTH=130>");

            // action -> abort job
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");

            response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64Html + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + "waitRemoteEnd" + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + programParamsB64Html + "\">");

            // The abort form posts back to this same weblet with all running-state parameters plus
            // abortJob=1.
            response.println("<INPUT TYPE=HIDDEN NAME=\"abortJob\" VALUE=\"" + "1" + "\">");
            response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"" + "Abort Job" + " " + jobId + "\">");
            response.println("</FORM>");

            response.println("</TD>");

            // abort ?
            boolean abortJob = (request.getParameterAsInt("abortJob") == 1);

            // The abort reaches the agent only on a request that carries abortJob=1, the button's
            // POST, and only when this block is reached.
            if (abortJob) {
                execAgentNetCmd.abortRunningJob(jobId);
            }

            // === middle: progress bar
            response.println("<TD WIDTH=420 ALIGN=CENTER VALIGN=CENTER>");

            // When both limits are set, the duration-based percentage overwrites the loop-based
            // one.
            float percentDone = 0;

            if (perfData.getPlannedLoopsPerUser() > 0) {
                // Loop progress is finished loops (passed plus failed) over final loops, e.g. 40
                // plus 10 of 200 gives 25; this value is not capped.
                percentDone = 100F * (perfData.getPassedLoops() + perfData.getFailedLoops()) / (perfData.getFinalLoops());
            }

            if (perfData.getPlannedTestDuration() > 0 && perfData.getTestDurationMillis() >= 0) {

                // Duration progress converts elapsed milliseconds to seconds over the planned
                // seconds, e.g. 90,000 ms of a 300 s plan gives 30, capped at 100 below.
                percentDone = 100F * (perfData.getTestDurationMillis() / 1000) / (perfData.getPlannedTestDuration());

                if (percentDone > 100) {
                    percentDone = 100;
                }
            }

            int width = 300;
            int height = 12;

            // The progress image weblet draws the bar from the width, height and percentage passed
            // in its query string.
            String imageUrl = "/syteto/execagent/ExecAgentJobProgressImageWeblet" + "?" + "width=" + width + "&" + "height=" + height + "&" + "progress=" + percentDone;

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" + "<TR>");

            response.println("<TD VALIGN=CENTER NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "Progress:" + "</SPAN>" + "</TD>");
            response.println("<TD VALIGN=CENTER NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "&nbsp;" + "0%" + "&nbsp;" + "</SPAN>" + "</TD>");
            response.println("<TD VALIGN=CENTER>" + "<IMG SRC=\"" + imageUrl + "\" WIDTH=" + width + " HEIGHT=" + height + ">" + "</TD>");
            response.println("<TD VALIGN=CENTER NOWRAP>" + "<SPAN CLASS=\"icontext\">" + "&nbsp;" + "100%" + "</SPAN>" + "</TD>");

            response.println("</TR>" + "</TABLE>");

            // end
            response.println("</TD>");

            // === right: button
            response.println("<TD WIDTH=184 ALIGN=RIGHT>");

            // action -> resize window
            response.println("<FORM style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet\" TARGET=\"_parent\" METHOD=\"GET\">");

            // This form reloads the full load-test weblet in the parent frame to toggle the
            // detailed statistics view.
            response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64Html + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + "waitRemoteEnd" + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + programParamsB64Html + "\">");

            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + encodeHtmlAttribute(action) + "\">");

            // The current live statistic state decides both the button label and whether
            // resizeWindow asks for down or up.
            boolean liveEnabled = PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled(execAgentId, jobId);

            if (liveEnabled) {
                response.println("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"down\">");
                response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"" + "Disable Detailed Statistic" + "\">");
            } else {
                response.println("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"up\">");

                response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"" + "&darr; Detailed Statistic" + "\">");
            }

            response.println("</FORM>");
            response.println("</TD>");

            response.println("</TR>" + "</TABLE>");
        }

        // job completed
        if (action.equalsIgnoreCase("waitRemoteEndDone")) {

            // The live state must be read before it is disabled, so the completion form below can
            // still request resizeWindow=down when the detailed view was open.
            boolean liveEnabled = PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled(execAgentId, jobId);

            // disable live
            PopupDirectoryNavigatorDisplayLoadTestWeblet.disableLiveStatistic(execAgentId, jobId);

            // action -> remote job completed
            response.println("<FORM style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet\" TARGET=\"_parent\" METHOD=\"GET\">");

            // The completion form sends the parent frame to the acquire weblet with action
            // remoteJobCompleted and the same job identifiers.
            response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64Html + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + "remoteJobCompleted" + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + programParamsB64Html + "\">");

            // collapse ?
            if (liveEnabled) {
                response.println("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"down\">");
            }

            // space
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16 BORDER=0><BR>");

            // form button
            response.println("<INPUT TYPE=SUBMIT VALUE=\"" + "Job " + jobId + " Completed" + "&nbsp;&nbsp;" + "-" + "&nbsp;&nbsp;" + " Acquire Test Result" + "\">");

            response.println("</FORM>");

            //
            // hint to parent frame
            //
            response.println("<script type=\"text/javascript\">");

            response.println("<!--");
            // Sent on every completion render, so the parent frame is notified even if no near-end
            // snapshot was seen.
            response.println("parent.triggerNearEndOfTest();");
            response.println("// -->");

            response.println("</script>");
        }

        response.println("</BODY>");
        response.println("</HTML>");

    }

    /**
     * Escapes the five characters that can end or break a quoted attribute or start markup, e.g.
     * a"b<c becomes a&quot;b&lt;c; String.valueOf turns a null value into the text "null".
     */
    private static String encodeHtmlAttribute(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
     * URL-encodes as UTF-8, then turns %2F and %3D back into slash and equals, which stay legal in
     * a query value. A plus sign remains %2B, so it is not read back as a space. Example: ab+/=
     * becomes ab%2B/=.
     */
    private static String encodeUrlParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8")
                .replace("%2F", "/")
                .replace("%3D", "=");
    }
}
