package syteto.webadmininterface;

import syteto.appserver.FloatValueDataPoint;
import syteto.appserver.FloatValueDataPointList;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

import java.util.Vector;

/**
 * This Weblet draws the response time per URL image diagram.
 */
public class AnalyseLoadtestResultResponseTimePerUrlImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface {

  @Override
  public void execute(HttpRequest req, HttpResponse res, HttpdProperties prop) throws Exception {
    // Diagram type 1 = average, otherwise 90% percentile
    int diagramType = req.getParameterAsInt("responseTimePerUrlDiagramType");
    // -1 is mapped to the average diagram, so only an explicit value other than 1 selects the 90%
    // percentile.
    if (diagramType == -1) {
      diagramType = 1;
    }
    // When this is given, the clickable image map is stored under this name for the page to fetch.
    String imageMapName = req.getParameter("imageMapName");
    String[] keys = super.getPerformanceDataKeysFromCache(req);
    PerformanceData[] perfData = super.getPerformanceDataFromCache(req);
    PerformanceDataRecord[] perfDataRecords = perfData[0].getPerformanceDataRecord();
    super.resize(req);
    ServerImage serverImage = new ServerImage("TopTimeConsumingURLs", super.getWidth(), super.getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());
    if (diagramType == 1) {
      super.drawTitle(serverImage, "Top Time-Consuming URLs (Average)");
    } else {
      super.drawTitle(serverImage, "Top Time-Consuming URLs (90% Percentile - " + perfData[0].getPercentileUrlSamplingRate() + "% Sampling Rate)");
    }
    super.drawInfo(serverImage, perfData[0].getTestParameterInfoText());
    ServerImageBarChart barChart = super.initBarChart(serverImage);
    barChart.setMaxXunit(20);
    // Collect all response times; the top ones are added to the chart
    // later
    int seriesIndex = barChart.addSeries(null);
    FloatValueDataPointList floatValueDataPointList = new FloatValueDataPointList();
    for (int i = 0; i < perfDataRecords.length; i++) {
      // Include only valid performance data into chart
      if (!perfDataRecords[i].isValidPerformanceData()) {
        continue;
      }
      // Get average or percentile value
      long value = -1;
      if (diagramType == 1) {
        value = perfDataRecords[i].getAverageTime();
      } else {
        // Only put percentile data to the graph, if there was at least 5 data ticks
        if (perfDataRecords[i].hasMinNumberOfPassedPerformanceDataTicks(5)) {
          try {
            value = perfDataRecords[i].getPercentile().getPercent(90);
            // A non-positive percentile counts as missing.
            if (value <= 0) {
              value = -1;
            }
          } catch (ArrayIndexOutOfBoundsException e) {
            // Not enough samples to calculate the percentile; skip this URL
          }
        }
      }
      // value stays -1 for skipped URLs. Only positive times are plotted, converted to seconds, so
      // 2500 ms becomes 2.5.
      if (value > 0) {
        // The record index i is the URL number used in links and legend text, and it indexes
        // perfDataRecords again later.
        floatValueDataPointList.addDataPoint(i, value / 1000.0f);
      }
    }
    // The maximum is set only when there is data, so an empty chart keeps the bar chart's own
    // scale.
    if (floatValueDataPointList.getMaxValue() > 0) {
      barChart.setOverallMaxValue(floatValueDataPointList.getMaxValue());
    }
    // Draw Y value scale
    super.drawYValueScale(serverImage, "Seconds");
    // Draw the top time consuming URLs, sorted by value
    Vector vec = new Vector();
    FloatValueDataPoint[] arr = floatValueDataPointList.getDataPointsSortByValue();
    // One bar is drawn per color in COLOR_LIST, which caps how many URLs are shown and gives each
    // bar a distinct color.
    for (int i = 0; i < arr.length && i < ServerImageBarChartItemSeries.COLOR_LIST.length; i++) {
      String opt = null;
      String valueString;
      // The number of decimals shrinks as the value grows: 3.456 is shown as "3.46", 45.67 as
      // "45.7", and 123.4 as "123".
      if (arr[i].getValue() < 10) {
        valueString = Lib.formatFloat(arr[i].getValue(), 2);
      } else if (arr[i].getValue() < 100) {
        valueString = Lib.formatFloat(arr[i].getValue(), 1);
      } else {
        valueString = "" + Math.round(arr[i].getValue());
      }
      String href = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=" + keys[0] + "&action=urlOverview&urlTargetIndex=" + arr[i].getIndex();
      // Join both Strings, so that the back link can be
      // displayed, too
      String backlInk = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=" + keys[0] + "&action=responseTimePerUrlDiagram&responseTimePerUrlDiagramType=" + diagramType;
      // Encoding the back link keeps its own "&" and "=" from splitting into parameters of the
      // outer URL.
      String backLinkB64 = Base64Encoder.encodeForCGI(backlInk);
      href = href + "&urlTargetIndexBackLinkB64=" + backLinkB64;
      // The anchor is appended last because a fragment must follow the query string.
      href += "#urlTargetIndex" + arr[i].getIndex();
      barChart.addSeriesValue(seriesIndex, arr[i].getValue(), valueString, ServerImageBarChartItemSeries.COLOR_LIST[i], href, opt, "Display URL [" + arr[i].getIndex() + "]");
      // Store URL item list for displaying the URL
      // description...
      vec.addElement(arr[i]);
    }
    // Draw X-axis
    super.drawBottomBorder(serverImage, ServerImageColor.black());
    // Draw bar chart
    barChart.drawBarChart();
    // Draw X value scale
    int[] xIndex = new int[vec.size()];
    for (int i = 0; i < vec.size(); i++) {
      xIndex[i] = ((FloatValueDataPoint) vec.elementAt(i)).getIndex();
    }
    super.drawXValueScale(serverImage, xIndex, 1, "", "URL");
    // Draw legend (URL description for displayed bar charts) beside
    // the diagram
    int maxIndexLength = 0;
    int maxValueLength = 0;
    int maxPageLength = 0;
    for (int i = 0; i < vec.size(); i++) {
      FloatValueDataPoint item = (FloatValueDataPoint) vec.elementAt(i);
      int indexLength = ("" + item.getIndex()).length();
      int valueLength = Lib.formatFloat(item.getValue(), 3).length();
      int pageLength = ("#" + perfData[0].getPageNumber(item.getIndex())).length();
      if (indexLength > maxIndexLength) {
        maxIndexLength = indexLength;
      }
      if (valueLength > maxValueLength) {
        maxValueLength = valueLength;
      }
      if (pageLength > maxPageLength) {
        maxPageLength = pageLength;
      }
    }
    for (int i = 0; i < vec.size(); i++) {
      FloatValueDataPoint item = (FloatValueDataPoint) vec.elementAt(i);
      int xPos = super.getLB() + super.getBW() + 40;
      int yPos = super.getTB() + i * 17;
      // Color i matches the bar drawn with COLOR_LIST[i], so each legend entry pairs with its bar.
      serverImage.setDefaultColor(ServerImageBarChartItemSeries.COLOR_LIST[i % ServerImageBarChartItemSeries.COLOR_LIST.length]);
      serverImage.fillRect(xPos, yPos, 9, 9);
      serverImage.setDefaultColor(ServerImageColor.black());
      serverImage.drawRect(xPos, yPos, 9, 9);
      String textDescription = "URL " + "";
      String indexString = "" + item.getIndex();
      String padding = "";
      // Pads the index on the left. With maxIndexLength 3 and index 7, the text becomes "URL
      // [7]: ".
      while (indexString.length() + padding.length() < maxIndexLength) {
        padding = padding + " ";
      }
      textDescription = textDescription + padding + "[" + indexString + "]: ";
      // Add average / percentile value
      String valueString = Lib.formatFloat(item.getValue(), 3);
      while (valueString.length() < maxValueLength) {
        valueString = " " + valueString;
      }
      textDescription = textDescription + valueString + " sec ";
      // Now add page number
      String pageNumberString = "#" + perfData[0].getPageNumber(item.getIndex());
      while (pageNumberString.length() < maxPageLength) {
        pageNumberString = " " + pageNumberString;
      }
      textDescription = textDescription + "(Page " + pageNumberString + ")";
      // Finally add target
      String targetInfoText = perfDataRecords[item.getIndex()].getInfoText();
      // Keeps only the text from the last "/" onward, slash included. For example,
      // "/app/img/logo.gif" becomes "/logo.gif".
      int hyphenPos = targetInfoText.lastIndexOf("/");
      if (hyphenPos != -1) {
        targetInfoText = targetInfoText.substring(hyphenPos);
      }
      textDescription = textDescription + " " + targetInfoText;
      // Finally draw text
      serverImage.draw6x8Text(Lib.truncateString(textDescription, 67, ".."), xPos + 20, yPos + 2);
    }
    // Display "[not enough data collected]" text message, if all
    // values are invalid in the chart
    if (vec.size() == 0) {
      String msg = "[not enough data collected]";
      int x = super.getWidth() / 2 - serverImage.get8x8TextWidth(msg) / 2;
      serverImage.setDefaultColor(ServerImageColor.red());
      serverImage.draw8x8Text(msg, x, 53);
    }
    // Convert ServerImage drawing to imagemap; and store the drawing
    // information in WebAdminHashtable
    if (imageMapName != null) {
      // The page later fetches the map from WebAdminHashtable under the same name.
      WebAdminHashtable.putString(imageMapName, serverImage.getMap(imageMapName));
    }
    // Send ServerImage back to client
    res.setContent(serverImage.getImageBytes());
    res.setAdditionalHeaderField("Expires", "0");
    res.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    res.setAdditionalHeaderField("Pragma", "no-cache");
    // Return ServerImage response with content disposition attachment
    boolean forceDownload = req.getParameterAsInt("download") == 1;
    if (!forceDownload) {
      res.setContentType("IMAGE/GIF");
    } else {
      // Download as file
      res.setContent(serverImage.getImageBytes());
      String uploadFilename = AnalyseLoadtestResultCache.getItem(super.getPerformanceDataKeysFromCache(req)[0]).getShortUploadFilename();
      int lastDotIndex = uploadFilename.lastIndexOf(".");
      String statisticTypeDesc = "average";
      if (diagramType != 1) {
        statisticTypeDesc = "percentile90";
      }
      // The suffix keeps average and percentile downloads apart. A name without a dot is used
      // whole.
      String filename = ((lastDotIndex < 0) ? uploadFilename : uploadFilename.substring(0, lastDotIndex)) + "_TopTimeConsumingURLs_" + statisticTypeDesc + ".gif";
      res.setContentType("application/force-download; name=\"" + filename + "\"");
      res.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      res.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
    }
  }
}
