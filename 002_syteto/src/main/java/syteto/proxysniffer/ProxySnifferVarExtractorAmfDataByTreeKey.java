package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 60: the value of an AMF response (bodies or headers section) at the tree key.
 */
public class ProxySnifferVarExtractorAmfDataByTreeKey extends ProxySnifferVarExtractorDataInstance {

    private boolean extractFromBodies;
    private String amfTreeKey;
    private int amfId;
    private String amfKey;

    public ProxySnifferVarExtractorAmfDataByTreeKey(String varName, String varSourceKey, String recordedValue, boolean extractFromBodies, String amfTreeKey, int amfId, String amfKey) {
        super(60, varName, varSourceKey, recordedValue);
        this.extractFromBodies = extractFromBodies;
        this.amfTreeKey = amfTreeKey;
        this.amfId = amfId;
        this.amfKey = amfKey;
    }

    ProxySnifferVarExtractorAmfDataByTreeKey() {
        super(60, null, null, null);
    }

    public boolean extractFromBodies() {
        return extractFromBodies;
    }

    public String getAmfTreeKey() {
        return amfTreeKey;
    }

    public int getAmfId() {
        return amfId;
    }

    public String getAmfKey() {
        return amfKey;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeBoolean(extractFromBodies);
        ObjectTransfer.writeObjectString(ostream, amfTreeKey);
        ostream.writeInt(amfId);
        ObjectTransfer.writeObjectString(ostream, amfKey);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        extractFromBodies = istream.readBoolean();
        amfTreeKey = ObjectTransfer.readObjectString(istream);
        amfId = istream.readInt();
        amfKey = ObjectTransfer.readObjectString(istream);
    }
}
