package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 30: a column (counted from 1) of the current line of an input file.
 */
public class ProxySnifferVarExtractorInputFile extends ProxySnifferVarExtractorDataInstance {

    private int lineColumn;

    public ProxySnifferVarExtractorInputFile(String varName, String varSourceKey, int lineColumn) {
        super(30, varName, varSourceKey, null);
        this.lineColumn = lineColumn;
    }

    ProxySnifferVarExtractorInputFile() {
        super(30, null, null, null);
    }

    public int getLineColumn() {
        return lineColumn;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(lineColumn);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        lineColumn = istream.readInt();
    }
}
