package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 21: the var becomes the value of a parameter (URL-decoded name) of a form request
 * content, as is (value action 0), URL-encoded (1) or URL-decoded (2), in a charset (null = default).
 */
public class ProxySnifferVarAssignerRequestContentItemEncDec extends ProxySnifferVarAssignerDataInstance {

    private String paramName;
    private int valueAction;
    private String valueActionCharset;

    public ProxySnifferVarAssignerRequestContentItemEncDec(String varName, long dataRecordId, String reordedValue, String paramName, int valueAction, String valueActionCharset) {
        super(21, varName, dataRecordId, reordedValue);
        this.paramName = paramName;
        this.valueAction = valueAction;
        this.valueActionCharset = valueActionCharset;
    }

    ProxySnifferVarAssignerRequestContentItemEncDec() {
        super(21, null, -1, null);
    }

    public String getParamName() {
        return paramName;
    }

    public int getValueAction() {
        return valueAction;
    }

    public String getValueActionCharset() {
        return valueActionCharset;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, paramName);
        ostream.writeInt(valueAction);
        ObjectTransfer.writeObjectString(ostream, valueActionCharset);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        paramName = ObjectTransfer.readObjectString(istream);
        valueAction = istream.readInt();
        valueActionCharset = ObjectTransfer.readObjectString(istream);
    }
}
