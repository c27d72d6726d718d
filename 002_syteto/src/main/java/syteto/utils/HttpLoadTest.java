package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.Vector;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentResponseTimeQuanta;
import syteto.execagent.ExecAgentResponseTimeQuantaSet;
import syteto.proxysniffer.ObjectTransfer;

/**
 * What a generated load test program builds on: the log of a virtual user, the checks of the
 * responses, the page breaks and the performance data of the test, and the parts of the program
 * that concern the whole test (log file, licence, remote control by the exec agent, multihomed
 * client addresses).
 *
 * The licence: the program registers its concurrent users with the exec agent named by its options
 * -execAgentHost (default 127.0.0.1), -execAgentPort (default 7993), -execAgentProtocol
 * (plain | http | https), -execAgentUsername and -execAgentPassword, and keeps the registration
 * alive while it runs. When the exec agent refuses (or cannot be reached) the program ends.
 *
 * Remote control: when the exec agent starts the program it passes -remotePort; the program then
 * answers the exec agent's commands on 127.0.0.1 at that port.
 */
public class HttpLoadTest extends LogVector
	{
	/** the performance data of the test, see the generated main */
	protected static PerformanceData performanceData = null;

	/** start of the test (System.currentTimeMillis), see the generated main */
	protected static long testDurationStart = 0;

	private static String charEncoding = Charset.defaultCharset().name();

	private static PrintStream logFile = null;
	private static String logFileName = null;

	private static String[] multihomedAddresses = null;
	private static int nextMultihomedAddress = 0;

	private static int clusterMemberLocalId = -1;
	private static int clusterTotalMemberCount = -1;

	private static volatile boolean abortedByRemote = false;
	private static volatile boolean abortedByEofInputFile = false;
	private static volatile boolean nearEnd = false;
	private static volatile boolean endReported = false;
	private static ServerSocket remoteServerSocket = null;
	private static Object[] threadStepObjects = null;

	private static ExecAgentConnectDataItem licenceAgent = null;
	private static volatile String licenceProgramId = null;

	/** seconds of one registration of the users at the exec agent; renewed at half of the time */
	private static final int LICENCE_REGISTRATION_SECONDS = 120;

	private long pageStartTime = -1;
	private int pageIndex = -1;


	// ---- options of the whole test ----

	/**
	 * 1 = OS default, 2 = ISO-8859-1, 3 = UTF-8: the charset of the response texts that are checked
	 */
	public static void setCharEncoding(int prxCharEncoding)
		{
		switch (prxCharEncoding)
			{
			case 2:  charEncoding = "ISO-8859-1"; break;
			case 3:  charEncoding = "UTF-8"; break;
			default: charEncoding = Charset.defaultCharset().name(); break;
			}
		}

	public static String getCharEncoding()
		{
		return charEncoding;
		}

	public static PrintStream openLogFile(String fileName)
		{
		try
			{
			logFile = new PrintStream(new FileOutputStream(fileName), true);
			logFileName = fileName;
			return logFile;
			}
		catch (IOException e)
			{
			System.out.println("*** error: unable to open log file " + fileName + " ***");
			return null;
			}
		}

	public static String getLogFileName()
		{
		return logFileName;
		}

	public static synchronized void addLogFile(String text)
		{
		if (logFile != null)
			logFile.println(text);
		}

	public static synchronized void LogVectorToLogFile(Vector log)
		{
		if (logFile == null)
			return;
		for (int i = 0; i < log.size(); i++)
			logFile.println((String) log.elementAt(i));
		logFile.println();
		}

	public static synchronized void closeLogFile()
		{
		if (logFile != null)
			logFile.close();
		logFile = null;
		}


	// ---- licence and remote control ----

	/**
	 * Registers the users of the test with the exec agent (the licence) and, when the exec agent
	 * started the program (-remotePort), answers its commands. Ends the program when the exec agent
	 * refuses the users.
	 */
	public static void initRemote(String[] args, Object[] threads, boolean[] threadDone, PerformanceData data)
		{
		threadStepObjects = threads;
		Integer memberId = ParseArgs.getInteger(args, "-clusterMemberId");
		if (memberId != null)
			clusterMemberLocalId = memberId.intValue();
		Integer totalMembers = ParseArgs.getInteger(args, "-clusterTotalMembers");
		if (totalMembers != null)
			clusterTotalMemberCount = totalMembers.intValue();

		String host = ParseArgs.getString(args, "-execAgentHost");
		if (host == null)
			host = "127.0.0.1";
		Integer port = ParseArgs.getInteger(args, "-execAgentPort");
		String protocolText = ParseArgs.getString(args, "-execAgentProtocol");
		int protocol = 1;
		if ("http".equalsIgnoreCase(protocolText))
			protocol = 2;
		if ("https".equalsIgnoreCase(protocolText))
			protocol = 3;
		licenceAgent = new ExecAgentConnectDataItem("", host, (port != null) ? port.intValue() : 7993, protocol,
				ParseArgs.getString(args, "-execAgentUsername"), ParseArgs.getString(args, "-execAgentPassword"));
		try
			{
			licenceProgramId = new ExecAgentNetCmd(licenceAgent).registerVirtualUsers(null, threads.length, LICENCE_REGISTRATION_SECONDS);
			}
		catch (IOException e)
			{
			System.out.println("*** error: exec agent " + host + ":" + licenceAgent.getAgentPort() + " not reachable: " + e + " ***");
			}
		if (licenceProgramId == null)
			{
			System.out.println("*** error: no licence for " + threads.length + " concurrent users from exec agent " + host + ":" + licenceAgent.getAgentPort() + " ***");
			System.out.flush();
			System.exit(-3);
			}
		Thread renewal = new Thread("licence renewal")
			{
			public void run()
				{
				renewLicence();
				}
			};
		renewal.setDaemon(true);
		renewal.start();

		Integer remotePort = ParseArgs.getInteger(args, "-remotePort");
		if (remotePort != null)
			{
			try
				{
				remoteServerSocket = new ServerSocket(remotePort.intValue(), 50, InetAddress.getByName("127.0.0.1"));
				}
			catch (IOException e)
				{
				System.out.println("*** error: unable to open remote port " + remotePort + ": " + e + " ***");
				System.exit(-2);
				}
			Thread remote = new Thread("remote control")
				{
				public void run()
					{
					serveRemote();
					}
				};
			remote.setDaemon(true);
			remote.start();
			}
		}

	private static void renewLicence()
		{
		while (licenceProgramId != null)
			{
			try
				{
				Thread.sleep(LICENCE_REGISTRATION_SECONDS * 1000L / 2);
				}
			catch (InterruptedException e)
				{
				return;
				}
			String programId = licenceProgramId;
			if (programId == null)
				return;
			String renewed = null;
			try
				{
				renewed = new ExecAgentNetCmd(licenceAgent).registerVirtualUsers(programId, 0, LICENCE_REGISTRATION_SECONDS);
				}
			catch (IOException e)
				{
				}
			if (renewed == null && licenceProgramId != null)
				{
				System.out.println("*** error: licence registration at exec agent lost - test aborted ***");
				abortedByRemote = true;
				return;
				}
			}
		}

	private static void releaseLicence()
		{
		String programId = licenceProgramId;
		licenceProgramId = null;
		if (programId == null)
			return;
		try
			{
			new ExecAgentNetCmd(licenceAgent).deregisterVirtualUsers(programId);
			}
		catch (IOException e)
			{
			}
		}

	private static void serveRemote()
		{
		while (true)
			{
			Socket socket;
			try
				{
				socket = remoteServerSocket.accept();
				}
			catch (IOException e)
				{
				return;
				}
			try
				{
				socket.setSoTimeout(60000);
				DataInputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				int command = dis.readInt();
				switch (command)
					{
					case 1:		// live performance data
						dis.readBoolean();	// wait for the latest snapshot: the data are always current
						if (performanceData == null)
							break;
						long[] failed = performanceData.getTotalFailedFailureAction();
						new ExecAgentPerformanceData(performanceData, getActiveThreads(), performanceData.getPassedLoops() + performanceData.getFailedLoops(), 0, -1,
								performanceData.getWebTransactionRate(), performanceData.getTotalPassed(),
								failed[0], failed[1], nearEnd).writeObject(dos);
						break;
					case 2:		// abort
						abortedByRemote = true;
						break;
					case 9:		// abort with a message for the result
						String message = ObjectTransfer.readObjectString(dis);
						if (performanceData != null && message != null)
							performanceData.addTestDescription(message);
						abortedByRemote = true;
						break;
					case 3:		// is running
						dos.writeBoolean(!nearEnd);
						if (nearEnd)
							endReported = true;
						break;
					case 5:		// per data record the users at its step, then the users at no step
						Object[] threads = threadStepObjects;
						int[] usersAtStep = new int[(performanceData == null) ? 0 : performanceData.getPerformanceDataRecord().length];
						int inactiveUsers = 0;
						for (int i = 0; threads != null && i < threads.length; i++)
							{
							int step = (threads[i] == null) ? ThreadStepInterface.THREAD_NO_STEP : ((ThreadStepInterface) threads[i]).getExecutionStep();
							if (step >= 0 && step < usersAtStep.length)
								usersAtStep[step]++;
							else
								inactiveUsers++;
							}
						dos.writeInt(usersAtStep.length);
						for (int i = 0; i < usersAtStep.length; i++)
							dos.writeInt(usersAtStep[i]);
						dos.writeInt(inactiveUsers);
						break;
					case 11:	// the response times of data records over the last minutes
						int indexCount = dis.readInt();
						int[] indexes = new int[indexCount];
						for (int i = 0; i < indexCount; i++)
							indexes[i] = dis.readInt();
						int periodMinutes = dis.readInt();
						int maxQuants = dis.readInt();
						int resultType = dis.readInt();
						if (performanceData != null)
							getResponseTimeQuantaSet(indexes, periodMinutes, maxQuants, resultType).writeObject(dos);
						break;
					case 101:	// snapshots
						PerformanceDataSnapshot[] snapshots = (performanceData == null) ? new PerformanceDataSnapshot[0] : performanceData.getSnapshots();
						dos.writeInt(snapshots.length);
						for (int i = 0; i < snapshots.length; i++)
							snapshots[i].writeObject(dos);
						break;
					case 4:		// all data records
					case 6:		// the data records of an index range
						int first = 0;
						int last = (performanceData == null) ? -1 : performanceData.getPerformanceDataRecord().length - 1;
						if (command == 6)
							{
							first = dis.readInt();
							last = dis.readInt();
							}
						boolean screenshots = dis.readBoolean();
						boolean ticks = dis.readBoolean();
						boolean failureMap = dis.readBoolean();
						boolean failures = dis.readBoolean();
						if (command == 4)
							dos.writeInt(last + 1);
						for (int i = first; i <= last; i++)
							{
							PerformanceDataRecord record = performanceData.getPerformanceDataRecord(i);
							synchronized (record)
								{
								record.writeObject(dos, screenshots, ticks, failureMap, failures);
								}
							}
						break;
					case 41:	// the page of a url
						int urlIndex = dis.readInt();
						ObjectTransfer.writeObjectString(dos, (performanceData == null) ? null : performanceData.getPageInfoTextOfUrl(urlIndex));
						break;
					case 7:		// a real-time comment, at milliseconds since the start of the test
						long elapsed = dis.readLong();
						String comment = ObjectTransfer.readObjectString(dis);
						if (performanceData != null)
							performanceData.addRealTimeComment(new PerformanceDataRealTimeComment(elapsed, comment));
						dos.writeBoolean(performanceData != null);
						break;
					case 8:		// bytes received so far
						dos.writeLong((performanceData == null) ? -1L : performanceData.getTotalSize());
						break;
					case 10:	// a new limit of the error snapshot memory
						int megabytes = dis.readInt();
						if (performanceData != null)
							performanceData.setMaxErrorSnapshotsMemory(megabytes * 1048576L);
						dos.writeBoolean(performanceData != null);
						break;
					case 61:	// the first or the latest errors
					case 62:	// the errors of a data record range
						int from = 0;
						int to = Integer.MAX_VALUE;
						if (command == 62)
							{
							from = dis.readInt();
							to = dis.readInt();
							}
						int maxEntries = (command == 61) ? dis.readInt() : -1;
						int failureActionType = dis.readInt();
						boolean withSnapshots = dis.readBoolean();
						boolean firstErrors = dis.readBoolean();
						getFailureInfoList(from, to, maxEntries, failureActionType, withSnapshots, firstErrors).writeObject(dos);
						break;
					case 63:	// one error with its snapshot
						int recordIndex = dis.readInt();
						int failureIndex = dis.readInt();
						ExecAgentFailureInfoList one = getFailureInfoList(recordIndex, recordIndex, -1, -1, true, true);
						ExecAgentFailureInfoListEntry found = null;
						for (int i = 0; i < one.getEntries().length; i++)
							if (one.getEntries()[i].getFailureInfoIndex() == failureIndex)
								found = one.getEntries()[i];
						dos.writeBoolean(found != null);
						if (found != null)
							found.writeObject(dos);
						break;
					default:	// not served: the exec agent gets no answer
						break;
					}
				dos.flush();
				}
			catch (IOException e)
				{
				}
			finally
				{
				try
					{
					socket.close();
					}
				catch (IOException e)
					{
					}
				}
			}
		}

	/**
	 * The errors of the data records from..to (indexes), of the failure action type (-1: any),
	 * ordered by time: the first maxEntries (-1: all) or the latest; with the failed url calls
	 * (error snapshots) if asked.
	 */
	private static ExecAgentFailureInfoList getFailureInfoList(int from, int to, int maxEntries, int failureActionType, boolean withSnapshots, boolean firstErrors) throws IOException
		{
		java.util.ArrayList<ExecAgentFailureInfoListEntry> entries = new java.util.ArrayList<ExecAgentFailureInfoListEntry>();
		PerformanceDataRecord[] records = (performanceData == null) ? new PerformanceDataRecord[0] : performanceData.getPerformanceDataRecord();
		for (int i = Math.max(0, from); i <= Math.min(to, records.length - 1); i++)
			{
			if (failureActionType != -1 && records[i].getFailureActionType() != failureActionType)
				continue;
			PerformanceDataRecordFailureInfo[] infos = records[i].getFailureInfo();
			for (int j = 0; j < infos.length; j++)
				{
				HttpTestURL failedUrl = records[i].getFailedUrl(infos[j]);
				entries.add(new ExecAgentFailureInfoListEntry(i, j, records[i].getFailureActionType(),
						(failedUrl != null) ? failedUrl.getErrorTypeString(null) : infos[j].getErrorText(), records[i].getInfoText(),
						performanceData.getPageInfoTextOfUrl(i), infos[j], withSnapshots ? failedUrl : null));
				}
			}
		java.util.Collections.sort(entries, new java.util.Comparator<ExecAgentFailureInfoListEntry>()
			{
			public int compare(ExecAgentFailureInfoListEntry a, ExecAgentFailureInfoListEntry b)
				{
				return a.getFailureInfo().getFailureDate().compareTo(b.getFailureInfo().getFailureDate());
				}
			});
		if (!firstErrors)
			java.util.Collections.reverse(entries);
		if (maxEntries >= 0 && entries.size() > maxEntries)
			entries = new java.util.ArrayList<ExecAgentFailureInfoListEntry>(entries.subList(0, maxEntries));
		return new ExecAgentFailureInfoList(entries.toArray(new ExecAgentFailureInfoListEntry[0]));
		}

	/**
	 * The response times of the data records (indexes) from the last periodMinutes (at most since
	 * the start of the test) up to now, in at most about maxQuants time quants of at least one
	 * second: per quant the min (resultType 1), average (2) or max (3) of the sampled passed calls
	 * (ticks), -1 for a quant without one.
	 */
	private static ExecAgentResponseTimeQuantaSet getResponseTimeQuantaSet(int[] indexes, int periodMinutes, int maxQuants, int resultType)
		{
		long endDate = System.currentTimeMillis();
		long startDate = Math.max(performanceData.getStartDate(), endDate - periodMinutes * 60000L);
		int quantUnit = (int) Math.max(1000L, (endDate - startDate + maxQuants - 1) / Math.max(1, maxQuants));
		int quants = (int) ((endDate - startDate) / quantUnit) + 1;
		Vector infoTexts = new Vector();
		Vector quantaVector = new Vector();
		for (int i = 0; i < indexes.length; i++)
			{
			PerformanceDataRecord record = performanceData.getPerformanceDataRecord(indexes[i]);
			long[] times = new long[quants];
			int[] counts = new int[quants];
			PerformanceDataTick[] ticks = record.getPassedPerformanceDataTicks();
			for (int j = 0; j < ticks.length; j++)
				{
				long date = ticks[j].getDateAndTime();
				if (date < startDate || date > endDate)
					continue;
				int quant = (int) ((date - startDate) / quantUnit);
				long time = ticks[j].getResponseTime();
				if (counts[quant] == 0)
					times[quant] = time;
				else if (resultType == 1)
					times[quant] = Math.min(times[quant], time);
				else if (resultType == 3)
					times[quant] = Math.max(times[quant], time);
				else
					times[quant] += time;
				counts[quant]++;
				}
			for (int j = 0; j < quants; j++)
				{
				if (counts[j] == 0)
					times[j] = -1;
				else if (resultType != 1 && resultType != 3)
					times[j] = times[j] / counts[j];
				}
			infoTexts.addElement(record.getInfoText());
			quantaVector.addElement(new ExecAgentResponseTimeQuanta(quantUnit, times));
			}
		return new ExecAgentResponseTimeQuantaSet(startDate, endDate, infoTexts, quantaVector);
		}

	/**
	 * The users that run a loop now.
	 */
	private static int getActiveThreads()
		{
		Object[] threads = threadStepObjects;
		int active = 0;
		for (int i = 0; threads != null && i < threads.length; i++)
			if (threads[i] != null && ((ThreadStepInterface) threads[i]).getExecutionStep() != ThreadStepInterface.THREAD_NO_STEP)
				active++;
		return active;
		}

	public static boolean isRemote()
		{
		return remoteServerSocket != null;
		}

	public static boolean abortedByRemote()
		{
		return abortedByRemote;
		}

	public static boolean abortedByEofInputFile()
		{
		return abortedByEofInputFile;
		}

	/**
	 * An input file has no more lines: the test ends.
	 */
	public void abortByEofInputFile()
		{
		abortedByEofInputFile = true;
		log("*** end of input file reached - test will be aborted ***");
		}

	/**
	 * The test is about to end: the exec agent is told that it no longer runs, and the users are
	 * given back to the exec agent.
	 */
	public static void nearRemoteEnd()
		{
		nearEnd = true;
		releaseLicence();
		}

	/**
	 * Waits (at most 30 seconds) until the exec agent has seen that the test ended.
	 */
	public static void waitRemoteEnd()
		{
		nearRemoteEnd();
		if (!isRemote())
			return;
		long start = System.currentTimeMillis();
		while (!endReported && System.currentTimeMillis() - start < 30000)
			{
			try
				{
				Thread.sleep(100);
				}
			catch (InterruptedException e)
				{
				return;
				}
			}
		}

	public static int getClusterMemberLocalId()
		{
		return clusterMemberLocalId;
		}

	public static int getClusterTotalMemberCount()
		{
		return clusterTotalMemberCount;
		}


	// ---- multihomed clients, external data ----

	/**
	 * -multihomed FILE: the client ip addresses of the users, on the first line of the file,
	 * separated by commas; the users take them in turn.
	 */
	public static void initMultihomed(String[] args)
		{
		String fileName = ParseArgs.getString(args, "-multihomed");
		if (fileName == null)
			return;
		try
			{
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = reader.readLine();
			reader.close();
			Vector addresses = new Vector();
			StringTokenizer tokens = new StringTokenizer((line == null) ? "" : line, ", \t");
			while (tokens.hasMoreTokens())
				addresses.addElement(tokens.nextToken());
			if (addresses.size() == 0)
				throw new IOException("no ip address in " + fileName);
			multihomedAddresses = new String[addresses.size()];
			addresses.copyInto(multihomedAddresses);
			}
		catch (IOException e)
			{
			System.out.println("*** error: unable to read multihomed file " + fileName + ": " + e + " ***");
			System.exit(-2);
			}
		}

	public static boolean isMultihomed()
		{
		return multihomedAddresses != null;
		}

	public static synchronized String getNextMultihomedIpAddress()
		{
		String address = multihomedAddresses[nextMultihomedAddress];
		nextMultihomedAddress = (nextMultihomedAddress + 1) % multihomedAddresses.length;
		return address;
		}

	/**
	 * The dynaTrace session name that the exec agent wrote into the working directory of the job
	 * (dynaTraceSession.txt) goes into the test description.
	 */
	public static void initDynaTrace()
		{
		File file = new File("dynaTraceSession.txt");
		if (!file.exists() || performanceData == null)
			return;
		try
			{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String sessionName = reader.readLine();
			reader.close();
			if (sessionName != null && sessionName.trim().length() > 0)
				performanceData.addTestDescription("dynaTrace session: " + sessionName.trim());
			}
		catch (IOException e)
			{
			}
		}

	/**
	 * -collect names data collectors (external measuring agents); this build has none, so the
	 * option is reported and ignored.
	 */
	public static void startCollectExternalMeasuringAgents(String[] args, int samplingInterval, boolean debug)
		{
		if (ParseArgs.getString(args, "-collect") != null)
			System.out.println("*** warning: option -collect ignored - no data collectors in this build ***");
		}

	public static void stopCollectExternalMeasuringAgents(int samplingInterval, PerformanceData data, boolean aborted, boolean debug)
		{
		}


	// ---- the log of a user ----

	public void log()
		{
		log("");
		}

	public void log(Throwable throwable)
		{
		StringWriter text = new StringWriter();
		throwable.printStackTrace(new PrintWriter(text));
		StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
		while (lines.hasMoreTokens())
			log(lines.nextToken());
		}

	/**
	 * Adds the lines (Strings) of another log.
	 */
	public void log(Vector lines)
		{
		for (int i = 0; i < lines.size(); i++)
			log("" + lines.elementAt(i));
		}

	/**
	 * Logs the request and the response of the url call.
	 */
	public void log(HttpTestURL testURL)
		{
		log("--- request ---");
		byte[] requestHeader = testURL.getRequestHeader();
		if (requestHeader != null)
			logText(new String(requestHeader));
		byte[] requestContent = testURL.getRequestContent();
		if (requestContent != null && requestContent.length > 0)
			logContent(requestContent);
		log("--- response --- status " + testURL.getStatus());
		Vector header = testURL.getHeader();
		if (header != null)
			log(header);
		if (testURL.hasContent())
			logContent(testURL.getDecompressedContent());
		log("---");
		}

	private void logContent(byte[] content)
		{
		if (Lib.isAsciiContent(content))
			logText(new String(content));
		else
			log("[binary data, " + content.length + " bytes]");
		}

	private void logText(String text)
		{
		StringTokenizer lines = new StringTokenizer(text, "\r\n");
		while (lines.hasMoreTokens())
			log(lines.nextToken());
		}

	public void clearLog()
		{
		synchronized (this)
			{
			getLog().removeAllElements();
			}
		}

	/**
	 * Prints the first and the last line of the log.
	 */
	public synchronized void dumpFirstAndLastLine(PrintStream out)
		{
		Vector log = getLog();
		if (log.size() > 0)
			out.println((String) log.elementAt(0));
		if (log.size() > 1)
			out.println((String) log.elementAt(log.size() - 1));
		}


	// ---- pages, url calls and loops ----

	public void markStartOfLoop()
		{
		pageIndex = -1;
		pageStartTime = -1;
		}

	/**
	 * The page that started at the last page break ends: its response time goes into the data.
	 */
	public void markEndOfPage(PerformanceData data)
		{
		if (pageIndex >= 0 && pageStartTime >= 0)
			{
			long now = System.currentTimeMillis();
			data.addPageBreakPerformanceDataTick(pageIndex, now, (int) (now - pageStartTime));
			}
		pageIndex = -1;
		pageStartTime = -1;
		}

	/**
	 * The page break at the thread step: ends the previous page, waits the think time (in
	 * milliseconds, randomised by +/- the percentage) and starts the page. Returns the next step.
	 */
	public int setPageBreak(PerformanceData data, int threadStep, String pageTitle, long thinkTime, int randomPercentage, long maxAcceptableResponseTime)
		{
		return setPageBreak(data, threadStep, pageTitle, thinkTime, randomPercentage, maxAcceptableResponseTime, null);
		}

	public int setPageBreak(PerformanceData data, int threadStep, String pageTitle, long thinkTime, int randomPercentage, long maxAcceptableResponseTime, ScreenshotImage screenshot)
		{
		markEndOfPage(data);
		int nextStep = data.setPageBreak(threadStep, pageTitle, thinkTime, randomPercentage, maxAcceptableResponseTime, screenshot);
		pageIndex = threadStep;
		pageStartTime = System.currentTimeMillis();
		return nextStep;
		}

	public int setPassed(PerformanceData data, int threadStep, HttpTestURL testURL) throws IOException
		{
		return data.setPassed(threadStep, testURL);
		}

	public void modPassed(PerformanceData data, int threadStep, int rateFactor)
		{
		data.modPassed(threadStep, rateFactor);
		}

	public void modFailed(PerformanceData data, int threadStep, int rateFactor)
		{
		data.modFailed(threadStep, rateFactor);
		}


	/**
	 * Writes the (decompressed) response content of the url call into the file.
	 */
	public void contentToDiskFile(HttpTestURL testURL, String fileName) throws IOException
		{
		FileOutputStream out = new FileOutputStream(fileName);
		try
			{
			if (testURL.hasContent())
				out.write(testURL.getDecompressedContent());
			}
		finally
			{
			out.close();
			}
		}


	// ---- checks of a response ----
	// Each check tests the status code (or either of two), the MIME type (null: any) and then the
	// content: its size within +/- a percentage, a text (or two texts with "AND" / "OR"), only
	// that content came, or nothing (null). A failed check is stored as failed url call.

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, String mimeType, int size, int deviationPercent) throws IOException
		{
		return checkStatus(testURL, threadStep, status, status, mimeType) && checkSize(testURL, threadStep, size, deviationPercent);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, int alternateStatus, String mimeType, int size, int deviationPercent) throws IOException
		{
		return checkStatus(testURL, threadStep, status, alternateStatus, mimeType) && checkSize(testURL, threadStep, size, deviationPercent);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, String mimeType, String text) throws IOException
		{
		return checkStatus(testURL, threadStep, status, status, mimeType) && checkTexts(testURL, threadStep, text, null, null);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, int alternateStatus, String mimeType, String text) throws IOException
		{
		return checkStatus(testURL, threadStep, status, alternateStatus, mimeType) && checkTexts(testURL, threadStep, text, null, null);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, String mimeType, String text, String operator, String text2) throws IOException
		{
		return checkStatus(testURL, threadStep, status, status, mimeType) && checkTexts(testURL, threadStep, text, operator, text2);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, int alternateStatus, String mimeType, String text, String operator, String text2) throws IOException
		{
		return checkStatus(testURL, threadStep, status, alternateStatus, mimeType) && checkTexts(testURL, threadStep, text, operator, text2);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, String mimeType, long recordedContentSize) throws IOException
		{
		return checkStatus(testURL, threadStep, status, status, mimeType) && checkHasContent(testURL, threadStep, recordedContentSize);
		}

	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int status, int alternateStatus, String mimeType, long recordedContentSize) throws IOException
		{
		return checkStatus(testURL, threadStep, status, alternateStatus, mimeType) && checkHasContent(testURL, threadStep, recordedContentSize);
		}

	private boolean failed(HttpTestURL testURL, int threadStep, int statusType, String reason) throws IOException
		{
		log("*** " + reason + " ***");
		performanceData.setFailed(threadStep, statusType, reason, testURL, this);
		return false;
		}

	private boolean checkStatus(HttpTestURL testURL, int threadStep, int status, int alternateStatus, String mimeType) throws IOException
		{
		int received = testURL.getStatus();
		if (received < 0)
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_HTTP_STATUS, "network failure: " + HttpTestURL.httpStatusToString(received));
		if (status != HttpTestURL.STATUS_CODE_NOT_VERIFIED && received != status && received != alternateStatus)
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_HTTP_STATUS, "wrong http status code " + received + " - expected " + status
					+ ((alternateStatus != status) ? " or " + alternateStatus : ""));
		if (mimeType != null)
			{
			String contentType = testURL.getContentType();
			String receivedType = (contentType == null) ? "" : contentType;
			int parameters = receivedType.indexOf(';');
			if (parameters != -1)
				receivedType = receivedType.substring(0, parameters);
			if (!receivedType.trim().equalsIgnoreCase(mimeType.trim()))
				return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_MIME_TYPE, "wrong mime type \"" + contentType + "\" - expected \"" + mimeType + "\"");
			}
		return true;
		}

	private boolean checkSize(HttpTestURL testURL, int threadStep, int size, int deviationPercent) throws IOException
		{
		long received = testURL.hasContent() ? testURL.getDecompressedContent().length : 0;
		long deviation = ((long) size * deviationPercent) / 100;
		if (received < size - deviation || received > size + deviation)
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_CONTENT_SIZE, "content size " + received + " bytes out of range " + size + " +/- " + deviationPercent + "%");
		return true;
		}

	private boolean checkHasContent(HttpTestURL testURL, int threadStep, long recordedContentSize) throws IOException
		{
		if (recordedContentSize > 0 && !testURL.hasContent())
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_NO_CONTENT, "no content received");
		return true;
		}

	private boolean checkTexts(HttpTestURL testURL, int threadStep, String text, String operator, String text2) throws IOException
		{
		if (text == null)
			return true;
		String content = testURL.hasContent() ? new String(testURL.getDecompressedContent(), charEncoding) : "";
		boolean found = content.indexOf(text) != -1;
		if (operator != null)
			{
			boolean found2 = content.indexOf(text2) != -1;
			found = "AND".equals(operator) ? (found && found2) : (found || found2);
			}
		if (!found)
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_TEXT_NOT_FOUND, "text \"" + text + "\""
					+ ((operator != null) ? " " + operator + " \"" + text2 + "\"" : "") + " not found in content");
		return true;
		}
	}
