/*
 * Builds a popup HTML page showing the live error state of one job on a remote execution agent,
 * chosen by the jobId and execAgentId request parameters. execute reads and defaults the
 * parameters, may ask the agent to enlarge its error snapshot memory, writes the page head via
 * htmlHeader, fetches one performance snapshot and then writes a tab bar plus one view picked by
 * menuType: memory usage (0), failure diagrams (1), first (2) or latest (3) error snapshots. For
 * the diagram view it puts the fetched data into WebAdminHashtable under time-stamped ids and
 * passes those ids in image URLs, so the image weblets draw from the same data. Every link and
 * form sends the same set of parameters back to this weblet, so the chosen state survives each
 * reload, and htmlFooter closes the page on every exit path.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Has no fields, so each call to execute builds the whole page from the request parameters and
 * fresh agent calls, and requests share no state except the WebAdminHashtable entries.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet implements HttpdWebletInterface {

  /**
   * Writes the response in document order: header, tab bar form, the selected view, footer. Both
   * early returns call htmlFooter after htmlHeader has already run, so the page is always closed.
   */
  public void execute (HttpRequest req, HttpResponse res, HttpdProperties webletProp) throws Exception {

    // ########## Get Java Server Page Input Parameters ##########
    int   jobId                    = req.getParameterAsInt   ("jobId");
    // jobId and execAgentId are taken as given with no default; they pick the job and the agent
    // connection for every later call.
    long  execAgentId              = req.getParameterAsLong  ("execAgentId");
    // The two Base64 values are not decoded here; they are only carried through every link, form
    // and popup call so the next page still has them.
    String filePathB64             = req.getParameterString  ("filePathB64");
    String programParamsB64        = req.getParameterString  ("programParamsB64");
    int   menuType                 = req.getParameterAsInt   ("menuType");
    // -1 is treated as "parameter not given" and replaced by a default; 1 opens the Failure
    // Diagrams tab.
    if (menuType == -1) menuType = 1;
    int   errorTypesDiagramType    = req.getParameterAsInt   ("errorTypesDiagramType");
    // 1 means all failed URL calls and 2 means session failures only, matching the two radio
    // buttons written later in the tab bar.
    if (errorTypesDiagramType == -1) errorTypesDiagramType = 1;
    int   maxSelectedErrorSnapshots = req.getParameterAsInt   ("maxSelectedErrorSnapshots");
    // The default 30 is also the first option offered by selectMaxErrorSnapshots; a value not
    // among 30, 50, 100 or 200 is still used for the agent query but leaves no option marked
    // SELECTED.
    if (maxSelectedErrorSnapshots == -1) maxSelectedErrorSnapshots = 30;

    // The connection entry is also passed to htmlHeader, which shows its description and puts its
    // id into the refresh link.
    ExecAgentConnectDataItem connDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId); 
    // One command object per request; every agent query below goes through it.
    ExecAgentNetCmd execAgent = new ExecAgentNetCmd(connDataItem);

    // - if user pressed increase error snapshot memory button -
    int increaseErrorSnapshotMemory = req.getParameterAsInt ("increaseErrorSnapshotMemory");
    // Only the hidden field of the memory tab form sets this parameter, with value 10. The agent
    // is asked before the snapshot is fetched at the next step, so the page drawn in the same
    // request already shows the enlarged memory.
    if (increaseErrorSnapshotMemory > 0) {
      execAgent.increaseErrorSnapshotMemory(jobId, increaseErrorSnapshotMemory);
      increaseErrorSnapshotMemory = 0;
    }

    // ########## Generate Output into HTML Page ##########

    htmlHeader(req, res, connDataItem, jobId , filePathB64, programParamsB64, menuType, errorTypesDiagramType, maxSelectedErrorSnapshots);

    // This single snapshot feeds the tab bar memory figures, the memory tab, the job start and end
    // times, and the image weblets through the cache entry below.
    ExecAgentPerformanceData execAgentPerformanceData = execAgent.getJobPerformanceSnapshot(jobId,false);
    // Without a snapshot nothing else can be drawn, so the page ends here with a short notice.
    if (execAgentPerformanceData == null) {
      res.println("<B>[no real-time data]</B>");
      htmlFooter(res);
      return;
    }

    // Stays 0 when the agent's clock cannot be read, so the start time is then shown unshifted.
    // Example: web server clock 1,000,500 ms and agent clock 1,000,000 ms give 500, which is added
    // to the agent's start time before it is formatted for the First Error Snapshots header.
    long webServerTimeMinusRemoteTimeDiff = 0;
    try {
      long remoteTime = execAgent.getSystemTime();
      webServerTimeMinusRemoteTimeDiff = System.currentTimeMillis() - remoteTime;
    } catch (Exception e) {}

    // The key is a fixed prefix plus the current millisecond; it reaches the image weblets only
    // through the image URLs built further down.
    String execAgentPerformanceDataCacheId = "liveErrorExecAgentPerfDataCache" + System.currentTimeMillis();
    WebAdminHashtable.setAttribute(execAgentPerformanceDataCacheId, execAgentPerformanceData);
    // The entry is not removed at once: the browser requests the images only after it has read
    // this page, so the data must still be there. The call is made with the argument 120 and the
    // entry is then dropped.
    WebAdminHashtable.removeDelayed(execAgentPerformanceDataCacheId,120);

    // The tab bar form sends GET back to this same weblet. errorTypesDiagramType has no hidden
    // field because the radio buttons inside this form supply it.
    res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId                   + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId             + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + htmlAttr(filePathB64)             + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + htmlAttr(programParamsB64)        + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType                + "\">");
    res.println("<INPUT TYPE=HIDDEN NAME=\"maxSelectedErrorSnapshots\" VALUE=\"" + maxSelectedErrorSnapshots + "\">");
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\">");
    res.println("<TR>");
    res.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-width: 1px; border-color:#000000; border-style: solid;\"><TR><TD>");
    res.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2><TR>");
    // The active tab gets the highlight colour and the others grey; the same three steps repeat
    // for each tab.
    String tabBGColor = "#D0D0D0";
    if (menuType == 1) tabBGColor = "#78B2E8";
    // The three tab links differ only in menuType. The Base64 values go through htmlAttr because
    // the URL is placed inside a double-quoted HREF attribute.
    String failureDiagramsURL = req.getRequest() + "?jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=1&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
    res.println("<TD NOWRAP BGCOLOR=\"" + tabBGColor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallSelectModern.gif\"" + " WIDTH=11 HEIGHT=15 BORDER=0></TD>");
    res.println("<TD NOWRAP><A HREF=\"" + failureDiagramsURL + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\">&nbsp;Failure Diagrams&nbsp;</A></TD>");
    res.println("</TR></TABLE></TD>");
    tabBGColor = "#D0D0D0";
    if (menuType == 2) tabBGColor = "#78B2E8";
    String firstErrorSnapshotsURL = req.getRequest() + "?jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=2&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
    res.println("<TD NOWRAP BGCOLOR=\"" + tabBGColor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallSelectModern.gif\"" + " WIDTH=11 HEIGHT=15 BORDER=0></TD>");
    res.println("<TD NOWRAP><A HREF=\"" + firstErrorSnapshotsURL + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\">&nbsp;First Error Snapshots&nbsp;</A></TD>");
    res.println("</TR></TABLE></TD>");
    tabBGColor = "#D0D0D0";
    if (menuType == 3) tabBGColor = "#78B2E8";
    String latestErrorSnapshotsURL = req.getRequest() + "?jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=3&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
    res.println("<TD NOWRAP BGCOLOR=\"" + tabBGColor + "\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallSelectModern.gif\"" + " WIDTH=11 HEIGHT=15 BORDER=0></TD>");
    res.println("<TD NOWRAP><A HREF=\"" + latestErrorSnapshotsURL + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\">&nbsp;Latest Error Snapshots&nbsp;</A></TD>");
    res.println("</TR></TABLE></TD>");
    res.println("</TR></TABLE>");
    res.println("</TD></TR></TABLE></TD>");
    res.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
    // Clicking a radio button submits the form at once, sending the hidden fields together with
    // the new diagram type.
    res.println("<TD NOWRAP VALIGN=TOP style=\"padding-top: 3px\"><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked(errorTypesDiagramType == 1) +" onclick =\"this.form.submit();\"></TD><TD NOWRAP>&nbsp;All failed URL Calls</TD>");
    res.println("<TD NOWRAP VALIGN=TOP style=\"padding-top: 3px\"><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked(errorTypesDiagramType == 2) +" onclick =\"this.form.submit();\"></TD><TD NOWRAP>&nbsp;Session Failures only</TD>");
    // Picks one of three notes from the snapshot's limits: per-URL limit 0 with a positive memory
    // limit shows memory use and a "+" link, a positive per-URL limit shows that limit, and
    // per-URL 0 with memory -1 shows "unlimited". Other combinations, such as both 0, add no note.
    // The memory limit is checked to be above 0 here, so the percentage below never divides by
    // zero.
    if (execAgentPerformanceData.getMaxErrorSnapshotsPerUrl() == 0 && execAgentPerformanceData.getMaxErrorSnapshotsMemory() > 0) {
      // menuType=0 only opens the memory tab; the actual increase happens when that tab's form is
      // submitted.
      String increaseErrorMemoryURL =  req.getRequest() + "?jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=0&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
      // Float division, then rounding: 2,621,440 bytes used of 10,485,760 gives 100 × 0.25 = 25%.
      int errorMemUsePercent = Math.round(100f * execAgentPerformanceData.getCurrentErrorSnapshotMemory() / execAgentPerformanceData.getMaxErrorSnapshotsMemory());
      res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=40 HEIGHT=1></TD>");
      res.println("<TD NOWRAP>Error Snapshot Memory: " + errorMemUsePercent + "% used&nbsp;&nbsp;</TD>");
      res.println("<TD NOWRAP><A HREF=\"" + increaseErrorMemoryURL + "\" TITLE=\"Increase Error Snapshot Memory\">+</A></TD>");
    }
    if (execAgentPerformanceData.getMaxErrorSnapshotsPerUrl() > 0) {
      res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=40 HEIGHT=1></TD>");
      res.println("<TD NOWRAP>Max. Error Snapshots: " + execAgentPerformanceData.getMaxErrorSnapshotsPerUrl() + " per URL</TD>");
    }
    if (execAgentPerformanceData.getMaxErrorSnapshotsPerUrl() == 0 && execAgentPerformanceData.getMaxErrorSnapshotsMemory() == -1) {
      res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=40 HEIGHT=1></TD>");
      res.println("<TD NOWRAP>Max. Error Snapshots: unlimited !</TD>");
    }
    res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=40 HEIGHT=1></TD>");
    res.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Display\"></TD>");
    res.println("</TR>");
    res.println("</TABLE>");
    res.println("</FORM><BR>");
    res.println("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=1 HEIGHT=6><BR>");

    // The memory tab can only be reached through the "+" link above, since no tab in the bar uses
    // menuType 0.
    if (menuType == 0) {
      // ========== Display Tab: Memory Usage ==============================================
      float reservedErrorMemoryMB = execAgentPerformanceData.getMaxErrorSnapshotsMemory() / 1024f / 1024f;
      float currentErrorMemoryMB  = execAgentPerformanceData.getCurrentErrorSnapshotMemory() / 1024f / 1024f;
      // Submitting this form reloads the page with increaseErrorSnapshotMemory set, which triggers
      // the agent call near the top of execute and redraws this tab.
      res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId                          + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId                    + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + htmlAttr(filePathB64)                    + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + htmlAttr(programParamsB64)               + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType                       + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"errorTypesDiagramType\" VALUE=\"" + errorTypesDiagramType          + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"maxSelectedErrorSnapshots\" VALUE=\"" + maxSelectedErrorSnapshots       + "\">");
      // The button is labelled +10 MB, and this value is passed unchanged to
      // execAgent.increaseErrorSnapshotMemory.
      res.println("<INPUT TYPE=HIDDEN NAME=\"increaseErrorSnapshotMemory\" VALUE=\"" + (int)10 + "\">");
      res.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 style=\"display: inline\">");
      res.println("<TR>");
      res.println("<TD NOWRAP>Max. Error Snapshot Memory:</TD>");
      res.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(reservedErrorMemoryMB,1) + " MB&nbsp;&nbsp;&nbsp;</TD>");
      res.println("</TR>");
      res.println("<TR>");
      res.println("<TD NOWRAP>Used Error Snapshot Memory:</TD>");
      res.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(currentErrorMemoryMB,1) + " MB&nbsp;&nbsp;&nbsp;</TD>");
      res.println("</TR>");
      res.println("<TR>");
      res.println("<TD NOWRAP>Increase Error Snapshot Memory:&nbsp;</TD>");
      res.println("<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=\"SUBMIT\" VALUE=\"+10 MB\" class=\"smallFormText\"></TD>");
      res.println("</TR>");
      res.println("</TABLE>");
      res.println("</FORM>");
    }

    if (menuType == 1) {
      // ========== Display Tab: Failure Diagrams ==============================================

      // - get performance data records -
      PerformanceDataRecord[] performanceDataRecord = execAgent.getJobPerformanceDataRecords(jobId,false,false,true,false);
      // As with the snapshot, missing records end the page early with a notice.
      if (performanceDataRecord == null) {
        res.println("<B>[no real-time data]</B>");
        htmlFooter(res);
        return;
      }
      // Stored the same way as the snapshot, so both image weblets receive both cache ids and draw
      // from the data this page lists.
      String performanceDataRecordCacheId = "liveErrorPerfDataRecordsCache" + System.currentTimeMillis();
      WebAdminHashtable.setAttribute(performanceDataRecordCacheId,performanceDataRecord);
      WebAdminHashtable.removeDelayed(performanceDataRecordCacheId,120);

      // - paintError Overview Image -
      String imageURL  = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet?W=580&RB=440&TB=60&H=220&BB=56&jobId=" + jobId + "&execAgentId=" + execAgentId + "&errorTypesDiagramType=" + errorTypesDiagramType + "&execAgentPerformanceDataCacheId=" + execAgentPerformanceDataCacheId + "&performanceDataRecordCacheId=" + performanceDataRecordCacheId;
      // Starts from the image weblet's default size and adds how far the requested W and RB differ
      // from its defaults. Example with made-up defaults width 700, W 500, RB 400: 700 + (580 −
      // 500) + (440 − 400) = 820, so the IMG tag matches the image the weblet will draw.
      int errorOverviewImageWidth  = PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultWidth()     + (580 - PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultW()) + (440 - PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultRB());
      // Same idea for the height, using the requested H, TB and BB against the defaults.
      int errorOverviewImageHeight = PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultHeight()    + (220 - PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultH()) + (60 - PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultTB()) + (56 - PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet.getDefaultBB());
      // The t parameter holds the current millisecond, so each link differs from the last and the
      // browser loads a fresh page instead of a cached one.
      String overviewErrorPageURL = req.getRequest() + "?t=" + System.currentTimeMillis() + "&jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=1&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots;
      res.println("<A HREF=\"" + overviewErrorPageURL + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + imageURL + "\" WIDTH=" + errorOverviewImageWidth + " HEIGHT=" + errorOverviewImageHeight + " BORDER=0></A><BR>");

      // - paintError Rate per Page -
      int pageNumber = 0;
      // Walks the records once; only page-start records (type 0) begin an output block, and the
      // URL records of that page are collected by the inner loop.
      for (int x=0; x<performanceDataRecord.length; x++) {
        // data type 0 marks the start of a page
        if (performanceDataRecord[x].getDataType() == 0) {
          // The #PageNAnch fragment makes a click on a page image reload the page and scroll back
          // to that page's block.
          String errorPageURL = req.getRequest() + "?t=" + System.currentTimeMillis() + "&jobId=" + jobId + "&execAgentId=" + execAgentId + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=1&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + maxSelectedErrorSnapshots + "#Page" + (pageNumber + 1) + "Anch";
          res.println("<A NAME=\"Page" + (pageNumber + 1) + "Anch\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=1 HEIGHT=1></A><BR>");
          res.println("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=1 HEIGHT=15><BR>");
          res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          res.println("<TD NOWRAP VALIGN=TOP>");
          // Incremented before imageURL2 is built, so the first page is sent as pageNumber=1,
          // matching the 1-based anchors.
          pageNumber++;
          String imageURL2 = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet?W=580&TB=60&H=60&BB=26&jobId=" + jobId + "&execAgentId=" + execAgentId + "&pageNumber=" + pageNumber + "&errorTypesDiagramType=" + errorTypesDiagramType + "&execAgentPerformanceDataCacheId=" + execAgentPerformanceDataCacheId + "&performanceDataRecordCacheId=" + performanceDataRecordCacheId;
          // Width is adjusted for W only; this URL sends no RB parameter.
          int pageErrorImageWidth  = PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet.getDefaultWidth() + (580 -  PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet.getDefaultW());
          // Height is adjusted for the TB, H and BB values sent in imageURL2.
          int pageErrorImageHeight = PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet.getDefaultHeight() + (60 - PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet.getDefaultTB()) + (60 - PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet.getDefaultH()) + (26 - PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet.getDefaultBB());
          res.println("<A HREF=\"" + errorPageURL + "\" TITLE=\"Click on Image to Update Display\"><IMG SRC=\"" + imageURL2 + "\" WIDTH=" + pageErrorImageWidth + " HEIGHT=" + pageErrorImageHeight + " BORDER=0></A>");
          res.println("</TD>");
          // Holds the array indexes, not the records, of this page's valid URL records, so the
          // printed labels show each record's position in the full array.
          Vector failureDataRecord = new Vector();
          if (x < (performanceDataRecord.length - 1)) {
            for (int x2=x+1; x2<performanceDataRecord.length; x2++) {
              // Stops at the next page start so each page lists only its own URLs.
              if (performanceDataRecord[x2].getDataType() == 0) break;
              // Records that fail isValidPerformanceData are left out of the list but still take
              // up their index number.
              if (performanceDataRecord[x2].isValidPerformanceData()) { 
                failureDataRecord.addElement(new Integer(x2));
              }
            }
          }
          // A page with no valid URL records gets its image only. Entries fill columns of 8, and
          // the column count rounds up: 19 entries give 19 / 8 = 2, plus 1 for the remainder 3, so
          // 3 columns.
          if (failureDataRecord.size() > 0) {
            res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=30 HEIGHT=1></TD>");
            int itemsPerColumn = 8;
            int numberOfColumns = failureDataRecord.size() / itemsPerColumn;
            if ((failureDataRecord.size() % itemsPerColumn) > 0) numberOfColumns++;
            res.println("<TD NOWRAP VALIGN=TOP>");
            res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            for (int column=0; column<numberOfColumns; column++) {
              res.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 CLASS=\"blackBorderTable\">");
              // Fills each column top to bottom: column 1, row 2 is entry 8 + 2 = 10 in the list.
              for (int row=0; row<itemsPerColumn; row++) {
                int index = (column * itemsPerColumn) + row;
                if (index < failureDataRecord.size()) {
                  int dataRecordIndex = ((Integer)failureDataRecord.elementAt(index)).intValue();
                  long failureCount = performanceDataRecord[dataRecordIndex].getFailedCount();
                  String title = "URL Test-Index [" + dataRecordIndex + "] = " + performanceDataRecord[dataRecordIndex].getInfoText();
                  // In "session failures only" mode, records with failureActionType 1 are still
                  // listed with their count, but get no colour and no link. Otherwise a count
                  // above 0 is coloured yellow for failureActionType 1 and red for any other type.
                  boolean hideEntry = ((errorTypesDiagramType == 2) && (performanceDataRecord[dataRecordIndex].getFailureActionType() == 1));
                  String tabTDCellBGColor = "";
                  if (failureCount > 0 && !hideEntry) {
                    tabTDCellBGColor = " BGCOLOR=\"#EEA9A9\"";
                    if (performanceDataRecord[dataRecordIndex].getFailureActionType() == 1) {
                      tabTDCellBGColor = " BGCOLOR=\"#FCF398\"";
                    }
                  }
                  String failureCountHtml = failureCount + "";
                  if (failureCount > 0 && !hideEntry) {
                    // The values are escaped with jsText because they end up inside a
                    // single-quoted JavaScript string in a javascript: link.
                    String boilerplate = "?filePathB64=" + jsText(filePathB64) + "&execAgentId=" + execAgentId + "&jobId=" + jobId + "&programParamsB64=" + jsText(programParamsB64);
                    // The first argument is the record index, the same number used in the cell ID
                    // snapshotListEntryNo<index> below, so PopupDisplayLiveError can grey out the
                    // cell that was clicked.
                    String errorSourcesOsURL = "javascript:PopupDisplayLiveError(" + dataRecordIndex + ",'" + boilerplate + "&dataRecordIndexStart=" + dataRecordIndex + "&dataRecordIndexEnd=" + dataRecordIndex + "')";
                    failureCountHtml = "<A HREF=\"" + errorSourcesOsURL + "\">" + failureCount + "</A>";
                  }
                  res.print("<TR>");
                  res.print("<TD ID=\"snapshotListEntryNo" + dataRecordIndex + "\" NOWRAP CLASS=\"blackBorderSmallText\" TITLE=\"" + Lib.toHtmlText(title) + "\">[" + dataRecordIndex + "]</TD>");
                  res.print("<TD NOWRAP CLASS=\"blackBorderSmallText\"" + tabTDCellBGColor + " TITLE=\"" + Lib.toHtmlText(title) + "\">" + failureCountHtml + "</TD>");
                  res.print("<TD NOWRAP CLASS=\"blackBorderSmallTextNoBorder\">&nbsp;</TD>");
                  res.println("</TR>");
                } else {
                  // Pads columns past the last entry with empty rows, so every column has exactly
                  // 8 rows.
                  res.println("<TR><TD NOWRAP CLASS=\"blackBorderSmallTextNoBorder\" COLSPAN=3>&nbsp;</TD></TR>");
                }
              }
              res.println("</TABLE></TD>");
            }
            res.println("</TR></TABLE>");
            res.println("</TD>");
          }
          // Closes the per-page table opened at the page start, whether or not a failure list was
          // written.
          res.println("</TR></TABLE>");
        }
      }
    }

    // ========== Display Tab: First Error Snapshots OR ==================================
    // ========== Display Tab: Latest Error Snapshots    ==================================

    if (menuType == 2 || menuType == 3) {
      // Start time in the agent's clock; it is shifted by the clock difference only when shown as
      // a date, not when offsets are computed.
      long jobStartDate = execAgentPerformanceData.getTestStartDate();

      // get failure info data from execagent
      int failureTypesFilter = -1;
      if (errorTypesDiagramType == 2) {
        failureTypesFilter = 2;
      }
      ExecAgentFailureInfoList failureInfoList = null;
      // The two calls differ only in the last flag: true for the first snapshots (tab 2) and false
      // for the latest (tab 3).
      if (menuType == 2) { 
        failureInfoList = execAgent.getFailureInfoList(jobId, maxSelectedErrorSnapshots, failureTypesFilter, false, true);
      }
      if (menuType == 3) {
        failureInfoList = execAgent.getFailureInfoList(jobId, maxSelectedErrorSnapshots, failureTypesFilter, false, false);
      }
      ExecAgentFailureInfoListEntry[] dataEntry = failureInfoList.getEntries();

      // determine job endtime
      long jobEndDate = execAgentPerformanceData.getTestEndDate();
      for (int x=0; x<dataEntry.length; x++) {
        if (dataEntry[x].getFailureInfo().getFailureDate().getTime() > jobEndDate) {
          jobEndDate = dataEntry[x].getFailureInfo().getFailureDate().getTime();
        }
      }

      // This form has no hidden maxSelectedErrorSnapshots field because the select control inside
      // it supplies that value.
      res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId                + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId          + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + htmlAttr(filePathB64)          + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + htmlAttr(programParamsB64)     + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"menuType\" VALUE=\"" + menuType             + "\">");
      res.println("<INPUT TYPE=HIDDEN NAME=\"errorTypesDiagramType\" VALUE=\"" + errorTypesDiagramType + "\">");
      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");
      if (menuType == 2) {
        res.print("<TD NOWRAP>&nbsp;<B>First</B>&nbsp;</TD>");
        res.print("<TD>" + selectMaxErrorSnapshots(maxSelectedErrorSnapshots) + "</TD>");
        // The agent's start time is moved into the web server's clock with the difference computed
        // earlier, so it lines up with the web server's own times.
        res.print("<TD NOWRAP>&nbsp;<B>Error Snapshots</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Test Started at " + Lib.toHtmlText(ZoneTime.dateToShortString(new Date(jobStartDate + webServerTimeMinusRemoteTimeDiff),false)) + "</TD>");
      }
      if (menuType == 3) {
        res.print("<TD NOWRAP>&nbsp;<B>Latest</B>&nbsp;</TD>");
        res.print("<TD>" + selectMaxErrorSnapshots(maxSelectedErrorSnapshots) + "</TD>");
        // Current Time is the web server's clock. Elapsed time uses only agent times: 125,400 ms
        // between start and end rounds to 125 s.
        res.print("<TD NOWRAP>&nbsp;<B>Error Snapshots</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Current Time: " + Lib.toHtmlText(ZoneTime.dateToShortString(false) + ", Elapsed Time: " + Lib.formatElapsedSeconds(Math.round((jobEndDate - jobStartDate) / 1000f))) + "</TD>");
      }
      res.println("</TR></TABLE>");
      res.println("</FORM><BR>");
      res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
      res.println("<TR BGCOLOR=\"#CCCCCC\">");
      res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>No.</B>&nbsp;</TD>");
      if (menuType == 2) res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Time Offset</B>&nbsp;</TD>");
      if (menuType == 3) res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Latest Error Time</B>&nbsp;</TD>");
      res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Error Type</B>&nbsp;</TD>");
      res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Page</B>&nbsp;</TD>");
      res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>URL Index</B>&nbsp;</TD>");
      res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>Err No.</B>&nbsp;</TD>");
      res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;<B>URL</B>&nbsp;</TD>");
      res.println("</TR>");
      // Rows follow the agent's order; x is both the row number shown and the row's element ID.
      for (int x=0; x<dataEntry.length; x++) {
        PerformanceDataRecordFailureInfo failureInfo = dataEntry[x].getFailureInfo();
        String boilerplate           = "?filePathB64=" + jsText(filePathB64) + "&execAgentId=" + execAgentId + "&jobId=" + jobId + "&programParamsB64=" + jsText(programParamsB64);
        // The first argument x matches this row's ID snapshotListEntryNo<x>, so the clicked row
        // turns grey. The record and failure indexes tell the popup which snapshot to open.
        String errorSnapshotsOSURL = "javascript:PopupDisplayLiveError(" + x + ",'" + boilerplate + "&dataRecordIndexStart=" + dataEntry[x].getDataRecordIndex() + "&dataRecordIndexEnd=" + dataEntry[x].getDataRecordIndex() + "&selectedDataRecordIndex=" + dataEntry[x].getDataRecordIndex() + "&selectedFailureIndex=" + dataEntry[x].getFailureInfoIndex() + "&action=doSelectFromCaller" + "')";
        res.println("<TR ID=\"snapshotListEntryNo" + x + "\">");
        res.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"blackBorderStandard\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // First snapshots are numbered 1, 2, 3, …; latest snapshots are numbered 0, −1, −2, …
        // counting back from the newest.
        if (menuType == 2) res.print("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;" + (1 + x) + "&nbsp;</TD>");
        if (menuType == 3) res.print("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;" + (0 - x) + "&nbsp;</TD>");
        res.print("<TD><A HREF=\""+ errorSnapshotsOSURL + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallDetails.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Display Details\"></A></TD>");
        res.println("</TR></TABLE></TD>");
        // Seconds since the job start, rounded: a failure 61,600 ms after start shows as 62 s.
        if (menuType == 2) res.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;" + Lib.formatElapsedSeconds(Math.round((failureInfo.getFailureDate().getTime() - jobStartDate) / 1000f)) + "&nbsp;</TD>");
        // Seconds before the job end time, prefixed with "-"; both times come from the agent, so
        // no clock shift is needed.
        if (menuType == 3) res.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;" + "-&nbsp;" + Lib.formatElapsedSeconds(Math.round((jobEndDate - failureInfo.getFailureDate().getTime()) / 1000f)) + "&nbsp;</TD>");
        String tabTDCellBGColor = " BGCOLOR=\"#EEA9A9\"";
        if (dataEntry[x].getFailureActionType() == 1) {
          tabTDCellBGColor = " BGCOLOR=\"#FCF398\"";
        }
        String urlErrorTypeStr = dataEntry[x].getUrlErrorTypeString();
        // The type, page and URL texts may be null; "---" is shown in that case.
        if (urlErrorTypeStr == null) urlErrorTypeStr = "---";
        res.println("<TD NOWRAP CLASS=\"blackBorderStandard\"" + tabTDCellBGColor + ">&nbsp;" + Lib.toHtmlText(urlErrorTypeStr) + "&nbsp;</TD>");
        String pageInfoTextOfUrl = dataEntry[x].getPageInfoTextOfUrl();
        if (pageInfoTextOfUrl == null) pageInfoTextOfUrl = "---";
        // The page text is cut to 40 characters using "..", then escaped for HTML.
        res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;" + Lib.toHtmlText(Lib.truncateString(pageInfoTextOfUrl,40,"..")) + "&nbsp;</TD>");
        res.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;[" + dataEntry[x].getDataRecordIndex() + "]&nbsp;</TD>");
        // The agent's failure index starts at 0, so it is shown plus one.
        res.println("<TD NOWRAP CLASS=\"blackBorderStandard\" ALIGN=RIGHT>&nbsp;" + (1+dataEntry[x].getFailureInfoIndex()) + "&nbsp;</TD>");
        String urlRequestInfoText = dataEntry[x].getUrlRequestInfoText();
        if (urlRequestInfoText == null) urlRequestInfoText = "---";
        res.println("<TD NOWRAP CLASS=\"blackBorderStandard\">&nbsp;" + Lib.toHtmlText(urlRequestInfoText) + "&nbsp;</TD>");
        res.println("</TR>");
      }
      res.println("</TABLE>");
    }
    htmlFooter(res);
  }


  /**
   * Writes everything before the page body content: head, body tag, the JavaScript helpers used by
   * the links, and the title bar with help, refresh and close icons. errorSnapShotMessageCount
   * receives maxSelectedErrorSnapshots and is used only in the refresh link.
   */
  private void htmlHeader (HttpRequest req, HttpResponse res, ExecAgentConnectDataItem execAgentConnDataItem, int jobId, String filePathB64, String programParamsB64, int menuType, int errorTypesDiagramType, int errorSnapShotMessageCount) throws IOException {
    res.println("<HTML>");
    res.println("<HEAD>");
    res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // EXPIRES 0 asks the browser not to reuse a stored copy, since the content is live data.
    res.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    res.println("<TITLE>PRX: Job " + jobId + " Error Overview</TITLE>");
    res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"" + "/syteto/webadmininterface/htdocs/format.css\"" + ">");
    res.println("</HEAD>");
    // The body tag comes from SssiGetHtmlBody, with blue link colours passed in for both visited
    // and unvisited links.
    res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
    res.println("<script type=\"text/javascript\">");
    res.println("<!--");
    // Brings the popup to the front each time it is reloaded.
    res.println("window.focus();");
    res.println("");
    res.println("function PopupWindowAboutProxySniffer() {");
    res.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("function PopupHelp() {");
    res.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeErrorOverview.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("function PopupNotImplemented() {");
    res.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    res.println("}");
    res.println("");
    res.println("function PopupWindowClose() {");
    // Gives focus back to the opening window, if it is still open, before closing this one.
    res.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    res.println("window.close();");
    res.println("return false;");
    res.println("}");
    res.println("");
    // Opens the detail weblet in the named window "DisplayLiveError". Because window.open reuses a
    // window with the same name, repeated clicks load into the same popup instead of opening new
    // ones.
    res.println("function PopupDisplayLiveError(snapshotListEntryNo,params) {");
    res.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorWeblet\" + params, \"DisplayLiveError\", \"width=850,height=750,resizable=yes,scrollbars=yes\");");
    // -- change background color of selected error snapshot --
    res.println("var tabRowElement = document.getElementById('snapshotListEntryNo' + snapshotListEntryNo);");
    // Elements without a matching ID are skipped, so a wrong number only leaves the colour
    // unchanged.
    res.println("if (tabRowElement)");
    res.println("  tabRowElement.style.backgroundColor = '#EEEEEE';");
    res.println("}");
    res.println("");
    res.println("// -->");
    res.println("</script>");
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif" + "\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    res.println("<TD NOWRAP><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    res.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Error Overview (Real-Time) - " + Lib.toHtmlText(execAgentConnDataItem.getDescription()) + " - Job " + jobId + "</SPAN></TD>");
    res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    res.println("<TR>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/help.gif" + "\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    res.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=26 HEIGHT=1></TD>");
    // The refresh link rebuilds the current state URL, including menuType and the snapshot count,
    // so reloading keeps the current view.
    res.println("<TD ALIGN=CENTER><A HREF=\"" + req.getRequest() + "?jobId="  + jobId + "&execAgentId=" + execAgentConnDataItem.getId() + "&filePathB64=" + htmlAttr(filePathB64) + "&programParamsB64=" + htmlAttr(programParamsB64) + "&menuType=" + menuType + "&errorTypesDiagramType=" + errorTypesDiagramType + "&maxSelectedErrorSnapshots=" + errorSnapShotMessageCount + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/reload.gif" + "\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    res.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=8 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/close.gif" + "\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    res.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\""  + " WIDTH=8 HEIGHT=1></TD>");
    res.println("</TR>");
    res.println("<TR><TD COLSPAN=6><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\"" + " WIDTH=1 HEIGHT=2></TD></TR>"); 
    res.println("<TR>"); 
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    res.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\"" + " WIDTH=26 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    res.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\"" + " WIDTH=8 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    res.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif\"" + " WIDTH=8 HEIGHT=1></TD>");
    res.println("</TR>");
    res.println("</TABLE>");
    res.println("</TD>");
    res.println("</TR></TABLE>");
    res.println("<HR SIZE=1>");
  }

  /**
   * Builds the count selector with 30, 50, 100 and 200; changing the selection submits the
   * surrounding form, which then carries the new value to the agent query.
   */
  private String selectMaxErrorSnapshots(int selectedValue) { 
    StringBuffer sb = new StringBuffer(256);
    sb.append("<SELECT NAME=\"maxSelectedErrorSnapshots\" CLASS=\"smallFormText\" SIZE=\"1\" onchange =\"this.form.submit();\">");
    sb.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" +   30 + "\"" + selected(selectedValue ==   30) + ">" +   30 + "</OPTION>");
    sb.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" +   50 + "\"" + selected(selectedValue ==   50) + ">" +   50 + "</OPTION>");
    sb.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" +  100 + "\"" + selected(selectedValue ==  100) + ">" +  100 + "</OPTION>");
    sb.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" +  200 + "\"" + selected(selectedValue ==  200) + ">" +  200 + "</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }  

  /**
   * Must be the last output of every page; execute calls it at the end and before each early
   * return.
   */
  private void htmlFooter (HttpResponse res) {
    res.println("</BODY>");
    res.println("</HTML>");
  }

  /**
   * Returns the attribute text to append inside an OPTION tag, or an empty string when not
   * selected.
   */
  private static String selected(boolean selected) {
    if (selected) return " SELECTED";
    return "";
  }

  /**
   * Same pattern as selected, for radio buttons.
   */
  private static String checked(boolean checked) {
    if (checked)  return " CHECKED";
    return "";
  }

  /**
   * Escapes the five characters that matter inside a double-quoted HTML attribute. For example,
   * a&b becomes a&amp;b. A null input is returned as null.
   */
  private static String htmlAttr(String s) {
    if (s == null) return null;
    // The 16 extra chars leave room for a few entity expansions before the buffer has to grow.
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        // Single quotes are escaped too, so the result also works inside single-quoted attributes.
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsText(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "+/=_.-".indexOf(c) >= 0) {
        sb.append(c);
      } else {
        // toHexString gives no leading zeros, for example "27" for a single quote.
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int k = hex.length(); k < 4; k++) sb.append('0');
        sb.append(hex);
      }
    }
    return sb.toString();
  }

}
