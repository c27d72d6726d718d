package syteto.jobcontroller;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.proxysniffer.ObjectTransfer;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client side of the job controller request/response protocol. Each method writes an int command
 * code, then its arguments, flushes, and then blocks reading the reply. The field order on both
 * sides must match the peer's reader exactly. Two calls interleaved on the same stream pair would
 * mix their frames, so issue them one at a time per connection. If the peer closes before
 * replying, the read throws EOFException part way through a reply.
 */
public class JobControllerCmd {
	//directory types and command codes (job controller)
	public static final int DIRECTORY_TYPE_JOB_MAIN = 1;
	public static final int DIRECTORY_TYPE_JOB_CLUSTER = 2;
	public static final int DIRECTORY_TYPE_JOB_EXECAGENT = 3;

	/**
	 * Command codes are wire values, not ordinals. Declaration order does not follow numeric
	 * order, and 101 to 103 sit apart from the rest. Each code must stay unique and identical to
	 * the peer's dispatcher, or a request is routed to the wrong handler.
	 */
	public static final int CMD_TRANSMIT_JOB_REQUEST = 1;
	public static final int CMD_SET_DYNATRACE_SESSION_NAME = 101;
	public static final int CMD_SET_SCHEDULE_TIME = 102;
	public static final int CMD_GET_SCHEDULE_SPLIT_FILE_DEFINITION = 103;
	public static final int CMD_GET_JOB_INPUT_FILE = 2;
	public static final int CMD_GET_JOB_FILE_ZIPLIST = 3;
	public static final int CMD_SPLIT_INPUT_FILE_VIRTUAL = 4;
	public static final int CMD_GET_CLUSTER_DATA = 10;
	public static final int CMD_SET_CLUSTER_DATA = 11;
	public static final int CMD_GET_EXEC_AGENT_LIST = 12;		
	public static final int CMD_CREATE_EXEC_AGENT_SUBDIRECTORIES = 13;
	public static final int CMD_CREATE_EXEC_AGENT_JOB_INPUT = 14;
	public static final int CMD_CREATE_EXEC_AGENT_JOB_FILE = 15;
	public static final int CMD_START_EXEC_AGENT_JOBS = 16;
	public static final int CMD_GET_EXEC_AGENT_JOBS_START_STATUS = 17;
	public static final int CMD_GET_EXEC_AGENT_JOB_ID = 18;
	public static final int CMD_GET_CLUSTER_JOB_STATUS = 19;
	
	public static final int CMD_GET_CLUSTER_JOBS_LIST = 20;
	public static final int CMD_CHECK_EXEC_AGENT_KEEP_ALIVE = 21;
	public static final int CMD_CHECK_CLUSTER_EXEC_AGENTS_KEEP_ALIVE = 22;
	
	public static final int CMD_ABORT_CLUSTER_JOB = 25;
	public static final int CMD_ABORT_CLUSTER_JOB_IMMEDIATELY = 26;
	public static final int CMD_DELETE_CLUSTER_JOB = 27;
	public static final int CMD_CLEANUP_OLD_COMPLETED_JOBS = 28;
	public static final int CMD_CLEANUP_ALL_NON_RUNNING_JOBS = 29;
	
	public static final int CMD_DO_JOB_PERFORMANCE_DATA_AGGREGATE = 30;
	public static final int CMD_GET_JOB_PERFORMANCE_DATA_AGGREGATE = 31;
	
	public static final int CMD_GET_COMBINED_CLUSTER_FILE = 32;
	public static final int CMD_GET_CLUSTER_JOB_FILE = 33;
	
	public static final int CMD_GET_JOB_DIRECTORY_LOOKUP = 40;
	public static final int CMD_GET_JOB_CLUSTER_SUBDIRECTORY_LOOKUP = 41;
	public static final int CMD_GET_JOB_EXECAGENT_SUBDIRECTORY_LOOKUP = 42;
	public static final int CMD_GET_JOB_DIRECTORY_NAME = 43;
	public static final int CMD_ACQUIRE_JOB_FILE = 44;	
	

