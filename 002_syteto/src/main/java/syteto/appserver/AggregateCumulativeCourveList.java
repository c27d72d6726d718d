package syteto.appserver;

/**
 * A curve of a counter that only adds up (passed loops, bytes transferred, ...): after its last
 * point it keeps the last value, because the count did not go back when the curve ended.
 **/
public class AggregateCumulativeCourveList extends AggregateCourveList {

  float getValueAfterLast( AggregateItem last, float defaultValue ) {
    return last.getValue();
  }
}
