/*
 * Builds the HTML popup that shows live error snapshots of a running load test job. It decodes the
 * request parameters and fetches the job's performance data records from the execution agent over
 * the network. It then writes a header, the newest type-0 record's info text, a static note and
 * two iframes. The iframes pass the same parameters on to the summary and detail weblets.
 * htmlHeader must come before any body output, and htmlFooter closes the document on both the
 * no-data path and the normal path.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopupDirectoryNavigatorDisplayLiveErrorWeblet implements HttpdWebletInterface 
{





  public void execute(HttpRequest request, HttpResponse response, HttpdProperties staticProperties) throws Exception
  {

    String filePathB64 = request.getParameter("filePathB64");
    // The decoded path becomes a File whose name gives the class name. The Base64 text itself, not
    // the decoded path, is what gets forwarded to the iframes.
    String filePath = new Base64Decoder(filePathB64, true).processString();
    String action = request.getParameterString("action");
    long execAgentId = -1;
    String execAgentIdParam = request.getParameter("execAgentId");
    if (execAgentIdParam != null)
    {
      // When the parameter is absent the id stays -1; a non-numeric value makes Long.valueOf throw
      // NumberFormatException before any output is written.
      execAgentId = Long.valueOf(execAgentIdParam);
    }
    int jobId = request.getParameterAsInt("jobId");
    String programParamsB64 = request.getParameterString("programParamsB64");
    String programParams = new Base64Decoder(programParamsB64, true).processString();

    File file = new File(filePath);

    String name = file.getName();
    // For a zip archive the class name stored in the archive replaces the file name. The
    // six-character cut below then turns, for example, "MyTest.class" into "MyTest"; a name
    // shorter than six characters would throw StringIndexOutOfBoundsException.
    if (PopupDirectoryNavigatorMime.isZipFile(name))
    {
      name = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file).getClassName();
    }

    // name without the 6 character file extension ...
    String className = name.substring(0, name.length() - 6);
    // These indices address performanceDataRecords directly in the loops below, so the start and
    // end must lie inside the returned array. A selected index of -1 means nothing is selected
    // yet.
    int dataRecordIndexStart = request.getParameterAsInt("dataRecordIndexStart");
    int dataRecordIndexEnd = request.getParameterAsInt("dataRecordIndexEnd");
    int selectedDataRecordIndex = request.getParameterAsInt("selectedDataRecordIndex");
    int selectedFailureIndex = request.getParameterAsInt("selectedFailureIndex");

    // header preparation
    htmlHeader(request, response, jobId);

    // get the data item of the execution agent
    ExecAgentConnectDataItem execagent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
    //
    // create a network client for the execution agent
    ExecAgentNetCmd loadtestProgram = new ExecAgentNetCmd(execagent);

    // A null result means the agent has no real-time data for this job; every other path assumes a
    // non-null array.
    PerformanceDataRecord[] performanceDataRecords = loadtestProgram.getJobPerformanceDataRecords(jobId, false, false, false, false);
    if (performanceDataRecords == null)
    {

      // output ...
      response.println("<B>[No Real-Time Data]</B>");

      // The footer is written before the early return so the page still ends with closed BODY and
      // HTML tags.
      htmlFooter(response);
      return;
    }

    //
    // display the latest Remark data ...
    for (int i=dataRecordIndexStart; i>=0; i--)
    {
      // The loop walks backwards from dataRecordIndexStart and stops at the first type-0 record,
      // so only the nearest one at or before the start is shown. For example, with start 5 and
      // type-0 records at 3 and 1, only record 3 is printed; if none exists, nothing is printed.
      if (performanceDataRecords[i].getDataType() == 0)
      {

        // output ...
        response.println("&nbsp;<B>" + Lib.toHtmlText(performanceDataRecords[i].getInfoText()) + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(" + Lib.toHtmlText(execagent.getDescription()) + ")</B><BR>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        break;
      }
    }

    // the static text
    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
    response.println("<TR>");

    // The note's links call PopupHelpAnalyse and PopupHelpAcquire, which htmlHeader defines in the
    // page's script block.
    response.println("<TD NOWRAP WIDTH=795 CLASS=\"smallFormText\" style=\"border-width: 1px; border-color:#999999; border-style: solid; padding-left: 4px; padding-right: 4px;\" >Note: the error snapshots are directly extracted at real time from the running load test job and no longer available in this window when the job has been completed.");
    response.println("The collected job statistics and the (same) error snapshots can be displayed in the <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAnalyse()\">Analyse Load Test</A> menu after the load test result data have been <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAcquire()\">acquired</A>.</TD>");
    response.println("</TR>");

    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

    // if "unspecified" use the first error sample and its first failure this is the default after start
    if (selectedDataRecordIndex == -1)
    {
      // The default scans the window in ascending order and takes the first type-1 record with at
      // least one failure, starting at failure 0. For example, in window 2..6, with record 3 being
      // type 1 with no failures and record 4 being type 1 with 2 failures, record 4 is chosen. If
      // nothing matches, -1 is passed on to both iframes.
      for (int i=dataRecordIndexStart; i<=dataRecordIndexEnd; i++)
      {
        if (performanceDataRecords[i].getDataType() == 1)
        {
          if (performanceDataRecords[i].getFailedCount() > 0)
          {
            selectedDataRecordIndex = i;
            selectedFailureIndex = 0;
            break;
          }
        }
      }
    }

    // iframe for the SnapshotLiveError
    String sumIframeUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet"
        + "?filePathB64=" + urlParam(filePathB64)
        + "&action=" + urlParam(action)
        + "&execAgentId=" + execAgentId
        + "&jobId=" + jobId
        + "&programParamsB64=" + urlParam(programParamsB64)
        + "&dataRecordIndexStart=" + dataRecordIndexStart
        + "&dataRecordIndexEnd=" + dataRecordIndexEnd
        + "&selectedDataRecordIndex=" + selectedDataRecordIndex
        + "&selectedFailureIndex=" + selectedFailureIndex;

    // This summary frame receives the full index window plus the current selection, so it can list
    // every error sample and mark the selected one.
    response.println("<IFRAME SRC=\"" + sumIframeUrl + "\" WIDTH=\"98%\" HEIGHT=\"160\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"OverviewLiveErrorIframeWeblet\"></IFRAME><BR>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

    // iframe for the SelectedLiveError
    String detIframeUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet"
        + "?filePathB64=" + urlParam(filePathB64)
        + "&action=" + urlParam(action)
        + "&execAgentId=" + execAgentId
        + "&jobId=" + jobId
        + "&programParamsB64=" + urlParam(programParamsB64)
        + "&dataRecordIndex=" + selectedDataRecordIndex
        + "&failureInfoIndex=" + selectedFailureIndex;

    // The detail frame gets only the selected record and failure, under the parameter names
    // dataRecordIndex and failureInfoIndex instead of the selected* names used for the summary
    // frame.
    response.println("<IFRAME SRC=\"" + detIframeUrl + "\" WIDTH=\"98%\" HEIGHT=\"59%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"SelectedLiveErrorIframeHref\"></IFRAME><BR>");

    // footer preparation
    htmlFooter(response);
  }

  /**
   * Writes everything up to and including the opening BODY tag, the popup's script functions and
   * the title bar with Help and Close icons. The job id appears in both the window title and the
   * visible heading.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response, int jobId) throws IOException
  {
    response.println("<HTML>");
    response.println("<HEAD>");
    // The declared charset is ISO-8859-1, so characters outside Latin-1 in the agent description
    // or info text depend on Lib.toHtmlText for their output.
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Job " + jobId + " Error Snapshots</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Brings the popup window to the front each time the page loads or reloads.
    response.println("window.focus();");
    response.println("");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeErrorSnapshot.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpAnalyse() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpAcquire() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringLoadtestResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("");
    response.println("function PopupWindowClose() {");
    // Focuses the opener only while it still exists and is open; returning false stops the browser
    // from following the javascript link.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Job " + jobId + " - Real-Time Error Snapshots - Sorted by Time</SPAN></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");

    response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");
  }

  /**
   * Base64 can contain '+', '/' and '='. Without encoding, '+' would be read back as a space when
   * the iframe URL's query string is parsed. A null value comes back as null, and the string
   * concatenation then inserts the text "null".
   */
  private static String urlParam(String value) throws UnsupportedEncodingException
  {
    if (value == null)
    {
      return null;
    }
    return URLEncoder.encode(value, "UTF-8");
  }

  /**
   * Closes the BODY and HTML tags opened by htmlHeader, so it must be the last output on every
   * path.
   */
  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
