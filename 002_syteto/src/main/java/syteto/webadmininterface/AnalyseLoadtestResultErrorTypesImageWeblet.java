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
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;

import java.util.Vector;

/**
 * Shows the analysis of error types as pie chart.
 */
public class AnalyseLoadtestResultErrorTypesImageWeblet extends GenericPieChartDiagram implements HttpdWebletInterface {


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
    // Renders a pie chart of error type counts with a legend, then sends the GIF inline or as a
    // download.
    boolean isSmall = (request.getParameterAsInt("smallImage") == 1);

    // Any value other than 2, including a missing parameter, falls back to all failed URL calls.
    int diagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;
    if (request.getParameterAsInt("errorTypesDiagramType") == DIAGRAM_TYPE_ONLY_SESSION_FAILURES) {
      diagramType = DIAGRAM_TYPE_ONLY_SESSION_FAILURES;
    }
    String testTaggingText = null;
    if (request.getParameter("testTaggingTextB64") != null) {
      testTaggingText = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
    }
    String testTaggingBgColor = "000000"; //default
    if (request.getParameter("testTaggingBgColor") != null) {
      testTaggingBgColor = request.getParameterString("testTaggingBgColor");
    }

    // Only the first cached result is drawn, so the cache must return at least one entry.
    PerformanceData pd[] = getPerformanceDataFromCache(request);
    pd[0].getPerformanceDataRecord();
    PerformanceDataRecordBasicFailureMap basicFailureMap = mergeData(pd[0], diagramType);

    //image with given size
    resize(request);
    ServerImage chart = new ServerImage("TopErrorTypes", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    chart.drawImageBorder(ServerImageColor.black());
    if (testTaggingText != null) {
      drawTestTagging(chart, testTaggingText, testTaggingBgColor);
    }
    String stArrStringSecondPart[] = {" - All failed URL Calls", " - Session Failures"};
    // The array is indexed by constant minus one, so its order must follow the constant values 1
    // and 2.
    String diagrameTypeTitle = stArrStringSecondPart[DIAGRAM_TYPE_ALL_FAILED_URL_CALLS - 1];
    if (diagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES) {
      diagrameTypeTitle = stArrStringSecondPart[DIAGRAM_TYPE_ONLY_SESSION_FAILURES - 1];
    }
    drawTitle(chart, "Top Error Types" + diagrameTypeTitle);

    if (!isSmall) {
      drawInfo(chart, pd[0].getTestParameterInfoText());
    } else {
      drawInfo(chart, pd[0].getTestParameterInfoTextVerySmall());
    }


    // Must run before any value is added.
    initPieChart(chart, ServerImageColor.black());

    //collect and paint the pie chart
    Vector colorVector = new Vector();
    Vector errorCodeTypeKeyVector = new Vector();
    // Most frequent keys come first, so the limited colors go to the largest error types.
    PerformanceDataRecordBasicFailureMapKey errorCodeTypeKeyArr[] = basicFailureMap.getKeysSortedByReverseFailureCount();
    for (int f=0; f<errorCodeTypeKeyArr.length; f++) {
      // Keys from this index on get neither a slice nor a legend row.
      if (f>=ServerImagePieChartItemList.COLOR_LIST.length) break; //due to the limited number of available unique colors we do not show more
      errorCodeTypeKeyVector.addElement(errorCodeTypeKeyArr[f]);
      colorVector.addElement(ServerImagePieChartItemList.COLOR_LIST[f]);
      addPieChartValue(basicFailureMap.getFailureCount(errorCodeTypeKeyArr[f]), ServerImagePieChartItemList.COLOR_LIST[f]);
    }
    drawPieChart();

    //now display the legend
    for (int f=(errorCodeTypeKeyVector.size()-1); f>=0; f--) {
      int lx1;
      if (!isSmall) {
        lx1 = getLB() + getD() + 40;
      } else {
        lx1 = getLB() + getD() + 20;
      }
      int ly1;
      if (!isSmall) {
        // Rows stack upward, 17 px apart (14 when small). The first, most frequent key sits at the
        // top.
        ly1 = getTB() + getD() - 9 - (errorCodeTypeKeyVector.size()-1-f)*17;
      } else {
        ly1 = getTB() + getD() - 9 - (errorCodeTypeKeyVector.size()-1-f)*14;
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
      int thisErrorKey_count = basicFailureMap.getFailureCount(thisErrorKey);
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
      // For example "(1 Error)" or "(3 Errors)".
      httpCodeReason_or_statusCode.append(" ("+thisErrorKey_count+" Error");
      if (thisErrorKey_count>1) {
        httpCodeReason_or_statusCode.append("s");
      }
      httpCodeReason_or_statusCode.append(")");
      chart.draw6x8Text(httpCodeReason_or_statusCode.toString(), lx1 + 20, ly1 + 2);
    }

    response.setContent(chart.getImageBytes());
    // Caching is disabled, so every view fetches a freshly rendered image.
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
      // "run1_ErrorTypes.gif".
      int lastpos = uploadFile.lastIndexOf(".");
      String fileName = ((lastpos < 0) ? uploadFile : uploadFile.substring(0, lastpos)) + "_ErrorTypes.gif";
      response.setContentType("application/force-download; name=\"" + fileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+ fileName +"\"");
    }


  }


  /**
   * Merges all testrecords into a single list and does the summarizer job!
   */
  private PerformanceDataRecordBasicFailureMap mergeData(PerformanceData pd, int diagramType) {
    // Starts empty. With no contributing records the pie and legend stay empty.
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
    return list;
  }




}
