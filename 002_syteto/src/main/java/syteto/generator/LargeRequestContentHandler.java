package syteto.generator;

import java.util.Vector;

/**
 * Collects the request contents that the generated program gets from generated methods instead of
 * from a literal, because their Base64 text would not fit in one string constant.
 */
public class LargeRequestContentHandler {

  /**
   * Longest Base64 text written as one literal; the generated methods split larger ones into
   * fragments of this size.
   */
  private static final int MAX_BASE64_LITERAL_LENGTH = 49152;

  private Vector items = new Vector();

  /**
   * Whether the Base64 text of the content is longer than one literal may be.
   */
  public static boolean isLargeContent(byte[] content) {
    long base64Length = ((content.length + 2L) / 3L) * 4L;
    return base64Length > MAX_BASE64_LITERAL_LENGTH;
  }

  /**
   * A second content for the same test number is ignored: its method exists already.
   */
  public void addLargeRequestContent(String testIndexString, byte[] content) {
    for (int i = 0; i < items.size(); i++) {
      if (((LargeRequestContentItem) items.elementAt(i)).getTestIndexString().equals(testIndexString))
        return;
    }
    items.addElement(new LargeRequestContentItem(testIndexString, content));
  }

  public LargeRequestContentItem[] getLargeRequestContentItems() {
    LargeRequestContentItem[] result = new LargeRequestContentItem[items.size()];
    items.copyInto(result);
    return result;
  }
}
