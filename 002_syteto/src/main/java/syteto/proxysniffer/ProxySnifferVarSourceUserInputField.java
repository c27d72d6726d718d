package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Var source type 3: a value the user enters when the load test starts (an option of the
 * generated program, with a label and a default value).
 */
public class ProxySnifferVarSourceUserInputField extends ProxySnifferVarSourceDataInstance {

    private String varName;
    private String varLabelText;
    private String defaultValue;

    public ProxySnifferVarSourceUserInputField(String varName, String varLabelText, String defaultValue) {
        super(3);
        this.varName = varName;
        this.varLabelText = varLabelText;
        this.defaultValue = defaultValue;
        this.uniqueKey = "input:" + varName;
    }

    ProxySnifferVarSourceUserInputField() {
        super(3);
    }

    public String getVarName() {
        return varName;
    }

    public String getVarLabelText() {
        return varLabelText;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, varName);
        ObjectTransfer.writeObjectString(ostream, varLabelText);
        ObjectTransfer.writeObjectString(ostream, defaultValue);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        varName = ObjectTransfer.readObjectString(istream);
        varLabelText = ObjectTransfer.readObjectString(istream);
        defaultValue = ObjectTransfer.readObjectString(istream);
    }
}
