/*
 * Renders the popup page that sets up and launches a cluster load-test job. It reads the job's
 * cluster data, exec agent list, keep-alive results, job input file and status through one
 * JobControllerNetCmd, then applies at most one request action before writing HTML. The actions
 * updateUser and resetUser rewrite the per-member user distribution and store it before the header
 * is written. The actions cancelSchedule and scheduleJob change the schedule after the header,
 * then reload the job file so the page shows the new state. The page posts back to itself for
 * these actions and sends the start form to PopupClusterStartFinalWeblet; the editing, start and
 * schedule forms appear only while the job has status 1 or 2 and no schedule time.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.ExecAgentKeepAliveItem;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Holds no instance fields; all per-request data lives in locals of execute, and the only static
 * field is a constant suffix table.
 */
public class PopupClusterStartConfigUsersWeblet implements HttpdWebletInterface {

  /**
   * Builds the response in one pass, in this order: load data, apply a distribution action, write
   * the header, apply a schedule action, write the summary table, then the editing, start and
   * schedule forms. Any exception from the net commands or the response leaves the method, since
   * it declares throws Exception.
   */
  public void execute(final HttpRequest httpReq,
                      final HttpResponse httpResp,
                      final HttpdProperties config)  throws Exception {

    // Without a GUI key the page is only a header, a message and the footer. The value -1 is
    // passed for cluster id, job id and user count because no job data has been loaded at this
    // point.
    if (ProxySnifferSettings.key == null) {
      //-- invalid license for running the gui
      htmlHeader(httpReq, httpResp, -1, -1, -1);
      httpResp.println("<B>Invalid GUI License Key</B>");
      htmlFooter(httpResp);
      return;
    }

    // Read up front even though only the start section uses it, to decide whether the recording
    // checkbox, profile list and recording state line are written.
    final WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();

    // The code treats -1 from getParameterAsInt as "no value", as the checks on concurrentUsers
    // and the memberUsers_ fields below show.
    final int jobId = httpReq.getParameterAsInt("jobId");
    // Not final: on a first visit it is replaced by the cluster total, and every later request
    // carries it back in hidden fields and links.
    int concurrentUsers = httpReq.getParameterAsInt("concurrentUsers");
    final String action = httpReq.getParameterString("action");

    final JobControllerNetCmd netCmd = new JobControllerNetCmd();

    // Every net command uses the same jobId. The order of clusterMembers is the index used by the
    // memberUsers_<a> fields, by the splitUsers results and by the member table rows, so these
    // three must stay aligned.
    final ExecAgentClusterData clusterData = netCmd.getClusterData(jobId);
    final ExecAgentClusterDataMember[] clusterMembers = clusterData.getMembers();

    final ExecAgentConnectDataList execAgentList = netCmd.getExecAgentList(jobId);
    // Fetched once and used twice: to colour each member row and to list unreachable agents in the
    // network error box.
    final ExecAgentKeepAliveItem[] execAgentKeepAliveItems = netCmd.checkClusterExecAgentsKeepAlive(jobId);

    // Not final because cancelSchedule and scheduleJob reload it so the status row reflects the
    // changed schedule.
    ClusterJobInputFile jobFile = netCmd.getJobInputFile(jobId);

    // Statuses 1 and 2 are treated below as "not yet started"; status 3 only changes the status
    // cell colour.
    final int jobStatus = netCmd.getClusterJobStatus(jobId).getStatus();
    final String loadTestFilename = jobFile.getLoadTestFilename();

    // First visit with no concurrentUsers parameter: the total stored in the cluster data becomes
    // the job total that the sum check and the default split both use.
    if (concurrentUsers == -1) {
      concurrentUsers = clusterData.getTotalConcurrentUsers();
    }

    String errorText = "";

    // The distribution is saved only if every member's field is read and the fields add up to the
    // job total; otherwise nothing is stored and errorText is set.
    if (action.equalsIgnoreCase("updateUser") == true) {

      //-- checking user input for each cluster member

      int userSum = 0;
      final int[] inputUsers = new int[clusterMembers.length];

      for (int a=0; a < clusterMembers.length; a++) {

        // A missing or empty field counts as 0. Example: three members with fields 40, 30 and a
        // blank third give inputUsers 40, 30, 0 and userSum 70.
        inputUsers[a] = httpReq.getParameterAsInt("memberUsers_"+a);
        if (inputUsers[a] == -1) inputUsers[a] = 0;
        userSum += inputUsers[a];
      }

      // The sum must equal concurrentUsers exactly. With a total of 100, inputs 40+30+30 are
      // stored, while 40+30+20 = 90 leaves the cluster data untouched and shows the error below
      // the form.
      if (userSum == concurrentUsers) {

        //-- save new distribution to the ClusterData file

        for (int a=0; a < clusterMembers.length; a++) {
          // Members are updated by exec agent id, while the input is picked by array position a.
          clusterData.updateConcurrentUsers(clusterMembers[a].getExecAgentId(), inputUsers[a]);
        }
        // Written in one call after every member has been updated.
        netCmd.setClusterData(jobId, clusterData);
      }
      else {
        errorText = "Input Error: invalid number of total users";
      }
    }


    // Rebuilds the default split for the current total and stores it the same way as updateUser,
    // without any sum check.
    if (action.equalsIgnoreCase("resetUser") == true) {

      //-- reset distribution of concurrent users to default value

      final int[] defaultUsers = clusterData.splitUsers(concurrentUsers);

      // defaultUsers[a] is paired with clusterMembers[a], so splitUsers must return at least one
      // entry per member, in member order.
      for (int a=0; a < clusterMembers.length; a++) {
        clusterData.updateConcurrentUsers(clusterMembers[a].getExecAgentId(), defaultUsers[a]);
      }

      //-- save new (reset) distribution to the ClusterData file

      netCmd.setClusterData(jobId, clusterData);
    }

    // Written only after the distribution actions have run. clusterId feeds the Jobs popup link;
    // jobId and concurrentUsers feed the title and the Refresh link.
    htmlHeader(httpReq, httpResp, clusterData.getClusterId(), jobId, concurrentUsers);

    //-- cancel schedule

    if (action.equalsIgnoreCase("cancelSchedule") == true) {

      //-- reset the schedule time + delete the split file definition

      netCmd.setScheduleTime(jobId, -1L, new PopupClusterStartSplitDefinition());

      //-- reload modified job file information

      jobFile = netCmd.getJobInputFile(jobId);
    }


    //-- check for "schedule job ..."

    boolean scheduleJobFailed = false;

    // The split definition is taken from this same request. The schedule form receives it from the
    // start form, copied by submitJobScheduleFunction just before submit.
    if (action.equalsIgnoreCase("scheduleJob") == true) {

      //-- get split definition from the http-query

      final PopupClusterStartSplitDefinition splitDef = new PopupClusterStartSplitDefinition(httpReq);

      // The values come from the three select lists built below: day offset 0 to 8, hour 0 to 23,
      // minute 0 to 59.
      final int scheduleDayOffset = httpReq.getParameterAsInt("scheduleDayOffset");
      final int scheduleHour = httpReq.getParameterAsInt("scheduleHour");
      final int scheduleMinute = httpReq.getParameterAsInt("scheduleMinute");

      //-- calculate the schedule time as "seconds to wait before starting"

      final GregorianCalendar calendar = ZoneTime.getGregorianCalendar();

      // The time of day is set on today's date first, and the day offset is added afterwards.
      // Example: at 14:20:30, choosing tomorrow at 09:05 gives today 09:05:00, then tomorrow
      // 09:05:00.
      calendar.set(GregorianCalendar.HOUR_OF_DAY, scheduleHour);
      calendar.set(GregorianCalendar.MINUTE, scheduleMinute);
      calendar.set(GregorianCalendar.SECOND, 0);
      calendar.add(GregorianCalendar.DAY_OF_MONTH, scheduleDayOffset);

      // The millisecond difference is divided by 1000.0f and rounded. Example: 1,830,400 ms
      // becomes 1830.4 and is stored as 1830 seconds to wait.
      final long waitInSeconds = Math.round((calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000.0f);

      // Zero or more seconds is accepted. Example: at 14:20:30, choosing today at 14:00 gives
      // about -1230 s, so nothing is stored and the past-time error is shown next to the schedule
      // button.
      if (waitInSeconds >= 0) {

        // Stores the wait time together with the split definition; the job file is then reloaded
        // so the status row below shows the schedule.
        netCmd.setScheduleTime(jobId, waitInSeconds, splitDef);

        //-- reload modified job file information

        jobFile = netCmd.getJobInputFile(jobId);
      }
      else {
        // Read only where the schedule form is written, which is the only place the error is
        // shown.
        scheduleJobFailed = true;
      }
    }


    //-- display single job (test) details

    int plannedDuration = jobFile.getPlannedTestDuration();
    // A duration below 1 is shown as "unlimited". Example: 0 gives "unlimited", while 5400 is
    // formatted by Lib.formatElapsedSeconds.
    String durationStr = (plannedDuration >= 1) ? Lib.formatElapsedSeconds(plannedDuration) : "unlimited";

    httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");

    httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% class=\"blackBorderTable\">");
    // The cluster name is HTML-escaped. The load factor shown is the sum over all members, with
    // two decimals.
    httpResp.println("<TR><TD NOWRAP HEIGHT=18 BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" class=\"blackBorderImgBlack\">&nbsp;&nbsp;"+
                     "Cluster: <B>"+ Lib.toHtmlText(clusterData.getClusterName()) +"</B>"+
                     " / Load Factor = "+Lib.formatFloat(clusterData.getMembersLoadFactorSum(), 2)+
                     "&nbsp;&nbsp;&ndash;&nbsp;&nbsp;Cluster Job: <B>"+jobId+"</B>"+
                     "&nbsp;</TD></TR>");
    httpResp.println("</TABLE>");

    httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

    httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorderImgBlack\">");
    httpResp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");

