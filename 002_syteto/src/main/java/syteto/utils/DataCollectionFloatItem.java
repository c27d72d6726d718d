package syteto.utils;

// a measured value of a DataCollectionSequence
public class DataCollectionFloatItem {

	private long timeStamp;
	private float floatValue;

	// timeStamp: date and time in milliseconds since January 1, 1970 GMT
	public DataCollectionFloatItem(long timeStamp, float floatValue) {
		this.timeStamp = timeStamp;
		this.floatValue = floatValue;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public float getFloatValue() {
		return floatValue;
	}
}
