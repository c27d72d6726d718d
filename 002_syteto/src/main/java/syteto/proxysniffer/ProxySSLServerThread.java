/*
 * Serves one HTTP request that a client sent over an SSL socket, acting as a recording proxy. The
 * request is read and decompressed, its headers are adjusted, and an upstream socket is taken from
 * the shared tunnel pool; Kerberos, NTLM or a resend on a dead connection may then rework and
 * resend it. The response goes to the request and response listeners and back to the client. When
 * recording is on, each request/response pair is appended to the shared record list. The streams,
 * request, response and pool item live in instance fields so that closeConnection can release
 * whatever was opened, and a static counter guarded by the class lock names each thread.
 */
package syteto.proxysniffer;

import cgl.narada.util.Base64;
import cgl.narada.util.ntlm.NTLMType1Message;
import cgl.narada.util.ntlm.NTLMType2Message;
import cgl.narada.util.ntlm.NTLMType3Message;

import syteto.prxutils.NtlmResponder;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpSocketPoolItem;
import syteto.utils.KerberosClient;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11ConfigCertificateItem;

import iaik.security.ssl.SSLSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance is built per accepted client socket; all the work happens in run, and the thread
 * ends after a single request/response exchange.
 */
class ProxySSLServerThread extends Thread {
    /**
     * Gives the fixed width of thread names: the counter's digits replace the tail of this
     * ten-character prefix.
     */
    private static final String threadNamePrefix = "SSLT000000";
    /**
     * Counts threads started in this JVM and is only read and replaced while holding the
     * ProxySSLServerThread class lock; Integer is immutable, so each increment swaps in a new
     * object.
     */
    private static Integer threadCount = new Integer(0);

    /**
     * Connection from the client; its input gives the request, its output takes the response, and
     * closeConnection closes it last.
     */
    private SSLSocket clientSocket = null;
    private ProxySSLServerData proxySSLServerData = null;
    private ProxySnifferListenerHandler listenerHandler = null;
    private ProxyRecoderSettings proxyRecoderSettings = null;
    /**
     * When true, the thread keeps connections alive, pools upstream sockets, retries a dead reused
     * socket once, and runs NTLM/Kerberos on a 401; when false, every request is sent with
     * Connection: close and none of that happens.
     */
    private boolean enableHttp11 = false;

    /**
     * Current upstream pool item; retries and authentication steps replace it, so sOut and sIn
     * must be refreshed from it each time.
     */
    private HttpSocketPoolItem socketPoolItem = null;
    /**
     * Client-side input stream, kept in a field so closeConnection can close it.
     */
    private InputStream bIn = null;
    /**
     * Client-side output stream, created only just before the response is sent, so it stays null
     * if an earlier step fails.
     */
    private BufferedOutputStream bOut = null;
    /**
     * Request being sent upstream; retries and authentication steps replace it with copies of the
     * saved clone.
     */
    private HttpRequest httpRequest = null;
    /**
     * Upstream output stream of the current pool item.
     */
    private BufferedOutputStream sOut = null;
    /**
     * Upstream input stream of the current pool item, read by HttpResponse.
     */
    private BufferedInputStream sIn = null;
    /**
     * Most recent upstream response; each send overwrites it, so after the loop it holds the final
     * answer.
     */
    private HttpResponse httpResponse = null;


    /**
     * Only stores its arguments; nothing is read or opened until run.
     */
    public ProxySSLServerThread(
            SSLSocket clientSocket,
            ProxySSLServerData proxySSLServerData,
            ProxySnifferListenerHandler listenerHandler,
            boolean enableHttp11,
            ProxyRecoderSettings proxyRecoderSettings
            )
    {
        super();
        this.clientSocket = clientSocket;
        this.proxySSLServerData = proxySSLServerData;
        this.listenerHandler = listenerHandler;
        this.enableHttp11 = enableHttp11;
        this.proxyRecoderSettings = proxyRecoderSettings;
    }

