package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Describes one failure of a url call (an error snapshot): when and in which thread it happened, the error text, the log of
 * the thread at that time, the key of the failed url in the failure url hashtable of its record, and the state of the whole test at
 * that time (how many threads were at each step, and the passed and failed counts and average times of all records).
 * For merged cluster results it also names the exec agent on which the failure happened.
 */
public class PerformanceDataRecordFailureInfo {

	private Date failureDate = null;
	private String failureThreadName = null;
	private String errorText = null;
	private String urlHashKey = null;
	private LogVector logVector = null;
	private int[] threadStepCounts = null; // threads per record index, null if not known
	private int noStepCount = -1; // threads at no valid record index, -1 if not known
	private long[] totalPassed = null; // per record index
	private long[] totalFailed = null;
	private long[] averageTime = null;
	private String execAgentDescription = null;
	private String execAgentIpAddress = null;

	// an empty object, to be filled by readObject()
	public PerformanceDataRecordFailureInfo() {
	}

	// threadStepObjects: the ThreadStepInterface objects of the running threads (null entries for ended threads), or null
	public PerformanceDataRecordFailureInfo(PerformanceDataRecord record, String errorText, String urlHashKey, LogVector logVector, Object[] threadStepObjects) {
		failureDate = new Date();
		failureThreadName = Thread.currentThread().getName();
		this.errorText = errorText;
		this.urlHashKey = urlHashKey;
		// a copy: the thread empties its log when it starts its next loop
		if (logVector != null) {
			this.logVector = new LogVector();
			Vector lines = logVector.getLog();
			for (int a = 0; a < lines.size(); a++)
				this.logVector.log((String) lines.elementAt(a));
		}
		PerformanceDataRecord[] records = record.getPerformanceDataObject().getPerformanceDataRecord();
		if (threadStepObjects != null) {
			threadStepCounts = new int[records.length];
			noStepCount = 0;
			for (int a = 0; a < threadStepObjects.length; a++)
				if (threadStepObjects[a] != null) {
					int step = ((ThreadStepInterface) threadStepObjects[a]).getExecutionStep();
					if (step >= 0 && step < records.length)
						threadStepCounts[step]++;
					else
						noStepCount++;
				}
		}
		totalPassed = new long[records.length];
		totalFailed = new long[records.length];
		averageTime = new long[records.length];
		for (int a = 0; a < records.length; a++) {
			totalPassed[a] = records[a].getPassedCount();
			totalFailed[a] = records[a].getFailedCount();
			averageTime[a] = records[a].getAverageTime();
		}
	}

	// a copy of a cluster member's failure info, with the key of the failed url in the merged record
	public PerformanceDataRecordFailureInfo(PerformanceDataRecordFailureInfo other, String urlHashKey, String execAgentDescription, String execAgentIpAddress) {
		failureDate = other.failureDate;
		failureThreadName = other.failureThreadName;
		errorText = other.errorText;
		this.urlHashKey = urlHashKey;
		logVector = other.logVector;
		threadStepCounts = other.threadStepCounts;
		noStepCount = other.noStepCount;
		totalPassed = other.totalPassed;
		totalFailed = other.totalFailed;
		averageTime = other.averageTime;
		this.execAgentDescription = execAgentDescription;
		this.execAgentIpAddress = execAgentIpAddress;
	}

	public Date getFailureDate() {
		return failureDate;
	}

	public String getFailureThreadName() {
		return failureThreadName;
	}

	public String getErrorText() {
		return errorText;
	}

	public String getUrlHashKey() {
		return urlHashKey;
	}

	public LogVector getLogVector() {
		return logVector;
	}

	public int[] getThreadStepCounts() {
		return threadStepCounts;
	}

	public int getNoStepCount() {
		return noStepCount;
	}

	public long[] getTotalPassed() {
		return totalPassed;
	}

	public long[] getTotalFailed() {
		return totalFailed;
	}

	public long[] getAverageTime() {
		return averageTime;
	}

	public String getExecAgentDescription() {
		return execAgentDescription;
	}

	public String getExecAgentIpAddress() {
		return execAgentIpAddress;
	}

	// estimated memory use in bytes, charged against the error snapshot memory of the test
	public long getApproximateSize() {
		long size = 200;
		if (errorText != null)
			size += errorText.length() * 2;
		if (logVector != null) {
			Vector log = logVector.getLog();
			for (int a = 0; a < log.size(); a++)
				size += ((String) log.elementAt(a)).length() * 2 + 16;
		}
		if (threadStepCounts != null)
			size += threadStepCounts.length * 4;
		if (totalPassed != null)
			size += totalPassed.length * 8 * 3;
		return size;
	}

	public void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		if (failureDate != null)
			failureDate = new Date(failureDate.getTime() + timeCorrectionInMilliseconds);
	}

	@Override
	public String toString() {
		return ZoneTime.dateToShortString(failureDate, false) + " [" + failureThreadName + "] " + errorText;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeLong(failureDate.getTime());
		ObjectTransfer.writeObjectString(dos, failureThreadName);
		ObjectTransfer.writeObjectString(dos, errorText);
		ObjectTransfer.writeObjectString(dos, urlHashKey);
		dos.writeBoolean(logVector != null);
		if (logVector != null)
			ObjectTransfer.writeObjectStringVector(dos, logVector.getLog());
		dos.writeBoolean(threadStepCounts != null);
		if (threadStepCounts != null) {
			dos.writeInt(threadStepCounts.length);
			for (int a = 0; a < threadStepCounts.length; a++)
				dos.writeInt(threadStepCounts[a]);
		}
		dos.writeInt(noStepCount);
		ObjectTransfer.writeObjectLongArray(dos, totalPassed);
		ObjectTransfer.writeObjectLongArray(dos, totalFailed);
		ObjectTransfer.writeObjectLongArray(dos, averageTime);
		ObjectTransfer.writeObjectString(dos, execAgentDescription);
		ObjectTransfer.writeObjectString(dos, execAgentIpAddress);
	}

	public void readObject(DataInputStream dis, String version) throws IOException {
		failureDate = new Date(dis.readLong());
		failureThreadName = ObjectTransfer.readObjectString(dis);
		errorText = ObjectTransfer.readObjectString(dis);
		urlHashKey = ObjectTransfer.readObjectString(dis);
		logVector = null;
		if (dis.readBoolean()) {
			logVector = new LogVector();
			Vector lines = ObjectTransfer.readObjectStringVector(dis);
			for (int a = 0; a < lines.size(); a++)
				logVector.log((String) lines.elementAt(a));
		}
		threadStepCounts = null;
		if (dis.readBoolean()) {
			threadStepCounts = new int[dis.readInt()];
			for (int a = 0; a < threadStepCounts.length; a++)
				threadStepCounts[a] = dis.readInt();
		}
		noStepCount = dis.readInt();
		totalPassed = ObjectTransfer.readObjectLongArray(dis);
		totalFailed = ObjectTransfer.readObjectLongArray(dis);
		averageTime = ObjectTransfer.readObjectLongArray(dis);
		execAgentDescription = ObjectTransfer.readObjectString(dis);
		execAgentIpAddress = ObjectTransfer.readObjectString(dis);
	}
}
