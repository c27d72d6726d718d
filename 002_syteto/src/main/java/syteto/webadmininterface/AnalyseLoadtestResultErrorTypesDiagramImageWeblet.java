package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;
import syteto.utils.ZoneTime;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Shows the analysis of error types over time.
 */
public class AnalyseLoadtestResultErrorTypesDiagramImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {


  /**
   * Diagram of all failed url calls.
   */
  public static final int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;

  /**
   * Diagram of all failures causing a session to fail.
   */
  public static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;


  /**
   * The execute() method is called when a request for this weblet is received.
   *
   * @param request    Contains all the HTTP request data.
   * @param response   The response that will be sent back to the client (browser).
   * @param properties The httpd.properties are passed in.
   * @throws Exception on any error while creating the image.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    // Renders one scatter mark per error type and time slot, optionally stores a matching image
    // map, then sends the GIF inline or as a download.
    String imageMapName = request.getParameter("imageMapName");
    String innerHtmlValueElementName = request.getParameter("innerHtmlValueElementName"); //name of the html div or span to be updated with the selected test errors
    // Only element 0 is used; it names the cached result in the popup links.
    String performanceDataKeysFromCache[] = getPerformanceDataKeysFromCache(request);
    boolean isVerySmall = (request.getParameterAsInt("verySmallImage") == 1);

    // Any value other than 2, including a missing parameter, falls back to all failed URL calls.
    int diagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;
    if (request.getParameterAsInt("errorTypesDiagramType") == DIAGRAM_TYPE_ONLY_SESSION_FAILURES) {
      diagramType = DIAGRAM_TYPE_ONLY_SESSION_FAILURES;
    }
    String testTaggingLeft = null;
    if (request.getParameter("testTaggingTextB64") != null) {
      testTaggingLeft = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
    }
    String testTaggingRightColor = "000000"; //default
    if (request.getParameter("testTaggingBgColor") != null) {
      testTaggingRightColor = request.getParameterString("testTaggingBgColor");
    }

    // Only the first cached result is drawn, so the cache must return at least one entry.
    PerformanceData pd[] = getPerformanceDataFromCache(request);
    PerformanceDataRecordBasicFailureMap basicFailureMap = mergeData(pd[0], diagramType);

    //image with given size
    resize(request);
    ServerImage chart = new ServerImage("errorTypesTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    chart.drawImageBorder(ServerImageColor.black());

    if (testTaggingLeft != null) {
      drawTestTaggingLeft(chart, testTaggingLeft, testTaggingRightColor);
    }


    //draw diagram title
    String stArrStringSecondPart[] = {" - All failed URL Calls", " - Session Failures"};
    // The array is indexed by constant minus one, so its order must follow the constant values 1
    // and 2.
    String diagrameTypeTitle = stArrStringSecondPart[DIAGRAM_TYPE_ALL_FAILED_URL_CALLS - 1];
    if (diagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES) {
      diagrameTypeTitle = stArrStringSecondPart[DIAGRAM_TYPE_ONLY_SESSION_FAILURES - 1];
    }
    if (!isVerySmall) {
      drawTitle(chart, "Time Profile of Error Types" + diagrameTypeTitle);
    } else {
      drawTitle(chart, "Time Profile of Error Types");
    }
    if (!isVerySmall) {
      drawInfo(chart, pd[0].getTestParameterInfoText());
    } else {
      drawInfo(chart, pd[0].getTestParameterInfoTextVerySmall());
    }


    // For example, 59600 ms rounds to 60 s, plus one gives 61, so the X scale reaches past the
    // last partial second.
    int test_duration_in_seconds = Math.round(pd[0].getTestDurationMillis() / 1000f) + 1;

    //draw ranging X axis
    long xNumberOfDataValues = test_duration_in_seconds + 0;
    if (!isVerySmall) {
      drawXTimeScale(chart, xNumberOfDataValues);
    } else {
      drawXTimeScaleVerySmall(chart, xNumberOfDataValues);
    }


    // The test is cut into 100 slots, for example 250000 ms gives 2500 ms per slot. qantTimeValues
    // returns 101 counts because the end point gets its own slot. A test shorter than 100 ms gets
    // slots of 1 ms.
    long edge_width_ms = Math.max(1, Math.round(pd[0].getTestDurationMillis() / 100.0));//100 bars always

    //now we need to compute the max values and collect the other data...
    int xRight_max_value = 10;
    // Holds one int[] per key in sorted order, so index f matches errorCodeTypeKeyArr and
    // COLOR_LIST.
    Vector xRightDataVector = new Vector();
    // Most frequent keys come first, so the limited colors go to the largest error types.
    PerformanceDataRecordBasicFailureMapKey errorCodeTypeKeyArr[] = basicFailureMap.getKeysSortedByReverseFailureCount();
    for (int f=0; f<errorCodeTypeKeyArr.length; f++) {
      long failureTimes[] = basicFailureMap.getFailureTimes(errorCodeTypeKeyArr[f]);

      int valuesRight[] = qantTimeValues(failureTimes, pd[0].getStartDate(), pd[0].getEndDate(), edge_width_ms);

      xRightDataVector.addElement(valuesRight);
      //track the maximum value
      for (int i=0; i<valuesRight.length; i++) {
        // The maximum starts at 10, so the Y scale spans at least 0 to 10. It is taken over all
        // keys, including those dropped later for lack of colors.
        if (valuesRight[i]>xRight_max_value) xRight_max_value = valuesRight[i];
      }
    }


    //draw ranging Y axis
    if (!isVerySmall) {
      drawYValueScale(chart, "number of errors per error type", xRight_max_value);
    } else {
      drawYValueScaleSmall(chart, "number of errors per error type", xRight_max_value);
    }

    //then drawing the data points
    Vector colorVector = new Vector();
    Vector errorCodeTypeKeyVector = new Vector();
    for (int f=0; f<errorCodeTypeKeyArr.length; f++) {
      int valuesRight[] = (int[]) xRightDataVector.elementAt(f);

      // Keys from this index on get neither markers nor legend rows.
      if (f>=ServerImagePieChartItemList.COLOR_LIST.length) break; //due to the limited number of available unique colors we do not show more

      errorCodeTypeKeyVector.addElement(errorCodeTypeKeyArr[f]);
      colorVector.addElement(ServerImagePieChartItemList.COLOR_LIST[f]);
      for (int i=0; i<valuesRight.length; i++) {
        if (valuesRight[i] > 0) { //SKIP empty time slots

          //draw element of the right axis.
          int gx1 = transformX(i*edge_width_ms / 1000f);
          int gy1 = transformY(valuesRight[i]);
          // The black 7x7 square under the 5x5 colored one leaves a 1-pixel outline.
          chart.setDefaultColor(ServerImageColor.black());
          chart.fillRect(gx1-3, gy1-3, 7, 7);
          chart.setDefaultColor(ServerImagePieChartItemList.COLOR_LIST[f]);
          chart.fillRect(gx1-2, gy1-2, 5, 5);
          //add imagemap link if requested
          if (imageMapName != null) {
            PerformanceDataRecordBasicFailureMapKey thisErrorKey = (PerformanceDataRecordBasicFailureMapKey) errorCodeTypeKeyVector.elementAt(f);
            int thisErrorKey_statusType = thisErrorKey.getStatusType();
            int thisErrorKey_statusCode = thisErrorKey.getStatusCode();
            StringBuffer httpCodeReason_or_statusCode = new StringBuffer(40);
            // Only status type 10 is labelled by its HTTP status code. Every other type uses the
            // translation table text.
            if (thisErrorKey_statusType != 10) {
              httpCodeReason_or_statusCode.append(HttpTestURL.statusTypeToString(thisErrorKey_statusType, pd[0].getErrorStatusTypeTranslationTable()));
            } else {
              httpCodeReason_or_statusCode.append(HttpTestURL.httpStatusToString(thisErrorKey_statusCode));
              if (thisErrorKey_statusCode > 0) {
                httpCodeReason_or_statusCode.append(" - "+thisErrorKey_statusCode);
              }
              if (thisErrorKey_statusCode == 200) {
                //we give a hint in this case
                httpCodeReason_or_statusCode.append(" - "+HttpTestURL.statusTypeToString(thisErrorKey_statusType, pd[0].getErrorStatusTypeTranslationTable()));
              }
            }
            // This is the slot start rounded to whole seconds, for example slot 40 × 2500 ms = 100
            // s. The tooltip date and the popup both use this value.
            int elapsedTestSeconds = Math.round( (i*edge_width_ms) / 1000f);
            String strDate = ZoneTime.dateToShortString(new Date(pd[0].getStartDate() + elapsedTestSeconds * 1000L), false);
            String elapsedTestTimeTxt = Lib.formatElapsedSeconds(elapsedTestSeconds);
            String prefixErrorTxt = ""+valuesRight[i]+" Error";
            if (valuesRight[i]>1) {
              prefixErrorTxt = prefixErrorTxt + "s";
            }
            String thisErrorText = prefixErrorTxt + ": " + httpCodeReason_or_statusCode.toString();
            // The error text is URL-encoded because it goes into a single-quoted JavaScript
            // argument.
            String href = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('"+performanceDataKeysFromCache[0]+"','"+elapsedTestSeconds+"','"+URLEncoder.encode(thisErrorText)+"','1')";
            String titleText = "";
            String titleTextPrefix1 = strDate + " / " + elapsedTestTimeTxt + " elapsed / ";
            titleText = titleText + titleTextPrefix1 + (valuesRight[i]) + " similar error";
            if (valuesRight[i]>1) {
              titleText = titleText + "s";
            }
            // For example: "3 similar errors occurred within 2.50 seconds".
            titleText = titleText + " occurred within " + Lib.formatFloat(edge_width_ms/1000f, 2) + " seconds";

            if (innerHtmlValueElementName == null) {

              // The hot spot is the same 5x5 area as the colored square.
              chart.addRectMapEntry(gx1-2, gy1-2, gx1+2, gy1+2, href, null, titleText);
            } else {
              //onmouseover shows the error text in the given html element
              String titleText2 = "";
              String titleTextPrefix2 = strDate + " / " + elapsedTestTimeTxt + " elapsed / ";
              titleText2 = titleText2 + titleTextPrefix2 + (valuesRight[i]) + " Error";
              if (valuesRight[i]>1) {
                titleText2 = titleText2 + "s";
              }
              titleText2 = titleText2 + ": " + httpCodeReason_or_statusCode.toString();
              // The element name comes from the request, so it is escaped before going into the
              // quoted attribute.
              String javaScriptOnmouseover = "onmouseover=\"document.getElementById('"+ escapeJavaScriptString(innerHtmlValueElementName) +"').innerHTML='"+ titleText2 +"'\"";
              chart.addRectMapEntryJavaScript(gx1-2, gy1-2, gx1+2, gy1+2, javaScriptOnmouseover, href, titleText);

            }

          }
        }
      }
    }

    //now display the legend
    for (int f=(errorCodeTypeKeyVector.size()-1); f>=0; f--) {
      int lx1;
      if (!isVerySmall) {
        lx1 = getLB() + getW() + 40;
      } else {
        lx1 = getLB() + getW() + 20;
      }
      int ly1;
      if (!isVerySmall) {
        // Rows stack upward from the plot bottom, 17 px apart (14 when very small). The last key
        // sits lowest and the first, most frequent key sits at the top.
        ly1 = getTB() + getH() - 29 - (errorCodeTypeKeyVector.size()-1-f)*17;
      } else {
        ly1 = getTB() + getH() - 29 - (errorCodeTypeKeyVector.size()-1-f)*14;
      }
      //we draw every color item
      ServerImageColor color = (ServerImageColor) colorVector.elementAt((f));
      chart.setDefaultColor(color);
      chart.fillRect(lx1, ly1, 9, 9);
      chart.setDefaultColor(ServerImageColor.black());
      chart.drawRect(lx1, ly1, 9, 9);
      //and the text with its value
      //get information for this errorCodeType error item
      PerformanceDataRecordBasicFailureMapKey thisErrorKey = (PerformanceDataRecordBasicFailureMapKey) errorCodeTypeKeyVector.elementAt(f);
      int thisErrorKey_statusType = thisErrorKey.getStatusType();
      int thisErrorKey_statusCode = thisErrorKey.getStatusCode();
      // This count covers the whole test, not one slot.
      int thisErrorKey_count = basicFailureMap.getFailureCount(thisErrorKey);
      StringBuffer httpCodeReason_or_statusCode = new StringBuffer(40);
      if (thisErrorKey_statusType != 10) {
        httpCodeReason_or_statusCode.append(HttpTestURL.statusTypeToString(thisErrorKey_statusType, pd[0].getErrorStatusTypeTranslationTable()));
      } else {
        httpCodeReason_or_statusCode.append(HttpTestURL.httpStatusToString(thisErrorKey_statusCode));
        if (thisErrorKey_statusCode > 0) {
          httpCodeReason_or_statusCode.append(" - "+thisErrorKey_statusCode);
        }
        if (thisErrorKey_statusCode == 200) {
          //we give a hint in this case
          httpCodeReason_or_statusCode.append(" - "+HttpTestURL.statusTypeToString(thisErrorKey_statusType, pd[0].getErrorStatusTypeTranslationTable()));
        }
      }
      // For example "(1 Error)" or "(3 Errors)".
      httpCodeReason_or_statusCode.append(" ("+thisErrorKey_count+" Error");
      if (thisErrorKey_count>1) {
        httpCodeReason_or_statusCode.append("s");
      }
      httpCodeReason_or_statusCode.append(")");
      chart.draw6x8Text(httpCodeReason_or_statusCode.toString(), lx1 + 20, ly1 + 2);
    }
    //real time comments
    if (!isVerySmall) {
      drawRealTimeComments(chart, pd[0].getRealTimeComments());
    } else {
      drawRealTimeCommentsVerySmall(chart, pd[0].getRealTimeComments());
    }

    //we also add this javascript to the border areas around the diagram if that has imagemap entries
    if (imageMapName != null) {
      // The left and right strips span the full height, while top and bottom span only the plot
      // width. They tile the border without overlapping, and moving into them resets the element
      // to &nbsp;.
      if (innerHtmlValueElementName != null) {
        //RECT MAP entry which clears the html element
        String javaScriptOnmouseover2 = "onmouseover=\"document.getElementById('"+ escapeJavaScriptString(innerHtmlValueElementName) +"').innerHTML='"+ "&nbsp;" +"'\"";
        //as this is a border, these regions do not overlap
        //BORDER FRAME
        //left
        chart.addRectMapEntryJavaScriptNoHref(0, 0, getLB()-1, getTB() + getH() + getBB()-1, javaScriptOnmouseover2);
        //top
        chart.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB() + getW()-1, getTB()-1, javaScriptOnmouseover2);
        //right
        chart.addRectMapEntryJavaScriptNoHref(getLB() + getW(), 0, getLB() + getW() + getRB()-1, getTB() + getH() + getBB()-1, javaScriptOnmouseover2);
        //bottom
        chart.addRectMapEntryJavaScriptNoHref(getLB(), getTB() + getH(), getLB() + getW()-1, getTB() + getH() + getBB()-1, javaScriptOnmouseover2);
      }
    }


    //we store the image map for later retrieval
    if (imageMapName != null) {
      // Stored under imageMapName so a later request can fetch the map that matches this image.
      WebAdminHashtable.putString(imageMapName, chart.getMap(imageMapName));
    }

    response.setContent(chart.getImageBytes());
    // Caching is disabled, so every view re-renders and the image stays in step with the stored
    // map.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");

    boolean forDownload = (request.getParameterAsInt("download") == 1);
    if (!forDownload) {
      response.setContentType("IMAGE/GIF");
    } else {
      response.setContent(chart.getImageBytes());

      String key = getPerformanceDataKeysFromCache(request)[0];
      String uploadFile = AnalyseLoadtestResultCache.getItem(key).getShortUploadFilename();
      // A name without a dot is used whole. For example "run1.dat" becomes
      // "run1_ErrorTypesTimeDiagram.gif".
      int lastpos = uploadFile.lastIndexOf(".");
      String fileName = ((lastpos < 0) ? uploadFile : uploadFile.substring(0, lastpos)) + "_ErrorTypesTimeDiagram.gif";
      response.setContentType("application/force-download; name=\"" + fileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+ fileName +"\"");
    }

  }


  /**
   * Merges all testrecords into a single list and does the summarizer job!
   */
  private PerformanceDataRecordBasicFailureMap mergeData(PerformanceData pd, int diagramType) {
    // Starts empty. With no contributing records there are no keys, and the diagram shows only
    // axes and an empty legend.
    PerformanceDataRecordBasicFailureMap list = new PerformanceDataRecordBasicFailureMap();
    //LETS merge all ERROR maps from all testrecords
    PerformanceDataRecord records[] = pd.getPerformanceDataRecord();
    for (int f=0; f<records.length; f++) {
      // Only records of data type 1 contribute failures.
      if (records[f].getDataType() == 1) {
        // In session-failure mode, records with failure action type 1 are left out. In all-calls
        // mode every data type 1 record counts.
        boolean okSkip = (records[f].getFailureActionType() == 1 && diagramType==DIAGRAM_TYPE_ONLY_SESSION_FAILURES);
        if (!okSkip) {
          PerformanceDataRecordBasicFailureMap basicFailureMap = records[f].getBasicFailureMap();
          PerformanceDataRecordBasicFailureMap.mergeData(list, basicFailureMap);
        }
      }
    }
    //NOW PUMP AND COMPACT THE LIST.
    list = list.getMergedStatusTypeMap();
    // The compacted map replaces the merged one, and all keys and counts are read from it.
    return list;
  }


