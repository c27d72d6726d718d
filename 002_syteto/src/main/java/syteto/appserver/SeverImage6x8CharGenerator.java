package syteto.appserver;

/**
 * Draws text into a ServerImage in a 6x8 pixel font: every character takes a cell 6 pixels wide
 * and 8 high, its glyph the 5x7 one with a column and a row of space.
 **/
public class SeverImage6x8CharGenerator {

  /** Width in pixels of the text: 6 per character. */
  public static int getTextWidth( String text ) {
    return text.length() * 6;
  }


  /**
   * Width in pixels of the text before the first singleChar at or after charPos (the whole text
   * if there is none).
   **/
  public static int getTextWidthToChar( String text, int charPos, char singleChar ) {
    return getTextWidth( text.substring( 0, SeverImage5x7CharGenerator.indexOfChar( text, charPos, singleChar ) ) );
  }


  /** Draw the text with the image's default color, the top left of its first cell at startX, startY. */
  public static void draw( ServerImage image, String text, int startX, int startY ) {
    for( int ii=0; ii<text.length(); ii++ ) {
      SeverImage5x7CharGenerator.drawGlyph( image, text.charAt( ii ), startX + ii * 6, startY, false );
    }
  }


  /** Draw the text and map the rectangle of its cells to href, target and title. */
  public static void draw( ServerImage image, String text, int startX, int startY
                         , ServerImageMap map, String href, String target, String title ) {
    draw( image, text, startX, startY );
    map.addRectMapEntry( startX, startY, startX + getTextWidth( text ), startY + 8, href, target, title );
  }
}
