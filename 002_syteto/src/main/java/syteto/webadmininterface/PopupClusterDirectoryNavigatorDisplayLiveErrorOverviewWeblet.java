/*
 * Renders an HTML popup page with live error data for one cluster job, gathered from every exec
 * agent in that cluster. execute reads the request parameters and writes the page header. It then
 * asks the job controller for the agents and their start status, fetches each running agent's
 * performance data on its own thread, and joins those threads. Successful results are merged into
 * cluster-wide values and, depending on menuType, turned into failure diagram images, an error
 * snapshot table or a dialog for enlarging error snapshot memory. Merged data that the image
 * requests need is stored in WebAdminHashtable under time-stamped keys, and only those keys travel
 * in the image URLs.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapPerPage;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Weblet that serves the cluster error overview page. It has no fields, so all state lives in
 * locals of execute and each request is handled on its own.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet implements HttpdWebletInterface {

  public PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet() {
  }

  /**
   * Builds the whole page in one pass: the header first, then either an early exit with a short
   * message or the merged menu, diagrams or snapshot list, and the footer on every return path.
   * Exceptions from the network commands, and an interrupt while joining the snapshot threads, are
   * passed on to the caller.
   */
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProps) throws Exception {

    // clusterJobId is used as given. The three settings below replace -1 with a default, so a
    // missing value behaves like the first menu, all failed URL calls and 30 snapshots.
    int clusterJobId = httpRequest.getParameterAsInt("clusterJobId");
    int menuType = httpRequest.getParameterAsInt("menuType");
    if (menuType == -1) menuType = 1; // Failure Diagrams
    int errorTypesDiagramType = httpRequest.getParameterAsInt("errorTypesDiagramType");
    if (errorTypesDiagramType == -1) errorTypesDiagramType = 1; // All failed URL's
    int maxSelectedErrorSnapshots = httpRequest.getParameterAsInt("maxSelectedErrorSnapshots");
    if (maxSelectedErrorSnapshots == -1) maxSelectedErrorSnapshots = 30;
    
    // The header is written before any network call, so even the early-exit messages below appear
    // inside a page with title bar and scripts.
    htmlHeader(httpRequest, httpResponse, clusterJobId, menuType, errorTypesDiagramType, maxSelectedErrorSnapshots);

    // Get Exec Agent Connect Data List
    JobControllerNetCmd jobControllerNetCmd = new JobControllerNetCmd();
    // The connect data list is looked up by agent id for each start status entry in the loop
    // below.
    ExecAgentConnectDataList execAgentConnectDataList = PopupClusterStartFinalIframeWeblet.hashgetExecAgentConnectDataList(clusterJobId, jobControllerNetCmd);

    // Get Exec Agent Jobs Start Status List
    ExecAgentJobStartStatus[] execAgentJobsStartStatus = jobControllerNetCmd.getExecAgentJobsStartStatus(clusterJobId);
    // Only a cluster job whose status is 3 has live data to show. Any other status ends the page
    // with a short notice after the footer is written.
    if (jobControllerNetCmd.getClusterJobStatus(clusterJobId).getStatus() != 3) {
      httpResponse.println("<B>[no real-time data]</B><BR>");
      htmlFooter(httpResponse);
      return;
    }

    // Get Real-Time Performance Data Thread List
    PopupClusterGetPerformanceDataRecordThread popupClusterGetPerformanceDataRecordThread;
    // The first vector holds threads still expected to deliver data. The other two are parallel
    // vectors of failed agents and their job ids; they must always grow together so that index i
    // in one matches index i in the other.
    Vector popupClusterGetPerformanceDataRecordThreadVector = new Vector();
    Vector failedExecAgentConnectDataItemsVector = new Vector();
    Vector failedExecAgentJobIdVector = new Vector();
    // Each agent job with final status 3 gets its own fetch thread, started at once so all agents
    // are queried in parallel. Every other status goes straight to the failed vectors, as the
    // existing comment says.
    for (int i = 0; i < execAgentJobsStartStatus.length; i++) {
      ExecAgentConnectDataItem execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());
      int execAgentJobId = execAgentJobsStartStatus[i].getExecAgentJobId();
      if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
        // The agent's delta time is negated before it is passed to the thread. menuType == 1 is
        // passed as a flag, so the thread is told whether the failure diagram menu is active for
        // this request.
        popupClusterGetPerformanceDataRecordThread = new PopupClusterGetPerformanceDataRecordThread(
          execAgentConnectDataItem, execAgentJobsStartStatus[i].getExecAgentDeltaTime() * (-1L), execAgentJobId, false, false,
          (menuType == 1), false, false
        );
        popupClusterGetPerformanceDataRecordThread.start();
        popupClusterGetPerformanceDataRecordThreadVector.addElement(popupClusterGetPerformanceDataRecordThread);
      }
      else { // failed or not running
        failedExecAgentConnectDataItemsVector.addElement(execAgentConnectDataItem);
        failedExecAgentJobIdVector.addElement(new Integer(execAgentJobId));
      }
    }
    
    // Wait for all Real-Time Performance Data Threads
    Vector NonFailedPopupClusterGetPerformanceDataRecordThreadVector = new Vector();
    // Joins the threads in start order with a limit of 60 seconds each; because all threads were
    // started first, they fetch in parallel while earlier joins wait. A thread without a valid
    // result, or one whose join is interrupted, moves to the failed vectors with its agent and job
    // id side by side.
    for (int i=0; i<popupClusterGetPerformanceDataRecordThreadVector.size(); i++) {
      try {
        ((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).join(60000L);
        if (((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).hasValidResult()) {
          NonFailedPopupClusterGetPerformanceDataRecordThreadVector.addElement(
             popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)
          );
        }
        else {
          failedExecAgentConnectDataItemsVector.addElement(
             ((PopupClusterGetPerformanceDataRecordThread) (popupClusterGetPerformanceDataRecordThreadVector.elementAt(i))).getExecAgentConnectDataItem()
          );
          failedExecAgentJobIdVector.addElement(
             new Integer(((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentJobId())
          );        
        }
      }
      catch (java.lang.InterruptedException e1) {
        failedExecAgentConnectDataItemsVector.addElement(
           ((PopupClusterGetPerformanceDataRecordThread) (popupClusterGetPerformanceDataRecordThreadVector.elementAt(i))).getExecAgentConnectDataItem()
        );
        failedExecAgentJobIdVector.addElement(
           new Integer(((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentJobId())
        );        
      }
    }
    // From here on the vector holds only threads that delivered a valid result, so every later
    // loop reads their data without further checks.
    popupClusterGetPerformanceDataRecordThreadVector = null;
    popupClusterGetPerformanceDataRecordThreadVector = NonFailedPopupClusterGetPerformanceDataRecordThreadVector;
  
    // Display Error Info if not all Exec Agent Connect Data Items are available
    if (failedExecAgentConnectDataItemsVector.size() > 0) {
      httpResponse.println("<B><FONT COLOR=\"RED\">Warning:</FONT></B> no real-time data available from the following cluster members:<UL>");
      for (int i=0; i<failedExecAgentConnectDataItemsVector.size(); i++) {
        httpResponse.println("<LI>Exec Agent / Cluster Member: <FONT COLOR=\"RED\">" + Lib.toHtmlText(((ExecAgentConnectDataItem) failedExecAgentConnectDataItemsVector.elementAt(i)).getDescription()) + " - Job " + ((Integer) failedExecAgentJobIdVector.elementAt(i)).intValue() + "</FONT></LI>");
      }
      httpResponse.println("</UL>");
      if (popupClusterGetPerformanceDataRecordThreadVector.size() == 0) {
        htmlFooter(httpResponse);
        return;
      }
    }
    
    // Handles a submit from the memory dialog below. The requested total in MB is split evenly
    // across the responding agents and sent to each one. For example, a request of 24 over 3
    // agents sends 8 to each; a request of 1 over 3 rounds to 0 and is raised to 1, so every agent
    // still gets an increase.
    if (httpRequest.getParameterAsInt("increaseErrorSnapshotMemory") > 0) {
      int increase = Math.round((float) httpRequest.getParameterAsInt("increaseErrorSnapshotMemory") / (float) popupClusterGetPerformanceDataRecordThreadVector.size());
      if (increase == 0) increase = 1;
      // Increase Error Snapshot Memory
      for (int i=0; i<popupClusterGetPerformanceDataRecordThreadVector.size(); i++) {
        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentConnectDataItem());
        execAgentNetCmd.increaseErrorSnapshotMemory(((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentJobId(), increase);
      }
      // The printed total is the per-agent amount times the agent count, so after rounding it can
      // differ from the request. For example, 16 over 3 agents gives 5 each and prints +15 MB.
      httpResponse.println("Max. Error Snapshot Memory increased: +" + (increase * popupClusterGetPerformanceDataRecordThreadVector.size()) + " MB&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      // The Continue form repeats the current settings but leaves out increaseErrorSnapshotMemory.
      // Following it shows the page again without sending a second increase.
      httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"GET\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType + "\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"errorTypesDiagramType\" VALUE=\"" + errorTypesDiagramType + "\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"maxSelectedErrorSnapshots\" VALUE=\"" + maxSelectedErrorSnapshots + "\">");
      httpResponse.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Continue\"></TD>");
      httpResponse.println("</FORM>");
      htmlFooter(httpResponse);
      return;
    }
    
    // Accumulators for the merge loop. A value of -1 marks a date or memory limit that no agent
    // has reported yet.
    long testStartDate = -1;
    long testEndDate = -1;
    String executorsAnnotation = "";
    PerformanceDataRealTimeComment[] clusterRealTimeComments = null; 
    PerformanceDataRecordBasicFailureMap mergedOverallBasicFailureMap = new PerformanceDataRecordBasicFailureMap();
    int maxErrorSnapshotsPerUrl = 0;
    long maxErrorSnapshotsMemory = -1;
    long currentErrorSnapshotMemory = 0;
    // Merges every responding agent into cluster-wide values: earliest start, latest end, first
    // non-empty annotation, longest comment array, summed per-URL limits, summed memory limits and
    // summed memory use.
    for (int i=0; i<popupClusterGetPerformanceDataRecordThreadVector.size(); i++) {
      if (menuType == 1) { // Failure Diagrams
        // Merge Overall Basic Failure Map
        PerformanceDataRecord[] performanceDataRecords = ((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getPerformanceDataRecords();
        for (int j=0; j<performanceDataRecords.length; j++) {
          // Only records of data type 1 are merged. With Session Failures only selected
          // (errorTypesDiagramType 2), records whose failure action type is 1 are skipped. With
          // All failed URL Calls, every type 1 record is merged.
          if ((performanceDataRecords[j].getDataType() == 1)
          && !((performanceDataRecords[j].getFailureActionType() == 1)
              && (errorTypesDiagramType == 2))) { // sessions failures only
            PerformanceDataRecordBasicFailureMap.mergeData(mergedOverallBasicFailureMap, performanceDataRecords[j].getBasicFailureMap());
          }
        }
      }
      ExecAgentPerformanceData agentPerfData = ((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentPerformanceData();
      // Worked example: agents reporting start times 1000, 900 and -1 give testStartDate 900. The
      // -1 agent is skipped rather than taken as the earliest.
      if (agentPerfData.getTestStartDate() != -1) {
        if (testStartDate == -1) testStartDate = agentPerfData.getTestStartDate();
        else if (agentPerfData.getTestStartDate() < testStartDate) testStartDate = agentPerfData.getTestStartDate();
      }
      // End dates are merged the other way, keeping the latest value reported; -1 again counts as
      // not reported.
      if (agentPerfData.getTestEndDate() != -1) {
        if (testEndDate == -1) testEndDate = agentPerfData.getTestEndDate();
        else if(agentPerfData.getTestEndDate() > testEndDate) testEndDate = agentPerfData.getTestEndDate();
      }
      // Only the first agent with a non-empty annotation is used; later annotations are ignored.
      if ((executorsAnnotation.length() == 0) && (agentPerfData.getExecutorsAnnotation().length() > 0)) {
        executorsAnnotation = new String(agentPerfData.getExecutorsAnnotation());
      }
      // The comment array of the agent with the most entries is kept whole; arrays from different
      // agents are not combined.
      if (agentPerfData.getRealTimeComments() != null) {
        if (clusterRealTimeComments == null) clusterRealTimeComments = agentPerfData.getRealTimeComments();
        else if (agentPerfData.getRealTimeComments().length > clusterRealTimeComments.length) clusterRealTimeComments = agentPerfData.getRealTimeComments();
      }          
      // The per-URL limits are added up, so the page shows the cluster total. For example, 3
      // agents with 10 each give 30.
      maxErrorSnapshotsPerUrl += agentPerfData.getMaxErrorSnapshotsPerUrl();
      // Agents reporting -1 are skipped. The result stays -1 only when no agent reports a memory
      // limit; otherwise it is the sum of the limits that were reported.
      if (agentPerfData.getMaxErrorSnapshotsMemory() != -1) {
        if (maxErrorSnapshotsMemory == -1) maxErrorSnapshotsMemory = agentPerfData.getMaxErrorSnapshotsMemory();
        else maxErrorSnapshotsMemory += agentPerfData.getMaxErrorSnapshotsMemory();
      }
      currentErrorSnapshotMemory += agentPerfData.getCurrentErrorSnapshotMemory();
    }
    // Once all agents are merged, the map is replaced by its status type merge, so the overview
    // image gets one combined map.
    if (menuType == 1) { // Failure Diagrams
      // Merge Status Type Map
      mergedOverallBasicFailureMap = mergedOverallBasicFailureMap.getMergedStatusTypeMap();
    }
    
    // Without both a start and an end date from the responding agents there is nothing to draw,
    // and the else branch prints the no-data notice instead.
    if ((testStartDate != -1) && (testEndDate != -1)) {

      // The current time in the key gives each page load its own cached copy, so two pages for the
      // same cluster job do not overwrite each other's data. Only this key, not the data, goes
      // into the image URL below.
      String mergedOverallCacheId = "mergedOverallBasicFailureMapDataCache_" + clusterJobId + "_" + System.currentTimeMillis();
      if (menuType == 1) { // Failure Diagrams
        WebAdminHashtable.setAttribute(mergedOverallCacheId, mergedOverallBasicFailureMap);
        // Removal is scheduled right after the object is stored, with the delay argument 120, so
        // cached objects do not pile up across page loads.
        WebAdminHashtable.removeDelayed(mergedOverallCacheId, 120);
      }
  
      // Real-time comments are cached for every menu type, though only the diagram menu puts this
      // key into image URLs. The stored value is null when no agent sent comments.
      String clusterRealTimeCommentsCacheId = "clusterRealTimeCommentsCache_" + clusterJobId + "_" + System.currentTimeMillis();
      WebAdminHashtable.setAttribute(clusterRealTimeCommentsCacheId, clusterRealTimeComments);
      WebAdminHashtable.removeDelayed(clusterRealTimeCommentsCacheId, 120);

      // This form carries clusterJobId, menuType and maxSelectedErrorSnapshots as hidden fields.
      // errorTypesDiagramType comes from the radio buttons, which submit the form when clicked.
      httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"GET\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType + "\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"maxSelectedErrorSnapshots\" VALUE=\"" + maxSelectedErrorSnapshots + "\">");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\">");
      httpResponse.println("<TR>");
      
        // Menu Box Start (within menuType TD)
        httpResponse.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-width: 1px; border-color:#000000; border-style: solid;\"><TR><TD>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2><TR>");
        
        String bgcolor;
        String bgcolorPressed = "#78B2E8";
        String bgcolorNotPressed  = "#D0D0D0";
  
        // Each of the three menu entries follows the same pattern. Its background is grey unless
        // its number equals menuType, and its link keeps the other settings while setting its own
        // menuType.
        bgcolor = bgcolorNotPressed;
        if (menuType == 1) bgcolor = bgcolorPressed;
        String failureDiagramsUrl;
        failureDiagramsUrl = httpRequest.getRequest()
                           + "?clusterJobId=" + clusterJobId + "&menuType=" + 1
                           + "&errorTypesDiagramType=" + errorTypesDiagramType
                           + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
        httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgcolor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" WIDTH=11 HEIGHT=15 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP><A HREF=\"" + failureDiagramsUrl + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\">&nbsp;Failure Diagrams&nbsp;</A></TD>");
        httpResponse.println("</TR></TABLE></TD>");
  
        bgcolor = bgcolorNotPressed;
        if (menuType == 2) bgcolor = bgcolorPressed;
        String firstErrorSnapshotsUrl;
        firstErrorSnapshotsUrl = httpRequest.getRequest()
                               + "?clusterJobId=" + clusterJobId + "&menuType=" + 2
                               + "&errorTypesDiagramType=" + errorTypesDiagramType
                               + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
        httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgcolor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" WIDTH=11 HEIGHT=15 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP><A HREF=\"" + firstErrorSnapshotsUrl + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\">&nbsp;First Error Snapshots&nbsp;</A></TD>");
        httpResponse.println("</TR></TABLE></TD>");
        
        bgcolor = bgcolorNotPressed;
        if (menuType == 3) bgcolor = bgcolorPressed;
        String latestErrorSnapshotsUrl;
        latestErrorSnapshotsUrl = httpRequest.getRequest()
                                + "?clusterJobId=" + clusterJobId + "&menuType=" + 3  
                                + "&errorTypesDiagramType=" + errorTypesDiagramType
                                + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
        httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgcolor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" WIDTH=11 HEIGHT=15 BORDER=0></TD>");
        httpResponse.println("<TD NOWRAP><A HREF=\"" + latestErrorSnapshotsUrl + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\">&nbsp;Latest Error Snapshots&nbsp;</A></TD>");
        httpResponse.println("</TR></TABLE></TD>");
  
        httpResponse.println("</TR></TABLE>");
        httpResponse.println("</TD></TR></TABLE></TD>");
        // Menu Box End (menuType TD End)
          
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
      // Each radio button is marked checked when its value matches the current
      // errorTypesDiagramType, so the form sends back the filter that is on screen unless another
      // is clicked.
      httpResponse.println("<TD NOWRAP VALIGN=TOP style=\"padding-top: 3px\"><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked(errorTypesDiagramType == 1) + " onclick =\"this.form.submit();\"></TD><TD NOWRAP>&nbsp;All failed URL Calls</TD>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP style=\"padding-top: 3px\"><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked(errorTypesDiagramType == 2) + " onclick =\"this.form.submit();\"></TD><TD NOWRAP>&nbsp;Session Failures only</TD>");
      // Three cases for the snapshot limit, each checked on its own. A per-URL limit above 0 is
      // shown as a number. With no per-URL limit but a memory limit, the share of memory used and
      // a link to the memory dialog appear. With neither, the limit is shown as unlimited.
      if ((maxErrorSnapshotsPerUrl == 0) && (maxErrorSnapshotsMemory > 0)) {
        String increaseMemoryUrl;
        // The + link reloads the page with menuType 0, which opens the memory dialog further down.
        increaseMemoryUrl = httpRequest.getRequest()
                          + "?clusterJobId=" + clusterJobId + "&menuType=" + 0
                          + "&errorTypesDiagramType=" + errorTypesDiagramType
                          + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;               
        // Both values are in the same unit, so the ratio needs no conversion. Worked example: a
        // current use of one quarter of the summed limit gives round(25.0) = 25 percent.
        int usedErrorSnapshotMemoryPercent = Math.round(100.0f * (float) currentErrorSnapshotMemory / (float) maxErrorSnapshotsMemory);
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
        httpResponse.println("<TD NOWRAP>Error Snapshot Memory: " + usedErrorSnapshotMemoryPercent + "% used&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP><A HREF=\"" + increaseMemoryUrl + "\" TITLE=\"Increase Error Snapshot Memory\">+</A></TD>");
      }
      if (maxErrorSnapshotsPerUrl > 0) {
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
        httpResponse.println("<TD NOWRAP>Max. Error Snapshots: " + maxErrorSnapshotsPerUrl + " per URL</TD>");
      }
      if ((maxErrorSnapshotsPerUrl == 0) && (maxErrorSnapshotsMemory == -1)) {
        httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
        httpResponse.println("<TD NOWRAP>Max. Error Snapshots: unlimited !</TD>");
      }
      httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
      httpResponse.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Display\"></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</FORM><BR>");
      
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
          
      // Dialog shown for menuType 0. Both memory totals are converted from bytes to MB for
      // display, and submitting it posts increaseErrorSnapshotMemory, which is handled near the
      // top of execute.
      if (menuType == 0) { // Increase Error Snapshot Memory dialog
        float usedErrorSnapshotMemoryMB = (float) maxErrorSnapshotsMemory / (float) (1024*1024);
        float currentErrorSnapshotMemoryMB = (float) currentErrorSnapshotMemory / (float) (1024*1024);
        // The offered increment starts at the agent count and is doubled until it is at least 16.
        // For example, 3 agents give 3, 6, 12, 24; one agent gives 16; 20 agents stay at 20.
        int memoryIncrement = 1 * popupClusterGetPerformanceDataRecordThreadVector.size();
        while (memoryIncrement < 16) memoryIncrement *= 2;
 
        httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\">");
        // menuType stays 0 in the hidden field, so the Continue form after the increase brings the
        // dialog back with the new totals.
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"errorTypesDiagramType\" VALUE=\"" + errorTypesDiagramType + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"maxSelectedErrorSnapshots\" VALUE=\"" + maxSelectedErrorSnapshots + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"increaseErrorSnapshotMemory\" VALUE=\"" + memoryIncrement + "\">");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 style=\"display: inline\">");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP>Max. Error Snapshot Memory:</TD>");
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(usedErrorSnapshotMemoryMB, 1) + " MB&nbsp;&nbsp;&nbsp;</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP>Used Error Snapshot Memory:</TD>");
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(currentErrorSnapshotMemoryMB, 1) + " MB&nbsp;&nbsp;&nbsp;</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP>Increase Error Snapshot Memory:&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=\"SUBMIT\" VALUE=\"+" + memoryIncrement + " MB\" class=\"smallFormText\"></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</FORM>");
      }
          
      // Diagram menu: one overview image of the merged failure map, followed by one error rate
      // image per page built from the failure times of all agents.
      if (menuType == 1) { // Failure Diagrams

        // The image request gets the plot geometry, the dates, the Base64-encoded annotation and
        // the two cache keys. The merged map and comments themselves are reachable only through
        // those keys.
        String imageUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet"
                                                + "?W=" + 580
                                                + "&RB=" + 440
                                                + "&TB=" + 60
                                                + "&H=" + 220
                                                + "&BB=" + 56
                                                + "&clusterJobId=" + clusterJobId
                                                + "&errorTypesDiagramType=" + errorTypesDiagramType
                                                + "&testStartDate=" + testStartDate
                                                + "&testEndDate=" + testEndDate
                                                + "&executorsAnnotationB64=" + Base64Encoder.encodeForCGI(executorsAnnotation)
                                                + "&mergedOverallBasicFailureMapCacheId=" + mergedOverallCacheId
                                                + "&clusterRealTimeCommentsCacheId=" + clusterRealTimeCommentsCacheId;
        // The IMG size is the image weblet's default size, adjusted by how far the requested
        // geometry differs from its defaults. W and RB change the width; H, TB and BB change the
        // height. For example, a W 20 above its default makes the image 20 pixels wider.
        int imageWidth = PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultWidth() + (580 - PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultW()) + (440 - PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultRB()); 
        int imageHeight = PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultHeight() + (220 - PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultH()) + (60 - PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultTB()) + (56 - PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultBB());
        // The t parameter holds the current time, so each link URL differs and clicking the image
        // reloads the page with fresh data.
        String linkUrl = httpRequest.getRequest()
                       + "?t=" + System.currentTimeMillis()
                       + "&clusterJobId=" + clusterJobId
                       + "&menuType=" + menuType
                       + "&errorTypesDiagramType=" + errorTypesDiagramType
                       + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
        httpResponse.println("<A HREF=\"" + linkUrl + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + imageUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0></A><BR>");
          
        // Create Failure Diagrams per Page
        int statusTypeFilter = -1; // All
        if (errorTypesDiagramType == 2) { // Session Failures only
          statusTypeFilter = 2;
        }
        PerformanceDataRecordBasicFailureMapPerPage performanceDataRecordBasicFailureMapPerPage;
        String[] infoTextOfPages = null;
        HashMap failureTimesToPage = new HashMap();

        // For each agent, a per-page map is built from its records with the chosen filter.
        // infoTextOfPages keeps the longest page list seen so far. failureTimesToPage maps a
        // 1-based page number to a vector holding one failure time array per agent that has that
        // page.
        for (int k=0; k<popupClusterGetPerformanceDataRecordThreadVector.size(); k++) {
          PerformanceDataRecord[] performanceDataRecords = ((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(k)).getPerformanceDataRecords();
          performanceDataRecordBasicFailureMapPerPage = new PerformanceDataRecordBasicFailureMapPerPage(performanceDataRecords, statusTypeFilter);
          if (infoTextOfPages == null) {
            infoTextOfPages = performanceDataRecordBasicFailureMapPerPage.getInfoTextPerPage();
          }
          else {
            if (performanceDataRecordBasicFailureMapPerPage.getInfoTextPerPage().length > infoTextOfPages.length) {
              infoTextOfPages = performanceDataRecordBasicFailureMapPerPage.getInfoTextPerPage();
            }
          }
          for (int l=0; l<performanceDataRecordBasicFailureMapPerPage.getInfoTextPerPage().length; l++) {
            int curPageNo = l+1;
            long[] failureTimesOfPage = performanceDataRecordBasicFailureMapPerPage.getFailureTimesPerPage(curPageNo);
            Vector failureTimesVector = (Vector) failureTimesToPage.get(new Integer(curPageNo));
            if (failureTimesVector == null) {
              failureTimesVector = new Vector();
              failureTimesToPage.put(new Integer(curPageNo), failureTimesVector);
            }
            failureTimesVector.addElement(failureTimesOfPage);
          }
        }
        
        // Merge Vector of Failure Diagrams per Page
        for (int m=0; m<infoTextOfPages.length; m++) {
          int curPageNo = m+1;
          // Every page number up to the length of the longest list was filled by the agent that
          // supplied that list, so a vector exists for each page looked up here.
          Vector failureTimesVector = (Vector) failureTimesToPage.get(new Integer(curPageNo));
          int nFailures = 0;
          for (int n=0; n<failureTimesVector.size(); n++) {
            nFailures += ((long[]) failureTimesVector.elementAt(n)).length;
          }
          long[] failureTimes = new long[nFailures];
          int j = 0;
          for (int n=0; n<failureTimesVector.size(); n++) {
            System.arraycopy(failureTimesVector.elementAt(n), 0, failureTimes, j, ((long[]) failureTimesVector.elementAt(n)).length);
            j += ((long[]) failureTimesVector.elementAt(n)).length;
          }
          // As with the overview, each page's merged times are cached under a key made of the
          // cluster job, page number and current time, and removal is scheduled with the same
          // delay argument.
          String clusterMergedFailureTimesOfPageCacheId = "clusterMergedFailureTimesOfPage" + clusterJobId + "_" + curPageNo + "_" + System.currentTimeMillis();
          WebAdminHashtable.setAttribute(clusterMergedFailureTimesOfPageCacheId, failureTimes);
          WebAdminHashtable.removeDelayed(clusterMergedFailureTimesOfPageCacheId, 120);

          // Display Failure Diagrams for each Page
          httpResponse.println("<A NAME=\"Page" + curPageNo + "Anch\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A><BR>");
          httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=15><BR>");
            // The page info text travels Base64-encoded in the URL, while the failure times and
            // comments are passed by cache key.
            imageUrl = "/syteto/webadmininterface/PopupClusterDisplayLiveErrorRateOnPageImageWeblet"
                                            + "?W=" + 580
                                            + "&TB=" + 60
                                            + "&H=" + 60
                                            + "&BB=" + 26
                                            + "&clusterJobId=" + clusterJobId
                                            + "&pageNumber=" + curPageNo
                                            + "&errorTypesDiagramType=" + errorTypesDiagramType
                                            + "&testStartDate=" + testStartDate
                                            + "&testEndDate=" + testEndDate
                                            + "&infoTextOfPageB64=" + Base64Encoder.encodeForCGI(infoTextOfPages[m])
                                            + "&clusterMergedFailureTimesOfPageCacheId=" + clusterMergedFailureTimesOfPageCacheId
                                            + "&clusterRealTimeCommentsCacheId=" + clusterRealTimeCommentsCacheId;
            // The width is adjusted only for W, since this image takes no RB parameter. The height
            // is adjusted for TB, H and BB, as for the overview.
            imageWidth = PopupClusterDisplayLiveErrorRateOnPageImageWeblet.getDefaultWidth() + (580 - PopupClusterDisplayLiveErrorRateOnPageImageWeblet.getDefaultW());
            imageHeight = PopupClusterDisplayLiveErrorRateOnPageImageWeblet.getDefaultHeight() + (60 - PopupClusterDisplayLiveErrorRateOnPageImageWeblet.getDefaultTB()) + (60 - PopupClusterDisplayLiveErrorRateOnPageImageWeblet.getDefaultH()) + (26 - PopupClusterDisplayLiveErrorRateOnPageImageWeblet.getDefaultBB());
            linkUrl = httpRequest.getRequest()
                    + "?t=" + System.currentTimeMillis()
                    + "&clusterJobId=" + clusterJobId
                    + "&menuType=" + menuType
                    + "&errorTypesDiagramType=" + errorTypesDiagramType
                    + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots
                    + "#Page" + curPageNo + "Anch";
            httpResponse.println("<A HREF=\"" + linkUrl + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + imageUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0></A><BR>");

        } // for end
      } // if end: Failure Diagrams

      // Snapshot menus: menuType 2 lists the earliest failures in increasing order, and menuType 3
      // lists the latest failures in decreasing order, across all agents.
      if ((menuType == 2) || (menuType == 3)) { // First or Latest Error Snapshots

        int statusTypeFilter = -1; // All
        if (errorTypesDiagramType == 2) { // Session Failures only
          statusTypeFilter = 2;
        }
        boolean orderIncreasing = true; // First Error Snapshots 
        if (menuType == 3) orderIncreasing = false; // Latest Error Snapshots 
        // One thread per responding agent asks for up to maxSelectedErrorSnapshots entries with
        // the same filter and order. Each agent is asked for the full number because the wanted
        // entries may all come from a single agent.
        PopupClusterGetFailureInfoListThread[] popupClusterGetFailureInfoListThread = new PopupClusterGetFailureInfoListThread[popupClusterGetPerformanceDataRecordThreadVector.size()];
        for (int i=0; i<popupClusterGetPerformanceDataRecordThreadVector.size(); i++) {
          popupClusterGetFailureInfoListThread[i] = new PopupClusterGetFailureInfoListThread(((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentConnectDataItem(), ((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentDeltaTime(), ((PopupClusterGetPerformanceDataRecordThread) popupClusterGetPerformanceDataRecordThreadVector.elementAt(i)).getExecAgentJobId(), maxSelectedErrorSnapshots, statusTypeFilter, false, orderIncreasing);
          popupClusterGetFailureInfoListThread[i].start();
        }

        // Merge Failure Info List
        Vector entries = new Vector();
        // Threads are joined with a limit of 60 seconds each. An agent without a valid result is
        // left out without a warning, and an InterruptedException is not caught here, so it ends
        // execute.
        for (int i=0; i<popupClusterGetPerformanceDataRecordThreadVector.size(); i++) {
          popupClusterGetFailureInfoListThread[i].join(60000);
          if (popupClusterGetFailureInfoListThread[i].hasValidResult()) {
            entries.addElement(popupClusterGetFailureInfoListThread[i].getFailureInfoListEntries());
          }
        }
        // The per-agent arrays are joined: the total count is computed first, then each array is
        // copied in at the running offset j.
        int nItems = 0;
        for (int i=0; i<entries.size(); i++) {
          nItems += ((ExecAgentFailureInfoListEntry[]) entries.elementAt(i)).length;
        }
        ExecAgentFailureInfoListEntry[] entry = new ExecAgentFailureInfoListEntry[nItems];
        int j = 0;
        for (int i=0; i<entries.size(); i++) {
          System.arraycopy(entries.elementAt(i), 0, entry, j, ((ExecAgentFailureInfoListEntry[]) entries.elementAt(i)).length);
          j += ((ExecAgentFailureInfoListEntry[]) entries.elementAt(i)).length;
        }
        // Sorting uses the entries' natural order for First and its reverse for Latest. The list
        // is then cut to maxSelectedErrorSnapshots. For example, 3 agents with 30 entries each
        // give 90, of which the first 30 are kept.
        if (orderIncreasing) Arrays.sort(entry);
        else Arrays.sort(entry, Collections.reverseOrder());
        ExecAgentFailureInfoListEntry[] mergedEntry;
        if (entry.length > maxSelectedErrorSnapshots) {
          mergedEntry = new ExecAgentFailureInfoListEntry[maxSelectedErrorSnapshots];
          for (int i=0; i<maxSelectedErrorSnapshots; i++) {
            mergedEntry[i] = entry[i];
          }
        }
        else {
          mergedEntry = entry;
        }

        // testEndDate is raised to the latest listed failure time, so the Latest Error Time
        // column, measured back from testEndDate, does not go negative for the listed entries.
        for (int i=0; i<mergedEntry.length; i++) {
          if (mergedEntry[i].getFailureInfo().getFailureDate().getTime() > testEndDate) {
            testEndDate = mergedEntry[i].getFailureInfo().getFailureDate().getTime();
          }
        }
        
        // Selection of the number of displayed Error Snapshots
        httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"GET\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType + "\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"errorTypesDiagramType\" VALUE=\"" + errorTypesDiagramType + "\">");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");
        if (menuType == 2) httpResponse.print("<TD NOWRAP>&nbsp;<B>First</B>&nbsp;</TD>");
        if (menuType == 2) httpResponse.print("<TD>" + selectMaxErrorSnapshots(maxSelectedErrorSnapshots) + "</TD>");
        // First mode shows the test start time.
        if (menuType == 2) httpResponse.print("<TD NOWRAP>&nbsp;<B>Error Snapshots</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Test Started at " + Lib.toHtmlText(ZoneTime.dateToShortString(new Date(testStartDate), false)) + "</TD>");
        if (menuType == 3) httpResponse.print("<TD NOWRAP>&nbsp;<B>Latest</B>&nbsp;</TD>");
        if (menuType == 3) httpResponse.print("<TD>" + selectMaxErrorSnapshots(maxSelectedErrorSnapshots) + "</TD>");
        // Latest mode shows the current time and the merged elapsed time in rounded seconds. For
        // example, 125400 ms show as 125 seconds.
        if (menuType == 3) httpResponse.print("<TD NOWRAP>&nbsp;<B>Error Snapshots</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Current Time: " + Lib.toHtmlText(ZoneTime.dateToShortString(false) + ", Elapsed Time: " + Lib.formatElapsedSeconds(Math.round((float) (testEndDate - testStartDate) / 1000.0f))) + "</TD>");
        httpResponse.println("</TR></TABLE>");
        httpResponse.println("</FORM><BR>");          

        // Display Failure Info List
        httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
        // In the table header, the second column depends on the mode: the offset from test start
        // for First, or the time before the latest failure for Latest.
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
        httpResponse.println("<TR BGCOLOR=\"#CCCCCC\">");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>No.</B>&nbsp;</TD>");
        if (menuType == 2) httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Time Offset</B>&nbsp;</TD>");
        if (menuType == 3) httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Latest Error Time</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Exec Agent</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Job ID</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Error Type</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Page</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>URL Index</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Err No.</B>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>URL</B>&nbsp;</TD>");
        httpResponse.println("</TR>");
        
        PerformanceDataRecordFailureInfo failureInfo;
        // Detail link parameters need one getJobInput call per agent job. They are cached by agent
        // id and job id, so further entries from the same job reuse the same string.
        HashMap detailLinkParamsCache = new HashMap();
        for (int i=0; i<mergedEntry.length; i++) {
          failureInfo = mergedEntry[i].getFailureInfo();
          
          String key = "" + mergedEntry[i].getExecAgentConnectDataItem().getId() + "_" + mergedEntry[i].getExecAgentJobId();
          String detailLinkParams = (String) detailLinkParamsCache.get(key) ;
          if (detailLinkParams == null) {
            ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(mergedEntry[i].getExecAgentConnectDataItem());
            ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(mergedEntry[i].getExecAgentJobId());
            String projectNavigatorDirectory = PopupClusterStartFinalIframeWeblet.getProjectNavigatorDirectory(execAgentJob, httpRequest);
            // The project path is the navigator directory, the file separator and the load test
            // file name with .class. It is Base64-encoded for the URL, as are the program
            // arguments.
            String projectFilePathB64 = Base64Encoder.encodeForCGI(projectNavigatorDirectory + WebAdmin.fileSeparator + execAgentJob.getLoadTestFilename() + ".class");
            String programParamsB64 = Base64Encoder.encodeForCGI(execAgentJob.getLoadTestArgs());
            detailLinkParams = "?filePathB64=" + projectFilePathB64
                           + "&execAgentId=" + mergedEntry[i].getExecAgentConnectDataItem().getId()
                           + "&jobId=" + mergedEntry[i].getExecAgentJobId()
                           + "&programParamsB64=" + programParamsB64;
            detailLinkParamsCache.put(key, detailLinkParams);
          }

          String detailLinkParameters;
          // The link calls the page script PopupDisplayLiveError with the row number and a query
          // that selects exactly this entry. The start, end and selected record index all take the
          // entry's data record index, and the failure index is added.
          detailLinkParameters = "javascript:PopupDisplayLiveError("
                               + i + ",'"
                               + detailLinkParams
                               + "&dataRecordIndexStart=" + mergedEntry[i].getDataRecordIndex()
                               + "&dataRecordIndexEnd=" + mergedEntry[i].getDataRecordIndex()
                               + "&selectedDataRecordIndex=" + mergedEntry[i].getDataRecordIndex()
                               + "&selectedFailureIndex=" + mergedEntry[i].getFailureInfoIndex()
                               + "&action=doSelectFromCaller"
                               + "')";
          
          // The script uses the row id, snapshotListEntryNo plus i, to shade the row once its
          // details have been opened.
          httpResponse.println("<TR ID=\"snapshotListEntryNo" + i + "\">");
          httpResponse.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"blackBorderStandard\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          // First numbers rows 1, 2, 3 and on; Latest numbers them 0, -1, -2 and on, counting back
          // from the most recent.
          if (menuType == 2) httpResponse.print("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;" + (1+i) + "&nbsp;</TD>");
          if (menuType == 3) httpResponse.print("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;" + (0-i) + "&nbsp;</TD>");
          httpResponse.print("<TD><A HREF=\"" + detailLinkParameters + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Display Details\"></A></TD>");
          httpResponse.println("</TR></TABLE></TD>");
          // Offsets are rounded to whole seconds: a failure 90400 ms after test start shows as 90
          // seconds. In Latest mode, the time before testEndDate is shown with a leading minus.
          if (menuType == 2) httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;" + Lib.formatElapsedSeconds(Math.round((float)(failureInfo.getFailureDate().getTime() - testStartDate) / 1000.0f)) + "&nbsp;</TD>");
          if (menuType == 3) httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;-&nbsp;" + Lib.formatElapsedSeconds(Math.round((float)(testEndDate - failureInfo.getFailureDate().getTime()) / 1000.0f)) + "&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;" + Lib.toHtmlText(mergedEntry[i].getExecAgentConnectDataItem().getDescription()) + "&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;" + mergedEntry[i].getExecAgentJobId() + "&nbsp;</TD>");
          // The error type cell is tinted one color for failure action type 1 and another for
          // every other type.
          String backgroundColorParam = " BGCOLOR=\"#EEA9A9\"";
          if (mergedEntry[i].getFailureActionType() == 1) {
            backgroundColorParam = " BGCOLOR=\"#FCF398\"";
          }
          // A null error type, page text or URL text is shown as --- so no cell is empty. Page
          // names are cut to 40 characters with a .. ending.
          String errorTypeStr = mergedEntry[i].getUrlErrorTypeString();
          if (errorTypeStr == null) errorTypeStr = "---";
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\"" + backgroundColorParam + ">&nbsp;" + Lib.toHtmlText(errorTypeStr) + "&nbsp;</TD>");
          errorTypeStr = mergedEntry[i].getPageInfoTextOfUrl();
          if (errorTypeStr == null) errorTypeStr = "---";
          String pageName = Lib.truncateString(errorTypeStr, 40, "..");
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;" + Lib.toHtmlText(pageName) + "&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;[" + mergedEntry[i].getDataRecordIndex() + "]&nbsp;</TD>");
          // The failure index is zero-based, so it is shown plus one.
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;" + (mergedEntry[i].getFailureInfoIndex() + 1) + "&nbsp;</TD>");
          String urlStr = mergedEntry[i].getUrlRequestInfoText();
          if (urlStr == null) urlStr = "---";
          httpResponse.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;" + Lib.toHtmlText(urlStr) + "&nbsp;</TD>");
          httpResponse.println("</TR>");
        }
        httpResponse.println("</TABLE>");
      } // if end: Error Snapshots
    
      htmlFooter(httpResponse);
      
    } // if (testStartDate != -1) && (testEndDate != -1)
    else {
      // This path is taken when no responding agent reported both a start and an end date.
      httpResponse.println("<B>[no real-time data]</B><BR>");
      htmlFooter(httpResponse);
    }

  } // execute
  
  /**
   * Writes the document head, the page script functions and the title bar. The refresh link
   * repeats all four current settings, so a reload keeps the menu, filter and snapshot count.
   * PopupDisplayLiveError opens the detail window and shades the table row whose id ends in its
   * first argument.
   */
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, int clusterJobId, int menuType, int errorTypesDiagramType, int maxSelectedErrorSnapshots) throws IOException {
   
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // An EXPIRES value of 0 marks the page as already expired, so the browser does not show a
    // stored copy of live data.
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResponse.println("<TITLE>PRX: Cluster Job " + clusterJobId + " Error Overview</TITLE>");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
    
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    // Brings the popup to the front when an already open window is reused for a new request.
    httpResponse.println("window.focus();");
    httpResponse.println("");
    httpResponse.println("function PopupWindowAboutProxySniffer() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupHelp() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeClusterErrorOverview.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupNotImplemented() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResponse.println("}");
    httpResponse.println("");
    httpResponse.println("function PopupWindowClose() {");
    httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    httpResponse.println("window.close();");
    httpResponse.println("return false;");
    httpResponse.println("}");
    httpResponse.println("");
    httpResponse.println("function PopupDisplayLiveError(snapshotListEntryNo,params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorWeblet\" + params, \"DisplayLiveError\", \"width=850,height=750,resizable=yes,scrollbars=yes\");");
    httpResponse.println("var tabRowElement = document.getElementById('snapshotListEntryNo' + snapshotListEntryNo);");
    httpResponse.println("if (tabRowElement)");
    httpResponse.println("  tabRowElement.style.backgroundColor = '#EEEEEE';");
    httpResponse.println("}");
    httpResponse.println("");
    httpResponse.println("// -->");
    httpResponse.println("</script>");

    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Error Overview (Real-Time) - Cluster Job " + clusterJobId + "</SPAN></TD>");
    httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest()
                                                       + "?clusterJobId=" + clusterJobId 
                                                       + "&menuType=" + menuType
                                                       + "&errorTypesDiagramType=" + errorTypesDiagramType
                                                       + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD>");
    httpResponse.println("</TR></TABLE>");
    httpResponse.println("<HR SIZE=1>");

  } // htmlHeader

  /**
   * Closes the body and the document. execute calls it on every normal return path after the
   * header, so the page is closed whichever branch ends it.
   */
  private void htmlFooter(HttpResponse httpResponse) {

    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");

  } // htmlFooter
  
  /**
   * Builds the snapshot count select with 30, 50, 100 and 200, marking the option equal to the
   * current value. A value not in this list, such as 40 typed into a URL, marks no option, and the
   * browser then shows the first one.
   */
  private String selectMaxErrorSnapshots(int selectedMaxErrorSnapshots) {
    StringBuffer sb = new StringBuffer(256);
    sb.append("<SELECT NAME=\"maxSelectedErrorSnapshots\" CLASS=\"smallFormText\" SIZE=\"1\" onchange =\"this.form.submit();\">");
    int[] items = {30, 50, 100, 200};
    for (int i=0; i<items.length; i++) {
      sb.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" + items[i] + "\"" + selected(selectedMaxErrorSnapshots == items[i]) + ">" + items[i] + "</OPTION>");
    }
    sb.append("</SELECT>");
    return sb.toString();
  } // selectMaxErrorSnapshots
  
  /**
   * Returns the SELECTED attribute text with its leading space, or an empty string, so the result
   * can be appended to an OPTION tag as is.
   */
  private static String selected(boolean selected) {
    if (selected) return " SELECTED";
    else return "";
  } // selected
  
  /**
   * Returns the CHECKED attribute text with its leading space, or an empty string, for direct use
   * inside an INPUT tag.
   */
  private static String checked(boolean checked) {
    if (checked) return " CHECKED";
    else return "";
  } // checked
  
} // PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet
