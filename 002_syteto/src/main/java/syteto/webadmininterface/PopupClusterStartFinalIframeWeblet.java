/*
 * Builds the live HTML status page for one cluster load-test job, shown inside a parent frame: it
 * calls parent.triggerNearEndOfTest and its forms target _parent. execute reads the job input
 * file, the member list and the cluster data through the hashget helpers, which fetch each from
 * the job controller once and then serve it from WebAdminHashtable. Start statuses and the cluster
 * job status are queried fresh on every request. While the job is running, each running member is
 * polled on its own PopupClusterStartFinalGetPerformanceThread, and the result is cached per
 * member. The cached data is then read back to sum cluster totals, which feed
 * WebAdmin.clusterJobPerformanceTable for the plot images and the printed tables. An action
 * parameter makes the page also print a script that opens a member popup, whose URL the doDisplay
 * methods build with getProjectNavigatorDirectory.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobController;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.jobcontroller.JobControllerProperties;
import syteto.jobcontroller.JobPerformanceSetItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Has no fields; all state lives in WebAdminHashtable and the WebAdmin performance tables, so
 * every request rebuilds the page from them plus fresh job controller queries.
 */
public class PopupClusterStartFinalIframeWeblet implements HttpdWebletInterface {
   
   /**
    * Reads the request parameters jobId, autoRefresh and action, plus execAgentId and
    * execAgentJobId for the member actions. The steps must run in order: polling has to finish and
    * be cached before the totals loop reads the cache back. The totals then have to be put into
    * the cluster performance table before the HTML that references the plot images is written.
    */
   public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
      int i;
      // Holds the cluster-wide summary built after aggregation; it is both stored in the shared
      // table and queried for isNearEndOfTest when the page is printed.
      JobPerformanceSetItem jobPerformanceSetItem;
      
      int clusterJobId = 0;
      boolean autoRefresh = false;
      
      clusterJobId = httpRequest.getParameterAsInt("jobId");
      // Only the value 1 turns auto refresh on, and it is switched off again just below unless the
      // cluster job is running.
      autoRefresh = (httpRequest.getParameterAsInt("autoRefresh") == 1);
      
      // A single command object serves all the job controller queries of this request, including
      // those made by the three hashget helpers.
      JobControllerNetCmd jobControllerNetCmd = new JobControllerNetCmd();
      
      // This key names this job's entry in the shared cluster performance table. The same key goes
      // into the plot image URLs below, so JobPerformanceDataImageWeblet draws the series that
      // this request feeds.
      String jobPerformanceSetKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(clusterJobId, ProxySnifferSettings.jobControllerHost); 
      
      // These three come from the cache after the first request for the job id, so repeated
      // refreshes do not query the job controller for them again. The start statuses and the job
      // status on the next lines change while the job runs, so they are fetched each time.
      ClusterJobInputFile clusterJobInputFile  = hashgetClusterJobInputFile(clusterJobId, jobControllerNetCmd);
      ExecAgentConnectDataList execAgentList   = hashgetExecAgentConnectDataList(clusterJobId, jobControllerNetCmd);
      ExecAgentClusterData    execAgentClusterData = hashgetExecAgentClusterData(clusterJobId, jobControllerNetCmd);
      ExecAgentJobStartStatus[] execAgentJobsStartStatus = jobControllerNetCmd.getExecAgentJobsStartStatus(clusterJobId);
      ClusterJobStatus clusterJobStatus = jobControllerNetCmd.getClusterJobStatus(clusterJobId);
      
      // cluster job status 3: running, 5: completed
      if (clusterJobStatus.getStatus() != 3) {
         // Auto refresh is honoured only for a running job, so a finished page stops reloading
         // itself even when its URL still carries autoRefresh=1. The checkbox form that could turn
         // it back on is also printed only for status 3.
         autoRefresh = false;
      }
      
