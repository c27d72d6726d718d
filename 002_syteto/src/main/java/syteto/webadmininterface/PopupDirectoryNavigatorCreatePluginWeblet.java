package syteto.webadmininterface;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.xml.LoadTestPluginTemplateXmlData;

/**
* Creates or edits a load test plug-in template of the project navigator (selectDirB64, and
* filePathB64 for an existing template): the plug-in class name, its description, and its input and
* output parameters, one name a line. Saving writes CLASSNAME_LT_PluginTemplate.xml into the
* selected directory and goes on to PopupDirectoryNavigatorGeneratePluginWeblet.
*/
public class PopupDirectoryNavigatorCreatePluginWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  String selectDirB64 = httpRequest.getParameterString("selectDirB64");
  String selectDir = Base64Decoder.decodeForCGI(selectDirB64);
  String errorMessage = null;
  LoadTestPluginTemplateXmlData template = new LoadTestPluginTemplateXmlData("", "", new String[0], new String[0]);

  if (httpRequest.getParameterString("action").equalsIgnoreCase("saveTemplate"))
    {
    template = new LoadTestPluginTemplateXmlData(httpRequest.getParameterString("pluginClassName").trim(), httpRequest.getParameterString("description"),
      lines(httpRequest.getParameterString("inputParameters")), lines(httpRequest.getParameterString("outputParameters")));
    if (!isClassName(template.getClassName()))
      errorMessage = "invalid Plug-in Class Name - space and special characters are not allowed";
    else
      {
      File templateFile = new File(selectDir, template.getClassName() + PopupDirectoryNavigatorMime.PLUGIN_TEMPLATE_SUFFIX);
      template.saveToXml(templateFile.getPath());
      httpResponse.setStatus(302, "Found");
      httpResponse.setAdditionalHeaderField("Location", "/syteto/webadmininterface/PopupDirectoryNavigatorGeneratePluginWeblet?selectDirB64=" + selectDirB64 + "&templateFilePathB64=" + Base64Encoder.encodeForCGI(templateFile.getPath()));
      return;
      }
    }
  else if (httpRequest.getParameter("filePathB64") != null)
    template = LoadTestPluginTemplateXmlData.loadFromXml(Base64Decoder.decodeForCGI(httpRequest.getParameterString("filePathB64")));

  httpResponse.println("<HTML>");
  httpResponse.println("<HEAD>");
  httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
  httpResponse.println("<TITLE>PRX: Plug-In Template</TITLE>");
  httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  httpResponse.println("</HEAD>");
  httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
  httpResponse.println("<script type=\"text/javascript\">");
  httpResponse.println("<!--");
  httpResponse.println("window.focus();");
  httpResponse.println("// -->");
  httpResponse.println("</script>");
  httpResponse.println("<SPAN CLASS=\"subtit\">Project Navigator - Load Test Plug-In Template</SPAN><BR>");
  httpResponse.println("<HR SIZE=1>");
  if (errorMessage != null)
    httpResponse.println("<FONT COLOR=\"RED\"><B>Input Error: " + Lib.toHtmlText(errorMessage) + "</B></FONT><BR>&nbsp;<BR>");

  httpResponse.println("<FORM ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">");
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"saveTemplate\">");
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
  httpResponse.println("<TR><TD NOWRAP><B>Plug-in Class Name:</B>&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"pluginClassName\" VALUE=\"" + Lib.toHtmlText(template.getClassName()) + "\" SIZE=26 MAXLENGTH=40></TD></TR>");
  httpResponse.println("<TR><TD NOWRAP VALIGN=TOP><B>Description:</B>&nbsp;</TD><TD NOWRAP><TEXTAREA NAME=\"description\" ROWS=4 COLS=80>" + Lib.toHtmlText(template.getDescription()) + "</TEXTAREA></TD></TR>");
  httpResponse.println("<TR><TD NOWRAP VALIGN=TOP><B>Input Parameters:</B><BR>(one a line)&nbsp;</TD><TD NOWRAP><TEXTAREA NAME=\"inputParameters\" ROWS=6 COLS=40>" + Lib.toHtmlText(joinLines(template.getInputParameters())) + "</TEXTAREA></TD></TR>");
  httpResponse.println("<TR><TD NOWRAP VALIGN=TOP><B>Output Parameters:</B><BR>(one a line)&nbsp;</TD><TD NOWRAP><TEXTAREA NAME=\"outputParameters\" ROWS=6 COLS=40>" + Lib.toHtmlText(joinLines(template.getOutputParameters())) + "</TEXTAREA></TD></TR>");
  httpResponse.println("<TR><TD>&nbsp;</TD><TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Save Template and Generate Plug-In\"></TD></TR>");
  httpResponse.println("</TABLE>");
  httpResponse.println("</FORM>");
  httpResponse.println("</BODY>");
  httpResponse.println("</HTML>");
  }


/** A Java class name as the generate page's input check takes it: a letter, then letters, digits or _. */
private static boolean isClassName(String name)
  {
  if (name.length() == 0)
    return false;
  for (int x = 0; x < name.length(); x++)
    {
    char c = name.charAt(x);
    boolean letter = ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'));
    if (!(letter || ((x > 0) && (((c >= '0') && (c <= '9')) || (c == '_')))))
      return false;
    }
  return true;
  }


/** The non-blank lines of the text, trimmed. */
private static String[] lines(String text)
  {
  Vector<String> lines = new Vector<String>();
  StringTokenizer tokenizer = new StringTokenizer(text, "\r\n");
  while (tokenizer.hasMoreTokens())
    {
    String line = tokenizer.nextToken().trim();
    if (line.length() > 0)
      lines.addElement(line);
    }
  return lines.toArray(new String[0]);
  }


private static String joinLines(String[] lines)
  {
  StringBuffer text = new StringBuffer();
  for (int i = 0; i < lines.length; i++)
    text.append(lines[i] + "\r\n");
  return text.toString();
  }
}
