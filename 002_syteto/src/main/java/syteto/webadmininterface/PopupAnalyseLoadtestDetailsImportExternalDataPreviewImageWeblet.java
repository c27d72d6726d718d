/*
 * Draws a GIF preview chart of imported external measuring data over the timeline of a cached
 * loadtest. The loadtest comes from the first PerformanceData returned by the request's cache
 * lookup. The measuring data and its template are read from the "ExternalMeasuringDataPreview"
 * attribute, which must already be stored, or getTemplate fails on null. Scales, titles, user
 * curve and comments come from the inherited GenericTimeDiagram helpers. The data points are then
 * plotted as a blue polyline, with star markers added only when there are few points.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ExternalMeasuringData;
import syteto.utils.ExternalMeasuringDataItem;
import syteto.utils.ExternalMeasuringDataTemplate;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;

public class PopupAnalyseLoadtestDetailsImportExternalDataPreviewImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {


  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    PerformanceData[] performanceData = getPerformanceDataFromCache(request);
    PerformanceDataSnapshot[] performanceDataSnapshot = performanceData[0].getSnapshots();

    ExternalMeasuringData measuringData = (ExternalMeasuringData) WebAdminHashtable.getAttribute("ExternalMeasuringDataPreview");
    ExternalMeasuringDataTemplate template = measuringData.getTemplate();

    // prepare canvas
    resize(request);

    ServerImage serverImage = new ServerImage("externalData", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());

    // build image
    drawTitle(serverImage, template.getDiagramCaption());
    if (template.getDiagramSubCaption().length() > 0) {
      drawSubTitle(serverImage, template.getDiagramSubCaption());
    }

    drawInfo(serverImage, performanceData[0].getTestParameterInfoText());

    // Duration is rounded to whole seconds plus one, e.g. 59600 ms gives 60 + 1 = 61, so the axis
    // reaches past the last sample.
    drawXTimeScale(serverImage, Math.round(performanceData[0].getTestDurationMillis() / 1000.0f) + 1);

    drawSecondaryUsers(serverImage, performanceData[0], performanceDataSnapshot, false);

    // external diagramm
    float maxValue = measuringData.getMaxValue();
    // A floor of 1.0 keeps the Y scale from collapsing, e.g. when every imported value is 0.
    if (maxValue < 1.0f) {
      maxValue = 1.0f;
    }

    float scale = (float) drawYValueScale(serverImage, template.getYAxisLabel(), maxValue);
    drawRealTimeComments(serverImage, performanceData[0].getRealTimeComments());

    // external data
    int previousX = -1;
    int previousY = -1;
    ExternalMeasuringDataItem[] externalMeasuringDataItem = measuringData.getExternalMeasuringDataItemsSortByTimeStamp();
    for (int i = 0; i < externalMeasuringDataItem.length; i++) {
      // The GMT timestamp minus the test start date gives milliseconds into the test, and dividing
      // by 1000 gives seconds for transformX.
      int xi = transformX((externalMeasuringDataItem[i].getGmtTimeStamp() - performanceData[0].getStartDate()) / 1000.0f);
      int yi = transformY(externalMeasuringDataItem[i].getValue());
      // The -1 start values mark the first point, so no line is drawn until a second point exists.
      if (previousX >= 0 && previousY >= 0) {
        // draw line
        serverImage.setDefaultColor(ServerImageColor.blue());
        serverImage.drawLine(previousX, previousY, xi, yi);
      }
      // Up to 30 points get 9x9 stars and 31 to 80 get 5x5 stars; above 80 only the line is drawn.
      // The previous point's star is drawn again because the new line segment was just painted
      // over it.
      if (externalMeasuringDataItem.length <= 30) {
        serverImage.setDefaultColor(ServerImageColor.red());
        serverImage.draw9x9Star(xi, yi);
        if (previousX >= 0 && previousY >= 0) {
          serverImage.draw9x9Star(previousX, previousY);
        }
      }
      else if (externalMeasuringDataItem.length <= 80) {
        serverImage.setDefaultColor(ServerImageColor.red());
        serverImage.draw5x5Star(xi, yi);
        if (previousX >= 0 && previousY >= 0) {
          serverImage.draw5x5Star(previousX, previousY);
        }
      }
      previousX = xi;
      previousY = yi;
    }

    response.setContent(serverImage.getImageBytes());
    // The no-cache headers make the browser fetch a fresh image each time, so the preview follows
    // the current data.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    response.setContentType("IMAGE/GIF");
  }


}
