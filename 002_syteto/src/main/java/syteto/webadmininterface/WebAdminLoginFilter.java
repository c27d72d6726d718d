package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;
import syteto.femtowebserver.httpd.HttpdSession;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.net.InetAddress;

/**
 * Request filter for the web admin. Requests from the local host pass without login. Other
 * requests need a logged-in session, but only while an accounts file exists. After three failed
 * logins from one IP, that IP is refused for a minute.
 */
public class WebAdminLoginFilter extends HttpdFilter
  {
    /**
     * Failed logins counted per remote IP; blocking starts once the count reaches this value.
     */
    private final static int MAX_LOGIN_ATTEMPTS = 3;
    /**
     * Block duration after the last failed login, in milliseconds: 60000 is one minute.
     */
    private final static long IP_BLOCK_MILLIS = 60000L;

    /**
     * Returning without touching the response lets the request pass. Calling abortRequest,
     * directly or through askForLogin, replaces the response instead.
     */
    public void filterRequest (syteto.femtowebserver.httpd.HttpRequest request, syteto.femtowebserver.httpd.HttpResponse response)
    throws Exception
      {
        // do not apply the login mechanism on html style sheets
        if (request.getRequestFile ().endsWith ("format.css")) {return;}
        // The stylesheet and the icon pass without login so the login page itself can load them.
        if (request.getRequestFile ().endsWith ("favicon.ico")) {return;}

        // do not apply the login mechanism on requests from the local host itself
        boolean localHost = false;

        // Addresses are compared as exact strings, so only these textual forms match.
        if (request.getRemoteAddress ().compareTo ("127.0.0.1") == 0)
          {
            localHost = true;
          }
        else if (request.getRemoteAddress ().compareTo ("0:0:0:0:0:0:0:1") == 0)
          {
            localHost = true;
          }
        else if (request.getRemoteAddress ().compareTo (Lib.getLocalHostIpAddress ()) == 0)
          {
            localHost = true;
          }
        else
          {
            // A null host name makes getAllByName return this machine's loopback addresses; any of
            // them counts as local.
            InetAddress address [] = InetAddress.getAllByName (null);

            for (int i = 0; i < address.length; i ++)
              {
                if (address [i].getHostAddress ().compareTo (request.getRemoteAddress ()) == 0)
                  {
                    localHost = true;
                    break;
                  }
              }

          }

        // Local requests skip session, logout and blocking handling entirely.
        if (localHost)
          {
            // local host, no login required
          }
        else
          {
            // check whether a session is defined
            // check whether the request is for the logout-page
            // check whether the user is logged in
            HttpdSession session = request.getSession ();
            // Without a session the login state cannot be stored. A login page is then shown on
            // every request, unless no accounts file exists.
            if (session == null)
              {
                // session not yet defined, maybe session tracking with cookies is turned off
                // in case there is no accounts file, go ahead without login
                if (WebAdminLoginAccounts.accountsFileExists () == false)
                  {
                    return;
                  }

                // ask for login
                askForLogin (request, false);
                return;
              }
            else if (request.getParameter ("lgiOut") != null)
              {
                // this is the logout page, invalidate the session and return to the root page
                session.invalidate ();
                // Logout is only handled when a session exists. The redirected request to the root
                // page is then subject to login again.
                HttpResponse httpResponse = abortRequest ();
                httpResponse.setAdditionalHeaderField ("Location", "/");
                httpResponse.setStatus (302, "Found");

                return;
              }
            else if ((Boolean) session.getAttribute ("loggedIn") != null) // user already logged in
              {
                // Only the presence of the attribute counts; its value is not inspected.
                return;
              }
            else // user not yet logged in, ask for login
              {
                // in case there is no accounts file, go ahead without login
                if (WebAdminLoginAccounts.accountsFileExists () == false)
                  {
                    // Without an accounts file the session is marked as logged in. It stays logged
                    // in even if an accounts file appears later, until the session is invalidated.
                    session.setAttribute ("loggedIn", new Boolean (true));
                    return;
                  }

                // access all accounts in a synchronized block
                // so that another login attempt is first completed
                // before any new login attempt is proceeded
                synchronized ("WebAdminLoginFailureIpMap.dat") // just use some static string synchronisation key for all web admin login sessions
                  {

                    // for IP addresses at which the maximum number of failed login attempts occured recently,
                    // don't accept logins for a minute
                    WebAdminLoginFailureMap failureMap = new WebAdminLoginFailureMap ();
                    // The lock above is a string literal. Literals are interned, so every request
                    // in this JVM shares the same lock, and failure checks and updates run one at
                    // a time.
                    WebAdminLoginFailureMapItem failureItem = failureMap.getIpInfo (request.getRemoteAddress ());
                    if (failureItem != null)
                      {
                        // Example: three failures, the last at time t, block this IP for requests
                        // before t + 60000 ms. The first request at or after that point goes on to
                        // the credential check.
                        if (failureItem.getFailureCount () >= MAX_LOGIN_ATTEMPTS)
                          {
                            if (System.currentTimeMillis () - failureItem.getLastFailedTimeStamp () < IP_BLOCK_MILLIS)
                              {
                                System.out.println ("### Protected Web Admin " + ZoneTime.dateToShortString () + ": login attempt from temporarily blocked remote IP " + request.getRemoteAddress ());
                                // A blocked request neither checks credentials nor records a
                                // failure, so further attempts during the block do not extend it.
                                askForLogin (request, true);

                                return;
                              }
                          }
                      }

                    // user not yet logged in, check whether he/she has specified username and password
                    String username = request.getParameterString ("lgiUsr").trim ();
                    // The username is trimmed; the password is used exactly as sent.
                    String password = request.getParameterString ("lgiPwd");
                    // If either field is empty, the login page is shown again without counting a
                    // failure. Merely opening a page therefore never moves an IP toward the block.
                    if ((username.length () > 0) && (password.length () > 0))
                      {
                        // check username and password
                        // proceed in a synchronized block so that another login attempt is first completed
                        // before any new login attempt is proceeded
                        synchronized ("WebAdminLoginAccounts.dat") // just use some static string synchronisation key for all web admin login sessions
                          {
                            // get accounts info
                            WebAdminLoginAccounts accounts = new WebAdminLoginAccounts ();

                            // check password
                            if (accounts.verifyPassword (username, password))
                              {
                                // check enabled flag
                                if (accounts.isEnabled (username))
                                  {
                                    // valid password and logged in account is enabled
                                    session.setAttribute ("loggedIn", new Boolean (true));
                                    // These attributes are set before updateLastLoginStr, so the
                                    // session counts as logged in even if that update throws.
                                    session.setAttribute ("loggedInUsername", new String (username));
                                    session.setAttribute ("loggedInIsSuperuser", new Boolean (accounts.isSuperuser (username)));

                                    // update last login date and time
                                    accounts.updateLastLoginStr (username, request.getRemoteAddress ());
                                    failureMap.addSuccessfulLogin (request.getRemoteAddress ());

                                    System.out.println ("### Protected Web Admin " + ZoneTime.dateToShortString () + ": successful login - username = " + username + ", remote IP = " + request.getRemoteAddress ());

                                    return;
                                  }

                                // account is disabled

                                // ask for login again
                                askForLogin (request, false);

                                // A correct password for a disabled account is not counted as a
                                // failure.
                                System.out.println ("### Protected Web Admin " + ZoneTime.dateToShortString () + ": login attempt for disabled account - username = " + username + ", remote IP = " + request.getRemoteAddress ());

                                return;
                              }

                            // username not found or invalid password

                            // add or update failure item for remote IP
                            failureMap.addFailedLogin (request.getRemoteAddress ());

                            // ask for login again
                            askForLogin (request, false);

                            // Only unknown usernames and wrong passwords reach this point and are
                            // counted against the IP.
                            System.out.println ("### Protected Web Admin " + ZoneTime.dateToShortString () + ": failed login - username = " + username + ", remote IP = " + request.getRemoteAddress ());

                            return;
                          }

                      }
                  }

                // ask for login
                askForLogin (request, false);
                return;
              }
          }
      }

    public void filterResponse (syteto.femtowebserver.httpd.HttpRequest request, syteto.femtowebserver.httpd.HttpResponse response)
    throws Exception
      {
        // this filter does never need access to the server response
        // it just decides whether it passes through the original forwarding request handler
        // or not
      }

    /**
     * Aborts the request and writes the login form as the response. With blocked set, a notice
     * that this IP is temporarily refused is added.
     */
    private void askForLogin (HttpRequest request, boolean blocked)
    throws Exception
      {
        // Every login page, including the blocked notice, is delayed by half a second. Calls from
        // inside the synchronized blocks hold the shared lock for that time, so concurrent login
        // attempts wait.
        Thread.currentThread ().sleep (500L); // short delay before answering a login request

        HttpResponse r;

        r = abortRequest ();

        r.println ("<HTML>");
        r.println ("<HEAD>");
        r.println ("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        r.println ("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        r.println ("<TITLE>PRX: Web Admin Login</TITLE>");
        r.println ("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        r.println ("</HEAD>");
        r.println ("<BODY>");
        r.println ("<SPAN CLASS=\"tit\">Proxy Sniffer Web Admin - Running on Host &quot;" + Lib.getLocalHostName () + "&quot;</SPAN><BR>");
        r.println ("&nbsp;<BR>");

        if (blocked)
          {
            r.println ("Access from remote IP address " + request.getRemoteAddress () + " temporarily blocked. Wait and retry later.<B><BR>");
          }

        String requestPath = request.getRequest ();
        boolean isRootDir = false;
        // The index page is treated like the root, so the form posts to "/" and carries no hidden
        // parameters.
        if (requestPath.compareTo ("/syteto/webadmininterface/htdocs/index.html") == 0) // shortcuts to root directory
          {
            requestPath = "/";
            isRootDir = true;
          }
        else if (requestPath.compareTo ("/") == 0)
          {
            isRootDir = true;
          }
        r.println ("<FORM style=\"display: inline\" ACTION=\"" + escapeHtml (requestPath) + "\" METHOD=\"POST\">");

        // send all current request parameters as hidden fields to transfer them with login action
        if (isRootDir == false) // except the case when trying to enter the web admin at the root directory
          {
            // Resends the original parameters so the request is carried out as first sent once
            // login succeeds. Login fields and the logout flag are left out so they are not
            // repeated.
            String [] parameterNames = request.getParameterNames ();
            for (int i = 0; i < parameterNames.length; i ++)
              {
                if (parameterNames [i].compareTo ("lgiUsr") != 0) // exclude username and password
                  {
                    if (parameterNames [i].compareTo ("lgiPwd") != 0)
                      {
                        if (parameterNames [i].compareTo ("lgiOut") != 0) // exclude logout feature
                          {
                            // Names and values come from the request and end up inside quoted
                            // attributes, so both are escaped.
                            r.println ("<INPUT TYPE=\"HIDDEN\" NAME=\"" + escapeHtml (parameterNames [i]) + "\" VALUE=\"" + escapeHtml (request.getParameter (parameterNames [i])) + "\">");
                          }
                      }
                  }
              }
          }

        r.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 BGCOLOR=\"#FFE48E\" style=\"border-width: 1px; border-color:#000000; border-style: solid\">");
        r.println ("<TR>");
        r.println ("<TD NOWRAP style=\"padding-left:5px\"><B>Username:</B></TD>");
        r.println ("<TD NOWRAP style=\"padding-left:2px\"><INPUT TYPE=TEXT SIZE=22 MAXLENGTH=128 NAME=\"lgiUsr\"></TD>");
        r.println ("<TD NOWRAP style=\"padding-left:10px\"><B>Password:</B></TD>");
        r.println ("<TD NOWRAP style=\"padding-left:2px\"><INPUT TYPE=PASSWORD SIZE=22 MAXLENGTH=128 AUTOCOMPLETE=\"OFF\" NAME=\"lgiPwd\"></TD>");
        r.println ("<TD NOWRAP style=\"padding-left:22px; padding-right:7px\"><INPUT TYPE=SUBMIT VALUE=\"Login\"></TD>");
        r.println ("</TR>");
        r.println ("</TABLE>");
        r.println ("</FORM>");
        r.println ("</BODY>");
        r.println ("</HTML>");
      }

    // escapes a value for use inside HTML text and quoted attribute values
    private static String escapeHtml (Object value)
      {
        // A null value becomes the text "null".
        String s = String.valueOf (value);
        StringBuilder sb = new StringBuilder (s.length ());
        for (int i = 0; i < s.length (); i ++)
          {
            char c = s.charAt (i);
            switch (c)
              {
                case '&': sb.append ("&amp;"); break;
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '"': sb.append ("&quot;"); break;
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
              }
          }
        return sb.toString ();
      }

  }
