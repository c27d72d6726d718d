package syteto.generator;

/**
 * Where a var goes into the request content: the token with the number (counted from 1, separated
 * by the delimiter chars) of the line the line offset away from the line that holds the search
 * pattern at the position (TextLineTokenExtractorItem.SEARCH_PATTERN_...). The token is replaced by
 * the Java code, or by the var itself when the code is null.
 */
public class TextLineTokenAssignerItem {

  private int searchPatternPosition;
  private String searchPattern;
  private int lineOffset;
  private String delimiterChars;
  private int tokenNumber;
  private String varName;
  private String javaCode;

  public TextLineTokenAssignerItem(int searchPatternPosition, String searchPattern, int lineOffset,
      String delimiterChars, int tokenNumber, String varName, String javaCode) {
    this.searchPatternPosition = searchPatternPosition;
    this.searchPattern = searchPattern;
    this.lineOffset = lineOffset;
    this.delimiterChars = delimiterChars;
    this.tokenNumber = tokenNumber;
    this.varName = varName;
    this.javaCode = javaCode;
  }

  int getSearchPatternPosition() {
    return searchPatternPosition;
  }

  String getSearchPattern() {
    return searchPattern;
  }

  int getLineOffset() {
    return lineOffset;
  }

  String getDelimiterChars() {
    return delimiterChars;
  }

  int getTokenNumber() {
    return tokenNumber;
  }

  /** the code that replaces the token */
  String getReplaceCode() {
    return (javaCode != null) ? javaCode : varName;
  }
}
