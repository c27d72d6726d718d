package syteto.webadmininterface;

/**
* One match of a text search in a recorded item (DisplayListCacheItem.searchText).
*/
public class DisplayListCacheSearchResultItem {

  public static final int FOUND_IN_REQUEST_HEADER = 1;
  public static final int FOUND_IN_REQUEST_CONTENT = 2;
  public static final int FOUND_IN_RESPONSE_HEADER = 3;
  public static final int FOUND_IN_RESPONSE_CONTENT = 4;

  private int foundType;
  private int lineOffset;
  private int charOffset;
  private String htmlTextFragment;
  private boolean urlEncoded;


  /**
  * @param lineOffset        0-based line of the match
  * @param charOffset        0-based position of the match in its line
  * @param htmlTextFragment  the match with some text around it, as HTML
  * @param urlEncoded        whether the URL-encoded form of the search text matched
  */
  public DisplayListCacheSearchResultItem(int foundType, int lineOffset, int charOffset, String htmlTextFragment, boolean urlEncoded) {
    this.foundType = foundType;
    this.lineOffset = lineOffset;
    this.charOffset = charOffset;
    this.htmlTextFragment = htmlTextFragment;
    this.urlEncoded = urlEncoded;
  }

  public int getFoundType() {
    return foundType;
  }

  public int getLineOffset() {
    return lineOffset;
  }

  public int getCharOffset() {
    return charOffset;
  }

  public String getHtmlTextFragment() {
    return htmlTextFragment;
  }

  public boolean isUrlEncoded() {
    return urlEncoded;
  }

}
