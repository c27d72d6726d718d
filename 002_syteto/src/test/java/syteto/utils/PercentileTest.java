package syteto.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PercentileTest {

	@Test
	public void nearestRankOfUnsortedValues() {
		Percentile percentile = new Percentile();
		for (int value : new int[] { 70, 10, 100, 40, 20, 90, 30, 60, 50, 80 })
			percentile.add(value);
		assertEquals(50, percentile.getPercent(50));
		assertEquals(90, percentile.getPercent(90));
		assertEquals(100, percentile.getPercent(95));
		assertEquals(10, percentile.getPercent(1));
		assertEquals(10, percentile.getPercent(0));
		assertEquals(100, percentile.getPercent(100));
		assertEquals(10, percentile.getMinValue());
		assertEquals(100, percentile.getMaxValue());
		assertEquals(55, percentile.getAverage());
	}

	@Test
	public void noValues() {
		Percentile percentile = new Percentile();
		assertEquals(-1, percentile.getPercent(90));
		assertEquals(-1, percentile.getMaxValue());
		assertEquals(-1, percentile.getAverage());
	}
}
