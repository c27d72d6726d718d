/*
 * Client-side calls for an admin protocol that drives a proxy recorder process over a pair of data
 * streams. Each request method writes an int command code first, then its arguments in a fixed
 * order, and flushes. All but setPkcs12Container, setNtlmAuthentication and shutdown then block
 * reading a reply from dis. The receiver must read and answer in exactly the same order, or every
 * later exchange on the same streams falls out of step, so requests go strictly one at a time.
 * Records, settings and handler objects cross the wire through their own writeObject and
 * readObject methods or through ObjectTransfer helpers, and commandTypeToString maps a code back
 * to text.
 */
package syteto.proxysniffer;

import syteto.utils.KerberosConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.ScreenshotImage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * admin commands which are sent to the proxysniffer over a pair of data streams.
 */
class ProxyAdminCmd {

    /**
     * Command codes, sent as the first int of every request. Each value must stay unique, because
     * the receiver tells requests apart by this number alone. commandTypeToString also uses the
     * codes as case labels, so a duplicate among those would stop its switch from compiling.
     */
    static final int CMD_CHECK_ALIVE    = 0;
    /**
     * The numbers are not grouped by meaning: these two sit at 1000 and 1001, while the recording
     * commands start at 1.
     */
    static final int CMD_SET_TIME_ZONE  = 1000;
    static final int CMD_GET_PROXY_SNIFFER_WORKING_DIRECTORY = 1001;

    /**
     * Recording control, plus deletion of recorded items by position or by id.
     */
    static final int CMD_START_RECORD                      = 1;
    static final int CMD_STOP_RECORD                       = 2;
    static final int CMD_CLEAR_RECORD                      = 3;
    static final int CMD_DELETE_ITEM                       = 4;
    static final int CMD_DELETE_ITEM_BY_ID                 = 5;
    static final int CMD_DELETE_ITEMS_BY_ID                = 6;
    static final int CMD_DELETE_PAGE_BY_ID                 = 7;
    static final int CMD_GET_PROXY_RECODER_SETTINGS        = 8;
    static final int CMD_SET_PROXY_RECODER_SETTINGS        = 9;
    static final int CMD_MAKE_NEW_PROXY_SOCKET_POOLS       = 10;

    /**
     * The numbers in this block are not contiguous (11 to 19, then 113 to 121 mixed in). A new
     * code must be checked against the whole list, not just its neighbours.
     */
    static final int CMD_INSERT_PAGE_BREAK                 = 11;
    static final int CMD_MODIFY_PAGE_BREAK                 = 12;
    static final int CMD_ADD_PAGE_BREAK                    = 13;
    static final int CMD_ADD_PAGE_BREAK_BY_ID              = 113;
    static final int CMD_MODIFY_PAGE_BREAK_DELAY_ALL       = 14;
    static final int CMD_SET_COLLAPSED_PAGE_BREAK          = 15;
    static final int CMD_IS_COLLAPSED_PAGE_BREAK           = 16;
    static final int CMD_SET_SELECTED_PAGE_BREAK           = 115;
    static final int CMD_IS_SELECTED_PAGE_BREAK            = 116;
    static final int CMD_UPDATE_PAGE_BREAK_ACTION_HANDLER  = 17;
    static final int CMD_UPDATE_PAGE_BREAK_ACTION          = 18;
    static final int CMD_CLEANUP_PAGE_BREAK_ACTIONS        = 19;
    static final int CMD_DELETE_ALL_PAGE_BREAK_ACTIONS     = 119;
    static final int CMD_ADD_BREAK_INNER_LOOP_CONDITION    = 120;
    static final int CMD_DELETE_BREAK_INNER_LOOP_CONDITION = 121;

    // screenshot commands
    static final int CMD_SET_PAGE_BREAK_SCREENSHOT         = 200;
    static final int CMD_SET_LAST_PAGE_BREAK_SCREENSHOT    = 201;
    static final int CMD_SET_PAGE_BREAK_SCREENSHOT_TEXT    = 202;
    static final int CMD_REMOVE_PAGE_BREAK_SCREENSHOT      = 203;

    /**
     * Queries and edits of the record vector and its pages. No constant here uses 38, so
     * commandTypeToString reports it as invalid.
     */
    static final int CMD_GET_RECORD_STATE                  = 20;
    static final int CMD_GET_RECORD_VECTOR_SIZE            = 21;
    static final int CMD_GET_RECORD_VECTOR                 = 22;
    static final int CMD_GET_RECORD_VECTOR_ELEMENT         = 23;
    static final int CMD_GET_RECORD_VECTOR_PAGE_BREAK_NUMBER   = 24;
    static final int CMD_GET_RECORD_VECTOR_ELEMENT_BY_ID   = 25;
    static final int CMD_GET_RECORD_VECTOR_PAGES           = 26;
    static final int CMD_DELETE_PAGES                      = 27;
    static final int CMD_GET_PAGE                          = 28;
    static final int CMD_ADD_PAGES                         = 29;
    static final int CMD_MOVE_PAGES                        = 30;
    static final int CMD_GET_SESSION_FILTER                = 31;
    static final int CMD_SET_SESSION_FILTER                = 32;
    static final int CMD_SESSION_EDIT_ADD_REQUEST_HEADER_FIELD         = 33;
    static final int CMD_SESSION_EDIT_MODIFY_REQUEST_HEADER_FIELD_VALUE        = 34;
    static final int CMD_SESSION_EDIT_DELETE_REQUEST_HEADER_FIELD      = 35;
    static final int CMD_SESSION_EDIT_REPLACE_REQUEST_CONTENT          = 36;
    static final int CMD_SESSION_EDIT_SET_DATA_RECORD_SPECIAL_OPTIONS  = 37;
    static final int CMD_GET_PAGE_END_INDEX                = 39;
    static final int CMD_SET_RECORD_VECTOR                 = 40;

    /**
     * Stands apart from the record block numerically, but it is framed like any other command: one
     * int code.
     */
    static final int CMD_REPAIR_MALFORMED_MULTIPART_REQUESTS = 401;

    /**
     * HTTP response test commands. The codes 441, 491 to 493, 498 and 499 sit outside the 41 to 49
     * run without taking any of its values.
     */
    static final int CMD_SET_HTTP_CONTENT_TEST                      = 41;
    static final int CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS  = 42;
    static final int CMD_RESET_SINGLE_HTTP_RESPONSE_TEST            = 43;
    static final int CMD_RESET_ALL_HTTP_RESPONSE_TESTS              = 44;
    static final int CMD_DISABLE_ALL_MIME_TYPE_TESTS                = 441;
    static final int CMD_DISABLE_ALL_HTTP_CONTENT_TESTS             = 45;
    static final int CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME  = 46;
    static final int CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS            = 47;
    static final int CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME = 48;
    static final int CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS      = 49;
    static final int CMD_SET_RESPONSE_TEST_FAILURE_ACTION           = 491;
    static final int CMD_SET_RESPONSE_TEST_FAILURE_ACTION_STATUS_AND_MIME = 492;
    static final int CMD_SET_RESPONSE_TEST_MAX_STORED_CONTENT_SIZE  = 493;
    static final int CMD_SET_MAX_ACCEPTABLE_RESPONSE_TIME           = 498;
    static final int CMD_SET_MAX_ACCEPTABLE_RESPONSE_TIME_FOR_PAGE  = 499;

    /**
     * Get and set pairs share neighbouring codes, but not in a fixed order: 50 is get and 51 is
     * set, while 52 is set and 53 is get.
     */
    static final int CMD_GET_PKCS12_CONTAINER               = 50;
    static final int CMD_SET_PKCS12_CONTAINER               = 51;
    static final int CMD_SET_NTLM_AUTH                      = 52;
    static final int CMD_GET_NTLM_AUTH                      = 53;
    static final int CMD_SET_KERBEROS_CONFIG                = 54;
    static final int CMD_GET_KERBEROS_CONFIG                = 55;
    static final int CMD_WRITE_ASCII_TEXTFILE               = 56;
    static final int CMD_READ_ASCII_TEXTFILE                = 57;

