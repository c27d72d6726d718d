package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.xml.LoadTestPluginTemplateXmlData;

/**
* The plug-in code generated from a plug-in template (templateFilePathB64) for the plug-in class
* name (pluginClassName), as plain text: the content the project navigator stores as
* CLASSNAME.java (DirectoryNavigatorStoreContext of PopupDirectoryNavigatorGeneratePluginWeblet).
*/
public class GeneratePluginCodeWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  httpResponse.setContentType("text/plain");
  httpResponse.setContent(generateCode(httpRequest).getBytes("ISO-8859-1"));
  }


/** The code of the request's template and plug-in class name. */
static String generateCode(HttpRequest httpRequest) throws Exception
  {
  String templateFilePath = Base64Decoder.decodeForCGI(httpRequest.getParameterString("templateFilePathB64"));
  return LoadTestPluginTemplateXmlData.loadFromXml(templateFilePath).generateCode(httpRequest.getParameterString("pluginClassName"));
  }
}
