/*
 * Renders a live GIF chart of a cluster job's web transaction rate (successful URL calls per
 * second) over elapsed job time. Snapshot and comment arrays are looked up in WebAdminHashtable
 * under cache ids taken from the request. The first pass over the snapshots sets the Y scale, and
 * the second draws the rate curve through the inherited GenericTimeDiagram transforms. The X and Y
 * scales must therefore be drawn before any point is transformed.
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

public class PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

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

        // Sets the diagram size from the request before width and height are used.
        resize(request);

        // create static live diagram
        ServerImage image = new ServerImage("RealTimeWebTransactionRateDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        image.drawImageBorder(ServerImageColor.black());
        drawTitle(image, "Web Transaction Rate   " + samplingInterval + " Sec. Sampling Interval" + "   (Cluster Job " + clusterJobId + ")");

        // scale = X-Axis as time & Y-Axis as number of caused load (unit: hits/sec)
        float maxValue = 0.0F;
        // Stays -1 until a point is drawn, and that value gates the latest-value label.
        float lastValue = -1.0F;
        float averageValue = 0.0F;

        // Rounded elapsed seconds; this value is also the divisor for the average rate.
        int elapsedSeconds = Math.round((float)(jobEndDate - jobStartDate) / 1000.0F);
        int cx, cy;
        drawSubTitle(image, loadTestProgramName + " started at " + ZoneTime.dateToShortString(new Date(jobStartDate), false) + "  (" + Lib.formatElapsedSeconds(elapsedSeconds) + " elapsed)");

        // One second is added so the scale reaches the final second; 59600 ms gives 60 + 1 = 61.
        drawXTimeScale(image, Math.round((jobEndDate - jobStartDate) / 1000D) + 1L);

        // 1. pass - find the max and average values
        for (int i = 0; i < clusterPerformanceDataSnapshots.length; i++) {
            // Every snapshot counts toward the maximum, without filtering by time or value.
            float webTransactionRate = clusterPerformanceDataSnapshots[i].getWebTransactionRate();
            if (webTransactionRate > maxValue) maxValue = webTransactionRate;
            // The elapsedSeconds > 0 check avoids dividing by zero when start and end are less
            // than half a second apart.
            if (clusterPerformanceDataSnapshots[i].getSnapshotDate().getTime() <= jobEndDate && elapsedSeconds > 0) {
                // The average is recomputed from each in-range snapshot, so the last one up to
                // jobEndDate decides it; 3000 passed calls over 600 s gives 5.0 hits per second.
                averageValue = (float)clusterPerformanceDataSnapshots[i].getTotalPassed() / (float)elapsedSeconds;
            }
        }

        // calculate values for the Y-Axis value scale
        if (averageValue > maxValue) maxValue = averageValue;
        // Floor of 5 hits per second for the Y scale, so low rates are not stretched to full
        // height.
        if (maxValue < 5) maxValue = 5.0F;
        drawYValueScaleVerySmall(image, "number of successful completed URL calls per second (hits per second)", maxValue);

        // 2. pass - draw the web transaction rate
        int lastX = -1, lastY = -1;
        long lastSecond = -1L;
        for (int i = 0; i < clusterPerformanceDataSnapshots.length; i++) {
            // Rounded seconds since job start; 7499 ms gives second 7.
            long second = Math.round((clusterPerformanceDataSnapshots[i].getSnapshotDate().getTime() - jobStartDate) / 1000D);
            float webTransactionRate = clusterPerformanceDataSnapshots[i].getWebTransactionRate();
            // Only the first snapshot in each rounded second is drawn, and snapshots after
            // jobEndDate are skipped.
            if (second != lastSecond && clusterPerformanceDataSnapshots[i].getSnapshotDate().getTime() <= jobEndDate) {
                cx = transformX(second);
                cy = transformY(webTransactionRate);
                if (lastX >= 0 && lastY >= 0) {
                    image.setDefaultColor(ServerImageColor.blue());
                    image.drawLine(lastX, lastY, cx, cy);
                }
                // Stars only for 50 snapshots or fewer. The previous star is drawn again so the
                // newly drawn blue segment does not cover it.
                if (clusterPerformanceDataSnapshots.length <= 50) {
                    image.setDefaultColor(ServerImageColor.red());
                    image.draw5x5Star(cx, cy);
                    if (lastX >= 0 && lastY >= 0)
                        image.draw5x5Star(lastX, lastY);
                }
                lastX = cx;
                lastY = cy;
                lastSecond = second;
                lastValue = webTransactionRate;
            }
        }

        // draw realtime comments
        drawRealTimeComments(image, clusterRealTimeComments);

        // draw current time
        PerformanceDataRealTimeComment currentTimeDummy = new PerformanceDataRealTimeComment(jobEndDate - jobStartDate, "Current Time");
        // Marks the end offset of the job as "Current Time"; -9 is passed to the inherited
        // drawRealTimeComment.
        drawRealTimeComment(image, currentTimeDummy, ServerImageColor.darkgrey(), -9);

        // draw the latest value
        if (lastValue >= 0.0F) {
            // Prints the last drawn rate with one decimal, 7 pixels right of and 5 pixels above
            // its point.
            image.draw5x7Text(Lib.formatFloat(lastValue, 1), lastX + 7, lastY - 5, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }

        // also draw the average line (if > 0)
        if (averageValue > 0.0F) {
            // The average is a 5-pixel red tick at time 0 with its value beside it.
            cx = transformX(0.00F);
            cy = transformY(averageValue);
            image.setDefaultColor(ServerImageColor.red());
            image.drawLine(cx, cy, cx + 5, cy);
            image.draw5x7Text(Lib.formatFloat(averageValue, 1), cx + 8, cy - 8, ServerImageColor.red(), ServerImageColor.prxLightgrey());
        }

        response.setContent(image.getImageBytes());
        // Caching is turned off so the live view always fetches a newly rendered chart.
        response.setAdditionalHeaderField("Expires", "0");
        response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        response.setAdditionalHeaderField("Pragma", "no-cache");
        response.setContentType("IMAGE/GIF");
    }

}
