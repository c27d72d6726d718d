package syteto.webadmininterface;

import java.util.Arrays;
import java.util.Comparator;

import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
* Pie chart of the failed URL calls of a load test per URL: the URLs with the most failures,
* one piece each. errorTypesDiagramType 2 counts only the failures that fail the session
* (URLs with failure action type 1 left out), any other value all failed URL calls.
*/
public class AnalyseLoadtestResultErrorRatePerUrlImageWeblet extends AnalyseLoadtestResultPieChartWeblet {

  String getTitle(HttpRequest request) {
    return (request.getParameterAsInt("errorTypesDiagramType") == 2) ? "Top Failed URLs - Session Failures" : "Top Failed URLs - All failed URL Calls";
  }

  String getDownloadSuffix() {
    return "ErrorRatePerUrl";
  }

  void addPieces(HttpRequest request, PerformanceData performanceData) {
    final boolean sessionFailuresOnly = (request.getParameterAsInt("errorTypesDiagramType") == 2);
    final PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
    Integer[] urls = new Integer[records.length];
    int count = 0;
    for (int i = 0; i < records.length; i++) {
      if ((records[i].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA) && (failures(records[i], sessionFailuresOnly) > 0))
        urls[count++] = Integer.valueOf(i);
    }
    urls = Arrays.copyOf(urls, count);
    Arrays.sort(urls, new Comparator<Integer>() {
      public int compare(Integer a, Integer b) {
        return Long.compare(failures(records[b.intValue()], sessionFailuresOnly), failures(records[a.intValue()], sessionFailuresOnly));
      }
    });
    for (int i = 0; (i < urls.length) && (i < ServerImagePieChartItemList.COLOR_LIST.length); i++) {
      PerformanceDataRecord record = records[urls[i].intValue()];
      long failed = failures(record, sessionFailuresOnly);
      addPieChartValue(failed, "[" + urls[i] + "] " + record.getInfoText() + " (" + failed + " Error" + ((failed > 1) ? "s" : "") + ")");
    }
  }

  static long failures(PerformanceDataRecord record, boolean sessionFailuresOnly) {
    if (sessionFailuresOnly && (record.getFailureActionType() == 1))
      return 0;
    return record.getFailedCount();
  }

}
