package syteto.webadmininterface;

import java.io.PrintWriter;
import java.net.InetAddress;

/**
* One login account of the web admin, kept as one line of the accounts file (WebAdminLoginAccounts):
* version~username~md5 password~enabled~superuser~last login time stamp~last login IP address
*/
public class WebAdminLoginAccountDataItem {

  private String prxVersion = "V4.6-Z"; // proxy version 4.6

  private String username = "";
  private String md5password = "";
  private boolean accountEnabled = false;
  private boolean superuser = false;
  private long lastLoginTimestamp = -1;
  private String lastLoginIpAddress = "";


  public void setUsername(String username) {
    this.username = new String(username);
  }

  public String getUsername() {
    return username;
  }

  public void setMd5password(String md5password) {
    this.md5password = new String(md5password);
  }

  public String getMd5password() {
    return md5password;
  }

  public void setAccountEnabled(boolean accountEnabled) {
    this.accountEnabled = accountEnabled;
  }

  public boolean isAccountEnabled() {
    return accountEnabled;
  }

  public void setSuperuser(boolean superuser) {
    this.superuser = superuser;
  }

  public boolean isSuperuser() {
    return superuser;
  }

  /**
  * -1 when the account never logged in.
  */
  public long getLastLoginTimestamp() {
    return lastLoginTimestamp;
  }

  /**
  * Empty when the account never logged in.
  */
  public String getLastLoginIpAddress() {
    return lastLoginIpAddress;
  }

  /**
  * Records a login now from the address.
  */
  public void updateLastLogin(InetAddress ipAddr) {
    updateLastLoginStr(ipAddr.getHostAddress());
  }

  /**
  * Records a login now from the address given as text.
  */
  public void updateLastLoginStr(String ipAddr) {
    lastLoginTimestamp = System.currentTimeMillis();
    lastLoginIpAddress = (ipAddr == null) ? "" : ipAddr.trim();
  }


  void writeToFile(PrintWriter pw) {
    pw.println(prxVersion + "~" + username + "~" + md5password + "~" + accountEnabled + "~" + superuser + "~" + lastLoginTimestamp + "~" + lastLoginIpAddress);
  }

  /**
  * Reads the account from a line of the file; false (and the account unchanged) for a line that
  * is no account.
  */
  boolean readFromFile(String line) {
    String[] token = line.split("~", -1);
    if (token.length != 7)
      return false;
    if ((token[1].trim().length() == 0) || (token[2].trim().length() == 0))
      return false;
    long timestamp;
    try {
      timestamp = Long.parseLong(token[5].trim());
    }
    catch (NumberFormatException e) {
      return false;
    }
    prxVersion = token[0].trim();
    username = token[1].trim();
    md5password = token[2].trim();
    accountEnabled = Boolean.valueOf(token[3].trim()).booleanValue();
    superuser = Boolean.valueOf(token[4].trim()).booleanValue();
    lastLoginTimestamp = timestamp;
    lastLoginIpAddress = token[6].trim();
    return true;
  }

}
