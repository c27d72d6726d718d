package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.net.URLEncoder;

/**
* Save Recorded Session: asks for the file name, project name, author and comment of the
* recorded session and the directory (small directory tree), then lets the project navigator
* store the session there (action storeNewFile), whose content DownloadStoreDataWeblet makes.
*/
public class PopupStoreDataWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    ProxyDataDumpInfo proxyDataDumpInfo = WebAdmin.getProxyDataDumpInfo();
    String fileName = request.getParameterString("fileName").trim();
    String projectName = request.getParameterString("projectName").trim();
    String author = request.getParameterString("author").trim();
    String comment = request.getParameterString("comment").trim();
    String message = null;

    if (request.getParameterString("action").equalsIgnoreCase("store"))
    {
      if (!fileName.toLowerCase().endsWith(".prxdat"))
      {
        fileName += ".prxdat";
      }
      if (PopupDirectoryNavigatorWeblet.isValidFileName(fileName))
      {
        String hyperlink = "/syteto/webadmininterface/DownloadStoreDataWeblet?sessionIndex=0"
                         + "&filename=" + URLEncoder.encode(fileName, "UTF-8")
                         + "&projectName=" + URLEncoder.encode(projectName, "UTF-8")
                         + "&author=" + URLEncoder.encode(author, "UTF-8")
                         + "&comment=" + URLEncoder.encode(comment, "UTF-8");
        DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(fileName, hyperlink);
        String currentDir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
        if (currentDir == null)
        {
          currentDir = WebAdmin.getMyTestsPath();
        }
        response.setStatus(302, "Found");
        response.setAdditionalHeaderField("Location", "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?action=storeNewFile"
                                          + "&selectDir=" + Base64Encoder.encodeForCGI(currentDir) + "&context=" + context.getObjectString());
        return;
      }
      message = "Error: invalid file name";
    }
    else
    {
      fileName = (proxyDataDumpInfo.getFilename() == null) ? "" : proxyDataDumpInfo.getFilename();
      projectName = (proxyDataDumpInfo.getProjectName() == null) ? "" : proxyDataDumpInfo.getProjectName();
      author = (proxyDataDumpInfo.getAuthor() == null) ? "" : proxyDataDumpInfo.getAuthor();
      comment = (proxyDataDumpInfo.getComment() == null) ? "" : proxyDataDumpInfo.getComment();
    }

    SssiGetHtmlBody.popupHead(request, response, "Save Recorded Session");
    response.println("<SPAN CLASS=\"subtit\">Save Recorded Session</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

    // the directory tree: a click makes the folder the directory where the session is stored
    response.println("<TD NOWRAP VALIGN=TOP><TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3><TR><TD>");
    response.println("<IFRAME SRC=\"/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet\" WIDTH=\"250\" HEIGHT=\"425\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PopupStoreDataIframe\"></IFRAME>");
    response.println("</TD></TR></TABLE></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");

    response.println("<TD NOWRAP VALIGN=TOP>");
    if (message != null)
    {
      response.println("<FONT COLOR=\"RED\"><B>" + message + "</B></FONT><BR>&nbsp;<BR>");
    }
    response.println("<FORM NAME=\"storeForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"store\">");
    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP>&nbsp;<B>File Name</B>&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"fileName\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(fileName) + "\">&nbsp;(.prxdat)&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Project Name&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"projectName\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(projectName) + "\"></TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Author&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"author\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(author) + "\"></TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP VALIGN=TOP>&nbsp;Comment&nbsp;</TD><TD NOWRAP><TEXTAREA NAME=\"comment\" ROWS=5 COLS=40>" + Lib.toHtmlText(comment) + "</TEXTAREA></TD></TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
    response.println("<INPUT TYPE=SUBMIT NAME=\"storeFormSubmit\" style=\"font-weight:bold\" VALUE=\"Save Recorded Session\">");
    response.println("</FORM>");
    response.println("</TD>");

    response.println("</TR></TABLE>");
    htmlFooter(response);
  }

  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
