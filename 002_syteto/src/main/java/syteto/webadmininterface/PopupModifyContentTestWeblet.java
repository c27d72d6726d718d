/*
 * Serves a popup admin page for editing how one recorded HTTP item's response is verified: the
 * expected status code, the content type, the content test (none, size, or text string), the
 * failure action and the maximum stored content size. execute first loads the item by id through a
 * ProxyAdminNetCmd connection and reads the session's DisplayListCache. It then applies whichever
 * of four posted forms arrived (main form, failure action, max stored size, reset) and sends the
 * changes back through the admin connection. Finally it renders the page from the possibly updated
 * HttpContentTest. Every form posts back to this same weblet with id, displayIndex and the
 * calledFrom flags as hidden fields. The select helpers build option lists in which "[any]" is
 * posted back and becomes -9999 for status codes, while an empty content type becomes null.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds no per-request instance state; everything execute needs arrives as request parameters,
 * from the session cache or from the proxy admin connection.
 */
public class PopupModifyContentTestWeblet implements HttpdWebletInterface {

	private static String TITLE_FONT = "<FONT SIZE=+1 style=\"font-size: 12pt; font-family: Arial, Helvetica\">";

	/**
	 * Icons that mark the request row and the response row in the summary box at the top of the
	 * page.
	 */
	private static String ARROW_BLACK_RIGHT_BIG = "/syteto/webadmininterface/htdocs/arrowBlackRightBig.gif";
	private static String ARROW_BLACK_LEFT_BIG = "/syteto/webadmininterface/htdocs/arrowBlackLeftBig.gif";


