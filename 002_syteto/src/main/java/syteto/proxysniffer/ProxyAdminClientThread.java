/*
 * Serves one admin connection: run reads a single int function code, decodes that code's arguments
 * in a fixed order, calls the matching static operation (mostly on ProxySniffer), writes a reply,
 * then closes both streams and the socket. Each connection carries one request only. Most mutating
 * codes reply with the int 1 after the call returns, and getters reply with the serialized object
 * or value. Lists of ProxyDataRecord travel as an int count followed by that many records, each
 * using the record's own writeObject or readObject. Caught checked exceptions are only logged
 * before the connection is closed.
 */
package syteto.proxysniffer;

import syteto.utils.KerberosConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.ScreenshotImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/*
	ProxyAdminClientThread
	Used for communicating with proxysniffer on socket - handles a single incoming admin request.
*/
class ProxyAdminClientThread extends Thread {

	/**
	 * Admin server thread that accepted this connection; only code 99 uses it, to interrupt that
	 * thread.
	 */
	private ProxyAdminThread serverMainThread = null;

	/**
	 * Carries exactly one request; run closes it in its finally block whatever the outcome.
	 */
	private Socket clientSocket = null;

	/**
	 * Only stores the two references; nothing is read from the socket until the thread is started
	 * and run executes.
	 */
	public ProxyAdminClientThread(ProxyAdminThread serverMainThread, Socket clientSocket) {
		this.serverMainThread = serverMainThread;
		this.clientSocket = clientSocket;
	}

	public void run() {
		DataInputStream sIn = null;
		DataOutputStream sOut = null;

		try {
			// Both directions are buffered, so a reply reaches the client only once it is flushed
			// or the stream is closed; that is why each replying case ends with flush.
			sIn = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
			sOut = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));

			// The arguments for the chosen operation follow this int directly on the same stream,
			// so the client must send them in exactly the order each case reads them.
			final int func = sIn.readInt();

