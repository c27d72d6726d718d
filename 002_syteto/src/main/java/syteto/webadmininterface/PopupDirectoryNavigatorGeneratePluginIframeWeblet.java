package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

/**
* Shows the plug-in code generated from a plug-in template (templateFilePathB64) for the plug-in
* class name (pluginClassName), in the frame of PopupDirectoryNavigatorGeneratePluginWeblet.
*/
public class PopupDirectoryNavigatorGeneratePluginIframeWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  String code = GeneratePluginCodeWeblet.generateCode(httpRequest);
  httpResponse.println("<HTML>");
  httpResponse.println("<HEAD>");
  httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
  httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  httpResponse.println("</HEAD>");
  httpResponse.println(SssiGetHtmlBody.htmlBody("", httpRequest));
  httpResponse.println("<PRE>" + Lib.toHtmlText(code) + "</PRE>");
  httpResponse.println("</BODY>");
  httpResponse.println("</HTML>");
  }
}
