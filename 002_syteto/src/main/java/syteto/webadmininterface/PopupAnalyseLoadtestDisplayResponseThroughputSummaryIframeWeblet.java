/*
 * Renders a small summary page that reloads itself and reports three figures from
 * WebAdminHashtable: how many chart-loaded attributes exist, the average of the
 * insufficient-throughput rates, and what share of loaded charts exceeded the maximum acceptable
 * response time. The counts come only from how many attribute names carry each prefix, and only
 * the rates are read as values. Because the page reloads every 2.5 seconds, the figures follow
 * attributes as they are added or cleared elsewhere.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

public class PopupAnalyseLoadtestDisplayResponseThroughputSummaryIframeWeblet implements HttpdWebletInterface {

  // ----------------------------- interface ---------------------------------

  public void execute(HttpRequest         request,
                      HttpResponse        response,
                      HttpdProperties     htdocsConfig ) throws Exception {

  // -------------------------------- begin --------------------------------

  response.println("<HTML>");
  response.println("<HEAD>");
  response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  response.println("</HEAD>");
  response.println( SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ",
                      request
                    ) );

  // reload every 2500 milliseconds
  response.println("<script type=\"text/javascript\">");
  response.println("<!--");
  // reload(true) asks the browser to fetch the page from the server instead of its cache.
  response.println("setTimeout(\"location.reload(true);\",2500);");
  response.println("// -->");
  response.println("</script>");

  // show overall result
  String[] allRateImageLoaded = WebAdminHashtable.getAttributeNamesStartWith("ThroughputRateImageLoaded_");
  String[] allInsufficientRate = WebAdminHashtable.getAttributeNamesStartWith("InsufficientThroughputRate_");
  String[] allMaxAcceptExceeded = WebAdminHashtable.getAttributeNamesStartWith("MaxAcceptableResponseTimeExceeded_");

  String summaryCssClass = "blackBorderStandard2";

  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");

  // number of images loaded
  response.println("<TR>");
  response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">Number of Loaded Charts:</TD>");
  response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">"+ Lib.formatInt(allRateImageLoaded.length) +"</TD>");
  response.println("</TR>");

  // average insufficient throughput rate
  float averageInsufficientThroughputRate = calculateAverageInsufficientThroughputRate(allInsufficientRate);
  response.println("<TR>");
  response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">Average Insufficient Throughput Rate:</TD>");
  // A negative result means no valid rate exists yet, which is shown as ---%.
  if(averageInsufficientThroughputRate >= 0) {
    response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">"+ Lib.formatFloat(averageInsufficientThroughputRate, 1) +"%</TD>");
  }
  else {
    response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">---%</TD>");
  }
  response.println("</TR>");

  // max acceptable response time exceeded
  float exceededPercent = 0f;
  // For example, 8 loaded charts with 2 exceeded entries give 25.0%. With no loaded charts the
  // value stays 0, which avoids dividing by zero.
  if(allRateImageLoaded.length > 0) exceededPercent = ((float) allMaxAcceptExceeded.length * 100f) / (float) allRateImageLoaded.length;
  response.println("<TR>");
  response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">Maximum Acceptable Response Time Exceeded:</TD>");
  response.println("<TD NOWRAP class=\""+ summaryCssClass +"\">"+ Lib.formatFloat(exceededPercent, 1) +"%</TD>");
  response.println("</TR>");

  response.println("</TABLE>");

  // end
  response.println("</BODY>");
  response.println("</HTML>");

  }

  // ----------------------------- helper ------------------------------------

  private float calculateAverageInsufficientThroughputRate(String[] allInsufficientRate) {
    // Reads each named attribute as a float, with -1 when it is missing. Negative values are
    // skipped, so rates 10, 30 and -1 give a size of 2 and a sum of 40, which averages to 20.0. If
    // no valid rate is found, it returns -1.
    int size = 0;
    float sum = 0;
    for(int i=0; i<allInsufficientRate.length; i++) {
      float rate = WebAdminHashtable.getFloat(allInsufficientRate[i], -1);
      // count only valid (non-negative) rates
      if(rate >= 0) {
        size++;
        sum += rate;
      }
    }
    if ( size == 0 ) {
      // no value yet
      return -1;
    }
    return sum / (float) size;
  }

}
