package syteto.webadmininterface;

import java.util.HashMap;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * The middle iframe of the Var Extractor Wizard: the lines of the response content near the line
 * of the chosen search result (targetLine), each with its text fragments that occur only once in
 * the whole content. Clicking a fragment calls IframeSelectCallback of the wizard with the id of
 * the fragment map (stored in the WebAdminHashtable), the fragment's index and its line offset to
 * the target line.
 */
public class PopupVarExtractorTextLineUniquePatternIframe implements HttpdWebletInterface
{
	private static final int LINES_AROUND = 10;

	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
	{
		int displayIndex = req.getParameterAsInt("displayIndex");
		int targetLine = req.getParameterAsInt("targetLine");
		int selectedSearchIndex = Math.max(0, req.getParameterAsInt("selectedSearchIndex"));
		// the id is written into JavaScript code: allow identifier characters only
		String searchResultVectorId = req.getParameterString("varExtractorWizardSearchResultVectorId").replaceAll("[^A-Za-z0-9_]", "");

		res.println("<HTML>");
		res.println("<HEAD>");
		res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		res.println("</HEAD>");
		res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", req));

		ProxyDataRecord record = null;
		if (displayIndex != -1)
		{
			DisplayListCache displayListCache = new DisplayListCache();
			displayListCache.getFromSession(req);
			DisplayListCacheItem item = displayListCache.get(displayIndex);
			if (item != null) record = item.getProxyDataRecord();
		}
		if (record == null || !record.hasHttpResponse() || targetLine < 1)
		{
			res.println("<B>No search result selected.</B>");
			res.println("</BODY>");
			res.println("</HTML>");
			return;
		}

		String content = record.getHttpResponse().getContentString();
		Vector<String> lines = record.getHttpResponse().getTrimmedContentStringVector();

		// only one fragment map is kept, as for the search results
		WebAdminHashtable.removeAttributeStartsWith("varExtractorWizardUniqueTextTokenHashMapId");
		String hashMapId = "varExtractorWizardUniqueTextTokenHashMapId_" + System.currentTimeMillis();
		HashMap<Integer, String> fragments = new HashMap<Integer, String>();
		WebAdminHashtable.setAttribute(hashMapId, fragments);

		res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		for (int lineNumber = Math.max(1, targetLine - LINES_AROUND); lineNumber <= Math.min(lines.size(), targetLine + LINES_AROUND); lineNumber++)
		{
			int lineOffset = targetLine - lineNumber;
			String bgColor = (lineOffset == 0) ? "#FDD963" : "#EEEEEE";
			res.print("<TR BGCOLOR=\"" + bgColor + "\"><TD NOWRAP ALIGN=RIGHT VALIGN=TOP>" + lineNumber + "&nbsp;</TD><TD NOWRAP ALIGN=RIGHT VALIGN=TOP>" + lineOffset + "&nbsp;</TD><TD NOWRAP>");
			String[] tokens = lines.elementAt(lineNumber - 1).split("[\\s<>\"'=]+");
			for (int t = 0; t < tokens.length; t++)
			{
				String token = tokens[t];
				// a fragment that occurs once in the content finds this line and no other
				if (token.length() < 3 || content.indexOf(token) != content.lastIndexOf(token) || fragments.containsValue(token))
					continue;
				int fragmentIndex = fragments.size();
				fragments.put(Integer.valueOf(fragmentIndex), token);
				res.print("<A ID=\"textTokenElementIndex" + fragmentIndex + "\" HREF=\"javascript:parent.IframeSelectCallback('" + searchResultVectorId + "','" + selectedSearchIndex + "','"
						+ hashMapId + "','" + fragmentIndex + "','" + lineOffset + "')\">" + Lib.toHtmlText(token) + "</A>&nbsp; ");
			}
			res.println("&nbsp;</TD></TR>");
		}
		res.println("</TABLE>");
		res.println("</BODY>");
		res.println("</HTML>");
	}
}
