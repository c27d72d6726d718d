/*
 * Renders the session failure diagrams of all compared tests, one table row per test with an error
 * types image beside a session failure image. The keys come from the base class after
 * executeFirst. Each key is put into both weblet URLs as key_0, with the same 1-based "Test [n]"
 * label and cycled list color that the other comparison includes give that test.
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
 * Server side include which renders the session failure diagrams of all compared tests.
 */
public class ComparisonReportSessionFailureDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	/**
	 * Implementation for HttpdSssiInterface 
	 */
	public String execute (String[] parameters, HttpRequest request, HttpdProperties properties) throws Exception
	{
		executeFirst (parameters, request, properties);
		String[] keys = getKeys ();
		StringBuffer buf = new StringBuffer (2048);
		// -------------------------------------------------
		// 1) Error Type + Session Failure Image
		// -------------------------------------------------
		for (int i = 0; i < keys.length; i++)
		{
			// The 4-pixel spacer goes only between tests, never above the first.
			if (i > 0)
				buf.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"4\" alt=\"\" /><br />");
			String testTaggingTextB64 = Base64Encoder.encodeForCGI ("Test [" + (i + 1) + "]");
			// Test i uses COLOR_LIST[i % length], the same color it gets in the performance
			// diagrams and table.
			ServerImageColor bgColor = ServerImageBarChartItemSeries.COLOR_LIST[i % ServerImageBarChartItemSeries.COLOR_LIST.length];
			// ------------------------
			buf.append ("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse; border-width: 0px; border-style: none;\"><tr>");
			// The img height of 210 matches TB + BB + D = 34 + 30 + 146. The escaping to &amp;
			// happens once, after the query is complete.
			String url = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesImageWeblet?key_0=" + keys[i] + "&LB=10&RB=420&D=146&TB=34&BB=30&smallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"580\" height=\"210\" alt=\"\" /></td>");
			// Margin
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");
			// This image uses a different geometry from the error types image, but its height
			// still totals 210 (54 + 44 + 112). The two images therefore line up in the row.
			url = "/syteto/webadmininterface/AnalyseLoadtestResultSessionFailureImageWeblet?key_0=" + keys[i] + "&LB=50&TB=54&BB=44&H=112&W=280&verySmallImage=1&testTaggingTextB64=" + testTaggingTextB64 + "&testTaggingBgColor=" + bgColor.toString ();
			url = Lib.replaceTextPattern (url, "&", "&amp;", 0);
			buf.append ("<td class=\"noBorderNowrap\"><img src=\"" + url + "\" width=\"397\" height=\"210\" alt=\"\" /></td>");
			buf.append ("</tr></table>");
		}
		return buf.toString ();
	}
}
