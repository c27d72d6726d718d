/*
 * Client-side encoders for the exec agent's HTTP command protocol. Each command method writes an
 * integer opcode to the call's output stream, then its arguments in a fixed order, runs
 * call.execute() once, and decodes the reply from the call's input stream in the order the agent
 * writes it. Optional replies usually start with a boolean presence flag, and arrays with an int
 * count. setScheduleTime and the first startJob share the static ProxySnifferSettings.key, filling
 * it from TestKey when it is null, and encrypt it with the ticket chunks through ExecAgentKeyPair.
 * checkUrl alone decodes Java serialization, and checkResultClassName limits which classes that
 * may load.
 */
package syteto.execagent;

import syteto.collector.CollectorConnectDataItem;
import syteto.execagent.checkurl.CheckUrlResult;
import syteto.keymanager.common.TestKey;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Vector;

/**
 * Only static package-private helpers live here and none of them keeps instance state, so the one
 * piece of shared data they touch is the static ProxySnifferSettings.key.
 */
class ExecAgentHttpCmd extends ExecAgentCmd
{
	/**
	 * Shows the basic shape every command follows: opcode -16 with no arguments, then execute,
	 * then a single boolean. The read comes after execute, and each method here keeps that order:
	 * request fully written, one round trip, then the reply decoded.
	 */
	static boolean hasAuthorization(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-16);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * The user name is written before the password, both as object strings. The agent's boolean
	 * answer is returned unchanged.
	 */
	static boolean setAuthorization(ExecAgentHttpCall call, String userName, String password)
	throws IOException
	{
		call.getDout().writeInt(-15);
		ObjectTransfer.writeObjectString(call.getDout(), userName);
		ObjectTransfer.writeObjectString(call.getDout(), password);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * The leading boolean tells whether ticket data follows. When it is false nothing more is read
	 * and null is returned, so callers must handle null. readObject gets false as its second
	 * argument.
	 */
	static ExecAgentTicket getStandardTicketData(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-14);
		call.execute();
		if (call.getDin().readBoolean())
		{
			ExecAgentTicket ret = new ExecAgentTicket();
			ret.readObject(call.getDin(), false);
			return ret;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * The ticket travels as its Base64 string, cut by Lib.splitString(…, 64). The piece count is
	 * written first so the agent knows how many byte arrays follow. Each piece is encrypted on its
	 * own with ExecAgentKeyPair.encryptString, with localRootDirectory as the first argument.
	 */
	static ExecAgentCmdLogResult uploadStandardTicket(ExecAgentHttpCall call, String localRootDirectory, ExecAgentTicket ticket)
	throws IOException
	{
		call.getDout().writeInt(-13);
		String ticketData = ticket.writeToB64String();
		String[] ticketDataStrings = Lib.splitString(ticketData, 64);
		call.getDout().writeInt(ticketDataStrings.length);
		for (int i = 0; i < ticketDataStrings.length; i++)
		{
			ObjectTransfer.writeObjectByteArray(call.getDout(), ExecAgentKeyPair.encryptString(localRootDirectory, ticketDataStrings[i]));
		}
		call.execute();
		ExecAgentCmdLogResult ret = new ExecAgentCmdLogResult();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Installing is a separate command from uploading. Its log result is decoded the same way as
	 * uploadStandardTicket's.
	 */
	static ExecAgentCmdLogResult installUploadedStandardTicket(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-12);
		call.execute();
		ExecAgentCmdLogResult ret = new ExecAgentCmdLogResult();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Takes no arguments and returns the agent's boolean unchanged.
	 */
	static boolean hasUploadedAndInstalledStandardTicket(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-11);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * Mirrors installUploadedStandardTicket with its own opcode and the same ExecAgentCmdLogResult
	 * decoding.
	 */
	static ExecAgentCmdLogResult uninstallUploadedStandardTicket(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-10);
		call.execute();
		ExecAgentCmdLogResult ret = new ExecAgentCmdLogResult();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * The reply is a single float, read raw with readFloat rather than through ObjectTransfer.
	 */
	static float getCumulatedTraffic(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-9);
		call.execute();
		return call.getDin().readFloat();
	}
	
	static String getLocalTimeZone(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-8);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	static byte[] getServiceProviderLogo(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-7);
		call.execute();
		return ObjectTransfer.readObjectByteArray(call.getDin());
	}
	
	/**
	 * The whole reply is handed to ExecAgentCmdVirtualUserInfoResult.readObject, with no presence
	 * flag in front.
	 */
	static ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-6);
		call.execute();
		ExecAgentCmdVirtualUserInfoResult ret = new ExecAgentCmdVirtualUserInfoResult();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Sends the set id, then the total count, then the initial count, in that order. The agent
	 * answers with a string that is returned as read.
	 */
	static String registerVirtualUsers(ExecAgentHttpCall call, String vuSetId, int nVirtualUsers, int nInitialVirtualUsers)
	throws IOException
	{
		call.getDout().writeInt(-61);
		ObjectTransfer.writeObjectString(call.getDout(), vuSetId);
		call.getDout().writeInt(nVirtualUsers);
		call.getDout().writeInt(nInitialVirtualUsers);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	/**
	 * Uses the same vuSetId string that was passed to registerVirtualUsers.
	 */
	static boolean deregisterVirtualUsers(ExecAgentHttpCall call, String vuSetId)
	throws IOException
	{
		call.getDout().writeInt(-62);
		ObjectTransfer.writeObjectString(call.getDout(), vuSetId);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	static String getProxySnifferVersion(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-5);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	static String getExecAgentPublicKey(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-4);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}

	/**
	 * The agent's time arrives as a raw long, so a caller comparing it with its own clock uses the
	 * value exactly as sent.
	 */
	static long getSystemTime(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-3);
		call.execute();
		return call.getDin().readLong();
	}
	
