/*
 * Renders a GIF line chart of TCP connect times per snapshot, taken from the first cached
 * performance data set, and can also build an HTML image map for it. The handler reads the request
 * options, then draws the frame, titles and info text. It draws both scales before any snapshot is
 * turned into pixel coordinates. The plotting loop writes each drawn value to two places: an
 * AggregateCourveList keyed by second, and a per-pixel-column MaxValueArray. The image map later
 * reads back both. The finished map goes into WebAdminHashtable under imageMapName, and the image
 * bytes go into the response for display or download.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.MaxValueArray;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.net.URLEncoder;
import java.util.Date;


/**
 * Generates a GIF image 'TCP socket connect time' line diagram for display in the web browser.
 * 
 * <br>Request parameters:
 * <br>imageMapName: If set a weblet sets the image map into the WebAdminHashtable.
 * <br>innerHtmlValueElementName: If set the image map updates this HTML element on mouse over.
 * <br>verySmallImage=1: Draws a very small diagram.
 * <br>testTaggingTextB64 / testTaggingBgColor: Optional test tagging text and its color.
 * <br>download=1: Sends the image as a file download.
 */
public class AnalyseLoadtestResultAvNetworkConnectImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {


  public AnalyseLoadtestResultAvNetworkConnectImageWeblet() {
  }


