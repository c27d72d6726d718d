package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * Popup of the web tools that runs the URL test set up on the web tools page (handed over in
 * WebAdminHashtable as "PopupWebToolsTestUrlData") and shows the request sent and the response
 * received.
 */
public class PopupWebToolsTestUrlWeblet implements HttpdWebletInterface {

    @Override
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {
        htmlHeader(request, response);
        PopupWebToolsTestUrlData data = (PopupWebToolsTestUrlData) WebAdminHashtable.getAttribute("PopupWebToolsTestUrlData");
        if (ProxySnifferSettings.key == null || data == null) {
            response.println("<B>[No URL Test Defined]</B><BR>");
            htmlFooter(response);
            return;
        }

        URL url;
        try {
            url = new URL(data.httpURL);
        } catch (Exception e) {
            response.println("<B><FONT COLOR=\"RED\">Invalid URL: " + Lib.toHtmlText(data.httpURL) + "</FONT></B><BR>");
            htmlFooter(response);
            return;
        }
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        String file = url.getFile().length() > 0 ? url.getFile() : "/";
        boolean isPost = data.httpMethod.equalsIgnoreCase("POST");
        byte[] content = (isPost && data.httpPostDataEnabled) ? data.httpPostData.getBytes("ISO-8859-1") : null;

        // the request header, as the selected browser sends it
        StringBuffer header = new StringBuffer();
        header.append(data.httpMethod + " " + file + " HTTP/" + (data.httpProtocol == 1 ? "1.1" : "1.0") + "\r\n");
        header.append("Host: " + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "") + "\r\n");
        if (data.httpUserAgent.length() > 0) header.append("User-Agent: " + data.httpUserAgent + "\r\n");
        if (data.httpLanguage.length() > 0) header.append("Accept-Language: " + data.httpLanguage + "\r\n");
        if (data.httpAuthorizationEnabled) header.append("Authorization: Basic " + Base64Encoder.encode(data.httpAuthorizationUsername + ":" + data.httpAuthorizationPassword) + "\r\n");
        if (data.httpCookieEnabled && data.httpCookie.trim().length() > 0) header.append("Cookie: " + data.httpCookie.trim() + "\r\n");
        if (content != null) {
            header.append("Content-Type: application/x-www-form-urlencoded\r\n");
            header.append("Content-Length: " + content.length + "\r\n");
        }
        header.append("Connection: close\r\n\r\n");

        // the options of the web tools page: client certificate, next proxy, NTLM and Kerberos of the personal settings
        ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
        HttpSocketPool pool = new HttpSocketPool("all", false);
        if (data.httpUseActiveClientCert) pool.setPKCS12Container(admin.getPkcs12Container());
        if (data.httpUseActivePKCS11Cert) {
            // the private key stays on the token: read the selected certificate here
            PKCS11Config pkcs11Config = admin.getPKCS11Config(false);
            pkcs11Config.acquireCertificateItems();
            PKCS11ConfigCertificateItem[] items = pkcs11Config.getCertificateItems();
            int index = pkcs11Config.getSelectCertIndex();
            if (items != null && index >= 0 && index < items.length) pool.setClientCredentials(items[index].getX509CertificateChain(), items[index].getPrivateKey());
        }
        HttpTestURL testURL = new HttpTestURL(url.getProtocol(), url.getHost(), port, header.toString(), content, 60, pool, null, null);
        if (data.httpNextProxyEnabled) testURL.setProxy(admin.getProxyRecoderSettings().getNextProxyConfig());
        if (data.httpNtlmEnabled) testURL.setNtlmAuthentication(admin.getNtlmAuthentication());
        if (data.httpKerberosEnabled) testURL.setKerberosConfiguration(admin.getKerberosConfig());
        testURL.execute();
        pool.closePool();

        response.println("<B>Request</B><BR>");
        response.println("<PRE>" + Lib.toHtmlText(new String(testURL.getRequestHeader(), "ISO-8859-1")) + "</PRE>");
        if (content != null) response.println("<PRE>" + Lib.toHtmlText(data.httpPostData) + "</PRE>");
        response.println("<HR SIZE=1>");
        if (testURL.getStatusType() != HttpTestURL.STATUS_TYPE_OK) {
            response.println("<B><FONT COLOR=\"RED\">Error: " + Lib.toHtmlText(HttpTestURL.httpStatusToString(testURL.getStatus())) + "</FONT></B><BR>");
            htmlFooter(response);
            return;
        }
        response.println("<B>Response: HTTP Status " + testURL.getStatus() + "</B> (" + testURL.getTotalTime() + " ms)<BR>");
        response.print("<PRE>");
        Vector fields = testURL.getHeader();
        for (int i = 0; i < fields.size(); i++) response.println(Lib.toHtmlText("" + fields.elementAt(i)));
        response.println("</PRE>");
        if (testURL.hasContent()) {
            response.println("<HR SIZE=1>");
            if (testURL.isAsciiContent()) {
                response.println("<PRE>" + Lib.toHtmlText(new String(testURL.getDecompressedContent(), "ISO-8859-1")) + "</PRE>");
            } else {
                response.println("[binary content, " + testURL.getResponseContentSize() + " bytes]<BR>");
            }
        }
        htmlFooter(response);
    }

    private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Test URL</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        response.println("<SPAN CLASS=\"tit\">Test URL</SPAN><BR>");
        response.println("<HR SIZE=1>");
    }

    private void htmlFooter(HttpResponse response) throws IOException {
        response.println("</BODY>");
        response.println("</HTML>");
    }
}
