/*
 * Collects, summarizes, stores and merges the measurements of one load test run. During a run,
 * callers pass a running record index to setPageBreak, setPassed and setFailed; each call updates
 * one PerformanceDataRecord in dataRecord and returns the next index, while the loop counters and
 * addSnapshot track totals over time. The summary getters and dump walk dataRecord, where type 0
 * records separate pages and type 1 records hold URL calls. writeObject and readObject define a
 * compressed binary format whose optional fields depend on the stored version string, and the
 * cluster methods merge several member results into this one.
 */
package syteto.utils;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateCumulativeCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.AggregateMap;
import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

//
// This class holds a test result. This is the most important data object for gathering statistic information of an execution agent.
// This object is tranfered from execution agent to organizer. On the organizer side, this object is stored, evaluated and can
// be written to a file and read from a file.
//

public class PerformanceData {

	/**
	 * Padding source for dumpThreadSteps, which appends the first 20 - length characters of this
	 * string to pad each cell to a 20-character column.
	 */
	private static final String FIXBLANK = "                     ";
	public static final int HTTP_VERSION_10 = 0;
	public static final int HTTP_VERSION_11 = 1;
	/**
	 * Version stamp that writeObject writes first and readObjectPartially replaces; readObject
	 * compares it lexicographically against fixed version strings to decide which optional fields
	 * are present in the stream.
	 */
	private String proxySnifferVersion = new String("V4.6-Z");
	private boolean isClusterDataCollection = false;
	private int clusterJobId = -1;
	private int execAgentJobId = -1;
	/**
	 * The three preview values are filled only by readObjectPartially, from values writeObject
	 * computes at write time, so a reader can show rate, failure rate and duration without loading
	 * the records; -1 means they were not read.
	 */
	private float info_WebTransactionRate = -1; // preview value, received with prxversion V4.0-A and later
	private float info_SessionFailureRate = -1; // preview value, received with prxversion V4.0-A and later
	private long info_TestDurationSeconds = -1; // preview value, received with prxversion V4.0-A and later
	private String executorsAnnotation = null; // received with old prxversion V3.7-D and later
	private Vector realTimeCommentVector = new Vector(); // received with old prxversion V4.0-X and later
	private String infoText = null;
	private PrintStream dumpStream = null;
	private String dumpPreString = null;
	private int maxPageBreaks = 0;
	private int maxUrlCalls = 0;
	/**
	 * One record per step of the test sequence, sized maxPageBreaks + maxUrlCalls; the index
	 * passed to setPageBreak, setPassed and setFailed selects the record. It stays null until a
	 * sized constructor, readObject or the first cluster merge creates it.
	 */
	private PerformanceDataRecord[] dataRecord = null;
	/**
	 * Digit count of maxPageBreaks + maxUrlCalls, used by formatIndex to right-align record
	 * indexes in the dump; for 125 records it is 3.
	 */
	private int maxIndexStringLength = 0;
	private int parallelUsers = 0;
	private int maxTestDuration = 0;
	private int loopsPerUser = 0;
	private int httpProtocolVersion = HTTP_VERSION_10;
	private long startupDelay = 0;
	private int requestTimeout = 0;
	private int samplingInterval = -1;
	private Vector userInputFieldNameVector = new Vector();
	private Vector userInputFieldValueVector = new Vector();
	private int percentilePageSamplingRate = 0;
	private int percentileUrlSamplingRate = 0;
	private int percentileUrlSamplingRateAddOption = 0;
	private String loadSourceHostname = null;
	private String loadSourceIpAddress = null;
	private String loadSourceOsName = null;
	private String loadSourceOsVersion = null;
	private boolean nextProxyActive = false;
	private String nextProxyHttpHost = null;
	private String nextProxyHttpsHost = null;
	private int nextProxyHttpPort = -1;
	private int nextProxyHttpsPort = -1;
	private Vector testDescription = new Vector();
	private String resultFileName = null;
	/**
	 * Epoch milliseconds, -1 while unset; getTestDurationMillis, the dump, the sort by start date
	 * and cluster merging all treat -1 as absent.
	 */
	private volatile long startDate = -1;
	private volatile long endDate = -1;
	/**
	 * Increments of these counters happen inside synchronized(this) blocks; volatile lets getters
	 * and addSnapshot read the latest values without taking the lock.
	 */
	private volatile long passedUrlCalls = 0;
	private volatile long totalExchangedBytes = 0;
	private volatile long passedLoops = 0;
	private volatile long failedLoops = 0;
	/**
	 * Summed from HttpSocketPool and SSL cache statistics in the add methods below, and used for
	 * the recycled-connection rate and the SSL cache efficiency.
	 */
	private int socketPoolCreateCount = 0; // new socket connection count
	private int socketPoolReuseCount = 0; // socket connection reused count
	private int sslCacheCreateCount = 0; // new SSL session keys count
	private int sslCacheReuseCount = 0; // SSL session keys reused count
	private PerformanceDataKerberosStatistic kerberosStatistic = new PerformanceDataKerberosStatistic();
	/**
	 * Objects cast to ThreadStepInterface by dumpThreadSteps to count which record each thread is
	 * on; setFailed also hands the array to the failing record. Null entries are skipped.
	 */
	private Object[] threadStepObjects = null;
	private Vector performanceSnapshotVector = new Vector();
	private Vector osDataCollectionVector = new Vector();
	private DataCollectionSet dataCollectionSet = new DataCollectionSet();
	private ErrorStatusTypeTranslationTable errorStatusTypeTranslationTable = new ErrorStatusTypeTranslationTable();
	/**
	 * The three cluster arrays run in parallel, one entry per member in the order
	 * addClusterMemberPerformanceData was called; they are non-null only on a merged result.
	 */
	private String[] clusterMemberExecAgentDescriptions = null;
	private String[] clusterMemberResultFilenames = null;
	private PerformanceData[] clusterMemberPerformanceData = null;
	/**
	 * Baseline values from the latest addSnapshot call; resetSnapshots sets them back to -1 and 0,
	 * the same values a new object starts with.
	 */
	volatile long lastSnapshotTime = -1;
	volatile long lastPassedUrlCalls = 0;
	volatile long lastFailedLoops = 0;
	volatile long lastTotalExchangedBytes = 0;
	/**
	 * Read by getCurrentOutstandingRequests, which narrows the long to int; the snapshot averages
	 * come from the snapshots, not from this counter.
	 */
	AtomicLong outstandingRequests = new AtomicLong(0);
	/**
	 * A maxErrorSnapshotMemory of -1 means unlimited; hasMoreErrorSnapshotMemory and
	 * increaseMaxErrorSnapshotsMemory both test for that value first.
	 */
	private volatile int maxErrorSnapshotsPerUrl = 0; // max error snapshots per url
	private volatile long maxErrorSnapshotMemory = -1; // max total error snapshot memory
	/**
	 * Grows only through addToErrorSnapshotMemory; no method in this class lowers it.
	 */
	private volatile long currentErrorSnapshotMemory = 0; // current total error snapshot memory

	// an empty object, to be filled by readObject()
	public PerformanceData() {
		// dataRecord stays null here until readObject or addClusterMemberPerformanceData creates
		// it, so record-based getters need one of those calls first.
		return;
	}

	// creates a new object for a test run
	public PerformanceData(int maxPageBreaks, int maxUrlCalls, int parallelUsers, int maxTestDuration, int loopsPerUser, String httpProtocolVersion, long startupDelay,
			int requestTimeout, int samplingInterval, int percentilePageSamplingRate, int percentileUrlSamplingRate, int percentileUrlSamplingRateAddOption) {
		this.maxPageBreaks = maxPageBreaks;
		this.maxUrlCalls = maxUrlCalls;
		this.percentilePageSamplingRate = percentilePageSamplingRate;
		this.percentileUrlSamplingRate = percentileUrlSamplingRate;
		this.percentileUrlSamplingRateAddOption = percentileUrlSamplingRateAddOption;
		// Each record receives its own index and a back reference to this object; every index
		// passed to the record methods must stay below maxPageBreaks + maxUrlCalls.
		dataRecord = new PerformanceDataRecord[maxPageBreaks + maxUrlCalls];
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			dataRecord[a] = new PerformanceDataRecord(a, this);
		// Example: 5 page breaks and 120 URL calls give "125", so the length is 3 and
		// formatIndex(7) yields "  7".
		maxIndexStringLength = new String("" + (maxPageBreaks + maxUrlCalls)).length();
		this.parallelUsers = parallelUsers;
		this.maxTestDuration = maxTestDuration;
		this.loopsPerUser = loopsPerUser;
		// Any string ending in "1.1", such as "HTTP/1.1", selects version 1.1; every other string
		// falls back to 1.0. The argument must not be null.
		if (httpProtocolVersion.endsWith("1.1"))
			this.httpProtocolVersion = HTTP_VERSION_11;
		else
			this.httpProtocolVersion = HTTP_VERSION_10;
		this.startupDelay = startupDelay;
		this.requestTimeout = requestTimeout;
		this.samplingInterval = samplingInterval;
		// Lookup failures are swallowed, leaving the host name or address null, which the getters
		// and writeObject then pass on as null.
		try {
			loadSourceHostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
		}
		// Only the first dot-separated label is kept, so "loadhost.lab.local" becomes "loadhost";
		// blank or null names are left as they are.
		if (loadSourceHostname != null && loadSourceHostname.trim().length() > 0)
			loadSourceHostname = new StringTokenizer(loadSourceHostname.trim(), ".").nextToken();
		try {
			loadSourceIpAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}
		loadSourceOsName = System.getProperty("os.name");
		loadSourceOsVersion = System.getProperty("os.version");
	}

	// creates a new object for a test run
	public PerformanceData(int maxPageBreaks, int maxUrlCalls, int parallelUsers, int maxTestDuration, int loopsPerUser, String httpProtocolVersion, long startupDelay,
			int requestTimeout, int samplingInterval, int percentilePageSamplingRate, int percentileUrlSamplingRate) {
		// Same as the full constructor with the extended URL sampling option set to 0.
		this(maxPageBreaks, maxUrlCalls, parallelUsers, maxTestDuration, loopsPerUser, httpProtocolVersion, startupDelay, requestTimeout, samplingInterval,
				percentilePageSamplingRate, percentileUrlSamplingRate, 0);
		return;
	}

	// creates a new object for a test run
	public PerformanceData(int maxPageBreaks, int maxUrlCalls, int parallelUsers, int maxTestDuration, int loopsPerUser, String httpProtocolVersion, long startupDelay,
			int requestTimeout, int samplingInterval) {
		// Same as the full constructor with all three percentile sampling settings set to 0.
		this(maxPageBreaks, maxUrlCalls, parallelUsers, maxTestDuration, loopsPerUser, httpProtocolVersion, startupDelay, requestTimeout, samplingInterval, 0, 0, 0);
	}

	// tracks objects currently executing a test step
	public void setThreadStepObjects(Object[] threadStepObjects) {
		// Stores the caller's array reference itself, so later changes to its elements show up in
		// dumpThreadSteps and in later setFailed calls.
		this.threadStepObjects = threadStepObjects;
	}

	Object[] getThreadStepObjects() {
		return threadStepObjects;
	}

	// set maximum of error snapshots per url
	public void setMaxErrorSnapshots(int maxErrorSnapshotsPerUrl) {
		this.maxErrorSnapshotsPerUrl = maxErrorSnapshotsPerUrl;
	}

	// get maximum of error snapshots per url
	public int getMaxErrorSnapshots() {
		return maxErrorSnapshotsPerUrl;
	}

	// set maximum of memory consumed by all error snapshots
	public void setMaxErrorSnapshotsMemory(long maxErrorSnapshotMemory) {
		// The cap is 512 * 1024 * 1024 = 536,870,912 bytes; larger requests are clamped, smaller
		// ones, including -1 for unlimited, are stored as given.
		if (maxErrorSnapshotMemory > 512 * 1024 * 1024) { // limit maximum
			this.maxErrorSnapshotMemory = 512 * 1024 * 1024;
			return;
		}
		this.maxErrorSnapshotMemory = maxErrorSnapshotMemory;
	}

	// add to the maximum error snapshot memory, unless it is unlimited or already at the limit
	public void increaseMaxErrorSnapshotsMemory(long errorSnapshotInitSize) {
		// Unlimited stays unlimited. The cap is checked before the addition, so growth stops only
		// once the limit already stands at or above 512 MiB.
		if (maxErrorSnapshotMemory == -1)
			return;
		if (maxErrorSnapshotMemory >= 512 * 1024 * 1024) // limit maximum
			return;
		maxErrorSnapshotMemory += errorSnapshotInitSize;
	}

	// get maximum error snapshots memory
	public long getMaxErrorSnapshotsMemory() {
		return maxErrorSnapshotMemory;
	}

	// get error snapshot memory already consumed by incoming error snapshots
	public long getCurrentErrorSnapshotMemory() {
		return currentErrorSnapshotMemory;
	}

	// checks if currently more error snapshot memory can be allocated
	boolean hasMoreErrorSnapshotMemory(int snapshotType) {
		// no max error snapshot memory limit configured?
		if (maxErrorSnapshotMemory == -1)
			return true;
		// type 2 may use the full memory, all other types only half of it
		if (snapshotType == 2) {
			// Example with a limit of 1000: type 2 is allowed while current memory is below 1000,
			// so 999 passes and 1000 does not.
			if (currentErrorSnapshotMemory < maxErrorSnapshotMemory)
				return true;
		} else {
			// Doubling current memory stops other types at half the limit: with a limit of 1000,
			// current 499 passes (998 < 1000) but 500 does not.
			if (currentErrorSnapshotMemory * 2 < maxErrorSnapshotMemory)
				return true;
		}
		return false;
	}

	// add current expected error summary size to currentErrorSnapshotMemory
	void addToErrorSnapshotMemory(long maxExpectedErrorSnapshotMemory) {
		// The lock makes the read-add-write of the volatile field atomic; volatile alone would let
		// two concurrent additions lose one of them.
		synchronized (this) {
			currentErrorSnapshotMemory += maxExpectedErrorSnapshotMemory;
		}
	}

