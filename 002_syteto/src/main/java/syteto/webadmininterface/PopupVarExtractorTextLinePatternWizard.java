/*
 * Renders the first page of a pop-up wizard that finds where a recorded value occurs in a captured
 * HTTP response body and lists each hit as a line and token number. execute looks the record up in
 * the session display list by displayIndex, reads the recorded value from WebAdminHashtable, and
 * checks that the response has ASCII content before it scans the body line by line. The hits are
 * stored as a Vector in WebAdminHashtable under a new time-stamped id, and that id travels in the
 * URLs of the two iframes that handle the later steps. htmlHeader writes the scripts UpdateIframe
 * and IframeSelectCallback, which reload those iframes when a hit or a text fragment is picked.
 * htmlFooter closes the page on every exit path of execute.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class PopupVarExtractorTextLinePatternWizard implements HttpdWebletInterface
{
	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
	{
		ProxyDataRecord record = null;
		
		// A value of -1 skips the lookup, so record stays null and the page shows the context-lost
		// message.
		int displayIndex = req.getParameterAsInt("displayIndex");
		if(displayIndex != -1)
		{
			DisplayListCache displayListCache = new DisplayListCache();
			displayListCache.getFromSession(req);
			
			// A NullPointerException anywhere in this chain, such as a missing cache entry, is
			// swallowed and leaves record null; the check after the header then reports it.
			try
				{
				record = displayListCache.get(displayIndex).getProxyDataRecord();
				}
			catch(NullPointerException e) {}
		}

		String recodedValueId = req.getParameterString("varExtractorWizardRecordedValueId");
		// If the id is unknown, the result is null, and this is reported only after the response
		// checks.
		String recodedValue = WebAdminHashtable.getString(recodedValueId, null);

		// A value of -1 is replaced below by the line of the first hit.
		int targetLine = req.getParameterAsInt("targetLine");
		
		// The header is written before any validation, so each error message below still sits
		// inside a complete page with its scripts.
		htmlHeader(req, res, displayIndex, recodedValueId, req.getParameterString("javaVarName").trim(), req.getParameterAsInt("assignToAll"), req.getParameterAsInt("assignToAllPattern"));
		
		// The checks run in this order: record, content present, ASCII content, recorded value;
		// the first one that fails ends the page.
		if(record == null)
		{
			res.println("<B>Calling the Var Extractor Wizard has failed because of the recorded Web Surfing Session has changed (context cost).</B><BR>");
			htmlFooter(res);
			return;
		}

		// HTTP(S) request / response
		syteto.proxysniffer.HttpRequest request = record.getHttpRequest();
		syteto.proxysniffer.HttpResponse response = record.getHttpResponse();
		
		if(response.hasContent() == false)
		{
			res.println("<B>The Var Extractor Wizard cannot be used in this case - no HTTP(S) response content - manual extraction is required.</B><BR>");
			htmlFooter(res);
			return;
		}
		
		if(response.isAsciiContent() == false)
		{
			res.println("<B>The Var Extractor Wizard cannot be used in this case - HTTP(S) response is not in ASCII format - manual extraction is required.</B><BR>");
			htmlFooter(res);
			return;
		}

		if(recodedValue == null)
		{
			res.println("<B>The Var Extractor Wizard cannot be used in this case - the input parameter 'recorded value' is not available.</B><BR>");
			htmlFooter(res);
			return;
		}
		
		// Start of 'Row 1'
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
		res.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD NOWRAP class=\"blackBorder2\">");
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		res.println("<TR>");
		res.println("<TD NOWRAP>&nbsp;<B>Item "+displayIndex+"</B>:&nbsp;&nbsp;</TD>");
		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRightBig.gif\" WIDTH=16 HEIGHT=15 TITLE=\"HTTP Request\"></TD>");
		res.println("<TD NOWRAP>&nbsp;<B>"+request.getHttpMethod()+" "+Lib.toHtmlText(Lib.truncateString(request.getUrl(), 100, " [...]"))+"</B></TD>");
		res.println("</TR>");
		res.println("<TR>");
		res.println("<TD NOWRAP>&nbsp;</TD>");
		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeftBig.gif\" WIDTH=16 HEIGHT=15 TITLE=\"HTTP Response\"></TD>");
		res.println("<TD NOWRAP>&nbsp;<B>"+SssiGetDataRecordDetails.getShortResponse(record)+"</B></TD>");
		res.println("</TR>");
		res.println("</TABLE>");
		res.println("</TD></TR>");
		res.println("</TABLE>");

		// Row 2
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\">");
		res.println("<TR><TD NOWRAP><B>Search and Extract Var. <FONT COLOR=\"BLUE\">Recorded Value</FONT> = &quot;<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(Lib.truncateString(recodedValue, 85, " [...]"))+"</FONT>&quot;</B></TD></TR>");
		res.println("</TABLE>");

		res.println("<HR SIZE=1>");
		
		Vector<TextLinePatternWizardSearchResult> searchResults = new Vector<TextLinePatternWizardSearchResult>();

		// Working on the content lines ...
		int offset;
		int index;
		int tokenCounter;
		int currentTokenNumber = -1;
		int lineNumberCounter = 0;
		// Only the decoded body string is searched, not headers.
		String contentStringToDisplay = response.getContentString();
		StringTokenizer st = new StringTokenizer(contentStringToDisplay, "\r\n");
		while(st.hasMoreTokens())
		{
			String curLine=st.nextToken();
			// curLineToSearch is cut down as hits are consumed, while curLine stays whole so the
			// token check can work on the full prefix.
			String curLineToSearch=new String(curLine);
			
			lineNumberCounter++;
			// Lines of only whitespace still advance lineNumberCounter but are not searched.
			if(curLineToSearch.trim().length() > 0)
			{
				// offset counts the characters already cut from the front of curLineToSearch, so
				// offset+index is the hit's column in curLine.
				offset = 0;
				index = curLineToSearch.indexOf(recodedValue);
				while(index >= 0)
				{
					// delim holds the character just before the hit and the one just after it,
					// each only if it exists. For "x=5;" and value "5" it is "=;"; for "'5'" the
					// same character is kept once, giving "'".
					String delim = "";
					String nextLastDevider = "";
					if(index > 0)
					{
						delim = ""+curLineToSearch.charAt(index-1);
					}
					if(index+recodedValue.length() < curLineToSearch.length())
					{
						nextLastDevider = ""+curLineToSearch.charAt(index+recodedValue.length());
						if(nextLastDevider.compareTo(delim) != 0)
						{
							delim += nextLastDevider;
						}
					}
					
					// If the value itself contains a delimiter character, splitting on it would
					// break the value apart, so this hit is passed over. An empty delim, as when
					// the whole line equals the value, never matches here.
					if(recodedValueComtainsDelimiters(recodedValue, delim) == true)
					{
						offset += index;
						offset += recodedValue.length();
						curLineToSearch = curLineToSearch.substring(index+recodedValue.length());
						index = curLineToSearch.indexOf(recodedValue);
						continue; // 'recodedValue' comtains 'delim' - search again ...
					}

					// We have a possible hit (make sure it is not an independend part of a token - e.g. 1234551234 is ONE ACTUAL number)
					
					boolean foundToken = false;
					
					// The line, cut right after this hit, is split on this hit's delimiters, so
					// hits before it that split otherwise do not shift its count. The hit must be
					// the last token. For "a=5;b=5" with value 5, the first hit is token 2.
					StringTokenizer st2 = new StringTokenizer(curLine.substring(0, offset+index+recodedValue.length()).trim(), delim);
					tokenCounter = 0;
					while(st2.hasMoreTokens())
					{
						tokenCounter++;
						if(st2.nextToken().compareTo(recodedValue) == 0)
						{
							// An equal token that is not the last one does not stop the loop; only
							// a match with nothing after it is accepted.
							if(st2.hasMoreTokens() == false)
							{
								currentTokenNumber = tokenCounter;
								foundToken = true;
								break;
							}
						}
					}

					// Both branches resume the search just past the end of the hit, so overlapping
					// occurrences are not found. For value "aa" in "aaa", only index 0 is checked.
					if(foundToken == false)
					{
						offset += index;
						offset += recodedValue.length();
						curLineToSearch = curLineToSearch.substring(index+recodedValue.length());
						index = curLineToSearch.indexOf(recodedValue);
					}
					else
					{
						// The column offset+index counts any leading whitespace of the untrimmed
						// line, while currentTokenNumber was counted on the trimmed prefix.
						searchResults.addElement(new TextLinePatternWizardSearchResult(recodedValue, lineNumberCounter, offset+index, delim, currentTokenNumber));

						offset += index;
						offset += recodedValue.length();
						curLineToSearch = curLineToSearch.substring(index+recodedValue.length());
						index = curLineToSearch.indexOf(recodedValue);
					}
				}

			} // end of if(curLineToSearch.trim().length() > 0)

		} // Proceed with next line ...
		
		// We have finished searching

		String varExtractorWizardSearchResultVectorId;
		// Every earlier result vector stored under this prefix is dropped first, so only the
		// newest search stays in WebAdminHashtable.
		WebAdminHashtable.removeAttributeStartsWith("varExtractorWizardSearchResultVectorId");
		varExtractorWizardSearchResultVectorId = "varExtractorWizardSearchResultVectorId_"+System.currentTimeMillis();
		WebAdminHashtable.setAttribute(varExtractorWizardSearchResultVectorId, searchResults);
		
		// Search result selector
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:2px\"><TR>");
		String searchResultText = "Search Result";
		// "Result" becomes plural only for two or more hits; with none, the selector is empty.
		if(searchResults.size() > 1)
		{
			searchResultText +="s";
		}
		res.println("<TD NOWRAP><B><FONT COLOR=\"RED\">"+searchResultText+":</FONT></B>&nbsp;&nbsp;</TD>");
		res.println("<TD NOWRAP><FORM NAME=\"searchResultForm\" style=\"display:inline\" ACTION=\"\" METHOD=POST>");
		// The option value is the line number, passed as targetLine, and selectedIndex matches the
		// position in searchResults because options are written in vector order. This lets two
		// hits on one line be told apart.
		res.println("<SELECT SIZE=1 onchange=\"UpdateIframe('"+displayIndex+"','"+urlEncode(recodedValueId)+"',this.value,'"+varExtractorWizardSearchResultVectorId+"',this.selectedIndex)\">");
		for(int i=0; i<searchResults.size(); i++)
		{
			TextLinePatternWizardSearchResult tmp = searchResults.elementAt(i);
			
			// Only the first hit sets a missing targetLine. With no hits it stays -1 and is shown
			// and passed on as -1.
			if(targetLine == -1)
			{
				targetLine = tmp.getLineNumber();
			}
			
			res.println("<OPTION VALUE=\""+tmp.getLineNumber()+"\">Line "+tmp.getLineNumber()+": Token No. "+tmp.getTokenNumber()+"</OPTION>");
		}
		res.println("</SELECT>");
		res.println("</FORM></TD>");
		res.println("<TD NOWRAP><FONT COLOR=\"RED\">&nbsp;&nbsp;&nbsp;<B>a)</B> Select any Search Result - the first result is already preselected.</FONT></TD>");
		res.println("</TR></TABLE>");

		// Topline for pattern definition elements
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:12px\">");
		res.println("<TR><TD NOWRAP class=\"blackBorderBgBlue\" style=\"border-right-width:0px\"><B>Line | Offset | Unique Text Fragment</B></TD><TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgBlue\" style=\"border-left-width:0px\"><FONT COLOR=\"RED\"><B>b)</B> Select any Text Fragment <B>near line <SPAN ID=\"hintTragetLineNumber\">"+targetLine+"</SPAN></B> whose value will <B>not change</B> during load text execution.</FONT></TD></TR>");
		// The first load carries no selectedSearchIndex; UpdateIframe adds it on later selections.
		// The vector id is not encoded because it is only the fixed prefix, an underscore and
		// digits.
		String iframeURL = "/syteto/webadmininterface/PopupVarExtractorTextLineUniquePatternIframe?"+
							"displayIndex="+displayIndex+
							"&varExtractorWizardRecordedValueId="+urlEncode(recodedValueId)+
							"&targetLine="+targetLine+
							"&varExtractorWizardSearchResultVectorId="+varExtractorWizardSearchResultVectorId;
		res.println("<TR><TD NOWRAP class=\"blackBorderImg\" COLSPAN=2><IFRAME SRC=\""+iframeURL+"\" WIDTH=\"800\" HEIGHT=\"300\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"VarExtractorTextLineUniquePatternIframe\" ID=\"VarExtractorTextLineUniquePatternIframe\"></IFRAME></TD></TR>");
		res.println("</TABLE>");

		// Bottom
		iframeURL = "/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe";
		res.println("<IFRAME style=\"margin-top:10px\" SRC=\""+iframeURL+"\" WIDTH=\"980\" HEIGHT=\"250\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"VarExtractorTextLinePatternWizardResultIframe\" ID=\"VarExtractorTextLinePatternWizardResultIframe\"></IFRAME>");
		
		htmlFooter(res);
	}
	
	/**
	 * A null value is returned unchanged, so string concatenation renders it as "null". The
	 * encoding matches the iso-8859-1 charset declared in the page header.
	 */
	private static String urlEncode(String value) throws UnsupportedEncodingException
	{
		if(value == null)
		{
			return null;
		}
		return URLEncoder.encode(value, "ISO-8859-1");
	}
	
	/**
	 * Returns true as soon as any single character of delim occurs in recordedValue, so an empty
	 * delim gives false.
	 */
	private boolean recodedValueComtainsDelimiters(String recodedValue, String delim)
	{
		char tmpChar;
		for(int i=0; i<delim.length(); i++)
		{
			tmpChar = delim.charAt(i);
			if(recodedValue.indexOf(""+tmpChar) != -1)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * javaVarName, assignToAll and assignToAllPattern are not used on this page itself. They are
	 * written into IframeSelectCallback so that they reach the result iframe.
	 */
	private void htmlHeader(HttpRequest req, HttpResponse res, int displayIndex, String recordedValueId, String javaVarName, int assignToAll, int assignToAllPattern) throws IOException
	{
		res.println("<HTML>");
		res.println("<HEAD>");
		res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		res.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		res.println("<TITLE>PRX: Var Extractor Wizard</TITLE>");
		res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		res.println("</HEAD>");
		res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
		
		// Header: Very first row
		res.println("<script type=\"text/javascript\">");
		res.println("<!--");
		res.println("window.focus();");

		res.println("function PopupWindowAboutProxySniffer() {");
		res.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		res.println("}");
		res.println("function PopupHelp() {");
		res.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarExtractorWizard.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		res.println("}");
		res.println("function PopupNotImplemented() {");
		res.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		res.println("}");
		res.println("");
		res.println("function PopupWindowClose() {");
		res.println("try { if (window.opener && !window.opener.closed) window.opener.focus(); } catch (e) {}");
		res.println("window.close();");
		res.println("}");
		
		// Besides moving the fragment iframe to the new hit, this resets the result iframe,
		// because any fragment picked earlier belonged to the previous hit.
		res.println("function UpdateIframe(displayIndex,varExtractorWizardRecordedValueId,targetLine,varExtractorWizardSearchResultVectorId,selectedSearchIndex) {");
		res.println("document.getElementById('hintTragetLineNumber').innerHTML = ('' + targetLine);");
		res.println("VarExtractorTextLineUniquePatternIframe.location.href='/syteto/webadmininterface/PopupVarExtractorTextLineUniquePatternIframe?displayIndex=' + displayIndex + '&varExtractorWizardRecordedValueId=' + varExtractorWizardRecordedValueId + '&targetLine=' + targetLine + '&varExtractorWizardSearchResultVectorId=' + varExtractorWizardSearchResultVectorId + '&selectedSearchIndex=' + selectedSearchIndex;");
		res.println("VarExtractorTextLinePatternWizardResultIframe.location.href='/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe';");
		res.println("}");
		
		// Server-side values are fixed into the URL when the page is rendered, and the script
		// parameters are spliced in by closing and reopening the JavaScript string. After the
		// reload, the chosen fragment is highlighted in the other iframe through its element id.
		res.println("function IframeSelectCallback(varExtractorWizardSearchResultVectorId,selectedSearchIndex,varExtractorWizardUniqueTextTokenHashMapId,uniqueTextTokenIndex,lineOffset) {");
		res.println("VarExtractorTextLinePatternWizardResultIframe.location.href='/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe?"+
						"displayIndex="+displayIndex+
						"&varExtractorWizardRecordedValueId="+urlEncode(recordedValueId)+
						"&javaVarName="+urlEncode(javaVarName)+
						"&assignToAll="+assignToAll+
						"&assignToAllPattern="+assignToAllPattern+
						"&varExtractorWizardSearchResultVectorId=' + varExtractorWizardSearchResultVectorId + '&selectedSearchIndex=' + selectedSearchIndex + '"+
						"&varExtractorWizardUniqueTextTokenHashMapId=' + varExtractorWizardUniqueTextTokenHashMapId + '&uniqueTextTokenIndex=' + uniqueTextTokenIndex + '&lineOffset=' + lineOffset;");
		res.println("VarExtractorTextLineUniquePatternIframe.document.getElementById('textTokenElementIndex' + uniqueTextTokenIndex).style.backgroundColor = \"#F0C05E\";");
		res.println("}");
		
		res.println("// -->");
		res.println("</script>");

		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		res.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		res.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Var Extractor Wizard</SPAN></TD>");
		res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		res.println("<TR>");
		res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		// Refresh passes only displayIndex and the recorded value id, so targetLine, javaVarName
		// and the assign flags are not carried over.
		res.println("<TD ALIGN=CENTER><A HREF=\""+req.getRequest()+"?displayIndex="+displayIndex+"&varExtractorWizardRecordedValueId="+urlEncode(recordedValueId)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		res.println("</TR>");
		res.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		res.println("<TR>");
		res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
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
	 * Closes only BODY and HTML; any table left open by the caller must already be closed.
	 */
	private void htmlFooter(HttpResponse res)
	{
		res.println("</BODY>");
		res.println("</HTML>");
	}
}
