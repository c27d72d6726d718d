package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 20: a CGI parameter of the hyperlink of the response that is unique by its file
 * and parameter names.
 */
public class ProxySnifferVarExtractorUniqueHyperlink extends ProxySnifferVarExtractorDataInstance {

    private String fileAndParameterNameKey;
    private String cgiParamName;

    public ProxySnifferVarExtractorUniqueHyperlink(String varName, String varSourceKey, String recordedValue, String fileAndParameterNameKey, String cgiParamName) {
        super(20, varName, varSourceKey, recordedValue);
        this.fileAndParameterNameKey = fileAndParameterNameKey;
        this.cgiParamName = cgiParamName;
    }

    ProxySnifferVarExtractorUniqueHyperlink() {
        super(20, null, null, null);
    }

    public String getFileAndParameterNameKey() {
        return fileAndParameterNameKey;
    }

    public String getCgiParamName() {
        return cgiParamName;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, fileAndParameterNameKey);
        ObjectTransfer.writeObjectString(ostream, cgiParamName);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        fileAndParameterNameKey = ObjectTransfer.readObjectString(istream);
        cgiParamName = ObjectTransfer.readObjectString(istream);
    }
}
