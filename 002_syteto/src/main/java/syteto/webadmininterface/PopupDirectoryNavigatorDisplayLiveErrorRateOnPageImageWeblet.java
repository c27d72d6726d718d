package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMapPerPage;

/**
 * Draws one page's error counts over the test run as a GIF time diagram; also serves it as a file
 * download when download=1.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
{
	/**
	 * Values of the errorTypesDiagramType request parameter; any other value shows all failed URL
	 * calls.
	 */
	public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;
	public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;
	
	/***************************************************************************
	 * constructor
	 */
	public PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet()
	{
		
		
	} //PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet
	
	
	/***************************************************************************
	 * executes the servlet
	 * @throws java.lang.Exception Generic Exception
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
	{
		// get request parameters
		// - jobId selects the job to display
		// - pageNumber selects the web page whose failures are displayed
		int jobId = httpRequest.getParameterAsInt("jobId");
		long execAgentId = httpRequest.getParameterAsLong("execAgentId");
		String performanceDataCacheId = httpRequest.getParameterString("execAgentPerformanceDataCacheId");
		String performanceDataRecordCacheId = httpRequest.getParameterString("performanceDataRecordCacheId");
		int pageNumber = httpRequest.getParameterAsInt("pageNumber");
		// Page numbers are 1-based; getInfoTextPerPage() is indexed with pageNumber-1 further
		// down.
		if (pageNumber < 1)
			pageNumber = 1;
		int diagramType = 1; // DIAGRAM_TYPE_ALL_FAILED_URL_CALLS
		int errorTypesDiagramType = httpRequest.getParameterAsInt("errorTypesDiagramType");
		// Only 2 selects session failures; missing or unknown values keep the default.
		if (errorTypesDiagramType == 2) // DIAGRAM_TYPE_ONLY_SESSION_FAILURES
			diagramType = 2; // DIAGRAM_TYPE_ONLY_SESSION_FAILURES
		
		// execAgentConnectData
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		// One connection object serves both cache misses below.
		ExecAgentNetCmd cmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		
		// get PerformanceData from cache
		ExecAgentPerformanceData performanceData = 
			(ExecAgentPerformanceData)WebAdminHashtable.getAttribute(performanceDataCacheId);
		// Cache miss: fetch a fresh snapshot from the exec agent.
		if (performanceData == null)
		{
			// call execAgent for new data
			performanceData = cmd.getJobPerformanceSnapshot(jobId, false);
		}
		
		// get PerformanceDataRecords from cache
		PerformanceDataRecord[] performanceDataRecords = (PerformanceDataRecord[])WebAdminHashtable.getAttribute(performanceDataRecordCacheId); // get from cache
		if (performanceDataRecords == null)
		{
			// call execAgent for new data
			performanceDataRecords = cmd.getJobPerformanceDataRecords(jobId, false, false, true, false);
		}
		// create the basic failure map:
		// - the basic failure map contains the individual failure times per page in milliseconds
		int failureMapType = -1;
		// -1 keeps every failed URL call; 2 restricts the map to session failures.
		if (diagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES) 
			failureMapType = 2;
		// instantiate PerformanceDataRecordBasicFailureMapPerPage
		PerformanceDataRecordBasicFailureMapPerPage basicFailureMap = 
			new PerformanceDataRecordBasicFailureMapPerPage(performanceDataRecords, failureMapType);
	
		// determine timespan
		long startDateL = performanceData.getTestStartDate();
		long endDateL = performanceData.getTestEndDate();
		// correct enddate if there exist failures that are after the test ended
		long latestFailureTimeL = basicFailureMap.getTotalLatestFailureTime(); // -1 if there are no failures
		// Failures later than the test end would otherwise fall past the right edge of the time
		// scale.
		if ((latestFailureTimeL != -1) && (latestFailureTimeL > endDateL))
			endDateL = latestFailureTimeL;

		// resize the diagramm to the browser window
		resize(httpRequest);
		ServerImage image = new ServerImage("RealTimeErrorsOnPage" + pageNumber + "Diagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

		// draw diagramm
		image.drawImageBorder(ServerImageColor.black());
		
		// determine interval length
		long durationLengthSecondsL = Math.round((double)(endDateL - startDateL) / 1000D) + 1;
		// draw time scale
		long xTimeScalePixelOffsetL = drawXTimeScale(image, durationLengthSecondsL);
		// intervalL first holds getW() scaled by the duration over the offset drawXTimeScale
		// returned.
		long intervalL = Math.round((float)(getW()*durationLengthSecondsL)/
											(float)xTimeScalePixelOffsetL);
		// It is then reused as the bucket length in ms: the span over one seventh of that value.
		// E.g. span 60000 and value 700 give 600 ms buckets.
		intervalL = Math.round((endDateL-startDateL)/(intervalL/7D));
		
		// get failure times for page
		long[] timesL = basicFailureMap.getFailureTimesPerPage(pageNumber);

		// qantize data
		int values[] = qantTimeValues(timesL, startDateL, endDateL, intervalL);
		
		// draw title
		String title = "Number of Errors on Page #" + pageNumber + "   (" + execAgentConnectDataItem.getDescription() + " - Job "+jobId+")";
		drawTitle(image, title);
		// draw subtitle
		String durationTypeText = "All failed URL Calls";
		if (diagramType == 2)
			durationTypeText = "Session Failures only";
		String plural = "";
		if (timesL.length != 1)
			plural = "s";
		String subTitle = Lib.truncateString(basicFailureMap.getInfoTextPerPage()[pageNumber-1], 40, "..") +
						  "  -  " + durationTypeText + " (" +
						  timesL.length + " Error" + plural + ")";
		drawSubTitle(image, subTitle);
		
		// draw grid, lines, cross, value
		int maxYScaleValue = 10;
		// scale the y axis to accomodate the biggest column of all pages
		for (int p=0; p < basicFailureMap.getInfoTextPerPage().length; p++) // p is the page index starting at 0
		{
			// get failure times for page
			long[] timesLTemp = basicFailureMap.getFailureTimesPerPage(p+1); // here we need the page no
			// qantize data
			int valuesTemp[] = qantTimeValues(timesLTemp, startDateL, endDateL, intervalL);
			
			// find out biggest value
			for (int z = 0; z < valuesTemp.length; z++)
			{
				if (valuesTemp[z] > maxYScaleValue)
					maxYScaleValue = valuesTemp[z];
			}
		} // for every page
		drawYValueScaleVerySmall(image, "number of errors", maxYScaleValue);
		
		// draw data points
		for (int i = 0; i < values.length; i++)
		{
			// draw rect
			if (values[i] > 0)
			{
				// Bucket i starts i*intervalL ms after the test start; transformX takes seconds.
				int x = transformX(i*intervalL/1000F);
				int y = transformY(values[i]);
				image.setDefaultColor(ServerImageColor.black());
				// A 7x7 black square under a 5x5 red one leaves a 1 px black border around each
				// point.
				image.fillRect(x-3, y-3, 7, 7);
				image.setDefaultColor(ServerImageColor.alternativeRed());
				image.fillRect(x-2, y-2, 5, 5);
			} // if there is a value entry
		} // for the duration slice components
		
		// draw comments
		drawRealTimeComments(image, performanceData.getRealTimeComments());
		// The marker sits at endDateL, which may have been moved to the latest failure.
		drawRealTimeComment(image, new PerformanceDataRealTimeComment(endDateL-startDateL, "Current Time"), ServerImageColor.darkgrey(), -9);

		// return image bytes
		httpResponse.setContent(image.getImageBytes());
		// The headers stop browser caching, so each request shows live data.
		httpResponse.setAdditionalHeaderField("Expires", "0");
		httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		boolean download = (httpRequest.getParameterAsInt("download") == 1 ? true : false);
		if (!download)
		{
			httpResponse.setContentType("IMAGE/GIF");
		}
		else
		{
			// construct a download file name
			httpResponse.setContent(image.getImageBytes());
			String uploadFilename = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(httpRequest)[0]).getShortUploadFilename();
			int dotpos = uploadFilename.lastIndexOf(".");
			// Keeps the upload name without its extension before the page suffix and ".gif" are
			// added.
			String filename = (dotpos < 0 ? uploadFilename : uploadFilename.substring(0, dotpos));
			filename = filename + "_ErrorsOnPage" + pageNumber + ".gif";
			httpResponse.setContentType("application/force-download; name=\"" + filename +
										"\"");
			httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			httpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		} // if send data in file download mode
	}


	/***************************************************************************
	 * quantizes an array of time values in milliseconds to a fixed interval length
	 */
	private int[] qantTimeValues(long timesL[], long startDateL, long endDateL, long intervalL)
	{
		// the interval length is calculated in execute() dependent on the width of the diagram
		
		// generate quantized pattern data
		int[] values = new int[Math.round((float)(endDateL - startDateL) / intervalL) + 1];
		// Bucket width in ms from the rounded count; e.g. span 60000 ms with interval 600 gives
		// 101 buckets of 600 ms.
		long zeitrasterL = Math.round((double)(endDateL - startDateL) / (values.length - 1));
		for (int k = 0; k < values.length; k++)
			values[k] = 0;
		for (int p = 0; p < timesL.length; p++)
		{
			// A failure 59800 ms after start gives round(99.67) = 100, the last bucket.
			int index = Math.round((float)(timesL[p] - startDateL) / zeitrasterL);
			// Failures rounding past the end are counted in the last bucket.
			if (index >= values.length)
				index = values.length - 1;
			values[index]++;
		} // for all failure times
		
		return values;
	} // qantTimeValues

} // class PopupDirectoryNavigatorDisplayLiveErrorRateOnPageImageWeblet
