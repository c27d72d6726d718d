package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Executes one HTTP or HTTPS request of a load test or a web tool and measures it: the time to open the network
 * connection, to send the request, to wait for and receive the response header, and to receive the response content.
 * A failed request does not throw: its status is then a negative internal code (see httpStatusToString()) and its status
 * type is STATUS_TYPE_HTTP_STATUS. A failed url call is stored as error snapshot by writeObject() and read back by
 * readObject().
 */
public class HttpTestURL {

	// what a failure of this url call means for the test: a warning only, or an error
	public static final int FAILURE_ACTION_IGNORE_ERROR = 1;
	public static final int FAILURE_ACTION_HANDLE_AS_ERROR = 2;

	// status types: which test has failed; the load test program sets the content test types
	public static final int STATUS_TYPE_NOT_EXECUTED = -1;
	public static final int STATUS_TYPE_OK = 1;
	public static final int STATUS_TYPE_HTTP_STATUS = 10; // bad HTTP status code, or network failure (negative status)
	public static final int STATUS_TYPE_MIME_TYPE = 12;
	public static final int STATUS_TYPE_CONTENT_SIZE = 14;
	public static final int STATUS_TYPE_NO_CONTENT = 16;
	public static final int STATUS_TYPE_TEXT_NOT_FOUND = 18;
	public static final int STATUS_TYPE_ERROR_TEXT_FOUND = 19;
	public static final int STATUS_TYPE_USER_SPECIFIC_TEST_FAILED = 20;
	public static final int STATUS_TYPE_PLUGIN_ERROR_0 = 30; // 30..39: plug-in error codes 0..9

	// internal status codes of failed url calls
	public static final int STATUS_NOT_EXECUTED = -99;

	// the expected status code of a content test that does not check the status
	public static final int STATUS_CODE_NOT_VERIFIED = -1;

	// execution steps of a url call
	public static final int STEP_NOT_STARTED = 0;
	public static final int STEP_OPEN_CONNECTION = 1;
	public static final int STEP_SEND_REQUEST_HEADER = 2;
	public static final int STEP_SEND_REQUEST_CONTENT = 3;
	public static final int STEP_RECEIVE_RESPONSE_HEADER = 4;
	public static final int STEP_RECEIVE_RESPONSE_CONTENT = 5;
	public static final int STEP_COMPLETED = 6;

	private static final String FILE_FORMAT_VERSION = "V4.6-Z";

	private String protocol = "http";
	private String host = null;
	private int port = -1;
	private String givenRequestHeader = null;
	private String requestHeader = null; // as sent: the given header with the cookies of the cookie handler
	private byte[] requestContent = null;
	private int requestTimeout = 0; // seconds, 0 = no timeout
	private HttpSocketPool socketPool = null;
	private CookieHandler cookieHandler = null;
	private Object logObject = null; // a LogVectorInterface or null
	private HttpRequestHeader requestHeaderObject = null;

	private int failureActionType = FAILURE_ACTION_HANDLE_AS_ERROR;
	private int status = STATUS_NOT_EXECUTED;
	private int statusType = STATUS_TYPE_NOT_EXECUTED;
	private int executionStep = STEP_NOT_STARTED;
	private long totalTime = -1;
	private long networkEstablishTime = -1;
	private long requestTransmitTime = -1;
	private long kerberosLoginTime = -1;
	private long kerberosTicketAcquireTime = -1;
	private boolean kerberosTicketReAuthenticationRequired = false;
	private HttpResponseHeader responseHeader = null;
	private HttpResponseContent responseContent = null;
	private int storeMaxReceivedContentSize = -1; // bytes of the response content that are kept, -1 = all
	private NextProxyConfig nextProxyConfig = null;
	private DigestAuthContext digestAuthContext = null;
	private NtlmConfig ntlmConfig = null;
	private KerberosConfig kerberosConfig = null;
	private WebDavLockTokenTable webDavLockTokenTable = null;

	// a Kerberos ticket could not be acquired
	private static class KerberosTicketException extends IOException {
		KerberosTicketException(String message) {
			super(message);
		}
	}

	// an empty object, to be filled by readObject()
	public HttpTestURL() {
	}

	/**
	 * protocol: "http" or "https"; requestHeader: the complete request header including the empty line at its end;
	 * requestContent: null if there is none; requestTimeout: seconds to wait for data, 0 = no limit; socketPool: null
	 * opens and closes an own connection; cookieHandler: null sends and stores no cookies; logObject: a
	 * LogVectorInterface that receives the protocol of the call, or null.
	 */
	public HttpTestURL(String protocol, String host, int port, String requestHeader, byte[] requestContent, int requestTimeout, HttpSocketPool socketPool,
			CookieHandler cookieHandler, Object logObject) {
		this.protocol = protocol.toLowerCase();
		this.host = host;
		this.port = port;
		this.givenRequestHeader = requestHeader;
		this.requestHeader = requestHeader;
		this.requestContent = requestContent;
		this.requestTimeout = requestTimeout;
		this.socketPool = socketPool;
		this.cookieHandler = cookieHandler;
		this.logObject = logObject;
		requestHeaderObject = new HttpRequestHeader(this.protocol, host, port, requestHeader);
	}

