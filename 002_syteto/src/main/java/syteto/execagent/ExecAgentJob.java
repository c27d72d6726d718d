/*
 * Describes one load-test job run by an exec agent, and manages both the job's on-disk directory
 * and its local control connection. A request arrives over a stream through receiveJobRequest.
 * writeJobRequestToDisk then stores it as the key=value config file job_<id>.in, together with the
 * program's class file or unzipped files. Later helpers append class path, schedule time and start
 * time lines to that file. readJobDataFromDisk rebuilds a job from the file, and the static query
 * helpers use its remotePort to open a loopback socket to the running job, send an integer request
 * code with arguments, and decode the reply. Every socket helper turns a connection or protocol
 * failure into null, false or -1, while failures reading the config file propagate to the caller.
 */
package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Instances serve both as a transferable job description and as the Runnable that drains the chmod
 * process output started in writeJobRequestToDisk.
 */
public class ExecAgentJob implements Runnable {

	/**
	 * Status codes translated by jobStatusToString; JOB_STATUS_UNKNOWN has no case there and maps
	 * to "???".
	 */
	public final static int JOB_STATUS_UNKNOWN = -1;
	public final static int JOB_STATUS_DEFINED = -2;
	public final static int JOB_STATUS_RUNNING = 0;
	public final static int JOB_STATUS_COMPLETED = 1;
	/**
	 * Name of the file inside the job directory that writeDynaTraceSessionName overwrites with a
	 * single session-name line.
	 */
	public final static String DYNATRACE_SESSION_FILENAME = "dynaTraceSession.txt";

	/**
	 * Set only by writeJobRequestToDisk or read back from the config file; transmitJobRequest and
	 * receiveJobRequest do not carry it.
	 */
	private String loadedFromIP = null;
	private String loadedFromLocalPath = null;
	/**
	 * Cluster fields default to -1; receiveJobRequest treats a job as a cluster member only when
	 * the local id is at least 0, the total is above 1 and the args lack "-nosdelayCluster".
	 */
	private short clusterMemberLocalId = -1;
	private short totalClusterMembers = -1;
	private int clusterJobId = -1;
	private String loadTestFilename = null;
	private String loadTestArgs = null;
	/**
	 * Bytes of the main class; for a zipped program they come from getClassData() and are still
	 * transmitted, but only the single-class branch of writeJobRequestToDisk writes them to disk.
	 */
	private byte[] loadTestClass = null;
	private String execAgentDescription = "";
	private int jobId = -1;
	private int ticketId = -1;
	/**
	 * -1 means no control port is known; every socket helper checks for it and returns without
	 * connecting.
	 */
	private int remotePort = -1;
	/**
	 * Both times stay -1 until a scheduleTime= or execStartTime= line is appended to the config
	 * file and read back; isConfiguredJob treats an execStartTime of -1 as not yet started.
	 */
	private long scheduleTime = -1L;
	private long execStartTime = -1L;
	/**
	 * When non-null, writeJobRequestToDisk unzips its file data into the job directory instead of
	 * writing loadTestClass.
	 */
	private PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram = null;
	/**
	 * Built up from the .jar entries while unzipping and written as the last line of the freshly
	 * created config file.
	 */
	private String extraClasspath = "";
	/**
	 * Shared with run(): it is set just before the draining thread starts, so run() depends on
	 * writeJobRequestToDisk having assigned it first.
	 */
	private Process writeJobRequestToDiskProcess = null;

	/**
	 * All fields keep their defaults until receiveJobRequest or readObject fills them.
	 */
	public ExecAgentJob() {
	}

	// Used when reading an ExecAgentJob object back from the job.in file:
	private ExecAgentJob(int jobId) {
		// The id comes from the caller because the config file never stores it.
		this.jobId = jobId;
	}

	// Defines a job for a single class file binary load test program:
	public ExecAgentJob(String localPath, String loadTestFilename, String args, byte[] loadTestClass, String execAgentDescription) {
		this.loadedFromLocalPath = new String(localPath);
		this.loadTestFilename = new String(loadTestFilename);
		this.loadTestArgs = new String(args);
		// Only the array reference is stored, so later changes by the caller to the array are
		// visible here.
		this.loadTestClass = loadTestClass;
		if (execAgentDescription != null)
			this.execAgentDescription = new String(execAgentDescription);
	}

	// Defines a job for a zipped load test program (multiple files zipped together):
	public ExecAgentJob(String localPath, PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram, String args, String execAgentDescription) {
		this.loadedFromLocalPath = new String(localPath);
		String className = zippedProgram.getClassName();
		// Drops the last six characters, which assumes the class name ends in ".class":
		// "LoadTest.class" becomes "LoadTest". A name shorter than six characters throws
		// StringIndexOutOfBoundsException.
		loadTestFilename = className.substring(0, className.length()-6);
		loadTestArgs = new String(args);
		loadTestClass = zippedProgram.getClassData();
		if (execAgentDescription != null)
			this.execAgentDescription = new String(execAgentDescription);
		this.zippedProgram = zippedProgram;
	}
	
	// This jobId property is NOT written to/read from job configuration file!
	public void setJobId(int jobId, int ticketId) {
		// readJobDataFromDisk takes the id from its argument instead; ticketId, unlike jobId, is
		// written to and read from the config file.
		this.jobId = jobId;
		this.ticketId = ticketId;
	}

