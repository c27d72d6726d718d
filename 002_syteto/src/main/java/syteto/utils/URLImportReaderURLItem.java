package syteto.utils;

// a url call of an imported list of url calls: the request, and what is known of its response
public class URLImportReaderURLItem extends URLImportReaderItem {

	private long timeStamp;
	private String httpMethod;
	private String protocol;
	private String host;
	private int port;
	private String path;
	private String[] requestHeaderFields;
	private byte[] requestContent;
	private int httpStatusCode;
	private String responseContentType;
	private int responseContentSize;

	/**
	 * timeStamp: when the call was made, in milliseconds since January 1, 1970 GMT; protocol: "http" or "https"; path:
	 * the path of the request line; requestHeaderFields: the header lines, beginning with the request line;
	 * requestContent: null if none; httpStatusCode, responseContentSize: -1 if not known; responseContentType: null if not known
	 */
	public URLImportReaderURLItem(long timeStamp, String httpMethod, String protocol, String host, int port, String path, String[] requestHeaderFields, byte[] requestContent,
			int httpStatusCode, String responseContentType, int responseContentSize) {
		this.timeStamp = timeStamp;
		this.httpMethod = httpMethod;
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
		this.requestHeaderFields = requestHeaderFields;
		this.requestContent = requestContent;
		this.httpStatusCode = httpStatusCode;
		this.responseContentType = responseContentType;
		this.responseContentSize = responseContentSize;
	}

	public int getDataType() {
		return DATA_TYPE_URL;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String[] getRequestHeaderFields() {
		return requestHeaderFields;
	}

	public byte[] getRequestContent() {
		return requestContent;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	public int getResponseContentSize() {
		return responseContentSize;
	}
}
