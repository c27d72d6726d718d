package syteto.proxysniffer;

/**
 * Extractor type 11: a CGI parameter of the target of an HTML form of the response.
 */
public class ProxySnifferVarExtractorFormTarget extends ProxySnifferVarExtractorForm {

    ProxySnifferVarExtractorFormTarget() {
        super(11);
    }
}