	/**
	 * Steps run in a fixed order: read parameters, load the record and cache, write the header,
	 * apply the posted actions, render the forms, write the footer. The header must be written
	 * before any action runs, because the reload scripts the actions print call the
	 * RefreshOpenerLater2 function that the header defines.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {

		// Only the exact value 1 turns the calledFrom flags on. Elsewhere the code treats -1 as
		// "parameter not sent", for example for testMethod and testStringOp1.
		long id = request.getParameterAsLong("id");
		int displayIndex = request.getParameterAsInt("displayIndex");
		boolean calledFromMainRecorderIframe = (request.getParameterAsInt("calledFromMainRecorderIframe")==1 ? true : false);
		boolean calledFromReviewContentTestIframe = (request.getParameterAsInt("calledFromReviewContentTestIframe")==1 ? true : false);


		// retrieve data for current item
		ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		// The record is fetched from the proxy by id; req and htmlTest are the objects the later
		// steps mutate, send back and render, so they are re-read after a reset.
		ProxyDataRecord htmlRecord = admin.getRecordVectorElementById(id);
		syteto.proxysniffer.HttpRequest req = htmlRecord.getHttpRequest();
		HttpContentTest htmlTest = htmlRecord.getHttpContentTest();

		// The cache is filled from the session and supplies the test index, the page the item
		// belongs to, and the status code and content type lists used by the select helpers.
		DisplayListCache cache = new DisplayListCache();
		cache.getFromSession(request);
		// testIndex is used only in the page title and heading written by htmlHeader.
		int testIndex = cache.get(displayIndex).getLoadTestIndex();

		// A result of -1 is shown as page 0, so the heading never prints a negative page number.
		int pageIndex = cache.getItemPageNumber(displayIndex);
		if (pageIndex==-1) pageIndex = 0;
		// This text is kept when getItemPage returns null, meaning no page entry was found for the
		// item.
		String pageComment = "[no page]";
		DisplayListCacheItem listCacheItem = cache.getItemPage(displayIndex);
		if (listCacheItem!=null) {
			 pageComment = listCacheItem.getProxyDataRecord().getHttpPageBreak().getComment();
		}

		// Writes the HTML head, the JavaScript popup and refresh functions, and the title bar
		// before any action output.
		htmlHeader(request, response, id, displayIndex, testIndex);


		// Set only by the hidden field of the failure action form, so a main-form or reset
		// submission never enters this branch.
		boolean applyFailureAction = (request.getParameterAsInt("applyFailureAction")==1 ? true : false);
		if (applyFailureAction==true) {
			int failureAction = request.getParameterAsInt("failureAction");
			// Applies the chosen action to this one item on the proxy side.
			admin.setResponseTestFailureAction(id, failureAction);

			// The bulk variant also updates every other item that matches the selected status code
			// and content type.
			boolean applyFailureActionAll = (request.getParameterAsInt("applyFailureActionAll")==1 ? true : false);
			if (applyFailureActionAll==true) {
				// -9999 stands for any status code. Any text other than "[any]" is parsed with
				// Integer.valueOf, which throws NumberFormatException for non-numeric input, and
				// that exception propagates out of execute.
				int responseCode = -9999;
				if (request.getParameterString("applyAllFailureActionResponseCode").trim().equalsIgnoreCase("[any]")==false) responseCode = Integer.valueOf(request.getParameterString("applyAllFailureActionResponseCode").trim());
				String contentType = request.getParameterString("applyAllFailureActionContentType").trim();
				// The "[--- no content type ---]" option posts an empty value, which becomes null
				// here. "[any]" is passed on as the literal string.
				if (contentType.length()==0) contentType = null;
				admin.setResponseTestFailureActionStatusAndMime(failureAction, responseCode, contentType);
			}

			// Updates the local copy as well, so the page rendered below shows the new action
			// without fetching the record again.
			htmlTest.setFailureAction(failureAction);

			// Refreshes the cached lists after the change. Depending on which window opened the
			// popup, it then prints a script that reloads that opener.
			cache.reloadCacheFromProxySniffer();
			if (calledFromMainRecorderIframe==true) htmlReloadMainWindow(response);
			if (calledFromReviewContentTestIframe==true) htmlReloadReviewContentTestIframe(response);
		}

		// Set only by the hidden field of the max stored content size form.
		boolean applyMaxStoredContentSize = (request.getParameterAsInt("applyMaxStoredContentSize")==1 ? true : false);
		if (applyMaxStoredContentSize==true) {
			long value = request.getParameterAsLong("maxStoredContentSize");
			// The arguments (value, id, 0, null) target this single item. The bulk call below
			// passes id -1 together with a status code and a content type instead.
			admin.setResponseTestMaxStoredContentSize(value, id, 0, null);

			boolean applyMaxStoredContentSizeAll = (request.getParameterAsInt("applyMaxStoredContentSizeAll")==1 ? true : false);
			if (applyMaxStoredContentSizeAll==true) {
				int responseCode = -9999;
				if (request.getParameterString("applyMaxStoredContentSizeAllResponseCode").trim().equalsIgnoreCase("[any]")==false) responseCode = Integer.valueOf(request.getParameterString("applyMaxStoredContentSizeAllResponseCode").trim());
				String contentType = request.getParameterString("applyMaxStoredContentSizeAllContentType").trim();
				if (contentType.length()==0) contentType = null;
				admin.setResponseTestMaxStoredContentSize(value, -1, responseCode, contentType);
			}

			// Keeps the local test in step so the size select below preselects the value just
			// applied.
			htmlTest.setMaxStoredResponseContentSize(value);

			cache.reloadCacheFromProxySniffer();
			if (calledFromMainRecorderIframe==true) htmlReloadMainWindow(response);
			if (calledFromReviewContentTestIframe==true) htmlReloadReviewContentTestIframe(response);
		}

		// Both reset radio values count here: 1 means reset this URL, 2 means reset all matching
		// URLs.
		boolean resetAll = (request.getParameterAsInt("resetAll")>0 ? true : false);


		// Both flags stay false unless the main-form branch below sets them; they are acted on
		// later inside the testMethod block.
		boolean setAllPrimaryToAlternate = false;
		boolean disableMimeTypeTests = false;

		// Only the main form posts update=1. The extra guards keep its field handling from running
		// alongside a failure action or a reset.
		if (request.getParameterAsInt("update")==1 && applyFailureAction==false && resetAll==false) {
			boolean primaryStatusCodeVerification = (request.getParameterAsInt("verifyHttpStatusCode")==1 ? true : false);
			int primaryStatusCode = request.getParameterAsInt("testHttpStatusCode");
			// An unchecked box stores null, which turns status code verification off for this
			// item.
			if (primaryStatusCodeVerification==true) {
				htmlTest.setTestHttpStatusCode(new Integer(primaryStatusCode));
			}
			else {
				htmlTest.setTestHttpStatusCode(null);
			}

			int alternateStatusCode = request.getParameterAsInt("alternateHttpStatusCode");
			// Any value below 100 clears the alternate code; this includes -9999, the value of the
			// blank first option in the alternate select.
			if (alternateStatusCode>=100) {
				htmlTest.setAlternateHttpStatusCode(alternateStatusCode);
			}
			else htmlTest.setAlternateHttpStatusCode(null);

			setAllPrimaryToAlternate = (request.getParameterAsInt("applyAllAlternateToPrimaryHttpStatusCode")==1 ? true : false);


			boolean mimeTypeVerification = (request.getParameterAsInt("verifyMimeType")==1 ? true : false);
			// The content type is uppercased before it is stored. If the box is checked but the
			// text is empty, content type verification is switched off rather than set to an empty
			// value.
			String mimeType = request.getParameterString("testMimeType").trim().toUpperCase();
			if (mimeTypeVerification==true && mimeType.length()!=0) {
				htmlTest.setTestMimeType(mimeType);
			}
			else {
				htmlTest.setTestMimeType(null);
			}

			// Only recorded here; the bulk disable runs later, after the item's own test has been
			// saved.
			disableMimeTypeTests = (request.getParameterAsInt("verifyNoMimeType")==1 ? true : false);

		}

		// The main form posts this from its radio buttons, and the reset form posts a hidden 0.
		// The failure action and max size forms do not send it, so by the -1 convention they skip
		// this whole block.
		int testMethod = request.getParameterAsInt("testMethod");
		if (testMethod!=-1) {
			// Reset requests enter the outer block through their hidden testMethod=0, but this
			// guard keeps them from running the heuristic test; they reach only the reset calls
			// below.
			if (applyFailureAction==false && resetAll==false) {

				switch (testMethod) {
					case 0:  // Apply stored heuristic test
						// Rebuilds the test from the recorded response, using the test's own
						// heuristic.
						htmlTest.applyHeuristicTest(htmlRecord.getHttpResponse());
						break;
					case 1: { // String comparison
							String testString = request.getParameterString("testString");
							// The plain text field takes precedence. Only when it is empty is the
							// string decoded from the matching B64 parameter.
							if (testString.length()==0) {
								String tmp = request.getParameterString("testStringB64");
								testString = new Base64Decoder(tmp, true).processString();
							}
							int op = request.getParameterAsInt("testStringOp1");
							// Defaults to 1, which is the OR option of the testStringOp1 select (2
							// is AND).
							if (op==-1) op = 1;

							String testString2 = request.getParameterString("testString2");
							if (testString2.length()==0) {
								String tmp = request.getParameterString("testString2B64");
								testString2 = new Base64Decoder(tmp, true).processString();
							}

							// The old strings are copied before applyStringTest overwrites them,
							// so the bulk replace can still find other tests that use the old
							// strings.
							String oldTestString = new String(htmlTest.getTestString());
							String oldTestString2 = new String(htmlTest.getTestString2());

							htmlTest.applyStringTest(testString, op, testString2);


							boolean applyAllReplaceString = (request.getParameterAsInt("applyAllReplaceString")==1 ? true : false);
							if (applyAllReplaceString==true) {
								// Replaces the old pair with the new pair in every content test
								// that carries the old strings.
								admin.replaceStringAllHttpContentTests(oldTestString, testString, oldTestString2, testString2);
							}
						}
						break;
					case 2: { // Compare response stream by length +/- percentage deviation.
							// sizeOrVar is what the Size field holds: either a byte count or a
							// variable placeholder of the form {$name}, as rendered further down.
							int deviation = request.getParameterAsInt("testSizeDeviation");
							String sizeOrVar = request.getParameter("sizeOrVar");
							htmlTest.applySizeTest(deviation, sizeOrVar);

							boolean applyAllTestSize = (request.getParameterAsInt("applyAllTestSize")==1 ? true : false);
							if (applyAllTestSize==true) {
								int responseCode = -9999;	// any status code
								if (request.getParameterString("applyAllTestSizeResponseCode").trim().equalsIgnoreCase("[any]")==false) responseCode = Integer.valueOf(request.getParameterString("applyAllTestSizeResponseCode").trim());
								String contentType = request.getParameterString("applyAllTestSizeContentType").trim();
								if (contentType.length()==0) contentType = null;

								// Applies only the deviation to all items that match the status
								// code and content type; each item keeps its own size.
								admin.setSizeAllHttpContentTestsStatusAndMime(deviation, responseCode, contentType);
							}
						}
						break;
					case 3: // Disable content verification
							// Turns off content verification for this item before the optional
							// bulk variant.
							htmlTest.applyNoTest();
							boolean applyAllNoTest = (request.getParameterAsInt("applyAllNoTest")==1 ? true : false);
							if (applyAllNoTest==true) {
								int responseCode = -9999;	// any status code
								if (request.getParameterString("applyAllNoTestResponseCode").trim().equalsIgnoreCase("[any]")==false) responseCode = Integer.valueOf(request.getParameterString("applyAllNoTestResponseCode").trim());
								String contentType = request.getParameterString("applyAllNoTestContentType").trim();
								if (contentType.length()==0) contentType = null;
								admin.disableAllHttpContentTestsStatusAndMime(responseCode, contentType);
							}
						break;
				}
				// The single call that saves this item's edited test, including the status code
				// and content type fields set in the update branch above.
				admin.setHttpContentTest(id, htmlTest);

				// Runs only with the verify box checked, so the posted primary code is one that is
				// actually verified. It gives the posted alternate code to every item whose
				// primary code equals this one.
				if (setAllPrimaryToAlternate==true && request.getParameterAsInt("verifyHttpStatusCode")==1) {
					int searchPrimaryCode = request.getParameterAsInt("testHttpStatusCode");
					int replacePrimaryCode = request.getParameterAsInt("alternateHttpStatusCode");
					admin.applySecondaryStatusForAllPrimaryStatus(searchPrimaryCode, replacePrimaryCode);
				}
			}

			// Disables content type tests on all items whose content type matches the value chosen
			// in the verifyNoMimeTypeValue select.
			if (disableMimeTypeTests) {
				admin.disableAllMimeTypeTests(request.getParameterString("verifyNoMimeTypeValue").trim());
			}

			// Reset value 1 restores this item's default test settings.
			if (request.getParameterAsInt("resetAll")==1) {
				admin.resetSingleHttpResponseTest(id);
			}

			// Reset value 2 restores the defaults on every item that matches the chosen status
			// code and content type, with "[any]" mapped to -9999 as elsewhere.
			if (request.getParameterAsInt("resetAll")==2) {
				String tmp = request.getParameterString("resetAllStatusCode").trim();
				int code;
				String contentType;
				if (tmp.equalsIgnoreCase("[any]")) code = -9999;
				else code = Integer.valueOf(tmp);
				contentType = request.getParameterString("resetAllContentType").trim();
				if (contentType.length()==0) contentType = null;

				admin.resetAllHttpResponseTests(code, contentType);
			}

			// Runs for every request that entered the testMethod block, whether or not anything
			// was changed in it.
			cache.reloadCacheFromProxySniffer();
			if (calledFromMainRecorderIframe==true) htmlReloadMainWindow(response);
			if (calledFromReviewContentTestIframe==true) htmlReloadReviewContentTestIframe(response);

			// The reset calls change only the proxy's copy, not the local htmlTest. The code waits
			// 2000 ms, then re-reads the record so the page renders the reset values.
			if (resetAll==true) {
				Thread.currentThread().sleep(2000);
				htmlRecord = admin.getRecordVectorElementById(id);
				req = htmlRecord.getHttpRequest();
				htmlTest = htmlRecord.getHttpContentTest();
			}
		}


		// The summary box is drawn only when the record has a request; the forms below are drawn
		// in either case.
		if (req!=null) { // TABLE Box 1
			response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD>");  

			// Top Box 1
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
				response.println("<TR>");
				  // The item number links to the item detail popup. The page comment is escaped
				  // with Lib.toHtmlText before it is written into the page.
				  response.println("<TD NOWRAP>&nbsp;<B>Item <A HREF=\"javascript:PopupWindowItemDetails('?displayIndex=" + displayIndex + "')\" TITLE=\"Request & Response Details ... / Var Handler\">" + displayIndex + "</A> on Page #" + pageIndex + ": " + Lib.toHtmlText(pageComment) + "</B></TD>");
				  response.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					 response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
					 response.println("<TD NOWRAP><IMG SRC=\"" + ARROW_BLACK_RIGHT_BIG + "\" WIDTH=16 HEIGHT=15 ALT=\"HTTP Request\"></TD>");
					 response.println("<TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText(req.getHttpMethod()) + " " + Lib.toHtmlText(req.getUrl()) + "</B></TD>");
				  response.println("</TR></TABLE></TD>");
				response.println("</TR>");

				response.println("<TR>");
				  response.println("<TD NOWRAP>&nbsp;</TD>");
				  response.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					 response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
					 response.println("<TD NOWRAP><IMG SRC=\"" + ARROW_BLACK_LEFT_BIG + "\" WIDTH=16 HEIGHT=15 ALT=\"HTTP Response\"></TD>");
					 // One-line response summary built by SssiGetDataRecordDetails.
					 response.println("<TD NOWRAP>&nbsp;<B>" + SssiGetDataRecordDetails.getShortResponse(htmlRecord) + "</B></TD>");
				  response.println("</TR></TABLE></TD>");
				response.println("</TR>");
			response.println("</TABLE>");
			// /Top Box 1

			response.println("</TD></TR></TABLE>");
		} // /TABLE Box 1


		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");

		// The form posts back to this weblet's own path, so the next call to execute applies the
		// submitted values.
		response.println("<FORM NAME=\"mainForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		// Marks the submission as coming from the main form; execute checks this hidden field
		// before handling the status code and content type fields.
		response.println("<INPUT TYPE=HIDDEN NAME=\"update\" VALUE=\"1\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"id\" VALUE=\"" + id + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		// Carries the flag forward so the next request again reloads the right opener window.
		if (calledFromMainRecorderIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromMainRecorderIframe\" VALUE=\"1\">");
		if (calledFromReviewContentTestIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromReviewContentTestIframe\" VALUE=\"1\">");

		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"verifyHttpStatusCode\" VALUE=\"1\""
			+ checked(htmlTest.getTestHttpStatusCode()!=null) + "></TD>");
		// The preselected code is the configured test code, else the originally recorded code,
		// else 200.
		int httpStatusCode = 200;
		if (htmlTest.getTestHttpStatusCode()!=null) httpStatusCode = htmlTest.getTestHttpStatusCode().intValue();
		else if (htmlTest.getOriginalHttpStatusCode()!=null) httpStatusCode = htmlTest.getOriginalHttpStatusCode().intValue();

		// -9999 selects the blank first option of the alternate select when no alternate code is
		// set.
		int alternateCode = -9999;
		if (htmlTest.getAlternateHttpStatusCode()!=null) alternateCode = htmlTest.getAlternateHttpStatusCode().intValue();


		response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		  response.println("<TD NOWRAP><B>Verify HTTP Status Code</B></TD>");
		  response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		  response.println("<TD NOWRAP>" + selectHttpStatusCode(httpStatusCode) + "</TD>");
		  
		  response.println("<TD NOWRAP>&nbsp;&nbsp;<B>OR</B>&nbsp;&nbsp;</TD>");
		  response.println("<TD NOWRAP>" + selectAlternateHttpStatusCode(alternateCode) + "</TD>");
		  response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		  // Focusing the bulk box also checks the verify box, because execute applies the bulk
		  // status change only when verifyHttpStatusCode is 1.
		  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"><INPUT TYPE=CHECKBOX NAME=\"applyAllAlternateToPrimaryHttpStatusCode\" VALUE=\"1\" onFocus=\"document.mainForm.verifyHttpStatusCode.checked=true;\"></TD>");
		  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Approve secondary status code for <B>all</B> URLs with same primary status code&nbsp;&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		

		// The field shows the configured content type, else the recorded one, else nothing. It is
		// uppercased the same way execute stores it.
		String mimeType = "";
		if (htmlTest.getTestMimeType()!=null) mimeType = htmlTest.getTestMimeType().toUpperCase();
		else if (htmlTest.getOriginalMimeType()!=null) mimeType = htmlTest.getOriginalMimeType().toUpperCase();
		response.println("<TR>");
		// The script keeps the two content type checkboxes from both being checked at once.
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"verifyMimeType\" VALUE=\"1\""
			+ checked(htmlTest.getTestMimeType()!=null) + " onFocus=\"document.mainForm.verifyNoMimeType.checked=false;\"></TD>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		  response.println("<TD NOWRAP><B>Verify Content-Type</B></TD>");
		  response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		  response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=46 MAXLENGTH=1024 NAME=\"testMimeType\" VALUE=\"" + Lib.toHtmlText(mimeType) + "\" onFocus=\"document.mainForm.verifyMimeType.checked=true; document.mainForm.verifyNoMimeType.checked=false;\"></TD>");
		
		  response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");		
		  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"><INPUT TYPE=CHECKBOX NAME=\"verifyNoMimeType\" VALUE=\"1\" onFocus=\"document.mainForm.verifyMimeType.checked=false;\"></TD>");
		  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;<B>Disable Content-Type Verification</B> for <B>all</B> URLs with with content type&nbsp;</TD>");

		  // Passing false omits the "no content type" entry. The select preselects the item's own
		  // content type.
		  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectContentType(cache, htmlRecord, "verifyNoMimeTypeValue", "document.mainForm.verifyMimeType.checked=false; document.mainForm.verifyNoMimeType.checked=true;", false) + "</TD>");
		  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");


		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");


		response.println("<TR>");
		// The three testMethod radios appear in the order 3, 2, 1. That makes testMethod[0] the
		// disable option, testMethod[1] the size option and testMethod[2] the string option, and
		// every onFocus script below depends on these indices.
		response.println("<TD NOWRAP ROWSPAN=1 VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"testMethod\" VALUE=\"3\"" + checked(htmlTest.getTestMethod()==3) + " onFocus=\"document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");			
		response.println("<TD NOWRAP HEIGHT=22 BGCOLOR=\"#CCCCCC\">");
		  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP WIDTH=210>&nbsp;" + selectedMarker(htmlTest.getTestMethod()==3) + "<B>Disable&nbsp;Content&nbsp;Verification</B></TD>");


			// Focusing a bulk checkbox selects its own radio button and clears the other two bulk
			// checkboxes, so at most one bulk action is posted.
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyAllNoTest\" VALUE=\"1\" onFocus=\"document.mainForm.testMethod[0].checked=true; document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Disable content verification for <B>all</B> URLs with HTTP status code&nbsp;</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectResponseCode(cache, htmlRecord, "applyAllNoTestResponseCode", "document.mainForm.testMethod[0].checked=true; document.mainForm.applyAllNoTest.checked=true; document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;") + "</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectContentType(cache, htmlRecord, "applyAllNoTestContentType", "document.mainForm.testMethod[0].checked=true; document.mainForm.applyAllNoTest.checked=true; document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;", true) + "</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
		  response.println("</TR></TABLE>");
		response.println("</TD>");
		response.println("</TR>");

		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"testMethod\" VALUE=\"2\"" + checked(htmlTest.getTestMethod()==2) + " onFocus=\"document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");			
		response.println("<TD NOWRAP HEIGHT=22 BGCOLOR=\"#CCCCCC\">");
		  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP WIDTH=210>&nbsp;" + selectedMarker(htmlTest.getTestMethod()==2) + "<B>Verify Content by Size</B></TD>");

			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\" VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyAllTestSize\" VALUE=\"1\" onFocus=\"document.mainForm.testMethod[1].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Apply &plusmn; size deviation for <B>all</B> URLs with HTTP status code&nbsp;</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectResponseCode(cache, htmlRecord, "applyAllTestSizeResponseCode", "document.mainForm.testMethod[1].checked=true; document.mainForm.applyAllTestSize.checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;") + "</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectContentType(cache, htmlRecord, "applyAllTestSizeContentType", "document.mainForm.testMethod[1].checked=true; document.mainForm.applyAllTestSize.checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;", true) + "</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
		  response.println("</TR></TABLE>");
		response.println("</TD>");
		response.println("</TR>");
		response.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">");

			// When the size test is bound to a variable, the field shows {$name}; otherwise it
			// shows the stored byte size. execute posts this text back unchanged to applySizeTest.
			String testSizeVarName = htmlTest.getTestSizeVarName();
			String testSizeSizeString = null;
			if (testSizeVarName!=null) testSizeSizeString = "{$" + testSizeVarName + "}";
			else {
				testSizeSizeString = "" + htmlTest.getTestSizeSize();
			}

		  response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;Size:&nbsp;&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"sizeOrVar\" VALUE=\"" + Lib.toHtmlText(testSizeSizeString) + "\" SIZE=12 MAXLENGTH=64 onFocus=\"document.mainForm.testMethod[1].checked=true;\"></TD>");
			response.println("<TD NOWRAP>&nbsp;Bytes&nbsp;&nbsp;</TD>");

			// Opens the variable list popup; parentTargetField names the input that the chosen
			// variable is written into.
			response.println("<TD NOWRAP><A HREF=\"javascript:PopupDisplayVars('?displayIndex=" + displayIndex + "&parentTargetField=mainForm.sizeOrVar')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Variable\"></A></TD>");


			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;Deviation:&nbsp;</TD>");
			response.println("<TD NOWRAP><SELECT NAME=\"testSizeDeviation\" SIZE=\"1\" onFocus=\"document.mainForm.testMethod[1].checked=true;\">");
				// Writes the deviation options with the test's current deviation preselected.
				displayContentTestSizeOptions(response, htmlTest.getTestSizeDeviation());
			response.println("</SELECT></TD>");
		  response.println("</TR></TABLE>");
		response.println("</TD></TR>");


		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");


		response.println("<TR>");
		// The radio button for the text-string test; its position makes it testMethod[2].
		response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"testMethod\" VALUE=\"1\"" + checked(htmlTest.getTestMethod()==1) + " onFocus=\"document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
		response.println("<TD NOWRAP HEIGHT=22 BGCOLOR=\"#CCCCCC\">");
		  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP WIDTH=210>&nbsp;" + selectedMarker(htmlTest.getTestMethod()==1) + "<B>Verify Content by Text String</B>&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpVerifyByString()\" TITLE=\"Help\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A>&nbsp;&nbsp;</TD>");

			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\" VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyAllReplaceString\" VALUE=\"1\" onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Apply new verification-string for <B>all</B> URLs with same (old) verification-string</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");


			// The link is offered only for text/html responses with a positive content length.
			if (htmlRecord.hasHttpResponse()) {
				String contentType = htmlRecord.getHttpResponse().getContentType();
				if (contentType!=null && contentType.toLowerCase().startsWith("text/html") && htmlRecord.getHttpResponse().getContentLength()>0) {
					// The window name contains the item id, so each item's content opens in its
					// own browser window.
					String target = "displayContent" + id;
					String url = "javascript:PopupDisplayHtmlResponseContentInWebBrowser('?id=" + id + "'," + "'" + target + "'" + ")";
					response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1><A HREF=\"" + url + "\" TITLE=\"Display Recorded Web Page in Browser\"><B>Display Web Page</B></A></TD>");
				}
			}

		  response.println("</TR></TABLE>");
		response.println("</TD>");
		response.println("</TR>");
		response.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">");
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%>");

				response.println("<TR><TD NOWRAP>&nbsp;&nbsp;String:&nbsp;&nbsp;</TD>");

				response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				// The stored strings are escaped so quotes or markup in them cannot break the
				// VALUE attribute.
				response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=65 MAXLENGTH=1024 NAME=\"testString\" VALUE=\"" + Lib.toHtmlText(htmlTest.getTestString()) + "\" onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");

				 response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
				 response.println("<TD NOWRAP><SELECT NAME=\"testStringOp1\" SIZE=1" + " onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"" + ">");
					response.println("<OPTION VALUE=\"1\"" + selected(htmlTest.getTestStringOp1()==1) + ">OR</OPTION>");
					response.println("<OPTION VALUE=\"2\"" + selected(htmlTest.getTestStringOp1()==2) + ">AND</OPTION>");
				 response.println("</SELECT></TD>");

				 response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
				 response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=65 MAXLENGTH=1024 NAME=\"testString2\" VALUE=\"" + Lib.toHtmlText(htmlTest.getTestString2()) + "\" onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
				 response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
				 response.println("<TD NOWRAP><A HREF=\"javascript:PopupDisplayVars('?displayIndex=" + displayIndex + "&parentTargetField=mainForm.testString')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Variable\"></A></TD>");
				response.println("</TR></TABLE></TD></TR>");

				response.println("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD></TR>");

				response.println("<TR><TD NOWRAP>&nbsp;</TD><TD NOWRAP>List of proposed test-strings:</TD></TR>");
				response.println("<TR><TD>&nbsp;</TD><TD NOWRAP WIDTH=\"100%\">");

				// The list of proposed test strings is loaded in an iframe from a separate weblet
				// for the same item, and the calledFrom flags are passed on to it.
				String src = "PopupModifyContentTestStringIframeWeblet?id=" + id +"&displayIndex=" + displayIndex;
				if (calledFromMainRecorderIframe==true) src += "&calledFromMainRecorderIframe=1";
				if (calledFromReviewContentTestIframe==true) src += "&calledFromReviewContentTestIframe=1";
				response.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"100%\" HEIGHT=\"185\" SCROLLING=\"yes\"  NAME=\"ModifyContentTestStringIframe\"></IFRAME>");
				response.println("</TD></TR>");



			response.println("</TABLE>");
		response.println("</TD></TR>");

		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8></TD></TR>");
		response.println("<TR><TD COLSPAN=2>");
		  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		  response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\"></TD>");

		  // The timestamped notice appears after any submitted action, including a bare update=1
		  // in which nothing changed.
		  if (applyFailureAction==true || applyMaxStoredContentSize==true || resetAll==true || request.getParameterAsInt("update")==1) {
			  response.print("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">" + ZoneTime.timeToShortString(false) + " - Response Verification Modified");
			  // Popups that were not opened from either iframe get the stronger reminder, because
			  // their opener is not reloaded automatically.
			  if (calledFromMainRecorderIframe==false && calledFromReviewContentTestIframe==false) response.print("&nbsp;&nbsp;&nbsp;<B>Click on &quot;Refresh Display&quot; in Main Menu before you generate the load test program.</B>");
			  if (calledFromReviewContentTestIframe==true) response.print("&nbsp;&nbsp;&nbsp;Hint: click on &quot;Refresh Display&quot; in Main Menu.");
			  response.println("</FONT></TD>");
		  }

		  response.println("</TR></TABLE>");
		response.println("</TD></TR>");

		response.println("</TABLE>");

		response.println("</FORM>");




		response.println("<HR SIZE=1>");

		// apply fail action
		response.println("<FORM style=\"display: inline\" NAME=\"failureActionForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		// This form sends neither update nor testMethod, so only the failure action branch of
		// execute runs.
		response.println("<INPUT TYPE=HIDDEN NAME=\"applyFailureAction\" VALUE=\"1\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"id\" VALUE=\"" + id + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		if (calledFromMainRecorderIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromMainRecorderIframe\" VALUE=\"1\">");
		if (calledFromReviewContentTestIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromReviewContentTestIframe\" VALUE=\"1\">");

		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#CCCCCC\">");
		response.println("<TR>");

		// The label background depends on the current action: one color for action 1 (continue),
		// another for any other value.
		String bg = "#EEA9A9";
		if (htmlTest.getFailureAction()==1) bg = "#FCF398";

			response.println("<TD NOWRAP WIDTH=280><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	

			response.println("<TD NOWRAP style=\"background-color:" + bg + "\">&nbsp;&nbsp;<B>Failure Action</B>&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpFailureAction()\" TITLE=\"Help\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A>&nbsp;&nbsp;&nbsp;</TD>");
			response.print("<TD NOWRAP><SELECT NAME=\"failureAction\" SIZE=1>");
				// Value 2 aborts the current loop and value 1 continues it; these are the values
				// execute passes to setResponseTestFailureAction.
				response.println("<OPTION VALUE=\"2\"" + selected(htmlTest.getFailureAction()==2) + ">Abort Loop &gt;&gt; Next Loop</OPTION>");
				response.println("<OPTION VALUE=\"1\"" + selected(htmlTest.getFailureAction()==1) + ">None - Continue Loop</OPTION>");
			response.println("</SELECT></TD>");

			response.println("</TR></TABLE></TD>");


			response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyFailureActionAll\" VALUE=\"1\" ></TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Apply for <B>all</B> URLs with HTTP status code&nbsp;</TD>");
			  // The status code select preselects the item's own status, or 200 when the record
			  // has no response.
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectResponseCode(cache, htmlRecord, "applyAllFailureActionResponseCode", "document.failureActionForm.applyFailureActionAll.checked=true;") + "</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectContentType(cache, htmlRecord, "applyAllFailureActionContentType", "document.failureActionForm.applyFailureActionAll.checked=true;", true) + "</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");

			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

			response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Apply Failure Action\"></TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</FORM>");



		// apply stored max stored content size
		response.println("<HR SIZE=1>");

		response.println("<FORM style=\"display: inline\" NAME=\"maxStoredContentSizeForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		// This form sends neither update nor testMethod, so only the max stored content size
		// branch of execute runs.
		response.println("<INPUT TYPE=HIDDEN NAME=\"applyMaxStoredContentSize\" VALUE=\"1\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"id\" VALUE=\"" + id + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		if (calledFromMainRecorderIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromMainRecorderIframe\" VALUE=\"1\">");
		if (calledFromReviewContentTestIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromReviewContentTestIframe\" VALUE=\"1\">");

		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#CCCCCC\">");
		response.println("<TR>");

		response.println("<TD NOWRAP WIDTH=280><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	

		response.println("<TD NOWRAP>&nbsp;&nbsp;<B>Max. Stored Content Size&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpMaxStoredContentSize()\" TITLE=\"Help\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A>&nbsp;&nbsp;&nbsp;</B></TD>");

			// Offers the preset sizes plus the item's current value.
			response.println("<TD NOWRAP>" + selectMaxStoredContentSize(htmlTest, "maxStoredContentSize") + "</TD>");

		response.println("</TR></TABLE></TD>");

			response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyMaxStoredContentSizeAll\" VALUE=\"1\" ></TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Apply for <B>all</B> URLs with HTTP status code&nbsp;</TD>");

			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectResponseCode(cache, htmlRecord, "applyMaxStoredContentSizeAllResponseCode", "document.maxStoredContentSizeForm.applyMaxStoredContentSizeAll.checked=true;") + "</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectContentType(cache, htmlRecord, "applyMaxStoredContentSizeAllContentType", "document.maxStoredContentSizeForm.applyMaxStoredContentSizeAll.checked=true;", true) + "</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");

			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

			response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Apply Max. Value\"></TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</FORM>");


		// reset settings
		response.println("<HR SIZE=1>");

		// The reset form sends a hidden testMethod=0 but no update field. It therefore reaches the
		// reset calls inside the testMethod block, while the guards skip both the switch and the
		// main-form field handling.
		response.println("<FORM style=\"display: inline\" NAME=\"resetForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"id\" VALUE=\"" + id + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"testMethod\" VALUE=\"" + 0 + "\">");
		if (calledFromMainRecorderIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromMainRecorderIframe\" VALUE=\"1\">");
		if (calledFromReviewContentTestIframe==true) response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromReviewContentTestIframe\" VALUE=\"1\">");

		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#CCCCCC\">");
		response.println("<TR>");

			response.println("<TD NOWRAP WIDTH=280><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	

			response.println("<TD NOWRAP>&nbsp;&nbsp;<B>Reset Settings&nbsp;</B></TD>");

			  // Value 1 is preselected, so submitting without a choice resets only this URL.
			  response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"resetAll\" VALUE=\"1\" CHECKED></TD>");
			  response.println("<TD NOWRAP>for this URL&nbsp;&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");

			response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"><INPUT TYPE=RADIO NAME=\"resetAll\" VALUE=\"2\"></TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;for <B>all</B> URLs with HTTP status code&nbsp;</TD>");

			  // The DefaultAny selects preselect "[any]" instead of the item's own values, so a
			  // bulk reset covers all items unless the user narrows it.
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectResponseCodeDefaultAny(cache, "resetAllStatusCode", "document.resetForm.resetAll[1].checked=true;") + "</TD>");

			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">" + selectContentTypeDefaultAny(cache, "resetAllContentType", "document.resetForm.resetAll[1].checked=true;", true) + "</TD>");

			  response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");

		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

			response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Apply Default Settings\"></TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</FORM>");


		htmlFooter(response);
	}



	/**
	 * Reads the calledFrom flags again from the request so it can build the refresh link.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response, long id, int displayIndex, int testIndex) throws IOException {

		boolean calledFromMainRecorderIframe = (request.getParameterAsInt("calledFromMainRecorderIframe")==1 ? true : false);
		boolean calledFromReviewContentTestIframe = (request.getParameterAsInt("calledFromReviewContentTestIframe")==1 ? true : false);
		response.println("<HTML>");

		response.println("<HEAD>");
		// Declares the page charset and sets an expiry of 0 on the page.
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Response Verification &amp; Failure Action for Item " + displayIndex + " / Test Index [" + testIndex + "]</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");

		// The BODY tag is produced by SssiGetHtmlBody with the given link colors.
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));


		response.println("<script type=\"text/javascript\">");  
		response.println("<!--");
			// The script brings the popup to the front each time the page loads.
			response.println("window.focus();");

		response.println("function PopupWindowAboutProxySniffer() {");  
		   response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", " +
					"\"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");


		response.println("function PopupHelp() {");  
		   response.println("F = window.open(" +
					"\"/syteto/webadmininterface/htdocs/helpContentTestConfiguration.html" + "\", \"Help\", " +
				"\"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelpVerifyByString() {");  
		   response.println("F = window.open(" +
					"\"/syteto/webadmininterface/htdocs/helpContentTestConfiguration.html#verifyByString" + "\", \"Help\", " +
				"\"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");


		response.println("function PopupHelpFailureAction() {");  
		   response.println("F = window.open(" +
					"\"/syteto/webadmininterface/htdocs/helpContentTestConfiguration.html#failureAction" + "\", \"Help\", " +
				"\"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelpMaxStoredContentSize() {");  
		   response.println("F = window.open(" +
					"\"/syteto/webadmininterface/htdocs/helpContentTestConfiguration.html#maxStoredContentSize" + "\", \"Help\", " +
				"\"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");


		response.println("function PopupNotImplemented() {");  
		   response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", " +
					"\"width=400,height=200,resizable=yes\");");
		response.println("}");

		response.println("");
		response.println("function PopupWindowItemDetails(params) {");  
			response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html" + "\" + params, " +
				"\"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
		response.println("}");


		response.println("function PopupDisplayHtmlResponseContentInWebBrowser(params, target) {");  
			response.println("F = window.open(\"" + "/syteto/webadmininterface/DataRecordResponseContentDisplayBrowserWeblet" + "\" + params, target, " +
				"\"width=800,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupDisplayVars(params) {");  
			   response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupModifyContentTestDisplayVarWeblet" + "\" + params, \"ContentTestDisplayVarList\", " +
			"\"width=500,height=600,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");


		// Reloads the opener window after a delay of 1000 ms. The scripts printed by
		// htmlReloadMainWindow and htmlReloadReviewContentTestIframe call this function, which is
		// why the header must be written first.
		response.println("function RefreshOpenerLater2() {");
		    response.println("window.setTimeout(\"window.opener.location.reload();\", 1000);");
		response.println("}");

		// Gives focus back to the opener, if it is still open, before this popup closes; returning
		// false cancels the link's default navigation.
		response.println("function PopupWindowClose() {");  
		  response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");

		response.println("// -->");
		response.println("</script>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");

	
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

		 response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">" + "HTTP Response Verification &amp; Failure Action for Item " + displayIndex + " / Test Index [" + testIndex + "]</SPAN></TD>");

		 response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			response.println("<TR>");

			// The Refresh link repeats only id, displayIndex and the calledFrom flags, so
			// reloading re-renders the page without applying any change again.
			String url = request.getRequest() + "?id=" + id + "&displayIndex=" + displayIndex;
			if (calledFromMainRecorderIframe==true) url += "&calledFromMainRecorderIframe=1";
			if (calledFromReviewContentTestIframe==true) url += "&calledFromReviewContentTestIframe=1";

			response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");

			response.println("<TD ALIGN=CENTER><A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

			response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			response.println("</TR>");
			response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
			response.println("<TR>");
			response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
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
	 * Writes the deviation options 0, 2, 5, 10, 15, 20, then 30 to 90 in steps of 10. The value 2
	 * is inserted right after 0. The option equal to intVal is marked SELECTED; when none matches,
	 * the browser shows the first option, 0.
	 */
	private void displayContentTestSizeOptions(HttpResponse response, int intVal) {

		for (int i=0; i<=20; i+=5) {
			response.println("<OPTION VALUE=\"" + i + "\"" + selected(intVal==i) + ">&plusmn; " + i + " %</OPTION>");
			if (i==0) response.println("<OPTION VALUE=\"" + 2 + "\"" + selected(intVal==2) + ">&plusmn; " + 2 + " %</OPTION>");
		}
		// The second loop continues after 20 with coarser steps: 30, 40, 50, 60, 70, 80 and 90.
		for (int i=30; i<=90; i+=10)
			response.println("<OPTION VALUE=\"" + i + "\"" + selected(intVal==i) + ">&plusmn; " + i + " %</OPTION>");
	}


