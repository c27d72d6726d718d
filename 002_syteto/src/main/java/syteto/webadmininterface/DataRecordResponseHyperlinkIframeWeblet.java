package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Iframe page extracting the unique hyperlinks (A and AREA HREF, FRAME and IFRAME SRC) of the HTML
 * response content of the record at "displayIndex", numbered in document order.
 */
public class DataRecordResponseHyperlinkIframeWeblet implements HttpdWebletInterface {

	private static final Pattern LINK_TAG = Pattern.compile("(?is)<(a|area|frame|iframe)\\b[^>]*>");

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
			throws Exception {

		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCache dlc = new DisplayListCache();
		dlc.getFromSession(request);
		syteto.proxysniffer.HttpResponse httpResponse = dlc.get(displayIndex).getProxyDataRecord().getHttpResponse();

		DataRecordRequestHeaderIframeWeblet.printIframeHeader(request, response);

		LinkedHashSet<String> links = new LinkedHashSet<String>();
		Matcher tag = LINK_TAG.matcher(htmlWithoutComments(httpResponse));
		while (tag.find()) {
			String tagName = tag.group(1).toLowerCase();
			String link = attribute(tag.group(), tagName.equals("a") || tagName.equals("area") ? "href" : "src");
			if (link != null && link.length() > 0)
				links.add(link);
		}

		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
		int i = 0;
		for (String link : links) {
			response.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\" ALIGN=RIGHT>&nbsp;" + (++i) + "&nbsp;</TD>");
			response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;" + Lib.toHtmlText(link, true) + "&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");

		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * The (uncompressed) HTML response content without its comments.
	 */
	static String htmlWithoutComments(syteto.proxysniffer.HttpResponse httpResponse) {
		byte[] content = httpResponse.hasContent() ? httpResponse.getDecompressedContent() : new byte[0];
		return new String(content, StandardCharsets.ISO_8859_1).replaceAll("(?s)<!--.*?(-->|$)", "");
	}

	/**
	 * The value of the attribute (quoted or not) of the tag, entities decoded; null if it has none.
	 */
	static String attribute(String tag, String name) {
		Matcher m = Pattern.compile("(?is)\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]*))").matcher(tag);
		if (!m.find())
			return null;
		String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
