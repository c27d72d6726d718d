package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

/**
* Hands out a data export that a page stored in WebAdminHashtable under its file name
* (DataExportFile.putToWebAdminHashtable): the file name comes Base64-encoded (filenameB64), the
* target (exportTarget) is the index into EXPORT_TARGET_STRING: the CSV text or the HTML table
* as content for the project navigator to store (0, 3), as a download (1, 4), or shown in a
* page (2, 5) with a back link (backUrlB64) and a title (windowTitleB64).
*/
public class ExportDataFileDisplayWeblet implements HttpdWebletInterface {

  public static final String[] EXPORT_TARGET_STRING = {
    "Save as CSV File",
    "Download as CSV File",
    "Display as CSV Text",
    "Save as HTML File",
    "Download as HTML File",
    "Display as HTML Table"
  };

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String filename = Base64Decoder.decodeForCGI(request.getParameterString("filenameB64"));
    int target = request.getParameterAsInt("exportTarget");
    Object stored = WebAdminHashtable.getAttribute(filename);
    if (!(stored instanceof DataExportFile) || (target < 0) || (target >= EXPORT_TARGET_STRING.length)) {
      response.setStatus(404, "Not Found");
      response.println("<HTML><BODY><B>Export data no longer available</B></BODY></HTML>");
      return;
    }
    DataExportFile exportFile = (DataExportFile)stored;
    boolean csv = (target <= 2);
    String content = csv ? exportFile.toCsvText() : exportFile.toHtmlTable();

    if ((target == 0) || (target == 3)) {
      byte[] bytes = content.getBytes();
      response.setContentType(csv ? "text/plain" : "text/html");
      response.setAdditionalHeaderField("Prx-IntegrityCheckBytes", "" + bytes.length);
      response.setContent(bytes);
      return;
    }
    if ((target == 1) || (target == 4)) {
      response.setContentType("application/force-download; name=\"" + filename + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
      response.setContent(content.getBytes());
      return;
    }

    String title = Base64Decoder.decodeForCGI(request.getParameterString("windowTitleB64"));
    String backUrl = Base64Decoder.decodeForCGI(request.getParameterString("backUrlB64"));
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<TITLE>PRX: " + Lib.toHtmlText(title) + "</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    if ((backUrl.length() > 0) && isSafeBackUrl(backUrl))
      response.println("<A HREF=\"" + Lib.toHtmlText(backUrl) + "\">Back</A><P>");
    response.println("<B>" + Lib.toHtmlText(filename) + "</B><P>");
    if (csv)
      response.println("<PRE>" + Lib.toHtmlText(content) + "</PRE>");
    else
      response.println(content);
    response.println("</BODY>");
    response.println("</HTML>");
  }

  private static boolean isSafeBackUrl(String url) {
    int colon = url.indexOf(':');
    if (colon < 0)
      return true;
    int end = url.length();
    for (char c : "/?#".toCharArray()) {
      int i = url.indexOf(c);
      if ((i >= 0) && (i < end))
        end = i;
    }
    if (colon > end)
      return true;
    String scheme = url.substring(0, colon);
    return scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
  }

}
