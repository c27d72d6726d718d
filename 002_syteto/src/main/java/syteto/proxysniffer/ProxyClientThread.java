/*
 * Serves one browser connection for a recording proxy. It reads a single HTTP request from the
 * client socket and rewrites its headers for forwarding: connection handling, Host, and, when an
 * upstream proxy is used, Basic credentials and cache suppression. It then exchanges the request
 * with the target server or the configured next proxy and writes the reply back to the browser. In
 * HTTP/1.1 mode the upstream connection comes from a shared socket pool, a failed exchange is
 * retried once on a fresh socket, and 401 replies drive an NTLM handshake or a Kerberos ticket
 * refresh over up to three rounds. Requests and responses are passed to registered listeners under
 * one request id and, while recording, appended to the shared record vector. Sockets and streams
 * are kept in fields so that closeConnection can release them from both the normal and the error
 * path.
 */
package syteto.proxysniffer;

import cgl.narada.util.Base64;
import cgl.narada.util.ntlm.NTLMType1Message;
import cgl.narada.util.ntlm.NTLMType2Message;
import cgl.narada.util.ntlm.NTLMType3Message;

import syteto.prxutils.NtlmResponder;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpSocketPoolItem;
import syteto.utils.KerberosClient;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance handles exactly one request/response pair read from its client socket; all work
 * happens in run, and every field is written by that single thread.
 */
