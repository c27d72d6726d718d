package syteto.jobcontroller;

import syteto.proxysniffer.Stdout;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.zip.InflaterInputStream;

/**
 * This local thread of the JobController takes care of scheduling of jobs<p>
 * 
 * This thread
 * <ul>
 * <li>wakes up every 30 sec and scans the cluster jobs for jobs marked for scheduling
 * <li>if a job is marked for scheduling ..
 *     <ul>
 *     <li>check if point in time for execution is reached
 *     <li>if yes then invoke creation and start of the job      
 *     </ul>
 * </ul>
 */
public class JobControllerScheduleThread extends Thread {
	
	private static long SCHEDULE_INTERVAL = 30000;					// sleep time between scheduling checks in milliseconds
	/**
	 * 600000 ms = 10 min. A schedule time more than this far in the past is dropped instead of
	 * started, for example after the controller was not running.
	 */
	private static long SCHEDULE_DELTA_TIME_TOO_LARGE = 600000;		// max. delta time since schedule point in time expired

	boolean debug = false;
	
	
	/**
	 * The job controller scheduling manager thread 
	 */
	public JobControllerScheduleThread(boolean debug) {
		super();

		this.debug = debug;
		
	}
	
	/**
	 * This function runs as a separate thread
	 *
	 */
	@Override
	public void run() {
		
		// mark thread with thread name
		Thread.currentThread().setName("C-SCHEDULE");
		
		// sleep before first start
		try {
			// Interrupts are ignored here and in the loop, so interrupting this thread only cuts
			// the current wait short and never ends the loop.
			Thread.sleep(SCHEDULE_INTERVAL);
		}
		catch(InterruptedException ie) {}
		
		while (true) {
			
			long startTime = System.currentTimeMillis();
			
			// check all pending cluster jobs for scheduling
			if (this.debug) Stdout.log("--- checking cluster jobs for scheduling  ---");
			try {
				this.getScheduleClusterJobsFromDisk();
			}
			catch(Exception ex) {
				if (this.debug) Stdout.log(ex);
			}
			
			// The interval is measured from scan start to scan start. Example: a scan taking 12 s
			// is followed by 18 s of sleep, and a scan of 30 s or more starts the next one at
			// once.
			long passedTime = System.currentTimeMillis() - startTime;
			if (passedTime < JobControllerScheduleThread.SCHEDULE_INTERVAL) {
				try {
					Thread.sleep(JobControllerScheduleThread.SCHEDULE_INTERVAL-passedTime);
				}
				catch(InterruptedException ie) {}
			}
		}
	}
	
	/**
	 * Scan available cluster jobs to detect jobs marked for scheduling
	 */
	public void getScheduleClusterJobsFromDisk() {
		
		//
		// read all cluster jobs
		//
		ClusterJobListItem[] clusterJobsList = JobControllerClientThread.getClusterJobsList(-1L);
		
		for (int i=0; i<clusterJobsList.length; i++) {
			
			// Each job gets its own try, so one failing job does not skip the remaining ones.
			try {
				int clusterJobId = clusterJobsList[i].getClusterJobId();
				int clusterJobStatus = clusterJobsList[i].getClusterJobStatus().getStatus();
				if ((clusterJobStatus == 1)
					|| (clusterJobStatus == 2)) {
					
					ClusterJobInputFile clusterJobInputFile = clusterJobsList[i].getClusterJobInputFile();
					
					// check for scheduleTime marked
					if (clusterJobInputFile.getScheduleTime() == -1) continue;
					
					if (this.debug) Stdout.log("cluster job "+clusterJobId+" marked for scheduling at "+ZoneTime.dateToShortString(new Date(clusterJobInputFile.getScheduleTime()),false));

					//
					// check point in time of this job
					//
					boolean runJob = false;
					// Only past times count. A future time is looked at again on the next scan, so
					// a job may start up to about one interval after its time.
					if (clusterJobInputFile.getScheduleTime() < System.currentTimeMillis()) {
						long deltaTime = System.currentTimeMillis() - clusterJobInputFile.getScheduleTime();
						if (deltaTime > JobControllerScheduleThread.SCHEDULE_DELTA_TIME_TOO_LARGE) {
							Stdout.log("*** Information: scheduling for pending cluster job "+clusterJobId+" cancelled - schedule point in time expired since "+Lib.formatElapsedSeconds(Math.round(deltaTime/1000f))+" ***");
							// Clearing the schedule time keeps the job out of later scans.
							ClusterJobInputFile.removeScheduleTime(clusterJobId);
							runJob = false;
						}
						else {
							runJob = true;
						}
					}
					
					//
					// point in time for job execution reached - start job
					//
					if (runJob) {
						// read schedule data file (stored when the job was put into scheduling state)
						byte[] scheduleData = ClusterJobInputFile.readScheduleDataFile(clusterJobId);
						// When the data file is missing, the schedule time stays set and the job
						// is retried on every scan until the 10 min limit cancels it.
						if (scheduleData != null) {
							// InflaterInputStream expects zlib-compressed data here.
							DataInputStream inputStream = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(scheduleData)));
							PopupClusterStartSplitDefinition splitDefinitionPanel = new PopupClusterStartSplitDefinition();
							splitDefinitionPanel.readObject(inputStream);
							inputStream.close();
							
							// start job
							this.startClusterJob(clusterJobId,splitDefinitionPanel);
						}
						else {
							if (this.debug) Stdout.log("*** Error: unable to read data or file not found 'schedulejob_"+clusterJobId+".dat' ***");
						}
					}
					
				}
			}
			catch(Exception ex) {
				Stdout.log(ex);
			}
		}
	}
	
	/**
	 * Start a pending cluster job<p>
	 * 
	 * Order:<br>
	 * - create job subdirectories on cluster<br>
	 * - transmit job input to cluster<br>
	 * - transmit job file to cluster<br>
	 * - trigger job start on cluster
	 * 
	 * @param clusterJobId cluster job id
	 * @param splitDefinitionPanel split definition
	 */
	public void startClusterJob(int clusterJobId, PopupClusterStartSplitDefinition splitDefinitionPanel) {
		// The steps run in order, and the first exception skips the rest. Steps already done are
		// not undone, and the failure is logged but not passed to the caller.
		try {
			JobControllerNetCmd jobControllerNetCmd = new JobControllerNetCmd();
			jobControllerNetCmd.createExecAgentSubdirectories(clusterJobId);
			jobControllerNetCmd.createExecAgentJobInput(clusterJobId);
			jobControllerNetCmd.createExecAgentJobFile(clusterJobId,splitDefinitionPanel);
			jobControllerNetCmd.startExecAgentJobs(clusterJobId);
			
			// start successful remark
			Stdout.log("start of cluster job "+clusterJobId+" triggered.");
		}
		catch(Exception ex) {
			Stdout.log("*** Error: start of cluster job "+clusterJobId+" failed ***");
			Stdout.log(ex);
		}
	}
	
}
