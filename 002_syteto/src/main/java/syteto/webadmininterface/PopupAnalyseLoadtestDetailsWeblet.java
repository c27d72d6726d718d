/*
 * Renders the HTML detail page for one cached load-test result, chosen by the key request
 * parameter, and lets the user switch between views of the same data through a menu. execute
 * writes the page header with its popup scripts and looks the result up in
 * AnalyseLoadtestResultCache. It then prints the summary tables, the prev/next links and a menu
 * built from three parallel vectors, and emits the section whose action string matches the
 * request, closing with scroll scripts and the footer. Views are either tables computed from the
 * PerformanceDataRecord array or diagrams served by separate image weblets whose URLs carry the
 * same key. For mapped diagrams, preloadImage requests the image first, and the page then reads
 * image-map HTML from WebAdminHashtable under the name it put into that image URL. Private helpers
 * build the small tables, the test scenario and the per-page URL listing, and escape values for
 * HTML attributes, JavaScript strings and URLs.
 */
package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.DataCollectionTextItem;
import syteto.utils.DataCollectionYZFloatItem;
import syteto.utils.Lib;
import syteto.utils.OsDataCollection;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;
import syteto.utils.PerformanceDataTickExtension;
import syteto.utils.ScreenshotImage;
import syteto.utils.SimplePageStatistic;
import syteto.utils.SimpleUrlStatistic;
import syteto.utils.ZoneTime;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import syteto.utils.PerformanceDataRealTimeComment;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.utils.HttpTestURL;

