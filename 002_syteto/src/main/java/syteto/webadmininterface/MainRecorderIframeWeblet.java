/*
 * Builds the HTML page for the admin interface's data frame, which shows the recorded data records
 * fetched from the proxy sniffer engine over a ProxyAdminNetCmd connection. A request first
 * applies its side effects (a collapse toggle, cleanup of page-break actions and, on request, a
 * plug-in update), then reads the record vector once and uses that same snapshot for every later
 * section. The page holds JavaScript popup helpers, up to three warning boxes, an optional quick
 * start panel and the record table from SssiGetRecordVector. It ends with scripts that refresh the
 * parent frame's pie chart and scroll to a remembered item. The two private helpers encode filter
 * state into the hidden fields of the plug-in update form, so a resubmitted form rebuilds the same
 * view.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.Base64Encoder;

import java.util.Vector;

//-----------------------------
// MainRecorderIframeWeblet
//-----------------------------
// This servlet is called by the main menu to generate the main data frame.
//

public class MainRecorderIframeWeblet implements HttpdWebletInterface
{

	/**
	 * Writes the whole response in one pass, in document order, so the sections below must stay in
	 * the order they appear in the page. The method opens its own connection to the engine at
	 * WebAdmin.adminHost and WebAdmin.adminPort for each call, and all engine state it changes
	 * goes through that connection before the record vector is read. Exceptions from the engine
	 * calls or from parameter parsing are not caught here and propagate to the web server.
	 */
	public void execute (HttpRequest req, HttpResponse res, HttpdProperties h) throws Exception
	{
		// The key is read once and used twice more: as a null guard here, and later for the quick
		// start check and for the record table output.
		Key   sk        = ProxySnifferSettings.key;
		// Without a key, only an empty page is returned. No engine connection is opened, and no
		// parameters are read.
		if (sk == null)
			{
            	res.println("<HTML>");
            	res.println("<HEAD>");
            	res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
            	res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
            	res.println("</HEAD>");
            	res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", req));
            	res.println("</BODY>");
            	res.println("</HTML>");
            	return;
	        }
		// Every engine call in this request goes through this one command object. Changes made
		// through it (collapse, cleanup, plug-in update) take effect before or after the record
		// vector is read, as the order of calls below decides.
		ProxyAdminNetCmd  ctrl      = new ProxyAdminNetCmd (WebAdmin.adminHost, WebAdmin.adminPort);
		// viewMode selects the table generator further down. It is compared without regard to
		// case, and a value other than the two names produces no record table.
		String  viewMode            = req.getParameterString ("viewMode");   		// "recorder" or "compiler"
		// A filter counts as active only when its parameter parses to exactly 1. The same encoding
		// is written back by booleanToInt in the update form, so a filter keeps its state across
		// that round trip.
		boolean filterBinary        = (req.getParameterAsInt ("filterBinary") == 1);
		boolean filterCache         = (req.getParameterAsInt ("filterCache") == 1);
		boolean filterError         = (req.getParameterAsInt ("filterError") == 1);
		boolean filterNoRedirections = (req.getParameterAsInt ("filterNoRedirections") == 1);
		boolean filterNoHtmlText    = (req.getParameterAsInt ("filterNoHtmlText") == 1);
		// filterHost is passed on unchanged to the table generator, and it is echoed into the
		// update form only after htmlEscape.
		String filterHost           = req.getParameterString ("filterHost");
		// -1 marks "no collapse toggle in this request". Because of it, the anchor jump near the
		// end of the page is only emitted when a toggle happened.
		int collapseIndex = -1;
		// The collapse state is changed only when the parameter is present, whatever its value.
		// The value 1 collapses the page break at cIndex and any other value expands it. For
		// example, collapse=1&cIndex=7 collapses break 7 and later scrolls the frame to anchor
		// index7.
		if (req.getParameter("collapse") != null)
		{
			boolean collapse = (req.getParameterAsInt ("collapse") == 1);
			collapseIndex  = req.getParameterAsInt("cIndex");
			ctrl.setCollapsedPageBreak(collapseIndex, collapse);
		}
		// do some safe cleanup of old action setting
		ctrl.cleanupPageBreakActions();
		// get data record vector from the proxy sniffer engine
		Vector recordVector = ctrl.getRecordVector();
		// start html header
        res.println("<HTML>");
        // The same head as in the no-key branch, so both pages load the same stylesheet and
        // character set.
        res.println("<HEAD>");
        res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        res.println("</HEAD>");
        // start html-body
        res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", req));
        // write start of javascript popup functions
        res.println("<script type=\"text/javascript\">");
        // Every popup helper below assigns its window to the page-global variable F. Calls from
        // generated links or from the record table (such as javascript:PopupUsersGuide()) rely on
        // these function names staying unchanged.
        res.println("<!--");
        // popup delete-page function
        res.println("function PopupWindowDeletePage(dataRecordId) {");
        // Helpers that open a named window such as MainMenuDeletePage reuse that window when it is
        // already open. The helpers that take params expect the caller to pass a query string
        // starting with '?'.
        res.println("F = window.open(\"/syteto/webadmininterface/PopupDeletePageWeblet?startDataRecordId=\" + dataRecordId, \"MainMenuDeletePage\", \"width=580,height=600,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup delete-url function
        res.println("function PopupWindowDeleteUrl(dataRecordId) {");
        res.println("F = window.open(\"/syteto/webadmininterface/PopupDeleteUrlWeblet?startDataRecordId=\" + dataRecordId, \"MainMenuDeleteUrl\", \"width=835,height=530,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup manage item function
        res.println("function PopupWindowManageItem(index) {");
        res.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet?index=\" + index, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup page-break screenshot function
        res.println("function PopupWindowPageBreakScreenshot(params) {");
        res.println("F = window.open(\"/syteto/webadmininterface/PopupPageBreakScreenshotWeblet\" + params, \"PageBreakScreenshot\", \"width=730,height=480,resizable=yes,scrollbars=yes\");");
        res.println("}");
		// popup manage url item function
        res.println("function PopupWindowManageUrlItem(dataRecordId) {");
        res.println("  F = window.open(\"/syteto/webadmininterface/PopupManageUrlItemWeblet?dataRecordId=\" + dataRecordId, \"ManageUrlItem\", \"width=580,height=310,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup manage max acceptable response time function
        res.println("function PopupWindowManageMaxAcceptableResponseTime(dataRecordId) {");
        res.println("  F = window.open(\"/syteto/webadmininterface/PopupManageMaxAcceptableResponseTimeWeblet?dataRecordId=\" + dataRecordId, \"ManageMaxAcceptableResponseTime\", \"width=820,height=310,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup manage item detail function
        res.println("function PopupWindowManageItemDetail(params) {");
        res.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet\" + params, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup data record times function
        res.println("function PopupDataRecordTimes(params) {");
        res.println("F = window.open(\"/syteto/webadmininterface/PopupDataRecordTimesWeblet\" + params, \"DataRecordTimes\", \"width=700,height=325,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup window to show item details
        res.println("function PopupWindowItemDetails(params) {");
        res.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup window to modify the content test
        res.println("function PopupModifyContentTest(params) {");
        res.println("F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=765,resizable=yes,scrollbars=yes\");");
        res.println("}");
        // popup window of the GCL web site
        res.println("function PopupGCL() {");
        // The external target is Base64-encoded for a CGI parameter and sent through
        // GenericRedirectWeblet instead of being linked directly. The window name gets the server
        // time in milliseconds appended, so the name differs from one page render to the next.
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.cloud-portal.example") + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // popup window to show the cloud offer
        res.println("function PopupCloudOffer() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/ec2-pricing") + "\", \"PrxGcl" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // popup window to show the Cloud handbook
        res.println("function PopupCloudHandbook() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/en/doc/GeneratingLoadFromTheCloudEN.pdf") + "\", \"PrxCloudHandbook" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // popup window to show the Firefox Recording Extension Handbook
        res.println("function PopupFirefoxRecordingExtensionHandbook() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/en/doc/FirefoxRecordingExtension1.pdf") + "\", \"PrxRecordingExtensionHandbook" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // popup window of PDF-Users Guide
        res.println("function PopupUsersGuide() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/en/doc/ProxySnifferUsersGuideV46En.pdf") + "\", \"PrxUsersGuide" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // Opens a separate document through the same redirect pattern, with its own timestamped
        // window name.
        res.println("function PopupHandlingOfDynamicallyExchangedSessionParameters() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/en/doc/HandlingDynamicSessionParameterEN.pdf") + "\", \"PrxHandlingOfDynamicallyExchangedSessionParameters" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // popup windows with links to other web sites
        res.println("function PopupProxySnifferPurchase() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/purchase_en.html") + "\", \"PrxPurchase" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // The three helpers below use the same redirect and naming pattern as the documentation
        // popups above.
        res.println("function PopupProxySnifferUnlimitedEC2() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example/ec2.html") + "\", \"PrxUnlimitedEC2" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        res.println("function PopupProxySnifferWebSite() {");
        res.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.vendor-site.example") + "\", \"PrxWebsite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        res.println("}");
        // write end of javascript popup functions
        res.println("// -->");
        res.println("</script>");
        // check and update load test plug-ins?
        if (req.getParameterAsInt ("updatePlugins") == 1)
        {
        	// The plug-in update runs before the update check further down. That check reads the
        	// handler again through ctrl and therefore sees the handler that was written back here
        	// in the same request.
        	ProxySnifferVarSourceHandler vsh = ctrl.getVarSourceHandler();
        	// The handler is modified in place. It only takes effect in the engine once it is sent
        	// back on the next line.
        	CheckUpdatedLoadtestPlugins.doVarSourceHandlerUpdate(vsh);
        	// Without this write-back, the update would be lost, because the handler is a local
        	// object fetched over the admin connection.
        	ctrl.setVarSourceHandler(vsh);
        }
		// check whether the first recorded HTTP/S request transmits a cookie
		// and display a warning if this is the case
		if (recordVector.size() > 0)
		{
			// Only the first record that is of data type 10 and carries an HTTP request is
			// examined. Both branches below break, so later records are never checked, and a
			// vector without such a record produces no warning.
			for (int i=0; i<recordVector.size(); i++)
			{
				// Records are read by index from the snapshot taken before the header. Records
				// added to the engine meanwhile are not seen on this page.
				ProxyDataRecord rec = (ProxyDataRecord)recordVector.elementAt(i);
				if ((rec.getDataType() == 10) && (rec.hasHttpRequest()))
				{
					// The header name is passed in lower case. A non-null result means the first
					// recorded request already sent a cookie, which the generated test cannot
					// reproduce from an empty cookie store.
					if (rec.getHttpRequest().getHeaderField("cookie") != null)
					{
						// show a new table that indicates a cookie problem
						res.println("&nbsp;<BR><CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
						// The warning is a bordered outer table holding a borderless two-column
						// table: labels on the left and text on the right.
						res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
						res.println("<TR>");
						res.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
						res.println("<TD NOWRAP VALIGN=TOP><B>The first recorded HTTP/S request transmits a cookie <FONT COLOR=\"RED\">to</FONT> the web server.</B><BR>");
						res.println("The execution of the generated load test program may fail because the simulated users are starting with an empty cookie store.<BR>");
						res.println("All cookies should first be received from a web server response before they are used in succeeding requests.</TD>");
						res.println("</TR>");
						res.println("<TR>");
						res.println("<TD COLSPAN=2>&nbsp;</TD>");
						res.println("</TR>");
						res.println("<TR>");
						res.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Advice:</FONT></B>&nbsp;&nbsp;</TD>");
						res.println("<TD NOWRAP VALIGN=TOP>Proceed as follows:<BR>");
						// The one-pixel-wide, six-pixel-high image serves only as vertical spacing
						// between the advice steps.
						res.print  ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
						res.print  ("1. Stop the recording of your web surfing session and delete (reset) all recorded data.<BR>");
						res.print  ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
						res.print  ("2. Clear all cookies in the web browser and clear also the web browser cache. &sup1;<BR>");
						res.print  ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
						res.print  ("3. Start recording again and repeat the recording of your web surfing session from scratch.<BR>");
						res.print  ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
						res.print  ("&sup1;&nbsp;&nbsp;<SPAN class=\"smallFormText\">If you are using Microsoft Internet Explorer (IE), you have additionally to close all web browser windows and then to restart the web browser again.<BR>&nbsp;&nbsp;&nbsp;After that, it may be necessary to clear a second time all cookies in the IE web browser.</SPAN>");
						res.println("</TD>");
						res.println("</TR>");
						res.println("<TR>");
						// The note spans both columns and is separated from the advice by a
						// horizontal rule.
						res.println("<TD COLSPAN=2 class=\"smallFormText\"><HR SIZE=1><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>Note: in the unusual case that a cookie is set by the web browser itself (by executing received JavaScript code) - or if you want to predefine a cookie - you can use<BR>the &quot;Cookie Injector&quot; plug-in which can be configured from the &quot;URL Details / Var Handler&quot; menu.</TD>");
						res.println("</TR>");
						res.println("</TABLE>");
						res.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
						// break out of this loop now
						break;
					}
					else
					{
						// break out of this loop now
						break;
					}
				}
			}
		}
		// check HTTP/S requests for invalid/not encoded data (MIME type: "application/x-www-form-urlencoded")
		// and display a warning if this is the case
		if (recordVector.size() > 0)
		{
			// Unlike the cookie check, this scan looks at every type 10 record and stops at the
			// first one whose urlencoded body is invalid. At most one warning is shown however
			// many requests fail.
			for (int i=0; i<recordVector.size(); i++)
			{
				ProxyDataRecord rec = (ProxyDataRecord)recordVector.elementAt(i);
				if ((rec.getDataType() == 10) && (rec.hasHttpRequest()))
				{
					syteto.proxysniffer.HttpRequest httpRequest = rec.getHttpRequest();
					// A null content type skips the record. The comparison ignores case, but a
					// content type with parameters appended (for example a charset) does not match
					// and is not checked.
					String contentType = httpRequest.getContentType();
					if ((contentType != null) && (contentType.equalsIgnoreCase("application/x-www-form-urlencoded")))
					{
						// check the content data
						byte[] contentData = httpRequest.getContent();
						// Empty or missing bodies are never reported as invalid.
						if ((contentData != null) && (contentData.length > 0))
						{
							// The validation is shared with the popup that edits request content,
							// so this page and that editor apply the same rule.
							if (DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded(contentData) == false)
							{
								// data is invalid --> show a warning message
								res.println("&nbsp;<BR><CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
								res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
								res.println("<TR>");
								res.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
								// The reported number is the zero-based index i into the record
								// vector. For example, if the third record is the first invalid
								// one, the text names item 2.
								res.println("<TD NOWRAP VALIGN=TOP>This recorded web session contains <B>invalid content data in one or more HTTP(S) requests starting from the recorded item number " + i + "</B>.<BR>");
								res.println("<B><FONT COLOR=\"RED\">The execution of the load test may fail</FONT></B> for this reason.<BR>");
								res.println("&nbsp;<BR>");
								res.println("The MIME type <B>application/x-www-form-urlencoded</B> requires that all transmitted data <B>must be send in URL encoded data format</B>.<BR>");
								res.println("Please modify the corresponding request content data manually. Use either URL encoded data or choose a content type other than<BR>");
								res.println("application/x-www-form-urlencoded. See RFC 1738, section 2.2 for further information.<BR>");
								res.println("&nbsp;<BR>");
								res.println("<B><FONT COLOR=\"RED\">It is also recommended that you fix this compatibility bug inside your web application and/or inside your technical web client.</FONT></B></TD>");
								res.println("</TR>");
								res.println("</TABLE>");
								res.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
								// break out of this loop now
								break;
							}
						}
					}
				}
			}
		}
		// check and show information about updated load test plug-ins
		if (recordVector.size() > 0)
		{
			// Checked only when records exist, and the handler is read fresh from the engine,
			// after any update applied earlier in this request.
			CheckUpdatedLoadtestPlugins chkPlugins = new CheckUpdatedLoadtestPlugins(ctrl.getVarSourceHandler());
			if (chkPlugins.needUpdate())
			{
				res.println("&nbsp;<BR><CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
				res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
				res.println("<TR>");
				res.println("<TD NOWRAP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
				res.println("<TD NOWRAP COLSPAN=3><B>updates for one ore more load test plug-ins are available</B></TD>");
				res.println("</TR>");
				res.println("<TR>");
				res.println("<TD>&nbsp;</TD>");
				res.println("<TD NOWRAP>It is recommended to update the current web session with the new plug-in classes:</TD>");
				res.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
				res.print  ("<TD NOWRAP>");
				// The form posts back to this weblet's own request path. The escaped path keeps a
				// quote or angle bracket from ending the attribute early.
				res.println("<FORM style=\"display: inline\" ACTION=\"" + htmlEscape(req.getRequest()) + "\" METHOD=\"POST\">");
				// Every current view setting is repeated as a hidden field, so the page rebuilt
				// after the update shows the same mode and filters. A setting left out here would
				// reset on submit.
				res.println("<INPUT TYPE=HIDDEN NAME=\"viewMode\" VALUE=\"" + htmlEscape(viewMode) + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"filterBinary\" VALUE=\"" + booleanToInt(filterBinary) + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"filterCache\" VALUE=\"" + booleanToInt(filterCache) + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"filterError\" VALUE=\"" + booleanToInt(filterError) + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"filterNoRedirections\" VALUE=\"" + booleanToInt(filterNoRedirections) + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"filterNoHtmlText\" VALUE=\"" + booleanToInt(filterNoHtmlText) + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"filterHost\" VALUE=\"" + htmlEscape(filterHost) + "\">");
				// This field triggers the update branch near the top of execute on the next
				// request.
				res.println("<INPUT TYPE=HIDDEN NAME=\"updatePlugins\" VALUE=\"1\">");
				res.println("<INPUT TYPE=SUBMIT VALUE=\"Update Plug-ins\" class=\"smallFormText\">");
				res.println("</FORM>");
				res.println("</TD>");
				res.println("</TR>");
				res.println("</TABLE>");
				res.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
			}
		}
		// show Quick Start Guide?
		if ((sk.isOnlyDemo() == true) && (recordVector.size() == 0))
		{
			// The quick start panel appears only for a demo-only key and an empty recording. Once
			// anything has been recorded, this branch is skipped even for a demo key.
			res.println("<CENTER><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=1070 style=\"margin-top:10px;margin-left:10px\">");
			// The two images fix the column widths at 540 and 500 pixels inside the 1070-pixel
			// table.
			res.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=540 HEIGHT=1 BORDER=0></TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=500 HEIGHT=1 BORDER=0></TD></TR>");
			res.println("<TR>");
			res.println("<TD VALIGN=TOP style=\"padding-top:10px\">");
			res.println("<SPAN style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Quick Start Instructions</B><B> - Please do not click on any hyperlink in the following instructions during recording of a Web surfing session.<BR>The documentation is also installed on your local system.</B></SPAN><BR><OL style=\"margin-top:6px; padding-top:0px; margin-bottom:10px\">");
			// The links in the steps call the popup helpers defined in the script block above.
			res.println("<LI style=\"padding-top:5px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Record your Web surfing session</B>. The easiest way of doing this is to use the Firefox Web Browser in combination with the &quot;Firefox Recording Extension&quot;: <A HREF=\"javascript:PopupFirefoxRecordingExtensionHandbook()\" style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">Handbook (PDF)</A>. Note that you should enter Page Break comments during your recording.</LI>");
			res.println("<LI style=\"padding-top:8px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Delete or filter-out all unwanted URL calls</B> from your recorded Web surfing session. For example, you should delete all calls to Google Analytics because you just want to stress your Web application, not Google Analytics. See <A HREF=\"javascript:PopupUsersGuide()\" style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">User's Guide (PDF)</A>, chapter 4.2 &quot;Reviewing the Recorded Web Surfing Session&quot;.</LI>");
			res.println("<LI style=\"padding-top:8px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Check whether &quot;dynamically-exchanged session parameters&quot; are used</B> or not used by the stressed Web application. This is can be done by calling the Var Finder menu. Please read the documentation about the <A HREF=\"javascript:PopupHandlingOfDynamicallyExchangedSessionParameters()\"style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">Handling of &quot;Dynamically-Exchanged Session Parameters&quot; (PDF)</A> and follow the instructions. Note that your load test may fail if you miss this step.</LI>");
			res.println("<LI style=\"padding-top:8px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Save your recorded Web surfing session. After that generate the load test program and execute the load test</B>. See <A HREF=\"javascript:PopupUsersGuide()\" style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">User's Guide (PDF)</A>, chapter 4.1 &quot;Saving the Recorded Web Surfing Session&quot; and chapter 4.3 &quot;Executing a First Load Test&quot;. Detailed information is provided in chapter 8 and chapter 9.</LI>");
			res.println("</OL>");
			res.println("</TD>");
			res.println("<TD style=\"padding-left:30px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FreeEditionDeleteUrlInfo.gif\" WIDTH=500 HEIGHT=100 BORDER=0 TITLE=\"Delete unwanted URL calls\"><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/FreeEditionVarHandlerInfo.gif\" WIDTH=500 HEIGHT=233 BORDER=0 style=\"margin-top:6px\" TITLE=\"Handle dynamically-exchanged session parameters\"></TD>");
			res.println("</TR>");
			res.println("</TABLE></CENTER>");
			res.println("<HR SIZE=1>");
			// The comparison table uses CSS classes from the stylesheet loaded in the head.
			res.println("<CENTER><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 class=\"blackBorderTable\" style=\"margin-top:8px;margin-bottom:2px\">");
			res.println("<TR>");
			res.println("<TD NOWRAP class=\"blackBorderBgOrange\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Functionality</B></TD>");
			res.println("<TD NOWRAP class=\"blackBorderBgOrange\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Free Edition</B></TD>");
			res.println("<TD NOWRAP class=\"blackBorderBgBlue\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Professional Edition</B></TD>");
			res.println("</TR>");
			res.println("<TR>");
			res.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\">Maximum number of simulated web users</TD>");
			res.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Max. 20 VU local</B>&nbsp;&nbsp;<FONT COLOR=\"RED\">[+ 100..20,000 VU from Cloud &sup2;]</FONT></TD>");
			res.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>200..200,000 VU local</B> &sup1;&nbsp;&nbsp;<FONT COLOR=\"RED\">[+ 100..200,000 VU from Cloud &sup2;]</FONT></TD>");
			res.println("</TR>");
			res.println("<TR>");
			res.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\">Maximum run duration per load test job</TD>");
			res.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Max. 10 minutes local</B>&nbsp;&nbsp;<FONT COLOR=\"RED\">[+ unlimited load test duration from Cloud &sup2;]</FONT></TD>");
			res.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>unlimited load test duration (local &amp; Amazon)</B></TD>");
			res.println("</TR>");
			res.println("<TR>");
			// The info icon links open through the purchase and cloud offer helpers, so they leave
			// via the redirect weblet like the other external links.
			res.println("<TD NOWRAP class=\"foot\" style=\"color:#444444; padding-top:10px\" COLSPAN=3>&sup1; Professional Edition only: Local GUI licenses and licenses for local load generators can be purchased for fixed license fee per year, or for an infinite time (permanent license) <A HREF=\"javascript:PopupProxySnifferPurchase()\" TITLE=\"Further Information (external link)\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A> .</TD>");
			res.println("</TR>");
			res.println("<TR>");
			res.println("<TD NOWRAP class=\"foot\" style=\"color:#444444; padding-top:3px\" COLSPAN=3>&sup2; Free Edition and Professional Edition: Cloud-based load generators can be rented in the following Amazon Data Centers (EC2): US East (Virginia), US West (Oregon), US West (N. California), EU (Ireland),<BR>&nbsp;&nbsp;&nbsp;Asia Pacific (Singapore), Asia Pacific (Tokyo) and South America (Sao Paulo) <A HREF=\"javascript:PopupCloudOffer()\" TITLE=\"Further Information (external link)\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A> .</TD>");
			res.println("</TR>");
			res.println("</TABLE></CENTER>");
		}
		// generate data frame for recorded data records
		StringBuffer buf = new StringBuffer(4096);
		// The two checks are independent ifs. A mode matches at most one of them, and an unknown
		// mode leaves the buffer empty.
		if (viewMode.equalsIgnoreCase("recorder"))
		{
			buf.append(SssiGetRecordVector.doRecorderOutput(req, viewMode, recordVector, filterBinary, filterCache, filterError, filterNoRedirections, filterNoHtmlText, filterHost, sk));
		}
		// Both generators receive the same snapshot, filters and key. Only the kind of table
		// produced differs.
		if (viewMode.equalsIgnoreCase("compiler"))
		{
			buf.append(SssiGetRecordVector.doCompilerOutput(req, viewMode, recordVector, filterBinary, filterCache, filterError, filterNoRedirections, filterNoHtmlText, filterHost, sk));
		}
		res.print(buf.toString());
		// now draw new pie-chart with MIME-type url response times
		res.println("<script type=\"text/javascript\">");
		res.println("<!--");
		// The script sets the image source of the element MainMenuPieChart in the parent document.
		// The current time in the jtsp parameter makes the URL differ on every render, so the
		// image is fetched again rather than taken from the browser cache.
		res.println("parent.document.getElementById('MainMenuPieChart').src='/syteto/webadmininterface/WebAdminPreviewResponseTimePerMimeTypeImageWeblet?D=42&LB=10&TB=1&BB=1&RB=140&jtsp=" + (System.currentTimeMillis()) + "';");
		res.println("// -->");
		res.println("</script>");
		// auto-positioning to the last collapsed item
		if (collapseIndex != -1)
		{
			// Runs only after a collapse toggle in this request, to scroll back to the item that
			// was clicked.
			res.println("<script type=\"text/javascript\">");
			res.println("<!--");
			// The anchor name is index followed by the number, for example #index7 when cIndex was
			// 7. It relies on the record table writing anchors with that naming.
			res.println("window.location.href = \"#index" + collapseIndex + "\";");
			res.println("// -->");
			res.println("</script>");
		}
		// auto-positioning to a stored item position
		int storedPosition = WebAdminHashtable.getInt("MainRecorderIframePosition", -1);
		// The stored position is used once. It is removed before the script is written, so a
		// reload of the frame does not jump again.
		if (storedPosition >= 0)
		{
			// remove the stored position and jump to it after 1 second
			WebAdminHashtable.removeAttribute("MainRecorderIframePosition");
			res.println("<script type=\"text/javascript\">");
			res.println("<!--");
			// When both scripts are present, the delayed jump runs after the collapse jump and
			// decides the final scroll position.
			res.println("function jumpLater() { ");
			res.println("window.location.href = \"#index" + storedPosition + "\";");
			res.println("}");
			// The jump is delayed by 1000 milliseconds. The string argument is evaluated in the
			// frame's global scope, where jumpLater is defined.
			res.println("window.setTimeout(\"jumpLater()\", 1000);");
			res.println("// -->");
			res.println("</script>");
		}
		// end html-body
        res.println("</BODY>");
        // Closes the body opened by SssiGetHtmlBody.htmlBody, in the same way as the no-key page.
        res.println("</HTML>");
	}

	//----------------------------------------------------------------
	// small local helper function: convert boolean value to int value
	//----------------------------------------------------------------
	
	private static int booleanToInt(boolean v)
	{
		// Maps true to 1 and false to 0, the same values the filter parameters are compared
		// against when read at the top of execute.
		if (v)
		{
			return 1;
		}
		return 0;
	}

	//----------------------------------------------------------------
	// small local helper function: escape a value for an HTML attribute
	//----------------------------------------------------------------

	private static String htmlEscape(String v)
	{
		// String.valueOf turns a null argument into the text null, so a missing parameter is
		// rendered as that word and does not throw.
		String s = String.valueOf(v);
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped a second time. For example, a"b<c becomes a&quot;b&lt;c. Single quotes are left
		// as they are, so the result is meant only for double-quoted attributes.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

// end of class
