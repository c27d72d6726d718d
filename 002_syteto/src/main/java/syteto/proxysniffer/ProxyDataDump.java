/*
 * Holds one recorded proxy session: the header fields it inherits, an ordered Vector of
 * ProxyDataRecord, a variable source handler, a variable handler and a session filter. writeObject
 * streams the header (version, date, time zone, project, author, comment), then the record count
 * and each record, then the two handlers and the filter. readObject must consume the same layout
 * in the same order. It compares the stored version string to pick the record reader, and it
 * creates empty handlers and an empty filter when the stream is too old to hold them.
 * readObjectPartially and the static getPrxVersion read only the leading part of a file.
 */
package syteto.proxysniffer;

import syteto.utils.ZoneTime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Extends ProxyDataDumpInfo so the package-private header fields (version, date, time zone,
 * project, author, comment, file name) are used here directly rather than through accessors.
 */
public class ProxyDataDump extends ProxyDataDumpInfo {

   

    /**
     * Elements are ProxyDataRecord in recording order; writeObject emits them in this order and
     * readObject replaces the whole Vector.
     */
    private Vector proxyData = null;    // ProxyDataRecord
    private ProxySnifferVarSourceHandler varSourceHandler = null;
    private ProxySnifferVarHandler varHandler = null;
    private ProxyDataDumpSessionFilter sessionFilter = null;

    /**
     * Leaves proxyData, both handlers and the filter null; readObject creates them when a dump is
     * loaded.
     */
    public ProxyDataDump() {
    }
    
    /**
     * Only records the file name as a copy; the records and handlers stay null until readObject
     * runs.
     */
    public ProxyDataDump (String filename) {
        if (filename != null) {
            this.filename = new String (filename); 
        }
    }
    
    /**
     * Starts an empty dump with new handlers and filter, so writeObject can run at once; the date
     * and time zone are taken at construction time.
     */
    public ProxyDataDump (String projectName, String author, String comment) {
        this.proxyData = new Vector();
        this.varSourceHandler = new ProxySnifferVarSourceHandler ();
        this.varHandler = new ProxySnifferVarHandler ();
        this.sessionFilter = new ProxyDataDumpSessionFilter ();
        this.dumpDate = ZoneTime.currentDate();
        this.timeZone = ZoneTime.getDefaultTimeZone();
        this.projectName = projectName;
        this.author = author;
        this.comment = comment;
    }

    /**
     * Keeps the passed Vector, handlers and filter by reference, so later changes by the caller
     * show up in this dump; date and time zone are stamped now, as in the other full constructor.
     */
    public ProxyDataDump (Vector proxyData, ProxySnifferVarSourceHandler varSourceHandler, 
                          ProxySnifferVarHandler varHandler, ProxyDataDumpSessionFilter sessionFilter, String projectName,
                          String author, String comment) {
        this.proxyData = proxyData;
        this.varSourceHandler = varSourceHandler;
        this.varHandler = varHandler;
        this.sessionFilter = sessionFilter;
        this.dumpDate = ZoneTime.currentDate();
        this.timeZone = ZoneTime.getDefaultTimeZone();
        this.projectName = projectName;
        this.author = author;
        this.comment = comment;
    }


    /**
     * Appends at the end; this position is the order writeObject later emits.
     */
    public void addProxyDataRecord (ProxyDataRecord rec) {
        proxyData.addElement(rec);
    }

    /**
     * Uses the ProxyDataDumpInfo copy constructor, so the result holds copies of the header fields
     * only, with no records, handlers or filter.
     */
    public ProxyDataDumpInfo getProxyDataDumpInfo () {
        return new ProxyDataDumpInfo (this);
    }
    
    
    /**
     * Returns the live Vector, not a copy; changes through it alter what writeObject writes.
     */
    public Vector getProxyData () {
        return proxyData;
    }
    
    public ProxySnifferVarSourceHandler getVarSourceHandler () {
        return varSourceHandler;
    }

    public ProxySnifferVarHandler getVarHandler () {
        return varHandler;
    }

    public ProxyDataDumpSessionFilter getSessionFilter () {
        return sessionFilter;
    }
    
    public void setSessionFilter (ProxyDataDumpSessionFilter sessionFilter) {
        this.sessionFilter = sessionFilter;
    }
        
    
    public Date getDumpDate() {
        return dumpDate;
    }

    
    public String getTimeZone () {
        return timeZone;
    }

    
    public String getProjectName() {
        return projectName;
    }

    
    /**
     * Null is kept as null; any other value is stored as a new String copy, the same rule used by
     * setAuthor and setComment.
     */
    public void setProjectName (String projectName) {
        if (projectName == null) { this.projectName = null; }
        else { this.projectName = new String (projectName); }
    }

    
    public String getAuthor() {
        return author;
    }

    
    public void setAuthor (String author) {
        if (author == null) { this.author = null; }
        else { this.author = new String (author); }
    }

    
    public String getComment() {
        return comment;
    }

    public void setComment (String comment) {
        if (comment == null) { this.comment = null; }
        else {this.comment = new String (comment); }
    }

    /**
     * Records without a request (page breaks) are skipped through hasHttpRequest; a dump whose
     * proxyData is null does nothing.
     */
    public void decompressAllRequestContent () {
        if (proxyData != null) {
            for (int i = 0; i < proxyData.size(); i++) {
                ProxyDataRecord rec = (ProxyDataRecord)(proxyData.elementAt(i));
                if (rec.hasHttpRequest()) {
                    rec.getHttpRequest().decompressContent();
                } 
            } // for i 
        } // if not null
    } // decompressAllRequestContent()
    

    /**
     * Reads only the first string of the file, the version that writeObject places first; the
     * finally block closes the stream even when that read throws.
     */
    public static String getPrxVersion (String filenameWithPath) throws IOException {
        String prxVersionString;
        DataInputStream istream = new DataInputStream(new FileInputStream(filenameWithPath));
        try {
            prxVersionString = ObjectTransfer.readObjectString(istream);
        } finally {
            istream.close();
        }
        return prxVersionString;
    } // getPrxVersion()

    
    /**
     * For a new dump this is the initializer value from ProxyDataDumpInfo; after readObject or
     * readObjectPartially it is the version stored in the stream.
     */
    public String getPrxVersion () {
        return proxySnifferVersion;
    }

    
    /**
     * The order of writes here must match readObjectPartially and readObject exactly; the handlers
     * and the filter must be non-null when this runs.
     */
    public void writeObject (DataOutputStream ostream) throws IOException {
        ObjectTransfer.writeObjectString(ostream, proxySnifferVersion);
        ObjectTransfer.writeDate (ostream, dumpDate);
        ObjectTransfer.writeObjectString(ostream, timeZone);
        ObjectTransfer.writeObjectString(ostream, projectName);
        ObjectTransfer.writeObjectString(ostream, author);
        ObjectTransfer.writeObjectString(ostream, comment);
        // The count comes before the records so the reader knows how many records to loop over.
        ostream.writeInt(proxyData.size());
        for (int i = 0; i < proxyData.size(); i++) {
            ((ProxyDataRecord)proxyData.elementAt(i)).writeObject(ostream);
        } // for i
        varSourceHandler.writeObject(ostream);
        varHandler.writeObject(ostream);
        sessionFilter.writeObject(ostream);
    } // writeObject()


    /**
     * Reads only the header and leaves the stream at the record count, so header data can be shown
     * without loading any records.
     */
    public void readObjectPartially (DataInputStream istream) throws IOException {
        proxySnifferVersion = ObjectTransfer.readObjectString(istream);
        dumpDate = ObjectTransfer.readDate (istream);
        timeZone = ObjectTransfer.readObjectString(istream);
        projectName = ObjectTransfer.readObjectString(istream);
        author = ObjectTransfer.readObjectString(istream);
        comment = ObjectTransfer.readObjectString(istream);
    } // readObjectPartially()

    
    public void readObject (DataInputStream istream) throws IOException, ProxySnifferVarHandlerDupScopeException, 
                                                            ProxySnifferVarHandlerInvNameException, 
                                                            ProxySnifferVarHandlerKeywordException {
        // The header is read first because the version it sets steers every branch below.
        readObjectPartially(istream);
        int proxyDataSize = istream.readInt();
        proxyData = new Vector (proxyDataSize);
        for (int i = 0; i < proxyDataSize; i++) {
            ProxyDataRecord newRec = new ProxyDataRecord ();
            // Plain lexicographic String comparison: a stored "V3.9-B" differs from "V3.8-F" first
            // at '9' > '8', so the current reader is used, while "V3.8-C" differs at 'C' < 'F' and
            // uses the older reader.
            if (proxySnifferVersion.compareTo("V3.8-F") >= 0 ) {
                newRec.readObject(istream);
            } else {
                newRec.readObjectOldPre38F(istream);
            }
            proxyData.addElement(newRec);
        } // for i
        // Streams older than V4.0-A end the record list without handler data, so reading them
        // would consume bytes that are not there; empty handlers are made instead, so the getters
        // never return null after a load.
        if (proxySnifferVersion.compareTo("V4.0-A") >= 0) {
            varSourceHandler = new ProxySnifferVarSourceHandler ();
            varSourceHandler.readObject(istream);
            
            varHandler = new ProxySnifferVarHandler ();
            varHandler.readObject(istream);
        } else {
            // versions before 4.0-A: prepare data structures anyway
            this.varSourceHandler = new ProxySnifferVarSourceHandler ();
            this.varHandler = new ProxySnifferVarHandler ();
        }
        // The filter is only present from V4.0-P on; older streams get a default filter, which has
        // cache filtering on and the other flags off.
        if (proxySnifferVersion.compareTo("V4.0-P") >= 0) {
            sessionFilter = new ProxyDataDumpSessionFilter ();
            sessionFilter.readObject(istream);
        } else {
            // versions before 4.0-P: prepare data structures anyway
            sessionFilter = new ProxyDataDumpSessionFilter ();
        }
    } // readObject()

} // ProxyDataDump
