package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 30: the var replaces the value with the unique AMF id in the bodies (or headers)
 * section of an AMF request.
 */
public class ProxySnifferVarAssignerRequestAmfDataById extends ProxySnifferVarAssignerDataInstance {

    private boolean assignToBodies;
    private int uniqueAmfId;
    private String amfKey;

    public ProxySnifferVarAssignerRequestAmfDataById(String varName, long dataRecordId, String reordedValue, boolean assignToBodies, int uniqueAmfId, String amfKey) {
        super(30, varName, dataRecordId, reordedValue);
        this.assignToBodies = assignToBodies;
        this.uniqueAmfId = uniqueAmfId;
        this.amfKey = amfKey;
    }

    ProxySnifferVarAssignerRequestAmfDataById() {
        super(30, null, -1, null);
    }

    public boolean assignToBodies() {
        return assignToBodies;
    }

    public int getUniqueAmfId() {
        return uniqueAmfId;
    }

    public String getAmfKey() {
        return amfKey;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeBoolean(assignToBodies);
        ostream.writeInt(uniqueAmfId);
        ObjectTransfer.writeObjectString(ostream, amfKey);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        assignToBodies = istream.readBoolean();
        uniqueAmfId = istream.readInt();
        amfKey = ObjectTransfer.readObjectString(istream);
    }
}
