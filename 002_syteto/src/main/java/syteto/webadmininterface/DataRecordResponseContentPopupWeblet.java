/*
 * Renders the popup page that shows the HTTP response content of one captured record, picked by
 * displayIndex from the display list cached in the session. execute reads the request parameters,
 * loads the record and calls htmlHeader for the head, the inline script and the title bar. It then
 * writes a toolbar with the byte count, the content subtype, and the extractor, modification-test,
 * download and display links, followed by a search form. Last comes an iframe that loads the
 * content itself, and htmlFooter closes the page. The search form and the script in htmlHeader
 * reach that iframe only by its NAME, so the name must stay the same in all three places.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.StringTokenizer;

public class DataRecordResponseContentPopupWeblet implements HttpdWebletInterface {

	/**
	 * Arrow image drawn right after the "HTTP Response Content" title in the toolbar.
	 */
	private static final String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		/* set defaults */

		
		int displayIndex = request.getParameterAsInt("displayIndex"); // input parameter
		
		// The plain searchText is trimmed. The Base64 and hashtable sources below overwrite it
		// untrimmed, and because the hashtable check comes last it wins when both are given.
		String searchText   = request.getParameterString("searchText").trim();       // input parameter
		if (request.getParameter("searchTextB64") != null)
			searchText = Base64Decoder.decodeForCGI(request.getParameterString("searchTextB64"));
		// A hashtable attribute that is missing yields "" instead of keeping the earlier value.
		if (request.getParameter("searchTextWebAdminHashtableAttributeName") != null) // search text may also be passed via WebAdminHashtable
			searchText = WebAdminHashtable.getString(request.getParameterString("searchTextWebAdminHashtableAttributeName"), "");
		
		boolean searchActive = false; 
		// Only the exact value 1 switches the flag on; any other value, including an absent
		// parameter, leaves it false.
		if (request.getParameterAsInt("searchActive") == 1) searchActive = true;
		
		int actionState = 0;
		
		/* load record */
		DisplayListCache dlc = new DisplayListCache();
	    // getFromSession fills the cache from the request's session, so it must run before
	    // get(displayIndex) is called.
	    dlc.getFromSession(request);
		ProxyDataRecord dataRecord = dlc.get(displayIndex).getProxyDataRecord();
		syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();


		/* html */
		
		htmlHeader(request, response, displayIndex);

		// prepare some basic response (header) parameters

		String contentType = httpResponse.getContentType();
		// This is the length reported by the response object; the toolbar prints it through
		// Lib.formatInt.
		int contentLength = httpResponse.getContentLength();

		// html frame
		response.print("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100% HEIGHT=98%>\r\n");		

		// frame header
		response.print("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP COLSPAN=2>");
		response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>\r\n");
		response.print("<TR><TD NOWRAP>&nbsp;");

		// header text with basic information
		response.print("<B>HTTP Response Content</B>&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>");
		response.print("&nbsp;&nbsp;&nbsp;&nbsp;<B>"+Lib.formatInt(contentLength)+" Bytes</B>");

		// contentType is a string categorizing actual data we get back from server. example: "text/html"
		if (contentType != null) {
			// Splits on "/" to show only the subtype. For example, "text/html" gives two tokens
			// and prints "html". A value without a slash gives at most one token and is printed
			// whole.
			StringTokenizer st = new StringTokenizer(contentType, "/");
			if(st.countTokens()<=1) response.print("&nbsp;<B>"+Lib.toHtmlText(contentType)+"</B>");
			else {
			    st.nextToken(); // remove first part of string (e.g. 'text')
			    response.print("&nbsp;<B>"+Lib.toHtmlText(st.nextToken())+"</B>"); // print last part of string, e.g. 'html'
			}
		}
		
		// disable/enable text view content dependent on char
		boolean asciiContent = httpResponse.isAsciiContent();

		// is it really text or could we at least try this as text
		if (asciiContent == false && contentType != null) {
			// The matches are exact apart from case. "TEXT/PLAIN" turns the flag on, but
			// "text/html; charset=utf-8" does not. The flag only controls the extractor link; the
			// search form below checks isAsciiContent() again by itself.
			if (contentType.equalsIgnoreCase("text/html")) asciiContent = true;
			if (contentType.equalsIgnoreCase("text/plain")) asciiContent = true;
		}

		// var extractor
		if (asciiContent == true) {
			// varExtractorType=21 asks the var handler for extraction from a text line pattern.
			// Its onClick first copies the selected text from the content iframe, through the
			// script in htmlHeader.
			String varHandler = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType=21"+ "&displayIndex="+ displayIndex;
			response.print("&nbsp;<A HREF=\"" + varHandler + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from Text Line Pattern\" onClick=\"getResponseContentPopupSelectedText()\"></A>&nbsp;");
		}
		
		// regExp modification test
		String url = "javascript:PopupModifyContentTest('?id="+dataRecord.getId()+"&displayIndex="+displayIndex+"')";
		// Passes the record id and the displayIndex to PopupModifyContentTest, which opens
		// PopupModifyContentTestWeblet in its own window.
		response.print("&nbsp;&nbsp;<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallCompilerIcon12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Modify Response Verification\"></A>&nbsp;");

		// download
		response.print("&nbsp;&nbsp;&nbsp;<A HREF=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?displayIndex="+displayIndex+"&download=1\" TITLE=\"Download Response Content\"><B>Download</B></A>");

		// Unlike the check above, this one uses startsWith on the lowercased type. So "text/html;
		// charset=utf-8" still gets the Display link.
		if (contentType!=null && contentType.toLowerCase().startsWith("text/html")) {
		   String fname = "dispWebIndex"+displayIndex;
		   // The window name is built from displayIndex, so clicking Display again for the same
		   // item reuses its window. download=0 here differs from download=1 on the Download link.
		   String url1 = "javascript:PopupDisplayHtmlResponseContentInWebBrowser('?displayIndex="+displayIndex+"&download=0','"+fname+"')";
		   response.print("&nbsp;&nbsp;&nbsp;<A HREF=\""+url1+"\" TITLE=\"Display Response Content in Web Browser\"><B>Display</B></A>");
		}

		response.print("&nbsp;</TD><TD NOWRAP>");
		
		// A spacer image 30 pixels wide separates the links from the search form.
		response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD><TD NOWRAP>");

		// search on the right side
		if (httpResponse.isAsciiContent() == true) {

			// search form
			response.print("<FORM style=\"display: inline\" method=\"POST\" TARGET=\"DataRecordResponseContentIframe\" action=\"/syteto/webadmininterface/DataRecordResponseContentIframeWeblet\">");

			// parameter to pass current displayIndex
			response.print("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");

			// parameter to enable actual search in content
			response.print("<INPUT TYPE=HIDDEN NAME=\"searchActive\" VALUE=\"1\">");

			// The form posts to the iframe named DataRecordResponseContentIframe written further
			// down. A search therefore reloads only that frame, with searchActive=1 and the
			// current displayIndex.
			response.print("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
			response.print("<TR>");

			// actual search text input
			response.print("<TD NOWRAP class=\"ctrCnt\"><input type=\"text\" size=\"26\" name=\"searchText\" maxlength=\"65536\" value=\"" + Lib.toHtmlText(searchText) + "\" class=\"ctrCnt\"></TD>");

			// space ...
			response.print("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

			// actual 'submit' button		
			response.print("<TD NOWRAP class=\"ctrCnt\"><INPUT TYPE=\"SUBMIT\" VALUE=\"search\" class=\"sub\" style=\"color:red; font-weight:bold\"></TD>");
			
			
			response.print("</TR>");
			response.print("</TABLE>");
			response.print("</FORM>");
		} else {
			// Content that is not ASCII gets no form, only a non-breaking space that keeps the
			// cell from being empty.
			response.print("&nbsp;");
		}

		// Closes the inner toolbar table; the next line closes the frame header row of the outer
		// table.
		response.print("</TD></TR></TABLE>\r\n"); // frame header ends
		response.print("</TD></TR>\r\n");
		
		// iframe with req/res content

		response.print("<TR><TD HEIGHT=99% VALIGN=TOP>\r\n");
		// The first load of the iframe sends only displayIndex, without searchActive or
		// searchText.
		String cgiPathDynHtml = "/syteto/webadmininterface/DataRecordResponseContentIframeWeblet?"+"displayIndex="+displayIndex;
		// This NAME is what the search form's TARGET and getResponseContentPopupSelectedText refer
		// to.
		response.print("<IFRAME SRC=\""+cgiPathDynHtml+"\" WIDTH=\""+"100%"+"\" HEIGHT=\""+"90%"+"\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseContentIframe\"></IFRAME>\r\n");
		response.print("</TD></TR>\r\n");

		response.print("</TABLE>\r\n");

		// Closes the BODY opened through SssiGetHtmlBody in htmlHeader, and the HTML element.
		htmlFooter(response);
	}


   /**
    * Writes everything before the toolbar: the head with charset, no-cache meta and inline CSS,
    * the body tag, the popup helper functions, and the title bar with logo, item number and close
    * button.
    */
   private void htmlHeader(HttpRequest request, HttpResponse response, int displayIndex)
      throws IOException {

      response.println("<HTML>");
      response.println("<HEAD>");
      response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      // EXPIRES 0 asks the browser not to serve this page from its cache.
      response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
      String pageTitle = "PRX: Item "+displayIndex+": HTTP Response Content";
      response.println("<TITLE>"+pageTitle+"</TITLE>");

      String ElementSize      = "8pt";

      response.println("<STYLE TYPE=\"text/css\">");
      response.println("<!--");

      // ctrCnt and sub are the classes used by the search input and the submit button written in
      // execute.
      response.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: "+"Arial, Helvetica, sans-serif"+" }");
      response.println(".ctrCnt { font-size: "+"8pt"+"; font-family: Arial, Helvetica; }"); // input with content
      response.println(".sub { width:60px; font-size: "+ElementSize+"; font-family: Arial, Helvetica; }"); // input: submit

      response.println("//-->");
      response.println("</STYLE>");

      response.println("</HEAD>");
      String bodyProperties;
      bodyProperties = "LINK=\"#0000FF\" VLINK=\"#0000FF\"";
      // SssiGetHtmlBody builds the BODY tag from these link colours and the request.
      response.println(SssiGetHtmlBody.htmlBody(bodyProperties, request));

      // popup windows
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // Brings the popup to the front each time it loads.
      response.println("window.focus();");
      response.println("function PopupWindowAboutProxySniffer() {");
      response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
      response.println("}");
      response.println("function PopupHelp() {");
      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      response.println("}");
      response.println("function PopupNotImplemented() {");
      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
      response.println("}");
      // Focuses the opener again, when it still exists, before closing the popup.
      response.println("function PopupWindowClose() {");
      response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      response.println("window.close();");
      response.println("}");

      response.println("");
      
      // Target of the Display link; the window name passed in as target lets each item keep its
      // own window.
      response.println("function PopupDisplayHtmlResponseContentInWebBrowser(params, target) {");
      response.println("F = window.open(\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet\" + params, target, \"width=600,height=600,resizable=yes,scrollbars=yes\");");
      response.println("}");
      
      response.println("function PopupModifyContentTest(params) {");
      response.println("F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=765,resizable=yes,scrollbars=yes\");");
      response.println("}");

      // Reads the selection in the content iframe through whichever of three selection APIs the
      // browser offers. When the text is not empty, it writes it into tokenSearchPattern of
      // selectCgiForm in the opener's DataRecordVarHandlerIframe. The 2000 ms delay leaves time
      // for the extractor link's target frame to load its form first.
      response.println("function getResponseContentPopupSelectedText()\t\t// big hack: transfer selected text from content popup to serach text input field in var handler");
      response.println("{");
      response.println("  dval = '';");
      response.println("");
      response.println("  if (DataRecordResponseContentIframe.window.getSelection) dval = DataRecordResponseContentIframe.window.getSelection();");
      response.println("  else if (DataRecordResponseContentIframe.document.getSelection) dval = DataRecordResponseContentIframe.document.getSelection();");
      response.println("    else if (DataRecordResponseContentIframe.document.selection) dval = DataRecordResponseContentIframe.document.selection.createRange().text;");
      response.println("");
      response.println("  if (dval)");
      response.println("  {");
      response.println("\t  if (dval != '')");
      response.println("\t  \twindow.setTimeout(\"window.opener.DataRecordVarHandlerIframe.document.selectCgiForm.tokenSearchPattern.value = dval; window.opener.DataRecordVarHandlerIframe.focus()\", 2000);"); // changes input field; changes focus to var handler
      response.println("  }");
      response.println("}");
      response.println("");      
      response.println("");      

      String ElementInnerPageSpacer = "/syteto/webadmininterface/htdocs/XXXXXX.gif";
      String ElementCloseImage      = "/syteto/webadmininterface/htdocs/close.gif";


      String outputLogo = "";
      outputLogo = "/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif";
	
      response.println("// -->");
      response.println("</script>");


      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

      // Clicking the logo opens the About popup through PopupWindowAboutProxySniffer.
      response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\""+outputLogo+"\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");		
      
      
      response.println("<TD NOWRAP><IMG SRC=\""+ElementInnerPageSpacer+"\" WIDTH="+"40"+" HEIGHT=1 BORDER=0></TD>");
      
      // Same text as the page TITLE, shown as the visible heading.
      response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: "+"Arial, Helvetica"+"\"><B>Item "+displayIndex+": HTTP Response Content</B></FONT></TD>");

      // right side: close button
      response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
      // A nested two-row table puts the close icon above its "Close" caption. Spacer cells 8
      // pixels wide keep the two rows aligned.
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");

      // close button keyword
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\""+ElementCloseImage+"\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");

      response.println("<TD><IMG SRC=\""+ElementInnerPageSpacer+"\" WIDTH=8 HEIGHT=1></TD>");
      response.println("</TR>");

      response.println("<TR><TD COLSPAN=2><IMG SRC=\""+ElementInnerPageSpacer+"\" WIDTH=1 HEIGHT=2></TD></TR>");
      response.println("<TR>");

      // A tiny font size and line height keep the caption close under the icon.
      response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: "+"Arial, Helvetica"+"\">Close</FONT></TD>");


      response.println("<TD><IMG SRC=\""+ElementInnerPageSpacer+"\" WIDTH=8 HEIGHT=1></TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("</TD>");

      // Ends the title bar table opened before the logo cell.
      response.println("</TR></TABLE>"); // embedded table with left/right sections ends
	  response.println("<HR SIZE=1>");

	  // A spacer 10 pixels high separates the rule from the toolbar that execute writes next.
	  response.println("<IMG SRC=\""+ElementInnerPageSpacer+"\" WIDTH=1 HEIGHT=10><BR>");

	}

    /**
     * Pairs with htmlHeader and must be the last output.
     */
    private void htmlFooter(HttpResponse response) {		
	    response.println("</BODY>");
	    response.println("</HTML>");
	}

}
