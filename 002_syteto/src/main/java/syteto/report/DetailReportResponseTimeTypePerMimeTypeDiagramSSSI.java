/*
 * Returns an img tag followed by a line break for the response time per MIME type diagram of the
 * report chosen through executeFirst. Four optional positional arguments control skipping, size
 * and bottom margin. When skipping is requested and there are no passed items, an empty string is
 * returned instead.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * This class creates the image tag of the response time per MIME type diagram.
 * 
 * <br /><br />Optional parameters, in this order:
 *   <i>skipDiagramIfEmpty, diagramWidth, diagramHeight, bodyBottomMargin</i>
 */
public class DetailReportResponseTimeTypePerMimeTypeDiagramSSSI extends DetailReportAbstractBaseSSSI 
   implements HttpdSssiInterface {
  
  /**
   * Implements the method of {@link HttpdSssiInterface}.
   */
  public String execute(String[] args, HttpRequest originalHttpRequest, HttpdProperties httpdProperties)
      throws Exception {
    // Only "true", compared without case, turns skipping on, and any other text leaves it off.
    boolean skipDiagramIfEmpty = false; // default
    int diagramWidth = -1;
    int diagramHeight = -1;
    String bodyBottomMargin = null;
    for( int ii=0; ii<args.length; ii++ ) {
      switch( ii ) {
        case 0:
          if( args[ 0].trim().equalsIgnoreCase( "true")) {
            skipDiagramIfEmpty = true;
          }
          break;
        case 1:
          // Unlike the other arguments, this one is not trimmed, so a value with surrounding
          // spaces such as " 400" throws a NumberFormatException.
          diagramWidth = Integer.valueOf( args[ 1]);
          break;
        case 2:
          diagramHeight = Integer.valueOf( args[ 2]);
          break;
        case 3:
          bodyBottomMargin = args[ 3].trim();
          if( bodyBottomMargin.length() == 0 ) bodyBottomMargin = null;
          break;
        default:
          break;
      }
    }
    executeFirst( args, originalHttpRequest, httpdProperties);
    originalHttpRequest.getParameterString( "media");
    StringBuffer sb = new StringBuffer( 2048);
    // The empty result leaves out the trailing line break too.
    if( getPerformanceData().getTotalPassed() == 0 && skipDiagramIfEmpty == true ) {
      return "";
    }
    // Ampersands become &amp; so that the query string is valid inside the HTML src attribute.
    String srcUrl = Lib.replaceTextPattern(
       "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet?" +
       "key_0=" + getKey() + "&RB=480",
       "&", "&amp;", 0);
    String bottomMarginStyle = "";
    if( bodyBottomMargin != null ) {
      // style="margin-bottom: 20px;"
      bottomMarginStyle = " style=\"margin-bottom: " + bodyBottomMargin + ";\"";
    }
    // Both sizes must be given, otherwise the image keeps its own size.
    if( diagramWidth != -1 && diagramHeight != -1 ) {
      sb.append( "<img src=\"" + srcUrl + "\" width=\"" + diagramWidth + 
          "\" height=\"" + diagramHeight + "\" " + bottomMarginStyle + " alt=\"\" />");
    }
    else {
      sb.append( "<img src=\"" + srcUrl + "\" " + bottomMarginStyle + " alt=\"\" />");
    }
    sb.append( "<br />");
    return sb.toString();
  }

  
}
