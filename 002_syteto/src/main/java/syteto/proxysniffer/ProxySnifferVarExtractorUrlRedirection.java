package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 1: a CGI parameter of the URL that the HTTP response redirects to
 * (Location header).
 */
public class ProxySnifferVarExtractorUrlRedirection extends ProxySnifferVarExtractorDataInstance {

    private String cgiParamName;

    ProxySnifferVarExtractorUrlRedirection() {
        super(1, null, null, null);
    }

    public ProxySnifferVarExtractorUrlRedirection(String varName, String varSourceKey, String recordedValue, String cgiParamName) {
        super(1, varName, varSourceKey, recordedValue);
        this.cgiParamName = cgiParamName;
    }

    public String getCgiParamName() {
        return cgiParamName;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, cgiParamName);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        cgiParamName = ObjectTransfer.readObjectString(istream);
    }
}