	public void setProxyInfo(String nextProxyHttpHost, int nextProxyHttpPort, String nextProxyHttpsHost, int nextProxyHttpsPort) {
		// Any call marks the proxy active, even with null hosts; a host is copied only when
		// non-null, so a null argument keeps the previous host while both ports are always
		// replaced.
		nextProxyActive = true;
		if (nextProxyHttpHost != null)
			this.nextProxyHttpHost = new String(nextProxyHttpHost);
		if (nextProxyHttpsHost != null)
			this.nextProxyHttpsHost = new String(nextProxyHttpsHost);
		this.nextProxyHttpPort = nextProxyHttpPort;
		this.nextProxyHttpsPort = nextProxyHttpsPort;
	}

	public void setClusterJobId(int jobId) {
		clusterJobId = jobId;
	}

	public int getClusterJobId() {
		return clusterJobId;
	}

	public boolean isClusterDataCollection() {
		return isClusterDataCollection;
	}

	public void setExecAgentJobId(int jobId) {
		execAgentJobId = jobId;
	}

	public int getExecAgentJobId() {
		return execAgentJobId;
	}

	public float getPreviewWebTransactionRate() {
		return info_WebTransactionRate;
	}

	public float getPreviewSessionFailureRate() {
		return info_SessionFailureRate;
	}

	public long getPreviewTestDurationSeconds() {
		return info_TestDurationSeconds;
	}

	// track a record of a snapshot of current object status
	public void addSnapshot() {
		// The last* baselines are set after the snapshot object is built, so while it is built
		// they still hold the values from the previous addSnapshot call.
		performanceSnapshotVector.addElement(new PerformanceDataSnapshot(this));
		lastSnapshotTime = System.currentTimeMillis();
		lastPassedUrlCalls = passedUrlCalls;
		lastFailedLoops = failedLoops;
		lastTotalExchangedBytes = totalExchangedBytes;
		return;
	}

	// shifts the time of the last snapshot into the future
	public void setSnapshotsTimeshift(int snapshotTimeShiftSeconds) {
		// Zero or negative shifts are ignored; a positive shift needs at least one prior
		// addSnapshot, otherwise the method throws instead of shifting the -1 sentinel. A shift of
		// 5 seconds adds 5000 ms.
		if (snapshotTimeShiftSeconds <= 0)
			return; // no need to shift
		if (lastSnapshotTime == -1)
			throw new RuntimeException("*** internal error: setSnapshotsTimeshift() called before first call of addSnapshot() ***");
		// shift last snapshot time into future to match snapshot time
		lastSnapshotTime += snapshotTimeShiftSeconds * 1000L;
		return;
	}

	// return all tracked snapshots as an array
	public PerformanceDataSnapshot[] getSnapshots() {
		// Builds a new array on every call, so callers can keep it while later snapshots are added
		// to the vector.
		PerformanceDataSnapshot[] performanceSnapshot = new PerformanceDataSnapshot[performanceSnapshotVector.size()];
		for (int a = 0; a < performanceSnapshotVector.size(); a++)
			performanceSnapshot[a] = (PerformanceDataSnapshot) performanceSnapshotVector.elementAt(a);
		return performanceSnapshot;
	}

	public long getLastSnapshotTime() {
		return lastSnapshotTime;
	}

	public void resetSnapshots() {
		// Replaces the vector instead of clearing it, so arrays returned earlier by getSnapshots
		// keep their entries.
		performanceSnapshotVector = new Vector();
		lastSnapshotTime = -1;
		lastPassedUrlCalls = 0;
		lastFailedLoops = 0;
		lastTotalExchangedBytes = 0;
	}

	protected void addOsDataCollection(OsDataCollection osDataCollection) {
		osDataCollectionVector.addElement(osDataCollection);
	}

	public OsDataCollection[] getOsDataCollections() {
		OsDataCollection[] osDataCollection = new OsDataCollection[osDataCollectionVector.size()];
		for (int a = 0; a < osDataCollectionVector.size(); a++)
			osDataCollection[a] = (OsDataCollection) osDataCollectionVector.elementAt(a);
		return osDataCollection;
	}

	public int addDataCollectionSequence(DataCollectionSequence dataCollectionSequence) {
		return dataCollectionSet.addDataCollectionSequence(dataCollectionSequence);
	}

	public DataCollectionSet getDataCollectionSet() {
		return dataCollectionSet;
	}

	// set an error text for a numeric http status type code. if a key already exists in the translation table, the text is overwritten
	public void setErrorStatusTypeTranslation(int errorStatusType, String translation) {
		// ErrorStatusTypeTranslationTable.put returns false when nothing changed; only a real
		// change is pushed to each record's failure map, keeping the records' texts in line with
		// the table. dataRecord must exist.
		if (errorStatusTypeTranslationTable.put(errorStatusType, translation) == false)
			return; // no changes? do nothing.
		for (int a = 0; a < dataRecord.length; a++)
			dataRecord[a].getBasicFailureMap().setErrorStatusTypeTranslation(errorStatusType, translation);
		return;
	}

	// remove a codeStatus text translation. if no text translation exists, the original code status text is used.
	public void removeErrorStatusTypeTranslation(int errorStatusType) {
		// Mirrors setErrorStatusTypeTranslation: an unchanged table does nothing, otherwise every
		// record drops the translation for this type.
		if (errorStatusTypeTranslationTable.remove(errorStatusType) == false)
			return; // no changes? do nothing.
		for (int a = 0; a < dataRecord.length; a++)
			dataRecord[a].getBasicFailureMap().removeErrorStatusTypeTranslation(errorStatusType);
		return;
	}

	public ErrorStatusTypeTranslationTable getErrorStatusTypeTranslationTable() {
		return errorStatusTypeTranslationTable;
	}

	int getMaxPageBreaks() {
		return maxPageBreaks;
	}

	int getMaxUrlCalls() {
		return maxUrlCalls;
	}

	public int getParallelUsers() {
		return parallelUsers;
	}

	public int getMaxTestDuration() {
		return maxTestDuration;
	}

	public int getLoopsPerUser() {
		return loopsPerUser;
	}

	public int getHttpProtocolVersion() {
		return httpProtocolVersion;
	}

	public static String httpProtocolVersionToString(int httpProtocolVersion) {
		// Example: 1 gives "1.1", 0 gives "1.0", and 7 gives a bracketed message that includes the
		// invalid value 7.
		switch (httpProtocolVersion) {
			case HTTP_VERSION_10:
				return "1.0";
			case HTTP_VERSION_11:
				return "1.1";
			default:
				return "[no valid http protocol version. value = " + httpProtocolVersion + "]";
		}
	}

	public long getStartupDelay() {
		return startupDelay;
	}

	public int getRequestTimeout() {
		return requestTimeout;
	}

	public int getSamplingInterval() {
		return samplingInterval;
	}

	public int getPercentilePageSamplingRate() {
		return percentilePageSamplingRate;
	}

	public int getPercentileUrlSamplingRate() {
		return percentileUrlSamplingRate;
	}

	public int getPercentileUrlSamplingRateAddOption() {
		return percentileUrlSamplingRateAddOption;
	}

	public String getLoadSourceHostname() {
		return loadSourceHostname;
	}

	public String getLoadSourceIpAddress() {
		return loadSourceIpAddress;
	}

	public String getLoadSourceOsName() {
		return loadSourceOsName;
	}

	public String getLoadSourceOsVersion() {
		return loadSourceOsVersion;
	}

	public String[] getTargetHosts() {
		// The Hashtable keys remove duplicate hosts; the returned order follows the key set, not
		// the order of the records.
		Hashtable targetList = new Hashtable();
		for (int a = 0; a < dataRecord.length; a++)
			if (dataRecord[a].getDataType() == 1) {
				String urlName = dataRecord[a].getInfoText();
				if (urlName == null)
					continue;
				StringTokenizer parseInfoText = new StringTokenizer(urlName, " ");
				if (parseInfoText.countTokens() < 2)
					continue;
				// first token is http-method
				parseInfoText.nextToken();
				// second token is url
				ParseUrl parseUrl = new ParseUrl(parseInfoText.nextToken());
				if (parseUrl.isValid() == false)
					continue;
				String targetHost = parseUrl.getHost();
				// When ParseUrl reports a port other than -1 it is appended, so "host" and
				// "host:8080" count as different targets.
				if (targetHost != null && parseUrl.getPort() != -1)
					targetHost = targetHost + ":" + parseUrl.getPort();
				if (targetHost != null)
					targetList.put(targetHost, new Integer(0));
			}
		Object[] targetHosts = targetList.keySet().toArray();
		String[] targetHostsArray = new String[targetHosts.length];
		for (int a = 0; a < targetHosts.length; a++)
			targetHostsArray[a] = (String) targetHosts[a];
		return targetHostsArray;
	}

	public void addTestDescription(String testDescription) {
		// Null descriptions are ignored; each call appends one line, which dump prints only in a
		// final dump.
		if (testDescription == null)
			return;
		this.testDescription.addElement(new String(testDescription));
	}

	public String[] getTestDescription() {
		if (this.testDescription == null)
			return null;
		String[] td = new String[testDescription.size()];
		for (int a = 0; a < testDescription.size(); a++)
			td[a] = (String) testDescription.elementAt(a);
		return td;
	}

	public void addUserInputField(String userInputFieldName, String userInputFieldValue) {
		// Nulls become empty strings so the name and value vectors always grow together and entry
		// i of the names matches entry i of the values.
		String fieldName = "";
		if (userInputFieldName != null)
			fieldName = new String(userInputFieldName);
		String fieldValue = "";
		if (userInputFieldValue != null)
			fieldValue = new String(userInputFieldValue);
		userInputFieldNameVector.addElement(fieldName);
		userInputFieldValueVector.addElement(fieldValue);
	}

	public String[] getUserInputFieldNames() {
		String[] fieldNames = new String[userInputFieldNameVector.size()];
		for (int a = 0; a < userInputFieldNameVector.size(); a++)
			fieldNames[a] = (String) userInputFieldNameVector.elementAt(a);
		return fieldNames;
	}

	public String[] getUserInputFieldValues() {
		String[] fieldValues = new String[userInputFieldValueVector.size()];
		for (int a = 0; a < userInputFieldValueVector.size(); a++)
			fieldValues[a] = (String) userInputFieldValueVector.elementAt(a);
		return fieldValues;
	}

	public void setResultFileName(String resultFileName) {
		// A null name is ignored and keeps the previous value; the dump prints "no result file"
		// while it is null.
		if (resultFileName == null)
			return;
		this.resultFileName = new String(resultFileName);
	}

	public String getResultFileName() {
		return resultFileName;
	}

	public void setStartDate() {
		startDate = System.currentTimeMillis();
	}

	public long getStartDate() {
		return startDate;
	}

	public void setEndDate() {
		endDate = System.currentTimeMillis();
	}

	public long getEndDate() {
		return endDate;
	}

	public long getTestDurationMillis() {
		// Either end unset gives -1; otherwise the difference, e.g. start 10,000 and end 70,000
		// give 60,000 ms.
		if (startDate == -1 || endDate == -1)
			return -1;
		return endDate - startDate;
	}

	public int setPageBreak(int index, String infoText, long delay) {
		// Records the page break, then sleeps the full delay on the calling thread; an interrupt
		// only ends the sleep early and is not rethrown. Returns index + 1, the record the caller
		// uses next.
		dataRecord[index].setInfoText(infoText);
		dataRecord[index].addPageBreak(delay);
		try {
			Thread.currentThread().sleep(delay);
		} catch (InterruptedException e) {
		}
		index++;
		return index;
	}

	public int setPageBreak(int index, String infoText, long delay, int delayRandomPercentage) {
		// Delegates with maxDelay -1 and no screenshot.
		return setPageBreak(index, infoText, delay, delayRandomPercentage, -1, null);
	}

	public int setPageBreak(int index, String infoText, long delay, int delayRandomPercentage, long maxDelay) {
		return setPageBreak(index, infoText, delay, delayRandomPercentage, maxDelay, null);
	}

	int setPageBreak(int index, String infoText, long delay, int delayRandomPercentage, long maxDelay, ScreenshotImage screenshotImage) {
		// The record is updated before the sleep, so the page break is counted even if the thread
		// is interrupted during the delay.
		dataRecord[index].setInfoText(infoText);
		dataRecord[index].setMaxAcceptableResponseTime(maxDelay);
		dataRecord[index].addPageBreak(delay);
		// Only the first screenshot of a page is kept; later ones for the same record are dropped.
		if (screenshotImage != null)
			if (dataRecord[index].hasScreenshotImage() == false) // store only the first screenshot of a page call
				dataRecord[index].setScreenshotImage(screenshotImage);
		// Percentages outside 1..100 fall back to the fixed delay; the recorded delay is always
		// the unrandomized value.
		if (delayRandomPercentage > 0 && delayRandomPercentage <= 100) {
			float base = delay * ((float) delayRandomPercentage / 100);
			// The sleep is spread evenly around the delay: delay 1000 with 20 % gives base 200 and
			// a sleep between 800 and 1200 ms.
			float randomizedDelay = (delay - base) + ((float) Math.random() * base * 2);
			try {
				Thread.currentThread().sleep((long) randomizedDelay);
			} catch (InterruptedException e) {
			}
		} else {
			try {
				Thread.currentThread().sleep(delay);
			} catch (InterruptedException e) {
			}
		}
		index++;
		return index;
	}

	void addPageBreakPerformanceDataTick(int index, long tickTime, int tickValue) {
		dataRecord[index].addPageBreakPerformanceDataTick(tickTime, tickValue);
		return;
	}

	// count successful complete web page loops
	public void addPassedLoop() {
		// The end date moves with every finished loop, so the duration reaches the latest loop;
		// only the counter update is locked, the date write is not.
		synchronized (this) {
			passedLoops++;
		}
		setEndDate();
	}