	/*
	 * Cluster Functions
	 */
	static int transmitJobRequest(DataOutputStream req, DataInputStream res, ClusterJob cj, ExecAgentClusterData ecd, ExecAgentConnectDataList eacdl) throws IOException{
		// The job, cluster configuration and agent list are written in this sequence, which is the
		// order the peer reads them.
		req.writeInt(CMD_TRANSMIT_JOB_REQUEST); //CMD code
		cj.writeObject(req); //cluster job
		ecd.writeObject(req); //cluster configuration
		eacdl.writeObject(req);
		// Flush before reading. Otherwise a buffered request may never reach the peer while this
		// side blocks on the reply.
		req.flush();
		int startedJobId = res.readInt(); //send back started topology job #
		// The caller's job object is updated in place with the id the peer assigned. That id is
		// the startedJobId argument of every later call.
		cj.setJobId(startedJobId);
		return(startedJobId);
	}

	/*
	 * DynaTrace Session Name setting
	 */
	static boolean setDynaTraceSessionName(DataOutputStream req, DataInputStream res, int startedJobId, String dtSessionName) throws IOException{
		req.writeInt(CMD_SET_DYNATRACE_SESSION_NAME); //CMD code
		req.writeInt(startedJobId);
		ObjectTransfer.writeObjectString(req, dtSessionName);
		req.flush();
		boolean retval = res.readBoolean(); //success flag
		return(retval);
	}	
	/*
	 * Job schedule time
	 */
	static boolean setScheduleTime(DataOutputStream req, DataInputStream res, int startedJobId, long scheduledStartTime, PopupClusterStartSplitDefinition jobSplitDef) throws IOException{
		req.writeInt(CMD_SET_SCHEDULE_TIME); //CMD code
		req.writeInt(startedJobId);
		req.writeLong(scheduledStartTime);
		// Written unconditionally, so jobSplitDef must not be null.
		jobSplitDef.writeObject(req);
		req.flush();
		boolean retval = res.readBoolean(); //success flag
		return(retval);
	}	
	
	/*
	 * Job schedule split file definition
	 */
	static PopupClusterStartSplitDefinition getScheduleSplitFileDefinition(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_SCHEDULE_SPLIT_FILE_DEFINITION); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		// false means the peer sent no definition. Reading an object anyway would consume bytes
		// belonging to the next reply.
		boolean retval = res.readBoolean(); //definition available flag

		//optional: read results with definition
		if(!retval){
			return null;
		}

		PopupClusterStartSplitDefinition retdef = new PopupClusterStartSplitDefinition();
		retdef.readObject(res);
		
