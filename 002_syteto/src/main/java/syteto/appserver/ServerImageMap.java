package syteto.appserver;

import java.util.Vector;

/**
 * The clickable areas of a ServerImage, written out as an HTML image map (MAP and AREA tags)
 * for the IMG tag's USEMAP attribute.
 **/
public class ServerImageMap {

  /** the AREA tags in the order added */
  private Vector areas = new Vector();


  /**
   * Add a rectangle area, corners inclusive. href is the link, target the window it opens in
   * (left out if null) and title the text shown while the mouse is over the area (left out if
   * null).
   **/
  public void addRectMapEntry( int leftTopX, int leftTopY, int rightBottomX, int rightBottomY
                             , String href, String target, String title ) {
    areas.addElement( "<AREA SHAPE=\"rect\" COORDS=\"" + leftTopX + "," + leftTopY + "," + rightBottomX + "," + rightBottomY + "\""
                    + " HREF=\"" + htmlAttribute( href ) + "\"" + target( target ) + title( title ) + ">" );
  }


  /**
   * Add a rectangle area that runs a javascript event handler, given whole, for example
   * onmouseover="...". href is the link, altText the text shown for the area.
   **/
  public void addRectMapEntryJavaScript( int leftTopX, int leftTopY, int rightBottomX, int rightBottomY
                                       , String jsFunction, String href, String altText ) {
    areas.addElement( "<AREA SHAPE=\"rect\" COORDS=\"" + leftTopX + "," + leftTopY + "," + rightBottomX + "," + rightBottomY + "\""
                    + " HREF=\"" + htmlAttribute( href ) + "\" " + jsFunction + title( altText ) + ">" );
  }


  /**
   * Add a rectangle area that only runs a javascript event handler, given whole, and links
   * nowhere.
   **/
  public void addRectMapEntryJavaScriptNoHref( int leftTopX, int leftTopY, int rightBottomX, int rightBottomY
                                             , String jsStatement ) {
    areas.addElement( "<AREA SHAPE=\"rect\" COORDS=\"" + leftTopX + "," + leftTopY + "," + rightBottomX + "," + rightBottomY + "\""
                    + " NOHREF " + jsStatement + ">" );
  }


  /**
   * Add a polygon area through the given corners, with link, target and title as for a
   * rectangle.
   **/
  public void addPolyMapEntry( int[] xCorners, int[] yCorners, String href, String target, String title ) {
    StringBuffer coords = new StringBuffer();
    for( int ii=0; ii<xCorners.length; ii++ ) {
      if( ii > 0 ) coords.append( "," );
      coords.append( xCorners[ii] ).append( "," ).append( yCorners[ii] );
    }
    areas.addElement( "<AREA SHAPE=\"poly\" COORDS=\"" + coords + "\""
                    + " HREF=\"" + htmlAttribute( href ) + "\"" + target( target ) + title( title ) + ">" );
  }


  public boolean hasMap() {
    return areas.size() > 0;
  }


  /**
   * The MAP tag with all areas, named for USEMAP="#mapLocalName". Areas added first win where
   * they overlap.
   **/
  public String getMap( String mapLocalName ) {
    StringBuffer map = new StringBuffer();
    map.append( "<MAP NAME=\"" ).append( htmlAttribute( mapLocalName ) ).append( "\">\r\n" );
    for( int ii=0; ii<areas.size(); ii++ ) {
      map.append( areas.elementAt( ii ) ).append( "\r\n" );
    }
    map.append( "</MAP>\r\n" );
    return map.toString();
  }


  private static String target( String target ) {
    if( target == null ) return "";
    return " TARGET=\"" + htmlAttribute( target ) + "\"";
  }


  private static String title( String title ) {
    if( title == null ) return "";
    return " ALT=\"" + htmlAttribute( title ) + "\" TITLE=\"" + htmlAttribute( title ) + "\"";
  }


  /** quotes, ampersands and angle brackets as entities, so that the text stays inside its attribute */
  private static String htmlAttribute( String text ) {
    if( text == null ) return "";
    StringBuffer quoted = new StringBuffer();
    for( int ii=0; ii<text.length(); ii++ ) {
      char c = text.charAt( ii );
      switch( c ) {
        case '"': quoted.append( "&quot;" ); break;
        case '&': quoted.append( "&amp;" ); break;
        case '<': quoted.append( "&lt;" ); break;
        case '>': quoted.append( "&gt;" ); break;
        default:  quoted.append( c );
      }
    }
    return quoted.toString();
  }
}
