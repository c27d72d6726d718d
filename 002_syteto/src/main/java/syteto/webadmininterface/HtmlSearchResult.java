package syteto.webadmininterface;

import java.util.Vector;

import syteto.utils.Lib;

/**
* Shows lines of text as HTML with the matches of a search text highlighted (regardless of
* case). The first match carries the anchor FIRST_MATCH_ANCHOR, that the page can jump to.
*/
public class HtmlSearchResult {

  public static final String FIRST_MATCH_ANCHOR = "firstSearchMatch";

  private Vector formattedResult = new Vector();
  private boolean[] matchingLines;
  private int matchCount = 0;


  /**
  * @param lines         the text, one String per line
  * @param searchString  the text searched; null or empty searches nothing
  */
  public HtmlSearchResult(Vector lines, String searchString) {
    matchingLines = new boolean[lines.size()];
    String pattern = ((searchString == null) || (searchString.length() == 0)) ? null : searchString.toLowerCase();
    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.elementAt(i);
      if (pattern == null) {
        formattedResult.addElement(Lib.toHtmlText(line, true));
        continue;
      }
      String lower = line.toLowerCase();
      StringBuffer html = new StringBuffer();
      int from = 0;
      for (int pos = lower.indexOf(pattern); pos != -1; pos = lower.indexOf(pattern, from)) {
        html.append(Lib.toHtmlText(line.substring(from, pos), true));
        if (matchCount == 0)
          html.append("<A NAME=\"" + FIRST_MATCH_ANCHOR + "\"></A>");
        html.append("<SPAN style=\"background-color:#FFFF00\"><B>" + Lib.toHtmlText(line.substring(pos, pos + pattern.length()), true) + "</B></SPAN>");
        from = pos + pattern.length();
        matchCount++;
        matchingLines[i] = true;
      }
      html.append(Lib.toHtmlText(line.substring(from), true));
      formattedResult.addElement(html.toString());
    }
  }

  /**
  * The lines as HTML, one String per line.
  */
  public Vector getFormattedResult() {
    return formattedResult;
  }

  public int getMatchCount() {
    return matchCount;
  }

  /**
  * Whether the line (counted from 0) holds a match.
  */
  public boolean matchLine(int lineIndex) {
    return (lineIndex >= 0) && (lineIndex < matchingLines.length) && matchingLines[lineIndex];
  }

  /**
  * A script that scrolls the page to the first match.
  */
  public static String javaScriptJumpToFirstMatch() {
    return javaScriptJumpToHrefTarget("#" + FIRST_MATCH_ANCHOR);
  }

  /**
  * A script that scrolls the page to the anchor (given with its '#').
  */
  public static String javaScriptJumpToHrefTarget(String hrefTarget) {
    return "<script type=\"text/javascript\">\r\n<!--\r\nwindow.location.hash = \"" + hrefTarget + "\";\r\n// -->\r\n</script>\r\n";
  }

}
