package syteto.webadmininterface;

/**
* An older product version whose load generators (exec agents, cloud images) work with this
* version: major, minor and sub version, as in "V4.5-A".
*/
public class EC2oldCompatibleVersionItem {

  private String compatiblePrxMajorVersion;
  private String compatiblePrxMinorVersion;
  private String compatiblePrxSubVersion;


  public EC2oldCompatibleVersionItem(String majorVersion, String minorVersion, String subVersion) {
    compatiblePrxMajorVersion = majorVersion;
    compatiblePrxMinorVersion = minorVersion;
    compatiblePrxSubVersion = subVersion;
  }

  public String getCompatiblePrxMajorVersion() {
    return compatiblePrxMajorVersion;
  }

  public String getCompatiblePrxMinorVersion() {
    return compatiblePrxMinorVersion;
  }

  public String getCompatiblePrxSubVersion() {
    return compatiblePrxSubVersion;
  }

  /**
  * The version as the exec agent reports it, for example "V4.5-A".
  */
  public String getFullVersionString() {
    return "V" + compatiblePrxMajorVersion + "." + compatiblePrxMinorVersion + "-" + compatiblePrxSubVersion;
  }

}
