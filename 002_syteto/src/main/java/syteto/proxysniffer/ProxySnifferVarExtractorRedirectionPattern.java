package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 22: a token of the URL that the HTTP response redirects to, split by the
 * delimiter chars.
 */
public class ProxySnifferVarExtractorRedirectionPattern extends ProxySnifferVarExtractorDataInstance {

    private String delimiterChars;
    private int tokenNumber;

    ProxySnifferVarExtractorRedirectionPattern() {
        super(22, null, null, null);
    }

    public ProxySnifferVarExtractorRedirectionPattern(String varName, String varSourceKey, String recordedValue, String delimiterChars, int tokenNumber) {
        super(22, varName, varSourceKey, recordedValue);
        this.delimiterChars = delimiterChars;
        this.tokenNumber = tokenNumber;
    }

    public String getDelimiterChars() {
        return delimiterChars;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, delimiterChars);
        ostream.writeInt(tokenNumber);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        delimiterChars = ObjectTransfer.readObjectString(istream);
        tokenNumber = istream.readInt();
    }
}
