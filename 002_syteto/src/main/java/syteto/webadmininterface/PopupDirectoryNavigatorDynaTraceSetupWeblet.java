package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

import java.io.File;
import java.io.IOException;

/**
 * Pop-Up Menu of the Java Setup for the dynaTrace setup: whether the GUI offers dynaTrace, the
 * command that starts the dynaTrace command line tool, and the default recording profile. They
 * are saved to WebAdminDynaTraceSetup.dat, which the start and acquire pages read.
 */
public class PopupDirectoryNavigatorDynaTraceSetupWeblet implements HttpdWebletInterface
{

  /**
   * Renders the dynaTrace setup form. With action=store it first saves the posted fields; in
   * every case it then redraws the form from the setup on disk, with any status or error text
   * next to the Apply button.
   */
  public void execute(HttpRequest  request,
                      HttpResponse response,
                      HttpdProperties httpdProperties) throws Exception
  {
    htmlHeader (request, response);

    String action = request.getParameterString("action");
    String actionMessage = "";

    if (action.equalsIgnoreCase("store"))
    {
      try
      {
        WebAdminDynaTraceSetup setup = new WebAdminDynaTraceSetup();
        setup.setEnableDynaTraceOnGUI(request.getParameterAsInt("enableDynaTraceOnGUI") == 1);
        setup.setStartCommandlineToolCmd(request.getParameterString("startCommandlineToolCmd"));
        setup.setCmdToolDefaultProfile(request.getParameterString("cmdToolDefaultProfile").trim());
        setup.writeToDisk();
        actionMessage = "dynaTrace Setup saved to file " + Lib.toHtmlText(new File(WebAdminDynaTraceSetup.SETUP_FILENAME).getAbsolutePath());
      }
      catch (Exception e)
      {
        actionMessage = Lib.toHtmlText(e + "");
      }
    }

    WebAdminDynaTraceSetup o = WebAdminDynaTraceSetup.readFromDisk();

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\""+Lib.toHtmlText(request.getRequest())+"\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"store\">");

    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
    response.println("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>dynaTrace Integration</B>&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP WIDTH=190>&nbsp;Enable dynaTrace on GUI&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=CHECKBOX NAME=\"enableDynaTraceOnGUI\" VALUE=\"1\"" + (o.getEnableDynaTraceOnGUI() ? " CHECKED" : "") + ">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;Command Line Tool (Command)&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=80 MAXLENGTH=2048 NAME=\"startCommandlineToolCmd\" VALUE=\""+Lib.toHtmlText(o.getStartCommandlineToolCmd())+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP>&nbsp;Default Recording Profile&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=40 MAXLENGTH=256 NAME=\"cmdToolDefaultProfile\" VALUE=\""+Lib.toHtmlText(o.getCmdToolDefaultProfile())+"\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><INPUT TYPE=SUBMIT NAME=\"submitButton\" VALUE=\"Apply\"></TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\"><B>" + actionMessage + "</B></FONT></TD>");
    response.println("</TR></TABLE>");
    response.println("</FORM>");

    htmlFooter (response);
  }


  private void htmlHeader (HttpRequest request, HttpResponse response) throws IOException
  {
    SssiGetHtmlBody.popupHead(request, response, "dynaTrace Setup");
    response.println("<SPAN CLASS=\"subtit\">dynaTrace Setup</SPAN><BR>");
    response.println("<HR SIZE=1>");
  }

  private void htmlFooter (HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
