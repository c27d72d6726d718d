package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Call dynaTrace Diagnostics Client: for one measured item (inputDataOption=1) of the details
 * page (sampleNo) or of an error (errorIndexString), with its response time (responseTimeMs)
 * and the value of its dynaTrace response header field (responseHeaderFieldValueB64), the
 * dynaTrace command line tool starts the client. Without the tool the page says so.
 */
public class StartDynaTraceClientCommandWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    String item = request.getParameterString("errorIndexString");
    if (request.getParameter("sampleNo") != null)
    {
      item = "Sample " + request.getParameterString("sampleNo");
    }
    String responseHeaderFieldValue = Base64Decoder.decodeForCGI(request.getParameterString("responseHeaderFieldValueB64"));

    htmlHeader(request, response);
    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Item&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(item) + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Response Time&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(request.getParameterString("responseTimeMs")) + " ms&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;dynaTrace&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(responseHeaderFieldValue) + "&nbsp;</TD></TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

    // request 1: the recording state tells whether the command line tool is there
    ExecDynaTraceCommandlineTool stateTool = new ExecDynaTraceCommandlineTool(1);
    stateTool.execute();
    if (stateTool.getRecordingState() == -1)
    {
      response.println("<FONT COLOR=\"RED\"><B>Error: dynaTrace Diagnostics Client not started - dynaTrace Recording " + stateTool.getRecordingStateToString() + "</B></FONT>");
    }
    else
    {
      // request 5: start the client for the header field value
      ExecDynaTraceCommandlineTool clientTool = new ExecDynaTraceCommandlineTool(5);
      clientTool.setInputData(responseHeaderFieldValue);
      clientTool.execute();
      response.println("<B>dynaTrace Diagnostics Client started</B>");
    }
    htmlFooter(response);
  }

  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
  {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: dynaTrace Diagnostics Client</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("// -->");
    response.println("</script>");
    response.println("<SPAN CLASS=\"subtit\">Call dynaTrace Diagnostics Client</SPAN><BR>");
    response.println("<HR SIZE=1>");
  }

  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
