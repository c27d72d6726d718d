/*
 * Sends proxy-sniffer admin commands over TCP by opening a new connection for each command. Each
 * public method calls connect, passes the buffered data streams to the superclass method of the
 * same name (which handles the wire protocol), then calls disconnect and returns that method's
 * result. The socket and both streams are held in instance fields for the length of one call, so
 * concurrent calls on one instance would replace each other's streams. Only isAlive catches
 * exceptions and sets a read timeout. The other methods let exceptions propagate and rely on the
 * next connect to close whatever a failed call left open.
 */
package syteto.proxysniffer;

import syteto.utils.KerberosConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.ScreenshotImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * Wraps every inherited stream-based command in a one-shot connection to a fixed host and port, so
 * callers never handle sockets or streams themselves.
 */
public class ProxyAdminNetCmd extends ProxyAdminCmd {
	/**
	 * Target host, set once in the constructor and used by both connect variants for every new
	 * socket.
	 */
	private String	adminHost = null;
	/**
	 * Stays -1 only until the constructor runs; the port is not range-checked until a Socket is
	 * created with it.
	 */
	private int adminPort = -1;
	/**
	 * Holds the last exception caught by isAlive. A later successful check does not reset it, so
	 * it can describe an older failure.
	 */
	private Exception checkAliveException = null;
    /**
     * Non-null only between connect and disconnect. Each command gets a new socket, so no
     * connection state carries over between calls.
     */
    private Socket adminSocket = null;
    /**
     * Both streams wrap the current adminSocket and are replaced together by each connect; the
     * superclass methods read and write only through them.
     */
    private DataOutputStream dout = null;
    private DataInputStream din = null;
    
    /**
     * No connection is opened here; the first network access happens on the first command.
     */
    public ProxyAdminNetCmd(String host, int port) {
    	super();
    	// Copies the host string; a null host fails here with a NullPointerException instead of
    	// later at connect time.
    	this.adminHost = new String(host);
    	this.adminPort = port;
    }
    

	/**
	 * Reports reachability by running the inherited alive exchange on a short-lived connection.
	 * Any exception (unknown host, refused connection, read timeout, protocol error) is stored for
	 * getAliveFailureException, and the method returns false instead of throwing.
	 */
	public boolean isAlive() {
		try {
			// Uses the timed connect, so a peer that accepts the connection but never answers
			// makes a read fail after 15 × 1000 = 15000 ms, not block forever.
			connect(15);
			// The result comes entirely from the superclass exchange; this method only supplies
			// the streams and handles failures.
			boolean alive = super.isAlive(dout, din); 
			disconnect();
			return alive;
		} catch (Exception e) {
			// Records the failure before disconnect so the cause is still available after the
			// streams are released.
			checkAliveException = e;
			disconnect();
			return false;
		}
	}
	
	/**
	 * Returns null if isAlive has never failed on this instance; otherwise returns the exception
	 * from the most recent failed check.
	 */
	public Exception getAliveFailureException() {
		return checkAliveException;
	}
    
    /**
     * Delegates to the superclass setTimeZone. Like most commands here it uses the untimed
     * connect, so a silent peer makes it wait indefinitely.
     */
    public void setTimeZome(String timeZone) throws IOException {
    	connect();
    	super.setTimeZone(dout, din, timeZone);
    	disconnect();
    }
    
    /**
     * The returned directory string is read from the remote side during this call's connection.
     */
    public String getProxySnifferWorkingDirectory() throws IOException {
    	connect();
    	String workingDir = super.getProxySnifferWorkingDirectory(dout, din);
    	disconnect();
    	return workingDir;
    }
    
    /**
     * The start, stop and clear recording commands each open and close their own connection, so a
     * sequence of them makes one connection per step.
     */
    public void startRecord() throws IOException {
    	connect();
    	super.startRecord(dout, din);
    	disconnect();
    }
    
    public void stopRecord() throws IOException {
    	connect();
    	super.stopRecord(dout, din);
    	disconnect();
    }
    
    public void clearRecord() throws IOException {
    	connect();
    	super.clearRecord(dout, din);
    	disconnect();
    }
    
