/*
 * Client-side stubs for a request/reply protocol with a remote execution agent. Each static method
 * sends one command over a caller-supplied DataOutputStream and reads the answer from the matching
 * DataInputStream. Every request starts with one int command code from the constants below, then
 * the method's parameters in a fixed order, then a flush before any read, so the reply is awaited
 * only after the whole request has left the buffer. Many replies start with a boolean saying
 * whether a payload follows, and lists carry an int count. Calls on one stream pair must not
 * overlap, because each method reads exactly the reply shape it expects; the only shared state is
 * the static key in ProxySnifferSettings, filled lazily by setScheduleTime and the ticket-based
 * startJob.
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Vector;

/**
 * Holds no instance state. All methods are static, and all except isCheckUrlResultClass take the
 * stream pair of an open agent connection as their first two arguments.
 */
class ExecAgentCmd
{
	/**
	 * Command codes written as the first int of each request. Every value listed here is distinct,
	 * which is what lets a single int select the command. Negative codes cover authorization,
	 * tickets and agent-wide queries, small positives cover job handling, and the 1000 range
	 * covers host, network and file operations.
	 */
	public final static int CMD_HAS_AUTHORIZATION							  =	-16;
	public final static int CMD_SET_AUTHORIZATION						      =	-15;
	public final static int CMD_GET_STANDARD_TICKET_DATA					  =	-14;
	public final static int CMD_UPLOAD_STANDARD_TICKET						  =	-13;
	public final static int CMD_INSTALL_UPLOADED_STANDARD_TICKET		      =	-12;
	public final static int CMD_HAS_UPLOADED_AND_INSTALLED_STANDARD_TICKET	  =	-11;
	public final static int CMD_UNINSTALL_UPLOADED_STANDARD_TICKET			  =	-10;
	public final static int CMD_GET_CUMULATED_TRAFFIC				 		  =	-9;
	public final static int CMD_GET_LOCAL_TIME_ZONE				 			  =	-8;
	public final static int CMD_GET_SERVICE_PROVIDER_LOGO					  =	-7;
	public final static int CMD_GET_VIRTUAL_USER_INFO						  =	-6;
	/**
	 * These two sit outside the contiguous negative run at -61 and -62, so a new negative code has
	 * to avoid them as well as -16 to -2.
	 */
	public final static int CMD_REGISTER_VIRTUAL_USERS						  =	-61;
	public final static int CMD_DEREGISTER_VIRTUAL_USERS					  =	-62;
	public final static int CMD_GET_PROXY_SNIFFER_VERSION	 		   		  =	-5;
	public final static int CMD_GET_EXEC_AGENT_PULIC_KEY	 		   		  =	-4;
	public final static int CMD_GET_SYSTEM_TIME				 			   		  =	-3;
	public final static int CMD_GET_SYSTEM_SPEED_FACTOR	 			   		  =	-2;
	public final static int CMD_GET_OS_TYPE				 		 	   			  =	0;
	public final static int CMD_TRANSMIT_JOB_REQUEST			 		   	      =	1;
	/**
	 * Codes in the hundreds (101, 102, 107, 109, 118) sit beside lower codes ending in the same
	 * digits rather than continuing the main sequence, so gaps in the low numbers are not free for
	 * reuse without checking this list.
	 */
	public final static int CMD_SET_DYNATRACE_SESSION_NAME			 		   	  =	101;
	public final static int CMD_SET_SCHEDULE_TIME			 		   			  =	102;
	public final static int CMD_START_JOB		 			 		   			  =	2;
	public final static int CMD_GET_JOB_DIRECTORY		 			 		   	  =	3;
	public final static int CMD_GET_JOB_STATUS			 			   	 		  =	4;
	public final static int CMD_GET_JOB_DIRECTORY_LOOKUP				   		  =	5;
	public final static int CMD_ACQUIRE_JOB_FILE		 			   			  =	6;
	public final static int CMD_GET_JOB_PERFORMANCE_SNAPSHOT			      	  =	7;
	public final static int CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS		      =	107;
	public final static int CMD_ABORT_RUNNING_JOB		 			   			  =	8;
	public final static int CMD_INCREASE_ERROR_SNAPSHOT_MEMORY		 		   	  =	9;
	public final static int CMD_GET_RESPONSE_TIME_QUANTA_SET		           	  =	109;
	public final static int CMD_GET_WORKING_DIRECTORY_LOOKUP		       		  =	10;
	public final static int CMD_GET_JOB_INPUT		 			   				  =	11;
	public final static int CMD_DELETE_JOB		 			   					  =	12;
	public final static int CMD_DELETE_JOBS		 			   					  =	13;
	public final static int CMD_GET_JOB_PERFORMANCE_DATA_RECORDS		      	  =	14;
	public final static int CMD_GET_USER_THREAD_STEP_SNAPSHOT		       		  =	15;
	public final static int CMD_GET_SELECTED_DATA_RECORDS		           		  =	16;
	public final static int CMD_GET_PAGE_INFO_TEXT_OF_URL		       			  =	17;
	public final static int CMD_GET_FAILURE_INFO_LIST		       			  	  =	18;
	public final static int CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE 	      =	118;
	public final static int CMD_GET_FAILURE_INFO		       		       	  	  =	19;
	public final static int CMS_EXEC_DATA_COLLECTOR_CALL	       		       	  =	20;
	public final static int CMD_EXEC_ADD_REAL_TIME_COMMENT            	       	  =	21;

	public final static int CMD_GET_EXEC_AGENT_DEFAULT_DIRECTORY              	  =	30;
	public final static int CMD_GET_JOBS_DIRECTORY              	       		  =	31;