	// count failed web page loops
	public void addFailedLoop() {
		synchronized (this) {
			failedLoops++;
		}
		setEndDate();
	}

	// add socket statistics to total test result
	public void addSocktPoolStatistic(HttpSocketPool socketPool) {
		// Both sums are taken under the same lock as the loop counters, so totals from concurrent
		// users are not lost.
		synchronized (this) {
			socketPoolCreateCount += socketPool.getCreateCount();
			socketPoolReuseCount += socketPool.getReuseCount();
		}
	}

	// add ssl session cache statistics to total test result
	public void addSSLCacheStatistic(SSLSessionCacheStatistic sslCacheStatistic) {
		synchronized (this) {
			sslCacheCreateCount += sslCacheStatistic.getNewSSLSessionCount();
			sslCacheReuseCount += sslCacheStatistic.getReusedSSLSessionCount();
		}
	}

	// store performance data of a successful executed url call
	public int setPassed(int index, HttpTestURL httpTestUrl) throws IOException {
		// The passed URL counter and exchanged bytes are updated together under the lock before
		// the record and Kerberos statistic are updated.
		synchronized (this) {
			passedUrlCalls++;
			totalExchangedBytes += httpTestUrl.getTotalSize();
		}
		kerberosStatistic.addKerbeosPerformance(httpTestUrl.getKerberosLoginTime(), httpTestUrl.getKerberosTicketAcquireTime(), httpTestUrl.kerberosTicketReAuthenticationRequired());
		dataRecord[index].addPassed(httpTestUrl);
		index++;
		// Until the first loop has ended, each URL call also moves the end date, so a run without
		// a finished loop still gets a duration; afterwards only loop ends move it.
		if (passedLoops == 0 && failedLoops == 0)
			setEndDate();
		return index;
	}

	void modPassed(int index, int rateFactor) {
		dataRecord[index].modPassed(rateFactor);
		return;
	}

	void addTotalTimeAndSize(int index, long addTime, long addSize) {
		dataRecord[index].addTotalTimeAndSize(addTime, addSize);
		return;
	}

	public int setFailed(int index, String failureReason, HttpTestURL httpTestUrl, LogVector vector) throws IOException {
		// Uses 20 as the error status type.
		return setFailed(index, 20, failureReason, httpTestUrl, vector);
	}

	public int setFailed(int index, int errorStatusType, String failureReason, HttpTestURL httpTestUrl, LogVector vector) throws IOException {
		// A URL still carrying status type 1 takes the given error type; any other status type it
		// already has is kept.
		if (httpTestUrl.getStatusType() == 1)
			httpTestUrl.setStatusType(errorStatusType);
		// The current thread step objects travel with the failure, so the record can store them
		// together with the failure reason and log.
		dataRecord[index].addFailed(errorStatusType, failureReason, httpTestUrl, vector, threadStepObjects);
		index++;
		if (passedLoops == 0 && failedLoops == 0)
			setEndDate();
		return index;
	}

	void modFailed(int index, int rateFactor) {
		dataRecord[index].modFailed(rateFactor);
		return;
	}

	public void setInfoText(String infoText) {
		// Null is ignored, keeping the previous text; getInfoText turns an unset text into an
		// empty string.
		if (infoText != null)
			this.infoText = new String(infoText);
	}

	public void setInfoText(int index, HttpTestURL httpTestUrl) {
		dataRecord[index].setInfoText(httpTestUrl);
		return;
	}

	public void setInfoText(int index, HttpTestURL httpTestUrl, long maxDelay) {
		dataRecord[index].setInfoText(httpTestUrl);
		dataRecord[index].setMaxAcceptableResponseTime(maxDelay);
		return;
	}

	public void setInfoTextAndDataType(int index, HttpTestURL httpTestUrl, long maxDelay) {
		// Setting type 1 marks the record as a URL call, which getTargetHosts, the page grouping
		// methods and getUniqueFailureActionType depend on.
		dataRecord[index].setDataType(1);
		dataRecord[index].setInfoText(httpTestUrl);
		dataRecord[index].setMaxAcceptableResponseTime(maxDelay);
		return;
	}

	public void replaceInfoText(int index, String infoText) {
		dataRecord[index].replaceInfoText(infoText);
		return;
	}

	public String getInfoText() {
		if (infoText == null)
			return "";
		return infoText;
	}

	public String getInfoText(int index) {
		return dataRecord[index].getInfoText();
	}

	// returns an unique failure action type found in all failures, or -1, if no failure exists or if unique failure action type could not be detected
	public int getUniqueFailureActionType() {
		// Example: failed URL records with action types 2 and 2 give 2; types 2 and 1 return -1
		// immediately; URL records without failures are ignored, and no failures at all leave -1.
		if (dataRecord == null)
			return -1;
		int failureActionType = -1;
		for (int a = 0; a < dataRecord.length; a++)
			if (dataRecord[a].getDataType() == 1) {
				if (dataRecord[a].getFailedCount() > 0) {
					if (failureActionType == -1)
						failureActionType = dataRecord[a].getFailureActionType();
					else if (failureActionType != dataRecord[a].getFailureActionType())
						return -1;
				}
			}
		return failureActionType;
	}

	public void setExecutorsAnnotation(String executorsAnnotation) {
		if (executorsAnnotation != null)
			this.executorsAnnotation = new String(executorsAnnotation);
	}

	public String getExecutorsAnnotation() {
		if (executorsAnnotation == null)
			return "";
		return executorsAnnotation;
	}

	public void addRealTimeComment(PerformanceDataRealTimeComment newRealTimeComment) {
		realTimeCommentVector.addElement(newRealTimeComment);
		return;
	}

	public PerformanceDataRealTimeComment[] getRealTimeComments() {
		// The comments pass through PerformanceDataRealTimeCommentMap, whose entries are returned
		// instead of the raw vector.
		PerformanceDataRealTimeCommentMap realTimeCommentMap = new PerformanceDataRealTimeCommentMap();
		for (int a = 0; a < realTimeCommentVector.size(); a++)
			realTimeCommentMap.add((PerformanceDataRealTimeComment) realTimeCommentVector.elementAt(a));
		PerformanceDataRealTimeComment[] realTimeComment = realTimeCommentMap.getEntries();
		// With a known duration, elapsed times are clamped to 0..duration: with 60,000 ms, a
		// comment at 65,000 becomes 60,000 and one at -5 becomes 0.
		if (getTestDurationMillis() > 0)
			for (int a = 0; a < realTimeComment.length; a++) {
				if (realTimeComment[a].getElapsedTimeMillis() > getTestDurationMillis())
					realTimeComment[a].setElapsedTimeMillis(getTestDurationMillis());
				if (realTimeComment[a].getElapsedTimeMillis() <= 0)
					realTimeComment[a].setElapsedTimeMillis(0);
			}
		return realTimeComment;
	}

	public void removeRealTimeComments() {
		realTimeCommentVector = new Vector();
	}

	public String getTestParameterInfoText() {
		// Produces e.g. "Load Test: Shop  <start date>  User: 50" plus the annotation in quotes,
		// shortened by Lib.truncateString to 40 characters with "..", when one is set.
		StringBuffer infoText = new StringBuffer(128);
		infoText.append("Load Test: ");
		infoText.append(getInfoText());
		infoText.append("  ");
		infoText.append(ZoneTime.dateToShortString(new Date(getStartDate()), false));
		infoText.append("  ");
		infoText.append("User: ");
		infoText.append(getParallelUsers());
		String executorsAnnotation = getExecutorsAnnotation();
		if (executorsAnnotation.length() > 0) {
			infoText.append("  ");
			infoText.append("\"");
			infoText.append(Lib.truncateString(executorsAnnotation, 40, ".."));
			infoText.append("\"");
		}
		return infoText.toString();
	}

	public String getTestParameterInfoTextSmall() {
		StringBuffer infoText = new StringBuffer(64);
		// Shorter variant: the info text is cut to 20 characters and no annotation is added.
		infoText.append("Load Test: ");
		infoText.append(Lib.truncateString(getInfoText(), 20, ".."));
		infoText.append("  ");
		infoText.append(ZoneTime.dateToShortString(new Date(getStartDate()), false));
		infoText.append("  ");
		infoText.append("User: ");
		infoText.append(getParallelUsers());
		return infoText.toString();
	}

	public String getTestParameterInfoTextVerySmall() {
		StringBuffer infoText = new StringBuffer(64);
		// Shortest variant without the "Load Test: " prefix and with the info text cut to 18
		// characters.
		infoText.append(Lib.truncateString(getInfoText(), 18, ".."));
		infoText.append("  ");
		infoText.append(ZoneTime.dateToShortString(new Date(getStartDate()), false));
		infoText.append("  ");
		infoText.append("User:");
		infoText.append(getParallelUsers());
		return infoText.toString();
	}

	public boolean isValidPerformanceData(int index) {
		return dataRecord[index].isValidPerformanceData();
	}

	public PerformanceDataRecord[] getPerformanceDataRecord() {
		return dataRecord;
	}

	public PerformanceDataRecord getPerformanceDataRecord(int index) {
		return dataRecord[index];
	}

	public PerformanceDataRecord[] getPerformanceDataRecordsOfPage(int pageNumber) {
		// pageNumber counts from 1; getPageBreakIndex gives -1 both for a first page without page
		// break record and past the last page, and the length check returns null in the second
		// case.
		int pageBreakIndex = getPageBreakIndex(pageNumber);
		if (pageNumber > getPageBreakIndexes().length)
			return null;
		Vector v = new Vector();
		// Walks forward from the record after the page break until the next type 0 record; records
		// of other types are skipped without ending the page.
		for (int a = pageBreakIndex + 1; a < maxPageBreaks + maxUrlCalls; a++) {
			if (dataRecord[a].getDataType() == 0)
				break;
			if (dataRecord[a].getDataType() == 1)
				v.addElement(dataRecord[a]);
		}
		PerformanceDataRecord[] performanceDataRecord = new PerformanceDataRecord[v.size()];
		for (int a = 0; a < v.size(); a++)
			performanceDataRecord[a] = (PerformanceDataRecord) v.elementAt(a);
		return performanceDataRecord;
	}

	public int[] getUrlIndexesOfPage(int pageNumber) {
		// Same page walk as getPerformanceDataRecordsOfPage, but returns record indexes instead of
		// records.
		int pageBreakIndex = getPageBreakIndex(pageNumber);
		if (pageNumber > getPageBreakIndexes().length)
			return null;
		Vector v = new Vector();
		for (int a = pageBreakIndex + 1; a < maxPageBreaks + maxUrlCalls; a++) {
			if (dataRecord[a].getDataType() == 0)
				break;
			if (dataRecord[a].getDataType() == 1)
				v.addElement(new Integer(a));
		}
		int[] urlIndex = new int[v.size()];
		for (int a = 0; a < v.size(); a++)
			urlIndex[a] = ((Integer) v.elementAt(a)).intValue();
		return urlIndex;
	}

	public long getPassedLoops() {
		return passedLoops;
	}

	public long getFailedLoops() {
		return failedLoops;
	}

	long getPassedUrlCalls() {
		return passedUrlCalls;
	}

