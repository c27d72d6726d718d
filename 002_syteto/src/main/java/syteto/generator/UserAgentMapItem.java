package syteto.generator;

/**
 * A User-Agent value of the recording and the number of its constant USER_AGENT_<number> in the
 * generated program.
 */
public class UserAgentMapItem {

  private int itemNumber;
  private String userAgent;

  public UserAgentMapItem(int itemNumber, String userAgent) {
    this.itemNumber = itemNumber;
    this.userAgent = userAgent;
  }

  public int getItemNumber() {
    return itemNumber;
  }

  public String getUserAgent() {
    return userAgent;
  }
}
