/*
 * Renders a read-only HTML popup showing the alert configuration of one exec agent, or of every
 * registered exec agent, fetched from each agent over the network at request time. execute writes
 * the page head with htmlHeader. It then calls displayExecAgentAlertConfiguration either once for
 * the requested agent or once for each entry of WebAdmin's exec agent list, and closes the page
 * with htmlFooter. Each display call looks up the agent and first asks it for its time zone and
 * system time. It then fetches the AlertConfig and prints the default settings, message prefixes,
 * the email and SMS notification devices and a table of notification conditions. A failure for one
 * agent prints an error line and ends only that agent's section, so the page is still closed and
 * any remaining agents are still listed.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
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
import java.util.Date;

/**
 * Weblet called through HttpdWebletInterface.execute. It declares no fields, so every call works
 * only on its request, response and local variables, and nothing is shared between requests
 * through the instance. The code here only calls getters on the agent's data and writes HTML.
 */
public class PopupPersonalSettingsAlertConfigurationDisplayExecAgentConfWeblet implements HttpdWebletInterface
{
    /**
     * Has nothing to set up because the class holds no state, so the server can create it with no
     * arguments.
     */
    public PopupPersonalSettingsAlertConfigurationDisplayExecAgentConfWeblet()
    {
    }
    
    /**
     * Dispatches on the execAgentId request parameter: the value -999 lists every known agent, and
     * any other value shows just that one agent. The header is always written first and the footer
     * last, so the HTML stays well formed in both modes even when an agent section ends early with
     * an error.
     */
    public void execute( HttpRequest request, HttpResponse response, HttpdProperties properties ) throws Exception
    {
        // get Exec Agent ID
        long execAgentId = request.getParameterAsLong( "execAgentId" );

        // The ID is passed on so that the Refresh link in the header requests the same mode again.
        // For example, -999 reloads the all-agents view.
        htmlHeader( request, response, execAgentId );
        // Any ID other than -999 takes this branch, including an ID that no agent has. In that
        // case the display method prints an "Invalid Exec Agent" line instead of throwing.
        if ( execAgentId != -999 )
        {
            // display configuration of Exec Agent with execAgentId
            displayExecAgentAlertConfiguration( request, response, execAgentId );
        }
        else
        {
            // display configuration of all Exec Agents
            ExecAgentConnectDataItem[] itemList = WebAdmin.getExecAgentConnectDataList().getDataItemList();
            // If the list is empty, the loop body never runs and the page holds only the header
            // and footer, with no message.
            for ( int i = 0 ; i < itemList.length ; i++ )
            {
                // The rule is written only between sections, never before the first one. Three
                // agents therefore produce two separators.
                if ( i > 0 )
                {
                    // display horizontal line between configurations of different Exec Agents
                    response.println( "<HR SIZE=1>" );
                }
                // Only the ID is passed on, and displayExecAgentAlertConfiguration looks the item
                // up again by that ID.
                displayExecAgentAlertConfiguration( request, response, itemList[ i ].getId() );
            }
        }
        // Must run after every agent section, because it writes the closing BODY and HTML tags.
        htmlFooter( response );
    }
    
