/*
 * Holds five settings for a dump session: the binary, cache, error and non-HTML-text flags and a
 * host string. The flags are only stored, set and read here; nothing in this class applies them to
 * records. The settings move in two ways. One is through static WebAdminHashtable attributes under
 * fixed key names. The other is through a data stream, as a version string followed by the four
 * booleans and the host, in the same order for writing and reading.
 */
package syteto.proxysniffer;

import syteto.webadmininterface.WebAdminHashtable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProxyDataDumpSessionFilter {
    
    private boolean filterBinary = false;
    /**
     * Cache filtering is the only flag on by default; a filter created for an old dump that has no
     * stored filter gets these defaults.
     */
    private boolean filterCache = true;
    private boolean filterError = false;
    private boolean filterNoHtmlText = false;
    /**
     * The constructor and setFilterHost turn null into an empty string, so callers of
     * getFilterHost built through them never see null.
     */
    private String filterHost = "";
    
    public ProxyDataDumpSessionFilter() {
    }

    /**
     * Copies a non-null host into a new String and maps a null host to the empty string, the same
     * as setFilterHost.
     */
    public ProxyDataDumpSessionFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoHtmlText, String filterHost) {
        this.filterBinary = filterBinary;
        this.filterCache = filterCache;
        this.filterError = filterError;
        this.filterNoHtmlText = filterNoHtmlText;
        if (filterHost == null) {
            this.filterHost = "";
        } else {
            this.filterHost = new String(filterHost);
        }
    }
    
    public void setFilterBinary (boolean b) {
        filterBinary = b;
    }
    
    public boolean hasFilterBinary () {
        return filterBinary;
    }
    
    public void setFilterCache (boolean b) {
        filterCache = b;
    }
    
    public boolean hasFilterCache () {
        return filterCache;
    }
    
    public void setFilterError (boolean b) {
        filterError = b;
    }
    
    public boolean hasFilterError () {
        return filterError;
    }
    
    public void setFilterNoHtmlText (boolean b) {
        filterNoHtmlText = b;
    }
    
    public boolean hasFilterNoHtmlText () {
        return filterNoHtmlText;
    }
    
    public void setFilterHost (String a) {
        if (a == null) {
            filterHost = "";
        } else {
            filterHost = new String(a);
        }
    }
    
    public String getFilterHost () {
        return filterHost;
    }
    
    
    // read / write session filter from / to web admin hashtable
    
    public void writeToWebAdminHashtable () {
        // The key names must match those in readFromWebAdminHashtable; the booleans are wrapped
        // because the hashtable holds objects.
        WebAdminHashtable.setAttribute("filterBinary",    new Boolean(filterBinary));
        WebAdminHashtable.setAttribute("filterCache",     new Boolean(filterCache));
        WebAdminHashtable.setAttribute("filterError",     new Boolean(filterError));
        WebAdminHashtable.setAttribute("filterNoHtmlText",new Boolean(filterNoHtmlText));
        WebAdminHashtable.setAttribute("filterHost",      filterHost);
    } // writeToWebAdminHashtable ()
    
    public void readFromWebAdminHashtable () {
        // A missing key leaves the current field value as is; a present value must be a Boolean
        // (or a String for filterHost), otherwise the cast throws ClassCastException.
        if (WebAdminHashtable.getAttribute("filterBinary") != null) {
            filterBinary = ((Boolean)WebAdminHashtable.getAttribute("filterBinary")).booleanValue();
        } 
        if (WebAdminHashtable.getAttribute("filterCache") != null) {
            filterCache = ((Boolean)WebAdminHashtable.getAttribute("filterCache")).booleanValue();
        } 
        if (WebAdminHashtable.getAttribute("filterError") != null) {
            filterError = ((Boolean)WebAdminHashtable.getAttribute("filterError")).booleanValue();
        } 
        if (WebAdminHashtable.getAttribute("filterNoHtmlText") != null) {
            filterNoHtmlText = ((Boolean)WebAdminHashtable.getAttribute("filterNoHtmlText")).booleanValue();
        } 
        if (WebAdminHashtable.getAttribute("filterHost") != null) {
            // The stored String is taken as it is, without the null-to-empty rule of
            // setFilterHost.
            filterHost = (String)WebAdminHashtable.getAttribute("filterHost");
        } 
    } // readFromWebAdminHashtable ()
    
    
    // persistent read / write session filter from / to stream
    
    public void writeObject (DataOutputStream ostream) throws IOException {
        // A version tag leads the record even though readObject discards it; the field order after
        // it must match readObject.
        ObjectTransfer.writeObjectString(ostream, "V4.6-Z");
        ostream.writeBoolean(filterBinary);
        ostream.writeBoolean(filterCache);
        ostream.writeBoolean(filterError);
        ostream.writeBoolean(filterNoHtmlText);
        ObjectTransfer.writeObjectString(ostream, filterHost);
    } // writeObject ()

    public void readObject (DataInputStream istream) throws IOException {
        ObjectTransfer.readObjectString(istream);  // version, not used
        // The fields are read back in exactly the order writeObject wrote them.
        filterBinary    = istream.readBoolean();
        filterCache     = istream.readBoolean();
        filterError     = istream.readBoolean();
        filterNoHtmlText= istream.readBoolean();
        filterHost      = ObjectTransfer.readObjectString(istream);
    } // readObject ()

} // ProxyDataDumpSessionFilter
