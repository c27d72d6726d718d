/*
 * Serves a popup admin page with four small web tools in one POST form: Base64 conversion, URL
 * escaping and unescaping, starting an SSL check of an HTTPS server, and building a test HTTP(S)
 * request that can be prefilled from a recorded proxy item. execute reads every form field,
 * applies the chosen action to those local values, and then writes the whole form back with the
 * results, so the user's inputs survive each round trip. Before any output it fetches the
 * authentication, proxy and certificate settings from the admin server, and it reads the recorded
 * items from the session display cache. The test request is handed to a second popup through
 * WebAdminHashtable before a script opens that popup. htmlHeader is written first and htmlFooter
 * last, and the static helpers build attribute fragments and escaped text.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * A weblet served by the embedded web server. It keeps no instance state, so every call to execute
 * works only on its request, its response and settings fetched during that call.
 */
public class PopupWebToolsWeblet implements HttpdWebletInterface {
    /**
     * Rows of display label and full User-Agent header value. Rows are matched by index with
     * WEB_BROWSER_KEYS during import, so both tables must keep the same length and order. Row 4 is
     * the default agent used when the form has never been submitted. The second column goes into
     * the dropdown option values, and the first column is shown as escaped option text.
     */
    public static final String[][] WEB_BROWSER_TYPE = {
        {"Microsoft Internet Explorer 7.0","Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727)",},
        {"Microsoft Internet Explorer 6.0","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)",},
        {"Microsoft Internet Explorer 5.5","Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)",},
        {"Microsoft Internet Explorer 5.0","Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)",},
        {"Firefox 3.6","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)",},
        {"Firefox 3.0","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.0.4) Gecko/2008102920 Firefox/3.0.4",},
        {"Firefox 2.0","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1.3) Gecko/20070309 Firefox/2.0.0.3",},
        {"Firefox 1.5","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.4) Gecko/20060508 Firefox/1.5.0.4",},
        {"Firefox 1.0","Mozilla/5.0 (Windows; U; Windows NT 5.1; de-DE; rv:1.7.5) Gecko/20041122 Firefox/1.0",},
        {"Safari 3.1","Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.18 (KHTML, like Gecko) Version/3.1.2 Safari/525.20.1",},
        {"Netscape 7.1","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.4) Gecko/20030624 Netscape/7.1",},
        {"Netscape 7.0","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.0.2) Gecko/20021120 Netscape/7.01",},
        {"Netscape 4.8","Mozilla/4.8 [en] (Windows NT 5.0; U)",},
        {"Netscape 4.7","Mozilla/4.79 [en] (Windows NT 5.0; U)",},
        {"Netscape 4.6","Mozilla/4.6 [en] (X11; I; Linux 2.2.5-16 alpha)",},
        {"Mozilla 1.4","Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.4a) Gecko/20030401",},
        {"Mozilla 1.3","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3b) Gecko/20030210",},
    };
    
    /**
     * Rows of label and a substring to look for in a recorded User-Agent header. The import loop
     * takes the first row whose substring occurs, so order decides ties. For example, the agent in
     * WEB_BROWSER_TYPE row 10 contains both its own key and the key of row 15, and because row 10
     * is checked first it is mapped back to itself. Moving a broad key above a narrower one
     * changes which agent an import picks.
     */
    public static final String[][] WEB_BROWSER_KEYS = {
        {"Microsoft Internet Explorer 7.0","MSIE 7.0",},
        {"Microsoft Internet Explorer 6.0","MSIE 6.0",},
        {"Microsoft Internet Explorer 5.5","MSIE 5.5",},
        {"Microsoft Internet Explorer 5.0","MSIE 5.0",},
        {"Firefox 3.6","Firefox/3.6",},
        {"Firefox 3.0","Firefox/3.0",},
        {"Firefox 2.0","Firefox/2.0",},
        {"Firefox 1.5","Firefox/1.5",},
        {"Firefox 1.0","Firefox/1.0",},
        {"Safari 3.1","Safari/5",},
        {"Netscape 7.1","Netscape/7.1",},
        {"Netscape 7.0","Netscape/7.0",},
        {"Netscape 4.8","Mozilla/4.8",},
        {"Netscape 4.7","Mozilla/4.7",},
        {"Netscape 4.6","Mozilla/4.6",},
        {"Mozilla 1.4","rv:1.4",},
        {"Mozilla 1.3","rv:1.3",},
    };
    
    /**
     * Rows of language code and display name. The code is the option value of the language
     * dropdown. During import, the first code that the recorded Accept-Language header starts with
     * is chosen, so a header of "de-DE,de;q=0.8" yields "de". A header that starts with a code not
     * listed here yields the empty [none] choice.
     */
    public static final String[][] WEB_BROWSER_LANG = {
        {"en","English",},
        {"fr","French",},
        {"de","German",},
        {"it","Italian",},
        {"es","Spanish",},
        {"pt","Portuguese",},
        {"nl","Dutch",},
        {"sv","Swedish",},
        {"no","Norwegian",},
        {"da","Danish",},
        {"bg","Bulgarian",},
        {"he","Hebrew",},
        {"ru","Russian",},
        {"ja","Japanese",},
        {"zh","Chinese",},
        {"th","Thai",},
        {"sa","Sanskrit",},
        {"la","Latin",},
    };
    