	public long getTotalPassed() {
		long total = 0;
		// Only records that report valid performance data count, which excludes page breaks and
		// records without results.
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPerformanceData())
				total += dataRecord[a].getPassedCount();
		return total;
	}

	public long getTotalFailed() {
		long total = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPerformanceData())
				total += dataRecord[a].getFailedCount();
		return total;
	}

	// [0] = failures of all other failure action types, [1] = failures of failure action type 1
	public long[] getTotalFailedFailureAction() {
		// Splits failures by action type: records with type 1 add to slot 1, all other valid
		// records, whatever their type, add to slot 0.
		long[] failedFailureAction = new long[2];
		failedFailureAction[0] = 0;
		failedFailureAction[1] = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPerformanceData())
				if (dataRecord[a].getFailureActionType() != 1)
					failedFailureAction[0] += dataRecord[a].getFailedCount();
				else
					failedFailureAction[1] += dataRecord[a].getFailedCount();
		return failedFailureAction;
	}

	private long getMeasuredUrlCount() {
		int count = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPerformanceData())
				count++;
		return count;
	}

	private long getMeasuredPageBreakCount() {
		int count = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPageBreak())
				count++;
		return count;
	}

	public int getPageIndexOfUrl(int urlIndex) {
		// Walks backward including urlIndex itself, so a type 0 index returns itself; -1 means no
		// page break precedes it, as for URLs of a first page without page break record.
		for (int a = urlIndex; a >= 0; a--)
			if (dataRecord[a].getDataType() == 0)
				return a;
		return -1;
	}

	public PerformanceDataRecord getPageOfUrl(int urlIndex) {
		for (int a = urlIndex; a >= 0; a--)
			if (dataRecord[a].getDataType() == 0)
				return dataRecord[a];
		return null;
	}

	public String getPageInfoTextOfUrl(int urlIndex) {
		PerformanceDataRecord pageRecord = getPageOfUrl(urlIndex);
		if (pageRecord == null)
			return null;
		if (pageRecord.getInfoText() == null)
			return null;
		else
			return pageRecord.getInfoText();
	}

	/**
	 * pageNumber is 1-based: with break indexes [-1, 2, 4], page 2 gives 2 and page 4 gives -1.
	 */
	public int getPageBreakIndex(int pageNumber) {
		int[] pageBreakIndex = getPageBreakIndexes();
		if (pageNumber > pageBreakIndex.length)
			return -1;
		return pageBreakIndex[pageNumber - 1];
	}

	public int[] getPageBreakIndexes() {
		Vector v = new Vector();
		// Example: record types 1, 1, 0, 1, 0, 1 give [-1, 2, 4], three pages whose first one has
		// no page break record.
		for (int recordIndex = 0; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++) {
			PerformanceDataRecord pdr = dataRecord[recordIndex];
			if (recordIndex == 0 && pdr.getDataType() == 1) // first record is an url call: the first page has no page break record
				v.addElement(new Integer(-1));
			else if (pdr.getDataType() == 0)
				v.addElement(new Integer(recordIndex));
		}
		int[] pageBreakIndex = new int[v.size()];
		for (int a = 0; a < v.size(); a++)
			pageBreakIndex[a] = ((Integer) v.elementAt(a)).intValue();
		return pageBreakIndex;
	}

	public int getPageNumber(int urlIndex) {
		// Matches the page break found by getPageIndexOfUrl against the list: with [-1, 2, 4], URL
		// 3 finds break 2 and gives page 2, while URL 1 finds -1 and gives page 1.
		int pageIndex = getPageIndexOfUrl(urlIndex);
		int[] pageBreakIndexes = getPageBreakIndexes();
		for (int a = 0; a < pageBreakIndexes.length; a++) {
			if (pageBreakIndexes[a] == pageIndex)
				return a + 1;
		}
		return -1;
	}

	/**
	 * Takes a record index, not a page number, and keeps only URL records of that page with at
	 * least one passed or failed call.
	 */
	public int[] getValidUrlIndexesOfPage(int pageBreakIndex) {
		Vector v = new Vector();
		for (int recordIndex = pageBreakIndex + 1; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++) {
			PerformanceDataRecord pdr = dataRecord[recordIndex];
			if (pdr.getDataType() == 0)
				break;
			if (pdr.getDataType() == 1 && (pdr.getPassedCount() > 0 || pdr.getFailedCount() > 0))
				v.addElement(new Integer(recordIndex));
		}
		int[] urlIndex = new int[v.size()];
		for (int a = 0; a < v.size(); a++)
			urlIndex[a] = ((Integer) v.elementAt(a)).intValue();
		return urlIndex;
	}

	public long getPageTime(int pageBreakIndex) {
		// Starts at -1 so a page without measured URLs reports -1 rather than 0.
		long totalTime = -1;
		for (int recordIndex = pageBreakIndex + 1; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++) {
			PerformanceDataRecord pdr = dataRecord[recordIndex];
			if (pdr.getDataType() == 0)
				return totalTime;
			if (pdr.getDataType() == 1) {
				// A URL that only failed, never passed, with failure action type 2 makes the whole
				// page time -1, which leaves the page out of getAveragePageTime.
				if (pdr.getFailedCount() > 0 && pdr.getPassedCount() <= 0)
					if (pdr.getFailureActionType() == 2)
						return -1;
				// Only non-negative averages are added: averages 120, -1 and 80 give 200.
				if (pdr.getAverageTime() >= 0) {
					if (totalTime == -1)
						totalTime = 0;
					totalTime += pdr.getAverageTime();
				}
			}
		}
		return totalTime;
	}

	public long getAveragePageTime() {
		long totalTime = 0;
		long totalPageCount = 0;
		int[] pageIndex = getPageBreakIndexes();
		// Example of the result: page times 300, -1 and 501 count two pages and give 801 / 2 = 400
		// with integer division.
		if (pageIndex.length == 0) // no pages? --> result = -1
			return -1;
		for (int a = 0; a < pageIndex.length; a++) {
			long time = getPageTime(pageIndex[a]);
			if (time >= 0) {
				totalTime += time;
				totalPageCount++;
			}
		}
		if (totalPageCount == 0)
			return -1;
		return totalTime / totalPageCount;
	}

	// returns test session time summary (bigger data collection: average)
	public long getSessionTime() {
		// Sum of average URL times plus sum of average page break delays: 800 ms of URLs and 3000
		// ms of delays give 3800; no valid URL gives -1, and a -1 delay sum is not added.
		long sessionTime = getUrlResponseTimeSum();
		long totalPageDelay = getPageBreakDelaySum();
		if (sessionTime < 0)
			return -1;
		if (totalPageDelay > 0)
			sessionTime += totalPageDelay;
		return sessionTime;
	}

	public long getUrlResponseTimeSum() {
		long totalTime = -1;
		// -1 turns into 0 at the first valid record, so a valid record with a negative average
		// still makes the sum 0 rather than -1.
		for (int recordIndex = 0; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++)
			if (dataRecord[recordIndex].isValidPerformanceData()) {
				if (totalTime == -1)
					totalTime = 0;
				if (dataRecord[recordIndex].getAverageTime() >= 0)
					totalTime += dataRecord[recordIndex].getAverageTime();
			}
		return totalTime;
	}

	// returns test session time summary (small data collection: last request)
	public long getLastValidSessionTime() {
		// Same as getSessionTime but built from each record's last valid response time instead of
		// its average.
		long sessionTime = getLastValidUrlResponseTimeSum();
		long totalPageDelay = getPageBreakDelaySum();
		if (sessionTime < 0)
			return -1;
		if (totalPageDelay > 0)
			sessionTime += totalPageDelay;
		return sessionTime;
	}

	public long getLastValidUrlResponseTimeSum() {
		long totalTime = -1;
		for (int recordIndex = 0; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++)
			if (dataRecord[recordIndex].isValidPerformanceData()) {
				if (totalTime == -1)
					totalTime = 0;
				if (dataRecord[recordIndex].getLastValidUrlResponseTime() >= 0)
					totalTime += dataRecord[recordIndex].getLastValidUrlResponseTime();
			}
		return totalTime;
	}

	public long getPageBreakDelaySum() {
		// Sums average delays of type 0 records only; -1 means no page break has a delay of 0 or
		// more.
		long averagePageDelaysum = -1;
		for (int recordIndex = 0; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++)
			if (dataRecord[recordIndex].getDataType() == 0) {
				long averagePageDelay = dataRecord[recordIndex].getAveragePageBreakDelay();
				if (averagePageDelay >= 0) {
					if (averagePageDelaysum == -1)
						averagePageDelaysum = 0;
					averagePageDelaysum += averagePageDelay;
				}
			}
		return averagePageDelaysum;
	}

	// returns a summary of data traffic during test session
	public long getSessionSize() {
		// Sum of average sizes of valid records, i.e. the bytes of one pass through the sequence;
		// -1 when no record has a size.
		long sessionSize = -1;
		for (int recordIndex = 0; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++)
			if (dataRecord[recordIndex].isValidPerformanceData()) {
				long averageSize = dataRecord[recordIndex].getAverageSize();
				if (averageSize >= 0) {
					if (sessionSize == -1)
						sessionSize = averageSize;
					else
						sessionSize += averageSize;
				}
			}
		return sessionSize;
	}

	long getTotalExchangedBytes() {
		return totalExchangedBytes;
	}

	// returns the total size of all measured url calls in bytes
	public long getTotalSize() {
		// Total bytes over all measured calls, unlike getSessionSize which uses per-call averages;
		// -1 when no record has a size.
		long totalSize = -1;
		for (int recordIndex = 0; recordIndex < maxPageBreaks + maxUrlCalls; recordIndex++)
			if (dataRecord[recordIndex].isValidPerformanceData()) {
				long size = dataRecord[recordIndex].getTotalSize();
				if (size >= 0) {
					if (totalSize == -1)
						totalSize = size;
					else
						totalSize += size;
				}
			}
		return totalSize;
	}

	public float getWebTransactionRate() {
		// Passed URL calls per second over the test duration: 1200 passed in 60,000 ms give 20; an
		// unset or zero duration gives 0.
		float ellapsedSeconds = getTestDurationMillis() / 1000.0F;
		if (ellapsedSeconds <= 0)
			return 0;
		return getTotalPassed() / ellapsedSeconds;
	}

	public float getSessionErrorRate() {
		// Percentage of failed loops: 3 failed and 97 passed give 3.0; -1 before any loop has
		// ended.
		if (passedLoops + failedLoops == 0)
			return -1;
		return (float) 100 * failedLoops / (passedLoops + failedLoops);
	}

	public float getUrlErrorRate() {
		// Percentage of failed URL calls among valid records: 5 failed and 195 passed give 2.5; -1
		// with no calls.
		long passed = getTotalPassed();
		long failed = getTotalFailed();
		if (passed + failed == 0)
			return -1;
		return (float) 100 * failed / (passed + failed);
	}

	public int getAverageOutstandingRequests() {
		// At least two snapshots are needed; values 2, 3 and 4 average to 3 after rounding.
		if (performanceSnapshotVector.size() < 2)
			return -1;
		long sum = 0;
		for (int a = 0; a < performanceSnapshotVector.size(); a++)
			sum += ((PerformanceDataSnapshot) performanceSnapshotVector.elementAt(a)).getOutstandingRequests();
		return Math.round((float) sum / performanceSnapshotVector.size());
	}

	public int getCurrentOutstandingRequests() {
		return (int) outstandingRequests.get();
	}

	public float getTotalNetworkThroughput() {
		// Bytes per millisecond over the whole test, which the dump prints as kbytes/sec; 0 when
		// the duration is unset or zero.
		if (getTestDurationMillis() <= 0)
			return 0;
		return (float) getTotalSize() / getTestDurationMillis();
	}

	public long getAverageNetworkEstablishTime() {
		// Summed establish times divided by summed counts weight records by connection count: 100
		// ms over 2 connections and 500 ms over 3 give 600 / 5 = 120.
		long totalTime = 0;
		long totalCount = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPerformanceData()) {
				long time = dataRecord[a].getTotalNetworkEstablishTimeSum();
				long count = dataRecord[a].getTotalNetworkEstablishCount();
				if (count > 0 && time >= 0) {
					totalTime += time;
					totalCount += count;
				}
			}
		if (totalCount <= 0)
			return -1;
		return Math.round((float) totalTime / totalCount);
	}

	public long getLatestNetworkEstablishTime() {
		// Unweighted mean of each valid record's last establish time; records reporting a negative
		// value are left out, and -1 means none had one.
		int count = 0;
		long time = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			if (dataRecord[a].isValidPerformanceData()) {
				long value = dataRecord[a].getLastNetworkEstablishTime();
				if (value >= 0) {
					count++;
					time += value;
				}
			}
		if (count == 0)
			return -1;
		return Math.round((double) time / count);
	}

	public int getNewOpenNetworkConnectionCount() {
		return socketPoolCreateCount;
	}

	public int getRecycledNetworkConnectionCount() {
		return socketPoolReuseCount;
	}

	public float getRecycledNetworkConnectionRate() {
		// Share of reused connections: 30 created and 70 reused give 70 %; no connections at all
		// give 0.
		int calls = socketPoolCreateCount + socketPoolReuseCount;
		if (calls == 0)
			return 0;
		return 100 * (float) socketPoolReuseCount / calls;
	}

	public int getSSLSessionCreateCount() {
		return sslCacheCreateCount;
	}

	public int getSSLSessionReuseCount() {
		return sslCacheReuseCount;
	}

	public float getSSLCacheEfficiency() {
		// No value (-1) without SSL sessions or users, or with fewer than 5 finished loops per
		// user: 10 users with 40 loops give 4 and return -1.
		int calls = sslCacheCreateCount + sslCacheReuseCount;
		if (calls == 0)
			return -1;
		if (parallelUsers <= 0)
			return -1;
		if ((float) (passedLoops + failedLoops) / parallelUsers < 5) // less than 5 loops per user: no value
			return -1;
		return 100 * (float) sslCacheReuseCount / calls;
	}

	public PerformanceDataKerberosStatistic getKerberosStatistic() {
		return kerberosStatistic;
	}

	// get fastes url throuput rate (kbytes/sec)
	public float getFastetUrlThroughput(int minimumSize) {
		// Rate is average bytes per average millisecond; records smaller than minimumSize or with
		// zero time are skipped, a strict comparison keeps the first of equal rates, and 0 means
		// no record qualified.
		float fastesUrlRate = 0;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++) {
			if (dataRecord[a].isValidPerformanceData()) {
				long urlSize = dataRecord[a].getAverageSize();
				if (urlSize >= minimumSize) {
					long urlTime = dataRecord[a].getAverageTime();
					if (urlTime > 0) {
						float currentUrlRate = (float) urlSize / urlTime;
						if (currentUrlRate > fastesUrlRate)
							fastesUrlRate = currentUrlRate;
					}
				}
			}
		}
		return fastesUrlRate;
	}

	// get data record index of a fastes url
	public int getFastetUrlIndex(int minimumSize) {
		// Same selection as getFastetUrlThroughput, returning the record index instead; -1 means
		// no record qualified.
		float fastesUrlRate = 0;
		int fastesUrlIndex = -1;
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++) {
			if (dataRecord[a].isValidPerformanceData()) {
				long urlSize = dataRecord[a].getAverageSize();
				if (urlSize >= minimumSize) {
					long urlTime = dataRecord[a].getAverageTime();
					if (urlTime > 0) {
						float currentUrlRate = (float) urlSize / urlTime;
						if (currentUrlRate > fastesUrlRate) {
							fastesUrlRate = currentUrlRate;
							fastesUrlIndex = a;
						}
					}
				}
			}
		}
		return fastesUrlIndex;
	}

	public void setDumpStream(PrintStream dumpStream, String linePrefix) {
		// The prefix is written before every line dout prints; a null prefix prints lines as they
		// are.
		this.dumpStream = dumpStream;
		dumpPreString = linePrefix;
	}

	private void dout(String message) {
		// dumpStream must be set before this is called; dump and dumpTo ensure that.
		if (dumpPreString != null)
			dumpStream.print(dumpPreString);
		if (message != null)
			dumpStream.print(message);
		dumpStream.println();
	}

	private void dout() {
		dout(null);
	}

	public void dumpTo(PrintStream selectedDumpStream, boolean finalDump) {
		// Swaps in the chosen stream only for this one dump and restores the previous one
		// afterwards; locking the chosen stream keeps concurrent dumps to it from interleaving.
		synchronized (selectedDumpStream) {
			PrintStream preDumpStream = dumpStream;
			dumpStream = selectedDumpStream;
			dump(finalDump); // overloaded dump() call
			dumpStream = preDumpStream;
		}
	}

	public void dump(boolean finalDump) {
		// Defaults to System.out when no stream was set; the lock on the stream keeps the report's
		// lines together.
		if (dumpStream == null)
			dumpStream = System.out;
		synchronized (dumpStream) {
			// print info
			dout();
			dout();
			// Final dumps add the description, test parameters and end date, while temporary dumps
			// add the thread step table instead.
			if (finalDump == true) {
				dout("= =========================");
				dout("= === Final Test Result ===");
				dout("= =========================");
			} else
				dout("= === Temporary Test Result ===");
			// print test info text
			dout();
			if (infoText != null) {
				dout();
				// The dash line is at least six dashes and as long as the title, so "TEST: Shop"
				// gets ten dashes.
				String templateName = "TEST: " + infoText;
				StringBuffer dashRow = new StringBuffer("------");
				while (dashRow.length() < templateName.length())
					dashRow.append("-");
				dout(templateName);
				dout(dashRow.toString());
			}
			if (testDescription.size() > 0 && finalDump == true) {
				dout();
				for (int a = 0; a < testDescription.size(); a++)
					dout((String) testDescription.elementAt(a));
				dout();
			}
			// print test parameter
			if (finalDump == true) {
				dout();
				dout("--- test parameter ---");
				dout("concurrent users: " + parallelUsers);
				if (maxTestDuration != 0)
					dout("planned test duration: " + maxTestDuration + " seconds");
				else
					dout("planned test duration: unlimited");
				if (loopsPerUser != 0)
					dout("planned loops per user: " + loopsPerUser);
				else
					dout("planned loops per user: unlimited");
				dout("http request timeout: " + requestTimeout + " seconds");
				dout("startup delay: " + startupDelay + " milliseconds");
				dout("http protocol version: V" + httpProtocolVersionToString(httpProtocolVersion));
				dout("statistic sampling interval: " + samplingInterval + " seconds");
				dout("additional sampling rate per web page call: " + percentilePageSamplingRate + " %");
				dout("additional sampling rate per url call: " + percentileUrlSamplingRate + " %");
				dout("extended sampling level per url call: " + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingRateAddOption).toLowerCase());
				if (nextProxyActive == true) {
					dout("http proxy server: " + nextProxyHttpHost + ":" + nextProxyHttpPort);
					dout("https proxy server: " + nextProxyHttpsHost + ":" + nextProxyHttpsPort);
				}
				if (resultFileName != null)
					dout("result file: " + resultFileName);
				else
					dout("no result file");
			}
			// print test time and duration
			if (startDate != -1 && endDate != -1) {
				dout();
				dout("--- test date ---");
				dout("test start:    " + ZoneTime.dateToShortString(new Date(startDate), false));
				if (finalDump == true)
					dout("test end:      " + ZoneTime.dateToShortString(new Date(endDate), false));
				dout("test duration: " + Lib.formatElapsedSeconds(Math.round((float) getTestDurationMillis() / 1000)));
			}
			// print info text
			dout();
			dout("--- test sequence ---");
			// Only records with an info text are listed; URL lines get " - " so they appear
			// indented under their page line.
			for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
				if (getPerformanceDataRecord(a).getInfoText() != null) {
					if (dataRecord[a].getDataType() == 0)
						dout("[" + formatIndex(a) + "] " + getPerformanceDataRecord(a).getInfoText());
					else
						dout("[" + formatIndex(a) + "] - " + getPerformanceDataRecord(a).getInfoText());
				}
			dout();
			// print all single data records
			dout("--- result details ---");
			// Every record is printed, with extra spaces for non-page records so they line up
			// under their page break.
			for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
				if (dataRecord[a].getDataType() == 0)
					dout("[" + formatIndex(a) + "] " + dataRecord[a].toString());
				else
					dout("[" + formatIndex(a) + "]   " + dataRecord[a].toString());
			if (finalDump == false && threadStepObjects != null) {
				dout();
				dout("--- thread steps ---");
				dumpThreadSteps();
			}
			// print performance summary
			dout();
			dout("--- summary ---");
			long totalPassed = getTotalPassed();
			long totalFailed = getTotalFailed();
			dout("url calls:");
			dout(" - total passed= " + Lib.formatLong(totalPassed));
			dout(" - total failed= " + Lib.formatLong(totalFailed));
			// The rate is printed only with calls present, avoiding a division by zero.
			if (totalPassed + totalFailed > 0)
				dout(" - failure rate= " + Lib.formatFloat((float) totalFailed / (totalPassed + totalFailed) * 100, 1) + " %");
			long averageNetworkEstablishTime = getAverageNetworkEstablishTime();
			if (averageNetworkEstablishTime > 0)
				dout(" - network connect time= " + Lib.formatLong(averageNetworkEstablishTime) + " ms");
			dout(" - recycled network connections= " + Lib.formatFloat(getRecycledNetworkConnectionRate()) + " %");
			long singleSessionTime = getSessionTime();
			// Per-session averages are printed only when a positive session time exists; this also
			// keeps the throughput division below from dividing by zero.
			if (singleSessionTime > 0) {
				dout("session results per single user - per loop (averages):");
				StringBuffer text1 = new StringBuffer(50);
				long measuredPageCount = getMeasuredPageBreakCount();
				String pageCountString = measuredPageCount + " page";
				if (measuredPageCount != 1)
					pageCountString += "s";
				long totalPageDelay = getPageBreakDelaySum();
				if (totalPageDelay >= 0)
					pageCountString += " with total " + Lib.formatLong(totalPageDelay) + " ms delay";
				text1.append(" - ");
				text1.append("session time= ");
				text1.append(Lib.formatLong(singleSessionTime));
				text1.append(" ms (");
				text1.append(pageCountString);
				text1.append(")");
				dout(text1.toString());
				StringBuffer text2 = new StringBuffer(50);
				long measuredUrlCount = getMeasuredUrlCount();
				String urlCountString = measuredUrlCount + " url";
				if (measuredUrlCount != 1)
					urlCountString += "s";
				long totalUrlTime = getUrlResponseTimeSum();
				text2.append(" - ");
				text2.append("url response time summary= ");
				if (totalUrlTime > 0)
					text2.append(Lib.formatLong(totalUrlTime));
				else
					text2.append("---");
				text2.append(" ms (");
				text2.append(urlCountString);
				text2.append(")");
				dout(text2.toString());
				StringBuffer text3 = new StringBuffer(50);
				text3.append(" - ");
				text3.append("transmitted data= ");
				text3.append(Lib.formatLong(getSessionSize()));
				text3.append(" bytes");
				dout(text3.toString());
				StringBuffer text4 = new StringBuffer(50);
				// Bytes per millisecond of one session, printed as kbytes/sec.
				float throughput = (float) getSessionSize() / singleSessionTime;
				text4.append(" - ");
				text4.append("session throughput= ");
				text4.append(Lib.formatFloat(throughput));
				text4.append(" kbytes/sec");
				dout(text4.toString());
				StringBuffer text5 = new StringBuffer(50);
			}
			dout("loadtest summary:");
			// Rates are printed only with a positive duration and data, so no division by zero
			// occurs.
			if (getTestDurationMillis() > 0 && getTotalPassed() > 0) {
				float ellapsedSeconds = (float) getTestDurationMillis() / 1000;
				float allLoadsPerSecond = getTotalPassed() / ellapsedSeconds;
				dout(" - total " + Lib.formatFloat(allLoadsPerSecond) + " web transactions per second");
			}
			if (getTestDurationMillis() > 0 && getTotalSize() > 0) {
				float allLoadsKbytesPerSecond = (float) getTotalSize() / getTestDurationMillis();
				dout(" - total " + Lib.formatFloat(allLoadsKbytesPerSecond) + " kbytes/sec network throughput over http");
			}
			if (getSessionErrorRate() >= 0)
				dout(" - session failure rate= " + Lib.formatFloat(getSessionErrorRate(), 1) + " %");
			else
				dout(" - session failure rate= --- %");
			// print all error reasons
			dout();
			dout("--- errors ---");
			boolean failureOccured = false;
			// Every failure info of every record is printed; "[none]" appears only when no record
			// has any.
			for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++) {
				PerformanceDataRecordFailureInfo[] singleFailureInfo = dataRecord[a].getFailureInfo();
				if (singleFailureInfo.length > 0) {
					failureOccured = true;
					for (int b = 0; b < singleFailureInfo.length; b++)
						dout(singleFailureInfo[b].toString());
				}
			}
			if (failureOccured == false)
				dout("[none]");
			dout();
			dumpStream.flush();
		}
		return;
	}

	private void dumpThreadSteps() {
		if (threadStepObjects == null)
			return;
		// fill array
		int[] threadSteps = new int[maxPageBreaks + maxUrlCalls]; // [count of threads in step 'index']
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			threadSteps[a] = 0;
		int unknownStepCount = 0;
		// count threads in every step
		for (int a = 0; a < threadStepObjects.length; a++)
			if (threadStepObjects[a] != null) {
				// A step below 0 or at least maxPageBreaks + maxUrlCalls is counted as unknown
				// instead of indexing the array.
				int executionStep = ((ThreadStepInterface) threadStepObjects[a]).getExecutionStep();
				if (executionStep < 0 || executionStep >= maxPageBreaks + maxUrlCalls)
					unknownStepCount++;
				else
					threadSteps[executionStep]++;
			}
		String[] text = new String[maxPageBreaks + maxUrlCalls + 1];
		for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
			switch (threadSteps[a]) {
				case 0:
					text[a] = "[" + a + "] " + threadSteps[a];
					break;
				case 1:
					text[a] = "[" + a + "] " + threadSteps[a] + " thread";
					break;
				default:
					text[a] = "[" + a + "] " + threadSteps[a] + " threads";
					break;
			}
		switch (unknownStepCount) {
			case 0:
				text[maxPageBreaks + maxUrlCalls] = "[-] " + unknownStepCount;
				break;
			case 1:
				text[maxPageBreaks + maxUrlCalls] = "[-] " + unknownStepCount + " thread";
				break;
			default:
				text[maxPageBreaks + maxUrlCalls] = "[-] " + unknownStepCount + " threads";
				break;
		}
		// Each cell is padded to 20 characters, and four cells form one output line: 6 records
		// plus the unknown cell give 7 cells, printed as a line of 4 and a line of 3.
		for (int a = 0; a < maxPageBreaks + maxUrlCalls + 1; a++)
			text[a] = text[a] + FIXBLANK.substring(0, 20 - text[a].length());
		StringBuffer c = new StringBuffer(80);
		for (int a = 0; a < maxPageBreaks + maxUrlCalls + 1; a++) {
			c.append(text[a]);
			if ((a + 1) % 4 == 0) {
				dout(c.toString());
				c = new StringBuffer(80);
			}
		}
		// Prints the last, partly filled line when the cell count is not a multiple of four.
		if (c.length() > 0)
			dout(c.toString());
		return;
	}

	public static String proposeFileName(String customer, int parallelUsers) {
		// Builds e.g. "shop_<date string>_50u" from the name, a date string from ZoneTime and the
		// user count.
		return customer + "_" + ZoneTime.dateToFileString(true, false) + "_" + parallelUsers + "u";
	}

	private String formatIndex(int index) {
		String ni = index + "";
		// Left-pads with spaces up to maxIndexStringLength so indexes line up in the dump.
		while (ni.length() < maxIndexStringLength)
			ni = " " + ni;
		return ni;
	}

	public static void sortByStartDate(PerformanceData[] performanceData) {
		Arrays.sort(performanceData, new Comparator() {
			// Sorts in place by ascending start date; comparing instead of subtracting is needed
			// because the difference of two longs does not fit the int result. Unset start dates
			// (-1) sort first.
			public int compare(Object o1, Object o2) {
				PerformanceData pd1 = (PerformanceData) o1;
				PerformanceData pd2 = (PerformanceData) o2;
				long t1 = pd1.getStartDate();
				long t2 = pd2.getStartDate();
				if (t1 > t2)
					return 1;
				if (t1 < t2)
					return -1;
				return 0;
			}
		});
	}

	public static String getPrxVersion(String fileName) throws IOException {
		// Reads only the first string of the compressed file, which writeObject writes as the
		// version, so the version can be checked without reading the whole result.
		InflaterInputStream inflaterInputStream = new InflaterInputStream(new FileInputStream(fileName));
		DataInputStream dataInputStream = new DataInputStream(inflaterInputStream);
		try {
			return ObjectTransfer.readObjectString(dataInputStream);
		} finally {
			dataInputStream.close();
		}
	}

	public String getPrxVersion() {
		return proxySnifferVersion;
	}

	public void writeObject(DataOutputStream dataOutputStream) throws IOException {
		// The field order here must match readObjectPartially and readObject exactly; any field
		// added here needs a matching, version-guarded read there.
		ObjectTransfer.writeObjectString(dataOutputStream, proxySnifferVersion);
		dataOutputStream.writeBoolean(isClusterDataCollection);
		dataOutputStream.writeInt(clusterJobId);
		dataOutputStream.writeInt(execAgentJobId);
		ObjectTransfer.writeObjectString(dataOutputStream, executorsAnnotation);
		dataOutputStream.writeInt(realTimeCommentVector.size());
		for (int a = 0; a < realTimeCommentVector.size(); a++)
			((PerformanceDataRealTimeComment) realTimeCommentVector.elementAt(a)).writeObject(dataOutputStream);
		// These three values are computed now and stored as preview values, so the reader gets
		// them without recomputing from the records.
		dataOutputStream.writeFloat(getWebTransactionRate());
		dataOutputStream.writeFloat(getSessionErrorRate());
		// Duration is written in whole seconds with rounding: 61,499 ms become 61 and 61,500 ms
		// become 62.
		dataOutputStream.writeLong(Math.round((float) getTestDurationMillis() / 1000));
		ObjectTransfer.writeObjectString(dataOutputStream, infoText);
		ObjectTransfer.writeObjectString(dataOutputStream, dumpPreString);
		dataOutputStream.writeInt(maxPageBreaks);
		dataOutputStream.writeInt(maxUrlCalls);
		// The record count is written separately from maxPageBreaks and maxUrlCalls, so readObject
		// sizes the array from the stream; dataRecord must exist here.
		dataOutputStream.writeInt(dataRecord.length);
		for (int a = 0; a < dataRecord.length; a++)
			dataRecord[a].writeObject(dataOutputStream);
		dataOutputStream.writeInt(maxIndexStringLength);
		dataOutputStream.writeInt(parallelUsers);
		dataOutputStream.writeInt(maxTestDuration);
		dataOutputStream.writeInt(loopsPerUser);
		dataOutputStream.writeInt(httpProtocolVersion);
		dataOutputStream.writeLong(startupDelay);
		dataOutputStream.writeInt(requestTimeout);
		dataOutputStream.writeInt(samplingInterval);
		ObjectTransfer.writeObjectStringVector(dataOutputStream, userInputFieldNameVector);
		ObjectTransfer.writeObjectStringVector(dataOutputStream, userInputFieldValueVector);
		dataOutputStream.writeInt(percentilePageSamplingRate);
		dataOutputStream.writeInt(percentileUrlSamplingRate);
		dataOutputStream.writeInt(percentileUrlSamplingRateAddOption);
		ObjectTransfer.writeObjectString(dataOutputStream, loadSourceHostname);
		ObjectTransfer.writeObjectString(dataOutputStream, loadSourceIpAddress);
		ObjectTransfer.writeObjectString(dataOutputStream, loadSourceOsName);
		ObjectTransfer.writeObjectString(dataOutputStream, loadSourceOsVersion);
		dataOutputStream.writeBoolean(nextProxyActive);
		ObjectTransfer.writeObjectString(dataOutputStream, nextProxyHttpHost);
		ObjectTransfer.writeObjectString(dataOutputStream, nextProxyHttpsHost);
		dataOutputStream.writeInt(nextProxyHttpPort);
		dataOutputStream.writeInt(nextProxyHttpsPort);
		ObjectTransfer.writeObjectStringVector(dataOutputStream, testDescription);
		ObjectTransfer.writeObjectString(dataOutputStream, resultFileName);
		dataOutputStream.writeLong(startDate);
		dataOutputStream.writeLong(endDate);
		dataOutputStream.writeLong(passedUrlCalls);
		dataOutputStream.writeLong(totalExchangedBytes);
		dataOutputStream.writeLong(passedLoops);
		dataOutputStream.writeLong(failedLoops);
		dataOutputStream.writeInt(socketPoolCreateCount);
		dataOutputStream.writeInt(socketPoolReuseCount);
		dataOutputStream.writeInt(sslCacheCreateCount);
		dataOutputStream.writeInt(sslCacheReuseCount);
		kerberosStatistic.writeObject(dataOutputStream);
		dataOutputStream.writeInt(performanceSnapshotVector.size());
		for (int a = 0; a < performanceSnapshotVector.size(); a++)
			((PerformanceDataSnapshot) performanceSnapshotVector.elementAt(a)).writeObject(dataOutputStream);
		dataOutputStream.writeInt(osDataCollectionVector.size());
		for (int a = 0; a < osDataCollectionVector.size(); a++)
			((OsDataCollection) osDataCollectionVector.elementAt(a)).writeObject(dataOutputStream);
		dataCollectionSet.writeObject(dataOutputStream);
		errorStatusTypeTranslationTable.writeObject(dataOutputStream);
		// A boolean flag tells the reader whether the three member arrays follow; each member then
		// writes its complete result recursively.
		dataOutputStream.writeBoolean(clusterMemberPerformanceData != null);
		if (clusterMemberPerformanceData != null) {
			dataOutputStream.writeInt(clusterMemberExecAgentDescriptions.length);
			for (int a = 0; a < clusterMemberExecAgentDescriptions.length; a++)
				ObjectTransfer.writeObjectString(dataOutputStream, clusterMemberExecAgentDescriptions[a]);
			dataOutputStream.writeInt(clusterMemberResultFilenames.length);
			for (int a = 0; a < clusterMemberResultFilenames.length; a++)
				ObjectTransfer.writeObjectString(dataOutputStream, clusterMemberResultFilenames[a]);
			dataOutputStream.writeInt(clusterMemberPerformanceData.length);
			for (int a = 0; a < clusterMemberPerformanceData.length; a++)
				clusterMemberPerformanceData[a].writeObject(dataOutputStream);
		}
		return;
	}

	public void readObjectPartially(DataInputStream dataInputStream) throws IOException {
		// Reads only the header up to the preview values; readObject continues from where this
		// stops, so the two must run in this order on the same stream.
		proxySnifferVersion = ObjectTransfer.readObjectString(dataInputStream);
		// Versions are compared as plain strings: "V4.0-A" is newer than "V3.7-D" because '4'
		// sorts after '3'; older files simply lack the guarded fields.
		if (proxySnifferVersion.compareTo("V3.7-D") >= 0) {
			isClusterDataCollection = dataInputStream.readBoolean();
			clusterJobId = dataInputStream.readInt();
			if (proxySnifferVersion.compareTo("V4.0-A") >= 0)
				execAgentJobId = dataInputStream.readInt();
			executorsAnnotation = ObjectTransfer.readObjectString(dataInputStream);
		}
		// Comments are appended to the existing vector, which starts empty on an object from the
		// no-argument constructor.
		if (proxySnifferVersion.compareTo("V4.0-X") >= 0) {
			int commentCount = dataInputStream.readInt();
			for (int a = 0; a < commentCount; a++) {
				PerformanceDataRealTimeComment realTimeComment = new PerformanceDataRealTimeComment();
				realTimeComment.readObject(dataInputStream);
				realTimeCommentVector.addElement(realTimeComment);
			}
		}
		if (proxySnifferVersion.compareTo("V4.0-A") >= 0) {
			info_WebTransactionRate = dataInputStream.readFloat();
			info_SessionFailureRate = dataInputStream.readFloat();
			info_TestDurationSeconds = dataInputStream.readLong();
		}
		return;
	}

	public void readObject(DataInputStream dataInputStream) throws IOException {
		readObjectPartially(dataInputStream);
		infoText = ObjectTransfer.readObjectString(dataInputStream);
		dumpPreString = ObjectTransfer.readObjectString(dataInputStream);
		maxPageBreaks = dataInputStream.readInt();
		maxUrlCalls = dataInputStream.readInt();
		// The array is sized from the stream's count, replacing any earlier records.
		dataRecord = new PerformanceDataRecord[dataInputStream.readInt()];
		for (int a = 0; a < dataRecord.length; a++) {
			// Each record gets a back reference to this object and reads its own fields using the
			// file version.
			dataRecord[a] = new PerformanceDataRecord(this);
			dataRecord[a].readObject(dataInputStream, proxySnifferVersion);
		}
		maxIndexStringLength = dataInputStream.readInt();
		parallelUsers = dataInputStream.readInt();
		// Fields absent in older versions keep the values this object already holds.
		if (proxySnifferVersion.compareTo("V3.6-K") >= 0)
			maxTestDuration = dataInputStream.readInt();
		loopsPerUser = dataInputStream.readInt();
		httpProtocolVersion = dataInputStream.readInt();
		startupDelay = dataInputStream.readLong();
		requestTimeout = dataInputStream.readInt();
		samplingInterval = dataInputStream.readInt();
		if (proxySnifferVersion.compareTo("V4.0-A") >= 0) {
			userInputFieldNameVector = ObjectTransfer.readObjectStringVector(dataInputStream);
			userInputFieldValueVector = ObjectTransfer.readObjectStringVector(dataInputStream);
		}
		if (proxySnifferVersion.compareTo("V3.8-N") >= 0) {
			percentilePageSamplingRate = dataInputStream.readInt();
			percentileUrlSamplingRate = dataInputStream.readInt();
		}
		if (proxySnifferVersion.compareTo("V4.0-G") >= 0) {
			percentileUrlSamplingRateAddOption = dataInputStream.readInt();
		}
		loadSourceHostname = ObjectTransfer.readObjectString(dataInputStream);
		loadSourceIpAddress = ObjectTransfer.readObjectString(dataInputStream);
		loadSourceOsName = ObjectTransfer.readObjectString(dataInputStream);
		loadSourceOsVersion = ObjectTransfer.readObjectString(dataInputStream);
		nextProxyActive = dataInputStream.readBoolean();
		nextProxyHttpHost = ObjectTransfer.readObjectString(dataInputStream);
		if (proxySnifferVersion.compareTo("V3.1-J") >= 0)
			nextProxyHttpsHost = ObjectTransfer.readObjectString(dataInputStream);
		nextProxyHttpPort = dataInputStream.readInt();
		nextProxyHttpsPort = dataInputStream.readInt();
		testDescription = ObjectTransfer.readObjectStringVector(dataInputStream);
		resultFileName = ObjectTransfer.readObjectString(dataInputStream);
		// From V3.6-K on dates are raw longs; older files store Date objects, which are converted
		// to epoch milliseconds here.
		if (proxySnifferVersion.compareTo("V3.6-K") >= 0) {
			startDate = dataInputStream.readLong();
			endDate = dataInputStream.readLong();
		} else {
			Date startDateObject = ObjectTransfer.readDate(dataInputStream);
			Date endDateObject = ObjectTransfer.readDate(dataInputStream);
			startDate = startDateObject.getTime();
			endDate = endDateObject.getTime();
		}
		if (proxySnifferVersion.compareTo("V3.7-D") >= 0) {
			passedUrlCalls = dataInputStream.readLong();
			totalExchangedBytes = dataInputStream.readLong();
		}
		passedLoops = dataInputStream.readLong();
		failedLoops = dataInputStream.readLong();
		socketPoolCreateCount = dataInputStream.readInt();
		socketPoolReuseCount = dataInputStream.readInt();
		if (proxySnifferVersion.compareTo("V4.0-K") >= 0) {
			sslCacheCreateCount = dataInputStream.readInt();
			sslCacheReuseCount = dataInputStream.readInt();
		}
		// A fresh statistic object is used in every case, but it is filled from the stream only
		// from V4.4-B on.
		kerberosStatistic = new PerformanceDataKerberosStatistic();
		if (proxySnifferVersion.compareTo("V4.4-B") >= 0)
			kerberosStatistic.readObject(dataInputStream);
		// Snapshots and OS data collections are appended to the existing vectors.
		int snapshotCount = dataInputStream.readInt();
		for (int a = 0; a < snapshotCount; a++) {
			PerformanceDataSnapshot performanceSnapshot = new PerformanceDataSnapshot();
			performanceSnapshot.readObject(dataInputStream, proxySnifferVersion);
			performanceSnapshotVector.addElement(performanceSnapshot);
		}
		int osDataCollectionCount = dataInputStream.readInt();
		for (int a = 0; a < osDataCollectionCount; a++) {
			OsDataCollection osDataCollection = new OsDataCollection();
			osDataCollection.readObject(dataInputStream);
			osDataCollectionVector.addElement(osDataCollection);
		}
		if (proxySnifferVersion.compareTo("V4.1-A") >= 0)
			dataCollectionSet.readObject(dataInputStream);
		// The translation table is replaced only when the file carries one; otherwise the current
		// table stays.
		if (proxySnifferVersion.compareTo("V4.6-C") >= 0) {
			errorStatusTypeTranslationTable = new ErrorStatusTypeTranslationTable();
			errorStatusTypeTranslationTable.readObject(dataInputStream);
		}
		if (proxySnifferVersion.compareTo("V3.7-D") >= 0) {
			// Member results are read recursively in the same order writeObject wrote them:
			// descriptions, file names, then the member data.
			if (dataInputStream.readBoolean()) {
				int count = dataInputStream.readInt();
				clusterMemberExecAgentDescriptions = new String[count];
				for (int a = 0; a < count; a++)
					clusterMemberExecAgentDescriptions[a] = ObjectTransfer.readObjectString(dataInputStream);
				count = dataInputStream.readInt();
				clusterMemberResultFilenames = new String[count];
				for (int a = 0; a < count; a++)
					clusterMemberResultFilenames[a] = ObjectTransfer.readObjectString(dataInputStream);
				count = dataInputStream.readInt();
				clusterMemberPerformanceData = new PerformanceData[count];
				for (int a = 0; a < count; a++) {
					clusterMemberPerformanceData[a] = new PerformanceData();
					clusterMemberPerformanceData[a].readObject(dataInputStream);
				}
			}
		}
		return;
	}

	public void writeObjectToFile(String fileName) throws IOException {
		// Data passes through buffering and deflate compression; closing the outer stream finishes
		// the compressed data and closes the file, even when writeObject throws.
		DataOutputStream dataOutputStream = new DataOutputStream(new DeflaterOutputStream(
				new BufferedOutputStream(new FileOutputStream(fileName))));
		try {
			writeObject(dataOutputStream);
		} finally {
			dataOutputStream.close();
		}
	}

	public void readObjectFromFile(String fileName) throws IOException {
		// Inverse of writeObjectToFile: inflates the file and reads a complete result, closing the
		// file even when reading fails.
		DataInputStream dataInputStream = new DataInputStream(new InflaterInputStream(new FileInputStream(fileName)));
		try {
			readObject(dataInputStream);
		} finally {
			dataInputStream.close();
		}
	}

	public void setCusterName(String clusterName) {
		// Reuses the load source host name field to carry the cluster name; null is ignored.
		if (clusterName != null)
			loadSourceHostname = new String(clusterName);
	}

	// correct all internal time values (all long's and Long"s containing time in milliseconds)
	public void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		// The -1 sentinels are kept, so unset dates stay unset; all other stored times, in
		// records, Kerberos statistic, snapshots and data collections, move by the same offset.
		if (startDate != -1)
			startDate += timeCorrectionInMilliseconds;
		if (endDate != -1)
			endDate += timeCorrectionInMilliseconds;
		for (int a = 0; a < dataRecord.length; a++)
			dataRecord[a].correctClusterMemberTime(timeCorrectionInMilliseconds);
		kerberosStatistic.correctClusterMemberTime(timeCorrectionInMilliseconds);
		for (int a = 0; a < performanceSnapshotVector.size(); a++)
			((PerformanceDataSnapshot) performanceSnapshotVector.elementAt(a)).correctClusterMemberTime(timeCorrectionInMilliseconds);
		dataCollectionSet.adjustTimeStamp(timeCorrectionInMilliseconds);
		return;
	}

	public void addClusterMemberPerformanceData(PerformanceData clusterPerformanceData, String clusterMemberResultFilename, String clusterMemberExecAgentDescription) throws IOException {
		// Strings such as the annotation, info text and dump prefix are taken from the first
		// member that has them; real-time comments of every member are collected.
		isClusterDataCollection = true;
		if (executorsAnnotation == null && clusterPerformanceData.executorsAnnotation != null)
			executorsAnnotation = new String(clusterPerformanceData.executorsAnnotation);
		for (int a = 0; a < clusterPerformanceData.realTimeCommentVector.size(); a++)
			realTimeCommentVector.addElement(clusterPerformanceData.realTimeCommentVector.elementAt(a));
		if (infoText == null && clusterPerformanceData.infoText != null)
			infoText = new String(clusterPerformanceData.infoText);
		if (dumpPreString == null && clusterPerformanceData.dumpPreString != null)
			dumpPreString = new String(clusterPerformanceData.dumpPreString);
		// The sequence layout is taken from each member, so all members are expected to share
		// record indexes for the same steps.
		maxPageBreaks = clusterPerformanceData.maxPageBreaks;
		maxUrlCalls = clusterPerformanceData.maxUrlCalls;
		// create the data records on the first call
		if (dataRecord == null) {
			dataRecord = new PerformanceDataRecord[maxPageBreaks + maxUrlCalls];
			for (int a = 0; a < maxPageBreaks + maxUrlCalls; a++)
				dataRecord[a] = new PerformanceDataRecord(a, this);
		}
		// Member records of type -1 are skipped; each merged record keeps the member description
		// and IP address with the data it adds.
		for (int index = 0; index < maxPageBreaks + maxUrlCalls; index++)
			if (clusterPerformanceData.dataRecord[index].getDataType() != -1)
				dataRecord[index].addClusterMemberDataRecord(clusterPerformanceData.dataRecord[index], clusterMemberExecAgentDescription, clusterPerformanceData.loadSourceIpAddress);
		maxIndexStringLength = new String("" + (maxPageBreaks + maxUrlCalls)).length();
		// Users add up across members, while the other test parameters are overwritten, so the
		// last merged member's values remain.
		parallelUsers += clusterPerformanceData.parallelUsers;
		maxTestDuration = clusterPerformanceData.maxTestDuration;
		loopsPerUser = clusterPerformanceData.loopsPerUser;
		httpProtocolVersion = clusterPerformanceData.httpProtocolVersion;
		startupDelay = clusterPerformanceData.startupDelay;
		requestTimeout = clusterPerformanceData.requestTimeout;
		samplingInterval = clusterPerformanceData.samplingInterval;
		// User input fields are copied only from the first member that has any, keeping names and
		// values paired.
		if (userInputFieldNameVector.size() == 0 && clusterPerformanceData.userInputFieldNameVector.size() > 0)
			for (int a = 0; a < clusterPerformanceData.userInputFieldNameVector.size(); a++) {
				userInputFieldNameVector.addElement(new String((String) clusterPerformanceData.userInputFieldNameVector.elementAt(a)));
				userInputFieldValueVector.addElement(new String((String) clusterPerformanceData.userInputFieldValueVector.elementAt(a)));
			}
		percentilePageSamplingRate = clusterPerformanceData.percentilePageSamplingRate;
		percentileUrlSamplingRate = clusterPerformanceData.percentileUrlSamplingRate;
		percentileUrlSamplingRateAddOption = clusterPerformanceData.percentileUrlSamplingRateAddOption;
		// The host name keeps a value set by setCusterName or an earlier merge, else becomes "";
		// IP address, OS name and OS version are set to "" on every merge.
		if (loadSourceHostname == null)
			loadSourceHostname = "";
		loadSourceIpAddress = "";
		loadSourceOsName = "";
		loadSourceOsVersion = "";
		nextProxyActive = clusterPerformanceData.nextProxyActive;
		if (nextProxyHttpHost == null && clusterPerformanceData.nextProxyHttpHost != null)
			nextProxyHttpHost = new String(clusterPerformanceData.nextProxyHttpHost);
		if (nextProxyHttpsHost == null && clusterPerformanceData.nextProxyHttpsHost != null)
			nextProxyHttpsHost = new String(clusterPerformanceData.nextProxyHttpsHost);
		nextProxyHttpPort = clusterPerformanceData.nextProxyHttpPort;
		nextProxyHttpsPort = clusterPerformanceData.nextProxyHttpsPort;
		if (testDescription.size() == 0 && clusterPerformanceData.testDescription.size() > 0)
			for (int a = 0; a < clusterPerformanceData.testDescription.size(); a++) {
				String element = (String) clusterPerformanceData.testDescription.elementAt(a);
				if (element != null)
					testDescription.addElement(element);
			}
		resultFileName = "";
		// when clustering, startDate=min(start-dates from cluster member results), endDate=max(end-dates from cluster member results)
		if (clusterPerformanceData.startDate != -1) {
			if (startDate == -1)
				startDate = clusterPerformanceData.startDate;
			else if (clusterPerformanceData.startDate < startDate)
				startDate = clusterPerformanceData.startDate;
		}
		if (clusterPerformanceData.endDate != -1) {
			if (endDate == -1)
				endDate = clusterPerformanceData.endDate;
			else if (clusterPerformanceData.endDate > endDate)
				endDate = clusterPerformanceData.endDate;
		}
		// Counters are summed across members; the Kerberos statistic and the error status
		// translations are merged by their own classes.
		passedUrlCalls += clusterPerformanceData.passedUrlCalls;
		totalExchangedBytes += clusterPerformanceData.totalExchangedBytes;
		passedLoops += clusterPerformanceData.passedLoops;
		failedLoops += clusterPerformanceData.failedLoops;
		socketPoolCreateCount += clusterPerformanceData.socketPoolCreateCount;
		socketPoolReuseCount += clusterPerformanceData.socketPoolReuseCount;
		sslCacheCreateCount += clusterPerformanceData.sslCacheCreateCount;
		sslCacheReuseCount += clusterPerformanceData.sslCacheReuseCount;
		kerberosStatistic.addClusterMemberPerformanceData(clusterPerformanceData.kerberosStatistic);
		errorStatusTypeTranslationTable.mergeAdditionalTable(clusterPerformanceData.errorStatusTypeTranslationTable);
		// snapshots and data collection sets of the members are merged by mergePerformanceDataSnapshots() and mergeDataCollectionSets()
		// store of cluster member performance data
		if (clusterMemberPerformanceData == null) {
			clusterMemberExecAgentDescriptions = new String[1];
			clusterMemberExecAgentDescriptions[0] = new String(clusterMemberExecAgentDescription);
			clusterMemberResultFilenames = new String[1];
			clusterMemberResultFilenames[0] = new String(clusterMemberResultFilename);
			clusterMemberPerformanceData = new PerformanceData[1];
			clusterMemberPerformanceData[0] = clusterPerformanceData;
		} else {
			Vector currentVector = new Vector();
			for (int a = 0; a < clusterMemberExecAgentDescriptions.length; a++)
				currentVector.addElement(clusterMemberExecAgentDescriptions[a]);
			currentVector.addElement(new String(clusterMemberExecAgentDescription));
			clusterMemberExecAgentDescriptions = new String[currentVector.size()];
			for (int a = 0; a < currentVector.size(); a++)
				clusterMemberExecAgentDescriptions[a] = (String) currentVector.elementAt(a);
			currentVector = new Vector();
			for (int a = 0; a < clusterMemberResultFilenames.length; a++)
				currentVector.addElement(clusterMemberResultFilenames[a]);
			currentVector.addElement(new String(clusterMemberResultFilename));
			clusterMemberResultFilenames = new String[currentVector.size()];
			for (int a = 0; a < currentVector.size(); a++)
				clusterMemberResultFilenames[a] = (String) currentVector.elementAt(a);
			currentVector = new Vector();
			for (int a = 0; a < clusterMemberPerformanceData.length; a++)
				currentVector.addElement(clusterMemberPerformanceData[a]);
			currentVector.addElement(clusterPerformanceData);
			clusterMemberPerformanceData = new PerformanceData[currentVector.size()];
			for (int a = 0; a < currentVector.size(); a++)
				clusterMemberPerformanceData[a] = (PerformanceData) currentVector.elementAt(a);
		}
		return;
	}

	// merge cluster members load snapshots into a single agrageted cluster result
	public void mergePerformanceDataSnapshots() {
		// Only a merged result has members; otherwise nothing happens.
		if (clusterMemberPerformanceData == null)
			return;
		// The startup delay is divided by the member count: 3000 ms with 3 members becomes 1000
		// ms.
		if (clusterMemberPerformanceData.length > 0)
			startupDelay = Math.round((float) startupDelay / clusterMemberPerformanceData.length);
		// collect aggregate item data of all performanceSnapshots of all members
		AggregateCourveList[] members_activeThreadCount = new AggregateCourveList[clusterMemberPerformanceData.length];
		AggregateCourveList[] members_outstandingRequests = new AggregateCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_passedLoops = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_failedLoops = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalPassed = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalFailed = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_averageTimeSum = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_averagePageBreakDelaySum = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalSizeSum = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCourveList[] members_failedLoopsDelta = new AggregateCourveList[clusterMemberPerformanceData.length];
		AggregateCourveList[] members_webTransactionRate = new AggregateCourveList[clusterMemberPerformanceData.length];
		AggregateCourveList[] members_networkThroughput = new AggregateCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalNetworkEstablishTimeSummary = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalNetworkEstablishCount = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalKerberosLogins = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalKerberosTickets = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		AggregateCumulativeCourveList[] members_totalKerberosTicketsExpired = new AggregateCumulativeCourveList[clusterMemberPerformanceData.length];
		// Total users across members, used below to turn user-weighted sums back into averages.
		int totalParallelUsers = 0;
		for (int a = 0; a < clusterMemberPerformanceData.length; a++)
			totalParallelUsers += clusterMemberPerformanceData[a].getParallelUsers();
		for (int member = 0; member < clusterMemberPerformanceData.length; member++) {
			members_activeThreadCount[member] = new AggregateCourveList();
			members_outstandingRequests[member] = new AggregateCourveList();
			members_passedLoops[member] = new AggregateCumulativeCourveList();
			members_failedLoops[member] = new AggregateCumulativeCourveList();
			members_totalPassed[member] = new AggregateCumulativeCourveList();
			members_totalFailed[member] = new AggregateCumulativeCourveList();
			members_averageTimeSum[member] = new AggregateCumulativeCourveList();
			members_averagePageBreakDelaySum[member] = new AggregateCumulativeCourveList();
			members_totalSizeSum[member] = new AggregateCumulativeCourveList();
			members_failedLoopsDelta[member] = new AggregateCourveList();
			members_webTransactionRate[member] = new AggregateCourveList();
			members_networkThroughput[member] = new AggregateCourveList();
			members_totalNetworkEstablishTimeSummary[member] = new AggregateCumulativeCourveList();
			members_totalNetworkEstablishCount[member] = new AggregateCumulativeCourveList();
			members_totalKerberosLogins[member] = new AggregateCumulativeCourveList();
			members_totalKerberosTickets[member] = new AggregateCumulativeCourveList();
			members_totalKerberosTicketsExpired[member] = new AggregateCumulativeCourveList();
			// Each member's snapshots become one curve per metric, keyed by snapshot time;
			// counting metrics use cumulative curve lists, rate-like metrics plain ones.
			for (int a = 0; a < clusterMemberPerformanceData[member].performanceSnapshotVector.size(); a++) {
				PerformanceDataSnapshot pds = (PerformanceDataSnapshot) clusterMemberPerformanceData[member].performanceSnapshotVector.elementAt(a);
				long time = pds.getSnapshotDate().getTime();
				// Negative active thread counts are stored as 0 so they don't reduce the merged
				// curve.
				if (pds.getActiveThreadCount() >= 0)
					members_activeThreadCount[member].addItem(new AggregateItem(time, pds.getActiveThreadCount()));
				else
					members_activeThreadCount[member].addItem(new AggregateItem(time, 0.0F));
				members_outstandingRequests[member].addItem(new AggregateItem(time, pds.getOutstandingRequests()));
				members_passedLoops[member].addItem(new AggregateItem(time, pds.getPassedLoops()));
				members_failedLoops[member].addItem(new AggregateItem(time, pds.getFailedLoops()));
				members_totalPassed[member].addItem(new AggregateItem(time, pds.getTotalPassed()));
				members_totalFailed[member].addItem(new AggregateItem(time, pds.getTotalFailed()));
				// Average times are scaled by the member's users before merging and divided by
				// totalParallelUsers afterwards, so members weigh in by user count: 10 users at
				// 200 ms contribute 2000.
				members_averageTimeSum[member].addItem(new AggregateItem(time, pds.getAverageTimeSum() * clusterMemberPerformanceData[member].getParallelUsers()));
				members_averagePageBreakDelaySum[member].addItem(new AggregateItem(time, pds.getAveragePageBreakDelaySum() * clusterMemberPerformanceData[member].getParallelUsers()));
				members_totalSizeSum[member].addItem(new AggregateItem(time, pds.getTotalSizeSum()));
				members_failedLoopsDelta[member].addItem(new AggregateItem(time, pds.getFailedLoopsDelta()));
				members_webTransactionRate[member].addItem(new AggregateItem(time, pds.getWebTransactionRate()));
				members_networkThroughput[member].addItem(new AggregateItem(time, pds.getNetworkThroughput()));
				members_totalNetworkEstablishTimeSummary[member].addItem(new AggregateItem(time, pds.getTotalNetworkEstablishTimeSummary()));
				members_totalNetworkEstablishCount[member].addItem(new AggregateItem(time, pds.getTotalNetworkEstablishCount()));
				members_totalKerberosLogins[member].addItem(new AggregateItem(time, pds.getTotalKerberosLogins()));
				members_totalKerberosTickets[member].addItem(new AggregateItem(time, pds.getTotalKerberosTickets()));
				members_totalKerberosTicketsExpired[member].addItem(new AggregateItem(time, pds.getTotalKerberosTicketsExpired()));
			}
		}
		AggregateCourveList aggregated_actualSessionTime = new AggregateCourveList();
		AggregateCourveList aggregated_networkEstablishTime = new AggregateCourveList();
		AggregateCourveList aggregated_kerberosLoginTime = new AggregateCourveList();
		AggregateCourveList aggregated_kerberosTicketAcquireTime = new AggregateCourveList();
		// Time-based values from all members are pooled into one curve per metric instead of one
		// curve per member.
		for (int member = 0; member < clusterMemberPerformanceData.length; member++)
			for (int a = 0; a < clusterMemberPerformanceData[member].performanceSnapshotVector.size(); a++) {
				PerformanceDataSnapshot pds = (PerformanceDataSnapshot) clusterMemberPerformanceData[member].performanceSnapshotVector.elementAt(a);
				long time = pds.getSnapshotDate().getTime();
				// Snapshots reporting -1 for session or Kerberos times are left out of the pooled
				// curves.
				if (pds.getActualSessionTime() != -1)
					aggregated_actualSessionTime.addItem(new AggregateItem(time, pds.getActualSessionTime()));
				aggregated_networkEstablishTime.addItem(new AggregateItem(time, pds.getActualNetworkEstablishTime()));
				if (pds.getActualKerberosLoginTime() != -1)
					aggregated_kerberosLoginTime.addItem(new AggregateItem(time, pds.getActualKerberosLoginTime()));
				if (pds.getActualKerberosTicketAcquireTime() != -1)
					aggregated_kerberosTicketAcquireTime.addItem(new AggregateItem(time, pds.getActualKerberosTicketAcquireTime()));
			}
		// aggregated all data
		AggregateMap aggregatedMap_activeThreadCount = new AggregateMap(members_activeThreadCount);
		AggregateMap aggregatedMap_outstandingRequests = new AggregateMap(members_outstandingRequests);
		AggregateMap aggregatedMap_passedLoops = new AggregateMap(members_passedLoops);
		AggregateMap aggregatedMap_failedLoops = new AggregateMap(members_failedLoops);
		AggregateMap aggregatedMap_totalPassed = new AggregateMap(members_totalPassed);
		AggregateMap aggregatedMap_totalFailed = new AggregateMap(members_totalFailed);
		AggregateMap aggregatedMap_averageTimeSum = new AggregateMap(members_averageTimeSum);
		AggregateMap aggregatedMap_averagePageBreakDelaySum = new AggregateMap(members_averagePageBreakDelaySum);
		AggregateMap aggregatedMap_totalSizeSum = new AggregateMap(members_totalSizeSum);
		AggregateMap aggregatedMap_failedLoopsDelta = new AggregateMap(members_failedLoopsDelta);
		AggregateMap aggregatedMap_webTransactionRate = new AggregateMap(members_webTransactionRate);
		AggregateMap aggregatedMap_networkThroughput = new AggregateMap(members_networkThroughput);
		AggregateMap aggregatedMap_totalNetworkEstablishTimeSummary = new AggregateMap(members_totalNetworkEstablishTimeSummary);
		AggregateMap aggregatedMap_totalNetworkEstablishCount = new AggregateMap(members_totalNetworkEstablishCount);
		AggregateMap aggregatedMap_totalKerberosLogins = new AggregateMap(members_totalKerberosLogins);
		AggregateMap aggregatedMap_totalKerberosTickets = new AggregateMap(members_totalKerberosTickets);
		AggregateMap aggregatedMap_totalKerberosTicketsExpired = new AggregateMap(members_totalKerberosTicketsExpired);
		// Each metric is merged across members by AggregateMap.mergeCourves; the merged active
		// thread curve supplies the time points of the new snapshots.
		AggregateItem[] __activeThreadCount = aggregatedMap_activeThreadCount.mergeCourves();
		AggregateItem[] __outstandingRequests = aggregatedMap_outstandingRequests.mergeCourves();
		AggregateItem[] __passedLoops = aggregatedMap_passedLoops.mergeCourves();
		AggregateItem[] __failedLoops = aggregatedMap_failedLoops.mergeCourves();
		AggregateItem[] __totalPassed = aggregatedMap_totalPassed.mergeCourves();
		AggregateItem[] __totalFailed = aggregatedMap_totalFailed.mergeCourves();
		AggregateItem[] __averageTimeSum = aggregatedMap_averageTimeSum.mergeCourves();
		AggregateItem[] __averagePageBreakDelaySum = aggregatedMap_averagePageBreakDelaySum.mergeCourves();
		AggregateItem[] __totalSizeSum = aggregatedMap_totalSizeSum.mergeCourves();
		AggregateItem[] __failedLoopsDelta = aggregatedMap_failedLoopsDelta.mergeCourves();
		AggregateItem[] __webTransactionRate = aggregatedMap_webTransactionRate.mergeCourves();
		AggregateItem[] __networkThroughput = aggregatedMap_networkThroughput.mergeCourves();
		AggregateItem[] __totalNetworkEstablishTimeSummary = aggregatedMap_totalNetworkEstablishTimeSummary.mergeCourves();
		AggregateItem[] __totalNetworkEstablishCount = aggregatedMap_totalNetworkEstablishCount.mergeCourves();
		AggregateItem[] __totalKerberosLogins = aggregatedMap_totalKerberosLogins.mergeCourves();
		AggregateItem[] __totalKerberosTickets = aggregatedMap_totalKerberosTickets.mergeCourves();
		AggregateItem[] __totalKerberosTicketsExpired = aggregatedMap_totalKerberosTicketsExpired.mergeCourves();
		// values of the time based courves at the times of the merged active thread courve
		AggregateItem[] __actualSessionTime = new AggregateItem[__activeThreadCount.length];
		for (int a = 0; a < __activeThreadCount.length; a++)
			__actualSessionTime[a] = new AggregateItem(__activeThreadCount[a].getTime(), aggregated_actualSessionTime.getValue(__activeThreadCount[a].getTime(), -1.0F));
		AggregateItem[] __networkEstablishTime = new AggregateItem[__activeThreadCount.length];
		for (int a = 0; a < __activeThreadCount.length; a++)
			__networkEstablishTime[a] = new AggregateItem(__activeThreadCount[a].getTime(), aggregated_networkEstablishTime.getValue(__activeThreadCount[a].getTime(), -1.0F));
		AggregateItem[] __kerberosLoginTime = new AggregateItem[__activeThreadCount.length];
		for (int a = 0; a < __activeThreadCount.length; a++)
			__kerberosLoginTime[a] = new AggregateItem(__activeThreadCount[a].getTime(), aggregated_kerberosLoginTime.getValue(__activeThreadCount[a].getTime(), -1.0F));
		AggregateItem[] __kerberosTicketAcquireTime = new AggregateItem[__activeThreadCount.length];
		for (int a = 0; a < __activeThreadCount.length; a++)
			__kerberosTicketAcquireTime[a] = new AggregateItem(__activeThreadCount[a].getTime(), aggregated_kerberosTicketAcquireTime.getValue(__activeThreadCount[a].getTime(), -1.0F));
		// generate aggregated data objects
		performanceSnapshotVector = new Vector();
		for (int a = 0; a < __activeThreadCount.length; a++) {
			// One snapshot per time point of the merged active thread curve, built by position
			// from all merged arrays.
			PerformanceDataSnapshot pds = new PerformanceDataSnapshot(
					new Date(__activeThreadCount[a].getTime()), __activeThreadCount[a].getValue(), __outstandingRequests[a].getValue(), __passedLoops[a].getValue(),
					__failedLoops[a].getValue(), __totalPassed[a].getValue(), __totalFailed[a].getValue(), (__averageTimeSum[a].getValue() / totalParallelUsers),
					(__averagePageBreakDelaySum[a].getValue() / totalParallelUsers), __actualSessionTime[a].getValue(), __totalSizeSum[a].getValue(), __failedLoopsDelta[a].getValue(),
					__webTransactionRate[a].getValue(), __networkThroughput[a].getValue(), __totalNetworkEstablishTimeSummary[a].getValue(), __totalNetworkEstablishCount[a].getValue(),
					__networkEstablishTime[a].getValue(), __totalKerberosLogins[a].getValue(), __totalKerberosTickets[a].getValue(), __totalKerberosTicketsExpired[a].getValue(),
					__kerberosLoginTime[a].getValue(), __kerberosTicketAcquireTime[a].getValue());
			performanceSnapshotVector.addElement(pds);
		}
	}

	// merge cluster member result data collection sequences into a single set of aggregated sequences holding the data of all other sequences
	public void mergeDataCollectionSets() {
		// Only a merged result has members; otherwise nothing happens.
		if (clusterMemberPerformanceData == null)
			return;
		// create a table of aggregate maps for every dataCollectionSequence with cluster option (key: sequence id)
		HashMap courveMergeTable = new HashMap();
		for (int a = 0; a < clusterMemberPerformanceData.length; a++)
			for (DataCollectionSequence dataCollectionSequence : clusterMemberPerformanceData[a].dataCollectionSet.getDataCollectionSequences()) {
				// A sequence without cluster options 1 to 4 is copied unchanged, unless a sequence
				// with the same title and subtitle already exists, so only the first member's copy
				// is kept.
				if (!dataCollectionSequence.hasClusterOption(1) && !dataCollectionSequence.hasClusterOption(2)
						&& !dataCollectionSequence.hasClusterOption(3)
						&& !dataCollectionSequence.hasClusterOption(4)) {
					// no cluster option: take over the sequence, unless one with the same titles exists already
					if (dataCollectionSet.getDataCollectionSequences(dataCollectionSequence.getDiagramTitle(), dataCollectionSequence.getDiagramSubTitle()).length == 0)
						dataCollectionSet.addDataCollectionSequence(dataCollectionSequence, dataCollectionSequence.getSequenceId());
				} else {
					// The first member with a given sequence id creates its merge map and an empty
					// destination sequence; later members reuse that map.
					AggregateMap clusterCourveList = null;
					if (courveMergeTable.containsKey(new Integer(dataCollectionSequence.getSequenceId())) == true)
						clusterCourveList = (AggregateMap) courveMergeTable.get(new Integer(dataCollectionSequence.getSequenceId()));
					else {
						clusterCourveList = new AggregateMap();
						// Options 1 and 2 set merge hint 1 and options 3 and 4 set hint 2; the
						// later check wins if both groups are present.
						if (dataCollectionSequence.hasClusterOption(1) || dataCollectionSequence.hasClusterOption(2))
							clusterCourveList.setMergeHint(1);
						if (dataCollectionSequence.hasClusterOption(3) || dataCollectionSequence.hasClusterOption(4))
							clusterCourveList.setMergeHint(2);
						courveMergeTable.put(new Integer(dataCollectionSequence.getSequenceId()), clusterCourveList);
						// create the new destination dataCollectionSequence, so it's ready to be filled with values later
						String diagramSubTitle = dataCollectionSequence.getDiagramSubTitle();
						// use the optional cluster sub title of the first cluster member, if set
						if (dataCollectionSequence.getClusterOptionFirstDiagramSubTitle() != null)
							diagramSubTitle = dataCollectionSequence.getClusterOptionFirstDiagramSubTitle();
						// The destination sequence takes the first member's titles and axis
						// labels, with the cluster subtitle when one is set.
						DataCollectionSequence newMergedSequence = new DataCollectionSequence(dataCollectionSequence.getSequenceId(), dataCollectionSequence.getDiagramTitle(), diagramSubTitle,
								dataCollectionSequence.getXYZGuiDisplayHint(), dataCollectionSequence.getYAxisLabel(), dataCollectionSequence.getZAxisLabel(), null);
						dataCollectionSet.addDataCollectionSequence(newMergedSequence, dataCollectionSequence.getSequenceId());
					}
					AggregateCourveList courve = null;
					// Options 1 and 3 add a plain curve and options 2 and 4 a cumulative curve;
					// one curve is added per member.
					if (dataCollectionSequence.hasClusterOption(1) || dataCollectionSequence.hasClusterOption(3))
						courve = new AggregateCourveList();
					if (dataCollectionSequence.hasClusterOption(2) || dataCollectionSequence.hasClusterOption(4))
						courve = new AggregateCumulativeCourveList();
					DataCollectionFloatItem[] items = dataCollectionSequence.getFloatItems();
					for (int b = 0; b < items.length; b++)
						courve.addItem(new AggregateItem(items[b].getTimeStamp(), items[b].getFloatValue()));
					clusterCourveList.addCourveList(courve);
				}
			}
		Integer[] tmp = new Integer[0];
		Integer[] sequenceIds = (Integer[]) courveMergeTable.keySet().toArray(tmp);
		// Sequence ids are processed in ascending order so the merged sequences fill in a fixed
		// order.
		Arrays.sort(sequenceIds); // process in order of sequence ids
		for (int a = 0; a < sequenceIds.length; a++) {
			AggregateMap courveMerge = (AggregateMap) courveMergeTable.get(sequenceIds[a]);
			AggregateItem[] data = null;
			// Hint 1 merges the member curves with mergeCourves and hint 2 with
			// mergeCourvesToAverage.
			if (courveMerge.getMergeHint() == 1)
				data = courveMerge.mergeCourves();
			if (courveMerge.getMergeHint() == 2)
				data = courveMerge.mergeCourvesToAverage();
			// target sequence was created earlier
			DataCollectionSequence dataCollectionSequence = dataCollectionSet.getDataCollectionSequence(sequenceIds[a]);
			for (int b = 0; b < data.length; b++)
				dataCollectionSequence.addItem(new DataCollectionFloatItem(data[b].getTime(), data[b].getValue()));
		}
		return;
	}

	public PerformanceData[] getClusterMemberPerformanceData() {
		return clusterMemberPerformanceData;
	}

	public String[] getClusterMemberResultFilenames() {
		return clusterMemberResultFilenames;
	}

}
