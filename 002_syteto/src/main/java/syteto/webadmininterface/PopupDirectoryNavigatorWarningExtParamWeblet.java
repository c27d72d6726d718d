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
    SssiGetHtmlBody.popupHead(request, response, "Warning");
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
