package syteto.proxysniffer;

/**
 * Extractor type 40: the value of a user input field.
 */
public class ProxySnifferVarExtractorUserInputField extends ProxySnifferVarExtractorDataInstance {

    public ProxySnifferVarExtractorUserInputField(String varName, String varSourceKey) {
        super(40, varName, varSourceKey, null);
    }

    ProxySnifferVarExtractorUserInputField() {
        super(40, null, null, null);
    }
}