    /**
     * Identifies the item by a pair of ints that are passed on unchanged; their meaning and
     * validation belong to the superclass protocol.
     */
    public void deleteItem(int recordIndex, int recordNumber) throws IOException {
    	connect();
    	super.deleteItem(dout, din, recordIndex, recordNumber);
    	disconnect();
    }
    
    /**
     * The id-based variant sends one long instead of an index pair.
     */
    public void deleteItemById(long dataRecordUniqueId) throws IOException {
    	connect();
    	super.deleteItemById(dout, din, dataRecordUniqueId);
    	disconnect();
    }
    
    /**
     * Sends the whole array in a single connection rather than one connection per id.
     */
    public void deleteItemsById(long[] dataRecordUniqueIds) throws IOException {
    	connect();
    	super.deleteItemsById(dout, din, dataRecordUniqueIds);
    	disconnect();
    }
    
    public void deletePageById(long dataRecordUniqueId) throws IOException {
    	connect();
    	super.deletePageById(dout, din, dataRecordUniqueId);
    	disconnect();
    }
    
    /**
     * Fetches the settings object over the connection. The caller gets the instance built by the
     * superclass read, which is not linked to later remote changes.
     */
    public ProxyRecoderSettings getProxyRecoderSettings() throws IOException {
    	connect();
    	ProxyRecoderSettings rs = super.getProxyRecoderSettings(dout, din);
    	disconnect();
    	return rs;
    }
    
    /**
     * Pairs with getProxyRecoderSettings; to make a read-modify-write change, call these in that
     * order, each on its own connection.
     */
    public void setProxyRecoderSettings(ProxyRecoderSettings rs) throws IOException {
    	connect();
    	super.setProxyRecoderSettings(dout, din, rs);
    	disconnect();
    }
    
    public void makeNewProxySocketPools() throws IOException {
    	connect();
    	super.makeNewProxySocketPools(dout, din);
    	disconnect();
    }
    
    /**
     * Every parameter is forwarded in order to the superclass; position is passed through
     * unchecked.
     */
    public void insertPageBreak(String name, long breakPointDelayMS, String breakPointComment, int position) throws IOException {
    	connect();
    	super.insertPageBreak(dout, din, name, breakPointDelayMS, breakPointComment, position);
    	disconnect();
    }
    
    
    public void modifyPageBreak(int position, String name, long breakPointDelayMS, String breakPointComment, int action) throws IOException {
    	connect();
    	super.modifyPageBreak(dout, din, position, name, breakPointDelayMS, breakPointComment, action);
    	disconnect();
    }
    
    /**
     * Associates a screenshot with the break point identified by breakPointUniqueId.
     */
    public void setPageBreakScreenshot(long breakPointUniqueId, ScreenshotImage screenshotImage) throws IOException {
    	connect();
    	super.setPageBreakScreenshot(dout, din, breakPointUniqueId, screenshotImage);
    	disconnect();
    }
    
    
    /**
     * The returned id comes from the superclass read and identifies the break point that received
     * the screenshot. Passing it to setPageBreakScreenshotText or removePageBreakScreenshot
     * targets that same break point.
     */
    public long setLastBreakScreenshot(ScreenshotImage screenshotImage) throws IOException {
    	connect();
    	long breakPointUniqueId = super.setLastBreakScreenshot(dout, din, screenshotImage);
    	disconnect();
    	return breakPointUniqueId;
    }
    
    public void setPageBreakScreenshotText(long breakPointUniqueId, String screenshotText) throws IOException {
    	connect();
    	super.setPageBreakScreenshotText(dout, din, breakPointUniqueId, screenshotText);
    	disconnect();
    }
    
    public void removePageBreakScreenshot(long breakPointUniqueId) throws IOException {
    	connect();
    	super.removePageBreakScreenshot(dout, din, breakPointUniqueId);
    	disconnect();
    }
    
