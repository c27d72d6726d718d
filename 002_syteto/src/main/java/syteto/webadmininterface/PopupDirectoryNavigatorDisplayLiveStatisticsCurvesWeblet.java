/*
 * Builds an HTML popup page that shows live statistics curves for one job running on an exec
 * agent. execute reads the job and agent from the request and writes the page header. It then
 * fetches a performance snapshot and an array of snapshots over the agent connection and parks
 * both in WebAdminHashtable under timestamped ids. Finally it writes a view-selection form and a
 * table of eight IMG tags, each pointing at a separate image weblet that receives those ids and
 * the agent clock offset. htmlHeader must run before any body output, and htmlFooter is written on
 * each path that returns normally.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataSnapshot;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Has no fields, so every request is handled only from its own parameters and the shared
 * WebAdminHashtable.
 */
public class PopupDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet implements HttpdWebletInterface
{
	/**
	 * Writes the full page to res. Both early returns still close the page through htmlFooter. An
	 * exception from the agent lookup or the snapshot calls propagates to the caller, with only
	 * the header written.
	 */
	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
	{
		int jobId=req.getParameterAsInt("jobId");
		long execAgentId=req.getParameterAsLong("execAgentId");
		String filePathB64=req.getParameterString("filePathB64");
		String programParamsB64=req.getParameterString("programParamsB64");
		// A displayView of -1 becomes 1, the one-column layout. The layout code below treats every
		// value other than 1 as two columns, while a radio button is checked only for exactly 1 or
		// 2.
		int displayView=req.getParameterAsInt("displayView");
		if (displayView==-1) displayView=1;
		// Only the value 1 turns auto update on. An unchecked checkbox submits no autoUpdate
		// parameter, which turns it off on the next request.
		boolean autoUpdate=req.getParameterAsInt("autoUpdate")==1;

		ExecAgentConnectDataItem execAgentConnectDataItem=WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd execAgentNet=new ExecAgentNetCmd(execAgentConnectDataItem);
		// The header is written before any agent call, so the no-data pages below still get a
		// title bar and toolbar.
		htmlHeader(req,res,execAgentConnectDataItem,jobId,filePathB64,programParamsB64,displayView,autoUpdate);
		ExecAgentPerformanceData execAgentPerformanceData=execAgentNet.getJobPerformanceSnapshot(jobId,false);
		// A null snapshot ends the page with a short notice and footer, and no curves or cache
		// entries are produced.
		if (execAgentPerformanceData==null)
		{
			res.println("<B>[no real-time data]</B>");
			htmlFooter(res);
			return;
		}
		int autoUpdateSeconds;
		// Picks the reload period from the sampling interval using integer division. An interval
		// of 20 or less gives 10. An interval of 45 gives 15, and an interval of 100 gives 33.
		if (execAgentPerformanceData.getSamplingInterval()<=20) autoUpdateSeconds=10;
		else autoUpdateSeconds=execAgentPerformanceData.getSamplingInterval()/3;
		PerformanceDataSnapshot[] performanceDataSnapshots=execAgentNet.getJobPerformanceDataSnapshots(jobId);
		// The snapshot array is checked separately, since the single snapshot can exist while the
		// history is null.
		if (performanceDataSnapshots==null)
		{
			res.println("<B>[no real-time data]</B>");
			htmlFooter(res);
			return;
		}
		//
		// get current exec agent time
		//
		long tempTime=0;
		// Offset of the local clock from the agent's clock, passed to every image weblet. It stays
		// 0 if the agent's time cannot be read.
		long execAgentDeltaTime=0;
		try
		{
			// Any failure here is swallowed so the page still renders, just with a zero offset.
			tempTime=execAgentNet.getSystemTime();
			execAgentDeltaTime=System.currentTimeMillis()-tempTime;
		}
		catch (Exception e) {}
		//
		// create cache for external image request
		//
		String snapshotDataCacheId="liveStatisticalOverviewExecAgentPerfDataCache"+System.currentTimeMillis();
		// The image weblets run as separate HTTP requests, so the data is handed over through this
		// shared table instead of being fetched again. removeDelayed with 120 schedules the
		// entry's removal, so images must be requested within that window. Each page load,
		// including each auto reload, creates new ids.
		WebAdminHashtable.setAttribute(snapshotDataCacheId,execAgentPerformanceData);
		WebAdminHashtable.removeDelayed(snapshotDataCacheId,120);
		// The id is built from a second currentTimeMillis call, so its numeric suffix can differ
		// from the first id's.
		String snapshotsDataCacheId="liveStatisticalOverviewPerfDataSnapshotsCache"+System.currentTimeMillis();
		WebAdminHashtable.setAttribute(snapshotsDataCacheId,performanceDataSnapshots);
		WebAdminHashtable.removeDelayed(snapshotsDataCacheId,120);

		// The form GETs back to this same weblet. Clicking a radio button or the checkbox submits
		// at once, so a view change is just a fresh run of execute with new parameters.
		res.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"GET\">");
		res.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\""+jobId+"\">");
		res.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
		// The Base64 values come straight from the request and are echoed back, so they are
		// escaped for the quoted attribute.
		res.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\""+toHtmlAttribute(filePathB64)+"\">");
		res.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\""+toHtmlAttribute(programParamsB64)+"\">");
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"display: inline\"><TR>");
		res.println("<TD NOWRAP>&nbsp;View:&nbsp;</TD>");
		res.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"displayView"+
					"\" VALUE=\"1\""+checked(displayView==1)+
					" onclick=\"this.form.submit();\"></TD>");
		res.println("<TD NOWRAP>one column&nbsp;&nbsp;</TD>");
		res.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"displayView"+
					"\" VALUE=\"2\""+checked(displayView==2)+
					" onclick=\"this.form.submit();\"></TD>");
		res.println("<TD NOWRAP>two columns&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		res.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"autoUpdate\" VALUE=\"1\""+checked(autoUpdate)+
					" onclick=\"this.form.submit();\"></TD>");
		res.println("<TD NOWRAP>&nbsp;Auto Update (every "+autoUpdateSeconds+" seconds)</TD>");
		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
		res.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Display\"></TD>");
		res.println("</TR></TABLE>");
		res.println("</FORM><BR>");
		res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

		// Width of the empty cell placed between the two columns in two-column mode.
		int spacerWidth=24;
		int defaultImageBottomBorderHeight=18;  // vertical gap below each image
		int width;
		int height;
		String param0,param1,param2,param3;

		// Eight images fill this table. In view 1 every image is followed by a row break.
		// Otherwise odd-numbered images are followed by a spacer cell and even-numbered ones by a
		// row break, giving four rows of two.
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		res.println("<TR>");
		//
		//======================================================================================
		// Active Users
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image1\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// W, TB, H and BB are sent to the image weblet so it draws at these sizes. The same four
		// numbers feed the WIDTH and HEIGHT computed below.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		// The two cache ids let the image weblet read the data stored above, and jobId and
		// execAgentId identify the job.
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		// The IMG size starts from the weblet's default size and adds the difference between each
		// requested parameter and its default. If, for example, getDefaultWidth returned 600 and
		// getDefaultW returned 500, WIDTH would be 600+(580-500)=680. This lets the browser
		// reserve the final size before the image arrives.
		width=PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultW());
		// Height adds three such differences, for TB, H and BB, to the default height.
		height=PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveActiveUsersImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		// First image of a row pair: ends the row in one-column mode, otherwise adds the spacer
		// cell.
		if (displayView==1) res.println("</TR><TR>");
		else res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+spacerWidth+" HEIGHT=1"+"></TD>");
		//
		//======================================================================================
		// Outstanding Requests
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image2\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same sizing and parameters as the first image, aimed at the outstanding-requests weblet.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveOutstandingRequestsImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		// Second image of a pair always ends the row, whatever the view.
		res.println("</TR><TR>");
		//
		//======================================================================================
		// Session Failures
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image3\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same pattern again for the session-failures weblet, opening the second pair.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveSessionFailuresImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		if (displayView==1) res.println("</TR><TR>");
		else res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+spacerWidth+" HEIGHT=1"+"></TD>");
		//
		//======================================================================================
		// Session Time Per Loop
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image4\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same pattern for the session-time-per-loop weblet, the second image of its pair.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveSessionTimePerLoopImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		res.println("</TR><TR>");
		//
		//======================================================================================
		// Web Transaction Rate
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image5\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same pattern for the web-transaction-rate weblet, opening the third pair.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveWebTransactionRateImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		if (displayView==1) res.println("</TR><TR>");
		else res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+spacerWidth+" HEIGHT=1"+"></TD>");
		//
		//======================================================================================
		// Completed Loops
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image6\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same pattern for the completed-loops weblet.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveCompletedLoopsImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		res.println("</TR><TR>");
		//
		//======================================================================================
		// Network Establish Time
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image7\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same pattern for the network-establish-time weblet, opening the last pair.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		if (displayView==1) res.println("</TR><TR>");
		else res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+spacerWidth+" HEIGHT=1"+"></TD>");
		//
		//======================================================================================
		// Network Throughput
		//======================================================================================
		//
		res.println("<TD NOWRAP>");
		// anchor for this image
		res.print("<A NAME=\"image8\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A>");
		// Same pattern for the network-throughput weblet, the last image.
		param0="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet?W=580";
		param1="&TB=60&H=60";
		param2="&BB=26";
		param3="&jobId="+jobId+"&execAgentId="+execAgentId+"&execAgentDeltaTime="+execAgentDeltaTime+
			   "&execAgentPerformanceDataCacheId="+snapshotDataCacheId+
			   "&performanceDataSnapshotsCacheId="+snapshotsDataCacheId;
		width=PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultWidth()+(580-PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultW());
		height=PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultHeight()+(60-PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultTB())
			   +(60-PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultH())+(26-PopupDirectoryNavigatorDisplayLiveNetworkThroughputImageWeblet.getDefaultBB());
		res.print("<IMG SRC=\""+param0+param1+param2+param3+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
		res.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT="+defaultImageBottomBorderHeight+">");
		res.println("</TD>");
		// The last row is closed without opening a new one, so the table ends cleanly in both
		// views.
		res.println("</TR>");
		res.println("</TABLE>");

		// location.reload repeats the current GET, whose query carries autoUpdate=1, so the page
		// keeps reloading until the box is unchecked. A period of 15 seconds becomes a 15000
		// millisecond timeout.
		if (autoUpdate)
		{
			res.println("<script type=\"text/javascript\">");
			res.println("<!--");
			res.println("window.setTimeout(\"location.reload()\","+autoUpdateSeconds*1000+");");
			res.println("// -->");
			res.println("</script>");
		}
		htmlFooter(res);
	}

	/**
	 * Writes everything from the HTML head through the title bar and toolbar, ending with a
	 * horizontal rule. tempInt turns autoUpdate back into the 0 or 1 form used in the refresh
	 * link.
	 */
	private void htmlHeader(HttpRequest req, HttpResponse res, ExecAgentConnectDataItem execAgentConnectDataItem,
							int jobId, String filePathB64, String programParamsB64, int displayView, boolean autoUpdate) throws IOException
	{
		int tempInt=0;
		if (autoUpdate) tempInt=1;

		res.println("<HTML>");
		res.println("<HEAD>");
		res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		// An EXPIRES value of 0 asks the browser not to reuse a cached copy, so each reload shows
		// fresh data.
		res.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		res.println("<TITLE>PRX: Job "+jobId+" Statistical Overview</TITLE>");
		res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		res.println("</HEAD>");

		// The opening BODY tag comes from SssiGetHtmlBody, given the link colour attributes and
		// the request. htmlFooter closes it.
		res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",req));

		res.println("<script type=\"text/javascript\">");
		res.println("<!--");
		// Focusing only when auto update is off keeps periodic reloads from pulling the popup in
		// front of other windows.
		if (!autoUpdate) res.println("window.focus();");
		res.println("");
		res.println("function PopupWindowAboutProxySniffer() {");
		res.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		res.println("}");
		res.println("function PopupHelp() {");
		res.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeStatisticalOverview.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		res.println("}");
		res.println("function PopupNotImplemented() {");
		res.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		res.println("}");
		res.println("");
		// Returns focus to the window that opened the popup, if it is still open, before closing
		// this one.
		res.println("function PopupWindowClose() {");
		res.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		res.println("window.close();");
		res.println("return false;");
		res.println("}");
		res.println("");
		res.println("");
		res.println("// -->");
		res.println("</script>");

		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		res.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/"+
					"ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		// The two-column layout is wide enough to add the agent description, cut to 29 characters
		// with a ".." suffix and escaped as HTML text.
		if (displayView==2)
			res.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Statistical Overview (Real-Time) - "+
						Lib.toHtmlText(Lib.truncateString(execAgentConnectDataItem.getDescription(),29,".."))+
						" - Job "+jobId+"</SPAN></TD>");
		else res.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Statistical Overview (Real-Time) - "+
						 "Job "+jobId+"</SPAN></TD>");
		res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		//
		// toolbar 1st row
		//
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		res.println("<TR>");
		res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/"+
					"help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		// The refresh link rebuilds this request's query from the current values. Each Base64
		// value is URL-encoded and then escaped for the attribute. A null value comes back from
		// both helpers as null and is concatenated as the text "null".
		res.println("<TD ALIGN=CENTER><A HREF=\""+req.getRequest()+
					"?jobId="+jobId+
					"&execAgentId="+execAgentConnectDataItem.getId()+
					"&filePathB64="+toHtmlAttribute(toUrlParam(filePathB64))+
					"&programParamsB64="+toHtmlAttribute(toUrlParam(programParamsB64))+
					"&displayView="+displayView+
					"&autoUpdate="+tempInt+
					"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/"+
					"reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/"+
					"close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		res.println("</TR>");
		// toolbar 2nd row
		res.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		res.println("<TR>");
		res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		res.println("</TR>");
		res.println("</TABLE>");
		res.println("</TD>");
		res.println("</TR></TABLE>");
		res.println("<HR SIZE=1>");
	}

	/**
	 * Closes the BODY and HTML elements opened by htmlHeader.
	 */
	private void htmlFooter(HttpResponse res)
	{
		res.println("</BODY>");
		res.println("</HTML>");
	}
	
	/**
	 * The leading space lets the result be appended directly after the preceding attribute. False
	 * yields an empty string, so nothing is added.
	 */
	private static String checked(boolean condition)
	{
		if (condition==true) return(" CHECKED");
		else return("");
	}

	/**
	 * Escapes the five characters that could end or break a quoted HTML attribute. For example,
	 * a"b becomes a&quot;b. Null is returned unchanged, and the builder starts at the input length
	 * and grows when entities are added.
	 */
	private static String toUrlParam(String value) throws IOException
	{
		// Encodes with UTF-8 in form encoding, so a space becomes + and other reserved characters
		// become %XX sequences.
		if (value==null) return(null);
		return(URLEncoder.encode(value,"UTF-8"));
	}

	/**
	 * Works in a single pass, one character at a time, so entities already in the input are
	 * escaped again. For example, "a&amp;" becomes "a&amp;amp;", and "x<y" becomes "x&lt;y".
	 */
	private static String toHtmlAttribute(String value)
	{
		if (value==null) return(null);
		StringBuilder sb=new StringBuilder(value.length());
		for (int x=0; x<value.length(); x++)
		{
			char c=value.charAt(x);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				// Every character other than the five listed is copied unchanged, including
				// non-ASCII ones.
				default: sb.append(c);
			}
		}
		return(sb.toString());
	}
}
