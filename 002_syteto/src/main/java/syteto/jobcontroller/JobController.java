package syteto.jobcontroller;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.ParseArgs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The job controller: a server that runs load tests on clusters of exec agents. The web admin
 * sends it the cluster jobs and asks for their state through JobControllerNetCmd; each connection
 * is served by a JobControllerClientThread. Each cluster job is kept in the subdirectory job_<id>
 * of the working directory (the cluster job directory). ProxySniffer -jobcontroller starts it.
 */
public class JobController {

	public static final String SYSTEM_TMPDIR = System.getProperty("java.io.tmpdir");
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	public static final String DEFAULT_WORKDIR = "PrxClusterJobs";
	public static final String JOB_ID_COUNTER_FILE = "jobIdCounter.dat";

	/** The delays and the net command timeouts (from JobControllerProperties.dat, if there is one). */
	public static JobControllerProperties jobControllerProperties = readProperties();

	private static String workingDir = null;

	/**
	 * Starts the job controller and serves until the calling thread is interrupted. Options:
	 * -clusterjobdir (the cluster job directory, default java.io.tmpdir/PrxClusterJobs), -port
	 * (default ProxySnifferSettings.jobControllerPort, 7995) and -debugSchedule (log the checks of
	 * the scheduled jobs).
	 */
	public static void main(String[] args) {
		String tmpWorkDir = ParseArgs.getString(args, "-clusterjobdir");
		if (tmpWorkDir != null) {
			workingDir = tmpWorkDir.trim();
		}
		else {
			workingDir = SYSTEM_TMPDIR;
			if (!workingDir.endsWith(FILE_SEPARATOR)) {
				workingDir = workingDir + FILE_SEPARATOR;
			}
			workingDir = workingDir + DEFAULT_WORKDIR;
		}

		Integer tmpPort = ParseArgs.getInteger(args, "-port");
		int port = (tmpPort != null) ? tmpPort.intValue() : ProxySnifferSettings.jobControllerPort;

		File workingDirFile = new File(workingDir);
		if (!workingDirFile.exists() && !workingDirFile.mkdirs()) {
			Stdout.log("*** error: job controller not started - unable to create cluster job directory '" + workingDir + "' ***");
			return;
		}

		// a new counter file starts at 0, so the first cluster job gets the id 1
		File jobIdCounterFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_COUNTER_FILE);
		if (!jobIdCounterFile.exists()) {
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(jobIdCounterFile));
				out.write("0\r\n");
				out.close();
			}
			catch (IOException e) {
				Stdout.log("*** error: job controller not started - unable to create file '" + jobIdCounterFile.getPath() + "' ***");
				Stdout.log(e);
				return;
			}
		}

		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port);
			serverSocket.setSoTimeout(1000);	// to look at the interrupt flag once a second
		}
		catch (IOException e) {
			Stdout.log("*** error: job controller not started - unable to listen on port " + port + " ***");
			Stdout.log(e);
			return;
		}

		JobControllerScheduleThread scheduleThread = new JobControllerScheduleThread(ParseArgs.hasIgnoreCaseOption(args, "-debugSchedule"));
		scheduleThread.setDaemon(true);
		scheduleThread.start();

		Stdout.log("job controller started on port " + port + ", cluster job directory = " + workingDir);

		try {
			while (!Thread.currentThread().isInterrupted()) {
				Socket clientSocket;
				try {
					clientSocket = serverSocket.accept();
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				JobControllerClientThread clientThread = new JobControllerClientThread(clientSocket);
				clientThread.setDaemon(true);
				clientThread.start();
			}
		}
		catch (IOException e) {
			Stdout.log(e);
		}
		finally {
			try {
				serverSocket.close();
			}
			catch (IOException e) {
			}
		}
		Stdout.log("job controller stopped");
	}

	/** The cluster job directory. */
	public static String getWorkingDirectory() {
		return workingDir;
	}

	/** Returns a new cluster job id (counted in the cluster job directory), or -1 on failure. */
	public static int getNextJobId() {
		int next = -1;
		synchronized (JOB_ID_COUNTER_FILE) {
			try {
				File jobIdFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_COUNTER_FILE);
				BufferedReader in = new BufferedReader(new FileReader(jobIdFile));
				String line = in.readLine();
				in.close();

				int value = Integer.parseInt(line.trim()) + 1;

				BufferedWriter out = new BufferedWriter(new FileWriter(jobIdFile));
				out.write("" + value + "\r\n");
				out.close();
				next = value;
			}
			catch (Exception e) {
				Stdout.log("*** error: unable to update file " + workingDir + FILE_SEPARATOR + JOB_ID_COUNTER_FILE + " ***");
				Stdout.log(e);
			}
		}
		return next;
	}

	private static JobControllerProperties readProperties() {
		JobControllerProperties properties = new JobControllerProperties();
		if (new File(JobControllerProperties.JOB_CONTROLLER_PROPERTIES_FILE).exists()) {
			properties.readFromFile();
		}
		return properties;
	}
}