    /**
     * Positions the break relative to an array index, with afterArrayIndexItem choosing the side.
     * addPageBreakById does the same relative to a unique id.
     */
    public void addPageBreak(int breakPointArrayIndex, boolean afterArrayIndexItem, String breakPointName, long specifiedDelayMS, String breakPointComment, int positionType) throws IOException {
    	connect();
    	super.addPageBreak(dout, din, breakPointArrayIndex, afterArrayIndexItem, breakPointName, specifiedDelayMS, breakPointComment, positionType);
    	disconnect();
    }
    
    
    /**
     * Same argument list as addPageBreak, except that the anchor is a long id and the side is
     * chosen by afterTargetId.
     */
    public void addPageBreakById(long breakPointId, boolean afterTargetId, String breakPointName, long specifiedDelayMS, String breakPointComment, int positionType) throws IOException {
    	connect();
    	super.addPageBreakById(dout, din, breakPointId, afterTargetId, breakPointName, specifiedDelayMS, breakPointComment, positionType);
    	disconnect();
    }
    
    public void modifyPageBreakDelayAll(long uniqueId, String breakPointName, int currentPosition) throws IOException {
    	connect();
    	super.modifyPageBreakDelayAll(dout, din, uniqueId, breakPointName, currentPosition);
    	disconnect();
    }
    
    public void setCollapsedPageBreak(int recordIndexPosition, boolean collapsed) throws IOException {
    	connect();
    	super.setCollapsedPageBreak(dout, din, recordIndexPosition, collapsed);
    	disconnect();
    }
    
    /**
     * The boolean result is whatever the superclass reads back for the given position.
     */
    public boolean isCollapsedPageBreak(int recordIndexPosition) throws IOException {
    	connect();
    	boolean collapsed = super.isCollapsedPageBreak(dout, din, recordIndexPosition);
    	disconnect();
    	return collapsed;
    }
    
    public void setSelectedPageBreak(int recordIndexPosition, boolean selected) throws IOException {
    	connect();
    	super.setSelectedPageBreak(dout, din, recordIndexPosition, selected);
    	disconnect();
    }
    
    
    public boolean isSelectedPageBreak(int recordIndexPosition) throws IOException {
    	connect();
    	boolean selected = super.isSelectedPageBreak(dout, din, recordIndexPosition);
    	disconnect();
    	return selected;
    }
    
    public void updatePageBreakActionHandler(int recordIndexPosition, PageBreakActionHandler pbAction) throws IOException {
    	connect();
    	super.updatePageBreakActionHandler(dout, din, recordIndexPosition, pbAction);
    	disconnect();
    }
    
    public void updatePageBreakAction(long uniqueId, PageBreakActionDataInstance pbAction) throws IOException {
    	connect();
    	super.updatePageBreakAction(dout, din, uniqueId, pbAction);
    	disconnect();
    }
    
    /**
     * Returns the int reported by the superclass cleanup exchange.
     */
    public int cleanupPageBreakActions() throws IOException {
    	connect();
    	int result = super.cleanupPageBreakActions(dout, din);
    	disconnect();
    	return result;
    }
    
    public void deleteAllPageBreakActions() throws IOException {
    	connect();
    	super.deleteAllPageBreakActions(dout, din);
    	disconnect();
    }

    /**
     * The long result from the superclass is passed back unchanged. deleteBreakInnerLoopCondition
     * takes an id of the same kind as its innerLoopId argument.
     */
    public long addBreakInnerLoopCondition(long uniqueId, String pageName, BreakInnerLoopCondition innerLoopCondition) throws IOException {
    	connect();
    	long result = super.addBreakInnerLoopCondition(dout, din, uniqueId, pageName, innerLoopCondition);
    	disconnect();
    	return result;
    }
    

    /**
     * Returns the superclass's boolean outcome for removing the condition identified by uniqueId,
     * pageName and innerLoopId.
     */
    public boolean deleteBreakInnerLoopCondition(long uniqueId, String pageName, long innerLoopId) throws IOException {
    	connect();
    	boolean result = super.deleteBreakInnerLoopCondition(dout, din, uniqueId, pageName, innerLoopId);
    	disconnect();
    	return result;
    }
    
    /**
     * Each getter here opens a new connection, so two successive reads can see different remote
     * states.
     */
    public int getRecordState() throws IOException {
    	connect();
    	int result = super.getRecordState(dout, din);
    	disconnect();
    	return result;
    }
    
