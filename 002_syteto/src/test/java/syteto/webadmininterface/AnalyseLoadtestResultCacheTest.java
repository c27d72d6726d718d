package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class AnalyseLoadtestResultCacheTest {

  @After
  public void cleanUp() {
    AnalyseLoadtestResultCache.clear();
  }

  private static String keys() {
    StringBuffer keys = new StringBuffer();
    AnalyseLoadtestResultCacheItem[] items = AnalyseLoadtestResultCache.getCache();
    for (int i = 0; i < items.length; i++)
      keys.append(items[i].getKey()).append(' ');
    return keys.toString().trim();
  }

  @Test
  public void resultsKeepTheirOrderAndAReloadReplacesInPlace() {
    AnalyseLoadtestResultCache.add("C:\\results\\run1.prxres", null, "k1");
    AnalyseLoadtestResultCache.add("/home/u/run2.prxres", null, "k2");
    AnalyseLoadtestResultCache.add("run3.prxres", null, "k3");
    assertEquals("k1 k2 k3", keys());
    assertEquals("run1.prxres", AnalyseLoadtestResultCache.getItem("k1").getShortUploadFilename());
    assertEquals("run2.prxres", AnalyseLoadtestResultCache.getItem("k2").getShortUploadFilename());

    AnalyseLoadtestResultCache.add("again.prxres", null, "k1");
    assertEquals("k1 k2 k3", keys());
    assertEquals("again.prxres", AnalyseLoadtestResultCache.getItem("k1").getShortUploadFilename());

    AnalyseLoadtestResultCache.remove("k2");
    AnalyseLoadtestResultCache.remove("unknown");
    assertEquals("k1 k3", keys());
    assertNull(AnalyseLoadtestResultCache.getItem("k2"));
    assertNull(AnalyseLoadtestResultCache.getItem(null));
  }

}
