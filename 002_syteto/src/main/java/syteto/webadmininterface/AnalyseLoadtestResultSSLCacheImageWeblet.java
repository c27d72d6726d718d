package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
* Pie chart of the SSL sessions of a load test: the sessions taken again from the SSL session
* cache against the ones newly created by a full handshake.
*/
public class AnalyseLoadtestResultSSLCacheImageWeblet extends AnalyseLoadtestResultPieChartWeblet {

  String getTitle(HttpRequest request) {
    return "SSL Session Cache";
  }

  String getDownloadSuffix() {
    return "SSLCache";
  }

  void addPieces(HttpRequest request, PerformanceData performanceData) {
    addPieChartValue(performanceData.getSSLSessionReuseCount(),
      "Reused SSL Sessions (" + Lib.formatLong(performanceData.getSSLSessionReuseCount()) + ")");
    addPieChartValue(performanceData.getSSLSessionCreateCount(),
      "New SSL Sessions (" + Lib.formatLong(performanceData.getSSLSessionCreateCount()) + ")");
  }

}
