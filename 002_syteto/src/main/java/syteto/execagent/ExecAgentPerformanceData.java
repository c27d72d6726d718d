package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.ErrorStatusTypeTranslationTable;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataKerberosStatistic;
import syteto.utils.PerformanceDataRealTimeComment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The live figures of a running load-test job, as the job's JVM reports them to its exec agent
 * and the exec agent passes them on to the web admin or the job controller. A time stamp of -1
 * marks figures that were not measured at a known time.
 */
public class ExecAgentPerformanceData
{
	private long timeStamp = -1;
	private long testStartDate = 0;
	private long testEndDate = 0;
	private long testDurationMillis = 0;
	private int plannedParallelUsers = 0;
	private int plannedTestDuration = 0;
	private int plannedLoopsPerUser = 0;
	private long finalLoops = 0;
	private int samplingInterval = 0;
	private int percentilePageSamplingRate = 0;
	private int percentileUrlSamplingRate = 0;
	private int activeThreads = 0;
	private int outstandingRequests = 0;
	private boolean nearEndOfTest = false;
	private long passedLoops = 0;
	private long failedLoops = 0;
	private long passedUrlCalls = 0;
	private long failedUrlCallsHandleAsError = 0;
	private long failedUrlCallsIgnoreError = 0;
	private long sessionTime = 0;
	private long actualSessionTime = -1;
	private long userThinkTime = 0;
	private long totalSize = 0;
	private float averageWebTransactionRate = 0f;
	private float totalNetworkThroughput = 0f;
	private long averageNetworkEstablishTime = 0;
	private long actualNetworkEstablishTime = -1;
	private float recycledNetworkConnectionRate = 0f;
	private long kerberosActualLoginTime = -1;
	private long kerberosActualTicketAcquireTime = -1;
	private long kerberosTotalTickets = 0;
	private long kerberosTotalTicketsExpired = 0;
	private int maxErrorSnapshotsPerUrl = 0;
	private long maxErrorSnapshotsMemory = -1;
	private long currentErrorSnapshotMemory = 0;
	private String infoText = "";
	private String executorsAnnotation = "";
	private String testParameterInfoText = "";
	private PerformanceDataRealTimeComment[] realTimeComments = new PerformanceDataRealTimeComment[0];
	private ErrorStatusTypeTranslationTable errorStatusTypeTranslationTable = new ErrorStatusTypeTranslationTable();

	public ExecAgentPerformanceData()
	{
	}

	/**
	 * Takes the figures of the job's PerformanceData at this moment; the values that only the
	 * running job knows come as arguments.
	 */
	public ExecAgentPerformanceData(PerformanceData pd, int activeThreads, long finalLoops, long userThinkTime,
			long actualSessionTime, float averageWebTransactionRate, long passedUrlCalls,
			long failedUrlCallsHandleAsError, long failedUrlCallsIgnoreError, boolean nearEndOfTest)
	{
		timeStamp = System.currentTimeMillis();
		testStartDate = pd.getStartDate();
		testEndDate = pd.getEndDate();
		testDurationMillis = pd.getTestDurationMillis();
		plannedParallelUsers = pd.getParallelUsers();
		plannedTestDuration = pd.getMaxTestDuration();
		plannedLoopsPerUser = pd.getLoopsPerUser();
		this.finalLoops = finalLoops;
		samplingInterval = pd.getSamplingInterval();
		percentilePageSamplingRate = pd.getPercentilePageSamplingRate();
		percentileUrlSamplingRate = pd.getPercentileUrlSamplingRate();
		this.activeThreads = activeThreads;
		outstandingRequests = pd.getCurrentOutstandingRequests();
		this.nearEndOfTest = nearEndOfTest;
		passedLoops = pd.getPassedLoops();
		failedLoops = pd.getFailedLoops();
		this.passedUrlCalls = passedUrlCalls;
		this.failedUrlCallsHandleAsError = failedUrlCallsHandleAsError;
		this.failedUrlCallsIgnoreError = failedUrlCallsIgnoreError;
		sessionTime = pd.getSessionTime();
		this.actualSessionTime = actualSessionTime;
		this.userThinkTime = userThinkTime;
		totalSize = pd.getTotalSize();
		this.averageWebTransactionRate = averageWebTransactionRate;
		totalNetworkThroughput = pd.getTotalNetworkThroughput();
		averageNetworkEstablishTime = pd.getAverageNetworkEstablishTime();
		actualNetworkEstablishTime = pd.getLatestNetworkEstablishTime();
		recycledNetworkConnectionRate = pd.getRecycledNetworkConnectionRate();
		PerformanceDataKerberosStatistic kerberos = pd.getKerberosStatistic();
		if (kerberos != null)
		{
			kerberosActualLoginTime = kerberos.getActualLoginTime();
			kerberosActualTicketAcquireTime = kerberos.getActualTicketAcquireTime();
			kerberosTotalTickets = kerberos.getTotalTickets();
			kerberosTotalTicketsExpired = kerberos.getTotalTicketsExpired();
		}
		maxErrorSnapshotsPerUrl = pd.getMaxErrorSnapshots();
		maxErrorSnapshotsMemory = pd.getMaxErrorSnapshotsMemory();
		currentErrorSnapshotMemory = pd.getCurrentErrorSnapshotMemory();
		infoText = pd.getInfoText();
		executorsAnnotation = pd.getExecutorsAnnotation();
		testParameterInfoText = pd.getTestParameterInfoText();
		realTimeComments = pd.getRealTimeComments();
		if (pd.getErrorStatusTypeTranslationTable() != null)
			errorStatusTypeTranslationTable = pd.getErrorStatusTypeTranslationTable();
	}