	/**
	 * Closes the BODY and HTML tags.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}


	/**
	 * Returns the attribute text with a leading space so it can be appended directly after another
	 * attribute.
	 */
	private static String checked(boolean v) {
		if (v==false) return "";
		return " CHECKED";
	}

	/**
	 * Works the same way as checked, but for OPTION elements.
	 */
	private static String selected(boolean v) {
		if (v==false) return "";
		return " SELECTED";
	}

	/**
	 * Both branches emit an image of the same 7x10 size, so the labels line up whether or not
	 * their method is the current one.
	 */
	private String selectedMarker(boolean v) {
		if (v==true) return "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelect.gif\" WIDTH=7 HEIGHT=10>";
		else return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=7 HEIGHT=10>";
	}


	/**
	 * Prints a script call to RefreshOpenerLater2, which the header defines; it must be printed
	 * after htmlHeader.
	 */
	private void htmlReloadMainWindow(HttpResponse response) {

		response.println("<script type=\"text/javascript\">");  
			response.println("<!--");

			response.println("RefreshOpenerLater2();");

			response.println("// -->");
		response.println("</script>");         

	}


	/**
	 * Prints the same opener reload call to RefreshOpenerLater2 for popups opened from the review
	 * iframe.
	 */
	private void htmlReloadReviewContentTestIframe(HttpResponse response) {

		response.println("<script type=\"text/javascript\">");  
			response.println("<!--");

			response.println("RefreshOpenerLater2();");

			response.println("// -->");
		response.println("</script>");   

	}



	

