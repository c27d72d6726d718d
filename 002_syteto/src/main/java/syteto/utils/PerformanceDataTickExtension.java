package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Extended data of a sampled url call. The extension type (the "extended sampling level per url call" of a load test)
 * selects what is kept besides the network times:
 * 1 = performance details only, 11 = also the receive segments of the response content (throughput chart),
 * 2 = request header, 3 = request content, 4 = request header and content, 5 = response header,
 * 6 = response header and content, 7 = all but the response content, 8 = all.
 * Contents can be kept compressed.
 */
public class PerformanceDataTickExtension {

	public static final int EXT_TYPE_NOTYPE = 0;
	public static final int EXT_TYPE_PERFORMANCE_DETAILS = 1;
	public static final int EXT_TYPE_REQUEST_HEADER = 2;
	public static final int EXT_TYPE_REQUEST_CONTENT = 3;
	public static final int EXT_TYPE_REQUEST_HEADER_AND_CONTENT = 4;
	public static final int EXT_TYPE_RESPONSE_HEADER = 5;
	public static final int EXT_TYPE_RESPONSE_HEADER_AND_CONTENT = 6;
	public static final int EXT_TYPE_ALL_WITHOUT_RESPONSE_CONTENT = 7;
	public static final int EXT_TYPE_ALL = 8;
	public static final int EXT_TYPE_RESPONSE_THROUGHPUT = 11;

	private static final String DYNATRACE_HEADER_FIELD = "dynaTrace";

	private int extType = EXT_TYPE_NOTYPE;
	private boolean compressed = false;
	private long networkEstablishTime = -1;
	private long requestTransmitTime = -1;
	private long responseHeaderWaitTime = -1;
	private long responseHeaderReceiveTime = -1;
	private long responseContentReceiveTime = -1;
	private String dynaTraceResponseHeaderFieldValue = null;
	private String requestHeaderString = null;
	private byte[] requestContent = null;
	private String responseHeaderString = null;
	private byte[] responseContent = null;
	private HttpResponseContentPerformanceData responseContentPerformanceData = null;

	// an empty object, to be filled by readObject()
	public PerformanceDataTickExtension() {
	}

	public PerformanceDataTickExtension(HttpTestURL url, boolean compressed, int extType) throws IOException {
		this.extType = extType;
		this.compressed = compressed;
		networkEstablishTime = url.getNetworkEstablishTime();
		requestTransmitTime = url.getRequestTransmitTime();
		responseHeaderWaitTime = url.getResponseHeaderWaitTime();
		responseHeaderReceiveTime = url.getResponseHeaderReceiveTime();
		responseContentReceiveTime = url.getResponseContentReceiveTime();
		dynaTraceResponseHeaderFieldValue = url.getHeaderField(DYNATRACE_HEADER_FIELD);
		if (extTypeSupportsRequestHeader(extType) && url.getRequestHeader() != null)
			requestHeaderString = new String(url.getRequestHeader(), "ISO-8859-1");
		if (extTypeSupportsRequestContent(extType))
			requestContent = pack(url.getRequestContent());
		if (extTypeSupportsResponseHeader(extType) && url.getHeader() != null) {
			StringBuffer header = new StringBuffer(512);
			Vector lines = url.getHeader();
			for (int a = 0; a < lines.size(); a++)
				header.append((String) lines.elementAt(a) + "\r\n");
			responseHeaderString = header.toString();
		}
		if (extTypeSupportsResponseContent(extType))
			responseContent = pack(url.getContent());
		if (extTypeSupportsInDepthPerformanceDetails(extType) && url.getResponseContentPerformanceData() != null)
			responseContentPerformanceData = new HttpResponseContentPerformanceData(url.getResponseContentPerformanceData());
	}

	private byte[] pack(byte[] data) throws IOException {
		if (data == null || !compressed)
			return data;
		return Lib.compressByteArray(data);
	}

	private byte[] unpack(byte[] data) {
		if (data == null || !compressed)
			return data;
		try {
			return Lib.decompressByteArray(data);
		} catch (IOException e) {
			throw new RuntimeException("damaged data tick extension: " + e);
		}
	}

	public static boolean extTypeSupportsRequestHeader(int extType) {
		return extType == EXT_TYPE_REQUEST_HEADER || extType == EXT_TYPE_REQUEST_HEADER_AND_CONTENT || extType == EXT_TYPE_ALL_WITHOUT_RESPONSE_CONTENT || extType == EXT_TYPE_ALL;
	}

	public static boolean extTypeSupportsRequestContent(int extType) {
		return extType == EXT_TYPE_REQUEST_CONTENT || extType == EXT_TYPE_REQUEST_HEADER_AND_CONTENT || extType == EXT_TYPE_ALL_WITHOUT_RESPONSE_CONTENT || extType == EXT_TYPE_ALL;
	}