class ProxyClientThread
  extends Thread {
    
private ProxySnifferListenerHandler listenerHandler = null;

private Socket clientSocket = null;
private InputStream bIn = null;
private BufferedOutputStream bOut = null;
private HttpRequest httpRequest = null;
/**
 * Selects between a fresh upstream socket per request (false) and pooled keep-alive sockets
 * (true). Only the pooled mode keeps a backup request, performs retries and runs NTLM or Kerberos
 * handshakes.
 */
private boolean enableHttp11 = false;
private ProxyRecoderSettings proxyRecoderSettings = null;

/**
 * Assigned only in HTTP/1.0 mode. In pooled mode the upstream streams come from the pool item, so
 * this stays null and closeConnection skips it.
 */
private Socket serverSocket = null;
private BufferedOutputStream sOut = null;
private BufferedInputStream sIn = null;
private HttpResponse httpResponse = null;


/**
 * Only stores its arguments. Streams are opened later in run, on the thread's own stack.
 */
ProxyClientThread(ProxySnifferListenerHandler listenerHandler, Socket clientSocket, boolean enableHttp11, ProxyRecoderSettings proxyRecoderSettings) 
  throws IOException {
    this.listenerHandler = listenerHandler;
    this.clientSocket = clientSocket;
    this.enableHttp11 = enableHttp11;
    this.proxyRecoderSettings = proxyRecoderSettings;
}    

/**
 * Runs the whole exchange inside one try block. Failures that escape the inner retry loop, such as
 * a Kerberos ticket error or an NTLM IOException, land in the outer catch, which logs, discards
 * the pooled socket and closes everything.
 */
public void run() {
    NextProxyConfig nextProxyConfig = proxyRecoderSettings.getNextProxyConfig();
    HttpSocketPool socketPool = ProxySniffer.getSocketPool();
    HttpSocketPoolItem httpSocketPoolItem = null;
    NtlmResponder ntlmResponder = null;
    KerberosConfig kerberosConfig = ProxySniffer.getKerberosConfig();
    ProxyDataRecord proxyDataRecord = null;
    // Cleared for one fixed host prefix; when false, both the normal request/response logging and
    // the error dump in the outer catch are suppressed.
    boolean logRequest = true;
    // keep copy of raw request and response for exception handling in case of error:
    Vector requestRawProtocolVector = new Vector();
    Vector responseRawProtocolVector = new Vector();
    try {
        // get input stream from browser:
        bIn = clientSocket.getInputStream();

        // get http request from browser:
        httpRequest = new HttpRequest(bIn, null, requestRawProtocolVector);
        httpRequest.decompressContent();
        
        // disable logging for requests to this host:
        if (httpRequest.getHost() != null) {
            // The host is lower-cased and trimmed before the prefix test, so differences in case
            // or leading whitespace still match.
            if (httpRequest.getHost().toLowerCase().trim().startsWith("www.proxyvendor.example")) {
                logRequest = false;
            } 
        }
        
        // print out http request:
        if (logRequest) {
            if (ProxySnifferSettings.debugLog) {
                Stdout.log(httpRequest.getReceiveLog());
            } else {
                Stdout.log(httpRequest.getShortLog());
                // The body is only logged when a positive content length is present, so requests
                // without a body print just the short log line.
                if (httpRequest.getContentLength() > 0) {
                    Stdout.log("   >>> " + Lib.toAsciiString(httpRequest.getContentString(), true)); 
                }
            }
        }

        // modify http request header for caching and forwarding:
        httpRequest.stripHeaderField("Proxy-Connection");
        
        // add request to registered listeners:
        int requestId = listenerHandler.getNextRequestId();
        // Listeners see the request after Proxy-Connection is stripped but before the auth, cache
        // and keep-alive headers below are added. The same requestId is passed to
        // callResponseListeners later, which pairs the two calls.
        listenerHandler.callRequestListeners(httpRequest, requestId);
        
        // build basic authentication header if requested:
        if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
            // Credentials become "user:password". A null password yields "user:" with nothing
            // after the colon, and a null or empty username skips the header entirely.
            String username = nextProxyConfig.getAuthUsername();
            String password = nextProxyConfig.getAuthPassword();
            if (username != null && username.length() > 0) {
                String basicAuth = username + ":";
                if (password != null) {
                    basicAuth += password;
                }
                httpRequest.addHeaderField("Proxy-Authorization", "Basic " + Base64Encoder.encode(basicAuth), 2);
            }
        }
        
        // disable http proxy cache:
        if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
            if (nextProxyConfig.isDisabledHttpProxyCache()) {
                // remove existing cache directives:
                httpRequest.stripHeaderField("Pragma");
                httpRequest.stripHeaderField("Cache-Control");
                // add own directives:
                httpRequest.appendHeaderField("Pragma", "no-cache");
            }
        }
        
        // build keep alive:
        if (!enableHttp11) {
            // replaceHeaderField returns false when the field is absent; the field is then
            // appended, so Connection ends up set whether or not the browser sent it.
            if (httpRequest.replaceHeaderField("Connection", "close") == false) {
                httpRequest.appendHeaderField("Connection", "close");
            }
        } else {
            if (httpRequest.replaceHeaderField("Connection", "Keep-Alive") == false) {
                httpRequest.appendHeaderField("Connection", "Keep-Alive");
            }
            if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                // Proxy-Connection was stripped above, so it is only reintroduced here, and only
                // when the request goes through the next proxy.
                httpRequest.appendHeaderField("Proxy-Connection", "Keep-Alive");
            }
        }
        
        // add 'host' header field if missing:
        if (httpRequest.hasHeaderField("host") == false) { 
            String hostString = httpRequest.getHost();
            // The port is appended only for non-default ports. For example, host "a.test" on port
            // 8080 gives "a.test:8080", while ports 80 and 443 give just "a.test".
            if ((httpRequest.getPort() != 80) && (httpRequest.getPort() != 443)) {
                hostString += ":" + httpRequest.getPort();
            } 
            httpRequest.appendHeaderField("Host", hostString);
        }
       
        // initalize ssl:
        httpRequest.setSSL(false);
        
        // open socket (client connection to server or next proxy):
        long socketOpenStartTime = System.currentTimeMillis();
        String connectHost = null;
        int connectPort = -1;
        if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
            // open socket to target host:
            if (ProxySnifferSettings.debugLog) {
                Stdout.log("open socket to " + httpRequest.getHost() + ":" + httpRequest.getPort());
            }
            // Forwarding mode changes only where the socket connects. The request's host, port and
            // Host header still name the original target.
            if (!HttpClientWebServerSettings.isActive()) {
                connectHost = httpRequest.getHost();
                connectPort = httpRequest.getPort();
            } else {
                // forward request to another host:
                connectHost = HttpClientWebServerSettings.getForwardIPAddress();
                connectPort = HttpClientWebServerSettings.getForwardPort();
            }
        } else {
            // open socket to next proxy:
            if (ProxySnifferSettings.debugLog) {
                Stdout.log("open socket to next proxy, target = " + httpRequest.getHost() + ":" + httpRequest.getPort());
            }
            connectHost = nextProxyConfig.getHttpHost();
            connectPort = nextProxyConfig.getHttpPort();
        }
        boolean newSocketCreated = false;
        // In pooled mode a reuse count of zero marks a connection opened just now; the Kerberos
        // block below runs only for such fresh connections or for HTTP/1.0 sockets.
        if (!enableHttp11) {
            // HTTP 1.0 - new socket per request:
            serverSocket = new Socket(connectHost, connectPort);
            newSocketCreated = true;
        } else {
            // HTTP 1.1 - global socket pool:
            httpSocketPoolItem = socketPool.getSocketFromPool(connectHost, connectPort, false, null);
            newSocketCreated = (httpSocketPoolItem.getReuseCount() == 0) ? true : false;
        }
        httpRequest.setSocketOpenTime(System.currentTimeMillis() - socketOpenStartTime);
        
        // ##################### kerberos ####################
        
        if (newSocketCreated && kerberosConfig.isActive()) {
            // A null return means Kerberos is not applied to this host. Otherwise the returned
            // name forms the SPN, e.g. "HTTP/" followed by that name.
            String kerb_wsHost = kerberosConfig.applyKerberosForHostnameOrIp(connectHost);
            if (kerb_wsHost != null) {
                // kerberos authentication required for local proxy -> destination web server:
                String kerb_spn = "HTTP/" + kerb_wsHost;
                KerberosClient kerberosClient = new KerberosClient();
                kerberosClient.createTicket("krb5.conf", "krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), kerb_spn);
                String tktB64 = kerberosClient.getTktB64();
                // A missing ticket dumps the client's log and throws a RuntimeException; the outer
                // catch then releases the socket and closes the client connection, so the browser
                // gets no response.
                if (tktB64 == null) {
                    kerberosClient.getLogVector().dumpLogToStdout();
                    throw new RuntimeException("*** error: unable to acquire kerbeos ticket, SPN = " + kerb_spn + " , username = " + kerberosConfig.getUsername() + " ***");
                }
                Stdout.log("########## info: new kerberos ticket acquired, SPN = " + kerb_spn + ", ticket lifetime = " + kerberosClient.getLifetime() + " sec, KDC login time = " + kerberosClient.getLoginTimeMillis() + " ms, ticket acquire time = " + kerberosClient.getTicketAcquireTimeMillis() + " ms");
                // A direct connection carries the ticket in Authorization. Through the next proxy
                // it goes in Proxy-Authorization and replaces any Basic header added earlier.
                if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                    httpRequest.appendHeaderField("Authorization", "Negotiate " + tktB64);
                } else {
                    if (httpRequest.hasHeaderField("Proxy-Authorization")) {
                        httpRequest.replaceHeaderField("Proxy-Authorization", "Negotiate " + tktB64);
                    } else {
                        httpRequest.appendHeaderField("Proxy-Authorization", "Negotiate " + tktB64);
                    }
                }
            }
        }
        
        // ###################################################
        
        // open input and output stream for HTTP 1.0 @ HTTP 1.1:
        if (!enableHttp11) {
            // open output and input stream:
            sOut = new BufferedOutputStream(serverSocket.getOutputStream());
            sIn = new BufferedInputStream(serverSocket.getInputStream());
        } else {
            // get output and input stream from socket pool:
            sOut = httpSocketPoolItem.getBufferedOutputStream();
            sIn = httpSocketPoolItem.getBufferedInputStream();
        }
        
        // add request to last record:
        if (ProxySniffer.getRecordState() == 1) {
            proxyDataRecord = new ProxyDataRecord(httpRequest);
            synchronized(ProxySniffer.recordVector) {
                if (ProxySniffer.recordVector.size() == 0) {
                    HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);
                    ProxyDataRecord httpPageBreakRecord = new ProxyDataRecord(httpPageBreak);
                    ProxySniffer.recordVector.addElement( httpPageBreakRecord);
                }
                ProxySniffer.recordVector.addElement(proxyDataRecord);
            }
        }
        
        // backup copy for retries and NTLM / Kerberos authentication:
        HttpRequest httpRequestBackup = null;
        // The copy is taken after all header edits, so every request rebuilt from it for a retry
        // or an auth round carries the same Host, Connection and initial Kerberos headers.
        if (enableHttp11) {
            httpRequestBackup = new HttpRequest(httpRequest);
        }
        
        // ######## send / receive loop :
        NtlmConfig ntlmConfig = null;
        boolean kerberosRetry = false;
        // Three rounds at most: j=0 sends the original request, j=1 sends the NTLM type-3 message
        // or a request with a fresh Kerberos ticket, and j=2 checks the reply to the NTLM type-3
        // message. Each round normally ends in a break unless a 401 handshake step set up the next
        // request.
        for (int j=0; j<3; j++) {
            // retry only for HTTP 1.1 using socket pool:
            for (int i=0; i<2; i++) {
                try {
                    // send client request to server / next proxy:
                    httpRequest.transmitRequest(sOut, isProxyConnect(httpRequest.getHost(), nextProxyConfig), enableHttp11);
                    sOut.flush();
                    if (ProxySnifferSettings.debugLog) {
                        Stdout.log(httpRequest.getTransmitLog());
                    }
                    // read response from server / next proxy:
                    httpResponse = new HttpResponse(sIn, httpRequest, responseRawProtocolVector);
                    // The record is updated with each response read, so after retries or auth
                    // rounds it holds the last response received.
                    if (proxyDataRecord != null) {
                        proxyDataRecord.setHttpResponse(httpResponse);
                    }
                    if (logRequest) {
                        if (ProxySnifferSettings.debugLog) {
                            Stdout.log(httpResponse.getReceiveLog());
                        } else {
                            Stdout.log("   " + httpResponse.getShortLog());
                        }
                    }
                    break;
                } catch (Exception e) {
                    // dead connection in socket pool has been detected - create new connection:
                    if ((i == 0) && enableHttp11) {
                        // return socket to real pool:
                        socketPool.returnSocketToPool(httpSocketPoolItem, true);
                        socketPool.markFailedReuse();
                        // get new socket from pool:
                        httpSocketPoolItem = socketPool.getNewSocket(connectHost, connectPort, false, null);   
                        // request output and input stream:
                        sOut = httpSocketPoolItem.getBufferedOutputStream();
                        sIn = httpSocketPoolItem.getBufferedInputStream();
                        // next try - create new HTTP request object:
                        httpRequest = new HttpRequest(httpRequestBackup);
                        Stdout.log("########## info: dead network connection - retry to re-open socket / http 1.1");  
                        // The new connection gets its own fresh ticket. Here an existing
                        // Authorization header is replaced rather than appended, so the copied
                        // ticket from the backup is overwritten.
                        if (kerberosConfig.isActive()) {
                            String kerb_wsHost = kerberosConfig.applyKerberosForHostnameOrIp(connectHost);
                            if (kerb_wsHost != null) {
                                // kerberos authentication required for local proxy -> destination web server:
                                String kerb_spn = "HTTP/" + kerb_wsHost;
                                KerberosClient kerberosClient = new KerberosClient();
                                kerberosClient.createTicket("krb5.conf", "krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), kerb_spn);
                                String tktB64 = kerberosClient.getTktB64();
                                if (tktB64 == null) {
                                    kerberosClient.getLogVector().dumpLogToStdout();
                                    throw new RuntimeException("*** error: unable to acquire kerbeos ticket, SPN = " + kerb_spn + " , username = " + kerberosConfig.getUsername() + " ***");
                                }
                                Stdout.log("########## info: new kerberos ticket acquired, SPN = " + kerb_spn + ", ticket lifetime = " + kerberosClient.getLifetime() + " sec, KDC login time = " + kerberosClient.getLoginTimeMillis() + " ms, ticket acquire time = " + kerberosClient.getTicketAcquireTimeMillis() + " ms");
                                if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                                    if (httpRequest.hasHeaderField("Authorization")) {
                                        httpRequest.replaceHeaderField("Authorization", "Negotiate " + tktB64);
                                    } else {
                                        httpRequest.appendHeaderField("Authorization", "Negotiate " + tktB64);
                                    }
                                } else {
                                    if (httpRequest.hasHeaderField("Proxy-Authorization")) {
                                        httpRequest.replaceHeaderField("Proxy-Authorization", "Negotiate " + tktB64);
                                    } else {
                                         httpRequest.appendHeaderField("Proxy-Authorization", "Negotiate " + tktB64);
                                    }
                                }
                            }
                        }
                        
                    } else {
                        // something went wrong - raw protocol dump:
                        Stdout.log(e);
                        Stdout.log(requestRawProtocolVector);
                        Stdout.log(responseRawProtocolVector);
                        // return socket to socket pool first:
                        if (enableHttp11) {
                            socketPool.returnSocketToPool(httpSocketPoolItem, true);
                        }
                        closeConnection();
                        return;
                    }
                }
            }  
         
            // ###### NTLM / Kerberos authentication:
            if (httpResponse.getStatus() == 401 && enableHttp11 && j == 0 ) {
                if (httpResponse.hasHeaderField("WWW-Authenticate", "NTLM")) {
                    // retry with NTLM Type-1 Message:
                    if (ProxySnifferSettings.debugInternal) {
                        Stdout.log("########## NTLM authorisation: step 1");
                    }
                    // NTLM Type-1 Message:
                    ntlmConfig = new NtlmConfig();
                    ntlmConfig.setObjectString(ProxySniffer.getNtlmAuthentication());
                    if (!ntlmConfig.isValid()) {
                        throw new IOException("error: NTLM configuration required for authentication"); 
                    }
                    // return current connection to pool and get new:
                    socketPool.returnSocketToPool(httpSocketPoolItem, true);
                    // get new socket from pool:
                    httpSocketPoolItem = socketPool.getNewSocket(connectHost, connectPort, false, null, 2);
                    // request output and input stream:
                    sOut = httpSocketPoolItem.getBufferedOutputStream();
                    sIn = httpSocketPoolItem.getBufferedInputStream();
                    // next try - create new HTTP request object:
                    httpRequest = new HttpRequest(httpRequestBackup);
                    // Protocol 1 builds the type-1 message from the configured domain and the
                    // local host name; protocol 2 asks an NtlmResponder for it.
                    if (ntlmConfig.getProtocol() == 1) {
                        NTLMType1Message ntlmType1Message = new NTLMType1Message(ntlmConfig.getDomain(), Lib.getLocalHostName());
                        String base64 = ntlmType1Message.exportBase64();
                        httpRequest.appendHeaderField("Authorization", "NTLM " + base64);
                    }
                    if (ntlmConfig.getProtocol() == 2) {
                        // The responder is kept in a local variable of run because the same
                        // instance builds the type-3 message at j=1 from the server's challenge.
                        if (ntlmResponder == null) {
                            ntlmResponder = new NtlmResponder(3, true);
                        }
                        String base64 = Base64.encodeBytes(ntlmResponder.getType1Message(), false);
                        httpRequest.appendHeaderField("Authorization", "NTLM " + base64);
                    }
                    
                } else if (httpResponse.hasHeaderField("WWW-Authenticate", "Negotiate")) {
                    // Kerberos authentication header received:
                    if (kerberosConfig.isActive()) {
                        String kerb_wsHost = kerberosConfig.applyKerberosForHostnameOrIp(connectHost);
                        if (kerb_wsHost != null) {
                            // kerberos authentication required for local proxy -> destination web server:
                            Stdout.log("########## info: kerberos authentication no longer valid - retry again");
                            
                            // return current connection to pool and get new:
                            socketPool.returnSocketToPool(httpSocketPoolItem, true);
                            socketPool.markFailedReuse();
                            // get new socket from pool:
                            httpSocketPoolItem = socketPool.getNewSocket(connectHost, connectPort, false, null);   
                            // request output and input stream:
                            sOut = httpSocketPoolItem.getBufferedOutputStream();
                            sIn = httpSocketPoolItem.getBufferedInputStream();
                            // next try - create new HTTP request object:
                            httpRequest = new HttpRequest(httpRequestBackup);
                            
                            // next try with new kerberos ticket:
                            String kerb_spn = "HTTP/" + kerb_wsHost;
                            KerberosClient kerberosClient = new KerberosClient();
                            kerberosClient.createTicket("krb5.conf", "krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), kerb_spn);
                            String tktB64 = kerberosClient.getTktB64();
                            if (tktB64 == null) {
                                kerberosClient.getLogVector().dumpLogToStdout();
                                throw new RuntimeException("*** error: unable to acquire kerbeos ticket, SPN = " + kerb_spn + " , username = " + kerberosConfig.getUsername() + " ***");
                            }
                            Stdout.log("########## info: new kerberos ticket acquired, SPN = " + kerb_spn + ", ticket lifetime = " + kerberosClient.getLifetime() + " sec, KDC login time = " + kerberosClient.getLoginTimeMillis() + " ms, ticket acquire time = " + kerberosClient.getTicketAcquireTimeMillis() + " ms");
                            if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                                if (httpRequest.hasHeaderField("Authorization")) {
                                    httpRequest.replaceHeaderField("Authorization", "Negotiate " + tktB64);
                                } else {
                                    httpRequest.appendHeaderField("Authorization", "Negotiate " + tktB64);
                                }
                            } else {
                                if (httpRequest.hasHeaderField("Proxy-Authorization")) {
                                    httpRequest.replaceHeaderField("Proxy-Authorization", "Negotiate " + tktB64);
                                } else {
                                     httpRequest.appendHeaderField("Proxy-Authorization", "Negotiate " + tktB64);
                                }
                            }
                            
                            // next try with kerberos ticket:
                            kerberosRetry = true;
                            // Moves to j=1 to send the request with the new ticket. kerberosRetry
                            // makes a second 401 in that round end the loop instead of being
                            // parsed as an NTLM challenge.
                            continue;
                        }
                    }
                    Stdout.log("########## Kerberos Authentication required. Hint: configure and enable Kerberos in Personal Settings menu.");
                    // leave loop and handover to client:
                    break;
                    
                } else {
                    // leave loop and handover to client:
                    break; 
                }
            } else if (httpResponse.getStatus() == 401 && enableHttp11 && j == 1) {
                if (kerberosRetry) {
                    break;
                }
                // received NTLM Type-2 Message
                if (ProxySnifferSettings.debugInternal) {
                    Stdout.log("########## NTLM authorisation: step 2");
                }
                // A missing header becomes "", which fails the "ntlm" prefix check with step 2a
                // instead of throwing a NullPointerException.
                String wwwAuthenticate = nullToBlank(httpResponse.getHeaderField("WWW-Authenticate"));
                if (!wwwAuthenticate.toLowerCase().startsWith("ntlm")) {
                    throw new IOException("error: NTLM authentication failed at step 2a (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                }    
                // The header is split on spaces. For example, "NTLM xyz" yields the tokens "NTLM"
                // and "xyz", and the second token is the base64 challenge; a header holding only
                // the scheme fails at step 2b.
                StringTokenizer st2 = new StringTokenizer(wwwAuthenticate, " ");
                st2.nextToken();
                if (!st2.hasMoreTokens()) {
                     throw new IOException("error: NTLM authentication failed at step 2b (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                }
                String ntlmChallenge = st2.nextToken();
                // response with type 3 message:
                if (httpResponse.hasHeaderField("Connection", "close") == true) {
                    throw new IOException("error: NTLM authentication failed at step 2c (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                }
                // next try - create new HTTP request object:
                httpRequest = new HttpRequest(httpRequestBackup);
                // Protocol 1 takes the nonce from the parsed type-2 message and builds type 3 from
                // domain, host name, username and password. Protocol 2 decodes the challenge bytes
                // and hands them to the responder created at j=0.
                if (ntlmConfig.getProtocol() == 1) {
                    NTLMType2Message ntlmType2Message = new NTLMType2Message();
                    ntlmType2Message.parseBase64(ntlmChallenge);
                    byte[] nonce = ntlmType2Message.getNonce();
                    NTLMType3Message ntlmType3Message = new NTLMType3Message(ntlmConfig.getDomain(), Lib.getLocalHostName(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), nonce);
                    String base64 = ntlmType3Message.exportBase64();
                    httpRequest.appendHeaderField("Authorization", "NTLM " + base64);      
                }
                if (ntlmConfig.getProtocol() == 2) {
                    byte[] ntlmType3Message = ntlmResponder.getType3Message(Base64.decode(ntlmChallenge), ntlmConfig.getDomain(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), Lib.getLocalHostName());
                    String base64 = Base64.encodeBytes(ntlmType3Message, false);
                    httpRequest.appendHeaderField("Authorization", "NTLM " + base64);   
                }
                
            } else {
                // A further NTLM 401 after the type-3 message means the credentials were rejected;
                // the IOException names domain, workstation and user.
                if (httpResponse.getStatus() == 401 && enableHttp11 && j == 2 && httpResponse.hasHeaderField("WWW-Authenticate", "NTLM")) {
                    // NTLM Type-3 Message rejected
                    if (ProxySnifferSettings.debugInternal) {
                        Stdout.log("########## NTLM authorisation: step 3");
                    }
                    throw new IOException("error: NTLM authentication failed at step 3 (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ", username=" + ntlmConfig.getUsername() + ")");
                }
                // leave loop and handover to client:
                if (enableHttp11 && j == 2) {
                    Stdout.log("########## NTLM authorisation: step 3 succeeded");
                }
                break;
            }
        }
        
        // content:
        if (ProxySnifferSettings.debugContent) {
            if (httpResponse.isAsciiContent()) {
                Stdout.log(httpResponse.getContentString());
            } else {
                Stdout.log("[binary content]");
            }
        }

        // add response to registered listeners:
        listenerHandler.callResponseListeners(httpResponse, requestId);
        
        // check for connection close:
        boolean closeSocket11 = true;
        if (enableHttp11) {
            String proxyHttpVersion = httpResponse.getHttpProtocolVersion();
            String connectionHeader = httpResponse.getHeaderField("Connection");
            if (proxyHttpVersion != null) {
                // Matches any version string ending in "1.1", e.g. "HTTP/1.1". Such a reply keeps
                // the socket unless Connection is "close" or, via the next proxy, Proxy-Connection
                // is "close".
                if (proxyHttpVersion.endsWith("1.1")) {
                    // default for HTTP/1.1 is to keep the connection alive:
                    closeSocket11 = false;
                    // check for close:
                    if (connectionHeader != null) {
                        if (connectionHeader.equalsIgnoreCase("close") == true) {
                            closeSocket11 = true;
                        }
                    }  
                    if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                        if (httpResponse.hasHeaderField("Proxy-Connection", "close")) {
                            closeSocket11 = true;
                        }
                    }
                    
                } else {
                    // default for all others (Http 1.0) is to close the connection:
                    closeSocket11 = true;
                    // in case of 1.0 we have to follow the instruction of "Connection: keep-alive":
                    if (connectionHeader != null) {
                        if (connectionHeader.equalsIgnoreCase("keep-alive") == true) {
                            closeSocket11 = false;
                        }
                    }
                    if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                        if (httpResponse.hasHeaderField("Proxy-Connection", "keep-alive")) {
                            closeSocket11 = false;
                        }
                    }
                }
            }
        }
        
        // send response to client:
        bOut = new BufferedOutputStream(clientSocket.getOutputStream());
        httpResponse.transmitResponse(bOut);
        bOut.flush();
        if (ProxySnifferSettings.debugLog) {
            Stdout.log(httpResponse.getTransmitLog());
        }
        
        // return socket to socket pool:
        if (enableHttp11) {
            if (ProxySnifferSettings.debugInternal) {
                Stdout.log("########## closeSocket11 = " + closeSocket11);
            }
            // The pool item is returned before closeConnection, with the close decision computed
            // above, so a keep-alive connection stays available to other threads.
            socketPool.returnSocketToPool(httpSocketPoolItem, closeSocket11);
        }
        
        // close everything:
        closeConnection();
        if (ProxySnifferSettings.debugInternal) {
            Stdout.log("########## socketPool.getReuseCount = " + socketPool.getReuseCount());
        }
        
    } catch (Exception e) {
        // something went wrong - raw protocol dump:
        if (logRequest) {
            Stdout.log(e);
            Stdout.log(requestRawProtocolVector);
            if (httpRequest != null) {
                Stdout.log(httpRequest.getTransmitLog());
            }
            Stdout.log(responseRawProtocolVector);
            if (httpResponse != null) {
                Stdout.log(httpResponse.getTransmitLog());
            }
        }
        // return socket to socket pool first:
        if (enableHttp11 && httpSocketPoolItem != null) {
            socketPool.returnSocketToPool(httpSocketPoolItem, true);
        }
        closeConnection();
    }
}

/**
 * True only when a next-proxy configuration exists, is active, does not exclude this host, has a
 * non-empty host and has a port within the tested bounds. Any false result means connecting to the
 * target directly.
 */
private boolean isProxyConnect(String host, NextProxyConfig nextProxyConfig) {
    if (nextProxyConfig == null) {
        return false;
    }
    if (!nextProxyConfig.isActive()) {
        return false;
    }
    if (nextProxyConfig.isNoNextProxy(host)) {
        return false;
    }
    if (nextProxyConfig.getHttpHost().length() > 0 && nextProxyConfig.getHttpPort() >= 0 && nextProxyConfig.getHttpPort() <= 65536) {
        return true;
    }
    return false;
}

/**
 * Turns a missing header value into "" so string methods can be called on it.
 */
private String nullToBlank(String value) {
    if (value == null) {
        return "";
    } else {
        return value;
    }
}

/**
 * Each resource is closed in its own try so one failure does not stop the rest. The upstream
 * streams are closed only in HTTP/1.0 mode, because in pooled mode they belong to the pool item
 * and must stay open for reuse.
 */
private void closeConnection() {
    if (!enableHttp11) {
        if (sOut != null) {
            try {
                sOut.close();
            } catch (Exception e) {
                // ignore
            }
        }
        if (sIn != null) {
            try {
                sIn.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
    if (serverSocket != null) {
        try {
            serverSocket.close();
        } catch (Exception e) {
            // ignore
        }
    }
    // Releases the request's reader on the client input before the client streams and socket
    // themselves are closed.
    if (httpRequest != null) {
        try {
            httpRequest.closeReader();
        } catch (Exception e) {
            // ignore
        }
    }
    if (bIn != null) {
        try {
            bIn.close();
        } catch (Exception e) {
            // ignore
        }
    }
    if (bOut != null) {
        try {
            bOut.close();
        } catch (Exception e) {
            // ignore
        }
    }
    if (clientSocket != null) {
        try {
            clientSocket.close();
        } catch (Exception e) {
            // ignore
        }
    }
}

}
