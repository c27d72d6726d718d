/*
 * Holds one remote address's failed-login record: the address, the time of the last failure in
 * milliseconds (-1 until set) and a failure count. It converts the record to and from one line of
 * four '~'-separated fields, the first of which is a version tag.
 */
package syteto.webadmininterface;

import java.io.PrintWriter;
import java.util.StringTokenizer;

public class WebAdminLoginFailureMapItem {

  private String prxVersion = "V4.6-Z"; // proxy version 4.6

  private String remoteIp = "";
  private long lastFailedTimeStamp = -1;
  private int failureCount = 0;


  public void setRemoteIp(String remoteIp) {
    this.remoteIp = new String(remoteIp);
  }

  public String getRemoteIp() {
    return remoteIp;
  }

  public void setLastFailedTimeStamp(long lastFailedTimeStamp) {
    this.lastFailedTimeStamp = lastFailedTimeStamp;
  }

  public long getLastFailedTimeStamp() {
    return lastFailedTimeStamp;
  }

  public void setFailureCount(int failureCount) {
    this.failureCount = failureCount;
  }

  public void incFailureCount() {
    this.failureCount++;
  }

  public void clearFailureCount() {
    this.failureCount = 0;
  }

  public int getFailureCount() {
    return failureCount;
  }


  void writeToFile(PrintWriter pw) {
    pw.println(prxVersion+"~"+remoteIp+"~"+lastFailedTimeStamp+"~"+failureCount);
  }

  void readFromFile(String line) {
    // StringTokenizer skips empty fields, so "a~~b" yields two tokens and every later field shifts
    // one place.
    StringTokenizer stk = new StringTokenizer(line, "~");

    int nToken = 0;
    while (stk.hasMoreTokens()) {
      // every token is consumed, also surplus ones, so the loop always ends
      String token = stk.nextToken();

      nToken++;

      switch (nToken) {
        case 1: prxVersion = token.trim();
                break;
        case 2: remoteIp = token.trim();
                break;
        // A non-numeric field throws NumberFormatException to the caller, leaving the fields
        // parsed before it already set.
        case 3: lastFailedTimeStamp = Long.valueOf(token);
                break;
        case 4: failureCount = Integer.valueOf(token);
                break;
      }
    }
  }

}
