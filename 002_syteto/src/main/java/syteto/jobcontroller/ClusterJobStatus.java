package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * The status of a cluster job, kept by the job controller in the file job_<id>.status of the job
 * directory: 1 input received, 2 files received, 3 running, 5 completed. The time stamp is the time
 * of the last change of the status; the completed status keeps the time stamp of the start, so
 * it tells when the test started. The aggregate status tells whether the performance data of the
 * members were aggregated (0 not yet, 1 done, 2 done but data of some member missing), and the
 * ids of the exec agents whose data went into the aggregate.
 */
public class ClusterJobStatus {

	private int status = 0;
	private long timestamp = -1;
	private int aggregatePerformanceDataStatus = 0;
	private Vector<Long> aggregatePerformanceDataExecAgentIds = new Vector<Long>();

	public ClusterJobStatus() {
	}

	public ClusterJobStatus(int status) {
		setStatus(status);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		if (status != this.status && status != 5) {
			timestamp = System.currentTimeMillis();
		}
		this.status = status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getAggregatePerformanceDataStatus() {
		return aggregatePerformanceDataStatus;
	}

	public void setAggregatePerformanceDataStatus(int aggregatePerformanceDataStatus) {
		this.aggregatePerformanceDataStatus = aggregatePerformanceDataStatus;
	}

	public void clearAggregatePerformanceDataExecAgentId() {
		aggregatePerformanceDataExecAgentIds.removeAllElements();
	}

	public void addAggregatePerformanceDataExecAgentId(long execAgentId) {
		aggregatePerformanceDataExecAgentIds.addElement(Long.valueOf(execAgentId));
	}

	/** True if the performance data of this exec agent went into the aggregate. */
	public boolean aggregatePerformanceDataSuccessful(long execAgentId) {
		return aggregatePerformanceDataExecAgentIds.contains(Long.valueOf(execAgentId));
	}

	public static String statusToString(int status) {
		switch (status) {
			case 1: return "input received";
			case 2: return "files received";
			case 3: return "running";
			case 5: return "completed";
		}
		return "unknown";
	}

	public void writeToTextFile(String fileName) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
		try {
			out.write("status=" + status + "\r\n");
			out.write("timestamp=" + timestamp + "\r\n");
			out.write("aggregatePerformanceDataStatus=" + aggregatePerformanceDataStatus + "\r\n");
			for (int i = 0; i < aggregatePerformanceDataExecAgentIds.size(); i++) {
				out.write("aggregatePerformanceDataExecAgentId=" + aggregatePerformanceDataExecAgentIds.elementAt(i) + "\r\n");
			}
		}
		finally {
			out.close();
		}
	}

	public void readFromTextFile(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			aggregatePerformanceDataExecAgentIds.removeAllElements();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int eqPos = line.indexOf('=');
				if (eqPos < 1) continue;
				String name = line.substring(0, eqPos).trim();
				String value = line.substring(eqPos + 1).trim();
				if (name.equals("status")) status = Integer.parseInt(value);
				if (name.equals("timestamp")) timestamp = Long.parseLong(value);
				if (name.equals("aggregatePerformanceDataStatus")) aggregatePerformanceDataStatus = Integer.parseInt(value);
				if (name.equals("aggregatePerformanceDataExecAgentId")) aggregatePerformanceDataExecAgentIds.addElement(Long.valueOf(value));
			}
		}
		finally {
			in.close();
		}
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(status);
		out.writeLong(timestamp);
		out.writeInt(aggregatePerformanceDataStatus);
		out.writeInt(aggregatePerformanceDataExecAgentIds.size());
		for (int i = 0; i < aggregatePerformanceDataExecAgentIds.size(); i++) {
			out.writeLong(aggregatePerformanceDataExecAgentIds.elementAt(i).longValue());
		}
	}

	public void readObject(DataInputStream in) throws IOException {
		status = in.readInt();
		timestamp = in.readLong();
		aggregatePerformanceDataStatus = in.readInt();
		int n = in.readInt();
		aggregatePerformanceDataExecAgentIds = new Vector<Long>(n);
		for (int i = 0; i < n; i++) {
			aggregatePerformanceDataExecAgentIds.addElement(Long.valueOf(in.readLong()));
		}
	}
}
