package syteto.utils;

// a text that was recorded at a point in time, as item of a DataCollectionSequence
public class DataCollectionTextItem {

	private long timeStamp;
	private String textFragment;

	// timeStamp: date and time in milliseconds since January 1, 1970 GMT
	public DataCollectionTextItem(long timeStamp, String textFragment) {
		this.timeStamp = timeStamp;
		this.textFragment = textFragment;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTextFragment() {
		return textFragment;
	}
}