    public int getRecordVectorSize() throws IOException {
    	connect();
    	int result = super.getRecordVectorSize(dout, din);
    	disconnect();
    	return result;
    }
    
    
    public int getRecordPageBreakNumber() throws IOException {
    	connect();
    	int result = super.getRecordPageBreakNumber(dout, din);
    	disconnect();
    	return result;
    }
    
    
    /**
     * Returns the raw Vector produced by the superclass read; element types are not checked here.
     */
    public Vector getRecordVector() throws IOException {
    	connect();
    	Vector result = super.getRecordVector(dout, din);
    	disconnect();
    	return result;
    }
    
    
    /**
     * Reads one record by index; getRecordVectorElementById reads one by unique id.
     */
    public ProxyDataRecord getRecordVectorElement(int index) throws IOException {
    	connect();
    	ProxyDataRecord result = super.getRecordVectorElement(dout, din, index);
    	disconnect();
    	return result;
    }
    
    
    
    public Vector getRecordVectorPages() throws IOException {
    	connect();
    	Vector result = super.getRecordVectorPages(dout, din);
    	disconnect();
    	return result;
    }
    
    
    /**
     * The Vector is passed through as given; its expected contents are defined by the superclass
     * protocol.
     */
    public void deletePages(Vector deleteV) throws IOException {
    	connect();
    	super.deletePages(dout, din, deleteV);
    	disconnect();
    }
    
    
    public Vector getPage(int recordIndexPosition) throws IOException {
    	connect();
    	Vector result = super.getPage(dout, din, recordIndexPosition);
    	disconnect();
    	return result;
    }
    
    
    /**
     * Inserts the pages relative to recordIndexPosition, with the boolean choosing the side;
     * movePages uses the same positioning arguments.
     */
    public void addPages(Vector addV, int recordIndexPosition, boolean afterRecordIndexPosition) throws IOException {
    	connect();
    	super.addPages(dout, din, addV, recordIndexPosition, afterRecordIndexPosition);
    	disconnect();
    }
    
    
    public void movePages(Vector moveV, int recordIndexPosition, boolean afterRecordIndexPosition) throws IOException {
    	connect();
    	super.movePages(dout, din, moveV, recordIndexPosition, afterRecordIndexPosition);
    	disconnect();
    }
    
    
    public ProxyDataDumpSessionFilter getSessionFilter() throws IOException {
    	connect();
    	ProxyDataDumpSessionFilter result = super.getSessionFilter(dout, din);
    	disconnect();
    	return result;
    }
    
    public void setSessionFilter(ProxyDataDumpSessionFilter sessionFilter) throws IOException {
    	connect();
    	super.setSessionFilter(dout, din, sessionFilter);
    	disconnect();
    }
    
    /**
     * The header-field commands return a long array produced by the superclass for the record
     * identified by dataRecordUniqueId.
     */
    public long[] addRequestHeaderField(long dataRecordUniqueId, String headerFieldName, String headerFieldValue, String headerValueComment) throws IOException {
    	connect();
    	long[] result = super.addRequestHeaderField(dout, din, dataRecordUniqueId, headerFieldName, headerFieldValue, headerValueComment);
    	disconnect();
    	return result;
    }
    
    
    public long[] modifyRequestHeaderFieldValue(long dataRecordUniqueId, String headerFieldName, String oldValue, String newValue) throws IOException {
    	connect();
    	long[] result = super.modifyRequestHeaderFieldValue(dout, din, dataRecordUniqueId, headerFieldName, oldValue, newValue);
    	disconnect();
    	return result;
    }
    
    public long[] deleteRequestHeaderField(long dataRecordUniqueId, String deleteHeaderFieldName, String deleteValue) throws IOException {
    	connect();
    	long[] result = super.deleteRequestHeaderField(dout, din, dataRecordUniqueId, deleteHeaderFieldName, deleteValue);
    	disconnect();
    	return result;
    }
    
