package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentBinaryPatternEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.utils.Lib;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Weblet for the var handler pages. The helpers shown render the input error pages for a new var
 * and subscribe a var to every matching recorded HTTP request.
 */
public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

	/**
	 * Escapes '&' first so the entities added by the later replacements are not escaped again; for
	 * example, a"<b becomes a&quot;&lt;b. A null input is returned as null, which string
	 * concatenation prints as the text "null".
	 */
	private static String escapeHtmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Error page for a var scope that does not accept the chosen initial value type. The Continue
	 * form posts back to the same request so the user can create the var again.
	 */
	private static void displayVarHandlerInvalidInitialValueTypeError(HttpRequest httpRequest, HttpResponse httpResponse, int varScope, int initialValueType) {
		httpResponse.println("<B><FONT COLOR=RED>Input Error:</FONT></B> initial value<BR>");
		httpResponse.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>");
		httpResponse.println("not supported for <B>[" + ProxySnifferVar.scopeToString(varScope) + " var]</B><BR>&nbsp;<BR>");
		// Shows the full matrix of supported scope and initial value combinations under the error.
		displayVarHandlerInvalidInitialValueTypeInfo(httpResponse);
		httpResponse.println("&nbsp;<BR>");
		// The request path is reflected into the ACTION attribute, so it is escaped like any other
		// reflected value.
		httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + escapeHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
		// These parameters are read as int, so they cannot carry markup and are written without
		// escaping.
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + httpRequest.getParameterAsInt("index") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + httpRequest.getParameterAsInt("displayIndex") + "\">");
		// Continue always goes back to askCreateNewVar, carrying index, displayIndex and
		// javaVarName.
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
		// escape the reflected parameter for the HTML attribute
		String javaVarName = httpRequest.getParameterString("javaVarName");
		if (javaVarName != null) {
			javaVarName = javaVarName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		}
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + javaVarName + "\">");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
		httpResponse.println("</FORM>");
	}

	/**
	 * Same Continue form as the scope error, but for an initial value of a supported type that
	 * failed validation. No support matrix is shown here.
	 */
	private static void displayVarHandlerInvalidInitialValueError(HttpRequest httpRequest, HttpResponse httpResponse, int initialValueType) {
		httpResponse.println("<B><FONT COLOR=RED>Input Error:</FONT></B> invalid initial value for<BR>");
		httpResponse.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>&nbsp;<BR>");
		httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + escapeHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + httpRequest.getParameterAsInt("index") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + httpRequest.getParameterAsInt("displayIndex") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
		// escape the reflected parameter for the HTML attribute
		String javaVarName = httpRequest.getParameterString("javaVarName");
		if (javaVarName != null) {
			javaVarName = javaVarName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		}
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + javaVarName + "\">");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
		httpResponse.println("</FORM>");
	}

	/**
	 * Static help table. Each row must emit exactly four cells in the header order G, U, L, IL, or
	 * the columns shift. The superscript markers 1 to 3 used in the cells are explained in the
	 * footnote table at the end.
	 */
	private static void displayVarHandlerInvalidInitialValueTypeInfo(HttpResponse httpResponse) {
		String strOkCell;
		String strOkCellSup1;
		String strOkCellSup2;
		String strOkCellSup3;
		String strDashCell;
		
	    httpResponse.println("<SPAN class=\"smallFormText\">Supported combinations of var scope and initial values are:</SPAN><BR>");
	    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
	    // A plain check cell and three variants that carry footnote markers; the dash cell marks
	    // an unsupported combination.
	    strOkCell = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&nbsp;</TD>";
	    strOkCellSup1 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup1;&nbsp;</TD>";
	    strOkCellSup2 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup2;&nbsp;</TD>";
	    strOkCellSup3 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup3;&nbsp;</TD>";
	    strDashCell = "<TD ALIGN=CENTER>-</TD>";
	    httpResponse.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>Initial Value</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>G</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>U</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>L</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>IL</B>&nbsp;</TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;constant value&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;null&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current user counter&nbsp;</TD>");
		httpResponse.println(strDashCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;loop counter&nbsp;</TD>");
		// Loop counter is the only row whose G and U cells carry different footnotes (all users
		// vs. per user).
		httpResponse.println(strOkCellSup1);
		httpResponse.println(strOkCellSup2);
		httpResponse.println(strDashCell);
		httpResponse.println(strDashCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;inner loop counter&nbsp;</TD>");
		httpResponse.println(strDashCell);
		httpResponse.println(strDashCell);
		httpResponse.println(strDashCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;system time milliseconds&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP host name&nbsp;</TD>");
		httpResponse.println(strOkCell);
		// The IP host name and IP address rows mark U and L with footnote 3.
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strDashCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP address&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strDashCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current date and time&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;random number&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
	    httpResponse.println("</TABLE>");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>G</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[global var]</TD></TR>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>U</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[user var]</TD></TR>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>L</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[loop var]</TD></TR>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>IL</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[inner loop var]</TD></TR>");
	    httpResponse.println("</TABLE>");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	    httpResponse.println("<TR><TD>&sup1;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter over all users</TD></TR>");
	    httpResponse.println("<TR><TD>&sup2;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter per user</TD></TR>");
	    httpResponse.println("<TR><TD>&sup3;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;multihomed support included</TD></TR>");
	    httpResponse.println("</TABLE>");
	}
	
	/**
	 * For every cached HTTP record that has a request, subscribes the var with one content
	 * assigner for that record's id. Representations are tried in a fixed order: text match on the
	 * body, raw bytes, URL-encoded bytes, URL-decoded bytes. Only the first that matches adds an
	 * assigner, so a record never gets more than one from this method.
	 */
	private static void assignVarToAllHttpRequestContentTextPattern(
		DisplayListCache displayListCache,
        ProxySnifferVarHandler varHandler,
        String varName,
        String reorderedValue,
        String patternText,
        String replaceText) {
        
	    // get the var to assign
        ProxySnifferVar var = varHandler.getVar(varName);
		
        // check all proxyData/httpRequests for string match
	    DisplayListCacheItem[] displayListCacheItemList = displayListCache.getItemList();
        // The var may collect one assigner per matching record across the whole display list.
        for (int idxDisplayListCacheItem = 0; idxDisplayListCacheItem<displayListCacheItemList.length; idxDisplayListCacheItem++)  {
            // check for data type of proxyData record
            if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().isDataTypeHttpData() == true) {
                // check if proxyData record has HTTP Request
                if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().hasHttpRequest() == true) {
                    // Reset for each record, so a match in one record does not suppress the search
                    // in the next.
                    boolean blnStringFound = false;
                    syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getHttpRequest();
                    
                    // text matching only for non-empty, non-multipart ASCII content
                    String strContentType = httpRequest.getContentType();
                    // Text matching needs a content type and a non-empty body, and is restricted
                    // to ASCII bodies that are not multipart/form-data. All other bodies go only
                    // to the binary search below.
                    if ((strContentType != null) &&
                        (httpRequest.getContentLength() > 0) &&
                        (strContentType.equalsIgnoreCase("multipart/form-data") == false) &&
                        ((httpRequest.isAsciiContent() == true))) {
                        // check string match
                        if (ProxySnifferVarAssignerRequestContentTextPattern.findMatchTextIndex(httpRequest.getContentString(), patternText, 0) != -1) {
                            // subscribe for this proxyData record
                            ProxySnifferVarAssignerRequestContentTextPattern assignerRequestContentTextPattern = (ProxySnifferVarAssignerRequestContentTextPattern) var.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, patternText, 0));
                            // Prevents the binary fallbacks from adding a second assigner for the
                            // same record.
                            blnStringFound = true;
                        }
                    }
                    // try to match inside binary content
                    if (blnStringFound == false) {
                        // Also reached when the text search ran but found nothing, so an ASCII
                        // body can still match in encoded or decoded form.
                        byte[] binaryContent = httpRequest.getContent();
                        // An empty pattern is never subscribed through any binary branch.
                        if ((binaryContent != null) && (binaryContent.length > 0) && (patternText.length() > 0)) {
                            // try to match pattern text inside binary content
                            byte[] binaryPattern = patternText.getBytes();
                            // A raw byte match passes mode 0 and no replace text. The encoded
                            // branch passes 1 and the decoded branch passes 2, both with
                            // replaceText.
                            if (Lib.binaryIndex(binaryContent, 0, binaryPattern) >= 0) {
                                ProxySnifferVarAssignerRequestContentBinaryPatternEncDec assignerRequestContentTextPattern = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) var.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, binaryPattern, 0, 0, null));
                                blnStringFound = true;
                            }
                            // try to match URLEncoded pattern text inside binary content
                            if (blnStringFound == false) {
                                // Example: "a b=c" encodes to "a+b%3Dc", matching a body sent
                                // form-encoded.
                                String strEncodedPatternText = URLEncoder.encode(patternText);
                                // If encoding changes nothing, the same bytes were already
                                // searched above, so the search is skipped.
                                if (strEncodedPatternText.compareTo(patternText) != 0) {
                                    binaryPattern = strEncodedPatternText.getBytes();
                                    if (Lib.binaryIndex(binaryContent, 0, binaryPattern) >= 0) {
                                        ProxySnifferVarAssignerRequestContentBinaryPatternEncDec assignerRequestContentTextPattern = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) var.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, binaryPattern, 0, 1, replaceText));
                                        blnStringFound = true;
                                    }
                                }
                            }
                            // try to match URL-decoded pattern text inside binary content
                            if (blnStringFound == false) {
                                String strDecodedPatternText = null;
                                try {
                                    // Example: "a%20b" and "a+b" both decode to "a b". A malformed
                                    // escape such as "%zz" throws, and that is treated as having
                                    // no decoded form.
                                    strDecodedPatternText = URLDecoder.decode(patternText);
                                }
                                catch (Exception e) {
                                    strDecodedPatternText = null;
                                }
                                // Skipped when decoding failed, gave an empty string, or changed
                                // nothing, since those cases add no new bytes to search.
                                if ((strDecodedPatternText != null) && (strDecodedPatternText.length() > 0) && (strDecodedPatternText.compareTo(patternText) != 0)) {
                                    byte[] binaryPatternDecoded = strDecodedPatternText.getBytes();
                                    if (Lib.binaryIndex(binaryContent, 0, binaryPatternDecoded) >= 0) {
                                        ProxySnifferVarAssignerRequestContentBinaryPatternEncDec assignerRequestContentTextPattern = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) var.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, binaryPatternDecoded, 0, 2, replaceText));
                                        blnStringFound = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * URI counterpart of the content matcher. The pattern is matched against each request URI at
	 * the given occurrence position. That same position is stored in the assigner, and no encoded
	 * or decoded variants are tried.
	 */
	private static void assignVarToAllHttpRequestFileTextPattern(
		DisplayListCache displayListCache,
        ProxySnifferVarHandler varHandler,
        String varName,
        String reorderedValue,
        String patternText,
        int occurrencePosition) {
        
	    // get the var to assign
        ProxySnifferVar var = varHandler.getVar(varName);
		
        // check all proxyData/httpRequests for string match
	    DisplayListCacheItem[] displayListCacheItemList = displayListCache.getItemList();
        for (int idxDisplayListCacheItem = 0; idxDisplayListCacheItem<displayListCacheItemList.length; idxDisplayListCacheItem++)  {
            // check for data type of proxyData record
            if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().isDataTypeHttpData() == true) {
                // check if proxyData record has HTTP Request
                if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().hasHttpRequest() == true) {
                    syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getHttpRequest();
                
                    // check string match
                    if (ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex(httpRequest.getUri(), patternText, occurrencePosition) != -1) {
                        // subscribe for this proxyData record
                        ProxySnifferVarAssignerRequestFileTextPattern assignerRequestFileTextPattern = (ProxySnifferVarAssignerRequestFileTextPattern) var.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, patternText, occurrencePosition));
                    }
                }
            }
        }
	}

	/**
	 * Copies the settings of the given header assigner onto every recorded request that carries
	 * the same header field. Each copy gets the record's own id, while var name, value, field,
	 * method, replace text, occurrence position and value action are taken unchanged.
	 */
	private static void assignVarToAllHttpRequestHeader(
		DisplayListCache displayListCache,
        ProxySnifferVarHandler varHandler,
        ProxySnifferVarAssignerRequestHeader orgAssignerRequestHeader) {
        
	    // get the var to assign
        ProxySnifferVar var = varHandler.getVar(orgAssignerRequestHeader.getVarName());
		
        // check all proxyData/httpRequests for string match
	    DisplayListCacheItem[] displayListCacheItemList = displayListCache.getItemList();
        for (int idxDisplayListCacheItem = 0; idxDisplayListCacheItem<displayListCacheItemList.length; idxDisplayListCacheItem++)  {
            // check for data type of proxyData record
            if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().isDataTypeHttpData() == true) {
                // check if proxyData record has HTTP Request
                if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().hasHttpRequest() == true) {
                    syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getHttpRequest();
                
                    // get header field value
                    String strHeaderFieldValue = httpRequest.getHeaderField(orgAssignerRequestHeader.getFieldName());
                    if (strHeaderFieldValue != null) {
                        // assign method 1: assign whenever the header field is present
                        if (orgAssignerRequestHeader.getAssignMethod() == 1) {
                            // subscribe for this proxyData record
                            ProxySnifferVarAssignerRequestHeader assignerHeader = (ProxySnifferVarAssignerRequestHeader) var.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(orgAssignerRequestHeader.getVarName(), displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), orgAssignerRequestHeader.getReordedValue(), orgAssignerRequestHeader.getFieldName(), orgAssignerRequestHeader.getAssignMethod(), orgAssignerRequestHeader.getReplaceText(), orgAssignerRequestHeader.getReplaceOccurrencePosition(), orgAssignerRequestHeader.getValueAction()));
                        }
                        // assign method 2: assign only if the replace text matches in the header field
                        if (orgAssignerRequestHeader.getAssignMethod() == 2) {
                            // check string match
                            boolean blnStringFound = false;
                            // The configured replace text and occurrence position are the same
                            // values stored in the copied assigner, so the match decides whether a
                            // later replacement would find its target.
                            int patternPosition = ProxySnifferVarAssignerRequestHeader.findMatchTextIndex(strHeaderFieldValue, orgAssignerRequestHeader.getReplaceText(), orgAssignerRequestHeader.getReplaceOccurrencePosition());
                            if (orgAssignerRequestHeader.getReplaceOccurrencePosition() == 0) {
                                if (patternPosition > 0) {
                                    blnStringFound = true;
                                }
                            }
                            else {
                                if (patternPosition >= 0) {
                                    blnStringFound = true;
                                }
                            }
                            if (blnStringFound == true) {
                                // subscribe for this proxyData record
                                ProxySnifferVarAssignerRequestHeader assignerHeader = (ProxySnifferVarAssignerRequestHeader) var.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(orgAssignerRequestHeader.getVarName(), displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), orgAssignerRequestHeader.getReordedValue(), orgAssignerRequestHeader.getFieldName(), orgAssignerRequestHeader.getAssignMethod(), orgAssignerRequestHeader.getReplaceText(), orgAssignerRequestHeader.getReplaceOccurrencePosition(), orgAssignerRequestHeader.getValueAction()));
                            }
                        }
                    }
                }
            }
        }
	}
}
