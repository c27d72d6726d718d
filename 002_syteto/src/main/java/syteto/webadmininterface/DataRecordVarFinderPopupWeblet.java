/*
 * Builds the Var Finder popup page, which lists request values that may be dynamically-exchanged
 * session parameters and shows how they are already wired to proxy variables. execute first
 * resolves the filter settings from the request or from WebAdminHashtable. It then reads the var
 * source handler and var handler from the proxy through ProxyAdminNetCmd. It may next run the
 * automatic handling (AutoVarHandler, or doAmfAutoconfig for AMF) and write the changed handlers
 * back. Finally it scans every cached data record, using valueMatch to choose the URL path, query,
 * POST and multipart values to list, and getVarAssigner plus an extractor search to show existing
 * wiring. htmlHeader must be written before any table, and htmlFooter closes the page.
 */
package syteto.webadmininterface;

import syteto.amf.AmfBodies;
import syteto.amf.AmfData;
import syteto.amf.AmfDataInstance;
import syteto.amf.AmfTreeFindIdByValue;
import syteto.amf.AmfUnsupportedTypeException;
import syteto.amf.AmfVarFinderMap;
import syteto.amf.AmfVarFinderMapElement;
import syteto.appserver.HttpDisposition;
import syteto.appserver.HttpMultipartUpload;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestAmfDataById;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentItemEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestMultipartItem;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestUriEncDec;
import syteto.proxysniffer.ProxySnifferVarExtractorAmfDataByTreeKey;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorHandler;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ParseUrlCgi;

import java.io.IOException;


/**
 * Weblet that answers each request by writing one complete HTML page. It keeps no fields: settings
 * persist between calls only through WebAdminHashtable, and variable state lives in the handlers
 * fetched from the proxy on every call.
 */