			// Codes are not contiguous. A code with no case here matches nothing: no reply is
			// written, and the finally block closes the connection.
			switch(func) {
				// No reply is written for this code; the client only sees the connection close
				// once finally runs.
				case 99:
					// interrupt the admin server thread
					serverMainThread.interrupt();
					break;
				// Replies 1 without touching recorder state, so a client can check that the admin
				// port answers.
				case 0:
					// pings
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 1:
					// start recording
					ProxySniffer.startRecord();
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 2:
					// stop recording
					ProxySniffer.stopRecord();
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 3:
					// clear recording
					ProxySniffer.clearRecord();
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 4:
					// delete item
					ProxySniffer.deleteItem(sIn.readInt(), sIn.readInt());
					// Java evaluates call arguments left to right, so the two ints above are taken
					// from the wire in deleteItem's parameter order. The 1 is written only after
					// the call returns.
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 5:
					// delete item by id
					ProxySniffer.deleteItemById(sIn.readLong(), true);
					sOut.writeInt(1);
					sOut.flush();
					// The id list is decoded entirely by ObjectTransfer before deleteItemsById
					// runs; the trailing true is fixed here and not sent by the client.
					break;
				case 6:
					// delete multiple items by id
					ProxySniffer.deleteItemsById(ObjectTransfer.readObjectLongArray(sIn), true);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 7:
					// delete page by id
					ProxySniffer.deletePageById(sIn.readLong(), true);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 8:
					// return proxyrecodersettings
					ProxySniffer.getProxyRecoderSettings().writeObject(sOut);
					sOut.flush();
					break;
				case 9:
					// set proxyrecodersettings
					ProxyRecoderSettings prs = new ProxyRecoderSettings();
					prs.readObject(sIn);
					ProxySniffer.setProxyRecoderSettings(prs);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 10:
					// recreate all socket pools after changing proxy recoder settings
					ProxySniffer.makeNewSocketPool();
					ProxySniffer.makeNewTunnelSocketPool();
					sOut.writeInt(1);
					sOut.flush();
					break;
				// Wire layout is string, long, string, int, matching insertPageBreak's parameters,
				// because the reads happen in left-to-right argument order.
				case 11:
					// insert single page break
					ProxySniffer.insertPageBreak(ObjectTransfer.readObjectString(sIn), sIn.readLong(), ObjectTransfer.readObjectString(sIn), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				// Same layout as code 11, preceded by an int that the call takes as its first
				// argument.
				case 12:
					// modify an existing page break
					ProxySniffer.modifyPageBreak(sIn.readInt(), ObjectTransfer.readObjectString(sIn), sIn.readLong(), ObjectTransfer.readObjectString(sIn), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				// Same layout as code 11, preceded by an int and a boolean.
				case 13:
					// add or insert page break
					ProxySniffer.addPageBreak(sIn.readInt(), sIn.readBoolean(), ObjectTransfer.readObjectString(sIn), sIn.readLong(), ObjectTransfer.readObjectString(sIn), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 14:
					// edit all page breaks
					ProxySniffer.modifyPageBreakDelayAll(sIn.readLong(), ObjectTransfer.readObjectString(sIn), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 15:
					// set collapsed for pagebreak based on index
					ProxySniffer.setCollapsedPageBreak(sIn.readInt(), sIn.readBoolean());
					sOut.writeInt(1);
					sOut.flush();
					break;
				// Replies with the boolean itself rather than the usual 1 acknowledgement.
				case 16:
					// get collapsed for pagebreak based on index
					sOut.writeBoolean(ProxySniffer.isCollapsedPageBreak(sIn.readInt()));
					sOut.flush();
					break;
				case 17:
					// update page break action handler
					final int pIndHandler = sIn.readInt();
					final PageBreakActionHandler pbah = new PageBreakActionHandler();
					pbah.readObject(sIn);
					ProxySniffer.updatePageBreakActionHandler(pIndHandler, pbah);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 18:
					// update page break action by id
					final long pIdAction = sIn.readLong();
					final int action = sIn.readInt();
					// Only action 1 is decoded. For any other action value no further bytes are
					// read and no update is made, but the reply is still 1.
					switch(action) {
						case 1:
							// action = inner loop
							final PageBreakActionInnerLoop pbail = new PageBreakActionInnerLoop();
							pbail.readObject(sIn);
							ProxySniffer.updatePageBreakAction(pIdAction, pbail);
							break;
					}
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 19:
					// delete all inner loops that are pointing to deleted page breaks and all varUsersThinkTime actions that are pointing to non active variables
					int actionsDeleted = ProxySniffer.cleanupPageBreakActionsInnerLoops() + ProxySniffer.cleanupPageBreakActionsVarUsersThinkTime();
					sOut.writeInt(actionsDeleted);
					sOut.flush();
					break;
				case 20:
					// get record state
					sOut.writeInt(ProxySniffer.getRecordState());
					sOut.flush();
					break;
				case 21:
					// get recordVector.size
					sOut.writeInt(ProxySniffer.getRecordVectorSize());
					sOut.flush();
					break;
				case 22:
					// dump entire recordvector
					Vector recordVector = ProxySniffer.getRecordVector();
					// The count goes first, so the client knows how many records to deserialize
					// after it.
					sOut.writeInt(recordVector.size());
					for(int i = 0; i < recordVector.size(); i++) {
						((ProxyDataRecord)(recordVector.elementAt(i))).writeObject(sOut);
					}
					sOut.flush();
					break;
				// An index outside the vector makes elementAt throw
				// ArrayIndexOutOfBoundsException, which none of the catches handle. The thread
				// then ends with no reply, though finally still closes the connection.
				case 23:
					// get proxyDataRecord by index
					final int index = sIn.readInt();
					((ProxyDataRecord)(ProxySniffer.getRecordVector().elementAt(index))).writeObject(sOut);
					sOut.flush();
					break;
				case 24:
					// get last page break number
					sOut.writeInt(ProxySniffer.getRecordPageBreakNumber());
					sOut.flush();
					break;
				case 25:
					// return proxydatarecord by id when it exists.
					final long getid = sIn.readLong();
					final ProxyDataRecord pdrById = ProxySniffer.getDataRecord(getid);
					// A presence flag comes first and the record follows only when it is true, so
					// the client must read the boolean before deciding whether to deserialize a
					// record.
					sOut.writeBoolean(pdrById != null);
					if(pdrById != null) {
						pdrById.writeObject(sOut);
					}
					sOut.flush();
					break;
				case 26:
					// return full recordvector with only page breaks
					final Vector rPages = ProxySniffer.getRecordVectorPages();
					sOut.writeInt(rPages.size());
					for(int i = 0; i < rPages.size(); i++) {
						((ProxyDataRecord)(rPages.elementAt(i))).writeObject(sOut);
					}
					sOut.flush();
					break;
				case 27:
					// delete one or more pages from recordVector
					ProxySniffer.deletePages(ObjectTransfer.readObjectIntegerVector(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 28:
					// return a page based on index
					int pageId = sIn.readInt();
					Vector resPage = ProxySniffer.getPage(pageId);
					sOut.writeInt(resPage.size());
					for(int i = 0; i < resPage.size(); i++) {
						((ProxyDataRecord)(resPage.elementAt(i))).writeObject(sOut);
					}
					sOut.flush();

					break;
				case 29:
					// add pages (copy or move)
					final int pRecordVectorSize = sIn.readInt();
					Vector alternatePages = new Vector(pRecordVectorSize);
					for(int i = 0; i < pRecordVectorSize; i++) {
						ProxyDataRecord tmpR = new ProxyDataRecord();
						tmpR.readObject(sIn);
						alternatePages.addElement(tmpR);
					}
					final int insertTarget = sIn.readInt();
					final boolean copyMoveToTop = sIn.readBoolean();
					ProxySniffer.addPages(alternatePages, insertTarget, copyMoveToTop);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 30:
					// move pages within recordBuffer
					final Vector pFromTab = ObjectTransfer.readObjectIntegerVector(sIn);
					final int pTargetTab = sIn.readInt();
					final boolean pInsertTop = sIn.readBoolean();
					ProxySniffer.movePages(pFromTab, pTargetTab, pInsertTop);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 31:
					// return session filter
					ProxySniffer.getSessionFilter().writeObject(sOut);
					sOut.flush();
					break;
				case 32:
					// set session filter
					ProxyDataDumpSessionFilter pdds = new ProxyDataDumpSessionFilter();
					pdds.readObject(sIn);
					ProxySniffer.setSessionFilter(pdds);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 33:
					// addRequestHeaderField(long, String, String, String)
					final long pageBreakIdReqHeader = sIn.readLong();
					final String pFilterFieldName = ObjectTransfer.readObjectString(sIn);
					final String pFilterValueRegExp = ObjectTransfer.readObjectString(sIn);
					final String pHeaderName = ObjectTransfer.readObjectString(sIn);
					// Replies with the long array the call returns, written by ObjectTransfer,
					// instead of a plain acknowledgement.
					final long [] output33 = ProxySniffer.addRequestHeaderField(pageBreakIdReqHeader, pFilterFieldName, pFilterValueRegExp, pHeaderName);
					ObjectTransfer.writeObjectLongArray(sOut, output33);
					sOut.flush();
					break;
				case 34:
					// modifyRequestHeaderFieldValue(long, String, String, String)
					final long pageBreakModifyReqHeader = sIn.readLong();
					final String pAlternateFilterFieldName = ObjectTransfer.readObjectString(sIn);
					final String pAlternateFilterValueRegExp = ObjectTransfer.readObjectString(sIn);
					final String pNewFieldValue = ObjectTransfer.readObjectString(sIn);
					// Same framing as code 33: one long, three strings in, a long array out.
					final long [] output34 = ProxySniffer.modifyRequestHeaderFieldValue(pageBreakModifyReqHeader, pAlternateFilterFieldName, pAlternateFilterValueRegExp, pNewFieldValue);
					ObjectTransfer.writeObjectLongArray(sOut, output34);
					sOut.flush();
					break;
				case 35:
					// deleteRequestHeaderField(long, String, String)
					final long pageBreakDeleteReqHeader = sIn.readLong();
					final String pAlternateFilterFieldNameDelete = ObjectTransfer.readObjectString(sIn);
					final String pAlternateFilterValueRegExpDelete = ObjectTransfer.readObjectString(sIn);
					// Like code 33 but with only two strings after the long.
					final long [] output35 = ProxySniffer.deleteRequestHeaderField(pageBreakDeleteReqHeader, pAlternateFilterFieldNameDelete, pAlternateFilterValueRegExpDelete);
					ObjectTransfer.writeObjectLongArray(sOut, output35);
					sOut.flush();
					break;
				case 36:
					// replaceRequestContent
					final long pBreakRequestContent = sIn.readLong();
					final byte [] pRequestBuffer = ObjectTransfer.readObjectByteArray(sIn);
					// Replies with the boolean replaceRequestContent returns instead of 1.
					final boolean rReplaceRequestContent = ProxySniffer.replaceRequestContent(pBreakRequestContent, pRequestBuffer);
					sOut.writeBoolean(rReplaceRequestContent);
					sOut.flush();
					break;
				case 37:
					// setDataRecordSpecialOptions(long, boolean)
					final long pRecordId = sIn.readLong();
					// The id is read into a local first, then the boolean is read inline as the
					// second argument.
					ProxySniffer.setDataRecordSpecialOptions(pRecordId, sIn.readBoolean());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 39:
					// return last item in frame.
					final int pCurrenItemIndex = sIn.readInt();
					int resLastItem = -1;
					Vector pRecordVectorTest = ProxySniffer.getRecordVector();
					final int recordVectorsize = pRecordVectorTest.size();
					// Range check: with 5 records, any index above 4 gives -1.
					if(recordVectorsize == 0 || pCurrenItemIndex > pRecordVectorTest.size() - 1) {
						resLastItem = -1;
					} else {
						// An index already on the last record is its own answer.
						if(pCurrenItemIndex == ProxySniffer.getRecordVector().size() - 1) {
							resLastItem = pCurrenItemIndex;
						} else {
							// Trace with 5 records of types [2,0,0,2,0] and index 0: i=0 checks
							// element 1 (0), i=1 checks element 2 (0), i=2 checks element 3 (2),
							// so the result is 2.
							for(int i = pCurrenItemIndex; i < recordVectorsize - 1; i++) {
								final int pType = ((ProxyDataRecord)(ProxySniffer.getRecordVector().elementAt(i + 1))).getDataType();
								if(pType == 2) {
									resLastItem = i;
									break;
								}
							}
						}
						// No later type-2 record was found, so the run extends to the end. With
						// the same types and index 3, the loop sees only element 4 (0), and the
						// result becomes 4.
						if(resLastItem == -1) {
							resLastItem = recordVectorsize - 1;
						}
					}
					sOut.writeInt(resLastItem);
					sOut.flush();
					break;
				case 40:
					// setRecordVector
					final int pNewRecordVectorSize = sIn.readInt();
					Vector pNewRecordVector = new Vector(pNewRecordVectorSize);
					for(int i = 0; i < pNewRecordVectorSize; i++) {
						ProxyDataRecord tmpR = new ProxyDataRecord();
						tmpR.readObject(sIn);
						pNewRecordVector.addElement(tmpR);
					}
					ProxySniffer.setRecordVector(pNewRecordVector);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 41:
					// setHttpContentTest(pPageBreakId, HttpContentTest httpContentTest)
					final long pPageBreakIdContentTest = sIn.readLong();
					HttpContentTest hcTest = new HttpContentTest();
					hcTest.readObject(sIn);
					ProxySniffer.setHttpContentTest(pPageBreakIdContentTest, hcTest);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 42:
					// applySecondaryStatusForAllPrimaryStatus(int pSetPrimaryStatus, int pNewSecondaryStatus)
					ProxySniffer.applySecondaryStatusForAllPrimaryStatus(sIn.readInt(), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 43:
					// resetSingleHttpResponseTest(long pPageBreakId)
					ProxySniffer.resetSingleHttpResponseTest(sIn.readLong());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 44:
					// resetAllHttpResponseTests(int pHttpStatus, String pMimeTypeRegExp)
					ProxySniffer.resetAllHttpResponseTests(sIn.readInt(), ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 45:
					// disableAllHttpContentTests()
					ProxySniffer.disableAllHttpContentTests();
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 46:
					// disableAllHttpContentTestsStatusAndMime(int pHttpStatus, String pMimeTypeRegExp)
					ProxySniffer.disableAllHttpContentTestsStatusAndMime(sIn.readInt(), ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 47:
					// setSizeAllHttpContentTests(int pMaxHttpContentTestBuffer)
					ProxySniffer.setSizeAllHttpContentTests(sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 48:
					// setSizeAllHttpContentTestsStatusAndMime(int pHttpStatus, int pMaxHttpContentTestBuffer, String pMimeTypeRegExp)
					ProxySniffer.setSizeAllHttpContentTestsStatusAndMime(sIn.readInt(), sIn.readInt(), ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 49:
					// replaceStringAllHttpContentTests(String pOldValue, String pNewValue, String pOldMimeType, String pNewMimeType)
					ProxySniffer.replaceStringAllHttpContentTests(ObjectTransfer.readObjectString(sIn), ObjectTransfer.readObjectString(sIn), ObjectTransfer.readObjectString(sIn), ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 50:
					// getPkcs12container()
					ProxySniffer.getPkcs12container().writeObject(sOut);
					sOut.flush();
					break;
				case 51:
					// setPkcs12container(PKCS12Container pPkcs12container)
					PKCS12Container pkcs12container = new PKCS12Container();
					pkcs12container.readObject(sIn);
					ProxySniffer.setPkcs12container(pkcs12container);
					// no flush/output needed
					break;
				case 52:
					// setNtlmAuthentication(String pNTLMAuthenticationString)
					ProxySniffer.setNtlmAuthentication(ObjectTransfer.readObjectString(sIn));
					// no flush/output needed
					break;
				case 53:
					// getNtlmAuthentication()
					ObjectTransfer.writeObjectString(sOut, ProxySniffer.getNtlmAuthentication());
					sOut.flush();
					break;
				case 54:
					// setKerberosConfig(KerberosConfig pKerberosSettings)
					KerberosConfig pKerberosSettings = new KerberosConfig();
					pKerberosSettings.readObject(sIn);
					ProxySniffer.setKerberosConfig(pKerberosSettings);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 55:
					// getKerberosConfig()
					ProxySniffer.getKerberosConfig().writeObject(sOut);
					sOut.flush();
					break;
				case 56:
					// writeAsciiTextFile(String pUarFilename, Vector<String> pContentVector)
					boolean resUTF8 = ProxySniffer.writeAsciiTextFile(ObjectTransfer.readObjectString(sIn), ObjectTransfer.readObjectStringVector(sIn));
					sOut.writeBoolean(resUTF8);
					sOut.flush();
					break;
				case 57:
					// readAsciiTextFile(String pUarFilename)
					Vector<String> utfv = ProxySniffer.readAsciiTextFile(ObjectTransfer.readObjectString(sIn));
					// The returned string vector is written with ObjectTransfer's own framing.
					ObjectTransfer.writeObjectStringVector(sOut, utfv);
					sOut.flush();
					break;
				case 58:
					// setPKCS11Config(PKCS11Config pPKCS11Config)
					PKCS11Config pPKCS11Config = new PKCS11Config();
					pPKCS11Config.readObject(sIn);
					ProxySniffer.setPKCS11Config(pPKCS11Config);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 59:
					// getPKCS11Config(boolean)
					ProxySniffer.getPKCS11Config(sIn.readBoolean()).writeObject(sOut);
					sOut.flush();
					break;
				case 60:
					// getVarSourceHandler
					ProxySniffer.getVarSourceHandler().writeObject(sOut);
					sOut.flush();
					break;
				case 61:
					// setVarSourceHandler
					ProxySnifferVarSourceHandler pVarSourceHandler = new ProxySnifferVarSourceHandler();
					pVarSourceHandler.readObject(sIn);
					ProxySniffer.setVarSourceHandler(pVarSourceHandler);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 62:
					// getVarHandler
					ProxySniffer.getVarHandler().writeObject(sOut);
					sOut.flush();
					break;
				case 63:
					// setVarHandler
					ProxySnifferVarHandler pVarHandler = new ProxySnifferVarHandler();
					pVarHandler.readObject(sIn);
					ProxySniffer.setVarHandler(pVarHandler);
					sOut.writeInt(1);
					sOut.flush();
					break;

				case 70:
					// setAlternateRecordVector
					final int pAlternateNum = sIn.readInt();
					final int pNewAlternateRecordVectorSize = sIn.readInt();
					Vector pNewAlternateRecordVector = new Vector(pNewAlternateRecordVectorSize);
					for(int i = 0; i < pNewAlternateRecordVectorSize; i++) {
						ProxyDataRecord tmpA = new ProxyDataRecord();
						tmpA.readObject(sIn);
						pNewAlternateRecordVector.addElement(tmpA);
					}
					ProxySniffer.setAlternateRecordVector(pAlternateNum, pNewAlternateRecordVector);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 71:
					// getAlternateRecordVector
					final int pGetAlternateNum = sIn.readInt();
					// Replies with the alternate vector in count-then-records framing.
					Vector getAlternateRecordVector = ProxySniffer.getAlternateRecordVector(pGetAlternateNum);
					sOut.writeInt(getAlternateRecordVector.size());
					for(int i = 0; i < getAlternateRecordVector.size(); i++) {
						((ProxyDataRecord)(getAlternateRecordVector.elementAt(i))).writeObject(sOut);
					}
					sOut.flush();
					break;
				case 72:
					// clearAlternateRecordVector
					final int pClearAlternateNum = sIn.readInt();
					ProxySniffer.clearAlternateRecordVector(pClearAlternateNum);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 73:
					// copyOrigRecordVectorToAlternate
					final int pAlternateNum2 = sIn.readInt();
					ProxySniffer.copyOrigRecordVectorToAlternate(pAlternateNum2);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 74:
					// copyAlternateRecordVectorToOrig
					final int pAlternateNum3 = sIn.readInt();
					ProxySniffer.copyAlternateRecordVectorToOrig(pAlternateNum3);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 75:
					// copyAlternateRecordVectorToAlternate
					int pAlternateNum4a = sIn.readInt();
					int pAlternateNum4b = sIn.readInt();
					ProxySniffer.copyAlternateRecordVectorToAlternate(pAlternateNum4a, pAlternateNum4b);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 76:
					// getAlternateRecordVectorPages
					int pAlternateNum6 = sIn.readInt();
					// Same framing as code 26, for the given alternate vector.
					Vector getAlternateRecordVectorPages = ProxySniffer.getAlternateRecordVectorPages(pAlternateNum6);
					sOut.writeInt(getAlternateRecordVectorPages.size());
					for(int i = 0; i < getAlternateRecordVectorPages.size(); i++) {
						((ProxyDataRecord)(getAlternateRecordVectorPages.elementAt(i))).writeObject(sOut);
					}
					sOut.flush();
					break;
				case 77:
					// deleteAlternatePages(int pAlternateNum, Vector<Integer> pDeleteUsiInt)
					int pAlternateNum7 = sIn.readInt();
					Vector<Integer> pDeleteUsiInt = ObjectTransfer.readObjectIntegerVector(sIn);
					ProxySniffer.deleteAlternatePages(pAlternateNum7, pDeleteUsiInt);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 78:
					// getAlternatePage(int pAlternateNum, int pIndex)
					int pAlternateNum8 = sIn.readInt();
					// The second int is passed as the index within the chosen alternate vector.
					int pIndex8 = sIn.readInt();
					Vector getAlternatePage = ProxySniffer.getAlternatePage(pAlternateNum8, pIndex8);
					sOut.writeInt(getAlternatePage.size());
					for(int i = 0; i < getAlternatePage.size(); i++) {
						((ProxyDataRecord)(getAlternatePage.elementAt(i))).writeObject(sOut);
					}
					sOut.flush();
					break;
				case 79:
					// addAlternatePages(int pAlternateNum9, Vector pNewRecordVector9, int pInsertTarget9, boolean pCopyMoveToTop9)
					int pAlternateNum9 = sIn.readInt();
					int pNewRecordVectorSize9 = sIn.readInt();
					Vector pNewRecordVector9 = new Vector(pNewRecordVectorSize9);
					for(int i = 0; i < pNewRecordVectorSize9; i++) {
						ProxyDataRecord tmpR = new ProxyDataRecord();
						tmpR.readObject(sIn);
						pNewRecordVector9.addElement(tmpR);
					}
					int pInsertTarget9   = sIn.readInt();
					boolean pCopyMoveToTop9 = sIn.readBoolean();
					ProxySniffer.addAlternatePages(pAlternateNum9, pNewRecordVector9, pInsertTarget9, pCopyMoveToTop9);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 80:
					// moveAlternatePages(int pAlternateNum, Vector<Integer> pUsiInt, int pTargetTab, boolean pInsertTop)
					int pAlternateNum10 = sIn.readInt();
					Vector<Integer> pUsiInt10 = ObjectTransfer.readObjectIntegerVector(sIn);
					int pTargetTab10 = sIn.readInt();
					boolean  pInsertTop10 = sIn.readBoolean();
					ProxySniffer.moveAlternatePages(pAlternateNum10, pUsiInt10, pTargetTab10, pInsertTop10);
					sOut.writeInt(1);
					sOut.flush();
					break;
				// Same layout as code 13, except the first value is a long id rather than an int.
				case 113:
					// add page break by id
					ProxySniffer.addPageBreakById(sIn.readLong(), sIn.readBoolean(), ObjectTransfer.readObjectString(sIn), sIn.readLong(), ObjectTransfer.readObjectString(sIn), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 115:
					// set selected for pagebreak based on index
					ProxySniffer.setSelectedPageBreak(sIn.readInt(), sIn.readBoolean());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 116:
					// get selected for pagebreak based on index
					sOut.writeBoolean(ProxySniffer.isSelectedPageBreak(sIn.readInt()));
					sOut.flush();
					break;
				case 119:
					// delete all page break actions
					ProxySniffer.deleteAllPageBreakActions();
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 120:
					// add BreakInnerLoopCondition by id
					final long pLoopPageBreakId = sIn.readLong();
					final String pConditionDescription = ObjectTransfer.readObjectString(sIn);
					final BreakInnerLoopCondition pCondition = new BreakInnerLoopCondition();
					pCondition.readObject(sIn);
					// Replies with the long the call returns, not an acknowledgement.
					final long resAddBICond = ProxySniffer.addBreakInnerLoopCondition(pLoopPageBreakId, pConditionDescription, pCondition);
					sOut.writeLong(resAddBICond);
					sOut.flush();
					break;
				case 121:
					// delete single BreakInnerLoopCondition for inner loop page break
					final long delIccPageBreakId = sIn.readLong();
					final String delIccDescription = ObjectTransfer.readObjectString(sIn);
					final long delIccConditionId = sIn.readLong();
					// Reads a long, a string, then a long, and replies with the boolean result.
					final boolean resDeleteBICC = ProxySniffer.deleteBreakInnerLoopCondition(delIccPageBreakId, delIccDescription, delIccConditionId);
					sOut.writeBoolean(resDeleteBICC);
					sOut.flush();
					break;
				case 200:
					// setPageBreakScreenshot(long pPageBreakId, ScreenshotImage pPageBreakScreenshot)
					final long pPageBreakIdSetPageBreakScreenshot = sIn.readLong();
					final ScreenshotImage pPageBreakScreenshot = new ScreenshotImage();
					pPageBreakScreenshot.readObject(sIn);
					ProxySniffer.setPageBreakScreenshot(pPageBreakIdSetPageBreakScreenshot, pPageBreakScreenshot);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 201:
					// setLastPageBreakScreenshot(ScreenshotImage pPageBreakScreenshot)
					final ScreenshotImage pNewPageBreakScreenshot = new ScreenshotImage();
					pNewPageBreakScreenshot.readObject(sIn);
					// Replies with the long setLastPageBreakScreenshot returns.
					final long resSetLastPageBreakScreenshot = ProxySniffer.setLastPageBreakScreenshot(pNewPageBreakScreenshot);
					sOut.writeLong(resSetLastPageBreakScreenshot);
					sOut.flush();
					break;
				case 202:
					// setPageBreakScreenshotText(long pPageBreakId, String pScreenshotText)
					long pPageBreakIdPBSText = sIn.readLong();
					String pScreenshotText = ObjectTransfer.readObjectString(sIn);
					ProxySniffer.setPageBreakScreenshotText(pPageBreakIdPBSText, pScreenshotText);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 203:
					// removePageBreakScreenshot(long pPageBreakId)
					long pPageBreakIdScreenshot = sIn.readLong();
					ProxySniffer.removePageBreakScreenshot(pPageBreakIdScreenshot);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 401:
					// repairMalformedMultipartRequests
					ProxySniffer.repairMalformedMultipartRequests();
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 441:
					// disableAllMimeTypeTests(String pMimeTypeRegExp)
					ProxySniffer.disableAllMimeTypeTests(ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 491:
					// setResponseTestFailureAction(long pActionPageBreakId, int pAction)
					ProxySniffer.setResponseTestFailureAction(sIn.readLong(), sIn.readInt());
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 492:
					// setResponseTestFailureActionStatusAndMime(int pHttpStatus, int pFailureAction, String pMimeTypeRegExp)
					ProxySniffer.setResponseTestFailureActionStatusAndMime(sIn.readInt(), sIn.readInt(), ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 493:
					// setResponseTestMaxStoredContentSize(long, long, int pHttpStatus, String pMimeTypeRegExp)
					ProxySniffer.setResponseTestMaxStoredContentSize(sIn.readLong(), sIn.readLong(), sIn.readInt(), ObjectTransfer.readObjectString(sIn));
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 498:
					// setMaxAcceptableResponseTime(long pTimeReplayEndPageBreakId, long pTimeReplayStartPageBreakId, boolean pMarkerEnabled, int pHttpStatus, String pMimeTypeRegExp)
					long pTimeReplayEndPageBreakId = sIn.readLong();
					long pTimeReplayStartPageBreakId = sIn.readLong();
					boolean pMarkerEnabled = sIn.readBoolean();
					int pHttpStatus = sIn.readInt();
					String pMimeTypeRegExp = ObjectTransfer.readObjectString(sIn);
					ProxySniffer.setMaxAcceptableResponseTime(pTimeReplayEndPageBreakId, pTimeReplayStartPageBreakId, pMarkerEnabled, pHttpStatus, pMimeTypeRegExp);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 499:
					// setMaxAcceptableResponseTimeForPage(long pTimeReplayEndPageBreakId, long pTimeReplayStartPageBreakId, boolean pMarkerEnabled)
					long pTimeReplayEndPageBreakId2 = sIn.readLong();
					long pTimeReplayStartPageBreakId2 = sIn.readLong();
					boolean pMarkerEnabled2 = sIn.readBoolean();
					ProxySniffer.setMaxAcceptableResponseTimeForPage(pTimeReplayEndPageBreakId2, pTimeReplayStartPageBreakId2, pMarkerEnabled2);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 1000:
					// setTimeZone(String pTimeZone)
					String pTimeZone = ObjectTransfer.readObjectString(sIn);
					// Stored through ProxySnifferSettings rather than ProxySniffer.
					ProxySnifferSettings.setTimeZone(pTimeZone);
					sOut.writeInt(1);
					sOut.flush();
					break;
				case 1001:
					// return the working directory
					String initDirectory = System.getProperty("user.dir");
					ObjectTransfer.writeObjectString(sOut, initDirectory);
					sOut.flush();
					break;
			}
		} catch(IOException e) {
			// Each caught exception is only logged. No acknowledgement is sent for the failed
			// request, and the finally block still closes everything.
			Stdout.log(e);
		} catch(ClassNotFoundException e) {
			Stdout.log(e);
		} catch(ProxySnifferVarHandlerDupScopeException e) {
			Stdout.log(e);
		} catch(ProxySnifferVarHandlerInvNameException e) {
			Stdout.log(e);
		} catch(ProxySnifferVarHandlerKeywordException e) {
			Stdout.log(e);
		}finally {
			// Output is closed first so bytes still in its buffer are flushed before the socket
			// goes away. Each close swallows its own exception, so a failure in one does not skip
			// the others.
			if(sOut != null) {
				try {
					sOut.close();
				} catch (Exception e) {
				}
			}
			if(sIn != null) {
				try {
					sIn.close();
				} catch (Exception e) {
				}
			}
			// The socket itself is closed last, ending the one-request session even if closing a
			// stream failed.
			if (clientSocket != null) {
				try {
					clientSocket.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