    /**
     * Sends the replacement request body as raw bytes and returns the superclass's boolean
     * outcome.
     */
    public boolean replaceRequestContent(long dataRecordUniqueId, byte[] newRequestContent) throws IOException {
    	connect();
    	boolean result = super.replaceRequestContent(dout, din, dataRecordUniqueId, newRequestContent);
    	disconnect();
    	return result;
    }
    
    
    public void setDataRecordSpecialOptions(long dataRecordUniqueId, boolean useFileTest) throws IOException {
    	connect();
    	super.setDataRecordSpecialOptions(dout, din, dataRecordUniqueId, useFileTest);
    	disconnect();
    }
    
    
    public ProxyDataRecord getRecordVectorElementById(long uniqueId) throws IOException {
    	connect();
    	ProxyDataRecord result = super.getRecordVectorElementById(dout, din, uniqueId);
    	disconnect();
    	return result;
    }
    
    public int getPageEndIndex(int recordIndexPosition) throws IOException {
    	connect();
    	int result = super.getPageEndIndex(dout, din, recordIndexPosition);
    	disconnect();
    	return result;
    }
    
    /**
     * Sends a whole record Vector in one call, unlike the page-level add, move and delete methods.
     */
    public void setRecordVector(Vector recordVector) throws IOException {
    	connect();
    	super.setRecordVector(dout, din, recordVector);
    	disconnect();
    }
    

    public void repairMalformedMultipartRequests() throws IOException {
    	connect();
    	super.repairMalformedMultipartRequests(dout, din);
    	disconnect();
    }
    
    public void setHttpContentTest(long id, HttpContentTest hct) throws IOException {
    	connect();
    	super.setHttpContentTest(dout, din, id, hct);
    	disconnect();
    }
    
    /**
     * Passes both status ints through unchanged; their valid ranges are defined outside this
     * class.
     */
    public void applySecondaryStatusForAllPrimaryStatus(int primaryStatus, int secondaryStatus) throws IOException {
    	connect();
    	super.applySecondaryStatusForAllPrimaryStatus(dout, din, primaryStatus, secondaryStatus);
    	disconnect();
    }
    
    public void resetSingleHttpResponseTest(long id) throws IOException {
    	connect();
    	super.resetSingleHttpResponseTest(dout, din, id);
    	disconnect();
    }
    
    public void resetAllHttpResponseTests(int status, String mimeType) throws IOException {
    	connect();
    	super.resetAllHttpResponseTests(dout, din, status, mimeType);
    	disconnect();
    }
    
    
    public void disableAllMimeTypeTests(String mimeType) throws IOException {
    	connect();
    	super.disableAllMimeTypeTests(dout, din, mimeType);
    	disconnect();
    }
    
    public void disableAllHttpContentTests() throws IOException {
    	connect();
    	super.disableAllHttpContentTests(dout, din);
    	disconnect();
    }
    
    public void disableAllHttpContentTestsStatusAndMime(int status, String mimeType) throws IOException {
    	connect();
    	super.disableAllHttpContentTestsStatusAndMime(dout, din, status, mimeType);
    	disconnect();
    }
    
    /**
     * The bulk content-test setters take optional status and mimeType filters. Each variant
     * forwards its arguments in the order shown.
     */
    public void setSizeAllHttpContentTests(int kBytes) throws IOException {
    	connect();
    	super.setSizeAllHttpContentTests(dout, din, kBytes);
    	disconnect();
    }
    
    public void setSizeAllHttpContentTestsStatusAndMime(int status, int kBytes, String mimeType) throws IOException {
    	connect();
    	super.setSizeAllHttpContentTestsStatusAndMime(dout, din, status, kBytes, mimeType);
    	disconnect();
    }
    
    public void replaceStringAllHttpContentTests(String findString, String replaceString, String contentTest, String mimeType) throws IOException {
    	connect();
    	super.replaceStringAllHttpContentTests(dout, din, findString, replaceString, contentTest, mimeType);
    	disconnect();
    }
    
    public void setResponseTestFailureAction(long id, int failureAction) throws IOException {
    	connect();
    	super.setResponseTestFailureAction(dout, din, id, failureAction);
    	disconnect();
    }
    
