package syteto.webadmininterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;

/**
* This class manages a list of remote IPs with failed logins to the web admin interface.
*/
public class WebAdminLoginFailureMap {

  public static final String WEB_LOGIN_FAILURE_IP_MAP_FILENAME = "WebAdminLoginFailureIpMap.dat";

  private HashMap<String,WebAdminLoginFailureMapItem> failureMap = new HashMap<String,WebAdminLoginFailureMapItem>();


  /**
  * Constructor - read from file process.
  */
  public WebAdminLoginFailureMap() {
    synchronized (WEB_LOGIN_FAILURE_IP_MAP_FILENAME) {
      readFromFile();
    }
  }


  /**
  * Get the data of one specified remote IP.
  */
  public WebAdminLoginFailureMapItem getIpInfo(String remoteIp) {
    synchronized (WEB_LOGIN_FAILURE_IP_MAP_FILENAME) {
      return failureMap.get(remoteIp);
    }
  }


  /**
  * Add an IP to the failed login list.
  */
  public WebAdminLoginFailureMapItem addFailedLogin(String remoteIp) {
    WebAdminLoginFailureMapItem result = null;
    synchronized (WEB_LOGIN_FAILURE_IP_MAP_FILENAME) {
      // is IP in the map
      WebAdminLoginFailureMapItem dataItem = failureMap.get(remoteIp);
      if (dataItem == null) { // remote IP is not in map
        dataItem = new WebAdminLoginFailureMapItem();
        dataItem.setRemoteIp(remoteIp);
        dataItem.setLastFailedTimeStamp(System.currentTimeMillis());
        dataItem.setFailureCount(1);

        failureMap.put(remoteIp, dataItem);
      }
      else { // remote IP is in map
        dataItem.setLastFailedTimeStamp(System.currentTimeMillis());
        dataItem.incFailureCount();
      }

      writeToFile();
      result = dataItem;
    }
    return result;
  }


  /**
  * Remove an IP from the failed login list.
  */
  public void addSuccessfulLogin(String remoteIp) {
    synchronized (WEB_LOGIN_FAILURE_IP_MAP_FILENAME) {
      // is IP in the map
      if (failureMap.containsKey(remoteIp)) {
        failureMap.remove(remoteIp);
      }

      writeToFile();
    }
  }


  /**
  * Read the failed login list from disk file if exist.
  */
  private void readFromFile() {
    failureMap = new HashMap<String,WebAdminLoginFailureMapItem>();

    File file = new File(WEB_LOGIN_FAILURE_IP_MAP_FILENAME);
    if (!file.exists()) return; // nothing to do, no data

    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));

      String line = br.readLine();
      while (line != null) {
        line = line.trim();

        if (line.length() > 0) { // is a valid line
          WebAdminLoginFailureMapItem newDataItem = new WebAdminLoginFailureMapItem();
          newDataItem.readFromFile(line);
          if (!failureMap.containsKey(newDataItem.getRemoteIp())) {
            failureMap.put(newDataItem.getRemoteIp(), newDataItem);
          }
        }

        line = br.readLine();
      } // while

      br.close();
      br = null;
    }
    catch (Exception e) {
      if (br != null) {
        try {
          br.close();
        }
        catch (Exception e2) {}
      }
      e.printStackTrace();
    }
  }


  /**
  * Write the failed login list to the file.
  */
  private void writeToFile() {
    PrintWriter pw = null;
    try {
      pw = new PrintWriter(new FileWriter(WEB_LOGIN_FAILURE_IP_MAP_FILENAME));
      String saKey[] = (String [])failureMap.keySet().toArray(new String[0]);
      Arrays.sort(saKey, String.CASE_INSENSITIVE_ORDER);

      for (int i=0; i<saKey.length; i++) {
        WebAdminLoginFailureMapItem dataItem = failureMap.get(saKey[i]);
        dataItem.writeToFile(pw);
      }

      pw.close();
      pw = null;
    }
    catch (Exception e) {
      if (pw != null) {
        try {
          pw.close();
        }
        catch (Exception e2) {}
      }
      e.printStackTrace();
    }
  }


}
