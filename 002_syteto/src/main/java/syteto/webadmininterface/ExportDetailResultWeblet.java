/*
 * Serves a web admin page where the user exports the per-page, per-URL or time-sampled figures of
 * a cached load test result as a table, and runs that export when the form is posted back. execute
 * finds the result through the key request parameter, may reset or export, and then redraws the
 * form. The form's checkbox rows come from the static column tables: PAGE_EXPORTS, URL_EXPORTS,
 * and one of two sampling tables picked by whether the data is a cluster collection. Every column
 * choice and export option is stored in WebAdminHashtable under a key prefixed
 * "ExportDetailResultWeblet.", which refills the form next time and which setDefaults removes.
 * doExportAction fills a DataExportFile line by line, hands it over with putToWebAdminHashtable,
 * and writes a script that opens or redirects to ExportDataFileDisplayWeblet for the chosen
 * target.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.AggregateMap;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.HashMap;

public class ExportDetailResultWeblet
implements HttpdWebletInterface
{
 /**
  * Export type codes. They are sent as the values of the exportType radio buttons, stored under
  * "ExportDetailResultWeblet.exportType", and compared in the switch of doExportAction.
  */
 private final static int EXPORT_TYPE_PAGES=1;
 private final static int EXPORT_TYPE_URLS=2;
 private final static int EXPORT_TYPE_SAMPLING=3;

 /**
  * The export type whose radio button is checked when the form is drawn. execute sets it on each
  * call from the request, then from the stored setting, then falls back to pages. setDefaults sets
  * it back to pages.
  */
 private int exportType=EXPORT_TYPE_PAGES;

 /**
  * Each row holds: [0] the form field name, which is also the suffix of its WebAdminHashtable key;
  * [1] the heading shown in the form and written to the header line; [2] the default, where "1" is
  * checked, "0" is unchecked and "X" is always exported as a checked, disabled box. Row 0 switches
  * the header line on and is not a data column, so the header loops start at index 1. The header
  * cells line up with the data cells only because doExportAction adds items in this same row
  * order.
  */
 private static String[][] PAGE_EXPORTS={
 { "exportPageColumnDescriptions",      "Formatting: Include Column Descriptions",       "1" },
 { "exportPageNr",                      "Page Nr.",                                      "X" },
 { "exportPageDescription",             "Page Description",                              "1" },
 { "exportPageUsersThinkTime",          "User's Think Time (Seconds)",                   "0" },
 { "exportPageSize",                    "Page Size (Bytes)",                             "0" },
 { "exportPagePassedCalls",             "Passed Calls",                                  "1" },
 { "exportPageFailedCalls",             "Failed Calls",                                  "1" },
 { "exportPageAvResponseTime",          "Average Response Time (Seconds)",               "1" },
 { "exportPage90percResponseTime",      "90% Percentile Response Time (Seconds)",        "0" },
 { "exportPageMinResponseTime",         "Min. Response Time (Seconds)",                  "0" },
 { "exportPageMaxResponseTime",         "Max. Response Time (Seconds)",                  "0" }
 };

 /**
  * Same layout as PAGE_EXPORTS. The URL times here are exported as whole milliseconds, while the
  * page times are exported in seconds. The URL number is the fixed "X" column.
  */
 private static String[][] URL_EXPORTS={
 { "exportUrlColumnDescriptions",       "Formatting: Include Column Descriptions",       "1" },
 { "exportUrlPageNr",                   "Page Nr.",                                      "0" },
 { "exportUrlPageDescription",          "Page Description",                              "1" },
 { "exportUrlNr",                       "URL Nr.",                                       "X" },
 { "exportUrlPassedCalls",              "Passed Calls",                                  "1" },
 { "exportUrlFailedCalls",              "Failed Calls",                                  "1" },
 { "exportUrlAvResponseTime",           "Average Response Time (Milliseconds)",          "1" },
 { "exportUrl90percResponseTime",       "90% Percentile Response Time (Milliseconds)",   "0" },
 { "exportUrlMinResponseTime",          "Min. Response Time (Milliseconds)",             "0" },
 { "exportUrlMaxResponseTime",          "Max. Response Time (Milliseconds)",             "0" },
 { "exportUrlNetworkConnectTime",       "TCP Socket Connect Time (Milliseconds)",        "0" },
 { "exportUrlRequestTransmitTime",      "Request Transmit Time (Milliseconds)",          "0" },
 { "exportUrlResponseHeaderWaitTime",   "Response Header Wait Time (Milliseconds)",      "0" },
 { "exportUrlResponseHeaderReceiveTime","Response Header Receive Time (Milliseconds)",   "0" },
 { "exportUrlResponseContentReceiveTime","Response Content Receive Time (Milliseconds)", "0" },
 { "exportUrlAverageSize",              "Average Size (Bytes) ",                         "1" },
 { "exportUrlCall",                     "URL Call",                                      "1" }
 };

 /**
  * Sampling columns used when the result is not a cluster collection. The time zone in the
  * absolute time heading is read once, when the class is loaded.
  */
 private static String[][] SAMPLING_EXPORTS_EXEC_AGENT={
 { "exportSamplingColumnDescriptions",          "Formatting: Include Column Descriptions",       "1" },
 { "exportSamplingAbsoluteTime",                "Absolute Time ("+ZoneTime.getDefaultTimeZone()+")", "0" },
 { "exportSamplingRelativeTime",                "Time Offset (Milliseconds)",                    "X" },
 { "exportSamplingConcurrentUsers",             "Concurrent Users",                              "1" },
 { "exportSamplingAverageSessionTime",          "Session Time (Seconds)",                        "1" },
 { "exportSamplingWebTransactionRate",          "Web Transaction Rate (URL Calls per Second)",   "1" },
 { "exportSamplingAverageNetworkConnectTime",   "TCP Socket Connect Time (Milliseconds)",        "1" },
 { "exportSamplingTotalNetworkThroughput",      "Total Network Throughput (Mbit per Second)",     "1" },
 { "exportSamplingSessionFailures",             "Session Failures",                              "1" },
 { "exportSamplingCompletedLoopsPerMinute",     "Completed Loops (per Minute)",                  "1" },
 { "exportSamplingTotalPassedLoops",            "Total Passed Loops",                            "0" },
 { "exportSamplingTotalFailedLoops",            "Total Failed Loops",                            "0" }
 };

 /**
  * Cluster variant: the first nine rows of the table above, without the three loop columns. The
  * field names are shared, so choices stored under one variant are read back by the other.
  */
 private static String[][] SAMPLING_EXPORTS_CLUSTER={
 { "exportSamplingColumnDescriptions",          "Formatting: Include Column Descriptions",       "1" },
 { "exportSamplingAbsoluteTime",                "Absolute Time ("+ZoneTime.getDefaultTimeZone()+")", "0" },
 { "exportSamplingRelativeTime",                "Time Offset (Milliseconds)",                    "X" },
 { "exportSamplingConcurrentUsers",             "Concurrent Users",                              "1" },
 { "exportSamplingAverageSessionTime",          "Session Time (Seconds)",                        "1" },
 { "exportSamplingWebTransactionRate",          "Web Transaction Rate (URL Calls per Second)",   "1" },
 { "exportSamplingAverageNetworkConnectTime",   "TCP Socket Connect Time (Milliseconds)",        "1" },
 { "exportSamplingTotalNetworkThroughput",      "Total Network Throughput (Mbit per Second)",     "1" },
 { "exportSamplingSessionFailures",             "Session Failures",                              "1" }
 };

 /**
  * Order matters here: license check, page header, cache lookup, export type resolution, then the
  * reset or export action, and only then the form. This lets the form show the settings that the
  * action has just stored or cleared.
  */
 public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties)
 throws Exception
  {
   // Without a GUI license key only a message page is written. The header gets a null key, so its
   // reset link carries the text "null" as its key.
   if(ProxySnifferSettings.key==null)
    {
     htmlHeader(httpRequest,httpResponse,null);
     httpResponse.println("<B>Invalid GUI License Key</B>");
     htmlFooter(httpResponse);
     return;
    }
   // The key names the cached analysis. It is echoed into the reset link and into a hidden form
   // field, so each post-back reaches the same result.
   String key=httpRequest.getParameter("key");
   // The header is written before the cache lookup, so the "no details" message still appears
   // inside a complete page.
   htmlHeader(httpRequest,httpResponse,key);
   AnalyseLoadtestResultCacheItem cacheItem=AnalyseLoadtestResultCache.getItem(key);
   if(cacheItem==null)
    {
     httpResponse.println("[no loadtest result details]");
     htmlFooter(httpResponse);
     return;
    }
   // All later figures (pages, URLs, snapshots, the cluster flag and the default filename) come
   // from this one PerformanceData object.
   PerformanceData performanceData=cacheItem.getPerformanceData();
   performanceData.getOsDataCollections();
   // Only "setDefaults" and "export" (in any letter case) trigger an action. Any other value just
   // redraws the form.
   String action=httpRequest.getParameterString("action");
   // A value of -1 is treated as absent, first for the request parameter and then for the stored
   // setting. For example, a first visit with nothing stored ends with EXPORT_TYPE_PAGES (1).
   exportType=httpRequest.getParameterAsInt("exportType");
   if(exportType==-1) { exportType=WebAdminHashtable.getInt("ExportDetailResultWeblet.exportType",-1);
    if(exportType==-1) { exportType=EXPORT_TYPE_PAGES; }
   }
   // The stored keys are cleared before the selection tables are drawn, so every checkbox and
   // option falls back to its built-in default. This also overrides the export type resolved just
   // above.
   if(action.equalsIgnoreCase("setDefaults")) { setDefaults(performanceData.isClusterDataCollection()); }
   // The export runs before the form is written. Its popup or redirect script therefore goes into
   // the page ahead of the form, and the choices it stores are already visible when the form is
   // drawn.
   if(action.equalsIgnoreCase("export")) { doExportAction(httpRequest,httpResponse,key,performanceData); }
   httpResponse.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=8><TR>");
   httpResponse.println("<TD VALIGN=TOP HEIGHT=100%>");
   { // here we open an IFRAME
    // The left cell holds a 220 pixel wide iframe with the small directory tree. The content of
    // this cell does not depend on the loaded result.
    httpResponse.println("<IFRAME SRC=\"" + "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet" + "\" WIDTH=\"" + 220 + "\" HEIGHT=\"" + "100%" + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PopupStoreDataIframe\"></IFRAME>" );
   }
   httpResponse.println("</TD>");
   httpResponse.println("<TD VALIGN=TOP>");
   // The form posts back to the same request path. The hidden fields action=export and key send
   // the next call of execute into doExportAction for the same cached result.
   httpResponse.println("<FORM style=\"display: inline\" ACTION=\""+escapeHtml(httpRequest.getRequest())+"\" METHOD=\"POST\">");
     httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"export\">");
     httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+escapeHtml(key)+"\">");
     httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
     httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
        // All three radio buttons share the name exportType, so the browser posts exactly one of
        // the codes 1, 2 or 3 from a checked group.
        httpResponse.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportType\" VALUE=\""+EXPORT_TYPE_PAGES+"\""+checked(exportType==EXPORT_TYPE_PAGES)+"></TD>");
        httpResponse.println("<TD NOWRAP>Export Page Data:</TD>");
       httpResponse.println("</TR></TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        exportPageDetailsSelectionTable(httpRequest,httpResponse);
       httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
     httpResponse.println("</TR>");
     // These single-image rows only add 8 pixels of vertical space between the sections. The first
     // one is 700 pixels wide, which also sets a minimum width for the table.
     httpResponse.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+700+" HEIGHT="+8+"></TD></TR>");
     httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
        httpResponse.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportType\" VALUE=\""+EXPORT_TYPE_URLS+"\""+checked(exportType==EXPORT_TYPE_URLS)+"></TD>");
        httpResponse.println("<TD NOWRAP>Export URL Data:</TD>");
       httpResponse.println("</TR></TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        exportUrlDetailsSelectionTable(httpRequest,httpResponse);
       httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
     httpResponse.println("</TR>");
     httpResponse.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+1+" HEIGHT="+8+"></TD></TR>");
     httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
        httpResponse.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportType\" VALUE=\""+EXPORT_TYPE_SAMPLING+"\""+checked(exportType==EXPORT_TYPE_SAMPLING)+"></TD>");
        httpResponse.println("<TD NOWRAP>Export Sampling Data:</TD>");
       httpResponse.println("</TR></TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        exportSamplingSelectionTable(httpRequest,httpResponse,performanceData.isClusterDataCollection());
       httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
     httpResponse.println("</TR>");
     httpResponse.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+1+" HEIGHT="+8+"></TD></TR>");
     httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
        httpResponse.println("<TD NOWRAP>&nbsp;Export Options:</TD>");
       httpResponse.println("</TR></TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
       httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        // Separator, decimal point, comment character, target and filename. Each is posted under
        // the field name that doExportAction reads back.
        exportOptionsSelectionTable(httpRequest,httpResponse,performanceData);
       httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
     httpResponse.println("</TR>");
     // The submit button posts the whole form, including the checkboxes of the sections that were
     // not selected, so their settings are stored too.
     httpResponse.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Export\"></TD><TD NOWRAP>"+"&nbsp;"+"</TD></TR>");
    httpResponse.println("</TABLE>");
   httpResponse.println("</FORM>");
   httpResponse.println("</TD>");
   httpResponse.println("</TR></TABLE>");

   htmlFooter(httpResponse);
  }

 /**
  * Lays out the checkboxes two per table row. An even index opens a <TR>, and an odd index adds a
  * gap cell and closes the row. With 11 rows, index 10 opens a last row holding one box, and the
  * padding after the loop closes it. The request parameter is not read here; the checked state
  * comes only from the defaults and the stored settings.
  */
 private void exportPageDetailsSelectionTable(HttpRequest httpRequest, HttpResponse httpResponse)
  {
   for(int i=0; i<PAGE_EXPORTS.length; i++)
    {
     // Browsers do not submit disabled controls, so these boxes never reach the request.
     // doExportAction sets their selection to "1" itself.
     if(PAGE_EXPORTS[i][2].equalsIgnoreCase("x"))
      {
       if(i%2==0)
        {
         httpResponse.println("<TR>");
        }
       else
        {
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        }
       httpResponse.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+PAGE_EXPORTS[i][0]+"\" VALUE=\"1\" CHECKED DISABLED></TD>");
       httpResponse.println("<TD NOWRAP WIDTH="+270+">"+PAGE_EXPORTS[i][1]+"</TD>");
       if(i%2==1) { httpResponse.println("</TR>"); }
      }
     else
      {
       // The table default applies until a stored value exists. After that only a stored "1" (in
       // any letter case) checks the box, and any other stored value leaves it unchecked.
       boolean checked=(PAGE_EXPORTS[i][2].equalsIgnoreCase("1")==true);
       String ckeckedString=WebAdminHashtable.getString("ExportDetailResultWeblet."+PAGE_EXPORTS[i][0],null);
       if(ckeckedString!=null) { checked=(ckeckedString.equalsIgnoreCase("1")==true); }
       // Same two-per-row pattern as the fixed rows. Switching between the two branches keeps the
       // row structure intact.
       if(i%2==0)
        {
         httpResponse.println("<TR>");
        }
       else
        {
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        }
       httpResponse.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+PAGE_EXPORTS[i][0]+"\" VALUE=\"1\""+checked(checked)+"></TD>");
       httpResponse.println("<TD NOWRAP WIDTH="+270+">"+PAGE_EXPORTS[i][1]+"</TD>");
       if(i%2==1) { httpResponse.println("</TR>"); }
      }
    }
   // Fills the second half of an unfinished last row with empty gap, box and label cells, then
   // closes it. This is needed only for an odd number of rows.
   if(PAGE_EXPORTS.length%2==1)
    {
     httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
     httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
     httpResponse.println("<TD NOWRAP WIDTH="+270+">&nbsp;</TD>");
     httpResponse.println("</TR>");
    }
  }

 /**
  * Same logic as the page table, applied to URL_EXPORTS. Its 17 rows leave the last row half
  * filled, so the padding block runs.
  */
 private void exportUrlDetailsSelectionTable(HttpRequest httpRequest, HttpResponse httpResponse)
  {
   for(int i=0; i<URL_EXPORTS.length; i++)
    {
     if(URL_EXPORTS[i][2].equalsIgnoreCase("x"))
      {
       if(i%2==0)
        {
         httpResponse.println("<TR>");
        }
       else
        {
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        }
       httpResponse.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+URL_EXPORTS[i][0]+"\" VALUE=\"1\" CHECKED DISABLED></TD>");
       httpResponse.println("<TD NOWRAP WIDTH="+270+">"+URL_EXPORTS[i][1]+"</TD>");
       if(i%2==1) { httpResponse.println("</TR>"); }
      }
     else
      {
       boolean checked=(URL_EXPORTS[i][2].equalsIgnoreCase("1")==true);
       String ckeckedString=WebAdminHashtable.getString("ExportDetailResultWeblet."+URL_EXPORTS[i][0],null);
       if(ckeckedString!=null) { checked=(ckeckedString.equalsIgnoreCase("1")==true); }
       if(i%2==0)
        {
         httpResponse.println("<TR>");
        }
       else
        {
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        }
       httpResponse.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+URL_EXPORTS[i][0]+"\" VALUE=\"1\""+checked(checked)+"></TD>");
       httpResponse.println("<TD NOWRAP WIDTH="+270+">"+URL_EXPORTS[i][1]+"</TD>");
       if(i%2==1) { httpResponse.println("</TR>"); }
      }
    }
   if(URL_EXPORTS.length%2==1)
    {
     httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
     httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
     httpResponse.println("<TD NOWRAP WIDTH="+270+">&nbsp;</TD>");
     httpResponse.println("</TR>");
    }
  }

 /**
  * Same logic again. The exec-agent table has 12 rows and needs no padding; the cluster table has
  * 9 rows and does.
  */
 private void exportSamplingSelectionTable(HttpRequest httpRequest, HttpResponse httpResponse, boolean isCluster)
  {
   // The same cluster test is made in doExportAction, so the posted fields match the table that is
   // read back.
   String[][] SAMPLING_EXPORTS=SAMPLING_EXPORTS_EXEC_AGENT;
   if(isCluster==true) { SAMPLING_EXPORTS=SAMPLING_EXPORTS_CLUSTER; }
   for(int i=0; i<SAMPLING_EXPORTS.length; i++)
    {
     if(SAMPLING_EXPORTS[i][2].equalsIgnoreCase("x"))
      {
       if(i%2==0)
        {
         httpResponse.println("<TR>");
        }
       else
        {
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        }
       httpResponse.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+SAMPLING_EXPORTS[i][0]+"\" VALUE=\"1\" CHECKED DISABLED></TD>");
       httpResponse.println("<TD NOWRAP WIDTH="+270+">"+SAMPLING_EXPORTS[i][1]+"</TD>");
       if(i%2==1) { httpResponse.println("</TR>"); }
      }
     else
      {
       boolean checked=(SAMPLING_EXPORTS[i][2].equalsIgnoreCase("1")==true);
       String ckeckedString=WebAdminHashtable.getString("ExportDetailResultWeblet."+SAMPLING_EXPORTS[i][0],null);
       if(ckeckedString!=null) { checked=(ckeckedString.equalsIgnoreCase("1")==true); }
       if(i%2==0)
        {
         httpResponse.println("<TR>");
        }
       else
        {
         httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        }
       httpResponse.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+SAMPLING_EXPORTS[i][0]+"\" VALUE=\"1\""+checked(checked)+"></TD>");
       httpResponse.println("<TD NOWRAP WIDTH="+270+">"+SAMPLING_EXPORTS[i][1]+"</TD>");
       if(i%2==1) { httpResponse.println("</TR>"); }
      }
    }
   // The padding depends on the length of whichever sampling table was chosen above.
   if(SAMPLING_EXPORTS.length%2==1)
    {
     httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
     httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
     httpResponse.println("<TD NOWRAP WIDTH="+270+">&nbsp;</TD>");
     httpResponse.println("</TR>");
    }
  }