	public static boolean extTypeSupportsResponseHeader(int extType) {
		return extType == EXT_TYPE_RESPONSE_HEADER || extType == EXT_TYPE_RESPONSE_HEADER_AND_CONTENT || extType == EXT_TYPE_ALL_WITHOUT_RESPONSE_CONTENT || extType == EXT_TYPE_ALL;
	}

	public static boolean extTypeSupportsResponseContent(int extType) {
		return extType == EXT_TYPE_RESPONSE_HEADER_AND_CONTENT || extType == EXT_TYPE_ALL;
	}

	public static boolean extTypeSupportsInDepthPerformanceDetails(int extType) {
		return extType == EXT_TYPE_RESPONSE_THROUGHPUT;
	}

	public static String extTypeToString(int extType) {
		switch (extType) {
			case EXT_TYPE_NOTYPE: return "None";
			case EXT_TYPE_PERFORMANCE_DETAILS: return "Performance Details per Call";
			case EXT_TYPE_RESPONSE_THROUGHPUT: return "Response Throughput Chart per Call";
			case EXT_TYPE_REQUEST_HEADER: return "Request Headers";
			case EXT_TYPE_REQUEST_CONTENT: return "Request Content";
			case EXT_TYPE_REQUEST_HEADER_AND_CONTENT: return "Request Headers and Content";
			case EXT_TYPE_RESPONSE_HEADER: return "Response Headers";
			case EXT_TYPE_RESPONSE_HEADER_AND_CONTENT: return "Response Headers and Content";
			case EXT_TYPE_ALL_WITHOUT_RESPONSE_CONTENT: return "All but Response Content";
			case EXT_TYPE_ALL: return "All - Full URL Snapshots";
			default: return "*** unknown extended sampling level " + extType + " ***";
		}
	}

	public int getExtType() {
		return extType;
	}

	public long getNetworkEstablishTime() {
		return networkEstablishTime;
	}

	public long getRequestTransmitTime() {
		return requestTransmitTime;
	}

	public long getResponseHeaderWaitTime() {
		return responseHeaderWaitTime;
	}

	public long getResponseHeaderReceiveTime() {
		return responseHeaderReceiveTime;
	}

	public long getResponseContentReceiveTime() {
		return responseContentReceiveTime;
	}

	// the value of the response header field "dynaTrace", or null
	public String getDynaTraceResponseHeaderFieldValue() {
		return dynaTraceResponseHeaderFieldValue;
	}

	public String getRequestHeaderString() {
		return requestHeaderString;
	}

	public byte[] getRequestContent() {
		return unpack(requestContent);
	}

	public String getResponseHeaderString() {
		return responseHeaderString;
	}

	public byte[] getResponseContent() {
		return unpack(responseContent);
	}

	public HttpResponseContentPerformanceData getResponseContentPerformanceData() {
		return responseContentPerformanceData;
	}

	void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		if (responseContentPerformanceData != null)
			responseContentPerformanceData.correctClusterMemberTime(timeCorrectionInMilliseconds);
	}

	void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(extType);
		dos.writeBoolean(compressed);
		dos.writeLong(networkEstablishTime);
		dos.writeLong(requestTransmitTime);
		dos.writeLong(responseHeaderWaitTime);
		dos.writeLong(responseHeaderReceiveTime);
		dos.writeLong(responseContentReceiveTime);
		ObjectTransfer.writeObjectString(dos, dynaTraceResponseHeaderFieldValue);
		ObjectTransfer.writeObjectString(dos, requestHeaderString);
		ObjectTransfer.writeObjectByteArray(dos, requestContent);
		ObjectTransfer.writeObjectString(dos, responseHeaderString);
		ObjectTransfer.writeObjectByteArray(dos, responseContent);
		dos.writeBoolean(responseContentPerformanceData != null);
		if (responseContentPerformanceData != null)
			responseContentPerformanceData.writeObject(dos);
	}

	void readObject(DataInputStream dis) throws IOException {
		extType = dis.readInt();
		compressed = dis.readBoolean();
		networkEstablishTime = dis.readLong();
		requestTransmitTime = dis.readLong();
		responseHeaderWaitTime = dis.readLong();
		responseHeaderReceiveTime = dis.readLong();
		responseContentReceiveTime = dis.readLong();
		dynaTraceResponseHeaderFieldValue = ObjectTransfer.readObjectString(dis);
		requestHeaderString = ObjectTransfer.readObjectString(dis);
		requestContent = ObjectTransfer.readObjectByteArray(dis);
		responseHeaderString = ObjectTransfer.readObjectString(dis);
		responseContent = ObjectTransfer.readObjectByteArray(dis);
		responseContentPerformanceData = null;
		if (dis.readBoolean()) {
			responseContentPerformanceData = new HttpResponseContentPerformanceData();
			responseContentPerformanceData.readObject(dis);
		}
	}
}
