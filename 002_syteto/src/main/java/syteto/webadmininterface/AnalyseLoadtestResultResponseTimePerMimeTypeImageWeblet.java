/*
 * Builds a GIF pie chart of response time summed per media type, for one test page or for all
 * pages. Records of data type 1 from the first cached performance data set are grouped by
 * lowercased content type. Each group sums its records' average time and size and counts its URLs.
 * Groups are sorted by time, and when there are too many, the tail is folded into one "other"
 * group. Each pie piece is added under its group's media type string, and the legend later looks
 * each piece's text description up in the instance field pieChartItemMap. The image is then sent
 * inline or as a file download.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

import java.util.HashMap;

/**
 * This class draws a per mime type response time pie chart diagram.
 */
public class AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet extends GenericPieChartDiagram implements HttpdWebletInterface {

  /**
   * Up to nine named slices plus one "other" slice; a list of exactly ten groups is kept as it is.
   */
  private static final int MAX_MEDIA_TYPES_IN_PIE_CHART = 9;

  /**
   * Keyed by lowercased media type, and the same string is the label given to each pie piece,
   * because the legend finds a piece's figures by its text description.
   */
  HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem> pieChartItemMap = new HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem>();

  /**
   * ServerImage generator.
   */
  public void execute(HttpRequest req, HttpResponse res, HttpdProperties prop) throws Exception {
    // -1 selects the summary over all pages; any other value is treated as a 1-based page number,
    // since page n reads pageBreakIndexes[n - 1].
    int selectPageNumber = req.getParameterAsInt("selectPageNumber");
    boolean isSmallImage = req.getParameterAsInt("smallImage") == 1;
    String taggingCaption = null;
    if (req.getParameter("testTaggingTextB64") != null) {
      // The caption travels Base64-encoded for use in a CGI parameter, and the test tagging is
      // drawn only when the parameter is present.
      taggingCaption = Base64Decoder.decodeForCGI(req.getParameterString("testTaggingTextB64"));
    }
    String taggingBgColor = "000000";
    if (req.getParameter("testTaggingBgColor") != null) {
      taggingBgColor = req.getParameterString("testTaggingBgColor");
    }
    // Only the first element of the cached array is read below.
    PerformanceData[] perfData = super.getPerformanceDataFromCache(req);
    PerformanceDataRecord[] perfDataRecords = null;
    String chartTitlePostfix = "";
    // Get performance data for all pages or a selected page
    if (selectPageNumber == -1) {
      perfDataRecords = perfData[0].getPerformanceDataRecord();
      chartTitlePostfix = "Summary Over All Pages";
    } else {
      perfDataRecords = perfData[0].getPerformanceDataRecordsOfPage(selectPageNumber);
      int[] pageBreakIndexes = perfData[0].getPageBreakIndexes();
      // The subtitle gets the page's info text only when the page has a page break record within
      // the page break list. Otherwise the subtitle stays empty.
      if (selectPageNumber <= pageBreakIndexes.length && pageBreakIndexes[selectPageNumber - 1] != -1) {
        // For example, page 2 reads the record at pageBreakIndexes[1] and uses its info text as
        // the subtitle.
        PerformanceDataRecord perfDataRecordTestPageRecord = perfData[0].getPerformanceDataRecord(pageBreakIndexes[selectPageNumber - 1]);
        // Get test page title for page pie chart diagram
        // title
        chartTitlePostfix = perfDataRecordTestPageRecord.getInfoText();
      }
    }
    // Define image resolution and colors
    super.resize(req);
    // Created after resize(req) so the width and height follow the request.
    ServerImage serverImage = new ServerImage("ResponseTimePerMediaType", super.getWidth(), super.getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());
    if (taggingCaption != null) {
      super.drawTestTagging(serverImage, taggingCaption, taggingBgColor);
    }
    super.drawTitle(serverImage, "Cumulated Response Time per Media Type");
    super.drawSubTitle(serverImage, chartTitlePostfix, ServerImageColor.blue());
    // Small images get the shorter test parameter text so it fits.
    if (!isSmallImage) {
      super.drawInfo(serverImage, perfData[0].getTestParameterInfoText());
    } else {
      super.drawInfo(serverImage, perfData[0].getTestParameterInfoTextVerySmall());
    }
    // Must run before any addPieChartValue call below.
    super.initPieChart(serverImage, ServerImageColor.black());
    // Create a current implicit pie chart item list based on media
    // type
    for (int i = 0; i < perfDataRecords.length; i++) {
      // Only records of data type 1 are grouped; all others are skipped.
      if (perfDataRecords[i].getDataType() != 1) {
        continue;
      }
      String mimeType = perfDataRecords[i].getContentType();
      if (mimeType == null) {
        mimeType = "[no media type]";
      }
      // Lowercasing merges content types that differ only in case into one slice.
      mimeType = mimeType.toLowerCase();
      // Each record adds its own average time and size, so a group's value is a sum of per-URL
      // averages.
      long cumulatedResponseTime = perfDataRecords[i].getAverageTime();
      long cumulatedResponseSize = perfDataRecords[i].getAverageSize();
      // Records with a negative average are left out entirely, while zero still counts as a URL.
      if (cumulatedResponseTime >= 0) {
        if (this.pieChartItemMap.containsKey(mimeType)) {
          AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem item = this.pieChartItemMap.get(mimeType);
          item.cumulatedResponseTime = item.cumulatedResponseTime + cumulatedResponseTime;
          item.cumulatedResponseSize = item.cumulatedResponseSize + cumulatedResponseSize;
          item.numberOfUrls++;
        } else {
          // The constructor starts numberOfUrls at 1, and request size is always 0 here.
          AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem item = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem(mimeType, cumulatedResponseTime, 0, cumulatedResponseSize);
          this.pieChartItemMap.put(mimeType, item);
        }
      }
    }
    // Convert this.pieChartItemMap to an array so we can sort it by cumulated response time
    AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem[] pieChartItems = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem[0];
    pieChartItems = this.pieChartItemMap.values().toArray(pieChartItems);
    // Sorted descending, so the most time-consuming types come first and are the ones kept.
    AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem.sortByCumulatedResponseTime(pieChartItems);
    // If there are too many items in the pie chart, then combine
    // least important items into one 'Other' items
    if (pieChartItems.length > MAX_MEDIA_TYPES_IN_PIE_CHART + 1) {
      long cumulatedResponseTime = 0;
      long cumulatedResponseSize = 0;
      int numberOfUrls = 0;
      for (int i = MAX_MEDIA_TYPES_IN_PIE_CHART; i < pieChartItems.length; i++) {
        cumulatedResponseTime = cumulatedResponseTime + pieChartItems[i].cumulatedResponseTime;
        cumulatedResponseSize = cumulatedResponseSize + pieChartItems[i].cumulatedResponseSize;
        numberOfUrls = numberOfUrls + pieChartItems[i].numberOfUrls;
      }
      // Reduce item cache
      AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem[] reducedItems = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem[MAX_MEDIA_TYPES_IN_PIE_CHART + 1];
      for (int i = 0; i < MAX_MEDIA_TYPES_IN_PIE_CHART; i++) {
        reducedItems[i] = pieChartItems[i];
      }
      AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem item = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem("[other media types]", cumulatedResponseTime, 0, cumulatedResponseSize);
      item.numberOfUrls = numberOfUrls;
      reducedItems[MAX_MEDIA_TYPES_IN_PIE_CHART] = item;
      pieChartItems = reducedItems;
      // Reduce 'pieChartItemMap' as well
      this.pieChartItemMap = new HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem>();
      for (int i = 0; i < pieChartItems.length; i++) {
        this.pieChartItemMap.put(pieChartItems[i].mimeType, pieChartItems[i]);
      }
    }
    // Add pie chart data
    if (perfData[0].getPrxVersion().compareTo("V4.6-A") >= 0) {
      for (int i = 0; i < pieChartItems.length; i++) {
        super.addPieChartValue(pieChartItems[i].cumulatedResponseTime, pieChartItems[i].mimeType);
      }
    } else {
      serverImage.draw6x8Text("No measuring data available for tests performed earlier than version 4.6", 300, 100);
    }
    // Set pie chart item color and sort items
    super.recolorSortWithFixedList();
    // Finally draw pie chart
    super.drawPieChart();
    // After pie chart colour has been changed, also change colour in
    // the list
    ServerImagePieChartItem[] pieChartItemList = super.getPieChartPieces();
    // Runs from the last piece back; piece i sits (length - 1 - i) * 17 pixels above the base
    // line, so with three pieces piece 0 is 34 pixels higher.
    for (int i = pieChartItemList.length - 1; i >= 0; i--) {
      int xPos = super.getLB() + super.getD() + 40;
      int yPos = super.getTB() + super.getD() - 9 - ((pieChartItemList.length - 1 - i) * 17);
      serverImage.setDefaultColor(pieChartItemList[i].getColor());
      serverImage.fillRect(xPos, yPos, 9, 9);
      serverImage.setDefaultColor(ServerImageColor.black());
      serverImage.drawRect(xPos, yPos, 9, 9);
      // Draw text
      String textDescription = Lib.truncateString(pieChartItemList[i].getTextDescription(), 26, "..");
      // Padding to 26 characters keeps the numeric columns aligned, since the 6x8 font is
      // fixed-width.
      while (textDescription.length() < 26) {
        textDescription = textDescription + " ";
      }
      textDescription = textDescription + " ";
      // Cumulated response time
      String cumulatedResponseTime = Lib.formatLong(this.pieChartItemMap.get(pieChartItemList[i].getTextDescription()).cumulatedResponseTime);
      // Right-aligned to 7 characters; size uses 11 and the URL count uses 5.
      while (cumulatedResponseTime.length() < 7) {
        cumulatedResponseTime = " " + cumulatedResponseTime;
      }
      textDescription = textDescription + cumulatedResponseTime + " ms";
      textDescription = textDescription + " ";
      // Cumulated response size
      String cumulatedResponseSize = Lib.formatLong(this.pieChartItemMap.get(pieChartItemList[i].getTextDescription()).cumulatedResponseSize);
      while (cumulatedResponseSize.length() < 11) {
        cumulatedResponseSize = " " + cumulatedResponseSize;
      }
      textDescription = textDescription + cumulatedResponseSize + " bytes";
      textDescription = textDescription + " ";
      // Number of URLs
      int numberOfUrls = this.pieChartItemMap.get(pieChartItemList[i].getTextDescription()).numberOfUrls;
      String numberOfUrlsString = "" + Lib.formatInt(numberOfUrls);
      while (numberOfUrlsString.length() < 5) {
        numberOfUrlsString = " " + numberOfUrlsString;
      }
      textDescription = textDescription + numberOfUrlsString + " URL";
      // "URL" becomes "URLs" for counts above one.
      if (numberOfUrls > 1) {
        textDescription = textDescription + "s";
      }
      serverImage.draw6x8Text(textDescription, xPos + 20, yPos + 2);
    }
    // Send ServerImage back to client
    res.setContent(serverImage.getImageBytes());
    res.setAdditionalHeaderField("Expires", "0");
    res.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    res.setAdditionalHeaderField("Pragma", "no-cache");
    // The file download is taken only when the download parameter is exactly 1.
    boolean forceDownload = req.getParameterAsInt("download") == 1;
    if (!forceDownload) {
      res.setContentType("IMAGE/GIF");
    } else {
      // Response headers to force a file download even for
      // ServerImages
      res.setContent(serverImage.getImageBytes());
      // The download name comes from the cached upload file name of the first performance data
      // key.
      String uploadFilename = AnalyseLoadtestResultCache.getItem(super.getPerformanceDataKeysFromCache(req)[0]).getShortUploadFilename();
      int lastDotIndex = uploadFilename.lastIndexOf(".");
      if (lastDotIndex < 0) {
        lastDotIndex = uploadFilename.length();
      }
      // A name without a dot is used whole. For example,
      // "results.zip" becomes "results_ResponseTimePerMediaType.gif".
      String filename = uploadFilename.substring(0, lastDotIndex) + "_ResponseTimePerMediaType.gif";
      // The file name goes both into the content type and into Content-Disposition so the browser
      // saves the GIF under it.
      res.setContentType("application/force-download; name=\"" + filename + "\"");
      res.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      res.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
    }
  }
}
