/*
 * Models one HTTP response as seen by the proxy sniffer. It can be read byte by byte from a server
 * stream, built from imported or page-scanner data, copied, or loaded from a data stream. The
 * stream constructor calls receiveHeader, which fills the header vector and then calls
 * removeProxyNtlmAuthenticate and parseHeader; it then picks readContent or readChunkedContent to
 * fill contentVector as a list of byte blocks. Parsed fields (status, content type, length) and
 * timing values are kept beside the raw header lines, so editing the header vector does not
 * re-parse them. transmitResponse writes a rewritten header with the joined content and, after a
 * successful write, restores the saved header lines.
 */
package syteto.proxysniffer;

import syteto.pagescanner.HtmlPageScannerElement;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.URLImportReaderURLItem;
import syteto.utils.ZoneTime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds raw header lines, parsed header values, content blocks, receive and transmit logs and
 * timing figures; most methods read or rewrite these shared fields, so the order of parsing and
 * editing matters.
 */
public class HttpResponse implements HttpResponseInterface
{
	/**
	 * Compression codes returned by getContentCompressionType; only GZIP and ZLIB lead to
	 * decompression, while NONE is returned for empty content or for a Content-Encoding other than
	 * gzip or deflate.
	 */
	private static final int CONTENT_COMPRESSION_UNKNOWN = 0;
	private static final int CONTENT_COMPRESSION_NONE    = 1;
	private static final int CONTENT_COMPRESSION_GZIP    = 2;
	private static final int CONTENT_COMPRESSION_ZLIB    = 3;
	
	// max. size of a single content receive buffer
	private static final int CONTENT_READ_BUFFER_SIZE = 65536;
	
	/**
	 * Raw header lines without CRLF, with the status line first; getHeaderField starts at index 1
	 * and the parsers treat index 0 as the status line, so the status line must stay at position
	 * 0.
	 */
	private Vector<String> header = new Vector<String>();	
	private String headerHttpProtocolVersion = null;
	/**
	 * -1 means no status has been parsed yet; getShortLog prints a placeholder for any value of 0
	 * or below.
	 */
	private int headerServerStatus = -1;
	private String headerServerStatusText = null;
	/**
	 * -1 means no Content-Length header was seen; parseHeader only writes while this is still -1,
	 * so the first Content-Length wins, and getHeaderContentLength reports -1 as 0.
	 */
	private int headerContentLength = -1;
	/**
	 * When parsed from header lines this holds the upper-cased media type without parameters, e.g.
	 * "text/html; charset=utf-8" gives "TEXT/HTML", with "charset=utf-8" kept in
	 * headerContentTypeParameter.
	 */
	private String headerContentType = null;
	private String headerContentTypeParameter = null;
		
	/**
	 * Content is held as byte blocks in arrival order; getContent concatenates them and
	 * getContentLength sums their lengths, so each stored block must hold exactly the bytes
	 * received and never a partly filled buffer.
	 */
	private Vector<byte[]> contentVector = new Vector<byte[]>();
	/**
	 * Lines from stream reading are copied to the caller's transmit log when the stream
	 * constructor finishes; transmitLog gets its lines from transmitResponse.
	 */
	private Vector<String> receiveLog = new Vector<String>();
	private Vector<String> transmitLog = new Vector<String>();
	
	// response header receive time in millis
	private long headerReceiveTime = -1;
	// response header received size in bytes (with line separators!)
	private long headerReceiveSize = 0;
	// response content: time to access and wait (receive first byte) in millis
	private long contentWaitTime = -1;
	// response content received time in millis
	private long contentReceiveTime = -1;
	// response end date
	private Date responseEndDate = null;
	
	// disable browser cache?
	private boolean disableBrowserCache = false;
	
	/**
	 * empty response
	 */
	public HttpResponse()
	{
		
	}
	
	/**
	 * HttpResponse from URLImportReaderURLItem (importer)
	 */
	public HttpResponse(URLImportReaderURLItem item)
	{
		// Builds a response from imported data, with no network involved: the header lines and the
		// parsed fields are both derived from the item's status, type and size.
		super();
		
		// -1 from the item means no status is known; 200 is assumed, so the status line and
		// headerServerStatus still carry a number.
		int status = item.getHttpStatusCode();
		if (status == -1) status = 200;
		
		// create response header -------------------------------------------------
		
		
		header.addElement("HTTP/1.1 " + status + " " + HttpTestURL.httpStatusToString(status));
		// Content-Type and Content-Length lines are added only when the item knows them, which
		// keeps the header lines in step with the parsed fields set below.
		if (item.getResponseContentType() != null)
			header.addElement("Content-Type: " + item.getResponseContentType().toLowerCase());
		if (item.getResponseContentSize() != -1)
			header.addElement("Content-Length: " + item.getResponseContentSize());

		headerHttpProtocolVersion = "HTTP/1.1";
		headerServerStatus = status;
		headerServerStatusText = HttpTestURL.httpStatusToString(status);
		
		// A missing size leaves headerContentLength at -1, which getHeaderContentLength reports as
		// 0.
		if (item.getResponseContentSize() != -1)
			headerContentLength = item.getResponseContentSize();
		if (item.getResponseContentType() != null)
			headerContentType = item.getResponseContentType().toLowerCase();
		headerContentTypeParameter = null;
		
		// There are no network timings for imported data, so header and content times are zero.
		// The size counts each line plus CRLF, plus the closing empty line; a single 15-character
		// status line alone gives 2 + 15 + 2 = 19.
		headerReceiveTime = 0;
		headerReceiveSize = 2;	// for final CRLF
		for (int i=0; i < header.size(); i++)
			headerReceiveSize += header.elementAt(i).length() + 2;	// len + CRLF
		
		contentWaitTime = 0;
		contentReceiveTime = 0;
		
		// ^^ assume response end 10 millis after request
		responseEndDate = new Date(item.getTimeStamp() + 10);
		
		// This check always holds in this constructor, because all three times were just set to
		// zero, so headerReceiveTime ends as 1, the same mapping readObject applies to all-zero
		// timings.
		if (headerReceiveTime == 0 && contentWaitTime == 0 && contentReceiveTime == 0)
			headerReceiveTime = 1;	// workaround for unknown zero values
	}
	
	/**
	 * HttpResponse from HtmlPageScannerElement (pagescanner)
	 */
	public HttpResponse(HtmlPageScannerElement page) throws IOException
	{
		// Builds a response from a page-scanner element: header lines are copied as given, while
		// status, length and type come from the element's own getters rather than from parsing
		// those lines.
		super();
		
		// create response header -------------------------------------------------
		
		String[] pageHeader = page.getResponseHeader();
		for (int i=0; i < pageHeader.length; i++)
			header.addElement(pageHeader[i]);
		
		// The protocol version is fixed to HTTP/1.1, whatever the copied status line says.
		headerHttpProtocolVersion = "HTTP/1.1";
		headerServerStatus = page.getHttpStatus();
		headerServerStatusText = HttpTestURL.httpStatusToString(headerServerStatus);
		headerContentLength = page.getResponseHeaderContentLength();
		headerContentType = page.getContentType();
		headerContentTypeParameter = page.getContentTypeParameter();
		
		// create response content ------------------------------------------------
		
		byte[] pageContent = page.getResponseContent();
		// When the copied header names Content-Encoding gzip or deflate, the content goes through
		// Lib.gzip or Lib.deflate before it is stored. The stored bytes then match that header and
		// the decoding done in getContentString; any other encoding value stores the bytes
		// unchanged.
		if (pageContent != null)
		{
			// This relies on the header vector filled above; if it ran before the copy loop it
			// would always find nothing.
			String compression = getHeaderField("Content-Encoding");
			if (compression != null)
			{
				if (compression.equalsIgnoreCase("gzip"))
				{
					pageContent = Lib.gzip(pageContent);
				}
					else
				if (compression.equalsIgnoreCase("deflate"))
				{
					pageContent = Lib.deflate(pageContent);
				}
			}
			
			contentVector.addElement(pageContent);
		}
		
		// ------------------------------------------------------------------------
		
		headerReceiveTime = page.getResponseHeaderReceiveTime();
		headerReceiveSize = page.getResponseHeaderReceiveSize();
		// No wait time is known for scanned pages, so it is zero; if the element's header and
		// content times are also zero, headerReceiveTime becomes 1.
		contentWaitTime = 0;
		contentReceiveTime = page.getResponseContentReceiveTime();
		responseEndDate = new Date(page.getResponseEndTime());
		
		if (headerReceiveTime == 0 && contentWaitTime == 0 && contentReceiveTime == 0)
			headerReceiveTime = 1;	// workaround for unknown zero values
	}
	