    /**
     * Handles one request in three phases: it reads parameters and settings, runs at most one tool
     * action plus an optional import that overwrites the test-request fields, and then renders the
     * complete form from the possibly changed local values. Popups for the SSL check and the URL
     * test are opened by inline script written into this same response, so they appear only after
     * this page loads.
     */
    @Override
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {

        // get license key
        Key k = ProxySnifferSettings.key;
        // Without a key in the shared settings, the page shows just a message. It returns before
        // the admin server is contacted and before the session cache is read.
        if (k == null) {
            this.htmlHeader(request, response);
            response.println("<B>Invalid GUI License Key</B>");
            this.htmlFooter(response);
            return;
        }
        
        // get params
        String p_action = request.getParameterString("action");
        // The two Base64 fields hold the two sides of one conversion. The one not being converted
        // is sent back unchanged, so both boxes keep their text between posts.
        String p_base64Action = request.getParameterString("base64Action");
        String p_base64Value = request.getParameterString("base64Value");
        String p_base64Normal = request.getParameterString("base64Normal");
        String p_escapeAction = request.getParameterString("escapeAction");
        String p_escapedValue = request.getParameterString("escapedValue");
        String p_unescapedValue = request.getParameterString("unescapedValue");
        // Leading and trailing spaces are trimmed so that a pasted host does not carry blanks into
        // the hostname query parameter of the SSL check.
        String p_sslTestServerUrl = request.getParameterString("sslTestServerUrl").trim(); // HTTPS server
        // An empty value is the first dropdown option and means the default protocol set. Only the
        // three listed words are offered as other choices.
        String p_sslVersion = request.getParameterString("sslVersion").trim(); // empty = v2/v3/TLS, or "TLS", "v3", "v2"
        // Checkboxes submit the value 1 when ticked. Any other integer result, including the one
        // for an absent field, counts as unticked.
        boolean p_sslTestUseActiveClientCert = request.getParameterAsInt("sslTestUseActiveClientCert") == 1;
        boolean p_sslTestUsePKCS11ClientCert = request.getParameterAsInt("sslTestUsePKCS11ClientCert") == 1;
        boolean p_sslTestNextProxyEnabled = request.getParameterAsInt("sslTestNextProxyEnabled") == 1;
        
        boolean p_doImportItem = request.getParameterAsInt("doImportItem") == 1;
        // A display index, not an array position. It is compared with getDisplayIndex in the
        // import dropdown and checked with indexIsValid before it is used to look up an item.
        int p_importItem = request.getParameterAsInt("importItem");
        String p_httpURL = request.getParameterString("httpURL").trim();
        int p_httpProtocol = request.getParameterAsInt("httpProtocol");
        String p_httpMethod = request.getParameterString("httpMethod");
        // getParameter is used here instead of getParameterString so that an absent field can be
        // told apart from an empty one. Null means the form was never posted and the default agent
        // applies, while an empty string is the [none] option and is kept as chosen.
        String p_httpUserAgent = request.getParameter("httpUserAgent");
        if (p_httpUserAgent == null) p_httpUserAgent = PopupWebToolsWeblet.WEB_BROWSER_TYPE[4][1];  // default Firefox 3.6
        String p_httpLanguage = request.getParameter("httpLanguage");
        // The same null-versus-empty rule applies: a first visit gets "en", and an explicit [none]
        // choice keeps the empty string.
        if (p_httpLanguage == null) p_httpLanguage = "en";  // default English
        boolean p_httpAuthorizationEnabled = request.getParameterAsInt("httpAuthorizationEnabled") == 1;
        String p_httpAuthorizationUsername = request.getParameterString("httpAuthorizationUsername");
        String p_httpAuthorizationPassword = request.getParameterString("httpAuthorizationPassword");
        boolean p_httpCookieEnabled = request.getParameterAsInt("httpCookieEnabled") == 1;
        String p_httpCookie = request.getParameterString("httpCookie");
        boolean p_httpUseActiveClientCert = request.getParameterAsInt("httpUseActiveClientCert") == 1;
        boolean p_httpUseActivePKCS11Cert = request.getParameterAsInt("httpUseActivePKCS11Cert") == 1;
        boolean p_httpNextProxyEnabled = request.getParameterAsInt("httpNextProxyEnabled") == 1;
        boolean p_httpPostDataEnabled = request.getParameterAsInt("httpPostDataEnabled") == 1;
        String p_httpPostData = request.getParameterString("httpPostData");
        boolean p_httpNtlmEnabled = request.getParameterAsInt("httpNtlmEnabled") == 1;
        boolean p_httpKerberosEnabled = request.getParameterAsInt("httpKerberosEnabled") == 1;

        // SSL Test Server Message
        String SslTestServerMessage = "";

        // get proxy cache
        DisplayListCache proxyRequestCache = new DisplayListCache();
        // The cache is filled from the HTTP session. It supplies the recorded items behind both
        // the import lookup and the importItem dropdown, so both see the same list in one request.
        proxyRequestCache.getFromSession(request);
        
        // get settings
        ProxyAdminNetCmd pas = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
        // Every request asks the admin server again, so changes made in the personal settings
        // popup show up on the next load or refresh of this page.
        NextProxyConfig nextProxyConfig = pas.getProxyRecoderSettings().getNextProxyConfig();
        NtlmConfig ntlmConfig = pas.getNtlmAuthentication();
        KerberosConfig kerberosConfig = null;
        // This stays null in demo mode. Its only later use, the Kerberos row, sits behind the same
        // !isOnlyDemo test.
        if (!k.isOnlyDemo()) kerberosConfig = pas.getKerberosConfig();
        PKCS11Config pkcs11Config = null;
        // This is non-null only when SSL is enabled and the key is not demo-only. Both later uses
        // repeat these two tests first, and the && operator stops before pkcs11Config is
        // dereferenced.
        if (k.isSslEnabled() && !k.isOnlyDemo()) pkcs11Config = pas.getPKCS11Config(false);
        
        // HTML header
        this.htmlHeader(request, response);

        // base64
        if (p_action.equalsIgnoreCase("base64")) {
            // "back" decodes the Base64 box into the normal-text box, and "to" encodes the other
            // way. An empty source box leaves both fields as submitted. Because the two actions
            // test different sources, only the direction that was selected runs.
            if (p_base64Action.equalsIgnoreCase("back") && p_base64Value.length() > 0) {
                // base64 -> normal
                Base64Decoder b64d = new Base64Decoder(p_base64Value);
                p_base64Normal = b64d.processString();
            }
            if (p_base64Action.equalsIgnoreCase("to") && p_base64Normal.length() > 0) {
                // normal -> base64
                p_base64Value = syteto.utils.Base64Encoder.encode(p_base64Normal);
            }
        }

        // escape/unescape URL text
        if (p_action.equalsIgnoreCase("escapeUnescape")) {
            // "back" decodes URL escaping, so "a%2Bb+c" becomes "a+b c". "to" encodes, so "a b&c"
            // becomes "a+b%26c". An empty source box skips the conversion.
            if (p_escapeAction.equalsIgnoreCase("back") && p_escapedValue.length() > 0) {
                // escaped -> unescaped
                try {
                    // A bad percent sequence such as "%G1" throws IllegalArgumentException. The
                    // catch keeps the page rendering with the unescaped box left as it was
                    // submitted.
                    p_unescapedValue = URLDecoder.decode(p_escapedValue);
                } catch (IllegalArgumentException e) {
                    // malformed escape sequence: leave the unescaped field as submitted
                }
            }
            if (p_escapeAction.equalsIgnoreCase("to") && p_unescapedValue.length() > 0) {
                // unescaped -> escaped
                p_escapedValue = URLEncoder.encode(p_unescapedValue);
            }
        }
        
        // SSL test server
        if (p_action.equalsIgnoreCase("sslTestServer")) {
            // Builds the extra query parameters for the check popup. The certificate flags are
            // dropped in demo mode even when ticked, but the proxy flag is not. For example,
            // choosing TLS with the proxy ticked gives "&NextProxyEnabled=1&sslVersion=TLS".
            String sslTestServerParams = "";
            if (p_sslTestUseActiveClientCert && !k.isOnlyDemo()) sslTestServerParams += "&useActiveClientCert=1";
            if (p_sslTestUsePKCS11ClientCert && !k.isOnlyDemo()) sslTestServerParams += "&usePKCS11ClientCert=1";
            if (p_sslTestNextProxyEnabled) sslTestServerParams += "&NextProxyEnabled=1";
            if (p_sslVersion.length() > 0) sslTestServerParams += "&sslVersion=" + URLEncoder.encode(p_sslVersion);
            // The popup is opened only when the key allows SSL; otherwise only a message is set.
            // In both cases the message is printed beside the submit button at the end of the
            // form.
            if (k.isSslEnabled()) {
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                // The hostname is URL-encoded because it is placed inside a query string that is
                // itself part of a JavaScript string literal.
                response.println("window.open(\"/syteto/webadmininterface/SSLWebServerCheck?hostname=" + URLEncoder.encode(p_sslTestServerUrl) + sslTestServerParams + "\", \"SSLWebServerCheck\", \"width=750,height=700,resizable=yes,scrollbars=yes\");");
                response.println("// -->");
                response.println("</script>");
                SslTestServerMessage = "<FONT COLOR=\"RED\">SSL examination of HTTPS server started</FONT>";
            } else {
                SslTestServerMessage = "<FONT COLOR=\"RED\">The Proxy Sniffer free edition does not support HTTPS/SSL - full licensed professional edition required</FONT>";
            }
        }
        
        // URL Test
        if (p_action.equalsIgnoreCase("testURL") && p_httpURL.length() > 0) {
            // add "http://"
            if (!p_httpURL.toLowerCase().startsWith("http://") && !p_httpURL.toLowerCase().startsWith("https://")) p_httpURL = "http://" + p_httpURL;
            // open test request popup window
            PopupWebToolsTestUrlData popupWebToolsTestUrlData = new PopupWebToolsTestUrlData();
            // The popup opened below gets no query string, so these fields reach it only through
            // the attribute stored after this block. The data is stored under one fixed key, so a
            // later test replaces an earlier one. The URL-test block runs before the import block,
            // which means an import in the same post never opens this popup.
            popupWebToolsTestUrlData.importItem = p_importItem;
            popupWebToolsTestUrlData.httpURL = new String(p_httpURL);
            popupWebToolsTestUrlData.httpProtocol = p_httpProtocol;
            popupWebToolsTestUrlData.httpMethod = new String(p_httpMethod);
            popupWebToolsTestUrlData.httpUserAgent = new String(p_httpUserAgent);
            popupWebToolsTestUrlData.httpLanguage = new String(p_httpLanguage);
            popupWebToolsTestUrlData.httpAuthorizationEnabled = p_httpAuthorizationEnabled;
            popupWebToolsTestUrlData.httpAuthorizationUsername = new String(p_httpAuthorizationUsername);
            popupWebToolsTestUrlData.httpAuthorizationPassword = new String(p_httpAuthorizationPassword);
            popupWebToolsTestUrlData.httpCookieEnabled = p_httpCookieEnabled;
            popupWebToolsTestUrlData.httpCookie = new String(p_httpCookie);
            popupWebToolsTestUrlData.httpUseActiveClientCert = p_httpUseActiveClientCert;
            popupWebToolsTestUrlData.httpUseActivePKCS11Cert = p_httpUseActivePKCS11Cert;
            popupWebToolsTestUrlData.httpNextProxyEnabled = p_httpNextProxyEnabled;
            popupWebToolsTestUrlData.httpPostDataEnabled = p_httpPostDataEnabled;
            popupWebToolsTestUrlData.httpPostData = new String(p_httpPostData);
            popupWebToolsTestUrlData.httpNtlmEnabled = p_httpNtlmEnabled;
            popupWebToolsTestUrlData.httpKerberosEnabled = p_httpKerberosEnabled;
            // The attribute must be set before the script is written, because the popup loads as
            // soon as the browser runs the script and it reads this attribute then.
            WebAdminHashtable.setAttribute("PopupWebToolsTestUrlData", popupWebToolsTestUrlData);
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("window.open(\"/syteto/webadmininterface/PopupWebToolsTestUrlWeblet\", \"TestURL\", \"width=750,height=700,resizable=yes,scrollbars=yes\");");
            response.println("// -->");
            response.println("</script>");
        }

        // import request data from recorded item
        if (p_doImportItem && proxyRequestCache.indexIsValid(p_importItem)) {
            // Items that are not HTTP data, or that have no request, are ignored. In that case the
            // submitted field values and the action stay as they are.
            ProxyDataRecord pdr = proxyRequestCache.get(p_importItem).getProxyDataRecord();
            if (pdr.isDataTypeHttpData() && pdr.hasHttpRequest()) {
                syteto.proxysniffer.HttpRequest request2 = pdr.getHttpRequest();
                // set URL
                p_httpURL = request2.getUrl();
                // set HTTP protocol version
                p_httpProtocol = 0;
                // The protocol choice is 1 when the version text contains "1.1" and 0 otherwise.
                // For example, "HTTP/1.1" gives 1 and "HTTP/1.0" gives 0, and a missing version
                // keeps the 0 set just above.
                String httpProtVers = request2.getHttpProtocolVersion();
                if (httpProtVers != null) {
                    if (httpProtVers.indexOf("1.1") >= 0) {
                        p_httpProtocol = 1;
                    }
                    else {
                        p_httpProtocol = 0;
                    }
                }
                // set HTTP method
                p_httpMethod = request2.getHttpMethod();
                // set user agent
                p_httpUserAgent = "";
                // The recorded agent is not copied. It is replaced by the canned agent of the
                // first matching key, and if no key matches, the empty value selects the [none]
                // option in the dropdown.
                String hf_userAgent = request2.getHeaderField("User-Agent");
                if (hf_userAgent != null) {
                    for (int i = 0; i < WEB_BROWSER_KEYS.length; i++) {
                        if (hf_userAgent.indexOf(WEB_BROWSER_KEYS[i][1]) >= 0) {
                            p_httpUserAgent = WEB_BROWSER_TYPE[i][1];
                            break;
                        }
                    }
                }
                // set language
                p_httpLanguage = "";
                // Only a prefix match is tested, so the first listed code that begins the header
                // wins. A header such as "en-US,en;q=0.5" gives "en".
                String hf_acceptLanguage = request2.getHeaderField("Accept-Language");
                if (hf_acceptLanguage != null) {
                    for (int i = 0; i < WEB_BROWSER_LANG.length; i++) {
                        if (hf_acceptLanguage.startsWith(WEB_BROWSER_LANG[i][0])) {
                            p_httpLanguage = WEB_BROWSER_LANG[i][0];
                            break;
                        }
                    }
                }
                // set basic authentication
                p_httpAuthorizationEnabled = false;
                // The authorization, cookie and POST fields are cleared before they are filled, so
                // a value typed before the import cannot survive when the recorded request lacks
                // that header.
                p_httpAuthorizationUsername = "";
                p_httpAuthorizationPassword = "";
                // Only the Basic scheme is taken, with the token after the scheme word split on
                // spaces and tabs. The decoded text is split at its first colon: "user:pa:ss"
                // gives user "user" and password "pa:ss", while "user" without a colon gives an
                // empty password. Decoded text that is empty leaves authentication disabled.
                String hf_authorization = request2.getHeaderField("Authorization");
                if (hf_authorization != null) {
                    StringTokenizer authTokenizer = new StringTokenizer(hf_authorization, " \t");
                    if (authTokenizer.hasMoreTokens()) {
                        String firstToken = authTokenizer.nextToken();
                        if (firstToken.equalsIgnoreCase("Basic")) {
                            if (authTokenizer.hasMoreTokens()) {
                                // get base64 value
                                String base64Value = authTokenizer.nextToken();
                                // get authentication string
                                Base64Decoder b64d = new Base64Decoder(base64Value);
                                String buttonAuthStr = b64d.processString();
                                // get username and password
                                int colonPos = buttonAuthStr.indexOf(':');
                                if (buttonAuthStr.length() > 0) {
                                    p_httpAuthorizationEnabled = true;
                                    p_httpAuthorizationUsername = (colonPos >= 0) ? buttonAuthStr.substring(0, colonPos) : buttonAuthStr;
                                    if (colonPos >= 0) {
                                        p_httpAuthorizationPassword = buttonAuthStr.substring(colonPos + 1);
                                    }
                                }
                            }
                        }
                    }
                }
                // set cookie
                p_httpCookieEnabled = false;
                p_httpCookie = "";
                // The Cookie header is copied raw, and the box is ticked only when the header
                // exists.
                String hf_cookie = request2.getHeaderField("Cookie");
                if (hf_cookie != null) {
                    p_httpCookieEnabled = true;
                    p_httpCookie = hf_cookie;
                }
                // set POST data
                p_httpPostDataEnabled = false;
                p_httpPostData = "";
                // A body is read only for POST. The POST data box is ticked only when that body is
                // non-empty, so a POST without a body imports with the box unticked.
                if (p_httpMethod.equalsIgnoreCase("POST")) {
                    p_httpPostData = request2.getContentString();
                    if (p_httpPostData.length() > 0) p_httpPostDataEnabled = true;
                }
                // change action
                p_action = "testURL";
            }
        }
        
        // HTML body content
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        // The form posts back to the URI of this request, so this weblet handles its own
        // submissions. The URI is escaped because it sits inside an attribute value.
        response.println("<FORM NAME=\"toolForm\" ACTION=\"" + htmlToHtml(request.getRequest()) + "\" METHOD=\"POST\">");

        // time
        response.println("<TR>");
        // Shows the server clock in epoch milliseconds, read when the page is rendered.
        response.println("<TD NOWRAP COLSPAN=2>&nbsp;<B>Current Time = " + System.currentTimeMillis() + "</B>&nbsp;&nbsp;&nbsp;(number of milliseconds elapsed since January 1, 1970 00:00:00 GMT)</TD>");
        response.println("</TR>");
        
        // vertical space between tools
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");  // empty vertical space
        
        // base64 text transformation
        response.println("<TR>");
        // The four action radios share one name, so scripts address them as action[0] to action[3]
        // in page order: Base64, escape, SSL check, test request. Every onFocus handler below
        // relies on this order, so adding or moving a section shifts those indexes.
        response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"base64\"" + PopupWebToolsWeblet.checked(p_action.equalsIgnoreCase("base64")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
        response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" HEIGHT=24>");
        response.println("<TD NOWRAP>&nbsp;<B>Base64 Text Transformation</B>&nbsp;</TD>");
        response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP WIDTH=160>&nbsp;Transform:&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;");
        // Focusing any control of a tool ticks that tool's radio and unticks the import box, so
        // the submit button runs the tool the user last touched.
        response.println("<SELECT NAME=\"base64Action\" SIZE=\"1\" onFocus=\"document.toolForm.action[0].checked=true; document.toolForm.doImportItem.checked=false\">");
        response.println("<OPTION VALUE=\"back\"" + PopupWebToolsWeblet.selected(p_base64Action.equalsIgnoreCase("back")) + ">Base64 Text back to Normal Text");
        response.println("<OPTION VALUE=\"to\"" + PopupWebToolsWeblet.selected(p_base64Action.equalsIgnoreCase("to")) + ">Normal Text to Base64 Text");
        response.println("</SELECT>");
        response.println("</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;Base64 Text:</TD>");
        // Focusing a box selects the option that uses that box as its source. Here option 0,
        // "back", decodes this box, while the normal-text box below selects option 1. MAXLENGTH is
        // 15000 for these two boxes and 1500 for the other text boxes.
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=15000 NAME=\"base64Value\" VALUE=\"" + htmlToHtml(p_base64Value) + "\" onFocus=\"document.toolForm.action[0].checked=true; document.toolForm.base64Action[0].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;Normal Text:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=15000 NAME=\"base64Normal\" VALUE=\"" + htmlToHtml(p_base64Normal) + "\" onFocus=\"document.toolForm.action[0].checked=true; document.toolForm.base64Action[1].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("</TABLE></TD></TR>");
        
        // vertical space between tools
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        
        // escape/unescape text
        response.println("<TR>");
        response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"escapeUnescape\"" + PopupWebToolsWeblet.checked(p_action.equalsIgnoreCase("escapeUnescape")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
        response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" HEIGHT=24>");
        response.println("<TD NOWRAP>&nbsp;<B>Escape/Unescape URL/CGI Text Value</B>&nbsp;(URL encoded values)&nbsp;</TD>");
        response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP WIDTH=160>&nbsp;Transform:</TD>");
        response.println("<TD NOWRAP>&nbsp;");
        response.println("<SELECT NAME=\"escapeAction\" SIZE=\"1\" onFocus=\"document.toolForm.action[1].checked=true; document.toolForm.doImportItem.checked=false\">");
        response.println("<OPTION VALUE=\"back\"" + PopupWebToolsWeblet.selected(p_escapeAction.equalsIgnoreCase("back")) + ">Escaped Text back to Unescaped Text");
        response.println("<OPTION VALUE=\"to\"" + PopupWebToolsWeblet.selected(p_escapeAction.equalsIgnoreCase("to")) + ">Unescaped Text to Escaped Text");
        response.println("</SELECT>");
        response.println("</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;Escaped Text:</TD>");
        // The same pairing applies here: the escaped box selects escapeAction[0], "back", and the
        // unescaped box selects escapeAction[1], "to".
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"escapedValue\" VALUE=\"" + htmlToHtml(p_escapedValue) + "\" onFocus=\"document.toolForm.action[1].checked=true; document.toolForm.escapeAction[0].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;Unescaped Text:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"unescapedValue\" VALUE=\"" + htmlToHtml(p_unescapedValue) + "\" onFocus=\"document.toolForm.action[1].checked=true; document.toolForm.escapeAction[1].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("</TABLE></TD></TR>");
        
        // vertical space between tools
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        
        // Examine SSL Configuration of HTTPS Server - Encryption Protocols and Algorithms
        response.println("<TR>");
        response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"sslTestServer\"" + PopupWebToolsWeblet.checked(p_action.equalsIgnoreCase("sslTestServer")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
        response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\" HEIGHT=24>");
        response.println("<TD NOWRAP>&nbsp;<B>Examine SSL Configuration of HTTPS Server - Encryption Protocols and Algorithms</B>&nbsp;</TD>");
        response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
        if (p_sslTestServerUrl.length() == 0) p_sslTestServerUrl = "https://";
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP WIDTH=160>&nbsp;HTTPS Server:</TD>");
        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.print(     "<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=74 MAXLENGTH=1500 NAME=\"sslTestServerUrl\" VALUE=\"" + htmlToHtml(p_sslTestServerUrl) + "\" onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.print(     "<TD NOWRAP>&nbsp;&nbsp;&nbsp;SSL:&nbsp;&nbsp;</TD>");
        response.print(     "<TD NOWRAP><SELECT NAME=\"sslVersion\">");
        // The empty-value option is selected whenever no version was sent, which matches the
        // default noted where the parameter is read.
        response.print(        "<OPTION VALUE=\"\"" + PopupWebToolsWeblet.selected(p_sslVersion.length() == 0) + ">v2/v3/TLS</OPTION>");
        response.print(        "<OPTION VALUE=\"TLS\"" + PopupWebToolsWeblet.selected(p_sslVersion.equalsIgnoreCase("TLS")) + ">TLS</OPTION>");
        response.print(        "<OPTION VALUE=\"v3\"" + PopupWebToolsWeblet.selected(p_sslVersion.equalsIgnoreCase("v3")) + ">v3</OPTION>");
        response.print(        "<OPTION VALUE=\"v2\"" + PopupWebToolsWeblet.selected(p_sslVersion.equalsIgnoreCase("v2")) + ">v2</OPTION>");
        response.print(     "</TD>");
        response.print(  "</TR></TABLE></TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        // The red arrow appears when the next proxy is active in the personal settings. The box
        // stays enabled either way, and its value only becomes a parameter of the check popup.
        response.println("<TD NOWRAP>" + displayArrow(nextProxyConfig.isActive()) +  "<INPUT TYPE=\"CHECKBOX\" NAME=\"sslTestNextProxyEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_sslTestNextProxyEnabled) + " onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">Use Proxy:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;Apply next proxy configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
        response.println("</TR>");
        PKCS12Container pcontainer = null;
        // The container is fetched only in the full SSL, non-demo case. The dereference below sits
        // under the identical test, and hasActivePKCS12 later repeats these tests before calling
        // hasActiveItem.
        if (k.isSslEnabled() && !k.isOnlyDemo()) pcontainer = pas.getPkcs12Container();
        if (k.isSslEnabled() && !k.isOnlyDemo()) {
            if (pcontainer.hasActiveItem()) {
                response.println("<TR BGCOLOR=\"#CCCCCC\">");
                response.println("<TD NOWRAP>" + displayArrow(true) + "<INPUT TYPE=\"CHECKBOX\" NAME=\"sslTestUseActiveClientCert\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_sslTestUseActiveClientCert) + " onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">PKCS#12 Client Cert:</TD>");
                response.println("<TD NOWRAP>&nbsp;&nbsp;Apply active PKCS#12 client certificate from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
                response.println("</TR>");
            }
            // A PKCS#11 certificate counts as usable only when the config is active, both library
            // file names are non-empty and a certificate index of 0 or more is chosen.
            // hasActivePKCS11 repeats this same test for the request section.
            if (pkcs11Config.isActive() && pkcs11Config.getOsLibraryFileName().length() > 0 && pkcs11Config.getDeviceLibraryFileName().length() > 0 && pkcs11Config.getSelectCertIndex() >= 0) {
                response.println("<TR BGCOLOR=\"#CCCCCC\">");
                response.println("<TD NOWRAP>" + displayArrow(true) + "<INPUT TYPE=\"CHECKBOX\" NAME=\"sslTestUsePKCS11ClientCert\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_sslTestUsePKCS11ClientCert) + " onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">PKCS#11 Client Cert:</TD>");
                response.println("<TD NOWRAP>&nbsp;&nbsp;Apply active PKCS#11 client certificate from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
                response.println("</TR>");
            }
        }
        // In this section an unusable certificate row is left out entirely, whereas the
        // test-request section renders the row and disables it.
        response.println("</TABLE></TD></TR>");
        
        // vertical space between tools
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        
        // test HTTP(S) request
        response.println("<TR>");
        response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"testURL\"" + PopupWebToolsWeblet.checked(p_action.equalsIgnoreCase("testURL")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
        response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\" HEIGHT=24>");
        response.println("<TD NOWRAP>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
        response.println("<TD NOWRAP>&nbsp;<B>Test HTTP(S) Request</B>&nbsp;</TD>");
        response.println("<TD ALIGN=RIGHT>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
        response.println("<TD NOWRAP ALIGN=RIGHT>");
        // The import box is never rendered as ticked, so each import happens only once. Focusing
        // it unticks the Base64, escape and test radios.
        response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"doImportItem\" VALUE=\"1\" onFocus=\"document.toolForm.action[0].checked=false; document.toolForm.action[1].checked=false; document.toolForm.action[3].checked=false\">&nbsp;<B>Import Data from Recorded Item:</B>&nbsp;");
        response.println("<SELECT NAME=\"importItem\" SIZE=\"1\" onFocus=\"document.toolForm.doImportItem.checked=true; document.toolForm.action[0].checked=false; document.toolForm.action[1].checked=false; document.toolForm.action[3].checked=false\">");
        // Only recorded HTTP items that have a request are listed, so every option points at an
        // item that passes the checks applied during import. The value is the display index, which
        // may differ from the array position.
        DisplayListCacheItem [] proxyRequestArr = proxyRequestCache.getItemList();
        for (int i = 0; i < proxyRequestArr.length; i++) {
            ProxyDataRecord pdr = proxyRequestArr[i].getProxyDataRecord();
            int displayIndex = proxyRequestArr[i].getDisplayIndex();
            if (pdr.isDataTypeHttpData() && pdr.hasHttpRequest()) {
                response.println("<OPTION VALUE=\"" + displayIndex + "\"" + PopupWebToolsWeblet.selected(p_importItem == displayIndex) + ">[" + displayIndex + "]");
            }
        }
        response.println("</SELECT>");
        response.println("&nbsp;<INPUT style=\"font-size: 10px; line-height:10pt; font-family: Arial, Helvetica\" TYPE=SUBMIT VALUE=\"Import\" onFocus=\"document.toolForm.action[0].checked=false; document.toolForm.action[1].checked=false; document.toolForm.action[3].checked=false; document.toolForm.doImportItem.checked=true\">&nbsp;&nbsp;");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP WIDTH=160>&nbsp;URL:&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"httpURL\" VALUE=\"" + htmlToHtml(p_httpURL) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;HTTP Method:</TD>");
        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR>");
        response.println("<TD NOWRAP>&nbsp;");
        response.println("<SELECT NAME=\"httpMethod\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
        response.println("<OPTION VALUE=\"GET\"" + PopupWebToolsWeblet.selected(p_httpMethod.equalsIgnoreCase("GET")) + ">GET");
        response.println("<OPTION VALUE=\"POST\"" + PopupWebToolsWeblet.selected(p_httpMethod.equalsIgnoreCase("POST")) + ">POST");
        response.println("<OPTION VALUE=\"HEAD\"" + PopupWebToolsWeblet.selected(p_httpMethod.equalsIgnoreCase("HEAD")) + ">HEAD");
        response.println("</SELECT>");
        response.println("</TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>"); 
        response.println("<TD NOWRAP>&nbsp;HTTP Protocol Version:</TD>");
        response.println("<TD NOWRAP>&nbsp;");
        response.println("<SELECT NAME=\"httpProtocol\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
        // The option values 1 and 0 are the same codes that the import derives from the recorded
        // protocol version.
        response.println("<OPTION VALUE=\"1\"" + PopupWebToolsWeblet.selected(p_httpProtocol == 1) + ">1.1");
        response.println("<OPTION VALUE=\"0\"" + PopupWebToolsWeblet.selected(p_httpProtocol == 0) + ">1.0");
        response.println("</SELECT>");
        response.println("</TD>");
        response.println("</TABLE></TR></TD>"); 
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>&nbsp;Browser Type:</TD>");
        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR>");
        response.println("<TD NOWRAP>&nbsp;");
        response.println("<SELECT NAME=\"httpUserAgent\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
        for (int i = 0; i < WEB_BROWSER_TYPE.length; i++) {
            // The option value is the raw agent string, and it is compared with the current agent
            // without regard to case. An imported or default agent therefore reselects its row
            // after each post.
            response.println("<OPTION VALUE=\"" + WEB_BROWSER_TYPE[i][1] + "\"" + PopupWebToolsWeblet.selected(WEB_BROWSER_TYPE[i][1].equalsIgnoreCase(p_httpUserAgent)) + ">" + htmlToHtml(WEB_BROWSER_TYPE[i][0]));
        }
        // This is selected when the agent is empty, which is the case both for an explicit [none]
        // choice and for an import whose agent matched no key.
        response.println("<OPTION VALUE=\"\"" + PopupWebToolsWeblet.selected(p_httpUserAgent.length() == 0) + ">[none]");
        response.println("</SELECT>");
        response.println("</TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>"); 
        response.println("<TD NOWRAP>&nbsp;Browser Language:</TD>");
        response.println("<TD NOWRAP>&nbsp;");
        response.println("<SELECT NAME=\"httpLanguage\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
        for (int i = 0; i < WEB_BROWSER_LANG.length; i++) {
            response.println("<OPTION VALUE=\"" + WEB_BROWSER_LANG[i][0] + "\"" + PopupWebToolsWeblet.selected(WEB_BROWSER_LANG[i][0].equalsIgnoreCase(p_httpLanguage)) + ">" + htmlToHtml(WEB_BROWSER_LANG[i][1]));
        }
        // The empty language option works the same way, covering both an explicit choice and an
        // import with no matching or no Accept-Language header.
        response.println("<OPTION VALUE=\"\"" + PopupWebToolsWeblet.selected(p_httpLanguage.length() == 0) + ">[none]");
        response.println("</SELECT>");
        response.println("</TD>");
        response.println("</TABLE></TR></TD>"); 
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"httpAuthorizationEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpAuthorizationEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Basic Authentication:</TD>");
        response.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;Username:&nbsp;</TD>");
        response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=21 MAXLENGTH=80 NAME=\"httpAuthorizationUsername\" VALUE=\"" + htmlToHtml(p_httpAuthorizationUsername) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\"></TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
        response.println("<TD NOWRAP>Password:&nbsp;</TD>");
        response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=21 MAXLENGTH=80 NAME=\"httpAuthorizationPassword\" VALUE=\"" + htmlToHtml(p_httpAuthorizationPassword) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
        response.println("</TR></TABLE></TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        // The NTLM box is disabled when the NTLM configuration is not valid, and the arrow shows
        // when it is active. These are separate tests, so a valid but inactive configuration is
        // still selectable.
        response.println("<TD NOWRAP>" + displayArrow(ntlmConfig.isActive()) + "<INPUT " + PopupWebToolsWeblet.disabled(!ntlmConfig.isValid()) + " TYPE=\"CHECKBOX\" NAME=\"httpNtlmEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpNtlmEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">NTLM Authentication:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;Apply NTLM configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
        response.println("</TR>");
        // The Kerberos row is left out in demo mode, which also keeps the null kerberosConfig from
        // being dereferenced. Outside demo mode the box is disabled while the configured username
        // is blank.
        if (!k.isOnlyDemo()) {
            response.println("<TR BGCOLOR=\"#CCCCCC\">");
            response.println("<TD NOWRAP>" + displayArrow(kerberosConfig.isActive()) + "<INPUT " + PopupWebToolsWeblet.disabled(kerberosConfig.getUsername().trim().length() == 0) + " TYPE=\"CHECKBOX\" NAME=\"httpKerberosEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpKerberosEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Kerberos Authentication:</TD>");
            response.println("<TD NOWRAP>&nbsp;&nbsp;Apply Kerberos configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
            response.println("</TR>");
        }
        // The order of the && operands matters: hasActiveItem is reached only after both key tests
        // pass, which is the only case in which pcontainer was fetched.
        boolean hasActivePKCS12 = false;
        if (k.isSslEnabled() && !k.isOnlyDemo() && pcontainer.hasActiveItem()) {
            hasActivePKCS12 = true;
        }
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        // This row is always rendered, with its box disabled when no active PKCS#12 item exists,
        // so the form keeps the same layout in every edition.
        response.println("<TD NOWRAP>" + displayArrow(hasActivePKCS12) + "<INPUT " + PopupWebToolsWeblet.disabled(!hasActivePKCS12) + " TYPE=\"CHECKBOX\" NAME=\"httpUseActiveClientCert\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpUseActiveClientCert) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">PKCS#12 Client Cert:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;Apply active PKCS#12 client certificate from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
        response.println("</TR>");
        boolean hasActivePKCS11 = false;
        // This repeats the PKCS#11 usability test from the SSL section. The key tests come first,
        // so pkcs11Config is touched only when it was fetched.
        if (k.isSslEnabled() && !k.isOnlyDemo() && pkcs11Config.isActive() && pkcs11Config.getOsLibraryFileName().length() > 0 && pkcs11Config.getDeviceLibraryFileName().length() > 0 && pkcs11Config.getSelectCertIndex() >= 0) {
            hasActivePKCS11 = true;
        }
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>" + displayArrow(hasActivePKCS11) + "<INPUT " + PopupWebToolsWeblet.disabled(!hasActivePKCS11) + " TYPE=\"CHECKBOX\" NAME=\"httpUseActivePKCS11Cert\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpUseActivePKCS11Cert) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">PKCS#11 Client Cert:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;Apply active PKCS#11 client certificate from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP>" + displayArrow(nextProxyConfig.isActive()) + "<INPUT TYPE=\"CHECKBOX\" NAME=\"httpNextProxyEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpNextProxyEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Use Proxy:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;Apply next proxy configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        // The cookie and POST data boxes are plain inputs with no settings dependency, and import
        // fills them from the recorded request.
        response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"httpCookieEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpCookieEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Transmit Cookie:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"httpCookie\" VALUE=\"" + htmlToHtml(p_httpCookie) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"httpPostDataEnabled\" VALUE=\"1\"" + PopupWebToolsWeblet.checked(p_httpPostDataEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">POST Data:</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"httpPostData\" VALUE=\"" + htmlToHtml(p_httpPostData) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
        response.println("</TR>");
        response.println("</TABLE></TD></TR>");

        // vertical space between tools
        response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
        
        // submit button
        response.println("<TR><TD COLSPAN=2><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply Web Tool\">&nbsp;&nbsp;&nbsp;&nbsp;" + SslTestServerMessage + "</TD></TR>");
        // The form closes inside the outer table it was opened in, and the footer then closes the
        // body and html tags.
        response.println("</FORM>");
        response.println("</TABLE>");
        
        // HTML footer
        this.htmlFooter(response);
    }

    /**
     * Writes the document head, the body tag and the title bar. It also defines the script
     * functions that the links on this page call, including the PopupWindowPersonalSettings
     * function used by the settings links in the form. The function must run before any form
     * output and is also used for the invalid-key page.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        // The charset and the zero expiry are sent as meta tags inside the markup and not as HTTP
        // headers.
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Web Tools</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // The body tag, with its link colours, is produced by the shared helper so the popup
        // matches the other admin pages. htmlFooter closes it.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        // Brings the popup to the front each time it is loaded, including after a form post.
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        response.println("function PopupWindowPersonalSettings() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1170,height=790,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupWindowClose() {");
        // Returns focus to the window that opened this popup, if that window is still open, and
        // then closes the popup. The return value of false stops the link from being followed.
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("return false;");
        response.println("}");
        response.println("function PopupWindowDirectoryNavigator() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupWindowSearchInsideRecordedData(params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("");
        response.println("// -->");
        response.println("</script>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Web Tools</B></FONT></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ROWSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowSearchInsideRecordedData('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/recordSearchLight.gif\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Search\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        // The refresh link reloads the same request URI, escaped for use in an attribute, as a GET
        // without the form fields, so the tools appear in their initial state.
        response.println("<TD ALIGN=CENTER><A HREF=\"" + htmlToHtml(request.getRequest()) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Project<BR>Navigator</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Search<BR>Overall</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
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

    /**
     * Closes the body and html tags left open by htmlHeader. It must be the last output on both
     * the normal path and the invalid-key path.
     */
    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }

    /**
     * The attribute text starts with a space so it can follow a quoted value directly. False
     * yields an empty string, so callers can append the result without a test.
     */
    private static String selected(boolean b) {
        if (b) return " SELECTED";
        return "";
    }

    /**
     * This follows the same pattern as selected, for radio buttons and checkboxes.
     */
    private static String checked(boolean b) {
        if (b) return " CHECKED";
        return "";
    }
    
    /**
     * Used to grey out the checkboxes whose settings are unusable. The result is placed right
     * after "<INPUT ", so a false value leaves only spacing behind.
     */
    private static String disabled(boolean b) {
        if (b) return " DISABLED";
        return "";
    }
    
    /**
     * Every value written into an attribute or option label goes through this helper, which
     * delegates to the shared escaping routine with its flag set to false.
     */
    private static String htmlToHtml(String textStr) {
        return SssiGetDataRecordDetails.htmlToHtml(textStr,false);
    }

    /**
     * Red arrow hint icon for settings activated in the personal settings
     * @param red true=red icon, false=no icon
     */
    private String displayArrow(boolean red) {
        // False returns an empty string, so callers can concatenate the result into a table cell
        // without checking it first.
        if (!red) return "";
        StringBuffer result = new StringBuffer();
        result.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Hint: Activated in Personal Settings Menu\">");
        return result.toString();
    }

}
