/*
 * Loads the alert configuration from disk on every request, applies posted message headlines to it
 * and writes it back when the form was submitted, then renders an HTML popup in which each alert
 * notification shows a read-only message prefix beside an editable headline. execute drives the
 * whole page: it emits the header and script block through htmlHeader, runs the optional update,
 * prints the form, and ends with htmlFooter. The update runs before the form is printed, so the
 * text boxes show the values just saved. Each input name in the form must equal the request
 * parameter the update block reads; the form posts back to the same request URL with a hidden
 * action field that triggers the update. getMessagePrefix builds the label text from the global
 * prefix, a per-type prefix and the notification's own prefix.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericCancelableNotification;
import syteto.utils.AlertConfigGenericNotification;
import syteto.utils.AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded;
import syteto.utils.AlertConfigNotificationJobEndAvResponseTimePerPageExceeded;
import syteto.utils.AlertConfigNotificationJobEndInfo;
import syteto.utils.AlertConfigNotificationJobEndSessionFailureRateExceeded;
import syteto.utils.AlertConfigNotificationJobInternalError;
import syteto.utils.AlertConfigNotificationJobStartFailed;
import syteto.utils.AlertConfigNotificationJobStartInfo;
import syteto.utils.AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded;
import syteto.utils.AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded;
import syteto.utils.AlertConfigNotificationPeriodicIntervalInfo;
import syteto.utils.AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;

/**
 * Popup weblet to configure the message headlines of the alert notifications.
 */
public class PopupPersonalSettingsAlertConfigurationMessageHeadlineWeblet implements HttpdWebletInterface {
	
	/**
	 * Width in characters of every headline text box, sent as the SIZE attribute; it only sets the
	 * box width and puts no limit on how long a headline may be.
	 */
	private static final int INPUT_TXT_SIZE = 162;
	