public class DataRecordVarFinderPopupWeblet
  implements HttpdWebletInterface
{
  public DataRecordVarFinderPopupWeblet() {}

  /**
   * Runs in a fixed order: settings, then handler fetch, then page header and filter form, then
   * optional auto handling, then the parameter table, then the AMF table. Any handler write-back
   * happens before the tables are built, so the tables show the newly created vars and assigners.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties props)
    throws Exception
  {
    // This attribute is removed on every call, so it never outlives a visit to this page.
    WebAdminHashtable.removeAttribute("varFinderNeverCalledWarningEnabled");

    // The two checkboxes rendered by htmlHeader submit these flags. enableInstructions is tested
    // second, so if both arrive as 1 the instructions end up enabled.
    if( request.getParameterAsInt("disableInstructions")==1 ){
      WebAdminHashtable.putBoolean("disableVarFinderInstructions",true);
    }
    if( request.getParameterAsInt("enableInstructions")==1
      ){
      WebAdminHashtable.putBoolean("disableVarFinderInstructions",false);
    }

    // action is never reassigned, so the find branch below runs on every call. The request's own
    // action parameter is used only to trigger the auto-handling step.
    String action = "find";
    // The -1 checks below treat -1 as a missing parameter. With no highlight parameter, -1 never
    // equals a row index, so no row is highlighted.
    int highlightRequestMatchItemIndex = request.getParameterAsInt("highlightRequestMatchItemIndex");
    int minCharNumber    = request.getParameterAsInt("minCharNumber");
    // A missing value falls back to the stored setting, which defaults to 3 characters. This lets
    // links such as the showHost toggle, which do not send the filter fields, keep the last
    // filter.
    if( minCharNumber==-1 ) minCharNumber = WebAdminHashtable.getInt("varFinder.minCharNumber",3);

    int minHexPercent    = request.getParameterAsInt("minHexPercent");
    // A missing percentage falls back to the stored setting, which defaults to 0%. At 0% the hex
    // test accepts any value that is long enough.
    if( minHexPercent==-1 ) minHexPercent = WebAdminHashtable.getInt("varFinder.minHexPercent",0);

    // The main form always posts the hidden includeFilePaths field as 0 or 1, because
    // SubmitMainFormAction copies the visible checkbox into it. Only requests from other links or
    // forms lack the field, and those fall back to the stored choice.
    boolean includeFilePaths  = request.getParameterAsInt("includeFilePaths")==1;
    if( request.getParameter("includeFilePaths")==null ) {
      includeFilePaths = WebAdminHashtable.getBoolean("varFinder.includeFilePaths",false);
    }
    // The resolved values are stored again on every call, so the next request without these
    // parameters reproduces the same filter.
    WebAdminHashtable.putInt("varFinder.minCharNumber",minCharNumber);
    WebAdminHashtable.putInt("varFinder.minHexPercent",minHexPercent);
    WebAdminHashtable.putBoolean("varFinder.includeFilePaths",includeFilePaths);

    boolean showHost = WebAdminHashtable.getBoolean("varFinder.showHost",true);
    // The Host toggle form sends modifyShowHostAction=1. An unchecked checkbox sends no showHost
    // field, so the comparison with 1 fails and the column is switched off.
    if( request.getParameterAsInt("modifyShowHostAction")==1 ) {
      showHost = request.getParameterAsInt("showHost")==1;
      WebAdminHashtable.putBoolean("varFinder.showHost",showHost);
    }

    // Drops every search-text entry created by earlier renders, including those with the
    // varFinderSearchTextId2_ prefix, because both prefixes start with this text. Without this
    // step each page view would leave more entries in the hashtable.
    WebAdminHashtable.removeAttributeStartsWith("varFinderSearchTextId");

    // -- net commands
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
    // The two handlers are local copies read from the proxy. Changes to them take effect on the
    // proxy only when they are passed back through setVarSourceHandler and setVarHandler.
    ProxySnifferVarSourceHandler proxySnifferVarSourceHandler = proxyAdminNetCmd.getVarSourceHandler();
    ProxySnifferVarHandler proxySnifferVarHandler = proxyAdminNetCmd.getVarHandler();

    // The header writes the opening HTML, the JavaScript popup functions and the optional
    // instructions, so it must come before any table output.
    htmlHeader(request,response);

    response.println(xxxImg(1,4) + "<BR>");

    // On submit, SubmitMainFormAction copies the visible checkbox into the hidden includeFilePaths
    // field before the POST.
    response.println("<FORM style=\"display: inline\" NAME=\"varFinderMainForm\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"POST\" onsubmit=\"return SubmitMainFormAction();\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"find\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"includeFilePaths\" VALUE=\"0\">");

    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
    response.println("<TR><TD NOWRAP COLSPAN=10><B>Potential Dynamically-Exchanged Session Parameters - Condensed List of all transmitted HTML Form and CGI Parameters, composed overall recorded URLs:</B></TD></TR>");
    response.println("<TR><TD NOWRAP COLSPAN=10>" + xxxImg(1,1) + "</TD></TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;Display parameter values with min.&nbsp;</TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><SELECT NAME=\"minCharNumber\" SIZE=\"1\">");
    displayMinCharNumberOptions(response,minCharNumber);
    response.println("</SELECT></TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;characters where min.&nbsp;</TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\"><SELECT NAME=\"minHexPercent\" SIZE=\"1\">");
    displayHexPercentOptions(response,minHexPercent);
    response.println("</SELECT></TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;of all characters are in ASCII-HEX range '0'..'F'&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\" style=\"padding-right:3px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR><TD NOWRAP class=\"blackBorderBlack2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD BGCOLOR=\"#BBBBBB\"><INPUT TYPE=CHECKBOX NAME=\"localFormIncludeFilePaths\" VALUE=\"1\"" + checked(includeFilePaths) + "></TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">Include URL Paths&nbsp;&nbsp;</TD>");
    response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\" style=\"padding-left:10px\"><SPAN style=\"background-color:#FFFFFF\">&nbsp;<A HREF=\"javascript:PopupWindowConfigPathFilter()\">Encrypted URL Paths</A>&nbsp;</SPAN></TD>");
    response.println("</TR></TABLE></TD></TR></TABLE></TD>");
    response.println("<TD style=\"padding-left:10px\"><INPUT TYPE=SUBMIT VALUE=\"Apply\"></TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("</FORM>");
    response.println("<HR SIZE=1>");

    // -- Start AutoVarHandler

    String autoVarHandlerMessage = "";
    // Triggered by the per-row image form, which posts action=autoVarHandler together with the row
    // index and the Base64 name and value.
    if( request.getParameterString("action").equalsIgnoreCase("autoVarHandler") ) {
      // The name and value arrive Base64 encoded through encodeForCGI, so characters that would
      // break a hidden form field survive the round trip.
      String paramNameOriginalEncoding  = Base64Decoder.decodeForCGI(request.getParameterString("autoVarParamNameB64"));
      String manualSearchForRecordedValue  = Base64Decoder.decodeForCGI(request.getParameterString("autoVarManualSearchForRecordedValueB64"));

      // This cache holds the recorded data records for the current session. AutoVarHandler works
      // on this list.
      DisplayListCache _displayListCache = new DisplayListCache();
      _displayListCache.getFromSession(request);

      // The calls must come in this order: find extractors, find assigners, match the requests,
      // then create vars. matchRequests returns the per-item outcome that the partial-success
      // message uses below.
      AutoVarHandler autoVarHandler = new AutoVarHandler(_displayListCache,paramNameOriginalEncoding,proxySnifferVarHandler,proxySnifferVarSourceHandler);
      autoVarHandler.findAllExtractors();
      autoVarHandler.findAllAssigners();
      AutoVarHandlerMatchRequestsInfo autoVarHandlerMatchRequestsInfo = autoVarHandler.matchRequests();
      int _numAssignedVars = autoVarHandler.createVarsAndExtractorsAndAssigners();
      // Full success means one assigner was created for every possible assigner slot. In that case
      // the modified local handlers are pushed back to the proxy.
      if( _numAssignedVars==autoVarHandler.getMaxAssigners() ) {
        autoVarHandlerMessage = "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"display: inline\"><TR><TD NOWRAP class=\"blackBorderBgBlue\">" +
          "<B>Ok:</B> Automatic handling for dynamically-exchanged session parameter <B>" + Lib.toHtmlText(paramNameOriginalEncoding) + "</B> successfully performed." +
          " No further action is required for this parameter.";
        autoVarHandlerMessage += "</TD></TR></TABLE>";
        proxyAdminNetCmd.setVarSourceHandler(proxySnifferVarSourceHandler);
        proxyAdminNetCmd.setVarHandler(proxySnifferVarHandler);
      }
      else {
        // Partial success means at least one item was assigned. For example, 3 successful and 2
        // failed items give the text "partially performed in 3 of 5 cases". The partial result is
        // still written back to the proxy.
        if( autoVarHandlerMatchRequestsInfo.getSuccessfulAssignItemVector().size()>0 ) {
          autoVarHandlerMessage = "&nbsp;<B>*** Warning: Automatic handling for dynamically-exchanged session parameter was only&nbsp;";
          autoVarHandlerMessage += "<SPAN style=\"background-color:#D1DFF5\">&nbsp;partially performed in " + autoVarHandlerMatchRequestsInfo.getSuccessfulAssignItemVector().size() + " of ";
          autoVarHandlerMessage += (autoVarHandlerMatchRequestsInfo.getSuccessfulAssignItemVector().size() + autoVarHandlerMatchRequestsInfo.getFailedAssignItemVector().size()) + " cases&nbsp;";
          autoVarHandlerMessage += "</SPAN> ***</B>&nbsp;<BR>";
          autoVarHandlerMessage += "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:3px;margin-left:5px\">";
          autoVarHandlerMessage += "<TR><TD NOWRAP class=\"blackBorderBgOrange\">";
          autoVarHandlerMessage += "Automated assignment to HTTP request parameter <B>" + Lib.toHtmlText(paramNameOriginalEncoding) + "</B> has failed for the following items:<BR> ";
          // Each failed item becomes a numbered link that opens the search popup for its recorded
          // value. Values are URL-decoded first, and a malformed escape sequence keeps the raw
          // recorded value.
          for(int i=0;i<autoVarHandlerMatchRequestsInfo.getFailedAssignItemVector().size();i++) {
            if( i>0 ) autoVarHandlerMessage += ", ";
            String _recordedValue = ((AutoVarHandlerAssignItem) autoVarHandlerMatchRequestsInfo.getFailedAssignItemVector().elementAt(i)).getRecordedValue();
            try{
              _recordedValue = java.net.URLDecoder.decode(_recordedValue);
            }
            catch(IllegalArgumentException ex) {
              _recordedValue = ((AutoVarHandlerAssignItem) autoVarHandlerMatchRequestsInfo.getFailedAssignItemVector().elementAt(i)).getRecordedValue();
            }
            catch(java.lang.StringIndexOutOfBoundsException ex) {
              _recordedValue = ((AutoVarHandlerAssignItem) autoVarHandlerMatchRequestsInfo.getFailedAssignItemVector().elementAt(i)).getRecordedValue();
            }
            // The search text travels through WebAdminHashtable rather than the URL, so any
            // characters can be searched. The timestamp plus index keeps the ids of one render
            // distinct, and the next call removes them by prefix.
            String _textId = "varFinderSearchTextId_" + System.currentTimeMillis() + "_" + i;
            WebAdminHashtable.putString(_textId,_recordedValue);
            String _url = "?action=search&searchTextWebAdminHashtableAttributeName=" + _textId + "&matchCase=1&includeUrlEncoded=1&searchRequestHeader=1&searchRequestContent=1&searchResponseHeader=1";
            _url += "&searchResponseContent=1&searchNotInReferer=1&searchNotInCookie=0";
            autoVarHandlerMessage += "<A HREF=\"javascript:PopupWindowSearchInsideRecordedData('" + _url + "')\" TITLE=\"Perform semi-automatic handling\" onclick=\"this.style.backgroundColor='#F0C05E'\">" + ((AutoVarHandlerAssignItem) autoVarHandlerMatchRequestsInfo.getFailedAssignItemVector().elementAt(i)).getDisplayIndex() + "</A>";
          }
          autoVarHandlerMessage += "</TD></TR>";
          autoVarHandlerMessage += "</TABLE>";

          autoVarHandlerMessage += "<HR SIZE=1>";
          autoVarHandlerMessage += "&nbsp;&nbsp;<B>Hint:</B> click step by step on each <SPAN style=\"background-color:#FFE48E\">&nbsp;item number&nbsp;</SPAN> above. Perform semi-automatic handling for each item by clicking on the first";
          autoVarHandlerMessage += " <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0> icon in the search result.";

          // Pushes the partially updated handlers to the proxy, as in the full-success case.
          proxyAdminNetCmd.setVarSourceHandler(proxySnifferVarSourceHandler);
          proxyAdminNetCmd.setVarHandler(proxySnifferVarHandler);
        }
        else {
          // No item could be assigned, so the page offers a manual search instead. The id uses the
          // clicked row index, and the stored text is the decoded recorded value sent by that
          // row's form.
          String _textId = "varFinderSearchTextId_" + System.currentTimeMillis() + "_" + highlightRequestMatchItemIndex;
          WebAdminHashtable.putString(_textId,manualSearchForRecordedValue);
          // The proposed name is passed on to the search popup as proposeNewJavaVarName.
          String _proposedNewJavaVarName = proposeNewJavaVarName(paramNameOriginalEncoding,proxySnifferVarHandler);
          String _url = "?action=search&searchTextWebAdminHashtableAttributeName=" + _textId + "&matchCase=1&includeUrlEncoded=1&searchRequestHeader=1&searchRequestContent=1&searchResponseHeader=1";
          _url += "&searchResponseContent=1&searchNotInReferer=1&searchNotInCookie=0&proposeNewJavaVarName=" + _proposedNewJavaVarName;
          autoVarHandlerMessage = "&nbsp;<B>*** Automatic handling for dynamically-exchanged session parameter not possible ***</B><BR>";
          autoVarHandlerMessage += "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:3px;margin-left:5px\">";
          autoVarHandlerMessage += "<TR><TD NOWRAP class=\"blackBorderBgOrange\">Parameter Name:</TD><TD NOWRAP class=\"blackBorderBgOrange\">";
          autoVarHandlerMessage += Lib.toHtmlText(paramNameOriginalEncoding) + "</TD></TR>";
          autoVarHandlerMessage += "<TR><TD NOWRAP class=\"blackBorderBgOrange\">Recorded Value:</TD><TD NOWRAP class=\"blackBorderBgOrange\">";
          autoVarHandlerMessage += Lib.toHtmlText(manualSearchForRecordedValue) + "</TD></TR>";
          autoVarHandlerMessage += "</TABLE>";
          autoVarHandlerMessage += "<HR SIZE=1>";
          autoVarHandlerMessage += "&nbsp;&nbsp;<B>Hint:</B> call now <SPAN style=\"background-color:#FFE48E\">&nbsp;<A HREF=\"javascript:PopupWindowSearchInsideRecordedData('" + _url + "')\"><B>Search Overall</B></A>&nbsp;</SPAN>";
          autoVarHandlerMessage += " and perform semi-automatic handling by clicking on the first <A HREF=\"javascript:PopupWindowSearchInsideRecordedData('" + _url + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0></A> icon in the search result. After that <A HREF=\"" + Lib.toHtmlText(request.getRequest()) + "\">Refresh</A> the Var Finder Menu. ";
          // The handlers are read again from the proxy, so the listing below is built from the
          // proxy's state and not from the local copies handed to AutoVarHandler.
          proxySnifferVarSourceHandler = proxyAdminNetCmd.getVarSourceHandler();
          proxySnifferVarHandler = proxyAdminNetCmd.getVarHandler();
        }
      }
    }

    // The AMF table's form posts amfAction=doAmfAutoconfig. It runs before the listing so that
    // vars created here show in the tables on the same page.
    if( request.getParameterString("amfAction").equalsIgnoreCase("doAmfAutoconfig") ) {
      doAmfAutoconfig(request,response,proxyAdminNetCmd,proxySnifferVarSourceHandler,proxySnifferVarHandler);
    }

    // -- End AutoVarHandler

    if( action.equalsIgnoreCase("find") ){
      // -- Get Data Record List from InputForm Parameters and Cached List
      DisplayListCache _displayListCache = new DisplayListCache();
      _displayListCache.getFromSession(request);
      DisplayListCacheItem[] displayListCacheItems = _displayListCache.getItemList();

      // -- search the parameter names and values of plain requests and responses
      DataRecordVarFinderRequestMatchTable dataRecordVarFinderRequestMatchTable = new DataRecordVarFinderRequestMatchTable();

      // First pass: every cached record is scanned, and each value that passes valueMatch becomes
      // a match item tagged with its location code.
      for(int ii=0;ii<displayListCacheItems.length;ii++) {
        // -- get the data record
        ProxyDataRecord proxyDataRecord = displayListCacheItems[ii].getProxyDataRecord();

        // Both stay null when the record lacks that part. The null checks below then skip every
        // search that depends on them.
        syteto.proxysniffer.HttpRequest proxyDataRecordRequest = null;
        syteto.proxysniffer.HttpResponse proxyDataRecordResponse = null;
        if( proxyDataRecord.hasHttpRequest() ) {
          proxyDataRecordRequest = proxyDataRecord.getHttpRequest();
        }
        if( proxyDataRecord.hasHttpResponse() ) {
          proxyDataRecordResponse = proxyDataRecord.getHttpResponse();
        }

        if(proxyDataRecordRequest != null ) {
          // -- search the URL file path
          if( includeFilePaths && proxyDataRecordResponse!=null ) {
            String responseContentType = proxyDataRecordResponse.getContentType();
            if( responseContentType!=null ) {
              String plainFile = proxyDataRecordRequest.getPlainFile();
              if( !responseContentType.startsWith("IMAGE") &&
                !plainFile.toLowerCase().endsWith(".css") &&
                !plainFile.toLowerCase().endsWith(".js") &&
                responseContentType.indexOf("JAVASCRIPT")==-1 &&
                responseContentType.indexOf("CSS")==-1
                ) {
                // URL path matches get the parameter name "---". Later this name suppresses the
                // auto-handling icon for the row, and getVarAssigner treats location 0 separately.
                if( valueMatch(plainFile,minCharNumber,minHexPercent) ) {
                  // -- value found (0 = URL path)
                  dataRecordVarFinderRequestMatchTable.addMatchItem(new DataRecordVarFinderRequestMatchItem(0,displayListCacheItems[ii],"---",plainFile,0));
                }
              }
            }
          }

          // -- search all CGI parameter
          if( proxyDataRecordRequest.getHeader() != null ){
            // ParseUrlCgi returns parallel name and value arrays. The index jj is stored with each
            // match as the parameter position.
            ParseUrlCgi pc = new ParseUrlCgi(proxyDataRecordRequest.getUri());
            if( pc.hasCgiParameter() ) {
              String[] paramName = pc.getParameterNames();
              String[] paramValue = pc.getParameterValues();
              for(int jj=0;jj<paramValue.length;jj++) {
                if( valueMatch(paramValue[jj],minCharNumber,minHexPercent) ) {
                  // -- value found (1 = URL query parameter)
                  dataRecordVarFinderRequestMatchTable.addMatchItem(new DataRecordVarFinderRequestMatchItem(1,displayListCacheItems[ii],paramName[jj],paramValue[jj],jj));
                }
              }
            }
          }
        } // of -- if proxyDataRecordRequest != null

        // -- search all POST parameters
        if( proxyDataRecordRequest!=null ) {
          // Body parameters are examined only when the request declares a positive content length
          // and a content type.
          int reqContentLength = proxyDataRecordRequest.getContentLength();
          if( reqContentLength>0 ) {
            String reqContentType = proxyDataRecordRequest.getContentType();
            if( reqContentType!=null ){
              if( reqContentType.indexOf("x-www-form-urlencoded")>=0 ) {
                String content = proxyDataRecordRequest.getContentString();
                // HttpCgiParamHandler splits the url-encoded body into parallel name and value
                // vectors. Names and values stay in their encoded form here and are decoded only
                // for display.
                HttpCgiParamHandler paramHandler = new HttpCgiParamHandler(content);
                java.util.Vector paramNameVector = paramHandler.getParamNameVector();
                java.util.Vector paramValueVector = paramHandler.getParamValueVector();
                for(int jj=0;jj<paramNameVector.size();jj++) {
                  String paramName = (String) paramNameVector.elementAt(jj);
                  String paramValue = (String) paramValueVector.elementAt(jj);
                  if( valueMatch(paramValue,minCharNumber,minHexPercent) ) {
                    // -- value found (2 = POST parameter)
                    dataRecordVarFinderRequestMatchTable.addMatchItem(new DataRecordVarFinderRequestMatchItem(2,displayListCacheItems[ii],paramName,paramValue,jj) );
                  }
                }
              }
              // The boundary is read by splitting the content subtype on '=', ';' and '"'. For
              // example, boundary="xyz" yields the tokens boundary and xyz. If the first token is
              // not boundary, boundary stays null and the multipart parts are skipped.
              if( reqContentType.startsWith("multipart/form-data") ){
                String boundary = null;
                String reqContentSubtype = proxyDataRecordRequest.getContentSubtype();
                if( reqContentSubtype!=null ){
                  java.util.StringTokenizer st = new java.util.StringTokenizer(reqContentSubtype,"=;\"");
                  if( st.nextToken().trim().equalsIgnoreCase("boundary") ){
                    if( st.hasMoreTokens() ){
                      boundary = st.nextToken().trim();
                    }
                  }
                }
                if( boundary!=null ){
                  byte[] content = proxyDataRecordRequest.getContent();
                  // Each disposition is one multipart part. Its attributes come from the part
                  // header, and its data is the part body.
                  HttpMultipartUpload multipartUpload = new HttpMultipartUpload(content, boundary);
                  HttpDisposition[] httpDispositions = multipartUpload.getHttpDispositions();
                  if( httpDispositions!=null ){
                    for(int jj=0;jj<httpDispositions.length;jj++){
                      String[] attributeNames = httpDispositions[jj].getAttributeNames();
                      for(int kk=0;kk<attributeNames.length;kk++) {
                        String attributeValue = httpDispositions[jj].getAttributeValue( attributeNames[kk] );
                        // Only the name attribute produces a row, and its value becomes the
                        // parameter name. The disposition index jj is stored as the position.
                        if( attributeNames[kk].equalsIgnoreCase("name") ){
                          byte[] data = httpDispositions[jj].getData();
                          if( data!=null ) {
                            // ASCII bodies go through valueMatch. Binary bodies are always listed,
                            // with the text "[binary data]" as their value, whatever the filter
                            // settings are.
                            if( Lib.isAsciiContent(data) ) {
                              String dataS = new String(data);
                              if( valueMatch(dataS,minCharNumber,minHexPercent) ) {
                                // -- value found (3 = multipart item)
                                dataRecordVarFinderRequestMatchTable.addMatchItem(new DataRecordVarFinderRequestMatchItem(3,displayListCacheItems[ii],attributeValue,dataS,jj) );
                              }
                            } else {
                              // -- binary data
                              dataRecordVarFinderRequestMatchTable.addMatchItem(new DataRecordVarFinderRequestMatchItem(3,displayListCacheItems[ii],attributeValue,"[binary data]",jj) );
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          } // if( reqContentLength>0 )
        }
      }

      DataRecordVarFinderRequestMatchItem[] dataRecordVarFinderRequestMatchItems = dataRecordVarFinderRequestMatchTable.getMatchItems();
      // Rows are sorted by the display index of their data record. The row index i below is
      // relative to this sorted array, and highlightRequestMatchItemIndex refers to that same
      // order.
      DataRecordVarFinderRequestMatchTable.sortByDisplayIndex(dataRecordVarFinderRequestMatchItems);

      response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");

      // The auto-handling outcome (success, partial or none) is shown as the first row of the
      // result table.
      if( autoVarHandlerMessage.length() > 0 ) {
        response.println("<TR BGCOLOR=\"#EEA9A9\">");
        response.println("<TD NOWRAP COLSPAN=10>&nbsp;" + autoVarHandlerMessage + "&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP COLSPAN=10>" + xxxImg(1,4) + "</TD>");
        response.println("</TR>");
      }

      response.println("<TR BGCOLOR=\"#CCCCCC\">");
      response.println("<TD NOWRAP BGCOLOR=\"BLUE\"><FONT COLOR=\"WHITE\">&nbsp;<B>First Extract</B>&nbsp;</FONT></TD>");
      // The spacer cell's ROWSPAN is the number of items plus 1, so it covers the header row and
      // every data row. With 4 matches it spans 5 rows.
      response.println("<TD BGCOLOR=\"#FFFFFF\" ROWSPAN=" + (dataRecordVarFinderRequestMatchItems.length+1) + "><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      response.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"RED\"><FONT COLOR=\"WHITE\">&nbsp;<B>First Assign</B>&nbsp;</FONT></TD>");
      response.print("<TD NOWRAP>");

      response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // The Host header text shows only when enabled, but the toggle checkbox is always shown so
      // the column can be switched back on.
      if( showHost ) {
        response.print("<TD NOWRAP>Host</TD>");
      }
      response.print("<TD NOWRAP><FORM style=\"display:inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"GET\">");
      response.print("<INPUT TYPE=HIDDEN NAME=\"modifyShowHostAction\" VALUE=\"1\">");
      response.print("<INPUT TYPE=CHECKBOX NAME=\"showHost\" VALUE=\"1\" onclick=\"this.form.submit();\"" + checked(showHost) + " TITLE=\"Show Column 'Host'\">");

      response.print("</FORM></TD>");
      response.print("</TR></TABLE>");
      response.println("</TD>");

      response.println("<TD NOWRAP>Var Name</TD>");
      response.println("<TD NOWRAP><B>Parameter Name</B></TD>");
      response.println("<TD BGCOLOR=\"#FFFFFF\" ROWSPAN=" + (dataRecordVarFinderRequestMatchItems.length+1) + "><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      response.println("<TD NOWRAP><B>Recorded Value</B></TD>");
      response.println("</TR>");
      // Second pass over the sorted matches. For each row it finds an existing assigner (first
      // assign), the source of the value (first extract) and a variable name, then writes one
      // table row.
      for(int i=0;i<dataRecordVarFinderRequestMatchItems.length;i++) {
        DisplayListCacheItem ci2 = dataRecordVarFinderRequestMatchItems[i].getDisplayListCacheItem();

        // Looks for an assigner already on this data record that fits the match location,
        // parameter name and value. null means the value is not assigned yet.
        ProxySnifferVarAssignerDataInstance _assigner = getVarAssigner(proxySnifferVarHandler,ci2.getProxyDataRecord().getId(),dataRecordVarFinderRequestMatchItems[i].getFoundLocation(),dataRecordVarFinderRequestMatchItems[i].getVarName(),dataRecordVarFinderRequestMatchItems[i].getVarValue());
        String _varNameOfFirstAssigner = null;
        String _varNameOfFirstExtractorHtml = "";
        if( _assigner!=null ) {
          _varNameOfFirstAssigner = _assigner.getVarName();
          ProxySnifferVar _var = proxySnifferVarHandler.getVar(_varNameOfFirstAssigner);
          // The extractors are sorted by source key, and only the first one decides the
          // first-extract cell. A source type without a case in the switch leaves the cell empty.
          ProxySnifferVarExtractorDataInstance[] extractors = _var.getVarExtractors();
          ProxySnifferVarExtractorHandler.sortByVarSourceKey(extractors);
          if( extractors.length>0 ) {
            ProxySnifferVarSourceDataInstance varSource = proxySnifferVarSourceHandler.getVarSource(extractors[0].getVarSourceKey());
            if( varSource!=null ) {
              switch( varSource.getSourceType() ) {
              case 1: // recorded URL
                ProxySnifferVarSourceRecordedUrl _sourceUrl = (ProxySnifferVarSourceRecordedUrl) varSource;
                // A recorded-URL source links to the data record that supplies the value. If that
                // record is not in the cache, no link is produced and the initial-value fallback
                // below applies.
                DisplayListCacheItem _sourceItem = _displayListCache.getItem(_sourceUrl.getDataRecordId());
                if( _sourceItem!=null ) {
                  String _jumpUrl2 = "javascript:PopupWindowItemDetails('?displayIndex=" + _sourceItem.getDisplayIndex() + "&jumpToVarHandlerVarName=" + _varNameOfFirstAssigner + "')";
                  _varNameOfFirstExtractorHtml = "<A HREF=\"" + _jumpUrl2 + "\" TITLE=\"URL " + _sourceItem.getDisplayIndex() + " Details / Var Handler / Var: " + Lib.toHtmlText(_varNameOfFirstAssigner) + "\">" + _sourceItem.getDisplayIndex() + "</A>";
                }
                break;
              case 2: // input file
                _varNameOfFirstExtractorHtml = "<FONT COLOR=\"BLUE\">[input file]</FONT>";
                break;
              case 3: // user input
                _varNameOfFirstExtractorHtml = "<FONT COLOR=\"BLUE\">[user input]</FONT>";
                break;
              case 5: // plug-in
                _varNameOfFirstExtractorHtml = "<FONT COLOR=\"BLUE\">[plug-in]</FONT>";
                break;
              }
            }
          }
          // When no extractor source produced text, the var's initial value is shown instead. Text
          // values appear in blue quotes, type 0 shows nothing, and any other type shows its name
          // in brackets.
          if( _varNameOfFirstExtractorHtml.length()==0 ) {
            switch( _var.getInitialValueType() ) {
            case 0: // no initial value
              break;
            case 1: // initial value text
              _varNameOfFirstExtractorHtml = "<FONT COLOR=\"BLUE\">'</FONT>" + Lib.toHtmlText(_var.getInitialValueText()) + "<FONT COLOR=\"BLUE\">'</FONT>";
              break;
            default:
              _varNameOfFirstExtractorHtml = "<FONT COLOR=\"BLUE\">[" + ProxySnifferVar.initialValueTypeToString(_var.getInitialValueType()) + "]</FONT>";
              break;
            }
          }
        }

        String _varName = null;
        boolean _varValueUrlEncoded = false;
        // No assigner-based source was found, so every extractor of every var is searched for a
        // recorded value equal to this row's value, ignoring case.
        if( _varNameOfFirstExtractorHtml.length()==0 ) {
          // -- search for first extractor
          ProxySnifferVar[] proxySnifferVars = proxySnifferVarHandler.getVars();
          // -- for all vars
          for(int jj=0;jj<proxySnifferVars.length;jj++) {
            ProxySnifferVarExtractorDataInstance[] varExtractors = proxySnifferVars[jj].getVarExtractors();
            // -- for all extractors
            for(int kk=0;kk<varExtractors.length;kk++) {
              // -- recorded value may be null
              if( varExtractors[kk].getRecordedValue()!=null ) {
                boolean _result = varExtractors[kk].getRecordedValue().equalsIgnoreCase(dataRecordVarFinderRequestMatchItems[i].getVarValue());
                if( !_result ) {
                  // The second test URL-encodes the extractor's recorded value. For example, "a b"
                  // encodes to "a+b", which matches a raw POST value "a+b". Such a match sets the
                  // flag that shows the red 'e' marker.
                  _result = java.net.URLEncoder.encode(varExtractors[kk].getRecordedValue()).equalsIgnoreCase(dataRecordVarFinderRequestMatchItems[i].getVarValue());
                  if( _result ) _varValueUrlEncoded = true;
                }
                if( _result ) {
                  // _varName is set on any match. The search stops only when a recorded-URL source
                  // with a cached record produces a link, so without a link a later match can
                  // replace _varName.
                  _varName = varExtractors[kk].getVarName();
                  ProxySnifferVarSourceDataInstance varSource = varExtractors[kk].getVarSource(proxySnifferVarSourceHandler);
                  if( varSource!=null && varSource.getSourceType()==1 ) {
                    ProxySnifferVarSourceRecordedUrl _sourceUrl = (ProxySnifferVarSourceRecordedUrl) varSource;
                    DisplayListCacheItem _sourceItem = _displayListCache.getItem(_sourceUrl.getDataRecordId());
                    if( _sourceItem!=null ) {
                      String _jumpUrl = "javascript:PopupWindowItemDetails('?displayIndex=" + _sourceItem.getDisplayIndex() + "&jumpToVarHandlerVarName=" + _varName + "')";
                      _varNameOfFirstExtractorHtml = "<A HREF=\"" + _jumpUrl + "\" TITLE=\"URL " + _sourceItem.getDisplayIndex() + " Details / Var Handler / Var: " + Lib.toHtmlText(_varName) + "\">" + _sourceItem.getDisplayIndex() + "</A>";
                      break;
                    }
                  }
                } // if match
              }
            }
            // Leaves the outer loop over vars once a link was built. The inner break only ends the
            // extractor loop.
            if( _varNameOfFirstExtractorHtml.length()>0 ) break;
          }
        }

        String bgcolor = "#EEEEEE";
        // Marks the row whose auto-handling icon was clicked in the previous request.
        if( i==highlightRequestMatchItemIndex ) bgcolor = "#F0C05E";

        response.println("<TR BGCOLOR=\"" + bgcolor + "\">");

        // The search text is the URL-decoded value. If decoding fails on a malformed escape, the
        // raw recorded value is searched instead.
        String _recordedValue = dataRecordVarFinderRequestMatchItems[i].getVarValue();
        String _recordedValue2 = _recordedValue;
        try{
          _recordedValue2 = java.net.URLDecoder.decode(_recordedValue);
        }
        catch(IllegalArgumentException ex) {
          _recordedValue2 = dataRecordVarFinderRequestMatchItems[i].getVarValue();
        }
        catch(java.lang.StringIndexOutOfBoundsException ex) {
          _recordedValue2 = dataRecordVarFinderRequestMatchItems[i].getVarValue();
        }

        // The "2" in the prefix keeps these ids apart from the auto-handler ids. Because both
        // share the varFinderSearchTextId prefix, the next call still removes them.
        String _textId = "varFinderSearchTextId2_" + System.currentTimeMillis() + "_" + i;
        WebAdminHashtable.putString(_textId,_recordedValue2);
        String _url = "?action=search&searchTextWebAdminHashtableAttributeName=" + _textId + "&matchCase=1&includeUrlEncoded=1&searchRequestHeader=1&searchRequestContent=1&searchResponseHeader=1";
        _url += "&searchResponseContent=1&searchNotInReferer=1&searchNotInCookie=0";

        // The blue arrow appears only when a first-extract source is known. Otherwise a plain
        // details icon still opens the search.
        if( _varNameOfFirstExtractorHtml.length()>0 ) {
          // first src
          response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"javascript:PopupWindowSearchInsideRecordedData('" + _url + "')\" " + "TITLE=\"Search Value in Recorded Session\"" + "><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0></A>" + _varNameOfFirstExtractorHtml + "</TD>");
        }
        else {
          // first src
          response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"javascript:PopupWindowSearchInsideRecordedData('" + _url + "')\" " + "TITLE=\"Search Value in Recorded Session\"" + "><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
        }

        // arrow

        if( _assigner!=null ) {
          // The middle marker shows whether the value is already assigned (red arrow) or matched
          // an extractor only through URL encoding (red 'e').
          response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0></TD>");
        }
        else if( _varValueUrlEncoded ){
          response.println("<TD NOWRAP ALIGN=CENTER><FONT COLOR=\"RED\">e</FONT></TD>");
        }
        else {
          response.println("<TD NOWRAP>&nbsp;</TD>");
        }

        // first assign displayIndex
        String _jumpUrl = "javascript:PopupWindowItemDetails('?displayIndex=" + ci2.getDisplayIndex() + "')";
        // The record link jumps to the var handler section of the assigner's var. If there is
        // none, it uses the var found by the extractor search, and otherwise it opens the plain
        // details.
        if( _assigner!=null ) {
          _jumpUrl = "javascript:PopupWindowItemDetails('?displayIndex=" + ci2.getDisplayIndex() + "&jumpToVarHandlerVarName=" + _varNameOfFirstAssigner + "')";
        }
        else {
          if( _varName!=null ) {
            _jumpUrl = "javascript:PopupWindowItemDetails('?displayIndex=" + ci2.getDisplayIndex() + "&jumpToVarHandlerVarName=" + _varName + "')";
          }
        }
        response.println("<TD NOWRAP ALIGN=RIGHT><A HREF=\"" + _jumpUrl + "\" TITLE=\"URL " + ci2.getDisplayIndex() + " Details / Var Handler\"><FONT COLOR=RED>" + ci2.getDisplayIndex() + "</FONT></A></TD>");

        // first assign location
        response.println("<TD NOWRAP>" + dataRecordVarFinderRequestMatchItems[i].getFoundLocationString() + "</TD>");

        // host
        String hostStr = "";
        // When showHost is off, an empty Host cell is still printed, so every row keeps the same
        // number of cells.
        if( showHost && ci2.getProxyDataRecord()!=null ) {
          if( ci2.getProxyDataRecord().hasHttpRequest() ) {
            hostStr = ci2.getProxyDataRecord().getHttpRequest().getHost();
            if( hostStr==null ) hostStr = "";
          }
        }
        response.println("<TD NOWRAP>" + Lib.toHtmlText(hostStr) + "</TD>");

        // first assign varName
        if( _assigner!=null ) {
          String _jumpUrl2 = "javascript:PopupWindowItemDetails('?displayIndex=" + ci2.getDisplayIndex() + "&jumpToVarHandlerVarName=" + _varNameOfFirstAssigner + "')";
          response.println("<TD NOWRAP><A HREF=\"" + _jumpUrl2 + "\">" + Lib.toHtmlText(_varNameOfFirstAssigner) + "</A></TD>");
        }
        else {
          if( _varName!=null ) {
            String _jumpUrl2 = "javascript:PopupWindowItemDetails('?displayIndex=" + ci2.getDisplayIndex() + "&jumpToVarHandlerVarName=" + _varName + "')";
            response.println("<TD NOWRAP><A HREF=\"" + _jumpUrl2 + "\">" + Lib.toHtmlText(_varName) + "</A></TD>");
          }
          else {
            response.println("<TD NOWRAP>---</TD>");
          }
        }

        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // autoViewstate Handler Icon
        if( !dataRecordVarFinderRequestMatchItems[i].getVarName().equalsIgnoreCase("---") ) {
          response.print("<TD NOWRAP>");
          response.print("<FORM style=\"display: inline\" NAME=\"callAutoVarHandlerForm_" + i + "\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
          response.print("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"autoVarHandler\">");
          response.print("<INPUT TYPE=\"HIDDEN\" NAME=\"highlightRequestMatchItemIndex\" VALUE=\"" + i + "\">");
          response.print("<INPUT TYPE=\"HIDDEN\" NAME=\"autoVarParamNameB64\" VALUE=\"" + Base64Encoder.encodeForCGI(dataRecordVarFinderRequestMatchItems[i].getVarName()) + "\">");
          response.print("<INPUT TYPE=\"HIDDEN\" NAME=\"autoVarManualSearchForRecordedValueB64\" VALUE=\"" + Base64Encoder.encodeForCGI(_recordedValue2) + "\">");
          response.print("<INPUT TYPE=\"IMAGE\" SRC=\"/syteto/webadmininterface/htdocs/addViewstate.gif\" TITLE=\"Click here to perform automatic handling for dynamically-exchanged session parameter\">");
          response.print("</FORM>");

          response.println("</TD>");
        }
        else {
          response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
        }

        // The name is URL-decoded only for display. The raw encoded name is what getVarAssigner
        // and the auto-handling form receive.
        String _varNameDecoded = dataRecordVarFinderRequestMatchItems[i].getVarName();
        try {
          _varNameDecoded = java.net.URLDecoder.decode(_varNameDecoded);
        }
        catch(IllegalArgumentException ex) {}
        catch(java.lang.StringIndexOutOfBoundsException ex) {}
        response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(_varNameDecoded) + "</TD>");
        response.println("</TR></TABLE></TD>");

        try {
          // Shows the URL-decoded value. If decoding throws on a malformed escape, the raw value
          // is printed instead.
          response.println("<TD NOWRAP>" + Lib.toHtmlText(java.net.URLDecoder.decode(dataRecordVarFinderRequestMatchItems[i].getVarValue())) + "</TD>");
        }
        catch(IllegalArgumentException ex) {
          response.println("<TD NOWRAP>" + Lib.toHtmlText(dataRecordVarFinderRequestMatchItems[i].getVarValue()) + "</TD>");
        }
        catch(java.lang.StringIndexOutOfBoundsException ex) {
          response.println("<TD NOWRAP>" + Lib.toHtmlText(dataRecordVarFinderRequestMatchItems[i].getVarValue()) + "</TD>");
        }
        response.println("</TR>");
      }

      response.println("<TR><TD NOWRAP COLSPAN=10>" + xxxImg(1,1) + "</TD></TR>");
      // After the spacer row, an empty result prints "No Result Found" and otherwise a blank row.
      if( dataRecordVarFinderRequestMatchItems.length==0 ) {
        response.println("<TR><TD NOWRAP COLSPAN=10><B>No Result Found</B></TD></TR>");
      }
      else {
        response.println("<TR><TD NOWRAP COLSPAN=10>&nbsp;</TD></TR>");
      }
      response.println("</TABLE>");

      // -- amf
      AmfVarFinderMap amfVarFinderMap = new AmfVarFinderMap();

      // -- for all requests
      for(int i=0;i<displayListCacheItems.length;i++) {
        ProxyDataRecord proxyDataRecord = displayListCacheItems[i].getProxyDataRecord();
        syteto.proxysniffer.HttpRequest httpRequest = null;
        if( proxyDataRecord.hasHttpRequest() ) {
          httpRequest = proxyDataRecord.getHttpRequest();
        }
        if( httpRequest!=null ) {
          String contentType = httpRequest.getContentType();
          byte[] content = httpRequest.getContent();
          if( contentType!=null && content!=null ){
            // Only requests whose content type equals APPLICATION/X-AMF, ignoring case, are
            // parsed. Bodies that raise AmfUnsupportedTypeException are skipped without a message.
            if( contentType.equalsIgnoreCase("APPLICATION/X-AMF") ) {
              try {
                AmfData amfData = new AmfData(content);
                amfVarFinderMap.addAmfRequest(displayListCacheItems[i].getDisplayIndex(),
                  displayListCacheItems[i].getProxyDataRecord().getId(),
                  true,
                  amfData.getBodies()
                  );
              }
              catch(AmfUnsupportedTypeException ex) {}
            }
          }
        }
      }

      // -- for all responses
      for(int i=0;i<displayListCacheItems.length;i++) {
        ProxyDataRecord proxyDataRecord = displayListCacheItems[i].getProxyDataRecord();
        syteto.proxysniffer.HttpResponse httpResponse = null;
        if( proxyDataRecord.hasHttpResponse() ) {
          httpResponse = proxyDataRecord.getHttpResponse();
        }
        if( httpResponse!=null ) {
          String contentType = httpResponse.getContentType();
          byte[] content = httpResponse.getContent();
          if( contentType!=null && content!=null ){
            // Responses go through the same filter and parsing as requests and feed the map's
            // response side.
            if( contentType.equalsIgnoreCase("APPLICATION/X-AMF") ) {
              try {
                AmfData amfData = new AmfData(content);
                amfVarFinderMap.addAmfResponse(displayListCacheItems[i].getDisplayIndex(),
                  displayListCacheItems[i].getProxyDataRecord().getId(),
                  true,
                  amfData.getBodies()
                  );
              }
              catch(AmfUnsupportedTypeException ex) {}
            }
          }
        }
      }

      AmfVarFinderMapElement[] mapElements = amfVarFinderMap.getMapElements();
      // The AMF section, and with it the autoconfig form, is rendered only when at least one map
      // element exists.
      if( mapElements.length>0 ) {
        response.println("<HR SIZE=1>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");
        response.println("&nbsp;<B>AMF / Flash Variables</B><BR>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

        // Elements are sorted by the display index of their first request. The checkbox names
        // AMF_CONFIG_ELEMENT_i use this sorted index i.
        AmfVarFinderMap.sortMapElementsByFirstRequestDisplayIndex(mapElements);

        response.println("<FORM style=\"display: inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"amfAction\" VALUE=\"doAmfAutoconfig\">");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"BLUE\"><FONT COLOR=\"WHITE\">&nbsp;<B>First Extract</B>&nbsp;</FONT></TD>");
        response.println("<TD BGCOLOR=\"#FFFFFF\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
        response.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"RED\"><FONT COLOR=\"WHITE\">&nbsp;<B>First Assign</B>&nbsp;</FONT></TD>");
        response.println("<TD NOWRAP>Var Name</TD>");
        // This image input submits the form, which posts amfAction=doAmfAutoconfig with every
        // checked element.
        response.println("<TD NOWRAP ALIGN=CENTER><INPUT TYPE=\"IMAGE\" SRC=\"/syteto/webadmininterface/htdocs/addViewstate.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"apply automated dynamical handling\"></TD>");
        response.println("<TD NOWRAP><B>Parameter Name</B></TD>");
        response.println("<TD NOWRAP><B>Recorded Value</B></TD>");
        response.println("</TR>");

        for(int i=0;i<mapElements.length;i++) {
          // The extractor side is the first response that carries the key, and the assigner side
          // is the first request.
          int _extractorReq = mapElements[i].getFirstResponseDisplayIndex();
          AmfDataInstance dataInstanceResp = mapElements[i].getAmfResponseDataInstance();
          int _assignerReq = mapElements[i].getFirstRequestDisplayIndex();
          AmfDataInstance dataInstanceReq = mapElements[i].getAmfRequestDataInstance();
          String _amfKey = mapElements[i].getAmfKey();
          // Only the request value's trimmed length is tested against minCharNumber. The hex
          // percentage filter is not applied to AMF rows.
          String _simpleValueAsStringReq = mapElements[i].getAmfRequestDataInstance().getSimpleValueAsString();
          boolean enableCheckbox = false;
          byte dataType = -1;
          if( _simpleValueAsStringReq!=null ) {
            if( _simpleValueAsStringReq.trim().length()>=minCharNumber ) {
              response.println("<TR BGCOLOR=\"#EEEEEE\">");

              ProxySnifferVar[] vars = new ProxySnifferVar[0];
              String _jumpUrl2 = "javascript:PopupWindowItemDetails('?displayIndex=" + _extractorReq + "')";
              String _varName2 = "&nbsp;";
              if( dataInstanceResp!=null ) {
                // The handler keeps a selection: select… fills it, and getSelectedVars reads it.
                // The two calls must stay in this order, and every later select replaces the
                // earlier result.
                proxySnifferVarHandler.selectResponseAmfDataByTreeKeyExtractors(proxySnifferVarSourceHandler,mapElements[i].getFirstResponseDataRecordId(),mapElements[i].isAmfResponseBodiesSection(),mapElements[i].getAmfResponseTreeKey());
                vars = proxySnifferVarHandler.getSelectedVars();
                _varName2 = "[" + dataInstanceResp.getId() + "]";
              }
              if( vars.length>0 ) {
                // first src
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0></TD>");
              }
              else response.println("<TD NOWRAP>&nbsp;</TD>");
              // A value can be extracted only from a response recorded before the request that
              // sends it. For example, extractor 5 and assigner 7 give a link, while 7 and 7, or a
              // missing response (-1), show "!" and leave the checkbox off.
              if( _extractorReq==-1 ) {
                response.println("<TD NOWRAP ALIGN=RIGHT><FONT COLOR=\"BLUE\"><B>!</B></FONT>&nbsp;&nbsp;---</TD>");
              }
              else if( _extractorReq>=_assignerReq ) {
                // mark as error
                response.println("<TD NOWRAP ALIGN=RIGHT><FONT COLOR=\"BLUE\"><B>!</B></FONT>&nbsp;&nbsp;---</TD>");
              }
              else {
                // ok
                response.println("<TD NOWRAP ALIGN=RIGHT><A HREF=\"" + _jumpUrl2 + "\">" + _extractorReq + "</A></TD>");
                enableCheckbox = true;
                dataType = dataInstanceReq.getDataType();
              }
              response.println("<TD NOWRAP ALIGN=RIGHT>" + _varName2 + "</TD>");

              response.println("<TD BGCOLOR=\"#FFFFFF\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");

              // Both vars and the jump URL are reset, so the request-side cells do not reuse the
              // response-side selection.
              vars = new ProxySnifferVar[0];
              _jumpUrl2 = "javascript:PopupWindowItemDetails('?displayIndex=" + _assignerReq + "')";
              _varName2 = "&nbsp;";
              if( dataInstanceReq!=null ) {
                proxySnifferVarHandler.selectRequestAmfDataByIdAssigners(mapElements[i].getFirstRequestDataRecordId(),mapElements[i].isAmfRequestBodiesSection(),mapElements[i].getAmfRequestDataInstance().getId());
                vars = proxySnifferVarHandler.getSelectedVars();
                _varName2 = "[" + dataInstanceReq.getId() + "]";
              }
              if( vars.length>0 ) {
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0></TD>");
              }
              else response.println("<TD NOWRAP>&nbsp;</TD>");
              response.println("<TD NOWRAP ALIGN=RIGHT><A HREF=\"" + _jumpUrl2 + "\"><FONT COLOR=RED>" + mapElements[i].getFirstRequestDisplayIndex() + "</FONT></A></TD>");
              response.println("<TD NOWRAP ALIGN=RIGHT>" + _varName2 + "</TD>");

              if( vars.length>0 ) {
                response.println("<TD NOWRAP>" + Lib.toHtmlText(vars[0].getName()) + "</TD>");
              }
              else {
                response.println("<TD NOWRAP>---</TD>");
              }

              // -- data type 1 gets no checkbox
              if( enableCheckbox && dataType!=1 && vars.length==0 ) {
                DataRecordVarFinderAutoAmfConfigElement element = new DataRecordVarFinderAutoAmfConfigElement(
                  mapElements[i].getFirstResponseDataRecordId(),
                  mapElements[i].isAmfResponseBodiesSection(),
                  mapElements[i].getAmfResponseTreeKey(),
                  mapElements[i].getAmfResponseDataInstance().getId(),
                  mapElements[i].getAmfKey(),
                  mapElements[i].getAmfResponseDataInstance().getSimpleValueAsString()
                  );
                // The element is serialized to bytes and Base64 encoded into the checkbox value.
                // doAmfAutoconfig reverses both steps.
                response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" CHECKED NAME=\"AMF_CONFIG_ELEMENT_" + i + "\" VALUE=\"" + Base64Encoder.encodeForCGI(element.toByteArray()) + "\"></TD>");
              }
              else {
                response.println("<TD NOWRAP>&nbsp;</TD>");
              }

              response.println("<TD NOWRAP>" + Lib.toHtmlText(_amfKey) + "</TD>");

              String _dataTypeStr = "";
              // Adds the request value's AMF data type name in grey after the value.
              if( dataInstanceReq!=null ) {
                 _dataTypeStr = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"909090\">(" + AmfDataInstance.dataTypeToString(dataInstanceReq.getDataType()) + ")</FONT>";
              }
              response.println("<TD NOWRAP>" + Lib.toHtmlText(mapElements[i].getAmfRequestDataInstance().getSimpleValueAsString()) + _dataTypeStr + "</TD>");

              response.println("</TR>");
            }
          }
        }

        response.println("</TABLE>");
        response.println("</FORM>");
      }
    }
    htmlFooter(response);
  }

  /**
   * Writes the document head, the JavaScript popup helpers that the links use, the title bar with
   * its icons, and the instructions block, which appears unless disableVarFinderInstructions is
   * set.
   */
  private void htmlHeader(HttpRequest request,HttpResponse response) throws IOException {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Var Finder</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));

    response.println("<script type=\"text/javascript\">");

    response.println("<!--");
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarFinder.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpInstructions() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarFinder.html#instructions\", \"HelpVarFinderInstructions\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpDeleteURL() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpDeleteUrl.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpFilterURL() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpFilter.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpInputFiles() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelpManualHandling() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarFinder.html#manualHandling\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowCookieVerifier() {");
    response.println("F = window.open(\"/syteto/webadmininterface/DataRecordCookieVerifierPopupWeblet?action=resetInputForm\", \"CookieVerifier\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowItemDetails(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowSearchInsideRecordedData(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");
    response.println("function PopupWindowConfigPathFilter() {");
    response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarFinderConfigPathFilterPopupWeblet\", \"VarFinderConfigPathFilter\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function SubmitMainFormAction() {");
    // Copies the visible checkbox into the hidden field. An unchecked checkbox is not submitted at
    // all, and this copy is how execute can still tell "off" from "missing".
    response.println("if (document.varFinderMainForm.localFormIncludeFilePaths.checked == true)");
    response.println("  document.varFinderMainForm.includeFilePaths.value = '1';");
    response.println("else");
    response.println("  document.varFinderMainForm.includeFilePaths.value = '0';");
    response.println("return true;");
    response.println("}");
    response.println("// -->");

    response.println("</script>");

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Var Finder</B></FONT></TD>");

    // With the instructions disabled, only a checkbox to show them again is offered. It submits
    // enableInstructions=1, which execute handles.
    if( WebAdminHashtable.getBoolean("disableVarFinderInstructions",false) ) {
      response.print("<TD NOWRAP VALIGN=BOTTOM style=\"padding-left:20px; padding-bottom:2px\">");
      response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.print("<TD NOWRAP><FORM style=\"display:inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"GET\">");
      response.print("<INPUT TYPE=CHECKBOX NAME=\"enableInstructions\" VALUE=\"1\" onclick=\"this.form.submit();\">");
      response.print("</FORM></TD>");
      response.print("<TD NOWRAP VALIGN=BOTTOM style=\"padding-bottom:1px\">&nbsp;<B><FONT COLOR=\"RED\">Show Instructions for using the Var Finder.</FONT></B></TD>");
      response.print("</TR></TABLE>");
      response.println("</TD>");
    }

    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowSearchInsideRecordedData('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/recordSearchLight.gif\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Search\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowCookieVerifier('')\">Cookies</A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"" + Lib.toHtmlText(request.getRequest()) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Search<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Verify<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");

    if( !WebAdminHashtable.getBoolean("disableVarFinderInstructions",false) ) {
      response.println("<B>The Var Finder supports you to find and handle <A HREF=\"javascript:PopupHelp()\">dynamically-exchanged session parameters</A> in an easy way.</B><BR>");
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
      response.println("<B><FONT COLOR=\"RED\">Instructions for using the Var Finder:</FONT></B>");
      response.println("<OL style=\"margin-top:0px; margin-bottom:14px; margin-left:20px; padding-left:8px; padding-top:0px\">");
      response.println("<LI style=\"padding-top:8px\">First - before using the Var Finder - <A HREF=\"javascript:PopupHelpDeleteURL()\">delete</A> or <A HREF=\"javascript:PopupHelpFilterURL()\">filter out</A> all unwanted URL calls to external web servers such as advertising servers or session tracking servers (for example Google Analytics). This can be performed in the Proxy Sniffer Main Menu. Then call this Var Finder Menu again. After that you can disable the column <B>Host</B> in the list below.</LI>");
      response.println("<LI style=\"padding-top:8px\">Review the column <B>Recorded Value</B> in the list below.  <B>Try to estimate</B> which values could be <A HREF=\"javascript:PopupHelp()\">dynamically-exchanged session parameters</A>.<BR>If a value is a large number or a cryptic string it is probably a dynamically-exchanged session parameter.<BR>" + xxxImg(1,4) + "<BR>Hint: Parameters which are named __VIEWSTATE or __EVENTVALIDATION are always dynamically-exchanged session parameters.<BR>On the other hand, all input data which you have entered in HTML forms during the recording of your web surfing session (for example a user name or a password of a login form) are NOT dynamically-exchanged session parameters. Hint: you can use an <A HREF=\"javascript:PopupHelpInputFiles()\">Input File</A> to assign an own username and password for each simulated user.</LI>");
      response.println("<LI style=\"padding-top:8px\"><B>For each potential dynamically-exchanged session parameter</B>, click on the <IMG SRC=\"/syteto/webadmininterface/htdocs/addViewstate.gif\" WIDTH=12 HEIGHT=12> icon on the left hand of the <B>Parameter Name</B> and follow the instructions. For further help <A HREF=\"javascript:PopupHelpInstructions()\">click here</A></LI>");
      response.println("</OL>");
      response.println("To get an overview about which parameters are already processed as a dynamically-exchanged session parameter you can click on the Refresh Icon at the upper right corner of this window. Already processed parameters are characterized in that a variable name is shown in the column <B>Var Name</B>.<BR>");

      // The empty ACTION posts back to the current page URL. The checkbox submits
      // disableInstructions=1, and execute stores the setting before the next header is drawn.
      response.println("<FORM style=\"display:inline\" NAME=\"disableInstructionsForm\" ACTION=\"\" METHOD=GET>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:14px\"><TR>");
      response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"disableInstructions\" VALUE=\"1\" style=\"margin-left:0px;padding-left:0px\" onclick=\"this.form.submit();\"></TD>");
      response.println("<TD NOWRAP>&nbsp;<B><FONT COLOR=\"RED\">Disable Instructions for using the Var Finder.</FONT></B></TD>");
      response.println("</TR></TABLE>");
      response.println("</FORM>");

      response.println("<HR SIZE=1>");
    }
  }

  private void htmlFooter(HttpResponse response) {
    response.println("</BODY>");
    response.println("</HTML>");
  }

  /**
   * Builds a transparent spacer image of the given size, used for layout gaps.
   */
  private static String xxxImg(int width, int height) {
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">";
  }

  private static String selected(boolean selected) {
    if( selected ) return " SELECTED";
    return "";
  }

  private static String checked(boolean _checked) {
    if( _checked ) return " CHECKED";
    return "";
  }

  /**
   * Offers minimum lengths 1 to 40. A stored value outside this range matches no option, so no
   * option is marked SELECTED.
   */
  private void displayMinCharNumberOptions(HttpResponse response, int minCharNumberSelect) {
    for(int i=1;i<=40;i++ ){
      response.println("<OPTION VALUE=\"" + i + "\"" + selected(minCharNumberSelect==i) + ">" + i + "</OPTION>");
    }
  }

  /**
   * Offers 0% to 100% in steps of 10, which makes 11 options. The hex filter can only be set to
   * these values from the form.
   */
  private void displayHexPercentOptions(HttpResponse response, int hexPercentSelect) {
    for(int i=0;i<=100;i+=10 ){
      response.println("<OPTION VALUE=\"" + i + "\"" + selected(hexPercentSelect==i) + ">" + i + "%</OPTION>");
    }
  }

  /**
   * Accepts a value when it is at least minCharNumber long and its share of characters in 0-9, A-F
   * or a-f reaches minHexPercent. For example, "a1b2zz" has 4 of 6 hex characters, which is 66.7%,
   * so it passes at 60% and fails at 70%.
   */
  private static boolean valueMatch(String paramValue, int minCharNumber, int minHexPercent) {
    if( paramValue==null ) return false;

    if( paramValue.length()<minCharNumber ) return false;

    int hexChar = 0;
    for(int i=0;i<paramValue.length();i++){
      char c = paramValue.charAt(i);
      if( c>='0' && c<='9' ) hexChar++;
      else
      if( c>='A' && c<='F' ) hexChar++;
      else
      if( c>='a' && c<='f' ) hexChar++;
    }

    // The float division keeps fractions. An empty value allowed by minCharNumber 0 gives 0/0 =
    // NaN, which fails every comparison, so empty values never match.
    float foundPercent = 100.0f * hexChar / paramValue.length();
    if( foundPercent>=minHexPercent ) return true;
    return false;
  }

  /**
   * Builds "v_" plus up to 8 letters, digits or underscores of the parameter name, skipping other
   * characters. For example, "__VIEWSTATE" gives "v___VIEWST". If that name is taken, it tries
   * suffixes _1 to _100000 and throws if all are in use.
   */
  private static String proposeNewJavaVarName(String paramName, ProxySnifferVarHandler proxySnifferVarHandler) {
    String _newVarName = "v_";
    for(int i=0;i<paramName.length();i++) {
      char c = paramName.charAt(i);
      if(
        (c>='0' && c<='9') ||
        (c>='A' && c<='Z') ||
        (c>='a' && c<='z') ||
        c=='_'
        ) {
        _newVarName += c;
      }
      // The check runs after each character, so the name never grows beyond 10 characters.
      if( _newVarName.length()>=10 ) break;
    }
    if( proxySnifferVarHandler.getVar(_newVarName)==null ) return _newVarName;

    for(int i=1;i<=100000;i++){
      String varname = _newVarName + "_" + i;
      if( proxySnifferVarHandler.getVar(varname)==null ) return varname;
    }
    throw new RuntimeException("unable to propose new variable name");
  }

  /**
   * Selects the vars and assigners attached to the given data record, then returns the first
   * assigner whose type fits the match location and that targets this parameter or value. Query
   * names are compared raw, while POST and multipart names are URL-decoded first. It returns null
   * when none fits.
   */
  private static ProxySnifferVarAssignerDataInstance getVarAssigner(
    ProxySnifferVarHandler proxySnifferVarHandler,
    long dataRecordId,
    int foundLocation,
    String paramName,
    String varValue) {
    proxySnifferVarHandler.selectVarsAndAssigners(dataRecordId);
    proxySnifferVarHandler.getSelectedVars();
    ProxySnifferVarAssignerDataInstance[] assigners = proxySnifferVarHandler.getSelectedVarAssigners();
    for(int i=0;i<assigners.length;i++){
      switch( foundLocation ) {
      case 0: // URL path
        // For URL paths, an assigner of type 14 counts when its replace text is found in the
        // recorded path at its occurrence position.
        if( assigners[i].getAssignerType()==14 ) {
          ProxySnifferVarAssignerRequestFileTextPattern _assigner = (ProxySnifferVarAssignerRequestFileTextPattern) assigners[i];
          int _foundPosition = ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex(
            varValue,
            _assigner.getReplaceText(),
            _assigner.getReplaceOccurrencePosition());
          if( _foundPosition!=-1 ) return _assigner;
        }
        break;
      case 1: // URL query parameter
        if( assigners[i].getAssignerType()==20 ) {
          ProxySnifferVarAssignerRequestUriEncDec _assigner = (ProxySnifferVarAssignerRequestUriEncDec) assigners[i];
          if( _assigner.getCgiParamName().compareTo(paramName)==0 ) return _assigner;
        }
        break;
      case 2: // POST parameter
        if( assigners[i].getAssignerType()==21 ) {
          ProxySnifferVarAssignerRequestContentItemEncDec _assigner = (ProxySnifferVarAssignerRequestContentItemEncDec) assigners[i];
          // The assigner stores the decoded name, while the match item carries the raw url-encoded
          // name from the body, so only the match-item side is decoded.
          if( _assigner.getParamName().compareTo(java.net.URLDecoder.decode(paramName))==0 ) return _assigner;
        }
        if( assigners[i].getAssignerType()==13 ) {
          // A type 13 content pattern assigner counts when its replace text occurs in the recorded
          // value at its occurrence position.
          ProxySnifferVarAssignerRequestContentTextPattern _assigner = (ProxySnifferVarAssignerRequestContentTextPattern) assigners[i];
          int _foundPosition = ProxySnifferVarAssignerRequestContentTextPattern.findMatchTextIndex(
            varValue,
            _assigner.getReplaceText(),
            _assigner.getReplaceOccurrencePosition());
          if( _foundPosition!=-1 ) return _assigner;
        }
        if( assigners[i].getAssignerType()==11 ) {
        }
        break;
      case 3: // multipart item
        if( assigners[i].getAssignerType()==12 ) {
          ProxySnifferVarAssignerRequestMultipartItem _assigner = (ProxySnifferVarAssignerRequestMultipartItem) assigners[i];
          if( _assigner.getParamName().compareTo(java.net.URLDecoder.decode(paramName))==0 ) return _assigner;
        }
        break;
      default:
        break;
      }
    }
    return null;
  }

  /**
   * Handles the AMF form submission. For each checked element it reuses or creates a var with an
   * AMF extractor on the response, then adds an assigner to every AMF request that contains the
   * recorded value. It writes both handlers back to the proxy once at the end.
   */
  private void doAmfAutoconfig(
    HttpRequest request,
    HttpResponse response,
    ProxyAdminNetCmd proxyAdminNetCmd,
    ProxySnifferVarSourceHandler proxySnifferVarSourceHandler,
    ProxySnifferVarHandler proxySnifferVarHandler
    ) throws Exception {

    int numChecked = 0;
    String[] paramNames = request.getParameterNames();
    for(int i=0;i<paramNames.length;i++) {
      if( paramNames[i].startsWith("AMF_CONFIG_ELEMENT_") ) {
        numChecked++;
        // Decodes the Base64 checkbox value written by the AMF table back into the serialized
        // element.
        Base64Decoder base64Decoder = new Base64Decoder(request.getParameter(paramNames[i]),true);
        DataRecordVarFinderAutoAmfConfigElement element = new DataRecordVarFinderAutoAmfConfigElement(base64Decoder.processBytes());

        ProxySnifferVar varGlobal = null;
        if( varGlobal==null ) {
          // search parent var
          proxySnifferVarHandler.selectResponseAmfDataByTreeKeyExtractors(
            proxySnifferVarSourceHandler,
            element.getExtractDataRecordId(),
            element.extractFromBodies(),
            element.getExtractAmfTreeKey()
            );
          ProxySnifferVar[] existingVars = proxySnifferVarHandler.getSelectedVars();
          if( existingVars.length>0 ) {
            // use existingVar
            varGlobal = existingVars[0];
          }
        }

        if( varGlobal==null ) {
          // create a new var
          String newVarName = DataRecordVarHandlerIframeWeblet.proposeUniqueVarName(element.getExtractAmfKey(),proxySnifferVarHandler);
          // Creates the var, a recorded-URL source for the response record, and an extractor that
          // reads the AMF value by tree key with the stored recorded value. The extractor refers
          // to the source by its unique key.
          varGlobal = proxySnifferVarHandler.addVar(new ProxySnifferVar(1,newVarName));

          ProxySnifferVarSourceRecordedUrl proxySnifferVarSource = (ProxySnifferVarSourceRecordedUrl) proxySnifferVarSourceHandler.addVarSource(new ProxySnifferVarSourceRecordedUrl(element.getExtractDataRecordId()));

          ProxySnifferVarExtractorAmfDataByTreeKey extractor = (ProxySnifferVarExtractorAmfDataByTreeKey) varGlobal.addVarExtractor(
            new ProxySnifferVarExtractorAmfDataByTreeKey(
              newVarName,
              proxySnifferVarSource.getUniqueKey(),
              element.getRecordedValue(),
              element.extractFromBodies(),
              element.getExtractAmfTreeKey(),
              element.getExtractAmfId(),
              element.getExtractAmfKey()
              )
            );
        }

        // create assigners for the global var for all requests
        DisplayListCache _displayListCache = new DisplayListCache();
        _displayListCache.getFromSession(request);
        DisplayListCacheItem[] displayListCacheItems = _displayListCache.getItemList();
        for(int j=0;j<displayListCacheItems.length;j++) {
          // Only HTTP data records that have a request are considered, and they must have a
          // content type and content equal to APPLICATION/X-AMF.
          if( displayListCacheItems[j].getProxyDataRecord().isDataTypeHttpData() ) {
            if( displayListCacheItems[j].getProxyDataRecord().hasHttpRequest() ) {
              syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItems[j].getProxyDataRecord().getHttpRequest();
              String contentType = httpRequest.getContentType();
              byte[] content = httpRequest.getContent();
              if( contentType!=null && content!=null ){
                if( contentType.equalsIgnoreCase("APPLICATION/X-AMF") ) {
                  // Like the listing, a request whose AMF body has an unsupported type is skipped.
                  AmfBodies bodies;
                  try {
                    AmfData amfData = new AmfData(content);
                    bodies = amfData.getBodies();
                  }
                  catch(AmfUnsupportedTypeException ex) {
                    continue;
                  }
                  // Finds every AMF node whose value equals the recorded value. It returns
                  // parallel arrays of node ids and keys, so amfIds[k] belongs with amfKeys[k].
                  AmfTreeFindIdByValue treeFindIdByValue = new AmfTreeFindIdByValue(bodies,element.getRecordedValue());
                  int[] amfIds = treeFindIdByValue.getResultIds();
                  String[] amfKeys = treeFindIdByValue.getResultKeys();

                  for(int k=0;k<amfIds.length;k++) {
                    // Checks for an existing assigner at this record and AMF id in the bodies
                    // section. A new assigner is added only when none exists, so repeated runs do
                    // not add duplicates.
                    proxySnifferVarHandler.selectRequestAmfDataByIdAssigners(
                      displayListCacheItems[j].getProxyDataRecord().getId(),
                      true,
                      amfIds[k]
                      );
                    ProxySnifferVarAssignerDataInstance[] existingAssigners = proxySnifferVarHandler.getSelectedVarAssigners();
                    if( existingAssigners.length==0 ) {
                      // create new assigner
                      ProxySnifferVarAssignerRequestAmfDataById assigner = (ProxySnifferVarAssignerRequestAmfDataById) varGlobal.addVarAssigner(
                        new ProxySnifferVarAssignerRequestAmfDataById(
                          varGlobal.getName(),
                          displayListCacheItems[j].getProxyDataRecord().getId(),
                          element.getRecordedValue(),
                          true,
                          amfIds[k],
                          amfKeys[k]
                          )
                        );
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // The handlers are sent to the proxy only when at least one element was submitted. Without
    // that, the vars and assigners added above would stay only in the local copies.
    if( numChecked>0 ) {
      // write back session data to proxy
      proxyAdminNetCmd.setVarSourceHandler(proxySnifferVarSourceHandler);
      proxyAdminNetCmd.setVarHandler(proxySnifferVarHandler);
    }
  }
}
