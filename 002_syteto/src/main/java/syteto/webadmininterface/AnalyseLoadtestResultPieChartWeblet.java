package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
* The base of the pie chart weblets of the result details: a pie of the values that the
* subclass adds for the first result of the key_... parameters, with a legend in the right
* border (the details page sets it with RB), sent as GIF, or as download with download=1.
*/
abstract class AnalyseLoadtestResultPieChartWeblet extends GenericPieChartDiagram implements HttpdWebletInterface {

  /** the title of the chart */
  abstract String getTitle(HttpRequest request);

  /** the name of the downloaded image: the result file name with this suffix */
  abstract String getDownloadSuffix();

  /** adds the pieces of the result (with their legend texts) through addPieChartValue */
  abstract void addPieces(HttpRequest request, PerformanceData performanceData);

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    PerformanceData[] performanceData = getPerformanceDataFromCache(request);
    resize(request);
    ServerImage chart = new ServerImage(getDownloadSuffix(), getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    chart.drawImageBorder(ServerImageColor.black());
    drawTitle(chart, getTitle(request));
    if (performanceData.length > 0) {
      drawInfo(chart, performanceData[0].getTestParameterInfoText());
      initPieChart(chart, ServerImageColor.black());
      addPieces(request, performanceData[0]);
      drawPieChart();
      ServerImagePieChartItem[] pieces = getPieChartPieces();
      for (int i = 0; i < pieces.length; i++) {
        int x = getLB() + getD() + 40;
        int y = getTB() + getD() - 9 - (pieces.length - 1 - i) * 17;
        chart.setDefaultColor(pieces[i].getColor());
        chart.fillRect(x, y, 9, 9);
        chart.setDefaultColor(ServerImageColor.black());
        chart.drawRect(x, y, 9, 9);
        chart.draw6x8Text(Lib.truncateString(pieces[i].getTextDescription(), 60, ".."), x + 20, y + 2);
      }
    }

    response.setContent(chart.getImageBytes());
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    if ((request.getParameterAsInt("download") != 1) || (performanceData.length == 0)) {
      response.setContentType("IMAGE/GIF");
    }
    else {
      String uploadFile = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]).getShortUploadFilename();
      int dot = uploadFile.lastIndexOf('.');
      String fileName = ((dot == -1) ? uploadFile : uploadFile.substring(0, dot)) + "_" + getDownloadSuffix() + ".gif";
      response.setContentType("application/force-download; name=\"" + fileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
    }
  }

}
