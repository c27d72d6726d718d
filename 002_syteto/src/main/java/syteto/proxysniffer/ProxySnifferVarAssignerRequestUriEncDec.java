package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 20: the var becomes the value of a CGI parameter of the request URI, as is (value
 * action 0), URL-encoded (1) or URL-decoded (2), in a charset (null = default).
 */
public class ProxySnifferVarAssignerRequestUriEncDec extends ProxySnifferVarAssignerDataInstance {

    private String cgiParamName;
    private int valueAction;
    private String valueActionCharset;

    public ProxySnifferVarAssignerRequestUriEncDec(String varName, long dataRecordId, String reordedValue, String cgiParamName, int valueAction, String valueActionCharset) {
        super(20, varName, dataRecordId, reordedValue);
        this.cgiParamName = cgiParamName;
        this.valueAction = valueAction;
        this.valueActionCharset = valueActionCharset;
    }

    ProxySnifferVarAssignerRequestUriEncDec() {
        super(20, null, -1, null);
    }

    public String getCgiParamName() {
        return cgiParamName;
    }

    public int getValueAction() {
        return valueAction;
    }

    public String getValueActionCharset() {
        return valueActionCharset;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, cgiParamName);
        ostream.writeInt(valueAction);
        ObjectTransfer.writeObjectString(ostream, valueActionCharset);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        cgiParamName = ObjectTransfer.readObjectString(istream);
        valueAction = istream.readInt();
        valueActionCharset = ObjectTransfer.readObjectString(istream);
    }
}
