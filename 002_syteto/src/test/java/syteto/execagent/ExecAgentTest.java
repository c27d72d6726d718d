package syteto.execagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;

/**
 * Starts the exec agent (its own JVM) on a loopback port, transfers a small load-test program
 * with ExecAgentNetCmd, starts it as a job and reads back its state and its live performance data.
 */
public class ExecAgentTest {

	/**
	 * The load-test program: takes the licence for its users (-u) from the exec agent as generated
	 * programs do (HttpLoadTest.initRemote, without -remotePort, which the program answers itself),
	 * counts one passed loop per user and answers the exec agent's request for its performance
	 * data on the port the exec agent gives it (-remotePort).
	 */
	private static final String PROGRAM =
		"import java.io.*;\n"
		+ "import java.net.*;\n"
		+ "public class AgentProbe {\n"
		+ "  public static void main(String[] args) throws Exception {\n"
		+ "    int users = 0, port = -1;\n"
		+ "    for (int i = 0; i < args.length - 1; i++) {\n"
		+ "      if (args[i].equals(\"-u\")) users = Integer.parseInt(args[i + 1]);\n"
		+ "      if (args[i].equals(\"-remotePort\")) port = Integer.parseInt(args[i + 1]);\n"
		+ "    }\n"
		+ "    syteto.utils.HttpLoadTest.initRemote(String.join(\" \", args).replace(\"-remotePort\", \"-ownPort\").split(\" \"), new Object[users], new boolean[users], null);\n"
		+ "    syteto.utils.PerformanceData data = new syteto.utils.PerformanceData(1, 0, users, 10, 1, \"HTTP/1.1\", 0, 30, 1);\n"
		+ "    data.setStartDate();\n"
		+ "    for (int i = 0; i < users; i++) data.addPassedLoop();\n"
		+ "    ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(\"127.0.0.1\"));\n"
		+ "    server.setSoTimeout(60000);\n"
		+ "    Socket s = server.accept();\n"
		+ "    DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));\n"
		+ "    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));\n"
		+ "    if (in.readInt() == 1) {\n"
		+ "      in.readBoolean();\n"
		+ "      new syteto.execagent.ExecAgentPerformanceData(data, users, users, 0, -1, 0f, 0, 0, 0, true).writeObject(out);\n"
		+ "    }\n"
		+ "    out.close();\n"
		+ "    s.close();\n"
		+ "    server.close();\n"
		+ "  }\n"
		+ "}\n";

	/** A key text built for the test (free edition). */
	private static final String TEST_KEY = "FNAL-0000-4600-0000-0000";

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

	private byte[] compileProgram() throws Exception {
		File dir = folder.newFolder("program");
		File source = new File(dir, "AgentProbe.java");
		Files.write(source.toPath(), PROGRAM.getBytes(StandardCharsets.ISO_8859_1));
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
			"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), source.getPath());
		assertEquals(0, rc);
		return Files.readAllBytes(new File(dir, "AgentProbe.class").toPath());
	}

