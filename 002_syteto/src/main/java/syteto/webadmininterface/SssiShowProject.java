package syteto.webadmininterface;

import syteto.proxysniffer.ProxyDataDumpInfo;

/**
* The project of the current recording, as the recorder view shows it: from the info of the
* proxy data dump last loaded or stored (WebAdmin.getProxyDataDumpInfo). Each value is empty
* when there is none.
*/
public class SssiShowProject {

  private static String nonNull(String value) {
    return (value == null) ? "" : value;
  }

  public static String getRecordedFilename() {
    ProxyDataDumpInfo info = WebAdmin.getProxyDataDumpInfo();
    return (info == null) ? "" : nonNull(info.getFilename());
  }

  public static String getRecordedProjectName() {
    ProxyDataDumpInfo info = WebAdmin.getProxyDataDumpInfo();
    return (info == null) ? "" : nonNull(info.getProjectName());
  }

  public static String getRecordedComment() {
    ProxyDataDumpInfo info = WebAdmin.getProxyDataDumpInfo();
    return (info == null) ? "" : nonNull(info.getComment());
  }

}
