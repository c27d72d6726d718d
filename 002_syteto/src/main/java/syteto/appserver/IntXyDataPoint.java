package syteto.appserver;

/** A point of a curve in pixel coordinates. */
public class IntXyDataPoint {

  private int xValue;

  private int yValue;


  public IntXyDataPoint( int xValue, int yValue ) {
    this.xValue = xValue;
    this.yValue = yValue;
  }


  public int getXvalue() {
    return xValue;
  }


  public int getYvalue() {
    return yValue;
  }
}
