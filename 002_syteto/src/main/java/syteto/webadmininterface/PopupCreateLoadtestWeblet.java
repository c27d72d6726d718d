/*
 * Serves the web admin popup that collects the options for generating a load test program, checks
 * the entered class name, and then offers the generated program for download, display and saving.
 * The single entry point, execute, branches on the request parameter action. An empty value or
 * retry renders the options form, createProgram validates the input and renders the result page,
 * and any other value echoes the submitted parameters. Option values carry over between visits
 * through the shared WebAdminHashtable: a successful createProgram writes them, and a form opened
 * with an empty action reads them back. The form, result and error pages are framed by htmlHeader,
 * which opens an outer layout table and leaves its content cell open, and htmlFooter, which closes
 * it, so the two are called as a pair around each page body.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;


/**
 * WebletInterface Implementation: popup menu to configure, generate and save a load test program.
 */
public class PopupCreateLoadtestWeblet implements HttpdWebletInterface {


 /**
  * Holds no per-instance state; execute reads everything it needs from the request, the static
  * settings and WebAdminHashtable.
  */
 public PopupCreateLoadtestWeblet() {
 }


 //---------------------------------------------------------------------------


 private static String IMG_WHITE = 
                "/syteto/webadmininterface/htdocs/FFFFFF.gif";
 /**
  * Used as a sized spacer throughout the pages: its WIDTH and HEIGHT attributes set the gap, for
  * example WIDTH=42 HEIGHT=1 between the directory tree iframe and the link column.
  */
 private static String IMG_TRANSP = 
                "/syteto/webadmininterface/htdocs/XXXXXX.gif";
 /**
  * Spacer drawn inside the left column of htmlHeader, with heights of 8 and 9 pixels separating
  * the logo from the edition label below it.
  */
 private static String IMG_BLACK = 
                "/syteto/webadmininterface/htdocs/000000.gif";
 private static String ARROW_BLUE_LEFT = 
                "/syteto/webadmininterface/htdocs/arrowBlueLeft.gif";
 private static String ARROW_BLUE_WHITE_BLINK_RIGHT = 
                "/syteto/webadmininterface/htdocs/arrowBlueWhiteBlinkRight.gif";
 /**
  * Drawn at 141 by 119 pixels at the top of the left column in htmlHeader.
  */
 private static String ZEBRA_LOGO = 
                "/syteto/webadmininterface/htdocs/ZebraLogoFischerBlack.gif";




 //---------------------------------------------------------------------------


 public void execute(HttpRequest request, HttpResponse response, HttpdProperties prop) 
       throws Exception 
 {



    // The form branch calls isSslEnabled and isOnlyDemo on this key, so a null key ends the
    // request here with a license message inside the normal header and footer. htmlHeader accepts
    // a null key and then falls back to its HTTP(S) title.
    Key key = ProxySnifferSettings.key;
    if (key == null) {
       htmlHeader(request,response,key,null);
       response.println("<B>Invalid GUI License Key</B>");
       htmlFooter(response);
       return;
    }


    // action selects the page: empty on first opening, retry when coming back from the result or
    // error page, and createProgram when the form is submitted. The code calls methods on this
    // result without a null check, here and in the trim calls below.
    String action = request.getParameterString("action");


    // --- get more request parameters ...
 
    String classname = request.getParameterString("classname").trim();


    // The code treats -1 as "not submitted" and substitutes a default. Content test codes 0, 1 and
    // 2 match the three select options rendered in the form, with 0 first.
    int selectContentTest = request.getParameterAsInt("selectContentTest");
    if (selectContentTest == -1) selectContentTest = 0; // default


    // Codes 1, 2 and 3 correspond to the OS default, ISO-8859-1 and UTF-8 options in the form.
    int selectCharEncoding = request.getParameterAsInt("selectCharEncoding");
    if (selectCharEncoding == -1) selectCharEncoding = 2;   // default: ISO-8859-1


    // The value is a byte threshold matching the select options 0, 1024, 2048, 4096 and 8192,
    // where 0 is labelled "always".
    int selectExtXMLandSOAPrequestSize = request.getParameterAsInt("selectExtXMLandSOAPrequestSize");
    if (selectExtXMLandSOAPrequestSize == -1) selectExtXMLandSOAPrequestSize = 4096;   // default


    // Checkboxes are rendered with VALUE="1", and a browser does not send an unchecked box at all.
    // Each flag is therefore true only when its parameter parses to 1; an absent or different
    // value gives false.
    boolean useBasicAuthFile = (request.getParameterAsInt("useBasicAuthFile")==1) ? true : false;

    boolean addDigestSupport = (request.getParameterAsInt("addDigestSupport")==1) ? true : false;

    // Radio value 2 means per-user credentials from a file, and 1 means the common username and
    // password typed in the form.
    int digestSupportOption = request.getParameterAsInt("digestSupportOption");
    if (digestSupportOption == -1) digestSupportOption = 1; // default: common

    // Both credentials are trimmed, so leading or trailing spaces in a password are dropped before
    // the value is stored, forwarded in URLs or shown again.
    String digestUsername = request.getParameterString("digestUsername").trim();
    String digestPassword = request.getParameterString("digestPassword").trim();

    boolean addNtlmSupport = (request.getParameterAsInt("addNTLMsupport")==1) ? true : false;

    // No default is applied here, unlike the digest option. An absent value stays -1, no NTLM
    // option is marked selected, and the browser then shows the first option.
    int ntlmSupportOption = request.getParameterAsInt("ntlmSupportOption");

    boolean addKerberosSupport = (request.getParameterAsInt("addKerberosSupport")==1) ? true : false; 

    // Left at -1 when absent. For a demo key the form sends 1 through a hidden field instead of a
    // select.
    int kerberosSupportOption = request.getParameterAsInt("kerberosSupportOption");

    boolean addPkcs12Support = (request.getParameterAsInt("addPKCS12support")==1) ? true : false;

    // Left at -1 when absent. The form branch below replaces -1 with 1 when the PKCS#12 container
    // has an active item, and a hidden field sends 1 when the certificate row is not shown.
    int pkcs12SupportOption = request.getParameterAsInt("pkcs12SupportOption");


    boolean useNextProxyConfig = (request.getParameterAsInt("useNextProxyConfig")==1) ? true : false;


    // 0 stands for HTTP 1.0 and 1 for HTTP 1.1, matching the select options. The client scripts in
    // htmlHeader tie NTLM, Kerberos and keep-alive to version 1.1.
    int selectHttpProtocolVersion = request.getParameterAsInt("selectHttpProtocolVersion");
    if (selectHttpProtocolVersion == -1) selectHttpProtocolVersion = 1; // default: 1.1

    boolean allowKeepAlive = (request.getParameterAsInt("allowKeepAlive")==1) ? true : false;

    boolean stripReferer = (request.getParameterAsInt("stripReferer")==1) ? true : false;

    boolean acceptAll = (request.getParameterAsInt("acceptAll")==1) ? true : false;


    // On a first opening no checkbox was submitted, so these three flags would all read false;
    // they are switched on as defaults instead. The restore block below can still replace them
    // with values saved by an earlier createProgram.
    if (action.equalsIgnoreCase("")) {
       allowKeepAlive = true;
       stripReferer = true;
       acceptAll = true;
    }


    // Any value other than 1 or 2, including -1 for an absent parameter, makes the model be
    // derived from the recorded session instead of taken from the form.
    int codeStructureModel = request.getParameterAsInt("codeStructureModel"); // 1: small;  2: large
    if ((codeStructureModel != 1) && (codeStructureModel != 2)) {
       // calculate ...
       DisplayListCache displayListCache = new DisplayListCache();
       // Loads the session's cached display list so that its item count and page breaks can be
       // measured.
       displayListCache.getFromSession(request);
       // Starts from large and switches to small only for fewer than 220 items; the per-page check
       // below can switch it back. Example: 150 items give 1, and 300 items give 2.
       codeStructureModel = 2;
       if (displayListCache.getItemListSize() < 220) codeStructureModel = 1;
       if (codeStructureModel == 1) {
          int urlCallsPerPage = 0;
          DisplayListCacheItem[] pages = displayListCache.getItemListPageBreaks();
          // Finds the largest number of URL calls on any single page. Example: pages with 12, 40
          // and 7 URLs give 40, and the model returns to large when 40 exceeds
          // MAX_URL_CALLS_PER_SUBPAGE.
          for (int i=0; i<pages.length; i++) {
             long pageId = pages[i].getProxyDataRecord().getId();
             String[] contents = displayListCache.getUrlsOfPage(pageId);
             if (contents.length > urlCallsPerPage) urlCallsPerPage = contents.length;
          }
          if (urlCallsPerPage > ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) codeStructureModel = 2;
       } 
       // The derived model is written to WebAdminHashtable before the restore block runs. On a
       // first opening that block therefore reads back this value rather than one kept from an
       // earlier createProgram.
       WebAdminHashtable.setAttribute("createLoadtestCodeStructureModel", Integer.valueOf(codeStructureModel));
    }


    // Trimmed like the other texts. On a first opening it may be replaced by the stored
    // description or by the comment of the loaded dump.
    String testDescription = request.getParameterString("testDescription").trim();

    // Restores each option from WebAdminHashtable under the key createLoadtest followed by the
    // option name; a missing key leaves the request value or default in place. The casts expect
    // the types createProgram stores: Integer for codes, Boolean for flags and String for texts.
    if (action.equalsIgnoreCase("")) {     // get values from WebAdminHashtable

       Object obj = null;

       obj = WebAdminHashtable.getAttribute("createLoadtestSelectContentTest");
       if (obj != null) selectContentTest = ((Integer)obj).intValue() ; 

       obj = WebAdminHashtable.getAttribute("createLoadtestSelectCharEncoding");
       if (obj != null) selectCharEncoding = ((Integer)obj).intValue() ;

       obj = WebAdminHashtable.getAttribute("createLoadtestSelectExtXMLandSOAPrequestSize");
       if (obj != null) selectExtXMLandSOAPrequestSize = ((Integer)obj).intValue() ;

       obj = WebAdminHashtable.getAttribute("createLoadtestUseBasicAuthFile");
       if (obj != null) useBasicAuthFile = ((Boolean)obj).booleanValue();

       obj = WebAdminHashtable.getAttribute("createLoadtestAddDigestSupport");
       if (obj != null) addDigestSupport = ((Boolean)obj).booleanValue(); 

       obj = WebAdminHashtable.getAttribute("createLoadtestDigestSupportOption");
       if (obj != null) digestSupportOption = ((Integer)obj).intValue() ;   

       obj = WebAdminHashtable.getAttribute("createLoadtestDigestUsername");
       if (obj != null) digestUsername = new String( (String)obj );

       obj = WebAdminHashtable.getAttribute("createLoadtestDigestPassword");
       if (obj != null) digestPassword = new String( (String)obj );

       obj = WebAdminHashtable.getAttribute("createLoadtestAddNTLMsupport");
       if (obj != null) addNtlmSupport = ((Boolean)obj).booleanValue(); 

       obj = WebAdminHashtable.getAttribute("createLoadtestNtlmSupportOption");
       if (obj != null) ntlmSupportOption = ((Integer)obj).intValue() ; 

       obj = WebAdminHashtable.getAttribute("createLoadtestAddKerberosSupport");
       if (obj != null) addKerberosSupport = ((Boolean)obj).booleanValue(); 

       obj = WebAdminHashtable.getAttribute("createLoadtestKerberosSupportOption");
       if (obj != null) kerberosSupportOption = ((Integer)obj).intValue() ; 

       obj = WebAdminHashtable.getAttribute("createLoadtestAddPKCS12support");
       if (obj != null) addPkcs12Support = ((Boolean)obj).booleanValue();

       obj = WebAdminHashtable.getAttribute("createLoadtestPkcs12SupportOption");
       if (obj != null) pkcs12SupportOption = ((Integer)obj).intValue() ;


       obj = WebAdminHashtable.getAttribute("createLoadtestUseNextProxyConfig");
       if (obj != null) useNextProxyConfig = ((Boolean)obj).booleanValue(); 


       obj = WebAdminHashtable.getAttribute("createLoadtestSelectHttpProtocolVersion");
       if (obj != null) selectHttpProtocolVersion = ((Integer)obj).intValue() ;

       obj = WebAdminHashtable.getAttribute("createLoadtestAllowKeepAlive");
       if (obj != null) allowKeepAlive = ((Boolean)obj).booleanValue(); 

       obj = WebAdminHashtable.getAttribute("createLoadtestStripReferer");
       if (obj != null) stripReferer = ((Boolean)obj).booleanValue(); 

       obj = WebAdminHashtable.getAttribute("createLoadtestAcceptAll");
       if (obj != null) acceptAll = ((Boolean)obj).booleanValue();        

       obj = WebAdminHashtable.getAttribute("createLoadtestCodeStructureModel");
       if (obj != null) codeStructureModel = ((Integer)obj).intValue() ;


       obj = WebAdminHashtable.getAttribute("createLoadtestTestDescription");
       if (obj != null) testDescription = new String( (String)obj );


       // When the class name or the description is still empty, that field falls back to data of
       // the recording dump currently known to WebAdmin. A non-empty value is never overwritten.
       if ((classname.length() == 0) || (testDescription.length() == 0)) {

          ProxyDataDumpInfo pddi = WebAdmin.getProxyDataDumpInfo();

          // Suggests the dump file name as class name, cutting from the last dot when the name
          // ends in .prxdat. Example: session1.prxdat becomes session1; other names are kept
          // whole, including any dots.
          if ((classname.length() == 0) && (pddi.getFilename() != null)) {
             classname = new String(pddi.getFilename());
             if (classname.endsWith(".prxdat"))
                classname = classname.substring(0, classname.lastIndexOf("."));
          }      

          // The dump's comment becomes the suggested description only when neither a stored nor a
          // submitted description exists.
          if ((testDescription.length() == 0) && (pddi.getComment() != null))
             testDescription = new String(pddi.getComment());

       }


    }


    // Command channel to the admin host and port held statically by WebAdmin. The form branch uses
    // it to read the next-proxy, NTLM, Kerberos and PKCS#12 settings that decide the caption
    // highlighting.
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);


