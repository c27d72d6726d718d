package syteto.appserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;

public class AggregateMapTest {

  private static AggregateCourveList courve(AggregateCourveList list, long[] times, float[] values) {
    for (int ii = 0; ii < times.length; ii++) list.addItem(new AggregateItem(times[ii], values[ii]));
    return list;
  }

  @Test
  public void curvesAreSummedAtEveryTimeOfAnyCurve() {
    // added out of order: the curve sorts its points by time
    AggregateCourveList a = courve(new AggregateCourveList(), new long[] {2000, 0, 1000}, new float[] {30, 10, 20});
    AggregateCourveList b = courve(new AggregateCourveList(), new long[] {500, 2500}, new float[] {4, 8});
    AggregateItem[] merged = new AggregateMap(new AggregateCourveList[] {a, b}).mergeCourves();
    long[] times = {0, 500, 1000, 2000, 2500};
    // a is interpolated at 500 (15), b at 1000 (5) and 2000 (7); outside its points a curve adds 0
    float[] sums = {10, 15 + 4, 20 + 5, 30 + 7, 8};
    assertEquals(times.length, merged.length);
    for (int ii = 0; ii < times.length; ii++) {
      assertEquals(times[ii], merged[ii].getTime());
      assertEquals(sums[ii], merged[ii].getValue(), 0.001f);
    }
    assertEquals(-1f, a.getValue(2001, -1f), 0f);
    assertEquals(-1f, a.getValue(-1, -1f), 0f);
  }

  @Test
  public void cumulativeCurvesKeepTheirLastValueAndAveragesCountOnlyPresentCurves() {
    AggregateCourveList ended = courve(new AggregateCumulativeCourveList(), new long[] {0, 10}, new float[] {1, 5});
    AggregateCourveList running = courve(new AggregateCumulativeCourveList(), new long[] {0, 20}, new float[] {0, 10});
    AggregateItem[] sum = new AggregateMap(new AggregateCourveList[] {ended, running}).mergeCourves();
    assertEquals(5 + 10, sum[2].getValue(), 0.001f);

    AggregateMap map = new AggregateMap();
    map.setMergeHint(2);
    map.addCourveList(courve(new AggregateCourveList(), new long[] {0, 10}, new float[] {4, 6}));
    map.addCourveList(courve(new AggregateCourveList(), new long[] {10, 20}, new float[] {2, 2}));
    AggregateItem[] average = map.mergeCourvesToAverage();
    assertEquals(2, map.getMergeHint());
    assertEquals(4, average[0].getValue(), 0.001f);
    assertEquals((6 + 2) / 2f, average[1].getValue(), 0.001f);
    assertEquals(2, average[2].getValue(), 0.001f);

    // points of several sources at the same time are averaged by the curve itself
    AggregateCourveList shared = courve(new AggregateCourveList(), new long[] {5, 5}, new float[] {100, 300});
    assertEquals(200, shared.getValue(5, -1f), 0.001f);
  }

  @Test
  public void clusterMemberSnapshotsAreMergedIntoOneCurve() throws Exception {
    PerformanceData early = new PerformanceData(1, 0, 10, 60, 0, "HTTP/1.1", 0, 30, 10);
    for (int i = 0; i < 5; i++) early.addPassedLoop();
    early.addSnapshot();
    early.correctClusterMemberTime(-10000);
    PerformanceData late = new PerformanceData(1, 0, 30, 60, 0, "HTTP/1.1", 0, 30, 10);
    for (int i = 0; i < 3; i++) late.addPassedLoop();
    late.addSnapshot();
    PerformanceData cluster = new PerformanceData();
    cluster.addClusterMemberPerformanceData(early, "early.prxres", "agent 1");
    cluster.addClusterMemberPerformanceData(late, "late.prxres", "agent 2");
    cluster.mergePerformanceDataSnapshots();
    PerformanceDataSnapshot[] merged = cluster.getSnapshots();
    // one snapshot per member time; passed loops are a counter, so the early member still counts at the late time
    assertEquals(2, merged.length);
    assertEquals(early.getSnapshots()[0].getSnapshotDate(), merged[0].getSnapshotDate());
    assertEquals(5, merged[0].getPassedLoops());
    assertEquals(5 + 3, merged[1].getPassedLoops());
  }

  @Test
  public void maxValueArrayKeepsTheLargestValuePerPosition() {
    MaxValueArray array = new MaxValueArray(3, -1f);
    array.setMaxValue(1, 5f);
    array.setMaxValue(1, 2L);
    array.setMaxValue(2, 7L);
    array.setMaxValue(3, 9f);
    array.setMaxValue(-1, 9f);
    assertEquals(-1f, array.getMaxValue(0), 0f);
    assertEquals(5f, array.getMaxValue(1), 0f);
    assertEquals(7f, array.getMaxValue(2), 0f);
  }
}
