package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

// the state of a running load test at one point in time. PerformanceData.addSnapshot() takes one every sampling interval;
// the result diagrams draw their curves from the series of snapshots.
public class PerformanceDataSnapshot {

	private Date snapshotDate = null;
	private int activeThreadCount = -1; // -1: not known
	private int outstandingRequests = 0;
	private long passedLoops = 0;
	private long failedLoops = 0;
	private long totalPassed = 0;
	private long totalFailed = 0;
	private long averageTimeSum = -1; // sum of the average url response times of one loop, -1: none
	private long averagePageBreakDelaySum = -1; // sum of the average page delays of one loop, -1: none
	private long actualSessionTime = -1; // time of the latest loop, -1: none
	private long totalSizeSum = -1; // bytes of all measured url calls, -1: none
	private long failedLoopsDelta = 0; // failed loops since the previous snapshot
	private float webTransactionRate = 0; // passed url calls per second since the previous snapshot
	private float networkThroughput = 0; // kbytes per second since the previous snapshot
	private long totalNetworkEstablishTimeSummary = 0;
	private long totalNetworkEstablishCount = 0;
	private long actualNetworkEstablishTime = -1;
	private long totalKerberosLogins = 0;
	private long totalKerberosTickets = 0;
	private long totalKerberosTicketsExpired = 0;
	private long actualKerberosLoginTime = -1;
	private long actualKerberosTicketAcquireTime = -1;

	// an empty object, to be filled by readObject()
	public PerformanceDataSnapshot() {
	}

	// takes the current state of a running test. The last* fields of performanceData still hold the values of the previous snapshot.
	public PerformanceDataSnapshot(PerformanceData performanceData) {
		long now = System.currentTimeMillis();
		snapshotDate = new Date(now);
		Object[] threadStepObjects = performanceData.getThreadStepObjects();
		if (threadStepObjects != null) {
			activeThreadCount = 0;
			for (int a = 0; a < threadStepObjects.length; a++)
				if (threadStepObjects[a] != null)
					activeThreadCount++;
		}
		outstandingRequests = performanceData.getCurrentOutstandingRequests();
		passedLoops = performanceData.getPassedLoops();
		failedLoops = performanceData.getFailedLoops();
		totalPassed = performanceData.getTotalPassed();
		totalFailed = performanceData.getTotalFailed();
		averageTimeSum = performanceData.getUrlResponseTimeSum();
		averagePageBreakDelaySum = performanceData.getPageBreakDelaySum();
		actualSessionTime = performanceData.getLastValidSessionTime();
		totalSizeSum = performanceData.getTotalSize();
		failedLoopsDelta = failedLoops - performanceData.lastFailedLoops;
		// the rates refer to the time since the previous snapshot, or since the test start for the first one
		long since = performanceData.lastSnapshotTime;
		if (since == -1)
			since = performanceData.getStartDate();
		if (since > 0 && now > since) {
			webTransactionRate = (performanceData.getPassedUrlCalls() - performanceData.lastPassedUrlCalls) * 1000.0F / (now - since);
			networkThroughput = (float) (performanceData.getTotalExchangedBytes() - performanceData.lastTotalExchangedBytes) / (now - since);
		}
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		if (records != null)
			for (int a = 0; a < records.length; a++)
				if (records[a].isValidPerformanceData() && records[a].getTotalNetworkEstablishTimeSum() >= 0) {
					totalNetworkEstablishTimeSummary += records[a].getTotalNetworkEstablishTimeSum();
					totalNetworkEstablishCount += records[a].getTotalNetworkEstablishCount();
				}
		actualNetworkEstablishTime = performanceData.getLatestNetworkEstablishTime();
		PerformanceDataKerberosStatistic kerberosStatistic = performanceData.getKerberosStatistic();
		totalKerberosLogins = kerberosStatistic.getTotalLogins();
		totalKerberosTickets = kerberosStatistic.getTotalTickets();
		totalKerberosTicketsExpired = kerberosStatistic.getTotalTicketsExpired();
		actualKerberosLoginTime = kerberosStatistic.getActualLoginTime();
		actualKerberosTicketAcquireTime = kerberosStatistic.getActualTicketAcquireTime();
	}

