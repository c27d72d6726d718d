package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;

/**
* Writes the tree of the AMF data of a recorded response as rows of the content table of
* DataRecordResponseContentIframeWeblet; AmfTree (syteto.amf) walks the tree and hands each
* element to this display. The links of the rows carry the record parameter of the page (the
* link suffix, "&index=N" or "&displayIndex=N").
*/
public class DataRecordResponseContentAmfDisplay {

  private HttpRequest request;
  private HttpResponse response;
  private boolean showVarExtractLinks;
  private String linkSuffix;


  /**
  * @param showVarExtractLinks whether the rows link the var handler to extract a value
  */
  public DataRecordResponseContentAmfDisplay(HttpRequest request, HttpResponse response, boolean showVarExtractLinks, String linkSuffix) {
    this.request = request;
    this.response = response;
    this.showVarExtractLinks = showVarExtractLinks;
    this.linkSuffix = linkSuffix;
  }

}
