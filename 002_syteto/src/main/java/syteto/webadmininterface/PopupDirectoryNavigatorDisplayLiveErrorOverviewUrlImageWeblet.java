/*
 * Renders the same error-type time diagram as the job-wide image, but only for the failures of one
 * selected data record of a job on an execution agent. execute always fetches the snapshot and the
 * single record from the agent, takes the record's failure map grouped by status type, and extends
 * the time range to the last failure. qantTimeValues counts each type's failure times in buckets
 * of about one hundredth of the range. The points, legend, comments and current-time marker are
 * then drawn on the inherited GenericTimeDiagram and returned as an uncached GIF.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;

import java.util.Vector;

/******************************************************************************************************
 *  PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet
 */
public class PopupDirectoryNavigatorDisplayLiveErrorOverviewUrlImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
{
    /**
     * Values for the errorTypesDiagramType request parameter; any value other than 2 leaves the
     * default 1.
     */
    public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;
    public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;

    //-----------------------------------------------------------------------------------------------------
    //	execute
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties properties) throws Exception
    {
        int jobId = httpRequest.getParameterAsInt("jobId");
        long execAgentId = httpRequest.getParameterAsLong("execAgentId");
        // Index of the data record whose failures are plotted; it also appears in the title and
        // subtitle.
        int dataRecordIndex = httpRequest.getParameterAsInt("dataRecordIndex");
        int diagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS; // if not set, then set default

        // if parameter "errorTypesDiagramType" is set, then read it as well
        if ( httpRequest.getParameterAsInt("errorTypesDiagramType")==DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
            diagramType = DIAGRAM_TYPE_ONLY_SESSION_FAILURES;

        // ---get data---
        ExecAgentConnectDataItem execAgentData = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
        ExecAgentNetCmd agentCmd = new ExecAgentNetCmd(execAgentData);
        // Unlike the job-wide diagram, no cache is consulted; the snapshot is requested from the
        // agent on every call.
        ExecAgentPerformanceData execAgentPerformanceData = agentCmd.getJobPerformanceSnapshot(jobId, false);

        // get selected data record
        PerformanceDataRecord performanceDataRecord = agentCmd.getSelectedDataRecords(jobId, dataRecordIndex, dataRecordIndex, false, false, true, false)[0];
        // Requesting the range from dataRecordIndex to dataRecordIndex asks for a single record,
        // which is taken from slot 0 and grouped by status type.
        PerformanceDataRecordBasicFailureMap mergedFailureTypeMap = performanceDataRecord.getBasicFailureMap().getMergedStatusTypeMap();

        // find out the real test start / stop times
        long testStart = execAgentPerformanceData.getTestStartDate();
        long testStop = execAgentPerformanceData.getTestEndDate();

        // errors may occur after the test end, so extend the time range to include them
        long lastFailureTime = mergedFailureTypeMap.getTotalLatestFailureTime();
        // -1 means no failure time was recorded; a later failure moves testStop forward so its
        // point stays on the scale.
        if ( lastFailureTime!=-1  && lastFailureTime>testStop)
            testStop = lastFailureTime;

        // ---prepare drawing image---
        resize(httpRequest);
        ServerImage img = new ServerImage("RealTimeErrorTypesTimeUrlDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        img.drawImageBorder(ServerImageColor.black());

        // ---draw diagram header---
        drawTitle(img, "Real-Time Profile of Error Types for URL ["+dataRecordIndex+"]   (" +execAgentData.getDescription()+ " - Job "+jobId+")");

        String diagramSubHeader;

        // The record's info text is cut to 80 characters with ".." so the subtitle keeps its index
        // prefix and error count.
        diagramSubHeader = "["+dataRecordIndex+"] " +Lib.truncateString(performanceDataRecord.getInfoText(), 80,"..");

        int errorCount = mergedFailureTypeMap.getTotalFailureCount();
        String strPlural = "";
        if (errorCount!=1) strPlural = "s";
        diagramSubHeader += " (" +errorCount+ " Error" +strPlural+ ")";

        drawSubTitle(img, diagramSubHeader);
        drawInfo(img, execAgentPerformanceData.getTestParameterInfoText());

        // The scale is in whole seconds plus one. Example: a 45000 ms range gives 46.
        drawXTimeScale(img, ((Math.round((testStop-testStart)/1000.0))+1));

        // ---transform data---
        long bucketWidth = Math.round(( (testStop-testStart) / 100.0));
        // Starting at 10 keeps a floor of 10 on the y-axis for records with few failures.
        int maxCount = 10;
        Vector bucketValues = new Vector();

        // Keys come sorted by descending failure count, so the colour limit below keeps the most
        // frequent types.
        PerformanceDataRecordBasicFailureMapKey[] sortedKeys = mergedFailureTypeMap.getKeysSortedByReverseFailureCount();
        for (int i=0; i<sortedKeys.length; i++)
        {
            long[] timeValues = mergedFailureTypeMap.getFailureTimes(sortedKeys[i]);
            // All types share one start, stop and width, so bucket index b refers to the same time
            // slot in every array.
            int[] bucketCount = qantTimeValues(timeValues, testStart, testStop, bucketWidth);
            bucketValues.addElement(bucketCount);

            // find max value
            for (int b=0; b<bucketCount.length; b++)
            {
                if ( bucketCount[b] > maxCount )
                    maxCount =  bucketCount[b];
            }
        }

        String unitName = "number of errors per error type";
        drawYValueScaleSmall(img, unitName, maxCount);

        // draw values
        Vector drawnKeys = new Vector();
        Vector drawnColors = new Vector();

        for (int i=0; i < sortedKeys.length; i++)
        {
            int[] bucketCount = (int[]) bucketValues.elementAt(i);

            // draw only as many values/colors we have defined above...
            if ( i >= ServerImagePieChartItemList.COLOR_LIST.length )
                break; // do not continue if we have no more color left... (regardless which item...)

            // memorize successfully drawn diagrams (so we have the same counting for draw legend)
            drawnKeys.addElement(sortedKeys[i]);
            // Keys and colours are stored at matching indexes so the legend draws each type in its
            // plotted colour.
            drawnColors.addElement(ServerImagePieChartItemList.COLOR_LIST[i]);

            // transform values to our writing area
            for (int b=0; b < bucketCount.length; b++)
            {
                if (bucketCount[b] > 0)
                {
                    // Bucket index times width is the offset in ms from test start. Example: b=20
                    // with 450 ms buckets gives 9.0 s.
                    int x = transformX(((bucketWidth * b) / 1000f));  // ms -> s
                    int y = transformY(bucketCount[b]);

                    // draw point
                    img.setDefaultColor(ServerImageColor.black());
                    // The black 7x7 square under the coloured 5x5 square forms a 1-pixel outline
                    // around each point.
                    img.fillRect(x-3, y-3, 7, 7);
                    img.setDefaultColor(ServerImagePieChartItemList.COLOR_LIST[i]);
                    img.fillRect(x-2, y-2, 5, 5);
                }
            }
        }

        // draw legend
        for (int i=drawnKeys.size()-1; i >= 0; i--)
        {
            int legendX = (getLB()+getW()+40);
            // Index size-1 sits lowest and each earlier key is 17 px higher, so the most frequent
            // type is listed on top.
            int legendY = (getTB()+getH()-26 -((drawnKeys.size()-1-i)*17));
            img.setDefaultColor((ServerImageColor) drawnColors.elementAt(i));
            img.fillRect(legendX, legendY, 9,9);
            img.setDefaultColor(ServerImageColor.black());
            img.drawRect(legendX, legendY, 9,9);
            PerformanceDataRecordBasicFailureMapKey key = (PerformanceDataRecordBasicFailureMapKey) drawnKeys.elementAt(i);

            int statusException = key.getStatusType();
            int statusCode = key.getStatusCode();
            int failureCount = mergedFailureTypeMap.getFailureCount(key);
            StringBuffer legendText = new StringBuffer(40);

            // Status type 10 takes its label from the HTTP status code, adding the code when it is
            // positive. Other types use the translated type name.
            if ( statusException!=10)
            {
                // draw type name (e.g. "timeout")
                legendText.append(HttpTestURL.statusTypeToString(statusException, mergedFailureTypeMap.getErrorStatusTypeTranslationTable()));
            }
            else
            {
                // e.g. "not found - 404"
                legendText.append(HttpTestURL.httpStatusToString(statusCode));
                if ( statusCode>0 ) legendText.append(" - "+statusCode);
                if (statusCode==200 ) // include information about content validation
                {
                    legendText.append(" - "+HttpTestURL.statusTypeToString(statusException, mergedFailureTypeMap.getErrorStatusTypeTranslationTable()));
                }
            }
            // The legend pluralizes only counts above 1, while the subtitle uses "s" for every
            // count except 1.
            legendText.append(" ("+failureCount+" Error"); if (failureCount>1) legendText.append("s"); legendText.append(")");
            img.draw6x8Text(legendText.toString(), legendX+20, legendY+2);
        }

        // real time comments
        drawRealTimeComments(img, execAgentPerformanceData.getRealTimeComments());

        // draw current time marker
        drawRealTimeComment(img, new PerformanceDataRealTimeComment((testStop-testStart), "Current Time"), ServerImageColor.darkgrey(), -9);

        // ---send back to client---
        httpResponse.setContent(img.getImageBytes());

        // disable caching
        httpResponse.setAdditionalHeaderField("Expires", "0");
        httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        httpResponse.setAdditionalHeaderField("Pragma", "no-cache");

        // set return data type
        httpResponse.setContentType("IMAGE/GIF");
    }



    //------------------------------------------------------------------------------------------------------------
    //  qantTimeValues
    private int[] qantTimeValues(long[] values, long minValue, long maxValue, long bucketWidth)
    {
        // count the values in buckets
        long minMaxDiff = maxValue-minValue;
        // Example: a range of 45000 ms with 450 ms buckets gives round(100.0)+1 = 101 buckets,
        // covering both ends.
        int bucketCount = Math.round((minMaxDiff/(float)bucketWidth))+1;
        int[] bucketEntries = new int[bucketCount];
        // stepValue spreads the range over length-1 gaps; here it is 45000/100 = 450.
        long stepValue = Math.round(minMaxDiff/(double)(bucketEntries.length-1));

        // initialize bucket array (not all values get set!)
        for (int i=0; i < bucketEntries.length; i++)
            bucketEntries[i]=0;

        // count up entries in buckets
        for (int i=0; i < values.length; i++)
        {
            // get bucket number
            int bucketIndex = Math.round((values[i]-minValue) / (float)stepValue);
            // Times at or beyond maxValue go into the last bucket rather than past the array end.
            if (bucketIndex>=bucketEntries.length) bucketIndex = bucketEntries.length-1;

            // count up bucket
            bucketEntries[bucketIndex]++;
        }

        // The returned array has one count per time slot, indexed the same way for every error
        // type.
        return bucketEntries;
    }
}
