/*
 * Gathers the failure records of performance data records into one flat list, tracks which entry
 * is selected, and renders the list as an HTML table with sort and navigation links. Callers fill
 * the list with add, one entry per non-null failure, in call order. sortByDate may then reorder
 * it, and select sets the selection. The previous/next contexts and getHtmlList all read the
 * selection and the current order. The selection is kept as a pair of data-record index and
 * failure index rather than a list position, so sorting leaves it on the same entry.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Vector;

/**
 * Every method shares three pieces of mutable state: the item vector, the selected pair and the
 * list-wide cluster flag. Items are matched only by their pair of data-record index and failure
 * index.
 */
public class FailureInfoList {
      /**
       * Icon shown inside each row's link to that row's error detail.
       */
      private static final String   IMG_SMALL_DETAIL              = "/syteto/webadmininterface/htdocs/smallDetails.gif"; //$NON-NLS-1$

      /**
       * Copied, HTML-escaped, into the key parameter of every link getHtmlList builds.
       */
      private String                key                           = null;
      /**
       * Holds only FailureInfoListItem objects, cast back on each read. It keeps insertion order
       * until sortByDate runs.
       */
      private Vector                failureInfoVector             = new Vector();
      /**
       * Together with selectedFailureInfoIndex this forms the selected pair; -1 in both means
       * nothing has been selected yet.
       */
      private int                   selectedDataRecordIndex       = -1;
      private int                   selectedFailureInfoIndex      = -1;
      /**
       * Set to true by any add call that passes true and never reset, so one cluster record makes
       * getHtmlList add the Cluster Member column for every row.
       */
      private boolean               isClusterDataCollection       = false;

      public FailureInfoList(String key) {
            this.key = key;
      }

      /**
       * The whole call is ignored when dataRecordIndex is negative or the array is null, and then
       * the cluster flag is not touched either. The stored failure index is the array position, so
       * null slots leave gaps: [a, null, b] yields items with failure indexes 0 and 2.
       */
      public void add(int dataRecordIndex, PerformanceDataRecord dataRecordObject, PerformanceDataRecordFailureInfo[] failureInfoList, boolean isClusterDataCollection) {
            if (dataRecordIndex >= 0 && failureInfoList != null) {
                  if (isClusterDataCollection == true) {
                        this.isClusterDataCollection = true;
                  }
                  for (int i = 0; i < failureInfoList.length; i++) {
                        if (failureInfoList[i] != null) {
                              // Each item also keeps the flag of its own call, so getHtmlList can
                              // tell cluster rows from the others.
                              FailureInfoListItem iObj = new FailureInfoListItem(dataRecordIndex, i, dataRecordObject, failureInfoList[i], isClusterDataCollection);
                              failureInfoVector.addElement(iObj);
                        }
                  }
            }
      }

      /**
       * The given pair is stored even if no item matches it, and the method then returns false.
       * Only a failure index of -1 on a non-empty list moves the selection to the first item in
       * the current order and returns true. For example, select(5, -1) on a list starting with (2,
       * 0) selects (2, 0), while on an empty list the selection stays (5, -1). Call it after
       * sortByDate if the first entry by date is wanted.
       */
      public boolean select(int dataRecordIndex, int failureInfoIndex) {
            selectedDataRecordIndex = dataRecordIndex;
            selectedFailureInfoIndex = failureInfoIndex;

            if (failureInfoIndex == -1 && failureInfoVector.size() > 0) {
                  FailureInfoListItem iObj = (FailureInfoListItem) failureInfoVector.elementAt(0);
                  selectedDataRecordIndex = iObj.getDataRecordIndex();
                  selectedFailureInfoIndex = iObj.getFailureInfoIndex();
                  return true;
            }
            return false;
      }

      public int getSelectedDataRecordIndex() {
            return selectedDataRecordIndex;
      }

      public int getSelectedFailureInfoIndex() {
            return selectedFailureInfoIndex;
      }

