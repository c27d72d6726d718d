package syteto.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;

/**
 * Keeps open HTTP and HTTPS connections per target host, port and protocol, so that keep-alive connections are used again.
 * It counts new and reused connections for the test statistic. Server certificates are accepted without checking, as a
 * load test or a recording proxy must talk to any test server. An SSL session cache (SSLInit.getNewSslSessionCache())
 * lets new connections resume earlier SSL sessions.
 */
public class HttpSocketPool {

	private String sslProtocolVersion;
	private SSLContext sharedSslContext; // the session cache, or null: every connection negotiates a new session
	private SSLSessionCacheStatistic sslSessionCacheStatistic = null;
	private boolean applyCompatibilityBugfix;
	private KeyManager[] clientKeyManagers = null;
	private HashMap<String, LinkedList<HttpSocketPoolItem>> idleSockets = new HashMap<String, LinkedList<HttpSocketPoolItem>>();
	private int createCount = 0;
	private int reuseCount = 0;
	private LogVectorInterface log = null; // gets the events of the pool, or null
	private boolean sslLog = false;
	private long downlinkBandwidth = 0; // kilobits per second of each connection, 0 = unlimited
	private long uplinkBandwidth = 0;
	private String clientIpAddress = null; // local address of the connections, null = any

	// sslProtocolVersion: "all", "TLS", "v3" or "v2"; applyCompatibilityBugfix: send no server name indication, for
	// servers that fail on it
	public HttpSocketPool(String sslProtocolVersion, boolean applyCompatibilityBugfix) {
		this(sslProtocolVersion, null, null, applyCompatibilityBugfix);
	}

	public HttpSocketPool(String sslProtocolVersion, Object sslSessionCache, boolean applyCompatibilityBugfix) {
		this(sslProtocolVersion, sslSessionCache, null, applyCompatibilityBugfix);
	}

	public HttpSocketPool(String sslProtocolVersion, Object sslSessionCache, SSLSessionCacheStatistic sslSessionCacheStatistic, boolean applyCompatibilityBugfix) {
		this.sslProtocolVersion = sslProtocolVersion;
		this.sharedSslContext = (SSLContext) sslSessionCache;
		this.sslSessionCacheStatistic = sslSessionCacheStatistic;
		this.applyCompatibilityBugfix = applyCompatibilityBugfix;
	}

	static TrustManager[] getTrustAllManagers() {
		return new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
	}

	// the SSL client certificate that is shown to servers that ask for one; the key is used as it is, so a key that
	// stays on a PKCS#11 token signs there
	public synchronized void setClientCredentials(final X509Certificate[] certificateChain, final PrivateKey privateKey) {
		clientKeyManagers = new KeyManager[] { new X509ExtendedKeyManager() {
			public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
				return Arrays.asList(keyTypes).contains(privateKey.getAlgorithm()) ? "client" : null;
			}

			public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
				return chooseClientAlias(keyTypes, issuers, null);
			}

			public String[] getClientAliases(String keyType, Principal[] issuers) {
				return keyType.equals(privateKey.getAlgorithm()) ? new String[] { "client" } : null;
			}

			public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
				return null;
			}

			public String[] getServerAliases(String keyType, Principal[] issuers) {
				return null;
			}

			public X509Certificate[] getCertificateChain(String alias) {
				return certificateChain;
			}

