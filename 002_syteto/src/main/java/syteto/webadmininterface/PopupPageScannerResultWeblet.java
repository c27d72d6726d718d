package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerElement;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.File;

/**
 * The result of a page scan: with action=loadScanFile the page scan file of the navigator
 * (filePath) is loaded and its comment, counters and URL calls (status, URL, content type,
 * size and response time) are shown.
 */
public class PopupPageScannerResultWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    SssiGetHtmlBody.popupHead(request, response, "Page Scan Result");
    if (request.getParameterString("action").equalsIgnoreCase("loadScanFile"))
    {
      File scanFile = new File(Base64Decoder.decodeForCGI(request.getParameterString("filePath")));
      PageScannerThread pageScannerThread;
      try
      {
        pageScannerThread = new PageScannerThread(scanFile.getPath(), false);
      }
      catch (Exception e)
      {
        response.println("<FONT COLOR=\"RED\"><B>Error: unable to load page scan " + Lib.toHtmlText(scanFile.getName()) + ": " + Lib.toHtmlText(e + "") + "</B></FONT>");
        htmlFooter(response);
        return;
      }
      HtmlPageScannerProcessor htmlPageScannerProcessor = pageScannerThread.getHtmlPageScannerProcessor();
      response.println("<SPAN CLASS=\"subtit\">Page Scan " + Lib.toHtmlText(scanFile.getName()) + "</SPAN><BR>");
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      if (pageScannerThread.getComment().length() > 0)
      {
        response.println(Lib.toHtmlText(pageScannerThread.getComment()) + "<BR>");
      }
      response.println(Lib.formatInt(htmlPageScannerProcessor.getScannedWebPagesCounter()) + " pages, " +
                       Lib.formatInt(htmlPageScannerProcessor.getExecutedUrlCounter()) + " urls, " +
                       Lib.formatElapsedSeconds(htmlPageScannerProcessor.getElapsedScanTime()) + " exec<BR>");
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

      HtmlPageScannerElement[] elements = htmlPageScannerProcessor.getElements();
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
      response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP>&nbsp;<B>Status</B>&nbsp;</TD><TD NOWRAP>&nbsp;<B>URL</B>&nbsp;</TD><TD NOWRAP>&nbsp;<B>Content Type</B>&nbsp;</TD>"
                     + "<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Size</B>&nbsp;</TD><TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Time [ms]</B>&nbsp;</TD></TR>");
      for (int i = 0; i < elements.length; i++)
      {
        HtmlPageScannerElement element = elements[i];
        String url = element.getProtocol() + "://" + element.getHost() + ":" + element.getPort() + element.getFile();
        byte[] content = element.getResponseContent();
        response.println("<TR BGCOLOR=\"#EEEEEE\">"
                       + "<TD NOWRAP>&nbsp;" + element.getHttpStatus() + "&nbsp;</TD>"
                       + "<TD NOWRAP>&nbsp;" + Lib.toHtmlText(url) + "&nbsp;</TD>"
                       + "<TD NOWRAP>&nbsp;" + Lib.toHtmlText(String.valueOf(element.getContentType())) + "&nbsp;</TD>"
                       + "<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong((content == null) ? 0 : content.length) + "&nbsp;</TD>"
                       + "<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(element.getResponseEndTime() - element.getRequestStartTime()) + "&nbsp;</TD>"
                       + "</TR>");
      }
      response.println("</TABLE>");
    }
    htmlFooter(response);
  }

  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
