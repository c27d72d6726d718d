package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

public class HttpTestURLTest {

	private ServerSocket serverSocket;
	private Thread serverThread;
	private final List<Socket> accepted = new ArrayList<Socket>();
	private final List<String> receivedHeaderLines = new ArrayList<String>();
	private HttpServer httpServer;

	/** Serves every request on the accepted connections with the given response; answers nothing if response is null. */
	private int startServer(final String response) throws IOException {
		return startServer(new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1")), response);
	}

	private int startServer(ServerSocket listeningSocket, final String response) {
		serverSocket = listeningSocket;
		serverThread = new Thread() {
			public void run() {
				try {
					while (!serverSocket.isClosed()) {
						final Socket socket = serverSocket.accept();
						synchronized (accepted) {
							accepted.add(socket);
						}
						if (response == null)
							continue; // keep the connection open without answering
						new Thread() {
							public void run() {
								try {
									BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
									OutputStream out = socket.getOutputStream();
									for (int requests = 0; requests < 5; requests++) {
										String line;
										boolean any = false;
										while ((line = in.readLine()) != null && line.length() > 0) {
											any = true;
											synchronized (receivedHeaderLines) {
												receivedHeaderLines.add(line);
											}
										}
										if (!any)
											break;
										out.write(response.getBytes("ISO-8859-1"));
										out.flush();
									}
								} catch (IOException e) {
								}
							}
						}.start();
					}
				} catch (IOException e) {
					// server socket closed
				}
			}
		};
		serverThread.start();
		return serverSocket.getLocalPort();
	}

	@After
	public void stopServer() throws Exception {
		if (httpServer != null)
			httpServer.stop(0);
		if (serverSocket != null)
			serverSocket.close();
		synchronized (accepted) {
			for (Socket socket : accepted)
				socket.close();
		}
		if (serverThread != null)
			serverThread.join(2000);
	}

	@Test
	public void fetchesPageAndReusesKeepAliveConnection() throws Exception {
		int port = startServer("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=ISO-8859-1\r\nX-Test: yes\r\nContent-Length: 12\r\n\r\nhello\r\nworld");
		HttpSocketPool pool = new HttpSocketPool("all", false);
		LogVector log = new LogVector();
		String header = "GET /index.html HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n";
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, header, null, 5, pool, null, log);
		assertEquals(200, url.execute());
		assertEquals(HttpTestURL.STATUS_TYPE_OK, url.getStatusType());
		assertEquals("yes", url.getHeaderField("X-Test"));
		assertEquals("TEXT/HTML", url.getContentType());
		assertEquals("hello\r\nworld", new String(url.getContent(), "ISO-8859-1"));
		assertEquals(2, url.getContentStringVector().size());
		assertEquals("GET http://127.0.0.1:" + port + "/index.html", url.getRequestInfoText());
		assertTrue(url.getNetworkEstablishTime() >= 0);
		assertTrue(url.getTotalTime() >= 0);
		assertTrue(log.getLog().size() > 0);

		// the second call runs on the kept-alive connection
		HttpTestURL second = new HttpTestURL("http", "127.0.0.1", port, header, null, 5, pool, null, null);
		assertEquals(200, second.execute());
		assertEquals(1, pool.getCreateCount());
		assertEquals(1, pool.getReuseCount());
		assertEquals(-1, second.getNetworkEstablishTime());
	}

	@Test
	public void sendsCookieThatServerHasSet() throws Exception {
		int port = startServer("HTTP/1.1 200 OK\r\nSet-Cookie: session=abc123; Path=/\r\nContent-Length: 0\r\n\r\n");
		CookieHandler cookieHandler = new CookieHandler();
		String header = "GET /login HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
		assertEquals(200, new HttpTestURL("http", "127.0.0.1", port, header, null, 5, null, cookieHandler, null).execute());
		HttpTestURL second = new HttpTestURL("http", "127.0.0.1", port, header, null, 5, null, cookieHandler, null);
		assertEquals(200, second.execute());
		synchronized (receivedHeaderLines) {
			assertTrue(receivedHeaderLines.contains("Cookie: session=abc123"));
		}
		assertTrue(new String(second.getRequestHeader(), "ISO-8859-1").contains("Cookie: session=abc123\r\n\r\n"));
	}