	/**
	 * Lists codes 100 to 599, skipping any whose description from HttpTestURL.httpStatusToString
	 * begins with "***", and preselects httpStatusCode.
	 */
	private String selectHttpStatusCode(int httpStatusCode) {

		StringBuffer sb = new StringBuffer(1024);
		sb.append("<SELECT NAME=\"testHttpStatusCode\" onFocus=\"document.mainForm.verifyHttpStatusCode.checked=true;\">\r\n");

		for (int i=100; i<=599; i++) {
			String status = HttpTestURL.httpStatusToString(i);
			if (status.startsWith("***") == false) {
				sb.append("<OPTION VALUE=\"" + i + "\"" + selected(i==httpStatusCode) + ">" + i + "&nbsp;" + status + "</OPTION>\r\n");
			}
		}

		sb.append("</SELECT>\r\n");
		return sb.toString();
	}


	/**
	 * The blank first option has value -9999. execute treats any value below 100 as "no alternate
	 * code", so choosing it clears the alternate code.
	 */
	private String selectAlternateHttpStatusCode(int alternateCode) {

		StringBuffer sb = new StringBuffer(1024);
		sb.append("<SELECT NAME=\"alternateHttpStatusCode\" onFocus=\"document.mainForm.verifyHttpStatusCode.checked=true;\">\r\n");

		sb.append("<OPTION VALUE=\"-9999\"" + selected(-9999==alternateCode) + ">&nbsp;</OPTION>\r\n");
		for (int i=100; i<=599; i++) {
			String status = HttpTestURL.httpStatusToString(i);
			if (status.startsWith("***") == false) {
				sb.append("<OPTION VALUE=\"" + i + "\"" + selected(i==alternateCode) + ">" + i + "&nbsp;" + status + "</OPTION>\r\n");
			}
		}

		sb.append("</SELECT>\r\n");
		return sb.toString();
	}



