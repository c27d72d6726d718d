package syteto.webadmininterface;

import java.net.URLEncoder;

import syteto.amf.AmfDataInstance;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Lib;

/**
* Writes the tree of the AMF data of a recorded response as rows of the content table of
* DataRecordResponseContentIframeWeblet; AmfTree walks the tree and hands each value to this
* display. The extract links of simple values open the var handler (extractor type 60, AMF data
* by tree key) for the record the page shows (the link suffix, "&index=N" or "&displayIndex=N").
*/
public class DataRecordResponseContentAmfDisplay {

  private static final int AMF_EXTRACTOR_TYPE = 60;

  private HttpRequest request;
  private HttpResponse response;
  private boolean showVarExtractLinks;
  private String linkSuffix;


  /**
  * @param showVarExtractLinks whether simple values get a link to extract them into a var
  */
  public DataRecordResponseContentAmfDisplay(HttpRequest request, HttpResponse response, boolean showVarExtractLinks, String linkSuffix) {
    this.request = request;
    this.response = response;
    this.showVarExtractLinks = showVarExtractLinks;
    this.linkSuffix = linkSuffix;
  }

  /**
  * The var handler URL that extracts the value at the tree key; null when links are off.
  */
  public String getVarExtractLink(String treeKey, AmfDataInstance element) {
    if (!showVarExtractLinks)
      return null;
    try {
      return "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType=" + AMF_EXTRACTOR_TYPE
        + "&amfTreeKey=" + URLEncoder.encode(treeKey, "UTF-8") + "&amfId=" + element.getId() + linkSuffix;
    }
    catch (java.io.UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
  * One row: the key indented by the depth, the data type, the value of a simple type, and the
  * extract link when there is one.
  */
  public void displayElement(String treeKey, AmfDataInstance element, int depth, String link) {
    StringBuffer indent = new StringBuffer();
    for (int i = 0; i < depth; i++)
      indent.append("&nbsp;&nbsp;&nbsp;");
    String key = treeKey.substring(treeKey.lastIndexOf('/') + 1);
    response.print("<TR>");
    response.print("<TD NOWRAP class=\"smallFormText\" TITLE=\"" + Lib.toHtmlText(treeKey) + "\">" + indent + Lib.toHtmlText(key) + "</TD>");
    response.print("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"#909090\">" + AmfDataInstance.dataTypeToString(element.getDataType()) + "</FONT></TD>");
    response.print("<TD NOWRAP class=\"smallFormText\">" + (element.isSimpleDataType() ? Lib.toHtmlText(element.getSimpleValueAsString()) : "&nbsp;") + "</TD>");
    if (link != null)
      response.print("<TD NOWRAP><A HREF=\"" + Lib.toHtmlText(link) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Value to Variable\"></A></TD>");
    else
      response.print("<TD>&nbsp;</TD>");
    response.println("</TR>");
  }

}
