package syteto.webadmininterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
* Runs the dynaTrace command line tool, an outside program whose command is set in the
* dynaTrace setup (WebAdminDynaTraceSetup.getStartCommandlineToolCmd), for one request:
* 1 = get the recording state, 2 = list the recording profiles, 3 = start a recording for a
* profile (optionally with a session name), 4 = stop the recording of a profile, 5 = start the
* dynaTrace diagnostics client for the value of a dynaTrace response header field.
* The tool is called as: command -getRecordingState | -listProfiles |
* -startRecording -profile P [-session S] | -stopRecording -profile P | -startClient -input V
* and answers with lines "recordingState=0|1", "profile=NAME" and "sessionName=NAME".
* When the tool cannot be run or gives no answer, the state is unknown (-1), there are no
* profiles and no session name.
*/
public class ExecDynaTraceCommandlineTool {

  public static final int REQUEST_GET_RECORDING_STATE = 1;
  public static final int REQUEST_LIST_PROFILES = 2;
  public static final int REQUEST_START_RECORDING = 3;
  public static final int REQUEST_STOP_RECORDING = 4;
  public static final int REQUEST_START_CLIENT = 5;

  /** seconds the tool may take */
  private static final int TIMEOUT_SECONDS = 30;

  private int request;
  private String recordingProfile = null;
  private String sessionName = null;
  private String inputData = null;

  private int recordingState = -1;
  private String[] profiles = new String[0];
  private String realSessionName = null;


  public ExecDynaTraceCommandlineTool(int request) {
    this.request = request;
  }

  public void setRecordingProfile(String recordingProfile) {
    this.recordingProfile = recordingProfile;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  /**
  * The value of the dynaTrace response header field for the client (request 5).
  */
  public void setInputData(String inputData) {
    this.inputData = inputData;
  }

  /**
  * Runs the tool and reads its answer.
  */
  public void execute() {
    ArrayList<String> command = new ArrayList<String>();
    StringTokenizer st = new StringTokenizer(WebAdminDynaTraceSetup.readFromDisk().getStartCommandlineToolCmd());
    while (st.hasMoreTokens())
      command.add(st.nextToken());
    if (command.size() == 0)
      return;
    switch (request) {
      case REQUEST_GET_RECORDING_STATE:
        command.add("-getRecordingState");
        break;
      case REQUEST_LIST_PROFILES:
        command.add("-listProfiles");
        break;
      case REQUEST_START_RECORDING:
      case REQUEST_STOP_RECORDING:
        command.add((request == REQUEST_START_RECORDING) ? "-startRecording" : "-stopRecording");
        command.add("-profile");
        command.add((recordingProfile == null) ? "" : recordingProfile);
        if ((request == REQUEST_START_RECORDING) && (sessionName != null)) {
          command.add("-session");
          command.add(sessionName);
        }
        break;
      case REQUEST_START_CLIENT:
        command.add("-startClient");
        command.add("-input");
        command.add((inputData == null) ? "" : inputData);
        break;
      default:
        return;
    }
    Vector<String> answer = new Vector<String>();
    File answerFile = null;
    try {
      // the answer goes to a file, so that a tool which hangs is ended at the timeout and not waited for by a read
      answerFile = File.createTempFile("dynaTraceCmdTool", ".txt");
      ProcessBuilder processBuilder = new ProcessBuilder(command);
      processBuilder.redirectErrorStream(true);
      processBuilder.redirectOutput(answerFile);
      Process process = processBuilder.start();
      if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
        process.destroy();
        return;
      }
      BufferedReader reader = new BufferedReader(new FileReader(answerFile));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        answer.addElement(line.trim());
      reader.close();
    }
    catch (Exception e) {
      // the tool is missing or failed: no answer
      return;
    }
    finally {
      if (answerFile != null)
        answerFile.delete();
    }
    Vector<String> profileVector = new Vector<String>();
    for (int i = 0; i < answer.size(); i++) {
      String line = answer.elementAt(i);
      if (line.startsWith("recordingState=")) {
        String value = line.substring("recordingState=".length()).trim();
        if (value.equals("0") || value.equals("1"))
          recordingState = Integer.parseInt(value);
      }
      else if (line.startsWith("profile="))
        profileVector.addElement(line.substring("profile=".length()).trim());
      else if (line.startsWith("sessionName="))
        realSessionName = line.substring("sessionName=".length()).trim();
    }
    profiles = profileVector.toArray(new String[profileVector.size()]);
  }

  /**
  * -1 = unknown (tool not available), 0 = not recording, 1 = recording
  */
  public int getRecordingState() {
    return recordingState;
  }

  public String getRecordingStateToString() {
    switch (recordingState) {
      case 0:  return "inactive";
      case 1:  return "active";
      default: return "unknown (command line tool not available)";
    }
  }

  public String[] getProfiles() {
    return profiles;
  }

  /**
  * The session name the tool reports for a started recording; null when none.
  */
  public String getRealSessionName() {
    return realSessionName;
  }

}