	/**
	 * copy constructor
	 */
	public HttpResponse(HttpResponse other)
	{
		// Header lines, logs and strings are copied element by element, and content is joined into
		// one new block through getContent and setContent, so later edits to either object's
		// vectors do not reach the other.
		super();
		
		// ------------------------------------------------------------------------
		// header
		
		for (int i=0; i < other.header.size(); i++)
			header.addElement(new String(other.header.elementAt(i)));
		
		if (other.headerHttpProtocolVersion != null)
			headerHttpProtocolVersion = new String(other.headerHttpProtocolVersion);
		headerServerStatus = other.headerServerStatus;
		if (other.headerServerStatusText != null)
			headerServerStatusText = new String(other.headerServerStatusText);
		
		headerContentLength = other.headerContentLength;
		if (other.headerContentType != null)
			headerContentType = new String(other.headerContentType);
		if (other.headerContentTypeParameter != null)
			headerContentTypeParameter = new String(other.headerContentTypeParameter);
		
		// ------------------------------------------------------------------------
		// content
		
		byte[] content = other.getContent();
		
		// getContent returns null for empty content, and in that case the copy keeps its own empty
		// content vector.
		if (content != null)
			setContent(content);
		
		// ------------------------------------------------------------------------
		
		for (int i=0; i < other.receiveLog.size(); i++)
			receiveLog.addElement(new String(other.receiveLog.elementAt(i)));
			
		for (int i=0; i < other.transmitLog.size(); i++)
			transmitLog.addElement(new String(other.transmitLog.elementAt(i)));
		
		// ------------------------------------------------------------------------
		
		headerReceiveTime = other.headerReceiveTime;
		headerReceiveSize = other.headerReceiveSize;
		contentWaitTime = other.contentWaitTime;
		contentReceiveTime = other.contentReceiveTime;
		
		// A null end date stays null in the copy.
		if (other.responseEndDate != null)
			responseEndDate = new Date(other.responseEndDate.getTime());
	}
	
	/**
	 * response from received header lines, content and timing values
	 */
	public HttpResponse(Vector<String> headerParameter, byte[] contentParameter, long headerReceiveTimeParameter, long contentWaitTimeParameter, long contentReceiveTimeParameter, long responseEndTimeParameter)
	{
		// Builds a response from header lines and content that were already received: the first
		// line is split into version, status and text, the other lines are scanned for
		// Content-Type and Content-Length, and the content is copied into one block.
		super();
		
		// deep-copy header
		for (int i=0; i < headerParameter.size(); i++)
			header.addElement(new String(headerParameter.elementAt(i)));
		
		// parse header first line
		String firstLine = header.elementAt(0).trim();
		// headerParameter must hold at least the status line, because elementAt(0) above throws on
		// an empty vector. "HTTP/1.1 404 Not Found" splits into version "HTTP/1.1", status 404 and
		// text "Not Found"; a line with no space leaves all three unset.
		int idx = firstLine.indexOf(" ");
		if (idx > 0)
		{
			headerHttpProtocolVersion = firstLine.substring(0, idx);	// HTTP + major/minor
			
			String line2 = firstLine.substring(idx).trim();
			if (line2.length() > 0)
			{
				idx = line2.indexOf(" ");
				// With no second space the rest is the status alone, e.g. "HTTP/1.1 200" gives 200
				// and a null status text; a non-numeric status makes Integer.valueOf throw
				// NumberFormatException out of the constructor.
				if (idx == -1)
				{
					headerServerStatus = Integer.valueOf(line2);
				}
					else
				{
					headerServerStatus = Integer.valueOf(line2.substring(0, idx));
					String statusText = line2.substring(idx).trim();
					if (statusText.length() > 0)
						headerServerStatusText = statusText;
				}
			}
		}
		
		// parse remaining http header lines
		for (int i=1; i < headerParameter.size(); i++)
		{
			// Lines with no colon, or with the colon at position 0, are ignored. Only the first
			// colon splits, so "Content-Type: text/html; charset=x" gives the name "Content-Type"
			// and the value "text/html; charset=x".
			String line = header.elementAt(i).trim();
			
			idx = line.indexOf(":");
			if (idx >= 1)
			{
				String name = line.substring(0, idx).trim();
				String value = line.substring(idx+1).trim();
				
				// Unlike parseHeader, each later Content-Type or Content-Length line overwrites
				// the earlier value here, so the last one wins.
				if (name.equalsIgnoreCase("Content-Type"))
				{
					StringTokenizer tokens = new StringTokenizer(value, ";");
					if (tokens.hasMoreTokens())
					{
						// The media type is upper-cased and only the first parameter is kept:
						// "text/html; charset=utf-8; x=1" gives "TEXT/HTML" and "charset=utf-8".
						String cv = tokens.nextToken();
						cv = cv.trim();
						cv = cv.toUpperCase();
						headerContentType = cv;
						
						if (tokens.hasMoreTokens())
						{
							cv = tokens.nextToken();
							cv = cv.trim();
							headerContentTypeParameter = cv;
						}
					}
				}
					else
				if (name.equalsIgnoreCase("Content-Length"))
				{
					// A non-numeric length throws NumberFormatException from the constructor.
					headerContentLength = Integer.valueOf(value);
				} 
					
			}
		}
		
		// calculate received header size
		headerReceiveSize = 0;
		// Starts at index 0, so the status line is counted too: ["HTTP/1.1 200 OK",
		// "Content-Length: 5"] gives 17 + 19 + 2 = 38.
		for (int i=0; i < headerParameter.size(); i++)
			headerReceiveSize += headerParameter.elementAt(i).length() + 2;	// len + CRLF
		headerReceiveSize += 2;	// for final CRLF
		
		// deep-copy content
		
		if (contentParameter != null)
		{
			// The caller's array is copied, so later changes to it do not alter this response.
			byte[] contentClone = new byte[contentParameter.length];
			System.arraycopy(contentParameter, 0, contentClone, 0, contentParameter.length);
		
			contentVector.addElement(contentClone);
		}
		
		// Timings are stored as given, with none of the zero-value adjustment the other
		// constructors apply.
		headerReceiveTime = headerReceiveTimeParameter;
		contentWaitTime = contentWaitTimeParameter;
		contentReceiveTime = contentReceiveTimeParameter;
		responseEndDate = new Date(responseEndTimeParameter);
	}
	
	// ------------------------------------------------------------------------
	
