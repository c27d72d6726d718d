package syteto.webadmininterface;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

import java.io.IOException;

/**
 * The popup of the "Compare" button of AnalyseLoadtestResultWeblet: the results selected there
 * (key_0, key_1, ...) shown as load curves over the users (suggestFinalDiagramType=1) or side by
 * side, each with its own time diagrams (suggestFinalDiagramType=2). The selection and the type
 * are kept for the result list.
 */
public class AnalyseLoadtestResultDiagramWeblet implements HttpdWebletInterface
{
   /** the load curves: weblet, image map name */
   private final static String[][] LOAD_CURVES = {
      { "AnalyseLoadtestResultSessionImageWeblet", "ImageMapCompareSessionTime" },
      { "AnalyseLoadtestResultErrorImageWeblet", "ImageMapCompareSessionFailures" },
      { "AnalyseLoadtestResultNetworkImageWeblet", "ImageMapCompareNetwork" },
      { "AnalyseLoadtestResultNumberOfLoopsCurveWeblet", "ImageMapCompareLoops" },
      { "AnalyseLoadtestResultOutstandingRequestsCurveWeblet", "ImageMapCompareOutstandingRequests" },
   };

   /** the time diagrams shown per result in the comparison */
   private final static String[] COMPARISON_DIAGRAMS = {
      "AnalyseLoadtestResultAvSessionImageWeblet",
      "AnalyseLoadtestResultWebtransactionRateImageWeblet",
      "AnalyseLoadtestResultOutstandingRequestsImageWeblet",
      "AnalyseLoadtestResultNumberOfLoopsImageWeblet",
      "AnalyseLoadtestResultAvNetworkConnectImageWeblet",
      "AnalyseLoadtestResultTotalNetworkImageWeblet",
   };

