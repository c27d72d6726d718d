package syteto.amf;

import java.util.Vector;

/**
 * One value of an AMF0 message: a simple value (number, boolean, string, date, XML), null or
 * undefined, or a container (object, typed object, ECMA array, strict array) with named
 * children. The data type is the AMF0 type marker. Each instance has an id that is unique within
 * its section (bodies or headers) of the message, given in the order of the data.
 */
public class AmfDataInstance {

    public static final byte NUMBER = 0;
    public static final byte BOOLEAN = 1;
    public static final byte STRING = 2;
    public static final byte OBJECT = 3;
    public static final byte NULL = 5;
    public static final byte UNDEFINED = 6;
    public static final byte ECMA_ARRAY = 8;
    public static final byte STRICT_ARRAY = 10;
    public static final byte DATE = 11;
    public static final byte LONG_STRING = 12;
    public static final byte XML = 15;
    public static final byte TYPED_OBJECT = 16;

    private int id;
    private byte dataType;
    private Object value;               // Double, Boolean, String; for DATE a Double (ms)
    private Vector childNames = new Vector();
    private Vector children = new Vector();

    AmfDataInstance(int id, byte dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    public int getId() {
        return id;
    }

    public byte getDataType() {
        return dataType;
    }

    public static String dataTypeToString(byte dataType) {
        switch (dataType) {
            case NUMBER: return "number";
            case BOOLEAN: return "boolean";
            case STRING: return "string";
            case OBJECT: return "object";
            case NULL: return "null";
            case UNDEFINED: return "undefined";
            case ECMA_ARRAY: return "ecma array";
            case STRICT_ARRAY: return "strict array";
            case DATE: return "date";
            case LONG_STRING: return "long string";
            case XML: return "xml";
            case TYPED_OBJECT: return "typed object";
            default: return "unknown";
        }
    }

    public boolean isSimpleDataType() {
        switch (dataType) {
            case NUMBER: case BOOLEAN: case STRING: case DATE: case LONG_STRING: case XML:
                return true;
            default:
                return false;
        }
    }

    /**
     * The value of a simple data type as text (whole numbers without ".0"), or null for null,
     * undefined and containers.
     */
    public String getSimpleValueAsString() {
        if (!isSimpleDataType()) {
            return null;
        }
        if (value instanceof Double) {
            double d = ((Double) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return Double.toString(d);
        }
        return value.toString();
    }

    void setValue(Object value) {
        this.value = value;
    }

    void addChild(String name, AmfDataInstance child) {
        childNames.addElement(name);
        children.addElement(child);
    }

    /** The number of children of a container. */
    int getChildCount() {
        return children.size();
    }

    /** The name of a child: the property name, or the index for strict arrays. */
    String getChildName(int i) {
        return (String) childNames.elementAt(i);
    }

    AmfDataInstance getChild(int i) {
        return (AmfDataInstance) children.elementAt(i);
    }
}
