package syteto.utils;

import java.util.StringTokenizer;

/**
 * The request line of an HTTP request header, together with the target the request is sent to. A request whose path is an
 * absolute url ("GET http://host/path HTTP/1.0") is a request to an HTTP proxy.
 */
public class HttpRequestHeader {

	private String protocol;
	private String targetHost;
	private int targetPort;
	private String httpRequestMethod = null;
	private String targetPath = null;

	// protocol: "http" or "https"; requestHeader: the header text, beginning with the request line
	public HttpRequestHeader(String protocol, String targetHost, int targetPort, String requestHeader) {
		this.protocol = protocol.toLowerCase();
		this.targetHost = targetHost;
		this.targetPort = targetPort;
		int lineEnd = requestHeader.indexOf('\n');
		String requestLine = (lineEnd < 0 ? requestHeader : requestHeader.substring(0, lineEnd)).trim();
		StringTokenizer st = new StringTokenizer(requestLine, " \t");
		if (st.hasMoreTokens())
			httpRequestMethod = st.nextToken().toUpperCase();
		if (st.hasMoreTokens())
			targetPath = st.nextToken();
	}

	public String getHttpRequestMethod() {
		return httpRequestMethod;
	}

	// the path of the request line, or the absolute url of a proxy request
	public String getTargetPath() {
		return targetPath;
	}

	public String getTargetHost() {
		return targetHost;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public boolean useSSL() {
		return protocol.equals("https");
	}

	public boolean isHttpProxyRequest() {
		return targetPath != null && (targetPath.toLowerCase().startsWith("http://") || targetPath.toLowerCase().startsWith("https://"));
	}

	// the complete url of the request, for example "http://host:8080/path?a=1"
	String getUrl() {
		if (isHttpProxyRequest())
			return targetPath;
		return protocol + "://" + targetHost + ":" + targetPort + (targetPath == null ? "/" : targetPath);
	}

	// "METHOD URL"; showDefaultPort: false leaves out port 80 of http and port 443 of https
	public String getUrlRequestInfoText(boolean showDefaultPort) {
		String url = getUrl();
		if (!showDefaultPort && !isHttpProxyRequest()) {
			boolean defaultPort = (useSSL() && targetPort == 443) || (!useSSL() && targetPort == 80);
			if (defaultPort)
				url = protocol + "://" + targetHost + (targetPath == null ? "/" : targetPath);
		}
		return httpRequestMethod + " " + url;
	}

	public ParseUrl getParsedUrl() {
		return new ParseUrl(getUrl());
	}
}