	@Test
	public void helpOptionPrintsTheOptions() {
		PrintStream old = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			ExecAgent.main(new String[] {"-nowelcome", "-help"});
		}
		finally {
			System.setOut(old);
		}
		String help = captured.toString();
		assertTrue(help, help.contains("-jobdir"));
		assertTrue(help, help.contains("-plain"));
		assertTrue(help, help.contains("(default = " + new File(System.getProperty("java.io.tmpdir"), "PrxExecAgentJobs").getPath() + ")"));
	}

	/** Starts the exec agent in its own JVM and directory, on the product's class path as the README does. */
	private void startExecAgent(String... options) throws Exception {
		File dir = folder.newFolder("agent");
		String javaCommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<String>(Arrays.asList(javaCommand, "-cp",
			System.getProperty("java.class.path"), "syteto.execagent.ExecAgent", "-nowelcome",
			"-bind", "127.0.0.1", "-jobdir", new File(dir, "jobs").getPath()));
		command.addAll(Arrays.asList(options));
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.directory(dir);
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(dir, "execagent.log"));
		execAgent = builder.start();
	}

	@Test
	public void answersOverHttpOnlyWithItsUsernameAndPassword() throws Exception {
		int port = freePort();
		startExecAgent("-http", "" + port, "-auth", Base64Encoder.encode("user:secret"));
		awaitPort(port);
		assertEquals("V4.6-Z", new ExecAgentNetCmd(new ExecAgentConnectDataItem("http", "127.0.0.1", port, 2, "user", "secret")).getProxySnifferVersion());
		ExecAgentNetCmd wrong = new ExecAgentNetCmd(new ExecAgentConnectDataItem("http", "127.0.0.1", port, 2, "user", "wrong"));
		try {
			wrong.getProxySnifferVersion();
			fail("a wrong password was accepted");
		}
		catch (IOException expected) {
			assertTrue(wrong.getFailureException().getMessage(), wrong.getFailureException().getMessage().contains("401"));
		}
	}

	/** Without -enableRemoteOsCommands the agent lists no directory, as it reads and writes no file. */
	@Test
	public void listsNoDirectoryWhileRemoteOsCommandsAreDisabled() throws Exception {
		int port = freePort();
		startExecAgent("-plain", "" + port);
		awaitPort(port);
		ExecAgentNetCmd cmd = new ExecAgentNetCmd(new ExecAgentConnectDataItem("loopback", "127.0.0.1", port, 1, null, null));
		assertNull(cmd.getDirectoryFileList(folder.getRoot().getPath(), false));
	}

	/** A command whose answer breaks off leaves its connection open only until the next command. */
	@Test
	public void nextCommandClosesTheConnectionOfAFailedCommand() throws Exception {
		try (ServerSocket agent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			ExecAgentNetCmd cmd = new ExecAgentNetCmd(new ExecAgentConnectDataItem("loopback", "127.0.0.1", agent.getLocalPort(), 1, null, null));
			Thread client = new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try {
						cmd.getProxySnifferVersion();
					}
					catch (IOException expected) {
					}
				}
			});
			client.start();
			try (Socket first = agent.accept()) {
				first.shutdownOutput();		// the answer breaks off: the first command throws
				try (Socket second = agent.accept()) {
					first.setSoTimeout(5000);
					try {
						first.getInputStream().readAllBytes();
					}
					catch (SocketTimeoutException e) {
						fail("the connection of the failed command is still open");
					}
				}
			}
			client.join(30000);
		}
	}

	@Test
	public void runsAJobAndReportsItsStateAndPerformanceData() throws Exception {
		int port = freePort();
		runJob(new ExecAgentConnectDataItem("loopback", "127.0.0.1", port, 1, null, null), "-plain", "" + port);
	}

	/** The job takes its licence from an agent started with -auth with the agent's own credentials. */
	@Test
	public void runsAJobOnAnAgentThatAsksForUsernameAndPassword() throws Exception {
		int port = freePort();
		runJob(new ExecAgentConnectDataItem("http", "127.0.0.1", port, 2, "tester", "pw4711"),
			"-http", "" + port, "-auth", Base64Encoder.encode("tester:pw4711"));
	}

	private void runJob(ExecAgentConnectDataItem agent, String... options) throws Exception {
		byte[] program = compileProgram();
		int monitorPort = freePort();
		// the first job gets the port after the start of the internal monitoring range
		List<String> agentOptions = new ArrayList<String>(Arrays.asList(options));
		agentOptions.addAll(Arrays.asList("-internalmonitorports", (monitorPort - 1) + ":" + (monitorPort + 20)));
		startExecAgent(agentOptions.toArray(new String[0]));
		awaitPort(agent.getAgentPort());

		ExecAgentNetCmd cmd = new ExecAgentNetCmd(agent);
		assertEquals("V4.6-Z", cmd.getProxySnifferVersion());
		ExecAgentCmdVirtualUserInfoResult users = cmd.getVirtualUserInfo();
		assertEquals(0, users.getRunningVirtualUsers());
		assertEquals(ExecAgentTicketManager.V, users.getMaxConcurrentVirtualUsers());	// no ticket loaded

		int jobId = cmd.transmitJobRequest(new ExecAgentJob(folder.getRoot().getPath(), "AgentProbe", "-u 3 -d 10", program, "loopback"));
		assertTrue(jobId > 0);
		assertEquals(ExecAgentJob.JOB_STATUS_DEFINED, cmd.getJobStatus(jobId));

		// behind the licence check: the key goes with the job start
		ProxySnifferSettings.key = new Key(TEST_KEY);
		ExecAgentStartJobResult started = cmd.startJob(cmd.getExecAgentPublicKey(), jobId);
		assertEquals(started.getFailureExceptionString(), 1, started.getStartStatus());

		ExecAgentPerformanceData data = null;
		for (int i = 0; i < 300 && data == null; i++) {
			data = cmd.getJobPerformanceSnapshot(jobId, false);
			if (data == null)
				Thread.sleep(100);
		}
		assertNotNull(data);
		assertTrue(data.hasValidTimeStamp());
		assertEquals(3, data.getPlannedParallelUsers());
		assertEquals(3, data.getPassedLoops());
		assertEquals(3, data.getActiveThreads());

		int status = ExecAgentJob.JOB_STATUS_UNKNOWN;
		for (int i = 0; i < 300 && status != ExecAgentJob.JOB_STATUS_COMPLETED; i++) {
			status = cmd.getJobStatus(jobId);
			Thread.sleep(100);
		}
		assertEquals(ExecAgentJob.JOB_STATUS_COMPLETED, status);
		boolean listed = false;
		for (ExecAgentJobFileItem item : cmd.getJobDirectoryLookup(jobId))
			listed |= item.getFileName().equals("AgentProbe.class");
		assertTrue(listed);
	}
}