	/**
	 * The "[any]" option comes first but is not marked; the code equal to the item's status (or
	 * 200 when there is no response) is preselected. If no listed code matches, the browser shows
	 * "[any]".
	 */
	private String selectResponseCode(DisplayListCache cache, ProxyDataRecord htmlRecord, String name, String onFocusLabel) {

		StringBuffer sb = new StringBuffer(1024);

		int[] codes = cache.getResposeStatusCodeList(false);
		int primaryStatusCode = 200;
		if (htmlRecord.hasHttpResponse()) primaryStatusCode = htmlRecord.getHttpResponse().getStatus();

		sb.append("<SELECT NAME=\"" + name + "\"");
		// A null script omits the onFocus attribute entirely.
		if (onFocusLabel!=null) sb.append(" onFocus=\"" + onFocusLabel + "\"");
		sb.append(">");

		sb.append("<OPTION VALUE=\"[any]\">[--- any ---]</OPTION>");

		for (int i=0; i<codes.length; i++) {

			sb.append("<OPTION VALUE=\"" + codes[i] + "\"" + selected(codes[i]==primaryStatusCode)
				+ ">" + codes[i] + " " + HttpTestURL.httpStatusToString(codes[i]) 
				+ "</OPTION>");
		}

		sb.append("</SELECT>");
		return sb.toString();
	}