    // First opening and retry render the same form. With retry the values arrive in the query
    // string built by the createProgram branch, and the hashtable restore above does not run.
    if (action.equalsIgnoreCase("") || (action.equalsIgnoreCase("retry"))) {


       // These settings are read fresh on each rendering. Their isActive results decide whether
       // the proxy, NTLM and Kerberos captions get a help arrow.
       NextProxyConfig nextProxyConfig = proxyAdminNetCmd.getProxyRecoderSettings().getNextProxyConfig();
       NtlmConfig ntlmAuthentication = proxyAdminNetCmd.getNtlmAuthentication();  
       KerberosConfig kerberosConfig = proxyAdminNetCmd.getKerberosConfig();

       // The container stays null for keys without SSL and for demo keys. The certificate row
       // below is rendered under the same two conditions, so the container is not dereferenced
       // while null.
       PKCS12Container pkcs12Container = null;
       if (key.isSslEnabled()) {    
          if (! key.isOnlyDemo()) {
             pkcs12Container = proxyAdminNetCmd.getPkcs12Container();  
             // Preselects the common certificate when one is active and no option was submitted,
             // as on a first opening. A submitted option is kept.
             if (pkcs12Container.hasActiveItem() && (pkcs12SupportOption == -1)) {
                pkcs12SupportOption = 1;               // default: active PKCS#12 certificate
             }
          }
       }


       // No back URL is passed, so the header leaves out its Back button and uses the eight-cell
       // separator row.
       htmlHeader(request,response,key,null);


       // The form submits by GET to this same weblet, and the hidden action field routes the
       // submission into the createProgram branch.
       response.println("<FORM NAME=\"generateForm\" style=\"display: inline\" "
                              + "ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
       response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"createProgram\">");


       // =================================================================
       // === Load Test Program ===========================================
       // =================================================================


       response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD>");
       // The bordered outer table wraps an inner one so that a single border encloses the whole
       // section. The protocol and authentication sections use the same pattern.
       response.println("<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0>");


       // --- determine HTTP Request Summary ----------------


       DisplayListCache displayListCache = new DisplayListCache();
       displayListCache.getFromSession(request);
       // The summary counts come from the same display-list cache used for the code model. Each
       // label gets a plural s unless its count is exactly 1. Example: 1 gives "1 Item", while 0
       // and 5 give "0 Items" and "5 Items".
       int itemListSize = displayListCache.getItemListSize();
       String itemListSizeText = ""+itemListSize+" Item";
       if (itemListSize != 1) itemListSizeText = itemListSizeText + "s";


       // Page breaks are counted as pages, with the same pluralisation rule.
       int itemListPageBreakCount = displayListCache.getItemListPageBreakCount();
       String pageCountText = ""+itemListPageBreakCount+" Page";
       if (itemListPageBreakCount != 1) pageCountText = pageCountText + "s";


       // Builds text such as "3 HTTP/S Requests/Responses" for an SSL key, pluralising both nouns.
       // A count of 0 appends a red blinking warning that nothing was recorded.
       int itemListHttpDataCount = displayListCache.getItemListHttpDataCount();
       String httpReqResText = ""+itemListHttpDataCount;
       if (!key.isSslEnabled())
          httpReqResText = httpReqResText + " HTTP Request";
       else
          httpReqResText = httpReqResText + " HTTP/S Request";
       if (itemListHttpDataCount != 1) httpReqResText = httpReqResText + "s";
       httpReqResText = httpReqResText + "/Response";
       if (itemListHttpDataCount != 1) httpReqResText = httpReqResText + "s";
       if (itemListHttpDataCount == 0) 
          httpReqResText = httpReqResText + ":&nbsp;&nbsp;&nbsp;"   
             + "<FONT COLOR=\"RED\"><B style=\"text-decoration:blink\">Warning: No Data Recorded !</B></FONT>";


       response.println("<TR BGCOLOR=\"#FDD963\" "
                   + "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");   

       // The caption row reads, for example, "Load Test Program - 3 Items selected: 2 Pages - 5
       // HTTP Requests/Responses".
       response.println("<TD NOWRAP COLSPAN=4 HEIGHT=22>&nbsp;<B>Load Test Program</B>"
                            + " - "+itemListSizeText+" selected:&nbsp;&nbsp;"+pageCountText
                            + " - "+ httpReqResText + "</TD>");
       response.println("</TR>");   


       response.println("<TR>");
       response.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
       response.println("</TR>");   


       response.println("<TR>");   
       // captionText is called with enabled true, so the class name caption always gets the red
       // help arrow linking to the helpJavaClassName anchor.
       String text = "<B>Java&trade; Classname:</B>&nbsp;<FONT COLOR=RED>*</FONT>";
       response.println("<TD NOWRAP>"
         + captionText(text, true, 
                "Enter Name of Load Test Program. Click for Help on the Red Arrow", "helpJavaClassName")
                   + "</TD>");   
       // The value is HTML-escaped because it can come from a dump file name or a retry query
       // string. MAXLENGTH limits typed input to 24 characters.
       response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"classname\""
                       + " VALUE=\""+Lib.toHtmlText(classname)+"\" SIZE=24 MAXLENGTH=24></TD>");   


       response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>Java&trade; Code Model:</B></TD>");
       response.println("<TD NOWRAP ALIGN=RIGHT>");
       // Preselects the model that was submitted, derived or restored. selected adds the SELECTED
       // attribute only to the option whose value matches.
       response.println("&nbsp;<SELECT NAME=\"codeStructureModel\" SIZE=1>");  
       response.println("<OPTION VALUE=\"1\"" + selected(codeStructureModel == 1) + ">small</OPTION>");   
       response.println("<OPTION VALUE=\"2\"" + selected(codeStructureModel == 2) + ">large</OPTION>");   
       response.println("</SELECT>&nbsp;&nbsp;");   
       response.println("</TD>");   

