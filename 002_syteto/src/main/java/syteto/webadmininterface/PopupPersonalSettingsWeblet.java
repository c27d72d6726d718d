/*
 * Serves a popup page that applies and then shows per-user settings of the proxy recorder and the
 * admin GUI. It covers the next proxy, NTLM, Kerberos, HTTPS options, PKCS#12 files, a PKCS#11
 * device, time zone, number format and background color. execute reads the current configuration
 * objects through one ProxyAdminNetCmd connection. If the request carries an action parameter, it
 * edits one of those objects from the request fields and sends it back, then renders every section
 * from the same objects, so the page shows the values just stored. The license key decides which
 * settings are fetched, changed and rendered. htmlHeader must run before any action output because
 * it opens the document and defines the JavaScript functions that later links and forms call.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ZoneTime;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyRecoderSettings;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * Declares no fields: all per-request state lives in locals of execute, and shared state sits in
 * the static members of ProxySnifferSettings, ZoneTime and WebAdminHashtable or in the recorder
 * reached through ProxyAdminNetCmd. The interface requires the public execute method; everything
 * else is private helpers that only build HTML strings or write to the response.
 */
public class PopupPersonalSettingsWeblet implements HttpdWebletInterface {

  /* *********************************************************************** */
  /* NOT private !!!                                                         */
  /* *********************************************************************** */

