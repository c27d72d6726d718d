/*
 * Serves one admin page for configuring and testing access to Amazon EC2. It reads the stored
 * EC2Config on each request, saves posted form values on the "updateAmazoneAccess" action, and on
 * "gotoPureCloud" with the disclaimer accepted writes a short page whose script navigates to
 * EC2GUIVolumesWeblet. Otherwise it renders the access form and, when both keys are set, calls
 * describeRegions to confirm that EC2 can be reached, then offers a Continue form carrying a
 * region endpoint. Disclaimer acceptance is kept in the shared WebAdminHashtable, so it lasts
 * beyond the request. Each response is framed by htmlHeader and htmlFooter, and attributeValue
 * escapes values placed in double-quoted attributes.
 */
package syteto.webadmininterface;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.Region;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.EC2Config;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;

public class EC2CloudAccessWeblet implements HttpdWebletInterface {

	/**
	 * The links call the script functions AmazonAccount and PopupGCL, which htmlHeader defines, so
	 * those names must stay in step with the header script. The fragment is shown only until the
	 * disclaimer flag is set.
	 */
	public static final String ACCESS_HINT = "<SPAN CLASS=\"smallFormText\">" +
		"Hint: Log into your Amazon account at <A HREF=\"javascript:AmazonAccount()\" CLASS=\"smallFormText\">http://aws.amazon.com/account</A> " +
		"and choose <B>Security Credentials</B>. After that copy your \"Access Key ID\" and your " +
		"\"Secret Access Key\" into the input fields.<BR>" +
		"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>" +
		"The ready-to-use <B>Proxy Sniffer GUI instances</B> are provided by <A HREF=\"javascript:PopupGCL()\" CLASS=\"smallFormText\">www.gcload.com</A>" +
		"</SPAN>.";

