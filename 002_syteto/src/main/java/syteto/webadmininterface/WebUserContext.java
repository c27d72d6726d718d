package syteto.webadmininterface;

/**
* What the web admin remembers for one user (browser session): the project directory last
* opened in the directory navigator.
*/
public class WebUserContext {

  private String currentProjectDirectory = null;


  public String getCurrentProjectDirectory() {
    return currentProjectDirectory;
  }

  public void setCurrentProjectDirectory(String currentProjectDirectory) {
    this.currentProjectDirectory = currentProjectDirectory;
  }

  /**
  * The current project directory relative to the MyTests directory (the MyTests directory
  * itself is shown as its name).
  */
  public String getCurrentProjectDirectoryShortPath() {
    if (currentProjectDirectory == null)
      return "";
    String top = WebAdmin.getMyTestsPath();
    if (currentProjectDirectory.startsWith(top)) {
      String topName = new java.io.File(top).getName();
      return topName + currentProjectDirectory.substring(top.length());
    }
    return currentProjectDirectory;
  }

}
