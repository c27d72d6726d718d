package syteto.proxysniffer;

/**
 * Extractor type 10: a CGI parameter of the action URL of an HTML form of the response.
 */
public class ProxySnifferVarExtractorFormAction extends ProxySnifferVarExtractorForm {

    ProxySnifferVarExtractorFormAction() {
        super(10);
    }
}
