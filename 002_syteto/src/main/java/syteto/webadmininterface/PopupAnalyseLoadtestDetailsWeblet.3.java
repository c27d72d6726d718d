package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ScreenshotImage;
import syteto.utils.ZoneTime;
import java.util.Date;

public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {



    /**
     * Writes the scenario summary of one load test as HTML tables. The first table is a two-row
     * grid: objectives and warnings on top, input parameters and user input fields below. After it
     * come real-time comments, the test sequence built from the data records, and the source file
     * name taken from the cache item.
     */
    private void displayTestScenario(HttpRequest request, HttpResponse response, AnalyseLoadtestResultCacheItem ALRCIitem, PerformanceData performanceData) {
        PerformanceDataRecord[] plur = performanceData.getPerformanceDataRecord();
        // These flags decide whether the warnings column and the user-input column are drawn or
        // replaced by an empty cell.
        boolean hasTestDescription = (performanceData.getTestDescription().length > 0);
        boolean hasUserInputFields = (performanceData.getUserInputFieldNames().length > 0);
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

            // ====== first column with objectives ======
          response.println("<TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Objectives</B>&nbsp;</TD>");
        response.println("</TR>");
            // -- test start date --
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Test Start Date:&nbsp;</TD>");
                // The start date is a millisecond timestamp, and the real-time comment times below
                // are computed from it.
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + ZoneTime.dateToShortString(new Date(performanceData.getStartDate()), false) + "&nbsp;</TD>");
            response.println("</TR>");
            // -- load test program --
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Test Program:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(performanceData.getInfoText()) + "<FONT COLOR=\"#666666\">.class</FONT>&nbsp;</TD>");
            response.println("</TR>");
        // -- load source host / OS --
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                // A cluster collection lists the cluster host and then each member with its own
                // address and user count. The OS row then shows "---" instead of a single OS name.
                if (!performanceData.isClusterDataCollection()) {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Source Host:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(performanceData.getLoadSourceHostname()) + " (" + performanceData.getLoadSourceIpAddress() + ")&nbsp;</TD>");
            } else {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP VALIGN=TOP>&nbsp;Load Source Hosts:&nbsp;</TD>");
                response.print("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
                response.print("<TR><TD NOWRAP>&nbsp;" + htmlToHtml(performanceData.getLoadSourceHostname()) + " (Cluster):&nbsp;</TD></TR>");
                PerformanceData[] memberPerformanceData = performanceData.getClusterMemberPerformanceData();
                for (int iz = 0; iz < memberPerformanceData.length; iz++) {
                    int memberParallelUsers = memberPerformanceData[iz].getParallelUsers();
                    String numberOfUsersString = "" + memberParallelUsers + " user";
                    // This gives "1 user" and "5 users". Zero also stays singular, as "0 user".
                    if (memberParallelUsers > 1) {
                        numberOfUsersString += "s";
                    }
                    response.print("<TR><TD NOWRAP>&nbsp;&ndash;&nbsp;" + htmlToHtml(memberPerformanceData[iz].getLoadSourceHostname()) + " (" + memberPerformanceData[iz].getLoadSourceIpAddress() + ") / " + numberOfUsersString + "&nbsp;</TD></TR>");
                }
                response.println("</TABLE></TD>");
            }
        response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Source OS:&nbsp;</TD>");
                if (!performanceData.isClusterDataCollection()) {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(performanceData.getLoadSourceOsName()) + "&nbsp;</TD>");
            } else {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;---&nbsp;</TD>");
            } response.println("</TR>");
        // -- target host --
        String[] targetHostname = performanceData.getTargetHosts();
        response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.print("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Target Host");
            // The label becomes plural only for more than one host. With an empty host list the
            // value cell is left empty.
            if (targetHostname.length > 1) {
                response.print("s");
            }
            response.print(":&nbsp;</TD>");
            response.print("<TD class=\"blackBorderBlack2\" NOWRAP>");
                for (int i = 0; i < targetHostname.length; i++) {
                    // Hosts are separated by line breaks, with none before the first one.
                    if (i > 0) {
                        response.print("<BR>");
                    }
                    response.print("&nbsp;" + Lib.toHtmlText(targetHostname[i]) + "&nbsp;");
                }
            response.print("</TD>");
        response.println("</TR>");
        // -- applied HTTP protocol version --
        response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Applied HTTP Version:&nbsp;</TD>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + PerformanceData.httpProtocolVersionToString(performanceData.getHttpProtocolVersion()) + "&nbsp;</TD>");
        response.println("</TR>");

            // -- final table element --
          response.println("</TABLE>");

        response.println("</TD>");

            // ====== second column with test warnings ======
          if (hasTestDescription) {
            // This image is 30 pixels wide and 1 pixel high and acts as the gap between the left
            // and right panels.
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
            response.println("<TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Warnings</B>&nbsp;</TD>");
        response.println("</TR>");
                for (int amsgz = 0; amsgz < performanceData.getTestDescription().length; amsgz ++) {
                  response.println("<TR>");
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;" + Lib.toHtmlText(performanceData.getTestDescription()[amsgz]) + "&nbsp;</TD>");
                  response.println("</TR>");
                }
            response.println("</TABLE>");
            response.println("</TD>");

            } else {
            // With no warnings, this one cell spans two columns and stands in for the spacer and
            // the warnings column. This keeps the row three cells wide, which the COLSPAN=3 spacer
            // row below expects.
            response.println("<TD COLSPAN=2>&nbsp;</TD>");
          }
        response.println("</TR>");
        // This spacer row spans all three columns of the outer table and puts 20 pixels of height
        // between the two rows of panels.
        response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        response.println("<TR>");

            // ====== second row, first column with test input parameter ======
          response.println("<TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Test Input Parameter</B>&nbsp;</TD>");
        response.println("</TR>");
            // -- concurrent users --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatInt(performanceData.getParallelUsers()) + "&nbsp;</TD>");
            response.println("</TR>");
        // -- planned test duration
        int maximumTestDuration = performanceData.getMaxTestDuration();
        String formattedTestDuration = "unlimited";
        // A duration of zero or less is shown as "unlimited". Only positive values are formatted
        // as elapsed seconds.
        if (maximumTestDuration > 0) {
            formattedTestDuration = Lib.formatElapsedSeconds(maximumTestDuration);
        }
          response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + formattedTestDuration + "&nbsp;</TD>");
            response.println("</TR>");
            // -- planned loops --
        int plannedLoops = performanceData.getLoopsPerUser();
        String plannedLoopsString = "unlimited";
        // As with the duration, zero or a negative loop count means "unlimited".
        if (plannedLoops > 0) {
            plannedLoopsString = Lib.formatInt(plannedLoops);
        }
              response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Loops per User:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + plannedLoopsString + "&nbsp;</TD>");
              response.println("</TR>");
        // -- startup delay --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Startup Delay per User:&nbsp;</TD>");
                // The startup delay is shown in milliseconds, while the timeout and sampling
                // interval below are shown in seconds.
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatLong(performanceData.getStartupDelay()) + " millisec&nbsp;</TD>");
            response.println("</TR>");
        // -- request timeout --
              response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Request Timeout per URL:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatInt(performanceData.getRequestTimeout()) + " sec&nbsp;</TD>");
            response.println("</TR>");
        // -- sampling interval --
              response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatInt(performanceData.getSamplingInterval()) + " sec&nbsp;</TD>");
            response.println("</TR>");
        // -- percentile page sampling --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per Web Page Call:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + performanceData.getPercentilePageSamplingRate() + "%&nbsp;</TD>");
            response.println("</TR>");
        // -- percentile url sampling --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per URL Call:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + performanceData.getPercentileUrlSamplingRate() + "%&nbsp;</TD>");
            response.println("</TR>");
            // -- final table element --
          response.println("</TABLE>");

        response.println("</TD>");

            // ====== second row, second column with user input ======
          if (hasUserInputFields) {
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
            response.println("<TD VALIGN=TOP>");
            String[] userInputFieldNames = performanceData.getUserInputFieldNames();
            String[] userInputFieldValues = performanceData.getUserInputFieldValues();
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>User Input Fields</B>&nbsp;</TD>");
        response.println("</TR>");
                // Values are read by the index of the names array, so the values array must be at
                // least as long as the names array.
                for (int amsgy = 0; amsgy < userInputFieldNames.length; amsgy ++) {
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.toHtmlText(userInputFieldNames[amsgy]) + ":&nbsp;</TD>");
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.toHtmlText(userInputFieldValues[amsgy]) + "&nbsp;</TD>");

                  response.println("</TR>");
                }
            response.println("</TABLE>");
            response.println("</TD>");
            } else {
            // As with the warnings, the empty cell spans two columns so the second row also stays
            // three cells wide.
            response.println("<TD COLSPAN=2>&nbsp;</TD>");
          }
        response.println("</TR></TABLE>");

            // ====== Real time comments ======
        PerformanceDataRealTimeComment[] realTimeComment = performanceData.getRealTimeComments();

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.print("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>");
            response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.print("<TD NOWRAP>&nbsp;<B>Real-Time Comments</B>&nbsp;&nbsp;&nbsp;</TD>");
