/*
 * Renders a GIF chart of individual response-time samples for one page or URL record, chosen by
 * imgUrlTragetIndex, of the first cached performance data set. The record's passed ticks are
 * sorted by time, and those with a non-negative response time are turned into millisecond offsets
 * from the test start and plotted as a line with markers. The maximum returned by the Y scale
 * decides whether the record's acceptable-response-time line is drawn. An AggregateCourveList
 * keyed by milliseconds and a MaxValueArray per pixel column feed the optional image map stored in
 * WebAdminHashtable. The response gets the GIF bytes and no-cache headers, and, for download=1, an
 * attachment name that includes the data type and the page or URL number.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.MaxValueArray;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.PerformanceDataTick;
import syteto.utils.ZoneTime;

import java.util.Date;
import java.util.Vector;


public class AnalyseLoadtestResultDataTickImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
 {
  private static String escapeJavaScriptString(String value)
  {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.')
      {
        sb.append(c);
      }
      else
      {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = hex.length(); j < 4; j++)
        {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }
  
  
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties configProps) throws Exception
  {
    
    String imageMapName = request.getParameter("imageMapName");
    String innerHtmlValueElementName = request.getParameter("innerHtmlValueElementName");
    if (innerHtmlValueElementName != null)
    {
      innerHtmlValueElementName = escapeJavaScriptString(innerHtmlValueElementName);
    }
    
    String[] myPerfDataKeys = getPerformanceDataKeysFromCache(request);
    
    boolean smallImage = (request.getParameterAsInt("smallImage") == 1);
    
    PerformanceData[] myPerfDataSets = getPerformanceDataFromCache(request);
    
    // The same index selects the record for the ticks, the titles, the acceptable-time line, the
    // map labels and the download name.
    int imgUrlTragetIndex = request.getParameterAsInt("imgUrlTragetIndex");
    
    PerformanceDataTick[] myDataTicks = myPerfDataSets[0].getPerformanceDataRecord(imgUrlTragetIndex).getPassedPerformanceDataTicks();
    
    // The sort reorders the array in place, so the connecting line below runs in date order rather
    // than in recorded order.
    PerformanceDataTick.sortByDateAndTime(myDataTicks);
    
    PerformanceDataSnapshot[] mySnapshots = ((PerformanceData)myPerfDataSets[0]).getSnapshots();
    
    
    long TEST_DURATION_SECONDS = 0;
    
    
    
    resize(request);
    
    ServerImage serverImage = new ServerImage("DataTicks", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());
    
    int dataType = ((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex)
    .getDataType();
    
    String dataDescription = "URL";
    int samplingRate = ((PerformanceData)myPerfDataSets[0]).getPercentileUrlSamplingRate();
    
    // data type 0 = page, 1 = URL
    if (dataType == 0)
    {
      dataDescription = "Page";
      
      samplingRate = ((PerformanceData)myPerfDataSets[0]).getPercentilePageSamplingRate();
      
    }
    
    drawTitle(serverImage, dataDescription + " Response Time - " + samplingRate + "% Sampling Rate");
    
    
    if (!smallImage)
    {
      drawSubTitle(serverImage, "[" + imgUrlTragetIndex + "] "
          + ((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex).getInfoText());
    }
    else
    {
      
      // In the small layout, a page record shows its full info text, while a URL record shows only
      // the part from its last '/' onwards, prefixed with the index: "[4] /app/login.jsp" becomes
      // "[4] /login.jsp". Any other data type gets no subtitle.
      if (((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex).getDataType() == 0)
      {
        drawSubTitleBold(serverImage, ((PerformanceData)myPerfDataSets[0])
            .getPerformanceDataRecord(imgUrlTragetIndex).getInfoText());
      }
      if (((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex).getDataType() == 1)
      {
        String infoText = ((PerformanceData)myPerfDataSets[0])
        .getPerformanceDataRecord(imgUrlTragetIndex).getInfoText();
        
        int slashPos = infoText.lastIndexOf("/");
        if (slashPos != -1)
        {
          infoText = infoText.substring(slashPos);
        }
        
        drawSubTitleBold(serverImage, "[" + imgUrlTragetIndex + "] " + infoText);
      }
    }
    
    if (!smallImage)
    {
      drawInfo(serverImage, ((PerformanceData)myPerfDataSets[0]).getTestParameterInfoText());
    }
    else
    {
      drawInfo(serverImage, ((PerformanceData)myPerfDataSets[0]).getTestParameterInfoTextSmall());
    }
    
    TEST_DURATION_SECONDS = Math.round(((PerformanceData)myPerfDataSets[0]).getTestDurationMillis() / 1000f) + 1;
    
    
    // Seconds spanned by the plot width; the image-map pass turns it into milliseconds per column.
    long xScalewightSeconds = 0;
    if (!smallImage)
    {
      xScalewightSeconds = drawXTimeScale(serverImage, TEST_DURATION_SECONDS);
    }
    else
    {
      xScalewightSeconds = drawXTimeScaleSmall(serverImage, TEST_DURATION_SECONDS);
    }
    
    
    
    drawSecondaryUsers(serverImage, ((PerformanceData)myPerfDataSets[0]), mySnapshots, smallImage);
    
    
    // Two parallel vectors: entry i of each holds the offset and the response time of the same
    // tick, and ticks with a negative response time are left out of both.
    Vector dataTicksDateOffset = new Vector();
    Vector dataTicksTime = new Vector();
    for (int i = 0; i < myDataTicks.length; i++)
    {
      if (myDataTicks[i].getResponseTime() >= 0)
      {
        long dateDelta = (myDataTicks[i].getDateAndTime() - myPerfDataSets[0].getStartDate());
        dataTicksDateOffset.addElement(new Long(dateDelta));
        dataTicksTime.addElement(new Float(myDataTicks[i].getResponseTime()));
      }
    }
    
    // Stays 0 when no tick qualifies, and is passed to the Y scale as its maximum in milliseconds.
    float maxTick = 0;
    for (int i = 0; i < dataTicksTime.size(); i++)
    {
      float time = ((Float)dataTicksTime.elementAt(i)).floatValue();
      if (time > maxTick)
      {
        maxTick = time;
      }
    }
    
    double maxValueScale = 0;
    // The scale returns the maximum it actually drew, and the acceptable-time line is drawn only
    // when the limit lies between 0 and that rounded maximum: with a 2000 ms scale, a 2500 ms
    // limit is not drawn.
    maxValueScale = drawYValueScale(serverImage, "milliseconds", ServerImageColor.blue(), (float)maxTick);
    
    if (((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex)
        .getMaxAcceptableResponseTime() >= 0
        && ((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex)
        .getMaxAcceptableResponseTime() <= Math.round(maxValueScale)
        )
    {
      drawYdottedInfoLine(serverImage, ServerImageColor.red(), ((float)((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex)
          .getMaxAcceptableResponseTime()), "Max Acceptable");
    }
    
    
    drawRealTimeComments(serverImage, ((PerformanceData)myPerfDataSets[0]).getRealTimeComments());
    
    // -1 means that no previous point exists yet.
    int xold = -1;
    int yold = -1;
    
    AggregateCourveList courveList = new AggregateCourveList();
    MaxValueArray maxValueArray = new MaxValueArray(getW(), -1);
    
    for (int i = 0; i < dataTicksTime.size(); i++)
    {
      long milliSecondsODate = ((Long)dataTicksDateOffset.elementAt(i)).longValue();
      float time = ((Float)dataTicksTime.elementAt(i)).floatValue();
      
      // Unlike the session chart, the curve is keyed by milliseconds from the start, and the map
      // lookup below also asks for milliseconds.
      AggregateItem courveItem = new AggregateItem(milliSecondsODate, time);
      courveList.addItem(courveItem);
      
      // transformX is given seconds as a float, so ticks within the same second still get separate
      // x positions.
      int x = transformX(milliSecondsODate / 1000.0f);
      int y = transformY(time);
      
      maxValueArray.setMaxValue(x - getLB(), time);
      
      if (xold >= 0 && yold >= 0)
      {
        
        serverImage.setDefaultColor(ServerImageColor.blue());
        serverImage.drawLine(xold, yold, x, y);
      }
      
      // Marker size depends on the number of plotted ticks: up to 30 on the large image gives 9x9
      // stars, and up to 80 otherwise gives 5x5 stars, on either layout; above 80 no markers are
      // drawn. The previous star is redrawn because the new line ends on it.
      if (dataTicksTime.size() <= 30 && !smallImage)
      {
        serverImage.setDefaultColor(ServerImageColor.red());
        serverImage.draw9x9Star(x, y);
        
        
        if (xold >= 0 && yold >= 0)
        {
          serverImage.draw9x9Star(xold, yold);
        }
      }
      else if (dataTicksTime.size() <= 80)
      {
        serverImage.setDefaultColor(ServerImageColor.red());
        serverImage.draw5x5Star(x, y);
        
        if (xold >= 0 && yold >= 0)
        {
          serverImage.draw5x5Star(xold, yold);
        }
      }
      
      xold = x;
      yold = y;
    }
    
    if (imageMapName != null)
    {
      for (int mapCoordx = 0; mapCoordx < getW(); mapCoordx++)
      {
        // Millisecond offset of a pixel column: round(col * span * 1000 / getW()); with getW() =
        // 600 and a 300 s span, column 150 gives 75,000 ms. The product is a long before the
        // double division.
        long mapCoordMilliscondsXAxis = Math.round((double)(mapCoordx * (xScalewightSeconds * 1000L))
            / getW());
        
        // The rounded maximum plotted in this column is preferred; when it is negative, the curve
        // list is asked instead, and a result that is still negative leaves the column without an
        // entry.
        long actualResponseTimeMilliSeconds = Math.round((double)maxValueArray.getMaxValue(mapCoordx));
        
        if (actualResponseTimeMilliSeconds < 0)
        {
          actualResponseTimeMilliSeconds = Math.round((double)courveList.getValue(mapCoordMilliscondsXAxis, -1));
        }
        
        if (actualResponseTimeMilliSeconds >= 0)
        {
          
          String mapEntryDate = ZoneTime.dateToShortString(new Date(myPerfDataSets[0]
              .getStartDate()
              + mapCoordMilliscondsXAxis), false);
              String mapEntryElapsed = Lib.formatElapsedSeconds(Math.round(mapCoordMilliscondsXAxis / 1000f));
              
              String mapEntryPageInfo = "";
              
              // Pages are labelled by getPageNumber and URLs by their record index; any other data
              // type leaves the label empty.
              switch (((PerformanceData)myPerfDataSets[0]).getPerformanceDataRecord(imgUrlTragetIndex)
              .getDataType())
              {
                case 0:
                  mapEntryPageInfo = "Page " + ((PerformanceData)myPerfDataSets[0]).getPageNumber(imgUrlTragetIndex);
                break;
                
                case 1:
                  mapEntryPageInfo = "URL[" + imgUrlTragetIndex + "]";
                break;
              }
              
              // The popup receives the data key, the elapsed time rounded to whole seconds, and
              // the URL-encoded response-time label.
              String javaScriptCommand = "javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('" + myPerfDataKeys[0]
                                                                                                                          + "','"
                                                                                                                          + Math
                                                                                                                          .round(mapCoordMilliscondsXAxis / 1000f)
                                                                                                                          + "','"
                                                                                                                          + java.net.URLEncoder
                                                                                                                          .encode(
mapEntryPageInfo + " Resp. Time = " + actualResponseTimeMilliSeconds
                                                                                                                           + " ms")
                                                                                                                           + "','1')";
              
              
              String titleBarText = mapEntryDate + " / " + mapEntryElapsed + " elapsed / " + "Resp. Time = " + Lib.formatLong(actualResponseTimeMilliSeconds)
              + " ms";
              if (innerHtmlValueElementName == null)
              {
                serverImage.addRectMapEntry(getLB() + mapCoordx - 1, getTB(), getLB()
                    + mapCoordx, 
                    getTB() + getH(), javaScriptCommand, null, titleBarText);
              }
              else
              {
                String innerHtmlValue =  
                  mapEntryDate + "<BR>" + mapEntryElapsed + " elapsed";
                
                String javaScriptInnerHtmlCoomand = 
                  "onmouseover=\"document.getElementById('" + innerHtmlValueElementName
                  + "').innerHTML='" + innerHtmlValue + "'\"";
                
                serverImage.addRectMapEntryJavaScript(getLB() + mapCoordx - 1,
                    getTB(),
                    getLB() + mapCoordx,
                    getTB() + getH() -1,
                    javaScriptInnerHtmlCoomand,javaScriptCommand,
                    titleBarText);
              }
        }
      }
      
      // Four bands around the plot area reset the element to &nbsp; when the pointer leaves the
      // data columns.
      if (innerHtmlValueElementName != null)
      {
        String javaScriptInnerHtmlCoomand = 
          "onmouseover=\"document.getElementById('" + innerHtmlValueElementName
          + "').innerHTML='" + "&nbsp;" + "'\"";
        serverImage.addRectMapEntryJavaScriptNoHref(0, 0,
            getLB() - 1, getTB() + getH() + getBB() - 1, javaScriptInnerHtmlCoomand);
        serverImage.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB()
            + getW() - 1, getTB() - 1, javaScriptInnerHtmlCoomand);
        serverImage.addRectMapEntryJavaScriptNoHref(getLB() + getW(),
            0,
            getLB() + getW() + getRB() - 1,
            getTB() + getH() + getBB() - 1,
            javaScriptInnerHtmlCoomand);
        serverImage.addRectMapEntryJavaScriptNoHref(getLB(),
            getTB() + getH(),
            getLB() + getW() - 1,
            getTB() + getH() + getBB() - 1,
            javaScriptInnerHtmlCoomand);
      }
      
      // Stores the map HTML under the requested name, as the session chart does.
      WebAdminHashtable.putString(imageMapName, serverImage.getMap(imageMapName));
      
    }
    
    response.setContent(serverImage.getImageBytes());
    
    
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    
    boolean bDownload = (request.getParameterAsInt("download") == 1);
    if (bDownload == false)
    {
      response.setContentType("IMAGE/GIF");
    }
    else
    {
      response.setContent(serverImage.getImageBytes());
      String fileNameDownload = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]).getShortUploadFilename();
      int pointPos =  fileNameDownload.lastIndexOf(".");
      if (pointPos < 0)
      {
        pointPos = fileNameDownload.length();
      }
      
      // Page downloads use the page number rather than the record index: "run1.xml" with record 7
      // on page 3 gives "run1_Page_3_ResponseTime.gif", and URL downloads use the index, as in
      // "run1_URL_7_ResponseTime.gif".
      int realPageIndex = imgUrlTragetIndex;
      if (dataType == 0)
      {
        realPageIndex = ((PerformanceData)myPerfDataSets[0]).getPageNumber(imgUrlTragetIndex);
      }
      
      fileNameDownload = fileNameDownload.substring(0, pointPos) + "_" + dataDescription + "_" + realPageIndex + "_ResponseTime" + ".gif";
      response.setContentType("application/force-download; name=\"" + fileNameDownload + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition",
          "attachment; filename=\"" + fileNameDownload + "\"");
    }
    
    
  }
}