  /**
   * Only element 0 of the cached performance data and of the data keys is used, so both arrays
   * must have at least one entry.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties webServerProperties) throws Exception {
    String imageMapName = request.getParameter("imageMapName");
    String innerHtmlValueElementName = request.getParameter("innerHtmlValueElementName");
    String[] performanceDataItemKeys = getPerformanceDataKeysFromCache(request);

    // Any value other than 1, including an absent parameter, selects the normal-size diagram.
    boolean isVerySmall = (request.getParameterAsInt("verySmallImage") == 1);
    String testTaggingText = null;
    if (request.getParameter("testTaggingTextB64") != null) {
      testTaggingText = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
    }
    // Black is the tagging color whenever testTaggingBgColor is not supplied.
    String testTaggingTextColor = "000000";
    if (request.getParameter("testTaggingBgColor") != null) {
      testTaggingTextColor = request.getParameterString("testTaggingBgColor");
    }
    PerformanceData[] statisticData = getPerformanceDataFromCache(request);
    PerformanceDataSnapshot[] statisticSnapshots = statisticData[0].getSnapshots();
    resize(request);
    // Create the graphic
    ServerImage image = new ServerImage("TCPSocketConnectTime", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    image.drawImageBorder(ServerImageColor.black());
    if (testTaggingText != null) {
      drawTestTaggingLeft(image, testTaggingText, testTaggingTextColor);
    }
    if (! isVerySmall) {
      drawTitle(image, "TCP Socket Connect Time");
      drawSubTitle(image, "Sampling Interval: " + statisticData[0].getSamplingInterval() + " Seconds");
    }
    else {
      drawTitle(image, "Socket Connect Time");
    }
    if (! isVerySmall) {
      drawInfo(image, statisticData[0].getTestParameterInfoText());
    }
    else {
      drawInfo(image, statisticData[0].getTestParameterInfoTextVerySmall());
    }
    // Test duration in seconds, which is needed for the time scale
    long xScaleMax = Math.round(statisticData[0].getTestDurationMillis() / 1000f) + 1;
    // xScaleMax rounds the duration to whole seconds and adds one, e.g. 59,600 ms gives 59.6,
    // rounded to 60, plus one gives 61. The scaleFactor returned by the scale drawing is kept to
    // map pixel columns back to seconds in the image map.
    long scaleFactor;
    if (! isVerySmall) {
      scaleFactor = drawXTimeScale(image, xScaleMax);
    } else {
      scaleFactor =  drawXTimeScaleVerySmall(image, xScaleMax);
    }
    // Secondary line: the users
    drawSecondaryUsers(image, statisticData[0], statisticSnapshots, isVerySmall);
    // The scan covers every snapshot, including same-second duplicates that the plot later skips;
    // failure values of -1 never raise the maximum because it starts at 0.
    long maxUsElapsedMillisFound = 0;
    for (int i = 0; i < statisticSnapshots.length; i++) {
      long actualNetworkEstablishTime = statisticSnapshots[i].getActualNetworkEstablishTime();
      if (actualNetworkEstablishTime > maxUsElapsedMillisFound) {
        maxUsElapsedMillisFound = actualNetworkEstablishTime;
      }
    }
    // The average value must also fit into the value scale.
    if (statisticData[0].getAverageNetworkEstablishTime() > maxUsElapsedMillisFound) {
      maxUsElapsedMillisFound = statisticData[0].getAverageNetworkEstablishTime();
    }
    // Draw the value scale
    if (! isVerySmall) {
      drawYValueScale(image, "time to establish a tcp network connection to the web server in milliseconds", ServerImageColor.blue(), maxUsElapsedMillisFound);
    } else {
      drawYValueScaleSmall(image, "tcp connect time in milliseconds", ServerImageColor.blue(), maxUsElapsedMillisFound);
    }
    // Remark: These arrays will be used for the image map. A value of -1 marks a position without a value.
    // Remark: The array will contain the max values for all lines found.
    AggregateCourveList courveValues = new AggregateCourveList();
    // One slot per plot pixel column, all starting at -1, which the image map treats as no value
    // in that column.
    MaxValueArray maxValuesArray = new MaxValueArray(getW(), -1.0f);
    int lastXcoord = -1;
    int lastYcoord = -1;
    long lastSamplesSecondsEpoch = -1; // [Seconds]
    long lastNetworkEstablishTime = -1;
    boolean lastConnectionFailed = false;
    for (int i = 0; i < statisticSnapshots.length; i++) {
      // Integer division gives whole seconds since test start, e.g. a snapshot 12,900 ms after
      // start maps to second 12.
      long samplesSecondsEpoch = (statisticSnapshots[i].getSnapshotDate().getTime() - statisticData[0].getStartDate()) / 1000; // [Seconds]
      long networkEstablishTime = statisticSnapshots[i].getActualNetworkEstablishTime();
      // Only the first of consecutive snapshots that fall in the same second is plotted.
      if (samplesSecondsEpoch != lastSamplesSecondsEpoch) { // This filters out the duplicate samples for this diagram...
        // -1 marks a failed connection.
        boolean connectionFailed = (networkEstablishTime == -1);
        if (connectionFailed) {
          boolean endOfArrayReached = true;
          // Searches backward for an earlier successful connection; if none exists (or this is the
          // first snapshot), the failure is skipped entirely, so leading failures are never
          // plotted and the last* state stays unchanged.
          for (int k = i - 1; k >= 0; k--) {
            if (statisticSnapshots[k].getActualNetworkEstablishTime() != -1) {
              endOfArrayReached = false;
              break;
            }
          }
          if (endOfArrayReached) {
            continue;
          } else {
            // A failed connection is recorded as 0 milliseconds.
            networkEstablishTime = 0;
          }
        }
        courveValues.addItem(new AggregateItem(samplesSecondsEpoch, networkEstablishTime));
        int xc = transformX(samplesSecondsEpoch);
        int yc = transformY(networkEstablishTime);
        // Subtracting the left border turns the image x coordinate into a plot-relative column
        // index for the image map.
        maxValuesArray.setMaxValue(xc - getLB(), networkEstablishTime);
        if ( (lastXcoord >= 0) && (lastYcoord >= 0) ) {
          // A segment is blue only when both endpoints are below 200 ms and the current connection
          // succeeded; otherwise it is red. When both endpoints failed, the span between them is
          // first filled with the failure color over the full plot height.
          if ( (networkEstablishTime < 200) && (lastNetworkEstablishTime < 200) && (connectionFailed == false) ) {
            image.setDefaultColor(ServerImageColor.blue());
          } else {
            if ( (connectionFailed == true) && (lastConnectionFailed == true) ) {
              image.setDefaultColor(ServerImageColor.prxFailure());
              image.fillRect(lastXcoord, getTB(), (int) (xc - lastXcoord), getH());
            }
            image.setDefaultColor(ServerImageColor.red());
          }
          image.drawLine(lastXcoord, lastYcoord, xc, yc);
        }
        // Depending on the complexity of the diagram either draw small dots or use small stars for the measured values.
        if ( (statisticSnapshots.length > 30) || (isVerySmall) ) {
          // Only draw very small stars for large diagrams.
          int maxSmallStarDrawingCount = 80;
          if (isVerySmall) {
            maxSmallStarDrawingCount = 40;
          }
          if (statisticSnapshots.length <= maxSmallStarDrawingCount) {
            image.setDefaultColor(ServerImageColor.red());
            image.draw5x5Star(xc, yc);
            if ( (lastXcoord >= 0) && (lastYcoord >= 0) ) {
              image.draw5x5Star(lastXcoord, lastYcoord);
            }
          }
        } else {
          image.setDefaultColor(ServerImageColor.red());
          image.draw9x9Star(xc, yc);
          if ( (lastXcoord >= 0) && (lastYcoord >= 0) ) {
            image.draw9x9Star(lastXcoord, lastYcoord);
          }
        }
        // These values update only for plotted samples, so skipped duplicates and leading failures
        // do not move the line's start point.
        lastXcoord = xc;
        lastYcoord = yc;
        lastSamplesSecondsEpoch = samplesSecondsEpoch;
        lastNetworkEstablishTime = networkEstablishTime;
        lastConnectionFailed = connectionFailed;
      }
    }
    // draw realtime comments
    if (! isVerySmall) { drawRealTimeComments(image, statisticData[0].getRealTimeComments()); }
    else { drawRealTimeCommentsVerySmall(image, statisticData[0].getRealTimeComments()); }
    // Draw the max and avg values
    int curRightmostX = lastXcoord + 6;
    // Value labels sit 6 px right of the last plotted point; with nothing plotted they fall back
    // to the right edge of the plot area.
    if (lastXcoord == -1) {
      curRightmostX = getLB() + getW();
    }
    // The max label is omitted in very small mode, while the average label is drawn in both sizes
    // whenever it is positive.
    if ( (maxUsElapsedMillisFound > 0) && (! isVerySmall) ) {
      drawYinfoValueCoverRed(image, maxUsElapsedMillisFound, "max", ServerImageColor.prxLightgrey(), curRightmostX);
    }
    if (statisticData[0].getAverageNetworkEstablishTime() > 0) {
      drawYinfoValueCoverRed(image, statisticData[0].getAverageNetworkEstablishTime(), "av ", ServerImageColor.prxLightgrey(), curRightmostX);
    }
    // Generate the image map for the image
    if (imageMapName != null) {
      // Each plot column converts back to seconds as round(pixelPos * scaleFactor / width), e.g.
      // column 250 with scaleFactor 120 and width 500 gives second 60. The column maximum is used
      // first, then the curve value at that second; columns still negative get no map entry.
      for (int pixelPos = 0; pixelPos < getW(); pixelPos++) {
        int timeSecValue = Math.round( (float) (pixelPos * scaleFactor) / getW() );
        long connectionValue = Math.round(maxValuesArray.getMaxValue(pixelPos));
        if (connectionValue < 0) {
          float receiveOriginalValue = courveValues.getValue(timeSecValue, -1.0f);
          connectionValue = Math.round(receiveOriginalValue);
        }
        if (connectionValue >= 0) {
          // The timestamp is formatted in ZoneTime's default time zone, without seconds.
          String ltxDateShortString = ZoneTime.dateToShortString(new Date(statisticData[0].getStartDate() + (timeSecValue * 1000L)), false);
          String elapsedSeconds = Lib.formatElapsedSeconds(timeSecValue);
          String popupLine1 = "TCP Socket Connect Time = " + connectionValue + " ms";
          // The link passes the first data key, the second and the URL-encoded popup text to a
          // browser-side JavaScript function.
          String desclinkUrl = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('"
            + performanceDataItemKeys[0] + "','" + timeSecValue + "','" + URLEncoder.encode(popupLine1) + "','1')";
          String title = ltxDateShortString + " / " + elapsedSeconds + " elapsed" + " / " + "TCP Socket Connect Time = " + connectionValue + " ms";
          if (innerHtmlValueElementName == null) {
            // Each map rectangle is one pixel wide and spans the full plot height.
            image.addRectMapEntry(getLB() + pixelPos - 1, getTB(), getLB() + pixelPos, getTB() + getH(), desclinkUrl, null, title);
          } else {
            String htmlText = ltxDateShortString + "<BR>" + elapsedSeconds + " elapsed";
            // The element name goes through escapeJavaScriptString because it sits inside a
            // single-quoted JavaScript string within a double-quoted attribute.
            String onMouseOverHandlerStr = "onmouseover=\"document.getElementById('" + escapeJavaScriptString(innerHtmlValueElementName) + "').innerHTML='"
              + htmlText + "'\"";
            image.addRectMapEntryJavaScript(getLB() + pixelPos - 1, getTB(), getLB() + pixelPos, getTB() + getH() - 1,
                                            onMouseOverHandlerStr, desclinkUrl, title);
          }
        }
      }
      // On the borders around the diagram clear the value label.
      if (innerHtmlValueElementName != null) {
        String clearString = "&nbsp;";
        String onMouseOverHandlerStrClearBlueLabel = "onmouseover=\"document.getElementById('" + escapeJavaScriptString(innerHtmlValueElementName) + "').innerHTML='"
          + clearString + "'\"";
        // Four rectangles cover the left, top, right and bottom borders, resetting the label to a
        // non-breaking space when the mouse leaves the plot area.
        image.addRectMapEntryJavaScriptNoHref(0, 0, getLB() - 1, getTB() + getH() + getBB() - 1, onMouseOverHandlerStrClearBlueLabel);
        image.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB() + getW() - 1, getTB() - 1, onMouseOverHandlerStrClearBlueLabel);
        image.addRectMapEntryJavaScriptNoHref(getLB() + getW(), 0, getLB() + getW() + getRB() - 1, getTB() + getH() + getBB() - 1, onMouseOverHandlerStrClearBlueLabel);
        image.addRectMapEntryJavaScriptNoHref(getLB(), getTB() + getH(), getLB() + getW() - 1, getTB() + getH() + getBB() - 1, onMouseOverHandlerStrClearBlueLabel);
      }
      // The map is stored under the requested name so another request can fetch it separately from
      // the image.
      WebAdminHashtable.putString(imageMapName, image.getMap(imageMapName));
    }
    response.setContent(image.getImageBytes());
    // Caching is disabled because the image is regenerated on every request.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    boolean downloadWithCleartextFilename = request.getParameterAsInt("download") == 1;
    // Without download=1, the image is sent inline as a GIF.
    if (downloadWithCleartextFilename == false) {
      // Display in the internet browser
      response.setContentType("IMAGE/GIF");
    }
    else {
      // Download the image. The network browser displays the image download save and open dialog box.
      response.setContent(image.getImageBytes());
      String downloadFilename = null;
      // The download name comes from the upload filename with its last extension replaced, e.g.
      // "run1.prxres" becomes "run1_TCPSocketConnectTime.gif"; a name without a dot is kept whole.
      AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]);
      String uploadFilename = cacheItem.getShortUploadFilename();
      int posLastPoint = uploadFilename.lastIndexOf(".");
      if (posLastPoint < 0) {
        // No file extension to strip
        posLastPoint = uploadFilename.length();
      }
      downloadFilename = uploadFilename.substring(0, posLastPoint) + "_" + "TCPSocketConnectTime.gif";
      response.setContentType("application/force-download; name=\"" + downloadFilename + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + downloadFilename + "\"");
    }
  }


  /**
   * Encodes a value for use inside a single-quoted JavaScript string within a double-quoted HTML attribute.
   */
  private static String escapeJavaScriptString(String value) {
    StringBuffer result = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ( ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9'))
           || (c == '_') || (c == '-') || (c == '.') || (c == ':') ) {
        result.append(c);
      } else {
        String hex = Integer.toHexString(c);
        result.append("\\u");
        for (int k = hex.length(); k < 4; k++) {
          result.append('0');
        }
        result.append(hex);
      }
    }
    return result.toString();
  }

}
