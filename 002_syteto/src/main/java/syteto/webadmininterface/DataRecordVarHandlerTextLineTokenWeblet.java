package syteto.webadmininterface;

import java.util.StringTokenizer;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractorItem;

/**
 * Popup of the var handler's "Extract Var from Text Line Pattern" form (PopupTextLineToken): the
 * line of the recorded response that the text line pattern locates (searchPattern at
 * searchPatternPosition, lineOffset lines away), split into its tokens by delimiterChars. Picking
 * a token sets its number in the form of the opener.
 */
public class DataRecordVarHandlerTextLineTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception {
		ProxyDataRecord record = record(req);
		String line = null;
		if (record != null && record.getHttpResponse() != null) {
			java.util.Vector lines = record.getHttpResponse().getTrimmedContentStringVector();
			String pattern = req.getParameterString("searchPattern");
			for (int i = 0; i < lines.size() && line == null; i++) {
				if (pattern.length() > 0 && TextLineTokenExtractorItem.lineMatches((String) lines.elementAt(i), req.getParameterAsInt("searchPatternPosition"), pattern)) {
					int target = i + req.getParameterAsInt("lineOffset");
					line = (target >= 0 && target < lines.size()) ? (String) lines.elementAt(target) : "";
				}
			}
		}
		printTokens(req, res, "Text Line", line, false);
	}

	/** The record of the index (position in the recording) or the displayIndex, or null. */
	static ProxyDataRecord record(HttpRequest req) throws Exception {
		if (req.getParameterAsInt("index") != -1)
			return new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getRecordVectorElement(req.getParameterAsInt("index"));
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(req);
		DisplayListCacheItem item = displayListCache.get(req.getParameterAsInt("displayIndex"));
		return item == null ? null : item.getProxyDataRecord();
	}

	/**
	 * The page of a token popup: the text (null: not found in the recorded data) and its tokens,
	 * separated by delimiterChars, numbered from 1; a token's link sets its number in the opener's
	 * extract form (and, where the form has one, chooses token extraction).
	 */
	static void printTokens(HttpRequest req, HttpResponse res, String title, String text, boolean chooseTokenMethod) {
		String delimiters = req.getParameterString("delimiterChars");
		res.println("<HTML>");
		res.println("<HEAD>");
		res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		res.println("<TITLE>PRX: Tokens</TITLE>");
		res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		res.println("</HEAD>");
		res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
		res.println("<script type=\"text/javascript\">");
		res.println("<!--");
		res.println("window.focus();");
		res.println("function SetTokenNumber(tokenNumber) {");
		res.println("opener.document.extractVarForm.tokenNumber.value = '' + tokenNumber;");
		if (chooseTokenMethod)
			res.println("opener.document.extractVarForm.extractMethod[1].checked = true;");
		res.println("window.close();");
		res.println("}");
		res.println("// -->");
		res.println("</script>");
		if (text == null) {
			res.println("<B><FONT COLOR=\"RED\">" + title + " not found in the recorded data.</FONT></B>");
		}
		else {
			res.println("<B>" + title + ":</B> " + Lib.toHtmlText(text) + "<BR>");
			res.println("<B>Token Delimiters:</B> &quot;" + Lib.toHtmlText(delimiters) + "&quot;<BR>");
			res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
			res.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>Token No.</B></TD><TD NOWRAP><B>Token</B></TD></TR>");
			StringTokenizer tokens = new StringTokenizer(text, delimiters);
			for (int n = 1; tokens.hasMoreTokens(); n++)
				res.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><A HREF=\"javascript:SetTokenNumber(" + n + ")\">" + n + "</A></TD><TD NOWRAP>" + Lib.toHtmlText(tokens.nextToken()) + "</TD></TR>");
			res.println("</TABLE>");
		}
		res.println("</BODY>");
		res.println("</HTML>");
	}
}