      /**
       * Scans linearly for the selected pair and returns an encoded query for the item just before
       * it. It returns null when the selected item is first or is not in the list. With order
       * (0,0), (3,1), (1,0) and selection (3,1), the encoded text is
       * "&dataRecordIndex=0&jumpToIndex=1&failureInfoIndex=0".
       */
      public String getPrevDetailsContext() {
            FailureInfoListItem iObj;
            int index, dataIndex;

            for (index = 0; index < failureInfoVector.size(); index++) {
                  iObj = (FailureInfoListItem) failureInfoVector.elementAt(index);
                  dataIndex = iObj.getDataRecordIndex();
                  int failureIndex = iObj.getFailureInfoIndex();
                  // If the same pair occurs twice, for example after two add calls with one
                  // dataRecordIndex, the first match wins.
                  boolean found = ((dataIndex == selectedDataRecordIndex && failureIndex == selectedFailureInfoIndex) ? true : false);

                  if (found == true) {
                        if (index > 0) {
                              FailureInfoListItem iObj2 = (FailureInfoListItem) failureInfoVector.elementAt(index - 1);
                              StringBuffer context = new StringBuffer();
                              context.append("&dataRecordIndex="); //$NON-NLS-1$
                              context.append(String.valueOf(iObj2.getDataRecordIndex()));
                              context.append("&jumpToIndex=1"); //$NON-NLS-1$
                              context.append("&failureInfoIndex="); //$NON-NLS-1$
                              context.append(String.valueOf(iObj2.getFailureInfoIndex()));
                              // The parameter string is passed through Base64Encoder.encodeForCGI
                              // rather than returned as plain text.
                              return Base64Encoder.encodeForCGI(context.toString());
                        }
                        return null;
                  }
            }
            return null;
      }

      /**
       * Mirrors getPrevDetailsContext but steps to the following item instead.
       */
      public String getNextDetailsContext() {
            FailureInfoListItem iObj;
            int index, dataIndex;

            for (index = 0; index < failureInfoVector.size(); index++) {
                  iObj = (FailureInfoListItem) failureInfoVector.elementAt(index);
                  dataIndex = iObj.getDataRecordIndex();
                  int failureIndex = iObj.getFailureInfoIndex();
                  boolean found = ((dataIndex == selectedDataRecordIndex && failureIndex == selectedFailureInfoIndex) ? true : false);

                  if (found == true) {
                        // The last item has no successor, so a selection on it yields null.
                        if (index < failureInfoVector.size() - 1) {
                              FailureInfoListItem iObj2 = (FailureInfoListItem) failureInfoVector.elementAt(index + 1);
                              StringBuffer context = new StringBuffer();
                              context.append("&dataRecordIndex="); //$NON-NLS-1$
                              context.append(String.valueOf(iObj2.getDataRecordIndex()));
                              context.append("&jumpToIndex=1"); //$NON-NLS-1$
                              context.append("&failureInfoIndex="); //$NON-NLS-1$
                              context.append(String.valueOf(iObj2.getFailureInfoIndex()));
                              return Base64Encoder.encodeForCGI(context.toString());
                        }
                        return null;
                  }
            }
            return null;
      }

      /**
       * Sorts into ascending failure date. Items swap only when the first is strictly later, so
       * items with equal dates keep their relative order. Each pass walks the whole vector, so the
       * cost grows with the square of the size.
       */
      public void sortByDate() {
            FailureInfoListItem ii, ij;

            if (failureInfoVector.size() < 2) {
                  return;
            }

            // bubble sort, repeated until a pass makes no swap
            for (;;) {
                  // Reset each pass; the loop ends only after a full pass makes no swap.
                  int noSwap = 1;
                  for (int index = 0; index < failureInfoVector.size() - 1; index++) {
                        ii = (FailureInfoListItem) failureInfoVector.elementAt(index);
                        ij = (FailureInfoListItem) failureInfoVector.elementAt(index + 1);
                        boolean sw = sortBytTimeCriteria(ii, ij);
                        if (sw == true) {
                              failureInfoVector.setElementAt(ij, index);
                              failureInfoVector.setElementAt(ii, index + 1);
                              noSwap = 0;
                        }
                  }

                  if (noSwap == 1) {
                        break;
                  }
            }
      }