	static float getSystemSpeedFactor(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(-2);
		call.execute();
		return call.getDin().readFloat();
	}
	
	/**
	 * Opcode 0 is a different command from getOsTypeName's 1013, although both return a single
	 * string.
	 */
	static String getOsType(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(0);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	/**
	 * The job writes its own request body. The id the agent returns is stored in the job together
	 * with addedHostsForStatisticsCalculation before it is returned, so the object and the return
	 * value agree. That count is never sent to the agent.
	 */
	static int transmitJobRequest(ExecAgentHttpCall call, ExecAgentJob job, int addedHostsForStatisticsCalculation)
	throws IOException
	{
		call.getDout().writeInt(1);
		job.transmitJobRequest(call.getDout());
		call.execute();
		int ret = call.getDin().readInt();
		job.setJobId(ret, addedHostsForStatisticsCalculation);
		return ret;
	}
	
	static boolean setDynaTraceSessionName(ExecAgentHttpCall call, int jobId, String sessionName)
	throws IOException
	{
		call.getDout().writeInt(101);
		call.getDout().writeInt(jobId);
		ObjectTransfer.writeObjectString(call.getDout(), sessionName);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * If ProxySnifferSettings.key is still null, a TestKey is validated with (true, false) and its
	 * key is cached in that static field, so later calls here or in startJob reuse it. The key's
	 * toString form is encrypted with serviceProvider as the first encryptString argument. All
	 * encryption runs before the opcode is written, so an exception from it leaves nothing
	 * half-written in the request.
	 */
	static boolean setScheduleTime(ExecAgentHttpCall call, String serviceProvider, int jobId, long startTime, ExecAgentTicket ticket)
	throws IOException
	{		
		if (ProxySnifferSettings.key == null)
		{
			TestKey testKey = new TestKey();
			testKey.validate(true, false);
			ProxySnifferSettings.key = testKey.getKey();
		}
		byte[] qkey = ExecAgentKeyPair.encryptString(serviceProvider, ProxySnifferSettings.key.toString());
		// ticketParts stays null when there is no ticket. The encryption loop and the later send
		// loop are both guarded by the same ticket != null test.
		byte[][] ticketParts = null;
		if (ticket != null)
		{
			String[] ticketPartStrings = Lib.splitString(ticket.getTicketSignature(), 64);
			ticketParts = new byte[ticketPartStrings.length][]; 
			for (int i = 0; i < ticketParts.length; i++)
			{
				ticketParts[i] = ExecAgentKeyPair.encryptString(serviceProvider, ticketPartStrings[i]);
			}
		}
		call.getDout().writeInt(102);
		ObjectTransfer.writeObjectByteArray(call.getDout(), qkey);
		call.getDout().writeInt(jobId);
		call.getDout().writeLong(startTime);
		// No presence flag comes before the ticket parts. With a null ticket the request simply
		// ends after startTime. With a ticket it goes on with the part count and then each
		// encrypted part.
		if (ticket != null)
		{
			// transmit ticket parts
			call.getDout().writeInt(ticketParts.length);
			for (int i = 0; i < ticketParts.length; i++)
			{
				ObjectTransfer.writeObjectByteArray(call.getDout(), ticketParts[i]);
			}
		}
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * Handles the key and ticket like setScheduleTime, but passes localRootDirectory to
	 * encryptString and sends no start time. The reply is decoded into a fresh
	 * ExecAgentStartJobResult.
	 */
	static ExecAgentStartJobResult startJob(ExecAgentHttpCall call, String localRootDirectory, int jobId, ExecAgentTicket ticket)
	throws IOException
	{
		if (ProxySnifferSettings.key == null)
		{
			TestKey testKey = new TestKey();
			testKey.validate(true, false);
			ProxySnifferSettings.key = testKey.getKey();
		}
		byte[] qkey = ExecAgentKeyPair.encryptString(localRootDirectory, ProxySnifferSettings.key.toString());
		byte[][] ticketParts = null;
		if (ticket != null)
		{
			String[] ticketPartStrings = Lib.splitString(ticket.getTicketSignature(), 64);
			ticketParts = new byte[ticketPartStrings.length][]; 
			for (int i = 0; i < ticketParts.length; i++)
			{
				ticketParts[i] = ExecAgentKeyPair.encryptString(localRootDirectory, ticketPartStrings[i]);
			}
		}
		// Without a ticket the request ends at jobId, so the agent gets opcode 2, the encrypted
		// key and the id only.
		call.getDout().writeInt(2);
		ObjectTransfer.writeObjectByteArray(call.getDout(), qkey);
		call.getDout().writeInt(jobId);
		if (ticket != null)
		{
			// transmit ticket parts
			call.getDout().writeInt(ticketParts.length);
			for (int i = 0; i < ticketParts.length; i++)
			{
				ObjectTransfer.writeObjectByteArray(call.getDout(), ticketParts[i]);
			}
		}
		call.execute();
		ExecAgentStartJobResult ret = new ExecAgentStartJobResult(); 
		ret.readObject(call.getDin());
		return ret;
	}	

	/**
	 * Takes the key string paK and a raw ticket signature from the caller instead of
	 * ProxySnifferSettings.key and an ExecAgentTicket. It writes the same opcode 2 layout as the
	 * other overload, so a change to one request format must be made in both.
	 */
	static ExecAgentStartJobResult startJob(ExecAgentHttpCall call, String localRootDirectory, String paK, int jobId, String ticketSignature)
	throws IOException
	{
		byte[] qkey = ExecAgentKeyPair.encryptString(localRootDirectory, paK);
		byte[][] ticketParts = null;
		if (ticketSignature != null)
		{
			String[] ticketPartStrings = Lib.splitString(ticketSignature, 64);
			ticketParts = new byte[ticketPartStrings.length][]; 
			for (int i = 0; i < ticketParts.length; i++)
			{
				ticketParts[i] = ExecAgentKeyPair.encryptString(localRootDirectory, ticketPartStrings[i]);
			}
		}
		call.getDout().writeInt(2);
		ObjectTransfer.writeObjectByteArray(call.getDout(), qkey);
		call.getDout().writeInt(jobId);
		if (ticketSignature != null)
		{
			// transmit ticket parts
			call.getDout().writeInt(ticketParts.length);
			for (int i = 0; i < ticketParts.length; i++)
			{
				ObjectTransfer.writeObjectByteArray(call.getDout(), ticketParts[i]);
			}
		}
		call.execute();
		ExecAgentStartJobResult ret = new ExecAgentStartJobResult(); 
		ret.readObject(call.getDin());
		return ret;
	}

	/**
	 * Sends only the job id. The answer is a single object string.
	 */
	static String getJobDirectory(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(3);
		call.getDout().writeInt(jobId);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	/**
	 * The status comes back as a plain int and is returned without interpretation.
	 */
	static int getJobStatus(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(4);
		call.getDout().writeInt(jobId);
		call.execute();
		return call.getDin().readInt();
	}
	
	/**
	 * The reply is an int count followed by that many items. A count of 0 gives an empty array,
	 * and a negative count makes the array allocation throw NegativeArraySizeException.
	 */
	static ExecAgentJobFileItem[] getJobDirectoryLookup(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(5);
		call.getDout().writeInt(jobId);
		call.execute();
		int nItems = call.getDin().readInt();
		ExecAgentJobFileItem[] ret = new ExecAgentJobFileItem[nItems];
		for (int i = 0; i < nItems; i++)
		{
			ret[i] = new ExecAgentJobFileItem();
			ret[i].readObject(call.getDin());
		}
		return ret;
	}
	
	/**
	 * The file path is sent after the job id. The content is whatever readObjectByteArray yields
	 * from the reply.
	 */
	static byte[] acquireJobFile(ExecAgentHttpCall call, int jobId, String filePath)
	throws IOException
	{
		call.getDout().writeInt(6);
		call.getDout().writeInt(jobId);
		ObjectTransfer.writeObjectString(call.getDout(), filePath);
		call.execute();
		return ObjectTransfer.readObjectByteArray(call.getDin());
	}
	
	/**
	 * withErrorSnapshots is only sent to the agent. Decoding does not depend on it, and a false
	 * presence flag returns null before anything else is read.
	 */
	static ExecAgentPerformanceData getJobPerformanceSnapshot(ExecAgentHttpCall call, int jobId, boolean withErrorSnapshots)
	throws IOException
	{
		call.getDout().writeInt(7);
		call.getDout().writeInt(jobId);
		call.getDout().writeBoolean(withErrorSnapshots);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		ExecAgentPerformanceData ret = new ExecAgentPerformanceData();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Here the snapshot count is read from the reply, not derived from arguments. Each snapshot's
	 * readObject gets the same string literal that the record readers in this file use.
	 */
	static PerformanceDataSnapshot[] getJobPerformanceDataSnapshots(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(107);
		call.getDout().writeInt(jobId);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		int dataLen = call.getDin().readInt();
		PerformanceDataSnapshot[] ret = new PerformanceDataSnapshot[dataLen];
		for (int i = 0; i < dataLen; i++)
		{
			ret[i] = new PerformanceDataSnapshot();
			ret[i].readObject(call.getDin(), "V4.6-Z");
		}
		return ret;
	}
	
	/**
	 * The four flags that were sent are passed again to each record's readObject, so the request
	 * and the decoding use one set of options.
	 */
	static PerformanceDataRecord[] getJobPerformanceDataRecords(ExecAgentHttpCall call, int jobId, boolean whenRequired, boolean byRequest, boolean alert, boolean checkPoint)
	throws IOException
	{
		call.getDout().writeInt(14);
		call.getDout().writeInt(jobId);
		call.getDout().writeBoolean(whenRequired);
		call.getDout().writeBoolean(byRequest);
		call.getDout().writeBoolean(alert);
		call.getDout().writeBoolean(checkPoint);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		int dataLen = call.getDin().readInt();
		PerformanceDataRecord[] ret = new PerformanceDataRecord[dataLen];
		for (int i = 0; i < dataLen; i++)
		{
			ret[i] = new PerformanceDataRecord();
			ret[i].readObject(call.getDin(), whenRequired, byRequest, alert, checkPoint, "V4.6-Z");
		}
		return ret;
	}
	
	/**
	 * A false flag returns null, and then no string is read.
	 */
	static String getPageInfoTextOfUrl(ExecAgentHttpCall call, int jobId, int threadIndex)
	throws IOException
	{
		call.getDout().writeInt(17);
		call.getDout().writeInt(jobId);
		call.getDout().writeInt(threadIndex);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	/**
	 * The two ints and two booleans are written in the order they appear in the signature. A false
	 * presence flag yields null.
	 */
	static ExecAgentFailureInfoList getFailureInfoList(ExecAgentHttpCall call, int jobId, int errorSnapshot, int errorBeforeTimeWindow, boolean isNR, boolean isWR)
	throws IOException
	{
		call.getDout().writeInt(18);
		call.getDout().writeInt(jobId);
		call.getDout().writeInt(errorSnapshot);
		call.getDout().writeInt(errorBeforeTimeWindow);
		call.getDout().writeBoolean(isNR);
		call.getDout().writeBoolean(isWR);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		ExecAgentFailureInfoList ret = new ExecAgentFailureInfoList();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Differs from getFailureInfoList only in its opcode and in sending a from/to data record pair
	 * in place of errorBeforeTimeWindow.
	 */
	static ExecAgentFailureInfoList getFailureInfoListDataRecordRange(ExecAgentHttpCall call, int jobId, int errorSnapshot, int fromDataRecord, int toDataRecord, boolean isNR, boolean isWR)
	throws IOException
	{
		call.getDout().writeInt(118);
		call.getDout().writeInt(jobId);
		call.getDout().writeInt(errorSnapshot);
		call.getDout().writeInt(fromDataRecord);
		call.getDout().writeInt(toDataRecord);
		call.getDout().writeBoolean(isNR);
		call.getDout().writeBoolean(isWR);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		ExecAgentFailureInfoList ret = new ExecAgentFailureInfoList();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Same arguments as getFailureInfoList minus the two flags. It decodes one entry instead of a
	 * list.
	 */
	static ExecAgentFailureInfoListEntry getFailureInfo(ExecAgentHttpCall call, int jobId, int errorSnapshot, int errorBeforeTimeWindow)
	throws IOException
	{
		call.getDout().writeInt(19);
		call.getDout().writeInt(jobId);
		call.getDout().writeInt(errorSnapshot);
		call.getDout().writeInt(errorBeforeTimeWindow);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		ExecAgentFailureInfoListEntry ret = new ExecAgentFailureInfoListEntry();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * The reply after the flag is an int count and then that many ints, one per thread.
	 */
	static int[] getUserThreadStepSnapshot(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(15);
		call.getDout().writeInt(jobId);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		int nThds = call.getDin().readInt();
		int[] ret = new int[nThds];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = call.getDin().readInt();
		}
		return ret;
	}
	
	/**
	 * serviceProvider is an int here and is written right after the opcode. Unlike
	 * getJobPerformanceDataRecords, no count is read: the array size comes from the requested
	 * range.
	 */
	static PerformanceDataRecord[] getSelectedDataRecords(ExecAgentHttpCall call, int serviceProvider, int firstRecord, int lastRecord, boolean whenRequired, boolean byRequest, boolean alert, boolean checkPoint)
	throws IOException
	{
		call.getDout().writeInt(16);
		call.getDout().writeInt(serviceProvider);
		call.getDout().writeInt(firstRecord);
		call.getDout().writeInt(lastRecord);
		call.getDout().writeBoolean(whenRequired);
		call.getDout().writeBoolean(byRequest);
		call.getDout().writeBoolean(alert);
		call.getDout().writeBoolean(checkPoint);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		// For firstRecord 10 and lastRecord 14 this gives 5 records, stored at indexes 0 to 4
		// through i - firstRecord. If lastRecord is firstRecord - 1 the array is empty, and a
		// smaller lastRecord makes the allocation throw.
		int nRecords = lastRecord - firstRecord + 1;
		PerformanceDataRecord[] ret = new PerformanceDataRecord[nRecords];
		for (int i = firstRecord; i <= lastRecord; i++)
		{
			ret[i-firstRecord] = new PerformanceDataRecord();
			ret[i-firstRecord].readObject(call.getDin(), whenRequired, byRequest, alert, checkPoint, "V4.6-Z");
		}
		return ret;
	}

	/**
	 * Sends only the job id. The agent's boolean is returned unchanged.
	 */
	static boolean abortRunningJob(ExecAgentHttpCall call, int jobId)
	throws IOException
	{	
		call.getDout().writeInt(8);
		call.getDout().writeInt(jobId);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * nNewSnapshots is sent after the job id as given.
	 */
	static boolean increaseErrorSnapshotMemory(ExecAgentHttpCall call, int jobId, int nNewSnapshots)
	throws IOException
	{
		call.getDout().writeInt(9);
		call.getDout().writeInt(jobId);
		call.getDout().writeInt(nNewSnapshots);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * The quanta are written as a size and then each value unboxed in order. A null vector or a
	 * null element throws before execute runs. The three balance values follow the list.
	 */
	static ExecAgentResponseTimeQuantaSet getResponseTimeQuantaSet(ExecAgentHttpCall call, int jobId, Vector<Integer> quanta, int balanceType, int balanceInterval, int balanceFactor)
	throws IOException
	{
		call.getDout().writeInt(109);
		call.getDout().writeInt(jobId);
		call.getDout().writeInt(quanta.size());
		for (int i = 0; i < quanta.size(); i++)
		{
			call.getDout().writeInt(quanta.elementAt(i).intValue());
		}
		call.getDout().writeInt(balanceType);
		call.getDout().writeInt(balanceInterval);
		call.getDout().writeInt(balanceFactor);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		ExecAgentResponseTimeQuantaSet ret = new ExecAgentResponseTimeQuantaSet();
		ret.readObject(call.getDin());
		return ret;
	}
	
	/**
	 * Decodes the reply like getJobDirectoryLookup but sends no job id.
	 */
	static ExecAgentJobFileItem[] getWorkingDirectoryLookup(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(10);
		call.execute();
		int nItems = call.getDin().readInt();
		ExecAgentJobFileItem[] ret = new ExecAgentJobFileItem[nItems];
		for (int i = 0; i < nItems; i++)
		{
			ret[i] = new ExecAgentJobFileItem();
			ret[i].readObject(call.getDin());
		}
		return ret;
	}
	
	/**
	 * On a true flag the whole job definition is rebuilt from the reply into a new ExecAgentJob.
	 */
	static ExecAgentJob getJobInput(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(11);
		call.getDout().writeInt(jobId);
		call.execute();
		if (!call.getDin().readBoolean())
		{
			return null;
		}
		ExecAgentJob ret = new ExecAgentJob();
		ret.readObject(call.getDin());
		return ret;
	}
	
	static boolean deleteJob(ExecAgentHttpCall call, int jobId)
	throws IOException
	{
		call.getDout().writeInt(12);
		call.getDout().writeInt(jobId);
		call.execute();
		return call.getDin().readBoolean();
	}

	/**
	 * The id count goes first, then each id. An empty array sends just a count of 0.
	 */
	static boolean deleteJobs(ExecAgentHttpCall call, int[] jobIds)
	throws IOException
	{
		call.getDout().writeInt(13);
		call.getDout().writeInt(jobIds.length);
		for (int i = 0; i < jobIds.length; i++)
		{
			call.getDout().writeInt(jobIds[i]);
		}
		call.execute();
		return call.getDin().readBoolean();
	}

	/**
	 * The collector object writes itself, and the GET parameter string follows. A null byte array
	 * reply becomes null. Other replies are turned into a String with the platform default
	 * charset.
	 */
	static String execDataCollectorCall(ExecAgentHttpCall call, CollectorConnectDataItem dataCollector, 
		String httpGetParameters)
	throws IOException
	{
		call.getDout().writeInt(20);
		dataCollector.writeObject(call.getDout());
		ObjectTransfer.writeObjectString(call.getDout(), httpGetParameters);
		call.execute();
		byte[] bRetval = ObjectTransfer.readObjectByteArray(call.getDin());
		if (bRetval == null)
		{
			return null;
		}
		return new String(bRetval);
	}
	
	static boolean addRealTimeComment(ExecAgentHttpCall call, int jobId, long timestamp, String comment)
	throws IOException
	{
		call.getDout().writeInt(21);
		call.getDout().writeInt(jobId);
		call.getDout().writeLong(timestamp);
		ObjectTransfer.writeObjectString(call.getDout(), comment);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	static String getExecAgentDefaultDirectory(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(30);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	static String getJobsDirectory(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(31);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	/**
	 * If the XML cannot be parsed, the stack trace is printed and null is returned. The byte array
	 * has already been consumed from the reply, so nothing is left unread.
	 */
	static AlertConfig getExecAgentAlertConfig(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(40);
		call.execute();
		if (call.getDin().readBoolean())
		{
			byte[] xmlByteArray = ObjectTransfer.readObjectByteArray(call.getDin());
			try
			{
				AlertConfig ret = AlertConfig.readFromXmlByteArray(xmlByteArray);
				return ret;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * The XML is built before the opcode is written, so a serialization failure returns false
	 * without sending a partial request.
	 */
	static boolean setExecAgentAlertConfig(ExecAgentHttpCall call, AlertConfig alertConfig)
	throws IOException
	{
		byte[] xmlByteArray = null;
		try
		{
			xmlByteArray = alertConfig.writeToXmlByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		call.getDout().writeInt(41);
		ObjectTransfer.writeObjectByteArray(call.getDout(), xmlByteArray);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * The agent's answer is an int, not a boolean, and is returned unchanged.
	 */
	static int deleteExecAgentAlertConfig(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(42);
		call.execute();
		return call.getDin().readInt();
	}
	
	/**
	 * Like setExecAgentAlertConfig, the XML is built before anything is written, and a failure
	 * returns null. The request then carries the device priority and the alert instance. A false
	 * reply flag also yields null.
	 */
	static AlertConfigGenericDeviceTransmissionTranscript sendTestAlert(ExecAgentHttpCall call, AlertConfig alertConfig, String devicePriority, AlertGenericNotificationInstance alertInstance)
	throws IOException
	{
		byte[] xmlByteArray = null;
		try
		{
			xmlByteArray = alertConfig.writeToXmlByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		call.getDout().writeInt(43);
		ObjectTransfer.writeObjectByteArray(call.getDout(), xmlByteArray);
		ObjectTransfer.writeObjectString(call.getDout(), devicePriority);
		alertInstance.writeObject(call.getDout());
		call.execute();
		if (call.getDin().readBoolean())
		{
			AlertConfigGenericDeviceTransmissionTranscript ret = new AlertConfigGenericDeviceTransmissionTranscript();
			ret.readObject(call.getDin());
			return ret;
		}
		return null;
	}
	
	/**
	 * The passed object is only written. The result is a new object decoded from the reply, and
	 * the argument is left unchanged.
	 */
	static ExecAgentOsCommandData executeOsCommand(ExecAgentHttpCall call, ExecAgentOsCommandData execOsCommandData)
	throws IOException
	{
		call.getDout().writeInt(1000);
		execOsCommandData.writeObject(call.getDout());
		call.execute();
		ExecAgentOsCommandData ret = new ExecAgentOsCommandData();
		ret.readObject(call.getDin());
		return ret;
	}
	
	static CheckTcpPortResult checkTcpPort(ExecAgentHttpCall call, String serverName, int serverPort, int timeOut)
	throws IOException
	{
		call.getDout().writeInt(1002);
		ObjectTransfer.writeObjectString(call.getDout(), serverName);
		call.getDout().writeInt(serverPort);
		call.getDout().writeInt(timeOut);
		call.execute();
		CheckTcpPortResult ret = new CheckTcpPortResult();
		ret.readObject(call.getDin());
		return ret;
	}

	/**
	 * virtualHost is written between the port and the timeout, which differs from checkTcpPort's
	 * layout.
	 */
	static CheckSslPortResult checkSslPort(ExecAgentHttpCall call, String serverName, int serverPort, String virtualHost, int timeOut)
	throws IOException
	{
		call.getDout().writeInt(1003);
		ObjectTransfer.writeObjectString(call.getDout(), serverName);
		call.getDout().writeInt(serverPort);
		ObjectTransfer.writeObjectString(call.getDout(), virtualHost);
		call.getDout().writeInt(timeOut);
		call.execute();
		CheckSslPortResult ret = new CheckSslPortResult();
		ret.readObject(call.getDin());
		return ret;
	}

	/**
	 * The timeout follows the host name. The answer is a single string.
	 */
	static String translateDnsNameToAddress(ExecAgentHttpCall call, String host, int timeOut)
	throws IOException
	{
		call.getDout().writeInt(1004);
		ObjectTransfer.writeObjectString(call.getDout(), host);
		call.getDout().writeInt(timeOut);
		call.execute();
		return ObjectTransfer.readObjectString(call.getDin());
	}
	
	/**
	 * The request carries the URL, the POST bytes, a certificate presence flag with the optional
	 * certificate, the header strings and the detail flag. The reply holds an int, a byte array
	 * and then one Java-serialized CheckUrlResult, in that order.
	 */
	static CheckUrlResult checkUrl(ExecAgentHttpCall call, String urlString, byte[] httpPostData, PKCS12ContainerItem certificate, Vector<String> httpHeaders, boolean detailedErrorInformation)
	throws IOException
	{
		call.getDout().writeInt(1005);
		ObjectTransfer.writeObjectString(call.getDout(), urlString);
		ObjectTransfer.writeObjectByteArray(call.getDout(), httpPostData);
		call.getDout().writeBoolean(certificate != null);
		if (certificate != null)
		{
			certificate.writeObject(call.getDout());
		}
		ObjectTransfer.writeObjectStringVector(call.getDout(), httpHeaders);
		call.getDout().writeBoolean(detailedErrorInformation);
		call.execute();
		CheckUrlResult ret = null;
		int retContentLength = call.getDin().readInt();
		byte[] retData = ObjectTransfer.readObjectByteArray(call.getDin());
		ObjectInputStream oin = null;
		try
		{
			// Each class or proxy interface named in the serialized stream is passed to
			// checkResultClassName before it is resolved. A disallowed name throws
			// InvalidClassException, an IOException that is not caught here and so reaches the
			// caller.
			oin = new ObjectInputStream(call.getDin())
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
				{
					checkResultClassName(desc.getName());
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
				throws IOException, ClassNotFoundException
				{
					for (int i = 0; i < interfaces.length; i++)
					{
						checkResultClassName(interfaces[i]);
					}
					return super.resolveProxyClass(interfaces);
				}
			};
			// The cast throws ClassCastException if the stream holds another permitted class.
			ret = (CheckUrlResult)oin.readObject();
			// Closing an ObjectInputStream also closes the stream it wraps, so nothing more is
			// read from the call after this.
			oin.close();
		}
		catch(ClassNotFoundException ignore)
		{
			if (oin != null)
			{
				try
				{
					oin.close();
				}
				catch(Exception ignore2)
				{
					// ignore
				}
				ignore.printStackTrace();
			}
			return null;
		}
		// The int and byte array read before the object are stored on the result only after
		// deserialization succeeds.
		ret.setInputStatus(retContentLength);
		ret.setResponseContent(retData);
		return ret;
	}
	
	/**
	 * Array markers are stripped first. "[I" becomes "I", a one-character primitive code that is
	 * accepted. "[Ljava.lang.String;" becomes "java.lang.String", which passes the prefix test. A
	 * name such as "other.pkg.Type" is rejected with InvalidClassException.
	 */
	private static void checkResultClassName(String className)
	throws InvalidClassException
	{
		String name = className;
		while (name.startsWith("["))
		{
			name = name.substring(1);
		}
		if (name.length() == 1)
		{
			return;		// primitive array component
		}
		if (name.startsWith("L") && name.endsWith(";"))
		{
			name = name.substring(1, name.length() - 1);
		}
		if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("syteto."))
		{
			return;
		}
		throw new InvalidClassException(className, "unexpected class in check URL result");
	}
	
	/**
	 * The directory path is followed by the rclzFiles flag. The reply is a string array decoded by
	 * ObjectTransfer.
	 */
	static String[] getDirectoryFileList(ExecAgentHttpCall call, String directoryPath, boolean rclzFiles)
	throws IOException
	{
		call.getDout().writeInt(1006);
		ObjectTransfer.writeObjectString(call.getDout(), directoryPath);
		call.getDout().writeBoolean(rclzFiles);
		call.execute();
		String[] ret = ObjectTransfer.readObjectStringArray(call.getDin());
		return ret;		
	}
	
	static boolean fileExists(ExecAgentHttpCall call, String filePath)
	throws IOException
	{
		call.getDout().writeInt(1007);
		ObjectTransfer.writeObjectString(call.getDout(), filePath);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * Sends the directory string only. The agent's boolean is returned unchanged.
	 */
	static boolean createDirectory(ExecAgentHttpCall call, String directory)
	throws IOException
	{
		call.getDout().writeInt(1008);
		ObjectTransfer.writeObjectString(call.getDout(), directory);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	static boolean deleteFile(ExecAgentHttpCall call, String file)
	throws IOException
	{
		call.getDout().writeInt(1009);
		ObjectTransfer.writeObjectString(call.getDout(), file);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	/**
	 * The separator comes from the agent, so it reflects the agent's OS, not the local one.
	 */
	static String getOsFilePathSeparator(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(1010);
		call.execute();
		String ret = ObjectTransfer.readObjectString(call.getDin());
		return ret;
	}
	
	/**
	 * The file name is written before its content bytes.
	 */
	static boolean uploadFile(ExecAgentHttpCall call, String file, byte[] content)
	throws IOException
	{
		call.getDout().writeInt(1011);
		ObjectTransfer.writeObjectString(call.getDout(), file);
		ObjectTransfer.writeObjectByteArray(call.getDout(), content);
		call.execute();
		return call.getDin().readBoolean();
	}
	
	static byte[] downloadFile(ExecAgentHttpCall call, String file)
	throws IOException
	{
		call.getDout().writeInt(1012);
		ObjectTransfer.writeObjectString(call.getDout(), file);
		call.execute();
		byte[] ret = ObjectTransfer.readObjectByteArray(call.getDin());
		return ret;
	}
	
	/**
	 * Uses opcode 1013, separate from getOsType's 0, and returns the string as read.
	 */
	static String getOsTypeName(ExecAgentHttpCall call)
	throws IOException
	{
		call.getDout().writeInt(1013);
		call.execute();
		String ret = ObjectTransfer.readObjectString(call.getDin());
		return ret;
	}
}
