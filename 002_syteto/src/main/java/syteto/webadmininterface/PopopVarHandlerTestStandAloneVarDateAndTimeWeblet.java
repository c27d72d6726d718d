/*
 * Serves a popup page where a user picks a date-and-time format, a day offset and a time zone for
 * a stand-alone variable, previews the resulting value, and pushes the choices back into a form of
 * the window that opened it. execute reads the three parameters, then writes in order: the header,
 * the input form built with selectDaysOffset and selectTimeZone, the preview from
 * precalculateResult, an optional script that updates the opener, a help table of format letters,
 * and the footer. The form posts back to the same path with action set to recalculate, so each
 * Apply reloads this page with the new values and runs the opener script. htmlHeader opens the
 * HTML and BODY elements and htmlFooter closes them, so they must stay first and last.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no fields; every value it renders comes from the current request's parameters or from
 * ZoneTime.
 */
public class PopopVarHandlerTestStandAloneVarDateAndTimeWeblet implements HttpdWebletInterface
{
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdConfig) throws Exception
    {
        String  dateAndTimeFormat = request.getParameterString("dateAndTimeFormat");

        int     dateAndTimeDayOffset = 0;
        // A blank parameter keeps the offset at 0; otherwise the trimmed text is parsed, so " -7 "
        // becomes -7.
        if (request.getParameterString("dateAndTimeDayOffset").trim().length() > 0)
            dateAndTimeDayOffset = Integer.valueOf(request.getParameterString("dateAndTimeDayOffset").trim()); // TODO catch exception

        // A blank zone falls back to ZoneTime's default, so the preview and the select box always
        // have a zone to format with and to preselect.
        String  dateAndTimeTimeZone = request.getParameterString("dateAndTimeTimeZone").trim();
        if (dateAndTimeTimeZone.length() == 0)
            dateAndTimeTimeZone = ZoneTime.getDefaultTimeZone();

        // Only the value "recalculate", sent by the hidden field of the form below, turns on the
        // script that updates the opener window.
        String  action = request.getParameterString("action");

        htmlHeader(request, response);

        /* Display Input Form with Required Parameters */
        response.println("<FORM style=\"display: inline\" ACTION=\"" + Lib.toHtmlText(request.getRequest()) + "\" METHOD=\"POST\">");
        // Marks every submit of this form as a recalculation, which is what triggers the opener
        // update after the reload.
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"recalculate\">");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

        response.println("<TR>");
        response.println("<TD NOWRAP>Date And Time Format:&nbsp;&nbsp;</TD>");
        // The format text is escaped because it is echoed back into a double-quoted attribute.
        response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"dateAndTimeFormat\" VALUE=\"" + Lib.toHtmlText(dateAndTimeFormat) + "\" SIZE=\"32\" MAXLENGTH=\"256\"></TD>");
        response.println("<TD NOWRAP style=\"padding-left:20px\"><I>Calculated during load test execution.</I></TD>");
        response.println("</TR>");

        response.println("<TR>");
        response.println("<TD NOWRAP style=\"padding-top:4px\">Day Offset:</TD>");
        // The current offset is passed so that its option comes back preselected after each Apply.
        response.println("<TD NOWRAP style=\"padding-top:4px\">" + selectDaysOffset("dateAndTimeDayOffset", dateAndTimeDayOffset) + "</TD>");
        response.println("<TD NOWRAP style=\"padding-top:4px; padding-left:20px\"><I>&lt;0 = past, 0 = execution day, &gt;0 = future</I></TD>");
        response.println("</TR>");

        response.println("<TR>");
        response.println("<TD NOWRAP style=\"padding-top:4px\">Time Zone:</TD>");
        response.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:4px\">" + selectTimeZone("dateAndTimeTimeZone", dateAndTimeTimeZone) + "</TD>");
        response.println("</TR>");

        response.println("<TR>");
        response.println("<TD NOWRAP style=\"padding-top:9px\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\"></TD>");
        // Empty target span that the opener script fills with its success or error message.
        response.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:9px\"><SPAN ID=\"submitActionText\">&nbsp;</SPAN></TD>");
        response.println("</TR>");

        response.println("</TABLE>");
        response.println("</FORM><BR>");

        /* Preview of the stand-alone var value, calculated on the load generator(s). */
        response.println("<B>Preview</B> of the stand-alone variable value, calculated on the load generator(s):<BR>");
        // The preview is computed here when the page is rendered, not later; the result is
        // HTML-escaped because a bad format echoes raw user text inside the error message.
        response.println("<B><FONT COLOR=\"BLUE\">" + Lib.toHtmlText(precalculateResult(dateAndTimeFormat, dateAndTimeDayOffset, dateAndTimeTimeZone)) + "</FONT></B><BR>");

        /* "Recalculate" in PRX Frameset Window (Opener Window) */
        if (action.equalsIgnoreCase("recalculate"))
        {
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");

            // Writes to the opener only while it still exists; the opener must hold a form named
            // askCreateNewVarForm with fields named like the three parameters.
            response.println("if (window.opener && !window.opener.closed)");
            response.println("{");
            // The format is user text placed inside a single-quoted JavaScript literal, so it goes
            // through toJavaScriptText rather than HTML escaping.
            response.println("  window.opener.document.askCreateNewVarForm.dateAndTimeFormat.value='" + toJavaScriptText(dateAndTimeFormat) + "';");
            // The offset is an int parsed earlier, so it can be written into the literal without
            // escaping.
            response.println("  window.opener.document.askCreateNewVarForm.dateAndTimeDayOffset.value='" + dateAndTimeDayOffset + "';");
            response.println("  window.opener.document.askCreateNewVarForm.dateAndTimeTimeZone.value='" + toJavaScriptText(dateAndTimeTimeZone) + "';");
            response.println("  document.getElementById('submitActionText').innerHTML='<FONT COLOR=\\\"BLUE\\\">The Input Form in the Var Handler Window was Updated.</FONT>';");
            // Clears the message after 4000 ms; the inner quotes are escaped once for Java and
            // once more for the string handed to setTimeout.
            response.println("  window.setTimeout('document.getElementById(\\'submitActionText\\').innerHTML=\\'&nbsp;\\'', 4000);");
            response.println("}");
            response.println("else");
            response.println("{");
            response.println("  document.getElementById('submitActionText').innerHTML='<FONT COLOR=\\\"RED\\\">Error: The Var Handler Window was Closed by User.</FONT>';");
            response.println("}");

            response.println("// -->");
            response.println("</script>");
        }

        /* Manual: date and time placeholders */
        response.println("&nbsp;<BR>");

        response.println(            "The following <B>placeholders</B> are supported for the <B>date and time format</B>:");
        response.println("<blockquote>");

	    // Static help listing the SimpleDateFormat pattern letters shown with their meaning and
	    // sample output; it does not depend on any parameter.
	    response.println("<table border=0 cellspacing=3 cellpadding=0>");


	    response.println("	<tr bgcolor=\"#dddddd\">");
	    response.println("		<th align=left>Letter</th>");
	    response.println("		<th align=left>Date or Time Component</th>");
	    response.println("			<th align=left>Presentation</th>");
	    response.println("		<th align=left>Examples</th>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>G</code></td>");
	    response.println("		<td>Era designator</td>");
	    response.println("		<td>Text</td>");
	    response.println("			<td><code>AD</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>y</code></td>");
	    response.println("		<td>Year</td>");
	    response.println("		<td>Year</td>");
	    response.println("		<td><code>1996</code>; <code>96</code></td>");
	    response.println("		</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>M</code></td>");
	    response.println("		<td>Month in year</td>");
	    response.println("		<td>Month</td>");
	    response.println("		<td><code>July</code>; <code>Jul</code>; <code>07</code></td>");
	    response.println("		</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>w</code></td>");
	    response.println("		<td>Week in year</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>27</code></td>");
	    response.println("	</tr>");
	    response.println("		<tr>");
	    response.println("		<td><code>W</code></td>");
	    response.println("		<td>Week in month</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>2</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("			<td><code>D</code></td>");
	    response.println("		<td>Day in year</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>189</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>d</code></td>");
	    response.println("			<td>Day in month</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>10</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>F</code></td>");
	    response.println("		<td>Day of week in month</td>");
	    response.println("			<td>Number</td>");
	    response.println("		<td><code>2</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>E</code></td>");
	    response.println("		<td>Day in week</td>");
	    response.println("		<td>Text</td>");
	    response.println("			<td><code>Tuesday</code>; <code>Tue</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>a</code></td>");
	    response.println("		<td>Am/pm marker</td>");
	    response.println("		<td>Text</td>");
	    response.println("			<td><code>PM</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>H</code></td>");
	    response.println("		<td>Hour in day (0-23)</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>0</code></td>");
	    response.println("		</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>k</code></td>");
	    response.println("		<td>Hour in day (1-24)</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>24</code></td>");
	    response.println("	</tr>");
	    response.println("		<tr>");
	    response.println("		<td><code>K</code></td>");
	    response.println("		<td>Hour in am/pm (0-11)</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>0</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("			<td><code>h</code></td>");
	    response.println("		<td>Hour in am/pm (1-12)</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>12</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>m</code></td>");
	    response.println("			<td>Minute in hour</td>");
	    response.println("		<td>Number</td>");
	    response.println("		<td><code>30</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>s</code></td>");
	    response.println("		<td>Second in minute</td>");
	    response.println("			<td>Number</td>");
	    response.println("		<td><code>55</code></td>");
	    response.println("	</tr>");

	    response.println("	<tr>");
	    response.println("		<td><code>S</code></td>");
	    response.println("		<td>Millisecond</td>");
	    response.println("		<td>Number</td>");
	    response.println("			<td><code>978</code></td>");
	    response.println("	</tr>");


	    response.println("</table>");
	    response.println("</blockquote>");



        // Closes the BODY and HTML elements opened by htmlHeader.
        htmlFooter(response);
    }



    /* Prints HTML header */
    private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
    {
        response.println("<HTML>");
        response.println("<HEAD>");
        // Declares ISO-8859-1, which the escaping helpers rely on only for markup characters, not
        // for the charset.
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        // Marks the page as already expired so the browser refetches it instead of showing a stale
        // preview.
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Stand-Alone Var - Current Date and Time</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // The BODY tag comes from SssiGetHtmlBody, given the link colours and the request, so it
        // is opened here and closed only in htmlFooter.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        // Brings the popup to the front on every load, including each reload after Apply.
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        // Moves focus back to the opener, if it is still open, before closing the popup.
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("}");

        response.println("");

        response.println("// -->");
        response.println("</script>");

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Stand-Alone Var - Current Date and Time</B></FONT></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        response.println("<HR SIZE=1>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
    }



    /* Prints HTML footer */
    private void htmlFooter(HttpResponse response)
    {
        response.println("</BODY>");
        response.println("</HTML>");
    }



    /* Returns the SELECTED attribute of an OPTION element if b is true */
    private static String selected(boolean b)
    {
        // The leading space lets the result be concatenated directly after the VALUE attribute;
        // false yields an empty string, adding nothing.
        if (b)
            return(" SELECTED");
        else
            return("");
    }

    /* Escapes a value for use inside a single-quoted JavaScript string within an HTML script block */
    private static String toJavaScriptText(String text)
    {
        // String.valueOf turns a null argument into the text "null" instead of failing.
        String          value = String.valueOf(text);
        StringBuilder   escaped = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each input character is handled once, so the order of the cases does not matter and
            // escapes are never escaped twice.
            switch (c)
            {
                case '\\': escaped.append("\\\\"); break;
                case '\'': escaped.append("\\'"); break;
                case '"':  escaped.append("\\\""); break;
                // Angle brackets become hex escapes so the value can never contain a literal
                // closing script tag that would end the surrounding script block early.
                case '<':  escaped.append("\\x3C"); break;
                case '>':  escaped.append("\\x3E"); break;
                // Raw line breaks would end a JavaScript string literal, so they are written as
                // escape sequences.
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                default:   escaped.append(c); break;
            }
        }

        return(escaped.toString());
    }

    /**
     * Builds a drop-down of 733 offsets from -366 to +366 days; if selectedIndex lies outside that
     * range no option is marked and the browser shows the first one, -366.
     */
    private String selectDaysOffset(String parameterName, int selectedIndex)
    {
        StringBuffer htmlBuffer = new StringBuffer();

        htmlBuffer.append("<SELECT NAME=\"" + parameterName + "\" SIZE=\"1\">");

        // Sample labels: -2 gives "-2 days", -1 gives "-1 day", 0 gives "0 [none]", 5 gives "+5
        // days".
        for (int i = -366; i <= 366; i++)
        {
            if (i == 0)
            {
                htmlBuffer.append("<OPTION VALUE=\"0\"" + selected(selectedIndex == 0) + ">0 [none]</OPTION>");
            }
            else
            {
                String  displayStr = "days";
                // Singular wording only for plus or minus one.
                if (i == -1 || i == 1) displayStr = "day";

                // Negative numbers already carry their minus sign when concatenated, so only
                // positive ones need an explicit plus.
                if (i > 0)
                    displayStr = "+" + i + " " + displayStr;
                else
                    displayStr = "" + i + " " + displayStr;


                htmlBuffer.append("<OPTION VALUE=\"" + i + "\"" + selected(selectedIndex == i) + ">" + displayStr + "</OPTION>");
            }
        }

        htmlBuffer.append("</SELECT>");

        return(htmlBuffer.toString());
    }



    /* Builds a select box with all known time zones */
    private String selectTimeZone(String parameterName, String selectedTimeZone)
    {
        StringBuffer htmlBuffer = new StringBuffer();

        htmlBuffer.append("<SELECT NAME=\"" + parameterName + "\" SIZE=\"1\">");

        // Column 1 of each timeZoneArray row is both the submitted value and the key matched
        // case-insensitively against the current zone; column 0 is shown after it in the label.
        for (int i=0; i<ZoneTime.timeZoneArray.length; i++)
            htmlBuffer.append("<OPTION VALUE=\"" + ZoneTime.timeZoneArray[i][1] + "\"" + selected(selectedTimeZone.equalsIgnoreCase(ZoneTime.timeZoneArray[i][1])) + ">" + Lib.toHtmlText(ZoneTime.timeZoneArray[i][1] + ": " + ZoneTime.timeZoneArray[i][0]) + "</OPTION>");

        htmlBuffer.append("</SELECT>");

        return(htmlBuffer.toString());
    }



    /* Formats the current time, shifted by the day offset, in the given time zone */
    private String precalculateResult(String standAloneVarDateAndTimeFormat, int standAloneVarDateAndTimeDayOffset, String standAloneVarDateAndTimeTimeZone)
    {
        StringBuffer result = new StringBuffer();

        try
        {
            // Converts days to milliseconds in long arithmetic, since 30 days is 2,592,000,000 ms,
            // more than an int holds; whole 24-hour spans are added, so across a daylight-saving
            // change the shown local clock time can differ by one hour.
            long              offset = standAloneVarDateAndTimeDayOffset * 1000L*60L*60L*24L;
            long              currentTimeMillis = System.currentTimeMillis() + offset;
            // An invalid pattern makes the SimpleDateFormat constructor throw, and a null pattern
            // throws as well; both land in the catch below.
            SimpleDateFormat  simpleDateFormat = new SimpleDateFormat(standAloneVarDateAndTimeFormat);

            // Formatting happens in the chosen zone rather than the server's default, so the same
            // instant can show a different date and hour.
            simpleDateFormat.setTimeZone(ZoneTime.getTimeZone(standAloneVarDateAndTimeTimeZone));

            result.append(simpleDateFormat.format(new Date(currentTimeMillis)));
        }
        catch (Exception e)
        {
            // The error text repeats the raw pattern; the caller HTML-escapes the returned string
            // before printing it.
            result.append("[input error: invalid date and time format: '" + standAloneVarDateAndTimeFormat + "']");
        }

        return(result.toString());
    }
}
