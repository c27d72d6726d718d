package syteto.webadmininterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
* The dynaTrace setup of the web admin, kept in the file WebAdminDynaTraceSetup.dat of the
* working directory: whether the GUI offers dynaTrace, the command that runs the dynaTrace
* command line tool (ExecDynaTraceCommandlineTool), and the profile last used for a recording.
*/
public class WebAdminDynaTraceSetup {

  public static final String SETUP_FILENAME = "WebAdminDynaTraceSetup.dat";

  private boolean enableDynaTraceOnGUI = false;
  private String startCommandlineToolCmd = "";
  private String cmdToolDefaultProfile = "";


  public boolean getEnableDynaTraceOnGUI() {
    return enableDynaTraceOnGUI;
  }

  public String getStartCommandlineToolCmd() {
    return startCommandlineToolCmd;
  }

  public String getCmdToolDefaultProfile() {
    return cmdToolDefaultProfile;
  }

  public void setEnableDynaTraceOnGUI(boolean enable) {
    enableDynaTraceOnGUI = enable;
  }

  public void setStartCommandlineToolCmd(String command) {
    startCommandlineToolCmd = (command == null) ? "" : command.trim();
  }

  public void setCmdToolDefaultProfile(String profile) {
    cmdToolDefaultProfile = (profile == null) ? "" : profile;
  }


  /**
  * Reads the setup file; a missing or unreadable file gives the defaults (dynaTrace off).
  */
  public static WebAdminDynaTraceSetup readFromDisk() {
    WebAdminDynaTraceSetup setup = new WebAdminDynaTraceSetup();
    File file = new File(SETUP_FILENAME);
    if (!file.exists())
      return setup;
    Properties p = new Properties();
    try {
      InputStream in = new FileInputStream(file);
      try {
        p.load(in);
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      return setup;
    }
    setup.enableDynaTraceOnGUI = Boolean.valueOf(p.getProperty("enableDynaTraceOnGUI", "false").trim()).booleanValue();
    setup.startCommandlineToolCmd = p.getProperty("startCommandlineToolCmd", "").trim();
    setup.cmdToolDefaultProfile = p.getProperty("cmdToolDefaultProfile", "");
    return setup;
  }


  public void writeToDisk() throws IOException {
    Properties p = new Properties();
    p.setProperty("enableDynaTraceOnGUI", "" + enableDynaTraceOnGUI);
    p.setProperty("startCommandlineToolCmd", startCommandlineToolCmd);
    p.setProperty("cmdToolDefaultProfile", cmdToolDefaultProfile);
    OutputStream out = new FileOutputStream(SETUP_FILENAME);
    try {
      p.store(out, "dynaTrace setup of the web admin");
    }
    finally {
      out.close();
    }
  }

}
