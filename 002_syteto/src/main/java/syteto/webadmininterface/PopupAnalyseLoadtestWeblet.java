package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.net.URLEncoder;

/**
 * The popup "Analyse Load Test Results" opened by the navigator and the acquire pages: a form that
 * uploads a result file and, below it, the result list (AnalyseLoadtestResultWeblet) in the frame
 * that the form targets. With loadFileB64 (a result file of the navigator) the list first loads
 * that file.
 */
public class PopupAnalyseLoadtestWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String resultFrameUrl = "/syteto/webadmininterface/AnalyseLoadtestResultWeblet";
    String loadFileB64 = request.getParameter("loadFileB64");
    if (loadFileB64 != null) {
      resultFrameUrl += "?action=loadFileFromNavigator&loadFileB64=" + URLEncoder.encode(loadFileB64, "ISO-8859-1");
    }

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Analyse Load Test Results</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("// -->");
    response.println("</script>");

    // upload a result file into the list
    response.println("<FORM style=\"display: inline\" ACTION=\"/syteto/webadmininterface/AnalyseLoadtestResultWeblet\" TARGET=\"AnalyseLoadtestResult\" METHOD=\"POST\" ENCTYPE=\"multipart/form-data\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"load\">");
    response.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><B>Load Test Result File:&nbsp;&nbsp;</B></TD>");
    response.println("<TD NOWRAP><INPUT TYPE=FILE SIZE=60 NAME=\"uploadFile\" ACCEPT=\"*/*\"></TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=SUBMIT VALUE=\"Load\"></TD>");
    response.println("</TR></TABLE>");
    response.println("</FORM>");

    // the result list
    response.println("<IFRAME SRC=\"" + resultFrameUrl + "\" NAME=\"AnalyseLoadtestResult\" WIDTH=\"100%\" HEIGHT=\"400\" frameborder=\"0\"></IFRAME>");
    response.println("</BODY>");
    response.println("</HTML>");
  }

}