      /**
       * Escapes the five characters that can end or break a quoted HTML attribute. A null input
       * comes back as null, and string concatenation then writes the text "null".
       */
      private static String toHtmlAttribute(String s) {
            if (s == null) {
                  return null;
            }
            StringBuffer out = new StringBuffer(s.length() + 16);
            for (int i = 0; i < s.length(); i++) {
                  char c = s.charAt(i);
                  switch (c) {
                        case '&': out.append("&amp;"); break; //$NON-NLS-1$
                        case '<': out.append("&lt;"); break; //$NON-NLS-1$
                        case '>': out.append("&gt;"); break; //$NON-NLS-1$
                        case '"': out.append("&quot;"); break; //$NON-NLS-1$
                        case '\'': out.append("&#39;"); break; //$NON-NLS-1$
                        default: out.append(c);
                  }
            }
            return out.toString();
      }

      /**
       * True means the pair is out of ascending order. Each item must carry a non-null failure
       * date, or the call throws.
       */
      private static boolean sortBytTimeCriteria(FailureInfoListItem ii, FailureInfoListItem ij) {
            FailureInfoListItem iObj1 = ii;
            FailureInfoListItem iObj2 = ij;
            return iObj1.getFailureInfo().getFailureDate().getTime() > iObj2.getFailureInfo().getFailureDate().getTime();
      }

      /**
       * The array is new and in current order, but its elements are the same item objects the list
       * holds.
       */
      public FailureInfoListItem[] getItemList() {
            FailureInfoListItem[] iList = new FailureInfoListItem[failureInfoVector.size()];
            for (int index = 0; index < failureInfoVector.size(); index++) {
                  iList[index] = (FailureInfoListItem) failureInfoVector.elementAt(index);
            }
            return iList;
      }