			public PrivateKey getPrivateKey(String alias) {
				return privateKey;
			}
		} };
		applyClientCredentials();
	}

	// the active item of the container is the SSL client certificate; without one there is none
	public synchronized void setPKCS12Container(PKCS12Container container) {
		PKCS12ContainerItem item = (container == null) ? null : container.getActiveItem();
		if (item == null) {
			clearAllClientCredentials();
			return;
		}
		try {
			KeyStore keyStore = item.getKeyStore();
			for (String alias : java.util.Collections.list(keyStore.aliases())) {
				if (keyStore.isKeyEntry(alias)) {
					Certificate[] chain = keyStore.getCertificateChain(alias);
					setClientCredentials(Arrays.copyOf(chain, chain.length, X509Certificate[].class),
							(PrivateKey) keyStore.getKey(alias, item.getPassword().toCharArray()));
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("unable to set SSL client credentials: " + e);
		}
		clearAllClientCredentials();
	}

	public synchronized void clearAllClientCredentials() {
		clientKeyManagers = null;
		applyClientCredentials();
	}

	// a shared session cache must be set up again so that it uses the changed client credentials
	private void applyClientCredentials() {
		if (sharedSslContext == null)
			return;
		try {
			int timeout = sharedSslContext.getClientSessionContext().getSessionTimeout();
			sharedSslContext = SSLContext.getInstance("TLS");
			sharedSslContext.init(clientKeyManagers, getTrustAllManagers(), null);
			sharedSslContext.getClientSessionContext().setSessionTimeout(timeout);
		} catch (Exception e) {
			throw new RuntimeException("unable to set up SSL context: " + e);
		}
	}

	// the events of the pool (new, reused and closed connections) go into the log of the user
	public void setlogVectorObject(Object logVectorObject) {
		log = (LogVectorInterface) logVectorObject;
	}

	// also log the protocol, cipher suite and session of each SSL handshake
	public void enableSslLog() {
		sslLog = true;
	}

	public void setDownlinkBandwidth(long kbps) {
		downlinkBandwidth = kbps;
	}

	public void setUplinkBandwidth(long kbps) {
		uplinkBandwidth = kbps;
	}

	// the local ip address from which the connections are opened (a multihomed client)
	public void setClientIpAddress(String clientIpAddress) {
		this.clientIpAddress = clientIpAddress;
	}

	private void log(String text) {
		if (log != null)
			log.log(text);
	}

	// closes the idle connections
	public void closePool() {
		LinkedList<HttpSocketPoolItem> items = new LinkedList<HttpSocketPoolItem>();
		synchronized (this) {
			for (LinkedList<HttpSocketPoolItem> list : idleSockets.values())
				items.addAll(list);
			idleSockets.clear();
		}
		for (HttpSocketPoolItem item : items) {
			log("*** socket pool: close " + item.getPoolKey());
			item.close();
		}
	}

	private static String poolKey(String host, int port, boolean ssl) {
		return (ssl ? "https://" : "http://") + host.toLowerCase() + ":" + port;
	}

	// returns an idle connection to the target, or opens a new one if there is none
	public HttpSocketPoolItem getSocketFromPool(String host, int port, boolean ssl, NextProxyConfig nextProxyConfig) throws IOException {
		String key = poolKey(host, port, ssl);
		synchronized (this) {
			LinkedList<HttpSocketPoolItem> list = idleSockets.get(key);
			while (list != null && !list.isEmpty()) {
				HttpSocketPoolItem item = list.removeFirst();
				if (item.getSocket().isClosed() || item.getSocket().isInputShutdown() || item.getSocket().isOutputShutdown())
					continue;
				item.incrementReuseCount();
				reuseCount++;
				log("*** socket pool: reuse " + key + " (" + item.getReuseCount() + ". reuse)");
				return item;
			}
		}
		return getNewSocket(host, port, ssl, nextProxyConfig);
	}

	public HttpSocketPoolItem getNewSocket(String host, int port, boolean ssl, NextProxyConfig nextProxyConfig) throws IOException {
		return getNewSocket(host, port, ssl, nextProxyConfig, 1);
	}

	// opens a new connection; connectAttempts: how often to try before the last failure is thrown
	public HttpSocketPoolItem getNewSocket(String host, int port, boolean ssl, NextProxyConfig nextProxyConfig, int connectAttempts) throws IOException {
		IOException lastException = null;
		for (int attempt = 0; attempt < Math.max(1, connectAttempts); attempt++) {
			try {
				long startTime = System.currentTimeMillis();
				Socket socket = connect(host, port, ssl, nextProxyConfig);
				HttpSocketPoolItem item = new HttpSocketPoolItem(poolKey(host, port, ssl), socket, System.currentTimeMillis() - startTime, downlinkBandwidth, uplinkBandwidth);
				log("*** socket pool: new " + item.getPoolKey() + " (" + item.getNetworkEstablishTime() + " ms)");
				synchronized (this) {
					createCount++;
				}
				return item;
			} catch (IOException e) {
				log("*** socket pool: connect to " + poolKey(host, port, ssl) + " failed: " + e);
				lastException = e;
			}
		}
		throw lastException;
	}

	private Socket connect(String host, int port, boolean ssl, NextProxyConfig nextProxyConfig) throws IOException {
		boolean useProxy = nextProxyConfig != null && nextProxyConfig.isActive() && !nextProxyConfig.isNoNextProxy(host);
		// without an HTTPS next proxy, SSL goes direct
		if (useProxy && ssl && (nextProxyConfig.getHttpsHost().length() <= 0 || nextProxyConfig.getHttpsPort() < 0 || nextProxyConfig.getHttpsPort() > 65535))
			useProxy = false;
		Socket socket;
		if (!useProxy)
			socket = newSocket(host, port);
		else if (!ssl) // the request line of the caller holds the absolute url
			return newSocket(nextProxyConfig.getHttpHost(), nextProxyConfig.getHttpPort());
		else {
			socket = newSocket(nextProxyConfig.getHttpsHost(), nextProxyConfig.getHttpsPort());
			openTunnel(socket, host, port, nextProxyConfig);
		}
		if (!ssl)
			return socket;
		return startSsl(socket, host, port);
	}

	private Socket newSocket(String host, int port) throws IOException {
		if (clientIpAddress == null)
			return new Socket(host, port);
		return new Socket(host, port, java.net.InetAddress.getByName(clientIpAddress), 0);
	}

	// asks the proxy to open a tunnel to the target with CONNECT
	private static void openTunnel(Socket socket, String host, int port, NextProxyConfig nextProxyConfig) throws IOException {
		StringBuffer request = new StringBuffer(128);
		request.append("CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
		if (nextProxyConfig.getAuthUsername() != null && nextProxyConfig.getAuthUsername().length() > 0) {
			String credentials = nextProxyConfig.getAuthUsername() + ":" + (nextProxyConfig.getAuthPassword() == null ? "" : nextProxyConfig.getAuthPassword());
			request.append("Proxy-Authorization: Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("ISO-8859-1")) + "\r\n");
		}
		request.append("\r\n");
		OutputStream os = socket.getOutputStream();
		os.write(request.toString().getBytes("ISO-8859-1"));
		os.flush();
		// read the response header byte by byte, so that no byte of the tunnel is consumed
		InputStream is = socket.getInputStream();
		StringBuffer header = new StringBuffer(128);
		while (!header.toString().endsWith("\r\n\r\n") && !header.toString().endsWith("\n\n")) {
			int b = is.read();
			if (b == -1) {
				socket.close();
				throw new IOException("proxy closed the connection during CONNECT to " + host + ":" + port);
			}
			header.append((char) b);
		}
		String[] statusLine = header.toString().split("\\s+");
		if (statusLine.length < 2 || !statusLine[1].equals("200")) {
			socket.close();
			throw new IOException("proxy refused CONNECT to " + host + ":" + port + ": " + header.toString().trim());
		}
	}

	private Socket startSsl(Socket plainSocket, String host, int port) throws IOException {
		SSLContext sslContext;
		synchronized (this) {
			sslContext = sharedSslContext;
		}
		try {
			if (sslContext == null) {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(clientKeyManagers, getTrustAllManagers(), null);
			}
		} catch (Exception e) {
			throw new IOException("unable to set up SSL: " + e);
		}
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(plainSocket, host, port, true);
		String[] protocols = null;
		if ("v3".equalsIgnoreCase(sslProtocolVersion))
			protocols = new String[] { "SSLv3" };
		else if ("v2".equalsIgnoreCase(sslProtocolVersion))
			protocols = new String[] { "SSLv2Hello", "SSLv3" };
		else if ("TLS".equalsIgnoreCase(sslProtocolVersion))
			protocols = new String[] { "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
		if (protocols != null) {
			// only the protocols that this JVM supports can be enabled
			LinkedList<String> enabled = new LinkedList<String>();
			for (String protocol : protocols)
				if (Arrays.asList(sslSocket.getSupportedProtocols()).contains(protocol))
					enabled.add(protocol);
			if (enabled.isEmpty()) {
				sslSocket.close();
				throw new IOException("SSL protocol version " + sslProtocolVersion + " is not supported by this Java VM");
			}
			sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
		}
		if (applyCompatibilityBugfix) {
			SSLParameters sslParameters = sslSocket.getSSLParameters();
			sslParameters.setServerNames(new LinkedList<SNIServerName>());
			sslSocket.setSSLParameters(sslParameters);
		}
		try {
			sslSocket.startHandshake();
		} catch (IOException e) {
			sslSocket.close();
			throw e;
		}
		if (sslSessionCacheStatistic != null)
			sslSessionCacheStatistic.addSession(sslSocket.getSession());
		if (sslLog)
			log("*** ssl: " + host + ":" + port + " " + sslSocket.getSession().getProtocol() + " " + sslSocket.getSession().getCipherSuite()
					+ " session created " + new java.util.Date(sslSocket.getSession().getCreationTime()));
		return sslSocket;
	}

	// closeSocket: true closes the connection, false keeps it open for the next request to the same target
	public void returnSocketToPool(HttpSocketPoolItem item, boolean closeSocket) {
		if (item == null)
			return;
		if (closeSocket) {
			item.close();
			return;
		}
		synchronized (this) {
			LinkedList<HttpSocketPoolItem> list = idleSockets.get(item.getPoolKey());
			if (list == null) {
				list = new LinkedList<HttpSocketPoolItem>();
				idleSockets.put(item.getPoolKey(), list);
			}
			list.addLast(item);
		}
	}

	// the last reused connection had been closed by the server: it does not count as reused
	public synchronized void markFailedReuse() {
		if (reuseCount > 0)
			reuseCount--;
	}

	public synchronized int getCreateCount() {
		return createCount;
	}

	public synchronized int getReuseCount() {
		return reuseCount;
	}
}
