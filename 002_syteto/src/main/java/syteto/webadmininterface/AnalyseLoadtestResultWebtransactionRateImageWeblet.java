/*
 * Draws a GIF time diagram of a load test's web transaction rate, in successful URL calls per
 * second, from performance data held in the analysis cache. It can also build a clickable HTML
 * image map that is stored under a name given in the request. execute reads the request
 * parameters, draws the frame, titles and scales through the inherited diagram helpers, builds a
 * series of (elapsed time, rate) points and plots them, then labels the maximum and the average.
 * It returns the image with no-cache headers, either inline or as a download attachment.
 * escapeJsStringInAttribute escapes the element name that goes into the image map's mouse-over
 * scripts.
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
import java.util.Vector;

public class AnalyseLoadtestResultWebtransactionRateImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  /**
   * Only element 0 of the cached performance data and key arrays is used, so both must hold at
   * least one entry.
   */
  public void execute (HttpRequest request, HttpResponse response, HttpdProperties serverProperties) throws Exception {
    String imageMapName = request.getParameter("imageMapName");
    String innerHtmlValueElementName = request.getParameter("innerHtmlValueElementName");
    String[] key = getPerformanceDataKeysFromCache(request);
    boolean verySmallImage = (request.getParameterAsInt("verySmallImage") == 1);

    String testTaggingTextB64 = null;
    if (request.getParameter("testTaggingTextB64") != null) {
      testTaggingTextB64 = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
    }
    String testTaggingBgColor = "000000";
    if (request.getParameter("testTaggingBgColor") != null) {
      testTaggingBgColor = request.getParameterString("testTaggingBgColor");
    }

    PerformanceData[] performanceData = getPerformanceDataFromCache(request);
    PerformanceDataSnapshot[] snapshot = performanceData[0].getSnapshots();

    // Selects how each rate point is obtained: derived from cumulative pass counts, or read
    // directly from the snapshot when data was collected from a cluster.
    boolean ClusterDataCollection = performanceData[0].isClusterDataCollection();

    // resize runs before getWidth and getHeight are read for the new image, so every size used
    // below is read after it.
    resize(request);

    // ---- build diagram ----
    ServerImage zsi = new ServerImage("webTransactionRate", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    zsi.drawImageBorder(ServerImageColor.black());

    if (testTaggingTextB64 != null) {
      drawTestTaggingLeft(zsi, testTaggingTextB64, testTaggingBgColor);
    }

    if (verySmallImage == false) {
      drawTitle  (zsi, "Web Transaction Rate");
      drawSubTitle(zsi, "Sampling Interval: "+performanceData[0].getSamplingInterval()+" Seconds");
    } else {
      drawTitle(zsi, "Web Transaction Rate");
    }
    if (verySmallImage == false) {
      drawInfo(zsi, performanceData[0].getTestParameterInfoText());
    } else {
      drawInfo(zsi, performanceData[0].getTestParameterInfoTextVerySmall());
    }

    // Rounds the test duration to whole seconds and adds one; for example, 59,400 ms becomes 59 +
    // 1 = 60 seconds.
    long durationSeconds = Math.round(performanceData[0].getTestDurationMillis() / (float) 1000) + 1;
    long xScaleLen; // max. value on x axis
    if (verySmallImage == false) {
      xScaleLen = drawXTimeScale(zsi, durationSeconds);
    } else {
      xScaleLen = drawXTimeScaleVerySmall(zsi, durationSeconds);
    }

    drawSecondaryUsers(zsi, performanceData[0], snapshot, verySmallImage);


    // These two vectors run in parallel by index. Both are seeded with the point (0 ms, 0
    // calls/s), so the curve starts at the origin and the plotting loop always has at least one
    // point.
    Vector elapsedTimeInMillis = new Vector();
    Vector transactionRate = new Vector();
    elapsedTimeInMillis.addElement(new Long(0));
    transactionRate.addElement(new Float(0));
    // The rate is the growth of the cumulative totalPassed since the last kept snapshot, divided
    // by the seconds between them. For example, 100 at 10,000 ms followed by 250 at 15,000 ms
    // gives 150 / 5 = 30 calls/s. A snapshot whose elapsed time equals the last kept one is
    // skipped, which prevents a zero divisor, and so is one with a negative total.
    // lastParallelUsers holds the previous totalPassed.
    if (ClusterDataCollection == false) {
      long lastElapsedTimeInMillis = 0;
      long lastParallelUsers = 0;
      for (int i = 0; i < snapshot.length; i++) {
        long elapsedTime = snapshot[i].getSnapshotDate().getTime() - performanceData[0].getStartDate();
        long totalPassed = snapshot[i].getTotalPassed();
        if (elapsedTime != lastElapsedTimeInMillis && totalPassed >= 0) {
          float sumCalls = (totalPassed - lastParallelUsers);
          float zeitintervall = (elapsedTime - lastElapsedTimeInMillis) / (float) 1000;
          float webTransRate = sumCalls / zeitintervall;
          elapsedTimeInMillis.addElement(new Long(elapsedTime));
          transactionRate.addElement(new Float(webTransRate));
          lastElapsedTimeInMillis = elapsedTime;
          lastParallelUsers = totalPassed;
        }
      }
    }
    else {
      // For cluster data the snapshot already carries a rate, so only repeated elapsed times are
      // dropped.
      long lastElapsedTimeInMillis = 0;
      for (int i = 0; i < snapshot.length; i++) {
        long elapsedTime = snapshot[i].getSnapshotDate().getTime() - performanceData[0].getStartDate();
        if (elapsedTime != lastElapsedTimeInMillis) {
          elapsedTimeInMillis.addElement(new Long(elapsedTime));
          transactionRate.addElement(new Float(snapshot[i].getWebTransactionRate()));
          lastElapsedTimeInMillis = elapsedTime;
        }
      }
    }

    // maxUsers is the largest rate and scales the y axis. Because it starts at 0, it stays 0 when
    // no rate is positive.
    float maxUsers = 0;
    for (int i = 0; i < transactionRate.size(); i++) {
      float value = ((Float) transactionRate.elementAt(i)).floatValue();
      if (value > maxUsers) {
        maxUsers = value;
      }
    }
    if (verySmallImage == false) {
      drawYValueScale(zsi, "number of successful completed url calls per second  (hits per second)", ServerImageColor.blue(), maxUsers);
    } else {
      drawYValueScaleSmall(zsi, "url calls per second", ServerImageColor.blue(), maxUsers);
    }

    if (verySmallImage == false) {
      drawRealTimeComments(zsi, performanceData[0].getRealTimeComments());
    } else {
      drawRealTimeCommentsVerySmall(zsi, performanceData[0].getRealTimeComments());
    }

    AggregateCourveList aggregate = new AggregateCourveList();
    // One slot per plot-area pixel column, initialised to -1f. The image map loop treats a
    // negative slot as a column that received no plotted point.
    MaxValueArray maxValueArray = new MaxValueArray(getW(), -1f);
    int lastX = -1;
    int lastY = -1;
    for (int i = 0; i < transactionRate.size(); i++) {
      long elapsedTime = ((Long) elapsedTimeInMillis.elementAt(i)).longValue();
      float value = ((Float) transactionRate.elementAt(i)).floatValue();
      // Keyed by elapsed time rounded to whole seconds; the image map uses it as a fallback for
      // columns without a plotted point.
      aggregate.addItem(new AggregateItem(Math.round(elapsedTime / (float) 1000), value));

      int x = transformX(elapsedTime / (float) 1000);
      int y = transformY(value);

      // The column index is relative to the plot's left border.
      maxValueArray.setMaxValue(x - getLB(), value);

      // lastX and lastY are -1 until the first point is placed, so lines start from the second
      // point.
      if (lastX >= 0 && lastY >= 0) {
        zsi.setDefaultColor(ServerImageColor.blue());
        zsi.drawLine(lastX, lastY, x, y);
      }
      // Point markers depend on density. Up to 30 points on a normal image get 9x9 stars;
      // otherwise up to 80 points (40 on a very small image) get 5x5 stars; beyond that no markers
      // are drawn. The previous point's star is drawn again so the new line segment does not cover
      // it.
      if (transactionRate.size() <= 30 && verySmallImage == false) {
        zsi.setDefaultColor(ServerImageColor.red());
        zsi.draw9x9Star(x, y);
        if (lastX >= 0 && lastY >= 0) {
          zsi.draw9x9Star(lastX, lastY);
        }
      } else {
        int maxStars = 80;
        if (verySmallImage == true) {
          maxStars=40;
        }
        if (transactionRate.size() <= maxStars) {
          zsi.setDefaultColor(ServerImageColor.red());
          zsi.draw5x5Star(x, y);
          if (lastX >= 0 && lastY >= 0) {
            zsi.draw5x5Star(lastX, lastY);
          }
        }
      }
      lastX = x;
      lastY = y;
    }

    int rxInfo = lastX + 6; // show max and average value after the last curve point
    if (lastX == -1) {
      rxInfo = getLB() + getW();
    }

    // The maximum label appears only for a positive maximum; the very small image uses the shorter
    // tag "ma".
    if (maxUsers > 0) {
      if (verySmallImage == false) {
        drawYinfoValueCoverRed(zsi, Math.round(maxUsers), "max", ServerImageColor.prxLightgrey(), rxInfo);
      } else {
        drawYinfoValueCoverRed(zsi, Math.round(maxUsers), "ma", ServerImageColor.prxLightgrey(), rxInfo);
      }
    }
    float average = performanceData[0].getWebTransactionRate();
    // The average is labelled only when it is below 90% of the maximum. For example, with a
    // maximum of 100, an average of 95 is not drawn and an average of 80 is.
    if (average > 0 && average < maxUsers * 0.9f) {
      drawYinfoValueCoverRed(zsi, Math.round(average), "av", ServerImageColor.prxLightgrey(), rxInfo);
    }

    // The image map is built only when the request names one: one rectangle per pixel column of
    // the plot area.
    if (imageMapName != null) {
      // build image map
      for (int ix = 0; ix < getW(); ix++) {
        // Maps a pixel column to seconds on the x scale; for example, with a width of 600, an
        // xScaleLen of 120 and ix = 300, the result is 60 s.
        int elapsedTimeInSeconds = Math.round((float) ((ix * xScaleLen) / (float) getW()));
        float y = 0f;
        // A point plotted in this column takes precedence. Otherwise the aggregate is looked up by
        // seconds with a default of -1, and a negative result means the column gets no map entry.
        if (maxValueArray.getMaxValue(ix) >= 0) {
          y = maxValueArray.getMaxValue(ix);
        }
        else {
          y = aggregate.getValue(elapsedTimeInSeconds, -1f);
        }
        if (y >= 0) {
          String atXX = "";

          String yValue;
          // Values below 10 keep one decimal (for example 3.4), larger ones are rounded to
          // integers.
          if (y < 10.0) {
            yValue = Lib.formatFloat(y, 1);
          } else {
            yValue = ""+Math.round(y);
          }

          String timeOfDay = ZoneTime.dateToShortString(new Date(performanceData[0].getStartDate() + elapsedTimeInSeconds * 1000L), false);
          String elapsedTime = Lib.formatElapsedSeconds(elapsedTimeInSeconds);
          String comment = "Web Trans. Rate = "+yValue+" calls/sec";
          // Clicking calls a page-side JavaScript function with the cache key, the elapsed seconds
          // and the URL-encoded label text.
          String href = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('"+key[0]+"','" + elapsedTimeInSeconds + "','"+URLEncoder.encode(comment)+"','1')";
          String altText = timeOfDay + " / " + elapsedTime+" elapsed / "+comment;
          // Without a target element only alt text describes the column. With one, hovering writes
          // the time of day and elapsed time into that element's innerHTML.
          if (innerHtmlValueElementName == null) {
            zsi.addRectMapEntry(getLB() + ix - 1, getTB(), getLB() + ix, getTB() + getH(), href, null, altText);
          }
          else {
            String htmlText = timeOfDay + "<BR>" + elapsedTime+" elapsed";
            String journScript ="onmouseover=\"document.getElementById('"+escapeJsStringInAttribute(innerHtmlValueElementName)+"').innerHTML='"+htmlText+"'\"";
            zsi.addRectMapEntryJavaScript(getLB() + ix -1, getTB(), getLB() + ix, getTB() + getH() - 1, journScript, href, altText);
          }
        }
      }
      // Four rectangles cover the left, top, right and bottom margins and reset the target element
      // to a non-breaking space when the pointer leaves the plot area.
      if (innerHtmlValueElementName != null) {
        String journScript ="onmouseover=\"document.getElementById('"+escapeJsStringInAttribute(innerHtmlValueElementName)+"').innerHTML='"+"&nbsp;"+"'\"";
        zsi.addRectMapEntryJavaScriptNoHref(0, 0, getLB()-1, getTB()+getH()+getBB()-1, journScript);
        zsi.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB()+getW()-1, getTB()-1, journScript);
        zsi.addRectMapEntryJavaScriptNoHref(getLB()+getW(), 0, getLB()+getW()+getRB()-1, getTB()+getH()+getBB()-1, journScript);
        zsi.addRectMapEntryJavaScriptNoHref(getLB(), getTB()+getH(), getLB()+getW()-1, getTB()+getH()+getBB()-1, journScript);
      }

      // The finished map HTML is stored in WebAdminHashtable under the map name.
      WebAdminHashtable.putString(imageMapName, zsi.getMap(imageMapName));
    }


    // ---- render image ----
    response.setContent(zsi.getImageBytes());

    // ---- disable expire + cache ---
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");

    // download ?
    boolean exportAsImage = (request.getParameterAsInt("download") == 1);
    // Unless download=1, the bytes are served inline as a GIF.
    if (exportAsImage == false) {
      response.setContentType("IMAGE/GIF");
    }
    else {
      response.setContent(zsi.getImageBytes());

      // The download name is derived from the cached upload filename with its last extension
      // replaced; for example, run1.zip becomes run1_WebTransactionRate.gif, and a name without a
      // dot is kept whole.
      AnalyseLoadtestResultCacheItem cachedPerformanceData = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]);
      String zsHttpdPerformanceFilename = cachedPerformanceData.getShortUploadFilename();
      int i = zsHttpdPerformanceFilename.lastIndexOf(".");
      String filename = (i >= 0 ? zsHttpdPerformanceFilename.substring(0, i) : zsHttpdPerformanceFilename) + "_WebTransactionRate.gif";
      response.setContentType("application/force-download; name=\"" + filename + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
    }
  }

  private static String escapeJsStringInAttribute(String value) {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == ':') {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int p = hex.length(); p < 4; p++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }
}
