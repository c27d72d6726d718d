package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class WebAdminJavaSetupTest {

  private File javaSetupFile = new File(WebAdminJavaSetup.SETUP_FILENAME);
  private File dynaTraceSetupFile = new File(WebAdminDynaTraceSetup.SETUP_FILENAME);

  @After
  public void cleanUp() {
    javaSetupFile.delete();
    dynaTraceSetupFile.delete();
  }

  @Test
  public void javaSetupReadsBackFromItsFileAndDefaultsAreWrittenOnlyOnce() throws Exception {
    assertFalse(javaSetupFile.exists());
    WebAdminJavaSetup defaults = WebAdminJavaSetup.readFromDisk();
    assertTrue(defaults.javaPath, defaults.javaPath.endsWith("java"));
    assertTrue(defaults.javaClasspath, defaults.javaClasspath.startsWith(new File(System.getProperty("java.class.path").split(File.pathSeparator)[0]).getAbsolutePath())
        && defaults.javaClasspath.endsWith(File.pathSeparator + "."));

    new WebAdminJavaSetup().applyDefaults();
    assertTrue(javaSetupFile.exists());

    WebAdminJavaSetup setup = WebAdminJavaSetup.readFromDisk();
    setup.javaXmx = 1024;
    setup.javaOptions = "-Dx=\"a b\" -ea";
    setup.reportFirstPageFooter = "Ä Footer = 100%";
    setup.writeToDisk();
    assertEquals(javaSetupFile.getAbsolutePath(), setup.getLastFilePath());

    new WebAdminJavaSetup().applyDefaults();
    WebAdminJavaSetup read = WebAdminJavaSetup.readFromDisk();
    assertEquals(1024, read.javaXmx);
    assertEquals("-Dx=\"a b\" -ea", read.javaOptions);
    assertEquals("Ä Footer = 100%", read.reportFirstPageFooter);
    assertEquals(setup.javaPath, read.javaPath);
  }

  @Test
  public void dynaTraceSetupKeepsTheLastProfile() throws Exception {
    WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();
    assertFalse(setup.getEnableDynaTraceOnGUI());
    assertEquals("", setup.getStartCommandlineToolCmd());
    setup.setCmdToolDefaultProfile("Load Test Profile");
    setup.writeToDisk();
    assertEquals("Load Test Profile", WebAdminDynaTraceSetup.readFromDisk().getCmdToolDefaultProfile());
  }

}
