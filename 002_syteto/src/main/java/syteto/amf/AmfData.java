package syteto.amf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * An AMF0 message (the binary content type application/x-amf of Flash remoting): a version, the
 * headers (name, must-understand flag, value) and the bodies (target URI, response URI, value).
 * Values are decoded into trees of AmfDataInstance; the values of each section get ids 1, 2, ...
 * in the order of the data.
 */
public class AmfData {

    private int version;
    private AmfBodies headers = new AmfBodies(true);
    private AmfBodies bodies = new AmfBodies(false);
    private int nextId;

    /** Decodes the message; data that is no AMF0 message throws AmfUnsupportedTypeException. */
    public AmfData(byte[] data) throws AmfUnsupportedTypeException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            version = in.readUnsignedShort();
            int headerCount = in.readUnsignedShort();
            nextId = 1;
            for (int i = 0; i < headerCount; i++) {
                String name = in.readUTF();
                in.readBoolean();                       // must understand
                in.readInt();                           // length, may be -1
                headers.add(name, readValue(in));
            }
            int bodyCount = in.readUnsignedShort();
            nextId = 1;
            for (int i = 0; i < bodyCount; i++) {
                String targetUri = in.readUTF();
                in.readUTF();                           // response URI
                in.readInt();                           // length, may be -1
                bodies.add(targetUri, readValue(in));
            }
        } catch (IOException e) {
            throw new AmfUnsupportedTypeException("AMF data incomplete: " + e);
        }
    }

    public AmfBodies getBodies() {
        return bodies;
    }

    private AmfDataInstance readValue(DataInputStream in) throws IOException, AmfUnsupportedTypeException {
        byte type = in.readByte();
        AmfDataInstance element = new AmfDataInstance(nextId++, type);
        switch (type) {
            case AmfDataInstance.NUMBER:
                element.setValue(new Double(in.readDouble()));
                break;
            case AmfDataInstance.BOOLEAN:
                element.setValue(Boolean.valueOf(in.readBoolean()));
                break;
            case AmfDataInstance.STRING:
                element.setValue(in.readUTF());
                break;
            case AmfDataInstance.LONG_STRING:
            case AmfDataInstance.XML:
                int length = in.readInt();
                if (length < 0) {
                    throw new AmfUnsupportedTypeException("AMF0 string length " + length + " not supported");
                }
                byte[] text = in.readNBytes(length);
                if (text.length < length) {
                    throw new AmfUnsupportedTypeException("AMF data incomplete: string of " + length + " bytes");
                }
                element.setValue(new String(text, "UTF-8"));
                break;
            case AmfDataInstance.DATE:
                element.setValue(new Double(in.readDouble()));
                in.readShort();                         // time zone
                break;
            case AmfDataInstance.NULL:
            case AmfDataInstance.UNDEFINED:
                break;
            case AmfDataInstance.TYPED_OBJECT:
                in.readUTF();                           // class name
                readProperties(in, element);
                break;
            case AmfDataInstance.OBJECT:
                readProperties(in, element);
                break;
            case AmfDataInstance.ECMA_ARRAY:
                in.readInt();                           // count, the properties end with the end marker
                readProperties(in, element);
                break;
            case AmfDataInstance.STRICT_ARRAY:
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    element.addChild(Integer.toString(i), readValue(in));
                }
                break;
            default:
                throw new AmfUnsupportedTypeException("AMF0 type " + type + " not supported");
        }
        return element;
    }

    /** Name/value pairs up to the empty name followed by the object end marker 9. */
    private void readProperties(DataInputStream in, AmfDataInstance element) throws IOException, AmfUnsupportedTypeException {
        while (true) {
            String name = in.readUTF();
            if (name.length() == 0) {
                byte end = in.readByte();
                if (end != 9) {
                    throw new AmfUnsupportedTypeException("AMF0 object end marker expected, found " + end);
                }
                return;
            }
            element.addChild(name, readValue(in));
        }
    }
}
