/*
 * Reports the overall URL error rate, never below 0. Without args[0] equal to "true" (case
 * ignored), it returns just the number with one decimal. Otherwise it returns a table cell, with
 * optional class args[1].
 */
package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportUrlErrorRateSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public DetailReportUrlErrorRateSSSI() {
	}

	public String execute(String[] args, HttpRequest request, HttpdProperties httpdProperties) throws Exception {

		super.executeFirst(args,request,httpdProperties);

		boolean                 formatData   = false;

		if (args.length > 0) {
			if (args[0].equalsIgnoreCase("true")) {
				 formatData = true;
			}
		}

		float errorRate = 0.0F;

		// Rates at or below zero, negative ones included, leave 0.0.
		if (getPerformanceData().getUrlErrorRate() > errorRate) {
			errorRate = getPerformanceData().getUrlErrorRate();
		}

		if (formatData == false) {
			return Lib.formatFloat(errorRate,1);
		} 

		String extraXmlTagInfo = "";
		
		if (args.length > 1) {
			if (args[1].trim().length() > 0) {
				extraXmlTagInfo = " class=\"" + args[1].trim() + "\"";
			}
		}

		// A zero rate gets a plain cell with one decimal; any other rate gets two decimals and the
		// failure background colour.
		if (errorRate == 0.0F) {
			return "<td" + extraXmlTagInfo + ">" + Lib.formatFloat(errorRate,1) + " %</td>";
		} else {
			return "<td" + extraXmlTagInfo + " bgcolor=\"" + ServerImageColor.prxFailure().toString() + "\">" + Lib.formatFloat(errorRate,2) + " %</td>";
		}
							
	}

}