       response.println("</TR>");   


       response.println("<TR>");   
       response.println("<TD NOWRAP>&nbsp;<B>Content Test Algorithm:</B></TD>");   
       response.println("<TD NOWRAP COLSPAN=3>");
       response.println("&nbsp;<SELECT NAME=\"selectContentTest\" SIZE=1>");  
       // Option values 0, 1 and 2 are the codes read into selectContentTest. They are later passed
       // to the review iframe and to the download link.
       response.println("<OPTION VALUE=\"0\"" + selected(selectContentTest == 0) + ">"
          + "[+]&nbsp;&nbsp;&nbsp;apply (heuristic) methods from recorded session to check received content</OPTION>");   
       response.println("<OPTION VALUE=\"1\"" + selected(selectContentTest == 1) + ">"
          + "[&plusmn;]&nbsp;&nbsp;&nbsp;compare received content of all URL calls with recorded size (+/- 5%)</OPTION>");   
       response.println("<OPTION VALUE=\"2\"" + selected(selectContentTest == 2) + ">"
          + "[&#150;]&nbsp;&nbsp;&nbsp;none - response content test disabled</OPTION>");
       response.println("</SELECT>&nbsp;");   
       response.println("</TD>");   
       response.println("</TR>");   


       // --- character encoding and external XML / SOAP files ---------------

       response.println("<TR>");   
       response.println("<TD NOWRAP>&nbsp;<B>Character Encoding:</B></TD>");   
       response.print("<TD NOWRAP COLSPAN=3>"
                        +"&nbsp;<SELECT NAME=\"selectCharEncoding\">");
       response.print("<OPTION VALUE=\"1\""+selected(selectCharEncoding == 1)+">OS Default</OPTION>");
       response.print("<OPTION VALUE=\"2\""+selected(selectCharEncoding == 2)+">ISO-8859-1</OPTION>");
       response.print("<OPTION VALUE=\"3\""+selected(selectCharEncoding == 3)+">UTF-8</OPTION>");
       response.println("</SELECT></TD>");   
       response.println("</TR>");   


       response.println("<TR>");   
       response.println("<TD NOWRAP COLSPAN=2>&nbsp;<B>Generate External Files for XML and SOAP Request Data:&nbsp;</B></TD>");   
       response.print("<TD NOWRAP COLSPAN=2>"
                        +"<SELECT NAME=\"selectExtXMLandSOAPrequestSize\">");
       // 0 is shown as "always". The other values are byte sizes, labelled as thresholds for
       // writing XML and SOAP request data to external files.
       response.print("<OPTION VALUE=\"0\""+selected(selectExtXMLandSOAPrequestSize == 0)+">always</OPTION>");
       response.print("<OPTION VALUE=\"1024\""+selected(selectExtXMLandSOAPrequestSize == 1024)+">&gt 1024 Bytes</OPTION>");
       response.print("<OPTION VALUE=\"2048\""+selected(selectExtXMLandSOAPrequestSize == 2048)+">&gt 2048 Bytes</OPTION>");
       response.print("<OPTION VALUE=\"4096\""+selected(selectExtXMLandSOAPrequestSize == 4096)+">&gt 4096 Bytes</OPTION>");
       response.print("<OPTION VALUE=\"8192\""+selected(selectExtXMLandSOAPrequestSize == 8192)+">&gt 8192 Bytes</OPTION>");
       response.println("</SELECT></TD>");   
       response.println("</TR>");   



       response.println("<TR><TD COLSPAN=4 NOWRAP>"
          + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>"
          + "&nbsp;<FONT COLOR=RED>* required:</FONT>"
          + "&nbsp;&nbsp;<I>enter a \"simple\" classname for the load test program, with no path and no file extension.</I></TD></TR>");   


