package syteto.appserver;

import java.util.TreeSet;
import java.util.Vector;

/**
 * Merges the curves of several sources (for example the cluster members of a load test) into
 * one curve that has a point at every time at which any of the curves has one.
 **/
public class AggregateMap {

  private Vector courveLists = new Vector();

  /** how the owner wants the curves merged: 1 = sum (mergeCourves), 2 = average (mergeCourvesToAverage) */
  private int mergeHint;


  public AggregateMap() {
  }


  public AggregateMap( AggregateCourveList[] courveLists ) {
    for( int ii=0; ii<courveLists.length; ii++ ) addCourveList( courveLists[ii] );
  }


  public void addCourveList( AggregateCourveList courveList ) {
    courveLists.addElement( courveList );
  }


  public void setMergeHint( int mergeHint ) {
    this.mergeHint = mergeHint;
  }


  public int getMergeHint() {
    return mergeHint;
  }


  /**
   * The sum of all curves at each time at which any curve has a point. A curve adds 0 where it
   * has no value: before its first point, and after its last unless it is cumulative.
   **/
  public AggregateItem[] mergeCourves() {
    long[] times = getAllTimes();
    AggregateItem[] merged = new AggregateItem[times.length];
    for( int ii=0; ii<times.length; ii++ ) {
      float sum = 0;
      for( int cc=0; cc<courveLists.size(); cc++ ) {
        sum += ( (AggregateCourveList) courveLists.elementAt( cc ) ).getValue( times[ii], 0.0f );
      }
      merged[ii] = new AggregateItem( times[ii], sum );
    }
    return merged;
  }


  /**
   * The average of the curves that have a value at each time at which any curve has a point.
   **/
  public AggregateItem[] mergeCourvesToAverage() {
    long[] times = getAllTimes();
    AggregateItem[] merged = new AggregateItem[times.length];
    for( int ii=0; ii<times.length; ii++ ) {
      float sum = 0;
      int count = 0;
      for( int cc=0; cc<courveLists.size(); cc++ ) {
        float value = ( (AggregateCourveList) courveLists.elementAt( cc ) ).getValue( times[ii], Float.NaN );
        if( !Float.isNaN( value ) ) {
          sum += value;
          count++;
        }
      }
      merged[ii] = new AggregateItem( times[ii], sum / count );
    }
    return merged;
  }


  /** the distinct times of the points of all curves, ascending */
  private long[] getAllTimes() {
    TreeSet timeSet = new TreeSet();
    for( int cc=0; cc<courveLists.size(); cc++ ) {
      AggregateItem[] items = ( (AggregateCourveList) courveLists.elementAt( cc ) ).getItems();
      for( int ii=0; ii<items.length; ii++ ) timeSet.add( Long.valueOf( items[ii].getTime() ) );
    }
    long[] times = new long[timeSet.size()];
    int pos = 0;
    for( java.util.Iterator it = timeSet.iterator(); it.hasNext(); ) times[pos++] = ( (Long) it.next() ).longValue();
    return times;
  }
}
