package syteto.splines;

import syteto.appserver.IntXyDataPoint;
import syteto.appserver.IntXyDataPointList;

/**
 * A natural cubic spline through a row of points with ascending x values: a smooth curve that
 * passes through every point and has no bend at its two ends. Beyond the first and the last
 * point the end pieces are continued.
 **/
public class Spline {

  private float[] x;

  private float[] y;

  /** the second derivatives at the points */
  private float[] y2;


  /** a spline through the first n points of x and y, x ascending */
  public Spline( float[] x, float[] y, int n ) {
    this.x = new float[n];
    this.y = new float[n];
    System.arraycopy( x, 0, this.x, 0, n );
    System.arraycopy( y, 0, this.y, 0, n );
    calcSecondDerivatives();
  }


  /** a spline through the points of the list */
  public Spline( IntXyDataPointList dataPointList ) {
    IntXyDataPoint[] points = dataPointList.getDataPoints();
    x = new float[points.length];
    y = new float[points.length];
    for( int ii=0; ii<points.length; ii++ ) {
      x[ii] = points[ii].getXvalue();
      y[ii] = points[ii].getYvalue();
    }
    calcSecondDerivatives();
  }


  /**
   * Solves the tridiagonal system of a natural spline (second derivative 0 at both ends).
   * Points of equal x are joined by a straight piece.
   **/
  private void calcSecondDerivatives() {
    int n = x.length;
    y2 = new float[n];
    if( n < 3 ) return;
    float[] u = new float[n];
    for( int i=1; i<n-1; i++ ) {
      float h0 = x[i] - x[i - 1];
      float h1 = x[i + 1] - x[i];
      if( h0 <= 0 || h1 <= 0 ) {
        y2[i] = 0;
        u[i] = 0;
        continue;
      }
      float sig = h0 / ( x[i + 1] - x[i - 1] );
      float p = sig * y2[i - 1] + 2.0f;
      y2[i] = ( sig - 1.0f ) / p;
      u[i] = ( y[i + 1] - y[i] ) / h1 - ( y[i] - y[i - 1] ) / h0;
      u[i] = ( 6.0f * u[i] / ( x[i + 1] - x[i - 1] ) - sig * u[i - 1] ) / p;
    }
    y2[n - 1] = 0;
    for( int k=n-2; k>=0; k-- ) y2[k] = y2[k] * y2[k + 1] + u[k];
  }


  /** the y value of the curve at xValue */
  public float CalcValue( float xValue ) {
    int n = x.length;
    if( n == 0 ) return 0;
    if( n == 1 ) return y[0];
    // the piece from x[lo] to x[lo + 1] that holds xValue (or the end piece nearest to it)
    int lo = 0;
    int hi = n - 1;
    while( hi - lo > 1 ) {
      int mid = ( hi + lo ) / 2;
      if( x[mid] > xValue ) hi = mid;
      else lo = mid;
    }
    float h = x[hi] - x[lo];
    if( h <= 0 ) return y[lo];
    float a = ( x[hi] - xValue ) / h;
    float b = ( xValue - x[lo] ) / h;
    return a * y[lo] + b * y[hi] + ( ( a * a * a - a ) * y2[lo] + ( b * b * b - b ) * y2[hi] ) * ( h * h ) / 6.0f;
  }
}