    /**
     * The steps run in a fixed order: name the thread, set client credentials, read the request,
     * rewrite headers, check out an upstream socket, record, send/authenticate, then notify
     * listeners and answer the client. Any exception jumps to the final catch, which logs and
     * releases sockets.
     */
    public void run()
    {
        // A new NextProxyConfig is made for this thread from the recorder settings, and the
        // temporary Kerberos config set just below is applied to that instance.
        NextProxyConfig nextProxyConfig = new NextProxyConfig(proxyRecoderSettings.getNextProxyConfig());

        // Kerberos config comes from ProxySniffer; it is consulted on new sockets, on dead-socket
        // retries and on a Negotiate challenge.
        KerberosConfig kerberosConfig = ProxySniffer.getKerberosConfig();
        if(kerberosConfig.isActive())
        {
            if(nextProxyConfig.isActive())
            {
                // next proxy config set: set temporary kerberos config instead of default config
                nextProxyConfig.setTemporaryKerberosConfig(kerberosConfig);
            }
        }

        // Upstream sockets come from the shared tunnel pool; whether one is reused or new decides
        // if a Kerberos header is added.
        HttpSocketPool socketPool = ProxySniffer.getTunnelSocketPool();
        // Created lazily during NTLM protocol 2 and kept for the whole run, because the Type3
        // message is built by the same responder that made Type1.
        NtlmResponder ntlmResponder = null;

        // Stays null unless recording is active, which gates setHttpResponse later.
        ProxyDataRecord proxyDataRecord = null;

        // set thread name
        synchronized(ProxySSLServerThread.class)
        {            
            String sThreadCount = "" + threadCount.intValue();            
            // Left-pads the counter with zeros from the prefix to ten characters: for count 42,
            // "42" has length 2, so substring(0, 8) gives "SSLT0000" and the name is "SSLT000042".
            String threadName = ProxySSLServerThread.threadNamePrefix.substring(0, 10 - sThreadCount.length()) + sThreadCount;
            Thread.currentThread().setName(threadName);
            // Incremented inside the lock so two threads never read the same count.
            threadCount = new Integer(threadCount.intValue() + 1);
        }

        // debug
        if(ProxySnifferSettings.debugSSLTunnel)
            Stdout.log("[thread started]");

        // set client id: the active pkcs12 item, else the selected pkcs11 token certificate
        PKCS12Container pkcs12Container = ProxySniffer.getPkcs12container();
        // Client certificate for the upstream TLS handshake: the PKCS#11 token item is used only
        // when no PKCS#12 container has an active item; otherwise the container, possibly null, is
        // handed to the pool.
        PKCS11ConfigCertificateItem pkcs11Item = ProxySniffer.pkcs11ConfigCertificateItem;
        // The condition is true when the container is null or inactive and a PKCS#11 item exists;
        // every other case takes the else branch.
        if((pkcs12Container == null || !pkcs12Container.hasActiveItem()) && pkcs11Item != null)
            socketPool.setClientCredentials(pkcs11Item.getX509CertificateChain(), pkcs11Item.getPrivateKey());
        else
            socketPool.setPKCS12Container(pkcs12Container);

        // vectors for exception handling
        Vector errorLogVectorRequest = new Vector();
        // HttpRequest and HttpResponse add parse details to these vectors, and they are printed
        // only on failure.
        Vector errorLogVectorResponse = new Vector();

        // Everything from here throws into the single catch at the end, including the
        // RuntimeException raised when a Kerberos ticket cannot be obtained.
        try {

            // initialize request: HTTP Header, determine length of HTTP Body
            bIn = clientSocket.getInputStream();
            // Parsing reads the header and determines the body length from the client stream, so
            // this blocks until the client has sent its request.
            httpRequest = new HttpRequest(bIn, proxySSLServerData, errorLogVectorRequest);  
            // Marks the request as HTTPS so transmission and logging treat it as secure.
            httpRequest.setSSL(true);
            // Decompressed before logging and listeners, so both see plain content.
            httpRequest.decompressContent();


            // HTTP Request Logging
            if(ProxySnifferSettings.debugLog)
                Stdout.log(httpRequest.getReceiveLog());
            else
            {
                // Without debug logging only the short request line is logged, plus the body when
                // there is one.
                Stdout.log(httpRequest.getShortLog());
                // A zero or negative content length skips body logging.
                if(httpRequest.getContentLength() > 0)
                {
                    // Body is logged after Lib.toAsciiString, prefixed by ">>>".
                    Stdout.log("   >>> " + Lib.toAsciiString(httpRequest.getContentString(), true));
                }
            }

            // strip "Proxy-Connection" Header Fields in Request
            httpRequest.stripHeaderField("Proxy-Connection");

            // generate Request ID
            int requestId = listenerHandler.getNextRequestId();

            // call Request Listeners
            listenerHandler.callRequestListeners(httpRequest, requestId);


            // Header Fields "connection" customizing
            if(!enableHttp11)
            {
                // Without HTTP/1.1 support each upstream connection carries one request, so
                // Connection: close replaces any existing value or is added.
                if(!httpRequest.replaceHeaderField("Connection", "close"))
                    httpRequest.appendHeaderField("Connection", "close");
            }
            else
            {
                // With HTTP/1.1 support Keep-Alive is forced so the upstream socket can return to
                // the pool for reuse.
                if(!httpRequest.replaceHeaderField("Connection", "Keep-Alive"))
                    httpRequest.appendHeaderField("Connection", "Keep-Alive");
            }

            // if not Host Header Field is set set reconstruct from hostname / port
            if(httpRequest.hasHeaderField("host") == false)
            {
                // When no Host header exists it is built from the parsed host and port.
                String host = httpRequest.getHost();
                // Port is appended only when it is not a default: host "h" with port 8443 gives
                // "h:8443", while port 443 gives just "h".
                if((httpRequest.getPort() != 80) && (httpRequest.getPort() != 443))
                    host = host + ":" + httpRequest.getPort();
                // Added at the end of the header list.
                httpRequest.appendHeaderField("Host", host);
            }


            // request connection to host, (re-)use socket of socket pool
            String host = httpRequest.getHost();
            // Host and port stay fixed for every retry and authentication step, which reopen
            // sockets to the same target.
            int port = httpRequest.getPort();
            // Start time for measuring how long the pool takes to provide a socket.
            long openTime = System.currentTimeMillis();
            boolean newSocket = false;

            // May return a reused connection or open a new one, routed through nextProxyConfig
            // when that is configured.
            socketPoolItem = socketPool.getSocketFromPool(host, port, true, nextProxyConfig);
            // Elapsed milliseconds: a start of 1000 and an end of 1012 record 12 ms of socket open
            // time on the request.
            openTime = System.currentTimeMillis() - openTime;
            httpRequest.setSocketOpenTime(openTime);

            // A reuse count of 0 marks a fresh connection; only then is a Kerberos header added
            // before the first send.
            if(socketPoolItem.getReuseCount() == 0)
            {
                newSocket = true;
            }
            // Streams are taken from the pool item and must be re-read whenever socketPoolItem is
            // replaced.
            sOut = socketPoolItem.getBufferedOutputStream();
            sIn = socketPoolItem.getBufferedInputStream();

            // optionally apply kerberos authentication
            if(newSocket && kerberosConfig.isActive())
            {
                // Returns the service name for this host, or null when Kerberos is not to be
                // applied to it, in which case no header is added.
                String spn = kerberosConfig.applyKerberosForHostnameOrIp(host);
                if(spn != null)
                {
                    // Service principal is "HTTP/" plus the configured name; a name "x" becomes
                    // "HTTP/x".
                    spn = "HTTP/" + spn;
                    KerberosClient krb = new KerberosClient();
                    // Logs in with the configured user and password using the two named config
                    // files, then requests a ticket for the SPN.
                    krb.createTicket("krb5.conf","krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), spn);
                    String kerberosTktB64 = krb.getTktB64();

                    // A null ticket means login or ticket acquisition failed, and the request is
                    // aborted instead of being sent unauthenticated.
                    if(kerberosTktB64 != null)
                    {
                        // expect success, log acquired ticket and apply
                        Stdout.log("########## info: new kerberos ticket acquired, SPN = " + spn + ", ticket lifetime = " + krb.getLifetime() + " sec, KDC login time = " + krb.getLoginTimeMillis() + " ms, ticket acquire time = " + krb.getTicketAcquireTimeMillis() + " ms");
                        // Sent as a SPNEGO "Negotiate" Authorization header. The clone taken later
                        // includes this header, so retries must replace it rather than append.
                        httpRequest.appendHeaderField("Authorization", "Negotiate " + kerberosTktB64);
                    }
                    else
                    {
                        // kerberos error: dump stored error/log to console and throw exception
                        krb.getLogVector().dumpLogToStdout();
                        // Caught by the outer catch, which logs, returns the socket and closes the
                        // client connection.
                        throw new RuntimeException("*** error: unable to acquire kerbeos ticket, SPN = " + spn  + " , username = " + kerberosConfig.getUsername()  + " ***");
                    }
                }
            }

            // if in mode record: create record and link to request
            if(ProxySniffer.getRecordState() == 1)
            {
                // Record state 1 means recording is on; the record links this request and later
                // gets the response.
                proxyDataRecord = new ProxyDataRecord(httpRequest);

                // The record vector is shared by all proxy threads, so the empty check and the
                // append happen under its lock.
                synchronized(ProxySniffer.recordVector)
                {
                    // initialy create first PageBreak with Entry Title "Start Page"
                    if(ProxySniffer.recordVector.size() == 0)
                    {
                        // The first record in an empty list is always a "Start Page" page break,
                        // so each recording begins with one.
                        HttpPageBreak pb = new HttpPageBreak("Start Page", 0L, null, 0);
                        ProxyDataRecord pbr = new ProxyDataRecord(pb);
                        ProxySniffer.recordVector.addElement(pbr);
                    }

                    // Appended under the lock, so records follow the order in which threads reach
                    // this point.
                    ProxySniffer.recordVector.addElement(proxyDataRecord);
                }
            }

            // --- send request, retry dead connections and handle HTTP authentication ---------------------------------
            HttpRequest httpRequestClone = null;
            // Set only when an NTLM challenge arrives at step 0; it is read at steps 1 and 2.
            NtlmConfig ntlmConfig = null;
            // Set after the Kerberos retry so that a second 401 at step 1 ends the loop instead of
            // being treated as NTLM.
            boolean kerberosAuthTried = false;

            if(enableHttp11)
            {
                // The clone is taken after header rewriting and any Kerberos header, but before
                // sending; every retry and authentication step starts from a fresh copy of it. It
                // stays null without HTTP/1.1, and every use of it is guarded by enableHttp11.
                httpRequestClone = new HttpRequest(httpRequest); // http 1.1: create clone in case HTTP Authentication has to be re-done
            }

            // Authentication state machine: step 0 sends the request and may start NTLM or
            // Kerberos on a 401, step 1 sends NTLM Type1 (or the Kerberos retry), and step 2 sends
            // NTLM Type3. Every branch at step 2 breaks or throws.
            for(int nStep = 0; nStep < 3; nStep++)
            {
                // Each step allows two send attempts: the second is used only when the first fails
                // with HTTP/1.1 on, on a new socket.
                for(int j=0; j < 2; j++)
                {
                    // Whether the target is reached through the next proxy in CONNECT mode is
                    // decided per send by isProxyConnect.
                    try
                    {
                        // transmit request, flush
                        httpRequest.transmitRequest(sOut, isProxyConnect(httpRequest.getHost(), nextProxyConfig), enableHttp11);
                        // Flushed so the whole request reaches the upstream before the response
                        // read blocks.
                        sOut.flush();

                        // Full transmit log only in debug mode.
                        if(ProxySnifferSettings.debugLog)
                            Stdout.log(httpRequest.getTransmitLog());

                        // receive response
                        httpResponse = new HttpResponse(sIn, httpRequest, errorLogVectorResponse);
                        // Each attempt overwrites the record's response, so the record ends up
                        // with the final one, after authentication.
                        if(proxyDataRecord != null)
                            proxyDataRecord.setHttpResponse(httpResponse);

                        // HTTP Response Logging
                        if(ProxySnifferSettings.debugLog)
                            Stdout.log(httpResponse.getReceiveLog());
                        else
                            Stdout.log("   " + httpResponse.getShortLog());

                        // Success leaves the retry loop; the authentication checks below then look
                        // at httpResponse.
                        break;
                    }
                    catch(Exception e)
                    {                        
                        // re-open socket to connect to host, retry enabled only if HTTP 1.1 is enabled by setting
                        if((j == 0) && enableHttp11)
                        {
                            // _not_ using pool (dead connection)
                            socketPool.returnSocketToPool(socketPoolItem, true);
                            // A reused socket that failed is returned with close set to true and
                            // reported to the pool, then a new socket is opened with getNewSocket
                            // instead of the pool lookup.
                            socketPool.markFailedReuse();

                            // create new socket to host
                            socketPoolItem = socketPool.getNewSocket(host, port, true, nextProxyConfig);
                            // Streams must follow the new pool item, or the retry would write to
                            // the closed socket.
                            sOut = socketPoolItem.getBufferedOutputStream();
                            // Input stream for the new socket.
                            sIn = socketPoolItem.getBufferedInputStream();

                            // copy last valid clone
                            httpRequest = new HttpRequest(httpRequestClone);

                            // log
                            Stdout.log("########## info: dead network connection - retry to re-open socket / http 1.1");

                            // optionally apply kerberos authentication
                            if(kerberosConfig.isActive())
                            {
                                // A fresh socket needs its own Kerberos ticket, obtained as on the
                                // first connection.
                                String spn = kerberosConfig.applyKerberosForHostnameOrIp(host);
                                if(spn != null)
                                {
                                    spn = "HTTP/" + spn;
                                    KerberosClient krb = new KerberosClient();
                                    krb.createTicket("krb5.conf","krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), spn);
                                    String kerberosTktB64 = krb.getTktB64();

                                    if(kerberosTktB64 != null)
                                    {
                                        // expect success, log acquired ticket and apply
                                        Stdout.log("########## info: new kerberos ticket acquired, SPN = " + spn + ", ticket lifetime = " + krb.getLifetime() + " sec, KDC login time = " + krb.getLoginTimeMillis() + " ms, ticket acquire time = " + krb.getTicketAcquireTimeMillis() + " ms");
                                        // The copied clone may already carry the header added
                                        // before cloning, so it is replaced rather than
                                        // duplicated.
                                        if(httpRequest.hasHeaderField("Authorization"))
                                            httpRequest.replaceHeaderField("Authorization", "Negotiate " + kerberosTktB64);
                                        else
                                            httpRequest.appendHeaderField("Authorization", "Negotiate " + kerberosTktB64);
                                    }
                                    else
                                    {
                                        // kerberos error: dump stored error/log to console and throw exception
                                        krb.getLogVector().dumpLogToStdout();
                                        // Same failure handling as the first ticket request: abort
                                        // through the outer catch.
                                        throw new RuntimeException("*** error: unable to acquire kerbeos ticket, SPN = " + spn  + " , username = " + kerberosConfig.getUsername()  + " ***");
                                    }
                                }
                            }
                        }
                        else
                        {
                            // fail on http 1.0 or second attempt
                            Stdout.log(e);
                            // Second failure, or any failure without HTTP/1.1: the exception and
                            // both parse logs are printed.
                            Stdout.log(errorLogVectorRequest);
                            // Response-side parse log, which may hold partial response details.
                            Stdout.log(errorLogVectorResponse);

                            // close socket
                            if(enableHttp11)
                                socketPool.returnSocketToPool(socketPoolItem, true);

                            // The client connection closes without any response being written.
                            closeConnection();
                            // Returns at once, skipping listeners and recording of a response.
                            return;
                        }
                    }
                }


                // HTTP authentication (NTLM / Kerberos)
                if((httpResponse.getStatus() == 401) && enableHttp11 && (nStep == 0))
                {
                    // An NTLM challenge starts the handshake; otherwise the Negotiate check below
                    // decides.
                    if(httpResponse.hasHeaderField("WWW-Authenticate", "NTLM"))
                    {
                        // NTLM Authentication
                        if(ProxySnifferSettings.debugInternal)
                            Stdout.log("########## NTLM authorisation: step 1");

                        // step 1: initial request with workstation/domain name
                        ntlmConfig = new NtlmConfig();
                        // NTLM credentials come from ProxySniffer as a serialized string; an
                        // invalid config ends the request with an IOException.
                        ntlmConfig.setObjectString(ProxySniffer.getNtlmAuthentication());
                        // Thrown before any socket change, so the outer catch returns the current
                        // socket.
                        if(!ntlmConfig.isValid()) throw new IOException("error: NTLM configuration required for authentication");

                        // close old socket
                        socketPool.returnSocketToPool(socketPoolItem, true);

                        // create new socket to host
                        socketPoolItem = socketPool.getNewSocket(host, port, true, null, 2);
                        // The NTLM handshake runs on a new socket; Type2 and Type3 then travel
                        // over this same connection.
                        sOut = socketPoolItem.getBufferedOutputStream();
                        // Input stream for the NTLM socket.
                        sIn = socketPoolItem.getBufferedInputStream();

                        // copy last valid clone
                        httpRequest = new HttpRequest(httpRequestClone);

                        // build request
                        if(ntlmConfig.getProtocol() == 1)
                        {
                            // Protocol 1 builds Type1 with the configured domain and this
                            // machine's host name.
                            NTLMType1Message type1Msg = new NTLMType1Message(ntlmConfig.getDomain(), Lib.getLocalHostName());
                            // Sent as "NTLM " plus the base64 Type1 message at step 1.
                            httpRequest.appendHeaderField("Authorization", "NTLM " + type1Msg.exportBase64());
                        }

                        // Protocol 2 uses the NtlmResponder, and its Type1 bytes are
                        // base64-encoded here.
                        if(ntlmConfig.getProtocol() == 2)
                        {
                            // step 1: initial request with workstation/domain name
                            if(ntlmResponder == null) ntlmResponder = new NtlmResponder(3, true);
                            // The responder is created at most once per run, so step 2 uses the
                            // same instance.
                            byte[] type1Message = ntlmResponder.getType1Message();
                            // Encoded without line breaks so the header stays on one line.
                            String type1Base64 = Base64.encodeBytes(type1Message, false);
                            // With a protocol value other than 1 or 2 no header is added and step
                            // 1 resends the plain clone.
                            httpRequest.appendHeaderField("Authorization", "NTLM " + type1Base64);
                        }
                    }
                    else
                    {
                        // kerberos / spnego authentication
                        if(httpResponse.hasHeaderField("WWW-Authenticate", "Negotiate"))
                        {
                            // Kerberos retry needs Kerberos enabled and an SPN for this host;
                            // otherwise the hint is logged and the loop ends.
                            if(kerberosConfig.isActive())
                            {
                                // Null when the host is not covered by the Kerberos settings.
                                String spn = kerberosConfig.applyKerberosForHostnameOrIp(host);
                                // Only this path sets kerberosAuthTried and goes on to step 1.
                                if(spn != null)
                                {
                                    // new kerberos login
                                    Stdout.log("########## info: kerberos authentication no longer valid - retry again");

                                    // close old socket
                                    socketPool.returnSocketToPool(socketPoolItem, true);

                                    // create new socket to host
                                    socketPoolItem = socketPool.getNewSocket(host, port, true, null, 2);
                                    // A fresh socket for the new ticket; the old one was closed on
                                    // return.
                                    sOut = socketPoolItem.getBufferedOutputStream();
                                    // Input stream for the Kerberos retry socket.
                                    sIn = socketPoolItem.getBufferedInputStream();

                                    // copy last valid clone
                                    httpRequest = new HttpRequest(httpRequestClone);

                                    // Same SPN building as for a new socket: "HTTP/" plus the
                                    // name.
                                    spn = "HTTP/" + spn;
                                    // A new client is made per attempt, so each retry logs in to
                                    // the KDC again.
                                    KerberosClient krb = new KerberosClient();
                                    krb.createTicket("krb5.conf","krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), spn);
                                    // Null signals failure, handled below.
                                    String kerberosTktB64 = krb.getTktB64();

                                    // Only a non-null ticket leads to sending the retry.
                                    if(kerberosTktB64 != null)
                                    {
                                        // expect success, log acquired ticket and apply
                                        Stdout.log("########## info: new kerberos ticket acquired, SPN = " + spn + ", ticket lifetime = " + krb.getLifetime() + " sec, KDC login time = " + krb.getLoginTimeMillis() + " ms, ticket acquire time = " + krb.getTicketAcquireTimeMillis() + " ms");
                                        // The clone may already carry an older Negotiate header
                                        // from the initial connection, so replacement avoids a
                                        // duplicate.
                                        if(httpRequest.hasHeaderField("Authorization"))
                                            httpRequest.replaceHeaderField("Authorization", "Negotiate " + kerberosTktB64);
                                        else
                                            httpRequest.appendHeaderField("Authorization", "Negotiate " + kerberosTktB64);
                                    }
                                    else
                                    {
                                        // kerberos error: dump stored error/log to console and throw exception
                                        krb.getLogVector().dumpLogToStdout();
                                        // Aborts through the outer catch like the other ticket
                                        // failures.
                                        throw new RuntimeException("*** error: unable to acquire kerbeos ticket, SPN = " + spn  + " , username = " + kerberosConfig.getUsername()  + " ***");
                                    }

                                    // prevent to cycle forever
                                    kerberosAuthTried = true;
                                    // Goes to step 1, where the retried request is sent with the
                                    // new ticket.
                                    continue;
                                }
                            }
                            // Reached when the server asks for Negotiate but Kerberos is off or
                            // has no SPN for this host; the 401 is passed on to the client.
                            Stdout.log("########## Kerberos Authentication required. Hint: configure and enable Kerberos in Personal Settings menu.");
                        }

                        // no supported authentication -> break authentication loop
                        break;
                    }
                }
                else if((httpResponse.getStatus() == 401) && enableHttp11 && (nStep == 1))
                {
                    // After the Kerberos retry a second 401 is final and is forwarded; ntlmConfig
                    // is not used on this path.
                    if(kerberosAuthTried) break;

                    // Reaching here without Kerberos means the NTLM branch ran at step 0, so
                    // ntlmConfig is set.
                    if(ProxySnifferSettings.debugInternal)
                        Stdout.log("########## NTLM authorisation: step 2");
                    
                    // step 2: first reply with additional parameters
                    String wwwAuthentication = nullToBlank(httpResponse.getHeaderField("WWW-Authenticate"));
                    // The challenge must start with "ntlm" in any case; a missing header becomes
                    // "" through nullToBlank and fails as step 2a.
                    if(!wwwAuthentication.toLowerCase().startsWith("ntlm")) throw new IOException("error: NTLM authentication failed at step 2a "
                            +"(domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                    // Splits the challenge on spaces: "NTLM <token>" gives the scheme, then the
                    // base64 Type2 token.
                    StringTokenizer st = new StringTokenizer(wwwAuthentication, " ");
                    // Skips the scheme word that the prefix check just accepted.
                    st.nextToken();
                    // A bare "NTLM" with no token fails as step 2b.
                    if(!st.hasMoreTokens()) throw new IOException("error: NTLM authentication failed at step 2b "
                            +"(domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                    // Only the second token is used; anything after it is ignored.
                    String type2Base64 = st.nextToken();
                   
                    // The Type3 reply must travel on the connection that carried the challenge, so
                    // a server closing it makes the handshake fail as step 2c.
                    if(httpResponse.hasHeaderField("Connection", "close"))
                    {
                        // Thrown to the outer catch, which returns the socket closed.
                        throw new IOException("error: NTLM authentication failed at step 2c "
                                +"(domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                    }
                    else
                    {
                        // copy last valid clone
                        httpRequest = new HttpRequest(httpRequestClone);
                    }

                    // build request
                    if(ntlmConfig.getProtocol() == 1)
                    {
                        // Protocol 1 parses Type2 to extract the server nonce.
                        NTLMType2Message type2msg = new NTLMType2Message();
                        type2msg.parseBase64(type2Base64);
                        // The nonce is the challenge that the Type3 response answers.
                        byte[] nonce = type2msg.getNonce();
                        // Type3 is computed from domain, local host name, user, password and the
                        // nonce.
                        NTLMType3Message type3msg = new NTLMType3Message(ntlmConfig.getDomain(), Lib.getLocalHostName(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), nonce);
                        // Added to a fresh clone, so no Type1 header is carried over.
                        httpRequest.appendHeaderField("Authorization", "NTLM " + type3msg.exportBase64());
                    }

                    // Protocol 2 delegates Type3 to the responder that produced Type1.
                    if(ntlmConfig.getProtocol() == 2)
                    {
                        byte[] type3Message;
                        // The responder takes the decoded Type2 bytes together with domain, user,
                        // password and local host name.
                        type3Message = ntlmResponder.getType3Message(Base64.decode(type2Base64), ntlmConfig.getDomain(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), Lib.getLocalHostName());
                        // Encoded without line breaks, like Type1.
                        String type3Base64 = Base64.encodeBytes(type3Message, false);
                        // Step 2 keeps the current socket, so Type3 is sent on the challenged
                        // connection at the next step.
                        httpRequest.appendHeaderField("Authorization", "NTLM " + type3Base64);
                    }
                }
                else if((httpResponse.getStatus() == 401) && enableHttp11 && (nStep == 2) && httpResponse.hasHeaderField("WWW-Authenticate", "NTLM"))
                {
                    // A 401 that again offers NTLM after Type3 means the credentials were
                    // rejected.
                    if(ProxySnifferSettings.debugInternal)
                        Stdout.log("########## NTLM authorisation: step 3");

                    // step 3: reply fails -> authentication failed
                    throw new IOException("error: NTLM authentication failed at step 3 "
                        +"(domain=" + ntlmConfig.getDomain() + ", host=" + Lib.getLocalHostName() + ", username=" + ntlmConfig.getUsername() + ", password=***)");
                }
                else if(enableHttp11 && nStep == 2)
                {
                    // Any step-2 response other than a 401 offering NTLM counts as a completed
                    // handshake and is forwarded.
                    Stdout.log("########## NTLM authorisation: step 3 succeeded");

                    // NTLM authentication finished -> break loop
                    break;
                }
                else
                {
                    // other HTTP Status -> break authentication loop
                    break;
                }

            }

            // debug HTTP Content
            if(ProxySnifferSettings.debugContent)
            {
                // Content is printed as text only when the response reports ASCII content.
                if(httpResponse.isAsciiContent())
                    Stdout.log(httpResponse.getContentString());
                else
                    Stdout.log("[binary content]");
            }

            

            // call response listeners
            listenerHandler.callResponseListeners(httpResponse, requestId);


            // determine if HTTP Response included "connection: close" or keep-alive (or invalid "connection: keep-alive" after "HTTP/1.0")
            // and decide, if socket is closed after response
            boolean closeSocket11 = true;

            // Without HTTP/1.1 support closeSocket11 stays true; pooling is skipped then and the
            // streams are closed in closeConnection.
            if(enableHttp11)
            {
                // Version and Connection value together decide whether the upstream socket may be
                // reused.
                String httpVersion = httpResponse.getHttpProtocolVersion();
                String connectionValue = httpResponse.getHeaderField("Connection");

                // A null version keeps the socket closed.
                if(httpVersion != null)
                {
                    // For a version ending in "1.1", keep-alive is the default, and an explicit
                    // "close" (any case) overrides it.
                    if(httpVersion.endsWith("1.1"))
                    {
                        // Example: "HTTP/1.1" without a Connection header keeps the socket.
                        closeSocket11 = false; // keep alive default
                        if((connectionValue != null) && (connectionValue.equalsIgnoreCase("close")))
                            closeSocket11 = true;
                    }
                    else
                    {
                        // Other versions close by default; "HTTP/1.0" with "Keep-Alive" keeps the
                        // socket.
                        closeSocket11 = true; // close default
                        // Compared ignoring case, so "Keep-Alive" and "keep-alive" both match.
                        if((connectionValue != null) && (connectionValue.equalsIgnoreCase("keep-alive")))
                            closeSocket11 = false;
                    }
                }
            }

            // transmit response, flush
            bOut = new BufferedOutputStream(clientSocket.getOutputStream());
            // The response goes back over the client's SSL connection, through a buffered stream
            // stored in bOut so closeConnection can close it.
            httpResponse.transmitResponse(bOut);
            // Flushed before closing so buffered bytes reach the client.
            bOut.flush();

            // Full transmit log only in debug mode.
            if(ProxySnifferSettings.debugLog)
                Stdout.log(httpResponse.getTransmitLog());

            // Socket Pool closing/returning
            if(enableHttp11)
            {
                // Logs the keep/close decision for the upstream socket.
                if(ProxySnifferSettings.debugInternal)
                    Stdout.log("########## closeSocket11 = " + closeSocket11);
                // The socket goes back to the pool, and closeSocket11 decides whether it is closed
                // or kept for reuse.
                socketPool.returnSocketToPool(socketPoolItem, closeSocket11);
            }

            // The client connection is closed after one response, even when keep-alive was
            // negotiated upstream.
            closeConnection();
            // Logs the pool's reuse count in debug mode.
            if(ProxySnifferSettings.debugInternal)
                Stdout.log("########## socketPool.getReuseCount = " + socketPool.getReuseCount());
        
        }
        catch (Exception e)
        {
            // Catches anything thrown above, including the NTLM IOExceptions and the Kerberos
            // RuntimeExceptions.
            Stdout.log(e);
            // Request-side parse log.
            Stdout.log(errorLogVectorRequest);
            // The request may be null if parsing failed in its constructor.
            if(httpRequest != null)
                Stdout.log(httpRequest.getTransmitLog());
            // Response-side parse log.
            Stdout.log(errorLogVectorResponse);
            // The response is null if no send got that far.
            if(httpResponse != null)
                Stdout.log(httpResponse.getTransmitLog());

            // With HTTP/1.1 support the pool owns the upstream socket, so it is returned closed;
            // otherwise closeConnection closes the streams.
            if(enableHttp11)
            {
                // Null when the failure happened before a socket was checked out.
                if(socketPoolItem != null)
                    socketPool.returnSocketToPool(socketPoolItem, true);
            }
            // Always runs here, so the client socket is closed on every failure.
            closeConnection();
        }
    }


    /**
     * Should use remote NextProxy in CONNECT Mode ?
     */
    private boolean isProxyConnect(String targetHostname, NextProxyConfig nextProxyConfig)
    {
        // null pointer check
        if(nextProxyConfig == null) return false;

        // use next proxy config ?
        if(!nextProxyConfig.isActive()) return false;

        // should use next proxy remote host ?
        if(nextProxyConfig.isNoNextProxy(targetHostname)) return false;

        // check host name and port validiatiy (proxy chains / remote proxy)
        if(nextProxyConfig.getHttpsHost().length() <= 0) return false;
        // Each false return makes transmitRequest not use CONNECT mode toward the next proxy; the
        // check runs again for every send.
        if(nextProxyConfig.getHttpsPort() < 0) return false;
        // Ports above this bound also return false.
        if(nextProxyConfig.getHttpsPort() > 65536) return false;

        // success
        return true;
    }


    /**
     * <b>private String nullToBlank(String s)</b><br/>
     * - Check String to Null, return "" (blank string) in case of null
     */
    private String nullToBlank(String s)
    {
        // Lets the step-2 challenge check call startsWith on a missing header without a null
        // check.
        return s == null ? "" : s;
    }


    /**
     * Releases what this thread opened; each close has its own try block, so one failure never
     * skips the rest.
     */
    private void closeConnection()
    {
        // With HTTP/1.1 support the upstream streams belong to the pooled socket and are left to
        // returnSocketToPool.
        if(!enableHttp11)
        {
            // Upstream output, closed only without HTTP/1.1.
            try { if(sOut != null) sOut.close(); } catch (Exception e) {}
            // Upstream input, closed only without HTTP/1.1.
            try { if(sIn != null) sIn.close();} catch (Exception e) {}
        }
        
        // Closes the request's reader on the client stream when a request was parsed.
        try { if(httpRequest != null) httpRequest.closeReader(); } catch (Exception e) {}
        // Client input stream.
        try { if(bIn != null) bIn.close(); } catch (Exception e) {}
        // Client output stream; null if the response was never sent.
        try { if(bOut != null) bOut.close(); } catch (Exception e) {}


        // The client socket is closed last, after its streams.
        try { if(clientSocket != null) clientSocket.close(); } catch (Exception e) {}
    }


    
}