/**
 * Weblet entry point is execute; the class keeps no per-request state in fields, so every value a
 * view needs is recomputed from the request and the cached PerformanceData on each call.
 */
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface
{
	/**
	 * Arrow image that marks the selected row in the URL tables; when a back link is present the
	 * same arrow becomes a clickable link back to the previous menu.
	 */
	private static String ARROW_RED_RIGHT  = "/syteto/webadmininterface/htdocs/arrowRedRight.gif";
	/**
	 * Right-pointing arrow used in the protocol-step column headers for steps that send data
	 * toward the server (connect, request transmit, wait).
	 */
	private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
	/**
	 * Left-pointing arrow used in the protocol-step column headers for steps that receive data
	 * from the server (wait, header receive, content receive).
	 */
	private static String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";
	
	//--- output formats of the sampling data table
	private static int DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML = 1;
	/**
	 * Value 2 makes the sample table go into WebAdminHashtable for download through a popup
	 * window, while value 1 prints it inline; these are the values the dataTickOutputFormat
	 * request parameter is compared against.
	 */
	private static int DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML = 2;
							
  //==========================================================================
  //
  //  Weblet
  //
  //==========================================================================
  
  public void execute
  ( 
    HttpRequest req, 
    HttpResponse res, 
    HttpdProperties props
  ) 
  throws Exception
  {
  	// Id of an HTML element to scroll into view once the page is written; it stays empty unless
  	// the external YZ data list is re-sorted, and the check near the end skips the script for an
  	// empty value.
  	String scrollToHTMLElementId_OnHtmlReady = "";

  	// The key travels unchanged into nearly every link, form and image URL on the page, so
  	// follow-up requests and image weblets keep working on the same cached result.
  	String key = req.getParameter("key");
  	
    // The header goes out before the cache lookup, so even the "no loadtest result details"
    // message appears inside a complete page that has the popup functions defined.
    htmlHeader(req, res, key);
    
    // Null when the key is missing or no longer present in the cache; the page is then closed with
    // the footer and execute returns without touching performance data.
    AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
		if (item == null)
		{
    	res.println("[no loadtest result details]");
    	htmlFooter(res);
    	return;
		}
		
		PerformanceData performanceData = item.getPerformanceData();
		
		PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
    
    // Record index to highlight and scroll to; the code below treats -1 as "not given", for
    // example when the percentile view substitutes index 1.
    int selectedIndex = req.getParameterAsInt("urlTargetIndex");
    
    // Only the presence of the raw parameter is tested here; the value actually used comes from
    // the decoded form on the next step.
    String backLinkUrl = req.getParameter("urlTargetIndexBackLinkB64");
    if (backLinkUrl != null)
    {
      // The parameter is Base64 decoded and then screened by toBackLinkUrl, which yields null for
      // a rejected link, so later rows fall back to a plain arrow instead of a link.
      backLinkUrl = toBackLinkUrl(Base64Decoder.decodeForCGI(req.getParameterString("urlTargetIndexBackLinkB64")));
    }
 
    // OS data collections drive three menu entries per host and the os_ views; an empty array
    // disables those views entirely.
    OsDataCollection[] osDataCollections = performanceData.getOsDataCollections();
    DataCollectionSequence[] dataCollectionSequences = performanceData.getDataCollectionSet().getDataCollectionSequences();
    // Sorted by title in the array that the menu, the select box and dataCollectionIndex all refer
    // to, so an index submitted by a form points at the same sequence on the next request.
    DataCollectionSet.sortDataCollectionSequencesByTitle(dataCollectionSequences);

    //--- menu selection 
    String defaultAction = "urlOverview";
    // getParameterString is used because the following length test needs a non-null string when
    // the action is absent.
    String action = req.getParameterString("action");
    if (action.length() == 0)
    {
      // With no action the page opens on the URL overview table.
      action = defaultAction;
    }
    //--- check if selected OS menu items can be displayed 
    else if (action.startsWith("os_"))
    {
    	if (osDataCollections.length == 0)
    	{
    		// A stored os_ action cannot be shown when this result has no OS data, for example
    		// after switching results with prev/next, so the default view is used instead.
    		action = defaultAction;
    	}
    	else
    	{
        // The action has the form "os_<hostIndex>_<item>"; the tokenizer skips the "os" token,
        // then reads the index and the item name.
        StringTokenizer st = new StringTokenizer(action, "_");
        st.nextToken(); // "os"
        int osDataIndex = Integer.valueOf(st.nextToken()).intValue();
        String osItem = st.nextToken();
        // An index past the end is reset to host 0 with the same item, e.g. "os_3_cpu" on a result
        // with two hosts becomes "os_0_cpu"; the os_ section later parses this rewritten action.
        if (osDataIndex > osDataCollections.length - 1)
        {
        	action = "os_" + 0 + "_" + osItem;
        }
    	}
    }

		String executorsAnnotation = performanceData.getExecutorsAnnotation();
		// An empty annotation is replaced by "---" so the header cell never looks blank.
		if (executorsAnnotation.length() == 0) executorsAnnotation = "---";

    //--- data of load test  
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");
    res.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
    res.println("<TD NOWRAP>&nbsp;<B>Load Test:</B> " + Lib.toHtmlText(performanceData.getInfoText()) + "</TD>");
    res.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> " + ZoneTime.dateToShortString(new Date(performanceData.getStartDate()), false) + "</TD>");
    res.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> " + performanceData.getParallelUsers() + "</TD>");
    // Duration is rounded to whole seconds before formatting, e.g. 90,499 ms gives 90.499 and
    // rounds to 90.
    int secs = Math.round(performanceData.getTestDurationMillis()/1000f);
    res.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> " + Lib.formatElapsedSeconds(secs) + " </TD>");
    res.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Annotation:</B> " + Lib.toHtmlText(executorsAnnotation) + "&nbsp;</TD>");
    res.println("</TR></TABLE>");
    res.println("</TD></TR></TABLE>");
    
    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

    //--- advanced test parameters
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println("<TD>");
    res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    res.println("<TR BGCOLOR=\"#BBBBBB\">");
    res.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Advanced Test Parameter</B>&nbsp;</TD>");
    res.println("</TR>");
    res.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
    // The three summary blocks share one outer table row; each helper returns only TR rows, and
    // the surrounding table markup is written here.
    res.println(tableTestParams(performanceData));
    res.println("</TABLE></TD></TR>");
    res.println("</TABLE>");
    res.println("</TD>");

    res.println("<TD>");
    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
    res.println("</TD>");

    //--- result of all virtual users / threads
    res.println("<TD>");
    res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    res.println("<TR BGCOLOR=\"#BBBBBB\">");
    res.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Measured Results: per Single User - per Loop</B></TD>");
    res.println("</TR>");
    res.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
    // Per-user summary: session time per loop, response time per page and throughput per user, all
    // derived in tableResultSummaryPerUser.
    res.println(tableResultSummaryPerUser(performanceData, key));
    res.println("</TABLE></TD></TR>");
    res.println("</TABLE>");
    res.println("</TD>");

    res.println("<TD>");
    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
    res.println("</TD>");

    //--- test result data
    res.println("<TD>");
    res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    res.println("<TR BGCOLOR=\"#BBBBBB\">");
    res.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Overall Test Results</B>&nbsp;</TD>");
    res.println("</TR>");
    res.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
    // The current action is passed so that the failure-rate link in the overall summary can carry
    // a back context that returns to this same view.
    res.println(tableResultSummaryOverall(performanceData, key, action));
    res.println("</TABLE></TD></TR>");
    res.println("</TABLE>");
    res.println("</TD>");

    res.println("<TD>");
    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
    res.println("</TD>");

    //--- prev and next test case
    String prevLink = null;
    // Both links stay null when the key is not found in the cache array or the cache holds only
    // this result, which selects the simpler "Total Transmitted" layout below.
    String nextLink = null;
    // Neighbour results are found by position in the cache array returned here, so prev and next
    // follow that array's order.
    AnalyseLoadtestResultCacheItem[] cache = AnalyseLoadtestResultCache.getCache();
    for (int i=0; i<cache.length; i++)
    {
    	// Keys are compared exactly; the loop stops at the first match, so only the direct
    	// neighbours of that entry are used.
    	if (key.compareTo(cache[i].getKey()) == 0)
    	{
        String additionalParameters = "";
    		// A selected external data sequence is carried over to the neighbour so that the
    		// dataCollectionSequence view stays on the same entry number.
    		int dataCollectionIndex = req.getParameterAsInt("dataCollectionIndex");
    		if (dataCollectionIndex != -1)
    		{
    			additionalParameters = "&dataCollectionIndex=" + dataCollectionIndex;
    		}
    		
    		// The first entry has no previous link and the last has no next link.
    		if (i > 0)
    		{
    			String prevKey = cache[i-1].getKey();
    			// The action is URL-encoded because it comes from the request and may hold
    			// characters that would break the query string; selectedIndex is an int and needs
    			// no encoding.
    			prevLink = req.getRequest() + "?key=" + prevKey + "&action=" + URLEncoder.encode(action, "UTF-8") + "&urlTargetIndex=" + selectedIndex + additionalParameters;
    		}
    		if (i < cache.length - 1)
    		{
    			String nextKey = cache[i+1].getKey();
      		nextLink = req.getRequest() + "?key=" + nextKey + "&action=" + URLEncoder.encode(action, "UTF-8") + "&urlTargetIndex=" + selectedIndex + additionalParameters;
    		}
    		break;
    	}
    }
    
    // Without neighbours, only the transmitted volume is shown in the last cell of the summary
    // row.
    if (prevLink == null && nextLink == null)
    {
      long totSizeL = performanceData.getTotalSize();
      // Bytes are divided by 1024×1024 and rounded, e.g. 5,767,168 bytes gives 5.5 and rounds to 6
      // MB.
      String totSize = Lib.formatInt(Math.round(totSizeL/(1024f*1024f))); // MB 
    	res.println("<TD NOWRAP VALIGN=BOTTOM>&nbsp;Total Transmitted: " + totSize + " MB&nbsp;<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5></TD>");
    }
    else
    {
    	res.println("<TD VALIGN=TOP>");
    	res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    	
    	res.println("<TR>");
    	res.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=88 HEIGHT=1></TD>");
    	res.println("<TD ROWSPAN=5 WIDTH=50%>&nbsp;</TD>");
    	res.println("</TR>");
    	
    	res.println("<TR BGCOLOR=\"#BBBBBB\">");
    	res.println("<TD NOWRAP COLSPAN=4 HEIGHT=20>&nbsp;&nbsp;&nbsp;<B>Test Result</B>&nbsp;&nbsp;&nbsp;</TD>");
    	res.println("</TR>");

    	res.println("<TR>");
    	res.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=88 HEIGHT=2></TD>");
    	res.println("</TR>");

    	res.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
    	
    	// A missing prev link is replaced by spacer images of the same widths (13 and 26 pixels)
    	// so the next link keeps its place in the bar.
    	if (prevLink == null)
    	{
    		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");
    		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    	}
    	else
    	{
    		res.println("<TD NOWRAP><A HREF=\"" + prevLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Previous Test\"></A></TD>");
    		res.println("<TD NOWRAP HEIGHT=20>&nbsp;<A HREF=\"" + prevLink + "\">prev</A>&nbsp;</TD>");
    	}
    	
    	// Same spacing rule for a missing next link, keeping the prev link aligned when the last
    	// result is shown.
    	if (nextLink == null)
    	{
    		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");
    		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    	}
    	else
    	{
    		res.println("<TD NOWRAP ALIGN=RIGHT HEIGHT=20>&nbsp;<A HREF=\"" + nextLink + "\">next</A>&nbsp;</TD>");
    		res.println("<TD NOWRAP><A HREF=\"" + nextLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Next Test\"></A></TD>");
    	}

    	res.println("</TR>");
    	
    	res.println("<TR>");
    	res.println("<TD NOWRAP COLSPAN=4 HEIGHT=16>&nbsp;</TD>");
    	res.println("</TR>");

      // Same MB rounding as in the neighbour-less layout; the value is shown under the navigation
      // bar.
      long totSizeL = performanceData.getTotalSize();
      String totSize = Lib.formatInt(Math.round(totSizeL/(1024f*1024f))); // MB 
      
      res.println("<TR>");
    	res.println("<TD NOWRAP COLSPAN=5 HEIGHT=20>&nbsp;Total Transmitted: " + totSize + " MB&nbsp;</TD>");
    	res.println("</TR>");

    	res.println("</TABLE>");
    	res.println("</TD>");
    }

    res.println("</TR></TABLE>");

    // warningFound switches on the red "Warning" tag beside the first menu item; a null
    // description array leaves it false.
    boolean warningFound = false;
    String[] testDescription = performanceData.getTestDescription();
    if (testDescription != null)
    {
    	warningFound = testDescription.length > 0 ? true : false;
    }
    // errorFound enables the four error diagrams in the menu; it turns true as soon as at least
    // one call failed in the whole test.
    boolean errorFound = false;
    long totalFailed = performanceData.getTotalFailed();
    if (totalFailed > 0) errorFound = true;

    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=13><BR>");
    
    // The three vectors are parallel: index i of each describes the same menu item, so adding or
    // removing an item needs a change in all three.
    Vector menuItemActions = new Vector();
    Vector menuItemLabels = new Vector();
    Vector menuItemEnables = new Vector();

    // The action strings added here must match the equalsIgnoreCase checks of the view sections
    // below, or the item selects nothing.
    menuItemActions.addElement("testScenario"); 
    menuItemLabels.addElement("Test Scenario");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("sessionTimePerPageDiagram"); 
    menuItemLabels.addElement("Diagram: Response Time per Page");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("urlOverview"); 
    menuItemLabels.addElement("Results per URL Call (Overview)");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("urlDetails"); 
    menuItemLabels.addElement("Results per URL Call (Details)");
    menuItemEnables.addElement(new Boolean(true));

    menuItemActions.addElement("percentile"); 
    menuItemLabels.addElement("Diagram: Response Time Percentiles");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("responseTimePerUrlDiagram"); 
    menuItemLabels.addElement("Diagram: Top Time-Consuming URLs");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("concurrentUserDiagram"); 
    menuItemLabels.addElement("Diagram: Concurrent Users");
    menuItemEnables.addElement(new Boolean(true));

    menuItemActions.addElement("avSessionTimeDiagram"); 
    menuItemLabels.addElement("Diagram: Session Time");
    menuItemEnables.addElement(new Boolean(true));

    menuItemActions.addElement("webTransactionRateDiagram"); 
    menuItemLabels.addElement("Diagram: Web Transaction Rate");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("outstandingRequestsDiagram"); 
    menuItemLabels.addElement("Diagram: Users Waiting for Response");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("numberOfLoops"); 
    menuItemLabels.addElement("Diagram: Completed Loops");
    menuItemEnables.addElement(new Boolean(true));

    menuItemActions.addElement("avNetworkConnectDiagram"); 
    menuItemLabels.addElement("Diagram: TCP Socket Connect Time");
    menuItemEnables.addElement(new Boolean(true));
    
    menuItemActions.addElement("totNetworkThroughputDiagram"); 
    menuItemLabels.addElement("Diagram: Network Throughput");
    menuItemEnables.addElement(new Boolean(true));

    menuItemActions.addElement("recycledConnectionsDiagram"); 
    menuItemLabels.addElement("Diagram: HTTP Keep-Alive Efficiency");
    menuItemEnables.addElement(new Boolean(true));

    menuItemActions.addElement("sslCacheDiagram"); 
    menuItemLabels.addElement("Diagram: SSL Cache Efficiency");
    // The SSL cache item is disabled when the efficiency value is exactly -1, which this code
    // treats as "no SSL data".
    menuItemEnables.addElement(new Boolean(performanceData.getSSLCacheEfficiency() != -1f));

    menuItemActions.addElement("sessionFailureDiagram"); 
    menuItemLabels.addElement("Diagram: Session Failures");
    // Session failure and the other error diagrams below are disabled when no call failed, because
    // errorFound is false.
    menuItemEnables.addElement(new Boolean(errorFound));
    
    menuItemActions.addElement("errorTypesDiagram"); 
    menuItemLabels.addElement("Diagram: Error Types");
    menuItemEnables.addElement(new Boolean(errorFound));
    
    menuItemActions.addElement("errorRatePerPageDiagram"); 
    menuItemLabels.addElement("Diagram: Number of Errors per Page");
    menuItemEnables.addElement(new Boolean(errorFound));
    
    menuItemActions.addElement("errorRatePerUrlDiagram"); 
    menuItemLabels.addElement("Diagram: Number of Errors per URL");
    menuItemEnables.addElement(new Boolean(errorFound));
    
    // Each host adds three items whose actions encode the host index, e.g. host 1 gives
    // "os_1_cpu", "os_1_io" and "os_1_freeMem", matching the format the os_ section parses.
    for (int i=0; i<osDataCollections.length; i++)
    {
      menuItemActions.addElement("os_" + i + "_cpu"); 
      // Labels are written to the page as raw HTML; the hostname is inserted without escaping, and
      // the quotes around it are given as entities.
      menuItemLabels.addElement("Host &quot;" + osDataCollections[i].getHostname() + "&quot;: CPU Load");
      menuItemEnables.addElement(new Boolean(true));

      menuItemActions.addElement("os_" + i + "_io"); 
      menuItemLabels.addElement("Host &quot;" + osDataCollections[i].getHostname() + "&quot;: Disk I&#047;O");
      menuItemEnables.addElement(new Boolean(true));

      menuItemActions.addElement("os_" + i + "_freeMem"); 
      menuItemLabels.addElement("Host &quot;" + osDataCollections[i].getHostname() + "&quot;: Free Memory");
      menuItemEnables.addElement(new Boolean(true));
    }
    
    menuItemActions.addElement("dataCollectionSequence");
    menuItemLabels.addElement("Diagram: External Measured Data");
    // The external data item is enabled only when at least one data collection sequence was
    // imported.
    menuItemEnables.addElement(new Boolean(dataCollectionSequences.length > 0));
    
    res.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BORDERCOLOR=\"#444444\"><TR><TD>");
    res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\">");

    // Each menu link is this weblet's path plus the key and the item's action; other request
    // parameters are dropped when switching views.
    String menuLink = req.getRequest() + "?key=" + key;
    boolean rowOpened = false;
    // Items are laid out four per row, e.g. 22 items give five rows of four and a last row of two.
    for(int i=0; i<menuItemActions.size(); i++)
    {
      String itemAction = (String)menuItemActions.elementAt(i);
    	String label = menuLink + "&action=" + itemAction;
      String bgColor = " BGCOLOR=\"#D0D0D0\"";
      // The current action is compared case-insensitively, matching the view checks below, and its
      // cell gets the blue background.
      if (action.equalsIgnoreCase((String)menuItemActions.elementAt(i)))
      {
    		bgColor = " BGCOLOR=\"#78B2E8\"";
      }

    	// At every fourth item the previous row, if one is open, is closed and a new row opened;
    	// the last row is closed after the loop.
    	if (i%4 == 0)
    	{
      	if (rowOpened == true)
      	{
      		res.println("</TR>");
      	}
      	res.println("<TR>");
      	rowOpened = true;
    	}  

    	res.println("<TD NOWRAP" + bgColor + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // An enabled item gets a select icon and label, both linked; a disabled one shows a greyed
      // icon and label with no link.
      if ( ((Boolean)menuItemEnables.elementAt(i)).booleanValue() == true)
      {
      	res.println("<TD>&nbsp;</TD>");
      	res.println("<TD><A HREF=\"" + label + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></A></TD>");
      	res.println("<TD NOWRAP>&nbsp;<A HREF=\"" + label + "\" style=\"text-decoration: none; color: #000000\" TITLE=\"Select\">" + (String)menuItemLabels.elementAt(i) + "</A>&nbsp;</TD>");
      	// The Warning tag goes only on item 0, the Test Scenario entry, where the warnings are
      	// listed.
      	if (i == 0  && warningFound)
      	{
      		res.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\"><A HREF=\"" + label + "\" style=\"text-decoration: none; color: #000000\">&nbsp;Warning&nbsp;</A></TD>");
      	}
      }
      else
      {
      	res.println("<TD>&nbsp;</TD>");
      	res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModernDisabled.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></TD>");
      	res.println("<TD NOWRAP>&nbsp;<FONT COLOR=\"#808080\">" + (String)menuItemLabels.elementAt(i) + "</FONT>&nbsp;</TD>");
      }
      res.println("</TR></TABLE></TD>");
    }
    // Closes the row opened by the last i%4 == 0 step; with at least one item a row is always open
    // here.
    res.println("</TR>");
    res.println("</TABLE>");
    res.println("</TD></TR></TABLE>");

    
    //==============================================================
    //
    // Test Scenario
    //
    //==============================================================


    if (action.equalsIgnoreCase("testScenario"))
    {
			res.println("<P>");
			res.println("<B>Test Scenario</B>" + "<BR>&nbsp;<BR>");
			// The cache item is passed along so the scenario can show the uploaded result file
			// name.
			displayTestScenario(req, res, item, performanceData);
    }


    //==============================================================
    //
    // Tables
    //
    //==============================================================


    if (action.equalsIgnoreCase("urlOverview"))
    {
			res.println("<P>");
			res.println("<B>Results per URL Call (Overview)</B><BR>&nbsp;<BR>");

			// The URL overview is one table that mixes page header rows, column header rows, URL
			// rows and per-page total rows, driven by the record data types.
			res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#EEEEEE\"><TD>");
      res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");

   		// Per-page sums of URL average times; -1 means "nothing summed yet", so a page whose URLs
   		// all lack averages shows "---" in the total row.
   		long overallAvMin = -1;    		
   		// Per-page sum of URL average sizes, with the same -1 meaning.
   		long overallAvSize = -1;    		
   		// Count of URL rows in the current page, used for the "n URLs" text of the total row.
   		long overallUrlCount = -1;    		

   		// 90th percentile of the current page record; stays -1 when fewer than five passed samples
   		// exist or the percentile is not positive.
   		int overallPageAvTime90Percent = -1;
   		
   		// true means the next URL record must first print the column headers; each page record
   		// sets it again.
   		boolean header = true;
   		// Index of the page record that owns the URLs being listed, used for the total row
   		// statistics and links.
   		int pageIndex = -1;
    	for (int i=0; i<performanceDataRecord.length; i++)
    	{
    		// Data type 0 records head a page group, type 1 records are the URL calls listed under
    		// it, and any other type gets a "[no data]" row.
    		switch (performanceDataRecord[i].getDataType())
    		{
    			case 0:
    				// The selected record's row is drawn blue so the user can find it after
    				// scrolling.
    				if (i == selectedIndex)
            {
              res.println("<TR BGCOLOR=\"#78B2E8\">");
            }
            else
            {
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
            }

      			// The NAME anchor lets the scroll script at the end and the "#urlTargetIndexN"
      			// fragments of other links jump to this row.
      			res.print("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + i + "\">&nbsp;</A>");

            // With a screened back link the arrow links back to the previous menu; without one it
            // is a plain marker.
            if (i == selectedIndex)
            {
            	if (backLinkUrl == null)
            	{
            		res.print("<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
            	}
            	else
            	{
            		res.print("<A HREF=\"" + backLinkUrl + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
            	}
            }
      			
      			// The index link leads to the same record in the details view and forwards the
      			// back link, Base64 encoded again.
      			res.println(toUrlDetailsHyperIndex(req, i, backLinkUrl) + "&nbsp;</TD>");
      			
      			if (i == selectedIndex)
            {
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=7 BGCOLOR=\"#78B2E8\">");
            }
          	else
          	{
          		res.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=7 BGCOLOR=\"#BBBBBB\">");
          	}
      			res.println("<B><I>&nbsp;&nbsp;" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</I></B>");
      			
      			// The screenshot is stored in WebAdminHashtable under "screenshotImage" plus its
      			// MD5, and the same MD5 goes into the popup call, which passes it as imageIndex to
      			// the screenshot weblet.
      			if (performanceDataRecord[i].hasScreenshotImage())
      			{
      				ScreenshotImage screenshotImage = performanceDataRecord[i].getScreenshotImage();
      				String md5 = screenshotImage.calcMD5();
      				WebAdminHashtable.setAttribute("screenshotImage" + md5, screenshotImage);
              res.println("&nbsp;<A HREF=\"javascript:PopupFullScreenshotImageWeblet('" + md5 + "'," + screenshotImage.getWidth() + "," + screenshotImage.getHeight() + ")\" TITLE=\"Display Screenshot of Recorded Data\"><IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotFull11x11.gif\" WIDTH=11 HEIGT=11 BORDER=0></A>");
      			}
      			
      			// The think time is converted from milliseconds to seconds with one decimal, e.g.
      			// 2,500 ms gives "2.5 seconds".
      			res.println("&nbsp;&nbsp;&nbsp;user's think time: " + Lib.formatFloat(performanceDataRecord[i].getAveragePageBreakDelay()/1000f, 1) + " seconds");
      			res.println("</TD>");
          	res.println("</TR>");

    				//--- to create data row with total values
    				if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5))
    				{
    					// The percentile is read only when at least five passed samples exist; an
    					// out-of-range index inside the percentile data is caught and treated like
    					// a missing value.
    					try
    					{
    						overallPageAvTime90Percent = performanceDataRecord[i].getPercentile().getPercent(90);
    						// A zero or negative percentile counts as missing, so the total row
    						// shows "---" and no link.
    						if (overallPageAvTime90Percent <= 0) overallPageAvTime90Percent = -1;
    					}
    					catch (ArrayIndexOutOfBoundsException e)
    					{
    						overallPageAvTime90Percent = -1;
    					}
    				}
    				else
    				{
    					overallPageAvTime90Percent = -1;
    				} 

    				// Forces a fresh column header before the first URL of this page.
    				header = true;

    				//--- for row "total"
            pageIndex = i;
            // Page rows print no statistics themselves; the page values appear in the total row
            // after the page's last URL.
            break;
            
    			case 1:
    				// The header row is printed once per page, before its first URL, and the
    				// per-page sums are reset at the same time.
    				if (header == true)
            {
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Test</B>&nbsp;</TD>");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B># Passed</B>&nbsp;</TD>");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B># Failed</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>AV Time</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>&#060;= 90 %</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Accept</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>AV Size</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;<B>URL</B>&nbsp;</TD>");            
              res.println("</TR>");
            
            	//--- to evaluate URL average values
            	overallAvMin = -1;    		
            	// The size sum is reset together with the time sum so that totals never mix URLs
            	// of two pages.
            	overallAvSize = -1;

    					//--- to create data row with total values
            	overallUrlCount = -1;  
            	
            	// Further URLs of the same page skip the header until the next page record sets
            	// the flag again.
            	header = false;
            }
    				
    				// URL rows use the same highlight and anchor rules as page rows.
    				if (i == selectedIndex)
            {
              res.println("<TR BGCOLOR=\"#78B2E8\">");
            }
            else
            {
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
            }
            
      			res.print("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + i + "\">&nbsp;</A>");
      			
      			if (i == selectedIndex)
            {
            	if (backLinkUrl == null)
            	{
            		res.print("<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
            	}
            	else
            	{
            		res.print("<A HREF=\"" + backLinkUrl + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
            	}
            }
      			// Index link to the details view of this URL, forwarding the back link when
      			// present.
      			res.println(toUrlDetailsHyperIndex(req, i, backLinkUrl) + "&nbsp;</TD>");
      			
      			//--- passed
      			long passedCount = performanceDataRecord[i].getPassedCount();
            {
              // Passed count is printed without a condition; formatLong takes care of the number
              // format.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(passedCount) + "&nbsp;</TD>");
            }
            
            //--- failed
      			long failedCount = performanceDataRecord[i].getFailedCount();
      			{
      				// Starting colour is grey, or blue for the selected row; failures override it
      				// below.
      				String bgColor = "#EEEEEE";
              if (i == selectedIndex)
              {
              	bgColor = "#78B2E8";
              }
              
              String link = null;
          		// With one or more failures the cell turns red and links to the error snapshots of
          		// this record.
          		if (failedCount >= 1)
          		{
            		bgColor = "#EEA9A9";
            		// Failure action type 1 turns the cell yellow instead of red, giving these
            		// failures a weaker highlight.
            		if (performanceDataRecord[i].getFailureActionType() == 1)
            		{
            			bgColor = "#FCF398"; // yellow
            		}

          			// Error page parameters: the cached key, this record index and sorting of the
          			// snapshots by date.
          			String errorPageUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet" + 
          			                              "?key=" + key + 
          			                              "&dataRecordIndex=" + i + 
          			                              "&sortByDate=1";
          			// The back context lets the error page return to this row, e.g. for key k and
          			// record 7 it is "?key=k&action=urlOverview&urlTargetIndex=7#urlTargetIndex7",
          			// sent Base64 encoded.
          			String backContext = "?key=" + key + 
          			                     "&action=urlOverview" + 
          			                     "&urlTargetIndex=" + i + 
          			                     "#urlTargetIndex" + i;
          		  String backContextB64 = Base64Encoder.encodeForCGI(backContext);
          			link = errorPageUrl + "&backContext=" + backContextB64;

          		}
              // The failed count is written even when zero; only counts of one or more get the
              // link.
              res.print("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor + "\">&nbsp;");
              if (link != null)
              {
              	res.print("<A HREF=\"" + link + "\" TITLE=\"Error-Snapshots\">");
              }
              res.print(Lib.formatLong(failedCount));
              if (link != null)
              {
              	res.print("</A>");
              }
              res.println("&nbsp;</TD>");
            }
      			
      			//--- av time
      			int averageTime90Percent = -1;
    			  // Same five-sample rule as for pages; this value controls the links in the time,
    			  // percentile and acceptance cells of this URL.
    			  if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5))
    				{
    					try
    					{
    						averageTime90Percent = performanceDataRecord[i].getPercentile().getPercent(90);
    					}
    					catch (ArrayIndexOutOfBoundsException e)
    					{
    						averageTime90Percent = -1;
    					}
    				}

      			// A negative average time means no valid measurement: the cell shows "--- ms" and
      			// the URL adds nothing to the page sum.
      			if (performanceDataRecord[i].getAverageTime() >= 0)
      			{
    					// The average time links to the sample table only when a percentile
    					// exists, since that view needs at least five samples.
    					if (averageTime90Percent > 0)
      				{
                  String alternativeAction = "urlOverview";
                  String alternativeTargetIndex = "" + i;
                  // The back link passed on to the percentile view returns to this row of the
                  // overview.
                  String backLink = req.getRequest() + "?" + 
                                    "key=" + key + 
                                    "&action=" + alternativeAction + 
                                    "&urlTargetIndex=" + alternativeTargetIndex +
                                    "#urlTargetIndex" + i;
                  String backLinkB64 = Base64Encoder.encodeForCGI(backLink);

      						// Opens the percentile view with the sample table already expanded in
      						// HTML display format for this URL; the fragment jumps to the row
      						// anchor.
      						String link = req.getRequest() + "?" + 
      						              "dataTickOutputFormat=" + DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML + 
      						              "&action=percentile" +
      						              "&subAction=displayDataTicks" +
      						              "&key=" + key + 
      						              "&urlTargetIndex=" + i +
      						              "&backlinkB64=" + backLinkB64 +
      						              "#urlTargetIndex" + i;
      						
      						res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT TITLE=\"Response Time Graph\">&nbsp;<A HREF=\"" + link + "\">" + Lib.formatLong(performanceDataRecord[i].getAverageTime()) + " ms</A>&nbsp;</TD>");
      				}
      				else
      				{
      					res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(performanceDataRecord[i].getAverageTime()) + " ms&nbsp;</TD>");
      				}
      				
      				//--- calc
      				if (overallAvMin == -1)
      				{
      					overallAvMin = 0;
      				}
      				// The page total is a sum of URL averages, e.g. URLs with 120 ms, 80 ms and no
      				// value give 200 ms.
      				overallAvMin += performanceDataRecord[i].getAverageTime();
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- 90% Percentile per URL Call
      			if (averageTime90Percent > 0)
      			{
              // The percentile value links to the percentile diagram of this URL, without a back
              // link.
              String link = req.getRequest() + "?" + "key=" + key + "&action=percentile" + "&urlTargetIndex=" + i;
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT TITLE=\"Response Time Percentile Diagram\">&nbsp;<A HREF=\"" + link + "\">" + Lib.formatInt(averageTime90Percent) + " ms</A>&nbsp;</TD>");
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- % of acceptable sessions
            SimpleUrlStatistic simpleUrlStatistic = new SimpleUrlStatistic(performanceData, i);
      			// With a percentile, the acceptance share comes from SimpleUrlStatistic and
      			// relates to the record's maximum acceptable response time.
      			if (averageTime90Percent > 0)
      			{
      				//--- check
      	      long maxResponseTime = performanceData.getPerformanceDataRecord(i).getMaxAcceptableResponseTime();
      				// A negative maximum acceptable time is shown as "[accept any]" in the cell
      				// tooltip.
      				String acceptMaxResponseTime = "[accept any]";
      				if (maxResponseTime >= 0)
      				{
        				acceptMaxResponseTime = Lib.formatLong(performanceData.getPerformanceDataRecord(i).getMaxAcceptableResponseTime()) + " ms";
      				}

              //--- to enable check on maximum acceptable response time
              String join = "javascript:PopupSetMaxAcceptableResponseTimeWeblet('" + i + "')";
              
      	      // The percentage opens a popup that sets the maximum acceptable response time for
      	      // this record index.
      	      res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT TITLE=\"Maximum Acceptable Response Time = " + acceptMaxResponseTime + "\">&nbsp;<A HREF=\"" + join + "\">" + Lib.formatFloat(simpleUrlStatistic.getAcceptableCallsPercentage(), 1) + "%</A>&nbsp;</TD>");      				
      			}
      			else
      			{
      				// Without a percentile the cell shows the passed share instead; zero calls
      				// give "---%" and so no division by zero.
      				if (simpleUrlStatistic.getTotalCalls() == 0)
      				{
                res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;---%&nbsp;</TD>");
      				}
      				else
      				{
      					// Passed share, e.g. 45 passed of 50 calls gives 90.0%.
      					float percent = (100f * simpleUrlStatistic.getPassedCalls()) / simpleUrlStatistic.getTotalCalls();
      					res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat(percent, 1) + "%&nbsp;</TD>");
      				}
      			}
      				
      			//--- av size
      			if (performanceDataRecord[i].getAverageSize() >= 0)
      			{
              // A valid average size is shown and added to the page sum; a negative size shows
              // "---" and is left out.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(performanceDataRecord[i].getAverageSize()) + " bytes&nbsp;</TD>");
              
              //--- calc sum
              if (overallAvSize == -1)
              {
              	overallAvSize = 0;
              }
              overallAvSize += performanceDataRecord[i].getAverageSize();
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- bytes&nbsp;</TD>");
      			}
      			
      			//--- url
            res.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "&nbsp;</TD>");

            //--- summarize URL's
      			if (overallUrlCount == -1)
      			{
      				overallUrlCount = 0;
      			}
      			// Counts every URL row of the page, even rows whose time or size is missing.
      			overallUrlCount++;
      			
            res.println("</TR>");

    				//--- data row with total values
            boolean printTotalCalls = false;
    				{
	      			// The total row follows the last record of the whole list.
	      			if (i == performanceDataRecord.length - 1)
	      			{
	      				printTotalCalls = true; // last entry
	      			}
	      			else if (i < performanceDataRecord.length - 1)
	      			{
	      				// It also follows a URL whose next record is a page record, e.g. types
	      				// [0,1,1,0,1] give totals after indexes 2 and 4.
	      				if (performanceDataRecord[i+1].getDataType() == 0)
	      				{
	      					printTotalCalls = true; // next entry starts a new page
	      				}
	      			}
    				}
    				
      			if (printTotalCalls == true)
      			{
              // Page statistics come from the owning page record, not from the URL sums collected
              // above.
              SimplePageStatistic simplePageStatistic = new SimplePageStatistic(performanceData, pageIndex);

      	      // The total row uses the grey background for the summed cells so it stands apart
      	      // from the URL rows.
      	      res.println("<TR BGCOLOR=\"#EEEEEE\">");
      	    	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");
      	    	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(simplePageStatistic.getTotalPassedPageCalls()) + "&nbsp;</TD>");
      	    	
      	    	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(simplePageStatistic.getTotalFailedPageCalls()) + "&nbsp;</TD>");
      	    	
      	    	//--- average URL call time
      	    	if (overallAvMin >= 0)
      	    	{
      	    		// The summed time links to the page's sample table only when the page has a
      	    		// percentile.
      	    		if (overallPageAvTime90Percent >= 0)
        				{
                  // The back link returns to the page row rather than to the last URL.
                  String alternativeAction = "urlOverview";
                  String alternativeTargetIndex = "" + pageIndex;
                  String backLink = req.getRequest() + "?" + 
                                    "key=" + key + 
                                    "&action=" + alternativeAction + 
                                    "&urlTargetIndex=" + alternativeTargetIndex +
                                    "#urlTargetIndex" + pageIndex;
                  String backLinkB64 = Base64Encoder.encodeForCGI(backLink);
          			  
          				String link = req.getRequest() + "?" +  
        						              "dataTickOutputFormat=" + DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML + 
        						              "&action=percentile" +
        						              "&subAction=displayDataTicks" +
          			                  "&key=" + key + 
          			                  "&urlTargetIndex=" + pageIndex + 
          			                  "&backlinkB64=" + backLinkB64 +
          			                  "#urlTargetIndex" + pageIndex;
          	      	// The value shown is the sum of URL averages of this page, not the page's own
          	      	// average.
          	      	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Response Time Graph\">&nbsp;<A HREF=\"" + link + "\">" + Lib.formatLong(overallAvMin) + " ms</A>&nbsp;</TD>");
        				}
      	    			else
      	    			{
          	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(overallAvMin) + " ms&nbsp;</TD>");
      	    			}
      	    	}
      	    	else
      	    	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
      	    	}

      	    	//--- 90% Percentile per Page
      	    	if (overallPageAvTime90Percent >= 0)
      	    	{
                // The page percentile links to the percentile diagram of the page record.
                String link = req.getRequest() + "?" + "key=" + key + "&action=percentile" + "&urlTargetIndex=" + pageIndex;
        	      res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Response Time Percentile Diagram\">&nbsp;<A HREF=\"" + link + "\">" + Lib.formatInt(overallPageAvTime90Percent) + " ms</A>&nbsp;</TD>");
      	    	}
      	    	else
      	    	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
      	    	}
      	    	
      			//------ % of acceptable page calls
  	    		if (overallPageAvTime90Percent >= 0)
  	    		{
      				//--- check
      	      long maxResponseTime = performanceData.getPerformanceDataRecord(pageIndex).getMaxAcceptableResponseTime();
      				// Same acceptance logic as for URLs, but based on the page record and
      				// SimplePageStatistic.
      				String acceptMaxResponseTime = "[accept any]";
      				if (maxResponseTime >= 0)
      				{
        				acceptMaxResponseTime = Lib.formatLong(performanceData.getPerformanceDataRecord(pageIndex).getMaxAcceptableResponseTime()) + " ms";
      				}

              // The popup sets the maximum acceptable time for the page record.
              String join = "javascript:PopupSetMaxAcceptableResponseTimeWeblet('" + pageIndex + "')";

              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Maximum Acceptable Response Time = " + acceptMaxResponseTime + "\"><A HREF=\"" + join + "\">" + Lib.formatFloat(simplePageStatistic.getAcceptablePageCallsPercentage(), 1) + "%</A>&nbsp;</TD>");
  	    		}
  	    		else
  	    		{
  	    			// Without a page percentile, the passed share of page calls is shown; zero
  	    			// page calls show "---%".
  	    			if (simplePageStatistic.getTotaPageCalls() == 0)
  	    			{
  	    				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">---%&nbsp;</TD>");
  	    			}
  	    			else
  	    			{
  	    				// Passed page calls over all page calls, e.g. 19 of 20 gives 95.0%.
  	    				float percent = (100f * simplePageStatistic.getTotalPassedPageCalls()) / simplePageStatistic.getTotaPageCalls();
  	    				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">" + Lib.formatFloat(percent, 1) + "%&nbsp;</TD>");
  	    			}
  	    		}
      	    	
      	    	//--- av size
      	    	if (overallAvSize >= 0)
      	    	{
      	        // Sum of the average sizes of this page's URLs that had a valid size.
      	        res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(overallAvSize) + " bytes&nbsp;</TD>");
      	    	}
      	    	else
      	    	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- bytes&nbsp;</TD>");
      	    	}
      	    	
      	    	//--- Url-Count
      	    	if (overallUrlCount >= 0)
      	    	{
      	    		//--- "Response Time Efficiency"
      	    		String eff = "---%";
      	    		// Efficiency needs both a URL time sum and a positive think time on the page;
      	    		// otherwise it stays "---%".
      	    		if (overallAvMin >= 0)
      	    		{
      	    			if (performanceData.getPerformanceDataRecord(pageIndex).getAveragePageBreakDelay() > 0)
      	    			{
      	    				long breakDelay = performanceData.getPerformanceDataRecord(pageIndex).getAveragePageBreakDelay();
      	    				// Efficiency is think time over think time plus summed URL time, e.g.
      	    				// 3,000 ms think time and 1,000 ms of URLs give 75.0%.
      	    				eff = Lib.formatFloat((100f * breakDelay)/(breakDelay + overallAvMin), 1) + "%";
      	    			}
      	    		}
      	    		
      	    		String text = "URL";
      	    		// Singular for exactly one URL, plural otherwise.
      	    		if (overallUrlCount != 1) text = "URLs";  
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;" + overallUrlCount + " " + text + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Response Time Efficiency = " + eff + "&nbsp;</TD>");
      	    	}
      	    	else
      	    	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");
      	    	}

      	    	res.println("</TR>");
      			}
    				
    				//--- add an empty row
          	if (i < performanceDataRecord.length-1)
          	{
          		// A spacer row separates this page's block from the next page; its colour comes
          		// from the server cookie helper for the request.
          		if (performanceDataRecord[i+1].getDataType() == 0)
          		{
            	  res.println("<TR BGCOLOR=\"#" + ServerCookie.getBgColor(req) + "\">");
          	    res.println("<TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14 BORDER=0></TD>");
          	    res.println("</TR>");
          	  }
          	}
    				
    				break;

      			default:
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
        			// Records of other types still get a row anchor, so scrolling to them works.
        			res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + i + "\">&nbsp;</A>[" + i + "]&nbsp;</TD>");
        			res.println("<TD>&nbsp;</TD>");
        			res.println("<TD>&nbsp;</TD>");
        			res.println("<TD>&nbsp;</TD>");
        			res.println("<TD>&nbsp;</TD>");
        			res.println("<TD>&nbsp;</TD>");
        			res.println("<TD>&nbsp;</TD>");
              // Six empty cells between index and text keep this row as wide as the eight columns
              // of URL rows.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[no data]&nbsp;</TD>");            
              res.println("</TR>");
              break;
      		}
    	}
    	res.println("</TABLE>");
			res.println("</TD></TR></TABLE>");
    }


    if (action.equalsIgnoreCase("urlDetails"))
    {
			res.println("<P>");
			res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:15px\"><TR>");
			// The details table has twelve columns: index, five protocol-step times, a divider,
			// min, average, max, size and throughput.
			res.println("<TD><B>Results per URL Call (Details)</B></TD>");
			res.println("<TD style=\"padding-left:8px\"><A HREF=\"javascript:PopupHelpUrlDetails()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
			res.println("</TR></TABLE>");

			res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#EEEEEE\"><TD>");
      res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");

   		// Per-page sums of min, average and max times; -1 means no URL of the page supplied that
   		// value.
   		long overallMinTime = -1;
   		long overallAvTime = -1;    		
   		long overallMaxTime = -1;    		
   		long overallAvSize = -1;    		
   		// Per-URL throughputs collected for averaging in the total row; a new vector is created at
   		// each page header.
   		Vector throughputs = new Vector();
   		// Number of URL rows of the current page; totals are shown only when it reaches two.
   		long overallUrlCount = -1;    		

   		boolean header = true;
   		
    	// Same traversal as the overview: type 0 starts a page, type 1 is a URL row, other types
    	// show "[no data]".
    	for (int i=0; i<performanceDataRecord.length; i++)
    	{
    		switch (performanceDataRecord[i].getDataType())
    		{
    			case 0:
    				if (i == selectedIndex)
            {
              res.println("<TR BGCOLOR=\"#78B2E8\">");
            }
            else
            {
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
            }

      			res.print("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + i + "\">&nbsp;</A>");

            if (i == selectedIndex)
            {
            	if (backLinkUrl == null)
            	{
            		res.print("<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
            	}
            	else
            	{
            		res.print("<A HREF=\"" + backLinkUrl + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
            	}
            }
      			
      			// Index links here lead back to the overview view, the reverse of the overview's
      			// links.
      			res.println(toUrlOverviewHyperIndex(req, i, backLinkUrl) + "&nbsp;</TD>");
      			
      			if (i == selectedIndex)
            {
      				// COLSPAN=11 makes the page title span every column after the index.
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=11 BGCOLOR=\"#78B2E8\">");
            }
          	else
          	{
          		res.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=11 BGCOLOR=\"#BBBBBB\">");
          	}
      			res.println("<B><I>&nbsp;&nbsp;" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</I></B>");

      			if (performanceDataRecord[i].hasScreenshotImage())
      			{
      				ScreenshotImage screenshotImage = performanceDataRecord[i].getScreenshotImage();
      				String md5 = screenshotImage.calcMD5();
      				WebAdminHashtable.setAttribute("screenshotImage" + md5, screenshotImage);
              res.println("&nbsp;<A HREF=\"javascript:PopupFullScreenshotImageWeblet('" + md5 + "'," + screenshotImage.getWidth() + "," + screenshotImage.getHeight() + ")\" TITLE=\"Display Screenshot of Recorded Data\"><IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotFull11x11.gif\" WIDTH=11 HEIGT=11 BORDER=0></A>");
      			}
      			
      			res.println("&nbsp;&nbsp;&nbsp;user's think time: " + Lib.formatFloat(performanceDataRecord[i].getAveragePageBreakDelay()/1000f, 1) + " seconds");
      			res.println("</TD>");
          	res.println("</TR>");
          	
      			// Unlike the overview, no page index is remembered, since the details totals need
      			// only the URL sums.
      			header = true;
      			break;
      			
    			case 1:
    				// The header row and the reset of all per-page sums happen before the first
    				// URL of each page.
    				if (header == true)
            {
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Test</B>&nbsp;</TD>");
              
              // Column header arrows show the direction of each protocol step, from connect to
              // content receive.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Net Con</B>&nbsp;</TD>");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Req Trm</B>&nbsp;</TD>");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Wait <IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10></B>&nbsp;</TD>");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Header Rcv</B>&nbsp;</TD>");
            	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Content Rcv</B>&nbsp;</TD>");
              
              // One-pixel black divider between the step times and the overall time columns.
              res.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");
              
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Min Time</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Time</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Max Time</B>&nbsp;</TD>");
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Size</B>&nbsp;</TD>");
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Throughput</B>&nbsp;</TD>");
              res.println("</TR>");
              
            	//--- to evaluate URL average values
            	overallMinTime = -1;
            	// The remaining sums are reset here so no value of the previous page leaks into
            	// this page's totals.
            	overallAvTime = -1;
            	overallMaxTime = -1;
            	overallAvSize = -1;
            	throughputs = new Vector();

    					//--- to create data row with total values
            	overallUrlCount = -1;  
            
            	// Later URLs of the page print no header until the next page record.
            	header = false;
            }
            
    				if (i == selectedIndex)
            {
              res.println("<TR BGCOLOR=\"#78B2E8\">");
            }
            else
            {
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
            }
            
      			res.print("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + i + "\">&nbsp;</A>");
      			
      			if (i == selectedIndex)
            {
            	if (backLinkUrl == null)
            	{
            		res.print("<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
            	}
            	else
            	{
            		res.print("<A HREF=\"" + backLinkUrl + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
            	}
            }
      			
      			// Index link to this URL in the overview, forwarding the back link.
      			res.println(toUrlOverviewHyperIndex(req, i, backLinkUrl) + "&nbsp;</TD>");
      			
      			//--- av network establish time
      			long averageNetworkEstablishTime = performanceDataRecord[i].getAverageNetworkEstablishTime();
      			// A negative average means no connect was measured; the cell then shows "--- ms".
      			if (averageNetworkEstablishTime >= 0)
      			{
      				String lab = "";
      				// The share of calls that opened a network connection is shown when both
      				// counts are positive, which also avoids a zero divisor.
      				if (performanceDataRecord[i].getTotalNetworkEstablishCount() > 0 &&
      				    performanceDataRecord[i].getPassedCount() > 0)
      				{
      					// e.g. 30 connects for 120 passed calls give 25.0%.
      					float percent = (performanceDataRecord[i].getTotalNetworkEstablishCount() * 100f) / performanceDataRecord[i].getPassedCount();
      					// An exact 100 is written as "(100%)" rather than through formatFloat.
      					if (percent == 100f)
      					{
      						lab = "(100%)&nbsp;&nbsp;";
      					}
      					else
      					{
      						lab = "(" + Lib.formatFloat(percent, 1) + "%)&nbsp;&nbsp;";
      					}
      				}
              // The percentage label precedes the average connect time in the same cell.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + lab + Lib.formatLong(averageNetworkEstablishTime) + " ms&nbsp;</TD>");
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- av request transmit Time
      			long averageRequestTransmitTime = performanceDataRecord[i].getAverageRequestTransmitTime();
      			// Step times below zero are shown as "--- ms"; these step columns are not summed
      			// for the total row.
      			if (averageRequestTransmitTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(averageRequestTransmitTime) + " ms&nbsp;</TD>");
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- av response wait
      			long averageResponseHeaderWaitTime = performanceDataRecord[i].getAverageResponseHeaderWaitTime();
      			if (averageResponseHeaderWaitTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(averageResponseHeaderWaitTime) + " ms&nbsp;</TD>");
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- av response header receive
      			long averageResponseHeaderReceiveTime = performanceDataRecord[i].getAverageResponseHeaderReceiveTime();
      			if (averageResponseHeaderReceiveTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(averageResponseHeaderReceiveTime) + " ms&nbsp;</TD>");
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- av response content receive
      			long averageResponseContentReceiveTime = performanceDataRecord[i].getAverageResponseContentReceiveTime();
      			if (averageResponseContentReceiveTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(averageResponseContentReceiveTime) + " ms&nbsp;</TD>");
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}

            // Divider cell matching the header divider.
            res.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");

      			//--- min time
      			long minTime = performanceDataRecord[i].getMinTime();
      			// Valid min times go into the per-page min sum; a negative value shows "---" and
      			// is left out.
      			if (minTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(minTime) + " ms&nbsp;</TD>");

              if (overallMinTime == -1)
              {
              	// The first valid value turns the -1 marker into 0 before adding.
              	overallMinTime = 0;
              }
              overallMinTime += minTime;  
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- av time
      			long averageTime = performanceDataRecord[i].getAverageTime();
      			// Valid average times go into the per-page average sum.
      			if (averageTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(averageTime) + " ms&nbsp;</TD>");
              
              //--- calc
              if (overallAvTime == -1)
              {
              	overallAvTime = 0;
              }
              overallAvTime += performanceDataRecord[i].getAverageTime();
              
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- max time
      			long _maxTime = performanceDataRecord[i].getMaxTime();
      			// Valid max times go into the per-page max sum.
      			if (_maxTime >= 0)
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(_maxTime) + " ms&nbsp;</TD>");

              if (overallMaxTime == -1)
              {
              	overallMaxTime = 0;
              }
              overallMaxTime += _maxTime; 
             	}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
      			}
      			
      			//--- av size
      			if (performanceDataRecord[i].getAverageSize() >= 0)
      			{
              // Valid average sizes go into the per-page size sum.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(performanceDataRecord[i].getAverageSize()) + " bytes&nbsp;</TD>");
              
              //--- calc
              if (overallAvSize == -1)
              {
              	overallAvSize = 0;
              }
              overallAvSize += performanceDataRecord[i].getAverageSize();
      			}
      			else
      			{
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- bytes&nbsp;</TD>");
      			}      			
      			
            //--- av throughput
      			if (performanceDataRecord[i].getAverageTime() > 0 && 
      			   (performanceDataRecord[i].getAverageSize() > 0) )
      			{
      				// Bytes per millisecond is shown as kbytes/sec, e.g. 50,000 bytes in 200 ms
      				// give 250.0; both values must be positive, so zero never divides.
      				float throughput = ((float)performanceDataRecord[i].getAverageSize()) / performanceDataRecord[i].getAverageTime();
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat(throughput, 1) + " kbytes/sec&nbsp;</TD>");
      				
              // Only URLs with a computed throughput enter the average of the total row.
              throughputs.addElement(new Float(throughput));
      			}
      			else
      			{
      				res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;--- kbytes/sec&nbsp;</TD>");
      			}

      			//--- url count
      			if (overallUrlCount == -1)
      			{
      				overallUrlCount = 0;
      			}
      			// Every URL row counts, including those with missing values.
      			overallUrlCount++;
            	
            res.println("</TR>");

      			//--- data row with total values
            boolean printTotalCalls = false;
      			// Same end-of-page rule as in the overview: last record, or next record is a page.
      			if (i == performanceDataRecord.length - 1)
      			{
      				printTotalCalls = true;
      			}
      			else if (i < performanceDataRecord.length - 1)
      			{
      				// A following page record ends the current page's URL list.
      				if (performanceDataRecord[i+1].getDataType() == 0)
      				{
      					printTotalCalls = true;
      				}
      			}
      			
      			// don't display if only one row
      			if (overallUrlCount < 2)
      			{
      				printTotalCalls = false;
      			}
      			
      			// Totals appear only at the end of a page with two or more URL rows.
      			if (printTotalCalls == true)
      			{
            	res.println("<TR BGCOLOR=\"#EEEEEE\">");
          	  res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");

          	  // The five step columns are merged into one blank cell because step times are not
          	  // summed.
          	  res.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=5 BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");

              res.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");

          	  //--- min time
        			if (overallMinTime >= 0)
            	{
                // Sum of the valid min times of this page's URLs.
                res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(overallMinTime) + " ms&nbsp;</TD>");
            	}
            	else
            	{
              	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
            	}
          	  
          		//--- average URL call time
        			if (overallAvTime >= 0)
            	{
                // Sum of the valid average times of this page's URLs.
                res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(overallAvTime) + " ms&nbsp;</TD>");
            	}
            	else
            	{
              	res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
            	}
            	
            	//--- max time per URL Call
        			if (overallMaxTime >= 0)
            	{
      	    		// Sum of the valid max times of this page's URLs.
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(overallMaxTime) + " ms&nbsp;</TD>");
            	}
            	else
            	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
            	}
            	
            	//--- av size
      	    	if (overallAvSize >= 0)
      	    	{
      	    		// Sum of the valid average sizes of this page's URLs.
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong(overallAvSize) + " bytes&nbsp;</TD>");
      	    	}
      	    	else
      	    	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- bytes&nbsp;</TD>");
      	    	}
      	    	
      	    	//--- av throughput
      	    	if (throughputs.size() > 0)
      	    	{
      	    		// The total throughput is the plain mean of the per-URL throughputs, e.g.
      	    		// 250.0 and 150.0 give 200.0, not total size over total time.
      	    		float sumThroughputs = 0f;
                for (int k=0; k<throughputs.size(); k++)
                {
                	sumThroughputs += ((Float)throughputs.elementAt(k)).floatValue();
                }
                float throughputAverageOverAllUrl = sumThroughputs / throughputs.size();
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatFloat(throughputAverageOverAllUrl, 1) + " kbytes/sec&nbsp;</TD>");
      	    	}
      	    	else
      	    	{
      	    		res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- kbytes/sec&nbsp;</TD>");
      	    	}

      	    	res.println("</TR>");
      			}

      			//--- add an empty row
          	if (i < performanceDataRecord.length-1)
          	{
          		// Spacer row between pages spans all twelve columns.
          		if (performanceDataRecord[i+1].getDataType() == 0)
          		{
            	  res.println("<TR BGCOLOR=\"#" + ServerCookie.getBgColor(req) + "\">");
          	    res.println("<TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14 BORDER=0></TD>");
          	    res.println("</TR>");
          	  }
          	}
    				
    				break;
      			
      			default:
              res.println("<TR BGCOLOR=\"#EEEEEE\">");
        			res.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + i + "\">&nbsp;</A>[" + i + "]&nbsp;</TD>");
              // Records of other types get one merged cell across the eleven data columns.
              res.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=11>&nbsp;[no data]&nbsp;</TD>");            
              res.println("</TR>");
              break;
      		}
    	}
      
			res.println("</TABLE>");
			res.println("</TD></TR></TABLE>");
    }

    
    if (action.equalsIgnoreCase("percentile"))
    {
    	// Without an index the view starts at record 1, the first record after index 0.
    	if (selectedIndex == -1) selectedIndex = 1;
    	// An index beyond the array is also replaced by 1.
    	if (selectedIndex > performanceDataRecord.length-1) selectedIndex = 1;
    	
			res.println("<P>");
			res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=3><TR>");
			
			res.println("<TD>");
			// The first form switches the page; submitting it drops any URL choice and sends the
			// chosen page record index as urlTargetIndex.
			res.println("<FORM NAME=\"selectAction2\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
			res.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + "percentile" + "\">");
			res.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
			// A back link from the request is passed on through a hidden field, escaped for the
			// attribute so its characters cannot end the value.
			if (req.getParameterString("backlinkB64").length() > 0)
			{
  			res.println("<INPUT TYPE=HIDDEN NAME=\"backlinkB64\" VALUE=\"" + toHtmlAttributeValue(req.getParameterString("backlinkB64")) + "\">");
			}
			res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // Any change of the select submits the form at once.
      res.println("<TD><SELECT NAME=\"urlTargetIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");

      // Remembers which page option was marked selected; the URL select below starts from this
      // index.
      int selectedPageIndex = -1;
      for (int i=0; i<performanceDataRecord.length; i++)
      {
      	// Only valid page breaks are offered as pages.
      	if (performanceDataRecord[i].isValidPageBreak() == true)
      	{
        	// percentilePageSelected marks the page equal to selectedIndex, or the page that
        	// contains it when selectedIndex is a URL.
        	res.println("<OPTION class=\"smallFormText\" VALUE=\"" + i + "\"" + percentilePageSelected(performanceData, selectedIndex, i) + ">" + Lib.toHtmlText(performanceDataRecord[i].getInfoText()) + "</OPTION>");
        	// The same call is repeated and " SELECTED" is trimmed and compared to find the chosen
        	// page's index.
        	if (percentilePageSelected(performanceData, selectedIndex, i).trim().equalsIgnoreCase("selected") == true)
        	{
        		selectedPageIndex = i;
        	}
      	}
      }
      res.println("</SELECT></TD>");

			res.println("</TR></TABLE>");
			res.println("</FORM>");
			res.println("</TD>");

			res.println("<TD>");
			// The second form switches between the page itself and its URLs.
			res.println("<FORM NAME=\"selectAction3\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
			res.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + "percentile" + "\">");
			res.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
			if (req.getParameterString("backlinkB64").length() > 0)
			{
  			res.println("<INPUT TYPE=HIDDEN NAME=\"backlinkB64\" VALUE=\"" + toHtmlAttributeValue(req.getParameterString("backlinkB64")) + "\">");
			}
			res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			res.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;URL&nbsp;</TD>");
      // The URL select also submits on change, sending the chosen record as urlTargetIndex.
      res.println("<TD><SELECT NAME=\"urlTargetIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");

      // Listing starts at the selected page record and stops before the next valid page break.
      for (int i=selectedPageIndex; i<performanceDataRecord.length; i++)
      {
      	// The page record itself is offered as "---" so the user can go back to the page diagram.
      	if (i == selectedPageIndex)
      	{
      		res.println("<OPTION class=\"smallFormText\" VALUE=\"" + i + "\"" + selected((selectedIndex == i)) + ">---</OPTION>");
      	}
      	else if (performanceDataRecord[i].isValidPerformanceData() &&
    			    performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5))
      	{
      		// Long URL texts are cut at 105 characters and marked with " ...".
      		String shortenInfoText = Lib.truncateString(performanceDataRecord[i].getInfoText(), 105, " ...");
          res.println("<OPTION class=\"smallFormText\" VALUE=\"" + i + "\"" + selected((selectedIndex == i)) + ">[" + i + "]" + "&nbsp;&nbsp;" + Lib.toHtmlText(shortenInfoText) + "</OPTION>");
      	}
      	
      	// The loop stops when the following record is a page break, so only the selected page's
      	// URLs are listed.
      	if (i < performanceDataRecord.length - 1) 
      	{
      		if (performanceDataRecord[i+1].isValidPageBreak() == true)
      		{
      			break;
      		}
      	}
      }
      res.println("</SELECT></TD>");

			res.println("</TR></TABLE>");
			res.println("</FORM>");
			
			res.println("</TD>");
			res.println("</TR></TABLE>");

      // Stays empty when no diagram can be shown; its content depends on the record type.
      String percentileImageWebletUrl = "";
      
			// percentileIndex is the record whose diagram and samples are shown, which can differ
			// from the record chosen in the select boxes.
			int percentileIndex = selectedIndex;
			// fall back to the nearest preceding record with enough samples
			if (performanceDataRecord[percentileIndex].hasMinNumberOfPassedPerformanceDataTicks(5) == false)
			{
				// The search starts at the chosen record and walks down to 0; when nothing
				// qualifies, the check below fails and "[not enough data collected]" is shown.
				for (int i=percentileIndex; i>=0; i--)
				{
    			if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5) == true)
    			{
    				percentileIndex = i;
    				break;
    			}
				}
			}

      // Both the diagram and the sample controls need at least five passed samples.
      if (performanceDataRecord[percentileIndex].hasMinNumberOfPassedPerformanceDataTicks(5) == true)
      {
      	// Page records use the page percentile image weblet; URL records use the URL one.
      	if (performanceDataRecord[percentileIndex].getDataType() == 0)
      	{
          percentileImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet" +
                                     "?key=" + key + 
                                     "&urlTargetIndex=" + percentileIndex;
      	}
      	if (performanceDataRecord[percentileIndex].getDataType() == 1)
      	{
      		percentileImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet" +
                                     "?key=" + key + 
                                     "&urlTargetIndex=" + percentileIndex;
        }
      	
      	// The same image URL with download=1 serves the file for saving.
      	String percentileDownloadWebletUrl = percentileImageWebletUrl + "&download=1";
      	
        // Image size uses the defaults of the thread image weblet, since no size parameters are
        // sent.
        int percentileImageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
        int percentileImageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
        
        res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        
        res.println("<TD ROWSPAN=2>");
        res.println("<A HREF=\"" + percentileDownloadWebletUrl + "\"><IMG SRC=\"" + percentileImageWebletUrl + "\"" + " ID=\"percentileImgId\" WIDTH=" + percentileImageWidth + " HEIGHT=" + percentileImageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      	res.println("</TD>");
      	
        res.println("<TD ROWSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=34 HEIGHT=1></TD>");
        
        res.println("<TD VALIGN=TOP>");
          // The back link defaults to this record in the URL overview.
          String text = "Back to URL Overview";
          String link = req.getRequest() + "?key=" + key + "&action=urlOverview&urlTargetIndex=" + selectedIndex;
          // A backlinkB64 parameter that passes toBackLinkUrl replaces the default and changes the
          // label.
          if (req.getParameterString("backlinkB64").length() > 0)
          {
            String previousMenuLink = toBackLinkUrl(Base64Decoder.decodeForCGI(req.getParameterString("backlinkB64")));
            if (previousMenuLink != null)
            {
          	  text = "Back to previous Menu";
              link = previousMenuLink;
            }
          }
          res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          res.println("<TD>&nbsp;</TD>");
          res.println("<TD><A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"" + text + "\"></A></TD>");
          res.println("<TD NOWRAP>&nbsp;" + text + "</TD>");
          res.println("</TR></TABLE>");
        res.println("</TD></TR><TR><TD VALIGN=BOTTOM>");

        // Extension type of the recorded URL samples; it decides which extra sample columns can be
        // offered.
        int extType = performanceData.getPercentileUrlSamplingRateAddOption();
        
        boolean addRequestNetworkTimes = false;
        // Network step times are added to the sample table for URL records whenever the extension
        // type is positive.
        if (extType > 0 &&
        	  performanceDataRecord[percentileIndex].getDataType() == 1)
        {
        	addRequestNetworkTimes = true;
        }
        
        boolean displayDetailedRequestData = false;
        // The throughput chart link in the summary needs in-depth details support and a URL
        // record.
        if (PerformanceDataTickExtension.extTypeSupportsInDepthPerformanceDetails(extType) == true &&
        	  performanceDataRecord[percentileIndex].getDataType() == 1)
        {
          displayDetailedRequestData = true;
        }

        // Each capture option is offered only when the extension type supports it and the record
        // is a URL.
        boolean displayRequestHeaderOption = false;
        if (PerformanceDataTickExtension.extTypeSupportsRequestHeader(extType) == true &&
        	  performanceDataRecord[percentileIndex].getDataType() == 1)
        {
        	displayRequestHeaderOption = true;
        }
        
        boolean displayRequestContentOption = false;
        if (PerformanceDataTickExtension.extTypeSupportsRequestContent(extType) == true &&
        	  performanceDataRecord[percentileIndex].getDataType() == 1)
        {
        	displayRequestContentOption = true;
        }

        boolean displayResponseHeaderOption = false;
        if (PerformanceDataTickExtension.extTypeSupportsResponseHeader(extType) == true &&
        	  performanceDataRecord[percentileIndex].getDataType() == 1)
        {
        	displayResponseHeaderOption = true;
        }
        
        boolean displayResponseContentOption = false;
        if (PerformanceDataTickExtension.extTypeSupportsResponseContent(extType) == true &&
        	  performanceDataRecord[percentileIndex].getDataType() == 1)
        {
        	displayResponseContentOption = true;
        }
        
        res.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");
        // This form asks for the sample table of percentileIndex, so the table matches the diagram
        // shown beside it.
        res.println("<FORM NAME=\"selectAction4\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
        // The back link is carried forward so it survives the submit.
        if (req.getParameterString("backlinkB64").length() > 0)
        {
    		  res.println("<INPUT TYPE=HIDDEN NAME=\"" + "backlinkB64" + "\" VALUE=\"" + toHtmlAttributeValue(req.getParameterString("backlinkB64")) + "\">");
        }
          		
				res.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
				
        res.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP COLSPAN=2><SPAN class=\"smallFormText\">&nbsp;<B>Display Sampling Details</B></SPAN></TD></TR>");
        				
        if (displayRequestHeaderOption == true)
        {
          res.println("<TR BGCOLOR=\"#EEEEEE\">");
          // Checkboxes keep their state from the current request, so re-submitting shows the same
          // columns.
          res.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"" + "dataTickAddRequestHeader" + "\" VALUE=\"1\"" + checked(req.getParameterAsInt("dataTickAddRequestHeader")==1) + "></TD>");
          res.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Request Headers</SPAN></TD>");
          res.println("</TR>");
        }

        if (displayRequestContentOption == true)
        {
          res.println("<TR BGCOLOR=\"#EEEEEE\">");
          res.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"" + "dataTickAddRequestContent" + "\" VALUE=\"1\"" + checked(req.getParameterAsInt("dataTickAddRequestContent")==1) + "></TD>");
          res.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Request Content</SPAN></TD>");
          res.println("</TR>");
        }

        if (displayResponseHeaderOption == true)
        {
          res.println("<TR BGCOLOR=\"#EEEEEE\">");
          res.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"" + "dataTickAddResponseHeader" + "\" VALUE=\"1\"" + checked(req.getParameterAsInt("dataTickAddResponseHeader")==1) + "></TD>");
          res.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Response Headers</SPAN></TD>");
          res.println("</TR>");
        }
			
        if (displayResponseContentOption == true)
        {
          res.println("<TR BGCOLOR=\"#EEEEEE\">");
          res.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"" + "dataTickAddResponseContent" + "\" VALUE=\"1\"" + checked(req.getParameterAsInt("dataTickAddResponseContent")==1) + "></TD>");
          res.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Response Content</SPAN></TD>");
          res.println("</TR>");
        }

        res.println("<TR BGCOLOR=\"#EEEEEE\">");
      	res.println("<TD NOWRAP><SPAN class=\"smallFormText\">&nbsp;Output</SPAN></TD>");
        res.print("<TD NOWRAP><SELECT NAME=\"dataTickOutputFormat\" class=\"smallFormText\">");
        // Output select; the chosen format decides whether the table is printed or offered as a
        // download.
        res.print("<OPTION class=\"smallFormText\" VALUE=\"" + DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML + "\"" + selected((req.getParameterAsInt("dataTickOutputFormat") == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML)) + ">Display HTML Table</OPTION>");
        res.print("<OPTION class=\"smallFormText\" VALUE=\"" + DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML + "\"" + selected((req.getParameterAsInt("dataTickOutputFormat") == DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML)) + ">Download HTML Table</OPTION>");
        res.println("</SELECT></TD>");
  			res.println("</TR>");

        res.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP COLSPAN=2 class=\"smallFormText\"><INPUT class=\"smallFormText\" TYPE=SUBMIT VALUE=\"Apply\"></TD></TR>");				
			  res.println("</TABLE>");

				// Hidden fields fix the action and sub-action, so the submit always comes back to
				// this view with the sample table.
				res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "percentile" + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"" + "subAction" + "\" VALUE=\"" + "displayDataTicks" + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
				// Sends the record actually shown, not the selectedIndex of the select boxes.
				res.println("<INPUT TYPE=HIDDEN NAME=\"" + "urlTargetIndex" + "\" VALUE=\"" + percentileIndex + "\">");
				
				res.println("</FORM>");
				res.println("</TD></TR></TABLE>");
        res.println("</TD>");
        
        res.println("</TR></TABLE>");

        //-----------------------------------------------------
        // display details of sampling data
        //-----------------------------------------------------
        
			  if (req.getParameterString("subAction").equalsIgnoreCase("displayDataTicks"))
        {
					// Each capture flag is on only when its checkbox was sent with value 1.
					boolean dataTickAddRequestHeader = (req.getParameterAsInt("dataTickAddRequestHeader")==1) ? true : false;
					boolean dataTickAddRequestContent = (req.getParameterAsInt("dataTickAddRequestContent")==1) ? true : false;
					boolean dataTickAddResponseHeader = (req.getParameterAsInt("dataTickAddResponseHeader")==1) ? true : false;
					boolean dataTickAddResponseContent = (req.getParameterAsInt("dataTickAddResponseContent")==1) ? true : false;
					int dataTickOutputFormat = req.getParameterAsInt("dataTickOutputFormat");
					// With no format given, the table is printed inline.
					if (dataTickOutputFormat == -1) dataTickOutputFormat = DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML;

						// Anchor that the script at the end of this section scrolls into view.
						res.println("<A ID=\"dataticksID\">&nbsp;</A><BR>");

						//--- sort sampling data 											
						PerformanceDataTick[] performanceDataTicks = performanceDataRecord[percentileIndex].getPassedPerformanceDataTicks();
						// Samples are sorted by date and time so the "No." column follows time
						// order.
						PerformanceDataTick.sortByDateAndTime(performanceDataTicks);

						//------------------------
  					// image
						//------------------------
						
						String dataTickImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet" + 
                                            "?key_0=" + key +
                                            "&imgUrlTragetIndex=" + percentileIndex;
						// The download URL is copied before the image-map and value-element
						// parameters are added, so it carries only key and index.
						String  dataTickDownloadWebletUrl = new String(dataTickImageWebletUrl);
						dataTickDownloadWebletUrl = dataTickDownloadWebletUrl + "&download=1";
						// Name of the image map that the IMG tag below refers to with usemap.
						dataTickImageWebletUrl = dataTickImageWebletUrl + "&imageMapName=" + "ImageMapDataTick";
						// Element id whose content shows values on hover; the cell with this id is
						// written further down.
						dataTickImageWebletUrl = dataTickImageWebletUrl + "&innerHtmlValueElementName=" + "valueTextDataTickID";
						int dataTickImageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
			      int dataTickImageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

		        // The image is requested before the map HTML is read from WebAdminHashtable under
		        // the name passed in the URL.
		        preloadImage(req, dataTickImageWebletUrl);
					   
				    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:14px\"><TR>");
				    
					  //--- pre-reserve width
				    res.print("<TD WIDTH=\"" + dataTickImageWidth + "\">");
			      // Width and height are written into the tag so the layout is fixed before the
			      // image arrives.
			      res.print("<IMG SRC=\"" + dataTickImageWebletUrl + "\" ID=\"dataTickImgId\" WIDTH=" + dataTickImageWidth + " HEIGHT=" + dataTickImageHeight + " usemap=\"#ImageMapDataTick\" BORDER=0>");
						
						// Missing map HTML gives null, and the page then shows the image without a
						// map.
						String imageMapHtml = WebAdminHashtable.getString("ImageMapDataTick", null);

				    if (imageMapHtml != null) res.println(imageMapHtml);

						// A note is added when the sampling rate is below 100%, since the graph
						// then shows only part of the calls.
						switch (performanceDataRecord[percentileIndex].getDataType())
						{
							case 0:
								
								// Page records use the page sampling rate and also show the
								// exactly measured page time.
								int sessionTimeSamplingRate = performanceData.getPercentilePageSamplingRate();
								if (sessionTimeSamplingRate < 100)
								{
									long pageTime = performanceData.getPageTime(percentileIndex);
									String suffix = "s";
									// Singular "millisecond" for exactly 1.
									if (pageTime == 1) suffix = "";
				 					res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
					 				res.print("<SPAN class=\"smallFormText\"><FONT COLOR=\"RED\"><B>Note:</B></FONT> the samples displayed in this graph do not contain all executed page calls because the 'Additional Sampling Rate per Page Call' was set to " + sessionTimeSamplingRate + "%. " +
					 				                       "The exactly measured <B>average response time</B> of this page is <B>" + Lib.formatLong(pageTime) + " millisecond" + suffix + "</B>.</SPAN>");
									
								}
								break;
							
							case 1:
								
									// URL records use the URL sampling rate and show no exact
									// time.
									int urlTimeSamplingRate = performanceData.getPercentileUrlSamplingRate();
									if (urlTimeSamplingRate < 100)
									{
					 					res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
						 				res.print("<SPAN class=\"smallFormText\"><FONT COLOR=\"RED\"><B>Note:</B></FONT> the samples displayed in this graph do not contain all executed URL calls because the 'Additional Sampling Rate per URL Call' was set to " + urlTimeSamplingRate + "%.</SPAN>");
									}
									break;

							default:
									break;
						}	

	        	      res.println("</TD>");
        	      res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=34 HEIGHT=1></TD>");

				        // Embedded frame that sets the maximum acceptable time for the shown
				        // record.
				        String dataTickMaxAcceptableUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableUrlTimeIframeWeblet" + 
        	                                        "?key=" + key + 
        	                                        "&urlTargetIndex=" + percentileIndex;

				        // The frame has a fixed size of 188 by 243 pixels with no scrolling or
				        // border.
				        String dataTickMaxAcceptableUrlIframe = "<IFRAME SRC=\"" + dataTickMaxAcceptableUrl + 
				                                                "\" WIDTH=\"" + 188 + "\"" + 
        	                                                " HEIGHT=\"" + 243 + "\"" + 
        	                                                " SCROLLING=\"no\"" + 
        	                                                " marginheight=\"0\"" +  
        	                                                " marginwidth=\"0\"" + 
        	                                                " frameborder=\"0\"" + 
        	                                                " NAME=\"" + "MaxAcceptIframe" + "\"></IFRAME>";
			        		
				        // With a back link, the side panel also shows a back arrow above the
				        // download link.
				        if (req.getParameterString("backlinkB64").length() > 0)
        	      {
	        	      String text2 = "Back to previous Menu";
	        	      // A back link rejected by toBackLinkUrl is replaced by this record in the
	        	      // overview.
	        	      String link2 = toBackLinkUrl(Base64Decoder.decodeForCGI(req.getParameterString("backlinkB64")));
	        	      if (link2 == null) link2 = req.getRequest() + "?key=" + key + "&action=urlOverview&urlTargetIndex=" + percentileIndex;
	        	      res.println("<TD VALIGN=TOP>");
	      	        res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
  	      	      res.println("<TR>");
    	      	    res.println("<TD ROWSPAN=2>&nbsp;</TD>");
    	      	    res.println("<TD ROWSPAN=2 VALIGN=TOP><A HREF=\"" + link2 + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"" + text2 + "\"></A></TD>");
    	      	    res.println("<TD NOWRAP WIDTH=" + 160 + ">&nbsp;" + text2 + "</TD>");  		
        	        res.println("</TR>");
        	      	res.println("<TR><TD NOWRAP style=\"padding-top:2px\">&nbsp;<A HREF=\"" + dataTickDownloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD></TR>");
        	        res.println("<TR><TD COLSPAN=3 style=\"padding-top:12px\">" + dataTickMaxAcceptableUrlIframe + "</TD></TR>");
	        	    	// Empty cell whose id matches the innerHtmlValueElementName of the image
	        	    	// URL.
	        	    	res.println("<TR><TD COLSPAN=3 ID=\"valueTextDataTickID\" height=" + 50 + ">&nbsp;</TD></TR>");  		
				        res.println("</TABLE>");
				        res.println("</TD>");
        	      }
				        else
				        {
	        	      // Without a back link, the panel shows only the download link, the frame and
	        	      // the value cell.
	        	      res.println("<TD VALIGN=TOP>");
				        	res.println("<TABLE BORDER=0 WIDTH=180 CELLPADDING=0 CELLSPACING=0>");
    	      	    	res.println("<TR><TD NOWRAP style=\"padding-top:2px\">&nbsp;<A HREF=\"" + dataTickDownloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD></TR>");
    	      	      res.println("<TR><TD style=\"padding-top:12px\">" + dataTickMaxAcceptableUrlIframe + "</TD></TR>");
	        	    	res.println("<TR><TD ID=\"valueTextDataTickID\" height=" + 50 + ">&nbsp;</TD></TR>");  		
				        res.println("</TABLE>");
				        res.println("</TD>");
				        }
				    res.println("</TR></TABLE>");
				    
				    //---------------------------
				    // summary of the URL call
				    //---------------------------
		        if (performanceDataRecord[percentileIndex].getDataType() == 1)
		        {
					    // The protocol-step summary appears only for URL records; page records
					    // skip it.
					    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					    res.println("<TD><B>Detailed Measurement Summary of HTTP(S) Protocol Steps</B></TD>");
					    res.println("<TD style=\"padding-left:8px\"><A HREF=\"javascript:PopupHelpUrlDetails()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
					    res.println("</TR></TABLE>");
				    
					    res.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px; margin-bottom:8px\">");
					    
					    res.println("<TR BGCOLOR=\"#EEEEEE\">");
	              
					    res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=CENTER><B>URL</B></TD>");
	              
          		  res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Net Con</B></TD>");
          		  res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Req Trm</B></TD>");
          		  res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Wait <IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10></B></TD>");
          		  res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Header Rcv</B></TD>");
          		  res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Content Rcv</B></TD>");
					    	res.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");
					    	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Min Time</B></TD>");
					    	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Av Time</B></TD>");
					    	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Max Time</B></TD>");
					    	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Av Size</B></TD>");
					      res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Av Throughput</B></TD>");
	              res.println("</TR>");

				        res.println("<TR>");
	              
					      // Only the record index is shown, not linked.
					      String hyperUrl = "[" + percentileIndex + "]";
	              res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=CENTER>" + hyperUrl + "</TD>");
	              
	              //--- av network establish time
	              long averageNetworkEstablishTime = performanceDataRecord[percentileIndex].getAverageNetworkEstablishTime();
	              // Same network connect rule as the details table: average time plus share of
	              // passed calls with a connect.
	              if (averageNetworkEstablishTime >= 0)
	              {
	              	String lab = "";
	              	// Both counts must be positive for the share to be computed.
	              	if (performanceDataRecord[percentileIndex].getTotalNetworkEstablishCount() > 0 &&
	              	    performanceDataRecord[percentileIndex].getPassedCount() > 0)
	              	{
	              		// e.g. 12 connects for 48 passed calls give 25.0%.
	              		float percent = (performanceDataRecord[percentileIndex].getTotalNetworkEstablishCount() * 100f) / performanceDataRecord[percentileIndex].getPassedCount();
	              		if (percent == 100f)
	              		{
	              			lab = "(100%)&nbsp;&nbsp;";
	              		}
	              		else
	              		{
	              			lab = "(" + Lib.formatFloat(percent, 1) + "%)&nbsp;&nbsp;";
	              		}
	              	}
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + lab + Lib.formatLong(averageNetworkEstablishTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- av request transmit time
	              long averageRequestTransmitTime = performanceDataRecord[percentileIndex].getAverageRequestTransmitTime();
	              if (averageRequestTransmitTime >= 0)
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(averageRequestTransmitTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- av response wait
	              long averageResponseHeaderWaitTime = performanceDataRecord[percentileIndex].getAverageResponseHeaderWaitTime();
	              if (averageResponseHeaderWaitTime >= 0)
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(averageResponseHeaderWaitTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- av response header receive
	              long averageResponseHeaderReceiveTime = performanceDataRecord[percentileIndex].getAverageResponseHeaderReceiveTime();
	              if (averageResponseHeaderReceiveTime >= 0)
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(averageResponseHeaderReceiveTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- av response content receive
	              long averageResponseContentReceiveTime = performanceDataRecord[percentileIndex].getAverageResponseContentReceiveTime();
	              if (averageResponseContentReceiveTime >= 0)
	              {
	              	// The content receive time links to throughput charts when in-depth details
	              	// are supported; -1 is passed as the sample index.
	              	if (displayDetailedRequestData == true)
	              	{
	        	      	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#D1DFF5\"><A HREF=\"javascript:PopupDisplayResponseThroughputGraphsWeblet('" + percentileIndex + "','" + (-1) + "')\" TITLE=\"Response Content Throughput Charts\">" + Lib.formatLong(averageResponseContentReceiveTime) + " ms</A></TD>");
	              	}
	              	else
	              	{
	              		res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(averageResponseContentReceiveTime) + " ms</TD>");
	              	}
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              // Divider between step times and overall times.
	              res.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");
	              
	              //--- min time
	              long minTime = performanceDataRecord[percentileIndex].getMinTime();
	              if (minTime >= 0)
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(minTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- av time
	              long averageTime = performanceDataRecord[percentileIndex].getAverageTime();
	              if (averageTime >= 0)
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(averageTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- max time
	              long maxTime = performanceDataRecord[percentileIndex].getMaxTime();
	              if (maxTime >= 0)
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(maxTime) + " ms</TD>");
	              }
	              else
	              {
	                res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- ms</TD>");
	              }
	              
	              //--- av size
	    					if (performanceDataRecord[percentileIndex].getAverageSize() >= 0)
	    					{
	              	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong(performanceDataRecord[percentileIndex].getAverageSize()) + " bytes</TD>");
	    					}
	    					else
	    					{
	              	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- bytes</TD>");
	    					}
	              
	              //--- av throughput
	    					if (performanceDataRecord[percentileIndex].getAverageTime() > 0 && 
	    					   (performanceDataRecord[percentileIndex].getAverageSize() > 0) )
	    					{
	    						// Same bytes-per-millisecond throughput as in the details table,
	    						// shown as kbytes/sec.
	    						float throughput = ((float)performanceDataRecord[percentileIndex].getAverageSize()) / performanceDataRecord[percentileIndex].getAverageTime();
	              	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(throughput, 1) + " kbytes/sec</TD>");
	    					}
	    					else
	    					{
	              	res.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>--- kbytes/sec</TD>");
	    					}
					      res.println("</TR>");

				        res.println("</TABLE>");
		        }
						
				    res.println("<P>");
			      
		        // Export file name includes the record index, e.g. record 12 gives
		        // "ExportMeasuredDataTicks_12.html".
		        String exportName = "" + "ExportMeasuredDataTicks" + "_" +  percentileIndex + ".html"; 
		        // Column separator ';' and decimal separator '.' are given to the export file.
		        DataExportFile dataExportFile = new DataExportFile(exportName, ';', '.');
		        
	        	// The extension type is read from the first sample only; with no samples or no
	        	// extension on the first one it stays 0.
	        	int extensionType = 0;
	        	if (performanceDataTicks.length > 0 && performanceDataTicks[0].hasDataTickExtension() == true)
		      	{
		        	extensionType = performanceDataTicks[0].getDataTickExtension().getExtType();
		       	}

				    // A dynaTrace column is added when the GUI setting read from disk enables it
				    // and the samples carry such header values.
				    boolean displayDynaTraceResponseHeader = false;
				    if (WebAdminDynaTraceSetup.readFromDisk().getEnableDynaTraceOnGUI() == true)
				    {
              displayDynaTraceResponseHeader = PerformanceDataTick.hasDynaTraceResponseHeaderFieldValues(performanceDataTicks);
				    }
				    
		        // Header columns are added in the order in which each row adds its cells below;
		        // both parts must change together.
		        dataExportFile.setTableHeader(true);
		    		dataExportFile.addTextItem("No.");
		    		dataExportFile.addTextItem("Sample Measured on");
		    		dataExportFile.addTextItem("Offset [ms]");
		    		dataExportFile.addTextItem("Offset [min:sec.ms]");
		    		dataExportFile.addTextItem("Response Time [ms]");

	        	if (displayDynaTraceResponseHeader == true)
	        	{
	      			// Header for the dynaTrace value column.
	      			dataExportFile.addTextItem("dynaTrace Response");
	        	}
	        	
	        	if (addRequestNetworkTimes == true)
	        	{
	      			// An empty grey column separates the network step times from the other
	      			// columns.
	      			dataExportFile.addEmptyItem().setHtmlBgColor("EEEEEE");
	      			dataExportFile.addTextItem("Net Con Time [ms]");
	      			dataExportFile.addTextItem("Req Trm Time [ms]");
	      			dataExportFile.addTextItem("Wait Time [ms]");
	    				dataExportFile.addTextItem("Header Rcv Time [ms]");
	      			dataExportFile.addTextItem("Content Rcv Time [ms]");
	        	}
	        	
	        	// Capture columns need both support by the first sample's extension type and the
	        	// user's checkbox.
	        	if (PerformanceDataTickExtension.extTypeSupportsRequestHeader(extensionType) == true &&
		        		  dataTickAddRequestHeader == true)
	        	{
	      			dataExportFile.addTextItem("Request Header");
	        	}
	        	if (PerformanceDataTickExtension.extTypeSupportsRequestContent(extensionType) == true &&
		        		  dataTickAddRequestContent == true)
	        	{
	      			dataExportFile.addTextItem("Request Content");
	        	}
	        	if (PerformanceDataTickExtension.extTypeSupportsResponseHeader(extensionType) == true &&
		        		  dataTickAddResponseHeader == true)
	        	{
	      			dataExportFile.addTextItem("Response Header");
	        	}
	        	if (PerformanceDataTickExtension.extTypeSupportsResponseContent(extensionType) == true &&
		        		  dataTickAddResponseContent == true)
	        	{
	      			dataExportFile.addTextItem("Response Content");
	        	}

	        	// Ends the header line before the sample rows.
	        	dataExportFile.nextLine();

	        	// One export line per passed sample, in the sorted order.
	        	for (int i=0; i<performanceDataTicks.length; i++)
				    {
	      			// Offset from test start in milliseconds, e.g. a sample 125,300 ms after start
	      			// gives 125300 and "2:05.300" style text in the next column.
	      			long offset = performanceDataTicks[i].getDateAndTime() - performanceData.getStartDate();
	      			
	      			// Sample numbers start at 1.
	      			dataExportFile.addIntItem(i+1);
	      			dataExportFile.addTextItem(ZoneTime.dateToShortString(new Date(performanceDataTicks[i].getDateAndTime()), true));
	      			// The offset is cast to int for the export cell.
	      			dataExportFile.addIntItem((int)offset);
	      			dataExportFile.addTextItem(Lib.formatElapsedMillisToMinutes(offset));
	      			dataExportFile.addIntItem(performanceDataTicks[i].getResponseTime());

				      if (displayDynaTraceResponseHeader == true)
				      {
	        	    // Samples without an extension get an empty dynaTrace cell.
	        	    if (performanceDataTicks[i].hasDataTickExtension())
		        	  {
				          // A null value from the extension also gives an empty cell.
				          String dynaTraceResponse = performanceDataTicks[i].getDataTickExtension().getDynaTraceResponseHeaderFieldValue();
				          if (dynaTraceResponse != null)
		        			{
		        				// In display mode the value links to the dynaTrace client popup
		        				// with sample number, response time and the value in Base64.
		        				if (dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML)
		        				{
			      					String dynaTraceResponseB64 = Base64Encoder.encodeForCGI(dynaTraceResponse);
											dataExportFile.addRawTextItem(
											  "<A HREF=\"javascript:PopupStartDynaTraceClientCommand" + 
 							          "('" + (i+1) + "'" +
 							          ",'" + performanceDataTicks[i].getResponseTime() + "'" +
 							          ",'" + dynaTraceResponseB64 + "')\" " + 
 							          "TITLE=\"Call dynaTrace Diagnostics Client\">" + 		
											  Lib.toHtmlText(dynaTraceResponse) + "</A>");
		        				}
		        				else
		        				{
		        					// In download mode the value is written as plain text.
		        					dataExportFile.addTextItem(dynaTraceResponse);
		        				}
		        			}
		        			else
		        			{
		      					dataExportFile.addEmptyItem();
		        			}
	        			}
	        			else
	        			{
	        				dataExportFile.addEmptyItem();
	        			}
				      }
				      
	        		// Extension columns are written only when the first sample has an extension
	        		// type above 0.
	        		if (extensionType > 0)
	        		{
	        	    // A sample without its own extension adds no extension cells.
	        	    PerformanceDataTickExtension dataTickExtension = performanceDataTicks[i].getDataTickExtension();
	        	    if (dataTickExtension != null)
			        	{
	        	    	// Network times follow the grey separator cell, matching the header order.
	        	    	if (addRequestNetworkTimes == true)
	        	    	{
			      				dataExportFile.addEmptyItem().setHtmlBgColor("EEEEEE");
			      				
	        	        // Negative step times become empty cells.
	        	        long networkEstablishTime = dataTickExtension.getNetworkEstablishTime();
	        	        if (networkEstablishTime >= 0)
			        	    {
			      				dataExportFile.addIntItem((int)networkEstablishTime);
			        	    }
	        	        else
			        	    {
			      				dataExportFile.addEmptyItem();
			        	    }

	        	        long requestTransferitTime = dataTickExtension.getRequestTransmitTime();
	        	        if (requestTransferitTime >= 0)
			        	    {
			      				dataExportFile.addIntItem((int)requestTransferitTime);
			        	    }
	        	        else
			        	    {
			      				dataExportFile.addEmptyItem();
			        	    }
			        	    
	        	        long responseHeaderWaitTime = dataTickExtension.getResponseHeaderWaitTime();
	        	        if (responseHeaderWaitTime >= 0)
			        	    {
			      				dataExportFile.addIntItem((int)responseHeaderWaitTime);
			        	    }
	        	        else
			        	    {
			      				dataExportFile.addEmptyItem();
			        	    }

									long repsonseHeaderReceiveTime = dataTickExtension.getResponseHeaderReceiveTime();
	        	        if (repsonseHeaderReceiveTime >= 0)
			        	    {
			      				dataExportFile.addIntItem((int)repsonseHeaderReceiveTime);
			        	    }
	        	        else
			        	    {
			      				dataExportFile.addEmptyItem();
			        	    }
			        	    
	        	        long responseContentReceiveTime = dataTickExtension.getResponseContentReceiveTime();
	        	        if (responseContentReceiveTime >= 0)
			        	    {
			      				dataExportFile.addIntItem((int)responseContentReceiveTime);
			        	    }
	        	        else
			        	    {
			      				dataExportFile.addEmptyItem();
			        	    }
	        	    	}
	        	    	
	        	    	// Header and content cells are written under the same two conditions as
	        	    	// their column headers.
	        	    	if ((dataTickAddRequestHeader == true) &&
	        	    		  (PerformanceDataTickExtension.extTypeSupportsRequestHeader(extensionType) == true) )
			        	  {
			            	String requestHeaderString = dataTickExtension.getRequestHeaderString();
			            	if (requestHeaderString != null)
			            	{
			      					dataExportFile.addTextItem(requestHeaderString);
			            	}
			            	else
			            	{
			      					dataExportFile.addEmptyItem();
			            	}
			        	  }
	        	    	if ((dataTickAddRequestContent == true) &&
	        	    		  (PerformanceDataTickExtension.extTypeSupportsRequestContent(extensionType) == true) )
			        	  {
			            	// Request content is raw bytes and is converted to text only when it
			            	// passes the ASCII check.
			            	byte requestContent[] = dataTickExtension.getRequestContent();
			            	if (requestContent != null)  
			            	{
			            		// The content check uses a limit of 512; content failing the check
			            		// gives an empty cell.
			            		if (Lib.isAsciiContent(requestContent, 512) == true)
			            		{
			            			// The bytes are turned into a String with the platform default
			            			// charset.
			            			dataExportFile.addTextItem(new String(requestContent));
			            		}
			            		else
			            		{
			      						dataExportFile.addEmptyItem();
			            		}
			            	}
			      			else
			      			{
			      				dataExportFile.addEmptyItem();
			      			}
			        	  }
	        	    	if ((dataTickAddResponseHeader == true) &&
	        	    		  (PerformanceDataTickExtension.extTypeSupportsResponseHeader(extensionType) == true) )
			        	  {
			            	String responseHeaderString = dataTickExtension.getResponseHeaderString();
			            	if (responseHeaderString != null)
			            	{
			      					dataExportFile.addTextItem(responseHeaderString);
			            	}
			            	else
			            	{
			      					dataExportFile.addEmptyItem();
			            	}
			        	  }
	        	    	if ((dataTickAddResponseContent == true) &&
	        	    		  (PerformanceDataTickExtension.extTypeSupportsResponseContent(extensionType) == true) )
			        	  {
			            	byte responseContent[] = dataTickExtension.getResponseContent();
			            	if (responseContent != null)
			            	{
			            		if (Lib.isAsciiContent(responseContent, 512) == true)
			            		{
	    		      				dataExportFile.addTextItem(new String(responseContent));
			            		}
			            		else
			            		{
			      						dataExportFile.addEmptyItem();
			            		}
			            	}
			      			else
			      			{
			      				dataExportFile.addEmptyItem();
			      			}
			        	  }
			        	}
	        		}
	        		dataExportFile.nextLine();
	        	}
	        	
	        	// Display format prints the whole export as an HTML table into the page.
	        	if (dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML)
			      {
					    res.println(dataExportFile.toHtmlTable());
			      }
				    // Download format stores the export and opens a popup that fetches it.
				    if (dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML)
				    {
				      // The export is stored in WebAdminHashtable so the export weblet can find it
				      // by file name.
				      dataExportFile.putToWebAdminHashtable();
				      // The file name is sent Base64 encoded; exportTarget 4 is passed along as a
				      // number.
				      String filenameB64 = Base64Encoder.encodeForCGI(exportName);
					    String exportDataFileWebletUrl = "/syteto/webadmininterface/ExportDataFileDisplayWeblet" +
			                                           "?filenameB64=" + filenameB64 + 
			                                           "&exportTarget=" + 4;
			      // popupDownload builds an absolute URL from the request protocol and Host
			      // header.
			      popupDownload(req, res, exportDataFileWebletUrl);
				    }

				    // Scrolls the sample table into view after the page loads.
				    res.println("<script type=\"text/javascript\">");
					  res.println("<!--");
					  res.println("document.getElementById('dataticksID').scrollIntoView(true);");
					  res.println("// -->");
					  res.println("</script>");
        }
      }
      else
      {
    		// Shown when no record from the chosen one down to 0 has five passed samples.
    		res.println("<BR>&nbsp;&nbsp;<B>[not enough data collected]</B>");
      }
    }
    
    if (action.equalsIgnoreCase("concurrentUserDiagram"))
    {
      res.println("<P>");

      // Diagram views share one pattern: image weblet URL with key_0, download copy, image-map
      // name, value element id, preload, then the IMG with usemap.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultThreadImageWeblet" + 
                              "?key_0=" + key;

      // The download copy is taken before the map and value parameters are added.
      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      // The map name goes into the image URL and into the usemap attribute; the two must match.
      String imageMapName = "ImageMapConcurrentUsers";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      // The element id given in the URL is written as the id of the value cell below.
      String innerHTMLValueElementName = "valueTextConcurrentUsersID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      // Size comes from the thread image weblet defaults.
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      // Requests the image first, so that map HTML can be looked up under the name in the URL.
      preloadImage(req, imageWebletUrl);
      
      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      // The IMG spans two rows, leaving room for the download link and the value cell.
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapConcurrentUsers\" BORDER=0>");
      
      // Printed only when the hashtable holds HTML under that name.
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	// Fixed-size cell that receives value text from the image map.
	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("outstandingRequestsDiagram"))
    {
      res.println("<P>");

      // Same image-map pattern as the concurrent user diagram, for users waiting for a response.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultOutstandingRequestsImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapOutstandingRequests";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextOutstandingRequestsID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      // Preload before reading the map named in the URL.
      preloadImage(req, imageWebletUrl);

      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapOutstandingRequests\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("avSessionTimeDiagram"))
    {
      res.println("<P>");

      // Same image-map pattern for the average session time diagram.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultAvSessionImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapSessionTime";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextSessionTimeID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage(req, imageWebletUrl);

      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapSessionTime\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    // The label lets the detail branch leave the whole section with break when no page has enough
    // samples.
    sessionTimePerPageDiagram:
    if (action.equalsIgnoreCase("sessionTimePerPageDiagram"))
    {
    	res.println("<P>");
    	
			// Page break indexes select the page records of the test.
			int[] pageBreakIndexes = performanceData.getPageBreakIndexes();
			int length = pageBreakIndexes.length;
			// true when at least one page has five passed samples, which the detail-per-page
			// option needs.
			boolean anyPercentiles = false;
			for (int i=0; i<length; i++)
			{
				if (performanceDataRecord[pageBreakIndexes[i]].hasMinNumberOfPassedPerformanceDataTicks(5) == true)
				{
					anyPercentiles = true;
					break;
				}
			}

	  	// Diagram type 1 average, 2 90% percentile, 3 detail per page; the default is 1.
	  	int diagramType = req.getParameterAsInt("sessionTimePerPageDiagramType");
	  	if (diagramType == -1) diagramType = 1;
	    
      // First page of the current chunk; 0 unless startPage was sent.
      int startPage  = 0;
      if (req.getParameter("startPage") != null)
      {
      	startPage = req.getParameterAsInt("startPage");
      }
      
      res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "sessionTimePerPageDiagram" + "\">");

      // Bar charts and detail lists show twenty pages at a time.
      int pagesPerPartialBarChart = 20;
      
      // The chunk select appears only when there are more than twenty pages.
      if (length > pagesPerPartialBarChart)
      {
        res.println("<SELECT NAME=\"startPage\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
        for (int i=0; i<length; i++)
        {
        	// One option per chunk, e.g. 45 pages give "Page #1 - #20", "#21 - #40" and "#41 -
        	// #45".
        	if (i % pagesPerPartialBarChart == 0)
        	{
        		int firstPage = i;
        		int lastPage = i + pagesPerPartialBarChart - 1;
        		// The last chunk is cut at the final page.
        		if (lastPage >= length) lastPage = length -1;
        		res.println("<OPTION VALUE=\"" + firstPage + "\"" + selected((startPage == i)) + ">Page #" + (firstPage + 1) + " - #" + (lastPage + 1) + "</OPTION>");
        	}
        }
        res.println("</SELECT>");
      }
	    
	  	res.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"1\"" + checked((diagramType == 1)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Average");
	  	res.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"2\"" + checked((diagramType == 2)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "90% Percentile");
	  	res.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"3\"" + checked((diagramType == 3)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Detail per Page");
	  	res.println("</FORM>");
	  	
    	res.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	    
    	// Types 1 and 2 show one bar chart; type 3 shows small diagrams per page.
    	if (diagramType == 1 || 
    		  diagramType == 2)
    	{
    		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    		
    		res.println("<TR><TD COLSPAN=2>");
    		
  	    // BW, RB and BH override the bar chart's width, right border and height.
  	    String barChartImageWebletUrl = "/syteto/webadmininterface/SessionTimePerPageBarChartImageWeblet" +
  	                                    "?key_0=" + key + 
  	                                    "&BW=" + 560 +
  	                                    "&RB=" + 310 +
  	                                    "&BH=" + 282 +
  	                                    "&startPage=" + startPage +
  	                                    "&sessionTimePerPageDiagramType=" + diagramType;

      	String imageMapName = "ImageMapResponseTimePerPage";
      	String fullBarChartImageWebletUrl = barChartImageWebletUrl + "&imageMapName=" + imageMapName;
  	    
      	// Image width is the default width plus the changes in RB and BW, so the tag matches the
      	// image the weblet draws.
      	int imageWidth = SessionTimePerPageBarChartImageWeblet.getDefaultWidth() + (310 - SessionTimePerPageBarChartImageWeblet.getDefaultRB() + (560 - SessionTimePerPageBarChartImageWeblet.getDefaultBW()));
      	// Height is the default height plus the change in BH.
      	int imageHeight = SessionTimePerPageBarChartImageWeblet.getDefaultHeight() + (282 - SessionTimePerPageBarChartImageWeblet.getDefaultBH());

      	// Preloads the mapped image before its map is read.
      	preloadImage(req, fullBarChartImageWebletUrl);
  	    
      	res.println("<IMG SRC=\"" + fullBarChartImageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapResponseTimePerPage\" BORDER=0 style=\"margin-bottom: 6px;\">");
      	
      	String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      	if (imageMapHtml != null) res.println(imageMapHtml);
        res.println("</TD></TR>");

        res.println("<TR>");
    		res.println("<TD><I>Hint: Click inside the diagram on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=5 HEIGHT=10> bars to display details</I></TD>");
    		String fullImageFullDownloadWebletUrl = new String(fullBarChartImageWebletUrl);
    		fullImageFullDownloadWebletUrl = fullImageFullDownloadWebletUrl + "&download=1";

    	  res.println("<TD ALIGN=RIGHT><A HREF=\"" + fullImageFullDownloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
    		res.println("</TR>");
    		
  	    res.println("</TABLE>");
    	}
    	
    	// Detail per page needs pages with at least five samples.
    	if (diagramType == 3)
    	{
    		if (anyPercentiles == false)
    		{
    			res.println("&nbsp;<B>[not enough data collected]</B>");
    			// Leaves the labelled section; the table below is not started.
    			break sessionTimePerPageDiagram;
    		}
    		
    		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

    		// Counts pages visited, including those skipped for too few samples.
    		int pageCount = 0;
    		// Starts at the chosen chunk's first page.
    		for (int i=startPage; i<pageBreakIndexes.length; i++)
    		{
    			pageCount++;
    			
    			// Pages with fewer than five samples get no diagrams.
    			if (performanceDataRecord[pageBreakIndexes[i]].hasMinNumberOfPassedPerformanceDataTicks(5) == true)
    			{
        		if (i > 0)
        		{
        		  res.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        		}

        		res.println("<TR><TD NOWRAP COLSPAN=3>&nbsp;<B>" + Lib.toHtmlText(performanceDataRecord[pageBreakIndexes[i]].getInfoText()) + "</B></TD></TR>");
        		res.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5></TD></TR>");
        		res.println("<TR>");
        	      			
        		// Back link for the larger views, returning to this chunk in detail mode.
        		String backLinkB64 = Base64Encoder.encodeForCGI(req.getRequest() + 
        																                "?key=" + key +
        																                "&action=sessionTimePerPageDiagram" + 
        																                "&startPage=" + startPage + 
        																                "&sessionTimePerPageDiagramType=" + 
        																                3);
        		// Small sample diagram of the page: 320 by 160 with a bottom border of 50 for a
        		// second text row.
        		String diagramWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet" + 
  	                                      "?key_0=" + key + 
  	                                      "&imgUrlTragetIndex=" + pageBreakIndexes[i] + 
      						      	        		"&W=" + 320 +
					      	                  "&H=" + 160 +
					      	                  "&BB=" + 50 + // added for a 2nd text row
					      	                  "&smallImage=" + 1;
				      	                  
        		// A click opens the percentile view with the sample table of this page.
        		String percentilePageUrl = req.getRequest() + 
        														         "?dataTickOutputFormat=" + DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML +
        														         "&action=percentile" +
        														         "&subAction=displayDataTicks" +    
				                            				 "&key=" + key +
				                            				 "&urlTargetIndex=" + pageBreakIndexes[i] +
				                            				 "&backlinkB64=" + backLinkB64 +
				                            				 "#urlTargetIndex" + pageBreakIndexes[i];

				      	// Tag size is the weblet's default left and right borders plus 320, and
				      	// top border plus 160 plus 50.
				      	int w = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();
				      	int h = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + 160 + 50;

				        res.println("<TD NOWRAP>");
    		        res.println("<A HREF=\"" + percentilePageUrl + "\"><IMG SRC=\"" + diagramWebletUrl + "\" " +
    		                    "WIDTH=" + w + " HEIGHT=" + h + " " + 
    		                    "BORDER=0 TITLE=\"View Larger Diagram\"></A>");
    		        res.println("</TD>");

    		        res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");

    		        //----------------------------
    		        // summarize percentile level
    		        //----------------------------
    		        
				      	String diagramWebletUrl2 = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet" +
				                                   "?key=" + key + 
				                                   "&urlTargetIndex=" + pageBreakIndexes[i] + 
				                  						   	   "&W=" + 320 + 
				                  						   	   "&H=" + 160 + 
					      	                           "&BB=" + 50 + // added for a 2nd text row
					      	                           "&smallImage=" + 1;
				      	  
				      	// A click on the small percentile diagram opens the percentile view of the
				      	// page without the sample table.
				      	String percentileDiagramUrl2 = req.getRequest() + 
					      	                             "?action=percentile" +
						      	                           "&key=" + key +
						      	                           "&urlTargetIndex=" + pageBreakIndexes[i] +
						      	                           "&backlinkB64=" + backLinkB64 +
						      	                           "#urlTargetIndex" + pageBreakIndexes[i];

				      	// Size uses the page percentile weblet's default borders.
				      	w = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();
				      	h = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB() + 160 + 50;

				        //--- html data
				        res.println("<TD NOWRAP>");
    		        res.println("<A HREF=\"" + percentileDiagramUrl2 + "\"><IMG SRC=\"" + diagramWebletUrl2 + "\" " +
    		                    "WIDTH=" + w + " HEIGHT=" + h + " " + 
    		                    "BORDER=0 TITLE=\"View Larger Diagram\"></A>");
    		        res.println("</TD>");
    		        res.println("</TR>");
    			}
    			
    			// Stops after twenty pages counted from startPage.
    			if (pageCount == pagesPerPartialBarChart) break;
    		}
        res.println("</TABLE>");
      }
    }
    
    if (action.equalsIgnoreCase("responseTimePerUrlDiagram"))
    {
      res.println("<P>");

	  	// Diagram type 1 average, 2 percentile, 3 per-page listing, 4 media types; default 1.
	  	int diagramType = req.getParameterAsInt("responseTimePerUrlDiagramType");
	  	if (diagramType == -1) diagramType = 1;
	    
	  	res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "responseTimePerUrlDiagram" + "\">");

	  	res.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"1\"" + checked((diagramType == 1)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Average");
	  	res.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"2\"" + checked((diagramType == 2)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "90% Percentile");
	  	res.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"3\"" + checked((diagramType == 3)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Most Time-Consuming URL per Page");
	  	res.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"4\"" + checked((diagramType == 4)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Response Time per Media Type");
	  	res.println("</FORM>");
	  	
    	res.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	    
    	if (diagramType == 1 || 
    			diagramType == 2)
    	{
    		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    		
    		res.println("<TR><TD COLSPAN=2>");
    		
  	    // Bar chart of URL response times, with width, right border and height overridden.
  	    String barChartImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerUrlImageWeblet" +
  	                                    "?key_0=" + key + 
  	                                    "&BW=" + 400 +
  	                                    "&RB=" + 470 +
  	                                    "&BH=" + 282 +
  	                                    "&responseTimePerUrlDiagramType=" + diagramType;
  	                                    
  	    String imageMapName = "ImageMapTopResponseTimePerUrl";
      	String fullImageWebletUrl = barChartImageWebletUrl + "&imageMapName=" + imageMapName;
  	    
      	// Tag size adds the changes in RB and BW to the default width.
      	int imageWidth = AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultWidth() + (470 - AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultRB() + (400 - AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultBW()));
      	int imageHeight = AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultHeight() + (282 - AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultBH());

      	// Preload before the map named ImageMapTopResponseTimePerUrl is read.
      	preloadImage(req, fullImageWebletUrl);
  	    
      	res.println("<IMG SRC=\"" + fullImageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapTopResponseTimePerUrl\" BORDER=0 style=\"margin-bottom: 6px;\">");
      	
      	String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      	if (imageMapHtml != null) res.println(imageMapHtml);
  	    res.println("</TD></TR>");

  	    res.println("<TR>");
    		res.println("<TD><I>Hint: Click inside the diagram on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=5 HEIGHT=10> bars to display details</I></TD>");
    		String fullImageFullDownloadWebletUrl = new String(fullImageWebletUrl);
    		fullImageFullDownloadWebletUrl = fullImageFullDownloadWebletUrl + "&download=1";

    	  res.println("<TD ALIGN=RIGHT><A HREF=\"" + fullImageFullDownloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
    		res.println("</TR>");
  	    
    		res.println("</TABLE>");
    	}
    	
    	if (diagramType == 3)
    	{
    		// Type 3 lists each page with its most time-consuming URL.
    		displayMostTimeConsumingUrlPerPage(req, res, key, performanceData);
    	}
    	
    	if (diagramType == 4)
    	{
      	// -1 means the summary over all pages; 1 to n select pages.
      	int selectedPage = req.getParameterAsInt("selectPageNumber");

    		res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
  	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
  	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "responseTimePerUrlDiagram" + "\">");
  	  	res.println("<INPUT TYPE=HIDDEN NAME=\"responseTimePerUrlDiagramType\" VALUE=\"4\">");

        // Option values start at 1, so page number p stands for pageBreakIndexes[p-1].
        int[] pageBreakIndexes = performanceData.getPageBreakIndexes();
        // Values above the page count are cut to the last page.
        if (selectedPage > pageBreakIndexes.length) selectedPage = pageBreakIndexes.length;
        
  	  	res.println("<SELECT NAME=\"selectPageNumber\" onchange =\"this.form.submit();\">");
        res.println("<OPTION VALUE=\"-1\"" + selected((selectedPage == -1)) + ">Summary Over All Pages</OPTION>");
        for (int i=0; i<pageBreakIndexes.length; i++)
        {
        	// Each option shows the info text of the page record.
        	res.println("<OPTION VALUE=\"" + (i+1) + "\"" + selected(selectedPage==(i+1)) + ">" + Lib.toHtmlText(performanceDataRecord[pageBreakIndexes[i]].getInfoText()) + "</OPTION>");
        }
    		res.println("</SELECT>");
    		res.println("</FORM><BR>");

        // Media type diagram for the chosen page, with the right border set to 480.
        String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet" + 
                                "?key_0=" + key + 
                                "&selectPageNumber=" + selectedPage + 
                                "&RB=" + 480;
        
        String downloadWebletUrl = new String(imageWebletUrl);
        downloadWebletUrl = downloadWebletUrl + "&download=1";
        
      	// Width adds the change in right border to the default.
      	int imageWidth = AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet.getDefaultWidth() + (480 - AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet.getDefaultRB());
      	int imageHeight = AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet.getDefaultHeight();
        res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 STYLE=\"margin-top:10px\" TITLE=\"Download: Save Image to Disk\"></A>");
      }
    }

    if (action.equalsIgnoreCase("webTransactionRateDiagram"))
    {
      res.println("<P>");

      // Same image-map pattern for the web transaction rate diagram.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapWebTransaction";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextWebTransactionID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage(req, imageWebletUrl);

      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapWebTransaction\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("numberOfLoops"))
    {
      res.println("<P>");

      // Same image-map pattern for completed loops, but sized by the loops weblet's defaults.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultNumberOfLoopsImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapNumberOfLoops";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextNumberOfLoopsID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultNumberOfLoopsImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultNumberOfLoopsImageWeblet.getDefaultHeight();

      preloadImage(req, imageWebletUrl);

      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapNumberOfLoops\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("errorTypesDiagram"))
    {
      res.println("<P>");

	  	// Type 1 shows all failed URL calls, type 2 session failures only; default 1.
	  	int diagramType = req.getParameterAsInt("errorTypesDiagramType");
	  	if (diagramType == -1) diagramType = 1;
	    
	  	res.println("<FORM style=\"display:inline;\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
  		res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
  		res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "errorTypesDiagram" + "\">");
  		
	    // The download URL is built first so the link can sit in the form row.
	    String downloadWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesDiagramImageWeblet" + 
	                               "?key_0=" + key + 
	                               "&W=" + 580 +
	                               "&RB=" + 440 + 
	                               "&errorTypesDiagramType=" + diagramType +
	                               "&download=1";
	                               
	    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:8px\"><TR>");
	    
	  	res.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked((diagramType == 1)) + " onclick =\"this.form.submit();\"></TD><TD NOWRAP>" + "&nbsp;" + "All failed URL Calls" + "</TD>");
	  	res.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked((diagramType == 2)) + " onclick =\"this.form.submit();\"></TD><TD NOWRAP>" + "&nbsp;" + "Session Failures only" + "</TD>");
  	  
  	  	res.println("<TD NOWRAP style=\"padding-left:20px;padding-right:30px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");

  	    // Cell that receives value text from the diagram's image map.
  	    res.println("<TD NOWRAP WIDTH=" + "600" + " ID=" + "\"" + "valueTextErrorTypesDiagramID" + "\"" + ">&nbsp;</TD>");
  	    res.println("</TR></TABLE>");
	  	res.println("</FORM>");

 	    // Error types diagram with width 580 and right border 440.
 	    String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesDiagramImageWeblet" + 
 	                            "?key_0=" + key + 
 	                            "&W=" + 580 +
 	                            "&RB=" + 440 + 
 	                            "&errorTypesDiagramType=" + diagramType;
 	                            
      String imageMapName = "ImageMapErrorTypesDiagram";
      String fullImageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;
	  	
      String innerHTMLValueElementName = "valueTextErrorTypesDiagramID";
      fullImageWebletUrl = fullImageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      // Tag width adds the changes in width and right border to the default width.
      int imageWidth = AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultWidth() + (580 - AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultW()) + (440 - AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultRB());
      int imageHeight = AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultHeight();

      preloadImage(req, fullImageWebletUrl);
	  	
      res.println("<IMG SRC=\"" + fullImageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapErrorTypesDiagram\" BORDER=0>");

      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
	  	
      res.println("<P>");
      
      // Error types bar chart under the diagram, with the same type.
      String barChartWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesImageWeblet" +
                                 "?key_0=" + key + 
                                 "&RB=" + 440 + 
                                 "&errorTypesDiagramType=" + diagramType;

      String downloadErrorTypWebletUrl = barChartWebletUrl + "&download=1";
	    
      // The same two variables are reused for the bar chart's size.
      imageWidth = AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultRB());
      imageHeight = AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultHeight();
      res.println("<A HREF=\"" + downloadErrorTypWebletUrl + "\"><IMG SRC=\"" + barChartWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
    }

    if (action.equalsIgnoreCase("sessionFailureDiagram"))
    {
      res.println("<P>");

      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultSessionFailureImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapSessionFailures";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextSessionFailures";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage(req, imageWebletUrl);

      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapSessionFailures\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("errorRatePerUrlDiagram"))
    {
      res.println("<P>");

	  	// These views reuse the errorTypesDiagramType parameter name for their type choice.
	  	int diagramType = req.getParameterAsInt("errorTypesDiagramType");
	  	if (diagramType == -1) diagramType = 1;
	    
	  	res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "errorRatePerUrlDiagram" + "\">");
			res.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked((diagramType == 1)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "All failed URL Calls");
			res.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked((diagramType == 2)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Session Failures only");
			res.println("</FORM>");
	  	
    	res.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
      
      // Bar chart of error rate per URL with right border 440.
      String barChartImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerUrlImageWeblet" +
                                      "?key_0=" + key + 
                                      "&RB=" + 440 + 
                                      "&errorTypesDiagramType=" + diagramType;

      String downloadWebletUrl = barChartImageWebletUrl + "&download=1";
	    
      // Width adds the change in right border to the default.
      int imageWidth = AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultRB());
      int imageHeight = AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultHeight();
      res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + barChartImageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
    }


    if (action.equalsIgnoreCase("errorRatePerPageDiagram"))
    {
      res.println("<P>");

	  	// Same type choice as the per-URL view.
	  	int diagramType = req.getParameterAsInt("errorTypesDiagramType");
	  	if (diagramType == -1) diagramType = 1;
	    
	  	res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "errorRatePerPageDiagram" + "\">");
			res.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked((diagramType == 1)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "All failed URL Calls");
			res.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked((diagramType == 2)) + " onclick =\"this.form.submit();\">" + "&nbsp;" + "Session Failures only");
			res.println("</FORM>");
	  	
    	res.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

    	// Bar chart of error rate per page.
    	String barChartImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerPageImageWeblet" +
                                      "?key_0=" + key + 
                                      "&RB=" + 440 + 
                                      "&errorTypesDiagramType=" + diagramType;

      String downloadWebletUrl = barChartImageWebletUrl + "&download=1";
	    
      int imageWidth = AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultRB());
      int imageHeight = AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultHeight();
      res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + barChartImageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A><BR>");
      
      //--- one overview diagram per page
      int pageCount = performanceData.getPageBreakIndexes().length;
  		
      // One overview diagram per page, numbered from 1 to the page count.
      for (int i=1; i<=pageCount; i++)
  		{
      	// A larger spacer before the first page diagram, smaller ones between later ones.
      	if (i == 1)
      	{
      		res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      	}
      	else
      	{
      		res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
      	}
  			
  			// Each diagram has height 80, top border 60 and bottom border 50 overridden.
  			String urlImageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet" +
																 "?key_0=" + key + 
																 "&H=" + 80 +
																 "&TB=" + 60 +
																 "&BB=" + 50 +
																 "&pageNumber=" + i +
					                       "&errorTypesDiagramType=" + diagramType;

			  downloadWebletUrl = urlImageWebletUrl + "&download=1";
  			
  			imageWidth = AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultWidth();
  			
        // Height is the default plus the changes in height, top and bottom border.
        imageHeight = AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultHeight() +
                      (80 - AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultH()) + 
                      (60 - AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultTB()) + 
                      (50 - AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultBB());
        
        res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + urlImageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A><BR>");
  		}
    }
    
    if (action.equalsIgnoreCase("totNetworkThroughputDiagram"))
    {
      res.println("<P>");

      // Same image-map pattern for total network throughput.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultTotalNetworkImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapTotalNetworkThroughput";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextTotalNetworkThroughputID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage(req, imageWebletUrl);

      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapTotalNetworkThroughput\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("avNetworkConnectDiagram"))
    {
      res.println("<P>");

      // Same image-map pattern for network connect time.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultAvNetworkConnectImageWeblet" + 
                              "?key_0=" + key;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      String imageMapName = "ImageMapNetworkConnectTime";
      imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;

      String innerHTMLValueElementName = "valueTextNetworkConnectTimeID";
      imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
      
      int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage(req, imageWebletUrl);
	    
      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	  	res.println("<TR>");
      res.println("<TD ROWSPAN=2>");
      res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapNetworkConnectTime\" BORDER=0>");
      
      String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
      if (imageMapHtml != null) res.println(imageMapHtml);
      res.println("</TD>");
      
      res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	  	res.println("</TR>");

	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
      res.println("</TABLE>");
    }

    if (action.equalsIgnoreCase("recycledConnectionsDiagram"))
    {
      res.println("<P>");

      // Keep-alive diagram without image map, with right border 440.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultRecycledConnectionsImageWeblet" + 
                              "?key_0=" + key + 
                              "&RB=" + 440;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      // Width adds the change in right border to the default.
      int imageWidth = AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultRB());
      int imageHeight = AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultHeight();
      res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
    }
    

    if (action.equalsIgnoreCase("sslCacheDiagram"))
    {
      res.println("<P>");

      // SSL cache diagram without image map, with right border 440.
      String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultSSLCacheImageWeblet" + 
                              "?key_0=" + key + 
                              "&RB=" + 440;

      String downloadWebletUrl = new String(imageWebletUrl);
      downloadWebletUrl = downloadWebletUrl + "&download=1";

      int imageWidth = AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultRB());
      int imageHeight = AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultHeight();
      res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
    }
    

    //==============================================================
    //
    // OS-CPU-Load
    //
    //==============================================================


    if (action.startsWith("os_"))
    {
      // The action was already checked and possibly reset to host 0 at the start of execute, so
      // the index here is within the array.
      StringTokenizer st = new StringTokenizer(action, "_");
      st.nextToken(); // "os"
      String sTokenHostIndex = st.nextToken();
      int osDataIndex = Integer.valueOf(sTokenHostIndex).intValue();
      
      String osItem = st.nextToken();
      
      // Each OS item shows one diagram without image map, linked to its download.
      if (osItem.equalsIgnoreCase("cpu"))
      {
        res.println("<P>");

        // CPU load image for the selected host index.
        String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultOsCpuLoadWeblet" + 
                                "?key_0=" + key + 
                                "&osDataIndex=" + osDataIndex;

        String downloadWebletUrl = new String(imageWebletUrl);
        downloadWebletUrl = downloadWebletUrl + "&download=1";

        int imageWidth = AnalyseLoadtestResultOsCpuLoadWeblet.getDefaultWidth();
        int imageHeight = AnalyseLoadtestResultOsCpuLoadWeblet.getDefaultHeight();
        res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }
      
      if (osItem.equalsIgnoreCase("io"))
      {
        res.println("<P>");

        // Disk I/O image for the selected host index.
        String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultOsDiskIoWeblet" + 
                                "?key_0=" + key + 
                                "&osDataIndex=" + osDataIndex;

        String downloadWebletUrl = new String(imageWebletUrl);
        downloadWebletUrl = downloadWebletUrl + "&download=1";

        int imageWidth = AnalyseLoadtestResultOsDiskIoWeblet.getDefaultWidth();
        int imageHeight = AnalyseLoadtestResultOsDiskIoWeblet.getDefaultHeight();
        res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }
      
      if (osItem.equalsIgnoreCase("freeMem"))
      {
        res.println("<P>");

        // Free memory image for the selected host index.
        String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultOsFreeMemoryWeblet" + 
                                "?key_0=" + key + 
                                "&osDataIndex=" + osDataIndex;

        String downloadWebletUrl = new String(imageWebletUrl);
        downloadWebletUrl = downloadWebletUrl + "&download=1";

        int imageWidth = AnalyseLoadtestResultOsFreeMemoryWeblet.getDefaultWidth();
        int imageHeight = AnalyseLoadtestResultOsFreeMemoryWeblet.getDefaultHeight();
        res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }
    }
    
    
    //==============================================================
    //
    // External Data Sequence
    //
    //==============================================================


    if (action.equalsIgnoreCase("dataCollectionSequence"))
    {
      res.println("<P>");
      
      // The menu disables this item without data, but a direct request can still arrive.
      if (dataCollectionSequences.length == 0)
      {
        res.println("[no external measured data]");
      }
      else
      {
      	// Out-of-range indexes are clamped, e.g. -1 gives 0 and 7 with three sequences gives 2.
      	int selectedDataCollectionIndex = req.getParameterAsInt("dataCollectionIndex");
      	if (selectedDataCollectionIndex < 0) selectedDataCollectionIndex = 0;
      	if (selectedDataCollectionIndex > dataCollectionSequences.length-1) selectedDataCollectionIndex = dataCollectionSequences.length-1;
      	
      	res.println("<FORM NAME=\"" + "selectExternalDataForm" + "\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"\">");
  	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "dataCollectionSequence" + "\">");
      	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
      	
        // Changing the select submits the form with the new index.
        res.println("<SELECT NAME=\"dataCollectionIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
        for (int i=0; i<dataCollectionSequences.length; i++)
        {
        	// Option text joins diagram title and subtitle.
        	res.println("<OPTION VALUE=\"" + i + "\"" + selected((selectedDataCollectionIndex == i)) + ">" + Lib.toHtmlText(dataCollectionSequences[i].getDiagramTitle() + ": " + dataCollectionSequences[i].getDiagramSubTitle()) + "</OPTION>");
        }
        res.println("</SELECT>");
        
        res.println("</FORM>");
        
        res.println("<BR>");
        res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
        // Item type 1 is shown as one mapped diagram, 2 as YZ diagrams with a value list, 10 as a
        // text list.
        switch(dataCollectionSequences[selectedDataCollectionIndex].getItemType())
        {
          case 1:
          {
	            // Diagram of the selected sequence with its index.
	            String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataImageWeblet" + 
	                                    "?key_0=" + key + 
	                                    "&dataCollectionIndex=" + selectedDataCollectionIndex;
	      
	            String downloadWebletUrl = new String(imageWebletUrl);
	            downloadWebletUrl = downloadWebletUrl + "&download=1";
	      
	            // Map and value names include the index, so they stay distinct for different
	            // sequences.
	            String imageMapName = "ImageMapExternalData" + "_" + selectedDataCollectionIndex;
	            imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;
	      
	            String innerHTMLValueElementName = "valueTextExternalDataID" + "_" + selectedDataCollectionIndex;
	            imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
	            
	            int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
	            int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
	      
	            // Preload before the map named with the index is read.
	            preloadImage(req, imageWebletUrl);
	      
	            res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	      	  	res.println("<TR>");
	            res.println("<TD ROWSPAN=2>");
	            res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapExternalData_" + selectedDataCollectionIndex + "\" BORDER=0>");
	            
	            String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
	            if (imageMapHtml != null) res.println(imageMapHtml);
	            res.println("</TD>");
	            
	            res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
	      	  	res.println("</TR>");
	      	  	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
	            res.println("</TABLE>");
            break;
          }
              
          case 2:
          {
              // Hint 0 shows all three YZ diagrams; hints 3, 1 and 2 show one each.
              if (dataCollectionSequences[selectedDataCollectionIndex].getXYZGuiDisplayHint() == 3 || 
              		dataCollectionSequences[selectedDataCollectionIndex].getXYZGuiDisplayHint() == 0)
	            {
		            // Hint-3 diagram is shown without image map.
		            String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet" + 
		                                    "?key_0=" + key + 
		                                    "&dataCollectionIndex=" + selectedDataCollectionIndex +
		                                    "&xyzGuiDisplayHint=" + 3;
		      
		            String downloadWebletUrl = imageWebletUrl + "&download=1";
		          
		            int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
		            int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

		        		res.println("<A HREF=\"" + downloadWebletUrl + "\"><IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\" style=\"margin-bottom:15px\"></A><BR>");
	            }

              // Hint-1 diagram with map and value names ending in "_XY".
              if (dataCollectionSequences[selectedDataCollectionIndex].getXYZGuiDisplayHint() == 1 || 
              		dataCollectionSequences[selectedDataCollectionIndex].getXYZGuiDisplayHint() == 0)
	            {
		            String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet" + 
		                                    "?key_0=" + key + 
		                                    "&dataCollectionIndex=" + selectedDataCollectionIndex +
		                                    "&xyzGuiDisplayHint=" + 1;
		      
		            String downloadWebletUrl = new String(imageWebletUrl);
		            downloadWebletUrl = downloadWebletUrl + "&download=1";
		            
		            String imageMapName = "ImageMapExternalData" + "_" + selectedDataCollectionIndex + "_" + "XY";   
		            imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;
		      
		            String innerHTMLValueElementName = "valueTextExternalDataID" + "_" + selectedDataCollectionIndex + "_" + "XY";   
		            imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
		          
		            int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
		            int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
		      
		            // Preload before the "_XY" map is read.
		            preloadImage(req, imageWebletUrl);

		        		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:15px\">");
				      	res.println("<TR>");
				        res.println("<TD ROWSPAN=2>");
				        res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapExternalData_" + selectedDataCollectionIndex + "_XY\" BORDER=0>");
				        
				        String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
				        if (imageMapHtml != null) res.println(imageMapHtml);
				        res.println("</TD>");
				        
				        res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
				      	res.println("</TR>");
				      	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
				        res.println("</TABLE>");
	            }

              // Hint-2 diagram with map and value names ending in "_XZ".
              if (dataCollectionSequences[selectedDataCollectionIndex].getXYZGuiDisplayHint() == 2 || 
              		dataCollectionSequences[selectedDataCollectionIndex].getXYZGuiDisplayHint() == 0)
	            {
		            String imageWebletUrl = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet" + 
		                                    "?key_0=" + key + 
		                                    "&dataCollectionIndex=" + selectedDataCollectionIndex +
		                                    "&xyzGuiDisplayHint=" + 2;
		      
		            String downloadWebletUrl = new String(imageWebletUrl);
		            downloadWebletUrl = downloadWebletUrl + "&download=1";
		            
		            String imageMapName = "ImageMapExternalData" + "_" + selectedDataCollectionIndex + "_" + "XZ";   
		            imageWebletUrl = imageWebletUrl + "&imageMapName=" + imageMapName;
		      
		            String innerHTMLValueElementName = "valueTextExternalDataID" + "_" + selectedDataCollectionIndex + "_" + "XZ";   
		            imageWebletUrl = imageWebletUrl + "&innerHtmlValueElementName=" + innerHTMLValueElementName;
		      
		            int imageWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
		            int imageHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
		      
		            // Preload before the "_XZ" map is read.
		            preloadImage(req, imageWebletUrl);

		        		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:15px\">");
				      	res.println("<TR>");
				        res.println("<TD ROWSPAN=2>");
				        res.println("<IMG SRC=\"" + imageWebletUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " usemap=\"#ImageMapExternalData_" + selectedDataCollectionIndex + "_XZ\" BORDER=0>");
				        
				        String imageMapHtml = WebAdminHashtable.getString(imageMapName, null);
				        if (imageMapHtml != null) res.println(imageMapHtml);
				        res.println("</TD>");
				      	
				        res.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadWebletUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
				      	res.println("</TR>");
				      	res.println("<TR><TD VALIGN=TOP WIDTH=" + "160" + " style=\"padding-left:20px\" ID=\"" + innerHTMLValueElementName + "\" height=" + "100" + ">&nbsp;</TD></TR>");
				      	res.println("</TABLE>");
	            }

          	// Sort order 1 by time stamp, 2 by Y value; default 1.
          	int sort = req.getParameterAsInt("dataCollectionYZItemSortOrder");
          	if (sort == -1)
          	{
          		sort = 1;
          	}
          	else
          	{
          		// A sent sort order means the user just re-sorted, so the page scrolls to the
          		// list.
          		scrollToHTMLElementId_OnHtmlReady = "selectExternalYZDataSortOrderFormID"; // after sorting data list, scroll to value list
          	}
          	
          	// The spacer image carries the id used for scrolling.
          	res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" ID=\"selectExternalYZDataSortOrderFormID\" WIDTH=1 HEIGHT=4><BR>");
          	res.println("<FORM NAME=\"" + "selectExternalYZDataSortOrderForm" + "\" style=\"display:inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"\">");
      	  	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "action" + "\" VALUE=\"" + "dataCollectionSequence" + "\">");
          	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "key" + "\" VALUE=\"" + key + "\">");
          	// The current sequence index is kept so re-sorting stays on it.
          	res.println("<INPUT TYPE=HIDDEN NAME=\"" + "dataCollectionIndex" + "\" VALUE=\"" + selectedDataCollectionIndex + "\">");

          	res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:6px\">");
          	res.println("<TR>");
          	res.println("<TD NOWRAP><B>List of All Measured Values&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Sorted By:&nbsp;</B></TD>");
          	res.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"dataCollectionYZItemSortOrder\" VALUE=\"1\"" + checked(sort == 1) + " onclick =\"this.form.submit();\"></TD>");
          	res.println("<TD NOWRAP>" + "Time Stamp" + "&nbsp;&nbsp;&nbsp;" + "</TD>");
          	res.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"dataCollectionYZItemSortOrder\" VALUE=\"2\"" + checked(sort == 2) + " onclick =\"this.form.submit();\"></TD>");

          	res.println("<TD NOWRAP>" + Lib.toHtmlText(Lib.replaceNullValue(dataCollectionSequences[selectedDataCollectionIndex].getYAxisLabel(), "")) + "</TD>");
          	res.println("</TR>");
          	res.println("</TABLE>");
    		  	res.println("</FORM>");
    		  	
				  	// The cache item is read again to get the uploaded file name for the export
				  	// name.
				  	AnalyseLoadtestResultCacheItem item2 = AnalyseLoadtestResultCache.getItem(key);
				  	String shortUploadFilename = item2.getShortUploadFilename();
				  	// A short upload filename without a '.' is used whole.
				  	int pos = shortUploadFilename.lastIndexOf(".");
				  	String fn = (pos < 0) ? shortUploadFilename : shortUploadFilename.substring(0, pos);

            // e.g. an upload named "run.prxres" and index 1 give "run_ExternalData_2.html".
            String exportName = fn + "_" + "ExternalData" + "_" +  (selectedDataCollectionIndex+1) + ".html"; 
	          DataExportFile dataExportFile = new DataExportFile(exportName, ';', '.');
            dataExportFile.setTableHeader(true);
    		  	dataExportFile.addTextItem("No.");
    		  	dataExportFile.addTextItem("Time Stamp");
    		  	dataExportFile.addTextItem("Offset [ms]");
    		  	dataExportFile.addTextItem("Offset [min:sec.ms]");
    		  	dataExportFile.addTextItem(Lib.replaceNullValue(dataCollectionSequences[selectedDataCollectionIndex].getYAxisLabel(), ""));
    		  	dataExportFile.addTextItem(Lib.replaceNullValue(dataCollectionSequences[selectedDataCollectionIndex].getZAxisLabel(), ""));
            dataExportFile.nextLine();

            DataCollectionYZFloatItem[] dataCollectionYZFloatItems = dataCollectionSequences[selectedDataCollectionIndex].getYZFloatItems();
          	// Items are sorted in the array returned by the sequence before the rows are written.
          	if (sort == 1)
          	{
          		DataCollectionSequence.sortByTimeStamp(dataCollectionYZFloatItems);
          	}
          	else
          	{
          		DataCollectionSequence.sortByYvalue(dataCollectionYZFloatItems);
          	}

          	// Y values count as whole when each formats with two decimals ending in "00", e.g.
          	// 12.00; 12.50 makes the column use decimals.
          	boolean foundNotRoundedYvalue = false;
          	for (int j=0; j<dataCollectionYZFloatItems.length; j++)
          	{
          		float y = dataCollectionYZFloatItems[j].getYfloatValue();
            	String s = Lib.formatFloat(y, 2);
            	if (s.endsWith("00") == false)
            	{
            		foundNotRoundedYvalue = true;
            		break;
            	}
          	}

          	// Same check for Z values.
          	boolean foundNotRoundedZvalue = false;
          	for (int j=0; j<dataCollectionYZFloatItems.length; j++)
          	{
          		float z = dataCollectionYZFloatItems[j].getZfloatValue();
            	String s = Lib.formatFloat(z, 2);
            	if (s.endsWith("00") == false)
            	{
            		foundNotRoundedZvalue = true;
            		break;
            	}
          	}
          	
          	// One row per item with number, time stamp, offset from test start and the Y and Z
          	// values.
          	for (int j=0; j<dataCollectionYZFloatItems.length; j++)
          	{
          		// Offset in milliseconds from the test start date; it is cast to int for the cell.
          		long offsetLther = dataCollectionYZFloatItems[j].getTimeStamp() - performanceData.getStartDate();
	      			dataExportFile.addIntItem(j+1);
	      			dataExportFile.addTextItem(ZoneTime.dateToShortString(new Date(dataCollectionYZFloatItems[j].getTimeStamp()), true));
	      			dataExportFile.addIntItem((int)offsetLther);
	      			dataExportFile.addTextItem(Lib.formatElapsedMillisToMinutes(offsetLther));
	      			
	      			// Whole values are rounded to ints; otherwise two decimals are written.
	      			if (foundNotRoundedYvalue == false)
	      			{
	      				dataExportFile.addIntItem(Math.round(dataCollectionYZFloatItems[j].getYfloatValue()));	
	      			}
	      			else
	      			{
		      			dataExportFile.addFloatItem(dataCollectionYZFloatItems[j].getYfloatValue(), 2);
	      			}
	      			
	      			if (foundNotRoundedZvalue == false)
	      			{
	      				dataExportFile.addIntItem(Math.round(dataCollectionYZFloatItems[j].getZfloatValue()));	
	      			}
	      			else
	      			{
		      			dataExportFile.addFloatItem(dataCollectionYZFloatItems[j].getZfloatValue(), 2);
	      			}
	      			
	      			dataExportFile.nextLine();
          	}
			    res.println(dataExportFile.toHtmlTable());
          
            break;
          }
          
          case 10:
          {
          	// Text items use the same export name and the same first four columns.
          	AnalyseLoadtestResultCacheItem item2 = AnalyseLoadtestResultCache.getItem(key);
          	String shortUploadFilename = item2.getShortUploadFilename();
          	int pos = shortUploadFilename.lastIndexOf(".");
          	String fn = (pos < 0) ? shortUploadFilename : shortUploadFilename.substring(0, pos);

            String exportName = fn + "_" + "ExternalData" + "_" +  (selectedDataCollectionIndex+1) + ".html"; 
	          DataExportFile dataExportFile = new DataExportFile(exportName, ';', '.');
            dataExportFile.setTableHeader(true);
    		  	dataExportFile.addTextItem("No.");
    		  	dataExportFile.addTextItem("Time Stamp");
    		  	dataExportFile.addTextItem("Offset [ms]");
    		  	dataExportFile.addTextItem("Offset [min:sec.ms]");
    		  	dataExportFile.addTextItem("Text");
            dataExportFile.nextLine();
          	
            DataCollectionTextItem[] dataCollectionTextItems = dataCollectionSequences[selectedDataCollectionIndex].getTextItems();
            // Text items are sorted by time stamp.
            DataCollectionSequence.sortByTimeStamp(dataCollectionTextItems);

          	for (int j=0; j<dataCollectionTextItems.length; j++)
          	{
          		long offsetLther = dataCollectionTextItems[j].getTimeStamp() - performanceData.getStartDate();
	      			dataExportFile.addIntItem(j+1);
	      			dataExportFile.addTextItem(ZoneTime.dateToShortString(new Date(dataCollectionTextItems[j].getTimeStamp()), true));
	      			dataExportFile.addIntItem((int)offsetLther);
	      			dataExportFile.addTextItem(Lib.formatElapsedMillisToMinutes(offsetLther));
	      			dataExportFile.addTextItem(dataCollectionTextItems[j].getTextFragment());
	      			dataExportFile.nextLine();
          	}
			    res.println(dataExportFile.toHtmlTable());
            break;
          }
            
          // Other item types get an error message.
          default:
          	res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            res.println("<B><FONT COLOR=\"RED\">The external data cannot be displayed: no data or unsupported data type.</FONT></B><BR>");
            break;
        }
      } // if (dataCollectionSequences.length == 0)
    } // if (action.equalsIgnoreCase("dataCollectionSequence"))

    
    //--- scroll window to link
    if (selectedIndex >= 0 && !action.equalsIgnoreCase("percentile"))
    {
        // Jumps to the selected row's anchor; the percentile view has its own scrolling.
        res.println("<script type=\"text/javascript\">");
      	res.println("<!--");
      	res.println("window.location.href = \"#urlTargetIndex" + selectedIndex + "\";");
      	res.println("// -->");
      	res.println("</script>");
    }
    
    // Scrolls to the element set by the YZ re-sort.
    if (scrollToHTMLElementId_OnHtmlReady != null && scrollToHTMLElementId_OnHtmlReady.length() > 0)
    {
      res.println("<script type=\"text/javascript\">");
  	  res.println("<!--");
  	  res.println("document.getElementById('" + scrollToHTMLElementId_OnHtmlReady + "').scrollIntoView(true);");
  	  res.println("// -->");
  	  res.println("</script>");
    }

    res.println("<P>");
    
    // Closes BODY and HTML opened by the header.
    htmlFooter(res);
  }

  /**
   * Returns the decoded back link if it is a relative or http(s) link
   * that can be placed inside a quoted HREF attribute, otherwise null.
   */
  private static String toBackLinkUrl(String link)
  {
    // A null link yields null, which callers treat as no back link.
    if (link == null) return null;
    // Any HTML character reference such as "&amp;" or "&#58;" rejects the link; "&key=k" passes
    // because no ';' ends the name.
    if (link.matches("(?s).*&(#|[A-Za-z0-9]+;).*")) return null;
    StringBuffer compact = new StringBuffer(link.length());
    for (int i=0; i<link.length(); i++)
    {
      char c = link.charAt(i);
      // Quotes, angle brackets and backticks reject the link; control characters and spaces are
      // removed from the copy used for the scheme check.
      if (c == '"' || c == '\'' || c == '<' || c == '>' || c == '`') return null;
      if (c > ' ') compact.append(c);
    }
    String s = compact.toString();
    int colon = s.indexOf(':');
    if (colon >= 0)
    {
      int delimiter = -1;
      for (int i=0; i<s.length(); i++)
      {
        char c = s.charAt(i);
        if (c == '/' || c == '\\' || c == '?' || c == '#')
        {
          delimiter = i;
          break;
        }
      }
      if (delimiter < 0 || colon < delimiter)
      {
        String scheme = s.substring(0, colon);
        // Only http and https schemes are accepted, case-insensitively.
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) return null;
      }
    }
    // The original link is returned, not the compacted copy.
    return link;
  }

  /**
   * Escapes the five characters that can end or open an HTML attribute value; each character is
   * handled once, so "&" inside "&quot;" is never escaped again.
   */
  private static String toHtmlAttributeValue(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c); break;
      }
    }
    return sb.toString();
  }



	/**
	 * Same mapping as toHtmlAttributeValue; used for the failure-rate link in the overall summary.
	 */
	private static String encodeHtmlAttribute(String text) {
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Three rows: startup delay in ms, request timeout and sampling interval in seconds.
	 */
	private String tableTestParams(PerformanceData statistic) {
		StringBuffer buffer = new StringBuffer(1024);
		String tableLineStyle = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Startup Delay per User:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatLong(statistic.getStartupDelay())+" ms&nbsp;</TD>");
		buffer.append("</TR>");
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Request Timeout per URL:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+statistic.getRequestTimeout()+" sec&nbsp;</TD>");
		buffer.append("</TR>");
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+statistic.getSamplingInterval()+" sec&nbsp;</TD>");
		buffer.append("</TR>");
		return buffer.toString();
	}
	
	/**
	 * Per-user summary; times are converted from milliseconds to seconds.
	 */
	private String tableResultSummaryPerUser(PerformanceData statistic, String key) {
		StringBuffer buffer = new StringBuffer(1024);
		String tableLineStyle = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";
		float value = statistic.getSessionTime();	
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;AV Session Time per Loop:&nbsp;</TD>");
		// Session time is shown when the passed loop count is 0 or more.
		if ( statistic.getPassedLoops() >= 0 ) {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value/1000f)+" sec/loop&nbsp;</TD>");
		} else {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;--- sec/loop&nbsp;</TD>");
		}
		buffer.append("</TR>");
		// Average page time, shown when not negative.
		value = statistic.getAveragePageTime();	
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;AV Response Time per Page:&nbsp;</TD>");
		if ( value >= 0 ) {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value/1000f)+" sec/page&nbsp;</TD>");
		} else {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;--- sec/page&nbsp;</TD>");
		}
		buffer.append("</TR>");
		// Session size over session time is bytes per millisecond, shown as kBytes/sec.
		value = ((float) statistic.getSessionSize() / (float) statistic.getSessionTime());
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Network Throughput per User:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value,1)+" kBytes/sec&nbsp;</TD>");
		buffer.append("</TR>");
		return buffer.toString();
	}
	
	/**
	 * Overall summary with transaction rate, failure rate and total throughput.
	 */
	private String tableResultSummaryOverall(PerformanceData statistic, String key, String action) {
		StringBuffer buffer = new StringBuffer(1024);
		String tableLineStyle = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";
		float value = 0;
		value = statistic.getWebTransactionRate();	
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Web Transaction Rate:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value,1)+" URL calls/sec&nbsp;</TD>");
		buffer.append("</TR>");
		
		String failureRate = "--- %";
		String cellColor = "#FFFFFF";
		// A negative session error rate shows "--- %".
		value = statistic.getSessionErrorRate();
		if ( value >= 0 ) {
			failureRate = Lib.formatFloat(value)+" %";
			// A rate above 0.0001 turns the cell red and links to all error snapshots, with a back
			// context to this view.
			if ( value > 0.0001f ) {
				cellColor = "#EEA9A9";
				String destination = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+key+"&selectAll=1&sortByDate=1";
				String backContext = Base64Encoder.encodeForCGI("?key="+key+"&action="+action);
				destination += ("&backContext="+backContext);
				failureRate = "<A HREF=\""+encodeHtmlAttribute(destination)+"\">"+failureRate+"</A>";
			} else if ( statistic.getUrlErrorRate() > 0.0001f ) {
				cellColor = "#FCF398";
				String destination = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+key+"&selectAll=1&sortByDate=1";
				String backContext = Base64Encoder.encodeForCGI("?key="+key+"&action="+action);
				destination += ("&backContext="+backContext);
				failureRate = "<A HREF=\""+encodeHtmlAttribute(destination)+"\">"+failureRate+"</A>";
			}
		}
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+" BGCOLOR=\"#FFFFFF\">&nbsp;Session Failure Rate:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+" BGCOLOR=\""+cellColor+"\">&nbsp;"+failureRate+"&nbsp;</TD>");
		buffer.append("</TR>");
		
		// Bytes per millisecond times 8 over 1000 gives MBit/sec, e.g. 1,000,000,000 bytes in
		// 600,000 ms give 13.33.
		value = (((float) statistic.getTotalSize() / (float) statistic.getTestDurationMillis()) * 8f / 1000f);
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Total Network Throughput:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value)+" MBit/sec&nbsp;</TD>");
		buffer.append("</TR>");
		return buffer.toString();
	}





    /**
     * Writes the scenario view: objectives, warnings, input parameters, user input fields,
     * real-time comments, test sequence and data source.
     */
    private void displayTestScenario(HttpRequest request, HttpResponse response, AnalyseLoadtestResultCacheItem ALRCIitem, PerformanceData performanceData) {
        PerformanceDataRecord[] plur = performanceData.getPerformanceDataRecord();
        // The warnings and user input columns are written only when their arrays are not empty;
        // otherwise a blank cell fills the space.
        boolean hasTestDescription = (performanceData.getTestDescription().length > 0);
        boolean hasUserInputFields = (performanceData.getUserInputFieldNames().length > 0);
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

            // ====== first column with objectives ======
          response.println("<TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Objectives</B>&nbsp;</TD>");
        response.println("</TR>");
            // -- test start date --
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Test Start Date:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + ZoneTime.dateToShortString(new Date(performanceData.getStartDate()), false) + "&nbsp;</TD>");
            response.println("</TR>");
            // -- load test program --
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Test Program:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(performanceData.getInfoText()) + "<FONT COLOR=\"#666666\">.class</FONT>&nbsp;</TD>");
            response.println("</TR>");
        // -- load source host / OS --
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                // A single load source shows host and IP; a cluster lists each member with its
                // user count.
                if (!performanceData.isClusterDataCollection()) {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Source Host:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(performanceData.getLoadSourceHostname()) + " (" + performanceData.getLoadSourceIpAddress() + ")&nbsp;</TD>");
            } else {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP VALIGN=TOP>&nbsp;Load Source Hosts:&nbsp;</TD>");
                response.print("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
                response.print("<TR><TD NOWRAP>&nbsp;" + htmlToHtml(performanceData.getLoadSourceHostname()) + " (Cluster):&nbsp;</TD></TR>");
                PerformanceData[] memberPerformanceData = performanceData.getClusterMemberPerformanceData();
                for (int iz = 0; iz < memberPerformanceData.length; iz++) {
                    int memberParallelUsers = memberPerformanceData[iz].getParallelUsers();
                    String numberOfUsersString = "" + memberParallelUsers + " user";
                    // "user" gets an "s" when more than one.
                    if (memberParallelUsers > 1) {
                        numberOfUsersString += "s";
                    }
                    response.print("<TR><TD NOWRAP>&nbsp;&ndash;&nbsp;" + htmlToHtml(memberPerformanceData[iz].getLoadSourceHostname()) + " (" + memberPerformanceData[iz].getLoadSourceIpAddress() + ") / " + numberOfUsersString + "&nbsp;</TD></TR>");
                }
                response.println("</TABLE></TD>");
            }
        response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Source OS:&nbsp;</TD>");
                // Cluster results show "---" for the OS.
                if (!performanceData.isClusterDataCollection()) {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(performanceData.getLoadSourceOsName()) + "&nbsp;</TD>");
            } else {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;---&nbsp;</TD>");
            } response.println("</TR>");
        // -- target host --
        String[] targetHostname = performanceData.getTargetHosts();
        response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.print("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Target Host");
            // Label is plural with more than one target host.
            if (targetHostname.length > 1) {
                response.print("s");
            }
            response.print(":&nbsp;</TD>");
            response.print("<TD class=\"blackBorderBlack2\" NOWRAP>");
                for (int i = 0; i < targetHostname.length; i++) {
                    if (i > 0) {
                        response.print("<BR>");
                    }
                    response.print("&nbsp;" + Lib.toHtmlText(targetHostname[i]) + "&nbsp;");
                }
            response.print("</TD>");
        response.println("</TR>");
        // -- applied HTTP protocol version --
        response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Applied HTTP Version:&nbsp;</TD>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + PerformanceData.httpProtocolVersionToString(performanceData.getHttpProtocolVersion()) + "&nbsp;</TD>");
        response.println("</TR>");

            // -- final table element --
          response.println("</TABLE>");

        response.println("</TD>");

            // ====== second column with test warnings ======
          if (hasTestDescription) {
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
            response.println("<TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Warnings</B>&nbsp;</TD>");
        response.println("</TR>");
                for (int warningIndex = 0; warningIndex < performanceData.getTestDescription().length; warningIndex ++) {
                  response.println("<TR>");
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;" + Lib.toHtmlText(performanceData.getTestDescription()[warningIndex]) + "&nbsp;</TD>");
                  response.println("</TR>");
                }
            response.println("</TABLE>");
            response.println("</TD>");

            } else {
            response.println("<TD COLSPAN=2>&nbsp;</TD>");
          }
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        response.println("<TR>");

            // ====== second row, first column with test input parameter ======
          response.println("<TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Test Input Parameter</B>&nbsp;</TD>");
        response.println("</TR>");
            // -- concurrent users --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatInt(performanceData.getParallelUsers()) + "&nbsp;</TD>");
            response.println("</TR>");
        // -- planned test duration
        int maximumTestDuration = performanceData.getMaxTestDuration();
        String formattedTestDuration = "unlimited";
        if (maximumTestDuration > 0) {
            formattedTestDuration = Lib.formatElapsedSeconds(maximumTestDuration);
        }
          response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + formattedTestDuration + "&nbsp;</TD>");
            response.println("</TR>");
            // -- planned loops --
        int plannedLoops = performanceData.getLoopsPerUser();
        String plannedLoopsString = "unlimited";
        if (plannedLoops > 0) {
            plannedLoopsString = Lib.formatInt(plannedLoops);
        }
              response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Loops per User:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + plannedLoopsString + "&nbsp;</TD>");
              response.println("</TR>");
        // -- startup delay --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Startup Delay per User:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatLong(performanceData.getStartupDelay()) + " millisec&nbsp;</TD>");
            response.println("</TR>");
        // -- request timeout --
              response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Request Timeout per URL:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatInt(performanceData.getRequestTimeout()) + " sec&nbsp;</TD>");
            response.println("</TR>");
        // -- sampling interval --
              response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.formatInt(performanceData.getSamplingInterval()) + " sec&nbsp;</TD>");
            response.println("</TR>");
        // -- percentile page sampling --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per Web Page Call:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + performanceData.getPercentilePageSamplingRate() + "%&nbsp;</TD>");
            response.println("</TR>");
        // -- percentile url sampling --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per URL Call:&nbsp;</TD>");
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + performanceData.getPercentileUrlSamplingRate() + "%&nbsp;</TD>");
            response.println("</TR>");
            // -- final table element --
          response.println("</TABLE>");

        response.println("</TD>");

            // ====== second row, second column with user input ======
          if (hasUserInputFields) {
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
            response.println("<TD VALIGN=TOP>");
            String[] userInputFieldNames = performanceData.getUserInputFieldNames();
            String[] userInputFieldValues = performanceData.getUserInputFieldValues();
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>User Input Fields</B>&nbsp;</TD>");
        response.println("</TR>");
                for (int fieldIndex = 0; fieldIndex < userInputFieldNames.length; fieldIndex ++) {
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.toHtmlText(userInputFieldNames[fieldIndex]) + ":&nbsp;</TD>");
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.toHtmlText(userInputFieldValues[fieldIndex]) + "&nbsp;</TD>");

                  response.println("</TR>");
                }
            response.println("</TABLE>");
            response.println("</TD>");
            } else {
            response.println("<TD COLSPAN=2>&nbsp;</TD>");
          }
        response.println("</TR></TABLE>");

            // ====== Real time comments ======
        PerformanceDataRealTimeComment[] realTimeComment = performanceData.getRealTimeComments();

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.print("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>");
            response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.print("<TD NOWRAP>&nbsp;<B>Real-Time Comments</B>&nbsp;&nbsp;&nbsp;</TD>");
