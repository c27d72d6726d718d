/*
 * Renders a GIF time chart of completed loops per minute over one load test, built from the
 * snapshots of the first cached PerformanceData, and writes it to the HTTP response. execute reads
 * optional parameters (very small layout, Base64 tag text and its color) and resizes the diagram.
 * It then draws the title, info, time scale, parallel-users overlay and comments. Next it turns
 * successive snapshots into interval rates, plots them as a line with stars and marks the maximum
 * and the average. With imageMapName it builds one-pixel-wide map columns linking to a comment
 * popup that, given innerHtmlValueElementName, also update a page element on mouse-over; that map
 * is stored in WebAdminHashtable.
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

public class AnalyseLoadtestResultNumberOfLoopsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

    /*
     * HttpdWebletInterface implementation.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
	String imageMapName = request.getParameter("imageMapName");
	String innerHtmlId = request.getParameter("innerHtmlValueElementName");
	String[] performanceKeys = getPerformanceDataKeysFromCache(request);

	// optional parameter for very small diagrams
	boolean smallImage = false;
	if (request.getParameterAsInt("verySmallImage") == 1) {
	    smallImage = true;
	}
	// optional parameter: test tagging info
	String testTagText = null;
	if (request.getParameter("testTaggingTextB64") != null) {
	    String s = request.getParameterString("testTaggingTextB64");
	    // The tag text arrives Base64 encoded and is decoded with decodeForCGI before drawing.
	    testTagText = Base64Decoder.decodeForCGI(s);
	}
	// default color
	String testTagColor = "000000";
	if (request.getParameter("testTaggingBgColor") != null) {
	    testTagColor = request.getParameterString("testTaggingBgColor");
	}

	// Only the first entry is plotted, so the code expects at least one.
	PerformanceData[] pda = getPerformanceDataFromCache(request);
	PerformanceDataSnapshot[] snapshots = pda[0].getSnapshots();
	pda[0].isClusterDataCollection();

	resize(request);

	/* ***Create Image */
	ServerImage si = new ServerImage("completedloopsPerMinute", getWidth(), getHeight(),
		ServerImageColor.prxLightgrey());
	si.drawImageBorder(ServerImageColor.black());

	// optional 'tag' for a test
	if (testTagText != null) {
	    drawTestTaggingLeft(si, testTagText, testTagColor);
	}

	if (!smallImage) {
	    drawTitle(si, "Completed Loops per Minute");
	    String s2 = "Sampling Interval: " + pda[0].getSamplingInterval() + " Seconds";
	    drawSubTitle(si, s2);
	} else {
	    drawTitle(si, "     Completed Loops per Minute");
	}

	if (!smallImage) {
	    drawInfo(si, pda[0].getTestParameterInfoText());
	} else {
	    drawInfo(si, pda[0].getTestParameterInfoTextVerySmall());
	}

	// The duration in seconds is rounded, then one is added: 59600 ms gives 60 + 1 = 61.
	long totalTestDurationSeconds = Math.round(pda[0].getTestDurationMillis() / 1000f) + 1;

	long xTimeScale;
	if (!smallImage) {
	    // draw X scale and get final X time scale
	    xTimeScale = drawXTimeScale(si, totalTestDurationSeconds);
	} else {
	    xTimeScale = drawXTimeScaleVerySmall(si, totalTestDurationSeconds);
	}

	// draw the "parallel users" values
	drawSecondaryUsers(si, pda[0], snapshots, smallImage);

	// minimum calculation duration in milliseconds to consider a
	// calculated value as sensible
	long minCalcTime = Math.round(pda[0].getSamplingInterval() * 1000 * 0.8);

	// calculate the completed loops for the different intervals
	Vector values = new Vector();
	// values holds elapsed milliseconds and xValues the matching rates; both start with a point of
	// 0 at time 0.
	Vector xValues = new Vector();
	// lastTime and lastLoops mark the last accepted snapshot and move only when an interval is
	// accepted. An interval not longer than minCalcTime (80% of the sampling interval, e.g. 8000
	// ms for 10 s) is therefore folded into the next one rather than lost.
	long lastTime = 0;
	long lastLoops = 0;
	values.addElement(new Long(0));
	xValues.addElement(new Float(0));
	for (int i = 0; i < snapshots.length; i++) {
	    long d = snapshots[i].getSnapshotDate().getTime() - pda[0].getStartDate();
	    long passedLoops = snapshots[i].getPassedLoops();
	    // A snapshot at the same elapsed time as the last accepted one is skipped, which avoids a
	    // zero interval; negative passed-loop counts are skipped too.
	    if (d != lastTime) {
		if (passedLoops >= 0) {
		    float calcTime = d - lastTime;
		    float loopsCompletedInTime = passedLoops - lastLoops;
		    // calculate loops per minute
		    float completedLoopsPerMinute = loopsCompletedInTime / calcTime * 1000 * 60;
		    // The rate is interval loops per millisecond times 60000: 50 loops over 10000 ms gives
		    // 300 per minute. Only intervals longer than minCalcTime with a non-negative rate are
		    // kept.
		    if (calcTime > minCalcTime) {
			if (completedLoopsPerMinute >= 0) {
			    values.addElement(new Long(d));
			    xValues.addElement(new Float(completedLoopsPerMinute));
			    lastTime = d;
			    lastLoops = passedLoops;
			}
		    }
		}
	    }
	}

	// get calculated maximum from data
	float maxCompletedLoopsPerMin = 0;
	// The maximum starts at 0, so it stays 0 when every rate is 0.
	for (int i = 0; i < xValues.size(); i++) {
	    float load = (Float) xValues.elementAt(i);
	    if (load > maxCompletedLoopsPerMin) {
		maxCompletedLoopsPerMin = load;
	    }
	}

	// draw the Y scale
	if (!smallImage) {
	    drawYValueScale(si, "number of successful completed loops per minute  (sessions per minute)",
		    ServerImageColor.blue(), maxCompletedLoopsPerMin);
	} else {
	    drawYValueScaleSmall(si, "number of successful completed loops", ServerImageColor.blue(),
		    maxCompletedLoopsPerMin);
	}

	// draw real time comments
	if (!smallImage) {
	    drawRealTimeComments(si, pda[0].getRealTimeComments());
	} else {
	    drawRealTimeCommentsVerySmall(si, pda[0].getRealTimeComments());
	}

	AggregateCourveList acl = new AggregateCourveList();
	// used_x is indexed by plot column (x minus the left border) and starts at -1; the image-map
	// loop takes a value of 0 or more as a column with a plotted point.
	MaxValueArray used_x = new MaxValueArray(getW(), -1);

	// for each value, draw a line from one to the next value
	int lastX = -1;
	int lastY = -1;
	int x, y;
	for (int i = 0; i < xValues.size(); i++) {
	    long xValue = (Long) values.elementAt(i);
	    float yValue = (Float) xValues.elementAt(i);

	    // acl receives each rate at its rounded elapsed second, e.g. 10000 ms as second 10; the
	    // image map falls back to it for columns without a point.
	    acl.addItem(new AggregateItem(Math.round(xValue / 1000f), yValue));

	    x = transformX(xValue / 1000f);
	    y = transformY(yValue);
	    used_x.setMaxValue(x - getLB(), yValue);
	    // No line precedes the first point; after that each segment joins the previous point.
	    if (lastX >= 0 && lastY >= 0) {
		si.setDefaultColor(ServerImageColor.blue());
		si.drawLine(lastX, lastY, x, y);
	    }
	    // Up to 30 points on the normal layout get 9x9 stars; up to 80 points (40 when very small)
	    // get 5x5 stars; more points get none. The previous star is drawn again after each segment
	    // so the new line does not cover it.
	    if (xValues.size() <= 30 && smallImage == false) {
		// 9x9 stars for up to 30 single data points
		si.setDefaultColor(ServerImageColor.red());
		si.draw9x9Star(x, y);
		if (lastX >= 0 && lastY >= 0) {
		    si.draw9x9Star(lastX, lastY);
		}
	    } else {
		int draw_stars_limit = 80;
		// a lower limit for the very small diagrams
		if (smallImage) {
		    draw_stars_limit = 40;
		}
		if (xValues.size() <= draw_stars_limit) {
		    si.setDefaultColor(ServerImageColor.red());
		    si.draw5x5Star(x, y);
		    if (lastX >= 0 && lastY >= 0) {
			si.draw5x5Star(lastX, lastY);
		    }
		}
	    }
	    lastX = x;
	    lastY = y;
	}
	// The max and average labels sit 6 pixels right of the last point, or at the plot's right edge
	// if lastX was never set.
	int xScaleRightSide = lastX + 6;
	if (lastX == -1) {
	    xScaleRightSide = getLB() + getW();
	}

	// draw the maximum value
	if (maxCompletedLoopsPerMin >= 1) {
	    if (!smallImage) {
		drawYinfoValueCoverRed(si, Math.round(maxCompletedLoopsPerMin), "max",
			ServerImageColor.prxLightgrey(), xScaleRightSide);
	    } else {
		// 'ma' without 'x' in maximum
		drawYinfoValueCoverRed(si, Math.round(maxCompletedLoopsPerMin), "ma",
			ServerImageColor.prxLightgrey(), xScaleRightSide);
	    }
	}

	// draw the average value
	if (pda[0].getTestDurationMillis() > 0) {
	    float tmp = (float) pda[0].getPassedLoops() / (float) pda[0].getTestDurationMillis() * 1000F * 60F;
	    // The whole-test average (passed loops per minute over the full duration) is shown only
	    // when it is positive, the maximum is at least 1, and it lies below 90% of the maximum.
	    // Below 10 it keeps one decimal.
	    if (tmp > 0 && tmp < maxCompletedLoopsPerMin * 0.9F && maxCompletedLoopsPerMin >= 1) {
		if (tmp < 10) {
		    drawYinfoValueCoverRed(si, tmp, 1, "av", ServerImageColor.prxLightgrey(), xScaleRightSide);
		} else {
		    drawYinfoValueCoverRed(si, Math.round(tmp), "av", ServerImageColor.prxLightgrey(),
			    xScaleRightSide);
		}
	    }
	}

	// create image map hints
	if (imageMapName != null) {

	    String anchorMouseOverJavaScript;
	    String anchorUrl;
	    String anchorAltCaption;

	    long xSecLeft = 0;

	    float f;

	    // Each plot column maps to elapsed seconds: with getW() 400 and xTimeScale 600, column 100
	    // is 100 * 600 / 400 = 150 s.
	    for (int i = 0; i < getW(); i++) {
		xSecLeft = i * xTimeScale;
		xSecLeft = Math.round(xSecLeft / (float) getW());

		// A column with a plotted point uses its stored rate. Otherwise the rate is taken from acl
		// at that second with -1 as default, and a negative result gets no map entry.
		if (used_x.getMaxValue(i) >= 0) {
		    f = used_x.getMaxValue(i);
		} else {
		    f = acl.getValue((int) xSecLeft, -1);
		}

		if (f >= 0) {
		    String s2 = "";
		    if (f < 10) {
			s2 = Lib.formatFloat(f, 1);
		    } else {
			s2 = "" + Math.round(f);
		    }
		    // modify comment box
		    String s3;
		    s3 = performanceKeys[0];
		    String s4;
		    Date d;
		    d = new Date(pda[0].getStartDate() + xSecLeft * 1000);
		    s4 = ZoneTime.dateToShortString(d, false);
		    String base = s4 + " / " + Lib.formatElapsedSeconds((int) xSecLeft) + " elapsed";
		    String s6 = "Completed Loops per Minute = " + s2;
		    // The popup receives the first performance key, the elapsed second and the URL-encoded
		    // label text.
		    anchorUrl = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('" + s3 + "','"
			    + xSecLeft + "','" + URLEncoder.encode(s6) + "','1')";
		    // alt caption
		    anchorAltCaption = base + " / " + s6;
		    // Diagrams with javascript:
		    if (innerHtmlId != null) {
			// On mouse-over the date and elapsed time are written into the element named by
			// innerHtmlValueElementName.
			anchorMouseOverJavaScript = "onmouseover=\"document.getElementById('"
				+ escapeJavaScriptString(innerHtmlId) + "')"
				+ ".innerHTML='" + s4 + "<BR>" + Lib.formatElapsedSeconds((int) xSecLeft) + " elapsed"
				+ "'\"";
			// Each entry is one pixel wide, from getLB()+i-1 to getLB()+i, and spans the plot
			// height.
			si.addRectMapEntryJavaScript(getLB() + i - 1, getTB(), getLB() + i, getTB() + getH() - 1,
				anchorMouseOverJavaScript, anchorUrl, anchorAltCaption);
		    } else {
			si.addRectMapEntry(getLB() + i - 1, getTB(), getLB() + i, getTB() + getH(), anchorUrl, null,
				anchorAltCaption);
		    }
		}
	    }

	    // Four rectangles cover the left border, the top border, the right border and the strip
	    // below the plot. Each resets the element to a blank space when the mouse is outside the
	    // plot.
	    if (innerHtmlId != null) {
		String s1 = "onmouseover=\"document.getElementById('" + escapeJavaScriptString(innerHtmlId) + "')"
			+ ".innerHTML='" + "&nbsp;"
			+ "'\"";
		si.addRectMapEntryJavaScriptNoHref(0, 0, getLB() - 1, getTB() + getH() + getBB() - 1, s1);
		si.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB() + getW() - 1, getTB() - 1, s1);
		si.addRectMapEntryJavaScriptNoHref(getLB() + getW(), 0, getLB() + getW() + getRB() - 1,
			getTB() + getH() + getBB() - 1, s1);
		si.addRectMapEntryJavaScriptNoHref(getLB(), getTB() + getH(), getLB() + getW() - 1,
			getTB() + getH() + getBB() - 1, s1);
	    }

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
	boolean bDownload = (download == 1);
	if (!bDownload) {
	    response.setContentType("IMAGE/GIF");
	} else {
	    response.setContent(si.getImageBytes());
	    String s3 = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0])
		    .getShortUploadFilename();
	    // The download name is the cached upload file name cut at its last dot: results.txt
	    // becomes results_CompletedLoopsPerMinute.gif, and a name without a dot is kept whole.
	    x = s3.lastIndexOf(".");
	    // file name without extension
	    if (x < 0) {
		x = s3.length();
	    }
	    String filename = s3.substring(0, x) + "_CompletedLoopsPerMinute.gif";
	    response.setContentType("application/force-download; name=\"" + filename + "\"");
	    response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
	    response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
	}
    }

    // encodes a value for a single-quoted JavaScript string inside an HTML attribute
    private static String escapeJavaScriptString(String s) {
	StringBuilder sb = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-'
		    || c == '.') {
		sb.append(c);
	    } else {
		String hex = Integer.toHexString(c);
		sb.append("\\u");
		for (int j = hex.length(); j < 4; j++) {
		    sb.append('0');
		}
		sb.append(hex);
	    }
	}
	return sb.toString();
    }
}
