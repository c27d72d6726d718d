package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * JobController-Properties file. 
 */
public class JobControllerProperties {
	
	/**
	 * This is a relative name, so the file is resolved against the working directory of the
	 * process.
	 */
	public static final String JOB_CONTROLLER_PROPERTIES_FILE = "JobControllerProperties.dat";
	
	
	//
	// properties fields 
	//
	
	private long startExecAgentJobsThreadStartDelay = 20;		// delay before a start execution agent jobs thread will be started in millis
	private long startExecAgentJobsThreadJoinDelay = 60;		// delay to join back the started start execution agent jobs thread in millis
	private long startExecAgentJobsStatusThreadStartDelay = 10;	// delay before a sub-thread of the execution agents status checker will be started in millis
	private long startExecAgentJobsStatusThreadJoinDelay = 10;	// delay to join back the started sub-thread in millis
	private long simultaneousThreadStartDelay = 10;				// delay between the start of several threads in millis
	/**
	 * A default of 0 means that sleep() or join() of this class returns at once when given this
	 * value.
	 */
	private long startExecAgentJobThreadTransmitJobDelay = 0;	// delay before transmitting the job to execution agent in millis
	private long startExecAgentJobThreadGetPublicKeyDelay = 0;	// delay before requesting the public key in millis
	private long popupClusterGetJobPerformanceThreadStartDelay = 0;	// delay before starting the popup cluster get job performance thread in millis
	private long popupClusterGetJobPerformanceThreadJoinDelay = 0;	// delay before joining back the popup cluster get job performance thread in millis
	
	// net command timeouts
	private int transmitJobRequestTimeout = 180;
	private int setScheduleTimeTimeout = 60;
	private int getScheduleSplitFileDefinitionTimeout = 60;
	private int getJobInputFileTimeout = 60;
	private int getJobFileZiplistTimeout = 60;
	private int splitInputFileVirtualTimeout = 180;
	private int getClusterDataTimeout = 60;
	private int setClusterDataTimeout = 90;
	private int getExecAgentListTimeout = 60;
	private int createExecAgentSubdirectoriesTimeout = 90;
	private int createExecAgentJobInputTimeout = 120;
	private int createExecAgentJobFileTimeout = 240;
	private int startExecAgentJobsTimeout = 240;
	private int getExecAgentJobsStartStatusTimeout = 240;
	private int getExecAgentJobIdTimeout = 60;
	private int getClusterJobStatusTimeout = 240;
	private int getClusterJobsListTimeout = 240;
	private int checkExecAgentKeepAliveTimeout = 60;
	private int checkClusterExecAgentsKeepAliveTimeout = 180;
	private int abortClusterJobTimeout = 90;
	private int abortClusterJobImmediatelyTimeout = 90;
	private int deleteClusterJobTimeout = 90;
	private int cleanupOldCompletedJobsTimeout = 300;
	private int cleanupAllNonRunningJobsTimeout = 300;
	private int doJobPerformanceDataAggregateTimeout = 480;
	private int getCombinedClusterFileTimeout = 360;
	private int getClusterJobFileTimeout = 180;
	private int getJobDirectoryLookupTimeout = 60;
	private int getJobClusterSubdirectoryLookupTimeout = 60;
	private int getJobExecAgentSubdirectoryLookupTimeout = 60;
	private int getJobDirectoryNameTimeout = 60;
	private int acquireJobFileTimeout = 300;
	
	
	
	/**
	 * Constructor. 
	 */
	public JobControllerProperties() {
		
		//
		// read properties file
		//
		File propertiesFile = new File(JobControllerProperties.JOB_CONTROLLER_PROPERTIES_FILE);
		// A missing file is not an error, and every field keeps the default from its declaration.
		// readFromFile() opens the file again by name, so if it disappears in between, the
		// exception is only printed.
		if (propertiesFile.exists()) this.readFromFile();
	}
	
	/**
	 * Get property startExecAgentJobsThreadStartDelay. 
	 * 
	 * @return start delay 
	 */
	public long getStartExecAgentJobsThreadStartDelay() {
		return this.startExecAgentJobsThreadStartDelay;
	}
	
