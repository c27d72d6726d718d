package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 23: a value of the XML (or JSON, converted to XML) response content, selected by
 * an XML path, an occurrence and optionally an attribute, and optionally split into tokens.
 */
public class ProxySnifferVarExtractorXml extends ProxySnifferVarExtractorDataInstance {

    private boolean extractFromJsonData;
    private String xmlPath;
    private int occurrenceCount;
    private String attributeName;
    private int extractMethod;
    private String delimiterChars;
    private int tokenNumber;
    private boolean tokenTrim;

    ProxySnifferVarExtractorXml() {
        super(23, null, null, null);
    }

    public ProxySnifferVarExtractorXml(String varName, String varSourceKey, String recordedValue, boolean extractFromJsonData, String xmlPath, int occurrenceCount, String attributeName, int extractMethod, String delimiterChars, int tokenNumber, boolean tokenTrim) {
        super(23, varName, varSourceKey, recordedValue);
        this.extractFromJsonData = extractFromJsonData;
        this.xmlPath = xmlPath;
        this.occurrenceCount = occurrenceCount;
        this.attributeName = attributeName;
        this.extractMethod = extractMethod;
        this.delimiterChars = delimiterChars;
        this.tokenNumber = tokenNumber;
        this.tokenTrim = tokenTrim;
    }

    public boolean doExtractFromJsonData() {
        return extractFromJsonData;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public int getOccurrenceCount() {
        return occurrenceCount;
    }

    public String getAttributeName() {
        return attributeName;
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

    public boolean isTokenTrim() {
        return tokenTrim;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeBoolean(extractFromJsonData);
        ObjectTransfer.writeObjectString(ostream, xmlPath);
        ostream.writeInt(occurrenceCount);
        ObjectTransfer.writeObjectString(ostream, attributeName);
        ostream.writeInt(extractMethod);
        ObjectTransfer.writeObjectString(ostream, delimiterChars);
        ostream.writeInt(tokenNumber);
        ostream.writeBoolean(tokenTrim);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        extractFromJsonData = istream.readBoolean();
        xmlPath = ObjectTransfer.readObjectString(istream);
        occurrenceCount = istream.readInt();
        attributeName = ObjectTransfer.readObjectString(istream);
        extractMethod = istream.readInt();
        delimiterChars = ObjectTransfer.readObjectString(istream);
        tokenNumber = istream.readInt();
        tokenTrim = istream.readBoolean();
    }
}
