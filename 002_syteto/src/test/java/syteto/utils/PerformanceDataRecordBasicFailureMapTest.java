package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PerformanceDataRecordBasicFailureMapTest {

	@Test
	public void mergedMapGroupsContentFailuresButKeepsHttpStatusCodes() {
		PerformanceDataRecordBasicFailureMap first = new PerformanceDataRecordBasicFailureMap();
		first.addFailureEntry(10, 500, 3000);
		first.addFailureEntry(10, 404, 1000);
		first.setErrorStatusTypeTranslation(18, "Login text missing");
		PerformanceDataRecordBasicFailureMap second = new PerformanceDataRecordBasicFailureMap();
		second.addFailureEntry(18, 200, 2000);
		second.addFailureEntry(18, 302, 4000);
		second.addFailureEntry(10, 500, 5000);

		PerformanceDataRecordBasicFailureMap total = new PerformanceDataRecordBasicFailureMap();
		PerformanceDataRecordBasicFailureMap.mergeData(total, first);
		PerformanceDataRecordBasicFailureMap.mergeData(total, second);
		assertEquals(5, total.getTotalFailureCount());
		assertEquals(5000, total.getTotalLatestFailureTime());
		assertEquals("Login text missing", HttpTestURL.statusTypeToString(18, total.getErrorStatusTypeTranslationTable()));

		PerformanceDataRecordBasicFailureMap merged = total.getMergedStatusTypeMap();
		PerformanceDataRecordBasicFailureMapKey[] keys = merged.getKeysSortedByReverseFailureCount();
		assertEquals(3, keys.length);
		// 10/500 and 18 have two failures each, 10/404 one
		assertEquals(10, keys[0].getStatusType());
		assertEquals(500, keys[0].getStatusCode());
		assertEquals(18, keys[1].getStatusType());
		assertEquals(0, keys[1].getStatusCode());
		assertArrayEquals(new long[] { 2000, 4000 }, merged.getFailureTimes(keys[1]));
		assertEquals(404, keys[2].getStatusCode());
	}

	@Test
	public void exceededPageTimesAreExtrapolatedFromSamples() {
		// every 2nd page call is sampled (50 %), the page may take 100 ms
		PerformanceData data = new PerformanceData(1, 1, 1, 60, 0, "HTTP/1.0", 0, 5, 10, 50, 0);
		int[] pageTimes = { 50, 999, 150, 999 }; // only the 1st and 3rd call are sampled
		for (int a = 0; a < pageTimes.length; a++) {
			data.setPageBreak(0, "Page 1", 0, 0, 100);
			data.addPageBreakPerformanceDataTick(0, 1000 * a, pageTimes[a]);
		}
		data.addTotalTimeAndSize(1, 0, 0);
		data.modPassed(1, 10);
		data.modFailed(1, 2);

		SimplePageStatistic statistic = new SimplePageStatistic(data, 0);
		assertEquals(12, statistic.getTotaPageCalls());
		assertEquals(5, statistic.getTotalResponseTimeExceededPageCalls());
		assertEquals(100.0f * 5 / 12, statistic.getAcceptablePageCallsPercentage(), 0.01f);
	}
}