    static final int CMD_SET_PKCS11_CONFIG                  = 58;
    static final int CMD_GET_PKCS11_CONFIG                  = 59;
    static final int CMD_GET_VAR_SOURCE_HANDLER             = 60;
    static final int CMD_SET_VAR_SOURCE_HANDLER             = 61;
    static final int CMD_GET_VAR_HANDLER                    = 62;
    static final int CMD_SET_VAR_HANDLER                    = 63;

    // alternate record vectors
    static final int CMD_SET_ALTERNATE_RECORD_VECTOR        = 70;
    /**
     * Every alternate-vector request writes an int alternateId right after its code, before any
     * other argument.
     */
    static final int CMD_GET_ALTERNATE_RECORD_VECTOR        = 71;
    static final int CMD_CLEAR_ALTERNATE_RECORD_VECTOR      = 72;
    static final int CMD_COPY_ORIG_RECORD_VECTOR_TO_ALTERNATE      = 73;
    static final int CMD_COPY_ALTERNATE_RECORD_VECTOR_TO_ORIG      = 74;
    static final int CMD_COPY_ALTERNATE_RECORD_VECTOR_TO_ALTERNATE = 75;
    static final int CMD_GET_ALTERNATE_RECORD_VECTOR_PAGES         = 76;
    static final int CMD_DELETE_ALTERNATE_PAGES                    = 77;
    static final int CMD_GET_ALTERNATE_PAGE                        = 78;
    static final int CMD_ADD_ALTERNATE_PAGES                       = 79;
    static final int CMD_MOVE_ALTERNATE_PAGES                      = 80;

    /**
     * The receiver sends no reply to this code; see shutdown.
     */
    static final int CMD_SHUTDOWN = 99;



    /**
     * Sends only the code and reports alive just when the int read back equals 1, so a reply of 0
     * or 2 gives false. A closed or broken stream does not return false but raises IOException
     * from readInt, EOFException at end of stream.
     */
    static boolean isAlive(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_CHECK_ALIVE);
        dos.flush();

