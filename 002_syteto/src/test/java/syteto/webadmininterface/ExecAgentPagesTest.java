package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.generator.CreateLoadtestProgram;
import syteto.jobcontroller.JobControllerClusterTest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;
import syteto.utils.PerformanceData;

/**
 * Jobs 18, 19 and 20a: the web admin configures an exec agent started on loopback (its own JVM, as
 * ExecAgentTest does), starts a small load-test program on it, watches it and acquires its result.
 */
public class ExecAgentPagesTest {

  private static final String WA = "/syteto/webadmininterface/";

  /**
   * The load-test program: takes the licence for its users (-u) from the exec agent as generated
   * programs do (HttpLoadTest.initRemote, without -remotePort, which the program answers itself),
   * counts one passed loop per user, writes its result file and answers the exec agent's requests
   * for its live performance data (1) and whether it runs (3) on -remotePort for 5 seconds.
   */
  private static final String PROGRAM =
      "import java.io.*;\n"
      + "import java.net.*;\n"
      + "public class NavProbe {\n"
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
      + "    data.writeObjectToFile(\"NavProbe.prxres\");\n"
      + "    ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(\"127.0.0.1\"));\n"
      + "    server.setSoTimeout(200);\n"
      + "    long end = System.currentTimeMillis() + 5000;\n"
      + "    while (System.currentTimeMillis() < end) {\n"
      + "      try {\n"
      + "        Socket s = server.accept();\n"
      + "        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));\n"
      + "        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));\n"
      + "        int request = in.readInt();\n"
      + "        if (request == 1) {\n"
      + "          in.readBoolean();\n"
      + "          new syteto.execagent.ExecAgentPerformanceData(data, users, users, 0, -1, 0f, 0, 0, 0, true).writeObject(out);\n"
      + "        }\n"
      + "        if (request == 3)\n"
      + "          out.writeBoolean(true);\n"
      + "        out.close();\n"
      + "        s.close();\n"
      + "      }\n"
      + "      catch (SocketTimeoutException e) {\n"
      + "      }\n"
      + "    }\n"
      + "    server.close();\n"
      + "  }\n"
      + "}\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final ResultPagesTestServer server = new ResultPagesTestServer();
  private String userDir;
  private File myTests;
  private Process execAgent;
  private Thread jobController;
  private final String jobControllerHost = ProxySnifferSettings.jobControllerHost;
  private final int jobControllerPort = ProxySnifferSettings.jobControllerPort;
  private int agentPort;

  private static int freePort() throws Exception {
    try (ServerSocket free = new ServerSocket(0)) {
      return free.getLocalPort();
    }
  }

