package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * HTML list of the failures in a data record range, shown in an iframe; clicking a row loads its
 * details into the parent's detail frame.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet implements HttpdWebletInterface
{

	/***************************************************************************
	 * constructor
	 */
	public PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet()
	{


	} //PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet


	/***************************************************************************
	 * executes the servlet
	 * @throws java.lang.Exception Generic Exception
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
	{
		// get orig filePath from request
		String filePathB64 = httpRequest.getParameter("filePathB64");
		// The file path arrives Base64-encoded; the encoded form is kept for the links below.
		String filePath = new Base64Decoder(filePathB64, true).processString();
		// -1 when the parameter is missing; Long.valueOf throws on non-numeric text.
		long execAgentId = -1;
		String execAgentIdS = httpRequest.getParameter("execAgentId");
		if (execAgentIdS != null)
			execAgentId = Long.valueOf(execAgentIdS);
		int jobId = httpRequest.getParameterAsInt("jobId");
		String programParamsB64 = httpRequest.getParameterString("programParamsB64");
		String programParams = new Base64Decoder(programParamsB64, true).processString();
		
		// try to get class name from given file
		File file = new File(filePath);
		// if it is a zipfile:
		// - temporarily extract program main class name from .zip file
		String name = file.getName();
		// For a zip, the name is replaced by the program's main class name, so the ".class" strip
		// below applies to both cases.
		if (PopupDirectoryNavigatorMime.isZipFile(name))
		{
			// temporarily extract program main class name from .zip file
			PopupDirectoryNavigatorMimeZippedLoadTestProgram zipfile =
				new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file);
			name = zipfile.getClassName();
		} // if it is a zip file
		// strip the ".class" extension
		name = name.substring(0, name.length()-6);
		
		// get request parameters
		// - for displaying the failure details: dataRecordIndex and failureInfoIndex
		int dataRecordIndexStart = httpRequest.getParameterAsInt("dataRecordIndexStart");
		int dataRecordIndexEnd = httpRequest.getParameterAsInt("dataRecordIndexEnd");
		int selectedDataRecordIndex = httpRequest.getParameterAsInt("selectedDataRecordIndex");
		int selectedFailureIndex = httpRequest.getParameterAsInt("selectedFailureIndex");
		
		// create query string prefix
		String filePathB64Param = urlParam(filePathB64);
		// Base64 can contain '+', '/' and '=', which must be URL-encoded to survive in a query
		// string.
		String programParamsB64Param = urlParam(programParamsB64);
		// Common prefix for every link this page builds; the range and selection parameters are
		// appended per link.
		String query = "?filePathB64="+filePathB64Param+"&execAgentId="+execAgentId+"&jobId="+jobId+"&programParamsB64="+programParamsB64Param;

		// return IFrame
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"" +
					 " MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ",
					 httpRequest));
		// connect to exec agent
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd cmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		// The range comes from the request; hidden failures are left out.
		ExecAgentFailureInfoList failureInfoList = cmd.getFailureInfoListDataRecordRange(jobId,
													dataRecordIndexStart, dataRecordIndexEnd,
													-1/*pageNumber*/, false/*includeHiddenFailures*/,
													true/*buildInfoCache*/);

		// check if error info was received (opposed to an error message)
		if (failureInfoList == null)
		{
			// Closes BODY and HTML so the iframe still gets a complete page.
			httpResponse.println("<B>[No Data]</B>");
			httpResponse.println("</BODY>");
			httpResponse.println("</HTML>");
			return;
		} // if no data was received
		ExecAgentFailureInfoListEntry[] entries = failureInfoList.getEntries();

		// get test start date for determining failure dates/time info
		ExecAgentPerformanceData performanceData = cmd.getJobPerformanceSnapshot(jobId, false);
		if (performanceData == null)
		{
			httpResponse.println("<B>[No Data]</B>");
			httpResponse.println("</BODY>");
			httpResponse.println("</HTML>");
			return;
		}
		// Start of the test; each row shows its failure time relative to it.
		long testStartDate = performanceData.getTestStartDate();

		// draw table
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		httpResponse.println("<TR BGCOLOR=\"#CCCCCC\">");
		httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL Index</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Err. No.</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Time Offset</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Error Type</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL</B>&nbsp;</TD>");
		httpResponse.println("</TR>");

		// draw failure entries
		for (int i = 0; i < entries.length; i++)
		{
			// get / prepare display data
			ExecAgentFailureInfoListEntry e = entries[i];
			PerformanceDataRecordFailureInfo failureInfo = e.getFailureInfo();
			// prepare anchor
			String anchor = "d"+e.getDataRecordIndex()+"f"+e.getFailureInfoIndex();
			// display this as selected entry?
			if (e.getDataRecordIndex() == selectedDataRecordIndex &&
				e.getFailureInfoIndex() == selectedFailureIndex)
			{
				// The row matching both selected indexes is highlighted.
				httpResponse.println("<TR BGCOLOR=\"#F0C9C9\">");
			}
			else
			{
				httpResponse.println("<TR BGCOLOR=\"#EEEEEE\">");
			}

			// URL Index (i.e. data record no) / Error No. (i.e. failure info no)
			// .. URL Index/Nr.
			String href = null;
			// The anchor name "d<record>f<failure>", e.g. "d12f0", is the scroll target used by
			// the scripts below.
			httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\"><A NAME=\""+anchor+"\">&nbsp;</A>[" + e.getDataRecordIndex() + "]</TD>");
			// .. error nr / info icon
			// linked page uses same range as this page
			href = httpRequest.getRequest() +
				   query +
				   "&dataRecordIndexStart=" + dataRecordIndexStart +
				   "&dataRecordIndexEnd=" + dataRecordIndexEnd +
				   "&action=doSelect" +
				   "&selectedDataRecordIndex=" + e.getDataRecordIndex() +
				   "&selectedFailureIndex=" + e.getFailureInfoIndex();
			// The detail link reloads this page with the same range and marks this entry as
			// selected.
			httpResponse.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">");
			// nested table holding error no. and icon
			httpResponse.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			httpResponse.print("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
			// Failure indexes are 0-based internally but shown from 1.
			httpResponse.print("<TD CLASS=\"smallFormText\">"+(e.getFailureInfoIndex()+1)+"</TD>");
			httpResponse.print("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
			// Every row uses the normal icon; selection is shown by the row color.
			httpResponse.print("<TD CLASS=\"smallFormText\">" + detailIcon(href, "Error Detail",false/*=selected*/) + "</TD>");
			httpResponse.print("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
			httpResponse.print("</TR></TABLE>");
			httpResponse.println("</TD>");
			// .. Time Offset
			httpResponse.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatElapsedSeconds(Math.round((float)(failureInfo.getFailureDate().getTime()-testStartDate)/1000)) + "&nbsp;</TD>");

			// Error Type
			String cssClass = " BGCOLOR=\"#EEA9A9\"";
			// Action type 1 gets a yellow cell, all others red.
			if (e.getFailureActionType() == 1)
				cssClass = " BGCOLOR=\"#FCF398\"";
			String urlErrorTypeString = e.getUrlErrorTypeString();
			// Missing texts show as "---" instead of "null".
			if (urlErrorTypeString == null)
				urlErrorTypeString = "---";
			httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\""+cssClass+">&nbsp;" + Lib.toHtmlText(urlErrorTypeString) + "&nbsp;</TD>");

			// URL incl. Request Parameters
			String urlRequestInfoText = e.getUrlRequestInfoText();
			if (urlRequestInfoText == null)
				urlRequestInfoText = "---";
			httpResponse.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(urlRequestInfoText) + "&nbsp;</TD>");

			httpResponse.println("</TR>");
		} // for all details
		
		// end table
		httpResponse.println("</TABLE>");

		// auto selection:
		// - action = doSelect: scroll to the selected failure and show its details in the parent
		// - action = doSelectFromCaller: only scroll to the selected failure
		String action = httpRequest.getParameterString("action");
		// doSelect scrolls to the selected row and loads its details into the parent frame
		// SelectedLiveErrorIframeHref; doSelectFromCaller only scrolls.
		if (action.equalsIgnoreCase("doSelect"))
		{
			// call parent and redirect self
			String linkHref = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet" +
							  "?filePathB64="+filePathB64Param +
							  "&execAgentId="+execAgentId+
							  "&jobId="+jobId+
							  "&programParamsB64="+programParamsB64Param+
							  "&dataRecordIndex="+selectedDataRecordIndex+
							  "&failureInfoIndex="+selectedFailureIndex;
			httpResponse.println("<script type=\"text/javascript\">");
			httpResponse.println("<!--");
			// redirect self to selected location
			httpResponse.println("window.location.href = \"#d"+selectedDataRecordIndex+"f"+selectedFailureIndex+"\";");
			// call parent
			httpResponse.println("parent.SelectedLiveErrorIframeHref.location.href = \""+linkHref+"\";");
			httpResponse.println("// -->");
			httpResponse.println("</script>");
		} // if doSelect
		
		if (action.equalsIgnoreCase("doSelectFromCaller"))
		{
			httpResponse.println("<script type=\"text/javascript\">");
			httpResponse.println("<!--");
			// redirect self to selected location
			httpResponse.println("window.location.href = \"#d"+selectedDataRecordIndex+"f"+selectedFailureIndex+"\";");
			httpResponse.println("// -->");
			httpResponse.println("</script>");
		} // if doSelectFromCaller

		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");

	} // execute

	/**
	 * @return the value encoded for use in a URL query string.
	 */
	private static String urlParam(String value) throws UnsupportedEncodingException
	{
		// String.valueOf turns a null value into the text "null" instead of throwing.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * @return the HTML code for a link with detail icon.
	 */
	private static String detailIcon(String href, String title, boolean selected)
	{
		// Only selected=true shows the highlighted icon.
		String iconFilename = "smallDetails.gif";
		if (selected)
			iconFilename = "smallDetailsSelected.gif";

		return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + iconFilename + "\" WIDTH=11 HEIGHT=11 TITLE=\"" + title +
				"\" BORDER=0></A>";
	}

} // class PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet
