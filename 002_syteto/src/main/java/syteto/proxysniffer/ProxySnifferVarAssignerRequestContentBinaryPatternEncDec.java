package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 15: the var, as is (value action 0), URL-encoded (1) or URL-decoded (2), replaces a
 * byte pattern in the (binary) request content at an occurrence position (0 = all occurrences).
 */
public class ProxySnifferVarAssignerRequestContentBinaryPatternEncDec extends ProxySnifferVarAssignerDataInstance {

    private byte[] replacePattern;
    private int replaceOccurrencePosition;
    private int valueAction;
    private String valueActionCharset;

    public ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(String varName, long dataRecordId, String reordedValue, byte[] replacePattern, int replaceOccurrencePosition, int valueAction, String valueActionCharset) {
        super(15, varName, dataRecordId, reordedValue);
        this.replacePattern = replacePattern;
        this.replaceOccurrencePosition = replaceOccurrencePosition;
        this.valueAction = valueAction;
        this.valueActionCharset = valueActionCharset;
    }

    ProxySnifferVarAssignerRequestContentBinaryPatternEncDec() {
        super(15, null, -1, null);
    }

    public byte[] getReplacePattern() {
        return replacePattern;
    }

    public int getReplaceOccurrencePosition() {
        return replaceOccurrencePosition;
    }

    public int getValueAction() {
        return valueAction;
    }

    public String getValueActionCharset() {
        return valueActionCharset;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectByteArray(ostream, replacePattern);
        ostream.writeInt(replaceOccurrencePosition);
        ostream.writeInt(valueAction);
        ObjectTransfer.writeObjectString(ostream, valueActionCharset);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        replacePattern = ObjectTransfer.readObjectByteArray(istream);
        replaceOccurrencePosition = istream.readInt();
        valueAction = istream.readInt();
        valueActionCharset = ObjectTransfer.readObjectString(istream);
    }
}