	public final static int CMD_GET_EXECAGENT_ALERT_CONFIG            	          =	40;
	public final static int CMD_SET_EXECAGENT_ALERT_CONFIG            	          =	41;
	public final static int CMD_DELETE_EXECAGENT_ALERT_CONFIG            	  =	42;
	public final static int CMD_SEND_TEST_ALERT            	                      =	43;

	public final static int CMD_EXEC_OS_COMMAND            	                      =	1000;
	
	public final static int CMD_CHECK_TCP_PORT            	                      =	1002;
	public final static int CMD_CHECK_SSL_PORT            	                      =	1003;
	public final static int CMD_TRANSLATE_DNS_NAME_TO_ADDRESS                 	  =	1004;
	public final static int CMD_CHECK_URL            	                          =	1005;
	public final static int CMD_GET_DIRECTORY_FILE_LIST                           =	1006;
	public final static int CMD_FILE_EXISTS            	                          =	1007;
	public final static int CMD_CREATE_DIRECTORY            	                  =	1008;
	public final static int CMD_DELETE_FILE            	                          =	1009;
	public final static int CMD_GET_OS_FILE_PATH_SEPARATOR                        =	1010;
	public final static int CMD_UPLOAD_FILE            	                          =	1011;
	public final static int CMD_DOWNLOAD_FILE            	                      =	1012;
	public final static int CMD_GET_OS_TYPE_NAME         	                      =	1013;

	/**
	 * Sends only the command code, with no credentials, and reads back a single boolean.
	 */
	static boolean hasAuthorization(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_HAS_AUTHORIZATION);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * The name is written before the password; the stream has no field names, so this order is
	 * part of the request format.
	 */
	static boolean setAuthorization(DataOutputStream os,DataInputStream is,String sUserName,String sUserPass) throws IOException
	{
		os.writeInt(CMD_SET_AUTHORIZATION);
		ObjectTransfer.writeObjectString(os,sUserName);
		ObjectTransfer.writeObjectString(os,sUserPass);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * A leading false reply gives null. Otherwise the ticket is read straight from the stream into
	 * a new ExecAgentTicket.
	 */
	static ExecAgentTicket getStandardTicketData(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_STANDARD_TICKET_DATA);
		os.flush();
		if(is.readBoolean()==true)
		{
			ExecAgentTicket ticket;

			ticket=new ExecAgentTicket();
			ticket.readObject(is,false);
			return ticket;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Uploads the ticket in encrypted pieces and returns the agent's log result, which is read in
	 * full even on failure so the stream stays positioned after the reply.
	 */
	static ExecAgentCmdLogResult uploadStandardTicket(DataOutputStream os,DataInputStream is,String sPublicKey,ExecAgentTicket ticket) throws IOException
	{
		String sData;
		String[] sData64;
		int i;
		ExecAgentCmdLogResult logResult;

		os.writeInt(CMD_UPLOAD_STANDARD_TICKET);
		// The ticket becomes a Base64 string, is cut into 64-character pieces by Lib.splitString,
		// and each piece is encrypted separately with the agent's public key. If the split yields
		// three pieces, the wire carries the int 3 followed by three encrypted byte arrays.
		sData=ticket.writeToB64String();
		sData64=Lib.splitString(sData,64);
		os.writeInt(sData64.length);
		for(i=0;i<sData64.length;i++)
		{
			ObjectTransfer.writeObjectByteArray(os,ExecAgentKeyPair.encryptString(sPublicKey,sData64[i]));
		}
		os.flush();
		logResult=new ExecAgentCmdLogResult();
		logResult.readObject(is);
		return logResult;
	}

	/**
	 * Carries no payload beyond the command code. The reply is a log result read completely before
	 * returning.
	 */
	static ExecAgentCmdLogResult installUploadedStandardTicket(DataOutputStream os,DataInputStream is) throws IOException
	{
		ExecAgentCmdLogResult logResult;

		os.writeInt(CMD_INSTALL_UPLOADED_STANDARD_TICKET);
		os.flush();
		logResult=new ExecAgentCmdLogResult();
		logResult.readObject(is);
		return logResult;
	}

	/**
	 * Single boolean reply with no payload in the request.
	 */
	static boolean hasUploadedAndInstalledStandardTicket(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_HAS_UPLOADED_AND_INSTALLED_STANDARD_TICKET);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * Same shape as installUploadedStandardTicket: a bare command code and a log result in return.
	 */
	static ExecAgentCmdLogResult uninstallUploadedStandardTicket(DataOutputStream os,DataInputStream is) throws IOException
	{
		ExecAgentCmdLogResult logResult;

		os.writeInt(CMD_UNINSTALL_UPLOADED_STANDARD_TICKET);
		os.flush();
		logResult=new ExecAgentCmdLogResult();
		logResult.readObject(is);
		return logResult;
	}

	/**
	 * Reply is one float read with DataInputStream.readFloat.
	 */
	static float getCumulatedTraffic(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_CUMULATED_TRAFFIC);
		os.flush();
		return is.readFloat();
	}

	static String getLocalTimeZone(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_LOCAL_TIME_ZONE);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * The logo comes back as a raw byte array through ObjectTransfer; no image decoding happens
	 * here.
	 */
	static byte[] getServiceProviderLogo(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_SERVICE_PROVIDER_LOGO);
		os.flush();
		return ObjectTransfer.readObjectByteArray(is);
	}

	/**
	 * The reply is parsed in full by ExecAgentCmdVirtualUserInfoResult.readObject, with no leading
	 * presence flag.
	 */
	static ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo(DataOutputStream os,DataInputStream is) throws IOException
	{
		ExecAgentCmdVirtualUserInfoResult info;

		os.writeInt(CMD_GET_VIRTUAL_USER_INFO);
		os.flush();
		info=new ExecAgentCmdVirtualUserInfoResult();
		info.readObject(is);
		return info;
	}

