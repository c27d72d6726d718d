package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * How a var gets its value from a var source (the unique key of a ProxySnifferVarSourceDataInstance).
 * Extractor types: 1 URL redirection, 10 form action, 11 form target, 12 form item, 20 unique
 * hyperlink, 21 text line pattern, 22 redirection pattern, 23 XML/JSON, 24 redirection host or
 * file path, 25 response header field, 26 HTTP status code, 27 response content, 30 input file,
 * 40 user input field, 50 jsessionid, 60 AMF data by tree key, 70 load test plug-in output.
 * Subclasses extend writeObject/readObject; ProxySnifferVar writes the type first.
 */
public abstract class ProxySnifferVarExtractorDataInstance {

    protected int extractorType;
    protected String varName;
    protected String varSourceKey;
    protected String recordedValue;

    protected ProxySnifferVarExtractorDataInstance(int extractorType, String varName, String varSourceKey, String recordedValue) {
        this.extractorType = extractorType;
        this.varName = varName;
        this.varSourceKey = varSourceKey;
        this.recordedValue = recordedValue;
    }

    public int getExtractorType() {
        return extractorType;
    }

    public String getVarName() {
        return varName;
    }

    public String getVarSourceKey() {
        return varSourceKey;
    }

    /** The value seen in the recorded session, or null if there is none. */
    public String getRecordedValue() {
        return recordedValue;
    }

    public ProxySnifferVarSourceDataInstance getVarSource(ProxySnifferVarSourceHandler varSourceHandler) {
        return varSourceHandler.getVarSource(varSourceKey);
    }

    public String extractorTypeToString() {
        switch (extractorType) {
            case 1:  return "URL Redirection";
            case 10: return "Form Action";
            case 11: return "Form Target";
            case 12: return "Form Item";
            case 20: return "Unique Hyperlink";
            case 21: return "Text Line Pattern";
            case 22: return "Redirection Pattern";
            case 23: return "XML Data";
            case 24: return "Redirection Host or File Path";
            case 25: return "Response Header Field";
            case 26: return "HTTP Status Code";
            case 27: return "HTTP Response Content";
            case 30: return "Input File";
            case 40: return "User Input Field";
            case 50: return "Session Id";
            case 60: return "AMF Data";
            case 70: return "Load Test Plug-In";
            default: return "Unknown";
        }
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        ObjectTransfer.writeObjectString(ostream, varName);
        ObjectTransfer.writeObjectString(ostream, varSourceKey);
        ObjectTransfer.writeObjectString(ostream, recordedValue);
    }

    public void readObject(DataInputStream istream) throws IOException {
        varName = ObjectTransfer.readObjectString(istream);
        varSourceKey = ObjectTransfer.readObjectString(istream);
        recordedValue = ObjectTransfer.readObjectString(istream);
    }
}
