package syteto.utils;

/**
 * How many calls of a page passed, failed, or passed but exceeded the maximum acceptable response time of the page. A
 * page call passes when all its url calls pass, so the passed page calls are the fewest passed calls of its urls, and
 * every failed url call is a failed page call. The exceeded count is measured on the sampled page times (data ticks) and
 * extrapolated to all passed page calls.
 */
public class SimplePageStatistic {

	private long totalPassedPageCalls = 0;
	private long totalFailedPageCalls = 0;
	private long totalResponseTimeExceededPageCalls = 0;

	// pageBreakIndex: index of the page break record of the page, -1 for a first page without page break record
	public SimplePageStatistic(PerformanceData performanceData, int pageBreakIndex) {
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		long minPassed = -1;
		for (int a = pageBreakIndex + 1; a < records.length && records[a].getDataType() != PerformanceDataRecord.TYPE_PAGE_BREAK; a++) {
			if (records[a].getDataType() != PerformanceDataRecord.TYPE_PERFORMANCE_DATA)
				continue;
			if (minPassed == -1 || records[a].getPassedCount() < minPassed)
				minPassed = records[a].getPassedCount();
			totalFailedPageCalls += records[a].getFailedCount();
		}
		if (minPassed > 0)
			totalPassedPageCalls = minPassed;
		if (pageBreakIndex >= 0)
			totalResponseTimeExceededPageCalls = SimpleUrlStatistic.getExceededCalls(records[pageBreakIndex], totalPassedPageCalls);
	}

	public long getTotalPassedPageCalls() {
		return totalPassedPageCalls;
	}

	public long getTotalFailedPageCalls() {
		return totalFailedPageCalls;
	}

	public long getTotalResponseTimeExceededPageCalls() {
		return totalResponseTimeExceededPageCalls;
	}

	public long getTotaPageCalls() {
		return totalPassedPageCalls + totalFailedPageCalls;
	}

	// passed page calls within the maximum acceptable response time, in percent of all page calls; 0 if there was none
	public float getAcceptablePageCallsPercentage() {
		if (getTotaPageCalls() == 0)
			return 0;
		return 100.0F * (totalPassedPageCalls - totalResponseTimeExceededPageCalls) / getTotaPageCalls();
	}
}
