/*
 * Serves a two-frame popup for error snapshots. One query string is built from the request, and
 * the same string is given to a 240-pixel selection frame on top and a display frame below it, so
 * both frames see the same key, context, record index and flags.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopupAnalyseLoadtestErrorWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest         request,
                      HttpResponse        response,
                      HttpdProperties     htdocsConfig ) throws Exception {

    htmlHeader(response);

    String key = request.getParameter("key");
    String backContext = request.getParameter("backContext");
    // key and backContext are always included, each URL-encoded. A missing parameter is sent as
    // the text null.
    String parameters = "?key=" + encodeParam(key) + "&backContext="+ encodeParam(backContext);

    // dataRecordIndex is added only when the request has it, so the frames can tell when it is
    // absent.
    String dataRecordIndex = request.getParameter("dataRecordIndex");
    if(dataRecordIndex != null) {
      parameters = parameters + "&dataRecordIndex=" + encodeParam(dataRecordIndex);
    }

    // Each flag is passed on only when its value is exactly 1. Any other value, or no value,
    // leaves it out.
    boolean selectAll = request.getParameterAsInt("selectAll") == 1;
    if(selectAll == true) {
      parameters = parameters +"&selectAll=1";
    }

    boolean sortByDate = request.getParameterAsInt("sortByDate") == 1;
    if(sortByDate == true) {
      parameters = parameters +"&sortByDate=1";
    }

    // select error summary
    response.println("<FRAMESET ROWS=\"240,*\">");
    response.println("<FRAME SRC=\"/syteto/webadmininterface/AnalyseLoadtestSelectErrorWeblet" + parameters +"\" NAME=\"AnalyseLoadtestSelectError\">");

    // display error details
    response.println("<FRAME SRC=\"/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet" + parameters +"\" NAME=\"AnalyseLoadtestDisplayError\">");

    // end
    response.println("</FRAMESET>");
    // A frameset page has no BODY element, so the footer closes only HTML.
    htmlFooter(response);

  }
  // ------------------------------ private ----------------------------------

  private void htmlHeader(HttpResponse response) throws IOException {
    // Uses an inline style block in place of the shared stylesheet, and focuses the popup when it
    // opens.
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Error Snapshots</TITLE>");
    response.println("<STYLE TYPE=\"text/css\">");
    response.println("<!--");
    response.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
    response.println("//-->");
    response.println("</STYLE>");
    response.println("</HEAD>");
    // script
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("// -->");
    response.println("</script>");
  }

  private void htmlFooter(HttpResponse response) {
    response.println("</HTML>");
  }

  /**
   * Uses the same ISO-8859-1 encoding as the declared charset, and turns a null value into the
   * text null.
   */
  private static String encodeParam(String value) {
    if(value == null) return "null";
    try {
      return URLEncoder.encode(value, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e) {
      return "";
    }
  }

}
