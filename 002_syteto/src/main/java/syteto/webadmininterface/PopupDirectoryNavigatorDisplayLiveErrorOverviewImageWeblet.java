/*
 * Renders a GIF time diagram of one test job's failures on one execution agent, grouped by error
 * type. execute reads the request parameters, takes the performance snapshot and records from
 * WebAdminHashtable or else from the agent, and calls mergeData to filter and combine the failure
 * maps. It then passes each error type's failure times to qantTimeValues, which counts them in
 * buckets of about one hundredth of the test duration. The buckets are drawn as points with a
 * legend and real-time comments on the inherited GenericTimeDiagram. resize runs before the image
 * is sized from getWidth/getHeight, and both scales are drawn before points are mapped with
 * transformX/transformY.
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
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;

import java.util.Vector;

/******************************************************************************************************
 *  PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet
 */
public class PopupDirectoryNavigatorDisplayLiveErrorOverviewImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface 
{
    /**
     * Values for the errorTypesDiagramType request parameter; any value other than 2, including a
     * missing one, leaves the diagram at type 1.
     */
    public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;
    public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;


    //-----------------------------------------------------------------------------------------------------
    //	execute
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties properties) throws Exception
    {
        int jobId = httpRequest.getParameterAsInt("jobId");
        long execAgentId = httpRequest.getParameterAsLong("execAgentId");
        // Both ids are keys into WebAdminHashtable; when a key has no entry, the matching data is
        // fetched from the agent instead.
        String performanceDataCacheId = httpRequest.getParameterString("execAgentPerformanceDataCacheId");
        String recordsCacheId = httpRequest.getParameterString("performanceDataRecordCacheId");
        int diagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS; // if not set, then set default

        // if parameter "errorTypesDiagramType" is set, then read it as well
        if ( httpRequest.getParameterAsInt("errorTypesDiagramType")==DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
            diagramType = DIAGRAM_TYPE_ONLY_SESSION_FAILURES;

        // ---get data---
        ExecAgentConnectDataItem execAgentData = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
        // In this class the agent connection is used only on a cache miss for the snapshot or the
        // records.
        ExecAgentNetCmd agentCmd = new ExecAgentNetCmd(execAgentData);

        ExecAgentPerformanceData execAgentPerformanceData;
        execAgentPerformanceData = (ExecAgentPerformanceData) WebAdminHashtable.getAttribute(performanceDataCacheId);
        if (execAgentPerformanceData==null) 
            execAgentPerformanceData = agentCmd.getJobPerformanceSnapshot(jobId, false);

        // get cached data
        PerformanceDataRecord[] performanceDataRecord;
        performanceDataRecord = (PerformanceDataRecord[]) WebAdminHashtable.getAttribute(recordsCacheId);

        // if not cached, then reload from agent
        if (performanceDataRecord==null)
            performanceDataRecord = agentCmd.getJobPerformanceDataRecords(jobId, false, false, true, false);

        // The merged map is the single source for every count, time and legend entry drawn below.
        PerformanceDataRecordBasicFailureMap mergedFailureTypeMap = mergeData(performanceDataRecord, diagramType);

        // find out the real test start / stop times
        long testStart = execAgentPerformanceData.getTestStartDate();
        long testStop = execAgentPerformanceData.getTestEndDate();

        // errors may occur after the test end, so extend the time range to include them
        long lastFailureTime = mergedFailureTypeMap.getTotalLatestFailureTime();
        // -1 means no failure time was recorded. Example: test end at start+60000 ms and a failure
        // at start+62000 ms moves testStop to start+62000.
        if ( lastFailureTime!=-1  && lastFailureTime>testStop)
            testStop = lastFailureTime;

        // ---prepare drawing image---
        resize(httpRequest);
        ServerImage img = new ServerImage("RealTimeErrorTypesTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        img.drawImageBorder(ServerImageColor.black());

        // ---draw diagram header---
        drawTitle(img, "Real-Time Profile of Error Types   (" +execAgentData.getDescription()+ " - Job "+jobId+")");
        int errorCount;

        String diagramSubHeader = "All failed URL Calls";
        if ( diagramType==DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
            diagramSubHeader = "Session Failures only";

        errorCount = mergedFailureTypeMap.getTotalFailureCount();
        String strPlural = "";
        if (errorCount!=1) strPlural = "s";
        diagramSubHeader += " (" +errorCount+ " Error" +strPlural+ ")";

        drawSubTitle(img, diagramSubHeader);
        drawInfo(img, execAgentPerformanceData.getTestParameterInfoText());

        // The scale is given in whole seconds plus one, so a 62000 ms range gives round(62.0)+1 =
        // 63.
        drawXTimeScale(img, ((Math.round((testStop-testStart)/1000.0))+1));

        // ---transform data---
        long bucketWidth = Math.max(1, Math.round(( (testStop-testStart) / 100.0)));
        // Starting at 10 gives the y-axis a floor of 10, even when no bucket holds that many
        // failures.
        int maxCount = 10;
        Vector bucketValues = new Vector();

        // Keys come in descending failure count, so the colour limit below drops the rarest types
        // first.
        PerformanceDataRecordBasicFailureMapKey[] sortedKeys = mergedFailureTypeMap.getKeysSortedByReverseFailureCount();
        for (int i=0; i<sortedKeys.length; i++)
        {
            long[] timeValues = mergedFailureTypeMap.getFailureTimes(sortedKeys[i]);
            // Every type is quantized over the same start, stop and width, so index b means the
            // same time slot in each array. The maximum search covers all keys, including ones
            // that are later not drawn.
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
            // drawnKeys and drawnColors are filled at the same index, so the legend can pair each
            // key with its colour.
            drawnColors.addElement(ServerImagePieChartItemList.COLOR_LIST[i]);

            // transform values to our writing area
            for (int b=0; b < bucketCount.length; b++)
            {
                if (bucketCount[b] > 0)
                {
                    // Bucket index times width gives the offset in ms from test start. Example:
                    // b=50 with 600 ms buckets gives 30.0 s.
                    int x = transformX(((bucketWidth * b) / 1000f));  // ms -> s
                    int y = transformY(bucketCount[b]);

                    // draw point
                    img.setDefaultColor(ServerImageColor.black());
                    // A black 7x7 square under a coloured 5x5 square leaves a 1-pixel outline
                    // centred on (x,y). Empty buckets are skipped, so they draw nothing.
                    img.fillRect(x-3, y-3, 7, 7);
                    img.setDefaultColor(ServerImagePieChartItemList.COLOR_LIST[i]);
                    img.fillRect(x-2, y-2, 5, 5);
                }
            }
        }

        // draw legend
        for (int i=drawnKeys.size()-1; i >= 0; i--)
        {
            // The loop runs backwards, and the highest index sits at getH()-26 with each lower
            // index 17 px above it, so the most frequent type is the top entry. Example: with 3
            // entries, i=0 is 34 px above i=2.
            int legendX = (getLB()+getW()+40);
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

            // Status type 10 is labelled from the HTTP status code; every other type is labelled
            // from its translated type name.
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
            // Unlike the subtitle, which also pluralizes 0, the legend adds "s" only for counts
            // above 1.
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
    //  mergeData
    private PerformanceDataRecordBasicFailureMap mergeData(PerformanceDataRecord[] performanceDataRecord, int diagramType)
    {
        // generate merged failure map
        PerformanceDataRecordBasicFailureMap mergedFailureTypeMap = new PerformanceDataRecordBasicFailureMap();
        // An empty record array yields an empty map, and the diagram then shows "0 Errors" and no
        // points.
        for (int i=0; i<performanceDataRecord.length; i++)
        {
            if ( performanceDataRecord[i].getDataType()==1 ) // only type 1 is relevant
            {
                // Records are merged unless session-only mode is active and the record's failure
                // action type is 1. In that mode, those records are left out.
                if ( (performanceDataRecord[i].getFailureActionType()!=1) || (diagramType!=DIAGRAM_TYPE_ONLY_SESSION_FAILURES) )
                    PerformanceDataRecordBasicFailureMap.mergeData(mergedFailureTypeMap, performanceDataRecord[i].getBasicFailureMap());
            }
        }
        // group by status type only
        return  mergedFailureTypeMap.getMergedStatusTypeMap();
    }



    //------------------------------------------------------------------------------------------------------------
    //  qantTimeValues
    private int[] qantTimeValues(long[] values, long minValue, long maxValue, long bucketWidth)
    {
        // count the values in buckets
        long minMaxDiff = maxValue-minValue;
        // Example: a range of 60000 ms with 600 ms buckets gives round(100.0)+1 = 101 buckets, one
        // for each end of the range.
        int bucketCount = Math.round((minMaxDiff/(float)bucketWidth))+1;
        int[] bucketEntries = new int[bucketCount];
        // stepValue is the range spread over length-1 gaps, so it is close to bucketWidth after
        // both roundings. Here it is 60000/100 = 600.
        long stepValue = Math.round(minMaxDiff/(double)(bucketEntries.length-1));

        // initialize bucket array (not all values get set!)
        for (int i=0; i < bucketEntries.length; i++)
            bucketEntries[i]=0;

        // count up entries in buckets
        for (int i=0; i < values.length; i++)
        {
            // get bucket number
            int bucketIndex = Math.round((values[i]-minValue) / (float)stepValue);
            // Times at or past maxValue are clamped into the last bucket. Example: 62100 ms with
            // step 600 rounds to 104, which becomes 100.
            if (bucketIndex>=bucketEntries.length) bucketIndex = bucketEntries.length-1;

            // count up bucket
            bucketEntries[bucketIndex]++;
        }

        // Each array has one entry per time slot from minValue to maxValue, holding that slot's
        // failure count.
        return bucketEntries;
    }
}