       // This spacer row fixes the first column at 180 pixels, so the captions line up with the
       // two sections below, which end with the same row.
       response.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=180 HEIGHT=1></TD>"
          + "<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");

       response.println("</TABLE>");   
       response.println("</TD></TR></TABLE>");   

       response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");


       // === HTTP Protocol Options ========================================



       response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD>");   
       response.println("<TABLE CELLSPACING=1 CELLPADDING=2 BORDER=0>");   


       response.println("<TR BGCOLOR=\"#7CC7F0\" "
            + "style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");   
       response.println("<TD NOWRAP COLSPAN=4>&nbsp;<B>HTTP Protocol Options</B>"
            + "&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpWithAnchor('protocolOptions')\">"
            + "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\""
                        + " WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");   
       response.println("</TR>");   


       response.println("<TR>");   
       response.println("<TD NOWRAP>&nbsp;<B>HTTP Protocol Version:</B></TD>");   
       response.println("<TD NOWRAP>");
       // Changing the version runs noNtlmForHttp10 from htmlHeader. Choosing 1.0 clears NTLM,
       // Kerberos and keep-alive; choosing 1.1 sets keep-alive.
       response.println("&nbsp;<SELECT NAME=\"selectHttpProtocolVersion\" SIZE=1"
                               + " onChange=\"noNtlmForHttp10()\">");  
       response.println("<OPTION VALUE=\"0\"" + selected(selectHttpProtocolVersion == 0) + ">1.0</OPTION>");   
       response.println("<OPTION VALUE=\"1\"" + selected(selectHttpProtocolVersion == 1) + ">1.1</OPTION>");   
       response.println("</SELECT>");   
       response.println("</TD>");   

       response.println("<TD NOWRAP ALIGN=RIGHT><B>Allow Keep-Alive:</B></TD>");   
       response.println("<TD NOWRAP>");   
       // Clicking runs noNtlmForNoKeepAlive: unchecking clears NTLM and Kerberos, and checking
       // forces version 1.1.
       response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"allowKeepAlive\" VALUE=\"1\"" 
                       + checked(allowKeepAlive) + " onClick=\"noNtlmForNoKeepAlive()\">");   
       response.println("</TD>");   
       response.println("</TR>");


       response.println("<TR>");   
       response.println("<TD NOWRAP>&nbsp;<B>Strip Referer Header Field:</B></TD>");   
       response.println("<TD NOWRAP>");   
       response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"stripReferer\" VALUE=\"1\"" 
                       + checked(stripReferer) + ">");   
       response.println("</TD>");   

       response.println("<TD NOWRAP ALIGN=RIGHT><B>Strip Accept Header Field to */* :</B></TD>");   
       response.println("<TD NOWRAP>");   
       response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"acceptAll\" VALUE=\"1\"" 
                       + checked(acceptAll) + ">");   
       response.println("</TD>");   
       response.println("</TR>");   



       // --- next proxy configuration

       String useProxyChecked = "";
       // Builds the CHECKED attribute inline, with the same result as checked(useNextProxyConfig).
       if (useNextProxyConfig) useProxyChecked = " CHECKED";

       response.println("<TR>");   
       // The caption gets a help arrow when the proxy configuration is active or the box is set;
       // the expression reduces to isActive() || useNextProxyConfig. Example: an inactive
       // configuration with the box set still shows the arrow. The label says HTTP(S) only for SSL
       // keys.
       if (!key.isSslEnabled()) 
          response.println("<TD NOWRAP>" 
             + captionText("<B>Load Test over HTTP Proxy:</B>", 
                     (nextProxyConfig.isActive() || (useNextProxyConfig && !nextProxyConfig.isActive())), 
                "Enable the Checkbox to Execute Load Test via outbound Proxy Server", "helpLoadTestOverProxy")
                   + "</TD>");
       else 
          response.println("<TD NOWRAP>"
                   + captionText("<B>Load Test over HTTP(S) Proxy:</B>", 
                        (nextProxyConfig.isActive() || (useNextProxyConfig && !nextProxyConfig.isActive())), 
                "Enable the Checkbox to Execute Load Test via outbound Proxy Server", "helpLoadTestOverProxy")
                   + "</TD>");   

       response.println("<TD NOWRAP COLSPAN=3>");

       response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"useNextProxyConfig\" VALUE=\"1\"" 
                       + useProxyChecked + ">");   

       response.print("&nbsp;Apply next proxy configuration from "
                       + "<A HREF=\"javascript:PopupWindowPersonalSettings()\">personal settings</A>&nbsp;");

       response.println("</TD>");   

       response.println("</TR>");   


       response.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=180 HEIGHT=1></TD>"
          + "<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");   
       response.println("</TABLE>");   
       response.println("</TD></TR></TABLE>");   

       response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");


       // === authentication handling ======================================


       response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD>");   
       response.println("<TABLE CELLSPACING=1 CELLPADDING=2 BORDER=0>");   


       response.println("<TR BGCOLOR=\"#7CC7F0\" "
            + "style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");   
       response.println("<TD NOWRAP COLSPAN=4 NOWRAP>&nbsp;<B>HTTP / SSL Authentication Options</B>"
            + "&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpWithAnchor('authOptions')\">"
            + "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\""
                        + " WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");   
       response.println("</TR>");   


       response.println("<TR>");   
       response.println("<TD NOWRAP>&nbsp;<B>Basic Authentication:</B></TD>");   
       response.println("<TD NOWRAP COLSPAN=3>");   
       response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"useBasicAuthFile\" VALUE=\"1\"" 
                       + checked(useBasicAuthFile) + ">");   
       response.print("&nbsp;Apply individual Basic Authentication per user from input file"
                       + " (basicauth.txt)");   
       response.println("</TD>");   
       response.println("</TR>");   


       response.println("<TR>");   
       response.println("<TD NOWRAP VALIGN=TOP>"
                   + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>"
                   + "&nbsp;<B>Digest Authentication:</B></TD>");   
       response.println("<TD NOWRAP COLSPAN=3><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");   


       response.print("<TR>");   
       response.print("<TD NOWRAP>"
                   + "<INPUT TYPE=\"CHECKBOX\" NAME=\"addDigestSupport\" VALUE=\"1\"" 
                   + checked(addDigestSupport) + ">");   
       response.print("</TD>");   
       response.print("<TD NOWRAP>"
                   + "<INPUT TYPE=\"RADIO\" NAME=\"digestSupportOption\" VALUE=\"2\"" 
                   + checked(digestSupportOption == 2) + ">");   
       response.print("</TD>");   
       response.print("<TD NOWRAP COLSPAN=5>Apply individual Digest Authentication per user from input file"
          + " (digestauth.txt)</TD>");   
       response.print("</TR>");   


       response.print("<TR>");   

       response.print("<TD NOWRAP>&nbsp;</TD>");   

       response.print("<TD NOWRAP>"
                   + "<INPUT TYPE=\"RADIO\" NAME=\"digestSupportOption\" VALUE=\"1\"" 
                   + checked(digestSupportOption == 1) + ">");   
       response.print("</TD>");   
       response.print("<TD NOWRAP>use common&nbsp;</TD>");   
       response.print("<TD NOWRAP>&nbsp;Username:&nbsp;&nbsp;</TD>");   

       response.print("<TD NOWRAP>");   
       response.print("<INPUT TYPE=\"TEXT\" NAME=\"digestUsername\""
                                        + " VALUE=\"" + Lib.toHtmlText(digestUsername) + "\""
                                        + " SIZE=14 MAXLENGTH=64></TD>");  
       response.print("<TD NOWRAP>&nbsp;Password:&nbsp;</TD>");   
       response.print("<TD NOWRAP>");   
       response.print("<INPUT TYPE=\"PASSWORD\" NAME=\"digestPassword\""
                                        + " VALUE=\"" + Lib.toHtmlText(digestPassword) + "\""
                                        + " SIZE=14 MAXLENGTH=64></TD>");  
       response.print("</TR>");   


       response.println("</TABLE></TD>");   
       response.println("</TR>");   



       response.println("<TR>");   

       // Same highlighting rule as the proxy row, using NtlmConfig.isActive and addNtlmSupport.
       // Clicking the box runs http11ForNtlm, which forces version 1.1 and keep-alive while NTLM
       // or Kerberos is checked.
       response.println("<TD NOWRAP>" 
                + captionText("<B>NTLM Authentication:</B>", 
                        (ntlmAuthentication.isActive() || (addNtlmSupport && !ntlmAuthentication.isActive())), 
                   "Enable the Checkbox to use NTLM Authentication in Load Test Program", 
                          "helpNtlmAuthentication")
                                  + "</TD>");   

       response.println("<TD NOWRAP COLSPAN=3>");   

       response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"addNTLMsupport\" VALUE=\"1\"" 
                       + checked(addNtlmSupport) + " onClick=\"http11ForNtlm()\">&nbsp;");   

       // Option 1 uses the common account from personal settings and option 2 a per-user file.
       // With -1 neither option is marked.
       response.print("<SELECT NAME=\"ntlmSupportOption\" SIZE=1>");
       response.print("<OPTION VALUE=\"1\"" + selected(ntlmSupportOption == 1) + ">"
                                            + "use common NTLM account from Personal Settings menu</OPTION>"); 
       response.print("<OPTION VALUE=\"2\"" + selected(ntlmSupportOption == 2) + ">"
                                            + "apply individual NTLM account per user from input file"
                                            + " (ntlmauth.txt)</OPTION>");
       response.print("</SELECT>"); 

       response.println("</TD>");   
       response.println("</TR>");   



       // Demo keys get no Kerberos row; a hidden field posts 1 instead, so kerberosSupportOption
       // arrives as 1 on submission. Two of the client scripts test that the Kerberos checkbox
       // exists before using it, because it is missing in this case.
       if (! key.isOnlyDemo()) {

          response.println("<TR>");   

          response.println("<TD NOWRAP>" 
             + captionText("<B>Kerberos Authentication:</B>", 
                     (kerberosConfig.isActive() || (addKerberosSupport && !kerberosConfig.isActive())), 
                "Enable the Checkbox to use Kerberos Authentication in Load Test Program", 
                       "helpKerberosAuthentication")
                               + "</TD>");   

          response.println("<TD NOWRAP COLSPAN=3>");   

          response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"addKerberosSupport\" VALUE=\"1\"" 
                     + checked(addKerberosSupport) + " onClick=\"http11ForNtlm()\">&nbsp;"); 

          response.print("<SELECT NAME=\"kerberosSupportOption\" SIZE=1>");
          response.print("<OPTION VALUE=\"1\"" + selected(kerberosSupportOption == 1) + ">"
                           + "use common Kerberos account from Personal Settings menu</OPTION>"); 
          response.print("<OPTION VALUE=\"2\"" + selected(kerberosSupportOption == 2) + ">"
                         + "apply individual Kerberos account per user from input file"
                             + " (kerberosauth.txt)</OPTION>");
          response.print("</SELECT>"); 

          response.println("</TD>");   
          response.println("</TR>");   

       } else {

          response.print("<INPUT TYPE=HIDDEN NAME=\"kerberosSupportOption\" VALUE=\"1\">");

       }



       // Same two conditions as the container load above, so pkcs12Container is non-null inside
       // this block.
       if (key.isSslEnabled() && ! key.isOnlyDemo()) {

          response.println("<TR>");   

          response.println("<TD NOWRAP>" 
                      + captionText("<B>HTTPS Client Certificates:</B>", 
                          (pkcs12Container.hasActiveItem() || (addPkcs12Support && !pkcs12Container.hasActiveItem())), 
             "Enable the Checkbox to use PKCS#12 Client Certificates in Load Test Program", 
                            "helpClientCertificates")
                                + "</TD>");   

          response.println("<TD NOWRAP COLSPAN=3>");   

          response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"addPKCS12support\" VALUE=\"1\"" 
                    + checked(addPkcs12Support) + ">&nbsp;"); 

          response.print("<SELECT NAME=\"pkcs12SupportOption\" SIZE=1>");


          // With an active certificate both choices are offered. Otherwise only the per-user file
          // option exists, and it is marked SELECTED whatever pkcs12SupportOption holds.
          if (pkcs12Container.hasActiveItem()) {

             response.print("<OPTION VALUE=\"1\"" + selected(pkcs12SupportOption == 1) + ">"
                           + "use common, active PKCS#12 certificate from Personal Settings menu</OPTION>"); 

             response.print("<OPTION VALUE=\"2\"" + selected(pkcs12SupportOption == 2) + ">"
                            + "apply individual PKCS#12 certificate per user from input file"
                                + " (pkcs12auth.txt)</OPTION>");

          } else {

             response.print("<OPTION VALUE=\"2\" SELECTED>"
                            + "apply individual PKCS#12 certificate per user from input file"
                                + " (pkcs12auth.txt)</OPTION>");
          }

          response.print("</SELECT>"); 
       } else {
          // Keys without SSL and demo keys get a hidden value of 1 instead of the select.
          response.print("<INPUT TYPE=HIDDEN NAME=\"pkcs12SupportOption\" VALUE=\"1\">");
       }


       // These closing tags end the certificate row when it is shown; they are written in both
       // branches.
       response.println("</TD>");   
       response.println("</TR>");   



       response.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=180 HEIGHT=1></TD>"
          + "<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");   
       response.println("</TABLE>");   
       response.println("</TD></TR></TABLE>");    

       response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");



       // =================================================================
       // =================================================================


       response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
       response.println("<TABLE CELLSPACING=0 CELLPADDING=3 BORDER=0>");


       response.println("<TR>");
       response.println("<TD NOWRAP><B>Program Description:&nbsp;<FONT COLOR=RED>&sup1;</FONT></B></TD>");
       // Optional field, labelled as recommended. It is escaped for the same reason as the class
       // name.
       response.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=TEXT NAME=\"testDescription\""
          + " VALUE=\"" + Lib.toHtmlText(testDescription) + "\" SIZE=78 MAXLENGTH=78></TD>"); 
       response.println("</TR>");


       response.println("<TR>");
       response.println("<TD COLSPAN=1 NOWRAP>"
                           + "<INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD>");
       response.println("<TD COLSPAN=3 NOWRAP><FONT COLOR=RED>&sup1; recommended:</FONT>&nbsp;&nbsp;"
                     + "<I>will be displayed as hint in Project Navigator</I></TD>");
       response.println("</TR>");


       response.println("</TABLE>");
       response.println("</TD></TR></TABLE>");

       response.println("</FORM>");


       // Puts the cursor in the class name field once the form has been written.
       response.println("<script type=\"text/javascript\">"); 
       response.println("<!--"); 
       response.println("document.generateForm.classname.focus();");
       response.println("// -->"); 
       response.println("</script>"); 


       htmlFooter(response);


    } else 




    if (action.equalsIgnoreCase("createProgram")) { 

 
       // - - - - - - - - - - - - - - - - - - - -
       // validate
       // - - - - - - - - - - - - - - - - - - - -


       String afterLoadTestGenerationLocationHref = 
 
            request.getRequest() + "?action=retry"
             + "&classname=" + URLEncoder.encode(classname) 
               + "&selectContentTest=" + selectContentTest  
                 + "&selectCharEncoding=" + selectCharEncoding
                   + "&selectExtXMLandSOAPrequestSize=" + selectExtXMLandSOAPrequestSize;



       // The back URL rebuilds a retry request carrying every current option, so the error and
       // result pages can return to a form filled with the same values. Flags are written as 1 or
       // 0; an absent flag would read as false anyway, because retry skips the first-opening
       // defaults.
       if (addPkcs12Support) 
          afterLoadTestGenerationLocationHref += "&addPKCS12support=1";
       else
          afterLoadTestGenerationLocationHref += "&addPKCS12support=0";
       afterLoadTestGenerationLocationHref += 
                     "&pkcs12SupportOption=" + pkcs12SupportOption;


       if (useBasicAuthFile) 
          afterLoadTestGenerationLocationHref += "&useBasicAuthFile=1";

       if (addDigestSupport) 
          afterLoadTestGenerationLocationHref += "&addDigestSupport=1";
       else
          afterLoadTestGenerationLocationHref += "&addDigestSupport=0";
       afterLoadTestGenerationLocationHref += "&digestSupportOption=" + digestSupportOption;
       // The single-argument URLEncoder.encode uses the platform default charset. The digest
       // credentials travel in the retry URL so that the form can show them again.
       afterLoadTestGenerationLocationHref += "&digestUsername=" + URLEncoder.encode(digestUsername);
       afterLoadTestGenerationLocationHref += "&digestPassword=" + URLEncoder.encode(digestPassword);


       if (addNtlmSupport)
          afterLoadTestGenerationLocationHref += "&addNTLMsupport=1";    
       else
          afterLoadTestGenerationLocationHref += "&addNTLMsupport=0";    
       afterLoadTestGenerationLocationHref += "&ntlmSupportOption=" + ntlmSupportOption;  

       if (addKerberosSupport)
          afterLoadTestGenerationLocationHref += "&addKerberosSupport=1";
       else
          afterLoadTestGenerationLocationHref += "&addKerberosSupport=0";
       afterLoadTestGenerationLocationHref += "&kerberosSupportOption=" + kerberosSupportOption; 


       if (useNextProxyConfig)
          afterLoadTestGenerationLocationHref += "&useNextProxyConfig=1";  
       else
          afterLoadTestGenerationLocationHref += "&useNextProxyConfig=0";  


       afterLoadTestGenerationLocationHref += "&selectHttpProtocolVersion=" + selectHttpProtocolVersion;
       if (allowKeepAlive)
          afterLoadTestGenerationLocationHref += "&allowKeepAlive=1";   
       else
          afterLoadTestGenerationLocationHref += "&allowKeepAlive=0";

       if (stripReferer)
          afterLoadTestGenerationLocationHref += "&stripReferer=1";
       else
          afterLoadTestGenerationLocationHref += "&stripReferer=0";   

       if (acceptAll)
          afterLoadTestGenerationLocationHref += "&acceptAll=1";
       else
          afterLoadTestGenerationLocationHref += "&acceptAll=0";   

       afterLoadTestGenerationLocationHref += "&codeStructureModel=" + codeStructureModel;


       afterLoadTestGenerationLocationHref += "&testDescription=" + URLEncoder.encode(testDescription);




       // Only the part before the first dot is used, so a package prefix or a .java extension is
       // cut off. Example: MyTest.java gives MyTest, and a.b.c gives a. StringTokenizer skips
       // leading delimiters, so .java yields java.
       String classnameFirstToken = null;


       // classname was trimmed when it was read, so this catches an empty field.
       if (classname.trim().length() == 0) {
          classnameFirstToken = null;
       } else {
          StringTokenizer tok = new StringTokenizer(classname, ".");
          if (tok.hasMoreTokens()) {
             classnameFirstToken = tok.nextToken();
             classnameFirstToken = classnameFirstToken.trim();
             // Example: ". .x" gives a blank first token and "..." gives no token at all. Both
             // leave the value null and lead to the required-name error.
             if (classnameFirstToken.length() == 0) classnameFirstToken = null;
          } 
       }



       // A missing name renders an error page that links back to the retry URL. The header also
       // receives that URL, so its Back button appears.
       if (classnameFirstToken == null) {

          htmlHeader(request,response,key,afterLoadTestGenerationLocationHref);

          response.println("&nbsp;<BR>");
          response.println("<B><FONT COLOR=RED>Error:&nbsp;&nbsp;</FONT>Java&trade; Classname required</B><P>");
          response.println("<TABLE CELLSPACING=0 CELLPADDING=3 BORDER=0><TR>");
          response.println("<TD>"
             + "<A HREF=\"" + afterLoadTestGenerationLocationHref + "\">"
                + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\">"
                   + "</A>"
                      + "</TD>");
          response.println("<TD>&nbsp;</TD>");
          response.println("<TD><A HREF=\"" + afterLoadTestGenerationLocationHref + "\">back to previous menu</A></TD>");
          response.println("</TR></TABLE>");

          htmlFooter(response);

          return;

       }



       // Only the first token is checked. An invalid name such as my-test is echoed HTML-escaped,
       // together with the rule for allowed characters.
       if (classnameValid(classnameFirstToken) == false) {


          htmlHeader(request,response,key,afterLoadTestGenerationLocationHref);


          response.println("&nbsp;<BR>");
          response.println("<B><FONT COLOR=RED>Error:&nbsp;&nbsp;</FONT>Java&trade; Classname invalid"
                    + ": \"" + Lib.toHtmlText(classnameFirstToken,true) + "\"</B><BR>");
          response.println("&nbsp;<BR>Valid characters for a classname are only "
                    + "'0'..'9', 'A'..'Z', 'a'..'z' and '_'.<BR>");
          response.println("The first character must be a letter.<P>");

          response.println("<TABLE CELLSPACING=0 CELLPADDING=3 BORDER=0><TR>");
          response.println("<TD>"
                + "<A HREF=\"" + afterLoadTestGenerationLocationHref + "\">"
                   + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\">"
                      + "</A>"
                         + "</TD>");
          response.println("<TD>&nbsp;</TD>");
          response.println("<TD><A HREF=\"" + afterLoadTestGenerationLocationHref + "\">back to previous menu</A></TD>");
          response.println("</TR></TABLE>");


          htmlFooter(response);

          return;

       }




       // store in WebAdminHashtable


       WebAdminHashtable.setAttribute("createLoadtestSelectContentTest", Integer.valueOf(selectContentTest) );  

       // These writes, together with the one just above, happen only after the name has passed
       // validation. A failed attempt therefore leaves the previously saved values for the next
       // first opening.
       WebAdminHashtable.setAttribute("createLoadtestSelectCharEncoding", Integer.valueOf(selectCharEncoding) );
       WebAdminHashtable.setAttribute("createLoadtestSelectExtXMLandSOAPrequestSize", Integer.valueOf(selectExtXMLandSOAPrequestSize) );

       WebAdminHashtable.setAttribute("createLoadtestUseBasicAuthFile", Boolean.valueOf(useBasicAuthFile) );

       WebAdminHashtable.setAttribute("createLoadtestAddDigestSupport", Boolean.valueOf(addDigestSupport) );
       WebAdminHashtable.setAttribute("createLoadtestDigestSupportOption", Integer.valueOf(digestSupportOption));
       // Credentials are stored as entered, so the next first opening can refill the digest
       // fields.
       WebAdminHashtable.setAttribute("createLoadtestDigestUsername", new String(digestUsername) );
       WebAdminHashtable.setAttribute("createLoadtestDigestPassword", new String(digestPassword) );

       WebAdminHashtable.setAttribute("createLoadtestAddNTLMsupport", Boolean.valueOf(addNtlmSupport) );
       WebAdminHashtable.setAttribute("createLoadtestNtlmSupportOption", Integer.valueOf(ntlmSupportOption));

       WebAdminHashtable.setAttribute("createLoadtestAddKerberosSupport", Boolean.valueOf(addKerberosSupport) );
       WebAdminHashtable.setAttribute("createLoadtestKerberosSupportOption", Integer.valueOf(kerberosSupportOption));

       WebAdminHashtable.setAttribute("createLoadtestAddPKCS12support", Boolean.valueOf(addPkcs12Support) );
       WebAdminHashtable.setAttribute("createLoadtestPkcs12SupportOption", Integer.valueOf(pkcs12SupportOption));

       WebAdminHashtable.setAttribute("createLoadtestUseNextProxyConfig", Boolean.valueOf(useNextProxyConfig));

       WebAdminHashtable.setAttribute("createLoadtestSelectHttpProtocolVersion", Integer.valueOf(selectHttpProtocolVersion));
       WebAdminHashtable.setAttribute("createLoadtestAllowKeepAlive", Boolean.valueOf(allowKeepAlive) );

       WebAdminHashtable.setAttribute("createLoadtestStripReferer", Boolean.valueOf(stripReferer) );
       WebAdminHashtable.setAttribute("createLoadtestAcceptAll", Boolean.valueOf(acceptAll) );

       WebAdminHashtable.setAttribute("createLoadtestCodeStructureModel", Integer.valueOf(codeStructureModel) );
       WebAdminHashtable.setAttribute("createLoadtestTestDescription", new String(testDescription) );




       // - - - - - - - - - - - - - - - - - - - -
       // generate
       // - - - - - - - - - - - - - - - - - - - -




       // --- Generated Program Filename ------------


       String programName = null;

       // The validated first token becomes the file name stem; for example MyTest is shown as
       // MyTest.java on the result page.
       programName = classnameFirstToken;



       String downloadHrefParams = "";  

       // The name needs no URL encoding because classnameValid admits only ASCII letters, digits
       // and the underscore.
       downloadHrefParams += "classname=" + programName;

       // This forwards the submitted text of the parameter URL-encoded, not the int that was
       // defaulted above.
       downloadHrefParams += "&selectHttpProtocolVersion=" + URLEncoder.encode(String.valueOf(request.getParameter("selectHttpProtocolVersion")));

       // Unlike the retry URL, this URL carries flags only when they are true, so the download
       // request sees no parameter for an unchecked box.
       if (useNextProxyConfig) downloadHrefParams += "&useNextProxyConfig=1";
       if (allowKeepAlive) downloadHrefParams += "&allowKeepAlive=1";
       if (stripReferer) downloadHrefParams += "&stripReferer=1";
       if (acceptAll) downloadHrefParams += "&acceptAll=1";
       if (useBasicAuthFile) downloadHrefParams += "&useBasicAuthFile=1";
       if (addDigestSupport) downloadHrefParams += "&addDigestSupport=1";
       if (addNtlmSupport) downloadHrefParams += "&addNTLMsupport=1";
       if (addKerberosSupport) downloadHrefParams += "&addKerberosSupport=1";
       if (addPkcs12Support) downloadHrefParams += "&addPKCS12support=1";

       // Option codes and encoded texts follow, carrying the same values that were saved to the
       // hashtable above.
       downloadHrefParams += "&digestSupportOption=" + digestSupportOption;
       downloadHrefParams += "&digestUsername=" + URLEncoder.encode(digestUsername);
       downloadHrefParams += "&digestPassword=" + URLEncoder.encode(digestPassword);
       downloadHrefParams += "&ntlmSupportOption=" + ntlmSupportOption;
       downloadHrefParams += "&kerberosSupportOption=" + kerberosSupportOption;
       downloadHrefParams += "&pkcs12SupportOption=" + pkcs12SupportOption;
       downloadHrefParams += "&selectContentTest=" + selectContentTest;
       downloadHrefParams += "&selectCharEncoding=" + selectCharEncoding;
       downloadHrefParams += "&selectExtXMLandSOAPrequestSize=" + selectExtXMLandSOAPrequestSize;
       downloadHrefParams += "&codeStructureModel=" + codeStructureModel;

       downloadHrefParams += "&testDescription=" + URLEncoder.encode(testDescription);


       // The same URL serves the download icon and, with displayOnly=1 added, the display link. It
       // is also handed to the store context used for saving.
       String showDownloadHref = "/syteto/webadmininterface/DownloadLoadtestWeblet?"
                     + downloadHrefParams;


       // The result page passes the retry URL, so the header shows a Back button and uses the
       // ten-cell separator row.
       htmlHeader(request,response,key,afterLoadTestGenerationLocationHref);



       // The first row holds three columns: a directory tree iframe, a 42-pixel spacer, and a
       // column with the download and display links plus the response verification summary. A
       // second row holds the save form.
       response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
 

       response.println("<TR BGCOLOR=\"#FDD963\" "
            + "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">"
                      + "<TD COLSPAN=3 HEIGHT=22>&nbsp;&nbsp;"
                         + "<B>Load Test Program <FONT COLOR=RED>" + programName + ".java"
                            + "</FONT> ready to save."
                               + "</B>"
                                  + "</TD>"
                                     + "</TR>");



       response.println("<TR><TD COLSPAN=3>"
                    + "<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=10>"
                       + "</TD></TR>"); // separation


       response.println("<TR><TD NOWRAP VALIGN=TOP>");


          String directoryTreeLocationHref = 
                 "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet";


          // Fixed pixel size of the directory tree iframe.
          int smallTreeWidth = 250;
          int smallTreeHeight = 425;


          response.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3><TR><TD>");
          // The tree is loaded by its own weblet inside this iframe, independently of this page's
          // request.
          response.println("<IFRAME"
              + " SRC=\"" + directoryTreeLocationHref + "\""
                 + " WIDTH=\"" + smallTreeWidth + "\""
                    + " HEIGHT=\"" + smallTreeHeight + "\"" 
                       + " SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\""
                          + " NAME=\"PopupStoreDataIframe\""
                             + "></IFRAME>");
          response.println("</TD></TR></TABLE>");


       response.println("</TD><TD NOWRAP>");


          response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=42 HEIGHT=1>"); // separation

        
       response.println("</TD><TD NOWRAP VALIGN=TOP  WIDTH=100%>");

 
          response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");  


             response.println("<TR><TD COLSPAN=3>"
                      + "<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=2>"
                      + "</TD></TR>"); // separation


                response.println("<TR>");

                   response.println("<TD ALIGN=CENTER><A HREF=\"" + showDownloadHref + "\">"
                         + "<IMG SRC=\"/syteto/webadmininterface/htdocs/fileDownload.gif\""
                             + " WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Download\"></A></TD>");

                   response.println("<TD>&nbsp;&nbsp;</TD>"); 


                   // Adding displayOnly=1 is the only difference from the download URL.
                   String showProgramHrefParams = downloadHrefParams + "&displayOnly=1";

                   String showProgramHref = "javascript:PopupDisplayLoadTestProgramInWebBrowser("
                                        + "'" + "/syteto/webadmininterface/DownloadLoadtestWeblet?" 
                                                   + showProgramHrefParams + "'"
                                           + ",'tJavaFile"+System.currentTimeMillis()+"')";
                   // unique window target per call

                   response.println("<TD NOWRAP>Display Load Test Program <A HREF=\"" 
                                       + showProgramHref + "\" TITLE=\"Display Load Test Program in Web Browser\">" 
                                           + programName + ".java"
                                               + "</A>"
                                                  + "</TD>");



                response.println("</TR>");



             response.println("<TR><TD COLSPAN=3>"
                           + "<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=12>"
                           + "</TD></TR>"); // separation



                // Response Verification Summary Block
 
                boolean ivExtended = WebAdminHashtable.getBoolean("responseVerificationSummaryExtended", false);

                // ivExtended, read just above with a default of false, decides which toggle link
                // is drawn. The save icon calls PopupWindowStoreData, which htmlHeader defines.
                String saveSessionLocationHref = "javascript:PopupWindowStoreData()";


                response.println("<TR><TD COLSPAN=3 WIDTH=100%>"
                       + "<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3 WIDTH=98%>"
                          + "<TR><TD>"
                             + "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");



                   String iframeRequest;
                   // 330 plus 41 gives a fixed iframe height of 371 pixels.
                   int iframeHeight=330+41; 


                   // The iframe receives the chosen content test code, so the summary reflects the
                   // selected algorithm.
                   iframeRequest = "/syteto/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet"
                                      + "?selectContentTest=" + selectContentTest;




                   response.print("<TR BGCOLOR=\"#CCCCCC\">"
                                       + "<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Response Verification Summary</B>"
                                          + "&nbsp;&nbsp;");

                   // When the summary is extended the link shows [-] and calls the collapse
                   // script; otherwise it shows [+] and calls the extend script. Both scripts,
                   // defined in htmlHeader, reload ReviewContentTestIframe with the same
                   // selectContentTest and a setViewMode value.
                   if (ivExtended) { 
                      response.print("<A HREF=\"javascript:ReviewContentTestIframeSetCollapsedView('" + selectContentTest + "')\""
                                              + " TITLE=\"Alter View\" ID=\"reviewContentTestIframeViewLink\">[-]</A>");
                   } else {
                      response.print("<A HREF=\"javascript:ReviewContentTestIframeSetExtendeView('" + selectContentTest + "')\""
                                                     + " TITLE=\"Alter View\" ID=\"reviewContentTestIframeViewLink\">[+]</A>");
                   }



                   response.println("</TD>"
                                   + "<TD ALIGN=CENTER>"
                                      + "<A HREF=\"" + saveSessionLocationHref + "\">"
                                         + "<IMG SRC=\"/syteto/webadmininterface/htdocs/saveSession.gif\""
                                              + " WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Save Recorded Session\"></A>"
                                                 + "</TD>"
                                                    + "</TR>");



                   response.println("<TR><TD COLSPAN=2 WIDTH=100%>"
                                       + "<IFRAME"
                                           + " SRC=\""+iframeRequest+"\""
                                                + " WIDTH=\"100%\""
                                                    + " HEIGHT=\""+iframeHeight+"\"" 
                                                         + " SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\""
                                                                + " NAME=\"ReviewContentTestIframe\""
                                                   + "></IFRAME>"
                                                        + "</TD>"
                                                           + "</TR>");



                response.println("</TD></TR></TABLE>"
                                    + "</TABLE></TD></TR>");

          response.println("</TABLE>"); // inner



       response.println("</TD></TR>"); // end of first content row




       response.println("<TR><TD NOWRAP COLSPAN=3>"); 




          response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=19><BR>"); // separation



          // The store context receives the file name and the download URL. setCreateKerberosFiles
          // is called only when Kerberos support was chosen.
          DirectoryNavigatorStoreContext context = 
                 new DirectoryNavigatorStoreContext(programName+".java", showDownloadHref);

          context.setCreateLoadtestPluginClasses(); 

          if (addKerberosSupport) {
             context.setCreateKerberosFiles();
          }


          // The serialised context travels in the query string of the navigator popup, not in the
          // body of this form.
          String actionLocationHrefAndParams = 
                       "?action=storeNewFile"
                         + "&context=" + context.getObjectString();

          // onSubmit returns the result of PopupWindowDirectoryNavigatorForm, which is false, so
          // this form is never posted. The script opens the navigator with these parameters
          // instead and closes this window after three seconds.
          response.println(
             "<FORM style=\"display: inline\" NAME=\"saveLoadTestForm\""
                        + " ACTION=\""+request.getRequest()+"\""
                            + " onSubmit=\"return PopupWindowDirectoryNavigatorForm('" 
                                                      + actionLocationHrefAndParams + "');\" METHOD=POST>"); 

             response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

                response.println(
                     "<TD NOWRAP><INPUT NAME=\"saveLoadTestFormSubmit\" TYPE=SUBMIT VALUE=\"Save Load Test Program\"></TD>");  

                // The checkbox that follows starts checked when WebAdminHashtable holds 1 under
                // PopupCreateLoadtestWeblet-optionSaveAndCompile, with 1 as the default passed to
                // getInt.
                response.println("<TD NOWRAP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=24 HEIGHT=1></TD>");

                // --- option: overwrite and compile after saving
                response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"optionSaveAndCompile\" VALUE=\"1\""
                        +checked( WebAdminHashtable.getInt("PopupCreateLoadtestWeblet-optionSaveAndCompile",1)==1 )
                            +"></TD>"); // default: enabled

                response.println("<TD NOWRAP>&nbsp;Overwrite &amp; Compile</TD>");

             response.println("</TR></TABLE>");

          response.println("</FORM>");





       response.println("</TD></TR>"); // end of second content row 



       response.println("</TABLE>"); // overall



       response.println("<script type=\"text/javascript\">"); 
       response.println("<!--"); 
       // Moves focus to the save button, so pressing Enter opens the save popup.
       response.println("document.saveLoadTestForm.saveLoadTestFormSubmit.focus();");
       response.println("// -->"); 
       response.println("</script>"); 




       htmlFooter(response);




    } else {

  

       // get all submitted parameters ....


       String[] parArr = request.getParameterNames();

       // An action other than empty, retry or createProgram lists every submitted parameter name
       // and value, HTML-escaped; a null value prints as the word null. No header is written
       // before this list.
       for (int i=0; i<parArr.length; i++) { 
          String val = request.getParameter(parArr[i]);
          response.println(Lib.toHtmlText(parArr[i]) + " = " + ((val != null) ? Lib.toHtmlText(val) : val) + "<BR>"); 
       }


       htmlFooter(response);
       return;

    }




 return;
 }








 // ---------------------------------------------------------------------------
 // ---------------------------------------------------------------------------







 private void htmlHeader(HttpRequest request, HttpResponse response, Key key, 
                         String afterLoadTestGenerationLocationHref)
       throws IOException 
 {



    // --- Head ---



    response.println("<HTML>");
    // Writes the head, the client scripts, the title bar with its buttons and the left column,
    // then opens the content cell that htmlFooter closes. A non-null
    // afterLoadTestGenerationLocationHref adds a Back button and widens the separator row. key may
    // be null, as on the license error page.
    response.println("<HEAD>");




    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");    
    // EXPIRES 0 marks the page as already expired, so a reopened popup is fetched again with the
    // current options.
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");


    // A null key falls to the else branch and gets the HTTP(S) title. The heading further down
    // shows HTTP for a null key, because there the test is written the other way round.
    if ((key!=null) && (key.isSslEnabled() == false)) {
       response.println("<TITLE>PRX: Generate HTTP Load Test Program</TITLE>"); 
    }
    else {
       response.println("<TITLE>PRX: Generate HTTP(S) Load Test Program</TITLE>");  
    }

 
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"" 
         + "/syteto/webadmininterface/htdocs/format.css\">" );


    response.println("</HEAD>");



    // --- Body ---



    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));


    response.println("<script type=\"text/javascript\">"); 
    response.println("<!--"); 


    // Brings the popup window to the front each time a page is loaded into it.
    response.println("window.focus();");


    response.println("function PopupWindowAboutProxySniffer() {"); 
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\""
       + ", \"width=620,height=680,resizable=yes,scrollbars=yes\");"); 
    response.println("}"); 

 
    // The help scripts depend on the current action. createProgram pages open the second-step help
    // and define no PopupHelpWithAnchor; that function is called only from the form page, in
    // section headers and captionText links.
    String generateMenuFlow = request.getParameterString("action");

    if (generateMenuFlow.equalsIgnoreCase("createProgram") == true) { 
       response.println("function PopupHelp() {"); 
       response.println("F = window.open(\"/syteto"
              +"/webadmininterface/htdocs/helpGenerateLoadTestStep2.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");"); 
       response.println("}"); 
    } else {
       response.println("function PopupHelp() {"); 
       response.println("F = window.open(\"/syteto"
                     +"/webadmininterface/htdocs/helpGenerateLoadtest.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");"); 
       response.println("}"); 

       response.println("function PopupHelpWithAnchor(anchorName) {"); 
       response.println("F = window.open(\"/syteto"
           +"/webadmininterface/htdocs/helpGenerateLoadtest.html#\" + anchorName, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");"); 
       response.println("F.focus();");
       response.println("}"); 
    }


    response.println("function PopupNotImplemented() {"); 
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\""
                  + ", \"width=400,height=200,resizable=yes\");"); 
    response.println("}");   

    response.println("function PopupWindowPersonalSettings() {"); 
    response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\""
                  + ", \"width=1170,height=790,resizable=yes,scrollbars=yes\");"); 
    response.println("}");   


    response.println("function PopupWindowDirectoryNavigator() {"); 
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\""
         + ", \"width=1050,height=620,resizable=yes,scrollbars=yes\");"); 
    response.println("}");  


    // Reads optionSaveAndCompile from saveLoadTestForm, which exists only on the result page, the
    // page whose form calls this function.
    response.println("function PopupWindowDirectoryNavigatorForm(params) {"); 



    response.println("if (document.saveLoadTestForm.optionSaveAndCompile.checked)");

    response.println(  "  params = params + '&optionSaveAndCompile=1';"); 


    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\" + params, \"DirectoryNavigator\""
         + ", \"width=1050,height=620,resizable=yes,scrollbars=yes\");"); 
    // Closes this popup 3000 milliseconds after the navigator is opened.
    response.println("window.setTimeout(\"window.close()\", 3000);"); // 3 Sec
    response.println("return false;"); 
    response.println("}"); 




    // Uses the window name DirectoryNavigator, like the two navigator functions, so window.open
    // reuses a single window among them.
    response.println("function PopupWindowStoreData() {");

    response.println("  F = window.open(\"/syteto/webadmininterface/PopupStoreDataWeblet\", \"DirectoryNavigator\""
       + ", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");

    response.println("}");   


    response.println("function PopupWindowClose() {");
    // Returns focus to the opener window, if it is still open, before closing this popup.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");





    // Runs when the NTLM or Kerberos box is clicked. If either is checked, the protocol is set to
    // 1.1 and keep-alive is checked.
    response.println("function http11ForNtlm() {");
    response.println("if ((document.generateForm.addNTLMsupport.checked == true)"
                    +" || (document.generateForm.addKerberosSupport.checked == true))");
    response.println("  {");
    response.println("  document.generateForm.selectHttpProtocolVersion.value = "+'"'+"1"+'"'+";");
    response.println("  document.generateForm.allowKeepAlive.checked=true;");
    response.println("  }");
    response.println("}");

    // This script and the one after it keep NTLM and Kerberos consistent with HTTP 1.1 and
    // keep-alive from the other direction. Both test that the Kerberos checkbox exists first,
    // because demo keys render none.
    response.println("function noNtlmForHttp10() {");
    response.println("if (document.generateForm.selectHttpProtocolVersion.value == "+'"'+"0"+'"'+")");
    response.println("  {");
    response.println("  document.generateForm.addNTLMsupport.checked=false;");
    response.println("  if (document.generateForm.addKerberosSupport) document.generateForm.addKerberosSupport.checked=false;");
    response.println("  document.generateForm.allowKeepAlive.checked=false;");
    response.println("  alert('Warning: executing load tests with HTTP protocol version 1.0 is not recommended.');");
    response.println("  }");
    response.println("if (document.generateForm.selectHttpProtocolVersion.value == "+'"'+"1"+'"'+")"); 
    response.println("  {");
    response.println("  document.generateForm.allowKeepAlive.checked=true;");
    response.println("  }");
    response.println("}");

    response.println("function noNtlmForNoKeepAlive() {");
    response.println("if (document.generateForm.allowKeepAlive.checked == false)");
    response.println("  {");
    response.println("  document.generateForm.addNTLMsupport.checked=false;");
    response.println("  if (document.generateForm.addKerberosSupport) document.generateForm.addKerberosSupport.checked=false;");
    response.println("  }");
    response.println("if (document.generateForm.allowKeepAlive.checked == true)"); 
    response.println("  {");
    response.println("  document.generateForm.selectHttpProtocolVersion.value = "+'"'+"1"+'"'+";");
    response.println("  }");
    response.println("}");





    // Opens a resizable 800 by 500 window for the given URL and target. execute builds a different
    // target name each time it renders a result page.
    response.println("function PopupDisplayLoadTestProgramInWebBrowser(urlOfFile, target) {");
    response.println("F = window.open(urlOfFile, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
    response.println("}");





    // Both view-switch scripts are built from one template, with the function name held in
    // iframeLocation. Each reloads ReviewContentTestIframe with the given selectContentTest and a
    // setViewMode of extended or collapsed.
    String iframeLocation;

    iframeLocation = "ReviewContentTestIframeSetExtendeView";
    response.println("function " + iframeLocation + "(selectContentTest) {");
    response.println("ReviewContentTestIframe.location = '" + "/syteto" 
                      + "/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet"
                         + "?selectContentTest=' + selectContentTest + '"
                             + "&setViewMode=extended" + "';");
    response.println("}");


    iframeLocation = "ReviewContentTestIframeSetCollapsedView";
    response.println("function " + iframeLocation + "(selectContentTest) {");
    response.println("ReviewContentTestIframe.location = '" + "/syteto" 
                      + "/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet"
                         + "?selectContentTest=' + selectContentTest + '"
                             + "&setViewMode=collapsed" + "';");
    response.println("}");




    // Both scripts open the Var Finder popup and close this window after 2.5 seconds. _2 also
    // returns false and is attached to the warning form's onsubmit.
    response.println("function CallVarFinderAndClose_1() {");
    response.println("F = window.open(\"/syteto"
         +"/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\""
            + ", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
    response.println("window.setTimeout(\"window.close()\", 2500);");
    response.println("}");


    response.println("function CallVarFinderAndClose_2() {");
    response.println("F = window.open(\"/syteto"
         +"/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\""
            + ", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
    response.println("window.setTimeout(\"window.close()\", 2500);");
    response.println("return false;");
    response.println("}");





    response.println("// -->"); 
    response.println("</script>"); 




    // --- Body Content ---

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


    // The title bar is one row: logo, spacer, heading and a right-aligned table of buttons.
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\">"
           + "<IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\""
              + " WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");


    response.println("<TD NOWRAP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");


    // The heading shows HTTP(S) only for a non-null SSL key.
    if ((key != null) && (key.isSslEnabled()) )
       response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 "
                         + "style=\"font-size: 15pt; font-family: Arial, Helvetica\">"
                            + "<B>Generate HTTP(S) Load Test Program</B></FONT></TD>");   
    else
       response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 "
                         + "style=\"font-size: 15pt; font-family: Arial, Helvetica\">"
                            + "<B>Generate HTTP Load Test Program</B></FONT></TD>");
    



    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");


    // The button table has a row of icons, a separator row and a row of labels. Each icon and its
    // spacer sit in the same columns as the label and spacer below them.
    response.println("<TR>");

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\">"
        + "<IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");

    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator()\">"
               + "<IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\""
                     +" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");

    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");



    // Back and its 8-pixel spacer are added only when a back URL was given, in both the icon row
    // and the label row, so the columns stay aligned.
    if (afterLoadTestGenerationLocationHref != null) {
       response.println("<TD ALIGN=CENTER><A HREF=\"" + afterLoadTestGenerationLocationHref + "\">"
                           + "<IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\""
                                +" TITLE=\"Back to Previous Menu\" WIDTH=20 HEIGHT=14 BORDER=0></A>"
                                    + "</TD>");
       response.println("<TD><IMG SRC=\"/syteto"
                           +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    }


    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:location.reload()\">"
       + "<IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\""
                + " TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");

    response.println("<TD><IMG SRC=\"/syteto"
                           +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\">"
      + "<IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0>"
         + "</A></TD>");

    response.println("<TD><IMG SRC=\"/syteto"
                           +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");


    response.println("</TR>");


    // Help, spacer, navigator, spacer, refresh, spacer, close and spacer make 8 cells per row;
    // Back and its spacer make 10. The COLSPAN chosen here matches that count.
    if (afterLoadTestGenerationLocationHref != null) {
       response.println("<TR>"
                     + "<TD COLSPAN=10><IMG SRC=\"/syteto"
                            +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>"); // separation
    } else {
       response.println("<TR>"
                    + "<TD COLSPAN=8><IMG SRC=\"/syteto"
                           +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>"); // separation
    }


    response.println("<TR>");


    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 "
                        + "style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; "
                           + "font-family: Arial, Helvetica\">Help</FONT></TD>");

    response.println("<TD><IMG SRC=\"/syteto"
              +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 "
             +"style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; "
                    + "font-family: Arial, Helvetica\">Project<BR>Navigator</FONT></TD>");

    response.println("<TD><IMG SRC=\"/syteto"
                                +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");




    if (afterLoadTestGenerationLocationHref != null) {

       response.println("<TD ALIGN=CENTER><FONT SIZE=-2 "
                           +"style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; "
                              + "font-family: Arial, Helvetica\">Back</FONT></TD>");

       response.println("<TD><IMG SRC=\"/syteto"
                                   +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    }


    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 "
                   + "style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; "
                   + "font-family: Arial, Helvetica\">Refresh</FONT></TD>");

    response.println("<TD><IMG SRC=\"/syteto"
                              +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 "
                  +"style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; "
                     + "font-family: Arial, Helvetica\">Close</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto"
                              +"/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");


    response.println("</TR>");



    response.println("</TABLE>");

    response.println("</TD>");

    response.println("</TR></TABLE>");







    response.println("<HR SIZE=1>");





    // Below the rule, a full-width table holds the 150-pixel left column and the content cell that
    // the page body fills.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 HEIGHT=85% WIDTH=100%><TR>");





    response.println("<TD NOWRAP VALIGN=TOP BGCOLOR=\"#000000\" WIDTH=150><CENTER>");  



    response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=10><BR>"); 

    response.println("<IMG SRC=\""+ZEBRA_LOGO+"\" WIDTH=141 HEIGHT=119 BORDER=0>");
    response.println("<BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=9><BR>");

    // get type ...


    if (key != null) {
       // The edition label depends on the key: demo keys get one label, and otherwise SSL chooses
       // between the remaining two. A null key shows no label.
       if (key.isOnlyDemo()) {
          response.println("<FONT COLOR=\"#FFCC33\">Proxy Sniffer<BR>Free Edition</FONT>"
            +"<BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=8>");
       } else {
          if (! key.isSslEnabled())
             response.println("<FONT COLOR=\"#FFCC33\">Proxy Sniffer<BR>Enhanced Edition</FONT>"
                 +"<BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=8>");
          else
             response.println("<FONT COLOR=\"#FFCC33\">Proxy Sniffer<BR>Professional Edition</FONT>"
                 +"<BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=8>");
       }
    }





    // --- warning if the Var Finder has never been called


    if (WebAdminHashtable.getBoolean("varFinderNeverCalledWarningEnabled", false)) {


       // Drawn only when the hashtable flag varFinderNeverCalledWarningEnabled is true. The icon
       // link and the button both call the Var Finder scripts defined above.
       response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 BGCOLOR=\"WHITE\" WIDTH=130"
               + " style=\"margin-top:30px\"><TR><TD style=\"padding:7px\">");

       response.println("<B><FONT COLOR=\"RED\">Warning:</FONT></B><BR>");
       response.println("A new web surfing session has been recorded but the <B>Var Finder</B>"
           + " <A HREF=\"javascript:CallVarFinderAndClose_1()\">"
               + "<IMG SRC=\"/syteto/webadmininterface/htdocs/varFinder12x12.gif\""
                  + " WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Call Var Finder\" style=\"background-color:#999999\"></A>"
                      + " has never been called. Your generated load test program may not work correctly"
                          + " if dynamically-exchanged session parameters are not considered.<BR>");

       response.println("&nbsp;<BR>");

       response.println("Suggestion:<BR>");


          response.print("<FORM style=\"display: inline\" ACTION=\"\" METHOD=\"GET\" onsubmit=\"CallVarFinderAndClose_2()\">");
          response.print("<INPUT TYPE=SUBMIT VALUE=\"Call Var Finder\" class=\"smallFormText\" style=\"margin-top:3px;margin-bottom:6px\">");
          response.println("</FORM>"
                             + "<BR>");


       response.println("</TD></TR></TABLE>");

    }







    response.println("</CENTER></TD>");






    response.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=20 HEIGHT=1></TD>"); // spacer between TDs





    // Opened here and closed by htmlFooter; everything execute prints between the two calls lands
    // in this cell.
    response.println("<TD VALIGN=TOP>"); // Content Block

 }




 //---------------------------------------------------------------------------


 private void htmlFooter(HttpResponse response) {




    // Closes the content cell, row and layout table opened at the end of htmlHeader, then the body
    // and the document. It writes nothing else, so it also ends the parameter listing page.
    response.println("</TD>"); 



    response.println("</TR>");
    response.println("</TABLE>");



    response.println("</BODY>");
    response.println("</HTML>");


 }

 // ---------------------------------------------------------------------------


 private String captionText(String caption, boolean enabled, 
                         String helptipText, String helptipAnchor) 
 {

    // A disabled caption is returned with only a leading non-breaking space. An enabled one is
    // placed in a one-row table followed by a red arrow image. A non-blank helptipText becomes the
    // arrow's TITLE tooltip, and a non-blank helptipAnchor wraps the arrow in a link to
    // PopupHelpWithAnchor; for example helpNtlmAuthentication opens that anchor of the general
    // help page.
    if (enabled == false) return "&nbsp;" + caption;



    String textTitle = "";
    if ((helptipText != null) && (helptipText.trim().length() > 0))
       textTitle = " TITLE=\"" + helptipText.trim() + "\"";



    String helpLocationHrefStart = "";
    String helpLocationHrefEnd = "";

    if ((helptipAnchor != null) && (helptipAnchor.trim().length() > 0)) {
       helpLocationHrefStart = "<A HREF=\"javascript:PopupHelpWithAnchor('" + helptipAnchor + "')\">";
       helpLocationHrefEnd = "</A>";
    }

    // Builds the cells in the order space, caption, space, arrow, space.
    StringBuffer stringBuffer = new StringBuffer();


    stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

    stringBuffer.append("<TD NOWRAP>&nbsp;</TD>"); 
    stringBuffer.append("<TD NOWRAP>"+caption+"</TD>"); 
    stringBuffer.append("<TD NOWRAP>&nbsp;</TD>");


    stringBuffer.append("<TD NOWRAP>" + helpLocationHrefStart 
                            + "<IMG SRC=\"/syteto"
                            +"/webadmininterface/htdocs/arrowRedRight13x15.gif\""
                              + " WIDTH=13 HEIGHT=15 BORDER=0" + textTitle + ">"
                                 + helpLocationHrefEnd
                                   + "</TD>");


    stringBuffer.append("<TD NOWRAP>&nbsp;</TD>"); 
    stringBuffer.append("</TR></TABLE>");


    return stringBuffer.toString();

 }


 // ---------------------------------------------------------------------------




 // code generation ...


 public static boolean classnameValid(String classname) {

    // Accepts a non-empty name made of ASCII letters, digits and the underscore, whose first
    // character is a letter. Examples: Test1 and my_Test pass; 1Test, _test, my-test and
    // MyTest.java fail. Being public and static, it can be called without an instance.
    if (classname == null) return false;

    // Rejects a blank name here; a name of spaces would also fail the character loop below.
    if (classname.trim().length() == 0) return false;


    // Each character must lie in a..z, A..Z or 0..9, or be the underscore. Any other character,
    // including non-ASCII letters and spaces, returns false at once.
    for (int i=0; i<classname.length(); i++) {
       char ch = classname.charAt(i);
       if (((ch<'a') || (ch>'z')) && ((ch<'A') || (ch>'Z')) && ((ch<'0') || (ch>'9')) 
                                                  && (ch != '_'))  {
          return false;
       }
    }
 
    // After the loop the first character is a letter, a digit or an underscore. These two checks
    // remove the last two cases, leaving a letter.
    if ((classname.charAt(0)>='0') && (classname.charAt(0)<='9')) return false;

    if (classname.charAt(0)=='_') return false;


    return true;

 }




 //---------------------------------------------------------------------------


 private static String checked(boolean value) {
    // Returns the attribute with a leading space so it can be appended right after the preceding
    // attribute; false yields an empty string.
    if (!value) return "";
    return " CHECKED";
 }


 /**
  * Same pattern as checked, for OPTION elements. When no option value matches, as with -1, nothing
  * is preselected.
  */
 private static String selected(boolean value) {
    if (!value) return "";
    return " SELECTED";
 }


}
