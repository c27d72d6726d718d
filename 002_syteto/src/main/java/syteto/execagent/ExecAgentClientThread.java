package syteto.execagent;

import syteto.alert.AlertDispatcher;
import syteto.collector.CollectorConnectDataItem;
import syteto.collector.CollectorHttpCall;
import syteto.execagent.checkurl.CheckUrlResult;
import syteto.execagent.checkurl.CheckUrlThread;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericDevice;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * This class represents a single Exec Agent client connection thread.
 */ 
public class ExecAgentClientThread extends Thread 
{
	private static final String    tXzeroJob = "JOB0000000";
	private static Integer         counterLock = new Integer(1);
	private static volatile int    loadTestRemotePortCounter = ProxySnifferSettings.execAgentLoadTestStartRange;
	
	private Socket clientSocket = null;
	
	public ExecAgentClientThread()
	{
	}
	
	public ExecAgentClientThread(Socket clientSocket)
	{
		this.clientSocket = clientSocket;
	}
	
	public void run()
	{
		DataOutputStream output = null;
		DataInputStream input = null;
		
		try
		{	input = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream())); 
			output = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
			String base64EncodedUserNameAndpasswordFromClient = null;
			
			//
			// step 1: check if client passed username / password ...
			//
			
			boolean authPresent = input.readBoolean();
			if ( authPresent )
				base64EncodedUserNameAndpasswordFromClient = input.readUTF();
			if ((ExecAgent.getExecAgentAuthUsername() != null) && (ExecAgent.getExecAgentAuthPassword() != null))
			{	if ( ExecAgent.getExecAgentAuthUsername().length()>0 )
				{	boolean authorized = false;
					
					if ( base64EncodedUserNameAndpasswordFromClient == null )
					{	throw new RuntimeException("*** security: unauthorized access from " 
									 			   + clientSocket.getInetAddress().getHostAddress()
									 			   + " denied. no username/password received ***");
					}
					else
					{	Base64Decoder base64Decode = new Base64Decoder(base64EncodedUserNameAndpasswordFromClient);
						String usernameFromClient = "";
						String passwordFromClient = "";
						
						StringTokenizer st = new StringTokenizer(base64Decode.processString(),":");
						usernameFromClient = st.nextToken();
						if ( st.hasMoreTokens() )
							passwordFromClient = st.nextToken();
						
						if ( ExecAgent.getExecAgentAuthUsername().compareTo(usernameFromClient) == 0
							 &&
							 ExecAgent.getExecAgentAuthPassword().compareTo(passwordFromClient)==0 ) 
						{	authorized = true;
						}
						
						if ( authorized == false )
						{	throw new RuntimeException("*** security: unauthorized access from " 
					 			    				   + clientSocket.getInetAddress().getHostAddress()
					 			    				   + " denied. wrong username/password received ***");
						}
					}
				}
			}
			
			//
			// step 2: execute function
			//
			
			execute(input,output,clientSocket.getInetAddress().getHostAddress());
			
