package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where the values of vars come from. Source types: 1 = recorded URL (the response of a recorded
 * request), 2 = input text file, 3 = user input field, 5 = load test plug-in. The unique key is
 * derived from what identifies the source, so adding an equal source twice finds the first one.
 * Subclasses extend writeObject/readObject; ProxySnifferVarSourceHandler writes the type first.
 */
public abstract class ProxySnifferVarSourceDataInstance {

    protected int sourceType;
    protected String uniqueKey;

    protected ProxySnifferVarSourceDataInstance(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        ObjectTransfer.writeObjectString(ostream, uniqueKey);
    }

    public void readObject(DataInputStream istream) throws IOException {
        uniqueKey = ObjectTransfer.readObjectString(istream);
    }
}
