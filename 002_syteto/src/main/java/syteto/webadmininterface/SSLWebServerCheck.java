package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpSocketPoolItem;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Popup of the web tools that examines an HTTPS server: it opens an SSL connection to
 * hostname[:port] (or an https URL) with the SSL version, client certificate and next proxy the
 * web tools page selected, and shows the negotiated protocol, cipher suite and the server's
 * certificate chain.
 */
public class SSLWebServerCheck implements HttpdWebletInterface {

    @Override
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {
        htmlHeader(request, response);
        if (ProxySnifferSettings.key == null || !ProxySnifferSettings.key.isSslEnabled()) {
            response.println("<B>[SSL not supported by this License]</B><BR>");
            htmlFooter(response);
            return;
        }
        String target = request.getParameterString("hostname").trim();
        String sslVersion = request.getParameterString("sslVersion").trim();
        String host = target;
        int port = 443;
        try {
            if (target.toLowerCase().startsWith("https://")) {
                URL url = new URL(target);
                host = url.getHost();
                if (url.getPort() != -1) port = url.getPort();
            } else if (target.indexOf(':') > 0) {
                host = target.substring(0, target.indexOf(':'));
                port = Integer.parseInt(target.substring(target.indexOf(':') + 1));
            }
        } catch (Exception e) {
            host = "";
        }
        if (host.length() == 0) {
            response.println("<B><FONT COLOR=\"RED\">Invalid HTTPS Server: " + Lib.toHtmlText(target) + "</FONT></B><BR>");
            htmlFooter(response);
            return;
        }

        ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
        HttpSocketPool pool = new HttpSocketPool(sslVersion.length() > 0 ? sslVersion : "all", false);
        if (request.getParameterAsInt("useActiveClientCert") == 1) {
            pool.setPKCS12Container(admin.getPkcs12Container());
        }
        if (request.getParameterAsInt("usePKCS11ClientCert") == 1) {
            // the private key stays on the token: read the selected certificate here
            PKCS11Config pkcs11Config = admin.getPKCS11Config(false);
            pkcs11Config.acquireCertificateItems();
            PKCS11ConfigCertificateItem[] items = pkcs11Config.getCertificateItems();
            int index = pkcs11Config.getSelectCertIndex();
            if (items != null && index >= 0 && index < items.length) {
                pool.setClientCredentials(items[index].getX509CertificateChain(), items[index].getPrivateKey());
            }
        }
        NextProxyConfig nextProxyConfig = null;
        if (request.getParameterAsInt("NextProxyEnabled") == 1) {
            nextProxyConfig = admin.getProxyRecoderSettings().getNextProxyConfig();
        }

        response.println("<B>HTTPS Server " + Lib.toHtmlText(host + ":" + port) + "</B><BR>");
        HttpSocketPoolItem item = null;
        try {
            item = pool.getNewSocket(host, port, true, nextProxyConfig);
            SSLSession session = ((SSLSocket) item.getSocket()).getSession();
            response.println("Protocol: " + Lib.toHtmlText(session.getProtocol()) + "<BR>");
            response.println("Cipher Suite: " + Lib.toHtmlText(session.getCipherSuite()) + "<BR>");
            Certificate[] chain = session.getPeerCertificates();
            for (int i = 0; i < chain.length; i++) {
                response.println("<HR SIZE=1>");
                response.println(i == 0 ? "<B>Server Certificate</B><BR>" : "<B>Issuer [" + i + "]</B><BR>");
                response.println("<PRE>" + Lib.toHtmlText("" + chain[i]) + "</PRE>");
            }
        } catch (IOException e) {
            response.println("<B><FONT COLOR=\"RED\">SSL Connection failed: " + Lib.toHtmlText("" + e) + "</FONT></B><BR>");
        } finally {
            pool.returnSocketToPool(item, true);
        }
        htmlFooter(response);
    }

    private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: SSL Web Server Check</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        response.println("<SPAN CLASS=\"tit\">SSL Web Server Check</SPAN><BR>");
        response.println("<HR SIZE=1>");
    }

    private void htmlFooter(HttpResponse response) throws IOException {
        response.println("</BODY>");
        response.println("</HTML>");
    }
}
