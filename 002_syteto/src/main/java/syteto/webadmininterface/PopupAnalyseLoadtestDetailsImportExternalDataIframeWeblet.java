/*
 * Lists the readable template files ending in ".exttpl" in the process's working directory inside
 * an iframe, and lets the user delete a template or load it into the parent import page. A
 * deleteTemplate action is handled first, so the table built afterwards already leaves out the
 * removed file. Each candidate file is parsed with ExternalMeasuringDataTemplate. Only files that
 * parse and report themselves valid get a row. The "key" parameter is passed on in every generated
 * link so the delete and load pages keep working on the same loadtest context.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ExternalMeasuringDataTemplate;
import syteto.utils.Lib;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

public class PopupAnalyseLoadtestDetailsImportExternalDataIframeWeblet implements HttpdWebletInterface {


  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String key = request.getParameter("key");
    // String.valueOf turns a missing key into the text "null" before encoding, so the URLs built
    // below always get a non-null value; ISO-8859-1 matches the charset declared for the page.
    String encodedKey = URLEncoder.encode(String.valueOf(key), "ISO-8859-1");

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");

    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", request));

    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("function askDelete(fileName) {");

    response.println("check = confirm('Delete Template ' + fileName + ' ?');");
    response.println("if (check == true)");
    // On confirmation the browser reloads this same weblet with action=deleteTemplate, which is
    // handled further down before the list is rebuilt.
    response.println("  window.location.href='/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataIframeWeblet?key=" + encodedKey + "&action=deleteTemplate&fileName=' + fileName;");

    response.println("}");
    response.println("// -->");
    response.println("</script>");

    // do actions
    if (request.getParameterString("action").equalsIgnoreCase("deleteTemplate")) {
      String fileName = request.getParameterString("fileName");
      // Both paths are made canonical so that ".." segments are resolved before the check. For
      // example "../x.exttpl" resolves outside the working directory, its parent no longer equals
      // baseDir, and nothing is deleted.
      File baseDir = new File(".").getCanonicalFile();
      File templateFile = new File(baseDir, fileName).getCanonicalFile();
      if (baseDir.equals(templateFile.getParentFile()) && templateFile.getName().toLowerCase().endsWith(".exttpl")) {
        templateFile.delete();
      }
    }

    int templateCount = 0;
    File[] fileList = new File(".").listFiles();
    // Sorting uses File's natural pathname order, so templates appear in name order.
    Arrays.sort(fileList);
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
    for (int i = 0; i < fileList.length; i++) {
      if (fileList[i].isDirectory() == false &&
        fileList[i].canRead() == true &&
        fileList[i].getName().toLowerCase().endsWith(".exttpl") == true) {

        // A file that fails to parse only prints its stack trace; the loop then continues with the
        // next file.
        try {
          ExternalMeasuringDataTemplate template = ExternalMeasuringDataTemplate.readFromXmlFile(fileList[i]);

          if (template.isValidTemplate() == true) {
            templateCount++;

            // The header row is written only once the first valid template is found, so with no
            // templates the table stays empty.
            if (templateCount == 1) {
              response.println("<TR>");
              response.println("<TD NOWRAP class=\"blackBorderBgBlue\">&nbsp;</TD>");
              response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>File Name</B></TD>");
              response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Description</B></TD>");
              response.println("</TR>");
            }
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"blackBorder\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete\" onclick=\"askDelete('" + fileList[i].getName() + "')\"></TD>");

            // Selecting a template replaces the parent window's page with the import weblet
            // running loadTemplate for this file name, rather than navigating inside the iframe.
            response.println("<TD NOWRAP class=\"blackBorder\"><A HREF=\"javascript:parent.location.replace('/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key=" + encodedKey + "&action=loadTemplate&templateFileName=" + fileList[i].getName() + "')\" TITLE=\"Select Template\">" + Lib.toHtmlText(fileList[i].getName()) + "</A></TD>");
            response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(template.getTemplateDescription()) + "</TD>");
            response.println("</TR>");
          }
        }
        catch (Exception e) {
          // file skipped, next file
          e.printStackTrace();
        }
      }
    }
    response.println("</TABLE>");

    response.println("</BODY>");
    response.println("</HTML>");
  }


}