		return(retdef);
	}
	
	
	
	/**
	 * The reply is a boolean flag, followed by the object only when the flag is true. On false,
	 * nothing more is read and null is returned. getJobFileZiplist, splitInputFileVirtual,
	 * getClusterData and getExecAgentList follow the same shape, so callers must handle null.
	 */
	static ClusterJobInputFile getJobInputFile(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_JOB_INPUT_FILE); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//optional: read results with definition
		if(res.readBoolean() == true){
			ClusterJobInputFile cjif = new ClusterJobInputFile();
			cjif.readObject(res);
			return cjif;

		}
		return null;
	}

	static String[] getJobFileZiplist(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_JOB_FILE_ZIPLIST); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//optional: read results with definition
		if(res.readBoolean() == true){
		    String[] files = ObjectTransfer.readObjectStringArray(res);
		    return(files);
		}
		return null;
	}

	/**
	 * The agent name is sent before the file name, both in ObjectTransfer string encoding.
	 */
	static SplitInputFile splitInputFileVirtual(DataOutputStream req, DataInputStream res, int startedJobId, String execAgentName, String splitInputFileName) throws IOException{
		req.writeInt(CMD_SPLIT_INPUT_FILE_VIRTUAL); //CMD code
		req.writeInt(startedJobId);
		ObjectTransfer.writeObjectString(req, execAgentName);
		ObjectTransfer.writeObjectString(req, splitInputFileName);
		req.flush();
		
		//optional: read results with definition
		if(res.readBoolean() == true){
			SplitInputFile sif = new SplitInputFile();
			sif.readObject(res);
			return sif;

		}
		return null;
	}
	
	
	
	static ExecAgentClusterData getClusterData(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_CLUSTER_DATA); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//optional: read results with definition
		if(res.readBoolean() == true){
			ExecAgentClusterData cjif = new ExecAgentClusterData();
			cjif.readObject(res);
			return cjif;

		}
		return null;
	}
	

	/**
	 * The int read after the flush is discarded. It makes this call wait until the peer has
	 * handled the command, and it consumes the peer's acknowledgement. Without it, that int would
	 * stay in the stream and the next call would read it as its own reply. The create, start,
	 * abort, delete, cleanup and aggregate methods rely on the same pattern.
	 */
	static void setClusterData(DataOutputStream req, DataInputStream res, int startedJobId, ExecAgentClusterData definition) throws IOException{
		req.writeInt(CMD_SET_CLUSTER_DATA); //CMD code
		req.writeInt(startedJobId);
		
		//transmit cluster data object definition
		definition.writeObject(req); //cluster data
		req.flush();
		
		//get empty int, ensuring that the command was processed.
		res.readInt();
	}

	static ExecAgentConnectDataList getExecAgentList(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_EXEC_AGENT_LIST); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//optional: read results with definition
		if(res.readBoolean() == true){
			ExecAgentConnectDataList cjif = new ExecAgentConnectDataList();
			cjif.readObject(res);
			return cjif;

		}
		return null;
		
	}	
	
	static void createExecAgentSubdirectories(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_CREATE_EXEC_AGENT_SUBDIRECTORIES); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//ensure that the cluster finished its job:
		res.readInt();
	}

	static void createExecAgentJobInput(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_CREATE_EXEC_AGENT_JOB_INPUT); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//ensure that the cluster finished its job:
		res.readInt();
	}	

	static void createExecAgentJobFile(DataOutputStream req, DataInputStream res, int startedJobId, PopupClusterStartSplitDefinition splitDef) throws IOException{
		req.writeInt(CMD_CREATE_EXEC_AGENT_JOB_FILE); //CMD code
		req.writeInt(startedJobId);
		
		//transmit cluster start split definition object
		splitDef.writeObject(req); 
		req.flush();
		
		//get empty int, ensuring that the command was processed.
		res.readInt();
	}
	
	static void startExecAgentJobs(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_START_EXEC_AGENT_JOBS); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//read in an empty int, in order to ensure that the command was received
		res.readInt();
	}
	
	
	/**
	 * The reply is an int count followed by that many objects. Zero yields an empty array, never
	 * null. A negative count makes the array allocation throw NegativeArraySizeException. The jobs
	 * list, keep-alive and directory lookup methods use the same framing.
	 */
	static ExecAgentJobStartStatus[] getExecAgentJobsStartStatus(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_EXEC_AGENT_JOBS_START_STATUS); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//read back job status array:
		int arrLen = res.readInt();
		ExecAgentJobStartStatus[] retarr = new ExecAgentJobStartStatus[arrLen];
		for(int z=0; z<arrLen; z++){
			retarr[z] = new ExecAgentJobStartStatus();
			retarr[z].readObject(res);
		}
		
		return retarr;
	}

	static int getExecAgentJobId(DataOutputStream req, DataInputStream res, int startedJobId, long execAgentId) throws IOException{
		req.writeInt(CMD_GET_EXEC_AGENT_JOB_ID); //CMD code
		req.writeInt(startedJobId);
		// The agent id is sent as a long, while the returned agent job id is read as an int.
		req.writeLong(execAgentId);
		req.flush();
		
		//read back exec agent job id:
		return(res.readInt());
	}
	

	/*
	 * Get overall cluster job status details
	 */
	static ClusterJobStatus getClusterJobStatus(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_CLUSTER_JOB_STATUS); //CMD code
		req.writeInt(startedJobId);
		req.flush();
		
		//read back job status definition:
		ClusterJobStatus cjs = new ClusterJobStatus();
		// No presence flag precedes the status. The object is always read, so the peer must always
		// send one.
		cjs.readObject(res);
		
		return cjs;
	}

	/*
	 * Get list of cluster jobs
	 */
	static ClusterJobListItem[] getClusterJobsList(DataOutputStream req, DataInputStream res, long refTime) throws IOException{
		// The only request here that carries no job id. The command is followed directly by the
		// long refTime.
		req.writeInt(CMD_GET_CLUSTER_JOBS_LIST); //CMD code
		req.writeLong(refTime);
		req.flush();
		
		//read back ClusterJobListItem array:
		int arrLen = res.readInt();
		
		ClusterJobListItem[] retarr = new ClusterJobListItem[arrLen];
		for(int z=0; z<arrLen; z++){
			retarr[z] = new ClusterJobListItem();
			retarr[z].readObject(res);
		}
		
		return retarr;
	}
	
	
	/*
	 * Check ExecAgent keep alive
	 */
	static boolean checkExecAgentKeepAlive(DataOutputStream req, DataInputStream res, int startedJobId, long agentId) throws IOException{
		req.writeInt(CMD_CHECK_EXEC_AGENT_KEEP_ALIVE); //CMD code
		req.writeInt(startedJobId);
		req.writeLong(agentId);
		req.flush();

		//read back keep alive status:
		boolean keepAlive = res.readBoolean();
		return keepAlive;
	}
	
	
	/*
	 * Get keep alive items of all ExecAgents of the cluster job
	 */
	static ExecAgentKeepAliveItem[] checkClusterExecAgentsKeepAlive(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_CHECK_CLUSTER_EXEC_AGENTS_KEEP_ALIVE); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//read keep alive item counter
		int keepAliveCount = res.readInt();
		ExecAgentKeepAliveItem[] items = new ExecAgentKeepAliveItem[keepAliveCount];
		for(int c=0; c<keepAliveCount; c++){
			items[c] = new ExecAgentKeepAliveItem();
			items[c].readObject(res);
		}

		//done
		return items;
	}

	
	
	
	/*
	 * Abort current cluster run
	 */
	static void abortClusterJob(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_ABORT_CLUSTER_JOB); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//wait for any result from the master process:
		res.readInt();
	}

	/*
	 * Abort current cluster run immediately
	 */
	static void abortClusterJobImmediately(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_ABORT_CLUSTER_JOB_IMMEDIATELY); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//wait for any result from the master process:
		res.readInt();
	}
	
	
	/*
	 * Delete current cluster job
	 */
	static void deleteClusterJob(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_DELETE_CLUSTER_JOB); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//wait for any result from the master process:
		res.readInt();
	}

	/*
	 * Cleanup old job results remaining in the program
	 */
	static void cleanupOldCompletedJobs(DataOutputStream req, DataInputStream res) throws IOException{
		req.writeInt(CMD_CLEANUP_OLD_COMPLETED_JOBS); //CMD code
		req.flush();

		//wait for any result from the master process:
		res.readInt();
	}
	
	

	/*
	 * Cleanup ALL non-running jobs remaining in the program
	 */
	static void cleanupAllNonRunningJobs(DataOutputStream req, DataInputStream res) throws IOException{
		req.writeInt(CMD_CLEANUP_ALL_NON_RUNNING_JOBS); //CMD code
		req.flush();

		//wait for any result from the master process:
		res.readInt();
	}
		
	
	
	
	
	/*
	 * Perform the performance data aggregation
	 */
	static void doJobPerformanceDataAggregate(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_DO_JOB_PERFORMANCE_DATA_AGGREGATE); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//wait for any result from the master process:
		res.readInt();
	}
	
	
	

	/*
	 * Combine cluster files into a target file
	 */
	static int getCombinedClusterFile(DataOutputStream req, DataInputStream res, int startedJobId, String sourceFilenameMask, String targetFilename) throws IOException{
		// The int reply is passed back unchanged. This code gives it no meaning.
		req.writeInt(CMD_GET_COMBINED_CLUSTER_FILE); //CMD code
		req.writeInt(startedJobId);
		ObjectTransfer.writeObjectString(req, sourceFilenameMask);
		ObjectTransfer.writeObjectString(req, targetFilename);
		req.flush();

		//wait for any result from the master process:
		int retNone = res.readInt();

		return(retNone);
	}	
	
	
	

	/*
	 * Get a file of the cluster job
	 */
	static byte[] getClusterJobFile(DataOutputStream req, DataInputStream res, int startedJobId, String filename) throws IOException{
		// The reply is a single byte array read through ObjectTransfer, with no flag in front.
		req.writeInt(CMD_GET_CLUSTER_JOB_FILE); //CMD code
		req.writeInt(startedJobId);
		ObjectTransfer.writeObjectString(req, filename);
		
		req.flush();

		//get target file in byte array form
		byte[] filedata = ObjectTransfer.readObjectByteArray(res);

		//done
		return(filedata);
	}
		
	
	

	/*
	 * Get file items of the job directory
	 */
	static ClusterJobFileItem[] getJobDirectoryLookup(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_JOB_DIRECTORY_LOOKUP); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//wait for any result from the master process:
		int arrLen = res.readInt();
		ClusterJobFileItem[] cjfiles = new ClusterJobFileItem[arrLen];
		for(int z=0; z<arrLen; z++){
			ClusterJobFileItem cjfi = new ClusterJobFileItem();
			cjfi.readObject(res);
			cjfiles[z] = cjfi;
		}		
		return(cjfiles);
	}	

	static ClusterJobFileItem[] getJobClusterSubdirectoryLookup(DataOutputStream req, DataInputStream res, int startedJobId) throws IOException{
		req.writeInt(CMD_GET_JOB_CLUSTER_SUBDIRECTORY_LOOKUP); //CMD code
		req.writeInt(startedJobId);
		req.flush();

		//wait for any result from the master process:
		int arrLen = res.readInt();
		ClusterJobFileItem[] cjfiles = new ClusterJobFileItem[arrLen];
		for(int z=0; z<arrLen; z++){
			ClusterJobFileItem cjfi = new ClusterJobFileItem();
			cjfi.readObject(res);
			cjfiles[z] = cjfi;
		}		
		return(cjfiles);
	}	

	static ClusterJobFileItem[] getJobExecAgentSubdirectoryLookup(DataOutputStream req, DataInputStream res, int startedJobId, long execAgentId) throws IOException{
		req.writeInt(CMD_GET_JOB_EXECAGENT_SUBDIRECTORY_LOOKUP); //CMD code
		req.writeInt(startedJobId);
		req.writeLong(execAgentId);
		req.flush();

		//wait for any result from the master process:
		int arrLen = res.readInt();
		ClusterJobFileItem[] cjfiles = new ClusterJobFileItem[arrLen];
		for(int z=0; z<arrLen; z++){
			ClusterJobFileItem cjfi = new ClusterJobFileItem();
			cjfi.readObject(res);
			cjfiles[z] = cjfi;
		}		
		return(cjfiles);
	}	

	/**
	 * directoryType should be one of the DIRECTORY_TYPE_ constants. It goes out as an int,
	 * followed by directoryIdentifier as a long.
	 */
	static String getJobDirectoryName(DataOutputStream req, DataInputStream res, int startedJobId, int directoryType, long directoryIdentifier) throws IOException{
		req.writeInt(CMD_GET_JOB_DIRECTORY_NAME); //CMD code
		req.writeInt(startedJobId);
		req.writeInt(directoryType);
		req.writeLong(directoryIdentifier);
		req.flush();

		//wait for any result from the master process:
		String dirName = ObjectTransfer.readObjectString(res);
		return(dirName);
	}

	/**
	 * Uses the same addressing as getJobDirectoryName plus the file name. The reply is the file as
	 * one byte array.
	 */
	static byte[] acquireJobFile(DataOutputStream req, DataInputStream res, int startedJobId, int directoryType, long directoryIdentifier, String filename) throws IOException{
		req.writeInt(CMD_ACQUIRE_JOB_FILE); //CMD code
		req.writeInt(startedJobId);
		req.writeInt(directoryType);
		req.writeLong(directoryIdentifier);
		ObjectTransfer.writeObjectString(req, filename);
		req.flush();

		//get target file in byte array form
		byte[] filedata = ObjectTransfer.readObjectByteArray(res);

		//done
		return(filedata);
	}
	
}
