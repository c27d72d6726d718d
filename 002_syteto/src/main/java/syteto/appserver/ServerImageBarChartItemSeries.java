package syteto.appserver;

import java.util.Vector;

/**
 * One series of bars of a ServerImageBarChart: a name (may be null) and the bars in the order
 * added, each with its value, the text drawn above it, its color and its image map link.
 **/
public class ServerImageBarChartItemSeries {

  /** distinct bar colors, used in this order */
  public static final ServerImageColor[] COLOR_LIST = {
    new ServerImageColor(  51, 102, 204 ),
    new ServerImageColor( 220,  57,  18 ),
    new ServerImageColor( 255, 153,   0 ),
    new ServerImageColor(  16, 150,  24 ),
    new ServerImageColor( 153,   0, 153 ),
    new ServerImageColor(   0, 153, 198 ),
    new ServerImageColor( 221,  68, 119 ),
    new ServerImageColor( 102, 170,   0 ),
    new ServerImageColor( 184,  46,  46 ),
    new ServerImageColor(  49,  99, 149 ),
    new ServerImageColor( 153, 68,  153 ),
    new ServerImageColor(  34, 170, 153 ),
    new ServerImageColor( 170, 170,  17 ),
    new ServerImageColor( 102,  51, 204 ),
    new ServerImageColor( 230, 115,   0 ),
    new ServerImageColor( 139,   7,   7 ),
  };

  private String name;

  /** the bars, each an Object[] of Float value, String valueText, ServerImageColor color, String href, String target, String title */
  private Vector items = new Vector();


  public ServerImageBarChartItemSeries( String name ) {
    this.name = name;
  }


  public String getName() {
    return name;
  }


  public void addItem( float value, String valueText, ServerImageColor color, String href, String target, String title ) {
    items.addElement( new Object[] { Float.valueOf( value ), valueText, color, href, target, title } );
  }


  public int size() {
    return items.size();
  }


  public float getValue( int index )                { return ( (Float) item( index )[0] ).floatValue(); }
  public String getValueText( int index )           { return (String) item( index )[1]; }
  public ServerImageColor getColor( int index )     { return (ServerImageColor) item( index )[2]; }
  public String getHref( int index )                { return (String) item( index )[3]; }
  public String getTarget( int index )              { return (String) item( index )[4]; }
  public String getTitle( int index )               { return (String) item( index )[5]; }


  private Object[] item( int index ) {
    return (Object[]) items.elementAt( index );
  }
}
