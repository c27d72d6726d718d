/*
 * Holds one HTTP request as a proxy sees it: the request line split into method, URL and version,
 * the header lines, the target protocol, host, port and path, an optional body, and timing and
 * size figures. An instance is built by parsing raw bytes from a client stream, from an absolute
 * URL plus header lines, from an imported or scanned page item, by copying another request, or
 * through readObject. transmitRequest writes a request line, drops header element 0, then writes
 * the remaining lines, a blank line and the body, so it expects the request line still at index 0,
 * as the stream constructor leaves it. A body unpacked by decompressContent is compressed again on
 * the way out, and every header edit works on the one shared header vector.
 */
package syteto.proxysniffer;

import syteto.pagescanner.HtmlPageScannerElement;
import syteto.utils.Lib;
import syteto.utils.ParseUrl;
import syteto.utils.URLImportReaderURLItem;
import syteto.utils.ZoneTime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpRequest implements HttpRequestInterface{
  
	/**
	 * When false, each header line is trimmed as soon as it is read. When true, lines keep their
	 * leading whitespace, so a line that starts with a space is joined to the field before it, and
	 * each joined field is trimmed afterwards.
	 */
	static boolean RFC822_LONG_HEADER_FIELDS = false;
	
    /**
     * Set only by the stream constructor; pushback lets the parser read the byte after a CR or LF
     * and return it when it is not part of the line end.
     */
    private PushbackInputStream bin = null;
    
    /**
     * When non-null, the target host and port come from here and the protocol is forced to https,
     * instead of parsing httpUrl as an absolute URL.
     */
    private ProxySSLServerData sslServerData = null;
    
    /**
     * receiveLog collects lines written while parsing a client stream; transmitLog collects lines
     * written by transmitRequest.
     */
    private Vector receiveLog = new Vector();
    private Vector transmitLog = new Vector();
    
    /**
     * Raw header lines; the stream constructor keeps the request line at index 0, while the URL
     * and scanner constructors leave it out.
     */
    private Vector header = new Vector();
    /**
     * The request line rebuilt by convertFirstHeaderLine from method, path and protocol version;
     * set at the end of most constructors and again in transmitRequest.
     */
    private String convertedFirstHeaderLine = null;
    
    private boolean useSSL = false;
    
    private String httpMethod = null;
    /**
     * Either an absolute URL or only a path, depending on the constructor and on SSL.
     */
    private String httpUrl = null;
    private String httpProtocolVersion = null;
    
    private String urlProtocol = null;
    private String urlHost = null;
    /**
     * -1 until a constructor sets it.
     */
    private int urlPort = -1;
    private String urlFile = null;
    
    private byte[] content = null;
    /**
     * True after decompressContent has unpacked a gzip or deflate body; transmitRequest then
     * compresses the body again before sending.
     */
    private boolean compressedContentUncompressed = false;
    
    private Date requestStartDate = null;
    
    /**
     * -1 means not measured; several places raise socketOpenTime to 1 when both timings would read
     * zero.
     */
    private long socketOpenTime = -1; 
    private long requestTransmitTime = -1;
    private long requestTransmitSize = 0; // inkl. header + content (complete size send to server)
    
    /**
     * Read only in transmitRequest, where true strips conditional and Date fields before sending.
     */
    private boolean disableBrowserCache = false;
    
    public void setStartDate(long startDate /* currentTimeMillis */){
    	requestStartDate = new Date(startDate);
    }
    public HttpRequest (String absoluteURL, Vector<String> headerFields, byte[] content, long startTime, long socketOpenTime, long requestTransmitTime /* ms */){
    	
    	ParseUrl parseUrl = new ParseUrl(absoluteURL);
    	if (parseUrl.isValid() == false) throw new RuntimeException("invalid absoluteURL");
    	if (parseUrl.isAbsolute() == false) throw new RuntimeException("invalid absoluteURL");
    	
    	urlProtocol = parseUrl.getProtocol();
    	urlHost = parseUrl.getHost();
    	urlPort = parseUrl.getPort();
    	urlFile = parseUrl.getFileOrBlank();
    	// A path returned without a leading slash gets one, so the later request line always
    	// starts its path with "/".
    	if(urlFile.startsWith("/") == false) urlFile = "/"+urlFile;

    	if(urlProtocol.equalsIgnoreCase("https")){
    		useSSL = true;
    		httpUrl = urlFile;
    	}
        else httpUrl = new String(absoluteURL);

        // Header lines go into this object's own vector, so later strips and replacements leave
        // the caller's vector unchanged.
        for(int i = 0; i < headerFields.size(); i++) header.addElement(new String(headerFields.elementAt(i)));

        // extract http protocol version
 		StringTokenizer st = new StringTokenizer((String) header.elementAt(0), " ");
 		if (st.hasMoreTokens() == true){
 			String httpVerbStr = st.nextToken();
 			httpMethod = httpVerbStr.toUpperCase();
 			if (st.hasMoreTokens() == true){
 				st.nextToken(); // skip url
	 			if (st.hasMoreTokens() == true){
	 				String versionStr = st.nextToken();
	 				StringTokenizer st2 = new StringTokenizer(versionStr, "/");
	 				if (st2.hasMoreTokens() == true){
	 					String token = st2.nextToken().trim();
	 					// The version is taken only when the third token starts with "HTTP" before
	 					// its slash; otherwise httpProtocolVersion stays null.
	 					if (token.equalsIgnoreCase("HTTP")){
	 						if (st2.hasMoreTokens() == true){
	 							token = st2.nextToken().trim();
	 							httpProtocolVersion = token;
	 						}
	 					}
	 				}
	 			}
 			}
 		}
   
        // The body is copied, so changes to the caller's array do not reach this request.
        if(content != null){
        	this.content = new byte[content.length];
        	System.arraycopy(content, 0, this.content, 0, content.length);
        }
        
        requestStartDate = new Date(startTime);
        
        // Negative arguments leave the -1 "not measured" default in place.
        if(socketOpenTime >= 0) this.socketOpenTime = socketOpenTime;
        if(requestTransmitTime >= 0) this.requestTransmitTime = requestTransmitTime;
        
        // simulated transmit size
        requestTransmitSize = 0;
        // Every header line counts its length plus 2 for CRLF, then 2 more for the blank line and
        // then the body. For example, a 16-character request line and "Host: a" give 18 + 9 + 2 =
        // 29 bytes before the body.
        for(int i = 0; i < header.size(); i++) requestTransmitSize += ((String) header.elementAt(i)).length() + 2;
        requestTransmitSize += 2;
        if(this.content != null) requestTransmitSize += this.content.length;
        // Both timings exactly 0 would read as no time at all, so socketOpenTime is raised to 1;
        // negative values are left alone.
        if(this.socketOpenTime == 0 && this.requestTransmitTime == 0) this.socketOpenTime = 1;

    	// The request line is removed only after it has been counted in the size above.
    	header.removeElementAt(0); // first-line nicht im header
		
    	// be sure convertedFirstHeaderLine is valid
    	convertedFirstHeaderLine = convertFirstHeaderLine(true);    	
    }
    public HttpRequest (){}
    
    
    
    /**
     * Both httpUrl and urlFile take the item's path, the version is fixed at "1.1", and the body
     * array is taken over without copying. Every line from the item is added to the header and
     * counted in the size.
     */
    public HttpRequest(URLImportReaderURLItem importURLItem){
    	String[] headerFields2 = importURLItem.getRequestHeaderFields();
    	for(int i = 0; i < headerFields2.length; i++) header.addElement(headerFields2[i]);

    	useSSL = importURLItem.getProtocol().equalsIgnoreCase("https");
    	
    	httpMethod = importURLItem.getHttpMethod();
        httpUrl = importURLItem.getPath();
        httpProtocolVersion = "1.1";
        urlProtocol = importURLItem.getProtocol();
        urlHost = importURLItem.getHost();
        urlPort = importURLItem.getPort();
        urlFile = importURLItem.getPath();
        content = importURLItem.getRequestContent();
        requestStartDate = new Date(importURLItem.getTimeStamp());
        socketOpenTime = 0;
        requestTransmitTime = 0;
        
        // simulated transmit size
        requestTransmitSize = 2;
        for(int i = 0; i < headerFields2.length; i++) requestTransmitSize += headerFields2[i].length() + 2;
        if(content != null) requestTransmitSize += content.length;
        
        // Both timings were just set to 0, so this branch always sets socketOpenTime to 1.
        if(socketOpenTime > 0 || requestTransmitTime > 0) ;
        else socketOpenTime = 1;

    	// be sure convertedFirstHeaderLine is valid
    	convertedFirstHeaderLine = convertFirstHeaderLine(true);    	
    }
    /**
     * Element 0 of the scanned header is skipped, so header holds only fields. The method is
     * always GET and there is no body, while size and timings come from the element, with -1
     * timings turned into 0.
     */
    public HttpRequest(HtmlPageScannerElement parseElement) throws IOException{
    	String[] headerFields2 = parseElement.getRequestHeader();
    	// skip first line (request line)
    	for(int i = 1; i < headerFields2.length; i++) header.addElement(headerFields2[i]);

    	useSSL = parseElement.getProtocol().equalsIgnoreCase("https");
    	
        httpMethod = "GET";
        httpUrl = parseElement.getFile();
        httpProtocolVersion = "1.1";

        urlProtocol = parseElement.getProtocol().toLowerCase();
        urlHost = parseElement.getHost();
        urlPort = parseElement.getPort();
        urlFile = parseElement.getFile();
        
        content = null;
        requestStartDate = new Date(parseElement.getRequestStartTime());
        
        socketOpenTime = parseElement.getSocketOpenTime();
        if(socketOpenTime == -1) socketOpenTime = 0;
        requestTransmitTime = parseElement.getRequestTransmitTime();
        if(requestTransmitTime == -1) requestTransmitTime = 0;
        
    	// Taken as reported, not recomputed from the header lines.
    	requestTransmitSize = parseElement.getRequestTransmitSize();
        
        
        if(socketOpenTime > 0 || requestTransmitTime > 0) ;
        else socketOpenTime = 1;

    	// be sure convertedFirstHeaderLine is valid
    	convertedFirstHeaderLine = convertFirstHeaderLine(true);    	
    }

    /**
     * Copies strings, body bytes and the start date one by one, so the copy can be edited without
     * touching the source. The stream, SSL server data and disableBrowserCache keep their
     * defaults.
     */
    public HttpRequest (HttpRequest source){
    	for (int i = 0; i < source.receiveLog.size(); i++) receiveLog.addElement(new String((String) source.receiveLog.elementAt(i)));
    	for (int i = 0; i < source.transmitLog.size(); i++) transmitLog.addElement(new String((String) source.transmitLog.elementAt(i)));
    	for (int i = 0; i < source.header.size(); i++) header.addElement(new String((String) source.header.elementAt(i)));
    	if (source.convertedFirstHeaderLine != null) convertedFirstHeaderLine = new String(source.convertedFirstHeaderLine);
    	useSSL = source.useSSL;
    	if (source.httpMethod != null) httpMethod = new String(source.httpMethod);
    	if (source.httpUrl != null) httpUrl = new String(source.httpUrl);
    	if (source.httpProtocolVersion != null) httpProtocolVersion = new String(source.httpProtocolVersion);
        if (source.urlProtocol != null) urlProtocol = new String(source.urlProtocol); 
        if (source.urlHost != null) urlHost = new String(source.urlHost);
        urlPort = source.urlPort;
        if (source.urlFile != null) urlFile = new String(source.urlFile);
        if (source.content != null){
        	content = new byte[source.content.length];
        	System.arraycopy(source.content, 0, content, 0, source.content.length);
        }
        compressedContentUncompressed = source.compressedContentUncompressed;
        if (source.requestStartDate != null) requestStartDate = new Date(source.requestStartDate.getTime());
        socketOpenTime = source.socketOpenTime;
        requestTransmitTime = source.requestTransmitTime;
        requestTransmitSize = source.requestTransmitSize;
    }

    /**
     * Reads the header one byte at a time, casting each byte to a char, then reads exactly
     * Content-Length body bytes. It then derives protocol, host, port and path, either from
     * httpUrl or from sslServerData. The receive log is copied into logOut whether parsing
     * succeeds or fails.
     */
    HttpRequest(InputStream in, ProxySSLServerData sslServerData, Vector logOut) throws Exception {
		try{
			
		bin = new PushbackInputStream(new BufferedInputStream(in));
		this.sslServerData = sslServerData;
		
		receiveLog.addElement(new String("-- vv -- raw request start [" + ZoneTime.dateToShortString() + "] -- vv --"));
		
		requestStartDate = ZoneTime.currentDate();
		
		// charInt always holds the next unread byte; after the loop it is -1 at end of stream, so
		// the body read below can be skipped.
		int charInt = bin.read();
		
		StringBuffer lineBuf = new StringBuffer(128);
		boolean headerFinished = false;
		while (charInt != -1 && headerFinished == false)
		{
			char c = (char) charInt;
			switch (c){
			// A pair of line-end bytes in either order counts as one line end, so the header ends
			// at a second pair, as in CRLF CRLF. For "A\r\n\r\nB", "A" is stored and the empty
			// line ends the header, leaving "B" as the first body byte.
			case '\r' :
			case '\n' :
				{
					String lineStr = lineBuf.toString();
					if(RFC822_LONG_HEADER_FIELDS == false) lineStr = lineStr.trim();
					if (lineStr.length() > 0)
					{
						receiveLog.addElement(new String(">>> header: " + lineStr));
						header.addElement(lineStr);
						lineBuf = new StringBuffer(128);
					}
					charInt = bin.read();
					// End of stream right after a line end leaves the switch; the loop then stops
					// because charInt is -1.
					if (charInt == -1) break;
					if (charInt == '\n' || charInt == '\r') ;
					else bin.unread(charInt);
					// An empty line marks the header end; otherwise the next byte is read here to
					// continue the loop.
					if (lineStr.length() == 0) headerFinished = true; 
					else charInt = bin.read();
					break;
				}
				default : 
				{
					lineBuf.append(c);
					charInt = bin.read();
				}
			}
		}
		
		// Folded lines are joined onto the field before them: "X-A: one" followed by " two"
		// becomes "X-A: one two". The request line at index 0 is never joined.
		if(RFC822_LONG_HEADER_FIELDS == true && header.size() > 1){
			Vector headerFieldsVectorTrim = new Vector();
			headerFieldsVectorTrim.addElement(header.elementAt(0));
			for(int i = 1; i < header.size(); i++){
				String headerField = (String) header.elementAt(i);
				if(headerField.startsWith(" ") == false) headerFieldsVectorTrim.addElement(headerField); // new field
				else{ // attach content to previous field-line
					String modHeaderField = (String) headerFieldsVectorTrim.lastElement();
					headerFieldsVectorTrim.setElementAt(modHeaderField + headerField, headerFieldsVectorTrim.size()-1);
				}
			}
			// cut leading and trailing whitespaces
			for(int i = 0; i < headerFieldsVectorTrim.size(); i++){
				headerFieldsVectorTrim.setElementAt(((String) headerFieldsVectorTrim.elementAt(i)).trim(), i); 
			}
			header = headerFieldsVectorTrim;
		}
		
		if (header.size() > 0){
			String s = (String) header.elementAt(0);
			// Here the version keeps its prefix and is uppercased, e.g. "HTTP/1.1", unlike the
			// "1.1" stored by the other constructors.
			StringTokenizer st = new StringTokenizer(s, " \t");
			if (st.hasMoreTokens() == true){
				String method = st.nextToken().toUpperCase();
				httpMethod = method;
				if (st.hasMoreTokens() == true){
					httpUrl = st.nextToken();
				}
				if (st.hasMoreTokens() == true){
					httpProtocolVersion = st.nextToken().toUpperCase();
				}
			}
			if(HttpClientWebServerSettings.isActive() == true){
				String attachHostPort = "http://"+HttpClientWebServerSettings.getForwardDnsHostName();
				if(HttpClientWebServerSettings.getForwardPort() != 80) attachHostPort += ":"+HttpClientWebServerSettings.getForwardPort();
				if(httpUrl.startsWith("/") == false) attachHostPort += "/";
				
				httpUrl = attachHostPort + httpUrl;
				String headerFirstLineStr = httpMethod + " " + httpUrl;
				if(httpProtocolVersion != null) headerFirstLineStr += " " + httpProtocolVersion;
				header.setElementAt(headerFirstLineStr, 0);
			}
		}
		
		// extract def. body-properties
		int contentLength = -1;
		String contentLengthStr = getHeaderField("content-length");
		if (contentLengthStr != null){
			try{
				// An unparsable value is ignored and leaves -1, so no body is read.
				contentLength = Integer.valueOf(contentLengthStr);
			}
			catch(NumberFormatException e){}
		} 
		
		// Reads in chunks of at most 8192 bytes and stops early at end of stream, so content can
		// be shorter than the declared length.
		if (charInt != -1 && contentLength > 0){
			ByteArrayOutputStream contentOut = new ByteArrayOutputStream(Math.min(contentLength, 8192));
			byte[] readBuf = new byte[8192];
			int c2 = 0;
			while (c2 < contentLength){
				int readRes = bin.read(readBuf, 0, Math.min(readBuf.length, contentLength - c2));
				if (readRes == -1) break;
				contentOut.write(readBuf, 0, readRes);
				c2 += readRes;
			}
			content = contentOut.toByteArray();
		}
        
        if (sslServerData == null){
        	URL url = new URL(httpUrl);
            urlProtocol = url.getProtocol().toLowerCase();
            urlHost = url.getHost();
            urlPort = url.getPort();
            if(urlPort <= 0){
                if(urlProtocol.compareTo("http") == 0) urlPort = 80;
                if(urlProtocol.compareTo("https") == 0) urlPort = 443;
            }
            urlFile = url.getFile();
        }
        else{
            // Inside an SSL tunnel the request line carries only the path, so the target comes
            // from the SSL data and the path is the URL as received.
            urlProtocol = "https";
            urlHost = sslServerData.getTargetServerName();
            urlPort = sslServerData.getTargetServerPort();
            urlFile = new String(httpUrl);
        }
        // A null or empty path becomes "/", so getUri never returns an empty string here.
        if (urlFile == null) urlFile = "/";
        if (urlFile.length() == 0) urlFile = "/";
        
        receiveLog.addElement(new String("-- ^^ -- raw request end [" + ZoneTime.dateToShortString() + "] -- ^^ --"));

		} // try
		catch(Exception e){
			// Header lines read before the failure still reach the caller's log before the
			// exception is rethrown.
			for (int i = 0; i < receiveLog.size(); i++) logOut.addElement(receiveLog.elementAt(i));
			throw e;
		}
        for (int i = 0; i < receiveLog.size(); i++) logOut.addElement(receiveLog.elementAt(i));
    }

    void setSSL(boolean useSSLFlag){
    	useSSL = useSSLFlag;
    }
    
    public boolean useSSL(){
    	return useSSL;
    }
    
    public void setCompressedContentUncompressed(boolean value){
    	compressedContentUncompressed = value;
    }
    public boolean getCompressedContentUncompressed(){
    	return compressedContentUncompressed;
    }
        
    public String getHttpMethod(){
    	return this.httpMethod;
    }
    
    /**
     * The default port is chosen by useSSL rather than by the protocol string: https on 443 gives
     * no port suffix, and http on 8080 gives ":8080". A NullPointerException from an unset field
     * returns null.
     */
    public String getUrl(){ // note: returns the full url
    	try{
	    	StringBuffer sb = new StringBuffer(80);
	    	sb.append(getProtocol());
	    	sb.append("://");
	    	sb.append(getHost());
	    	int defPort = 80;
	    	int port = getPort();
	    	if(useSSL()) defPort = 443;
	    	if(port != defPort) sb.append(":" + port);
	    	sb.append(getUri());
	    	
	    	return sb.toString();
    	}
    	catch(NullPointerException e){return null;}
    }
    
    public String getProtocol(){
        // Lowercased on each call, since some constructors store the protocol exactly as given.
        return this.urlProtocol.toLowerCase();
    }
    
    public String getHost(){
        return this.urlHost;
    }
    
    public int getPort(){
        return this.urlPort;
    }
    
    public String getHttpProtocolVersion(){
        return this.httpProtocolVersion;
    }
    
    /**
     * Returns the live vector, so changes made through it change this request.
     */
    public Vector getHeader(){
    	return header;
    }

    /**
     * A snapshot array; later header edits do not change it.
     */
    public String[] getRequestHeader(){
    	String[] headerFieldArray = new String[header.size()];
		for(int i = 0; i < header.size(); i++) headerFieldArray[i] = (String) header.elementAt(i);
		return headerFieldArray;
    }

    /**
     * A plain substring test over whole lines, names included, and over the request line when it
     * is still at index 0.
     */
    public boolean hasHeaderFieldTextPattern(String valuePattern){
    	for(int i = 0; i < header.size(); i++){
    		String headerField = (String) header.elementAt(i);
    		if(headerField.indexOf(valuePattern) >= 0) return true;
    	}
    	return false;
    }
 
    String getConvertedFirstHeaderLine(){return convertedFirstHeaderLine;}
    
    /**
     * The given vector is used as is, not copied.
     */
    void setHeader(Vector header) { this.header = header; }
      
    /**
     * Returns the trimmed value of the first field whose name matches, ignoring case;
     * "Content-Length: 12" gives "12". Lines with no colon, with a colon first, or with a colon as
     * the last character are skipped, so an empty-valued field reads as null.
     */
    public String getHeaderField(String fieldType){
    	if (header == null) return null;
        for(int i = 0; i < header.size(); i++){
            String buf = (String) header.elementAt(i);
            int pos = buf.indexOf(":");
            if (pos <= 0) continue;
            if (pos+1 >= buf.length()) continue;
            String type = buf.substring(0, pos).trim();
            String value = buf.substring(pos + 1).trim();
            if(type.equalsIgnoreCase(fieldType)) return value;
        }
        return null;
    }
    
    public String getUri(){
        // The path, including any query string.
        return urlFile;
    }

    /**
     * The query is cut first, then any ';' path parameter: "/a/b.jsp;jsessionid=x?y=1" becomes
     * "/a/b.jsp". A '?' at position 0 gives null, and a ';' at position 0 is kept.
     */
    public String getPlainFile(){
    	if(urlFile == null) return null;
    	if(urlFile.length() == 0) return null;
    	
    	// remove parameters (or '?' at first-position)
    	String retFile = new String(urlFile);
    	int pos = retFile.indexOf("?");
    	if(pos == 0) return null;
    	if(pos > 0){
    		retFile = retFile.substring(0, pos);
    	}
    	// remove path parameters (e.g. jsessionid)
    	pos = retFile.indexOf(";");
    	if(pos > 0){
    		retFile = retFile.substring(0, pos);
    	}
    	return retFile;
    }
    
    public int getContentLength(){
    	// -1 means no body at all, while 0 means an empty one.
    	if(content == null) return -1;
    	return content.length;
    }

	public byte[] getContent(){
		if(content == null) return null;
		// Returns the internal array, so writes to it change the body that will be sent.
		return content;
	}
	
	private boolean isCompressedContent(){
		if(content == null) return false;
		String contentEncoding = getHeaderField("Content-Encoding");
		if(contentEncoding == null) return false;
		// Only gzip and deflate count as compressed, and only when there is a body.
		if(contentEncoding.equalsIgnoreCase("gzip") == false && contentEncoding.equalsIgnoreCase("deflate") == false) return false;
		return true;
	}
    
	// * decompresses gzip or deflate content and updates "Content-Length"
    // * does not change the "Content-Encoding"-field
    // * sets compressedContentUncompressed-flag so that transmitRequest compresses the content again
    public void decompressContent(){
    	// The flag check makes a second call a no-op, so the body is never unpacked twice.
    	if(isCompressedContent() == false) return;
    	if(compressedContentUncompressed == true) return;
		String contentEncoding = getHeaderField("Content-Encoding");
		if(contentEncoding != null){ // simplification - should never fail  
			if(contentEncoding.equalsIgnoreCase("gzip")){
				try{
					// A failed unpack prints the stack trace and leaves content and the flag
					// unchanged, so the method returns below without touching Content-Length.
					content = Lib.gunzip(content);
					compressedContentUncompressed = true;
				} catch (Exception e){e.printStackTrace();}
			}
			if(contentEncoding.equalsIgnoreCase("deflate")){
				try{
					content = Lib.inflate(content);
					compressedContentUncompressed = true;
				} catch (Exception e){e.printStackTrace();}
			}
		}
    	
		if(compressedContentUncompressed == false) return;
		//  replace old content-length
		if(hasHeaderField("Content-Length") == true) replaceHeaderField("Content-Length", ""+content.length);
    }
	
	public String getContentString(){
		if(content == null) return "";
		// Decoded with the platform default charset.
		return new String(content);
	}
	public Vector getContentStringVector(){
		Vector contentVector = new Vector();
		String contentStr = getContentString();
		// Splits on CR and LF; runs of line ends produce no empty entries, because StringTokenizer
		// skips consecutive delimiters.
		StringTokenizer stk = new StringTokenizer(contentStr, "\r\n");
		while(stk.hasMoreTokens() == true){
			String lineToken = stk.nextToken();
			contentVector.addElement(lineToken);
		}
		return contentVector;
	}
	/**
	 * A null or empty body is not ASCII; otherwise the decision is left to Lib.isAsciiContent.
	 */
	public boolean isAsciiContent(){
		if(content == null) return false;
		if(content.length == 0) return false;
		return Lib.isAsciiContent(content, 2048);
	}
	/**
	 * The part before the first ';', trimmed and lowercased: "Text/XML; charset=utf-8" gives
	 * "text/xml".
	 */
	public String getContentType(){
		String contentTypeStr = getHeaderField("Content-Type");
		if(contentTypeStr == null) return null;
		contentTypeStr = contentTypeStr.trim();
		if(contentTypeStr.length() == 0) return null;
		StringTokenizer stk = new StringTokenizer(contentTypeStr, ";");
		if(stk.hasMoreTokens() == false) return null;
		String typeToken = stk.nextToken().trim();
		if(typeToken.length() == 0) return null;
		return typeToken.toLowerCase();
	}
	/**
	 * Everything after the first ';', trimmed but not lowercased, e.g. "charset=utf-8"; null when
	 * there is no ';'.
	 */
	public String getContentSubtype(){
		String contentTypeStr = getHeaderField("Content-Type");
		if(contentTypeStr == null) return null;
		contentTypeStr = contentTypeStr.trim();
		if(contentTypeStr.length() == 0) return null;
		int pos = contentTypeStr.indexOf(";");
		if(pos == -1) return null;
		String subTypeStr = contentTypeStr.substring(pos+1).trim();
		if(subTypeStr.length() == 0) return null;
		return subTypeStr;
	}
	/**
	 * "charset=\"utf-8\"" and "charset=utf-8" both give "UTF-8". Quotes are removed only when the
	 * value is longer than 2 characters, and any other parameter name gives null.
	 */
	public String getContentSubtypeCharset(){
		String contentSubtypeStr = getContentSubtype();
		if(contentSubtypeStr == null) return null;
		
		int pos = contentSubtypeStr.indexOf("=");
		if(pos <= 0) return null;
		String subTypeVariable = contentSubtypeStr.substring(0, pos).trim();
		if(subTypeVariable.equalsIgnoreCase("charset") == false) return null;
		String subTypeValue = contentSubtypeStr.substring(pos+1).trim();
		if(subTypeValue.length() == 0) return null;
		if(subTypeValue.length() > 2 && subTypeValue.startsWith("\"") && subTypeValue.endsWith("\"")){
			String quodedValue = subTypeValue.substring(1);
			quodedValue = quodedValue.substring(0, quodedValue.length()-1);
			quodedValue = quodedValue.trim();
			if(quodedValue.length() == 0) return null;
			return quodedValue.toUpperCase();
		}
		return subTypeValue.toUpperCase();
	}
	
	/**
	 * A Content-Type containing "xml" decides true at once, and a multipart type without "xml"
	 * decides false. Otherwise, an ASCII body counts as XML when its first non-blank line starts
	 * with "<?xml", ignoring case.
	 */
	public boolean isXmlRequest(){
		if(content == null) return false;
		if(content.length == 0) return false;
		
		boolean xmlContent = false;
		
		String contentType = getContentType();	
		if(contentType != null){
			xmlContent = contentType.toLowerCase().indexOf("xml") >= 0;
			if(xmlContent == false && contentType.toLowerCase().indexOf("multipart") >= 0) return false;
		}
		
		if(xmlContent == false && isAsciiContent() == true){
			Vector contentStringVector = getContentStringVector();
			scanLoop: for(int i = 0; i < contentStringVector.size(); i++){
				String lineToken = ((String) contentStringVector.elementAt(i)).trim();
				if(lineToken.length() == 0) ;
				else{
					xmlContent = lineToken.toLowerCase().startsWith("<?xml");
					break scanLoop;
				}
			}
		}
		return xmlContent;
	}
	
	public boolean isMalformedMultipartRequest(){
		if(content == null) return false;
		if(content.length == 0) return false;

		String contentType = getContentType();	
		if(contentType == null) return false;
		if(contentType.toLowerCase().startsWith("multipart/form-data") == false) return false;
		
		String boundaryStr = null;
		String homeBoundaryStr = getHeaderField("Content-Type");
		// Cannot be null here, because getContentType has just returned a value from this same
		// field.
		int pos = homeBoundaryStr.toLowerCase().indexOf("boundary");
		if(pos != -1){
			homeBoundaryStr = homeBoundaryStr.substring(pos);
			// "boundary=----abc" splits on '=', ';' and quote into "boundary" and "----abc", so
			// the second token is the boundary.
			StringTokenizer stk = new StringTokenizer(homeBoundaryStr, "=;\"");
			stk.nextToken();
			if(stk.hasMoreTokens() == true){
				String nextToken = stk.nextToken().trim();
				boundaryStr = nextToken;
			}
		}
		if(boundaryStr == null) return false;
		
		// A single CR anywhere means the body is taken to use CRLF line ends; with none it uses
		// bare LF.
		boolean missingCarretReturn = true;
		scanLoop: for(int i = 0; i < content.length; i++){
			if(content[i] == '\r'){
				missingCarretReturn = false;
				break scanLoop;
			}
		}
		
		boolean missingEndStr = true;
		Vector contentStrVector = getContentStringVector();
		Vector cleverContentStrVector = new Vector();
		// Keeps only lines starting with the boundary; the body counts as properly closed when the
		// last of them equals the boundary followed by "--".
		for(int i = 0; i <  contentStrVector.size(); i++) if(((String) contentStrVector.elementAt(i)).startsWith(boundaryStr)) cleverContentStrVector.addElement((String) contentStrVector.elementAt(i));
		if(cleverContentStrVector.size() > 0 && ((String) cleverContentStrVector.elementAt(cleverContentStrVector.size()-1)).compareTo(boundaryStr + "--") == 0) missingEndStr = false;
		
		// Malformed means bare LF line ends, a missing closing boundary, or both.
		return (missingCarretReturn || missingEndStr);
	}
	
	/**
	 * Uses the same detection as isMalformedMultipartRequest, first turning bare LF line ends into
	 * CRLF and then checking the converted body for a closing boundary. When that is missing, the
	 * body is cut before the last boundary found and a closing boundary line is appended.
	 */
	public void repairMalformedMultipartRequest() throws IOException{
		if(content == null) return;
		if(content.length == 0) return;

		String contentType = getContentType();	
		if(contentType == null) return;
		if(contentType.toLowerCase().startsWith("multipart/form-data") == false) return;
		
		String boundaryStr = null;
		String homeBoundaryStr = getHeaderField("Content-Type");
		int pos = homeBoundaryStr.toLowerCase().indexOf("boundary");
		if(pos != -1){
			homeBoundaryStr = homeBoundaryStr.substring(pos);
			StringTokenizer stk = new StringTokenizer(homeBoundaryStr, "=;\"");
			stk.nextToken();
			if(stk.hasMoreTokens() == true){
				String nextToken = stk.nextToken().trim();
				boundaryStr = nextToken;
			}
		}
		if(boundaryStr == null) return;
		
		boolean missingCarretReturn = true;
		scanLoop: for(int i = 0; i < content.length; i++){
			if(content[i] == '\r'){
				missingCarretReturn = false;
				break scanLoop;
			}
		}
		
		if(missingCarretReturn == true){
			// convert "\n" line ends to "\r\n"
			ByteArrayInputStream bin3 = new ByteArrayInputStream(content);
			ByteArrayOutputStream bout3 = new ByteArrayOutputStream();
			int b3 = bin3.read();
			while(b3 != -1){
				// Each LF gets a CR in front, so "a\nb" becomes "a\r\nb"; this runs only when the
				// body had no CR at all.
				if(b3 == '\n') bout3.write('\r');
				bout3.write(b3);
				b3 = bin3.read();
			}
			bin3.close();
			bout3.close();
			content = bout3.toByteArray();
		}
		
		boolean missingEndStr = true;
		Vector contentStrVector = getContentStringVector();
		Vector cleverContentStrVector = new Vector();
		for(int i = 0; i <  contentStrVector.size(); i++) if(((String) contentStrVector.elementAt(i)).startsWith(boundaryStr)) cleverContentStrVector.addElement((String) contentStrVector.elementAt(i));
		if(cleverContentStrVector.size() > 0 && ((String) cleverContentStrVector.elementAt(cleverContentStrVector.size()-1)).compareTo(boundaryStr + "--") == 0) missingEndStr = false;
		
		if(missingEndStr == true){
			// cut content at the last boundary and append the closing boundary
			int newEndIndex = -1;
			// Walks every match of the boundary bytes, jumping past each one, so newEndIndex ends
			// at the start of the last match.
			int index = Lib.binaryIndex(content, 0, boundaryStr.getBytes());
			while(index != -1){
				newEndIndex = index;
				index = Lib.binaryIndex(content, index + boundaryStr.length(), boundaryStr.getBytes());
			}
			
			if(newEndIndex != -1){
				byte[] backup = new byte[newEndIndex];
				System.arraycopy(content, 0, backup, 0, newEndIndex);
				// If the last boundary starts at byte 40, bytes 0 to 39 are kept and the boundary,
				// "--" and CRLF are appended.
				content = Lib.mergeByteArrays(backup, (boundaryStr + "--"+"\r\n").getBytes());
			}
		}
	}
	
	public Date getRequestStartDate(){
		return requestStartDate;
	}
	
	void setSocketOpenTime(long value){
		socketOpenTime = value;
	}
    public long getSocketOpenTime(){
    	return socketOpenTime;
    }
    public long getRequestTransmitTime(){
    	return requestTransmitTime;
    }
    public long getRequestTransmitSize(){
    	return requestTransmitSize;
    }
    
    /**
     * For example "GET /a HTTP/1.1 (h:80) ..."; the version text depends on which constructor set
     * it, and a null version is left out.
     */
    public String getShortLog(){
		StringBuffer sb = new StringBuffer(100);
		sb.append(httpMethod);
		sb.append(" ");
		sb.append(urlFile);
		sb.append(" ");
		if(httpProtocolVersion != null) sb.append(httpProtocolVersion);
		sb.append(" (");
		sb.append(urlHost);
		sb.append(":");
		sb.append(urlPort);
		sb.append(") ...");
		return sb.toString();
    }
    
    public Vector getReceiveLog(){
    	return receiveLog;
    }
    
    /**
     * Close errors are ignored, and nulling the field makes a second call a no-op.
     */
    void closeReader(){
    	if(bin != null){
			try{bin.close();} catch (Exception e){}
			bin = null;
    	}
    }
    
    /**
     * The name is the first token split on space, colon and tab, so "Content-Length:12" and
     * "Content-Length : 12" both match; a request line at index 0 matches its method.
     */
    boolean hasHeaderField(String fieldType){
        for(int i = 0; i < header.size(); i++){
            StringTokenizer st = new StringTokenizer((String) header.elementAt(i), " :\t");
            if (st.hasMoreTokens() == false) continue;
            String type = st.nextToken();
            if(type.equalsIgnoreCase(fieldType)) return true;
        }
        return false;
    }
    
    /**
     * pos indexes the header vector; a value beyond its size throws
     * ArrayIndexOutOfBoundsException.
     */
    void addHeaderField(String headerField, String value, int pos){
    	header.insertElementAt(new String(headerField + ": " + value), pos);
    }
	public void addOrReplaceHeaderField(String headerField, String value){
		// The first field with that name is replaced; only when none exists is a new line appended
		// at the end.
		if (replaceHeaderField(headerField, value) == true) return;
		appendHeaderField(headerField, value);
	}
	void stripHeaderField(int pos){
    	header.remove(pos);
    }
	/**
	 * Removes only the first field with this name and reports whether one was found.
	 */
	public boolean stripHeaderField(String headerField){
		for(int i = 0; i < header.size(); i++){
			StringTokenizer st = new StringTokenizer((String) header.elementAt(i), " :\t");
			if (st.hasMoreTokens() == false) continue;
			String type = st.nextToken();
			if(type.equalsIgnoreCase(headerField) == false) continue;
			header.remove(i);
			return true;
		}
		return false;
	}
	public void appendHeaderField(String headerField, String value){
    	header.addElement(headerField + ": " + value);
    }
	public boolean replaceHeaderField(String headerField, String value){
		for(int i = 0; i < header.size(); i++){
			StringTokenizer st = new StringTokenizer((String) header.elementAt(i), " :\t");
			if (st.hasMoreTokens() == false) continue;
			String type = st.nextToken();
			if(type.equalsIgnoreCase(headerField)){
				// The line is rebuilt with the name as it was spelled in the line, not as passed
				// in.
				header.setElementAt(new String(type + ": " + value), i);
				return true;
			}
	    }
    	return false;
    }
	public boolean hasSearchPatternInAnyHeaderFieldValue(String patternStr){
		for(int i = 0; i < header.size(); i++){
			String headerItem = (String) header.elementAt(i);
			int pos = headerItem.indexOf(":");
			if(pos <= 0) continue; // field-name starting with ":" or empty 
			// Only the text after the first colon is searched, so field names cannot match.
			String fieldValue = headerItem.substring(pos+1);
			if(fieldValue.indexOf(patternStr) != -1) return true;
		}
		return false;
	}
	
	/**
	 * The body is copied, and Content-Length is left as it was.
	 */
	public void setContent(byte[] content){
        if(content == null) this.content = null;
        else{
        	this.content = new byte[content.length];
        	System.arraycopy(content, 0, this.content, 0, content.length);
        }
    }
    
    /**
     * Writes the request line in ISO-8859-1, then each header line, a blank line and the body,
     * adding the bytes of the request line, headers and body to requestTransmitSize. With
     * rebuildFirstLine false, the line is rebuilt from method and path; with true, the original
     * line is sent, downgraded to HTTP/1.0 when allowHttp11 is false. Header element 0 is removed
     * in both branches, so the header no longer holds the request line afterwards.
     */
    void transmitRequest(BufferedOutputStream bout, boolean rebuildFirstLine, boolean allowHttp11) throws IOException{

    	String modifiedHttpProtocolVersion = httpProtocolVersion;
    	
    	// compress content again
    	byte[] gzipCorrectedContent = null;
    	// The body stays unpacked in content for logging, and only the bytes written are
    	// compressed again, using the encoding named in Content-Encoding.
    	if(compressedContentUncompressed == true){
			String contentEncoding = getHeaderField("Content-Encoding");
			if(contentEncoding != null){
				if(contentEncoding.equalsIgnoreCase("gzip")) gzipCorrectedContent = Lib.gzip(content);
				if(contentEncoding.equalsIgnoreCase("deflate")) gzipCorrectedContent = Lib.deflate(content);
			}
    	}
    	
        transmitLog.addElement(new String("-- vv -- convert request start [" + ZoneTime.dateToShortString() + "] -- vv --"));
        
        long startTime = System.currentTimeMillis();
        
    	// Removes the fields that let a server answer 304 Not Modified, plus Date; each call
    	// removes only the first field of each name.
    	if(disableBrowserCache == true){
    		stripHeaderField("If-Modified-Since");		// e g "If-Modified-Since: Tue, 01 Jan 2008 23:16:17 GMT"
    		stripHeaderField("If-Unmodified-Since");
			stripHeaderField("If-None-Match");				// e g  "If-None-Match: "37d86-3cb-47752003""
    		stripHeaderField("Date");
    	}
    	
        if(rebuildFirstLine == false){
        	
            String convertedFirstLine = convertFirstHeaderLine(allowHttp11);
            convertedFirstHeaderLine = convertedFirstLine;
            
            transmitLog.addElement(new String(">>> header: " + convertedFirstLine));
            // ISO-8859-1 turns each char back into one byte, matching the byte-to-char cast used
            // when the header was read.
            byte buf[] = (convertedFirstLine + "\r\n").getBytes("ISO-8859-1");
            bout.write(buf, 0, buf.length);
            requestTransmitSize += buf.length;
            stripHeaderField(0);
        }
        else{
        	// send the original first line, downgraded to HTTP/1.0 if required
			String headerFirstStr = (String) header.elementAt(0);
			
			if(modifiedHttpProtocolVersion != null){
				if(allowHttp11 == false){ // downgrade http 1.1 to 1.0
					// The last "http/" is found case-insensitively and everything from there is
					// replaced: "POST /x HTTP/1.1" becomes "POST /x HTTP/1.0". This runs only when
					// a version was parsed.
					int pos = headerFirstStr.toLowerCase().lastIndexOf("http/");
					if(pos > 0) headerFirstStr = headerFirstStr.substring(0, pos).trim() + " HTTP/1.0"; // note: insert blank
				}
			}
			
			convertedFirstHeaderLine = convertFirstHeaderLine(allowHttp11);
			transmitLog.addElement(new String(">>> header: " + headerFirstStr));
			byte buf[] = (headerFirstStr + "\r\n").getBytes("ISO-8859-1");
			bout.write(buf, 0, buf.length);
			requestTransmitSize += buf.length;
			stripHeaderField(0);
		}

        for(int i = 0; i < header.size(); i++){
        	// refresh content-length for compressed content
        	String headerItem = (String) header.elementAt(i);
        	// Only the bytes written carry the compressed length, e.g. 1200 unpacked bytes sent as
        	// 300 give "Content-Length: 300"; the header vector and the log keep the old value.
        	if(gzipCorrectedContent != null){
        		int pos = headerItem.indexOf(":");
        		if(pos > 0){
        			String fieldName = headerItem.substring(0, pos).trim();
        			if(fieldName.equalsIgnoreCase("Content-Length")){
        				headerItem = "Content-Length: "+gzipCorrectedContent.length;
        			}
        		}
        	}
        	byte buf[] = (headerItem + "\r\n").getBytes("ISO-8859-1");
            bout.write(buf, 0, buf.length);
            requestTransmitSize += buf.length;
            transmitLog.addElement(new String(">>> header: " + (String) header.elementAt(i)));
        }
        // The blank line ending the header; these two bytes are not added to requestTransmitSize.
        bout.write('\r');
        bout.write('\n');

        if (content != null)
        {
        	if (gzipCorrectedContent == null){
	            bout.write(content, 0, content.length);
	            requestTransmitSize += content.length;
	            transmitLog.addElement(new String(">>> content: " + new String(content)));
        	}
        	else{
        		bout.write(gzipCorrectedContent, 0, gzipCorrectedContent.length);
        		requestTransmitSize += gzipCorrectedContent.length;
                transmitLog.addElement(new String(">>> content (compressed): " + new String(content)));
        	}
        }
        bout.flush();
        transmitLog.addElement(new String("-- ^^ -- convert request end ["+ZoneTime.dateToShortString()+"] -- ^^ --"));
          
        // Measured from after recompression to the flush, so it covers writing only.
        requestTransmitTime = System.currentTimeMillis() - startTime;
        if(requestTransmitTime == 0 && socketOpenTime == 0) socketOpenTime = 1;
    }
    
    /**
     * Always uses urlFile, so an absolute request URL becomes path-only: method "GET", path "/a?b"
     * and allowHttp11 true give "GET /a?b HTTP/1.1".
     */
    private String convertFirstHeaderLine(boolean allowHttp11){
    	String convHeaderLine = "";
		
		String method = getHttpMethod();
    	String uri = getUri();
    	convHeaderLine = method + " " + uri;
    	String protocol;
		if(allowHttp11 == false) protocol = "HTTP/1.0";
		else protocol = "HTTP/1.1";
		convHeaderLine += " " + protocol;
		return convHeaderLine;
    }
    
    public Vector getTransmitLog(){
    	return transmitLog;
    }
    
    /**
     * Field order here must match readObject exactly, because the stream carries no field names.
     */
    public void writeObject(DataOutputStream objectOut) throws IOException{
    	
        ObjectTransfer.writeObjectStringVector(objectOut, header);
        ObjectTransfer.writeObjectString(objectOut, convertedFirstHeaderLine);
        objectOut.writeBoolean(useSSL);
        ObjectTransfer.writeObjectString(objectOut, httpMethod);
        ObjectTransfer.writeObjectString(objectOut, httpUrl);
        ObjectTransfer.writeObjectString(objectOut, httpProtocolVersion);
        ObjectTransfer.writeObjectString(objectOut, urlProtocol);
        ObjectTransfer.writeObjectString(objectOut, urlHost);
        objectOut.writeInt(urlPort);
        ObjectTransfer.writeObjectString(objectOut, urlFile);
        ObjectTransfer.writeObjectByteArray(objectOut, content);
        objectOut.writeBoolean(compressedContentUncompressed);
        ObjectTransfer.writeDate(objectOut, requestStartDate);
        objectOut.writeLong(socketOpenTime);
        objectOut.writeLong(requestTransmitTime);
        objectOut.writeLong(requestTransmitSize);
    }
   
	public void readObject(DataInputStream objectIn, String objectVersion) throws IOException{
    	
		header = ObjectTransfer.readObjectStringVector(objectIn);
		convertedFirstHeaderLine = ObjectTransfer.readObjectString(objectIn);
		useSSL = objectIn.readBoolean();
		httpMethod = ObjectTransfer.readObjectString(objectIn);
		httpUrl = ObjectTransfer.readObjectString(objectIn);
		httpProtocolVersion = ObjectTransfer.readObjectString(objectIn);
		urlProtocol = ObjectTransfer.readObjectString(objectIn);
		urlHost = ObjectTransfer.readObjectString(objectIn);
		urlPort = objectIn.readInt();
		urlFile = ObjectTransfer.readObjectString(objectIn);
		content = ObjectTransfer.readObjectByteArray(objectIn);
		// The version strings are compared lexicographically; for versions ordering before
		// "V4.6-M" the flag is not in the stream and keeps its current value.
		if(objectVersion.compareTo("V4.6-M") >= 0) compressedContentUncompressed = objectIn.readBoolean();
    	
		requestStartDate = ObjectTransfer.readDate(objectIn);
		socketOpenTime = objectIn.readLong();
		requestTransmitTime = objectIn.readLong();
		requestTransmitSize = objectIn.readLong();
		// Restores the same rule as the constructors, so both timings never both read zero after
		// loading.
		if(socketOpenTime == 0 && requestTransmitTime == 0) socketOpenTime = 1;
    }
}
