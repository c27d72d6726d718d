package syteto.appserver;

/** A long value with the index of what it belongs to (for example a URL number). */
public class LongValueDataPoint {

  private int index;

  private long value;


  public LongValueDataPoint( int index, long value ) {
    this.index = index;
    this.value = value;
  }


  public int getIndex() {
    return index;
  }


  public long getValue() {
    return value;
  }
}
