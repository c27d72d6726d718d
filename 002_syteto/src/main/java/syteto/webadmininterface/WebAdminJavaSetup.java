package syteto.webadmininterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import syteto.femtowebserver.httpd.HttpRequest;

/**
* The Java setup of the web admin and of the local exec agent: how load-test programs are
* compiled and started, the source editor, and the report branding. It is kept in the file
* WebAdminJavaSetup.dat of the working directory.
*/
public class WebAdminJavaSetup {

  public static final String SETUP_FILENAME = "WebAdminJavaSetup.dat";

  public String javacPath = "";
  public String javacClasspath = "";
  public String javacOptions = "";
  public String javaPath = "";
  public String javaClasspath = "";
  public String javaBootclasspath = "";
  public int javaXmx = 512;
  public String javaOptions = "";
  public String javaVirtualIpAddresses = "";
  public String javaEditor = "";
  public String reportLogo = "";
  public String reportFirstPageFooter = "";
  public String reportDetailTitle = "";
  public String reportSummaryTitle = "";
  public String reportComparisonTitle = "";

  private String lastFilePath = new File(SETUP_FILENAME).getAbsolutePath();


  /**
  * The setup with the defaults of this machine: the JDK that runs the program, and its class
  * path, so that load-test programs find the product's classes.
  */
  public WebAdminJavaSetup() {
    String javaHome = System.getProperty("java.home");
    String binDir = javaHome + File.separator + "bin" + File.separator;
    javaPath = binDir + "java";
    javacPath = new File(binDir + "javac").exists() ? binDir + "javac" : "javac";
    javaClasspath = System.getProperty("java.class.path", "");
    javacClasspath = javaClasspath;
  }

  /**
  * The setup as posted by the Java setup form.
  */
  public WebAdminJavaSetup(HttpRequest request) {
    this();
    javacPath = request.getParameterString("javacPath").trim();
    javacClasspath = request.getParameterString("javacClasspath").trim();
    javacOptions = request.getParameterString("javacOptions").trim();
    javaPath = request.getParameterString("javaPath").trim();
    javaClasspath = request.getParameterString("javaClasspath").trim();
    javaBootclasspath = request.getParameterString("javaBootclasspath").trim();
    javaXmx = request.getParameterAsInt("javaXmx");
    javaOptions = request.getParameterString("javaOptions").trim();
    javaVirtualIpAddresses = request.getParameterString("javaVirtualIpAddresses").trim();
    javaEditor = request.getParameterString("javaEditor").trim();
    reportLogo = request.getParameterString("reportLogo").trim();
    reportFirstPageFooter = request.getParameterString("reportFirstPageFooter").trim();
    reportDetailTitle = request.getParameterString("reportDetailTitle").trim();
    reportSummaryTitle = request.getParameterString("reportSummaryTitle").trim();
    reportComparisonTitle = request.getParameterString("reportComparisonTitle").trim();
  }


  /**
  * The delimiter of the entries of a class path on this machine.
  */
  public static String getClasspathDelimiter() {
    return File.pathSeparator;
  }


  /**
  * The file the setup was last read from or written to.
  */
  public String getLastFilePath() {
    return lastFilePath;
  }


  /**
  * Writes the defaults to the setup file when there is none yet.
  */
  public void applyDefaults() throws IOException {
    if (!new File(SETUP_FILENAME).exists())
      writeToDisk();
  }


  /**
  * Reads the setup file; a missing file gives the defaults, a missing entry its default.
  */
  public static WebAdminJavaSetup readFromDisk() throws IOException {
    WebAdminJavaSetup setup = new WebAdminJavaSetup();
    File file = new File(SETUP_FILENAME);
    if (!file.exists())
      return setup;
    Properties p = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      p.load(in);
    }
    finally {
      in.close();
    }
    setup.javacPath = p.getProperty("javacPath", setup.javacPath);
    setup.javacClasspath = p.getProperty("javacClasspath", setup.javacClasspath);
    setup.javacOptions = p.getProperty("javacOptions", setup.javacOptions);
    setup.javaPath = p.getProperty("javaPath", setup.javaPath);
    setup.javaClasspath = p.getProperty("javaClasspath", setup.javaClasspath);
    setup.javaBootclasspath = p.getProperty("javaBootclasspath", setup.javaBootclasspath);
    try {
      setup.javaXmx = Integer.parseInt(p.getProperty("javaXmx", "" + setup.javaXmx).trim());
    }
    catch (NumberFormatException e) {
      throw new IOException("invalid javaXmx in " + file.getAbsolutePath());
    }
    setup.javaOptions = p.getProperty("javaOptions", setup.javaOptions);
    setup.javaVirtualIpAddresses = p.getProperty("javaVirtualIpAddresses", setup.javaVirtualIpAddresses);
    setup.javaEditor = p.getProperty("javaEditor", setup.javaEditor);
    setup.reportLogo = p.getProperty("reportLogo", setup.reportLogo);
    setup.reportFirstPageFooter = p.getProperty("reportFirstPageFooter", setup.reportFirstPageFooter);
    setup.reportDetailTitle = p.getProperty("reportDetailTitle", setup.reportDetailTitle);
    setup.reportSummaryTitle = p.getProperty("reportSummaryTitle", setup.reportSummaryTitle);
    setup.reportComparisonTitle = p.getProperty("reportComparisonTitle", setup.reportComparisonTitle);
    setup.lastFilePath = file.getAbsolutePath();
    return setup;
  }


  public void writeToDisk() throws IOException {
    Properties p = new Properties();
    p.setProperty("javacPath", javacPath);
    p.setProperty("javacClasspath", javacClasspath);
    p.setProperty("javacOptions", javacOptions);
    p.setProperty("javaPath", javaPath);
    p.setProperty("javaClasspath", javaClasspath);
    p.setProperty("javaBootclasspath", javaBootclasspath);
    p.setProperty("javaXmx", "" + javaXmx);
    p.setProperty("javaOptions", javaOptions);
    p.setProperty("javaVirtualIpAddresses", javaVirtualIpAddresses);
    p.setProperty("javaEditor", javaEditor);
    p.setProperty("reportLogo", reportLogo);
    p.setProperty("reportFirstPageFooter", reportFirstPageFooter);
    p.setProperty("reportDetailTitle", reportDetailTitle);
    p.setProperty("reportSummaryTitle", reportSummaryTitle);
    p.setProperty("reportComparisonTitle", reportComparisonTitle);
    File file = new File(SETUP_FILENAME);
    OutputStream out = new FileOutputStream(file);
    try {
      p.store(out, "Java setup of the web admin");
    }
    finally {
      out.close();
    }
    lastFilePath = file.getAbsolutePath();
  }

}
