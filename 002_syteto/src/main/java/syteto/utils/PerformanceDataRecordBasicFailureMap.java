package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Counts the failures of a url call by status type and status code, and keeps the time of each failure. Unlike the
 * error snapshots, every failure is counted here, also when no more snapshot may be stored. It holds its own copy of the
 * error status type translation table of the test.
 */
public class PerformanceDataRecordBasicFailureMap {

	private HashMap<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>> failureTimes = new HashMap<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>>();
	private ErrorStatusTypeTranslationTable errorStatusTypeTranslationTable = new ErrorStatusTypeTranslationTable();

	// failureTime: date and time in milliseconds since January 1, 1970 GMT
	public synchronized void addFailureEntry(int statusType, int statusCode, long failureTime) {
		PerformanceDataRecordBasicFailureMapKey key = new PerformanceDataRecordBasicFailureMapKey(statusType, statusCode);
		ArrayList<Long> times = failureTimes.get(key);
		if (times == null) {
			times = new ArrayList<Long>();
			failureTimes.put(key, times);
		}
		times.add(new Long(failureTime));
	}

	public synchronized int getFailureCount(PerformanceDataRecordBasicFailureMapKey key) {
		ArrayList<Long> times = failureTimes.get(key);
		return times == null ? 0 : times.size();
	}

	// the failure times of the key in ascending order
	public synchronized long[] getFailureTimes(PerformanceDataRecordBasicFailureMapKey key) {
		ArrayList<Long> times = failureTimes.get(key);
		if (times == null)
			return new long[0];
		long[] result = new long[times.size()];
		for (int a = 0; a < result.length; a++)
			result[a] = times.get(a).longValue();
		Arrays.sort(result);
		return result;
	}

	public synchronized int getTotalFailureCount() {
		int count = 0;
		for (ArrayList<Long> times : failureTimes.values())
			count += times.size();
		return count;
	}

	// the time of the latest failure, or -1 if there is none
	public synchronized long getTotalLatestFailureTime() {
		long latest = -1;
		for (ArrayList<Long> times : failureTimes.values())
			for (Long time : times)
				if (time.longValue() > latest)
					latest = time.longValue();
		return latest;
	}

	// the keys, the one with the most failures first
	public synchronized PerformanceDataRecordBasicFailureMapKey[] getKeysSortedByReverseFailureCount() {
		PerformanceDataRecordBasicFailureMapKey[] keys = failureTimes.keySet().toArray(new PerformanceDataRecordBasicFailureMapKey[0]);
		Arrays.sort(keys, new Comparator<PerformanceDataRecordBasicFailureMapKey>() {
			public int compare(PerformanceDataRecordBasicFailureMapKey k1, PerformanceDataRecordBasicFailureMapKey k2) {
				int diff = failureTimes.get(k2).size() - failureTimes.get(k1).size();
				if (diff != 0)
					return diff;
				if (k1.getStatusType() != k2.getStatusType())
					return k1.getStatusType() - k2.getStatusType();
				return k1.getStatusCode() - k2.getStatusCode();
			}
		});
		return keys;
	}

	/**
	 * A new map grouped by status type: the failures of status type 10 (HTTP status or network failure) stay apart per
	 * status code, those of every other status type are put together under status code 0.
	 */
	public synchronized PerformanceDataRecordBasicFailureMap getMergedStatusTypeMap() {
		PerformanceDataRecordBasicFailureMap merged = new PerformanceDataRecordBasicFailureMap();
		merged.errorStatusTypeTranslationTable = errorStatusTypeTranslationTable;
		for (Map.Entry<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>> entry : failureTimes.entrySet()) {
			int statusType = entry.getKey().getStatusType();
			int statusCode = statusType == HttpTestURL.STATUS_TYPE_HTTP_STATUS ? entry.getKey().getStatusCode() : 0;
			for (Long time : entry.getValue())
				merged.addFailureEntry(statusType, statusCode, time.longValue());
		}
		return merged;
	}

	// adds all failures of source to target
	public static void mergeData(PerformanceDataRecordBasicFailureMap target, PerformanceDataRecordBasicFailureMap source) {
		target.addClusterMemberData(source);
	}

	// adds all failures of other, and the translations of status types that this map does not translate yet
	public void addClusterMemberData(PerformanceDataRecordBasicFailureMap other) {
		errorStatusTypeTranslationTable.mergeAdditionalTable(other.errorStatusTypeTranslationTable);
		HashMap<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>> copy;
		synchronized (other) {
			copy = new HashMap<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>>();
			for (Map.Entry<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>> entry : other.failureTimes.entrySet())
				copy.put(entry.getKey(), new ArrayList<Long>(entry.getValue()));
		}
		for (Map.Entry<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>> entry : copy.entrySet())
			for (Long time : entry.getValue())
				addFailureEntry(entry.getKey().getStatusType(), entry.getKey().getStatusCode(), time.longValue());
	}

	public synchronized void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		for (ArrayList<Long> times : failureTimes.values())
			for (int a = 0; a < times.size(); a++)
				times.set(a, new Long(times.get(a).longValue() + timeCorrectionInMilliseconds));
	}

	public ErrorStatusTypeTranslationTable getErrorStatusTypeTranslationTable() {
		return errorStatusTypeTranslationTable;
	}

	public void setErrorStatusTypeTranslation(int errorStatusType, String translation) {
		errorStatusTypeTranslationTable.put(errorStatusType, translation);
	}

	public void removeErrorStatusTypeTranslation(int errorStatusType) {
		errorStatusTypeTranslationTable.remove(errorStatusType);
	}

	public synchronized void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(failureTimes.size());
		for (Iterator<Map.Entry<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>>> it = failureTimes.entrySet().iterator(); it.hasNext();) {
			Map.Entry<PerformanceDataRecordBasicFailureMapKey, ArrayList<Long>> entry = it.next();
			dos.writeInt(entry.getKey().getStatusType());
			dos.writeInt(entry.getKey().getStatusCode());
			dos.writeInt(entry.getValue().size());
			for (Long time : entry.getValue())
				dos.writeLong(time.longValue());
		}
		errorStatusTypeTranslationTable.writeObject(dos);
	}

	public synchronized void readObject(DataInputStream dis) throws IOException {
		failureTimes.clear();
		int keyCount = dis.readInt();
		for (int a = 0; a < keyCount; a++) {
			int statusType = dis.readInt();
			int statusCode = dis.readInt();
			int count = dis.readInt();
			for (int b = 0; b < count; b++)
				addFailureEntry(statusType, statusCode, dis.readLong());
		}
		errorStatusTypeTranslationTable = new ErrorStatusTypeTranslationTable();
		errorStatusTypeTranslationTable.readObject(dis);
	}
}
