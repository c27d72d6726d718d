package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 25: the value of a response header field, whole (extract method 1) or as a
 * token split by the delimiter chars (method 2), trimmed if tokenTrim is 1.
 */
public class ProxySnifferVarExtractorResponseHeader extends ProxySnifferVarExtractorDataInstance {

    private String fieldName;
    private int extractMethod;
    private String delimiterChars;
    private int tokenNumber;
    private int tokenTrim;

    ProxySnifferVarExtractorResponseHeader() {
        super(25, null, null, null);
    }

    public ProxySnifferVarExtractorResponseHeader(String varName, String varSourceKey, String recordedValue, String fieldName, int extractMethod, String delimiterChars, int tokenNumber, int tokenTrim) {
        super(25, varName, varSourceKey, recordedValue);
        this.fieldName = fieldName;
        this.extractMethod = extractMethod;
        this.delimiterChars = delimiterChars;
        this.tokenNumber = tokenNumber;
        this.tokenTrim = tokenTrim;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getExtractMethod() {
        return extractMethod;
    }

    public String getDelimiterChars() {
        return delimiterChars;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public int getTokenTrim() {
        return tokenTrim;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, fieldName);
        ostream.writeInt(extractMethod);
        ObjectTransfer.writeObjectString(ostream, delimiterChars);
        ostream.writeInt(tokenNumber);
        ostream.writeInt(tokenTrim);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        fieldName = ObjectTransfer.readObjectString(istream);
        extractMethod = istream.readInt();
        delimiterChars = ObjectTransfer.readObjectString(istream);
        tokenNumber = istream.readInt();
        tokenTrim = istream.readInt();
    }
}
