package syteto.webadmininterface;

/**
* One place where the text line pattern wizard found the recorded value: the line (counted from
* 1), the offset of the value in the line, the delimiters around it, and its token number in
* the line when split at those delimiters.
*/
public class TextLinePatternWizardSearchResult {

  private String value;
  private int lineNumber;
  private int offset;
  private String delimiters;
  private int tokenNumber;


  public TextLinePatternWizardSearchResult(String value, int lineNumber, int offset, String delimiters, int tokenNumber) {
    this.value = value;
    this.lineNumber = lineNumber;
    this.offset = offset;
    this.delimiters = delimiters;
    this.tokenNumber = tokenNumber;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public int getTokenNumber() {
    return tokenNumber;
  }

  public String getDelimiters() {
    return delimiters;
  }

}
