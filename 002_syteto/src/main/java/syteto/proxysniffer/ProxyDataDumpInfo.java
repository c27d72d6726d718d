/*
 * Carries the descriptive header of a dump: version tag, dump date, time zone, project name,
 * author, comment and file name. The fields are package-private so ProxyDataDump reads and writes
 * them directly. Each constructor copies only the non-null values of its source into a new Date or
 * new String objects, so later changes to the source object do not reach this one.
 */
package syteto.proxysniffer;

import java.util.Date;

public class ProxyDataDumpInfo {

    /**
     * Default tag for objects built here; readObjectPartially overwrites it with the stored value,
     * and the record and filter writers emit the same literal.
     */
    String proxySnifferVersion = new String ("V4.6-Z");
    Date dumpDate = null;
    String timeZone = null;
    String projectName = null;
    String author = null;
    String comment = null;
    String filename = null;
    
    
    public ProxyDataDumpInfo() {}
    
    /**
     * The version field is not copied, so the copy keeps the initializer tag rather than the one
     * of the source.
     */
    public ProxyDataDumpInfo (ProxyDataDumpInfo pddi) {
        if (pddi.dumpDate != null) this.dumpDate = new Date (pddi.dumpDate.getTime());
        if (pddi.timeZone != null) this.timeZone = new String (pddi.timeZone);
        if (pddi.projectName != null) this.projectName = new String (pddi.projectName);
        if (pddi.author != null) this.author = new String (pddi.author);
        if (pddi.comment != null) this.comment = new String (pddi.comment);
        if (pddi.filename != null) this.filename = new String (pddi.filename);
    }
    
    /**
     * Takes the header fields from the dump but uses the separately passed file name instead of
     * the dump's own.
     */
    public ProxyDataDumpInfo (ProxyDataDump proxyDataDump, String filename) {
        if (proxyDataDump.dumpDate != null) this.dumpDate = new Date (proxyDataDump.dumpDate.getTime());
        if (proxyDataDump.timeZone != null) this.timeZone = new String (proxyDataDump.timeZone);
        if (proxyDataDump.projectName != null) this.projectName = new String (proxyDataDump.projectName);
        if (proxyDataDump.author != null) this.author = new String (proxyDataDump.author);
        if (proxyDataDump.comment != null) this.comment = new String (proxyDataDump.comment);
        if (filename != null) this.filename = new String (filename);
    }
    
    public ProxyDataDumpInfo (Date dumpDate, String timeZone, String projectName, String author, String comment, 
                              String filename) {
        if (dumpDate != null) this.dumpDate = new Date (dumpDate.getTime());
        if (timeZone != null) this.timeZone = new String (timeZone);
        if (projectName != null) this.projectName = new String (projectName);
        if (author != null) this.author = new String (author);
        if (comment != null) this.comment = new String (comment);
        if (filename != null) this.filename = new String (filename);
    }
    
    /**
     * Sets date, time zone, project name, comment and file name to null; author and version keep
     * their values.
     */
    public void clear () {
        dumpDate = null;
        timeZone = null;
        projectName = null;
        comment = null;
        filename = null;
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

    
    public String getAuthor() {
        return author;
    }


    public String getComment() {
        return comment;
    }


    public String getFilename () {
        return filename;
    }
    
    
    /**
     * Unlike the constructors, which leave a null argument as null, this stores an empty string
     * for null.
     */
    public void setFilename (String filename) {
        if (filename == null) {
            this.filename = "";
        } else {
            this.filename = new String (filename);
        }
    }
    
} // ProxyDataDumpInfo
