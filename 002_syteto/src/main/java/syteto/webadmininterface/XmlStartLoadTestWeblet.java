package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.File;
import java.io.IOException;

/**
 * XmlStartLoadTestWeblet
 * HTTP URL: /syteto/webadmininterface/XmlStartLoadTestWeblet
 *<p>
 * Starts a load test from its XML template (filePathB64), which the start load test page saved:
 * the program, the exec agent or cluster and the inputs of the template are posted (action
 * start) to PopupDirectoryNavigatorStartLoadTestWeblet, as if the user had filled its form.
 *<p>
 * get parameters: selectDirB64, filePathB64
 */
public class XmlStartLoadTestWeblet implements HttpdWebletInterface
{
  public void execute (HttpRequest req, HttpResponse res, HttpdProperties props)
       throws Exception
  {
    String selectDirB64 = req.getParameterString ("selectDirB64");
    File templateFile = new File (Base64Decoder.decodeForCGI (req.getParameterString ("filePathB64")));

    htmlHeader (req, res);
    if (ProxySnifferSettings.key == null)
    {
      res.println ("<B>Invalid GUI License Key</B>");
      htmlFooter (res);
      return;
    }

    LoadTestTemplateXmlData template = getTemplate (req, templateFile);
    if (template == null)
    {
      res.println ("<B><FONT COLOR=RED>Error: " + Lib.toHtmlText (templateFile.getName ()) + " is no load test template</FONT></B>");
      htmlFooter (res);
      return;
    }

    // the exec agent or cluster of the template, by its description or name
    long execAgentId = -1;
    String target;
    if (template.getCluster ().length () > 0)
    {
      target = "Cluster:&nbsp;&nbsp;" + Lib.toHtmlText (template.getCluster ());
      ExecAgentClusterList clusterList = new ExecAgentClusterList ();
      ExecAgentClusterList.readFromDisk (clusterList);
      ExecAgentClusterData clusterData = clusterList.getCluster (template.getCluster ());
      if (clusterData != null)
      {
        execAgentId = clusterData.getClusterId ();
      }
    }
    else
    {
      target = "Host:&nbsp;&nbsp;" + Lib.toHtmlText (template.getExecAgent ());
      ExecAgentConnectDataItem connectDataItem = WebAdmin.getExecAgentConnectDataList ().getDataItem (template.getExecAgent ());
      if (connectDataItem != null)
      {
        execAgentId = connectDataItem.getId ();
      }
    }

    File programFile = new File (template.getLoadTestProgram ());
    res.println ("<SPAN CLASS=\"subtit\">Execute Load Test (XML Template): <FONT COLOR=RED>" + Lib.toHtmlText (templateFile.getName ()) + "</FONT></SPAN><BR>");
    res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
    res.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
    res.println ("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Load Test Program&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText (programFile.getPath ()) + "&nbsp;</TD></TR>");
    res.println ("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Execute Test from&nbsp;</TD><TD NOWRAP>&nbsp;" + target + "&nbsp;</TD></TR>");
    res.println ("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Number of Concurrent Users&nbsp;</TD><TD NOWRAP>&nbsp;" + template.getConcurrentUsers () + "&nbsp;</TD></TR>");
    res.println ("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Load Test Duration&nbsp;</TD><TD NOWRAP>&nbsp;" + template.getTestDuration () + " Seconds&nbsp;</TD></TR>");
    res.println ("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Max. Loops per User&nbsp;</TD><TD NOWRAP>&nbsp;" + template.getLoopsPerUser () + "&nbsp;</TD></TR>");
    res.println ("</TABLE>");
    res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

    if (!programFile.isFile ())
    {
      res.println ("<B><FONT COLOR=RED>Error: load test program " + Lib.toHtmlText (programFile.getPath ()) + " not found</FONT></B>");
      htmlFooter (res);
      return;
    }
    if (execAgentId == -1)
    {
      res.println ("<B><FONT COLOR=RED>Error: " + target + " not configured</FONT></B>");
      htmlFooter (res);
      return;
    }

    res.println ("<FORM NAME=\"xmlStartForm\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorStartLoadTestWeblet\" METHOD=\"POST\">");
    res.println ("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText (selectDirB64) + "\">");
    res.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + Base64Encoder.encodeForCGI (programFile.getPath ()) + "\">");
    res.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"start\">");
    res.println ("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
    String[][] parameters = template.getParameters ();
    for (int i = 0; i < parameters.length; i++)
    {
      res.println ("<INPUT TYPE=HIDDEN NAME=\"" + Lib.toHtmlText (parameters [i][0]) + "\" VALUE=\"" + Lib.toHtmlText (parameters [i][1]) + "\">");
    }
    res.println ("<INPUT TYPE=SUBMIT NAME=\"xmlStartFormSubmit\" style=\"font-weight:bold\" VALUE=\"&#062;&#062; Start Load Test\">");
    res.println ("</FORM>");
    res.println ("<script type=\"text/javascript\">");
    res.println ("<!--");
    res.println ("document.xmlStartForm.xmlStartFormSubmit.focus();");
    res.println ("document.xmlStartForm.submit();");
    res.println ("// -->");
    res.println ("</script>");
    htmlFooter (res);
  }


  /**
   * The template of the request: the file holds one load test template.
   */
  LoadTestTemplateXmlData getTemplate (HttpRequest req, File templateFile) throws Exception
  {
    return LoadTestTemplateXmlData.loadFromXml (templateFile);
  }


  private void htmlHeader (HttpRequest req, HttpResponse res)
       throws IOException
  {
    res.println ("<HTML>");
    res.println ("<HEAD>");
    res.println ("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    res.println ("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    res.println ("<TITLE>PRX: Execute Load Test</TITLE>");
    res.println ("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    res.println ("</HEAD>");
    res.println (SssiGetHtmlBody.htmlBody ("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
    res.println ("<script type=\"text/javascript\">");
    res.println ("<!--");
    res.println ("window.focus();");
    res.println ("function PopupWindowClose() {");
    res.println ("if (window.opener && !window.opener.closed) window.opener.focus();");
    res.println ("window.close();");
    res.println ("}");
    res.println ("// -->");
    res.println ("</script>");
  }


  private void htmlFooter (HttpResponse res)
  {
    res.println ("</BODY>");
    res.println ("</HTML>");
  }
}
