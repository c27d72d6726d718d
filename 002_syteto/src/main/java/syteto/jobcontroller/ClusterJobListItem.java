package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One cluster job of the job controller's list: the cluster (id and name) it runs on, the job id,
 * its status and its input file (null for a job whose cluster data cannot be read).
 */
public class ClusterJobListItem {

	private long clusterId = -1;
	private String clusterName = "";
	private int clusterJobId = -1;
	private ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
	private ClusterJobInputFile clusterJobInputFile = null;

	public ClusterJobListItem() {
	}

	public ClusterJobListItem(long clusterId, String clusterName, int clusterJobId) {
		this.clusterId = clusterId;
		this.clusterName = clusterName;
		this.clusterJobId = clusterJobId;
	}

	public long getClusterId() {
		return clusterId;
	}

	public String getClusterName() {
		return clusterName;
	}

	public int getClusterJobId() {
		return clusterJobId;
	}

	public ClusterJobStatus getClusterJobStatus() {
		return clusterJobStatus;
	}

	public void setClusterJobStatus(ClusterJobStatus clusterJobStatus) {
		this.clusterJobStatus = clusterJobStatus;
	}

	public ClusterJobInputFile getClusterJobInputFile() {
		return clusterJobInputFile;
	}

	public void setClusterJobInputFile(ClusterJobInputFile clusterJobInputFile) {
		this.clusterJobInputFile = clusterJobInputFile;
	}

	/** Sorts the items by descending cluster job id (the newest job first). */
	public static void sortReverseByClusterJobId(ClusterJobListItem[] items) {
		Arrays.sort(items, new Comparator<ClusterJobListItem>() {
			public int compare(ClusterJobListItem a, ClusterJobListItem b) {
				return Integer.compare(b.clusterJobId, a.clusterJobId);
			}
		});
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(clusterId);
		out.writeUTF((clusterName == null) ? "" : clusterName);
		out.writeInt(clusterJobId);
		clusterJobStatus.writeObject(out);
		out.writeBoolean(clusterJobInputFile != null);
		if (clusterJobInputFile != null) {
			clusterJobInputFile.writeObject(out);
		}
	}

	public void readObject(DataInputStream in) throws IOException {
		clusterId = in.readLong();
		clusterName = in.readUTF();
		clusterJobId = in.readInt();
		clusterJobStatus = new ClusterJobStatus();
		clusterJobStatus.readObject(in);
		clusterJobInputFile = null;
		if (in.readBoolean()) {
			clusterJobInputFile = new ClusterJobInputFile();
			clusterJobInputFile.readObject(in);
		}
	}
}
