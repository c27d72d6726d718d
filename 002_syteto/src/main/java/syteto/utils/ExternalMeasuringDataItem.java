package syteto.utils;

// one imported external measurement: a value and the time (GMT, milliseconds since January 1, 1970) it was measured at
public class ExternalMeasuringDataItem {

	private long gmtTimeStamp;
	private float value;

	public ExternalMeasuringDataItem(long gmtTimeStamp, float value) {
		this.gmtTimeStamp = gmtTimeStamp;
		this.value = value;
	}

	public long getGmtTimeStamp() {
		return gmtTimeStamp;
	}

	public float getValue() {
		return value;
	}
}