  @Before
  public void start() throws Exception {
    userDir = System.getProperty("user.dir");
    System.setProperty("user.dir", folder.getRoot().getPath());
    WebAdmin.setExecAgentConnectDataList(null);
    myTests = new File(WebAdmin.getMyTestsPath());
    ProxySnifferSettings.key = new Key("test key");
    server.start();

    agentPort = freePort();
    int monitorPort = freePort();
    File dir = folder.newFolder("agent");
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "syteto.execagent.ExecAgent", "-nowelcome", "-bind", "127.0.0.1", "-jobdir", new File(dir, "jobs").getPath(),
        "-plain", "" + agentPort, "-internalmonitorports", (monitorPort - 1) + ":" + (monitorPort + 20));
    builder.directory(dir);
    builder.redirectErrorStream(true);
    builder.redirectOutput(new File(dir, "execagent.log"));
    execAgent = builder.start();
    for (int i = 0; ; i++) {
      try (Socket s = new Socket("127.0.0.1", agentPort)) {
        break;
      }
      catch (Exception e) {
        if (i == 300)
          throw e;
        Thread.sleep(100);
      }
    }
  }

  @After
  public void stop() throws Exception {
    ProxySnifferSettings.jobControllerHost = jobControllerHost;
    ProxySnifferSettings.jobControllerPort = jobControllerPort;
    if (jobController != null) {
      jobController.interrupt();
      jobController.join(5000);
    }
    if (execAgent != null) {
      execAgent.destroy();
      execAgent.waitFor();
    }
    server.stop();
    ProxySnifferSettings.key = null;
    WebAdmin.setExecAgentConnectDataList(null);
    System.setProperty("user.dir", userDir);
  }

  private static String b64(File file) {
    return Base64Encoder.encodeForCGI(file.getPath());
  }

  /** Adds the exec agent through the configuration page and gives its id. */
  private long addExecAgent() throws Exception {
    String page = server.post(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet", "application/x-www-form-urlencoded",
        "action=add&description=loopback+agent&host=127.0.0.1&port=" + agentPort + "&protocol=1");
    assertTrue(page, page.startsWith("HTTP/1.1 200"));
    ExecAgentConnectDataList stored = new ExecAgentConnectDataList();
    ExecAgentConnectDataList.readFromDisk(stored);
    ExecAgentConnectDataItem item = stored.getDataItem("loopback agent");
    assertNotNull(item);
    assertEquals(agentPort, item.getAgentPort());
    return item.getId();
  }

  @Test
  public void configuresAndPingsTheExecAgent() throws Exception {
    long id = addExecAgent();
    String page = server.get(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet?action=test&itemId=" + id);
    assertTrue(page, page.contains("Successful Connected to 127.0.0.1:" + agentPort));

    // a cluster with the agent as member
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=createCluster&clusterName=loop+cluster");
    ExecAgentClusterList clusters = new ExecAgentClusterList();
    ExecAgentClusterList.readFromDisk(clusters);
    long clusterId = clusters.getCluster("loop cluster").getClusterId();
    page = server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=addClusterMember&selectClusterId=" + clusterId + "&execAgentId=" + id);
    assertTrue(page, page.contains("loopback agent"));
    ExecAgentClusterList.readFromDisk(clusters = new ExecAgentClusterList());
    assertEquals(id, clusters.getCluster(clusterId).getMembers()[0].getExecAgentId());

    page = server.get(WA + "PopupDirectoryNavigatorExecAgentPingClusterWeblet?selectClusterId=" + clusterId);
    assertTrue(page, page.contains("<TD NOWRAP class=\"blackBorder\">" + agentPort + "</TD>") && page.contains("Reachable: V4.6-Z"));

    page = server.post(WA + "PopupDirectoryNavigatorExecAgentConfigExportDataWeblet", "application/x-www-form-urlencoded", "exportOption=1");
    assertTrue(page, page.contains("filename=\"PrxNetworkConfiguration.txt\"")
        && page.contains("add ExecAgent \"loopback agent\" -host 127.0.0.1 -port " + agentPort + " -protocol plain")
        && page.contains("add Cluster \"loop cluster\" contains \"loopback agent\""));

    // the exported file, imported into an empty configuration, gives the agent and the cluster back
    String export = page.substring(page.indexOf("\r\n\r\n") + 4);
    assertTrue(new File(folder.getRoot(), "ExecAgentConnectData.txt").delete() && new File(folder.getRoot(), "ExecAgentClusterData.txt").delete());
    WebAdmin.setExecAgentConnectDataList(null);
    String boundary = "----import1";
    page = server.post(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet", "multipart/form-data; boundary=" + boundary,
        "--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\ndoImport\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"importFile\"; filename=\"PrxNetworkConfiguration.txt\"\r\n\r\n"
        + export + "\r\n--" + boundary + "--\r\n");
    assertTrue(page, page.contains("loopback agent"));
    ExecAgentConnectDataList imported = new ExecAgentConnectDataList();
    ExecAgentConnectDataList.readFromDisk(imported);
    ExecAgentConnectDataItem agent = imported.getDataItem("loopback agent");
    assertEquals(agentPort, agent.getAgentPort());
    ExecAgentClusterList.readFromDisk(clusters = new ExecAgentClusterList());
    assertEquals(agent.getId(), clusters.getCluster("loop cluster").getMembers()[0].getExecAgentId());
  }

  @Test
  public void reImportOfTheExportGivesTheSameAgentsAndClusters() throws Exception {
    // two agents on one host, both in a cluster
    String form = "application/x-www-form-urlencoded";
    long one = addExecAgent();
    server.post(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet", form, "action=add&description=second+agent&host=127.0.0.1&port=" + (agentPort + 1) + "&protocol=1");
    ExecAgentConnectDataList agents = new ExecAgentConnectDataList();
    ExecAgentConnectDataList.readFromDisk(agents);
    long two = agents.getDataItem("second agent").getId();
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=createCluster&clusterName=loop+cluster");
    ExecAgentClusterList clusters = new ExecAgentClusterList();
    ExecAgentClusterList.readFromDisk(clusters);
    long clusterId = clusters.getCluster("loop cluster").getClusterId();
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=addClusterMember&selectClusterId=" + clusterId + "&execAgentId=" + one);
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=addClusterMember&selectClusterId=" + clusterId + "&execAgentId=" + two);

    // the page's own export, imported again, gives the same agents and clusters: the same export
    String page = server.post(WA + "PopupDirectoryNavigatorExecAgentConfigExportDataWeblet", form, "exportOption=1");
    String export = page.substring(page.indexOf("\r\n\r\n") + 4);
    assertTrue(export, export.contains("add Cluster \"loop cluster\" contains \"loopback agent\" \"second agent\""));
    String boundary = "----import2";
    server.post(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet", "multipart/form-data; boundary=" + boundary,
        "--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\ndoImport\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"importFile\"; filename=\"PrxNetworkConfiguration.txt\"\r\n\r\n"
        + export + "\r\n--" + boundary + "--\r\n");
    page = server.post(WA + "PopupDirectoryNavigatorExecAgentConfigExportDataWeblet", form, "exportOption=1");
    assertEquals(export, page.substring(page.indexOf("\r\n\r\n") + 4));
  }

  @Test
  public void changingTheAgentKeepsItsLoadFactor() throws Exception {
    String form = "application/x-www-form-urlencoded";
    long id = addExecAgent();
    server.post(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet", form, "action=updateLoadFactor&itemId=" + id + "&loadFactor=2.5");
    server.post(WA + "PopupDirectoryNavigatorExecAgentConfigWeblet", form, "action=update&itemId=" + id + "&description=loopback+agent&host=127.0.0.1&port=" + agentPort + "&protocol=1");
    ExecAgentConnectDataList stored = new ExecAgentConnectDataList();
    ExecAgentConnectDataList.readFromDisk(stored);
    assertEquals(2.5f, stored.getDataItem(id).getLoadFactor(), 0f);
  }

  /** The GIF image of a weblet's response. */
  private static BufferedImage gif(String response) throws Exception {
    assertTrue(response.substring(0, 200), response.startsWith("HTTP/1.1 200") && response.contains("Content-Type: IMAGE/GIF"));
    byte[] content = response.substring(response.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
    return ImageIO.read(new ByteArrayInputStream(content));
  }

  private File compileProgram() throws Exception {
    File dir = folder.newFolder("program");
    File source = new File(dir, "NavProbe.java");
    Files.write(source.toPath(), PROGRAM.getBytes(StandardCharsets.ISO_8859_1));
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-cp", System.getProperty("java.class.path"), "-d", myTests.getPath(), source.getPath());
    assertEquals(0, rc);
    return new File(myTests, "NavProbe.class");
  }

  @Test
  public void startsALoadTestWatchesItAndAcquiresItsResult() throws Exception {
    long agentId = addExecAgent();
    File program = compileProgram();
    String page = server.get(WA + "PopupDirectoryNavigatorStartLoadTestWeblet?filePathB64=" + b64(program) + "&selectDirB64=" + b64(myTests));
    assertTrue(page, page.contains("<OPTION VALUE=\"" + agentId + "\" SELECTED>Host:&nbsp;&nbsp;loopback agent</OPTION>")
        && page.contains("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"start\">"));
    page = server.get(WA + "PopupDirectoryNavigatorStartLoadTestWeblet?action=start&filePathB64=" + b64(program) + "&selectDirB64=" + b64(myTests)
        + "&execAgentId=" + agentId + "&concurrentUsers=3&testDuration=10&loopsPerUser=0&requestTimeout=60&startupDelayPerUser=200"
        + "&statisticSamplingInterval=15&percentilePageSamplingPercent=20&percentileUrlSamplingPercent=10&maxErrorSnapshots=-20&sslOptions=all&testRunAnnotation=first+run");
    Matcher m = Pattern.compile("PopupExecAgentStartConfigWeblet\\?execAgentId=" + agentId + "&jobId=(\\d+)").matcher(page);
    assertTrue(page, m.find());
    int jobId = Integer.parseInt(m.group(1));
    page = server.get(WA + "PopupExecAgentStartConfigWeblet?execAgentId=" + agentId + "&jobId=" + jobId);
    assertTrue(page, page.contains("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startJobNow\">"));
    page = server.get(WA + "PopupExecAgentStartConfigWeblet?execAgentId=" + agentId + "&jobId=" + jobId + "&action=startJobNow&displayRealTimeStatistic=1");
    m = Pattern.compile("NAME=\"programParamsB64\" VALUE=\"([^\"]*)\"").matcher(page);
    assertTrue(page, page.contains("ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet\"") && m.find());
    String display = "?filePathB64=" + b64(program) + "&action=waitRemoteEnd&execAgentId=" + agentId + "&jobId=" + jobId + "&programParamsB64=" + m.group(1);

    // the job window with its live statistics
    page = server.get(WA + "PopupDirectoryNavigatorDisplayLoadTestWeblet" + display + "&resizeWindow=down");
    assertTrue(page, page.contains("Job Parameter:&nbsp;NavProbe -u 3 -d 10 -t 60 -sdelay 200 -maxloops 0") && page.contains("-annotation &quot;first run&quot;"));
    page = server.get(WA + "PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + display);
    assertTrue(page, page.contains("Planned test duration 10 sec") && page.contains("Abort Job " + jobId));
    assertTrue(page, page.matches("(?s).*Total Passed Loops:&nbsp;</SPAN></TD>\\s*<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">3</SPAN>.*"));
    // its live images: the users diagram draws the 3 active users of the last sample (a red bar of
    // 3/5 of the plot in the newest column), and the progress bar
    Matcher img = Pattern.compile("SRC=\"(/syteto/execagent/ExecAgentPerformanceDataImageWeblet\\?[^\"]*imageType=3[^\"]*)\"").matcher(page);
    assertTrue(page, img.find());
    BufferedImage users = gif(server.get(img.group(1)));
    assertEquals(0xFF0000, users.getRGB(219, 100) & 0xFFFFFF);
    assertEquals(users.getRGB(217, 60), users.getRGB(219, 60));
    img = Pattern.compile("SRC=\"(/syteto/execagent/ExecAgentJobProgressImageWeblet\\?[^\"]*)\"").matcher(page);
    assertTrue(page, img.find());
    assertEquals(300, gif(server.get(img.group(1))).getWidth());
    BufferedImage half = gif(server.get("/syteto/execagent/ExecAgentJobProgressImageWeblet?width=102&height=12&progress=50.0"));
    assertTrue(half.getRGB(50, 6) != half.getRGB(51, 6) && half.getRGB(51, 6) == half.getRGB(100, 6));
    String live = "?jobId=" + jobId + "&execAgentId=" + agentId + "&filePathB64=" + b64(program) + "&programParamsB64=" + m.group(1);
    page = server.get(WA + "PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet" + live);
    assertTrue(page, page.contains("Response Time Overview (Real-Time) - loopback agent - Job " + jobId) && page.contains("Elapsed Time:&nbsp;"));
    page = server.get(WA + "PopupDirectoryNavigatorDisplayJobsWeblet?execAgentId=" + agentId);
    assertTrue(page, page.contains("PopupDirectoryNavigatorDisplayJobsWeblet?action=acquireJobResult&execAgentId=" + agentId + "&jobId=" + jobId)
        && page.contains("NavProbe -u 3 -d 10"));

    // when the program has ended, the jobs list and the job window offer its result
    String acquireLink = "window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet?filePathB64=";
    for (int i = 0; i < 150 && !page.contains(acquireLink); i++) {
      Thread.sleep(200);
      page = server.get(WA + "PopupDirectoryNavigatorDisplayJobsWeblet?action=acquireJobResult&execAgentId=" + agentId + "&jobId=" + jobId);
    }
    assertTrue(page, page.contains(acquireLink));
    page = server.get(WA + "PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + display);
    assertTrue(page, page.contains("ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet\"") && page.contains("remoteJobCompleted"));

    // acquire the result file into the test's folder
    String acquire = WA + "PopupDirectoryNavigatorAcquireLoadTestWeblet?filePathB64=" + b64(program) + "&action=remoteJobCompleted&execAgentId=" + agentId
        + "&jobId=" + jobId + "&clusterJobId=-1&programParamsB64=" + m.group(1);
    page = server.get(acquire);
    assertTrue(page, page.contains("NavProbe: Test Completed&nbsp;&nbsp;-&nbsp;&nbsp;loopback agent / Job " + jobId)
        && page.matches("(?s).*NAME=\"acquireFile_\\d\" VALUE=\"NavProbe.prxres\" CHECKED.*"));
    // a job file shown in the browser, as the exec agent holds it
    Matcher file = Pattern.compile("'(/syteto/execagent/ExecAgentDownloadJobFileWeblet\\?execAgentId=" + agentId + "&jobId=" + jobId + "&fileName=(job_" + jobId + ".status))'").matcher(page);
    assertTrue(page, file.find());
    String shown = server.get(file.group(1));
    File status = Files.walk(new File(folder.getRoot(), "agent").toPath()).filter(f -> f.endsWith(file.group(2))).findFirst().get().toFile();
    assertTrue(shown, shown.startsWith("HTTP/1.1 200") && shown.contains("Content-Type: text/plain")
        && shown.endsWith("\r\n\r\n" + new String(Files.readAllBytes(status.toPath()), StandardCharsets.ISO_8859_1)));
    // a file name that leaves the folder is not acquired
    page = server.get(acquire + "&acquireFile_0=NavProbe.prxres&acquireFile_1=..%2Fjob_" + jobId + ".out&loadPrxFileToAnalyseLoadTest=1");
    assertTrue(page, page.contains("PopupAnalyseLoadtestWeblet?loadFileB64=" + b64(new File(myTests, "NavProbe.prxres"))));
    assertFalse(new File(myTests.getParentFile(), "job_" + jobId + ".out").exists());
    PerformanceData result = new PerformanceData();
    result.readObjectFromFile(new File(myTests, "NavProbe.prxres").getPath());
    assertEquals(3, result.getPassedLoops());
  }

  @Test
  public void runsAClusterLoadTestThroughTheJobController() throws Exception {
    long agentId = addExecAgent();
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=createCluster&clusterName=loop+cluster");
    ExecAgentClusterList clusters = new ExecAgentClusterList();
    ExecAgentClusterList.readFromDisk(clusters);
    long clusterId = clusters.getCluster("loop cluster").getClusterId();
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=addClusterMember&selectClusterId=" + clusterId + "&execAgentId=" + agentId);
    File program = compileProgram();

    jobController = JobControllerClusterTest.startJobController(folder.newFolder("clusterjobs"));

    String page = server.get(WA + "PopupDirectoryNavigatorStartLoadTestWeblet?action=start&filePathB64=" + b64(program) + "&selectDirB64=" + b64(myTests)
        + "&execAgentId=" + clusterId + "&concurrentUsers=3&testDuration=10&loopsPerUser=0&requestTimeout=60&startupDelayPerUser=200"
        + "&statisticSamplingInterval=15&percentilePageSamplingPercent=20&percentileUrlSamplingPercent=10&maxErrorSnapshots=-20&sslOptions=all");
    Matcher m = Pattern.compile("PopupClusterStartConfigUsersWeblet\\?jobId=(\\d+)&concurrentUsers=3").matcher(page);
    assertTrue(page, m.find());
    int jobId = Integer.parseInt(m.group(1));
    page = server.get(WA + "PopupClusterStartConfigUsersWeblet?jobId=" + jobId + "&concurrentUsers=3");
    assertTrue(page, page.contains("NAME=\"memberUsers_0\" VALUE=\"3\"") && page.contains("ACTION=\"/syteto/webadmininterface/PopupClusterStartFinalWeblet\""));
    page = server.post(WA + "PopupClusterStartFinalWeblet", "application/x-www-form-urlencoded",
        "action=startJob&jobId=" + jobId + "&resizeWindow=1&autoRefresh=1&displayRealTimeStatistic=1");
    assertTrue(page, page.contains("<IFRAME SRC=\"/syteto/webadmininterface/PopupClusterStartFinalIframeWeblet?jobId=" + jobId + "&autoRefresh=1\""));
    String passed = "(?s).*Total Passed Loops:&nbsp;</TD>\\s*<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">3</TD>.*";
    for (int i = 0; i < 30 && !page.matches(passed); i++) {
      Thread.sleep(200);
      page = server.get(WA + "PopupClusterStartFinalIframeWeblet?jobId=" + jobId + "&autoRefresh=1");
    }
    assertTrue(page, page.contains("Cluster Job Status = running") && page.contains("Total: loop cluster"));
    assertTrue(page, page.matches(passed));
    Matcher diagram = Pattern.compile("SRC=\"(/syteto/jobcontroller/JobPerformanceDataImageWeblet\\?[^\"]*)\"").matcher(page);
    assertTrue(page, diagram.find());
    String image = server.get(diagram.group(1));
    assertTrue(image.substring(0, 200), image.startsWith("HTTP/1.1 200") && image.contains("Content-Type: IMAGE/GIF") && image.contains("\r\n\r\nGIF8"));

    // the cluster jobs list, until the job has completed
    for (int i = 0; i < 150 && !page.contains("Cluster Job Status = completed"); i++) {
      Thread.sleep(200);
      page = server.get(WA + "PopupDirectoryNavigatorDisplayClusterJobsWeblet");
      if (page.contains("&nbsp;running&nbsp;"))
        assertTrue(page, page.contains("PopupClusterStartFinalWeblet?jobId=" + jobId + "&action=resetLiveStatistic"));
      else {
        assertTrue(page, page.contains("PopupClusterAcquireLoadTestWeblet?action=acquireFinalAggregate&jobId=" + jobId));
        page = server.get(WA + "PopupClusterStartFinalIframeWeblet?jobId=" + jobId + "&autoRefresh=1");
      }
    }
    assertTrue(page, page.contains("ACTION=\"/syteto/webadmininterface/PopupClusterAcquireLoadTestWeblet\"") && page.contains("VALUE=\"acquireFinalAggregate\""));

    // acquire the aggregated result into the folder of the program
    page = server.get(WA + "PopupClusterAcquireLoadTestWeblet?action=acquireFinalAggregate&jobId=" + jobId);
    m = Pattern.compile("NAME=\"acquireFile_(\\d+)\" VALUE=\"(NavProbe_loop_cluster_[^\"]*\\.prxres)\"  CHECKED").matcher(page);
    assertTrue(page, page.contains("NavProbe: Test Completed&nbsp;&nbsp;-&nbsp;&nbsp;Cluster: loop cluster / Cluster Job " + jobId) && m.find());
    // a file of the cluster job shown in the browser, as the job controller holds it
    Matcher file = Pattern.compile("'(/syteto/jobcontroller/JobControllerDownloadJobFileWeblet\\?jobId=" + jobId + "&directoryType=1&execAgentId=-1&fileName=(job_" + jobId + ".status))'").matcher(page);
    assertTrue(page, file.find());
    String shown = server.get(file.group(1));
    File status = Files.walk(new File(folder.getRoot(), "clusterjobs").toPath()).filter(f -> f.endsWith(file.group(2))).findFirst().get().toFile();
    assertTrue(shown, shown.startsWith("HTTP/1.1 200") && shown.endsWith("\r\n\r\n" + new String(Files.readAllBytes(status.toPath()), StandardCharsets.ISO_8859_1)));

    // the split preview of an input file of the job: the one member with users gets all data lines
    Files.write(new File(status.getParentFile(), "users.txt").toPath(), "# users\r\nanna\r\n\r\nbert # second\r\n".getBytes(StandardCharsets.ISO_8859_1));
    page = server.get(WA + "PopupClusterStartDisplaySplitFileWeblet?jobId=" + jobId + "&inputFileName=users.txt&lineCommentTag=%23");
    assertTrue(page, page.contains("<B>loopback agent</B> (3 users, 4 lines)") && page.contains("anna\r\n\r\nbert #"));
    page = server.get(WA + "PopupClusterStartDisplaySplitFileWeblet?jobId=" + jobId + "&inputFileName=..%2Fusers.txt&lineCommentTag=%23");
    assertTrue(page, page.contains("Error:</B> the file cannot be split"));
    page = server.post(WA + "PopupClusterAcquireLoadTestWeblet", "application/x-www-form-urlencoded", "jobId=" + jobId
        + "&directoryType=1&execAgentId=-1&action=acquireFiles&acquireFile_" + m.group(1) + "=" + m.group(2) + "&loadPrxFileToAnalyseLoadTest=1");
    File aggregated = new File(myTests, m.group(2));
    assertTrue(page, page.contains("PopupAnalyseLoadtestWeblet?loadFileB64=" + b64(aggregated)));
    PerformanceData result = new PerformanceData();
    result.readObjectFromFile(aggregated.getPath());
    assertEquals(3, result.getPassedLoops());
    assertEquals(1, result.getClusterMemberPerformanceData().length);
  }

  /** A loopback site of two pages: /home.html, and /cart.html, which is not found. */
  private static HttpServer site() throws Exception {
    HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    site.createContext("/", exchange -> {
      byte[] body = "<html><head><title>Home</title></head><body>Home</body></html>".getBytes(StandardCharsets.ISO_8859_1);
      exchange.getResponseHeaders().add("Content-Type", "text/html");
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/home.html") ? 200 : 404, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    site.start();
    return site;
  }

  /** The load-test program of a recording of the site's pages "Home" and "Cart" (data records 0 to 3), compiled into the tests' folder. */
  private File generateProgram(HttpServer site) throws Exception {
    DisplayListCache cache = new DisplayListCache();
    int item = 0;
    for (String page : new String[] {"Home", "Cart"}) {
      cache.add(new ProxyDataRecord(new HttpPageBreak(page, 100, null, 0)), item++, -1);
      String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/" + page.toLowerCase() + ".html";
      ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, new Vector<String>(Arrays.asList("GET " + url + " HTTP/1.1", "Host: 127.0.0.1")), null, System.currentTimeMillis(), 1, 1));
      record.setHttpResponse(new HttpResponse(new Vector<String>(Arrays.asList("HTTP/1.1 200 OK", "Content-Type: text/html")),
          "<html><head><title>Home</title></head><body>Home</body></html>".getBytes(StandardCharsets.ISO_8859_1), 1, 1, 1, 4));
      cache.add(record, item++, -1);
    }
    StringWriter source = new StringWriter();
    new CreateLoadtestProgram(null, CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, "ShopTest.prxdat")
        .write(cache, null, new ProxySnifferVarSourceHandler(), new ProxySnifferVarHandler(), new PrintWriter(source));
    File java = new File(myTests, "ShopTest.java");
    Files.write(java.toPath(), source.toString().getBytes(StandardCharsets.UTF_8));
    String page = server.get(WA + "PopupDirectoryNavigatorJavaCompilerWeblet?filePathB64=" + b64(java) + "&selectDirB64=" + b64(myTests));
    File program = new File(myTests, "ShopTest.class");
    assertTrue(page, program.exists());
    return program;
  }

  /** The start page's query of the program on the agent or cluster. */
  private String startQuery(File program, long agentOrClusterId) {
    return "?action=start&filePathB64=" + b64(program) + "&selectDirB64=" + b64(myTests) + "&execAgentId=" + agentOrClusterId
        + "&concurrentUsers=2&testDuration=60&loopsPerUser=0&requestTimeout=60&startupDelayPerUser=0&statisticSamplingInterval=15"
        + "&percentilePageSamplingPercent=100&percentileUrlSamplingPercent=100&maxErrorSnapshots=-20&sslOptions=all&additionalOptions=";
  }

  @Test
  public void showsTheLiveDataOfARunningProgram() throws Exception {
    long agentId = addExecAgent();
    HttpServer site = site();
    try {
      File program = generateProgram(site);
      String page = server.get(WA + "PopupDirectoryNavigatorStartLoadTestWeblet" + startQuery(program, agentId));
      Matcher m = Pattern.compile("PopupExecAgentStartConfigWeblet\\?execAgentId=" + agentId + "&jobId=(\\d+)").matcher(page);
      assertTrue(page, m.find());
      int jobId = Integer.parseInt(m.group(1));
      page = server.get(WA + "PopupExecAgentStartConfigWeblet?execAgentId=" + agentId + "&jobId=" + jobId + "&action=startJobNow&displayRealTimeStatistic=1");
      m = Pattern.compile("NAME=\"programParamsB64\" VALUE=\"([^\"]*)\"").matcher(page);
      assertTrue(page, m.find());
      String live = "?jobId=" + jobId + "&execAgentId=" + agentId + "&filePathB64=" + b64(program) + "&programParamsB64=" + m.group(1);

      // the first errors: the cart page is not found
      for (int i = 0; i < 100 && !page.contains("HTTP Status Code 404"); i++) {
        Thread.sleep(200);
        page = server.get(WA + "PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet" + live + "&menuType=2");
      }
      assertTrue(page, page.contains("Page #2&#058; Cart") && page.contains("&nbsp;[3]&nbsp;"));
      page = server.get(WA + "PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet" + live + "&dataRecordIndexStart=3&dataRecordIndexEnd=3");
      assertTrue(page, page.contains("HTTP Status Code 404") && page.contains("cart.html"));
      page = server.get(WA + "PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet" + live + "&dataRecordIndex=3&failureInfoIndex=0");
      assertTrue(page, page.contains("<FONT COLOR=RED>HTTP Status Code 404 Not Found</FONT>") && page.contains("cart.html"));

      // the statistic of the pages, with the users at their steps
      page = server.get(WA + "PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet" + live + "&pageIndex=2");
      assertTrue(page, page.startsWith("HTTP/1.1 200") && page.contains("Page #1&#058; Home") && page.contains("&nbsp;[3]&nbsp;"));

      // the response times of the pages and of a url, drawn from the sampled calls
      page = server.get(WA + "PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet" + live);
      Matcher image = Pattern.compile("SRC=\"(/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfPageImageWeblet\\?[^\"]*pageNumber=1[^\"]*)\"").matcher(page);
      assertTrue(page, image.find());
      assertTrue(gif(server.get(image.group(1))).getWidth() > 0);
      page = server.get(WA + "PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet" + live + "&pageNumber=1&dataRecordIndex=1");
      assertTrue(page, page.contains("URL [1] Response Time :&nbsp;&nbsp;GET http&#058;&#047;&#047;127.0.0.1&#058;" + site.getAddress().getPort() + "&#047;home.html"));

      server.get(WA + "PopupDirectoryNavigatorDisplayLoadTestIframeWeblet?filePathB64=" + b64(program) + "&action=waitRemoteEnd&execAgentId=" + agentId
          + "&jobId=" + jobId + "&programParamsB64=" + m.group(1) + "&abortJob=1");
    }
    finally {
      site.stop(0);
    }
  }

  @Test
  public void mergesTheLiveErrorsOfAClusterJob() throws Exception {
    long agentId = addExecAgent();
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=createCluster&clusterName=loop+cluster");
    ExecAgentClusterList clusters = new ExecAgentClusterList();
    ExecAgentClusterList.readFromDisk(clusters);
    long clusterId = clusters.getCluster("loop cluster").getClusterId();
    server.get(WA + "ExecAgentClusterConfigIframeWeblet?action=addClusterMember&selectClusterId=" + clusterId + "&execAgentId=" + agentId);
    jobController = JobControllerClusterTest.startJobController(folder.newFolder("clusterjobs"));
    HttpServer site = site();
    try {
      File program = generateProgram(site);
      String page = server.get(WA + "PopupDirectoryNavigatorStartLoadTestWeblet" + startQuery(program, clusterId));
      Matcher m = Pattern.compile("PopupClusterStartConfigUsersWeblet\\?jobId=(\\d+)&concurrentUsers=2").matcher(page);
      assertTrue(page, m.find());
      int jobId = Integer.parseInt(m.group(1));
      // the web admin's cached members of a cluster job of that id run by the job controller of an earlier test
      WebAdminHashtable.removeAttributeStartsWith(jobId + ":");
      server.get(WA + "PopupClusterStartConfigUsersWeblet?jobId=" + jobId + "&concurrentUsers=2");
      server.post(WA + "PopupClusterStartFinalWeblet", "application/x-www-form-urlencoded", "action=startJob&jobId=" + jobId + "&autoRefresh=1&displayRealTimeStatistic=1");

      // the first errors of the members, merged in time order
      String second = "<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;2&nbsp;</TD>";
      for (int i = 0; i < 100 && !page.contains(second); i++) {
        Thread.sleep(200);
        page = server.get(WA + "PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet?clusterJobId=" + jobId + "&menuType=2");
      }
      assertTrue(page, page.contains(second) && page.contains("HTTP Status Code 404 Not Found") && page.contains("&nbsp;loopback agent&nbsp;"));
      server.post(WA + "PopupClusterStartFinalWeblet", "application/x-www-form-urlencoded", "action=abortJob&jobId=" + jobId);
    }
    finally {
      site.stop(0);
    }
  }
}