	/**
	 * Offers the same codes as selectResponseCode, but always preselects "[any]" and never looks
	 * at the current item.
	 */
	private String selectResponseCodeDefaultAny(DisplayListCache cache, String name, String onFocusLabel) {

		StringBuffer sb = new StringBuffer(1024);

		int[] codes = cache.getResposeStatusCodeList(false);

		sb.append("<SELECT NAME=\"" + name + "\" onFocus=\"" + onFocusLabel + "\">");

		sb.append("<OPTION VALUE=\"[any]\" SELECTED>[--- any ---]</OPTION>");

		for (int i=0; i<codes.length; i++) {
			sb.append("<OPTION VALUE=\"" + codes[i] + "\""
				+ ">" + codes[i] + " " + HttpTestURL.httpStatusToString(codes[i]) 
				+ "</OPTION>");
		}

		sb.append("</SELECT>");
		return sb.toString();
	}



	/**
	 * res is the item's content type, or the empty string when there is none. In that case the "no
	 * content type" entry, if present, is preselected. Otherwise the list entry matching res
	 * regardless of case is preselected. Entries are displayed in lowercase, but their values are
	 * posted back in their original case.
	 */
	private String selectContentType(DisplayListCache cache, ProxyDataRecord htmlRecord, String name, String onFocusLabel, boolean withNoContentTypeEntry) {

		StringBuffer sb = new StringBuffer(1024);

		String[] codes = cache.getResposeContentTypeList();
		String res = "";
		if (htmlRecord.hasHttpResponse() && htmlRecord.getHttpResponse().getContentType()!=null) res = htmlRecord.getHttpResponse().getContentType();

		sb.append("<SELECT NAME=\"" + name + "\"");
		if (onFocusLabel!=null) sb.append(" onFocus=\"" + onFocusLabel + "\"");
		sb.append(">");

		sb.append("<OPTION VALUE=\"[any]\">[--- any ---]</OPTION>");

		// The empty VALUE of this option is what execute turns into a null content type.
		if (withNoContentTypeEntry==true) sb.append("<OPTION VALUE=\"\"" + selected(res.length()==0) + ">[--- no content type ---]</OPTION>");

		for (int i=0; i<codes.length; i++) {

			sb.append("<OPTION VALUE=\"" + Lib.toHtmlText(codes[i]) + "\"" + selected(codes[i].equalsIgnoreCase(res))
				+ ">" + Lib.toHtmlText(codes[i].toLowerCase()) 
				+ "</OPTION>");
		}

		sb.append("</SELECT>");
		return sb.toString();
	}


