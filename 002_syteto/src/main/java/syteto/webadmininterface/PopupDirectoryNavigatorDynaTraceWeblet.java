package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * dynaTrace Recording (the navigator's dynaTrace icon): shows the recording state that the
 * dynaTrace command line tool reports, and starts (action startRecording, with a profile and an
 * optional session name) or stops (action stopRecording) a recording by the tool. Without the
 * tool the state is unknown and no profile is offered.
 */
public class PopupDirectoryNavigatorDynaTraceWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();
    String action = request.getParameterString("action");
    String message = null;

    htmlHeader(request, response);

    if (action.equalsIgnoreCase("startRecording")  ||  action.equalsIgnoreCase("stopRecording"))
    {
      String recordingProfile = Base64Decoder.decodeForCGI(request.getParameterString("dynaTraceProfileB64"));
      ExecDynaTraceCommandlineTool tool;
      if (action.equalsIgnoreCase("startRecording"))
      {
        // request 3: start the recording
        tool = new ExecDynaTraceCommandlineTool(3);
        String sessionName = request.getParameterString("dynaTraceSessionName").trim();
        if (sessionName.length() > 0)
        {
          tool.setSessionName(sessionName);
        }
      }
      else
      {
        // request 4: stop the recording
        tool = new ExecDynaTraceCommandlineTool(4);
      }
      tool.setRecordingProfile(recordingProfile);
      tool.execute();
      if (action.equalsIgnoreCase("startRecording"))
      {
        message = "Recording started for profile " + Lib.toHtmlText(recordingProfile);
        if (tool.getRealSessionName() != null)
        {
          message += ", session " + Lib.toHtmlText(tool.getRealSessionName());
        }
        // save the recording profile as the default profile for future invocations
        setup.setCmdToolDefaultProfile(recordingProfile);
        setup.writeToDisk();
      }
      else
      {
        message = "Recording stopped for profile " + Lib.toHtmlText(recordingProfile);
      }
    }

    // request 1: get the recording state
    ExecDynaTraceCommandlineTool stateTool = new ExecDynaTraceCommandlineTool(1);
    stateTool.execute();
    int recordingState = stateTool.getRecordingState();

    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Command Line Tool&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(setup.getStartCommandlineToolCmd()) + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;dynaTrace Recording&nbsp;</TD><TD NOWRAP>&nbsp;<B>" + stateTool.getRecordingStateToString() + "</B>&nbsp;</TD></TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    if (message != null)
    {
      response.println("<FONT COLOR=\"RED\"><B>" + message + "</B></FONT><BR>");
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    }

    if (recordingState != -1)
    {
      // request 2: get the recording profiles
      ExecDynaTraceCommandlineTool profileTool = new ExecDynaTraceCommandlineTool(2);
      profileTool.execute();
      String[] profiles = profileTool.getProfiles();

      response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + ((recordingState == 0) ? "startRecording" : "stopRecording") + "\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>&nbsp;Profile&nbsp;</TD>");
      response.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
      for (int i=0; i < profiles.length; i++)
      {
        response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" +
                       ((profiles[i].compareTo(setup.getCmdToolDefaultProfile()) == 0) ? " SELECTED" : "") +
                       ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
      }
      response.println("</SELECT></TD>");
      if (recordingState == 0)
      {
        response.println("<TD NOWRAP>&nbsp;&nbsp;Session Name:&nbsp;</TD>");
        response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"dynaTraceSessionName\" SIZE=32 MAXLENGTH=128></TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=SUBMIT VALUE=\"Start Recording\"></TD>");
      }
      else
      {
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=SUBMIT VALUE=\"Stop Recording\"></TD>");
      }
      response.println("</TR></TABLE>");
      response.println("</FORM>");
    }

    htmlFooter(response);
  }

  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
  {
    SssiGetHtmlBody.popupHead(request, response, "dynaTrace Recording");
    response.println("<SPAN CLASS=\"subtit\">dynaTrace Recording</SPAN><BR>");
    response.println("<HR SIZE=1>");
  }

  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
