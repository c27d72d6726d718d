package syteto.appserver;

import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class generates simple images / pictures and can automatically
 * generate a GIF file. There are drawing options for many different types
 * of objects these include general ones like a point, a line or a rectangle and also
 * special ones like drawing a star or drawing text in a 5x7 pixel font. 
 **/
public class ServerImage {

  /** name of the image file */
  private String fileName;
  
  private int width;
  
  private int height;
  
  /** array of colors pixels */
  private int[] imagePixel;
  
  /** default color */
  private ServerImageColor defaultColor;

  /** map for this image */
  private ServerImageMap serverImageMap;
  
  
  
  public ServerImage( String localFileName, int localWidth, int localHeight, ServerImageColor backgroundColor ) {
    fileName = localFileName;
    width = localWidth;
    height = localHeight;
    imagePixel = new int[ width * height ];
    if( backgroundColor!=null ){
      for( int ii=0; ii<imagePixel.length; ii++ ) {
        // Pixels are packed as ARGB with t in the top byte, the layout MemoryImageSource reads
        // through its default color model. Example: r=255, g=0, b=0, t=255 gives 0xFFFF0000. Each
        // component must be 0..255, or it spills into the neighbouring byte. With a null
        // background every pixel stays 0.
        imagePixel[ii]=(  backgroundColor.b 
                        | backgroundColor.g << 8
                        | backgroundColor.r << 16
                        | backgroundColor.t << 24 );
      }
    }
    serverImageMap = new ServerImageMap();
  }
  
  
  public ServerImage( String localFileName, int localWidth, int localHeight ) {
    fileName = localFileName;
    width = localWidth;
    height = localHeight;
    imagePixel = new int[ width * height ];
    // Every pixel starts as 0, which the default ARGB model reads as alpha 0.
    for( int ii=0; ii<imagePixel.length; ii++ ) {
      imagePixel[ii]=0;
    }
    serverImageMap = new ServerImageMap();
  }
  
  
  public String getImageName() {
    return fileName;
  }

  
  public void write() throws IOException {
    FileOutputStream imageOutFile = new FileOutputStream( fileName );
    BufferedOutputStream imageOutBufferedFile = new BufferedOutputStream( imageOutFile, 4096 );
    // Offset 0 with scan length width means imagePixel is read row-major with no padding, as ARGB
    // through the default color model.
    MemoryImageSource imageMemoryImageSource = new MemoryImageSource( width, height, imagePixel, 0, width );
    ServerImageGifEncoder aServerImageGifEncoder = new ServerImageGifEncoder( imageMemoryImageSource, imageOutBufferedFile );
    try {
      aServerImageGifEncoder.encode();
    } finally {
      // Closing the buffered stream first pushes its remaining GIF bytes into the file.
      imageOutBufferedFile.close();
      imageOutFile.close();
    }
  }
  
  
  public byte[] getImageBytes() throws IOException {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    MemoryImageSource imageMemoryImageSource = new MemoryImageSource( width, height, imagePixel, 0, width );
    ServerImageGifEncoder aServerImageGifEncoder = new ServerImageGifEncoder( imageMemoryImageSource, localByteArrayOutputStream );
    aServerImageGifEncoder.encode();
    localByteArrayOutputStream.flush();
    byte[] imageBytes = localByteArrayOutputStream.toByteArray();
    localByteArrayOutputStream.close();
    return imageBytes;
  }
  
  
  /**
   * Drawing methods that take no color use this. It starts null, so it must be set before any of
   * them is called.
   */
  public void setDefaultColor( ServerImageColor localDefaultColor ) {
    defaultColor = localDefaultColor;
  }
  
  
  public ServerImageColor getDefaultColor() {
    return defaultColor;
  }

  
  /** 
   * Check color at a specific image location 
   **/
  public boolean hasColor( int colorX, int colorY, ServerImageColor localColor ) {
    int colorPixel = localColor.b | localColor.g << 8 | localColor.r << 16 | localColor.t << 24;
    // The whole 32-bit value is compared, so t must match too. The index is not range checked.
    return imagePixel[(colorY * width) + colorX] == colorPixel;
  }
  
  
  /**
   * Replace one color with a new one in the whole image 
   **/
  public void replaceColor( ServerImageColor fromColor, ServerImageColor toColor ){
    int pos;
    int fromColorPixel = fromColor.b | fromColor.g << 8 | fromColor.r << 16 | fromColor.t << 24;
    for( pos = 0; pos < imagePixel.length; pos++ ) {
      if( imagePixel[pos]==fromColorPixel ) imagePixel[pos]=( toColor.b | toColor.g << 8 | toColor.r << 16 | toColor.t << 24 );
    }
  }
  
  
  /**
   * Fill a rectangle with the default color, parameter: left top corner, width and height
   **/
  public void fillRect( int leftTopX, int leftTopY, int width, int height ) {
    int x,y;
    for( y = leftTopY; y < (leftTopY + height); y++ ){
      for ( x = leftTopX; x < (leftTopX + width); x++ ) {
        // Coordinates are not clipped: an x past the right edge wraps onto the next row, and a
        // pixel outside the array throws ArrayIndexOutOfBoundsException. A width or height of 0 or
        // less draws nothing. The parameters shadow the fields, so the row stride is this.width.
        imagePixel[(y * this.width) + x]=( defaultColor.b 
                                    | defaultColor.g << 8 
                                    | defaultColor.r << 16 
                                    | defaultColor.t << 24 );
      }
    }
  }
  
  
  /**
   * Replace one color with a new one in a rectangle, parameter: left top corner, 
   * width and height
   **/
  public void replaceColorInRect( int leftTopX, int leftTopY, int width, int height
                                , ServerImageColor fromColor, ServerImageColor toColor ){
    int x,y;
    int fromColorPixel=( fromColor.b | fromColor.g << 8 | fromColor.r << 16 | fromColor.t << 24 );
    for(y = leftTopY ; y < (leftTopY + height) ; y++ ){
      for ( x = leftTopX ; x < (leftTopX + width) ; x++ ) {
        if( imagePixel[(y * this.width) + x] == fromColorPixel ) {
          imagePixel[(y * this.width) + x]=( toColor.b | toColor.g << 8 | toColor.r << 16 | toColor.t << 24 );
        }
      }
    }
  }
  
  
  /**
   * Add a rect map entry and fill the rectangle with the default color
   * parameter: left top corner, width and height of rectangle
   * parameter: link url, text if no image is shown in array and link target
   **/
  public void fillRectMap( int leftTopX, int leftTopY, int width, int height
                         , String href, String alt, String target ) {
    fillRect( leftTopX, leftTopY, width, height );
    // The map's right and bottom edges are one past the last filled pixel. Example: (10,10,5,5)
    // fills 10..14 and maps from 10,10 to 15,15.
    serverImageMap.addRectMapEntry( leftTopX, leftTopY, leftTopX + width, leftTopY + height, href, alt, target );
  }
  
  
  /** 
   * Draw the frame of a rectangle with the default color 
   **/
  public void drawRect( int leftX, int topY, int width, int height ){
    int ii;
    // left upper to right upper
    for ( ii=leftX; ii < width + leftX; ii++ ) {
      imagePixel[(topY * this.width) + ii]=( defaultColor.b
                                           | defaultColor.g << 8 
                                           | defaultColor.r << 16 
                                           | defaultColor.t << 24 );
    }
    // left bottom to right bottom
    for ( ii=leftX; ii < width + leftX; ii++ ) {
      // With height 1 this is the top row again.
      imagePixel[((topY + height - 1) * this.width) + ii]=( defaultColor.b
                                                          | defaultColor.g << 8
                                                          | defaultColor.r << 16 
                                                          | defaultColor.t << 24 );
    }
    // left above to left bottom
    for ( ii = topY; ii < height + topY; ii++ ) {
      imagePixel[(ii * this.width) + leftX]=( defaultColor.b
                                            | defaultColor.g << 8
                                            | defaultColor.r << 16
                                            | defaultColor.t << 24 );
    }
    // right above to right bottom
    for ( ii = topY; ii < height + topY; ii++ ) {
      imagePixel[(ii * this.width) + leftX + width - 1]=( defaultColor.b 
                                                        | defaultColor.g << 8
                                                        | defaultColor.r << 16
                                                        | defaultColor.t << 24 );
    }
  }
  
  
  /**
   * Draw a point with the default color
   **/ 
  public void drawPoint( int pointX, int pointY ) {
    imagePixel[(pointY * width) + pointX]=( defaultColor.b
                                          | defaultColor.g << 8
                                          | defaultColor.r << 16
                                          | defaultColor.t << 24 );
  }
  
  
  /**
   * Draw a line with the default color
   **/
  public void drawLine( int startX, int startY, int endX, int endY ) {
    // vertical line
    if( startX == endX ) {
      int tempVal;
      // Swapped so the loop runs top to bottom, both endpoints included.
      if( endY < startY ) {
        tempVal = startY;
        startY = endY;
        endY = tempVal;
      }
      for( int y = startY; y <= endY; y++ ) {
        imagePixel[(y * width) + startX]=( defaultColor.b
                                         | defaultColor.g << 8
                                         | defaultColor.r << 16
                                         | defaultColor.t << 24 );
      }
    // any other line, drawn from left to right
    } else {
      int tempVal;
      int tempXval;
      // Non-vertical lines are swapped so that startX < endX.
      if( endX < startX ){
        tempXval = startX;
        tempVal = startY;
        startX = endX;
        startY = endY;
        endX = tempXval;
        endY = tempVal;
      }
      int diffY = endY - startY;
      int y;
      // lastY starts at 0, which is the y of the first column, so no gap is filled at x=0.
      int lastY = 0;
      int x;
      // Runs one column at a time, both endpoints included. A jump of 2 or more rows from the
      // previous column is filled with a vertical run in the current column so the line stays
      // connected. A jump of exactly 1 is left as a diagonal step.
      for( x = 0; x <= endX - startX; x++ ) {
        // This is the rounded y offset from startY, and endX - startX is never 0 in this branch.
        // Example from (0,0) to (2,5): x=1 gives round(2.5) = 3, so rows 0..3 are filled in column
        // 1, then x=2 gives 5 and rows 3..5 are filled in column 2.
        y = (int) Math.round(( (double)x / ((double)endX - (double)startX) * (double)diffY));
        // draw the current point 
        imagePixel[( (startY + y ) * width ) + (x + startX) ]=( defaultColor.b 
                                                              | defaultColor.g << 8 
                                                              | defaultColor.r << 16 
                                                              | defaultColor.t << 24 );
        // if the difference in y compared to the last y is greater than 1 then draw a 
        // vertical line to get a continuous line
        if( Math.abs( y - lastY ) > 1 ) {
          // draw from above
          if( y < lastY ) {
            for( int drawY=y; drawY<=lastY; drawY++ ) {
              imagePixel[((startY + drawY) * width) + (x + startX)]=( defaultColor.b
                                                                    | defaultColor.g << 8
                                                                    | defaultColor.r << 16
                                                                    | defaultColor.t << 24 );
            }
          // draw from below 
          } else {
            for( int drawY=y; drawY>=lastY; drawY-- ) {
              imagePixel[((startY + drawY) * width) + (x + startX)]=( defaultColor.b
                                                                    | defaultColor.g << 8
                                                                    | defaultColor.r << 16
                                                                    | defaultColor.t << 24 );
            }
          }
        }
        // save the y position as last y for drawing the vertical line
        lastY = y;
      }  
    }
  }
  
  
  /** 
   * Draw the image border with a specific color 
   **/
  public void drawImageBorder( ServerImageColor localColor ){
    ServerImageColor oldColor = getDefaultColor();
    setDefaultColor( localColor );
    // Passing the full image size puts the frame on the outermost pixels. The previous default
    // color is restored afterwards, even if it was null.
    drawRect( 0, 0, width, height );
    setDefaultColor( oldColor );
  }
  
  
  /**
   * Get 5x7 font image text width 
   **/
  public int get5x7TextWidth( String text ){
    return SeverImage5x7CharGenerator.getTextWidth( text );
  }
  
  
  /**
   * Get 5x7 (width x height) font text width up to a specific char in text 
   **/
  public int get5x7TextWidthToChar( String text, int charPos, char singleChar ){
    return SeverImage5x7CharGenerator.getTextWidthToChar( text, charPos, singleChar );
  }
  

