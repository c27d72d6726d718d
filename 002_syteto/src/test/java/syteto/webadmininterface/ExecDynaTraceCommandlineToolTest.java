package syteto.webadmininterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ExecDynaTraceCommandlineToolTest {

  private File setupFile = new File(WebAdminDynaTraceSetup.SETUP_FILENAME);
  private File toolDir = null;

  private void writeSetup(String command) throws Exception {
    FileWriter w = new FileWriter(setupFile);
    w.write("enableDynaTraceOnGUI=true\nstartCommandlineToolCmd=" + command + "\n");
    w.close();
  }

  @After
  public void cleanUp() {
    setupFile.delete();
    if (toolDir != null) {
      for (File f : toolDir.listFiles())
        f.delete();
      toolDir.delete();
    }
  }

  @Test
  public void missingToolLeavesTheStateUnknown() throws Exception {
    writeSetup("/nonexistent/dynaTraceCmdTool");
    ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(1);
    tool.execute();
    assertEquals(-1, tool.getRecordingState());
    assertEquals("unknown (command line tool not available)", tool.getRecordingStateToString());
    assertEquals(0, tool.getProfiles().length);
  }

  @Test
  public void toolAnswersAreRead() throws Exception {
    toolDir = Files.createTempDirectory("dynaTraceTool").toFile();
    File script = new File(toolDir, "tool.sh");
    FileWriter w = new FileWriter(script);
    w.write("case \"$1\" in\n"
      + "  -getRecordingState) echo recordingState=1 ;;\n"
      + "  -listProfiles) echo profile=Alpha; echo profile=Beta ;;\n"
      + "  -startRecording) echo \"sessionName=$3-$5\" ;;\n"
      + "esac\n");
    w.close();
    writeSetup("/bin/sh " + script.getAbsolutePath());
    assertEquals("/bin/sh " + script.getAbsolutePath(), WebAdminDynaTraceSetup.readFromDisk().getStartCommandlineToolCmd());

    ExecDynaTraceCommandlineTool state = new ExecDynaTraceCommandlineTool(1);
    state.execute();
    assertEquals(1, state.getRecordingState());
    assertEquals("active", state.getRecordingStateToString());

    ExecDynaTraceCommandlineTool profiles = new ExecDynaTraceCommandlineTool(2);
    profiles.execute();
    assertArrayEquals(new String[] { "Alpha", "Beta" }, profiles.getProfiles());

    ExecDynaTraceCommandlineTool start = new ExecDynaTraceCommandlineTool(3);
    start.setRecordingProfile("Alpha");
    start.setSessionName("run1");
    start.execute();
    assertEquals("Alpha-run1", start.getRealSessionName());

    ExecDynaTraceCommandlineTool stop = new ExecDynaTraceCommandlineTool(4);
    stop.setRecordingProfile("Alpha");
    stop.execute();
    assertNull(stop.getRealSessionName());
    assertEquals(-1, stop.getRecordingState());
  }

  /** takes the tool's timeout of 30 seconds */
  @Test(timeout = 50000)
  public void hangingToolIsEndedAtTheTimeout() throws Exception {
    toolDir = Files.createTempDirectory("dynaTraceTool").toFile();
    File script = new File(toolDir, "tool.sh");
    FileWriter w = new FileWriter(script);
    w.write("echo $$ > " + new File(toolDir, "pid").getAbsolutePath() + "\necho recordingState=1\nexec sleep 60\n");
    w.close();
    writeSetup("/bin/sh " + script.getAbsolutePath());
    ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(1);
    tool.execute();
    assertEquals(-1, tool.getRecordingState());
    Optional<ProcessHandle> hanging = ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(new File(toolDir, "pid").toPath())).trim()));
    if (hanging.isPresent())
      hanging.get().onExit().get(5, TimeUnit.SECONDS);
  }

}
