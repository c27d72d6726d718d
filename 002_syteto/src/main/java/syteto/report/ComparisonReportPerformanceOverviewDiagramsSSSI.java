/*
 * Renders, as one HTML fragment, the performance diagrams of every compared test, in two sections
 * of three images per test. The first section shows average session time, web transaction rate and
 * outstanding requests, and the second shows number of loops, average network connect and total
 * network. The keys come from the base class after executeFirst has run. Each key becomes the
 * key_0 parameter of an image URL that a weblet serves. A test is tagged with its 1-based label
 * "Test [n]" and a color from ServerImageBarChartItemSeries.COLOR_LIST, so the same test looks the
 * same in both sections. Nothing is stored between calls; the fragment is built in a local
 * StringBuffer and returned.
 */
package syteto.report;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Server side include which renders the performance overview diagrams of all compared tests.
 */
public class ComparisonReportPerformanceOverviewDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	/**
	 * Implementation for HttpdSssiInterface 
	 */
	public String execute (String[] parameters, HttpRequest request, HttpdProperties properties) throws Exception
	{
		// The include's parameters, request and properties go to the base class before getKeys is
		// read, so both loops below work from the key list available after that call.
		executeFirst (parameters, request, properties);
		String[] keys = getKeys ();
		StringBuffer buf = new StringBuffer (2048);
		// -------------------------------------------------
		// 1) Average Session Time + Web Transaction Rate + Outstanding Requests
		// -------------------------------------------------
		for (int i = 0; i < keys.length; i++)
		{
			// The 4-pixel-high spacer is added only before the second and later tests, so no gap
			// appears above the first test's row of images.
			if (i > 0)
				buf.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"4\" alt=\"\" /><br />");
			// The label is 1-based, so i = 0 gives "Test [1]", matching the numbering in the
			// overview table. It is encoded with Base64Encoder.encodeForCGI before it goes into
			// the query string as testTaggingTextB64.
			String testTaggingTextB64 = Base64Encoder.encodeForCGI ("Test [" + (i + 1) + "]");
			// The modulo cycles through the color list: test i uses entry i, and once i reaches
			// the list length the colors start over from the first entry. The overview table picks
			// the same entry for the same test number.
			ServerImageColor bgColor = ServerImageBarChartItemSeries.COLOR_LIST[i % ServerImageBarChartItemSeries.COLOR_LIST.length];
			// ------------------------
			buf.append ("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse; border-width: 0px; border-style: none;\"><tr>");
			// The img size 330x210 matches the query values: W + LB + RB = 240 + 40 + 50 = 330,
			// and H + TB + BB = 112 + 54 + 44 = 210. Changing one of these parameters without the
			// width or height attributes below would scale the picture.
			String url = "/syteto/webadmininterface/AnalyseLoadtestResultAvSessionImageWeblet?key_0=" + keys[i] + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			// The query is built with plain '&' and escaped only once, after it is complete,
			// because it goes into an HTML attribute. Escaping twice would produce "&amp;amp;".
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");
			// The same geometry and tagging parameters as the first image keep all three diagrams
			// in a row the same size and labelled alike.
			url = "/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet?key_0=" + keys[i] + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");
			url = "/syteto/webadmininterface/AnalyseLoadtestResultOutstandingRequestsImageWeblet?key_0=" + keys[i] + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");
			buf.append ("</tr></table>");
		}
		// -------------------------------------------------
		// 2) Number of Loops + Average Network Connect + Total Network
		// -------------------------------------------------
		buf.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"20\" alt=\"\" /><br />");
		// The 20-pixel spacer before this loop is appended even when keys is empty, so an empty
		// key list returns just that spacer. The loop walks the keys in the same order as the
		// first section, so Test [n] and its color refer to the same test in both.
		for (int i = 0; i < keys.length; i++)
		{
			if (i > 0)
				buf.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"4\" alt=\"\" /><br />");
			String testTaggingTextB64 = Base64Encoder.encodeForCGI ("Test [" + (i + 1) + "]");
			ServerImageColor bgColor = ServerImageBarChartItemSeries.COLOR_LIST[i % ServerImageBarChartItemSeries.COLOR_LIST.length];
			// ------------------------
			buf.append ("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse; border-width: 0px; border-style: none;\"><tr>");
			// Only the weblet name differs from the first section; the size parameters and the
			// 330x210 img size are the same.
			String url = "/syteto/webadmininterface/AnalyseLoadtestResultNumberOfLoopsImageWeblet?key_0=" + keys[i] + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");
			url = "/syteto/webadmininterface/AnalyseLoadtestResultAvNetworkConnectImageWeblet?key_0=" + keys[i] + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");
			url = "/syteto/webadmininterface/AnalyseLoadtestResultTotalNetworkImageWeblet?key_0=" + keys[i] + "&LB=40&TB=54&RB=50&BB=44&H=112&W=240&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");
			buf.append ("</tr></table>");
		}
		// The result is the HTML fragment only, with no surrounding page markup.
		return buf.toString ();
	}
}
