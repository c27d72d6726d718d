package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extractor type 12: the value of an input field of an HTML form of the response, or, for a
 * select list (useFormOption), the value or text of one of its options (chosen by index or text).
 */
public class ProxySnifferVarExtractorFormItem extends ProxySnifferVarExtractorDataInstance {

    private int formSelectorType;
    private String formName;
    private int formIndex;
    private String formParamName;
    private boolean useFormOption;
    private int formOptionExtractType;
    private int formOptionIndex;
    private String formOptionText;

    ProxySnifferVarExtractorFormItem() {
        super(12, null, null, null);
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

    public String getFormParamName() {
        return formParamName;
    }

    public boolean useFormOption() {
        return useFormOption;
    }

    public int getFormOptionExtractType() {
        return formOptionExtractType;
    }

    public int getFormOptionIndex() {
        return formOptionIndex;
    }

    public String getFormOptionText() {
        return formOptionText;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ostream.writeInt(formSelectorType);
        ObjectTransfer.writeObjectString(ostream, formName);
        ostream.writeInt(formIndex);
        ObjectTransfer.writeObjectString(ostream, formParamName);
        ostream.writeBoolean(useFormOption);
        ostream.writeInt(formOptionExtractType);
        ostream.writeInt(formOptionIndex);
        ObjectTransfer.writeObjectString(ostream, formOptionText);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        formSelectorType = istream.readInt();
        formName = ObjectTransfer.readObjectString(istream);
        formIndex = istream.readInt();
        formParamName = ObjectTransfer.readObjectString(istream);
        useFormOption = istream.readBoolean();
        formOptionExtractType = istream.readInt();
        formOptionIndex = istream.readInt();
        formOptionText = ObjectTransfer.readObjectString(istream);
    }
}
