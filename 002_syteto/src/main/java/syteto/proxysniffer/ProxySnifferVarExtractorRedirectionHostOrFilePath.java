package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 24: a component (host name or file path) of the URL that the HTTP response
 * redirects to.
 */
public class ProxySnifferVarExtractorRedirectionHostOrFilePath extends ProxySnifferVarExtractorDataInstance {

    private int extractUrlComponent;

    ProxySnifferVarExtractorRedirectionHostOrFilePath() {
        super(24, null, null, null);
    }

    public int getExtractUrlComponent() {
        return extractUrlComponent;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(extractUrlComponent);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        extractUrlComponent = istream.readInt();
    }
}
