/*
 * Renders the response body of one captured record as the inner page of an iframe. The record is
 * fetched over the admin network command by index when that parameter is given, otherwise from the
 * session display list cache by displayIndex. Text content is split into lines, optionally
 * searched, and shown with line numbers. AMF content is shown as a tree, and images and Shockwave
 * content are loaded from the binary content weblet. Anything else becomes a hex dump capped at
 * 256 KB. When searchActive is 1, a closing script scrolls to the match or back to the top.
 */
package syteto.webadmininterface;

import syteto.amf.AmfData;
import syteto.amf.AmfTree;
import syteto.amf.AmfUnsupportedTypeException;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.HexString;
import syteto.utils.Lib;

import java.util.StringTokenizer;

/*****************************************************************************
 * Displays the WEB-Content in the iFrame that is contained in the popup 
 * window. 
 * Both displayIndex and index parameters of the HTTP request are valid.
 * 
 * This class is a stateless weblet.
 * 
 *****************************************************************************/

public class DataRecordResponseContentIframeWeblet implements HttpdWebletInterface
  {
  /*--------------------------------------------------------------------------------------------
   * Main weblet entry point. Called by the Webserver to run the weblet.
   *--------------------------------------------------------------------------------------------*/
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception
    {
    /*-----------------------------------------------------------------------
     * get parameters
     *-----------------------------------------------------------------------*/
    ProxyDataRecord proxyDataRecord = null;

    // The value -1 is treated as "parameter absent" both here and for displayIndex below.
    int index = request.getParameterAsInt("index");
    
    if (index != -1)
      {
      // Each request opens a new ProxyAdminNetCmd to the admin host and port and fetches the
      // record at position index.
      proxyDataRecord = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getRecordVectorElement(index);
      }
    
    int    displayIndex     = request.getParameterAsInt("displayIndex");
    
    // The session cache is consulted only when index is absent, so index wins when both parameters
    // are present.
    if (index == -1 && displayIndex != -1)
      {
      DisplayListCache cache = new DisplayListCache();
      cache.getFromSession(request);
      proxyDataRecord = cache.get(displayIndex).getProxyDataRecord();
      }    
    
    // The search text is trimmed before htmlEscape256ToJavaString converts it; an empty result
    // disables searching below.
    String searchText          = SssiGetDataRecordDetails.htmlEscape256ToJavaString(request.getParameterString("searchText").trim());
    // Any value other than 1, including an absent parameter, counts as 0.
    int    searchActive        = request.getParameterAsInt("searchActive") == 1 ? 1 : 0;    
    boolean searchFound        = false;

    syteto.proxysniffer.HttpRequest httpRequest = proxyDataRecord.getHttpRequest();
    syteto.proxysniffer.HttpResponse httpResponse = proxyDataRecord.getHttpResponse();
 
    /*-----------------------------------------------------------------------
     * create html response to the browser
     *-----------------------------------------------------------------------*/
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));
    // Anchor at the very top of the page; the closing script jumps here when a search finds
    // nothing.
    response.println("<A NAME=\"searchNotFoundMark\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A><BR>");
            
    // This table is closed after all the content branches, so a response without content yields an
    // empty table.
    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>");

    boolean showBinary;
    
    // All content rendering lives inside this branch; a record without response content skips
    // straight to the closing table.
    if (httpResponse.hasContent())
      {
      String contentType        = httpResponse.getContentType();
      String contentTypeCharset = httpResponse.getContentTypeCharset();
      int contentLength         = httpResponse.getContentLength();
      boolean contentImplemented = false;
      boolean isAsciiContent = httpResponse.isAsciiContent();      
      
      // treat "text/html" and "text/plain" content as ASCII content
      if (!isAsciiContent && contentType != null && (contentType.equalsIgnoreCase("text/html") || contentType.equalsIgnoreCase("text/plain")))
        {
        isAsciiContent = true; 
        }
      
      /*-----------------------------------------------------------------------
       * ASCII-Content 
       *-----------------------------------------------------------------------*/
      if (isAsciiContent)
        {
        // get content with respect to the charset of the response
        String contentHtml = httpResponse.getContentString(contentTypeCharset);
       
        // split content into lines and create an object which can search text within the content 
        StringTokenizer stk = new StringTokenizer(contentHtml, "\r\n");        
        
        // StringTokenizer treats both \r and \n as delimiters and drops empty tokens, so blank
        // lines are neither shown nor counted. For "a\r\n\r\nb" the lines are numbered 1 and 2.
        int lineNumber = 0;
        HtmlTextSearchObject searchObject = new HtmlTextSearchObject();
        
        while (stk.hasMoreTokens())
          {
          String line = stk.nextToken();
          lineNumber++;
          
          // Lines holding only whitespace still take a number but are not added, which leaves a
          // gap in the numbering.
          if (line.trim().length() > 0)
            {
            searchObject.add(lineNumber, line);
            }
          }
        
        // do we search for text in the html content
        if (searchText.length() > 0)
          {
          // The result decides, at the end of the page, whether the page scrolls to the match or
          // to the top mark.
          searchFound = searchObject.search(searchText); 
          
          // print the JavaScript code of the search object
          response.print(searchObject.getJavaScriptCode(request.getParameterAsInt("displayIndex")));
          }
        
        // display html content with line numbers
        response.println("<TR>");        
        // The left cell holds all the line numbers and the right cell all the line texts, each
        // line wrapped in the same prefix and suffix so the two columns line up.
        response.println("<TD NOWRAP BGCOLOR=\"" + "#EEEEEE" + "\" ALIGN=RIGHT>");
        response.println(searchObject.getHtmlLineNumbers("&nbsp;", "&nbsp;<BR>"));
        response.println("</TD>");
                
        response.println("<TD NOWRAP BGCOLOR=\"" + "#EEEEEE" + "\" WIDTH=100%>");
        response.println(searchObject.getHtmlLineText("&nbsp;", "&nbsp;<BR>"));
        response.println("</TD>");
                
        response.println("</TR>");                
        contentImplemented = true;
        // contentImplemented is now true, so none of the image, Shockwave or hex branches below
        // run for text content.
        showBinary = true;
        }
      /*-----------------------------------------------------------------------
       * AMF-BINARY-Content 
       *-----------------------------------------------------------------------*/
      else 
        // check for AMF 
        if (contentType != null && contentType.equalsIgnoreCase("APPLICATION/X-AMF") && contentLength > 0)
          {
          // Reached only for non-text content whose type equals APPLICATION/X-AMF (any case) and
          // whose length is positive.
          try
            {
            // Passes the same record selector on to the AMF display, with index preferred, so its
            // links address the record this page shows.
            String linkSuffix = "";
            
            if (index != -1)
              {
              linkSuffix = "&index=" + index;
              }
            else
              {
              linkSuffix = "&displayIndex=" + displayIndex;  
              }
            
            // parse AMF-Data
            AmfData amfData = new AmfData(httpResponse.getDecompressedContent());
            // The one display object is passed as both arguments of AmfTree.
            DataRecordResponseContentAmfDisplay display = new DataRecordResponseContentAmfDisplay(request, response, true, linkSuffix);
            AmfTree tree = new AmfTree(display, display);
            
            response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>");            
            // Walks the AMF bodies parsed from the decompressed content, writing rows into the
            // nested table opened just above.
            tree.displayTree(amfData.getBodies(), "");
            response.println("</TABLE>");

            // Set only when parsing and display finish without an AmfUnsupportedTypeException.
            // That exception leaves the flag false, so the image, Shockwave and hex branches below
            // handle the content.
            contentImplemented = true;

            }
          catch (AmfUnsupportedTypeException atypex)
            {
            // fall through to the other display modes
            }
          }

      // Reset on every path that leaves the text and AMF block, so the branches below start from
      // true.
      showBinary = true;
      
      /*-----------------------------------------------------------------------
       * Image-Content 
       *-----------------------------------------------------------------------*/
      if (contentImplemented == false && contentType != null)
        {
        // Image and Flash content is loaded by the browser from the binary content weblet,
        // addressed by the same kind of record parameter this request used.
        String recordParam = (index != -1) ? "index=" + index : "displayIndex=" + displayIndex;
        
        // Matches any type that starts with IMAGE in any case, such as image/png. The browser then
        // loads the picture from the binary content weblet.
        if (contentType.toUpperCase().startsWith("IMAGE"))
          {
          response.println("<TR><TD NOWRAP BGCOLOR=\"" + "#EEEEEE" + "\">");
          response.println("<IMG SRC=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?" + recordParam + "\">");
          response.println("</TD></TR>");  
          
          contentImplemented = true;
          showBinary = false;
          }
        else if (contentType.toUpperCase().indexOf("SHOCKWAVE") >= 0 || httpRequest.getPlainFile().toLowerCase().endsWith(".swf"))
          {
          // Shockwave content is detected by SHOCKWAVE anywhere in the type, or by a request file
          // ending in .swf even when the type says otherwise.
          response.println("<TR><TD NOWRAP BGCOLOR=\"" + "#EEEEEE" + "\">");
          response.println(new StringBuilder()
          .append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n")
                                .append("<param name=\"movie\" value=\"" + "/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?" + recordParam + "\">\r\n")
                                .append("<param name=\"quality\" value=\"high\">\r\n")
                                .append("</object>")
                                .toString());
          
          
          // The script writes an embed tag only when the browser lists an enabled plugin for the
          // Shockwave MIME type with version 4 or higher. The version is parsed from one character
          // before the first dot of its description; for "6.0 r21" parseInt yields 6.
          response.println(new StringBuilder()
          .append("<script language=JavaScript>\r\n")

          .append("<!--\r\n")
          
          .append("var plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\n")
          
          .append("if (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n")
          .append("{\r\n")
          .append("   document.write('<embed src=\"" + "/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?" + recordParam + "\" quality=high');\r\n")
          .append("   document.write(' width=300 height=180');\r\n")
          .append("   document.write(' type=\"application/x-shockwave-flash\" >');\r\n")
          .append("}\r\n")
          .append("//-->\r\n")
          .append("</script>")
          .toString());
          
          response.println("</TD></TR>");  

          contentImplemented = true;
          showBinary = false;
          }
        }
      
      /*-----------------------------------------------------------------------
       * unknown Content 
       *-----------------------------------------------------------------------*/
      if (contentImplemented == false)
        {
        // Reached for content that no branch above rendered, including AMF that failed to parse,
        // and for text, AMF or other types when contentType is null.
        if (showBinary)
          {
          // get decompressed binary content
          byte [] contentOriginal = httpResponse.getDecompressedContent();
          boolean truncated = false;
          
          // truncate binary data to 256KB if exceeded
          if (contentOriginal.length > 262144)
            {
            byte [] contentTruncated = new byte[262144];
            System.arraycopy(contentOriginal, 0, contentTruncated, 0, 262144);
            contentOriginal = contentTruncated;
            truncated = true;
            }
          
          // get binary content
          HexString hexContent = new HexString(contentOriginal);
          
          // display binary content
          response.print("<TR><TD NOWRAP style=\"font-family:monospace;\" BGCOLOR=\"" + "#EEEEEE" + "\">");
          
          response.print("[binary data");
          
          if (truncated)
            {
            response.print(" - display truncated to first " + 262144 + " bytes (256 KB)");
            }
          
          response.println("]<BR>");
          
          // The two buffers collect one row of up to 16 bytes. A row is printed only when the
          // first byte of the next row arrives, so the loop always prints the previous row.
          StringBuffer sbAscii = new StringBuffer();
          StringBuffer sbHex = new StringBuffer();
          int i;
          
          for (i = 0; i < contentOriginal.length; i++)
            {
            // At i = 16, 32 and so on, the row starting at i-16 is printed; at i = 32 the offset
            // 0x10 becomes "&nbsp;10".
            if (i % 16 == 0 && i > 0)
              {
              String offsetHex = Integer.toString(i - 16, 16).toUpperCase();
              
              // Offsets are padded to at least three characters. Offset 0 becomes "&nbsp;&nbsp;0".
              while (offsetHex.length() < 3)
                {
                offsetHex = " " + offsetHex;
                }
              
              // Leading spaces become &nbsp; because HTML would collapse them and the offsets
              // would no longer align.
              offsetHex = Lib.replaceTextPattern(offsetHex, " ", "&nbsp;", 0);
              
              // Each row is the offset, then the character column, then the hex column.
              response.print(offsetHex + ":&nbsp;");   
              response.print(sbAscii.toString());
              response.print("&nbsp;");
              response.print(sbHex.toString());
              response.println("<BR>");
              
              sbAscii = new StringBuffer();
              sbHex = new StringBuffer();                                          
              }
            
            // HexString supplies the hex form and the HTML-safe character of byte i; each hex
            // value gets a trailing space.
            sbHex.append(hexContent.getByteAsHex(i) + "&nbsp;");
            sbAscii.append(hexContent.getByteAsHtmlChar(i));
            }
        
          // Prints the last line, which the loop never flushes, even when it is full. Its offset
          // is the start of that line. For 40 bytes, ((40-1)/16)*16 = 32, shown as "&nbsp;20". For
          // 32 bytes it is 16, shown as "&nbsp;10".
          if (sbHex.length() > 0)
            {
            String offsetHex = Integer.toString(((contentOriginal.length-1) / 16) * 16, 16).toUpperCase();
              
            while (offsetHex.length() < 3)
              {
              offsetHex = " " + offsetHex;
              }
              
              offsetHex = Lib.replaceTextPattern(offsetHex, " ", "&nbsp;", 0);
                
              response.print(offsetHex + ":&nbsp;");   
              response.print(sbAscii.toString());
              
              // Pads the character column of a short last row with one &nbsp; per missing byte so
              // its hex column lines up. With 40 bytes, 40 % 16 = 8, so 8 pads are added.
              if ((contentOriginal.length % 16) > 0)
                {
                for (int m=0; (m < 16 - (contentOriginal.length % 16)); m++)
                  {
                  response.print("&nbsp;");                  
                  }
                }
              
              response.print("&nbsp;");
              response.print(sbHex.toString());
              response.println("<BR>");                                                            
            }
          
          response.print("</TD></TR>");    
          }
        }
      }
    
    response.println("</TABLE>");                
    
    // The scroll target depends on searchFound, which is only ever true after a search of text
    // content.
    if (searchActive == 1)
      {
      if (searchFound)
        {
        // Jumps to the searchMark anchor, which this method does not write itself.
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.location.href = \"#searchMark\";");
        response.println("// -->");
        response.println("</script>");        
        }
      else
        {
        // scroll to the top mark when the search text was not found
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.location.href = \"#searchNotFoundMark\";");
        response.println("// -->");
        response.println("</script>");        
        }
      }
    
    // Closes the BODY opened by SssiGetHtmlBody above.
    response.println("</BODY>");
    response.println("</HTML>");
    }
  
  }