	// a snapshot built from merged cluster member curves
	public PerformanceDataSnapshot(Date snapshotDate, float activeThreadCount, float outstandingRequests, float passedLoops, float failedLoops, float totalPassed,
			float totalFailed, float averageTimeSum, float averagePageBreakDelaySum, float actualSessionTime, float totalSizeSum, float failedLoopsDelta,
			float webTransactionRate, float networkThroughput, float totalNetworkEstablishTimeSummary, float totalNetworkEstablishCount,
			float actualNetworkEstablishTime, float totalKerberosLogins, float totalKerberosTickets, float totalKerberosTicketsExpired,
			float actualKerberosLoginTime, float actualKerberosTicketAcquireTime) {
		this.snapshotDate = snapshotDate;
		this.activeThreadCount = Math.round(activeThreadCount);
		this.outstandingRequests = Math.round(outstandingRequests);
		this.passedLoops = Math.round(passedLoops);
		this.failedLoops = Math.round(failedLoops);
		this.totalPassed = Math.round(totalPassed);
		this.totalFailed = Math.round(totalFailed);
		this.averageTimeSum = Math.round(averageTimeSum);
		this.averagePageBreakDelaySum = Math.round(averagePageBreakDelaySum);
		this.actualSessionTime = Math.round(actualSessionTime);
		this.totalSizeSum = Math.round((double) totalSizeSum);
		this.failedLoopsDelta = Math.round(failedLoopsDelta);
		this.webTransactionRate = webTransactionRate;
		this.networkThroughput = networkThroughput;
		this.totalNetworkEstablishTimeSummary = Math.round((double) totalNetworkEstablishTimeSummary);
		this.totalNetworkEstablishCount = Math.round(totalNetworkEstablishCount);
		this.actualNetworkEstablishTime = Math.round(actualNetworkEstablishTime);
		this.totalKerberosLogins = Math.round(totalKerberosLogins);
		this.totalKerberosTickets = Math.round(totalKerberosTickets);
		this.totalKerberosTicketsExpired = Math.round(totalKerberosTicketsExpired);
		this.actualKerberosLoginTime = Math.round(actualKerberosLoginTime);
		this.actualKerberosTicketAcquireTime = Math.round(actualKerberosTicketAcquireTime);
	}

	public Date getSnapshotDate() {
		return snapshotDate;
	}

	public int getActiveThreadCount() {
		return activeThreadCount;
	}

	public int getOutstandingRequests() {
		return outstandingRequests;
	}

	public long getPassedLoops() {
		return passedLoops;
	}

	public long getFailedLoops() {
		return failedLoops;
	}

	public long getFailedLoopsDelta() {
		return failedLoopsDelta;
	}

	public long getTotalPassed() {
		return totalPassed;
	}

	public long getTotalFailed() {
		return totalFailed;
	}

	public long getAverageTimeSum() {
		return averageTimeSum;
	}

	public long getAveragePageBreakDelaySum() {
		return averagePageBreakDelaySum;
	}

	// average time of one loop: url response times plus page delays, or -1 if no url was measured yet
	public long getAverageSessionTime() {
		if (averageTimeSum < 0)
			return -1;
		if (averagePageBreakDelaySum > 0)
			return averageTimeSum + averagePageBreakDelaySum;
		return averageTimeSum;
	}

	public long getActualSessionTime() {
		return actualSessionTime;
	}

	public long getTotalSizeSum() {
		return totalSizeSum;
	}

	public float getWebTransactionRate() {
		return webTransactionRate;
	}

	public float getNetworkThroughput() {
		return networkThroughput;
	}

	public long getTotalNetworkEstablishTimeSummary() {
		return totalNetworkEstablishTimeSummary;
	}

	public long getTotalNetworkEstablishCount() {
		return totalNetworkEstablishCount;
	}

