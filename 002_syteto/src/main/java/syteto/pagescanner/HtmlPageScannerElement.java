package syteto.pagescanner;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One URL call of a page scan (a crawl of a web site), as stored in a page scan file (*.prxscn):
 * the URL, the request header, the times and sizes measured, and the response header and
 * content. HttpRequest and HttpResponse can be built from it.
 */
public class HtmlPageScannerElement {

    private String protocol;
    private String host;
    private int port;
    private String file;
    private String[] requestHeader;
    private long requestStartTime;
    private long socketOpenTime;
    private long requestTransmitTime;
    private long requestTransmitSize;
    private int httpStatus;
    private String[] responseHeader;
    private int responseHeaderContentLength;
    private String contentType;
    private String contentTypeParameter;
    private byte[] responseContent;
    private long responseHeaderReceiveTime;
    private long responseHeaderReceiveSize;
    private long responseContentReceiveTime;
    private long responseEndTime;

    /** Reads an element in the layout of the page scan file. */
    HtmlPageScannerElement(DataInputStream in) throws IOException {
        protocol = ObjectTransfer.readObjectString(in);
        host = ObjectTransfer.readObjectString(in);
        port = in.readInt();
        file = ObjectTransfer.readObjectString(in);
        requestHeader = ObjectTransfer.readObjectStringArray(in);
        requestStartTime = in.readLong();
        socketOpenTime = in.readLong();
        requestTransmitTime = in.readLong();
        requestTransmitSize = in.readLong();
        httpStatus = in.readInt();
        responseHeader = ObjectTransfer.readObjectStringArray(in);
        responseHeaderContentLength = in.readInt();
        contentType = ObjectTransfer.readObjectString(in);
        contentTypeParameter = ObjectTransfer.readObjectString(in);
        responseContent = ObjectTransfer.readObjectByteArray(in);
        responseHeaderReceiveTime = in.readLong();
        responseHeaderReceiveSize = in.readLong();
        responseContentReceiveTime = in.readLong();
        responseEndTime = in.readLong();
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

    public String getFile() {
        return file;
    }

    /** The request header lines, the request line first. */
    public String[] getRequestHeader() {
        return requestHeader;
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }

    /** Milliseconds, -1 if not measured. */
    public long getSocketOpenTime() {
        return socketOpenTime;
    }

    /** Milliseconds, -1 if not measured. */
    public long getRequestTransmitTime() {
        return requestTransmitTime;
    }

    public long getRequestTransmitSize() {
        return requestTransmitSize;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /** The response header lines without the status line. */
    public String[] getResponseHeader() {
        return responseHeader;
    }

    public int getResponseHeaderContentLength() {
        return responseHeaderContentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentTypeParameter() {
        return contentTypeParameter;
    }

    /** The decoded (uncompressed) response content, or null. */
    public byte[] getResponseContent() {
        return responseContent;
    }

    public long getResponseHeaderReceiveTime() {
        return responseHeaderReceiveTime;
    }

    public long getResponseHeaderReceiveSize() {
        return responseHeaderReceiveSize;
    }

    public long getResponseContentReceiveTime() {
        return responseContentReceiveTime;
    }

    public long getResponseEndTime() {
        return responseEndTime;
    }
}