    public void setResponseTestFailureActionStatusAndMime(int status, int failureAction, String mimeType) throws IOException {
    	connect();
    	super.setResponseTestFailureActionStatusAndMime(dout, din, status, failureAction, mimeType);
    	disconnect();
    }
    
    /**
     * Sends id, size limit, status and mime type together so the superclass can apply the limit
     * either to one test or to a matching group.
     */
    public void setResponseTestMaxStoredContentSize(long id, long maxStoredContentKB, int status, String mimeType) throws IOException {
    	connect();
    	super.setResponseTestMaxStoredContentSize(dout, din, id, maxStoredContentKB, status, mimeType);
    	disconnect();
    }
    
    public void setMaxAcceptableResponseTime(long id, long maxResponseTimeMS, boolean failOnResponseTime, int status, String mimeType) throws IOException {
    	connect();
    	super.setMaxAcceptableResponseTime(dout, din, id, maxResponseTimeMS, failOnResponseTime, status, mimeType);
    	disconnect();
    }
    
    public void setMaxAcceptableResponseTimeForPage(long pageBreakUniqueId, long maxResponseTimeMS, boolean failOnResponseTime) throws IOException {
    	connect();
    	super.setMaxAcceptableResponseTimeForPage(dout, din, pageBreakUniqueId, maxResponseTimeMS, failOnResponseTime);
    	disconnect();
    }
    

    /***************************************************************************
     * Proxy
     * PKCS12Container
     * NTLM Config
     *
     ***************************************************************************/
    public PKCS12Container getPkcs12Container() throws IOException {
    	// Reads the container over a fresh connection and returns the superclass result.
    	connect();
    	PKCS12Container pkcs12container = super.getPkcs12Container(dout, din);
    	disconnect();
    	return pkcs12container;
    }
    
    /**
     * This setter and setNtlmAuthentication hand only the output stream to the superclass, so
     * nothing can be read back through this call.
     */
    public void setPkcs12Container(PKCS12Container pkcs12container) throws IOException {
    	connect();
    	// Only dout is passed. Nothing the peer sends is read here, and the written bytes leave
    	// the buffer when disconnect closes dout, which flushes it.
    	super.setPkcs12Container(dout, pkcs12container);
    	disconnect();
    }
    
    public NtlmConfig getNtlmAuthentication() throws IOException  {
    	connect();
    	NtlmConfig ntlmConfig = super.getNtlmAuthentication(dout, din);
    	disconnect();
    	return ntlmConfig;
    }
    
    /**
     * Write-only command, like setPkcs12Container: the config is written to dout and the response
     * stream is not used.
     */
    public void setNtlmAuthentication(NtlmConfig ntlmConfig) throws IOException {
    	connect();
    	// Closing dout in the following disconnect flushes the buffered bytes before the socket
    	// closes.
    	super.setNtlmAuthentication(dout, ntlmConfig);
    	disconnect();
    }
    
    
    public KerberosConfig getKerberosConfig() throws IOException {
    	connect();
    	KerberosConfig kerberosConfig = super.getKerberosConfig(dout, din);
    	disconnect();
    	return kerberosConfig;
    }
    
    /**
     * Unlike the PKCS12 and NTLM setters, this one also passes din, so the superclass can read a
     * reply.
     */
    public void setKerberosConfig(KerberosConfig kerberosConfig) throws IOException {
    	connect();
    	super.setKerberosConfig(dout, din, kerberosConfig);
    	disconnect();
    }
    
    /**
     * Reads a remote text file as a Vector of lines, as returned by the superclass.
     */
    public Vector<String> readAsciiTextFile(String filename) throws IOException {
    	connect();
    	Vector<String> textFile = super.readAsciiTextFile(dout, din, filename);
    	disconnect();
    	return textFile;
    }
    
	public boolean writeAsciiTextFile(String filename, Vector<String> textFile) throws IOException {
		connect();
		boolean result = super.writeAsciiTextFile(dout, din, filename, textFile);
		disconnect();
		return result;
	}
	
