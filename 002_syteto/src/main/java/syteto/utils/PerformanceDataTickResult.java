package syteto.utils;

import java.util.ArrayList;

// the data ticks of a record from a point in time on, see PerformanceDataRecord.getPassedPerformanceDataTicksFromPointInTime()
public class PerformanceDataTickResult {

	private long startMillis;
	private ArrayList<PerformanceDataTick> dataTicks = new ArrayList<PerformanceDataTick>();

	// startMillis: date and time in milliseconds since January 1, 1970 GMT from which the ticks were taken, or -1 for all
	public PerformanceDataTickResult(long startMillis) {
		this.startMillis = startMillis;
	}

	public void add(PerformanceDataTick dataTick) {
		dataTicks.add(dataTick);
	}
}
