package syteto.webadmininterface;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
* Pie chart of the failed URL calls of a load test per page: the failures of the URLs of each
* page summed up, the pages with the most failures one piece each. errorTypesDiagramType 2
* counts only the failures that fail the session, any other value all failed URL calls.
*/
public class AnalyseLoadtestResultErrorRatePerPageImageWeblet extends AnalyseLoadtestResultPieChartWeblet {

  String getTitle(HttpRequest request) {
    return (request.getParameterAsInt("errorTypesDiagramType") == 2) ? "Top Failed Pages - Session Failures" : "Top Failed Pages - All failed URL Calls";
  }

  String getDownloadSuffix() {
    return "ErrorRatePerPage";
  }

  void addPieces(HttpRequest request, PerformanceData performanceData) {
    boolean sessionFailuresOnly = (request.getParameterAsInt("errorTypesDiagramType") == 2);
    PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
    Vector<long[]> pages = new Vector<long[]>(); // { page record index, page number, failures }
    long[] page = null;
    for (int i = 0; i < records.length; i++) {
      if (records[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {
        page = new long[] { i, pages.size() + 1, 0 };
        pages.addElement(page);
      }
      else if ((page != null) && (records[i].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA)) {
        page[2] += AnalyseLoadtestResultErrorRatePerUrlImageWeblet.failures(records[i], sessionFailuresOnly);
      }
    }
    long[][] failedPages = new long[pages.size()][];
    int count = 0;
    for (int i = 0; i < pages.size(); i++) {
      if (pages.elementAt(i)[2] > 0)
        failedPages[count++] = pages.elementAt(i);
    }
    failedPages = Arrays.copyOf(failedPages, count);
    Arrays.sort(failedPages, new Comparator<long[]>() {
      public int compare(long[] a, long[] b) {
        return Long.compare(b[2], a[2]);
      }
    });
    for (int i = 0; (i < failedPages.length) && (i < ServerImagePieChartItemList.COLOR_LIST.length); i++) {
      long failed = failedPages[i][2];
      addPieChartValue(failed, "Page #" + failedPages[i][1] + ": " + records[(int)failedPages[i][0]].getInfoText()
        + " (" + failed + " Error" + ((failed > 1) ? "s" : "") + ")");
    }
  }

}