	HttpResponse(BufferedInputStream in, HttpRequest clientRequest, Vector<String> clientTransmitLog) throws Exception
	{
		// Reads one response from the server stream: first the header, then content chosen by
		// protocol version, Transfer-Encoding and Content-Length. Receive log lines are copied to
		// clientTransmitLog on success and also before any exception is rethrown.
		super();

		try
		{
			// receiveHeader returns true when the header ended with its empty line, and false when
			// the stream ended first.
			boolean more = receiveHeader(in, false);
			
			// HTTP 1.1 status 100/102 - accept and read next response ----------
			
			if (headerServerStatus == 100 && more == true)
			{
				more = receiveHeader(in, true);
			}	
			
			if (headerServerStatus == 102 && more == true)
			{
				more = receiveHeader(in, true);
			}	
			
			// test if more is available ----------------------------------------
			
			// 304 Not Modified response, no more data ?
			if (!more || clientRequest.getHttpMethod().equalsIgnoreCase("HEAD") || headerServerStatus == 304 || headerServerStatus == 204) 	// [204] No Content  
			{
				// Reached when the stream ended after the header, the request was HEAD, or the
				// status is 304 or 204. Content stays empty and the content timings keep their
				// initial -1.
				responseEndDate = ZoneTime.currentDate();
				receiveLog.addElement(new String("[no content data]"));
				receiveLog.addElement(new String("-- ^^ -- raw response end [" + ZoneTime.dateToShortString() + "] -- ^^ --"));
				
				if (headerReceiveTime == 0)	// workaround for unknown zero values
					headerReceiveTime = 1;
				
				return;
			}
			
			// ------------------------------------------------------------------
			
			boolean hasContent = false;
		
			// Decides whether a body may follow. For a version ending in 1.1, chunked transfer, a
			// positive length, or no Content-Length (-1) means content. For other or unknown
			// versions any length but 0 does. For example, HTTP/1.1 or HTTP/1.0 with
			// Content-Length: 0 gives no content.
			if (this.headerHttpProtocolVersion != null)
			{
				if (this.headerHttpProtocolVersion.endsWith("1.1"))
				{
					if (isChunkedResponse() == true)
					{
						hasContent = true;
					}
						else
					if (headerContentLength > 0)
					{
						hasContent = true;
					}
						else
					if (headerContentLength == -1)
					{
						hasContent = true;
					}						
				}
					else
				{
					// HTTP/1.0
					if (headerContentLength != 0)
						hasContent = true;
				}
			}
				else
			{
				// unknown protocol version
				if (headerContentLength != 0)
					hasContent = true;
			}
			
			// ------------------------------------------------------------------
			
			if (hasContent == false)
			{
				// No body is expected: both content timings become 0, and a header time below 1 is
				// raised to 1.
				responseEndDate = ZoneTime.currentDate();
				receiveLog.addElement(new String("[no content data]"));
				receiveLog.addElement(new String("-- ^^ -- raw response end [" + ZoneTime.dateToShortString() + "] -- ^^ --"));
				
				contentWaitTime = 0;
				contentReceiveTime = 0;
				
				if (headerReceiveTime < 1)	// workaround for unknown zero values
					headerReceiveTime = 1;
  				
				return;
			}
			
			// ------------------------------------------------------------------
			
			// test if more is available
			
			long t2 = System.currentTimeMillis();
			
			// One byte is read ahead to measure the wait for the first content byte; that byte is
			// passed to the content readers so it is not lost, and an EOFException counts as end
			// of stream.
			int c = -1;
			try { c = in.read(); } catch (EOFException e) { }
			// An end of stream before any content byte is treated as an empty body, not as an
			// error.
			if (c == -1)
			{
				responseEndDate = ZoneTime.currentDate();
				receiveLog.addElement(new String("[no content data] / connection closed by server"));
				receiveLog.addElement(new String("-- ^^ -- raw response end [" + ZoneTime.dateToShortString() + "] -- ^^ --"));
				
				contentWaitTime = 0;
				contentReceiveTime = 0;

				if (headerReceiveTime < 1)	// workaround for unknown zero values
					headerReceiveTime = 1;
    			
				return;
			}
			
			long t3 = System.currentTimeMillis();
			// contentWaitTime covers only the blocking read of the first byte, e.g. t2 = 1000 and
			// t3 = 1035 give 35 ms.
			contentWaitTime = t3 - t2;
			
			// -------------------------------------------------------------------
			
			// at least one byte available -> receive response data
			
			long t1 = System.currentTimeMillis();
			
			// Chunked content is decoded from its chunk framing; otherwise the raw bytes are read
			// up to Content-Length, or until the stream ends.
			if (isChunkedResponse() == false)
			{
				readContent(in, c);
			}
				else
			{
				readChunkedContent(in, c);
			}
			
			long t4 = System.currentTimeMillis();
			// contentReceiveTime covers reading the rest of the body after the first byte.
			contentReceiveTime = t4 - t1;			
			
			// -------------------------------------------------------------------
		
			responseEndDate = ZoneTime.currentDate();
			
			receiveLog.addElement(new String("-- ^^ -- raw response end [" + ZoneTime.dateToShortString() + "] -- ^^ --"));
			
			// Unlike the earlier exits, headerReceiveTime is raised only when both content times
			// are also 0 or below.
			if (headerReceiveTime < 1 && contentWaitTime <= 0 && contentReceiveTime <= 0)	// workaround for unknown zero values
				headerReceiveTime = 1;
		}
		catch (Exception e)
		{
			// put all receive log lines to transmit log - for debugging
			for (int i=0; i < receiveLog.size(); i++)
				clientTransmitLog.addElement(receiveLog.elementAt(i));
	
			// The receive log is copied before rethrowing, so the caller's log shows the raw lines
			// read up to the failure.
			throw e;
		}
		
		// put all receive log lines to transmit log - for debugging
		for (int i=0; i < receiveLog.size(); i++)
			clientTransmitLog.addElement(receiveLog.elementAt(i));	
	}
	
	// ------------------------------------------------------------------------
	
	private boolean receiveHeader(BufferedInputStream in, boolean readSubsequentHeader) throws IOException
	{
		// Reads header lines byte by byte, accepting CRLF, bare LF and bare CR as line ends, and
		// stops at the empty line or at end of stream; every byte read adds to headerReceiveSize.
		boolean debugOutput = false;
		
		// For a follow-up header after a 100 or 102 status, header lines, parsed fields, content
		// and header counters are reset; only the interim header's receive log lines remain.
		if (readSubsequentHeader == true)  
		{
			header = new Vector<String>();	
			headerHttpProtocolVersion = null;
			headerServerStatus = -1;
			headerServerStatusText = null;
			headerContentLength = -1;
			headerContentType = null;
			headerContentTypeParameter = null;
	
			contentVector = new Vector<>();
			
			headerReceiveTime = -1;
			headerReceiveSize = 0;
		}
		
		// read all header lines
		
		receiveLog.addElement(new String("-- vv -- raw response start [" + ZoneTime.dateToShortString() + "] -- vv --"));
		
		// The first byte is read before the timer starts, so headerReceiveTime leaves out the wait
		// for the server's first byte; an immediate end of stream is an error.
		int c = in.read();
		if (debugOutput == true)
			dump(c);
		if (c == -1)
			throw new IOException("HttpResponse: unable to read first byte of header");
		
		headerReceiveSize++;
		
		long t1 = System.currentTimeMillis();
		
		// ---------------------------
		
		StringBuffer line = new StringBuffer(80);
		
		// Collects the status line up to CR or LF. Each byte becomes the char with the same value
		// (0-255), matching the ISO-8859-1 encoding that transmitResponse uses when it writes
		// lines back.
		while (c != '\r'  
			   && c != '\n'
			  )
		{
			line.append((char)c);
			
			c = in.read();
			if (debugOutput == true)
				dump(c);
			
			if (c == -1)
				break;
			
			headerReceiveSize++;
		}
		
		// line is read (an unterminated line is dropped)
		if (c != -1)
		{
			header.addElement(line.toString());
			receiveLog.addElement("<<< header: " + line);
		}
		
		// ---------------------------
		
		while (c != -1)
		{
			// line may have been terminated with:
			// CR LF CR LF
			// LF LF
			// LF CR LF
			
			line = new StringBuffer(80);
			
			// Here c holds the terminator of the previous line. A CR followed by anything other
			// than CR or LF counts as a bare-CR line end, and that byte starts the next header
			// line.
			if (c == '\r')
			{
				c = in.read();
				if (debugOutput == true)
					dump(c);
				if (c == -1)
					break;
				headerReceiveSize++;
				
				if (c != '\r'
				    && c != '\n'
				   )
				{
					// read next header line ...
					
					line.append((char)c);
			
					// read rest of header line
					
					c = in.read();
					if (debugOutput == true)
						dump(c);
					if (c == -1)
						break;
					headerReceiveSize++;
					
					// Reading stops at the next CR or LF; an end of stream inside a line drops
					// that line and ends the header.
					while (c != '\r'  
			              && c != '\n'
			             )
					{
						line.append((char)c);
			
						c = in.read();
						if (debugOutput == true)
							dump(c);
						if (c == -1)
							break;
						headerReceiveSize++;
					}
					
					if (c == -1)
						break;
			
					// line is read
					header.addElement(line.toString());
					receiveLog.addElement("<<< header: " + line);
					// The loop starts again with c holding the new line's terminator.
					continue;
				}
			}
			
			// end of line read - test for empty line (end of header)
			
			c = in.read();
			if (debugOutput == true)
				dump(c);
			if (c == -1)
				break;
			headerReceiveSize++;
			
			// After CR LF or a bare LF, the next byte decides: any other byte starts another
			// header line, while CR or LF marks the empty line. For "HTTP/1.1 200 OK\r\nA:
			// b\r\n\r\n", 'A' starts a line here, and the final CR LF pair ends the header.
			if (c != '\r'
				&& c != '\n'
			   )
			{
				// read next header line ...
				
				line.append((char)c);
			
				// read rest of header line
		
				c = in.read();
				if (debugOutput == true)
					dump(c);
				if (c == -1)
					break;
				headerReceiveSize++;
					
				while (c != '\r'  
				       && c != '\n'
			          )
				{
					line.append((char)c);
			
					c = in.read();
					if (debugOutput == true)
						dump(c);
					if (c == -1)
						break;
					headerReceiveSize++;
				}
				
				if (c == -1)
					break;
			
				// line is read
				
				header.addElement(line.toString());
				receiveLog.addElement("<<< header: " + line);
				continue;
			}
			
			// --------------------------------------
			
			// skip CR
			
			if (c == '\r')
			{
				// An empty line that starts with CR must end with LF, or an IOException is thrown;
				// an empty line made of a bare LF needs no further byte.
				c = in.read();
				if (debugOutput == true)
					dump(c);
				if (c == -1)
					break;
				headerReceiveSize++;
				
				if (c != '\n')
					throw new IOException("invalid terminated http response header. c = " + c);
			}
			
			// The loop leaves here once the empty line is found, so c is the final LF rather than
			// a content byte.
			break;	
		}
	
		// ---------------------------
		
		long t2 = System.currentTimeMillis();
		// Header time runs from just after the first byte to the end of the empty line; NTLM proxy
		// challenges are then removed before parseHeader runs, so the parsed fields never see
		// them.
		headerReceiveTime = t2 - t1;
		
		if (debugOutput == true)
			System.out.println("########## header terminated, c = " + c);
		
		// ---------------------------
		
		// remove Proxy-Authenticate: NTLM header field from response
		
		removeProxyNtlmAuthenticate();
		
		// parse http response header
		
		parseHeader();

		// now c = next waiting byte -------------------
	
		// c == -1: eof  - no more data available
		// c != -1: >= 0 - data are available
		// done.
		
		return (c != -1);
	}
	
