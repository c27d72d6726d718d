/*
 * Renders the web admin page where login accounts are listed, added, modified and deleted, and
 * where users change their own password. The execute method first runs a chain of guard checks.
 * Each failing check prints a bracketed notice and the footer, then returns. After the guards, the
 * page branches on whether the logged-in account is a superuser. For superusers, the "action"
 * parameter picks one ask step, which prints a form whose hidden action names the matching do
 * step, or one do step, which changes accounts through WebAdminLoginAccounts; the account table is
 * printed after either. Every path opens with htmlHeader and closes with htmlFooter.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSession;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

public class WebAdminManageLoginAccountWeblet implements HttpdWebletInterface {

  public WebAdminManageLoginAccountWeblet() {
  }

  /**
   * The guards run in a fixed order, so an edition without support sees that notice even when no
   * session exists. Only after every guard passes does the account-dependent output start, and
   * every early return prints the footer first so the page is always closed.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties globalProp) throws Exception {
    Key key = ProxySnifferSettings.key;
    String action = request.getParameterString("action");
    htmlHeader(request, response);
    // A demo key or a non-professional edition stops here, before any session or account data is
    // read.
    if (ProxySnifferSettings.key.isOnlyDemo() || ! ProxySnifferSettings.IS_PROFESSIONAL_EDITION) {
      response.println("<B>[Function not supported by Free Edition of Proxy Sniffer]</B><BR>");
      htmlFooter(response);
      return;
    }
    // Without a session there is no way to find out who is logged in, so nothing below can run.
    HttpdSession session = request.getSession();
    if (session == null) {
      response.println("<B>[No Web Admin Session - Session Cookie Lost ?]</B><BR>");
      htmlFooter(response);
      return;
    }
    // With no accounts file there are no accounts to manage.
    if (!WebAdminLoginAccounts.accountsFileExists()) {
      response.println("<B>[Remote Access Protection NOT Activated]</B><BR>");
      htmlFooter(response);
      return;
    }
    // The session attribute "loggedInUsername" is the only link between this request and an
    // account; it is set outside this class and cast to String below.
    Object o = session.getAttribute("loggedInUsername"); 
    if (o == null) {
      response.println("<B>[No User Account found for Web Admin Session - Session Cookie Lost ?]</B><BR>");
      htmlFooter(response);
      return;
    }
    String currentUser = (String) o;
    // The accounts are loaded anew on each request, so an account deleted or renamed since login
    // fails the lookup below instead of acting on stale data.
    WebAdminLoginAccounts loginAccounts = new WebAdminLoginAccounts();
    WebAdminLoginAccountDataItem currentUserAccount = loginAccounts.getAccount(currentUser);
    if (currentUserAccount == null) {
      response.println("<B>[Unable to Access Account Data for current Web Admin User - Session Cookie Lost ?]</B><BR>");
      htmlFooter(response);
      return;
    }
    // A disabled account is refused even though its session is still valid, so disabling an
    // account cuts off its access on the next request.
    if (!currentUserAccount.isAccountEnabled()) {
      response.println("<B>[Account Disabled]</B><BR>");
      htmlFooter(response);
      return;
    }
    // The action blocks below are separate if statements, not else-if; since the action names
    // differ, at most one matches, and the account table is printed afterwards in every case.
    if (currentUserAccount.isSuperuser()) {

      //
      // I am a Superuser
      //
      
      if (action.equalsIgnoreCase("askAddAccount")) {
        // askAddAccount changes nothing; it only prints the form, which posts back to the same
        // path with action doAddAccount.
        response.println("<B>Add New Account</B><BR>");
        // Output form for adding a new Account
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doAddAccount\">");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");  // START SUBTABLE
        response.println("<TR>");
        response.println("<TD NOWRAP>Username:</TD>");
        response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"username\"></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP>Password:</TD>");
        response.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"plainPassword\"></TD>");
        response.println("</TR>");
        response.println("</TABLE>");  // END SUBTABLE
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:8px\">");  // START SUBTABLE
        response.println("<TR>");
        // Only a submitted value of 1 counts as ticked when the box is read back as isSuperuser in
        // doAddAccount.
        response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"isSuperuser\" VALUE=\"1\"></TD>");
        response.println("<TD NOWRAP>Superuser</TD>");
        response.println("</TR>");
        response.println("</TABLE>");  // END SUBTABLE
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Add New Account\">");
        response.println("</FORM>");
        response.println("<HR SIZE=1>");
      }
      
      // The username is trimmed but the password is not, so "  bob " is stored as "bob" while
      // spaces in a password are kept.
      if (action.equalsIgnoreCase("doAddAccount")) {
        String newUsername = request.getParameterString("username").trim();
        String plainNewPassword = request.getParameterString("plainPassword");
        boolean newIsSuperuser = (request.getParameterAsInt("isSuperuser") == 1);
        // Both checks below run even if the first fails. An empty password combined with an
        // existing username prints two error messages, and no account is added.
        boolean inputError = false;
        // Check if new username and password have length > 0
        if ((newUsername.length() == 0) || (plainNewPassword.length() == 0)) {
          response.println("<B><FONT COLOR=\"RED\">Add New Account Input Error: Username and/or Password cannot have zero length</FONT></B></BR>");
          response.println("<HR SIZE=1>");
          // !!! error message, no transaction
          inputError = true;
        }
        // Check if new username already exists
        WebAdminLoginAccountDataItem existingAccount = loginAccounts.getAccount(newUsername);
        // The duplicate check uses the trimmed name, so " bob" collides with an existing "bob".
        if (existingAccount != null) {
          response.println("<B><FONT COLOR=\"RED\">Add New Account Input Error: Username '" + Lib.toHtmlText(newUsername) + "' already exists</FONT></B></BR>");
          response.println("<HR SIZE=1>");
          // !!! error message, no transaction
          inputError = true;
        }
        // Create new account
        if (!inputError) {
          // On success nothing is printed here; the new account shows up in the table below,
          // because getAccounts is read after this step.
          if (!loginAccounts.addNewAccount(newUsername, plainNewPassword, newIsSuperuser)) {
            response.println("<B><FONT COLOR=\"RED\">Error: Adding new account failed</FONT></B></BR>");
            response.println("<HR SIZE=1>");
          }
        }
      }
  
      // If the selected username is not found, no form is printed and the page falls through to
      // the account table.
      if (action.equalsIgnoreCase("askModifyAccount")) {
        String selectedUsername = request.getParameterString("selectedUsername").trim(); // Username of account to be modified
        WebAdminLoginAccountDataItem dataItem = loginAccounts.getAccount(selectedUsername);
        if (dataItem != null) {
          response.println("<B>Modify Account <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getUsername()) + "</FONT></B><BR>");
          response.println("<FORM style=\"display: inline\" NAME=\"modifyAccountForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doModifyAccount\">");
          // The username is carried to doModifyAccount in a hidden field, escaped with
          // Lib.toHtmlText so it sits inside the quoted VALUE attribute.
          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectedUsername\" VALUE=\"" + Lib.toHtmlText(dataItem.getUsername()) + "\">");
          response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:8px\">");  // START SUBTABLE
          response.println("<TR>");
          // The password field is honoured only when this box is ticked; text typed without
          // ticking it is ignored by doModifyAccount.
          response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"resetPassword\" VALUE=\"1\"></TD>");
          response.println("<TD NOWRAP>Reset Password:</TD>");
          response.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"plainPassword\"></TD>");
          response.println("</TR>");
          response.println("<TR>");
          // checked() pre-ticks the boxes from the current state, so submitting the form unchanged
          // keeps the enabled and superuser flags as they were.
          response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"accountEnabled\" VALUE=\"1\"" + checked(dataItem.isAccountEnabled()) + "></TD>");
          response.println("<TD NOWRAP COLSPAN=2>Enabled</TD>");
          response.println("</TR>");
          response.println("<TR>");
          response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"isSuperuser\" VALUE=\"1\"" + checked(dataItem.isSuperuser()) + "></TD>");
          response.println("<TD NOWRAP COLSPAN=2>Superuser</TD>");
          response.println("</TR>");
          response.println("</TABLE>");  // END SUBTABLE
          response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Modify Account\">");
          response.println("</FORM>");
          response.println("<HR SIZE=1>");
        }
      }
      
      // The lookup is repeated because the username comes from the posted form, not from an
      // earlier request's state.
      if (action.equalsIgnoreCase("doModifyAccount")) {
        String selectedUsername = request.getParameterString("selectedUsername").trim(); // Username of account to be modified
        WebAdminLoginAccountDataItem dataItem = loginAccounts.getAccount(selectedUsername);
        if (dataItem != null) {
          boolean resetPassword = (request.getParameterAsInt("resetPassword") == 1);
          String newPlainPassword = request.getParameterString("plainPassword");
          boolean newAccountEnabled = (request.getParameterAsInt("accountEnabled") == 1);
          boolean newIsSuperuser = (request.getParameterAsInt("isSuperuser") == 1);
          // Updates run when no reset is asked for, or when a reset comes with a non-empty
          // password. Example: reset ticked with an empty password goes to the error branch, and
          // neither the enabled nor the superuser flag is changed either. The order of steps is
          // enabled, then superuser, then password, and their return values are not checked.
          if (!resetPassword || (newPlainPassword.length() != 0)) {
            loginAccounts.setEnabled(dataItem.getUsername(), newAccountEnabled);
            loginAccounts.setSuperuser(dataItem.getUsername(), newIsSuperuser);
            if (resetPassword) {
              loginAccounts.updatePassword(dataItem.getUsername(), newPlainPassword);
            }
          } else {
            response.println("<B><FONT COLOR=\"RED\">Modify Account Input Error: New Password cannot have zero length</FONT></B></BR>");
            response.println("<HR SIZE=1>");
          }
        }
      }
      
      // The confirmation offers two forms. "Yes" posts doDeleteAccount with the username; "No" is
      // a GET form with no fields, so it reloads the page without any action step.
      if (action.equalsIgnoreCase("askDeleteAccount")) {
        String selectedUsername = request.getParameterString("selectedUsername").trim(); // Username of account to be deleted
        WebAdminLoginAccountDataItem dataItem = loginAccounts.getAccount(selectedUsername);
        if (dataItem != null) {
          response.println("<B>Delete Account <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getUsername()) + "</FONT> ?</B><BR>");
          // Output FORM for yes/no (abort)
          response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:10px\">");  // START SUBTABLE
          response.println("<TR>"); 
          response.println("<TD>");
          response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
          response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doDeleteAccount\">");
          response.println("<INPUT TYPE=HIDDEN NAME=\"selectedUsername\" VALUE=\"" + Lib.toHtmlText(dataItem.getUsername()) + "\">");
          response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Yes / Delete\">");
          response.println("</FORM>");
          response.println("</TD>"); 
          response.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
          response.println("<TD>");
          response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
          response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"No / Abort\">");
          response.println("</FORM>");
          response.println("</TD>"); 
          response.println("</TR>");
          response.println("</TABLE>"); // END SUBTABLE
          response.println("<HR SIZE=1>");
        }
      }
      
      // The account must still exist when the post arrives; if it is gone, the step is skipped
      // silently.
      if (action.equalsIgnoreCase("doDeleteAccount")) {
        String selectedUsername = request.getParameterString("selectedUsername").trim(); // Username of account to be deleted
        WebAdminLoginAccountDataItem dataItem = loginAccounts.getAccount(selectedUsername);
        if (dataItem != null) {
          if (!loginAccounts.deleteAccount(dataItem.getUsername())) {
            response.println("<B><FONT COLOR=\"RED\">Error: Deleting existing account failed</FONT></B></BR>");
            response.println("<HR SIZE=1>");
          }
        }
      }
      
      //
      // Display Current Accounts
      //
      
      WebAdminLoginAccountDataItem[] accounts = loginAccounts.getAccounts();
  
      // Output TABLE for accounts info
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");  // START MAIN TABLE
  
      // Output Header line
      response.println("<TR>");
      // The "+" header cell starts the add flow through a GET link carrying action askAddAccount.
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><A HREF=\"" + request.getRequest() + "?action=askAddAccount\" TITLE=\"Add New Account\" style=\"background-color:#FFFFFF; text-decoration:none\"><B>&nbsp;+&nbsp;</B></A></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\">&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Username</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Enabled</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Superuser</B></TD>");
      // The header names the default time zone because the login dates below are formatted with
      // ZoneTime in that zone.
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Last Login Date (" + ZoneTime.getDefaultTimeZone() + ")</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Last Login Remote IP</B></TD>");
      response.println("</TR>");
  
      // Output Data Lines
      for (int i=0; i<accounts.length; i++) {
        // Each row carries its own modify and delete links, built from the same request path with
        // the username as a query parameter.
        response.println("<TR>");
        //
        // Modify entry / Details
        //
        String detailsReq = request.getRequest() + "?action=askModifyAccount&selectedUsername=" + URLEncoder.encode(accounts[i].getUsername());
        // URLEncoder.encode keeps a username such as "a&b c" as one parameter value, sent as
        // "a%26b+c"; the receiving step then trims it.
        response.println("<TD NOWRAP class=\"blackBorder\"><A HREF=\"" + detailsReq + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallDetails.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Account\"></A></TD>");
        //
        // Delete entry
        //
        String deleteReq = request.getRequest() + "?action=askDeleteAccount&selectedUsername=" + URLEncoder.encode(accounts[i].getUsername());
        // Same encoding as the modify link, but it starts askDeleteAccount, so deletion always
        // passes through the confirmation form first.
        response.println("<TD NOWRAP class=\"blackBorder\"><A HREF=\"" + deleteReq + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallDelete.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Account\"></A></TD>");
        //
        // Username
        //
        response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(accounts[i].getUsername()) + "</TD>");
        //
        // Enabled
        //
        String enabledTxt = "<FONT COLOR=\"RED\">no</FONT>";
        // The colours mark the unusual state in each column: red "no" for a disabled account and
        // red "yes" for a superuser.
        if (accounts[i].isAccountEnabled()) {
          enabledTxt = "yes";
        }
        response.println("<TD NOWRAP class=\"blackBorder\">" + enabledTxt + "</TD>");
        //
        // Superuser
        //
        String superuserTxt = "no";
        if (accounts[i].isSuperuser()) {
          superuserTxt = "<FONT COLOR=\"RED\">yes</FONT>";
        }
        response.println("<TD NOWRAP class=\"blackBorder\">" + superuserTxt  + "</TD>");
        //
        // Last Login Date
        //
        String loginDateTxt = "[never]";
        // A timestamp of -1L marks an account that has never logged in; any other value is read as
        // epoch milliseconds.
        if (accounts[i].getLastLoginTimestamp() != -1L) {
          loginDateTxt = ZoneTime.dateToShortString(new Date(accounts[i].getLastLoginTimestamp()), false);
        }
        response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(loginDateTxt) + "</TD>");
        //
        // Last Login Remote IP Address
        //
        String lastLoginIpTxt = "[no data]";
        // An empty address string means no login address was recorded, shown as "[no data]".
        if (accounts[i].getLastLoginIpAddress().length() > 0) {
          lastLoginIpTxt = accounts[i].getLastLoginIpAddress();
        }
        response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(lastLoginIpTxt) + "</TD>");
        //
        response.println("</TR>");
      }
  
      // Output End of main table
      response.println("</TABLE>");
  
    //
    // End of superuser
    //
    } else {
      
      //
      // I am NOT a Superuser
      //
      
      if (action.equalsIgnoreCase("doModifyOwnPassword")) {
        // The steps are checked in order: checkbox ticked, new password non-empty, old password
        // verified, then the update. Example: checkbox ticked, new password "x", wrong old
        // password gives "Invalid Old Password" and the stored password is unchanged.
        boolean doSetNewPassword = (request.getParameterAsInt("setNewPassword") == 1);
        String plainOldPassword = request.getParameterString("plainOldPassword");
        String plainNewPassword = request.getParameterString("plainNewPassword");
        // Without the ticked checkbox the filled-in fields are ignored, which guards against an
        // accidental submit.
        if (doSetNewPassword) {
          // Only the new password is checked for length; an empty old password is still passed to
          // verifyPassword.
          if (plainNewPassword.length() != 0) {
            // Verify the old password of the current user
            if (loginAccounts.verifyPassword(currentUserAccount.getUsername(), plainOldPassword)) {
              // Set new password
              if (loginAccounts.updatePassword(currentUserAccount.getUsername(), plainNewPassword)) {
                // This branch only ever touches currentUserAccount, so a non-superuser cannot
                // reach any other account even with a crafted selectedUsername.
                response.println("<B><FONT COLOR=\"GREEN\">New Password Successfully Set</FONT></B></BR>");
                response.println("<HR SIZE=1>");
              } else {
                // Update of password failed
                response.println("<B><FONT COLOR=\"RED\">Error: Setting of new password failed</FONT></B></BR>");
                response.println("<HR SIZE=1>");
              }
            } else {
              // The Old Password was incorrect
              response.println("<B><FONT COLOR=\"RED\">Input Error: Invalid Old Password</FONT></B></BR>");
              response.println("<HR SIZE=1>");
            }
          } else {
            // The New Password cannot have zero length
            response.println("<B><FONT COLOR=\"RED\">Input Error: New Password cannot have zero length</FONT></B></BR>");
            response.println("<HR SIZE=1>");
          }
        } else {
          response.println("<B><FONT COLOR=\"RED\">New Password not set - checkbox not checked</FONT></B></BR>");
          response.println("<HR SIZE=1>");
        }
      }

      // Output TABLE for own account info
      response.println("<B>Account <FONT COLOR=\"RED\">" + Lib.toHtmlText(currentUserAccount.getUsername()) + "</FONT></B><BR>");
      // The account info is printed after the action result, so any success or error message
      // appears above the table.
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:10px\">");  // START MAIN TABLE
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Superuser</B></TD>");
      String superuserTxt = "no";
      if (currentUserAccount.isSuperuser()) {
        superuserTxt = "yes";
      }
      response.println("<TD NOWRAP class=\"blackBorder\">" + superuserTxt  + "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Last Login Date (" + ZoneTime.getDefaultTimeZone() + ")</B></TD>");
      String loginDateTxt = "[never]";
      // The same -1L never-logged-in marker as in the superuser table.
      if (currentUserAccount.getLastLoginTimestamp() != -1L) {
        loginDateTxt = ZoneTime.dateToShortString(new Date(currentUserAccount.getLastLoginTimestamp()), false);
      }
      response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(loginDateTxt) + "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Last Login Remote IP</B></TD>");
      String lastLoginIpTxt = "[no data]";
      // The same empty-string rule as in the superuser table.
      if (currentUserAccount.getLastLoginIpAddress().length() > 0) {
        lastLoginIpTxt = currentUserAccount.getLastLoginIpAddress();
      }
      response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(lastLoginIpTxt) + "</TD>");
      response.println("</TR>");
      response.println("</TABLE>"); // End of main table
      response.println("<HR SIZE=1>");
      
      // Output FORM to modify own password
      response.println("<FORM style=\"display: inline\" NAME=\"modifyOwnPasswordForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
      // The hidden action routes the post back to the doModifyOwnPassword block above, and that
      // block then prints the page again with the result message.
      response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doModifyOwnPassword\">");
      response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:8px\">");  // START SUBTABLE
      response.println("<TR>");
      response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"setNewPassword\" VALUE=\"1\"></TD>");
      response.println("<TD NOWRAP>Set New Password&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP>Old Password:</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"plainOldPassword\"></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>&nbsp;</TD>");
      response.println("<TD NOWRAP>&nbsp;</TD>");
      response.println("<TD NOWRAP>New Password:</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"plainNewPassword\"></TD>");
      response.println("</TR>");
      response.println("</TABLE>");  // END SUBTABLE
      response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Set New Password\">");
      response.println("</FORM>");

    }
    
    // Both branches end here, closing the BODY and HTML opened by htmlHeader.
    htmlFooter(response);
    
  }
  
  /**
   * Writes the head, the body tag, page-level JavaScript and the title bar with its Help, Refresh
   * and Close buttons. It must run before any content, since everything else is printed inside the
   * body it opens.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // EXPIRES 0 asks the browser not to reuse a cached copy, so the account table reflects the
    // latest changes.
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Manage Login Account</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    // The BODY tag itself is built by SssiGetHtmlBody.htmlBody from these link colours and the
    // request.
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    // JavaScript
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
    // These popup helpers are only called from javascript: links in the header bar below.
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebAdminManageLoginAccount.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("function PopupWindowPersonalSettings() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1170,height=790,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowClose() {");
    // The close button brings the opening window back into focus, if it still exists, before
    // closing this one.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");
    response.println("");
    response.println("// -->");
    response.println("</script>");
    // Header
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    // A 40 by 1 pixel image is used as a horizontal spacer between the logo and the title.
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Manage Web Admin Login Account</B></FONT></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    // buttons row
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
    // Refresh links to the bare request path with no query string, so reloading never repeats a
    // previous add, modify or delete step.
    response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // A 2-pixel spacer row spans all six columns of the button row, separating the icons from
    // their labels.
    response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    // labels row
    response.println("<TR>");
    // The labels row has the same six cells as the buttons row, so each label lines up under its
    // icon.
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    // Horizontal line
    response.println("<HR SIZE=1>");
    // Add space
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    
  }
  
  /**
   * Closes the BODY and HTML tags opened by htmlHeader; every return path in execute calls it
   * exactly once.
   */
  private void htmlFooter(HttpResponse response) {
    response.println("</BODY>");
    response.println("</HTML>");
  }


  // Static Methods

  public static String checked(boolean val) {
    // The leading space lets the result be appended right after VALUE="1": true gives VALUE="1"
    // CHECKED, and false leaves the tag unchanged.
    if (!val) {
      return "";
    }
    return " CHECKED";
  }

}
