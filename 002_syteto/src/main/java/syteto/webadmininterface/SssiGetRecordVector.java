/*
 * Builds the HTML for the web admin's recorded-session view. execute resolves the filter flags
 * from WebAdminHashtable and from a submitted filter form, and stores them back. It then renders a
 * header with session info and the filterInputForm bar, and embeds an iframe whose URL passes the
 * view mode and filters on to MainRecorderIframeWeblet. doCompilerOutput and doRecorderOutput
 * render the recorded ProxyDataRecord vector as table rows; both re-read the same session filters,
 * skip records rejected by HttpFilter, register the shown records in a DisplayListCache put into
 * the session, and ask the proxy through ProxyAdminNetCmd whether each page break is collapsed. A
 * page break record (type 2) starts a page, and its collapsed state hides the request rows (type
 * 10) that follow it until the next break. The recorder renderer also tracks inner-loop markers in
 * an InnerLoopStack and writes per-page totals through insertPageSummary.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithRecordVector;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Vector;

/**
 * Implements HttpdSssiInterface; execute returns an HTML fragment rather than a whole page, and
 * the static render methods are public so other code can produce the iframe content.
 */
public class SssiGetRecordVector
  implements HttpdSssiInterface {

  /**
   * View mode values stored under "viewMode" in WebAdminHashtable; filterInputForm compares them
   * case-insensitively to decide which toggle icon to show.
   */
  public static final String VIEW_MODE_RECORDER  = "recorder";
  public static final String VIEW_MODE_COMPILER  = "compiler";

  /**
   * Image path used throughout purely as a sized filler: each use sets its own WIDTH and HEIGHT to
   * create gaps between cells.
   */
  private static String IMG_TRANSP               = "/syteto/webadmininterface/htdocs/XXXXXX.gif"; 
  private static String IMG_COLLAPSE_PLUS        = "/syteto/webadmininterface/htdocs/collapsePlus.gif";
  private static String IMG_COLLAPSE_MINUS       = "/syteto/webadmininterface/htdocs/collapseMinus.gif";
  private static String ARROW_BLACK_RIGHT        = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
  private static String ARROW_BLACK_LEFT         = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";
  private static String SPECIAL_OPTION           = "/syteto/webadmininterface/htdocs/caution19x14.gif";
  /**
   * RESPONSE_* paths are the icons getResponseImage picks from the response status and content
   * type; SPECIAL_OPTION takes precedence for records marked non-executable.
   */
  private static String RESPONSE_ERROR           = "/syteto/webadmininterface/htdocs/responseError.gif";
  private static String RESPONSE_REDIRECT        = "/syteto/webadmininterface/htdocs/responseRedirect.gif";
  private static String RESPONSE_IMAGE           = "/syteto/webadmininterface/htdocs/responseContentImage.gif";
  private static String RESPONSE_HTML            = "/syteto/webadmininterface/htdocs/responseContentHtml.gif";
  private static String RESPONSE_TEXT            = "/syteto/webadmininterface/htdocs/responseContentText.gif";
  private static String RESPONSE_ANY             = "/syteto/webadmininterface/htdocs/responseContentAny.gif";


  /**
   * Output starts with "</TD></TR>", so the fragment must be inserted inside an open table cell of
   * the surrounding page; it then opens its own full-height row for the iframe.
   */
  public String execute( String[] shellCmd, HttpRequest httpRequest, HttpdProperties prop ) throws Exception {
    // get key object
    Key key = ProxySnifferSettings.key;

    // assemble string
    StringBuffer outputText = new StringBuffer(4*1024);

    // check if the session cutter has to be shown ...
    if (WebAdminHashtable.getBoolean("sessionCutter", false)==true) {
      // show session file cutter in an external iframe here ...
      outputText.append("</TD></TR>");

      // start iframe
      outputText.append("<TR><TD HEIGHT=100%>");

      // When the session cutter flag is set, the fragment is only this iframe and the method
      // returns early, so filter parameters in the request are neither read nor stored on this
      // call.
      String homeUrl = "/syteto/webadmininterface/SessionCutterIframeWeblet";

      outputText.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% BGCOLOR=\"#A0A0A0\">\r\n");
      outputText.append("<TR><TD HEIGHT=100%><IFRAME SRC=\"" + homeUrl + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"SessionCutterIframe\" ID=\"SessionCutterIframe\"></IFRAME></TD></TR>\r\n");
      outputText.append("</TABLE>\r\n");

      // Early return skips both the key check and the filter bar.
      return outputText.toString();
    }
    // removes the flag again when it's not set to 'true'
    else {
      // Clearing this attribute whenever the cutter is off means the warning suppression only
      // lasts while the cutter view stays active.
      WebAdminHashtable.removeAttribute("ignoreSessionCutterWarning");

    }


    //--------------------------------------------------------------------------
    // create iframe for recorder data 
    //--------------------------------------------------------------------------

    // get view mode param ...
    String viewMode = VIEW_MODE_RECORDER;
    // The stored view mode is cast to String, so a non-String value under "viewMode" fails with
    // ClassCastException; with no value the recorder mode default stays.
    Object obj = WebAdminHashtable.getAttribute("viewMode");
    if (obj != null) {
      viewMode = (String) obj;
    }

    // set filter params ...
    boolean filterBinary         = false;
    // Local defaults are only used when neither the session nor the request supplies a value.
    boolean filterCache          = false;
    boolean filterError          = false;
    boolean filterNoRedirections = false;
    boolean filterNoHtmlText     = false;
    String  filterHost           = "";
    // load from session
    if (WebAdminHashtable.getAttribute("filterCache")==null) {
      // Seeding filterCache as true on first use means the cache filter starts switched on,
      // because the read-back below then picks up this stored value.
      WebAdminHashtable.setAttribute("filterCache", new Boolean(true));
    }

    // Each flag is taken from the session when present; these must be Boolean objects or the casts
    // fail.
    if (WebAdminHashtable.getAttribute("filterBinary")!=null) {
      filterBinary = ((Boolean)WebAdminHashtable.getAttribute("filterBinary")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterCache")!=null) {
      filterCache = ((Boolean)WebAdminHashtable.getAttribute("filterCache")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterError")!=null) {
      filterError = ((Boolean)WebAdminHashtable.getAttribute("filterError")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoRedirections")!=null) {
      filterNoRedirections = ((Boolean)WebAdminHashtable.getAttribute("filterNoRedirections")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoHtmlText")!=null) {
      filterNoHtmlText = ((Boolean)WebAdminHashtable.getAttribute("filterNoHtmlText")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterHost")!=null) {
      // filterHost keeps the empty-string default when nothing is stored.
      filterHost = (String) WebAdminHashtable.getAttribute("filterHost");
    }

    // from new request
    if ((httpRequest.getParameterAsInt("applyFilter")!=-1)&&(WebAdminHashtable.getBoolean("NewWebSessionLoaded",false)==false)) {
      // Reached only when the form's hidden applyFilter field was sent and no new web session was
      // just loaded; an unchecked checkbox is not submitted, so getParameterAsInt yields -1 and
      // the flag becomes false.
      filterBinary         = (httpRequest.getParameterAsInt("filterBinary")!=-1);
      filterCache          = (httpRequest.getParameterAsInt("filterCache")!=-1);
      filterError          = (httpRequest.getParameterAsInt("filterError")!=-1);
      // The filter form has no checkbox named filterNoRedirections, so applying the form sets this
      // flag to false.
      filterNoRedirections = (httpRequest.getParameterAsInt("filterNoRedirections")!=-1); 
      filterNoHtmlText     = (httpRequest.getParameterAsInt("filterNoHtmlText")!=-1);
      // The request value replaces the stored host filter as is, including an empty field.
      filterHost           = httpRequest.getParameterString("filterHost");
      // store in session
      WebAdminHashtable.setAttribute("filterBinary"        , new Boolean(filterBinary));
      // Writing the flags back makes them the new defaults for later renders and for the two
      // output methods, which read the same attributes.
      WebAdminHashtable.setAttribute("filterCache"         , new Boolean(filterCache));
      WebAdminHashtable.setAttribute("filterError"         , new Boolean(filterError));
      WebAdminHashtable.setAttribute("filterNoRedirections", new Boolean(filterNoRedirections));
      WebAdminHashtable.setAttribute("filterNoHtmlText"    , new Boolean(filterNoHtmlText));
      WebAdminHashtable.setAttribute("filterHost"          , filterHost);

      // send update
      ProxyDataDumpSessionFilter sessionFilter = new ProxyDataDumpSessionFilter(filterBinary,filterCache,filterError,filterNoHtmlText,filterHost);
      // The filter is pushed to the proxy admin endpoint only when the form is applied, not on
      // plain page renders.
      new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort).setSessionFilter(sessionFilter);
    }
    // NewWebSessionLoaded suppresses the request filter for a single call only, because it is
    // removed here whether or not it was set.
    WebAdminHashtable.removeAttribute("NewWebSessionLoaded");

    // insert space for buttons on the header ....
    outputText.append("<IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=14><BR>");

    // load main iframe content weblet
    String src = "/syteto/webadmininterface/MainRecorderIframeWeblet"+"?viewMode="+encodeUrlParam(viewMode)+"&filterBinary="+booleanToInt(filterBinary)+"&filterCache="+booleanToInt(filterCache)+"&filterError="+booleanToInt(filterError)+"&filterNoRedirections="+booleanToInt(filterNoRedirections)+"&filterNoHtmlText="+booleanToInt(filterNoHtmlText)+"&filterHost="+encodeUrlParam(filterHost);

    //--------------------------------------------------------------------------
    // check key and adjust iframe url if neccessary ...
    //--------------------------------------------------------------------------
    if (key==null) {
      // load weblet to show that the key is not valid
      src = "/syteto/webadmininterface/KeyNotValidWeblet" + "?noHtmlPageHeader=1";
    } 

    // start main iframe
    outputText.append("</TD></TR>");
    // Before this point src holds the iframe URL with every filter as a query parameter, for
    // example viewMode=recorder, filterCache=1, the others 0 and an empty host give
    // "?viewMode=recorder&filterBinary=0&filterCache=1&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost=";
    // with no key it points to KeyNotValidWeblet instead.
    outputText.append("<TR><TD HEIGHT=100%>");

    outputText.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% BGCOLOR=\"#A0A0A0\" style=\"border-width: 1px; border-color:#666666; border-style: solid;\">\r\n");
    // Red title bar containing a nested table: session info row, spacing, filter bar, spacing.
    outputText.append("<TR BGCOLOR=\"#CD3836\" HEIGHT=20 style=\"background-image:url(/syteto/webadmininterface/htdocs/recordBackgroundRed.gif)\"><TD>");
    // display filter bar, save button above iframe
    outputText.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
    outputText.append("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4></TD></TR>");

    // session info
    outputText.append("<TR><TD NOWRAP COLSPAN=2>");
      outputText.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        outputText.append("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
        outputText.append("<TD NOWRAP><B>Recorded Session</B></TD>");
        // print filename (if any)
        String filename = SssiShowProject.getRecordedFilename();
        // Project name and comment are printed only when a recorded filename exists; each value
        // goes through Lib.toHtmlText before output.
        if (filename.length()>0) {
          // separator
          outputText.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
          // print ...
          String projectName         = SssiShowProject.getRecordedProjectName();
          String comment             = SssiShowProject.getRecordedComment();
          outputText.append("<TD NOWRAP BGCOLOR=\"#D55957\" ID=\"prxDataDumpInfoCell\">");
            outputText.append("&nbsp;");
            if (projectName.length()>0) {
              // Name is followed by the filename in parentheses and the comment in quotes, e.g.
              // "Shop (shop.prxdat) 'login test'" with &nbsp; separators.
              outputText.append(Lib.toHtmlText(projectName)+"&nbsp;");
            }
            outputText.append("("+Lib.toHtmlText(filename)+")");
            if (comment.length()>0) {
              outputText.append("&nbsp;&nbsp;&nbsp;'"+Lib.toHtmlText(comment)+"'");
            }
            outputText.append("&nbsp;");
          outputText.append("</TD>");
        }
      outputText.append("</TR></TABLE>");
    outputText.append("</TD></TR>");

    // spacing
    outputText.append("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4></TD></TR>");

    // add filter bar ...
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=2 HEIGHT=1></TD><TD>");
      // Writes nothing when key is null, leaving this cell empty.
      filterInputForm(httpRequest,outputText,filterBinary,filterCache,filterError,filterNoRedirections,filterNoHtmlText,filterHost,viewMode,key);
    outputText.append("</TD></TR>");

    // spacing
    outputText.append("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=2></TD></TR>");

    outputText.append("</TABLE>");

    outputText.append("</TD></TR>\r\n");

    // real iframe for main recorder data weblet
    outputText.append("<TR><TD HEIGHT=100%><IFRAME SRC=\"" + src + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"MainRecorderIframe\" ID=\"MainRecorderIframe\"></IFRAME></TD></TR>\r\n");
    // The iframe is named MainRecorderIframe; collapse links built by the output methods target
    // that name so only the iframe reloads.
    outputText.append("</TABLE>\r\n");

    // return String
    return outputText.toString();
  }

  /**
   * Writes a single table row: the yellow filter form cell, then Save, Export, Var and View
   * buttons separated by filler cells, closing with "</TR></TABLE>". With no key it appends
   * nothing.
   */
  public static void filterInputForm(HttpRequest httpRequest, StringBuffer outputText, boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoRedirections, boolean filterNoHtmlText, String filterHost, String viewMode, Key key) {
    // display filter bar, save button above iframe
    // filter bar
    // (in yellow color)
    //

    if (key==null) return;

    outputText.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100% style=\"margin-bottom:2px\"><TR><TD WIDTH=100%>");
    // no-break filters :-)
    outputText.append("<TABLE CELLSPACING=0 CELLPADDING=1 BORDER=1 style=\"border-color:#FFFFFF;border-style:solid\"><TR BGCOLOR=\"#F0C05E\"><TD style=\"border-color:#F0C05E;border-style:solid;padding-bottom:0px\">");
    // The form submits with GET to httpRequest.getRequest(), so the resulting parameters reach
    // execute, whose applyFilter branch reads them.
    outputText.append("<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=\"GET\">");
      // content
      outputText.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
        // This hidden field is what makes execute accept the checkbox values; without it execute
        // ignores the submission.
        outputText.append("<INPUT TYPE=\"HIDDEN\" NAME=\"applyFilter\" VALUE=\"1\">");
        // content
        outputText.append("<TR>");
          // filter text
          outputText.append("<TD NOWRAP>&nbsp;<B>Filter: </B></TD>");
          outputText.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
          // no binary
          outputText.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterBinary\" VALUE=\"1\""+checked(filterBinary)+"></TD><TD NOWRAP>&nbsp;No Binary Data (Images ...)"+"&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
          // no css, js
          outputText.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterNoHtmlText\" VALUE=\"1\""+checked(filterNoHtmlText)+"></TD><TD NOWRAP>&nbsp;No CSS, JS (Only HTML)"+"&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
          // no cache
          outputText.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterCache\" VALUE=\"1\""+checked(filterCache)+"></TD><TD NOWRAP>&nbsp;No Cached Data (304)"+"&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
          // no errors
          outputText.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterError\" VALUE=\"1\""+checked(filterError)+"></TD><TD NOWRAP>&nbsp;No Errors"+"&nbsp;&nbsp;&nbsp;</TD>");
          // filter host name
          outputText.append("<TD NOWRAP>&nbsp;Host:&nbsp;</TD>");
          outputText.append("<TD NOWRAP>");
          // Stored host text is escaped for the attribute value; String.valueOf turns a null host
          // into the text "null".
          outputText.append("<INPUT TYPE=TEXT NAME=\"filterHost\" VALUE=\""+Lib.toHtmlText(String.valueOf(filterHost))+"\" class=\"smallFormText\" SIZE=18 MAXLENGTH=256>&nbsp;&nbsp;&nbsp;&nbsp;");
          outputText.append("</TD>");
          // spacer
          outputText.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
          // button
          outputText.append("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Apply Filter\" class=\"smallFormText\"></TD>");
          outputText.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
        outputText.append("</TR>");
      outputText.append("</TABLE>");
    outputText.append("</FORM>");
    // Closes the yellow bordered box; the outer row stays open for the button cells that follow.
    outputText.append("</TD></TR></TABLE>");

    outputText.append("</TD>");

    // Filler cell separating the filter box from the white button area.
    outputText.append("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1 BORDER=0></TD>");

    // save button
    outputText.append("<TD BGCOLOR=\"WHITE\">");
    outputText.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    // The buttons call JavaScript functions by name, such as PopupWindowStoreData, which this
    // fragment does not define, so the hosting page must provide them.
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowStoreData()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/saveSession.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Save Recorded Session\"></A></TD></TR>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    // this says 'save'
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Save</FONT></TD></TR>");
    outputText.append("</TABLE>");
    outputText.append("</TD>");

    // spacer 2
    outputText.append("<TD BGCOLOR=\"WHITE\"><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=5 HEIGHT=1 BORDER=0></TD>");

    // export button
    outputText.append("<TD BGCOLOR=\"WHITE\">");
    outputText.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    // Export button follows the same icon-plus-caption layout as Save: 2px top filler, icon, 1px
    // filler, small caption.
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupExportRecordData()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/exportExcel.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Export Session Data\"></A></TD></TR>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    // this says 'export'
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD></TR>");
    outputText.append("</TABLE>");
    outputText.append("</TD>");

    // spacer 2
    outputText.append("<TD BGCOLOR=\"WHITE\"><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=5 HEIGHT=1 BORDER=0></TD>");

    // var finder button
    outputText.append("<TD BGCOLOR=\"WHITE\">");
    outputText.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    // Var Finder button, same layout, calling PopupWindowVarFinder.
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowVarFinder()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varFinderBig.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Var Finder\"></A></TD></TR>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    // this says 'var'
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Var</FONT></TD></TR>");
    outputText.append("</TABLE>");
    outputText.append("</TD>");

    // spacer 2
    outputText.append("<TD BGCOLOR=\"WHITE\"><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=2 HEIGHT=1 BORDER=0></TD>");

    // mode button
    outputText.append("<TD BGCOLOR=\"WHITE\">");
    outputText.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    // view mode
    if (viewMode.equalsIgnoreCase(VIEW_MODE_RECORDER)) {    
      // The icon shows the current mode while the link switches to the other one through
      // SetViewModeWeblet; a viewMode matching neither constant produces no icon row.
      outputText.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\""+"/syteto/webadmininterface/SetViewModeWeblet"+"?viewMode="+VIEW_MODE_COMPILER+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/viewModeRecorder.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Alter View\"></A></TD></TR>");
    }
    if (viewMode.equalsIgnoreCase(VIEW_MODE_COMPILER)) {
      outputText.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\""+"/syteto/webadmininterface/SetViewModeWeblet"+"?viewMode="+VIEW_MODE_RECORDER+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/viewModeCompiler.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Alter View\"></A></TD></TR>");
    }
    outputText.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    outputText.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">View</FONT></TD></TR>");
    outputText.append("</TABLE>");
    outputText.append("</TD>");

    // Right-hand filler after the last button before the row and table close.
    outputText.append("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=15 HEIGHT=1 BORDER=0></TD>");

    outputText.append("</TR></TABLE>");
  }

  /**
   * Renders the compact table for the records: each page break becomes a header row with collapse
   * link, think time and max response time, and each shown request becomes a row with method, URL,
   * status, duration, max time and verification settings. The filter arguments only count for
   * flags the session has never stored.
   */
  public static String doCompilerOutput(HttpRequest httpRequest, String viewMode, Vector recordedProxyData, boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoRedirections, boolean filterNoHtmlText, String filterHost, Key key) throws IOException {

    // override filter settings with session parameters ...
    if (WebAdminHashtable.getAttribute("filterBinary")!=null) {
      // Session values override the arguments; since execute seeds filterCache, that flag comes
      // from the session in practice.
      filterBinary = ((Boolean)WebAdminHashtable.getAttribute("filterBinary")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterCache")!=null) {
      filterCache = ((Boolean)WebAdminHashtable.getAttribute("filterCache")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterError")!=null) {
      filterError = ((Boolean)WebAdminHashtable.getAttribute("filterError")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoRedirections")!=null) {
      filterNoRedirections = ((Boolean)WebAdminHashtable.getAttribute("filterNoRedirections")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoHtmlText")!=null) {
      filterNoHtmlText = ((Boolean)WebAdminHashtable.getAttribute("filterNoHtmlText")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterHost")!=null) {
      filterHost = (String) WebAdminHashtable.getAttribute("filterHost");
    }


    // init proxy access
    ProxyAdminNetCmd proxyCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    // set up string buffer
    StringBuffer buffer       = new StringBuffer(16*1024);

    // collapsed categories
    boolean collapsed = false;

    // spacing between rectangles (slightly less in white mode)
    int spacing = 2;
    // A white background ("FFFFFF", case-insensitive) reduces cell spacing from 2 to 1.
    if (ServerCookie.getBgColor(httpRequest).equalsIgnoreCase("FFFFFF")) {
      spacing = 1;
    }

    // init cache
    DisplayListCache cache = new DisplayListCache();
    // write cache to memory!
    cache.putToSession(httpRequest);

    // this will hold the results listed by the recorder
    // .. write into table ...
    buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=2><TR><TD>");
    // Outer wrapper table plus inner data table; both are closed after the loop.
    buffer.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING="+spacing+">\r\n");
    // Counts page break records; page breaks never match the filter test, so pageCount numbers
    // every break in order, starting at 1.
    int pageCount = 0;

    // helper index for displayed HTTP request / responses
    int httpRequestResponseTestIndex = -1;

    // create a filter object
    HttpFilter filter = new HttpFilter(filterBinary, filterCache, filterError, filterNoRedirections, filterNoHtmlText, filterHost);

    // process all data records
    for (int recordIndex = 0; recordIndex<recordedProxyData.size(); recordIndex++) {
      // The vector must contain only ProxyDataRecord objects, or the cast fails.
      ProxyDataRecord dataRecord       = (ProxyDataRecord) recordedProxyData.elementAt(recordIndex);

      // filter output (10 = http request / response)
      if ((dataRecord.getDataType()==10)&&(filter.isFiltered(dataRecord))) {
        // check if the next record is a page break (2)
        if (recordIndex<recordedProxyData.size()-1) {
          // check next record
          ProxyDataRecord nextDataRecord = (ProxyDataRecord) recordedProxyData.elementAt(recordIndex+1);
          // A hidden request still emits the blank separator row when the next record is a page
          // break, so spacing before page headers survives filtering.
          if (nextDataRecord.getDataType()==2) {
            // addend this line
            buffer.append("<TR><TD COLSPAN=6>&nbsp;</TD></TR>\r\n");
          }
        }
      }

      // record not filtered
      else {
        // The display index is incremented before cache.add, so the cache receives the number
        // shown in the Test column; page breaks consume an index too.
        httpRequestResponseTestIndex++;

        // add to cache
        cache.add(dataRecord, recordIndex, httpRequestResponseTestIndex);

        // skip http request / response records without a response
        if ((dataRecord.getDataType()!=10)||(dataRecord.hasHttpResponse())) 
        // begin
        {

          // check for successful HTTP response
          boolean successCode = true;
          // Reached for page breaks and for requests that have a response; requests without one
          // are still cached and counted but produce no row.
          if (dataRecord.getDataType()==10) {
            // A request row is an error row unless it has both request and response with status
            // 200 or 202, or 201 without a Location header; e.g. 304 or 201 with Location give the
            // pink row.
            successCode = false;
            // get status code for filter
            if ((dataRecord.hasHttpRequest())&&(dataRecord.hasHttpResponse())) {
              int status = dataRecord.getHttpResponse().getStatus();
              successCode = ((status==200)||(status==202));
              // special case, code 201 without location header ...
              if ((successCode==false)&&(status==201)&&(dataRecord.getHttpResponse().getHeaderField("Location")==null)) {
                successCode = true;
              }
            }
          }

          // now write this 
          if (collapsed==false||dataRecord.getDataType()==2) {
            // check color
            if (successCode) {
              // collapsed comes from the last page break, so rows after a collapsed break are
              // skipped while the break itself still opens its row.
              buffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
            }
            else {
              // choose secondary error color ...
              buffer.append("<TR BGCOLOR=#EEA9A9>\r\n");
            }
          }

          // insert index
          if (collapsed==false || dataRecord.getDataType()==2) {
            String indexColor="";
            // blue for page breaks, otherwise on gray background color
            if (dataRecord.getDataType()==2) {
              // Page break index cells get a blue background.
              indexColor=" BGCOLOR=\"#96B3DE\"";
            }

            buffer.append("<TD ALIGN=RIGHT NOWRAP HEIGHT=20 WIDTH=100%>");
              buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");

              // delete button
              // delete javascript
              String actionDelete = null;
              String actionShow   = null;
              String actionTitle  = "";
              // Page breaks open the manage popup by position (recordIndex) but delete by id;
              // requests use the record id for both.
              if (dataRecord.getDataType()==2) {
                actionDelete = "javascript:PopupWindowDeletePage("+dataRecord.getId()+")";
                actionShow   = "javascript:PopupWindowManageItem("+recordIndex+")";
                actionTitle  = "Modify Page Break";
              }
              if (dataRecord.getDataType()==10) {
                actionDelete = "javascript:PopupWindowDeleteUrl("+dataRecord.getId()+")";
                actionShow   = "javascript:PopupWindowManageUrlItem("+dataRecord.getId()+")";
                actionTitle  = "Insert Page Break";
              }
                buffer.append("<TD ALIGN=LEFT NOWRAP"+indexColor+"><A HREF=\""+actionDelete+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
                // The "index"+recordIndex anchor lets popups scroll the iframe back to a record.
                buffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=100%"+indexColor+">&nbsp;<A NAME=\"index"+recordIndex+"\"></A><A HREF=\""+actionShow+"\" TITLE=\""+actionTitle+"\">"+recordIndex+"</A></TD>");
              buffer.append("</TR></TABLE>");
            buffer.append("</TD>\r\n");
          }

          // insert test index
          if (collapsed==false || dataRecord.getDataType()==2) {
            // Request rows get a clickable test index; its background signals the content test's
            // failure action.
            if (dataRecord.getDataType()==10) {
              String httpRequestResponseTestIndexStyle = "";
              String httpRequestResponseTestIndexTitle = "";
              // populate css hilite ...
              if (dataRecord.hasHttpContentTest()) {
                // Pink when a content test exists and its failure action is not 1.
                httpRequestResponseTestIndexStyle = " style=\"background-color:#EEA9A9\"";
                httpRequestResponseTestIndexTitle = "Failure Action: Abort Loop &gt;&gt; Next Loop";

                // failure action 1 = none
                if (dataRecord.getHttpContentTest().getFailureAction()==1) {
                  // Failure action 1 means none, so the loop continues and the cell turns yellow.
                  httpRequestResponseTestIndexStyle = " style=\"background-color:#FCF398\"";
                  httpRequestResponseTestIndexTitle = "Failure Action: None - Continue Loop";
                }
              }
              // The "test"+index anchor and the popup link both carry the record id and display
              // position.
              buffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=25"+httpRequestResponseTestIndexStyle+"><A NAME=\"test"+httpRequestResponseTestIndex+"\">[</A><A HREF=\"javascript:PopupModifyContentTest(\'?id="+dataRecord.getId()+"&displayIndex="+recordIndex+"&calledFromMainRecorderIframe=1\')\" TITLE=\""+httpRequestResponseTestIndexTitle+"\">"+httpRequestResponseTestIndex+"</A>]</TD>");
            }
            else {
              // Page breaks show their index in brackets without a link.
              buffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=25><A NAME=\"test"+httpRequestResponseTestIndex+"\">["+httpRequestResponseTestIndex+"]</A></TD>");
            }
          }

          // check data type
          //
          // info will be displayed here
          switch(dataRecord.getDataType()) {
            // page break data
            case 2    : 
              //
              // page break data record
              // 

              // separate pages with a bar ...
              HttpPageBreak pageBreak = dataRecord.getHttpPageBreak();

              // get collapse status
              collapsed = proxyCmd.isCollapsedPageBreak(recordIndex);

              // get recorder url here again for collapse links
              String recorderUrl2 = "/syteto/webadmininterface/MainRecorderIframeWeblet"+"?viewMode="+encodeUrlParam(viewMode)+"&filterBinary="+booleanToInt(filterBinary)+"&filterCache="+booleanToInt(filterCache)+"&filterError="+booleanToInt(filterError)+"&filterNoRedirections="+booleanToInt(filterNoRedirections)+"&filterNoHtmlText="+booleanToInt(filterNoHtmlText)+"&filterHost="+encodeUrlParam(filterHost);

              // Each page break asks the proxy whether it is collapsed, and the answer governs
              // every following row until the next break; the collapse links below re-use the
              // filter URL with collapse and cIndex appended.
              if (key==null) {
                // load weblet to show that the key is not valid
                recorderUrl2 = "/syteto/webadmininterface/KeyNotValidWeblet" + "?noHtmlPageHeader=1";
              }   

              // get collapse link, add comment behind ...
              String collapseLink = "";
              // Expanded pages get a minus link sending collapse=1 for this record index;
              // collapsed pages get a plus link sending collapse=0.
              if (collapsed==false) {
                // minus link
                collapseLink = "<A HREF=\""+recorderUrl2+"&collapse=1&cIndex="+recordIndex+"\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_MINUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Collapse Page\"></A>";
              }
              else {
                // plus icon
                collapseLink = "<A HREF=\""+recorderUrl2+"&collapse=0&cIndex="+recordIndex+"\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_PLUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Expand Page\"></A>";
              }

              // count pages
              pageCount++;

              // calculate seconds
              String thinkTimeSeconds = "";
              // Think time is whole seconds by integer division, e.g. 2500 ms shows "2"; a
              // variable name shows as "{$name}" instead.
              if (pageBreak.getDelaySecondsVarName()==null) {
                thinkTimeSeconds = ""+pageBreak.getDelayMillis()/1000L;
              } else {
                thinkTimeSeconds = "{$"+pageBreak.getDelaySecondsVarName()+"}";
              }

              // check maxAcceptableResponseTime
              String maxAcceptable = "---";
              // A negative maximum acceptable time means unset and shows as "---".
              if (dataRecord.getMaxAcceptableResponseTime() >= 0) {
                maxAcceptable = Lib.formatLong(dataRecord.getMaxAcceptableResponseTime());
              }

              // display big header cell ...
              buffer.append("<TD COLSPAN=4 NOWRAP BGCOLOR=#A0A0A0><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=BOTTOM>"+collapseLink+"</TD><TD NOWRAP VALIGN=BOTTOM>&nbsp;<B>Page #"+pageCount+": "+SssiGetDataRecordDetails.htmlToHtml(pageBreak.getComment(),false)+"</B>&nbsp;&nbsp;&nbsp;<SPAN style=\"background-color:#96B3DE\">&nbsp;User's think time:&nbsp;"+"<A HREF=\"javascript:PopupWindowManageItem("+recordIndex+")\" TITLE=\"Modify Page Break\">"+thinkTimeSeconds+" seconds</A>"+"&nbsp;&nbsp;&plusmn;"+pageBreak.getRandomization()+"%&nbsp;</SPAN>&nbsp;<SPAN style=\"background-color:#96B3DE\">&nbsp;Max. acceptable response time: <A HREF=\"javascript:PopupWindowManageItem("+recordIndex+")\" TITLE=\"Modify Page Break\">"+maxAcceptable+" ms</A>&nbsp;</SPAN></TD></TR></TABLE></TD>\r\n");
              // The header row is closed regardless of collapse, so collapsed pages still show
              // their title line.
              buffer.append("</TR>\r\n");

              // check if shown
              if (collapsed==false) {
                // draw headline
                buffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
                // display cell headlines
                buffer.append("<TD NOWRAP>&nbsp;<B>Item</B></TD>");
                // Column titles appear only for expanded pages.
                buffer.append("<TD NOWRAP><B>Test</B></TD>");       
                buffer.append("<TD NOWRAP><B>HTTP Request</B>&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;<B>HTTP Response</B></TD>");
                buffer.append("<TD NOWRAP><B>Time</B></TD>");         
                buffer.append("<TD NOWRAP><B>Max.</B></TD>");
                buffer.append("<TD NOWRAP><B>Response Verification</B></TD>");
              }
              // Each page section starts with the page break's own row, then the title row.
              break;

            //
            // http request / response
            //
            case 10    : 
              //--------------------------------------------------------------
              // request, response data
              //--------------------------------------------------------------
              if (collapsed==false) {
                // Request cells are written only for expanded pages; the switch still runs for
                // collapsed ones but appends nothing.
                buffer.append("<TD NOWRAP>");
              }

              // request URL
              if (dataRecord.hasHttpRequest()) {
                syteto.proxysniffer.HttpRequest httpReq = dataRecord.getHttpRequest();

                // request time
                Date requestTime = httpReq.getRequestStartDate();

                // link to request details
                String srcDetailLink = "javascript:PopupWindowItemDetails(\'?displayIndex="+recordIndex+"\')";

                // insert response icon
                if (collapsed==false) {
                  // getResponseImage picks the icon from status and content type, wrapped in the
                  // details link.
                  buffer.append(getResponseImage(dataRecord, srcDetailLink));
                }
                // insert GET, POST
                if (collapsed==false) {
                  // Methods shorter than four characters are padded with spaces, e.g. "GET"
                  // becomes "GET ".
                  String method = httpReq.getHttpMethod();
                  // fill string with blanks ...
                  while (method.length()<4) method += " ";
                  buffer.append(method);
                }

                // insert url 
                if (collapsed==false) {
                  String urlText = httpReq.getUrl();
                
                  // limit to max 80 characters
                  if (urlText.length()>80) {
                    // URLs longer than 80 characters are cut to 76 plus " ...", so a 120-character
                    // URL shows as exactly 80 characters.
                    urlText = urlText.substring(0,76) + " ...";
                  }

                  buffer.append(" ");
                  buffer.append("<A HREF=\""+srcDetailLink+"\" TITLE=\"Request & Response Details ... / Var Handler\">" );
                    // The URL text is escaped before being placed inside the link.
                    buffer.append(Lib.toHtmlText(urlText));
                  buffer.append("</A>");                                        
                }

              } else {
                if (collapsed==false) {
                  // Placeholder when the record carries no request, with the response part still
                  // following.
                  buffer.append("[--- no http request data ---]");
                }
              }
              if (collapsed==false) {
                buffer.append("&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;");
              }
              // response data
              if (dataRecord.hasHttpResponse()) {
                HttpResponse httpRes = dataRecord.getHttpResponse();
                // status code
                if (collapsed==false) {
                  // Status code followed by the content type or a placeholder when none is set.
                  buffer.append(httpRes.getStatus());
                }
                if (collapsed==false) {
                  buffer.append("&nbsp;&nbsp;");
                  String contentType = httpRes.getContentType();
                  if (contentType!=null) {
                    buffer.append(contentType);
                  } else {
                    buffer.append("-- no content type --");
                  } 
                }
              } else {
                if (collapsed==false) {
                  buffer.append("[-- no http response data --]");
                }
              }

              if (collapsed==false) {
                buffer.append("</TD>\r\n");
              }


              //--------------------------------------------------------------
              // duration
              //--------------------------------------------------------------
              if (collapsed==false) {
                buffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;");
                // Duration is response end minus request start in milliseconds, e.g. 10:00:00.000
                // to 10:00:00.350 gives 350 ms; it is left blank when either date is missing.
                if ((dataRecord.hasHttpRequest())&&(dataRecord.hasHttpResponse())) {
                  Date requestTime = dataRecord.getHttpRequest().getRequestStartDate();
                  Date responseEndTime = dataRecord.getHttpResponse().getResponseEndDate();
                  if ((requestTime!=null)&&(responseEndTime!=null)) {
                    // calculate time
                    long diffTime = responseEndTime.getTime() - requestTime.getTime();
                    // calculate response time
                    String timeString = Lib.formatLong(diffTime)+" ms";
                    buffer.append(timeString);
                  }
                }
                buffer.append("&nbsp;</TD>");
              }

              //--------------------------------------------------------------
              // max duration
              //--------------------------------------------------------------
              if (collapsed==false) {
                buffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;");
                // The max-time link appears only for records with both request and response; a
                // negative value shows "--- ms".
                if ((dataRecord.hasHttpRequest())&&(dataRecord.hasHttpResponse())) {
                  // check maxAcceptableResponseTime
                  if (dataRecord.getMaxAcceptableResponseTime() >= 0) {
                    String maxAcceptableTimeString = Lib.formatLong(dataRecord.getMaxAcceptableResponseTime()) + " ms";
                    buffer.append("<A HREF=\"javascript:PopupWindowManageMaxAcceptableResponseTime('"+dataRecord.getId()+"')\">" + maxAcceptableTimeString + "</A>");
                  }
                  else {
                    buffer.append("<A HREF=\"javascript:PopupWindowManageMaxAcceptableResponseTime('"+dataRecord.getId()+"')\">" + "--- ms" + "</A>");
                  }
                }
                buffer.append("&nbsp;</TD>");
              }

              // content check
              HttpContentTest httpContentTest = dataRecord.getHttpContentTest();

              //--------------------------------------------------------------
              // modify button
              //--------------------------------------------------------------
              if (collapsed==false) {
                buffer.append("<TD NOWRAP>&nbsp;");
                // Opens the same content-test popup as the Test column link.
                buffer.append("<A HREF=\"javascript:PopupModifyContentTest(\'?id="+dataRecord.getId()+"&displayIndex="+recordIndex+"&calledFromMainRecorderIframe=1\')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Response Verification &amp; Failure Action\"></A>");

                buffer.append("&nbsp;");

                // display response test info ...
                // ... http status code (if active)
                if (httpContentTest.getTestHttpStatusCode()==null) {
                  // no status code test
                  buffer.append("[http status code not verified]&nbsp;");
                } else {
                  // A tested status code is shown only when it differs from the recorded one or an
                  // alternate is set, e.g. recorded 200, test 200, alternate 301 gives "[http
                  // status code = 200 or 301]"; with no recorded code nothing is shown.
                  if (   (httpContentTest.getOriginalHttpStatusCode()!=null)
                    && (   (httpContentTest.getTestHttpStatusCode().intValue()!=httpContentTest.getOriginalHttpStatusCode().intValue())
                    || (httpContentTest.getAlternateHttpStatusCode() != null))) {
                    // display http status code
                    // does differ from requested!
                    buffer.append("[http status code = "+httpContentTest.getTestHttpStatusCode().intValue());
                    // display second HTTP status code
                    if (httpContentTest.getAlternateHttpStatusCode() != null) {
                      buffer.append("&nbsp;"+"or"+"&nbsp;"+httpContentTest.getAlternateHttpStatusCode());
                    }
                    buffer.append("]&nbsp;");
                  }
                }


                // test mime type here?
                if (httpContentTest.getOriginalMimeType()!=null) {
                  // check test 
                  if (httpContentTest.getTestMimeType()==null) {
                    // no comparison setup, ignore
                    buffer.append("[content type not verified]&nbsp;");
                  } 
                  else {
                    // check for difference
                    if (httpContentTest.getTestMimeType().compareTo(httpContentTest.getOriginalMimeType())!=0) {
                      // difference!
                      buffer.append("[content type = "+Lib.toHtmlText(httpContentTest.getTestMimeType())+"]&nbsp;");
                    }
                  }
                } else {
                  // display requirement here ...
                  if (httpContentTest.getTestMimeType()!=null) {
                    // With no recorded MIME type, a test type is printed when set; with a recorded
                    // one, it is printed only when compareTo finds a difference, and a missing
                    // test type prints "not verified".
                    buffer.append("[content type = "+Lib.toHtmlText(httpContentTest.getTestMimeType())+"]&nbsp;");
                  }                    
                }
                // check test mode
                switch(httpContentTest.getTestMethod()) {
                  // String test
                  case 1                : 
                    // quotation marks here!
                    buffer.append("&quot;" + Lib.toHtmlText(httpContentTest.getTestString()) + "&quot;");
                    // add second test string
                    if (httpContentTest.getTestString2().length()>0) {
                      buffer.append("&nbsp;&nbsp;");
                      // Operator 1 joins the two strings with OR and 2 with AND; other values
                      // print no word between them.
                      if (httpContentTest.getTestStringOp1()==1) {
                        buffer.append("OR");
                      } 
                      if (httpContentTest.getTestStringOp1()==2) {
                        buffer.append("AND");
                      } 
                      buffer.append("&nbsp;&nbsp;");
                      // quotation marks here!
                      buffer.append("&quot;" + Lib.toHtmlText(httpContentTest.getTestString2()) + "&quot;");
                    }
                    break;
                    // size test
                  case 2                  : 
                    // display size data
                    String sizeValue = "";
                    if (httpContentTest.getTestSizeVarName()!=null) {
                      // Size comes from a variable as "{$name}" or as a formatted byte count,
                      // shown with the allowed deviation percent.
                      sizeValue = "{$"+httpContentTest.getTestSizeVarName()+"}";
                    } else {
                      sizeValue = ""+Lib.formatLong(httpContentTest.getTestSizeSize());
                    }
                    buffer.append("[size &plusmn; "+httpContentTest.getTestSizeDeviation()+"%] "+sizeValue+" bytes");
                    break;
                    // verification disabled
                  case 3              : 
                    // Test method 3 means verification is off; other unlisted methods print
                    // nothing here.
                    buffer.append("[content verification disabled]");
                    break;
                }
                // show failure action (1 = none)
                if (httpContentTest.getFailureAction()==1) {
                  // Failure action 1 means none, matching the yellow highlight in the Test column.
                  buffer.append("&nbsp;&nbsp;[no failure action]");
                }
                if (httpContentTest.getMaxStoredResponseContentSize()>=0L) {
                  // A non-negative limit on stored response content is shown; negative values are
                  // not printed.
                  buffer.append("&nbsp;&nbsp;"+"[max. stored content = "+Lib.formatLong(httpContentTest.getMaxStoredResponseContentSize())+" bytes]");
                }
                buffer.append("&nbsp;</TD>");
              }
              break;
          }

          // close row
          if (collapsed==false) {
            // Closing the row only when expanded mirrors the condition under which the row was
            // opened.
            buffer.append("</TR>\r\n");
          }
          
          // check if the next record is a page break
          if (recordIndex<recordedProxyData.size()-1) {
            // check next record
            ProxyDataRecord nextDataRecord = (ProxyDataRecord) recordedProxyData.elementAt(recordIndex+1);
            // A blank separator row precedes each following page break.
            if (nextDataRecord.getDataType()==2) {
              // addend this line
              buffer.append("<TR><TD COLSPAN=6>&nbsp;</TD></TR>\r\n");
            }
          }

        }
      }
    }

    // close table
    buffer.append("</TABLE>\r\n");
    // Closes both the inner data table and the wrapper table opened before the loop.
    buffer.append("</TD></TR></TABLE>\r\n");

    // return HTML buffer content
    return buffer.toString();
  }

  //----------------------------------------------------------------------------
  // returns content vector
  // measures response time & data size
  //
  public static String doRecorderOutput(HttpRequest httpRequest, String viewMode, Vector recordedProxyData, boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoRedirections, boolean filterNoHtmlText, String filterHost, Key key) 
    throws IOException  {

    // override filter settings with session parameters ...
    if (WebAdminHashtable.getAttribute("filterBinary")!=null) {
      // Renders the detailed table: besides the compact view's data it shows inner-loop markers,
      // per-request offset, a timing graphic, content sizes and a per-page summary row. Session
      // filter values override the arguments, as in doCompilerOutput.
      filterBinary = ((Boolean)WebAdminHashtable.getAttribute("filterBinary")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterCache")!=null) {
      filterCache = ((Boolean)WebAdminHashtable.getAttribute("filterCache")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterError")!=null) {
      filterError = ((Boolean)WebAdminHashtable.getAttribute("filterError")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoRedirections")!=null) {
      filterNoRedirections = ((Boolean)WebAdminHashtable.getAttribute("filterNoRedirections")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoHtmlText")!=null) {
      filterNoHtmlText = ((Boolean)WebAdminHashtable.getAttribute("filterNoHtmlText")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterHost")!=null) {
      filterHost = (String) WebAdminHashtable.getAttribute("filterHost");
    }


    // set up string buffer
    StringBuffer buffer       = new StringBuffer(16*1024);
    // init proxy access
    ProxyAdminNetCmd proxyCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);

    // check if the request was addressed to the local host
    // if NOT, then the screenshot button is not shown ...
    boolean sameHost = false;
    if (   (httpRequest.getVirtualHost().equalsIgnoreCase("127.0.0.1"))
      || (httpRequest.getVirtualHost().equalsIgnoreCase("localhost"))
      || (httpRequest.getVirtualHost().equalsIgnoreCase(Lib.getLocalHostName()))
      || (httpRequest.getVirtualHost().equalsIgnoreCase(Lib.getLocalHostIpAddress())) ) {
      sameHost = true;
    } 

    // get background color
    String bgColor = ServerCookie.getBgColor(httpRequest);

    // initialize the inner loop stack ...
    InnerLoopStack innerLoops = new InnerLoopStack(bgColor);

    // insert space for buttons on the header ....
    buffer.append("<IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4><BR>");

    // page summary, time of first selected request
    Date pageFirstRequestTime   = null;
    // page summary, time of last line seen belonging to current page
    Date pageLastResponseTime   = null;
    // page summary, total received bytes in current page
    long pageTotalReceivedBytes = 0L;
    // page summary, total number of request being part of current page
    long pageTotalRequests      = 0L;

    // collapsed categories
    boolean collapsed = false;

    // spacing between rectangles (slightly less in white mode)
    int spacing = 2;
    // Spacing drops from 2 to 1 on a white background, as in the compact view.
    if (ServerCookie.getBgColor(httpRequest).equalsIgnoreCase("FFFFFF")) {
      spacing = 1;
    }

    // this counts all the pages
    int pageCount            = 0;

    // this will hold the results listed by the recorder
    // .. write into table ...
    buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=2><TR><TD>");
    // Cell padding is 1 here instead of 2 in the compact table.
    buffer.append("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING="+spacing+">\r\n");

    // init cache
    DisplayListCache cache = new DisplayListCache();
    // write cache to memory!
    cache.putToSession(httpRequest);

    // helper index for displayed HTTP request / responses
    int httpRequestResponseTestIndex = -1;
    // Stays -1 until the first page break; insertPageSummary passes it to innerLoops.markPosition.
    long currentPageBreakId = -1;

    // create a filter object
    HttpFilter filter = new HttpFilter(filterBinary, filterCache, filterError, filterNoRedirections, filterNoHtmlText, filterHost);

    // process all data records
    for (int recordIndex = 0; recordIndex<recordedProxyData.size(); recordIndex++) {
      // The vector must contain only ProxyDataRecord objects.
      ProxyDataRecord dataRecord       = (ProxyDataRecord) recordedProxyData.elementAt(recordIndex);

      // check for page break entry
      if (dataRecord.isDataTypePageBreak()) {
        // get inner loops of the new page break ...
        HttpPageBreak pageBreak = dataRecord.getHttpPageBreak();
        // Every inner loop defined on a page break is pushed before the break's row is written, so
        // its own row already carries the new loop markers.
        PageBreakActionInnerLoop[] loops = pageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();

        // add to inner loop stack
        for (int i=0; i<loops.length; i++) {
          // The stack's color list then drives how many marker bars displayInnerLoops draws.
          innerLoops.pushInnerLoopAction(loops[i]);
        }

        // remember ID of this page break
        // needed for page summaries ...
        currentPageBreakId = dataRecord.getId();
      }

      // filter output (10 = http request / response)
      if ((dataRecord.getDataType()==10)&&(filter.isFiltered(dataRecord))) {
        // write page summary of last page
        // this counts requests and totals the received amount of bytes ...
        // check if the next one is a page break (2)
        if (recordIndex<recordedProxyData.size()-1) {
          // check next record
          ProxyDataRecord nextDataRecord = (ProxyDataRecord) recordedProxyData.elementAt(recordIndex+1);
          // When a hidden request is the last before a page break, the page summary and a blank
          // separator are still written, from the totals gathered so far; hidden records add
          // nothing to those totals.
          if (nextDataRecord.getDataType()==2) {
            // add summary line with http record count and total bytes received from server ..
            buffer.append(insertPageSummary(pageFirstRequestTime,pageLastResponseTime,pageTotalReceivedBytes,pageTotalRequests,innerLoops,currentPageBreakId));
            // addend this line
            buffer.append("<TR>"+displayInnerLoops(innerLoops)+"<TD COLSPAN=7>&nbsp;</TD></TR>\r\n");
          }
        }

        // check if this is last record => add summary line ...
        if (recordIndex==recordedProxyData.size()-1) {
          // is this a page break?
          if (dataRecord.getDataType()!=2) {
            // add summary line with http record count and total bytes received from server ..
            buffer.append(insertPageSummary(pageFirstRequestTime,pageLastResponseTime,pageTotalReceivedBytes,pageTotalRequests,innerLoops,currentPageBreakId));
          }
        }

        // mark position of possible new page break
        if (dataRecord.isDataTypePageBreak()) {
          // remember this position ...
          innerLoops.markPosition(dataRecord.getId());
        }
      }
      // record not filtered
      else {
        // check for successful HTTP response
        boolean successCode = true;
        // Same success rule as the compact view: 200, 202, or 201 without Location; page breaks
        // stay successful.
        if (dataRecord.getDataType()==10) {
          successCode = false;
          // get status code for filter
          if ((dataRecord.hasHttpRequest())&&(dataRecord.hasHttpResponse())) {
            int status = dataRecord.getHttpResponse().getStatus();
            successCode = ((status==200)||(status==202));
            // special case, code 201 without location header ...
            if ((successCode==false)&&(status==201)&&(dataRecord.getHttpResponse().getHeaderField("Location")==null)) {
              successCode = true;
            }
          }
        }

        // now write this 
        if (collapsed==false||dataRecord.getDataType()==2) {
          // check color
          if (successCode) {
            // Each shown row starts with the inner-loop marker cell, keeping columns aligned with
            // the summary and header rows.
            buffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
          }
          else {
            // choose secondary error color ...
            buffer.append("<TR BGCOLOR=#EEA9A9>\r\n");
          }

          // display inner loop markers
          buffer.append(displayInnerLoops(innerLoops));
        }

        // write box for index and content check ...
        httpRequestResponseTestIndex++;

        // add to cache
        cache.add(dataRecord, recordIndex, httpRequestResponseTestIndex);

        // insert index
        if (collapsed==false || dataRecord.getDataType()==2) {
          // Unlike the compact view, requests without a response are rendered too, so every
          // unfiltered record consumes an index and gets a row.
          String indexColor="";
          // blue for page breaks, otherwise on gray background color
          if (dataRecord.getDataType()==2) {
            // Page break index cells get a blue background.
            indexColor=" BGCOLOR=\"#96B3DE\"";
          }

          buffer.append("<TD ALIGN=RIGHT NOWRAP HEIGHT=20 WIDTH=100%>");
            buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");

            // delete button
            // delete javascript
            String actionDelete = null;
            String actionShow   = null;
            String actionTitle  = "";
            if (dataRecord.getDataType()==2) {
              actionDelete = "javascript:PopupWindowDeletePage("+dataRecord.getId()+")";
              actionShow   = "javascript:PopupWindowManageItem("+recordIndex+")";
              // Page break titles mention inner loops because the manage popup also inserts them.
              actionTitle  = "Modify Page Break / Insert Inner Loop";
            }
            if (dataRecord.getDataType()==10) {
              actionDelete = "javascript:PopupWindowDeleteUrl("+dataRecord.getId()+")";
              actionShow   = "javascript:PopupWindowManageUrlItem("+dataRecord.getId()+")";
              actionTitle  = "Insert Page Break";
            }
              // Delete link followed by the record position, which also opens the manage popup.
              buffer.append("<TD ALIGN=LEFT NOWRAP"+indexColor+"><A HREF=\""+actionDelete+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
              buffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=100%"+indexColor+">&nbsp;<A NAME=\"index"+recordIndex+"\"></A><A HREF=\""+actionShow+"\" TITLE=\""+actionTitle+"\">"+recordIndex+"</A></TD>");
            buffer.append("</TR></TABLE>");
          buffer.append("</TD>");

          // The request's test cell holds the index link and a second link whose space acts as a
          // colored swatch for the failure action.
          if (dataRecord.getDataType()==10) {
            String httpRequestResponseTestIndexStyle = "";
            String httpRequestResponseTestIndexTitle = "";
            // populate css hilite ...
            if (dataRecord.hasHttpContentTest()) {
              // Pink with a content test whose failure action is not 1, yellow for action 1, no
              // color without a test; underline is removed in every case.
              httpRequestResponseTestIndexStyle = " style=\"background-color:#EEA9A9; text-decoration:none\"";
              httpRequestResponseTestIndexTitle = "Failure Action: Abort Loop &gt;&gt; Next Loop";

              // failure action 1 = none
              if (dataRecord.getHttpContentTest().getFailureAction()==1) {
                httpRequestResponseTestIndexStyle = " style=\"background-color:#FCF398; text-decoration:none\"";
                httpRequestResponseTestIndexTitle = "Failure Action: None - Continue Loop";
              }
            } else {
              httpRequestResponseTestIndexStyle = " style=\"text-decoration:none\"";
            }
            // Both links open the same content-test popup with the record id and display position.
            String href = "javascript:PopupModifyContentTest(\'?id="+dataRecord.getId()+"&displayIndex="+recordIndex+"&calledFromMainRecorderIframe=1\')";
            buffer.append("<TD ALIGN=RIGHT>&nbsp;[<A HREF=\""+href+"\" TITLE=\"Modify Response Verification &amp; Failure Action\">"
              + httpRequestResponseTestIndex+"</A>]"
              + "&nbsp;<A HREF=\""+href+"\" TITLE=\""+httpRequestResponseTestIndexTitle+"\""+httpRequestResponseTestIndexStyle+">&nbsp;</A>"
              + "</TD>\r\n");
          }
          else {
            // Page breaks show a plain bracketed index.
            buffer.append("<TD ALIGN=RIGHT>&nbsp;[" + httpRequestResponseTestIndex + "]&nbsp;&nbsp;</TD>\r\n");
          }
        }

        // check if new page
        // this is needed for the
        // page summary
        if (dataRecord.hasHttpRequest()) {
          // get earliest date if not set yet ...
          if (pageFirstRequestTime==null) {
            // The first record with a request after a page break fixes the page start time; its
            // Offset cell shows 0.00 sec.
            pageFirstRequestTime = dataRecord.getHttpRequest().getRequestStartDate();

            // display starting time
            if (collapsed==false) {
              // Written only when expanded, though the scan below runs either way.
              buffer.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;"+formatDeltaTime(0f)+" sec&nbsp;</TD>\r\n");
            }

            // determine latest response time of this page
            int maxIndex = recordIndex;
            // Scans forward from this record up to and including the next page break, keeping the
            // latest response end date, hidden records included; e.g. ends at .300 and .900 give
            // .900.
            while ((maxIndex<recordedProxyData.size())) {
              ProxyDataRecord testRecord = (ProxyDataRecord) recordedProxyData.elementAt(maxIndex);
              // check if http request has response
              if ((testRecord.hasHttpResponse())&&(testRecord.getHttpResponse().getResponseEndDate()!=null)) {
                if (pageLastResponseTime==null) {
                  pageLastResponseTime   = testRecord.getHttpResponse().getResponseEndDate();
                }
                else {
                  // get later end date ...
                  if (testRecord.getHttpResponse().getResponseEndDate().getTime()>pageLastResponseTime.getTime()) {
                    pageLastResponseTime   = testRecord.getHttpResponse().getResponseEndDate();
                  }
                }

              }
              // check if page break reached
              if (testRecord.getDataType()==2) {
                // break out of loop here ...
                break;
              }
              // Stops at the end of the vector when no further page break follows.
              maxIndex++;
            }

          } 
          else {
            // calculate time delta to first request
            long dateDiff = dataRecord.getHttpRequest().getRequestStartDate().getTime()-pageFirstRequestTime.getTime();
            if (collapsed==false) {
              // Offset is seconds since the page's first request start, e.g. a start 1250 ms later
              // shows "1.25 sec"; earlier starts show "---".
              float deltaTime = dateDiff/1000f;
              // write something only if time difference is not negative
              if (deltaTime>=0f) {
                buffer.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;"+formatDeltaTime(deltaTime)+" sec&nbsp;</TD>\r\n");
              }
              else {
                buffer.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;---"+" sec&nbsp;</TD>\r\n");
              }
            }
          }

        } 
        else {
          if (collapsed==false || dataRecord.getDataType()==2) {
            // Records without a request, such as page breaks, get a 50-pixel filler in the Offset
            // column.
            buffer.append("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=50 HEIGHT=1></TD>\r\n");
          }
        }

        // check data type
        //
        // info will be displayed here
        switch(dataRecord.getDataType()) {
          // page break data
          case 2    : 
            //
            // page break data record
            // 

            // separate pages with a bar ...
            HttpPageBreak pageBreak = dataRecord.getHttpPageBreak();

            // sort inner loops here ...
            PageBreakActionInnerLoop[] innerLoopRecords = pageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
            // Loops are sorted by their start and end pages in reverse, using the record vector to
            // resolve positions, before being listed in the header.
            PageBreakActionSortWithRecordVector sorter = new PageBreakActionSortWithRecordVector(recordedProxyData);
            // Sorting only affects this header listing; the stack already received the loops
            // above.
            sorter.sortByStartPageEndPageNumberReverse(innerLoopRecords);

            // get collapse status
            collapsed = proxyCmd.isCollapsedPageBreak(recordIndex);

            // get recorder url here again for collapse links
            String recorderUrl2 = "/syteto/webadmininterface/MainRecorderIframeWeblet"+"?viewMode="+encodeUrlParam(viewMode)+"&filterBinary="+booleanToInt(filterBinary)+"&filterCache="+booleanToInt(filterCache)+"&filterError="+booleanToInt(filterError)+"&filterNoRedirections="+booleanToInt(filterNoRedirections)+"&filterNoHtmlText="+booleanToInt(filterNoHtmlText)+"&filterHost="+encodeUrlParam(filterHost);

            // Without a key the collapse links point to KeyNotValidWeblet, with collapse and
            // cIndex appended after noHtmlPageHeader.
            if (key==null) {
              // load weblet to show that the key is not valid
              recorderUrl2 = "/syteto/webadmininterface/KeyNotValidWeblet" + "?noHtmlPageHeader=1";
            }   

            // get collapse link, add comment behind ...
            String collapseLink = "";
            // Minus link collapses with collapse=1, plus link expands with collapse=0; both carry
            // this record index and reload only the iframe.
            if (collapsed==false) {
              // minus link
              collapseLink = "<A HREF=\""+recorderUrl2+"&collapse=1&cIndex="+recordIndex+"\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_MINUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Collapse Page\"></A>";
            }
            else {
              // plus icon
              collapseLink = "<A HREF=\""+recorderUrl2+"&collapse=0&cIndex="+recordIndex+"\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_PLUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Expand Page\"></A>";
            }

            // reset page summary info for the next page (if any)
            pageFirstRequestTime   = null;
            // Totals reset at each break, so the next summary covers only the requests between
            // this break and the next.
            pageLastResponseTime   = null;
            pageTotalReceivedBytes = 0;
            pageTotalRequests      = 0;

            // count pages
            pageCount++;

            // The header cell spans four columns and holds a nested table: collapse link,
            // screenshot button, title, then inner loops.
            buffer.append("<TD COLSPAN=4 NOWRAP BGCOLOR=#A0A0A0>");
            buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
              buffer.append("<TD>&nbsp;</TD>");
              buffer.append("<TD VALIGN=CENTER>"+collapseLink+"</TD>");
              buffer.append("<TD>&nbsp;</TD>");

              // insert screenshot button
              if (sameHost) {
                // Empty icon when no screenshot is stored, full icon otherwise; both open the same
                // popup with page id and page number.
                if (pageBreak.getScreenshotImage()==null) {
                  buffer.append("<TD><A HREF=\"javascript:PopupWindowPageBreakScreenshot(\'?pageId="+dataRecord.getId()+"&pageNr="+pageCount+"\')\" TITLE=\"Add Screenshot\"><IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotEmpty11x11.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
                } else {
                  buffer.append("<TD><A HREF=\"javascript:PopupWindowPageBreakScreenshot(\'?pageId="+dataRecord.getId()+"&pageNr="+pageCount+"\')\" TITLE=\"Modify Screenshot\"><IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotFull11x11.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
                }
              } else {
                // insert spacer
                buffer.append("<TD>&nbsp;</TD>");
              }

              // this formats the info text of the pages ...
              String thinkTimeSeconds = "";
              // handle var name ...
              if (pageBreak.getDelaySecondsVarName()==null) {
                // Whole seconds by integer division, with singular wording for 1000 to 1999 ms and
                // "seconds" otherwise, including 0.
                thinkTimeSeconds = ""+pageBreak.getDelayMillis()/1000L;
                // get grammar right!
                if (pageBreak.getDelayMillis()/1000L == 1) {
                  thinkTimeSeconds += " second";
                } else {
                  thinkTimeSeconds += " seconds";
                }

              } else {
                // A variable think time is shown as "{$name} seconds".
                thinkTimeSeconds = "{$"+pageBreak.getDelaySecondsVarName()+"}";
                thinkTimeSeconds += " seconds";               
              }

              // check maxAcceptableResponseTime
              String maxAcceptable = "---";
              // Negative means unset and shows "---".
              if (dataRecord.getMaxAcceptableResponseTime() >= 0) {
                maxAcceptable = Lib.formatLong(dataRecord.getMaxAcceptableResponseTime());
              }

              // The comment passes through SssiGetDataRecordDetails.htmlToHtml; both time links
              // open the manage popup for this record position.
              buffer.append("<TD NOWRAP VALIGN=CENTER HEIGHT=18>&nbsp;&nbsp;"
                +"<B>Page #"+pageCount+": "+SssiGetDataRecordDetails.htmlToHtml(pageBreak.getComment(),false)+"</B>" 
                +"&nbsp;&nbsp;&nbsp;&nbsp;"
                +"<SPAN style=\"background-color:#96B3DE\">"
                +"&nbsp;User's think time:&nbsp;"
                +"<A HREF=\"javascript:PopupWindowManageItem("+recordIndex+")\" TITLE=\"Modify Page Break\">"
                +thinkTimeSeconds+"</A>"
                +"&nbsp;&nbsp;&plusmn;"+pageBreak.getRandomization()+"%&nbsp;"
                +"</SPAN>"
                +"&nbsp;<SPAN style=\"background-color:#96B3DE\">"
                +"&nbsp;Max. acceptable response time: <A HREF=\"javascript:PopupWindowManageItem("+recordIndex+")\" TITLE=\"Modify Page Break\">"+maxAcceptable+" ms</A>&nbsp;"
                +"</SPAN>"
                +"</TD>");

              // display inserted loops here ...
              for (int actionIndex=0; actionIndex<innerLoopRecords.length; actionIndex++) {
                // Each loop link identifies the loop by its unique key within this page break.
                String params="?index="+recordIndex+"&action=modifyInnerLoop&uniqueKey="+innerLoopRecords[actionIndex].getUniqueKey();

                // spacer
                buffer.append("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=20 HEIGHT=10></TD>");
                // insert picture
                buffer.append("<TD NOWRAP><A HREF=\"javascript:PopupWindowManageItemDetail('"+params+"')\" TITLE=\"Modify or Delete Inner Loop\"><IMG SRC=\"/syteto/webadmininterface/htdocs/loopBlue.gif\" BORDER=0></A></TD>");
                // insert text
                buffer.append("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(innerLoopRecords[actionIndex].getLoopDescription())+"</TD>");
                // display fixed overall count (loop type 1) ...
                if (innerLoopRecords[actionIndex].getLoopType()==1) {
                  // Loop type 1 shows a fixed count, "iteration" for 1 and "iterations" otherwise.
                  buffer.append("<TD NOWRAP>&nbsp;-&nbsp;<A HREF=\"javascript:PopupWindowManageItemDetail('"+params+"')\" TITLE=\"Modify or Delete Inner Loop\">"+innerLoopRecords[actionIndex].getFixedIterationsCount()+"</A>&nbsp;"+"iteration");
                  if (innerLoopRecords[actionIndex].getFixedIterationsCount()!=1)
                    buffer.append("s");
                  buffer.append("</TD>");
                }
                // display var iterations (loop type 2) ...
                if (innerLoopRecords[actionIndex].getLoopType()==2) {
                  // Loop type 2 shows the count as a "{$name}" variable.
                  buffer.append("<TD NOWRAP>&nbsp;-&nbsp;<A HREF=\"javascript:PopupWindowManageItemDetail('"+params+"')\" TITLE=\"Modify or Delete Inner Loop\">"+"{$"+innerLoopRecords[actionIndex].getVarIterationsVarName()+"}"+"</A>&nbsp;iterations</TD>");
                }
                if (innerLoopRecords[actionIndex].isEnablePacing()==true) {
                  // Pacing-enabled loops get a "[pacing]" tag.
                  buffer.append("<TD NOWRAP>&nbsp;[pacing]</TD>");
                }
              }

            buffer.append("</TR>");
            buffer.append("</TABLE>");
            buffer.append("</TD>\r\n");

            // Page header rows are closed regardless of collapse, so collapsed pages keep their
            // title.
            buffer.append("</TR>\r\n");

            // check if shown
            if (collapsed==false) {
              // draw headline
              buffer.append("<TR BGCOLOR=#CCCCCC>\r\n");

              // display cell headlines
              buffer.append(displayInnerLoops(innerLoops));
              // Seven titles follow the loop cell; the summary row's colspans (3+1+1+1+1) also add
              // up to seven, placing Total under Item to Offset and the time under Position.
              buffer.append("<TD NOWRAP>&nbsp;<B>Item</B></TD>");
              buffer.append("<TD NOWRAP>&nbsp;<B>Test</B></TD>");
              buffer.append("<TD NOWRAP>&nbsp;<B>Offset</B>&nbsp;</TD>");
              buffer.append("<TD NOWRAP>&nbsp;<B>Position</B>&nbsp;</TD>");
              buffer.append("<TD NOWRAP>&nbsp;<B>Content Size</B>&nbsp;</TD>");
              buffer.append("<TD NOWRAP>&nbsp;<B>Time</B>&nbsp;</TD>");         
              buffer.append("<TD NOWRAP>&nbsp;<B>HTTP Request</B>&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;<B>HTTP Response</B></TD>");
            }
            // After the header, rows of this page use the collapsed state fetched above.
            break;

          //
          // http request / response
          //
          case 10    : 
            // get times needed for graphical TimeDelta display next ...
            Date httpReqTime = null;
            // Both dates stay null when the record lacks the corresponding part.
            Date httpResTime = null;
            if (dataRecord.hasHttpRequest()) {
              httpReqTime = dataRecord.getHttpRequest().getRequestStartDate();
            }
            if (dataRecord.hasHttpResponse()) {
              httpResTime = dataRecord.getHttpResponse().getResponseEndDate();
            }

            // insert time delta
            if ((pageFirstRequestTime==null)||(pageLastResponseTime==null)||(httpReqTime==null)||(httpResTime==null)) {
              // The timing graphic needs the page's first request and last response and this
              // record's own request and response dates; with any missing, the cell stays empty.
              if (collapsed==false) {
                buffer.append("<TD>&nbsp;</TD>\r\n");
              }
            } 
            else {
              // create image ...
              DataRecordOverviewGraphic deltaTime = new DataRecordOverviewGraphic(pageFirstRequestTime,pageLastResponseTime,httpReqTime,httpResTime);
              // create link
              String srcDetailLink2 = "javascript:PopupDataRecordTimes(\'?displayIndex="+recordIndex+"&timeOffset="+(httpReqTime.getTime()-pageFirstRequestTime.getTime())+"\')";
              // The popup link passes the start offset in milliseconds, e.g. a request 400 ms
              // after the page's first shows timeOffset=400.
              if (collapsed==false) {
                buffer.append("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>&nbsp;</TD><TD>"+deltaTime.getGraphic(srcDetailLink2)+"</TD><TD>&nbsp;</TD></TR></TABLE></TD>\r\n");
              }
            }

            //--------------------------------------------------------------
            // content size
            //--------------------------------------------------------------
            if (dataRecord.hasHttpResponse()) {
              // -1 marks an unknown request length; a negative response length is printed as
              // "---".
              int reqLength = -1;
              // request size
              if (dataRecord.hasHttpRequest()) {
                reqLength = dataRecord.getHttpRequest().getContentLength();
              }
              // response size
              long resLength = dataRecord.getHttpResponse().getContentLength();
              if (collapsed==false) {
                buffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;");
                if (reqLength>=0) {
                  // Shown as "request + response bytes", e.g. 512 and 2048 give "512 + 2,048
                  // bytes" subject to Lib formatting; an unknown request length omits the first
                  // part.
                  buffer.append(Lib.formatInt(reqLength)+"&nbsp;+&nbsp;");
                }
                if (resLength>=0L) {
                  buffer.append(Lib.formatLong(resLength));
                } else {
                  buffer.append("---");
                }
                buffer.append("&nbsp;bytes&nbsp;</TD>\r\n");
              }
              // Only positive lengths go into the page total, and this happens even for collapsed
              // pages so their summary stays correct.
              if (reqLength>0) {
                pageTotalReceivedBytes += reqLength;
              }
              if (resLength>0L) {
                pageTotalReceivedBytes += resLength;
              }
            } else {
              if (collapsed==false) {
                buffer.append("<TD>&nbsp;</TD>\r\n");
              }
            }

            //--------------------------------------------------------------
            // duration
            //--------------------------------------------------------------
            if ((httpReqTime!=null)&&(httpResTime!=null)) {
              // calculate time
              long diffTime = httpResTime.getTime() - httpReqTime.getTime();
              // display response time
              if (collapsed==false) {
                // Duration is response end minus request start in milliseconds.
                buffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(diffTime)+" ms&nbsp;</TD>\r\n");
              }

            } else {
              if (collapsed==false) {
                buffer.append("<TD>&nbsp;</TD>\r\n");
              }
            }

            // The request/response cell opens only for expanded pages.
            if (collapsed==false) {
              buffer.append("<TD NOWRAP>");
            }

            //--------------------------------------------------------------
            // request
            //--------------------------------------------------------------

            // request URL
            if (dataRecord.hasHttpRequest()) {
              // count request
              pageTotalRequests++;

              // get header data
              syteto.proxysniffer.HttpRequest httpReq = dataRecord.getHttpRequest();

              // request time
              Date requestTime = httpReq.getRequestStartDate();

              // link to request details
              String srcDetailLink = "javascript:PopupWindowItemDetails(\'?displayIndex="+recordIndex+"\')";

              // insert response icon
              if (collapsed==false) {
                // Request count is raised above for every request, collapsed or not; the display
                // parts below are skipped when collapsed.
                buffer.append(getResponseImage(dataRecord, srcDetailLink));
              }
              // insert GET, POST
              if (collapsed==false) {
                // Methods under four characters are padded with spaces.
                String method = httpReq.getHttpMethod();
                // fill string with blanks ...
                while (method.length()<4) method += " ";
                buffer.append("<SPAN style=\"vertical-align:text-top;\">"+method+"</SPAN>");
              }
              
              if (collapsed == false) {
                // Unlike the compact view, the full URL is shown untruncated, escaped.
                buffer.append(" ");
                // insert link
                buffer.append("<A HREF=\""+srcDetailLink+"\" style=\"vertical-align:text-top;\" TITLE=\"Request & Response Details ... / Var Handler\">");
                // insert URL
                buffer.append(Lib.toHtmlText(httpReq.getUrl()));
                // insert matching tag
                buffer.append("</A>");                    
              }                    

            } else {
              if (collapsed==false) {
                // Placeholder for records without request data.
                buffer.append("[--- no http request data ---]");
              }
            }

            //--------------------------------------------------------------
            // response
            //--------------------------------------------------------------

            if (collapsed==false) {
              // Arrow separating the request part from the response part.
              buffer.append("&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;");
            }

            // response data
            if (dataRecord.hasHttpResponse()) {
              HttpResponse httpRes = dataRecord.getHttpResponse();
              // response end time
              Date responseTime = httpRes.getResponseEndDate();
              if (collapsed==false) {
                // display status code
                buffer.append(httpRes.getStatus());
                // print human readable status text
                String statusText = httpRes.getStatusText();
                // Status text is appended in parentheses when present, escaped.
                if (statusText!=null) {
                  buffer.append(" ("+Lib.toHtmlText(statusText)+")");
                }
              }
              if (collapsed==false) {
                buffer.append("&nbsp;&nbsp;");
                String contentType = httpRes.getContentType();
                if (contentType!=null) {
                  // Content type is escaped here, with a placeholder when absent.
                  buffer.append(Lib.toHtmlText(contentType));
                } else {
                  buffer.append("-- no content type --");
                } 
              }
            } else {
              if (collapsed==false) {
                buffer.append("[-- no http response data --]");
              }
            }

            if (collapsed==false) {
              // Closes the request/response cell opened for expanded pages.
              buffer.append("</TD>\r\n");
            }
            break;

          // Records neither type 2 nor 10 get a placeholder cell when expanded.
          default :
            if (collapsed==false) {
              // print out message saying something's wrong here ....
              buffer.append("<TD COLSPAN=4 NOWRAP>[-- invalid data --]</TD>\r\n");
            }

        }

        // close row
        if (collapsed==false) {
          // The row is closed only when it was opened.
          buffer.append("</TR>\r\n");
        }

        // check if this page is done ...
        // write summary at the end ...
        if (recordIndex<recordedProxyData.size()-1) {
          // check next record
          ProxyDataRecord nextDataRecord = (ProxyDataRecord) recordedProxyData.elementAt(recordIndex+1);
          // The summary and blank separator are written before the next page break begins.
          if (nextDataRecord.getDataType()==2) {
            // The last record also gets a summary unless it is itself a page break, so a trailing
            // empty page has none.
            buffer.append(insertPageSummary(pageFirstRequestTime,pageLastResponseTime,pageTotalReceivedBytes,pageTotalRequests,innerLoops,currentPageBreakId));
            // addend this line
            buffer.append("<TR>"+displayInnerLoops(innerLoops)+"<TD COLSPAN=7>&nbsp;</TD></TR>\r\n");
          }
        }

        // check if this is last record => add summary line ...
        if (recordIndex==recordedProxyData.size()-1) {
          // is this a page break?
          if (dataRecord.getDataType()!=2) {
            // add summary line with http record count and total bytes received from server ..
            buffer.append(insertPageSummary(pageFirstRequestTime,pageLastResponseTime,pageTotalReceivedBytes,pageTotalRequests,innerLoops,currentPageBreakId));
          }
        }

      }
    }

    // close table
    buffer.append("</TABLE>\r\n");
    // Closes both tables opened before the loop.
    buffer.append("</TD></TR></TABLE>\r\n");

    // return HTML buffer content
    return buffer.toString();
  }

  /**
   * Returns exactly one table cell, so rows with and without active loops keep the same column
   * count.
   */
  private static String displayInnerLoops(InnerLoopStack innerLoops) {
    // get color list and display all colors
    ServerImageColor[] colors = innerLoops.getColorList();

    // check if list is empty, no color to show...
    if (colors.length==0) {
      // With no loops, a 1x1 filler on the user's background color.
      return "<TD BGCOLOR=\"#"+innerLoops.getUserBgColor()+"\"><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD>";
    } 

    // display colors
    StringBuffer buffer = new StringBuffer();

    // display colors with background color
    buffer.append("<TD NOWRAP BGCOLOR=\"#"+innerLoops.getUserBgColor()+"\" VALIGN=CENTER>");
      buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 HEIGHT=\"100%\"><TR>");
        for (int i=0; i<colors.length; i++) {
          // Each entry in the color list adds a 2x17 bar and a 2-pixel gap, so two active loops
          // draw two bars; the bars do not take the entry's color.
          buffer.append("<TD NOWRAP VALIGN=CENTER ALIGN=CENTER><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=2 HEIGHT=17></TD><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=2 HEIGHT=1></TD>");
        }
      buffer.append("</TR></TABLE>");
    buffer.append("</TD>");

    // Returns the nested table wrapped in one cell.
    return buffer.toString();
  }

  /**
   * Writes a summary row only when both page dates are known; markPosition is called either way so
   * the stack knows where the next page begins.
   */
  private static String insertPageSummary(Date pageFirstRequestTime, Date pageLastResponseTime, long pageTotalReceivedBytes, long pageTotalRequests, InnerLoopStack innerLoops, long currentPageBreakId) {
    // create buffer
    StringBuffer buffer = new StringBuffer(256);

    // page summary, transfer rate
    float kbytesPerSecond = -1f;
    // calculate local values
    if ((pageFirstRequestTime!=null)&&(pageLastResponseTime!=null)) {
      // calculate kbytes/second (bytes per millisecond)
      if (pageTotalReceivedBytes>0L) {
        // Bytes per millisecond are shown as kbytes/sec, e.g. 51200 bytes over 2000 ms give 25.6;
        // with no bytes the rate stays -1 and is omitted.
        float millis = (pageLastResponseTime.getTime() - pageFirstRequestTime.getTime());
        kbytesPerSecond = (float)pageTotalReceivedBytes / millis;
      }
      // display data
      long kbytes = pageTotalReceivedBytes;
      // init buffer for string concatenation
      buffer.append("<TR>");
      // display colors
      buffer.append(displayInnerLoops(innerLoops));
      buffer.append("<TD COLSPAN=3 NOWRAP>&nbsp;<B>Total:</B>&nbsp;</TD>");
      // Page duration runs from the first request start to the latest response end found by the
      // forward scan.
      String timeString = formatDeltaTime((pageLastResponseTime.getTime()-pageFirstRequestTime.getTime())/1000f)+" sec";
      buffer.append("<TD NOWRAP>&nbsp;<B>"+timeString+"</B>&nbsp;</TD>");
      // The byte total includes both request and response lengths.
      buffer.append("<TD NOWRAP>&nbsp;<B>"+Lib.formatLong(kbytes)+" bytes</B>&nbsp;</TD>");
      buffer.append("<TD>&nbsp;</TD>");
      // display kbytes/sec as well ....
      String reqInfo = "Requests";
      // Singular label for exactly one request.
      if (pageTotalRequests==1L) {
        reqInfo ="Request";
      }
      buffer.append("<TD NOWRAP>&nbsp;<B>"+Lib.formatLong(pageTotalRequests)+" "+reqInfo);
      // The rate is appended only when positive.
      if (kbytesPerSecond>0f) {
        buffer.append("  , "+formatDeltaTime(kbytesPerSecond)+" kbytes/sec");
      }
      buffer.append("</B>&nbsp;</TD>");
      // Both branches leave the stack marked at the current page break.
      buffer.append("</TR>\r\n");
    }
    // mark position for the inner loops of the next page
    innerLoops.markPosition(currentPageBreakId);

    // return value
    return buffer.toString();
  }

  /**
   * Always prints two decimals with the default locale's decimal separator, e.g. 1.5 gives "1.50"
   * and 0 gives "0.00"; the grouping separator comes from ProxySnifferSettings.
   */
  private static String formatDeltaTime(float number) {
    // format number here
    DecimalFormatSymbols sep = new DecimalFormatSymbols();
    sep.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
    // 2 decimals
    final DecimalFormat df = new DecimalFormat("###0.00", sep);
    // return string
    return df.format(number);
  }

  /**
   * The surrounding spaces let the result follow VALUE="1" directly inside the INPUT tag.
   */
  private static String checked(boolean flag) {
    if (flag==false) {
      return "";
    }
    return " CHECKED ";
  }

  /**
   * Returns an icon inside the details link for request records and an empty string for other
   * types. Checks run in order: non-executable, missing response, error status, redirect, then
   * content type.
   */
  private static String getResponseImage(ProxyDataRecord dataRecord, String srcDetailLink) {
    // only for http request / response records (10)
    if (dataRecord.getDataType()!=10) 
      return "";

    // start HTML code
    StringBuffer buffer = new StringBuffer(128);
    // Opens the link; the image source is appended next and the tag closed at the end.
    buffer.append("&nbsp;<A HREF=\""+srcDetailLink+"\">");

    // analyze request/response data here
    buffer.append("<IMG SRC=\"");
    // at first check if marked as not executable
    if (dataRecord.isMarkedAsNonexecutable()==true) {
      // The non-executable marker wins over every response state.
      buffer.append(SPECIAL_OPTION);
    } 
    else {
      // check if HTTP response exists ...
      if (dataRecord.hasHttpResponse()==false) {
        buffer.append(RESPONSE_ERROR);
      } 
      else {
        // check response code
        int status = dataRecord.getHttpResponse().getStatus();
        // check for errors
        if ((status<100)||(status>=400)) {
          // Status below 100 or 400 and above counts as an error, e.g. 0 or 404.
          buffer.append(RESPONSE_ERROR);
        } 
        else {
          // 300 == redirect
          if ((status>=300)&&(status<400)) {
            // 300 to 399 shows the redirect icon.
            buffer.append(RESPONSE_REDIRECT);
          } 
          else {
            // get the content type information
            String contentType = dataRecord.getHttpResponse().getContentType();
            // all done when contentType is null
            if (contentType==null) {
              // A 1xx or 2xx response without content type gets the generic icon.
              buffer.append(RESPONSE_ANY);
            } 
            else {
              // TEXT of some sort?
              if (contentType.startsWith("TEXT")) {
                // check if text
                if (contentType.startsWith("TEXT/HTML")) {
                  // Prefix checks are case-sensitive against upper-case text, so "TEXT/HTML;
                  // charset=..." gives the HTML icon and other "TEXT..." types the text icon.
                  buffer.append(RESPONSE_HTML);
                } 
                else {
                  // other text here ...
                  buffer.append(RESPONSE_TEXT);
                }
              } 
              else {
                // check for image ...
                if ((contentType.startsWith("IMAGE"))||(contentType.indexOf("SHOCKWAVE")>=0)||(dataRecord.getHttpRequest().getPlainFile().endsWith(".swf"))) {
                  // Images, types containing "SHOCKWAVE" or requests for a file ending in ".swf"
                  // get the image icon.
                  buffer.append(RESPONSE_IMAGE);
                } 
                else {
                  // checking for javascript here ...
                  if (contentType.indexOf("JAVASCRIPT")>=0) {
                    // Types containing "JAVASCRIPT", e.g. "APPLICATION/X-JAVASCRIPT", share the
                    // text icon.
                    buffer.append(RESPONSE_TEXT);
                  } 
                  else {
                    // any other content
                    buffer.append(RESPONSE_ANY);
                  }
                }
              }
            }
          }
        }
      }
    }
    // Closes the IMG tag with a fixed 19x14 size and the details title.
    buffer.append("\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Request & Response Details ... / Var Handler\">");
      // close link
    buffer.append("</A>");

    // return HTML code
    return buffer.toString();
  }

  // encodes a value for use as URL query parameter
  private static String encodeUrlParam(String value) throws UnsupportedEncodingException {
    // String.valueOf turns null into "null" before encoding; UTF-8 encoding turns spaces into "+",
    // e.g. "my host" becomes "my+host".
    return URLEncoder.encode(String.valueOf(value), "UTF-8");
  }

  // boolean to int
  private static int booleanToInt(boolean b) {
    if (b) {
      // 1 and 0 are the values the iframe URL uses for the filter flags.
      return 1;
    }
    return 0;
  }
}
