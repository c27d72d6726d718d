package syteto.utils;

import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;
import com.jcraft.jzlib.JZlib;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxySnifferSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.json.XML;

public class Lib
   {

   /**
    * Filled once, lazily, with upper-cased charset names as keys and null values; all access goes
    * through a lock on this map.
    */
   private static HashMap<String, String> supportedCharsetMap = new HashMap<String, String>(); // contains all supported charsets

   private static final String fillDigits = "000000000000000000000000000000000000000000000000";

   /**
    * The cache key is formatter + '!' + timeZoneId. Entries are never removed.
    */
   private static HashMap<String, SimpleDateFormat> simpleDateFormatMap = new HashMap<String, SimpleDateFormat>(); // used for caching

   private Lib()
      {
      // no instance needed...
      }

   /**
    * checks whether the specified charset is supported or not (case is ignored)
    */
   public static boolean isSupportedCharset(String charset)
      {
      synchronized (supportedCharsetMap)
         {
         // The map is filled lazily, once, on first use under the lock. Keys are upper-cased and
         // values stay null, which is why lookups use containsKey rather than get.
         if (supportedCharsetMap.size() == 0)
            {
            Object[] arr = Charset.availableCharsets().keySet().toArray();
            for (int i = 0; i < arr.length; i++)
               {
               String cs = (String) arr[i];
               supportedCharsetMap.put(cs.toUpperCase(), null);
               }
            }
         }
      // Matching is case-insensitive because both the stored names and the query are upper-cased.
      // charset must not be null.
      return supportedCharsetMap.containsKey(charset.toUpperCase());
      }

   /**
    * gets an alphabetically sorted string array containing all supported charsets
    */
   public static String[] getCharsetList()
      {
      synchronized (supportedCharsetMap)
         {
         if (supportedCharsetMap.size() == 0)
            {
            Object[] arr = Charset.availableCharsets().keySet().toArray();
            for (int i = 0; i < arr.length; i++)
               {
               String cs = (String) arr[i];
               supportedCharsetMap.put(cs.toUpperCase(), null);
               }
            }
         }
      String[] resultArr = new String[0];
      // The returned names are the upper-cased keys, not the canonical spelling reported by
      // Charset.
      resultArr = supportedCharsetMap.keySet().toArray(resultArr);
      Arrays.sort(resultArr);
      return resultArr;
      }

   /**
    * gets the name of the default charset (for example: WINDOWS-1252)
    */
   public static String getDefaultCharset()
      {
      return Charset.defaultCharset().name().toUpperCase();
      }

   /**
    * sets the default number grouping separator - that value is used whenever this library is used for formatting
    * a float, int or long value
    */
   public static void setDefaultNumberGroupingSeparator(char separator)
      {
      // This is a process-wide static setting. Every format method below reads it again on each
      // call, so a change affects all later formatting in all threads.
      ProxySnifferSettings.defaultNumberGroupingSeparator = separator;
      }

   /**
    * replaces a non existing value to a given text (if the value is assigned to null) <br>
    * <br>
    * note: null is only replaced when the value equals to null - in case of an empty string data contents no replacement is done!
    */
   public static String replaceNullValue(String value, String textToReplaceNullWith)
      {
      // An empty string is returned unchanged; only a real null is replaced. The exception fires
      // only when both value and replacement are null.
      if (value != null) return value; // value not null -> return value
      if (textToReplaceNullWith == null) // if null replacement requested, but if also no text to use defined -> exception...
         {
         throw new RuntimeException("Error in replaceNullValue() - the parameter replaceText must not be null");
         }
      return textToReplaceNullWith;
      }

   /**
    * parses a string to an int value and returns its int value - if an error occures, -1 is returned
    */
   public static int getInt(String intValue)
      {
      // -1 is returned for null and unparsable input, but also for the text "-1". Callers cannot
      // tell these cases apart.
      return getInt(intValue, -1);
      }

   private static int getInt(String intValue, int errorValue)
      {
      Integer value = getInteger(intValue);
      if (value == null) return errorValue;
      return value;
      }

   private static Integer getInteger(String intValue)
      {
      if (intValue == null) return null;
      try
         {
         Integer iVal = Integer.valueOf(intValue);
         return iVal;
         }
      catch (NumberFormatException nfe)
         {
         return null;
         }
      }

   /**
    * formats a float value - the number grouping separator can be set with {@link #setDefaultNumberGroupingSeparator(char)}
    */
   public static String formatFloat(float floatNumber)
      {
      // The default-locale symbols supply the decimal separator; only the grouping separator is
      // overridden. For example, 1234567.891f prints as "1,234,567.89" when the separator is ','.
      DecimalFormatSymbols syms = new DecimalFormatSymbols();
      syms.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
      DecimalFormat frm = new DecimalFormat("#,###,###,##0.00",syms);
      return frm.format(floatNumber);
      }

   /**
    * formats a float value with a fixed number of fraction digits (without any limits) - the number grouping separator can be set with
    * {@link #setDefaultNumberGroupingSeparator(char)}
    */
   public static String formatFloat(float floatNumber, int precision)
      {
      DecimalFormatSymbols syms = new DecimalFormatSymbols();
      syms.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
      String pattern = "#,###,###,##0.";
      for (int i = 0; i < precision; i++)
         pattern += "0";
      DecimalFormat frm = new DecimalFormat(pattern,syms);
      return frm.format(floatNumber);
      }

   /**
    * formats a float value with a fixed number of fraction digits (without any limits), but without a grouping separator!
    */
   public static String formatFloatNoGrouping(float floatNumber, int precision)
      {
      DecimalFormatSymbols syms = new DecimalFormatSymbols();
      // Plain default-locale symbols are used here, so neither the configured grouping separator
      // nor grouping itself applies. The pattern contains no ',' at all.
      String pattern = "############0.";
      for (int i = 0; i < precision; i++)
         pattern += "0";
      DecimalFormat frm = new DecimalFormat(pattern,syms);
      return frm.format(floatNumber);
      }

   /**
    * formats a long value - the number grouping separator can be set with {@link #setDefaultNumberGroupingSeparator(char)}
    */
   public static String formatLong(long longNumber)
      {
      DecimalFormatSymbols syms = new DecimalFormatSymbols();
      syms.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
      DecimalFormat frm = new DecimalFormat("#,###,###,##0",syms);
      return frm.format(longNumber);
      }

   /**
    * formats an int value - the number grouping separator can be set with {@link #setDefaultNumberGroupingSeparator(char)}
    */
   public static String formatInt(int intNumber)
      {
      DecimalFormatSymbols syms = new DecimalFormatSymbols();
      syms.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
      DecimalFormat frm = new DecimalFormat("#,###,###,##0",syms);
      return frm.format(intNumber);
      }

   /**
    * formats an integer denoting that a number of seconds in a human readable format
    */
   public static String formatElapsedSeconds(int seconds)
      {
      if (seconds < 0) return "---";
      // gather elapsed days, hours, minutes and seconds
      int rest = seconds;
      // 86400 seconds per day, 3600 per hour, 60 per minute. For example, 3725 seconds gives 1 h,
      // 2 min and 5 s.
      int days = rest / 86400;
      rest = rest % 86400;
      int hours = rest / 3600;
      rest = rest % 3600;
      int minutes = rest / 60;
      rest = rest % 60;
      int secs = rest;

      StringBuffer buf = new StringBuffer(16);
      // days
      if (days > 0)
         {
         buf.append(days).append("d ");
         }
      // hours
      if (hours > 0 || days > 0)
         {
         buf.append(hours).append("h ");
         }
      // minutes
      if (hours > 0 || days > 0 || minutes > 0)
         {
         buf.append(minutes).append(":");
         }
      // seconds
      if (secs < 10 && (hours > 0 || days > 0 || minutes > 0)) buf.append('0');
      buf.append(secs);
      if (hours > 0 || days > 0 || minutes > 0)
         {
         buf.append(" min");
         }
      else
         {
         buf.append(" sec");
         }
      return buf.toString();
      }

   /**
    * formats a amount of elapsed milliseconds - as result a string is returned denoting "minutes:seconds.milliseconds"
    */
   public static String formatElapsedMillisToMinutes(long millis)
      {
      if (millis < 0) return "---";
      // gather elapsed minutes, seconds and milliseconds
      int totalSeconds = (int) (millis / 1000);
      long milliseconds = (millis % 1000);
      int minutes = totalSeconds / 60;
      int seconds = totalSeconds % 60;

      StringBuffer buf = new StringBuffer(12);
      // minutes
      buf.append(minutes).append(":");
      // seconds
      if (seconds < 10) buf.append("0");
      buf.append(seconds).append(".");
      if (milliseconds < 10) buf.append("0");
      if (milliseconds < 100) buf.append("0");
      buf.append(milliseconds);
      return buf.toString();
      }

   /**
    * gets the formatted current date and time
    */
   public static String getFormattedCurrentDateAndTime(String formatter, int offsetDays, String timeZoneId)
      {
      String tFormatter = formatter + '!' + timeZoneId;
      // The l suffix makes the day offset long arithmetic, so large offsets do not overflow int.
      // Negative offsets move the date into the past.
      Date date = new Date(System.currentTimeMillis() + (offsetDays * 86400000l));
      // A SimpleDateFormat is cached per format and time zone pair, with '!' as separator in the
      // key. Formatting happens inside the lock because a single cached instance is shared by all
      // callers.
      synchronized (simpleDateFormatMap)
         {
         SimpleDateFormat simpleDateFormat = simpleDateFormatMap.get(tFormatter);
         if (simpleDateFormat == null)
            {
            simpleDateFormat = new SimpleDateFormat(formatter);
            simpleDateFormat.setTimeZone(ZoneTime.getTimeZone(timeZoneId));
            simpleDateFormatMap.put(tFormatter,simpleDateFormat);
            }
         return simpleDateFormat.format(date);
         }
      }

   /**
    * gets a random number in the range lowThreshold..highThreshold as string (useful for random times) - as it works as a "natural range",
    * <b>both bounds are counted!</b>
    */

   public static String getNaturalRandomNumberInRangeAsString(long lowThreshold, long highThreshold, boolean addLeadingZeros)
      {
      // Widening each bound by 0.499 before rounding makes both ends reachable with nearly the
      // same weight as inner values. For 1..3, from = 0.501 and to = 3.499, and Math.round yields
      // 1, 2 or 3.
      double from = lowThreshold - 0.499d;
      double to = highThreshold + 0.499d;
      double interval = to - from;
      // the string length of the highThreshold value is used for the leading zeros
      String highThreshold2String = "" + highThreshold;
      int resultLength = highThreshold2String.length();
      String result = "" + Math.round(from + Math.random() * interval); // from + (interval * (0..1)), result rounded to nearest integer value
      if (addLeadingZeros)
         {
         // add leading zeros to string if necessary
         int rest = resultLength - result.length();
         // Padding uses the digit count of highThreshold. For a range of 5..120 the result 7
         // becomes "007". fillDigits has 48 zeros, which is more than any long has digits.
         if (rest > 0) result = fillDigits.substring(0,rest) + result;
         }
      return result;
      }

   /**
    * searches for binary information within a byte array
    */
   public static int binaryIndex(byte[] rawData, int fromIdx, byte[] binaryPattern)
      {
      // Returns -1 when fewer bytes remain from fromIdx than the pattern is long, so the inner
      // loop below never reads past the end of rawData.
      if (fromIdx > rawData.length - binaryPattern.length) return -1;
      int i = fromIdx;
      // i only runs up to the last position where the whole pattern still fits; a partial match at
      // the tail is never reported.
      while (i <= rawData.length - binaryPattern.length)
         {
         for (int j = 0; j < binaryPattern.length; j++)
            {
            if (rawData[i + j] == binaryPattern[j])
               {
               if (j == binaryPattern.length - 1)
                  {
                  // found..
                  return i;
                  }
               }
            else
               {
               // no match..
               break;
               }
            }
         i++;
         }
      return -1;
      }

   /**
    * replaces binary information within a byte array (on the specified occurrence) - if occurrence is 0 then all occurrences are replaced
    */
   public static byte[] binaryReplace(byte[] rawData, byte[] searchPattern, byte[] replacePattern, int occurrence)
      {
      // check for invalid data
      if (rawData == null || searchPattern == null || replacePattern == null) return rawData;
      if (rawData.length == 0 || searchPattern.length == 0) return rawData;

      // result will only be created when the search pattern exists at all
      byte[] resultArray = null;
      // Nothing is copied when the pattern is absent, so the caller gets back the very same array
      // object it passed in; only when at least one match exists is a fresh array built.
      int idx = binaryIndex(rawData,0,searchPattern);
      if (idx == -1)
         {
         // not in byte array -> return the original array without any changes
         return rawData;
         }
      resultArray = new byte[rawData.length];
      System.arraycopy(rawData,0,resultArray,0,rawData.length);
      int occ = 0;
      while (idx != -1)
         {
         // ok, search pattern found in array
         occ++;
         // Hard ceiling on the number of matches visited, counting skipped ones as well as
         // replaced ones; past one million the whole call fails instead of returning a partial
         // result.
         if (occ > 1000000)
            {
            throw new RuntimeException("*** error: binary replace aborted after more than 1,000,000 substitutions of replace pattern ***");
            }
         // occ counts every match left to right in the current array, replaced or not. For
         // example, with "aXbXc", search "X", replace "YY" and occurrence 2, the result is
         // "aXbYYc"; with occurrence 0 it is "aYYbYYc".
         if (occurrence == 0 || occurrence == occ)
            {
            // now recreate the array containing the replaced pattern
            byte[] oldCount = resultArray;
            int oldCnt = idx;
            int oldLn = searchPattern.length;
            int restLen = oldCount.length - (oldCnt + oldLn);
            // New length = prefix + replacement + tail. Replacing 1 byte with 2 in a 5-byte array
            // at index 3 gives 3 + 2 + 1 = 6 bytes.
            byte[] newCount = new byte[oldCnt + replacePattern.length + restLen];
            System.arraycopy(oldCount,0,newCount,0,oldCnt); // old content
            System.arraycopy(replacePattern,0,newCount,oldCnt,replacePattern.length);
            System.arraycopy(oldCount,oldCnt + oldLn,newCount,oldCnt + replacePattern.length,restLen);
            resultArray = newCount;
            // The search resumes after the inserted bytes, so a replacement that itself contains
            // the search pattern is never matched again. Without this the loop would keep
            // replacing its own output.
            idx += replacePattern.length;
            if (occurrence > 0)
               {
               break;
               }
            }
         else
            {
            idx += searchPattern.length;
            }
         idx = binaryIndex(resultArray,idx,searchPattern);
         }
      return resultArray;
      }

   /**
    * merges several byte arrays into a single array
    */
   public static byte[] mergeByteArrays(byte[][] byteArray)
      {
      int size = 0;
      // A null element throws; an empty outer array yields a zero-length result.
      for (int i = 0; i < byteArray.length; i++)
         size += byteArray[i].length;
      byte[] result = new byte[size];
      int offs = 0;
      for (int i = 0; i < byteArray.length; i++)
         {
         // Parts are copied back to back in array order, and offs tracks the next free index.
         System.arraycopy(byteArray[i],0,result,offs,byteArray[i].length);
         offs += byteArray[i].length;
         }
      return result;
      }

   /**
    * merges two byte arrays into a single array
    */
   public static byte[] mergeByteArrays(byte[] byteArray1, byte[] byteArray2)
      {
      int size = byteArray1.length + byteArray2.length;
      byte[] result = new byte[size];
      System.arraycopy(byteArray1,0,result,0,byteArray1.length);
      System.arraycopy(byteArray2,0,result,byteArray1.length,byteArray2.length);
      return result;
      }

   /**
    *  compresses the given byte array using the deflate method - on success the resulting byte[] is returned.
    * @param input byte array to be compressed
    * @return compressed byte array ( .. can be larger than input array in some cases!)
    * @throws IOException
    */
   public static byte[] compressByteArray(byte[] input) throws IOException
     {
       if (input == null) return null;
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       DeflaterOutputStream dos = new DeflaterOutputStream(baos);

       dos.write(input,0,input.length);
       dos.flush();
       baos.flush();
       // Closing the deflater stream finishes the compressed data. toByteArray must come after
       // close(); flush() alone leaves the stream incomplete.
       dos.close();
       baos.close();
       return baos.toByteArray();
     }

   /**
    *  decompresses a deflate-compressed  byte array.
    * @param input byte array to be decompressed
    * @return decompressed byte array
    * @throws IOException
    */
   public static byte[] decompressByteArray(byte[] input) throws IOException {
       if (input == null) return null;
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       // InflaterInputStream expects the zlib-wrapped format that DeflaterOutputStream in
       // compressByteArray produces. Data in any other format raises an IOException.
       InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(input));
       byte[] buf = new byte[8192];
       int len = iis.read(buf,0,8192);
       while (len != -1)
         {
          baos.write(buf,0,len);
          len = iis.read(buf,0,8192);
         }
       iis.close();
       baos.close();
       return baos.toByteArray();
   }

   /**
    * converts a string containing base 64 encoded ascii data to a byte array (ascii string -> binary data)
    */
   public static byte[] base64ToByteArray(String base64Text)
      {
      return new Base64Decoder(base64Text).processBytes();
      }

   /**
    * gzip compress a buffer
    * 
    * @param buffer The buffer to be compressed
    * @return byte array containing the gzip compressed content
    * @throws IOException
    */
   public static byte[] gzip(byte[] buffer) throws IOException
      {
      ByteArrayOutputStream bos = null;
      GZIPOutputStream zipper = null;
      try
         {
         bos = new ByteArrayOutputStream();
         zipper = new GZIPOutputStream(bos);
         zipper.write(buffer,0,buffer.length);
         // close() writes the gzip trailer, so the bytes are taken only after it. On failure the
         // streams are closed quietly and the original IOException is rethrown.
         zipper.close();
         bos.close();
         return bos.toByteArray();
         }
      catch (IOException e)
         {
         if (zipper != null)
            try
               {
               zipper.close();
               }
            catch (Exception e2)
               {}
         if (bos != null)
            try
               {
               bos.close();
               }
            catch (Exception e2)
               {}
         throw e;
         }
      }

   /**
    * gzip uncompress a buffer
    * 
    * @param buffer The buffer to be uncompressed
    * @return byte array containing the gzip decompressed content
    * @throws IOException
    */
   public static byte[] gunzip(byte[] buffer) throws IOException
      {
      ByteArrayInputStream bis = null;
      ByteArrayOutputStream bos = null;
      GZIPInputStream unzipper = null;
      try
         {
         bis = new ByteArrayInputStream(buffer);
         bos = new ByteArrayOutputStream();
         unzipper = new GZIPInputStream(bis);
         byte[] rawBuf = new byte[4096];
         int len = unzipper.read(rawBuf,0,rawBuf.length);
         while (len != -1)
            {
            bos.write(rawBuf,0,len);
            len = unzipper.read(rawBuf,0,rawBuf.length);
            }
         bos.flush();
         // The result is copied out before the streams are closed, and the close calls cannot
         // change it.
         byte[] result = bos.toByteArray();
         bis.close();
         unzipper.close();
         bos.close();
         return result;
         }
      catch (IOException e)
         {
         if (bis != null)
            try
               {
               bis.close();
               }
            catch (Exception e2)
               {}
         if (unzipper != null)
            try
               {
               unzipper.close();
               }
            catch (Exception e2)
               {}
         if (bos != null)
            try
               {
               bos.close();
               }
            catch (Exception e2)
               {}
         throw e;
         }
      }

   /**
    * deflate compress a buffer
    * 
    * @param buffer The buffer to be compressed
    * @return byte array containing the deflate compressed content
    * @throws IOException
    */
   public static byte[] deflate(byte[] buffer) throws IOException
      {
      ByteArrayOutputStream bos = null;
      ZOutputStream deflater = null;
      try
         {
         bos = new ByteArrayOutputStream();
         deflater = new ZOutputStream(bos, JZlib.Z_DEFAULT_COMPRESSION, true);
         deflater.write(buffer,0,buffer.length);
         // close() finishes the compressed stream; reading bos before it would give a truncated
         // result.
         deflater.close();
         bos.close();
         return bos.toByteArray();
         }
      catch (IOException e)
         {
         if (deflater != null)
            try
               {
               deflater.close();
               }
            catch (Exception e2)
               {}
         if (bos != null)
            try
               {
               bos.close();
               }
            catch (Exception e2)
               {}
         throw e;
         }
      }

   /**
    * inflate uncompress a buffer
    * 
    * @param buffer The buffer to be uncompressed
    * @return byte array containing the inflate uncompressed content
    * @throws IOException
    */
   public static byte[] inflate(byte[] buffer) throws IOException
      {
      ByteArrayInputStream bis = null;
      ByteArrayOutputStream bos = null;
      ZInputStream inflater = null;
      try
         {
         bis = new ByteArrayInputStream(buffer);
         bos = new ByteArrayOutputStream();
         inflater = new ZInputStream(bis,true);
         byte[] rawBuf = new byte[4096];
         int len = inflater.read(rawBuf,0,rawBuf.length);
         while (len != -1)
            {
            bos.write(rawBuf,0,len);
            len = inflater.read(rawBuf,0,rawBuf.length);
            }
         bos.flush();
         byte[] result = bos.toByteArray();
         bis.close();
         inflater.close();
         bos.close();
         return result;
         }
      catch (IOException e)
         {
         if (bis != null)
            try
               {
               bis.close();
               }
            catch (Exception e2)
               {}
         if (inflater != null)
            try
               {
               inflater.close();
               }
            catch (Exception e2)
               {}
         if (bos != null)
            try
               {
               bos.close();
               }
            catch (Exception e2)
               {}
         throw e;
         }
      }

   /**
    * compresses a string vector
    */
   public static byte[] compressStringVector(Vector vec) throws IOException
      {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(new DeflaterOutputStream(bos));
      ObjectTransfer.writeObjectStringVector(dos,vec);
      dos.flush();
      bos.flush();
      // Closing dos also closes the deflater and finishes the stream, which must happen before
      // toByteArray. The layout written is whatever ObjectTransfer.writeObjectStringVector
      // defines.
      dos.close();
      bos.close();
      return bos.toByteArray();
      }

   /**
    * decompresses a compressed string vector
    */
   public static Vector decompressStringVector(byte[] compressedStringVector) throws IOException
      {
      // This is the counterpart of compressStringVector. The input must be deflate data wrapping
      // the layout read by ObjectTransfer.readObjectStringVector.
      DataInputStream dis = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(compressedStringVector)));
      Vector vec = ObjectTransfer.readObjectStringVector(dis);
      dis.close();
      return vec;
      }

   /**
    * converts a string to ascii format - so the string contains only display safe ascii characters (32-126)
    */
   public static String toAsciiString(String unicodeString, boolean convertLineFeedToo)
      {
      if (unicodeString == null) return null;
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < unicodeString.length(); i++)
         {
         char c = unicodeString.charAt(i);
         if (c >= 32 && c <= 126) // displayable characters
            {
            buf.append(c);
            continue;
            }
         switch (c)
            {
            case '\r':
               buf.append("\\r");
               break; // Carriage Return
            case '\t':
               buf.append("\\t");
               break; // Tab
            case '\n':
               buf.append("\\n");
               // The escaped "\n" marker is always written. The real line feed follows it only on
               // request, so the output can keep its original line breaks.
               if (convertLineFeedToo) buf.append(c); // line feed
               break;
            default:
               // Any other control or non-ASCII char is shown by its decimal UTF-16 value. For
               // example, 'é' becomes "[233]".
               buf.append("[" + (int) c + "]"); // other characters are shown by their numeric value
            }
         }
      return buf.toString();
      }

   /**
    * check whether the given binary data seem to contain text-only (ascii) data or not (in this case it seems to contain "real" binary
    * data). The method returns true in case more than 95% of all data bytes look ok for ascii text content, else false...
    */
   public static boolean isAsciiContent(byte[] data)
      {
      if (data == null) return false;
      if (data.length == 0) return false;
      int asciiCount = 0;
      int len = data.length;
      for (int i = 0; i < len; i++)
         {
         // Java bytes are signed, so values 128..255 are negative and fail the 32..126 test. Only
         // printable ASCII plus LF, CR and TAB are counted.
         if ((data[i] >= 32 && data[i] <= 126) || data[i] == 10 || data[i] == 13 || data[i] == 9) asciiCount++; // CR, LF or TAB as valid contents here too
         }
      // The share must be strictly greater than 95%. For example, 95 acceptable bytes out of 100
      // give exactly 0.95 and return false.
      if (((float) asciiCount) / len > 0.95f)
         return true;
      else
         return false;
      }

   /**
    * checks whether the given data seems to contain only ascii data - only the first maxCheckLen bytes are evaluated, and the method
    * returns true in case more than 95% of these bytes look ok for ascii text content, else false
    */
   public static boolean isAsciiContent(byte[] data, int maxCheckLen)
      {
      if (data == null) return false;
      if (data.length == 0) return false;
      int asciiCount = 0;
      int len = data.length;
      // Only the first maxCheckLen bytes count. With a maxCheckLen of 0 or less, the ratio is NaN
      // or zero, so the result is false.
      if (len > maxCheckLen) len = maxCheckLen;
      for (int i = 0; i < len; i++)
         {
         if ((data[i] >= 32 && data[i] <= 126) || data[i] == 10 || data[i] == 13 || data[i] == 9) asciiCount++; // CR, LF or TAB as valid contents too
         }
      if (((float) asciiCount) / len > 0.95f)
         return true;
      else
         return false;
      }

   /**
    * converts a string to html text, so data can be displayed well formatted within a resulting web page - the data should only contain
    * ascii data (<32 can be interpreted as control values - >127 can be anything - display it or interpreted as binary data...)
    */
   public static String toHtmlText(String asciiString)
      {
      return toHtmlText(asciiString,false);
      }

   /**
    * converts a string to html text, so data can be displayed well formatted within a resulting web page - the data should only contain
    * ascii data (<32 can be interpreted as control values - >127 can be anything - display it or interpreted as binary data...)
    */
   public static String toHtmlText(String asciiString, boolean preformated)
      {
      // A null input yields an empty string, not null, unlike most other helpers in this class.
      if (asciiString == null) return "";
      StringBuffer hret = new StringBuffer();
      for (int i = 0; i < asciiString.length(); i++)
         {
         char c = asciiString.charAt(i);
         switch (c)
            {
            case '<':
               hret.append("&#060;");
               break;
            case '>':
               hret.append("&#062;");
               break;
            case '\'':
               hret.append("&#039;");
               break;
            case '\"':
               hret.append("&quot;");
               break;
            case '&':
               hret.append("&amp;");
               break;
            case ' ':
               if (preformated)
                  hret.append("&nbsp;");
               else
                  hret.append(' ');
               break;
            // Besides the usual markup characters, \ ; @ ^ / : and ` are also written as numeric
            // references.
            case '\\':
               hret.append("&#092;");
               break;
            case ';':
               hret.append("&#059;");
               break;
            case '@':
               hret.append("&#064;");
               break;
            case '^':
               hret.append("&#094;");
               break;
            case '/':
               hret.append("&#047;");
               break;
            case ':':
               hret.append("&#058;");
               break;
            case '`':
               hret.append("&#096;");
               break;
            case '\t':
               // A tab always expands to four non-breaking spaces, whether preformated is set or
               // not.
               hret.append("&nbsp;&nbsp;&nbsp;&nbsp;");
               break; // tab replaced by 4 spaces
            default:
               hret.append(c);
            }
         }
      return hret.toString();
      }

   /**
    * html formatted output data...
    */
   public static String toHtmlAsciiText(String asciiString, boolean preformated)
      {
      // any unknown (binary...) characters are represented by '.' ...
      if (asciiString == null) return "";
      int len = asciiString.length();
      if (len == 0) return "";
      StringBuffer ascii = new StringBuffer();
      for (int i = 0; i < len; i++)
         {
         char c = asciiString.charAt(i);
         // Every char outside printable ASCII becomes '.' before HTML escaping, so the output
         // never contains non-ASCII characters.
         if (c >= 32 && c <= 126)
            ascii.append(c);
         else
            ascii.append('.');
         }
      return Lib.toHtmlText(ascii.toString(),preformated);
      }

   /**
    * converts the characters '"', '&lt;' and '&gt;' as well as all known named html entities (like &amp;lt;) of a string to numeric html
    * character references - finally all non-ascii characters are converted to numeric html character references too
    */
   public static String htmlToUnicode(String htmlString)
      {
      if (htmlString == null) return null;
      if (htmlString.length() == 0) return "";

      String hret = htmlString;
      // replace named html entities by numeric character references
      hret = Lib.replaceTextPattern(hret,"\"","&#34;",0);
      hret = Lib.replaceTextPattern(hret,"<","&#60;",0);
      hret = Lib.replaceTextPattern(hret,">","&#62;",0);
      hret = Lib.replaceTextPattern(hret,"&quot;","&#34;",0);
      // "&amp;" must be converted before "&lt;", "&gt;" and the rest. "&amp;lt;" then becomes
      // "&#38;lt;" and no longer contains "&lt;", so it is not wrongly turned into "&#60;".
      hret = Lib.replaceTextPattern(hret,"&amp;","&#38;",0);
      hret = Lib.replaceTextPattern(hret,"&lt;","&#60;",0);
      hret = Lib.replaceTextPattern(hret,"&gt;","&#62;",0);
      hret = Lib.replaceTextPattern(hret,"&nbsp;","&#160;",0);
      hret = Lib.replaceTextPattern(hret,"&iexcl;","&#161;",0);
      hret = Lib.replaceTextPattern(hret,"&cent;","&#162;",0);
      hret = Lib.replaceTextPattern(hret,"&pound;","&#163;",0);
      hret = Lib.replaceTextPattern(hret,"&curren;","&#164;",0);
      hret = Lib.replaceTextPattern(hret,"&yen;","&#165;",0);
      hret = Lib.replaceTextPattern(hret,"&brvbar;","&#166;",0);
      hret = Lib.replaceTextPattern(hret,"&sect;","&#167;",0);
      hret = Lib.replaceTextPattern(hret,"&uml;","&#168;",0);
      hret = Lib.replaceTextPattern(hret,"&copy;","&#169;",0);
      hret = Lib.replaceTextPattern(hret,"&ordf;","&#170;",0);
      hret = Lib.replaceTextPattern(hret,"&laquo;","&#171;",0);
      hret = Lib.replaceTextPattern(hret,"&not;","&#172;",0);
      hret = Lib.replaceTextPattern(hret,"&shy;","&#173;",0);
      hret = Lib.replaceTextPattern(hret,"&reg;","&#174;",0);
      hret = Lib.replaceTextPattern(hret,"&macr;","&#175;",0);
      hret = Lib.replaceTextPattern(hret,"&deg;","&#176;",0);
      hret = Lib.replaceTextPattern(hret,"&plusmn;","&#177;",0);
      hret = Lib.replaceTextPattern(hret,"&sup2;","&#178;",0);
      hret = Lib.replaceTextPattern(hret,"&sup3;","&#179;",0);
      hret = Lib.replaceTextPattern(hret,"&acute;","&#180;",0);
      hret = Lib.replaceTextPattern(hret,"&micro;","&#181;",0);
      hret = Lib.replaceTextPattern(hret,"&para;","&#182;",0);
      hret = Lib.replaceTextPattern(hret,"&middot;","&#183;",0);
      hret = Lib.replaceTextPattern(hret,"&cedil;","&#184;",0);
      hret = Lib.replaceTextPattern(hret,"&sup1;","&#185;",0);
      hret = Lib.replaceTextPattern(hret,"&ordm;","&#186;",0);
      hret = Lib.replaceTextPattern(hret,"&raquo;","&#187;",0);
      hret = Lib.replaceTextPattern(hret,"&frac14;","&#188;",0);
      hret = Lib.replaceTextPattern(hret,"&frac12;","&#189;",0);
      hret = Lib.replaceTextPattern(hret,"&frac34;","&#190;",0);
      hret = Lib.replaceTextPattern(hret,"&iquest;","&#191;",0);
      hret = Lib.replaceTextPattern(hret,"&Agrave;","&#192;",0);
      hret = Lib.replaceTextPattern(hret,"&Aacute;","&#193;",0);
      hret = Lib.replaceTextPattern(hret,"&Acirc;","&#194;",0);
      hret = Lib.replaceTextPattern(hret,"&Atilde;","&#195;",0);
      hret = Lib.replaceTextPattern(hret,"&Auml;","&#196;",0);
      hret = Lib.replaceTextPattern(hret,"&Aring;","&#197;",0);
      hret = Lib.replaceTextPattern(hret,"&AElig;","&#198;",0);
      hret = Lib.replaceTextPattern(hret,"&Ccedil;","&#199;",0);
      hret = Lib.replaceTextPattern(hret,"&Egrave;","&#200;",0);
      hret = Lib.replaceTextPattern(hret,"&Eacute;","&#201;",0);
      hret = Lib.replaceTextPattern(hret,"&Ecirc;","&#202;",0);
      hret = Lib.replaceTextPattern(hret,"&Euml;","&#203;",0);
      hret = Lib.replaceTextPattern(hret,"&Igrave;","&#204;",0);
      hret = Lib.replaceTextPattern(hret,"&Iacute;","&#205;",0);
      hret = Lib.replaceTextPattern(hret,"&Icirc;","&#206;",0);
      hret = Lib.replaceTextPattern(hret,"&Iuml;","&#207;",0);
      hret = Lib.replaceTextPattern(hret,"&ETH;","&#208;",0);
      hret = Lib.replaceTextPattern(hret,"&Ntilde;","&#209;",0);
      hret = Lib.replaceTextPattern(hret,"&Ograve;","&#210;",0);
      hret = Lib.replaceTextPattern(hret,"&Oacute;","&#211;",0);
      hret = Lib.replaceTextPattern(hret,"&Ocirc;","&#212;",0);
      hret = Lib.replaceTextPattern(hret,"&Otilde;","&#213;",0);
      hret = Lib.replaceTextPattern(hret,"&Ouml;","&#214;",0);
      hret = Lib.replaceTextPattern(hret,"&times;","&#215;",0);
      hret = Lib.replaceTextPattern(hret,"&Oslash;","&#216;",0);
      hret = Lib.replaceTextPattern(hret,"&Ugrave;","&#217;",0);
      hret = Lib.replaceTextPattern(hret,"&Uacute;","&#218;",0);
      hret = Lib.replaceTextPattern(hret,"&Ucirc;","&#219;",0);
      hret = Lib.replaceTextPattern(hret,"&Uuml;","&#220;",0);
      hret = Lib.replaceTextPattern(hret,"&Yacute;","&#221;",0);
      hret = Lib.replaceTextPattern(hret,"&THORN;","&#222;",0);
      hret = Lib.replaceTextPattern(hret,"&szlig;","&#223;",0);
      hret = Lib.replaceTextPattern(hret,"&agrave;","&#224;",0);
      hret = Lib.replaceTextPattern(hret,"&aacute;","&#225;",0);
      hret = Lib.replaceTextPattern(hret,"&acirc;","&#226;",0);
      hret = Lib.replaceTextPattern(hret,"&atilde;","&#227;",0);
      hret = Lib.replaceTextPattern(hret,"&auml;","&#228;",0);
      hret = Lib.replaceTextPattern(hret,"&aring;","&#229;",0);
      hret = Lib.replaceTextPattern(hret,"&aelig;","&#230;",0);
      hret = Lib.replaceTextPattern(hret,"&ccedil;","&#231;",0);
      hret = Lib.replaceTextPattern(hret,"&egrave;","&#232;",0);
      hret = Lib.replaceTextPattern(hret,"&eacute;","&#233;",0);
      hret = Lib.replaceTextPattern(hret,"&ecirc;","&#234;",0);
      hret = Lib.replaceTextPattern(hret,"&euml;","&#235;",0);
      hret = Lib.replaceTextPattern(hret,"&igrave;","&#236;",0);
      hret = Lib.replaceTextPattern(hret,"&iacute;","&#237;",0);
      hret = Lib.replaceTextPattern(hret,"&icirc;","&#238;",0);
      hret = Lib.replaceTextPattern(hret,"&iuml;","&#239;",0);
      hret = Lib.replaceTextPattern(hret,"&eth;","&#240;",0);
      hret = Lib.replaceTextPattern(hret,"&ntilde;","&#241;",0);
      hret = Lib.replaceTextPattern(hret,"&ograve;","&#242;",0);
      hret = Lib.replaceTextPattern(hret,"&oacute;","&#243;",0);
      hret = Lib.replaceTextPattern(hret,"&ocirc;","&#244;",0);
      hret = Lib.replaceTextPattern(hret,"&otilde;","&#245;",0);
      hret = Lib.replaceTextPattern(hret,"&ouml;","&#246;",0);
      hret = Lib.replaceTextPattern(hret,"&divide;","&#247;",0);
      hret = Lib.replaceTextPattern(hret,"&oslash;","&#248;",0);
      hret = Lib.replaceTextPattern(hret,"&ugrave;","&#249;",0);
      hret = Lib.replaceTextPattern(hret,"&uacute;","&#250;",0);
      hret = Lib.replaceTextPattern(hret,"&ucirc;","&#251;",0);
      hret = Lib.replaceTextPattern(hret,"&uuml;","&#252;",0);
      hret = Lib.replaceTextPattern(hret,"&yacute;","&#253;",0);
      hret = Lib.replaceTextPattern(hret,"&thorn;","&#254;",0);
      hret = Lib.replaceTextPattern(hret,"&yuml;","&#255;",0);

      // html character entities
      hret = Lib.replaceTextPattern(hret,"&Alpha;","&#913;",0);
      hret = Lib.replaceTextPattern(hret,"&alpha;","&#945;",0);
      hret = Lib.replaceTextPattern(hret,"&Beta;","&#914;",0);
      hret = Lib.replaceTextPattern(hret,"&beta;","&#946;",0);
      hret = Lib.replaceTextPattern(hret,"&Gamma;","&#915;",0);
      hret = Lib.replaceTextPattern(hret,"&gamma;","&#947;",0);
      hret = Lib.replaceTextPattern(hret,"&Delta;","&#916;",0);
      hret = Lib.replaceTextPattern(hret,"&delta;","&#948;",0);
      hret = Lib.replaceTextPattern(hret,"&Epsilon;","&#917;",0);
      hret = Lib.replaceTextPattern(hret,"&epsilon;","&#949;",0);
      hret = Lib.replaceTextPattern(hret,"&Zeta;","&#918;",0);
      hret = Lib.replaceTextPattern(hret,"&zeta;","&#950;",0);
      hret = Lib.replaceTextPattern(hret,"&Eta;","&#919;",0);
      hret = Lib.replaceTextPattern(hret,"&eta;","&#951;",0);
      hret = Lib.replaceTextPattern(hret,"&Theta;","&#920;",0);
      hret = Lib.replaceTextPattern(hret,"&theta;","&#952;",0);
      hret = Lib.replaceTextPattern(hret,"&Iota;","&#921;",0);
      hret = Lib.replaceTextPattern(hret,"&iota;","&#953;",0);
      hret = Lib.replaceTextPattern(hret,"&Kappa;","&#922;",0);
      hret = Lib.replaceTextPattern(hret,"&kappa;","&#954;",0);
      hret = Lib.replaceTextPattern(hret,"&Lambda;","&#923;",0);
      hret = Lib.replaceTextPattern(hret,"&lambda;","&#955;",0);
      hret = Lib.replaceTextPattern(hret,"&Mu;","&#924;",0);
      hret = Lib.replaceTextPattern(hret,"&mu;","&#956;",0);
      hret = Lib.replaceTextPattern(hret,"&Nu;","&#925;",0);
      hret = Lib.replaceTextPattern(hret,"&nu;","&#957;",0);
      hret = Lib.replaceTextPattern(hret,"&Xi;","&#926;",0);
      hret = Lib.replaceTextPattern(hret,"&xi;","&#958;",0);
      hret = Lib.replaceTextPattern(hret,"&Omicron;","&#927;",0);
      hret = Lib.replaceTextPattern(hret,"&omicron;","&#959;",0);
      hret = Lib.replaceTextPattern(hret,"&Pi;","&#928;",0);
      hret = Lib.replaceTextPattern(hret,"&pi;","&#960;",0);
      hret = Lib.replaceTextPattern(hret,"&Rho;","&#929;",0);
      hret = Lib.replaceTextPattern(hret,"&rho;","&#961;",0);
      hret = Lib.replaceTextPattern(hret,"&Sigma;","&#931;",0);
      hret = Lib.replaceTextPattern(hret,"&sigmaf;","&#962;",0);
      hret = Lib.replaceTextPattern(hret,"&sigma;","&#963;",0);
      hret = Lib.replaceTextPattern(hret,"&Tau;","&#932;",0);
      hret = Lib.replaceTextPattern(hret,"&tau;","&#964;",0);
      hret = Lib.replaceTextPattern(hret,"&Upsilon;","&#933;",0);
      hret = Lib.replaceTextPattern(hret,"&upsilon;","&#965;",0);
      hret = Lib.replaceTextPattern(hret,"&Phi;","&#934;",0);
      hret = Lib.replaceTextPattern(hret,"&phi;","&#966;",0);
      hret = Lib.replaceTextPattern(hret,"&Chi;","&#935;",0);
      hret = Lib.replaceTextPattern(hret,"&chi;","&#967;",0);
      hret = Lib.replaceTextPattern(hret,"&Psi;","&#936;",0);
      hret = Lib.replaceTextPattern(hret,"&psi;","&#968;",0);
      hret = Lib.replaceTextPattern(hret,"&Omega;","&#937;",0);
      hret = Lib.replaceTextPattern(hret,"&omega;","&#969;",0);
      hret = Lib.replaceTextPattern(hret,"&thetasym;","&#977;",0);
      hret = Lib.replaceTextPattern(hret,"&upsih;","&#978;",0);
      hret = Lib.replaceTextPattern(hret,"&piv;","&#982;",0);
      hret = Lib.replaceTextPattern(hret,"&forall;","&#8704;",0);
      hret = Lib.replaceTextPattern(hret,"&part;","&#8706;",0);
      hret = Lib.replaceTextPattern(hret,"&exist;","&#8707;",0);
      hret = Lib.replaceTextPattern(hret,"&empty;","&#8709;",0);
      hret = Lib.replaceTextPattern(hret,"&nabla;","&#8711;",0);
      hret = Lib.replaceTextPattern(hret,"&isin;","&#8712;",0);
      hret = Lib.replaceTextPattern(hret,"&notin;","&#8713;",0);
      hret = Lib.replaceTextPattern(hret,"&ni;","&#8715;",0);
      hret = Lib.replaceTextPattern(hret,"&prod;","&#8719;",0);
      hret = Lib.replaceTextPattern(hret,"&sum;","&#8721;",0);
      hret = Lib.replaceTextPattern(hret,"&minus;","&#8722;",0);
      hret = Lib.replaceTextPattern(hret,"&lowast;","&#8727;",0);
      hret = Lib.replaceTextPattern(hret,"&radic;","&#8730;",0);
      hret = Lib.replaceTextPattern(hret,"&prop;","&#8733;",0);
      hret = Lib.replaceTextPattern(hret,"&infin;","&#8734;",0);
      hret = Lib.replaceTextPattern(hret,"&ang;","&#8736;",0);
      hret = Lib.replaceTextPattern(hret,"&and;","&#8743;",0);
      hret = Lib.replaceTextPattern(hret,"&or;","&#8744;",0);
      hret = Lib.replaceTextPattern(hret,"&cap;","&#8745;",0);
      hret = Lib.replaceTextPattern(hret,"&cup;","&#8746;",0);
      hret = Lib.replaceTextPattern(hret,"&int;","&#8747;",0);
      hret = Lib.replaceTextPattern(hret,"&there4;","&#8756;",0);
      hret = Lib.replaceTextPattern(hret,"&sim;","&#8764;",0);
      hret = Lib.replaceTextPattern(hret,"&cong;","&#8773;",0);
      hret = Lib.replaceTextPattern(hret,"&asymp;","&#8776;",0);
      hret = Lib.replaceTextPattern(hret,"&ne;","&#8800;",0);
      hret = Lib.replaceTextPattern(hret,"&equiv;","&#8801;",0);
      hret = Lib.replaceTextPattern(hret,"&le;","&#8804;",0);
      hret = Lib.replaceTextPattern(hret,"&ge;","&#8805;",0);
      hret = Lib.replaceTextPattern(hret,"&sub;","&#8834;",0);
      hret = Lib.replaceTextPattern(hret,"&sup;","&#8835;",0);
      hret = Lib.replaceTextPattern(hret,"&nsub;","&#8836;",0);
      hret = Lib.replaceTextPattern(hret,"&sube;","&#8838;",0);
      hret = Lib.replaceTextPattern(hret,"&supe;","&#8839;",0);
      hret = Lib.replaceTextPattern(hret,"&oplus;","&#8853;",0);
      hret = Lib.replaceTextPattern(hret,"&otimes;","&#8855;",0);
      hret = Lib.replaceTextPattern(hret,"&perp;","&#8869;",0);
      hret = Lib.replaceTextPattern(hret,"&sdot;","&#8901;",0);
      hret = Lib.replaceTextPattern(hret,"&loz;","&#9674;",0);
      hret = Lib.replaceTextPattern(hret,"&lceil;","&#8968;",0);
      hret = Lib.replaceTextPattern(hret,"&rceil;","&#8969;",0);
      hret = Lib.replaceTextPattern(hret,"&lfloor;","&#8970;",0);
      hret = Lib.replaceTextPattern(hret,"&rfloor;","&#8971;",0);
      hret = Lib.replaceTextPattern(hret,"&lang;","&#9001;",0);
      hret = Lib.replaceTextPattern(hret,"&rang;","&#9002;",0);
      hret = Lib.replaceTextPattern(hret,"&larr;","&#8592;",0);
      hret = Lib.replaceTextPattern(hret,"&uarr;","&#8593;",0);
      hret = Lib.replaceTextPattern(hret,"&rarr;","&#8594;",0);
      hret = Lib.replaceTextPattern(hret,"&darr;","&#8595;",0);
      hret = Lib.replaceTextPattern(hret,"&harr;","&#8596;",0);
      hret = Lib.replaceTextPattern(hret,"&crarr;","&#8629;",0);
      hret = Lib.replaceTextPattern(hret,"&lArr;","&#8656;",0);
      hret = Lib.replaceTextPattern(hret,"&uArr;","&#8657;",0);
      hret = Lib.replaceTextPattern(hret,"&rArr;","&#8658;",0);
      hret = Lib.replaceTextPattern(hret,"&dArr;","&#8659;",0);
      hret = Lib.replaceTextPattern(hret,"&hArr;","&#8660;",0);
      hret = Lib.replaceTextPattern(hret,"&bull;","&#8226;",0);
      hret = Lib.replaceTextPattern(hret,"&prime;","&#8242;",0);
      hret = Lib.replaceTextPattern(hret,"&Prime;","&#8243;",0);
      hret = Lib.replaceTextPattern(hret,"&oline;","&#8254;",0);
      hret = Lib.replaceTextPattern(hret,"&frasl;","&#8260;",0);
      hret = Lib.replaceTextPattern(hret,"&weierp;","&#8472;",0);
      hret = Lib.replaceTextPattern(hret,"&image;","&#8465;",0);
      hret = Lib.replaceTextPattern(hret,"&real;","&#8476;",0);
      hret = Lib.replaceTextPattern(hret,"&trade;","&#8482;",0);
      hret = Lib.replaceTextPattern(hret,"&euro;","&#8364;",0);
      hret = Lib.replaceTextPattern(hret,"&alefsym;","&#8501;",0);
      hret = Lib.replaceTextPattern(hret,"&spades;","&#9824;",0);
      hret = Lib.replaceTextPattern(hret,"&clubs;","&#9827;",0);
      hret = Lib.replaceTextPattern(hret,"&hearts;","&#9829;",0);
      hret = Lib.replaceTextPattern(hret,"&diams;","&#9830;",0);

      // html special values:
      hret = Lib.replaceTextPattern(hret,"&OElig;","&#338;",0);
      hret = Lib.replaceTextPattern(hret,"&oelig;","&#339;",0); // ligature
      hret = Lib.replaceTextPattern(hret,"&Scaron;","&#352;",0);
      hret = Lib.replaceTextPattern(hret,"&scaron;","&#353;",0);
      hret = Lib.replaceTextPattern(hret,"&Yuml;","&#376;",0);
      hret = Lib.replaceTextPattern(hret,"&fnof;","&#402;",0); // function
      hret = Lib.replaceTextPattern(hret,"&ensp;","&#8194;",0);
      hret = Lib.replaceTextPattern(hret,"&emsp;","&#8195;",0);
      hret = Lib.replaceTextPattern(hret,"&thinsp;","&#8201;",0);
      hret = Lib.replaceTextPattern(hret,"&zwnj;","&#8204;",0);
      hret = Lib.replaceTextPattern(hret,"&zwj;","&#8205;",0);
      hret = Lib.replaceTextPattern(hret,"&lrm;","&#8206;",0);
      hret = Lib.replaceTextPattern(hret,"&rlm;","&#8207;",0);
      hret = Lib.replaceTextPattern(hret,"&ndash;","&#8211;",0);
      hret = Lib.replaceTextPattern(hret,"&mdash;","&#8212;",0);
      hret = Lib.replaceTextPattern(hret,"&lsquo;","&#8216;",0); // left single quote
      hret = Lib.replaceTextPattern(hret,"&rsquo;","&#8217;",0); // right single quote
      hret = Lib.replaceTextPattern(hret,"&sbquo;","&#8218;",0); // single low-9 quote, U+201A
      hret = Lib.replaceTextPattern(hret,"&ldquo;","&#8220;",0); // left double quote, U+201C
      hret = Lib.replaceTextPattern(hret,"&rdquo;","&#8221;",0); // right double quote
      hret = Lib.replaceTextPattern(hret,"&bdquo;","&#8222;",0); // double low-9 quote, U+201E
      hret = Lib.replaceTextPattern(hret,"&dagger;","&#8224;",0);
      hret = Lib.replaceTextPattern(hret,"&Dagger;","&#8225;",0);
      hret = Lib.replaceTextPattern(hret,"&hellip;","&#8230;",0);
      hret = Lib.replaceTextPattern(hret,"&permil;","&#8240;",0); // per mille sign
      hret = Lib.replaceTextPattern(hret,"&lsaquo;","&#8249;",0); // single left pointing angle quote
      hret = Lib.replaceTextPattern(hret,"&rsaquo;","&#8250;",0); // single right pointing angle quote
      hret = Lib.replaceTextPattern(hret,"&circ;","&#710;",0); // circumflex accent, U+02C6
      hret = Lib.replaceTextPattern(hret,"&tilde;","&#732;",0); // small tilde, U+02DC

      // finally all non-ascii characters are converted to numeric character references
      hret = specialCharsToHtmlUnicode(hret);
      return hret;
      }

   private static String specialCharsToHtmlUnicode(String unicodeText)
      {
      StringBuffer hret = new StringBuffer();
      for (int i = 0; i < unicodeText.length(); i++)
         {
         char c = unicodeText.charAt(i);
         // Chars 0..127 are kept as they are, control characters included.
         if ((int) c <= 127) // char in range 0-127 - regular ascii
            hret.append(c);
         else
            hret.append("&#" + (int) c + ";");
         }
      return hret.toString();
      }

   /**
    * truncates the string at maxlength, appending omittedCharSequence if original length exceeded maxlength
    */
   public static String truncateString(String string, int maxlength, String omittedCharSequence)
      {
      if (string.length() <= maxlength) return string;
      String result = string.substring(0,maxlength - omittedCharSequence.length());
      result += omittedCharSequence;
      return result;
      }

   /**
    * replaces the given occurrence (1,2,...) of searchText within text by replacePattern - if count is 0 all occurrences are replaced
    */
   public static String replaceTextPattern(String text, String searchText, String replacePattern, int count)
      {
      String hret = new String(text);
      int start = hret.indexOf(searchText,0);
      int cnt = 0;
      while (start >= 0)
         {
         cnt++;
         if (count == 0 || count == cnt)
            {
            hret = hret.substring(0,start) + replacePattern + hret.substring(start + searchText.length());
            // The search continues after the inserted text, so a replacement containing searchText
            // cannot be matched again. With count = 2, "a-b-c" becomes "a-b+c" when replacing "-"
            // by "+".
            start = hret.indexOf(searchText,start + replacePattern.length());
            }
         else
            {
            // Skipped matches still advance cnt, so count refers to occurrences counted left to
            // right in the original text.
            start = hret.indexOf(searchText,start + searchText.length());
            }
         }
      return hret;
      }

   /**
    * gets a token from a string - by specifying a token index and the token delimiters the parsing is done.
    */
   public static String extractTextToken(String text, int tokenIndex, String delimeters)
      {
      if (text == null) return null;
      if (delimeters == null) return null;
      StringTokenizer st = new StringTokenizer(text,delimeters);
      // Token indexes are 1-based, and StringTokenizer produces no empty tokens. So ("a,,b", 2,
      // ",") returns "b", and index 0 or an index beyond the last token returns null.
      int i = 0;
      while (st.hasMoreTokens())
         {
         i++;
         String token = st.nextToken();
         if (i == tokenIndex)
            {
            return token;
            }
         }
      return null;
      }

   /**
    * trims a string - that means all trailing and leading spaces are removed
    */
   public static String trimString(String text)
      {
      if (text == null) return null;
      return text.trim();
      }

   /**
    * splits a string into a array of strings not longer than a given amount of characters
    */
   public static String[] splitString(String text, int fragmentLength)
      {
      if (text == null) return null;
      if (fragmentLength < 1) throw new RuntimeException("invalid fragment size");
      Vector<String> results = new Vector<String>();
      try
         {
         BufferedReader buf = new BufferedReader(new StringReader(text));
         // Each fragment has at most fragmentLength chars and only the last one can be shorter.
         // For example, "abcde" with length 2 gives "ab", "cd", "e", and an empty text gives an
         // empty array.
         char[] chunk = new char[fragmentLength];
         int read = buf.read(chunk,0,fragmentLength);
         while (read != -1)
            {
            results.addElement(new String(chunk,0,read));
            read = buf.read(chunk,0,fragmentLength);
            }
         buf.close();
         }
      catch (Exception e)
         {
         e.printStackTrace();
         return null;
         }
      String[] resultArr = new String[results.size()];
      for (int i = 0; i < results.size(); i++)
         resultArr[i] = results.elementAt(i);
      return resultArr;
      }

   /**
    * cuts a substring out of a string (or returns null if substring is not found) - start and end substrings are not included in the result! <br>
    * for example: str="abc", startSubstr="a", occStart=1, endSubstr="c", occEnd=1 -> result is "b"
    */
   public static String filterString(String string, String startSubstring, int occurrenceStart, String endSubstring, int occurrenceEnd)
      {
      String helper = string;
      // An empty startSubstring means the search starts at the beginning of the string.
      if (startSubstring.length() > 0)
         {
         int pos = helper.indexOf(startSubstring);
         int cnt = 0;
         while (pos != -1)
            {
            cnt++;
            helper = helper.substring(pos + startSubstring.length());
            // The loop stops at the requested start occurrence. If fewer occurrences exist, it
            // stops after the last one found and does not return null. For example, "a1a2a3" with
            // start "a" and occurrence 5 leaves "3"; occurrence 0 also ends after the last match.
            if (cnt == occurrenceStart) break;
            pos = helper.indexOf(startSubstring);
            }
         if (cnt == 0)
            {
            // start substring not found
            return null;
            }
         }

      if (endSubstring.length() > 0)
         {
         // helper contains the substring parsed to the start of a substring match
         if (occurrenceEnd == 0)
            {
            // take the the last endSubstring within the string
            int pos = helper.lastIndexOf(endSubstring);
            if (pos == -1)
               {
               return null;
               }
            helper = helper.substring(0,pos);
            }
         else
            {
            // take the end substring by the occurrence
            int pos = helper.indexOf(endSubstring,0);
            int cnt = 0;
            while (pos != -1)
               {
               cnt++;
               if (cnt == occurrenceEnd)
                  {
                  return helper.substring(0,pos);
                  }
               else
                  {
                  pos = helper.indexOf(endSubstring,pos + endSubstring.length());
                  }
               }
            // When the end substring occurs, but fewer times than occurrenceEnd, execution falls
            // through and returns the remainder without any end cut.
            if (cnt == 0)
               {
               // end substring not found
               return null;
               }
            }
         }
      return helper;
      }

   /**
    * sorts a string array alphabetically
    */
   public static void sortStringArray(String[] strings)
      {
      // Arrays.sort on objects is stable. compareTo orders by UTF-16 code units, so upper-case
      // letters sort before lower-case ones, and null elements throw.
      Arrays.sort(strings,new Comparator()
         {
            public int compare(Object o1, Object o2)
               {
               return ((String) o1).compareTo((String) o2);
               }
         });
      }

   /**
    * sorts a string array alphabetically - ignoring case for sort
    */
   public static void sortStringArrayIgnoreCase(String[] strings)
      {
      Arrays.sort(strings,new Comparator()
         {
            public int compare(Object o1, Object o2)
               {
               // Strings that differ only in case compare equal here, so they keep their original
               // relative order.
               return ((String) o1).compareToIgnoreCase((String) o2);
               }
         });
      }

   /**
    * sorts an Integer array by int-value
    */
   public static void sortIntegerArray(Integer[] ints)
      {
      Arrays.sort(ints,new Comparator()
         {
            public int compare(Object o1, Object o2)
               {
               return ((Integer) o1).compareTo((Integer) o2);
               }
         });
      }

   /**
    * sorts a long array by long-value
    */
   public static void sortLongArray(Long[] longs)
      {
      Arrays.sort(longs,new Comparator()
         {
            public int compare(Object o1, Object o2)
               {
               return ((Long) o1).compareTo((Long) o2);
               }
         });
      }

   /**
    * tries to do a DNS-resolving of the given ip address (numbers . dots)
    */
   public static String getHostName(String ipAddress)
      {
      try
         {
         // When no reverse name exists, InetAddress returns the address text itself. Any failure
         // returns an empty string, not null.
         String hostname = InetAddress.getByName(ipAddress).getHostName();
         return hostname;
         }
      catch (Exception e)
         {}
      return "";
      }

   /**
    * gets the host name (if possible) of the local machine
    */
   public static String getLocalHostName()
      {
      try
         {
         String hostname = InetAddress.getLocalHost().getHostName();
         return hostname;
         }
      catch (Exception e)
         {}
      // The empty string is the failure result and is never null.
      return "";
      }

   /**
    * gets the IP address of the local host
    */
   public static String getLocalHostIpAddress()
      {
      try
         {
         String ipAddr = InetAddress.getLocalHost().getHostAddress();
         return ipAddr;
         }
      catch (Exception e)
         {}
      return "";
      }

   /**
    * tries to determine whenever the given data is html data or not (only the first 1000 bytes of the data are evaluated)
    */
   public static boolean isHeuristicHtmlContent(byte[] rawContent)
      {
      if (rawContent == null) return false;
      if (rawContent.length < 10) return false;
      // Binary-looking data is rejected before any string conversion, using the same 1000-byte
      // window as the text check below.
      if (!isAsciiContent(rawContent,1000)) return false; // only in text (not binary) data html elements can
                                                          // be found within the data...
      String rawText;
      if (rawContent.length < 1000)
         {
         // Bytes are decoded with the platform default charset. Only the first 1000 bytes are
         // used.
         rawText = new String(rawContent);
         }
      else
         {
         rawText = new String(rawContent,0,1000);
         }
      // only the first 3 non-empty lines are evaluated
      StringTokenizer tokens = new StringTokenizer(rawText,"\r\n");
      int linesEvaluated = 0;
      while (tokens.hasMoreTokens())
         {
         String line = tokens.nextToken().trim();
         line = line.toUpperCase();
         // StringTokenizer drops empty lines, but a line made only of blanks becomes empty after
         // trim. Such lines do not count toward the three evaluated lines.
         if (line.length() == 0) continue;
         linesEvaluated++;
         if (linesEvaluated > 3) break;
         // Matching is case-insensitive through toUpperCase. Only lines starting with "<!DOCTYPE
         // HTML " (with the trailing blank) or exactly "<HTML>" are accepted, so a tag with
         // attributes such as "<html lang=...>" does not match.
         if (line.startsWith("<!DOCTYPE HTML ")) return true;
         if (line.startsWith("<HTML>")) return true;
         }
      return false;
      }

   public static String escapeXmlString(String xmlText)
      {
      if (xmlText == null) return null;
      StringBuffer hret = new StringBuffer();
      for (int i = 0; i < xmlText.length(); i++)
         {
         char c = xmlText.charAt(i);
         switch (c)
            {
            case '<':
               hret.append("&lt;");
               break;
            case '>':
               hret.append("&gt;");
               break;
            case '\"':
               hret.append("&quot;");
               break;
            case '\'':
               hret.append("&apos;");
               break;
            // '&' is handled char by char, like the other characters. Existing entities are
            // therefore escaped again, for example "&lt;" becomes "&amp;lt;".
            case '&':
               hret.append("&amp;");
               break;
            default:
               hret.append(c);
            }
         }
      return hret.toString();
      }

   public static String unescapeXmlString(String xmlText)
      {
      if (xmlText == null) return null;
      String hret = xmlText;
      hret = replaceTextPattern(hret,"&lt;","<",0);
      hret = replaceTextPattern(hret,"&gt;",">",0);
      hret = replaceTextPattern(hret,"&quot;","\"",0);
      hret = replaceTextPattern(hret,"&apos;","'",0);
      // "&amp;" is unescaped last. Otherwise "&amp;lt;" would first become "&lt;" and then "<",
      // decoding twice.
      hret = replaceTextPattern(hret,"&amp;","&",0);
      return hret;
      }

   public static String convertJsonToXml(String jsonString) throws Exception
      {
      if (jsonString == null) return null;
      // Leading whitespace is trimmed before the check, so a padded object is not wrapped.
      String json = jsonString.trim();
      // json data which is not an object is wrapped into a "jsonRootObject"
      if (!json.startsWith("{"))
         {
         // Arrays and scalars are wrapped under a single key so JSONObject can parse them. For
         // example, "[1,2]" becomes {"jsonRootObject":[1,2]}. Invalid JSON makes the JSONObject
         // constructor throw.
         json = "{\"jsonRootObject\":" + json + "}";
         }
      // perform conversion..
      JSONObject jsonObject = new JSONObject(json);
      StringBuffer xmlBuf = new StringBuffer(8192);
      xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      xmlBuf.append("<JSON>");
      // XML.toString without a tag name emits one element per key. The fixed <JSON> element gives
      // the document a single root.
      xmlBuf.append(XML.toString(jsonObject));
      xmlBuf.append("</JSON>");
      return xmlBuf.toString();
      }
   }
