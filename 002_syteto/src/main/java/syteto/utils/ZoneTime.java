package syteto.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Methods related to different kinds of timezones.
 * 
 */
public class ZoneTime {

  /**
   * Must stay one of the abbreviations in timeZoneArray, or timeZoneToFullString returns its
   * invalid-zone marker for the default.
   */
  private static String defaultTimeZone = "ECT";  // ECT = Central European Time

  /** Dummy - nobody shall try to create a ZoneTime instance. */
  private ZoneTime() {
  }


  /**
   * Uppercased so that lowercase input still matches the abbreviations in timeZoneArray and the
   * "WET" check in getTimeZone. A null argument throws NullPointerException.
   */
  public static synchronized void setDefaultTimeZone(String defaultTimeZoneNew) {
    defaultTimeZone = new String(defaultTimeZoneNew.toUpperCase());
  }

  /**
   * Returns the default time zone string.
   */
  public static String getDefaultTimeZone() {
    return defaultTimeZone;
  }

  /**
   * All three month arrays are indexed by Calendar.MONTH, which is 0-based (January = 0), so their
   * order must not change.
   */
  public final static String[] MONTH_STRING = {
    "January",
    "February",
    "March",
    "April",
    "May",
    "June",
    "July",
    "August",
    "September",
    "October",
    "November",
    "December"
  };

  public final static String[] MONTH_SHORT_STRING = {
    "Jan",
    "Feb",
    "Mar",
    "Apr",
    "May",
    "Jun",
    "Jul",
    "Aug",
    "Sep",
    "Oct",
    "Nov",
    "Dec"
  };

  public final static String[] MONTH_SHORT_STRING_UPPERCASE = {
    "JAN",
    "FEB",
    "MAR",
    "APR",
    "MAY",
    "JUN",
    "JUL",
    "AUG",
    "SEP",
    "OCT",
    "NOV",
    "DEC"
  };

  /** Time zone descriptions and their abbreviations. */
  public final static String[][] timeZoneArray = {
      {"(GMT -11:00) Midway-Islands, Samoa", "MIT"},
      {"(GMT -10:00) Hawaii", "HST"},
      {"(GMT -9:00)  Alaska", "AST"},
      {"(GMT -8:00)  Pacific Time (US and Canada), Tijuana", "PST"},
      {"(GMT -7:00)  Mountain Time (US and Canada)", "MST"},
      {"(GMT -7:00)  Arizona", "PNT"},
      {"(GMT -6:00)  Central Time (US and Canada)", "CST"},
      {"(GMT -5:00)  Eastern Time", "EST"},
      {"(GMT -5:00)  Bogota, Lima, Quito, Indiana", "IET"},
      {"(GMT -4:00)  Atlantic", "PRT"},
      {"(GMT -3:30)  Newfoundland", "CNT"},
      {"(GMT -3:00)  Brasil", "BET"},
      {"(GMT -1:00)  Azores, Cape Verde Islands", "CAT"},
      {"(GMT)        GMT, Casablanca, Monrovia", "GMT"},
      {"(GMT)        Dublin, Edinburg, Lissabon, London", "WET"},
      {"(GMT +1:00)  Berlin, Bern, Paris, Madrid, Rom, Wien", "ECT"},
      {"(GMT +2:00)  Athen, Istambul, Helsinki", "EET"},
      {"(GMT +3:00)  Bagdad, Kuwait, Riad", "EAT"},
      {"(GMT +4:00)  Abu Dhabi, Tiflis", "NET"},
      {"(GMT +5:00)  Islamabad, Karachi", "PLT"},
      {"(GMT +5:30)  New-Dehlhi, Bombay, Calcutta", "IST"},
      {"(GMT +6:00)  Dakka, Colombo", "BST"},
      {"(GMT +7:00)  Bangkok, Hanoi, Jakarta", "VST"},
      {"(GMT +8:00)  Peking, Hongkong", "CTT"},
      {"(GMT +9:00)  Osaka, Sapporor, Tokio", "JST"},
      {"(GMT +9:30)  Darwin", "ACT"},
      {"(GMT +10:00) Canberra, Melbourne, Sydney", "AET"},
      {"(GMT +11:00) Salomon-Islands", "SST"},
      {"(GMT +12:00) Auckland, Wellington", "NST"}
  };