    /**
     * A ClassNotFoundException from the superclass propagates unchanged; disconnect is then
     * skipped, and the next connect closes the leftover streams.
     */
    public PKCS11Config getPKCS11Config(boolean testPkcs11connection) throws IOException, ClassNotFoundException {
    	connect();
    	PKCS11Config result = super.getPKCS11Config(dout, din, testPkcs11connection);
    	disconnect();
    	return result;
    }
    
    public void setPKCS11Config(PKCS11Config pkcs11Config) throws IOException {
    	connect();
    	super.setPKCS11Config(dout, din, pkcs11Config);
    	disconnect();
    }
    
    /*****************************************************************
     * ProxySnifferVarSourceHandler accessor methods
     *****************************************************************/
    
    public ProxySnifferVarSourceHandler getVarSourceHandler() throws IOException {
    	connect();
    	ProxySnifferVarSourceHandler result = super.getVarSourceHandler(dout, din);
    	disconnect();
    	return result;
    }
    
    public void setVarSourceHandler(ProxySnifferVarSourceHandler handler) throws IOException {
    	connect();
    	super.setVarSourceHandler(dout, din, handler);
    	disconnect();
    }
    
    /*****************************************************************
     * ProxySnifferVarHandler accessor methods
     *****************************************************************/
    

    public ProxySnifferVarHandler getVarHandler() throws IOException, ProxySnifferVarHandlerDupScopeException, ProxySnifferVarHandlerInvNameException, ProxySnifferVarHandlerKeywordException {
    	// Any of the declared handler exceptions skips disconnect; the next command's connect
    	// closes the open socket first.
    	connect();
    	ProxySnifferVarHandler result = super.getVarHandler(dout, din);
    	disconnect();
    	return result;
    }
    
    public void setVarHandler(ProxySnifferVarHandler handler) throws IOException {
    	connect();
    	super.setVarHandler(dout, din, handler);
    	disconnect();
    }
        
    
    /*****************************************************************
     *  Alternate recordVector manager methods
     *****************************************************************/
    
    public void setAlternateRecordVector(int indexSlot, Vector recordVector) throws IOException {
    	// indexSlot selects which alternate record vector is replaced. The copy methods below move
    	// data between these slots and the original vector.
    	connect();
    	super.setAlternateRecordVector(dout, din, indexSlot, recordVector);
    	disconnect();
    }
    
    /**
     * Returns the Vector stored in the given slot, as read by the superclass.
     */
    public Vector getAlternateRecordVector(int indexSlot) throws IOException {
    	connect();
    	Vector result = super.getAlternateRecordVector(dout, din, indexSlot);
    	disconnect();
    	return result;
    }
    
    public void clearAlternateRecordVector(int indexSlot) throws IOException {
    	connect();
    	super.clearAlternateRecordVector(dout, din, indexSlot);
    	disconnect();
    }
    
    /**
     * Copies from the original record vector into the slot; copyAlternateRecordVectorToOrig copies
     * in the opposite direction.
     */
    public void copyOrigRecordVectorToAlternate(int indexSlot) throws IOException {
    	connect();
    	super.copyOrigRecordVectorToAlternate(dout, din, indexSlot);
    	disconnect();
    }
    
    public void copyAlternateRecordVectorToOrig(int indexSlot) throws IOException {
    	connect();
    	super.copyAlternateRecordVectorToOrig(dout, din, indexSlot);
    	disconnect();
    }
    
    /**
     * Both slot numbers go to the superclass unchecked; copying a slot onto itself is left to the
     * remote side.
     */
    public void copyAlternateRecordVectorToAlternate(int indexSlotFrom, int indexSlotTo) throws IOException {
    	connect();
    	super.copyAlternateRecordVectorToAlternate(dout, din, indexSlotFrom, indexSlotTo);
    	disconnect();
    }
    
    public Vector getAlternateRecordVectorPages(int indexSlot) throws IOException {
    	connect();
    	Vector result = super.getAlternateRecordVectorPages(dout, din, indexSlot);
    	disconnect();
    	return result;
    }
    
    public void deleteAlternatePages(int indexSlot, Vector deleteV) throws IOException {
    	connect();
    	super.deleteAlternatePages(dout, din, indexSlot, deleteV);
    	disconnect();
    }
    
