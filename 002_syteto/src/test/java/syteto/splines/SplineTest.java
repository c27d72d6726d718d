package syteto.splines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import syteto.appserver.IntXyDataPointList;

public class SplineTest {

  @Test
  public void splinePassesThroughItsPointsSmoothly() {
    float[] x = {0, 10, 20, 30, 99};
    float[] y = {5, 40, 20, 60, 0};
    Spline spline = new Spline(x, y, 4);
    for (int ii = 0; ii < 4; ii++) assertEquals(y[ii], spline.CalcValue(x[ii]), 0.001f);
    // between the points the curve is smooth: the slopes left and right of a point agree
    float left = spline.CalcValue(10) - spline.CalcValue(9.99f);
    float right = spline.CalcValue(10.01f) - spline.CalcValue(10);
    assertEquals(left, right, 0.01f);
    // points on a straight line give that line
    Spline line = new Spline(new float[] {0, 1, 2, 4}, new float[] {1, 3, 5, 9}, 4);
    assertEquals(7f, line.CalcValue(3), 0.001f);
    assertEquals(2f, line.CalcValue(0.5f), 0.001f);
  }

  @Test
  public void splineThroughPixelPointsAddedInAnyOrder() {
    IntXyDataPointList points = new IntXyDataPointList();
    points.addDataPoint(100, 50);
    points.addDataPoint(20, 200);
    points.addDataPoint(60, 80);
    assertEquals(20, points.getDataPoints()[0].getXvalue());
    Spline spline = new Spline(points);
    assertEquals(200f, spline.CalcValue(20), 0.001f);
    assertEquals(80f, spline.CalcValue(60), 0.001f);
    assertEquals(50f, spline.CalcValue(100), 0.001f);
    float between = spline.CalcValue(40);
    assertTrue(between < 200 && between > 80);
  }
}
