package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.jobcontroller.SplitInputFile;
import syteto.utils.Lib;

/**
 * The preview of an input file of a cluster job split over the cluster members (opened from
 * PopupClusterStartConfigUsersWeblet): the part each member gets, split by the job controller with
 * the line comment tag typed in the form (jobId, inputFileName, lineCommentTag).
 */
public class PopupClusterStartDisplaySplitFileWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    int jobId = request.getParameterAsInt("jobId");
    String inputFileName = request.getParameterString("inputFileName");
    String lineCommentTag = request.getParameterString("lineCommentTag");

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Split File Preview</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("", request));
    response.println("<SPAN CLASS=\"subtit\">Split File Preview: " + Lib.toHtmlText(inputFileName) + "</SPAN><BR>");
    response.println("<HR SIZE=1>");

    JobControllerNetCmd cmd = new JobControllerNetCmd();
    SplitInputFile splitInputFile = cmd.splitInputFileVirtual(jobId, inputFileName, lineCommentTag);
    if (splitInputFile == null)
      response.println("<FONT COLOR=\"RED\"><B>Error:</B> the file cannot be split</FONT><BR>");
    else
      {
      ExecAgentClusterDataMember[] members = cmd.getClusterData(jobId).getMembers();
      ExecAgentConnectDataList execAgents = cmd.getExecAgentList(jobId);
      for (int i = 0; i < members.length; i++)
        {
        String[] lines = splitInputFile.getSplit(i);
        response.println("<B>" + Lib.toHtmlText(execAgents.getDataItem(members[i].getExecAgentId()).getDescription()) + "</B> (" + members[i].getConcurrentUsers() + " users, " + lines.length + " lines)<BR>");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 WIDTH=100% class=\"blackBorderTable\"><TR><TD NOWRAP BGCOLOR=\"#EEEEEE\"><PRE>");
        for (int x = 0; x < lines.length; x++)
          response.println(Lib.toHtmlText(lines[x]));
        response.println("</PRE></TD></TR></TABLE><BR>");
        }
      }
    response.println("</BODY>");
    response.println("</HTML>");
  }
}
