package syteto.webadmininterface;

import java.util.Vector;

import syteto.utils.Lib;

/**
* The text lines of a response content with their line numbers, searched for a text (regardless
* of case) and written as HTML: the matches highlighted, the first one with the anchor
* "searchMark" that the page jumps to.
*/
public class HtmlTextSearchObject {

  private Vector<Integer> lineNumbers = new Vector<Integer>();
  private Vector<String> lines = new Vector<String>();
  private String searchText = null;
  private int matchCount = 0;


  public void add(int lineNumber, String line) {
    lineNumbers.addElement(Integer.valueOf(lineNumber));
    lines.addElement(line);
  }

  /**
  * Searches the text in the lines; true when found.
  */
  public boolean search(String text) {
    searchText = ((text == null) || (text.length() == 0)) ? null : text.toLowerCase();
    matchCount = 0;
    if (searchText == null)
      return false;
    for (int i = 0; i < lines.size(); i++) {
      String lower = lines.elementAt(i).toLowerCase();
      for (int pos = lower.indexOf(searchText); pos != -1; pos = lower.indexOf(searchText, pos + searchText.length()))
        matchCount++;
    }
    return matchCount > 0;
  }

  /**
  * A script that gives the page the result of the search: the display index of the item, the
  * number of matches and the line numbers that hold one.
  */
  public String getJavaScriptCode(int displayIndex) {
    StringBuffer matchLines = new StringBuffer();
    for (int i = 0; (searchText != null) && (i < lines.size()); i++) {
      if (lines.elementAt(i).toLowerCase().indexOf(searchText) != -1) {
        if (matchLines.length() > 0)
          matchLines.append(",");
        matchLines.append(lineNumbers.elementAt(i));
      }
    }
    return "<script type=\"text/javascript\">\r\n<!--\r\n"
      + "var searchDisplayIndex = " + displayIndex + ";\r\n"
      + "var searchMatchCount = " + matchCount + ";\r\n"
      + "var searchMatchLines = [" + matchLines + "];\r\n"
      + "// -->\r\n</script>\r\n";
  }

  /**
  * The line numbers, each between prefix and suffix; lines with a match in bold red.
  */
  public String getHtmlLineNumbers(String prefix, String suffix) {
    StringBuffer html = new StringBuffer();
    for (int i = 0; i < lines.size(); i++) {
      boolean match = (searchText != null) && (lines.elementAt(i).toLowerCase().indexOf(searchText) != -1);
      html.append(prefix);
      html.append(match ? "<B><FONT COLOR=\"RED\">" + lineNumbers.elementAt(i) + "</FONT></B>" : "" + lineNumbers.elementAt(i));
      html.append(suffix);
    }
    return html.toString();
  }

  /**
  * The lines as HTML, each between prefix and suffix, with the matches highlighted.
  */
  public String getHtmlLineText(String prefix, String suffix) {
    StringBuffer html = new StringBuffer();
    boolean marked = false;
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.elementAt(i);
      html.append(prefix);
      if (searchText == null) {
        html.append(Lib.toHtmlText(line, true));
      }
      else {
        String lower = line.toLowerCase();
        int from = 0;
        for (int pos = lower.indexOf(searchText); pos != -1; pos = lower.indexOf(searchText, from)) {
          html.append(Lib.toHtmlText(line.substring(from, pos), true));
          if (!marked) {
            html.append("<A NAME=\"searchMark\"></A>");
            marked = true;
          }
          html.append("<SPAN style=\"background-color:#FFFF00\"><B>" + Lib.toHtmlText(line.substring(pos, pos + searchText.length()), true) + "</B></SPAN>");
          from = pos + searchText.length();
        }
        html.append(Lib.toHtmlText(line.substring(from), true));
      }
      html.append(suffix);
    }
    return html.toString();
  }

}
