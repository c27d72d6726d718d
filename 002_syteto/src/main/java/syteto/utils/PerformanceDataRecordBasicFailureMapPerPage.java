package syteto.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The failure times of the url calls of each page. A page begins at a page break record; url calls before the first page
 * break belong to a first page without page break record.
 */
public class PerformanceDataRecordBasicFailureMapPerPage {

	// the diagram type of the error diagrams that leaves out the failures that are warnings only
	private static final int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;

	private ArrayList<String> infoTexts = new ArrayList<String>();
	private ArrayList<long[]> failureTimes = new ArrayList<long[]>();
	private long latestFailureTime = -1;

	public PerformanceDataRecordBasicFailureMapPerPage(PerformanceDataRecord[] records, int diagramType) {
		ArrayList<Long> pageTimes = null;
		for (int a = 0; a < records.length; a++) {
			if (records[a].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK || (a == 0 && records[a].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA)) {
				closePage(pageTimes);
				pageTimes = new ArrayList<Long>();
				infoTexts.add(records[a].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK ? records[a].getInfoText() : "");
			}
			if (records[a].getDataType() != PerformanceDataRecord.TYPE_PERFORMANCE_DATA || pageTimes == null)
				continue;
			if (diagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES && records[a].getFailureActionType() == HttpTestURL.FAILURE_ACTION_IGNORE_ERROR)
				continue;
			PerformanceDataRecordBasicFailureMap map = records[a].getBasicFailureMap();
			PerformanceDataRecordBasicFailureMapKey[] keys = map.getKeysSortedByReverseFailureCount();
			for (int b = 0; b < keys.length; b++)
				for (long time : map.getFailureTimes(keys[b]))
					pageTimes.add(new Long(time));
		}
		closePage(pageTimes);
	}

	private void closePage(ArrayList<Long> pageTimes) {
		if (pageTimes == null)
			return;
		long[] times = new long[pageTimes.size()];
		for (int a = 0; a < times.length; a++) {
			times[a] = pageTimes.get(a).longValue();
			if (times[a] > latestFailureTime)
				latestFailureTime = times[a];
		}
		Arrays.sort(times);
		failureTimes.add(times);
	}

	// the info texts of the pages, in page order
	public String[] getInfoTextPerPage() {
		return infoTexts.toArray(new String[0]);
	}

	// the failure times of a page in ascending order; pageNumber begins with 1
	public long[] getFailureTimesPerPage(int pageNumber) {
		return failureTimes.get(pageNumber - 1);
	}

	// the time of the latest failure of all pages, or -1 if there is none
	public long getTotalLatestFailureTime() {
		return latestFailureTime;
	}
}
