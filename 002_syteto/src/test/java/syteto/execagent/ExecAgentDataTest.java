package syteto.execagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.utils.Base64Encoder;
import syteto.utils.PerformanceData;

/**
 * The rules of the exec agent's data classes: the split of users over a cluster, the text files
 * and the protocol round trips, the key pair, the import file, the licence limits without a
 * ticket and the ticket blacklist.
 */
public class ExecAgentDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static DataInputStream roundTrip(ByteArrayOutputStream written) {
		return new DataInputStream(new ByteArrayInputStream(written.toByteArray()));
	}

	@Test
	public void splitsUsersByLoadFactorAndGivesTheRestToTheLargestRemainders() {
		ExecAgentClusterData cluster = new ExecAgentClusterData(1L, "c");
		cluster.addMember(new ExecAgentClusterDataMember(1L, 11L, 1.0f));
		cluster.addMember(new ExecAgentClusterDataMember(1L, 12L, 2.0f));
		cluster.addMember(new ExecAgentClusterDataMember(1L, 12L, 5.0f));	// already a member: ignored
		assertArrayEquals(new int[] {3, 7}, cluster.splitUsers(10));
		assertEquals(100f / 3f, cluster.getLoadFactorPercent(11L), 0.001f);
		assertEquals(0f, cluster.getLoadFactorPercent(99L), 0f);

		ExecAgentClusterData equal = new ExecAgentClusterData(2L, "e");
		equal.addMember(new ExecAgentClusterDataMember(2L, 21L, 0f));
		equal.addMember(new ExecAgentClusterDataMember(2L, 22L, 0f));
		assertArrayEquals(new int[] {2, 1}, equal.splitUsers(3));	// a tie goes to the first member
		assertArrayEquals(new int[] {0, 0}, equal.splitUsers(0));
	}

	@Test
	public void connectDataAndClustersReadBackFromTextFilesAndTheProtocol() throws Exception {
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataItem plain = new ExecAgentConnectDataItem("Agent \"A\"", "10.0.0.1", 7993, 1, "user", "pass");
		plain.setId(5L);
		plain.setLoadFactor(2.5f);
		ExecAgentConnectDataItem viaProxy = new ExecAgentConnectDataItem("B", "host-b", 8080, 2, "", null);
		viaProxy.setId(5L);	// same id: the list gives it the next free one
		viaProxy.setProxy("proxy", 3128, "pu", null);
		list.addDataItem(plain);
		list.addDataItem(viaProxy);
		list.setClusterMemberLocalId(6L, (short) 1);
		assertEquals(6L, viaProxy.getId());
		assertEquals(Base64Encoder.encode("user:pass"), plain.getAgentAuthorization());
		assertNull(viaProxy.getAgentAuthorization());

		File file = folder.newFile("agents.dat");
		list.writeToTextFile(file);
		ExecAgentConnectDataList fromFile = new ExecAgentConnectDataList();
		fromFile.readFromTextFile(file);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		list.writeObject(new DataOutputStream(wire));
		ExecAgentConnectDataList fromWire = new ExecAgentConnectDataList();
		fromWire.readObject(roundTrip(wire));
		for (ExecAgentConnectDataList read : new ExecAgentConnectDataList[] {fromFile, fromWire}) {
			ExecAgentConnectDataItem a = read.getDataItem(5L);
			assertEquals("Agent \"A\"", a.getDescription());
			assertEquals(2.5f, a.getLoadFactor(), 0f);
			assertEquals(plain.getAgentAuthorization(), a.getAgentAuthorization());
			assertFalse(a.hasProxy());
			ExecAgentConnectDataItem b = read.getDataItem("B");
			assertEquals(2, b.getProtocol());
			assertTrue(b.hasProxy());
			assertEquals(3128, b.getProxyPort());
			assertEquals("pu", b.getProxyAuthUsername());
			assertEquals("", b.getProxyAuthPassword());
			assertEquals(1, b.getClusterMemberLocalId());
			assertEquals(1, read.getDataItems("Agent*").length);
		}

		ExecAgentClusterData cluster = new ExecAgentClusterData(9L, "cluster 1");
		cluster.addMember(new ExecAgentClusterDataMember(9L, 5L, 1.5f));
		cluster.updateConcurrentUsers(5L, 7);
		File clusterFile = folder.newFile("cluster.dat");
		java.io.BufferedWriter out = new java.io.BufferedWriter(new java.io.FileWriter(clusterFile));
		cluster.writeToTextFile(out);
		out.close();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(clusterFile));
		ExecAgentClusterData fromClusterFile = ExecAgentClusterData.readFromTextFile(in);
		in.close();
		wire = new ByteArrayOutputStream();
		cluster.writeObject(new DataOutputStream(wire));
		ExecAgentClusterData fromClusterWire = new ExecAgentClusterData();
		fromClusterWire.readObject(roundTrip(wire));
		for (ExecAgentClusterData read : new ExecAgentClusterData[] {fromClusterFile, fromClusterWire}) {
			assertEquals(9L, read.getClusterId());
			assertEquals("cluster 1", read.getClusterName());
			assertEquals(1.5f, read.getMember(5L).getLoadFactor(), 0f);
			assertEquals(7, read.getTotalConcurrentUsers());
		}
	}

	@Test
	public void protocolResultsReadBackWhatTheyWrote() throws Exception {
		PerformanceData pd = new PerformanceData(1, 0, 4, 10, 2, "HTTP/1.1", 0, 30, 1);
		pd.setStartDate();
		pd.addPassedLoop();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(wire);
		new ExecAgentPerformanceData(pd, 4, 8, 1500, 2100, 1.5f, 12, 2, 1, false).writeObject(dos);
		new ExecAgentStartJobResult(new String[] {"java", "Probe"}, 2, "no licence").writeObject(dos);
		new ExecAgentCmdLogResult(true, "line 1").writeObject(dos);
		new ExecAgentFailureInfoList(new ExecAgentFailureInfoListEntry[] {
			new ExecAgentFailureInfoListEntry(3, 1, 2, "timeout", "GET /", "page 1", null, null)}).writeObject(dos);
		Vector quanta = new Vector();
		quanta.addElement(new ExecAgentResponseTimeQuanta(500, new long[] {10, -1, 40}));
		Vector texts = new Vector();
		texts.addElement("page 1");
		new ExecAgentResponseTimeQuantaSet(1000L, 2500L, texts, quanta).writeObject(dos);

		DataInputStream dis = roundTrip(wire);
		ExecAgentPerformanceData data = new ExecAgentPerformanceData();
		data.readObject(dis);
		assertEquals(4, data.getPlannedParallelUsers());
		assertEquals(2, data.getPlannedLoopsPerUser());
		assertEquals(1, data.getPassedLoops());
		assertEquals(8, data.getFinalLoops());
		assertEquals(2100, data.getActualSessionTime());
		assertEquals(12, data.getPassedUrlCalls());
		assertEquals(1.5f, data.getAverageWebTransactionRate(), 0f);
		assertEquals(pd.getStartDate(), data.getTestStartDate());
		assertTrue(data.hasValidTimeStamp());
		long stamp = data.getTimeStamp();
		data.correctClusterMemberTime(1000L);
		assertEquals(stamp + 1000L, data.getTimeStamp());
		data.setInvalidTimeStamp();
		assertFalse(data.hasValidTimeStamp());

		ExecAgentStartJobResult result = new ExecAgentStartJobResult();
		result.readObject(dis);
		assertEquals(2, result.getStartStatus());
		assertEquals("no licence", result.getFailureExceptionString());
		ExecAgentCmdLogResult log = new ExecAgentCmdLogResult();
		log.readObject(dis);
		assertTrue(log.getCmdResultStatus());
		assertEquals("line 1", log.getCmdLogVector().elementAt(0));
		ExecAgentFailureInfoList failures = new ExecAgentFailureInfoList();
		failures.readObject(dis);
		ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("a", "h", 1, 1, null, null);
		failures.setExecAgentData(agent, 17);
		ExecAgentFailureInfoListEntry entry = failures.getEntries()[0];
		assertEquals(3, entry.getDataRecordIndex());
		assertEquals("GET /", entry.getUrlRequestInfoText());
		assertNull(entry.getFailureInfo());
		assertEquals(17, entry.getExecAgentJobId());
		ExecAgentResponseTimeQuantaSet set = new ExecAgentResponseTimeQuantaSet();
		set.readObject(dis);
		assertEquals(40L, set.getLargestResponseTime());
		assertEquals(1500L, set.getEndDate() - set.getStartDate());
		assertArrayEquals(new long[] {10, -1, 40}, ((ExecAgentResponseTimeQuanta) set.getResponseTimeQuantaVector().elementAt(0)).getResponseTimes());
		assertEquals(0, dis.available());
	}

	@Test
	public void keyPairDecryptsWhatItsPublicKeyEncrypted() throws Exception {
		StringBuilder longValue = new StringBuilder();
		for (int i = 0; i < 100; i++)
			longValue.append("key text ").append(i).append(' ');	// longer than one RSA block
		byte[] encrypted = ExecAgentKeyPair.encryptString(ExecAgentKeyPair.getPublicKey(), longValue.toString());
		assertEquals(longValue.toString(), ExecAgentKeyPair.decryptString(encrypted));
		assertEquals("", ExecAgentKeyPair.decryptString(ExecAgentKeyPair.encryptString(ExecAgentKeyPair.getPublicKey(), "")));
	}

	@Test
	public void importFileIsParsedAndAnExportImportsTheSameConfiguration() throws Exception {
		String importFile = "# comment\n"
			+ "delete ExecAgent \"old*\"\n"
			+ "delete all\n"
			+ "add ExecAgent \"Agent 1\" -host h1 -port 8000 -protocol https -loadFactor 2 -auth " + Base64Encoder.encode("u:p") + "\n"
			+ "add ExecAgent \"Agent 2\" -host h2 -port nonsense\n"
			+ "add Cluster \"C 1\" contains \"Agent 1\" \"Unknown\"\n";
		ExecAgentImportReader reader = new ExecAgentImportReader(new StringReader(importFile));
		reader.execute();
		reader.close();
		assertTrue(reader.getDoDeleteAll());
		assertEquals("old*", reader.getDeleteExecAgentVector().elementAt(0));
		assertEquals(1, reader.getAddExecAgentVector().size());	// the line with a bad port is skipped
		ExecAgentConnectDataItem agent = (ExecAgentConnectDataItem) reader.getAddExecAgentVector().elementAt(0);
		assertEquals(3, agent.getProtocol());
		assertEquals("u", agent.getUsername());
		HashMap members = (HashMap) reader.getAddClusterMap().get("C 1");
		assertEquals(2.0f, ((Float) members.get("Agent 1")).floatValue(), 0f);
		assertEquals(1.0f, ((Float) members.get("Unknown")).floatValue(), 0f);

		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		agent.setId(1L);
		list.addDataItem(agent);
		ExecAgentClusterList clusters = new ExecAgentClusterList();
		ExecAgentClusterData cluster = new ExecAgentClusterData(4L, "C 1");
		cluster.addMember(new ExecAgentClusterDataMember(4L, 1L, 2.0f));
		clusters.addCluster(cluster);
		StringWriter export = new StringWriter();
		PrintWriter exportWriter = new PrintWriter(export);
		ExecAgentImportReader.writeExportFile(exportWriter, list, clusters, 1, -1L, 1, true);
		exportWriter.close();
		ExecAgentImportReader again = new ExecAgentImportReader(new StringReader(export.toString()));
		again.execute();
		ExecAgentConnectDataItem reimported = (ExecAgentConnectDataItem) again.getAddExecAgentVector().elementAt(0);
		assertEquals("h1", reimported.getAgentHost());
		assertEquals(8000, reimported.getAgentPort());
		assertEquals(agent.getAgentAuthorization(), reimported.getAgentAuthorization());
		assertNotNull(((HashMap) again.getAddClusterMap().get("C 1")).get("Agent 1"));
	}

	@Test
	public void withoutTicketTheAgentRunsAtMostVUsersStandAloneProgramsIncluded() {
		ExecAgentTicketManager oldManager = ExecAgent.ticketManager;
		ExecAgentTicketStandAloneUserTable oldTable = ExecAgent.standAloneUserTable;
		try {
			ExecAgent.ticketManager = new ExecAgentTicketManager(7993);
			ExecAgent.standAloneUserTable = new ExecAgentTicketStandAloneUserTable(false);
			assertEquals(-1, ExecAgent.ticketManager.getLocalTicketType());
			assertEquals(ExecAgentTicketManager.V, ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers());
			assertEquals(0, ExecAgent.ticketManager.getMaxLoadTestDuration(null));
			assertTrue(ExecAgent.ticketManager.hasFreeVirtualUsers(ExecAgentTicketManager.V, null));
			assertFalse(ExecAgent.ticketManager.hasFreeVirtualUsers(ExecAgentTicketManager.V + 1, null));

			ExecAgentTicketWatchdog.addJob(-4711, ExecAgentTicketManager.V - 5);
			String program = ExecAgent.standAloneUserTable.registerNewProgram(3, 60);
			assertNotNull(program);
			assertNull(ExecAgent.standAloneUserTable.registerNewProgram(3, 60));	// 2 users left
			assertFalse(ExecAgent.ticketManager.hasFreeVirtualUsers(3, null));
			assertTrue(ExecAgent.standAloneUserTable.extendRegistrationTime(program, 60));
			assertTrue(ExecAgent.standAloneUserTable.deregisterProgram(program));
			assertFalse(ExecAgent.standAloneUserTable.extendRegistrationTime(program, 60));
			assertTrue(ExecAgent.ticketManager.hasFreeVirtualUsers(5, null));
		}
		finally {
			ExecAgentTicketWatchdog.removeJob(-4711);
			ExecAgent.ticketManager = oldManager;
			ExecAgent.standAloneUserTable = oldTable;
		}
	}

	/** The periodic reload of the blacklist file keeps a ticket refused without writing to disk. */
	@Test
	public void ticketBlacklistedWithoutWritingToDiskStaysRefusedAfterReload() throws Exception {
		String oldDir = System.getProperty("user.dir");
		System.setProperty("user.dir", folder.getRoot().getPath());
		try {
			Files.write(new File(folder.getRoot(), ExecAgentTicketBlackListThread.BLACKLIST_FILE).toPath(), "7\n".getBytes(StandardCharsets.ISO_8859_1));
			ExecAgentTicketBlackListThread blacklist = new ExecAgentTicketBlackListThread();
			blacklist.addTicketToBlackList(9, false);
			Method reload = ExecAgentTicketBlackListThread.class.getDeclaredMethod("load");
			reload.setAccessible(true);
			reload.invoke(blacklist);
			assertArrayEquals(new int[] {7, 9}, blacklist.getTicketBlacklist());
		}
		finally {
			System.setProperty("user.dir", oldDir);
		}
	}
}
