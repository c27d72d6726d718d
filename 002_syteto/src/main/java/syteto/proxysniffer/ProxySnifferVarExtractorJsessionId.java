package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 50: the session id of the response, from the Set-Cookie header (extract source
 * 1) or from URLs rewritten with the parameter name (extract source 2).
 */
public class ProxySnifferVarExtractorJsessionId extends ProxySnifferVarExtractorDataInstance {

    private int extractSource;
    private String rewriteParamName;

    ProxySnifferVarExtractorJsessionId() {
        super(50, null, null, null);
    }

    public int getExtractSource() {
        return extractSource;
    }

    public String getRewriteParamName() {
        return rewriteParamName;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(extractSource);
        ObjectTransfer.writeObjectString(ostream, rewriteParamName);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        extractSource = istream.readInt();
        rewriteParamName = ObjectTransfer.readObjectString(istream);
    }
}
