/*
 * Renders the popup page that turns a saved load test plug-in template into plug-in Java code and
 * hands that code to the project navigator for saving. execute reads the Base64 encoded directory
 * and template path, then loads the template XML to get a default class name. A picked template
 * file, a picked class file or a submitted name can override that default. htmlHeader writes the
 * page head, the JavaScript the body relies on and the title bar, and execute then writes the
 * class name form and two file list iframes. Only when action is generatePlugin does it add the
 * code preview iframe, the save form and the confirm iframe, and htmlFooter closes the page.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.xml.LoadTestPluginTemplateXmlData;

import java.io.IOException;
import java.net.URLEncoder;

public class PopupDirectoryNavigatorGeneratePluginWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  // read parameters 
  String selectDirB64 = httpRequest.getParameterString("selectDirB64");
  Base64Decoder.decodeForCGI(selectDirB64);
  String templateFilePathB64 = httpRequest.getParameterString("templateFilePathB64");
  // The template path is needed both decoded, to load the XML and show the name, and still
  // encoded, to pass on in links and hidden fields.
  String templateFilePath = Base64Decoder.decodeForCGI(templateFilePathB64);

  // load test plug-in template data from xml file
  LoadTestPluginTemplateXmlData ltptxd = LoadTestPluginTemplateXmlData.loadFromXml(templateFilePath);

  // plug-in class name
  String pluginClassName = ltptxd.getClassName();
  // A file clicked in the Plug-In Templates list reloads this page with selectTemplateFileNameB64,
  // and its name minus the _LT_PluginTemplate.xml suffix becomes the class name. For example,
  // Foo_LT_PluginTemplate.xml has 25 characters and the suffix 22, so substring(0, 3) gives Foo. A
  // name shorter than the suffix gives a negative end index, and substring throws.
  if (httpRequest.getParameter("selectTemplateFileNameB64") != null)
    {
    String templateFileName = Base64Decoder.decodeForCGI(httpRequest.getParameterString("selectTemplateFileNameB64"));
    pluginClassName = templateFileName.substring(0, templateFileName.length() - ("_LT_PluginTemplate.xml").length());
    }
  // A file clicked in the Compiled Plug-Ins list works the same way with the .class suffix, so
  // MyPlugin.class gives MyPlugin. Because it is checked second, it wins over a template file name
  // if both parameters are present.
  if (httpRequest.getParameter("selectPluginFileNameB64") != null)
    {
    String pluginFileName = Base64Decoder.decodeForCGI(httpRequest.getParameterString("selectPluginFileNameB64"));
    pluginClassName = pluginFileName.substring(0, pluginFileName.length() - (".class").length());
    }
  String action = httpRequest.getParameterString("action");
  // A submitted form carries action=generatePlugin and the typed class name, which overrides every
  // name derived above.
  if (action.equalsIgnoreCase("generatePlugin"))
    {
    pluginClassName = httpRequest.getParameterString("pluginClassName");
    }

  // write html header
  htmlHeader(httpRequest, httpResponse, selectDirB64, templateFilePathB64);
  
  // template file saved
  httpResponse.println("<B>Plug-In Template <FONT COLOR=\"RED\">" + Lib.toHtmlText(templateFilePath) + "</FONT> saved</B>");
  httpResponse.println("<HR SIZE=1>");

  httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");

  // plug-in class name
  httpResponse.println("<TR><TD NOWRAP COLSPAN=3>");
  // The form posts back to this same weblet, with the directory and the template path in hidden
  // fields. CheckInput in the header blocks the submit when the name is empty or is not a valid
  // identifier.
  httpResponse.println("<FORM NAME=\"classNameForm\" style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\" onsubmit=\"return CheckInput();\">");
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 +  "\">");
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"templateFilePathB64\" VALUE=\"" + templateFilePathB64 +  "\">");
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"generatePlugin\">");
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
  httpResponse.println("<TD NOWRAP><B>Plug-in Class Name:</B>&nbsp;&nbsp;</TD>");
  // The name is HTML escaped here because it may come straight from the request.
  httpResponse.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"pluginClassName\" VALUE=\"" + Lib.toHtmlText(pluginClassName) + "\" SIZE=26 MAXLENGTH=40></TD>");
  httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Generate Plug-In Code\"></TD>");
  httpResponse.println("</TR></TABLE>");
  httpResponse.println("</FORM>");
  httpResponse.println("</TD></TR>");
  
  // list files in selected directory
  
  // parameters
  String extensionTagText1 = "Plug-In Templates";
  String extensionTagText2 = "Compiled Plug-Ins";
  
  // file lists
  httpResponse.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
  // Two side by side columns follow, with a spacer cell spanning both rows between them; each
  // column holds an iframe listing files of the selected directory.
  httpResponse.println("<TR>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>" + extensionTagText1 + "</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP ROWSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + 36 + " HEIGHT=1></TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>" + extensionTagText2 + "</B>&nbsp;</TD>");
  httpResponse.println("</TR>");
  httpResponse.println("<TR>");
  // template files
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">");
  // The click action for each listed template is a javascript: URL that reloads this popup with
  // selectTemplateFileNameB64 set. %ShortFileNameB64% is left literal in the string, and the whole
  // action is Base64 encoded so it travels as one query parameter of the iframe URL.
  String params = "javascript:parent.location.replace(" + "\'" + httpRequest.getRequest() + "?selectDirB64=" + selectDirB64 + "&templateFilePathB64=" + templateFilePathB64 + "&selectTemplateFileNameB64=%ShortFileNameB64%" + "\')";
  String affectedFileNamesB64 = Base64Encoder.encodeForCGI(params);                                              
  // Filter value 1 is paired with the Plug-In Templates column, and value 2 with the Compiled
  // Plug-Ins column.
  String extensionType = "1";
  String src = "/syteto/webadmininterface/DirectoryNavigatorSmallFilesIframeWeblet" + "?selectDir=" + selectDirB64 + "&fileTypeFilter=" + extensionType + "&selectUrlHrefActionB64=" + affectedFileNamesB64;
  httpResponse.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + 330 + "\" HEIGHT=\"" + 180 + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\"></IFRAME>");
  httpResponse.println("</TD>");
  // compiled plug-in classes
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">");
  // The right column is built the same way, except that the reload sets selectPluginFileNameB64,
  // which the .class branch above reads.
  params = "javascript:parent.location.replace(" + "\'" + httpRequest.getRequest() + "?selectDirB64=" + selectDirB64 + "&templateFilePathB64=" + templateFilePathB64 + "&selectPluginFileNameB64=%ShortFileNameB64%" + "\')";
  affectedFileNamesB64 = Base64Encoder.encodeForCGI(params);
  extensionType = "2";
  src = "/syteto/webadmininterface/DirectoryNavigatorSmallFilesIframeWeblet" + "?selectDir=" + selectDirB64 + "&fileTypeFilter=" + extensionType + "&selectUrlHrefActionB64=" + affectedFileNamesB64;
  httpResponse.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + 330 + "\" HEIGHT=\"" + 180 + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\"></IFRAME>");
  httpResponse.println("</TD>");
  httpResponse.println("</TR>");
  httpResponse.println("</TABLE>");

  // This second stage appears only after the class name form was submitted.
  if (action.equalsIgnoreCase("generatePlugin"))
    {
    httpResponse.println("&nbsp;<BR>");
    
    // display source code
    String pluginClassNameUrl = URLEncoder.encode(pluginClassName, "UTF-8");
    // pluginClassNameUrl is the class name URL encoded as UTF-8, because the name is placed into
    // the query strings of the preview and save URLs.
    src = "/syteto/webadmininterface/PopupDirectoryNavigatorGeneratePluginIframeWeblet" + "?pluginClassName=" + pluginClassNameUrl + "&templateFilePathB64=" + templateFilePathB64;
    httpResponse.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + 900 + "\" HEIGHT=\"" + 260 + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\"></IFRAME>");
    
    // save
    httpResponse.println("<BR>&nbsp;<BR>");
    // The store context pairs the target file name, the class name plus .java, with a
    // GeneratePluginCodeWeblet URL that carries the same class name and template path. Its string
    // form travels as the context parameter of the storeNewFile request.
    DirectoryNavigatorStoreContext dnsc = new DirectoryNavigatorStoreContext(pluginClassName + ".java", "/syteto/webadmininterface/GeneratePluginCodeWeblet" + "?pluginClassName=" + pluginClassNameUrl + "&templateFilePathB64=" + templateFilePathB64);
    dnsc.setSpecialCompileMessage("load test plug-in");
    String saveNewFileParams = "?selectDir=" + selectDirB64 + "&action=storeNewFile&context=" + dnsc.getObjectString();
    String confirmMessage = "<FONT COLOR=RED>Plug-in code for <B>" + Lib.toHtmlText(pluginClassName + ".java") + "</B> transferred to <B>Project Navigator</B>.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>[Window closes automatically]</B></FONT>";
    // Submitting runs displayConfirm first, which loads the Base64 encoded message into the
    // confirm iframe and schedules the window to close. Because it returns true, the form action
    // then opens the directory navigator popup with the storeNewFile parameters.
    httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + "javascript:PopupWindowDirectoryNavigator(\'" + saveNewFileParams + "\')" + "\"" + " onsubmit=\"return displayConfirm(\'" + "?confirmMessageB64=" + Base64Encoder.encodeForCGI(confirmMessage) + "\');" + "\" METHOD=\"GET\"\">");
    httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Save Plug-In Code\">");
    httpResponse.println("</FORM>");
    httpResponse.println("<BR>&nbsp;<BR>");
    
    // display confirm message
    src = "/syteto/webadmininterface/PopupDirectoryNavigatorGeneratePluginConfirmIframeWeblet";
    // displayConfirm addresses this iframe in script by the name confirmIframe, so renaming one
    // requires renaming the other.
    httpResponse.println("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + 900 + "\" HEIGHT=\"" + 26 + "\" NAME=\"confirmIframe\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\"></IFRAME>");
    }
    
  // write html footer
  htmlFooter(httpResponse);
  }
  
  
/**
 * Writes everything up to and including the title bar: the HTML head, the body tag, the JavaScript
 * functions that the forms and links of execute call, and the header table with Help, Back and
 * Close icons. Back returns to the create plug-in popup for the same directory and template,
 * reusing the still encoded values.
 */
