package syteto.jobcontroller;

import syteto.appserver.DirectoryLookupItem;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JobControllerClientThread extends Thread
{
	Socket clientSocket = null;

	public JobControllerClientThread(Socket clientSocket)
	{
		this.clientSocket = clientSocket;
	}	/* end of constructor */

	public void run()
	{
		DataInputStream dis = null;
		DataOutputStream dos = null;

		try
		{	dis = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
		
			execute(dis, dos, clientSocket.getInetAddress().getHostAddress());
			dos.flush();
		} catch (Exception e)
		{	e.printStackTrace();
		} finally
		{	if (dos != null) try { dos.close(); } catch (Exception e) { }
			if (dis != null) try { dis.close(); } catch (Exception e) { }
			if (clientSocket != null) try { clientSocket.close(); } catch (Exception e) { }
		}	/* end of finally-block */
	}	/* end of run() */

	/* ************************************************************************************** */
	public void execute(DataInputStream dis, DataOutputStream dos, String remoteAddress)
	throws IOException
	{
		/* get the net-command (an integer) and depending on that value, excecute the command */
		int command = dis.readInt();

		switch (command)
		{	case 1:	/* store job request */
				ClusterJob clusterJob = new ClusterJob();
				clusterJob.readObject(dis);

				ExecAgentClusterData clusterData = new ExecAgentClusterData();
				clusterData.readObject(dis);

				ExecAgentConnectDataList execAgentList = new ExecAgentConnectDataList();
				execAgentList.readObject(dis);


				int jobId = storeJobRequest(clusterJob, clusterData, execAgentList, remoteAddress);
				dos.writeInt(jobId);

				Stdout.log("jobId " + jobId);
				break;

			case 2:	/* get job input file */
				ClusterJobInputFile jobInputFile = getJobInputFile(dis.readInt());
				dos.writeBoolean(jobInputFile != null);
				if (jobInputFile != null)
				{	jobInputFile.writeObject(dos);
				}
				break;

			case 3:	/* get job file ziplist */
				String[] zipFiles = getJobFileZiplist(dis.readInt());
				dos.writeBoolean(zipFiles != null);
				if (zipFiles != null)
				{	ObjectTransfer.writeObjectStringArray(dos, zipFiles);
				}
				break;

			case 4:	/* split input file virtual */
				SplitInputFile splitInputFile = splitInputFileVirtual(
					dis.readInt(),
					ObjectTransfer.readObjectString(dis),
					ObjectTransfer.readObjectString(dis));
				dos.writeBoolean(splitInputFile != null);
				if (splitInputFile != null)
				{	splitInputFile.writeObject(dos);
				}
				break;

			case 10:	/* get cluster data */
				ExecAgentClusterData clusterData2 = getClusterData(dis.readInt());
				dos.writeBoolean(clusterData2 != null);
				if (clusterData2 != null)
				{	clusterData2.writeObject(dos);
				}
				break;

			case 11:	/* set cluster data */
				int jobId4 = dis.readInt();
				ExecAgentClusterData clusterData4 = new ExecAgentClusterData();
				clusterData4.readObject(dis);
				setClusterData(jobId4, clusterData4);

				dos.writeInt(1);
				break;

			case 12:	/* get ExecAgent list */
				ExecAgentConnectDataList execAgentList2 = getExecAgentList(dis.readInt());
				dos.writeBoolean(execAgentList2 != null);
				if (execAgentList2 != null)
				{	execAgentList2.writeObject(dos);
				}
				break;

			case 13:	/* create ExecAgent subdirectories */
				createExecAgentSubdirectories(dis.readInt());
				dos.writeInt(1);
				break;

			case 14:	/* create ExecAgent job input */
				createExecAgentJobInput(dis.readInt());
				dos.writeInt(1);
				break;

			case 15:	/* create ExecAgent job file */
				int jobId15 = dis.readInt();
				PopupClusterStartSplitDefinition scheduleSplitFileDef = new PopupClusterStartSplitDefinition();
				scheduleSplitFileDef.readObject(dis);

				createExecAgentJobFile(jobId15, scheduleSplitFileDef);
				dos.writeInt(1);
				break;

			case 16:	/* start ExecAgent jobs */
				startExecAgentJobs(dis.readInt());
				dos.writeInt(1);
				break;

			case 17:	/* get ExecAgent jobs start status */
				ExecAgentJobStartStatus[] startStatus = getExecAgentJobsStartStatus(dis.readInt());
				dos.writeInt(startStatus.length);
				for (int i = 0; i < startStatus.length; i++)
				{	startStatus[i].writeObject(dos);
				}
				break;

			case 18:	/* get ExecAgent job id */
				int execAgentJobId = getExecAgentJobId(dis.readInt(), dis.readLong());
				dos.writeInt(execAgentJobId);
				break;

			case 19:	/* get cluster job status */
				ClusterJobStatus clusterJobStatus = getClusterJobStatus(dis.readInt());
				clusterJobStatus.writeObject(dos);
				break;

			case 20:	/* get cluster jobs list */
				ClusterJobListItem[] jobsList = getClusterJobsList(dis.readLong());
				dos.writeInt(jobsList.length);
				for (int i = 0; i < jobsList.length; i++)
				{	jobsList[i].writeObject(dos);
				}
				break;

			case 21:	/* check ExecAgent keep alive */
				boolean keepAlive22 = checkExecAgentKeepAlive(dis.readInt(), dis.readLong());
				dos.writeBoolean(keepAlive22);
				break;

			case 22:	/* check cluster ExecAgents keep alive */
				ExecAgentKeepAliveItem[] keepAliveItems = checkClusterExecAgentsKeepAlive(dis.readInt());
				dos.writeInt(keepAliveItems.length);
				for (int i = 0; i < keepAliveItems.length; i++)
				{	keepAliveItems[i].writeObject(dos);
				}
				break;

			case 25:	/* abort cluster job */
				abortClusterJob(dis.readInt());
				dos.writeInt(1);
				break;

			case 26:	/* abort cluster job immediately */
				abortClusterJobImmediately(dis.readInt());
				dos.writeInt(1);
				break;

			case 27:	/* delete cluster job */
				deleteClusterJob(dis.readInt());
				dos.writeInt(1);
				break;

			case 28:	/* cleanup old completed jobs */
				cleanupOldCompletedJobs();
				dos.writeInt(1);
				break;

			case 29:	/* cleanup all non-running jobs */
				cleanupAllNonRunningJobs();
				dos.writeInt(1);
				break;

			case 30:	/* aggregate the job's performance data */
				doJobPerformanceDataAggregate(dis.readInt());
				dos.writeInt(1);
				break;

			case 32:	/* get combined cluster file */
				int nByte = getCombinedClusterFile(
					dis.readInt(),
					ObjectTransfer.readObjectString(dis),
					ObjectTransfer.readObjectString(dis));
				dos.writeInt(nByte);
				break;

			case 33:	/* get cluster job file */
				byte[] file = getClusterJobFile(dis.readInt(), ObjectTransfer.readObjectString(dis));
				ObjectTransfer.writeObjectByteArray(dos, file);
				break;

			case 40:	/* job directory lookup */
				ClusterJobFileItem[] fileItems = getJobDirectoryLookup(dis.readInt());
				dos.writeInt(fileItems.length);
				for (int i = 0; i < fileItems.length; i++)
				{	fileItems[i].writeObject(dos);
				}
				break;

			case 41:	/* job cluster subdirectory lookup */
				ClusterJobFileItem[] fileItems2 = getJobClusterSubdirectoryLookup(dis.readInt());
				dos.writeInt(fileItems2.length);
				for (int i = 0; i < fileItems2.length; i++)
				{	fileItems2[i].writeObject(dos);
				}
				break;

			case 42:	/* job ExecAgent subdirectory lookup */
				ClusterJobFileItem[] fileItems3 =
					getJobExecAgentSubdirectoryLookup(dis.readInt(), dis.readLong());
				dos.writeInt(fileItems3.length);
				for (int i = 0; i < fileItems3.length; i++)
				{	fileItems3[i].writeObject(dos);
				}
				break;

			case 43:	/* get job directory name */
				String directoryName = getJobDirectoryName(dis.readInt(), dis.readInt(), dis.readLong());
				ObjectTransfer.writeObjectString(dos, directoryName);
				break;

			case 44:	/* acquire job file */
				byte[] jobFile = acquireJobFile(
					dis.readInt(), dis.readInt(), dis.readLong(),
					ObjectTransfer.readObjectString(dis));
				ObjectTransfer.writeObjectByteArray(dos, jobFile);
				break;

			case 101:	/* write dynaTrace session name */
				boolean result = writeDynaTraceSessionName(
					dis.readInt(), ObjectTransfer.readObjectString(dis));
				dos.writeBoolean(result);
				break;

			case 102:	/* schedule cluster job */
				int jobId102 = dis.readInt();
				long schedulingOffset = dis.readLong();
				PopupClusterStartSplitDefinition scheduleSplitFileDefinition = new PopupClusterStartSplitDefinition();
				scheduleSplitFileDefinition.readObject(dis);

				ClusterJobStatus clusterJobStatus102 = getClusterJobStatus(jobId102);

				/* only jobs with status 1 (input received) or 2 (files received) can be scheduled */
				if (clusterJobStatus102.getStatus() == 1
					|| clusterJobStatus102.getStatus() == 2)
				{	boolean result102 = setScheduleTime(jobId102, schedulingOffset, scheduleSplitFileDefinition);
					dos.writeBoolean(result102);
				} else
				{	dos.writeBoolean(false);
				}
				break;

			case 103:	/* get the split file definition of a scheduled job */
				PopupClusterStartSplitDefinition scheduleSplitFileDefinition103 =
					getScheduleSplitFileDefinition(dis.readInt());
				dos.writeBoolean(scheduleSplitFileDefinition103 != null);
				if (scheduleSplitFileDefinition103 != null)
				{	scheduleSplitFileDefinition103.writeObject(dos);
				}
				break;

			default:
				
		}	/* end of switch-statement */
	}/* end of execute() */

	/* ************************************************************************************** */
	private int storeJobRequest(ClusterJob clusterJob, ExecAgentClusterData clusterData, ExecAgentConnectDataList execAgentList, String remoteAddress)
	throws IOException
	{	int jobId = JobController.getNextJobId();

		/* JobController.getNextJobId() returns -1 if no new jobId could be obtained */
		if (jobId == -1) return jobId;

		clusterJob.setJobId(jobId);
		clusterJob.writeJobRequestToDisk(remoteAddress);

		/* create the job-directory and write
			a) the cluster-data
			b) the ExecAgent-list (participating agent's) */
		String jobDir = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;
		String jobClusterDir = jobDir + JobController.FILE_SEPARATOR + "cluster";
		File fileJobClusterDir = new File(jobClusterDir);
		fileJobClusterDir.mkdir();

		/* depending on the 'concurrentUsers', split the cluster-data into valid,
			distributed data for an ExecAgentCluster */
		int[] dstConcurrentUsers = clusterData.splitUsers(clusterJob.parseConcurrentUsers());
		ExecAgentClusterDataMember[] clusterDataMembers = clusterData.getMembers();
		for (int i = 0; i < clusterDataMembers.length; i++)
		{	clusterDataMembers[i].setConcurrentUsers(dstConcurrentUsers[i]);
		}	/* end of for-loop which corrects the concurrentUsers */

		/* write the ExecAgentClusterData file on the disk */
		String clusterDatFileName = jobClusterDir + JobController.FILE_SEPARATOR + "cluster.dat";
		BufferedWriter fileWriterClusterDat = new BufferedWriter(new FileWriter(clusterDatFileName));
		clusterData.writeToTextFile(fileWriterClusterDat);
		fileWriterClusterDat.close();

		/* write the ExecAgentList ... and depending on the clusterData, set the
			number of localClusterMemberId in the ExecAgentList */
		short localClusterMemberId = 0;
		for (int i = 0; i < clusterDataMembers.length; i++)
		{	execAgentList.setClusterMemberLocalId(clusterDataMembers[i].getExecAgentId(), localClusterMemberId);
			execAgentList.setClusterJobId(clusterDataMembers[i].getExecAgentId(), clusterJob.getJobId());
			localClusterMemberId++;
		}	/* end of for-loop which updates localClusterMemberId of the ExecAgentList */

		String execAgentListFileName = jobClusterDir + JobController.FILE_SEPARATOR + "execAgent.dat";
		execAgentList.writeToTextFile(new File(execAgentListFileName));

		/* write the initial job-status-file (status 1: input received) */
		ClusterJobStatus clusterJobStatus = new ClusterJobStatus(1);
		String jobStatusFileName = getJobStatusFileName(jobId);
		clusterJobStatus.writeToTextFile(jobStatusFileName);

		return jobId;
	}	/* end of storeJobRequest() */

	/* ************************************************************************************** */
	private static boolean writeDynaTraceSessionName(int jobId, String dynaTraceSessionName)
	throws IOException
	{	if (dynaTraceSessionName == null) return false;

		String jobDir = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;
		String dynaTraceSessionNameFN = jobDir + JobController.FILE_SEPARATOR + "dynaTraceSession.txt";
		BufferedWriter fileWriterSessionName = new BufferedWriter(new FileWriter(dynaTraceSessionNameFN));
		fileWriterSessionName.write(dynaTraceSessionName + "\r\n");
		fileWriterSessionName.close();

		return true;
	}	/* end of writeDynaTraceSessionName() */

	/* ************************************************************************************** */
	public static String getDynaTraceSessionName(int jobId)
	{	BufferedReader fileReaderDynaTraceSessionName = null;
		try
		{	String jobDir = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;
			String dynaTraceSessionNameFN = jobDir + JobController.FILE_SEPARATOR + "dynaTraceSession.txt";
			File sessionFile = new File(dynaTraceSessionNameFN);
			if (!sessionFile.exists() || !sessionFile.canRead()) return null;
			fileReaderDynaTraceSessionName = new BufferedReader(new FileReader(sessionFile));
			for(String line = fileReaderDynaTraceSessionName.readLine(); line != null;
				line = fileReaderDynaTraceSessionName.readLine())
			{	line = line.trim();
				if (line.length() == 0) continue;
				fileReaderDynaTraceSessionName.close();
				return line;
			}	/* end of for-loop which reads the data from the file */
			fileReaderDynaTraceSessionName.close();
			return null;
		} catch (Exception e)
		{	if (fileReaderDynaTraceSessionName != null)
			{	try { fileReaderDynaTraceSessionName.close(); } catch (Exception fe) { }
			}
			return null;
		}	/* end of try-catch-block */
	}	/* end of getDynaTraceSessionName() */

	/* ************************************************************************************** */
	private static boolean setScheduleTime(int jobId, long schedulingOffset,
		PopupClusterStartSplitDefinition scheduleSplitFileDefinition)
	{	try
		{	if (schedulingOffset < 0)
			{	/* Remove the scheduledTime from the clusterJobInputFile */
				ClusterJobInputFile.removeScheduleTime(jobId);
				return true;
			}

			long systemTime = System.currentTimeMillis();
			long schedulingTime = systemTime + 1000 * schedulingOffset;

			/* serialize the scheduleSplitFileDefinition */
			ByteArrayOutputStream baosSplitFileDefinition = new ByteArrayOutputStream();
			DeflaterOutputStream defDotmpSplitFileDefinition = new DeflaterOutputStream(baosSplitFileDefinition);
			DataOutputStream dotmpSplitFileDefinition = new DataOutputStream(defDotmpSplitFileDefinition);
			scheduleSplitFileDefinition.writeObject(dotmpSplitFileDefinition);
			dotmpSplitFileDefinition.close();
			baosSplitFileDefinition.close();
	
			/* Set the scheduledTime and the scheduleSplitFileDefinition into the clusterJobInputFile */
			ClusterJobInputFile.addScheduleTime(jobId, schedulingTime, baosSplitFileDefinition.toByteArray());

			return true;
		} catch (IOException ioe)
		{	ioe.printStackTrace();
			return false;
		}	/* end of try-catch-block */
	}	/* end of setScheduleTime() */

	/* ************************************************************************************** */
	private static PopupClusterStartSplitDefinition getScheduleSplitFileDefinition(int jobId)
	{	byte[] scheduleDataFile = ClusterJobInputFile.readScheduleDataFile(jobId);
		if (scheduleDataFile == null) return null;

		try
		{	DataInputStream doscheduleTime = new DataInputStream(
				new InflaterInputStream(new ByteArrayInputStream(scheduleDataFile)));
			PopupClusterStartSplitDefinition scheduleSplitFileDefinition = new PopupClusterStartSplitDefinition();
			scheduleSplitFileDefinition.readObject(doscheduleTime);
			doscheduleTime.close();
			return scheduleSplitFileDefinition;
		} catch (Exception ex)
		{	ex.printStackTrace();
			return null;
		}	/* end of try-catch-block */
	}	/* end of getScheduleSplitFileDefinition() */

	/* ************************************************************************************** */
	public static ClusterJobInputFile getJobInputFile(int jobRequestId)
	{	try
		{	return new ClusterJobInputFile(jobRequestId);
		} catch (Exception e)
		{	e.printStackTrace();
			return null;
		}	/* end of try-catch-block */
	}	/* end of getJobInputFile() */

	/* ************************************************************************************** */
	private String[] getJobFileZiplist(int jobRequestId)
	{	BufferedReader bf = null;
		try
		{	String zipFileName = getJobFileZiplistFileName(jobRequestId);
			bf = new BufferedReader(new FileReader(zipFileName));

			Vector zipFiles = new Vector();
			for(String line = bf.readLine(); line != null; line = bf.readLine())
			{	line = line.trim();
				if (line.length() != 0) zipFiles.addElement(line);
			}
			String[] retVal = new String[zipFiles.size()];
			for (int i = 0; i < zipFiles.size(); i++)
			{	retVal[i] = (String)zipFiles.elementAt(i);
			}
			bf.close();
			return retVal;
		} catch (Exception E)
		{	E.printStackTrace();
			try { bf.close(); } catch (Exception e) { }
			return null;
		}
	}	/* getJobFileZiplist() */

	/* ************************************************************************************** */
	private SplitInputFile splitInputFileVirtual(int destExecAgentClusterId,
		String splitFileName, String commentTag)
	{	try
		{	ExecAgentClusterDataMember[] clusterMembers = getClusterData(destExecAgentClusterId).getMembers();

			int[] dstConcurrentUsers = new int[clusterMembers.length];
			for (int i = 0; i < clusterMembers.length; i++)
			{	dstConcurrentUsers[i] = clusterMembers[i].getConcurrentUsers();
			}

			/* the filename is relative to the job directory */
			File splitInput = new File(getJobDirectory(destExecAgentClusterId) + JobController.FILE_SEPARATOR + splitFileName); 
			if (!isWithinDirectory(new File(getJobDirectory(destExecAgentClusterId)), splitInput)) return null;
			return new SplitInputFile(splitInput, commentTag, dstConcurrentUsers);
		} catch (Exception e)
		{	e.printStackTrace();
			return null;
		}	/* end of try-catch-block */
	}	/* end of splitInputFileVirtual() */

	/* ************************************************************************************** */
	public static ExecAgentClusterData getClusterData(int jobId)
	{	BufferedReader bfExecAgentDataFile = null;
		try
		{	ExecAgentClusterData clusterData = new ExecAgentClusterData();
			String clusterDefDir = getClusterDefDirectory(jobId);
			String execAgentDatFileName = clusterDefDir + JobController.FILE_SEPARATOR + "cluster.dat";
			bfExecAgentDataFile = new BufferedReader(new FileReader(execAgentDatFileName));
			clusterData = ExecAgentClusterData.readFromTextFile(bfExecAgentDataFile);
			bfExecAgentDataFile.close();
			return clusterData;
		} catch (Exception e)
		{	e.printStackTrace();
			try { bfExecAgentDataFile.close(); } catch (Exception e2) { }
			return null;
		}	/* end of try-catch-block */
	}	/* end of getClusterData() */

	/* ************************************************************************************** */
	private void setClusterData(int jobId, ExecAgentClusterData clusterData)
	throws IOException
	{	String clusterDefDir = getClusterDefDirectory(jobId);
		String clusterDatFileName = clusterDefDir + JobController.FILE_SEPARATOR + "cluster.dat";
		BufferedWriter clusterDatFile = new BufferedWriter(new FileWriter(clusterDatFileName));
		clusterData.writeToTextFile(clusterDatFile);
		clusterDatFile.close();
	}	/* end of setClusterData() */

	/* ************************************************************************************** */
	public static ExecAgentConnectDataList getExecAgentList(int jobId)
	{	try
		{	ExecAgentConnectDataList retVal = new ExecAgentConnectDataList();
			String clusterDefDir = getClusterDefDirectory(jobId);
			File execAgentDatFile = new File(clusterDefDir + JobController.FILE_SEPARATOR + "execAgent.dat");
			retVal.readFromTextFile(execAgentDatFile);
			return retVal;
		} catch (Exception e)
		{	e.printStackTrace();
			return null;
		}	/* end of try-catch-block */
	}	/* end of getExecAgentList() */

	/* ************************************************************************************** */
	private void createExecAgentSubdirectories(int jobId)
	{	try
		{	ExecAgentClusterData clusterData = getClusterData(jobId);
			ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
			ExecAgentClusterDataMember[] clusterDataMembers = clusterData.getMembers();
	
			/* create a subdirectory for each of the participating ExecAgents */
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	String execAgentSubdirName = getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId());
				File execAgentSubdirFile = new File(execAgentSubdirName);
				execAgentSubdirFile.mkdir();
			}
	
			/* in each subdirectory write the ExecAgentConnectDataItem of its ExecAgent */
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	String execAgentSubdirName = getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId());
				String execAgentDatFileName = execAgentSubdirName + JobController.FILE_SEPARATOR + "execAgent.dat";
				BufferedWriter bw = new BufferedWriter(new FileWriter(execAgentDatFileName));
				try
				{	ExecAgentConnectDataItem execAgent = execAgentList.getDataItem(clusterDataMembers[i].getExecAgentId());
					execAgent.writeToTextFile(bw);
				} finally
				{	bw.close();
				}
			}	/* end of for-loop */
		} catch (Exception e)
		{	e.printStackTrace();
			throw new RuntimeException(e);
		}
	}	/* end of createExecAgentSubdirectories() */

	/* ************************************************************************************** */
	private void createExecAgentJobInput(int jobId)
	{	try
		{	/* get the clusterJobInputFile and write a specialized input file for each ExecAgent,
				in which the '-u' argument is replaced by the number of concurrent users of the ExecAgent */
			ClusterJobInputFile jobInputFile = getJobInputFile(jobId);
	
			String[] paramNames = jobInputFile.getParamNames();
			String[] paramValues = jobInputFile.getParamValues();
	
			ExecAgentClusterData clusterData = getClusterData(jobId);
			ExecAgentClusterDataMember[] clusterDataMembers = clusterData.getMembers();
	
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
	
				String execAgentInputFileName = getExecAgentInputFileName(jobId, clusterDataMembers[i].getExecAgentId());
				BufferedWriter bw = new BufferedWriter(new FileWriter(execAgentInputFileName));
	
				for (int nparam = 0; nparam < paramNames.length; nparam++)
				{	if (paramNames[nparam].equalsIgnoreCase("loadTestArgs"))
					{	StringTokenizer st = new StringTokenizer(paramValues[nparam], " ", true);
	
						StringBuffer retParamVal = new StringBuffer(paramValues[nparam].length());
						while (st.hasMoreTokens())
						{	String token = st.nextToken();
	
							if (token.equalsIgnoreCase("-u"))
							{	if (!st.hasMoreTokens()) { break; }  /* skip following "space" */
								st.nextToken(); // needs to be "space"
	
								/*  skip <number>  - exists in most cases, but not all - that's why we test with hasMoreTokens() */
								if (!st.hasMoreTokens()) { break; }
								st.nextToken();
	
								retParamVal.append("-u " + clusterDataMembers[i].getConcurrentUsers());
								continue;
							}	/* end of token is "-u" */
	
							retParamVal.append(token);
						}	/* end of while-loop which alters -u <number> */
	
						bw.write("loadTestArgs=" + retParamVal.toString() + "\r\n");
					} else
					{	bw.write(paramNames[nparam] + "=" + paramValues[nparam] + "\r\n");
					}
				}   /* end of for-loop which writes the inputFile for one of the ExecAgents */
	
				bw.close();
			}	/* end of for-loop which writes the application-input file for the ExecAgents,
					specially tailored, depending on the #Users which will be simulated on this
					ExecAgent */
		} catch (Exception e)
		{	e.printStackTrace();
			throw new RuntimeException(e);
		}	/* end of try-catch-block */
	}	/* end of createExecAgentJobInput() */

	/* ************************************************************************************** */
	private void createExecAgentJobFile(int jobId, PopupClusterStartSplitDefinition schedSplitFileDef)
	{	try
		{	ClusterJobInputFile jobInputFile = getJobInputFile(jobId);
			String jobClassName = jobInputFile.getLoadTestFilename();
			ExecAgentClusterData clusterData = getClusterData(jobId);
			ExecAgentClusterDataMember[] clusterDataMembers = clusterData.getMembers();

			if (!jobInputFile.isZipped())
			{	/* copy the "*.class"-file into all of the ExecAgent-job-subfolders */
				for (int i = 0; i < clusterDataMembers.length; i++)
				{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
					copyFile(
						getJobDirectory(jobId) + JobController.FILE_SEPARATOR + jobClassName + ".class",
						getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
						+ JobController.FILE_SEPARATOR + jobClassName + ".class");
				}	/* end of for-loop which copies the "class"-file to each ExecAgent-job-subfolder */
			} else
			{	/* copy all of the job files (stored in Compressed-ZIP form) into each
					of the ExecAgent-job-subfolders */
				String[] zipFiles = getJobFileZiplist(jobId);

				/* THIS IF-BLOCK STORES THE "someClassName.zip" FILE TO ALL DESTINATION CLUSTERS */
				if (schedSplitFileDef.getSplitFileNames().length == 0)
				{	for (int i = 0; i < clusterDataMembers.length; i++)
					{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;

						String execAgentZipFileName = getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
							+ JobController.FILE_SEPARATOR + jobClassName + ".zip";
						File execAgentZipFile = new File(execAgentZipFileName);

						/* remove an already existing file first */
						if (execAgentZipFile.exists())
						{	execAgentZipFile.delete();
							execAgentZipFile = new File(execAgentZipFileName);
						}	/* end of if-exists */

						ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(execAgentZipFile));
						try
						{	for (int j = 0; j < zipFiles.length; j++)
							{	/* add a new entry to the zipfile */
								ZipEntry zipEntry = new ZipEntry(zipFiles[j]);
								zipOutputStream.putNextEntry(zipEntry);

								/* Transfer bytes from the file to the ZIP file */
								String sourceFile = getJobDirectory(jobId) + JobController.FILE_SEPARATOR +
									zipFiles[j];
								BufferedInputStream bisFileStream = new BufferedInputStream(new FileInputStream(sourceFile));
								try
								{	int nBytesRead = 0;
									byte[] buffer = new byte[8192];
									while ((nBytesRead = bisFileStream.read(buffer)) != -1)
									{	zipOutputStream.write(buffer, 0, nBytesRead);
									}	/* end of while-loop which adds the data to the zipEntry */
								} finally
								{	bisFileStream.close();
								}

								/* Complete the entry */
								zipOutputStream.closeEntry();
							}	/* end of for-loop which adds each file into the zip-file for the client-cluster */
						} finally
						{	zipOutputStream.close();
						}
					}	/* end of for-loop which is used to copy all the files into each cluster */
				} else
				{	/* THIS ELSE-BLOCK SPLITS THE SplitFiles AND COPIES ALL OTHER FILES TO ALL DESTINATION CLUSTERS */
					for (int i = 0; i < zipFiles.length; i++)
					{	String zipFile = zipFiles[i];

						/* test wheater this is a SplitFile or not */
						String[] splitFileNames = schedSplitFileDef.getSplitFileNames();
						boolean bSplitFile = false;
						String commentTag = "-- invalid --";
						for (int nsplit = 0; nsplit < splitFileNames.length; nsplit++)
						{	if (splitFileNames[nsplit].equalsIgnoreCase(zipFile))
							{	bSplitFile = true;
								commentTag = schedSplitFileDef.getSplitFileCommentTags()[nsplit];
							}
						}	/* end of for-loop which tests if this name of the file is a SplitFile */

						if (bSplitFile)
						{	String zipFileName = getJobDirectory(jobId) + JobController.FILE_SEPARATOR + zipFile;
							int[] dstConcurrentUsers = new int[clusterDataMembers.length];
							for (int j = 0; j < clusterDataMembers.length; j++) dstConcurrentUsers[j] = clusterDataMembers[j].getConcurrentUsers();
							SplitInputFile destinationFiles = new SplitInputFile(new File(zipFileName), commentTag, dstConcurrentUsers);
							for (int j = 0; j < clusterDataMembers.length; j++)
							{	if (clusterDataMembers[j].getConcurrentUsers() <= 0) continue;
								String zipFileName2 = getExecAgentSubdir(jobId, clusterDataMembers[j].getExecAgentId())
										+ JobController.FILE_SEPARATOR + zipFile;
								destinationFiles.writeSplit(j, new File(zipFileName2));
							}	/* end of for-loop which copies to the destination files */
						} else
						{	String zipFileName = getJobDirectory(jobId) + JobController.FILE_SEPARATOR +
								zipFile;
							for (int j = 0; j < clusterDataMembers.length; j++)
							{	if (clusterDataMembers[j].getConcurrentUsers() <= 0) continue;
								String zipFileName2 = getExecAgentSubdir(jobId, clusterDataMembers[j].getExecAgentId())
										+ JobController.FILE_SEPARATOR + zipFile;
								new File(zipFileName2).getParentFile().mkdirs();
								copyFile(zipFileName, zipFileName2);
							}
						}	/* end of if-else bSplitFile */
					}	/* end of for-loop which grabs the destination files */

					/* and now loop over each ExecAgent cluster, which needs also a Compressed-ZIP file
						named "someClassName.zip" */
					for (int i = 0; i < clusterDataMembers.length; i++)
					{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;

						String execAgentZipFileName = getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
							+ JobController.FILE_SEPARATOR + jobClassName + ".zip";
						File execAgentZipFile = new File(execAgentZipFileName);

						/* remove an already existing file first */
						if (execAgentZipFile.exists())
						{	execAgentZipFile.delete();
							execAgentZipFile = new File(execAgentZipFileName);
						}	/* end of if-exists */

						ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(execAgentZipFile));
						try
						{	for (int j = 0; j < zipFiles.length; j++)
							{	/* add a new entry to the zipfile */
								ZipEntry zipEntry = new ZipEntry(zipFiles[j]);
								zipOutputStream.putNextEntry(zipEntry);

								/* Transfer bytes from the file to the ZIP file */
								String sourceFile = getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
									+ JobController.FILE_SEPARATOR + zipFiles[j];
								BufferedInputStream bisFileStream = new BufferedInputStream(new FileInputStream(sourceFile));
								try
								{	int nBytesRead = 0;
									byte[] buffer = new byte[8192];
									while ((nBytesRead = bisFileStream.read(buffer)) != -1)
									{	zipOutputStream.write(buffer, 0, nBytesRead);
									}	/* end of while-loop which adds the data to the zipEntry */
								} finally
								{	bisFileStream.close();
								}

								/* Complete the entry */
								zipOutputStream.closeEntry();
							}	/* end of for-loop which adds each file into the zip-file for the client-cluster */
						} finally
						{	zipOutputStream.close();
						}
					}	/* end of for-loop which creates the zip-files */

					/* cleanup the 'split-files' and the 'uncompressed-files' */
					for (int i = 0; i < clusterDataMembers.length; i++)
					{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
						for (int j = 0; j < zipFiles.length; j++)
						{	File zipFile = new File(getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
								+ JobController.FILE_SEPARATOR + zipFiles[j]);
							zipFile.delete();
						}	/* end of for-loop which deletes the uncompressed files */
					}	/* end of for-loop which grabs the cluster - destination files */
				}	/* end of else-block where SplitFiles are available */
			}	/* end of if-else that check's, if the classfile comes in a zip-file or not */

			/* set the job-status to 2 (files received) */
			ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
			clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
			clusterJobStatus.setStatus(2);
			clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));
		} catch (Exception e)
		{	e.printStackTrace();
			throw new RuntimeException(e);
		}	/* end of try-catch-block */
	}	/* end of createExecAgentJobFile() */

	/* ************************************************************************************** */
	private void startExecAgentJobs(int jobId)
	{	try
		{	ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
			ExecAgentClusterDataMember[] clusterDataMembers = getClusterData(jobId).getMembers();
	
			/* find the number of active ExecAgent's and their time offsets, and cleanup
				for the un-active ones - e.g. that don't simulate any users */
			short numberOfActiveExecAgents = 0;
			long[] execAgentOffsetMilliSecs = new long[clusterDataMembers.length];
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	if (clusterDataMembers[i].getConcurrentUsers() <= 0)
				{	/* cleanup the empty job-directory */
					String execAgentSubdirName = getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId());
					File execAgentSubdirFile = new File(execAgentSubdirName);
					deleteDirectory(execAgentSubdirFile);
					continue;
				}	/* end of if-then which removes the job-directory of un-active ExecAgents */
	
				numberOfActiveExecAgents++;
				ExecAgentNetCmd execAgentClient = new ExecAgentNetCmd(
					execAgentList.getDataItem(clusterDataMembers[i].getExecAgentId()));
				execAgentOffsetMilliSecs[i] = execAgentClient.getRemoteTimeOffset();
			}	/* end of for-loop which gets the number of active ExecAgent's */
	
			/* start the job on each active ExecAgent in its own thread */
			JobControllerStartExecAgentJobThread[] jobStarter = new JobControllerStartExecAgentJobThread[clusterDataMembers.length];
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
				jobStarter[i] = new JobControllerStartExecAgentJobThread(
					jobId, clusterDataMembers[i].getExecAgentId(),
					execAgentOffsetMilliSecs[i],
					clusterDataMembers[i].getConcurrentUsers(),
					numberOfActiveExecAgents);
				jobStarter[i].start();
				JobControllerProperties.sleep(JobController.jobControllerProperties.getStartExecAgentJobsThreadStartDelay());
				JobControllerProperties.join(jobStarter[i], JobController.jobControllerProperties.getStartExecAgentJobsThreadJoinDelay()); // wait for thread to finish
			}	/* end of for-loop which starts the jobs */
	
			/* set this job's status to 3 (running) */
			ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
			clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
			clusterJobStatus.setStatus(3);
			clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));
	
			/* start all ExecAgentJobStatus threads */
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
				JobControllerStartExecAgentJobStatusThread statusThread =
					new JobControllerStartExecAgentJobStatusThread(jobStarter[i]);
				statusThread.start();
				JobControllerProperties.sleep(JobController.jobControllerProperties.getStartExecAgentJobsStatusThreadStartDelay());
				JobControllerProperties.join(statusThread, JobController.jobControllerProperties.getStartExecAgentJobsStatusThreadJoinDelay()); // wait for thread to finish
			}	/* end of for-loop which starts the status threads */
	
			/* cleanup the scheduleTime */
			ClusterJobInputFile.removeScheduleTime(jobId);
		} catch (Exception e)
		{	e.printStackTrace();
			throw new RuntimeException(e);
		}	/* end of try-catch-block */
	}	/* end of startExecAgentJobs() */

	/* ************************************************************************************** */
	public static ExecAgentJobStartStatus[] getExecAgentJobsStartStatus(int jobId)
	{	ExecAgentClusterData clusterData = getClusterData(jobId);
		if (clusterData == null) return new ExecAgentJobStartStatus[0];

		ExecAgentClusterDataMember[] clusterDataMembers = clusterData.getMembers();

		/* use the threading system to start, simultaneously all the "remote" ExecAgent's
			get-status operation */
		Vector execAgentJobStartInfo = new Vector();

		for (int i = 0; i < clusterDataMembers.length; i++)
		{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
			JobControllerGetExecAgentStatusThread jobStarter = new JobControllerGetExecAgentStatusThread(
				jobId, clusterDataMembers[i].getExecAgentId());
			jobStarter.start();
			execAgentJobStartInfo.addElement(jobStarter);
			JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
		}	/* end of for-loop which starts the status threads */

		ExecAgentJobStartStatus[] retVal = new ExecAgentJobStartStatus[execAgentJobStartInfo.size()];
		for (int i = 0; i < execAgentJobStartInfo.size(); i++)
		{	try
			{	((JobControllerGetExecAgentStatusThread)execAgentJobStartInfo.elementAt(i)).join();
			} catch (InterruptedException e) { }
			retVal[i] = ((JobControllerGetExecAgentStatusThread)execAgentJobStartInfo.elementAt(i)).getJobStatus();
		}	/* end of for-loop which generates the vector ExecAgentJobStartStatus[] */

		/* check wheater the job has finished (final status 2 or 4) on all nodes, and then
			set this job to 5 (completed) */
		boolean bCompleted = true;
		for (int i = 0; i < retVal.length; i++)
		{	if (retVal[i].getFinalStatus() == 2 ||
				retVal[i].getFinalStatus() == 4) continue;
			bCompleted = false;
			break;
		}
		if (bCompleted)
		{	try
			{	ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
				clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
				clusterJobStatus.setStatus(5);
				clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));
			} catch (Exception e)
			{	e.printStackTrace();
			}	/* end of try-catch-block */
		}	/* end of if-then which checks for completed-status */

		return retVal;
	}	/* end of getExecAgentJobsStartStatus() */

	/* ************************************************************************************** */
	public static ExecAgentJobStartStatus getExecAgentJobStartStatus(int jobId, long execAgentId)
	throws IOException
	{	/* read the jobStartFile and save the entries into ExecAgentJobStartInfo */
		String execAgentJobStartFileName = getExecAgentJobStartStatusFileName(jobId, execAgentId);
		ExecAgentJobStartStatus retVal = new ExecAgentJobStartStatus();
		retVal.readFromTextFile(execAgentJobStartFileName);
		return retVal;
	}	/* end of getExecAgentJobStartStatus() */

	/* ************************************************************************************** */
	private int getExecAgentJobId(int jobId, long remoteExecAgentId)
	throws IOException
	{	ExecAgentJobStartStatus jobStartInfo = getExecAgentJobStartStatus(jobId, remoteExecAgentId);
		return jobStartInfo.getExecAgentJobId();
	}	/* end of getExecAgentJobId() */

	/* ************************************************************************************** */
	public static ClusterJobStatus getClusterJobStatus(int jobId)
	{	ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
		try
		{	clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
		} catch (Exception e)
		{	e.printStackTrace();
		}	/* end of try-catch-block */
		return clusterJobStatus;
	}	/* end of getClusterJobStatus() */

	/* ************************************************************************************** */
	public static void setClusterJobStatus(int jobId, ClusterJobStatus clusterJobStatus)
	{	try
		{	clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));
		} catch (Exception e)
		{	e.printStackTrace();
		}	/* end of try-catch-block */
	}	/* end of setClusterJobStatus() */

	/* ************************************************************************************** */
	public static ClusterJobListItem[] getClusterJobsList(long clusterId)
	{	Vector retVal = new Vector();

		/* get a list of all the directorynames in the working-directory - The names are
			in the form of job_<n> */
		File[] directories = new File(JobController.getWorkingDirectory()).listFiles();
		for (int i = 0; i < directories.length; i++)
		{	String directoryName = directories[i].getName();
			if (!directories[i].isDirectory()) continue;
			if (!directoryName.startsWith("job_")) continue;
			int jobId = Integer.valueOf(directoryName.substring(directoryName.indexOf("_") + 1));

			/* find the clusterData-file in the subdirectory "cluster" */
			ExecAgentClusterData clusterData = getClusterData(jobId);
			if (clusterData == null)
			{	/* un-computable-job */
				if (clusterId == -1) retVal.addElement(new ClusterJobListItem(-1, "", jobId));
			} else
			{	if (clusterId != -1 && clusterData.getClusterId() != clusterId) continue;
				ClusterJobListItem clusterJobListItem = new ClusterJobListItem(
					clusterData.getClusterId(), clusterData.getClusterName(), jobId);

				/* get's the job-status */
				ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
				if (clusterJobStatus.getStatus() == 3)
				{	/* get-the-execagent-jobs-start-status, will set the finished-job to completed */
					getExecAgentJobsStartStatus(jobId);
					/* update the job-status */
					clusterJobStatus = getClusterJobStatus(jobId);
				}
				clusterJobListItem.setClusterJobStatus(clusterJobStatus);
				clusterJobListItem.setClusterJobInputFile(getJobInputFile(jobId));
				retVal.addElement(clusterJobListItem);
			}	/* end of if-then-else clusterData found ? */
		}	/* end of for-loop which generates the list of ClusterJobs stored in this
			ClusterController/JobController */

		/* copy to an array */
		ClusterJobListItem[] retVal2 = new ClusterJobListItem[retVal.size()];
		for (int i = 0; i < retVal.size(); i++)
		{	retVal2[i] = (ClusterJobListItem)retVal.elementAt(i);
		}	/* end of for-loop which copies to the return array */
		return retVal2;
	}	/* end of getClusterJobsList() */

	/* ************************************************************************************** */
	private boolean checkExecAgentKeepAlive(int jobId, long execAgentId)
	{	ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
		ExecAgentConnectDataItem connectDataItem = execAgentList.getDataItem(execAgentId);
		if (connectDataItem == null) return false;

		try
		{	ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(connectDataItem);
			execAgentNetCmd.getSystemTime();
			return true;
		} catch (Exception e)
		{	return false;
		}
	}	/* end of checkExecAgentKeepAlive() */

	/* ************************************************************************************** */
	private ExecAgentKeepAliveItem[] checkClusterExecAgentsKeepAlive(int jobId)
	{	ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
		ExecAgentClusterDataMember[] clusterDataMembers = getClusterData(jobId).getMembers();

		/* use the threading system to check, simultaneously all the active "remote" ExecAgent's */
		Vector execAgentJobStartInfo = new Vector();
		for (int i = 0; i < clusterDataMembers.length; i++)
		{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;
			ExecAgentConnectDataItem member =
				execAgentList.getDataItem(clusterDataMembers[i].getExecAgentId());
			ExecAgentCheckKeepAliveThread ktThr = new ExecAgentCheckKeepAliveThread(member);
			ktThr.start();
			execAgentJobStartInfo.addElement(ktThr);
			JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
		}	/* end of for-loop which starts the keep-alive threads */

		for (int i = 0; i < execAgentJobStartInfo.size(); i++)
		{	try
			{	((ExecAgentCheckKeepAliveThread)execAgentJobStartInfo.elementAt(i)).join();
			} catch (InterruptedException e) { }
		}	/* end of for-loop which waits for all threads to join */

		/* generate the return array */
		ExecAgentKeepAliveItem[] retVal = new ExecAgentKeepAliveItem[execAgentJobStartInfo.size()];
		for (int i = 0; i < execAgentJobStartInfo.size(); i++)
		{	retVal[i] = ((ExecAgentCheckKeepAliveThread)execAgentJobStartInfo.elementAt(i)).
				getExecAgentKeepAliveItem();
		}	/* end of for-loop which copies to the return array */

		return retVal;
	}	/* end of checkClusterExecAgentsKeepAlive() */

	/* ************************************************************************************** */
	private void abortClusterJob(int jobId)
	{	ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
		if (execAgentList == null) return;

		ExecAgentJobStartStatus[] jobStartStatus = getExecAgentJobsStartStatus(jobId);
		for (int i = 0; i < jobStartStatus.length; i++)
		{	if (jobStartStatus[i].getExecAgentId() <= 0) continue;
			if (jobStartStatus[i].getExecAgentJobId() <= 0) continue;

			ExecAgentConnectDataItem execAgentConnectData =
				execAgentList.getDataItem(jobStartStatus[i].getExecAgentId());
			if (execAgentConnectData == null) continue;

			/* use a thread to abort the job on the remote ExecAgent server */
			JobControllerAbortExecAgentJobThread jobAborter =
				new JobControllerAbortExecAgentJobThread(jobStartStatus[i], execAgentConnectData);
			jobAborter.start();
			JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
		}	/* end of for-loop which aborts the jobs */
	}	/* end of abortClusterJob() */

	/* ************************************************************************************** */
	private void abortClusterJobImmediately(int jobId)
	{	ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
		clusterJobStatus.setStatus(5);
		setClusterJobStatus(jobId, clusterJobStatus);
		abortClusterJob(jobId);
	}	/* end of abortClusterJobImmediately() */

	/* ************************************************************************************** */
	private void deleteClusterJob(int jobId)
	{	/* delete the job from the remote ExecAgent-computer(s) */
		try
		{	ExecAgentClusterDataMember[] clusterDataMembers = getClusterData(jobId).getMembers();
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;

				ExecAgentJobStartStatus jobStatusFile = new ExecAgentJobStartStatus();
				BufferedReader br = null;
				try
				{	jobStatusFile.readFromTextFile(
						getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
						+ JobController.FILE_SEPARATOR + "execAgentStart.out");
					if (jobStatusFile.getExecAgentJobId() <= 0) continue; // job did probably not really start
					br = new BufferedReader(new FileReader(
						getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
						+ JobController.FILE_SEPARATOR + "execAgent.dat"));
					ExecAgentConnectDataItem execAgentConnectDataItem =
						ExecAgentConnectDataItem.readFromTextFile(br);
					br.close();
					JobControllerDeleteExecAgentJobThread deleteJobThread =
						new JobControllerDeleteExecAgentJobThread(jobStatusFile, execAgentConnectDataItem);
					deleteJobThread.start();
					JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
				} catch (Exception e)
				{	try { if (br != null) br.close(); } catch (Exception e2) { }
					e.printStackTrace();
				}	/* end of try-catch-block */
			}	/* end of for-loop which deletes the jobs from the ExecAgent-Server's */
		} catch (Exception e)
		{	e.printStackTrace();
			/* we continue on failure here */
		}	/* end of try-catch-block */

		/* delete all the files in the job-directory(be aware that this can take a while) */
		String jobDirectoryName = getJobDirectory(jobId);
		File jobDirectoryFile = new File(jobDirectoryName);
		deleteDirectory(jobDirectoryFile);
	}	/* end of deleteClusterJob() */

	/* ************************************************************************************** */
	private void doJobPerformanceDataAggregate(int jobId)
	throws IOException
	{	ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
		if (clusterJobStatus.getAggregatePerformanceDataStatus() == 1)
		{	/* the data is already aggregated, nothing to do here */
			return;
		}

		new AggregatePerformanceData(jobId).executeAggregate();
	}	/* end of doJobPerformanceDataAggregate() */

	/* ************************************************************************************** */
	private int getCombinedClusterFile(int jobId, String remoteFileNamePattern, String dstFileName)
	{	String[] illegalChar = new String[] {"..", "/", "\\", ":", "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!"};

		for (int i = 0; i < illegalChar.length; i++)
		{	if (dstFileName.indexOf(illegalChar[i]) != -1) return -1;
		}	/* end of for-loop which checks for invalid chars in the dstFileName */

		BufferedOutputStream clusterFile = null;
		int fileLength = -1;

		try
		{
			Pattern remoteFilePattern = Pattern.compile(
				DirectoryLookupItem.convertFilePatternToRegex(remoteFileNamePattern));

			clusterFile = new BufferedOutputStream(new FileOutputStream(
				getJobDirectory(jobId) + JobController.FILE_SEPARATOR + dstFileName));

			ExecAgentClusterDataMember[] clusterDataMembers = getClusterData(jobId).getMembers();
			for (int i = 0; i < clusterDataMembers.length; i++)
			{	if (clusterDataMembers[i].getConcurrentUsers() <= 0) continue;

				ExecAgentJobStartStatus jobStatusFile = new ExecAgentJobStartStatus();
				BufferedReader br = null;
				try
				{	jobStatusFile.readFromTextFile(
						getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
						+ JobController.FILE_SEPARATOR + "execAgentStart.out");
					if (jobStatusFile.getExecAgentJobId() <= 0) continue; // job did probably not really start
					br = new BufferedReader(new FileReader(
						getExecAgentSubdir(jobId, clusterDataMembers[i].getExecAgentId())
						+ JobController.FILE_SEPARATOR + "execAgent.dat"));
					ExecAgentConnectDataItem execAgentConnectDataItem =
						ExecAgentConnectDataItem.readFromTextFile(br);
					br.close();
	
					ExecAgentNetCmd pSniffNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);

					ExecAgentJobFileItem[] items = pSniffNetCmd.getJobDirectoryLookup(jobStatusFile.getExecAgentJobId());
					for (int fileNo = 0; fileNo < items.length; fileNo++)
					{	if (items[fileNo].isDirectory()) continue;
						if (!remoteFilePattern.matcher(items[fileNo].getFileName()).matches()) continue;

						byte[] dataBuffer = pSniffNetCmd.acquireJobFile(jobStatusFile.getExecAgentJobId(),
							items[fileNo].getFileName());
						clusterFile.write(dataBuffer);
						if (fileLength == -1) fileLength = 0;
						fileLength += dataBuffer.length;
					}	/* end of for-loop which grabs the matching files from the ExecAgent */
				} catch (Exception e)
				{	try { if (br != null) br.close(); } catch (Exception e2) { }
					e.printStackTrace();
				}	/* end of try-catch-block */
			}	/* end of for-loop which combines the files of the ExecAgent-Server's */
			clusterFile.close();
		} catch (Exception e)
		{	if (clusterFile != null)
			{	try { clusterFile.close(); } catch (Exception e2) { }
			}
			e.printStackTrace();
		}	/* end of try-catch-block */

		return fileLength;
	}	/* end of getCombinedClusterFile() */

	/* ************************************************************************************** */
	private byte[] getClusterJobFile(int jobId, String fileName)
	{	/* detect attacks onto the file system... non-conforme file-names */
		String[] illegalChar = new String[] {"..", "/", "\\", ":", "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!"};
		for (int i = 0; i < illegalChar.length; i++)
		{	if (fileName.indexOf(illegalChar[i]) != -1) return null;
		}	/* end of for-loop which checks for invalid chars in the fileName */

		/* get the requested file, store it into a byte[]-array, return it to the caller */
		File file = new File(getJobDirectory(jobId) + JobController.FILE_SEPARATOR + fileName);
		if (!file.exists()) return null;

		byte[] serializedFile = new byte[(int)file.length()];

		BufferedInputStream bisFileStream = null;
		try
		{	int readTotal = 0;
			bisFileStream = new BufferedInputStream(new FileInputStream(file));
			while (readTotal < serializedFile.length)
			{	int nBytesRead = bisFileStream.read(serializedFile, readTotal, serializedFile.length - readTotal);
				if (nBytesRead == -1)
				{	throw new IOException("unexpected end of stream after " + readTotal + " of " + serializedFile.length + " bytes");
				}
				readTotal += nBytesRead;
			}
			bisFileStream.close();
		} catch (IOException ioe)
		{	try { if (bisFileStream != null) bisFileStream.close(); } catch (Exception ioe2) { }
			return null;
		}
		return serializedFile;
	}	/* end of getClusterJobFile() */

	/* ************************************************************************************** */
	private void cleanupOldCompletedJobs()
	{	Vector jobIdDataList = new Vector();

		/* get a list of all the directorynames in the working-directory - The names are
			in the form of job_<n> */
		File[] directories = new File(JobController.getWorkingDirectory()).listFiles();
		for (int i = 0; i < directories.length; i++)
		{	String directoryName = directories[i].getName();
			if (!directories[i].isDirectory()) continue;
			if (!directoryName.startsWith("job_")) continue;
			int jobId = Integer.valueOf(directoryName.substring(directoryName.indexOf("_") + 1));

			ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
			if (clusterJobStatus.getStatus() != 5)
			{	/* 'hands-off'-from-not-completed-jobs */
				continue;
			}
			jobIdDataList.addElement(new ClusterJobStatusId(jobId, clusterJobStatus.getStatus()));
		}	/* end of for-loop which generates the list of ClusterJobs stored in this ClusterController/JobController */

		/* keep the newest completed job and delete all other completed jobs */
		if (jobIdDataList.size() < 2) return;
		ClusterJobStatusId[] completedJobIds = new ClusterJobStatusId[jobIdDataList.size()];
		for (int i = 0; i < jobIdDataList.size(); i++)
		{	completedJobIds[i] = (ClusterJobStatusId)jobIdDataList.elementAt(i);
		}	/* end of for-loop which copies the results of the JobIdData into the array */
		/* sort the joblist descending by jobId */
		ClusterJobStatusId.sortReverseByClusterJobId(completedJobIds);

		for (int i = 1; i < completedJobIds.length; i++)
		{	deleteClusterJob(completedJobIds[i].getJobId());
		}	/* end of for-loop which deletes the completed jobs from the ExecAgentJobController(s) */
	}	/* end of cleanupOldCompletedJobs() */

	/* ************************************************************************************** */
	private void cleanupAllNonRunningJobs()
	{	Vector jobIdDataList = new Vector();

		/* get a list of all the directorynames in the working-directory - The names are
			in the form of job_<n> */
		File[] directories = new File(JobController.getWorkingDirectory()).listFiles();
		for (int i = 0; i < directories.length; i++)
		{	String directoryName = directories[i].getName();
			if (!directories[i].isDirectory()) continue;
			if (!directoryName.startsWith("job_")) continue;
			int jobId = Integer.valueOf(directoryName.substring(directoryName.indexOf("_") + 1));

			ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
			if (clusterJobStatus.getStatus() == 3)
			{	/* don't delete running job's */
				continue;
			}

			boolean bProtectJobFromDeletion = false;
			/* protect the scheduled jobs (status 1 or 2 with a schedule time), for not getting deleted */
			if (clusterJobStatus.getStatus() == 1
				|| clusterJobStatus.getStatus() == 2)
			{	ClusterJobInputFile clusterInputFile = getJobInputFile(jobId);
				if (clusterInputFile != null && clusterInputFile.getScheduleTime() != -1)
				{	bProtectJobFromDeletion = true;
				}
			}	/* end of if-block - detect '(not)scheduled'-jobs */
			if (bProtectJobFromDeletion) continue;

			jobIdDataList.addElement(new ClusterJobStatusId(jobId, clusterJobStatus.getStatus()));
		}	/* end of for-loop which generates the list of ClusterJobs stored in this ClusterController/JobController */

		/* all in this job-list, could be deleted, so just do the loop over the list and do it */
		if (jobIdDataList.size() == 0) return;
		ClusterJobStatusId[] completedJobIds = new ClusterJobStatusId[jobIdDataList.size()];
		for (int i = 0; i < jobIdDataList.size(); i++)
		{	completedJobIds[i] = (ClusterJobStatusId)jobIdDataList.elementAt(i);
		}	/* end of for-loop which copies the results of the JobIdData into the array */

		for (int i = 0; i < completedJobIds.length; i++)
		{	deleteClusterJob(completedJobIds[i].getJobId());
		}	/* end of for-loop which deletes the jobs from the ExecAgentJobController(s) */
	}	/* end of cleanupAllNonRunningJobs() */

	/* ************************************************************************************** */
	public static ClusterJobFileItem[] getJobDirectoryLookup(int jobId)
	{	File directory = new File(getJobDirectory(jobId));
		File[] directoryItems = directory.listFiles();
		if (directoryItems == null) return new ClusterJobFileItem[0];

		ClusterJobFileItem[] retVal = new ClusterJobFileItem[directoryItems.length];
		for (int i = 0; i < directoryItems.length; i++)
		{	retVal[i] = new ClusterJobFileItem(directoryItems[i]);
		}	/* end of for-loop which copies the results to the return-value */

		return retVal;
	}	/* end of getJobDirectoryLookup() */

	/* ************************************************************************************** */
	private static ClusterJobFileItem[] getJobClusterSubdirectoryLookup(int jobId)
	{	File directory = new File(getClusterDefDirectory(jobId));
		File[] directoryItems = directory.listFiles();
		if (directoryItems == null) return new ClusterJobFileItem[0];

		ClusterJobFileItem[] retVal = new ClusterJobFileItem[directoryItems.length];
		for (int i = 0; i < directoryItems.length; i++)
		{	retVal[i] = new ClusterJobFileItem(directoryItems[i]);
		}	/* end of for-loop which copies the results to the return-value */

		return retVal;
	}	/* end of getJobClusterSubdirectoryLookup() */

	/* ************************************************************************************** */
	private static ClusterJobFileItem[] getJobExecAgentSubdirectoryLookup(int jobId, long execAgentId)
	{	File directory = new File(getExecAgentSubdir(jobId, execAgentId));
		File[] directoryItems = directory.listFiles();
		if (directoryItems == null) return new ClusterJobFileItem[0];

		ClusterJobFileItem[] retVal = new ClusterJobFileItem[directoryItems.length];
		for (int i = 0; i < directoryItems.length; i++)
		{	retVal[i] = new ClusterJobFileItem(directoryItems[i]);
		}	/* end of for-loop which copies the results to the return-value */

		return retVal;
	}	/* end of getJobExecAgentSubdirectoryLookup() */

	/* ************************************************************************************** */
	private String getJobDirectoryName(int jobId, int dirType, long execAgentId)
	{	String retVal = null;
		switch (dirType)
		{	case 1:	/* job directory */
				retVal = getJobDirectory(jobId);
				break;

			case 2:	/* cluster directory */
				retVal = getClusterDefDirectory(jobId);
				break;

			case 3:	/* ExecAgent directory */
				retVal = getExecAgentSubdir(jobId, execAgentId);
				break;

			default:
				return null;
		}	/* end of switch-statement */

		return retVal;
	}	/* end of getJobDirectoryName() */

	/* ************************************************************************************** */
	private byte[] acquireJobFile(int jobId, int dirType, long execAgentId, String fileName)
	{	/* refuse file names which leave the job directory */
		if (fileName != null && fileName.indexOf("..") != -1) return null;

		/* read the file from the disk and send its content back to the requester */
		String jobDirectoryName = getJobDirectoryName(jobId, dirType, execAgentId);
		String javaLocalFileName = jobDirectoryName
			+ JobController.FILE_SEPARATOR + fileName;
			File javaLocalFile = new File(javaLocalFileName);
			try
			{	if (jobDirectoryName == null || !isWithinDirectory(new File(jobDirectoryName), javaLocalFile)) return null;
			} catch (IOException ioe)
			{	return null;
			}
	
			long fileLength = javaLocalFile.length();
			byte[] dataBuffer = new byte[(int)fileLength];
	
			int nBytesRead = 0;
			int nBytesOffset = 0;
			BufferedInputStream bisLocalFileStream = null;
		try
		{	bisLocalFileStream = new BufferedInputStream(new FileInputStream(javaLocalFile));
			nBytesRead = bisLocalFileStream.read(dataBuffer, nBytesOffset, dataBuffer.length - nBytesOffset);
			while (nBytesRead != -1)
			{	nBytesOffset += nBytesRead;
				if (nBytesOffset == dataBuffer.length) break;
				nBytesRead = bisLocalFileStream.read(dataBuffer, nBytesOffset, dataBuffer.length - nBytesOffset);
			}
			bisLocalFileStream.close();
			return dataBuffer;
		} catch (Exception e)
		{	e.printStackTrace();
			try { if (bisLocalFileStream != null) bisLocalFileStream.close(); } catch (Exception e2) { }
			return null;
		}	/* end of try-catch-block */
	}	/* end of acquireJobFile() */

	/* ************************************************************************************** */
	private static boolean isWithinDirectory(File directory, File file)
	throws IOException
	{	String basePath = directory.getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return targetPath.startsWith(basePath);
	}	/* end of isWithinDirectory() */

	/* ************************************************************************************** */
	public static String getJobDirectory(int jobId)
	{	return JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;
	}	/* end of getJobDirectory() */

	/* ************************************************************************************** */
	public static String getClusterDefDirectory(int jobId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "cluster";
	}	/* end of getClusterDefDirectory() */

	/* ************************************************************************************** */
	public static String getJobInputFileName(int jobId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + ".in";
	}	/* end of getJobInputFileName() */

	/* ************************************************************************************** */
	public static String getJobInputTempFileName(int jobId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + "_" +
			System.currentTimeMillis() + ".tmp";
	}	/* end of getJobInputTempFileName() */

	/* ************************************************************************************** */
	public static String getJobScheduleDataFileName(int jobId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "schedulejob_" + jobId + ".dat";
	}	/* end of getJobScheduleDataFileName() */

	/* ************************************************************************************** */
	public static String getJobStatusFileName(int jobId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + ".status";
	}	/* end of getJobStatusFileName() */

	/* ************************************************************************************** */
	public static String getJobFileZiplistFileName(int jobId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + ".ziplist";
	}	/* end of getJobFileZiplistFileName() */

	/* ************************************************************************************** */
	public static String getExecAgentSubdir(int jobId, long execAgentId)
	{	return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "ExecAgent_" + execAgentId;
	}	/* end of getExecAgentSubdir() */

	/* ************************************************************************************** */
	public static String getExecAgentInputFileName(int jobId, long execAgentId)
	{	return getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgent.in";
	}	/* end of getExecAgentInputFileName() */

	/* ************************************************************************************** */
	public static String getExecAgentJobStartStatusFileName(int jobId, long execAgentId)
	{	return getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgentStart.out";
	}	/* end of getExecAgentJobStartStatusFileName() */

	/* ************************************************************************************** */
	public static void copyFile(String srcFileName, String dstFileName)
	throws IOException
	{	BufferedInputStream	srcBis = null;
		BufferedOutputStream dstBos = null;

		try
		{	srcBis = new BufferedInputStream(new FileInputStream(srcFileName));
			dstBos = new BufferedOutputStream(new FileOutputStream(dstFileName));
			byte[] srcBuffer = new byte[32768];
			int buffersize = srcBuffer.length, bytesRead = 0;

			bytesRead = srcBis.read(srcBuffer, 0, buffersize);
			while (bytesRead != -1)
			{	dstBos.write(srcBuffer, 0, bytesRead);
				bytesRead = srcBis.read(srcBuffer, 0, buffersize);
			}	/* end of while-loop which copies the file */

			srcBis.close();
			dstBos.close();
		} catch (IOException ioe)
		{	try { if (srcBis != null) srcBis.close(); } catch (Exception e2) { }
			try { if (dstBos != null) dstBos.close(); } catch (Exception e2) { }
			throw ioe;
		}	/* end of try-catch-block */
	}	/* end of copyFile() */

	/* ************************************************************************************** */
	public static boolean deleteDirectory(File path)
	{	if (path.isDirectory())
		{	String[] children = path.list();
			for (int i = 0; i < children.length; i++)
			{	boolean success = deleteDirectory(new File(path, children[i]));
				if (!success) return false;
			}	/* end of for-loop which deletes sub-directories and -files */
		}	/* end of if-then */

		// The directory is now empty so delete it
		return path.delete();
	}	/* end of deleteDirectory() */
}	/* end of class JobControllerClientThread */
