package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 70: an output parameter (counted from 0) of a load test plug-in; the var
 * source key is the plug-in's unique key.
 */
public class ProxySnifferVarExtractorLoadtestPlugin extends ProxySnifferVarExtractorDataInstance {

    private int outputParameterNr;

    ProxySnifferVarExtractorLoadtestPlugin() {
        super(70, null, null, null);
    }

    public int getOutputParameterNr() {
        return outputParameterNr;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(outputParameterNr);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        outputParameterNr = istream.readInt();
    }
}
