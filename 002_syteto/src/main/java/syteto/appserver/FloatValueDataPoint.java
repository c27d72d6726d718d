package syteto.appserver;

/** A float value with the index of what it belongs to (for example a URL number). */
public class FloatValueDataPoint {

  private int index;

  private float value;


  public FloatValueDataPoint( int index, float value ) {
    this.index = index;
    this.value = value;
  }


  public int getIndex() {
    return index;
  }


  public float getValue() {
    return value;
  }
}
