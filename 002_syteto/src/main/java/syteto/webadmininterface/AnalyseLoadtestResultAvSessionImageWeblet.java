/*
 * Renders a GIF chart of per-loop session time over elapsed test time for the first cached
 * performance data set, and can also build a client-side image map for it. execute reads the
 * request options, builds a ServerImage, and draws the frame, titles, time scale, secondary users
 * and Y scale. It then plots at most one point per elapsed second from the snapshots. While
 * plotting, it fills an AggregateCourveList and a MaxValueArray, which the later image-map pass
 * reads to find a value for each pixel column. The map HTML is stored in WebAdminHashtable under
 * the requested name, and the GIF bytes go to the response with no-cache headers, plus attachment
 * headers when download=1.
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
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.util.Date;


public class AnalyseLoadtestResultAvSessionImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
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
        // Integer.toHexString gives 1 to 4 digits for a char, so this pads on the left to exactly
        // four: 0x7 gives "0007".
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
    
    // Only element 0 is used later, as the first argument of the popup JavaScript call in each map
    // entry.
    String[] myPerfDataKeys = getPerformanceDataKeysFromCache(request);
    
    // Only the value 1 selects the compact layout; any other value gives the full-size chart.
    boolean verySmallImage = (request.getParameterAsInt("verySmallImage") == 1);
    
    String testTaggingText = null;
    if (request.getParameter("testTaggingTextB64")!=null)
    {
      testTaggingText = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
    }
    // Used as the tag background only when the request gives no testTaggingBgColor.
    String testTaggingBgColor = "000000";
    if (request.getParameter("testTaggingBgColor")!=null)
    {
      testTaggingBgColor = request.getParameterString("testTaggingBgColor");
    }
    
    PerformanceData[] myPerfDataSets = getPerformanceDataFromCache(request);
    // Every value in the chart comes from data set 0, even when the cache returns more than one
    // set.
    PerformanceDataSnapshot[] mySnapshots = ((PerformanceData)myPerfDataSets[0]).getSnapshots();
    
    
    long TEST_DURATION_SECONDS = 0;
    
    
    
    // resize(request) runs before getWidth() and getHeight() are read, so the image is created
    // with whatever size it leaves in place.
    resize(request);
    
    ServerImage serverImage = new ServerImage("SessionTime", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());
    
    if (testTaggingText!=null)
    {
      drawTestTaggingLeft(serverImage, testTaggingText, testTaggingBgColor);
    }
    
    if (!verySmallImage)
    {
      drawTitle(serverImage, "Session Time per User - per Loop");
      drawSubTitle(serverImage, "Sampling Interval: " + ((PerformanceData)myPerfDataSets[0]).getSamplingInterval() + " Seconds");
    }
    else
    {
      drawTitle(serverImage, "Session Time per Loop");
    }
    
    if (!verySmallImage)
    {
      drawInfo(serverImage, ((PerformanceData)myPerfDataSets[0]).getTestParameterInfoText());
    }
    else
    {
      drawInfo(serverImage, ((PerformanceData)myPerfDataSets[0]).getTestParameterInfoTextVerySmall());
    }
    
    // Whole seconds rounded, plus one: 59,600 ms gives 60 + 1 = 61 seconds.
    TEST_DURATION_SECONDS = Math.round(((PerformanceData)myPerfDataSets[0]).getTestDurationMillis() / 1000f) + 1;
    
    
    // The returned value is kept as the number of seconds spanned by the plot width, and the
    // image-map pass uses it to turn a pixel column into elapsed seconds.
    long xTimeScale = 0;
    if (!verySmallImage)
    {
      xTimeScale = drawXTimeScale(serverImage, TEST_DURATION_SECONDS);
    }
    else
    {
      xTimeScale = drawXTimeScaleVerySmall(serverImage, TEST_DURATION_SECONDS);
    }
    
    
    
    drawSecondaryUsers(serverImage, ((PerformanceData)myPerfDataSets[0]), mySnapshots, verySmallImage);
    
    // Y-scale maximum in seconds, taken only from snapshots with passed loops; the overall session
    // time is also included so the "av" marker drawn later always fits the scale.
    float maxSessionTime = 0;
    for (int i = 0; i < mySnapshots.length; i++)
    {
      if (mySnapshots[i].getPassedLoops() > 0)
      {
        float sessionTime = (float)(mySnapshots[i].getActualSessionTime() / 1000.0f);
        if (sessionTime > maxSessionTime)
        {
          maxSessionTime = sessionTime;
        }
      }
    }
    if ((float)(((PerformanceData)myPerfDataSets[0]).getSessionTime() / 1000.0f) > maxSessionTime)
    {
      maxSessionTime = ((float)(((PerformanceData)myPerfDataSets[0]).getSessionTime() / 1000.0f));
    }
    
    if (!verySmallImage)
    {
      drawYValueScale(serverImage, "session time in seconds  (for successful completed sessions)", ServerImageColor.blue(), maxSessionTime);
    }
    else
    {
      drawYValueScaleSmall(serverImage, "session time in seconds", ServerImageColor.blue(), maxSessionTime);
    }
    
    
    if (!verySmallImage)
    {
      drawRealTimeComments(serverImage, ((PerformanceData)myPerfDataSets[0]).getRealTimeComments());
    }
    else
    {
      drawRealTimeCommentsVerySmall(serverImage, ((PerformanceData)myPerfDataSets[0]).getRealTimeComments());
    }
    
    long sessionPageBreakTime = ((PerformanceData)myPerfDataSets[0]).getPageBreakDelaySum();
    // The think-time reference line is drawn only when the summed page break delay is positive.
    if (sessionPageBreakTime > 0)
    {  
      drawYinfoLine(serverImage, ServerImageColor.red(), ((float)sessionPageBreakTime / 1000),
          "think time");
    }
    
    // -1 means that no point has been placed yet, so no connecting line or previous marker is
    // drawn.
    int lastPositionX = -1;
    int lastPositionY = -1;
    
    AggregateCourveList courveList = new AggregateCourveList();
    MaxValueArray maxValueArray = new MaxValueArray(getW(), -1);
    
    // Points are keyed by whole elapsed seconds; a later snapshot that falls in the same second as
    // the last accepted one is ignored.
    long lastElapsedSeconds = -1;
    
    long lastTotalPassed = 0;
    long lastTotalFailed = 0;
    
    for (int i = 0; i < mySnapshots.length; i++)
    {
      // Snapshots with no measured session time (-1) or no passed loops add nothing to the curve.
      if (mySnapshots[i].getActualSessionTime() != -1 
          && mySnapshots[i].getPassedLoops() != 0)
      {
        // Integer division truncates, so 12,900 ms after the start gives second 12.
        long secondsElapsed = (mySnapshots[i].getSnapshotDate().getTime() - myPerfDataSets[0].getStartDate()) / 1000;
        long actualSessionTime = mySnapshots[i].getActualSessionTime();
        
        if (secondsElapsed != lastElapsedSeconds)
        {
          // For cluster data collection, a session time shorter than the think-time sum is dropped
          // completely; lastElapsedSeconds stays as it was, so another snapshot in the same second
          // can still be accepted.
          if (!myPerfDataSets[0].isClusterDataCollection() ||
              actualSessionTime>=myPerfDataSets[0].getPageBreakDelaySum()
              )
          {
            lastElapsedSeconds = secondsElapsed;
            boolean skipCourve = false;
            
            // only failures were added since the previous point: leave it out of the curve
            if (lastTotalPassed==mySnapshots[i].getTotalPassed()
                &&
                mySnapshots[i].getTotalFailed()>lastTotalFailed
                )
            {
              skipCourve = true;
            }
            
            if (skipCourve==false)
            {
              AggregateItem courveItem = new AggregateItem(secondsElapsed, (float)(actualSessionTime / 1000.0f));
              courveList.addItem(courveItem);
            }
            
            // A skipped point still moves the pen: lastPositionX/Y are updated below, so the next
            // drawn line starts from this point's position even though no line led into it.
            float time_axis = (float)(actualSessionTime / 1000.0f);
            
            int x = transformX((long)secondsElapsed);
            int y = transformY(time_axis);
            
            
            
            if (skipCourve==false)
            {
              // The value is recorded for pixel column x - getLB(), counted from the left edge of
              // the plot, and the image map reads it back by that column.
              maxValueArray.setMaxValue(x - getLB(), time_axis);
            }
            
           
            if (lastPositionX >= 0 && lastPositionY >= 0 && skipCourve==false)
            {
              
              serverImage.setDefaultColor(ServerImageColor.blue());
              serverImage.drawLine(lastPositionX, lastPositionY, x, y);
            }
            
            if (skipCourve==false)
            {
              // Marker size depends on the total number of snapshots, not on the points plotted:
              // up to 30 (large image only) gives 9x9 stars, up to 80 (40 for the very small
              // image) gives 5x5 stars, and more gives none. The previous star is redrawn because
              // the line just drawn ends on it.
              if (mySnapshots.length <= 30 && !verySmallImage)
              {
                serverImage.setDefaultColor(ServerImageColor.red());
                serverImage.draw9x9Star(x, y);
                
                if (lastPositionX >= 0 && lastPositionY >= 0)
                {
                  serverImage.draw9x9Star(lastPositionX, lastPositionY);
                }
              }
              else
              {
                int maxItemsInSmallImage = 80;
                if (verySmallImage) maxItemsInSmallImage = 40;
                
                if (mySnapshots.length <= maxItemsInSmallImage)
                {
                  serverImage.setDefaultColor(ServerImageColor.red());
                  
                  serverImage.draw5x5Star(x, y);
                  
                  if (lastPositionX >= 0 && lastPositionY >= 0)
                  {
                    serverImage.draw5x5Star(lastPositionX, lastPositionY);
                  }
                }
              }
            }
            
            lastPositionX = x;
            lastPositionY = y;
            
            // The totals are remembered only for accepted points, so the failures-only test
            // compares against the last point that was accepted.
            lastTotalPassed = mySnapshots[i].getTotalPassed();
            lastTotalFailed = mySnapshots[i].getTotalFailed();
          }
        }
      }
    } 
    
    
    // The av/max labels sit 6 px to the right of the last plotted point; if nothing was plotted,
    // they sit at the right edge of the plot, getLB() + getW().
    int lastTickX = lastPositionX+6;
    if (lastPositionX == -1)
    {
      lastTickX = (getLB()+getW());
    }
    
    if (myPerfDataSets[0].getPassedLoops() > 0)
    {
      long wholeSessionTime = ((PerformanceData)myPerfDataSets[0]).getSessionTime();
      
      if (wholeSessionTime > 0
          )
      {
        // The very small image passes a whole number of seconds; the large one passes the float
        // value.
        if (verySmallImage)
        {  
          drawYinfoValueCoverRed(serverImage, Math.round(((float)(wholeSessionTime / 1000.0f))), "av", ServerImageColor
              .prxLightgrey(), lastTickX);
        }
        else
        {    
          drawYinfoValueCoverRed(serverImage, ((float)(wholeSessionTime / 1000.0f)), 1, "av", ServerImageColor
              .prxLightgrey(), lastTickX);
        }
        
      }
    }
    
    if (maxSessionTime > 0 
        && ((PerformanceData)myPerfDataSets[0]).getSessionTime() > 0
        && myPerfDataSets[0].getPassedLoops() > 0)
    {
      // The max label appears only when the maximum is more than 15% above the average: with an
      // average of 20 s, the maximum must exceed 23 s.
      if ((maxSessionTime > ((((PerformanceData)myPerfDataSets[0]).getSessionTime() / 1000.0f)
          *
        ((float)((float)115/100f))))
        )
      {
        
        if (verySmallImage)
        {
          drawYinfoValueCoverRed(serverImage, Math.round(maxSessionTime), "ma", ServerImageColor
              .prxLightgrey(), lastTickX);
        }
        else
        {
          drawYinfoValueCoverRed(serverImage, maxSessionTime, 1, "max", ServerImageColor
              .prxLightgrey(), lastTickX);
        }
      }
    }
    
    if (imageMapName != null)
    {
      // One map rectangle per pixel column; mapCoordSeconds = round(col * xTimeScale / getW()), so
      // with getW() = 600 and xTimeScale = 300, column 150 maps to 75 s.
      for (int mapCoordx = 0; mapCoordx < getW(); mapCoordx++)
      {
        int mapCoordSeconds = Math.round((float)(mapCoordx * xTimeScale) / getW());
        
        float actualMapEntrySeconds = -1;
        // The value of a point plotted in this column is preferred; otherwise the curve list is
        // asked for that second, with -1 as the default, and a negative result leaves the column
        // without a map entry.
        if (maxValueArray.getMaxValue(mapCoordx) >= 0)
        {
          actualMapEntrySeconds = maxValueArray.getMaxValue(mapCoordx);
        }
        else
        {  
          actualMapEntrySeconds = courveList.getValue(mapCoordSeconds, -1);
        }
        
        if (actualMapEntrySeconds >= 0)
        {
          String mapEntryDate = ZoneTime.dateToShortString(new Date(myPerfDataSets[0]
              .getStartDate()
              + (((long)mapCoordSeconds) * 1000 )), false);
              String mapEntryElapsed = Lib.formatElapsedSeconds(mapCoordSeconds);
              
              String mapEntryPageResponseTime = Lib.formatFloat(actualMapEntrySeconds, 1);
              // Values of 10 s or more are shown as whole seconds, and smaller values with one
              // decimal.
              if (actualMapEntrySeconds >= 10)
              {
                mapEntryPageResponseTime = "" + Math.round(actualMapEntrySeconds);
              }
              
              
              // The href passes the data key, the elapsed second and the URL-encoded label text to
              // the page's comment popup function.
              String javaScriptCommand = 
"javascript:PopupTempModifyRealTimeCommentsWebletWithDefaults('" 
        + myPerfDataKeys[0] + "','" + mapCoordSeconds
        + "','" + java.net.URLEncoder.encode("Session Time per Loop = " + mapEntryPageResponseTime
        + " sec") + "','1')";
      
        String titleBarText = mapEntryDate + " / " + mapEntryElapsed + " elapsed / Session Time per Loop = " + mapEntryPageResponseTime
        + " sec";

        if (innerHtmlValueElementName == null)
        {
          // Each rectangle spans from column lb+col-1 to lb+col and covers the full plot height.
          serverImage.addRectMapEntry(getLB() + mapCoordx - 1, getTB(), getLB()
              + mapCoordx, 
              getTB() + getH(), 
              javaScriptCommand, null, titleBarText);
        }
        else
        {
          // The hover text shows only the date and elapsed time, and the session time stays in the
          // title bar text.
          String innerHtmlValue =  
            mapEntryDate + "<BR>" + mapEntryElapsed + " elapsed";
          
          String javaScriptInnerHtmlCoomand = 
            "onmouseover=\"document.getElementById('" + innerHtmlValueElementName
            + "').innerHTML='" + innerHtmlValue + "'\"";
          
          serverImage.addRectMapEntryJavaScript(getLB() + mapCoordx - 1, getTB(), getLB()
              + mapCoordx, 
              getTB() + getH() - 1, javaScriptInnerHtmlCoomand ,javaScriptCommand, titleBarText);
        }
      }
      }
      
      // Four bands around the plot area (left, top, right, bottom) reset the element to &nbsp;
      // when the pointer leaves the data columns.
      if (innerHtmlValueElementName != null)
      {
        String javaScriptInnerHtmlCoomand = 
          "onmouseover=\"document.getElementById('" + innerHtmlValueElementName
          + "').innerHTML='" + "&nbsp;" + "'\"";
        serverImage.addRectMapEntryJavaScriptNoHref(0, 0,
            getLB() - 1, getTB() + getH() + getBB() - 1, javaScriptInnerHtmlCoomand);
        serverImage.addRectMapEntryJavaScriptNoHref(getLB(), 0, getLB()
            + getW() - 1, getTB() - 1, javaScriptInnerHtmlCoomand);
        serverImage.addRectMapEntryJavaScriptNoHref(getLB() + getW(), 0, getLB()
            + getW() + getRB() - 1, getTB() + getH() + getBB() - 1, javaScriptInnerHtmlCoomand);
        serverImage.addRectMapEntryJavaScriptNoHref(getLB(), getTB() + getH(),
            getLB() + getW() - 1, getTB() + getH() + getBB() - 1, javaScriptInnerHtmlCoomand);
      }
      
      // Stores the map HTML under the name the request gave; it is built only when imageMapName is
      // present.
      WebAdminHashtable.putString(imageMapName, serverImage.getMap(imageMapName));
    }
    
    
    response.setContent(serverImage.getImageBytes());
    
    
    
    // The three headers together keep browsers and proxies from reusing an earlier rendering of
    // the chart.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    
    // In the download case, the file name is the upload name without its last extension plus
    // "_SessionTime.gif": "run1.xml" becomes "run1_SessionTime.gif", and a name without a dot is
    // kept whole.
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
      fileNameDownload = fileNameDownload.substring(0, pointPos) + "_SessionTime" + ".gif";
      response.setContentType("application/force-download; name=\"" + fileNameDownload + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition",
          "attachment; filename=\"" + fileNameDownload + "\"");
    }
  }
}