	public int getJobId() { return jobId; }

	// Registers the local port on which the running job listens for control requests:
	public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
	
	public String getLoadedFromIP() { return this.loadedFromIP; }
	
	public String getLoadedFromLocalPath() { return this.loadedFromLocalPath; }
	
	public void setClusterMemberLocalId(short localId) { this.clusterMemberLocalId = localId; }
	public short getClusterMemberLocalId() { return this.clusterMemberLocalId; }
	
	public void setTotalClusterMembers(short totalClusterMembers) { this.totalClusterMembers = totalClusterMembers; }
	public short getTotalClusterMembers() { return this.totalClusterMembers; }

	public void setClusterJobId(int clusterJobId) { this.clusterJobId = clusterJobId; }
	public int getClusterJobId() { return this.clusterJobId; }
	
	public String getLoadTestFilename() { return this.loadTestFilename; }
	
	public String getLoadTestArgs() { return this.loadTestArgs; }

	/**
	 * Scans space- or tab-separated tokens for the first "-u" that has a following token and
	 * parses that token, so "-u 50 -d 300" gives 50. Returns -1 when args are null, the flag is
	 * missing or last, or the value is negative. A non-numeric value throws NumberFormatException.
	 */
	public int getConcurrentUsers() {
		if (this.loadTestArgs == null) return -1;
		StringTokenizer st = new StringTokenizer(this.loadTestArgs, " \t");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.compareTo("-u") == 0 && st.hasMoreTokens()) {
				int users = Integer.valueOf(st.nextToken()).intValue();
				if (users < 0) return -1;
				return users;
			}
		}
		return -1;
	}

	/**
	 * Same scan for "-d": "-u 50 -d 300" gives 300, and "-d -5" gives -1.
	 */
	public int getLoadTestDuration() {
		if (this.loadTestArgs == null) return -1;
		StringTokenizer st = new StringTokenizer(this.loadTestArgs, " \t");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.compareTo("-d") == 0 && st.hasMoreTokens()) {
				int duration = Integer.valueOf(st.nextToken()).intValue();
				if (duration < 0) return -1;
				return duration;
			}
		}
		return -1;
	}

	/**
	 * Same scan for "-maxloops"; only the first occurrence followed by a token counts, and later
	 * ones are ignored.
	 */
	public int getMaxLoops() {
		if (this.loadTestArgs == null) return -1;
		StringTokenizer st = new StringTokenizer(this.loadTestArgs, " \t");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.compareTo("-maxloops") == 0 && st.hasMoreTokens()) {
				int maxloops = Integer.valueOf(st.nextToken()).intValue();
				if (maxloops < 0) return -1;
				return maxloops;
			}
		}
		return -1;
	}
	
	public String getExecAgentDescription() { return this.execAgentDescription; }

	public int getTicketId() { return this.ticketId; }
	
	public int getRemotePort() { return this.remotePort; }
	
	public String getExtraClasspath() { return this.extraClasspath; }
	
	public long getExecStartTime() { return execStartTime; }

	public long getScheduleTime() { return scheduleTime; }

	/**
	 * Field order here must match receiveJobRequest exactly. The boolean tells the reader whether
	 * a zipped program follows; jobId, remotePort and both times are not sent.
	 */
	public void transmitJobRequest(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, loadedFromLocalPath);
		dos.writeShort(clusterMemberLocalId);
		dos.writeShort(totalClusterMembers);
		dos.writeInt(clusterJobId);
		ObjectTransfer.writeObjectString(dos, loadTestFilename);
		ObjectTransfer.writeObjectString(dos, loadTestArgs);
		ObjectTransfer.writeObjectByteArray(dos, loadTestClass);
		dos.writeBoolean(zippedProgram != null);
		if (zippedProgram != null) zippedProgram.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, execAgentDescription);
		dos.writeInt(ticketId);
	}

	/**
	 * Reads fields in transmitJobRequest order, then may rewrite loadTestArgs for cluster members
	 * so their startup delays scale with cluster size.
	 */
	public void receiveJobRequest(DataInputStream dis) throws IOException {	
		this.loadedFromLocalPath = ObjectTransfer.readObjectString(dis);
		this.clusterMemberLocalId = dis.readShort();
		this.totalClusterMembers = dis.readShort();
		this.clusterJobId = dis.readInt();
		this.loadTestFilename = ObjectTransfer.readObjectString(dis);
		this.loadTestArgs = ObjectTransfer.readObjectString(dis);
		this.loadTestClass = ObjectTransfer.readObjectByteArray(dis);
		if (dis.readBoolean()) {
			zippedProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram();
			zippedProgram.readObject(dis);
		}
		this.execAgentDescription = ObjectTransfer.readObjectString(dis);
		this.ticketId = dis.readInt();
		// If we are a cluster job (that spans across more than one ExecAgent), multiply
		// any startup delay by the number of totalClusterMembers!
		if (this.clusterMemberLocalId >= 0 && this.totalClusterMembers > 1 &&
				this.loadTestArgs.indexOf("-nosdelayCluster") == -1) {
			// Extract the -sdelay parameter (if any) and multiply its value by
			// the total number of cluster members:
			int pos = this.loadTestArgs.indexOf("-sdelay");
			// With three members and args "-u 10 -sdelay 500 -d 60", part1 is "-u 10" and part2 is
			// "500 -d 60". The delay 500 becomes 1500 and the args become " -u 10 -sdelay 1500 -d
			// 60", with a leading space.
			if (pos >= 0) {
				// Does indeed contain "-sdelay" parameter:
				String part1 = this.loadTestArgs.substring(0, pos).trim();
				String part2 = this.loadTestArgs.substring(
						pos + "-sdelay".length())
						.trim();
				// The delay value must be followed by a space; when -sdelay and its value end the
				// string, no space is found and the args stay unchanged. A zero or negative delay
				// also leaves them unchanged.
				pos = part2.indexOf(" ");
				if (pos >= 0) {
					int oldDelay = Integer.valueOf(part2.substring(0, pos)).intValue();
					if (oldDelay > 0) {
						String part3 = part2.substring(pos).trim();
						int newDelay = oldDelay * this.totalClusterMembers;
						this.loadTestArgs = " " + part1 + " -sdelay " + newDelay + " " + part3;
					}
				}
			}
		}
	}

	/**
	 * Builds the same working-directory/job_<id> path that the other static helpers compose
	 * inline.
	 */
	public static File getJobDirectory(int jobId) {
		return new File(ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId);
	}

	/**
	 * Resets extraClasspath first, so a repeated call does not list the same jars twice.
	 * extraClasspath is appended to the config only after the program files are in place, because
	 * unzipping is what fills it.
	 */
	public void writeJobRequestToDisk(String loadedFromIP, int instanceId) throws IOException {
		this.extraClasspath = "";
		this.loadedFromIP = new String(loadedFromIP);
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		(new File(jobPath)).mkdir();
		String jobInputFile = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + ".in";
		// FileWriter truncates any existing config, so lines appended earlier (CLASSPATH,
		// scheduleTime, execStartTime) are gone after a rewrite.
		BufferedWriter bw = new BufferedWriter(new FileWriter(jobInputFile));
		try {
		bw.write("loadedFromIP=" + loadedFromIP + "\r\n");
		bw.write("loadedFromLocalPath=" + this.loadedFromLocalPath + "\r\n");
		bw.write("execAgentDescription=" + this.execAgentDescription + "\r\n");
		bw.write("clusterMemberLocalId=" + this.clusterMemberLocalId + "\r\n");
		bw.write("totalClusterMembers=" + this.totalClusterMembers + "\r\n");
		bw.write("clusterJobId=" + this.clusterJobId + "\r\n");
		bw.write("loadTestFilename=" + this.loadTestFilename + "\r\n");
		bw.write("loadTestArgs=" + this.loadTestArgs + "\r\n");
		bw.write("remotePort=" + this.remotePort + "\r\n");
		// jobId is NOT being written (see this.setJobId) !!
		bw.write("ticketId=" + this.ticketId + "\r\n");
		if (this.zippedProgram == null) {
			String loadTestFilenameEx = jobPath + ExecAgent.FILE_SEPARATOR + this.loadTestFilename;
			// Appends .class only when missing, so both "Test" and "Test.class" are written as
			// Test.class.
			if (!loadTestFilenameEx.endsWith(".class")) loadTestFilenameEx += ".class";
			// The trailing separator makes the prefix test accept only paths below the directory,
			// so a sibling such as job_12 is not mistaken for being inside job_1.
			String jobCanonicalPath = new File(jobPath).getCanonicalPath() + File.separator;
			// A filename that resolves outside the job directory, for example through "..", ends
			// the call with IOException and no class file is written.
			if (!new File(loadTestFilenameEx).getCanonicalPath().startsWith(jobCanonicalPath)) {
				bw.close();
				throw new IOException("Load test file '" + this.loadTestFilename + "' is not located inside the job directory");
			}
			// Writes the class bytes unchanged; an existing file of the same name is overwritten.
			BufferedOutputStream bo1 = new BufferedOutputStream(new FileOutputStream(loadTestFilenameEx));
			bo1.write(this.loadTestClass);
			bo1.close();
		} else {
			// Write multiple class files (or jar files) to disk:
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zippedProgram.getFileData()));
			String jobCanonicalPath = new File(jobPath).getCanonicalPath() + File.separator;
			ZipEntry zipEntry = zip.getNextEntry();
			while (zipEntry != null) {
				String entryName = jobPath + ExecAgent.FILE_SEPARATOR + zipEntry.getName();
				// Skip entries that would be written outside of the job directory:
				if (!new File(entryName).getCanonicalPath().startsWith(jobCanonicalPath)) {
					zip.closeEntry();
					zipEntry = zip.getNextEntry();
					continue;
				}
				// The test runs on the full path, but the entry name is what gets added, so
				// "lib/a.jar" adds the delimiter followed by "lib/a.jar", relative to the job
				// directory. The result always starts with the delimiter.
				if (entryName.endsWith(".jar")) {
					extraClasspath += WebAdminJavaSetup.getClasspathDelimiter() + zipEntry.getName();
				}
				// Directory entries only create the directory; no file is written for them.
				if (zipEntry.isDirectory()) {
					new File(entryName).mkdirs();
					zip.closeEntry();
					zipEntry = zip.getNextEntry();
					continue;
				}
				// Parent directories are created because an entry such as lib/a.jar may arrive
				// without a preceding directory entry.
				new File(entryName).getParentFile().mkdirs();
				BufferedOutputStream bo1 = new BufferedOutputStream(new FileOutputStream(entryName));
				// Copies the entry in 32 KB chunks until read returns -1 at the end of the current
				// entry.
				byte[] buffer = new byte[32768];
				int noBytes = zip.read(buffer, 0, buffer.length);
				while (noBytes != -1) {
					bo1.write(buffer, 0, noBytes);
					noBytes = zip.read(buffer, 0, buffer.length);
				}
				bo1.close();
				zip.closeEntry();
				zipEntry = zip.getNextEntry();
			}
			zip.close();
			// If not on Windows, give the unzipped files exec permission:
			if (!ExecAgentJobThread.isWindows && !ExecAgent.useAlwaysSecurityManager()) {
				try {
					Vector l1 = new Vector();
					l1.addElement("bash");
					l1.addElement("-c");
					// The * is expanded by bash, so only the top-level, non-hidden entries of the
					// job directory get mode 755; files inside subdirectories are not changed.
					l1.addElement("chmod 755 " + jobPath + ExecAgent.FILE_SEPARATOR + "*");
					// cmdStr is built only for the log line; ProcessBuilder receives the list
					// itself.
					String cmdStr = "";
					for (int i2 = 0; i2 < l1.size(); i2++) {
						if (i2 > 0) cmdStr += " ";
						cmdStr += (String)l1.elementAt(i2);
					}
					Stdout.log("UNZIP load test job: executing internal OS Command: " + cmdStr);
					ProcessBuilder builder = new ProcessBuilder(l1);
					// Merging stderr into stdout lets the single reader in run() see all output,
					// so the child cannot block on a full error pipe.
					builder.redirectErrorStream(true);
					this.writeJobRequestToDiskProcess = builder.start();
					Thread thread1 = new Thread(this);
					thread1.start();
					// Waits at most 10 seconds for the draining thread; the method continues even
					// if chmod has not finished, and that thread keeps running.
					thread1.join(10000);
				} catch (Error err) {
					Stdout.log(err);
				} catch (Exception e) {
		    		Stdout.log(e);
		    	}
			}
		}
		// In the single-class branch this line is written with an empty value.
		bw.write("extraClasspath=" + this.extraClasspath + "\r\n");
		} finally {
			bw.close();
		}
	}

	/**
	 * Drains the merged output of writeJobRequestToDiskProcess into the log line by line until end
	 * of stream; any failure closes the reader and is logged.
	 */
	public void run() { // java.lang.Runnable
		BufferedReader b1 = null;
		try {
			b1 = new BufferedReader(new InputStreamReader(
				this.writeJobRequestToDiskProcess.getInputStream()));
			String line1 = b1.readLine();
			while (line1 != null) {
				Stdout.log(line1);
				line1 = b1.readLine();
			}
			b1.close();
		} catch (Exception e) {
			if (b1 != null)
				try {b1.close();} catch (Exception e1) {/* ignore */}
			Stdout.log(e);
		}
	}

	/**
	 * Appends a CLASSPATH= line. readJobDataFromDisk has no branch for this key, so the value is
	 * not restored into any field.
	 */
	public static void writeJobClasspath(int jobId, String classpath) throws IOException {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String jobInputFile = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + ".in";
		BufferedWriter bw = new BufferedWriter(new FileWriter(jobInputFile, true));
		bw.write("CLASSPATH=" + classpath + "\r\n");
		bw.close();
	}

	/**
	 * The config file must already exist, because readJobDataFromDisk throws otherwise. An old
	 * schedule is removed first, so after each call the file holds at most one scheduleTime line.
	 */
	public static void addScheduleTime(int jobId, long scheduleTime, byte[] scheduleDataBytes) throws IOException {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String jobInputFile = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + ".in";
		String jobScheduleFile = jobPath + ExecAgent.FILE_SEPARATOR + "schedulejob_" + jobId + ".dat";
		// First remove an already existing previous schedule time setting
		// (this will also delete an already existing schedulejob_<jobId>.dat file):
		ExecAgentJob job = readJobDataFromDisk(jobId);
		// scheduleTime stays -1 when the file has no such line, so removeScheduleTime runs only
		// when an earlier schedule was recorded.
		if (job.scheduleTime != -1L)
			removeScheduleTime(jobId);
		// Write the schedule data file for the job:
		BufferedOutputStream bo1 = new BufferedOutputStream(new FileOutputStream(jobScheduleFile));
		bo1.write(scheduleDataBytes);
		bo1.close();
		BufferedWriter bw = new BufferedWriter(new FileWriter(jobInputFile, true));
		bw.write("scheduleTime=" + scheduleTime + "\r\n");
		bw.close();
	}

	/**
	 * Returns the whole .dat contents, or null when the file is missing or reading throws
	 * IOException.
	 */
	public static byte[] readScheduleDataFile(int jobId) {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String jobScheduleFile = jobPath + ExecAgent.FILE_SEPARATOR + "schedulejob_" + jobId + ".dat";
		File f1 = new File(jobScheduleFile);
		if (!f1.exists())
			return null;
		byte[] buffer = new byte[(int)f1.length()];
		BufferedInputStream bo1 = null;
		try {
			bo1 = new BufferedInputStream(new FileInputStream(f1));
			bo1.read(buffer, 0, buffer.length);
			bo1.close();
		} catch (IOException e) {
			if (bo1 != null) 
				try {bo1.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return buffer;
	}

	/**
	 * Rewrites through a temp file named with the current time, so the original is replaced only
	 * after the full copy is written. If no scheduleTime line exists the config stays untouched,
	 * but an existing .dat file is still deleted.
	 */
	public static void removeScheduleTime(int jobId) throws IOException {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String jobInputFile = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + ".in";
		String jobInputFile2 = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + "_" + System.currentTimeMillis() + ".tmp";
		String jobScheduleFile = jobPath + ExecAgent.FILE_SEPARATOR + "schedulejob_" + jobId + ".dat";
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			// Read and remove the scheduleTime entry from jobId config file (if it is an existing):
			boolean found = false;
			Vector lines = new Vector();
			br = new BufferedReader(new FileReader(jobInputFile));
			String line = br.readLine();
			while (line != null) {
				String tmpStr = line.trim();
				// Lines are matched after trimming but written back untrimmed; every scheduleTime=
				// line is dropped, not just the first.
				if (tmpStr.startsWith("scheduleTime=")) {
					found = true;
				}
				else {
					lines.addElement(line);
				}				
				line = br.readLine();
			}
			br.close();
			// Re-write job config file without scheduleTime entry:
			if (found) {
				bw = new BufferedWriter(new FileWriter(jobInputFile2));
				for (int i1 = 0; i1 < lines.size(); i1++) {
					bw.write((String)lines.elementAt(i1) + "\r\n");
				}
				bw.close();
				// Deletes before renaming because File.renameTo is not guaranteed to replace an
				// existing target file.
				boolean noError1 = (new File(jobInputFile)).delete();
				if (!noError1)
					throw new IOException("removeScheduleTime: Unable to delete file '" + jobInputFile + "'");
				noError1 = (new File(jobInputFile2)).renameTo(new File(jobInputFile));
				if (!noError1)
					throw new IOException("removeScheduleTime: Unable to rename file '" + jobInputFile2 + "' to '" + jobInputFile + "'");
			}
			// Delete the schedulejob_<jobId>.dat file of job (if it is an existing):
			File f1 = new File(jobScheduleFile);
			if (f1.exists()) {
				boolean noError1 = f1.delete();
				if (!noError1)
					throw new IOException("removeScheduleTime: Unable to delete file '" + jobScheduleFile + "'");
			}
		} catch (IOException ioe) {
			// Closes whichever stream is still open, prints the trace and rethrows, so callers see
			// the original IOException.
			if (br != null) 
				try {br.close();} catch (Exception e) {/* ignore */}
			if (bw != null) 
				try {bw.close();} catch (Exception e) {/* ignore */}
			ioe.printStackTrace();
			throw ioe;
		}
	}

	/**
	 * Appends execStartTime; once it is read back, isConfiguredJob returns false for the job.
	 */
	public static void writeJobExecStartTime(int jobId, long execStartTime) throws IOException {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String jobInputFile = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + ".in";
		BufferedWriter bw = new BufferedWriter(new FileWriter(jobInputFile, true));
		bw.write("execStartTime=" + execStartTime + "\r\n");
		bw.close();
	}

	/**
	 * Returns false without touching the disk for a null name; otherwise it overwrites the session
	 * file and returns true.
	 */
	public static boolean writeDynaTraceSessionName(int jobId, String dynaTraceSessionName) throws IOException {
		if (dynaTraceSessionName == null)
			return false;
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String dynaTraceSessionFile = jobPath + ExecAgent.FILE_SEPARATOR +
			DYNATRACE_SESSION_FILENAME;
		BufferedWriter bw = new BufferedWriter(new FileWriter(dynaTraceSessionFile));
		bw.write(dynaTraceSessionName + "\r\n");
		bw.close();
		return true;
	}

	/**
	 * Parses job_<id>.in line by line. Each recognised key overwrites its field, so when a key
	 * repeats the last line wins, and absent keys keep the constructor defaults.
	 */
	public static ExecAgentJob readJobDataFromDisk(int jobId) throws IOException {
		ExecAgentJob job = new ExecAgentJob(jobId);
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		String jobInputFile = jobPath + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId + ".in";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(jobInputFile));
			String line = br.readLine();
			while (line != null) {
				String tmpStr = line.trim();
				int pos = tmpStr.indexOf("=");
				// Skips lines with no '=' and lines whose '=' is the first character.
				if (pos <= 0) {
					line = br.readLine();
					continue;
				}
				String key = tmpStr.substring(0, pos).trim();
				// Splits at the first '=', so a value containing '=' survives intact; keys match
				// case-insensitively and both key and value are trimmed.
				String value = tmpStr.substring(pos + 1).trim();
				if (key.equalsIgnoreCase("loadedFromIP")) {		
					job.loadedFromIP = new String(value);
				}
				if (key.equalsIgnoreCase("loadedFromLocalPath")) {		
					job.loadedFromLocalPath = new String(value);
				}
				if (key.equalsIgnoreCase("execAgentDescription")) {		
					job.execAgentDescription = new String(value);
				}
				if (key.equalsIgnoreCase("clusterMemberLocalId")) {		
					// A malformed number throws NumberFormatException. The IOException handler
					// does not catch it, so it reaches the caller without a printed trace.
					job.clusterMemberLocalId = Short.valueOf(value);
				}
				if (key.equalsIgnoreCase("totalClusterMembers")) {		
					job.totalClusterMembers = Short.valueOf(value);
				}
				if (key.equalsIgnoreCase("clusterJobId")) {		
					job.clusterJobId = Integer.valueOf(value);
				}
				if (key.equalsIgnoreCase("loadTestFilename")) {		
					job.loadTestFilename = new String(value);
				}
				if (key.equalsIgnoreCase("loadTestArgs")) {		
					job.loadTestArgs = new String(value);
				}
				if (key.equalsIgnoreCase("remotePort")) {
					job.remotePort = Integer.valueOf(value);
				}
				if (key.equalsIgnoreCase("ticketId")) {
					job.ticketId = Integer.valueOf(value);
				}
				if (key.equalsIgnoreCase("scheduleTime")) {
					job.scheduleTime = Long.valueOf(value);
				}
				if (key.equalsIgnoreCase("execStartTime")) {
					job.execStartTime = Long.valueOf(value);
				}
				if (key.equalsIgnoreCase("extraClasspath")) {
					job.extraClasspath = new String(value);
				}
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			if (br != null) 
				try {br.close();} catch (Exception e2) {/* ignore */}
			e.printStackTrace();
			throw e;
		}		
		return job;
	}

	/**
	 * Pattern shared by the query helpers below. Returns null without connecting when no port is
	 * recorded. Otherwise it connects to the job's port on the loopback address, sends request
	 * code 1 and the flag, and decodes the reply. Any failure closes whatever was opened and
	 * yields null.
	 */
	public static ExecAgentPerformanceData getJobPerformanceSnapshot(int jobId, boolean waitUntilTmpFileReady) throws IOException {
		ExecAgentPerformanceData execAgentPerformanceData = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			// The read timeout bounds each blocking read, so a job that never answers yields null
			// after 60 seconds.
			socket.setSoTimeout(60000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(1);
			dos.writeBoolean(waitUntilTmpFileReady);
			dos.flush();
			execAgentPerformanceData = new ExecAgentPerformanceData();
			execAgentPerformanceData.readObject(dis);
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return execAgentPerformanceData;
	}

	/**
	 * The reply starts with a count, followed by that many snapshots, each decoded with the format
	 * tag passed below; reads may wait up to 180 seconds.
	 */
	public static PerformanceDataSnapshot[] getJobPerformanceDataSnapshots(int jobId) throws IOException {
		PerformanceDataSnapshot[] snaps = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(101);
			dos.flush();
			// A negative count throws NegativeArraySizeException, which the handler below turns
			// into null.
			int snapsNo = dis.readInt();
			snaps = new PerformanceDataSnapshot[snapsNo];
			for (int i1 = 0; i1 < snaps.length; i1++) {
				snaps[i1] = new PerformanceDataSnapshot();
				snaps[i1].readObject(dis, "V4.6-Z");
			}
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return snaps;
	}

	/**
	 * The four flags are sent and also passed to each record's readObject, because they decide
	 * which parts each record contains in the stream.
	 */
	public static PerformanceDataRecord[] getJobPerformanceDataRecords(int jobId, boolean isBasicDataIncl, boolean isDynamicFailureDataIncl,
		boolean isWebServerHealthDataIncl, boolean isStaticFailureDataIncl) throws IOException 
	{
		PerformanceDataRecord[] records = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(4);
			dos.writeBoolean(isBasicDataIncl);
			dos.writeBoolean(isDynamicFailureDataIncl);
			dos.writeBoolean(isWebServerHealthDataIncl);
			dos.writeBoolean(isStaticFailureDataIncl);
			dos.flush();
			int perfDataSize = dis.readInt();
			records = new PerformanceDataRecord[perfDataSize];
			for (int i1 = 0; i1 < records.length; i1++) {
				records[i1] = new PerformanceDataRecord();
				records[i1].readObject(dis, isBasicDataIncl, isDynamicFailureDataIncl, isWebServerHealthDataIncl, isStaticFailureDataIncl, "V4.6-Z");
			}
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return records;		
	}

	/**
	 * The reply is a single string read with a 30-second timeout; a failure returns null, as does
	 * a job with no recorded port.
	 */
	public static String getPageInfoTextOfUrl(int jobId, int urlID) throws IOException {
		String pageInfoText = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(30000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(41);
			dos.writeInt(urlID);
			dos.flush();
			pageInfoText = ObjectTransfer.readObjectString(dis);
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return pageInfoText;
	}

	/**
	 * Sends the two limits and the two filter flags in this order; the reply is decoded entirely
	 * by ExecAgentFailureInfoList.readObject.
	 */
	public static ExecAgentFailureInfoList getFailureInfoList(int jobId, int maxResults, int maxSnaps, 
		boolean includeOnGoingErrors, boolean includeClosedErrors) throws IOException 
	{
		ExecAgentFailureInfoList failures = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(61);
			dos.writeInt(maxResults);
			dos.writeInt(maxSnaps);
			dos.writeBoolean(includeOnGoingErrors);
			dos.writeBoolean(includeClosedErrors);
			dos.flush();
			failures = new ExecAgentFailureInfoList();
			failures.readObject(dis);
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return failures;
	}

	/**
	 * Same as getFailureInfoList, except the start index is sent before the limits under a
	 * different request code.
	 */
	public static ExecAgentFailureInfoList getFailureInfoListDataRecordRange(int jobId, int dataRecordIndexStart, int maxResults, int maxSnaps, 
			boolean includeOnGoingErrors, boolean includeClosedErrors) throws IOException 
	{
		ExecAgentFailureInfoList failures = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(62);
			dos.writeInt(dataRecordIndexStart);
			dos.writeInt(maxResults);
			dos.writeInt(maxSnaps);
			dos.writeBoolean(includeOnGoingErrors);
			dos.writeBoolean(includeClosedErrors);
			dos.flush();
			failures = new ExecAgentFailureInfoList();
			failures.readObject(dis);
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return failures;
	}

	public static ExecAgentFailureInfoListEntry getFailureInfo(int jobId, int firstDataRecordIndex, int lastDataRecordIndex) throws IOException {
		ExecAgentFailureInfoListEntry failureInfoEntry = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(63);
			dos.writeInt(firstDataRecordIndex);
			dos.writeInt(lastDataRecordIndex);
			dos.flush();
			// When the job reports no entry, the method returns null, the same value a failed
			// connection gives.
			boolean entryFound = dis.readBoolean();
			if (entryFound) {
				failureInfoEntry = new ExecAgentFailureInfoListEntry();
				failureInfoEntry.readObject(dis);
			}
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return failureInfoEntry;
	}

	/**
	 * Returns an array of length n+2: index 0 holds n, indices 1..n hold the values, and the last
	 * index holds one trailing int. For n=3 the length is 5, the steps sit at 1..3 and the
	 * trailing value at 4.
	 */
	public static int[] getUserThreadStepSnapshot(int jobId) throws IOException {
		int[] userThreadStepInfo = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(60000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(5);
			dos.flush();
			int userThreadStepsNo = dis.readInt();
			userThreadStepInfo = new int[userThreadStepsNo+2];
			userThreadStepInfo[0] = userThreadStepsNo;
			for (int i1 = 1; i1 <= userThreadStepsNo; i1++) {
				userThreadStepInfo[i1] = dis.readInt();
			}
			userThreadStepInfo[userThreadStepInfo.length-1] = dis.readInt();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return userThreadStepInfo;
	}

	/**
	 * The record count comes from the index range rather than the reply: 5..9 gives 5 records.
	 * lastIndex equal to firstIndex-1 gives an empty array, and anything lower gives null through
	 * NegativeArraySizeException.
	 */
	public static PerformanceDataRecord[] getSelectedDataRecords(int jobId, int firstIndex, int lastIndex, 
			boolean isBasicDataIncl, boolean isDynamicFailureDataIncl, boolean isWebServerHealthDataIncl, boolean isStaticFailureDataIncl) throws IOException 
	{
		PerformanceDataRecord[] records = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(6);
			dos.writeInt(firstIndex);
			dos.writeInt(lastIndex);
			dos.writeBoolean(isBasicDataIncl);
			dos.writeBoolean(isDynamicFailureDataIncl);
			dos.writeBoolean(isWebServerHealthDataIncl);
			dos.writeBoolean(isStaticFailureDataIncl);
			dos.flush();
			records = new PerformanceDataRecord[lastIndex - firstIndex + 1];
			for (int i1 = firstIndex; i1 <= lastIndex; i1++) {
				records[i1 - firstIndex] = new PerformanceDataRecord();
				records[i1 - firstIndex].readObject(dis, isBasicDataIncl, isDynamicFailureDataIncl, isWebServerHealthDataIncl, isStaticFailureDataIncl, "V4.6-Z");
			}
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return records;					
	}

	/**
	 * No reply is read; true only means the request code was written and flushed without an
	 * exception.
	 */
	public static boolean abortRunningJob(int jobId) throws IOException {
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return false;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(30000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(2);
			dos.flush();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return false;
		}
		return true;
	}

	/**
	 * Returns the job's boolean answer; false also covers a missing port and any failure.
	 */
	public static boolean increaseErrorSnapshotMemory(int jobId, int newMaxLimitMb) throws IOException {
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return false;
		boolean successFlag = false;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(30000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(10);
			dos.writeInt(newMaxLimitMb);
			dos.flush();
			successFlag = dis.readBoolean();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return false;
		}
		return successFlag;
	}

	/**
	 * Sends the quanta list as a count followed by each value, then the three ints; a null element
	 * fails on unboxing and the method returns null.
	 */
	public static ExecAgentResponseTimeQuantaSet getResponseTimeQuantaSet(int jobId, Vector<Integer> quantaValues, 
			int minQuantaTimeMs, int recentPerfStatPeriodSeconds, int recentDataRecordsPeriodSeconds) throws IOException 
	{
		ExecAgentResponseTimeQuantaSet quantaSet = null;
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return null;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(180000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(11);
			dos.writeInt(quantaValues.size());
			for (int i1 = 0; i1 < quantaValues.size(); i1++) {
				dos.writeInt(quantaValues.elementAt(i1));
			}
			dos.writeInt(minQuantaTimeMs);
			dos.writeInt(recentPerfStatPeriodSeconds);
			dos.writeInt(recentDataRecordsPeriodSeconds);
			dos.flush();
			quantaSet = new ExecAgentResponseTimeQuantaSet();
			quantaSet.readObject(dis);
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return null;
		}
		return quantaSet;
	}

	/**
	 * Like abortRunningJob it reads no reply; true means the message was written and flushed.
	 */
	public static boolean abortRunningJobWithMessage(int jobId, String resultMessage) throws IOException {
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return false;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(60000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(9);
			ObjectTransfer.writeObjectString(dos, resultMessage);
			dos.flush();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return false;
		}
		return true;
	}

	/**
	 * Returns the job's boolean reply; a missing port or any failure gives false.
	 */
	public static boolean addRealTimeComment(int jobId, long dataRecordStartTime, String lastEditedByUserId) throws IOException {
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return false;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		boolean rev = false;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(30000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(7);
			dos.writeLong(dataRecordStartTime);
			ObjectTransfer.writeObjectString(dos, lastEditedByUserId);
			dos.flush();
			rev = dis.readBoolean();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return false;
		}
		return rev;
	}

	/**
	 * Returns -1 both when no port is recorded and when the exchange fails.
	 */
	public static long getCumulatedTraffic(int jobId) throws IOException {
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return -1L;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		long cumulatedTraffic = -1L;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(30000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(8);
			dos.flush();
			cumulatedTraffic = dis.readLong();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
			return -1L;
		}
		return cumulatedTraffic;
	}

	/**
	 * Needs no connection: true when the config names a load test file and has no execStartTime
	 * line. Any exception, including a missing file, gives false.
	 */
	public static boolean isConfiguredJob(int jobId) {
		try {
			ExecAgentJob job = readJobDataFromDisk(jobId);
			return (job.getLoadTestFilename() != null && job.getExecStartTime() == -1L);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A failed exchange leaves isRunning false instead of reporting an error, but exceptions from
	 * reading the config file still propagate.
	 */
	public static boolean isRunningJob(int jobId) throws IOException {
		ExecAgentJob job = readJobDataFromDisk(jobId);
		if (job.remotePort == -1)
			return false;
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		boolean isRunning = false;
		try {
			socket = new Socket("127.0.0.1", job.remotePort);
			socket.setSoTimeout(60000);
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			dos.writeInt(3);
			dos.flush();
			isRunning = dis.readBoolean();
			dis.close(); dos.close(); socket.close();
		} catch (Exception e) {
			if (dis != null)
				try {dis.close();} catch (Exception e2) {/* ignore */}
			if (dos != null)
				try {dos.close();} catch (Exception e2) {/* ignore */}
			if (socket != null)
				try {socket.close();} catch (Exception e2) {/* ignore */}
		}
		return isRunning;
	}

	/**
	 * Deletes only direct children of the job directory and ignores their individual results. The
	 * return value reports only whether the directory itself was removed, which File.delete does
	 * only when it is empty.
	 */
	public static boolean deleteJob(int jobId) {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobId;
		File jobPathFile = new File(jobPath);
		if (!jobPathFile.exists())
			return false;
		boolean noError1 = true;
		File[] files = jobPathFile.listFiles();
		if (files != null) {
			for (int i1 = 0; i1 < files.length; i1++) {
				files[i1].delete();
			}
		}
		noError1 = jobPathFile.delete();
		return noError1;
	}

	/**
	 * Any other value, including JOB_STATUS_UNKNOWN, yields "???".
	 */
	public static String jobStatusToString(int jobStatus) {
		switch (jobStatus) {
			case JOB_STATUS_DEFINED : return "configured";
			case JOB_STATUS_RUNNING : return "running";
			case JOB_STATUS_COMPLETED : return "completed";
		}
		return "???";
	}

	/**
	 * Returns null when AlertConfig.xml is absent or when parsing it throws; in the second case
	 * the trace is printed.
	 */
	public static AlertConfig readJobAlertConfig(int jobID) {
		String jobPath = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR +
			"job_" + jobID;
		String fileName = jobPath + ExecAgent.FILE_SEPARATOR +
			"AlertConfig.xml";
		File xmlAlertConfigFile = new File(fileName);
		if (!xmlAlertConfigFile.exists())
			return null;
		try {
			return AlertConfig.readFromXmlFile(xmlAlertConfigFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Carries a different subset than transmitJobRequest: it adds the IP, jobId, port and both
	 * times, and omits the class bytes, zipped program, description and ticket id. readObject must
	 * read the fields in the same order.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, loadedFromIP);
		ObjectTransfer.writeObjectString(dos, loadedFromLocalPath);
		dos.writeShort(clusterMemberLocalId);
		dos.writeShort(totalClusterMembers);
		dos.writeInt(clusterJobId);
		ObjectTransfer.writeObjectString(dos, loadTestFilename);
		ObjectTransfer.writeObjectString(dos, loadTestArgs);
		dos.writeInt(jobId);
		dos.writeInt(remotePort);
		dos.writeLong(scheduleTime);
		dos.writeLong(execStartTime);
	}

	/**
	 * Mirrors writeObject; fields absent from the stream, such as description, ticketId, class
	 * bytes and extraClasspath, keep their previous values.
	 */
	public void readObject(DataInputStream dis) throws IOException {
		loadedFromIP = ObjectTransfer.readObjectString(dis);
		loadedFromLocalPath = ObjectTransfer.readObjectString(dis);
		clusterMemberLocalId = dis.readShort();
		totalClusterMembers = dis.readShort();
		clusterJobId = dis.readInt();
		loadTestFilename = ObjectTransfer.readObjectString(dis);
		loadTestArgs = ObjectTransfer.readObjectString(dis);
		jobId = dis.readInt();
		remotePort = dis.readInt();
		scheduleTime = dis.readLong();
		execStartTime = dis.readLong();
	}
}
