package syteto.appserver;

/**
 * One point of a curve: a value at a time. The time is in whatever unit the curve's user
 * chooses (milliseconds, elapsed seconds, ...).
 **/
public class AggregateItem {

  private long time;

  private float value;


  public AggregateItem( long time, float value ) {
    this.time = time;
    this.value = value;
  }


  public long getTime() {
    return time;
  }


  public float getValue() {
    return value;
  }
}
