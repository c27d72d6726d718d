package syteto.webadmininterface;

import java.util.Vector;

import syteto.utils.PerformanceData;

/**
* The load-test results loaded into the result analysis of the web admin, in the order they
* were loaded, each under a key (the MD5 of its file, or for a cluster member its job's key
* with a suffix). The image weblets find the results by the keys in their URLs.
*/
public class AnalyseLoadtestResultCache {

  private static final Vector<AnalyseLoadtestResultCacheItem> cache = new Vector<AnalyseLoadtestResultCacheItem>();


  /**
  * Adds a result; a result already kept under the key is replaced in its place.
  */
  public static synchronized void add(String uploadFilename, PerformanceData performanceData, String key) {
    AnalyseLoadtestResultCacheItem item = new AnalyseLoadtestResultCacheItem(uploadFilename, performanceData, key);
    for (int i = 0; i < cache.size(); i++) {
      if (cache.elementAt(i).getKey().equals(key)) {
        cache.setElementAt(item, i);
        return;
      }
    }
    cache.addElement(item);
  }

  /**
  * The result kept under the key, or null.
  */
  public static synchronized AnalyseLoadtestResultCacheItem getItem(String key) {
    if (key == null)
      return null;
    for (int i = 0; i < cache.size(); i++) {
      if (cache.elementAt(i).getKey().equals(key))
        return cache.elementAt(i);
    }
    return null;
  }

  public static synchronized void remove(String key) {
    AnalyseLoadtestResultCacheItem item = getItem(key);
    if (item != null)
      cache.removeElement(item);
  }

  public static synchronized void clear() {
    cache.removeAllElements();
  }

  public static synchronized AnalyseLoadtestResultCacheItem[] getCache() {
    return cache.toArray(new AnalyseLoadtestResultCacheItem[cache.size()]);
  }

}
