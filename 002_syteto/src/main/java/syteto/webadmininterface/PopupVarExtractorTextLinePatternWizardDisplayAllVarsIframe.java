/*
 * Renders an iframe page that lists the names of all variables already defined, as fetched over a
 * ProxyAdminNetCmd connection to WebAdmin.adminHost and WebAdmin.adminPort. The names are sorted
 * case-insensitively and HTML-escaped, one per table row, with "[none]" shown when the list is
 * empty.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Lib;

import java.util.Arrays;

public class PopupVarExtractorTextLinePatternWizardDisplayAllVarsIframe implements HttpdWebletInterface
{
	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
	{
		// A new admin connection object is created for each request; nothing is cached between
		// calls.
		ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		String[] allVarNames = proxyAdminNetCmd.getVarHandler().getAllVarNames();
		// The array is sorted in place. Since this object sort is stable, names differing only in
		// case keep the order in which getAllVarNames returned them.
		Arrays.sort(allVarNames, String.CASE_INSENSITIVE_ORDER);
		
		res.println("<HTML>");
		res.println("<HEAD>");
		res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		res.println("</HEAD>");
		res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", req));
		
		// Result box
		res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" WIDTH=\"100%\">");
		res.println("<TR><TD NOWRAP class=\"blackBorderSmallTextBgPinkError\"><B>Already Defined Vars</B></TD></TR>");
		// The header row is written in both branches, so the box never shows up empty.
		if(allVarNames.length == 0)
			{
			res.println("<TR><TD NOWRAP class=\"blackBorderSmallTextBgPinkError\">[none]</TD></TR>");
			}
		else
			{
			for(int i=0; i<allVarNames.length; i++)
				{
				res.println("<TR><TD NOWRAP class=\"blackBorderSmallTextBgPinkError\">"+Lib.toHtmlText(allVarNames[i])+"</TD></TR>");
				}
			}
		res.println("</TABLE>");
		res.println("</BODY>");
		res.println("</HTML>");
	}
}
