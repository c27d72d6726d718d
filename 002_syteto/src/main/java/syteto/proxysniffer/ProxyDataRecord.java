/*
 * Represents one recorded step of a session: either a page break or HTTP data made of a request,
 * an optional response and a content test. Each record gets a time-based id from Stdlib. The
 * record can be built from a page break, a request or a URL import reader item. The stream layout
 * is a version tag, the id, the type, the maximum response time and two flags, then for each of
 * the four parts a presence boolean followed by that part's own data. readObject uses the stored
 * version to skip fields that older layouts lack. readObjectOldPre38F reads the earlier layout,
 * which has no leading version string.
 */
package syteto.proxysniffer;

import syteto.utils.URLImportReaderItem;
import syteto.utils.URLImportReaderPageBreakItem;
import syteto.utils.URLImportReaderURLItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProxyDataRecord {
    
    /**
     * Type codes; dataTypeToString and the copy of the import item type in the constructor rely on
     * the literal values 2 and 10.
     */
    public final static int DATA_TYPE_NONE = -1;
    public final static int DATA_TYPE_PAGE_BREAK = 2;
    public final static int DATA_TYPE_HTTP_DATA = 10;
    
    
    // usual attributes
    
    private long id = -1;   // unique time based id
    /**
     * Stays DATA_TYPE_NONE only for a record made by the empty constructor until readObject sets
     * it.
     */
    private int dataType = DATA_TYPE_NONE;
    /**
     * -1 is the default, and it stays -1 when a stream older than V4.5-J is read into a new
     * record.
     */
    private long maxAcceptableResponseTime = -1;
    /**
     * Kept false by both readers; isHidden ignores it and returns false.
     */
    private boolean hidden = false;
    private boolean markAsNonexecutable = false;
    
    // either a page break is stored or either http request and response objects
    
    private HttpPageBreak httpPageBreak = null;
    /**
     * Set for HTTP data records; page-break records built here leave it null, which hasHttpRequest
     * reports.
     */
    private HttpRequest httpRequest = null;
    private HttpResponse httpResponse = null;
    private HttpContentTest httpContentTest = null;
    
    /**
     * Used by the stream readers, which fill every field from the data.
     */
    public ProxyDataRecord () {
    }
    
    
    /**
     * A page-break record; request, response and content test stay null.
     */
    public ProxyDataRecord (HttpPageBreak httpPageBreak) {
        this.id = Stdlib.getSaveTimeStamp();
        this.dataType = DATA_TYPE_PAGE_BREAK;
        this.httpPageBreak = httpPageBreak;
    }
    
    /**
     * Only the request is set; the response and its content test come later through
     * setHttpResponse.
     */
    public ProxyDataRecord (HttpRequest httpRequest) {
        this.id = Stdlib.getSaveTimeStamp();
        this.dataType = DATA_TYPE_HTTP_DATA;
        this.httpRequest = httpRequest;
    }
    
    
    public ProxyDataRecord (URLImportReaderItem riItem) {
        
        // construct just everything of interest from the import reader item
        
        this.id = Stdlib.getSaveTimeStamp();
        
        // Import type 1 becomes an HTTP data record and 2 becomes a page break; any other value
        // throws a RuntimeException, so this constructor never leaves the type at DATA_TYPE_NONE.
        switch (riItem.getDataType()) {
            case 1 :
                
                // construct http data record from url item
                
                URLImportReaderURLItem urlItem = (URLImportReaderURLItem)riItem;
                this.dataType = DATA_TYPE_HTTP_DATA;
                // Request, response and content test are all built from the same URL item.
                this.httpRequest = new HttpRequest (urlItem);
                this.httpResponse = new HttpResponse (urlItem);
                this.httpContentTest = new HttpContentTest (urlItem);
                break;
                
            case 2 :
                
                // construct http data record from page break item
                
                URLImportReaderPageBreakItem pageBreakItem = (URLImportReaderPageBreakItem)riItem;
                this.dataType = DATA_TYPE_PAGE_BREAK;
                this.httpPageBreak = new HttpPageBreak (pageBreakItem);
                break;
                
            default : 
                throw new RuntimeException ("invalid data type of URLImportReaderItem: " + riItem.getDataType());
        } // switch (riItem.getDataType())
        
    } // ProxyDataRecord (URLImportReaderItem riItem)
    
    
    /**
     * Any content test set before this call is replaced by one derived from the new response; call
     * setHttpContentTest afterwards to keep a custom test.
     */
    public void setHttpResponse (HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
        this.httpContentTest = new HttpContentTest (httpResponse);
    }
    
    
    public void setHttpContentTest (HttpContentTest httpContentTest) {
        this.httpContentTest = httpContentTest;
    }
    
    
    
    public void setNewId () {
        // Gives the record a new time-based id, for example when a copy must not share the id of
        // its source.
        this.id = Stdlib.getSaveTimeStamp();
    }
    
    
    public long getId () {
        return this.id;
    }
    
    public int getDataType () {
        return this.dataType;
    }
    
    
    public void setMaxAcceptableResponseTime (long maxAcceptableResponseTime) {
        this.maxAcceptableResponseTime = maxAcceptableResponseTime;
    }
    
    public long getMaxAcceptableResponseTime () {
        return this.maxAcceptableResponseTime;
    }
    
    
    public boolean isHidden () {
        // Returns false whatever the hidden field holds.
        return false;
    }
    
    
    public void setAsNonexecutable (boolean markAsNonexecutable) {
        this.markAsNonexecutable = markAsNonexecutable;
    }
    
    public boolean isMarkedAsNonexecutable () {
        return this.markAsNonexecutable;
    }

    public boolean isDataTypePageBreak () {
        return (dataType == DATA_TYPE_PAGE_BREAK);
    }
    
    
    public boolean isDataTypeHttpData () {
        return (dataType==DATA_TYPE_HTTP_DATA);
    }
    
    
    public HttpPageBreak getHttpPageBreak () {
        return httpPageBreak;
    }
    
    public void setHttpPageBreak (HttpPageBreak httpPageBreak) {
        this.httpPageBreak = httpPageBreak;
    }
    
    
    public boolean hasHttpRequest () {
        return (httpRequest != null);
    }
    

    public HttpRequest getHttpRequest () {
        return httpRequest;
    }
    

    public boolean hasHttpResponse () {
        return (httpResponse != null);
    }
    
    public HttpResponse getHttpResponse () {
        return httpResponse;
    }
    

    public boolean hasHttpContentTest () {
        return (httpContentTest != null);
    } // hasHttpContentTest ()
    
    public HttpContentTest getHttpContentTest () {
        return httpContentTest;
    } // getHttpContentTest ()
    
    
    /**
     * Matches on the same literal values as the type constants; an unknown type gives an error
     * text rather than an exception, so -1 yields "*** error: invalid data type -1".
     */
    public static String dataTypeToString (int dataType) {
        String result = null;
        switch (dataType) {
            case 2  : result = "page break"; break;
            case 10 : result = "http data"; break;
            default : result = "*** error: invalid data type " + dataType ; 
        }
        return result;
    } // dataTypeToString ()
    
    
    public void writeObject (DataOutputStream ostream) throws IOException {
        // The record carries its own version tag so readObject can tell which optional fields
        // follow.
        ObjectTransfer.writeObjectString(ostream, "V4.6-Z");
        ostream.writeLong(id);
        ostream.writeInt(dataType);
        ostream.writeLong(maxAcceptableResponseTime);
        ostream.writeBoolean(false);    // hidden flag is always stored as false
        ostream.writeBoolean(markAsNonexecutable);
        
        // Each optional part is preceded by a presence flag; readObject reads them back in the
        // same order: page break, request, response, content test.
        ostream.writeBoolean(httpPageBreak!=null);
        if (httpPageBreak != null) { httpPageBreak.writeObject(ostream); }
        
        ostream.writeBoolean(httpRequest!=null);
        if (httpRequest!=null) { httpRequest.writeObject(ostream); }
        
        ostream.writeBoolean(httpResponse!=null);
        if (httpResponse!=null) { httpResponse.writeObject(ostream); }
        
        ostream.writeBoolean(httpContentTest!=null);
        if (httpContentTest!=null) { httpContentTest.writeObject(ostream); }
    } // writeObject ()
    
    
    public void readObject (DataInputStream istream) throws IOException {
        // This per-record version, not the version of the whole dump, decides which fields follow.
        String version = ObjectTransfer.readObjectString(istream);
        
        id = istream.readLong();
        dataType = istream.readInt();
        
        // A record tagged "V4.5-C" differs from "V4.5-J" at 'C' < 'J', so no value is read here
        // and the field keeps its current value.
        if (version.compareTo("V4.5-J") >= 0) {
            maxAcceptableResponseTime = istream.readLong();
        }
        istream.readBoolean();  // stored hidden flag is ignored
        hidden = false;
        // Records older than V4.6-U hold no non-executable flag, so the field keeps its current
        // value, which is false for a new record.
        if (version.compareTo("V4.6-U") >= 0) {
            markAsNonexecutable = istream.readBoolean();
        }
        
        if (istream.readBoolean()) {
            httpPageBreak = new HttpPageBreak ();
            // The version is passed on so the page break and the request can parse their matching
            // layout; the response and the content test readers take no version.
            httpPageBreak.readObject(istream, version);
        }
        
        if (istream.readBoolean()) {
            httpRequest = new HttpRequest ();
            httpRequest.readObject(istream, version);
        }
        
        if (istream.readBoolean()) {
            httpResponse = new HttpResponse ();
            httpResponse.readObject(istream);
        }
        
        if (istream.readBoolean()) {
            httpContentTest = new HttpContentTest ();
            httpContentTest.readObject(istream);
        }
    } // readObject ()

    
    
    /** Reads a record stored by versions before V3.8-F.
     */
    public void readObjectOldPre38F (DataInputStream istream) throws IOException {
        // This older layout starts with the id, with no version string before it, and it has no
        // maximum response time or non-executable flag.
        id = istream.readLong();
        dataType = istream.readInt();
        istream.readBoolean();  // stored hidden flag is ignored
        hidden = false;
        
        if (istream.readBoolean()) {
            httpPageBreak = new HttpPageBreak ();
            // The page break has its own reader for this older layout.
            httpPageBreak.readObjectOldPre38F(istream);
        }
        
        if (istream.readBoolean()) {
            httpRequest = new HttpRequest ();
            // The tag passed here sorts below "V3.8-F", the boundary the dump reader uses to
            // choose this method.
            httpRequest.readObject(istream, "V3.8-E");  // read as V3.8-E
        }
        
        if (istream.readBoolean()) {
            httpResponse = new HttpResponse ();
            httpResponse.readObject(istream);
        }
        
        if (istream.readBoolean()) {
            httpContentTest = new HttpContentTest ();
            // The old content test reader is given the response read just before; it is null if
            // the stream held no response.
            httpContentTest.readObjectOldPre38F(istream, httpResponse);
        }
    } // readObjectOldPre38F ()
    
    
} // class ProxyDataRecord
