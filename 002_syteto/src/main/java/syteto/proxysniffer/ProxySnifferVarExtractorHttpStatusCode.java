package syteto.proxysniffer;

/**
 * Extractor type 26: the HTTP status code of the response.
 */
public class ProxySnifferVarExtractorHttpStatusCode extends ProxySnifferVarExtractorDataInstance {

    ProxySnifferVarExtractorHttpStatusCode() {
        super(26, null, null, null);
    }

    public ProxySnifferVarExtractorHttpStatusCode(String varName, String varSourceKey, String recordedValue) {
        super(26, varName, varSourceKey, recordedValue);
    }
}
