/*
 * Renders a live GIF line chart of the per-loop session time of one cluster job, in seconds over
 * elapsed job time. The snapshot and real-time comment arrays are fetched from WebAdminHashtable
 * under cache ids passed as request parameters, so another page must store them before the image
 * is requested. The execute method makes two passes over the snapshots. The first pass fixes the Y
 * scale, and the second draws the polyline, the stars and the latest value. All coordinates go
 * through the inherited GenericTimeDiagram scale, so the X and Y scales must be drawn before any
 * transformX or transformY call.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.util.Date;

public class PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
            throws Exception {

        int clusterJobId = request.getParameterAsInt("clusterJobId");
        Base64Decoder.decodeForCGI(request.getParameterString("clusterNameB64"));
        String loadTestProgramName = Base64Decoder.decodeForCGI(request.getParameterString("loadTestProgramNameB64"));
        int samplingInterval = request.getParameterAsInt("samplingInterval");
        long jobStartDate = request.getParameterAsLong("testStartDate");
        long jobEndDate = request.getParameterAsLong("testEndDate");
        String performanceDataSnapshotsCacheId = request.getParameterString("performanceDataSnapshotsCacheId");
        String realtimeCommentsCacheId = request.getParameterString("realTimeCommentsCacheId");
  
        PerformanceDataSnapshot[] clusterPerformanceDataSnapshots =
            (PerformanceDataSnapshot[]) WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);

        PerformanceDataRealTimeComment[] clusterRealTimeComments =
            (PerformanceDataRealTimeComment[]) WebAdminHashtable.getAttribute(realtimeCommentsCacheId);

        // The size must be set from the request before getWidth and getHeight are read for the
        // image.
        resize(request);

        // create static live diagram
        ServerImage image = new ServerImage("RealTimeOutstandingRequestsDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        image.drawImageBorder(ServerImageColor.black());
        drawTitle(image, "Session Time per User - per Loop   " + samplingInterval + " Sec. Sampling Interval" + "   (Cluster Job " + clusterJobId + ")");

        // scale = X-Axis as time & Y-Axis as session time per loop in seconds
        float maxValue = 0.0F;
        // -1 means no point was drawn; the latest-value label below is printed only when a point
        // set this to 0 or more.
        float lastValue = -1.0F;
        float averageValue = 0.0F;

        // Whole seconds between start and end, rounded; for example 125400 ms gives 125.
        int elapsedSeconds = Math.round((float)(jobEndDate - jobStartDate) / 1000.0F);
        int cx, cy;
        drawSubTitle(image, loadTestProgramName + " started at " + ZoneTime.dateToShortString(new Date(jobStartDate), false) + "  (" + Lib.formatElapsedSeconds(elapsedSeconds) + " elapsed)");

        // The +1 makes the scale also cover the final second; 125400 ms gives round(125.4) + 1 =
        // 126 seconds.
        drawXTimeScale(image, Math.round((jobEndDate - jobStartDate) / 1000D) + 1L);

        // 1. pass - find the max and average values
        for (int i = 0; i < clusterPerformanceDataSnapshots.length; i++) {
            // Only snapshots with a known session time and at least one passed loop take part in
            // scaling.
            if (clusterPerformanceDataSnapshots[i].getActualSessionTime() >= 0 &&
                clusterPerformanceDataSnapshots[i].getPassedLoops() > 0) {
                float sessionTime = (float) clusterPerformanceDataSnapshots[i].getActualSessionTime() / 1000.0F;
                if (sessionTime > maxValue) maxValue = sessionTime;
                // The value is overwritten on each match, so the last qualifying snapshot in array
                // order, up to jobEndDate, gives the average; 2500 ms becomes 2.5 s.
                if (clusterPerformanceDataSnapshots[i].getSnapshotDate().getTime() <= jobEndDate &&
                    clusterPerformanceDataSnapshots[i].getAverageSessionTime() >= 0) {
                    averageValue = (float)clusterPerformanceDataSnapshots[i].getAverageSessionTime() / 1000.0F;
                }
            }
        }

        // calculate values for the Y-Axis value scale
        if (averageValue > maxValue) maxValue = averageValue;
        // Floor of 10 s, so short session times, for example a peak of 3.2 s, do not stretch over
        // the whole height.
        if (maxValue < 10) maxValue = 10.0F;
        drawYValueScaleVerySmall(image, "session time per loop in seconds", maxValue);

        // 2. pass - draw the session times
        int lastX = -1, lastY = -1;
        long lastSecond = -1L;
        long lastPassed = 0L, lastFailed = 0L;
        for (int i = 0; i < clusterPerformanceDataSnapshots.length; i++) {
            if (clusterPerformanceDataSnapshots[i].getActualSessionTime() != -1L &&
                clusterPerformanceDataSnapshots[i].getPassedLoops() != 0L) {
                // Offset from job start in rounded seconds; a snapshot 4600 ms after start lands
                // on second 5.
                long second = Math.round((clusterPerformanceDataSnapshots[i].getSnapshotDate().getTime() - jobStartDate) / 1000D);
                float sessionTime = (float) clusterPerformanceDataSnapshots[i].getActualSessionTime() / 1000.0F;
                // Only the first snapshot of each rounded second is drawn, and snapshots after
                // jobEndDate are ignored.
                if (second != lastSecond && clusterPerformanceDataSnapshots[i].getSnapshotDate().getTime() <= jobEndDate) {
                    // A session failure is a snapshot whose passed total has not grown since the
                    // last drawn point while its failed total has. For example, passed 40 to 40
                    // with failed 2 to 3 counts as a failure. Because lastPassed starts at 0, a
                    // first snapshot with 0 passed and some failures also counts.
                    boolean isSessionFailure = (lastPassed == clusterPerformanceDataSnapshots[i].getTotalPassed() &&
                            clusterPerformanceDataSnapshots[i].getTotalFailed() > lastFailed);
                    cx = transformX(second);
                    cy = transformY(sessionTime);
                    // A failure point gets no connecting line, but it still becomes the previous
                    // point for the next segment.
                    if (lastX >= 0 && lastY >= 0 && !isSessionFailure) {
                        image.setDefaultColor(ServerImageColor.blue());
                        image.drawLine(lastX, lastY, cx, cy);
                    }
                    // Stars are drawn only for 50 snapshots or fewer. The previous point's star is
                    // redrawn so the blue segment just drawn does not cover it.
                    if (clusterPerformanceDataSnapshots.length <= 50 && !isSessionFailure) {
                        image.setDefaultColor(ServerImageColor.red());
                        image.draw5x5Star(cx, cy);
                        if (lastX >= 0 && lastY >= 0)
                            image.draw5x5Star(lastX, lastY);
                    }
                    // Only points that were processed update the tracking state, so failure
                    // detection compares against the last drawn point.
                    lastX = cx;
                    lastY = cy;
                    lastSecond = second;
                    lastValue = sessionTime;
                    lastPassed = clusterPerformanceDataSnapshots[i].getTotalPassed();
                    lastFailed = clusterPerformanceDataSnapshots[i].getTotalFailed();
                }
            }
        }

        // draw realtime comments
        drawRealTimeComments(image, clusterRealTimeComments);

        // draw current time
        PerformanceDataRealTimeComment currentTimeDummy = new PerformanceDataRealTimeComment(jobEndDate - jobStartDate, "Current Time");
        // Marks the job's end offset as "Current Time" in dark grey; the -9 is passed to the
        // inherited drawRealTimeComment.
        drawRealTimeComment(image, currentTimeDummy, ServerImageColor.darkgrey(), -9);

        // draw the latest value
        if (lastValue >= 0.0F) {
            // The label sits 7 pixels right of and 5 pixels above the last point.
            image.draw5x7Text(Lib.formatFloat(lastValue, 1), lastX + 7, lastY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }

        // also draw the average line (if > 0)
        if (averageValue > 0.0F) {
            // The average is marked as a 5-pixel tick at time 0 with its value next to it, not as
            // a full-width line.
            cx = transformX(0.00F);
            cy = transformY(averageValue);
            image.setDefaultColor(ServerImageColor.red());
            image.drawLine(cx, cy, cx + 5, cy);
            image.draw5x7Text(Lib.formatFloat(averageValue, 1), cx + 8, cy - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }

        response.setContent(image.getImageBytes());
        // These headers forbid caching, so each reload of the live view gets a freshly rendered
        // image.
        response.setAdditionalHeaderField("Expires", "0");
        response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        response.setAdditionalHeaderField("Pragma", "no-cache");
        response.setContentType("IMAGE/GIF");
    }

}
