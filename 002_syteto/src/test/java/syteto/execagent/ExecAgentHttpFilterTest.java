package syteto.execagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Base64Encoder;

/** The filters that ExecAgent puts in front of its http(s) server, on a loopback Httpd. */
public class ExecAgentHttpFilterTest {

	/** Test weblet in the exec agent's package: answers "ok". */
	public static class OkWeblet implements HttpdWebletInterface {
		public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
			response.print("ok");
		}
	}

	private static final String WEBLET = "/syteto/execagent/ExecAgentHttpFilterTest$OkWeblet";

	private Httpd httpd;
	private int port;

	@Before
	public void startServer() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Httpd.setLogStream(null);
		httpd = new Httpd();
		httpd.setServerName("127.0.0.1");
		httpd.setBindAddress("127.0.0.1");
		httpd.setServerPort(port);
		httpd.setRequestTimeout(10);
		httpd.addFilter("syteto.execagent.ExecAgentHttpCallFilter");
		httpd.setDaemon(true);
		httpd.start();
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			}
			catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		httpd.interrupt();
		httpd.join(5000);
		Httpd.setLogStream(System.out);
	}

	/** Returns the status line and the body of a GET (HTTP/1.0, so the server closes). */
	private String get(String path, String userAndPassword) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(10000);
			String request = "GET " + path + " HTTP/1.0\r\n";
			if (userAndPassword != null) request += "Authorization: Basic " + Base64Encoder.encode(userAndPassword) + "\r\n";
			OutputStream out = socket.getOutputStream();
			out.write((request + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			in.transferTo(response);
			String text = response.toString(StandardCharsets.ISO_8859_1);
			return text.substring(0, text.indexOf("\r\n")) + " | " + text.substring(text.indexOf("\r\n\r\n") + 4);
		}
	}

	/** Without -webserver only the exec agent's weblets are served, and -auth asks for user and password. */
	@Test
	public void servesOnlyExecAgentWebletsToAuthorizedUsers() throws Exception {
		httpd.addFilter("syteto.execagent.ExecAgentHttpAccessFilter", new String[] {"user", "secret"});

		assertTrue(get(WEBLET, null).startsWith("HTTP/1.1 401 "));
		assertTrue(get(WEBLET, "user:wrong").startsWith("HTTP/1.1 401 "));
		assertEquals("HTTP/1.1 200 OK | ok", get(WEBLET, "user:secret"));

		// a page that the server would serve from the class path
		assertTrue(get("/syteto/femtowebserver/test/Welcome.html", "user:secret").startsWith("HTTP/1.1 404 "));
	}

	/** -restrict lets only the listed addresses in. */
	@Test
	public void refusesAddressesNotListed() throws Exception {
		httpd.addFilter("syteto.execagent.ExecAgentHttpAccessFilter", new String[] {"", "", "10.11.12.13"});
		assertTrue(get(WEBLET, null).startsWith("HTTP/1.1 403 "));

		httpd.removeFilter("syteto.execagent.ExecAgentHttpAccessFilter");
		httpd.addFilter("syteto.execagent.ExecAgentHttpAccessFilter", new String[] {"", "", "10.11.12.13", "127.0.0.1"});
		assertEquals("HTTP/1.1 200 OK | ok", get(WEBLET, null));
	}
}
