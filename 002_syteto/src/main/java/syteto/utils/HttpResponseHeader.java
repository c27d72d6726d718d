package syteto.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Status line and header fields of one HTTP response, read byte by byte, together with wait time,
 * receive time and header size. Field names are stored lowercased, while the raw lines keep their
 * received form.
 */
public class HttpResponseHeader {


    private Vector responseHeader = new Vector();
    private Vector responseHeaderFieldNames = new Vector();
    private Vector responseHeaderFieldValues = new Vector();

    private int executionStep = -1;
    private IOException failureException = null;

    private String responseHttpVersion = null;
    /**
     * -99 means not parsed yet. -7 marks a status line or header end that could not be parsed.
     */
    private int responseHttpStatusCode = -99;
    private String responseHttpStatusText = null;
    private String responseHeaderContentType = null;
    private String responseHeaderContentTypeParameter = null;
    private int responseHeaderContentLength = -1;
    private boolean responseHeaderChunkedContent = false;

    private long responseHeaderWaitTime = -1;
    private long responseHeaderReceiveTime = -1;

    private long responseHeaderSize = 0;  //incl. 2 bytes end-of-header marker: CRLF


    public HttpResponseHeader() {
    }


    /**
     * Reads up to and including the blank line that ends the header. End of stream before that
     * throws SocketException, and malformed input throws IOException.
     */
    public HttpResponseHeader(HttpRequestHeader requestHeader, BufferedInputStream receiveStream, int executionStep, CookieHandler cookieHandler, Object logStream) throws IOException {
        this.executionStep = executionStep;

        //read response header and get the total wait time between sending the HTTP request and receiving the first byte of the HTTP response header
        long beforeTime = System.nanoTime();
        int byteAsInt = -1;
        // The wait time is recorded in the finally block, so it is set even when the first read
        // throws.
        try {
            byteAsInt = receiveStream.read();  //WAITING until first char read
        } finally {
            //wait time, even if exception
            responseHeaderWaitTime = (System.nanoTime() - beforeTime) / 1000000;  //divide by a million, so we get milliseconds
        }

        //start measuring the header receive time
        long headerReadTime = System.nanoTime();
        int numberReceivedCRorLFinRow = 4;
        boolean saveExit = false;
        StringBuffer buffer = new StringBuffer(80);
        // A line ends on CR or on LF, and empty lines are never stored. The header ends on CR CR
        // or LF LF, or on a CR LF or LF CR pair followed by another CR or LF.
        while (byteAsInt != -1) {
            if (byteAsInt == 13) {

                //a complete line? add to vector
                if (buffer.length() > 0) {
                    responseHeader.addElement(buffer.toString());
                    buffer = new StringBuffer(80);
                }

                //check if end of header reached
                byteAsInt = receiveStream.read();
                if (byteAsInt != -1) {
                    if (byteAsInt == 13) {
                        //header read, measure time
                        responseHeaderReceiveTime = (System.nanoTime() - headerReadTime) / 1000000;  //divide by a million, so we get milliseconds
                        //CR, CR detected -> normal terminated header
                        saveExit = true;
                        break;   //out-of-while-loop
                    }
                    if (byteAsInt == 10) {
                        byteAsInt = receiveStream.read();
                        if (byteAsInt == -1) {
                            break;   //trigger exception after loop
                        }
                        // Only three bytes of a four-byte terminator such as CR LF CR LF are
                        // consumed here. The check after the loop reads the last one.
                        if (byteAsInt == 13 || byteAsInt == 10) {
                            //header read, measure time
                            responseHeaderReceiveTime = (System.nanoTime() - headerReadTime) / 1000000;
                            //next char is checked after loop
                            break;   //out-of-while-loop
                        }
                    }
                    // Any other byte after a line break starts the next header line. So CR LF X
                    // and LF CR X separate lines just like a single break does.
                    if (byteAsInt != -1) {
                        //use read byte as first byte of next header line
                        buffer.append((char) byteAsInt);
                        byteAsInt = receiveStream.read();
                        continue;
                    }
                    throw new IOException("Error:  invalid State A in HttpTestURL");
                }
                //keep byteAsInt = -1 -> trigger exception after loop
                break;

            } else if (byteAsInt == 10) {

                //a complete line? add to vector
                if (buffer.length() > 0) {
                    responseHeader.addElement(buffer.toString());
                    buffer = new StringBuffer(80);
                }

                //check if end of header reached
                byteAsInt = receiveStream.read();
                if (byteAsInt != -1) {
                    if (byteAsInt == 10) {
                        //header read, measure time
                        responseHeaderReceiveTime = (System.nanoTime() - headerReadTime) / 1000000;
                        //LF, LF detected -> normal terminated header
                        saveExit = true;
                        break;  //out-of-while-loop
                    }
                    if (byteAsInt == 13) {
                        byteAsInt = receiveStream.read();
                        if (byteAsInt == -1) {
                            break;   //trigger exception after loop
                        }
                        if (byteAsInt == 13 || byteAsInt == 10) {
                            //header read, measure time
                            responseHeaderReceiveTime = (System.nanoTime() - headerReadTime) / 1000000;
                            //next char is checked after loop
                            break;   //out-of-while-loop
                        }
                    }
                    if (byteAsInt != -1) {
                        //use read byte as first byte of next header line
                        buffer.append((char) byteAsInt);
                        byteAsInt = receiveStream.read();
                        continue;
                    }
                    throw new IOException("Error:  invalid State B in HttpTestURL");
                }
                //keep byteAsInt = -1 -> trigger exception after loop
                break;

            } else {
                //collect data chars of line
                buffer.append((char) byteAsInt);
                //continue
                byteAsInt = receiveStream.read();
            }
        }
        // Set here only when the loop ended on end of stream. Every detected header end has
        // already measured the time.
        if (responseHeaderReceiveTime == -1) {
            //header end not detected inside the loop
            responseHeaderReceiveTime = (System.nanoTime() - headerReadTime) / 1000000;  //divide by a million, so we get milliseconds
        }
        // Here -1 means the stream ended before a complete header terminator was read.
        if (byteAsInt == -1) {
            throw new SocketException("server socket closed during reading HTTP response header");
        } else if (!saveExit) {
            //check next char after header is CR or LF
            byteAsInt = receiveStream.read();
            if (byteAsInt == -1) {
                throw new SocketException("server socket closed at end of HTTP response header");
            } else if (byteAsInt == 13 || byteAsInt == 10) {
                //valid end of header
            } else {
                // The failure is also marked in the status code.
                responseHttpStatusCode = -7;
                throw new IOException("invalid char received at end of HTTP header: '" + (char) byteAsInt + "'");
            }
        }

        //parse response header
        parseResponseHeader(requestHeader, cookieHandler, logStream);
    }



