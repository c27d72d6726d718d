package syteto.jobcontroller;

/**
 * One sample of the live performance of a cluster job: the totals over all cluster members at the
 * time the sample was taken. JobPerformanceSet keeps the last samples and computes the rates from
 * consecutive ones. An item made without data (the empty slots of the set) has no valid data and
 * the time stamp 0.
 */
public class JobPerformanceSetItem {

	private long timeStamp = 0;
	private boolean validData = false;
	private long passedUrlCalls = 0;
	private int failedLoops = 0;
	private int failedUrlCallsIgnoreError = 0;
	private int concurrentUsers = 0;
	private int outstandingRequests = 0;
	private boolean nearEndOfTest = false;

	public JobPerformanceSetItem() {
	}

	public JobPerformanceSetItem(long passedUrlCalls, int failedLoops, int failedUrlCallsIgnoreError, int concurrentUsers, int outstandingRequests, boolean nearEndOfTest) {
		this.timeStamp = System.currentTimeMillis();
		this.validData = true;
		this.passedUrlCalls = passedUrlCalls;
		this.failedLoops = failedLoops;
		this.failedUrlCallsIgnoreError = failedUrlCallsIgnoreError;
		this.concurrentUsers = concurrentUsers;
		this.outstandingRequests = outstandingRequests;
		this.nearEndOfTest = nearEndOfTest;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public boolean hasValidData() {
		return validData;
	}

	public long getPassedUrlCalls() {
		return passedUrlCalls;
	}

	public int getFailedLoops() {
		return failedLoops;
	}

	public int getFailedUrlCallsIgnoreError() {
		return failedUrlCallsIgnoreError;
	}

	public int getConcurrentUsers() {
		return concurrentUsers;
	}

	public int getOutstandingRequests() {
		return outstandingRequests;
	}

	public boolean isNearEndOfTest() {
		return nearEndOfTest;
	}
}