	// average network connect time up to this snapshot, or -1 if no connection was measured
	public long getAverageNetworkEstablishTime() {
		if (totalNetworkEstablishCount <= 0 || totalNetworkEstablishTimeSummary < 0)
			return -1;
		return Math.round((double) totalNetworkEstablishTimeSummary / totalNetworkEstablishCount);
	}

	public long getActualNetworkEstablishTime() {
		return actualNetworkEstablishTime;
	}

	public long getTotalKerberosLogins() {
		return totalKerberosLogins;
	}

	public long getTotalKerberosTickets() {
		return totalKerberosTickets;
	}

	public long getTotalKerberosTicketsExpired() {
		return totalKerberosTicketsExpired;
	}

	public long getActualKerberosLoginTime() {
		return actualKerberosLoginTime;
	}

	public long getActualKerberosTicketAcquireTime() {
		return actualKerberosTicketAcquireTime;
	}

	public void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		if (snapshotDate != null)
			snapshotDate = new Date(snapshotDate.getTime() + timeCorrectionInMilliseconds);
	}

	public void writeObject(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeLong(snapshotDate.getTime());
		dataOutputStream.writeInt(activeThreadCount);
		dataOutputStream.writeInt(outstandingRequests);
		dataOutputStream.writeLong(passedLoops);
		dataOutputStream.writeLong(failedLoops);
		dataOutputStream.writeLong(totalPassed);
		dataOutputStream.writeLong(totalFailed);
		dataOutputStream.writeLong(averageTimeSum);
		dataOutputStream.writeLong(averagePageBreakDelaySum);
		dataOutputStream.writeLong(actualSessionTime);
		dataOutputStream.writeLong(totalSizeSum);
		dataOutputStream.writeLong(failedLoopsDelta);
		dataOutputStream.writeFloat(webTransactionRate);
		dataOutputStream.writeFloat(networkThroughput);
		dataOutputStream.writeLong(totalNetworkEstablishTimeSummary);
		dataOutputStream.writeLong(totalNetworkEstablishCount);
		dataOutputStream.writeLong(actualNetworkEstablishTime);
		dataOutputStream.writeLong(totalKerberosLogins);
		dataOutputStream.writeLong(totalKerberosTickets);
		dataOutputStream.writeLong(totalKerberosTicketsExpired);
		dataOutputStream.writeLong(actualKerberosLoginTime);
		dataOutputStream.writeLong(actualKerberosTicketAcquireTime);
	}

	// the kerberos values are in the stream from V4.4-B on, as in the PerformanceData stream
	public void readObject(DataInputStream dataInputStream, String version) throws IOException {
		snapshotDate = new Date(dataInputStream.readLong());
		activeThreadCount = dataInputStream.readInt();
		outstandingRequests = dataInputStream.readInt();
		passedLoops = dataInputStream.readLong();
		failedLoops = dataInputStream.readLong();
		totalPassed = dataInputStream.readLong();
		totalFailed = dataInputStream.readLong();
		averageTimeSum = dataInputStream.readLong();
		averagePageBreakDelaySum = dataInputStream.readLong();
		actualSessionTime = dataInputStream.readLong();
		totalSizeSum = dataInputStream.readLong();
		failedLoopsDelta = dataInputStream.readLong();
		webTransactionRate = dataInputStream.readFloat();
		networkThroughput = dataInputStream.readFloat();
		totalNetworkEstablishTimeSummary = dataInputStream.readLong();
		totalNetworkEstablishCount = dataInputStream.readLong();
		actualNetworkEstablishTime = dataInputStream.readLong();
		if (version.compareTo("V4.4-B") >= 0) {
			totalKerberosLogins = dataInputStream.readLong();
			totalKerberosTickets = dataInputStream.readLong();
			totalKerberosTicketsExpired = dataInputStream.readLong();
			actualKerberosLoginTime = dataInputStream.readLong();
			actualKerberosTicketAcquireTime = dataInputStream.readLong();
		}
	}
}
