package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Each method returns only TR rows; the caller supplies the enclosing TABLE.
 */
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {

	/**
	 * Escapes the five characters that can break out of a quoted attribute. Null text throws.
	 */
	private static String encodeHtmlAttribute(String text) {
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private String tableTestParams(PerformanceData statistic) {
		StringBuffer buffer = new StringBuffer(1024);
		String tableLineStyle = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Startup Delay per User:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatLong(statistic.getStartupDelay())+" ms&nbsp;</TD>");
		buffer.append("</TR>");
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Request Timeout per URL:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+statistic.getRequestTimeout()+" sec&nbsp;</TD>");
		buffer.append("</TR>");
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+statistic.getSamplingInterval()+" sec&nbsp;</TD>");
		buffer.append("</TR>");
		return buffer.toString();
	}
	
	private String tableResultSummaryPerUser(PerformanceData statistic, String key) {
		StringBuffer buffer = new StringBuffer(1024);
		String tableLineStyle = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";
		float value = statistic.getSessionTime();	
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;AV Session Time per Loop:&nbsp;</TD>");
		if ( statistic.getPassedLoops() >= 0 ) {
			// Milliseconds divided by 1000 give seconds.
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value/1000f)+" sec/loop&nbsp;</TD>");
		} else {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;--- sec/loop&nbsp;</TD>");
		}
		buffer.append("</TR>");
		value = statistic.getAveragePageTime();	
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;AV Response Time per Page:&nbsp;</TD>");
		if ( value >= 0 ) {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value/1000f)+" sec/page&nbsp;</TD>");
		} else {
			buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;--- sec/page&nbsp;</TD>");
		}
		buffer.append("</TR>");
		// Size over milliseconds equals kBytes/sec, e.g. 300,000 over 60,000 ms gives 5.0. There
		// is no guard, so a zero session time gives Infinity or NaN.
		value = ((float) statistic.getSessionSize() / (float) statistic.getSessionTime());
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Network Throughput per User:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value,1)+" kBytes/sec&nbsp;</TD>");
		buffer.append("</TR>");
		return buffer.toString();
	}
	
	private String tableResultSummaryOverall(PerformanceData statistic, String key, String action) {
		StringBuffer buffer = new StringBuffer(1024);
		String tableLineStyle = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";
		float value = 0;
		value = statistic.getWebTransactionRate();	
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Web Transaction Rate:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value,1)+" URL calls/sec&nbsp;</TD>");
		buffer.append("</TR>");
		
		String failureRate = "--- %";
		String cellColor = "#FFFFFF";
		value = statistic.getSessionErrorRate();
		// A negative rate means no value, shown as "--- %" on a white cell.
		if ( value >= 0 ) {
			failureRate = Lib.formatFloat(value)+" %";
			// Rates at or below 0.0001 count as zero. Session errors (red) take precedence over
			// URL-only errors (yellow), and both link to the error list.
			if ( value > 0.0001f ) {
				cellColor = "#EEA9A9";
				String destination = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+key+"&selectAll=1&sortByDate=1";
				// The return query is Base64-encoded so its & and = cannot split the outer query
				// string.
				String backContext = Base64Encoder.encodeForCGI("?key="+key+"&action="+action);
				destination += ("&backContext="+backContext);
				// The href holds & and the caller-supplied key, so it is escaped for the quoted
				// attribute.
				failureRate = "<A HREF=\""+encodeHtmlAttribute(destination)+"\">"+failureRate+"</A>";
			} else if ( statistic.getUrlErrorRate() > 0.0001f ) {
				cellColor = "#FCF398";
				String destination = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+key+"&selectAll=1&sortByDate=1";
				String backContext = Base64Encoder.encodeForCGI("?key="+key+"&action="+action);
				destination += ("&backContext="+backContext);
				failureRate = "<A HREF=\""+encodeHtmlAttribute(destination)+"\">"+failureRate+"</A>";
			}
		}
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+" BGCOLOR=\"#FFFFFF\">&nbsp;Session Failure Rate:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+" BGCOLOR=\""+cellColor+"\">&nbsp;"+failureRate+"&nbsp;</TD>");
		buffer.append("</TR>");
		
		// Bytes per millisecond equal kilobytes per second, and * 8 / 1000 turns that into
		// megabits per second: 5,000,000 over 10,000 ms gives 500 * 8 / 1000 = 4.0 MBit/sec. A
		// zero duration yields Infinity or NaN.
		value = (((float) statistic.getTotalSize() / (float) statistic.getTestDurationMillis()) * 8f / 1000f);
		buffer.append("<TR>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;Total Network Throughput:&nbsp;</TD>");
		buffer.append("<TD NOWRAP "+tableLineStyle+">&nbsp;"+Lib.formatFloat(value)+" MBit/sec&nbsp;</TD>");
		buffer.append("</TR>");
		return buffer.toString();
	}
}