    // Stays null for a plain cell. It is set for a scheduled job (light blue) or for status 3
    // (darker blue); the two cannot both apply, because the scheduled case needs status 1 or 2.
    String bgColorForSchedule = null;

    httpResp.println("<TR BGCOLOR=\"#CCCCCC\">");
    httpResp.println("<TD NOWRAP>&nbsp;<B>Cluster Job State:</B>&nbsp;</TD>");

    // Starts as the status text and is replaced by the whole schedule block when a schedule time
    // is set.
    String colStr = ClusterJobStatus.statusToString(jobStatus);

    //-- status 1 and 2: job not yet started
    if (((jobStatus == 1) || (jobStatus == 2)) && (jobFile.getScheduleTime() != -1L)) {

        // getScheduleTime is compared with System.currentTimeMillis, so it is an absolute time in
        // ms, with -1 meaning no schedule; restTime is the number of ms left.
        final long restTime = jobFile.getScheduleTime() - System.currentTimeMillis();

        if (restTime >= 0) {

          // Example: 90,500 ms left becomes 90.5 and rounds to 91 seconds.
          final int restTimeSec = Math.round((float)restTime / 1000.0f);

          // currentTimeMillis plus restTime rebuilds the scheduled moment for the date text; the
          // remaining duration is added in brackets.
          colStr = "scheduled for "+ ZoneTime.dateToShortString(new Date(System.currentTimeMillis() + restTime), false) +
                   "&nbsp;&nbsp;&nbsp;("+Lib.formatElapsedSeconds(restTimeSec)+")";
        }
        else {
          //-- job execution delayed !!!

          final int restTimeSec = Math.round((float)restTime * -1.0f / 1000.0f);
          // The schedule time has passed: restTime is negated before rounding, so the overdue time
          // shows as a positive duration. Example: -4,200 ms shows 4 seconds pending.
          colStr = "scheduled: pending since "+ Lib.formatElapsedSeconds(restTimeSec);
        }

        // Builds a comma list from the stored split definition. Example: names a.csv and b.txt
        // give: split input file: "a.csv", "b.txt". With no names, filesDescrip stays empty and
        // its cell is skipped.
        final PopupClusterStartSplitDefinition splitFileDef = netCmd.getScheduleSplitFileDefinition(jobId);
        String filesDescrip = "";

        for (int i=0; i < splitFileDef.getSplitFileNames().length; i++) {

          if (i == 0) filesDescrip += "split input file: ";
          if (i > 0) filesDescrip += ", ";
          filesDescrip += "\""+splitFileDef.getSplitFileNames()[i]+"\"";
        }

        //-- add link image to cancel schedule record

        final String reqStr = httpReq.getRequest()+"?jobId="+jobId+"&concurrentUsers="+concurrentUsers+"&action=cancelSchedule";

        // The cancel link, schedule text and file list are packed into one inline table that
        // replaces colStr, so a single status cell holds all of them. The cancel link carries
        // concurrentUsers so the total is kept after the reload.
        final StringBuffer scheduleStrBuf = new StringBuffer();

        scheduleStrBuf.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\">");
        scheduleStrBuf.append("<TR>");
        scheduleStrBuf.append("<TD>&nbsp;</TD>");
        scheduleStrBuf.append("<TD><A HREF=\""+ reqStr +"\" TITLE=\"Cancel Schedule\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
        scheduleStrBuf.append("<TD>&nbsp;</TD>");
        scheduleStrBuf.append("<TD NOWRAP>"+ colStr +"</TD>");

        // filesDescrip is escaped here, while colStr holds markup and is written as it is.
        if (filesDescrip.length() > 0) scheduleStrBuf.append("<TD NOWRAP>&nbsp;&nbsp;&ndash;&nbsp;&nbsp;"+ Lib.toHtmlText(filesDescrip) +"</TD>");

        scheduleStrBuf.append("</TR>");
        scheduleStrBuf.append("</TABLE>");

        colStr = scheduleStrBuf.toString();
        // This background marks a scheduled job; status 3 is checked next and uses its own colour.
        bgColorForSchedule = " BGCOLOR=\"#C3DEF5\"";
    }
    else {
      // A status without a schedule is only padded with spaces.
      colStr = "&nbsp;"+ colStr +"&nbsp;";
    }

