package syteto.appserver;

/**
 * A color of a ServerImage: red, green and blue from 0 to 255, and t, the opacity from 0
 * (transparent) to 255 (opaque). ServerImage packs them into its ARGB pixels.
 **/
public class ServerImageColor {

  public int r;

  public int g;

  public int b;

  public int t;


  /** an opaque color */
  public ServerImageColor( int red, int green, int blue ) {
    r = red;
    g = green;
    b = blue;
    t = 255;
  }


  /**
   * An opaque color from its hex form "RRGGBB" (as toString() gives it), with or without a
   * leading "#".
   **/
  public ServerImageColor( String hexRGB ) {
    int rgb = Integer.parseInt( hexRGB.startsWith( "#" ) ? hexRGB.substring( 1 ) : hexRGB, 16 );
    r = rgb >> 16 & 0xff;
    g = rgb >> 8 & 0xff;
    b = rgb & 0xff;
    t = 255;
  }


  /** The hex form "RRGGBB", as passed in URLs (testTaggingBgColor) and read back by ServerImageColor(String). */
  public String toString() {
    String hex = Integer.toHexString( ( r << 16 ) | ( g << 8 ) | b ).toUpperCase();
    while( hex.length() < 6 ) hex = "0" + hex;
    return hex;
  }


  public static ServerImageColor transparent() {
    ServerImageColor transparent = new ServerImageColor( 255, 255, 255 );
    transparent.t = 0;
    return transparent;
  }

  public static ServerImageColor white()                 { return new ServerImageColor( 255, 255, 255 ); }
  public static ServerImageColor black()                 { return new ServerImageColor(   0,   0,   0 ); }
  public static ServerImageColor blackgrey()             { return new ServerImageColor(  64,  64,  64 ); }
  public static ServerImageColor darkgrey()              { return new ServerImageColor( 128, 128, 128 ); }
  public static ServerImageColor lightgrey()             { return new ServerImageColor( 192, 192, 192 ); }
  /** the background grey of the diagrams */
  public static ServerImageColor prxLightgrey()          { return new ServerImageColor( 230, 230, 230 ); }
  /** the grey of secondary values drawn behind a curve */
  public static ServerImageColor prxSecondaryValuegrey() { return new ServerImageColor( 175, 175, 175 ); }
  public static ServerImageColor red()                   { return new ServerImageColor( 255,   0,   0 ); }
  public static ServerImageColor alternativeRed()        { return new ServerImageColor( 204,  51,  51 ); }
  /** the color of failures */
  public static ServerImageColor prxFailure()            { return new ServerImageColor( 238, 130,  90 ); }
  public static ServerImageColor blue()                  { return new ServerImageColor(   0,   0, 255 ); }
  public static ServerImageColor darkblue()              { return new ServerImageColor(   0,   0, 139 ); }
  public static ServerImageColor forestgreen()           { return new ServerImageColor(  34, 139,  34 ); }
  public static ServerImageColor orangeyellow()          { return new ServerImageColor( 255, 190,   0 ); }
  public static ServerImageColor ultraLightMangenta()    { return new ServerImageColor( 250, 225, 250 ); }
}
