package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where a var's value is put into a recorded request (the data record id). Assigner types:
 * 1 request protocol, 2 request host, 3 request port, 11 request content text line pattern,
 * 12 multipart item, 13 request content text pattern, 14 request file (URI path) text pattern,
 * 15 request content binary pattern, 16 request header, 17 request header text pattern,
 * 18 request XML/JSON content, 20 URI (CGI) parameter, 21 request content (form) item,
 * 30 AMF request data by id, 70 load test plug-in input.
 * Subclasses extend writeObject/readObject; ProxySnifferVar writes the type first.
 */
public abstract class ProxySnifferVarAssignerDataInstance {

    protected int assignerType;
    protected String varName;
    protected long dataRecordId;
    protected String reordedValue;      // the value recorded at this place

    protected ProxySnifferVarAssignerDataInstance(int assignerType, String varName, long dataRecordId, String reordedValue) {
        this.assignerType = assignerType;
        this.varName = varName;
        this.dataRecordId = dataRecordId;
        this.reordedValue = reordedValue;
    }

    public int getAssignerType() {
        return assignerType;
    }

    public String getVarName() {
        return varName;
    }

    public long getDataRecordId() {
        return dataRecordId;
    }

    public String getReordedValue() {
        return reordedValue;
    }

    /**
     * The index of the occurrence of pattern in text at the occurrence position (counted from 1;
     * 0 means all occurrences and gives the first one), or -1 if there is no such occurrence.
     */
    public static int findMatchTextIndex(String text, String pattern, int occurrencePosition) {
        if (text == null || pattern == null || pattern.length() == 0) {
            return -1;
        }
        int index = text.indexOf(pattern);
        for (int i = 1; i < occurrencePosition && index != -1; i++) {
            index = text.indexOf(pattern, index + pattern.length());
        }
        return index;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        ObjectTransfer.writeObjectString(ostream, varName);
        ostream.writeLong(dataRecordId);
        ObjectTransfer.writeObjectString(ostream, reordedValue);
    }

    public void readObject(DataInputStream istream) throws IOException {
        varName = ObjectTransfer.readObjectString(istream);
        dataRecordId = istream.readLong();
        reordedValue = ObjectTransfer.readObjectString(istream);
    }
}
