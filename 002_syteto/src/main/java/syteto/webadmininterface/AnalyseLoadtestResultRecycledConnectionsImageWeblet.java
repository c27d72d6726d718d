package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
* Pie chart of the network connections of a load test: the connections taken again from the
* socket pool (recycled) against the ones newly opened.
*/
public class AnalyseLoadtestResultRecycledConnectionsImageWeblet extends AnalyseLoadtestResultPieChartWeblet {

  String getTitle(HttpRequest request) {
    return "Recycled Network Connections";
  }

  String getDownloadSuffix() {
    return "RecycledConnections";
  }

  void addPieces(HttpRequest request, PerformanceData performanceData) {
    addPieChartValue(performanceData.getRecycledNetworkConnectionCount(),
      "Recycled Connections (" + Lib.formatLong(performanceData.getRecycledNetworkConnectionCount()) + ", "
      + Lib.formatFloat(performanceData.getRecycledNetworkConnectionRate(), 1) + "%)");
    addPieChartValue(performanceData.getNewOpenNetworkConnectionCount(),
      "New Connections (" + Lib.formatLong(performanceData.getNewOpenNetworkConnectionCount()) + ")");
  }

}
