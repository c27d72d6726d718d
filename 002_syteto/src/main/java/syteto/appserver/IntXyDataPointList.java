package syteto.appserver;

import java.util.Vector;

/** The points of a curve, kept in the order of their x values. */
public class IntXyDataPointList {

  private Vector dataPoints = new Vector();


  public void addDataPoint( int xValue, int yValue ) {
    int pos = dataPoints.size();
    while( pos > 0 && ( (IntXyDataPoint) dataPoints.elementAt( pos - 1 ) ).getXvalue() > xValue ) pos--;
    dataPoints.insertElementAt( new IntXyDataPoint( xValue, yValue ), pos );
  }


  /** the points, smallest x first */
  public IntXyDataPoint[] getDataPoints() {
    IntXyDataPoint[] points = new IntXyDataPoint[dataPoints.size()];
    dataPoints.copyInto( points );
    return points;
  }
}
