package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Display Plug-in Details of a load-test plug-in class file of the navigator (filePath): its
 * class name, file and date, and whether a more recent version of the same plug-in is in the
 * project directories (WebAdmin.loadPluginList). An out of date plug-in can be updated
 * (action=update): the class file is overwritten by the more recent version.
 */
public class PopupDirectoryNavigatorDisplayUpdatePluginDetailWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    String selectDir = request.getParameterString("selectDir");
    String filePathB64 = request.getParameterString("filePath");
    File pluginFile = new File(Base64Decoder.decodeForCGI(filePathB64));
    String message = null;

    SssiGetHtmlBody.popupHead(request, response, "Plug-in Details");

    GenericPluginClassLoader plugin = PopupDirectoryNavigatorMime.isLoadtestPlugin(pluginFile);
    if (plugin == null)
    {
      response.println("<FONT COLOR=\"RED\"><B>Error: " + Lib.toHtmlText(pluginFile.getName()) + " is no load test plug-in</B></FONT>");
      htmlFooter(response);
      return;
    }

    // the most recent version of the same plug-in, if it differs from this one
    GenericPluginClassLoader recentPlugin = null;
    GenericPluginClassLoader[] plugins = WebAdmin.loadPluginList(1);
    for (int p=0; p<plugins.length; p++)
    {
      if ((plugins[p].getClassName().compareTo(plugin.getClassName()) == 0)  &&  (plugins[p].getFileLastModified() > plugin.getFileLastModified())
          &&  (GenericPluginClassLoader.hasSameBinaryClassData(plugin, plugins[p]) == false))
      {
        recentPlugin = plugins[p];
      }
    }

    if (request.getParameterString("action").equalsIgnoreCase("update")  &&  (recentPlugin != null))
    {
      FileOutputStream fileOutputStream = new FileOutputStream(pluginFile);
      fileOutputStream.write(recentPlugin.getClassData());
      fileOutputStream.close();
      pluginFile.setLastModified(recentPlugin.getFileLastModified());
      plugin = recentPlugin;
      recentPlugin = null;
      message = "Plug-in " + Lib.toHtmlText(pluginFile.getName()) + " updated";
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("if (window.opener && !window.opener.closed) window.opener.location.replace(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?selectDir=" + URLEncoder.encode(selectDir, "UTF-8") + "&nofocus=1\");");
      response.println("// -->");
      response.println("</script>");
    }

    response.println("<SPAN CLASS=\"subtit\">Load Test Plug-in " + Lib.toHtmlText(plugin.getClassName()) + "</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Class File&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(pluginFile.getPath()) + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Last Modified&nbsp;</TD><TD NOWRAP>&nbsp;" + ZoneTime.dateToShortString(new Date(plugin.getFileLastModified()), false) + "&nbsp;</TD></TR>");
    if (recentPlugin == null)
    {
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Version&nbsp;</TD><TD NOWRAP>&nbsp;up to date&nbsp;</TD></TR>");
    }
    else
    {
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Version&nbsp;</TD><TD NOWRAP>&nbsp;<FONT COLOR=\"RED\"><B>out of date</B></FONT> - more recent version of "
                       + ZoneTime.dateToShortString(new Date(recentPlugin.getFileLastModified()), false) + "&nbsp;</TD></TR>");
    }
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    if (message != null)
    {
      response.println("<FONT COLOR=\"RED\"><B>" + message + "</B></FONT><BR>");
    }
    if (recentPlugin != null)
    {
      response.println("<FORM style=\"display: inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=POST>");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + Lib.toHtmlText(selectDir) + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"update\">");
      response.println("<INPUT TYPE=SUBMIT VALUE=\"Update Plug-in\">");
      response.println("</FORM>");
    }
    htmlFooter(response);
  }

  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
