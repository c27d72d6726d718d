package syteto.webadmininterface;

/**
* The older product versions that this version works with (WebAdmin.oldCompatibleVersionList).
*/
public class EC2oldCompatibleVersionList {

  private final EC2oldCompatibleVersionItem[] items;


  public EC2oldCompatibleVersionList(EC2oldCompatibleVersionItem[] items) {
    this.items = items;
  }

  public EC2oldCompatibleVersionItem[] getAllItems() {
    return items;
  }

  /**
  * Whether a version string as an exec agent reports it ("V4.5-A") is one of the list.
  */
  public boolean isCompatibleToVersion(String version) {
    for (int i = 0; i < items.length; i++) {
      if (items[i].getFullVersionString().equalsIgnoreCase(version.trim()))
        return true;
    }
    return false;
  }

}
