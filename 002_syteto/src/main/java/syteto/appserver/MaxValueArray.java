package syteto.appserver;

/**
 * The largest value per position, for example per pixel column of a diagram where several
 * points fall on the same column.
 **/
public class MaxValueArray {

  private float[] maxValues;

  private float initialValue;


  /** size positions, each starting at initialValue (which marks "no value yet") */
  public MaxValueArray( int size, float initialValue ) {
    maxValues = new float[size];
    this.initialValue = initialValue;
    for( int ii=0; ii<size; ii++ ) maxValues[ii] = initialValue;
  }


  /** Keep value at the position if it is larger than the one there. Positions outside the array are ignored. */
  public void setMaxValue( int position, float value ) {
    if( position < 0 || position >= maxValues.length ) return;
    if( value > maxValues[position] ) maxValues[position] = value;
  }


  public void setMaxValue( int position, long value ) {
    setMaxValue( position, (float) value );
  }


  /** the largest value at the position, the initial value if none was set or the position is outside the array */
  public float getMaxValue( int position ) {
    if( position < 0 || position >= maxValues.length ) return initialValue;
    return maxValues[position];
  }
}
