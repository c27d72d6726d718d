package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// a comment that the user put on the time axis of a load test result, at a time elapsed since the test start
public class PerformanceDataRealTimeComment {

	private long elapsedTimeMillis = 0;
	private String realTimeComment = "";

	// an empty object, to be filled by readObject()
	public PerformanceDataRealTimeComment() {
	}

	public PerformanceDataRealTimeComment(long elapsedTimeMillis, String realTimeComment) {
		this.elapsedTimeMillis = elapsedTimeMillis;
		setRealTimeComment(realTimeComment);
	}

	public long getElapsedTimeMillis() {
		return elapsedTimeMillis;
	}

	public void setElapsedTimeMillis(long elapsedTimeMillis) {
		this.elapsedTimeMillis = elapsedTimeMillis;
	}

	public String getRealTimeComment() {
		return realTimeComment;
	}

	public void setRealTimeComment(String realTimeComment) {
		// a null comment is kept as an empty text, so callers can compare it without a null check
		if (realTimeComment == null)
			this.realTimeComment = "";
		else
			this.realTimeComment = realTimeComment;
	}

	public void writeObject(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeLong(elapsedTimeMillis);
		ObjectTransfer.writeObjectString(dataOutputStream, realTimeComment);
	}

	public void readObject(DataInputStream dataInputStream) throws IOException {
		elapsedTimeMillis = dataInputStream.readLong();
		setRealTimeComment(ObjectTransfer.readObjectString(dataInputStream));
	}
}
