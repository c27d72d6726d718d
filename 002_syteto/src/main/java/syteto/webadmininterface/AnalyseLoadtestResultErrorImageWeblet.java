/*
 * Renders the session failure rate of the cached load test results as a GIF chart, with parallel
 * users on the x axis and failure percentage on the y axis. execute draws the title, border and
 * user scale, then calls getScaleErrors to pick the y range and drawWebtransScaleY to draw it. It
 * then calls drawErrorSpline and draws a clickable star and label per data point. The user and
 * error maxima are kept in fields because drawErrorSpline converts coordinates with them, so both
 * must be set before it runs. The image map can be stored under a requested name, and the image is
 * sent uncached, inline or as a download.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.splines.Spline;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Rendert das Bild mit dem Graph fuer die Session Failure Rate.<br>
 * Laedt die Performance Daten aus dem Cache.
 */
public class AnalyseLoadtestResultErrorImageWeblet extends GenericDiagram implements HttpdWebletInterface {

  // Metric Scale should be 1 at minimum
  private final static int MIN_SCALE_ERRORS = 1;

  /**
   * Holds the y range in percent chosen by getScaleErrors; drawErrorSpline reads it, so execute
   * must assign it before drawing the curve.
   */
  private int max_scale_errors = MIN_SCALE_ERRORS;

