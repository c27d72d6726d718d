package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 13: the var replaces a text in the request content, at an occurrence position
 * (counted from 1; 0 = all occurrences).
 */
public class ProxySnifferVarAssignerRequestContentTextPattern extends ProxySnifferVarAssignerDataInstance {

    private String replaceText;
    private int replaceOccurrencePosition;

    public ProxySnifferVarAssignerRequestContentTextPattern(String varName, long dataRecordId, String reordedValue, String replaceText, int replaceOccurrencePosition) {
        super(13, varName, dataRecordId, reordedValue);
        this.replaceText = replaceText;
        this.replaceOccurrencePosition = replaceOccurrencePosition;
    }

    ProxySnifferVarAssignerRequestContentTextPattern() {
        super(13, null, -1, null);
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
