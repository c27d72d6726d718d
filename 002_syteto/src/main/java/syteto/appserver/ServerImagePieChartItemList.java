package syteto.appserver;

import java.util.Vector;

/**
 * The pieces of a pie chart, drawn clockwise from 12 o'clock in the order added, each taking
 * the share of the circle that its value has of the sum of all values.
 **/
public class ServerImagePieChartItemList {

  /** distinct piece colors, used in this order */
  public static final ServerImageColor[] COLOR_LIST = {
    new ServerImageColor( 255,   0,   0 ),
    new ServerImageColor(   0,   0, 255 ),
    new ServerImageColor( 255, 204,   0 ),
    new ServerImageColor(   0, 153,   0 ),
    new ServerImageColor( 153,   0, 204 ),
    new ServerImageColor(   0, 204, 204 ),
    new ServerImageColor( 255, 102,   0 ),
    new ServerImageColor( 255, 102, 204 ),
    new ServerImageColor( 102,  51,   0 ),
    new ServerImageColor( 153, 204,   0 ),
    new ServerImageColor(   0,  51, 102 ),
    new ServerImageColor( 204, 153, 153 ),
  };

  private Vector items = new Vector();


  public void addItem( ServerImagePieChartItem item ) {
    items.addElement( item );
  }


  public ServerImagePieChartItem[] getItems() {
    ServerImagePieChartItem[] itemArray = new ServerImagePieChartItem[items.size()];
    items.copyInto( itemArray );
    return itemArray;
  }


  /**
   * Draw the pie into the square with its left top pixel at leftX, topY and the given diameter,
   * with a border around the circle. Nothing but the border is drawn if the values sum up to 0.
   **/
  public void drawPieChart( ServerImage image, int leftX, int topY, int diameter, ServerImageColor borderColor ) {
    ServerImagePieChartItem[] pieces = getItems();
    double sum = 0;
    for( int ii=0; ii<pieces.length; ii++ ) sum += Math.max( 0, pieces[ii].getValue() );
    // the end of each piece as a fraction of the full circle
    double[] ends = new double[pieces.length];
    double cumulated = 0;
    for( int ii=0; ii<pieces.length; ii++ ) {
      cumulated += Math.max( 0, pieces[ii].getValue() );
      ends[ii] = cumulated / sum;
    }
    ServerImageColor oldColor = image.getDefaultColor();
    double radius = diameter / 2.0;
    double centerX = leftX + radius - 0.5;
    double centerY = topY + radius - 0.5;
    for( int y=topY; y<topY+diameter; y++ ) {
      for( int x=leftX; x<leftX+diameter; x++ ) {
        double dx = x - centerX;
        double dy = y - centerY;
        double distance = Math.sqrt( dx * dx + dy * dy );
        if( distance > radius ) continue;
        if( distance > radius - 1 || sum <= 0 ) {
          if( distance > radius - 1 ) {
            image.setDefaultColor( borderColor );
            image.drawPoint( x, y );
          }
          continue;
        }
        // clockwise from 12 o'clock, 0 to 1
        double fraction = Math.atan2( dx, -dy ) / ( 2 * Math.PI );
        if( fraction < 0 ) fraction += 1;
        int piece = 0;
        while( piece < pieces.length - 1 && fraction >= ends[piece] ) piece++;
        image.setDefaultColor( pieces[piece].getColor() );
        image.drawPoint( x, y );
      }
    }
    image.setDefaultColor( oldColor );
  }
}