	public long getTimeStamp() { return timeStamp; }
	public boolean hasValidTimeStamp() { return timeStamp != -1; }
	public void setInvalidTimeStamp() { timeStamp = -1; }
	public long getTestStartDate() { return testStartDate; }
	public long getTestEndDate() { return testEndDate; }
	public long getTestDurationMillis() { return testDurationMillis; }
	public int getPlannedParallelUsers() { return plannedParallelUsers; }
	public int getPlannedTestDuration() { return plannedTestDuration; }
	public int getPlannedLoopsPerUser() { return plannedLoopsPerUser; }
	public long getFinalLoops() { return finalLoops; }
	public int getSamplingInterval() { return samplingInterval; }
	public int getPercentilePageSamplingRate() { return percentilePageSamplingRate; }
	public int getPercentileUrlSamplingRate() { return percentileUrlSamplingRate; }
	public int getActiveThreads() { return activeThreads; }
	public int getOutstandingRequests() { return outstandingRequests; }
	public boolean isNearEndOfTest() { return nearEndOfTest; }
	public long getPassedLoops() { return passedLoops; }
	public long getFailedLoops() { return failedLoops; }
	public long getPassedUrlCalls() { return passedUrlCalls; }
	public long getFailedUrlCallsHandleAsError() { return failedUrlCallsHandleAsError; }
	public long getFailedUrlCallsIgnoreError() { return failedUrlCallsIgnoreError; }
	public long getSessionTime() { return sessionTime; }
	public long getActualSessionTime() { return actualSessionTime; }
	public long getUserThinkTime() { return userThinkTime; }
	public long getTotalSize() { return totalSize; }
	public float getAverageWebTransactionRate() { return averageWebTransactionRate; }
	public float getTotalNetworkThroughput() { return totalNetworkThroughput; }
	public long getAverageNetworkEstablishTime() { return averageNetworkEstablishTime; }
	public long getActualNetworkEstablishTime() { return actualNetworkEstablishTime; }
	public float getRecycledNetworkConnectionRate() { return recycledNetworkConnectionRate; }
	public long getKerberosActualLoginTime() { return kerberosActualLoginTime; }
	public long getKerberosActualTicketAcquireTime() { return kerberosActualTicketAcquireTime; }
	public long getKerberosTotalTickets() { return kerberosTotalTickets; }
	public long getKerberosTotalTicketsExpired() { return kerberosTotalTicketsExpired; }
	public int getMaxErrorSnapshotsPerUrl() { return maxErrorSnapshotsPerUrl; }
	public long getMaxErrorSnapshotsMemory() { return maxErrorSnapshotsMemory; }
	public long getCurrentErrorSnapshotMemory() { return currentErrorSnapshotMemory; }
	public String getInfoText() { return infoText; }
	public String getExecutorsAnnotation() { return executorsAnnotation; }
	public String getTestParameterInfoText() { return testParameterInfoText; }
	public PerformanceDataRealTimeComment[] getRealTimeComments() { return realTimeComments; }
	public ErrorStatusTypeTranslationTable getErrorStatusTypeTranslationTable() { return errorStatusTypeTranslationTable; }

