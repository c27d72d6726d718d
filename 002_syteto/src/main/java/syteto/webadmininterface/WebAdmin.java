package syteto.webadmininterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import syteto.execagent.ExecAgentConnectDataList;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.proxysniffer.ProxyDataDumpInfo;

/**
* The state that the whole web admin shares: where the proxy recorder's admin port is, the exec
* agents the user works with, the live data of running jobs, the project directories, the Java
* setup, and the info of the proxy data dump last loaded or stored.
*/
public class WebAdmin {

  /**
  * The admin port of the proxy recorder, on this machine, that the weblets reach through
  * ProxyAdminNetCmd.
  */
  public static String adminHost = "127.0.0.1";
  public static int adminPort = 7998;

  public static final String fileSeparator = File.separator;

  /**
  * The directory of the user's projects, and its trash, under the working directory.
  */
  public static final String MY_TESTS_DIRECTORY_NAME = "MyTests";
  public static final String MY_TESTS_TRASH_DIRECTORY_NAME = "MyTestsTrash";

  public static final ExecAgentJobPerformanceTable jobPerformanceTable = new ExecAgentJobPerformanceTable();

  public static final ClusterJobPerformanceTable clusterJobPerformanceTable = new ClusterJobPerformanceTable();

  /**
  * The older versions whose exec agents and cloud images work with this version: none.
  */
  public static final EC2oldCompatibleVersionList oldCompatibleVersionList =
    new EC2oldCompatibleVersionList(new EC2oldCompatibleVersionItem[0]);

  private static ExecAgentConnectDataList execAgentConnectDataList = null;

  private static WebAdminJavaSetup webAdminJavaSetup = null;

  private static ProxyDataDumpInfo proxyDataDumpInfo = new ProxyDataDumpInfo();


  /**
  * The exec agents of the user, read from disk on first use.
  */
  public static synchronized ExecAgentConnectDataList getExecAgentConnectDataList() {
    if (execAgentConnectDataList == null) {
      ExecAgentConnectDataList list = new ExecAgentConnectDataList();
      try {
        ExecAgentConnectDataList.readFromDisk(list);
      }
      catch (Exception e) {
        // no list stored yet: start with an empty one
      }
      execAgentConnectDataList = list;
    }
    return execAgentConnectDataList;
  }

  public static synchronized void setExecAgentConnectDataList(ExecAgentConnectDataList list) {
    execAgentConnectDataList = list;
  }


  public static String getMyTestsPath() {
    return getDirectory(MY_TESTS_DIRECTORY_NAME);
  }

  public static String getMyTestsTrashPath() {
    return getDirectory(MY_TESTS_TRASH_DIRECTORY_NAME);
  }

  /**
  * The absolute path of a directory under the working directory, made when missing.
  */
  private static String getDirectory(String name) {
    File dir = new File(System.getProperty("user.dir"), name).getAbsoluteFile();
    if (!dir.isDirectory())
      dir.mkdirs();
    return dir.getPath();
  }


  /**
  * The Java setup, read from disk on first use (the defaults when it cannot be read).
  */
  public static synchronized WebAdminJavaSetup getWebAdminJavaSetup() {
    if (webAdminJavaSetup == null) {
      try {
        webAdminJavaSetup = WebAdminJavaSetup.readFromDisk();
      }
      catch (IOException e) {
        webAdminJavaSetup = new WebAdminJavaSetup();
      }
    }
    return webAdminJavaSetup;
  }

  /**
  * Makes the setup the current one and stores it on disk.
  */
  public static synchronized void setWebAdminJavaSetup(WebAdminJavaSetup setup) throws IOException {
    setup.writeToDisk();
    webAdminJavaSetup = setup;
  }


  public static synchronized ProxyDataDumpInfo getProxyDataDumpInfo() {
    return proxyDataDumpInfo;
  }

  public static synchronized void setProxyDataDumpInfo(ProxyDataDumpInfo info) {
    proxyDataDumpInfo = info;
  }


  /**
  * The load-test plug-ins found in the project directories (pluginType 1; no other type is
  * known, so any other gives none). Of several class files of one plug-in, the newest counts.
  */
  public static GenericPluginClassLoader[] loadPluginList(int pluginType) {
    HashMap<String,GenericPluginClassLoader> plugins = new HashMap<String,GenericPluginClassLoader>();
    if (pluginType == 1)
      collectPlugins(new File(getMyTestsPath()), plugins);
    ArrayList<GenericPluginClassLoader> list = new ArrayList<GenericPluginClassLoader>(plugins.values());
    return list.toArray(new GenericPluginClassLoader[list.size()]);
  }

  private static void collectPlugins(File dir, HashMap<String,GenericPluginClassLoader> plugins) {
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        collectPlugins(files[i], plugins);
        continue;
      }
      GenericPluginClassLoader plugin = PopupDirectoryNavigatorMime.isLoadtestPlugin(files[i]);
      if (plugin == null)
        continue;
      GenericPluginClassLoader known = plugins.get(plugin.getClassName());
      if ((known == null) || (known.getFileLastModified() < plugin.getFileLastModified()))
        plugins.put(plugin.getClassName(), plugin);
    }
  }

}
