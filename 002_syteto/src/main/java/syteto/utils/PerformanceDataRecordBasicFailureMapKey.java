package syteto.utils;

// key of a PerformanceDataRecordBasicFailureMap: the status type and the status code of failed url calls
public class PerformanceDataRecordBasicFailureMapKey {

	private int statusType;
	private int statusCode;

	public PerformanceDataRecordBasicFailureMapKey(int statusType, int statusCode) {
		this.statusType = statusType;
		this.statusCode = statusCode;
	}

	public int getStatusType() {
		return statusType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PerformanceDataRecordBasicFailureMapKey))
			return false;
		PerformanceDataRecordBasicFailureMapKey key = (PerformanceDataRecordBasicFailureMapKey) other;
		return key.statusType == statusType && key.statusCode == statusCode;
	}

	@Override
	public int hashCode() {
		return statusType * 1009 + statusCode;
	}
}
