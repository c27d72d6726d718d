package syteto.webadmininterface;

import java.io.File;
import java.util.Arrays;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * The small file list beside the directory tree: the files of selectDir (base64), or else of the
 * current project directory of the user, that end with the extension of fileExtensionFilterB64
 * or of fileTypeFilter (1 = plug-in templates, 2 = compiled plug-ins). Each file links to the
 * URL of selectUrlHrefActionB64, where %FileNameB64% stands for the base64 encoded path of the
 * file and %ShortFileNameB64% for its base64 encoded name.
 */
public class DirectoryNavigatorSmallFilesIframeWeblet implements HttpdWebletInterface
  {
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
    {
    String dir = null;
    if (request.getParameterString("selectDir").length() > 0)
      dir = Base64Decoder.decodeForCGI(request.getParameterString("selectDir"));
    if (dir == null || !new File(dir).isDirectory())
      dir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
    if (dir == null)
      dir = WebAdmin.getMyTestsPath();

    String extension = "";
    if (request.getParameterString("fileExtensionFilterB64").length() > 0)
      extension = Base64Decoder.decodeForCGI(request.getParameterString("fileExtensionFilterB64"));
    if (request.getParameterAsInt("fileTypeFilter") == 1)
      extension = "_LT_PluginTemplate.xml";
    if (request.getParameterAsInt("fileTypeFilter") == 2)
      extension = ".class";
    String hrefAction = Base64Decoder.decodeForCGI(request.getParameterString("selectUrlHrefActionB64"));

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\"", request));

    File[] files = new File(dir).listFiles();
    if (files == null)
      files = new File[0];
    Arrays.sort(files);
    int shown = 0;
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
    for (int i = 0; i < files.length; i++)
      {
      if (!files[i].isFile() || !files[i].getName().toLowerCase().endsWith(extension.toLowerCase()))
        continue;
      String url = hrefAction.replace("%FileNameB64%", Base64Encoder.encodeForCGI(files[i].getPath()))
          .replace("%ShortFileNameB64%", Base64Encoder.encodeForCGI(files[i].getName()));
      response.println("<TR><TD NOWRAP><A HREF=\"" + url.replace("&", "&amp;").replace("\"", "&quot;") + "\">" + Lib.toHtmlText(files[i].getName()) + "</A></TD></TR>");
      shown++;
      }
    if (shown == 0)
      response.println("<TR><TD NOWRAP>[no files]</TD></TR>");
    response.println("</TABLE>");
    response.println("</BODY>");
    response.println("</HTML>");
    }
  }