    /**
     * Works like getPage, but on the record vector held in indexSlot.
     */
    public Vector getAlternatePage(int indexSlot, int recordIndexPosition) throws IOException {
    	connect();
    	Vector result = super.getAlternatePage(dout, din, indexSlot, recordIndexPosition);
    	disconnect();
    	return result;
    }
    
    public void addAlternatePages(int indexSlot, Vector addV, int recordIndexPosition, boolean afterRecordIndexPosition) throws IOException {
    	connect();
    	super.addAlternatePages(dout, din, indexSlot, addV, recordIndexPosition, afterRecordIndexPosition);
    	disconnect();
    }
    
    public void moveAlternatePages(int indexSlot, Vector pagesV, int recordIndexPosition, boolean afterRecordIndexPosition) throws IOException {
    	connect();
    	super.moveAlternatePages(dout, din, indexSlot, pagesV, recordIndexPosition, afterRecordIndexPosition);
    	disconnect();
    }
    
	/****************************************************************************
	 * shutdown
	 ****************************************************************************/		
    
	public void shutdown() throws IOException {
    	// Uses the untimed connect, so opening the connection waits as long as the OS allows.
    	connect();
    	// Only the output stream is passed, so no acknowledgement is read before the connection is
    	// closed.
    	super.shutdown(dout);
    	// Closing dout flushes the buffered shutdown command; without this step the bytes could
    	// remain in the BufferedOutputStream.
    	disconnect();
	}
	
    /**
     * Opens a connection with no read timeout; Socket's default of zero means reads block until
     * data arrives or the connection closes.
     */
    private void connect() throws IOException {
    	// Releases any streams and socket left by an earlier call that threw before its own
    	// disconnect, so at most one connection stays open per instance.
    	disconnect();
    	// Connection failures (unknown host, refused connection) surface here as IOException; a
    	// port outside 0 to 65535 throws IllegalArgumentException.
    	adminSocket = new java.net.Socket(adminHost, adminPort);
    	dout = new DataOutputStream(new BufferedOutputStream(adminSocket.getOutputStream()));
    	din = new DataInputStream(new BufferedInputStream(adminSocket.getInputStream()));
    }
    
    /**
     * Same as connect, plus an optional read timeout; a non-positive value leaves reads blocking
     * indefinitely.
     */
    private void connect(int socketTimeoutSeconds) throws IOException {
    	disconnect();
    	adminSocket = new java.net.Socket(adminHost, adminPort);
    	// Zero or negative seconds means no timeout is set; isAlive passes 15.
    	if(socketTimeoutSeconds>0) {
    		// Seconds are converted to milliseconds in int arithmetic: 15 becomes 15000. Inputs
    		// above 2147483 would overflow the product.
    		int socketTimeoutMS = socketTimeoutSeconds * 1000;
    		adminSocket.setSoTimeout(socketTimeoutMS);
    	}
    	dout = new DataOutputStream(new BufferedOutputStream(adminSocket.getOutputStream()));
    	din = new DataInputStream(new BufferedInputStream(adminSocket.getInputStream()));
    }
    
    /**
     * Closes and clears the output stream, input stream and socket in that order. Each close error
     * is ignored, so this never throws and can run repeatedly.
     */
    private void disconnect() {
    	// The output stream is closed first, so buffered command bytes are flushed while the
    	// socket is still open.
    	if(dout!=null) {
    		try {
				dout.close();
			} catch (Exception ignore) {
			}
			// Clearing each field makes a second disconnect a no-op and lets connect test for
			// leftovers.
			dout = null;
    	}
    	// Closing dout has normally closed the socket already, so errors from this close are
    	// expected and ignored.
    	if(din!=null) {
    		try {
    			din.close();
			} catch (Exception ignore) {
			}
			din = null;
    	}
    	// Closing an already closed socket has no effect; this still releases the socket if
    	// closing the streams failed.
    	if(adminSocket!=null) {
    		try {
				adminSocket.close();
			} catch (Exception ignore) {
			}
			adminSocket = null;
    	}
    }


}
