package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 16: the var is put into a request header field, as the whole value (assign method
 * 1) or by replacing a text at an occurrence position (0 = all occurrences), as is (value action 0),
 * URL-encoded (1) or URL-decoded (2).
 */
public class ProxySnifferVarAssignerRequestHeader extends ProxySnifferVarAssignerDataInstance {

    private String fieldName;
    private int assignMethod;
    private String replaceText;
    private int replaceOccurrencePosition;
    private int valueAction;

    public ProxySnifferVarAssignerRequestHeader(String varName, long dataRecordId, String reordedValue, String fieldName, int assignMethod, String replaceText, int replaceOccurrencePosition, int valueAction) {
        super(16, varName, dataRecordId, reordedValue);
        this.fieldName = fieldName;
        this.assignMethod = assignMethod;
        this.replaceText = replaceText;
        this.replaceOccurrencePosition = replaceOccurrencePosition;
        this.valueAction = valueAction;
    }

    ProxySnifferVarAssignerRequestHeader() {
        super(16, null, -1, null);
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getAssignMethod() {
        return assignMethod;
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

    private static final String[] BLACK_LIST = {
        "Content-Length", "Content-Type", "Transfer-Encoding", "Host", "Connection", "Proxy-Connection",
        "Keep-Alive", "Authorization", "Proxy-Authorization", "Cookie"
    };

    /** True for header fields that the load test program sets itself, so no var may be assigned to them. */
    public static boolean fieldNameInBlackList(String fieldName) {
        for (int i = 0; i < BLACK_LIST.length; i++) {
            if (BLACK_LIST[i].equalsIgnoreCase(fieldName)) {
                return true;
            }
        }
        return false;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, fieldName);
        ostream.writeInt(assignMethod);
        ObjectTransfer.writeObjectString(ostream, replaceText);
        ostream.writeInt(replaceOccurrencePosition);
        ostream.writeInt(valueAction);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        fieldName = ObjectTransfer.readObjectString(istream);
        assignMethod = istream.readInt();
        replaceText = ObjectTransfer.readObjectString(istream);
        replaceOccurrencePosition = istream.readInt();
        valueAction = istream.readInt();
    }
}
