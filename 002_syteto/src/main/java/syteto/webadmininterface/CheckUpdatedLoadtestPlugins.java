package syteto.webadmininterface;

import java.io.File;
import java.io.IOException;

import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;

/**
* Finds the load-test plug-ins of the recording (the var sources of type 5) whose class file in
* the project directories (NAME.class of the plug-in class NAME) was changed after the plug-in
* was taken into the recording, and takes the newer class into the recording.
*/
public class CheckUpdatedLoadtestPlugins {

  private ProxySnifferVarSourceHandler varSourceHandler;


  public CheckUpdatedLoadtestPlugins(ProxySnifferVarSourceHandler varSourceHandler) {
    this.varSourceHandler = varSourceHandler;
  }

  /**
  * Whether a newer class file exists for a plug-in of the recording.
  */
  public boolean needUpdate() {
    ProxySnifferVarSourceLoadtestPlugin[] plugins = getPlugins(varSourceHandler);
    for (int i = 0; i < plugins.length; i++) {
      if (findNewerClassFile(plugins[i]) != null)
        return true;
    }
    return false;
  }

  /**
  * Takes the newer class files into the plug-ins of the handler.
  */
  public static void doVarSourceHandlerUpdate(ProxySnifferVarSourceHandler varSourceHandler) throws IOException {
    ProxySnifferVarSourceLoadtestPlugin[] plugins = getPlugins(varSourceHandler);
    for (int i = 0; i < plugins.length; i++) {
      File newer = findNewerClassFile(plugins[i]);
      if (newer != null)
        plugins[i].setPluginCode(PopupDirectoryNavigatorClassLoader.readFileBytes(newer), newer.lastModified());
    }
  }

  private static ProxySnifferVarSourceLoadtestPlugin[] getPlugins(ProxySnifferVarSourceHandler varSourceHandler) {
    if (varSourceHandler == null)
      return new ProxySnifferVarSourceLoadtestPlugin[0];
    Object[] sources = varSourceHandler.getVarSources(5);
    ProxySnifferVarSourceLoadtestPlugin[] plugins = new ProxySnifferVarSourceLoadtestPlugin[sources.length];
    for (int i = 0; i < sources.length; i++)
      plugins[i] = (ProxySnifferVarSourceLoadtestPlugin)sources[i];
    return plugins;
  }

  /**
  * The newest class file of the plug-in under the MyTests directory that is newer than the
  * plug-in; null when there is none.
  */
  private static File findNewerClassFile(ProxySnifferVarSourceLoadtestPlugin plugin) {
    File newest = findNewest(new File(WebAdmin.getMyTestsPath()), plugin.getPluginClassName() + ".class", null);
    if ((newest != null) && (newest.lastModified() > plugin.getFileLastModified()))
      return newest;
    return null;
  }

  private static File findNewest(File dir, String fileName, File newest) {
    File[] files = dir.listFiles();
    if (files == null)
      return newest;
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory())
        newest = findNewest(files[i], fileName, newest);
      else if (files[i].getName().equals(fileName) && ((newest == null) || (files[i].lastModified() > newest.lastModified())))
        newest = files[i];
    }
    return newest;
  }

}
