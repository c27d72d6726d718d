/*
 * Renders the response header lines of one captured record as a numbered table, for display inside
 * an iframe. The record comes from the proxy over ProxyAdminNetCmd when index is given, and
 * otherwise from the session's display list cache by displayIndex. A first pass over the header
 * lines records whether a Location header exists and whether its URL carries CGI parameters. The
 * second pass prints every line: the first one is bold and coloured by status, and the Location
 * line is rebuilt with extractor links. Each extractor link passes index when it is set and
 * otherwise displayIndex, so the var handler reads the same record.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;
import syteto.utils.ParseUrlCgi;

import java.util.Vector;

public class DataRecordResponseHeaderIframeWeblet implements HttpdWebletInterface {

	private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
	private static String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";	
	/**
	 * Icon used for every var-extractor link on this page.
	 */
	private static String VAR_HANDLER = "/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif";

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		/* set defaults */

		// input parameter
		int index = request.getParameterAsInt("index");
		ProxyDataRecord dataRecord = null;
		if (index != -1) {
			// Each request opens its own command object to the proxy's admin host and port.
			ProxyAdminNetCmd pc = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			dataRecord = pc.getRecordVectorElement(index);
		}
		
		int displayIndex = request.getParameterAsInt("displayIndex");
		// index takes precedence; displayIndex is used only when index is -1.
		if (index == -1 && displayIndex != -1) {
			DisplayListCache dlc = new DisplayListCache();
			dlc.getFromSession(request);
			dataRecord = dlc.get(displayIndex).getProxyDataRecord();
		}
		
		syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();
		
		/* html */

		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");		
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));

		int  status     = httpResponse.getStatus();
		boolean allOk   = true; 
		// 200 and 202 count as OK, and 201 also counts as OK when it has no Location header.
		// Everything else turns the status cell red (#EEA9A9). For example, 302 is red, and so is
		// 201 with a Location header.
		if (status != 200 && status != 202) allOk = false;
		if (allOk == false && status == 201 && httpResponse.getHeaderField("Location") == null) allOk = true;
		String bodyColor = "#EEEEEE";
		if (allOk == false) bodyColor = "#EEA9A9";

		// look for a Location header
		Vector vHeader = httpResponse.getHeader();
		boolean responseHasLocation = false;
		boolean locationHasCgi      = false;
				
		if (vHeader != null)
		for (int i=0; i<vHeader.size(); ++i) {
			String p = (String) vHeader.elementAt(i);
			// Lowercasing and trimming let "  LOCATION: /x" match as well. The value itself is
			// then read with getHeaderField rather than from this raw line.
			p = p.toLowerCase().trim(); // remove leading/trailing spaces
			if (p.startsWith("location")) {
				String loc = httpResponse.getHeaderField("location");
				if (loc != null) {
					responseHasLocation = true;
					ParseUrlCgi pucgi = new ParseUrlCgi(loc);
					// This flag later adds the CGI-parameter extractor to the status row.
					locationHasCgi = pucgi.hasCgiParameter();
				}
				// Only the first Location line is considered.
				break;
			}
		}		
		
		// new table for protocol
		if (vHeader != null) {
			// Each row has the 1-based line number on the left and the header line on the right.
			response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");

			// print protocol one row at a time
			for (int i=0; i<vHeader.size(); ++i) {
				response.println("<TR>");
				response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" ALIGN=RIGHT>&nbsp;"+(i+1)+"&nbsp;</TD>");
				response.print("<TD NOWRAP ");
				
				// Row 0 is the status line; it alone is bold and uses the status colour.
				if (i==0) {
					response.print("BGCOLOR=\""+bodyColor+"\">&nbsp;<B>");
				}
				else response.print("BGCOLOR=#EEEEEE>&nbsp;");
				
				String p = (String) vHeader.elementAt(i);
				// The Location line is printed with a fixed "Location: " label and the value from
				// getHeaderField, HTML-escaped.
				if (p.toLowerCase().trim().startsWith("location")) {
					response.print("Location: ");
					String loc = httpResponse.getHeaderField("location");
					ParseUrlCgi pucgi;
					pucgi = new ParseUrlCgi(loc);
					if (pucgi.hasCgiParameter() == true) {
						// Type 1 is extraction from a CGI parameter; this link appears only when
						// the Location URL has parameters.
						String url = "DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType="+1;
						if (index != -1) url += "&index="+index;
						else             url += "&displayIndex="+displayIndex;
						response.print("<A HREF=\""+url+"\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\""+VAR_HANDLER+"\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from CGI Parameter\"></A> ");
					} // has cgi?

					// always provide redirection pattern.
					String url = "DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType="+22;
					if (index != -1) url += "&index="+index;
					else             url += "&displayIndex="+displayIndex;
					response.print("<A HREF=\""+url+"\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\""+VAR_HANDLER+"\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from Redirection Pattern\"></A> ");
					response.print(loc != null ? Lib.toHtmlText(loc, true) : loc);
				}
				else {
					// Every other line is HTML-escaped before printing.
					p = Lib.toHtmlText(p, true);
					response.print(p);

					// status row: link for var handler
					if (i == 0) {
						// Type 26 extracts from the HTTP status code. The status row also repeats
						// the type 1 and type 22 links, using the flags from the first pass.
						String url = "DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType="+26;
						if (index != -1) url += "&index="+index;
						else             url += "&displayIndex="+displayIndex;
						response.print("&nbsp;<A HREF=\""+url+"\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\""+VAR_HANDLER+"\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from HTTP Status Code\"></A>");

						if (locationHasCgi == true) {
							url = "DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType="+1;
							if (index != -1) url += "&index="+index;
							else             url += "&displayIndex="+displayIndex;
							response.print("&nbsp;<A HREF=\""+url+"\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\""+VAR_HANDLER+"\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from CGI Parameter of Redirection\"></A>");
						}
						if (responseHasLocation == true) {
							url = "DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType="+22;
						    if (index != -1) url += "&index="+index;
						    else             url += "&displayIndex="+displayIndex;
						    response.print("&nbsp;<A HREF=\""+url+"\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\""+VAR_HANDLER+"\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from Redirection Pattern\"></A>");
						}

					}  // i == 0
				} // else

				// Closes the bold tag opened for the status row.
				if (i==0) {
					response.print("</B>");
				}
				
				response.println("&nbsp;</TD>");
				response.println("</TR>");

			}
			response.println("</TABLE>");
		}

		response.println("</BODY>");
		response.println("</HTML>");
	}


}