    if (jobStatus == 3) bgColorForSchedule = " BGCOLOR=\"#64BDE6\"";

    // The colour attribute is added only when one of the two cases above set it.
    httpResp.println("<TD NOWRAP"+((bgColorForSchedule == null)?"":bgColorForSchedule)+">"+ colStr +"</TD>");
    httpResp.println("</TR>");

    httpResp.println("<TR BGCOLOR=\"#CCCCCC\">");
    httpResp.println("<TD NOWRAP>&nbsp;<B>Test:</B>&nbsp;</TD>");
    // The test file name is HTML-escaped, like every other value taken from the job or cluster
    // data.
    httpResp.println("<TD NOWRAP>&nbsp;<B>"+ Lib.toHtmlText(loadTestFilename) +"</B>&nbsp;</TD>");
    httpResp.println("</TR>");

    httpResp.println("<TR BGCOLOR=\"#CCCCCC\">");
    httpResp.println("<TD NOWRAP>&nbsp;<B>Test Arguments:</B>&nbsp;&nbsp;"+
                     "<A HREF=\"javascript:PopupHelpProgramArguments()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");
    // The help icon in the label cell opens PopupHelpProgramArguments, defined in htmlHeader.
    httpResp.println("<TD NOWRAP>&nbsp;"+ Lib.toHtmlText(jobFile.getLoadTestArgs()) +"&nbsp;</TD>");
    httpResp.println("</TR>");

    httpResp.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");

    httpResp.println("<TR BGCOLOR=\"#DDDDDD\">");
    httpResp.println("<TD NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
    httpResp.println("<TD NOWRAP>&nbsp;"+ concurrentUsers +"&nbsp;</TD>");
    httpResp.println("</TR>");

    httpResp.println("<TR BGCOLOR=\"#DDDDDD\">");
    httpResp.println("<TD NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
    httpResp.println("<TD NOWRAP>&nbsp;"+ durationStr +"&nbsp;</TD>");
    httpResp.println("</TR>");

    // A loop count of 0 is shown as "unlimited"; any other value is printed as it is.
    int plannedLoops = jobFile.getPlannedLoops();

    httpResp.println("<TR BGCOLOR=\"#DDDDDD\">");
    httpResp.println("<TD NOWRAP>&nbsp;Max. Loops per User:&nbsp;</TD>");
    if (plannedLoops == 0) {
      httpResp.println("<TD NOWRAP>&nbsp;unlimited&nbsp;</TD>");
    }
    else {
      httpResp.println("<TD NOWRAP>&nbsp;"+ plannedLoops +"&nbsp;</TD>");
    }
    httpResp.println("</TR>");

    httpResp.println("</TABLE>");
    httpResp.println("</TD></TR></TABLE>");

    httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");


    //-- display distribution of concurrent users

    if ( ((jobStatus == 1) ||
          (jobStatus == 2))      &&

          (jobFile.getScheduleTime() == -1L)  ) {

      //-- display and modify the distribution of the concurrent users

      final String reqStr = httpReq.getRequest()+"?jobId="+jobId+"&concurrentUsers="+concurrentUsers+"&action=resetUser";

      // Posts back here with action updateUser. The hidden concurrentUsers field keeps the total
      // that the sum check compares against.
      httpResp.println("<FORM style=\"display: inline\" ACTION=\""+httpReq.getRequest()+"\" METHOD=\"POST\">");

      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateUser\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\""+jobId+"\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"concurrentUsers\" VALUE=\""+concurrentUsers+"\">");

      httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      httpResp.println("<TR>");

      httpResp.println("<TD>");
      httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorderImg\">");
      httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
      httpResp.println("<TR BGCOLOR=\"#CCCCCC\">");
      httpResp.println("<TD NOWRAP HEIGHT=20>&nbsp;<B>Cluster Member</B>&nbsp;</TD>");
      httpResp.println("<TD NOWRAP>&nbsp;<B>Host</B>&nbsp;</TD>");
      httpResp.println("<TD NOWRAP>&nbsp;<B>Load Factor %</B>&nbsp;</TD>");
      httpResp.println("<TD NOWRAP>&nbsp;<B>Users (Default)</B>&nbsp;</TD>");

      // The reset icon links to resetUser with the same jobId and total, so the default split is
      // rebuilt from the same number.
      httpResp.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>"+
                       "<TD NOWRAP>&nbsp;<B>Modify Load Distribution</B>&nbsp;</TD>"+
                       "<TD NOWRAP>&nbsp;</TD>"+
                       "<TD NOWRAP><A HREF=\""+reqStr+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Reset: Apply Default Values\"></A></TD>"+
                       "<TD NOWRAP>&nbsp;</TD>"+
                       "</TR></TABLE></TD>");

