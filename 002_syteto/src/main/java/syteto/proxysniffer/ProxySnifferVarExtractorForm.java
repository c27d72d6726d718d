package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The common part of the extractors of a CGI parameter of an HTML form of the response (its action
 * URL or its target). The form is selected by name (form selector type 1) or by its index in the
 * page (type 2).
 */
abstract class ProxySnifferVarExtractorForm extends ProxySnifferVarExtractorDataInstance {

    private int formSelectorType;
    private String formName;
    private int formIndex;
    private String cgiParamName;

    ProxySnifferVarExtractorForm(int type) {
        super(type, null, null, null);
    }

    public int getFormSelectorType() {
        return formSelectorType;
    }

    public String getFormName() {
        return formName;
    }

    public int getFormIndex() {
        return formIndex;
    }

    public String getCgiParamName() {
        return cgiParamName;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(formSelectorType);
        ObjectTransfer.writeObjectString(ostream, formName);
        ostream.writeInt(formIndex);
        ObjectTransfer.writeObjectString(ostream, cgiParamName);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        formSelectorType = istream.readInt();
        formName = ObjectTransfer.readObjectString(istream);
        formIndex = istream.readInt();
        cgiParamName = ObjectTransfer.readObjectString(istream);
    }
}
