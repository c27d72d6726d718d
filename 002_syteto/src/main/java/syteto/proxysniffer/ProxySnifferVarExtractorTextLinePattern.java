package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 21: a token of the text line that is found by a search pattern in the response
 * content, the line offset away; tokens are split by the delimiter chars.
 */
public class ProxySnifferVarExtractorTextLinePattern extends ProxySnifferVarExtractorDataInstance {

    private String searchPattern;
    private int searchPatternPosition;
    private int varExtractLineOffset;
    private String delimiterChars;
    private int tokenNumber;

    ProxySnifferVarExtractorTextLinePattern() {
        super(21, null, null, null);
    }

    public ProxySnifferVarExtractorTextLinePattern(String varName, String varSourceKey, String recordedValue, String searchPattern, int searchPatternPosition, int varExtractLineOffset, String delimiterChars, int tokenNumber) {
        super(21, varName, varSourceKey, recordedValue);
        this.searchPattern = searchPattern;
        this.searchPatternPosition = searchPatternPosition;
        this.varExtractLineOffset = varExtractLineOffset;
        this.delimiterChars = delimiterChars;
        this.tokenNumber = tokenNumber;
    }

    public String getSearchPattern() {
        return searchPattern;
    }

    public int getSearchPatternPosition() {
        return searchPatternPosition;
    }

    public int getVarExtractLineOffset() {
        return varExtractLineOffset;
    }

    public String getDelimiterChars() {
        return delimiterChars;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, searchPattern);
        ostream.writeInt(searchPatternPosition);
        ostream.writeInt(varExtractLineOffset);
        ObjectTransfer.writeObjectString(ostream, delimiterChars);
        ostream.writeInt(tokenNumber);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        searchPattern = ObjectTransfer.readObjectString(istream);
        searchPatternPosition = istream.readInt();
        varExtractLineOffset = istream.readInt();
        delimiterChars = ObjectTransfer.readObjectString(istream);
        tokenNumber = istream.readInt();
    }
}