response.print("<TD><A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addRealTimeCommentIcon.gif\" WIDTH=16 HEIGHT=15 BORDER=0 TITLE=\"Add or Modify Real-Time Comment\"></A></TD>");
response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        for (int commentIndex = 0; commentIndex < realTimeComment.length; commentIndex ++) {
                  // Comment time is the start date plus elapsed milliseconds; e.g. 90,000 ms gives
                  // the elapsed text for 90 s.
                  long realCommentStamp = performanceData.getStartDate() + realTimeComment[commentIndex].getElapsedTimeMillis();
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                              response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + ZoneTime.dateToShortString(new Date(realCommentStamp), false) + "&nbsp;("+Lib.formatElapsedSeconds(Math.round(realTimeComment[commentIndex].getElapsedTimeMillis() / 1000f)) + ")&nbsp;</TD>");
                              response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;&quot;" + Lib.toHtmlText(realTimeComment[commentIndex].getRealTimeComment()) + "&quot;&nbsp;</TD>");
              response.println("</TR>");
        }
          // Without comments, a "[none]" row is shown.
          if (realTimeComment.length == 0) {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[none]&nbsp;</TD>");
            response.println("</TR>");
        }
        // -- final table element --
        response.println("</TABLE>");

            // ====== test sequence ======
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");

      // -- check if screenshot images are available --
      boolean screenshotImageAvailable = false;
      // The screenshot column is added only when at least one type 0 record has a screenshot.
      for (int px = 0; px < plur.length; px++) {
          if (plur[px].getDataType() == 0) {
            if (plur[px].hasScreenshotImage()) {
                screenshotImageAvailable = true;
                    break;
             }
        }
      }

        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
            // -- depending on screenshot images --
                    if (!screenshotImageAvailable) {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
            } else {
                response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
            }
        response.println("</TR>");
          // ---- loop through all data records ----
            for (int plurIndex = 0; plurIndex < plur.length; plurIndex++) {

                switch (plur[plurIndex].getDataType()) {

                    // ---- web page call ----
                    case 0 : {
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + htmlToHtml(plur[plurIndex].getInfoText()) + "&nbsp;</TD>");


                                    if (screenshotImageAvailable) {
                                      if (plur[plurIndex].hasScreenshotImage()) {
                                        ScreenshotImage screenshotImg = plur[plurIndex].getScreenshotImage();
                                        // Thumbnails are 100 pixels high; calcNewWidth gives the
                                        // matching width.
                                        int screenshotHeight = 100;
                                        int screenshotWidth = screenshotImg.calcNewWidth(screenshotHeight);

                                                        // -- generate URL for automatic WebAdminHashtableTempScreenshotImageWeblet call
                                                        String indexString = screenshotImg.calcMD5();
                                                        // Stored under the MD5 key so the thumbnail URL and
                                                        // the popup can fetch it.
                                                        WebAdminHashtable.setAttribute("screenshotImage" + indexString, screenshotImg);
                                                        String urlAddressBase = "/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=" + indexString;
                                                        String urlAddress = urlAddressBase + "&height=" + screenshotHeight;

                        // image link, followed by its text description if any
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                        response.println("<TR><TD NOWRAP><A HREF=\"javascript:PopupFullScreenshotImageWeblet('" + indexString + "'," + screenshotImg.getWidth() + "," + screenshotImg.getHeight() + ")\" TITLE=\"Enlarge Image\"><IMG SRC=\"" + urlAddress + "\" WIDTH=" + screenshotWidth + " HEIGHT=" + screenshotHeight + " BORDER=0></A></TD></TR>");
                        if (screenshotImg.getTextDescription().length() > 0) {
                            response.println("<TR><TD NOWRAP>" + Lib.toHtmlText(screenshotImg.getTextDescription()) + "</TD></TR>");
                        }
                        response.println("</TABLE></TD>");
                                       } else {
                        // -- no screenshot image
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;</TD>");
                                       }
                                     }


                                  response.println("</TR>");
                      break;
                    }

                    // ---- loop ----
                    case 1 : {
                    // A type 1 record at index 0 has no page record before it, so an unlabeled
                    // start page row is added.
                    if (plurIndex == 0) {
                      // -- display as start page --
                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                              response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Start Page (unlabeled)&nbsp;</TD>");

                  response.println("</TR>");

                    }
            // -- check if test is incomplete --
            if ((plur[plurIndex].getFailedCount() > 0) && (plur[plurIndex].getFailureActionType() == 2) && (plur[plurIndex].getPassedCount() == 0)) {
              response.println("<TR>");
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;[ -- test incomplete -- ]&nbsp;</TD>");
                          response.println("</TR>");

            }
                        break;
                    }
                    }


          }
        response.println("</TABLE>");

        // ====== data source ======
              response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println("<TR>");
        response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2 BGCOLOR=\"#BBBBBB\">&nbsp;<B>Data Source</B>&nbsp;</TD>");
        response.println("</TR>");
            response.println("<TR>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Test Result File:&nbsp;</TD>");
            // The uploaded file name of the cache item.
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;" + htmlToHtml(ALRCIitem.getShortUploadFilename()) + "&nbsp;</TD>");
          response.println("</TR>");
        response.println("</TABLE>");

    }


	private static String jsStringContent(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private void htmlHeader(HttpRequest request, HttpResponse response,
			String key) throws IOException {
		// The key is made fit for embedding in the JavaScript string literals of the popup
		// functions below.
		key = jsStringContent(key);
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Result Detail</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		// ad-hoc generation of dynamic Javascript code
		// create a popup window to show the about dialog
		response.println("function PopupWindowAboutProxySniffer() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show the help
		response.println("function PopupHelp() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show the help for URL details
		response.println("function PopupHelpUrlDetails() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html#URLdetails\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show that this feature is not implemented
		response.println("function PopupNotImplemented() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		// close the popup window
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");

		// create a popup window to show the report
		response.println("function PopupGenerateReportDetailResult() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0="
						+ key
						+ "\", \"GenerateReportDetailResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// create a popup window to show the exports
		response.println("function PopupExportDetailResult() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/ExportDetailResultWeblet?key="
						+ key
						+ "\", \"ExportDetailResult\", \"width=1010,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to show a full screenshot image
		response.println("function PopupFullScreenshotImageWeblet(imageIndex,imageWidth,imageHeigt) {");
		// Opens the screenshot weblet with the MD5 index; the window is 30 pixels wider and 120
		// higher than the image.
		response.println("F = window.open(\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=\" + imageIndex,imageIndex,\"width=\" + imageWidth + \" + 30,height=\" + imageHeigt + \" + 120,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to add/modify a comment
		response.println("function PopupTempModifyRealTimeCommentsWeblet() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key="
						+ key
						+ "\", \"TempModifyRealTimeComments\", \"width=900,height=360,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to add/modify a comment with default values
		response.println("function PopupTempModifyRealTimeCommentsWebletWithDefaults(key,elapsedTimeSecondsDefault,realTimeCommentDefault,reloadParentAfterAdd) {");
		// Parameters of this function are inserted into the URL as passed, without encoding.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=\" + key + \"&elapsedTimeSecondsDefault=\" + elapsedTimeSecondsDefault + \"&realTimeCommentDefault=\" + realTimeCommentDefault + \"&reloadParentAfterAdd=\" + reloadParentAfterAdd, \"TempModifyRealTimeComments\", \"width=900,height=360,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to set a new max acceptable response time for a
		// certain target
		response.println("function PopupSetMaxAcceptableResponseTimeWeblet(targetIndex) {");
		// The key is inside the string, the target index is appended at run time.
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableResponseTimeWeblet?key="
						+ key
						+ "&targetIndex=\" + targetIndex, \"AnalyseLoadTestSetMaxAcceptableResponseTime\", \"width=960,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to display diagrams
		response.println("function PopupDisplayResponseThroughputGraphsWeblet(targetIndex, dataTickIndex) {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDisplayResponseThroughputGraphsWeblet?key="
						+ key
						+ "&targetIndex=\" + targetIndex + \"&dataTickIndex=\" + dataTickIndex, "
						+
						"\"DisplayResponseThroughputGraphs\", \"width=1000,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to choose an external comma separated text
		// file to import into this detail analyse report:
		response.println("function PopupImportExternalDataWebletWeblet() {");
		response
				.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key="
						+ key
						+ "\", \"ImportExternalData\", \"width=1010,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// create a popup window to analyse the response header field value of
		// this sample by dynaTrace:
		response.println("function PopupStartDynaTraceClientCommand(sampleNo,responseTimeMs,responseHeaderFieldValueB64) {");
		// Opens the dynaTrace client weblet with sample number, response time and the Base64
		// value.
		response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?inputDataOption=1&sampleNo=\" + sampleNo + \"&responseTimeMs=\" + responseTimeMs + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64,\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("// -->");
		response.println("</script>");

		response
				.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response
				.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response
				.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response
				.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Load Test Result Detail - Statistics and Diagrams</B></FONT></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response
				.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");

		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupImportExternalDataWebletWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Data\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");

		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"PDF Report\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileCsvDataExport.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export\"></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
		response
				.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");

		response
				.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Import Data</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
		response
				.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");

		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");

		response
				.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	}


  /**
   * Output a HTML page footer
   */
  private void htmlFooter(HttpResponse response)
  {
    // Closes the document opened by htmlHeader.
    response.println("</BODY>");
    response.println("</HTML>");
  }

  /**
   * Returns the SELECTED attribute with a leading space, or an empty string.
   */
  private static String selected(boolean flag)
  {
    if(flag == true)
      return " SELECTED";
    else
      return "";
  }

  /**
   * Returns the CHECKED attribute with a leading space, or an empty string.
   */
  private static String checked(boolean flag)
  {
    if(flag == true)
      return " CHECKED";
    else
      return "";
  }

  /**
   * String.valueOf turns null into "null"; UTF-8 is a required charset of the platform, so the
   * catch branch is not reached.
   */
  private static String urlEncode(String s)
  {
    try
    {
      return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }
    catch(UnsupportedEncodingException e)
    {
      return "";
    }
  }

  private static String toJavaScriptString(String s)
  {
    String str = String.valueOf(s);
    StringBuilder sb = new StringBuilder(str.length());
    for(int k = 0; k < str.length(); k++)
    {
      char c = str.charAt(k);
      if((c < 128 && Character.isLetterOrDigit(c)) || "-._:/".indexOf(c) >= 0)
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  /**
   * Builds the index link to the details view; the key is URL-encoded and the back link sent
   * Base64 encoded.
   */
  private static String toUrlDetailsHyperIndex(HttpRequest httpRequest, int i, String backLink)
  {
    String url = httpRequest.getRequest()+"?key="+urlEncode(httpRequest.getParameter("key"))+"&action=urlDetails&urlTargetIndex="+i;
    if(backLink != null) url += "&urlTargetIndexBackLinkB64="+Base64Encoder.encodeForCGI(backLink);
    return("<A NAME=\"urlTargetIndex"+i+"\" HREF=\""+url+"\" TITLE=\"In-depth Details\">["+i+"]</A>");
  }

  /**
   * Builds the index link to the overview view, with the same encoding.
   */
  private static String toUrlOverviewHyperIndex(HttpRequest httpRequest, int i, String backLink)
  {
    String url = httpRequest.getRequest()+"?key="+urlEncode(httpRequest.getParameter("key"))+"&action=urlOverview&urlTargetIndex="+i;
    if(backLink != null) url += "&urlTargetIndexBackLinkB64="+Base64Encoder.encodeForCGI(backLink);
    return("<A NAME=\"urlTargetIndex"+i+"\" HREF=\""+url+"\" TITLE=\"Display URL Overview\">["+i+"]</A>");
  }

  /**
   * Null text becomes an empty string before conversion.
   */
  private static String htmlToHtml(String str)
  {
    if(str == null) return("");
    return SssiGetDataRecordDetails.htmlToHtml(str, false);
  }

  /**
   * A page break is selected when it equals pageNumber; a URL selects the page that contains it,
   * e.g. URL 5 of page 3 marks option 3.
   */
  private static String percentilePageSelected(PerformanceData p, int i, int pageNumber)
  {
    if(p.getPerformanceDataRecord(i).isValidPageBreak() == true)
    {
      if(i == pageNumber) return " SELECTED";
    }
    else
    {
      if(pageNumber == p.getPageIndexOfUrl(i)) return " SELECTED";
    }
    return "";
  }

  /**
   * Opens a small window on the absolute download URL, escaped for the script string.
   */
  private static void popupDownload(HttpRequest httpRequest, HttpResponse httpResponse, String path)
  {
    String s = httpRequest.getProtocol()+"://"+httpRequest.getHeaderField("host")+path;
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!-- ");
    httpResponse.println("f = window.open(\""+toJavaScriptString(s)+"\", \"DownloadCSVFile\", \"width=20,height=20\");");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
  }

  /**
   * Requests the URL from this server with HTTP/1.0; a non-200 status or an exception is only
   * logged, and the page continues.
   */
  static void preloadImage(HttpRequest httpRequest, String url)
  {
    try
    {
      HttpTestURL httpTestURL = new HttpTestURL("http", httpRequest.getVirtualHost(), httpRequest.getVirtualPort(), "GET "+url+" HTTP/1.0\r\n\r\n", null, 30, null, null, null);
      int statusCode = httpTestURL.execute();
      if(statusCode != 200)
      {
        System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = "+statusCode);
        System.out.println(" **** INTERNAL ERROR - URL = "+url);
      }
    }
    catch(Exception e)
    {
      System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, "+e);
      System.out.println(" **** INTERNAL ERROR - URL = "+url);
    }
  }

  /**
   * Lists each page with its URL count and index range, then the first entry of the value-sorted
   * URL list as its most time-consuming URL.
   */
  private void displayMostTimeConsumingUrlPerPage(HttpRequest httpRequest, HttpResponse httpResponse, String key, PerformanceData performanceData)
  {
    int i, j;
    // The key is URL-encoded once and used in every link below.
    key = urlEncode(key);
    int[] allPageBreaks = performanceData.getPageBreakIndexes();
    PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
    String backlink = httpRequest.getRequest()+"?key="+key+"&action=responseTimePerUrlDiagram&responseTimePerUrlDiagramType=3";
    String backlinkB64 = Base64Encoder.encodeForCGI(backlink);

    httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    for(i=0; i<allPageBreaks.length; i++)
    {
      if(i > 0) httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
      // URL records of the page with valid data; only those with a non-negative average enter the
      // list.
      int[] allValidUrlIndexesOfPage = performanceData.getValidUrlIndexesOfPage(allPageBreaks[i]);
      // detect the most time consuming URL per page
      LongValueDataPointList longValueDataPointList = new LongValueDataPointList();
      for(j=0; j<allValidUrlIndexesOfPage.length; j++)
      {
        if(performanceDataRecord[allValidUrlIndexesOfPage[j]].getAverageTime() >= 0)
        {
          // only urls with valid values
          longValueDataPointList.addDataPoint(allValidUrlIndexesOfPage[j], performanceDataRecord[allValidUrlIndexesOfPage[j]].getAverageTime());
        }
      }
      httpResponse.println("<TR>");
      String s1 = httpRequest.getRequest()+"?key="+key+"&action=urlOverview&urlTargetIndex="+allPageBreaks[i]+"&urlTargetIndexBackLinkB64="+backlinkB64+"#urlTargetIndex"+allPageBreaks[i];
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;<A HREF=\""+s1+"\">["+allPageBreaks[i]+"]</A>&nbsp;</TD>");

      // Page time, or "---" when negative.
      long aggrResponseTime = performanceData.getPageTime(allPageBreaks[i]);
      if(aggrResponseTime >= 0)
      {
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(aggrResponseTime)+" ms&nbsp;</TD>");
      }
      else
      {
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">--- ms&nbsp;</TD>");
      }
      // e.g. three URLs give "contains 3 URLs: [4]..[6]", one gives "contain 1 URL", zero "contain
      // 0 URLs".
      String s2 = "contain";
      if(longValueDataPointList.size() > 1) s2 += "s";
      String s3 = "URL";
      if(longValueDataPointList.size() != 1) s3 += "s";
      if(longValueDataPointList.size() > 1)
      {
        LongValueDataPoint[] longValueDataPointsSortByIndex = longValueDataPointList.getDataPointsSortByIndex();
        s3 += ": ["+longValueDataPointsSortByIndex[0].getIndex()+"]..["+longValueDataPointsSortByIndex[longValueDataPointsSortByIndex.length-1].getIndex()+"]";
      }
      httpResponse.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>"+Lib.toHtmlText(performanceDataRecord[allPageBreaks[i]].getInfoText())+"</B>&nbsp;&nbsp;&nbsp;"+s2+" "+longValueDataPointList.size()+" "+s3+"&nbsp;</TD>");
      httpResponse.println("</TR>");

      if(longValueDataPointList.size() > 0)
      {
        LongValueDataPoint[] longValueDataPointsSortByValue = longValueDataPointList.getDataPointsSortByValue();
        // The loop runs once, for the first entry only.
        for(j=0; j<1; j++)
        {
          // Small diagrams are added only when the URL has five passed samples, and the index cell
          // then spans two rows.
          boolean fourMorePdtPerDiagram = performanceDataRecord[longValueDataPointsSortByValue[j].getIndex()].hasMinNumberOfPassedPerformanceDataTicks(5);
          httpResponse.println("<TR BGCOLOR=\"#EEEEEE\">");
          s1 = httpRequest.getRequest()+"?key="+key+"&action=urlOverview&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex()+"&urlTargetIndexBackLinkB64="+backlinkB64+"#urlTargetIndex"+longValueDataPointsSortByValue[j].getIndex();
          int rowspan = 1;
          if(fourMorePdtPerDiagram == true) rowspan = 2;
          httpResponse.println("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT ROWSPAN="+rowspan+" BGCOLOR=\"#EEEEEE\">&nbsp;<A HREF=\""+s1+"\">["+longValueDataPointsSortByValue[j].getIndex()+"]</A>&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(longValueDataPointsSortByValue[j].getValue())+" ms&nbsp;</TD>");
          httpResponse.println("<TD NOWRAP>&nbsp;Most Time-Consuming URL of Page: <B>"+Lib.toHtmlText(performanceDataRecord[longValueDataPointsSortByValue[j].getIndex()].getInfoText())+"</B>&nbsp;</TD>");
          httpResponse.println("</TR>");
          if(fourMorePdtPerDiagram == true)
          {
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP COLSPAN=2>");
            httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4><TR>");
            int width;
            int height;

            // Data tick diagram of the individual test-run results ==============================================
            String imgUrlD = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0="+key;
            imgUrlD += "&imgUrlTragetIndex="+longValueDataPointsSortByValue[j].getIndex();
            imgUrlD += "&W="+320+"&H="+160+"&BB="+50+"&smallImage=1";
            // Opens the percentile view with the sample table of this URL.
            String href = httpRequest.getRequest()+"?dataTickOutputFormat=1&action=percentile&subAction=displayDataTicks&key="+key+"&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex()+"&backlinkB64="+backlinkB64+"#urlTargetIndex"+longValueDataPointsSortByValue[j].getIndex();
            width = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB()+320+AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();
            height = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB()+160+50;
            httpResponse.println("<TD NOWRAP><A HREF=\""+href+"\"><IMG SRC=\""+imgUrlD+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
            httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

            // Percentile diagram of the URL +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            imgUrlD = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key="+key;
            imgUrlD += "&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex();
            imgUrlD += "&W="+320+"&H="+160+"&BB="+50+"&smallImage=1";
            // Opens the URL's percentile view without the sample table.
            href = httpRequest.getRequest()+"?action=percentile&key="+key+"&urlTargetIndex="+longValueDataPointsSortByValue[j].getIndex()+"&backlinkB64="+backlinkB64+"#urlTargetIndex"+longValueDataPointsSortByValue[j].getIndex();
            width = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB()+320+AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();
            height = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB()+160+50;
            httpResponse.println("<TD NOWRAP><A HREF=\""+href+"\"><IMG SRC=\""+imgUrlD+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");

            httpResponse.println("</TR></TABLE>");
            httpResponse.println("</TD>");
            httpResponse.println("</TR>");
          }
        }
      }
    }
    httpResponse.println("</TABLE>");
  }
}
