/*
 * Serves a popup page that searches every item held in the session's display list, either as plain
 * text across HTTP headers and bodies or, when AMF data is present, by AMF element name and value.
 * execute reads the form parameters, loads the item list through DisplayListCache, writes the page
 * head, then one or two search forms, then the results of whichever search was submitted, then the
 * footer. A text search asks each DisplayListCacheItem for its matches and prints one row per
 * match, up to MAX_MATCH in total. An AMF search decodes each AMF request or response body in
 * displayAmfSearchResult and lists the matching simple elements. The search text is stored in
 * WebAdminHashtable under a fresh key, and links carry that key so the detail and extractor popups
 * can read the same text back.
 */
package syteto.webadmininterface;

import syteto.amf.AmfBodies;
import syteto.amf.AmfData;
import syteto.amf.AmfFlatMapElement;
import syteto.amf.AmfTreeFlatMap;
import syteto.amf.AmfUnsupportedTypeException;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Weblet behind the search popup; it keeps no per-request state in fields, so everything it needs
 * comes from the request, the session cache and WebAdminHashtable.
 */
public class PopupSearchRecordedDataWeblet implements HttpdWebletInterface {

	/**
	 * Cap on the total number of match rows printed over all items in one text search; the 2001st
	 * match ends the search and triggers the "aborted" message.
	 */
	private static final int MAX_MATCH = 2000;

