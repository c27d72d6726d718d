/*
 * Renders the performance overview table of all compared tests, with at most seven tests side by
 * side in each HTML table. execute first lets the base class handle the request and then reads an
 * array of PerformanceData. It splits that array into rows of up to MAX_PERFORMANCE_DATA_COLUMNS
 * entries and trims the last row to its real length. It passes each row to displayTestFragments
 * together with the index of the row's first test. displayTestFragments writes a header row with
 * one colored "Test [n]" cell per test, a one-pixel separator row and eleven metric rows. It shows
 * "---" where a metric carries a negative or -1 value meaning no data.
 */
package syteto.report;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

import java.util.Vector;

/**
 * Server side include which renders the performance overview table of all compared tests.
 */
public class ComparisonReportPerformanceOverviewTableSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	/**
	 * Maximum number of test fragments per line
	 */
	private static final int MAX_PERFORMANCE_DATA_COLUMNS = 7;
	
	/**
	 * Implementation for HttpdSssiInterface 
	 */
	public String execute (String[] parameters, HttpRequest request, HttpdProperties properties) throws Exception
	{
		// The base class receives the include's arguments before getPerformanceData is read.
		executeFirst (parameters, request, properties);
		PerformanceData[] datas = getPerformanceData ();
		StringBuffer buf = new StringBuffer (2048);
		// -------------------------------------------------
		// Partition Perf-Data: max. MAX... items per line
		// -------------------------------------------------
		int rows = datas.length / MAX_PERFORMANCE_DATA_COLUMNS;
		if (datas.length % MAX_PERFORMANCE_DATA_COLUMNS > 0)
			rows++;
		int index = 0;
		PerformanceData[][] dataArray = new PerformanceData[rows][MAX_PERFORMANCE_DATA_COLUMNS];
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < MAX_PERFORMANCE_DATA_COLUMNS; col++)
			{
				// index runs past datas.length in the last row, so the slots after the final test
				// stay null. With 10 tests, row 1 holds tests 8 to 10 and then four nulls.
				dataArray[row][col] = null;
				if (index < datas.length)
					dataArray[row][col] = datas[index];
				index++;
			}
		}
		// Delete "null" items in last line
		if (datas.length % MAX_PERFORMANCE_DATA_COLUMNS > 0)
		{
			Vector vector = new Vector (); 
			int lastRow = dataArray.length - 1;
			for (int col = 0; col < MAX_PERFORMANCE_DATA_COLUMNS; col++)
			{
				if (dataArray[lastRow][col] != null)
					vector.addElement (dataArray[lastRow][col]);
			}
			dataArray[lastRow] = new PerformanceData[vector.size ()]; 
			for (int col = 0; col < vector.size (); col++)
				dataArray[lastRow][col] = (PerformanceData)(vector.elementAt (col));
		}
		// -------------------------------------------------
		// 1) Render Tables
		// -------------------------------------------------
		for (int row = 0; row < dataArray.length; row++)
		{
			if (row > 0)
				buf.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"20\" alt=\"\" /><br />");
			// The offset row * 7 carries the global test index into displayTestFragments. The
			// second row therefore starts at "Test [8]" with color entry 7, the same tagging the
			// diagram includes give the eighth test.
			displayTestFragments (buf, dataArray[row], row * MAX_PERFORMANCE_DATA_COLUMNS);
		}
		return buf.toString ();
	}

	/**
	 * Rendering HTML
	 */
	private void displayTestFragments (StringBuffer buf, PerformanceData[] datas, int offset)
	{
		buf.append ("<table border=\"0\" cellpadding=\"1\" cellspacing=\"2\" style=\"border-collapse: collapse; white-space: nowrap; page-break-inside: avoid;\">");
		buf.append ("<tr>");
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\"><b>Performance Overview</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			// The color index (i + offset) % length matches the i % length the diagram includes
			// use for the same test, so a test has one color across the whole report.
			ServerImageColor bgColor = ServerImageBarChartItemSeries.COLOR_LIST[(i + offset) % ServerImageBarChartItemSeries.COLOR_LIST.length];
			// rowspan 13 covers the header row, the separator row and the eleven metric rows (1 +
			// 1 + 11). Adding or removing a metric row means changing this number.
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" rowspan=\"13\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"5\" height=\"1\" alt=\"\" /></td>");
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#" + bgColor.toString () + "\" style=\"font-weight:bold; color:#FFFFFF;\">Test [" + (i + 1 + offset) + "]</td>");
		}
		buf.append ("</tr>");
		// Line between heading + details
		buf.append ("<tr>");
		// The separator cell spans datas.length * 3 + 1 columns, for example 22 for a full row of
		// seven tests.
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" colspan=\"" + (datas.length * 3 + 1) + "\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"1\" alt=\"\" /></td>");
		buf.append ("</tr>");
		// 1) Passed / Failed Loops
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Passed / Failed Loops</b></td>");
		for (int i = 0; i < datas.length; i++)
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + datas[i].getPassedLoops () + " / " + datas[i].getFailedLoops () + "</td>");
		buf.append ("</tr>");
		// 2) Average Session Time per Loop
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Average Session Time per Loop</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			String text = "---";
			// The dash depends on getPassedLoops being negative, not on the session time itself.
			// Otherwise milliseconds become seconds, so 2500 gives 2.5 before formatting.
			if (datas[i].getPassedLoops () >= 0)
				text = Lib.formatFloat ((float)datas[i].getSessionTime () / 1000f);
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " sec</td>");
		}
		buf.append ("</tr>");
		// 3) Average Response Time per Page
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Average Response Time per Page</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			long intValue = datas[i].getAveragePageTime ();
			String text = "---";
			// A negative average page time shows "---". Otherwise milliseconds are divided by
			// 1000, so 840 becomes 0.84 seconds.
			if (intValue >= 0)
				text = Lib.formatFloat ((float)intValue / 1000f);
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " sec</td>");
		}
		buf.append ("</tr>");
		// 4) Web Transaction Rate (Hits per Second)
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Web Transaction Rate (Hits per Second)</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			// The rate is rounded to a whole number before formatting, for example 12.6 becomes
			// 13.
			String text = Lib.formatInt (Math.round (datas[i].getWebTransactionRate ()));
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " calls/sec</td>");
		}
		buf.append ("</tr>");
		// 5) Average Users Waiting for Response
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Average Users Waiting for Response</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			int intValue = datas[i].getAverageOutstandingRequests ();
			String text = "---";
			// The value is shown only if it is not -1 and getPrxVersion sorts at or after "V4.1-H"
			// by String.compareTo, which compares lexicographically. A version "V4.0" therefore
			// shows "---".
			if (intValue != -1 && ((datas[i].getPrxVersion ()).compareTo ("V4.1-H")) >= 0)
				text = Lib.formatInt (intValue);
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + "</td>");
		}
		buf.append ("</tr>");
		// 6) Total HTTP/S Calls
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Total HTTP/S Calls</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			String text = Lib.formatLong (datas[i].getTotalPassed () + datas[i].getTotalFailed ());
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + "</td>");
		}
		buf.append ("</tr>");
		// 7) HTTP Keep-Alive Efficiency
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>HTTP Keep-Alive Efficiency</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			float floatValue = datas[i].getRecycledNetworkConnectionRate ();
			// Negative values are clamped to 0, so this row prints "0.00 %" style text instead of
			// "---" when no rate is known.
			if (floatValue <= 0f)
				floatValue = 0f;
			String text = Lib.formatFloat (floatValue, 2);
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " %</td>");
		}
		buf.append ("</tr>");
		// 8) SSL Session Cache Efficiency
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>SSL Session Cache Efficiency</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			float floatValue = datas[i].getSSLCacheEfficiency ();
			String text = "---";
			// Here the " %" is part of text, so the no-data case prints a bare "---", unlike the
			// other rows with units.
			if (floatValue != -1f)
				text = Lib.formatFloat (floatValue, 2) + " %";
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + "</td>");
		}
		buf.append ("</tr>");
		// 9) Average TCP Socket Connect Time
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Average TCP Socket Connect Time</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			long intValue = datas[i].getAverageNetworkEstablishTime ();
			String text = "---";
			// The connect time is printed in milliseconds as is, and negative values show "---".
			if (intValue >= 0)
				text = Lib.formatLong (intValue);
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " millisec</td>");
		}
		buf.append ("</tr>");
		// 10) Average Network Throughput
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Average Network Throughput</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			// Bytes per millisecond times 8 gives kilobits per second, and dividing by 1000 gives
			// megabits. For example, 125,000,000 bytes in 10,000 ms gives 12,500 * 8 / 1000 = 100.
			// A zero duration gives a float infinity, or NaN if the size is also 0, which
			// Math.round turns into Integer.MAX_VALUE or 0.
			String text = Lib.formatInt (Math.round ((((float)datas[i].getTotalSize () / (float)datas[i].getTestDurationMillis ()) * 8f) / 1000f));
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " MBit/sec</td>");
		}
		buf.append ("</tr>");
		// 11) Total Transmitted Bytes
		buf.append ("<tr>");			
		buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\"><b>Total Transmitted Bytes</b></td>");
		for (int i = 0; i < datas.length; i++)
		{
			// The size is divided by 1,048,576 and rounded, so 3,145,728 bytes show as 3 MB and
			// 524,288 bytes round up to 1.
			String text = Lib.formatInt (Math.round ((float)datas[i].getTotalSize () / (1024f * 1024f)));
			buf.append ("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#DCDCDC\">" + Lib.htmlToUnicode (Lib.toHtmlText (text)) + " MB</td>");
		}
		buf.append ("</tr>");
		buf.append ("</table>");
	}
}