	/**
	 * @see HttpdWebletInterface#execute(HttpRequest, HttpResponse, HttpdProperties)
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// The configuration is read from disk again on every request, so the page always starts
		// from the stored state. The eleven notification objects fetched below are used both by
		// the update block and by the form rendering.
		AlertConfig alertConf = AlertConfig.readFromDisk();
		AlertConfigNotificationJobStartFailed alertConfigJobStartFailed = alertConf.getNotificationConditions().getAlertConfigJobStartFailed();
		AlertConfigNotificationJobStartInfo alertConfigJobStartInfo = alertConf.getNotificationConditions().getAlertConfigJobStartInfo();
		AlertConfigNotificationJobInternalError alertConfigJobInternalError = alertConf.getNotificationConditions().getAlertConfigJobInternalError();
		AlertConfigNotificationPeriodicIntervalInfo alertConfigPeriodicIntervalInfo = alertConf.getNotificationConditions().getAlertConfigPeriodicIntervalInfo();
		AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded alertConfigPeriodicIntervalSessionFailureRateExceeded = alertConf.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded();
		AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded alertConfigPeriodicIntervalAvResponseTimePerPageExceeded = alertConf.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded();
		AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded = alertConf.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded();
		AlertConfigNotificationJobEndInfo alertConfigJobEndInfo = alertConf.getNotificationConditions().getAlertConfigJobEndInfo();
		AlertConfigNotificationJobEndSessionFailureRateExceeded alertConfigJobEndSessionFailureRateExceeded = alertConf.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded();
		AlertConfigNotificationJobEndAvResponseTimePerPageExceeded alertConfigJobEndAvResponseTimePerPageExceeded = alertConf.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded();
		AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded alertConfigJobEndAvResponseTimeOfSlowestPageExceeded = alertConf.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded();
		
		// ------------
		// html-header
		// ------------
		this.htmlHeader(httpRequest, httpResponse);
			
		
		// ################
		// ### Action
		// ################
		if (httpRequest.getParameterString("action").equalsIgnoreCase("updateMessageHeadlines")) {
			// Runs only when the hidden action field equals updateMessageHeadlines, ignoring case.
			// Every value is trimmed, so a headline typed as spaces only is stored as an empty
			// string. The header has already been printed at this point; its saved notice depends
			// only on action being non-blank, not on this exact value.
			alertConfigJobStartFailed.setMessageHeadline(httpRequest.getParameterString("jobStartFailedMessageHeadline").trim());
			alertConfigJobStartInfo.setMessageHeadline(httpRequest.getParameterString("jobStartInfoMessageHeadline").trim());
			alertConfigJobInternalError.setMessageHeadline(httpRequest.getParameterString("jobInternalErrorMessageHeadline").trim());
			alertConfigPeriodicIntervalInfo.setMessageHeadline(httpRequest.getParameterString("intervalInfoMessageHeadline").trim());
			alertConfigPeriodicIntervalSessionFailureRateExceeded.setMessageHeadline(httpRequest.getParameterString("intervalSessionFailureRateExceededMessageHeadline").trim());
			// The three periodic threshold notifications each have a second, cancel headline, read
			// from the matching Cancel parameter; the other notifications only receive a main
			// headline.
			alertConfigPeriodicIntervalSessionFailureRateExceeded.setCancelMessageHeadline(httpRequest.getParameterString("intervalSessionFailureRateExceededCancelMessageHeadline").trim());
			alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.setMessageHeadline(httpRequest.getParameterString("intervalAvResponseTimePerPageExceededMessageHeadline").trim());
			alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.setCancelMessageHeadline(httpRequest.getParameterString("intervalAvResponseTimePerPageExceededCancelMessageHeadline").trim());
			alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.setMessageHeadline(httpRequest.getParameterString("intervalAvResponseTimeOfSlowestPageExceededMessageHeadline").trim());
			alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.setCancelMessageHeadline(httpRequest.getParameterString("intervalAvResponseTimeOfSlowestPageExceededCancelMessageHeadline").trim());
			
			// The four job-end notifications only get a main headline, even where they test the
			// same thresholds as the periodic ones above.
			alertConfigJobEndInfo.setMessageHeadline(httpRequest.getParameterString("jobEndInfoMessageHeadline").trim());
			alertConfigJobEndSessionFailureRateExceeded.setMessageHeadline(httpRequest.getParameterString("jobEndSessionFailureRateExceededMessageHeadline").trim());
			alertConfigJobEndAvResponseTimePerPageExceeded.setMessageHeadline(httpRequest.getParameterString("jobEndAvResponseTimePerPageExceededMessageHeadline").trim());
			alertConfigJobEndAvResponseTimeOfSlowestPageExceeded.setMessageHeadline(httpRequest.getParameterString("jobEndAvResponseTimeOfSlowestPageExceededMessageHeadline").trim());
			
			
			// store alert-configuration to disk
			alertConf.writeToDisk();
		}
			
		
		// *******************
		// *** The Form
		// *******************
		httpResponse.println("<FORM style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
		// Every submit of this form carries this action value, so pressing Save always triggers
		// the update block on the next request.
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateMessageHeadlines\">");
		
		// Outer layout table with one row: a cell with the bordered headline table, a spacer cell
		// and a cell with the Save button. That row and table are closed after the job-end
		// section.
		httpResponse.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>");
		httpResponse.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 style=\"border-width: 1px; border-color:#000000; border-style: solid;\">");
		httpResponse.println("<TR>");
		// The title row spans both columns of the inner table: the prefix label column and the
		// input column.
		httpResponse.println("<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" NOWRAP COLSPAN=2 HEIGHT=22>&nbsp;<B>Alert Conditions: Send Notifications from Exec Agents - Configure Message Headlines</B></TD>");
		httpResponse.println("</TR>");		
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:4px\" >&nbsp;<B>If a Job cannot be started</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		// Each notification row has the same shape: the left cell shows the getMessagePrefix
		// result passed through Lib.toHtmlText, and the right cell holds the input. true selects
		// the main message prefix.
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobStartFailed, true)) + "&nbsp;</TD>");
		// The input NAME must match the parameter read in the update block; if either is renamed
		// alone, that headline is silently no longer saved. The stored headline goes through
		// Lib.toHtmlText before it is placed inside the quoted VALUE attribute.
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobStartFailedMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobStartFailed.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");

		httpResponse.println("<TR>");
		// Section headings after the first use 10px top padding, where the first uses 4px, to
		// separate the groups.
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>At the Start of a Job</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobStartInfo, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobStartInfoMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobStartInfo.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>If an Internal Error occurs during the Execution of a Job</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobInternalError, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobInternalErrorMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobInternalError.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");


		// -------------------------------------------
		// Periodic Interval Notifications
		// -------------------------------------------
		httpResponse.println("<TR><TD NOWRAP COLSPAN=2 style=\"padding-top:10px\"><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">");

		// A nested gray table groups the periodic interval notifications. It fills one COLSPAN=2
		// row of the inner table and is closed after the slowest-page rows.
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 BGCOLOR=\"#CCCCCC\" HEIGHT=22>&nbsp;<B>During the Execution of a Job in Periodically Intervals</B></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>At Every Interval</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalInfo, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalInfoMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalInfo.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		// The {$...} tokens are printed literally as part of the heading text; this page does not
		// replace them with threshold values.
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>If the Session Failure Rate is greater than {$sessionFailureRate} %</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalSessionFailureRateExceeded, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalSessionFailureRateExceededMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalSessionFailureRateExceeded.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		// Passing false makes getMessagePrefix build the cancel prefix from the cancel
		// notification type, so this label differs from the main one above it.
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalSessionFailureRateExceeded, false)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalSessionFailureRateExceededCancelMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalSessionFailureRateExceeded.getCancelMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>If the Average Response Time per Page is greater than {$avResponseTimePerPage} seconds</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalAvResponseTimePerPageExceeded, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimePerPageExceededMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		// The second row of this pair edits the cancel headline, which the update block stores
		// with setCancelMessageHeadline.
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalAvResponseTimePerPageExceeded, false)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimePerPageExceededCancelMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getCancelMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>If the Average Response Time of the Slowest Page {$slowestPageName} is greater than {$avResponseTimeOfSlowestPage} seconds</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimeOfSlowestPageExceededMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		// Cancel row for the slowest-page threshold; its input name ends in CancelMessageHeadline
		// like the other two cancel rows.
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded, false)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimeOfSlowestPageExceededCancelMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getCancelMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");

		// Closes the nested periodic table and the outer row and cell that hold it, returning to
		// the white inner table.
		httpResponse.println("</TABLE></TD></TR>");
		// -------------------------------------------
		
		
		httpResponse.println("<TR>");
		// The job-end section goes back into the inner table, after the periodic group.
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>At the End of a Job</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobEndInfo, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndInfoMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobEndInfo.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		// Only a main headline row is printed here, matching the update block, which sets no
		// cancel headline for job-end notifications.
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>At the End of a Job: if the Session Failure Rate is greater than {$sessionFailureRate} %</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobEndSessionFailureRateExceeded, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndSessionFailureRateExceededMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobEndSessionFailureRateExceeded.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>At the End of a Job: if the Average Response Time per Page is greater than {$avResponseTimePerPage} seconds</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobEndAvResponseTimePerPageExceeded, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndAvResponseTimePerPageExceededMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobEndAvResponseTimePerPageExceeded.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">&nbsp;<B>At the End of a Job: if the Average Response Time of the Slowest Page {$slowestPageName} is greater than {$avResponseTimeOfSlowestPage} seconds</B></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;" + Lib.toHtmlText(getMessagePrefix(alertConf, alertConfigJobEndAvResponseTimeOfSlowestPageExceeded, true)) + "&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndAvResponseTimeOfSlowestPageExceededMessageHeadline\" VALUE=\"" + Lib.toHtmlText(alertConfigJobEndAvResponseTimeOfSlowestPageExceeded.getMessageHeadline()) + "\" SIZE=\"" + INPUT_TXT_SIZE + "\"></TD>");
		httpResponse.println("</TR>");
		

		// Closes the bordered inner table and the cell it sits in; the Save button follows in
		// sibling cells of the same outer row.
		httpResponse.println("</TABLE></TD>");
		
		httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		// The button is aligned to the bottom of the row, so it sits beside the last headline
		// rather than at the top.
		httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD>");
		
		
		httpResponse.println("</TR>");
		httpResponse.println("</TABLE>");
		
		// The form is closed after the layout table so that every input above is submitted with
		// the Save button.
		httpResponse.println("</FORM>");

		// ----------------
		// html-footer
		// ----------------
		this.htmlFooter(httpResponse);
	}
	

	// ------------------------------
	// htmlHeader
	// ------------------------------
	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
		// Stays empty unless the request carries a non-blank action, so a first plain load shows
		// no saved notice.
		String savedMessage = "";
		if (httpRequest.getParameterString("action").trim().length()>0) {
			// Any non-blank action shows this notice, including values that do not match the one
			// the update block checks. The timestamp comes from ZoneTime.dateToShortString at the
			// moment of rendering.
			savedMessage = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;Message Headlines saved at " + ZoneTime.dateToShortString(false) + "</FONT>";
		}
		
		// ---------------
		// html-header
		// ---------------
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		// The page declares the iso-8859-1 charset, and the EXPIRES value of 0 marks it as already
		// expired, so a refresh asks for it again.
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		httpResponse.println("<TITLE>PRX: Alert Notifications - Message Headlines</TITLE>");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");

		// The output of SssiGetHtmlBody.htmlBody is printed where the document body begins, with
		// the given link colors; htmlFooter prints the matching closing BODY tag.
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
				
		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!--");
					
		// Brings the popup to the front when it opens, including when an existing window of the
		// same name is reused.
		httpResponse.println("window.focus();");

		httpResponse.println("function PopupWindowAboutProxySniffer() {");
		// Each popup function opens its page in a separately named window with fixed dimensions,
		// so repeated clicks reuse that window.
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		
		httpResponse.println("function PopupHelp() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAlertNotificationsMessageHeadlines.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupNotImplemented() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		httpResponse.println("}");
		
		httpResponse.println("");
		// Returns focus to the window that opened this popup, if it still exists, before closing
		// the popup.
		httpResponse.println("function PopupWindowClose() {");
		httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		httpResponse.println("window.close();");
		httpResponse.println("}");

		httpResponse.println("// -->");
		httpResponse.println("</script>");
		

		// Title bar laid out as one table row: the logo link, a spacer image, the page title with
		// the optional saved notice, and a right-aligned table of icons.
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		// savedMessage is appended after the title, so the notice appears on the same line only
		// after a submit.
		httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Alert Notifications - Message Headlines</SPAN>" + savedMessage + "</TD>");
		
		
		// WIDTH=100% with right alignment pushes the Help, Refresh and Close icons to the right
		// edge.
		httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		// The Refresh link points back to the URL of the current request, passed through
		// Lib.toHtmlText before it goes into the HREF attribute.
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + Lib.toHtmlText(httpRequest.getRequest()) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("</TR>");

		// Spacer row between the icon row and the label row; COLSPAN=6 covers the six cells that
		// each of the other two rows uses.
		httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		httpResponse.println("<TR>");
		// The text labels sit in the same six-cell layout as the icons, so each label stays under
		// its icon.
		httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("</TABLE>");
		
		httpResponse.println("</TD>");
		httpResponse.println("</TR></TABLE>");

		// The horizontal rule separates the title bar from the form that execute prints next.
		httpResponse.println("<HR SIZE=1>");
	}

	/**
	 * Closes the body and the document; execute calls it last, after the form is complete.
	 */
	private void htmlFooter(HttpResponse httpResponse) {
		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");
	}
	