// options
 private void exportOptionsSelectionTable(HttpRequest httpRequest, HttpResponse httpResponse, PerformanceData performanceData)
  {
   // 'a' serves as the "nothing stored" marker, since it is none of the offered characters. The
   // default separator is ';'.
   char fieldSeperator=';';
   char fieldSeperator_h=WebAdminHashtable.getChar("ExportDetailResultWeblet.exportOptionFieldSeperator",'a');
   if(fieldSeperator_h!='a') fieldSeperator=fieldSeperator_h;
   httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP>&nbsp;CSV Field Separator&nbsp;</TD>");
    httpResponse.println("<TD><SELECT class=\"smallFormText\" NAME=\"exportOptionFieldSeperator\" SIZE=1>");
     // Option values are character codes that doExportAction casts back to char: 9 is tab, 44 is
     // comma and 59 is semicolon. A stored character matching none of them leaves no option
     // selected.
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"9\""+selected(fieldSeperator=='\t')+">&#060;TAB&#062;</OPTION>");
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"44\""+selected(fieldSeperator==',')+">, (comma)</OPTION>");
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"59\""+selected(fieldSeperator==';')+">; (semi-colon)</OPTION>");
    httpResponse.println("</SELECT></TD>");
   httpResponse.println("</TR>");
   char decimalPointChar='.';
   // 46 is '.' and 44 is ','. The default is '.'.
   char decimalPointChar_h=WebAdminHashtable.getChar("ExportDetailResultWeblet.exportOptionDecimalPointChar",'a');
   if(decimalPointChar_h!='a') decimalPointChar=decimalPointChar_h;
   httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP>&nbsp;Decimal Point Character&nbsp;</TD>");
    httpResponse.println("<TD><SELECT class=\"smallFormText\" NAME=\"exportOptionDecimalPointChar\" SIZE=1>");
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"46\""+selected(decimalPointChar=='.')+">. (dot)</OPTION>");
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"44\""+selected(decimalPointChar==',')+">, (comma)</OPTION>");
    httpResponse.println("</SELECT></TD>");
   httpResponse.println("</TR>");
   // 33 is '!' and 35 is '#'. The value 0 becomes the character '\0', which the "(none)" option
   // stands for. The default is '!'.
   char commentChar='!';
   char commentChar_h=WebAdminHashtable.getChar("ExportDetailResultWeblet.exportOptionLineCommentChar",'a');
   if(commentChar_h!='a') commentChar=commentChar_h;
   httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP>&nbsp;Line Comment Character&nbsp;</TD>");
    httpResponse.println("<TD><SELECT class=\"smallFormText\" NAME=\"exportOptionLineCommentChar\" SIZE=1>");
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"33\""+selected(commentChar=='!')+">! (exclamation mark)</OPTION>");
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"35\""+selected(commentChar=='#')+"># (number sign)</OPTION>");
     // A stored '\0' differs from the 'a' marker, so a saved "(none)" choice survives and is shown
     // selected.
     httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\"0\""+selected(commentChar=='\0')+">(none)</OPTION>");
    httpResponse.println("</SELECT></TD>");
   httpResponse.println("</TR>");
   // The target index defaults to 5 and -1 marks "nothing stored". doExportAction maps 0 to 5 to
   // save CSV, download, display, save HTML, download and display.
   int target=5;
   int target_h=WebAdminHashtable.getInt("ExportDetailResultWeblet.exportOptionTarget",-1);
   if(target_h!=-1) target=target_h;
   httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP>&nbsp;Export Data Action&nbsp;</TD>");
    httpResponse.println("<TD><SELECT class=\"smallFormText\" NAME=\"exportOptionTarget\" SIZE=1>");
     // The index into ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING is the posted value, so the
     // order of that array has to match the target numbers handled in doExportAction.
     for(int i=0; i<ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING.length; i++)
      {
       String exportTargetString=ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING[i];
       httpResponse.println("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(target==i)+">"+exportTargetString+"</OPTION>");
      }
    httpResponse.println("</SELECT></TD>");
   httpResponse.println("</TR>");
   String filename=null;
   // Filename source, in order: the stored name, then the result file name cut at its first dot,
   // then the result's info text, then "export_detail". For example, "run42.prxres" gives "run42".
   // Because pos_dot must be above 0, a name that starts with a dot is kept whole.
   filename=WebAdminHashtable.getString("ExportDetailResultWeblet.exportOptionFilename","");
   if(filename.length()==0)
    {
     String resultFileName=nullToBlank(performanceData.getResultFileName());
     if(resultFileName.length()>0)
      {
       int pos_dot=resultFileName.indexOf(".");
       if(pos_dot>0) { resultFileName=resultFileName.substring(0,pos_dot); }
      }
     if(resultFileName.length()==0) { resultFileName=nullToBlank(performanceData.getInfoText()); }
     if(resultFileName.length()==0) { resultFileName="export_detail"; }
     filename=resultFileName;
    }
   httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP>&nbsp;Export Filename&nbsp;</TD>");
    // Only the base name is entered. The extension is added later from the chosen target, ".csv"
    // or ".html".
    httpResponse.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE="+60+" MAXLENGTH="+256+" class=\"smallFormText\" NAME=\"exportOptionFilename\" VALUE=\""+escapeHtml(filename)+"\">.csv or .html</TD>");
   httpResponse.println("</TR>");
  }

 /**
  * Stores every posted choice, builds name/value selection arrays that isParameter reads, writes
  * an optional header line and one line per page, URL or snapshot into a DataExportFile, and
  * finally emits the script for the chosen target.
  */
 private void doExportAction(HttpRequest httpRequest, HttpResponse httpResponse, String key, PerformanceData performanceData)
  throws Exception
  {
   // Picks the same sampling table as exportSamplingSelectionTable, so the field names read here
   // are the ones that form posted.
   String[][] SAMPLING_EXPORTS=SAMPLING_EXPORTS_EXEC_AGENT;
   if(performanceData.isClusterDataCollection()==true) { SAMPLING_EXPORTS=SAMPLING_EXPORTS_CLUSTER; }
// collect checkbox and store
   int i_exportType=httpRequest.getParameterAsInt("exportType");
   WebAdminHashtable.putInt("ExportDetailResultWeblet.exportType",i_exportType);
   // Each selection row pairs a field name with "1" or with the posted value. Only "1" counts as
   // selected.
   String[][] PAGE_EXPORTS_SELECTION=new String[PAGE_EXPORTS.length][2];
   String[][] URL_EXPORTS_SELECTION=new String[URL_EXPORTS.length][2];
   String[][] SAMPLING_EXPORTS_SELECTION=new String[SAMPLING_EXPORTS.length][2];
   for(int i=0; i<PAGE_EXPORTS.length; i++)
    {
     PAGE_EXPORTS_SELECTION[i][0]=PAGE_EXPORTS[i][0];
     // Fixed "X" columns are forced to "1" because their disabled boxes are never posted.
     if(PAGE_EXPORTS[i][2].equalsIgnoreCase("x")) { PAGE_EXPORTS_SELECTION[i][1]="1"; }
     else
      { PAGE_EXPORTS_SELECTION[i][1]=httpRequest.getParameterString(PAGE_EXPORTS[i][0]); }
     // The settings of all three tables are stored on every export, whichever type was chosen, so
     // the other sections keep their current checkboxes.
     WebAdminHashtable.putString("ExportDetailResultWeblet."+PAGE_EXPORTS[i][0],PAGE_EXPORTS_SELECTION[i][1]);
    }
   for(int i=0; i<URL_EXPORTS.length; i++)
    {
     URL_EXPORTS_SELECTION[i][0]=URL_EXPORTS[i][0];
     if(URL_EXPORTS[i][2].equalsIgnoreCase("x")) { URL_EXPORTS_SELECTION[i][1]="1"; }
     else
      { URL_EXPORTS_SELECTION[i][1]=httpRequest.getParameterString(URL_EXPORTS[i][0]); }
     WebAdminHashtable.putString("ExportDetailResultWeblet."+URL_EXPORTS[i][0],URL_EXPORTS_SELECTION[i][1]);
    }
   for(int i=0; i<SAMPLING_EXPORTS.length; i++)
    {
     SAMPLING_EXPORTS_SELECTION[i][0]=SAMPLING_EXPORTS[i][0];
     if(SAMPLING_EXPORTS[i][2].equalsIgnoreCase("x")) { SAMPLING_EXPORTS_SELECTION[i][1]="1"; }
     else
      { SAMPLING_EXPORTS_SELECTION[i][1]=httpRequest.getParameterString(SAMPLING_EXPORTS[i][0]); }
     WebAdminHashtable.putString("ExportDetailResultWeblet."+SAMPLING_EXPORTS[i][0],SAMPLING_EXPORTS_SELECTION[i][1]);
    }
   // Each option value is a character code, so the cast recovers the chosen character, for example
   // 59 becomes ';'.
   char fieldSeward=(char)httpRequest.getParameterAsInt("exportOptionFieldSeperator");
   WebAdminHashtable.putChar("ExportDetailResultWeblet.exportOptionFieldSeperator",fieldSeward);
   char decimalPointChar=(char)httpRequest.getParameterAsInt("exportOptionDecimalPointChar");
   WebAdminHashtable.putChar("ExportDetailResultWeblet.exportOptionDecimalPointChar",decimalPointChar);
   char commentChar=(char)httpRequest.getParameterAsInt("exportOptionLineCommentChar");
   WebAdminHashtable.putChar("ExportDetailResultWeblet.exportOptionLineCommentChar",commentChar);
   int target=httpRequest.getParameterAsInt("exportOptionTarget");
   WebAdminHashtable.putInt("ExportDetailResultWeblet.exportOptionTarget",target);
   String filename=null;
   filename=httpRequest.getParameterString("exportOptionFilename");
   // An empty posted name falls back to "export", and that name is stored. The form's own fallback
   // chain does not run here.
   if(filename.length()==0)
    {
     filename="export";
    }
   WebAdminHashtable.putString("ExportDetailResultWeblet.exportOptionFilename",filename);
   // The separator and decimal point go into the constructor, while the comment character is set
   // afterwards. All lines are added after both calls.
   DataExportFile exportFile=new DataExportFile(filename,fieldSeward,decimalPointChar);
   exportFile.setCommentChar(commentChar);
   // export page infos
   if((i_exportType==EXPORT_TYPE_PAGES)&&(isParameter(PAGE_EXPORTS_SELECTION,"exportPageColumnDescriptions")==true))
    { // insert column descriptions
     // Headings are written only for the checked columns, in table order. Starting at 1 skips the
     // header switch row itself.
     for(int i=1; i<PAGE_EXPORTS_SELECTION.length; i++)
      {
       if(PAGE_EXPORTS_SELECTION[i][1].equalsIgnoreCase("1")==true) { exportFile.addTextItem(PAGE_EXPORTS[i][1]); }
      }
     // The header line is closed before any data line is added. setTableHeader follows once that
     // line is complete.
     exportFile.nextLine();
     exportFile.setTableHeader(true);
    }
   if((i_exportType==EXPORT_TYPE_URLS)&&(isParameter(URL_EXPORTS_SELECTION,"exportUrlColumnDescriptions")==true))
    { // insert column descriptions
     for(int i=1; i<URL_EXPORTS_SELECTION.length; i++)
      {
       if(URL_EXPORTS_SELECTION[i][1].equalsIgnoreCase("1")==true) { exportFile.addTextItem(URL_EXPORTS[i][1]); }
      }
     exportFile.nextLine();
     exportFile.setTableHeader(true);
    }
   if((i_exportType==EXPORT_TYPE_SAMPLING)&&(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingColumnDescriptions")==true))
    { // insert column descriptions
     for(int i=1; i<SAMPLING_EXPORTS_SELECTION.length; i++)
      {
       if(SAMPLING_EXPORTS_SELECTION[i][1].equalsIgnoreCase("1")==true) { exportFile.addTextItem(SAMPLING_EXPORTS[i][1]); }
      }
     exportFile.nextLine();
     exportFile.setTableHeader(true);
    }
   // Exactly one branch runs, chosen by the posted type. Each branch ends every record with
   // nextLine, so every exported row is one line.
   switch(i_exportType)
    {
     case EXPORT_TYPE_PAGES:
       {
        // The page break indexes point into the record array, one per page. pageNr counts every
        // index, including pages skipped further down, so the numbers match those of the URL
        // export, which counts the same indexes.
        int[] pageIndex = performanceData.getPageBreakIndexes();
        PerformanceDataRecord[] pdr=performanceData.getPerformanceDataRecord();
        int pageNr=0;
        for(int i=0; i<pageIndex.length; i++)
         { // start export
          pageNr++;
          // A negative page time means the page gets no line at all, yet its number is still used
          // up by pageNr.
          long pageTime=performanceData.getPageTime(pageIndex[i]);
          String pageDescription=performanceData.getPageInfoTextOfUrl(pageIndex[i]);
          PerformanceDataRecord pdr_page= pdr[pageIndex[i]];
          // The valid URL indexes of the page feed every summed figure below. An empty array gives
          // 0 for sums and for passed calls.
          int[] urlIndex=performanceData.getValidUrlIndexesOfPage(pageIndex[i]);
          if(pageTime>=0)
           { // start new page
            exportFile.addIntItem(pageNr);
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageDescription")==true) { exportFile.addTextItem(pageDescription); }
            // The think time is converted from milliseconds to seconds with one decimal, for
            // example 2500 gives 2.5.
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageUsersThinkTime")==true) { exportFile.addFloatItem(pdr_page.getAveragePageBreakDelay()/1000F,1); }
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageSize")==true)
             {
              // The page size is the sum of the positive average URL sizes. Non-positive sizes are
              // left out, so 1200, -1 and 800 give 2000.
              long sizeOfPage=0;
              for(int j = 0; j< urlIndex.length; j++)
               {
                long sizeOfUrl=pdr[urlIndex[j]].getAverageSize();
                if(sizeOfUrl>0) { sizeOfPage+=sizeOfUrl; }
               }
              exportFile.addIntItem((int)sizeOfPage);
             }
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPagePassedCalls")==true)
             {
              long passedCount=0;
              // Passed calls come from the page's last valid URL alone and are not summed. For
              // example, URLs with 10, 10 and 9 passes give 9.
              if(urlIndex.length>0) { passedCount=pdr[urlIndex[urlIndex.length-1]].getPassedCount(); }
              exportFile.addIntItem((int)passedCount);
             }
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageFailedCalls")==true)
             {
              long failedCount=0;
              // Failed calls are summed over all URLs of the page, so 1 and 2 give 3.
              for(int j = 0; j< urlIndex.length; j++)
               {
                failedCount+=pdr[urlIndex[j]].getFailedCount();
               }
              exportFile.addIntItem((int)failedCount);
             }
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageAvResponseTime")==true)
             {
              // The page time is the sum of the positive URL averages, converted to seconds with
              // three decimals. For example, 120 ms plus 380 ms gives 0.500.
              long averageResponseTime=0;
              for(int j = 0; j< urlIndex.length; j++)
               {
                long averageTime=pdr[urlIndex[j]].getAverageTime();
                if(averageTime>0) { averageResponseTime+=averageTime; }
               }
              exportFile.addFloatItem(averageResponseTime/1000F,3);
             }
            if(isParameter(PAGE_EXPORTS_SELECTION,"exportPage90percResponseTime")==true)
             {
              // A 90% value needs at least 5 passed data ticks on the page record. Otherwise, or
              // when the value is zero or negative, or on an out-of-range index, an empty cell
              // keeps the columns aligned.
              int percentile_90 = -1;
              if (pdr_page.hasMinNumberOfPassedPerformanceDataTicks(5)==true)
               { // without enough passed samples no 90% value is displayed
        				try	{
        					percentile_90 = pdr_page.getPercentile().getPercent(90);
        					// A zero percentile is treated like a missing one and ends up as an
        					// empty cell.
        					if(percentile_90<=0) { percentile_90 = -1; }
        				} catch (ArrayIndexOutOfBoundsException e)
        				{	percentile_90=-1; }
               }
              if(percentile_90>=0) { exportFile.addFloatItem(percentile_90/1000F,3); }
              else
               {
                 exportFile.addEmptyItem();
               }
             }
           if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageMinResponseTime")==true)
             {
              // The minimum is taken from the page percentile data when there are at least 5
              // passed ticks and the value is positive.
              long minResponseTime = -1;
      	      if(pdr_page.hasMinNumberOfPassedPerformanceDataTicks(5)==true)
               {
        				try
        				{
        					minResponseTime = pdr_page.getPercentile().getMinValue();
        					if(minResponseTime<=0) { minResponseTime = -1; }
        				}
        				catch(ArrayIndexOutOfBoundsException e)
        				{
        					minResponseTime=-1;
        				}
               }
              // Otherwise the positive URL minimum times are summed. This value is always written,
              // even when it is 0.
              if(minResponseTime==-1)
               { // fall back to the sum of the URL min times
                 minResponseTime=0;
                 for(int j = 0; j< urlIndex.length; j++)
                  {
                   long minTime=pdr[urlIndex[j]].getMinTime();
                   if(minTime>0) { minResponseTime+=minTime; }
                  }
               }
              exportFile.addFloatItem(minResponseTime/1000F,3);
             }
           if(isParameter(PAGE_EXPORTS_SELECTION,"exportPageMaxResponseTime")==true)
            {
             // The maximum follows the same rule as the minimum: the percentile maximum when
             // available, otherwise the sum of the positive URL maximum times.
             long maxResponseTime = -1;
      	     if(pdr_page.hasMinNumberOfPassedPerformanceDataTicks(5)==true)
              {
        				try
        				{
        					maxResponseTime = pdr_page.getPercentile().getMaxValue();
        					if(maxResponseTime<=0) { maxResponseTime = -1; }
        				}
        				catch(ArrayIndexOutOfBoundsException e)
        				{
        					maxResponseTime=-1;
        				}
               }
              if(maxResponseTime==-1)
               { // fall back to the sum of the URL max times
                 maxResponseTime=0;
                 for(int j = 0; j< urlIndex.length; j++)
                  {
                   long maxTime=pdr[urlIndex[j]].getMaxTime();
                   if(maxTime>0) { maxResponseTime+=maxTime; }
                  }
               }
              exportFile.addFloatItem(maxResponseTime/1000F,3);
             }
            // This is inside the pageTime>=0 block, so skipped pages produce no line at all.
            exportFile.nextLine();
           }
         }
       }
        break;
    case EXPORT_TYPE_URLS:
       // Every record is visited by index, and only records with data type 1 produce a line.
       PerformanceDataRecord[] pdr_v2=performanceData.getPerformanceDataRecord();
       for(int i=0; i<pdr_v2.length; i++)
        {
         // Records of other types are skipped, yet they still take up index numbers, so the
         // exported URL numbers can have gaps.
         if(pdr_v2[i].getDataType()!=1) { continue; }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlPageNr")==true)
          {
           // The page number is the position of the URL's page index among the page break indexes,
           // plus 1. For example, breaks [0, 4, 9] and page index 4 give 2.
           int pageIndex=performanceData.getPageIndexOfUrl(i);
           boolean found=false;
           int[] pageBreakIndexes=performanceData.getPageBreakIndexes();
           int pageNr=0;
           for(int pageItr=0; pageItr<pageBreakIndexes.length; pageItr++)
            {
             pageNr++;
             if(pageBreakIndexes[pageItr]==pageIndex) { exportFile.addIntItem(pageNr); found=true; break; }
            }
           // The text is written only when no break index matches, so the column still gets a
           // cell.
           if(found==false) { exportFile.addTextItem("[internal error]"); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlPageDescription")==true)
          {
           String pageDescription=performanceData.getPageInfoTextOfUrl(i);
           exportFile.addTextItem(pageDescription);
          }
         // The URL number is the record index i itself and does not count only the exported URLs.
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlNr")==true) { exportFile.addIntItem(i); }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlPassedCalls")==true)
          { exportFile.addIntItem((int)pdr_v2[i].getPassedCount()); }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlFailedCalls")==true)
          { exportFile.addIntItem((int)pdr_v2[i].getFailedCount()); }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlAvResponseTime")==true)
          {
           // Average, minimum and maximum are written only when at least one call passed.
           // Otherwise an empty cell keeps the alignment.
           if(pdr_v2[i].getPassedCount()>0)
            { exportFile.addIntItem((int)pdr_v2[i].getAverageTime()); }
           else
            { exportFile.addEmptyItem(); }
          }
         // The 90% column needs 5 or more passed ticks and a positive value. In every other case,
         // including an out-of-range index inside getPercent, the cell is left empty.
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrl90percResponseTime")==true)
          {
           boolean added=false;
           if(pdr_v2[i].hasMinNumberOfPassedPerformanceDataTicks(5)==true)
            {
     				try
                    {
                     int percentile_90=pdr_v2[i].getPercentile().getPercent(90);
                     if(percentile_90>0) { exportFile.addIntItem(percentile_90); added=true; }
                    }
    				catch(ArrayIndexOutOfBoundsException e) { ; } // intentionally nothing
            }
           if(added==false) { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlMinResponseTime")==true)
          {
           if(pdr_v2[i].getPassedCount()>0)
            { exportFile.addIntItem((int)pdr_v2[i].getMinTime()); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlMaxResponseTime")==true)
          {
           if(pdr_v2[i].getPassedCount()>0)
            { exportFile.addIntItem((int)pdr_v2[i].getMaxTime()); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlNetworkConnectTime")==true)
          {
           // For the five network timing columns a negative average means no value, and an empty
           // cell is written.
           long value=pdr_v2[i].getAverageNetworkEstablishTime();
           if(value>=0) { exportFile.addIntItem((int)value); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlRequestTransmitTime")==true)
          {
           long value=pdr_v2[i].getAverageRequestTransmitTime();
           if(value>=0) { exportFile.addIntItem((int)value); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlResponseHeaderWaitTime")==true)
          {
           long value=pdr_v2[i].getAverageResponseHeaderWaitTime();
           if(value>=0) { exportFile.addIntItem((int)value); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlResponseHeaderReceiveTime")==true)
          {
           long value=pdr_v2[i].getAverageResponseHeaderReceiveTime();
           if(value>=0) { exportFile.addIntItem((int)value); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlResponseContentReceiveTime")==true)
          {
           long value=pdr_v2[i].getAverageResponseContentReceiveTime();
           if(value>=0) { exportFile.addIntItem((int)value); }
           else
            { exportFile.addEmptyItem(); }
          }
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlAverageSize")==true)
          {
           // A negative average size becomes an empty text item, not addEmptyItem.
           long value=pdr_v2[i].getAverageSize();
           if(value>=0) { exportFile.addIntItem((int)value); }
           else
            { exportFile.addTextItem(""); }
          }
         // The URL call text is the record's info text. Being the last column, it follows all the
         // numeric cells.
         if(isParameter(URL_EXPORTS_SELECTION,"exportUrlCall")==true)
          {
           exportFile.addTextItem(pdr_v2[i].getInfoText());
          }
         exportFile.nextLine();
        }
       break;
     case EXPORT_TYPE_SAMPLING:
       // Exec-agent data is written with one line per snapshot. Cluster data goes through a
       // two-pass path below that drops consecutive snapshots with the same time.
       if(performanceData.isClusterDataCollection()==false)
        { //exec agent only
         PerformanceDataSnapshot[] pds=performanceData.getSnapshots();
         long completedLoopsPerMinute_lastStartTime=0;
         long completedLoopsPerMinute_lastLoopCount=0;
         for(int i=0; i<pds.length; i++)
          {
           // The offset of each snapshot from the test start, in milliseconds. The loop-rate
           // calculation below uses it.
           long startTime=performanceData.getStartDate();
           long systemTime=pds[i].getSnapshotDate().getTime();
           long relativeTime=systemTime-startTime;
           long loopCount=pds[i].getPassedLoops();
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingAbsoluteTime")==true)
            { exportFile.addTextItem(ZoneTime.dateToShortString(pds[i].getSnapshotDate(),true)); }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingRelativeTime")==true)
            { exportFile.addIntItem((int)(pds[i].getSnapshotDate().getTime()-performanceData.getStartDate())); }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingConcurrentUsers")==true)
            { exportFile.addIntItem(pds[i].getActiveThreadCount()); }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingAverageSessionTime")==true)
            {
             long actualSessionTime=pds[i].getActualSessionTime();
             if(actualSessionTime>=0) { exportFile.addFloatItem(actualSessionTime/1000F,3); }
             else { exportFile.addEmptyItem(); }
            }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingWebTransactionRate")==true)
            { exportFile.addFloatItem(pds[i].getWebTransactionRate(),3); }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingAverageNetworkConnectTime")==true)
            {
             long actualNetworkEstablishTime=pds[i].getActualNetworkEstablishTime();
             if(actualNetworkEstablishTime>=0) { exportFile.addIntItem((int)actualNetworkEstablishTime); }
             else { exportFile.addEmptyItem(); }
            }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingTotalNetworkThroughput")==true)
            {
             // The throughput is scaled by 8/1000 for the Mbit per second column, so 1250 gives
             // 10.0.
             float throughput=(pds[i].getNetworkThroughput()*8)/1000F;
             exportFile.addFloatItem(throughput,3);
            }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingSessionFailures")==true)
            { exportFile.addIntItem((int)pds[i].getFailedLoopsDelta()); }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingCompletedLoopsPerMinute")==true)
            {
             // The rate is measured from the last snapshot that produced a rate; the baseline
             // starts at time 0 with 0 loops. For example, a last value at 10000 ms with 20 loops
             // and now 40000 ms with 50 loops give 30 / 30000 × 60000 = 60.000 per minute. A
             // snapshot at the baseline time, or with a negative loop count, gets an empty cell.
             if(relativeTime==completedLoopsPerMinute_lastStartTime) { exportFile.addEmptyItem(); }
             else if(loopCount<0) { exportFile.addEmptyItem(); }
                   else
                    {
                     // The division runs before the interval check. Equal times are already caught
                     // above, so a zero interval cannot reach it, and a negative interval or
                     // negative rate ends in an empty cell.
                     float readRateSamplingTimeMs=relativeTime-completedLoopsPerMinute_lastStartTime;
                     float loopRate=(float)(loopCount-completedLoopsPerMinute_lastLoopCount)/readRateSamplingTimeMs*1000F*60F;
                     if((readRateSamplingTimeMs<=0)||(loopRate<0)) { exportFile.addEmptyItem(); }
                     else
                      {
                       exportFile.addFloatItem(loopRate,3);
                       // The baseline moves only after a valid rate, so an empty cell leaves the
                       // next rate measured from the last valid point.
                       completedLoopsPerMinute_lastStartTime=relativeTime;
                       completedLoopsPerMinute_lastLoopCount=loopCount;
                      }
                    }
            }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingTotalPassedLoops")==true)
            { exportFile.addIntItem((int)pds[i].getPassedLoops()); }
           if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingTotalFailedLoops")==true)
            { exportFile.addIntItem((int)pds[i].getFailedLoops()); }
           exportFile.nextLine();
          }
        }
       else
        { //cluster
         // The first pass computes every column per snapshot and marks missing values with -1. The
         // second pass writes one line per run of snapshots sharing a relative time, and turns a
         // -1 into an empty cell.
         PerformanceDataSnapshot[] pds=performanceData.getSnapshots();
         long previousRelativeTime=-1;
         long[] relativeTime=new long[pds.length];
         String[] absoluteTime=new String[pds.length];
         int[] concurrentUsers=new int[pds.length];
         float[] averageSessionTime=new float[pds.length];
         float[] webTransactionRate=new float[pds.length];
         int[] averageNetAccessTime=new int[pds.length];
         float[] networkThroughput=new float[pds.length];
         int[] sessionFailures=new int[pds.length];
         for(int i=0; i<pds.length; i++)
          {
           // Relative and absolute time are always filled, because they decide which lines the
           // second pass writes.
           relativeTime[i]=pds[i].getSnapshotDate().getTime()-performanceData.getStartDate();
           absoluteTime[i]=ZoneTime.dateToShortString(pds[i].getSnapshotDate(),true);
           concurrentUsers[i]=-1;
           // Only directly consecutive snapshots are compared. The same time reappearing later,
           // after a different one, would produce another line.
           if(relativeTime[i]!=previousRelativeTime)
            {
             concurrentUsers[i]=pds[i].getActiveThreadCount();
            }
           averageSessionTime[i]=-1;
           if(relativeTime[i]!=previousRelativeTime)
            {
             // The session time is kept only after at least one passed loop and when it is at
             // least the sum of page break delays. For example, a delay sum of 5000 ms and a
             // session time of 4200 ms give an empty cell.
             if(pds[i].getPassedLoops()>=1)
              {
               long accessTime=pds[i].getActualSessionTime();
               if(accessTime>=performanceData.getPageBreakDelaySum()) { averageSessionTime[i]=accessTime/1000F; }
              }
            }
           // Negative values returned by the getters also end up as empty cells, since only values
           // of 0 or more are written.
           webTransactionRate[i]=-1;
           if(relativeTime[i]!=previousRelativeTime)
            {
             webTransactionRate[i]=pds[i].getWebTransactionRate();
            }
           averageNetAccessTime[i]=-1;
           if(relativeTime[i]!=previousRelativeTime)
            {
             averageNetAccessTime[i]=(int)pds[i].getActualNetworkEstablishTime();
            }
           networkThroughput[i]=-1;
           if(relativeTime[i]!=previousRelativeTime)
            {
             networkThroughput[i]=(pds[i].getNetworkThroughput()*8)/1000F;
            }
           sessionFailures[i]=-1;
           if(relativeTime[i]!=previousRelativeTime)
            {
             sessionFailures[i]=(int)pds[i].getFailedLoopsDelta();
            }
           previousRelativeTime=relativeTime[i];
          }
         // The second pass restarts from -1 and applies the same consecutive-duplicate test, so
         // the values skipped here are exactly the snapshots marked in the first pass.
         previousRelativeTime=-1;
         for(int i=0; i<relativeTime.length; i++)
          {
           // Cluster lines have no loop columns, because the cluster table has no such rows.
           if(relativeTime[i]!=previousRelativeTime)
            {
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingAbsoluteTime")==true) { exportFile.addTextItem(absoluteTime[i]); }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingRelativeTime")==true) { exportFile.addIntItem((int)relativeTime[i]); }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingConcurrentUsers")==true)
              {
               if(concurrentUsers[i]>=0) { exportFile.addIntItem(concurrentUsers[i]); }
               else
                { exportFile.addEmptyItem(); }
              }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingAverageSessionTime")==true)
              {
               if(averageSessionTime[i]>=0) { exportFile.addFloatItem(averageSessionTime[i],3); }
               else
                { exportFile.addEmptyItem(); }
              }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingWebTransactionRate")==true)
              {
               if(webTransactionRate[i]>=0) { exportFile.addFloatItem(webTransactionRate[i],3); }
               else
                { exportFile.addEmptyItem(); }
              }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingAverageNetworkConnectTime")==true)
              {
               if(averageNetAccessTime[i]>=0) { exportFile.addIntItem((int)averageNetAccessTime[i]); }
               else
                { exportFile.addEmptyItem(); }
              }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingTotalNetworkThroughput")==true)
              {
               if(networkThroughput[i]>=0) { exportFile.addFloatItem(networkThroughput[i],3); }
               else
                { exportFile.addEmptyItem(); }
              }
             if(isParameter(SAMPLING_EXPORTS_SELECTION,"exportSamplingSessionFailures")==true)
              {
               if(sessionFailures[i]>=0) { exportFile.addIntItem((int)sessionFailures[i]); }
               else
                { exportFile.addEmptyItem(); }
              }
             exportFile.nextLine();
             previousRelativeTime=relativeTime[i];
            }
          }
        }
       break;
    }
   // The built file is stored in WebAdminHashtable. The page opened by the script below receives
   // only the Base64 filename, the target and a window title, not the data.
   exportFile.putToWebAdminHashtable();
   // Targets 0 to 5 each write one script. Any other value writes none, and the form just redraws.
   if(target==0)
    { // save to file (CSV)
     // The filename is Base64 encoded for the query string. Target 0 opens the directory navigator
     // to store "<name>.csv", with a return URL back to the display weblet for the same target.
     String base64Filename=Base64Encoder.encodeForCGI(filename);
     String returnUrl="/syteto/webadmininterface/ExportDataFileDisplayWeblet";
     returnUrl+="?"+"filenameB64"+"="+base64Filename+"&exportTarget="+target;
     DirectoryNavigatorStoreContext storeContext=new DirectoryNavigatorStoreContext(filename+".csv",returnUrl);
     popupWindowDirectoryNavigator(httpRequest,httpResponse,"?action=storeNewFile&context="+storeContext.getObjectString());
    }
   // Target 1 opens a small download window on the display weblet with a CSV title.
   if(target==1)
    { // download
     String base64Filename=Base64Encoder.encodeForCGI(filename);
     String windowTitleB64=Base64Encoder.encodeForCGI("Export Final Load Test Result (CSV Format)");
     String url="/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64="+base64Filename+"&exportTarget="+target+"&windowTitleB64="+windowTitleB64;
     popupDownload(httpRequest,httpResponse,url);
    }
   // Target 2 replaces the current page with the display weblet. The Base64 back URL is this
   // request path with the key, so the user can return to the form for the same result.
   if(target==2)
    { // display
     String base64Filename=Base64Encoder.encodeForCGI(filename);
     // The back URL carries only the key, so returning to it shows the form without repeating the
     // export.
     String returnPageB64=Base64Encoder.encodeForCGI(httpRequest.getRequest()+"?key="+key);
     String windowTitleB64=Base64Encoder.encodeForCGI("Export Final Load Test Result (CSV Text)");
     replaceLocation(httpRequest,httpResponse,"/syteto/webadmininterface/ExportDataFileDisplayWeblet?exportSourceType="+2+"&filenameB64="+base64Filename+"&exportTarget="+target+"&backUrlB64="+returnPageB64+"&windowTitleB64="+windowTitleB64);
    }
   // Target 3 is the same as 0, but stores "<name>.html".
   if(target==3)
    { // save to file (HTML)
     String base64Filename=Base64Encoder.encodeForCGI(filename);
     String returnUrl="/syteto/webadmininterface/ExportDataFileDisplayWeblet";
     returnUrl+="?"+"filenameB64"+"="+base64Filename+"&exportTarget="+target;
     DirectoryNavigatorStoreContext storeContext=new DirectoryNavigatorStoreContext(filename+".html",returnUrl);
     popupWindowDirectoryNavigator(httpRequest,httpResponse,"?action=storeNewFile&context="+storeContext.getObjectString());
    }
   // Targets 4 and 5 repeat the download and display paths with the detail window title. The
   // display uses exportSourceType 1, where target 2 uses 2.
   if(target==4)
    { // download
     String base64Filename=Base64Encoder.encodeForCGI(filename);
     String windowTitleB64=Base64Encoder.encodeForCGI("Export Load Test Result Detail");
     String url="/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64="+base64Filename+"&exportTarget="+target+"&windowTitleB64="+windowTitleB64;
     popupDownload(httpRequest,httpResponse,url);
    }
   // Target 5 is also the default when no target has been stored.
   if(target==5)
    { // display
     String base64Filename=Base64Encoder.encodeForCGI(filename);
     String returnPageB64=Base64Encoder.encodeForCGI(httpRequest.getRequest()+"?key="+key);
     String windowTitleB64=Base64Encoder.encodeForCGI("Export Load Test Result Detail");
     replaceLocation(httpRequest,httpResponse,"/syteto/webadmininterface/ExportDataFileDisplayWeblet?exportSourceType="+1+"&filenameB64="+base64Filename+"&exportTarget="+target+"&backUrlB64="+returnPageB64+"&windowTitleB64="+windowTitleB64);
    }
  }

 /**
  * Returns whether the first row whose name matches, in any letter case, holds "1". A name that is
  * absent from the array, such as a URL field looked up in the page selection, gives false.
  */
 private boolean isParameter(String[][] pairs, String parameter)
  {
   for(int i=0; i<pairs.length; i++)
    {
     if(pairs[i][0].equalsIgnoreCase(parameter)) { return pairs[i][1].equalsIgnoreCase("1"); }
    }
   return false;
  }

 /**
  * Clears the stored export type, the column keys of the page table, the URL table and the
  * sampling table for the current mode, and the five export options. The form then falls back to
  * its built-in defaults.
  */
 private void setDefaults(boolean isCluster)
  {
   String[][] SAMPLING_EXPORTS=SAMPLING_EXPORTS_EXEC_AGENT;
   if(isCluster==true) { SAMPLING_EXPORTS=SAMPLING_EXPORTS_CLUSTER; }
   exportType=EXPORT_TYPE_PAGES;
   // The field is set first, because the form drawn in this same call reads exportType and not the
   // store.
   WebAdminHashtable.removeAttribute("ExportDetailResultWeblet.exportType");
   for(int i = 0; i< PAGE_EXPORTS.length; i++)
    {
     WebAdminHashtable.removeAttribute("ExportDetailResultWeblet."+PAGE_EXPORTS[i][0]);
    }
   for(int i = 0; i< URL_EXPORTS.length; i++)
    {
     WebAdminHashtable.removeAttribute("ExportDetailResultWeblet."+URL_EXPORTS[i][0]);
    }
   // Only the sampling table matching isCluster supplies the keys removed here.
   for(int i = 0; i< SAMPLING_EXPORTS.length; i++)
    {
     WebAdminHashtable.removeAttribute("ExportDetailResultWeblet."+SAMPLING_EXPORTS[i][0]);
    }
   // These option keys are removed as well, so the form returns to ';', '.', '!', target 5 and the
   // derived filename.
   WebAdminHashtable.removeAttribute("ExportDetailResultWeblet.exportOptionFieldSeperator");
   WebAdminHashtable.removeAttribute("ExportDetailResultWeblet.exportOptionDecimalPointChar");
   WebAdminHashtable.removeAttribute("ExportDetailResultWeblet.exportOptionLineCommentChar");
   WebAdminHashtable.removeAttribute("ExportDetailResultWeblet.exportOptionTarget");
   WebAdminHashtable.removeAttribute("ExportDetailResultWeblet.exportOptionFilename");
  }

 /**
  * Writes the page head, the popup scripts and the title bar with the Help, Reset and Close icons.
  * The body is left open for the caller, and htmlFooter closes it.
  */
 private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, String key)
 throws IOException
  {
   // The reset link leads back to this page with action=setDefaults for the same key. It is
   // HTML-escaped when it is written into the link.
   String resetURL = httpRequest.getRequest() + "?key="+key+"&action=setDefaults";
   httpResponse.println("<HTML>");
   httpResponse.println("<HEAD>");
   httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
   httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
   httpResponse.println("<TITLE>PRX: Export Load Test Result Detail</TITLE>");
   httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
   httpResponse.println("</HEAD>");
   // The BODY tag comes from SssiGetHtmlBody with the link colours given here.
   httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",httpRequest));
   httpResponse.println("<script type=\"text/javascript\">");
   httpResponse.println("<!--");
    // Brings this window to the front whenever the page loads.
    httpResponse.println("window.focus();");
    httpResponse.println("function PopupWindowAboutProxySniffer() {");
     httpResponse.println("F = window.open(\""+"/syteto/webadmininterface/PopupAboutProxySniffer"+"\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupHelp() {");
     httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExportResultDetail.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupNotImplemented() {");
     httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResponse.println("}");
    httpResponse.println("");
    // Close focuses the opener window when it still exists and then closes this window. Returning
    // false cancels the link's default action.
    httpResponse.println("function PopupWindowClose() {");
     httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
     httpResponse.println("window.close();");
     httpResponse.println("return false;");
    httpResponse.println("}");
   httpResponse.println("// -->");
   httpResponse.println("</script>");
   httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
   httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH="+135+" HEIGHT="+35+" BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
   httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+40+" HEIGHT="+1+" BORDER=0></TD>");
   httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Export Load Test Result Detail</SPAN></TD>");
   httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
     httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH="+31+" HEIGHT="+19+" BORDER=0 TITLE=\"Help\"></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+16+" HEIGHT="+1+"></TD>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+escapeHtml(resetURL)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Reset\" WIDTH="+20+" HEIGHT="+15+" BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+8+" HEIGHT="+1+"></TD>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH="+18+" HEIGHT="+18+" BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+8+" HEIGHT="+1+"></TD>");
     httpResponse.println("</TR>");
     httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+1+" HEIGHT="+2+"></TD></TR>");
     httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+16+" HEIGHT="+1+"></TD>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Reset</SPAN></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+8+" HEIGHT="+1+"></TD>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+8+" HEIGHT="+1+"></TD>");
     httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
   httpResponse.println("</TD>");
   httpResponse.println("</TR></TABLE>");
   httpResponse.println("<HR SIZE=1>");
  }

 private void htmlFooter(HttpResponse httpResponse)
  {
   httpResponse.println("</BODY>");
   httpResponse.println("</HTML>");
  }

 /**
  * The leading space lets the result be appended directly after another attribute. An empty string
  * adds nothing.
  */
 private String checked(boolean checked)
  { if(checked==false) { return ""; } else { return " CHECKED"; } }

 /**
  * Same pattern as checked, for OPTION elements.
  */
 private String selected(boolean selected)
  { if(selected==false) { return ""; } else { return " SELECTED"; } }

 /**
  * Turns null into "" so that length checks, such as those in the filename derivation, can run
  * without a null test.
  */
 private static String nullToBlank(String string)
  {
   if(string==null) { return ""; }
   return string;
  }

 /**
  * Each character is handled once, so the entities it produces are never escaped a second time.
  * For example, a"b&c becomes a&quot;b&amp;c.
  */
 private static String escapeHtml(String string)
  { // makes a value safe for use inside an HTML attribute; null is written as "null"
   String value=String.valueOf(string);
   StringBuilder sb=new StringBuilder(value.length());
   for(int i=0; i<value.length(); i++)
    {
     char c=value.charAt(i);
     switch(c)
      {
       case '&': sb.append("&amp;"); break;
       case '<': sb.append("&lt;"); break;
       case '>': sb.append("&gt;"); break;
       case '"': sb.append("&quot;"); break;
       case '\'': sb.append("&#39;"); break;
       default: sb.append(c); break;
      }
    }
   return sb.toString();
  }

 private static String escapeJavaScript(String string)
  { // encodes a value for use inside a JavaScript string literal; null is written as "null"
   String value=String.valueOf(string);
   StringBuilder sb=new StringBuilder(value.length());
   for(int i=0; i<value.length(); i++)
    {
     char c=value.charAt(i);
     // Control characters below 0x20 and DEL are included as well, so the literal never spans
     // lines.
     if((c=='\\')||(c=='"')||(c=='\'')||(c=='<')||(c=='>')||(c=='&')||(c<0x20)||(c==0x7f)||(c==0x2028)||(c==0x2029))
      { sb.append(String.format("\\u%04X",(int)c)); }
     else
      { sb.append(c); }
    }
   return sb.toString();
  }

 /**
  * Builds an absolute URL from the request protocol and Host header. location.replace then swaps
  * the current page without leaving it in the browser history.
  */
 static void replaceLocation(HttpRequest httpRequest, HttpResponse httpResponse, String url)
  {
   // The host comes from the request header, so the URL points at whatever name the browser used
   // to reach this server.
   String location=httpRequest.getProtocol()+"://"+httpRequest.getHeaderField("host")+url;
   httpResponse.println("<script LANGUAGE=\"JavaScript\">");
    httpResponse.println("<!-- ");
     httpResponse.println("location.replace(\""+escapeJavaScript(location)+"\");");
    httpResponse.println("--> ");
   httpResponse.println("</script>");
  }

 /**
  * Opens a 20 by 20 window named DownloadCSVFile on the given URL. Because the window has a name,
  * a later call reuses the same window.
  */
 static void popupDownload(HttpRequest httpRequest, HttpResponse httpResponse, String url)
  {
   String location=httpRequest.getProtocol()+"://"+httpRequest.getHeaderField("host")+url;
   httpResponse.println("<script type=\"text/javascript\">");
   httpResponse.println("<!-- ");
    // The whole absolute URL is escaped as one JavaScript string.
    httpResponse.println("f = window.open(\""+escapeJavaScript(location)+"\", \"DownloadCSVFile\", \"width=20,height=20\");");
   httpResponse.println("// -->");
   httpResponse.println("</script>");
  }

 /**
  * The parameter is appended to the navigator path as is, so the caller must supply the leading
  * "?" and any encoding.
  */
 static void popupWindowDirectoryNavigator(HttpRequest httpRequest, HttpResponse httpResponse, String parameter)
  {
   httpResponse.println("<script type=\"text/javascript\">");
   httpResponse.println("<!-- ");
    // The directory navigator opens in a resizable 1050 by 620 window named DirectoryNavigator.
    httpResponse.println("f = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet"+parameter+"\", \"DirectoryNavigator\", \"width="+1050+",height="+620+",resizable=yes,scrollbars=yes\");");
   httpResponse.println("// -->");
   httpResponse.println("</script>");
  }

 /**
  * Builds one completed-loops-per-minute curve for each cluster member, using the same baseline
  * rule as the exec-agent export, then merges the curves with AggregateMap.mergeCourves. The
  * result maps each merged time, as a Long, to its rate, as a Float.
  */
 private HashMap calcClusterCompletedLoopsPerMinute(PerformanceData pd)
  {
   HashMap h=new HashMap();
   PerformanceData[] clusterMemberPerformanceData=pd.getClusterMemberPerformanceData();
   AggregateCourveList[] aggregateCourveList=new AggregateCourveList[clusterMemberPerformanceData.length];
   // Each member keeps its own baseline, starting at time 0 with 0 loops, and its own start date.
   for(int j=0; j<clusterMemberPerformanceData.length; j++)
    {
     aggregateCourveList[j]=new AggregateCourveList();
     PerformanceDataSnapshot[] pds=clusterMemberPerformanceData[j].getSnapshots();
     long completedLoopsPerMinute_lastStartTime=0;
     long completedLoopsPerMinute_lastLoopCount=0;
     for(int i=0; i<pds.length; i++)
      {
       long startTime=clusterMemberPerformanceData[j].getStartDate();
       long systemTime=pds[i].getSnapshotDate().getTime();
       long relativeTime=systemTime-startTime;
       long loopCount=pds[i].getPassedLoops();
       // Snapshots without a valid rate are skipped instead of getting an empty value, and the
       // baseline stays where it is.
       if(relativeTime==completedLoopsPerMinute_lastStartTime) { continue; }
       if(loopCount<0)
        { continue; }
       else
        {
         float readRateSamplingTimeMs=relativeTime-completedLoopsPerMinute_lastStartTime;
         float loopRate=(float)(loopCount-completedLoopsPerMinute_lastLoopCount)/readRateSamplingTimeMs*1000F*60F;
         if((readRateSamplingTimeMs>0)&&(loopRate>=0))
          {
           aggregateCourveList[j].addItem(new AggregateItem(relativeTime,loopRate));
           completedLoopsPerMinute_lastStartTime=relativeTime;
           completedLoopsPerMinute_lastLoopCount=loopCount;
          }
        }
      }
    }
   // now merge
   AggregateMap aggregatedDisplayCourves=new AggregateMap(aggregateCourveList);
   // The merged items are keyed by their time. If two items carried the same time, the later one
   // would overwrite the earlier in the map.
   AggregateItem[] aggregateItems=aggregatedDisplayCourves.mergeCourves();
   for(int i=0; i<aggregateItems.length; i++)
    {
     h.put(new Long(aggregateItems[i].getTime()),new Float(aggregateItems[i].getValue()));
    }
   return h;
  }
}
