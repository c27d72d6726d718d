package syteto.generator;

/**
 * Converts a char into the text between the quotes of a char literal of the generated Java source.
 */
public class CharToJava {

  public static String convert(char c) {
    switch (c) {
      case '\\': return "\\\\";
      case '\'': return "\\'";
      case '\r': return "\\r";
      case '\n': return "\\n";
      case '\t': return "\\t";
      default:
        if (c < 32 || c > 126) {
          String hex = Integer.toHexString(c);
          while (hex.length() < 4)
            hex = "0" + hex;
          return "\\u" + hex;
        }
        return String.valueOf(c);
    }
  }

  /**
   * The spaces that pad the converted char to the width, so that what follows it in the generated
   * line stays aligned: ' ' for width 2 gives one space, '\\' none.
   */
  public static String getFillingSpaces(char c, int width) {
    StringBuffer spaces = new StringBuffer();
    for (int i = convert(c).length(); i < width; i++)
      spaces.append(' ');
    return spaces.toString();
  }
}
