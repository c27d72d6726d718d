/*
 * Serves a popup HTML page with eight real-time charts for a running cluster job, built from the
 * performance data of each cluster member's exec agent job. execute writes the page header and
 * asks the job controller for the job's agents. It starts one
 * PopupClusterGetPerformanceDataSnapshotsThread per agent job whose final status is 3, joins them,
 * and lists the members that gave no data. mergePerformanceDataSnapshots folds the downloaded
 * series into one cluster series, which execute stores with the real-time comments in
 * WebAdminHashtable under time-stamped keys. The page then emits IMG tags whose URLs carry those
 * keys and the time window, so each image weblet can read the stored data in its own later request
 * before the delayed removal runs.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.AggregateMap;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Has no fields, so everything a request needs lives in execute's locals and in the
 * WebAdminHashtable entries it creates; the same instance can serve requests one after another
 * without carrying anything over.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet implements HttpdWebletInterface
{

	/**
	 * Request parameters are clusterJobId and displayView. The header is written first, so every
	 * exit path below (no data, all members failed, full chart page) still shows the toolbar, and
	 * each normal return passes through htmlFooter. An exception thrown after the header leaves
	 * the page unclosed.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws java.lang.Exception
	{
		int clusterJobId = request.getParameterAsInt("clusterJobId");
		int displayView = request.getParameterAsInt("displayView");
		// A displayView of -1 from getParameterAsInt is replaced by 1, the one-column layout; any
		// other value except 1 later produces the two-column layout.
		if(displayView == -1) displayView = 1;  // set default value

		htmlHeader(request, response, clusterJobId, displayView);

		// This single JobControllerNetCmd is shared by the two PopupClusterStartFinalIframeWeblet
		// helpers and the direct status queries below.
		JobControllerNetCmd jcnc = new JobControllerNetCmd();

		// Cluster data supplies the cluster name for the image URLs; the connect data list maps
		// each agent id from the start status to the ExecAgentConnectDataItem that a download
		// thread contacts.
		ExecAgentClusterData clusterData = PopupClusterStartFinalIframeWeblet.hashgetExecAgentClusterData(clusterJobId, jcnc);
		ExecAgentConnectDataList execAgentConnectDataList = PopupClusterStartFinalIframeWeblet.hashgetExecAgentConnectDataList(clusterJobId, jcnc);
		// The start status array is fetched before the status check, and its order decides the
		// thread order and so which member counts as first later on.
		ExecAgentJobStartStatus[] execAgentJobsStartStatus = jcnc.getExecAgentJobsStartStatus(clusterJobId);
		
		// Only cluster job status 3 gets charts; any other status ends the page with a plain
		// notice and no threads are started.
		if(jcnc.getClusterJobStatus(clusterJobId).getStatus()!=3)
		{
			response.println("<B>[no real-time data]</B><BR>");

			htmlFooter(response);
			return;
		}

		// These two vectors are kept in step: every add to one is paired with an add to the other,
		// so index i in both describes the same failed agent job, which the warning list relies
		// on.
		Vector<ExecAgentConnectDataItem> failedExecAgentConnectDataItems = new Vector<ExecAgentConnectDataItem>();
		Vector<Integer> failedExecAgentJobIds = new Vector<Integer>();
		Vector<PopupClusterGetPerformanceDataSnapshotsThread> threads = new Vector<PopupClusterGetPerformanceDataSnapshotsThread>();
		// Every thread is started before any is joined, so the downloads from all agents run at
		// the same time instead of one after another.
		for(int i=0 ; i<execAgentJobsStartStatus.length ; ++i)
		{
			// Start background threads
			
			ExecAgentConnectDataItem ecdi = execAgentConnectDataList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());
			int execAgentJobId = execAgentJobsStartStatus[i].getExecAgentJobId();
			// An agent job whose final status is not 3 gets no thread and goes straight onto the
			// failed list.
			if(execAgentJobsStartStatus[i].getFinalStatus()==3)
			{
				// The agent's delta time is passed negated; the thread also keeps ecdi and the job
				// id so a failure can be reported by name after the join.
				PopupClusterGetPerformanceDataSnapshotsThread t = new PopupClusterGetPerformanceDataSnapshotsThread(ecdi, (-1L) * execAgentJobsStartStatus[i].getExecAgentDeltaTime(), execAgentJobId);
				t.start();
				threads.addElement(t);
			}
			else
			{
				// no data available from this agent job
				failedExecAgentConnectDataItems.addElement(ecdi);
				failedExecAgentJobIds.addElement(new Integer(execAgentJobId));
			}
		}
		
		// Only threads whose hasValidResult is true reach finishedThreads, and all later steps
		// read their data only from this vector.
		Vector<PopupClusterGetPerformanceDataSnapshotsThread> finishedThreads = new Vector<PopupClusterGetPerformanceDataSnapshotsThread>();
		for(int i=0 ; i<threads.size() ; i++)
		{
			// Join background threads
			
			try
			{
				// join returns after at most 60000 milliseconds even if the thread is still
				// running, and hasValidResult is read at that moment. Because the joins run in
				// order, several stuck threads add up: two threads that never finish hold the
				// request for about 120 seconds.
				threads.elementAt(i).join(60000);
				if(threads.elementAt(i).hasValidResult()==true)
				{
					finishedThreads.addElement(threads.elementAt(i));
				}
				else
				{
					// Download of Performance Data Snapshots failed
					failedExecAgentConnectDataItems.addElement(threads.elementAt(i).getExecAgentConnectDataItem());
					failedExecAgentJobIds.addElement(new Integer(threads.elementAt(i).getExecAgentJobId()));
				}
			}
			catch(InterruptedException e)
			{
				// An interrupted wait counts the thread as failed just like an invalid result, so
				// the page still lists the member instead of dropping it silently.
				failedExecAgentConnectDataItems.addElement(threads.elementAt(i).getExecAgentConnectDataItem());
				failedExecAgentJobIds.addElement(new Integer(threads.elementAt(i).getExecAgentJobId()));
			}
		}
		
		// The warning is shown only when at least one member failed; the charts still follow as
		// long as one thread finished.
		if(failedExecAgentConnectDataItems.size()>0)
		{
			response.println("<B><FONT COLOR=\"RED\">Warning:</FONT></B> no real-time data available from the following cluster members:<UL>");
			for(int i=0 ; i<failedExecAgentConnectDataItems.size() ;++i)
			{
				// The description goes through Lib.toHtmlText before it is written into the list
				// item; the job id is a plain int.
				response.println("<LI>Exec Agent / Cluster Member: <FONT COLOR=\"RED\">" + Lib.toHtmlText(failedExecAgentConnectDataItems.elementAt(i).getDescription()) + " - Job " + failedExecAgentJobIds.elementAt(i).intValue() + "</FONT></LI>");
			}
			response.println("</UL>");
			
			// With every member failed there is nothing to merge, so the page closes here after
			// the warning.
			if(finishedThreads.size()==0)
			{
				htmlFooter(response);
				return;
			}
			
		}
		
		// The merged array is computed once here and shared by all eight image requests through
		// the cache entry below.
		PerformanceDataSnapshot[] pdsArray = mergePerformanceDataSnapshots(finishedThreads);

		// Store merged Performance Data Snapshot data in Web Admin Hashtable
		// will be used later by the sub-weblet to generate the images

		String performanceDataSnapshotsCacheId = "clusterLiveStatisticalOverviewPerfDataSnapshotsCache" + clusterJobId + "_" + System.currentTimeMillis();
		// The key combines clusterJobId with the current millisecond time, so two page loads for
		// the same job get separate entries and one cannot overwrite what the other's images read.
		WebAdminHashtable.setAttribute(performanceDataSnapshotsCacheId, pdsArray);
		// The entry is scheduled for removal after a delay of 2 * 60 in removeDelayed's unit; an
		// image request arriving later than that finds nothing under this key.
		WebAdminHashtable.removeDelayed(performanceDataSnapshotsCacheId, 2 * 60);


		// Determine overall start and end date

		long testStartDate = -1;
		// -1 marks "not yet set" for both bounds; the loop then takes the earliest test start date
		// and the latest test end date across the finished threads.
		long testEndDate = -1;
		for(int i=0 ; i<finishedThreads.size() ; i++)
		{
			ExecAgentPerformanceData epd = finishedThreads.elementAt(i).getExecAgentPerformanceData();
			// The first thread seeds the value, and later threads only replace it with an earlier
			// start.
			if(testStartDate==-1)
			{
				testStartDate = epd.getTestStartDate();
			}
			else if(epd.getTestStartDate()<testStartDate)
			{
				testStartDate = epd.getTestStartDate();
			}
			// The end date is seeded the same way but only replaced by a later end.
			if(testEndDate==-1)
			{
				testEndDate = epd.getTestEndDate();
			}
			else if(epd.getTestEndDate()>testEndDate)
			{
				testEndDate = epd.getTestEndDate();
			}
		}
		
		// Override testEndDate by latestPerformanceDataSnapshot Date of all threads ...
		for(int i=0 ; i<pdsArray.length ; i++)
		{
			// Raises the end to the newest merged snapshot time. Example: agent end dates 1000 and
			// 1200 with a newest merged snapshot at 1300 give 1300.
			if(pdsArray[i].getSnapshotDate().getTime()>testEndDate)
			{
				testEndDate = pdsArray[i].getSnapshotDate().getTime();
			}
		}
		
		// Then lowers the end to the earliest of each thread's latest snapshot, so the window
		// stops where every reporting agent still has data. Continuing the example, latest
		// snapshots at 1250 and 1300 give 1250; a thread with a null latest snapshot does not take
		// part.
		for(int i=0 ; i<finishedThreads.size() ; i++)
		{
			if(finishedThreads.elementAt(i).getLatestPerformanceDataSnapshot()!=null)
			{
				long lts = finishedThreads.elementAt(i).getLatestPerformanceDataSnapshot().getSnapshotDate().getTime();
				if(lts<testEndDate)
				{
					testEndDate = lts;
				}
			}
		}
		
		// Guards the window passed to the image weblets; the exception leaves the page without a
		// footer.
		if(testEndDate<testStartDate)
		{
			throw new RuntimeException("testEndDate < testStartDate");
		}

			
		// Standard configuration parameters, taken from the first cluster member
		
		String loadTestProgramName = finishedThreads.elementAt(0).getExecAgentPerformanceData().getInfoText();
		// finishedThreads.elementAt(0) is the first agent, in start status order, whose download
		// succeeded, so the program name, sampling interval and comments all come from that one
		// thread.
		int samplingInterval = finishedThreads.elementAt(0).getExecAgentPerformanceData().getSamplingInterval();


		// Store Real-Time Comments data in Web Admin Hashtable
		// will be used later by the sub-weblet to generate the images

		PerformanceDataRealTimeComment[] realTimeComments = finishedThreads.elementAt(0).getExecAgentPerformanceData().getRealTimeComments();

		// Same key scheme and removal delay as the snapshot cache; a separate currentTimeMillis
		// call may give a different suffix, which is harmless since each key travels in its own
		// URL parameter.
		String realTimeCommentsCacheId = "clusterLiveStatisticalOverviewRealTimeCommentsCache" + clusterJobId + "_" + System.currentTimeMillis();
		WebAdminHashtable.setAttribute(realTimeCommentsCacheId, realTimeComments);
		WebAdminHashtable.removeDelayed(realTimeCommentsCacheId, 2 * 60);


		// The GET form posts back to this same weblet; the hidden clusterJobId keeps the job, and
		// each radio button submits the form on click, so the page reloads with the new
		// displayView.
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");
		response.println("<TD NOWRAP>&nbsp;View:&nbsp;</TD>");
		// checked marks at most one radio; a displayView other than 1 or 2 leaves both unchecked
		// while the layout below falls to two columns.
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"displayView\" VALUE=\"1\"" + checked(displayView==1) + " onclick=\"this.form.submit();\"></TD>");
		response.println("<TD NOWRAP>one column&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"displayView\" VALUE=\"2\"" + checked(displayView==2) + " onclick=\"this.form.submit();\"></TD>");
		response.println("<TD NOWRAP>two columns</TD>");
		// This fixed-size image only adds horizontal padding before the submit button.
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Display\"></TD>");
		response.println("</TR></TABLE>");
		response.println("</FORM><BR>");		

		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");

		// Pixel gaps for the chart table: the width of the spacer cell between two charts in the
		// same row, and the height of the spacer under each chart.
		int spaceBetweenImages = 24;
		int spaceUnderEachImage = 18;

		// Images

		response.println("<TD NOWRAP>");
		// A zero-size named anchor before each chart lets the page be addressed at image1 to
		// image8.
		response.print("<A NAME=\"image1\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// The query fixes W, TB, H and BB and carries the window, the sampling interval, both
		// cache keys and the Base64 CGI-encoded names. The same pattern repeats for all eight
		// image weblets, and each must use the same key names.
		String requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		// The IMG size starts from the image weblet's default width and adds the difference
		// between the requested W of 580 and its default W. Example: a default width of 640 with a
		// default W of 560 gives 660.
		int imageWidth = PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultWidth();
		// The literal 580 here must match W=580 in the query string, or the tag size and the drawn
		// image disagree; the same holds for TB, H and BB below.
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultW());
		int imageHeight = PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultHeight();
		// The height adds the difference for each of TB, H and BB between the requested value (60,
		// 60, 26) and the weblet's default.
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		// In one-column mode each chart closes its row; otherwise a spacer cell follows and the
		// next chart shares the row, so the odd-numbered charts sit on the left.
		if(displayView==1)
		{
			response.println("</TR><TR>");
		}
		else
		{
			// The spacer cell is spaceBetweenImages wide, giving the gap between the two charts of
			// a row.
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + spaceBetweenImages + " HEIGHT=1></TD>");
		}

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image2\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		// After every even-numbered chart the row always closes, so two-column mode gets four rows
		// of two and one-column mode gets eight rows.
		response.println("</TR><TR>");

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image3\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		if(displayView==1)
		{
			response.println("</TR><TR>");
		}
		else
		{
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + spaceBetweenImages + " HEIGHT=1></TD>");
		}

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image4\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		response.println("</TR><TR>");

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image5\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		if(displayView==1)
		{
			response.println("</TR><TR>");
		}
		else
		{
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + spaceBetweenImages + " HEIGHT=1></TD>");
		}

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image6\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		response.println("</TR><TR>");

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image7\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		if(displayView==1)
		{
			response.println("</TR><TR>");
		}
		else
		{
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + spaceBetweenImages + " HEIGHT=1></TD>");
		}

		response.println("<TD NOWRAP>");
		response.print("<A NAME=\"image8\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		requestUrl = "/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet"
				+ "?W=580&TB=60&H=60&BB=26"
				+ "&clusterJobId=" + clusterJobId
				+ "&clusterNameB64=" + Base64Encoder.encodeForCGI(clusterData.getClusterName())
				+ "&loadTestProgramNameB64=" + Base64Encoder.encodeForCGI(loadTestProgramName)
				+ "&samplingInterval=" + samplingInterval
				+ "&testStartDate=" + testStartDate
				+ "&testEndDate=" + testEndDate
				+ "&performanceDataSnapshotsCacheId=" + performanceDataSnapshotsCacheId 
				+ "&realTimeCommentsCacheId=" + realTimeCommentsCacheId;
		imageWidth = PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultWidth();
		imageWidth += (580-PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultW());
		imageHeight = PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultHeight();
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultTB());
		imageHeight += (60-PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultH());
		imageHeight += (26-PopupClusterDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultBB());
		response.print("<IMG SRC=\"" + requestUrl + "\" WIDTH=" + imageWidth + " HEIGHT=" + imageHeight + " BORDER=0>");
		response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=" + spaceUnderEachImage + ">");
		response.println("</TD>");

		// The eighth chart closes the last row without opening a new one, so the table ends
		// cleanly in both layouts.
		response.println("</TR>");


		response.println("</TABLE>");
		
		// The normal end of a full page; the two early returns above call htmlFooter themselves.
		htmlFooter(response);
	}
	
	/**
	 * Writes the document head, a body tag from SssiGetHtmlBody and a toolbar table; it leaves
	 * BODY open for execute and htmlFooter to finish. The EXPIRES 0 meta tag asks the browser not
	 * to reuse a cached copy, which matters for a page showing live figures.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response, int clusterJobId, int displayView) throws IOException
	{
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Cluster Job " + clusterJobId + " Statistical Overview</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		// The body attributes set the link colours; SssiGetHtmlBody also receives the request.
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// The inline script first raises the popup window, then defines the helpers that open the
		// other popups and close this window.
		response.println("window.focus();");
		response.println("");	
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");	
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeStatisticalOverview.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupWindowClose() {");
		// On close, focus goes back to the window that opened the popup if it is still open.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");
		response.println("");	
		response.println("// -->");
		response.println("</script>");

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Statistical Overview (Real-Time) - Cluster Job " + clusterJobId + "</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		// The refresh link repeats clusterJobId and the current displayView, so reloading keeps
		// the chosen layout; the value is the one already defaulted to 1.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?clusterJobId=" + clusterJobId + "&displayView=" + displayView + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
	}

	/**
	 * Closes BODY and HTML opened by htmlHeader; it must come last, after all other output.
	 */
	private void htmlFooter(HttpResponse response)
	{
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * Builds the cluster-wide snapshot series. Each finished thread gets its own curve per metric,
	 * one item per snapshot, and AggregateMap.mergeCourves combines those curves per metric. The
	 * actual-time metrics instead go into single shared lists and are later read at the merged
	 * active-thread times. The result has one PerformanceDataSnapshot per merged active-thread
	 * point.
	 */
	private PerformanceDataSnapshot[] mergePerformanceDataSnapshots(Vector<PopupClusterGetPerformanceDataSnapshotsThread> finishedThreads)
	{
		// number of parallel user streams (threads) configured for the use in this load test
		int parallelUsersSum = 0;
		// The planned parallel users of all finished threads are summed; this sum later turns the
		// weighted averages back into per-user figures.
		for(int i=0 ; i<finishedThreads.size() ; ++i)
		{
			parallelUsersSum += finishedThreads.elementAt(i).getExecAgentPerformanceData().getPlannedParallelUsers();
		}

		// Each array holds one curve list per finished thread, index-aligned with finishedThreads.
		AggregateCourveList activeThreadsCL[] = new AggregateCourveList[finishedThreads.size()];  // != active user streams
		AggregateCourveList outstandingRequestsCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList passedLoopsCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList failedLoopsCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList totalPassedCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList totalFailedCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList averageTimeCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList pageBreakDelayCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList totalSizeCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList failedLoopsDeltaCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList webTransactionRateCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList networkThroughputCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList networkEstablishTimeCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList networkEstablishCountCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList kerberosLoginsCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList kerberosTicketsCL[] = new AggregateCourveList[finishedThreads.size()];
		AggregateCourveList kerberosTicketsExpiredCL[] = new AggregateCourveList[finishedThreads.size()];
		// These four lists are shared by all agents instead of kept per agent, and only hold
		// points whose value is not -1.
		AggregateCourveList actualSessionTimeCL = new AggregateCourveList();
		AggregateCourveList actualNetworkEstablishTimeCL = new AggregateCourveList();
		AggregateCourveList actualKerberosLoginTimeCL = new AggregateCourveList();
		AggregateCourveList actualKerberosTicketAcquireTimeCL = new AggregateCourveList();


		// Each per-agent curve gets exactly one item per snapshot at the snapshot's time, so all
		// metric curves of one agent share the same time points.
		for(int i=0 ; i<finishedThreads.size() ; i++)
		{
			activeThreadsCL[i] = new AggregateCourveList();
			outstandingRequestsCL[i] = new AggregateCourveList();
			passedLoopsCL[i] = new AggregateCourveList();
			failedLoopsCL[i] = new AggregateCourveList();
			totalPassedCL[i] = new AggregateCourveList();
			totalFailedCL[i] = new AggregateCourveList();
			averageTimeCL[i] = new AggregateCourveList();
			pageBreakDelayCL[i] = new AggregateCourveList();
			totalSizeCL[i] = new AggregateCourveList();
			failedLoopsDeltaCL[i] = new AggregateCourveList();
			webTransactionRateCL[i] = new AggregateCourveList();
			networkThroughputCL[i] = new AggregateCourveList();
			networkEstablishTimeCL[i] = new AggregateCourveList();
			networkEstablishCountCL[i] = new AggregateCourveList();
			kerberosLoginsCL[i] = new AggregateCourveList();
			kerberosTicketsCL[i] = new AggregateCourveList();
			kerberosTicketsExpiredCL[i] = new AggregateCourveList();
			
			ExecAgentPerformanceData epd = finishedThreads.elementAt(i).getExecAgentPerformanceData();
			// Snapshots come from the thread itself, while the planned user count used as a weight
			// comes from the thread's ExecAgentPerformanceData.
			PerformanceDataSnapshot[] pdsArray = finishedThreads.elementAt(i).getPerformanceDataSnapshots();

			for(int n=0 ; n<pdsArray.length ; n++)
			{
				PerformanceDataSnapshot pds = pdsArray[n];
				long time = pds.getSnapshotDate().getTime();

				// A negative active thread count is stored as 0.0 so it adds nothing to the merged
				// curve.
				if(pds.getActiveThreadCount()>=0)
				{
					activeThreadsCL[i].addItem(new AggregateItem(time, pds.getActiveThreadCount()));
				}
				else
				{
					activeThreadsCL[i].addItem(new AggregateItem(time, 0.0F));
				}
				outstandingRequestsCL[i].addItem(new AggregateItem(time, pds.getOutstandingRequests()));
				passedLoopsCL[i].addItem(new AggregateItem(time, pds.getPassedLoops()));
				failedLoopsCL[i].addItem(new AggregateItem(time, pds.getFailedLoops()));
				totalPassedCL[i].addItem(new AggregateItem(time, pds.getTotalPassed()));
				totalFailedCL[i].addItem(new AggregateItem(time, pds.getTotalFailed()));
				// The per-thread average sum is multiplied by this agent's planned users,
				// weighting it by agent size. Example: 10 users with 2.0 give 20, 30 users with
				// 4.0 give 120; if the merge adds them, 140 divided by the 40 users in the
				// division further down yields 3.5.
				averageTimeCL[i].addItem(new AggregateItem(time, pds.getAverageTimeSum()*epd.getPlannedParallelUsers()));  // Note: we simply sum up the per thread averages !!!
				pageBreakDelayCL[i].addItem(new AggregateItem(time, pds.getAveragePageBreakDelaySum()*epd.getPlannedParallelUsers()));  // Note: we simply sum up the per thread averages !!!
				totalSizeCL[i].addItem(new AggregateItem(time, pds.getTotalSizeSum()));
				failedLoopsDeltaCL[i].addItem(new AggregateItem(time, pds.getFailedLoopsDelta()));
				webTransactionRateCL[i].addItem(new AggregateItem(time, pds.getWebTransactionRate()));
				networkThroughputCL[i].addItem(new AggregateItem(time, pds.getNetworkThroughput()));
				// Network establish time and count are stored separately, so both are available in
				// the merged snapshot.
				networkEstablishTimeCL[i].addItem(new AggregateItem(time, pds.getTotalNetworkEstablishTimeSummary()));
				networkEstablishCountCL[i].addItem(new AggregateItem(time, pds.getTotalNetworkEstablishCount()));
				kerberosLoginsCL[i].addItem(new AggregateItem(time, pds.getTotalKerberosLogins()));
				kerberosTicketsCL[i].addItem(new AggregateItem(time, pds.getTotalKerberosTickets()));
				kerberosTicketsExpiredCL[i].addItem(new AggregateItem(time, pds.getTotalKerberosTicketsExpired()));				
				// A session time of -1 is skipped so it cannot enter the shared curve. The actual
				// time metrics below get the same check.
				if(pds.getActualSessionTime()!=-1)
				{
					actualSessionTimeCL.addItem(new AggregateItem(time, pds.getActualSessionTime()));
				}
				if(pds.getActualNetworkEstablishTime()!=-1)
				{
					actualNetworkEstablishTimeCL.addItem(new AggregateItem(time, pds.getActualNetworkEstablishTime()));
				}
				if(pds.getActualKerberosLoginTime()!=-1)
				{
					actualKerberosLoginTimeCL.addItem(new AggregateItem(time, pds.getActualKerberosLoginTime()));
				}
				if(pds.getActualKerberosTicketAcquireTime()!=-1)
				{
					actualKerberosTicketAcquireTimeCL.addItem(new AggregateItem(time, pds.getActualKerberosTicketAcquireTime()));
				}

			}
		}

		// The loop that builds the result indexes every merged array with the same i as
		// activeThreadsA, so it relies on mergeCourves returning equally long arrays for curve
		// lists that share the same time points.
		AggregateItem activeThreadsA[] = new AggregateMap(activeThreadsCL).mergeCourves();  // != active user streams
		AggregateItem outstandingRequestsA[] = new AggregateMap(outstandingRequestsCL).mergeCourves();
		AggregateItem passedLoopsA[] = new AggregateMap(passedLoopsCL).mergeCourves();
		AggregateItem failedLoopsA[] = new AggregateMap(failedLoopsCL).mergeCourves();
		AggregateItem totalPassedA[] = new AggregateMap(totalPassedCL).mergeCourves();
		AggregateItem totalFailedA[] = new AggregateMap(totalFailedCL).mergeCourves();
		AggregateItem averageTimeA[] = new AggregateMap(averageTimeCL).mergeCourves();
		AggregateItem pageBreakDelayA[] = new AggregateMap(pageBreakDelayCL).mergeCourves();
		AggregateItem totalSizeA[] = new AggregateMap(totalSizeCL).mergeCourves();
		AggregateItem failedLoopsDeltaA[] = new AggregateMap(failedLoopsDeltaCL).mergeCourves();
		AggregateItem webTransactionRateA[] = new AggregateMap(webTransactionRateCL).mergeCourves();
		AggregateItem networkThroughputA[] = new AggregateMap(networkThroughputCL).mergeCourves();
		AggregateItem networkEstablishTimeA[] = new AggregateMap(networkEstablishTimeCL).mergeCourves();
		AggregateItem networkEstablishCountA[] = new AggregateMap(networkEstablishCountCL).mergeCourves();
		AggregateItem kerberosLoginsA[] = new AggregateMap(kerberosLoginsCL).mergeCourves();
		AggregateItem kerberosTicketsA[] = new AggregateMap(kerberosTicketsCL).mergeCourves();
		AggregateItem kerberosTicketsExpiredA[] = new AggregateMap(kerberosTicketsExpiredCL).mergeCourves();

		// use the time values of the merged active-threads curve, -1 where no value exists
		AggregateItem actualSessionTimeA[] = new AggregateItem[activeThreadsA.length];
		// Each actual-time series is sampled at the merged active-thread times; getValue falls
		// back to -1.0 where the shared list has no value, keeping the -1 marker that the
		// collection loop skipped.
		for(int i=0 ; i<activeThreadsA.length ; i++)
		{
			float value = actualSessionTimeCL.getValue(activeThreadsA[i].getTime(), -1.0F);
			actualSessionTimeA[i] = new AggregateItem(activeThreadsA[i].getTime(), value);
		}
		AggregateItem actualNetworkEstablishTimeA[] = new AggregateItem[activeThreadsA.length];
		for(int i=0 ; i<activeThreadsA.length ; i++)
		{
			float value = actualNetworkEstablishTimeCL.getValue(activeThreadsA[i].getTime(), -1.0F);
			actualNetworkEstablishTimeA[i] = new AggregateItem(activeThreadsA[i].getTime(), value);
		}
		AggregateItem actualKerberosLoginTimeA[] = new AggregateItem[activeThreadsA.length];
		for(int i=0 ; i<activeThreadsA.length ; i++)
		{
			float value = actualKerberosLoginTimeCL.getValue(activeThreadsA[i].getTime(), -1.0F);
			actualKerberosLoginTimeA[i] = new AggregateItem(activeThreadsA[i].getTime(), value);
		}
		AggregateItem actualKerberosTicketAcquireTimeA[] = new AggregateItem[activeThreadsA.length];
		for(int i=0 ; i<activeThreadsA.length ; i++)
		{
			float value = actualKerberosTicketAcquireTimeCL.getValue(activeThreadsA[i].getTime(), -1.0F);
			actualKerberosTicketAcquireTimeA[i] = new AggregateItem(activeThreadsA[i].getTime(), value);
		}

		
		// The active-thread curve sets both the length of the result and the snapshot date of
		// every element.
		PerformanceDataSnapshot pdsArray[] = new PerformanceDataSnapshot[activeThreadsA.length];
		for(int i=0 ; i<activeThreadsA.length ; i++)
		{
			// Divides the weighted sums by the cluster-wide planned users to get back per-user
			// averages, as in the 3.5 example above.
			float averageTimeSumPerUser = averageTimeA[i].getValue() / parallelUsersSum;
			float averagePageBreakDelayPerUser = pageBreakDelayA[i].getValue() / parallelUsersSum;
			// The argument order must follow the PerformanceDataSnapshot constructor exactly,
			// since most values share one type and a swap would still compile.
			pdsArray[i] = new PerformanceDataSnapshot(new Date(activeThreadsA[i].getTime()), activeThreadsA[i].getValue(), outstandingRequestsA[i].getValue(), passedLoopsA[i].getValue(), failedLoopsA[i].getValue(), totalPassedA[i].getValue(), totalFailedA[i].getValue(), averageTimeSumPerUser, averagePageBreakDelayPerUser, actualSessionTimeA[i].getValue(), totalSizeA[i].getValue(), failedLoopsDeltaA[i].getValue(), webTransactionRateA[i].getValue(), networkThroughputA[i].getValue(), networkEstablishTimeA[i].getValue(), networkEstablishCountA[i].getValue(), actualNetworkEstablishTimeA[i].getValue(), kerberosLoginsA[i].getValue(), kerberosTicketsA[i].getValue(), kerberosTicketsExpiredA[i].getValue(), actualKerberosLoginTimeA[i].getValue(), actualKerberosTicketAcquireTimeA[i].getValue());
		}

		return pdsArray;
	}
	
	/**
	 * The leading space lets the result be appended right after the VALUE attribute; false yields
	 * an empty string so the tag stays unchanged.
	 */
	private static String checked(boolean checked)
	{
		if(checked==true)
		{
			return " CHECKED";
		}
		else
		{
			return "";
		}
	}

}
