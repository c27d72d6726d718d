package syteto.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

// orders real time comments by their elapsed time; comments with the same time keep the order in which they were added
public class PerformanceDataRealTimeCommentMap {

	private TreeMap<Long, ArrayList<PerformanceDataRealTimeComment>> map = new TreeMap<Long, ArrayList<PerformanceDataRealTimeComment>>();
	private int count = 0;

	public void add(PerformanceDataRealTimeComment realTimeComment) {
		Long key = new Long(realTimeComment.getElapsedTimeMillis());
		ArrayList<PerformanceDataRealTimeComment> list = map.get(key);
		if (list == null) {
			list = new ArrayList<PerformanceDataRealTimeComment>();
			map.put(key, list);
		}
		list.add(realTimeComment);
		count++;
	}

	public PerformanceDataRealTimeComment[] getEntries() {
		PerformanceDataRealTimeComment[] entries = new PerformanceDataRealTimeComment[count];
		int a = 0;
		for (Iterator<ArrayList<PerformanceDataRealTimeComment>> it = map.values().iterator(); it.hasNext();)
			for (PerformanceDataRealTimeComment comment : it.next())
				entries[a++] = comment;
		return entries;
	}
}
