package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;

/**
* The confirm frame of PopupDirectoryNavigatorGeneratePluginWeblet: empty at first, then the
* message (confirmMessageB64, HTML written by that page) once the plug-in code is saved.
*/
public class PopupDirectoryNavigatorGeneratePluginConfirmIframeWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  // the message is markup: no scripts run in this frame
  httpResponse.setAdditionalHeaderField("Content-Security-Policy", "sandbox");
  httpResponse.println("<HTML>");
  httpResponse.println("<HEAD>");
  httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  httpResponse.println("</HEAD>");
  httpResponse.println(SssiGetHtmlBody.htmlBody("", httpRequest));
  if (httpRequest.getParameter("confirmMessageB64") != null)
    httpResponse.println(Base64Decoder.decodeForCGI(httpRequest.getParameterString("confirmMessageB64")));
  httpResponse.println("</BODY>");
  httpResponse.println("</HTML>");
  }
}
