package syteto.webadmininterface;

import com.room4me.xml.SmallXMLParserHTML;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import org.json.JSONException;

/**
 * Page meant to be loaded into an iframe. It shows one record's response content, parsed as JSON
 * and rendered as XML, next to a column of line numbers.
 */
public class DataRecordResponseJsonContentIframeWeblet implements HttpdWebletInterface {

  // ----------------------------------------------------------------------------------------------
  // Retrieve the selected data record by the request parameter "index" or "displayIndex" and
  // show its JSON response content converted to XML.
  // ----------------------------------------------------------------------------------------------
  @Override
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties props)
  throws Exception {
    ProxyDataRecord pdr = null;

    // Either use the id ("index") to retrieve the item from the proxy vector:
    int index = request.getParameterAsInt("index");
    // A value of -1 is taken as "parameter not given".
    if (index != -1) {
      // Fetches the record by its id from the proxy over the admin network connection.
      ProxyAdminNetCmd pa = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      pdr = pa.getRecordVectorElement(index);
    }

    // Or use the displayIndex to retrieve the item from the current list cache:
    int displayIndex = request.getParameterAsInt("displayIndex");
    // "index" takes precedence. The display list is only consulted when no "index" was given.
    if (index == -1 && displayIndex != -1) {
      DisplayListCache dlc = new DisplayListCache();
      // displayIndex is a position in the display list held in the caller's session.
      dlc.getFromSession(request);
      pdr = dlc.get(displayIndex).getProxyDataRecord();
    }

    // Regardless of whether the item was retrieve from the proxy vector or from the display list
    // cache display the html output:
    syteto.proxysniffer.HttpResponse hr = pdr.getHttpResponse();

    //
    // Open the html document:
    //
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println(
      "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">"
    );
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\""
                        + "/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    // Zero margins so the content sits flush inside the iframe.
    response.println(
      SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" "
                                   + "MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request)
    );

    try {
      // Convert the text content of the http response record to an XML
      // tree (based on the json data format):
      String varExtractorJavaScriptCall =
        "javascript:parent.callXmlVarExtractor('{$params}')";

      // The conversion runs before any table markup is written, so on a JSONException the fallback
      // table is not nested inside a half-written one.
      String s = Lib.convertJsonToXml(hr.getContentString());
      // The parser gets a javascript: template that calls callXmlVarExtractor in the parent page,
      // so this page only works inside a page that defines that function.
      SmallXMLParserHTML xmlParser = new SmallXMLParserHTML(s, varExtractorJavaScriptCall);

      String xmlAsHtmlText = xmlParser.getXMLAsText();

      response.print("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
      response.print("<TR BGCOLOR=\"#EEEEEE\">");

      // Line numbers:
      int lineCount = xmlParser.getNewLineCount() + 1;
      // The padding width is the number of digits in lineCount. With 99 newlines, lineCount is 100
      // and the width is 3, so line 1 prints as "  1".
      int lineCountLen = ("" + lineCount).length();
      response.print("<TD NOWRAP VALIGN=TOP><SPAN STYLE=\"font-family:monospace\">");
      // Prints the numbers 1 to lineCount-1, one for each newline the parser counted.
      for (int i=1; i < lineCount; ++i) {
        String lineNo = "" + i;
        while (lineNo.length() < lineCountLen)
          lineNo = " " + lineNo;
        response.print(Lib.toHtmlText(lineNo, true));
        if (i < lineCount) response.print("<BR>");
      }
      response.print("</SPAN></TD>");

      // Actual XML Data:
      response.print("<TD NOWRAP VALIGN=TOP><SPAN STYLE=\"font-family:monospace\">");
      response.print(xmlAsHtmlText);
      response.print("</SPAN></TD>");

      response.print("</TR></TABLE>");
    }
    catch (JSONException jsone) {
      // If parsing fails publish the original text:
      response.print("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
      response.println(
        "<TR BGCOLOR=\"#EEA9A9\"><TD NOWRAP>"
        + "<B>Proxy Sniffer Warning: invalid JSON Data Format</B></TD></TR>"
      );
      // The raw content is HTML-escaped before it is embedded.
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>"
                          + Lib.toHtmlText(hr.getContentString()) + "</TD></TR>");
      jsone.printStackTrace();
      response.print("</TABLE>");
    }


    //
    // Close the html document:
    //
    response.println("</BODY>");
    // Reached on both the converted path and the fallback path.
    response.println("</HTML>");
  }
}
