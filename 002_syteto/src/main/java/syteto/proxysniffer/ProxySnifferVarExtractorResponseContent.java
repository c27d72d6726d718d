package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 27: the whole response content, in a char encoding; it can also be saved in
 * files (prefix, extension, every n-th response).
 */
public class ProxySnifferVarExtractorResponseContent extends ProxySnifferVarExtractorDataInstance {

    private String varExtractCharEncoding;
    private boolean saveContentInFile;
    private String filePrefix;
    private String fileExtension;
    private int saveFileSamplingRate;

    ProxySnifferVarExtractorResponseContent() {
        super(27, null, null, null);
    }

    public ProxySnifferVarExtractorResponseContent(String varName, String varSourceKey, String recordedValue, String varExtractCharEncoding, boolean saveContentInFile, String filePrefix, String fileExtension, int saveFileSamplingRate) {
        super(27, varName, varSourceKey, recordedValue);
        this.varExtractCharEncoding = varExtractCharEncoding;
        this.saveContentInFile = saveContentInFile;
        this.filePrefix = filePrefix;
        this.fileExtension = fileExtension;
        this.saveFileSamplingRate = saveFileSamplingRate;
    }

    public String getVarExtractCharEncoding() {
        return varExtractCharEncoding;
    }

    public boolean saveContentInFile() {
        return saveContentInFile;
    }

    public String getFilePrefix() {
        return filePrefix;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public int getSaveFileSamplingRate() {
        return saveFileSamplingRate;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, varExtractCharEncoding);
        ostream.writeBoolean(saveContentInFile);
        ObjectTransfer.writeObjectString(ostream, filePrefix);
        ObjectTransfer.writeObjectString(ostream, fileExtension);
        ostream.writeInt(saveFileSamplingRate);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        varExtractCharEncoding = ObjectTransfer.readObjectString(istream);
        saveContentInFile = istream.readBoolean();
        filePrefix = ObjectTransfer.readObjectString(istream);
        fileExtension = ObjectTransfer.readObjectString(istream);
        saveFileSamplingRate = istream.readInt();
    }
}