	/**
	 * Shifts the times of a cluster member by its clock difference to the job controller.
	 */
	public void correctClusterMemberTime(long deltaMillis)
	{
		if (timeStamp != -1)
			timeStamp += deltaMillis;
		if (testStartDate > 0)
			testStartDate += deltaMillis;
		if (testEndDate > 0)
			testEndDate += deltaMillis;
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeLong(timeStamp);
		dos.writeLong(testStartDate);
		dos.writeLong(testEndDate);
		dos.writeLong(testDurationMillis);
		dos.writeInt(plannedParallelUsers);
		dos.writeInt(plannedTestDuration);
		dos.writeInt(plannedLoopsPerUser);
		dos.writeLong(finalLoops);
		dos.writeInt(samplingInterval);
		dos.writeInt(percentilePageSamplingRate);
		dos.writeInt(percentileUrlSamplingRate);
		dos.writeInt(activeThreads);
		dos.writeInt(outstandingRequests);
		dos.writeBoolean(nearEndOfTest);
		dos.writeLong(passedLoops);
		dos.writeLong(failedLoops);
		dos.writeLong(passedUrlCalls);
		dos.writeLong(failedUrlCallsHandleAsError);
		dos.writeLong(failedUrlCallsIgnoreError);
		dos.writeLong(sessionTime);
		dos.writeLong(actualSessionTime);
		dos.writeLong(userThinkTime);
		dos.writeLong(totalSize);
		dos.writeFloat(averageWebTransactionRate);
		dos.writeFloat(totalNetworkThroughput);
		dos.writeLong(averageNetworkEstablishTime);
		dos.writeLong(actualNetworkEstablishTime);
		dos.writeFloat(recycledNetworkConnectionRate);
		dos.writeLong(kerberosActualLoginTime);
		dos.writeLong(kerberosActualTicketAcquireTime);
		dos.writeLong(kerberosTotalTickets);
		dos.writeLong(kerberosTotalTicketsExpired);
		dos.writeInt(maxErrorSnapshotsPerUrl);
		dos.writeLong(maxErrorSnapshotsMemory);
		dos.writeLong(currentErrorSnapshotMemory);
		ObjectTransfer.writeObjectString(dos, infoText);
		ObjectTransfer.writeObjectString(dos, executorsAnnotation);
		ObjectTransfer.writeObjectString(dos, testParameterInfoText);
		dos.writeInt(realTimeComments.length);
		for (int i = 0; i < realTimeComments.length; i++)
			realTimeComments[i].writeObject(dos);
		errorStatusTypeTranslationTable.writeObject(dos);
		dos.flush();
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		timeStamp = dis.readLong();
		testStartDate = dis.readLong();
		testEndDate = dis.readLong();
		testDurationMillis = dis.readLong();
		plannedParallelUsers = dis.readInt();
		plannedTestDuration = dis.readInt();
		plannedLoopsPerUser = dis.readInt();
		finalLoops = dis.readLong();
		samplingInterval = dis.readInt();
		percentilePageSamplingRate = dis.readInt();
		percentileUrlSamplingRate = dis.readInt();
		activeThreads = dis.readInt();
		outstandingRequests = dis.readInt();
		nearEndOfTest = dis.readBoolean();
		passedLoops = dis.readLong();
		failedLoops = dis.readLong();
		passedUrlCalls = dis.readLong();
		failedUrlCallsHandleAsError = dis.readLong();
		failedUrlCallsIgnoreError = dis.readLong();
		sessionTime = dis.readLong();
		actualSessionTime = dis.readLong();
		userThinkTime = dis.readLong();
		totalSize = dis.readLong();
		averageWebTransactionRate = dis.readFloat();
		totalNetworkThroughput = dis.readFloat();
		averageNetworkEstablishTime = dis.readLong();
		actualNetworkEstablishTime = dis.readLong();
		recycledNetworkConnectionRate = dis.readFloat();
		kerberosActualLoginTime = dis.readLong();
		kerberosActualTicketAcquireTime = dis.readLong();
		kerberosTotalTickets = dis.readLong();
		kerberosTotalTicketsExpired = dis.readLong();
		maxErrorSnapshotsPerUrl = dis.readInt();
		maxErrorSnapshotsMemory = dis.readLong();
		currentErrorSnapshotMemory = dis.readLong();
		infoText = ObjectTransfer.readObjectString(dis);
		executorsAnnotation = ObjectTransfer.readObjectString(dis);
		testParameterInfoText = ObjectTransfer.readObjectString(dis);
		realTimeComments = new PerformanceDataRealTimeComment[dis.readInt()];
		for (int i = 0; i < realTimeComments.length; i++)
		{
			realTimeComments[i] = new PerformanceDataRealTimeComment();
			realTimeComments[i].readObject(dis);
		}
		errorStatusTypeTranslationTable = new ErrorStatusTypeTranslationTable();
		errorStatusTypeTranslationTable.readObject(dis);
	}
}
