package syteto.appserver;

import java.util.Vector;

/**
 * Draws a bar chart into an area of a ServerImage. The area is divided into maxXunit slots
 * along x; the n-th bar of every series goes into slot n, the series side by side. A bar of the
 * overall max value reaches the top of the area.
 **/
public class ServerImageBarChart {

  private ServerImage image;

  private int leftX;

  private int topY;

  private int width;

  private int height;

  private int maxXunit = 10;

  /** the value at the top of the area, 0 for the largest value added */
  private float overallMaxValue;

  private Vector series = new Vector();


  /** the chart area: its left top pixel, width and height */
  public ServerImageBarChart( ServerImage image, int leftX, int topY, int width, int height ) {
    this.image = image;
    this.leftX = leftX;
    this.topY = topY;
    this.width = width;
    this.height = height;
  }


  /** the number of slots along x */
  public void setMaxXunit( int maxXunit ) {
    this.maxXunit = maxXunit;
  }


  public void setOverallMaxValue( float overallMaxValue ) {
    this.overallMaxValue = overallMaxValue;
  }


  /** the value at the top of the area: the one set, else the largest value added */
  public float getOverallMaxValue() {
    if( overallMaxValue > 0 ) return overallMaxValue;
    float max = 0;
    for( int ss=0; ss<series.size(); ss++ ) {
      ServerImageBarChartItemSeries aSeries = (ServerImageBarChartItemSeries) series.elementAt( ss );
      for( int ii=0; ii<aSeries.size(); ii++ ) max = Math.max( max, aSeries.getValue( ii ) );
    }
    return max;
  }


  /** add a series (its name may be null) and return its index */
  public int addSeries( String name ) {
    series.addElement( new ServerImageBarChartItemSeries( name ) );
    return series.size() - 1;
  }


  /**
   * Add a bar to a series: its value, the text drawn above it (none if null), its color, and the
   * link, target and title of its image map area (no area if href is null).
   **/
  public void addSeriesValue( int seriesIndex, float value, String valueText, ServerImageColor color
                            , String href, String target, String title ) {
    ( (ServerImageBarChartItemSeries) series.elementAt( seriesIndex ) ).addItem( value, valueText, color, href, target, title );
  }


  /** Draw all bars, framed in black, with their texts and map areas. */
  public void drawBarChart() {
    float max = getOverallMaxValue();
    if( max <= 0 || series.size() == 0 ) return;
    int slotWidth = width / maxXunit;
    // the bars of a slot fill two thirds of it, centred
    int barWidth = Math.max( 1, slotWidth * 2 / 3 / series.size() );
    int bottomY = topY + height - 1;
    ServerImageColor oldColor = image.getDefaultColor();
    for( int ss=0; ss<series.size(); ss++ ) {
      ServerImageBarChartItemSeries aSeries = (ServerImageBarChartItemSeries) series.elementAt( ss );
      for( int ii=0; ii<aSeries.size() && ii<maxXunit; ii++ ) {
        float value = Math.min( aSeries.getValue( ii ), max );
        int barHeight = Math.round( value / max * height );
        if( barHeight < 1 ) continue;
        int x = leftX + ii * slotWidth + ( slotWidth - barWidth * series.size() ) / 2 + ss * barWidth;
        int y = bottomY - barHeight + 1;
        image.setDefaultColor( aSeries.getColor( ii ) );
        image.fillRect( x, y, barWidth, barHeight );
        image.setDefaultColor( ServerImageColor.black() );
        image.drawRect( x, y, barWidth, barHeight );
        String valueText = aSeries.getValueText( ii );
        if( valueText != null && y - 9 >= 0 ) {
          image.draw5x7Text( valueText, x + barWidth / 2 - image.get5x7TextWidth( valueText ) / 2, y - 9 );
        }
        if( aSeries.getHref( ii ) != null ) {
          image.addRectMapEntry( x, y, x + barWidth - 1, bottomY, aSeries.getHref( ii ), aSeries.getTarget( ii ), aSeries.getTitle( ii ) );
        }
      }
    }
    image.setDefaultColor( oldColor );
  }
}
