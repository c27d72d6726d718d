package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The start status of the job of one cluster member, kept by the job controller in the file
 * execAgentStart.out of the member's subdirectory: the exec agent (id and description), the job id
 * that the exec agent gave the job, the clock difference between the exec agent and the job
 * controller in milliseconds (positive when the exec agent is ahead), and the final status:
 * 1 starting, 2 start failed (with the message of the failure), 3 running, 4 completed.
 */
public class ExecAgentJobStartStatus {

	private long execAgentId = -1;
	private String execAgentDescription = "";
	private int execAgentJobId = -1;
	private long execAgentDeltaTime = 0;
	private int finalStatus = 1;
	private String startExceptionMessage = "";

	public ExecAgentJobStartStatus() {
	}

	ExecAgentJobStartStatus(long execAgentId, String execAgentDescription, int execAgentJobId, long execAgentDeltaTime, int finalStatus, String startExceptionMessage) {
		this.execAgentId = execAgentId;
		this.execAgentDescription = (execAgentDescription == null) ? "" : execAgentDescription;
		this.execAgentJobId = execAgentJobId;
		this.execAgentDeltaTime = execAgentDeltaTime;
		this.finalStatus = finalStatus;
		this.startExceptionMessage = (startExceptionMessage == null) ? "" : startExceptionMessage;
	}

	public long getExecAgentId() {
		return execAgentId;
	}

	public String getExecAgentDescription() {
		return execAgentDescription;
	}

	public int getExecAgentJobId() {
		return execAgentJobId;
	}

	public long getExecAgentDeltaTime() {
		return execAgentDeltaTime;
	}

	public int getFinalStatus() {
		return finalStatus;
	}

	void setFinalStatus(int finalStatus) {
		this.finalStatus = finalStatus;
	}

	public String getStartExceptionMessage() {
		return startExceptionMessage;
	}

	public static String finalStatusToString(int finalStatus) {
		switch (finalStatus) {
			case 1: return "starting";
			case 2: return "start failed";
			case 3: return "running";
			case 4: return "completed";
		}
		return "unknown";
	}

	public void writeToTextFile(String fileName) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
		try {
			out.write("execAgentId=" + execAgentId + "\r\n");
			out.write("execAgentDescription=" + oneLine(execAgentDescription) + "\r\n");
			out.write("execAgentJobId=" + execAgentJobId + "\r\n");
			out.write("execAgentDeltaTime=" + execAgentDeltaTime + "\r\n");
			out.write("finalStatus=" + finalStatus + "\r\n");
			out.write("startExceptionMessage=" + oneLine(startExceptionMessage) + "\r\n");
		}
		finally {
			out.close();
		}
	}

	public void readFromTextFile(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int eqPos = line.indexOf('=');
				if (eqPos < 1) continue;
				String name = line.substring(0, eqPos);
				String value = line.substring(eqPos + 1);
				if (name.equals("execAgentId")) execAgentId = Long.parseLong(value.trim());
				if (name.equals("execAgentDescription")) execAgentDescription = value;
				if (name.equals("execAgentJobId")) execAgentJobId = Integer.parseInt(value.trim());
				if (name.equals("execAgentDeltaTime")) execAgentDeltaTime = Long.parseLong(value.trim());
				if (name.equals("finalStatus")) finalStatus = Integer.parseInt(value.trim());
				if (name.equals("startExceptionMessage")) startExceptionMessage = value;
			}
		}
		finally {
			in.close();
		}
	}

	/** The text files hold one value per line, so line breaks of a value become spaces. */
	private static String oneLine(String value) {
		return value.replace('\r', ' ').replace('\n', ' ');
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(execAgentId);
		out.writeUTF(execAgentDescription);
		out.writeInt(execAgentJobId);
		out.writeLong(execAgentDeltaTime);
		out.writeInt(finalStatus);
		out.writeUTF(startExceptionMessage);
	}

	public void readObject(DataInputStream in) throws IOException {
		execAgentId = in.readLong();
		execAgentDescription = in.readUTF();
		execAgentJobId = in.readInt();
		execAgentDeltaTime = in.readLong();
		finalStatus = in.readInt();
		startExceptionMessage = in.readUTF();
	}
}