	// the proxy through which the request goes, unless the proxy configuration excludes the host
	public void setProxy(NextProxyConfig nextProxyConfig) {
		this.nextProxyConfig = nextProxyConfig;
	}

	// answers a digest challenge (401, WWW-Authenticate: Digest) with the credentials of the user
	public void setDigestAuthentication(DigestAuthContext digestAuthContext) {
		this.digestAuthContext = digestAuthContext;
	}

	// answers an NTLM challenge (401, WWW-Authenticate: NTLM) with the NTLM handshake
	public void setNtlmAuthentication(NtlmConfig ntlmConfig) {
		this.ntlmConfig = ntlmConfig;
	}

	// answers a Kerberos challenge (401, WWW-Authenticate: Negotiate) of the hosts that the configuration names
	public void setKerberosConfiguration(KerberosConfig kerberosConfig) {
		this.kerberosConfig = kerberosConfig;
	}

	// a LOCK stores the lock token of the url in the table, an UNLOCK sends it and removes it
	public void setWebDavLockTokenTable(WebDavLockTokenTable webDavLockTokenTable) {
		this.webDavLockTokenTable = webDavLockTokenTable;
	}

	// keeps at most the size (bytes) of the received content, -1 = all
	public void setStoreMaxReceivedContentSize(long size) {
		storeMaxReceivedContentSize = (int) Math.min(size, Integer.MAX_VALUE);
	}

	// replaces the text in the header fields (not in the request line) by the value
	public void replaceRequestHeaderFieldTextPattern(String text, String value) {
		int lineEnd = givenRequestHeader.indexOf('\n') + 1;
		if (lineEnd == 0 || text == null || text.length() == 0)
			return;
		givenRequestHeader = givenRequestHeader.substring(0, lineEnd) + givenRequestHeader.substring(lineEnd).replace(text, (value == null) ? "" : value);
		requestHeader = givenRequestHeader;
		requestHeaderObject = new HttpRequestHeader(protocol, host, port, givenRequestHeader);
	}

	private boolean useProxy() {
		return nextProxyConfig != null && nextProxyConfig.isActive() && !nextProxyConfig.isNoNextProxy(host);
	}

	// the header with the field set to the value: replaced where it is, otherwise added before the end of the header
	private static String withField(String header, String name, String value) {
		int headerEnd = header.indexOf("\r\n\r\n");
		if (headerEnd < 0)
			return header;
		String[] lines = header.substring(0, headerEnd).split("\r\n");
		StringBuffer result = new StringBuffer(lines[0] + "\r\n");
		boolean found = false;
		for (int a = 1; a < lines.length; a++) {
			int colon = lines[a].indexOf(':');
			if (colon > 0 && lines[a].substring(0, colon).trim().equalsIgnoreCase(name)) {
				if (!found)
					result.append(name + ": " + value + "\r\n");
				found = true;
			} else
				result.append(lines[a] + "\r\n");
		}
		if (!found)
			result.append(name + ": " + value + "\r\n");
		return result.toString() + header.substring(headerEnd + 2);
	}

	// what the request needs besides its cookies: the absolute url and the proxy credentials when it goes to an http
	// proxy, the lock token of an UNLOCK
	private String prepareHeader(String header) throws IOException {
		if (useProxy() && !requestHeaderObject.useSSL()) {
			int lineEnd = header.indexOf("\r\n");
			String[] requestLine = header.substring(0, lineEnd).split(" ");
			if (requestLine.length == 3 && requestLine[1].startsWith("/"))
				header = requestLine[0] + " " + protocol + "://" + host + ":" + port + requestLine[1] + " " + requestLine[2] + header.substring(lineEnd);
			if (nextProxyConfig.getAuthUsername() != null && nextProxyConfig.getAuthUsername().length() > 0) {
				String credentials = nextProxyConfig.getAuthUsername() + ":" + ((nextProxyConfig.getAuthPassword() == null) ? "" : nextProxyConfig.getAuthPassword());
				header = withField(header, "Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("ISO-8859-1")));
			}
		}
		if (webDavLockTokenTable != null && requestHeaderObject.getHttpRequestMethod().equalsIgnoreCase("UNLOCK")) {
			String lockToken = webDavLockTokenTable.getLockToken(getRequestFile());
			if (lockToken != null)
				header = withField(header, "Lock-Token", lockToken);
		}
		return header;
	}

	// the WWW-Authenticate field of the response that offers the scheme, or null
	private String getChallenge(String scheme) {
		Vector lines = getHeader();
		for (int a = 1; lines != null && a < lines.size(); a++) {
			String line = (String) lines.elementAt(a);
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("WWW-Authenticate")) {
				String value = line.substring(colon + 1).trim();
				if (value.toLowerCase().startsWith(scheme.toLowerCase()) && (value.length() == scheme.length() || value.charAt(scheme.length()) == ' '))
					return value;
			}
		}
		return null;
	}

