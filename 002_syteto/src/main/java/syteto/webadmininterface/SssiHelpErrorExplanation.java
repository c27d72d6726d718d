/*
 * Builds an HTML fragment that explains why one recorded URL call failed. execute first finds the
 * failure record and the failed URL. When the request has a "key" parameter it reads them from a
 * load test result held in AnalyseLoadtestResultCache; otherwise it asks an exec agent through
 * ExecAgentNetCmd for a job's failure. It then branches on the URL's status type and writes a red
 * heading plus explanatory text, and for HTTP status failures it branches again on the actual
 * status code. Any lookup that yields nothing returns a bracketed placeholder message instead of
 * the fragment.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

	/**
	 * Renders an HTML explanation of a failed URL call, taken either from a cached
	 * load test result or from a running exec agent job.
	 */	
public class SssiHelpErrorExplanation implements HttpdSssiInterface {
	
	/**
	 * Returns the fragment as a string; params and props are not read. Only the presence of the
	 * "key" parameter decides the data source, and either branch must leave failInfoRec and
	 * failedUrl set for the rendering that follows.
	 */
	public String execute(String params[], HttpRequest request, HttpdProperties props) throws Exception {
		String clListKey = request.getParameter ("key");

		// Set by one of the two lookup branches and checked for null before rendering; the failure
		// record supplies the error text that MIME type and HTTP status failures append.
		PerformanceDataRecordFailureInfo failInfoRec = null;
		HttpTestURL failedUrl = null;
		
		if (clListKey != null) {
			// Both indices select array elements directly, so a value outside the cached arrays
			// makes the lookup throw, and since execute declares throws Exception the exception
			// leaves this method.
			int dataRecordIndex = request.getParameterAsInt ("dataRecordIndex");
			int failureInfoIndex = request.getParameterAsInt ("failureInfoIndex");

			// A key absent from the cache gives null, which is answered with a placeholder rather
			// than an exception.
			AnalyseLoadtestResultCacheItem clItem = AnalyseLoadtestResultCache.getItem(clListKey);
			if (clItem == null) return "[no error detail available]";

			// The data record index picks the record, and the failure info index then picks one
			// failure within it; the record resolves the failed URL from that same failure entry,
			// so both indices must refer to one record.
			PerformanceDataRecord r = clItem.getPerformanceData().getPerformanceDataRecord()[dataRecordIndex];

			failInfoRec = r.getFailureInfo()[failureInfoIndex];
			failedUrl = r.getFailedUrl(failInfoRec);
		}
		else {
			// Without a key the failure is fetched live: execAgentId selects the agent's connect
			// data from WebAdmin, and jobId plus the two indices identify the failure within that
			// agent's job.
			long execAgentId = request.getParameterAsLong ("execAgentId");
			int jobId = request.getParameterAsInt ("jobId");
			int dataRecordIndex = request.getParameterAsInt ("dataRecordIndex");
			int failureInfoIndex = request.getParameterAsInt ("failureInfoIndex");

			// A new ExecAgentNetCmd is built for each request around the selected connect data,
			// and the failure is then requested by job, record and failure index.
			ExecAgentFailureInfoListEntry en = new ExecAgentNetCmd(WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId)).
					getFailureInfo (jobId, dataRecordIndex, failureInfoIndex);
			
			// A null entry means the agent returned nothing for these ids, so the message points
			// the user to the cached result path, which is the key branch above.
			if (en == null) return "[no error explanation available - job completed ?<BR>" +
					"Acquire the load test result data and use the Analyse Load Test menu]";

			// The agent entry already carries both the failure info and its URL, so unlike the key
			// branch no record lookup is needed.
			failInfoRec = en.getFailureInfo();
			failedUrl = en.getHttpTestURL();
		}

		// One guard covers both branches: the cache record or the agent entry may hold a null
		// failure or URL, and the rendering below dereferences both.
		if ((failInfoRec == null) || (failedUrl == null)) return "[no error detail available]";

		// Presized for the longer explanations; the StringBuffer grows if the text exceeds 2048
		// characters.
		StringBuffer buf = new StringBuffer(2048);

		// The status type selects the explanation. Each case opens with a red bold heading, mostly
		// the type's own text from HttpTestURL.statusTypeToString, followed by one or more HTML
		// paragraphs.
		int statusType = failedUrl.getStatusType();