// The icon runs the page's PopupTempModifyRealTimeCommentsWeblet script function. The link carries
// no parameters.
response.print("<TD><A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addRealTimeCommentIcon.gif\" WIDTH=16 HEIGHT=15 BORDER=0 TITLE=\"Add or Modify Real-Time Comment\"></A></TD>");
response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        for (int rz = 0; rz < realTimeComment.length; rz ++) {
                  // The absolute time is the test start plus the comment's offset. The offset is
                  // also shown in whole seconds: 90500 ms gives 90500 / 1000f = 90.5, which
                  // Math.round turns into 91.
                  long realCommentStamp = performanceData.getStartDate() + realTimeComment[rz].getElapsedTimeMillis();
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                              response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + ZoneTime.dateToShortString(new Date(realCommentStamp), false) + "&nbsp;("+Lib.formatElapsedSeconds(Math.round(realTimeComment[rz].getElapsedTimeMillis() / 1000f)) + ")&nbsp;</TD>");
                              response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;&quot;" + Lib.toHtmlText(realTimeComment[rz].getRealTimeComment()) + "&quot;&nbsp;</TD>");
              response.println("</TR>");
        }
          // With no comments, a single "[none]" cell is written under the two-column header.
          if (realTimeComment.length == 0) {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[none]&nbsp;</TD>");
            response.println("</TR>");
        }
        // -- final table element --
        response.println("</TABLE>");

            // ====== test sequence ======
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");

      // -- check if screenshot images are available --
      boolean screenshotImageAvailable = false;
      // Only web page records (type 0) are checked, and the loop stops at the first screenshot
      // found. The result decides whether the Test Sequence table has a second column, so the
      // header colspan and the per-row cells below depend on it.
      for (int px = 0; px < plur.length; px++) {
          if (plur[px].getDataType() == 0) {
            if (plur[px].hasScreenshotImage()) {
                screenshotImageAvailable = true;
                    break;
             }
        }
      }

        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
            // -- depending on screenshot images --
                    if (!screenshotImageAvailable) {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
            } else {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
            }
        response.println("</TR>");
          // ---- loop through all data records ----
            for (int plurIndex = 0; plurIndex < plur.length; plurIndex++) {

                switch (plur[plurIndex].getDataType()) {

                    // ---- web page call ----
                    case 0 : {
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(plur[plurIndex].getInfoText()) + "&nbsp;</TD>");


                                    // Once any page has a screenshot, every page row gets a second
                                    // cell, filled with a blank when that page has none. This
                                    // keeps all rows the same width as the COLSPAN=2 header.
                                    if (screenshotImageAvailable) {
                                      if (plur[plurIndex].hasScreenshotImage()) {
                                        ScreenshotImage screenshotImg = plur[plurIndex].getScreenshotImage();
                                        // The thumbnail height is fixed at 100 and the width is
                                        // computed from the image for that height. The same pair
                                        // is used both in the URL and in the IMG tag.
                                        int screenshotHeight = 100;
                                        int screenshotWidth = screenshotImg.calcNewWidth(screenshotHeight);

                                                        // -- generate URL for automatic WebAdminHashtableTempScreenshotImageWeblet call
                                                        String indexString = screenshotImg.calcMD5();
                                                        // The image is stored under "screenshotImage" plus
                                                        // its MD5 digest, and that same digest is passed as
                                                        // imageIndex in the URL and to the popup. The image
                                                        // weblet and the enlarge popup find the image
                                                        // through this key, so all three must use the same
                                                        // string. Images with equal digests share one key.
                                                        WebAdminHashtable.setAttribute("screenshotImage" + indexString, screenshotImg);
                                                        String urlAddressBase = "/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=" + indexString;
                                                        String urlAddress = urlAddressBase + "&height=" + screenshotHeight;

                        // image link, followed by its text description if any
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                        // The popup receives the full-size width and height from the image itself,
                        // not the thumbnail size. The index string is placed inside a
                        // single-quoted script argument.
                        response.println("<TR><TD NOWRAP><A HREF=\"javascript:PopupFullScreenshotImageWeblet('" + indexString + "'," + screenshotImg.getWidth() + "," + screenshotImg.getHeight() + ")\" TITLE=\"Enlarge Image\"><IMG SRC=\"" + urlAddress + "\" WIDTH=" + screenshotWidth + " HEIGHT=" + screenshotHeight + " BORDER=0></A></TD></TR>");
                        if (screenshotImg.getTextDescription().length() > 0) {
                            response.println("<TR><TD NOWRAP>" + Lib.toHtmlText(screenshotImg.getTextDescription()) + "</TD></TR>");
                        }
                        response.println("</TABLE></TD>");
                                       } else {
                        // -- no screenshot image
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;</TD>");
                                       }
                                     }


                                  response.println("</TR>");
                      break;
                    }

                    // ---- loop ----
                    case 1 : {
                    // A loop record at index 0 has no page row before it, so a placeholder
                    // start-page row is written first.
                    if (plurIndex == 0) {
                      // -- display as start page --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                              response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Start Page (unlabeled)&nbsp;</TD>");

                  response.println("</TR>");

                    }
            // -- check if test is incomplete --
            if ((plur[plurIndex].getFailedCount() > 0) && (plur[plurIndex].getFailureActionType() == 2) && (plur[plurIndex].getPassedCount() == 0)) {
              response.println("<TR>");
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;[ -- test incomplete -- ]&nbsp;</TD>");
                          response.println("</TR>");

            }
                        break;
                    }
                    }


          }
        response.println("</TABLE>");

        // ====== data source ======
              response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2 BGCOLOR=\"#BBBBBB\">&nbsp;<B>Data Source</B>&nbsp;</TD>");
        response.println("</TR>");
            response.println("<TR>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Test Result File:&nbsp;</TD>");
            // The file name comes from the cache item, not from the performance data.
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;" + htmlToHtml(ALRCIitem.getShortUploadFilename()) + "&nbsp;</TD>");
          response.println("</TR>");
        response.println("</TABLE>");

    }

}