	/**
	 * Get property startExecAgentJobsThreadJoinDelay. 
	 * 
	 * @return join delay in millis 
	 */
	public long getStartExecAgentJobsThreadJoinDelay() {
		return this.startExecAgentJobsThreadJoinDelay;
	}
	
	/**
	 * Get property startExecAgentJobsStatusThreadStartDelay. 
	 * 
	 * @return start delay in millis 
	 */
	public long getStartExecAgentJobsStatusThreadStartDelay() {
		return this.startExecAgentJobsStatusThreadStartDelay;
	}
	
	/**
	 * Get property startExecAgentJobsStatusThreadJoinDelay. 
	 * 
	 * @return join delay in millis 
	 */
	public long getStartExecAgentJobsStatusThreadJoinDelay() {
		return this.startExecAgentJobsStatusThreadJoinDelay;
	}
	
	/**
	 * Get property simultaneousThreadStartDelay. 
	 * 
	 * @return start delay in millis 
	 */
	public long getSimultaneousThreadStartDelay() {
		return this.simultaneousThreadStartDelay;
	}
	
	/**
	 * Get property startExecAgentJobThreadTransmitJobDelay. 
	 * 
	 * @return delay in millis 
	 */
	public long getStartExecAgentJobThreadTransmitJobDelay() {
		return this.startExecAgentJobThreadTransmitJobDelay;
	}
	
	/**
	 * Get property startExecAgentJobThreadGetPublicKeyDelay. 
	 * 
	 * @return delay in millis 
	 */
	public long getStartExecAgentJobThreadGetPublicKeyDelay() {
		return this.startExecAgentJobThreadGetPublicKeyDelay;
	}
	
	/**
	 * Get property popupClusterGetJobPerformanceThreadStartDelay. 
	 * 
	 * @return start delay in millis 
	 */
	public long getPopupClusterGetJobPerformanceThreadStartDelay() {
		return this.popupClusterGetJobPerformanceThreadStartDelay;
	}
	
	/**
	 * Get property popupClusterGetJobPerformanceThreadJoinDelay. 
	 * 
	 * @return join delay in millis 
	 */
	public long getPopupClusterGetJobPerformanceThreadJoinDelay() {
		return this.popupClusterGetJobPerformanceThreadJoinDelay;
	}
	
	/**
	 * Get property transmitJobRequestTimeout. 
	 * 
	 * @return timeout
	 */
	public int getTransmitJobRequestTimeout() {
		return this.transmitJobRequestTimeout;
	}
	
	/**
	 * Get property setScheduleTimeTimeout. 
	 * 
	 * @return timeout
	 */
	public int getSetScheduleTimeTimeout() {
		return this.setScheduleTimeTimeout;
	}
	
	/**
	 * Get property getScheduleSplitFileDefinitionTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetScheduleSplitFileDefinitionTimeout() {
		return this.getScheduleSplitFileDefinitionTimeout;
	}
	
	/**
	 * Get property getJobInputFileTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetJobInputFileTimeout() {
		return this.getJobInputFileTimeout;
	}
	
	/**
	 * Get property getJobFileZiplistTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetJobFileZiplistTimeout() {
		return this.getJobFileZiplistTimeout;
	}
	
	/**
	 * Get property splitInputFileVirtualTimeout. 
	 * 
	 * @return timeout
	 */
	public int getSplitInputFileVirtualTimeout() {
		return this.splitInputFileVirtualTimeout;
	}
	
	/**
	 * Get property getClusterDataTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetClusterDataTimeout() {
		return this.getClusterDataTimeout;
	}
	
	/**
	 * Get property setClusterDataTimeout. 
	 * 
	 * @return timeout
	 */
	public int getSetClusterDataTimeout() {
		return this.setClusterDataTimeout;
	}
	
