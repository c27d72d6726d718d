package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 14: the var replaces a text in the request URI path (file), at an occurrence
 * position (counted from 1; 0 = all occurrences).
 */
public class ProxySnifferVarAssignerRequestFileTextPattern extends ProxySnifferVarAssignerDataInstance {

    private String replaceText;
    private int replaceOccurrencePosition;

    public ProxySnifferVarAssignerRequestFileTextPattern(String varName, long dataRecordId, String reordedValue, String replaceText, int replaceOccurrencePosition) {
        super(14, varName, dataRecordId, reordedValue);
        this.replaceText = replaceText;
        this.replaceOccurrencePosition = replaceOccurrencePosition;
    }

    ProxySnifferVarAssignerRequestFileTextPattern() {
        super(14, null, -1, null);
    }

    public String getReplaceText() {
        return replaceText;
    }

    public int getReplaceOccurrencePosition() {
        return replaceOccurrencePosition;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, replaceText);
        ostream.writeInt(replaceOccurrencePosition);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        replaceText = ObjectTransfer.readObjectString(istream);
        replaceOccurrencePosition = istream.readInt();
    }
}