  /** 
   * Draw 5x7 font text with default color 
   **/
  public void draw5x7Text( String text, int startX, int startY ){
    SeverImage5x7CharGenerator.draw( this, text, startX, startY );
  }
  
  
  /** 
   * Draw 5x7 font image text with specific colors 
   **/
  public void draw5x7Text( String text, int startX, int startY, ServerImageColor textColor, ServerImageColor fillColor ){
    if( fillColor != null ){
      ServerImageColor oldColor = getDefaultColor();
      setDefaultColor( fillColor ); 
      // The fill box reaches one pixel past the text on each side, and height 9 is the 7 font rows
      // plus that margin. The default color is restored before the text color is set, so it ends
      // as it started.
      fillRect( startX - 1, startY - 1, SeverImage5x7CharGenerator.getTextWidth( text ) + 2, 9 );
      setDefaultColor( oldColor );
    }
    ServerImageColor oldColor = getDefaultColor();
    setDefaultColor( textColor );
    SeverImage5x7CharGenerator.draw( this, text, startX, startY );
    setDefaultColor( oldColor );
  }
  
  
  /**
   * Draw 5x7 font image text and add map entry
   **/
  public void draw5x7TextMap( String text, int startX, int startY, String href, String alt, String target ){
    SeverImage5x7CharGenerator.draw( this, text, startX, startY, serverImageMap, href, alt, target );
  }
  
  
  /** 
   * Draw 5x7 font text with a specific color as map 
   **/
  public void draw5x7TextMap( String text, int startX, int startY, String href, String alt, String target
                            , ServerImageColor textColor
                            , ServerImageColor fillColor ){
    if( fillColor != null ){
      ServerImageColor oldColor = getDefaultColor();
      setDefaultColor( fillColor ); 
      // Same fill box and color restoring as in draw5x7Text.
      fillRect( startX - 1, startY - 1, SeverImage5x7CharGenerator.getTextWidth( text ) + 2, 9 );
      setDefaultColor( oldColor );
    }
    ServerImageColor oldColor = getDefaultColor();
    setDefaultColor( textColor );
    SeverImage5x7CharGenerator.draw( this, text, startX, startY, serverImageMap, href, alt, target );
    setDefaultColor( oldColor );
  }
  
  
  /**
   * Get 6x8 font image text width 
   **/
  public int get6x8TextWidth( String text ){
    return SeverImage6x8CharGenerator.getTextWidth( text );
  }
  
  
  /**
   * Get 6x8 (width x height) font text width up to a specific char in text 
   **/
  public int get6x8TextWidthToChar( String text, int charPos, char singleChar ){
    return SeverImage6x8CharGenerator.getTextWidthToChar( text, charPos, singleChar );
  }
  