	/**
	 * Get property getExecAgentListTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetExecAgentListTimeout() {
		return this.getExecAgentListTimeout;
	}
	
	/**
	 * Get property createExecAgentSubdirectoriesTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCreateExecAgentSubdirectoriesTimeout() {
		return this.createExecAgentSubdirectoriesTimeout;
	}
	
	/**
	 * Get property createExecAgentJobInputTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCreateExecAgentJobInputTimeout() {
		return this.createExecAgentJobInputTimeout;
	}
	
	/**
	 * Get property createExecAgentJobFileTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCreateExecAgentJobFileTimeout() {
		return this.createExecAgentJobFileTimeout;
	}
	
	/**
	 * Get property startExecAgentJobsTimeout. 
	 * 
	 * @return timeout
	 */
	public int getStartExecAgentJobsTimeout() {
		return this.startExecAgentJobsTimeout;
	}
	
	/**
	 * Get property getExecAgentJobsStartStatusTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetExecAgentJobsStartStatusTimeout() {
		return this.getExecAgentJobsStartStatusTimeout;
	}
	
	/**
	 * Get property getExecAgentJobIdTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetExecAgentJobIdTimeout() {
		return this.getExecAgentJobIdTimeout;
	}
	
	/**
	 * Get property getClusterJobStatusTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetClusterJobStatusTimeout() {
		return this.getClusterJobStatusTimeout;
	}
	
	/**
	 * Get property getClusterJobsListTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetClusterJobsListTimeout() {
		return this.getClusterJobsListTimeout;
	}
	
	/**
	 * Get property checkExecAgentKeepAliveTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCheckExecAgentKeepAliveTimeout() {
		return this.checkExecAgentKeepAliveTimeout;
	}
	
	/**
	 * Get property checkClusterExecAgentsKeepAliveTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCheckClusterExecAgentsKeepAliveTimeout() {
		return this.checkClusterExecAgentsKeepAliveTimeout;
	}
	
	/**
	 * Get property abortClusterJobTimeout. 
	 * 
	 * @return timeout
	 */
	public int getAbortClusterJobTimeout() {
		return this.abortClusterJobTimeout;
	}
	
	/**
	 * Get property abortClusterJobImmediatelyTimeout. 
	 * 
	 * @return timeout
	 */
	public int getAbortClusterJobImmediatelyTimeout() {
		return this.abortClusterJobImmediatelyTimeout;
	}
	
	/**
	 * Get property deleteClusterJobTimeout. 
	 * 
	 * @return timeout
	 */
	public int getDeleteClusterJobTimeout() {
		return this.deleteClusterJobTimeout;
	}
	
	/**
	 * Get property cleanupOldCompletedJobsTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCleanupOldCompletedJobsTimeout() {
		return this.cleanupOldCompletedJobsTimeout;
	}
	
	/**
	 * Get property cleanupAllNonRunningJobsTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCleanupAllNonRunningJobsTimeout() {
		return this.cleanupAllNonRunningJobsTimeout;
	}
	
	/**
	 * Get property doJobPerformanceDataAggregateTimeout. 
	 * 
	 * @return timeout
	 */
	public int getDoJobPerformanceDataAggregateTimeout() {
		return this.doJobPerformanceDataAggregateTimeout;
	}
	
	/**
	 * Get property getCombinedClusterFileTimeout. 
	 * 
	 * @return timeout
	 */
	public int getCombinedClusterFileTimeout() {
		// Unlike the other getters for fields starting with "get", this getter carries the field's
		// own name without a second "Get"; getClusterJobFileTimeout() is named the same way.
		return this.getCombinedClusterFileTimeout;
	}
	
	/**
	 * Get property getClusterJobFileTimeout. 
	 * 
	 * @return timeout
	 */
	public int getClusterJobFileTimeout() {
		return this.getClusterJobFileTimeout;
	}
	
	/**
	 * Get property getJobDirectoryLookupTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetJobDirectoryLookupTimeout() {
		return this.getJobDirectoryLookupTimeout;
	}
	
	/**
	 * Get property getJobClusterSubdirectoryLookupTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetJobClusterSubdirectoryLookupTimeout() {
		return this.getJobClusterSubdirectoryLookupTimeout;
	}
	
	/**
	 * Get property getJobExecAgentSubdirectoryLookupTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetJobExecAgentSubdirectoryLookupTimeout() {
		return this.getJobExecAgentSubdirectoryLookupTimeout;
	}
	
	/**
	 * Get property getJobDirectoryNameTimeout. 
	 * 
	 * @return timeout
	 */
	public int getGetJobDirectoryNameTimeout() {
		return this.getJobDirectoryNameTimeout;
	}
	