   public void execute(HttpRequest request, HttpResponse response, HttpdProperties webadminProperties) throws Exception
   {
      int diagramType = request.getParameterAsInt("suggestFinalDiagramType");
      if ((diagramType == AnalyseLoadtestResultWeblet.DIAGRAM_TYPE_LOAD_CURVE) || (diagramType == AnalyseLoadtestResultWeblet.DIAGRAM_TYPE_COMPARISION_BAR))
      {
         WebAdminHashtable.putInt("suggestFinalDiagramType", diagramType);
      }
      else
      {
         diagramType = WebAdminHashtable.getInt("suggestFinalDiagramType", AnalyseLoadtestResultWeblet.DIAGRAM_TYPE_COMPARISION_BAR);
      }

      // the selected results, in the order of the list
      StringBuffer keyParams = new StringBuffer();
      StringBuffer selectedKeys = new StringBuffer();
      AnalyseLoadtestResultCacheItem cache[] = AnalyseLoadtestResultCache.getCache();
      for (int idx=0; idx<cache.length; idx++)
      {
         for (int k=0; k<cache.length; k++)
         {
            if (cache[idx].getKey().equals(request.getParameter("key_" + k)))
            {
               keyParams.append("&key_" + idx + "=" + cache[idx].getKey());
               selectedKeys.append((selectedKeys.length() == 0) ? "" : ",").append(cache[idx].getKey());
               break;
            }
         }
      }
      WebAdminHashtable.putString("selectedFinalPerformanceKeys", selectedKeys.toString());

      htmlHeader(request, response);

      if (selectedKeys.length() == 0)
      {
         response.println("<B>[no load test result selected]</B>");
         htmlFooter(response);
         return;
      }

      if (diagramType == AnalyseLoadtestResultWeblet.DIAGRAM_TYPE_LOAD_CURVE)
      {
         response.println("<FONT SIZE=+2 style=\"font-size: 15pt\"><B>Load Curves</B></FONT><P>");
         response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=10>");
         for (int i=0; i<LOAD_CURVES.length; i++)
         {
            String imageWebletUrl = "/syteto/webadmininterface/" + LOAD_CURVES[i][0] + "?" + keyParams.substring(1);
            String downloadWebletUrl = imageWebletUrl + "&download=1";
            imageWebletUrl = imageWebletUrl + "&imageMapName=" + LOAD_CURVES[i][1];
            PopupAnalyseLoadtestDetailsWeblet.preloadImage(request, imageWebletUrl);

            response.println(((i % 2) == 0) ? "<TR>" : "");
            response.println("<TD VALIGN=TOP>");
            response.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + GenericDiagram.WIDTH + " HEIGHT=" + GenericDiagram.HEIGHT + " usemap=\"#" + LOAD_CURVES[i][1] + "\" BORDER=0>");
            String imageMapHtml = WebAdminHashtable.getString(LOAD_CURVES[i][1], null);
            if (imageMapHtml != null)
            {
               response.println(imageMapHtml);
            }
            response.println("<BR><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A>");
            response.println("</TD>");
            response.println(((i % 2) == 1) ? "</TR>" : "");
         }
         response.println("</TABLE>");
      }
      else
      {
         response.println("<FONT SIZE=+2 style=\"font-size: 15pt\"><B>Test Result Comparison</B></FONT><P>");
         String[] keys = selectedKeys.toString().split(",");
         for (int i=0; i<keys.length; i++)
         {
            PerformanceData pData = AnalyseLoadtestResultCache.getItem(keys[i]).getPerformanceData();
            String testTaggingTextB64 = Base64Encoder.encodeForCGI("Test [" + (i + 1) + "]");
            String bgColor = ServerImageBarChartItemSeries.COLOR_LIST[i % ServerImageBarChartItemSeries.COLOR_LIST.length].toString();

            response.println("<B>Test [" + (i + 1) + "]: <A HREF=\"javascript:PopupWindowAnalyseLoadtestDetails('" + keys[i] + "', 'urlOverview')\">" + Lib.toHtmlText(pData.getInfoText()) + "</A>"
                             + "&nbsp;&nbsp;&nbsp;" + pData.getParallelUsers() + " User</B><BR>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
            for (int d=0; d<COMPARISON_DIAGRAMS.length; d++)
            {
               String imageWebletUrl = "/syteto/webadmininterface/" + COMPARISON_DIAGRAMS[d] + "?key_0=" + keys[i]
                                       + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor;
               response.println(((d % 3) == 0) ? "<TR>" : "");
               response.println("<TD><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=330 HEIGHT=210 BORDER=0></TD>");
               response.println(((d % 3) == 2) ? "</TR>" : "");
            }
            response.println("</TABLE><P>");
         }
      }
      htmlFooter(response);
   }

   private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
   {
      response.println("<HTML>");
      response.println("<HEAD>");
      response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
      response.println("<TITLE>PRX: Analyse Loadtest Results (Compare)</TITLE>");
      response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
      response.println("</HEAD>");
      response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

      // the image maps of the load curves open the details of the clicked result
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("function PopupWindowAnalyseLoadtestDetails(itemKey, action) {");
      response.println("  F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=\" + action, \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      response.println("}");
      response.println("function PopupWindowAnalyseLoadtestAvSessTimeDetails(itemKey) { PopupWindowAnalyseLoadtestDetails(itemKey, \"avSessionTimeDiagram\"); }");
      response.println("function PopupWindowAnalyseLoadtestSessionFailuresWeblet(itemKey) { PopupWindowAnalyseLoadtestDetails(itemKey, \"sessionFailureDiagram\"); }");
      response.println("function PopupWindowAnalyseLoadtestTotNetDetails(itemKey) { PopupWindowAnalyseLoadtestDetails(itemKey, \"totNetworkThroughputDiagram\"); }");
      response.println("function PopupWindowAnalyseLoadtestCompletedLoopsDetails(itemKey) { PopupWindowAnalyseLoadtestDetails(itemKey, \"numberOfLoops\"); }");
      response.println("function PopupWindowAnalyseLoadtestOutstandingRequestsWeblet(itemKey) { PopupWindowAnalyseLoadtestDetails(itemKey, \"outstandingRequestsDiagram\"); }");
      response.println("// -->");
      response.println("</script>");
   }

   private void htmlFooter(HttpResponse response)
   {
      response.println("</BODY>");
      response.println("</HTML>");
   }

}
