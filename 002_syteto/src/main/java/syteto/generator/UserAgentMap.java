package syteto.generator;

import java.util.Vector;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;

/**
 * The distinct User-Agent values of the requests of a recording, numbered from 1 in the order in
 * which they first occur. The generated program declares one constant per value and its requests
 * refer to the constant.
 */
public class UserAgentMap {

  private Vector items = new Vector();

  public UserAgentMap(DisplayListCache cache) {
    DisplayListCacheItem[] list = cache.getItemList();
    for (int i = 0; i < list.length; i++) {
      ProxyDataRecord record = list[i].getProxyDataRecord();
      if (record.isDataTypeHttpData() && record.hasHttpRequest()) {
        String userAgent = record.getHttpRequest().getHeaderField("User-Agent");
        if ((userAgent != null) && (getItemNumber(userAgent) == -1))
          items.addElement(new UserAgentMapItem(items.size() + 1, userAgent));
      }
    }
  }

  /**
   * The number of the value, or -1 if no request of the recording has it.
   */
  public int getItemNumber(String userAgent) {
    for (int i = 0; i < items.size(); i++) {
      UserAgentMapItem item = (UserAgentMapItem) items.elementAt(i);
      if (item.getUserAgent().equals(userAgent))
        return item.getItemNumber();
    }
    return -1;
  }

  /**
   * The items by number.
   */
  public UserAgentMapItem[] getSortedItems() {
    // numbered in the order they were added
    UserAgentMapItem[] result = new UserAgentMapItem[items.size()];
    items.copyInto(result);
    return result;
  }
}