private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, String selectDirB64, String templateFilePathB64) throws IOException
  {
  // put together link to go back to plug-in template file
  String urlHref = "/syteto/webadmininterface/PopupDirectoryNavigatorCreatePluginWeblet" + "?selectDirB64=" + selectDirB64 + "&filePathB64=" + templateFilePathB64;
    
  // write html header
  httpResponse.println("<HTML>");
  httpResponse.println("<HEAD>");
  // The page declares iso-8859-1 and an expiry of 0, which asks the browser not to reuse a cached
  // copy.
  httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
  httpResponse.println("<TITLE>" + "PRX: Generate Plug-In" + "</TITLE>");
  httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  httpResponse.println("</HEAD>");
  httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
  
  // Java-Script
  httpResponse.println("<script type=\"text/javascript\">");
  httpResponse.println("<!--");
  // focus window
  httpResponse.println("window.focus();");
  // about
  httpResponse.println("function PopupWindowAboutProxySniffer() {");
  httpResponse.println("F = window.open(" + "\"" + "/syteto/webadmininterface/PopupAboutProxySniffer" + "\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
  httpResponse.println("}");
  // help
  httpResponse.println("function PopupHelp() {");
  httpResponse.println("F = window.open(" + "\"" + "/syteto/webadmininterface/" + "htdocs/helpGeneratePlugin.html" + "\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
  httpResponse.println("}");
  // not implemented
  httpResponse.println("function PopupNotImplemented() {");
  httpResponse.println("F = window.open(" + "\"" + "/syteto/webadmininterface/" + "htdocs/PopupNotImplemented.html" + "\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
  httpResponse.println("}");
  // close the window
  httpResponse.println("function PopupWindowClose() {");
  // Focus goes back to the opening window, if it is still open, before this popup closes.
  // Returning false keeps a link or form from also following its own target.
  httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
  httpResponse.println("window.close();");
  httpResponse.println("return false;");
  httpResponse.println("}");
  // check input
  httpResponse.println("function CheckInput() {");
  // The class name check accepts only ASCII letters, digits and underscore, and rejects a first
  // character that is a digit or an underscore. So My_Plugin2 passes, while 2Plugin, _Plugin and
  // My Plugin each raise an alert and return false.
  httpResponse.println("var className = document.classNameForm.pluginClassName.value;");
  httpResponse.println("if (className == \"\")");
  httpResponse.println("  {");
  httpResponse.println("  alert(\'Input Error: no Plug-in Class Name\');");
  httpResponse.println("  return false;");
  httpResponse.println("  }");
  httpResponse.println("for (var x = 0; x < className.length; x++)");
  httpResponse.println("  {");
  httpResponse.println("  var c = className.charAt(x);");
  httpResponse.println("  var cok = (((c >= \'A\') && (c <= \'Z\')) || ((c >= \'a\') && (c <= \'z\')) || ((c >= \'0\') && (c <= \'9\')) || (c == \'_\'));");
  httpResponse.println("  if (cok && (x == 0))");
  httpResponse.println("    cok = (!(((c >= \'0\') && (c <= \'9\')) || (c == \'_\')));");
  httpResponse.println("  if (!cok)");
  httpResponse.println("    {");
  httpResponse.println("      alert(\'Input Error: invalid Plug-in Class Name - space and special characters are not allowed\');");
  httpResponse.println("      return false;");
  httpResponse.println("    }");
  httpResponse.println("  }");
  httpResponse.println("return true;");
  httpResponse.println("}");
  // popup window with path to directory navigator
  httpResponse.println("function PopupWindowDirectoryNavigator(params) {");
  // params is appended to the navigator URL as is, so callers pass a string that starts with a
  // question mark.
  httpResponse.println("F = window.open(" + "\"" + "/syteto/webadmininterface/" + "PopupDirectoryNavigatorWeblet" + "\" + params" + ", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
  httpResponse.println("}");
  // display confirm message
  httpResponse.println("function displayConfirm(params) {");
  httpResponse.println("confirmIframe.location.href = " + "\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorGeneratePluginConfirmIframeWeblet" + "\" + params;");
  // PopupWindowClose runs after 3000 milliseconds, leaving the confirm message visible for three
  // seconds.
  httpResponse.println("window.setTimeout(\"PopupWindowClose()\", 3000);");
  httpResponse.println("return true;");
  httpResponse.println("}");
  httpResponse.println("// -->");
  httpResponse.println("</script>");
  
  // table with title and ICONs in header
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
  // Header layout: logo, spacer, page title, and a right aligned nested table. Its first row holds
  // the icons and its last row their captions, with spacer cells of matching widths so the
  // captions line up under the icons.
  httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0" + " TITLE=\"About Manufacturer, Version and License ...\"" + "></A></TD>");
  httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
  httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>" + "Project Navigator - Generate Plug-In Code" + "</B></FONT></TD>");
  httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
  // table with ICONs in header
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
  // ICONs row
  httpResponse.println("<TR>");
  // table cell help
  httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0" + " TITLE=\"Help\"" + "></A></TD>");
  httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
  // table cell back
  httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + urlHref + "\"" + "><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" TITLE=\"Back\" WIDTH=20 HEIGHT=14 BORDER=0" + "></A></TD>");
  httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
  // table cell close
  httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0" + "></A></TD>");
  httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
  httpResponse.println("</TR>");
  // empty table line
  httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
  // text row
  httpResponse.println("<TR>");
  httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
  httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
  httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Back</SPAN></TD>");
  httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
  httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
  httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
  httpResponse.println("</TR>");
  // table with ICONs end
  httpResponse.println("</TABLE>");
  httpResponse.println("</TD>");
  httpResponse.println("</TR></TABLE>");
  
  // horizontal rule
  httpResponse.println("<HR SIZE=1>");
  httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
  }

  
/**
 * Closes the body and the document that htmlHeader opened; execute calls it last.
 */
private void htmlFooter(HttpResponse httpResponse)
  {
  // write html footer
  httpResponse.println("</BODY>");
  httpResponse.println("</HTML>");
  }
}
