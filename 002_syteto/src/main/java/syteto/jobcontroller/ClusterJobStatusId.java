package syteto.jobcontroller;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A cluster job id with the status of the job, as the job controller lists them when it cleans up
 * its jobs.
 */
public class ClusterJobStatusId {

	private int jobId;
	private int status;

	public ClusterJobStatusId(int jobId, int status) {
		this.jobId = jobId;
		this.status = status;
	}

	public int getJobId() {
		return jobId;
	}

	/** Sorts the items by descending job id (the newest job first). */
	public static void sortReverseByClusterJobId(ClusterJobStatusId[] items) {
		Arrays.sort(items, new Comparator<ClusterJobStatusId>() {
			public int compare(ClusterJobStatusId a, ClusterJobStatusId b) {
				return Integer.compare(b.jobId, a.jobId);
			}
		});
	}
}