      /**
       * Builds a header row with two sort toggles, then one row per item in current order. The
       * active sort shows a plain selected icon. The other sort is a link that reloads with the
       * opposite sortByDate value and carries key, backContext, the selected pair and selectAll
       * along. The request is read only for its file path.
       */
      public String getHtmlList(HttpRequest req, boolean selectAll, boolean sortByDate, String backContext) throws IOException {
            StringBuffer html = new StringBuffer(2048);

            html.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>"); //$NON-NLS-1$
            // One padding style reused on every text cell, so all columns share the same spacing.
            String param1 = "style=\"padding-top: 1px; padding-bottom: 1px; padding-left: 4px; padding-right: 4px;\""; //$NON-NLS-1$

            // table head
            html.append("<TR BGCOLOR=\"#BBBBBB\">"); //$NON-NLS-1$
            // The first header cell spans two columns, covering both the detail-icon cell and the
            // index cell of each row.
            html.append("<TD NOWRAP COLSPAN=2 " + param1 + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append("<TD NOWRAP><B>URL Test-Index</B>&nbsp;</TD>"); //$NON-NLS-1$
            if (sortByDate == false) {
                  html.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Sort by URL Test-Index\"></TD>"); //$NON-NLS-1$
            } else {
                  // Offered only while sorting by date; the link switches back to insertion order
                  // with sortByDate=0.
                  String url1 = "AnalyseLoadtestSelectErrorWeblet?key=" + toHtmlAttribute(key) + "&backContext=" + toHtmlAttribute(backContext) + "&sortByDate=0"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                  url1 += "&dataRecordIndex=" + getSelectedDataRecordIndex(); //$NON-NLS-1$
                  url1 += "&failureInfoIndex=" + getSelectedFailureInfoIndex(); //$NON-NLS-1$
                  if (selectAll == true) {
                        url1 += "&selectAll=1"; //$NON-NLS-1$
                  }
                  html.append("<TD><A HREF=\"" + url1 + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Sort by URL Test-Index\"></A></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            html.append("</TR></TABLE></TD>"); //$NON-NLS-1$
            html.append("<TD NOWRAP " + param1 + "><B>Page</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append("<TD NOWRAP " + param1 + "><B>Time Offset</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append("<TD NOWRAP " + param1 + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append("<TD NOWRAP><B>Date</B>&nbsp;</TD>"); //$NON-NLS-1$
            if (sortByDate == true) {
                  html.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Sort by Date &amp; Time\"></TD>"); //$NON-NLS-1$
            } else {
                  // Offered only in insertion order; the link asks for the date sort.
                  String url1 = "AnalyseLoadtestSelectErrorWeblet?key=" + toHtmlAttribute(key) + "&backContext=" + toHtmlAttribute(backContext) + "&sortByDate=1"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                  url1 += "&dataRecordIndex=" + getSelectedDataRecordIndex(); //$NON-NLS-1$
                  url1 += "&failureInfoIndex=" + getSelectedFailureInfoIndex(); //$NON-NLS-1$
                  if (selectAll == true) {
                        url1 += "&selectAll=1"; //$NON-NLS-1$
                  }
                  html.append("<TD><A HREF=\"" + url1 + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Sort by Date &amp; Time\"></A></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            html.append("</TR></TABLE></TD>"); //$NON-NLS-1$
            html.append("<TD NOWRAP " + param1 + "><B>Error Type</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            // This header cell must stay in step with the per-row cluster cell in the item loop,
            // or the columns shift.
            if (isClusterDataCollection == true) {
                  html.append("<TD NOWRAP " + param1 + "><B>Cluster Member</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            html.append("<TD NOWRAP " + param1 + "><B>URL</B></TD>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append("</TR>"); //$NON-NLS-1$

            // list items
            for (int index = 0; index < failureInfoVector.size(); index++) {
                  FailureInfoListItem iObj = (FailureInfoListItem) failureInfoVector.elementAt(index);
                  int dataIndex = iObj.getDataRecordIndex();
                  int failureIndex = iObj.getFailureInfoIndex();
                  PerformanceDataRecord pDataRecordObj = iObj.getDataRecord();
                  PerformanceData pDataObj = pDataRecordObj.getPerformanceDataObject();
                  PerformanceDataRecordFailureInfo failureInfoObj = iObj.getFailureInfo();

                  HttpTestURL failedUrlObj = pDataRecordObj.getFailedUrl(failureInfoObj);
                  // The row matching the selected pair gets the highlight colour; all others get
                  // the plain grey.
                  if (dataIndex == selectedDataRecordIndex && failureIndex == selectedFailureInfoIndex) {
                        html.append("<TR BGCOLOR=\"#F0C9C9\">\r\n"); //$NON-NLS-1$
                  } else {
                        html.append("<TR BGCOLOR=\"#EEEEEE\">\r\n"); //$NON-NLS-1$
                  }

                  // Detail links point back to the same request file, so a click reloads this page
                  // with a new selected pair and jumpToIndex=1.
                  String dialogOnDblClickAction = req.getRequestFile();

                  StringBuffer urlBuffer = new StringBuffer();
                  urlBuffer.append(toHtmlAttribute(dialogOnDblClickAction));
                  urlBuffer.append("?key=" + toHtmlAttribute(key)); //$NON-NLS-1$
                  urlBuffer.append("&dataRecordIndex=" + dataIndex); //$NON-NLS-1$
                  urlBuffer.append("&failureInfoIndex=" + failureIndex); //$NON-NLS-1$
                  urlBuffer.append("&jumpToIndex=1"); //$NON-NLS-1$
                  urlBuffer.append("&backContext=" + toHtmlAttribute(backContext)); //$NON-NLS-1$

                  String url1 = urlBuffer.toString();
                  if (selectAll == true) {
                        url1 += "&selectAll=1"; //$NON-NLS-1$
                  }
                  if (sortByDate == true) {
                        url1 += "&sortByDate=1"; //$NON-NLS-1$
                  }

                  html.append("<TD NOWRAP>"); //$NON-NLS-1$
                  // The anchor name joins both indexes, e.g. d3f1 for data record 3, failure 1. It
                  // is written on both anchors so the row can be reached as a fragment.
                  html.append("<A NAME=\"d" + dataIndex + "f" + failureIndex + "\">&nbsp;</A>"); //$NON-NLS-1$ //$NON-NLS-2$
                  html.append("<A HREF=\"" + url1 + "\" NAME=\"d" + dataIndex + "f" + failureIndex + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
                  html.append("<IMG SRC=\"" + IMG_SMALL_DETAIL + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Select Error Detail\">"); //$NON-NLS-1$
                  html.append("</A></TD>\r\n");
                  html.append("<TD NOWRAP " + param1 + ">"); //$NON-NLS-1$ //$NON-NLS-2$
                  // The URL index is shown as stored, but the error number is 1-based: failure
                  // index 0 appears as "Error 1".
                  html.append("URL&nbsp;[" + dataIndex + "], Error " + (failureIndex + 1)); //$NON-NLS-1$ //$NON-NLS-2$
                  html.append("</TD>");

                  String pageInfoObj = pDataObj.getPageInfoTextOfUrl(dataIndex);
                  if (pageInfoObj != null) {
                        html.append("<TD NOWRAP " + param1 + ">" + Lib.toHtmlText(pageInfoObj) + "</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                  } else {
                        html.append("<TD NOWRAP " + param1 + ">---</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                  }

                  // Milliseconds between the failure and the test start, rounded to whole seconds:
                  // 2500 ms gives 2.5, which Math.round turns into 3. The value is cast to int
                  // before formatting.
                  long tt1 = failureInfoObj.getFailureDate().getTime() - pDataObj.getStartDate();
                  tt1 = Math.round((float) tt1 / 1000);
                  html.append("<TD NOWRAP " + param1 + ">" + Lib.formatElapsedSeconds((int) tt1) + "</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                  html.append("<TD NOWRAP " + param1 + ">" + ZoneTime.dateToShortString(failureInfoObj.getFailureDate(), false) + "</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                  String errorText = "---"; //$NON-NLS-1$
                  try {
                        // Any exception here, including a null failed URL, leaves the cell as
                        // "---" instead of breaking the page.
                        errorText = pDataRecordObj.getFailedUrl(failureInfoObj).getErrorTypeString(pDataObj.getErrorStatusTypeTranslationTable());
                  } catch (Exception e) {
                        // Ignore
                  }
                  String bgColor = "#EEA9A9"; //$NON-NLS-1$
                  // Failures whose action type is 1 get a yellow cell; all other cases keep the
                  // red one.
                  if (failedUrlObj != null && failedUrlObj.getFailureActionType() == 1) {
                        bgColor = "#FCF398"; //$NON-NLS-1$
                  }
                  html.append("<TD NOWRAP " + param1 + " BGCOLOR=\"" + bgColor + "\">" + errorText + "</TD>"); //$NON-NLS-1$ //$NON-NLS-2$

                  // The column follows the list-wide flag set by add, as the header does; rows
                  // from non-cluster records show a placeholder in it.
                  if (isClusterDataCollection == true) {
                        if (iObj.isClusterDataCollection() == true) {
                              html.append("<TD NOWRAP " + param1 + ">" + Lib.toHtmlText(failureInfoObj.getExecAgentDescription()) + "</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                        } else {
                              html.append("<TD NOWRAP " + param1 + ">---</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                  }

                  // The record's info text is the default. It is replaced when the failed URL has
                  // a request header with a target path.
                  String infoText = pDataRecordObj.getInfoText();
                  boolean urlInfoFound = false;
                  if (failedUrlObj != null) {
                        HttpRequestHeader hr = failedUrlObj.getRequestHeaderObject();
                        if (hr != null && hr.getTargetPath() != null) {
                              StringBuffer globalUrlInfo = new StringBuffer(128);
                              if (hr.isHttpProxyRequest() == false) {
                                    globalUrlInfo.append(hr.getHttpRequestMethod() + " "); //$NON-NLS-1$
                                    globalUrlInfo.append("http"); //$NON-NLS-1$
                                    if (hr.useSSL() == true) {
                                          globalUrlInfo.append("s"); //$NON-NLS-1$
                                    }
                                    globalUrlInfo.append("://"); //$NON-NLS-1$
                                    globalUrlInfo.append(hr.getTargetHost());
                                    globalUrlInfo.append(":"); //$NON-NLS-1$
                                    globalUrlInfo.append(hr.getTargetPort());
                                    globalUrlInfo.append(hr.getTargetPath());
                              } else {
                                    globalUrlInfo.append(hr.getHttpRequestMethod() + " "); //$NON-NLS-1$
                                    globalUrlInfo.append(hr.getTargetPath());
                              }
                              infoText = globalUrlInfo.toString();
                              urlInfoFound = true;
                        }
                  }

                  // The final text is escaped as HTML because it may come from request data.
                  html.append("<TD NOWRAP " + param1 + ">" + Lib.toHtmlText(infoText) + "</TD>"); //$NON-NLS-1$ //$NON-NLS-2$
                  html.append("</TR>\r\n"); //$NON-NLS-1$
            }

            html.append("</TABLE>"); //$NON-NLS-1$

            return html.toString();
      }
}
