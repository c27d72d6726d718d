package syteto.webadmininterface;

import java.util.Vector;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
* Bar chart of the response time per page of a load test: up to 20 pages from startPage (counted
* from 0), one bar each, with the page names as legend in the right border.
* sessionTimePerPageDiagramType 2 shows the 90% percentile of the page (pages with fewer than 5
* passed measurements have no bar), any other value the average. With imageMapName the links of
* the bars are kept in WebAdminHashtable under that name.
*/
public class SessionTimePerPageBarChartImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface {

  private static final int PAGES_PER_CHART = 20;

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String[] keys = getPerformanceDataKeysFromCache(request);
    PerformanceData[] performanceData = getPerformanceDataFromCache(request);
    boolean percentile = (request.getParameterAsInt("sessionTimePerPageDiagramType") == 2);
    int startPage = Math.max(0, request.getParameterAsInt("startPage"));
    String imageMapName = request.getParameter("imageMapName");

    resize(request);
    ServerImage image = new ServerImage("ResponseTimePerPage", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    image.drawImageBorder(ServerImageColor.black());
    drawTitle(image, percentile ? "Response Time per Page (90% Percentile)" : "Response Time per Page (Average)");

    if (performanceData.length > 0) {
      drawInfo(image, performanceData[0].getTestParameterInfoText());
      PerformanceDataRecord[] records = performanceData[0].getPerformanceDataRecord();
      Vector<Integer> pageIndexes = new Vector<Integer>();
      for (int i = 0; i < records.length; i++) {
        if (records[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK)
          pageIndexes.addElement(Integer.valueOf(i));
      }

      ServerImageBarChart barChart = initBarChart(image);
      barChart.setMaxXunit(PAGES_PER_CHART);
      int series = barChart.addSeries(null);
      int[] pageNumbers = new int[Math.max(0, Math.min(PAGES_PER_CHART, pageIndexes.size() - startPage))];
      for (int p = 0; p < pageNumbers.length; p++) {
        int recordIndex = pageIndexes.elementAt(startPage + p).intValue();
        pageNumbers[p] = startPage + p + 1;
        float seconds = pageSeconds(records, recordIndex, percentile);
        String valueText = (seconds < 0) ? null : (seconds < 10) ? Lib.formatFloat(seconds, 2) : (seconds < 100) ? Lib.formatFloat(seconds, 1) : "" + Math.round(seconds);
        String href = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=" + keys[0] + "&action=urlOverview&urlTargetIndex=" + recordIndex + "#urlTargetIndex" + recordIndex;
        barChart.addSeriesValue(series, Math.max(0f, seconds), valueText, ServerImageBarChartItemSeries.COLOR_LIST[p % ServerImageBarChartItemSeries.COLOR_LIST.length],
          href, null, "Page #" + pageNumbers[p]);

        image.setDefaultColor(ServerImageColor.black());
        image.draw5x7Text("#" + pageNumbers[p] + " " + Lib.truncateString(records[recordIndex].getInfoText(), 40, ".."), getLB() + getBW() + 30, getTB() + p * 12);
      }
      drawYValueScale(image, "Seconds");
      drawBottomBorder(image, ServerImageColor.black());
      barChart.drawBarChart();
      drawXValueScale(image, pageNumbers, 1, "#", "Page");
      if (imageMapName != null)
        WebAdminHashtable.putString(imageMapName, image.getMap(imageMapName));
    }

    response.setContent(image.getImageBytes());
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    response.setContentType("IMAGE/GIF");
  }

  /**
  * The average time of the page (the sum of the average times of its URLs, as the Total row of the
  * URL overview) or its 90% percentile time, in seconds; -1 when there is none.
  */
  private static float pageSeconds(PerformanceDataRecord[] records, int pageIndex, boolean percentile) {
    PerformanceDataRecord page = records[pageIndex];
    if (!percentile) {
      long time = 0;
      for (int i = pageIndex + 1; i < records.length && records[i].getDataType() != PerformanceDataRecord.TYPE_PAGE_BREAK; i++)
        if (records[i].getAverageTime() > 0)
          time += records[i].getAverageTime();
      return (time > 0) ? time / 1000f : -1f;
    }
    if (!page.hasMinNumberOfPassedPerformanceDataTicks(5))
      return -1f;
    try {
      long value = page.getPercentile().getPercent(90);
      return (value > 0) ? value / 1000f : -1f;
    }
    catch (ArrayIndexOutOfBoundsException e) {
      return -1f;
    }
  }

}