	/**
	 * The order is: write the header, apply an update if one was posted, redirect and return if
	 * the continue action applies, then render the form and the connection check, and finally
	 * write the footer. The redirect branch writes its own footer before returning early.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties config) throws Exception {
		final String action = request.getParameterString("action");
		// The config is read fresh from file on every request, so the form always reflects the
		// persisted values. After an update, this same object holds the newly saved values and is
		// used for the connection check below.
		final EC2Config ec2config = EC2Config.readFromFile();
		// The header is written before any branch, so both the redirect page and the form page
		// share the head, the scripts and the title bar.
		this.htmlHeader(request, response);
		if (action.equalsIgnoreCase("updateAmazoneAccess")) {
			// Keys, host and username are trimmed, but the proxy password at the next steps is
			// stored as posted, so leading or trailing spaces stay part of it.
			ec2config.setAwsAccessKeyId(request.getParameterString("awsAccessKeyId").trim());
			ec2config.setAwsSecretKey(request.getParameterString("awsSecretKey").trim());
			// An unticked checkbox posts nothing, so the proxy is enabled only when the field
			// parses to 1.
			ec2config.setUseProxy(request.getParameterAsInt("useProxy") == 1);
			ec2config.setProxyHost(request.getParameterString("proxyHost").trim());
			final int proxyPort = request.getParameterAsInt("proxyPort");
			// Only ports in 0..65535 are accepted. An out-of-range entry such as 70000 is dropped,
			// and the port already in the config is written back unchanged.
			if (proxyPort >= 0 && proxyPort < 65536) ec2config.setProxyPort(proxyPort);
			ec2config.setProxyAuthUsername(request.getParameterString("proxyAuthUsername").trim());
			ec2config.setProxyAuthPassword(request.getParameterString("proxyAuthPassword"));
			// The file is written before the connection check further down, so that check already
			// uses the credentials just submitted.
			ec2config.writeToFile();
		}
		if (action.equalsIgnoreCase("gotoPureCloud")) {
			// The flag is set only when the checkbox posted 1, and it stays set in
			// WebAdminHashtable. Later visits therefore skip both the checkbox and the hint.
			// Without the flag, this action falls through and renders the normal page again.
			if (request.getParameterAsInt("readEC2disclaimerOk") == 1) WebAdminHashtable.putBoolean("readEC2disclaimerOk", true);
			if (WebAdminHashtable.getBoolean("readEC2disclaimerOk", false)) {
				// The value comes from the hidden field written into the Continue form after a
				// successful describeRegions call.
				final String selectedEndpoint = request.getParameterString("selectedEndpoint");
				response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:10px\"><TR>");
				response.print("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\" WIDTH=15 HEIGHT=15></TD>");
				response.print("<TD NOWRAP>&nbsp;&nbsp;<B><FONT COLOR=\"RED\">Please Wait ...</FONT></B></TD>");
				response.println("</TR></TABLE>");
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				// URL-encoding keeps the endpoint intact as a query parameter. The page first
				// shows the wait message with the in-progress image preloaded in the header, then
				// the script navigates.
				response.println("window.location.href = \"/syteto/webadmininterface/EC2GUIVolumesWeblet?selectedEndpoint=" + URLEncoder.encode(selectedEndpoint, "UTF-8") + "\";");
				response.println("// -->");
				response.println("</script>");
				// The early return skips the form and the EC2 call. The footer must be written
				// here because the one at the end of execute is not reached.
				this.htmlFooter(response);
				return;
			}
		}
		// Credentials and client settings are built even when the keys are empty. They are used
		// only in the check below, which requires both keys to be non-empty.
		final BasicAWSCredentials credentials = new BasicAWSCredentials(ec2config.getAwsAccessKeyId(), ec2config.getAwsSecretKey());
		final ClientConfiguration clientConfiguration = new ClientConfiguration();
		clientConfiguration.setConnectionTimeout(60000);
		clientConfiguration.setSocketTimeout(90000);
		// Proxy settings are applied only when enabled. Username and password are passed on only
		// when non-empty, so a blank username field means the proxy is used without
		// authentication.
		if (ec2config.getUseProxy()) {
			clientConfiguration.setProxyHost(ec2config.getProxyHost());
			clientConfiguration.setProxyPort(ec2config.getProxyPort());
			if (ec2config.getProxyAuthUsername().length() > 0) clientConfiguration.setProxyUsername(ec2config.getProxyAuthUsername());
			if (ec2config.getProxyAuthPassword().length() > 0) clientConfiguration.setProxyPassword(ec2config.getProxyAuthPassword());
		}
		// The form posts back to this same weblet. The action URL is escaped because it comes from
		// the request.
		response.println("<FORM style=\"display: inline\" ACTION=\"" + attributeValue(request.getRequest()) + "\" METHOD=\"POST\">");
		// This hidden field selects the update branch at the top of execute when the form is
		// submitted.
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"updateAmazoneAccess\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD NOWRAP COLSPAN=2><B>Access Configuration for Amazon EC2 Service</B></TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP>AWS Access Key ID:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=64 MAXLENGTH=256 NAME=\"awsAccessKeyId\" VALUE=\"" + attributeValue(ec2config.getAwsAccessKeyId()) + "\"></TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP>AWS Secret Access Key:&nbsp;</TD>");
		// The secret key is pre-filled into a password field, so pressing Update without retyping
		// it posts the stored value back and keeps it.
		response.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=64 MAXLENGTH=256 NAME=\"awsSecretKey\" VALUE=\"" + attributeValue(ec2config.getAwsSecretKey()) + "\"></TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=2 BGCOLOR=\"#AAAAAA\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		// checked() appends the CHECKED attribute when the proxy is enabled, so the box mirrors
		// the stored setting.
		response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"useProxy\" VALUE=\"1\"" + checked(ec2config.getUseProxy()) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;<B>Use Outbound HTTP(S) Proxy for accessing the Amazon EC2 Service</B></TD>");
		response.println("</TR></TABLE></TD></TR>");
		response.println("<TR BGCOLOR=\"#DDDDDD\">");
		response.println("<TD NOWRAP>&nbsp;Proxy Host:</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=64 MAXLENGTH=256 NAME=\"proxyHost\" VALUE=\"" + attributeValue(ec2config.getProxyHost()) + "\"></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#DDDDDD\">");
		response.println("<TD NOWRAP>&nbsp;Proxy Port:</TD>");
		// The port is an int and is printed without escaping. Its field is limited to 5
		// characters, which is enough for 65535.
		response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=4 MAXLENGTH=5 NAME=\"proxyPort\" VALUE=\"" + ec2config.getProxyPort() + "\"></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#DDDDDD\">");
		response.println("<TD NOWRAP>&nbsp;Proxy Username:</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=64 MAXLENGTH=128 NAME=\"proxyAuthUsername\" VALUE=\"" + attributeValue(ec2config.getProxyAuthUsername()) + "\"></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#DDDDDD\">");
		response.println("<TD NOWRAP>&nbsp;Proxy Password:</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=64 MAXLENGTH=128 NAME=\"proxyAuthPassword\" VALUE=\"" + attributeValue(ec2config.getProxyAuthPassword()) + "\"></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD><TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Update\" CLASS=\"smallFormText\"></TD>");
		response.print("<TD VALIGN=TOP style=\"padding-top:20px;padding-left:30px;padding-right:10px\">");
		// Until the disclaimer is accepted, the access hint is shown above the note.
		if (!WebAdminHashtable.getBoolean("readEC2disclaimerOk", false)) {
			response.print(ACCESS_HINT);
			response.print("<BR>");
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
		}
		response.print("<SPAN CLASS=\"smallFormText\"><B><FONT COLOR=\"RED\">Note:</FONT></B> this menu allows you to <B>create, use and delete virtual machines and data disks in the cloud</B> that contain a <B>preinstalled and optimally tuned Proxy Sniffer GUI</B>. However, licenses for cloud-based load generators must be separately leased or purchased." +
		    "<BR>We recommend the usage of the optimally tuned cloud-based GUI machines if you plan to perform large scale load tests with more than 5 cloud-based load generators - or if your local machine has a weak connection to the internet.<BR>" +
			"<B><FONT COLOR=\"RED\">Do not proceed if you wish to start only cloud-based load generators controlled from your local machine</FONT></B>. In such a case navigate from<BR>" +
			"<B>Main Menu</B> <IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10> <B>Project Navigator</B> <IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10> <B>Network</B> <IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10> <B>EC2</B> to the <B>Amazon Load Generators</B> menu.</SPAN>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("</FORM>");
		response.println("<HR SIZE=1>");
		// The connection check runs only when both keys are non-empty. Otherwise the page ends
		// after the form and makes no EC2 call.
		if (ec2config.getAwsAccessKeyId().length() > 0 && ec2config.getAwsSecretKey().length() > 0) {
			try {
				// The timeouts are lowered to 20 seconds before the client is built, so a failed
				// connection holds the page for about 20 seconds per timeout instead of 60 or 90.
				clientConfiguration.setConnectionTimeout(20000);
				clientConfiguration.setSocketTimeout(20000);
				final AmazonEC2Client ec2 = new AmazonEC2Client(credentials, clientConfiguration);
				final DescribeRegionsResult regionsResult;
				try {
					// A configured service endpoint replaces the SDK default. An empty string
					// leaves the client on its default endpoint.
					if (ec2config.getServiceEndpoint().length() > 0) ec2.setEndpoint(ec2config.getServiceEndpoint());
					regionsResult = ec2.describeRegions();
				} finally {
					// shutdown runs in finally, so the client is released even when
					// describeRegions throws. The exception then reaches the outer catch.
					ec2.shutdown();
				}
				// Passing a zero-length Region array makes toArray return a typed Region[] sized
				// to the result list.
				Region[] awsRegions = new Region[0];
				awsRegions = regionsResult.getRegions().toArray(awsRegions);
				// The sorting is done by EC2ConfigWeblet. Whatever region ends up first supplies
				// the endpoint in the hidden field of the Continue form.
				EC2ConfigWeblet.sortEC2RegionsByRegionNameReverse(awsRegions);
				response.println("<FORM NAME=\"EC2entryForm\" style=\"display: inline\" ACTION=\"" + attributeValue(request.getRequest()) + "\" METHOD=\"POST\">");
				response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"gotoPureCloud\">");
				// This hidden field carries the chosen endpoint into the gotoPureCloud branch when
				// Continue is pressed.
				response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + awsRegions[0].getEndpoint() + "\">");
				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				response.println("<TD NOWRAP style=\"padding-left:3px;\"><IMG SRC=\"/syteto/webadmininterface/htdocs/okGreen.gif\" WIDTH=11 HEIGHT=10></TD>");
				response.println("<TD NOWRAP style=\"padding-left:7px; padding-right:7px\">You are now successfully connected to the Amazon data centers</TD>");
				response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Continue\" CLASS=\"smallFormText\" style=\"font-weight:bold\"></TD>");
				// The checkbox appears only until the flag is stored. Afterwards Continue alone
				// reaches the redirect, because the branch reads the stored flag.
				if (!WebAdminHashtable.getBoolean("readEC2disclaimerOk", false)) {
					response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"readEC2disclaimerOk\" VALUE=\"1\"></TD>");
					response.println("<TD NOWRAP>I have read the disclaimer</TD>");
				}
				response.println("</TR></TABLE>");
				response.println("</FORM>");
				response.println("<HR SIZE=1 style=\"margin-bottom:10px\">");
				response.println("<SPAN CLASS=\"smallFormText\"><B>Disclaimer:</B> By using this feature of Proxy Sniffer you agree that you'll verify with a third party EC2 management tool in ALL EC2 regions that:" +
						"<OL style=\"margin-top:0px; margin-bottom:8px; margin-left:10px; padding-left:20px; padding-top:0px\">" +
						"<LI style=\"padding-top:5px\" CLASS=\"smallFormText\">the desired type and number of EC2 instances have been launched</LI>" +
						"<LI style=\"padding-top:5px\" CLASS=\"smallFormText\">those EC2 instances are correctly terminated in <U>all regions</U> upon completion of your load tests</LI>" +
						"</OL>" +
						"We recommend to use Amazon's \"AWS Management Console\" at <A HREF=\"javascript:AmazonConsole()\" CLASS=\"smallFormText\">http://aws.amazon.com/console</A> (select EC2) for this purpose.<BR>" +
						"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5><BR>" +
						"We will not refund under any circumstances any costs that you might incur as a consequence of using this feature of Proxy Sniffer, including costs you might have incurred because of a technical fault in this product." +
					"</SPAN>" +
					"<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=9><BR>");
				response.println("<HR SIZE=1 style=\"margin-bottom:3px\">");
			    response.println("<SPAN CLASS=\"smallFormText\">AWS Management Console: how to verify that all instances are terminated?</SPAN><BR>");
			    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:2px\">");
			    response.println("<TR>");
			    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/EC2doublecheck1.gif\" WIDTH=160 HEIGHT=98></TD>");
			    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/EC2doublecheck2.gif\" WIDTH=600 HEIGHT=190></TD>");
			    response.println("</TR>");
			    response.println("</TABLE>");
			} catch (Exception e) {
				response.println("<B><FONT COLOR=\"RED\">Error: Network Connection to Amazon EC2 Service failed:</FONT></B><BR>");
				response.println(Lib.toHtmlText("" + e) + "<BR>");
			}
		}
		this.htmlFooter(response);
	}

	/**
	 * Writes the head with the stylesheet and an expiry header, the BODY opener built by
	 * SssiGetHtmlBody, the script functions that the page's links call, and the title bar with
	 * Help, Refresh and Close icons. The body left open here is closed by htmlFooter.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Pure Cloud</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// Preloading the in-progress image lets the wait page in the gotoPureCloud branch show it
		// straight away from cache.
		response.println("var img1 = new Image();");
		response.println("img1.src = \"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\";");
		response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPureCloud.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("function PopupGCL() {");
		// External sites are opened through GenericRedirectWeblet with a base64-encoded target.
		// The window name includes the current milliseconds, so each click opens its own window
		// instead of reusing one.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.gcload.com") + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");
		response.println("function PopupAmazonStandardPrice() {");
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://aws.amazon.com/ec2/#pricing") + "\", \"AmazonStandardPrice" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");
		response.println("function AmazonConsole() {");
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://aws.amazon.com/console") + "\", \"AmazonConsole" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");
		response.println("function AmazonAccount() {");
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://aws.amazon.com/account") + "\", \"AmazonAccount" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");
		response.println("function PopupWindowClose() {");
		// The opener is focused only if it still exists and is not closed, and then this window
		// closes itself.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Proxy Sniffer Pure Cloud - Manage EC2 Data Disks and GUI Instances</B></FONT></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		  response.println("<TR>");
		  response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		  response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		  // Refresh links to the same value used as the form action, which reloads the page.
		  response.println("<TD ALIGN=CENTER><A HREF=\"" + attributeValue(request.getRequest()) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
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
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
	}

	/**
	 * Closes the BODY and HTML opened by htmlHeader. Both exit paths of execute call it.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * Returns " SELECTED" with a leading space so it can be appended right after another
	 * attribute, or an empty string when false.
	 */
	private static String selected(boolean selected) {
		if (selected) return " SELECTED";
		return "";
	}

	/**
	 * Works the same way for checkboxes, for example with useProxy true the tag ends VALUE="1"
	 * CHECKED.
	 */
	private static String checked(boolean checked) {
		if (checked) return " CHECKED";
		return "";
	}

	/**
	 * Escapes &, <, >, " and ' so a value cannot end a double-quoted attribute or start a tag.
	 * Null gives an empty string. For example, a"b<c becomes a&quot;b&lt;c. The builder starts 16
	 * characters longer than the input to leave room for a few entity expansions.
	 */
	private static String attributeValue(String value) {
		if (value == null) return "";
		final StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
				// & must become an entity too, or existing text such as &lt; would be shown by the
				// browser as a literal < after decoding.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