    /**
     * responseOfHeader is the request that produced this response. It supplies the host and path
     * used as cookie scope.
     */
    private void parseResponseHeader(HttpRequestHeader responseOfHeader, CookieHandler cookieHandler, Object logStream) throws IOException {
        //collect cookies, store them after processing all header fields
        Vector cookies = new Vector();

        for (int index = 0; index < responseHeader.size(); index++) {

            String aktHeader = ((String) responseHeader.elementAt(index)).trim();

            //measure header size: trimmed line plus CRLF
            this.responseHeaderSize = this.responseHeaderSize + aktHeader.length() + 2;

            // logStream must implement LogVectorInterface, otherwise this cast throws
            // ClassCastException.
            if (logStream != null) {
                ((LogVectorInterface) logStream).log("<<< rcv header: " + aktHeader);
            }

            // The first line is the status line: an optional token starting with HTTP, then the
            // status code, then the status text.
            if (index == 0) {

                StringTokenizer headerParser = new StringTokenizer(aktHeader, " \t");
                if (headerParser.hasMoreTokens()) {
                    String nextToken = headerParser.nextToken();
                    // If the first token does not start with HTTP, it is taken as the status code
                    // itself and the version stays null.
                    if (nextToken.toUpperCase().startsWith("HTTP")) {
                        responseHttpVersion = nextToken.toUpperCase();
                        if (!headerParser.hasMoreTokens()) {
                            //HTTP version available, but HTTP status not
                            responseHttpStatusCode = -7;
                            IOException ex = new IOException("invalid first HTTP header line - HTTP version not found: \"" + aktHeader + "\"");
                            failureException = ex;
                            throw ex;
                        }
                        nextToken = headerParser.nextToken();
                    }
                    try {
                        responseHttpStatusCode = Integer.valueOf(nextToken);
                    } catch (NumberFormatException ex) {
                        responseHttpStatusCode = -7;
                        IOException ioEx = new IOException("invalid first HTTP header line - HTTP status code not found: \"" + aktHeader + "\"");
                        failureException = ioEx;
                        throw ioEx;
                    }
                    // Tabs and runs of spaces in the status text collapse to one space, e.g. "Not
                    // \t Found" becomes "Not Found".
                    while (headerParser.hasMoreTokens()) {
                        if (responseHttpStatusText == null) {
                            //first token of HTTP status text
                            responseHttpStatusText = headerParser.nextToken();
                        } else {
                            //append next token of HTTP status text
                            responseHttpStatusText = responseHttpStatusText + " " + headerParser.nextToken();
                        }
                    }
                }

            } else {

                String key = null;
                String value = null;

                int colonPosition = aktHeader.indexOf(":");
                // A colonPosition of 0 means the line starts with a colon and has no name, so it
                // is dropped like a line without a colon.
                if (colonPosition > 0) {
                    key = aktHeader.substring(0, colonPosition).trim().toLowerCase();
                    if (key.length() > 0) {
                        if (aktHeader.length() > colonPosition + 1) {
                            value = aktHeader.substring(colonPosition + 1).trim();
                            if (value.length() > 0) {
                                // Names and values are added in pairs, so both vectors always have
                                // the same length. Index i of one belongs to index i of the other.
                                responseHeaderFieldNames.addElement(key);
                                responseHeaderFieldValues.addElement(value);
                            } else {
                                //ignore header field with empty value
                                key = null;
                            }
                        } else {
                            //ignore unusual header field with missing value
                            key = null;
                        }
                    } else {
                        //ignore unusual header line with empty field key
                        key = null;
                    }
                } else {
                    //ignore unusual header line without colon
                    key = null;
                }

                if (key != null) {
                    if (key.compareTo("content-type") == 0) {
                        // Only the media type and the first parameter are kept. "text/html;
                        // charset=UTF-8; x=y" gives TEXT/HTML and charset=UTF-8.
                        StringTokenizer contentTypeParser = new StringTokenizer(value, ";");
                        if (contentTypeParser.hasMoreTokens()) {
                            String contentType = contentTypeParser.nextToken().trim();
                            if (contentType.length() > 0) {
                                responseHeaderContentType = contentType.toUpperCase();
                                if (contentTypeParser.hasMoreTokens()) {
                                    String contentTypeParameter = contentTypeParser.nextToken().trim();
                                    if (contentTypeParameter.length() > 0) {
                                        responseHeaderContentTypeParameter = contentTypeParameter;
                                    } else {
                                        //ignore final "; " after content type w/o parameter
                                    }
                                }
                            } else {
                                //ignore invalid empty content-type w/o parameter
                            }
                        }

                    } else if (key.compareTo("content-length") == 0) {
                        int len = -1;
                        try {
                            // A non-numeric value, one beyond the int range, or a negative value
                            // leaves the previous length, or -1 if there was none. When the field
                            // repeats, the last valid value wins.
                            len = Integer.valueOf(value);
                        } catch (NumberFormatException eNFE) {
                            len = -1;
                        }
                        //store only valid, non-negative value
                        if (len >= 0) {
                            responseHeaderContentLength = len;
                        }
                        
                    } else if (key.compareTo("set-cookie") == 0) {
                        //collect for storing into cookie store after processing all
                        //header fields
                        cookies.addElement(new String(value));
                    } else if (key.compareTo("transfer-encoding") == 0) {
                        // Only the exact value chunked, in any case, sets the flag. A list such as
                        // "gzip, chunked" leaves it false.
                        if (value.equalsIgnoreCase("chunked")) {
                            responseHeaderChunkedContent = true;
                        }
                    }
                }

            }
        }
        //add header size for end-of-header marker CRLF
        if (responseHeaderSize > 0) {
            // Added only when at least one line was stored, so an empty header keeps size 0.
            responseHeaderSize = responseHeaderSize + 2;
        }
        //store now remembered cookies
        for (int i = 0; i < cookies.size(); i++) {
            String cookiecontent = (String) cookies.elementAt(i);

            // Without a cookie handler the cookies are only logged.
            if (cookieHandler != null) {
                //cookie scope is taken from the request header
                cookieHandler.setHttpCookie(cookiecontent, responseOfHeader.getTargetHost(), responseOfHeader.getParsedUrl().getFile());
            }

            if (logStream != null) {
                ((LogVectorInterface) logStream).log("<<< rcv cookie: " + cookiecontent);
            }
        }
    }
    


    
    /**
     * Returns the stored vector itself. Its lines are untrimmed, unlike the trimmed lines used for
     * sizes and field parsing.
     */
    public Vector getHeader() {
        return responseHeader;
    }