	@Test
	public void resumesSslSessionsFromSessionCache() throws Exception {
		File keyStoreFile = File.createTempFile("server", ".p12");
		keyStoreFile.delete();
		try {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-keystore",
					keyStoreFile.getPath(), "-storepass", "secret", "-dname", "CN=localhost", "-validity", "1").redirectErrorStream(true).start();
			assertEquals(0, process.waitFor());
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(keyStoreFile);
			keyStore.load(in, "secret".toCharArray());
			in.close();
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, "secret".toCharArray());
			SSLContext serverContext = SSLContext.getInstance("TLS");
			serverContext.init(keyManagerFactory.getKeyManagers(), null, null);
			int port = startServer(serverContext.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getByName("127.0.0.1")),
					"HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok");

			SSLSessionCacheStatistic statistic = new SSLSessionCacheStatistic();
			HttpSocketPool pool = new HttpSocketPool("all", SSLInit.getNewSslSessionCache(300), statistic, false);
			for (int a = 0; a < 2; a++) {
				HttpTestURL url = new HttpTestURL("https", "127.0.0.1", port, "GET / HTTP/1.0\r\n\r\n", null, 5, pool, null, null);
				assertEquals(200, url.execute());
				assertEquals("ok", new String(url.getContent(), "ISO-8859-1"));
			}
			assertEquals(2, pool.getCreateCount());
			assertEquals(1, statistic.getNewSSLSessionCount());
			assertEquals(1, statistic.getReusedSSLSessionCount());
		} finally {
			keyStoreFile.delete();
		}
	}

	@Test
	public void reportsErrorStatusCodeOfServer() throws Exception {
		int port = startServer("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, "GET /missing HTTP/1.0\r\n\r\n", null, 5, null, null, null);
		assertEquals(404, url.execute());
		// the response arrived: judging its status is left to the load test program
		assertEquals(HttpTestURL.STATUS_TYPE_OK, url.getStatusType());
		url.setStatusType(HttpTestURL.STATUS_TYPE_HTTP_STATUS);
		assertEquals("HTTP Status Code 404 Not Found", url.getErrorTypeString(null));
	}

	@Test
	public void timesOutWhenServerDoesNotAnswer() throws Exception {
		int port = startServer(null);
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, "GET / HTTP/1.0\r\n\r\n", null, 1, null, null, null);
		long start = System.currentTimeMillis();
		assertEquals(-2, url.execute());
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(HttpTestURL.STATUS_TYPE_HTTP_STATUS, url.getStatusType());
		assertEquals(HttpTestURL.STEP_RECEIVE_RESPONSE_HEADER, url.getExecutionStep());
		assertNull(url.getHeader());
	}

	@Test
	public void refusedConnection() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, "GET / HTTP/1.0\r\n\r\n", null, 1, null, null, null);
		assertEquals(-9, url.execute());
		assertEquals("Connection Refused", url.getErrorTypeString(null));
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1")))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static String param(String field, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"?([^\",]*)").matcher(field);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void answersDigestChallenge() throws Exception {
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpServer.createContext("/", exchange -> {
			String field = exchange.getRequestHeaders().getFirst("Authorization");
			boolean valid = false;
			try {
				valid = field != null && param(field, "response").equals(md5(md5("u:r:secret") + ":n1:" + param(field, "nc") + ":" + param(field, "cnonce") + ":auth:"
						+ md5(exchange.getRequestMethod() + ":" + param(field, "uri"))));
			} catch (Exception e) {
			}
			if (!valid)
				exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r\", nonce=\"n1\", qop=\"auth\"");
			exchange.sendResponseHeaders(valid ? 200 : 401, -1);
			exchange.close();
		});
		httpServer.start();
		int port = httpServer.getAddress().getPort();
		String header = "GET /secret.html?a=1 HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n";
		for (String password : new String[] {"secret", "wrong"}) {
			HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, header, null, 5, new HttpSocketPool("all", false), null, null);
			url.setDigestAuthentication(new DigestAuthContext("u", password));
			assertEquals(password, password.equals("secret") ? 200 : 401, url.execute());
		}
	}

	@Test
	public void goesThroughProxyAndKeepsWebDavLockToken() throws Exception {
		int proxyPort = startServer("HTTP/1.1 200 OK\r\nLock-Token: <opaquelocktoken:1>\r\nContent-Length: 0\r\n\r\n");
		NextProxyConfig proxy = new NextProxyConfig(true, false, "127.0.0.1", proxyPort, "127.0.0.1", proxyPort, null, "");
		proxy.setAuthUsername("pu");
		proxy.setAuthPassword("pp");
		WebDavLockTokenTable locks = new WebDavLockTokenTable();
		for (String method : new String[] {"LOCK", "UNLOCK"}) {
			HttpTestURL url = new HttpTestURL("http", "dav.invalid", 80, method + " /a.txt HTTP/1.1\r\nHost: dav.invalid\r\nLock-Token: <recorded>\r\n\r\n", null, 5, null, null, null);
			url.setProxy(proxy);
			url.setWebDavLockTokenTable(locks);
			assertEquals(200, url.execute());
		}
		synchronized (receivedHeaderLines) {
			assertTrue(receivedHeaderLines.toString(), receivedHeaderLines.contains("LOCK http://dav.invalid:80/a.txt HTTP/1.1"));
			assertTrue(receivedHeaderLines.contains("Proxy-Authorization: Basic cHU6cHA="));
			assertTrue(receivedHeaderLines.contains("Lock-Token: <opaquelocktoken:1>"));
		}
		assertEquals(0, locks.getLockedUrls().length);
	}

	@Test
	public void readsRedirectLocationAndTrimmedLines() throws Exception {
		int port = startServer("HTTP/1.0 302 Found\r\nLocation: http://127.0.0.1/shop;jsessionid=AB12?id=7&x=1\r\nContent-Length: 13\r\n\r\n  a \r\n\r\n  \r\nb");
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, "GET / HTTP/1.0\r\n\r\n", null, 5, null, null, null);
		assertEquals(302, url.execute());
		assertEquals("7", url.getRedirectLocation().getParameter("id"));
		assertNull(url.getRedirectLocation().getParameter("missing"));
		assertEquals("AB12", url.getRedirectLocation().getRewriteParameterValue());
		assertEquals("[a, , b]", url.getTrimmedContentStringVector().toString());
		assertTrue(url.getShortResultText(), url.getShortResultText().startsWith("302 Found"));
	}
}