  public void execute(
                      HttpRequest request,
                      HttpResponse response,
                      HttpdProperties httpdProperties ) throws Exception {

    // Handles one request in a fixed order: license check, fetch, optional action, render, footer.
    // Without a key the page carries only the license message between header and footer, and the
    // method returns before any ProxyAdminNetCmd is created, so no call reaches the admin host in
    // that case.
    Key key = ProxySnifferSettings.key;
    if (key==null) {
      htmlHeader(request, response);
      response.println(
        "<B>Invalid GUI License Key</B>"
        );
      htmlFooter(response);
      return;
      }

    // One provider object serves every read and write in this request. Each get returns the
    // configuration as the recorder holds it at that moment, and each set sends an edited object
    // back, so actions change the fetched copy first and push it afterwards.
    ProxyAdminNetCmd proxyAdminNetCmdProvider =
      new ProxyAdminNetCmd(
        WebAdmin.adminHost,
        WebAdmin.adminPort );

    // Fetched for every license, because both the next proxy action and the HTTPS settings action
    // edit this object, and the Next Proxy and HTTPS sections are rendered from it even when SSL
    // is not licensed.
    ProxyRecoderSettings proxyRecoderSettings =
      proxyAdminNetCmdProvider.getProxyRecoderSettings();

    // NTLM settings are also read unconditionally, since the NTLM form is shown for every license
    // and its action has no license guard.
    NtlmConfig ntlmAuthentication =
      proxyAdminNetCmdProvider.getNtlmAuthentication();

    // Kerberos settings stay null for a key whose isOnlyDemo is true. Every Kerberos action tests
    // isOnlyDemo()==false, and the Kerberos form additionally requires SSL, so each use of this
    // variable sits behind the same condition that fetched it.
    KerberosConfig kerberosConfig = null;
    if (key.isOnlyDemo()==false) {
      kerberosConfig = proxyAdminNetCmdProvider.getKerberosConfig();
      }

    // PKCS#11 data is read only when the license enables SSL and is not a demo key. That is the
    // same condition under which its section renders live data; otherwise the section shows the
    // not-supported text. The argument false is used here, and the form fields below come from
    // this copy.
    PKCS11Config pkcs11Config = null;
    if (key.isSslEnabled() && key.isOnlyDemo()==false) {
      pkcs11Config = proxyAdminNetCmdProvider.getPKCS11Config(false);
      }

    // Same license condition as the PKCS#11 fetch. The container holds the uploaded client
    // certificate files; the load, delete, activate and deactivate actions all edit it and push it
    // back as a whole.
    PKCS12Container pkcs12Container = null;
    if (key.isSslEnabled() && key.isOnlyDemo()==false) {
      pkcs12Container = proxyAdminNetCmdProvider.getPkcs12Container();
      }

    // The header is written before any action runs, because several actions print script alerts
    // into the body. The document and the body must already be open, and the help functions used
    // later must already be defined.
    htmlHeader(request, response);

    /* ******************** action: update ********************* */

    String action = request.getParameter("action");

    // Each action branch is a separate if with a different name, compared case-insensitively, so
    // at most one branch runs per request. A name that matches none changes nothing, and the page
    // simply renders the current state.
    if (action!=null) {
      // Applies the Next Proxy form. Every field is read from the request, then the edited
      // NextProxyConfig goes back into the recorder settings and the whole settings object is
      // sent. Ports outside 0..65535 are stored as -1, which the rendering below shows as an empty
      // field.
      if (action.equalsIgnoreCase("modifyNextProxy")) {
        NextProxyConfig nextProxyConfig =
          proxyRecoderSettings.getNextProxyConfig();
        // The checkbox sends the value 1 only when ticked, so any other result, including an
        // untouched box, switches the next proxy off.
        nextProxyConfig.setActive(
          request.getParameterAsInt("nextProxyIsActive") == 1);
        // The host is replaced only when the field was submitted. It is trimmed, so blanks around
        // a pasted name are dropped before the value is stored.
        String nextProxyHttpHost = request.getParameter(
          "nextProxyHttpHost");
        if (nextProxyHttpHost!=null)
          nextProxyConfig.setHttpHost(
            nextProxyHttpHost.trim());
        // The port is stored first and checked afterwards by reading it back. Example: 8080 stays,
        // while 70000 or -5 become -1.
        nextProxyConfig.setHttpPort(
          request.getParameterAsInt("nextProxyHttpPort"));
        if (nextProxyConfig.getHttpPort()<0 ||
            nextProxyConfig.getHttpPort()>=65536)
          nextProxyConfig.setHttpPort(-1);
        // Without an SSL license the HTTPS host input is never rendered. The stored HTTPS port is
        // always reset to -1 here and the HTTPS host keeps its old value. The alert appears only
        // when the request still carried an HTTPS port other than -1.
        if (key.isSslEnabled()==false) {
          if (request.getParameterAsInt("nextProxyHttpsPort")!=-1) {
            response.println(
              "<script type=\"text/javascript\">");
            response.println(
              "<!--");
            response.println(
              "alert('Proxy Sniffer Info: your Proxy Sniffer license " +
              "does not include SSL/TLS support (encrypted connections)" +
              "');");
            response.println(
              "// -->");
            response.println(
              "</script>");
            }
          nextProxyConfig.setHttpsPort(-1);
          }
        else {
          // With SSL licensed, the HTTPS host and port follow the same rules as their HTTP
          // counterparts: the host is trimmed if present, and a port outside 0..65535 becomes -1.
          String nextProxyHttpsHost = request.getParameter(
            "nextProxyHttpsHost");
          if (nextProxyHttpsHost!=null)
            nextProxyConfig.setHttpsHost(
              nextProxyHttpsHost.trim());
          nextProxyConfig.setHttpsPort(
            request.getParameterAsInt("nextProxyHttpsPort"));
          if (nextProxyConfig.getHttpsPort()<0 ||
              nextProxyConfig.getHttpsPort()>=65536)
            nextProxyConfig.setHttpsPort(-1);
          }
        // Username and password for the next proxy are trimmed like the host names, so leading or
        // trailing blanks cannot be stored through this form.
        String nextProxyAuthUsername = request.getParameter(
          "nextProxyAuthUsername");
        if (nextProxyAuthUsername!=null)
          nextProxyConfig.setAuthUsername(
            nextProxyAuthUsername.trim());
        String nextProxyAuthPassword = request.getParameter(
          "nextProxyAuthPassword");
        if (nextProxyAuthPassword!=null)
          nextProxyConfig.setAuthPassword(
            nextProxyAuthPassword.trim());
        // Ticking the box, which sends the value 1, disables the HTTP cache of the next proxy,
        // matching the label of the checkbox.
        nextProxyConfig.disableHttpProxyCache(
          request.getParameterAsInt("nextProxyHttpCacheDisabled") == 1);
        // The host exclusion list is stored as one trimmed string. It is shown again,
        // HTML-escaped, in the noNextProxy field on the page rendered below.
        nextProxyConfig.setNoNextProxy(
          request.getParameterString("noNextProxy").trim());
        // The NextProxyConfig is set back into the recorder settings before the settings object is
        // pushed. The same object then feeds the rendering, so the form shows exactly what was
        // sent.
        proxyRecoderSettings.setNextProxyConfig(
          nextProxyConfig);
        proxyAdminNetCmdProvider.setProxyRecoderSettings(
          proxyRecoderSettings);
        // Copies the active flag into WebAdminHashtable under createLoadtestUseNextProxyConfig.
        // Switching the next proxy off therefore stores false there as well.
        WebAdminHashtable.setAttribute(
          "createLoadtestUseNextProxyConfig",
          new Boolean(
            nextProxyConfig.isActive()));
        }

      // GUI settings: background color, number grouping separator and time zone. SetupForm submits
      // all three with every Apply. The timeZone select and the number format select always send a
      // value, and the color field is filled by script when the page loads.
      if (action.equalsIgnoreCase("modify")) {
        String backgroundColor_hex =
          request.getParameter("bgColor").trim().toUpperCase();
        String defaultNumberGroupingSeparatorString =
          request.getParameterString("defaultNumberGroupingSeparator").trim();
        String timeZone =
          request.getParameter("timeZone").trim().toUpperCase();
        // A color counts only as exactly six hex digits after trimming and upper-casing. Example:
        // " a0b1c2 " becomes "A0B1C2" and passes. "12G456" fails at the G, and "#FFF" fails on its
        // length.
        boolean isBackgroundColor =
          (backgroundColor_hex.length()==6);
        // Stops at the first character outside 0-9 and A-F. Lower-case letters have already been
        // turned into upper case, so they pass.
        if (isBackgroundColor) {
          for (int i=0; i<6; i++) {
            char c = backgroundColor_hex.charAt(i);
            if (	(c<'0' || c>'9') &&
              (c<'A' || c>'F')) {
              isBackgroundColor = false;
              break;
              }
            }
          }
        // Any rejected input falls back to FFFFFF. The page is recolored and the cookie is set
        // even when the input was invalid.
        if (!isBackgroundColor)
          backgroundColor_hex = "FFFFFF";
        // The script recolors both this popup and the window that opened it, so the choice shows
        // at once without reloading either page.
        response.println(
          "<script type=\"text/javascript\">");
        response.println(
          "<!--");
        response.println(
          "document.bgColor = \"#" +
          backgroundColor_hex + "\";");
        response.println(
          "opener.document.bgColor = \"#" +
          backgroundColor_hex + "\";");
        response.println(
          "// -->");
        response.println(
          "</script>");
        // Only a single character is taken as the separator; an empty or longer value keeps the
        // previous one. The field is static on ProxySnifferSettings, so the new separator applies
        // to every later reader in the program, not just to this page. The form offers the
        // apostrophe and the comma.
        if (defaultNumberGroupingSeparatorString.length()==1) {
          char defaultNumberGroupingSeparator =
          defaultNumberGroupingSeparatorString.charAt(0);
            ProxySnifferSettings.defaultNumberGroupingSeparator =
              defaultNumberGroupingSeparator;
          }
        /* *******************************************************
           apply the time zone locally, to the settings and to
           the proxy recorder
           ******************************************************* */
        ZoneTime.setDefaultTimeZone(
          timeZone);
        ProxySnifferSettings.setTimeZone(
          timeZone);
        proxyAdminNetCmdProvider.setTimeZome(
          timeZone);
        // The validated color, not the raw input, is handed to ServerCookie.setCookie together
        // with the response.
        ServerCookie.setCookie(
          response,
          backgroundColor_hex);
        }

      // NTLM values are copied as submitted, with no trim and no range check. The protocol comes
      // from a select that offers 1 and 2, and the active checkbox follows the same value 1 rule
      // as the others.
      if (action.equalsIgnoreCase("setNtlmAuth")) {
        ntlmAuthentication.setProtocol(
          request.getParameterAsInt("ntlmProtocol"));
        ntlmAuthentication.setActive(
          request.getParameterAsInt("ntlmIsActive") == 1);
        ntlmAuthentication.setDomain(
          request.getParameterString("ntlmDomain"));
        ntlmAuthentication.setUsername(
          request.getParameterString("ntlmUsername"));
        ntlmAuthentication.setPassword(
          request.getParameterString("ntlmPassword"));
        proxyAdminNetCmdProvider.setNtlmAuthentication(
          ntlmAuthentication);
        // After the push, the NTLM active flag is copied into WebAdminHashtable under
        // createLoadtestAddNTLMsupport, so turning NTLM off stores false there.
        WebAdminHashtable.setAttribute(
          "createLoadtestAddNTLMsupport",
          new Boolean(ntlmAuthentication.isActive()));
        }

      // Upload of a PKCS#12 file. Demo keys are excluded by the condition. A license without SSL
      // gets an alert instead of a silent no-op, because the form can still be posted by hand.
      if (action.equalsIgnoreCase("loadPKCS12") && key.isOnlyDemo()==false) {
        if (ProxySnifferSettings.key.isSslEnabled()==false) {
          response.println(
            "<script type=\"text/javascript\">");
          response.println(
            "<!--");
          response.println(
            "alert('Proxy Sniffer Info: your Proxy Sniffer license " +
            "does not include SSL/TLS support (encrypted connections)" +
            "');");
          response.println(
            "// -->");
          response.println(
            "</script>");
          }
        else {
          // The file part named pkcs12File arrives only from the multipart form below. When none
          // is present the branch does nothing and prints no message.
          HttpUploadFile uploadFile =
            request.getUploadFile("pkcs12File");
          if (uploadFile!=null) {
            byte[] data = uploadFile.getData();
            String password = request.getParameterString("pkcs12Password");

            /* remove path from uploaded file name */
            String uploadFilename = uploadFile.getUploadFilename();
            String filename = "";
            // Keeps only the last segment of the browser-supplied name, splitting on colon,
            // backslash and slash. Example: "C:\certs\client.p12" yields the tokens C, certs and
            // client.p12, so client.p12 is stored. A name made only of separators leaves the file
            // name empty.
            StringTokenizer stringTokenizer = new StringTokenizer(
              uploadFilename,
               ":\\/");
            while (stringTokenizer.hasMoreTokens())
              filename = stringTokenizer.nextToken();

            // The item is built from the raw bytes, the short file name and the submitted
            // password. It is added only when passwordOk reports true; otherwise the user gets the
            // "invalid file or wrong password" alert and the item is dropped.
            PKCS12ContainerItem pkcs12ContainerItem =
              new PKCS12ContainerItem(
                data,
                filename,
                password,
                ""
                );
            if (pkcs12ContainerItem.passwordOk()==false) {
              response.println(
                "<script type=\"text/javascript\">");
              response.println(
                "<!--");
              response.println(
                "alert('Proxy Sniffer Error: " +
                "invalid PKCS#12 file or wrong password.');");
              response.println(
                "// -->");
              response.println(
                "</script>");
              }
            else {
              // The item joins the container fetched at the start, and the whole container is
              // pushed. The list rendered below is built from the same object, so it already shows
              // the new entry.
              pkcs12Container.addItem(pkcs12ContainerItem);
              proxyAdminNetCmdProvider.setPkcs12Container(pkcs12Container);
              }
            }
          }
        }

      // Opens the details popup for one PKCS#12 item. The id is parsed as a long before it goes
      // into the script, so only a number reaches the generated URL. A missing or non-numeric id
      // throws, the exception is ignored, and the page renders with no popup and no message.
      if (action.equalsIgnoreCase("displayPKCS12") && key.isOnlyDemo()==false) {
        try {
          long pkcs12ContainerItemId = Long.valueOf(
            request.getParameter("id")).longValue();
          response.println(
            "<script type=\"text/javascript\">");
          response.println(
            "<!--");
          response.println(
            "F = window.open(" +
            "\"/syteto/webadmininterface/PopupPKCS12ClientCertInfo?" +
            "id=" + pkcs12ContainerItemId + "\", " +
            "\"PKCS12Info\", " +
            "\"width=900,height=300,resizable=yes,scrollbars=yes\");"
            );
          response.println(
            "// -->");
          response.println(
            "</script>");
          }
        catch (Exception e) {
          }
        }

      // Deletes by id, then pushes the container. Any exception, including one from parsing a
      // non-numeric id, leads to the alert, and in that case the container is not sent.
      if (action.equalsIgnoreCase("deletePKCS12") && key.isOnlyDemo()==false) {
        try {
          long pkcs12ContainerItemId = Long.valueOf(
            request.getParameter("id")).longValue();
          pkcs12Container.dropItem(pkcs12ContainerItemId);
          proxyAdminNetCmdProvider.setPkcs12Container(pkcs12Container);
          }
        catch (Exception e) {
          response.println(
            "<script type=\"text/javascript\">");
          response.println(
            "<!--");
          response.println(
            "alert('Proxy Sniffer Error: " +
            "unable to delete the PKCS#12 certificate.');");
          response.println(
            "// -->");
          response.println(
            "</script>");
          }
        }

      // Marks the item with this id active, pushes the container and sets
      // createLoadtestAddPKCS12support to true. An exception jumps to the alert before the flag is
      // set, so the flag changes only after the push succeeded.
      if (action.equalsIgnoreCase("activePKCS12") && key.isOnlyDemo()==false) {
        try {
          long pkcs12ContainerItemId = Long.valueOf(
            request.getParameter("id")).longValue();
          pkcs12Container.setActive(pkcs12ContainerItemId);
          proxyAdminNetCmdProvider.setPkcs12Container(pkcs12Container);
          WebAdminHashtable.setAttribute(
            "createLoadtestAddPKCS12support",
            new Boolean(true));
          }
        catch (Exception e) {
          response.println(
            "<script type=\"text/javascript\">");
          response.println(
            "<!--");
          response.println(
            "alert('Proxy Sniffer Error: " +
            "unable to activate the PKCS#12 certificate.');");
          response.println(
            "// -->");
          response.println(
            "</script>");
          }
        }

      // The reverse of activation by id. It leaves the createLoadtestAddPKCS12support flag as it
      // is, so the flag stays true once any item has been activated.
      if (action.equalsIgnoreCase("inactivePKCS12") && key.isOnlyDemo()==false) {
        try {
          long pkcs12ContainerItemId = Long.valueOf(
            request.getParameter("id")).longValue();
          pkcs12Container.setInactive(pkcs12ContainerItemId);
          proxyAdminNetCmdProvider.setPkcs12Container(pkcs12Container);
          }
        catch (Exception e) {
          response.println(
            "<script type=\"text/javascript\">");
          response.println(
            "<!--");
          response.println(
            "alert('Proxy Sniffer Error: " +
            "unable to inactivate the PKCS#12 certificate.');");
          response.println(
            "// -->");
          response.println(
            "</script>");
          }
        }

      // HTTPS settings are applied only with an SSL license. Empty or non-positive input falls
      // back to a default: an empty version becomes "all", a cache timeout of 0 becomes 300
      // seconds, and a tunnel timeout of 0 becomes 60 seconds. All three defaults exist as entries
      // in the select lists below.
      if (action.equalsIgnoreCase("setSslSettings") && key.isSslEnabled()) {
        String sslProtocolVersion =
          request.getParameterString("sslProtocolVersion").trim();
        if (sslProtocolVersion.length()==0)
          sslProtocolVersion = "all";
        boolean sslCacheEnabled =
          (request.getParameterAsInt("sslCacheEnabled") == 1);
        int sslCacheTimeout =
          request.getParameterAsInt("sslCacheTimeout");
        if (sslCacheTimeout<=0)
          sslCacheTimeout = (5 * 60);
        boolean sslApplyCompatibilityBugfix =
          (request.getParameterAsInt("sslApplyCompatibilityBugfix") == 1);
        int sslTunnelTimeout =
          request.getParameterAsInt("sslTunnelTimeout");
        if (sslTunnelTimeout<=0)
          sslTunnelTimeout = 60;
        // All five values are written before a single push of the settings object. The branch then
        // calls makeNewProxySocketPools, a call no other action makes.
        proxyRecoderSettings.setSslProtocolVersion(sslProtocolVersion);
        proxyRecoderSettings.setSslCacheEnabled(sslCacheEnabled);
        proxyRecoderSettings.setSslCacheTimeout(sslCacheTimeout);
        proxyRecoderSettings.setSslApplyCompatibilityBugfix(
          sslApplyCompatibilityBugfix);
        proxyRecoderSettings.setSslTunnelTimeout(sslTunnelTimeout);
        proxyAdminNetCmdProvider.setProxyRecoderSettings(proxyRecoderSettings);
        proxyAdminNetCmdProvider.makeNewProxySocketPools();
        }

      // Sets the Kerberos active flag and the credentials together. Username and password are
      // trimmed, so blanks at either end of the password are removed.
      if (action.equalsIgnoreCase("setKerberosAuth") && key.isOnlyDemo()==false) {
        boolean kerberosIsActive =
          (request.getParameterAsInt("kerberosIsActive") == 1);
        String kerberosUsername =
          request.getParameterString("kerberosUsername").trim();
        String kerberosPassword =
          request.getParameterString("kerberosPassword").trim();
        kerberosConfig.setActive(kerberosIsActive);
        kerberosConfig.setUsernameAndPassword(kerberosUsername, kerberosPassword);
        proxyAdminNetCmdProvider.setKerberosConfig(kerberosConfig);
        }

      // Reached through the per-host delete link, which carries the URL-encoded host name in its
      // query. The name is read back through getParameterString and trimmed before removal.
      if (action.equalsIgnoreCase("removeKerberosDnsHostname") && key.isOnlyDemo()==false) {
        String dnsHostname =
          request.getParameterString("kerberosDnsHostname").trim();
        kerberosConfig.removeDnsHostname(dnsHostname);
        proxyAdminNetCmdProvider.setKerberosConfig(kerberosConfig);
        }

      // Adds the host typed into the setKerberos3 form. It is trimmed and handed to
      // addDnsHostname; nothing else is checked at this point.
      if (action.equalsIgnoreCase("addKerberosDnsHostname") && key.isOnlyDemo()==false) {
        String dnsHostname =
          request.getParameterString("kerberosDnsHostname").trim();
        kerberosConfig.addDnsHostname(dnsHostname);
        proxyAdminNetCmdProvider.setKerberosConfig(kerberosConfig);
        }

      // Sends the IP addresses and aliases typed for one host. The config is then fetched again,
      // so the list below shows the entries as the recorder holds them after the change. This is
      // the only action that reads its object back after the push.
      if (action.equalsIgnoreCase("setKerberosIpAddressesToDnsHostname") && key.isOnlyDemo()==false) {
        String dnsHostname =
          request.getParameterString("kerberosDnsHostname").trim();
        String ipAddresses =
          request.getParameterString("kerberosIpAddressesToDnsHostname").trim();
        kerberosConfig.setIpAddressesToDnsHostname(dnsHostname, ipAddresses);
        proxyAdminNetCmdProvider.setKerberosConfig(kerberosConfig);
        kerberosConfig = proxyAdminNetCmdProvider.getKerberosConfig();
        }

      // Library names must be plain file names. When isLibraryFileNameWithoutPath rejects a name,
      // the field is stored blank, which matches the footnote asking the user to copy both files
      // into the working directory. The PIN is read without trim, unlike the library names.
      if (action.equalsIgnoreCase("setPKCS11Auth") && key.isOnlyDemo()==false) {
        boolean pkcs11IsActive =
          (request.getParameterAsInt("pkcs11IsActive") == 1);
        String osLibraryFileName =
          request.getParameterString("pkcs11OsLibraryFileName").trim();
        String deviceLibraryFileName =
          request.getParameterString("pkcs11DeviceLibraryFileName").trim();
        String pkcs11Pin =
          request.getParameterString("pkcs11Pin");
        // The slot number is stored as received. The select below offers 0 to 9, and the
        // certificate list needs a slot of 0 or more.
        int pkcs11SlotNumber =
          request.getParameterAsInt("pkcs11SlotNumber");
        if (PKCS11Config.isLibraryFileNameWithoutPath(osLibraryFileName)==false)
          osLibraryFileName = "";
        if (PKCS11Config.isLibraryFileNameWithoutPath(deviceLibraryFileName)==false)
          deviceLibraryFileName = "";
        pkcs11Config.setActive(pkcs11IsActive);
        pkcs11Config.setOsLibraryFileName(osLibraryFileName);
        pkcs11Config.setDeviceLibraryFileName(deviceLibraryFileName);
        pkcs11Config.setPin(pkcs11Pin);
        pkcs11Config.setSlotNumber(pkcs11SlotNumber);
        proxyAdminNetCmdProvider.setPKCS11Config(pkcs11Config);
        }

      // Selects the certificate at the given zero-based index of the list rendered below. The
      // index comes from the activate link of that row.
      if (action.equalsIgnoreCase("activePKCS11Cert") && key.isOnlyDemo()==false) {
        int pkcs11CertIndex =
          request.getParameterAsInt("pkcs11CertIndex");
        pkcs11Config.setSelectCertIndex(pkcs11CertIndex);
        proxyAdminNetCmdProvider.setPKCS11Config(pkcs11Config);
        }

      // -1 matches no row index, so after this call every certificate row shows the inactive icon.
      if (action.equalsIgnoreCase("inactivePKCS11Cert") && key.isOnlyDemo()==false) {
        pkcs11Config.setSelectCertIndex(-1);
        proxyAdminNetCmdProvider.setPKCS11Config(pkcs11Config);
        }
      }

    /* ******************** output ******************** */

    response.println(
      "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD VALIGN=TOP>");

    /* ************************************************ */
    /* Next Proxy                                       */
    /* ************************************************ */

    response.println(
      "<FORM NAME=\"NextProxyForm\" style=\"display:inline\" " +
      "ACTION=\"" + request.getRequestFile() + "\" " +
      "METHOD=\"GET\">");
    // The hidden action field routes the next submission to the modifyNextProxy branch. Every form
    // on the page pairs its fields with such a field, and this one and SetupForm are sent with
    // GET, the others with POST.
    response.println(
      "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyNextProxy\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD BGCOLOR=\"#EEEEEE\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0>");

    // Header row of the section, with a background image and the activation checkbox, followed by
    // the help icon. Other sections repeat this layout.
    response.println(
      "<TR BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
    response.println(
      "<TD COLSPAN=3><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
    // checked returns " CHECKED" with its leading space, so it can be appended straight after the
    // closing quote of VALUE.
    response.println(
      "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" " +
      "NAME=\"nextProxyIsActive\" VALUE=\"1\"" +
      checked(
        proxyRecoderSettings.getNextProxyConfig().isActive()) +
      "></TD>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Connect to Next Proxy</B>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP>" + helpInfoIcon("nextProxyConfig") + "</TD>");
    response.println(
      "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
    response.println(
      "</TR></TABLE></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR><TD COLSPAN=3>" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=1 HEIGHT=1></TD></TR>");

    // Row span for the picture cell on the right. It covers the seven rows from HTTP host through
    // auth password, which is why the later No Next Proxy row uses COLSPAN=2 to reach under the
    // picture.
    int maxSpan = 7;

    // A null stored host shows as an empty field. Every stored string goes through Lib.toHtmlText
    // before it is placed inside a VALUE attribute.
    String nextProxyHttpHost = proxyRecoderSettings.getNextProxyConfig().getHttpHost();
    if (nextProxyHttpHost==null)
      nextProxyHttpHost = "";
    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP Host</B></TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=TEXT SIZE=24 MAXLENGTH=80 " +
      "NAME=\"nextProxyHttpHost\" VALUE=\"" + Lib.toHtmlText(nextProxyHttpHost) + "\"></TD>");
    response.println(
      "<TD ROWSPAN=" + maxSpan + ">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/CascadingProxy.gif\" " +
      "WIDTH=136 HEIGHT=178></TD>");
    response.println(
      "</TR>");

    // A negative port, such as the -1 stored for an out-of-range entry, renders as an empty field
    // rather than as "-1".
    String nextProxyHttpPort = "";
    if (proxyRecoderSettings.getNextProxyConfig().getHttpPort()>=0)
      nextProxyHttpPort = "" +
        proxyRecoderSettings.getNextProxyConfig().getHttpPort();
    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP Port</B></TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"nextProxyHttpPort\" VALUE=\"" + nextProxyHttpPort + "\"></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP Cache disabled</B></TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" " +
      "NAME=\"nextProxyHttpCacheDisabled\" VALUE=\"1\"" +
      checked(
        proxyRecoderSettings.getNextProxyConfig().isDisabledHttpProxyCache()) +
      "></TD>");
    response.println(
      "</TR>");

    String nextProxyHttpsHost = proxyRecoderSettings.getNextProxyConfig().getHttpsHost();
    if (nextProxyHttpsHost==null)
      nextProxyHttpsHost = "";
    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP<U>S</U> Host</B></TD>");
    // Without an SSL license the HTTPS host input is not emitted at all, so it is never submitted.
    // The modifyNextProxy branch does not read it in that case either.
    if (key.isSslEnabled())
      response.println(
        "<TD NOWRAP><INPUT TYPE=TEXT SIZE=24 MAXLENGTH=80 " +
        "NAME=\"nextProxyHttpsHost\" VALUE=\"" + Lib.toHtmlText(nextProxyHttpsHost) + "\"></TD>");
    else
      response.println(
        "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    String nextProxyHttpsPort = "";
    if (proxyRecoderSettings.getNextProxyConfig().getHttpsPort()>=0)
      nextProxyHttpsPort = "" +
        proxyRecoderSettings.getNextProxyConfig().getHttpsPort();
    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP<U>S</U> Port</B></TD>");
    // Same gating as the HTTPS host. The port field is limited to five characters, which is enough
    // for 65535.
    if (key.isSslEnabled())
      response.println(
        "<TD NOWRAP><INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 " +
        "NAME=\"nextProxyHttpsPort\" VALUE=\"" + nextProxyHttpsPort + "\"></TD>");
    else
      response.println(
        "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    String nextProxyAuthUsername = proxyRecoderSettings.getNextProxyConfig().getAuthUsername();
    if (nextProxyAuthUsername==null)
      nextProxyAuthUsername = "";
    response.println(
      "<TR>");
    // The &sup1; mark points to the footnote under the form, which says these credentials serve
    // only Basic authentication.
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy Auth Username</B> &sup1;</TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=TEXT SIZE=18 MAXLENGTH=40 " +
      "NAME=\"nextProxyAuthUsername\" VALUE=\"" + Lib.toHtmlText(nextProxyAuthUsername) + "\"></TD>");
    response.println(
      "</TR>");

    String nextProxyAuthPassword = proxyRecoderSettings.getNextProxyConfig().getAuthPassword();
    if (nextProxyAuthPassword==null)
      nextProxyAuthPassword = "";
    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Next Proxy Auth Password</B> &sup1;</TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=18 MAXLENGTH=40 " +
      "NAME=\"nextProxyAuthPassword\" VALUE=\"" + Lib.toHtmlText(nextProxyAuthPassword) + "\"></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>No Next Proxy for Host/Domain</B></TD>");
    response.println(
      "<TD NOWRAP COLSPAN=2><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR>");
    // The exclusion list takes up to 256 characters, while the host fields allow 80. nullToBlank
    // keeps a missing list from showing as text.
    response.println(
      "<TD NOWRAP><INPUT TYPE=TEXT SIZE=38 MAXLENGTH=256 " +
      "NAME=\"noNextProxy\" VALUE=\"" +
      Lib.toHtmlText(nullToBlank(
        proxyRecoderSettings.getNextProxyConfig().getNoNextProxy())) + "\"></TD>");
    response.println(
      "<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=SUBMIT VALUE=\"Apply\">&nbsp;</TD>");
    response.println(
      "</TR></TABLE></TD>");
    response.println(
      "</TR>");

    response.println(
      "</TABLE>");
    response.println(
      "</TD></TR></TABLE>");
    response.println(
      "</FORM>");
    // The footnote is printed after the form closes, so it sits below the bordered box in the same
    // layout cell.
    response.println(
      "&sup1;<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; " +
      "font-family: Arial, Helvetica\">" +
      "&nbsp;Used only for Basic Authentication. " +
      "For Kerberos Authentication: add Proxy to Kerberos Host Names" +
      "</FONT>");

    // Closes the left cell of the outer layout table and opens the right one, which holds NTLM and
    // Kerberos.
    response.println(
      "</TD><TD VALIGN=TOP style=\"padding-left:14px\">");

    /* ************************************************ */
    /* NTLM Authentication                              */
    /* ************************************************ */

    response.println(
      "<FORM NAME=\"setNtlm\" style=\"display:inline\" " +
      "ACTION=\"" + request.getRequest() + "\" " +
      "METHOD=\"POST\">");
    // The NTLM form posts to request.getRequest(), while the two GET forms use
    // request.getRequestFile().
    response.println(
      "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setNtlmAuth\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100%><TR><TD BGCOLOR=\"#EEEEEE\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0>");

    response.println(
      "<TR BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
    response.println(
      "<TD NOWRAP COLSPAN=5><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" " +
      "NAME=\"ntlmIsActive\" VALUE=\"1\"" +
      checked(ntlmAuthentication.isActive()) +
      "></TD>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>NTLM Authentication</B>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP>" + helpInfoIcon("ntlmAuth") + "</TD>");
    response.println(
      "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
    response.println(
      "</TR></TABLE></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR><TD COLSPAN=5>" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=1 HEIGHT=1></TD></TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Protocol</B></TD>");
    // The protocol select offers 1 and 2. A stored value other than these marks neither option,
    // and the browser then shows the first one.
    response.print(
      "<TD><SELECT NAME=\"ntlmProtocol\">");
    response.print(
      "<OPTION VALUE=\"1\"" +
      selected(ntlmAuthentication.getProtocol()==1) + ">" +
      "NTLM v1</OPTION>");
    response.print(
      "<OPTION VALUE=\"2\"" +
      selected(ntlmAuthentication.getProtocol()==2) + ">" +
      "NTLM v2</OPTION>");
    response.println(
      "</SELECT></TD>");
    response.println(
      "<TD NOWRAP>&nbsp;&nbsp;<B>Domain</B></TD>");
    // Domain, username and password are shown HTML-escaped, with nulls as blank. The password
    // field is prefilled, so an Apply without edits sends the stored password back unchanged.
    response.println(
      "<TD NOWRAP><INPUT TYPE=TEXT " +
      "NAME=\"ntlmDomain\" VALUE=\"" +
      Lib.toHtmlText(nullToBlank(ntlmAuthentication.getDomain())) + "\" SIZE=32></TD>");
    response.println(
      "<TD NOWRAP>&nbsp;</TD>");
    response.println(
      "</TR><TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Username</B></TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=\"TEXT\" " +
      "NAME=\"ntlmUsername\" VALUE=\"" +
      Lib.toHtmlText(nullToBlank(ntlmAuthentication.getUsername())) + "\" SIZE=\"18\"></TD>");
    response.println(
      "<TD NOWRAP>&nbsp;&nbsp;<B>Password</B></TD>");
    response.println(
      "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" " +
      "NAME=\"ntlmPassword\" VALUE=\"" +
      Lib.toHtmlText(nullToBlank(ntlmAuthentication.getPassword())) + "\" SIZE=\"18\"></TD>");
    response.println(
      "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>&nbsp;&nbsp;" +
      "<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\">&nbsp;</TD>");
    response.println(
      "</TABLE>");
    response.println(
      "</TD></TR></TABLE>");
    response.println(
      "</FORM>");

    /* ************************************************ */
    /* Kerberos Authentication                          */
    /* ************************************************ */

    if (key.isSslEnabled() && key.isOnlyDemo()==false) {
      // The Kerberos editor appears only for an SSL license and a key that is not a demo key.
      // kerberosConfig has been fetched whenever this block runs.
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% " +
        "style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");

      // The Kerberos box holds several forms, each with its own hidden action: credentials, one
      // form per host row, add host, and two Edit buttons. Every button therefore triggers a
      // different branch.
      response.println(
        "<FORM NAME=\"setKerberos1\" style=\"display:inline\" " +
        "ACTION=\"" + request.getRequest() + "\" " +
        "METHOD=\"POST\">");
      response.println(
        "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setKerberosAuth\">");
      response.println(
        "<TR BGCOLOR=\"#FDD963\" " +
        "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      response.println(
        "<TD NOWRAP COLSPAN=5><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" " +
        "NAME=\"kerberosIsActive\" VALUE=\"1\"" +
        checked(kerberosConfig.isActive()) +
        "></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>Kerberos Authentication</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" + helpInfoIcon("kerberosAuth") + "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");

      response.println(
        "<TR><TD COLSPAN=5>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=1 HEIGHT=1></TD></TR>");

      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>Username</B></TD>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"TEXT\" " +
        "NAME=\"kerberosUsername\" VALUE=\"" +
        Lib.toHtmlText(nullToBlank(kerberosConfig.getUsername())) + "\" SIZE=\"18\"></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;<B>Password</B></TD>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" " +
        "NAME=\"kerberosPassword\" VALUE=\"" +
        Lib.toHtmlText(nullToBlank(kerberosConfig.getPassword())) + "\" SIZE=\"18\"></TD>");
      response.println(
        "<TD NOWRAP ALIGN=RIGHT WIDTH=30%>&nbsp;&nbsp;" +
        "<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\">&nbsp;</TD>");
      response.println(
        "</TR>");
      response.println(
        "</FORM>");

      response.println(
        "<TR style=\"padding:10px\">");
      response.println(
        "<TD NOWRAP COLSPAN=5 style=\"padding:6px\">");
      response.println(
        "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 " +
        "style=\"border-width: 1px; border-color:#666666; border-style: solid; " +
        "padding-left:3px; padding-right:3px\">");

      response.println(
        "<TR>" +
        "<TD NOWRAP COLSPAN=2><B>Web Server Host Names (Full DNS Names)</B>" +
        "</TD>" +
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>" +
        "<TD NOWRAP COLSPAN=2><B>Additional IP Addresses and Aliases</B></TD>" +
        "</TR>");

      // One row and one form per host name. The form name gets the loop index as a suffix
      // (setKerberos2_0, setKerberos2_1, ...) to keep names distinct, and the hidden field carries
      // the host that the IP list belongs to.
      String[] dnsHostnames = kerberosConfig.getDnsHostnames();
      for (int i=0; i<dnsHostnames.length; i++) {
        response.println(
          "<TR>");

        response.println(
          "<FORM NAME=\"setKerberos2_" + i + "\" style=\"display:inline\" " +
          "ACTION=\"" + request.getRequest() + "\" " +
          "METHOD=\"POST\">");
        response.println(
          "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setKerberosIpAddressesToDnsHostname\">");
        response.println(
          "<INPUT TYPE=HIDDEN NAME=\"kerberosDnsHostname\" VALUE=\"" +
          Lib.toHtmlText(nullToBlank(dnsHostnames[i])) + "\">");

        /* *******************************************************
           no blank allowed in URL - encode GET request string
           ******************************************************* */
        String dnsHostnameURLEncoded =
          request.getRequest() +
          "?" +
          "action=removeKerberosDnsHostname&kerberosDnsHostname=" +
          URLEncoder.encode(dnsHostnames[i]);

        // Removal uses a plain link, not the form, so it is a GET request with the action and the
        // encoded host in its query string.
        response.println(
          "<TD WIDTH=4%><A HREF=\"" + dnsHostnameURLEncoded + "\">" +
          "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" " +
          "WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Remove Web Server Host Name\" " +
          "style=\"margin-left:2px\"></A></TD>"
          );
        response.println(
          "<TD NOWRAP>" + Lib.toHtmlText(nullToBlank(dnsHostnames[i])) + "</TD>");
        response.println(
          "<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
        // The field shows the addresses and aliases the recorder reports for this host. Modify
        // sends them back with setKerberosIpAddressesToDnsHostname.
        response.println(
          "<TD NOWRAP><INPUT TYPE=\"TEXT\" " +
          "NAME=\"kerberosIpAddressesToDnsHostname\" VALUE=\"" +
          Lib.toHtmlText(nullToBlank(
            kerberosConfig.getIpAddressesForDnsHostname(dnsHostnames[i]))) +
          "\" SIZE=\"34\"></TD>");
        response.println(
          "<TD NOWRAP><INPUT TYPE=\"SUBMIT\" " +
          "VALUE=\"Modify\" style=\"margin-left:3px\"" +
          "></TD>");
        response.println(
          "</FORM>");

        response.println(
          "</TR>");
        }
      // An empty host list still gets one row, so the inner table is not left empty.
      if (dnsHostnames.length==0)
        response.println(
          "<TR>" +
          "<TD NOWRAP>[no entries]</TD>" +
          "</TR>");
      response.println(
        "</TABLE>");
      response.println(
        "</TD>");
      response.println(
        "</TR>");

      // The add form sends an empty field by default. The addKerberosDnsHostname branch trims
      // whatever arrives and passes it on.
      response.println(
        "<FORM NAME=\"setKerberos3\" style=\"display:inline\" " +
        "ACTION=\"" + request.getRequest() + "\" " +
        "METHOD=\"POST\">");
      response.println(
        "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addKerberosDnsHostname\">");
      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP COLSPAN=5>");
      response.println(
        "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>Add Web Server Host Name (Full DNS Name)</B>&nbsp;&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"TEXT\" " +
        "NAME=\"kerberosDnsHostname\" VALUE=\"\" SIZE=\"34\"" +
        "></TD>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"SUBMIT\" " +
        "VALUE=\"Add\" style=\"margin-left:3px\"" +
        "></TD>");
      response.println(
        "</TR>");
      response.println(
        "</TABLE>");
      response.println(
        "</TD>");
      response.println(
        "</TR>");
      response.println(
        "</FORM>");

      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP COLSPAN=5>");
      response.println(
        "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>Kerberos Configuration</B>&nbsp;(krb5.conf)&nbsp;</TD>");
      // These two Edit buttons never submit. Their onsubmit calls PopupWindowEditKerberosConfig or
      // PopupWindowEditKerberosLogin, which open an editor popup and return false, and that
      // cancels the post.
      response.println(
        "<TD NOWRAP><FORM NAME=\"setKerberos4\" style=\"display:inline\" " +
        "ACTION=\"" + request.getRequest() + "\" " +
        "METHOD=\"POST\" " +
        "onsubmit=\"return PopupWindowEditKerberosConfig();\">" +
        "<INPUT TYPE=\"SUBMIT\" " +
        "VALUE=\"Edit\" style=\"margin-left:3px\"" +
        "></FORM></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>Additional Settings</B>&nbsp;(krb5LoginModule.conf)&nbsp;</TD>");
      response.println(
        "<TD NOWRAP><FORM NAME=\"setKerberos5\" style=\"display:inline\" " +
        "ACTION=\"" + request.getRequest() + "\" " +
        "METHOD=\"POST\" " +
        "onsubmit=\"return PopupWindowEditKerberosLogin();\">" +
        "<INPUT TYPE=\"SUBMIT\" " +
        "VALUE=\"Edit\" style=\"margin-left:3px\"" +
        "></FORM></TD>");
      response.println(
        "</TR>");
      response.println(
        "</TABLE>");
      response.println(
        "</TD>");
      response.println(
        "</TR>");

      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");
      }

    else {
      // Placeholder for demo keys or licenses without SSL. It contains no form, so no Kerberos
      // action can be triggered from this page.
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% " +
        "style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");
      response.println(
        "<TR BGCOLOR=\"#FDD963\" " +
        "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      response.println(
        "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>Kerberos Authentication</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" + helpInfoIcon("kerberosAuth") + "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");
      response.println(
        "<TR><TD COLSPAN=6>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=1 HEIGHT=1></TD></TR>");
      response.println(
        "<TR><TD COLSPAN=6>" +
        "[Not Supported by Free Edition - Professional Edition Required]" +
        "</TD></TR>");
      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");
      }

    /* ************************************************ */
    /* SSL Settings                                     */
    /* ************************************************ */

    response.println(
      "</TD></TR><TR><TD VALIGN=TOP style=\"padding-top:14px\">");
    // Starts the second row of the layout: HTTPS, PKCS#12 and PKCS#11 on the left, GUI settings
    // and alerts on the right. The HTTPS form is always emitted, but without an SSL license it
    // holds only the hidden action and no Apply button.
    response.println(
      "<FORM NAME=\"setSSL\" style=\"display:inline\" " +
      "ACTION=\"" + request.getRequest() + "\" " +
      "METHOD=\"POST\">");
    response.println(
      "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setSslSettings\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100%><TR><TD BGCOLOR=\"#EEEEEE\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");
    response.println(
      "<TR BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
    response.println(
      "<TD NOWRAP COLSPAN=3 HEIGHT=23><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>HTTPS Settings</B>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP>" + helpInfoIcon("httpsSettings") + "</TD>");
    response.println(
      "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
    response.println(
      "</TR></TABLE></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR><TD COLSPAN=3>" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=1 HEIGHT=1></TD></TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP WIDTH=188>&nbsp;<B>SSL Version</B>&nbsp;</TD>");
    // Option values are lower case ("tls") while the TLS comparison uses upper case.
    // equalsIgnoreCase makes both match, so a stored "tls" or "TLS" selects the TLS option. A
    // value that matches no option leaves the browser showing the first entry, "all".
    if (key.isSslEnabled()) {
      response.println(
        "<TD NOWRAP COLSPAN=2><SELECT NAME=\"sslProtocolVersion\" SIZE=1>");
      response.println(
        "<OPTION VALUE=\"all\"" +
        selected(proxyRecoderSettings.getSslProtocolVersion().equalsIgnoreCase("all")) +
        ">" +
        "v2/v3/TLS</OPTION>");
      response.println(
      "<OPTION VALUE=\"tls\"" +
        selected(proxyRecoderSettings.getSslProtocolVersion().equalsIgnoreCase("TLS")) +
        ">" +
        "TLS</OPTION>");
      response.println(
        "<OPTION VALUE=\"v3\"" +
        selected(proxyRecoderSettings.getSslProtocolVersion().equalsIgnoreCase("v3")) +
        ">" +
        "v3</OPTION>");
      response.println(
        "<OPTION VALUE=\"v2\"" +
        selected(proxyRecoderSettings.getSslProtocolVersion().equalsIgnoreCase("v2")) +
        ">" +
        "v2</OPTION>");
      response.println(
        "</SELECT></TD>");
      }
    else
      response.println(
        "<TD NOWRAP COLSPAN=2><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>SSL Session Cache enabled</B>&nbsp;</TD>");
    // The checkbox reflects getSslCacheEnabled. When it is unticked, the action reads a value
    // other than 1 and turns the cache off.
    if (key.isSslEnabled())
      response.println(
        "<TD NOWRAP COLSPAN=2><INPUT TYPE=CHECKBOX " +
        "NAME=\"sslCacheEnabled\" VALUE=\"1\"" +
        checked(proxyRecoderSettings.getSslCacheEnabled()) +
        "></TD>");
    else
      response.println(
        "<TD NOWRAP COLSPAN=2><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>SSL Session Cache Timeout</B>&nbsp;</TD>");
    // selectSslClientCacheTimeout builds the select with the stored timeout preselected. A stored
    // value missing from its list, such as 45, selects nothing, and the browser then shows the
    // first entry, 5 sec.
    if (key.isSslEnabled())
      response.println(
        "<TD NOWRAP COLSPAN=2>" +
        selectSslClientCacheTimeout(
          proxyRecoderSettings.getSslCacheTimeout()) +
        "</TD>");
    else
      response.println(
        "<TD NOWRAP COLSPAN=2><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Enhanced Compatibility Mode</B>&nbsp;</TD>");
    // Enhanced compatibility mode uses the same checkbox rule, value 1 for ticked.
    if (key.isSslEnabled())
      response.println(
        "<TD NOWRAP COLSPAN=2><INPUT TYPE=CHECKBOX " +
        "NAME=\"sslApplyCompatibilityBugfix\" VALUE=\"1\"" +
        checked(proxyRecoderSettings.getSslApplyCompatibilityBugfix()) +
        "></TD>");
    else
      response.println(
        "<TD NOWRAP COLSPAN=2><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>HTTP<U>S</U> Response Timeout</B>&nbsp;</TD>");
    // The Apply button sits in this last row and only appears with an SSL license.
    if (key.isSslEnabled()) {
      response.println(
        "<TD NOWRAP>" +
        selectSslTunnelTimeout(
          proxyRecoderSettings.getSslTunnelTimeout()) +
        "</TD>");
      response.println(
        "<TD NOWRAP ALIGN=RIGHT>" +
        "<INPUT TYPE=SUBMIT VALUE=\"Apply\">&nbsp;</TD>");
      }
    else
      response.println(
        "<TD NOWRAP COLSPAN=2><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>");
    response.println(
      "</TR>");

    response.println(
      "</TABLE>");
    response.println(
      "</TD></TR></TABLE>");
    response.println(
      "</FORM>");

    /* ************************************************ */
    /* PKCS#12 Files                                    */
    /* ************************************************ */

    if (key.isSslEnabled() && key.isOnlyDemo()==false) {
      // multipart/form-data is the only encoding in which the browser sends the file content,
      // which getUploadFile reads in the loadPKCS12 branch.
      response.println(
        "<FORM NAME=\"loadPKCS12\" style=\"display:inline\" ACTION=\"" +
        request.getRequest() + "\" " +
        "METHOD=\"POST\" " +
        "ENCTYPE=\"multipart/form-data\">");
      response.println(
        "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"loadPKCS12\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");
      response.println(
        "<TR BGCOLOR=\"#FDD963\" " +
        "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      response.println(
        "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#12 Files</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" + helpInfoIcon("pkcs12Auth") + "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");

      response.println(
        "<TR><TD COLSPAN=6>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=1 HEIGHT=1></TD></TR>");

      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>File</B></TD>");
      response.println(
        "<TD NOWRAP>" +
        "<INPUT TYPE=FILE SIZE=22 MAXLENGTH=50000 " +
        "NAME=\"pkcs12File\" " +
        "VALUE=\"*.p12\" " +
        "ACCEPT=\"*/*\">" +
        "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Password</B></TD>");
      // The password field is never prefilled; a fresh password is needed with every upload.
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" " +
        "NAME=\"pkcs12Password\" SIZE=\"14\"></TD>");
      response.println(
        "<TD NOWRAP>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=8 HEIGHT=1></TD>");
    response.println(
        "<TD ALIGN=RIGHT WIDTH=100% NOWRAP>" +
        "<INPUT TYPE=SUBMIT VALUE=\"Load File\">&nbsp;" +
        "</TD>");
      response.println(
        "</TR>");

      // pkcs12Container is set here because this block and its fetch share the same license
      // condition. An empty container gets a single placeholder row instead of the table.
      if (pkcs12Container.getItemCount()==0)
        response.println(
          "<TR>" +
          "<TD NOWRAP COLSPAN=6 BGCOLOR=#EEEEEE>" +
          "&nbsp;[ no certificates ]&nbsp;" +
          "</TD>" +
          "</TR>");
      else {
        response.println(
          "<TR><TD COLSPAN=6>"
          );
        response.println(
          "<TABLE CELLSPACING=1 CELLPADDING=3 BORDER=0>"
          );
        response.println(
          "<TR BGCOLOR=#BBBBBB>"
          );
        response.println(
          "<TD NOWRAP><B>No.</B></TD>"
          );
        response.println(
          "<TD NOWRAP COLSPAN=2>&nbsp;</TD>"
          );
        response.println(
          "<TD NOWRAP><B>Active</B></TD>"
          );
        response.println(
          "<TD NOWRAP><B>File</B></TD>"
          );
        response.println(
          "</TR>"
          );

        // The numbers shown start at 1 (i+1), while every link uses the item id. Deleting an item
        // renumbers the rows but leaves the remaining links valid.
        PKCS12ContainerItem[] pkcs11ContainerItemList =
          pkcs12Container.getItemList();
        for (int i=0; i<pkcs11ContainerItemList.length; i++) {
          response.println(
            "<TR BGCOLOR=#EEEEEE>"
            );
          response.println(
            "<TD NOWRAP ALIGN=RIGHT>" + (i+1) + "</TD>"
            );
          // The details link goes back to this page with action displayPKCS12. That branch then
          // writes a script that opens the PopupPKCS12ClientCertInfo window for the id.
          String displayPKCS12Url =
            request.getRequest() + "?action=displayPKCS12&" +
            "id=" + pkcs11ContainerItemList[i].getId();
          response.println(
            "<TD NOWRAP><A HREF=\"" + displayPKCS12Url + "\">" +
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" BORDER=0 " +
            "WIDTH=11 HEIGHT=11 TITLE=\"Display Key Bag\"></A></TD>"
            );
          String deletePKCS12Url =
            request.getRequest() + "?action=deletePKCS12&" +
            "id=" + pkcs11ContainerItemList[i].getId();
          response.println(
            "<TD NOWRAP><A HREF=\"" + deletePKCS12Url + "\">" +
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" BORDER=0 " +
            "WIDTH=11 HEIGHT=11 TITLE=\"Delete\"></A></TD>"
            );
          // The icon works as a toggle: an active item links to inactivePKCS12, an inactive one to
          // activePKCS12, both by id.
          if (pkcs11ContainerItemList[i].isActive()) {
            String inactiveImeUrl =
              request.getRequest() + "?action=inactivePKCS12&" +
              "id=" + pkcs11ContainerItemList[i].getId();
            response.println(
              "<TD NOWRAP ALIGN=CENTER>" +
              "<A HREF=\"" + inactiveImeUrl + "\">" +
              "<IMG SRC=\"/syteto/webadmininterface/htdocs/okGreen.gif\" BORDER=0 " +
              "WIDTH=11 HEIGHT=10 TITLE=\"Currently Active: click to inactivate\">" +
              "</A>" +
              "</TD>"
              );
            }
          else {
            String activeImeUrl =
              request.getRequest() + "?action=activePKCS12&" +
              "id=" + pkcs11ContainerItemList[i].getId();
            response.println(
              "<TD NOWRAP ALIGN=CENTER>" +
              "<A HREF=\"" + activeImeUrl + "\">" +
              "<IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" " +
              "BORDER=0 " +
              "WIDTH=11 HEIGHT=10 " +
              "TITLE=\"Currently Inactive: click to activate\">" +
              "</A>" +
              "</TD>"
              );
            }
          // Shows the short file name kept at upload, HTML-escaped.
          response.println(
            "<TD NOWRAP ALIGN=RIGHT>" +
            Lib.toHtmlText(nullToBlank(pkcs11ContainerItemList[i].getFilename())) +
            "</TD>"
            );
          response.println(
            "</TR>"
            );
          }

        response.println(
          "</TABLE>"
          );
        response.println(
          "</TD></TR>"
          );
        }

      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");
      response.println(
        "</FORM>");
      }
    else {
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\">" +
        "<TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");
      response.println(
        "<TR BGCOLOR=\"#FDD963\" " +
        "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      response.println(
        "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#12 Files</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" + helpInfoIcon("pkcs12Auth") + "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");
      response.println(
        "<TR><TD COLSPAN=6>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=1 HEIGHT=1></TD></TR>");
      response.println(
        "<TR><TD COLSPAN=6>" +
        "[Not Supported by Free Edition - Professional Edition Required]" +
        "</TD></TR>");
      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");
      }

    /* ************************************************ */
    /* PKCS#11                                          */
    /* ************************************************ */

      if (key.isSslEnabled() && key.isOnlyDemo()==false) {
      // The PKCS#11 section shares the license condition of its fetch, so pkcs11Config is set
      // wherever this block reads it.
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");
      response.println(
        "<FORM NAME=\"setPKCS11_1\" style=\"display:inline\" " +
        "ACTION=\"" + request.getRequest() + "\" " +
        "METHOD=\"POST\">");
      response.println(
        "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setPKCS11Auth\">");
      response.println(
        "<TR BGCOLOR=\"#FDD963\" " +
        "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      response.println(
        "<TD NOWRAP COLSPAN=5><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      // The active checkbox follows the value 1 rule. Ticking it is one of the four conditions for
      // the certificate list below.
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" " +
        "NAME=\"pkcs11IsActive\" VALUE=\"1\"" +
        checked(pkcs11Config.isActive()) +
        "></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#11 Device</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" + helpInfoIcon("pkcs11Auth") + "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");

      response.println(
        "<TR><TD COLSPAN=5>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=1 HEIGHT=1></TD></TR>");

      response.println(
        "<TR>");
      // The &sup1; marks on both library names refer to the footnote after the section, which asks
      // for plain file names copied into the working directory.
      response.println(
        "<TD NOWRAP COLSPAN=2>&nbsp;<B>OS-Specific Library</B> &sup1;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=TEXT SIZE=38 MAXLENGTH=256 " +
        "NAME=\"pkcs11OsLibraryFileName\" VALUE=\"" +
        Lib.toHtmlText(pkcs11Config.getOsLibraryFileName()) + "\"></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;</TD>");
      response.println(
        "</TR>");

      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP COLSPAN=2>&nbsp;<B>Device-Specific Library</B> &sup1;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP><INPUT TYPE=TEXT SIZE=38 MAXLENGTH=256 " +
        "NAME=\"pkcs11DeviceLibraryFileName\" VALUE=\"" +
        Lib.toHtmlText(pkcs11Config.getDeviceLibraryFileName()) + "\"></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;</TD>");
      response.println(
        "</TR>");

      response.println(
        "<TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>PIN</B></TD>");
      // The stored PIN is written back into the password field, so an Apply without edits keeps
      // it.
      response.println(
        "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" " +
        "NAME=\"pkcs11Pin\" VALUE=\"" +
        Lib.toHtmlText(nullToBlank(pkcs11Config.getPin())) + "\" " +
        "SIZE=\"12\" MAXLENGTH=\"64\"></TD>");
      response.println(
        "<TD NOWRAP>" +
        "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
      response.println(
        "<TD NOWRAP><B>Slot No.</B>&nbsp;</TD>");
      response.print(
        "<TD NOWRAP><SELECT NAME=\"pkcs11SlotNumber\">");
      // The slot select offers 0 to 9. A stored slot outside that range leaves no option marked,
      // and the browser shows 0.
      for (int i=0; i<10; i++) {
        response.print(
          "<OPTION VALUE=\"" + i + "\"" +
          selected(i == pkcs11Config.getSlotNumber()) +
          ">" + i + "</OPTION>");
        }
      response.println(
          "</SELECT></TD>");
      response.println(
          "</TR></TABLE></TD>");
      response.println(
        "<TD NOWRAP ALIGN=RIGHT WIDTH=30%>&nbsp;&nbsp;" +
        "<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\">&nbsp;</TD>");
      response.println(
        "</TR>");

      response.println(
        "</FORM>");

      // The certificate list needs the device active, both library names non-empty and a slot of 0
      // or more. Only then is the second fetch made.
      if (
          pkcs11Config.isActive() &&
          pkcs11Config.getOsLibraryFileName().length()>0 &&
          pkcs11Config.getDeviceLibraryFileName().length()>0 &&
          pkcs11Config.getSlotNumber()>=0
         ) {
        // The fetch with argument true supplies the certificate items and the selected index for
        // the list. The earlier fetch with false feeds the form fields above.
        PKCS11Config selectionPkcs11ProviderConfig =
          proxyAdminNetCmdProvider.getPKCS11Config(true);
        PKCS11ConfigCertificateItem[] pkcs11ConfigCertificateItems =
          selectionPkcs11ProviderConfig.getCertificateItems();
        // A null item array produces no list at all, not even the header row.
        if (pkcs11ConfigCertificateItems!=null) {
          response.println(
            "<TR><TD COLSPAN=4 NOWRAP>"
            );
          response.println(
            "<TABLE CELLSPACING=1 CELLPADDING=3 BORDER=0>"
            );

          response.println(
            "<TR BGCOLOR=#BBBBBB>"
            );
          response.println(
            "<TD NOWRAP><B>Index</B></TD>"
            );
          response.println(
            "<TD NOWRAP><B>Serial No.</B></TD>"
            );
          response.println(
            "<TD NOWRAP>&nbsp;</TD>"
            );
          response.println(
            "<TD NOWRAP><B>Active</B></TD>"
            );
          response.println(
            "<TD NOWRAP><B>Key Usage</B></TD>"
            );
          response.println(
            "</TR>"
            );

          // Rows show the zero-based index i. The same value is sent as pkcs11CertIndex and passed
          // to PopupWindowDisplayPKCS11Cert, so the number shown, the toggle link and the display
          // popup all refer to the same certificate.
          for (int i=0; i<pkcs11ConfigCertificateItems.length; i++) {
             response.println(
              "<TR BGCOLOR=#EEEEEE>"
              );
            response.println(
              "<TD NOWRAP ALIGN=RIGHT>" + i + "</TD>"
              );
            // The serial number shown is that of the first certificate in the chain.
            X509Certificate[] x509Certificates = pkcs11ConfigCertificateItems[i].getX509CertificateChain();
            response.println(
              "<TD NOWRAP ALIGN=RIGHT>" +
              x509Certificates[0].getSerialNumber() + "</TD>"
              );
            String pkcs11DisplayCertUrl =
              "javascript:" +
              "PopupWindowDisplayPKCS11Cert('" + i + "')";
            response.println(
              "<TD NOWRAP><A HREF=\"" + pkcs11DisplayCertUrl + "\">" +
              "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" " +
              "BORDER=0 " +
              "WIDTH=11 HEIGHT=11 " +
              "TITLE=\"Display Certificate\">" +
              "</A></TD>"
              );
            // The row whose index equals getSelectCertIndex gets the active icon with a link that
            // deselects it. After inactivePKCS11Cert the index is -1 and no row is marked.
            if (i==selectionPkcs11ProviderConfig.getSelectCertIndex()) {
              String pkcs11inactivePkcs11CertUrl =
                request.getRequest() +
                "?" +
                "action=inactivePKCS11Cert&pkcs11CertIndex=" + i;
              response.println(
                "<TD NOWRAP ALIGN=CENTER>" +
                "<A HREF=\"" + pkcs11inactivePkcs11CertUrl + "\">" +
                "<IMG SRC=\"/syteto/webadmininterface/htdocs/okGreen.gif\" BORDER=0 " +
                "WIDTH=11 HEIGHT=10 TITLE=\"Currently Active: click to inactivate\">" +
                "</A>" +
                "</TD>"
                );
              }
            else {
              String pkcs11activePkcs11CertUrl =
                request.getRequest() +
                "?" +
                "action=activePKCS11Cert&pkcs11CertIndex=" + i;
              response.println(
                "<TD NOWRAP ALIGN=CENTER>" +
                "<A HREF=\"" + pkcs11activePkcs11CertUrl + "\">" +
                "<IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" " +
                "BORDER=0 " +
                "WIDTH=11 HEIGHT=10 " +
                "TITLE=\"Currently Inactive: click to activate\">" +
                "</A>" +
                "</TD>"
                );
              }
            // The key usage text is HTML-escaped like every other value from the configuration.
            response.println(
              "<TD NOWRAP ALIGN=RIGHT>" +
              Lib.toHtmlText(
                pkcs11ConfigCertificateItems[i].getKeyUsageAsString()) +
              "</TD>"
              );
            response.println(
              "</TR>"
              );
            }
          response.println(
            "</TABLE>"
            );
          response.println(
            "</TD></TR>");
          }
        }

      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");
      // The footnote shows the recorder's working directory as reported by the provider. Only
      // plain file names are accepted above, so the user has to copy the libraries there.
      String proxySnifferWorkingDirectory = proxyAdminNetCmdProvider.getProxySnifferWorkingDirectory();
      response.println(
        "&sup1;<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; " +
        "font-family: Arial, Helvetica\">" +
        "&nbsp;Enter a &quot;simple&quot; file name without path " +
        "and copy both files manually to" +
        "<BR>&nbsp;&nbsp;" +
        Lib.toHtmlText(proxySnifferWorkingDirectory) +
        "</FONT>");
      }
    else {
      // Placeholder for licenses without SSL or demo keys, with the same header layout as the live
      // section but no form.
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>");
      response.println(
        "<TR BGCOLOR=\"#FDD963\" " +
        "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      response.println(
        "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println(
        "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#11 Device</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" + helpInfoIcon("pkcs11Auth") + "</TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");
      response.println(
        "<TR><TD COLSPAN=6>" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
        "WIDTH=1 HEIGHT=1></TD></TR>");
      response.println(
        "<TR><TD COLSPAN=6>" +
        "[Not Supported by Free Edition - Professional Edition Required]" +
        "</TD></TR>");
      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");
      }

    /* ************************************************ */
    /* GUI Settings                                     */
    /* ************************************************ */

    response.println(
      "</TD><TD VALIGN=TOP style=\"padding-left:14px;padding-top:14px\">");
    // The GUI settings form is sent with GET to the same page, with the hidden action modify. The
    // header uses a blue background, unlike the recorder sections.
    response.println(
      "<FORM NAME=\"SetupForm\" style=\"display:inline\" " +
      "ACTION=\"" + request.getRequestFile() + "\" " +
      "METHOD=\"GET\">");
    response.println(
      "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modify\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD BGCOLOR=\"#EEEEEE\">");
    response.println(
      "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0>");

    response.println(
      "<TR BGCOLOR=\"#7CC7F0\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
    response.println(
      "<TD NOWRAP COLSPAN=3 HEIGHT=23><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>GUI Settings</B>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP>" + helpInfoIcon("GUIsettings") + "</TD>");
    response.println(
      "</TR></TABLE></TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR><TD COLSPAN=3>" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=1 HEIGHT=1></TD></TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP WIDTH=160>&nbsp;<B>Time Zone</B>&nbsp;&sup1;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP><DIV style=\"margin-left:2px;\">");
    response.println(
      "<select name=\"timeZone\" size=1>");
    // Each timeZoneArray entry holds the option value in column 1 and its description in column 0.
    // The option equal to ProxySnifferSettings.getTimeZone() is preselected, which after a modify
    // request is the zone just set.
    for (int i=0; i<syteto.utils.ZoneTime.timeZoneArray.length; i++) {
      response.print(
        "<option value=\"" + syteto.utils.ZoneTime.timeZoneArray[i][1] + "\"");
      if (ProxySnifferSettings.getTimeZone().equalsIgnoreCase(syteto.utils.ZoneTime.timeZoneArray[i][1]))
        response.print(" selected");
      response.println(
        ">" + syteto.utils.ZoneTime.timeZoneArray[i][1] + ": " +
        syteto.utils.ZoneTime.timeZoneArray[i][0] +
        "</option>"
        );
      }
    response.println(
      "</select>");
    response.println(
      "</DIV></TD>");
    response.println(
      "<TD NOWRAP WIDTH=100%>&nbsp;</TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Number Format</B>&nbsp;&sup1;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP>"+
      "&nbsp;<SELECT NAME=\"defaultNumberGroupingSeparator\" SIZE=1>");
    // Preselects whichever of the two offered separators is current. If another character was set,
    // neither is marked and the browser shows the apostrophe option.
    response.println(
      "<OPTION VALUE=\"'\"" + selected((ProxySnifferSettings.defaultNumberGroupingSeparator == '\'')) + ">123'456.00</OPTION>");
    response.println(
      "<OPTION VALUE=\",\"" + selected((ProxySnifferSettings.defaultNumberGroupingSeparator == ',')) + ">123,456.00</OPTION>");
    response.println(
      "</SELECT></TD>");
    response.println(
      "<TD>&nbsp;</TD>");
    response.println(
      "</TR>");

    response.println(
      "<TR>");
    response.println(
      "<TD NOWRAP>&nbsp;<B>Background Color</B> (hex)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;#</TD>");
    // The field allows eight characters, more than the six digits the modify branch accepts.
    // Longer input falls back to FFFFFF there.
    response.println(
      "<TD NOWRAP><DIV style=\"margin-left:2px;\"><INPUT TYPE=TEXT SIZE=8 MAXLENGTH=8 NAME=\"bgColor\">" +
      "&nbsp;&nbsp;&nbsp;&nbsp;</DIV></TD>"
      );
    response.println(
      "<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=SUBMIT VALUE=\"Apply\">&nbsp;" +
      "</TD>");
    response.println(
      "</TR>");

      response.println(
        "<TR>");
      response.println(
        "<TD COLSPAN=3>");
      // Runs while the page loads, after the bgColor input exists. It copies the page's current
      // background color without the leading '#' and in upper case, e.g. "#a0b1c2" becomes
      // "A0B1C2", so Apply without a change resends the current color.
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("document.SetupForm.bgColor.value = document.bgColor.substr(1,6).toUpperCase();");
      response.println("// -->");
      response.println("</script>");

      // The script defines freeze and show, which the area links emitted by colorPickerMap call
      // when clicked or hovered.
      colorPickerScript(response);
      colorPickerMap(response);

        response.println(
          "<BR><FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; " +
          "font-family: Arial, Helvetica\">"
          );
        response.println(
          "&nbsp;This \"Web Palette Color Picker\" has been integrated with friendly permission of " +
          "<A HREF=\"http://www.samplestudio.example\" TARGET=\"samplestudio\">" +
          "<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; " +
          "font-family: Arial, Helvetica\">" +
          "Sample Studio</FONT>" +
          "</A>." +
          "<BR>&nbsp;Copyright 1998, Sample Studio. All Rights Reserved. " +
          "For full copyright and terms of use, view HTML source."
          );
        response.println(
          "</FONT>"
          );

      response.println(
      "</TD>");
      response.println(
      "</TR>");

    response.println(
      "</TABLE>"
      );
    response.println(
      "</TD></TR></TABLE>");
    response.println(
      "</FORM>");

    // The footnote belongs to the Time Zone and Number Format labels marked &sup1;. Both values
    // hold only until the program ends.
    response.println(
      "&sup1;<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; " +
      "font-family: Arial, Helvetica\">" +
      "&nbsp;Only temporarily applied until program termination - " +
      "see <A HREF=\"javascript:PopupHelpGuiSettings()\"><FONT SIZE=-1 " +
      "style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">" +
      "help" +
      "</FONT>" +
      "</A> to change these values permanently" +
      "</FONT>" +
      "<BR>");

      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">");
      response.println(
        "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%>");

      // Like the Kerberos Edit forms, this form never posts. onsubmit opens the alert
      // configuration popup and returns false.
      response.println(
        "<FORM NAME=\"alertNotificationForm\" style=\"display:inline\" " +
        "ACTION=\"" + request.getRequest() + "\" " +
        "METHOD=\"POST\" " +
        "onsubmit=\"return PopupWindowAlertConfiguration();\">");

      response.println(
        "<TR BGCOLOR=\"#FC8686\">");
      response.println(
        "<TD NOWRAP><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;<B>Alert Notifications</B>&nbsp;&nbsp;</TD>");
      response.println(
        "<TD NOWRAP>" +
        "<A HREF=\"javascript:PopupHelpAlertNotifications()\">" +
        "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 " +
        "TITLE=\"Help\"></A></TD>");
      response.println(
        "<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      // Demo keys get the not-supported text instead of the Configure Alerts button, so the popup
      // cannot be opened from this page.
      if (key.isOnlyDemo()==false)
        response.println(
          "<TD NOWRAP>" +
          "<INPUT TYPE=\"SUBMIT\" VALUE=\"Configure Alerts\"></TD>");
      else
        response.println(
          "<TD NOWRAP HEIGHT=22>" +
          "[Not Supported by Free Edition - Professional Edition Required]" +
          "</TD>");
      response.println(
        "</TR></TABLE></TD>");
      response.println(
        "</TR>");

      response.println(
        "</TABLE>");
      response.println(
        "</TD></TR></TABLE>");

      response.println(
        "</FORM>");



    /* ******************** eo output ******************** */

    response.println(
      "</TD></TR></TABLE>");

    // Closes BODY and HTML opened by htmlHeader. The outer layout table is closed just before this
    // call.
    htmlFooter(response);
    }

  /* *********************************************************************** */
  /* private methods                                                         */
  /* *********************************************************************** */

  private void htmlHeader(HttpRequest request, HttpResponse response)
    throws IOException {

    // Writes the head, the body tag, all popup functions and the top bar. The "settings saved at"
    // note appears whenever the action parameter is non-blank; it does not depend on whether a
    // branch matched or succeeded. Example: ?action=modify shows the note with the current short
    // time.
    boolean infoUpdatedAt =
      ((request.getParameterString("action").trim().length()>0) ? true : false);

    String infoUpdatedAtTime = "";
    if (infoUpdatedAt) {
      infoUpdatedAtTime = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;" +
        "settings saved at " + syteto.utils.ZoneTime.dateToShortString(false) +
        "</FONT>";
      }

    response.println(
      "<HTML>");
    response.println(
      "<HEAD>");
    // The page is declared ISO-8859-1 and expires immediately, so the browser does not reuse an
    // old copy of the settings.
    response.println(
      "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println(
      "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println(
      "<TITLE>PRX: Personal Settings</TITLE>");
    response.println(
      "<STYLE TYPE=\"text/css\">");
    response.println(
      "<!--");
    response.println(
      "body,p,a,ul,li,table,tr,td,form,input,select,option " +
      "{ font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
    response.println(
      "//-->");
    response.println(
      "</STYLE>");
    response.println(
      "</HEAD>");

    // SssiGetHtmlBody.htmlBody builds the BODY tag from the given link colors and the request.
    response.println(
      SssiGetHtmlBody.htmlBody(
        "LINK=\"#0000FF\" VLINK=\"#0000FF\"",
        request)
      );

    response.println(
      "<script type=\"text/javascript\">");
    response.println(
      "<!--"
      );
    // Brings the popup to the front every time it loads, including after each action.
    response.println(
      "window.focus();"
      );
    response.println(
      "function PopupWindowAboutProxySniffer() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/PopupAboutProxySniffer\", " +
      "\"About\", " +
      "\"width=620,height=680,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupHelp() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html\", " +
      "\"Help\", " +
      "\"width=530,height=590,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "}"
      );
    // Every helpInfoIcon link calls this function with a section anchor; for example
    // helpInfoIcon("ntlmAuth") opens helpPersonalSettings.html#ntlmAuth. All help functions use
    // the window name Help, so they load into the same window.
    response.println(
      "function PopupHelpWithAnchor(anchor) {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html#\" + anchor, " +
      "\"Help\", " +
      "\"width=530,height=590,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "F.focus();"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupHelpGuiSettings() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html#GUIsettings\", " +
      "\"Help\", " +
      "\"width=530,height=590,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupHelpAlertNotifications() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/htdocs/helpAlertNotifications.html\", " +
      "\"Help\", " +
      "\"width=530,height=590,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupNotImplemented() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", " +
      "\"NotImplemented\", " +
      "\"width=400,height=200,resizable=yes\");"
      );
    response.println(
      "}"
      );
    // Focuses the opener if it still exists, then closes the popup.
    response.println(
      "function PopupWindowClose() {"
      );
    response.println(
      "if (window.opener && !window.opener.closed) window.opener.focus();"
      );
      response.println(
      "window.close();"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupWindowWebTools() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/PopupWebToolsWeblet\", " +
      "\"WebTools\", " +
      "\"width=790,height=790,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "}"
      );
    // The Kerberos editors and the alert configuration popup return false, which is what stops the
    // forms that call them in onsubmit from posting.
    response.println(
      "function PopupWindowEditKerberosConfig() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/PopupPersonalSettingsEditKerberosConfigWeblet\", " +
      "\"EditKerberosConfig\", " +
      "\"width=1000,height=570,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "return false;"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupWindowEditKerberosLogin() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/PopupPersonalSettingsEditKerberosLoginWeblet\", " +
      "\"EditKerberosLogin\", " +
      "\"width=1000,height=570,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "return false;"
      );
    response.println(
      "}"
      );
    // Opens the certificate display popup for the given zero-based PKCS#11 index, the same index
    // the list rows use.
    response.println(
      "function PopupWindowDisplayPKCS11Cert(pkcs11CertIndex) {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/PopupPersonalSettingsDisplayPKCS11CertWeblet?pkcs11CertIndex=\" + pkcs11CertIndex, " +
      "\"DisplayPKCS11Cert\", " +
      "\"width=790,height=790,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "}"
      );
    response.println(
      "function PopupWindowAlertConfiguration() {"
      );
    response.println(
      "F = window.open(" +
      "\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationWeblet\", " +
      "\"AlertConfiguration\", " +
      "\"width=1240,height=790,resizable=yes,scrollbars=yes\");"
      );
    response.println(
      "return false;"
      );
    response.println(
      "}"
      );
    response.println(
      "// -->"
      );
    response.println(
      "</script>"
      );

    // Top bar: the logo links to the About popup, the title carries the optional saved note, and
    // icon links for help, web tools, refresh and close each have a caption row below.
    response.println(
      "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println(
      "<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" " +
      "WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println(
      "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println(
      "<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 " +
      "style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Personal Settings - Proxy Recorder &amp; GUI</B></FONT>" +
      infoUpdatedAtTime +
      "</TD>");
    response.println(
      "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    response.println(
      "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"
      );
    response.println(
      "<TR>"
      );
    response.println(
      "<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" " +
      "WIDTH=31 HEIGHT=19 BORDER=0 " +
      "TITLE=\"Help\"></A></TD>"
      );
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=24 HEIGHT=1></TD>"
      );

    response.println(
      "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowWebTools()\">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/ToolIcon.gif\" TITLE=\"Web Tools\" " +
      "WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=8 HEIGHT=1></TD>"
      );

    // The refresh link targets request.getRequest(), the same target the POST forms use.
    response.println(
      "<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "\">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" " +
      "WIDTH=20 HEIGHT=15 BORDER=0>" +
      "</A></TD>");
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=8 HEIGHT=1></TD>"
      );

    response.println(
      "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" " +
      "WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=8 HEIGHT=1></TD>"
      );
    response.println(
      "</TR>"
      );

    // Spacer row across all eight cells of the icon table: four icons, each followed by a gap
    // cell.
    response.println(
      "<TR><TD COLSPAN=8>" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>"
      );

    response.println(
      "<TR>"
      );

    // Captions line up with the icons above because both rows use the same cell order and spacer
    // widths of 24, 8, 8 and 8 pixels.
    response.println(
      "<TD ALIGN=CENTER><FONT SIZE=-2 " +
      "style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; " +
      "font-family: Arial, Helvetica\">" +
      "Help" +
      "</FONT></TD>"
      );
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=24 HEIGHT=1></TD>"
      );

    response.println(
      "<TD ALIGN=CENTER><FONT SIZE=-2 " +
      "style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; " +
      "font-family: Arial, Helvetica\">" +
      "Web<BR>Tools" +
      "</FONT></TD>"
      );
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=8 HEIGHT=1></TD>"
      );

    response.println(
      "<TD ALIGN=CENTER><FONT SIZE=-2 " +
      "style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; " +
      "font-family: Arial, Helvetica\">" +
      "Refresh" +
      "</FONT></TD>"
      );
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=8 HEIGHT=1></TD>"
      );