  /** 
   * Draw 6x8 font text with default color 
   **/
  public void draw6x8Text( String text, int startX, int startY ){
    SeverImage6x8CharGenerator.draw( this, text, startX, startY );
  }
  
  
  /**
   * Draw 6x8 font image text and add map entry
   **/
  public void draw6x8TextMap( String text, int startX, int startY, String href, String alt, String target ){
    SeverImage6x8CharGenerator.draw( this, text, startX, startY, serverImageMap, href, alt, target );
  }
  
  
  /**
   * Get 8x8 font image text width 
   **/
  public int get8x8TextWidth( String text ){
    return SeverImage8x8CharGenerator.getTextWidth( text );
  }
  
  
  /**
   * Get 8x8 (width x height) font text width up to a specific char in text 
   **/
  public int get8x8TextWidthToChar( String text, int charPos, char singleChar ){
    return SeverImage8x8CharGenerator.getTextWidthToChar( text, charPos, singleChar );
  }
  

  /** 
   * Draw 8x8 font text with default color 
   **/
  public void draw8x8Text( String text, int startX, int startY ){
    SeverImage8x8CharGenerator.draw( this, text, startX, startY );
  }
  
  
  /**
   * Draw 8x8 font image text and add map entry
   **/
  public void draw8x8TextMap( String text, int startX, int startY, String href, String alt, String target ){
    SeverImage8x8CharGenerator.draw( this, text, startX, startY, serverImageMap, href, alt, target );
  }
  
  
  /** 
   * Draw 3x3 star with default color
   **/
  public void draw3x3Star( int startX, int startY ){
    drawPoint( startX    , startY);
    drawPoint( startX - 1, startY);
    drawPoint( startX + 1, startY);
    drawPoint( startX    , startY - 1);
    drawPoint( startX    , startY + 1);
  }
  
  
  /** 
   * Draw 5x5 star with default color
   **/
  public void draw5x5Star( int startX, int startY ){
    drawPoint( startX    , startY - 2);
    drawLine ( startX - 1, startY - 1, startX + 1, startY - 1);
    drawLine ( startX - 2, startY, startX + 2, startY);
    drawLine ( startX - 1, startY + 1, startX + 1, startY + 1);
    drawPoint( startX    , startY + 2);
  }

  
  /** 
   * Draw 9x9 star with default color
   **/
  public void draw9x9Star( int startX, int startY ){
    // . . . . * . . . .
    // . . . * * * . . .
    // . . * * * * * . .
    // . * * * * * * * .
    // * * * * * * * * *
    // . * * * * * * * .
    // . . * * * * * . .
    // . . . * * * . . .
    // . . . . * . . . .
    
    fillRect( startX - 2, startY - 2, 5, 5 );
    // Together with the 5x5 block, these fill every pixel with |dx|+|dy| <= 4 from the centre: the
    // diamond in the picture, 41 pixels.
    drawLine( startX - 1, startY - 3, startX + 1, startY - 3 );
    drawLine( startX - 1, startY + 3, startX + 1, startY + 3 );
    drawLine( startX - 3, startY - 1, startX - 3, startY + 1 );
    drawLine( startX + 3, startY - 1, startX + 3, startY + 1 );
    
    drawPoint( startX    , startY - 4 );
    drawPoint( startX    , startY + 4 );
    drawPoint( startX - 4, startY );
    drawPoint( startX + 4, startY );
    
  }
  
  
  /** 
   * Draw 9x9 star with star specific color
   **/
  public void draw9x9Star( int startX, int startY, ServerImageColor starColor ){
    // draw a star in the star pathern, * = star color, x = default color
    // . . . . * . . . .
    // . . . * x * . . .
    // . . * x x x * . .
    // . * x x x x x * .
    // * x x x x x x x *
    // . * x x x x x * .
    // . . * x x x * . .
    // . . . * x * . . .
    // . . . . * . . . .
    ServerImageColor backgroundColor=getDefaultColor();
    
    // first line
    setDefaultColor( starColor );
    // Outline pixels, where |dx|+|dy| == 4, go in starColor. The interior uses the default color
    // that was current on entry, and that color is restored at the end.
    drawPoint( startX    , startY - 4 );
    
    // second line
    drawPoint( startX - 1, startY - 3 );
    drawPoint( startX + 1, startY - 3 );
    setDefaultColor( backgroundColor );

    drawPoint( startX    , startY - 3 );
    
    // third line
    drawLine ( startX - 1, startY - 2, startX + 1, startY - 2 );

    setDefaultColor( starColor );
    drawPoint( startX - 2, startY - 2 );
    drawPoint( startX + 2, startY - 2 );
    setDefaultColor( backgroundColor );
    
    // fourth line
    drawLine ( startX - 2, startY - 1, startX + 2, startY - 1 );
    
    setDefaultColor( starColor );
    drawPoint( startX - 3, startY - 1 );
    drawPoint( startX + 3, startY - 1 );
    setDefaultColor( backgroundColor );
    
    // fifth line
    drawLine ( startX - 3, startY, startX + 3, startY );

    setDefaultColor( starColor );
    drawPoint( startX - 4, startY );
    drawPoint( startX + 4, startY );
    setDefaultColor( backgroundColor );
    
    // sixth line
    drawLine ( startX - 2, startY + 1, startX + 2, startY + 1);
    
    setDefaultColor( starColor );
    drawPoint( startX - 3, startY + 1 );
    drawPoint( startX + 3, startY + 1 );
    setDefaultColor( backgroundColor );
    
    // seventh line
    drawLine ( startX - 1, startY + 2, startX + 1, startY + 2 );
    
    setDefaultColor( starColor );
    drawPoint( startX - 2, startY + 2 );
    drawPoint( startX + 2, startY + 2 );
    drawPoint( startX - 1, startY + 3 );
    drawPoint( startX + 1, startY + 3 );
    setDefaultColor( backgroundColor );

    // eights line     
    drawPoint( startX    , startY + 3 );
    
    setDefaultColor( starColor );
    drawPoint( startX    , startY + 4 );
    
    setDefaultColor( backgroundColor );
  }
  
  
  /** 
   * Draw 9x9 star with star specific color and add as map entry
   **/
  public void draw9x9StarMap( int startX, int startY, ServerImageColor starColor, String href, String alt, String target ){
    // The polygon corners are the four diamond tips, in the order top, right, bottom, left,
    // matching the drawn outline.
    draw9x9Star( startX, startY, starColor );
    
    int[] xCorners = new int[4];
    int[] yCorners = new int[4];
    xCorners[0]= startX    ; 
    yCorners[0]= startY - 4;
    xCorners[1]= startX + 4; 
    yCorners[1]= startY    ;  
    xCorners[2]= startX    ; 
    yCorners[2]= startY + 4;
    xCorners[3]= startX - 4; 
    yCorners[3]= startY    ;
  
    serverImageMap.addPolyMapEntry( xCorners, yCorners, href, alt, target );
  }
  
  
  /**
   * Draw an x arrow pointing to the right with a size of 7 width and 7 height
   **/
  public void drawXarrow( int arrowStartX, int arrowStartY ){
    //...*...
    //...**..
    //...***.
    //*******
    //...***.
    //...**..
    //...*...
    //|  |  |
    //0  3  6
    
    drawPoint( arrowStartX + 3, arrowStartY     );
    drawLine ( arrowStartX + 3, arrowStartY + 1, arrowStartX + 4, arrowStartY + 1 );
    drawLine ( arrowStartX + 3, arrowStartY + 2, arrowStartX + 5, arrowStartY + 2 );
    drawLine ( arrowStartX    , arrowStartY + 3, arrowStartX + 6, arrowStartY + 3 );
    drawLine ( arrowStartX + 3, arrowStartY + 4, arrowStartX + 5, arrowStartY + 4 );
    drawLine ( arrowStartX + 3, arrowStartY + 5, arrowStartX + 4, arrowStartY + 5 );
    drawPoint( arrowStartX + 3, arrowStartY + 6 );
  }
  
  
  /**
   * Draw an x arrow pointing to the left with a size of 7 width and 7 height
   **/
  public void drawXarrowLeft( int arrowStartX, int arrowStartY ){
    //...*...
    //..**...
    //.***...
    //*******
    //.***...
    //..**...
    //...*...
    //|  |  |
    //0  3  6
    
    drawPoint( arrowStartX + 3, arrowStartY     );
    drawLine ( arrowStartX + 2, arrowStartY + 1, arrowStartX + 3, arrowStartY + 1 );
    drawLine ( arrowStartX + 1, arrowStartY + 2, arrowStartX + 3, arrowStartY + 2 );
    drawLine ( arrowStartX    , arrowStartY + 3, arrowStartX + 6, arrowStartY + 3 );
    drawLine ( arrowStartX + 1, arrowStartY + 4, arrowStartX + 3, arrowStartY + 4 );
    drawLine ( arrowStartX + 2, arrowStartY + 5, arrowStartX + 3, arrowStartY + 5 );
    drawPoint( arrowStartX + 3, arrowStartY + 6 );
  }
  
  
  
