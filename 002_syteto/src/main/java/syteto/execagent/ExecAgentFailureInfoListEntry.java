package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One failure of a running job: where it happened (data record and failure info index), how it
 * was handled, its texts, its failure info and the failed URL call. The exec agent and job id are
 * not sent: the receiver sets them through ExecAgentFailureInfoList.setExecAgentData().
 */
public class ExecAgentFailureInfoListEntry implements Comparable<ExecAgentFailureInfoListEntry>
{
	private int dataRecordIndex = -1;
	private int failureInfoIndex = -1;
	private int failureActionType = 0;
	private String urlErrorTypeString = null;
	private String urlRequestInfoText = null;
	private String pageInfoTextOfUrl = null;
	private PerformanceDataRecordFailureInfo failureInfo = null;
	private HttpTestURL httpTestURL = null;
	private ExecAgentConnectDataItem execAgentConnectDataItem = null;
	private int execAgentJobId = -1;

	public ExecAgentFailureInfoListEntry()
	{
	}

	public ExecAgentFailureInfoListEntry(int dataRecordIndex, int failureInfoIndex, int failureActionType, String urlErrorTypeString,
			String urlRequestInfoText, String pageInfoTextOfUrl, PerformanceDataRecordFailureInfo failureInfo, HttpTestURL httpTestURL)
	{
		this.dataRecordIndex = dataRecordIndex;
		this.failureInfoIndex = failureInfoIndex;
		this.failureActionType = failureActionType;
		this.urlErrorTypeString = urlErrorTypeString;
		this.urlRequestInfoText = urlRequestInfoText;
		this.pageInfoTextOfUrl = pageInfoTextOfUrl;
		this.failureInfo = failureInfo;
		this.httpTestURL = httpTestURL;
	}

	public int getDataRecordIndex() { return dataRecordIndex; }
	public int getFailureInfoIndex() { return failureInfoIndex; }
	public int getFailureActionType() { return failureActionType; }
	public String getUrlErrorTypeString() { return urlErrorTypeString; }
	public String getUrlRequestInfoText() { return urlRequestInfoText; }
	public String getPageInfoTextOfUrl() { return pageInfoTextOfUrl; }
	public PerformanceDataRecordFailureInfo getFailureInfo() { return failureInfo; }
	public HttpTestURL getHttpTestURL() { return httpTestURL; }
	public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgentConnectDataItem; }
	public int getExecAgentJobId() { return execAgentJobId; }

	void setExecAgentData(ExecAgentConnectDataItem execAgentConnectDataItem, int execAgentJobId)
	{
		this.execAgentConnectDataItem = execAgentConnectDataItem;
		this.execAgentJobId = execAgentJobId;
	}

	/**
	 * Ordered by the time of the failure, as the live error pages of a cluster merge the entries
	 * of its members.
	 */
	public int compareTo(ExecAgentFailureInfoListEntry other)
	{
		if (failureInfo == null || other.failureInfo == null)
			return (failureInfo == null ? 0 : 1) - (other.failureInfo == null ? 0 : 1);
		return failureInfo.getFailureDate().compareTo(other.failureInfo.getFailureDate());
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		dos.writeInt(dataRecordIndex);
		dos.writeInt(failureInfoIndex);
		dos.writeInt(failureActionType);
		ObjectTransfer.writeObjectString(dos, urlErrorTypeString);
		ObjectTransfer.writeObjectString(dos, urlRequestInfoText);
		ObjectTransfer.writeObjectString(dos, pageInfoTextOfUrl);
		dos.writeBoolean(failureInfo != null);
		if (failureInfo != null)
			failureInfo.writeObject(dos);
		dos.writeBoolean(httpTestURL != null);
		if (httpTestURL != null)
			httpTestURL.writeObject(dos);
		dos.flush();
	}

	public void readObject(DataInputStream dis) throws IOException
	{
		dataRecordIndex = dis.readInt();
		failureInfoIndex = dis.readInt();
		failureActionType = dis.readInt();
		urlErrorTypeString = ObjectTransfer.readObjectString(dis);
		urlRequestInfoText = ObjectTransfer.readObjectString(dis);
		pageInfoTextOfUrl = ObjectTransfer.readObjectString(dis);
		failureInfo = null;
		if (dis.readBoolean())
		{
			failureInfo = new PerformanceDataRecordFailureInfo();
			failureInfo.readObject(dis, "V4.6-Z");
		}
		httpTestURL = null;
		if (dis.readBoolean())
		{
			httpTestURL = new HttpTestURL();
			httpTestURL.readObject(dis);
		}
	}
}