    /**
     * Writes everything from the opening HTML tag down to the horizontal rule under the title bar.
     * This includes the page head, the body line, the popup helper scripts and a toolbar with
     * Help, Refresh and Close icons. The execAgentId is needed only to build the Refresh link.
     */
    private void htmlHeader( HttpRequest request, HttpResponse response, long execAgentId ) throws IOException
    {
        // Link colour attributes handed to SssiGetHtmlBody.htmlBody, which produces the body line
        // written further down together with the request.
        String htmlBody = "LINK=\"#0000FF\" VLINK=\"#0000FF\"";
        response.println( "<HTML>" );
        response.println( "<HEAD>" );
        // Declares ISO-8859-1 as the page encoding, so every text written later is interpreted by
        // the browser in that charset.
        response.println( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">" );
        // An EXPIRES value of 0 marks the page as already expired, so the browser fetches fresh
        // data instead of showing a cached copy of the agent settings.
        response.println( "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">" );
        response.println( "<TITLE>PRX: Exec Agent Alert Configuration</TITLE>" );
        // Every class name used below, such as tit, subtit, icontext and smallFormText, is defined
        // in this stylesheet.
        response.println( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">" );
        response.println( "</HEAD>" );
        // The body line comes from SssiGetHtmlBody, not from a literal, and htmlFooter closes it
        // with the BODY end tag.
        response.println( SssiGetHtmlBody.htmlBody( htmlBody, request ) );
        // The script is wrapped in HTML comment markers, so browsers that do not run scripts do
        // not print it as text.
        response.println( "<script type=\"text/javascript\">" );
        response.println( "<!--" );
        // Brings the popup to the front when it is opened or reloaded.
        response.println( "window.focus();" );
        // Each helper opens a separate named window. Because the name is reused, clicking the same
        // icon again reuses that window instead of stacking new ones.
        response.println( "function PopupWindowAboutProxySniffer() {" );
        response.println( "F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");" );
        response.println( "}" );
        response.println( "function PopupHelp() {" );
        response.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpAlertNotifications.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");" );
        response.println( "}" );
        response.println( "function PopupNotImplemented() {" );
        response.println( "F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");" );
        response.println( "}" );
        response.println( "" );
        // Closing the popup first hands focus back to the window that opened it, but only if that
        // opener still exists and is not closed.
        response.println( "function PopupWindowClose() {" );
        response.println( "if (window.opener && !window.opener.closed) window.opener.focus();" );
        response.println( "window.close();" );
        response.println( "}" );
        response.println( "// -->" );
        response.println( "</script>" );
        // The title bar is one table row: logo, a fixed-width gap cell, the title, and a
        // right-aligned nested toolbar table that takes up the remaining width.
        response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>" );
        response.println( "<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>" );
        // The image is used only at a fixed width of 40 and height of 1, so it acts as horizontal
        // spacing between the logo and the title.
        response.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>" );
        response.println( "<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Exec Agent Alert Configuration</SPAN></TD>" );
        // WIDTH=100% together with ALIGN=RIGHT pushes the toolbar to the right edge of the title
        // bar.
        response.println( "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>" );
        response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" );
        response.println( "<TR>" );
        response.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>" );
        response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>" );
        // Reload target is the current request path plus the same execAgentId. The ID is a long,
        // so it is printed as digits and needs no conversion.
        response.println( "<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?execAgentId=" + execAgentId + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>" );
        response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
        response.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>" );
        response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
        response.println( "</TR>" );
        // The toolbar table has six columns (three icons, each followed by a gap cell). COLSPAN=6
        // and the label row below must keep that count, or the labels drift away from their icons.
        response.println( "<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>" );
        response.println( "<TR>" );
        response.println( "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>" );
        response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>" );
        response.println( "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>" );
        response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
        response.println( "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>" );
        response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE>" );
        response.println( "</TD>" );
        response.println( "</TR></TABLE>" );
        // Separates the title bar from the agent sections that follow.
        response.println( "<HR SIZE=1>" );
    }
    
    /**
     * Closes the page opened by htmlHeader. It writes nothing else, so any content must be printed
     * before it is called.
     */
    private void htmlFooter( HttpResponse response )
    {
        response.println( "</BODY>");
        response.println( "</HTML>");
    }

    /**
     * Builds one agent's section in a fixed order: lookup, time query, configuration fetch, then
     * three HTML blocks (defaults and prefixes, notification devices, notification conditions).
     * Every early return leaves the response at a point where the caller can still add a separator
     * or the footer. A new ExecAgentNetCmd is built for each call, so no connection object is
     * shared between agents.
     */
    private void displayExecAgentAlertConfiguration( HttpRequest request, HttpResponse response, long execAgentId ) throws IOException
    {
        // get Exec Agent configuration
        ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem( execAgentId );
        // An unknown ID, from a typed-in parameter or an agent missing from the list, produces a
        // bold error line and no subtitle.
        if ( execAgentConnectDataItem == null )
        {
            response.println( "<B>Error: Invalid Exec Agent, ID = " + execAgentId + "</B><BR>" );
            return;
        }
        // All network queries for this agent below go through this command object, which is built
        // from the stored connection data.
        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd( execAgentConnectDataItem );
        // The agent description is passed through Lib.toHtmlText before it is written, here and in
        // every error line below.
        response.println( "<SPAN class=\"subtit\">Alert Configuration of Exec Agent \"" + Lib.toHtmlText( execAgentConnectDataItem.getDescription() ) + "\"</SPAN><BR style=\"margin-bottom:6px\">" );

        // check by getting the local time from the Exec Agent, if the communication with the Exec Agent is ok
        try
        {
            // The time zone is queried before the time, and both calls must succeed before the
            // configuration is requested. If either call throws, the catch prints the failure and
            // nothing more is shown for this agent.
            String timeZone = execAgentNetCmd.getLocalTimeZone();
            // The agent's clock is a millisecond count; it is wrapped in a Date and formatted in
            // the agent's own time zone, not the server's.
            long execAgentTimeCountInMilliSeconds = execAgentNetCmd.getSystemTime();
            // The result is printed with the zone name in parentheses after it. This lets the
            // reader compare the agent's clock with their own.
            response.println( "Local Time on Exec Agent: " + ZoneTime.dateToShortString( new Date( execAgentTimeCountInMilliSeconds ), timeZone, false ) + " (" + timeZone + ")<BR>" );
        }
        catch ( Exception e )
        {
            // The exception's own text follows on the next line, converted with Lib.toHtmlText, so
            // the reader sees the cause. Returning here ends only this agent's section; in
            // all-agents mode the loop goes on with the next agent.
            response.println( "Error: Communication with Exec Agent \"" + Lib.toHtmlText( execAgentConnectDataItem.getDescription() ) + "\" failed.<BR>" );
            response.println( Lib.toHtmlText( "" + e ) + "<BR>" );
            return;
        }
        // Blank spacer line between the time line and the configuration tables.
        response.println( "&nbsp;<BR>" );

        // get alert configuration of Exec Agent
        AlertConfig alertConfig = null;
        // The configuration is fetched in a separate try block, so a failure here still leaves the
        // time line that was printed above on the page.
        try
        {
            alertConfig = execAgentNetCmd.getExecAgentAlertConfig();
        }
        catch ( Exception e )
        {
            response.println( "Error: Communication with Exec Agent \"" + Lib.toHtmlText( execAgentConnectDataItem.getDescription() ) + "\" failed.<BR>" );
            response.println( Lib.toHtmlText( "" + e ) + "<BR>" );
            return;
        }
        // A null result is treated as "nothing configured" and shown as information rather than as
        // an error, and no tables are printed.
        if ( alertConfig == null )
        {
            response.println( "Information: No Alert Configuration defined on Exec Agent \"" + Lib.toHtmlText( execAgentConnectDataItem.getDescription() ) + "\".<BR>" );
            return;
        }

        // notification devices
        AlertConfigSMTPServerDevice smtpServerDevice = alertConfig.getNotificationDevices().getSMTPServerDevice();
        AlertConfigClickatellHTTPSMSServerDevice clickatellHTTPSMSServerDevice = alertConfig.getNotificationDevices().getClickatellHTTPSMSServerDevice();

        // notification conditions
        AlertConfigNotificationJobStartFailed alertConfigJobStartFailed = alertConfig.getNotificationConditions().getAlertConfigJobStartFailed();
        AlertConfigNotificationJobStartInfo alertConfigJobStartInfo = alertConfig.getNotificationConditions().getAlertConfigJobStartInfo();
        AlertConfigNotificationJobInternalError alertConfigJobInternalError = alertConfig.getNotificationConditions().getAlertConfigJobInternalError();
        AlertConfigNotificationPeriodicIntervalInfo alertConfigPeriodicIntervalInfo = alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalInfo();
        AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded alertConfigPeriodicIntervalSessionFailureRateExceeded = alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded();
        AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded alertConfigPeriodicIntervalAvResponseTimePerPageExceeded = alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded();
        AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded = alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded();
        AlertConfigNotificationJobEndInfo alertConfigJobEndInfo = alertConfig.getNotificationConditions().getAlertConfigJobEndInfo();
        AlertConfigNotificationJobEndSessionFailureRateExceeded alertConfigJobEndSessionFailureRateExceeded = alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded();
        AlertConfigNotificationJobEndAvResponseTimePerPageExceeded alertConfigJobEndAvResponseTimePerPageExceeded = alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded();
        AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded alertConfigJobEndAvResponseTimeOfSlowestPageExceeded = alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded();

        // generate html page with alert configuration
        // default settings and prefix definitions
        response.println( "<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2><TR>" );
        response.println( "<TD NOWRAP><B>Default Setting:</B></TD>" );
        // enaDis turns the flag into a coloured "enabled" or "disabled" word, so the sentence
        // reads, for example, "Alerts are enabled by default".
        response.println( "<TD NOWRAP>Alerts are " + enaDis( alertConfig.alertsEnabled() ) + " by default&nbsp;&nbsp;</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP style=\"padding-top:1px\"><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><B>Generic Message Prefix:</B>&nbsp;</TD>" );
        // Every string from the configuration is passed through Lib.toHtmlText before being
        // written. Numbers and enaDis output are written directly.
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD>" );
        response.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Message Prefix for Internal Errors:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( alertConfig.getMessagePrefixInternalError() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>Message Prefix for Measured Errors:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( alertConfig.getMessagePrefixError() ) + "</TD>" );
        response.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Message Prefix for Exceeded Limits:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( alertConfig.getMessagePrefixLimitExceeded() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>Message Prefix for Information Messages:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( alertConfig.getMessagePrefixInfo() ) + "</TD>" );
        response.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Message Prefix for Cancelled Alerts:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( alertConfig.getMessagePrefixCancelled() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE>" );
        response.println( "<BR>" );

        // notification devices definitions
        response.println( "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>" );
        response.println( "<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">" );
        // The coloured header row spans both columns of the box and shows the device name with its
        // enabled state.
        response.println( "<TR BGCOLOR=\"#FC8686\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackgroundAlert.gif)\">" );
        response.println( "<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        // The state shown is the device's own flag, printed next to the default alert setting from
        // the first block.
        response.println( "<TD NOWRAP>&nbsp;<B>Send Email Alerts to SMTP Server:</B> " + enaDis( smtpServerDevice.deviceEnabled() ) + "</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;SMTP Server (IP Address or DNS Name):&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( smtpServerDevice.getSMTPServerIPorDNSname() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;SMTP Server Auth. Username:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( smtpServerDevice.getSMTPServerAuthUsername() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;SMTP Server Auth. Password:&nbsp;</TD>" );
        // Passwords are never written to the page. A value that is non-blank after trimming shows
        // as three asterisks, and an empty or whitespace-only one shows as a blank cell. For
        // example, "  " shows blank while "x" shows ***.
        if ( smtpServerDevice.getSMTPSServerAuthPassword().trim().length() > 0 )
        {
            response.println( "<TD NOWRAP>***</TD>" );
        }
        else
        {
            response.println( "<TD NOWRAP>&nbsp;</TD>" );
        }
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;From Email Address:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( smtpServerDevice.getFromEmailAddress() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;To Email Addresses:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( smtpServerDevice.getToEmailAddresses() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Cc Email Addresses:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( smtpServerDevice.getCcEmailAddresses() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Bcc Email Addresses:&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( smtpServerDevice.getBccEmailAddresses() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE>" );
        response.println( "</TD>" );
        // Fixed 40-pixel gap cell between the two device boxes.
        response.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>" );
        response.println( "<TD NOWRAP>" );
        response.println( "<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">" );
        response.println( "<TR BGCOLOR=\"#FC8686\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackgroundAlert.gif)\">" );
        response.println( "<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        // Second box for the SMS gateway device, built the same way as the email box: a header
        // with the enabled state, then one label/value row per setting.
        response.println( "<TD NOWRAP>&nbsp;<B>Send SMS Alerts to Clickatell HTTP Gateway:</B> " + enaDis( clickatellHTTPSMSServerDevice.deviceEnabled() ) + "</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Clickatell Username&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( clickatellHTTPSMSServerDevice.getClickatellUsername() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Clickatell Password&nbsp;</TD>" );
        // Same masking rule as for the SMTP password: *** when non-blank after trim, otherwise a
        // blank cell.
        if ( clickatellHTTPSMSServerDevice.getClickatellPassword().trim().length() > 0 )
        {
            response.println( "<TD NOWRAP>***</TD>" );
        }
        else
        {
            response.println( "<TD NOWRAP>&nbsp;</TD>" );
        }
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Clickatell API ID&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( clickatellHTTPSMSServerDevice.getClickatellApiId() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;To Mobile Numbers&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( clickatellHTTPSMSServerDevice.getMobileNumbers() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Outbound HTTP Proxy Host <B>:</B> Port&nbsp;</TD>" );
        // Host and port are joined with a colon in one cell. Only the host goes through
        // Lib.toHtmlText; the port getter's value is concatenated as is, so host "h" and port 8080
        // print as h:8080.
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( clickatellHTTPSMSServerDevice.getHttpProxyHost() ) + ":" + clickatellHTTPSMSServerDevice.getHttpProxyPort() + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Outbound HTTP Proxy Auth. Username&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + Lib.toHtmlText( clickatellHTTPSMSServerDevice.getHttpProxyAuthUsername() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP>&nbsp;Outbound HTTP Proxy Auth. Password&nbsp;</TD>" );
        // The proxy password is masked by the same non-blank test as the other two passwords.
        if ( clickatellHTTPSMSServerDevice.getHttpProxyAuthPassword().trim().length() > 0 )
        {
            response.println( "<TD NOWRAP>***</TD>" );
        }
        else
        {
            response.println( "<TD NOWRAP>&nbsp;</TD>" );
        }
        response.println( "</TR>" );
        response.println( "</TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE>" );
        response.println( "</TD>" );
        response.println( "</TR></TABLE>" );
        response.println( "<BR>" );

        // notification conditions definitions
        response.println( "<TABLE BORDER=0 CELLSPACING=1 CELLPADDING=0>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 style=\"border-width: 1px; border-color:#000000; border-style: solid;\">" );
        response.println( "<TR>" );
        // Header cells in the blue style label the three columns that every row below must fill in
        // order.
        response.println( "<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" NOWRAP HEIGHT=22>&nbsp;<B>Alert Conditions: Send Notifications</B></TD>" );
        response.println( "<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif);padding-left:3px\" NOWRAP><B>Prefix</B></TD>" );
        response.println( "<TD BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif);padding-left:3px\" NOWRAP><B>Additional Message Prefix</B></TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobStartFailed.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;If a Job cannot be started</TD>" );
        response.println( "</TR></TABLE></TD>" );
        // Shows how the prefix cell is built: with a generic prefix "X" and a type prefix "Y", the
        // cell reads "XY". The condition's own message prefix goes in the third column.
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobStartFailed.getNotificationType() ) ) + "&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobStartFailed.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobStartInfo.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;At the Start of a Job</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobStartInfo.getNotificationType() ) ) + "&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobStartInfo.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobInternalError.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;If an Internal Error occurs during the Execution of a Job</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobInternalError.getNotificationType() ) ) + "&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobInternalError.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        // The periodic conditions share one nested box in the first column. ROWSPAN=5 covers this
        // row plus the four rows that follow, and must match them, or the prefix columns for the
        // periodic conditions shift.
        response.println( "<TD ROWSPAN=5 NOWRAP style=\"padding-left:10px\"><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color:#000000; border-style: solid;\">" );
        response.println( "<TR BGCOLOR=\"#CCCCCC\">" );
        // The interval length comes from the notification conditions object itself, not from any
        // single condition, and is printed with " minutes" after it.
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP>&nbsp;During the Execution of a Job in Periodically Intervals of&nbsp;&nbsp;</TD><TD NOWRAP>" + alertConfig.getNotificationConditions().getPeriodicIntervalMinutes() + " minutes</TD></TR></TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigPeriodicIntervalInfo.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;At Every Interval</TD>" );
        response.println( "</TR></TABLE></TD></TR>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigPeriodicIntervalSessionFailureRateExceeded.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;If the Session Failure Rate is greater than&nbsp;&nbsp;</TD>" );
        // Limits are concatenated as their getters return them, with a unit suffix appended. A
        // session failure limit of 20 shows as "20%", and a response time limit of 5 shows as "5
        // seconds".
        response.println( "<TD NOWRAP>" + alertConfigPeriodicIntervalSessionFailureRateExceeded.getSessionFailureRateLimit() + "%</TD>" );
        response.println( "</TR></TABLE></TD></TR>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;If the Average Response Time per Page is greater than&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getAvResponseTimePerPageLimit() + " seconds</TD>" );
        response.println( "</TR></TABLE></TD></TR>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;If the Average Response Time of the Slowest Page is greater than&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP style=\"padding-right:4px\">" + alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getAvResponseTimeOfSlowestPageLimit() + " seconds</TD>" );
        response.println( "</TR></TABLE></TD></TR>" );
        response.println( "</TABLE></TD>" );
        // The box's header row has no prefixes of its own, so the two prefix columns hold only 1
        // by 22 images. This keeps the rows level with the grey interval header.
        response.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=22></TD>" );
        response.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=22></TD>" );
        response.println( "</TR>" );
        // The next four rows fill the prefix columns for the four periodic conditions, in the same
        // order as the box lists them: every interval, session failure rate, average time per
        // page, slowest page.
        response.println( "<TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalInfo.getNotificationType() ) ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalInfo.getMessagePrefix() ) + "</TD></TR>" );
        // The limit-exceeded periodic rows also show a cancel prefix after the additional prefix.
        // It is built the same way, from the generic prefix plus the cancel notification type's
        // prefix, and followed by the condition's cancel message prefix.
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalSessionFailureRateExceeded.getNotificationType() ) ) + "</TD></TR></TABLE></TD><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalSessionFailureRateExceeded.getMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalSessionFailureRateExceeded.getCancelNotificationType() ) ) + "</TD><TD NOWRAP style=\"padding-right:5px\" class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalSessionFailureRateExceeded.getCancelMessagePrefix() ) + "</TD></TR></TABLE></TD></TR>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getNotificationType() ) ) + "</TD></TR></TABLE></TD><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getCancelNotificationType() ) ) + "</TD><TD NOWRAP style=\"padding-right:5px\" class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalAvResponseTimePerPageExceeded.getCancelMessagePrefix() ) + "</TD></TR></TABLE></TD></TR>" );
        response.println( "<TR><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getNotificationType() ) ) + "</TD></TR></TABLE></TD><TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getCancelNotificationType() ) ) + "</TD><TD NOWRAP style=\"padding-right:5px\" class=\"smallFormText\">" + Lib.toHtmlText( alertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded.getCancelMessagePrefix() ) + "</TD></TR></TABLE></TD></TR>" );
        // After the periodic box, the table goes back to one row per condition for the four
        // conditions checked at the end of a job.
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobEndInfo.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;At the End of a Job</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobEndInfo.getNotificationType() ) ) + "&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobEndInfo.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobEndSessionFailureRateExceeded.notificationEnabled() ) + ":</TD>" );
        // Job-end limit rows print their limit inside the label cell. Unlike the periodic rows,
        // they have no cancel prefix columns.
        response.println( "<TD NOWRAP>&nbsp;At the End of a Job: if the Session Failure Rate is greater than&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + alertConfigJobEndSessionFailureRateExceeded.getSessionFailureRateLimit() + "%</TD>" );
        response.println( "</TR></TABLE></TD>" );
        // Generic and type prefixes sit in two adjacent cells of a nested table here, instead of
        // being joined in one cell as in the start and info rows. The printed text is the same.
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobEndSessionFailureRateExceeded.getNotificationType() ) ) + "</TD></TR></TABLE></TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobEndSessionFailureRateExceeded.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobEndAvResponseTimePerPageExceeded.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;At the End of a Job: if the Average Response Time per Page is greater than&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP>" + alertConfigJobEndAvResponseTimePerPageExceeded.getAvResponseTimePerPageLimit() + " seconds</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobEndAvResponseTimePerPageExceeded.getNotificationType() ) ) + "</TD></TR></TABLE></TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobEndAvResponseTimePerPageExceeded.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "<TR>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
        response.println( "<TD NOWRAP>&nbsp;" + enaDis( alertConfigJobEndAvResponseTimeOfSlowestPageExceeded.notificationEnabled() ) + ":</TD>" );
        response.println( "<TD NOWRAP>&nbsp;At the End of a Job: if the Average Response Time of the Slowest Page is greater than&nbsp;&nbsp;</TD>" );
        response.println( "<TD NOWRAP style=\"padding-right:10px\">" + alertConfigJobEndAvResponseTimeOfSlowestPageExceeded.getAvResponseTimeOfSlowestPageLimit() + " seconds</TD>" );
        response.println( "</TR></TABLE></TD>" );
        response.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.getGenericMessagePrefix() ) + "</TD><TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfig.notificationTypeToMessagePrefix( alertConfigJobEndAvResponseTimeOfSlowestPageExceeded.getNotificationType() ) ) + "</TD></TR></TABLE></TD>" );
        response.println( "<TD NOWRAP class=\"smallFormText\">" + Lib.toHtmlText( alertConfigJobEndAvResponseTimeOfSlowestPageExceeded.getMessagePrefix() ) + "</TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE></TD>" );
        response.println( "</TR>" );
        response.println( "</TABLE>" );
    }

    /**
     * Maps a configuration flag to a bold, coloured word, used for the default setting, both
     * devices and every condition. It returns markup, so callers write the result directly without
     * Lib.toHtmlText.
     */
    private String enaDis( boolean alertConfigObjectEnabled )
    {
        if ( alertConfigObjectEnabled )
        {
            // The quote characters around the colour value are added as char literals, so the
            // attribute is quoted in the HTML produced.
            return( "<B><FONT COLOR=" + '"' + "#278527" + '"' + ">enabled</FONT></B>" );
        }
        else
        {
            return( "<B><FONT COLOR=" + '"' + "#A33A3A" + '"' + ">disabled</FONT></B>" );
        }
    }
}
