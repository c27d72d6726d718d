package syteto.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import syteto.execagent.ExecAgentFailureInfoList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentTicketManager;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionHandler;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.DisplayListCache;

/**
 * A session of two pages (the second in an inner loop) against a loopback web server: the
 * generator writes the load test program, the JDK compiles it against the product's classes, and it runs a few loops with a few
 * users, its licence registered at an exec agent on loopback.
 */
public class CreateLoadtestProgramTest {

	private static final int USERS = 2;
	private static final int LOOPS = 3;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private Process execAgent;
	private Key savedKey;
	private volatile boolean page2Fails = false;

	@After
	public void stop() throws Exception {
		if (server != null)
			server.stop(0);
		if (execAgent != null) {
			execAgent.destroy();
			execAgent.waitFor();
		}
		ProxySnifferSettings.key = savedKey;
	}

	private static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	private static void awaitPort(int port) throws Exception {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			}
			catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("nothing listens on port " + port);
	}

	/** a recorded GET of the page and its 200 response with the text */
	private static ProxyDataRecord recordedPage(int port, String path, String text) {
		String url = "http://127.0.0.1:" + port + path;
		Vector<String> requestHeader = new Vector<String>(Arrays.asList("GET " + url + " HTTP/1.1", "Host: 127.0.0.1:" + port, "User-Agent: probe/1.0"));
		ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, requestHeader, null, System.currentTimeMillis(), 1, 1));
		byte[] content = ("<html><head><title>" + text + "</title></head><body>" + text + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
		Vector<String> responseHeader = new Vector<String>(Arrays.asList("HTTP/1.1 200 OK", "Content-Type: text/html", "Content-Length: " + content.length));
		record.setHttpResponse(new HttpResponse(responseHeader, content, 1, 1, 1, 4));
		return record;
	}

	private static List<String> command(String... args) {
		String javaCommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<String>(Arrays.asList(javaCommand, "-cp", System.getProperty("java.class.path") + File.pathSeparator + "."));
		command.addAll(Arrays.asList(args));
		return command;
	}

	/** runs the program for LOOPS loops of the users; returns what it printed and its exit value */
	private static String runProgram(File dir, int agentPort, int users, File resultFile) throws Exception {
		return awaitProgram(dir, startProgram(dir, agentPort, users, resultFile, "-maxloops", "" + LOOPS));
	}

	private static Process startProgram(File dir, int agentPort, int users, File resultFile, String... more) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("TwoPages", "-u", "" + users, "-d", "0", "-t", "10",
			"-sdelay", "0", "-nolog", "-res", resultFile.getPath(), "-execAgentHost", "127.0.0.1", "-execAgentPort", "" + agentPort));
		args.addAll(Arrays.asList(more));
		ProcessBuilder program = new ProcessBuilder(command(args.toArray(new String[0])));
		program.directory(dir);
		program.redirectErrorStream(true);
		File output = new File(dir, "output.txt");
		program.redirectOutput(output);
		return program.start();
	}

	private static String awaitProgram(File dir, Process run) throws Exception {
		File output = new File(dir, "output.txt");
		if (!run.waitFor(120, TimeUnit.SECONDS)) {
			run.destroyForcibly();
			run.waitFor();
		}
		return new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1) + "\nexit value " + run.exitValue();
	}

	@Test
	public void generatedProgramRunsTheRecordedPagesAndWritesItsLoops() throws Exception {
		final AtomicInteger page1Calls = new AtomicInteger();
		final AtomicInteger page2Calls = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (final String page : new String[] {"/page1.html", "/page2.html"}) {
			server.createContext(page, exchange -> {
				(page.equals("/page1.html") ? page1Calls : page2Calls).incrementAndGet();
				if (page2Fails && page.equals("/page2.html")) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				String text = page.equals("/page1.html") ? "first" : "second";
				byte[] body = ("<html><head><title>" + text + "</title></head><body>" + text + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
				exchange.getResponseHeaders().add("Content-Type", "text/html");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		int webPort = server.getAddress().getPort();

		// the recording: two pages of one url each
		DisplayListCache cache = new DisplayListCache();
		cache.add(new ProxyDataRecord(new HttpPageBreak("first page", 0, null, 0)), 0, -1);
		cache.add(recordedPage(webPort, "/page1.html", "first"), 1, -1);
		// the second page runs twice per loop (an inner loop)
		HttpPageBreak secondPage = new HttpPageBreak("second page", 0, null, 0);
		ProxyDataRecord secondPageRecord = new ProxyDataRecord(secondPage);
		secondPage.setPageBreakActionHandler(new PageBreakActionHandler());
		secondPage.getPageBreakActionHandler().addPageBreakAction(new PageBreakActionInnerLoop("twice", secondPageRecord.getId(), secondPageRecord.getId(), 2, 1));
		cache.add(secondPageRecord, 2, -1);
		cache.add(recordedPage(webPort, "/page2.html", "second"), 3, -1);

		savedKey = ProxySnifferSettings.key;
		ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
		StringWriter source = new StringWriter();
		CreateLoadtestProgram generator = new CreateLoadtestProgram(null, CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, "TwoPages.prxdat");
		generator.write(cache, null, new ProxySnifferVarSourceHandler(), new ProxySnifferVarHandler(), new PrintWriter(source));

		File dir = folder.newFolder("program");
		File sourceFile = new File(dir, "TwoPages.java");
		Files.write(sourceFile.toPath(), source.toString().getBytes(StandardCharsets.UTF_8));
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-encoding", "UTF-8",
			"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), sourceFile.getPath());
		assertEquals("the generated program does not compile", 0, rc);

		// the licence: an exec agent on loopback, which the program asks for its users
		int agentPort = freePort();
		File agentDir = folder.newFolder("agent");
		ProcessBuilder agent = new ProcessBuilder(command("syteto.execagent.ExecAgent", "-nowelcome", "-bind", "127.0.0.1",
			"-jobdir", new File(agentDir, "jobs").getPath(), "-plain", "" + agentPort));
		agent.directory(agentDir);
		agent.redirectErrorStream(true);
		agent.redirectOutput(new File(agentDir, "execagent.log"));
		execAgent = agent.start();
		awaitPort(agentPort);

		// more users than the exec agent grants (it has no ticket): the program ends before a request
		String printed = runProgram(dir, agentPort, ExecAgentTicketManager.V + 1, new File(dir, "refused.prxres"));
		assertTrue(printed, printed.contains("no licence"));
		assertEquals(0, page1Calls.get());

		File resultFile = new File(dir, "result.prxres");
		printed = runProgram(dir, agentPort, USERS, resultFile);
		assertTrue(printed, printed.contains("exit value 0"));

		assertEquals(USERS * LOOPS, page1Calls.get());
		assertEquals(USERS * LOOPS * 2, page2Calls.get());
		PerformanceData result = new PerformanceData();
		result.readObjectFromFile(resultFile.getPath());
		assertEquals(printed, USERS * LOOPS, result.getPassedLoops());
		assertEquals(0, result.getFailedLoops());

		// started as the exec agent starts it (-remotePort) with unlimited loops, while the second page fails: the
		// agent reads the live data records and errors, then aborts the test
		page2Fails = true;
		int remotePort = freePort();
		Process run = startProgram(dir, agentPort, USERS, new File(dir, "remote.prxres"), "-remotePort", "" + remotePort);
		awaitPort(remotePort);
		ExecAgentFailureInfoList errors = null;
		for (int i = 0; i < 100 && (errors == null || errors.getEntries().length == 0); i++) {
			Thread.sleep(100);
			errors = new ExecAgentFailureInfoList();
			errors.readObject(remote(remotePort, 61, 5, -1, true, true));
		}
		ExecAgentFailureInfoListEntry error = errors.getEntries()[0];
		assertEquals(404, error.getHttpTestURL().getStatus());
		assertEquals("Page #2: second page", error.getPageInfoTextOfUrl());
		DataInputStream records = remote(remotePort, 4, false, false, false, false);
		assertEquals(4, records.readInt()); // two pages and their urls
		PerformanceDataRecord record = new PerformanceDataRecord();
		for (int i = 0; i <= error.getDataRecordIndex(); i++)
			record.readObject(records, false, false, false, false, "V4.6-Z");
		assertTrue(record.getFailedCount() > 0);
		DataInputStream pageOfUrl = remote(remotePort, 41, error.getDataRecordIndex());
		assertEquals("Page #2: second page", ObjectTransfer.readObjectString(pageOfUrl));
		remote(remotePort, 2).read();
		for (int i = 0; i < 100 && remote(remotePort, 3).readBoolean(); i++)
			Thread.sleep(100);
		// the program writes its result, then lingers 10 seconds before it exits
		File output = new File(dir, "output.txt");
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1).contains("aborted by remote command"); i++)
			Thread.sleep(100);
		run.destroy();
		run.waitFor();
		result = new PerformanceData();
		result.readObjectFromFile(new File(dir, "remote.prxres").getPath());
		assertTrue(result.getFailedLoops() > 0);
	}

	/** sends the command with its arguments to the program's remote port; returns its answer */
	private static DataInputStream remote(int port, int command, Object... args) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(command);
		for (Object arg : args) {
			if (arg instanceof Boolean)
				out.writeBoolean((Boolean) arg);
			else
				out.writeInt((Integer) arg);
		}
		out.flush();
		byte[] answer = socket.getInputStream().readAllBytes();
		socket.close();
		return new DataInputStream(new ByteArrayInputStream(answer));
	}
}