	// sends the header again, on the same connection if the server keeps it open, otherwise on a new one
	private HttpSocketPoolItem resend(HttpSocketPool pool, HttpSocketPoolItem item, String header) throws IOException {
		HttpSocketPoolItem oldItem = item;
		if (!isKeepAlive()) {
			executionStep = STEP_OPEN_CONNECTION;
			item = pool.getNewSocket(host, port, requestHeaderObject.useSSL(), nextProxyConfig);
		}
		try {
			requestHeader = header;
			sendAndReceive(item);
			if (responseContent.getFailureException() != null) {
				executionStep = responseContent.getFailedExecutionStep();
				throw responseContent.getFailureException();
			}
		} catch (IOException e) {
			if (item != oldItem)
				pool.returnSocketToPool(item, true);
			throw e;
		}
		if (item != oldItem)
			pool.returnSocketToPool(oldItem, true);
		return item;
	}

	// answers an authentication challenge of the server; returns the connection that is used then
	private HttpSocketPoolItem authenticate(HttpSocketPool pool, HttpSocketPoolItem item) throws IOException {
		if (responseHeader.getHttpStatusCode() != 401)
			return item;
		String challenge = getChallenge("Digest");
		if (digestAuthContext != null && challenge != null) {
			log(">>> digest authentication");
			return resend(pool, item, withField(requestHeader, "Authorization", getDigestAuthorization(challenge)));
		}
		if (ntlmConfig != null && getChallenge("NTLM") != null) {
			log(">>> NTLM authentication");
			String header = withField(requestHeader, "Connection", "Keep-Alive");
			syteto.prxutils.NtlmResponder responder = new syteto.prxutils.NtlmResponder(3, true);
			String type1;
			if (ntlmConfig.getProtocol() == 1)
				type1 = new cgl.narada.util.ntlm.NTLMType1Message(ntlmConfig.getDomain(), Lib.getLocalHostName()).exportBase64();
			else
				type1 = java.util.Base64.getEncoder().encodeToString(responder.getType1Message());
			item = resend(pool, item, withField(header, "Authorization", "NTLM " + type1));
			challenge = getChallenge("NTLM");
			if (responseHeader.getHttpStatusCode() != 401 || challenge == null || challenge.trim().indexOf(' ') < 0)
				return item;
			String type2 = challenge.trim().substring(challenge.trim().indexOf(' ') + 1).trim();
			String type3;
			if (ntlmConfig.getProtocol() == 1) {
				cgl.narada.util.ntlm.NTLMType2Message type2Message = new cgl.narada.util.ntlm.NTLMType2Message();
				type2Message.parseBase64(type2);
				type3 = new cgl.narada.util.ntlm.NTLMType3Message(ntlmConfig.getDomain(), Lib.getLocalHostName(), ntlmConfig.getUsername(), ntlmConfig.getPassword(),
						type2Message.getNonce()).exportBase64();
			} else
				type3 = java.util.Base64.getEncoder().encodeToString(responder.getType3Message(java.util.Base64.getDecoder().decode(type2), ntlmConfig.getDomain(),
						ntlmConfig.getUsername(), ntlmConfig.getPassword(), Lib.getLocalHostName()));
			return resend(pool, item, withField(header, "Authorization", "NTLM " + type3));
		}
		String kerberosHost = null;
		if (kerberosConfig != null && kerberosConfig.isActive() && getChallenge("Negotiate") != null)
			kerberosHost = kerberosConfig.applyKerberosForHostnameOrIp(host);
		if (kerberosHost != null) {
			log(">>> Kerberos authentication");
			KerberosClient kerberosClient = new KerberosClient();
			kerberosClient.createTicket("krb5.conf", "krb5LoginModule.conf", kerberosConfig.getUsername(), kerberosConfig.getPassword(), "HTTP/" + kerberosHost);
			kerberosLoginTime = kerberosClient.getLoginTimeMillis();
			kerberosTicketAcquireTime = kerberosClient.getTicketAcquireTimeMillis();
			kerberosTicketReAuthenticationRequired = true;
			if (kerberosClient.getTktB64() == null)
				throw new KerberosTicketException("no Kerberos ticket for HTTP/" + kerberosHost);
			return resend(pool, item, withField(requestHeader, "Authorization", "Negotiate " + kerberosClient.getTktB64()));
		}
		return item;
	}

