package syteto.generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import syteto.utils.TextLineTokenExtractorItem;

/**
 * Puts vars into the lines of a text request content: each applied TextLineTokenAssignerItem
 * replaces one token of one line (found as TextLineTokenExtractor finds the tokens of a response:
 * in the trimmed lines, the first line that matches counts). getLineFragments then gives each line
 * as text constants and var code.
 */
public class TextLineTokenAssigner {

  /** the lines of the content, as BufferedReader.readLine splits them */
  private String[] lines;

  /** per line: the replaced tokens as int[] {start, end} in the line, sorted by start */
  private Vector[] replacedRanges;

  /** per line: the code of each replaced token, parallel to replacedRanges */
  private Vector[] replaceCodes;

  public TextLineTokenAssigner(String content) {
    Vector lineVector = new Vector();
    try {
      BufferedReader reader = new BufferedReader(new StringReader(content));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        lineVector.addElement(line);
    } catch (IOException e) {
      // cannot happen on a StringReader
    }
    lines = new String[lineVector.size()];
    lineVector.copyInto(lines);
    replacedRanges = new Vector[lines.length];
    replaceCodes = new Vector[lines.length];
    for (int i = 0; i < lines.length; i++) {
      replacedRanges[i] = new Vector();
      replaceCodes[i] = new Vector();
    }
  }

  /**
   * Replaces the token of the item, if found; a token that overlaps one replaced before is not
   * replaced. With allMatchingLines, every line that holds the search pattern gets its token
   * replaced, not only the first.
   */
  public void applyAssignerItem(TextLineTokenAssignerItem item, boolean allMatchingLines) {
    for (int i = 0; i < lines.length; i++) {
      if (!TextLineTokenExtractorItem.lineMatches(lines[i].trim(), item.getSearchPatternPosition(), item.getSearchPattern()))
        continue;
      int target = i + item.getLineOffset();
      if ((target >= 0) && (target < lines.length))
        replaceToken(target, item);
      if (!allMatchingLines)
        break;
    }
  }

  private void replaceToken(int lineNr, TextLineTokenAssignerItem item) {
    String line = lines[lineNr];
    // tokens are counted in the trimmed line
    int start = 0;
    int end = line.length();
    while ((start < end) && (line.charAt(start) <= ' '))
      start++;
    while ((end > start) && (line.charAt(end - 1) <= ' '))
      end--;
    String delimiters = item.getDelimiterChars();
    int tokenCount = 0;
    int pos = start;
    while (pos < end) {
      while ((pos < end) && (delimiters.indexOf(line.charAt(pos)) != -1))
        pos++;
      if (pos >= end)
        break;
      int tokenStart = pos;
      while ((pos < end) && (delimiters.indexOf(line.charAt(pos)) == -1))
        pos++;
      tokenCount++;
      if (tokenCount == item.getTokenNumber()) {
        addRange(lineNr, tokenStart, pos, item.getReplaceCode());
        return;
      }
    }
  }

  private void addRange(int lineNr, int start, int end, String code) {
    Vector ranges = replacedRanges[lineNr];
    int insertAt = 0;
    for (int i = 0; i < ranges.size(); i++) {
      int[] range = (int[]) ranges.elementAt(i);
      if ((start < range[1]) && (range[0] < end))
        return;
      if (range[0] < start)
        insertAt = i + 1;
    }
    ranges.insertElementAt(new int[] {start, end}, insertAt);
    replaceCodes[lineNr].insertElementAt(code, insertAt);
  }

  /**
   * Per line a Vector of TextLineTokenAssignerFragment, in order; a line without a var is one text
   * constant (an empty line an empty one).
   */
  public Vector[] getLineFragments() {
    Vector[] result = new Vector[lines.length];
    for (int i = 0; i < lines.length; i++) {
      result[i] = new Vector();
      int pos = 0;
      for (int r = 0; r < replacedRanges[i].size(); r++) {
        int[] range = (int[]) replacedRanges[i].elementAt(r);
        if (range[0] > pos)
          result[i].addElement(new TextLineTokenAssignerFragment(TextLineTokenAssignerFragment.TEXT_CONST, lines[i].substring(pos, range[0])));
        result[i].addElement(new TextLineTokenAssignerFragment(TextLineTokenAssignerFragment.VAR, (String) replaceCodes[i].elementAt(r)));
        pos = range[1];
      }
      if ((pos < lines[i].length()) || (result[i].size() == 0))
        result[i].addElement(new TextLineTokenAssignerFragment(TextLineTokenAssignerFragment.TEXT_CONST, lines[i].substring(pos)));
    }
    return result;
  }
}
