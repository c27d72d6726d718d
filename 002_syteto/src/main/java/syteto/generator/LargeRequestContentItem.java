package syteto.generator;

/**
 * A request content too large for a literal of the generated source, and the zero-padded test
 * number that names its generated getLargeRequestContent method.
 */
public class LargeRequestContentItem {

  private String testIndexString;
  private byte[] content;

  public LargeRequestContentItem(String testIndexString, byte[] content) {
    this.testIndexString = testIndexString;
    this.content = content;
  }

  public String getTestIndexString() {
    return testIndexString;
  }

  public byte[] getContent() {
    return content;
  }
}
