package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;
import syteto.utils.GenericPluginInterface;

/**
 * The project navigator's files and folders, text files, disk file content and Java setup;
 * its pop-ups that store a recorded session and start a load test from its XML template
 * with the dynaTrace setup.
 */
public class DirectoryNavigatorPagesTest {

  private static final String NAV = "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet";
  private static final String FORM = "application/x-www-form-urlencoded";

  /** One folder for the class: the navigator keeps the folders of the tests it found first. */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private final ResultPagesTestServer server = new ResultPagesTestServer();
  private String userDir;
  private File myTests;

  @Before
  public void start() throws Exception {
    userDir = System.getProperty("user.dir");
    System.setProperty("user.dir", folder.getRoot().getPath());
    myTests = new File(WebAdmin.getMyTestsPath());
    ProxySnifferSettings.key = new Key("test key");
    server.start();
  }

  @After
  public void stop() throws Exception {
    server.stop();
    ProxySnifferSettings.key = null;
    System.setProperty("user.dir", userDir);
  }

  private static String b64(File file) {
    return Base64Encoder.encodeForCGI(file.getPath());
  }

  @Test
  public void managesFilesAndFoldersOfTheTests() throws Exception {
    String page = server.get(NAV + "?selectDir=" + b64(myTests) + "&action=createDir&newDir=shop");
    assertTrue(page, page.contains("Directory shop created"));
    File shop = new File(myTests, "shop");
    assertTrue(shop.isDirectory());
    assertTrue(server.get(NAV + "?selectDir=" + b64(myTests) + "&action=createDir&newDir=a%2Fb").contains("Error: invalid directory name"));

    // upload a file into the folder, as the upload form does
    String boundary = "----nav1";
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"selectDir\"\r\n\r\n" + b64(shop) + "\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nloadFile\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFileName\"; filename=\"C:\\data\\users.txt\"\r\nContent-Type: text/plain\r\n\r\nanna\r\nbert\r\n"
        + "--" + boundary + "--\r\n";
    page = server.post(NAV, "multipart/form-data; boundary=" + boundary, body);
    assertTrue(page, page.contains("File users.txt loaded"));
    File users = new File(shop, "users.txt");
    assertEquals("anna\r\nbert", new String(Files.readAllBytes(users.toPath()), StandardCharsets.ISO_8859_1));
    // the form sent without a file, as browsers send it
    page = server.post(NAV, "multipart/form-data; boundary=" + boundary, body.replace("filename=\"C:\\data\\users.txt\"", "filename=\"\""));
    assertTrue(page, page.startsWith("HTTP/1.1 200") && page.contains("Error: invalid file name - file not loaded"));

    // copy it to the top folder, where a second copy is refused
    String copy = NAV + "?selectDir=" + b64(myTests) + "&action=multiCopyDo&selectFile_0=" + b64(users);
    assertTrue(server.get(copy).contains("File users.txt copied"));
    assertTrue(new File(myTests, "users.txt").isFile() && users.isFile());
    assertTrue(server.get(copy).contains("No files copied - overwriting existing files not supported"));

    // zip it
    page = server.get(NAV + "?selectDir=" + b64(shop) + "&action=multiZipDo&zipFileName=archive&selectFile_0=" + b64(users));
    assertTrue(page, page.contains("archive.zip created (1 entries)"));
    try (ZipFile zip = new ZipFile(new File(shop, "archive.zip"))) {
      assertEquals(10, zip.getEntry("users.txt").getSize());
    }

    // unzip into another folder; an entry that would leave the folder is skipped
    File unzipped = new File(myTests, "unzipped");
    assertTrue(unzipped.mkdir());
    File slip = new File(shop, "slip.zip");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(slip))) {
      zip.putNextEntry(new ZipEntry("a.txt"));
      zip.write('a');
      zip.putNextEntry(new ZipEntry("../evil.txt"));
      zip.write('e');
    }
    page = server.get(NAV + "?selectDir=" + b64(unzipped) + "&action=unzipFiles&unzipDo=1&filePath=" + b64(slip));
    assertTrue(page, page.contains("1 files extracted from slip.zip"));
    assertTrue(new File(unzipped, "a.txt").isFile() && !new File(myTests, "evil.txt").exists());
    page = server.get(NAV + "?selectDir=" + b64(unzipped) + "&action=unzipFiles&unzipDo=1&filePath=" + b64(slip));
    assertTrue(page, page.contains("No files extracted - overwriting a.txt not supported"));

    // move the top copy into a new folder
    server.get(NAV + "?selectDir=" + b64(myTests) + "&action=createDir&newDir=old");
    File old = new File(myTests, "old");
    page = server.get(NAV + "?selectDir=" + b64(old) + "&action=multiMoveDo&selectFile_0=" + b64(new File(myTests, "users.txt")));
    assertTrue(page, page.contains("File users.txt moved"));
    assertTrue(new File(old, "users.txt").isFile() && !new File(myTests, "users.txt").exists());

    // delete moves to the trash; deleting in the trash removes for good
    File trash = new File(WebAdmin.getMyTestsTrashPath());
    page = server.get(NAV + "?selectDir=" + b64(old) + "&action=multiDeleteDo&selectFile_0=" + b64(new File(old, "users.txt")));
    assertTrue(page, page.contains("File users.txt deleted"));
    File trashed = new File(trash, "users.txt");
    assertTrue(trashed.isFile() && !new File(old, "users.txt").exists());
    server.get(NAV + "?selectDir=" + b64(trash) + "&action=multiDeleteDo&selectFile_0=" + b64(trashed));
    assertFalse(trashed.exists());

    // the folder listing shows the files
    page = server.get(NAV + "?selectDir=" + b64(shop));
    assertTrue(page, page.contains("users.txt") && page.contains("archive.zip"));
  }

  @Test
  public void editsTextFilesAndShowsDiskFileContent() throws Exception {
    String text = "/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet";
    String page = server.post(text, "application/x-www-form-urlencoded",
        "selectDirB64=" + b64(myTests) + "&action=saveNewFile&fileName=notes.txt&fileText=first+line");
    assertTrue(page, page.contains("File saved"));
    File notes = new File(myTests, "notes.txt");
    assertEquals("first line", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.ISO_8859_1));
    page = server.post(text, "application/x-www-form-urlencoded",
        "selectDirB64=" + b64(myTests) + "&action=saveNewFile&fileName=notes.txt&fileText=x");
    assertTrue(page, page.contains("Error: file alredy exists"));

    page = server.post(text, "application/x-www-form-urlencoded",
        "selectDirB64=" + b64(myTests) + "&filePathB64=" + b64(notes) + "&action=updateFile&fileText=second");
    assertTrue(page, page.contains("Update saved") && page.contains("second"));

    page = server.get("/syteto/webadmininterface/PopupDirectoryNavigatorDiskFileContentWeblet?filePathB64=" + b64(notes));
    assertTrue(page, page.contains("Content-Type: text/plain") && page.endsWith("\r\n\r\nsecond"));
  }

  @Test
  public void keepsTheFilesItReadsAndWritesInsideTheProjectFolders() throws Exception {
    String text = "/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet";
    String download = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=downloadFile&selectDir=" + b64(myTests) + "&filePath=";
    File outside = new File(folder.getRoot(), "outside.txt");
    Files.write(outside.toPath(), "outside text".getBytes(StandardCharsets.ISO_8859_1));
    String page = server.post(text, FORM, "selectDirB64=" + b64(folder.getRoot()) + "&action=saveNewFile&fileName=new.txt&fileText=x");
    assertTrue(page, page.contains("Error: directory not in the project directory") && !new File(folder.getRoot(), "new.txt").exists());
    page = server.get(text + "?selectDirB64=" + b64(myTests) + "&filePathB64=" + b64(outside) + "&action=editFile");
    assertTrue(page, page.contains("Error: file not in the project directory") && !page.contains("outside text"));
    page = server.post(text, FORM, "selectDirB64=" + b64(myTests) + "&filePathB64=" + b64(new File(myTests, "../outside.txt")) + "&action=updateFile&fileText=lost");
    assertTrue(page, page.contains("Error: file not in the project directory"));
    page = server.get(download + b64(outside));
    assertTrue(page, page.startsWith("HTTP/1.1 403") && !page.contains("outside text"));
    assertEquals("outside text", new String(Files.readAllBytes(outside.toPath()), StandardCharsets.ISO_8859_1));
    // the navigator neither shows nor deletes, renames or copies what lies outside
    File empty = folder.newFolder("empty");
    page = server.get(NAV + "?selectDir=" + b64(myTests) + "&action=deleteDir&delDir=" + b64(empty));
    assertTrue(page, page.contains("Error: file or directory not in the project directory") && empty.isDirectory());
    assertFalse(server.get(NAV + "?selectDir=" + b64(folder.getRoot())).contains("outside.txt"));
    server.get(NAV + "?selectDir=" + b64(myTests) + "&action=renameFile&newName=renamed.txt&filePath=" + b64(outside));
    server.get(NAV + "?selectDir=" + b64(myTests) + "&action=multiCopyDo&selectFile_0=" + b64(outside));
    assertTrue(outside.isFile() && !new File(myTests, "outside.txt").exists());
    // a file in the trash is still sent
    File trashed = new File(WebAdmin.getMyTestsTrashPath(), "old.txt");
    Files.write(trashed.toPath(), "old text".getBytes(StandardCharsets.ISO_8859_1));
    assertTrue(server.get(download + b64(trashed)).endsWith("\r\n\r\nold text"));

    // a store request whose file name leaves the folder
    String context = new DirectoryNavigatorStoreContext("../stored.txt", "/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet").getObjectString();
    page = server.get(NAV + "?selectDir=" + b64(myTests) + "&action=storeNewFile&context=" + context);
    assertTrue(page, page.contains("Error: invalid file name - file not saved") && !new File(folder.getRoot(), "stored.txt").exists());
  }

  @Test
  public void theTextEditorShowsTheTextOfTheFileAsItIs() throws Exception {
    File xml = new File(folder.newFolder("MyTests", "editor"), "names.xml");
    Files.write(xml.toPath(), "<name>Tom &amp; Jerry</name>".getBytes(StandardCharsets.ISO_8859_1));
    String page = server.get("/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet?selectDirB64=" + b64(xml.getParentFile()) + "&filePathB64=" + b64(xml) + "&action=editFile");
    assertTrue(page, page.contains(">&lt;name&gt;Tom &amp;amp; Jerry&lt;/name&gt;</TEXTAREA>"));
  }

  @Test
  public void generatesAPluginFromItsTemplateAndCompilesIt() throws Exception {
    String wa = "/syteto/webadmininterface/";
    String page = server.post(wa + "PopupDirectoryNavigatorCreatePluginWeblet", "application/x-www-form-urlencoded", "selectDirB64=" + b64(myTests)
        + "&action=saveTemplate&pluginClassName=Token+Plugin&description=&inputParameters=&outputParameters=");
    assertTrue(page, page.contains("Input Error: invalid Plug-in Class Name"));
    page = server.post(wa + "PopupDirectoryNavigatorCreatePluginWeblet", "application/x-www-form-urlencoded", "selectDirB64=" + b64(myTests)
        + "&action=saveTemplate&pluginClassName=TokenPlugin&description=Makes+a+token&inputParameters=user+name%0D%0A%0D%0Apassword&outputParameters=token");
    File template = new File(myTests, "TokenPlugin_LT_PluginTemplate.xml");
    String generate = wa + "PopupDirectoryNavigatorGeneratePluginWeblet?selectDirB64=" + b64(myTests) + "&templateFilePathB64=" + b64(template);
    assertTrue(page, page.startsWith("HTTP/1.1 302") && page.contains("Location: " + generate + "\r\n"));
    page = server.get(wa + "PopupDirectoryNavigatorCreatePluginWeblet?selectDirB64=" + b64(myTests) + "&filePathB64=" + b64(template));
    assertTrue(page, page.contains("VALUE=\"TokenPlugin\"") && page.contains(">user name\r\npassword\r\n</TEXTAREA>"));

    page = server.get(generate + "&action=generatePlugin&pluginClassName=MyToken");
    Matcher code = Pattern.compile("<IFRAME SRC=\"(" + wa + "PopupDirectoryNavigatorGeneratePluginIframeWeblet\\?[^\"]*)\"").matcher(page);
    Matcher store = Pattern.compile("PopupWindowDirectoryNavigator\\('(\\?selectDir=[^']*)'\\)").matcher(page);
    assertTrue(page, code.find() && store.find());
    assertTrue(server.get(code.group(1)).contains("public class MyToken implements GenericPluginInterface"));
    page = server.get(wa + "PopupDirectoryNavigatorGeneratePluginConfirmIframeWeblet?confirmMessageB64=" + Base64Encoder.encodeForCGI("<B>saved</B>"));
    assertTrue(page, page.contains("<B>saved</B>"));

    // the navigator stores the code, and the compiler turns it into a plug-in that takes its parameters
    page = server.get(NAV + store.group(1));
    File source = new File(myTests, "MyToken.java");
    Matcher compile = Pattern.compile("PopupWindowJavaCompilerWeblet\\('(\\?filePathB64=[^']*)'\\)").matcher(page);
    assertTrue(page, source.isFile() && compile.find());
    page = server.get(wa + "PopupDirectoryNavigatorJavaCompilerWeblet" + compile.group(1));
    assertTrue(page, page.contains("MyToken.java compiled"));
    try (URLClassLoader loader = new URLClassLoader(new URL[] {myTests.toURI().toURL()})) {
      GenericPluginInterface plugin = (GenericPluginInterface) loader.loadClass("MyToken").getDeclaredConstructor().newInstance();
      plugin.setInputParameter(1, "secret");
      plugin.execute(null);
      assertEquals(null, plugin.getOutputParameter(0));
      assertTrue(plugin.getLogVector() != null);
    }
    String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text, text.contains("// Makes a token") && text.contains("case 1: inputPassword_1 = (String) value; break;") && text.contains("case 0: return outputToken_0;"));

    // a source that does not compile shows the compiler's messages
    Files.write(source.toPath(), "public class MyToken { int x = ; }".getBytes(StandardCharsets.ISO_8859_1));
    page = server.get(wa + "PopupDirectoryNavigatorJavaCompilerWeblet" + compile.group(1));
    assertTrue(page, page.contains("Compilation of MyToken.java failed") && page.contains("error&#058; illegal start of expression"));
  }

  @Test
  public void savesTheLoadTestProgramThatTheBrowsersSessionGenerated() throws Exception {
    RecordingTestSetup setup = new RecordingTestSetup();
    setup.start();
    try {
      String recorder = "/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
          + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost=";
      // the browser's first request, before the recording, has no session yet
      body(setup.get(recorder));
      setup.record();
      body(setup.get(recorder));
      String page = body(setup.get("/syteto/webadmininterface/PopupCreateLoadtestWeblet?action=createProgram&classname=ShopTest"
          + "&codeStructureModel=1&selectContentTest=0&selectCharEncoding=2&selectExtXMLandSOAPrequestSize=4096&selectHttpProtocolVersion=1"));
      Matcher save = Pattern.compile("PopupWindowDirectoryNavigatorForm\\('(\\?action=storeNewFile&context=[^']*)'\\)").matcher(page);
      assertTrue(page, page.contains("ShopTest.java</FONT> ready to save") && save.find());
      page = body(setup.get(NAV + save.group(1)));
      assertTrue(page, page.contains("File ShopTest.java saved"));
      String program = new String(Files.readAllBytes(new File(myTests, "ShopTest.java").toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(program, program.contains("PAGE_BREAKS = 2;") && program.contains("Account Page"));
    }
    finally {
      setup.stop();
    }
  }

  @Test
  public void storesTheJavaSetup() throws Exception {
    File setupFile = new File(WebAdminJavaSetup.SETUP_FILENAME);
    assertFalse(setupFile.exists());
    WebAdminJavaSetup before = WebAdmin.getWebAdminJavaSetup();
    try {
      storeJavaSetup();
    }
    finally {
      WebAdmin.setWebAdminJavaSetup(before);
      setupFile.delete();
    }
  }

  private void storeJavaSetup() throws Exception {
    String page = server.post("/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet", "application/x-www-form-urlencoded",
        "action=store&javacPath=" + java.net.URLEncoder.encode("/opt/jdk/bin/javac", "UTF-8"));
    assertTrue(page, page.contains("Setup saved to file " + new File(WebAdminJavaSetup.SETUP_FILENAME).getAbsolutePath()));
    assertEquals("/opt/jdk/bin/javac", WebAdminJavaSetup.readFromDisk().javacPath);
    // the fields left blank take their defaults
    assertEquals(new WebAdminJavaSetup().javaClasspath, WebAdminJavaSetup.readFromDisk().javaClasspath);
    assertTrue(server.get("/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet").contains("VALUE=\"&#047;opt&#047;jdk&#047;bin&#047;javac\""));
  }

  /** The URL of the navigator's action pop-up for that action, as its page links it. */
  private static String actionPopup(String page, String action) {
    Matcher url = Pattern.compile("(/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet\\?action=" + action + "&[^'\"]*)").matcher(page);
    assertTrue(page, url.find());
    return url.group(1);
  }

  /** The hidden inputs of the page's forms, as the browser posts them. */
  private static String hiddenFields(String page) throws Exception {
    StringBuilder body = new StringBuilder();
    Matcher input = Pattern.compile("<INPUT TYPE=HIDDEN NAME=\"([^\"]*)\" VALUE=\"([^\"]*)\">").matcher(page);
    while (input.find()) {
      Matcher entity = Pattern.compile("&#(\\d+);").matcher(input.group(2));
      StringBuffer value = new StringBuffer();
      while (entity.find())
        entity.appendReplacement(value, "" + (char) Integer.parseInt(entity.group(1)));
      entity.appendTail(value);
      body.append(body.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(URLEncoder.encode(value.toString(), "ISO-8859-1"));
    }
    return body.toString();
  }

  @Test
  public void navigatorPopupsMakeAndRenameFoldersAndUploadAndDownloadFiles() throws Exception {
    String page = server.get(NAV + "?selectDir=" + b64(myTests));
    String popup = server.get(actionPopup(page, "newDir"));
    assertTrue(popup, popup.contains("NAME=\"newDir\""));
    page = server.post(NAV, FORM, hiddenFields(popup) + "&newDir=Cart");
    File cart = new File(myTests, "Cart");
    assertTrue(page, page.contains("Directory Cart created") && cart.isDirectory());

    popup = server.get(actionPopup(page, "dirDetail"));
    assertTrue(popup, popup.contains("Rename Directory " + cart.getPath().replace("/", "&#047;")));
    page = server.post(NAV, FORM, hiddenFields(popup) + "&newName=Basket");
    File basket = new File(myTests, "Basket");
    assertTrue(page, page.contains("Directory Cart renamed to Basket") && basket.isDirectory() && !cart.exists());
    // the tree shows the folder, selected
    assertTrue(page, page.contains("<A HREF=\"" + NAV + "?selectDir=" + b64(basket) + "\"><B>Basket</B></A>"));

    // upload every byte value through the upload pop-up's form, and download it again
    popup = server.get(actionPopup(page, "uploadFile"));
    assertTrue(popup, popup.contains("ENCTYPE=\"multipart/form-data\"") && popup.contains("<INPUT TYPE=FILE NAME=\"uploadFileName\""));
    byte[] data = new byte[512];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) i;
    String boundary = "----nav2";
    StringBuilder body = new StringBuilder();
    for (String field : hiddenFields(popup).split("&"))
      body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.substring(0, field.indexOf('=')) + "\"\r\n\r\n" + field.substring(field.indexOf('=') + 1) + "\r\n");
    body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFileName\"; filename=\"bytes.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n"
        + new String(data, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "--\r\n");
    page = server.post(NAV, "multipart/form-data; boundary=" + boundary, body.toString());
    assertTrue(page, page.contains("File bytes.bin loaded"));
    String download = server.get(actionPopup(page, "downloadFile"));
    assertTrue(download, download.contains("Content-Disposition: attachment; filename=\"bytes.bin\""));
    byte[] downloaded = download.substring(download.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
    assertTrue(Arrays.equals(data, downloaded));

    // the file details pop-up renames (here: copies) the file
    popup = server.get(actionPopup(page, "fileDetail"));
    page = server.post(NAV, FORM, hiddenFields(popup) + "&newName=copy.bin&copyFile=1");
    assertTrue(page, page.contains("File bytes.bin renamed to copy.bin"));
    assertTrue(Arrays.equals(data, Files.readAllBytes(new File(basket, "bytes.bin").toPath())) && new File(basket, "copy.bin").isFile());
  }

  @Test
  public void storesTheRecordedSessionFromTheCreatePage() throws Exception {
    File sessions = new File(myTests, "Sessions");
    assertTrue(sessions.mkdir());
    RecordingTestSetup recording = new RecordingTestSetup();
    recording.start();
    try {
      recording.record();
      String wa = "/syteto/webadmininterface/";
      String page = RecordingTestSetup.body(recording.get(wa + "PopupCreateLoadtestWeblet"));
      assertTrue(page, page.contains("window.open(\"" + wa + "PopupStoreDataWeblet\", \"DirectoryNavigator\""));
      page = RecordingTestSetup.body(recording.get(wa + "PopupStoreDataWeblet"));
      assertTrue(page, page.contains("<IFRAME SRC=\"" + wa + "DirectoryNavigatorSmallTreeIframeWeblet\"") && page.contains("NAME=\"fileName\""));
      recording.get(wa + "DirectoryNavigatorSmallTreeIframeWeblet?selectDir=" + b64(sessions));
      page = recording.post(wa + "PopupStoreDataWeblet", FORM, "action=store&fileName=shop&projectName=Shop&author=Anna&comment=two+pages".getBytes(StandardCharsets.ISO_8859_1));
      Matcher location = Pattern.compile("\r\nLocation: ([^\r]*)\r\n").matcher(page);
      assertTrue(page, page.startsWith("HTTP/1.1 302") && location.find());
      page = RecordingTestSetup.body(recording.get(location.group(1)));
      assertTrue(page, page.contains("File shop.prxdat saved"));
      ProxyDataDump dump = new ProxyDataDump();
      try (DataInputStream in = new DataInputStream(new FileInputStream(new File(sessions, "shop.prxdat")))) {
        dump.readObject(in);
      }
      assertEquals("Shop", dump.getProjectName());
      assertEquals("two pages", dump.getComment());
      assertEquals(recording.admin.getRecordVector().size(), dump.getProxyData().size());
    }
    finally {
      recording.stop();
    }
  }

  @Test
  public void startsALoadTestFromItsXmlTemplateWithTheDynaTraceSetup() throws Exception {
    File setupFile = new File(WebAdminDynaTraceSetup.SETUP_FILENAME);
    byte[] setupBefore = setupFile.exists() ? Files.readAllBytes(setupFile.toPath()) : null;
    File agentDir = folder.newFolder("agent");
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "syteto.execagent.ExecAgent",
        "-nowelcome", "-bind", "127.0.0.1", "-jobdir", new File(agentDir, "jobs").getPath(), "-plain", "" + port);
    builder.directory(agentDir);
    builder.redirectErrorStream(true);
    builder.redirectOutput(new File(agentDir, "execagent.log"));
    Process execAgent = builder.start();
    try {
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
      startFromTemplate(agent);
    }
    finally {
      WebAdmin.setExecAgentConnectDataList(null);
      execAgent.destroy();
      execAgent.waitFor();
      setupFile.delete();
      if (setupBefore != null) Files.write(setupFile.toPath(), setupBefore);
    }
  }

  private void startFromTemplate(ExecAgentConnectDataItem agent) throws Exception {
    String wa = "/syteto/webadmininterface/";
    // the dynaTrace setup of the Java setup page, with a command-line tool that is not there
    assertTrue(server.get(wa + "PopupDirectoryNavigatorJavaSetupWeblet").contains(wa + "PopupDirectoryNavigatorDynaTraceSetupWeblet"));
    String tool = new File(folder.getRoot(), "no-such-tool").getPath();
    String page = server.post(wa + "PopupDirectoryNavigatorDynaTraceSetupWeblet", FORM,
        "action=store&enableDynaTraceOnGUI=1&startCommandlineToolCmd=" + URLEncoder.encode(tool, "UTF-8") + "&cmdToolDefaultProfile=Beta");
    assertTrue(page, page.contains("dynaTrace Setup saved to file " + new File(WebAdminDynaTraceSetup.SETUP_FILENAME).getAbsolutePath().replace("/", "&#047;")));
    page = server.get(wa + "PopupDirectoryNavigatorDynaTraceSetupWeblet");
    assertTrue(page, page.contains("NAME=\"enableDynaTraceOnGUI\" VALUE=\"1\" CHECKED") && page.contains("NAME=\"cmdToolDefaultProfile\" VALUE=\"Beta\""));

    // the start page saves the template of a test it starts
    File load = new File(myTests, "Load");
    assertTrue(load.mkdir());
    File program = new File(load, "Probe.class");
    Files.write(program.toPath(), new byte[] {(byte) 0xca, (byte) 0xfe});
    page = server.post(wa + "PopupDirectoryNavigatorStartLoadTestWeblet", FORM, "selectDirB64=" + b64(load) + "&filePathB64=" + b64(program)
        + "&action=start&saveTemplate=1&templateFileName=Probe.xml&execAgentId=" + agent.getId() + "&concurrentUsers=2&testDuration=30&loopsPerUser=1");
    assertTrue(page, page.contains(wa + "PopupExecAgentStartConfigWeblet?execAgentId=" + agent.getId() + "&jobId=1\""));

    // the navigator starts the test again from the template
    page = server.get(NAV + "?selectDir=" + b64(load));
    Matcher start = Pattern.compile("XmlStartLoadTestWeblet\\('(\\?[^']*)'\\)").matcher(page);
    assertTrue(page, start.find());
    page = server.get(wa + "XmlStartLoadTestWeblet" + start.group(1));
    assertTrue(page, page.contains("<FORM NAME=\"xmlStartForm\"") && page.contains("document.xmlStartForm.submit();"));
    page = server.post(wa + "PopupDirectoryNavigatorStartLoadTestWeblet", FORM, hiddenFields(page));
    String startPage = wa + "PopupExecAgentStartConfigWeblet?execAgentId=" + agent.getId() + "&jobId=2";
    assertTrue(page, page.contains(startPage + "\""));

    // the start page reads the dynaTrace setup back; the tool is absent: its state is unknown
    page = server.get(startPage);
    assertTrue(page, page.contains("dynaTrace Recording:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;unknown (command line tool not available)<BR>"));
    page = server.get(wa + "PopupDirectoryNavigatorDynaTraceWeblet");
    assertTrue(page, page.contains("<B>unknown (command line tool not available)</B>") && !page.contains("<FORM"));
    page = server.get(wa + "StartDynaTraceClientCommandWeblet?inputDataOption=1&sampleNo=3&responseTimeMs=120&responseHeaderFieldValueB64=" + Base64Encoder.encodeForCGI("PT=1"));
    assertTrue(page, page.contains("Error: dynaTrace Diagnostics Client not started - dynaTrace Recording unknown (command line tool not available)"));
  }
}
