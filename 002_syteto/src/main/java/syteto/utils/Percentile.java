package syteto.utils;

import java.util.Arrays;

// collects measured values (response times) and computes their percentiles
public class Percentile {

	private int[] values = new int[64];
	private int count = 0;
	private boolean sorted = true;

	public void add(int value) {
		if (count == values.length)
			values = Arrays.copyOf(values, count * 2);
		values[count++] = value;
		sorted = false;
	}

	private void sort() {
		if (!sorted) {
			Arrays.sort(values, 0, count);
			sorted = true;
		}
	}

	// the smallest value that percent % of all values do not exceed (nearest rank), or -1 if there are no values.
	// For example, of the values 1..10 the 50 % percentile is 5 and the 95 % percentile is 10.
	public int getPercent(int percent) {
		if (count == 0)
			return -1;
		if (percent <= 0)
			return getMinValue();
		if (percent >= 100)
			return getMaxValue();
		sort();
		int rank = (int) Math.ceil(percent * count / 100.0);
		return values[rank - 1];
	}

	public int getMinValue() {
		if (count == 0)
			return -1;
		sort();
		return values[0];
	}

	public int getMaxValue() {
		if (count == 0)
			return -1;
		sort();
		return values[count - 1];
	}

	// rounded average of all values, or -1 if there are no values
	public int getAverage() {
		if (count == 0)
			return -1;
		long sum = 0;
		for (int a = 0; a < count; a++)
			sum += values[a];
		return (int) Math.round((double) sum / count);
	}
}
