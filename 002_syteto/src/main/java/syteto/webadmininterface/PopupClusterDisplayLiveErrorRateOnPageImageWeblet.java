/*
 * Renders a GIF chart of error counts over time for one page of a cluster job. Merged failure
 * timestamps and optional real-time comments are read from WebAdminHashtable under cache ids from
 * the request. The X axis is extended to the latest failure. qantTimeValues buckets the timestamps
 * into intervals about seven chart pixels wide, and each non-empty bucket is drawn as a red square
 * at its count.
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

public class PopupClusterDisplayLiveErrorRateOnPageImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

    /**
     * Values accepted for the errorTypesDiagramType parameter. They change only the subtitle text,
     * not which timestamps are counted.
     */
    public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;
    public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;

    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
            throws Exception {

        int clusterJobId = request.getParameterAsInt("clusterJobId");
        int pageNumber = request.getParameterAsInt("pageNumber");
        // Page numbers below 1, including a missing or zero parameter, are shown as page 1.
        if (pageNumber < 1) pageNumber = 1;
        int errorTypesDiagramType = request.getParameterAsInt("errorTypesDiagramType");
        // Any value other than 2 falls back to type 1.
        if (errorTypesDiagramType != DIAGRAM_TYPE_ONLY_SESSION_FAILURES) {
            errorTypesDiagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;
        }
        long jobStartDate = request.getParameterAsLong("testStartDate");
        long jobEndDate = request.getParameterAsLong("testEndDate");
        String infoTextB64 = request.getParameterString("infoTextOfPageB64");
        String clusterMergedFailureTimesOfPageCacheId = request.getParameterString("clusterMergedFailureTimesOfPageCacheId");
        String clusterRealTimeCommentsCacheId = request.getParameterString("clusterRealTimeCommentsCacheId");

        long[] clusterMergedFailureTimesOfPage =
            (long[]) WebAdminHashtable.getAttribute(clusterMergedFailureTimesOfPageCacheId);

        PerformanceDataRealTimeComment[] clusterRealTimeComments =
            (PerformanceDataRealTimeComment[]) WebAdminHashtable.getAttribute(clusterRealTimeCommentsCacheId);

        // patch the last entry time by max. failure time
        for (int i = 0; i < clusterMergedFailureTimesOfPage.length; i++) {
            // If a failure is later than the given end time, the end moves to it, so every failure
            // falls inside the chart.
            if (clusterMergedFailureTimesOfPage[i] > jobEndDate)
                jobEndDate = clusterMergedFailureTimesOfPage[i];
        }

        // Size is taken from the request before width and height are used for the image.
        resize(request);

        // create static live diagram
        ServerImage image = new ServerImage("RealTimeErrorsOnPage" + pageNumber + "Diagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        image.drawImageBorder(ServerImageColor.black());

        // scale = X-Axis as time & Y-Axis as number of errors
        long realTestTimeLengthInSeconds = Math.round((double)(jobEndDate - jobStartDate) / 1000D) + 1;
        // The returned value is used below as the scale span in seconds.
        long xAxisTimeScaleInSeconds = drawXTimeScale(image, realTestTimeLengthInSeconds);

        // calculate the time length of one quantization interval
        long maxScaleDeltaValue = Math.round((jobEndDate - jobStartDate) /
                (Math.round((float) (getW() * realTestTimeLengthInSeconds) / (float) xAxisTimeScaleInSeconds) / 7.0));

        // Turns the timestamps into one count per bucket; index 0 is jobStartDate.
        int[] valuesX = qantTimeValues(clusterMergedFailureTimesOfPage, jobStartDate, jobEndDate, maxScaleDeltaValue);

        drawTitle(image, "Number of Errors on Page #" + pageNumber + "   (Cluster Job " + clusterJobId + ")");
        String errorTypesDiagramTypeName = "All failed URL Calls";
        if (errorTypesDiagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
            errorTypesDiagramTypeName = "Session Failures only";
        String maybePlural = "";
        // Any count other than 1 takes the plural, so 0 gives "0 Errors".
        if (clusterMergedFailureTimesOfPage.length != 1) maybePlural = "s";
        // The decoded page info text is cut to 40 characters, marked with "..".
        drawSubTitle(image, Lib.truncateString(Base64Decoder.decodeForCGI(infoTextB64), 40, "..") + "  -  " + errorTypesDiagramTypeName + " (" + clusterMergedFailureTimesOfPage.length + " Error" + maybePlural + ")");

        // calculate the dimensions for the Y-axis ...
        int maxNumOfErrors = 10;
        for (int i = 0; i < valuesX.length; i++) {
            if (valuesX[i] > maxNumOfErrors) maxNumOfErrors = valuesX[i];
        }

        drawYValueScaleVerySmall(image, "number of errors", maxNumOfErrors);

        // draw the values
        for (int i = 0; i < valuesX.length; i++) {
            // Empty buckets are not drawn.
            if (valuesX[i] > 0) {
                // Bucket i sits at i times the snapped bucket length, in seconds. With 51 buckets
                // over 300000 ms this is 6000 ms each, so bucket 3 is at 18 s.
                int cx = transformX((float) (i * Math.round((double) (jobEndDate - jobStartDate) / (valuesX.length - 1))) / 1000.0F);
                int cy = transformY(valuesX[i]);
                image.setDefaultColor(ServerImageColor.black());
                // A black 7x7 square with a 5x5 red square inside gives each point a one-pixel
                // dark outline.
                image.fillRect(cx - 3, cy - 3, 7, 7);
                image.setDefaultColor(ServerImageColor.alternativeRed());
                image.fillRect(cx - 2, cy - 2, 5, 5);
            }
        }

        // draw realtime comments
        if (clusterRealTimeComments != null)
            drawRealTimeComments(image, clusterRealTimeComments);

        // draw current time
        PerformanceDataRealTimeComment currentTimeDummy = new PerformanceDataRealTimeComment(jobEndDate - jobStartDate, "Current Time");
        // Marks the (possibly extended) end offset as "Current Time".
        drawRealTimeComment(image, currentTimeDummy, ServerImageColor.darkgrey(), -9);

        response.setContent(image.getImageBytes());
        // No-cache headers make the browser fetch the image again on every refresh.
        response.setAdditionalHeaderField("Expires", "0");
        response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        response.setAdditionalHeaderField("Pragma", "no-cache");
        response.setContentType("IMAGE/GIF");
    }

    /*
     * Counts the failures per time interval of length delta.
     */
    private int[] qantTimeValues(long[] failureTimes, long startTime, long endTime, long delta) {
        // Number of whole delta steps in the span; 300000 / 5983 rounds to 50, which gives 51
        // bucket edges.
        int intervallCount = Math.round((float)(endTime - startTime) / (float)delta);
        int values[] = new int[intervallCount + 1];
        // round to next delta
        long deltaSnapped = Math.round((double)(endTime - startTime) / (values.length - 1));
        for (int i = 0; i < values.length; i++)
            values[i] = 0;
        for (int i = 0; i < failureTimes.length; i++) {
            long value = failureTimes[i];
            // Each failure goes to the nearest bucket, e.g. 4400 ms with 3000 ms buckets gives
            // round(1.47) = 1. Times half an interval or more before startTime are counted in the
            // first bucket.
            int data = Math.round((float)(value - startTime) / (float) deltaSnapped);
            // Failures outside the span are clamped into the first or last bucket, so none are
            // lost from the count.
            if (data < 0) data = 0;
            if (data >= values.length) data = values.length - 1;
            values[data]++;
        }
        return values;
    }

}