      // Only a running cluster job is polled. For any other status, the page shows whatever
      // performance data earlier requests left in the cache.
      if (clusterJobStatus.getStatus() == 3) {
         // Both arrays have one slot per member, indexed like execAgentJobsStartStatus. A thread
         // slot stays null for a member that is not polled, and the collection loop uses that null
         // to skip it.
         ExecAgentPerformanceData[] execAgentPerformanceDatas = new ExecAgentPerformanceData[execAgentJobsStartStatus.length];
         PopupClusterStartFinalGetPerformanceThread[] performanceThreads = new PopupClusterStartFinalGetPerformanceThread[execAgentJobsStartStatus.length];
         
         for (i = 0; i < execAgentJobsStartStatus.length; i++) {
            // Each data slot starts with a new empty instance. It is replaced only for members
            // whose thread is collected below.
            execAgentPerformanceDatas[i] = new ExecAgentPerformanceData();
            performanceThreads[i] = null;
            
            // Only members with final status 3 are polled; the row colouring below treats 3 as
            // running. The connection data comes from the cached member list, looked up by agent
            // id.
            if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
               ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());
               int execAgentJobId = execAgentJobsStartStatus[i].getExecAgentJobId();
               
               performanceThreads[i] = new PopupClusterStartFinalGetPerformanceThread(execAgentConnectDataItem, execAgentJobId, true);
               // Threads are started one after another, with a configured sleep and then a join
               // call using the configured join delay before the next member starts. The
               // unconditional wait for each thread happens in the next loop, so the polls of
               // different members can overlap.
               performanceThreads[i].start();
               
               JobControllerProperties.sleep(JobController.jobControllerProperties.getPopupClusterGetJobPerformanceThreadStartDelay()); 
               
               JobControllerProperties.join(performanceThreads[i], JobController.jobControllerProperties.getPopupClusterGetJobPerformanceThreadJoinDelay());
            }
         }
         
         // This second pass waits without a time limit on every started thread, so the page is not
         // rendered until each polled member's thread has ended.
         for (i = 0; i < execAgentJobsStartStatus.length; i++) {
            if (performanceThreads[i] != null) {
               performanceThreads[i].join();
               execAgentPerformanceDatas[i] = performanceThreads[i].getExecAgentPerformanceData();
               // A timestamp of -1 marks a failed poll. Fresh data replaces the member's cache
               // entry. On failure, the previously cached values are kept but stored again with
               // setInvalidTimeStamp, so the counters still show the last known numbers. If
               // nothing was cached yet, hashgetPerformanceData returns a new empty instance, and
               // that is what gets stored with the invalid mark.
               if (execAgentPerformanceDatas[i].getTimeStamp() != -1) {
                  hashputPerformanceData(clusterJobId, performanceThreads[i].getExecAgentJobId(), performanceThreads[i].getExecAgentId(), performanceThreads[i].getExecAgentPerformanceData());
               } else { 
                  ExecAgentPerformanceData execAgentPerformanceData = hashgetPerformanceData(clusterJobId, performanceThreads[i].getExecAgentJobId(), performanceThreads[i].getExecAgentId()); 
                  execAgentPerformanceData.setInvalidTimeStamp();
                  hashputPerformanceData(clusterJobId, performanceThreads[i].getExecAgentJobId(), performanceThreads[i].getExecAgentId(), execAgentPerformanceData);
               }
            }
         }
      }
         
      // The counters are plain sums over every member. The rates and times further down are
      // averaged only over members whose cached data has a valid timestamp.
      int    totalActiveThreads = 0;
      int    totalOutstandingRequests = 0;
      long   totalPassedUrlCalls = 0;
      long   totalFailedUrlCallsHandleAsError = 0;
      long   totalFailedUrlCallsIgnoreError = 0;
      long   totalPassedLoops = 0;
      long   totalFailedLoops = 0;
      float  totalAverageWebTransactionRate = (float) 0.0;
      long   totalSize = 0;
      float  totalNetworkThroughput = (float) 0.0;
      
      long   totalKerberosTotalTickets = 0;
      long   totalKerberosTotalTicketsExpired = 0;
      
      float  totalRecycledNetworkConnectionRate = (float) 0.0;
      long   totalUserThinkTime = 0;
      long   totalActualSessionTime = 0;
      // These three start at -1, meaning no member has reported a value yet. They switch to 0 on
      // the first reported value before summing, so a member's -1 is never added in.
      long   totalActualNetworkEstablishTime = -1;
      long   totalKerberosActualLoginTime = -1;
      long   totalKerberosActualTicketAcquireTime = -1;
      
      int    totalNearEndOfTest = 0;

      // Each metric has its own divisor because each is averaged only over the members that
      // actually reported it.
      int nValidTimestamps = 0;
      int nValEstablishTime = 0;
      int nValSessionTime = 0;
      int nValKerberosActualLoginTime = 0;
      int nValKerberosActualTicketAcquireTime = 0;
      
      for (i = 0; i < execAgentJobsStartStatus.length; i++) {
         // Data is read from the cache rather than from the poll results, so members not polled on
         // this request still contribute their last cached numbers. A member that was never cached
         // contributes a new empty instance.
         ExecAgentPerformanceData execAgentPerformanceData = hashgetPerformanceData(clusterJobId, execAgentJobsStartStatus[i].getExecAgentJobId(), execAgentJobsStartStatus[i].getExecAgentId());
         
         if (execAgentPerformanceData.hasValidTimeStamp()) {
            nValidTimestamps++;
            
            totalRecycledNetworkConnectionRate += execAgentPerformanceData.getRecycledNetworkConnectionRate(); 
            totalUserThinkTime += execAgentPerformanceData.getUserThinkTime();
            
            // A session time counts only when it is reported and at least one loop has passed. For
            // example, members reporting 12000 ms and 8000 ms give 20000 / 2 / 1000 = 10.0 seconds
            // per loop. A member with 0 passed loops is left out of both sum and divisor.
            if ((execAgentPerformanceData.getActualSessionTime() != -1) && (execAgentPerformanceData.getPassedLoops() > 0)) {
               totalActualSessionTime += execAgentPerformanceData.getActualSessionTime();
               nValSessionTime++;
            }

            if (execAgentPerformanceData.getActualNetworkEstablishTime() != -1) { 
               if (totalActualNetworkEstablishTime == -1) {
                  totalActualNetworkEstablishTime = 0;
               }
               totalActualNetworkEstablishTime += execAgentPerformanceData.getActualNetworkEstablishTime();
               nValEstablishTime++;
            }
            
            if (execAgentPerformanceData.getKerberosActualLoginTime() != -1) { 
               if (totalKerberosActualLoginTime == -1) {
                  totalKerberosActualLoginTime = 0;
               }
               totalKerberosActualLoginTime += execAgentPerformanceData.getKerberosActualLoginTime();
               nValKerberosActualLoginTime++;
            }
            
            if (execAgentPerformanceData.getKerberosActualTicketAcquireTime() != -1) { 
               if (totalKerberosActualTicketAcquireTime == -1) {
                  totalKerberosActualTicketAcquireTime = 0;
               }
               totalKerberosActualTicketAcquireTime += execAgentPerformanceData.getKerberosActualTicketAcquireTime();
               nValKerberosActualTicketAcquireTime++;
            }
         }
         
         // These counters are added for every member whatever its timestamp state, so a member
         // whose poll failed still contributes its last cached counts.
         totalActiveThreads += execAgentPerformanceData.getActiveThreads();
         totalOutstandingRequests += execAgentPerformanceData.getOutstandingRequests();
         totalPassedUrlCalls += execAgentPerformanceData.getPassedUrlCalls();
         totalFailedUrlCallsHandleAsError += execAgentPerformanceData.getFailedUrlCallsHandleAsError();
         totalFailedUrlCallsIgnoreError += execAgentPerformanceData.getFailedUrlCallsIgnoreError();
         totalPassedLoops += execAgentPerformanceData.getPassedLoops();
         totalFailedLoops += execAgentPerformanceData.getFailedLoops();
          
         totalAverageWebTransactionRate += execAgentPerformanceData.getAverageWebTransactionRate();
         totalSize += execAgentPerformanceData.getTotalSize();
         totalNetworkThroughput += execAgentPerformanceData.getTotalNetworkThroughput();
         
         totalKerberosTotalTickets += execAgentPerformanceData.getKerberosTotalTickets();
         totalKerberosTotalTicketsExpired += execAgentPerformanceData.getKerberosTotalTicketsExpired();
               
         // This counts members that report being near the end of the test. The cluster counts as
         // near the end only when this count equals the number of members.
         if (execAgentPerformanceData.isNearEndOfTest()) {
            totalNearEndOfTest++;
         }
      }
      
      float avKeepAliveEfficiency = (float) 0.0;
      float userThinkTimePerLoop = (float) 0.0;
      
      // This guards the divisions when no member has a valid timestamp; both values then stay 0.0.
      // For example, keep-alive rates of 80 and 90 average to 85.0, and think times of 3000 and
      // 5000 give 8000 / 2 / 1000 = 4.0.
      if (nValidTimestamps > 0) { 
         avKeepAliveEfficiency = totalRecycledNetworkConnectionRate / (float) nValidTimestamps; 
         userThinkTimePerLoop = (float) totalUserThinkTime / (float) nValidTimestamps / (float) 1000.0; 
      }
      
      // A dash is printed when no member has a usable session time, instead of a 0 that would look
      // like a measurement.
      String sessionTimePerLoopPresentation = "-";
      if (nValSessionTime > 0) {
         sessionTimePerLoopPresentation = Lib.formatFloat(((float) totalActualSessionTime / (float) nValSessionTime / (float) 1000.0), 1);
      }
      
      // The average connect time is rounded to a whole number. For example, 12 and 15 give 27 / 2
      // = 13.5, which rounds to 14.
      String networkEstablishTimePresentation = "-";
      if (nValEstablishTime > 0) {
         networkEstablishTimePresentation = Lib.formatInt(Math.round((float) totalActualNetworkEstablishTime / (float) nValEstablishTime));
      }
      
      // These stay null when no member reported a Kerberos time. The Kerberos timing row further
      // down is printed only when both are non-null.
      String totalKerberosActualLoginTimePresentation = null;
      if (nValKerberosActualLoginTime > 0) {
         totalKerberosActualLoginTimePresentation = Lib.formatInt(Math.round((float) totalKerberosActualLoginTime / (float) nValKerberosActualLoginTime));
      }
      
      String totalKerberosActualTicketAcquireTimePresentation = null;
      if (nValKerberosActualTicketAcquireTime > 0) {
         totalKerberosActualTicketAcquireTimePresentation = Lib.formatInt(Math.round((float) totalKerberosActualTicketAcquireTime / (float) nValKerberosActualTicketAcquireTime));
      }
      
      // Every member must be near the end. With an empty start status array, 0 equals 0, so
      // nearEndOfTest is true.
      boolean nearEndOfTest = (totalNearEndOfTest == execAgentJobsStartStatus.length);
      
      // The failed loop and ignored failed URL call totals are cast from long to int for this
      // constructor. Putting the item under jobPerformanceSetKey adds it to the series that the
      // three plot images below draw.
      jobPerformanceSetItem = new JobPerformanceSetItem(totalPassedUrlCalls, (int) totalFailedLoops, (int) totalFailedUrlCallsIgnoreError, totalActiveThreads, totalOutstandingRequests, nearEndOfTest);
      WebAdmin.clusterJobPerformanceTable.putPerformanceData(jobPerformanceSetKey, jobPerformanceSetItem);
      
      httpResponse.println("<HTML>");

      httpResponse.println("<HEAD>");
      httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      // An EXPIRES value of 0 marks the page as already expired, so the live values are fetched
      // again rather than shown from a stored copy.
      httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
      httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"" + "/syteto/webadmininterface/htdocs/format.css" + "\">");
      
      if (autoRefresh) {
         // The refresh URL rebuilds only jobId and autoRefresh. Any action parameter is dropped,
         // so a member popup is not reopened on every reload.
         String url = httpRequest.getRequest() + "?jobId=" + clusterJobId + "&autoRefresh=1";
         httpResponse.println("<meta http-equiv=\"refresh\" content=\"5; URL=" + url + "\">");
      }
      
      httpResponse.println("</HEAD>");
      
      httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", httpRequest));
      
      httpResponse.println("<script type=\"text/javascript\">");
      // When the acquire form is submitted, this replaces the placeholder in the acquireInProgress
      // cell with a wait message and disables the acquire button. Returning true lets the
      // submission go ahead. The cell and the form are printed only for a completed job.
      httpResponse.println("function DisplayAcquireFeedback() {");
      httpResponse.println("var Textknoten = document.createTextNode(\"Consolidation of load test result data in progress - please wait ...\");");
      httpResponse.println("document.getElementById(\"acquireInProgress\").replaceChild(Textknoten, document.getElementById(\"acquireInProgress\").firstChild);");
      httpResponse.println("document.AcquireForm.AcquireButton.disabled = true;");
      httpResponse.println("return true;");
      httpResponse.println("}");
      // These functions open the cluster-wide error and statistics popups. The window name
      // contains the cluster job id, so clicking again for the same job reuses that job's window.
      httpResponse.println("function PopupClusterDisplayErrorOverview(clusterJobId,params) {");
      httpResponse.println("F = window.open(\"" + "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet" + "\" + params,\"DisplayClusterJob\" + clusterJobId + \"LiveErrorOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      
      httpResponse.println("");
      httpResponse.println("function PopupClusterDisplayStatisticCurves(clusterJobId,params) {");
      httpResponse.println("F = window.open(\"" + "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet" + "\" + params,\"DisplayClusterJob\" + clusterJobId + \"LiveStatisticsOverview\",\"width=800,height=780,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("");
      
      httpResponse.println("</script>");
      
      String action = httpRequest.getParameterString("action");
      
      // Each action value prints a script that opens one member popup. The comparisons ignore
      // case, and since the values differ, at most one branch runs per request.
      if (action.equalsIgnoreCase("displayExecAgentDetails")) {
         long execAgentId = httpRequest.getParameterAsLong("execAgentId");
         // The member's connection data is looked up by agent id in the cached list, while the
         // member job id is taken straight from the request.
         doDisplayExecAgentDetails(httpRequest, httpResponse, execAgentId, httpRequest.getParameterAsInt("execAgentJobId"), execAgentList.getDataItem(execAgentId), clusterJobId);
      }
      
      if (action.equalsIgnoreCase("displayExecAgentErrorOverview")) {
         long execAgentId = httpRequest.getParameterAsLong("execAgentId");
         doDisplayExecAgentErrorOverview(httpRequest, httpResponse, execAgentId, httpRequest.getParameterAsInt("execAgentJobId"), execAgentList.getDataItem(execAgentId));
      }
      
      if (action.equalsIgnoreCase("displayExecAgentResponseTimeOverview")) {
         long execAgentId = httpRequest.getParameterAsLong("execAgentId");
         doDisplayExecAgentResponseTimeOverview(httpRequest, httpResponse, execAgentId, httpRequest.getParameterAsInt("execAgentJobId"), execAgentList.getDataItem(execAgentId));
      }
      
      // This tells the parent frame that the test is near its end once every member reports so. A
      // completed job triggers the same call again further down.
      if (jobPerformanceSetItem.isNearEndOfTest()) {
         httpResponse.println("<script type=\"text/javascript\">");
         httpResponse.println("<!--");
         httpResponse.println("parent.triggerNearEndOfTest();");
         httpResponse.println("// -->");
         httpResponse.println("</script>");
      }
      
      // This image is sized 1 by 3 pixels and only adds vertical space; the same image is used as
      // a spacer throughout the page.
      httpResponse.println("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=1 HEIGHT=3><BR>");
      
      boolean runningJob = false;
      
      // runningJob is true when at least one member has final status 3. It decides whether the
      // abort form is shown, independent of the cluster job status.
      for (i = 0; i < execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
            runningJob = true;
         }
      }
      
      float progressCompleted = (float) 0;
      
      // Progress starts at 0, is set to 100 for a completed job, and is computed from elapsed time
      // only for a running job.
      if (clusterJobStatus.getStatus() == 5) {
         progressCompleted = (float) 100;
      }
      
      String bgColor = "#CCCCCC";
      
      // The status cell is coloured blue while the cluster job is running and grey otherwise.
      if (clusterJobStatus.getStatus() == 3) {
         bgColor = "#64BDE6";
      }
      
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      httpResponse.print("<TD NOWRAP BGCOLOR=\"" + bgColor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD CLASS=\"blackBorderSmallText\">");
      httpResponse.print("&nbsp;<B>Cluster Job Status = " + ClusterJobStatus.statusToString(clusterJobStatus.getStatus()) + "</B>&nbsp;");
      httpResponse.println("</TD></TR></TABLE></TD>");
      
      // The start time shown is the cluster job status timestamp, printed with the default zone
      // from ZoneTime.
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"icontext\">&nbsp;&nbsp;Test started at " + ZoneTime.dateToShortString(new Date(clusterJobStatus.getTimestamp()), false) + " " + ZoneTime.getDefaultTimeZone() + "&nbsp;&nbsp;/&nbsp;&nbsp;</SPAN></TD>"); 
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"icontext\">Planned test duration " + Lib.formatElapsedSeconds(clusterJobInputFile.getPlannedTestDuration()) + "</SPAN></TD>"); 
      
      if (clusterJobStatus.getStatus() == 3) {
         // Elapsed seconds are rounded from milliseconds: 90499 ms gives 90.499, rounded to 90.
         // Progress is that share of the planned duration, capped at 100; for example, 90 of 600
         // planned seconds gives 15.0.
         int elapsedSeconds = Math.round((float) (System.currentTimeMillis() - clusterJobStatus.getTimestamp()) / (float) 1000);
         
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"icontext\">&nbsp;&nbsp;/&nbsp;&nbsp;" + Lib.formatElapsedSeconds(elapsedSeconds) + " elapsed</SPAN></TD>"); 
         progressCompleted = (((float) elapsedSeconds * (float) 100) / (float) clusterJobInputFile.getPlannedTestDuration());
         
         if (progressCompleted > (float) 100) {
            progressCompleted = (float) 100;
         }
      }
      
      httpResponse.println("</TR></TABLE>");
      httpResponse.println("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=1 HEIGHT=12><BR>");
      
      // refreshSeconds is passed to the image weblet. The three plots share size, key and refresh
      // value and differ only in imageType 1, 2 and 3; types 2 and 3 also get minYvalue=5.
      int refreshSeconds = 5;
      
      int plotContainerWidth = 239;
      int plotContainerHeight = 158;
      
      // The plot URL carries the same key under which this request stored its summary item, so
      // each image shows this job's series.
      String plotUrl = "/syteto/jobcontroller/JobPerformanceDataImageWeblet?jobPerformanceKey=" + jobPerformanceSetKey;
      
      int colSpacerWidth = 16;
      
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      httpResponse.println("<TR>");
      
      httpResponse.println("<TD>");
      httpResponse.println("<IMG SRC=\"" + plotUrl + "&imageType=" + 1 + "" + "&refreshSeconds=" + refreshSeconds + "\" WIDTH=" + plotContainerWidth + " HEIGHT=" + plotContainerHeight + ">");
      httpResponse.println("</TD>");
      httpResponse.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=" + colSpacerWidth + " HEIGHT=1></TD>");
      
      /*
       * Display Cluster-wide Error Information
       */
      
      String params = "?clusterJobId=" + clusterJobId;
      
      // params is embedded as a string argument of the page's popup function, which appends it to
      // the cluster error overview weblet path when the image is clicked.
      String onClickHandler = "javascript:PopupClusterDisplayErrorOverview('" + clusterJobId + "','" + params + "')";
      
      httpResponse.println("<TD>");
      httpResponse.println("<A HREF=\"" + onClickHandler + "\" TITLE=\"Click on Image to Display Cluster-Wide Error Overview\"><IMG SRC=\"" + plotUrl + "&imageType=" + 2 + "" + "&refreshSeconds=" + refreshSeconds + "&minYvalue=5" + "\" WIDTH=" + plotContainerWidth + " HEIGHT=" + plotContainerHeight + " BORDER=0></A>");
      httpResponse.println("</TD>");
      
      httpResponse.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=" + colSpacerWidth + " HEIGHT=1></TD>");
      
      /*
       * Display Cluster-wide Statistical Information
       */
      
      params = "?clusterJobId=" + clusterJobId; 
      
      // Same click pattern as the error plot, but opening the cluster statistics curves popup.
      onClickHandler = "javascript:PopupClusterDisplayStatisticCurves('" + clusterJobId + "','" + params + "')";
      
      httpResponse.println("<TD>");
      httpResponse.println("<A HREF=\"" + onClickHandler + "\" TITLE=\"Click on Image to Display Statistical Overview\"><IMG SRC=\"" + plotUrl + "&imageType=" + 3 + "" + "&refreshSeconds=" + refreshSeconds + "&minYvalue=5" + "\" WIDTH=" + plotContainerWidth + " HEIGHT=" + plotContainerHeight + " BORDER=0></A>");
      httpResponse.println("</TD>");
      
      httpResponse.println("</TR>");
      httpResponse.println("<TR><TD COLSPAN=5><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=1 HEIGHT=4></TD></TR>"); 
      httpResponse.println("<TR>");
      
      httpResponse.println("<TD>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Total Passed URL Calls:&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalPassedUrlCalls) + "</TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Total Failed URL Calls:&nbsp;</TD>");
      // A single number is shown here, adding failed calls handled as errors and those ignored.
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalFailedUrlCallsHandleAsError + totalFailedUrlCallsIgnoreError) + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">HTTP Keep-Alive Efficiency (%):&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(avKeepAliveEfficiency, 1) + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">AV Web Trans. Rate (URL calls/sec):&nbsp;</TD>");
      // The web transaction rate is the sum of the members' rates, while the keep-alive efficiency
      // above is their average.
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(totalAverageWebTransactionRate, 1) + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
      
      httpResponse.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=10 HEIGHT=1></TD>");
      
      httpResponse.println("<TD>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Total Passed Loops:&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalPassedLoops) + "</TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Total Failed Loops:&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalFailedLoops) + "</TD>");
      httpResponse.println("</TR>");
     
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">&Sigma; User's Think Time per Loop (sec):&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(userThinkTimePerLoop, 1) + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Session Time per Loop (sec):&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + sessionTimePerLoopPresentation + "</TD>");
      httpResponse.println("</TR>");

      // The Kerberos ticket row appears only if some member created tickets. It shows created
      // minus expired, then the expired count in parentheses: 10 created and 4 expired give "6 (+
      // 4)".
      if (totalKerberosTotalTickets > 0) {
         httpResponse.println("<TR>");
         httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Total Created Kerberos Tickets:&nbsp;</TD>");
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalKerberosTotalTickets - totalKerberosTotalTicketsExpired) + " (+ " + Lib.formatLong(totalKerberosTotalTicketsExpired) + ")</TD>");
         httpResponse.println("</TR>");
      }
      
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
      
      httpResponse.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=10 HEIGHT=1></TD>");
      
      httpResponse.println("<TD>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Users Waiting For Response:&nbsp;</TD>");
      // The users waiting for a response are shown as outstanding requests out of active threads,
      // both summed over all members.
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatInt(totalOutstandingRequests) + " of " + Lib.formatInt(totalActiveThreads) + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">TCP Socket Connect Time (ms):&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + networkEstablishTimePresentation + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">AV Network Throughput (Mbit/s):&nbsp;</TD>");
      // The throughput shown is the sum of member throughputs multiplied by 8 and divided by 1000;
      // for example, 1250 gives 10.0.
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(totalNetworkThroughput * (float) 8 / (float) 1000) + "</TD>");
      httpResponse.println("</TR>");
      
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Total Transmitted Bytes:&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalSize) + "</TD>");
      httpResponse.println("</TR>");
      
      if ((totalKerberosActualLoginTimePresentation != null) && (totalKerberosActualTicketAcquireTimePresentation != null)) {
         httpResponse.println("<TR>");
         httpResponse.println("<TD NOWRAP CLASS=\"icontext\">Kerberos Ticket Creation Time (ms):&nbsp;</TD>");
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + totalKerberosActualLoginTimePresentation + " + " + totalKerberosActualTicketAcquireTimePresentation + "</TD>");
         httpResponse.println("</TR>");
      }
      
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
      
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      
      httpResponse.println("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=1 HEIGHT=10><BR>");
      
      /*
       * Web Admin Commands ....
       */
      
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
      httpResponse.println("<TR>");
      
      // The abort form sends action=abortJob to PopupClusterStartFinalWeblet in the parent frame.
      // It carries autoRefresh along so the reloaded page keeps refreshing.
      if (runningJob) {
         httpResponse.println("<TD WIDTH=152>");
         httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + "/syteto/webadmininterface/PopupClusterStartFinalWeblet\" TARGET=\"_parent\" METHOD=\"GET\">");
         httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"abortJob\">");
         httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
         
         if (autoRefresh) {
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"autoRefresh\" VALUE=\"1\">");
         }
         
         httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Abort Cluster Job\" class=\"smallFormText\">");
         httpResponse.println("</FORM>");
         httpResponse.println("</TD>");
      } 
         
      // For a completed job, the acquire form goes to PopupClusterAcquireLoadTestWeblet in the
      // parent frame. Its onsubmit handler writes the wait message into the acquireInProgress cell
      // printed right after it.
      if (clusterJobStatus.getStatus() == 5) {
         httpResponse.println("<TD WIDTH=152>");
         httpResponse.println("<FORM style=\"display: inline\" NAME=\"AcquireForm\" ACTION=\"" + "/syteto/webadmininterface/PopupClusterAcquireLoadTestWeblet\" TARGET=\"_parent\" METHOD=\"GET\" onsubmit=\"return DisplayAcquireFeedback();\">");
         httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"acquireFinalAggregate\">");
         httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
         httpResponse.println("<INPUT TYPE=\"SUBMIT\" NAME=\"AcquireButton\" VALUE=\"Cluster Job Completed&nbsp;&nbsp;-&nbsp;&nbsp;Acquire Test Result\">");
         httpResponse.println("</FORM>");
         httpResponse.println("</TD>");
         
         httpResponse.println("<TD NOWRAP>");
         httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
         httpResponse.println("<TD NOWRAP ID=\"acquireInProgress\" style=\"color:red; font-weight:bold\">&nbsp;</TD>");
         httpResponse.println("</TR></TABLE>");
         httpResponse.println("</TD>");
      }
      
      if (clusterJobStatus.getStatus() == 3) {
         int pbWidth = 300;
         int pbHeight = 12;
         
         // The progress float goes into the URL unrounded, for example 15.0.
         String progressBarImageWeblet = "/syteto/execagent/ExecAgentJobProgressImageWeblet" + "?width=" + pbWidth + "&height=" + pbHeight + "&progress=" + progressCompleted;
         
         httpResponse.println("<TD>");
         
         httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         httpResponse.println("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"smallFormText\">Progress:</SPAN></TD>");
         httpResponse.println("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;0%&nbsp;</SPAN></TD>");
         httpResponse.println("<TD VALIGN=CENTER><IMG SRC=\"" + progressBarImageWeblet + "\" WIDTH=" + pbWidth + " HEIGHT=" + pbHeight +"></TD>");
         httpResponse.println("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;100%</SPAN></TD>");
         httpResponse.println("</TR></TABLE>");
         
         httpResponse.println("</TD>");
      }
      
      if (clusterJobStatus.getStatus() == 3) {
         httpResponse.println("<TD NOWRAP WIDTH=20><SPAN CLASS=\"smallFormText\">&nbsp;</SPAN></TD>");
         httpResponse.println("<TD>");
         // This form submits back to this same weblet with jobId, and with autoRefresh=1 only when
         // the box is ticked. An unticked checkbox sends no autoRefresh parameter, which turns
         // refreshing off.
         httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"GET\">");
         httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
         httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         httpResponse.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"autoRefresh\" VALUE=\"1\"" + checked(autoRefresh) + "></TD>");
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">Auto Refresh&nbsp;&nbsp;</SPAN></TD>");
         httpResponse.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\" class=\"smallFormText\"></TD>");
         httpResponse.println("</TR></TABLE>");
         httpResponse.println("</FORM>");
         httpResponse.println("</TD>");
      }
      
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      
      httpResponse.println("&nbsp;<BR>");
      
      
      // This signals the parent frame for a completed job even when the members did not all report
      // being near the end.
      if (clusterJobStatus.getStatus() == 5) {
         httpResponse.println("<script type=\"text/javascript\">");
         httpResponse.println("<!--");
         httpResponse.println("parent.triggerNearEndOfTest();");
         httpResponse.println("// -->");
         httpResponse.println("</script>");
      }
      
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
      
      String execAgentDetailDescription;
      
      httpResponse.println("<TR BGCOLOR=\"#CCCCCC\">");
      
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Cluster Member" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Job Id" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "State" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "User" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Web Trans. Rate" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Trans. Bytes" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Passed Loops" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Failed Loops" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Passed URL Calls" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Failed URL Calls" + "</B>&nbsp;</SPAN></TD>");
      httpResponse.println("</TR>");
      
      String url;
      
      // One row is printed per member, in start status order. The data comes from the cache, so
      // rows for members not polled on this request show their last cached values, or zeros if
      // nothing was cached.
      for (i = 0; i < execAgentJobsStartStatus.length; i++) {
         ExecAgentPerformanceData execAgentPerformanceData = hashgetPerformanceData(clusterJobId, execAgentJobsStartStatus[i].getExecAgentJobId(), execAgentJobsStartStatus[i].getExecAgentId());
         String rowBgColor = "#EEEEEE";
         
         // A row is highlighted only when the member's final status is 3 and its cached data
         // carries timestamp -1.
         if ((execAgentPerformanceData.getTimeStamp() == -1) && (execAgentJobsStartStatus[i].getFinalStatus() == 3)) {  // running but no performance data -> highlight
            rowBgColor = "#EEA9A9";  // light red
         }
         
         httpResponse.println("<TR BGCOLOR=\"" + rowBgColor + "\">");
         
         // The member description is escaped for HTML before it is printed, as are the cluster
         // name and the exception messages below.
         execAgentDetailDescription = Lib.toHtmlText(execAgentJobsStartStatus[i].getExecAgentDescription());
         
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + execAgentDetailDescription + "&nbsp;</SPAN></TD>");
         
         // The details link reloads this page with action=displayExecAgentDetails, which makes
         // execute print the popup script for this member. autoRefresh is carried over so the
         // reload keeps refreshing.
         url = httpRequest.getRequest() + "?jobId=" + clusterJobId + "&action=displayExecAgentDetails&execAgentId=" + execAgentJobsStartStatus[i].getExecAgentId() + "&execAgentJobId=" + execAgentJobsStartStatus[i].getExecAgentJobId(); 
         
         if (autoRefresh) {
            url += "&autoRefresh=1";
         }
         
         httpResponse.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT WIDTH=100%><SPAN CLASS=\"smallFormText\">&nbsp;" + execAgentJobsStartStatus[i].getExecAgentJobId() + "&nbsp;</SPAN></TD>");
         
         // The details icon appears only for final status 3 or 4. Other rows get a blank image of
         // the same 11 by 11 size, so the columns stay aligned.
         if ((execAgentJobsStartStatus[i].getFinalStatus() == 3) || (execAgentJobsStartStatus[i].getFinalStatus() == 4)) {
            httpResponse.println("<TD><A HREF=\"" + url + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "smallDetails.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Job Details\"></A></TD>");
         } else {
            httpResponse.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "XXXXXX.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0></TD>");
         }
         
         httpResponse.println("<TD>&nbsp;</TD>");
         
         httpResponse.println("</TR></TABLE></TD>");
         
         String bgHtml = "";
         
         // The state cell is blue only for members with final status 3, matching the running
         // colour of the cluster status cell.
         if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
            bgHtml = " BGCOLOR=\"#64BDE6\"";
         }
         
         httpResponse.println("<TD NOWRAP" + bgHtml + "><SPAN CLASS=\"smallFormText\">&nbsp;" + ExecAgentJobStartStatus.finalStatusToString(execAgentJobsStartStatus[i].getFinalStatus()) + "&nbsp;</SPAN></TD>");
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + execAgentPerformanceData.getActiveThreads() + "&nbsp;</SPAN></TD>");
         
         httpResponse.print("<TD NOWRAP ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         httpResponse.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + Lib.formatFloat(execAgentPerformanceData.getAverageWebTransactionRate(), 2) + "&nbsp;</TD>");
         
         // The response time and error overview icons are linked only for members with final
         // status 3. Other rows show just the number.
         if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
            url = httpRequest.getRequest() + "?jobId=" + clusterJobId + "&action=displayExecAgentResponseTimeOverview&execAgentId=" + execAgentJobsStartStatus[i].getExecAgentId() + "&execAgentJobId=" + execAgentJobsStartStatus[i].getExecAgentJobId();
            
            if (autoRefresh) {
               url += "&autoRefresh=1";
            }
            
            httpResponse.print("<TD NOWRAP><A HREF=\"" + url + "\" TITLE=\"Response Time Overview\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + "statisticsIcon.gif" + "\" WIDTH=16 HEIGHT=13 BORDER=0></A></TD>");
            httpResponse.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
         }
         
         httpResponse.println("</TR></TABLE></TD>");
         
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(execAgentPerformanceData.getTotalSize()) + "&nbsp;</SPAN></TD>");
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(execAgentPerformanceData.getPassedLoops()) + "&nbsp;</SPAN></TD>");
         
         bgHtml = "";
         
         // The failed loops cell turns red as soon as the member has one failed loop.
         if (execAgentPerformanceData.getFailedLoops() > 0) {
            bgHtml = " BGCOLOR=\"#EEA9A9\"";
         }
         
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT" + bgHtml + "><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(execAgentPerformanceData.getFailedLoops()) + "&nbsp;</SPAN></TD>");
         
         httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(execAgentPerformanceData.getPassedUrlCalls()) + "&nbsp;</SPAN></TD>");

         String errorCountPresentation;
         String bgColorHtml;
         String iconUrl;
         
         errorCountPresentation = "0";
         bgColorHtml = "";
         iconUrl = "/syteto/webadmininterface/htdocs/" + "statisticsIconGrayInactive.gif";
         
         // With no failed calls, the cell shows "0" uncoloured with the grey icon. With only
         // ignored failures, it shows that count on yellow. Otherwise it shows the count handled
         // as errors on red, followed by "+N" on yellow when ignored failures also exist; 3 and 2
         // give "3 +2". The red icon is used whenever any failure exists.
         if ((execAgentPerformanceData.getFailedUrlCallsHandleAsError() + execAgentPerformanceData.getFailedUrlCallsIgnoreError()) > 0) {
            iconUrl = "/syteto/webadmininterface/htdocs/" + "statisticsIconRed.gif";
            
            if ((execAgentPerformanceData.getFailedUrlCallsHandleAsError() == 0) && (execAgentPerformanceData.getFailedUrlCallsIgnoreError() > 0)) {
               errorCountPresentation = Lib.formatLong(execAgentPerformanceData.getFailedUrlCallsIgnoreError());
               bgColorHtml = " BGCOLOR=\"#FCF398\"";  // light yellow
            } else {
               errorCountPresentation = Lib.formatLong(execAgentPerformanceData.getFailedUrlCallsHandleAsError());
               bgColorHtml = " BGCOLOR=\"#EEA9A9\"";
               
               if (execAgentPerformanceData.getFailedUrlCallsIgnoreError() > 0) {
                  errorCountPresentation += "&nbsp;<SPAN style=\"background-color:#FCF398\">+" + Lib.formatLong(execAgentPerformanceData.getFailedUrlCallsIgnoreError()) + "</SPAN>";
               }
            }
         }
         
         httpResponse.print("<TD NOWRAP ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0" + bgColorHtml + "><TR>");
         httpResponse.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + errorCountPresentation + "&nbsp;</TD>");
         
         if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
            url = httpRequest.getRequest() + "?jobId=" + clusterJobId + "&action=displayExecAgentErrorOverview&execAgentId=" + execAgentJobsStartStatus[i].getExecAgentId() + "&execAgentJobId=" + execAgentJobsStartStatus[i].getExecAgentJobId();
            
            if (autoRefresh) {
               url += "&autoRefresh=1";
            }
            
            httpResponse.print("<TD NOWRAP><A HREF=\"" + url + "\" TITLE=\"Error Overview\"><IMG SRC=\"" + iconUrl + "\" WIDTH=16 HEIGHT=13 BORDER=0></A></TD>");
            httpResponse.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
         }
         
         httpResponse.println("</TR></TABLE></TD>");
         
         httpResponse.println("</TR>");
      }
      
      httpResponse.println("<TR BGCOLOR=\"#CCCCCC\">");
      
      // The totals row spans the first three columns with the cluster name. The remaining cells
      // repeat the sums computed before the page was printed.
      httpResponse.println("<TD NOWRAP COLSPAN=3><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Total: " + Lib.toHtmlText(execAgentClusterData.getClusterName()) + "</B>&nbsp;</SPAN></TD>");
      
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + totalActiveThreads + "&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatFloat(totalAverageWebTransactionRate, 2) + "&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(totalSize) + "&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(totalPassedLoops) + "&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(totalFailedLoops) + "&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(totalPassedUrlCalls) + "&nbsp;</SPAN></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(totalFailedUrlCallsHandleAsError + totalFailedUrlCallsIgnoreError) + "&nbsp;</SPAN></TD>");
      
      httpResponse.println("</TR>");
      
      httpResponse.println("</TABLE>");
      
      boolean displayUnableToStartMessages = false;
      
      // final status 2: cluster member failed to start
      for (i = 0; i < execAgentJobsStartStatus.length; i++) {
         // One member with final status 2 is enough to print the startup failure table, so the
         // search stops at the first match.
         if (execAgentJobsStartStatus[i].getFinalStatus() == 2) {
            displayUnableToStartMessages = true;
            break;
         }
      }
      
      if (displayUnableToStartMessages) {
         httpResponse.println("&nbsp;<BR>");
         
         httpResponse.println("&nbsp;&nbsp;<SPAN CLASS=\"smallFormText\"><B>" + "Startup Failures:" + "</B></SPAN><BR>");
         
         httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
         
         httpResponse.println("<TR BGCOLOR=\"#CCCCCC\">");
   
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Cluster Member" + "</B>&nbsp;</SPAN></TD>");
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Job Id" + "</B>&nbsp;</SPAN></TD>");
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "State" + "</B>&nbsp;</SPAN></TD>");
         httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>" + "Error Reason" + "</B>&nbsp;</SPAN></TD>");
         
         httpResponse.println("</TR>");
         
         // Only members with final status 2 are listed, each with its start exception message
         // escaped for HTML.
         for (i = 0; i < execAgentJobsStartStatus.length; i++) {
            if (execAgentJobsStartStatus[i].getFinalStatus() == 2) {
               httpResponse.println("<TR BGCOLOR=\"#EEA9A9\">");
               
               httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(execAgentJobsStartStatus[i].getExecAgentDescription()) + "&nbsp;</SPAN></TD>");
               httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + execAgentJobsStartStatus[i].getExecAgentJobId() + "&nbsp;</SPAN></TD>");
               httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + ExecAgentJobStartStatus.finalStatusToString(execAgentJobsStartStatus[i].getFinalStatus()) + "&nbsp;</SPAN></TD>");
               httpResponse.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(execAgentJobsStartStatus[i].getStartExceptionMessage()) + "&nbsp;</SPAN></TD>");
      
               httpResponse.println("</TR>");
            }
         }
         
         httpResponse.println("</TABLE>");
      }
      
      httpResponse.println("</BODY>");
      httpResponse.println("</HTML>");
   }
   
   /**
    * This method returns the exec agent cluster data instance from the web admin cache,
    * fetching it from the job controller when not yet cached.
    */
   
   public static ExecAgentClusterData hashgetExecAgentClusterData(int clusterJobId, JobControllerNetCmd jobControllerNetCmd) throws IOException {
      String key;
      
      // The key is the cluster job id plus a fixed suffix, for example "7:clusterData". Once a
      // value is stored, later calls for job 7 return it without asking the job controller, so
      // later changes on the controller side are not seen here.
      key = "" + clusterJobId + ":" + "clusterData";
      
      Object obj = WebAdminHashtable.getAttribute(key);
      
      if (obj != null) {
         return (ExecAgentClusterData)obj;
      }
      
      ExecAgentClusterData tObj = jobControllerNetCmd.getClusterData(clusterJobId);
      
      // Whatever the job controller returned is stored under the key and returned.
      WebAdminHashtable.setAttribute(key, tObj); 
      return tObj;
   }
   
   /**
    * This method returns the cluster job input file from the web admin cache,
    * fetching it from the job controller when not yet cached.
    */
   
   public static ClusterJobInputFile hashgetClusterJobInputFile(int clusterJobId, JobControllerNetCmd jobControllerNetCmd) throws IOException {
      String key;
      
      // Same cache pattern with the suffix "clusterJobIn". The planned test duration used for the
      // progress bar and the duration label comes from this cached input file.
      key = "" + clusterJobId + ":" + "clusterJobIn";
      
      Object obj = WebAdminHashtable.getAttribute(key);
      
      if (obj != null) {
         return (ClusterJobInputFile)obj;
      }
      
      ClusterJobInputFile tObj = jobControllerNetCmd.getJobInputFile(clusterJobId);
      
      WebAdminHashtable.setAttribute(key, tObj); 
      return tObj;
   }
   
   /**
    * This method returns the exec agent connect data list from the web admin cache,
    * fetching it from the job controller when not yet cached.
    */
   
   public static ExecAgentConnectDataList hashgetExecAgentConnectDataList(int clusterJobId, JobControllerNetCmd jobControllerNetCmd) throws IOException {
      String key;
      
      // Same cache pattern with the suffix "clusterExecAgentList". execute and the member actions
      // look up each member's connection data by agent id in this list.
      key = "" + clusterJobId + ":" + "clusterExecAgentList";
      
      Object obj = WebAdminHashtable.getAttribute(key);
      
      if (obj != null) {
         return (ExecAgentConnectDataList)obj;
      }
      
      ExecAgentConnectDataList tObj = jobControllerNetCmd.getExecAgentList(clusterJobId);
      
      WebAdminHashtable.setAttribute(key, tObj); 
      return tObj;
   }
   
   /**
    * This method stores the cluster member performance data into the web admin cache.
    */
   
   private static void hashputPerformanceData(int clusterJobId, int clusterMemberJobId, long execAgentId, ExecAgentPerformanceData execAgentPerformanceData) {
      // There is one cache entry per member job: cluster job 7, member job 12 and agent 3 give the
      // key "7:12:3:clusterPerf". Each put overwrites that member's previous entry.
      WebAdminHashtable.setAttribute("" + clusterJobId + ":" + clusterMemberJobId + ":" + execAgentId + ":clusterPerf", execAgentPerformanceData);
   }
   
   /**
    * This method acquires the cluster member performance data from the web admin cache.
    * 
    * @return the cached instance, or a new empty ExecAgentPerformanceData instance when none is cached.
    */
   
   private static ExecAgentPerformanceData hashgetPerformanceData(int clusterJobId, int clusterMemberJobId, long execAgentId) {
      Object obj = WebAdminHashtable.getAttribute("" + clusterJobId + ":" + clusterMemberJobId + ":" + execAgentId + ":clusterPerf");

      // Returning a new empty instance instead of null lets callers read and sum its fields
      // without null checks. The instance is not stored, so each miss creates a fresh one.
      if (obj == null) {
         return new ExecAgentPerformanceData();
      }
      
      return (ExecAgentPerformanceData) obj;
   }
   
   /**
    * This method returns the CHECKED attribute for a checkbox when state is true, otherwise an empty string.
    */
   
   private static String checked(boolean state) {
      // The leading space keeps CHECKED apart from the VALUE attribute it is appended to in the
      // auto refresh checkbox.
      if (state) {
         return " CHECKED";
      }
      
      return "";
   }
   
   /**
    * This method opens a popup window with the details of the selected cluster member job.
    */
   
   public static void doDisplayExecAgentDetails(HttpRequest httpRequest, HttpResponse httpResponse, long execAgentId, int execAgentJobId, ExecAgentConnectDataItem execAgentDataItem, int clusterJobId) throws IOException {
      // This talks to the member's exec agent directly, using its connection data, to get the job
      // input and the member job's current status.
      ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentDataItem);
      ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(execAgentJobId);
      int execAgentJobStatus = execAgentNetCmd.getJobStatus(execAgentJobId);
      
      String projectNavigatorDirectoryPath = getProjectNavigatorDirectory(execAgentJob, httpRequest);
      
      // The load test path is the resolved directory, the file separator, the load test file name
      // and ".class". It is Base64-encoded for use as a URL parameter, as are the program
      // arguments.
      String filePathB64 = Base64Encoder.encodeForCGI(projectNavigatorDirectoryPath + WebAdmin.fileSeparator + execAgentJob.getLoadTestFilename() + ".class");
      long startTime = execAgentJob.getExecStartTime();
      String programParamsB64 = Base64Encoder.encodeForCGI(execAgentJob.getLoadTestArgs());
      
      String webletBaseUrl = "/syteto/webadmininterface";
      
      // By default the URL points at the weblet that acquires the member's result, passing
      // clusterJobId and the job's start time.
      String url = webletBaseUrl + "/PopupDirectoryNavigatorAcquireLoadTestWeblet" + "?filePathB64=" + filePathB64 + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&clusterJobId=" + clusterJobId + "&startTime=" + startTime + "&programParamsB64=" + programParamsB64; 
      
      // job status 0: still running, so display the live load test instead of acquiring the result
      if (execAgentJobStatus == 0) {
         // For status 0, the live display URL carrying action=waitRemoteEnd is used instead,
         // without clusterJobId. The member job's performance set in WebAdmin.jobPerformanceTable
         // is removed and created again first, so the live display starts from a new set.
         url = webletBaseUrl + "/PopupDirectoryNavigatorDisplayLoadTestWeblet" + "?filePathB64=" + filePathB64 + "&action=waitRemoteEnd" + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&startTime=" + startTime + "&programParamsB64=" + programParamsB64; 

         String execAgentArbitratorPerformanceKey = ExecAgentPerformanceSet.getKey(execAgentJobId, execAgentDataItem);
         WebAdmin.jobPerformanceTable.remove(execAgentArbitratorPerformanceKey); 
         WebAdmin.jobPerformanceTable.createPerformanceSet(execAgentJobId, execAgentDataItem);
      }
      
      // The window name is "StartLoadTest" plus the MD5 of "agentId:jobId". Opening details again
      // for the same member job reuses its window, while other member jobs get their own.
      MD5 md5 = new MD5("" + execAgentId + ":" + execAgentJobId);
      md5.calc();
      
      String title = md5.toString(); 
      
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      
      httpResponse.println("F = window.open(\"" + url + "\", " + "\"StartLoadTest" + title + "\", " + "\"width=800,height=515,resizable=yes,scrollbars=yes\"" + ");");
      
      httpResponse.println("// -->");
      httpResponse.println("</script>");
   }
   
   /**
    * This method generates the startup data for the Error Overview dialog and opens a popup window.
    */
   
   public static void doDisplayExecAgentErrorOverview(HttpRequest httpRequest, HttpResponse httpResponse, long execAgentId, int execAgentJobId, ExecAgentConnectDataItem execAgentDataItem) throws IOException {
      ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentDataItem);
      ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(execAgentJobId);
      
      String projectNavigatorDirectoryPath = getProjectNavigatorDirectory(execAgentJob, httpRequest);
      
      String filePathB64 = Base64Encoder.encodeForCGI(projectNavigatorDirectoryPath + WebAdmin.fileSeparator + execAgentJob.getLoadTestFilename() + ".class");
      String programParamsB64 = Base64Encoder.encodeForCGI(execAgentJob.getLoadTestArgs());
      
      String webletBaseUrl = "/syteto/webadmininterface";
      
      String webletPath = "PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet"; 
      
      // This URL opens the live error overview for this single member, carrying the file path,
      // agent id, member job id and encoded arguments.
      String url = webletBaseUrl + "/" + webletPath + "?filePathB64=" + filePathB64 + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&programParamsB64=" + programParamsB64; 

      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      
      String winName;
      // The window name contains the member job id, so repeated clicks for the same job reuse one
      // window.
      winName = "DisplayJob" + execAgentJobId + "LiveErrorOverview";
      httpResponse.println("F = window.open(\"" + url + "\"," + "\"" + winName + "\"," + "\"width=1150,height=780,resizable=yes,scrollbars=yes\"" + ");");
      
      httpResponse.println("// -->");
      httpResponse.println("</script>");
   }
   
   /**
    * This method generates the startup data for the Response Time Overview window and opens a popup window.
    */
   
   public static void doDisplayExecAgentResponseTimeOverview(HttpRequest httpRequest, HttpResponse httpResponse, long execAgentId, int execAgentJobId, ExecAgentConnectDataItem execAgentDataItem) throws IOException {
      ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentDataItem);
      ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(execAgentJobId);
      
      String projectNavigatorDirectoryPath = getProjectNavigatorDirectory(execAgentJob, httpRequest);
      
      String filePathB64 = Base64Encoder.encodeForCGI(projectNavigatorDirectoryPath + WebAdmin.fileSeparator + execAgentJob.getLoadTestFilename() + ".class");
      String programParamsB64 = Base64Encoder.encodeForCGI(execAgentJob.getLoadTestArgs());
      
      String webletBaseUrl = "/syteto/webadmininterface";
      
      String webletPath = "PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet"; 
      
      // Built the same way as the error overview URL, but for the live statistics overview weblet
      // and with its own window name.
      String url = webletBaseUrl + "/" + webletPath + "?filePathB64=" + filePathB64 + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&programParamsB64=" + programParamsB64; 
      
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      
      String winName;
      winName = "DisplayJob" + execAgentJobId + "LiveStatisticsOverview";
      httpResponse.println("F = window.open(\"" + url + "\"," + "\"" + winName + "\"," + "\"width=1150,height=780,resizable=yes,scrollbars=yes\"" + ");");
      
      httpResponse.println("// -->");
      httpResponse.println("</script>");
   }
   
   /**
    * Picks the directory used in the popup URLs by trying three sources in turn: the parent of the
    * path the job was loaded from, the web user's current project directory, and
    * WebAdmin.getMyTestsPath. The first two are used only if they exist, are directories and are
    * writable.
    */
   public static String getProjectNavigatorDirectory(ExecAgentJob execAgentJob, HttpRequest httpRequest) {
      String fullLocalPathName = execAgentJob.getLoadedFromLocalPath();
      
      if (fullLocalPathName != null) {
         try {
            File fullLocalPathFile = new File(fullLocalPathName);
            // getParentFile gives null for a path without a parent, such as a bare file name, and
            // the null check below then falls through to the next source.
            File projectNavigatorDirectoryFile = fullLocalPathFile.getParentFile();  // gets directory
            
            if ((projectNavigatorDirectoryFile != null) && projectNavigatorDirectoryFile.exists() && projectNavigatorDirectoryFile.isDirectory() && projectNavigatorDirectoryFile.canWrite()) {
               // The canonical path resolves relative parts. If this or any check throws, the
               // stack trace is printed and the next source is tried.
               return projectNavigatorDirectoryFile.getCanonicalPath();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      
      // The fallback is the current project directory from the web user context of this request.
      // It is returned as given, without being made canonical.
      String currentProjectNavigatorDirectoryPath = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
      
      if (currentProjectNavigatorDirectoryPath != null) {
         try {
            File projectNavigatorDirectoryFile = new File(currentProjectNavigatorDirectoryPath);
         
            if (projectNavigatorDirectoryFile.exists() && projectNavigatorDirectoryFile.isDirectory() && projectNavigatorDirectoryFile.canWrite()) {
               return currentProjectNavigatorDirectoryPath;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      
      // This last resort is returned without any existence or write check.
      return WebAdmin.getMyTestsPath();
   }
   
}
