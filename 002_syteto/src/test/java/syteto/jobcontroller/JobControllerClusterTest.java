package syteto.jobcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

/**
 * Starts the job controller and two exec agents (their own JVMs) on loopback ports and runs a
 * cluster job of a small load-test program through JobControllerNetCmd, as the web admin's cluster
 * pages do.
 */
public class JobControllerClusterTest {

	/**
	 * The load-test program: takes the licence for its users (-u) from the exec agent as generated
	 * programs do (HttpLoadTest.initRemote), counts one passed loop per user and writes its result file.
	 */
	private static final String PROGRAM =
		"public class ClusterProbe {\n"
		+ "  public static void main(String[] args) throws Exception {\n"
		+ "    int users = 0;\n"
		+ "    for (int i = 0; i < args.length - 1; i++) if (args[i].equals(\"-u\")) users = Integer.parseInt(args[i + 1]);\n"
		+ "    syteto.utils.HttpLoadTest.initRemote(args, new Object[users], new boolean[users], null);\n"
		+ "    syteto.utils.PerformanceData data = new syteto.utils.PerformanceData(1, 0, users, 10, 1, \"HTTP/1.1\", 0, 30, 1);\n"
		+ "    data.setStartDate();\n"
		+ "    for (int i = 0; i < users; i++) data.addPassedLoop();\n"
		+ "    data.writeObjectToFile(\"ClusterProbe.prxres\");\n"
		+ "  }\n"
		+ "}\n";

	/** A key text built for the test (free edition); only its claims are read here, nothing checks it. */
	private static final String TEST_KEY = "FNAL-0000-4600-0000-0000";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Process[] execAgents = new Process[2];
	private Thread jobController;
	private final String jobControllerHost = ProxySnifferSettings.jobControllerHost;
	private final int jobControllerPort = ProxySnifferSettings.jobControllerPort;
	private final Key key = ProxySnifferSettings.key;

	@After
	public void stop() throws Exception {
		ProxySnifferSettings.jobControllerHost = jobControllerHost;
		ProxySnifferSettings.jobControllerPort = jobControllerPort;
		ProxySnifferSettings.key = key;
		if (jobController != null) {
			jobController.interrupt();
			jobController.join(5000);
		}
		for (Process execAgent : execAgents) {
			if (execAgent != null) {
				execAgent.destroy();
				execAgent.waitFor();
			}
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** Waits until the exec agent listens. */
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
		File source = new File(dir, "ClusterProbe.java");
		Files.write(source.toPath(), PROGRAM.getBytes(StandardCharsets.ISO_8859_1));
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
			"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), source.getPath());
		assertEquals(0, rc);
		return Files.readAllBytes(new File(dir, "ClusterProbe.class").toPath());
	}

	/** Starts the job controller on a free port, with its jobs in clusterJobDir, and waits until it answers. */
	public static Thread startJobController(File clusterJobDir) throws Exception {
		ProxySnifferSettings.jobControllerHost = "127.0.0.1";
		ProxySnifferSettings.jobControllerPort = freePort();
		final String[] args = {"-clusterjobdir", clusterJobDir.getPath(), "-port", "" + ProxySnifferSettings.jobControllerPort};
		Thread jobController = new Thread(() -> JobController.main(args));
		jobController.setDaemon(true);
		jobController.start();
		for (int i = 0; ; i++) {
			try {
				new JobControllerNetCmd().getClusterJobsList(-1);
				return jobController;
			}
			catch (java.net.ConnectException e) {
				if (i == 300) throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Waits until the cluster job is completed and returns the start status of its members. */
	private static ExecAgentJobStartStatus[] awaitJobEnd(JobControllerNetCmd cmd, int jobId) throws Exception {
		for (int i = 0; i < 600 && cmd.getClusterJobStatus(jobId).getStatus() != 5; i++) {
			cmd.getExecAgentJobsStartStatus(jobId);
			Thread.sleep(100);
		}
		return cmd.getExecAgentJobsStartStatus(jobId);
	}

	/**
	 * An exec agent in its own JVM and directory, on the product's class path as the README starts
	 * it; two agents on one host get ranges of their own for their jobs' ports.
	 */
	private Process startExecAgent(String name, int port, int monitorPort) throws Exception {
		File dir = folder.newFolder(name);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			"syteto.execagent.ExecAgent", "-nowelcome", "-plain", "" + port, "-jobdir", new File(dir, "jobs").getPath(),
			"-internalmonitorports", (monitorPort - 1) + ":" + (monitorPort + 20));
		builder.directory(dir);
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(dir, "execagent.log"));
		return builder.start();
	}

	@Test
	public void runsClusterJobOnTwoExecAgentsAndAggregatesTheirResults() throws Exception {
		byte[] program = compileProgram();

		int[] agentPorts = {freePort(), freePort()};
		execAgents[0] = startExecAgent("agent1", agentPorts[0], freePort());
		execAgents[1] = startExecAgent("agent2", agentPorts[1], freePort());

		jobController = startJobController(folder.newFolder("clusterjobs"));
		JobControllerNetCmd cmd = new JobControllerNetCmd();
		assertEquals(0, cmd.getClusterJobsList(-1).length);
		awaitPort(agentPorts[0]);
		awaitPort(agentPorts[1]);

		// behind the licence check: the key goes with each job start to the exec agents
		ProxySnifferSettings.key = new Key(TEST_KEY);

		ExecAgentConnectDataList execAgentList = new ExecAgentConnectDataList();
		ExecAgentConnectDataItem[] agents = new ExecAgentConnectDataItem[2];
		ExecAgentClusterData cluster = new ExecAgentClusterData(77L, "loopback cluster");
		for (int i = 0; i < 2; i++) {
			agents[i] = new ExecAgentConnectDataItem("agent " + (i + 1), "127.0.0.1", agentPorts[i], 1, null, null);
			execAgentList.addDataItem(agents[i]);
			cluster.addMember(new ExecAgentClusterDataMember(77L, agents[i].getId(), 1.0f));
		}

		// 3 users over two members of the same load factor
		ClusterJob clusterJob = new ClusterJob(folder.getRoot().getPath(), "ClusterProbe", "-u 3 -d 10", program, "loopback cluster");
		int jobId = cmd.transmitJobRequest(clusterJob, cluster, execAgentList);
		assertTrue(jobId > 0);
		assertEquals(1, cmd.getClusterJobStatus(jobId).getStatus());

		cmd.createExecAgentSubdirectories(jobId);
		cmd.createExecAgentJobInput(jobId);
		cmd.createExecAgentJobFile(jobId, new PopupClusterStartSplitDefinition());
		assertEquals(2, cmd.getClusterJobStatus(jobId).getStatus());
		cmd.startExecAgentJobs(jobId);

		ExecAgentJobStartStatus[] members = awaitJobEnd(cmd, jobId);
		assertEquals("completed", ClusterJobStatus.statusToString(cmd.getClusterJobStatus(jobId).getStatus()));
		assertEquals(2, members.length);
		for (int i = 0; i < 2; i++) {
			assertEquals(members[i].getStartExceptionMessage(), 4, members[i].getFinalStatus());
			assertTrue(members[i].getExecAgentJobId() > 0);
		}

		ClusterJobListItem[] jobs = cmd.getClusterJobsList(-1);
		assertEquals(1, jobs.length);
		assertEquals("loopback cluster", jobs[0].getClusterName());
		assertEquals(5, jobs[0].getClusterJobStatus().getStatus());

		cmd.doJobPerformanceDataAggregate(jobId);
		ClusterJobStatus status = cmd.getClusterJobStatus(jobId);
		assertEquals(1, status.getAggregatePerformanceDataStatus());
		assertTrue(status.aggregatePerformanceDataSuccessful(agents[0].getId()));
		assertTrue(status.aggregatePerformanceDataSuccessful(agents[1].getId()));

		String resultFile = null;
		for (ClusterJobFileItem item : cmd.getJobDirectoryLookup(jobId)) {
			if (item.getFileName().endsWith(".prxres")) resultFile = item.getFileName();
		}
		assertNotNull(resultFile);
		PerformanceData aggregated = new PerformanceData();
		aggregated.readObject(new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(cmd.getClusterJobFile(jobId, resultFile)))));
		assertEquals(2, aggregated.getClusterMemberPerformanceData().length);
		assertEquals(3, aggregated.getPassedLoops());
	}

