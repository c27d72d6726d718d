package syteto.generator;

/**
 * Converts text into the form it must take inside a string literal (or a line comment) of the
 * generated Java source.
 * - convert escapes what would end or break the literal: backslash, double quote, CR and LF.
 *   Other characters are kept as they are.
 * - convertFull also writes tab, the other control characters and every character above 126 as
 *   escapes, so that the result is plain printable ASCII. Control characters become octal
 *   escapes, never unicode escapes, because javac translates a unicode escape of a line end into
 *   a real line end even inside a literal or a comment.
 */
public class StringToJava {

  public static String convert(String text) {
    StringBuffer result = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': result.append("\\\\"); break;
        case '"':  result.append("\\\""); break;
        case '\r': result.append("\\r");  break;
        case '\n': result.append("\\n");  break;
        default:   result.append(c);      break;
      }
    }
    return result.toString();
  }

  public static String convertFull(String text) {
    StringBuffer result = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      appendFull(result, text.charAt(i));
    }
    return result.toString();
  }

  /**
   * Each byte is taken as the character of the same code (0..255).
   */
  public static String convertFull(byte[] data) {
    StringBuffer result = new StringBuffer(data.length + 16);
    for (int i = 0; i < data.length; i++) {
      appendFull(result, (char) (data[i] & 0xff));
    }
    return result.toString();
  }

  private static void appendFull(StringBuffer result, char c) {
    switch (c) {
      case '\\': result.append("\\\\"); break;
      case '"':  result.append("\\\""); break;
      case '\r': result.append("\\r");  break;
      case '\n': result.append("\\n");  break;
      case '\t': result.append("\\t");  break;
      default:
        if (c < 32 || c == 127) {
          // three octal digits, so that a following digit cannot join the escape
          String octal = Integer.toOctalString(c);
          result.append('\\');
          for (int i = octal.length(); i < 3; i++)
            result.append('0');
          result.append(octal);
        } else if (c > 127) {
          String hex = Integer.toHexString(c);
          result.append("\\u");
          for (int i = hex.length(); i < 4; i++)
            result.append('0');
          result.append(hex);
        } else {
          result.append(c);
        }
        break;
    }
  }
}
