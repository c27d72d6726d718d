/*
 * Builds the HTML for a report chapter of error snapshots, one per recorded failure, sorted by
 * failure date and capped by a limit. Each snapshot has a heading and tables for the cluster
 * member, page, date, thread, URL and status, the request header and content, the response header
 * and content, and then the error log. execute reads up to five optional numeric arguments and
 * calls executeFirst before touching any report data. It then gathers the failures of every
 * performance data record into a FailureInfoList and walks the sorted items. The multipart
 * boundary and content encoding found while printing the request header decide how the request
 * body is decoded and shown.
 */
package syteto.report;

import com.room4me.xml.SmallXMLParser;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.FailureInfoList;
import syteto.webadmininterface.FailureInfoListItem;
import syteto.webadmininterface.SssiGetDataRecordDetails;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Gets the report key, the performance data and the record array from DetailReportAbstractBaseSSSI
 * through getKey, getPerformanceData and getPerformanceDataRecord; execute calls executeFirst
 * before using any of them.
 */
public class DetailReportErrorSnapshotsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {


	/**
	 * Returns the whole chapter as one HTML string. Arguments are positional: topLevel,
	 * maxErrorCount, maxContentLines, maxErrorLogLines and maxErrorLogExtra. A non-numeric
	 * argument makes Integer.valueOf throw NumberFormatException out of this method, and arguments
	 * beyond the fifth are ignored.
	 */
	public String execute(String[] args, HttpRequest req, HttpdProperties prop) throws Exception {

		// topLevel chooses the heading CSS class title_level_N and which ChapterCounters title
		// method numbers the heading; a value outside 1 to 3 still sets the class but adds no
		// chapter number.
		int topLevel          = 3;
		int maxErrorCount     = 100;
		int maxContentLines   = 100;
		int maxErrorLogLines  = 500; //until maxErrorLog lines
		int maxErrorLogExtra  = 50;  //followed by the last maxErrorLogExtra lines

		// Missing trailing arguments keep their defaults, e.g. args {"2", "10"} give topLevel 2
		// and maxErrorCount 10, while the others stay 100, 500 and 50.
		for (int i=0; i<args.length; i++) {
			switch(i) {
				case 0: topLevel         = Integer.valueOf(args[0].trim()).intValue(); break;
				case 1: maxErrorCount    = Integer.valueOf(args[1].trim()).intValue(); break;
				case 2: maxContentLines  = Integer.valueOf(args[2].trim()).intValue(); break;
				case 3: maxErrorLogLines = Integer.valueOf(args[3].trim()).intValue(); break;
				case 4: maxErrorLogExtra = Integer.valueOf(args[4].trim()).intValue(); break;
			}
		}

		//
		//don't forget to execute this for parameter
		//
		executeFirst(args, req, prop);


		// Starts with room for 65536 characters (64 * 1024), since one snapshot with headers and
		// content easily runs to kilobytes.
		StringBuffer buf = new StringBuffer(64 * 1024);

		// Passed into every fList.add call below so each failure item is built with the same
		// cluster setting.
		boolean clusterDataCollection = getPerformanceData().isClusterDataCollection();

		//get records of performance data collector
		PerformanceDataRecord rec[] = getPerformanceDataRecord();
			
		// The list is built for the current report key, the same key later put into the download
		// links.
		FailureInfoList fList = new FailureInfoList(getKey());

		for (int i=0; i<rec.length; i++) {
			PerformanceDataRecord dataRecord = rec[i];
			
			// Storing i with each record lets every item report its record's position in rec as
			// getDataRecordIndex; the back-scan for the base record needs that position.
			fList.add(i, dataRecord, dataRecord.getFailureInfo(), clusterDataCollection);
		}
		// Sorting by date makes snapshot numbers follow the time of failure rather than the order
		// of the records.
		fList.sortByDate();

		FailureInfoListItem itemList[] = fList.getItemList();
			

		for (int i=0; i<itemList.length; i++) {
			// urlIndex is the record's position in rec. errorCount is the failure's position
			// within that record: it is shown 1-based in the heading and passed 0-based in the
			// download links.
			int urlIndex       = itemList[i].getDataRecordIndex();
			int errorCount     = itemList[i].getFailureInfoIndex();

			PerformanceDataRecord dataRecord = itemList[i].getDataRecord();
			PerformanceDataRecordFailureInfo failureInfo = itemList[i].getFailureInfo();
			
			// failedUrl may be null; the URL exec step, the header and content tables and the
			// status text are then all skipped.
			HttpTestURL failedUrl = dataRecord.getFailedUrl(failureInfo);
			
			//look for preceeding base record (to get page data)
			PerformanceDataRecord baseRecord = null;
			// Walks backwards from the record just before the failed one to the nearest record of
			// data type 0. If none precedes it, baseRecord stays null and no Page row is shown.
			for (int k=(urlIndex-1); k>=0; k--) {
				PerformanceDataRecord dataR = rec[k];
				if (dataR.getDataType() == 0) { // base record type
					baseRecord = dataR; //found base URL item
					break;
				}
			}

			// Kept when there is no failed URL, so the heading still ends with a type marker.
			String errorType = "[?]";
			if (failedUrl != null) {
				errorType = failedUrl.getErrorTypeString(getPerformanceData().getErrorStatusTypeTranslationTable());
			}


			//print html title
			if (i == 0) {
				// Only the first heading is printed without a page break; each later snapshot
				// starts a new printed page.
				buf.append("<div class=\"title_level_" + topLevel + "\">");
			} else {
				//force new page
				buf.append("<div class=\"title_level_" + topLevel + "\" style=\"page-break-before: always;\">");
			}
			switch (topLevel) {
				case (1): buf.append(Lib.htmlToUnicode(ChapterCounters.addTitle1(getKey()))); break;
				case (2): buf.append(Lib.htmlToUnicode(ChapterCounters.addTitle2(getKey()))); break;
				case (3): buf.append(Lib.htmlToUnicode(ChapterCounters.addTitle3(getKey()))); break;
			}
			// E.g. i = 0, urlIndex = 4 and errorCount = 1 give "Error Snapshot No. 1 - URL [4],
			// Error No. 2: " followed by the error type.
			buf.append(Lib.htmlToUnicode(" Error Snapshot No. " + (i+1) + " - URL [" + urlIndex + "], Error No. " + (errorCount+1) + ": " + errorType));
			buf.append("</div>");


			// The check runs after the heading is written, so with a limit of 100 there are 100
			// full snapshots, then heading 101 with the limit notice, and the loop stops.
			if (i >= maxErrorCount) {
				buf.append("&#160;<br />");
				buf.append("<span class=\"red_text\">[max. number of error snapshots limited in PDF Report to " + maxErrorCount + "]</span>");
				break;
			}

			// Summary table with a pink background; its rows are added only when their data
			// exists.
			buf.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 10px;\" bgcolor=\"#F0C9C9\" class=\"standard_text_small\">");

            //show Cluster member
			if (getPerformanceData().isClusterDataCollection()) {
				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Cluster Member:</td>");
				buf.append("<td class=\"blackBorder\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getExecAgentDescription())) + "</b> (" + Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getExecAgentIpAddress())) + ")</td>");
				buf.append("</tr>");
			}



            //show page
			if (baseRecord != null) {
				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Page:</td>");
				buf.append("<td class=\"blackBorder\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(baseRecord.getInfoText())) + "</b></td>");
				buf.append("</tr>");
			}



            //show error date
            long diffTime = failureInfo.getFailureDate().getTime() - getPerformanceData().getStartDate();
            // diffTime is in milliseconds and is rounded to whole seconds, e.g. 1499 ms gives 1
            // and 1500 ms gives 2, before formatting.
            buf.append("<tr>");
            buf.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Error Date:</td>");
            buf.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(ZoneTime.dateToShortString(failureInfo.getFailureDate(), false))) + "&#160;&#160;&#160;(" + Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatElapsedSeconds(Math.round(diffTime/1000f)))) + " after start date)</td>");
            buf.append("</tr>");


            //show thread name
            buf.append("<tr>");
            buf.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Current Thread:</td>");
            buf.append("<td class=\"blackBorder\">" + failureInfo.getFailureThreadName() + "</td>");
            buf.append("</tr>");



            //show URL
            int htmlDataType = 0;
            {
                // Falls back to the record's info text. When the request header gives a target
                // path, a method plus URL string replaces it and htmlDataType becomes 1; otherwise
                // the row is marked with a red star that the footnote after the table explains.
                String url = dataRecord.getInfoText();
                if (failedUrl != null) {
                    HttpRequestHeader httpHeader = failedUrl.getRequestHeaderObject();
                    if ((httpHeader != null) && (httpHeader.getTargetPath() != null)) {
                        htmlDataType = 1;
                        StringBuffer b = new StringBuffer(128);
                        if (! httpHeader.isHttpProxyRequest()) {
                            b.append(httpHeader.getHttpRequestMethod() + " ");
                            b.append("http");
                            if (httpHeader.useSSL()) {
                                b.append("s");
                            }
                            b.append("://");
                            b.append(httpHeader.getTargetHost());
                            b.append(":");
                            b.append(httpHeader.getTargetPort());
                            b.append(httpHeader.getTargetPath());
                        } else {
                            b.append(httpHeader.getHttpRequestMethod() + " ");
                            b.append(httpHeader.getTargetPath());
                        }
                        url = b.toString();
                    }
                }
                buf.append("<tr>");
                buf.append("<td class=\"blackBorder\" valign=\"top\" style=\"white-space: nowrap; page-break-inside: avoid;\">URL [" + urlIndex + "]</td>");
                buf.append("<td class=\"blackBorder\" valign=\"top\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(url)) + "</b>");
                if (htmlDataType == 0) {
                    buf.append("<img src=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" width=\"9\" height=\"8\" alt=\"\" />");
                }
                if (failedUrl != null) {
                    buf.append("&#160;&#160;&#160;&#160;&#160;");
                    buf.append("<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" />");
                    // Shows the numeric status and its text, e.g. the status code followed by its
                    // reason in brackets.
                    buf.append("&#160;" + failedUrl.getStatus() + "&#160;(" + Lib.htmlToUnicode(Lib.toHtmlText(HttpTestURL.httpStatusToString(failedUrl.getStatus()))) + ")");
                }
                buf.append("</td>");
                buf.append("</tr>");
            }



            //show URL exec step
            if (failedUrl != null) {
                buf.append("<tr>");
                buf.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">URL Exec Step:</td>");
                // Lowercased so the step reads as running text inside the table cell.
                buf.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(HttpTestURL.executionStepToString(failedUrl.getExecutionStep()).toLowerCase())) + "</td>");
                buf.append("</tr>");
            }


            //show error text
            if (failureInfo.getErrorText() != null) {
                // Red is the default background; a failure of action type 1 switches it to yellow.
                String errorTextColor     = "#EEA9A9";

				if (failedUrl != null) {
					if (failedUrl.getFailureActionType() == 1) { // failure reported as warning
						errorTextColor     = "#FCF398";
					}
				}
				
				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" valign=\"top\" style=\"white-space: nowrap; page-break-inside: avoid;\">Error:</td>");
				buf.append("<td class=\"blackBorder\" valign=\"top\" bgcolor=\"" + errorTextColor + "\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getErrorText())) + "</b></td>");
				buf.append("</tr>");
			}


			
			buf.append("</table>");

			// Footnote for the red star, printed only when the URL could not be rebuilt from the
			// request header.
			if (htmlDataType == 0) {
				buf.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"8\" alt=\"\" /><br /><span class=\"standard_text_small\">");
				buf.append("&#160;<img src=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" width=\"9\" height=\"8\" alt=\"\" />");
				buf.append("&#160;real value: see first line of following HTTP Request Header</span><br />");
			}


			// Both are filled while the request header lines are printed and read when the request
			// content is shown; they stay null when there is no header.
			String contentEncoding = null;
			String boundary        = null;
			
			//show HTTP request header
			if (failedUrl != null) {
				buf.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");

				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Request Header</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" width=\"11\" height=\"10\" alt=\"\" /></td>");
				buf.append("</tr>");

				byte data[] = failedUrl.getRequestHeader();
				if (data == null) {
					buf.append("<tr>");
					buf.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					buf.append("</tr>");
				} else {
					// The header bytes are decoded with the platform default charset. Splitting on
					// CR and LF skips empty lines, so the blank line ending the header gives no
					// row and the numbering counts only non-empty lines.
					StringTokenizer st = new StringTokenizer(new String(data), "\r\n");
					int count = 0;
					while (st.hasMoreTokens()) {
						buf.append("<tr>");
						buf.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (count+1) + "</td>");
						buf.append("<td class=\"blackBorder\" valign=\"top\">");
						// Only the first line, the request line, is printed in bold.
						if (count == 0) buf.append("<b>");
						String str = st.nextToken();
						buf.append(Lib.htmlToUnicode(Lib.toHtmlText(str)));
						if (count == 0) buf.append("</b>");
						buf.append("</td>");
						buf.append("</tr>");


						// Matching uses the lowercased copy, while the boundary is cut from the
						// original line so its letters keep their case.
						String lStr = str.toLowerCase();


						// Requires "multipart/form-data" after position 10, past the
						// "content-type" name. E.g. "Content-Type: multipart/form-data;
						// boundary=\"abc\"" splits on =, ; and quote into "boundary" and "abc", so
						// boundary becomes abc.
						if (lStr.startsWith("content-type") && (lStr.indexOf("multipart/form-data") > 10)) {
							int index = lStr.indexOf("boundary");
							if (index != -1) {
								String ss = str.substring(index);
								StringTokenizer stt = new StringTokenizer(ss, "=;\"");
								stt.nextToken();
								if (stt.hasMoreTokens()) {
									boundary = stt.nextToken().trim();
								}
							}
						}


						// Takes the lowercased text after the first colon, e.g. "Content-Encoding:
						// gzip" gives "gzip".
						if (lStr.startsWith("content-encoding")) {
							int index = lStr.indexOf(":");
							if (index > 0) {
								contentEncoding = lStr.substring(index+1).trim();
							}
						}


						count++;
					}
				}

				buf.append("</table>");
			}



			//show HTTP request content
			if (failedUrl != null) do {
				// The do-while(false) lets break leave before any table is written when there is
				// no request body.
				byte requestData[] = failedUrl.getRequestContent();
				if (requestData == null) break;


				// Only gzip and deflate bodies are decompressed; any other encoding is shown as
				// stored, and the byte count in the heading is taken after decompression.
				if (contentEncoding != null) {
					if (contentEncoding.equalsIgnoreCase("gzip")) {
						requestData = Lib.gunzip(requestData);
					}
					if (contentEncoding.equalsIgnoreCase("deflate")) {
						requestData = Lib.inflate(requestData);
					}
				}
				


				buf.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");

				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Request Content</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" width=\"11\" height=\"10\" alt=\"\" />&#160;(" + requestData.length + " bytes)</td>");
				buf.append("</tr>");


				// Without a boundary the body is shown as XML text when the request is marked as
				// XML. Any exception while parsing leaves formatted false, and the body is shown
				// as CGI parameters instead.
				if (boundary == null) {
					boolean formatted = false;

					if (failedUrl.isXmlRequest()) {
						try {
							SmallXMLParser parser = new SmallXMLParser(new String(requestData));
							String xmlText = parser.getXMLAsText();

							StringTokenizer st = new StringTokenizer(xmlText, "\r\n");
							int count = 0;
							while (st.hasMoreTokens()) {
								count++;
								String line = st.nextToken();

								buf.append("<tr>");
								buf.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (count) + "</td>");
								buf.append("<td class=\"blackBorder\" valign=\"top\">" + Lib.htmlToUnicode(Lib.toHtmlText(line, true)) + "</td>");
								buf.append("</tr>");
							}

							formatted = true;

						} catch (Exception xcpt) {
						}
					}

					if (formatted == false) {
						// Parameter names and values are read from two vectors by the same index
						// k, one row per pair in the form "name = value".
						HttpCgiParamHandler handler = new HttpCgiParamHandler(new String(requestData));

						Vector paramNameVector  = handler.getParamNameVector();
						Vector paramValueVector = handler.getParamValueVector();

						for (int k=0; k<paramNameVector.size(); k++) {
							String str = (String) paramNameVector.elementAt(k) + " = " + (String) paramValueVector.elementAt(k);

							buf.append("<tr>");
							buf.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (k+1) + "</td>");
							buf.append("<td class=\"blackBorder\" valign=\"top\">" + Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(str, false)) + "</td>");
							buf.append("</tr>");
						}
					}
				} else {
					// With a boundary the body is split into fragments: empty ones give a blank
					// row, ASCII ones are printed as text, and binary ones are described or
					// embedded.
					RequestDispositionBuffer dispBuffer = new RequestDispositionBuffer(requestData);

					Vector fragmentVector = dispBuffer.getFragmentVector();

					String contentTypeText = null;

					for (int k=0; k<fragmentVector.size(); k++) {
						byte fragmentData[] = (byte[]) fragmentVector.elementAt(k);

						if (fragmentData.length == 0) {
							buf.append("<tr>");
							buf.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (k+1) + "</td>");
							buf.append("<td class=\"blackBorder\" valign=\"top\">&#160;</td>");
							buf.append("</tr>");

						} else if (Lib.isAsciiContent(fragmentData)) {
							buf.append("<tr>");
							buf.append("<td class=\"blackBorder\" align=\"right\">" + (k+1) + "</td>");

							// Holds the most recent ASCII fragment, so a binary fragment takes its
							// type from the nearest ASCII fragment before it when that one starts
							// with content-type.
							contentTypeText = new String(fragmentData);

							buf.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(contentTypeText)) + "</td>");
							buf.append("</tr>");

						} else {
							String contentType = null;

							if (contentTypeText != null && contentTypeText.toLowerCase().startsWith("content-type")) {
								// E.g. "Content-Type: image/png" splits into "Content-Type" and
								// "image/png", and contentType becomes "IMAGE/PNG".
								StringTokenizer st = new StringTokenizer(contentTypeText, " :;");
								st.nextToken(); //skip "Content-Type"
								if (st.hasMoreTokens()) {
									contentType = st.nextToken().toUpperCase();
								}
							}

							// The link names the fragment by report key, record index, 0-based
							// failure index and fragment number k, so the download weblet can
							// fetch exactly this part.
							String url = "/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet?key=" + getKey() + "&#38;dataRecordIndex=" + urlIndex + "&#38;failureInfoIndex=" + errorCount + "&#38;multipartFragmentNr=" + k;
							if (contentType != null) {
								url += "&contentType=" + contentType;
							}

							buf.append("<tr>");
							buf.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (k+1) + "</td>");


							boolean printAsHtml = false;
							// Image fragments get direct=1 and are embedded as an img element; any
							// other binary fragment is described by its type and size only.
							if ((contentType != null) && (contentType.startsWith("IMAGE"))) {
								url += "&direct=1";

								buf.append("<td class=\"blackBorder\" valign=\"top\"><img src=\"" + url + "\" alt=\"\" /></td>");
								printAsHtml = true;
							}
							if (printAsHtml == false) {
								buf.append("<td class=\"blackBorder\" valign=\"top\">[binary data]&#160;(");
								if (contentType != null) {
									buf.append(Lib.htmlToUnicode(Lib.toHtmlText(contentType)) + "&#160;");
								}
								buf.append("" + fragmentData.length + " bytes)");
								buf.append("</td>");
							}

							buf.append("</tr>");
						}
					}

				}

				buf.append("</table>");
			} while (false);


			//show HTTP response header
			if (failedUrl != null) {
				buf.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");

				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Response Header</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" /></td>");
				buf.append("</tr>");

				// Response header lines come as a vector of strings; a null vector gives a single
				// placeholder row.
				Vector v = failedUrl.getHeader();
				if (v == null) {
					buf.append("<tr>");
					buf.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					buf.append("</tr>");
				} else {
					for (int j=0; j<v.size(); j++) {
						buf.append("<tr>");
						buf.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (j+1) + "</td>");
						buf.append("<td class=\"blackBorder\" valign=\"top\">");
						// Only the first line, the status line, is printed in bold.
						if (j == 0) buf.append("<b>");
						String s = (String) v.elementAt(j);
						buf.append(Lib.htmlToUnicode(Lib.toHtmlText(s)));
						if (j == 0) buf.append("</b>");
						buf.append("</td>");
						buf.append("</tr>");
					}
				}

				buf.append("</table>");
			}



			//show HTTP response content
			if (failedUrl != null) do {
				buf.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");

				buf.append("<tr>");
				buf.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Response Content</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" />&#160;(" + failedUrl.getResponseContentSize() + " bytes)</td>");
				buf.append("</tr>");


				// Three cases: no content gives a placeholder, ASCII content is printed line by
				// line, and anything else is embedded as an image or replaced by a placeholder.
				if (failedUrl.hasContent() == false) {
					buf.append("<tr>");
					buf.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					buf.append("</tr>");

				} else if (failedUrl.isAsciiContent()) do {
					Vector v = failedUrl.getContentStringVector();

					for (int j=0; j<v.size(); j++) {
						// After maxContentLines lines a notice row is added and the remaining
						// lines are dropped.
						if (j >= maxContentLines) {
							buf.append("<tr>");
							buf.append("<td class=\"blackBorder\" colspan=\"2\"><span class=\"red_text\">[output truncated in PDF Report to " + maxContentLines + " lines]</span></td>");
							buf.append("</tr>");
							break;
						}

						buf.append("<tr>");
						buf.append("<td class=\"blackBorder\" align=\"right\" valign=\"top\">" + (j+1) + "</td>");

						//just in case the content has no CR, we have to make sure that the table doesn't get extremly wide and larger than the printable area
						String ss[] = Lib.splitString((String) v.elementAt(j), 144);

						buf.append("<td class=\"blackBorder\" valign=\"top\">");
						for (int k=0; k<ss.length; k++) {
							if (k > 0) {
								buf.append("<br />");
							}
							// At most 36 pieces (k from 0 to 35) of one line are printed; the
							// notice then gives the full length of the line.
							if (k > 35) {
								buf.append("<span class=\"monospace_text_small_red\">[line " + (j+1) + " truncated to " + (36 * 140) + " chars in PDF Report. Total chars in line " + (j+1) + " = " + ((String) v.elementAt(j)).length() + "]</span>");
								break;
							}

							//replace control chars
							StringBuffer outBuf = new StringBuffer();
							// Characters below a space, such as tab, CR or other control codes,
							// become '?' so they cannot break the printed layout.
							for (int m=0; m<ss[k].length(); m++) {
								char c = ss[k].charAt(m);
								if (c >= ' ') {
									outBuf.append(c);
								} else {
									outBuf.append('?');
								}
							}

							buf.append(Lib.htmlToUnicode(Lib.toHtmlText(outBuf.toString())));
						}
						buf.append("</td>");


						buf.append("</tr>");
					}
				} while (false); else {
					buf.append("<tr>");

					boolean printAsHtml = false;
					// Compared with the uppercase prefix "IMAGE", so the stored type must be
					// uppercase to be embedded.
					String contentType = failedUrl.getContentType();
					if ((contentType != null) && (contentType.startsWith("IMAGE"))) {
						printAsHtml = true;
					}

					if (printAsHtml == false) {
						buf.append("<td class=\"blackBorder\" colspan=\"2\">[binary content data]</td>");

					} else {
						// This link fetches the whole response content of this failure by key,
						// record index and 0-based failure index.
						String url = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + getKey() + "&#38;dataRecordIndex=" + urlIndex + "&#38;failureInfoIndex=" + errorCount + "&#38;direct=1";
						buf.append("<td class=\"blackBorder\" colspan=\"2\"><img src=\"" + url + "\" alt=\"\" /></td>");
					}

					buf.append("</tr>");
				}

				buf.append("</table>");

			} while (false);



			//show error log
			if (failureInfo != null) {
				// The Error Log section appears only when the failure has a log vector with at
				// least one line.
				LogVector logVector = failureInfo.getLogVector();
				if (logVector != null) {
					Vector logV = logVector.getLog();
					if (logV.size() > 0) {
						buf.append("&#160;<br />");
						buf.append("<b class=\"standard_text_small\">Error Log:</b><br />");
						buf.append("<div class=\"monospace_text_small\">");
						for (int j=0; j<logV.size(); j++) {
							// The first log line is preceded by an empty line, which separates it
							// from the heading.
							if (j == 0) {
								buf.append("&#160;<br />");
							}
							buf.append(Lib.htmlToUnicode(Lib.toHtmlText((String) logV.elementAt(j))) + "<br />");

							// The current line is printed before this check, so maxErrorLogLines+1
							// lines come first, then the last maxErrorLogExtra+1 lines not yet printed. With 500
							// and 50 and a 1000-line log, lines 1 to 501 are printed, then the
							// notice, then lines 950 to 1000.
							if (j >= maxErrorLogLines) {
								buf.append("<span class=\"monospace_text_small_red\">[max. error log truncated in PDF Report to " + maxErrorLogLines + " + " + maxErrorLogExtra + " lines]</span><br />");

								for (int k=Math.max(j+1, logV.size()-(maxErrorLogExtra+1)); k<logV.size(); k++) {
									buf.append("<span class=\"monospace_text_small_red\">line " + (k+1) + ":&#160;</span>");
									buf.append(Lib.htmlToUnicode(Lib.toHtmlText((String) logV.elementAt(k))) + "<br />");
								}

								break;
							}
						}
						buf.append("</div>");
					}
				}
			}

		}

		// Every snapshot is appended to the same buffer; if no record has a failure, an empty
		// string is returned.
		return buf.toString();
	}

}
