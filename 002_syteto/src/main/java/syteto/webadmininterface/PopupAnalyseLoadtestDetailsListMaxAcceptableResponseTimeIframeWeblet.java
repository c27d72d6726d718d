/*
 * Renders an iframe table of a cached loadtest's page records (type 0) and URL records (type 1).
 * Each row shows the record's index, its maximum acceptable response time, the percentage of calls
 * within that limit, and its info text. The row at "targetIndex" is marked with an arrow and a
 * dark blue info cell. Clicking a row's time calls the page's SelectTargetIndex script. It loads
 * the modify iframe in the parent for that record and reloads this list with the new index, so
 * both frames stay on the same record. Finally a script scrolls the selected row into view.
 */
package syteto.webadmininterface;

import java.net.URLEncoder;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.SimplePageStatistic;
import syteto.utils.SimpleUrlStatistic;

public class PopupAnalyseLoadtestDetailsListMaxAcceptableResponseTimeIframeWeblet implements HttpdWebletInterface {


  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String key = request.getParameter("key");
    int targetIndex = request.getParameterAsInt("targetIndex");
    String urlKey = URLEncoder.encode(String.valueOf(key), "UTF-8");

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");

    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));

    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("function SelectTargetIndex(targetIndex) {");
    // The parent frame must contain a frame named ModifyMaxAcceptIframe, or this assignment fails
    // in the browser.
    response.println("parent.ModifyMaxAcceptIframe.location.href = '/syteto/webadmininterface/PopupAnalyseLoadtestDetailsModifyMaxAcceptableResponseTimeIframeWeblet?key=" + urlKey + "&targetIndex=' + targetIndex;");
    // This iframe reloads at the path returned by request.getRequest() with the new targetIndex,
    // which moves the arrow and highlight.
    response.println("window.location.href = '" + request.getRequest() + "?key=" + urlKey + "&targetIndex=' + targetIndex;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");

    // An unknown or expired key yields no cache item; the page is then closed early with a
    // placeholder text.
    AnalyseLoadtestResultCacheItem analyseLoadtestResultCacheItem = AnalyseLoadtestResultCache.getItem(key);
    if (analyseLoadtestResultCacheItem == null) {
      response.println("[no loadtest result detail]");
      response.println("</BODY>");
      response.println("</HTML>");
      return;
    }

    PerformanceData performanceData = analyseLoadtestResultCacheItem.getPerformanceData();
    PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
    for (int i = 0; i < performanceDataRecord.length; i++) {
      // Records of any other type are skipped, but i still counts them, so the shown indexes are
      // positions in the full record array and may have gaps.
      switch (performanceDataRecord[i].getDataType()) {
        case 0:
          // page record
          SimplePageStatistic simplePageStatistic = new SimplePageStatistic(performanceData, i);

          // The DataRecord_ id is what the scroll script at the end looks up.
          response.println("<TR ID=\"DataRecord_" + i + "\">");
          response.print("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallTextBgBlue\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          if (i == targetIndex) {
            response.print("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10></TD>");
            response.print("<TD>&nbsp;</TD>");
          }
          response.print("<TD class=\"smallFormText\">[" + i + "]</TD>");
          response.println("</TR></TABLE></TD>");

          // A negative limit means no limit and shows "[accept any]", e.g. -1; a limit of 2500
          // shows as 2500 formatted by Lib.formatLong followed by " ms".
          String maxAcceptableResponseTimeString = "[accept any]";
          if (performanceDataRecord[i].getMaxAcceptableResponseTime() >= 0) {
            maxAcceptableResponseTimeString = Lib.formatLong(performanceDataRecord[i].getMaxAcceptableResponseTime()) + " ms";
          }
          // The index is passed to SelectTargetIndex as a string and only appended to URLs, so
          // quoting it has no effect on the request.
          response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallTextBgBlue\"><A HREF=\"javascript:SelectTargetIndex('" + i + "')\" class=\"smallFormText\">" + maxAcceptableResponseTimeString + "</A></TD>");

          // The acceptable share comes from SimplePageStatistic for this record and is shown with
          // one decimal place.
          response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallTextBgBlue\">" + Lib.formatFloat(simplePageStatistic.getAcceptablePageCallsPercentage(), 1) + "%</TD>");

          if (i == targetIndex) {
            response.println("<TD NOWRAP class=\"blackBorderSmallTextBgDarkBlue\">" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</TD>");
          }
          else {
            response.println("<TD NOWRAP class=\"blackBorderSmallTextBgBlue\">" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</TD>");
          }
          response.println("</TR>");
          break;

        case 1:
          // URL record
          SimpleUrlStatistic simpleUrlStatistic = new SimpleUrlStatistic(performanceData, i);

          response.println("<TR ID=\"DataRecord_" + i + "\">");
          response.print("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallTextBgOrange\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          if (i == targetIndex) {
            response.print("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10></TD>");
            response.print("<TD>&nbsp;</TD>");
          }
          response.print("<TD class=\"smallFormText\">[" + i + "]</TD>");
          response.println("</TR></TABLE></TD>");

          // The variable is only reassigned here because its declaration in case 0 is in scope for
          // the whole switch block.
          maxAcceptableResponseTimeString = "[accept any]";
          if (performanceDataRecord[i].getMaxAcceptableResponseTime() >= 0) {
            maxAcceptableResponseTimeString = Lib.formatLong(performanceDataRecord[i].getMaxAcceptableResponseTime()) + " ms";
          }
          response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallTextBgOrange\"><A HREF=\"javascript:SelectTargetIndex('" + i + "')\" class=\"smallFormText\">" + maxAcceptableResponseTimeString + "</A></TD>");

          // URL rows take their percentage from SimpleUrlStatistic and use orange cells instead of
          // blue.
          response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallTextBgOrange\">" + Lib.formatFloat(simpleUrlStatistic.getAcceptableCallsPercentage(), 1) + "%</TD>");

          // The selected row's info cell is dark blue for both record types, so the highlight
          // looks the same for pages and URLs.
          if (i == targetIndex) {
            response.println("<TD NOWRAP class=\"blackBorderSmallTextBgDarkBlue\">" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</TD>");
          }
          else {
            response.println("<TD NOWRAP class=\"blackBorderSmallTextBgOrange\">" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</TD>");
          }
          response.println("</TR>");
          break;

        default:
          break;
      }
    }
    response.println("</TABLE>");

    // automatically scroll to selected targetIndex
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // The lookup finds a row only when targetIndex is the index of a rendered page or URL record.
    // scrollIntoView(true) then aligns that row's top with the iframe's visible area after a
    // one-second delay.
    response.println("window.setTimeout(\"document.getElementById('DataRecord_" + targetIndex + "').scrollIntoView(true)\", 1000);");
    response.println("// -->");
    response.println("</script>");

    response.println("</BODY>");
    response.println("</HTML>");
  }


}