	/**
	 * Prints a printable ASCII byte as its character, and any other value, including -1, as its
	 * number followed by the thread name on its own line.
	 */
	private void dump(int x)
	{
		if (x >= 32 && x <= 126)
		{
			System.out.print((char)x);
		}
			else
		{
			System.out.println("(" + x + ") " + Thread.currentThread().getName());
		}
		
		System.out.flush();
	}

	// ------------------------------------------------------------------------
	
	private void parseHeader() throws IOException
	{
		for (int i=0; i < header.size(); i++)
		{
			String line = header.elementAt(i);

			StringTokenizer tokens = new StringTokenizer(line, " :\t");

			if (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();

				if (i == 0)
				{
					// parse http response status line
					
					// token is http protocol version
					
					String token2 = null;
					// A first token that does not start with HTTP (in any case) is taken as the
					// status code itself and the version stays null; "200 OK" gives status 200 and
					// text "OK".
					if (token.toUpperCase().startsWith("HTTP"))
						headerHttpProtocolVersion = token.toUpperCase();
					else
						token2 = token;
						
					// token2 is null or server status code
					
					if (token2 == null)
					{
						if (tokens.hasMoreTokens())
							token2 = tokens.nextToken();
					}
					if (token2 != null)
					{
						// A non-numeric status logs all header lines through Stdout.log and the
						// receive log, then stops reading with an IOException.
						try { headerServerStatus = Integer.valueOf(token2); } 
						catch (NumberFormatException e) 
						{
							for (int j=0; j < header.size(); j++)
								Stdout.log("<<< header: " + header.elementAt(j));
							
							receiveLog.addElement(new String("*** error: invalid server status code: " + token2));
							throw new IOException("Raw Response: Invalid Server Status Code: \"" + token2 + "\"");
						}
					}
					
					while (tokens.hasMoreTokens())
					{
						// server status text
						
						if (headerServerStatusText == null)
							headerServerStatusText = tokens.nextToken();
						else
							headerServerStatusText += " " + tokens.nextToken();
					}
				}
					else
				{
					// parse other response header lines

					// content-length
					if (token.toLowerCase().compareTo("content-length") == 0)
					{
						// Names are compared through toLowerCase; "Content-Length: 1234" and
						// "Content-Length 1234" both tokenize to "Content-Length" and "1234".
						if (tokens.hasMoreTokens())
						{
							if (headerContentLength == -1)	// first in response header 
							{
								token = tokens.nextToken();
								// A non-numeric first Content-Length ends reading with an
								// IOException; later duplicates are never parsed.
								try { headerContentLength = Integer.valueOf(token); } 
								catch (NumberFormatException e) 
								{
									receiveLog.addElement(new String("*** error: invalid content-length: " + token));
									throw new IOException("Raw Response: Invalid Content-Length: \"" + token + "\"");
								}
							}
						}
					}
						else
					// content-type
					if (token.toLowerCase().compareTo("content-type") == 0)
					{
						if (tokens.hasMoreTokens())
						{
							if (headerContentType == null)	// first in response header
							{
								// parse header line manually
								
								int idx = header.elementAt(i).indexOf(":");
								String contentTypeLine = header.elementAt(i).substring(idx+1).trim();
								
								if (contentTypeLine != null && contentTypeLine.length() > 0)
								{
									StringTokenizer tokens2 = new StringTokenizer(contentTypeLine, ";");
									if (tokens2.hasMoreTokens())
									{
										// Same split as the header-vector constructor: the type is
										// upper-cased and the first parameter is kept as written.
										String cv = tokens2.nextToken();
										cv = cv.trim();
										cv = cv.toUpperCase();
										headerContentType = cv;
										
										if (tokens2.hasMoreTokens())
										{
											cv = tokens2.nextToken();
											cv = cv.trim();
											headerContentTypeParameter = cv;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	// ------------------------------------------------------------------------

	// read string content
	
	private void readContent(BufferedInputStream in, int c) throws IOException
	{
		// Stores the byte read ahead, then reads the rest: exactly Content-Length minus one
		// further bytes when the length is above 1, or everything until end of stream when there
		// is no usable length.
		byte[] firstByte = new byte[1];
		firstByte[0] = (byte)c;
		
		contentVector.addElement(firstByte);
		receiveLog.addElement(new String("<<< content: 1 byte received"));

		// A length of 1 is already met by the first byte.
		if (headerContentLength != 1)
		{
			if (headerContentLength > 1)
			{
				// Buffers hold at most 64 KiB. For example, Content-Length 100000 leaves 99999
				// bytes, read into a 65536-byte buffer and then a 34463-byte one.
				int remaining = headerContentLength - 1;
				byte[] buf = new byte[Math.min(remaining, CONTENT_READ_BUFFER_SIZE)];
				int idx = 0;
				int pos = 0;
					
				while (idx < remaining)
				{
					int cnt = 0;
					// A SocketException counts as end of stream, so a reset connection ends the
					// body with whatever was received so far.
					try { cnt = in.read(buf, pos, buf.length - pos); } 
					catch (SocketException e)
					{
						cnt = -1;
					}
					
					if (cnt != -1)
					{
						// A zero-byte read does not advance; the loop sleeps 20 ms and retries,
						// and an interrupt during the sleep returns from the method at once.
						if (cnt == 0)
						{
							receiveLog.addElement(new String("*** warning: 0 bytes of content received. sleeping for 20 millis ..."));
							try { Thread.currentThread().sleep(20); } catch (InterruptedException e) { return; }
							continue;
						}
						
						receiveLog.addElement(new String("<<< content: " + cnt + " bytes received"));
							
						idx += cnt;
						pos += cnt;
						
						// A full buffer is stored as it is, and a new one sized to what is left is
						// allocated, so no buffer is larger than the remaining byte count.
						if (pos == buf.length)
						{
							contentVector.addElement(buf);
							pos = 0;
							if (idx < remaining)
								buf = new byte[Math.min(remaining - idx, CONTENT_READ_BUFFER_SIZE)];
						}
							
						continue;
					}
					
					// An end of stream before all Content-Length bytes arrive ends the loop; the
					// shorter body is kept rather than treated as an error.
					receiveLog.addElement(new String("*** waring: unexpected [eof] of content, offset+1=" + idx));
					break;
				}

				// A partly filled buffer is trimmed to pos bytes before it is stored, so
				// getContentLength equals the bytes actually received.
				if (pos > 0)
				{
					byte[] copy = new byte[pos];
					System.arraycopy(buf, 0, copy, 0, pos);
					contentVector.addElement(copy);
				}
				
				receiveLog.addElement(new String("content received: total " + getContentLength() + " bytes"));
			}
				else
			{
				// content length unknown or
				// content length headerContentLength == 0
					
				byte[] buf = new byte[4096];
			
				// Without a usable length, the body ends only when the stream ends. Each short
				// read is stored as a trimmed copy; a buffer that came back full is stored whole
				// and then replaced, so stored blocks are never overwritten.
				int cnt = in.read(buf, 0, buf.length); 
				while (cnt != -1)
				{
					if (cnt == 0)
					{
						receiveLog.addElement(new String("*** warning: 0 bytes of content received. sleeping for 20 millis ..."));
						try { Thread.currentThread().sleep(20); } catch (InterruptedException e) { return; }
						
						cnt = in.read(buf, 0, buf.length);
						continue;
					}
					
					if (cnt != buf.length)
					{
						receiveLog.addElement(new String("<<< content: " + cnt + " bytes received"));
							
						byte[] copy = new byte[cnt];
						
						System.arraycopy(buf, 0, copy, 0, cnt);
						contentVector.addElement(copy);
					}
						else
					{
						receiveLog.addElement(new String("<<< content: " + cnt + " bytes received"));
							
						contentVector.addElement(buf);
						buf = new byte[buf.length];
					}
					
					// end of stream may also be signalled by an EOFException
					cnt = -1;
					try { 
						cnt = in.read(buf, 0, buf.length); 
					} 
					catch (EOFException e) 
					{ 
						break; 
					}
				}
					
				receiveLog.addElement(new String("content received: total " + getContentLength() + " bytes"));
			}
		}
			else
		{
			// contentLength == 1
				
			// all content data (1 byte) have been read
			
			// done.
		}
	}
	
	// chunked response
	
	private void readChunkedContent(BufferedInputStream in, int c) throws IOException
	{
		// (c) contains the first (already read) byte
		
		// ------------------
		
		if (c == -1)	// undefined
			throw new IOException("unable to read first byte of first chunk length");
		
		// Decodes chunked transfer coding. Each size line holds hex digits up to ';', CR or LF,
		// then an optional extension up to CR, then LF. Chunk data must be followed by CR LF, and
		// a size of 0 ends the loop. Only the data bytes are stored; e.g. "1a\r\n" announces a
		// 26-byte chunk.
		int chunkLen = asciiHextoHex((byte)c);
		
		c = in.read();
		
		while (c != -1
               && c != ';'
               && c != '\r'
           	   && c != '\n'
               )
		{
			// Spaces inside the size are skipped, so "1 a" reads as 0x1a, which is 26.
			if (c == ' ')
			{
				c = in.read();
				continue;
			}

			chunkLen = appendChunkLenDigit(chunkLen, c);
			
			c = in.read();
		}
		
		if (c == -1)	// undefined
			throw new IOException("unable to read first chunk length - \";\" or <cr> expected");
		
		// skip chunk-extension
		
		while (c != '\r')	
		{
			// Bytes after ';' form the chunk extension and are discarded; the size line must then
			// end in CR LF.
			c = in.read();
			
			if (c == -1)	// undefined
				throw new IOException("unable to read first chunk length terminator - <cr> expected");
		}
			
		c = in.read();	// skip LF of CR LF
		
		if (c == -1)	// undefined
			throw new IOException("unable to read first chunk length terminator - <nl> expected");
		if (c != '\n')	// undefined
			throw new IOException("invalid char at end of first chunk length line - <nl> expected. Received: '" + (char)c + "' [" + c + "]");
		
		// ------------------
		
		while (chunkLen > 0)
		{
			// Each chunk is read fully into buffers of at most 64 KiB, e.g. a 131072-byte chunk
			// becomes two 65536-byte blocks. A short read keeps filling the same buffer, and an
			// end of stream inside a chunk is an error, unlike in readContent.
			int remaining = chunkLen;
			
			while (remaining > 0)
			{
				byte[] buf = new byte[Math.min(remaining, CONTENT_READ_BUFFER_SIZE)];
				
				int rc = 0;
				int position = 0;
				
				while (position < buf.length)
				{
					rc = in.read(buf, position, buf.length - position);

					if (rc == -1)
						throw new IOException("server socket closed during read of chunk data");
					
					position += rc;
				}
				
				contentVector.addElement(buf);
				remaining -= buf.length;
			}
			
			receiveLog.addElement(new String("<<< chunked content: " + chunkLen + " bytes received"));
			
			// ------------------
			
			c = in.read();

			// Chunk data must be followed by exactly CR LF; any other byte throws an exception
			// that shows the byte.
			if (c == -1)	// undefined
				throw new IOException("unable to read chunk data terminator - <cr> expected");
			if (c != '\r')	// undefined
				throw new IOException("invalid char at end of chunk data - <cr> expected. Received: '" + (char)c + "' [" + c + "]");
			
			c = in.read();	// skip LF of CR LF
			
			if (c == -1)	// undefined
				throw new IOException("unable to read chunk data terminator - <nl> expected");
			if (c != '\n')	// undefined
				throw new IOException("invalid char at end of chunk data - <nl> expected. Received: '" + (char)c + "' [" + c + "]");
			
			// ------------------
			
			chunkLen = 0;

			// The next size line is parsed from scratch; if it starts with ';', CR or LF, chunkLen
			// stays 0, and the loop ends after that line's terminator.
			c = in.read();
			
			while (c != ';'
				    && c != '\r'
                    && c != '\n'
                    && c != -1
                   )
			{
				if (c == ' ')
				{
					c = in.read();
					continue;
				}

				chunkLen = appendChunkLenDigit(chunkLen, c);
			
				c = in.read();
			}
			
			if (c == -1)	// undefined
				throw new IOException("unable to read next chunk size - \";\" or <cr> expected");
		
			// skip chunk-extension
		
			while (c != '\r')	
			{
				c = in.read();
			
				if (c == -1)	// undefined
					throw new IOException("unable to read next chunk length terminator - <cr> expected");
			}
			
			c = in.read();	// skip LF of CR LF
		
			if (c == -1)	// undefined
				throw new IOException("unable to read next chunk length terminator - <nl> expected");
			if (c != '\n')	// undefined
				throw new IOException("invalid char at end of chunk length line - <nl> expected. Received: '" + (char)c + "' [" + c + "]");
		}
			
		// ----------------------
		
		// read all trailers

		c = in.read();		
		// Bytes up to the next CR are discarded, and that CR must be followed by LF; for the usual
		// ending "0\r\n\r\n" this reads just the final CR LF.
		while (c != -1
               && c != '\r'
              )
		{
			c = in.read();
		}
		
		if (c == -1)	// undefined
			throw new IOException("unable to read end of chunk trailer - <cr> expected.");
		
		if (c != -1)	// CR read
		{
			c = in.read();
			if (c == -1)
				throw new IOException("unable to read end of chunk trailer - <nl> expected.");
			if (c != '\n')
				throw new IOException("invalid char at end of chunk trailer - <nl> expected. Received: '" + (char)c + "' [" + c + "]");
		}
	}
	
	private int appendChunkLenDigit(int chunkLen, int c) throws IOException
	{
		// Checks for int overflow before shifting in another hex digit. MAX_VALUE >> 4 is
		// 0x07FFFFFF, so "7ffffff" followed by 'f' still gives 0x7FFFFFFF, while one more digit
		// after that throws.
		if (chunkLen > (Integer.MAX_VALUE >> 4))
			throw new IOException("chunk size exceeds supported range");
		
		return chunkLen * 16 + asciiHextoHex((byte)c);
	}
	
	private byte asciiHextoHex(byte b) throws IOException
	{
		// Maps one ASCII hex digit in either case to 0-15, e.g. 'b' gives 11; any other byte, such
		// as CR or ';', prints a stack trace and is thrown as an IOException.
		if (b >= (byte)'0' && b <= (byte)'9')
		{
			return (byte)(b - (byte)'0');
		}
			else
		if (b >= (byte)'A' && b <= (byte)'F')
		{
			return (byte)(b - (byte)'A' + 10);
		}
			else
		if (b >= (byte)'a' && b <= (byte)'f')
		{
			return (byte)(b - (byte)'a' + 10);
		}
		
		IOException xe = new IOException("invalid ascii/hex chunk-size char: '" + (char)b + "'");
		xe.printStackTrace();
		throw xe; 
	}
	
	// ------------------------------------------------------------------------
	
	public void setResponseEndDate(long dateTimeMillis)
	{
		responseEndDate = new Date(dateTimeMillis);
	}
	
	public Vector<String> getHeader()
	{
		// Returns the live vector, not a copy, so changes made through it alter this response's
		// header and what transmitResponse writes.
		return header;
	}
	
	public String[] getResponseHeader()
	{
		// Copies the line references into a new array, so replacing array entries does not touch
		// the header.
		String[] headerArray = new String[header.size()];
		for (int i=0; i < header.size(); i++)
			headerArray[i] = header.elementAt(i);
			
		return headerArray;
	}

	void setHeader(Vector<String> headerVector)
	{
		// Replaces only the header lines; the parsed status, type and length fields keep their old
		// values.
		header = headerVector;
	}
	
	public String getHeaderField(String fieldName)
	{
		if (header == null)
			return null;
		
		// Scans from index 1, skipping the status line, and returns the trimmed value of the first
		// line whose name matches in any case. A line with nothing after its colon is skipped, so
		// "X-Empty:" yields null.
		for (int i=1; i < header.size(); i++)
		{
			String line = header.elementAt(i);

			int idx = line.indexOf(":");

			if (idx > 0
			    && idx + 1 < line.length()
			   )
			{
				String name = line.substring(0, idx).trim();
				String value = line.substring(idx+1).trim();

				if (name.equalsIgnoreCase(fieldName))
					return value;
			}
		}
		
		return null;	// field does not exist in response header
	}
	
	public boolean isChunkedResponse()
	{
		// Only the exact value "chunked", in any case, counts; a list such as "gzip, chunked"
		// returns false.
		String fieldValue = getHeaderField("Transfer-Encoding");
		if (fieldValue != null)
		{
			if (fieldValue.equalsIgnoreCase("chunked") == true)
			{
				return true;
			}
		}	
		
		return false;
	}
	
	// ------------------------------------------------------------------------
	
	public String getHttpProtocolVersion()
	{
		return headerHttpProtocolVersion;
	}
	
	public int getStatus()
	{
		return headerServerStatus;
	}
	
	public String getStatusText()
	{
		return headerServerStatusText;
	}
	
	// ------------------------------------------------------------------------
	
	public String getContentType()
	{
		return headerContentType;
	}
	
	public String getContentTypeParameter()
	{
		return headerContentTypeParameter;
	}
	
	public String getContentTypeCharset()
	{
		// Searches the stored parameter for a charset token and returns the token that follows it;
		// "charset=utf-8" gives "utf-8" with its case kept.
		String param = getContentTypeParameter();
		
		if (param == null)
			return null;
		
		StringTokenizer tokens = new StringTokenizer(param, " ;=");
		
		while (tokens.hasMoreTokens() == true)
		{
			String token = tokens.nextToken();
			if (token.equalsIgnoreCase("charset")
				&& tokens.hasMoreTokens() == true
			   )
			{
				token = tokens.nextToken();
				return token;
			}
		}
		
		return null;	// charset parameter does not exist
	}
	
	public int getHeaderContentLength()
	{
		// Reports a missing Content-Length (-1) as 0, so this value alone cannot tell a missing
		// header from an explicit 0.
		if (headerContentLength == -1)
			return 0;
			
		return headerContentLength;
	}
	
	public int getContentLength()
	{
		// Sums the block lengths, so the result is the number of bytes stored, which can differ
		// from the Content-Length header, e.g. after an early end of stream.
		if (contentVector == null)
			return 0;
		
		int contentLength = 0;
		
		for (int i=0; i < contentVector.size(); i++)
			contentLength += contentVector.elementAt(i).length;
			
		return contentLength;
	}
	
	public boolean hasContent()
	{
		return (getContentLength() > 0);
	}
	
	public byte[] getContent()
	{
		byte[] content = null;
		
		int contentLength = getContentLength();
		
		// Returns null rather than an empty array when no bytes are stored.
		if (contentLength <= 0)
			return null;
			
		// Joins all blocks in order into one new array; blocks of 3 and 2 bytes give a 5-byte
		// array with the second block at offset 3.
		content = new byte[contentLength];
			
		int idx = 0;
		for (int i=0; i < contentVector.size(); i++)
		{
			System.arraycopy(contentVector.elementAt(i), 0, content, idx, contentVector.elementAt(i).length);
			idx += contentVector.elementAt(i).length;
		}
		
		return content;
	}
	
	public byte[] getDecompressedContent()
	{
		byte[] content = getContent();
		
		// Only gzip and deflate encodings are undone; if decoding throws, the stack trace is
		// printed and the still-encoded bytes are returned.
		if (content != null 
			&& isCompressedContent() == true
			&& content.length > 0
		   )
		{
			try
			{
				switch (getContentCompressionType())
				{
					case CONTENT_COMPRESSION_GZIP:
						content = Lib.gunzip(content);
						break;
				
					case CONTENT_COMPRESSION_ZLIB:
						content = Lib.inflate(content);
						break;
					
					default: throw new RuntimeException("invalid content compression type");			
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
				
		}
	
		return content;
	}
	
	private void setContent(byte[] content)
	{
		// Replaces all blocks with the given array as one block; the array itself is stored, not
		// copied.
		contentVector = new Vector<byte[]>();
		contentVector.addElement(content);
	}
	
	public String getCharsetFromResponseContent()
	{
		// Looks for a charset declared inside the body. Image types, and content that
		// Lib.isAsciiContent rejects, return null. Otherwise up to 30 non-empty lines are scanned
		// for a <meta> or <?xml tag, and the first charset found is returned upper-cased.
		String contentType = getContentType();
		if (contentType != null)
		{
			if (contentType.toUpperCase().startsWith("IMAGE") == true)
				return null;
		}
		
		if (isAsciiContent() == false)
			return null;
		
		
		String content = getContentString();
		if (content == null)
			return null;
		
		
		int cnt = 0;
		StringTokenizer tokens = new StringTokenizer(content, "\r\n");
		while (tokens.hasMoreTokens() == true)
		{
			String token = tokens.nextToken();
			
			token = token.trim();
			if (token.length() == 0)
				continue;
			
			// Only the first 30 non-empty lines are searched; reaching the 31st ends the search
			// with null.
			if (++cnt > 30)	// number of lines to test?
				return null;
			
			if (token.startsWith("<"))
			{
				token = token.substring(1).trim();
				
				// '<meta' or '<meta ...>'
				// '<?xml version=.. encoding=..'
				
				StringTokenizer tokens2 = new StringTokenizer(token, "<>=\" ;");
				
				// With the leading '<' removed, splitting on < > = " ; and space turns meta
				// charset="utf-8"> into meta, charset, utf-8, so tag name, attribute and value
				// become consecutive tokens.
				if (tokens2.hasMoreTokens() == true)
				{
					token = tokens2.nextToken();
					String tagName = token;
	
					// '<meta' or '<?xml'
					// '<meta http-equiv="content-type" content="no-cache,no-store">
					
					if (tagName.equalsIgnoreCase("meta")
						&& tokens2.hasMoreTokens() == true
					   )
					{
						token = tokens2.nextToken();
						String attributeName = token;
						
						// '<meta http-equiv= or <meta charset=
						
						if (attributeName.equalsIgnoreCase("http-equiv")
							&& tokens2.hasMoreTokens() == true
		   				   )
						{
							// For http-equiv the tokens must run content-type, content, media
							// type, charset, value: <meta http-equiv="Content-Type"
							// content="text/html; charset=iso-8859-1"> yields ISO-8859-1.
							token = tokens2.nextToken();
							
							// '<meta http-equiv="content-type"'
							if (token.equalsIgnoreCase("content-type")
								&& tokens2.hasMoreTokens() == true
			   			 	   )
							{
								token = tokens2.nextToken();
							
								// '<meta http-equiv="content-type" content="<content-type>;'
								if (token.equalsIgnoreCase("content")
									&& tokens2.hasMoreTokens() == true
					   		 	   )
								{
									token = tokens2.nextToken();
				
									// '<meta http-equiv="content-type" content=["]
				
									if (tokens2.hasMoreTokens() == true)
									{
										token = tokens2.nextToken();
								
										// '<meta http-equiv="content-type" content=[="]<content-type> 
										// '<meta http-equiv="content-type" content=charset=latin-1
										
										if (token.equalsIgnoreCase("charset")
											&& tokens2.hasMoreTokens() == true
						   		 		   )
										{
											token = tokens2.nextToken();
											return token.toUpperCase();
										}
									}
								}
							}
						}				

						// '<meta charset=
						
						if (attributeName.equalsIgnoreCase("charset")
							&& tokens2.hasMoreTokens() == true
		   				   )
						{
							token = tokens2.nextToken();
							return token.toUpperCase();
						}
					}// '<meta'
					
					// '<?xml' 
						
					if (tagName.equalsIgnoreCase("?xml") == true)
					{
						// Every token is checked until encoding is found, and the following token
						// is returned; <?xml version="1.0" encoding="UTF-8"?> gives the tokens
						// version, 1.0, encoding, UTF-8 and yields UTF-8.
						while (tokens2.hasMoreTokens() == true)
						{
							token = tokens2.nextToken();
							
							if (token.equalsIgnoreCase("encoding")
								&& tokens2.hasMoreTokens() == true
				   			   )
							{
								token = tokens2.nextToken();
								return token.toUpperCase();
							}
						}
					}// '<?xml'
				}// <tag ...>
			}// token == '<'
		}// while token
		
		return null;
	}
	
	public String getContentString()
	{
		return getContentString(null);
	}
	
	public String getContentString(String charset)
	{
		// Decodes the stored bytes as text: gzip or deflate content is decompressed first, then
		// the given charset is used when it is non-null and accepted, and the platform default
		// otherwise. A failed decompression still returns the compressed bytes decoded as text.
		byte[] content = getContent();
		
		if (content == null)
			return null;
		
		if (isCompressedContent() == false)
		{
			if (charset == null)
				return new String(content);
			
			// An unknown charset name makes new String throw, which falls back to the default
			// charset.
			try { return new String(content, charset); } catch (Exception e) { }
			
			return new String(content);
		}

		try
		{
			switch (getContentCompressionType())
			{
				case CONTENT_COMPRESSION_GZIP:
					content = Lib.gunzip(content);
					break;
					
				case CONTENT_COMPRESSION_ZLIB:
					content = Lib.inflate(content);
					break;
					
				default: throw new RuntimeException("invalid content compression type");			
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			if (charset == null)
				return new String(content);
			
			try { return new String(content, charset); } catch (Exception e2) { }		
			return new String(content);
		}
		
		if (charset == null)
			return new String(content);
		
		try { return new String(content, charset); } catch (Exception e) { }

		return new String(content);
	}
	
	public Vector<String> getContentStringVector()
	{
		Vector<String> vector = new Vector<>();
		
		// Lines are split on CR and LF, and empty lines disappear because the tokenizer yields no
		// empty tokens; "a\r\n\r\nb" gives a and b.
		StringTokenizer tokens = new StringTokenizer(getContentString(), "\r\n");
		while (tokens.hasMoreTokens())
		{
			vector.addElement(tokens.nextToken());
		}
		
		return vector;
	}
	
	public Vector<String> getTrimmedContentStringVector()
	{
		Vector<String> vector = new Vector<String>();
		
		// Same split as above, but lines made only of spaces become empty strings and are kept.
		StringTokenizer tokens = new StringTokenizer(getContentString(), "\r\n");
		while (tokens.hasMoreTokens())
		{
			vector.addElement(tokens.nextToken().trim());
		}
		
		return vector;
	}
	
	public Vector<String> getTrimmedContentStringVector(int maxLines, boolean skipEmptyLines)
	{
		Vector<String> vector = new Vector<String>();

		int cnt = 0;
		
		// maxLines counts only kept lines, so when skipEmptyLines is true blank lines do not use
		// up the limit; -1 means no limit, and 0 returns an empty vector.
		StringTokenizer tokens = new StringTokenizer(getContentString(), "\r\n");
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			token = token.trim();
			
			if (skipEmptyLines == true
			    && token.length() == 0
			   )
				continue;
				
			// maxLines == -1: no limit
			if (++cnt > maxLines 
				&& maxLines != -1
			   )
				break;
		
			vector.addElement(token);
		}
		
		return vector;
	}
	
	public boolean isCompressedContent()
	{
		int compression = getContentCompressionType();
		return (compression == CONTENT_COMPRESSION_GZIP
			    || compression == CONTENT_COMPRESSION_ZLIB
			   );
	}
	
	private int getContentCompressionType()
	{
		// Empty content gives NONE before the header is checked, so an empty body is never treated
		// as compressed, even with a Content-Encoding header; encodings other than gzip and
		// deflate also give NONE.
		int contentLength = getContentLength();

		if (contentLength <= 0)
			return CONTENT_COMPRESSION_NONE;
		
		String contentCompression = getHeaderField("Content-Encoding");
		
		if (contentCompression != null)
		{
			if (contentCompression.equalsIgnoreCase("gzip"))
				return CONTENT_COMPRESSION_GZIP;
				
			if (contentCompression.equalsIgnoreCase("deflate"))
				return CONTENT_COMPRESSION_ZLIB;
		}
		
		return CONTENT_COMPRESSION_NONE;

	}
	
	public boolean isAsciiContent()
	{
		// Checks the decompressed bytes, so a gzip body is judged by its decoded content; the
		// value 2048 is passed straight to Lib.isAsciiContent.
		return Lib.isAsciiContent(getDecompressedContent(), 2048);
	}
	
	public boolean containsHtmlContent()
	{
		// Requires stored bytes and a content type equal to TEXT/HTML in any case, while
		// getHtmlTitle accepts any type that starts with TEXT/HTML.
		if (hasContent() == false)
			return false;
		
		String type = getContentType();
		
		if (type == null)
			return false;
		
		if (type.equalsIgnoreCase("TEXT/HTML") == false)
			return false;
		
		return true;
	}
	
	public String getHtmlTitle()
	{
		if (hasContent() == false)
			return null;
		
		// A missing Content-Type counts as HTML; a present one must start with upper-case
		// TEXT/HTML, the form that parseHeader stores.
		boolean htmlContent = false;
		
		if (headerContentType == null)
		{
			// assume HTML content when no content type is responded
			
			htmlContent = true;
		}
			else
		{
			if (headerContentType.startsWith("TEXT/HTML") == true)
				htmlContent = true;
		}
		
		if (htmlContent == false)
			return null;
		
		if (isAsciiContent() == false)
			return null;
		
		String content = getContentString();
		
		// content may be very long - use only the first 3000 chars ...
		
		if (content.length() > 3000)
			content = content.substring(0, 3000);
		
		// The tag search runs on an upper-cased copy, so <title> and <TITLE> both match, while the
		// title text is cut from the original content.
		String upperCaseContent = content.toUpperCase();
		
		int start = upperCaseContent.indexOf("<TITLE>");
		if (start == -1)
			return null;
		
		int end = upperCaseContent.indexOf("</TITLE>");
		if (end == -1)
			return null;
	
		// end - start includes the 7-character <TITLE> tag, so an empty title, a title over 249
		// characters, or a </TITLE> found before <TITLE> is rejected. <TITLE>Home</TITLE> at start
		// 0 gives end 11 and the title Home.
		if (end - start <= 7 || end - start > 256)
			return null;
		
		String title = content.substring(start+7, end);
		
		StringBuffer sb = new StringBuffer();
		
		// Control characters other than tab are dropped, so line breaks inside the title disappear
		// without a space, and outer whitespace is trimmed afterwards.
		for (int i=0; i < title.length(); i++)
		{
			char c = title.charAt(i);
			
			if (c == '\t'
			    || c >= 32
			   )
				sb.append(c);
				
		}
		return sb.toString().trim();
	}
	
	// ------------------------------------------------------------------------
	
	public String getShortLog()
	{
		// Builds a one-line summary: version, status, quoted text, type with its parameter or ---,
		// then header length/stored length, e.g. HTTP/1.1 200 "OK" TEXT/HTML;charset=utf-8
		// 512/512.
		StringBuffer s = new StringBuffer(100);
		
		if (headerHttpProtocolVersion == null)
		{
			s.append("[no server http protocol version] ");
		}
			else
		{
			s.append(headerHttpProtocolVersion);
			s.append(" ");
		}
		
		if (headerServerStatus <= 0)
		{
			s.append("[no server status code] ");
		}
			else
		{
			s.append(headerServerStatus);
			s.append(" ");
		}
		
		if (headerServerStatusText != null)
		{
			s.append('\"');
			s.append(headerServerStatusText);
			s.append('\"');
		}
		if (headerContentType != null)
		{
			s.append(" ");
			s.append(headerContentType);
			if (headerContentTypeParameter != null)
			{
				s.append(";");
				s.append(headerContentTypeParameter);
			}
		}
			else
		{
			s.append(" ---");
		}
		
		// The length pair is left out only when there is no Content-Length and no stored content;
		// a missing side prints ---, so a 300-byte chunked body gives ---/300.
		if ((headerContentLength >= 0)
			|| (getContentLength() > 0)
		   )
		{
			s.append(" ");
			
			if (headerContentLength >= 0)
				s.append(headerContentLength);
			else
				s.append("---");
			
			s.append("/");
			
			if (getContentLength() > 0)
				s.append(getContentLength());
			else
				s.append("---");
		}
		
		return s.toString();
	}
	
	public Vector<String> getReceiveLog()
	{
		// Returns the live vector; the stream constructor also appends these lines to the caller's
		// transmit log.
		return receiveLog;
	}
	
	public long getHeaderReceiveTime()
	{
		return headerReceiveTime;
	}
	
	public long getHeaderReceiveSize()
	{
		return headerReceiveSize;
	}
	
        public long getContentWaitTime()
	{
		return contentWaitTime;
	}
	
	public long getContentReceiveTime()
	{
		return contentReceiveTime;
	}
	
	public Date getResponseEndDate()
	{
		return responseEndDate;
	}
	
	// ------------------------------------------------------------------------
	
	boolean hasHeaderField(String header_field_name)
	{       
		// Matches the first token of every line, the status line included, split on space, colon
		// and tab, so "Content-Length:123" and "Content-Length 123" both count.
		for (int i=0; i < header.size(); i++)
		{
			StringTokenizer tokens = new StringTokenizer(header.elementAt(i), " :\t");
			
			if (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				if (token.equalsIgnoreCase(header_field_name))
					return true;
			}
		}
		
		return false;	// field not found
	}

	boolean hasHeaderField(String header_field_name, String header_field_value)
	{
		for (int i=0; i < header.size(); i++)
		{
			// Compares only the first value token, with commas kept: "Proxy-Authenticate: NTLM
			// xyz" matches NTLM, but "Connection: keep-alive, Upgrade" yields the token
			// "keep-alive," and does not match keep-alive.
			StringTokenizer tokens = new StringTokenizer(header.elementAt(i), " :\t");
			
			if (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				if (token.equalsIgnoreCase(header_field_name)
					&& tokens.hasMoreTokens()
				   )
				{
					token = tokens.nextToken();
					if (token.equalsIgnoreCase(header_field_value))
						return true;
				}
			}
		}
		
		return false;	// field not found
	}
	
	boolean stripHeaderField(String header_field_name)
	{
		// Removes only the first line whose name matches; repeated fields need one call each.
		for (int i=0; i < header.size(); i++)
		{
			StringTokenizer tokens = new StringTokenizer(header.elementAt(i), " :\t");
			
			if (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();

				if (token.equalsIgnoreCase(header_field_name))
				{
					header.remove(i);
					return true;
				}
			}
		}
		
		return false;	// field not found
	}
	
	void addHeaderField(String header_field_name, String header_field_value, int insert_at_line)
	{
		// With no header lines, only insertion at index 0 is allowed and any other index returns
		// without change; an index beyond the current size still throws from insertElementAt.
		if (header.size() == 0	// no http status line stored for server protocol version deployement
			&& insert_at_line > 0
		   )
			return;
						
		header.insertElementAt(new String(header_field_name + ": " + header_field_value), insert_at_line);
	}

	void appendHeaderField(String header_field_name, String header_field_value)
	{
		// Appends after all existing lines, without checking whether a field of that name already
		// exists.
		header.addElement(header_field_name + ": " + header_field_value);
	}
	
	boolean replaceHeaderField(String header_field_name, String header_field_value)
	{
		// replaces only the first field matching <header_field_name>
		
		for (int i=0; i < header.size(); i++)
		{
			StringTokenizer tokens = new StringTokenizer(header.elementAt(i), " :\t");
			
			if (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				if (token.equalsIgnoreCase(header_field_name) == true)
				{
					header.setElementAt(new String(token + ": " + header_field_value), i);
					
					return true;
				}
			}
		}
		
		return false;	// field not found
	}
	
	void removeProxyNtlmAuthenticate()
	{
		// Rebuilds the header without any Proxy-Authenticate line whose first value token is NTLM,
		// e.g. "Proxy-Authenticate: NTLM xyz" is dropped while "Proxy-Authenticate: Basic realm=x"
		// stays; the vector is replaced only if a line was removed.
		Vector<String> header2 = new Vector<String>();
		boolean modified = false;
		
		for (int i=0; i < header.size(); i++)
		{
			boolean ok = true;
		
			StringTokenizer tokens = new StringTokenizer(header.elementAt(i), " :\t");
			
			if (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				
				if (token.equalsIgnoreCase("Proxy-Authenticate")
				    && tokens.hasMoreTokens()
			   	   )
				{
					token = tokens.nextToken();
				
					if (token.equalsIgnoreCase("NTLM"))
					{
						System.out.println("*** info: response header field \"Proxy-Authenticate: NTLM\" removed ***");
						
						modified = true;
						ok = false;
					}
				}
			}	
				
			if (ok == true)
				header2.addElement(header.elementAt(i));
		}
		
		if (modified == true)
			header = header2;
	}
	
	// ------------------------------------------------------------------------
	
	void transmitResponse(BufferedOutputStream out) throws IOException
	{
		// backup header
		
		Vector<String> header2 = new Vector<String>();
		// Saves a copy of the header and writes a rewritten form: the status line becomes
		// HTTP/1.0, Keep-Alive and Proxy-Connection are removed, Connection is forced to close,
		// and chunked transfer coding is dropped because the joined content is sent unchunked.
		for (int i=0; i < header.size() ; i++)
			header2.addElement(new String(header.elementAt(i)));
		
		try
		{
			String newStatusLine = "HTTP/1.0 " + getStatus();
			if (getStatusText() != null)
				newStatusLine += " " + getStatusText();
				
			// header.set(0) needs at least one header line; the status line is rebuilt from the
			// parsed fields, so status 404 with the text Not Found gives "HTTP/1.0 404 Not Found".
			header.set(0, newStatusLine);
			
			stripHeaderField("Keep-Alive");
			
			stripHeaderField("Proxy-Connection");
			
			if (disableBrowserCache == true)
			{
				if (replaceHeaderField("Pragma", "no-cache") == false)
					appendHeaderField("Pragma", "no-cache");
				stripHeaderField("Date");
				stripHeaderField("Cache-Control");
				stripHeaderField("Expires");
				stripHeaderField("ETag");
				stripHeaderField("Last-Modified");
			}
				
			if (replaceHeaderField("Connection", "close") == false)
				appendHeaderField("Connection", "close");
			
			// do not send "Transfer-Encoding: chunked" field to client
			
			String chunked_field = getHeaderField("Transfer-Encoding");
			if (chunked_field != null)
			{
				if (chunked_field.equalsIgnoreCase("chunked"))
					stripHeaderField("Transfer-Encoding");
			}
			
			// When the header has no Content-Length field and content is stored, the stored byte
			// count is added as Content-Length.
			byte[] content = getContent();

			if (hasHeaderField("Content-Length") == false	// response header missing Content-Length field ?
				&& content != null
			   )
			{
				// if yes, use correct value
				
				appendHeaderField("Content-Length", "" + content.length);
			}
			
			transmitLog.addElement(new String("-- vv -- convert response start [" + ZoneTime.dateToShortString() + "] -- vv --"));
			
			for (int i=0; i < header.size(); i++)
			{
				transmitLog.addElement(new String("<<< header: " + header.elementAt(i)));

				// Header lines are encoded as ISO-8859-1, the reverse of the byte-to-char widening
				// in receiveHeader, so received byte values 0-255 are written back unchanged.
				byte[] b = header.elementAt(i).getBytes("ISO-8859-1");
				out.write(b, 0, b.length);
				out.write('\r');	// CR (0x0d)
				out.write('\n');	// LF (0x0a)
			}
			// header end (empty line)
			out.write('\r');
			out.write('\n');

			if (content != null)
			{
				// A SocketException while writing the body is ignored, so the log still records
				// the transmission and the header is restored after the flush.
				try { out.write(content, 0, content.length); } catch (SocketException e) { } 

				transmitLog.addElement(new String("<<< content: " + content.length + " byte(s) transmitted"));
			}
			
			transmitLog.addElement(new String("-- ^^ -- convert response end [" + ZoneTime.dateToShortString() + "] -- ^^ --"));
		}
		catch (IOException e)
		{
			// On an IOException, whatever is buffered is flushed, with flush errors ignored,
			// before the exception is rethrown.
			if (out != null)
			{
				try { out.flush(); } catch (Exception e2) { }
			}
	
			throw e;
		}
		
		out.flush();
		
		// restore header (required on keep-alive response)
		header = header2;
	}
	
	public Vector<String> getTransmitLog()
	{
		return transmitLog;
	}
	
	// ------------------------------------------------------------------------
	
	public void writeObject(DataOutputStream out) throws IOException
	{
		// The field order here must match readObject exactly; content is written as one joined
		// array, null when empty, and the receive and transmit logs are not written.
		ObjectTransfer.writeObjectStringVector(out, header);
		ObjectTransfer.writeObjectString(out, headerHttpProtocolVersion);
		out.writeInt(headerServerStatus);
		ObjectTransfer.writeObjectString(out, headerServerStatusText);
		out.writeInt(headerContentLength);
		ObjectTransfer.writeObjectString(out, headerContentType);
		ObjectTransfer.writeObjectString(out, headerContentTypeParameter);
		ObjectTransfer.writeObjectByteArray(out, getContent());
		
		out.writeLong(headerReceiveTime);
		out.writeLong(headerReceiveSize);
		out.writeLong(contentWaitTime);
		out.writeLong(contentReceiveTime);
		ObjectTransfer.writeDate(out, responseEndDate);
	}
	
	public void readObject(DataInputStream in) throws IOException
	{
		header = ObjectTransfer.readObjectStringVector(in);
		headerHttpProtocolVersion = ObjectTransfer.readObjectString(in);
		headerServerStatus = in.readInt();
		headerServerStatusText = ObjectTransfer.readObjectString(in);
		headerContentLength = in.readInt();
		headerContentType = ObjectTransfer.readObjectString(in);
		headerContentTypeParameter = ObjectTransfer.readObjectString(in);
		
		// A null array leaves the current blocks unchanged; otherwise the content becomes one
		// block.
		byte[] content = ObjectTransfer.readObjectByteArray(in);
		if (content != null)
			setContent(content);
		
		headerReceiveTime = in.readLong();
		headerReceiveSize = in.readLong();
		contentWaitTime = in.readLong();
		contentReceiveTime = in.readLong();
		
		// compatibility ... -------------
		
		if (headerReceiveTime == 0
		    && contentWaitTime == 0
		    && contentReceiveTime == 0
		   )
			headerReceiveTime = 1;	// workaround for unknown zero values
		
		// -------------------------------
		
		responseEndDate = ObjectTransfer.readDate(in);
	}
	
	// ------------------------------------------------------------------------
	
	// test / debug
	
	@SuppressWarnings("unused")
	private String dumpIntAsChar(int b)
	{
		// Same rules as dump, but returns the text instead of printing it, and shows -1 as [eof].
		if (b == -1)
			return "[eof]";

		if (b >= 32 && b <= 126)
			return "" + (char)b;

		return "(" + b + ")";
	}

	// ------------------------------------------------------------------------
	
}
