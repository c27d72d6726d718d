package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The outcome of sending one notification through a device: the transmission status and the log of the dialog with the server.
 */
public class AlertConfigGenericDeviceTransmissionTranscript
	{
	public static final int TRANSMISSION_STATUS_NOT_SENT = 0;
	public static final int TRANSMISSION_STATUS_OK = 1;
	public static final int TRANSMISSION_STATUS_FAILED = 2;

	private int transmissionStatus = TRANSMISSION_STATUS_NOT_SENT;
	private Vector transcriptLog = new Vector();		// String

	public static String transmissionStatusToString(int transmissionStatus)
		{
		switch (transmissionStatus)
			{
			case TRANSMISSION_STATUS_NOT_SENT:
				return "NOT SENT";
			case TRANSMISSION_STATUS_OK:
				return "OK";
			case TRANSMISSION_STATUS_FAILED:
				return "FAILED";
			default:
				return "UNKNOWN (" + transmissionStatus + ")";
			}
		}

	public int getTransmissionStatus()
		{
		return transmissionStatus;
		}

	void setTransmissionStatus(int transmissionStatus)
		{
		this.transmissionStatus = transmissionStatus;
		}

	public String[] getTranscriptLog()
		{
		String[] result = new String[transcriptLog.size()];
		transcriptLog.copyInto(result);
		return result;
		}

	void log(String line)
		{
		transcriptLog.addElement(line);
		}

	/**
	 * writes the transcript to a stream; read it with readObject().
	 */
	public void writeObject(DataOutputStream out) throws IOException
		{
		out.writeInt(transmissionStatus);
		out.writeInt(transcriptLog.size());
		for (int i = 0; i < transcriptLog.size(); i++)
			AlertGenericNotificationInstance.writeLongString(out, (String) transcriptLog.elementAt(i));
		}

	/**
	 * reads a transcript written by writeObject().
	 */
	public void readObject(DataInputStream in) throws IOException
		{
		transmissionStatus = in.readInt();
		int lines = in.readInt();
		transcriptLog = new Vector();
		for (int i = 0; i < lines; i++)
			transcriptLog.addElement(AlertGenericNotificationInstance.readLongString(in));
		}
	}