			output.flush();
			
		}
		catch (Exception ex)
		{	try
			{	System.out.println("*** Error in ExecAgentClientThread.run() : Remote IP = " + clientSocket.getInetAddress().getHostAddress() + " ***");
			}
			catch (Exception ex2)
			{
			}
			
			ex.printStackTrace();
		}
		finally
		{	if ( output != null )
			{	try
				{	output.close();
				}
				catch (Exception ex) {}
			}
			
			if ( input != null )
			{	try
				{	input.close();
				}
				catch (Exception ex) {}
			}
			
			if ( clientSocket != null )
			{	try
				{	clientSocket.close();
				}
				catch (Exception ex) {}
			}
		}
	}

	/**
	 * Command interpreter code of Proxy Sniffer Exec Agent.
	 */
	public void execute(DataInputStream input, DataOutputStream output, String remoteIPAddess) throws IOException
	{	ExecAgentTicket exchargedTicket = null;
		
		boolean ticketPresent = input.readBoolean();
		if ( ticketPresent )
		{	exchargedTicket = new ExecAgentTicket();
			exchargedTicket.readObject(input, false);
			
			if ( ExecAgent.ticketManager.getLocalTicketType() != 4 )
			{	Stdout.log("*** client request with service ticket not accepted (remote ip = " + remoteIPAddess + ") ***");
				return;
			}
			
			if ( exchargedTicket.getTicketServiceProvider().compareTo(ExecAgent.ticketManager.getLocalTicket().getTicketServiceProvider()) != 0 )
			{	Stdout.log("*** client request with foreign service ticket not accepted (" + exchargedTicket.getTicketServiceProvider() + ", ticket id = " + exchargedTicket.getTicketNumber() + ") ***");
				return;
			}

			if ( ExecAgentTicketLoader.ticketProductVersionValid(exchargedTicket) == false )
			{	Stdout.log("*** client request with service ticket not accepted - old product version " + exchargedTicket.getMaxMajorPrxVersion() + "." + exchargedTicket.getMaxMinorPrxVersion() + " in ticket data "
				           +  "(ticket id = " + exchargedTicket.getTicketNumber() + ") ***");
				return;
			}
			
			if ( ExecAgentTicketLoader.ticketStartDateValidExtraDays(exchargedTicket) == false )
			{	Stdout.log("*** client request with service ticket not accepted - ticket not valid before " + exchargedTicket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[exchargedTicket.getTicketStartMonth()] + " " + exchargedTicket.getTicketStartYear() + " "
				           +  "(ticket id = " + exchargedTicket.getTicketNumber() + ") ***");
				return;
			}
			
			if ( ExecAgentTicketLoader.ticketEndDateValidExtraDays(exchargedTicket) == false )
			{	Stdout.log("*** client request with service ticket not accepted - ticket not valid after " + exchargedTicket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[exchargedTicket.getTicketEndMonth()] + " " + exchargedTicket.getTicketEndYear() + " "
				           +  "(ticket id = " + exchargedTicket.getTicketNumber() + ") ***");
				return;
			}
			
			if ( exchargedTicket.getExecAgentPort()!=-1 && exchargedTicket.getExecAgentPort()!=ExecAgent.getDispatcherPort() )
			{	Stdout.log("*** client request with service ticket not accepted - ticket not valid for exec agent port " + ExecAgent.getDispatcherPort() + " "
				           +  "(ticket id = " + exchargedTicket.getTicketNumber() + ", ticket port = " + exchargedTicket.getExecAgentPort() + ") ***");
				return;
			}
			
			if ( exchargedTicket.getExecAgentIpOrHost().length() > 0 )
			{	InetAddress  localAddress = InetAddress.getLocalHost();
				String       ipAddress = localAddress.getHostAddress();
				String       hostName  = localAddress.getHostName();
				
				if ( 	exchargedTicket.getExecAgentIpOrHost().equalsIgnoreCase(ipAddress) == false
						&& 
						exchargedTicket.getExecAgentIpOrHost().compareTo(hostName)!=0
				   )
				{	Stdout.log("*** client request with service ticket not accepted - ticket not valid for exec agent host '" + hostName + "' or " + ipAddress + "  + "
							   +  "(ticket id = " + exchargedTicket.getTicketNumber() + ", ticket host = " + exchargedTicket.getExecAgentIpOrHost() + ") ***");
					return;
				}
			}
			
			if ( exchargedTicket.getExecAgentClusterName().compareTo(ExecAgent.ticketManager.getLocalTicket().getExecAgentClusterName()) != 0 )
			{	Stdout.log("*** client request with service ticket not accepted - ticket not valid for exec agent cluster '" + ExecAgent.ticketManager.getLocalTicket().getExecAgentClusterName() + "', "
						   +  "(ticket id = " + exchargedTicket.getTicketNumber() + ", ticket cluster name = '" + exchargedTicket.getExecAgentClusterName() + "') ***");
				return;
			}
		}
		else
		{	if ( ExecAgent.ticketManager.getLocalTicketType() == 4 )
			{	Stdout.log("*** client request without service ticket not accepted (remote ip = " + remoteIPAddess + ") ***");
				return;
			}
		}
		int commandId = input.readInt();
		
		if ( ExecAgent.logClientCommands )
			Stdout.log("client command from IP " + remoteIPAddess + ", commad type = " + commandId);
		
		switch ( commandId )
		{	case 0 :
				{	ObjectTransfer.writeObjectString(output,System.getProperty("os.name") + " " + System.getProperty("os.version") + 
										                    " / Java " + System.getProperty("java.version") + " / " +
										                    "Proxy Sniffer " + "V4.6-Z");
					break;
				}
				
			case -5 :
				{	ObjectTransfer.writeObjectString(output, "V4.6-Z");
					break;
				}
				
			case -4 :
				{	ObjectTransfer.writeObjectString(output, ExecAgentKeyPair.getPublicKey());
					break;
				}
				
			case 1 :
				{	int      ticketId = -1;
					if ( exchargedTicket != null )
					{	ticketId = exchargedTicket.getTicketNumber();
						ExecAgent.ticketHousekeepingTable.addTicket(exchargedTicket,true);
					}
					int      jobId = processJobRequest(input, output, ticketId, remoteIPAddess);
					
					Stdout.log("job " + jobId + " ready to run");
					break;
				}
			
			case 4 :
				{	int      jobId = input.readInt();
					int      jobStatus = getJobStatus(jobId);
					
					output.writeInt(jobStatus);
					break;
				}
			
			case 5 :
				{	int      jobId = input.readInt();
					ExecAgentJobFileItem[] jobFileListing = ExecAgentJobThread.getJobDirectoryLookup(jobId);
					
					output.writeInt(jobFileListing.length);
					for ( int i=0; i < jobFileListing.length; i++ )
						jobFileListing[i].writeObject(output);
					
					break;
				}
			
			case 6 :
				{	int     jobId = input.readInt();
					String  jobFileName = ObjectTransfer.readObjectString(input);
					byte[] fileData = ExecAgentJobThread.acquireJobFile(jobId, jobFileName);
					
					ObjectTransfer.writeObjectByteArray(output, fileData);
					
					break;
				}
			
			case 7 :
				{	int     jobId = input.readInt();
					boolean getAllTraceData = input.readBoolean();
					try
					{	ExecAgentPerformanceData perfData = ExecAgentJob.getJobPerformanceSnapshot(jobId, getAllTraceData);
						if ( perfData == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							perfData.writeObject(output);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 8 :
				{	int     jobId = input.readInt();
					boolean jobOK;
					Stdout.log("abort job " + jobId);
					try
					{	jobOK = ExecAgentJob.abortRunningJob(jobId);
						output.writeBoolean(jobOK);
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 9 :
				{	int     jobId = input.readInt();
					int     batchSetPart = input.readInt();
					boolean jobOK;
					
					try
					{	jobOK = ExecAgentJob.increaseErrorSnapshotMemory(jobId,batchSetPart);
						output.writeBoolean(jobOK);
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 10 :
				{	ExecAgentJobFileItem[] jobFileListing = getWorkingDirectoryLookup(exchargedTicket);
					
					output.writeInt(jobFileListing.length);
					for ( int i=0; i < jobFileListing.length; i++ )
						jobFileListing[i].writeObject(output);
					
					break;
				}
			
			case 11 :
				{	int     jobId = input.readInt();
					try
					{	ExecAgentJob jobData;
						jobData = ExecAgentJob.readJobDataFromDisk(jobId);
						
						output.writeBoolean(true);
						jobData.writeObject(output);
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 12 :
				{	int     jobId = input.readInt();
					boolean deleteOK = ExecAgentJob.deleteJob(jobId);
					output.writeBoolean(deleteOK);
					break;
				}
			
			case 13 :
				{	int     dataSetLenth = input.readInt();
					int     i;
					
					for ( i=0; i < dataSetLenth; i++ )
					{	int     jobId = input.readInt();
						ExecAgentJob.deleteJob(jobId);
						
						output.writeBoolean(true);
					}
					break;
				}
			
			case 14 :
				{	int     jobId = input.readInt();
					boolean getExecTime = input.readBoolean();
					boolean getThreadInfo = input.readBoolean();
					boolean getFailureInfo = input.readBoolean();
					boolean getResponseCodes = input.readBoolean();
					try
					{	PerformanceDataRecord[] perfData = ExecAgentJob.getJobPerformanceDataRecords(jobId, getExecTime, getThreadInfo, getFailureInfo, getResponseCodes);
						if ( perfData == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							output.writeInt(perfData.length);
							for ( int i=0; i < perfData.length; i++ )
								perfData[i].writeObject(output,getExecTime, getThreadInfo, getFailureInfo, getResponseCodes);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 15 :
				{	int     jobId = input.readInt();
					try
					{	int[] userSteps = ExecAgentJob.getUserThreadStepSnapshot(jobId);
						if ( userSteps == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							output.writeInt(userSteps.length);
							int i;
							for ( i=0; i < userSteps.length; i++ )
								output.writeInt(userSteps[i]);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 16 :
				{	int     jobId = input.readInt();
					int     fromIdx = input.readInt();
					int     toIdx = input.readInt();
					boolean getExecTime = input.readBoolean();
					boolean getThreadInfo = input.readBoolean();
					boolean getFailureInfo = input.readBoolean();
					boolean getResponseCodes = input.readBoolean();
					
					try
					{	PerformanceDataRecord[] perfData = ExecAgentJob.getSelectedDataRecords(jobId,fromIdx, toIdx,getExecTime, getThreadInfo, getFailureInfo, getResponseCodes);
						if ( perfData == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							for ( int i=fromIdx; i <= toIdx; i++ )
							{	perfData[i-fromIdx].writeObject(output,getExecTime, getThreadInfo, getFailureInfo, getResponseCodes);
							}
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 17 :
				{	int     jobId = input.readInt();
					int     dataSetIndex = input.readInt();
					try
					{	String pageInfo = ExecAgentJob.getPageInfoTextOfUrl(jobId,dataSetIndex);
						if ( pageInfo == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							ObjectTransfer.writeObjectString(output, pageInfo);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 18 :
				{	int     jobId = input.readInt();
					int     from = input.readInt();
					int     to = input.readInt();
					boolean dataRecordIndexList = input.readBoolean();
					boolean eventList = input.readBoolean();
					try
					{	ExecAgentFailureInfoList failureInfoList = ExecAgentJob.getFailureInfoList(jobId, from, to, dataRecordIndexList, eventList);
						if ( failureInfoList == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							failureInfoList.writeObject(output);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 19 :
				{	int     jobId = input.readInt();
					int     dataRecordIndex = input.readInt();
					int     info = input.readInt();
					try
					{	ExecAgentFailureInfoListEntry failureInfoEntry = ExecAgentJob.getFailureInfo(jobId, dataRecordIndex, info);
						if ( failureInfoEntry == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							failureInfoEntry.writeObject(output);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 20 :
				{	CollectorConnectDataItem  collectorConnect = new CollectorConnectDataItem();
					collectorConnect.readObject(input);

					String dataRequest = ObjectTransfer.readObjectString(input);
					execDataCollectorCall(collectorConnect, dataRequest);
					ObjectTransfer.writeObjectByteArray(output, execDataCollectorCall(collectorConnect, dataRequest).getBytes());
					break;
				}
			
			case 21 :
				{	int     jobId = input.readInt();
					long    timeStamp = input.readLong();
					String  comment = ObjectTransfer.readObjectString(input);
					try
					{	boolean handleOK = ExecAgentJob.addRealTimeComment(jobId, timeStamp, comment);
						output.writeBoolean(handleOK);
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 30 :
				{	ObjectTransfer.writeObjectString(output, System.getProperty("user.dir"));
					break;
				}
			
			case 31 :
				{	ObjectTransfer.writeObjectString(output, ExecAgent.getWorkingDirectory());
					break;
				}
			
			case 40 :
				{	AlertConfig config = readExecAgentAlertConfig();
					if ( config != null )
					{	try
						{	byte[] xmlFileData = config.writeToXmlByteArray();
							output.writeBoolean(true);
							ObjectTransfer.writeObjectByteArray(output,xmlFileData);
						}
						catch (Exception ex)
						{	ex.printStackTrace();
							output.writeBoolean(false);
						}
					}
					else
						output.writeBoolean(false);
					break;
				}
			
			case 41 :
				{	byte[] xmlFileData = ObjectTransfer.readObjectByteArray(input);
					try
					{	AlertConfig config = AlertConfig.readFromXmlByteArray(xmlFileData);
						boolean fileWriteOK = writeExecAgentAlertConfig(config);
						output.writeBoolean(fileWriteOK);
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 42 :
				{	File file = new File("AlertConfig.xml");
					if ( file.exists() == false )
					{	output.writeInt(1);
						break;
					}
					try
					{	if ( file.delete() )
							output.writeInt(0);
						else
							output.writeInt(2);
					}
					catch (Exception ex)
					{	output.writeInt(2);
					}
					break;
				}
			
			case 43 :
				{	try
					{	byte[] xmlFileData = ObjectTransfer.readObjectByteArray(input);
						AlertConfig testConfig = AlertConfig.readFromXmlByteArray(xmlFileData);
						String deviceName = ObjectTransfer.readObjectString(input);
						AlertGenericNotificationInstance instanceContent = new AlertGenericNotificationInstance();
						instanceContent.readObject(input);
						
						AlertConfigGenericDevice device = testConfig.getNotificationDevices().getAlertDevice(deviceName);
						if ( device == null )
						{	output.writeBoolean(false);
							break;
						}
						if ( device.deviceIsReady() == false )
						{	output.writeBoolean(false);
							break;
						}
						instanceContent.setCreationTimeStamp(System.currentTimeMillis());
						instanceContent.setMessageHeadline(Lib.replaceTextPattern(instanceContent.getMessageHeadline(), "{$timestamp}", ZoneTime.dateToShortString(new Date(instanceContent.getCreationTimeStamp()),false) + " " + ZoneTime.getDefaultTimeZone(), 0));
						if ( instanceContent.getMessageTextHTML() != null )	// a headline-only message (SMS) has no HTML text
							instanceContent.setMessageTextHTML(Lib.replaceTextPattern(instanceContent.getMessageTextHTML(), "{$timestamp}", "<b>" + Lib.toHtmlText(ZoneTime.dateToShortString(new Date(instanceContent.getCreationTimeStamp()),false)) + "</b> " + ZoneTime.getDefaultTimeZone(), 0));
						AlertConfigGenericDeviceTransmissionTranscript transcript = device.sendNotification(testConfig, instanceContent);
						if ( transcript != null )
						{	output.writeBoolean(true);
							transcript.writeObject(output);
						}
						else
							output.writeBoolean(false);
					}
					catch (Exception ex)
					{	Stdout.log(ex);
						output.writeBoolean(false);
					}
					break;
				}
			
			case 2 :
				{	String licenseKey = ExecAgentKeyPair.decryptString(ObjectTransfer.readObjectByteArray(input));
					int    jobId = input.readInt();
					
					// if no alert config is stored for the job use the previously stored Exec Agent alert config
					AlertDispatcher alertDispatcher = new AlertDispatcher(ExecAgentJob.readJobAlertConfig(jobId));
					if ( alertDispatcher.getAlertConfig() == null )
						alertDispatcher = new AlertDispatcher(readExecAgentAlertConfig());
					
					if ( exchargedTicket != null )
					{	String decryptedTicketSignature = "";
						int    encryptedTicketSignatureParts = input.readInt();
						for ( int i=0; i < encryptedTicketSignatureParts; i++ )
						{	byte[] encryptedPart = ObjectTransfer.readObjectByteArray(input);
							String decryptedPart = ExecAgentKeyPair.decryptString(encryptedPart);
							decryptedTicketSignature = decryptedTicketSignature + decryptedPart;
						}
						exchargedTicket.setTicketSignature(decryptedTicketSignature);
						try
						{	if ( exchargedTicket.signatureValid("rO0ABXNyAB5pYWlrLnNlY3VyaXR5LnJzYS5SU0FQdWJsaWNLZXnoVpMTgk1e3wIAAkwAAWJ0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7TAABY3EAfgABeHIAF2lhaWsueDUwOS5QdWJsaWNLZXlJbmZv9oGz.bXj7u0DAAJMAAFhdAAQTGlhaWsvYXNuMS9BU04xO0wAFHB1YmxpY19rZXlfYWxnb3JpdGhtdAAiTGlhaWsvYXNuMS9zdHJ1Y3R1cmVzL0FsZ29yaXRobUlEO3hwd6IwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAONWi4cuXfKAS3yZEUP9RI0mEiEVTj56sMvcCX9E0BcQAxqdYLts8S361QD4ZpTx4vfb84t4ifjhUTFSd79ZzkTpKfPvPnIQBktggSJJvQGeDYe57oCUjYd4J4EZRxw.0lLkgpSUojb3iJaSJ8qpXoXQP$g29nFUzgUG9N5Ni8dlAgMBAAF4c3IAFGphdmEubWF0aC5CaWdJbnRlZ2VyjPyfH6k7$x0DAAZJAAhiaXRDb3VudEkACWJpdExlbmd0aEkAE2ZpcnN0Tm9uemVyb0J5dGVOdW1JAAxsb3dlc3RTZXRCaXRJAAZzaWdudW1bAAltYWduaXR1ZGV0AAJbQnhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP...............v....4AAAABdXIAAltCrPMX$AYIVOACAAB4cAAAAAMBAAF4c3EAfgAG...............$.....gAAAAF1cQB$AAoAAACA41aLhy5d8oBLfJkRQ.1EjSYSIRVOPnqwy9wJf0TQFxADGp1gu2zxLfrVAPhmlPHi99vzi3iJ$OFRMVJ3v1nOROkp8$8$chAGS2CBIkm9AZ4Nh7nugJSNh3gngRlHHD.SUuSClJSiNveIlpInyqlehdA.6Db2cVTOBQb03k2Lx2V4") == false )
							{	new ExecAgentStartJobResult(new String[0], 2, "invalid signature in service provider license ticket").writeObject(output);
								break;
							}
						}
						catch (Exception signatureException)
						{	new ExecAgentStartJobResult(new String[0], 2, "unable to verify signature in service provider license ticket").writeObject(output);
							break;
						}
					}
					Key licenseKeyObject = new Key(licenseKey);
					if ( (   	licenseKeyObject.isOnlyDemo() == true
								||
								licenseKeyObject.isSslEnabled() == false
						 )	
						 &&
						 ExecAgent.ticketManager.getLocalTicketType() != -1 
						 &&
						 ExecAgent.ticketManager.getLocalTicket().hasTicketFlag(2) == false
					   )
					{	new ExecAgentStartJobResult(new String[0], 2, "Free Edition not supported by this Load Generator - Professional GUI License required").writeObject(output);
						break;
					}
					
					synchronized ( ExecAgentClientThread.lastJobStartLock )
					{	boolean sleepRequired = false;
						
						if ( ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers() != -1 )
							sleepRequired = true;
						else if ( exchargedTicket != null && exchargedTicket.getMaxUsers() != -1 )
							sleepRequired = true;
						
						if ( sleepRequired && (System.currentTimeMillis()-ExecAgentClientThread.lastJobStartTime) < 3000 )	// prevent job starts in less than 3 seconds if the virtual users are limited
						{	try
							{	Thread.currentThread().sleep(3000);
							}
							catch (InterruptedException ex)
							{
							}
						}
						
						ExecAgentClientThread.lastJobStartTime = System.currentTimeMillis();
					}
					
					ExecAgentClientThreadStartJobResult threadStartResult = processJobStart(jobId,exchargedTicket,alertDispatcher);
					threadStartResult.getExecAgentStartJobResult().writeObject(output);
					break;
				}
			
			case 3 :
				{	ObjectTransfer.writeObjectString(output, ExecAgentJob.getJobDirectory(input.readInt()).getPath());
					break;
				}
			
			case 101 :
				{	int    jobId = input.readInt();
					String sessionName = ObjectTransfer.readObjectString(input);
					output.writeBoolean(ExecAgentJob.writeDynaTraceSessionName(jobId, sessionName));
					break;
				}
			
			case 102 :
				{	String licenseKey = ExecAgentKeyPair.decryptString(ObjectTransfer.readObjectByteArray(input));
					int    jobId = input.readInt();
					long   startTimeMillis = input.readLong();
					
					String decryptedTicketSignature = null;
					if ( exchargedTicket != null )
					{	decryptedTicketSignature = "";
						int encryptedTicketSignatureParts = input.readInt();
						for ( int i=0; i < encryptedTicketSignatureParts; i++ )
						{	byte[] encryptedPart = ObjectTransfer.readObjectByteArray(input);
							String decryptedPart = ExecAgentKeyPair.decryptString(encryptedPart);
							decryptedTicketSignature = decryptedTicketSignature + decryptedPart;
						}
					}
					
					if ( getJobStatus(jobId) == -2 )
						output.writeBoolean(processSetScheduleTime(remoteIPAddess, licenseKey, jobId, startTimeMillis, exchargedTicket, decryptedTicketSignature));
					else
						output.writeBoolean(false);
					
					break;
				}
			
			case 107 :
				{	int     jobId = input.readInt();
					try
					{	PerformanceDataSnapshot[] dataSets = ExecAgentJob.getJobPerformanceDataSnapshots(jobId);
						if ( dataSets == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							output.writeInt(dataSets.length);
							for ( int i=0; i < dataSets.length; i++ )
								dataSets[i].writeObject(output);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
			
			case 109 :
				{	int     jobId = input.readInt();
					int     set1Length = input.readInt();
					Vector quantaSet1 = new Vector(set1Length);
					int i;
					for ( i=0; i < set1Length; i++ )
					{	int timeQuantaSetValue = input.readInt();
						quantaSet1.addElement(new Integer(timeQuantaSetValue));
					}
					int warningQuantaMillis = input.readInt();
					int criticalQuantaMillis = input.readInt();
					int totalEntriesBufferSize = input.readInt();
					
					try
					{	ExecAgentResponseTimeQuantaSet set = ExecAgentJob.getResponseTimeQuantaSet(jobId,quantaSet1,warningQuantaMillis,criticalQuantaMillis,totalEntriesBufferSize);
						if ( set == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							set.writeObject(output);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}

			case -9 :
				{	if ( exchargedTicket == null || ExecAgent.maxTrafficTable == null )
						output.writeFloat(-1.0f);
					else
						output.writeFloat(ExecAgent.maxTrafficTable.getTrafficMb(exchargedTicket.getTicketNumber()));

					break;
				}

			case 118 :
				{	int        jobId = input.readInt();
					int        dataIndexFrom = input.readInt();
					int        dataIndexTo = input.readInt();
					int        failureType = input.readInt();
					boolean    dataRecordIndexList = input.readBoolean();
					boolean    eventList = input.readBoolean();
					
					try
					{	ExecAgentFailureInfoList failureInfoList = ExecAgentJob.getFailureInfoListDataRecordRange(jobId, dataIndexFrom, dataIndexTo, failureType, dataRecordIndexList, eventList);
						if ( failureInfoList == null )
							output.writeBoolean(false);
						else
						{	output.writeBoolean(true);
							failureInfoList.writeObject(output);
						}
					}
					catch (Exception ex)
					{	ex.printStackTrace();
						output.writeBoolean(false);
					}
					break;
				}
				
			case -8 :
				{	ObjectTransfer.writeObjectString(output, ProxySnifferSettings.getTimeZone());
					break;
				}
				
			case -7 :
				{	ObjectTransfer.writeObjectByteArray(output, ExecAgent.serviceProviderLogo);
					break;
				}
				
			case -3 :
				{	output.writeLong(System.currentTimeMillis());
					break;
				}
				
			case -2 :
				{	ExecAgentMeasureSystemPower speedCheck = new ExecAgentMeasureSystemPower();
					speedCheck.execute();
					output.writeFloat(speedCheck.getSpeedFactor());
					break;
				}
				
			case -6 :		// get current running virtual exec agent users and max. allowed users
				{	int      totalRunningUsers = -1;
					if ( ExecAgent.ticketWatchdog.isAlive() )
					{	if ( exchargedTicket == null )
							totalRunningUsers = ExecAgentTicketWatchdog.getTotalRunningUsers();
						else
							totalRunningUsers = ExecAgentTicketWatchdog.getTotalRunningUsers(exchargedTicket.getTicketNumber());
					}
					
					int    maxConcurrentUsers;
					int    maxTestDurationMinutes;

					maxTestDurationMinutes = -1;
					if ( exchargedTicket == null )
					{	maxConcurrentUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
						
						maxTestDurationMinutes = ExecAgent.ticketManager.getMaxLoadTestDuration(null);
					}
					else
					{	maxConcurrentUsers = exchargedTicket.getMaxUsers();
						
						maxTestDurationMinutes = ExecAgent.ticketManager.getMaxLoadTestDuration(exchargedTicket);
					}
					new ExecAgentCmdVirtualUserInfoResult(totalRunningUsers, maxConcurrentUsers, maxTestDurationMinutes).writeObject(output);
					break;
				}
				
			case -15 :			// sets user name and password on exec agent
				{	String username = ObjectTransfer.readObjectString(input);
					String password = ObjectTransfer.readObjectString(input);
					
					if ( ExecAgent.ticketManager.getLocalTicketType() == 4 )
					{	Stdout.log("*** error: command \"set authorization\" not accepted in service provider mode ***");
						output.writeBoolean(false);
						break;
					}
					
					output.writeBoolean(setAuthorization(username,password,remoteIPAddess));
					break;
				}
				
			case -16 :			// return exec agent username and password state
				{	output.writeBoolean(ExecAgent.hasAuthorization());
					break;
				}
				
			case -14 :			// returns the uploaded standard ticket, not a service ticket!
				{	ExecAgentTicket uploadedTicket = ExecAgent.ticketManager.getLocalTicket();
					if ( uploadedTicket != null && uploadedTicket.getTicketType() == 1 )
					{	output.writeBoolean(true);
						uploadedTicket.writeObject(output,false);
						break;
					}
					
					output.writeBoolean(false);
					break;
				}
				
			case -13 :			// upload of standard ticket
				{	int encryptedStdardTicketChunks = input.readInt();
					
					String standardTicketBase64String = "";
					int i;
					for ( i=0; i < encryptedStdardTicketChunks; i++ )
					{	byte[] encryptedTicketChunk = ObjectTransfer.readObjectByteArray(input);
						String ticketChunkUTF8String = ExecAgentKeyPair.decryptString(encryptedTicketChunk);
						standardTicketBase64String = standardTicketBase64String + ticketChunkUTF8String;
					}
					
					ExecAgentTicket uploadedTicket = new ExecAgentTicket();
					uploadedTicket.readFromB64String(standardTicketBase64String);
			
					boolean ticketSignatureOK = false;
					try
					{	ticketSignatureOK = uploadedTicket.signatureValid("rO0ABXNyAB5pYWlrLnNlY3VyaXR5LnJzYS5SU0FQdWJsaWNLZXnoVpMTgk1e3wIAAkwAAWJ0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7TAABY3EAfgABeHIAF2lhaWsueDUwOS5QdWJsaWNLZXlJbmZv9oGz.bXj7u0DAAJMAAFhdAAQTGlhaWsvYXNuMS9BU04xO0wAFHB1YmxpY19rZXlfYWxnb3JpdGhtdAAiTGlhaWsvYXNuMS9zdHJ1Y3R1cmVzL0FsZ29yaXRobUlEO3hwd6IwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAONWi4cuXfKAS3yZEUP9RI0mEiEVTj56sMvcCX9E0BcQAxqdYLts8S361QD4ZpTx4vfb84t4ifjhUTFSd79ZzkTpKfPvPnIQBktggSJJvQGeDYe57oCUjYd4J4EZRxw.0lLkgpSUojb3iJaSJ8qpXoXQP$g29nFUzgUG9N5Ni8dlAgMBAAF4c3IAFGphdmEubWF0aC5CaWdJbnRlZ2VyjPyfH6k7$x0DAAZJAAhiaXRDb3VudEkACWJpdExlbmd0aEkAE2ZpcnN0Tm9uemVyb0J5dGVOdW1JAAxsb3dlc3RTZXRCaXRJAAZzaWdudW1bAAltYWduaXR1ZGV0AAJbQnhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP...............v....4AAAABdXIAAltCrPMX$AYIVOACAAB4cAAAAAMBAAF4c3EAfgAG...............$.....gAAAAF1cQB$AAoAAACA41aLhy5d8oBLfJkRQ.1EjSYSIRVOPnqwy9wJf0TQFxADGp1gu2zxLfrVAPhmlPHi99vzi3iJ$OFRMVJ3v1nOROkp8$8$chAGS2CBIkm9AZ4Nh7nugJSNh3gngRlHHD.SUuSClJSiNveIlpInyqlehdA.6Db2cVTOBQb03k2Lx2V4");
					}
					catch (Exception ex)
					{	
					}
					
					if ( ticketSignatureOK == false )
					{	ExecAgentCmdLogResult result = new ExecAgentCmdLogResult(false, "*** error: upload of standard ticket not accepted - signature not valid (remote ip = " + remoteIPAddess + ") ***");
						Stdout.log((String) result.getCmdLogVector().elementAt(0));
						result.writeObject(output);
						break;
					}
					
					if ( ExecAgent.ticketManager.getLocalTicketType() == 4 )
					{	ExecAgentCmdLogResult result = new ExecAgentCmdLogResult(false, "*** error: upload of standard ticket not accepted in service provider mode (remote ip = " + remoteIPAddess + ") ***");
						Stdout.log((String) result.getCmdLogVector().elementAt(0));
						result.writeObject(output);
						break;
					}
					
					if ( uploadedTicket.getTicketType() != 1 )
					{	ExecAgentCmdLogResult result = new ExecAgentCmdLogResult(false, "*** error: service provider tickets are not accepted by this exec agent (remote ip = " + remoteIPAddess + ") ***");
						Stdout.log((String) result.getCmdLogVector().elementAt(0));
						result.writeObject(output);
						break;
					}
					
					ExecAgentCmdLogResult result = checkAndApplyUploadedStandardTicket(uploadedTicket, remoteIPAddess);
					result.writeObject(output);
					
					break;
				}
				
			case -12 :		// write upload ticket to disk
				{	if ( ExecAgent.ticketManager.getLocalTicketLoader().getBackupFile() != null )
					{	ExecAgentCmdLogResult result = new ExecAgentCmdLogResult();
						result.addLog("*** error: a standard ticket was already uploaded ***");
						result.addLog("hint: first uninstall the (old) uploaded ticket before uploading and installing a new ticket");
						result.setCmdResultStatus(false);
						result.writeObject(output);
						break;
					}
					
					ExecAgentCmdLogResult result;
					synchronized (ExecAgent.ticketLoaderWatchdogThread.synchLock)
					{	result = ExecAgent.ticketManager.getLocalTicketLoader().writeTicketToFile();
						ExecAgent.ticketLoaderWatchdogThread.updateThreadToLastState();
					}
					
					for ( int i=0; i < result.getCmdLogVector().size(); i++ )
						Stdout.log((String) result.getCmdLogVector().elementAt(i));
					
					result.writeObject(output);
					break;
				}
			
			case -11 :	// check if an uploaded ticket exists
				{	output.writeBoolean ( ExecAgent.ticketManager.getLocalTicketLoader().getBackupFile() != null );
					break;
				}
				
			case -10 :		// uninstall of standard ticket
				{	ExecAgentCmdLogResult result = unistallUploadedStandardTicket(remoteIPAddess);
					result.writeObject(output);
					break;
				}
				
			case -62 :
				{	String programId = ObjectTransfer.readObjectString(input);
					output.writeBoolean(ExecAgent.standAloneUserTable.deregisterProgram(programId));
					break;
				}
				
			case -61 :		// register a new program or extend the registration time of a registered program
				{	String programId = ObjectTransfer.readObjectString(input);
					int    userCount = input.readInt();
					int    registrationTime = input.readInt();
					String registeredProgramId = null;
					if ( programId == null )
						registeredProgramId = ExecAgent.standAloneUserTable.registerNewProgram(userCount, registrationTime);
					else if ( ExecAgent.standAloneUserTable.extendRegistrationTime(programId, registrationTime) )
						registeredProgramId = programId;
					ObjectTransfer.writeObjectString(output, registeredProgramId);
					break;
				}
				
			case 1007 :
				{	String path = ObjectTransfer.readObjectString(input);
					try
					{	File fileHandle = new File(path);
						output.writeBoolean(fileHandle.exists());
					}
					catch (Exception ex)
					{	output.writeBoolean(false);
					}
					break;
				}
				
			case 1008 :
				{	String path = ObjectTransfer.readObjectString(input);
					if ( ExecAgent.allowRemoteOsCommands() == false )
					{	output.writeBoolean(false);
						break;
					}
					try
					{	File fileHandle = new File(path);
						boolean creationOK = fileHandle.mkdir();
						output.writeBoolean(creationOK);
					}
					catch (Exception ex)
					{	output.writeBoolean(false);
					}
					break;
				}
				
			case 1009 :
				{	String path = ObjectTransfer.readObjectString(input);
					if ( ExecAgent.allowRemoteOsCommands() == false )
					{	output.writeBoolean(false);
						break;
					}
					try
					{	File fileHandle = new File(path);
						boolean deletionOK = fileHandle.delete();
						output.writeBoolean(deletionOK);
					}
					catch (Exception ex)
					{	output.writeBoolean(false);
					}
					break;
				}
				
			case 1000 :
				{	ExecAgentOsCommandData cmdData = new ExecAgentOsCommandData();
					cmdData.readObject(input);
					
					if ( ExecAgent.allowRemoteOsCommands() == false )
					{	cmdData.writeObject(output);
						break;
					}
					
					ExecAgentOsCommand cmdThread = new ExecAgentOsCommand(cmdData);
					cmdThread.start();
					cmdThread.waitForResult();
					cmdThread.getResult().writeObject(output);
					
					break;
				}
				
			case 1002 :
				{	String  host = ObjectTransfer.readObjectString(input);
					int     port = input.readInt();
					int     timeOutMillis = input.readInt();
					
					CheckTcpPort portCheck = new CheckTcpPort(host, port, timeOutMillis);
					portCheck.start();
					portCheck.waitForResult();
					
					portCheck.getResult().writeObject(output);
					
					break;
				}

			case 1003 :
				{	String  host = ObjectTransfer.readObjectString(input);
					int     port = input.readInt();
					String  clientCertificateAlias = ObjectTransfer.readObjectString(input);
					int     timeOutMillis = input.readInt();
					
					CheckSslPort portCheck = new CheckSslPort(host, port, clientCertificateAlias, timeOutMillis);
					portCheck.start();
					portCheck.waitForResult();
					
					portCheck.getResult().writeObject(output);
					
					break;
				}
				
			case 1004 :
				{	String  dnsName = ObjectTransfer.readObjectString(input);
					int     timeOutMillis = input.readInt();
					
					TranslateDnsNameToAddress translator = new TranslateDnsNameToAddress(dnsName, timeOutMillis);
					translator.start();
					translator.waitForResult();
					
					ObjectTransfer.writeObjectString(output, translator.getResult());
					
					break;
				}
				
			case 1005 :
				{	String                 destinationUrl = ObjectTransfer.readObjectString(input);
					byte[]                 postDataToUrl = ObjectTransfer.readObjectByteArray(input);
					PKCS12ContainerItem    pkcsContainer = null;
					boolean                clientCertificateAvailable = input.readBoolean();
					if ( clientCertificateAvailable )
					{	pkcsContainer = new PKCS12ContainerItem();
						pkcsContainer.readObject(input);
					}
					Vector                 userAgentStringList = ObjectTransfer.readObjectStringVector(input);
					boolean                sendIeReducedUserAgent = input.readBoolean();
					
					CheckUrlThread checkUrl = new CheckUrlThread(destinationUrl, postDataToUrl, pkcsContainer, userAgentStringList, sendIeReducedUserAgent);
					if ( checkUrl.getInputParameter().getInputStatus() == 0 )
					{	checkUrl.start();
						
						try
						{	checkUrl.join(30*60*1000);		// wait max. 30 minutes
						}
						catch (InterruptedException ex)
						{
						}
					}
					
					output.writeInt(checkUrl.getInputParameter().getInputStatus());
					
					CheckUrlResult result = checkUrl.getResult();
					if ( result == null )
						result = new CheckUrlResult();
					
					ObjectTransfer.writeObjectByteArray(output, result.getResponseContent());
					
					ObjectOutputStream os = null;
					try
					{	os = new ObjectOutputStream(output);
						os.writeObject(result);
						os.close();
					}
					catch (Exception ex2)
					{	if ( os != null )
						{	try
							{	os.close();
							}
							catch (Exception ex3)
							{}
						}
					}
					break;
				}
				
			case 1006 :
				{	String baseDirectory = ObjectTransfer.readObjectString(input);
					boolean recursive = input.readBoolean();
					if ( ExecAgent.allowRemoteOsCommands() == false )
					{	ObjectTransfer.writeObjectStringArray(output, null);
						break;
					}
					GetDirectoryFileList directoryList = new GetDirectoryFileList(baseDirectory, recursive);
					ObjectTransfer.writeObjectStringArray(output, directoryList.getResult());
					break;
				}
			
			case 1010 :
				{	ObjectTransfer.writeObjectString(output,File.separator);
					break;
				}
			
			case 1011 :
				{	String path = ObjectTransfer.readObjectString(input);
					byte[] data = ObjectTransfer.readObjectByteArray(input);
					
					if ( ExecAgent.allowRemoteOsCommands() )
						output.writeBoolean(uploadFile(path, data));
					else
						output.writeBoolean(false);
					break;
				}
				
			case 1012 :
				{	String path = ObjectTransfer.readObjectString(input);
					
					if ( ExecAgent.allowRemoteOsCommands() )
						ObjectTransfer.writeObjectByteArray(output, downloadFile(path));
					else
						ObjectTransfer.writeObjectByteArray(output, null);
					break;
				}
				
			case 1013 :		// read exec agent OS name as string
				{	ObjectTransfer.writeObjectString(output, System.getProperty("os.name"));
					break;
				}
				
			default :
				{	Stdout.log("!!! ----------------------------------------------------------------------------------------------------");
					Stdout.log("!!! Error: invalid command type = " + commandId + " from " + remoteIPAddess + " received in Exec Agent  ");
					Stdout.log("!!! ----------------------------------------------------------------------------------------------------");
				}
		}

	}
	

	/**
	 * Processes the job request and saves the job configuration data reseceived.
	 */
	private int processJobRequest(DataInputStream input, DataOutputStream output, int ticketNumber, String remoteIPAddess) throws IOException
	{	ExecAgentJob newJob = new ExecAgentJob();
		newJob.receiveJobRequest(input);
		
		int jobId = ExecAgent.getNextJobId();
		if ( jobId == -1 )
		{	output.writeInt(-1);
			return -1;
		}

		newJob.setJobId(jobId, ticketNumber);
		
		synchronized (ExecAgentClientThread.counterLock)
		{	ExecAgentClientThread.loadTestRemotePortCounter++;
			if ( ExecAgentClientThread.loadTestRemotePortCounter > ProxySnifferSettings.execAgentLoadTestEndRange )
				ExecAgentClientThread.loadTestRemotePortCounter = ProxySnifferSettings.execAgentLoadTestStartRange;
			newJob.setRemotePort(ExecAgentClientThread.loadTestRemotePortCounter);
		}
		
		newJob.writeJobRequestToDisk(remoteIPAddess, ticketNumber);
		output.writeInt(jobId);
		
		return jobId;
	}
	
	/**
	 * Check the status of a job.
	 */
	public static int getJobStatus(int jobId)
	{	int jobStatus = -1;

		if ( ExecAgentJobThread.checkIfJobCompleted(jobId) )
			jobStatus = 1;
		else if ( ExecAgentJob.isConfiguredJob(jobId) )
			jobStatus = -2;
		else
		{	try
			{	if ( ExecAgentJob.isRunningJob(jobId) )
					jobStatus = 0;
			}
			catch (Exception ex)
			{	ex.printStackTrace();
			}
		}
			
		return jobStatus;
	}
	
	/**
	 * Sets the date and (future) start time of a job.
	 */
	private static boolean processSetScheduleTime(String remoteIPAddess, String licensed, int jobId, long startTimeMillis, ExecAgentTicket ticket, String ticketSignature)
	{	try
		{	if ( startTimeMillis < 0 )
			{	ExecAgentJob.removeScheduleTime(jobId);
			}
			else
			{	long currentTimeMillis = System.currentTimeMillis();
				long remainingDelay = startTimeMillis;
				long scheduledStartTime = currentTimeMillis + remainingDelay*1000L;
				byte[] scheduleHandleParameters = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(new DeflaterOutputStream(bos));
				ObjectTransfer.writeObjectString(dos, remoteIPAddess);
				ObjectTransfer.writeObjectString(dos, licensed);
				dos.writeInt(jobId);
				dos.writeLong(currentTimeMillis);
				dos.writeLong(scheduledStartTime);
				boolean serviceProviderTicketPresent = false;
				if ( ticket != null )
					serviceProviderTicketPresent = true;
				dos.writeBoolean(serviceProviderTicketPresent);
				if ( serviceProviderTicketPresent )
				{	ticket.writeObject(dos,false);
					ObjectTransfer.writeObjectString(dos,ticketSignature);
				}
				dos.close();
				
				bos.close();
				
				scheduleHandleParameters = bos.toByteArray();
				ExecAgentJob.addScheduleTime(jobId,scheduledStartTime,scheduleHandleParameters);
			}
			return true;
		}
		catch (IOException ex)
		{	ex.printStackTrace();
			return false;
		}
	}
	
	private static long	        lastJobStartTime = System.currentTimeMillis();
	private static Integer      lastJobStartLock = new Integer(1);
	
	private ExecAgentClientThreadStartJobResult processJobStart(int jobId, ExecAgentTicket exchargedTicket, AlertDispatcher alertDispatcher) throws IOException
	{	ExecAgentStartJobResult startJobResult;
		
		ExecAgentJobThread jobThread = null;
		try
		{	jobThread = new ExecAgentJobThread(jobId, exchargedTicket, alertDispatcher );
		}
		catch (ExecAgentInsufficientLicenseException ex)
		{	try
			{	alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(ExecAgentJob.readJobDataFromDisk(jobId), ex.getMessage(), null));
			}
			catch (Exception sendFailure)
			{	sendFailure.printStackTrace();
			}

			startJobResult = new ExecAgentStartJobResult(new String[0], 2, ex.getMessage());
			return new ExecAgentClientThreadStartJobResult(startJobResult,null);
		}
		
		String jobIdString = jobId + "";
		jobThread.setName( ExecAgentClientThread.tXzeroJob.substring(0,10-jobIdString.length()) + jobIdString);
		jobThread.setDaemon(false);
		jobThread.start();

		startJobResult = new ExecAgentStartJobResult(jobThread.getRemoteExecCommandText(), 1);
		return new ExecAgentClientThreadStartJobResult(startJobResult,jobThread);
	}
	
	
	/**
	 * Client call for generating a file listing of the ProxySniffer working directory.
	 */
	public static ExecAgentJobFileItem[] getWorkingDirectoryLookup(ExecAgentTicket ticket)
	{	File baseDirHandle = new File(ExecAgent.getWorkingDirectory());
		
		File[] fileList = baseDirHandle.listFiles();
		if ( fileList == null )
			return new ExecAgentJobFileItem[0];
		
		if ( ticket == null )
		{	ExecAgentJobFileItem[] jobFileList = new ExecAgentJobFileItem[fileList.length];
			int i;
			for ( i=0; i < fileList.length; i++ )
				jobFileList[i] = new ExecAgentJobFileItem(fileList[i]);
			return jobFileList;
		}
		else	// check if ticket related
		{	Vector jobFileList = new Vector();
			for ( int i=0; i < fileList.length; i++ )
			{	if ( fileList[i].isDirectory() )
				{	if ( fileList[i].getName().startsWith("job_") )
					{	int jobId = ExecAgentClientThread.getJobId(fileList[i]);
						ExecAgentJob jobData;
						try
						{	jobData = ExecAgentJob.readJobDataFromDisk(jobId);
							if ( jobData.getTicketId() == ticket.getTicketNumber() )
								jobFileList.addElement(new ExecAgentJobFileItem(fileList[i]));
						}
						catch (Exception ex)
						{	Stdout.log("*** error reading job data for service provider ticket id " + ticket.getTicketNumber() + " , directory = " + fileList[i].getName() + " ***");
							Stdout.log(ex);
						}
					}
				}
			}
			
			ExecAgentJobFileItem return_list[] = new ExecAgentJobFileItem[jobFileList.size()];
			for ( int i=0; i < jobFileList.size(); i++ )
				return_list[i] = (ExecAgentJobFileItem) jobFileList.elementAt(i);
			return return_list;
		}
	}
	
	private static int getJobId(File dirHandle)
	{	String dirName = dirHandle.getName();
		
		int pos = dirName.lastIndexOf("_");
		if ( pos <= 0 )
			return -1;
		
		String jobIdString = dirName.substring(pos+1);
		
		int jobId = -1;
		try
		{	jobId = new Integer(jobIdString).intValue();
		}
		catch (NumberFormatException ex)
		{
		}
		
		return jobId;
	}
	
	private String execDataCollectorCall(CollectorConnectDataItem collectorConnect, String dataRequest) throws IOException
	{	CollectorHttpCall collectorCall = new CollectorHttpCall(collectorConnect,dataRequest);
		collectorCall.execute();
		return collectorCall.getContent();
	}
	
	private static boolean uploadFile(String filePathname, byte[] fileContentData)
	{	BufferedOutputStream bos = null;
		
		try
		{	File fileHandle = new File(filePathname);
			if ( fileHandle.exists() )
			{	if ( fileHandle.isDirectory() )
					return false;
			}
			bos = new BufferedOutputStream(new FileOutputStream(filePathname));
			bos.write(fileContentData,0,fileContentData.length);
			bos.close();
		}
		catch (Exception ex)
		{	if ( bos != null )
			{	try
				{	bos.close();
				}
				catch (Exception ex2)
				{}
			}
			return false;
		}
		
		return true;
	}
	
	private static byte[] downloadFile(String filePathname)
	{	BufferedInputStream bis = null;
		
		try
		{	File fileHandle = new File(filePathname);
			if ( fileHandle.exists() == false )
				return null;
			if ( fileHandle.canRead() == false )
				return null;
			if ( fileHandle.isDirectory() )
				return null;
			
			long filelengthLong = fileHandle.length();
			if( filelengthLong > 128*1048576 )	// file too large, > 128 MB
				return null;
			
			byte[] data = new byte[ (int) filelengthLong ];
			
			int offset = 0;
			bis = new BufferedInputStream (new FileInputStream(fileHandle));
			int numRead = bis.read(data, offset, data.length - offset);
			
			while (numRead != -1)
			{	offset += numRead;
				if ( offset == data.length )
					break;
				numRead = bis.read(data, offset, data.length - offset);
			}
			
			bis.close();
			
			if ( offset != data.length )
				throw new RuntimeException("*** error in downloadFile() - unable to read all file data, file size = " + data.length + ", offset = " + offset + " ***");
			
			return data;
		}
		catch (Exception ex)
		{	if ( bis != null )
			{	try
				{	bis.close();
				}
				catch (Exception ex2)
				{}
			}
			return null;
		}
	}
	
	private static ExecAgentCmdLogResult checkAndApplyUploadedStandardTicket(ExecAgentTicket uploadedTicket, String remoteIPAddess) throws IOException
	{	ExecAgentCmdLogResult result = new ExecAgentCmdLogResult();
		
		result.addLog("checking uploaded standard ticket (remote ip = " + remoteIPAddess + ") ...");
		
		ExecAgentTicketLoader ticketLoader = new ExecAgentTicketLoader();
		boolean loadOK = ticketLoader.loadFromUpload(ExecAgent.getDispatcherPort(), uploadedTicket);
		result.addLog(ticketLoader.getLog());
		
		if ( loadOK == false )
		{	result.setCmdResultStatus(false);
			return result;
		}
		
		ExecAgent.ticketManager.replaceUploadedTicket(ticketLoader);
		
		
		String maxUsersString = "unlimited";
		if ( uploadedTicket.getMaxUsers() != -1 )
			maxUsersString = "" + uploadedTicket.getMaxUsers();
		String jobAllowedString = "yes";
		if ( uploadedTicket.hasTicketFlag(1) )
			jobAllowedString = "no";
		
		result.addLog("new exec agent ticket applied at runtime in memory: ticket id = " + uploadedTicket.getTicketNumber() + ", max virtual users = " + maxUsersString + ", ticket allows remote jobs = " + jobAllowedString );
		
		result.setCmdResultStatus(true);
		
		for ( int i=0; i < result.getCmdLogVector().size(); i++ )
			Stdout.log((String) result.getCmdLogVector().elementAt(i));
		
		return result;
	}
	
	
	private static ExecAgentCmdLogResult unistallUploadedStandardTicket(String remoteIPAddess) throws IOException
	{	ExecAgentCmdLogResult result = new ExecAgentCmdLogResult();
		
		result.addLog("uninstalling uploaded standard ticket (remote ip = " + remoteIPAddess + ") ...");
		
		File backupFile = ExecAgent.ticketManager.getLocalTicketLoader().getBackupFile();
		if ( backupFile == null )
		{	result.addLog("*** error: backup file not found ***");
			result.setCmdResultStatus(false);
		}
		else
		{	synchronized (ExecAgent.ticketLoaderWatchdogThread.synchLock)
			{	result.addLog("reading and renaming backup file " + backupFile.getAbsolutePath() + " ...");
				
				String standardTicketFilePath = backupFile.getAbsolutePath().substring(0,backupFile.getAbsolutePath().length() - "ExecAgentTicket_Backup.dat".length()) + "ExecAgentTicket.dat";
				File actualTicketFile = new File(standardTicketFilePath);
				if ( actualTicketFile.exists() == false )
				{	result.addLog("*** error: actual ticket file " + actualTicketFile.getAbsolutePath() + " not found ***");
					result.setCmdResultStatus(false);
				}
				else
				{	if ( actualTicketFile.delete() == false )
					{	result.addLog("*** error: " + actualTicketFile.getAbsolutePath() + " cannot be deleted ***");
						result.setCmdResultStatus(false);
					}
				
					else
					{	actualTicketFile = new File(standardTicketFilePath);
						
						boolean  renamedOK = backupFile.renameTo(actualTicketFile);
						if ( renamedOK == false )
						{	result.addLog("*** error: renaming of backup file failed ***");
							result.setCmdResultStatus(false);
						}
						else
						{	actualTicketFile.setLastModified(System.currentTimeMillis());
							
							ExecAgentTicketLoader newLoader = new ExecAgentTicketLoader();
							newLoader.loadFromFile(ExecAgent.getDispatcherPort());
							
							ExecAgent.ticketManager.replaceUploadedTicket(newLoader);
							
							result.addLog("ok: uploaded standard ticket successfully uninstalled");
							result.setCmdResultStatus(true);
						}
					}
				}
				ExecAgent.ticketLoaderWatchdogThread.updateThreadToLastState();
			}
		}
		
		for ( int i=0; i < result.getCmdLogVector().size(); i++ )
			Stdout.log((String) result.getCmdLogVector().elementAt(i));
		
		return result;
	}
	
	
	private static boolean setAuthorization(String username, String password, String remoteIP)
	{	boolean setUser=false;
		boolean setPassword=false;
		
		if ( username==null )
			setUser = true;
		else
		{	if ( username.length()==0 )
				setUser = true;
		}
		
		if ( password==null )
			setPassword = true;
		else
		{	if ( password.length()==0 )
				setPassword = true;
		}
		
		PrintWriter pw = null;
		
		try
		{	if ( setUser && setPassword )		// reset username / password
			{	synchronized (ExecAgent.authorizationWatchdogThread.synchLock)
				{	File authUserAndPasswordFile = new File("ExecAgentAuthUsrPwd.dat");
					if ( authUserAndPasswordFile.exists() )
					{	boolean deleteOK = authUserAndPasswordFile.delete();
						if ( deleteOK == false )
							throw new RuntimeException("*** error: unable to delete existing file 'ExecAgentAuthUsrPwd.dat' ***");
					}
					
					ExecAgent.setAuthorization(null,null);
					
					if ( ExecAgent.getHttpdThread() != null )
						ExecAgent.getHttpdThread().removeFilter("syteto.execagent.ExecAgentHttpAccessFilter");
					
					ExecAgent.authorizationWatchdogThread.updateThreadToLastState();
				}

				Stdout.log("access protection disabled on exec agent, command received from IP = " + remoteIP);
				
				return true;
			}
			else
			{	synchronized (ExecAgent.authorizationWatchdogThread.synchLock)
				{	if ( setUser )
						throw new RuntimeException("*** error: unable to set or update authorization - username required but missing ***");
					if ( setPassword )
						throw new RuntimeException("*** error: unable to set or update authorization - password required but missing ***");
					
					pw = new PrintWriter(new FileWriter("ExecAgentAuthUsrPwd.dat"));
					pw.println(Base64Encoder.encode(username + ":" + password));
					pw.close();
					
					ExecAgent.setAuthorization(username,password);
					
					if ( ExecAgent.getHttpdThread() != null )
					{	ExecAgent.getHttpdThread().removeFilter("syteto.execagent.ExecAgentHttpAccessFilter");
						
						String[] filterParameters = new String[2];
						filterParameters[0] = username;
						filterParameters[1] = password;
						
						ExecAgent.getHttpdThread().addFilter("syteto.execagent.ExecAgentHttpAccessFilter", filterParameters);
					}
					
					ExecAgent.authorizationWatchdogThread.updateThreadToLastState();
				}
				
				Stdout.log("access protection enabled on exec agent, command received from IP = " + remoteIP);
				
				return true;
			}
		}
		catch (Exception ex)
		{	if ( pw!=null )
			{	try
				{	pw.close();
				}
				catch (Exception ex2)
				{}
			}
			
			ex.printStackTrace();
			return false;
		}
	}
	
	private static AlertConfig readExecAgentAlertConfig()
	{	File configFile = new File("AlertConfig.xml");
		if ( configFile.exists() == false )
			return null;
		
		try
		{	return AlertConfig.readFromXmlFile(configFile);
		}
		catch (Exception ex)
		{	ex.printStackTrace();
			return null;
		}
	}
	
	private static boolean writeExecAgentAlertConfig(AlertConfig config)
	{	try
		{	config.writeToXmlFile(new File("AlertConfig.xml"));
			return true;
		}
		catch (Exception ex)
		{	ex.printStackTrace();
			return false;
		}
	}
}