    response.println(
      "<TD ALIGN=CENTER><FONT SIZE=-2 " +
      "style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; " +
      "font-family: Arial, Helvetica\">" +
      "Close" +
      "</FONT></TD>"
      );
    response.println(
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
      "WIDTH=8 HEIGHT=1></TD>"
      );

    response.println(
      "</TR>"
      );
    response.println(
      "</TABLE>");

      response.println(
      "</TD>");

    response.println(
      "</TR></TABLE>"
      );
    response.println(
      "<HR SIZE=1>"
      );
    }

  /**
   * Must be the last output of a response. Both exits of execute, the missing key and the full
   * page, end with it.
   */
  private void htmlFooter(HttpResponse response) {
    response.println(
      "</BODY>"
      );
    response.println(
      "</HTML>"
      );
    }

  /* *********************************************************************** */
  /* private          static                                                 */
  /* *********************************************************************** */

  private static String nullToBlank(String s) {
    // Used wherever a possibly null value goes into HTML, so a missing value renders as an empty
    // field instead of the text null.
    if (s==null)
      return "";
    return s;
    }

  /**
   * Returns the attribute with its leading space, or an empty string, so callers can always append
   * the result.
   */
  private String checked(
    boolean checkThis
    ) {
    if (checkThis==false)
      return "";
    return " CHECKED";
    }

  /**
   * Same pattern as checked, for OPTION elements.
   */
  private String selected(
    boolean checkThis
    ) {
    if (checkThis==false)
      return "";
    return " SELECTED";
    }

  /**
   * Builds the small info icon that calls PopupHelpWithAnchor. Callers pass fixed identifiers such
   * as ntlmAuth, which go into the link as given, and the function it calls is defined by
   * htmlHeader.
   */
  private String helpInfoIcon(
                              String helpAnchor
                             ) {
    StringBuffer sb = new StringBuffer();
    sb.append(
      "<A HREF=\"javascript:PopupHelpWithAnchor('" + helpAnchor + "')\">" +
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 " +
      "TITLE=\"Help\"></A>"
      );
    return sb.toString();
    }

  /**
   * Two parallel arrays: the option values in seconds and the matching captions. Entry i of one
   * belongs to entry i of the other, so both must change together. Example: "60" pairs with "1
   * min", and "3600" with "1:00 h".
   */
  private String selectSslClientCacheTimeout(int sslCacheTimeout) {
    String[] sslClientCacheTimeoutList = new String[] {
      "5",
      "10",
      "15",
      "30",
      "60",
      "180",
      "300",
      "600",
      "900",
      "1800",
      "3600",
      "7200"
      };
    String[] sslClientCacheTimeoutWord = new String[] {
      "5 sec",
      "10 sec",
      "15 sec",
      "30 sec",
      "1 min",
      "3 min",
      "5 min",
      "10 min",
      "15 min",
      "30 min",
      "1:00 h",
      "2:00 h"
      };
    StringBuffer sb = new StringBuffer(512);
    sb.append(
      "<SELECT NAME=\"sslCacheTimeout\" SIZE=1>\r\n"
      );
    // Each option value is parsed back to an int and compared exactly. 300, the default set by the
    // HTTPS action, therefore selects "5 min".
    for (int i=0; i<sslClientCacheTimeoutList.length; i++) {
      sb.append(
        "<OPTION VALUE=\"" + sslClientCacheTimeoutList[i] + "\"" +
        selected(sslCacheTimeout==Integer.valueOf(sslClientCacheTimeoutList[i]).intValue()) + ">" +
        sslClientCacheTimeoutWord[i] +
        "</OPTION>\r\n"
        );
      }
    sb.append(
      "</SELECT>\r\n"
      );
    return sb.toString();
    }

  /**
   * Same structure with eight pairs from 30 seconds to 15 minutes. 60, the default for a
   * non-positive input, selects "1 min".
   */
  private String selectSslTunnelTimeout(int sslTunnelTimeout) {
    String[] sslTunnelTimeoutList = new String[] {
      "30",
      "60",
      "120",
      "180",
      "240",
      "300",
      "600",
      "900"
      };
    String[] sslTunnelTimeoutWord = new String[] {
      "30 sec",
      "1 min",
      "2 min",
      "3 min",
      "4 min",
      "5 min",
      "10 min",
      "15 min",
      };
    StringBuffer sb = new StringBuffer(512);
    sb.append(
      "<SELECT NAME=\"sslTunnelTimeout\" SIZE=1>\r\n"
      );
    for (int i=0; i<sslTunnelTimeoutList.length; i++) {
      sb.append(
        "<OPTION VALUE=\"" + sslTunnelTimeoutList[i] + "\"" +
        selected(sslTunnelTimeout==Integer.valueOf(sslTunnelTimeoutList[i]).intValue()) + ">" +
        sslTunnelTimeoutWord[i] +
        "</OPTION>\r\n"
        );
      }
    sb.append(
      "</SELECT>\r\n"
      );
    return sb.toString();
    }

  /* ************************************************************* */
  /* Web Palette Color Picker                                      */
  /* ************************************************************* */

  private static void colorPickerScript(
                                      HttpResponse response
                                      ) {
    // Emits the picker script. freeze writes the chosen hex into SetupForm.bgColor and recolors
    // this page at once; the color is stored only when the form is applied. show has an empty
    // body, so hovering only changes the status text set by each area.
    response.println(
      "<script language=\"JavaScript\">"
      );
    response.println(
      "<!--"
      );
    response.println(
      ""
      );
    response.println(
      "/*"
      );
    response.println(
      "Web Palette Color Picker  V1.0"
      );
    response.println(
      "By Jon Doe, Sample Studio  http://www.samplestudio.example"
      );
    response.println(
      ""
      );
    response.println(
      "COPYRIGHT NOTICE"
      );
    response.println(
      "Copyright 1998, Sample Studio. All Rights Reserved."
      );
    response.println(
      ""
      );
    response.println(
      "This script may be used and modified free of charge by anyone so long as"
      );
    response.println(
      "this copyright notice and the comments above remain intact. By using this"
      );
    response.println(
      "code you agree to indemnify Jon Q. Doe and Sample Studio from any"
      );
    response.println(
      "liability that might arise from its use."
      );
    response.println(
      ""
      );
    response.println(
      "Selling the code for this program without prior written consent is"
      );
    response.println(
      "expressly forbidden. Obtain permission before redistributing this software"
      );
    response.println(
      "over the Internet or in any other medium. In all cases this copyright and"
      );
    response.println(
      "header must remain intact."
      );
    response.println(
      "*/"
      );
    response.println(
      ""
      );
    // freeze receives both the decimal and the hex form but uses only the hex one.
    response.println(
      "function freeze (dec, hex) {"
      );
    response.println(
      "\t\tdocument.SetupForm.bgColor.value = hex;"
      );
    response.println(
      "\t\tdocument.bgColor = \"#\" + hex;"
      );
    response.println(
      "}"
      );
    response.println(
      "function show (dec, hex) {"
      );
    response.println(
      "}"
      );
    response.println(
      ""
      );
    response.println(
      "// -->"
      );
    response.println(
      "</script>"
      );
    }

  /**
   * Emits an image map over the palette image. Each area is a circle of radius 6 whose click calls
   * freeze with one color. Columns sit 13 pixels apart and circles in a column 14 apart, e.g.
   * 11,47 then 11,61. The image itself comes last and is bound through usemap="#paletteMap".
   */
  private static void colorPickerMap(
                                    HttpResponse response
                                    ) {
    response.println(
      "<map name=\"paletteMap\">"
      );
    response.println(
      "<!-- First Cube -->"
      );
    response.println(
      "<area shape=\"circle\" coords=\"11,47,6\" href=\"javascript:freeze('255,0,255','FF00FF')\" onmouseover=\"show('255,0,255','FF00FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"11,61,6\" href=\"javascript:freeze('204,0,255','CC00FF')\" onmouseover=\"show('204,0,255','CC00FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"11,75,6\" href=\"javascript:freeze('153,0,255','9900FF')\" onmouseover=\"show('153,0,255','9900FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"11,89,6\" href=\"javascript:freeze('102,0,255','6600FF')\" onmouseover=\"show('102,0,255','6600FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"11,103,6\" href=\"javascript:freeze('51,0,255','3300FF')\" onmouseover=\"show('51,0,255','3300FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"11,117,6\" href=\"javascript:freeze('0,0,255','0000FF')\" onmouseover=\"show('0,0,255','0000FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,40,6\" href=\"javascript:freeze('255,0,204','FF00CC')\" onmouseover=\"show('255,0,204','FF00CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,54,6\" href=\"javascript:freeze('204,0,204','CC00CC')\" onmouseover=\"show('204,0,204','CC00CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,68,6\" href=\"javascript:freeze('153,0,204','9900CC')\" onmouseover=\"show('153,0,204','9900CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,82,6\" href=\"javascript:freeze('102,0,204','6600CC')\" onmouseover=\"show('102,0,204','6600CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,96,6\" href=\"javascript:freeze('51,0,204','3300CC')\" onmouseover=\"show('51,0,204','3300CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,110,6\" href=\"javascript:freeze('0,0,204','0000CC')\" onmouseover=\"show('0,0,204','0000CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"24,124,6\" href=\"javascript:freeze('0,51,255','0033FF')\" onmouseover=\"show('0,51,255','0033FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,33,6\" href=\"javascript:freeze('255,0,153','FF0099')\" onmouseover=\"show('255,0,153','FF0099');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,47,6\" href=\"javascript:freeze('204,0,153','CC0099')\" onmouseover=\"show('204,0,153','CC0099');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,61,6\" href=\"javascript:freeze('153,0,153','990099')\" onmouseover=\"show('153,0,153','990099');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,75,6\" href=\"javascript:freeze('102,0,153','660099')\" onmouseover=\"show('102,0,153','660099');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,89,6\" href=\"javascript:freeze('51,0,153','330099')\" onmouseover=\"show('51,0,153','330099');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,103,6\" href=\"javascript:freeze('0,0,153','000099')\" onmouseover=\"show('0,0,153','000099');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,117,6\" href=\"javascript:freeze('0,51,204','0033CC')\" onmouseover=\"show('0,51,204','0033CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"37,131,6\" href=\"javascript:freeze('0,102,255','0066FF')\" onmouseover=\"show('0,102,255','0066FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,26,6\" href=\"javascript:freeze('255,0,102','FF0066')\" onmouseover=\"show('255,0,102','FF0066');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,40,6\" href=\"javascript:freeze('204,0,102','CC0066')\" onmouseover=\"show('204,0,102','CC0066');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,54,6\" href=\"javascript:freeze('153,0,102','990066')\" onmouseover=\"show('153,0,102','990066');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,68,6\" href=\"javascript:freeze('102,0,102','660066')\" onmouseover=\"show('102,0,102','660066');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,82,6\" href=\"javascript:freeze('51,0,102','330066')\" onmouseover=\"show('51,0,102','330066');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,96,6\" href=\"javascript:freeze('0,0,102','000066')\" onmouseover=\"show('0,0,102','000066');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,110,6\" href=\"javascript:freeze('0,51,153','003399')\" onmouseover=\"show('0,51,153','003399');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,124,6\" href=\"javascript:freeze('0,102,204','0066CC')\" onmouseover=\"show('0,102,204','0066CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"50,138,6\" href=\"javascript:freeze('0,153,255','0099FF')\" onmouseover=\"show('0,153,255','0099FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,19,6\" href=\"javascript:freeze('255,0,51','FF0033')\" onmouseover=\"show('255,0,51','FF0033');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,33,6\" href=\"javascript:freeze('204,0,51','CC0033')\" onmouseover=\"show('204,0,51','CC0033');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,47,6\" href=\"javascript:freeze('153,0,51','990033')\" onmouseover=\"show('153,0,51','990033');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,61,6\" href=\"javascript:freeze('102,0,51','660033')\" onmouseover=\"show('102,0,51','660033');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,75,6\" href=\"javascript:freeze('51,0,51','330033')\" onmouseover=\"show('51,0,51','330033');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,89,6\" href=\"javascript:freeze('0,0,51','000033')\" onmouseover=\"show('0,0,51','000033');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,103,6\" href=\"javascript:freeze('0,51,102','003366')\" onmouseover=\"show('0,51,102','003366');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,117,6\" href=\"javascript:freeze('0,102,153','006699')\" onmouseover=\"show('0,102,153','006699');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,131,6\" href=\"javascript:freeze('0,153,204','0099CC')\" onmouseover=\"show('0,153,204','0099CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"63,145,6\" href=\"javascript:freeze('0,204,255','00CCFF')\" onmouseover=\"show('0,204,255','00CCFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,12,6\" href=\"javascript:freeze('255,0,0','FF0000')\" onmouseover=\"show('255,0,0','FF0000');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,26,6\" href=\"javascript:freeze('204,0,0','CC0000')\" onmouseover=\"show('204,0,0','CC0000');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,40,6\" href=\"javascript:freeze('153,0,0','990000')\" onmouseover=\"show('153,0,0','990000');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,54,6\" href=\"javascript:freeze('102,0,0','660000')\" onmouseover=\"show('102,0,0','660000');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,68,6\" href=\"javascript:freeze('51,0,0','330000')\" onmouseover=\"show('51,0,0','330000');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,82,6\" href=\"javascript:freeze('0,0,0','000000')\" onmouseover=\"show('0,0,0','000000');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,96,6\" href=\"javascript:freeze('0,51,51','003333')\" onmouseover=\"show('0,51,51','003333');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,110,6\" href=\"javascript:freeze('0,102,102','006666')\" onmouseover=\"show('0,102,102','006666');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,124,6\" href=\"javascript:freeze('0,153,153','009999')\" onmouseover=\"show('0,153,153','009999');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,138,6\" href=\"javascript:freeze('0,204,204','00CCCC')\" onmouseover=\"show('0,204,204','00CCCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"76,152,6\" href=\"javascript:freeze('0,255,255','00FFFF')\" onmouseover=\"show('0,255,255','00FFFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,19,6\" href=\"javascript:freeze('255,51,0','FF3300')\" onmouseover=\"show('255,51,0','FF3300');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,33,6\" href=\"javascript:freeze('204,51,0','CC3300')\" onmouseover=\"show('204,51,0','CC3300');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,47,6\" href=\"javascript:freeze('153,51,0','993300')\" onmouseover=\"show('153,51,0','993300');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,61,6\" href=\"javascript:freeze('102,51,0','663300')\" onmouseover=\"show('102,51,0','663300');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,75,6\" href=\"javascript:freeze('51,51,0','333300')\" onmouseover=\"show('51,51,0','333300');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,89,6\" href=\"javascript:freeze('0,51,0','003300')\" onmouseover=\"show('0,51,0','003300');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,103,6\" href=\"javascript:freeze('0,102,51','006633')\" onmouseover=\"show('0,102,51','006633');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,117,6\" href=\"javascript:freeze('0,153,102','009966')\" onmouseover=\"show('0,153,102','009966');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,131,6\" href=\"javascript:freeze('0,204,153','00CC99')\" onmouseover=\"show('0,204,153','00CC99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"89,145,6\" href=\"javascript:freeze('0,255,204','00FFCC')\" onmouseover=\"show('0,255,204','00FFCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,26,6\" href=\"javascript:freeze('255,102,0','FF6600')\" onmouseover=\"show('255,102,0','FF6600');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,40,6\" href=\"javascript:freeze('204,102,0','CC6600')\" onmouseover=\"show('204,102,0','CC6600');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,54,6\" href=\"javascript:freeze('153,102,0','996600')\" onmouseover=\"show('153,102,0','996600');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,68,6\" href=\"javascript:freeze('102,102,0','666600')\" onmouseover=\"show('102,102,0','666600');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,82,6\" href=\"javascript:freeze('51,102,0','336600')\" onmouseover=\"show('51,102,0','336600');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,96,6\" href=\"javascript:freeze('0,102,0','006600')\" onmouseover=\"show('0,102,0','006600');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,110,6\" href=\"javascript:freeze('0,153,51','009933')\" onmouseover=\"show('0,153,51','009933');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,124,6\" href=\"javascript:freeze('0,204,102','00CC66')\" onmouseover=\"show('0,204,102','00CC66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"102,138,6\" href=\"javascript:freeze('0,255,153','00FF99')\" onmouseover=\"show('0,255,153','00FF99');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,33,6\" href=\"javascript:freeze('255,153,0','FF9900')\" onmouseover=\"show('255,153,0','FF9900');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,47,6\" href=\"javascript:freeze('204,153,0','CC9900')\" onmouseover=\"show('204,153,0','CC9900');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,61,6\" href=\"javascript:freeze('153,153,0','999900')\" onmouseover=\"show('153,153,0','999900');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,75,6\" href=\"javascript:freeze('102,153,0','669900')\" onmouseover=\"show('102,153,0','669900');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,89,6\" href=\"javascript:freeze('51,153,0','339900')\" onmouseover=\"show('51,153,0','339900');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,103,6\" href=\"javascript:freeze('0,153,0','009900')\" onmouseover=\"show('0,153,0','009900');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,117,6\" href=\"javascript:freeze('0,204,51','00CC33')\" onmouseover=\"show('0,204,51','00CC33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"115,131,6\" href=\"javascript:freeze('0,255,102','00FF66')\" onmouseover=\"show('0,255,102','00FF66');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,40,6\" href=\"javascript:freeze('255,204,0','FFCC00')\" onmouseover=\"show('255,204,0','FFCC00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,54,6\" href=\"javascript:freeze('204,204,0','CCCC00')\" onmouseover=\"show('204,204,0','CCCC00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,68,6\" href=\"javascript:freeze('153,204,0','99CC00')\" onmouseover=\"show('153,204,0','99CC00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,82,6\" href=\"javascript:freeze('102,204,0','66CC00')\" onmouseover=\"show('102,204,0','66CC00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,96,6\" href=\"javascript:freeze('51,204,0','33CC00')\" onmouseover=\"show('51,204,0','33CC00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,110,6\" href=\"javascript:freeze('0,204,0','00CC00')\" onmouseover=\"show('0,204,0','00CC00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"128,124,6\" href=\"javascript:freeze('0,255,51','00FF33')\" onmouseover=\"show('0,255,51','00FF33');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"141,47,6\" href=\"javascript:freeze('255,255,0','FFFF00')\" onmouseover=\"show('255,255,0','FFFF00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"141,61,6\" href=\"javascript:freeze('204,255,0','CCFF00')\" onmouseover=\"show('204,255,0','CCFF00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"141,75,6\" href=\"javascript:freeze('153,255,0','99FF00')\" onmouseover=\"show('153,255,0','99FF00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"141,89,6\" href=\"javascript:freeze('102,255,0','66FF00')\" onmouseover=\"show('102,255,0','66FF00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"141,103,6\" href=\"javascript:freeze('51,255,0','33FF00')\" onmouseover=\"show('51,255,0','33FF00');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"141,117,6\" href=\"javascript:freeze('0,255,0','00FF00')\" onmouseover=\"show('0,255,0','00FF00');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<!-- Second Cube -->"
      );
    response.println(
      "<area shape=\"circle\" coords=\"154,54,6\" href=\"javascript:freeze('255,255,51','FFFF33')\" onmouseover=\"show('255,255,51','FFFF33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"154,68,6\" href=\"javascript:freeze('204,255,51','CCFF33')\" onmouseover=\"show('204,255,51','CCFF33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"154,82,6\" href=\"javascript:freeze('153,255,51','99FF33')\" onmouseover=\"show('153,255,51','99FF33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"154,96,6\" href=\"javascript:freeze('102,255,51','66FF33')\" onmouseover=\"show('102,255,51','66FF33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"154,110,6\" href=\"javascript:freeze('51,255,51','33FF33')\" onmouseover=\"show('51,255,51','33FF33');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"167,47,6\" href=\"javascript:freeze('255,204,51','FFCC33')\" onmouseover=\"show('255,204,51','FFCC33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"167,61,6\" href=\"javascript:freeze('255,255,102','FFFF66')\" onmouseover=\"show('255,255,102','FFFF66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"167,75,6\" href=\"javascript:freeze('204,255,102','CCFF66')\" onmouseover=\"show('204,255,102','CCFF66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"167,89,6\" href=\"javascript:freeze('153,255,102','99FF66')\" onmouseover=\"show('153,255,102','99FF66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"167,103,6\" href=\"javascript:freeze('102,255,102','66FF66')\" onmouseover=\"show('102,255,102','66FF66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"167,117,6\" href=\"javascript:freeze('51,255,102','33FF66')\" onmouseover=\"show('51,255,102','33FF66');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,40,6\" href=\"javascript:freeze('255,153,51','FF9933')\" onmouseover=\"show('255,153,51','FF9933');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,54,6\" href=\"javascript:freeze('255,204,102','FFCC66')\" onmouseover=\"show('255,204,102','FFCC66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,68,6\" href=\"javascript:freeze('255,255,153','FFFF99')\" onmouseover=\"show('255,255,153','FFFF99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,82,6\" href=\"javascript:freeze('204,255,153','CCFF99')\" onmouseover=\"show('204,255,153','CCFF99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,96,6\" href=\"javascript:freeze('153,255,153','99FF99')\" onmouseover=\"show('153,255,153','99FF99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,110,6\" href=\"javascript:freeze('102,255,153','66FF99')\" onmouseover=\"show('102,255,153','66FF99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"180,124,6\" href=\"javascript:freeze('51,255,153','33FF99')\" onmouseover=\"show('51,255,153','33FF99');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,33,6\" href=\"javascript:freeze('255,102,51','FF6633')\" onmouseover=\"show('255,102,51','FF6633');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,47,6\" href=\"javascript:freeze('255,153,102','FF9966')\" onmouseover=\"show('255,153,102','FF9966');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,61,6\" href=\"javascript:freeze('255,204,153','FFCC99')\" onmouseover=\"show('255,204,153','FFCC99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,75,6\" href=\"javascript:freeze('255,255,204','FFFFCC')\" onmouseover=\"show('255,255,204','FFFFCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,89,6\" href=\"javascript:freeze('204,255,204','CCFFCC')\" onmouseover=\"show('204,255,204','CCFFCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,103,6\" href=\"javascript:freeze('153,255,204','99FFCC')\" onmouseover=\"show('153,255,204','99FFCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,117,6\" href=\"javascript:freeze('102,255,204','66FFCC')\" onmouseover=\"show('102,255,204','66FFCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"193,131,6\" href=\"javascript:freeze('51,255,204','33FFCC')\" onmouseover=\"show('51,255,204','33FFCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,26,6\" href=\"javascript:freeze('255,51,51','FF3333')\" onmouseover=\"show('255,51,51','FF3333');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,40,6\" href=\"javascript:freeze('255,102,102','FF6666')\" onmouseover=\"show('255,102,102','FF6666');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,54,6\" href=\"javascript:freeze('255,153,153','FF9999')\" onmouseover=\"show('255,153,153','FF9999');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,68,6\" href=\"javascript:freeze('255,204,204','FFCCCC')\" onmouseover=\"show('255,204,204','FFCCCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,82,6\" href=\"javascript:freeze('255,255,255','FFFFFF')\" onmouseover=\"show('255,255,255','FFFFFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,96,6\" href=\"javascript:freeze('204,255,255','CCFFFF')\" onmouseover=\"show('204,255,255','CCFFFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,110,6\" href=\"javascript:freeze('153,255,255','99FFFF')\" onmouseover=\"show('153,255,255','99FFFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,124,6\" href=\"javascript:freeze('102,255,255','66FFFF')\" onmouseover=\"show('102,255,255','66FFFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"206,138,6\" href=\"javascript:freeze('51,255,255','33FFFF')\" onmouseover=\"show('51,255,255','33FFFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,33,6\" href=\"javascript:freeze('255,51,102','FF3366')\" onmouseover=\"show('255,51,102','FF3366');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,47,6\" href=\"javascript:freeze('255,102,153','FF6699')\" onmouseover=\"show('255,102,153','FF6699');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,61,6\" href=\"javascript:freeze('255,153,204','FF99CC')\" onmouseover=\"show('255,153,204','FF99CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,75,6\" href=\"javascript:freeze('255,204,255','FFCCFF')\" onmouseover=\"show('255,204,255','FFCCFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,89,6\" href=\"javascript:freeze('204,204,255','CCCCFF')\" onmouseover=\"show('204,204,255','CCCCFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,103,6\" href=\"javascript:freeze('153,204,255','99CCFF')\" onmouseover=\"show('153,204,255','99CCFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,117,6\" href=\"javascript:freeze('102,204,255','66CCFF')\" onmouseover=\"show('102,204,255','66CCFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"219,131,6\" href=\"javascript:freeze('51,204,255','33CCFF')\" onmouseover=\"show('51,204,255','33CCFF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,40,6\" href=\"javascript:freeze('255,51,153','FF3399')\" onmouseover=\"show('255,51,153','FF3399');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,54,6\" href=\"javascript:freeze('255,102,204','FF66CC')\" onmouseover=\"show('255,102,204','FF66CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,68,6\" href=\"javascript:freeze('255,153,255','FF99FF')\" onmouseover=\"show('255,153,255','FF99FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,82,6\" href=\"javascript:freeze('204,153,255','CC99FF')\" onmouseover=\"show('204,153,255','CC99FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,96,6\" href=\"javascript:freeze('153,153,255','9999FF')\" onmouseover=\"show('153,153,255','9999FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,110,6\" href=\"javascript:freeze('102,153,255','6699FF')\" onmouseover=\"show('102,153,255','6699FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"232,124,6\" href=\"javascript:freeze('51,153,255','3399FF')\" onmouseover=\"show('51,153,255','3399FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"245,47,6\" href=\"javascript:freeze('255,51,204','FF33CC')\" onmouseover=\"show('255,51,204','FF33CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"245,61,6\" href=\"javascript:freeze('255,102,255','FF66FF')\" onmouseover=\"show('255,102,255','FF66FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"245,75,6\" href=\"javascript:freeze('204,102,255','CC66FF')\" onmouseover=\"show('204,102,255','CC66FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"245,89,6\" href=\"javascript:freeze('153,102,255','9966FF')\" onmouseover=\"show('153,102,255','9966FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"245,103,6\" href=\"javascript:freeze('102,102,255','6666FF')\" onmouseover=\"show('102,102,255','6666FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"245,117,6\" href=\"javascript:freeze('51,102,255','3366FF')\" onmouseover=\"show('51,102,255','3366FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"258,54,6\" href=\"javascript:freeze('255,51,255','FF33FF')\" onmouseover=\"show('255,51,255','FF33FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"258,68,6\" href=\"javascript:freeze('204,51,255','CC33FF')\" onmouseover=\"show('204,51,255','CC33FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"258,82,6\" href=\"javascript:freeze('153,51,255','9933FF')\" onmouseover=\"show('153,51,255','9933FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"258,96,6\" href=\"javascript:freeze('102,51,255','6633FF')\" onmouseover=\"show('102,51,255','6633FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"258,110,6\" href=\"javascript:freeze('51,51,255','3333FF')\" onmouseover=\"show('51,51,255','3333FF');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<!-- Third Cube -->"
      );
    response.println(
      "<area shape=\"circle\" coords=\"271,61,6\" href=\"javascript:freeze('204,51,204','CC33CC')\" onmouseover=\"show('204,51,204','CC33CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"271,75,6\" href=\"javascript:freeze('153,51,204','9933CC')\" onmouseover=\"show('153,51,204','9933CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"271,89,6\" href=\"javascript:freeze('102,51,204','6633CC')\" onmouseover=\"show('102,51,204','6633CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"271,103,6\" href=\"javascript:freeze('51,51,204','3333CC')\" onmouseover=\"show('51,51,204','3333CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"284,54,6\" href=\"javascript:freeze('204,51,153','CC3399')\" onmouseover=\"show('204,51,153','CC3399');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"284,68,6\" href=\"javascript:freeze('153,51,153','993399')\" onmouseover=\"show('153,51,153','993399');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"284,82,6\" href=\"javascript:freeze('102,51,153','663399')\" onmouseover=\"show('102,51,153','663399');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"284,96,6\" href=\"javascript:freeze('51,51,153','333399')\" onmouseover=\"show('51,51,153','333399');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"284,110,6\" href=\"javascript:freeze('51,102,204','3366CC')\" onmouseover=\"show('51,102,204','3366CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"297,47,6\" href=\"javascript:freeze('204,51,102','CC3366')\" onmouseover=\"show('204,51,102','CC3366');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"297,61,6\" href=\"javascript:freeze('153,51,102','993366')\" onmouseover=\"show('153,51,102','993366');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"297,75,6\" href=\"javascript:freeze('102,51,102','663366')\" onmouseover=\"show('102,51,102','663366');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"297,89,6\" href=\"javascript:freeze('51,51,102','333366')\" onmouseover=\"show('51,51,102','333366');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"297,103,6\" href=\"javascript:freeze('51,102,153','336699')\" onmouseover=\"show('51,102,153','336699');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"297,117,6\" href=\"javascript:freeze('51,153,204','3399CC')\" onmouseover=\"show('51,153,204','3399CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,40,6\" href=\"javascript:freeze('204,51,51','CC3333')\" onmouseover=\"show('204,51,51','CC3333');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,54,6\" href=\"javascript:freeze('153,51,51','993333')\" onmouseover=\"show('153,51,51','993333');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,68,6\" href=\"javascript:freeze('102,51,51','663333')\" onmouseover=\"show('102,51,51','663333');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,82,6\" href=\"javascript:freeze('51,51,51','333333')\" onmouseover=\"show('51,51,51','333333');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,96,6\" href=\"javascript:freeze('51,102,102','336666')\" onmouseover=\"show('51,102,102','336666');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,110,6\" href=\"javascript:freeze('51,153,153','339999')\" onmouseover=\"show('51,153,153','339999');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"310,124,6\" href=\"javascript:freeze('51,204,204','33CCCC')\" onmouseover=\"show('51,204,204','33CCCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"323,47,6\" href=\"javascript:freeze('204,102,51','CC6633')\" onmouseover=\"show('204,102,51','CC6633');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"323,61,6\" href=\"javascript:freeze('153,102,51','996633')\" onmouseover=\"show('153,102,51','996633');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"323,75,6\" href=\"javascript:freeze('102,102,51','666633')\" onmouseover=\"show('102,102,51','666633');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"323,89,6\" href=\"javascript:freeze('51,102,51','336633')\" onmouseover=\"show('51,102,51','336633');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"323,103,6\" href=\"javascript:freeze('51,153,102','339966')\" onmouseover=\"show('51,153,102','339966');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"323,117,6\" href=\"javascript:freeze('51,204,153','33CC99')\" onmouseover=\"show('51,204,153','33CC99');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"336,54,6\" href=\"javascript:freeze('204,153,51','CC9933')\" onmouseover=\"show('204,153,51','CC9933');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"336,68,6\" href=\"javascript:freeze('153,153,51','999933')\" onmouseover=\"show('153,153,51','999933');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"336,82,6\" href=\"javascript:freeze('102,153,51','669933')\" onmouseover=\"show('102,153,51','669933');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"336,96,6\" href=\"javascript:freeze('51,153,51','339933')\" onmouseover=\"show('51,153,51','339933');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"336,110,6\" href=\"javascript:freeze('51,204,102','33CC66')\" onmouseover=\"show('51,204,102','33CC66');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"349,61,6\" href=\"javascript:freeze('204,204,51','CCCC33')\" onmouseover=\"show('204,204,51','CCCC33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"349,75,6\" href=\"javascript:freeze('153,204,51','99CC33')\" onmouseover=\"show('153,204,51','99CC33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"349,89,6\" href=\"javascript:freeze('102,204,51','66CC33')\" onmouseover=\"show('102,204,51','66CC33');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"349,103,6\" href=\"javascript:freeze('51,204,51','33CC33')\" onmouseover=\"show('51,204,51','33CC33');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<!-- Fourth Cube -->"
      );
    response.println(
      "<area shape=\"circle\" coords=\"362,68,6\" href=\"javascript:freeze('204,204,102','CCCC66')\" onmouseover=\"show('204,204,102','CCCC66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"362,82,6\" href=\"javascript:freeze('153,204,102','99CC66')\" onmouseover=\"show('153,204,102','99CC66');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"362,96,6\" href=\"javascript:freeze('102,204,102','66CC66')\" onmouseover=\"show('102,204,102','66CC66');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"375,61,6\" href=\"javascript:freeze('204,153,102','CC9966')\" onmouseover=\"show('204,153,102','CC9966');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"375,75,6\" href=\"javascript:freeze('204,204,153','CCCC99')\" onmouseover=\"show('204,204,153','CCCC99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"375,89,6\" href=\"javascript:freeze('153,204,153','99CC99')\" onmouseover=\"show('153,204,153','99CC99');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"375,103,6\" href=\"javascript:freeze('102,204,153','66CC99')\" onmouseover=\"show('102,204,153','66CC99');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"388,54,6\" href=\"javascript:freeze('204,102,102','CC6666')\" onmouseover=\"show('204,102,102','CC6666');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"388,68,6\" href=\"javascript:freeze('204,153,153','CC9999')\" onmouseover=\"show('204,153,153','CC9999');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"388,82,6\" href=\"javascript:freeze('204,204,204','CCCCCC')\" onmouseover=\"show('204,204,204','CCCCCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"388,96,6\" href=\"javascript:freeze('153,204,204','99CCCC')\" onmouseover=\"show('153,204,204','99CCCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"388,110,6\" href=\"javascript:freeze('102,204,204','66CCCC')\" onmouseover=\"show('102,204,204','66CCCC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"401,61,6\" href=\"javascript:freeze('204,102,153','CC6699')\" onmouseover=\"show('204,102,153','CC6699');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"401,75,6\" href=\"javascript:freeze('204,153,204','CC99CC')\" onmouseover=\"show('204,153,204','CC99CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"401,89,6\" href=\"javascript:freeze('153,153,204','9999CC')\" onmouseover=\"show('153,153,204','9999CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"401,103,6\" href=\"javascript:freeze('102,153,204','6699CC')\" onmouseover=\"show('102,153,204','6699CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"414,68,6\" href=\"javascript:freeze('204,102,204','CC66CC')\" onmouseover=\"show('204,102,204','CC66CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"414,82,6\" href=\"javascript:freeze('153,102,204','9966CC')\" onmouseover=\"show('153,102,204','9966CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"414,96,6\" href=\"javascript:freeze('102,102,204','6666CC')\" onmouseover=\"show('102,102,204','6666CC');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<!-- Fifth Cube -->"
      );
    response.println(
      "<area shape=\"circle\" coords=\"427,75,6\" href=\"javascript:freeze('153,102,153','996699')\" onmouseover=\"show('153,102,153','996699');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"427,89,6\" href=\"javascript:freeze('102,102,153','666699')\" onmouseover=\"show('102,102,153','666699');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"440,68,6\" href=\"javascript:freeze('153,102,102','996666')\" onmouseover=\"show('153,102,102','996666');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"440,82,6\" href=\"javascript:freeze('153,153,153','999999')\" onmouseover=\"show('153,153,153','999999');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"440,96,6\" href=\"javascript:freeze('102,153,153','669999')\" onmouseover=\"show('102,153,153','669999');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<area shape=\"circle\" coords=\"453,75,6\" href=\"javascript:freeze('153,153,102','999966')\" onmouseover=\"show('153,153,102','999966');self.status='Click to freeze';return true\">"
      );
    response.println(
      "<area shape=\"circle\" coords=\"453,89,6\" href=\"javascript:freeze('102,153,102','669966')\" onmouseover=\"show('102,153,102','669966');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    response.println(
      "<!-- Sixth Cube -->"
      );
    response.println(
      "<area shape=\"circle\" coords=\"466,82,6\" href=\"javascript:freeze('102,102,102','666666')\" onmouseover=\"show('102,102,102','666666');self.status='Click to freeze';return true\">"
      );
    response.println(
      ""
      );
    // The default area catches clicks outside every circle. freeze('','') then empties the field
    // and sets the page color to "#", and an empty field is turned into FFFFFF by the modify
    // branch.
    response.println(
      "<area shape=\"default\" href=\"javascript:freeze('','')\" onmouseover=\"show('','');self.status='';return true\">"
      );
    response.println(
      "</map>"
      );
    // The image is 480 by 164 pixels. Area centers reach x 466 and y 152, which with radius 6
    // stays inside it.
    response.println(
      "<img src=\"/syteto/webadmininterface/htdocs/colorMap.gif\" width=480 height=164 " +
      "usemap=\"#paletteMap\" " +
      "border=0 " +
      "title=\"Select Background Color\">"
      );
    }
  }
