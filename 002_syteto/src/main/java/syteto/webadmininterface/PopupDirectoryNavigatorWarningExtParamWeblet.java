package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The warning that the navigator links when it stored a load test program together with its
 * external parameter file: the program reads the file when it runs, so the file must be zipped
 * together with the compiled class before the test is started on an exec agent.
 */
public class PopupDirectoryNavigatorWarningExtParamWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Warning</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
    response.println("<SPAN CLASS=\"subtit\"><FONT COLOR=\"RED\">Warning: External Parameter File</FONT></SPAN><BR>");
    response.println("<HR SIZE=1>");
    response.println("The load test program reads some of its parameters from an external parameter file, which has been saved ");
    response.println("in the same directory as the program.<BR>&nbsp;<BR>");
    response.println("After compiling the program, <B>zip the external parameter file together with the compiled class</B> ");
    response.println("(select both files in the Project Navigator and click on ZIP) and execute the load test from the ZIP archive. ");
    response.println("Otherwise the load test program cannot read its parameters when it runs on an exec agent.<BR>&nbsp;<BR>");
    response.println("<A HREF=\"javascript:PopupWindowClose()\">Close</A>");
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
