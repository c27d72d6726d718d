package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 12: the var becomes the value of an item (by parameter name) of a
 * multipart/form-data request.
 */
public class ProxySnifferVarAssignerRequestMultipartItem extends ProxySnifferVarAssignerDataInstance {

    private String paramName;

    ProxySnifferVarAssignerRequestMultipartItem() {
        super(12, null, -1, null);
    }

    public String getParamName() {
        return paramName;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, paramName);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        paramName = ObjectTransfer.readObjectString(istream);
    }
}
