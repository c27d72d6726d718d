package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Var source type 1: the HTTP response of a recorded request (data record id).
 */
public class ProxySnifferVarSourceRecordedUrl extends ProxySnifferVarSourceDataInstance {

    private long dataRecordId;

    public ProxySnifferVarSourceRecordedUrl(long dataRecordId) {
        super(1);
        this.dataRecordId = dataRecordId;
        this.uniqueKey = "url:" + dataRecordId;
    }

    ProxySnifferVarSourceRecordedUrl() {
        super(1);
    }

    public long getDataRecordId() {
        return dataRecordId;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeLong(dataRecordId);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        dataRecordId = istream.readLong();
    }
}
