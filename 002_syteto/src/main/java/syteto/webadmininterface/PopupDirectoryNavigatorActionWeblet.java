package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataDump;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
* The small pop-up of the project navigator for one of its actions (parameter action):
* newDir (create a sub-directory), dirDetail (rename the directory), uploadFile (upload a file),
* fileDetail (rename or copy a file, and what the navigator knows of its kind), downloadFile
* (send the file) and loadProductVersion (use a saved product version). The forms post to the
* navigator's own actions (createDir, renameDir, loadFile, renameFile, unzipFiles,
* updateExecutorsAnnotation) in the navigator window that opened this pop-up.
*/
public class PopupDirectoryNavigatorActionWeblet implements HttpdWebletInterface
{
  private static final String NAVIGATOR = "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet";

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    String action = request.getParameterString("action");
    String selectDir = request.getParameterString("selectDir");
    String currentDir = Base64Decoder.decodeForCGI(selectDir);
    String filePathB64 = request.getParameterString("filePath");
    File file = new File(Base64Decoder.decodeForCGI(filePathB64));

// --- Download File: send the file as it is on disk ---
    if (action.equalsIgnoreCase("downloadFile"))
    {
      if (!PopupDirectoryNavigatorWeblet.isInsideTopOrTrashDir(file))
      {
        response.setStatus(403, "Forbidden");
        response.println("Error: file not in the project directory");
        return;
      }
      byte[] content = Files.readAllBytes(file.toPath());
      response.setContentType("application/force-download; name=\"" + file.getName() + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
      response.setAdditionalHeaderField("Expires", "0");
      response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
      response.setAdditionalHeaderField("Pragma", "no-cache");
      response.setContent(content);
      return;
    }
// --- Download File: send the file as it is on disk ---

    String message = null;

// --- Compatibility: compile and run load tests with a saved product version ---
    if (action.equalsIgnoreCase("loadProductVersionDo"))
    {
      WebAdminJavaSetup setup = WebAdmin.getWebAdminJavaSetup();
      setup.javacClasspath = file.getAbsolutePath();
      setup.javaClasspath = file.getAbsolutePath();
      WebAdmin.setWebAdminJavaSetup(setup);
      message = "Product version " + file.getName() + " loaded: CLASSPATH of Java Setup set to " + file.getAbsolutePath();
      action = "loadProductVersion";
    }
// --- Compatibility: compile and run load tests with a saved product version ---

    htmlHeader(request, response);

    if (action.equalsIgnoreCase("newDir"))
    {
      subtitle(response, "Create New Sub-Directory in " + Lib.toHtmlText(currentDir));
      formStart(response, false, selectDir, "createDir", null);
      response.println("<TD NOWRAP>&nbsp;Directory Name&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"newDir\" SIZE=40 MAXLENGTH=128 VALUE=\"\"></TD>");
      formEnd(response, "Create");
    }

    if (action.equalsIgnoreCase("dirDetail"))
    {
      subtitle(response, "Rename Directory " + Lib.toHtmlText(currentDir));
      formStart(response, false, selectDir, "renameDir", null);
      response.println("<TD NOWRAP>&nbsp;New Name&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"newName\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(new File(currentDir).getName()) + "\"></TD>");
      formEnd(response, "Rename");
    }

    if (action.equalsIgnoreCase("uploadFile"))
    {
      subtitle(response, "Upload File to " + Lib.toHtmlText(currentDir));
      formStart(response, true, selectDir, "loadFile", null);
      response.println("<TD NOWRAP>&nbsp;File&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=FILE NAME=\"uploadFileName\" SIZE=50></TD>");
      formEnd(response, "Upload");
    }

    if (action.equalsIgnoreCase("fileDetail") && PopupDirectoryNavigatorWeblet.isInsideTopOrTrashDir(file))
    {
      subtitle(response, Lib.toHtmlText(file.getName()) + "&nbsp;&nbsp;(" + Lib.formatLong(file.length()) + " Bytes, " + ZoneTime.dateToShortString(new Date(file.lastModified()), false) + ")");
      formStart(response, false, selectDir, "renameFile", filePathB64);
      response.println("<TD NOWRAP>&nbsp;New Name&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"newName\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(file.getName()) + "\"></TD>");
      response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=CHECKBOX NAME=\"copyFile\" VALUE=\"1\">&nbsp;Copy (keep old file)&nbsp;</TD>");
      formEnd(response, "Rename");

      if (PopupDirectoryNavigatorMime.isProxyDataDump(file.getName()))
      {
        ProxyDataDump proxyDataDump = PopupDirectoryNavigatorMime.readProxyDataDumpPartially(file);
        if (proxyDataDump != null)
        {
          response.println("<BR><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Project&nbsp;</TD><TD>&nbsp;" + Lib.toHtmlText(String.valueOf(proxyDataDump.getProjectName())) + "&nbsp;</TD></TR>");
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Author&nbsp;</TD><TD>&nbsp;" + Lib.toHtmlText(String.valueOf(proxyDataDump.getAuthor())) + "&nbsp;</TD></TR>");
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Comment&nbsp;</TD><TD>&nbsp;" + Lib.toHtmlText(String.valueOf(proxyDataDump.getComment())) + "&nbsp;</TD></TR>");
          response.println("</TABLE>");
        }
      }

      if (PopupDirectoryNavigatorMime.isZipFile(file.getName()))
      {
        response.println("<BR><B>Entries:</B><BR>");
        ZipFile zipFile = new ZipFile(file);
        Enumeration enumeration = zipFile.entries();
        while (enumeration.hasMoreElements())
        {
          ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
          response.println("&nbsp;&nbsp;" + Lib.toHtmlText(zipEntry.getName()) + "&nbsp;&nbsp;(" + Lib.formatLong(zipEntry.getSize()) + " Bytes)<BR>");
        }
        zipFile.close();
        response.println("<FORM style=\"display: inline\" ACTION=\"" + NAVIGATOR + "\" METHOD=POST onSubmit=\"return submitToNavigator(this)\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + Lib.toHtmlText(selectDir) + "\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"unzipFiles\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"unzipDo\" VALUE=\"1\">");
        response.println("<INPUT TYPE=SUBMIT VALUE=\"Extract All Entries\">");
        response.println("</FORM>");
      }

      if (PopupDirectoryNavigatorMime.isPerformanceData(file.getName()))
      {
        PerformanceData performanceData = new PerformanceData();
        performanceData.readObjectFromFile(file.getPath());
        String annotation = performanceData.getExecutorsAnnotation();
        response.println("<BR>");
        formStart(response, false, selectDir, "updateExecutorsAnnotation", filePathB64);
        response.println("<TD NOWRAP>&nbsp;Annotation&nbsp;</TD>");
        response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"executorsAnnotation\" SIZE=60 MAXLENGTH=256 VALUE=\"" + Lib.toHtmlText(annotation == null ? "" : annotation) + "\"></TD>");
        formEnd(response, "Update");
      }
    }

    if (action.equalsIgnoreCase("loadProductVersion"))
    {
      subtitle(response, "Compatibility: Load Product Version " + Lib.toHtmlText(file.getName()));
      if (message != null)
      {
        response.println("<FONT COLOR=\"RED\"><B>" + Lib.toHtmlText(message) + "</B></FONT><BR>");
      }
      else
      {
        response.println("Compile and run load test programs with " + Lib.toHtmlText(file.getAbsolutePath()) + " (CLASSPATH of the Java Setup)?<BR>&nbsp;<BR>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
        response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + Lib.toHtmlText(selectDir) + "\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"loadProductVersionDo\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
        response.println("<INPUT TYPE=SUBMIT VALUE=\"Load Product Version\">");
        response.println("</FORM>");
      }
    }

    htmlFooter(response);
  }

  private void subtitle(HttpResponse response, String text)
  {
    response.println("<SPAN CLASS=\"subtit\">" + text + "</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
  }

  /** A form that posts to the navigator action (for the file, if not null), in the navigator window. */
  private void formStart(HttpResponse response, boolean multipart, String selectDir, String navigatorAction, String filePathB64)
  {
    response.println("<FORM NAME=\"actionForm\" style=\"display: inline\" ACTION=\"" + NAVIGATOR + "\" METHOD=POST" + (multipart ? " ENCTYPE=\"multipart/form-data\"" : "") + " onSubmit=\"return submitToNavigator(this)\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + Lib.toHtmlText(selectDir) + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + navigatorAction + "\">");
    if (filePathB64 != null)
    {
      response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
    }
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR BGCOLOR=\"#EEEEEE\">");
  }

  private void formEnd(HttpResponse response, String submitText)
  {
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=SUBMIT VALUE=\"" + submitText + "\">&nbsp;</TD>");
    response.println("</TR></TABLE>");
    response.println("</FORM>");
  }

  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
  {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Project Navigator</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    // the navigator that opened this pop-up shows the outcome; the pop-up closes then
    response.println("function submitToNavigator(form) {");
    response.println("if (window.opener && !window.opener.closed)");
    response.println("{");
    response.println("  if (window.opener.name == '') window.opener.name = 'DirectoryNavigator';");
    response.println("  form.target = window.opener.name;");
    response.println("  window.opener.focus();");
    response.println("  window.setTimeout(\"window.close()\", 500);");
    response.println("}");
    response.println("return true;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
  }

  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
