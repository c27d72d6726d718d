/*
 * Builds an HTML fragment of image tags for the external measured data collections of one load
 * test result, returned to the server-side include caller. Up to six positional arguments are
 * parsed first, then executeFirst is called, and only after that are getKey and getPerformanceData
 * read. The collection sequences are sorted by title, and each one can get an optional numbered
 * header div. Each sequence then gets zero, one or three img tags, chosen by its item type and XYZ
 * display hint. Each tag points at an image weblet with the sequence's position in the sorted
 * array.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.Lib;

/**
 * This class creates the image tags of the external measured data diagrams.
 * 
 * <br /><br />Optional parameters, in this order:
 *   <i>outputWidth, outputHeight, bodyBottomMargin, headerLevel, headerCssClass, pageBreakFromIndex</i>
 */
public class DetailReportExternalMeasuredDataDiagramsSSSI extends DetailReportAbstractBaseSSSI 
   implements HttpdSssiInterface {
  
  /**
   * Implements the method of {@link HttpdSssiInterface}.
   */
  public String execute(String[] args, HttpRequest originalHttpRequest, HttpdProperties httpdProperties)
      throws Exception {
    // A value of -1 means no size was given. Width and height are written only when both were
    // supplied, so passing just one of them has no effect.
    int outputWidth = -1;
    int outputHeight = -1;
    String bodyBottomMargin = null;
    // A value of 1, 2 or 3 prefixes the header with a chapter number of that level. Any other
    // positive value writes the header without a number, and zero or below writes no header at
    // all.
    int headerCreationWanted = -1;
    String headerCssClass = "";
    int pageBreakFromIndex = -1;
    // Arguments are read by position and any beyond index 5 are ignored. A non-numeric value at
    // index 0, 1, 3 or 5 makes Integer.valueOf throw a NumberFormatException, which leaves
    // execute.
    for( int ii=0; ii<args.length; ii++ ) {
      switch( ii ) {
        case 0:
          outputWidth = Integer.valueOf( args[ 0].trim());
          break;
        case 1:
          outputHeight = Integer.valueOf( args[ 1].trim());
          break;
        case 2:
          bodyBottomMargin = args[ 2].trim();
          // A blank margin counts as absent, so no margin style attribute is emitted.
          if( bodyBottomMargin.length() == 0 ) bodyBottomMargin = null;
          break;
        case 3:
          headerCreationWanted = Integer.valueOf( args[ 3].trim());
          break;
        case 4:
          headerCssClass = args[ 4].trim();
          break;
        case 5:
          pageBreakFromIndex = Integer.valueOf( args[ 5].trim());
          break;
        default:
          break;
      }
    }
    executeFirst( args, originalHttpRequest, httpdProperties);
    
    // The sort changes the array in place. The dataCollectionIndex written into each URL below is
    // the position in this sorted order.
    DataCollectionSequence[] dcs = getPerformanceData().getDataCollectionSet().getDataCollectionSequences();
    DataCollectionSet.sortDataCollectionSequencesByTitle( dcs);
    StringBuffer sb = new StringBuffer();
    for( int ii=0; ii<dcs.length; ii++ ) {
      if( headerCreationWanted > 0 ) {
        String headerTxt = Lib.toHtmlText( dcs[ ii].getDiagramTitle() + ": " + dcs[ ii].getDiagramSubTitle());
        // prefix the header with the chapter number of the wanted level
        switch( headerCreationWanted ) {
        case 1:
          headerTxt = ChapterCounters.addTitle1( getKey()) + " " + headerTxt;
          break;
        case 2:
          headerTxt = ChapterCounters.addTitle2( getKey()) + " " + headerTxt;
          break;
        case 3:
          headerTxt = ChapterCounters.addTitle3( getKey()) + " " + headerTxt;
          break;
        default:
          break;
        }
        String pageBreakAppendix = "";
        // pageBreakFromIndex counts from 1 and -1 turns it off. For example, 3 puts a page break
        // before the headers of the third and every later sequence, while 0 or 1 breaks before
        // every header. The break is attached to the header div, so without headers no page break
        // is written.
        if( pageBreakFromIndex != -1 && (ii+1) >= pageBreakFromIndex ) {
          // style="page-break-before: always;"
          pageBreakAppendix = " style=\"page-break-before: always;\"";
        }
        sb.append( "<div class=\"" + headerCssClass + "\"" + pageBreakAppendix + ">" + 
           Lib.htmlToUnicode( headerTxt) + "</div>");
      }
      // The margin style is the same for every sequence and is added to each img tag emitted for
      // it.
      String bottomMarginStyle = "";
      if( bodyBottomMargin != null ) {
        // style="margin-bottom: 20px;"
        bottomMarginStyle = " style=\"margin-bottom: " + bodyBottomMargin + ";\"";
      }
      // Item type 1 gives one image. Type 2 gives images chosen by the display hint. Any other
      // type gives no image, although a header may already have been written for it.
      switch( dcs[ ii].getItemType()) {
        case 1:
        {
          // <img src="..." width="" height="">
          String srcUrl = Lib.replaceTextPattern(
             "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataImageWeblet?" +
             "key_0=" + getKey() + 
             "&dataCollectionIndex=" + ii + 
             "&download=1",
             "&", "&amp;", 0);
          // Without both sizes the tag has no width or height, so the image is shown at its own
          // size.
          if( outputWidth != -1 && outputHeight != -1 ) {
            sb.append( "<img src=\"" + srcUrl + "\" width=\"" + outputWidth + 
                "\" height=\"" + outputHeight + "\" " + bottomMarginStyle + " alt=\"\" />");
          }
          else {
            sb.append( "<img src=\"" + srcUrl + "\" " + bottomMarginStyle + " alt=\"\" />");
          }
        }
        break;
        case 2:
        {
          // display hint 0 shows all three images
          if( dcs[ ii].getXYZGuiDisplayHint() == 3 ||
              dcs[ ii].getXYZGuiDisplayHint() == 0 ) {
            String srcUrl = Lib.replaceTextPattern(
               "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?" +
               "key_0=" + getKey() + 
               "&dataCollectionIndex=" + ii +
               "&xyzGuiDisplayHint=" + 3 + 
               "&download=1",
               "&", "&amp;", 0);
            if( outputWidth != -1 && outputHeight != -1 ) {
              sb.append( "<img src=\"" + srcUrl + "\" width=\"" + outputWidth + 
                  "\" height=\"" + outputHeight + "\" " + bottomMarginStyle + " alt=\"\" />");
            }
            else {
              sb.append( "<img src=\"" + srcUrl + "\" " + bottomMarginStyle + " alt=\"\" />");
            }
          }
          if( dcs[ ii].getXYZGuiDisplayHint() == 1 ||
              dcs[ ii].getXYZGuiDisplayHint() == 0 ) {
            String srcUrl = Lib.replaceTextPattern(
               "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?" +
               "key_0=" + getKey() + 
               "&dataCollectionIndex=" + ii +
               "&xyzGuiDisplayHint=" + 1 +
               "&download=1",
               "&", "&amp;", 0);
            if( outputWidth != -1 && outputHeight != -1 ) {
              sb.append( "<img src=\"" + srcUrl + "\" width=\"" + outputWidth + 
                  "\" height=\"" + outputHeight + "\" " + bottomMarginStyle + " alt=\"\" />");
            }
            else {
              sb.append( "<img src=\"" + srcUrl + "\" " + bottomMarginStyle + " alt=\"\" />");
            }
          }
          if( dcs[ ii].getXYZGuiDisplayHint() == 2 ||
              dcs[ ii].getXYZGuiDisplayHint() == 0 ) {
            String srcUrl = Lib.replaceTextPattern(
               "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?" +
               "key_0=" + getKey() + 
               "&dataCollectionIndex=" + ii +
               "&xyzGuiDisplayHint=" + 2 +
               "&download=1",
               "&", "&amp;", 0);
            if( outputWidth != -1 && outputHeight != -1 ) {
              sb.append( "<img src=\"" + srcUrl + "\" width=\"" + outputWidth + 
                  "\" height=\"" + outputHeight + "\" " + bottomMarginStyle + " alt=\"\" />");
            }
            else {
              sb.append( "<img src=\"" + srcUrl + "\" " + bottomMarginStyle + " alt=\"\" />");
            }
          }
        }
        break;
        default:
          break;
      }
    }
    return sb.toString();
  }
  
}