  /** 
   * Draws a y arrow pointing up with a size of 7 width and 7 height
   **/
  public void drawYarrow( int arrowStartX, int arrowStartY ){
    // The head widens by one pixel on each side per row, down to the 7-pixel base at row 3,
    // followed by a 3-pixel shaft.
    drawPoint( arrowStartX + 3, arrowStartY     );
    
    drawLine ( arrowStartX + 2, arrowStartY + 1, arrowStartX + 4, arrowStartY + 1 );
    drawLine ( arrowStartX + 1, arrowStartY + 2, arrowStartX + 5, arrowStartY + 2 );
    drawLine ( arrowStartX    , arrowStartY + 3, arrowStartX + 6, arrowStartY + 3 );

    drawPoint( arrowStartX + 3, arrowStartY + 4 );
    drawPoint( arrowStartX + 3, arrowStartY + 5 );
    drawPoint( arrowStartX + 3, arrowStartY + 6 );
  }
  
  
  /**
   * Draw an fat up arrow image and add map entry
   **/
  public void drawFatUpArrowMap( int leftTopX, int leftTopY, String href, String alt, String target ){
    drawBMPMap( "syteto/webadmininterface/htdocs/arrowBlueUp11x10.bmp"
              , leftTopX, leftTopY, 11, 10, href, alt, target );
  }
  
  
  /** 
   * Draw an fat down arrow image and add map entry 
   **/
  public void drawFatDownArrowMap( int leftTopX, int leftTopY, String href, String alt, String target ){
    drawBMPMap( "syteto/webadmininterface/htdocs/arrowBlueDown11x10.bmp"
              , leftTopX, leftTopY, 11, 10, href, alt, target );
  }
  
  
  /** 
   * Draws an BMP image to the image and add a rectangle map entry 
   **/
  public void drawBMPMap( String imageFileName, int leftTopX, int leftTopY, int width, int height
                        , String toHref, String alt, String target ) {
    try {
      // loadBMP(String) handles its own exceptions, so the map entry below is added even when the
      // bitmap could not be drawn. The width and height given here size only the map area; the
      // drawn pixels keep the file's own dimensions.
      loadBMP( imageFileName, leftTopX, leftTopY );
      serverImageMap.addRectMapEntry( leftTopX, leftTopY, leftTopX + width, leftTopY + height, toHref, alt, target );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
  
  
  /** 
   * Loads an BMP image into the image at a specific location from ressource path 
   **/
  public void loadBMP( String resourceImageFileName, int positionX, int positionY ) {
    BufferedInputStream imageInputStream = null;
    try {
      // We have to strip off from the resource name the leading "/"
      String imageResourceFileName = resourceImageFileName;
      // ClassLoader.getResourceAsStream expects names without a leading "/", unlike
      // Class.getResourceAsStream.
      if( imageResourceFileName.startsWith( "/" ) ) {
        imageResourceFileName = imageResourceFileName.substring( 1 );
      }
      imageInputStream = new BufferedInputStream( Thread.currentThread().getContextClassLoader().getResourceAsStream( imageResourceFileName ) );
      loadBMP( imageInputStream, positionX, positionY );
      imageInputStream.close();
    } catch (Exception e) {
      // Every failure, including a missing resource, is swallowed. The stack trace is printed only
      // when the stream had already been created.
      if (imageInputStream != null) {
        try {
          imageInputStream.close();
        } catch (Exception ex) {
          // $JL-EXC$ ignored
        }
        e.printStackTrace();
      }
    }
  }

  
  /** 
   * Loads an BMP image into the image at a specific location from inputstream
   **/
  public void loadBMP( BufferedInputStream justOpenedInputStream, int positionX, int positionY )
      throws FileNotFoundException, IOException {
    // The stream must be at the very start of the file. The 14-byte file header and a 40-byte info
    // header are read, and every multi-byte field is little-endian, lowest byte first. Pixel data
    // is taken to follow directly after these headers, or after the palette for 8 bits. The data
    // offset stored in the file header is not consulted.
    byte[] headerArr = new byte[14];
    int pos = 14;
    justOpenedInputStream.read(headerArr, 0 , pos);
    byte[] infoHeaderArr = new byte[40];
    pos = 40;
    justOpenedInputStream.read(infoHeaderArr, 0, pos);
    int totalFileSize = (headerArr[5] & 0xff)<<24 | (headerArr[4] & 0xff)<<16
            | (headerArr[3] & 0xff)<<8 | headerArr[2] & 0xff;
    int sizeOfInfoArr = (infoHeaderArr[3] & 0xff)<<24 | (infoHeaderArr[2] & 0xff)<<16
            | (infoHeaderArr[1] & 0xff)<<8 | infoHeaderArr[0] & 0xff;
    int widthOfBMP = (infoHeaderArr[7] & 0xff)<<24 | (infoHeaderArr[6] & 0xff)<<16
            | (infoHeaderArr[5] & 0xff)<<8 | infoHeaderArr[4] & 0xff;
    int heightOfBMP = (infoHeaderArr[11] & 0xff)<<24 | (infoHeaderArr[10] & 0xff)<<16
            | (infoHeaderArr[9] & 0xff)<<8 | infoHeaderArr[8] & 0xff;
    int numOfBitPlanes = (infoHeaderArr[13] & 0xff)<<8 | infoHeaderArr[12] & 0xff;
    int bitsPerPixel = (infoHeaderArr[15] & 0xff)<<8 | infoHeaderArr[14] & 0xff;
    int compressedType = infoHeaderArr[19]<<24 | infoHeaderArr[18]<<16
            | infoHeaderArr[17]<<8 | infoHeaderArr[16];
    int sizeOfBMP = (infoHeaderArr[23] & 0xff)<<24 | (infoHeaderArr[22] & 0xff)<<16
            | (infoHeaderArr[21] & 0xff)<<8 | infoHeaderArr[20] & 0xff;
    int horizontalResolution = (infoHeaderArr[27] & 0xff)<<24 | (infoHeaderArr[26] & 0xff)<<16
            | (infoHeaderArr[25] & 0xff)<<8 | infoHeaderArr[24] & 0xff;
    int verticalResolution = (infoHeaderArr[31] & 0xff)<<24 | (infoHeaderArr[30] & 0xff)<<16
            | (infoHeaderArr[29] & 0xff)<<8 | infoHeaderArr[28] & 0xff;
    int colorUsed = (infoHeaderArr[35] & 0xff)<<24 | (infoHeaderArr[34] & 0xff)<<16
            | (infoHeaderArr[33] & 0xff)<<8 | infoHeaderArr[32] & 0xff;
    int colorsImported = (infoHeaderArr[39] & 0xff)<<24 | (infoHeaderArr[38] & 0xff)<<16
            | (infoHeaderArr[37] & 0xff)<<8 | infoHeaderArr[36] & 0xff;

    /* Here we have ended reading the first 54 bytes of
     * header information. */

    int[] imageBMP;
    int width;
    
    if
    (bitsPerPixel == 24){
      // File rows are padded, and the padding is taken from sizeOfBMP. Example: an image 11 pixels
      // wide and 10 high has 33-byte rows padded to 36, so sizeOfBMP is 360 and skipNum is 36 - 33
      // = 3 bytes after each row. A heightOfBMP of 0 throws ArithmeticException here.
      if (sizeOfBMP == 0)
        sizeOfBMP = ((((widthOfBMP*bitsPerPixel)+31)&~31)>>3)*heightOfBMP;
      int skipNum = (sizeOfBMP /heightOfBMP) - (widthOfBMP * 3);
      int B,G,R;
      imageBMP = new int[heightOfBMP *widthOfBMP];
      pos = (widthOfBMP + skipNum)* 3 * heightOfBMP;
      byte[] imageBMParr =new byte[pos];
      justOpenedInputStream.read(imageBMParr, 0, pos);
      int ind =0;
      for (int i=0;i<heightOfBMP;i++){
        for (int j=0;j<widthOfBMP;j++){
          B = (imageBMParr[ind + 2] & 0xff);
          G = (imageBMParr[ind + 1] & 0xff);
          R = (imageBMParr[ind] & 0xff);
          // The first byte of each BMP pixel lands in the low byte and the third in bits 16-23, so
          // the file's blue-green-red byte order ends up in the same ARGB layout as imagePixel,
          // with alpha forced to 255. Rows are stored bottom-up in the file, so file row i goes to
          // image row heightOfBMP-i-1.
          imageBMP[widthOfBMP*(heightOfBMP-i-1) + j] =   255 << 24
                        | B << 16
                        | G << 8
                        | R;
          ind = ind +3;
        }
        ind += skipNum;
      }
      width=widthOfBMP;
    }
    else if (bitsPerPixel ==8){
      //It uses a palette to index the color
      int skipNum=0,numOfColors=0;
      // A colorUsed of 0 means the full palette, 1 << 8 = 256 entries.
      if (colorUsed>0)
        numOfColors = colorUsed;
      else numOfColors = 1 << bitsPerPixel;
      if (sizeOfBMP == 0)
        sizeOfBMP = ((((widthOfBMP*bitsPerPixel)+31)&~31)>>3)*heightOfBMP;
      int RGBColor[] = new int[numOfColors];
      byte[] paletteArr = new byte[numOfColors*4];
      pos = numOfColors*4;
      justOpenedInputStream.read(paletteArr, 0, pos);
      int ind=0;
      int Rb,Gb,Bb;
      for (int scz=0;scz<numOfColors;scz++){
        Bb = (paletteArr[ind + 2] & 0xff);
        Gb = (paletteArr[ind + 1] & 0xff);
        Rb = (paletteArr[ind] & 0xff);
        // Palette entries are 4 bytes: blue, green, red, then a reserved byte. The same byte
        // mapping as the 24-bit branch gives ARGB with alpha 255, and ind+=4 steps over the
        // reserved byte.
        RGBColor[scz] =   255 << 24
                        | Bb << 16
                        | Gb << 8
                        | Rb;
        ind+=4;
      }

      skipNum = (sizeOfBMP /heightOfBMP) - (widthOfBMP);

      int[]  imgData = new int[widthOfBMP*heightOfBMP];
      byte[] byteImgData = new byte[(widthOfBMP+skipNum)*heightOfBMP];
      pos =(widthOfBMP+skipNum)*heightOfBMP;
      justOpenedInputStream.read(byteImgData, 0, pos);
      width=widthOfBMP;
      ind=0;
      for (int v=0;v<heightOfBMP;v++){
        for (int u=0;u<widthOfBMP;u++){
          // Masking with 255 turns the signed byte into a palette index from 0 to 255. An index at
          // or beyond numOfColors throws ArrayIndexOutOfBoundsException.
          imgData[widthOfBMP *(heightOfBMP-v-1)+ u] = RGBColor[byteImgData[ind] &255];
          ind++;
        }
        ind +=skipNum;
      }
      imageBMP=imgData;
    } else {
      // Only 24-bit and 8-bit bitmaps are drawn; any other depth returns without touching
      // imagePixel.
      return;		// can't process this type of bitmap BMP !!
    }    
    
    // copy data from int array to image
    int pixelPos = positionX + (positionY*this.width);
    int lineWidthOfBMP = 0;
    for( int ii=0; ii<imageBMP.length; ii++ ) {
      imagePixel[pixelPos]=imageBMP[ii];
      pixelPos++;
      lineWidthOfBMP++;
      if( lineWidthOfBMP>=width ) {
        lineWidthOfBMP=0;
        pixelPos+=(this.width-width);
      }
    }
  }
  
  
  /**
   * Add a map entry for a rectangle in the image
   **/
  public void addRectMapEntry( int leftTopX, int leftTopY, int rightBottomX, int rightBottomY
                             , String href, String alt, String target ) {
    serverImageMap.addRectMapEntry( leftTopX, leftTopY, rightBottomX, rightBottomY, href, alt, target );
  }

  
  /**
   * Add a map entry for a rectangle in the image
   * using a javascript, recommended for mozilla
   **/
  public void addRectMapEntryJavaScript( int leftTopX, int leftTopY, int rightBottomX, int rightBottomY
                                       , String jsFunction, String fileName, String altText ) {
    serverImageMap.addRectMapEntryJavaScript( leftTopX, leftTopY, rightBottomX, rightBottomY, jsFunction, fileName, altText );
  }
  
  
  /**
   * Add a map entry for a rectangle in the image using a javascript, recommended 
   * for mozilla, no href link is used
   **/
  public void addRectMapEntryJavaScriptNoHref( int leftTopX, int leftTopY, int rightBottomX, int rightBottomY
                                             , String jsStatement ) {
    serverImageMap.addRectMapEntryJavaScriptNoHref( leftTopX, leftTopY, rightBottomX, rightBottomY, jsStatement );
  }
  

  /**
   * Add a polygon map entry for 4 corners positions
   **/
  public void addPolyMapEntry( int[] xCorners, int[] yCorners, String href, String alt, String target ) {
    serverImageMap.addPolyMapEntry( xCorners, yCorners, href, alt, target );
  }
  
  
  /**
   * Check if the image contains a map 
   **/
  public boolean hasMap() {
    return serverImageMap.hasMap();
  }
  
  
  /**
   * Returns the image map code
   **/
  public String getMap( String mapLocalName ) {
    return serverImageMap.getMap( mapLocalName );
  }
}