		switch (statusType) {
			// Size mismatch of the response content. The advice links to the content test help
			// page and says the test program must be generated and compiled again before a change
			// takes effect.
			case 14:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("This error has occurred because the actual received size of the response-content is not equal "+
									"to the content size expected by the load test program. If this error occurs because advertisement "+
									"banners are included on the web page, which are changing their size on each new URL call, you "+
									"should remove such URLs from your test. Or you may <A HREF=\"helpContentTestConfiguration.html\">change "+
									"the content test algorithm</A> of this URL call. After changing the content test algorithm you have "+
									"to generate and compile the load test program again before you start a new test-run.");
				break;
	
			// An expected text string was missing from the content; the advice offers recording
			// the session again or changing the content test, with the same regenerate step.
			case 18:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("This error has occurred because the actual received response-content has been "+
									"checked by the load test program by searching a text-string inside the received "+
									"content which was not found. This may happen if the content of this page has "+
									"changed or if the web server responses with a HTML formatted error message instead "+
									"of delivering the real content. You may accept this as an error. Or you may record "+
									"the web surfing session again, or you may <A HREF=\"helpContentTestConfiguration.html\">change "+
									"the content test algorithm</A> of this URL call (thereafter you have to generate "+
									"and compile the load test program again before you start a new test-run).");
				break;
	
			// An error text string was found in the content; there is no link, only the likely
			// cause.
			case 19:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("This error has occurred because the actual received response-content has been "+
									"checked by the load test program by searching an error text-string inside the received "+
									"content which was unexpected found. This may happen if the web server "+
									"responses with a HTML formatted error message instead of delivering the real expected content."); 
				break;
		
			// A response content was expected from the recorded session but was not received.
			case 16:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("This error has occurred because the load test program expects, based on the "+
									"recorded web surfing session, to receive a response content from the web "+
									"sever for this URL call. This error may happen if the web server is not "+
									"stable under heavy load."); 
				break;

			// The MIME type differs from the recorded one. The failure record's error text follows
			// the explanation after a paragraph tag, passed through Lib.toHtmlText before it goes
			// into the HTML.
			case 12:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("This error has occurred because the actual received MIME type of the web server response "+
									 "(for example TEXT/HTML or IMAGE/GIF) is not the same as the originally recorded "+
									 "MIME type which is checked by the load test program. You may get more hints by checking "+
									 "the received response content of the error snapshot.<P>"+
									 Lib.toHtmlText(failInfoRec.getErrorText())); 
				break;

			// HTTP status failure: the actual code from failedUrl decides between internal codes
			// below 100 and real HTTP codes, which get different headings and endings.
			case 10:
				int httpStatusCode = failedUrl.getStatus();
				// codes below 100 are internal error codes of the load test program
				if (httpStatusCode < 100) {
					// The heading for internal codes shows only the text from httpStatusToString,
					// without the number, unlike the numbered heading for real HTTP codes.
					buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.httpStatusToString(httpStatusCode)+"</B></FONT><P>\r\n"); 
				
					// Each listed negative code has its own text. The texts for -2, -7, -8, -9 and
					// -10 describe server or network side causes, while -11 and -98 say the load
					// test itself is not valid because of the proxy or the load source.
					switch (httpStatusCode) {
						// The response wait time was exceeded; the advice links to the help page
						// where the request timeout per URL can be raised.
						case -2:
							buf.append ("No response from web server - the request has been sent to the "+
												 "server but there was no response received. The maximum response wait-time "+
												 "of the URL call was exceeded. This can happen if the web server is temporarily "+
												 "overloaded. You may accept this as an error or you may start the load test again "+
												 "by using a higher <A HREF=\"helpProjectNavigatorExecuteLoadTest.html\">"+
												 "Request Timeout per URL</A>.");
							break;
					
						case -7:
							buf.append ("Invalid HTTP protocol data have been received from the web server.");
							break;
					
						case -9:
							buf.append ("The test program was unable to open a new network connection to the web server. "+
												 "Connection refused by server or no route to host. This can happen if the web "+
												 "server is temporarily overloaded or if it died under heavy load.");
							break;
					
						case -8:
							buf.append ("The network connection was aborted by peer. The web server has first accepted the URL request, "+
												 "but later closed/aborted the network connection - before the requested response data have sent back. "+
												 "This can happen if the web server is temporarily overloaded.");
							break;
					
						case -10:
							buf.append ("The TCP/IP hostname of the URL call is unknown. DNS problem or wrong hostname.");
							break;
					
						case -11:
							buf.append ("The load test is not valid. The network connection to the proxy server "+
												 "has failed. You have to tune the (network) configuration of the proxy server.");
							break;

						// The load source ran out of client sockets. This case writes the longest
						// text: two registry value tables, a patch note for one more Windows
						// variant, and a ulimit hint for Unix.
						case -98:
							buf.append ("The load test is not valid. The load initiating system "+
												 "(load source, your computer where Proxy Sniffer is running) "+
												 "has no more available client sockets (free network connections) "+
												 "and you <B>must</B> tune the TCP/IP configuration of your system "+
												 "to increase this resource.\r\n<P>");

							// The registry path is written with doubled backslashes, so each shows
							// as a single backslash on the page.
							buf.append ("<B>Windows NT/2000</B><BR>Add the following new entries with <B>regedit</B> on " +
												"\\HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters" +
												"<BR>and <FONT COLOR=RED>reboot afterwards the system</FONT>:" +
											 "<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"#EEEEEE\">"+
											 "<TR><TD>MaxFreeTcbs</TD><TD>5000</TD><TD>(REG_DWORD, decimal)</TD></TR>"+
											 "<TR><TD>MaxUserPorts</TD><TD>65534</TD><TD>(REG_DWORD, decimal)</TD></TR>"+
											 "<TR><TD>TcpTimedWaitDelay</TD><TD>60</TD><TD>(REG_DWORD, decimal)</TD></TR>"+
											 "</TABLE><P>");

							// Same registry path with different values for the second Windows
							// variant; MaxUserPorts appears only in the first table.
							buf.append ("<B>Windows XP</B><BR>Add the following new entries with <B>regedit</B> on " +
												"\\HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters" +
												"<BR>and <FONT COLOR=RED>reboot afterwards the system</FONT>:" +
											 "<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"#EEEEEE\">"+
											 "<TR><TD>MaxFreeTcbs</TD><TD>10000</TD><TD>(REG_DWORD, decimal)</TD></TR>"+
											 "<TR><TD>TcpTimedWaitDelay</TD><TD>90</TD><TD>(REG_DWORD, decimal)</TD></TR>"+
											 "</TABLE><P>");

							buf.append ("<B>Windows XP with Service Pack 2</B><BR>" +
												 "Additionally to the suggestions above you <B>must install the " +
												 "patch</B> from <A HREF=\"http://www.tcpip-patch.example/?lang=en&url=tools\" TARGET=\"tcpippatch\">"+
												 "http://www.tcpip-patch.example</A>. We recommend to increase the number of " +
												 "half-open concurrent network connections per host to a value of 500..5000.<P>");
							
							// &#060; and &#062; are HTML entities for the angle brackets, so the
							// browser shows "ulimit -n <number>" instead of parsing it as a tag.
							buf.append ("<B>Unix Systems</B><BR>Check with \"ulimit -n\" the number of maximal available file and "+
												 "network connections (TCP/IP sockets) per process. Increasing this value can "+
												 "be done with \"ulimit -n &#060;number&#062;\". Example: \"ulimit -n 2048\". "+
												 "This must be made before a Proxy Sniffer <A HREF=\"helpExecAgentConfig.html\">"+
												 "Exec Agent</A> process is started.");
							break;

						case -12:
							buf.append ("Acquiring of the Kerberos Ticket has failed. This can happen if the username " +
									 "and/or the password is wrong, or if the Kerberos KDC (domain server) does not " +
									 "support to issue tickets for this host, or if there is no DNS connection to the KDC " +
									 "possible, or if there is a Kerberos misconfiguration at client side.");
							break;
	
						// Any other code below 100 that has no case, including zero and positive
						// values under 100, gets the generic text.
						default:
							buf.append ("No explanation available for this kind of error. " +
												 "<P>Please contact support@vendor.example");
							break;
					}
				}
				else {
					// Real HTTP codes get a numbered heading; for example 404 produces "HTTP
					// Status Code 404: " followed by the httpStatusToString text.
					buf.append ("<FONT COLOR=RED><B>HTTP Status Code "+httpStatusCode+": "+HttpTestURL.httpStatusToString(httpStatusCode)+"</B></FONT><P>\r\n"); 
		
					// Covers informational, success, redirect, client error and server error codes
					// one at a time; codes without a case, such as 306 or 402, reach the default
					// text.
					switch (httpStatusCode) {
						case 100:
							buf.append ("The client SHOULD continue with its request."); 
							break;
		
						case 101:
							buf.append ("The web server understands and is willing to comply with the client's "+
												 "request, via the Upgrade message header field."); 
							break;
		
						case 102:
							buf.append ("The web server sends interim response used to inform the client that the server "+
												 "has accepted the complete request, but has not yet completed it."); 
							break;
		
						// Success codes are listed too, because the failure is a mismatch with the
						// recorded code. A call recorded as 302 that now returns 200 fails and
						// lands here.
						case 200:
							buf.append ("The request has succeeded."); 
							break;
		
						case 201:
							buf.append ("The request has been fulfilled and resulted in a new resource being created."); 
							break;
		
						case 202:
							buf.append ("The request has been accepted for processing, but the processing has not been completed."); 
							break;
		
						case 203:
							buf.append ("The returned metainformation in the entity-header is not the definitive set "+
												 "as available from the origin server, but is gathered from a local or a "+
												 "third-party copy."); 
							break;
		
						case 204:
							buf.append ("The web server has fulfilled the request but does not need to return "+
												 "an entity-body, and might want to return updated metainformation."); 
							break;
		
						case 205:
							buf.append ("The web server has fulfilled the request and the user agent SHOULD reset "+
												 "the document view which caused the request to be sent."); 
							break;
		
						case 206:
							buf.append ("The web server has fulfilled the partial GET request for the resource."); 
							break;
		
						case 207:
							buf.append ("the web server returns multiple status codes for for multiple independent operations "+
												 "."); 
							break;
		
						case 300:
							buf.append ("The requested resource corresponds to any one of a set of representations, "+
												 "each with its own specific location, and agent-driven negotiation "+
												 "information is being provided so that the user (or user agent) "+
												 "can select a preferred representation and redirect its request "+
												 "to that location."); 
							break;
		
						case 301:
							buf.append ("Redirection by web server: the requested resource has been assigned a new permanent URL "+
												 "and any future references to this resource SHOULD use the returned "+
												 "URL (\"location\" response header field)."); 
							break;
		
						case 302:
							buf.append ("Redirection by web server: rhe requested resource resides temporarily under "+
												 "a different URL (\"location\" response header field)."); 
							break;
		
						case 303:
							buf.append ("Redirection by web server: the response to the request can be found under "+
												 "a different URL and SHOULD be retrieved using a GET method on that resource."); 
							break;
		
						case 304:
							buf.append ("Already in client cache: if the client has performed a conditional "+
												 "GET request and access is allowed, but the document has not been modified, "+
												 "the server may respond with this status code."); 
							break;
		
						case 305:
							buf.append ("The requested resource MUST be accessed through a proxy server given by the location field."); 
							break;
		
						case 307:
							buf.append ("Redirection by web server: the requested resource resides temporarily under "+
												 "a different URL (\"location\" response header field)."); 
							break;
		
						case 400:
							buf.append ("The request could not be understood by the web server due to malformed syntax."); 
							break;
		
						case 401:
							buf.append ("The request requires user authentication on the web server."); 
							break;
		
						case 403:
							buf.append ("The web server understood the request, but is refusing to fulfill it. "+
												 "Authorization will not help."); 
							break;
		
						case 404:
							buf.append ("The web server has not found anything matching the Request-URL."); 
							break;
		
						case 405:
							buf.append ("The method specified in the URL is not allowed for the resource identified by the Request-URL."); 
							break;
		
						case 406:
							buf.append ("The resource identified by the request URL is only capable of generating "+
												 "response entities which have content characteristics not acceptable according "+
												 "to the accept headers sent in the request."); 
							break;
		
						case 407:
							buf.append ("This code is similar to 401 (unauthorized), but indicates that the client "+
												 "must first authenticate itself with the proxy server."); 
							break;
		
						case 408:
							buf.append ("The client did not produce a request within the time that the server was prepared to wait."); 
							break;
		
						case 409:
							buf.append ("The request could not be completed due to a conflict with the current state of the resource."); 
							break;
		
						case 410:
							buf.append ("The requested resource is no longer available at the server and no forwarding address is known."); 
							break;
		
						case 411:
							buf.append ("The web server refuses to accept the request without a defined Content- Length."); 
							break;
		
						case 412:
							buf.append ("The precondition given in one or more of the request-header fields evaluated "+
												 "to false when it was tested on the web server."); 
							break;
		
						case 413:
							buf.append ("The web server is refusing to process a request because the request entity "+
												 "is larger than the server is willing or able to process."); 
							break;
		
						case 414:
							buf.append ("The web server is refusing to service the request because the Request-URL "+
												 "is longer than the server is willing to interpret."); 
							break;
		
						case 415:
							buf.append ("The web server is refusing to service the request because the entity of the request "+
												 "is in a format not supported by the requested resource for the requested method."); 
							break;
		
						case 416:
							buf.append ("The web server returns a response with this status code if a request "+
												 "included a range request-header field, and none of the range-specifier "+
												 "values in this field overlap the current extent of the selected "+
												 "resource, and the request did not include an If-Range request-header field."); 
							break;
		
						case 417:
							buf.append ("The expectation given in an Expect request-header field could not be met by this web server."); 
							break;
		
						case 422:
							buf.append ("The web server understands the content type of the request entity, and the syntax "+
												 "of the request entity is correct, but was unable to process the contained instructions"); 
							break;
		
						case 423:
							buf.append ("The source or destination resource of a method is locked."); 
							break;
		
						case 424:
							buf.append ("The method could not be performed on the resource because the requested action "+
												 "depended on another action and that action failed."); 
							break;
		
						case 500:
							buf.append ("The web server encountered an unexpected internal error which "+
												 "prevented it from fulfilling the request."); 
							break;
		
						case 501:
							buf.append ("The web server does not support the functionality required to fulfill the request."); 
							break;
		
						case 502:
							buf.append ("The reverse proxy server received an invalid response from "+
												 "the upstream server (web server unavailable)."); 
							break;
		
						case 503:
							buf.append ("The web server is currently unable to handle the request "+
												 "due to a temporary overloading or maintenance of the server."); 
							break;
		
						case 504:
							buf.append ("The reverse proxy server did not receive a timely response from "+
												 "the upstream server (web server timeout)."); 
							break;
		
						case 505:
							buf.append ("The web server does not support, or refuses to support, "+
												 "the HTTP protocol version that was used in the request message."); 
							break;
		
						case 507:
							buf.append ("The method could not be performed on the resource because the server "+
												 "is unable to store the representation needed to successfully "+
												 "complete the request."); 
							break;
		
						// Codes without a case still keep the numbered heading above and the
						// mismatch paragraph below.
						default:
									buf.append ("No explanation available for this kind of error. " +
														 "<P>Please contact direct@vendor.example");
									break;
					}
					
					// Appended for every real HTTP code, whichever inner case ran, and followed by
					// the failure record's error text.
					buf.append ("<P>This error has occurred because the actual received HTTP status code "+
											"from the web server response is not the same as the originally recorded HTTP "+
											"status code which is checked by the load test program.");
	
					// The error text comes last and goes through Lib.toHtmlText, as in the MIME
					// type case.
					buf.append ("<P>"+Lib.toHtmlText(failInfoRec.getErrorText()));
				}
				break;
	
			// Ten status types share one fixed heading that does not come from statusTypeToString,
			// so each of 30 to 39 shows the same text.
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				buf.append ("<FONT COLOR=RED><B>Plug-In Error Code 0..9</B></FONT><P>\r\n"); 
				buf.append ("Please ask the manufacturer of the load test plug-in about the meaning of this plug-in specific error code."); 
				break;

			// Either a Var Handler variable could not be extracted from the content, or a plug-in
			// reported an error in it; the advice is to inspect the error snapshot.
			case 20:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("This error has occurred because the load test program was unable to extract "+
									"a variable (defined by using the Var Handler) from the received content "+
									"of the URL call, or because a load test plug-in has detected an error inside "+
									"the received content. Please check carefully the received content of the error snapshot. "+
									"Note: This error can also occur if the web server responses with a "+
									"HTML formatted error message instead of delivering the expected content.");
				break;

			// Unlisted status types still get their own heading from statusTypeToString before the
			// generic text.
			default:
				buf.append ("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(statusType,null)+"</B></FONT><P>\r\n"); 
				buf.append ("No explanation available for this kind of error. " +
									"<P>Please contact direct@vendor.example");
				break;
	
		}

		return buf.toString();
	}

}
