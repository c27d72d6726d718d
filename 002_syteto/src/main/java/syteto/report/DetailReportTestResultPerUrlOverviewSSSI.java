/*
 * Builds an HTML table of per-URL test results from the performance records, walking them in order
 * and choosing the output for each record by its data type. A type 0 record opens a group with a
 * title row. Type 1 records under it become URL rows showing passed and failed counts, average
 * time, 90 % time, acceptable percentage and average size. After the last URL row of a group, a
 * totals row follows. Local variables carry state from one record to the next: running sums, the
 * URL count, the group's 90 % value, the header flag and the group start index. Any other type
 * gives a placeholder row.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.SimplePageStatistic;
import syteto.utils.SimpleUrlStatistic;

public class DetailReportTestResultPerUrlOverviewSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public DetailReportTestResultPerUrlOverviewSSSI() {
	}

	public String execute(String[] args, HttpRequest request, HttpdProperties httpdProperties) throws Exception {

		// Default background colours; args[0] overrides the group title colour and args[1] the
		// totals row colour, and any further arguments are ignored here.
		String parmColor    		= "#81B5E5";
		String parmTotalColor   = "#BBBBBB";

		for (int i = 0; i < args.length; i++) {
			switch(i) {
				case 0:
					   parmColor 	  = args[0].trim();
					   break;
				case 1:
					   parmTotalColor = args[1].trim();
					   break;
			}
		}

		// Runs the base class step with the same arguments before the records are read below.
		super.executeFirst(args,request,httpdProperties);

		StringBuffer contents = new StringBuffer(1024*16);

		PerformanceDataRecord performanceDataRecord[] = getPerformanceDataRecord();

		contents.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse;\" class=\"standard_text_small\">");

  	
		// -1 marks "nothing accumulated yet", so a totals row for a group whose URLs all lack a
		// value prints "---" instead of 0.
		long   totalAverageTimeOfAllPages = -1L;  		 // -1 --> not specified any time so far
		long   totalAverageSizeOfAllPages = -1L;  	    
		long   numberOfUrlCalls           = -1;  	    
		int    totalPer90AverageTime 	  = -1;  	    
		boolean newInfoText               = true;
		// Index of the type 0 record that opened the current group; the totals row builds its page
		// statistic from it.
		int    startIndexNewPageRecord    = -1;

		for (int i = 0; i < performanceDataRecord.length; i++) {

			switch(performanceDataRecord[i].getDataType()) {

				// new page
				case 0: {

					contents.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
 				    // The bracketed number is the record's index in the array, not a running row
 				    // count.
 				    contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">[" + i + "]</td>");
					contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" colspan=\"7\" bgcolor=\"" + parmColor + "\">");
					contents.append("<b>" + Lib.htmlToUnicode(Lib.toHtmlText(performanceDataRecord[i].getInfoText())) + "</b>");
					// The delay is divided by 1000 before formatting to one decimal, so a delay of
					// 2500 becomes 2.5 seconds.
					contents.append("&#160;&#160;&#160;user's think time: " + Lib.formatFloat((float)performanceDataRecord[i].getAveragePageBreakDelay()/1000,1) + " seconds"); // seconds
					contents.append("</td>");
					contents.append("</tr>");

					// calculate percentiles
					if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5) == true) {
						// The group's 90 % value is taken only with at least 5 passed ticks. A
						// non-positive result or an out-of-range index becomes -1. That -1 both
						// prints "---" in the totals row and selects the fallback percentage
						// there.
						try {
							// get percentile
							totalPer90AverageTime = performanceDataRecord[i].getPercentile().getPercent(90);

							if (totalPer90AverageTime <= 0) {
								totalPer90AverageTime = -1;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							totalPer90AverageTime = -1;
						}
	
					} else {
							totalPer90AverageTime = -1;
					}

					// Set here so the next URL record writes the column header and clears the
					// running totals of the previous group.
					newInfoText = true;
					startIndexNewPageRecord = i;

					break;
				}

				// URL record
				case 1: {
					
					// The header is written once, before the first URL row of a group. A group
					// with no URL records gets no header and no totals row.
					if (newInfoText == true) {
	
						// Header

						contents.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>Test</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b># Passed</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b># Failed</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>AV Time</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>&#060;= 90 %</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>Accept</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>AV Size</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\"><b>URL</b></td>");
						contents.append("</tr>");

		    			// Totals are cleared here, on the first URL of a group, rather than on the
		    			// type 0 record; the totals row uses these values.
		    			totalAverageTimeOfAllPages = -1L;	
			    		totalAverageSizeOfAllPages = -1L;
			    		numberOfUrlCalls		   = -1L;

						newInfoText = false;

					}

					contents.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");

					// count
					contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">[" + i + "]</td>");

					// passed
					contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" + Lib.formatLong(performanceDataRecord[i].getPassedCount()) + "</td>");

					// failed
					long failedCount          = performanceDataRecord[i].getFailedCount();
					String failedBgcolorPart  = "";       // set default background color
					
					// A failed cell is coloured only when at least one call failed. Failure action
					// type 1 replaces the general failure colour with its own.
					if (failedCount >= 1L) {
				
						failedBgcolorPart  = " bgcolor=\"#EEA9A9\"";

						// different colour depending on FAIL device
						if (performanceDataRecord[i].getFailureActionType() == 1) {
							failedBgcolorPart  = " bgcolor=\"#FCF398\"";        // check failed
						}
					}
					contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"" + failedBgcolorPart + ">" + Lib.formatLong(failedCount) + "</td>");


					// average time
					if (performanceDataRecord[i].getAverageTime() >= 0L) {
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" + Lib.formatLong(performanceDataRecord[i].getAverageTime()) + " ms</td>");	
						if (totalAverageTimeOfAllPages == -1L) {
							// init 
							totalAverageTimeOfAllPages =  0L;	
						} 
						totalAverageTimeOfAllPages += performanceDataRecord[i].getAverageTime();
					} else {
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">--- ms</td>");
					}

					// 90% line
					if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5) == true) {
						try {
							// get percentile
							int average90PercentType1 = performanceDataRecord[i].getPercentile().getPercent(90);
	
							// Only a positive percentile is printed; zero, negative or an
							// out-of-range index all show "---".
							if (average90PercentType1 > 0) {
								contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" + Lib.formatInt(average90PercentType1) + " ms</td>");
							} else {
								contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">--- ms</td>");
							}
						
						} catch (ArrayIndexOutOfBoundsException e) {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">--- ms</td>");
						}
					} else {
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">--- ms</td>");
					}

					// Built from the whole performance data plus this record's index; it supplies
					// the acceptable, passed and total call counts.
					SimpleUrlStatistic simpleUrl = new SimpleUrlStatistic(getPerformanceData(),i);

			    	// acceptable calls
					if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5) == true) {
						// With at least 5 passed ticks the statistic's acceptable percentage is
						// shown. Otherwise the share of passed calls is shown, or "---%" if there
						// were no calls.
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" + Lib.formatFloat(simpleUrl.getAcceptableCallsPercentage(),1) + "%</td>");	
					} else {
						// % not available, not enough calls
						if (simpleUrl.getTotalCalls() == 0) {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">---%</td>");
						} else {
							// percentage of passed calls, not enough passed calls for a reliable statistic
							float acceptablePercentage = 100.0F * simpleUrl.getPassedCalls() / simpleUrl.getTotalCalls();
							// Multiplying by 100.0F first makes the division floating point, so 3
							// passed of 4 calls gives 75.0 rather than an integer result.
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" + Lib.formatFloat(acceptablePercentage,1) + "%</td>");	
						}
					}

					//average size
					if (performanceDataRecord[i].getAverageSize() >= 0L) {
						// Average size follows the same rule as average time: negative means
						// unavailable, and the total is a plain sum.
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" + Lib.formatLong(performanceDataRecord[i].getAverageSize()) + " bytes</td>");	
						if (totalAverageSizeOfAllPages == -1L) {
							// init 
							totalAverageSizeOfAllPages =  0L;	
						} 
						totalAverageSizeOfAllPages += performanceDataRecord[i].getAverageSize();
					} else {
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">--- bytes</td>");
					}

					// URL
					contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(performanceDataRecord[i].getInfoText())) + "</td>");

					// Counts URL rows in the current group, going from the -1 marker to 1 on the
					// first row.
					if (numberOfUrlCalls == -1L) {
						numberOfUrlCalls = 0L;
					}
					numberOfUrlCalls += 1L;

					contents.append("</tr>");

					// total numbers
					boolean printTotals = false;

					// we are at the end of the list of perf records --> print totals line
					if (i == performanceDataRecord.length - 1) {
						printTotals = true;
					}

					// we are at the end of one iteration, and the next entry is of type NEW-PAGE --> print totals line
					if (i < performanceDataRecord.length - 1) {
						// A group ends when this is the last record or the next record is type 0.
						// A record of another type between URL records does not close the group,
						// so sums keep accumulating past it.
						if (performanceDataRecord[i+1].getDataType() == 0) {
							printTotals = true;
						}
					}

					if (printTotals == true) {

						// Passed and failed page call counts for the totals row come from this
						// statistic, built from the group's start index rather than from the
						// summed URL rows.
						SimplePageStatistic simplePageStatistic = new SimplePageStatistic(getPerformanceData(),startIndexNewPageRecord);

						contents.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>Total</b></td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatLong(simplePageStatistic.getTotalPassedPageCalls()) + "</td>");
						contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatLong(simplePageStatistic.getTotalFailedPageCalls()) + "</td>");
						
						// total average time
						if (totalAverageTimeOfAllPages >= 0L) {
							// Prints the summed average time, or "---" when no URL in the group
							// had a value.
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatLong(totalAverageTimeOfAllPages) + " ms</td>");	
						} else {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">--- ms</td>");	
						}
	
						// 90
						if (totalPer90AverageTime >= 0) {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatInt(totalPer90AverageTime) + " ms</td>");	
						} else {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">--- ms</td>");	
						}
	
						// total % passed
						
						if (totalPer90AverageTime >= 0) {
							// The group's 90 % value is non-negative only if the type 0 record had
							// at least 5 passed ticks and a positive percentile. So it decides
							// here whether the page statistic's acceptable percentage is reliable
							// enough to show.
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatFloat(simplePageStatistic.getAcceptablePageCallsPercentage(),1) + "%</td>");	
						} else {
							// % not available, not enough calls
							if (simplePageStatistic.getTotaPageCalls() == 0) {
								contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">---%</td>");
							} else {
								// percentage of passed calls, not enough passed calls for a reliable statistic
								float acceptablePercentage = 100.0F * simplePageStatistic.getTotalPassedPageCalls() / simplePageStatistic.getTotaPageCalls();
								// Fallback: share of passed page calls, for example 9 passed of 10
								// page calls gives 90.0.
								contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatFloat(acceptablePercentage,1) + "%</td>");	
							}
						}
	
						// total average size
						if (totalAverageSizeOfAllPages >= 0) {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">" + Lib.formatLong(totalAverageSizeOfAllPages) + " bytes</td>");	
						} else {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\"" + parmTotalColor + "\">--- bytes</td>");	
						}
	
						// number of URLs
						if (numberOfUrlCalls >= 0L) {
	
							String xUrls = "URL";
							// "URL" only for exactly one row; 0 or several give "URLs".
							if (numberOfUrlCalls != 1L) {
								xUrls = "URLs";
							}
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" bgcolor=\"" + parmTotalColor + "\">" + numberOfUrlCalls + " " + xUrls + "</td>");	
						} else {
							contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" bgcolor=\"" + parmTotalColor + "\">&#160;</td>");	
						}
	
						contents.append("</tr>");
		
					}

					// we are at the end of one iteration --> print blank line
					if (i < performanceDataRecord.length - 1) {
						// The separator row, an image 1 by 16 pixels spanning all 8 columns, is
						// written only between groups, never after the final one.
						if (performanceDataRecord[i+1].getDataType() == 0) {
							contents.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\"><td colspan=\"8\" style=\"white-space: nowrap; page-break-inside: avoid;\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"16\" alt=\"\" /></td></tr>");
						}
					}

					break;
				}

				// A record of any other type gets its index and "[no data]" and leaves the group
				// state unchanged.
				default: {
					contents.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
 				    contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">[" + i + "]</td>");
					contents.append("<td class=\"blackBorder\">&#160;</td>");
					contents.append("<td class=\"blackBorder\">&#160;</td>");
					contents.append("<td class=\"blackBorder\">&#160;</td>");
					contents.append("<td class=\"blackBorder\">&#160;</td>");
					contents.append("<td class=\"blackBorder\">&#160;</td>");
					contents.append("<td class=\"blackBorder\">&#160;</td>");
					contents.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">[no data]</td>");
					contents.append("</tr>");
					break;
				}

			}
		}

		contents.append("</table>");

		return contents.toString();
	}

}
