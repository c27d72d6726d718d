package syteto.webadmininterface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.InflaterInputStream;

import syteto.prxutils.GenericPluginClassLoader;
import syteto.proxysniffer.ProxyDataDump;
import syteto.utils.PerformanceData;
import syteto.xml.LoadTestTemplateSetXmlData;
import syteto.xml.LoadTestTemplateXmlData;

/**
* Tells the kinds of the files of the project navigator apart, mostly by their names:
* *.class load-test programs, *.zip (load-test programs with their files), *.prxdat proxy data
* dumps, *.prxres load-test results, *.prxscn page scans, *.csv data exports, *.java sources,
* *.bat / *.cmd scripts, prxsniff*.jar product versions, *.xml load-test templates and sets,
* *_LT_PluginTemplate.xml plug-in templates, and load-test plug-in classes.
*/
public class PopupDirectoryNavigatorMime {

  public static final String PLUGIN_TEMPLATE_SUFFIX = "_LT_PluginTemplate.xml";


  private static boolean hasExtension(String fileName, String extension) {
    return fileName.toLowerCase().endsWith(extension);
  }

  public static boolean isLoadTestProgram(String fileName) {
    return hasExtension(fileName, ".class") && (new File(fileName).getName().indexOf('$') == -1);
  }

  public static boolean isZipFile(String fileName) {
    return hasExtension(fileName, ".zip");
  }

  public static boolean isProxyDataDump(String fileName) {
    return hasExtension(fileName, ".prxdat");
  }

  public static boolean isPerformanceData(String fileName) {
    return hasExtension(fileName, ".prxres");
  }

  public static boolean isPagePageScannerFile(String fileName) {
    return hasExtension(fileName, ".prxscn");
  }

  public static boolean isCsvDataExport(String fileName) {
    return hasExtension(fileName, ".csv");
  }

  public static boolean isJavaSourceFile(String fileName) {
    return hasExtension(fileName, ".java");
  }

  public static boolean isWindowsScriptFile(String fileName) {
    return hasExtension(fileName, ".bat") || hasExtension(fileName, ".cmd");
  }

  /**
  * A product version, as prxsniff.jar or prxsniff-V4.6-Z.jar.
  */
  public static boolean isPrxJar(String fileName) {
    String name = new File(fileName).getName().toLowerCase();
    return name.startsWith("prxsniff") && name.endsWith(".jar");
  }

  /**
  * Text files that the navigator lets the user edit.
  */
  public static boolean isEditableTextFile(String filePath) {
    String[] extensions = { ".txt", ".csv", ".java", ".xml", ".bat", ".cmd", ".sh", ".conf", ".properties", ".html", ".htm", ".ini", ".log" };
    for (int i = 0; i < extensions.length; i++) {
      if (hasExtension(filePath, extensions[i]))
        return true;
    }
    return false;
  }

  /**
  * The content type of a file served to the browser, or null for a file the browser cannot show.
  */
  public static String getMimeType(String fileName) {
    String[][] types = {
      { ".html", "text/html" }, { ".htm", "text/html" }, { ".txt", "text/plain" }, { ".log", "text/plain" },
      { ".java", "text/plain" }, { ".csv", "text/plain" }, { ".bat", "text/plain" }, { ".cmd", "text/plain" },
      { ".sh", "text/plain" }, { ".conf", "text/plain" }, { ".properties", "text/plain" }, { ".ini", "text/plain" },
      { ".xml", "text/xml" }, { ".gif", "image/gif" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" },
      { ".png", "image/png" }, { ".pdf", "application/pdf" }, { ".zip", "application/zip" }
    };
    for (int i = 0; i < types.length; i++) {
      if (hasExtension(fileName, types[i][0]))
        return types[i][1];
    }
    return null;
  }

  /**
  * A zip file that holds a load-test program (see PopupDirectoryNavigatorMimeZippedLoadTestProgram).
  */
  public static boolean isZipFileWithLoadTestProgram(File file) {
    if (!file.isFile() || !isZipFile(file.getName()))
      return false;
    try {
      new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public static boolean isLoadTestXmlTemplate(File file) {
    if (!file.isFile() || !hasExtension(file.getName(), ".xml") || isLoadtestPluginTemplate(file))
      return false;
    try {
      return LoadTestTemplateXmlData.loadFromXml(file) != null;
    }
    catch (Exception e) {
      return false;
    }
  }

  public static boolean isLoadTestXmlTemplateSet(File file) {
    if (!file.isFile() || !hasExtension(file.getName(), ".xml") || isLoadtestPluginTemplate(file))
      return false;
    try {
      return LoadTestTemplateSetXmlData.loadFromXml(file) != null;
    }
    catch (Exception e) {
      return false;
    }
  }

  public static boolean isLoadtestPluginTemplate(File file) {
    return file.getName().endsWith(PLUGIN_TEMPLATE_SUFFIX);
  }

  /**
  * The plug-in of a class file, or null when the file is no load-test plug-in.
  */
  public static GenericPluginClassLoader isLoadtestPlugin(File file) {
    if (!file.isFile() || !hasExtension(file.getName(), ".class"))
      return null;
    try {
      return new GenericPluginClassLoader(file);
    }
    catch (Throwable e) {
      return null;
    }
  }

  /**
  * The header of a proxy data dump (project name, comment, ...) without its records; null when
  * the file cannot be read.
  */
  public static ProxyDataDump readProxyDataDumpPartially(File file) {
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      try {
        ProxyDataDump proxyDataDump = new ProxyDataDump(file.getName());
        proxyDataDump.readObjectPartially(in);
        return proxyDataDump;
      }
      finally {
        in.close();
      }
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
  * The header of a load-test result (a PerformanceData) without its records; null when the
  * file cannot be read.
  */
  public static Object readPerformanceDataPartially(File file) {
    try {
      DataInputStream in = new DataInputStream(new InflaterInputStream(new BufferedInputStream(new FileInputStream(file))));
      try {
        PerformanceData performanceData = new PerformanceData();
        performanceData.readObjectPartially(in);
        return performanceData;
      }
      finally {
        in.close();
      }
    }
    catch (Exception e) {
      return null;
    }
  }

}