	/**
	 * Offers the same entries as selectContentType, but with "[any]" always preselected and no
	 * reference to the current item.
	 */
	private String selectContentTypeDefaultAny(DisplayListCache cache, String name, String onFocusLabel, boolean withNoContentTypeEntry) {

		StringBuffer sb = new StringBuffer(1024);

		String[] codes = cache.getResposeContentTypeList();

		sb.append("<SELECT NAME=\"" + name + "\" onFocus=\"" + onFocusLabel + "\">");

		sb.append("<OPTION VALUE=\"[any]\" SELECTED>[--- any ---]</OPTION>");

		if (withNoContentTypeEntry==true) sb.append("<OPTION VALUE=\"\">[--- no content type ---]</OPTION>");

		for (int i=0; i<codes.length; i++) {

			sb.append("<OPTION VALUE=\"" + Lib.toHtmlText(codes[i]) + "\""
				+ ">" + Lib.toHtmlText(codes[i].toLowerCase()) 
				+ "</OPTION>");
		}

		sb.append("</SELECT>");
		return sb.toString();
	}



	/**
	 * Collects the preset sizes in a map keyed by byte count, with -1 meaning unlimited. If the
	 * item's current value is not a preset, it is added with a formatted byte label. The keys are
	 * sorted ascending, so unlimited comes first. For example, a current value of 300000 would be
	 * listed between 256 kBytes (262144) and 512 kBytes (524288).
	 */
	private String selectMaxStoredContentSize(HttpContentTest htmlTest, String name) {

		StringBuffer sb = new StringBuffer(1024);

		HashMap hm = new HashMap();
		// The presets are powers of two in bytes: 128 kBytes is 131072, and 1 MB is 1048576.
		hm.put(new Long((long)128 * (long)1024), "128 kBytes");
		hm.put(new Long((long)256 * (long)1024), "256 kBytes");
		hm.put(new Long((long)512 * (long)1024), "512 kBytes");
		hm.put(new Long((long)1024 * (long)1024), "1 MB");
		hm.put(new Long((long)2 * (long)1024 * (long)1024), "2 MB");
		hm.put(new Long((long)5 * (long)1024 * (long)1024), "5 MB");
		hm.put(new Long((long)10 * (long)1024 * (long)1024), "10 MB");
		hm.put(new Long((long)20 * (long)1024 * (long)1024), "20 MB");
		hm.put(new Long((long)50 * (long)1024 * (long)1024), "50 MB");

		hm.put(new Long(-1l), "unlimited");

		// Ensures the select can always preselect the current value, even one set elsewhere that
		// is not among the presets.
		if (hm.containsKey(htmlTest.getMaxStoredResponseContentSize())==false) hm.put(new Long(htmlTest.getMaxStoredResponseContentSize()), "" + Lib.formatLong(htmlTest.getMaxStoredResponseContentSize()) + " bytes");

		// Arrays.sort orders the Long keys numerically; HashMap key order is unspecified, so
		// without this sort the options would come out in no fixed order.
		Long[] sizes = (Long[]) hm.keySet().toArray(new Long[0]);
		Arrays.sort(sizes);


		sb.append("<SELECT NAME=\"" + name + "\">\r\n");

		for (int i=0; i<sizes.length; i++) {

			sb.append("<OPTION VALUE=\"" + sizes[i] + "\"" + selected(sizes[i].longValue()==htmlTest.getMaxStoredResponseContentSize())
				+ ">" + (String)hm.get(sizes[i]) 
				+ "</OPTION>\r\n");
		}

		sb.append("</SELECT>\r\n");
		return sb.toString();
	}



}
