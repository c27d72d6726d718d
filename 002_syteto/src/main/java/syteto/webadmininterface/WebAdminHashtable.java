package syteto.webadmininterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
* The attribute store of the web admin interface: one table for the whole GUI, shared by all
* weblets. Pages keep their settings here between requests, and pass larger data to the image
* weblets they link by putting it under a cache id (usually removed again by removeDelayed).
* The typed getters return the default when the name is missing or holds no value of that kind.
*/
public class WebAdminHashtable {

  private static final Hashtable<String,Object> table = new Hashtable<String,Object>();

  private static Timer removeTimer = null;


  /**
  * Stores a value under a name; a null value removes the name.
  */
  public static void setAttribute(String name, Object value) {
    if (value == null)
      table.remove(name);
    else
      table.put(name, value);
  }


  public static Object getAttribute(String name) {
    return table.get(name);
  }


  public static void removeAttribute(String name) {
    table.remove(name);
  }


  /**
  * Removes all names that start with the prefix.
  */
  public static void removeAttributeStartsWith(String prefix) {
    String[] names = getAttributeNamesStartWith(prefix);
    for (int i = 0; i < names.length; i++)
      table.remove(names[i]);
  }


  /**
  * Returns all names that start with the prefix.
  */
  public static String[] getAttributeNamesStartWith(String prefix) {
    ArrayList<String> names = new ArrayList<String>();
    synchronized (table) {
      for (String name : table.keySet()) {
        if (name.startsWith(prefix))
          names.add(name);
      }
    }
    return names.toArray(new String[names.size()]);
  }


  /**
  * Removes the value stored now under the name after the given number of seconds. A value
  * stored under the same name in the meantime is kept.
  */
  public static void removeDelayed(final String name, int delaySeconds) {
    final Object value = table.get(name);
    if (value == null)
      return;
    synchronized (WebAdminHashtable.class) {
      if (removeTimer == null)
        removeTimer = new Timer("WebAdminHashtable.removeDelayed", true);
      removeTimer.schedule(new TimerTask() {
        public void run() {
          table.remove(name, value);
        }
      }, delaySeconds * 1000L);
    }
  }


  public static void putString(String name, String value) {
    setAttribute(name, value);
  }

  public static String getString(String name, String defaultValue) {
    Object value = table.get(name);
    return (value == null) ? defaultValue : value.toString();
  }


  public static void putBoolean(String name, boolean value) {
    table.put(name, Boolean.valueOf(value));
  }

  public static boolean getBoolean(String name, boolean defaultValue) {
    Object value = table.get(name);
    if (value instanceof Boolean)
      return ((Boolean)value).booleanValue();
    if (value instanceof String)
      return Boolean.valueOf((String)value).booleanValue();
    return defaultValue;
  }


  public static void putInt(String name, int value) {
    table.put(name, Integer.valueOf(value));
  }

  public static int getInt(String name, int defaultValue) {
    Number value = getNumber(name);
    return (value == null) ? defaultValue : value.intValue();
  }


  public static void putLong(String name, long value) {
    table.put(name, Long.valueOf(value));
  }

  public static long getLong(String name, long defaultValue) {
    Number value = getNumber(name);
    return (value == null) ? defaultValue : value.longValue();
  }


  public static void putFloat(String name, float value) {
    table.put(name, Float.valueOf(value));
  }

  public static float getFloat(String name, float defaultValue) {
    Number value = getNumber(name);
    return (value == null) ? defaultValue : value.floatValue();
  }


  public static void putChar(String name, char value) {
    table.put(name, Character.valueOf(value));
  }

  public static char getChar(String name, char defaultValue) {
    Object value = table.get(name);
    if (value instanceof Character)
      return ((Character)value).charValue();
    if ((value instanceof String) && (((String)value).length() == 1))
      return ((String)value).charAt(0);
    return defaultValue;
  }


  /**
  * The value as a number: a stored number, or a string that parses as one; else null.
  */
  private static Number getNumber(String name) {
    Object value = table.get(name);
    if (value instanceof Number)
      return (Number)value;
    if (value instanceof String) {
      String text = ((String)value).trim();
      try {
        return Long.valueOf(text);
      }
      catch (NumberFormatException e) {
      }
      try {
        return Double.valueOf(text);
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

}
