/*
 * Lists, as a two-column HTML table of number and text, every status type from -1 to 99 for which
 * HttpTestURL.statusTypeToString returns a text not starting with "***".
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;

	/**
	 * Renders an HTML table of all known status types and their texts.
	 */	
public class SssiHelpStatusTypes  implements HttpdSssiInterface {
	
	public String execute(String params[], HttpRequest request, HttpdProperties props) throws Exception {
		StringBuffer buf = new StringBuffer();

		buf.append ("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
		buf.append ("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>Status Type</B></TD><TD NOWRAP><B>Status Type Text</B></TD></TR>");
		
		// The bounds are fixed, so a type below -1 or above 99 never appears; the null second
		// argument matches the calls in SssiHelpErrorExplanation.
		for (int i = -1; i < 100; i++) {
			String statusTypeText = HttpTestURL.statusTypeToString(i,null);
			
			// texts starting with "***" mark undefined status types
			if (statusTypeText.startsWith("***")) continue;
			
			buf.append ("<TR>");
			buf.append ("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT>"+i+"</TD>");
			buf.append ("<TD NOWRAP VALIGN=TOP>"+Lib.toHtmlText(statusTypeText)+"</TD>");
			buf.append ("</TR>");
		}

		buf.append ("</TABLE>");
		return buf.toString();
	}

}