      httpResp.println("</TR>");

      //-- recalculate default distribution of concurrent users

      final int[] defaultUserDistribution = clusterData.splitUsers(concurrentUsers);

      // Set by any member whose agent fails the keep-alive check. It makes the page end after the
      // network error box, so no start, schedule or recording controls are written.
      boolean atLeastOneSlaveCanNotBeReached = false;

      for (int a=0; a < clusterMembers.length; a++) {

        // The connect data is looked up by exec agent id, and connectItem is used without a null
        // check, so every member's agent must be in the agent list.
        final ExecAgentConnectDataItem connectItem = execAgentList.getDataItem(clusterMembers[a].getExecAgentId());

        String bgColor = "#EEEEEE";

        // isAlive receives the agent id and this member's user count. A member that fails gets a
        // red row and sets the flag.
        if (ExecAgentKeepAliveItem.isAlive(execAgentKeepAliveItems, connectItem.getId(),
                                                                    clusterMembers[a].getConcurrentUsers()) == false) {

          atLeastOneSlaveCanNotBeReached = true;
          bgColor = "#EEA9A9";
        }

        httpResp.println("<TR BGCOLOR=\""+bgColor+"\">");
        httpResp.println("<TD NOWRAP>&nbsp;"+ Lib.toHtmlText(connectItem.getDescription()) +"&nbsp;</TD>");
        httpResp.println("<TD NOWRAP>&nbsp;"+ Lib.toHtmlText(connectItem.getAgentHost()) +"&nbsp;</TD>");

        // The load factor percentage for this member, formatted with two decimals.
        final float userPercent = clusterData.getLoadFactorPercent(clusterMembers[a].getExecAgentId());

        httpResp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatFloat(userPercent, 2)+"%&nbsp;</TD>");
        // The "Default" column shows what resetUser would store, from splitUsers over the same
        // total. The input field next to it holds the member's stored count.
        httpResp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+ defaultUserDistribution[a] +"&nbsp;</TD>");
        httpResp.println("<TD>");
        httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // The suffix a matches the loop that reads memberUsers_<a> for updateUser. MAXLENGTH 5
        // limits each entry to five characters.
        httpResp.println("<TD NOWRAP>&nbsp;Concurrent Users&nbsp;&nbsp;</TD>"+
                         "<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"memberUsers_"+a+"\" VALUE=\""+clusterMembers[a].getConcurrentUsers()+"\" SIZE=\"5\" MAXLENGTH=\"5\"></TD>"+
                         "<TD NOWRAP>&nbsp;</TD>");
        httpResp.println("</TR></TABLE>");
        httpResp.println("</TD>");
        httpResp.println("</TR>");
      }

      httpResp.println("</TABLE>");
      httpResp.println("</TD></TR></TABLE>");

      httpResp.println("</TD>");
      httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      httpResp.println("<TD VALIGN=BOTTOM><INPUT TYPE=\"SUBMIT\" VALUE=\"Modify\" class=\"smallFormText\"><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
      httpResp.println("</TR>");
      httpResp.println("</TABLE>");

      httpResp.println("</FORM>");

      // errorText is set only by a failed updateUser, so the message appears once, right under the
      // form that caused it.
      if (errorText.length() > 0) {

        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
        httpResp.println("<FONT COLOR=RED><B>"+ Lib.toHtmlText(errorText) +"</B></FONT><BR>");
      }

      //-- display warning if at least one cluster member can not be reached

      if (atLeastOneSlaveCanNotBeReached == true) {

        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

        httpResp.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
        httpResp.println("<TR><TD NOWRAP BGCOLOR=\"#FF0000\">&nbsp;<B>Network Error&nbsp;</B></TD></TR>");
        httpResp.println("<TR><TD NOWRAP>");

        // Each inactive item is looked up in the agent list by id for its description, host and
        // port.
        final ExecAgentKeepAliveItem[] invalidItems = ExecAgentKeepAliveItem.getInactiveItems(execAgentKeepAliveItems);

        for (int i=0; i < invalidItems.length; i++) {

          String hostDescription = execAgentList.getDataItem(invalidItems[i].getExecAgentId()).getDescription();
          String hostAgentAddress = execAgentList.getDataItem(invalidItems[i].getExecAgentId()).getAgentHost();
          int hostAgentPort = execAgentList.getDataItem(invalidItems[i].getExecAgentId()).getAgentPort();

          // Writes a line break between entries but not before the first one.
          if (i > 0) httpResp.println("<BR>");
          httpResp.print("&nbsp;- <B>"+ Lib.toHtmlText(hostDescription) +"</B> not reachable ("+Lib.toHtmlText(hostAgentAddress)+":"+hostAgentPort+")&nbsp;");
        }

        httpResp.println("</TD></TR>");
        httpResp.println("</TABLE>");

        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
        httpResp.println("<HR SIZE=1>");
        httpResp.println("<FONT COLOR=\"RED\"><B>Unable to start cluster job.</B></FONT><BR>");
        httpResp.println("<I>Hint / Workaround: redistribute concurrent users to reachable cluster members or correct cluster settings.</I><BR>");

        // Closes the page here; the footer must be written before returning because the final
        // footer call below is skipped.
        htmlFooter(httpResp);
        return;
      }

      httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

      //-- check dynaTrace setup and current recording state

      boolean dynaTraceEnablePresentGUI = false;
      int dynaTraceRecordingState = -1;

      // Recording options appear only when they are enabled for the GUI and a start command is
      // set. dynaTraceEnablePresentGUI then adds the recording row and widens one cell in the
      // start table.
      if (dynaTraceSetup.getEnableDynaTraceOnGUI() == true) {
        if (dynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {

          dynaTraceEnablePresentGUI = true;

          //-- check dynaTrace (optional)

          final ExecDynaTraceCommandlineTool cmdLineTool = new ExecDynaTraceCommandlineTool(1);
          // The tool instance built with 1 is asked for the recording state; the state line is
          // printed and state 0 later pre-ticks the checkbox.
          cmdLineTool.execute();

          dynaTraceRecordingState = cmdLineTool.getRecordingState();
          httpResp.println("dynaTrace Recording:&nbsp;"+ cmdLineTool.getRecordingStateToString() +"<BR>");
        }
      }

      httpResp.println("<HR SIZE=1>");

      //-- display job start command

      httpResp.println("<FORM style=\"display: inline\" NAME=\"finalForm\" ACTION=\"/syteto/webadmininterface/PopupClusterStartFinalWeblet\" METHOD=\"POST\">");
      // The fixed hidden fields are sent to the final weblet together with the checkboxes and any
      // split options.
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"startJob\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\""+jobId+"\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"resizeWindow\" VALUE=\"1\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"autoRefresh\" VALUE=\"1\">");


      //-- split input files display


      final boolean inputIsZipped = jobFile.isZipped();

      // Counts the members with at least one user. Splitting is offered only when the input is
      // zipped and more than one member carries users. Example: users 50, 0, 50 give 2, so the
      // split options appear.
      int atLeastUsedToSplitFiles = 0;

      for (int a=0; a < clusterMembers.length; a++) {
        if (clusterMembers[a].getConcurrentUsers() > 0) atLeastUsedToSplitFiles++;
      }

      // Holds the ziplist positions of the files offered for splitting, so the schedule form and
      // its script refer only to field suffixes that exist in the start form.
      final Vector splitFilenameIndex = new Vector();


      if ((inputIsZipped == true) && (atLeastUsedToSplitFiles > 1)) {

        //-- means if several computers are running load tests
        //-- and the input is transferred as ziplist
        //-- analyse file extensions and display a list of input files
        //-- suggested for splitting it to the load test computers

        final String[] ziplist = netCmd.getJobFileZiplist(jobId);
        // Counts the names that pass the blacklist. Zero means the split section is not written
        // and splitFilenameIndex stays empty.
        final int maxSplits = calcMaxPossibleZipCount(ziplist);

        if (maxSplits > 0) {

          //-- there are some files in the ziplist which can be splitted

          httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% class=\"blackBorderTable\">");
          httpResp.println("<TR><TD NOWRAP HEIGHT=18 BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\" class=\"blackBorderImgBlack\">&nbsp;&nbsp;<B>Split Input Files to Cluster Members?</B>&nbsp;</TD></TR>");
          httpResp.println("</TABLE>");

          httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

          httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD class=\"blackBorderImg\">");
          httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
          httpResp.println("<TR BGCOLOR=\"#CCCCCC\">");
          httpResp.println("<TD NOWRAP HEIGHT=20>&nbsp;<B>File Name</B>&nbsp;</TD>");
          httpResp.println("<TD NOWRAP>&nbsp;<B>Line Comment Tag</B>&nbsp;</TD>");
          httpResp.println("<TD NOWRAP>&nbsp;<B>Split File?</B>&nbsp;</TD>");
          httpResp.println("</TR>");

          for (int a=0; a < ziplist.length; a++) {

            // The field suffix is the ziplist position, so suffixes can skip numbers. Example:
            // a.csv, lib.jar, b.txt produce fields _0 and _2 only.
            if (inSpitBlacklist(ziplist[a]) == false) {

              splitFilenameIndex.addElement(new Integer(a));

              // The file name is URL-encoded as UTF-8 for the preview link. PopupDisplaySplitFile
              // then appends the current line comment tag from the matching field.
              final String suggShowInputFileParams = "?jobId="+jobId+"&inputFileName="+URLEncoder.encode(ziplist[a], "UTF-8");

              httpResp.println("<TR BGCOLOR=\"#EEEEEE\">");
              httpResp.println("<TD NOWRAP>&nbsp;"+"<INPUT TYPE=HIDDEN NAME=\"splitFileName_"+a+"\" VALUE=\""+Lib.toHtmlText(ziplist[a])+"\">"+ Lib.toHtmlText(ziplist[a]) +"&nbsp;</TD>");
              // The line comment tag defaults to "#" and can be changed up to five characters
              // before previewing or starting.
              httpResp.println("<TD NOWRAP>&nbsp;"+"<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"splitFileLineComment_"+a+"\" VALUE=\"#\" SIZE=\"3\" MAXLENGTH=\"5\">&nbsp;</TD>");
              // Within splitFile_<a>, "yes" (value 1) comes first and "no" (value 0) is checked by
              // default. The order matters because the schedule script reads [0].checked as "yes".
              httpResp.println("<TD NOWRAP>"+
                                "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"+
                                "<TD NOWRAP>&nbsp;&nbsp;</TD>"+
                                "<TD NOWRAP><A HREF=\"javascript:PopupDisplaySplitFile('"+suggShowInputFileParams+"','"+a+"')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Show Split File Preview\"></A></TD>"+
                                "<TD NOWRAP><INPUT TYPE=RADIO NAME=\"splitFile_"+a+"\" VALUE=\"1\"></TD><TD>yes&nbsp;&nbsp;&nbsp;</TD>"+
                                "<TD NOWRAP><INPUT TYPE=RADIO NAME=\"splitFile_"+a+"\" VALUE=\"0\" CHECKED></TD><TD>no&nbsp;</TD>"+
                                "</TR></TABLE>"+
                               "</TD>");
              httpResp.println("</TR>");
            }
          }

          httpResp.println("</TABLE>");
          httpResp.println("</TD></TR></TABLE>");

          httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
        }
      }

      //-- start buttons

      httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

      httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

      //-- record dynaTrace at start of load test

      if (dynaTraceEnablePresentGUI == true) {

        //-- query the available dynaTrace profiles
        final ExecDynaTraceCommandlineTool cmdLineTool = new ExecDynaTraceCommandlineTool(2);
        // The tool instance built with 2 is asked for the profile names offered in the select
        // list.
        cmdLineTool.execute();
        final String[] profileNames = cmdLineTool.getProfiles();

        httpResp.println("<TR>");
        httpResp.println("<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
        // Pre-ticked only when the recording state read above is 0; it stays -1 when no state was
        // read.
        httpResp.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"startDynaTraceRecording\" VALUE=\"1\"" + checked(dynaTraceRecordingState == 0) + "></TD>");
        httpResp.println("<TD NOWRAP>&nbsp;Start dynaTrace Recording for Profile&nbsp;</TD>");
        httpResp.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");

        for (int i=0; i < profileNames.length; i++) {
          // Option values are Base64-encoded for CGI, and the visible text is HTML-escaped. The
          // profile equal to the configured default (compareTo gives 0) is preselected.
          httpResp.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profileNames[i]) + "\"" + selected(profileNames[i].compareTo(dynaTraceSetup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profileNames[i]) + "</OPTION>");
        }

        httpResp.println("</SELECT></TD>");
        httpResp.println("<TD NOWRAP>&nbsp;&nbsp;Session Name:&nbsp;</TD>");
        httpResp.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"dynaTraceSessionName\" SIZE=32 MAXLENGTH=128></TD>");
        httpResp.println("</TR>");
      }

      //-- start cluster job

      httpResp.println("<TR>");
      // Receives the unreachable-member flag through disabled(), which adds the DISABLED attribute
      // when the flag is true.
      httpResp.println("<TD><INPUT TYPE=\"SUBMIT\" style=\"font-weight:bold\" NAME=\"startClusterJobButton\" VALUE=\"&#062;&#062;&nbsp;&nbsp;Start Cluster Job\" "+disabled(atLeastOneSlaveCanNotBeReached == true)+"></TD>");

      httpResp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");

      httpResp.println("<TD NOWRAP><INPUT TYPE=CHECKBOX CHECKED NAME=\"displayRealTimeStatistic\" VALUE=\"1\"></TD>");
      // The colspan keeps the rows aligned: next to the recording row's seven cells the start row
      // has 1+1+1+4 = 7; without that row the start row has four plain cells.
      httpResp.println("<TD NOWRAP COLSPAN="+((dynaTraceEnablePresentGUI == true) ? "4" : "1")+">"+"&nbsp;Display Real-Time Statistic</TD>");
      httpResp.println("</TR>");

      httpResp.println("</TABLE>");

      httpResp.println("</FORM>");

      //-- Schedule the job (using the same Split Files definition as "StartCluster Job")

      httpResp.println("<HR SIZE=1>");

      httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

      // Posts back here with action scheduleJob. onsubmit runs submitJobScheduleFunction, which
      // copies the split options from finalForm into this form first.
      httpResp.println("<FORM style=\"display: inline\" NAME=\"scheduleJobForm\" ACTION=\""+ httpReq.getRequest() +"\" METHOD=POST onsubmit=\"return submitJobScheduleFunction()\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\""+jobId+"\">");
      httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"concurrentUsers\" VALUE=\""+concurrentUsers+"\">");
      httpResp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"scheduleJob\">");

      // Empty hidden fields with the same suffixes as the start form; only the script fills them,
      // at submit time.
      for (int i=0; i < splitFilenameIndex.size(); i++) {

        final int n = ((Integer)splitFilenameIndex.elementAt(i)).intValue();

        httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"splitFileName_"+n+"\" VALUE=\"\">");
        httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"splitFileLineComment_"+n+"\" VALUE=\"\">");
        httpResp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"splitFile_"+n+"\" VALUE=\"\">");
      }

      httpResp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
      httpResp.println("<TR>");

      httpResp.println("<TD NOWRAP>Schedule Cluster Job "+jobId+" for&nbsp;&nbsp;&nbsp;&nbsp;Day:&nbsp;</TD>");

      httpResp.print("<TD NOWRAP>");
      httpResp.print("<SELECT NAME=\"scheduleDayOffset\" SIZE=1 class=\"smallFormText\">");
      // The three select lists give the day offset, hour and minute that the scheduleJob branch
      // turns into seconds to wait.
      httpResp.print(displayScheduleDayOptions());
      httpResp.print("</SELECT>");
      httpResp.println("</TD>");

      httpResp.println("<TD NOWRAP>&nbsp;&nbsp;Time (Hour:Minute):&nbsp;</TD>");

      httpResp.print("<TD NOWRAP>");
      httpResp.print("<SELECT NAME=\"scheduleHour\" SIZE=1 class=\"smallFormText\">");
      httpResp.print(displayScheduleHourOptions());
      httpResp.print("</SELECT>");
      httpResp.println("</TD>");

      httpResp.println("<TD NOWRAP>:</TD>");

      httpResp.print("<TD NOWRAP>");
      httpResp.print("<SELECT NAME=\"scheduleMinute\" SIZE=1 class=\"smallFormText\">");
      httpResp.print(displayScheduleMinuteOptions());
      httpResp.print("</SELECT>");
      httpResp.println("</TD>");

      httpResp.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");

      //-- disabled in Free Edition

      if (ProxySnifferSettings.key.isOnlyDemo() == false) {
        // When isOnlyDemo is false the button is active; otherwise it is written disabled, with a
        // note beside it.
        httpResp.println("<TD NOWRAP><INPUT TYPE=SUBMIT NAME=\"scheduleJobButton\" VALUE=\"Schedule Job\"></TD>");
      }
      else {
        httpResp.println("<TD NOWRAP><INPUT TYPE=SUBMIT NAME=\"scheduleJobButton\" VALUE=\"Schedule Job\" DISABLED>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"#FF7777\">(Not Supported by Free Edition)</FONT></TD>");
      }

      // The past-time error takes precedence: the split note is shown only when scheduling did not
      // fail and split files are offered.
      if (scheduleJobFailed == true) {
        httpResp.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        httpResp.println("<TD NOWRAP><FONT COLOR=\"RED\">Input Error: selected schedule time is in the past.</FONT></TD>");
      }
      else if (splitFilenameIndex.size() > 0) {
        httpResp.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        httpResp.println("<TD NOWRAP>Note: select also 'Split Input Files' options</TD>");
      }

      httpResp.println("</TR>");
      httpResp.println("</TABLE>");

      httpResp.println("</FORM>");


      //-- display warning if the number of users is more than "2400" per cluster member


      if (concurrentUsers > (clusterMembers.length * PopupExecAgentStartConfigWeblet.MAX_RECOMMENDED_USERS)) {

        // The limit grows with the member count, at
        // PopupExecAgentStartConfigWeblet.MAX_RECOMMENDED_USERS per member, so adding members
        // raises it.
        httpResp.println("<HR SIZE=1>");

        httpResp.println("<FONT COLOR=\"RED\"><B>Warning:</B></FONT> Simulating more than 2400 users <U>per Cluster Member</U> is not recommended.");
        httpResp.println("The cluster job may get stuck in a blocked state - even if the underlying operating systems of the Exec Agents have enough free CPU resources.<BR>&nbsp;<BR>");
        httpResp.println("<B>Workaround:</B> Add more Exec Agents to your load generating cluster. Hint: as long as the CPUs of the Exec Agents are not overloaded");
        httpResp.println("you can register the same Exec Agents several times inside the <A HREF=\"javascript:PopupHelpExecAgentConfig()\">Exec Agent Network Configuration</A> menu - and form a virtual load generating cluster");
        httpResp.println("by using the same real Exec Agents several times. This has the effect that each real Exec Agent will create several load test jobs for one cluster job.");
        httpResp.println("Example of configuration:<BR>");
        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/helpStartExecAgentJob3.gif\" WIDTH=750 HEIGHT=188 style=\"margin-top:6px\" TITLE=\"Example of Configuration\"><BR>");
      }


      // Written after both forms, so the script can refer to document.finalForm and
      // document.scheduleJobForm by name.
      httpResp.println("<script type=\"text/javascript\">");
      httpResp.println("<!--");

      //-- function submitJobScheduleFunction:
      //--    pass the final form values to the scheduleJob form

      httpResp.println("function submitJobScheduleFunction() {");

      // For each offered index, copies the file name and comment tag and turns the radio pair into
      // 1 when "yes" ([0]) is checked, otherwise 0. With no offered files the function only
      // returns true.
      for (int i=0; i < splitFilenameIndex.size(); i++) {

        //-- pass the inputs to schedule form

        final int n = ((Integer)splitFilenameIndex.elementAt(i)).intValue();

        httpResp.println("document.scheduleJobForm.splitFileName_"+n+".value = document.finalForm.splitFileName_"+n+".value;");
        httpResp.println("document.scheduleJobForm.splitFileLineComment_"+n+".value = document.finalForm.splitFileLineComment_"+n+".value;");

        httpResp.println("if (document.finalForm.splitFile_"+n+"[0].checked)");
        httpResp.println("  document.scheduleJobForm.splitFile_"+n+".value = 1;");
        httpResp.println("else");
        httpResp.println("  document.scheduleJobForm.splitFile_"+n+".value = 0;");
      }

      // Returning true lets the browser go on and submit the schedule form.
      httpResp.println("return true;");
      httpResp.println("}");

      httpResp.println("// -->");
      httpResp.println("</script>");

      //-- give startClusterJobButton the focus

      httpResp.println("<script type=\"text/javascript\">");
      httpResp.println("<!--");
      // The focus script comes after finalForm is written, so the button it looks up already
      // exists in the page.
      httpResp.println("document.finalForm.startClusterJobButton.focus();");
      httpResp.println("// -->");
      httpResp.println("</script>");
    }

    // Reached only when the page did not end early; the license and network-error paths write
    // their own footer.
    htmlFooter(httpResp);
  }


  /**
   * Writes the head, the page's script functions and the icon bar. The Refresh link leaves out
   * action, so reloading the page never repeats an update, reset or schedule request.
   */
  private void htmlHeader(final HttpRequest httpReq,
                          final HttpResponse httpResp,
                          final long clusterId,
                          final int jobId,
                          final int concurrentUsers) throws IOException {

    httpResp.println("<HTML>");
    httpResp.println("<HEAD>");
    // The page is declared as ISO-8859-1, and EXPIRES 0 marks it as stale at once so status and
    // schedule are fetched again.
    httpResp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResp.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResp.println("<TITLE>PRX: Start Cluster Job "+jobId+"</TITLE>");
    httpResp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResp.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody with the link colours passed in; htmlFooter closes
    // it.
    httpResp.println( SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpReq));

    httpResp.println("<script type=\"text/javascript\">");
    httpResp.println("<!--");

    httpResp.println("window.focus();");

    httpResp.println("function PopupWindowAboutProxySniffer() {");
    httpResp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResp.println("}");

    httpResp.println("function PopupHelp() {");
    httpResp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpClusterJobLoadDistribution.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResp.println("}");

    httpResp.println("function PopupHelpProjectNavigatorJobs() {");
    httpResp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResp.println("}");

    httpResp.println("function PopupHelpProgramArguments() {");
    httpResp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadTestProgramArguments.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResp.println("}");

    httpResp.println("function PopupNotImplemented() {");
    httpResp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResp.println("}");

    httpResp.println("");

    httpResp.println("function PopupDisplayJobs() {");
    // clusterId is used only here, so the license path's -1 simply ends up in this popup URL.
    httpResp.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet?clusterId="+clusterId+"\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
    httpResp.println("}");

    httpResp.println("");

    // Reads the tag from finalForm's splitFileLineComment_<fileIndex> at click time and appends it
    // escaped, so the preview uses the tag currently typed in.
    httpResp.println("function PopupDisplaySplitFile(params, fileIndex) {");
    httpResp.println("params = params + '&lineCommentTag=' + escape(eval('document.finalForm.splitFileLineComment_' + fileIndex + '.value'));");
    httpResp.println("F = window.open(\"/syteto/webadmininterface/PopupClusterStartDisplaySplitFileWeblet\" + params, \"DisplaySplitFile\", \"width=700,height=400,resizable=yes,scrollbars=yes,status=no\");");
    httpResp.println("}");

    httpResp.println("");

    // Gives focus back to the opener window if it is still open, then closes the popup; returning
    // false stops the link from navigating.
    httpResp.println("function PopupWindowClose() {");
    httpResp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    httpResp.println("window.close();");
    httpResp.println("return false;");
    httpResp.println("}");

    httpResp.println("// -->");
    httpResp.println("</script>");

    httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

    httpResp.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");

    httpResp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

    httpResp.println("<TD NOWRAP VALIGN=BOTTOM CLASS=\"tit\">Start Cluster Job "+ jobId +"</TD>");

    httpResp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResp.println("<TR>");


    httpResp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

    httpResp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

    // Carries jobId and concurrentUsers so a refresh keeps the same job and total.
    httpResp.println("<TD ALIGN=CENTER><A HREF=\""+httpReq.getRequest()+"?jobId="+jobId+"&concurrentUsers="+concurrentUsers+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    httpResp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    httpResp.println("</TR>");

    // COLSPAN 8 matches the eight cells of each icon row: four icons, each followed by a spacer.
    httpResp.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

    httpResp.println("<TR>");

    httpResp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

    httpResp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

    httpResp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    httpResp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");

    httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    httpResp.println("</TR>");
    httpResp.println("</TABLE>");
    httpResp.println("</TD>");

    httpResp.println("</TR></TABLE>");

    httpResp.println("<HR SIZE=1>");
  }

  /**
   * Closes the BODY and HTML opened by htmlHeader; every path that writes a page calls it exactly
   * once.
   */
  private void htmlFooter(final HttpResponse httpResp) {

    httpResp.println("</BODY>");
    httpResp.println("</HTML>");
  }


  /**
   * Lower-case file suffixes that are never offered for splitting; names are lower-cased before
   * they are compared.
   */
  private static final String[] SPLIT_BLACKLIST = {
    ".java",
    ".class",
    ".jar",
    ".zip",
    ".dll",
    ".so",
    ".exe"
  };


  /**
   * A case-insensitive suffix test. Example: "Data.JAR" becomes "data.jar" and matches ".jar", so
   * it returns true; "notes.txt" matches none and returns false.
   */
  public static boolean inSpitBlacklist(final String filename) {

    final String lowerFilename = filename.toLowerCase();

    for (int i=0; i < SPLIT_BLACKLIST.length; i++) {
      if (lowerFilename.endsWith(SPLIT_BLACKLIST[i]) == true) return true;
    }
    return false;
  }


  /**
   * Uses the same blacklist test as the split table, so the count equals the number of rows that
   * table writes.
   */
  private static int calcMaxPossibleZipCount(final String[] ziplist) {

    int count = 0;

    for (int i=0; i < ziplist.length; i++) {
      if (inSpitBlacklist(ziplist[i]) == false) count++;
    }
    return count;
  }


  /**
   * These three helpers return an HTML attribute with a leading space, or an empty string, so
   * their result can be appended directly after the other attributes.
   */
  private String checked(final boolean flag) {
    return flag ? " CHECKED" : "";
  }


  private String disabled(final boolean flag) {
    return flag ? " DISABLED" : "";
  }


  private String selected(final boolean flag) {
    return flag ? " SELECTED" : "";
  }


  /**
   * Offset 0 ("today") is preselected. The value is added as whole days after the hour and minute
   * are set.
   */
  private String displayScheduleDayOptions() {

    final StringBuffer buf = new StringBuffer();

    buf.append("<OPTION class=\"smallFormText\" VALUE=\"0\" SELECTED>today</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"1\">tomorrow</OPTION>");

    buf.append("<OPTION class=\"smallFormText\" VALUE=\"2\">+ 2 days</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"3\">+ 3 days</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"4\">+ 4 days</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"5\">+ 5 days</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"6\">+ 6 days</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"7\">+ 7 days</OPTION>");
    buf.append("<OPTION class=\"smallFormText\" VALUE=\"8\">+ 8 days</OPTION>");

    return buf.toString();
  }


  /**
   * The current hour in the ZoneTime calendar is preselected, so the default time is within the
   * current hour.
   */
  private String displayScheduleHourOptions() {

    final GregorianCalendar calendar = ZoneTime.getGregorianCalendar();
    final int currentHour = calendar.get(GregorianCalendar.HOUR_OF_DAY);

    final StringBuffer buf = new StringBuffer();

    for (int i=0; i <= 23; i++) {

      buf.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+ selected(i == currentHour) +">"+i+"</OPTION>");
    }

    return buf.toString();
  }


  /**
   * Labels are padded to two digits while values stay plain. Example: minute 5 is shown as "05"
   * and sent as 5; the current minute is preselected.
   */
  private String displayScheduleMinuteOptions() {

    final GregorianCalendar calendar = ZoneTime.getGregorianCalendar();
    final int currentMinute = calendar.get(GregorianCalendar.MINUTE);

    final StringBuffer buf = new StringBuffer();

    for (int i=0; i <= 59; i++) {

      String numStr = ""+i;

      if (numStr.length() < 2) numStr = "0"+numStr;
      buf.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+ selected(i == currentMinute) +">"+numStr+"</OPTION>");
    }

    return buf.toString();
  }

}
