package syteto.appserver;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/** A list of indexed long values, to be ranked by value or listed by index. */
public class LongValueDataPointList {

  private Vector dataPoints = new Vector();


  public void addDataPoint( int index, long value ) {
    dataPoints.addElement( new LongValueDataPoint( index, value ) );
  }


  public int size() {
    return dataPoints.size();
  }


  /** the data points, smallest index first */
  public LongValueDataPoint[] getDataPointsSortByIndex() {
    LongValueDataPoint[] sorted = new LongValueDataPoint[dataPoints.size()];
    dataPoints.copyInto( sorted );
    Arrays.sort( sorted, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        return ( (LongValueDataPoint) o1 ).getIndex() - ( (LongValueDataPoint) o2 ).getIndex();
      }
    } );
    return sorted;
  }


  /** the data points, largest value first; equal values keep the order they were added in */
  public LongValueDataPoint[] getDataPointsSortByValue() {
    LongValueDataPoint[] sorted = new LongValueDataPoint[dataPoints.size()];
    dataPoints.copyInto( sorted );
    Arrays.sort( sorted, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        long v1 = ( (LongValueDataPoint) o1 ).getValue();
        long v2 = ( (LongValueDataPoint) o2 ).getValue();
        return v1 < v2 ? 1 : ( v1 > v2 ? -1 : 0 );
      }
    } );
    return sorted;
  }
}
