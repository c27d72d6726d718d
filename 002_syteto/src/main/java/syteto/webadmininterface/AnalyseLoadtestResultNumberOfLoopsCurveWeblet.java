/*
 * Renders a GIF chart of completed loops per minute against parallel users for each cached
 * PerformanceData entry and writes it to the HTTP response. Each rate is the entry's passed loops
 * over its whole test duration in minutes, computed by getCompetedLoopsPerMinute, which the scale,
 * the spline and the labels all share. execute sets max_scale_users and max_scale_loops before
 * drawing, since the spline and the points are placed through them. Points with a nonzero rate
 * link to a details popup. The image map is stored in WebAdminHashtable when imageMapName is
 * given.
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

public class AnalyseLoadtestResultNumberOfLoopsCurveWeblet extends GenericDiagram implements HttpdWebletInterface {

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
	ServerImage si = new ServerImage("CompletedLoops", WIDTH, HEIGHT, ServerImageColor.prxLightgrey());
	drawTitle(si, "Completed Loops per Minute");
	si.drawImageBorder(ServerImageColor.black());
	max_scale_users = getScaleUsers(pda);
	drawUserScaleX(si, max_scale_users);
	max_scale_loops = getScaleCompletedLoops(pda);
	drawLoopsScaleY(si, max_scale_loops);

	drawCompletedLoopsSpline(si, ServerImageColor.blue(), pda);

	float f;
	for (i = 0; i < pda.length; i++) {
	    int parallel_users = pda[i].getParallelUsers();
	    f = getCompetedLoopsPerMinute(pda[i]);

	    int x = transformX(parallel_users, max_scale_users);
	    int y = transformY(f, max_scale_loops);

	    // A zero rate, including an entry with no positive duration, gets a plain star and label
	    // with no link or tooltip, so it opens no details popup.
	    if (f == 0) {
		drawStar(si, ServerImageColor.red(), x, y);
		si.draw5x7Text(Lib.formatFloat(f, 1), x - 10, y - 15, ServerImageColor.red(),
			ServerImageColor.prxLightgrey());
	    } else {
		// The key at index i is paired with pda[i], so both arrays must share order.
		s = "javascript:PopupWindowAnalyseLoadtestCompletedLoopsDetails('" + getPerformanceKeys(request)[i] + "')";
		s2 = null;
		String mouse = "" + Lib.formatFloat(f, 1) + " loops per minute / " + parallel_users
			+ " User - Click to Display Details";

		drawStarMap(si, ServerImageColor.red(), x, y, s, s2, mouse);
		// Below 10 the label keeps one decimal; otherwise it is rounded, e.g. 57.6 shows as 58.
		if (f < 10) {
		    si.draw5x7TextMap("" + Lib.formatFloat(f, 1), x - 10, y - 15, s, s2, mouse, ServerImageColor.red(),
			    ServerImageColor.prxLightgrey());
		} else {
		    si.draw5x7TextMap("" + Math.round(f), x - 10, y - 15, s, s2, mouse, ServerImageColor.red(),
			    ServerImageColor.prxLightgrey());
		}
	    }
	}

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
	// download=1 returns the GIF as an attachment named by the image name plus .gif; otherwise it
	// is served inline.
	int download = request.getParameterAsInt("download");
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

    private static final int MIN_SCALE_LOOPS = 1;

    private int max_scale_loops = MIN_SCALE_LOOPS;

    /**
     * Takes the rounded maximum (at least 1) plus 1 and raises it to a multiple of 5. Above 50 it
     * is raised again to the next multiple of 50, even when it already is one. E.g. 3.2 gives 4
     * then 5; 49 gives 50; 52.3 gives 53, 55, then 100; 50 gives 51, 55, then 100; with no data
     * the result is 5.
     */
    private int getScaleCompletedLoops(PerformanceData[] pda) {
	int i;
	int x;
	float scale_max;
	for (scale_max = MIN_SCALE_LOOPS, i = 0; i < pda.length; i++) {
	    if (getCompetedLoopsPerMinute(pda[i]) > scale_max) {
		scale_max = getCompetedLoopsPerMinute(pda[i]);
	    }
	}
	x = Math.round(scale_max) + 1;
	if (x % 5 != 0) {
	    x += 5 - x % 5;
	}
	if (x > 50) {
	    x += 50 - x % 50;
	}
	return x;
    }

    /**
     * The grid matches the network chart, six levels 32 pixels apart from row 218, but labels are
     * left-padded with spaces to three characters and drawn at x=20 instead of being measured.
     */
    private void drawLoopsScaleY(ServerImage si, int scale_max) {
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
	    for (; s.length() < 3;) {
		s = " " + s;
	    }
	    si.draw5x7Text("" + s, 20, 218 - y - 4);
	}
	si.draw5x7Text("number of successful completed loops per minute (sessions per minute)", 20, 35);
    }

    private void drawCompletedLoopsSpline(ServerImage si, ServerImageColor color, PerformanceData[] pda) {
	// A spline needs at least two points, so zero or one entry draws no curve.
	if (pda.length < 2) {
	    return;
	}

	float x[] = new float[pda.length];
	float y[] = new float[pda.length];

	int i;
	for (i = 0; i < pda.length; i++) {
	    int parallel_users = pda[i].getParallelUsers();
	    float f = getCompetedLoopsPerMinute(pda[i]);

	    x[i] = transformX(parallel_users, max_scale_users);
	    y[i] = transformY(f, max_scale_loops);
	}

	Spline spl = new Spline(x, y, pda.length);

	float v;

	si.setDefaultColor(color);
	// Each integer column from the first to the last point's X gets a mini star, with the
	// interpolated row clamped to 5..218.
	for (i = Math.round(x[0]); i <= x[pda.length - 1]; i++) {
	    v = spl.CalcValue(i);
	    if (v > 218) {
		v = 218;
	    }
	    if (v < 5) {
		v = 5;
	    }
	    drawMiniStar(si, color, i, Math.round(v));
	}
    }

    // completed loops per minute over the whole test duration
    public static float getCompetedLoopsPerMinute(PerformanceData pd) {
	long loops = pd.getPassedLoops();
	long runTime = pd.getTestDurationMillis();
	// A zero or negative duration returns 0 instead of dividing by zero.
	if (runTime <= 0) {
	    return 0;
	}
	// Divides by the duration in minutes: 1200 loops over 300000 ms is 1200 / 5 = 240 per minute.
	return loops / (1.0f * runTime / (1000 * 60));
    }
}
