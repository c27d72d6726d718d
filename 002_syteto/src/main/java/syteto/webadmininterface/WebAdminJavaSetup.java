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
  * path made absolute, so that load-test programs find the product's classes from any folder;
  * jobs run in their job folder, so "." lets them find their own classes too.
  */
  public WebAdminJavaSetup() {
    String javaHome = System.getProperty("java.home");
    String binDir = javaHome + File.separator + "bin" + File.separator;
    javaPath = binDir + "java";
    javacPath = new File(binDir + "javac").exists() ? binDir + "javac" : "javac";
    String classpath = "";
    for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
      if (entry.length() > 0)
        classpath += ((classpath.length() > 0) ? File.pathSeparator : "") + new File(entry).getAbsolutePath();
    }
    javacClasspath = classpath;
    javaClasspath = classpath + File.pathSeparator + ".";
  }

  /**
  * The setup as posted by the Java setup form; a blank field takes its default.
  */
  public WebAdminJavaSetup(HttpRequest request) {
    this();
    javacPath = parameter(request, "javacPath", javacPath);
    javacClasspath = parameter(request, "javacClasspath", javacClasspath);
    javacOptions = parameter(request, "javacOptions", javacOptions);
    javaPath = parameter(request, "javaPath", javaPath);
    javaClasspath = parameter(request, "javaClasspath", javaClasspath);
    javaBootclasspath = parameter(request, "javaBootclasspath", javaBootclasspath);
    if (request.getParameterString("javaXmx").trim().length() > 0)
      javaXmx = request.getParameterAsInt("javaXmx");
    javaOptions = parameter(request, "javaOptions", javaOptions);
    javaVirtualIpAddresses = parameter(request, "javaVirtualIpAddresses", javaVirtualIpAddresses);
    javaEditor = parameter(request, "javaEditor", javaEditor);
    reportLogo = parameter(request, "reportLogo", reportLogo);
    reportFirstPageFooter = parameter(request, "reportFirstPageFooter", reportFirstPageFooter);
    reportDetailTitle = parameter(request, "reportDetailTitle", reportDetailTitle);
    reportSummaryTitle = parameter(request, "reportSummaryTitle", reportSummaryTitle);
    reportComparisonTitle = parameter(request, "reportComparisonTitle", reportComparisonTitle);
  }

  private static String parameter(HttpRequest request, String name, String defaultValue) {
    String value = request.getParameterString(name).trim();
    return (value.length() > 0) ? value : defaultValue;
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