    /**
     * Lookup ignores case. The first matching field wins when a name repeats, and null is returned
     * when the name is absent.
     */
    public String getHeaderField(String fieldName) {
        for (int i = 0; i < responseHeaderFieldNames.size(); i++) {
            if (((String) responseHeaderFieldNames.elementAt(i)).equalsIgnoreCase(fieldName)) {
                return (String) responseHeaderFieldValues.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Every occurrence of a repeated field is checked, and a match on any of them returns true.
     */
    public boolean hasHeaderField(String fieldName, String fieldExpectedValue) {
        for (int i = 0; i < responseHeaderFieldNames.size(); i++) {
            if (((String) responseHeaderFieldNames.elementAt(i)).equalsIgnoreCase(fieldName)) {
                if (((String) responseHeaderFieldValues.elementAt(i)).equalsIgnoreCase(fieldExpectedValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasHeaderFieldStartsWithValue(String fieldName, String fieldExpectedValueStart) {
        for (int i = 0; i < responseHeaderFieldNames.size(); i++) {
            if (((String) responseHeaderFieldNames.elementAt(i)).equalsIgnoreCase(fieldName)) {
                if (((String) responseHeaderFieldValues.elementAt(i)).toLowerCase().startsWith(fieldExpectedValueStart.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }


    int getExecutionStep() {
        return executionStep;
    }

    /**
     * Set only for status line failures. Other errors are thrown without being stored here.
     */
    IOException getFailureException() {
        return failureException;
    }


    public String getHttpVersion() {
        return responseHttpVersion;
    }

    /**
     * The version is uppercased at parse time, so "http/1.1" also matches. HTTP/1.0 or a missing
     * version gives false.
     */
    public boolean isHttp11() {
        if (responseHttpVersion == null) {
            return false;
        }
        else {
            return responseHttpVersion.endsWith("/1.1");
        }
    }

    public int getHttpStatusCode() {
        return responseHttpStatusCode;
    }

    public String getHttpStatusText() {
        return responseHttpStatusText;
    }

    public String getContentType() {
        return responseHeaderContentType;
    }

    public String getContentTypeParameter() {
        return responseHeaderContentTypeParameter;
    }

    public int getHeaderContentLength() {
        return responseHeaderContentLength;
    }


    public boolean hasChunkedResponse() {
        return (responseHeaderChunkedContent);
    }



    public long getHeaderWaitTime() {
        return responseHeaderWaitTime;
    }

    public long getHeaderReceiveTime() {
        return responseHeaderReceiveTime;
    }

    public long getHeaderSize() {
        return responseHeaderSize;
    }




//- File Format ------------------------------------------------------------

    void writeObject(DataOutputStream dos) throws IOException {
        // Field order must match readObject exactly. The version tag is written but skipped on
        // reading without being checked.
        syteto.proxysniffer.ObjectTransfer.writeObjectString(dos, "V4.6-Z");

        //responseHeader: Vector with String objects
        syteto.proxysniffer.ObjectTransfer.writeObjectStringVector(dos, responseHeader);

        //responseHeaderFieldNames: Vector with String objects          
        syteto.proxysniffer.ObjectTransfer.writeObjectStringVector(dos, responseHeaderFieldNames);

        //responseHeaderFieldValues: Vector with String objects           
        syteto.proxysniffer.ObjectTransfer.writeObjectStringVector(dos, responseHeaderFieldValues);

        // String instance variables
        syteto.proxysniffer.ObjectTransfer.writeObjectString(dos, this.responseHttpVersion);  //may be  null-String
        dos.writeInt(this.responseHttpStatusCode);
        syteto.proxysniffer.ObjectTransfer.writeObjectString(dos, this.responseHttpStatusText);  //may be  null-String
        syteto.proxysniffer.ObjectTransfer.writeObjectString(dos, this.responseHeaderContentType);  //may be  null-String
        syteto.proxysniffer.ObjectTransfer.writeObjectString(dos, this.responseHeaderContentTypeParameter);  //may be  null-String

        // int instance variables
        dos.writeInt(this.responseHeaderContentLength);

        // boolean instance variables
        dos.writeBoolean(this.responseHeaderChunkedContent);

        //fixed length instance variables
        dos.writeLong(responseHeaderWaitTime);
        dos.writeLong(responseHeaderReceiveTime);
        dos.writeLong(responseHeaderSize);
    }

    void readObject(DataInputStream dis) throws IOException {
        //format version, not evaluated
        syteto.proxysniffer.ObjectTransfer.readObjectString(dis);

        //responseHeader: Vector with String objects
        responseHeader = syteto.proxysniffer.ObjectTransfer.readObjectStringVector(dis);

        //responseHeaderFieldNames: Vector with String objects
        responseHeaderFieldNames = syteto.proxysniffer.ObjectTransfer.readObjectStringVector(dis);

        //responseHeaderFieldValues: Vector with String objects
        responseHeaderFieldValues = syteto.proxysniffer.ObjectTransfer.readObjectStringVector(dis);

        // String instance variables
        responseHttpVersion = syteto.proxysniffer.ObjectTransfer.readObjectString(dis);  //may be  null-String
        responseHttpStatusCode = dis.readInt();
        responseHttpStatusText = syteto.proxysniffer.ObjectTransfer.readObjectString(dis);  //may be  null-String
        responseHeaderContentType = syteto.proxysniffer.ObjectTransfer.readObjectString(dis);  //may be  null-String
        responseHeaderContentTypeParameter = syteto.proxysniffer.ObjectTransfer.readObjectString(dis);  //may be  null-String

        // int instance variables
        responseHeaderContentLength = dis.readInt();

        // boolean instance variables
        responseHeaderChunkedContent = dis.readBoolean();

        responseHeaderWaitTime = dis.readLong();
        responseHeaderReceiveTime = dis.readLong();
        responseHeaderSize = dis.readLong();
    }


}
