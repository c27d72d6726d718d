package syteto.webadmininterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Builds HTML fragments for the load test details popup, such as links to URL overviews,
 * download scripts, image preloading and the most time-consuming URL per page table.
 */
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface
{
  /**
   * Output a HTML page footer
   */
  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }

  private static String selected(boolean flag)
  {
    if(flag == true)
      return " SELECTED";
    else
      return "";
  }

  private static String checked(boolean flag)
  {
    if(flag == true)
      return " CHECKED";
    else
      return "";
  }

  /**
   * A null input is encoded as the text "null", because of String.valueOf. UTF-8 is always
   * supported, so the empty-string fallback is not expected to run.
   */
  private static String urlEncode(String s)
  {
    try
    {
      return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }
    catch(UnsupportedEncodingException e)
    {
      return "";
    }
  }

  private static String toJavaScriptString(String s)
  {
    String str = String.valueOf(s);
    StringBuilder sb = new StringBuilder(str.length());
    for(int k = 0; k < str.length(); k++)
    {
      char c = str.charAt(k);
      if((c < 128 && Character.isLetterOrDigit(c)) || "-._:/".indexOf(c) >= 0)
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  /**
   * The NAME anchor lets links jump to "#urlTargetIndexN". The back link is optional and is added
   * Base64-encoded so it fits in one parameter.
   */
  private static String toUrlDetailsHyperIndex(HttpRequest httpRequest, int i, String backLink)
  {
    String url = httpRequest.getRequest()+"?key="+urlEncode(httpRequest.getParameter("key"))+"&action=urlDetails&urlTargetIndex="+i;
    if(backLink != null) url += "&urlTargetIndexBackLinkB64="+Base64Encoder.encodeForCGI(backLink);
    return("<A NAME=\"urlTargetIndex"+i+"\" HREF=\""+url+"\" TITLE=\"In-depth Details\">["+i+"]</A>");
  }

  private static String toUrlOverviewHyperIndex(HttpRequest httpRequest, int i, String backLink)
  {
    String url = httpRequest.getRequest()+"?key="+urlEncode(httpRequest.getParameter("key"))+"&action=urlOverview&urlTargetIndex="+i;
    if(backLink != null) url += "&urlTargetIndexBackLinkB64="+Base64Encoder.encodeForCGI(backLink);
    return("<A NAME=\"urlTargetIndex"+i+"\" HREF=\""+url+"\" TITLE=\"Display URL Overview\">["+i+"]</A>");
  }

  private static String htmlToHtml(String str)
  {
    // A null input gives an empty string instead of being passed on.
    if(str == null) return("");
    return SssiGetDataRecordDetails.htmlToHtml(str, false);
  }

  private static String percentilePageSelected(PerformanceData p, int i, int pageNumber)
  {
    // A page-break record is selected when its own index equals pageNumber. Any other record is
    // selected when the page it belongs to equals pageNumber.
    if(p.getPerformanceDataRecord(i).isValidPageBreak() == true)
    {
      if(i == pageNumber) return " SELECTED";
    }
    else
    {
      if(pageNumber == p.getPageIndexOfUrl(i)) return " SELECTED";
    }
    return "";
  }

  private static void popupDownload(HttpRequest httpRequest, HttpResponse httpResponse, String path)
  {
    // Builds an absolute URL from the request protocol and Host header. The window name is fixed,
    // so repeated downloads reuse the same small popup.
    String s = httpRequest.getProtocol()+"://"+httpRequest.getHeaderField("host")+path;
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!-- ");
    httpResponse.println("f = window.open(\""+toJavaScriptString(s)+"\", \"DownloadCSVFile\", \"width=20,height=20\");");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
  }

  /**
   * Fetches the URL from this server's own virtual host so the image is produced before the page
   * refers to it. Failures are only logged and never thrown, so page output continues.
   */
  private static void preloadImage(HttpRequest httpRequest, String url)
  {
    try
    {
      HttpTestURL httpTestURL = new HttpTestURL("http", httpRequest.getVirtualHost(), httpRequest.getVirtualPort(), "GET "+url+" HTTP/1.0\r\n\r\n", null, 30, null, null, null);
      int statusCode = httpTestURL.execute();
      if(statusCode != 200)
      {
        System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = "+statusCode);
        System.out.println(" **** INTERNAL ERROR - URL = "+url);
      }
    }
    catch(Exception e)
    {
      System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, "+e);
      System.out.println(" **** INTERNAL ERROR - URL = "+url);
    }
  }

  private void displayMostTimeConsumingUrlPerPage(HttpRequest httpRequest, HttpResponse httpResponse, String key, PerformanceData performanceData)
  {
    int i, j;
    // The key is URL-encoded once here, and every link built below reuses the encoded form.
    key = urlEncode(key);
    int[] allPageBreaks = performanceData.getPageBreakIndexes();
    PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
    String backlink = httpRequest.getRequest()+"?key="+key+"&action=responseTimePerUrlDiagram&responseTimePerUrlDiagramType=3";
    // The back link leads to this diagram view. It is Base64-encoded so its own "?" and "&" do not
    // split the outer query string.
    String backlinkB64 = Base64Encoder.encodeForCGI(backlink);

    httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    for(i=0; i<allPageBreaks.length; i++)
    {
      // The spacer row separates page groups and is left out before the first page.
      if(i > 0) httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
      int[] allValidUrlIndexesOfPage = performanceData.getValidUrlIndexesOfPage(allPageBreaks[i]);
      // detect the most time consuming URL per page
      LongValueDataPointList longValueDataPointList = new LongValueDataPointList();
      for(j=0; j<allValidUrlIndexesOfPage.length; j++)
      {
        // Negative average times mean no valid value, so those URLs are neither counted nor
        // ranked.
        if(performanceDataRecord[allValidUrlIndexesOfPage[j]].getAverageTime() >= 0)
        {
          // only urls with valid values
          longValueDataPointList.addDataPoint(allValidUrlIndexesOfPage[j], performanceDataRecord[allValidUrlIndexesOfPage[j]].getAverageTime());
        }
      }
      httpResponse.println("<TR>");
      String s1 = httpRequest.getRequest()+"?key="+key+"&action=urlOverview&urlTargetIndex="+allPageBreaks[i]+"&urlTargetIndexBackLinkB64="+backlinkB64+"#urlTargetIndex"+allPageBreaks[i];
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;<A HREF=\""+s1+"\">["+allPageBreaks[i]+"]</A>&nbsp;</TD>");

      long aggrResponseTime = performanceData.getPageTime(allPageBreaks[i]);
      if(aggrResponseTime >= 0)
      {
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(aggrResponseTime)+" ms&nbsp;</TD>");
      }
      else
      {
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">--- ms&nbsp;</TD>");
      }
      // The wording follows the count. 0 gives "contain 0 URLs", 1 gives "contain 1 URL", and 3
      // gives "contains 3 URLs: [4]..[9]". The bracketed range takes the first and last index in
      // index order.
      String s2 = "contain";
      if(longValueDataPointList.size() > 1) s2 += "s";
      String s3 = "URL";
      if(longValueDataPointList.size() != 1) s3 += "s";
      if(longValueDataPointList.size() > 1)
      {
        LongValueDataPoint[] longValueDataPointsSortByIndex = longValueDataPointList.getDataPointsSortByIndex();
        s3 += ": ["+longValueDataPointsSortByIndex[0].getIndex()+"]..["+longValueDataPointsSortByIndex[longValueDataPointsSortByIndex.length-1].getIndex()+"]";
      }
      httpResponse.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>"+Lib.toHtmlText(performanceDataRecord[allPageBreaks[i]].getInfoText())+"</B>&nbsp;&nbsp;&nbsp;"+s2+" "+longValueDataPointList.size()+" "+s3+"&nbsp;</TD>");
      httpResponse.println("</TR>");

      // Pages without any valid URL get only their header row.
      if(longValueDataPointList.size() > 0)
      {
        LongValueDataPoint[] longValueDataPointsSortByValue = longValueDataPointList.getDataPointsSortByValue();
        // Only the first entry of the value-sorted list is rendered.
        for(j=0; j<1; j++)
        {
          boolean fourMorePdtPerDiagram = performanceDataRecord[longValueDataPointsSortByValue[j].getIndex()].hasMinNumberOfPassedPerformanceDataTicks(5);
          httpResponse.println("<TR BGCOLOR=\"#EEEEEE\">");
          s1 = httpRequest.getRequest()+"?key="+key+"&action=urlOverview&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex()+"&urlTargetIndexBackLinkB64="+backlinkB64+"#urlTargetIndex"+longValueDataPointsSortByValue[j].getIndex();
          int rowspan = 1;
          // When the diagram row follows, the index cell spans both rows.
          if(fourMorePdtPerDiagram == true) rowspan = 2;
          httpResponse.println("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT ROWSPAN="+rowspan+" BGCOLOR=\"#EEEEEE\">&nbsp;<A HREF=\""+s1+"\">["+longValueDataPointsSortByValue[j].getIndex()+"]</A>&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(longValueDataPointsSortByValue[j].getValue())+" ms&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP>&nbsp;Most Time-Consuming URL of Page: <B>"+Lib.toHtmlText(performanceDataRecord[longValueDataPointsSortByValue[j].getIndex()].getInfoText())+"</B>&nbsp;</TD>");
          httpResponse.println("</TR>");
          if(fourMorePdtPerDiagram == true)
          {
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP COLSPAN=2>");
            httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4><TR>");
            int width;
            int height;

            // Data tick diagram of the individual test-run results ==============================================
            String imgUrlD = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0="+key;
            imgUrlD += "&imgUrlTragetIndex="+longValueDataPointsSortByValue[j].getIndex();
            imgUrlD += "&W="+320+"&H="+160+"&BB="+50+"&smallImage=1";
            String href = httpRequest.getRequest()+"?dataTickOutputFormat=1&action=percentile&subAction=displayDataTicks&key="+key+"&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex()+"&backlinkB64="+backlinkB64+"#urlTargetIndex"+longValueDataPointsSortByValue[j].getIndex();
            // The IMG size must match the generated image. Width is left border + 320 + right
            // border, and height is top border + 160 + 50, the BB value passed in the URL. With
            // borders 60, 20 and 10, this gives 400 x 220.
            width = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB()+320+AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();
            height = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB()+160+50;
            httpResponse.println("<TD NOWRAP><A HREF=\""+href+"\"><IMG SRC=\""+imgUrlD+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
            httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

            // Percentile diagram of the URL +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            imgUrlD = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key="+key;
            imgUrlD += "&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex();
            imgUrlD += "&W="+320+"&H="+160+"&BB="+50+"&smallImage=1";
            href = httpRequest.getRequest()+"?action=percentile&key="+key+"&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex()+"&backlinkB64="+backlinkB64+"#urlTargetIndex"+longValueDataPointsSortByValue[j].getIndex();
            width = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB()+320+AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();
            height = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB()+160+50;
            httpResponse.println("<TD NOWRAP><A HREF=\""+href+"\"><IMG SRC=\""+imgUrlD+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");

            httpResponse.println("</TR></TABLE>");
            httpResponse.println("</TD>");
            httpResponse.println("</TR>");
          }
        }
      }
    }
    httpResponse.println("</TABLE>");
  }
}
