package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 70: the var is passed as an input parameter (counted from 0) to the load test
 * plug-in with the plug-in unique key.
 */
public class ProxySnifferVarAssignerLoadtestPlugin extends ProxySnifferVarAssignerDataInstance {

    private String pluginUniqueKey;
    private int inputParamNr;

    ProxySnifferVarAssignerLoadtestPlugin() {
        super(70, null, -1, null);
    }

    public String getPluginUniqueKey() {
        return pluginUniqueKey;
    }

    public int getInputParamNr() {
        return inputParamNr;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, pluginUniqueKey);
        ostream.writeInt(inputParamNr);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        pluginUniqueKey = ObjectTransfer.readObjectString(istream);
        inputParamNr = istream.readInt();
    }
}
