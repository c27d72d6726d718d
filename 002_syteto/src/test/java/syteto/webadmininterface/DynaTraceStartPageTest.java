package syteto.webadmininterface;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;

/**
 * The dynaTrace part of the start page of a job defined on an exec agent (own JVM on loopback):
 * without its command-line tool the recording state is unknown and no profile is offered; with a
 * tool (a shell script standing in for it) its state and profiles are shown.
 */
public class DynaTraceStartPageTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final File setupFile = new File(WebAdminDynaTraceSetup.SETUP_FILENAME);
  private byte[] setupBefore;
  private Key key;
  private Process execAgent;
  private final ResultPagesTestServer web = new ResultPagesTestServer();
  private String startPage;

  @Before
  public void start() throws Exception {
    setupBefore = setupFile.exists() ? Files.readAllBytes(setupFile.toPath()) : null;
    key = ProxySnifferSettings.key;
    // behind the licence check: a key built in the test
    ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    File dir = folder.newFolder("agent");
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "syteto.execagent.ExecAgent",
        "-nowelcome", "-bind", "127.0.0.1", "-jobdir", new File(dir, "jobs").getPath(), "-plain", "" + port);
    builder.directory(dir);
    builder.redirectErrorStream(true);
    builder.redirectOutput(new File(dir, "execagent.log"));
    execAgent = builder.start();
    for (int i = 0; i < 300; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        break;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("loopback agent", "127.0.0.1", port, 1, null, null);
    ExecAgentConnectDataList agents = new ExecAgentConnectDataList(); // without a file
    agents.addDataItem(agent);
    WebAdmin.setExecAgentConnectDataList(agents);
    int jobId = new ExecAgentNetCmd(agent).transmitJobRequest(new ExecAgentJob(folder.getRoot().getPath(), "Probe", "-u 1", new byte[] {(byte) 0xca, (byte) 0xfe}, "loopback"));
    startPage = "/syteto/webadmininterface/PopupExecAgentStartConfigWeblet?execAgentId=" + agent.getId() + "&jobId=" + jobId;
    web.start();
  }

  @After
  public void stop() throws Exception {
    web.stop();
    WebAdmin.setExecAgentConnectDataList(null);
    ProxySnifferSettings.key = key;
    if (execAgent != null) {
      execAgent.destroy();
      execAgent.waitFor();
    }
    setupFile.delete();
    if (setupBefore != null) Files.write(setupFile.toPath(), setupBefore);
  }

  private void setup(String command) throws Exception {
    Files.write(setupFile.toPath(), ("enableDynaTraceOnGUI=true\nstartCommandlineToolCmd=" + command + "\ncmdToolDefaultProfile=Beta\n").getBytes(StandardCharsets.ISO_8859_1));
  }

  @Test
  public void startPageShowsTheToolsStateOrItsAbsence() throws Exception {
    setup(new File(folder.getRoot(), "no-such-tool").getPath());
    String absent = web.get(startPage);
    assertTrue(absent, absent.contains("dynaTrace Recording:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;unknown (command line tool not available)<BR>"));
    assertTrue(absent, absent.contains("<INPUT TYPE=CHECKBOX NAME=\"startDynaTraceRecording\" VALUE=\"1\"></TD>"));
    assertTrue(absent, absent.contains("<SELECT NAME=\"dynaTraceProfileB64\" SIZE=1></SELECT>"));

    File script = folder.newFile("tool.sh");
    Files.write(script.toPath(), ("case \"$1\" in\n"
        + "  -getRecordingState) echo recordingState=0 ;;\n"
        + "  -listProfiles) echo profile=Alpha; echo profile=Beta ;;\n"
        + "esac\n").getBytes(StandardCharsets.ISO_8859_1));
    setup("/bin/sh " + script.getPath());
    String present = web.get(startPage);
    assertTrue(present, present.contains("<INPUT TYPE=CHECKBOX NAME=\"startDynaTraceRecording\" VALUE=\"1\" CHECKED></TD>"));
    assertTrue(present, present.contains("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI("Beta") + "\" SELECTED>Beta</OPTION>"));
  }
}
