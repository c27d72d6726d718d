package syteto.utils;

/**
 * How many calls of a url passed, failed, or passed but exceeded the maximum acceptable response time of the url. The
 * exceeded count is measured on the sampled response times (data ticks) and extrapolated to all passed calls.
 */
public class SimpleUrlStatistic {

	private long passedCalls;
	private long failedCalls;
	private long responseTimeExceededCalls;

	public SimpleUrlStatistic(PerformanceData performanceData, int urlIndex) {
		PerformanceDataRecord record = performanceData.getPerformanceDataRecord(urlIndex);
		passedCalls = record.getPassedCount();
		failedCalls = record.getFailedCount();
		responseTimeExceededCalls = getExceededCalls(record, passedCalls);
	}

	// the share of the sampled passed calls that took longer than the maximum acceptable response time, applied to passedCalls
	static long getExceededCalls(PerformanceDataRecord record, long passedCalls) {
		long maxTime = record.getMaxAcceptableResponseTime();
		if (maxTime < 0)
			return 0;
		PerformanceDataTick[] ticks = record.getPassedPerformanceDataTicks();
		if (ticks.length == 0)
			return 0;
		int exceeded = 0;
		for (int a = 0; a < ticks.length; a++)
			if (ticks[a].getResponseTime() > maxTime)
				exceeded++;
		return Math.round((double) exceeded * passedCalls / ticks.length);
	}

	public long getPassedCalls() {
		return passedCalls;
	}

	public long getFailedCalls() {
		return failedCalls;
	}

	public long getResponseTimeExceededCalls() {
		return responseTimeExceededCalls;
	}

	public long getTotalCalls() {
		return passedCalls + failedCalls;
	}

	// passed calls within the maximum acceptable response time, in percent of all calls; 0 if there was no call
	public float getAcceptableCallsPercentage() {
		if (getTotalCalls() == 0)
			return 0;
		return 100.0F * (passedCalls - responseTimeExceededCalls) / getTotalCalls();
	}
}
