package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.util.Date;
import java.util.Vector;

/**
 * "Export Session Data" of the main recorder view: one line per recorded item with what the view
 * shows of it (page, method, URL, status, content type, sizes, times), handed to
 * ExportDataFileDisplayWeblet in the same way as ExportDetailResultWeblet hands a result.
 */
public class PopupExportRecordDataWeblet implements HttpdWebletInterface {

  private static final String[] COLUMNS = {
    "Page Nr.", "Page Description", "Method", "URL", "Status", "Content Type",
    "Request Size (Bytes)", "Response Size (Bytes)", "Time Offset in Page (ms)", "Response Time (ms)"
  };

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<TITLE>PRX: Export Session Data</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    if (ProxySnifferSettings.key == null) {
      response.println("<B>Invalid GUI License Key</B>");
      response.println("</BODY></HTML>");
      return;
    }
    char fieldSeparator = WebAdminHashtable.getChar("PopupExportRecordDataWeblet.fieldSeparator", ';');
    int target = WebAdminHashtable.getInt("PopupExportRecordDataWeblet.target", 5);
    String filename = WebAdminHashtable.getString("PopupExportRecordDataWeblet.filename", "session_data");
    if (request.getParameterString("action").equals("export")) {
      fieldSeparator = (char)request.getParameterAsInt("fieldSeparator");
      target = request.getParameterAsInt("target");
      filename = request.getParameterString("filename");
      if (filename.length() == 0)
        filename = "session_data";
      WebAdminHashtable.putChar("PopupExportRecordDataWeblet.fieldSeparator", fieldSeparator);
      WebAdminHashtable.putInt("PopupExportRecordDataWeblet.target", target);
      WebAdminHashtable.putString("PopupExportRecordDataWeblet.filename", filename);
      export(request, response, fieldSeparator, target, filename);
    }
    response.println("<B>Export Session Data</B><P>");
    response.println("<FORM ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"export\">");
    response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2>");
    response.println("<TR><TD NOWRAP>CSV Field Separator</TD><TD><SELECT class=\"smallFormText\" NAME=\"fieldSeparator\" SIZE=1>");
    response.println("<OPTION VALUE=\"9\"" + selected(fieldSeparator == '\t') + ">&#060;TAB&#062;</OPTION>");
    response.println("<OPTION VALUE=\"44\"" + selected(fieldSeparator == ',') + ">, (comma)</OPTION>");
    response.println("<OPTION VALUE=\"59\"" + selected(fieldSeparator == ';') + ">; (semi-colon)</OPTION>");
    response.println("</SELECT></TD></TR>");
    response.println("<TR><TD NOWRAP>Export Data Action</TD><TD><SELECT class=\"smallFormText\" NAME=\"target\" SIZE=1>");
    for (int i = 0; i < ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING.length; i++)
      response.println("<OPTION VALUE=\"" + i + "\"" + selected(target == i) + ">" + ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING[i] + "</OPTION>");
    response.println("</SELECT></TD></TR>");
    response.println("<TR><TD NOWRAP>Export Filename</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=40 class=\"smallFormText\" NAME=\"filename\" VALUE=\"" + Lib.toHtmlText(filename) + "\">.csv or .html</TD></TR>");
    response.println("<TR><TD></TD><TD><INPUT TYPE=SUBMIT VALUE=\"Export\"></TD></TR>");
    response.println("</TABLE>");
    response.println("</FORM>");
    response.println("</BODY>");
    response.println("</HTML>");
  }

  /**
   * Builds the export of the recorded items and opens it on the chosen target.
   */
  private void export(HttpRequest request, HttpResponse response, char fieldSeparator, int target, String filename) throws Exception {
    DataExportFile exportFile = new DataExportFile(filename, fieldSeparator, '.');
    for (int i = 0; i < COLUMNS.length; i++)
      exportFile.addTextItem(COLUMNS[i]);
    exportFile.nextLine();
    exportFile.setTableHeader(true);
    Vector recordVector = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getRecordVector();
    int pageNr = 0;
    String pageDescription = "";
    Date pageStart = null;
    for (int i = 0; i < recordVector.size(); i++) {
      ProxyDataRecord dataRecord = (ProxyDataRecord)recordVector.elementAt(i);
      if (dataRecord.isDataTypePageBreak()) {
        pageNr++;
        pageDescription = dataRecord.getHttpPageBreak().getCommentOrBlank();
        pageStart = null;
        continue;
      }
      if (!dataRecord.isDataTypeHttpData() || !dataRecord.hasHttpRequest())
        continue;
      syteto.proxysniffer.HttpRequest httpRequest = dataRecord.getHttpRequest();
      Date requestTime = httpRequest.getRequestStartDate();
      if (pageStart == null)
        pageStart = requestTime;
      exportFile.addIntItem(pageNr);
      exportFile.addTextItem(pageDescription);
      exportFile.addTextItem(httpRequest.getHttpMethod());
      exportFile.addTextItem(httpRequest.getUrl());
      if (dataRecord.hasHttpResponse()) {
        syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();
        Date responseTime = httpResponse.getResponseEndDate();
        exportFile.addIntItem(httpResponse.getStatus());
        exportFile.addTextItem(httpResponse.getContentType());
        exportFile.addIntItem(httpRequest.getContentLength() < 0 ? 0 : httpRequest.getContentLength());
        exportFile.addIntItem(httpResponse.getContentLength());
        exportFile.addIntItem((int)(requestTime.getTime() - pageStart.getTime()));
        exportFile.addIntItem((int)(responseTime.getTime() - requestTime.getTime()));
      }
      exportFile.nextLine();
    }
    exportFile.putToWebAdminHashtable();

    String base64Filename = Base64Encoder.encodeForCGI(filename);
    String url = "/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64=" + base64Filename + "&exportTarget=" + target;
    if ((target == 0) || (target == 3)) {
      DirectoryNavigatorStoreContext storeContext = new DirectoryNavigatorStoreContext(filename + ((target == 0) ? ".csv" : ".html"), url);
      ExportDetailResultWeblet.popupWindowDirectoryNavigator(request, response, "?action=storeNewFile&context=" + storeContext.getObjectString());
    }
    if ((target == 1) || (target == 4))
      ExportDetailResultWeblet.popupDownload(request, response, url + "&windowTitleB64=" + Base64Encoder.encodeForCGI("Export Session Data"));
    if ((target == 2) || (target == 5))
      ExportDetailResultWeblet.replaceLocation(request, response, url + "&backUrlB64=" + Base64Encoder.encodeForCGI(request.getRequest()) + "&windowTitleB64=" + Base64Encoder.encodeForCGI("Export Session Data"));
  }

  private static String selected(boolean selected) {
    return selected ? " SELECTED" : "";
  }

}