	/**
	 * Writes the id string, then the user count, then the timeout int, and returns whatever string
	 * the agent sends back.
	 */
	static String registerVirtualUsers(DataOutputStream os,DataInputStream is,String sCid,int iUserCount,int iMaxSessionTimeoutMin) throws IOException
	{
		os.writeInt(CMD_REGISTER_VIRTUAL_USERS);
		ObjectTransfer.writeObjectString(os,sCid);
		os.writeInt(iUserCount);
		os.writeInt(iMaxSessionTimeoutMin);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * Only the id string is sent; the boolean reply is the whole answer.
	 */
	static boolean deregisterVirtualUsers(DataOutputStream os,DataInputStream is,String sCid) throws IOException
	{
		os.writeInt(CMD_DEREGISTER_VIRTUAL_USERS);
		ObjectTransfer.writeObjectString(os,sCid);
		os.flush();
		return is.readBoolean();
	}

	static String getProxySnifferVersion(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_PROXY_SNIFFER_VERSION);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	static String getExecAgentPublicKey(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_EXEC_AGENT_PULIC_KEY);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * Reply is a single long read with readLong.
	 */
	static long getSystemTime(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_SYSTEM_TIME);
		os.flush();
		return is.readLong();
	}

	static float getSystemSpeedFactor(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_SYSTEM_SPEED_FACTOR);
		os.flush();
		return is.readFloat();
	}

	static String getOsType(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_OS_TYPE);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * The job writes its own request body after the command code. The int id read back is stored
	 * into the job together with iExecPol before being returned, so the caller's job object is
	 * modified by this call.
	 */
	static int transmitJobRequest(DataOutputStream os,DataInputStream is,ExecAgentJob job,int iExecPol) throws IOException
	{
		int iJobId;

		os.writeInt(CMD_TRANSMIT_JOB_REQUEST);
		job.transmitJobRequest(os);
		os.flush();
		iJobId=is.readInt();
		job.setJobId(iJobId,iExecPol);
		return iJobId;
	}

	/**
	 * Sends the job id and the session name string; the reply is one boolean.
	 */
	static boolean setDynaTraceSessionName(DataOutputStream os,DataInputStream is,int iJobId,String sSessionName) throws IOException
	{
		os.writeInt(CMD_SET_DYNATRACE_SESSION_NAME);
		os.writeInt(iJobId);
		ObjectTransfer.writeObjectString(os,sSessionName);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * The whole payload is built before anything is written: the key string is encrypted with the
	 * agent's public key, and the ticket signature, if any, is split into 64-character pieces that
	 * are encrypted one by one.
	 */
	static boolean setScheduleTime(DataOutputStream os,DataInputStream is,String sPublicKey,int iJobId,long lScheduleTime,ExecAgentTicket ticket) throws IOException
	{
		byte[] value_pki;
		byte[] ticketSig_pkis[];

		// Lazily fills the shared static key on first use; later calls here or in the ticket-based
		// startJob reuse it instead of validating a TestKey again.
		if(ProxySnifferSettings.key==null)
		{
			TestKey key;

			key=new TestKey();
			key.validate(true,false);
			ProxySnifferSettings.key=key.getKey();
		}
		value_pki=ExecAgentKeyPair.encryptString(sPublicKey,ProxySnifferSettings.key.toString());

		// Stays null without a ticket, and is only read inside the matching ticket!=null block
		// below.
		ticketSig_pkis=null;
		if(ticket!=null)
		{
			String[] value_klr;
			int i;

			value_klr=Lib.splitString(ticket.getTicketSignature(),64);
			ticketSig_pkis=new byte[value_klr.length][];
			for(i=0;i<value_klr.length;i++)
			{
				ticketSig_pkis[i]=ExecAgentKeyPair.encryptString(sPublicKey,value_klr[i]);
			}
		}

	    // Wire order: command code, encrypted key, job id, schedule time, then, only with a
	    // ticket, the piece count and each encrypted piece. Without a ticket nothing follows the
	    // schedule time and no zero count is sent.
	    os.writeInt(CMD_SET_SCHEDULE_TIME);
		ObjectTransfer.writeObjectByteArray(os,value_pki);
		os.writeInt(iJobId);
		os.writeLong(lScheduleTime);
		if(ticket!=null)
		{
			int i;

			os.writeInt(ticketSig_pkis.length);
			for(i=0;i<ticketSig_pkis.length;i++)
			{
				ObjectTransfer.writeObjectByteArray(os,ticketSig_pkis[i]);
			}
		}
		os.flush();
		return is.readBoolean();
	}

	/**
	 * Same preparation as setScheduleTime, but the request has no schedule time and the reply is a
	 * full ExecAgentStartJobResult instead of a boolean.
	 */
	static ExecAgentStartJobResult startJob(DataOutputStream os,DataInputStream is,String sPublicKey,int iJobId,ExecAgentTicket ticket) throws IOException
	{
		byte[] value_pkl;
		byte[] ticketSig_pkis[];
		ExecAgentStartJobResult result;

	    // Same lazy initialization of the same static field as in setScheduleTime.
	    if(ProxySnifferSettings.key==null)
	    {
			TestKey key;

			key=new TestKey();
	    	key.validate(true,false);
	    	ProxySnifferSettings.key=key.getKey();
	    }
		value_pkl=ExecAgentKeyPair.encryptString(sPublicKey,ProxySnifferSettings.key.toString());

		ticketSig_pkis=null;
		if(ticket!=null)
		{
			String[] value_klr;
			int i;

			value_klr=Lib.splitString(ticket.getTicketSignature(),64);
			ticketSig_pkis=new byte[value_klr.length][];
			for(i=0;i<value_klr.length;i++)
			{
				ticketSig_pkis[i]=ExecAgentKeyPair.encryptString(sPublicKey,value_klr[i]);
			}
		}

	    // Wire order: command code, encrypted key, job id, then the piece count and pieces only
	    // when a ticket was given.
	    os.writeInt(CMD_START_JOB);
		ObjectTransfer.writeObjectByteArray(os,value_pkl);
		os.writeInt(iJobId);
		if(ticket!=null)
		{
			int i;

			os.writeInt(ticketSig_pkis.length);
			for(i=0;i<ticketSig_pkis.length;i++)
			{
				ObjectTransfer.writeObjectByteArray(os,ticketSig_pkis[i]);
			}
		}
		os.flush();
		result=new ExecAgentStartJobResult();
		result.readObject(is);
		return result;
	}

	/**
	 * Variant in which the caller supplies the plain value to encrypt and the signature string
	 * directly, so the shared static key is neither read nor created. Otherwise the request
	 * matches the ticket-based startJob, with a null signature meaning no count and no pieces.
	 */
	static ExecAgentStartJobResult startJob(DataOutputStream os,DataInputStream is,String sPublicKey,String value,int iJobId,String sTicketSignature) throws IOException
	{
		byte[] value_pkl;
		byte[] ticketSig_pkis[];
		ExecAgentStartJobResult result;

	    value_pkl=ExecAgentKeyPair.encryptString(sPublicKey,value);
		ticketSig_pkis=null;
		if(sTicketSignature!=null)
		{
			String[] value_klr;
			int i;

			value_klr=Lib.splitString(sTicketSignature,64);
			ticketSig_pkis=new byte[value_klr.length][];
			for(i=0;i<value_klr.length;i++)
			{
				ticketSig_pkis[i]=ExecAgentKeyPair.encryptString(sPublicKey,value_klr[i]);
			}
		}

	    os.writeInt(CMD_START_JOB);
		ObjectTransfer.writeObjectByteArray(os,value_pkl);
		os.writeInt(iJobId);
		if(sTicketSignature!=null)
		{
			int i;

			os.writeInt(ticketSig_pkis.length);
			for(i=0;i<ticketSig_pkis.length;i++)
			{
				ObjectTransfer.writeObjectByteArray(os,ticketSig_pkis[i]);
			}
		}
		os.flush();
		result=new ExecAgentStartJobResult();
		result.readObject(is);
		return result;
	}

	/**
	 * Job id in, directory string out.
	 */
	static String getJobDirectory(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		os.writeInt(CMD_GET_JOB_DIRECTORY);
		os.writeInt(iJobId);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * Reply is the raw int status; its values are defined by the agent and not interpreted here.
	 */
	static int getJobStatus(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		os.writeInt(CMD_GET_JOB_STATUS);
		os.writeInt(iJobId);
		os.flush();
		return is.readInt();
	}

	/**
	 * The reply is an int count with no leading boolean, followed by that many items each parsed
	 * by its own readObject. A count of 0 gives an empty array, not null.
	 */
	static ExecAgentJobFileItem[] getJobDirectoryLookup(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		int i,iLength;
		ExecAgentJobFileItem[] jobFileItems;


		os.writeInt(CMD_GET_JOB_DIRECTORY_LOOKUP);
		os.writeInt(iJobId);
		os.flush();
		iLength=is.readInt();
		jobFileItems=new ExecAgentJobFileItem[iLength];
		for(i=0;i<iLength;i++)
		{
			jobFileItems[i]=new ExecAgentJobFileItem();
			jobFileItems[i].readObject(is);
		}
		return jobFileItems;
	}

	/**
	 * The file name is sent after the job id; the file content comes back as one byte array.
	 */
	static byte[] acquireJobFile(DataOutputStream os,DataInputStream is,int iJobId,String sFileName) throws IOException
	{
		os.writeInt(CMD_ACQUIRE_JOB_FILE);
		os.writeInt(iJobId);
		ObjectTransfer.writeObjectString(os,sFileName);
		os.flush();
		return ObjectTransfer.readObjectByteArray(is);
	}

	/**
	 * forceReevaluation travels as a boolean after the job id. A false reply flag yields null;
	 * otherwise a full ExecAgentPerformanceData is read.
	 */
	static ExecAgentPerformanceData getJobPerformanceSnapshot(DataOutputStream os,DataInputStream is,int iJobId,boolean forceReevaluation) throws IOException
	{
		os.writeInt(CMD_GET_JOB_PERFORMANCE_SNAPSHOT);
		os.writeInt(iJobId);
		os.writeBoolean(forceReevaluation);
		os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		else
		{
			ExecAgentPerformanceData data;

			data=new ExecAgentPerformanceData();
			data.readObject(is);
			return data;
		}
	}

	/**
	 * Reply: a boolean flag, an int count, then that many snapshots.
	 */
	static PerformanceDataSnapshot[] getJobPerformanceDataSnapshots(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		PerformanceDataSnapshot[] snapshots;
		int i,n;

		os.writeInt(CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS);
		os.writeInt(iJobId);
	    os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		n=is.readInt();
		snapshots=new PerformanceDataSnapshot[n];
		for(i=0;i<n;i++)
		{
			snapshots[i]=new PerformanceDataSnapshot();
			// The same literal tag is passed by getJobPerformanceDataRecords and
			// getSelectedDataRecords as well.
			snapshots[i].readObject(is,"V4.6-Z");
		}
		return snapshots;
	}

	/**
	 * The four read flags are both sent to the agent and passed to each record's readObject, so
	 * the client parses exactly the parts it asked for; sending one set of flags and parsing with
	 * another would leave the stream misaligned.
	 */
	static PerformanceDataRecord[] getJobPerformanceDataRecords(DataOutputStream os,DataInputStream is,int iJobId,boolean readCons,boolean readExt,boolean readHttp,boolean readVal) throws IOException
	{
		int i,n;
		PerformanceDataRecord records[];

		os.writeInt(CMD_GET_JOB_PERFORMANCE_DATA_RECORDS);
		os.writeInt(iJobId);
		os.writeBoolean(readCons);
		os.writeBoolean(readExt);
		os.writeBoolean(readHttp);
		os.writeBoolean(readVal);
	    os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		n=is.readInt();
		records=new PerformanceDataRecord[n];
		// records.length equals the count n read above.
		for(i=0;i<records.length;i++)
		{
			records[i]=new PerformanceDataRecord();
			records[i].readObject(is,readCons,readExt,readHttp,readVal,"V4.6-Z");
		}
		return records;
	}

	/**
	 * Sends the job id and pid ints; a false reply flag gives null, otherwise one string follows.
	 */
	static String getPageInfoTextOfUrl(DataOutputStream os,DataInputStream is,int iJobId,int pid) throws IOException
	{
		os.writeInt(CMD_GET_PAGE_INFO_TEXT_OF_URL);
		os.writeInt(iJobId);
		os.writeInt(pid);
	    os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * Sends the job id, the transaction and failure start positions and two include flags; a false
	 * reply flag gives null.
	 */
	static ExecAgentFailureInfoList getFailureInfoList(DataOutputStream os,DataInputStream is,int iJobId,int startTransaction,int startFailure,boolean includeSuccessful,boolean includeExtended) throws IOException
	{
	    os.writeInt(CMD_GET_FAILURE_INFO_LIST);
	    os.writeInt(iJobId);
	    os.writeInt(startTransaction);
	    os.writeInt(startFailure);
	    os.writeBoolean(includeSuccessful);
	    os.writeBoolean(includeExtended);
	    os.flush();
	    if(is.readBoolean()==false)
	    {
	    	return null;
	    }
	    else
	    {
	    	ExecAgentFailureInfoList failureInfoList;

	    	failureInfoList=new ExecAgentFailureInfoList();
	    	failureInfoList.readObject(is);
	    	return failureInfoList;
	    }
	}

	/**
	 * Like getFailureInfoList, with endTransaction written between startFailure and the include
	 * flags. The writes must keep this order, since the stream carries no field names.
	 */
	static ExecAgentFailureInfoList getFailureInfoListDataRecordRange(DataOutputStream os,DataInputStream is,int iJobId,int startTransaction,int startFailure,int endTransaction,boolean includeSuccessful,boolean includeExtended) throws IOException
	{
	    os.writeInt(CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE);
	    os.writeInt(iJobId);
	    os.writeInt(startTransaction);
	    os.writeInt(startFailure);
	    os.writeInt(endTransaction);
	    os.writeBoolean(includeSuccessful);
	    os.writeBoolean(includeExtended);
	    os.flush();
	    if(is.readBoolean()==false)
	    {
	    	return null;
	    }
	    else
	    {
	    	ExecAgentFailureInfoList failureInfoList;

	    	failureInfoList=new ExecAgentFailureInfoList();
	    	failureInfoList.readObject(is);
	    	return failureInfoList;
	    }
	}

	/**
	 * Addresses one entry by job id, transaction and failure position; null when the reply flag is
	 * false.
	 */
	static ExecAgentFailureInfoListEntry getFailureInfo(DataOutputStream os,DataInputStream is,int iJobId,int startTransaction,int startFailure) throws IOException
	{
	    os.writeInt(CMD_GET_FAILURE_INFO);
	    os.writeInt(iJobId);
	    os.writeInt(startTransaction);
	    os.writeInt(startFailure);
	    os.flush();
	    if(is.readBoolean()==false)
	    {
	    	return null;
	    }
	    else
	    {
	    	ExecAgentFailureInfoListEntry failureInfoListEntry;

	    	failureInfoListEntry=new ExecAgentFailureInfoListEntry();
	    	failureInfoListEntry.readObject(is);
	    	return failureInfoListEntry;
	    }
	}

	/**
	 * Reply: flag, int length, then that many ints. The array size comes straight from the stream,
	 * so a length of 0 yields an empty array.
	 */
	static int[] getUserThreadStepSnapshot(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		int i,iErrorScenario[];

	    os.writeInt(CMD_GET_USER_THREAD_STEP_SNAPSHOT);
	    os.writeInt(iJobId);
	    os.flush();
	    if(is.readBoolean()==false)
	    {
	    	return null;
	    }
		iErrorScenario=new int[is.readInt()];
		for(i=0;i<iErrorScenario.length;i++)
		{
			iErrorScenario[i]=is.readInt();
		}
	    return iErrorScenario;
	}

	/**
	 * Unlike getJobPerformanceDataRecords, no count is read back: the number of records is
	 * computed from the requested index range.
	 */
	static PerformanceDataRecord[] getSelectedDataRecords(DataOutputStream os,DataInputStream is,int iJobId,int startIdx,int endIdx,boolean readCons,boolean readExt,boolean readHttp,boolean readVal) throws IOException
	{
		int i;
		PerformanceDataRecord records[];

		os.writeInt(CMD_GET_SELECTED_DATA_RECORDS);
		os.writeInt(iJobId);
		os.writeInt(startIdx);
		os.writeInt(endIdx);
		os.writeBoolean(readCons);
		os.writeBoolean(readExt);
		os.writeBoolean(readHttp);
		os.writeBoolean(readVal);
	    os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		// endIdx is inclusive: startIdx=5 and endIdx=9 allocate 9-5+1=5 slots and fill records[0]
		// to records[4]. endIdx equal to startIdx-1 gives an empty array. The client reads exactly
		// this many records.
		records=new PerformanceDataRecord[(endIdx-startIdx)+1];
		for(i=startIdx;i<=endIdx;i++)
		{
			records[i-startIdx]=new PerformanceDataRecord();
			records[i-startIdx].readObject(is,readCons,readExt,readHttp,readVal,"V4.6-Z");
		}
		return records;
	}

	/**
	 * Job id in, boolean out.
	 */
	static boolean abortRunningJob(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		os.writeInt(CMD_ABORT_RUNNING_JOB);
		os.writeInt(iJobId);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * Sends the job id and the memory size int; the reply is one boolean.
	 */
	static boolean increaseErrorSnapshotMemory(DataOutputStream os,DataInputStream is,int iJobId,int iMemorySize) throws IOException
	{
		os.writeInt(CMD_INCREASE_ERROR_SNAPSHOT_MEMORY);
		os.writeInt(iJobId);
		os.writeInt(iMemorySize);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * quanta is sent as a count followed by each element unboxed to int, then r_min, r_max and
	 * r_step. A false reply flag gives null.
	 */
	static ExecAgentResponseTimeQuantaSet getResponseTimeQuantaSet(DataOutputStream os,DataInputStream is,int iJobId,Vector<Integer> quanta,int r_min,int r_max,int r_step) throws IOException
	{
		int i;
		ExecAgentResponseTimeQuantaSet result;

		os.writeInt(CMD_GET_RESPONSE_TIME_QUANTA_SET);
		os.writeInt(iJobId);
		os.writeInt(quanta.size());
		for(i=0;i<quanta.size();i++)
		{
			os.writeInt(quanta.elementAt(i));
		}
		os.writeInt(r_min);
		os.writeInt(r_max);
		os.writeInt(r_step);
		os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		result=new ExecAgentResponseTimeQuantaSet();
		result.readObject(is);
		return result;
	}

	/**
	 * Same reply shape as getJobDirectoryLookup (count, then items, no presence flag), but the
	 * request carries no job id.
	 */
	static ExecAgentJobFileItem[] getWorkingDirectoryLookup(DataOutputStream os,DataInputStream is) throws IOException
	{
		int i,iLength;
		ExecAgentJobFileItem[] jobFileItems;

		os.writeInt(CMD_GET_WORKING_DIRECTORY_LOOKUP);
		os.flush();
		iLength=is.readInt();
		jobFileItems=new ExecAgentJobFileItem[iLength];
		for(i=0;i<iLength;i++)
		{
			jobFileItems[i]=new ExecAgentJobFileItem();
			jobFileItems[i].readObject(is);
		}
		return jobFileItems;
	}

	/**
	 * The agent's copy of the job input is rebuilt into a fresh ExecAgentJob; a false flag means
	 * null.
	 */
	static ExecAgentJob getJobInput(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
	    os.writeInt(CMD_GET_JOB_INPUT);
	    os.writeInt(iJobId);
	    os.flush();
	    if(is.readBoolean()==false)
	    {
	    	return null;
	    }
	    else
	    {
	    	ExecAgentJob execAgentJob;

	    	execAgentJob=new ExecAgentJob();
	    	execAgentJob.readObject(is);
	    	return execAgentJob;
	    }
	}

	static boolean deleteJob(DataOutputStream os,DataInputStream is,int iJobId) throws IOException
	{
		os.writeInt(CMD_DELETE_JOB);
		os.writeInt(iJobId);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * Sends the count and then each id. An empty array sends only a 0 count, and a single boolean
	 * answers for the whole batch.
	 */
	static boolean deleteJobs(DataOutputStream os,DataInputStream is,int[] iJobIds) throws IOException
	{
	    int i;

		os.writeInt(CMD_DELETE_JOBS);
		os.writeInt(iJobIds.length);
		for(i=0;i<iJobIds.length;i++)
		{
			os.writeInt(iJobIds[i]);
		}
		os.flush();
		return is.readBoolean();
	}

	/**
	 * The connection item writes itself after the command code, followed by the XML string.
	 */
	static String execDataCollectorCall(DataOutputStream os,DataInputStream is,CollectorConnectDataItem collectorConnectDataItem,String xml) throws IOException
	{
		byte ba[];

		os.writeInt(CMS_EXEC_DATA_COLLECTOR_CALL);
		collectorConnectDataItem.writeObject(os);
		ObjectTransfer.writeObjectString(os,xml);
		os.flush();
		// The reply is raw bytes rather than a string. A null array maps to null; otherwise new
		// String(byte[]) decodes it with the platform default charset.
		ba=ObjectTransfer.readObjectByteArray(is);
		if(ba==null)
		{
			return null;
		}
		else
		{
			return new String(ba);
		}
	}

	/**
	 * Sends the index int, the timestamp as a long and the comment string, in that order.
	 */
	static boolean addRealTimeComment(DataOutputStream os,DataInputStream is,int iJobIndex,long lTimestamp,String sComment) throws IOException
	{
		os.writeInt(CMD_EXEC_ADD_REAL_TIME_COMMENT);
		os.writeInt(iJobIndex);
		os.writeLong(lTimestamp);
		ObjectTransfer.writeObjectString(os,sComment);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * Bare command code; the reply is one string.
	 */
	static String getExecAgentDefaultDirectory(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_EXEC_AGENT_DEFAULT_DIRECTORY);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	static String getJobsDirectory(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_JOBS_DIRECTORY);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * The configuration travels as XML bytes that are fully read off the stream before parsing. A
	 * parse failure, printed and turned into null, therefore still leaves the connection
	 * positioned after the reply.
	 */
	static AlertConfig getExecAgentAlertConfig(DataOutputStream os,DataInputStream is) throws IOException
	{
		byte ba[];

		os.writeInt(CMD_GET_EXECAGENT_ALERT_CONFIG);
		os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		ba=ObjectTransfer.readObjectByteArray(is);
		try
		{
			return AlertConfig.readFromXmlByteArray(ba);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The XML is built before the command code is written, so a serialization failure returns
	 * false with nothing sent and the stream stays aligned.
	 */
	static boolean setExecAgentAlertConfig(DataOutputStream os,DataInputStream is,AlertConfig alertConfig) throws IOException
	{
		byte[] ba;

		try
		{
			ba=alertConfig.writeToXmlByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		os.writeInt(CMD_SET_EXECAGENT_ALERT_CONFIG);
		ObjectTransfer.writeObjectByteArray(os,ba);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * The reply is an int rather than a boolean; its meaning is defined by the agent.
	 */
	static int deleteExecAgentAlertConfig(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_DELETE_EXECAGENT_ALERT_CONFIG);
		os.flush();
		return is.readInt();
	}

	/**
	 * As in setExecAgentAlertConfig, the XML is produced first, so a failure returns null with
	 * nothing sent. Request: config bytes, device name, then the notification data written by its
	 * own writeObject. Reply: a flag and, when true, a transcript.
	 */
	static AlertConfigGenericDeviceTransmissionTranscript sendTestAlert(DataOutputStream os,DataInputStream is,AlertConfig alertConfig,String deviceName,AlertGenericNotificationInstance generatedNotificationData) throws IOException
	{
		byte[] ba;

		try
		{
			ba=alertConfig.writeToXmlByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		os.writeInt(CMD_SEND_TEST_ALERT);
		ObjectTransfer.writeObjectByteArray(os,ba);
		ObjectTransfer.writeObjectString(os,deviceName);
		generatedNotificationData.writeObject(os);
		os.flush();
		if(is.readBoolean()==false)
		{
			return null;
		}
		else
		{
			AlertConfigGenericDeviceTransmissionTranscript result;

			result=new AlertConfigGenericDeviceTransmissionTranscript();
			result.readObject(is);
			return result;
		}
	}

	/**
	 * The variable is reassigned to a new object for the reply, so the object passed in is written
	 * out but not updated; results are only in the returned value.
	 */
	static ExecAgentOsCommandData executeOsCommand(DataOutputStream os,DataInputStream is,ExecAgentOsCommandData execAgentOsCommandsData) throws IOException
	{
		os.writeInt(CMD_EXEC_OS_COMMAND);
		execAgentOsCommandsData.writeObject(os);
		os.flush();
		execAgentOsCommandsData=new ExecAgentOsCommandData();
		execAgentOsCommandsData.readObject(is);
		return execAgentOsCommandsData;
	}

	/**
	 * Sends host, port and timeout. The reply is a CheckTcpPortResult read in full, with no
	 * presence flag.
	 */
	static CheckTcpPortResult checkTcpPort(DataOutputStream os,DataInputStream is,String sHost,int iPort,int timeout) throws IOException
	{
		CheckTcpPortResult result;

		os.writeInt(CMD_CHECK_TCP_PORT);
		ObjectTransfer.writeObjectString(os,sHost);
		os.writeInt(iPort);
		os.writeInt(timeout);
		os.flush();
		result=new CheckTcpPortResult();
		result.readObject(is);
		return result;
	}

	/**
	 * Same as checkTcpPort, with the cipher suite string written between the port and the timeout.
	 */
	static CheckSslPortResult checkSslPort(DataOutputStream os,DataInputStream is,String sHost,int iPort,String sCipherSuite,int timeout) throws IOException
	{
		CheckSslPortResult result;

		os.writeInt(CMD_CHECK_SSL_PORT);
		ObjectTransfer.writeObjectString(os,sHost);
		os.writeInt(iPort);
		ObjectTransfer.writeObjectString(os,sCipherSuite);
		os.writeInt(timeout);
		os.flush();
		result=new CheckSslPortResult();
		result.readObject(is);
		return result;
	}

	/**
	 * Sends host and timeout; the resolved address comes back as a string.
	 */
	static String translateDnsNameToAddress(DataOutputStream os,DataInputStream is,String sHost,int timeout) throws IOException
	{
		os.writeInt(CMD_TRANSLATE_DNS_NAME_TO_ADDRESS);
		ObjectTransfer.writeObjectString(os,sHost);
		os.writeInt(timeout);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * Request: URL, trusted issuer certificate bytes, a presence flag and the client container,
	 * the whitelist, and the redirect flag. Reply: an int status, a content byte array, and a
	 * Java-serialized CheckUrlResult read from the same input stream. The status and content are
	 * then copied into the deserialized object.
	 */
	static CheckUrlResult checkUrl(DataOutputStream os,DataInputStream is,String sUrl,byte[] trustedIssuerCertificate,PKCS12ContainerItem pkcs12ClientCertificateContainer,Vector<String> whiteListUrl,boolean preventRedirection) throws IOException
	{
		int returnCode;
		byte[] result;

		os.writeInt(CMD_CHECK_URL);
		ObjectTransfer.writeObjectString(os,sUrl);
		ObjectTransfer.writeObjectByteArray(os,trustedIssuerCertificate);
		// The presence flag is what makes a null container representable, because writeObject
		// cannot be called on null.
		os.writeBoolean(pkcs12ClientCertificateContainer!=null);
		if(pkcs12ClientCertificateContainer!=null)
		{
			pkcs12ClientCertificateContainer.writeObject(os);
		}
		ObjectTransfer.writeObjectStringVector(os,whiteListUrl);
		os.writeBoolean(preventRedirection);
		os.flush();
		returnCode=is.readInt();
		result=ObjectTransfer.readObjectByteArray(is);
		{
			ObjectInputStream ois=null;

		    try
		    {
		    	CheckUrlResult r;

		    	// The anonymous subclass passes every class descriptor through
		    	// isCheckUrlResultClass and refuses all dynamic proxy classes. A refusal throws
		    	// InvalidClassException, an IOException, which leaves the method through its
		    	// throws clause rather than the catch below.
		    	ois=new ObjectInputStream(is)
		    	{
		    		@Override
		    		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,ClassNotFoundException
		    		{
		    			if(!isCheckUrlResultClass(desc.getName()))
		    			{
		    				throw new InvalidClassException(desc.getName(),"unexpected class in check url result");
		    			}
		    			return super.resolveClass(desc);
		    		}

		    		@Override
		    		protected Class<?> resolveProxyClass(String[] interfaces) throws IOException,ClassNotFoundException
		    		{
		    			throw new InvalidClassException("proxy class","unexpected class in check url result");
		    		}
		    	};
		    	r=(CheckUrlResult)ois.readObject();
		    	ois.close();
		    	r.setInputStatus(returnCode);
		    	r.setResponseContent(result);
		    	return r;
		    }
		    catch(ClassNotFoundException e)
		    {
		    	if(ois!=null)
		    	{
		    		try
		    		{
		    			ois.close();
		    		}
		    		catch(Exception ignored)
		    		{
		    		}
		    		e.printStackTrace();
		    	}
		    }
		}
		return null;
	}

	/**
	 * Accepts a JVM class name if, after any array brackets are stripped, it is a primitive array,
	 * a class directly in java.lang, or a class under syteto., java.util., java.math., java.net.
	 * or java.security.cert.
	 */
	private static boolean isCheckUrlResultClass(String name)
	{
		int i=0;

		// Counts the leading '[' characters, one per array dimension.
		while(i<name.length() && name.charAt(i)=='[')
		{
			i++;
		}
		if(i>0)
		{
			// Any single character after the brackets is treated as a primitive element type and
			// accepted: "[I" has i=1 and length 2, and "[[D" has i=2 and length 3.
			if(name.length()==i+1)
			{
				return true;
			}
			// Object arrays must have the form "[Lname;". Cutting off the wrapper sends the
			// element class through the same package test as a plain class: "[Ljava.lang.String;"
			// becomes "java.lang.String".
			if(name.charAt(i)!='L' || !name.endsWith(";"))
			{
				return false;
			}
			name=name.substring(i+1,name.length()-1);
		}
		// Only direct members of java.lang pass. For "java.lang.reflect.Method" the search from
		// index 10 finds a dot at 17, so it is rejected, while "java.lang.String" has none and is
		// accepted.
		if(name.startsWith("java.lang."))
		{
			return name.indexOf('.',"java.lang.".length())<0;
		}
		// These are plain prefix tests, so subpackages such as java.util.concurrent also pass.
		return name.startsWith("syteto.")
			|| name.startsWith("java.util.")
			|| name.startsWith("java.math.")
			|| name.startsWith("java.net.")
			|| name.startsWith("java.security.cert.");
	}

	/**
	 * Sends the path and the ignore flag; the reply is read as a string array by ObjectTransfer.
	 */
	static String[] getDirectoryFileList(DataOutputStream os,DataInputStream is,String sPath,boolean boIgnoreSystemDirectories) throws IOException
	{
		os.writeInt(CMD_GET_DIRECTORY_FILE_LIST);
		ObjectTransfer.writeObjectString(os,sPath);
		os.writeBoolean(boIgnoreSystemDirectories);
		os.flush();
		return ObjectTransfer.readObjectStringArray(is);
	}

	static boolean fileExists(DataOutputStream os,DataInputStream is,String sPath) throws IOException
	{
		os.writeInt(CMD_FILE_EXISTS);
		ObjectTransfer.writeObjectString(os,sPath);
		os.flush();
		return is.readBoolean();
	}

	static boolean createDirectory(DataOutputStream os,DataInputStream is,String sPath) throws IOException
	{
		os.writeInt(CMD_CREATE_DIRECTORY);
		ObjectTransfer.writeObjectString(os,sPath);
		os.flush();
		return is.readBoolean();
	}

	static boolean deleteFile(DataOutputStream os,DataInputStream is,String sPath) throws IOException
	{
		os.writeInt(CMD_DELETE_FILE);
		ObjectTransfer.writeObjectString(os,sPath);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * The separator is returned as a string, not a char.
	 */
	static String getOsFilePathSeparator(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_OS_FILE_PATH_SEPARATOR);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}

	/**
	 * Writes the file name before the content bytes; a single boolean reports the outcome.
	 */
	static boolean uploadFile(DataOutputStream os,DataInputStream is,String sFileName,byte fileData[]) throws IOException
	{
		os.writeInt(CMD_UPLOAD_FILE);
		ObjectTransfer.writeObjectString(os,sFileName);
		ObjectTransfer.writeObjectByteArray(os,fileData);
		os.flush();
		return is.readBoolean();
	}

	/**
	 * Only the name is sent; the whole file comes back as one byte array.
	 */
	static byte[] downloadFile(DataOutputStream os,DataInputStream is,String sFileName) throws IOException
	{
		os.writeInt(CMD_DOWNLOAD_FILE);
		ObjectTransfer.writeObjectString(os,sFileName);
		os.flush();
		return ObjectTransfer.readObjectByteArray(is);
	}

	/**
	 * Bare command code; the reply is one string.
	 */
	static String getOsTypeName(DataOutputStream os,DataInputStream is) throws IOException
	{
		os.writeInt(CMD_GET_OS_TYPE_NAME);
		os.flush();
		return ObjectTransfer.readObjectString(is);
	}


}