  //encodes a value for use inside a single-quoted JavaScript string within an HTML attribute
  private static String escapeJavaScriptString(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i=0; i<s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        // A Java char is 16 bits, so the hex never exceeds 4 digits. Zeros pad it on the left.
        for (int p=hex.length(); p<4; p++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }


  //counts the failure times per time slot
  private int[] qantTimeValues(long failureTimes[], long startDate, long endDate, long edge_width_ms) {
    long testDuration = endDate-startDate;
    // One slot per width plus one for the end point, for example 250000 / 2500 gives 101 slots.
    int retArr[] = new int[Math.round( (1f*testDuration) / edge_width_ms) + 1];
    //fit the tick size to the last tick with the ending period
    long edge_width_ms_scaled_to_fullWidth = Math.round( (1.0 * testDuration) / (retArr.length-1));

    for (int f=0; f<retArr.length; f++) {
      retArr[f] = 0;
    }
    for (int f=0; f<failureTimes.length; f++) {
      // Each failure goes to the nearest slot. For example, 248800 ms after start gives
      // round(99.52) = 100, the last slot.
      int pos = Math.round( (1f * (failureTimes[f] - startDate)) / edge_width_ms_scaled_to_fullWidth );
      // Rounding past the end lands in the last slot.
      if (pos >= retArr.length) pos = retArr.length-1;
      retArr[pos]++;
    }
    return retArr;
  }


}
