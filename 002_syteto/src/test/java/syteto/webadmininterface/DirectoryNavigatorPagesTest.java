package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.Base64Encoder;
import syteto.utils.GenericPluginInterface;

/** Job 17: the project navigator's files and folders, text files, disk file content and Java setup. */
public class DirectoryNavigatorPagesTest {

  private static final String NAV = "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet";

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
}