	// ---------------------------
	// getMessagePrefix
	// ---------------------------
	private String getMessagePrefix(AlertConfig alertConf, AlertConfigGenericNotification notification, boolean isMainMessage) {
		// The prefix is built by concatenation: the global prefix, then the prefix mapped from a
		// notification type, then the notification's own prefix. For example, a global prefix "A",
		// a type prefix "B" and an own prefix "C" give "ABC".
		StringBuffer buf = new StringBuffer();
		
		buf.append(alertConf.getGenericMessagePrefix());
		// The cancel getters exist only on the cancelable subtype, so the casts in the cancel
		// branch depend on this check.
		if (notification instanceof AlertConfigGenericCancelableNotification) {
			if (isMainMessage) {
				// For the main message, the notification's normal type and its own prefix are
				// used, the same as for notifications that cannot be canceled.
				buf.append(alertConf.notificationTypeToMessagePrefix(notification.getNotificationType()));
				buf.append(notification.getMessagePrefix());
			}
			else {
				// For the cancel message, the cancel notification type and the cancel prefix are
				// used instead, so the label matches the cancel headline beside it.
				buf.append(alertConf.notificationTypeToMessagePrefix(((AlertConfigGenericCancelableNotification) notification).getCancelNotificationType()));
				buf.append(((AlertConfigGenericCancelableNotification) notification).getCancelMessagePrefix());
			}
		}
		else {
			// For notifications that cannot be canceled, isMainMessage is ignored. In execute,
			// every call passing false uses one of the three periodic threshold notifications.
			buf.append(alertConf.notificationTypeToMessagePrefix(notification.getNotificationType()));
			buf.append(notification.getMessagePrefix());
		}
		
		// The returned text is raw; execute passes it through Lib.toHtmlText before printing it.
		return buf.toString();
	}
	
}
