package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 17: the var replaces a text in the request header, at an occurrence position
 * (0 = all occurrences), as is (value action 0), URL-encoded (1) or URL-decoded (2).
 */
public class ProxySnifferVarAssignerRequestHeaderTextPattern extends ProxySnifferVarAssignerDataInstance {

    private String replaceText;
    private int replaceOccurrencePosition;
    private int valueAction;

    public ProxySnifferVarAssignerRequestHeaderTextPattern(String varName, long dataRecordId, String reordedValue, String replaceText, int replaceOccurrencePosition, int valueAction) {
        super(17, varName, dataRecordId, reordedValue);
        this.replaceText = replaceText;
        this.replaceOccurrencePosition = replaceOccurrencePosition;
        this.valueAction = valueAction;
    }

    ProxySnifferVarAssignerRequestHeaderTextPattern() {
        super(17, null, -1, null);
    }

    public String getReplaceText() {
        return replaceText;
    }

    public int getReplaceOccurrencePosition() {
        return replaceOccurrencePosition;
    }

    public int getValueAction() {
        return valueAction;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, replaceText);
        ostream.writeInt(replaceOccurrencePosition);
        ostream.writeInt(valueAction);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        replaceText = ObjectTransfer.readObjectString(istream);
        replaceOccurrencePosition = istream.readInt();
        valueAction = istream.readInt();
    }
}
