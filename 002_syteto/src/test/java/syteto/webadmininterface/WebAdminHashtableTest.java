package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class WebAdminHashtableTest {

  @After
  public void cleanUp() {
    WebAdminHashtable.removeAttributeStartsWith("WebAdminHashtableTest.");
  }

  @Test
  public void namesAreListedAndRemovedByPrefix() {
    WebAdminHashtable.putString("WebAdminHashtableTest.a.x", "1");
    WebAdminHashtable.putInt("WebAdminHashtableTest.a.y", 2);
    WebAdminHashtable.putString("WebAdminHashtableTest.ab", "3");
    WebAdminHashtable.putString("WebAdminHashtableTest.b.z", "4");

    String[] names = WebAdminHashtable.getAttributeNamesStartWith("WebAdminHashtableTest.a.");
    Arrays.sort(names);
    assertEquals(Arrays.asList("WebAdminHashtableTest.a.x", "WebAdminHashtableTest.a.y"), Arrays.asList(names));

    WebAdminHashtable.removeAttributeStartsWith("WebAdminHashtableTest.a.");
    assertNull(WebAdminHashtable.getAttribute("WebAdminHashtableTest.a.x"));
    assertNull(WebAdminHashtable.getAttribute("WebAdminHashtableTest.a.y"));
    assertEquals("3", WebAdminHashtable.getString("WebAdminHashtableTest.ab", null));
    assertEquals("4", WebAdminHashtable.getString("WebAdminHashtableTest.b.z", null));
  }

  @Test
  public void typedGettersConvertOrFallBackToTheDefault() {
    assertEquals(7, WebAdminHashtable.getInt("WebAdminHashtableTest.missing", 7));
    WebAdminHashtable.putString("WebAdminHashtableTest.number", "42");
    assertEquals(42, WebAdminHashtable.getInt("WebAdminHashtableTest.number", -1));
    assertEquals(42L, WebAdminHashtable.getLong("WebAdminHashtableTest.number", -1L));
    WebAdminHashtable.putString("WebAdminHashtableTest.text", "abc");
    assertEquals(-1, WebAdminHashtable.getInt("WebAdminHashtableTest.text", -1));
    WebAdminHashtable.putLong("WebAdminHashtableTest.id", 123456789012L);
    assertEquals(123456789012L, WebAdminHashtable.getLong("WebAdminHashtableTest.id", -1L));
    WebAdminHashtable.putFloat("WebAdminHashtableTest.rate", 1.5f);
    assertEquals(1.5f, WebAdminHashtable.getFloat("WebAdminHashtableTest.rate", -1), 0f);
    WebAdminHashtable.putString("WebAdminHashtableTest.separator", ";");
    assertEquals(';', WebAdminHashtable.getChar("WebAdminHashtableTest.separator", 'a'));
    WebAdminHashtable.putBoolean("WebAdminHashtableTest.flag", true);
    assertTrue(WebAdminHashtable.getBoolean("WebAdminHashtableTest.flag", false));
    assertFalse(WebAdminHashtable.getBoolean("WebAdminHashtableTest.number", false));
    WebAdminHashtable.setAttribute("WebAdminHashtableTest.number", null);
    assertNull(WebAdminHashtable.getAttribute("WebAdminHashtableTest.number"));
  }

  @Test
  public void removeDelayedDropsOnlyTheValueStoredAtTheCall() throws Exception {
    WebAdminHashtable.setAttribute("WebAdminHashtableTest.cache1", "data1");
    WebAdminHashtable.setAttribute("WebAdminHashtableTest.cache2", "data2");
    WebAdminHashtable.removeDelayed("WebAdminHashtableTest.cache1", 1);
    WebAdminHashtable.removeDelayed("WebAdminHashtableTest.cache2", 1);
    WebAdminHashtable.setAttribute("WebAdminHashtableTest.cache2", "newer");

    assertEquals("data1", WebAdminHashtable.getAttribute("WebAdminHashtableTest.cache1"));
    long end = System.currentTimeMillis() + 5000;
    while ((WebAdminHashtable.getAttribute("WebAdminHashtableTest.cache1") != null) && (System.currentTimeMillis() < end))
      Thread.sleep(50);
    assertNull(WebAdminHashtable.getAttribute("WebAdminHashtableTest.cache1"));
    Thread.sleep(200);
    assertEquals("newer", WebAdminHashtable.getAttribute("WebAdminHashtableTest.cache2"));
  }

}