	// the value of "name=value" or name="value" in the challenge, or null
	private static String getChallengeParameter(String challenge, String name) {
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)[\\s,]" + name + "\\s*=\\s*(\"([^\"]*)\"|([^\\s,]*))").matcher(challenge);
		if (!matcher.find())
			return null;
		return (matcher.group(2) != null) ? matcher.group(2) : matcher.group(3);
	}

	private static String md5Hex(String text) throws IOException {
		try {
			byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
			StringBuffer hex = new StringBuffer();
			for (int a = 0; a < hash.length; a++)
				hex.append(String.format("%02x", hash[a] & 0xff));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e.toString());
		}
	}

	// the Authorization field that answers the digest challenge (RFC 2617, MD5, qop "auth" if the server offers it)
	private String getDigestAuthorization(String challenge) throws IOException {
		String realm = getChallengeParameter(challenge, "realm");
		String nonce = getChallengeParameter(challenge, "nonce");
		String opaque = getChallengeParameter(challenge, "opaque");
		String qop = getChallengeParameter(challenge, "qop");
		String uri = requestHeaderObject.getParsedUrl().getFileOrBlank();
		String ha1 = md5Hex(digestAuthContext.getUsername() + ":" + realm + ":" + digestAuthContext.getPassword());
		String ha2 = md5Hex(requestHeaderObject.getHttpRequestMethod() + ":" + uri);
		StringBuffer field = new StringBuffer("Digest username=\"" + digestAuthContext.getUsername() + "\", realm=\"" + realm + "\", nonce=\"" + nonce
				+ "\", uri=\"" + uri + "\"");
		if (qop != null && java.util.Arrays.asList(qop.toLowerCase().split("\\s*,\\s*")).contains("auth")) {
			String cnonce = md5Hex("" + System.nanoTime() + Math.random()).substring(0, 16);
			field.append(", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\", response=\"" + md5Hex(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2) + "\"");
		} else
			field.append(", response=\"" + md5Hex(ha1 + ":" + nonce + ":" + ha2) + "\"");
		if (opaque != null)
			field.append(", opaque=\"" + opaque + "\"");
		field.append(", algorithm=MD5");
		return field.toString();
	}

	// a LOCK that succeeded stores the lock token of the url, an UNLOCK that succeeded removes it
	private void updateWebDavLocks() {
		if (webDavLockTokenTable == null || status < 200 || status > 299)
			return;
		String method = requestHeaderObject.getHttpRequestMethod();
		if (method.equalsIgnoreCase("LOCK") && getHeaderField("Lock-Token") != null)
			webDavLockTokenTable.addLockToken(getRequestFile(), getHeaderField("Lock-Token"));
		if (method.equalsIgnoreCase("UNLOCK"))
			webDavLockTokenTable.removeLockToken(getRequestFile());
	}

	private void log(String text) {
		if (logObject != null)
			((LogVectorInterface) logObject).log(text);
	}

	// adds the cookies that the cookie handler holds for the target as "Cookie" field before the end of the header
	private String getHeaderWithCookies() {
		if (cookieHandler == null || requestHeaderObject.getTargetPath() == null)
			return givenRequestHeader;
		Vector cookies = cookieHandler.getMatchList(host, requestHeaderObject.getParsedUrl().getFile(), requestHeaderObject.useSSL());
		if (cookies == null || cookies.size() == 0)
			return givenRequestHeader;
		StringBuffer field = new StringBuffer("Cookie: ");
		for (int a = 0; a < cookies.size(); a++) {
			Cookie cookie = (Cookie) cookies.elementAt(a);
			if (a > 0)
				field.append("; ");
			field.append(cookie.COK_Name + "=" + cookie.COK_Value);
		}
		log(">>> send cookie: " + field.substring("Cookie: ".length()));
		int headerEnd = givenRequestHeader.lastIndexOf("\r\n\r\n");
		if (headerEnd < 0)
			return givenRequestHeader.trim() + "\r\n" + field + "\r\n\r\n";
		return givenRequestHeader.substring(0, headerEnd + 2) + field + "\r\n\r\n" + givenRequestHeader.substring(headerEnd + 4);
	}

	/**
	 * Sends the request and receives the response.
	 * @return the HTTP status code, or a negative internal code if the call failed
	 */
	public int execute() {
		long startTime = System.nanoTime();
		status = STATUS_NOT_EXECUTED;
		statusType = STATUS_TYPE_NOT_EXECUTED;
		responseHeader = null;
		responseContent = null;
		networkEstablishTime = -1;
		requestTransmitTime = -1;
		kerberosLoginTime = -1;
		kerberosTicketAcquireTime = -1;
		kerberosTicketReAuthenticationRequired = false;
		HttpSocketPool pool = socketPool;
		if (pool == null)
			pool = new HttpSocketPool("all", false);
		HttpSocketPoolItem item = null;
		boolean closeConnection = true;
		try {
			requestHeader = prepareHeader(getHeaderWithCookies());
			executionStep = STEP_OPEN_CONNECTION;
			item = pool.getSocketFromPool(host, port, requestHeaderObject.useSSL(), nextProxyConfig);
			try {
				sendAndReceive(item);
			} catch (IOException e) {
				// a kept-alive connection may have been closed by the server meanwhile: try once again on a new one
				if (item.getReuseCount() == 0 || responseHeader != null)
					throw e;
				pool.returnSocketToPool(item, true);
				pool.markFailedReuse();
				executionStep = STEP_OPEN_CONNECTION;
				item = null;
				item = pool.getNewSocket(host, port, requestHeaderObject.useSSL(), nextProxyConfig);
				sendAndReceive(item);
			}
			if (responseContent.getFailureException() != null) {
				executionStep = responseContent.getFailedExecutionStep();
				throw responseContent.getFailureException();
			}
			item = authenticate(pool, item);
			executionStep = STEP_COMPLETED;
			status = responseHeader.getHttpStatusCode();
			statusType = STATUS_TYPE_OK;
			closeConnection = !isKeepAlive() || socketPool == null;
			updateWebDavLocks();
			log("<<< status: " + status + " " + httpStatusToString(status));
		} catch (IOException e) {
			statusType = STATUS_TYPE_HTTP_STATUS;
			status = toStatusCode(e);
			log("*** " + httpStatusToString(status) + ": " + e);
		} finally {
			pool.returnSocketToPool(item, closeConnection);
			totalTime = (System.nanoTime() - startTime) / 1000000;
		}
		return status;
	}

	// executes the request as a call of a load test: it counts as outstanding request of the test while it runs
	public int execute(PerformanceData performanceData) {
		performanceData.outstandingRequests.incrementAndGet();
		try {
			return execute();
		} finally {
			performanceData.outstandingRequests.decrementAndGet();
		}
	}

	private void sendAndReceive(HttpSocketPoolItem item) throws IOException {
		if (item.getReuseCount() == 0)
			networkEstablishTime = item.getNetworkEstablishTime();
		else
			networkEstablishTime = -1;
		item.getSocket().setSoTimeout(requestTimeout * 1000);
		long sendTime = System.nanoTime();
		executionStep = STEP_SEND_REQUEST_HEADER;
		BufferedOutputStream os = item.getBufferedOutputStream();
		os.write(requestHeader.getBytes("ISO-8859-1"));
		log(">>> send header: " + requestHeader.trim());
		if (requestContent != null) {
			executionStep = STEP_SEND_REQUEST_CONTENT;
			os.write(requestContent);
			log(">>> send content: " + requestContent.length + " bytes");
		}
		os.flush();
		requestTransmitTime = (System.nanoTime() - sendTime) / 1000000;
		executionStep = STEP_RECEIVE_RESPONSE_HEADER;
		BufferedInputStream is = item.getBufferedInputStream();
		responseHeader = new HttpResponseHeader(requestHeaderObject, is, executionStep, cookieHandler, logObject);
		executionStep = STEP_RECEIVE_RESPONSE_CONTENT;
		responseContent = new HttpResponseContent(requestHeaderObject, responseHeader, is, storeMaxReceivedContentSize, -1, executionStep, logObject);
	}

	// the connection may be used again if the server keeps it open and the end of the content was known
	private boolean isKeepAlive() {
		String connection = responseHeader.getHeaderField("Connection");
		if (connection != null && connection.equalsIgnoreCase("close"))
			return false;
		if (!responseHeader.isHttp11() && (connection == null || !connection.equalsIgnoreCase("keep-alive")))
			return false;
		return responseHeader.getHeaderContentLength() >= 0 || responseHeader.hasChunkedResponse() || responseContent.getContentLength() == -1;
	}

	private int toStatusCode(IOException e) {
		if (e instanceof KerberosTicketException)
			return -12;
		if (executionStep == STEP_OPEN_CONNECTION && useProxy())
			return -11;
		if (e instanceof SocketTimeoutException)
			return -2;
		if (e instanceof UnknownHostException)
			return -10;
		if (e instanceof BindException)
			return -98;
		if (e instanceof ConnectException || e instanceof NoRouteToHostException)
			return -9;
		if (responseContent != null && responseContent.getFailedResponseHttpStatusCode() < 0 && responseContent.getFailedResponseHttpStatusCode() != STATUS_NOT_EXECUTED)
			return responseContent.getFailedResponseHttpStatusCode();
		if (executionStep == STEP_RECEIVE_RESPONSE_HEADER && !(e instanceof SocketException))
			return -7; // the response header could not be parsed
		if (e instanceof SocketException)
			return -8;
		return -1;
	}

	public int getStatus() {
		return status;
	}

	public int getStatusType() {
		return statusType;
	}

	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}

	public int getExecutionStep() {
		return executionStep;
	}

	public int getFailureActionType() {
		return failureActionType;
	}

	public void setFailureActionType(int failureActionType) {
		this.failureActionType = failureActionType;
	}

	// "METHOD URL", for example "GET http://www.example.com:80/index.html"
	public String getRequestInfoText() {
		if (requestHeaderObject == null)
			return null;
		return requestHeaderObject.getUrlRequestInfoText(true);
	}

	public HttpRequestHeader getRequestHeaderObject() {
		return requestHeaderObject;
	}

	// the request header as it was sent
	public byte[] getRequestHeader() {
		if (requestHeader == null)
			return null;
		try {
			return requestHeader.getBytes("ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			return requestHeader.getBytes();
		}
	}

	public byte[] getRequestContent() {
		return requestContent;
	}

	// the complete url of the request, for example "http://host:80/dir/file.html"
	public String getRequestFile() {
		if (requestHeaderObject == null)
			return null;
		return requestHeaderObject.getUrl();
	}

	public boolean isXmlRequest() {
		if (requestContent == null)
			return false;
		String contentType = getRequestHeaderField("Content-Type");
		if (contentType != null && contentType.toLowerCase().indexOf("xml") >= 0)
			return true;
		return new String(requestContent, 0, Math.min(requestContent.length, 64)).trim().startsWith("<?xml");
	}

	private String getRequestHeaderField(String fieldName) {
		if (requestHeader == null)
			return null;
		String[] lines = requestHeader.split("\r?\n");
		for (int a = 1; a < lines.length; a++) {
			int colon = lines[a].indexOf(':');
			if (colon > 0 && lines[a].substring(0, colon).trim().equalsIgnoreCase(fieldName))
				return lines[a].substring(colon + 1).trim();
		}
		return null;
	}

	// the lines of the response header, or null if no response header was received
	public Vector getHeader() {
		if (responseHeader == null)
			return null;
		return responseHeader.getHeader();
	}

	public String getHeaderField(String fieldName) {
		if (responseHeader == null)
			return null;
		return responseHeader.getHeaderField(fieldName);
	}

	// MIME type of the response content in upper case, for example "TEXT/HTML", or null
	public String getContentType() {
		if (responseHeader == null)
			return null;
		return responseHeader.getContentType();
	}

	public boolean isXmlResponse() {
		return getContentType() != null && getContentType().indexOf("XML") >= 0;
	}

	public boolean hasContent() {
		return responseContent != null && responseContent.getContent() != null && responseContent.getContent().length > 0;
	}

	// the response content as received, or null
	public byte[] getContent() {
		if (responseContent == null)
			return null;
		return responseContent.getContent();
	}

	// received content bytes, or -1 if no content was received
	public long getContentLength() {
		if (responseContent == null)
			return -1;
		return responseContent.getContentLength();
	}

	// received content bytes, 0 if none
	public long getResponseContentSize() {
		return Math.max(0, getContentLength());
	}

	// the response content decoded from its content encoding (gzip or deflate)
	public byte[] getDecompressedContent() {
		byte[] content = getContent();
		if (content == null || content.length == 0)
			return content;
		String contentEncoding = getHeaderField("Content-Encoding");
		try {
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
				return Lib.gunzip(content);
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate"))
				return Lib.inflate(content);
		} catch (IOException e) {
			// not decodable: the content is shown as received
		}
		return content;
	}

	public boolean isAsciiContent() {
		return hasContent() && Lib.isAsciiContent(getDecompressedContent());
	}

	// the decoded response content, split into lines
	public Vector getContentStringVector() {
		Vector lines = new Vector();
		if (!hasContent())
			return lines;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(getDecompressedContent()), "ISO-8859-1"));
			String line;
			while ((line = reader.readLine()) != null)
				lines.addElement(line);
		} catch (IOException e) {
		}
		return lines;
	}

	// the decoded response content, split into lines without their leading and trailing blanks; empty lines left out
	// (as the recorded response splits them, so that line offsets agree)
	public Vector getTrimmedContentStringVector() {
		Vector lines = getContentStringVector();
		Vector trimmed = new Vector();
		for (int a = 0; a < lines.size(); a++)
			if (((String) lines.elementAt(a)).length() > 0)
				trimmed.addElement(((String) lines.elementAt(a)).trim());
		return trimmed;
	}

	// the url of the Location field of a redirection, with its CGI parameters
	public ParseUrlCgi getRedirectLocation() throws IOException {
		String location = getHeaderField("Location");
		if (location == null)
			throw new IOException("no redirection (Location field) in the response");
		return new ParseUrlCgi(location.trim());
	}

	// one line on the result of the call: status, content type, size and time, or the failure and where it happened
	public String getShortResultText() {
		if (status == STATUS_NOT_EXECUTED)
			return httpStatusToString(status);
		if (status < 0)
			return "*** " + httpStatusToString(status) + " (" + executionStepToString(executionStep).toLowerCase() + ", " + totalTime + " ms) ***";
		return status + " " + httpStatusToString(status) + ", " + ((getContentType() == null) ? "no content type" : getContentType()) + ", "
				+ getResponseContentSize() + " bytes, " + totalTime + " ms";
	}

	// total time of the call in milliseconds, -1 if not executed
	public long getTotalTime() {
		return totalTime;
	}

	// received bytes: response header and content
	public long getTotalSize() {
		long size = 0;
		if (responseHeader != null)
			size += responseHeader.getHeaderSize();
		if (getContentLength() > 0)
			size += getContentLength();
		return size;
	}

	// time to open the network connection in milliseconds, -1 if a connection of the pool was used again
	public long getNetworkEstablishTime() {
		return networkEstablishTime;
	}

	public long getRequestTransmitTime() {
		return requestTransmitTime;
	}

	public long getResponseHeaderWaitTime() {
		if (responseHeader == null)
			return -1;
		return responseHeader.getHeaderWaitTime();
	}

	public long getResponseHeaderReceiveTime() {
		if (responseHeader == null)
			return -1;
		return responseHeader.getHeaderReceiveTime();
	}

	public long getResponseContentReceiveTime() {
		if (responseContent == null)
			return -1;
		return responseContent.getReceiveTime();
	}

	// segment timing of the received content, or null
	public HttpResponseContentPerformanceData getResponseContentPerformanceData() {
		if (responseContent == null)
			return null;
		return responseContent.getHttpResponseContentPerformanceData();
	}

	// kerberos login time in milliseconds, -1 if this call made no login
	public long getKerberosLoginTime() {
		return kerberosLoginTime;
	}

	// kerberos ticket acquire time in milliseconds, -1 if this call acquired no ticket
	public long getKerberosTicketAcquireTime() {
		return kerberosTicketAcquireTime;
	}

	public boolean kerberosTicketReAuthenticationRequired() {
		return kerberosTicketReAuthenticationRequired;
	}

	// the text of the failed test: for status type STATUS_TYPE_HTTP_STATUS the status code, otherwise the status type
	public String getErrorTypeString(ErrorStatusTypeTranslationTable translationTable) {
		if (statusType != STATUS_TYPE_HTTP_STATUS)
			return statusTypeToString(statusType, translationTable);
		if (status > 0)
			return "HTTP Status Code " + status + " " + httpStatusToString(status);
		return httpStatusToString(status);
	}

	/**
	 * The text of a status type. A translation table (or null) may give an own text for a status type. Texts of status
	 * types that do not exist begin with "***".
	 */
	public static String statusTypeToString(int statusType, ErrorStatusTypeTranslationTable translationTable) {
		if (translationTable != null && translationTable.get(statusType) != null)
			return translationTable.get(statusType);
		switch (statusType) {
			case STATUS_TYPE_NOT_EXECUTED:
				return "Not Executed";
			case STATUS_TYPE_OK:
				return "OK";
			case STATUS_TYPE_HTTP_STATUS:
				return "Bad HTTP Status Code or Network Failure";
			case STATUS_TYPE_MIME_TYPE:
				return "Bad MIME Type";
			case STATUS_TYPE_CONTENT_SIZE:
				return "Bad Content Size";
			case STATUS_TYPE_NO_CONTENT:
				return "No Content Received";
			case STATUS_TYPE_TEXT_NOT_FOUND:
				return "Text Fragment Not Found";
			case STATUS_TYPE_ERROR_TEXT_FOUND:
				return "Error Text Found";
			case STATUS_TYPE_USER_SPECIFIC_TEST_FAILED:
				return "Var Extraction or Plug-In Test Failed";
			default:
				if (statusType >= STATUS_TYPE_PLUGIN_ERROR_0 && statusType <= STATUS_TYPE_PLUGIN_ERROR_0 + 9)
					return "Plug-In Error Code " + (statusType - STATUS_TYPE_PLUGIN_ERROR_0);
				return "*** unknown status type " + statusType + " ***";
		}
	}

	// the text of an HTTP status code or of a negative internal status code; texts of unknown codes begin with "***"
	public static String httpStatusToString(int status) {
		switch (status) {
			case -100: return "Internal Error";
			case STATUS_NOT_EXECUTED: return "Not Executed";
			case -98: return "No More Client Sockets";
			case -12: return "Kerberos Ticket Failed";
			case -11: return "Proxy Connection Failed";
			case -10: return "Unknown Host";
			case -9: return "Connection Refused";
			case -8: return "Connection Aborted by Peer";
			case -7: return "Invalid HTTP Response";
			case -2: return "Response Timeout";
			case -1: return "Network Failure";
			case 100: return "Continue";
			case 101: return "Switching Protocols";
			case 102: return "Processing";
			case 200: return "OK";
			case 201: return "Created";
			case 202: return "Accepted";
			case 203: return "Non-Authoritative Information";
			case 204: return "No Content";
			case 205: return "Reset Content";
			case 206: return "Partial Content";
			case 207: return "Multi-Status";
			case 300: return "Multiple Choices";
			case 301: return "Moved Permanently";
			case 302: return "Found";
			case 303: return "See Other";
			case 304: return "Not Modified";
			case 305: return "Use Proxy";
			case 307: return "Temporary Redirect";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 402: return "Payment Required";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 405: return "Method Not Allowed";
			case 406: return "Not Acceptable";
			case 407: return "Proxy Authentication Required";
			case 408: return "Request Timeout";
			case 409: return "Conflict";
			case 410: return "Gone";
			case 411: return "Length Required";
			case 412: return "Precondition Failed";
			case 413: return "Request Entity Too Large";
			case 414: return "Request-URI Too Long";
			case 415: return "Unsupported Media Type";
			case 416: return "Requested Range Not Satisfiable";
			case 417: return "Expectation Failed";
			case 422: return "Unprocessable Entity";
			case 423: return "Locked";
			case 424: return "Failed Dependency";
			case 500: return "Internal Server Error";
			case 501: return "Not Implemented";
			case 502: return "Bad Gateway";
			case 503: return "Service Unavailable";
			case 504: return "Gateway Timeout";
			case 505: return "HTTP Version Not Supported";
			default: return "*** unknown HTTP status code " + status + " ***";
		}
	}

	public static String executionStepToString(int executionStep) {
		switch (executionStep) {
			case STEP_NOT_STARTED: return "Not Started";
			case STEP_OPEN_CONNECTION: return "Open Network Connection";
			case STEP_SEND_REQUEST_HEADER: return "Send Request Header";
			case STEP_SEND_REQUEST_CONTENT: return "Send Request Content";
			case STEP_RECEIVE_RESPONSE_HEADER: return "Receive Response Header";
			case STEP_RECEIVE_RESPONSE_CONTENT: return "Receive Response Content";
			case STEP_COMPLETED: return "Completed";
			default: return "*** unknown execution step " + executionStep + " ***";
		}
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, FILE_FORMAT_VERSION);
		ObjectTransfer.writeObjectString(dos, protocol);
		ObjectTransfer.writeObjectString(dos, host);
		dos.writeInt(port);
		ObjectTransfer.writeObjectString(dos, requestHeader);
		ObjectTransfer.writeObjectByteArray(dos, requestContent);
		dos.writeInt(requestTimeout);
		dos.writeInt(failureActionType);
		dos.writeInt(status);
		dos.writeInt(statusType);
		dos.writeInt(executionStep);
		dos.writeLong(totalTime);
		dos.writeLong(networkEstablishTime);
		dos.writeLong(requestTransmitTime);
		dos.writeLong(kerberosLoginTime);
		dos.writeLong(kerberosTicketAcquireTime);
		dos.writeBoolean(kerberosTicketReAuthenticationRequired);
		dos.writeBoolean(responseHeader != null);
		if (responseHeader != null)
			responseHeader.writeObject(dos);
		dos.writeBoolean(responseContent != null);
		if (responseContent != null)
			responseContent.writeObject(dos);
	}

	public void readObject(DataInputStream dis) throws IOException {
		ObjectTransfer.readObjectString(dis); // format version
		protocol = ObjectTransfer.readObjectString(dis);
		host = ObjectTransfer.readObjectString(dis);
		port = dis.readInt();
		requestHeader = ObjectTransfer.readObjectString(dis);
		givenRequestHeader = requestHeader;
		requestContent = ObjectTransfer.readObjectByteArray(dis);
		requestTimeout = dis.readInt();
		failureActionType = dis.readInt();
		status = dis.readInt();
		statusType = dis.readInt();
		executionStep = dis.readInt();
		totalTime = dis.readLong();
		networkEstablishTime = dis.readLong();
		requestTransmitTime = dis.readLong();
		kerberosLoginTime = dis.readLong();
		kerberosTicketAcquireTime = dis.readLong();
		kerberosTicketReAuthenticationRequired = dis.readBoolean();
		requestHeaderObject = null;
		if (requestHeader != null)
			requestHeaderObject = new HttpRequestHeader(protocol, host, port, requestHeader);
		responseHeader = null;
		if (dis.readBoolean()) {
			responseHeader = new HttpResponseHeader();
			responseHeader.readObject(dis);
		}
		responseContent = null;
		if (dis.readBoolean()) {
			responseContent = new HttpResponseContent();
			responseContent.readObject(dis);
		}
	}
}
