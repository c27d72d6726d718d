package syteto.webadmininterface;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class represents an items in a performance test per mime type pie chart diagram.
 */
public class AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem {

  public String mimeType = null;

  public long cumulatedResponseTime = 0;

  /**
   * This is set only through the constructor, and the weblet always passes 0.
   */
  public long cumulatedRequestSize = 0;

  public long cumulatedResponseSize = 0;

  public int numberOfUrls = 0;

  public AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem(String mimeType, long cumulatedResponseTime, long cumulatedRequestSize, long cumulatedResponseSize) {
    // Copies the string, so a null mimeType throws here.
    this.mimeType = new String(mimeType);
    this.cumulatedResponseTime = cumulatedResponseTime;
    this.cumulatedRequestSize = cumulatedRequestSize;
    this.cumulatedResponseSize = cumulatedResponseSize;
    // A new item stands for one URL. Callers increment the count for each further URL.
    this.numberOfUrls = 1;
  }

  /**
   * Sort per mime type table descending by cumulated response time (it is unsorted, because we add new mime types from the performance data records as they are).
   */
  public static void sortByCumulatedResponseTime(AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem[] items) {
    // Sorts in descending order of cumulated response time. Ties return 0, and Arrays.sort on
    // objects is stable, so equal items keep their input order.
    Arrays.sort(items, new Comparator() {
      public int compare(Object a, Object b) {
        AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem aMimeType;
        aMimeType = (AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem) a;
        AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem bMimeType;
        bMimeType = (AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem) b;
        if (aMimeType.cumulatedResponseTime > bMimeType.cumulatedResponseTime) {
          return -1;
        } else if (aMimeType.cumulatedResponseTime < bMimeType.cumulatedResponseTime) {
          return 1;
        } else {
          return 0;
        }
      }
    });
  }
}
