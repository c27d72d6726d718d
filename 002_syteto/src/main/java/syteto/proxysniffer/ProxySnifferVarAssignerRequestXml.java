package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigner type 18: the var is put into the XML (or JSON) request content at an XML path and
 * occurrence, as element text or as an attribute (assignAttribute), whole (assign method 1) or by
 * replacing a text at an occurrence position, with a value action (0 as is, 1 encode, 2 decode).
 */
public class ProxySnifferVarAssignerRequestXml extends ProxySnifferVarAssignerDataInstance {

    private String xmlPath;
    private int occurrenceCount;
    private boolean assignAttribute;
    private String attributeName;
    private int assignMethod;
    private String replaceText;
    private int replaceOccurrencePosition;
    private int valueAction;
    private String valueActionCharset;
    private boolean removeAllCrLfFromRequest;

    ProxySnifferVarAssignerRequestXml() {
        super(18, null, -1, null);
    }

    public ProxySnifferVarAssignerRequestXml(String varName, long dataRecordId, String reordedValue, String xmlPath, int occurrenceCount, String attributeName, int assignMethod, String replaceText, int replaceOccurrencePosition, int valueAction, String valueActionCharset, boolean removeAllCrLfFromRequest) {
        super(18, varName, dataRecordId, reordedValue);
        this.xmlPath = xmlPath;
        this.occurrenceCount = occurrenceCount;
        this.assignAttribute = attributeName != null;
        this.attributeName = attributeName;
        this.assignMethod = assignMethod;
        this.replaceText = replaceText;
        this.replaceOccurrencePosition = replaceOccurrencePosition;
        this.valueAction = valueAction;
        this.valueActionCharset = valueActionCharset;
        this.removeAllCrLfFromRequest = removeAllCrLfFromRequest;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public int getOccurrenceCount() {
        return occurrenceCount;
    }

    public boolean assignAttribute() {
        return assignAttribute;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public int getAssignMethod() {
        return assignMethod;
    }

    public String getReplaceText() {
        return replaceText;
    }

    public int getReplaceOccurrencePosition() {
        return replaceOccurrencePosition;
    }

    public int getValueAction() {
        return valueAction;
    }

    public String getValueActionCharset() {
        return valueActionCharset;
    }

    public boolean getRemoveAllCrLfFromRequest() {
        return removeAllCrLfFromRequest;
    }

    public void writeObject(DataOutputStream ostream) throws IOException {
        super.writeObject(ostream);
        ObjectTransfer.writeObjectString(ostream, xmlPath);
        ostream.writeInt(occurrenceCount);
        ostream.writeBoolean(assignAttribute);
        ObjectTransfer.writeObjectString(ostream, attributeName);
        ostream.writeInt(assignMethod);
        ObjectTransfer.writeObjectString(ostream, replaceText);
        ostream.writeInt(replaceOccurrencePosition);
        ostream.writeInt(valueAction);
        ObjectTransfer.writeObjectString(ostream, valueActionCharset);
        ostream.writeBoolean(removeAllCrLfFromRequest);
    }

    public void readObject(DataInputStream istream) throws IOException {
        super.readObject(istream);
        xmlPath = ObjectTransfer.readObjectString(istream);
        occurrenceCount = istream.readInt();
        assignAttribute = istream.readBoolean();
        attributeName = ObjectTransfer.readObjectString(istream);
        assignMethod = istream.readInt();
        replaceText = ObjectTransfer.readObjectString(istream);
        replaceOccurrencePosition = istream.readInt();
        valueAction = istream.readInt();
        valueActionCharset = ObjectTransfer.readObjectString(istream);
        removeAllCrLfFromRequest = istream.readBoolean();
    }
}