  /**
   * Returns a time zone object to the time zone string zoneName.
   * Especially it handles the zoneName "WET" as the "ECT" zone with a raw offset of GMT+0.
   */
  public static TimeZone getTimeZone(String zoneName) {
    // Special case: ECT's rules are kept, but its base offset is moved from GMT+1 to GMT+0. IDs
    // that TimeZone does not recognise silently yield GMT.
    if (zoneName.compareTo("WET") == 0) {
      TimeZone timeZone = TimeZone.getTimeZone("ECT");
      timeZone.setRawOffset(0); // Change GMT+1 to GMT+0
      return timeZone;
    } else {
      return TimeZone.getTimeZone(zoneName);
    }
  }


  /**
   * Returns a long description like "(GMT +1:00) Berlin" for the time zone abbreviation "ECT".
   */
  public static String timeZoneToFullString(String zoneName) {
    // Linear search on the abbreviation column. Matching is exact and case-sensitive.
    for (int i = 0; i < timeZoneArray.length; i++) {
      if (zoneName.compareTo(timeZoneArray[i][1]) == 0) {
        return timeZoneArray[i][0];
      }
    }
    // An unknown abbreviation returns a printable marker, never null, so callers can display it
    // directly.
    return "*** --- invalid time zone \"" + zoneName + "\" --- ***";
  }


  /** Returns the current date in GMT time */
  public static Date currentDate() {
    // A Date is an instant independent of any zone, so this is simply the current time. The GMT
    // calendar only affects field views, not getTime().
    return new GregorianCalendar(getTimeZone("GMT")).getTime();
  }


  /** Returns a Calendar to the current date and time in the default time zone. */
  public static GregorianCalendar getGregorianCalendar() {
    return getGregorianCalendar(currentDate(), getDefaultTimeZone());
  }

  /** Returns a Calendar to the date and time of date in timeZoneString. */
  public static GregorianCalendar getGregorianCalendar(Date date, String timeZoneString) {
    // Null input propagates as a null result through every formatting overload.
    if ( (date == null) || (timeZoneString == null) ) {
      return null;
    } else {
      GregorianCalendar d = new GregorianCalendar(getTimeZone(timeZoneString));
      d.setTime(date);
      return d;
    }
  }


  /**
   * Pads only 0..9 to two digits, e.g. 7 -> "07". Negative values and values of 10 or more are
   * returned unchanged.
   */
  private static String fillZeroXX(int value) {
    if ( (value < 0) || (value >= 10) ) {
      return Integer.toString(value);
    }
    else {
      return "0" + value;
    }
  }


  /**
   * Pads 0..99 to three digits, e.g. 5 -> "005" and 45 -> "045". This is used for milliseconds
   * 0..999.
   */
  private static String fillZeroXXX(int value) {
    if ( (value < 0) || (value >= 100) ) {
      return Integer.toString(value);
    }
    else if (value < 10) {
      return "00" + value;
    } else {
      return "0" + value;
    }
  }


  /**
   * Left-pads to at least four characters, e.g. year 987 -> "0987". Longer values are not cut.
   */
  private static String fillZeroXXXX(int value) {
    StringBuffer resultStringBuffer = new StringBuffer(4);
    resultStringBuffer.append(value);
    while (resultStringBuffer.length() < 4) {
      resultStringBuffer.insert(0, "0");
    }
    return(resultStringBuffer.toString());
  }


  public static String dateToShortString() {
    return dateToShortString(defaultTimeZone, true);
  }


  public static String dateToShortString(boolean showSeconds) {
    return dateToShortString(defaultTimeZone, showSeconds);
  }


  public static String timeToShortString(boolean showSeconds) {
    // Relies on the "dd Mon yyyy" prefix being exactly 11 characters wide. That holds only for
    // four-digit years.
    return dateToShortString(showSeconds).substring(11);
  }


  public static String dateToShortString(String timeZoneString, boolean showSeconds) {
    return dateToShortString(currentDate(), timeZoneString, showSeconds);
  }


  public static String dateToShortString(Date date, boolean showSeconds) {
    return dateToShortString(date, defaultTimeZone, showSeconds);
  }


  public static String dateToShortString(Date date, String timeZoneString, boolean showSeconds) {
    return dateToShortString(date, timeZoneString, true, showSeconds);
  }

