package syteto.execagent;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ExecAgent -https in its own JVM serves over SSL with the key store that it is started with. */
public class ExecAgentSslSocketConnectionAdapterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Process execAgent;

	@After
	public void stop() throws Exception {
		if (execAgent != null) {
			execAgent.destroy();
			execAgent.waitFor();
		}
	}

	/** Accepts any server certificate: the test reads the one that the exec agent presents. */
	private static final TrustManager TRUST_ANY = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	@Test
	public void httpsExecAgentPresentsTheCertificateOfItsKeyStore() throws Exception {
		File dir = folder.getRoot();
		String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		File keyStore = new File(dir, "agent.p12");
		Process keytool = new ProcessBuilder(bin + "keytool", "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=loopback exec agent", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
			"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
		assertEquals(0, keytool.waitFor());

		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		execAgent = new ProcessBuilder(bin + "java", "-Djavax.net.ssl.keyStore=" + keyStore.getPath(), "-Djavax.net.ssl.keyStorePassword=changeit",
			"-Djavax.net.ssl.keyStoreType=PKCS12", "-cp", System.getProperty("java.class.path"),
			"syteto.execagent.ExecAgent", "-nowelcome", "-https", "" + port, "-jobdir", new File(dir, "jobs").getPath())
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "execagent.log")).start();

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {TRUST_ANY}, null);
		for (int i = 0; ; i++) {
			try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
				socket.setSoTimeout(10000);
				socket.startHandshake();
				X509Certificate certificate = (X509Certificate) socket.getSession().getPeerCertificates()[0];
				assertEquals("CN=loopback exec agent", certificate.getSubjectX500Principal().getName());

				// without -webserver the exec agent serves no local pages
				socket.getOutputStream().write("GET /syteto/femtowebserver/test/Welcome.html HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				socket.getOutputStream().flush();
				String statusLine = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
				assertEquals("HTTP/1.1 404 Not Found", statusLine);
				return;
			}
			catch (java.net.ConnectException e) {
				if (i == 300) throw e;
				Thread.sleep(100);
			}
		}
	}
}
