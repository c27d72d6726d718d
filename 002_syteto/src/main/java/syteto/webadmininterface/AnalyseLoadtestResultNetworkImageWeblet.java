/*
 * Renders a GIF chart of overall network throughput in megabits per second against parallel users,
 * one point per cached PerformanceData entry, and writes it to the HTTP response. execute first
 * sets the user scale (inherited max_scale_users) and the max_scale_network field. Only then does
 * it draw the spline and the linked stars, because both place every point through those two
 * scales. Each star and label opens a details popup keyed by the matching performance key. The
 * image map is stored in WebAdminHashtable when the request names one.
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

public class AnalyseLoadtestResultNetworkImageWeblet extends GenericDiagram implements HttpdWebletInterface {

    /*
     * HttpdWebletInterface implementation.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
	PerformanceData[] pda = getPerformanceDataFromCache(request);
	String imageMapName = request.getParameter("imageMapName");

	int i;
	String s, s2;

	/*
	 * Draw and create Image.getMap().
	 */
	ServerImage si = new ServerImage("OverallNetworkThroughput", WIDTH, HEIGHT, ServerImageColor.prxLightgrey());
	drawTitle(si, "Overall Network Throughput");
	si.drawImageBorder(ServerImageColor.black());
	max_scale_users = getScaleUsers(pda);
	drawUserScaleX(si, max_scale_users);
	max_scale_network = getScaleNetwork(pda);
	drawNetworkScaleY(si, max_scale_network);

	drawNetworkSpline(si, ServerImageColor.blue(), pda);

	float mbits;
	for (i = 0; i < pda.length; i++) {
	    int parallel_users = pda[i].getParallelUsers();
	    // Throughput times 8 divided by 1000 is the same factor getScaleNetwork and
	    // drawNetworkSpline use, so the stars, the curve and the axis agree.
	    mbits = pda[i].getTotalNetworkThroughput() * 8 / 1000.0f;

	    int x = transformX(parallel_users, max_scale_users);
	    int y = transformY(mbits, max_scale_network);

	    // The key at index i is paired with pda[i], so the key array must be in the same order as
	    // the data and at least as long.
	    s = "javascript:PopupWindowAnalyseLoadtestTotNetDetails('" + getPerformanceKeys(request)[i] + "')";
	    s2 = null;
	    String mouse = "" + Lib.formatFloat(mbits, 1) + " Mbit per sec / " + parallel_users
		    + " User - Click to Display Details";

	    drawStarMap(si, ServerImageColor.red(), x, y, s, s2, mouse);
	    // Values below 10 keep one decimal place; larger ones are rounded to a whole number, e.g.
	    // 123.6 is shown as 124.
	    if (mbits < 10) {
		si.draw5x7TextMap("" + Lib.formatFloat(mbits, 1), x - 10, y - 15, s, s2, mouse, ServerImageColor.red(),
			ServerImageColor.prxLightgrey());
	    } else {
		si.draw5x7TextMap("" + Math.round(mbits), x - 10, y - 15, s, s2, mouse, ServerImageColor.red(),
			ServerImageColor.prxLightgrey());
	    }
	}

	// Without imageMapName the link regions are built but not stored, and only the image is
	// returned.
	if (imageMapName != null) {
	    WebAdminHashtable.putString(imageMapName, si.getMap(imageMapName));
	}

	/*
	 * Write the image into the response content.
	 */
	response.setContent(si.getImageBytes());
	response.setAdditionalHeaderField("Expires", "0");
	response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
	response.setAdditionalHeaderField("Pragma", "no-cache");
	int download = request.getParameterAsInt("download");
	// Only download=1 returns the GIF as an attachment named by the image name plus .gif; any
	// other value serves it inline.
	boolean bDownload = (download == 1);
	if (!bDownload) {
	    response.setContentType("IMAGE/GIF");
	} else {
	    String filename = si.getImageName() + ".gif";
	    response.setContentType("application/force-download; name=\"" + filename + "\"");
	    response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
	    response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
	}
    }

    private static final int MIN_SCALE_NETWORK = 5;

    private int max_scale_network = MIN_SCALE_NETWORK;

    /**
     * Starts from at least 5, adds 1 to the rounded maximum, raises it to a multiple of 5, then
     * steps up to the next multiple of 10, 50, 100, 500 or 1000 by range; an exact multiple still
     * moves up one step. E.g. 23.4 gives 24, 25, then 30; 100 gives 101, 105, then 200; with no
     * data the result is 10.
     */
    private int getScaleNetwork(PerformanceData[] pda) {
	int i;
	int x;
	float scale_max;
	for (scale_max = MIN_SCALE_NETWORK, i = 0; i < pda.length; i++) {
	    if (pda[i].getTotalNetworkThroughput() * 8 / 1000.0f > scale_max) {
		scale_max = pda[i].getTotalNetworkThroughput() * 8 / 1000.0f;
	    }
	}
	x = Math.round(scale_max) + 1;
	if (x % 5 != 0) {
	    x += 5 - x % 5;
	}
	if (x > 10 && x <= 50) {
	    x += 10 - x % 10;
	} else if (x > 50 && x <= 100) {
	    x += 50 - x % 50;
	} else if (x > 100 && x <= 500) {
	    x += 100 - x % 100;
	} else if (x > 500 && x <= 1000) {
	    x += 500 - x % 500;
	} else if (x > 1000) {
	    x += 1000 - x % 1000;
	}
	return x;
    }

    /**
     * Six levels 32 pixels apart go up from row 218: level 0 is a solid axis with an arrow, the
     * others are dotted every third pixel over 380 pixels. Labels are scale_max/5 times i, rounded
     * and right-aligned to x=38; scale 30 gives 0, 6, 12, 18, 24, 30.
     */
    private void drawNetworkScaleY(ServerImage si, int scale_max) {
	int i, j;
	si.setDefaultColor(ServerImageColor.black());
	for (i = 0; i <= 5; i++) {
	    int y = Math.round(32f * i);
	    int scale_line_value = Math.round((scale_max / 5f) * i);
	    if (i == 0) {
		si.drawLine(40, 218, 424, 218);
		drawXarrow(si, ServerImageColor.black(), 425, 215);
	    } else {
		for (j = 0; j < 380; j++) {
		    if (j % 3 == 0) {
			si.drawPoint(40 + j, 218 - y);
		    }
		}
	    }
	    String s = "" + scale_line_value;
	    int px = si.get5x7TextWidth(s);
	    int x = 38 - px;
	    si.draw5x7Text("" + s, x, 218 - y - 4);
	}
	si.draw5x7Text("overall network throughput in megabits per second", 20, 35);
    }

    private void drawNetworkSpline(ServerImage si, ServerImageColor color, PerformanceData[] pda) {
	// A spline needs at least two points, so zero or one entry draws no curve.
	if (pda.length < 2) {
	    return;
	}

	float x[] = new float[pda.length];
	float y[] = new float[pda.length];

	int i;
	for (i = 0; i < pda.length; i++) {
	    int parallel_users = pda[i].getParallelUsers();
	    float mbits = pda[i].getTotalNetworkThroughput() * 8 / 1000.0f;

	    x[i] = transformX(parallel_users, max_scale_users);
	    y[i] = transformY(mbits, max_scale_network);
	}

	Spline spl = new Spline(x, y, pda.length);

	float v;

	si.setDefaultColor(color);
	// Walks each integer column from the first point's X to the last point's X; if the last X is
	// smaller, nothing is drawn.
	for (i = Math.round(x[0]); i <= x[pda.length - 1]; i++) {
	    v = spl.CalcValue(i);
	    // Interpolated values are clamped to rows 5 to 218, 218 being the baseline.
	    if (v > 218) {
		v = 218;
	    }
	    if (v < 5) {
		v = 5;
	    }
	    drawMiniStar(si, color, i, Math.round(v));
	}
    }
}
