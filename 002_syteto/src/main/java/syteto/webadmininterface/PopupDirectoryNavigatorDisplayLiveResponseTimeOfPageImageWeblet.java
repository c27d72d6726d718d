/*
 * Renders a GIF diagram of the response times of one page across the time quanta of a cached
 * response-time quanta set, and can send it as a download. execute picks the page's quanta by the
 * 1-based pageNumber and draws the title and a subtitle that names the min, average or max result
 * type. A warning is drawn when the page sampling rate is not positive. The x scale spans only the
 * quanta set, and the y scale runs up to its largest response time. Each non-negative quantum
 * value becomes a vertical bar down to the x axis, and real-time comments are shifted to be
 * relative to the start of the set. The response is sent either as an inline GIF or as an
 * attachment with a file name derived from the cached upload file name.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentResponseTimeQuanta;
import syteto.execagent.ExecAgentResponseTimeQuantaSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.ZoneTime;

import java.util.Vector;

public class PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface{

  public void execute(HttpRequest request,HttpResponse response,HttpdProperties props) throws Exception{

    //get request parameters
    int jobId = request.getParameterAsInt("jobId");
    long EXEC_AGENT_ID = request.getParameterAsLong("execAgentId");
    int pageNumber = request.getParameterAsInt("pageNumber");
    int timeQuantResultType = request.getParameterAsInt("timeQuantResultType");
    String EXEC_AGENT_PERFORMANCE_DATA_CACHE_ID = request.getParameterString("execAgentPerformanceDataCacheId");
    String RESPONSE_TIME_QUANTA_SET_CACHE_ID = request.getParameterString("responseTimeQuantaSetCacheId");
    // The flag is set only when the parameter text equals "true", ignoring case; any other text
    // selects the left-over-seconds label later.
    boolean textStartInScale = (request.getParameterString("testStartInScale")).equalsIgnoreCase("true");
    // A negative value suppresses the average tick drawn near the end.
    long averageResponseTime = request.getParameterAsLong("averageResponseTime");

    //get ExecAgent data
    ExecAgentConnectDataItem xADCDI;
    xADCDI = WebAdmin.getExecAgentConnectDataList().getDataItem(EXEC_AGENT_ID);
    ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(xADCDI);

    //get data from cache
    ExecAgentPerformanceData execAgentPerformanceData;
    execAgentPerformanceData = (ExecAgentPerformanceData)WebAdminHashtable.getAttribute(EXEC_AGENT_PERFORMANCE_DATA_CACHE_ID);

    //get elapsed time from PerformanceData
    float elapsedTime = (execAgentPerformanceData.getTestEndDate()-execAgentPerformanceData.getTestStartDate())/1000.0f;
    int elapsedTimeI = Math.round(elapsedTime);

    //get response time quanta set from cache
    ExecAgentResponseTimeQuantaSet execAgentResponseTimeQuantaSet;
    execAgentResponseTimeQuantaSet = (ExecAgentResponseTimeQuantaSet)WebAdminHashtable.getAttribute(RESPONSE_TIME_QUANTA_SET_CACHE_ID);

    //get response time quanta page
    ExecAgentResponseTimeQuanta execAgentResponseTimeQuanta;
    // pageNumber is 1-based; a value of 0, or one beyond the vector's size, makes Vector.elementAt
    // throw ArrayIndexOutOfBoundsException.
    execAgentResponseTimeQuanta = (ExecAgentResponseTimeQuanta)execAgentResponseTimeQuantaSet.getResponseTimeQuantaVector().elementAt(pageNumber-1);

    //init image
    resize(request);
    ServerImage serverImage = new ServerImage("RealTimeResponseTimesOfPage"+pageNumber+"Diagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    serverImage.drawImageBorder(ServerImageColor.black());

    //draw title of the diagram
    drawTitle(serverImage, "Page #"+pageNumber+" Response Time" + "   " + execAgentPerformanceData.getPercentilePageSamplingRate() + "% Sampling Rate" + "   (" + Lib.truncateString(xADCDI.getDescription(), 25,"..") + " - Job " + jobId + ")");

    //draw short info text line below of the diagram
    String resultType = "???";
    if(timeQuantResultType == 1) resultType = "Min. Values";
    if(timeQuantResultType == 2) resultType = "Average Values";
    if(timeQuantResultType == 3) resultType = "Max. Values";
    // The page's info text is taken from the same 1-based index as its quanta, and the subtitle
    // shows the current time rather than the test start.
    drawSubTitle(serverImage, Lib.truncateString(((String)execAgentResponseTimeQuantaSet.getInfoTextVector().elementAt(pageNumber-1)),40,"..") + "    " + resultType +  "    " + ZoneTime.dateToShortString(false)   +"  (" + Lib.formatElapsedSeconds(elapsedTimeI) + " elapsed)");

    //draw error msg if sampling rate is zero
    if(execAgentPerformanceData.getPercentilePageSamplingRate() <= 0){
      String errorMsg = "Sampling Rate per Page = 0%  No Detailed Response Time Data Available";
      // Centres the text horizontally: a width of 600 with a text 200 wide gives x = 300 - 100 =
      // 200.
      int errorMsgXPos = getWidth()/2-serverImage.get8x8TextWidth(errorMsg)/2;
      serverImage.setDefaultColor(ServerImageColor.red());
      serverImage.draw8x8Text(errorMsg,errorMsgXPos,getTB()+getH()-9);
    }

    //calc secs for x-scale
    long quantaSeconds = Math.round((execAgentResponseTimeQuantaSet.getEndDate() - execAgentResponseTimeQuantaSet.getStartDate())/1000.0);

    //draw x-scale
    drawXTimeScaleRelative(serverImage, quantaSeconds);

    //get max response time for y-scale
    int maxValue = (int)execAgentResponseTimeQuantaSet.getLargestResponseTime();
    if(maxValue < 10) maxValue = 10;

    //draw y-scale
    drawYValueScaleVerySmall(serverImage, "response time in milliseconds", maxValue);

    //draw response time curve
    int oldX = -1;
    int oldY = -1;
    long oldValue = -1;
    // The color is set once, because the loop draws only lines.
    serverImage.setDefaultColor(ServerImageColor.blue());
    long responseTimes [] = execAgentResponseTimeQuanta.getResponseTimes();
    //element index is the number of the time quant relative to the start of the quanta set
    for(int i=0;i<responseTimes.length;i++){
      // Negative entries are skipped and leave a gap.
      if(responseTimes[i] >= 0){
        // Quantum i is placed at i times the quantum unit, in seconds; i = 3 with a unit of 5000
        // ms lands at 15 s.
        int newX = transformX((i * execAgentResponseTimeQuanta.getQuantUnit())/1000.0f);
        int newY = transformY(responseTimes[i]);
        //draw line
        serverImage.drawLine(newX,newY,newX,getTB()+getH()-1);    //down to x-scale
        // Tracks the last drawn bar so that its value can be labelled after the loop.
        oldX = newX;
        oldY = newY;
        oldValue = responseTimes[i];
      }
    }

    //add and draw real time comments
    PerformanceDataRealTimeComment realTimeComments [] = execAgentPerformanceData.getRealTimeComments();
    Vector newRealTimeComments = new Vector();
    for(int i=0;i<realTimeComments.length;i++){
      // Converts the comment time from test-start-relative to set-start-relative. A comment at
      // 70000 ms, with the set starting 60000 ms after the test, moves to 10000; comments at or
      // before the set start are dropped.
      long commentTime = realTimeComments[i].getElapsedTimeMillis() - (execAgentResponseTimeQuantaSet.getStartDate()-execAgentPerformanceData.getTestStartDate());
      if(commentTime > 0){
        newRealTimeComments.addElement(new PerformanceDataRealTimeComment(commentTime,realTimeComments[i].getRealTimeComment()));
      }
    }
    // Copies the kept comments into an array for drawRealTimeComments.
    PerformanceDataRealTimeComment newRealTimeCommentsArray [] = new PerformanceDataRealTimeComment [newRealTimeComments.size()];
    for(int i=0;i<newRealTimeComments.size();i++){
      newRealTimeCommentsArray[i] = (PerformanceDataRealTimeComment)newRealTimeComments.elementAt(i);
    }
    drawRealTimeComments(serverImage, newRealTimeCommentsArray);
    // The end bar sits at the span of the set, but its label shows the full elapsed test time.
    PerformanceDataRealTimeComment endTimeRealTimeComment = new PerformanceDataRealTimeComment(execAgentResponseTimeQuantaSet.getEndDate() - execAgentResponseTimeQuantaSet.getStartDate(),Lib.formatElapsedSeconds(elapsedTimeI));
    drawRealTimeComment(serverImage, endTimeRealTimeComment, ServerImageColor.darkgrey(),-9);

    //draw start label of x-scale
    if(textStartInScale){
      PerformanceDataRealTimeComment startTimeRealTimeComment = new PerformanceDataRealTimeComment(0L,"Start");
      drawRealTimeCommentNoBar(serverImage, startTimeRealTimeComment, ServerImageColor.darkgrey(),-1);
    }else{
      // Labels the left edge with the test seconds that the set does not cover; 300 elapsed
      // seconds minus 96 quanta seconds gives 204.
      int leftOverSeconds = Math.round((execAgentPerformanceData.getTestEndDate()-execAgentPerformanceData.getTestStartDate())/1000.0f) - (int)quantaSeconds;
      PerformanceDataRealTimeComment endTimeRealTimeComment2 = new PerformanceDataRealTimeComment(0L,Lib.formatElapsedSeconds(leftOverSeconds));
      drawRealTimeCommentNoBar(serverImage, endTimeRealTimeComment2, ServerImageColor.darkgrey(),-1);
    }

    //draw last y value
    if(oldValue >= 0){
      serverImage.draw5x7Text(Lib.formatLong(oldValue), oldX+8, oldY-10, ServerImageColor.red(), ServerImageColor.prxLightgrey());
    }

    //draw y value of average value
    if(averageResponseTime >= 0 && timeQuantResultType == 2 && averageResponseTime <= maxValue){
      int yAxisXStart = transformX(0.0f);
      int yAxisYStart = transformY(averageResponseTime);
      serverImage.setDefaultColor(ServerImageColor.red());
      serverImage.drawLine(yAxisXStart,yAxisYStart,yAxisXStart + 5,yAxisYStart);
      serverImage.draw5x7Text(Lib.formatLong(averageResponseTime), yAxisXStart + 8,yAxisYStart-8,ServerImageColor.red(),ServerImageColor.prxLightgrey());
    }

    //set image content
    response.setContent(serverImage.getImageBytes());

    //set no caching http header
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");

    //set content type so the browser can identify the data
    boolean downloadFile = request.getParameterAsInt("download") == 1 ? true : false;
    if(!downloadFile){
        //display image response in website
        response.setContentType("IMAGE/GIF");
    }else{
        //download image as file
        response.setContent(serverImage.getImageBytes());
        // get short upload filename from the result cache
        String[] performanceDataCacheIds = getPerformanceDataKeysFromCache(request);
        // The file name comes from the first performance data cache key; an empty key array throws
        // ArrayIndexOutOfBoundsException.
        String shortUploadFilename = AnalyseLoadtestResultCache.getItem(performanceDataCacheIds[0]).getShortUploadFilename();
        // divide filename in base file name plus file extension
        int posDot = shortUploadFilename.lastIndexOf(".");
        // Cuts at the last dot, so "a.b.dat" gives "a.b"; a name without a dot is kept whole.
        String baseFilename = posDot >= 0 ? shortUploadFilename.substring(0,posDot) : shortUploadFilename;
        // For page 3 and base "a.b", this gives "a.b_ResponseTimesOfPage3.gif".
        String suggestedFilename = baseFilename+"_ResponseTimesOfPage"+pageNumber+".gif";
        // suggest this filename to the user as the name for the saved image
        response.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
        response.setAdditionalHeaderField("Content-Transfer-Encoding","binary");
        // The attachment disposition makes the browser save the bytes under the suggested name
        // instead of showing them.
        response.setAdditionalHeaderField("Content-Disposition","attachment; filename=\""+suggestedFilename+"\"");
    }
  }
}
