package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 11: replaces a token of the request content text line that is found by a search
 * pattern, the line offset away; tokens are split by the delimiter chars.
 */
public class ProxySnifferVarAssignerRequestContentTextLinePattern extends ProxySnifferVarAssignerDataInstance {

    private String searchPattern;
    private int searchPatternPosition;
    private int varAssignLineOffset;
    private String delimiterChars;
    private int tokenNumber;

    ProxySnifferVarAssignerRequestContentTextLinePattern() {
        super(11, null, -1, null);
    }

    public String getSearchPattern() {
        return searchPattern;
    }

    public int getSearchPatternPosition() {
        return searchPatternPosition;
    }

    public int getVarAssignLineOffset() {
        return varAssignLineOffset;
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
        ostream.writeInt(varAssignLineOffset);
        ObjectTransfer.writeObjectString(ostream, delimiterChars);
        ostream.writeInt(tokenNumber);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        searchPattern = ObjectTransfer.readObjectString(istream);
        searchPatternPosition = istream.readInt();
        varAssignLineOffset = istream.readInt();
        delimiterChars = ObjectTransfer.readObjectString(istream);
        tokenNumber = istream.readInt();
    }
}