	/**
	 * Get property acquireJobFileTimeout. 
	 * 
	 * @return timeout
	 */
	public int getAcquireJobFileTimeout() {
		return this.acquireJobFileTimeout;
	}
	
	
	/**
	 * Read the properties file<p> 
	 * 
	 * Errors are printed as stack trace.
	 */
	public void readFromFile() {

		
		//
		// read parameter definition file
		//
		BufferedReader reader = null;
		// Any exception, including a NumberFormatException from a value like "20ms", ends the
		// whole read. Fields set by earlier lines keep their new values and later lines are never
		// applied, so the object can hold a mix of file values and defaults.
		try {
			// FileReader decodes the file with the platform default charset.
			reader = new BufferedReader(new FileReader(JobControllerProperties.JOB_CONTROLLER_PROPERTIES_FILE));
			
			// Because readFromFile() is public it can be called again to reload. Fields are not
			// reset to their defaults first, so a key removed from the file keeps the value read
			// earlier.
			while (true) {
				String line = reader.readLine();
				if (line == null) break;
				// Trimming first makes indented '#' lines comments too, and lets lines holding
				// only spaces count as blank.
				line = line.trim();
				if (line.length() == 0) continue;
				if (line.startsWith("#")) continue;
				
				/*
				 * === read parameter line, format:
				 *     parametername = value  
				 */
				String parameterName = "";
				String parameterValue = "";
				int eqPos = line.indexOf("=");
				// eqPos > 0 rejects lines without '=' and lines that start with it. Both leave
				// name and value empty, and the empty-value check below drops them.
				if (eqPos > 0) {
					parameterName = line.substring(0,eqPos).trim();
					parameterValue = line.substring(eqPos+1).trim();

					// remove trailing comment after parameter value
					int commentPos = parameterValue.indexOf("#");
					// Everything from the first '#' on is cut off, so a value can never contain
					// '#'. Example: "transmitJobRequestTimeout = 240 # slow link" yields "240".
					if (commentPos >= 0) {
						parameterValue = parameterValue.substring(0,commentPos).trim();
					}
				}

				// skip lines without value
				if (parameterValue.trim().length() == 0) continue;
				
				// Names match case-insensitively and each line is tested against every name with
				// no else. An unknown name is silently ignored, and a repeated name is
				// overwritten, so the last line wins. Long.valueOf accepts a leading sign, so
				// negative delays are taken as given.
				if (parameterName.equalsIgnoreCase("startExecAgentJobsThreadStartDelay")) this.startExecAgentJobsThreadStartDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("startExecAgentJobsThreadJoinDelay")) this.startExecAgentJobsThreadJoinDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("startExecAgentJobsStatusThreadStartDelay")) this.startExecAgentJobsStatusThreadStartDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("startExecAgentJobsStatusThreadJoinDelay")) this.startExecAgentJobsStatusThreadJoinDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("simultaneousThreadStartDelay")) this.simultaneousThreadStartDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("startExecAgentJobThreadTransmitJobDelay")) this.startExecAgentJobThreadTransmitJobDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("startExecAgentJobThreadGetPublicKeyDelay")) this.startExecAgentJobThreadGetPublicKeyDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("popupClusterGetJobPerformanceThreadStartDelay")) this.popupClusterGetJobPerformanceThreadStartDelay = Long.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("popupClusterGetJobPerformanceThreadJoinDelay")) this.popupClusterGetJobPerformanceThreadJoinDelay = Long.valueOf(parameterValue);
				// Integer.valueOf throws for values outside the int range, such as 3000000000.
				// That ends the read like any other parse error.
				if (parameterName.equalsIgnoreCase("transmitJobRequestTimeout")) this.transmitJobRequestTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("setScheduleTimeTimeout")) this.setScheduleTimeTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getScheduleSplitFileDefinitionTimeout")) this.getScheduleSplitFileDefinitionTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getJobInputFileTimeout")) this.getJobInputFileTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getJobFileZiplistTimeout")) this.getJobFileZiplistTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("splitInputFileVirtualTimeout")) this.splitInputFileVirtualTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getClusterDataTimeout")) this.getClusterDataTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("setClusterDataTimeout")) this.setClusterDataTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getExecAgentListTimeout")) this.getExecAgentListTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("createExecAgentSubdirectoriesTimeout")) this.createExecAgentSubdirectoriesTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("createExecAgentJobInputTimeout")) this.createExecAgentJobInputTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("createExecAgentJobFileTimeout")) this.createExecAgentJobFileTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("startExecAgentJobsTimeout")) this.startExecAgentJobsTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getExecAgentJobsStartStatusTimeout")) this.getExecAgentJobsStartStatusTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getExecAgentJobIdTimeout")) this.getExecAgentJobIdTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getClusterJobStatusTimeout")) this.getClusterJobStatusTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getClusterJobsListTimeout")) this.getClusterJobsListTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("checkExecAgentKeepAliveTimeout")) this.checkExecAgentKeepAliveTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("checkClusterExecAgentsKeepAliveTimeout")) this.checkClusterExecAgentsKeepAliveTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("abortClusterJobTimeout")) this.abortClusterJobTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("abortClusterJobImmediatelyTimeout")) this.abortClusterJobImmediatelyTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("deleteClusterJobTimeout")) this.deleteClusterJobTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("cleanupOldCompletedJobsTimeout")) this.cleanupOldCompletedJobsTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("cleanupAllNonRunningJobsTimeout")) this.cleanupAllNonRunningJobsTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("doJobPerformanceDataAggregateTimeout")) this.doJobPerformanceDataAggregateTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getCombinedClusterFileTimeout")) this.getCombinedClusterFileTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getClusterJobFileTimeout")) this.getClusterJobFileTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getJobDirectoryLookupTimeout")) this.getJobDirectoryLookupTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getJobClusterSubdirectoryLookupTimeout")) this.getJobClusterSubdirectoryLookupTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getJobExecAgentSubdirectoryLookupTimeout")) this.getJobExecAgentSubdirectoryLookupTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("getJobDirectoryNameTimeout")) this.getJobDirectoryNameTimeout = Integer.valueOf(parameterValue);
				if (parameterName.equalsIgnoreCase("acquireJobFileTimeout")) this.acquireJobFileTimeout = Integer.valueOf(parameterValue);
				
			}
			
			reader.close();
		}
		catch(Exception e) {
			// Closed here on the failure path, while the line after the loop closes it on success.
			// Errors from close itself are ignored.
			if (reader != null) try { reader.close(); } catch(Exception e1) {};
			// Errors only go to stderr. The constructor still returns normally, and callers get
			// the defaults or the partly read values.
			e.printStackTrace();
		}
		
	}
	
	/** 
	 * Sleep for millis milliseconds<p>
	 * 
	 * Exception handling included.
	 * 
	 * @param millis delay time in millis
	 */
	public static void sleep(long millis) {
		// Thread.sleep throws IllegalArgumentException for negative values. Returning early makes
		// 0 and negative delays a no-op, which covers the fields whose default is 0.
		if (millis <= 0) return;
		try {
			Thread.sleep(millis);
		}
		catch(InterruptedException sex) {
			// The checked exception becomes unchecked, so the caller's code path is aborted rather
			// than continuing. Thread.sleep clears the interrupt flag when it throws, and the flag
			// is not set again here.
			throw new RuntimeException("*** internal error: sleep(millis) interrupted ***");
		}
	}
	
	/** 
	 * Join to a thread for millis milliseconds<p>
	 * 
	 * Exception handling included.
	 * 
	 * @param thread thread to join
	 * @param millis delay time in millis
	 */
	public static void join(Thread thread, long millis) {
		// This guard matters more than in sleep(): Thread.join(0) waits until the thread ends,
		// with no limit. Here a value of 0 or less means not to wait at all, so a zero join delay
		// never blocks.
		if (millis <= 0) return;
		try {
			// This returns after millis even if the thread is still running, and the caller is not
			// told which happened.
			thread.join(millis);
		}
		catch(InterruptedException sex) {
			throw new RuntimeException("*** internal error: join(millis) interrupted ***");
		}
	}
	
}
