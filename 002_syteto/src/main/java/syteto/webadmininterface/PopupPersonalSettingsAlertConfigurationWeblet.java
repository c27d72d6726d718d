/*
 * Serves the popup page that edits the local alert configuration. It covers the generic alert
 * defaults, an SMTP email device, a Clickatell SMS gateway device with an optional outbound HTTP
 * proxy, and the conditions under which exec agents send notifications. Each request loads the
 * configuration from disk and writes the page header. It then applies the one update named by the
 * action parameter, saving to disk afterwards, and renders every form from the same configuration
 * object. Each form posts back to the current request URL with a hidden action value, so the page
 * is both editor and result view. The display, copy and delete actions change nothing here; they
 * only emit a script that opens a further popup through functions defined in the header.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigClickatellHTTPSMSServerDevice;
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
import syteto.utils.AlertConfigSMTPServerDevice;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Has no fields, so everything a request needs lives in the locals of execute and in the
 * AlertConfig loaded at its start. The helpers below build HTML fragments as strings that execute
 * embeds into its output.
 */
public class PopupPersonalSettingsAlertConfigurationWeblet implements HttpdWebletInterface {


	// Implement HttpdWebletInterface


	public void execute (HttpRequest request, HttpResponse response, HttpdProperties globalProps) throws Exception {


		// The configuration is loaded again on every request, so the page always starts from what
		// is on disk. An edit from an earlier post is visible only because the update branches
		// below call writeToDisk before the page is rendered.
		AlertConfig alertConfig = AlertConfig.readFromDisk();        	

		// The device and condition objects are fetched once, before any update branch runs. The
		// update branches call setters on these locals and then writeToDisk on alertConfig, and
		// the rendering further down reads the same locals, so a save and its redisplay use the
		// same objects.
		AlertConfigSMTPServerDevice alertConfigSMTPServerDevice = 
				alertConfig.getNotificationDevices().getSMTPServerDevice();

		AlertConfigClickatellHTTPSMSServerDevice alertConfigClickatellHTTPSMSServerDevice = 
				alertConfig.getNotificationDevices().getClickatellHTTPSMSServerDevice();

		AlertConfigNotificationJobStartFailed alertConfigNotificationJobStartFailed =
				alertConfig.getNotificationConditions().getAlertConfigJobStartFailed();

		AlertConfigNotificationJobStartInfo alertConfigNotificationJobStartInfo =
				alertConfig.getNotificationConditions().getAlertConfigJobStartInfo();

		AlertConfigNotificationJobInternalError alertConfigNotificationJobInternalError =
				alertConfig.getNotificationConditions().getAlertConfigJobInternalError();

		AlertConfigNotificationPeriodicIntervalInfo alertConfigNotificationPeriodicIntervalInfo =
				alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalInfo();

		AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded alertConfigNotificationPeriodicSessionFailureRateExceeded =
				alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded();

		AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded alertConfigNotificationPeriodicAvResponseTimePerPageExceeded =
				alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded();

		AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded =
				alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded();

		AlertConfigNotificationJobEndInfo alertConfigNotificationJobEndInfo =
				alertConfig.getNotificationConditions().getAlertConfigJobEndInfo();

		AlertConfigNotificationJobEndSessionFailureRateExceeded alertConfigNotificationJobEndSessionFailureRateExceeded =
				alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded();

		AlertConfigNotificationJobEndAvResponseTimePerPageExceeded alertConfigNotificationJobEndAvResponseTimePerPageExceeded =
				alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded();

		AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded =
				alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded();


		// This is the agent preselected in the display, copy and delete lists at the bottom of the
		// page. The value -1 is mapped to -999 because -999 is the VALUE of the first option that
		// selectExecAgentId builds, so a request whose execAgentId reads as -1 preselects that
		// option.
		long selectedExecAgentId = request.getParameterAsLong("execAgentId");

		if ( selectedExecAgentId == -1 ) selectedExecAgentId = -999; // means "All Exec Agents"


		// Uses the same mapping for the agent that the Test links of the two device forms send
		// from. Each device form renders its own select named testNotificationExecAgentId with
		// this preselection, but only while that device reports itself ready.
		long selectedTestNotificationExecAgentId = request.getParameterAsLong("testNotificationExecAgentId");

		if ( selectedTestNotificationExecAgentId == -1 ) selectedTestNotificationExecAgentId = -999; // means "All Exec Agents"


		// The header must be written before the action branches, because the display, copy and
		// delete branches print inline calls to JavaScript functions that only the header defines.
		// Because it also runs before any update, its saved message follows from the action name
		// and the proxy port check alone, not from the outcome of writeToDisk.
		this.htmlHeader(request,response);



		// Chooses which of the seven branches below runs. They are separate if statements compared
		// case-insensitively, and because the seven names differ, at most one branch matches. An
		// unknown or empty action skips them all and just renders the page from the values on
		// disk.
		String action = request.getParameterString("action");


		if ( action.equalsIgnoreCase("updateGenericConfig" )) {

			// The radio pair posts 1 or 0. Any value other than 1 is stored as disabled, so a post
			// that lacks the field also turns alerts off by default.
			alertConfig.setAlertsEnabled( request.getParameterAsInt("alertsEnabled") == 1 );

			// The prefixes are stored as sent, without the trim applied to the device fields
			// below. Leading or trailing spaces are therefore kept, and they show up in the
			// read-only Prefix column of the conditions table, where the generic prefix is printed
			// in front of each type prefix.
			alertConfig.setGenericMessagePrefix( request.getParameterString("genericMessagePrefix") );

			alertConfig.setMessagePrefixInternalError( request.getParameterString("messagePrefixInternalError") );
			alertConfig.setMessagePrefixError( request.getParameterString("messagePrefixError") );
			alertConfig.setMessagePrefixLimitExceeded( request.getParameterString("messagePrefixLimitExceeded") );
			alertConfig.setMessagePrefixInfo( request.getParameterString("messagePrefixInfo") );
			alertConfig.setMessagePrefixCancelled( request.getParameterString("messagePrefixCancelled") );

			// This is the only save for the generic settings. The header has already printed its
			// saved message with the current time before this line runs.
			alertConfig.writeToDisk();

		}


		// The device's enable flag is a checkbox with VALUE 1. A browser leaves an unticked box
		// out of the post, so comparing with 1 stores the device as disabled whatever the
		// parameter lookup returns for a missing name.
		if ( action.equalsIgnoreCase("updateSMTPServerDevice" )) {

			alertConfigSMTPServerDevice.setDeviceEnabled( request.getParameterAsInt("deviceEnabled") == 1 );

			// Every device field is trimmed before it is stored, the password included.
			// Surrounding spaces therefore never become part of a stored server name, address list
			// or credential.
			alertConfigSMTPServerDevice.setSMTPServerIPorDNSname( request.getParameterString("smtpServerIPorDNSname").trim() );
			alertConfigSMTPServerDevice.setSMTPServerAuthUsername( request.getParameterString("smtpServerAuthUsername").trim() );
			alertConfigSMTPServerDevice.setSMTPServerAuthPassword( request.getParameterString("smtpServerAuthPassword").trim() );
			alertConfigSMTPServerDevice.setFromEmailAddress( request.getParameterString("fromEmailAddress").trim() );
			alertConfigSMTPServerDevice.setToEmailAddresses( request.getParameterString("toEmailAddresses").trim() );
			alertConfigSMTPServerDevice.setCcEmailAddresses( request.getParameterString("ccEmailAddresses").trim() );
			alertConfigSMTPServerDevice.setBccEmailAddresses( request.getParameterString("bccEmailAddresses").trim() );

			alertConfig.writeToDisk();

		}


		// When the proxy field holds a port token that is not a number, the whole Clickatell
		// update is skipped, including the username, password and mobile numbers. htmlHeader runs
		// the same check to print the not-saved message, and the form then shows the values from
		// disk again, so the user's other edits in that form are lost and must be re-entered.
		if ( action.equalsIgnoreCase("updateClickatellServerDevice" ) && this.httpProxyPortValid(request) ) {

			alertConfigClickatellHTTPSMSServerDevice.setDeviceEnabled( request.getParameterAsInt("deviceEnabled") == 1 );

			alertConfigClickatellHTTPSMSServerDevice.setClickatellUsername( request.getParameterString("clickatellUsername").trim() );
			alertConfigClickatellHTTPSMSServerDevice.setClickatellPassword( request.getParameterString("clickatellPassword").trim() );
			alertConfigClickatellHTTPSMSServerDevice.setClickatellApiId( request.getParameterString("clickatellApiId").trim() );
			// The numbers go through the device class's own parser before they are stored. The
			// form below shows the stored result, so after a save the user sees the adjusted list
			// rather than exactly what was typed.
			alertConfigClickatellHTTPSMSServerDevice.setMobileNumbers(
					AlertConfigClickatellHTTPSMSServerDevice.parseAndAdjustMobileNumbersToString(
							request.getParameterString("mobileNumbers") ));


			// The field is split on space, colon and semicolon. As a result 'gw:3128', 'gw 3128'
			// and 'gw;3128' all give host gw and port 3128. Any token after the second is ignored,
			// so 'gw:3128:x' behaves like 'gw:3128'.
			String httpProxyHostAndPortStr = request.getParameterString("httpProxyHostAndPort").trim();

			// These defaults stand when tokens are missing. An empty field leaves host null and
			// port -1, and a host with no port token leaves port at -1.
			String host = null;
			int port = -1;

			StringTokenizer st = new StringTokenizer(httpProxyHostAndPortStr, " :;");
			if (st.hasMoreTokens()) host = st.nextToken();
			if (st.hasMoreTokens()) {
				try {
					// A failed parse is swallowed and leaves port at -1. Integer.valueOf rejects
					// the same strings as the parseInt call in httpProxyPortValid, which has
					// already let this branch run only when the port token parses, so here the
					// catch is not reached for that token.
					port = Integer.valueOf(st.nextToken());
				} catch (Exception e) {}
			}

			// an empty field: no proxy
			alertConfigClickatellHTTPSMSServerDevice.setHttpProxyHost(host);

			// Only a port from 0 to 65535 is stored; any other value leaves the stored port
			// unchanged. For example, 'gw:70000' passes httpProxyPortValid because 70000 parses,
			// so the host becomes gw and the old port stays. 'gw' alone and 'gw:-1' also keep the
			// old port.
			if ( port >= 0 && port < 65536 )
				alertConfigClickatellHTTPSMSServerDevice.setHttpProxyPort(port);


			// The proxy credentials are taken from their own fields, independent of the host and
			// port text. They are trimmed like the other device values.
			alertConfigClickatellHTTPSMSServerDevice.setHttpProxyAuthUsername( request.getParameterString("httpProxyAuthUsername").trim() );
			alertConfigClickatellHTTPSMSServerDevice.setHttpProxyAuthPassword( request.getParameterString("httpProxyAuthPassword").trim() );


			// This save happens only when the proxy port check passed. Otherwise none of the
			// setters above ran and the file is left as it was.
			alertConfig.writeToDisk();

		}


		// The conditions form posts every condition field at once, so each setter below runs on
		// each save. A checkbox left unticked therefore switches its condition off rather than
		// keeping its earlier state.
		if ( action.equalsIgnoreCase("updateAlertConditions") ) {


			alertConfigNotificationJobStartFailed.setNotificationEnabled(
					request.getParameterAsInt("jobStartFailedEnabled") == 1 );

			alertConfigNotificationJobStartFailed.setMessagePrefix( request.getParameterString("jobStartFailedMessagePrefix") );


			alertConfigNotificationJobStartInfo.setNotificationEnabled(
					request.getParameterAsInt("jobStartInfoEnabled") == 1 );

			alertConfigNotificationJobStartInfo.setMessagePrefix( request.getParameterString("jobStartInfoMessagePrefix") );


			alertConfigNotificationJobInternalError.setNotificationEnabled(
					request.getParameterAsInt("jobInternalErrorEnabled") == 1 );

			alertConfigNotificationJobInternalError.setMessagePrefix( request.getParameterString("jobInternalErrorMessagePrefix") );


			// The interval is stored on the condition set, not on one condition, and the page
			// shows it as the heading of the four periodic conditions. The posted value is one of
			// the minute counts from selectIntervalMinutes; for example, the 2 hours option posts
			// 120.
			alertConfig.getNotificationConditions().setPeriodicIntervalMinutes(
					request.getParameterAsInt("periodicIntervalMinutes") );


			// The periodic info condition has only an enable flag and a prefix. Its type is shown
			// read-only further down, like the start and internal-error rows.
			alertConfigNotificationPeriodicIntervalInfo.setNotificationEnabled(
					request.getParameterAsInt("intervalInfoEnabled") == 1 );

			alertConfigNotificationPeriodicIntervalInfo.setMessagePrefix( request.getParameterString("intervalInfoMessagePrefix") );


			alertConfigNotificationPeriodicSessionFailureRateExceeded.setNotificationEnabled(
					request.getParameterAsInt("intervalSessionFailureRateExceededEnabled") == 1 );

			// The limit is a whole percent from 0 to 99, the range offered by selectPercent for
			// this field.
			alertConfigNotificationPeriodicSessionFailureRateExceeded.setSessionFailureRateLimit(
					request.getParameterAsInt("intervalSessionFailureRateExceededLimit"));


			// The notification type comes from the list built by selectNotificationType. A post
			// made through this form therefore carries 1, 5 or 10.
			alertConfigNotificationPeriodicSessionFailureRateExceeded.setNotificationType(
					request.getParameterAsInt("intervalSessionFailureRateExceededNotificationType") );


			alertConfigNotificationPeriodicSessionFailureRateExceeded.setMessagePrefix(
					request.getParameterString("intervalSessionFailureRateExceededMessagePrefix") );


			// Periodic threshold conditions also keep a cancel prefix, used for the notification
			// released when the measurement later falls below the threshold, as the footnote under
			// the table says. The job-end threshold conditions set below have no cancel field.
			alertConfigNotificationPeriodicSessionFailureRateExceeded.setCancelMessagePrefix(
					request.getParameterString("intervalSessionFailureRateExceededCancelMessagePrefix") );					




			alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.setNotificationEnabled(
					request.getParameterAsInt("intervalAvResponseTimePerPageExceededEnabled") == 1 );

			// The limit is a whole number of seconds from the selectAlertLevelSeconds list; for
			// example, the 5 minutes option posts 300. It is read as an int, while the select
			// helper compares the stored limit as a float when it rebuilds the list.
			alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.setAvResponseTimePerPageLimit(
					request.getParameterAsInt("intervalAvResponseTimePerPageExceededLimit"));


			alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.setNotificationType(
					request.getParameterAsInt("intervalAvResponseTimePerPageExceededNotificationType") );


			alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.setMessagePrefix(
					request.getParameterString("intervalAvResponseTimePerPageExceededMessagePrefix") );


			alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.setCancelMessagePrefix(
					request.getParameterString("intervalAvResponseTimePerPageExceededCancelMessagePrefix") );								





			alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.setNotificationEnabled(
					request.getParameterAsInt("intervalAvResponseTimeOfSlowestPageExceededEnabled") == 1 );

			// This condition follows the same pattern as the per-page one: enable flag, limit in
			// seconds, type, prefix and cancel prefix. Only the field names differ.
			alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.setAvResponseTimeOfSlowestPageLimit(
					request.getParameterAsInt("intervalAvResponseTimeOfSlowestPageExceededLimit"));


			alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.setNotificationType(
					request.getParameterAsInt("intervalAvResponseTimeOfSlowestPageExceededNotificationType") );


			alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.setMessagePrefix(
					request.getParameterString("intervalAvResponseTimeOfSlowestPageExceededMessagePrefix") );


			alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.setCancelMessagePrefix(
					request.getParameterString("intervalAvResponseTimeOfSlowestPageExceededCancelMessagePrefix") );								



			// The job-end conditions mirror the job-start and periodic ones, but each is checked
			// once at the end of a job. For that reason their threshold rows carry no footnote
			// mark and no cancel prefix.
			alertConfigNotificationJobEndInfo.setNotificationEnabled(
					request.getParameterAsInt("jobEndInfoEnabled") == 1 );

			alertConfigNotificationJobEndInfo.setMessagePrefix( request.getParameterString("jobEndInfoMessagePrefix") );


			alertConfigNotificationJobEndSessionFailureRateExceeded.setNotificationEnabled(
					request.getParameterAsInt("jobEndSessionFailureRateExceededEnabled") == 1 );

			// The limit uses the same 0 to 99 percent list as the periodic session failure
			// condition, but it is stored on the separate job-end object.
			alertConfigNotificationJobEndSessionFailureRateExceeded.setSessionFailureRateLimit(
					request.getParameterAsInt("jobEndSessionFailureRateExceededLimit"));


			alertConfigNotificationJobEndSessionFailureRateExceeded.setNotificationType(
					request.getParameterAsInt("jobEndSessionFailureRateExceededNotificationType") );


			alertConfigNotificationJobEndSessionFailureRateExceeded.setMessagePrefix(
					request.getParameterString("jobEndSessionFailureRateExceededMessagePrefix") );							



			alertConfigNotificationJobEndAvResponseTimePerPageExceeded.setNotificationEnabled(
					request.getParameterAsInt("jobEndAvResponseTimePerPageExceededEnabled") == 1 );

			alertConfigNotificationJobEndAvResponseTimePerPageExceeded.setAvResponseTimePerPageLimit(
					request.getParameterAsInt("jobEndAvResponseTimePerPageExceededLimit"));


			alertConfigNotificationJobEndAvResponseTimePerPageExceeded.setNotificationType(
					request.getParameterAsInt("jobEndAvResponseTimePerPageExceededNotificationType") );


			alertConfigNotificationJobEndAvResponseTimePerPageExceeded.setMessagePrefix(
					request.getParameterString("jobEndAvResponseTimePerPageExceededMessagePrefix") );							



			alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.setNotificationEnabled(
					request.getParameterAsInt("jobEndAvResponseTimeOfSlowestPageExceededEnabled") == 1 );

			alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.setAvResponseTimeOfSlowestPageLimit(
					request.getParameterAsInt("jobEndAvResponseTimeOfSlowestPageExceededLimit"));


			alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.setNotificationType(
					request.getParameterAsInt("jobEndAvResponseTimeOfSlowestPageExceededNotificationType") );


			alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.setMessagePrefix(
					request.getParameterString("jobEndAvResponseTimeOfSlowestPageExceededMessagePrefix") );	



			// One save covers all condition changes from this post. The interval minutes set on
			// the condition set are included, because they belong to the same alertConfig.
			alertConfig.writeToDisk();

		}



		// This branch and the next two leave the configuration alone. They print a script that
		// calls a popup function from the header with the chosen agent id. The id is read again
		// from the raw parameter, so a -1 would be passed on as is rather than as the -999 mapped
		// above.
		if ( action.equalsIgnoreCase("displayExecAgentAlertConfiguration") ) {

			long selectedExecAgentIdForConfDisplay = request.getParameterAsLong("execAgentId");

			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			// The long is placed inside quotes as a JavaScript string argument. For example, id 42
			// prints PopupWindowAlertConfigurationDisplayExecAgentConf('42');, and the header's
			// function appends it to the popup URL as execAgentId=42.
			response.println("PopupWindowAlertConfigurationDisplayExecAgentConf('"+selectedExecAgentIdForConfDisplay+"');");
			response.println("// -->");
			response.println("</script>");

		}



		// This page only opens the copy popup for the selected agent. Selecting the first option
		// sends -999, the id that selectExecAgentId uses for all agents.
		if ( action.equalsIgnoreCase("copyAlertConfigurationToExecAgent") ) {

			long selectedExecAgentIdForConfCopy = request.getParameterAsLong("execAgentId");

			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("PopupWindowAlertConfigurationCopyToExecAgentConf('"+selectedExecAgentIdForConfCopy+"');");
			response.println("// -->");
			response.println("</script>");			

		}



		// Like the display and copy branches, this one just opens the delete popup with the chosen
		// id. The popup is opened when the response loads, right after the header.
		if ( action.equalsIgnoreCase("deleteAlertConfigurationOnExecAgent") ) {

			long selectedExecAgentIdForConfDeletion = request.getParameterAsLong("execAgentId");

			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("PopupWindowAlertConfigurationDeleteExecAgentConf('"+selectedExecAgentIdForConfDeletion+"');");
			response.println("// -->");
			response.println("</script>");			

		}




		// This is the generic settings form. Every form on this page posts to the current request
		// URL with a hidden action, so the submitted values come back to this weblet and reach
		// exactly one of the branches above.
		response.println("<FORM style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateGenericConfig\">");

		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>");
		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");

		response.println("<TR>");

		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2><TR>");
		response.println("<TD NOWRAP><B>Default Setting:</B></TD>");
		// The radio pair marks the active default with checked. The label of the selected option
		// is colored by enaDisColor, green for enabled and red for disabled, and the other label
		// stays plain.
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"alertsEnabled\" VALUE=\"1\"" + this.checked(alertConfig.alertsEnabled()) + "></TD>");		
		// Worked example with alerts enabled: this call is enaDisColor("Enabled", true, true) and
		// yields bold green text. The Disabled label below gets ("Disabled", true, false) and
		// stays plain.
		response.println("<TD NOWRAP>Alerts are "+this.enaDisColor("Enabled" , alertConfig.alertsEnabled(), alertConfig.alertsEnabled())+" by default&nbsp;&nbsp;</TD>");				
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"alertsEnabled\" VALUE=\"0\"" + this.checked(!alertConfig.alertsEnabled()) + "></TD>");		
		response.println("<TD NOWRAP>Alerts are "+this.enaDisColor("Disabled" , alertConfig.alertsEnabled(), !alertConfig.alertsEnabled())+" by default&nbsp;&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");

		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP style=\"padding-top:1px\"><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1>");

		response.println("<TR>");

		response.println("<TD NOWRAP><B>Generic Message Prefix:</B>&nbsp;</TD>");		
		// Each stored prefix is passed through Lib.toHtmlText before it goes into the VALUE
		// attribute, like the other stored strings this page writes into markup.
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"genericMessagePrefix\" VALUE=\"" + Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) + "\" SIZE=\"25\"></TD>");		

		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Message Prefix for Internal Errors:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"messagePrefixInternalError\" VALUE=\"" + Lib.toHtmlText(alertConfig.getMessagePrefixInternalError()) + "\" SIZE=\"25\"></TD>");

		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>Message Prefix for Measured Errors:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"messagePrefixError\" VALUE=\"" + Lib.toHtmlText(alertConfig.getMessagePrefixError()) + "\" SIZE=\"25\"></TD>");		

		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Message Prefix for Exceeded Limits:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"messagePrefixLimitExceeded\" VALUE=\"" + Lib.toHtmlText(alertConfig.getMessagePrefixLimitExceeded()) + "\" SIZE=\"25\"></TD>");

		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>Message Prefix for Information Messages:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"messagePrefixInfo\" VALUE=\"" + Lib.toHtmlText(alertConfig.getMessagePrefixInfo()) + "\" SIZE=\"25\"></TD>");			

		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Message Prefix for Cancelled Alerts:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"messagePrefixCancelled\" VALUE=\"" + Lib.toHtmlText(alertConfig.getMessagePrefixCancelled()) + "\" SIZE=\"25\"></TD>");

		response.println("</TR>");

		response.println("</TABLE></TD>");

		response.println("</TR>");



		response.println("</TABLE></TD>");

		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");

		response.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD>");

		response.println("</TR>");

		response.println("</TABLE>");

		response.println("</FORM>");


		response.println("<BR>");
		response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		// 1. column + editable cells

		response.println("<TD NOWRAP>");

		// The form name matters: the header's PopupWindowAlertConfigurationTestSMTP reads
		// document.smtpAlertDeviceForm.testNotificationExecAgentId to pick the agent that sends
		// the test. Renaming the form or the select breaks the Test link.
		response.println("<FORM NAME=\"smtpAlertDeviceForm\" style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateSMTPServerDevice\">");

		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>");
		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">");

		response.println("<TR BGCOLOR=\"#FC8686\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackgroundAlert.gif)\">");
		response.println("<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		// Both device forms use the field name deviceEnabled. They are separate forms, so a post
		// carries only the flag of the form that was submitted, and only that device's branch
		// reads it.
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"deviceEnabled\" VALUE=\"1\"" + this.checked(alertConfigSMTPServerDevice.deviceEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;<B>Send Email Alerts to SMTP Server</B>"+"</TD>");

		// The test controls appear only while the device reports itself ready. Without them the
		// agent select is missing too, so the Test link, which reads that select, is left out as
		// well.
		if ( alertConfigSMTPServerDevice.deviceIsReady() ) {

			response.println("<TD NOWRAP class=\"smallFormText\">"+"&nbsp;&nbsp;&nbsp;Test Connection from&nbsp;"+"</TD>");
			response.println("<TD NOWRAP class=\"smallFormText\">"+this.selectExecAgentId("testNotificationExecAgentId", selectedTestNotificationExecAgentId)+"</TD>");
			response.println("<TD NOWRAP class=\"smallFormText\">"+"&nbsp;<A HREF=\"javascript:PopupWindowAlertConfigurationTestSMTP()\" class=\"smallFormText\" TITLE=\"Send a Test Message\">Test</A>&nbsp;"+"</TD>");

		}


		response.println("</TR></TABLE></TD>");

		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;SMTP Server (IP Address or DNS Name)&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"smtpServerIPorDNSname\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getSMTPServerIPorDNSname()) + "\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;SMTP Server Auth. Username&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"smtpServerAuthUsername\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getSMTPServerAuthUsername()) + "\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;SMTP Server Auth. Password&nbsp;"+"</TD>");
		// The stored password is written back into a password input. Saving the form without
		// touching it therefore posts the same value again, trimmed, and keeps the password.
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"PASSWORD\" class=\"smallFormText\" NAME=\"smtpServerAuthPassword\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getSMTPSServerAuthPassword()) + "\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;From Email Address&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"fromEmailAddress\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getFromEmailAddress()) + "\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;To Email Addresses&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"toEmailAddresses\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getToEmailAddresses()) + "\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Cc Email Addresses&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"ccEmailAddresses\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getCcEmailAddresses()) + "\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Bcc Email Addresses&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"bccEmailAddresses\" VALUE=\"" + Lib.toHtmlText(alertConfigSMTPServerDevice.getBccEmailAddresses()) + "\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");

		// This closes the bordered field table. The Save button sits in a cell beside it, aligned
		// to the bottom, as in the other forms on the page.
		response.println("</TABLE></TD>");

		response.println("<TD NOWRAP>"+"&nbsp;&nbsp;&nbsp;&nbsp;"+"</TD>");		

		response.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD>");

		response.println("</TR>");

		response.println("</TABLE>");

		response.println("</FORM>");

		response.println("</TD>");

		// 2. column


		response.println("<TD NOWRAP>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0>"+"</TD>");


		// 3. column

		response.println("<TD NOWRAP>");

		// The header's PopupWindowAlertConfigurationTestClickatell reads
		// document.clickatellAlertDeviceForm.testNotificationExecAgentId, so this form name and
		// the select name inside it must stay as they are.
		response.println("<FORM NAME=\"clickatellAlertDeviceForm\" style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateClickatellServerDevice\">");

		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>");
		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">");

		response.println("<TR BGCOLOR=\"#FC8686\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackgroundAlert.gif)\">");
		response.println("<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"deviceEnabled\" VALUE=\"1\"" + this.checked(alertConfigClickatellHTTPSMSServerDevice.deviceEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;<B>Send SMS Alerts to Clickatell HTTP Gateway</B>"+"</TD>");

		// Same readiness rule as the SMTP form: no test select and no Test link until the device
		// is ready.
		if ( alertConfigClickatellHTTPSMSServerDevice.deviceIsReady() ) {

			response.println("<TD NOWRAP class=\"smallFormText\">"+"&nbsp;&nbsp;&nbsp;Test Connection from&nbsp;"+"</TD>");
			response.println("<TD NOWRAP class=\"smallFormText\">"+this.selectExecAgentId("testNotificationExecAgentId", selectedTestNotificationExecAgentId)+"</TD>");
			response.println("<TD NOWRAP class=\"smallFormText\">"+"&nbsp;<A HREF=\"javascript:PopupWindowAlertConfigurationTestClickatell()\" class=\"smallFormText\" TITLE=\"Send a Test Message\">Test</A>&nbsp;"+"</TD>");

		}

		response.println("</TR></TABLE></TD>");

		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Clickatell Username&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"clickatellUsername\" VALUE=\"" + Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getClickatellUsername()) + "\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Clickatell Password&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"PASSWORD\" class=\"smallFormText\" NAME=\"clickatellPassword\" VALUE=\"" + Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getClickatellPassword()) + "\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Clickatell API ID&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"clickatellApiId\" VALUE=\"" + Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getClickatellApiId()) + "\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;To Mobile Numbers&nbsp;"+"</TD>");
		// This shows the stored numbers after the device class's parser has adjusted them on the
		// last save. When the form is posted again, the list goes through the same parser once
		// more.
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"mobileNumbers\" VALUE=\"" + Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getMobileNumbers()) + "\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Outbound HTTP Proxy Host <B>:</B> Port&nbsp;"+"</TD>");
		// The host and port are joined as host:port, the form the update branch splits apart
		// again. When the stored host is empty the field stays empty instead of showing a lone
		// port. A field like ':3128' would split into the single token 3128 and be stored as the
		// host.
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"httpProxyHostAndPort\" VALUE=\"" + 
				(alertConfigClickatellHTTPSMSServerDevice.getHttpProxyHost().length() == 0 ? "" :
				Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getHttpProxyHost()) + 
				":" + alertConfigClickatellHTTPSMSServerDevice.getHttpProxyPort()) +
				"\" SIZE=\"36\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Outbound HTTP Proxy Auth. Username&nbsp;"+"</TD>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"httpProxyAuthUsername\" VALUE=\"" +
				Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getHttpProxyAuthUsername()) +
				"\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP>"+"&nbsp;Outbound HTTP Proxy Auth. Password&nbsp;"+"</TD>");
		// Like the other passwords, the proxy password is echoed into a password input, so an
		// untouched field saves the same value again.
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"PASSWORD\" class=\"smallFormText\" NAME=\"httpProxyAuthPassword\" VALUE=\"" + Lib.toHtmlText(alertConfigClickatellHTTPSMSServerDevice.getHttpProxyAuthPassword()) + "\" SIZE=\"25\">"+"</TD>");		
		response.println("</TR>");


		response.println("</TABLE></TD>");

		response.println("<TD NOWRAP>"+"&nbsp;&nbsp;&nbsp;&nbsp;"+"</TD>");		

		response.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD>");

		response.println("</TR>");

		response.println("</TABLE>");

		response.println("</FORM>");

		response.println("</TD>");




		// This closes the two-column layout that holds the SMTP form on the left and the
		// Clickatell form on the right, separated by a 40 pixel spacer cell.
		response.println("</TR></TABLE>");


		response.println("<BR>");


		// conditions for sending an alert message


		response.println("<FORM style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		// This is the conditions form. Its single Save posts every condition on the page, which is
		// why the updateAlertConditions branch sets every condition unconditionally.
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateAlertConditions\">");


		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0 style=\"margin-bottom:10px\">");
		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 style=\"border-width: 1px; border-color:#000000; border-style: solid;\">");

		response.println("<TR>");

		// The heading cell also holds the link to the message headline popup, defined in the
		// header. That popup is a separate weblet and is not saved by this form.
		response.println("<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" NOWRAP HEIGHT=22>"+
				"&nbsp;<B>Alert Conditions: Send Notifications from Exec Agents</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
				"<A HREF=\"javascript:PopupWindowAlertConfigurationModifyMessageHeadlines()\" TITLE=\"Configure Message Headlines\"><B>Message Headlines</B></A>"+
				"</TD>");

		response.println("<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif);padding-left:3px\" NOWRAP><B>Prefix</B></TD>");
		response.println("<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif);padding-left:3px\" NOWRAP><B>Additional Message Prefix</B></TD>");

		response.println("</TR>");

		response.println("<TR>");

		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobStartFailedEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobStartFailed.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;If a Job cannot be started"+"</TD>");
		response.println("</TR></TABLE></TD>");

		// Fixed-type conditions show their prefix read-only: the generic prefix followed by the
		// text notificationTypeToMessagePrefix returns for the condition's own type. Only the
		// additional prefix in the next cell is editable, and this form never sets the type of
		// these conditions.
		response.println("<TD NOWRAP class=\"smallFormText\">" + 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationJobStartFailed.getNotificationType())) +
				"&nbsp;&nbsp;</TD>");

		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobStartFailedMessagePrefix\" VALUE=\"" +
				Lib.toHtmlText(alertConfigNotificationJobStartFailed.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobStartInfoEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobStartInfo.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;At the Start of a Job"+"</TD>");
		response.println("</TR></TABLE></TD>");

		response.println("<TD NOWRAP class=\"smallFormText\">" + 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationJobStartInfo.getNotificationType())) +
				"&nbsp;&nbsp;</TD>");

		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobStartInfoMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationJobStartInfo.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobInternalErrorEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobInternalError.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;If an Internal Error occurs during the Execution of a Job"+"</TD>");
		response.println("</TR></TABLE></TD>");

		response.println("<TD NOWRAP class=\"smallFormText\">" + 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationJobInternalError.getNotificationType())) +
				"&nbsp;&nbsp;</TD>");

		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobInternalErrorMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationJobInternalError.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");




		response.println("<TR>");
		// This cell spans five rows: the interval heading plus the four periodic conditions. Its
		// inner table has five matching rows, so the prefix cells in the rows printed below line
		// up with the right condition.
		response.println("<TD ROWSPAN=5 NOWRAP style=\"padding-left:10px\"><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">");

		response.println("<TR BGCOLOR=\"#CCCCCC\">");

		// The interval select posts periodicIntervalMinutes. It preselects the stored value only
		// when that value is one of the minute counts that selectIntervalMinutes offers.
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP>"+ "&nbsp;During the Execution of a Job in Periodically Intervals of&nbsp;&nbsp;" +"</TD>"+
				"<TD NOWRAP>"+this.selectIntervalMinutes("periodicIntervalMinutes", alertConfig.getNotificationConditions().getPeriodicIntervalMinutes())+"</TD>"+
				"</TR></TABLE></TD>");

		response.println("</TR>");

		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		response.println("<TD NOWRAP>"+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"intervalInfoEnabled\" VALUE=\"1\"" + 
				this.checked(alertConfigNotificationPeriodicIntervalInfo.notificationEnabled()) + ">" +"</TD>");		

		response.println("<TD NOWRAP>&nbsp;At Every Interval</TD>");

		response.println("</TR></TABLE></TD></TR>");

		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		response.println("<TD NOWRAP>"+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"intervalSessionFailureRateExceededEnabled\" VALUE=\"1\"" +  
				this.checked(alertConfigNotificationPeriodicSessionFailureRateExceeded.notificationEnabled()) + ">" +"</TD>");		

		response.println("<TD NOWRAP>"+ "&nbsp;If the Session Failure Rate is greater than&nbsp;&nbsp;" +"</TD>");

		// The footnote mark after each periodic threshold points to the explanation printed under
		// the table.
		response.println("<TD NOWRAP>"+this.selectPercent("intervalSessionFailureRateExceededLimit", alertConfigNotificationPeriodicSessionFailureRateExceeded.getSessionFailureRateLimit())+"</TD>");

		response.println("<TD NOWRAP>"+"&nbsp;&sup1;"+"</TD>");

		response.println("</TR></TABLE></TD></TR>");



		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		response.println("<TD NOWRAP>"+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"intervalAvResponseTimePerPageExceededEnabled\" VALUE=\"1\"" + 
				this.checked(alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.notificationEnabled()) + ">" +"</TD>");		

		response.println("<TD NOWRAP>"+ "&nbsp;If the Average Response Time per Page is greater than&nbsp;&nbsp;" +"</TD>");

		response.println("<TD NOWRAP>"+this.selectAlertLevelSeconds("intervalAvResponseTimePerPageExceededLimit", 
				alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.getAvResponseTimePerPageLimit())+"</TD>");

		response.println("<TD NOWRAP>"+"&nbsp;&sup1;"+"</TD>");

		response.println("</TR></TABLE></TD></TR>");



		response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");

		response.println("<TD NOWRAP>"+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"intervalAvResponseTimeOfSlowestPageExceededEnabled\" VALUE=\"1\"" +  
				this.checked(alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.notificationEnabled()) + ">"+"</TD>");		

		response.println("<TD NOWRAP>"+ "&nbsp;If the Average Response Time of the Slowest Page is greater than&nbsp;&nbsp;" +"</TD>");

		// The slowest-page row has extra right padding and a wider footnote cell than the per-page
		// row above it, but otherwise it is built the same way.
		response.println("<TD NOWRAP style=\"padding-right:4px\">"+this.selectAlertLevelSeconds("intervalAvResponseTimeOfSlowestPageExceededLimit", 
				alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.getAvResponseTimeOfSlowestPageLimit())+"</TD>");

		response.println("<TD NOWRAP>"+"&nbsp;&sup1;&nbsp;&nbsp;"+"</TD>");

		response.println("</TR></TABLE></TD></TR>");

		response.println("</TABLE></TD>");


		// These two spacer cells fill the Prefix and Additional Message Prefix columns beside the
		// interval heading, the first of the five rows spanned by the left cell.
		response.println("<TD NOWRAP>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=22>"+"</TD>");
		response.println("<TD NOWRAP>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=22>"+"</TD>");

		response.println("</TR>");


		// The rows printed from here to the job-end rows supply only the two right-hand columns.
		// In order they match At Every Interval, the failure rate, the per-page time and the
		// slowest-page time in the spanned cell.
		response.println("<TR>"+
				"<TD NOWRAP class=\"smallFormText\">" + 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationPeriodicIntervalInfo.getNotificationType())) +
				"</TD>"+
				"<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalInfoMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationPeriodicIntervalInfo.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>"+
				"</TR>");

		// For threshold conditions the type is chosen here with selectNotificationType. The cancel
		// prefix shown beside it comes from getCancelNotificationType, which this form never sets,
		// so only the cancel prefix text is editable.
		response.println("<TR>"+
				"<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP class=\"smallFormText\">"+ 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				"</TD>"+
				"<TD NOWRAP>"+ this.selectNotificationType(alertConfig, "intervalSessionFailureRateExceededNotificationType", 
						alertConfigNotificationPeriodicSessionFailureRateExceeded.getNotificationType()) +"</TD>"+
				"</TR></TABLE>"+
				"</TD>"+
				"<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalSessionFailureRateExceededMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationPeriodicSessionFailureRateExceeded.getMessagePrefix()) + "\" SIZE=\"25\">"+
				"<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;" +
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationPeriodicSessionFailureRateExceeded.getCancelNotificationType())) +
				"</TD>"+
				"<TD NOWRAP style=\"padding-right:5px\">"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalSessionFailureRateExceededCancelMessagePrefix\" VALUE=\"" +
				Lib.toHtmlText(alertConfigNotificationPeriodicSessionFailureRateExceeded.getCancelMessagePrefix()) +
				"\" SIZE=\"18\">"+
				"</TD>"+
				"</TR></TABLE>"+
				"</TD>"+
				"</TR>");

		// This row has the same structure as the session failure row: type select, message prefix,
		// and a read-only cancel type prefix followed by an editable cancel prefix.
		response.println("<TR>"+
				"<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP class=\"smallFormText\">"+ 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				"</TD>"+
				"<TD NOWRAP>" + this.selectNotificationType(alertConfig, "intervalAvResponseTimePerPageExceededNotificationType", 
						alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.getNotificationType()) +"</TD>"+
				"</TR></TABLE>"+
				"</TD>"+
				"<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimePerPageExceededMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.getMessagePrefix()) + "\" SIZE=\"25\">"+
				"<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;" +
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.getCancelNotificationType())) +
				"</TD>"+
				"<TD NOWRAP style=\"padding-right:5px\">"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimePerPageExceededCancelMessagePrefix\" VALUE=\"" +
				Lib.toHtmlText(alertConfigNotificationPeriodicAvResponseTimePerPageExceeded.getCancelMessagePrefix()) +
				"\" SIZE=\"18\">"+
				"</TD>"+				
				"</TR></TABLE>"+
				"</TD>"+
				"</TR>");

		// This last row of the spanned block belongs to the slowest-page condition; after it the
		// table returns to normal three-column rows.
		response.println("<TR>"+
				"<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP class=\"smallFormText\">"+ 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				"</TD>"+
				"<TD NOWRAP>" + this.selectNotificationType(alertConfig, "intervalAvResponseTimeOfSlowestPageExceededNotificationType", 
						alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.getNotificationType()) +"</TD>"+
				"</TR></TABLE>"+
				"</TD>"+
				"<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimeOfSlowestPageExceededMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.getMessagePrefix()) + "\" SIZE=\"25\">"+
				"<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;" + 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.getCancelNotificationType())) +
				"</TD>"+
				"<TD NOWRAP style=\"padding-right:5px\">"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"intervalAvResponseTimeOfSlowestPageExceededCancelMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationPeriodicAvResponseTimeOfSlowestPageExceeded.getCancelMessagePrefix()) +
				"\" SIZE=\"18\">"+
				"</TD>"+				
				"</TR></TABLE>"+
				"</TD>"+
				"</TR>");

		// The job-end info row is back in the normal three-column layout, with its type shown
		// read-only like the job-start rows.
		response.println("<TR>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobEndInfoEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobEndInfo.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;At the End of a Job"+"</TD>");
		response.println("</TR></TABLE></TD>");

		response.println("<TD NOWRAP class=\"smallFormText\">"+Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) + 
				Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(alertConfigNotificationJobEndInfo.getNotificationType()))+"&nbsp;&nbsp;</TD>");

		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndInfoMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationJobEndInfo.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobEndSessionFailureRateExceededEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobEndSessionFailureRateExceeded.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;At the End of a Job: if the Session Failure Rate is greater than&nbsp;&nbsp;"+"</TD>");
		// The same 0 to 99 percent list as the periodic failure condition is used here, but there
		// is no footnote mark, since this check runs once at job end.
		response.println("<TD NOWRAP>"+this.selectPercent("jobEndSessionFailureRateExceededLimit", alertConfigNotificationJobEndSessionFailureRateExceeded.getSessionFailureRateLimit())+"</TD>");
		response.println("</TR></TABLE></TD>");

		// The job-end threshold rows put the type select in the Prefix column. Their prefix input
		// sits in the last column, where no cancel field follows.
		response.println("<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP class=\"smallFormText\">"+ 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				"</TD>"+
				"<TD NOWRAP>" + this.selectNotificationType(alertConfig, "jobEndSessionFailureRateExceededNotificationType", 
						alertConfigNotificationJobEndSessionFailureRateExceeded.getNotificationType()) +"</TD>"+
				"</TR></TABLE>"+
				"</TD>");

		response.println("<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndSessionFailureRateExceededMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationJobEndSessionFailureRateExceeded.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");


		response.println("<TR>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobEndAvResponseTimePerPageExceededEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobEndAvResponseTimePerPageExceeded.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;At the End of a Job: if the Average Response Time per Page is greater than&nbsp;&nbsp;"+"</TD>");
		// This limit uses the same seconds list as the periodic per-page condition, posting a
		// whole number of seconds.
		response.println("<TD NOWRAP>"+this.selectAlertLevelSeconds("jobEndAvResponseTimePerPageExceededLimit", 
				alertConfigNotificationJobEndAvResponseTimePerPageExceeded.getAvResponseTimePerPageLimit())+"</TD>");
		response.println("</TR></TABLE></TD>");

		response.println("<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP class=\"smallFormText\">"+ 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				"</TD>"+
				"<TD NOWRAP>" + this.selectNotificationType(alertConfig, "jobEndAvResponseTimePerPageExceededNotificationType", 
						alertConfigNotificationJobEndAvResponseTimePerPageExceeded.getNotificationType()) +"</TD>"+
				"</TR></TABLE>"+
				"</TD>");

		response.println("<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndAvResponseTimePerPageExceededMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationJobEndAvResponseTimePerPageExceeded.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");		


		response.println("<TR>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>"+"<INPUT TYPE=\"CHECKBOX\" NAME=\"jobEndAvResponseTimeOfSlowestPageExceededEnabled\" VALUE=\"1\"" + this.checked(alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.notificationEnabled()) + ">"+"</TD>");		
		response.println("<TD NOWRAP>"+"&nbsp;At the End of a Job: if the Average Response Time of the Slowest Page is greater than&nbsp;&nbsp;"+"</TD>");
		response.println("<TD NOWRAP style=\"padding-right:10px\">"+this.selectAlertLevelSeconds("jobEndAvResponseTimeOfSlowestPageExceededLimit", 
				alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.getAvResponseTimeOfSlowestPageLimit())+"</TD>");
		response.println("</TR></TABLE></TD>");

		response.println("<TD NOWRAP>"+
				"<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>"+
				"<TD NOWRAP class=\"smallFormText\">"+ 
				Lib.toHtmlText(alertConfig.getGenericMessagePrefix()) +
				"</TD>"+
				"<TD NOWRAP>" + this.selectNotificationType(alertConfig, "jobEndAvResponseTimeOfSlowestPageExceededNotificationType", 
						alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.getNotificationType()) +"</TD>"+
				"</TR></TABLE>"+				
				"</TD>");

		response.println("<TD NOWRAP>"+
				"<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"jobEndAvResponseTimeOfSlowestPageExceededMessagePrefix\" VALUE=\"" + 
				Lib.toHtmlText(alertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded.getMessagePrefix()) + "\" SIZE=\"25\">"+"</TD>");

		response.println("</TR>");		


		response.println("</TABLE></TD>");


		response.println("<TD NOWRAP>"+"&nbsp;&nbsp;&nbsp;&nbsp;"+"</TD>");		

		response.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD>");

		response.println("</TR>");


		response.println("</TABLE>");		        	


		response.println("</FORM>");

		// The footnote belongs to the rows marked with the superscript one in the periodic block.
		// It describes how those conditions are evaluated and cancelled.
		response.println("&sup1;<SPAN class=\"smallFormText\"> = The values for periodically checked alert conditions are calculated from the measurements collected within <U>one</U> interval. Repeated alerts are suppressed. A cancel notification is released if the measurement is later less than the threshold.</SPAN><BR>");

		response.println("<HR SIZE=1>");


		response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
		response.println("<TD NOWRAP>");


		// ctrl buttons

		response.println("<FORM style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		// Each of the three agent forms posts its own action plus an execAgentId select. The
		// choice comes back through selectedExecAgentId, so after any of them the same agent stays
		// preselected in all three lists.
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayExecAgentAlertConfiguration\">");


		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>"); 
		response.println("<TR>");


		// field 1

		response.println("<TD NOWRAP>"+"<B>Display</B> Alert Configuration of&nbsp;"+"</TD>");


		// field 2

		response.println("<TD NOWRAP>"+selectExecAgentId("execAgentId", selectedExecAgentId)+"</TD>");		        	

		response.println("<TD NOWRAP>"+"&nbsp;"+"</TD>");		        	

		// field 3

		response.println("<TD NOWRAP>"+"<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Display\">"+"</TD>");		        	


		response.println("</TR>");
		response.println("</TABLE>");

		response.println("</FORM>");


		response.println("</TD>");
		response.println("<TD NOWRAP>"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+"</TD>");

		response.println("<TD NOWRAP>");

		// ctrl buttons

		response.println("<FORM style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		// The copy form has the same shape as the display form; only the action, the label and the
		// button text differ.
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"copyAlertConfigurationToExecAgent\">");


		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>"); 
		response.println("<TR>");


		// field 1

		response.println("<TD NOWRAP>"+"<B>Copy</B> local Alert Configuration to&nbsp;"+"</TD>");


		// field 2

		response.println("<TD NOWRAP>"+selectExecAgentId("execAgentId", selectedExecAgentId)+"</TD>");		        	

		response.println("<TD NOWRAP>"+"&nbsp;"+"</TD>");		        	

		// field 3

		response.println("<TD NOWRAP>"+"<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Copy\">"+"</TD>");		        	


		response.println("</TR>");
		response.println("</TABLE>");

		response.println("</FORM>");


		response.println("</TD>");

		response.println("<TD NOWRAP>"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+"</TD>");

		response.println("<TD NOWRAP>");

		// ctrl buttons

		response.println("<FORM style=\"display:inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
		// The delete form also posts execAgentId. The delete itself is left to the popup that the
		// matching branch above opens.
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"deleteAlertConfigurationOnExecAgent\">");


		response.println("<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>"); 
		response.println("<TR>");


		// field 1

		response.println("<TD NOWRAP>"+"<B>Delete</B> Alert Configuration on&nbsp;"+"</TD>");


		// field 2

		response.println("<TD NOWRAP>"+selectExecAgentId("execAgentId", selectedExecAgentId)+"</TD>");		        	

		response.println("<TD NOWRAP>"+"&nbsp;"+"</TD>");		        	

		// field 3

		response.println("<TD NOWRAP>"+"<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Delete\">"+"</TD>");		        	


		response.println("</TR>");
		response.println("</TABLE>");

		response.println("</FORM>");


		response.println("</TD>");


		response.println("</TR></TABLE>");



		// This closes the body and document that the header opened. It is reached on every
		// request, whichever branch ran.
		htmlFooter(response);


	}




	// Implement own



	private void htmlHeader (HttpRequest request,  HttpResponse response) throws IOException {

		// This is the status text printed after the page title. It stays empty for a plain load
		// and for the display, copy and delete actions.
		String saved = "";

		String action = request.getParameterString("action");


		if ( action.equalsIgnoreCase("updateGenericConfig" )) {

			// The time shown is when this response was built, not when the file was written. The
			// update branch runs only after the header has been printed.
			saved = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;Generic Alert Settings saved at " + ZoneTime.dateToShortString(false) + "</FONT>";

		}

		if ( action.equalsIgnoreCase("updateSMTPServerDevice" )) {

			saved = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;SMTP Server Settings saved at " + ZoneTime.dateToShortString(false) + "</FONT>";

		}

		if ( action.equalsIgnoreCase("updateClickatellServerDevice" )) {

			// This is the same check that gates the Clickatell branch in execute. Because of it,
			// the message reports a save exactly when that branch applied the values.
			if ( this.httpProxyPortValid(request) )
				saved = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;Clickatell Settings saved at " + ZoneTime.dateToShortString(false) + "</FONT>";
			else
				saved = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;Clickatell Settings not saved: invalid HTTP Proxy Port</FONT>";

		}

		if ( action.equalsIgnoreCase("updateAlertConditions" )) {

			saved = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;Alert Conditions saved at " + ZoneTime.dateToShortString(false) + "</FONT>";

		}


		response.println("<HTML>");

		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		// Zero as the expiry value tells the browser the page is already stale, so reloading shows
		// the configuration as it is now on disk.
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Alert Notifications</TITLE>");		
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");	
		response.println("</HEAD>");


		// The body markup comes from SssiGetHtmlBody with the link colors passed in. htmlFooter
		// later closes BODY and HTML.
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));



		response.println("<script type=\"text/javascript\">");


		response.println("<!--");
		// Brings the popup to the front each time the page loads, for example after a post or a
		// refresh.
		response.println("window.focus();");


		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAlertNotifications.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");


		response.println("");

		response.println("function PopupWindowClose() {");
		// Before closing, focus returns to the window that opened this popup, but only if that
		// window still exists.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");

		response.println("function PopupWindowAlertConfigurationTestSMTP() {");
		// The test URL carries the agent id read from the SMTP form's select at click time, so the
		// test uses the currently shown choice, not the last saved one.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationTestSMTPWeblet?testNotificationExecAgentId=\" + document.smtpAlertDeviceForm.testNotificationExecAgentId.value, \"AlertConfigurationTestSMTP\", \"width=800,height=600,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupWindowAlertConfigurationTestClickatell() {");
		// The Clickatell test opens in the window named AlertConfigurationTestSMTP, the same name
		// the SMTP test uses. Running one test therefore loads into the window of the other if it
		// is still open.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationTestClickatellWeblet?testNotificationExecAgentId=\" + document.clickatellAlertDeviceForm.testNotificationExecAgentId.value, \"AlertConfigurationTestSMTP\", \"width=800,height=600,resizable=yes,scrollbars=yes\");");
		response.println("}");


		response.println("function PopupWindowAlertConfigurationModifyMessageHeadlines() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationMessageHeadlineWeblet\", \"AlertConfigurationModifyMessageHeadlines\", \"width=1180,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");


		// These three functions are called by the inline scripts that execute prints for the agent
		// actions. Each one appends the id it receives to the URL of its popup weblet.
		response.println("function PopupWindowAlertConfigurationDisplayExecAgentConf(execAgentId) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationDisplayExecAgentConfWeblet?execAgentId=\" + execAgentId, \"AlertConfigurationDisplayExecAgentConf\", \"width=1100,height=720,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupWindowAlertConfigurationCopyToExecAgentConf(execAgentId) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationCopyConfToExecAgentWeblet?execAgentId=\" + execAgentId, \"AlertConfigurationCopyExecAgentConf\", \"width=800,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupWindowAlertConfigurationDeleteExecAgentConf(execAgentId) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationDeleteConfOnExecAgentWeblet?execAgentId=\" + execAgentId, \"AlertConfigurationDeleteExecAgentConf\", \"width=800,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");


		response.println("// -->");		

		response.println("</script>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


		response.println("<TD NOWRAP>"+
				"<A HREF=\"javascript:PopupWindowAboutProxySniffer()\">"+
				"<IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A>"+
				"</TD>");


		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");


		// The saved message is appended right after the title, inside the same bottom-aligned
		// cell.
		response.println("<TD NOWRAP VALIGN=BOTTOM>"+
				"<SPAN CLASS=\"tit\">"+
				"Alert Notifications - Local Alert Configuration"+
				"</SPAN>"+
				saved+
				"</TD>");



		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		// The Refresh link points at the same URL the forms post to. As a plain link it sends no
		// form fields with it.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + Lib.toHtmlText(request.getRequest()) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");       	



		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");





	}


	private boolean httpProxyPortValid (HttpRequest request) throws IOException {

		// Splits the field the same way as execute. The first token is the host and is skipped;
		// with no second token there is no port to check, so an empty field or a bare host is
		// valid. Only a second token that parseInt rejects returns false. For example, 'gw:31a8'
		// fails, while 'gw:-5' and 'gw:99999' pass, because execute checks the range afterwards.
		StringTokenizer st = new StringTokenizer(request.getParameterString("httpProxyHostAndPort").trim(), " :;");
		if (st.hasMoreTokens()) st.nextToken();
		if (!st.hasMoreTokens()) return true;
		try {
			Integer.parseInt(st.nextToken());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}

	}


	/**
	 * Closes the document for every request, after the last form.
	 */
	private void htmlFooter (HttpResponse response) {

		response.println("</BODY>");
		response.println("</HTML>");

	}





	/**
	 * Offers 0% to 99% in steps of one. A stored limit of 100 or more matches no option, so
	 * nothing is marked selected, the browser shows the first entry, 0%, and the next save posts
	 * 0.
	 */
	private String selectPercent( String selectName, int selectedValue ) {

		StringBuffer selectBuffer = new StringBuffer(1024);

		selectBuffer.append("<SELECT class=\"smallFormText\" NAME=\""+selectName+"\" SIZE=\"1\">");

		int i = 0;

		while ( i < 100 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+this.selected(i == selectedValue)+">"+i+"%</OPTION>");

			i++;
		}


		selectBuffer.append("</SELECT>");        	

		return selectBuffer.toString();

	}        

	/**
	 * Offers 1 to 10 minutes, then 15 to 55 in steps of 5, then 1 hour, then 2 to 12 hours as
	 * multiples of 60: 31 options in all. For example, a stored value of 180 selects 3 hours,
	 * while 12 matches nothing.
	 */
	String selectIntervalMinutes( String selectName, int selectedValue ) {

		StringBuffer selectBuffer = new StringBuffer(1024);

		selectBuffer.append("<SELECT class=\"smallFormText\" NAME=\""+selectName+"\" SIZE=\"1\">");

		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"1\""+this.selected(1 == selectedValue)+">1 minute</OPTION>");


		int i = 2;

		while ( i <= 10 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+this.selected(i == selectedValue)+">"+i+" minutes</OPTION>");

			i++;
		}

		i = 15;

		while ( i <= 55 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+this.selected(i == selectedValue)+">"+i+" minutes</OPTION>");

			i+=5;

		}


		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"60\""+this.selected(60 == selectedValue)+">1 hour</OPTION>");


		i = 2;

		while ( i <= 12 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+(i*60)+"\""+this.selected(i*60 == selectedValue)+">"+i+" hours</OPTION>");

			i++;
		}

		selectBuffer.append("</SELECT>");        	


		return selectBuffer.toString();

	}        



	/**
	 * Offers 1 to 20 seconds, then 25 to 55 in steps of 5, then 1 minute, then 2 to 20 minutes as
	 * multiples of 60: 47 options, with values in seconds. The int is widened to float for the
	 * comparison, so 300 selects 5 minutes, while a stored 2.5 selects nothing.
	 */
	String selectAlertLevelSeconds( String selectName, float selectedValue ) {

		StringBuffer selectBuffer = new StringBuffer(1024);
		
		selectBuffer.append("<SELECT class=\"smallFormText\" NAME=\""+selectName+"\" SIZE=\"1\">");

		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"1\""+this.selected(1 == selectedValue)+">1 second</OPTION>");


		int i = 2;

		while ( i <= 20 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+this.selected(i == selectedValue)+">"+i+" seconds</OPTION>");

			i++;
		}

		i = 25;

		while ( i <= 55 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+this.selected(i == selectedValue)+">"+i+" seconds</OPTION>");

			i+=5;

		}


		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"60\""+this.selected(60 == selectedValue)+">1 minute</OPTION>");


		i = 2;

		while ( i <= 20 ) {

			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+(i*60)+"\""+this.selected(i*60 == selectedValue)+">"+i+" minutes</OPTION>");

			i++;
		}

		selectBuffer.append("</SELECT>");        	


		return selectBuffer.toString();

	}                



	/**
	 * Offers only the types 1, 5 and 10. The labels come from the same alertConfig mapping that
	 * prints the read-only prefixes, so a changed type prefix shows up in both places. A stored
	 * type outside these three leaves no option selected.
	 */
	String selectNotificationType( 
			AlertConfig alertConfig, String selectName, int selectedValue) {

		StringBuffer selectBuffer = new StringBuffer(1024);

		selectBuffer.append("<SELECT class=\"smallFormText\" NAME=\""+selectName+"\" SIZE=\"1\">");

		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"1\""+this.selected(selectedValue == 1)+">"+Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(1))+"</OPTION>");

		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"5\""+this.selected(selectedValue == 5)+">"+Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(5))+"</OPTION>");

		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"10\""+this.selected(selectedValue == 10)+">"+Lib.toHtmlText(alertConfig.notificationTypeToMessagePrefix(10))+"</OPTION>");

		selectBuffer.append("</SELECT>");        	


		return selectBuffer.toString();

	}        




	String selectExecAgentId( String selectName, long selectedId ) {

		StringBuffer selectBuffer = new StringBuffer(1024);

		// The agent list is fetched on every call, and a page can call this helper up to five
		// times, so each select shows the list as it was when that select was built.
		ExecAgentConnectDataItem[] item = WebAdmin.getExecAgentConnectDataList().getDataItemList();


		selectBuffer.append("<SELECT class=\"smallFormText\" NAME=\""+selectName+"\" SIZE=\"1\">");

		// The first option always carries -999, which is why execute maps -1 to -999 before
		// preselecting. With no agents in the list, this is the only option.
		selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\"-999\""+this.selected(selectedId == -999)+">"+Lib.toHtmlText("[All Exec Agents]")+"</OPTION>");


		for ( int i=0; i<item.length; i++) {

			// Each agent contributes its id as the value and its description as the label; the
			// option is marked selected when its id equals selectedId.
			selectBuffer.append("<OPTION class=\"smallFormText\" VALUE=\""+item[i].getId()+"\""+this.selected(selectedId == item[i].getId())+">"+Lib.toHtmlText(item[i].getDescription())+"</OPTION>");

		}        	

		selectBuffer.append("</SELECT>");        	


		return selectBuffer.toString();


	}




	/**
	 * Returns the attribute with a leading space, so callers can append it directly after the
	 * VALUE attribute of an input tag.
	 */
	private String checked( boolean condition ) {

		if ( condition == false ) 

			return ""; 

		else

			return " CHECKED";
	}



	/**
	 * Like checked, but for option tags; the leading space lets it follow the closing quote of
	 * VALUE directly.
	 */
	private String selected( boolean condition ) {

		if ( condition == false ) 

			return ""; 

		else

			return " SELECTED";
	}




	/**
	 * Returns the label plain when color is false. Otherwise it returns the label in bold, green
	 * if enable is true and red if not. For example, ("Disabled", false, true) gives bold red, and
	 * ("Disabled", true, false) gives the plain word.
	 */
	private String enaDisColor( String headerLine, boolean enable, boolean color ) {

		if ( color == false ) return headerLine;

		if ( enable == true )
			return "<B><FONT COLOR=\"#278527\">" + headerLine + "</FONT></B>";
		else 
			return "<B><FONT COLOR=\"#A33A3A\">" + headerLine + "</FONT></B>";

	}



}