        return dis.readInt() == 1;
    }

    /**
     * The time zone goes out as one string framed by ObjectTransfer.writeObjectString. The int
     * reply is read only to consume the acknowledgement, and its value is discarded.
     */
    static void setTimeZone(DataOutputStream dos, DataInputStream dis, String timeZone)
        throws IOException
    {
        dos.writeInt(CMD_SET_TIME_ZONE);
        ObjectTransfer.writeObjectString(dos, timeZone);
        dos.flush();

        // Reading the acknowledgement keeps the streams aligned: if it were left unread, the next
        // call would take this int as its own reply.
        dis.readInt();
    }

    /**
     * Unlike most commands, the answer is a framed string read by ObjectTransfer.readObjectString,
     * with no int acknowledgement in front of it.
     */
    static String getProxySnifferWorkingDirectory(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_PROXY_SNIFFER_WORKING_DIRECTORY);
        dos.flush();

        return ObjectTransfer.readObjectString(dis);
    }

    /**
     * Start, stop and clear each send just their code and consume one int acknowledgement, so each
     * returns only after the receiver has answered.
     */
    static void startRecord(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_START_RECORD);
        dos.flush();

        dis.readInt();
    }

    static void stopRecord(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_STOP_RECORD);
        dos.flush();

        dis.readInt();
    }

    static void clearRecord(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_CLEAR_RECORD);
        dos.flush();

        dis.readInt();
    }

    /**
     * Wire order is code, itemIndex, pageBegin, all 4-byte ints. Swapping the two arguments would
     * target a different item, and nothing on this side would detect it.
     */
    static void deleteItem(DataOutputStream dos, DataInputStream dis, int itemIndex, int pageBegin)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_ITEM);
        dos.writeInt(itemIndex);
        dos.writeInt(pageBegin);
        dos.flush();

        dis.readInt();
    }

    /**
     * The id goes out as an 8-byte long, unlike the int index used by deleteItem, so the receiver
     * must read a long for this code.
     */
    static void deleteItemById(DataOutputStream dos, DataInputStream dis, long itemId)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_ITEM_BY_ID);
        dos.writeLong(itemId);
        dos.flush();

        dis.readInt();
    }

    /**
     * The whole id list travels in one request, framed by ObjectTransfer.writeObjectLongArray, and
     * is answered by a single acknowledgement rather than one per id.
     */
    static void deleteItemsById(DataOutputStream dos, DataInputStream dis, long[] idList)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_ITEMS_BY_ID);
        ObjectTransfer.writeObjectLongArray(dos, idList);
        dos.flush();

        dis.readInt();
    }

    /**
     * Byte layout is identical to deleteItemById; only the code sent differs, and the receiver
     * acts on the code.
     */
    static void deletePageById(DataOutputStream dos, DataInputStream dis, long itemId)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_PAGE_BY_ID);
        dos.writeLong(itemId);
        dos.flush();

        dis.readInt();
    }

    /**
     * The settings object is created empty and then filled by its own readObject from the reply.
     * The fields it reads must match what the receiver writes for this code.
     */
    static ProxyRecoderSettings getProxyRecoderSettings(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_PROXY_RECODER_SETTINGS);
        dos.flush();

        ProxyRecoderSettings prs = new ProxyRecoderSettings();
        prs.readObject(dis);
        return prs;
    }

    /**
     * prs serializes itself between the code and the flush; the acknowledgement int that follows
     * is discarded.
     */
    static void setProxyRecoderSettings(DataOutputStream dos, DataInputStream dis, ProxyRecoderSettings prs)
        throws IOException
    {
        dos.writeInt(CMD_SET_PROXY_RECODER_SETTINGS);
        prs.writeObject(dos);
        dos.flush();

        dis.readInt();
    }

    /**
     * A bare request with no arguments, answered by one int acknowledgement that is ignored.
     */
    static void makeNewProxySocketPools(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_MAKE_NEW_PROXY_SOCKET_POOLS);
        dos.flush();

        dis.readInt();
    }

    /**
     * Fields go out as displayText (string), duration (long), comment (string), delay (int). The
     * receiver reads them by position, so the two strings can be told apart only by where they
     * sit.
     */
    static void insertPageBreak(DataOutputStream dos, DataInputStream dis, String displayText, long duration, String comment, int delay)
        throws IOException
    {
        dos.writeInt(CMD_INSERT_PAGE_BREAK);
        ObjectTransfer.writeObjectString(dos, displayText);
        dos.writeLong(duration);
        ObjectTransfer.writeObjectString(dos, comment);
        dos.writeInt(delay);
        dos.flush();

        dis.readInt();
    }

    /**
     * Same field order as insertPageBreak, preceded by the int elementNumber that selects the
     * break to change.
     */
    static void modifyPageBreak(DataOutputStream dos, DataInputStream dis, int elementNumber, String displayText, long duration, String comment, int delay)
        throws IOException
    {
        dos.writeInt(CMD_MODIFY_PAGE_BREAK);
        dos.writeInt(elementNumber);
        ObjectTransfer.writeObjectString(dos, displayText);
        dos.writeLong(duration);
        ObjectTransfer.writeObjectString(dos, comment);
        dos.writeInt(delay);
        dos.flush();

        dis.readInt();
    }

    /**
     * The screenshot writes itself after the long itemId. A null screenshotImage throws
     * NullPointerException after the code and id are already written into dos, leaving a partial
     * request behind.
     */
    static void setPageBreakScreenshot(DataOutputStream dos, DataInputStream dis, long itemId, ScreenshotImage screenshotImage)
        throws IOException
    {
        dos.writeInt(CMD_SET_PAGE_BREAK_SCREENSHOT);
        dos.writeLong(itemId);
        screenshotImage.writeObject(dos);
        dos.flush();

        dis.readInt();
    }

    /**
     * Only the screenshot is sent, with no id. The reply is an 8-byte long rather than an int
     * acknowledgement, and it is returned unchanged.
     */
    static long setLastBreakScreenshot(DataOutputStream dos, DataInputStream dis, ScreenshotImage screenshotImage)
        throws IOException
    {
        dos.writeInt(CMD_SET_LAST_PAGE_BREAK_SCREENSHOT);
        screenshotImage.writeObject(dos);
        dos.flush();

        return dis.readLong();
    }

    /**
     * The text goes out as a framed string after the long itemId; the int reply is discarded.
     */
    static void setPageBreakScreenshotText(DataOutputStream dos, DataInputStream dis, long itemId, String text)
        throws IOException
    {
        dos.writeInt(CMD_SET_PAGE_BREAK_SCREENSHOT_TEXT);
        dos.writeLong(itemId);
        ObjectTransfer.writeObjectString(dos, text);
        dos.flush();

        dis.readInt();
    }

    /**
     * Sends only the code and the long itemId, then consumes one int acknowledgement.
     */
    static void removePageBreakScreenshot(DataOutputStream dos, DataInputStream dis, long itemId)
        throws IOException
    {
        dos.writeInt(CMD_REMOVE_PAGE_BREAK_SCREENSHOT);
        dos.writeLong(itemId);
        dos.flush();

        dis.readInt();
    }

    /**
     * Layout is code, int begin, then setPageEnd as one byte, then the same four fields in the
     * same order as insertPageBreak.
     */
    static void addPageBreak(DataOutputStream dos, DataInputStream dis, int begin, boolean setPageEnd, String displayText, long duration, String comment, int delay)
        throws IOException
    {
        dos.writeInt(CMD_ADD_PAGE_BREAK);
        dos.writeInt(begin);
        dos.writeBoolean(setPageEnd);
        ObjectTransfer.writeObjectString(dos, displayText);
        dos.writeLong(duration);
        ObjectTransfer.writeObjectString(dos, comment);
        dos.writeInt(delay);
        dos.flush();

        dis.readInt();
    }

    /**
     * Same as addPageBreak except that the position goes out as a long itemId instead of an int
     * begin, under code 113 instead of 13.
     */
    static void addPageBreakById(DataOutputStream dos, DataInputStream dis, long itemId, boolean setPageEnd, String displayText, long duration, String comment, int delay)
        throws IOException
    {
        dos.writeInt(CMD_ADD_PAGE_BREAK_BY_ID);
        dos.writeLong(itemId);
        dos.writeBoolean(setPageEnd);
        ObjectTransfer.writeObjectString(dos, displayText);
        dos.writeLong(duration);
        ObjectTransfer.writeObjectString(dos, comment);
        dos.writeInt(delay);
        dos.flush();

        dis.readInt();
    }

    /**
     * begin is written as an 8-byte long here, whereas addPageBreak sends its begin as an int, so
     * the receiver must read a long for this code.
     */
    static void modifyPageBreakDelayAll(DataOutputStream dos, DataInputStream dis, long begin, String comment, int delay)
        throws IOException
    {
        dos.writeInt(CMD_MODIFY_PAGE_BREAK_DELAY_ALL);
        dos.writeLong(begin);
        ObjectTransfer.writeObjectString(dos, comment);
        dos.writeInt(delay);
        dos.flush();

        dis.readInt();
    }

    /**
     * The flag travels as a single byte after the int index, followed by one int acknowledgement.
     */
    static void setCollapsedPageBreak(DataOutputStream dos, DataInputStream dis, int index, boolean collapsed)
        throws IOException
    {
        dos.writeInt(CMD_SET_COLLAPSED_PAGE_BREAK);
        dos.writeInt(index);
        dos.writeBoolean(collapsed);
        dos.flush();

        dis.readInt();
    }

    /**
     * The answer is a boolean, not an int, so it is read with readBoolean. Reading an int here
     * would consume the boolean plus three bytes belonging to whatever comes next.
     */
    static boolean isCollapsedPageBreak(DataOutputStream dos, DataInputStream dis, int index)
        throws IOException
    {
        dos.writeInt(CMD_IS_COLLAPSED_PAGE_BREAK);
        dos.writeInt(index);
        dos.flush();

        return dis.readBoolean();
    }

    /**
     * Same layout as setCollapsedPageBreak, under its own code.
     */
    static void setSelectedPageBreak(DataOutputStream dos, DataInputStream dis, int index, boolean selected)
        throws IOException
    {
        dos.writeInt(CMD_SET_SELECTED_PAGE_BREAK);
        dos.writeInt(index);
        dos.writeBoolean(selected);
        dos.flush();

        dis.readInt();
    }

    /**
     * Gets a one-byte boolean reply, just as isCollapsedPageBreak does.
     */
    static boolean isSelectedPageBreak(DataOutputStream dos, DataInputStream dis, int index)
        throws IOException
    {
        dos.writeInt(CMD_IS_SELECTED_PAGE_BREAK);
        dos.writeInt(index);
        dos.flush();

        return dis.readBoolean();
    }

    /**
     * The handler serializes itself after the int index; a null newHandler throws
     * NullPointerException after those two ints are already in dos.
     */
    static void updatePageBreakActionHandler(DataOutputStream dos, DataInputStream dis, int index, PageBreakActionHandler newHandler)
        throws IOException
    {
        dos.writeInt(CMD_UPDATE_PAGE_BREAK_ACTION_HANDLER);
        dos.writeInt(index);
        newHandler.writeObject(dos);
        dos.flush();

        dis.readInt();
    }

    /**
     * The action type int is sent ahead of the action's own data, so it is available to the
     * receiver before the object bytes. breakId is a long here, unlike the int index of
     * updatePageBreakActionHandler.
     */
    static void updatePageBreakAction(DataOutputStream dos, DataInputStream dis, long breakId, PageBreakActionDataInstance newAction)
        throws IOException
    {
        dos.writeInt(CMD_UPDATE_PAGE_BREAK_ACTION);
        dos.writeLong(breakId);
        dos.writeInt(newAction.getActionType());
        newAction.writeObject(dos);
        dos.flush();

        dis.readInt();
    }

    /**
     * Returns the int reply instead of discarding it, so the caller receives whatever number the
     * receiver computes for this command.
     */
    static int cleanupPageBreakActions(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_CLEANUP_PAGE_BREAK_ACTIONS);
        dos.flush();

        return dis.readInt();
    }

    /**
     * Sends only the code; the int acknowledgement is read and dropped.
     */
    static void deleteAllPageBreakActions(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_ALL_PAGE_BREAK_ACTIONS);
        dos.flush();
        dis.readInt();
    }

    /**
     * Writes parent id, comment and the condition's own data in that order. The long read back is
     * returned unchanged.
     */
    static long addBreakInnerLoopCondition(DataOutputStream dos, DataInputStream dis, long parentId, String comment, BreakInnerLoopCondition newElement)
        throws IOException
    {
        dos.writeInt(CMD_ADD_BREAK_INNER_LOOP_CONDITION);
        dos.writeLong(parentId);
        ObjectTransfer.writeObjectString(dos, comment);
        newElement.writeObject(dos);
        dos.flush();

        return dis.readLong();
    }

    /**
     * conditionType goes out as a framed string between the two longs, and the one-byte boolean
     * reply is returned.
     */
    static boolean deleteBreakInnerLoopCondition(DataOutputStream dos, DataInputStream dis, long parentId, String conditionType, long elementId)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_BREAK_INNER_LOOP_CONDITION);
        dos.writeLong(parentId);
        ObjectTransfer.writeObjectString(dos, conditionType);
        dos.writeLong(elementId);
        dos.flush();

        return dis.readBoolean();
    }

    /**
     * This getter and the two after it send only their code and return the int reply unchanged.
     */
    static int getRecordState(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_RECORD_STATE);
        dos.flush();

        return dis.readInt();
    }

    static int getRecordVectorSize(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_RECORD_VECTOR_SIZE);
        dos.flush();

        return dis.readInt();
    }

    static int getRecordPageBreakNumber(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_RECORD_VECTOR_PAGE_BREAK_NUMBER);
        dos.flush();

        return dis.readInt();
    }

    /**
     * The reply is an int count followed by that many records, each filled by a fresh
     * ProxyDataRecord. With a count of 3, three readObject calls run and the records land at
     * indexes 0 to 2. A count of 0 gives an empty Vector, and a negative count makes the Vector
     * constructor throw IllegalArgumentException.
     */
    static Vector getRecordVector(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        Vector elems;
        int i;
        int size;
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_RECORD_VECTOR);
        dos.flush();

        // The count must be read before any record, because it fixes how many readObject calls
        // follow. Reading fewer records would leave bytes in dis that the next call would misread.
        size = dis.readInt();
        elems = new Vector(size);
        // A new record object is made on each pass, so the returned elements are distinct
        // instances.
        for (i=0; i < size; i++) {
            pdr = new ProxyDataRecord();
            pdr.readObject(dis);
            elems.addElement(pdr);
        }

        return elems;
    }

    /**
     * The index goes out as an int, and the reply is exactly one record, with no count or presence
     * flag in front.
     */
    static ProxyDataRecord getRecordVectorElement(DataOutputStream dos, DataInputStream dis, int index)
        throws IOException
    {
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_RECORD_VECTOR_ELEMENT);
        dos.writeInt(index);
        dos.flush();

        pdr = new ProxyDataRecord();
        pdr.readObject(dis);

        return pdr;
    }

    /**
     * Takes a long id rather than an index, and may return null, so callers must check the result
     * before use.
     */
    static ProxyDataRecord getRecordVectorElementById(DataOutputStream dos, DataInputStream dis, long requestId)
        throws IOException
    {
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_RECORD_VECTOR_ELEMENT_BY_ID);
        dos.writeLong(requestId);
        dos.flush();

        // the answer starts with a flag telling whether a record follows
        if (dis.readBoolean() == false)
            return null;

        pdr = new ProxyDataRecord();
        pdr.readObject(dis);

        return pdr;
    }

    /**
     * Uses the same count-then-records reply as getRecordVector, under its own code.
     */
    static Vector getRecordVectorPages(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        Vector elems;
        int i;
        int size;
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_RECORD_VECTOR_PAGES);
        dos.flush();

        size = dis.readInt();
        elems = new Vector(size);
        for (i=0; i < size; i++) {
            pdr = new ProxyDataRecord();
            pdr.readObject(dis);
            elems.addElement(pdr);
        }

        return elems;
    }

    /**
     * The page list is sent in one request through ObjectTransfer.writeObjectIntegerVector and
     * answered by a single int acknowledgement.
     */
    static void deletePages(DataOutputStream dos, DataInputStream dis, Vector pages)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_PAGES);
        ObjectTransfer.writeObjectIntegerVector(dos, pages);
        dos.flush();
        dis.readInt();
    }

    /**
     * pageIndex goes out as an int, and the reply uses the count-then-records layout of
     * getRecordVector.
     */
    static Vector getPage(DataOutputStream dos, DataInputStream dis, int pageIndex)
        throws IOException
    {
        Vector elems;
        int i;
        int size;
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_PAGE);
        dos.writeInt(pageIndex);
        dos.flush();

        size = dis.readInt();
        elems = new Vector(size);
        for (i=0; i < size; i++) {
            pdr = new ProxyDataRecord();
            pdr.readObject(dis);
            elems.addElement(pdr);
        }

        return elems;
    }

    /**
     * The records are sent inline: first pages.size(), then each record's writeObject. Every
     * element must be a ProxyDataRecord, or the cast throws ClassCastException with the count and
     * earlier records already written into dos.
     */
    static void addPages(DataOutputStream dos, DataInputStream dis, Vector pages, int pageIndex, boolean skipOnIdenticalUrl)
        throws IOException
    {
        ProxyDataRecord pdr;


        dos.writeInt(CMD_ADD_PAGES);
        dos.writeInt(pages.size());
        for (int i=0; i < pages.size(); i++) {
            pdr = (ProxyDataRecord)pages.elementAt(i);
            pdr.writeObject(dos);
        }
        // pageIndex and the flag come after the records, so the receiver reads every record before
        // learning where they go.
        dos.writeInt(pageIndex);
        dos.writeBoolean(skipOnIdenticalUrl);
        dos.flush();
        dis.readInt();
    }

    /**
     * The page indexes use the Integer vector framing, followed by destinationIndex and moveAll,
     * and the request is answered by one acknowledgement.
     */
    static void movePages(DataOutputStream dos, DataInputStream dis, Vector pageIndexVector, int destinationIndex, boolean moveAll)
        throws IOException
    {
        dos.writeInt(CMD_MOVE_PAGES);
        ObjectTransfer.writeObjectIntegerVector(dos, pageIndexVector);
        dos.writeInt(destinationIndex);
        dos.writeBoolean(moveAll);

        dos.flush();
        dis.readInt();
    }

    /**
     * The filter is created empty and then filled by its own readObject from the reply, with no
     * acknowledgement before it.
     */
    static ProxyDataDumpSessionFilter getSessionFilter(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_SESSION_FILTER);
        dos.flush();

        ProxyDataDumpSessionFilter pddsf = new ProxyDataDumpSessionFilter();
        pddsf.readObject(dis);
        return pddsf;
    }

    /**
     * The filter writes itself after the code; the int acknowledgement is discarded.
     */
    static void setSessionFilter(DataOutputStream dos, DataInputStream dis, ProxyDataDumpSessionFilter sessionFilter)
        throws IOException
    {
        dos.writeInt(CMD_SET_SESSION_FILTER);
        sessionFilter.writeObject(dos);
        dos.flush();

        dis.readInt();
    }

    /**
     * Sends the long request id and three framed strings. The reply is a long array read by
     * ObjectTransfer.readObjectLongArray and passed back unchanged.
     */
    static long[] addRequestHeaderField(DataOutputStream dos, DataInputStream dis, long requestId, String requestUrl,
                                        String contentType, String extendedName)
        throws IOException
    {
        dos.writeInt(CMD_SESSION_EDIT_ADD_REQUEST_HEADER_FIELD);
        dos.writeLong(requestId);
        ObjectTransfer.writeObjectString(dos, requestUrl);
        ObjectTransfer.writeObjectString(dos, contentType);
        ObjectTransfer.writeObjectString(dos, extendedName);
        dos.flush();

        return ObjectTransfer.readObjectLongArray(dis);
    }

    /**
     * Same layout as addRequestHeaderField, with hostName as the third string. The order of the
     * three strings is the only thing that tells them apart on the wire.
     */
    static long[] modifyRequestHeaderFieldValue(DataOutputStream dos, DataInputStream dis, long requestId, String requestUrl,
                                                String contentType, String hostName)
        throws IOException
    {
        dos.writeInt(CMD_SESSION_EDIT_MODIFY_REQUEST_HEADER_FIELD_VALUE);
        dos.writeLong(requestId);
        ObjectTransfer.writeObjectString(dos, requestUrl);
        ObjectTransfer.writeObjectString(dos, contentType);
        ObjectTransfer.writeObjectString(dos, hostName);
        dos.flush();

        return ObjectTransfer.readObjectLongArray(dis);
    }

    /**
     * Sends two strings instead of three under its own code, and gets the same long array reply.
     */
    static long[] deleteRequestHeaderField(DataOutputStream dos, DataInputStream dis, long requestId, String requestUrl,
                                           String searchContentType)
        throws IOException
    {
        dos.writeInt(CMD_SESSION_EDIT_DELETE_REQUEST_HEADER_FIELD);
        dos.writeLong(requestId);
        ObjectTransfer.writeObjectString(dos, requestUrl);
        ObjectTransfer.writeObjectString(dos, searchContentType);
        dos.flush();

        return ObjectTransfer.readObjectLongArray(dis);
    }

    /**
     * The new content goes out as a byte array framed by ObjectTransfer.writeObjectByteArray, and
     * the one-byte boolean reply is returned as is.
     */
    static boolean replaceRequestContent(DataOutputStream dos, DataInputStream dis, long requestId, byte[] newContent)
        throws IOException
    {
        dos.writeInt(CMD_SESSION_EDIT_REPLACE_REQUEST_CONTENT);
        dos.writeLong(requestId);
        ObjectTransfer.writeObjectByteArray(dos, newContent);
        dos.flush();

        return dis.readBoolean();
    }

    /**
     * save is written as a single byte after the long request id, followed by one int
     * acknowledgement.
     */
    static void setDataRecordSpecialOptions(DataOutputStream dos, DataInputStream dis, long requestId, boolean save)
        throws IOException
    {
        dos.writeInt(CMD_SESSION_EDIT_SET_DATA_RECORD_SPECIAL_OPTIONS);
        dos.writeLong(requestId);
        dos.writeBoolean(save);
        dos.flush();

        dis.readInt();
    }

    /**
     * Sends pageIndex as an int and returns the int reply unchanged.
     */
    static int getPageEndIndex(DataOutputStream dos, DataInputStream dis, int pageIndex)
        throws IOException
    {
        dos.writeInt(CMD_GET_PAGE_END_INDEX);
        dos.writeInt(pageIndex);
        dos.flush();

        return dis.readInt();
    }

    /**
     * Uses the same inline count-then-records layout as addPages, without a position or a flag
     * after it.
     */
    static void setRecordVector(DataOutputStream dos, DataInputStream dis, Vector recordVector)
        throws IOException
    {
        dos.writeInt(CMD_SET_RECORD_VECTOR);
        // The size goes first so the receiver knows how many records to read. An empty vector
        // sends 0 and no records.
        dos.writeInt(recordVector.size());
        for (int i=0; i < recordVector.size(); i++) {
            ((ProxyDataRecord)recordVector.elementAt(i)).writeObject(dos);
        }
        dos.flush();
        dis.readInt();
    }

    /**
     * A bare request, answered by one int acknowledgement that is discarded.
     */
    static void repairMalformedMultipartRequests(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_REPAIR_MALFORMED_MULTIPART_REQUESTS);
        dos.flush();
        dis.readInt();
    }

    /**
     * The test object writes itself after the long request id.
     */
    static void setHttpContentTest(DataOutputStream dos, DataInputStream dis, long requestId, HttpContentTest httpContentTest)
        throws IOException
    {
        dos.writeInt(CMD_SET_HTTP_CONTENT_TEST);
        dos.writeLong(requestId);
        httpContentTest.writeObject(dos);
        dos.flush();
        dis.readInt();
    }

    /**
     * The two ints are sent in the order primaryStatus, then secondaryStatus; swapping the
     * arguments changes the meaning without any error here.
     */
    static void applySecondaryStatusForAllPrimaryStatus(DataOutputStream dos, DataInputStream dis, int primaryStatus, int secondaryStatus)
        throws IOException
    {
        dos.writeInt(CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS);
        dos.writeInt(primaryStatus);
        dos.writeInt(secondaryStatus);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends only the long request id, followed by one acknowledgement.
     */
    static void resetSingleHttpResponseTest(DataOutputStream dos, DataInputStream dis, long requestId)
        throws IOException
    {
        dos.writeInt(CMD_RESET_SINGLE_HTTP_RESPONSE_TEST);
        dos.writeLong(requestId);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends an int status, then a framed search string.
     */
    static void resetAllHttpResponseTests(DataOutputStream dos, DataInputStream dis, int primaryStatus, String contentTypeSearchString)
        throws IOException
    {
        dos.writeInt(CMD_RESET_ALL_HTTP_RESPONSE_TESTS);
        dos.writeInt(primaryStatus);
        ObjectTransfer.writeObjectString(dos, contentTypeSearchString);
        dos.flush();
        dis.readInt();
    }

    /**
     * The only argument is the framed mime type string.
     */
    static void disableAllMimeTypeTests(DataOutputStream dos, DataInputStream dis, String mimeType)
        throws IOException
    {
        dos.writeInt(CMD_DISABLE_ALL_MIME_TYPE_TESTS);
        ObjectTransfer.writeObjectString(dos, mimeType);
        dos.flush();
        dis.readInt();
    }

    /**
     * Takes no arguments beyond the code itself.
     */
    static void disableAllHttpContentTests(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_DISABLE_ALL_HTTP_CONTENT_TESTS);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends the int status first, then the framed mime string.
     */
    static void disableAllHttpContentTestsStatusAndMime(DataOutputStream dos, DataInputStream dis, int status, String mimeType)
        throws IOException
    {
        dos.writeInt(CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME);
        dos.writeInt(status);
        ObjectTransfer.writeObjectString(dos, mimeType);
        dos.flush();
        dis.readInt();
    }

    /**
     * The single int argument follows the code.
     */
    static void setSizeAllHttpContentTests(DataOutputStream dos, DataInputStream dis, int sizeMinutes)
        throws IOException
    {
        dos.writeInt(CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS);
        dos.writeInt(sizeMinutes);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends two ints and then the mime string. The status comes first, and sizeMinutes sits in the
     * position it takes alone in setSizeAllHttpContentTests.
     */
    static void setSizeAllHttpContentTestsStatusAndMime(DataOutputStream dos, DataInputStream dis, int primaryStatus, int sizeMinutes, String mimeType)
        throws IOException
    {
        dos.writeInt(CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME);
        dos.writeInt(primaryStatus);
        dos.writeInt(sizeMinutes);
        ObjectTransfer.writeObjectString(dos, mimeType);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends four strings in a row with the same framing. Their order alone tells the receiver
     * which is the search text, the replacement, the mime type and the target.
     */
    static void replaceStringAllHttpContentTests(DataOutputStream dos, DataInputStream dis, String searchString, String replaceString, String mimeType, String target)
        throws IOException
    {
        dos.writeInt(CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS);
        ObjectTransfer.writeObjectString(dos, searchString);
        ObjectTransfer.writeObjectString(dos, replaceString);
        ObjectTransfer.writeObjectString(dos, mimeType);
        ObjectTransfer.writeObjectString(dos, target);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends the long request id followed by the int failure action.
     */
    static void setResponseTestFailureAction(DataOutputStream dos, DataInputStream dis, long requestId, int failureAction)
        throws IOException
    {
        dos.writeInt(CMD_SET_RESPONSE_TEST_FAILURE_ACTION);
        dos.writeLong(requestId);
        dos.writeInt(failureAction);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends two ints, then the mime string.
     */
    static void setResponseTestFailureActionStatusAndMime(DataOutputStream dos, DataInputStream dis, int primaryStatus, int failureAction, String mimeType)
        throws IOException
    {
        dos.writeInt(CMD_SET_RESPONSE_TEST_FAILURE_ACTION_STATUS_AND_MIME);
        dos.writeInt(primaryStatus);
        dos.writeInt(failureAction);
        ObjectTransfer.writeObjectString(dos, mimeType);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends two longs, an int and a string, in that order, then consumes one acknowledgement.
     */
    static void setResponseTestMaxStoredContentSize(DataOutputStream dos, DataInputStream dis, long dlgID, long beginPageID, int maxContentSize, String mimeType)
        throws IOException
    {
        dos.writeInt(CMD_SET_RESPONSE_TEST_MAX_STORED_CONTENT_SIZE);
        dos.writeLong(dlgID);
        dos.writeLong(beginPageID);
        dos.writeInt(maxContentSize);
        ObjectTransfer.writeObjectString(dos, mimeType);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends two longs, the activateTest byte, an int status, then the mime string.
     */
    static void setMaxAcceptableResponseTime(DataOutputStream dos, DataInputStream dis, long dlgID, long beginPageID, boolean activateTest, int primaryStatus, String mimeType)
        throws IOException
    {
        dos.writeInt(CMD_SET_MAX_ACCEPTABLE_RESPONSE_TIME);
        dos.writeLong(dlgID);
        dos.writeLong(beginPageID);
        dos.writeBoolean(activateTest);
        dos.writeInt(primaryStatus);
        ObjectTransfer.writeObjectString(dos, mimeType);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends two longs and a one-byte flag.
     */
    static void setMaxAcceptableResponseTimeForPage(DataOutputStream dos, DataInputStream dis, long dlgID, long beginPageID, boolean testAll)
        throws IOException
    {
        dos.writeInt(CMD_SET_MAX_ACCEPTABLE_RESPONSE_TIME_FOR_PAGE);
        dos.writeLong(dlgID);
        dos.writeLong(beginPageID);
        dos.writeBoolean(testAll);
        dos.flush();
        dis.readInt();
    }

    /**
     * The container is created empty and filled by its own readObject from the reply.
     */
    static PKCS12Container getPkcs12Container(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_PKCS12_CONTAINER);
        dos.flush();

        PKCS12Container container = new PKCS12Container();
        container.readObject(dis);
        return container;
    }

    /**
     * Takes no input stream and reads no reply, so the method returns as soon as the bytes are
     * flushed. Any acknowledgement the receiver might send would be left for the next read on its
     * dis.
     */
    static void setPkcs12Container(DataOutputStream dos, PKCS12Container container)
        throws IOException
    {
        dos.writeInt(CMD_SET_PKCS12_CONTAINER);
        container.writeObject(dos);
        dos.flush();
    }

    /**
     * The NTLM settings travel as a single string: the reply is read with
     * ObjectTransfer.readObjectString and handed to setObjectString.
     */
    static NtlmConfig getNtlmAuthentication(DataOutputStream dos, DataInputStream dis) throws IOException {

        dos.writeInt(CMD_GET_NTLM_AUTH);
        dos.flush();

        NtlmConfig nc = new NtlmConfig();
        // Any exception while reading or applying the string is caught here, including an
        // IOException from readObjectString. The caller then gets the NtlmConfig as its
        // constructor left it, and only the console lines show what happened. IOExceptions from
        // the earlier write and flush still propagate.
        try {
            nc.setObjectString(ObjectTransfer.readObjectString(dis));
        }
        catch (Exception ex) {
            // unable to use the received data format for NTLM settings
            System.out.println("");
            System.out.println("info: getNtlmAuthentication() - unable to use  v3.x data format - please configure NTLM again");
            System.out.println("");
        }
        return nc;
    }

    /**
     * Turns the config into one framed string through getObjectString and, like
     * setPkcs12Container, reads no reply.
     */
    static void setNtlmAuthentication(DataOutputStream dos, NtlmConfig ntlmConfig) throws IOException {
        dos.writeInt(CMD_SET_NTLM_AUTH);
        ObjectTransfer.writeObjectString(dos, ntlmConfig.getObjectString());
        dos.flush();
    }

    /**
     * The configuration is created empty and filled by its own readObject from the reply.
     */
    static KerberosConfig getKerberosConfig(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_KERBEROS_CONFIG);
        dos.flush();

        KerberosConfig krbConfig = new KerberosConfig();
        krbConfig.readObject(dis);
        return krbConfig;
    }

    /**
     * The configuration writes itself after the code, followed by one int acknowledgement.
     */
    static void setKerberosConfig(DataOutputStream dos, DataInputStream dis, KerberosConfig krbConfig)
        throws IOException
    {
        dos.writeInt(CMD_SET_KERBEROS_CONFIG);
        krbConfig.writeObject(dos);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends the file name and returns the reply, read by ObjectTransfer.readObjectStringVector, as
     * a vector of strings.
     */
    static Vector<String> readAsciiTextFile(DataOutputStream dos, DataInputStream dis, String fileName)
        throws IOException
    {
        dos.writeInt(CMD_READ_ASCII_TEXTFILE);
        ObjectTransfer.writeObjectString(dos, fileName);
        dos.flush();
        return ObjectTransfer.readObjectStringVector(dis);
    }

    /**
     * Sends the name and then the lines, both framed by ObjectTransfer, and returns the one-byte
     * boolean reply.
     */
    static boolean writeAsciiTextFile(DataOutputStream dos, DataInputStream dis, String fileName, Vector<String> outData)
        throws IOException
    {
        dos.writeInt(CMD_WRITE_ASCII_TEXTFILE);
        ObjectTransfer.writeObjectString(dos, fileName);
        ObjectTransfer.writeObjectStringVector(dos, outData);
        dos.flush();
        return dis.readBoolean();
    }

    /**
     * resetStatus travels as one byte with the request. The method also declares
     * ClassNotFoundException, which callers must catch or declare alongside IOException.
     */
    static PKCS11Config getPKCS11Config(DataOutputStream dos, DataInputStream dis, boolean resetStatus)
        throws IOException, ClassNotFoundException
    {
        dos.writeInt(CMD_GET_PKCS11_CONFIG);
        dos.writeBoolean(resetStatus);
        dos.flush();

        PKCS11Config pkcs11Config = new PKCS11Config();
        pkcs11Config.readObject(dis);
        return pkcs11Config;
    }

    /**
     * The configuration writes itself; the int acknowledgement is consumed and discarded.
     */
    static void setPKCS11Config(DataOutputStream dos, DataInputStream dis, PKCS11Config pkcs11Config)
        throws IOException
    {
        dos.writeInt(CMD_SET_PKCS11_CONFIG);
        pkcs11Config.writeObject(dos);
        dos.flush();
        dis.readInt();
    }

    /**
     * The handler is created empty and filled by its own readObject from the reply.
     */
    static ProxySnifferVarSourceHandler getVarSourceHandler(DataOutputStream dos, DataInputStream dis)
        throws IOException
    {
        dos.writeInt(CMD_GET_VAR_SOURCE_HANDLER);
        dos.flush();

        ProxySnifferVarSourceHandler snifferVarSourceHandler = new ProxySnifferVarSourceHandler();
        snifferVarSourceHandler.readObject(dis);
        return snifferVarSourceHandler;
    }

    /**
     * The handler writes itself after the code, followed by one acknowledgement.
     */
    static void setVarSourceHandler(DataOutputStream dos, DataInputStream dis, ProxySnifferVarSourceHandler snifferVarSourceHandler)
        throws IOException
    {
        dos.writeInt(CMD_SET_VAR_SOURCE_HANDLER);
        snifferVarSourceHandler.writeObject(dos);
        dos.flush();
        dis.readInt();
    }

    /**
     * Besides IOException, this method declares three handler exceptions, which callers must catch
     * or pass on.
     */
    static ProxySnifferVarHandler getVarHandler(DataOutputStream dos, DataInputStream dis)
        throws IOException,
               ProxySnifferVarHandlerDupScopeException,
               ProxySnifferVarHandlerInvNameException,
               ProxySnifferVarHandlerKeywordException
    {
        dos.writeInt(CMD_GET_VAR_HANDLER);
        dos.flush();

        ProxySnifferVarHandler snifferVarHandler = new ProxySnifferVarHandler();
        snifferVarHandler.readObject(dis);
        return snifferVarHandler;
    }

    static void setVarHandler(DataOutputStream dos, DataInputStream dis, ProxySnifferVarHandler snifferVarHandler)
        throws IOException
    {
        dos.writeInt(CMD_SET_VAR_HANDLER);
        snifferVarHandler.writeObject(dos);
        dos.flush();
        dis.readInt();
    }





    /**
     * Like setRecordVector, but with the int alternateId written between the code and the record
     * count. Every element must be a ProxyDataRecord for the cast to succeed.
     */
    static void setAlternateRecordVector(DataOutputStream dos, DataInputStream dis, int alternateId, Vector recordVector)
        throws IOException
    {
        dos.writeInt(CMD_SET_ALTERNATE_RECORD_VECTOR);
        dos.writeInt(alternateId);
        dos.writeInt(recordVector.size());
        for (int i=0; i < recordVector.size(); i++) {
            ((ProxyDataRecord)recordVector.elementAt(i)).writeObject(dos);
        }
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends the alternateId, then reads the reply with the count-then-records layout of
     * getRecordVector.
     */
    static Vector getAlternateRecordVector(DataOutputStream dos, DataInputStream dis, int alternateId)
        throws IOException
    {
        Vector elems;
        int i;
        int size;
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_ALTERNATE_RECORD_VECTOR);
        dos.writeInt(alternateId);
        dos.flush();

        size = dis.readInt();
        elems = new Vector(size);
        for (i=0; i < size; i++) {
            pdr = new ProxyDataRecord();
            pdr.readObject(dis);
            elems.addElement(pdr);
        }

        return elems;
    }

    /**
     * Sends only the alternate id, followed by one acknowledgement.
     */
    static void clearAlternateRecordVector(DataOutputStream dos, DataInputStream dis, int alternateId)
        throws IOException
    {
        dos.writeInt(CMD_CLEAR_ALTERNATE_RECORD_VECTOR);
        dos.writeInt(alternateId);
        dos.flush();

        dis.readInt();
    }

    /**
     * Sends only the id; the copying itself is done by the receiver before it acknowledges.
     */
    static void copyOrigRecordVectorToAlternate(DataOutputStream dos, DataInputStream dis, int alternateId)
        throws IOException
    {
        dos.writeInt(CMD_COPY_ORIG_RECORD_VECTOR_TO_ALTERNATE);
        dos.writeInt(alternateId);
        dos.flush();
        dis.readInt();
    }

    static void copyAlternateRecordVectorToOrig(DataOutputStream dos, DataInputStream dis, int alternateId)
        throws IOException
    {
        dos.writeInt(CMD_COPY_ALTERNATE_RECORD_VECTOR_TO_ORIG);
        dos.writeInt(alternateId);
        dos.flush();
        dis.readInt();
    }

    /**
     * The source id is written before the target id, and the receiver reads them by position, so
     * swapped arguments reverse the copy.
     */
    static void copyAlternateRecordVectorToAlternate(DataOutputStream dos, DataInputStream dis, int alternateSrcId, int alternateTargetId)
        throws IOException
    {
        dos.writeInt(CMD_COPY_ALTERNATE_RECORD_VECTOR_TO_ALTERNATE);
        dos.writeInt(alternateSrcId);
        dos.writeInt(alternateTargetId);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends the alternateId, then reads the same count-then-records reply as getRecordVectorPages.
     */
    static Vector getAlternateRecordVectorPages(DataOutputStream dos, DataInputStream dis, int alternateId)
        throws IOException
    {
        Vector elems;
        int i;
        int size;
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_ALTERNATE_RECORD_VECTOR_PAGES);
        dos.writeInt(alternateId);
        dos.flush();

        size = dis.readInt();
        elems = new Vector(size);
        for (i=0; i < size; i++) {
            pdr = new ProxyDataRecord();
            pdr.readObject(dis);
            elems.addElement(pdr);
        }

        return elems;
    }

    /**
     * Sends the alternateId before the Integer vector of pages.
     */
    static void deleteAlternatePages(DataOutputStream dos, DataInputStream dis, int alternateId, Vector pages)
        throws IOException
    {
        dos.writeInt(CMD_DELETE_ALTERNATE_PAGES);
        dos.writeInt(alternateId);
        ObjectTransfer.writeObjectIntegerVector(dos, pages);
        dos.flush();
        dis.readInt();
    }

    /**
     * Sends the alternateId before pageIndex, then reads the count-then-records reply.
     */
    static Vector getAlternatePage(DataOutputStream dos, DataInputStream dis, int alternateId, int pageIndex)
        throws IOException
    {
        Vector elems;
        int i;
        int size;
        ProxyDataRecord pdr;


        dos.writeInt(CMD_GET_ALTERNATE_PAGE);
        dos.writeInt(alternateId);
        dos.writeInt(pageIndex);
        dos.flush();

        size = dis.readInt();
        elems = new Vector(size);
        for (i=0; i < size; i++) {
            pdr = new ProxyDataRecord();
            pdr.readObject(dis);
            elems.addElement(pdr);
        }

        return elems;
    }

    /**
     * Sends the alternateId before the inline records, then pageIndex and the flag exactly as
     * addPages does.
     */
    static void addAlternatePages(DataOutputStream dos, DataInputStream dis, int alternateId, Vector pages, int pageIndex, boolean skipOnIdenticalUrl)
        throws IOException
    {
        ProxyDataRecord pdr;


        dos.writeInt(CMD_ADD_ALTERNATE_PAGES);
        dos.writeInt(alternateId);
        dos.writeInt(pages.size());
        for (int i=0; i < pages.size(); i++) {
            pdr = (ProxyDataRecord)pages.elementAt(i);
            pdr.writeObject(dos);
        }
        dos.writeInt(pageIndex);
        dos.writeBoolean(skipOnIdenticalUrl);
        dos.flush();
        dis.readInt();
    }

    /**
     * Same as movePages, with the alternateId written directly after the code.
     */
    static void moveAlternatePages(DataOutputStream dos, DataInputStream dis, int alternateId, Vector pageIndexVector, int destinationIndex, boolean moveAll)
        throws IOException
    {
        dos.writeInt(CMD_MOVE_ALTERNATE_PAGES);
        dos.writeInt(alternateId);
        ObjectTransfer.writeObjectIntegerVector(dos, pageIndexVector);
        dos.writeInt(destinationIndex);
        dos.writeBoolean(moveAll);
        dos.flush();
        dis.readInt();
    }

    /**
     * Writes the code and flushes, with no input stream and no reply read. The flush pushes the
     * code out of dos before the method returns.
     */
    static void shutdown(DataOutputStream dos)
        throws IOException
    {
        dos.writeInt(CMD_SHUTDOWN);
        dos.flush();
    }

    /**
     * Returns a readable label for a command code. A code with no matching case, such as 38,
     * yields "*** error: invalid command type 38" instead of throwing.
     */
    static String commandTypeToString(int commandType) {
        // Case order has no effect in a switch, so new codes can be added anywhere in the list as
        // long as each label appears only once.
        switch (commandType) {
            case CMD_CHECK_ALIVE: return "check alive";
            case CMD_START_RECORD: return "start record";
            case CMD_STOP_RECORD: return "stop record";
            case CMD_CLEAR_RECORD: return "clear record";
            case CMD_DELETE_ITEM: return "delete item";
            case CMD_DELETE_ITEM_BY_ID: return "delete item by id";
            case CMD_DELETE_ITEMS_BY_ID: return "delete items by id";
            case CMD_DELETE_PAGE_BY_ID: return "delete page by id";
            case CMD_GET_PROXY_RECODER_SETTINGS: return "get proxy recorder settings";
            case CMD_SET_PROXY_RECODER_SETTINGS: return "set proxy recorder settings";
            case CMD_MAKE_NEW_PROXY_SOCKET_POOLS: return "make new proxy socket pools";
            case CMD_INSERT_PAGE_BREAK: return "insert page break";
            case CMD_MODIFY_PAGE_BREAK: return "modify page break";
            case CMD_ADD_PAGE_BREAK: return "add page break";
            case CMD_ADD_PAGE_BREAK_BY_ID: return "add page break by id";
            case CMD_MODIFY_PAGE_BREAK_DELAY_ALL: return "modify page break delay all";
            case CMD_SET_COLLAPSED_PAGE_BREAK: return "set collapsed page break";
            case CMD_IS_COLLAPSED_PAGE_BREAK: return "is collapsed page break";
            case CMD_SET_SELECTED_PAGE_BREAK: return "set selected page break";
            case CMD_IS_SELECTED_PAGE_BREAK: return "is selected page break";
            case CMD_UPDATE_PAGE_BREAK_ACTION_HANDLER: return "update page break action handler";
            case CMD_UPDATE_PAGE_BREAK_ACTION: return "update page break action";
            case CMD_CLEANUP_PAGE_BREAK_ACTIONS: return "cleanup page break actions";
            case CMD_DELETE_ALL_PAGE_BREAK_ACTIONS: return "delete all page break actions";
            case CMD_ADD_BREAK_INNER_LOOP_CONDITION: return "add break inner loop condition";
            case CMD_DELETE_BREAK_INNER_LOOP_CONDITION: return "delete break inner loop condition";
            case CMD_GET_RECORD_STATE: return "get record state";
            case CMD_GET_RECORD_VECTOR_SIZE: return "get record vector size";
            case CMD_GET_RECORD_VECTOR: return "get record vector";
            case CMD_GET_RECORD_VECTOR_ELEMENT: return "get record vector element";
            case CMD_GET_RECORD_VECTOR_PAGE_BREAK_NUMBER: return "get record vector page breaks";
            case CMD_GET_RECORD_VECTOR_ELEMENT_BY_ID: return "get record vector element by id";
            case CMD_GET_RECORD_VECTOR_PAGES: return "get record vector pages";
            case CMD_DELETE_PAGES: return "delete pages";
            case CMD_GET_PAGE: return "get page";
            case CMD_ADD_PAGES: return "add pages";
            case CMD_MOVE_PAGES: return "move pages";
            case CMD_GET_SESSION_FILTER: return "get session filter";
            case CMD_SET_SESSION_FILTER: return "set session filter";
            case CMD_SESSION_EDIT_ADD_REQUEST_HEADER_FIELD: return "session edit: add request header field";
            case CMD_SESSION_EDIT_MODIFY_REQUEST_HEADER_FIELD_VALUE: return "session edit: mofify request header field value";
            case CMD_SESSION_EDIT_DELETE_REQUEST_HEADER_FIELD: return "session edit: delete request header field";
            case CMD_SESSION_EDIT_REPLACE_REQUEST_CONTENT: return "session edit: replace request content";
            case CMD_SESSION_EDIT_SET_DATA_RECORD_SPECIAL_OPTIONS: return "session edit: set data record special options";
            case CMD_GET_PAGE_END_INDEX: return "get page end index";
            case CMD_SET_RECORD_VECTOR: return "set record vector";
            case CMD_SET_HTTP_CONTENT_TEST: return "set http content test";
            case CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS: return "apply secondary http status for all primary http status";
            case CMD_RESET_SINGLE_HTTP_RESPONSE_TEST: return "reset single http content test";
            case CMD_RESET_ALL_HTTP_RESPONSE_TESTS: return "reset all http content tests";
            case CMD_DISABLE_ALL_HTTP_CONTENT_TESTS: return "disable all http content tests";
            case CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME: return "disable all http content tests status and mime";
            case CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS: return "set size all http content tests";
            case CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS: return "replace string all http content tests";
            case CMD_GET_PKCS12_CONTAINER: return "get pkcs12 container";
            case CMD_SET_PKCS12_CONTAINER: return "set pkcs12 container";
            case CMD_SET_NTLM_AUTH: return "set ntlm authentication";
            case CMD_GET_NTLM_AUTH: return "get ntlm authentication";
            case CMD_SET_KERBEROS_CONFIG: return "set kerberos configuration";
            case CMD_GET_KERBEROS_CONFIG: return "get kerberos configuration";
            case CMD_WRITE_ASCII_TEXTFILE: return "write ascii textfile";
            case CMD_READ_ASCII_TEXTFILE: return "read ascii textfile";
            case CMD_SET_PKCS11_CONFIG: return "set pkcs11 configuration";
            case CMD_GET_PKCS11_CONFIG: return "get pkcs11 configuration";
            case CMD_SET_ALTERNATE_RECORD_VECTOR: return "set alternate record vector";
            case CMD_GET_ALTERNATE_RECORD_VECTOR: return "get alternate record vector";
            case CMD_CLEAR_ALTERNATE_RECORD_VECTOR: return "clear alternate record vector";
            case CMD_COPY_ORIG_RECORD_VECTOR_TO_ALTERNATE: return "copy orig record vector to alternate";
            case CMD_COPY_ALTERNATE_RECORD_VECTOR_TO_ORIG: return "copy alternate record vector to orig";
            case CMD_COPY_ALTERNATE_RECORD_VECTOR_TO_ALTERNATE: return "copy alternate record vector to alternate";
            case CMD_GET_ALTERNATE_RECORD_VECTOR_PAGES: return "get alternate record vector pages";
            case CMD_DELETE_ALTERNATE_PAGES: return "delete alternate pages";
            case CMD_GET_ALTERNATE_PAGE: return "get alternate page";
            case CMD_ADD_ALTERNATE_PAGES: return "add alternate pages";
            case CMD_MOVE_ALTERNATE_PAGES: return "move alternate pages";
            case CMD_SET_PAGE_BREAK_SCREENSHOT: return "set page break screenshot";
            case CMD_SET_PAGE_BREAK_SCREENSHOT_TEXT: return "set page break screenshot text";
            case CMD_REMOVE_PAGE_BREAK_SCREENSHOT: return "remove page break screenshot";
            case CMD_SHUTDOWN: return "shutdown";
            case CMD_SET_TIME_ZONE: return "set time zone";
            case CMD_GET_PROXY_SNIFFER_WORKING_DIRECTORY: return "get proxy sniffer working directory";
            case CMD_REPAIR_MALFORMED_MULTIPART_REQUESTS: return "repair malformed multipart requests";
            case CMD_SET_LAST_PAGE_BREAK_SCREENSHOT: return "set last page break screenshot";
            case CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME: return "set size all http content tests status and mime";
            case CMD_SET_RESPONSE_TEST_FAILURE_ACTION: return "set response test failure action";
            case CMD_SET_RESPONSE_TEST_MAX_STORED_CONTENT_SIZE: return "set response test max stored content size";
            case CMD_DISABLE_ALL_MIME_TYPE_TESTS: return "disable all mime type tests";
            case CMD_SET_RESPONSE_TEST_FAILURE_ACTION_STATUS_AND_MIME: return "set response test failure action status and mime";
            case CMD_SET_MAX_ACCEPTABLE_RESPONSE_TIME: return "set maximum acceptable response time";
            case CMD_SET_MAX_ACCEPTABLE_RESPONSE_TIME_FOR_PAGE: return "set maximum acceptable response time for page";
            case CMD_SET_VAR_SOURCE_HANDLER: return "set var source handler";
            case CMD_GET_VAR_SOURCE_HANDLER: return "get var source handler";
            case CMD_SET_VAR_HANDLER: return "set var source";
            case CMD_GET_VAR_HANDLER: return "get var source";
            // The text is built by concatenation with the code, so any int, including negative
            // values, produces a string.
            default: return "*** error: invalid command type "+commandType;
        }
    }
}
