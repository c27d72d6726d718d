package syteto.webadmininterface;

import java.util.HashMap;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorItem;
import syteto.utils.TextLineTokenExtractorException;

/**
 * The bottom iframe of the Var Extractor Wizard. Without a selected text fragment it asks for
 * one; with one it shows the text line pattern that extracts the var (the fragment as search
 * pattern, the line offset, the delimiters and token number of the chosen search result) and
 * tests it on the recorded response: it must extract the recorded value. If it does, a form names
 * the var and creates the extractor through the var handler of the item (assignToAll, or
 * assignToAllPattern as the search passes it, also assigns the var to the later requests that
 * send the recorded value).
 */
public class PopupVarExtractorTextLinePatternWizardResultIframe implements HttpdWebletInterface
{
	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
	{
		res.println("<HTML>");
		res.println("<HEAD>");
		res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		res.println("</HEAD>");
		res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", req));

		ProxyDataRecord record = null;
		int displayIndex = req.getParameterAsInt("displayIndex");
		if (displayIndex != -1)
		{
			DisplayListCache displayListCache = new DisplayListCache();
			displayListCache.getFromSession(req);
			DisplayListCacheItem item = displayListCache.get(displayIndex);
			if (item != null) record = item.getProxyDataRecord();
		}
		String recordedValue = WebAdminHashtable.getString(req.getParameterString("varExtractorWizardRecordedValueId"), null);
		Vector searchResults = (Vector) WebAdminHashtable.getAttribute(req.getParameterString("varExtractorWizardSearchResultVectorId"));
		HashMap fragments = (HashMap) WebAdminHashtable.getAttribute(req.getParameterString("varExtractorWizardUniqueTextTokenHashMapId"));
		int selectedSearchIndex = req.getParameterAsInt("selectedSearchIndex");
		String searchPattern = (fragments == null) ? null : (String) fragments.get(Integer.valueOf(req.getParameterAsInt("uniqueTextTokenIndex")));

		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" WIDTH=\"100%\">");
		res.println("<TR><TD NOWRAP class=\"blackBorderBgBlue\"><B>Result</B></TD></TR>");
		if (record == null || recordedValue == null || searchResults == null || searchPattern == null || selectedSearchIndex < 0 || selectedSearchIndex >= searchResults.size())
		{
			res.println("<TR><TD NOWRAP class=\"blackBorder2\"><FONT COLOR=\"RED\"><B>c)</B> Select a Unique Text Fragment above.</FONT></TD></TR>");
		}
		else
		{
			TextLinePatternWizardSearchResult searchResult = (TextLinePatternWizardSearchResult) searchResults.elementAt(selectedSearchIndex);
			int lineOffset = req.getParameterAsInt("lineOffset");
			TextLineTokenExtractorItem item = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.SEARCH_PATTERN_IN_LINE, searchPattern, lineOffset, searchResult.getDelimiters(), searchResult.getTokenNumber());
			TextLineTokenExtractor extractor = new TextLineTokenExtractor(record.getHttpResponse().getTrimmedContentStringVector());
			extractor.addTokenExtractorItem(item);
			extractor.extractTokens();
			String extracted;
			try
			{
				extracted = item.getResultToken();
			}
			catch (TextLineTokenExtractorException e)
			{
				extracted = null;
			}
			res.println("<TR><TD NOWRAP class=\"blackBorder2\">");
			res.println("Var: <B>" + Lib.toHtmlText(req.getParameterString("javaVarName")) + "</B><BR>");
			res.println("Search Pattern in Line: &quot;<B>" + Lib.toHtmlText(searchPattern) + "</B>&quot;, Line Offset: <B>" + lineOffset + "</B>, Token Delimiters: &quot;<B>"
					+ Lib.toHtmlText(searchResult.getDelimiters()) + "</B>&quot;, Token Number: <B>" + searchResult.getTokenNumber() + "</B><BR>");
			if (recordedValue.equals(extracted)) {
				res.println("Test on the recorded response: <FONT COLOR=\"GREEN\"><B>OK</B></FONT> - extracts &quot;" + Lib.toHtmlText(extracted) + "&quot;");
				// d) the var handler of the item creates the extractor (and the var) and shows it in this frame
				boolean assignToAll = req.getParameterAsInt("assignToAll") == 1 || req.getParameterAsInt("assignToAllPattern") == 1;
				res.println("<FORM style=\"display:inline\" ACTION=\"/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet\" METHOD=\"POST\"><BR>");
				res.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"-1\"><INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"extractVar\"><INPUT TYPE=HIDDEN NAME=\"varExtractorType\" VALUE=\"21\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"searchPattern\" VALUE=\"" + Lib.toHtmlText(searchPattern) + "\"><INPUT TYPE=HIDDEN NAME=\"searchPatternPosition\" VALUE=\"" + TextLineTokenExtractorItem.SEARCH_PATTERN_IN_LINE + "\">");
				res.println("<INPUT TYPE=HIDDEN NAME=\"lineOffset\" VALUE=\"" + lineOffset + "\"><INPUT TYPE=HIDDEN NAME=\"delimiterChars\" VALUE=\"" + Lib.toHtmlText(searchResult.getDelimiters()) + "\"><INPUT TYPE=HIDDEN NAME=\"tokenNumber\" VALUE=\"" + searchResult.getTokenNumber() + "\">");
				res.println("<FONT COLOR=\"RED\"><B>d)</B></FONT> Var Name: <INPUT TYPE=TEXT NAME=\"javaVarName\" VALUE=\"" + Lib.toHtmlText(req.getParameterString("javaVarName")) + "\" SIZE=20>");
				res.println(" Scope: <SELECT NAME=\"varScope\"><OPTION VALUE=\"3\">global</OPTION><OPTION VALUE=\"2\">user</OPTION><OPTION VALUE=\"1\" SELECTED>loop</OPTION><OPTION VALUE=\"0\">inner loop</OPTION></SELECT>");
				res.println(" <INPUT TYPE=CHECKBOX NAME=\"assignToAll\" VALUE=\"1\"" + (assignToAll ? " CHECKED" : "") + "> assign the var to all later requests that send the recorded value");
				res.println(" <INPUT TYPE=SUBMIT VALUE=\"Create Var Extractor\"></FORM>");
			}
			else
				res.println("Test on the recorded response: <FONT COLOR=\"RED\"><B>failed</B></FONT> - extracts " + (extracted == null ? "nothing" : "&quot;" + Lib.toHtmlText(extracted) + "&quot;"));
			res.println("</TD></TR>");
		}
		res.println("</TABLE>");
		res.println("<IFRAME style=\"margin-top:6px\" SRC=\"/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardDisplayAllVarsIframe\" WIDTH=\"300\" HEIGHT=\"120\" SCROLLING=\"yes\" frameborder=\"0\"></IFRAME>");
		res.println("</BODY>");
		res.println("</HTML>");
	}
}