	/** A zipped program whose input file lies in a folder of the ZIP file runs on the cluster. */
	@Test
	public void runsZippedClusterJobWithAFolder() throws Exception {
		byte[] program = compileProgram();
		File zip = new File(folder.getRoot(), "ClusterProbe.zip");
		try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("ClusterProbe.class"));
			out.write(program);
			out.putNextEntry(new ZipEntry("data/"));
			out.putNextEntry(new ZipEntry("data/input.txt"));
			out.write("line\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		int agentPort = freePort();
		execAgents[0] = startExecAgent("agent1", agentPort, freePort());
		jobController = startJobController(folder.newFolder("clusterjobs"));
		JobControllerNetCmd cmd = new JobControllerNetCmd();
		awaitPort(agentPort);
		ProxySnifferSettings.key = new Key(TEST_KEY);

		ExecAgentConnectDataList execAgentList = new ExecAgentConnectDataList();
		ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("agent 1", "127.0.0.1", agentPort, 1, null, null);
		execAgentList.addDataItem(agent);
		ExecAgentClusterData cluster = new ExecAgentClusterData(78L, "zip cluster");
		cluster.addMember(new ExecAgentClusterDataMember(78L, agent.getId(), 1.0f));

		int jobId = cmd.transmitJobRequest(new ClusterJob(folder.getRoot().getPath(),
			new PopupDirectoryNavigatorMimeZippedLoadTestProgram(zip), "-u 2 -d 10", "zip cluster"), cluster, execAgentList);
		assertTrue(jobId > 0);
		cmd.createExecAgentSubdirectories(jobId);
		cmd.createExecAgentJobInput(jobId);
		cmd.createExecAgentJobFile(jobId, new PopupClusterStartSplitDefinition());
		cmd.startExecAgentJobs(jobId);
		ExecAgentJobStartStatus[] members = awaitJobEnd(cmd, jobId);
		assertEquals(members[0].getStartExceptionMessage(), 4, members[0].getFinalStatus());
		assertEquals("completed", ClusterJobStatus.statusToString(cmd.getClusterJobStatus(jobId).getStatus()));
	}
}
