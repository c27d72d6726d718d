package syteto.appserver;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/** A list of indexed float values, to be ranked by value. */
public class FloatValueDataPointList {

  private Vector dataPoints = new Vector();


  public void addDataPoint( int index, float value ) {
    dataPoints.addElement( new FloatValueDataPoint( index, value ) );
  }


  /** the largest value, 0 if the list is empty */
  public float getMaxValue() {
    float max = 0;
    for( int ii=0; ii<dataPoints.size(); ii++ ) {
      float value = ( (FloatValueDataPoint) dataPoints.elementAt( ii ) ).getValue();
      if( ii == 0 || value > max ) max = value;
    }
    return max;
  }


  /** the data points, largest value first; equal values keep the order they were added in */
  public FloatValueDataPoint[] getDataPointsSortByValue() {
    FloatValueDataPoint[] sorted = new FloatValueDataPoint[dataPoints.size()];
    dataPoints.copyInto( sorted );
    Arrays.sort( sorted, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        return Float.compare( ( (FloatValueDataPoint) o2 ).getValue(), ( (FloatValueDataPoint) o1 ).getValue() );
      }
    } );
    return sorted;
  }
}