  public AnalyseLoadtestResultErrorImageWeblet() {
  }

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties context) throws Exception {

    // Lade Performance Daten
    PerformanceData[] data = getPerformanceDataFromCache(request);

    // Optional; when absent, the generated image map is not stored.
    String image_map_name = request.getParameter("imageMapName");

    // ServerImage erzeugen
    ServerImage image = new ServerImage("SessionFailureRate", WIDTH, HEIGHT, ServerImageColor.prxLightgrey());

    drawTitle(image, "Session Failure Rate");

    image.drawImageBorder(ServerImageColor.black());

    //  X-Achsen-Skalierung
    max_scale_users = getScaleUsers(data);
    // The result is kept in max_scale_users so that drawErrorSpline and the point loop below
    // transform x the same way as the drawn scale.
    drawUserScaleX(image, max_scale_users);

    //  Y-Achsen-Skalierung fuer die Session Failure Rate
    max_scale_errors = getScaleErrors(data);
    drawWebtransScaleY(image, max_scale_errors);

    // Errors als Spline anzeigen
    drawErrorSpline(image, ServerImageColor.blue(), data);

    // The popup key for point i is taken from getPerformanceKeys(request)[i], so that array must
    // line up index for index with data.
    for (int i = 0; i < data.length; i++) {
      int users = data[i].getParallelUsers();

      float failureRate = data[i].getSessionErrorRate();
      // Rates above 100 are capped so the star and label stay on a scale that tops out at 100; the
      // spline instead clamps pixel positions.
      if (failureRate > 100)
        failureRate = 100;

      // Kalkuliere Koordinaten
      int x = transformX(users, max_scale_users);
      int y_errors = transformY(failureRate, max_scale_errors);

      // Wenn 0 Fehler dann anderer Mouse-Over Text
      if (failureRate == 0) {

        // Both branches build the same link and differ only in the mouse-over text.
        String url = "javascript:PopupWindowAnalyseLoadtestSessionFailuresWeblet" + "('" + getPerformanceKeys(request)[i] + "')";

        String mouse_over_text = "" + Lib.formatFloat(failureRate, 1) + " % / " + users + " User / No Errors";

        // Map einzeichnen
        drawStarMap(image, ServerImageColor.red(), x, y_errors, url, null, mouse_over_text);
        image.draw5x7TextMap("" + Lib.formatFloat(failureRate, 1) + "%", x - 10, y_errors - 15, url, null, mouse_over_text, ServerImageColor.red(), ServerImageColor.prxLightgrey());
      }
      else { // Wenn failureRate > 0 dann

        String url = "javascript:PopupWindowAnalyseLoadtestSessionFailuresWeblet" + "('" + getPerformanceKeys(request)[i] + "')";

        String mouse_over_text = "" + Lib.formatFloat(failureRate, 1) + " % / " + users + " User - Click to Display Details";

        // Map einzeichnen
        drawStarMap(image, ServerImageColor.red(), x, y_errors, url, null, mouse_over_text);
        image.draw5x7TextMap("" + Lib.formatFloat(failureRate, 1) + "%", x - 10, y_errors - 15, url, null, mouse_over_text, ServerImageColor.red(), ServerImageColor.prxLightgrey());
      }
    }

    // Image Map in Hashtable speichern
    if (image_map_name != null)
      WebAdminHashtable
              .putString(image_map_name, image.getMap(image_map_name));

    // Send Image
    response.setContent(image.getImageBytes());

    // These three headers stop caching, so each request renders the chart afresh from the cache
    // data.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");

    // download=1 sends the same bytes as an attachment named after the image; any other value
    // returns an inline GIF.
    boolean download_bytes = (request.getParameterAsInt("download") == 1);

    if (download_bytes == false) {
      // Return image
      response.setContentType("IMAGE/GIF");
    }
    else {
      // Send as file download

      String filename = image.getImageName() + ".gif";
      response.setContentType("application/force-download; name=\"" + filename + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
    }


  }


  /**
   * Scale size for y axis
   */
  private int getScaleErrors(PerformanceData[] data) {
    // Starting at MIN_SCALE_ERRORS means rates below 1 still give a non-zero range.
    float max = MIN_SCALE_ERRORS;
    for (int i = 0; i < data.length; i++) {

      if (data[i].getSessionErrorRate() > max)
        max = data[i].getSessionErrorRate();
    }

    // Runde auf volle %
    int max_rounded = Math.round(max);
    // Rounds up to the next multiple of 5 strictly above the rounded maximum. Examples: 0.3 gives
    // 1, then 2, then 5. 12.4 gives 12, 13, 15. 4 gives 5. 60 gives 65, which exceeds 50 and
    // becomes 100.
    max_rounded = max_rounded + 1;
    if (max_rounded % 5 != 0)
      max_rounded = max_rounded + (5 - max_rounded % 5);

    if (max_rounded > 50)
      max_rounded = 100;

    return max_rounded;
  }

  /**
   * Draw the Y scale (arrow, scale captions and lines)
   */
  private void drawWebtransScaleY(ServerImage image, int max) {

    int y = 0;
    int x = 0;
    int y_offs = 0;
    String text = "";

    // Six labels at 32 px spacing span 160 px above the baseline at y 218.
    int tick_scale_y = 32;

    image.setDefaultColor(ServerImageColor.black());

    for (int i = 0; i <= 5; i++) {
      y_offs = Math.round(i * tick_scale_y);
      // Label value for tick i is max/5*i, rounded; with max 15 the labels read 0, 3, 6, 9, 12,
      // 15.
      y = Math.round(max / 5f * i);

      if (i == 0) {
        // Tick 0 is the solid x axis with its arrow; the other ticks get dotted grid lines.
        image.drawLine(40, 218, 424, 218);
        drawXarrow(image, ServerImageColor.black(), 425, 215);
      }
      else {

        x = 0;
        // A point every third pixel across 380 px gives a dotted line starting at x 40.
        while (x < 380) {

          if (x % 3 == 0)
            image.drawPoint(x + 40, 218 - y_offs);

          x++;
        }

      }

      text = "" + y;

      // Left-pads to three characters so labels up to 100 line up at x 20.
      while (text.length() < 3) {
        text = " " + text;
      }

      image.draw5x7Text("" + text, 20, 218 - y_offs - 4);
    }

    image.draw5x7Text("Percentage of Failed Sessions", 20, 35);
  }

  /**
   * Draw the error spline through the measured user points.
   * The curve is clamped to the diagram area.
   */
  private void drawErrorSpline(ServerImage image, ServerImageColor line_color, PerformanceData[] data) {

    // Mindestens 2 Punkte noetig
    if (data.length < 2)
      return;

    // Despite the names, y_errors_x holds each point's x pixel and y_time_wait its y pixel; the
    // spline runs through these pixel positions.
    float[] y_time_wait = new float[data.length];
    float[] y_errors_x = new float[data.length];

    for (int i = 0; i < data.length; i++) {
      int users = data[i].getParallelUsers();

      float failureRate = data[i].getSessionErrorRate();

      // Rechne Koordinaten
      int x_time_wait = transformX(users, max_scale_users);
      int y_time_wait_proz = transformY(failureRate, max_scale_errors);

      // in float Array uebernehmen
      y_errors_x[i] = x_time_wait;

      y_time_wait[i] = y_time_wait_proz;
    }

    // Spline Berechnungen
    Spline spiline_errors = new Spline(y_errors_x, y_time_wait, data.length);

    // Wechsle Farbe
    image.setDefaultColor(line_color);

    // Zeichne Spilinekurve ueber X-Koordinaten 
    for (int x = Math.round(y_errors_x[0]); x <= y_errors_x[data.length - 1]; x++) {
      // The spline is sampled at every integer x pixel between the first and the last data point.
      float y = spiline_errors.CalcValue(x);
      // Hard limit an obere und untere Grenze
      if (y > 218)
        y = 218;
      // The curve is kept between 5 and the baseline 218 so overshoot does not leave the plot.
      if (y < 5)
        y = 5;

      drawMiniStar(image, line_color, x, Math.round(y));
    }
  }

}
