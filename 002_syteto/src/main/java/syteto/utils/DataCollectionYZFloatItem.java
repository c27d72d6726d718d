package syteto.utils;

// a measured pair of values (y and z) of a DataCollectionSequence
public class DataCollectionYZFloatItem {

	private long timeStamp;
	private float yFloatValue;
	private float zFloatValue;

	// timeStamp: date and time in milliseconds since January 1, 1970 GMT
	public DataCollectionYZFloatItem(long timeStamp, float yFloatValue, float zFloatValue) {
		this.timeStamp = timeStamp;
		this.yFloatValue = yFloatValue;
		this.zFloatValue = zFloatValue;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public float getYfloatValue() {
		return yFloatValue;
	}

	public float getZfloatValue() {
		return zFloatValue;
	}
}
