package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

// one sampled page or url call: when it was measured, its response time, and optional extended data of the url call
public class PerformanceDataTick {

	private long dateAndTime = -1;
	private int responseTime = -1;
	private boolean passedCall = false;
	private PerformanceDataTickExtension dataTickExtension = null;

	// an empty object, to be filled by readObject()
	public PerformanceDataTick() {
	}

	public PerformanceDataTick(long dateAndTime, int responseTime, boolean passedCall) {
		this.dateAndTime = dateAndTime;
		this.responseTime = responseTime;
		this.passedCall = passedCall;
	}

	public void addDataTickExtension(PerformanceDataTickExtension dataTickExtension) {
		this.dataTickExtension = dataTickExtension;
	}

	public boolean hasDataTickExtension() {
		return dataTickExtension != null;
	}

	public PerformanceDataTickExtension getDataTickExtension() {
		return dataTickExtension;
	}

	// date and time in milliseconds since January 1, 1970 GMT
	public long getDateAndTime() {
		return dateAndTime;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public boolean isPassedCall() {
		return passedCall;
	}

	public void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		dateAndTime += timeCorrectionInMilliseconds;
		if (dataTickExtension != null)
			dataTickExtension.correctClusterMemberTime(timeCorrectionInMilliseconds);
	}

	public static void sortByDateAndTime(PerformanceDataTick[] ticks) {
		Arrays.sort(ticks, new Comparator<PerformanceDataTick>() {
			public int compare(PerformanceDataTick t1, PerformanceDataTick t2) {
				if (t1.dateAndTime > t2.dateAndTime)
					return 1;
				if (t1.dateAndTime < t2.dateAndTime)
					return -1;
				return 0;
			}
		});
	}

	// true if at least one of the ticks has recorded a dynaTrace response header field
	public static boolean hasDynaTraceResponseHeaderFieldValues(PerformanceDataTick[] ticks) {
		for (int a = 0; a < ticks.length; a++)
			if (ticks[a].hasDataTickExtension() && ticks[a].getDataTickExtension().getDynaTraceResponseHeaderFieldValue() != null)
				return true;
		return false;
	}

	public void writeObject(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeLong(dateAndTime);
		dataOutputStream.writeInt(responseTime);
		dataOutputStream.writeBoolean(passedCall);
		// the extension is in the stream from V4.0-G on
		dataOutputStream.writeBoolean(dataTickExtension != null);
		if (dataTickExtension != null)
			dataTickExtension.writeObject(dataOutputStream);
	}

	public void readObject(DataInputStream dataInputStream, String version) throws IOException {
		dateAndTime = dataInputStream.readLong();
		responseTime = dataInputStream.readInt();
		passedCall = dataInputStream.readBoolean();
		dataTickExtension = null;
		if (version.compareTo("V4.0-G") >= 0 && dataInputStream.readBoolean()) {
			dataTickExtension = new PerformanceDataTickExtension();
			dataTickExtension.readObject(dataInputStream);
		}
	}
}
