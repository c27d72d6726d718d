package syteto.appserver;

import java.util.Vector;

/**
 * A curve of AggregateItems kept in time order. Between two points the curve runs straight;
 * before its first point and after its last it has no value.
 **/
public class AggregateCourveList {

  /** the items sorted by time; items of equal time keep the order they were added in */
  private Vector items = new Vector();


  public void addItem( AggregateItem item ) {
    int pos = items.size();
    while( pos > 0 && ( (AggregateItem) items.elementAt( pos - 1 ) ).getTime() > item.getTime() ) pos--;
    items.insertElementAt( item, pos );
  }


  /** the items in time order */
  AggregateItem[] getItems() {
    AggregateItem[] itemArray = new AggregateItem[items.size()];
    items.copyInto( itemArray );
    return itemArray;
  }


  /**
   * The value of the curve at the given time: the value of a point at that time (the average if
   * several points have that time), else the straight line between the points before and after
   * it. Outside the curve's first and last point defaultValue is returned.
   **/
  public float getValue( long time, float defaultValue ) {
    int size = items.size();
    if( size == 0 ) return defaultValue;
    AggregateItem first = (AggregateItem) items.elementAt( 0 );
    AggregateItem last = (AggregateItem) items.elementAt( size - 1 );
    if( time < first.getTime() ) return defaultValue;
    if( time > last.getTime() ) return getValueAfterLast( last, defaultValue );
    float sum = 0;
    int count = 0;
    AggregateItem before = null;
    AggregateItem after = null;
    for( int ii=0; ii<size; ii++ ) {
      AggregateItem item = (AggregateItem) items.elementAt( ii );
      if( item.getTime() == time ) {
        sum += item.getValue();
        count++;
      } else if( item.getTime() < time ) {
        before = item;
      } else {
        after = item;
        break;
      }
    }
    if( count > 0 ) return sum / count;
    return before.getValue() + ( after.getValue() - before.getValue() ) * ( time - before.getTime() ) / (float) ( after.getTime() - before.getTime() );
  }


  /** the value after the last point: none */
  float getValueAfterLast( AggregateItem last, float defaultValue ) {
    return defaultValue;
  }
}