	/**
	 * Builds the whole page in one pass: forms first, so they show on every call, then the text
	 * results if action is "search", then the AMF results if amfAction is "searchAmf".
	 */
	public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties httpdProperties) throws Exception {

		// Empty when the popup is first opened; the text form posts a hidden action of "search",
		// which switches the flag handling below and turns on the result section.
		String action = request.getParameterString("action");
		final String proposeNewJavaVarName = request.getParameterString("proposeNewJavaVarName");

		String searchText = request.getParameterString("searchText").trim();

		// The sources override each other in order: a Base64 value replaces the trimmed text
		// field, and a WebAdminHashtable key, if given, replaces both; neither of the later two
		// values is trimmed.
		if (request.getParameter("searchTextB64") != null) {
			searchText = Base64Decoder.decodeForCGI(request.getParameterString("searchTextB64"));
		}
		if (request.getParameter("searchTextWebAdminHashtableAttributeName") != null) {
			// This is how the result links below come back here or reach other popups: they pass
			// only the hashtable key, not the text itself.
			searchText = WebAdminHashtable.getString(request.getParameterString("searchTextWebAdminHashtableAttributeName"), "");
		}

		URLEncoder.encode(searchText);

		// Defaults used on first open: every area is searched, case is ignored and URL-encoded
		// forms are included.
		boolean matchCase = false;
		boolean includeUrlEncoded = true;
		boolean searchRequestHeader = true;
		boolean searchRequestContent = true;
		boolean searchResponseHeader = true;
		boolean searchResponseContent = true;
		boolean searchNotInReferer = true;
		boolean searchNotInCookie = true;

		// Once the form has been submitted, each flag is true only when its parameter equals 1; a
		// browser sends nothing for an unchecked checkbox, so an unchecked box can no longer fall
		// back to the default.
		if (action.length() != 0) {
			matchCase = request.getParameterAsInt("matchCase") == 1;
			includeUrlEncoded = request.getParameterAsInt("includeUrlEncoded") == 1;
			searchRequestHeader = request.getParameterAsInt("searchRequestHeader") == 1;
			searchRequestContent = request.getParameterAsInt("searchRequestContent") == 1;
			searchResponseHeader = request.getParameterAsInt("searchResponseHeader") == 1;
			searchResponseContent = request.getParameterAsInt("searchResponseContent") == 1;
			searchNotInReferer = request.getParameterAsInt("searchNotInReferer") == 1;
			searchNotInCookie = request.getParameterAsInt("searchNotInCookie") == 1;
		}

		// Blank text cancels the search, but the flags read above are still echoed back into the
		// form.
		if (searchText.length() == 0) {
			action = "";
		}

		// Loads the item list this page searches from the session; both the AMF form check and
		// both searches use this one cache.
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(request);

		// Must come first, as it opens the HTML document and defines the JavaScript functions that
		// the result links call.
		htmlHeader(request, response);

		response.println(xxxImg(1, 10) + "<BR>");

		// Posts back to the same URL, so the next call of this weblet handles the submitted
		// search.
		response.println("<FORM name=\"searchForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"search\">");

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
		response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#EEEEEE\">");

		response.println("<TR><TD BGCOLOR=\"#CCCCCC\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP>&nbsp;<B>Search ASCII Text:</B>&nbsp;&nbsp;</TD>");
		// The current text is written back into the field, so the user can refine it after each
		// search.
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchText\" VALUE=\"" + Lib.toHtmlText(searchText, false)
				+ "\" SIZE=\"65\" MAXLENGTH=\"65536\"></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"matchCase\" VALUE=\"1\"" + checked(matchCase) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Match Case&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"includeUrlEncoded\" VALUE=\"1\"" + checked(includeUrlEncoded) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Include URL-Encoded Values&nbsp;</TD>");
		response.println("</TR></TABLE>");
		response.println("</TD></TR>");

		response.println("<TR><TD>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP ROWSPAN=2 VALIGN=TOP>" + xxxImg(1, 3) + "<BR>&nbsp;Inside:&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchRequestHeader\" VALUE=\"1\"" + checked(searchRequestHeader) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Request Header&nbsp;</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchRequestContent\" VALUE=\"1\"" + checked(searchRequestContent) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Request Content&nbsp;</TD>");
		response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP>" + xxxImg(1, 3) + "<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Not Inside:&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchNotInReferer\" VALUE=\"1\"" + checked(searchNotInReferer) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Referer&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchResponseHeader\" VALUE=\"1\"" + checked(searchResponseHeader) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Response Header&nbsp;</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchResponseContent\" VALUE=\"1\"" + checked(searchResponseContent) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Response Content&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchNotInCookie\" VALUE=\"1\"" + checked(searchNotInCookie) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Cookies&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD></TR>");

		response.println("</TABLE>");
		response.println("</TD>");

		response.println("<TD>" + xxxImg(16, 1) + "</TD>");

		response.println("<TD VALIGN=BOTTOM>");
		response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Search\">");
		response.println("</TD>");

		response.println("</TR></TABLE>");

		response.println("</FORM>");

		response.println(xxxImg(1, 8) + "<BR>");
		// Puts the cursor in the search field as soon as the page loads.
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("document.searchForm.searchText.focus();");
		response.println("// -->");
		response.println("</script>");

		// The AMF form is offered only when the cache reports AMF data; the AMF search itself,
		// further down, runs whenever amfAction asks for it.
		if (displayListCache.containsAmfData()) {
			response.println(xxxImg(1, 4) + "<BR>");

			response.println("<FORM name=\"searchAmfForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.println("<INPUT TYPE=HIDDEN NAME=\"amfAction\" VALUE=\"searchAmf\">");

			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
			response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#CCCCCC\">");
			response.println("<TR>");
			response.println("<TD NOWRAP>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP>&nbsp;<B>Search FLASH/AMF Data</B></TD>");
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");

			response.println("<TD NOWRAP>Element Name:&nbsp;&nbsp;</TD>");
			// The AMF fields echo their own submitted values, which this form posts without the
			// text-search action, so only the AMF search runs.
			response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchAmfName\" VALUE=\""
					+ Lib.toHtmlText(request.getParameterString("searchAmfName").trim()) + "\" SIZE=\"21\" MAXLENGTH=\"8192\"></TD>");
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");

			response.println("<TD NOWRAP>Element Value:&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchAmfValue\" VALUE=\""
					+ Lib.toHtmlText(request.getParameterString("searchAmfValue").trim()) + "\" SIZE=\"21\" MAXLENGTH=\"8192\">&nbsp;</TD>");

			response.println("</TR></TABLE>");

			response.println("</TD>");

			response.println("</TR>");
			response.println("</TABLE>");
			response.println("</TD>");

			response.println("<TD>" + xxxImg(16, 1) + "</TD>");

			response.println("<TD VALIGN=BOTTOM>");
			response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Search\">");
			response.println("</TD>");

			response.println("</TR></TABLE>");

			response.println("</FORM>");

			response.println(xxxImg(1, 8) + "<BR>");
		}

		// Text search; each step below depends on searchText being non-empty, which the earlier
		// reset of action guarantees.
		if (action.equalsIgnoreCase("search")) {
			response.println("<HR SIZE=1>");
			if (request.getParameterString("warning").length() > 0) {
				response.println("&nbsp;<B><FONT COLOR=\"RED\">Warning: " + Lib.toHtmlText(request.getParameterString("warning")) + "</FONT></B><BR>");
			}

			// Earlier search texts are dropped before storing the new one, so the hashtable holds
			// one current entry per prefix; the timestamp suffix makes the key new for each
			// search.
			WebAdminHashtable.removeAttributeStartsWith("searchOverallSearchTextId");
			String searchOverallSearchTextWebAdminHashtableAttributeName = "searchOverallSearchTextId_" + System.currentTimeMillis();
			WebAdminHashtable.putString(searchOverallSearchTextWebAdminHashtableAttributeName, searchText);

			// A second entry stores the URL-encoded text, which the extractor link uses when a
			// match was found in encoded form.
			WebAdminHashtable.removeAttributeStartsWith("searchOverallSearchTextEncodedValueId");
			String searchOverallSearchTextEncodedValueWebAdminHashtableAttributeName = "searchOverallSearchTextEncodedValueId_" + System.currentTimeMillis();
			WebAdminHashtable.putString(searchOverallSearchTextEncodedValueWebAdminHashtableAttributeName, URLEncoder.encode(searchText));

			int matchCount = 0;
			DisplayListCacheItem[] displayListCacheItems = displayListCache.getItemList();

			// count numbers the items that had at least one match, used only to pick the spacing
			// above each item block; matchCount counts individual matches for the cap and the
			// total.
			int count = 0;
			// Starts true and is only ever set to false, by request-side matches; while it is
			// true, response-content matches get the variable extractor link.
			boolean searchResultIsNotInRequest = true;
			for (int i = 0; i < displayListCacheItems.length; i++) {
				// Case sensitivity is passed negated, since the item's search takes the opposite
				// sense of matchCase; the other flags pass through unchanged.
				DisplayListCacheSearchResultItem[] displayListCacheSearchResultItems = displayListCacheItems[i].searchText(searchText, !matchCase,
						includeUrlEncoded, searchRequestHeader, searchRequestContent, searchResponseHeader, searchResponseContent, searchNotInReferer,
						searchNotInCookie);
				if (displayListCacheSearchResultItems.length > 0) {
					count++;

					int displayIndex = displayListCacheItems[i].getDisplayIndex();
					String httpMethodAndUrl = displayListCacheItems[i].getProxyDataRecord().getHttpRequest().getHttpMethod() + " "
							+ displayListCacheItems[i].getProxyDataRecord().getHttpRequest().getUrl();
					// The first item block gets a smaller gap because it sits directly under the
					// rule and warning line.
					if (count == 1) {
						response.println(xxxImg(1, 6) + "<BR>");
					} else {
						response.println(xxxImg(1, 16) + "<BR>");
					}
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
					// The item number links to the detail popup with the search-text key, so the
					// detail view can run the same search.
					response.println("<TR><TD NOWRAP>&nbsp;<B>Item&nbsp;<A HREF=\""
							+ detailUrl(displayIndex, "&searchActive=1&searchTextWebAdminHashtableAttributeName="
									+ searchOverallSearchTextWebAdminHashtableAttributeName) + "\" TITLE=\"Display URL Details\">" + displayIndex
							+ "</A>&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText(httpMethodAndUrl, true) + "</B></TD></TR>");
					response.println("</TABLE>");

					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");

					// matchCount is raised before the check, so rows 1 to 2000 print and the
					// 2001st match breaks out with matchCount at 2001.
					for (int k = 0; k < displayListCacheSearchResultItems.length; k++) {
						matchCount++;
						if (matchCount > MAX_MATCH) {
							break;
						}
						response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
						response.println("<TR>");

						response.print("<TD NOWRAP WIDTH=204 BGCOLOR=\"#CCCCCC\">");
						// found types: 1 = request header, 2 = request content, 3 = response header, 4 = response content
						switch (displayListCacheSearchResultItems[k].getFoundType()) {
						case 1:
							searchResultIsNotInRequest = false;
							response.print("&nbsp;" + arrowRedRightImg(detailUrl(displayIndex, null), "HTTP Request Header / URL Details"));
							response.print("&nbsp;Found in Request Header");
							break;
						case 2:
							searchResultIsNotInRequest = false;
							response.print("&nbsp;" + arrowRedRightImg(detailUrl(displayIndex, null), "HTTP Request Content / URL Details"));
							response.print("&nbsp;Found in Request Content");
							break;
						case 3:
							response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(displayIndex, null), "HTTP Response Header / URL Details"));
							response.print("&nbsp;Found in Response Header");
							break;
						case 4:
							// Response-content links carry the search key and, for an encoded
							// match, searchURLencoded=1, so the detail view can locate the match
							// in the body.
							String params = "&searchActive=1&searchTextWebAdminHashtableAttributeName=" + searchOverallSearchTextWebAdminHashtableAttributeName;
							if (displayListCacheSearchResultItems[k].isUrlEncoded()) {
								params += "&searchURLencoded=1";
							}
							response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(displayIndex, params), "HTTP Response Content / URL Details"));
							if (searchResultIsNotInRequest) {
							    String searchOverallSearchTextAttributeName = searchOverallSearchTextWebAdminHashtableAttributeName;
							    // The wizard is given the key of the encoded text when the match
							    // was URL-encoded, since that is the form that appears in the
							    // response body.
							    if (displayListCacheSearchResultItems[k].isUrlEncoded()) {
							    	searchOverallSearchTextAttributeName = searchOverallSearchTextEncodedValueWebAdminHashtableAttributeName;
							    }
							    // Both key and proposed name go through jsStringContent, because
							    // they are placed inside single-quoted JavaScript string literals
							    // in the link.
							    response.print("&nbsp;<A HREF=\"javascript:PopupVarExtractorWizard('" + displayIndex + "','" + jsStringContent(searchOverallSearchTextAttributeName) + "','" + jsStringContent(proposeNewJavaVarName) + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Value to Variable\"></A>");
							}
							response.print("&nbsp;Found in Response Content");
							break;
						default:
							response.print("&nbsp;??? (Type=" + displayListCacheSearchResultItems[k].getFoundType() + ")");
							break;
						}
						response.println("</TD>");
						response.print("<TD NOWRAP WIDTH=80 BGCOLOR=\"#CCCCCC\">");
						response.print("&nbsp;Line " + (displayListCacheSearchResultItems[k].getLineOffset() + 1));
						response.println("</TD>");
						response.print("<TD NOWRAP WIDTH=100  BGCOLOR=\"#CCCCCC\">");
						response.print("&nbsp;Position " + (displayListCacheSearchResultItems[k].getCharOffset() + 1));
						response.println("</TD>");
						response.print("<TD NOWRAP BGCOLOR=\"#CCCCCC\">");
						response.print("&nbsp;<SPAN CLASS=\"smallMonospacedText\">" + displayListCacheSearchResultItems[k].getHtmlTextFragment() + "</SPAN>&nbsp;");
						response.println("</TD>");

						response.println("</TR>");
						response.println("</TABLE>");

					}

				}
				// Repeats the cap check after each item, because the inner break only leaves the
				// match loop of the current item.
				if (matchCount > MAX_MATCH) {
					break;
				}
			}

			// matchCount above MAX_MATCH can only mean the loops were cut off, so that case is
			// reported apart from a normal total.
			if (matchCount == 0) {
				response.println("&nbsp;<B>No Result Found</B>");
			} else if (matchCount > MAX_MATCH) {
				response.println("<P>&nbsp;<B>Search aborted after " + Lib.formatInt(MAX_MATCH) + " results</B>");
			} else if (matchCount == 1) {
				response.println("<P>&nbsp;<B>Total " + matchCount + " Result</B>");
			} else {
				response.println("<P>&nbsp;<B>Total " + matchCount + " Results</B>");
			}

		}


		// AMF search runs on its own flag and needs at least one of name or value; with both
		// empty, nothing at all is printed.
		if (request.getParameterString("amfAction").equalsIgnoreCase("searchAmf")) {
			final String searchAmfName = request.getParameterString("searchAmfName").trim();
			final String searchAmfValue = request.getParameterString("searchAmfValue").trim();
			if (searchAmfName.length() > 0 || searchAmfValue.length() > 0) {
				DisplayListCacheItem[] displayListCacheItems = displayListCache.getItemList();

				response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
				response.println("<TR>");
				response.println("<TD NOWRAP COLSPAN=2><B>Item</B></TD>");
				response.println("<TD NOWRAP><B>AMF ID</B></TD>");
				response.println("<TD NOWRAP><B>AMF Name</B></TD>");
				response.println("<TD NOWRAP><B>AMF Value</B></TD>");
				response.println("</TR>");

				// Sums the rows printed by displayAmfSearchResult for every request and response
				// body, only to decide whether to print the no-result line.
				int matchCount = 0;
				for (int i = 0; i < displayListCacheItems.length; i++) {
					final ProxyDataRecord proxyDataRecord = displayListCacheItems[i].getProxyDataRecord();
					// Only records whose data type is 10 are checked; request and response are
					// tested on their own, so one item can add rows for both.
					if (proxyDataRecord.getDataType() == 10) {
						final syteto.proxysniffer.HttpRequest httpRequest = proxyDataRecord.getHttpRequest();
						if (httpRequest != null) {
							final String requestContentType = httpRequest.getContentType();
							final int contentLength = httpRequest.getContentLength();
							// The content type must equal APPLICATION/X-AMF ignoring case, and the
							// body must be non-empty, before the bytes are decoded.
							if (requestContentType != null && contentLength > 0 && requestContentType.equalsIgnoreCase("APPLICATION/X-AMF")) {
								matchCount += displayAmfSearchResult(request, response, displayListCacheItems[i], true, httpRequest
										.getContent(), searchAmfName, searchAmfValue);
							}
						}

						final syteto.proxysniffer.HttpResponse httpResponse = proxyDataRecord.getHttpResponse();
						if (httpResponse != null) {
							final String responseContentType = httpResponse.getContentType();
							final int contentLength = httpResponse.getContentLength();
							if (responseContentType != null && contentLength > 0 && responseContentType.equalsIgnoreCase("APPLICATION/X-AMF")) {
								matchCount += displayAmfSearchResult(request, response, displayListCacheItems[i], false, httpResponse.getContent(),
										searchAmfName, searchAmfValue);
							}
						}
					}
				}

				response.println("</TABLE>");
				// The table header row is printed even when no row follows, so the message appears
				// under an empty table.
				if (matchCount == 0) {
					response.println("<B>[No Result Found]</B>");
				}
			}
		}

		response.println("<P>");

		htmlFooter(response);

	}

	/**
	 * Writes the document head, the popup JavaScript helpers and the title bar with its Help and
	 * Close icons, ending with a rule above the forms.
	 */
	private void htmlHeader(final HttpRequest request, final HttpResponse response) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Search Overall Visible Items</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		response.println("<script type=\"text/javascript\">");
		response.println("<!--");

		// Brings the popup to the front each time it loads.
		response.println("window.focus();");

		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpSearchOverAllItems.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");

		response.println("");
		// Returns focus to the window that opened the popup, if it is still open, before closing
		// this one.
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");

		response.println("");
		// Called by every link built with detailUrl; params is a query string appended to the
		// detail page URL.
		response.println("function PopupWindowItemDetails(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("");
		// Called by the extractor link; the arguments are joined into the URL as given, so they
		// must already be safe inside a JavaScript string.
		response.println("function PopupVarExtractorWizard(dataRecordDisplayIndex,varExtractorWizardRecordedValueId,proposeNewJavaVarName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizard?displayIndex=\" + dataRecordDisplayIndex + \"&varExtractorWizardRecordedValueId=\" + varExtractorWizardRecordedValueId + \"&javaVarName=\" + proposeNewJavaVarName + \"&assignToAllPattern=1\", \"VarExtractorWizard\", \"width=1024,height=770,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");

		response.println("// -->");
		response.println("</script>");

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Search Overall Visible Items</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");
	}

	/**
	 * Closes the body and document that htmlHeader opened; it must be the last output.
	 */
	private void htmlFooter(final HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * Returns an image tag of the given pixel width and height, used as a fixed-size gap in the
	 * layout.
	 */
	private static String xxxImg(final int width, final int height) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">";
	}

	private static String jsStringContent(final String value) {
		final StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '$') {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.toString();
	}

	/**
	 * Yields the attribute with a leading space, so it can be added straight after the VALUE
	 * attribute of a checkbox.
	 */
	private static String checked(final boolean flag) {
		if (!flag) {
			return "";
		} else {
			return " CHECKED";
		}
	}

	/**
	 * Builds a javascript: link that opens the detail popup for one item; moreParams must begin
	 * with '&' and null adds nothing, so detailUrl(7, "&searchActive=1") yields a call with
	 * '?displayIndex=7&searchActive=1'.
	 */
	private static String detailUrl(final int displayIndex, final String moreParams) {
		String addParams = "";
		if (moreParams != null) {
			addParams = moreParams;
		}
		return "javascript:PopupWindowItemDetails('?displayIndex=" + displayIndex + addParams + "')";
	}

	/**
	 * Wraps the blue left arrow, used for response-side matches, in a link; comment becomes the
	 * image's tooltip.
	 */
	private static String arrowBlueLeftImg(final String url, final String comment) {
		return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + comment
				+ "\"></A>";
	}

	/**
	 * Same as arrowBlueLeftImg but with the red right arrow, used for request-side matches.
	 */
	private static String arrowRedRightImg(final String url, final String comment) {
		return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + comment
				+ "\"></A>";
	}

	/**
	 * Decodes one AMF body, prints a table row for each simple element whose name or value
	 * matches, and returns the number of rows; isRequest only chooses which arrow the row shows.
	 */
	private int displayAmfSearchResult(final HttpRequest httpRequest, final HttpResponse httpResponse, final DisplayListCacheItem displayListCacheItem,
			final boolean isRequest, final byte[] data, final String searchAmfName, final String searchAmfValue) throws Exception {
		try {
			final AmfData amfData = new AmfData(data);
			int matchCount = 0;
			StringBuffer matchResultHtmlRows = new StringBuffer();

			final AmfBodies amfBodies = amfData.getBodies();
			final AmfTreeFlatMap amfTreeFlatMap = new AmfTreeFlatMap(amfBodies);
			final AmfFlatMapElement[] amfFlatMapElements = amfTreeFlatMap.getElements();

			// Sorts the flattened elements by id, so the rows for one body are listed in id order.
			AmfTreeFlatMap.sortById(amfFlatMapElements);

			for (int i = 0; i < amfFlatMapElements.length; i++) {
				// Only simple-typed elements are compared, since only they give a value string to
				// search.
				if (amfFlatMapElements[i].getElement().isSimpleDataType()) {
					int foundName = -1;
					int foundValue = -1;
					// An empty term is not searched and keeps its found position at -1; both tests
					// are case-sensitive substring searches.
					if (searchAmfName.length() > 0) {
						foundName = amfFlatMapElements[i].getKey().indexOf(searchAmfName);
					}
					if (searchAmfValue.length() > 0) {
						foundValue = amfFlatMapElements[i].getElement().getSimpleValueAsString().indexOf(searchAmfValue);
					}
					// A row needs at least one hit, and when both terms are given it needs both;
					// with name "id" and no value, any key containing "id" matches, but with name
					// "id" and value "5" the value must also contain "5".
					if ((foundName != -1 || foundValue != -1)
							&& ((searchAmfName.length() == 0 || searchAmfValue.length() == 0) || (foundName != -1 && foundValue != -1
									&& searchAmfName.length() > 0 && searchAmfValue.length() > 0))) {
						matchCount++;

						matchResultHtmlRows.append("<TR BGCOLOR=\"#CCCCCC\">");
						if (isRequest) {
							matchResultHtmlRows.append("<TD NOWRAP>&nbsp;<A HREF=\"" + detailUrl(displayListCacheItem.getDisplayIndex(), "")
									+ "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0></A>&nbsp;</TD>");
						} else {
							matchResultHtmlRows.append("<TD NOWRAP>&nbsp;<A HREF=\"" + detailUrl(displayListCacheItem.getDisplayIndex(), "")
									+ "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0></A>&nbsp;</TD>");
						}
						matchResultHtmlRows.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"" + detailUrl(displayListCacheItem.getDisplayIndex(), "") + "\">"
								+ displayListCacheItem.getDisplayIndex() + "</A>&nbsp;</TD>");
						matchResultHtmlRows.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + amfFlatMapElements[i].getElement().getId() + "&nbsp;</TD>");
						matchResultHtmlRows.append("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(amfFlatMapElements[i].getKey()) + "&nbsp;</TD>");
						matchResultHtmlRows.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.toHtmlText(amfFlatMapElements[i].getElement().getSimpleValueAsString())
								+ "&nbsp;</TD>");

						matchResultHtmlRows.append("</TR>");
					}
				}
			}

			// Rows are buffered and printed only after the loop, so a body that fails partway
			// through adds no partial rows to the table.
			final String matchResult = matchResultHtmlRows.toString();
			if (matchResultHtmlRows.length() > 0) {
				httpResponse.println(matchResult);
			}

			// The catch treats a body with an AMF type the decoder does not support as having no
			// matches, so the search goes on with the next body; other exceptions pass to the
			// caller.
			return matchCount;
		} catch (AmfUnsupportedTypeException exception) {
			// ignore misinterpreted protocol
			return 0;
		}
	}

}
