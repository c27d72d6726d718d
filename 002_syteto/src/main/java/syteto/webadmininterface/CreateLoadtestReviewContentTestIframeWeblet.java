/*
 * Renders an iframe page that summarizes the response verification settings of the recorded items
 * held in the session's display list. A selectContentTest of 1 or 2 ends early with a fixed note
 * page. Otherwise the collapsed/extended view mode is read from, and possibly stored into,
 * WebAdminHashtable, a script rewrites the parent page's toggle link, and the items are listed in
 * a table. Page breaks become header rows, and items with a content test get a row when a warning
 * is raised or the extended view is on. The shared ProxySniffer.responseVerificationDefaults is
 * loaded from file when first needed and reused afterwards.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySniffer;
import syteto.proxysniffer.ResponseVerificationDefaults;
import syteto.utils.Lib;

public class CreateLoadtestReviewContentTestIframeWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
     // The display list is restored from the request's session. Its items drive the table rows,
     // and its getItemPageNumber supplies the numbers shown in page-break headers.
     DisplayListCache displayListCache = new DisplayListCache();
     displayListCache.getFromSession(request);
     DisplayListCacheItem[] displayListCacheItems = displayListCache.getItemList();

     response.println("<HTML>");
     response.println("<HEAD>");
     response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
     response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");

     response.println("<script type=\"text/javascript\">");
     response.println("<!--");
     // This emitted JavaScript helper is what every row's links call to open the
     // modify-content-test popup; params is a query string that starts with '?'.
     response.println("function PopupModifyContentTest(params) {");
     response.println("  F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=765,resizable=yes,scrollbars=yes\");");
     response.println("}");
     response.println("// -->");
     response.println("</script>");

     response.println("</HEAD>");
     response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));

     int selectContentTest = request.getParameterAsInt("selectContentTest");
     // Value 2 shows only a note that response content testing is off. Both this note and the
     // size-comparison note for value 1 close the document before the item table, so no record is
     // examined.
     if (selectContentTest == 2) {
        response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.println("<FONT COLOR=\"RED\">&nbsp;[response content test disabled]</FONT> &sup1;<BR>");  // &sup1; = 1 as superscript
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
        response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        response.println("<TR><TD VALIGN=TOP NOWRAP>&nbsp;&sup1;&nbsp;</TD><TD VALIGN=TOP><SMALL>not recommended:<BR>Only the received status code and the content type will be compared against the recorded data.<BR>Automatic protection against \"false positive\" measurements is disabled.</SMALL></TD></TR>");
        response.println("</TABLE>");
        response.println("</TD></TR></TABLE>");

        response.println("</BODY>");
        response.println("</HTML>");

        return;
     }

     // Same layout as the note above, but the text describes content compared by size within ±5%.
     if (selectContentTest == 1) {
        response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.println("<FONT COLOR=\"RED\">&nbsp;[compare received content by size: &plusmn;5%]</FONT> &sup1;<BR>");  // &sup1; = 1 as superscript
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
        response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        response.println("<TR><TD VALIGN=TOP NOWRAP>&nbsp;&sup1;&nbsp;</TD><TD VALIGN=TOP><SMALL>not recommended:<BR>Some malformed web pages may not be detected during the load test. Automatic protection against \"false positive\" measurements is partially disabled.</SMALL></TD></TR>");
        response.println("</TABLE>");
        response.println("</TD></TR></TABLE>");

        response.println("</BODY>");
        response.println("</HTML>");

        return;
     }
     // The view mode is kept in WebAdminHashtable across requests and defaults to collapsed. A
     // setViewMode of "extended" or "collapsed", in any case, overwrites the stored value; any
     // other value leaves it unchanged.
     boolean isResponseVerificationSummaryExtended = WebAdminHashtable.getBoolean("responseVerificationSummaryExtended", false);
     String setViewMode = request.getParameterString("setViewMode");
     if (setViewMode.equalsIgnoreCase("extended")) {
        WebAdminHashtable.putBoolean("responseVerificationSummaryExtended", true);
        isResponseVerificationSummaryExtended = true;
     }
     if (setViewMode.equalsIgnoreCase("collapsed")) {
        WebAdminHashtable.putBoolean("responseVerificationSummaryExtended", false);
        isResponseVerificationSummaryExtended = false;
     }
     response.println("<script type=\"text/javascript\">");
     response.println("<!--");
     // The parent link is rewritten to offer the opposite mode and to carry the current
     // selectContentTest, so clicking it reloads this iframe in the other mode. For example, in
     // extended mode it shows [-] and points to setViewMode=collapsed.
     if (isResponseVerificationSummaryExtended == true) {
        response.println("parent.document.getElementById('reviewContentTestIframeViewLink').innerHTML = '[-]';");
        response.println("parent.document.getElementById('reviewContentTestIframeViewLink').target = 'ReviewContentTestIframe';");
        response.println("parent.document.getElementById('reviewContentTestIframeViewLink').href = '/syteto/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet?selectContentTest=" + selectContentTest + "&setViewMode=collapsed';");
     } else {
        response.println("parent.document.getElementById('reviewContentTestIframeViewLink').innerHTML = '[+]';");
        response.println("parent.document.getElementById('reviewContentTestIframeViewLink').target = 'ReviewContentTestIframe';");
        response.println("parent.document.getElementById('reviewContentTestIframeViewLink').href = '/syteto/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet?selectContentTest=" + selectContentTest + "&setViewMode=extended';");
     }
     response.println("// -->");
     response.println("</script>");
     response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%><TR><TD BGCOLOR=\"#EEEEEE\">");
     response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
     // pageBreakLast is true only until the first page break is drawn, so the first break gets a
     // 4-pixel spacer and every later break an 8-pixel one; nothing sets it back to true.
     boolean pageBreakLast = true;
     for (int displayIndex=0; displayIndex < displayListCacheItems.length; displayIndex++) {
         ProxyDataRecord proxyDataRecord = displayListCacheItems[displayIndex].getProxyDataRecord();
         boolean dataTypePageBreak = proxyDataRecord.isDataTypePageBreak();
         if (dataTypePageBreak) {
            if (pageBreakLast == false) {
               response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8></TD></TR>");
            } else {
               response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD></TR>");
            }
            // The header shows the page number looked up by display index and the break comment
            // escaped with Lib.toHtmlText.
            HttpPageBreak httpPageBreak = proxyDataRecord.getHttpPageBreak();
            response.print("<TR BGCOLOR=\"#EDD072\"><TD NOWRAP COLSPAN=3 HEIGHT=16>&nbsp;<SMALL>");
            response.print("Page #" + displayListCache.getItemPageNumber(displayListCacheItems[displayIndex].getDisplayIndex()) + ":&nbsp;");
            response.print(Lib.toHtmlText(httpPageBreak.getComment()));
            response.println("</SMALL></TD></TR>");
            pageBreakLast = false;
          }
         // A page-break record still reaches this check, but only records that have a content test
         // produce an item row.
         if (proxyDataRecord.hasHttpContentTest() == true) {
            HttpContentTest httpContentTest = proxyDataRecord.getHttpContentTest();
            syteto.proxysniffer.HttpResponse httpResponse = proxyDataRecord.getHttpResponse();
            // The warning flag collects several independent checks; once any check sets it, no
            // later check clears it.
            boolean hasContentTestWarning = false;

            // Test method 1 is flagged unconditionally and skips all the checks below. Any other
            // method is checked against the recorded status, content type, response size and
            // failure action.
            if (httpContentTest.getTestMethod() == 1) {
               hasContentTestWarning = true;
            } else {
               // A status warning arises when a recorded status exists but the test status is
               // missing or differs, or whenever an alternate status is set; for example, a
               // recorded 200 tested as 302 warns.
               if (httpContentTest.getOriginalHttpStatusCode() != null) {
                  if (httpContentTest.getTestHttpStatusCode() == null) {
                     hasContentTestWarning = true;
                  } else if (httpContentTest.getTestHttpStatusCode().intValue() != httpContentTest.getOriginalHttpStatusCode().intValue()) {
                     hasContentTestWarning = true;
                  }
               }
               if (httpContentTest.getAlternateHttpStatusCode() != null) {
                  hasContentTestWarning = true;
               }
               // When a content type was recorded, an unset test type warns unless the defaults
               // exempt the recorded status from content verification, and a differing test type
               // warns. When none was recorded, any test type that is set warns.
               if (httpContentTest.getOriginalMimeType() != null) {
                  if (ProxySniffer.responseVerificationDefaults == null) {
                     ResponseVerificationDefaults loadedDefaults = new ResponseVerificationDefaults();
                     loadedDefaults.readFromFile();
                     ProxySniffer.responseVerificationDefaults = loadedDefaults;
                  }
                  if (httpContentTest.getTestMimeType() == null) {
                     if (ProxySniffer.responseVerificationDefaults.isNoResponseContentVerificationHttpResponseCode(httpContentTest.getOriginalHttpStatusCode()) == false) {
                        hasContentTestWarning = true;
                     }
                  } else if (httpContentTest.getTestMimeType().compareTo(httpContentTest.getOriginalMimeType()) != 0) {
                     hasContentTestWarning = true;
                  }
               } else {
                  if (httpContentTest.getTestMimeType() != null) {
                     hasContentTestWarning = true;
                  }
               }
               if (httpResponse != null) {  // (httpResponse may be null)
                  String contentType = httpResponse.getContentType();
                  // Large text responses with status 200 are flagged: a content type containing
                  // "text" but neither "css" nor "javascript", with at least 1000 bytes. For
                  // example, text/html with status 200 and 5000 bytes warns, while text/css of the
                  // same size does not.
                  if ((contentType != null)
                   && ((contentType.toLowerCase().indexOf("text") >= 0) && (httpResponse.getStatus()==200))
                   && (contentType.toLowerCase().indexOf("css") == -1) && (contentType.toLowerCase().indexOf("javascript") == -1)
                   && (httpResponse.getContentLength() >= 1000)) {
                    hasContentTestWarning = true;
                  }
                  // For size comparison (method 2), the expected size must equal the recorded
                  // content length and no variable may supply it; for example, an expected 4096
                  // against a recorded 4100 warns.
                  if (httpContentTest.getTestMethod() == 2) {
                     if (  (httpContentTest.getTestSizeSize() != httpResponse.getContentLength())
                        || (httpContentTest.getTestSizeVarName() != null)) {
                        hasContentTestWarning = true;
                     }
                  }
               }
               if (httpResponse != null) {  // (httpResponse may be null)
                  if (ProxySniffer.responseVerificationDefaults == null) {
                     ResponseVerificationDefaults loadedDefaults = new ResponseVerificationDefaults();
                     loadedDefaults.readFromFile();
                     ProxySniffer.responseVerificationDefaults = loadedDefaults;
                  }
                  // Disabled verification (method 3) warns when the recorded response had content
                  // and the defaults do not exempt its recorded status from content verification.
                  if (ProxySniffer.responseVerificationDefaults.isNoResponseContentVerificationHttpResponseCode(httpContentTest.getOriginalHttpStatusCode()) == false) {
                     if (httpResponse.hasContent()) {
                        if (httpContentTest.getTestMethod() == 3) {
                           hasContentTestWarning = true;
                        }
                     }
                  }
               }
               if (httpResponse != null) {  // (httpResponse may be null)
                  if (ProxySniffer.responseVerificationDefaults == null) {
                     ResponseVerificationDefaults loadedDefaults = new ResponseVerificationDefaults();
                     loadedDefaults.readFromFile();
                     ProxySniffer.responseVerificationDefaults = loadedDefaults;
                  }
                  // The expected failure action is 2, or 1 when the recorded content type or
                  // status is in the defaults' no-failure-action lists. A test whose failure
                  // action differs from that expectation warns.
                  int expectedFailureAction = 2;
                  if ((ProxySniffer.responseVerificationDefaults.isNoFailureActionContentType(httpContentTest.getOriginalMimeType()))
                     || (ProxySniffer.responseVerificationDefaults.isNoFailureActionHttpResponseCode(httpContentTest.getOriginalHttpStatusCode()))) {
                     expectedFailureAction = 1;
                  }
                  if (expectedFailureAction != httpContentTest.getFailureAction()) {
                     hasContentTestWarning = true;
                  }
               }
            }

            // In extended mode every item with a content test is listed, warnings or not; in
            // collapsed mode only flagged items are listed.
            if ((hasContentTestWarning == true) || (isResponseVerificationSummaryExtended == true)) {
                response.print("<TR>");
                // The link passes the record id and display index to the popup and marks the call
                // as coming from this iframe.
                String modifyContentTestLink = "javascript:PopupModifyContentTest('?id=" + proxyDataRecord.getId() + "&displayIndex=" + displayListCacheItems[displayIndex].getDisplayIndex() + "&calledFromReviewContentTestIframe=1')";
                String backgroundColor     = " style=\"background-color:#EEA9A9\"";
                String failureActionTitle  = "Failure Action: Abort Loop &gt;&gt; Next Loop";
                // Failure action 1 gives a yellow marker and the "None - Continue Loop" title; any
                // other value keeps the red "Abort Loop" marker.
                if (httpContentTest.getFailureAction() == 1) {
                   backgroundColor          = " style=\"background-color:#FCF398\"";
                   failureActionTitle       = "Failure Action: None - Continue Loop";
                }
                response.print("<TD NOWRAP>&nbsp;<SMALL>"+displayListCacheItems[displayIndex].getDisplayIndex()+"&nbsp;<SPAN "+backgroundColor+">[<A HREF=\""+modifyContentTestLink+"\" TITLE=\""+failureActionTitle+"\"><SMALL>"+displayListCacheItems[displayIndex].getLoadTestIndex()+"</SMALL></A>]</SPAN></SMALL>&nbsp;&nbsp;</TD>");
                response.print("<TD><A HREF=\""+modifyContentTestLink+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Response Verification &amp; Failure Action\"></A></TD>");
                response.print("<TD NOWRAP>&nbsp;&nbsp;<SMALL>");

                // The description repeats the status deviations the checks above look at. The
                // status is printed only when it is unverified, differs or has an alternate, for
                // example "[http status code = 302 or 301]".
                if (httpContentTest.getOriginalHttpStatusCode() != null) {
                   if (httpContentTest.getTestHttpStatusCode() == null) {
                      response.print("[http status code not verified]&nbsp;&nbsp;");
                   } else if ((httpContentTest.getTestHttpStatusCode().intValue() != httpContentTest.getOriginalHttpStatusCode().intValue()) ||
                              (httpContentTest.getAlternateHttpStatusCode() != null)) {
                      response.print("[http status code = " + httpContentTest.getTestHttpStatusCode().intValue());
                      if (httpContentTest.getAlternateHttpStatusCode() != null) {
                         response.print("&nbsp;or&nbsp;" + httpContentTest.getAlternateHttpStatusCode().intValue());
                      }
                      response.print("]&nbsp;&nbsp;");
                   }
                }
                // Content type text follows the same cases as the warning check: unverified when
                // recorded but untested, and shown when it differs or when only a test type
                // exists.
                if (httpContentTest.getOriginalMimeType() != null) {
                   if (httpContentTest.getTestMimeType() == null) {
                      response.print("[content type not verified]&nbsp;&nbsp;");
                   } else if (httpContentTest.getTestMimeType().compareTo(httpContentTest.getOriginalMimeType()) != 0) {
                      response.print("[content type = " + Lib.toHtmlText(httpContentTest.getTestMimeType()) + "]&nbsp;&nbsp;");
                   }
                } else {
                   if (httpContentTest.getTestMimeType() != null) {
                      response.print("[content type = " + Lib.toHtmlText(httpContentTest.getTestMimeType()) + "]&nbsp;&nbsp;");
                   }
                }

                // Method 1 prints the search strings, joined by OR or AND when the second string
                // is non-empty. Method 2 prints the tolerance and either the fixed size or the
                // variable name in {$...}. Method 3 prints a disabled note, and any other method
                // prints nothing.
                switch(httpContentTest.getTestMethod()) {
                   case 1:
                      response.print("&quot;" + Lib.toHtmlText(httpContentTest.getTestString()) + "&quot;");
                      if (httpContentTest.getTestString2().length() > 0) {
                         response.print("&nbsp;&nbsp;");
                         if (httpContentTest.getTestStringOp1() == 1) {
                            response.print("OR");
                         }
                         if (httpContentTest.getTestStringOp1() == 2) {
                            response.print("AND");
                         }
                         response.print("&nbsp;&nbsp;");
                         response.print("&quot;" + Lib.toHtmlText(httpContentTest.getTestString2()) + "&quot;");
                      }
                      break;

                   case 2:
                      if (httpContentTest.getTestSizeVarName() == null) {
                         response.print("[size &plusmn; " + httpContentTest.getTestSizeDeviation() + "%] " + httpContentTest.getTestSizeSize() + " bytes");
                      } else {
                         response.print("[size &plusmn; " + httpContentTest.getTestSizeDeviation() + "%] {$" + httpContentTest.getTestSizeVarName() + "} bytes");
                      }
                      break;

                   case 3:
                      response.print("[content verification disabled]");
                      break;
                }

                if (httpContentTest.getFailureAction() == 1) {
                   response.print("&nbsp;&nbsp;[no failure action]");
                }
                // A negative maximum stored content size is left out; zero or more is printed,
                // formatted by Lib.formatLong.
                if (httpContentTest.getMaxStoredResponseContentSize() >= 0) {
                   response.print("&nbsp;&nbsp;[max. stored content = " + Lib.formatLong(httpContentTest.getMaxStoredResponseContentSize()) + " bytes]");
                }
                response.print("</SMALL></TD>");
                response.println("</TR>");
            }
         }
     }
     // These tags close the two tables opened before the loop and end the document.
     response.println("</TABLE>");
     response.println("</TD></TR></TABLE>");
     response.println("</BODY>");
     response.println("</HTML>");
  }
} // end of class