  /**
   * Transforms the java date to a readable short date string like "03 Feb 2007 12:43:56" or "03 Feb 2007 12:43"
   * @param showMillis timestamp like 12:43:56.345
   * @param showSeconds timestamp like 12:43:56
   */
  public static String dateToShortString(Date date, String timeZoneString, boolean showSeconds, boolean showMillis) {
    // Example output: 3 Feb 2007 12:43:56.345 gives "03 Feb 2007 12:43:56.345" with both flags
    // set, and "03 Feb 2007 12:43" with neither.
    GregorianCalendar d = getGregorianCalendar(date, timeZoneString);
    if (d == null) { return null; }
    StringBuffer printString = new StringBuffer(20);
    printString.append(fillZeroXX(d.get(Calendar.DAY_OF_MONTH)));
    printString.append(" ");
    printString.append(MONTH_SHORT_STRING[d.get(Calendar.MONTH)]);
    printString.append(" ");
    printString.append(fillZeroXXXX(d.get(Calendar.YEAR)));
    printString.append(" ");
    printString.append(fillZeroXX(d.get(Calendar.HOUR_OF_DAY)));
    printString.append(":");
    printString.append(fillZeroXX(d.get(Calendar.MINUTE)));
    if (showSeconds) {
      printString.append(":");
      printString.append(fillZeroXX(d.get(Calendar.SECOND)));
    }
    if (showMillis) {
      printString.append(".");
      printString.append(fillZeroXXX(d.get(Calendar.MILLISECOND)));
    }
    return printString.toString();
  }
  

  /**
   * Returns a reduced filename string, useful for incremental numbers for result filenames.
   */
  public static String dateToFileString() {
    return dateToFileString(defaultTimeZone, true, true);
  }
  

  /**
   * Returns a reduced timestamp, useful for unique logwriter timestamps.
   * @param showSeconds if set the seconds will be appended to the minutes
   * @param showMillis if set the milliseconds will be appended
   */
  public static String dateToFileString(boolean showSeconds, boolean showMillis) {
    return dateToFileString(defaultTimeZone, showSeconds, showMillis);
  }


  /**
   * Returns a reduced filename string, useful for incremental numbers for result filenames.
   */
  public static String dateToFileString(String timeZoneString, boolean showSeconds, boolean showMillis) {
    return dateToFileString(currentDate(), timeZoneString, showSeconds, showMillis);
  }


  /**
   * Returns a reduced filename string, useful for incremental numbers for result filenames.
   */
  public static String dateToFileString(Date date, boolean showSeconds, boolean showMillis) {
    return dateToFileString(date, defaultTimeZone, showSeconds, showMillis);
  }


  /**
   * Returns a reduced filename string, useful for incremental numbers for result filenames.
   */
  public static String dateToFileString(Date date, String timeZoneString, boolean showSeconds, boolean showMillis) {
    GregorianCalendar d = getGregorianCalendar(date, timeZoneString);
    if (d == null) { return null; }
    StringBuffer printString = new StringBuffer(20);
    printString.append(fillZeroXX(d.get(Calendar.DAY_OF_MONTH)));
    printString.append(MONTH_SHORT_STRING[d.get(Calendar.MONTH)]);
    // Two-digit year offset from 2000, e.g. 2007 -> "07". Years after 2099 give three digits.
    // Example for the full result: "03Feb07_124356-345".
    printString.append(fillZeroXX(d.get(Calendar.YEAR) - 2000));
    printString.append("_");
    printString.append(fillZeroXX(d.get(Calendar.HOUR_OF_DAY)));
    printString.append(fillZeroXX(d.get(Calendar.MINUTE)));
    if (showSeconds) {
      printString.append(fillZeroXX(d.get(Calendar.SECOND)));
    }
    if (showMillis) {
      printString.append("-");
      printString.append(fillZeroXXX(d.get(Calendar.MILLISECOND)));
    }
    return printString.toString();
  }


  /**
   * Returns a GMT timestamp for the http header with optional adding additional seconds.
   */
  public static String currentHttpDate(int secondsAdd) {
    Date date = new Date();
    if (secondsAdd != 0) {
      // The 1000L forces long arithmetic, so large offsets cannot overflow int. For example,
      // 3,000,000 seconds would overflow as int milliseconds.
      date.setTime(date.getTime() + (secondsAdd * 1000L));
    }
    // An English locale keeps day and month names in the English form HTTP dates use. Example:
    // "Sat, 03 Feb 2007 12:43:56 GMT".
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", new Locale("en"));
    dateFormat.setTimeZone(getTimeZone("GMT"));
    String result = dateFormat.format(date) + " GMT";
    return result;
  }


}
